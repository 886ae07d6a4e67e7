/*
 * Dialog holding a single lot number for the lab's protocol, stored as a lote value inside a
 * Balague element. setXML fills the field from that XML, getXML rebuilds it from the field, and
 * getNumeroLote reads the field as an integer. acaoOk accepts the dialog only when the field is
 * not empty.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloBalague extends AbstractConfiguradorProtocolo{

	@Override
	public int getNumeroLote(){
		// An empty field gives 0; otherwise Integer.parseInt applies and throws on non-digit text.
		if(Funcoes.textoVazio(textLote))
			return 0;
		return Integer.parseInt(textLote.getText());
	}

	/**
	 * Picks the constructor by the parent's type and passes a fixed title; any other parent,
	 * including null, gives null.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
		if(pai instanceof Frame)
			return new ConfiguradorProtocoloBalague((Frame) pai, "Laboratório Balague", codigoLaboratorio, filial);
		else if(pai instanceof Dialog)
			return new ConfiguradorProtocoloBalague((Dialog) pai, "Laboratório Balague", codigoLaboratorio, filial);
		return null;
	}
	
	public ConfiguradorProtocoloBalague(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	public ConfiguradorProtocoloBalague(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	@Override
	public String getXML() {
		StringBuilder bui = new StringBuilder("<Balague>");
		bui.append(StringUtil.getTag("lote", textLote.getText()));
		return bui.append("</Balague>").toString();
	}

	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {
		if(xml != null){
			// Narrows to the Balague content first, so only the lote tag inside that element is
			// read.
			xml = StringUtil.getValor(xml, "Balague");
			textLote.setText(StringUtil.getValor(xml, "lote"));
		}
	}

	private void iniciar() {
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(80,20));
		textLote.setMaximumSize(new Dimension(80,20));
		textLote.setMinimumSize(textLote.getMaximumSize());
		textLote.setSize(textLote.getMaximumSize());
		textLote.setPreferredSize(textLote.getMaximumSize());
		
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1,1,1,1);
		// The label goes in column 0 and the field in column 1 of the same row, both anchored
		// west.
		getPanelCentral().add(labelLote, cons);
		cons.gridx ++;
		textLote.setHorizontalAlignment(JTextField.RIGHT);
		getPanelCentral().add(textLote, cons);
		
		// The size is fixed at 200 by 120 and resizing is turned off, so the layout does not
		// reflow.
		setSize(new Dimension(200,120));
		setLocationRelativeTo(null);
		ScreenUtil.requisitarFoco(textLote);
		setResizable(false);
	}

	@Override
	public boolean acaoOk() {
		// Only emptiness is checked here.
		if(Funcoes.textoVazio(textLote)){
			Funcoes.mensagem(this, "Numero do lote não informado", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		return true;
	}
}
