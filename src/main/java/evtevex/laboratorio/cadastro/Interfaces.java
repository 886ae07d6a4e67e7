/*
 * Value holder for one interface entry: code, description, alternative code and material text, a
 * default flag, decimal places, three behaviour flags and a raw list, all fixed by the
 * constructor, plus a method code and description set afterwards.
 */
package evtevex.laboratorio.cadastro;

import java.util.ArrayList;

class Interfaces {
	
	/**
	 * Marks that no method was given; codigoMetodo keeps it until setCodigoMetodo is called.
	 */
	public static final int METODO_NAO_INFORMADO = -1;
	private int codigo;
	private String descricao;
	private String alternativo;
	private String material;
	private boolean padrao;
	private int codigoMetodo = METODO_NAO_INFORMADO;
	private String descricaoMetodo;
	private ArrayList interfaceDesmembrar;
	/**
	 * These initial values never survive, because the constructor assigns every one of them;
	 * descricaoMetodo stays null until its setter runs.
	 */
	private int casasDecimais = -1;
	private boolean considerarComoCurva = false;
	private boolean validarResultado = false;
	private boolean bloquear = false;

	public Interfaces(int codigo, String descricao, String alternativo, String material, int decimais, boolean padrao, boolean considerarComoCurva, boolean validarResultado, boolean bloquear, ArrayList interfaceDesmembrar) {
		super();
		this.codigo = codigo;
		this.descricao = descricao;
		this.alternativo = alternativo;
		this.interfaceDesmembrar = interfaceDesmembrar;
		this.material = material;
		this.padrao = padrao;
		this.casasDecimais = decimais;
		this.considerarComoCurva = considerarComoCurva;
		this.validarResultado = validarResultado;
		this.bloquear = bloquear;
	}

	public int getCasasDecimais(){
		return casasDecimais;
	}
	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getCodigoMetodo() {
		return codigoMetodo;
	}
	
	public boolean isCurva() {
		return considerarComoCurva;
	}

	public boolean isValidarResultado() {
		return validarResultado;
	}

	public boolean isBloquear(){
	    return bloquear;
	}

	public void setCodigoMetodo(int codigoMetodo) {
		this.codigoMetodo = codigoMetodo;
	}

	public String getDescricaoMetodo() {
		return descricaoMetodo;
	}

	public void setDescricaoMetodo(String descricaoMetodo) {
		this.descricaoMetodo = descricaoMetodo;
	}

	public String getAlternativo() {
		return alternativo;
	}

	public String getMaterial() {
		return material;
	}

	public boolean isPadrao() {
		return padrao;
	}

	/**
	 * Returns the same list given to the constructor, so changes made through it are seen by this
	 * object; being a raw ArrayList, its element type is not checked at compile time.
	 */
	public ArrayList getInterfaceDesmembrar() {
		return interfaceDesmembrar;
	}
}
