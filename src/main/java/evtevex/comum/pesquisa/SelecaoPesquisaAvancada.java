/*
 * Holds one search condition: the field, an operator code from 0 to 3, and the value typed or
 * chosen.
 */
package evtevex.comum.pesquisa;

import javax.swing.JLabel;

public class SelecaoPesquisaAvancada extends JLabel {
	CampoPesquisa campo;
	/**
	 * The default 2 is the "contenha" position in the operator combo; the constructor always
	 * overwrites it.
	 */
	int operador = 2;//contenha
	String pesquisa;

	public SelecaoPesquisaAvancada(CampoPesquisa campo, int operador, String pesquisa) {
		this.campo = campo;
		this.operador = operador;
		this.pesquisa = pesquisa;
	}//new_

	@Override
	public String toString() {
		// Uses the same mapping as RenderLista, but as plain text without HTML.
		String op = " contenha ";
		switch (operador) {
		case 0:
			op = "inicie com";
			break;
		case 1:
			op = "termine com";
			break;
		case 3:
			op = "seja igual";
			break;
		default:
			op = " contenha ";
			break;
		}//switch
		StringBuilder b = new StringBuilder();
		b.append(campo.getDescricaoCampo());
		b.append(" ").append(op).append(" ");
		b.append(pesquisa);
		return b.toString();
	}//toString
}//class
