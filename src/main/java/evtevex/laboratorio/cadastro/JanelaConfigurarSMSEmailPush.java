/*
 * Builds a fixed-size dialog where the user marks which automatic notices should not be sent:
 * result ready, recollection and birthday, for each of SMS, e-mail, push and WhatsApp. A caller
 * gets an instance from getInstancia, seeds the check boxes through the setValores methods, shows
 * the dialog, then reads each choice back through the matching getNaoEnvio getter. Each check box
 * means "do not send", so a selected box returns true. The layout depends on
 * Variaveis.tipoFilialPadrao: when it equals "A", the push group is never built or added.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Holds its state only in the twelve check boxes; nothing is persisted here, so callers must copy
 * the getter results somewhere themselves.
 */
class JanelaConfigurarSMSEmailPush extends AbstractDialogoOKCancelar {

	/**
	 * Each channel has its own bordered panel laid out with GridBagLayout, filled by its
	 * montaPanel method.
	 */
	private JPanel panelEmail = new JPanel(new GridBagLayout());
	private JPanel panelSms = new JPanel(new GridBagLayout());
	private JPanel panelPush = new JPanel(new GridBagLayout());
	private JPanel panelWhatsApp = new JPanel(new GridBagLayout());
	
	/**
	 * Labels are phrased negatively: checking a box turns that notice off, and its getter then
	 * returns true.
	 */
	private JCheckBox checkSmsResultado   = new JCheckBox("Não enviar SMS de aviso de resultado pronto");
	private JCheckBox checkSmsRecoleta    = new JCheckBox("Não enviar SMS de aviso de recoleta");
	private JCheckBox checkSmsAniversario = new JCheckBox("Não enviar SMS de aniversário");
	
	private JCheckBox checkEmailResultado   = new JCheckBox("Não enviar e-mail de aviso de resultado pronto");
	private JCheckBox checkEmailRecoleta    = new JCheckBox("Não enviar e-mail de aviso de recoleta");
	private JCheckBox checkEmailAniversario = new JCheckBox("Não enviar e-mail de aniversário");
	
	private JCheckBox checkPushResultado   = new JCheckBox("Não enviar Push de aviso de resultado pronto");
	private JCheckBox checkPushRecoleta    = new JCheckBox("Não enviar Push de aviso de recoleta");
	private JCheckBox checkPushAniversario = new JCheckBox("Não enviar Push de aniversário");
	
	private JCheckBox checkWhatsAppResultado   = new JCheckBox("Não enviar WhatsApp de aviso de resultado pronto");
	private JCheckBox checkWhatsAppRecoleta    = new JCheckBox("Não enviar WhatsApp de aviso de recoleta");
	private JCheckBox checkWhatsAppAniversario = new JCheckBox("Não enviar WhatsApp de aniversário");

	/**
	 * Retorna uma instância da janela, conforme o tipo de Window (Dialog ou Frame) passado como pai.
	 */
	public static JanelaConfigurarSMSEmailPush getInstancia(Window pai) {
		// Returns null for a null parent and for any Window that is neither a Dialog nor a Frame,
		// so callers must check for null before using the result.
		if (pai == null) return null;
		if (pai instanceof Dialog) return new JanelaConfigurarSMSEmailPush((Dialog)pai, "Configurando envios automáticos");
		else if (pai instanceof Frame) return new JanelaConfigurarSMSEmailPush((Frame)pai, "Configurando envios automáticos");
		
		return null;
	}
	
	/**
	 * Reads the live check box state, so the value reflects whatever the user left selected when
	 * the dialog closed.
	 */
	public boolean getNaoEnvioEmailAniversario() {
		return checkEmailAniversario.isSelected();
	}
	
	public boolean getNaoEnvioEmailRecoleta() {
		return checkEmailRecoleta.isSelected();
	}

	public boolean getNaoEnvioEmailResultado() {
		return checkEmailResultado.isSelected();
	}
	
	public boolean getNaoEnvioSmsAniversario() {
		return checkSmsAniversario.isSelected();
	}
	
	public boolean getNaoEnvioSmsRecoleta() {
		return checkSmsRecoleta.isSelected();
	}

