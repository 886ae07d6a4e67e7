/*
 * Read-only dialog that shows text passed to setTexto in a scrolling area. The inherited OK button
 * is hidden and cancel is relabelled "Fechar", so closing is the only action.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ApresentarMensagens extends AbstractDialogoOKCancelar {
	private JTextArea texto = new JTextArea();
	
	public ApresentarMensagens(final Frame pai) {
		super(pai, "Resultado da integração");
		buttonOK.setVisible(false);
		buttonCancelar.setText("Fechar");
		texto.setEditable(false);
		final JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(texto), BorderLayout.CENTER);
		setSize(730, 350);
		setLocationRelativeTo(pai);
	}
	
	public void setTexto(final String mensagem) {
		texto.setText(mensagem);
	}
}
