/*
 * Root object of the eligibility request, pairing the header with the eligibility order.
 * montaInformacoesElegibilidade builds it, and toJson turns the whole nested tree into one JSON
 * body in a single call.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificarElegibilidadeIpsmDTO {
    private VerificarElegibilidadeCabecalhoIpsmDTO cabecalho;
    private VerificaElegibilidadePedidoIpsmDTO pedidoElegibilidade;

    public VerificarElegibilidadeCabecalhoIpsmDTO getCabecalho() {
        return cabecalho;
    }

    public void setCabecalho(VerificarElegibilidadeCabecalhoIpsmDTO cabecalho) {
        this.cabecalho = cabecalho;
    }

    public VerificaElegibilidadePedidoIpsmDTO getPedidoElegibilidade() {
        return pedidoElegibilidade;
    }

    public void setPedidoElegibilidade(VerificaElegibilidadePedidoIpsmDTO pedidoElegibilidade) {
        this.pedidoElegibilidade = pedidoElegibilidade;
    }

    /**
     * Jackson walks the nested DTOs through their getters; on JsonProcessingException the empty
     * string is returned.
     */
    public static String toJson(VerificarElegibilidadeIpsmDTO autenticacao) {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}
}
