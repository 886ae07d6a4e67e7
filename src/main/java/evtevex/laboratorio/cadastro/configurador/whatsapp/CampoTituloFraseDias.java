/*
 * A read-only text field that collects day entries and shows them as text, each day followed by ";
 * ". Every add or clear rebuilds the text from the list, and the field counts as valid once it
 * holds at least one day.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp;

import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.util.TTextField;

import java.util.ArrayList;
import java.util.List;

class CampoTituloFraseDias extends TTextField {
	transient ArrayList<DiaTituloFraseDTO> dias = new ArrayList<>();

	public CampoTituloFraseDias() {
		setEditable(false);
	}

	public void adicionarDias(DiaTituloFraseDTO dia) {
		dias.add(dia);
		atualizarTexto();
	}

	/**
	 * Returns the field's own list, so changes made through it bypass the text refresh that
	 * adicionarDias and limparDias perform.
	 */
	public List<DiaTituloFraseDTO> getDias() {
		return dias;
	}
	
	
	private void atualizarTexto() {
		StringBuilder texto = new StringBuilder();
		for (DiaTituloFraseDTO d : dias) {
			texto.append(d.getDia() + "; ");
		}
		setText(texto.toString());
	}
	
	public boolean valido() {
		return !dias.isEmpty(); 
	}

	public void limparDias() {
		dias.clear();
		atualizarTexto();
	}
}
