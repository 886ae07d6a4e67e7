/*
 * Shows a dialog with a titled, read-only message and, inserted into the same text pane, a red
 * label carrying a second message, with optional buttons to send by e-mail, SMS or WhatsApp. The
 * caller creates the dialog, picks which send buttons appear through enviarEmail, enviarSMS and
 * enviarWhatsapp, and may call adicionarBotaoFechar. After the dialog closes, the caller reads the
 * flags, which record which send button was pressed. Each send button sets its own flag and then
 * disposes the dialog, so at most one flag becomes true per showing.
 */
package evtevex.comum.informacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

public class InfoSenhaWeb extends AbstractDialogoOKCancelar {
	
	private JTextPane textSenha = new JTextPane();
    private JTextArea textProibidoWeb = new JTextArea();
    private JButton botaoEnviarEmail = new JButton("Enviar E-mail");
    private JButton botaoEnviarSMS = new JButton("Enviar SMS");
    private JButton botaoEnviarWhatsapp = new JButton("Enviar WhatsApp");
    /**
     * All three flags start false, and closing through Fechar leaves them false; each can be set
     * by its button or by its setter.
     */
    private boolean enviarEmail = false, enviarSMS = false, enviarWhatsapp = false;
    private String titulo;

	/**
	 * A Frame owner uses the Frame constructor; any other object is cast to Dialog, which throws
	 * ClassCastException if it is neither.
	 */
	public static InfoSenhaWeb novaInstancia(Object pai, String titulo, String mensagem, String mensagemProibidoWeb) {
		if(pai instanceof Frame) return new InfoSenhaWeb((Frame)pai, titulo, mensagem, mensagemProibidoWeb);
		return new InfoSenhaWeb((Dialog)pai, titulo, mensagem, mensagemProibidoWeb);
	}
	public InfoSenhaWeb(Dialog pai, String titulo, String mensagem, String mensagemProibidoWeb) {
		super(pai, "Senha Web");
		this.titulo = titulo;
		montaTela(mensagem, mensagemProibidoWeb);
	}

	public InfoSenhaWeb(Frame pai, String titulo, String mensagem, String mensagemProibidoWeb) {
        super(pai, "Senha Web");
        this.titulo = titulo;
        montaTela(mensagem, mensagemProibidoWeb);
    }
	
	private void montaTela(String mensagem, String mensagemProibidoWeb) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(titulo));
		ScreenUtil.setBorda(new Component[] {textSenha}, new TitledBorder(""));
		textSenha.setEditable(false);
		panel.add(textSenha);
		
		// A newline is appended to the message so that the red label inserted into the pane sits
		// after the message rather than joined to its last word.
		StringBuilder str = new StringBuilder(mensagem);
		str.append("\n ");
		JLabel label = new JLabel(mensagemProibidoWeb);
        label.setForeground(Color.red);
        panel.add(textSenha);
        textSenha.setText(str.toString());
        label.setAlignmentY(-7); 
        textSenha.insertComponent(label);
        
		getPanelCentral().setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		add(getPanelCentral().add(panel), BorderLayout.CENTER);
		
		getBotaoOK().setVisible(false);
		setSize(new Dimension(600, 180));
		setResizable(false);
		setLocationRelativeTo(getParent());
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		getBotaoCancelar().setText("Fechar");
		getBotaoCancelar().setMnemonic('F');
		
		JPanel panel2 = new JPanel(new BorderLayout());
        textProibidoWeb.setEditable(false);
        textProibidoWeb.setText(mensagemProibidoWeb);
        
        // The button panel is given a right-aligned flow layout and a fixed preferred height. It
        // is then wrapped in panel2 and placed at the bottom of the titled panel, so the buttons
        // appear inside the titled border.
        getPanelBotoesDireita().setLayout(new FlowLayout(FlowLayout.RIGHT));
        getPanelBotoesDireita().setPreferredSize(new Dimension(200, 35));
        panel2.add(getPanelBotoesDireita(), BorderLayout.CENTER);
        panel.add(getPanelCentral().add(panel2), BorderLayout.SOUTH);
		
		ScreenUtil.centralizar(this);
		// The listeners are attached here, but the send buttons are not shown until the matching
		// enviar method adds them to the panel.
		montaListener();
		repaint();
	}
	
	private void montaListener() {
        // Disposing right after setting the flag ends the dialog with exactly that choice recorded
        // for the caller to read.
        botaoEnviarEmail.addActionListener(action ->{
            enviarEmail = true;
            dispose();
        });
        
        botaoEnviarSMS.addActionListener(action -> {
            enviarSMS = true;
            dispose();
        });
        
        botaoEnviarWhatsapp.addActionListener(action -> {
            enviarWhatsapp = true;
            dispose();
        });
    }
	
	/**
	 * Passing true adds the e-mail button to the button panel; false adds nothing. It has to be
	 * called before the dialog is shown, because adding a component later does not refresh a
	 * layout that is already displayed.
	 */
	public void enviarEmail(boolean visualizar) {
        if(visualizar) getPanelBotoesDireita().add(botaoEnviarEmail);
    }
	
	public void enviarSMS(boolean visualizar) {
	    if(visualizar) getPanelBotoesDireita().add(botaoEnviarSMS);
    }
	
	public void enviarWhatsapp(boolean visualizar) {
        if(visualizar) getPanelBotoesDireita().add(botaoEnviarWhatsapp);
    }
	
	/**
	 * Adding the cancel button again moves it to the end of its panel, so under the right-aligned
	 * flow it appears after any send buttons added before this call.
	 */
	public void adicionarBotaoFechar() {
		getPanelBotoesDireita().add(getBotaoCancelar());
	}

    /**
     * Meant to be read after the dialog is disposed; it is true only if the e-mail button was the
     * one pressed, or if the setter was called.
     */
    public boolean isEnviarEmail() {
        return enviarEmail;
    }

    public void setEnviarEmail(boolean enviarEmail) {
        this.enviarEmail = enviarEmail;
    }

    public boolean isEnviarSMS() {
        return enviarSMS;
    }

    public void setEnviarSMS(boolean enviarSMS) {
        this.enviarSMS = enviarSMS;
    }

    public boolean isEnviarWhatsapp() {
        return enviarWhatsapp;
    }

    public void setEnviarWhatsapp(boolean enviarWhatsapp) {
        this.enviarWhatsapp = enviarWhatsapp;
    }

}
