/*
 * Mutable holder that ties an exam code and an integer material to a TabelaSimbolos. toString
 * returns only the code, so any list showing these objects displays just the code.
 */
package evtevex.laboratorio.impressao;

import evtevex.laboratorio.digitacao.TabelaSimbolos;

public class ExameMaterialPagina {

	/**
	 * The fields are package-private, so classes in this package can read or replace them directly
	 * without the setters.
	 */
	String codigo;
	int material;
	TabelaSimbolos tabelaDados;

	public ExameMaterialPagina(String codigo, int material, TabelaSimbolos tabelaDados) {
		this.codigo = codigo;
		this.material = material;
		this.tabelaDados = tabelaDados;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public int getMaterial() {
		return material;
	}

	public void setMaterial(int material) {
		this.material = material;
	}

	public void setTabelaDados(TabelaSimbolos tabela) {
		this.tabelaDados = tabela;
	}

	public TabelaSimbolos getTabelaDados() {
		return tabelaDados;
	}

	@Override
	public String toString() {
		return codigo;
	}
}
