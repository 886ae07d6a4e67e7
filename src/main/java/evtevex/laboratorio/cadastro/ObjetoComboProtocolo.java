/*
 * Holds a code and description together with a Protocolo for a combo box. The fields are set only
 * in the constructor, and toString returns the description, which is the text a JComboBox shows.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.util.parsers.Protocolo;

class ObjetoComboProtocolo {
	private int       codigo;
	private String    descricao;
	private Protocolo protocolo; 
	
	/**
	 * Classe para colocar objetos no combobox.
	 * 
	 * @param codigo
	 * @param descricao
	 * @param protocolo
	 */
	public ObjetoComboProtocolo(int codigo, String descricao, Protocolo protocolo) {
		super();
		this.codigo    = codigo;
		this.descricao = descricao;
		this.protocolo = protocolo;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public Protocolo getProtocolo() {
		return protocolo;
	}
	
	@Override
	public String toString() {
		return descricao;
	}
}
