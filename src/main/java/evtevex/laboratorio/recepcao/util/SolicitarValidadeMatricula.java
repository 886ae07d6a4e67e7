/*
 * Shows a modal dialog that asks for an enrollment validity date. It is built on a base OK/Cancel
 * dialog whose Cancel button is hidden. acaoOk accepts an empty field or a valid date that is not
 * before today, and rejects anything else with a warning. getData then parses the field, returning
 * null when it is empty.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SolicitarValidadeMatricula extends AbstractDialogoOKCancelar {
	private TTextField textData = new TTextField(10, TTextField.DATA);
	private JLabel label = new JLabel("Data de validade da matrícula:");
	private JButton buttonBuscaData = new JButton();

	/**
	 * Picks the constructor that matches the owner type. Owners that are neither Frame nor Dialog
	 * get null, so callers must check the result.
	 */
	public static SolicitarValidadeMatricula novaInstancia(Component owner) {
		if (owner instanceof Frame) {
			return new SolicitarValidadeMatricula((Frame)owner);
		} else if (owner instanceof Dialog) {
			return new SolicitarValidadeMatricula((Dialog)owner);
		}
		return null;
	}

	public SolicitarValidadeMatricula(Frame owner) {
		super(owner, "Validade");

		try {
			jbInit(owner);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public SolicitarValidadeMatricula(Dialog owner) {
		super(owner, "Validade");
		try {
			jbInit(owner);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit(Component owner) throws Exception {
		setSize(220, 120);
		setLocationRelativeTo(owner);
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// With Cancel hidden and window closing ignored, this class offers no way out of the
		// dialog except an OK that acaoOk accepts.
		getBotaoCancelar().setVisible(false);
		JPanel panel = getPanelCentral();
		panel.setLayout(null);
		panel.add(label);
		panel.add(textData);
		panel.add(buttonBuscaData);

		label.setBounds(5, 5, 205, 14);
		textData.setBounds(5, 20, 100, 20);
		buttonBuscaData.setBounds(106, 20, 20, 20);
		buttonBuscaData.setFocusable(false);

		Funcoes.montaEnter(panel);
		Funcoes.imagemPesquisa(buttonBuscaData);

		buttonBuscaData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textData, buttonBuscaData, panel, true);
			}
		});
		textData.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textData, buttonBuscaData, panel, true);
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				textData.selectAll();
				ScreenUtil.requisitarFoco(textData);
			}
		});
	}

	public Date getData() {
		return !Funcoes.textoVazio(textData) ? Funcoes.stringToDate(textData.getText()) : null;
	}

	public void setData(Date data) {
		if (data != null) {
			textData.setText(Funcoes.formataData(data));
		}
	}

	@Override
	protected boolean acaoOk() {
		if (!Funcoes.textoVazio(textData.getText()) && !Funcoes.verificaData(textData.getText())) {
			Funcoes.mensagem(this, "Data inválida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textData);
			return false;
		} else if (!Funcoes.textoVazio(textData.getText()) && Funcoes.verificaData(textData.getText())
				&& Funcoes.stringToDate(textData.getText()).compareTo(Funcoes.stringToDate(Funcoes.formataData(new Date()))) < 0) {
			Funcoes.mensagem(this, "A data informada é menor que a data atual, a validade expirou.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textData);
			return false;
		}
		return true;
	}
}
