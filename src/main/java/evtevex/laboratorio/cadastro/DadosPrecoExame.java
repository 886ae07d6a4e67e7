/*
 * Carries one exam's price entry: exam code, description, material and value, plus optionally a
 * percentage, a porte and a table code, all set through the constructors and read through getters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.dados.DadosMaterial;

class DadosPrecoExame {
	private String codigoExame;
	private String descricaoExame;
	private DadosMaterial material;
	private double valor;
	private double percentual;
	private String porte;
	private int codigoTabela;

	/**
	 * Leaves percentual at 0.0, porte null and codigoTabela 0, the Java field defaults.
	 */
	public DadosPrecoExame(String codigoExame, String descricaoExame, DadosMaterial material, double valor) {
		this.codigoExame = codigoExame;
		this.descricaoExame = descricaoExame;
		this.material = material;
		this.valor = valor;
	}

	/**
	 * Full form, setting every field including percentual, porte and codigoTabela.
	 */
	public DadosPrecoExame(String codigoExame, String descricaoExame, DadosMaterial material, double valor, double percentual, String porte, int codigoTabela) {
		this.codigoExame = codigoExame;
		this.descricaoExame = descricaoExame;
		this.material = material;
		this.valor = valor;
		this.percentual = percentual;
		this.porte = porte;
		this.codigoTabela = codigoTabela;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public DadosMaterial getMaterial() {
		return material;
	}

	public double getValor() {
		return valor;
	}

	public double getPercentual() {
		return percentual;
	}

	public String getPorte() {
		return porte;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

	public int getCodigoTabela() {
		return codigoTabela;
	}
}
