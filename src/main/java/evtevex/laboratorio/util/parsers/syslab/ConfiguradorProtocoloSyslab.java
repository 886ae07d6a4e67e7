/*
 * Dialog where the user enters a SysLab protocol configuration: the supported lab's code and a
 * batch number held in the inherited textLote field. getXML stores both values inside a wrapper
 * tag named after Protocolo.Syslab, and setXML reads them back from the same layout. acaoOk
 * accepts the dialog only when both fields are filled, and getNumeroLote turns the batch text into
 * an int.
 */
package evtevex.laboratorio.util.parsers.syslab;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Configurador de opções de protocolo do SYSLAB.
 */
public class ConfiguradorProtocoloSyslab extends AbstractConfiguradorProtocolo {
	
	private TTextField textCodigoLaboratorio = ComponenteFactory.novoTTextField(10, 1, this);
	
	public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
	
	/**
	 * Picks the constructor by the parent's window type; any other parent, null included, yields
	 * null, so callers must check the result.
	 */
	public static ConfiguradorProtocoloSyslab novaInstancia(Object pai, String codigoLabExterno, String filial){
		if (pai instanceof Frame) return new ConfiguradorProtocoloSyslab((Frame)pai, "Configurador Syslab", codigoLabExterno, filial);
		if (pai instanceof Dialog) return new ConfiguradorProtocoloSyslab((Dialog)pai, "Configurador Syslab", codigoLabExterno, filial);
		return null;
	}	
	
	public ConfiguradorProtocoloSyslab(Dialog pai, String titulo, String codigoLabExterno, String filial) {
		super(pai, titulo, codigoLabExterno, filial);
		// Both constructors build the same screen right after the superclass is set up.
		montarTela();
	}
	
	public ConfiguradorProtocoloSyslab(Frame pai, String titulo, String codigoLabExterno, String filial) {
		super(pai, titulo, codigoLabExterno, filial);
		montarTela();
	}
	
	private void montarTela(){
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));		
		
		JLabel labelLote 										= ComponenteFactory.novoJLabel("Lote:", new Dimension(179, 20));		
		JLabel labelCodigoLaboratorio = ComponenteFactory.novoJLabel(" Código do laboratório (apoiado):", new Dimension(210, 20));
		
		// Two-column grid: labels sit in column 0, rows 0 and 1, and the fields in column 1 of the
		// same rows. The fields fill horizontally with weightx 1, so they absorb any extra width.
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridwidth = 1;
		cons.gridheight = 1;

		//******************
		// Insere LABELS
		getPanelCentral().add(labelLote, cons);
		cons.gridy++;
		getPanelCentral().add(labelCodigoLaboratorio, cons);		
		
		//******************
		// Insere CAMPOS
		cons.gridx++;		
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		getPanelCentral().add(textLote, cons);
		cons.gridy++;
		getPanelCentral().add(textCodigoLaboratorio, cons);
		
		setSize(new Dimension(350, 160));
		setLocationRelativeTo(getParent());
		
		ScreenUtil.requisitarFoco(textCodigoLaboratorio);
	}
	
	/**
	 * Writes the lab code first and then the batch, each as a tag built by StringUtil.getTag,
	 * inside the protocol wrapper tag; setXML expects this layout.
	 */
	public String getXML() {
		StringBuilder bui = new StringBuilder();
		bui.append("<").append(Protocolo.Syslab.toString()).append(">");
		bui.append(StringUtil.getTag(TAG_CODIGO_LABORATORIO, textCodigoLaboratorio.getText()));
		bui.append(StringUtil.getTag("lote", textLote.getText()));
		bui.append("</").append(Protocolo.Syslab.toString()).append(">");
		
		return bui.toString();
	}
	
	/**
	 * Both the lab code and the batch must be non-empty for the dialog to be accepted.
	 */
	public boolean acaoOk() {
		if(Funcoes.textoVazio(textCodigoLaboratorio) || Funcoes.textoVazio(textLote))
			return false;
		
		return true;
	}

	/**
	 * An empty batch gives 0; non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public int getNumeroLote() {
		if (Funcoes.textoVazio(textLote))
			return 0;
		
		return Integer.parseInt(textLote.getText());
	}

	/**
	 * A null xml leaves both fields unchanged. Otherwise the wrapper's inner content is taken
	 * first, and each field is then read from that content.
	 */
	public void setXML(String xml, boolean verificarMaiorLote){
		if (xml != null){
			xml = StringUtil.getValor(xml, Protocolo.Syslab.toString());
			
			textCodigoLaboratorio.setText(StringUtil.getValor(xml, TAG_CODIGO_LABORATORIO));
			textLote.setText(StringUtil.getValor(xml, "lote"));
		}
	}	
}
