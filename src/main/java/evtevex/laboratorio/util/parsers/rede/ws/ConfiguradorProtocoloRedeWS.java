/*
 * Dialog that configures the lab web service protocol. iniciar lays out lot, lab ID, password and
 * service address fields plus two checkboxes in a GridBag, and wires listeners that keep those
 * checkboxes and the label button consistent. setXML fills the fields from a <redews> XML, and
 * getXML writes them back under the tag constants. The label header XML is held separately and
 * edited through the thermal editor. acaoOk checks the required fields before the caller accepts
 * the dialog.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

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

public class ConfiguradorProtocoloRedeWS extends AbstractConfiguradorProtocolo
{
	/* View */
	private TTextField textCodigo = ComponenteFactory.novoTTextField(30, 3, this);
	protected TTextField textSenha = ComponenteFactory.novoTTextField(30, 3, this);
	protected JTextField textEndWebService = new TTextField(100, TTextField.TEXTO);
	protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
	protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
	protected JButton buttonConfigurarCabecalhoEtiqueta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas",this);
	
	/* Tags */
	public static final String TAG_ID_LABORATORIO = "idLaboratorio";
	/**
	 * These tag names, with TAG_ID_LABORATORIO above, are shared by getXML and setXML; renaming
	 * one stops saved configurations from loading that value.
	 */
	public static final String TAG_SENHA = "senha";
	public static final String TAG_ENVIAR_UTILIZANDO_WEBSERVICE = "enviarLoteWebservice";
	public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";
	public static final String TAG_CONFIGURADOR_CABECALHO_ETIQUETA = "configuradorCabecalho";
	public static final String TAG_ENVIAR_LOTE_PELA_REQUISICAO = "envioAutomatico";
	
	/**
	 * Label header XML produced by the thermal editor, stored whole as the configuradorCabecalho
	 * value; empty until loaded or edited.
	 */
	private String xmlCabecalhoEtiqueta = "";
	
	/**
	 * Chooses the constructor by parent type; any other parent, including null, gives null.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial)
	{
		if(pai instanceof Frame)
			return new ConfiguradorProtocoloRedeWS((Frame) pai, "Laboratório Rede", codigoLaboratorio, filial);
		else if(pai instanceof Dialog)
			return new ConfiguradorProtocoloRedeWS((Dialog) pai, "Laboratório Rede", codigoLaboratorio, filial);
			
		return null;
	}
	
	public ConfiguradorProtocoloRedeWS(Frame pai, String titulo, String codigoLaboratorio, String filial)
	{
		super(pai, titulo, codigoLaboratorio, filial);
		// Field initializers have run by now, so the components above exist; textLote and
		// getPanelCentral come from the superclass.
		iniciar();
	}
	
	public ConfiguradorProtocoloRedeWS(Dialog pai, String titulo, String codigoLaboratorio, String filial)
	{
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	/**
	 * Labels sit in column 0 and inputs span columns 1–2. Rows 0, 1, 3, 5, 6, 7 and 11 are used,
	 * and GridBagLayout gives the unused rows no height.
	 */
	private void iniciar()
	{
		this.getPanelCentral().setLayout(new GridBagLayout());
		this.getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = .5;
		cons.weighty = .5;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		
		Dimension dimensionLabels = new Dimension(77,20);
		
		/* Lote */
		JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", dimensionLabels);
		lblLote.setMinimumSize(dimensionLabels);
		this.getPanelCentral().add(lblLote, cons);
		
		cons.gridx = 1;
		cons.gridwidth = 2;
		textLote.setPreferredSize(new Dimension(200,20));
		textLote.setMinimumSize(new Dimension(200,20));
		this.getPanelCentral().add(textLote, cons);
		
		/* Codigo */
		cons.gridx = 0;
		// The single constraints object carries values over, so each block resets gridx, gridy and
		// gridwidth before adding.
		cons.gridy = 1;
		cons.gridwidth = 1;
		
		JLabel lblCodigo = ComponenteFactory.novoJLabel("ID Laboratório:", dimensionLabels);
		lblCodigo.setMinimumSize(dimensionLabels);
		this.getPanelCentral().add(lblCodigo, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		textCodigo.setPreferredSize(new Dimension(200,20));
		textCodigo.setMinimumSize(new Dimension(200,20));
		this.getPanelCentral().add(textCodigo, cons);
		
		/* Senha */
		cons.gridx = 0;
		cons.gridy = 3;
		cons.gridwidth = 1;
		
		JLabel lblChave = ComponenteFactory.novoJLabel("Senha:", dimensionLabels);
		lblChave.setMinimumSize(dimensionLabels);
		this.getPanelCentral().add(lblChave, cons);
		
		cons.gridx = 1;
		cons.gridwidth = 2;
		
		textSenha.setPreferredSize(new Dimension(150,20));
		textSenha.setMinimumSize(new Dimension(150,20));
		
		this.getPanelCentral().add(textSenha, cons);
		
		/* Endereço WebService */
		cons.gridx = 0;
		cons.gridy = 5;
		cons.gridwidth = 1;
		
		JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", dimensionLabels);
		this.getPanelCentral().add(lblService, cons);
		
		cons.gridx = 1;
		cons.gridwidth = 2;
		
		textEndWebService.setPreferredSize(new Dimension(200,20));
		textEndWebService.setMinimumSize(new Dimension(200,20));
		
		this.getPanelCentral().add(textEndWebService, cons);
		
		/* Enviar lote utilizando WebService */
		cons.gridx = 0;
		cons.gridy = 6;
		cons.gridwidth = 3;
		this.getPanelCentral().add(checkEnviaLoteUsandoWebService,cons);

		/* Enviar automaticamente pela requisição */
		cons.gridx = 0;
		cons.gridy = 7;
		cons.gridwidth = 3;
		this.getPanelCentral().add(checkEnvioAutomatico,cons);		

		/* Configurar impressão de etiquetas */
		cons.insets.left = 1;
		cons.insets.right = 1;
		cons.gridx = 0;
		cons.gridy = 11;
		cons.weightx = .5;
		cons.gridwidth = 3;
		this.getPanelCentral().add(buttonConfigurarCabecalhoEtiqueta, cons);
		
		/* Configurações iniciais */
		checkEnviaLoteUsandoWebService.setSelected(true);
		checkEnviaLoteUsandoWebService.setEnabled(false);
		
		/* Configurar tamanho */
		this.repaint();
		this.revalidate();
		// setSize overrides the packed size, and centering comes after so it uses the final
		// 340x330 size.
		this.pack();
		this.setSize(new Dimension(340, 330));
		ScreenUtil.centralizar(this);
		
		/* Requisitar foco ao lote */
		ScreenUtil.requisitarFoco(textLote);
		
		/* Listener */
		checkEnviaLoteUsandoWebService.addActionListener(new ActionListener()
		{
			// Unchecking disables the label button and clears automatic sending, which depends on
			// web service sending.
			public void actionPerformed(ActionEvent e)
			{
				if(checkEnviaLoteUsandoWebService.isSelected())
				{
					buttonConfigurarCabecalhoEtiqueta.setEnabled(true);
				}
				else
				{
					buttonConfigurarCabecalhoEtiqueta.setEnabled(false);
					checkEnvioAutomatico.setSelected(false);
				}
			}
		});
		
		checkEnvioAutomatico.addActionListener(new ActionListener()
		{
			// Checking automatic sending turns web service sending back on; unchecking it changes
			// nothing else.
			public void actionPerformed(ActionEvent e)
			{
				if(checkEnvioAutomatico.isSelected())
				{
					checkEnviaLoteUsandoWebService.setSelected(true);
					buttonConfigurarCabecalhoEtiqueta.setEnabled(true);
				}
			}
		});
		
		buttonConfigurarCabecalhoEtiqueta.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The header is read back after setVisible returns. An empty document keeps the
				// previous header, so this button never clears it.
				EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
				
				if(!Funcoes.textoVazio(xmlCabecalhoEtiqueta))
				{
					termica.setDocumento(xmlCabecalhoEtiqueta);
				}
				
				termica.setVisible(true);
				
				if(!Funcoes.textoVazio(termica.getDocumento()))
				{
					xmlCabecalhoEtiqueta = termica.getDocumento();
				}
			}
		});
	}
	
	/**
	 * Booleans are written as "true"/"false", and the header XML is nested whole as the value of
	 * its own tag.
	 */
	public String getXML()
	{
		StringBuilder bui = new StringBuilder("<redews>");
		bui.append(StringUtil.getTag("lote",textLote.getText()));
		bui.append(StringUtil.getTag(TAG_ID_LABORATORIO, textCodigo.getText()));
		bui.append(StringUtil.getTag(TAG_SENHA, textSenha.getText()));
		bui.append(StringUtil.getTag(TAG_ENDERECO_WEBSERVICE,textEndWebService.getText()));
		bui.append(StringUtil.getTag(TAG_ENVIAR_UTILIZANDO_WEBSERVICE, checkEnviaLoteUsandoWebService.isSelected() ? "true" : "false"));
		bui.append(StringUtil.getTag(TAG_ENVIAR_LOTE_PELA_REQUISICAO, checkEnvioAutomatico.isSelected() ? "true" : "false"));
		bui.append(StringUtil.getTag(TAG_CONFIGURADOR_CABECALHO_ETIQUETA,xmlCabecalhoEtiqueta));
		return bui.append("</redews>").toString();
	}
	
	/**
	 * Null input leaves every field as it was. The content is unwrapped from <redews> before the
	 * inner tags are read.
	 */
	public void setXML(String xml, boolean verificarMaiorLote)
	{
		if(xml != null)
		{
			xml = StringUtil.getValor(xml, "redews");
			textLote.setText(StringUtil.getValor(xml,"lote"));
			textCodigo.setText(StringUtil.getValor(xml, TAG_ID_LABORATORIO));
			textSenha.setText(StringUtil.getValor(xml, TAG_SENHA));
			textEndWebService.setText(StringUtil.getValor(xml, TAG_ENDERECO_WEBSERVICE));
			checkEnviaLoteUsandoWebService.setSelected(true);
			
			// A missing or blank tag loads as unchecked, e.g. configurations saved without it.
			// setSelected fires no ActionEvent, so the listeners above do not run here.
			checkEnvioAutomatico.setSelected(StringUtil.getValor(xml, TAG_ENVIAR_LOTE_PELA_REQUISICAO).trim().length() > 0 ? StringUtil.getBoolean(xml, TAG_ENVIAR_LOTE_PELA_REQUISICAO) : false);
			// Taken as-is, so an absent tag yields whatever getValor returns for a missing tag.
			xmlCabecalhoEtiqueta = StringUtil.getValor(xml, TAG_CONFIGURADOR_CABECALHO_ETIQUETA);
		}
	}
	
	/**
	 * Replaces only the header; the other fields are untouched.
	 */
	public void setXmlConfiguracao(String xml)
	{
		xmlCabecalhoEtiqueta = xml;
	}

	/**
	 * Checks ID, password and address in that order; the first empty one gets a warning and focus,
	 * and false is returned. With web service sending unchecked, no field is checked.
	 */
	public boolean acaoOk()
	{
		if(checkEnviaLoteUsandoWebService.isSelected())
		{
			if(Funcoes.textoVazio(textCodigo.getText()))
			{
				Funcoes.mensagem(this, "Informe o ID Laboratório para realizar a integração.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textCodigo);
				return false;
			}
			
			if(Funcoes.textoVazio(textSenha.getText()))
			{
				Funcoes.mensagem(this, "\tInforme a Senha do Laboratório.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			}
			
			if(Funcoes.textoVazio(textEndWebService.getText()))
			{
				Funcoes.mensagem(this, "\tInforme o Link da Integração.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textEndWebService);
				return false;
			}
		}
		
		return true;
	}

	
	
}
