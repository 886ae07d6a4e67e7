/*
 * Root of the outgoing status request, pairing the prestadorParaOperadora body with the header.
 * toJson turns the whole nested tree into one JSON string with a fresh Jackson ObjectMapper on
 * each call.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EnvioConsultaAutorizacaoIPSM {

    private EnvioPrestadorOperadoraConsultaAutorizacaoIPSM prestadorParaOperadora;
    private EnvioCabecalhoConsultaAutorizacaoIPSM cabecalho;

    public EnvioCabecalhoConsultaAutorizacaoIPSM getCabecalho() {
        return cabecalho;
    }

    public EnvioPrestadorOperadoraConsultaAutorizacaoIPSM getPrestadorParaOperadora() {
        return prestadorParaOperadora;
    }

    public void setCabecalho(EnvioCabecalhoConsultaAutorizacaoIPSM cabecalho) {
        this.cabecalho = cabecalho;
    }

    public void setPrestadorParaOperadora(EnvioPrestadorOperadoraConsultaAutorizacaoIPSM prestadorParaOperadora) {
        this.prestadorParaOperadora = prestadorParaOperadora;
    }

    /**
     * Jackson reads through the getters. With the default mapper, any field left unset is written
     * as JSON null rather than left out. On a JsonProcessingException the caller gets the empty
     * string assigned first.
     */
    public static String toJson(EnvioConsultaAutorizacaoIPSM autenticacao) {
        String json = "";
        try {
            json = new ObjectMapper().writeValueAsString(autenticacao);
        } catch (JsonProcessingException ex) {
            // on serialization failure an empty string is returned
        }
        return json;
    }
}
