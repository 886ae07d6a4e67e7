/*
 * Root of the operator's reply to a status query, holding the body and the header. fromJson parses
 * a JSON string into this tree.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoConsultaIPSM {

    private RetornoOperadoraParaPrestadorConsultaIPSM operadoraParaPrestador;
    private RetornoCabecalhoConsultaIPSM cabecalho;

    public RetornoCabecalhoConsultaIPSM getCabecalho() {
        return cabecalho;
    }

    public RetornoOperadoraParaPrestadorConsultaIPSM getOperadoraParaPrestador() {
        return operadoraParaPrestador;
    }

    public void setCabecalho(RetornoCabecalhoConsultaIPSM cabecalho) {
        this.cabecalho = cabecalho;
    }

    public void setOperadoraParaPrestador(RetornoOperadoraParaPrestadorConsultaIPSM operadoraParaPrestador) {
        this.operadoraParaPrestador = operadoraParaPrestador;
    }

    public static RetornoConsultaIPSM fromJson(String json) {

        // Starts as an empty instance so that any failure ends with a non-null object whose two
        // getters give null, rather than a thrown exception. Failures include malformed JSON,
        // trailing content, or a property with no matching setter under Jackson's defaults.
        RetornoConsultaIPSM dto = new RetornoConsultaIPSM();
        try {
            // FAIL_ON_TRAILING_TOKENS makes any text after the first complete JSON value an error
            // instead of being ignored; for example, {} {} fails.
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            dto = mapper.readValue(json, RetornoConsultaIPSM.class);
        } catch (Exception e) {
            // on parse failure an empty instance is returned
        }
        return dto;
    }
}
