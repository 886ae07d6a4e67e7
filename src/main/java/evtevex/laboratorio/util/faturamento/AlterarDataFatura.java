/*
 * Modal dialog for typing a billing date, with an optional line above the field showing the period
 * between two dates. The constructors store the dates and call jbInit, which builds the layout and
 * wires the buttons. actionPerformed handles the calendar button, Cancel and OK, and OK closes the
 * dialog only when Funcoes.verificaData accepts the text. Because the dialog is modal, a caller
 * can call setData, then setVisible(true), which blocks until dispose, and then read isOK and
 * getData.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlterarDataFatura extends JDialog implements ActionListener {

	private JButton buttonOK = new JButton("OK"),
			buttonCancelar = new JButton("Cancelar"),
			buttonData = ComponenteFactory.novoJButton(this, null, null, true);

	private JLabel label = new JLabel("Data de fatura"),
			labelIntervalo = new JLabel();

	private TTextField txtData = new TTextField(10, TTextField.DATA);

	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints cons = new GridBagConstraints();

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT)),
			panelCentro = new JPanel(grid);

	/**
	 * Shown only as text; the period line appears only when both dates are non-null.
	 */
	private Date dtinicial, dtfinal;

	private JPanel jPanel = new JPanel();
	/**
	 * Set to true only when OK closed the dialog with a valid date; it stays false after Cancel or
	 * when the window is closed another way.
	 */
	private boolean ok = false;

	public AlterarDataFatura(Window owner) {
		super(owner, "Alterar data de fatura");

		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	public AlterarDataFatura(Window owner, final Date dtinicial, final Date dtfinal) {
		super(owner, "Alterar data de fatura");

		try {
			// The dates must be set before jbInit, which reads them to choose between the two
			// layouts.
			this.dtfinal = dtfinal;
			this.dtinicial = dtinicial;

			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());

		this.setResizable(false);
		this.setModal(true);
		this.setSize(new Dimension(300, 125));
		this.setLocationRelativeTo(this.getParent());

		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);

		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		// Keeps focus in the date field; the calendar is reached with the mouse or F2, not Tab.
		this.buttonData.setFocusable(false);

		this.txtData.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonData.doClick();
				}
			}
		});

		// panels
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		// mnemonicos
		buttonOK.setMnemonic('O');
		buttonCancelar.setMnemonic('C');

		buttonOK.addActionListener(this);
		buttonCancelar.addActionListener(this);

		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;

		// With the period shown, the caption and period are stacked in one panel at grid cell
		// (0,0). Otherwise the caption goes there alone and the dialog is 10 pixels shorter.
		if (dtfinal != null && dtinicial != null) {
			this.labelIntervalo.setText("Período: " + Funcoes.formataData(dtinicial) + " à " + Funcoes.formataData(dtfinal));

			jPanel.setLayout(new BorderLayout());
			jPanel.add(label, BorderLayout.NORTH);
			jPanel.add(labelIntervalo, BorderLayout.SOUTH);

			panelCentro.add(jPanel, cons);
		} else {
			setSize(new Dimension(300, 115));
			panelCentro.add(label, cons);
		}

		// The field goes on grid row 1 and takes all spare width, and the calendar button sits to
		// its right at a fixed 20x20.
		cons.gridy++;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		txtData.setPreferredSize(new Dimension(20, 20));
		txtData.setMinimumSize(new Dimension(20, 20));

		panelCentro.add(txtData, cons);

		cons.gridx = 1;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;

		buttonData.setPreferredSize(new Dimension(20, 20));
		buttonData.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(buttonData, cons);

		txtData.grabFocus();
	}

	public boolean isOK() {
		return this.ok;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The calendar button opens the date picker for the field and leaves the dialog open.
		if (e.getSource() == buttonData) {
			Funcoes.mostraData(txtData, buttonData, panelCentro, true);
		} else if (e.getSource() == buttonCancelar) {
			ok = false;
			this.dispose();
		} else if (Funcoes.verificaData(txtData.getText())) {
			ok = e.getSource() == buttonOK;
			this.dispose();
		} else {
			Funcoes.mensagem(this, "Data inválida para fatura", Funcoes.MENSAGEM_ERRO);
			txtData.grabFocus();
		}
	}

	public void setData(String data) {
		this.txtData.setText(data);
	}

	public String getData() {
		// Returns an empty string, not null, when the text is not a valid date.
		if (Funcoes.verificaData(txtData.getText())) {
			return this.txtData.getText();
		}
		return "";
	}
}