	public boolean getNaoEnvioSmsResultado() {
		return checkSmsResultado.isSelected();
	}
	
	/**
	 * Push getters still work when the push panel was not built ("A" case); they then return
	 * whatever setValoresPush stored, or false if it was never called.
	 */
	public boolean getNaoEnvioPushAniversario() {
		return checkPushAniversario.isSelected();
	}
	
	public boolean getNaoEnvioPushRecoleta() {
		return checkPushRecoleta.isSelected();
	}

	public boolean getNaoEnvioPushResultado() {
		return checkPushResultado.isSelected();
	}
	
	public boolean getNaoEnvioWhatsAppAniversario() {
		return checkWhatsAppAniversario.isSelected();
	}
	
	public boolean getNaoEnvioWhatsAppRecoleta() {
		return checkWhatsAppRecoleta.isSelected();
	}

	public boolean getNaoEnvioWhatsAppResultado() {
		return checkWhatsAppResultado.isSelected();
	}
	
	/**
	 * Constructors are private so instances come only from getInstancia; montaTela runs after
	 * super so the base dialog's central panel already exists.
	 */
	private JanelaConfigurarSMSEmailPush(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	private JanelaConfigurarSMSEmailPush(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	/**
	 * Parameter order is resultado, recoleta, aniversario, matching the getters; the order in
	 * which the boxes are set does not matter.
	 */
	public void setValoresSMS(boolean isNaoEnviarSmsResultado, boolean isNaoEnviarSmsRecoleta, boolean isNaoEnviarSmsAniversario) {
		checkSmsAniversario.setSelected(isNaoEnviarSmsAniversario);
		checkSmsRecoleta.setSelected(isNaoEnviarSmsRecoleta);
		checkSmsResultado.setSelected(isNaoEnviarSmsResultado);
	}
	
	public void setValoresEmail(boolean isNaoEnviarEmailResultado, boolean isNaoEnviarEmailRecoleta, boolean isNaoEnviarEmailAniversario) {
		checkEmailAniversario.setSelected(isNaoEnviarEmailAniversario);
		checkEmailRecoleta.setSelected(isNaoEnviarEmailRecoleta);
		checkEmailResultado.setSelected(isNaoEnviarEmailResultado);
	}
	
	public void setValoresPush(boolean isNaoEnviarPushResultado, boolean isNaoEnviarPushRecoleta, boolean isNaoEnviarPushAniversario) {
		checkPushAniversario.setSelected(isNaoEnviarPushAniversario);
		checkPushRecoleta.setSelected(isNaoEnviarPushRecoleta);
		checkPushResultado.setSelected(isNaoEnviarPushResultado);
	}
	
	public void setValoresWhatsApp(boolean isNaoEnviarWhatsAppResultado, boolean isNaoEnviarWhatsAppRecoleta, boolean isNaoEnviarWhatsAppAniversario) {
		checkWhatsAppAniversario.setSelected(isNaoEnviarWhatsAppAniversario);
		checkWhatsAppRecoleta.setSelected(isNaoEnviarWhatsAppRecoleta);
		checkWhatsAppResultado.setSelected(isNaoEnviarWhatsAppResultado);
	}
	
	private void montaTela() {
		// The same flag drives the grid row count, whether push is added and the dialog height, so
		// these three must change together.
		boolean isAlimentos = Variaveis.tipoFilialPadrao.equals("A");
		JPanel panelCentral = getPanelCentral();
		// One grid row per channel panel: 3 rows with push left out, 4 with it; a mismatch would
		// leave an empty row or add a column.
		panelCentral.setLayout(new GridLayout(isAlimentos ? 3 : 4, 1));
		panelCentral.add(panelSms);
		montaPanelSms();
		
		panelCentral.add(panelEmail);
		montaPanelEmail();
		
		// The push panel is skipped entirely here, so with "A" its check boxes never appear on
		// screen.
		if (!isAlimentos) {
			panelCentral.add(panelPush);
			montaPanelPush();
		}
		// WhatsApp is added last, so in the "A" case it fills the third row instead of the fourth.
		panelCentral.add(panelWhatsApp);
		montaPanelWhatsApp();
		
		setResizable(false);
		// The height shrinks by 85 pixels (420 to 335) when the push group is absent; the width
		// stays 360, and setResizable(false) keeps these values.
		setSize(new Dimension(360, isAlimentos ? 335 : 420));
		ScreenUtil.centralizar(this);
	}
	
	private void montaPanelSms() {
		panelSms.setBorder(new TitledBorder("SMS"));
		// A 20x20 preferred and minimum size pins each check box row at 20 pixels high; the width
		// comes from fill HORIZONTAL with weightx 1.0, which stretches the box across the panel.
		Dimension dim = new Dimension(20, 20);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		checkSmsResultado.setPreferredSize(dim);
		checkSmsResultado.setMinimumSize(dim);
		panelSms.add(checkSmsResultado, c);
		
		// Incrementing gridy stacks each check box on its own row while reusing the same
		// constraints object.
		c.gridy++;
		checkSmsRecoleta.setPreferredSize(dim);
		checkSmsRecoleta.setMinimumSize(dim);
		panelSms.add(checkSmsRecoleta, c);
		
		c.gridy++;
		checkSmsAniversario.setPreferredSize(dim);
		checkSmsAniversario.setMinimumSize(dim);
		panelSms.add(checkSmsAniversario, c);
		
		c.gridy++;
		// A blank label with weighty 1.0 takes up any leftover vertical space, keeping the three
		// check boxes packed at the top of the panel.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panelSms.add(new JLabel(), c);
	}
	
	/**
	 * Same layout as the SMS panel, applied to the e-mail check boxes.
	 */
	private void montaPanelEmail() {
		panelEmail.setBorder(new TitledBorder("E-mail"));
		Dimension dim = new Dimension(20, 20);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		checkEmailResultado.setPreferredSize(dim);
		checkEmailResultado.setMinimumSize(dim);
		panelEmail.add(checkEmailResultado, c);
		
		c.gridy++;
		checkEmailRecoleta.setPreferredSize(dim);
		checkEmailRecoleta.setMinimumSize(dim);
		panelEmail.add(checkEmailRecoleta, c);
		
		c.gridy++;
		checkEmailAniversario.setPreferredSize(dim);
		checkEmailAniversario.setMinimumSize(dim);
		panelEmail.add(checkEmailAniversario, c);
		
		c.gridy++;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panelEmail.add(new JLabel(), c);
	}
	
	/**
	 * Same layout as the SMS panel; called only when the push group is shown.
	 */
	private void montaPanelPush() {
		panelPush.setBorder(new TitledBorder("Push"));
		Dimension dim = new Dimension(20, 20);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		checkPushResultado.setPreferredSize(dim);
		checkPushResultado.setMinimumSize(dim);
		panelPush.add(checkPushResultado, c);
		
		c.gridy++;
		checkPushRecoleta.setPreferredSize(dim);
		checkPushRecoleta.setMinimumSize(dim);
		panelPush.add(checkPushRecoleta, c);
		
		c.gridy++;
		checkPushAniversario.setPreferredSize(dim);
		checkPushAniversario.setMinimumSize(dim);
		panelPush.add(checkPushAniversario, c);
		
		c.gridy++;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panelPush.add(new JLabel(), c);
	}
	
	/**
	 * Same layout as the SMS panel, applied to the WhatsApp check boxes.
	 */
	private void montaPanelWhatsApp() {
		panelWhatsApp.setBorder(new TitledBorder("WhatsApp"));
		Dimension dim = new Dimension(20, 20);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		checkWhatsAppResultado.setPreferredSize(dim);
		checkWhatsAppResultado.setMinimumSize(dim);
		panelWhatsApp.add(checkWhatsAppResultado, c);
		
		c.gridy++;
		checkWhatsAppRecoleta.setPreferredSize(dim);
		checkWhatsAppRecoleta.setMinimumSize(dim);
		panelWhatsApp.add(checkWhatsAppRecoleta, c);
		
		c.gridy++;
		checkWhatsAppAniversario.setPreferredSize(dim);
		checkWhatsAppAniversario.setMinimumSize(dim);
		panelWhatsApp.add(checkWhatsAppAniversario, c);
		
		c.gridy++;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panelWhatsApp.add(new JLabel(), c);
	}
}
