/*
 * Wraps the provider identification as the destination block of the request header;
 * montaInformacoesElegibilidade puts the same identification object here and in the origin block.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificarElegibilidadeDestinoIpsmDTO {
    private VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO identificacaoPrestador;

    public VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public void setIdentificacaoPrestador(VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }

    /**
     * Uses a new ObjectMapper per call, like the header's toJson, and returns the empty string if
     * writing fails.
     */
    public static String toJson(VerificarElegibilidadeDestinoIpsmDTO autenticacao) {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}
}
