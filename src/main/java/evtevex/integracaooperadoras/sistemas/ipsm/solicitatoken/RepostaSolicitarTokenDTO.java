/*
 * Turns a JSON reply into an object holding a single token string through a static factory that
 * never throws.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RepostaSolicitarTokenDTO {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    
    public static RepostaSolicitarTokenDTO fromJson(String json){
        RepostaSolicitarTokenDTO r = new RepostaSolicitarTokenDTO();
        try {
            // Trailing content after the first JSON value makes parsing fail, so a value followed
            // by extra text gives the empty result.
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            r = mapper.readValue(json, RepostaSolicitarTokenDTO.class);
        }catch (Exception ex){
            // invalid JSON yields an empty DTO
        }
        // On any failure the instance made before the try is returned with a null token, so
        // callers check for null instead of catching.
        return r;
    }

}
