/*
 * Shows a modal dialog that asks for a diuresis volume as a decimal with three places. It has only
 * a Salvar button, and that button hides the window only when Funcoes.isNumeric accepts the text.
 * Closing the window is ignored, so within this class a numeric entry is the only way out.
 * getVolume then strips the decimal formatting with limpaDecimal and parses the result as a
 * double.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SolicitarVolume extends JDialog {
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelTopo = new JPanel(null);
	private JButton buttonSalvar = new JButton("Salvar");
	private TTextField txtVolume = new TTextField(8, TTextField.DECIMAL, 3);
	private JLabel label = new JLabel("Volume de diurese (ml):");

	/**
	 * Returns null for an owner that is neither a Frame nor a Dialog.
	 */
	public static SolicitarVolume novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new SolicitarVolume((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new SolicitarVolume((Dialog) pai);
		}
		return null;
	}

	public SolicitarVolume(Frame owner) {
		super(owner, "Volume");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public SolicitarVolume(Dialog owner) {
		super(owner, "Volume");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());

		setSize(165, 130);
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		add(panelBotoes, BorderLayout.SOUTH);
		add(panelTopo, BorderLayout.CENTER);
		panelBotoes.add(buttonSalvar);

		panelTopo.add(label);
		panelTopo.add(txtVolume);

		label.setBounds(5, 5, 145, 14);
		txtVolume.setBounds(5, 20, 130, 20);
		buttonSalvar.setMnemonic('S');

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				txtVolume.selectAll();
				// Selecting the text and grabbing focus on show lets the user overwrite a preset
				// volume directly.
				txtVolume.grabFocus();
			}
		});
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.isNumeric(txtVolume.getText())) {
					Funcoes.mensagem(SolicitarVolume.this, "Volume inválido", JOptionPane.INFORMATION_MESSAGE);
					txtVolume.grabFocus();
				} else {
					setVisible(false);
				}
			}
		});
	}

	/**
	 * Call only after Salvar has accepted the text. Text that parseDouble rejects makes it throw
	 * NumberFormatException.
	 */
	public double getVolume() {
		return Double.parseDouble(Funcoes.limpaDecimal(txtVolume.getText()));
	}

	public void setVolume(double volume) {
		txtVolume.setText(Funcoes.formataDecimal(txtVolume.getMaskDecimal(), volume));
	}
}
