/*
 * Endpoint and token for sending results to Unimed Uberaba, plus the list of operations to send.
 * The list stays null until set.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba.models;

import java.util.List;

/**
 * Configuração (endereço e token) e operações do envio de resultados à Unimed Uberaba.
 */
public class UberabaVO {

	private String url;
	private String token;
	/**
	 * The setter stores the caller's list reference without copying it.
	 */
	private List<OperacaoUberabaVO> listaOperacoes;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<OperacaoUberabaVO> getListaOperacoes() {
		return listaOperacoes;
	}

	public void setListaOperacoes(List<OperacaoUberabaVO> listaOperacoes) {
		this.listaOperacoes = listaOperacoes;
	}

}
