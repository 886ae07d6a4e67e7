/*
 * Holds a field name and display title plus a changeable list of selected branches; toString shows
 * the title. adicionaSelecao allows the same branch twice, and removeSelecao drops one equal
 * entry. getSelecao returns the live list, so a caller's changes alter this selection, and
 * contemFilial matches by branch code.
 */
package evtevex.laboratorio.configuracao;

import java.util.ArrayList;

class Tabela {
	private String campo;
	private String titulo;
	private ArrayList<DadosFilial> selecionadas = new ArrayList<DadosFilial>();

	public Tabela(String campo, String titulo) {
		this.campo = campo;
		this.titulo = titulo;
	}

	public void removeSelecao(DadosFilial d) {
		selecionadas.remove(d);
	}

	public void adicionaSelecao(DadosFilial d) {
		selecionadas.add(d);
	}

	public String getCampo() {
		return campo;
	}

	public String getTitulo() {
		return titulo;
	}

	public String toString() {
		return titulo;
	}

	public ArrayList<DadosFilial> getSelecao() {
		return selecionadas;
	}

	public void limpaSelecao() {
		selecionadas.clear();
	}

	public boolean contemFilial(int codigoFilial) {
		for (DadosFilial f : selecionadas) {
			if (f.getCodigo() == codigoFilial) return true;
		}
		return false;
	}
}
