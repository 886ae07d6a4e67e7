/*
 * Shows a modal dialog for the serial port settings used to send SMS through a modem: speed, data
 * bits, stop bits, parity, flow control, the delay between sends and whether the port log is kept.
 * The constructors lay out the controls and then fill the combos and the lookup maps in
 * carregaConfiguracoes. setXmlConfiguracao reads a stored XML into the controls, or builds a
 * default XML when the input is empty or has no flow value. getXmlConfiguracao writes the current
 * choices back into that XML, and acaoOk allows confirmation only when the delay field holds a
 * number.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.configuracao.TelaAjuda;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.util.CodString;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ConfigurarPortaModem extends AbstractDialogoOKCancelar{

	/** {@link JPanel} das configurações da porta */
	private JPanel					panelPorta				= ComponenteFactory.novoJPanel(new GridBagLayout(), ComponenteFactory.novoTitledEtchedBorder("Opções Porta"));

	/** {@link JLabel} velocidade */
	private JLabel					labelVelocidade			= new JLabel("Velocidade:");

	/** {@link JComboBox} velocidade */
	private JComboBox				comboVelocidade			= new JComboBox();

	/** {@link JLabel} dataBits */
	private JLabel					labelDataBits			= new JLabel("Bits de dados:");

	/** {@link JComboBox} dataBits */
	private JComboBox				comboDataBits			= new JComboBox();

	/** {@link JLabel} stopBits */
	private JLabel					labelStopBits			= new JLabel("Bits de parada:");

	/** {@link JComboBox} stopBits */
	private JComboBox				comboStopBits			= new JComboBox();

	/** {@link JLabel} paridade */
	private JLabel					labelParidade			= new JLabel("Paridade:");

	/** {@link JComboBox} paridade */
	private JComboBox				comboParidade			= new JComboBox();

	/** {@link JLabel} fluxo */
	private JLabel					labelFluxo				= new JLabel("Fluxo:");

	/** {@link JComboBox} fluxo */
	private JComboBox				comboFluxo				= new JComboBox();
	
	/** {@link JLabel} delay */
	private JLabel					labelDelay				= new JLabel("Tempo entre cada envio (min.):");
	
	/** {@link JTextField} delay */
	private JTextField				txtDelaySms				= ComponenteFactory.novoTTextField(3, 1);

	/** {@link JLabel} log */
	private JLabel					labelLog				= new JLabel("Gravar log porta:");

	/** {@link JCheckBox} log */
	private JCheckBox				checkLog				= ComponenteFactory.novoJCheckBox("", null);
	
	/**
	 * Base XML whose tag values getXmlConfiguracao replaces. It stays empty until
	 * setXmlConfiguracao runs, and it keeps its old value if building the default XML fails.
	 */
	private String					xmlConfiguracao			= "";
	
	/**
	 * Maps the stored text of data bits, stop bits and flow to each combo item's code. One map
	 * serves all three because their keys never collide: "5" to "8" for data bits, "1", "1.5" and
	 * "2" for stop bits, and names for flow.
	 */
	private Map<String, Integer>	configuracao			= new HashMap<String, Integer>();
	
	/**
	 * Parity is stored by code, so this map gives back the label needed to rebuild the parity item
	 * when loading.
	 */
	private Map<Integer, String>	configuracaoParity		= new HashMap<Integer, String>();
	
	private JButton					buttonAjuda				= new JButton("Ajuda");
																
	/**
	 * Calls montaTela here, which also fills the combos and maps, so setXmlConfiguracao can be
	 * called as soon as the object is built.
	 */
	public ConfigurarPortaModem(Dialog pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	public ConfigurarPortaModem(Frame pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Procedure que monta a interface gráfica dos componentes
	 */
	private void montaTela(){

		// ajusta tamanho da tela
		setSize(new Dimension(370, 270));
		setResizable(false);

		// centraliza tela
		setModal(true);
		setTitle("Configurar");
		setLocationRelativeTo(getParent());

		// panel geral
		getPanelCentral().setLayout(new GridBagLayout());

		// Empties the panel before the rows are added, so the layout is built from scratch each
		// time.
		panelPorta.removeAll();
		panelPorta.setSize(new Dimension(330, 350));
		getPanelCentral().add(panelPorta);

		// One constraints object is reused for every row. Each row increments gridy and resets
		// gridx to 0, putting the label in column 0 and its control in column 1.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		panelPorta.add(labelVelocidade, c);

		c.gridx++;
		comboVelocidade.setPreferredSize(new Dimension(120, 20));
		comboVelocidade.setMinimumSize(new Dimension(120, 20));
		panelPorta.add(comboVelocidade, c);

		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelDataBits, c);

		c.gridx++;
		comboDataBits.setPreferredSize(new Dimension(100, 20));
		comboDataBits.setMinimumSize(new Dimension(100, 20));
		panelPorta.add(comboDataBits, c);

		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelStopBits, c);

		c.gridx++;
		comboStopBits.setPreferredSize(new Dimension(100, 20));
		comboStopBits.setMinimumSize(new Dimension(100, 20));
		panelPorta.add(comboStopBits, c);

		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelParidade, c);

		c.gridx++;
		comboParidade.setPreferredSize(new Dimension(100, 20));
		comboParidade.setMinimumSize(new Dimension(100, 20));
		panelPorta.add(comboParidade, c);
		
		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelFluxo, c);

		c.gridx++;
		comboFluxo.setPreferredSize(new Dimension(100, 20));
		comboFluxo.setMinimumSize(new Dimension(100, 20));
		panelPorta.add(comboFluxo, c);

		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelDelay, c);

		c.gridx++;
		txtDelaySms.setPreferredSize(new Dimension(80, 20));
		txtDelaySms.setMinimumSize(new Dimension(80, 20));
		panelPorta.add(txtDelaySms, c);
		
		c.gridy++;
		c.gridx = 0;
		panelPorta.add(labelLog, c);

		c.gridx++;
		checkLog.setPreferredSize(new Dimension(80, 20));
		checkLog.setMinimumSize(new Dimension(80, 20));
		panelPorta.add(checkLog, c);
		
		buttonAjuda.setDisplayedMnemonicIndex(0);
		buttonAjuda.addActionListener(new ActionListener() {
			/** {@inheritDoc}
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			@Override
			public void actionPerformed(ActionEvent e){
				// Opens the help window with the application's main instance as parent and fills
				// it with the modem SMS help text.
				TelaAjuda telaAjuda = new TelaAjuda(Laboratorio.getInstancia());
				telaAjuda.setText(SMSUtil.ajudaInterfaceModemSms());
				telaAjuda.setVisible(true);
			}
		});
		getPanelBotoesEsquerda().add(buttonAjuda);
		
		// Filling the combos last sets their default selections, such as 9600 and 8 data bits,
		// before any stored XML is applied.
		carregaConfiguracoes();
	}

	/**
	 * Retorna o XML de configuração para permitir gravar no <code>Preferences</code>.
	 * 
	 * @return {@link String} com o XML completo de configuracao.
	 */
	public String getXmlConfiguracao(){
		// Works on a copy, so the xmlConfiguracao field itself is not changed by reading the
		// settings.
		StringBuilder xmlConf = new StringBuilder(xmlConfiguracao);

		// Speed and parity are saved by code, so 9600 becomes "4". Data bits, stop bits and flow
		// are saved through toString, which setXmlConfiguracao later uses as a key into
		// configuracao.
		StringUtil.setValor(xmlConf, "velocidade", ((CodString) comboVelocidade.getSelectedItem()).getCodigo().toString());
		StringUtil.setValor(xmlConf, "dataBits", ((CodString) comboDataBits.getSelectedItem()).toString());
		StringUtil.setValor(xmlConf, "stopBits", ((CodString) comboStopBits.getSelectedItem()).toString());
		StringUtil.setValor(xmlConf, "paridade", ((CodString) comboParidade.getSelectedItem()).getCodigo().toString());
		StringUtil.setValor(xmlConf, "fluxo", ((CodString) comboFluxo.getSelectedItem()).toString());
		// Saved as "true" or "false", which Boolean.parseBoolean reads back when loading.
		StringUtil.setValor(xmlConf, "log", String.valueOf(checkLog.isSelected()));
		// The delay is saved exactly as typed. Only validaCampos checks that it is a number.
		StringUtil.setValor(xmlConf, "delayEnvioSms", String.valueOf(txtDelaySms.getText()));
		
		return xmlConf.toString();
	}
	
	/**
	 * Define o XML de configuração Base para subscrever com os atributos que estão
	 * sendo carregados na inicialização.
	 * 
	 * @param xmlConfiguracao - {@link String} com os dados do XML
	 */
	public void setXmlConfiguracao(String xmlConfiguracao){

		// The default XML has an empty fluxo tag, so it takes the else branch again until it has
		// been saved from the combos.
		if(!Funcoes.textoVazio(xmlConfiguracao) && !Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "fluxo"))){

			this.xmlConfiguracao = xmlConfiguracao;

			int velocidade = Integer.parseInt(StringUtil.getValor(xmlConfiguracao, "velocidade")) -1 ; // o código gravado começa em 1; converte para o índice da combo
			String dataBits = StringUtil.getValor(xmlConfiguracao, "dataBits");
			String stopBits = StringUtil.getValor(xmlConfiguracao, "stopBits");
			String paridade = StringUtil.getValor(xmlConfiguracao, "paridade");
			String fluxo = StringUtil.getValor(xmlConfiguracao, "fluxo");
			String delayEnvioSms = StringUtil.getValor(xmlConfiguracao, "delayEnvioSms");
			String log = StringUtil.getValor(xmlConfiguracao, "log");

			// A speed code of 0 or less is clamped to index 0, which is 1200. A stored "4" gives
			// index 3, which is 9600.
			comboVelocidade.setSelectedItem(comboVelocidade.getItemAt(velocidade < 0 ? 0 : velocidade));
			// The data bits code is parsed from the same text, so "8" becomes CodString(8, "8").
			comboDataBits.setSelectedItem(new CodString(Integer.parseInt(dataBits), dataBits));
			// The code comes from the stored text, so "1.5" maps to code 3.
			comboStopBits.setSelectedItem(new CodString(configuracao.get(stopBits), stopBits));
			// The parity code is parsed and its label recovered, so "2" becomes CodString(2,
			// "Par").
			comboParidade.setSelectedItem(new CodString(Integer.parseInt(paridade),configuracaoParity.get(Integer.parseInt(paridade))));
			// The stored flow name gives its code, so "Software" becomes 12.
			comboFluxo.setSelectedItem(new CodString(configuracao.get(fluxo), fluxo));
			txtDelaySms.setText(delayEnvioSms);
			checkLog.setSelected(Boolean.parseBoolean(log));
		}
		else{
			// criando XML padrão, caso não exista. Ou esteja vindo corrompido.
			XMLStringBuilder xml = new XMLStringBuilder();
			// Writes every tag that getXmlConfiguracao fills in. All are empty except
			// delayEnvioSms, which defaults to 20.
			xml.abrir("modemSms");

			xml.escrever("velocidade", "");
			xml.escrever("dataBits", "");
			xml.escrever("stopBits", "");
			xml.escrever("paridade", "");
			xml.escrever("fluxo", "");
			xml.escrever("log", "");
			xml.escrever("delayEnvioSms", "20");
			
			try {
				xml.fechar("modemSms");
				this.xmlConfiguracao = xml.getXML();
			}
			catch (XMLStringBuilderException e) {
				// When closing the XML fails, the error is shown and the field keeps its previous
				// XML.
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ConfigurarPortaModem (2034)");
			}
		}
	}
	
	/**
	 * Carrega as combos com os dados de configuração possíveis
	 */
	private void carregaConfiguracoes(){
		// velocidade
		comboVelocidade.addItem(new CodString(1, "1200"));
		comboVelocidade.addItem(new CodString(2, "2400"));
		comboVelocidade.addItem(new CodString(3, "4800"));
		comboVelocidade.addItem(new CodString(4, "9600"));
		comboVelocidade.addItem(new CodString(5, "19200"));
		comboVelocidade.addItem(new CodString(6, "115200"));
		// Speed codes run from 1 to 6 in list order, so each code is its index plus 1, which
		// setXmlConfiguracao relies on. Index 3 makes 9600 the default.
		comboVelocidade.setSelectedIndex(3);

		// databits
		comboDataBits.addItem(new CodString(5, "5"));
		comboDataBits.addItem(new CodString(6, "6"));
		comboDataBits.addItem(new CodString(7, "7"));
		comboDataBits.addItem(new CodString(8, "8"));
		comboDataBits.setSelectedIndex(3);

		// stopbits
		comboStopBits.addItem(new CodString(1, "1"));
		// Stop bit codes do not follow list order: "1.5" is code 3 and "2" is code 2. For that
		// reason, loading looks them up by text and not by index.
		comboStopBits.addItem(new CodString(3, "1.5"));
		comboStopBits.addItem(new CodString(2, "2"));
		comboStopBits.setSelectedIndex(0);

		// paridade
		comboParidade.addItem(new CodString(0, "Nenhuma"));
		comboParidade.addItem(new CodString(1, "Ímpar"));
		comboParidade.addItem(new CodString(2, "Par"));
		comboParidade.setSelectedIndex(0);
		
		// fluxo
		comboFluxo.addItem(new CodString(0, "Nenhum"));
		comboFluxo.addItem(new CodString(3, "Hardware"));
		// Flow codes are 0, 3 and 12. They are restored through the configuracao map.
		comboFluxo.addItem(new CodString(12, "Software"));
		comboFluxo.setSelectedIndex(0);
		
		// These keys must match the combo texts and codes above, or loading finds no code for a
		// stored value.
		configuracao.put("5", 5);
		configuracao.put("6", 6);
		configuracao.put("7", 7);
		configuracao.put("8", 8);
		
		configuracao.put("1", 1);
		configuracao.put("1.5", 3);
		configuracao.put("2", 2);
		
		// Mirrors the parity combo, which is stored by code and loaded by label.
		configuracaoParity.put(0, "Nenhuma");
		configuracaoParity.put(1, "Ímpar");
		configuracaoParity.put(2, "Par");
		
		configuracao.put("Nenhum", 0);
		configuracao.put("Hardware", 3);
		configuracao.put("Software", 12);
	}

	/** Valida os campos antes de confirmar a janela
	 * 
	 * @see evtevex.comum.padroes.AbstractDialogo#acaoOk() */
	@Override
	protected boolean acaoOk(){
		// Confirmation depends only on validaCampos.
		return validaCampos();
	}

	/** Rotina responsável por validar se os campos obrigatórios estão corretamente preenchidos
	 * 
	 * @return boolean - <code>true</code> para validação com sucesso <code>false</code> caso contrário */
	private boolean validaCampos(){
		
		// An empty delay shows a warning and returns false, so confirmation is refused.
		if(Funcoes.textoVazio(txtDelaySms)){
			Funcoes.mensagem(this, "Campo de intervalo não preenchido", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// exige que o intervalo seja numérico
		Integer.parseInt(txtDelaySms.getText());

		// Reached only after the delay text parses as an int, such as "20".
		return true;
	}
}
