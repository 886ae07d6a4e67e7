/*
 * Eligibility request body with the same fields and the same toJson behaviour as
 * PedidoElegibilidadeIpsmDTO, except that dadosPrestador is a
 * VerificaElegibilidadeDadosPrestadorIpsmDTO. Jackson builds the JSON from the getters, so
 * property names such as numeroCarteira, validadeCarteira and numeroCNS follow the getter names.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificaElegibilidadePedidoIpsmDTO {

    private String nomeBeneficiario;
    private String numeroCarteira;
    private String identificadorBeneficiario;
    private String validadeCarteira;
    /**
     * Written as a nested object under dadosPrestador, or as null when unset.
     */
    private VerificaElegibilidadeDadosPrestadorIpsmDTO dadosPrestador;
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

    public VerificaElegibilidadeDadosPrestadorIpsmDTO getDadosPrestador() {
        return dadosPrestador;
    }

    public void setDadosPrestador(VerificaElegibilidadeDadosPrestadorIpsmDTO dadosPrestador) {
        this.dadosPrestador = dadosPrestador;
    }

    public String getNumeroCNS() {
        return numeroCNS;
    }

    public void setNumeroCNS(String numeroCNS) {
        this.numeroCNS = numeroCNS;
    }

    /**
     * Returns the JSON text, or the text null for a null argument. If Jackson throws
     * JsonProcessingException, the exception is swallowed and the empty string is returned, so
     * callers must check for an empty result. A fresh ObjectMapper is created on every call.
     */
    public static String toJson(VerificaElegibilidadePedidoIpsmDTO autenticacao) {
        String json = "";
        try {
            json = new ObjectMapper().writeValueAsString(autenticacao);
        } catch (JsonProcessingException ignored) {
        }
        return json;
    }
}
