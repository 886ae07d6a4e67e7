/*
 * Provider block sent in an IPSM eligibility check. It has the same two fields as the response
 * type DadosPrestadorIpsmDTO but no annotation for unknown properties.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

/**
 * Dados do prestador no pedido de verificação de elegibilidade.
 */
public class VerificaElegibilidadeDadosPrestadorIpsmDTO {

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
