/*
 * Extends the Alvaro protocol configurator with an option to send the LIS tube code and a field
 * for that code. iniciar builds the whole central panel, including the inherited key, code, lot
 * and checkbox controls, and registers this object as the new checkbox's listener. actionPerformed
 * keeps the code field enabled only while the checkbox is ticked and passes other events to the
 * superclass. getXML writes the inherited values plus the two LIS settings. setXML lets the
 * superclass read its part first and then restores the LIS settings.
 */
package evtevex.laboratorio.util.parsers.concent;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloConcent extends ConfiguradorProtocoloAlvaro implements ActionListener {
    
	/**
	 * Tag names used by getXML and setXML; changing one means setXML no longer finds values in XML
	 * written with the old name.
	 */
	public static final String LOTE = "lote";
	public static final String CODIGO = "codigo";
	public static final String CHAVE = "chave";
	public static final String ENVIAR_MEDICO = "enviarMedico";
    public static final String PROCESSAR_ENTER = "processarEnter";	
    public static final String ENVIAR_TUBO_LIS = "enviarTuboLis";	
    public static final String CODIGO_TUBO_LIS = "codigoTuboLis";
    
    /**
     * Created in iniciar, so they are null until iniciar has run; actionPerformed and setXML both
     * dereference them.
     */
    protected JCheckBox checkEnviarTuboLis;
    protected JTextField textCodTuboLis;
    
    /**
     * Returns null when pai is neither a Frame nor a Dialog.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial){
        if (pai instanceof Frame){
            return new ConfiguradorProtocoloConcent((Frame)pai, "Laboratório Concent", codigoLaboratorio, filial);
        } else if (pai instanceof Dialog){
            return new ConfiguradorProtocoloConcent((Dialog)pai, "Laboratório Concent", codigoLaboratorio, filial);
        } else {
        	return null;
        }
    }
    
    /**
	 * Cria uma nova instância de ConfiguradorProtocoloConcent
	 * */
	public ConfiguradorProtocoloConcent(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
	}
	
	/** 
	 * Cria uma nova instância de ConfiguradorProtocoloConcent
	 * */
	public ConfiguradorProtocoloConcent(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Checking the source by identity separates the new checkbox from controls the superclass
		// listens to.
		if(o == checkEnviarTuboLis){
			textCodTuboLis.setEnabled(checkEnviarTuboLis.isSelected());
		}else{
			super.actionPerformed(e);
		}
	}
    
	/**
	 * Relies on textCodigo, textLote, checkMedico and checkEnterNoResultado already existing in
	 * the superclass; textChave is created here.
	 */
	protected void iniciar(){
		textCodTuboLis = new TTextField(2, TTextField.INTEIRO);
		checkEnviarTuboLis = new JCheckBox("Enviar código do tubo LIS");
		/* Painel Central */
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		// Equal weights share any extra space among the columns and rows.
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		JLabel lblChave = ComponenteFactory.novoJLabel("Chave:", new Dimension(85, 25));
		lblChave.setMinimumSize(new Dimension(85, 25));
		getPanelCentral().add(lblChave, cons);
		
		cons.gridx = 1;
		textChave = new TTextField(16, TTextField.TEXTO);
		textChave.setPreferredSize(new Dimension(150, 25));
		textChave.setMinimumSize(new Dimension(150, 25));
		getPanelCentral().add(textChave, cons);
		
		cons.gridx = 0;
		cons.gridy = 1;
		JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(85, 25));
		lblCodigo.setMinimumSize(new Dimension(85, 25));
		getPanelCentral().add(lblCodigo, cons);
		cons.gridx = 1;
		textCodigo.setPreferredSize(new Dimension(200, 25));
		textCodigo.setMinimumSize(new Dimension(200, 25));
		getPanelCentral().add(textCodigo, cons);
		
		cons.gridx = 0;
		cons.gridy = 2;
		JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 25));
		lblLote.setMinimumSize(new Dimension(85, 25));
		getPanelCentral().add(lblLote, cons);
		cons.gridx = 1;
		textLote.setPreferredSize(new Dimension(200, 25));
		textLote.setMinimumSize(new Dimension(200, 25));
		getPanelCentral().add(textLote, cons);
		
		cons.gridx = 0;
		cons.gridy = 3;
		// The checkboxes span both columns. gridwidth is reset to 1 for the LIS row so its label
		// and field sit in separate columns again.
		cons.gridwidth = 2;
		getPanelCentral().add(checkMedico, cons);
		
		cons.gridx = 0;
		cons.gridy = 4;
		cons.gridwidth = 2;
		getPanelCentral().add(checkEnterNoResultado, cons);
		
		cons.gridx = 0;
		cons.gridy = 5;
		cons.gridwidth = 2;
		getPanelCentral().add(checkEnviarTuboLis, cons);
		
		cons.gridx = 0;
		cons.gridy = 6;
		cons.gridwidth = 1;
		JLabel lblCodLIS = ComponenteFactory.novoJLabel("Código LIS:", new Dimension(100, 25));
		lblCodLIS.setMinimumSize(new Dimension(100, 25));
		getPanelCentral().add(lblCodLIS, cons);
		cons.gridx = 1;
		textCodTuboLis.setPreferredSize(new Dimension(200, 25));
		textCodTuboLis.setMinimumSize(new Dimension(200, 25));
		getPanelCentral().add(textCodTuboLis, cons);
		
		/* Fim do Painel Central */
		pack();
		// The fixed size replaces the packed size, and centering follows so that it uses the final
		// size.
		setSize(new Dimension(280, 255));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textChave);
		// Registered last, after the checkbox and the field it controls exist.
		checkEnviarTuboLis.addActionListener(this);
	}

	public String getXML() {
		// Booleans are written as the strings true and false, and each value is wrapped by
		// StringUtil.getTag under its constant's name, inside an alvaro root.
		StringBuilder bui = new StringBuilder("<alvaro>");
		bui.append(StringUtil.getTag(LOTE, textLote.getText()));
		bui.append(StringUtil.getTag(CODIGO, textCodigo.getText()));
		bui.append(StringUtil.getTag(CHAVE, textChave.getText()));
		bui.append(StringUtil.getTag(ENVIAR_MEDICO, checkMedico.isSelected() ? "true" :"false"));
        bui.append(StringUtil.getTag(PROCESSAR_ENTER, checkEnterNoResultado.isSelected() ? "true" :"false"));
        bui.append(StringUtil.getTag(ENVIAR_TUBO_LIS, checkEnviarTuboLis.isSelected() ? "true" :"false"));
        bui.append(StringUtil.getTag(CODIGO_TUBO_LIS, textCodTuboLis.getText()));
        return bui.append("</alvaro>").toString();
    }
    
	public void setXML(String xml, boolean verificarMaiorLote){
		// The superclass fills the inherited fields first.
		super.setXML(xml, verificarMaiorLote);
		
		// A missing or blank enviarTuboLis tag leaves the checkbox ticked by default, so XML with
		// no such tag turns the option on. A present tag is parsed with StringUtil.getBoolean.
		checkEnviarTuboLis.setSelected(StringUtil.getValor(xml, ENVIAR_TUBO_LIS).trim().length() > 0 ? StringUtil.getBoolean(xml, ENVIAR_TUBO_LIS) : true);
		textCodTuboLis.setText(StringUtil.getValor(xml, CODIGO_TUBO_LIS));
		// setSelected does not fire an ActionEvent, so actionPerformed is not called and the
		// field's enabled state has to be synced here.
		textCodTuboLis.setEnabled(checkEnviarTuboLis.isSelected());
	}
}
