/*
 * Holds one exam price line together with a state code telling whether the line is unchanged,
 * being inserted, being altered or being removed. Callers build it with one of two constructors,
 * or with the empty one and setters, then query the state through the three isXxxExame methods
 * rather than comparing the numbers themselves.
 */
package evtevex.model.vo.cadastro.tabelaPreco;

import evtevex.comum.dados.DadosMaterial;

public class PrecosAlterados {
	private String codigoExame;
	private DadosMaterial material;
	private String descricaoExame;
	private String codigoAMB;
	private double valorCusto;
	private boolean proibido;
	private double percentual;
	private String porte;
	private Integer codigoMetodologia = null;
	private String descricaoMetodologia = null;
	
	/**
	 * Starts at 1, so an instance built with the empty constructor counts as base until
	 * setSituacaoPreco is called. The setter accepts any int, and a value outside 2 to 4, such as
	 * 0 or 5, makes all three isXxxExame checks false, the same as base.
	 */
	private int situacaoPreco = 1; //1-Base , 2-Inserindo , 3-Alterando , 4-Excluindo

	public PrecosAlterados() {
	}
	
	/**
	 * Leaves percentual at 0.0 and porte at null, because neither is among its arguments; use the
	 * eleven-argument form when they matter.
	 */
	public PrecosAlterados(String codigoExame, DadosMaterial material, String descricaoExame, String codigoAMB, double valorCusto, boolean proibido, int situacaoPreco, Integer codigoMetodologia, String descricaoMetodologia) {
		super();
		this.codigoExame = codigoExame;
		this.material = material;
		this.codigoAMB = codigoAMB;
		this.valorCusto = valorCusto;
		this.proibido = proibido;
		this.descricaoExame = descricaoExame;
		this.situacaoPreco = situacaoPreco;
		this.codigoMetodologia = codigoMetodologia;
		this.descricaoMetodologia = descricaoMetodologia;
	}
	
	/**
	 * Takes percentual and porte between valorCusto and proibido, so the argument order differs
	 * from the nine-argument form. With situacaoPreco = 3 the result answers true only to
	 * isAlterandoExame.
	 */
	public PrecosAlterados(String codigoExame, DadosMaterial material, String descricaoExame, String codigoAMB, double valorCusto, double percentual, String porte, boolean proibido, int situacaoPreco, Integer codigoMetodologia, String descricaoMetodologia) {
		super();
		this.codigoExame = codigoExame;
		this.material = material;
		this.codigoAMB = codigoAMB;
		this.valorCusto = valorCusto;
		this.proibido = proibido;
		this.percentual = percentual;
		this.porte = porte;
		this.descricaoExame = descricaoExame;
		this.situacaoPreco = situacaoPreco;
		this.codigoMetodologia = codigoMetodologia;
		this.descricaoMetodologia = descricaoMetodologia;
	}
	
	public Integer getCodigoMetodologia() {
		return codigoMetodologia;
	}
	
	public String getDescricaoMetodologia() {
		return descricaoMetodologia;
	}

	public String getCodigoAMB() {
		return codigoAMB;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public DadosMaterial getMaterial() {
		return material;
	}

	public double getPercentual() {
		return percentual;
	}

	public String getPorte() {
		return porte;
	}

	public boolean isProibido() {
		return proibido;
	}

	public double getValorCusto() {
		return valorCusto;
	}

	/**
	 * Each check compares against one code, so at most one of the three can be true for a given
	 * instance.
	 */
	public boolean isInserindoExame() {
		return situacaoPreco == 2;
	}

	public boolean isAlterandoExame() {
		return situacaoPreco == 3;
	}
	
	public boolean isExcluindoExame() {
		return situacaoPreco == 4;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public void setMaterial(DadosMaterial material) {
		this.material = material;
	}

	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}

	public void setCodigoAMB(String codigoAMB) {
		this.codigoAMB = codigoAMB;
	}

	public void setValorCusto(double valorCusto) {
		this.valorCusto = valorCusto;
	}

	public void setProibido(boolean proibido) {
		this.proibido = proibido;
	}

	public void setPercentual(double percentual) {
		this.percentual = percentual;
	}

	public void setPorte(String porte) {
		this.porte = porte;
	}

	public void setSituacaoPreco(int situacaoPreco) {
		this.situacaoPreco = situacaoPreco;
	}

	public void setCodigoMetodologia(Integer codigoMetodologia) {
		this.codigoMetodologia = codigoMetodologia;
	}

	public void setDescricaoMetodologia(String descricaoMetodologia) {
		this.descricaoMetodologia = descricaoMetodologia;
	}

	public int getSituacaoPreco() {
		return situacaoPreco;
	}
}
