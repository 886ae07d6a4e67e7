/*
 * Holds a receipt type: a code, a description shown through toString, an optional category code,
 * and a list of child entries of the same type, so the entries can form a tree.
 */
package evtevex.laboratorio.recepcao.util;

import java.util.ArrayList;

class TipoRecebimento {
	public String codigo;
	public String descricao;
	public String codigoCategoria;
	private ArrayList<TipoRecebimento> lista;

	/**
	 * Leaves codigoCategoria null. The child list starts empty rather than null.
	 */
	public TipoRecebimento(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.lista = new ArrayList<TipoRecebimento>();
	}
	public TipoRecebimento(String codigo, String descricao, String codigoCategoria) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.codigoCategoria = codigoCategoria;
		this.lista = new ArrayList<TipoRecebimento>();
	}
	/**
	 * Stores the given list itself rather than a copy, and accepts null.
	 */
	public void setLista(ArrayList<TipoRecebimento> lista) {
		this.lista = lista;
	}
	public ArrayList<TipoRecebimento> getLista() {
		return lista;
	}
	public String toString() {
		return descricao;
	}
}
