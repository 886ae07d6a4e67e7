package evtevex.laboratorio.configuracao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ConfigurarApiSms extends AbstractDialogoOKCancelar{

	/** {@link JPanel} das configurações da api */
	private JPanel				panelConfigApi		= getPanelCentral();

	/** {@link JLabel} da chave */
	private JLabel				labelChave			= new JLabel("Chave: ");

	/** {@link TTextField} da chave */
	private TTextField			txtChave			= new TTextField();

	private String				xmlConfiguracao		= "";
	
	public ConfigurarApiSms(Dialog pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	public ConfigurarApiSms(Frame pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Procedure que monta a interface gráfica dos componentes
	 */
	private void montaTela(){

		// ajusta tamanho da tela
		setSize(new Dimension(350, 100));
		setResizable(false);

		// centraliza tela
		setModal(true);
		setTitle("Configuração API SMS");
		setLocationRelativeTo(getParent());

		// panel geral
		getPanelCentral().setLayout(new GridBagLayout());

		// panelConfigApi is the central panel itself, so anything already in it is dropped before
		// the label and field are added.
		panelConfigApi.removeAll();
		panelConfigApi.setMinimumSize(new Dimension(350, 150));
		panelConfigApi.setSize(new Dimension(350, 150));
		
		GridBagConstraints c = new GridBagConstraints();
		// gridy starts as GridBagConstraints.RELATIVE (-1), so the increment puts the row at 0.
		c.gridy++;
		c.gridx = 0;
		panelConfigApi.add(labelChave, c);

		c.gridx++;
		txtChave.setPreferredSize(new Dimension(280, 20));
		txtChave.setMinimumSize(new Dimension(280, 20));
		panelConfigApi.add(txtChave, c);
	}

	/** Valida os campos antes de confirmar a janela
	 * 
	 * @see evtevex.comum.padroes.AbstractDialogo#acaoOk() */
	@Override
	protected boolean acaoOk(){
		return validaCampos();
	}

	/** Rotina responsável por validar se os campos obrigatórios estão corretamente preenchidos
	 * 
	 * @return boolean - <code>true</code> para validação com sucesso <code>false</code> caso contrário */
	private boolean validaCampos(){
		
		// A blank key fails validation, so acaoOk returns false.
		if(Funcoes.textoVazio(txtChave)){
			Funcoes.mensagem(this, "Campo Chave não preenchido", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}

	/**
	 * Retorna o XML de configuração para permitir gravar no <code>Preferences</code>.
	 * 
	 * @return {@link String} com o XML completo de configuracao.
	 */
	public String getXmlConfiguracao(){
		// This starts from the stored base XML, so tags other than keyEnvioSms are carried through
		// unchanged.
		StringBuilder xmlConf = new StringBuilder(xmlConfiguracao);

		StringUtil.setValor(xmlConf, "keyEnvioSms", txtChave.getText());

		return xmlConf.toString();
	}
	
	/**
	 * Define o XML de configuração Base para subscrever com os atributos que estão
	 * sendo carregados na inicialização.
	 * 
	 * @param xmlConfiguracao - {@link String} com os dados do XML
	 */
	public void setXmlConfiguracao(String xmlConfiguracao){

		// A non-empty XML becomes the base as given, and its keyEnvioSms fills the field.
		if(!Funcoes.textoVazio(xmlConfiguracao)){

			this.xmlConfiguracao = xmlConfiguracao;

			String chaveEnvioSms = StringUtil.getValor(xmlConfiguracao, "keyEnvioSms");
			
			txtChave.setText(chaveEnvioSms);
		}
		else{
			// criando XML padrão, caso não exista.
			XMLStringBuilder xml = new XMLStringBuilder();
			// Otherwise a minimal apiSms document holding only keyEnvioSms becomes the base.
			xml.abrir("apiSms");

			String chaveEnvioSms = StringUtil.getValor(xmlConfiguracao, "keyEnvioSms");

			xml.escrever("keyEnvioSms", chaveEnvioSms);

			// If closing the document fails, the error is shown and the base keeps its previous
			// value.
			try {
				xml.fechar("apiSms");
				this.xmlConfiguracao = xml.getXML();
			}
			catch (XMLStringBuilderException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ConfigurarApiSms (2604)");
			}
		}
	}
}
