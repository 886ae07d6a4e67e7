/*
 * Holds a token, its minutes until expiry and its type, filled from JSON through fromJson.
 */
package evtevex.laboratorio.util.parsers.softlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TokenDTO {

    private String token;
    private int minutosAteExpirar;
    private String tipoDeToken;

    public TokenDTO() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getMinutosAteExpirar() {
        return minutosAteExpirar;
    }

    public void setMinutosAteExpirar(int minutosAteExpirar) {
        this.minutosAteExpirar = minutosAteExpirar;
    }

    public String getTipoDeToken() {
        return tipoDeToken;
    }

    public void setTipoDeToken(String tipoDeToken) {
        this.tipoDeToken = tipoDeToken;
    }

    /**
     * Rejects anything after the JSON object, and under Jackson's defaults unknown fields fail
     * too; any failure, null input included, returns an empty instance with a null token and zero
     * minutes instead of throwing.
     */
    public static TokenDTO fromJson(String json) {
        TokenDTO dto = new TokenDTO();
        try {
            ObjectMapper mapper = new ObjectMapper()
                    .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            dto = mapper.readValue(json, TokenDTO.class);
        } catch (Exception e) {
        }
        return dto;
    }
}
