/*
 * Builds a modal dialog that asks for a guide number and, unless told to hide it, a main guide
 * number from the health plan operator. The hide flag is given to the constructor and read once
 * while the layout is built. It sets both the height and whether the second field exists on
 * screen. Requiring the first field is a separate flag, checked only when OK is pressed, so it can
 * be set any time before then.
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SolicitarNumeroGuiaPrincipal extends AbstractDialogoOKCancelar {

	/**
	 * Both fields are built with the pattern [a-zA-Z0-9./-]+, meaning one or more letters, digits,
	 * dots, slashes or hyphens.
	 */
	private TTextField textGuia 			= new TTextField(20, "[a-zA-Z0-9./-]+");
	private TTextField textGuiaPrincipal 	= new TTextField(20, "[a-zA-Z0-9./-]+");

	private JLabel labelGuia 				= new JLabel("Guia");
	private JLabel labelGuiaPrincipal 		= new JLabel("Guia principal (operadora)");

	/**
	 * Must be set before jbInit runs, which is why each constructor assigns it before calling
	 * jbInit.
	 */
	private boolean ocultarGuiaPrincipal = false;
	/**
	 * Defaults to false, so OK accepts an empty guide unless setExigirGuia(true) is called.
	 */
	private boolean exigirGuia = false;

	/**
	 * Factory Method.
	 */
	public static SolicitarNumeroGuiaPrincipal novaInstancia(Component owner, boolean ocultarGuiaPrincipal) {
		if (owner instanceof Frame) {
			return new SolicitarNumeroGuiaPrincipal((Frame) owner, ocultarGuiaPrincipal);
		}
		if (owner instanceof Dialog) {
			return new SolicitarNumeroGuiaPrincipal((Dialog) owner, ocultarGuiaPrincipal);
		}
		return null;
	}

	public SolicitarNumeroGuiaPrincipal(Frame owner, boolean ocultarGuiaPrincipal) {
	    super(owner, "Número guia");		
	    this.ocultarGuiaPrincipal = ocultarGuiaPrincipal;
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public SolicitarNumeroGuiaPrincipal(Dialog owner, boolean ocultarGuiaPrincipal) {
	    super(owner, "Número guia");		
	    this.ocultarGuiaPrincipal = ocultarGuiaPrincipal;
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		// The extra 40 px of height makes room for the second label and field. Example: not hidden
		// gives 260x170, hidden gives 260x130.
		setSize(260, !ocultarGuiaPrincipal ? 170 : 130);
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(labelGuia, c);

		c.gridy++;
		panel.add(textGuia, c);

		// When hidden, the main guide field is never added to the panel, but getGuiaPrincipal
		// still returns whatever setGuiaPrincipal put in it.
		if (!ocultarGuiaPrincipal) {
			c.gridy++;
			panel.add(labelGuiaPrincipal, c);
			
			c.gridy++;
			panel.add(textGuiaPrincipal, c);
		}
		

	    Funcoes.montaEnter(panel);
	    
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				textGuia.grabFocus();
			}
		});
	}
	
	public String getGuiaConvenio() {
		return textGuia.getText();
	}
	
	public String getGuiaPrincipal() {
		return textGuiaPrincipal.getText();
	}

	public void setGuiaConvenio(String guia) {
		this.textGuia.setText(guia);
	}
	
	public void setGuiaPrincipal(String guia) {
		this.textGuiaPrincipal.setText(guia);
	}

	@Override
	protected boolean acaoOk() {
		// Rejects only when the guide is empty and also required; an empty main guide is always
		// accepted.
		if (Funcoes.textoVazio(textGuia.getText()) && exigirGuia) {
			Funcoes.mensagem(this, "Guia não informada", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textGuia);
			return false;
		}
		
		return true;
	}

	public void setExigirGuia(boolean exigirGuia) {
		this.exigirGuia = exigirGuia;
	}
}
