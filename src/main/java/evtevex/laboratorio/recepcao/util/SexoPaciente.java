/*
 * Patient sex values that pair a display text, returned by toString, with a one-letter code that
 * getSexoPorCodigo looks up.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;

public enum SexoPaciente {
	
	FEMININO 		("Feminino", "F"),
	MASCULINO 		("Masculino", "M"),
	NAO_INFORMADO 	("Não informado", "N");
	
	private String
		codigo;
	
	private String
		descricao;
	
	/**
	 * Arguments come as description and then code, the reverse of the field order.
	 */
	SexoPaciente(String descricao, String codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}
	
	/**
	 * One letter: F, M or N.
	 */
	public String getCodigo() {
		return this.codigo;
	}
	
	@Override
	public String toString() {
		return descricao;
	}
	
	/**
	 * Case-insensitive match on the code. A blank or unknown code gives NAO_INFORMADO, never null.
	 */
	public static SexoPaciente getSexoPorCodigo(String codigo) {
		if (!Funcoes.textoVazio(codigo)) {
			for (SexoPaciente s : SexoPaciente.values()) {
				if (codigo.equalsIgnoreCase(s.getCodigo())) {
					return s;
				}
			}
		}
		return NAO_INFORMADO;
	}

}
