/*
 * Value holder for a code, description and maiorLote whose toString returns only the description,
 * the text a Swing list or combo displays; setMaiorLote silently ignores values Funcoes.isNumeric
 * rejects.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.util.Funcoes;

class ObjetoComboFiliais {
	private String codigo;
	private String descricao;
	private String maiorLote;
	
	public ObjetoComboFiliais(String codigo, String descricao, String maiorLote) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.maiorLote = maiorLote;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getMaiorLote() {
		return maiorLote;
	}

	@Override
	public String toString() {
		return descricao;
	}
	
	public void setMaiorLote(String s) {
		if (Funcoes.isNumeric(s))
			maiorLote = s;
	}
}
