/*
 * Asks for an invoice due date in a modal dialog, optionally prefilled with a given date. The
 * constructor only builds and packs the dialog; the caller shows it. Once OK or Cancelar hides it,
 * getOK says whether a valid date was confirmed and getVencimento returns it. The date can be
 * typed, or picked through the search button or F2, both of which open the same calendar via
 * Funcoes.mostraData.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class DialogVencimentoFatura extends JDialog implements ActionListener,
		KeyListener {

	JLabel labelMensagem = new JLabel("Vencimento da fatura:");

	TTextField textData = new TTextField(
			10, TTextField.DATA);

	JButton buttonData = new JButton();

	JButton buttonOk = new JButton("OK");

	JButton buttonCancelar = new JButton("Cancelar");

	JPanel panelCentral = new JPanel(new java.awt.GridBagLayout());

	JPanel panelBotoes = new JPanel(new java.awt.FlowLayout(
			java.awt.FlowLayout.RIGHT));

	/**
	 * Set only when OK passes validation; otherwise it stays null, not the prefilled date.
	 */
	private java.util.Date vencimento = null;

	private boolean ok = false;

	public DialogVencimentoFatura(java.awt.Window owner, java.util.Date vencimento) {
		super(owner, "Informe o vencimento");

		this.setModal(true);
		// Closing from the title bar does nothing, so the dialog can only be left through OK or
		// Cancelar and ok reflects that choice.
		this.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
		this.setResizable(false);

		if (vencimento != null) {
			textData.setText(Funcoes
					.formataData("dd/MM/yyyy", vencimento));
		}

		labelMensagem.setDisplayedMnemonic('V');
		labelMensagem.setLabelFor(textData);
		buttonOk.setMnemonic('O');
		buttonCancelar.setMnemonic('C');

		textData.setPreferredSize(new java.awt.Dimension(100, 20));
		textData.setMinimumSize(new java.awt.Dimension(100, 20));

		buttonData.setPreferredSize(new java.awt.Dimension(20, 20));
		buttonData.setMinimumSize(new java.awt.Dimension(20, 20));
		// Not focusable, so keyboard navigation skips the calendar button; F2 in the field gives
		// keyboard access to the same picker.
		buttonData.setFocusable(false);
		Funcoes.imagemPesquisa(buttonData);

		// Constroi o painel de dialogo.
		JPanel panel = (JPanel) this.getContentPane();
		panel.setLayout(new java.awt.BorderLayout());
		panel.add(panelCentral, java.awt.BorderLayout.CENTER);
		panel.add(panelBotoes, java.awt.BorderLayout.SOUTH);

		panelCentral.setBorder(ScreenUtil.criarBordaVazia());

		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.anchor = java.awt.GridBagConstraints.WEST;
		c.fill = java.awt.GridBagConstraints.NONE;
		c.insets = new java.awt.Insets(1, 1, 1, 0);
		c.gridx = 0;
		panelCentral.add(labelMensagem, c);

		c.gridx++;
		panelCentral.add(textData, c);

		c.gridx++;
		c.insets = new java.awt.Insets(1, 0, 1, 0);
		panelCentral.add(buttonData, c);

		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);

		buttonOk.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonData.addActionListener(this);
		textData.addKeyListener(this);

		Funcoes.montaEnter(panel);
		this.pack();
	}

	public java.util.Date getVencimento() {
		return vencimento;
	}

	public boolean getOK() {
		return this.ok;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			ok = false;
			setVisible(false);
		} else if (e.getSource() == buttonOk) {
			// An empty field is refused before any parsing.
			if (Funcoes.textoVazio(textData)) {
				Funcoes.mensagem(this,
						"A data de vencimento deve ser informada.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// The lower bound is today with its time of day cleared. A date parsed from dd/MM/yyyy
			// text for today is therefore not refused just because the clock has passed midnight;
			// only earlier days fail the check.
			Calendar calAtual = Calendar.getInstance();
			calAtual.setTime(new Date());
			calAtual.set(Calendar.HOUR_OF_DAY, 0);
			calAtual.set(Calendar.MINUTE, 0);
			calAtual.set(Calendar.SECOND, 0);
			calAtual.set(Calendar.MILLISECOND, 0);
			if (calAtual.getTime()
					.compareTo(
							Funcoes.getData("dd/MM/yyyy",
									textData.getText())) > 0) {
				Funcoes.mensagem(this,
						"A data de vencimento não pode ser inferior à data atual.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The text is parsed again here and stored only after both checks pass. ok is then set
			// before hiding, so the caller reads a matching pair.
			vencimento = Funcoes.getData("dd/MM/yyyy",
					textData.getText());
			ok = true;
			setVisible(false);

		} else if (e.getSource() == buttonData) {
			Funcoes.mostraData(textData, buttonData,
					panelCentral, true);
		}
	}

	/**
	 * Left empty to satisfy KeyListener; only keyPressed reacts to keys.
	 */
	@Deprecated
	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == textData && e.getKeyCode() == KeyEvent.VK_F2) {
			Funcoes.mostraData(textData, buttonData,
					panelCentral, true);
		}
	}

	@Deprecated
	@Override
	public void keyReleased(KeyEvent e) {
	}
}
