/*
 * Request body for an eligibility check: beneficiary name and identifier, card number and
 * validity, CNS number and nested provider data, all turned into JSON by toJson.
 * RetornoNaoElegivel also uses this type for its pedidoElegibilidade field.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PedidoElegibilidadeIpsmDTO {

    private String nomeBeneficiario;
    private String numeroCarteira;
    private String identificadorBeneficiario;
    private String validadeCarteira;
    private DadosPrestadorIpsmDTO dadosPrestador;
    private String numeroCNS;


    /**
     * Get e Set
     */
    public String getNomeBeneficiario() {
        return nomeBeneficiario;
    }

    public void setNomeBeneficiario(String nomeBeneficiario) {
        this.nomeBeneficiario = nomeBeneficiario;
    }

    public String getNumeroCarteira() {
        return numeroCarteira;
    }

    public void setNumeroCarteira(String numeroCarteira) {
        this.numeroCarteira = numeroCarteira;
    }

    public String getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }

    public String getValidadeCarteira() {
        return validadeCarteira;
    }

    public void setValidadeCarteira(String validadeCarteira) {
        this.validadeCarteira = validadeCarteira;
    }

    public DadosPrestadorIpsmDTO getDadosPrestador() {
        return dadosPrestador;
    }

    public void setDadosPrestador(DadosPrestadorIpsmDTO dadosPrestador) {
        this.dadosPrestador = dadosPrestador;
    }

    public String getNumeroCNS() {
        return numeroCNS;
    }

    public void setNumeroCNS(String numeroCNS) {
        this.numeroCNS = numeroCNS;
    }

    /**
     * Builds a new default ObjectMapper on each call. Property names come from the getters, for
     * example numeroCarteira, dadosPrestador and numeroCNS. Fields left unset are written with the
     * value null rather than left out.
     */
    public static String toJson(PedidoElegibilidadeIpsmDTO autenticacao) {
        String json = "";
        try {
            // A null argument gives the text null. Any JsonProcessingException is swallowed and
            // the empty string is returned, so callers must test for an empty result instead of
            // catching an exception.
            json = new ObjectMapper().writeValueAsString(autenticacao);
        } catch (JsonProcessingException ignored) {
        }
        return json;
    }
}
