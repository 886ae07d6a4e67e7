/*
 * Turns an identification object that has no properties of its own into JSON with Jackson.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class IdentificacaoIpsmDTO {

    public IdentificacaoIpsmDTO() {
    }

    public static String toJson(IdentificacaoIpsmDTO autenticacao) {
        String json = "";
        try {
            // FAIL_ON_EMPTY_BEANS is disabled because the class has no getters, so Jackson writes
            // {} instead of throwing. A null argument yields the text null, and any
            // JsonProcessingException leaves the empty string.
            json = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).writeValueAsString(autenticacao);
        } catch (JsonProcessingException ignored) {
        }
        return json;
    }
}
