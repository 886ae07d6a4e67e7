/*
 * Dialog that edits the IndLab protocol settings: batch number, server link, send path, return
 * path and an automatic-send flag. getXML writes each field under its own tag and wraps the result
 * in an indlab tag. setXML reads the same tags back, so the two must stay in step. acaoOk requires
 * the server link and both paths before the dialog may close. The batch field is read-only and is
 * filled through setNumeroLote. novaInstancia picks the constructor by owner type and uses
 * NOMELABORATORIO as the title.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorException;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloIndLab extends AbstractConfiguradorProtocolo{

	public static final String NOMELABORATORIO = "Configurador IndLab";
	
	//*****  Tags do XML ***** 
	public static final String TAG_INDLAB = "indlab";
	public static final String TAG_LOTE = "lote";
	public static final String TAG_LINK_SERVIDOR = "linkServidor";
	public static final String TAG_CAMINHO_ENVIO = "caminhoEnvio";
	public static final String TAG_CAMINHO_RETORNO = "caminhoRetorno";
	public static final String TAG_LOTE_PELA_REQUISICAO= "enviarLotePelaRequisicao";
	//************************
	
	protected JTextField textLote = new TTextField(100, TTextField.INTEIRO);
	protected JTextField textLinkServidor = new TTextField(100, TTextField.TEXTO);
	protected JTextField textCaminhoEnvio = new TTextField(100, TTextField.TEXTO);
	protected JTextField textCaminhoRetorno = new TTextField(100, TTextField.TEXTO);
	/**
	 * Forced on and disabled in iniciar and setXML, so the saved flag is always "true".
	 */
	protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
	
	
	
	public ConfiguradorProtocoloIndLab(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	public ConfiguradorProtocoloIndLab(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
		AbstractConfiguradorProtocolo configuradorProtocolo = null;
		if(pai instanceof Frame) {
			configuradorProtocolo = new ConfiguradorProtocoloIndLab((Frame) pai, NOMELABORATORIO, codigoLaboratorio, filial);
		}else if(pai instanceof Dialog) {
			configuradorProtocolo = new ConfiguradorProtocoloIndLab((Dialog) pai, NOMELABORATORIO, codigoLaboratorio, filial);
		}
		return configuradorProtocolo;
	}

	/**
	 * GridBag layout: labels fill column 0 in rows 0 to 3, the text fields sit beside them
	 * spanning 3 columns, and row 4 holds the checkbox across 4 columns.
	 */
	protected void iniciar() {
		setPreferredSize(new Dimension(500,250));
		setSize(new Dimension(500,250));
		getPanelCentral().setPreferredSize(new Dimension(300,200));
		getPanelCentral().setSize(new Dimension(300,300));
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(0,0,1,0);
		
		cons.gridx = 0; cons.gridy = 0;
		JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(110,20));
		lblLote.setMinimumSize(new Dimension(110,20));
		getPanelCentral().add(lblLote, cons);
		
		cons.gridy++;
		JLabel lblLinkServidor = ComponenteFactory.novoJLabel("Link do Servidor:", new Dimension(110,20));
		lblLinkServidor.setMinimumSize(new Dimension(110,20));
		getPanelCentral().add(lblLinkServidor, cons);
		
		cons.gridy++;
		JLabel lblCaminhoEnvio = ComponenteFactory.novoJLabel("Caminho Envio:", new Dimension(110,20));
		lblCaminhoEnvio.setMinimumSize(new Dimension(110,20));
		getPanelCentral().add(lblCaminhoEnvio, cons);
		
		cons.gridy++;
		JLabel lblCaminhoRetorno = ComponenteFactory.novoJLabel("Caminho Retorno:", new Dimension(110,20));
		lblCaminhoRetorno.setMinimumSize(new Dimension(110,20));
		getPanelCentral().add(lblCaminhoRetorno, cons);
		
		// gridy goes back to 0 and gridx moves to column 1, so each field lands on the same row as
		// its label.
		cons.gridy = 0; cons.gridx++; cons.gridwidth = 3;
		cons.fill = GridBagConstraints.HORIZONTAL;
		textLote.setPreferredSize(new Dimension(330,20));
		textLote.setMinimumSize(new Dimension(330,20));
		textLote.setEnabled(false);
		getPanelCentral().add(textLote, cons);
		
		cons.gridy++;
		textLinkServidor.setPreferredSize(new Dimension(330,20));
		textLinkServidor.setMinimumSize(new Dimension(330,20));
		getPanelCentral().add(textLinkServidor, cons);
		
		cons.gridy++;
		textCaminhoEnvio.setPreferredSize(new Dimension(330,20));
		textCaminhoEnvio.setMinimumSize(new Dimension(330,20));
		getPanelCentral().add(textCaminhoEnvio, cons);
		
		cons.gridy++;
		textCaminhoRetorno.setPreferredSize(new Dimension(330,20));
		textCaminhoRetorno.setMinimumSize(new Dimension(330,20));
		getPanelCentral().add(textCaminhoRetorno, cons);
		
		// gridy is 4 here, one row below the last field.
		cons.gridx = 0; cons.gridy++; cons.gridwidth = 4;
		getPanelCentral().add(checkEnvioAutomatico, cons);
		
		//Configurações
		textLote.setHorizontalAlignment(JTextField.RIGHT);
		checkEnvioAutomatico.setSelected(true);
		checkEnvioAutomatico.setEnabled(false);
		
		pack();
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textLote);
	}
	
	
	@Override
	public String getXML() {
		// Order of output: lote, linkServidor, caminhoEnvio, caminhoRetorno, then the flag as the
		// text "true" or "false". The whole block is then wrapped in the indlab tag.
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.escrever(TAG_LOTE, textLote.getText());
		xml.escrever(TAG_LINK_SERVIDOR, textLinkServidor.getText());
		xml.escrever(TAG_CAMINHO_ENVIO, textCaminhoEnvio.getText());
		xml.escrever(TAG_CAMINHO_RETORNO, textCaminhoRetorno.getText());
		xml.escrever(TAG_LOTE_PELA_REQUISICAO, enviarAutomaticoRequisicao());
		StringBuilder buf = new StringBuilder();
		buf.append(StringUtil.getTag(TAG_INDLAB, xml.getXML()));
		return buf.toString();
	}
	
	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {
		// Null XML leaves every field as it is. The indlab block is extracted first, so the inner
		// tags are looked up only inside it. The stored batch number replaces whatever is shown,
		// and the checkbox is set on whatever the XML holds.
		if(existeXml(xml)) {
			xml = StringUtil.getValor(xml, TAG_INDLAB);
			textLote.setText(StringUtil.getValor(xml, TAG_LOTE));
			textLinkServidor.setText(StringUtil.getValor(xml, TAG_LINK_SERVIDOR));
			textCaminhoEnvio.setText(StringUtil.getValor(xml, TAG_CAMINHO_ENVIO));
			textCaminhoRetorno.setText(StringUtil.getValor(xml, TAG_CAMINHO_RETORNO));
			checkEnvioAutomatico.setSelected(true);
		}
	}
	
	@Override
	public boolean acaoOk() {
		// Fields are checked in on-screen order; the first empty one gets a warning and focus, and
		// the rest are not checked. The batch number is not required.
		if(Funcoes.textoVazio(textLinkServidor.getText())) {
			Funcoes.mensagem(this, "Informe o link do servidor.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textLinkServidor);
			return false;
		} else if(Funcoes.textoVazio(textCaminhoEnvio.getText())) {
			Funcoes.mensagem(this, "Informe o caminho de envio.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCaminhoEnvio);
			return false;
		} else if(Funcoes.textoVazio(textCaminhoRetorno.getText())) {
			Funcoes.mensagem(this, "Informe o caminho de retorno.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCaminhoRetorno);
			return false;
		}
		return true;
	}
	
	private String enviarAutomaticoRequisicao(){
		// Turns the checkbox state into the literal text stored under TAG_LOTE_PELA_REQUISICAO.
		return checkEnvioAutomatico.isSelected() ? "true" : "false";	
	}
	
	private boolean possuiTag(String xml, String tag) {
		return StringUtil.getValor(xml, tag).trim().length() > 0;
	}
	
	private boolean existeXml(String xml) {
		return (xml != null);
	}

	@Override
	public void setNumeroLote(int numeroLote) throws ConfiguradorException {
		// Shows the number as decimal text, for example 42 becomes "42"; nothing here throws the
		// declared exception.
		textLote.setText(String.valueOf(numeroLote));
	}
}
