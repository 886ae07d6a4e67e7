/*
 * Holds one support laboratory's code, description and protocol as plain mutable strings behind
 * getters and setters; every field starts null and no setter checks, trims or converts its value.
 */
package evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio;

/**
 * Laboratorio de apoio (tabela labexterno) usado nas colunas do comparativo de precos.
 */
public class LabExterno {

	private String codigo;
	private String descricao;
	private String protocolo;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
}
