/*
 * Wraps the provider identification as the origin block of the request header; in the built
 * request it holds the same object as the destination block.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificarElegibilidadeOrigemIpsmDTO {
    private VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO identificacaoPrestador;

    public VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public void setIdentificacaoPrestador(VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }

    /**
     * Serialises with a new ObjectMapper per call and returns the empty string if Jackson fails.
     */
    public static String toJson(VerificarElegibilidadeOrigemIpsmDTO autenticacao) {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}
}
