/*
 * Swing dialog for editing a lab protocol's settings: lote, código, chave and web service fields,
 * two linked checkboxes, and a button that opens a thermal label editor. getXML writes the fields
 * and the stored label-header XML inside a root tag, and setXML reads them back. setXML takes a
 * separate, shorter branch when the XML holds the empresa tag. The checkbox listeners keep the two
 * options consistent, and acaoOk validates the fields before the dialog is accepted.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ConfiguradorProtocoloMaricondi extends AbstractConfiguradorProtocolo {

	protected JTextField textChave =      new TTextField(100, TTextField.TEXTO);
	protected JTextField textWebService = new TTextField(100, TTextField.TEXTO);
	
	protected JButton buttonConfigurarCabecalhoEtiqueta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas", this);
	
	protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
	protected JCheckBox checkEnvioAutomatico =           new JCheckBox("Enviar automaticamente pela tela de requisição"); 
	
	/**
	 * Holds the label editor's document between edits; it is filled only by setXML or the button,
	 * and starts empty, so getXML writes an empty header tag until then.
	 */
	private String xmlCabecalhoEtiqueta = "";
	
	/**
	 * Chooses the constructor by the parent's type; any other parent, including null, returns
	 * null.
	 */
	public static ConfiguradorProtocoloMaricondi novaInstancia(Object pai, String codigoLabExterno, String filial){
		
		if (pai instanceof Frame)
			return new ConfiguradorProtocoloMaricondi((Frame)pai, "Configurador Maricondi", codigoLabExterno, filial);
		
		else if (pai instanceof Dialog)
			return new ConfiguradorProtocoloMaricondi((Dialog)pai, "Configurador Maricondi", codigoLabExterno, filial);
		
		else
			return null;
		
	}
	
	public ConfiguradorProtocoloMaricondi(Frame pai, String titulo, String codigoLabExterno, String filial) {
		
		super(pai, titulo, codigoLabExterno, filial);
		// Field initializers have run once super returns, so every component placed here already
		// exists.
		montarTela();
		
	}

	public ConfiguradorProtocoloMaricondi(Dialog pai, String titulo, String codigoLabExterno, String filial) {
	
		super(pai, titulo, codigoLabExterno, filial);
		montarTela();
	
	}
	
	/**
	 * Checkbox states are written as the literal strings "true" and "false", which setXML reads
	 * back through StringUtil.getBoolean.
	 */
	public String getXML(){
		
		StringBuilder bui = new StringBuilder("<" + TagsConfiguradorProtocoloMaricondi.TAG_MATRIX.getTag() +  ">");
		
		bui.append(StringUtil.getTag("lote", textLote.getText()));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag(), textCodigo.getText()));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_CHAVE.getTag(), textChave.getText()));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_ENDERECO_WEBSERVICE.getTag(), textWebService.getText()));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_ENVIAR_UTILIZANDO_WEBSERVICE.getTag(), (checkEnviaLoteUsandoWebService.isSelected() ? "true" : "false")));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_ENVIO_AUTOMATICO_REQUISICAO.getTag(), (checkEnvioAutomatico.isSelected() ? "true" : "false")));
		bui.append(StringUtil.getTag(TagsConfiguradorProtocoloMaricondi.TAG_CONFIGURADOR_CABECALHO_ETIQUETA.getTag(), xmlCabecalhoEtiqueta));
			
		return bui.append("</" + TagsConfiguradorProtocoloMaricondi.TAG_MATRIX.getTag() +  ">").toString();
		
	}

	/**
	 * A null xml leaves every field unchanged; otherwise the root tag's content is read first and
	 * the tags below are looked up inside it.
	 */
	public void setXML(String xml, boolean verificarMaiorLote){
		
		if (xml != null){
			
			xml = StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_MATRIX.getTag());
			
			// When the empresa tag is present, chave is taken from that tag, and only código,
			// chave and lote are set; web service, checkboxes and label header keep their current
			// values.
			if (xml.contains(TagsConfiguradorProtocoloMaricondi.TAG_EMPRESA.getTag())){
				
				textCodigo.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag()));
				textChave.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_EMPRESA.getTag()));
				textLote.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_LOTE.getTag()));
			}else{
				
				
				textCodigo.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag()));
				textChave.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_CHAVE.getTag()));
				textLote.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_LOTE.getTag()));
				textWebService.setText(StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_ENDERECO_WEBSERVICE.getTag()));
				// Restores the saved label header so that the editor button and getXML start from
				// it.
				xmlCabecalhoEtiqueta = StringUtil.getValor(xml, TagsConfiguradorProtocoloMaricondi.TAG_CONFIGURADOR_CABECALHO_ETIQUETA.getTag());
				
				// setSelected fires no ActionEvent, so the coupling listeners do not run while
				// loading, and the two flags are applied exactly as stored.
				if (StringUtil.getBoolean(xml, TagsConfiguradorProtocoloMaricondi.TAG_ENVIAR_UTILIZANDO_WEBSERVICE.getTag()))
					checkEnviaLoteUsandoWebService.setSelected(true);
				else
					checkEnviaLoteUsandoWebService.setSelected(false);
				
				if (StringUtil.getBoolean(xml, TagsConfiguradorProtocoloMaricondi.TAG_ENVIO_AUTOMATICO_REQUISICAO.getTag()))
					checkEnvioAutomatico.setSelected(true);
				else
					checkEnvioAutomatico.setSelected(false);
			}
			
		}
		
		
	}
	
	/**
	 * Labels go in column 0, rows 0 to 3, beside their fields in column 1; the checkboxes take
	 * rows 6 and 7 and the button takes row 8, each spanning three columns.
	 */
	private void montarTela(){
		
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		
		JLabel labelCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(85, 20));
		JLabel labelLote =   ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 20));
		JLabel labelChave =  ComponenteFactory.novoJLabel("Chave:", new Dimension(85, 20));
		JLabel labelWebService =   ComponenteFactory.novoJLabel("Web Service:", new Dimension(85, 20));
		
		GridBagConstraints cons = new GridBagConstraints();
		
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1,1,1,1);
		cons.gridwidth = 1;
		cons.gridheight = 1;
		getPanelCentral().add(labelLote, cons);
		cons.gridy++;
		getPanelCentral().add(labelCodigo,  cons);
		cons.gridy++;
		getPanelCentral().add(labelChave,  cons);
		cons.gridy++;
		getPanelCentral().add(labelWebService,  cons);
		
		// The fill and weightx set here stay on cons for every later add, so the checkboxes and
		// the button also stretch horizontally.
		cons.gridx++;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0d;
		textLote.setHorizontalAlignment(JTextField.RIGHT);
		getPanelCentral().add(textLote,  cons);
		cons.gridy++;
		getPanelCentral().add(textCodigo,  cons);
		cons.gridy++;
		getPanelCentral().add(textChave,  cons);
		cons.gridy++;
		getPanelCentral().add(textWebService, cons);
		
		cons.gridx = 0;
		cons.gridy = 6;
		cons.gridwidth = 3;
		getPanelCentral().add(checkEnviaLoteUsandoWebService,  cons);
		
		cons.gridx = 0;
		cons.gridy = 7;
		cons.gridwidth = 3;
		getPanelCentral().add(checkEnvioAutomatico,  cons);
		
		cons.gridx = 0;
		cons.gridy = 8;
		cons.gridwidth = 3;
		cons.gridheight = 6;
		
		getPanelCentral().add(buttonConfigurarCabecalhoEtiqueta,  cons);
		
		buttonConfigurarCabecalhoEtiqueta.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
				
				// An empty stored header is not passed to the editor, so the editor keeps its own
				// starting document.
				if (!Funcoes.textoVazio(xmlCabecalhoEtiqueta))
					termica.setDocumento(xmlCabecalhoEtiqueta);
				
				termica.setVisible(true);
				
				// The result replaces the stored header only if it is non-empty, so closing the
				// editor with an empty document never clears a saved header.
				if (!Funcoes.textoVazio(termica.getDocumento()))
					xmlCabecalhoEtiqueta = termica.getDocumento();
				
			}
		});
		
		checkEnvioAutomatico.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			
				// Automatic sending needs web-service sending, so checking this box also checks
				// the other; unchecking it leaves the other as it is.
				if (checkEnvioAutomatico.isSelected())
					checkEnviaLoteUsandoWebService.setSelected(true);
				
			}
		});
		
		checkEnviaLoteUsandoWebService.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			
				// The reverse rule: turning off web-service sending also turns off automatic
				// sending.
				if (!checkEnviaLoteUsandoWebService.isSelected())
					checkEnvioAutomatico.setSelected(false);
				
			}
		});
		
		// The window is sized after all components are added, then centred on its parent, with
		// focus placed on the chave field.
		setSize(new Dimension(510, 320));
		setLocationRelativeTo(getParent());
		ScreenUtil.requisitarFoco(textChave);		
		
	}
	
	/**
	 * Checks código, then chave, then the web service address, which is needed only when
	 * web-service sending is checked. The first failure shows a warning, focuses that field and
	 * returns false. Lote is not checked.
	 */
	public boolean acaoOk() {
		
		if (Funcoes.textoVazio(textCodigo.getText())){
			Funcoes.mensagem(this, "Informe o campo código.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		
		if (Funcoes.textoVazio(textChave.getText())){
			Funcoes.mensagem(this, "Informe o campo chave.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textChave);
			return false;
		}
		
		
		if (checkEnviaLoteUsandoWebService.isSelected() && Funcoes.textoVazio(textWebService.getText())){
			Funcoes.mensagem(this, "Informe o campo web services.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textWebService);
			return false;
		}
		
		return true;
		
	}
	
}
