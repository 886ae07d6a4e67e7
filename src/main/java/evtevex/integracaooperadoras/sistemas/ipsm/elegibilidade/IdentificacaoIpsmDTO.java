package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class IdentificacaoIpsmDTO {

    public IdentificacaoIpsmDTO() {
    }

    /**
     * Serialization errors are swallowed. The method then returns an empty string and never
     * throws.
     */
    public static String toJson(IdentificacaoIpsmDTO autenticacao) {
        String json = "";
        try {
            json = new ObjectMapper().writeValueAsString(autenticacao);
        } catch (JsonProcessingException ignored) {
        }
        return json;
    }
}
