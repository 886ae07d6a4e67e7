/*
 * Provider data read from an IPSM eligibility response. The class annotation makes Jackson skip
 * properties it does not know, so extra fields in the operator's JSON do not break reading.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Dados do prestador no pedido de elegibilidade devolvido pela operadora.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DadosPrestadorIpsmDTO {

    /**
     * A value missing from the response leaves its field null.
     */
    private String codigoPrestadorNaOperadora;
    private String nomeContratado;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }

    public String getNomeContratado() {
        return nomeContratado;
    }

    public void setNomeContratado(String nomeContratado) {
        this.nomeContratado = nomeContratado;
    }

}
