/*
 * Modal dialog for editing a free-text message in a scrolling text area. The caller sets the text
 * with setMensagem and shows the dialog. After it closes, the caller checks isOK before using
 * getMensagem. A press on either button closes the dialog.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AlterarMensagem extends JDialog implements ActionListener {

	private JButton buttonSalvar = new JButton("OK"),
		buttonCancelar = new JButton("Cancelar");

	private JTextArea txtMensagem = new JTextArea(new TTextAreaDocument(500));

	private JScrollPane scroll = new JScrollPane(txtMensagem);

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private boolean ok = false;

	public AlterarMensagem(final Window owner) {
		super(owner, "Alterar mensagem");

		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());

		this.setResizable(false);
		this.setModal(true);
		this.setSize(new Dimension(300, 300));
		this.setLocationRelativeTo(this.getParent());

		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(scroll, BorderLayout.CENTER);

		// panels
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		// mnemonicos
		buttonSalvar.setMnemonic('O');
		buttonCancelar.setMnemonic('C');

		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);

		Funcoes.montaEnter(panelBotoes);
		ScreenUtil.requisitarFoco(txtMensagem);
	}

	public boolean isOK() {
		return this.ok;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the two buttons are registered, so ok is true for OK and false for Cancel, and the
		// dialog closes either way.
		ok = e.getSource() == buttonSalvar;
		dispose();
	}

	public void setMensagem(String mensagem) {
		this.txtMensagem.setText(mensagem);
	}

	/**
	 * Returns the current text whether or not the dialog was confirmed, so isOK must decide
	 * whether to use it.
	 */
	public String getMensagem() {
		return this.txtMensagem.getText();
	}
}
