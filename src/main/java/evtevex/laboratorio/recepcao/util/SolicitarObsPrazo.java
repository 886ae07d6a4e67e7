/*
 * Builds a modal dialog with its own Salvar and Cancelar buttons that asks why an exam still
 * inside its waiting period is being done. Because the dialog is modal, the caller's
 * setVisible(true) returns after actionPerformed hides it. The caller can then read ok() and
 * getObs. Edit mode can be turned off to show an existing reason read-only.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextAreaDocument;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class SolicitarObsPrazo extends JDialog implements ActionListener {

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelTopo = new JPanel(new GridBagLayout());
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	/**
	 * The text area is built on a TTextAreaDocument created with 500.
	 */
	private JTextArea txtObs = new JTextArea(new TTextAreaDocument(500));
	private JScrollPane scroll = new JScrollPane(txtObs);
	private JLabel label1 = new JLabel("Exame com prazo de carência, informe");
	private JLabel label = new JLabel("o motivo para a realização:");

	/**
	 * True only after Salvar was pressed with a non-blank reason; it stays false on Cancelar.
	 */
	private boolean ok = false;

	public SolicitarObsPrazo(Frame owner) {
		super(owner, "Prazo de carência");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public SolicitarObsPrazo(Dialog owner) {
		super(owner, "Prazo de carência");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Closing from the title bar does nothing, so the dialog can only be left through its buttons.
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		setSize(300, 250);
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		add(this.panelBotoes, BorderLayout.SOUTH);
		add(this.panelTopo, BorderLayout.CENTER);

		this.panelBotoes.add(buttonSalvar);
		this.panelBotoes.add(buttonCancelar);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		this.panelTopo.add(label1, cons);
		cons.gridy = 1;
		this.panelTopo.add(label, cons);
		cons.gridy = 2;
		// Only the scroll pane grows in both directions, so the two labels keep their natural size
		// above it.
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		cons.weighty = 1;
		this.panelTopo.add(scroll, cons);

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);

		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);

		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
	}

	public String getObs() {
		return txtObs.getText();
	}

	public void setObs(String obs) {
		txtObs.setText(obs);
	}

	public boolean ok() {
		return ok;
	}

	/**
	 * Passing false makes the text read-only and hides Salvar, leaving Cancelar as the only way
	 * out, with ok false.
	 */
	public void setHabilitaEdicao(boolean b) {
		txtObs.setEditable(b);
		buttonSalvar.setVisible(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ok is recomputed on every click. Example: Salvar with text gives true and Cancelar gives
		// false. Salvar with blank text gives false and the dialog stays open.
		ok = e.getSource() == buttonSalvar && !Funcoes.textoVazio(txtObs.getText());

		if (e.getSource() == buttonSalvar && Funcoes.textoVazio(txtObs.getText())) {
			Funcoes.mensagem(this, "Motivo não informado", Funcoes.MENSAGEM_ERRO);
			txtObs.grabFocus();
		} else {
			// Hides rather than disposes the dialog, so getObs and ok() can still be read
			// afterwards.
			setVisible(false);
		}
	}
}
