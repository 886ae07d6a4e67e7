/*
 * Read-only dialog that shows a collection note in a scrolling text area with a single Fechar
 * button. Callers pass the text through setObsColeta, and the dialog can be shown again because
 * closing only hides it.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogoObsColeta extends JDialog {

	private JTextArea textObs = new JTextArea();
	
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Fechar only hides the dialog, so the instance and its text survive for the next
			// setVisible(true).
			setVisible(false);
		}
	});
	
	public DialogoObsColeta() {
		super();
		setLayout(new BorderLayout());
		setSize(new Dimension(450,350));
		setResizable(false);
		setLocationRelativeTo(getParent());
		// Not editable: the dialog displays the note and never hands text back.
		textObs.setEditable(false);
		add(new JScrollPane(textObs), BorderLayout.CENTER);
		panelBotoes.add(buttonFechar);
		add(panelBotoes, BorderLayout.SOUTH);
	}
	
	public void setObsColeta(String obs) {
		textObs.setText(obs);
	}
}
