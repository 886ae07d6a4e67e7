/*
 * Value holder carrying a code, a description, a DadosMaterial, an alternative code and a parent
 * code, plus optional fields that only some constructors fill; only codRec and materialPai can
 * change after construction.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.dados.DadosMaterial;

public class InterfaceDesmembrar {

	private String codigo;
	private String descricao;
	private DadosMaterial material;
	private String alternativo;
	private String codigoPai;
	private Integer materialPai;

	/**
	 * codRec and condicaoAmostra stay null unless a constructor that takes them is used; codRec
	 * also has a setter.
	 */
	private String codRec;
	private String condicaoAmostra;

	public InterfaceDesmembrar(String codigo, String descricao, DadosMaterial material, String alternativo, String codigoPai) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
		this.alternativo = alternativo;
		this.codigoPai = codigoPai;
	}

	/**
	 * This constructor and the next take material last, after condicaoAmostra, unlike the first
	 * and fourth, so arguments must be matched by position with care.
	 */
	public InterfaceDesmembrar(String codigo, String descricao, String alternativo, String codigoPai, String condicaoAmostra, DadosMaterial material) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
		this.alternativo = alternativo;
		this.codigoPai = codigoPai;
		this.condicaoAmostra = condicaoAmostra;
	}

	/**
	 * The only constructor that sets materialPai; with the others it stays null until
	 * setMaterialPai is called.
	 */
	public InterfaceDesmembrar(String codigo, String descricao, String alternativo, String codigoPai, String condicaoAmostra, DadosMaterial material, Integer materialPai) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
		this.alternativo = alternativo;
		this.codigoPai = codigoPai;
		this.condicaoAmostra = condicaoAmostra;
		this.materialPai = materialPai;
	}

	public InterfaceDesmembrar(String codigo, String descricao, DadosMaterial material, String alternativo, String codigoPai, String codRec) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
		this.alternativo = alternativo;
		this.codigoPai = codigoPai;
		this.codRec = codRec;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public DadosMaterial getMaterial() {
		return material;
	}

	public String getAlternativo() {
		return alternativo;
	}

	public String getCodigoPai() {
		return codigoPai;
	}

	public String getCodRec() {
		return codRec;
	}

	public String getCondicaoAmostra() {
		return condicaoAmostra;
	}

	public void setCodRec(String codRec) {
		this.codRec = codRec;
	}

	public Integer getMaterialPai() {
		return materialPai;
	}

	public void setMaterialPai(Integer materialPai) {
		this.materialPai = materialPai;
	}
	
	

}
