/*
 * Shows a small modal dialog where the user enters a card expiry date, typed by hand or picked
 * with the search button beside the field. Pressing OK checks the text with Funcoes.verificaData.
 * A valid date hides the dialog; an invalid one shows an error and puts focus back on the field.
 * Because the dialog is modal, a caller that shows it blocks until it is hidden and then reads the
 * date through getValidadeCartao. setValidadeCartao can fill in a value before the dialog is
 * shown.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ValidadeCartaoIPSM extends JDialog {

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelTopo = new JPanel(null);
	private JButton buttonOk = new JButton("OK");

	private final TTextField txtData = new TTextField(10, TTextField.DATA);
	private final JButton bBuscaData = new JButton("");

	private JLabel label = new JLabel("Data de validade do " + "cartão:");

	/**
	 * Chooses the constructor that matches the owner's runtime type. Any other owner, including
	 * null, gives null, so callers must check the result.
	 */
	public static ValidadeCartaoIPSM novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new ValidadeCartaoIPSM((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new ValidadeCartaoIPSM((Dialog) pai);
		} else {
			return null;
		}
	}

	/**
	 * If jbInit throws, the error is shown against the owner and the dialog is still returned,
	 * only partly built.
	 */
	public ValidadeCartaoIPSM(Frame owner) {
		super(owner, "Validade");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public ValidadeCartaoIPSM(Dialog owner) {
		super(owner, "Validade");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() {
		this.setLayout(new BorderLayout());
		this.setSize(240, 115);
		// This runs after setSize, so the dialog is centred over its parent using its final
		// 240x115 size.
		this.setLocationRelativeTo(this.getParent());
		this.setModal(true);
		this.setResizable(false);

		// The window close button is disabled and setVisible(false) is called only in the OK
		// handler, so a valid date on OK is how the dialog is hidden.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		this.add(this.panelBotoes, BorderLayout.SOUTH);
		this.add(this.panelTopo, BorderLayout.CENTER);

		this.panelBotoes.add(this.buttonOk);
		
		this.panelTopo.add(this.label);
		this.panelTopo.add(this.txtData);
		this.panelTopo.add(this.bBuscaData);
		
		// panelTopo has a null layout, so each child needs explicit bounds. The field starts at
		// x=5 and is 100 pixels wide, so it ends at x=105, which is where the search button
		// begins.
		this.label.setBounds(5, 5, 230, 14);
		this.txtData.setBounds(5, 20, 100, 20);	
		
		this.buttonOk.setMnemonic('K');
		Funcoes.imagemPesquisa(this.bBuscaData);
		this.bBuscaData.setBounds(new Rectangle(105, 20, 20, 20));

		Funcoes.montaEnter(this.panelTopo);
		Funcoes.montaEnter(this.panelBotoes);

		this.addComponentListener(new ComponentAdapter() {
			// Each time the dialog is shown, the earlier text is selected, so typing replaces it.
			public void componentShown(ComponentEvent e) {
				txtData.selectAll();
				txtData.grabFocus();
			}
		});

		this.buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean valida = Funcoes.verificaData(txtData.getText());
				if (!valida) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Data de validade inválida", Funcoes.MENSAGEM_ERRO);
					ScreenUtil.requisitarFoco(txtData);
				} else {
					setVisible(false);	
				}
			}
		});
		
		this.bBuscaData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtData, bBuscaData, panelTopo, true);
			}
		});
	}
	
	public String getValidadeCartao() {
		return this.txtData.getText();
	}
	
	public void setValidadeCartao(String data) {
		this.txtData.setText(data);
	}



}
