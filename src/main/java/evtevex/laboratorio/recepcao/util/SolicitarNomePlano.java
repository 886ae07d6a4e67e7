/*
 * Builds a small modal dialog that asks for a plan name in one text field and refuses OK while it
 * is blank. Callers can prefill it through setPlano and read the result through getPlano. When the
 * dialog is shown, the existing text is selected so typing replaces it.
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SolicitarNomePlano extends AbstractDialogoOKCancelar {
	private TTextField textPlano = new TTextField(50);
	private JLabel label = new JLabel("Plano:");
	
	/**
	 * Factory Method.
	 */
	public static SolicitarNomePlano novaInstancia(Component owner) {
		if (owner instanceof Frame) {
			return new SolicitarNomePlano((Frame) owner);
		}
		if (owner instanceof Dialog) {
			return new SolicitarNomePlano((Dialog) owner);
		}
		return null;
	}

	public SolicitarNomePlano(Frame owner) {
	    super(owner, "Plano");		
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public SolicitarNomePlano(Dialog owner) {
	    super(owner, "Plano");		
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Uses absolute positions with a null layout, so the 220x120 size and the bounds below must be
	 * changed together. Closing from the title bar does nothing by itself.
	 */
	private void jbInit() throws Exception {
		setSize(220, 120);
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(null);
		
		panel.add(label);
		panel.add(textPlano);
		label.setBounds(5, 5, 130, 14);
		textPlano.setBounds(5, 21, 205, 20);
		
	    Funcoes.montaEnter(panel);
	    
		// Selects the prefilled text and focuses the field each time the dialog becomes visible.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				textPlano.selectAll();
				textPlano.grabFocus();
			}
		});
	}
	
	public String getPlano() {
		return textPlano.getText();
	}

	public void setPlano(String plano) {
		this.textPlano.setText(plano);
	}

	@Override
	protected boolean acaoOk() {
		if (Funcoes.textoVazio(textPlano.getText())) {
			Funcoes.mensagem(this, "Plano não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textPlano);
			return false;
		}
		
		return true;
	}
}
