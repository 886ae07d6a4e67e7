/*
 * Enumerates the observation choices, each pairing a field code with a display description;
 * toString returns the description and get maps a stored code back to a constant.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.util.Funcoes;

public enum TipoObservacao {
	NaoEnviar("", "Não enviar"), Observacao("req_obs", "Observação"), DadosClinicos(
			"req_dclinicos", "Dados Clínicos");

	private String codigo;
	private String descricao;

	private TipoObservacao(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Empty or unmatched codes, including NaoEnviar's own empty code, resolve to NaoEnviar.
	 */
	public static TipoObservacao get(String codigo) {
		if (Funcoes.textoVazio(codigo))
			return NaoEnviar;

		for (TipoObservacao tipo : values())
			if (tipo.getCodigo().equals(codigo))
				return tipo;

		return NaoEnviar;
	}

	public String getCodigo() {
		return codigo;
	}

	/**
	 * The setters change the shared constant, which alters what get matches for every caller.
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String toString() {
		return descricao;
	}
}
