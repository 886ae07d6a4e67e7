/*
 * Shows text in a word-wrapped, non-editable area inside a scrolling dialog. The caller sets the
 * text with setTermoAceito and then makes the dialog visible.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Exibe, somente para leitura, o termo de aceite já aceito do laboratório externo.
 */
class VisualizarTermoAceito extends AbstractDialogoOKCancelar {

	private JTextArea texto = new JTextArea();

	public VisualizarTermoAceito(final Frame pai) {
		super(pai, "Termo de aceite");
		texto.setEditable(false);
		texto.setLineWrap(true);
		texto.setWrapStyleWord(true);
		final JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(texto), BorderLayout.CENTER);
		setSize(730, 350);
		setLocationRelativeTo(pai);
	}

	public void setTermoAceito(final String termo) {
		texto.setText(termo);
		// Moves the caret to the start so the view shows the beginning of a long text rather than
		// its end.
		texto.setCaretPosition(0);
	}
}
