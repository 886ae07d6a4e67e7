/*
 * Builds a Swing dialog that edits one external laboratory's protocol settings and converts them
 * to and from an XML fragment wrapped in a hpardini element. setXML fills the text fields,
 * checkboxes, production-unit combo and layout button from saved XML, and getXML reads the same
 * controls back out, so both must stay in step with the TAG_ constants. Checkbox listeners stop
 * the lot-webservice option and the label option from both staying selected, and the OK and Cancel
 * handlers refuse to proceed while both are. When the label option is on, the dialog works with a
 * PostgreSQL sequence named from the default branch and the lab code: it creates the sequence on
 * OK, can reset it to zero, and shows its last value in the read-only counter.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.JOptionPane;

public class ConfiguradorProtocoloHPardini extends AbstractConfiguradorProtocolo {

	/**
	 * Keys under which each setting is stored in the XML. setXML looks up exactly these names, so
	 * renaming one means configurations saved under the old name no longer supply that setting.
	 */
	public final static String TAG_NAO_ENVIAR_OBS_REQUISICAO 				= "naoEnviarObsRequisicao";
	public final static String TAG_ADICIONAL_LOTE 			 				= "adicionalLote";
	public final static String TAG_CODIGO_LOTE 					 			= "codigoLote";
	public final static String TAG_SENHA_WEB 					 			= "senhaWeb";
	public final static String TAG_ENVIAR_ETIQUETA_HP_DIRECT 				= "enviarEtiquetaHpDirect";
	/**
	 * Written from checkEnviarLoteWebservice, while TAG_ENVIAR_REQUISICAO_WEBSERVICE holds
	 * checkEnviarWebServiceRequisicao. The constant names and their stored values do not line up
	 * one to one.
	 */
	public final static String TAG_ENVIAR_UTILIZANDO_WEBSERVICE 			= "enviarLoteWebservice";
	public final static String TAG_ATUALIZACAO_AUTOMATICA_LISTA_EXAMES 		= "atualizacaoAutomaticaListaExames";
	public final static String TAG_TIPO_IMPRESSAO 				 			= "tipoImpressao";
	
	/**
	 * Wrapper element for the two layout models; getXML nests modeloGrafico and modeloTermico
	 * inside it.
	 */
	public final static String TAG_MODELO 									= "modelo";
	public final static String TAG_MODELO_GRAFICO 							= "modeloGrafico"; 
	public final static String TAG_MODELO_TERMICO 							= "modeloTermico";
	/**
	 * Root element. setXML first narrows the input to this element's content before reading any
	 * other tag.
	 */
	public final static String TAG_HPARDINI 								= "hpardini";
	
	public final static String TAG_CODIGO_PROTOCOLO							= "codigoProtocolo";
	
	public final static String TAG_IGNORAR_UNIDADE_PRODUTIVA				= "ignorarUnidadeProdutiva";
	public final static String TAG_UNIDADE_PRODUTIVA						= "unidadeProdutiva";
	public final static String TAG_ENVIAR_DADOS_MEDICO						= "enviarDadosMedico";
	public final static String TAG_IMPORTAR_RESULTADO_PDF					= "importarResultadoPdf";
	
	public final static String TAG_ENVIAR_REQUISICAO_WEBSERVICE				= "envioAutomatico";
	
	/**
	 * Production units offered in the combo. Each pairs a label with the numeric code that is
	 * stored under TAG_UNIDADE_PRODUTIVA.
	 */
	public static enum UnidadesProdutivas {
		UNID_MG("Unid. de Minas Gerais",1),
		UNID_SP("Unid. de São Paulo",13);
		
		private int codigo = -1;
		private String descricao = null;
		
		private UnidadesProdutivas(String descricao, int codigo){
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			// Shown in the combo as code then label; for example, UNID_SP renders as "13 - Unid.
			// de São Paulo".
			return codigo+" - "+descricao;
		}
		
		/**
		 * Linear search by code. Null returns null, 1 returns UNID_MG, 13 returns UNID_SP, and any
		 * other value returns null. The Integer is unboxed for the comparison.
		 */
		public static UnidadesProdutivas get(Integer codigo){
			if(codigo == null){
				return null;
			}
			for(UnidadesProdutivas aux : UnidadesProdutivas.values()){
				if(aux.codigo == codigo){
					return aux;
				}
			}
			return null;
		}

		public int getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
	}
	
	/**
	 * Componentes.
	 */
	public TTextField textAdicionalLote = new TTextField();
	/**
	 * Built with TTextField.INTEIRO and width 8. Its text is saved under TAG_SENHA_WEB, and it is
	 * the only text field kept private.
	 */
	private TTextField textSenha = new TTextField(8, TTextField.INTEIRO);
	public JCheckBox checkNaoEnviarObs = new JCheckBox("Não enviar observação da requisição");
	public JCheckBox checkEnviarEtiquetaHpDirect = new JCheckBox("Enviar etiqueta HP Direct");
	public JCheckBox checkEnviarWebServiceRequisicao = new JCheckBox("Enviar automaticamente pela tela de requisição");
	public JCheckBox checkAtuAutoListaExames = new JCheckBox("Atualizar automaticamente lista de exames");
	public JCheckBox checkEnviarLoteWebservice = new JCheckBox("Enviar lote utilizando webservice");
	public JCheckBox checkIgnorarUnidadeProdutiva = new JCheckBox("Ignorar Unidade Produtiva");
	public JCheckBox checkEnviarDadosMedico = new JCheckBox("Enviar os dados do médico");
	public JCheckBox checkImportarResultadoPdf = new JCheckBox("Importar resultados no formato PDF");
	
	/**
	 * Items come from UnidadesProdutivas.values() in declaration order, so index 0 is UNID_MG and
	 * index 1 is UNID_SP. getXML casts the selected item back to the enum.
	 */
	private JComboBox comboUnidadeProdutiva = new SteppedComboBox(UnidadesProdutivas.values());
	
	/**
	 * Made read-only in iniciar. mostraValorContador fills it with the sequence's last_value, or
	 * with 0 when the sequence does not exist.
	 */
	public TTextField textContador = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonZeraSequencia = new JButton("Zerar sequência");
	
	/**
	 * Offers graphic and thermal print types. It holds the chosen type and both layout models that
	 * getXML writes and setXML restores, and iniciar registers this dialog as its listener.
	 */
	private ButtonConfiguracao buttonConfigurarLayout = new ButtonConfiguracao(this,"Configurar layout", ButtonConfiguracao.TiposImpressao.GRAFICA,ButtonConfiguracao.TiposImpressao.TERMICA);

	// Fim componentes.
	
	// cria a tela de configuração conforme o tipo da janela pai
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
		// Picks the constructor matching the parent window type. Any other parent, including null,
		// yields null, so callers must check the result.
		if(pai instanceof Frame ){
			return new ConfiguradorProtocoloHPardini((Frame) pai,"Laboratório H. Pardini",codigoLaboratorio, filial);
		} else if(pai instanceof Dialog){
			return new ConfiguradorProtocoloHPardini((Dialog) pai,"Laboratório H. Pardini",codigoLaboratorio, filial);
		}
		return null;
	}
	
	public ConfiguradorProtocoloHPardini(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		// Field initializers have run by this point, so iniciar can lay out every component.
		this.iniciar();
	}

	public ConfiguradorProtocoloHPardini(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}
	
	///////////////////////////////////////
	// Funções para obter/passar o xml
	//////////////////////////////////////
	
	@Override
	public String getXML() {
		// Builds the fragment by plain string concatenation in a fixed order. Values go through
		// StringUtil.getTag, and every checkbox is written as the literal true or false.
		StringBuilder builder = new StringBuilder("<hpardini>");
		builder.append(StringUtil.getTag(TAG_CODIGO_LOTE, textLote.getText()));
		builder.append(StringUtil.getTag(TAG_CODIGO_PROTOCOLO, textCodigo.getText()));
		builder.append(StringUtil.getTag(TAG_SENHA_WEB, textSenha.getText()));
		builder.append(StringUtil.getTag(TAG_ADICIONAL_LOTE, textAdicionalLote.getText()));
		builder.append(StringUtil.getTag(TAG_NAO_ENVIAR_OBS_REQUISICAO, checkNaoEnviarObs.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_ENVIAR_ETIQUETA_HP_DIRECT, checkEnviarEtiquetaHpDirect.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_ENVIAR_REQUISICAO_WEBSERVICE, checkEnviarWebServiceRequisicao.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_ATUALIZACAO_AUTOMATICA_LISTA_EXAMES, checkAtuAutoListaExames.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_ENVIAR_UTILIZANDO_WEBSERVICE, checkEnviarLoteWebservice.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_IGNORAR_UNIDADE_PRODUTIVA, checkIgnorarUnidadeProdutiva.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_ENVIAR_DADOS_MEDICO, checkEnviarDadosMedico.isSelected() ? "true" : "false"));
		builder.append(StringUtil.getTag(TAG_IMPORTAR_RESULTADO_PDF, checkImportarResultadoPdf.isSelected() ? "true" : "false"));
		// Casts the selected item, so this relies on the combo holding a UnidadesProdutivas
		// selection.
		builder.append(StringUtil.getTag(TAG_UNIDADE_PRODUTIVA, String.valueOf(((UnidadesProdutivas)comboUnidadeProdutiva.getSelectedItem()).getCodigo())));
		
		// An unset print type is written as an empty tag. setXML then falls back to GRAFICA
		// through getTipoImpressao.
		builder.append(StringUtil.getTag(TAG_TIPO_IMPRESSAO, buttonConfigurarLayout.getTipoImpressaoSelecionado() != null ? buttonConfigurarLayout.getTipoImpressaoSelecionado().getCodigo() : ""));
		builder.append("<").append(TAG_MODELO).append(">");
		builder.append(StringUtil.getTag(TAG_MODELO_GRAFICO, buttonConfigurarLayout.getModeloGrafico()));
		builder.append(StringUtil.getTag(TAG_MODELO_TERMICO, buttonConfigurarLayout.getModeloTermico()));
		builder.append("</").append(TAG_MODELO).append(">");
		
		builder.append("</hpardini>");
		
		return builder.toString();
	}
	
	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {
		// A null input leaves every control as iniciar set it, including textLote at 0.
		if(xml != null) {
			// Everything below reads from the inner content only, so tags outside the root element
			// are ignored.
			xml = StringUtil.getValor(xml, TAG_HPARDINI);
			
			textLote.setText(StringUtil.getValor(xml, TAG_CODIGO_LOTE));
			textCodigo.setText(StringUtil.getValor(xml, TAG_CODIGO_PROTOCOLO));
			textSenha.setText(StringUtil.getValor(xml, TAG_SENHA_WEB));
			textAdicionalLote.setText(StringUtil.getValor(xml, TAG_ADICIONAL_LOTE));
			checkNaoEnviarObs.setSelected(StringUtil.getBoolean(xml, TAG_NAO_ENVIAR_OBS_REQUISICAO));
			checkEnviarEtiquetaHpDirect.setSelected(StringUtil.getBoolean(xml, TAG_ENVIAR_ETIQUETA_HP_DIRECT));
			checkEnviarWebServiceRequisicao.setSelected(StringUtil.getBoolean(xml, TAG_ENVIAR_REQUISICAO_WEBSERVICE));
			checkAtuAutoListaExames.setSelected(StringUtil.getBoolean(xml, TAG_ATUALIZACAO_AUTOMATICA_LISTA_EXAMES));
			checkEnviarLoteWebservice.setSelected(StringUtil.getBoolean(xml, TAG_ENVIAR_UTILIZANDO_WEBSERVICE));
			checkEnviarDadosMedico.setSelected(StringUtil.getBoolean(xml, TAG_ENVIAR_DADOS_MEDICO));
			checkImportarResultadoPdf.setSelected(StringUtil.getBoolean(xml, TAG_IMPORTAR_RESULTADO_PDF));
			// Uses a plain substring search on the tag name rather than a lookup of its value, so
			// any occurrence of that text counts as present.
			if(xml.contains(TAG_IGNORAR_UNIDADE_PRODUTIVA)){
				checkIgnorarUnidadeProdutiva.setSelected(StringUtil.getBoolean(xml, TAG_IGNORAR_UNIDADE_PRODUTIVA));
			} else {
				// sem a tag, fica marcado por padrao
				checkIgnorarUnidadeProdutiva.setSelected(true);
			}
			
			String codigoUnidadeProdutiva = StringUtil.getValor(xml, TAG_UNIDADE_PRODUTIVA);
			// Blank codes keep the current selection. Otherwise the code is parsed with
			// Integer.parseInt, so non-numeric text throws NumberFormatException out of setXML. A
			// stored 13 matches UNID_SP at index 1, while an unknown number such as 7 leaves the
			// selection unchanged.
			if(!Funcoes.textoVazio(codigoUnidadeProdutiva)){
				for (int i = 0; i < comboUnidadeProdutiva.getItemCount(); i++) {
					UnidadesProdutivas unidadeProdutiva = (UnidadesProdutivas) comboUnidadeProdutiva.getItemAt(i);
					if(unidadeProdutiva.getCodigo() == Integer.parseInt(codigoUnidadeProdutiva)){
						comboUnidadeProdutiva.setSelectedIndex(i);
						break;
					}
				}
			}
						
			// The layout button receives the whole inner XML so it can read the model tags itself.
			// The print type is resolved separately, with a GRAFICA fallback.
			buttonConfigurarLayout.setXmlConfiguracao(xml);
			buttonConfigurarLayout.setTipoImpressaoSelecionado(getTipoImpressao(StringUtil.getValor(xml, TAG_TIPO_IMPRESSAO)));


			// Runs last so the button states and the counter reflect the restored label checkbox.
			// The ChangeListener may already have run if setSelected changed that box, and this
			// call covers the case where it did not.
			gerenciarPainelEtiqueta();
		}
	}

	/**
	 * Case-insensitive match against each print type code. Null, empty or unknown values all fall
	 * back to GRAFICA, because equalsIgnoreCase returns false for null.
	 */
	private ButtonConfiguracao.TiposImpressao getTipoImpressao(String valor){
		for (ButtonConfiguracao.TiposImpressao tiposImpressao : ButtonConfiguracao.TiposImpressao.values()) {
			if(tiposImpressao.getCodigo().equalsIgnoreCase(valor)){
				return tiposImpressao;
			}
		}
		
		/**
		 * Padrão: impressão gráfica.
		 */
		return ButtonConfiguracao.TiposImpressao.GRAFICA;
	}
	
	public void iniciar() {

		// The central panel stacks three titled sub-panels in one column, using consCentral with
		// gridy 0, 1 and 2.
		getPanelCentral().setLayout(new GridBagLayout());
		
		/**
		 * PAINEL 1 - Protocolo
		 */
	
		JPanel jPanelProtocolo = new JPanel();
		jPanelProtocolo.setLayout(new GridBagLayout());
		jPanelProtocolo.setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		
		/**
		 * PAINEL 2 - HpDirect
		 */
		JPanel jPanelHpDirect = new JPanel();
		jPanelHpDirect.setLayout(new GridBagLayout());
		jPanelHpDirect.setBorder(BorderFactory.createTitledBorder("Etiqueta HP Direct"));
		
		/**
		 * PAINEL 3 - Atualização Automática 
		 */
		JPanel jPanelAtuAutomatica = new JPanel();
		jPanelAtuAutomatica.setLayout(new GridBagLayout());
		jPanelAtuAutomatica.setBorder(BorderFactory.createTitledBorder("Atualização Automática"));
		
		
		GridBagConstraints consCentral = new GridBagConstraints();
		consCentral.fill = GridBagConstraints.HORIZONTAL;
		consCentral.insets = new Insets(0,0,0,0);
		consCentral.gridx = 0;
		consCentral.gridy = 0;
		
		GridBagConstraints consAtuAuto = new GridBagConstraints();
		consAtuAuto.fill = GridBagConstraints.HORIZONTAL;
		consAtuAuto.insets = new Insets(1,1,1,1);
		consAtuAuto.gridx = 0;
		consAtuAuto.gridy = 0;	
		consAtuAuto.weightx = 0.5;
		consAtuAuto.weighty = 0.5;
		consAtuAuto.gridwidth = 1; // colunas
		consAtuAuto.gridheight = 1; // linhas  
		
		GridBagConstraints consHp = new GridBagConstraints();
		consHp.fill = GridBagConstraints.HORIZONTAL;
		consHp.insets = new Insets(1,1,1,1);
		consHp.gridx = 0;
		consHp.gridy = 0;
		consHp.weightx = 0.5;
		consHp.weighty = 0.5;
		consHp.gridwidth = 1; // colunas
		consHp.gridheight = 1; // linhas 
		
		// cons is reused for every row of the protocol panel. Rows 0 to 4 hold label and field
		// pairs and row 5 the ignore-unit checkbox; from row 6 on, each checkbox spans both
		// columns and gridy advances by one.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1,1,1,1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		cons.gridwidth = 1; // colunas
		cons.gridheight = 1; // linhas 
		
		jPanelProtocolo.add(ComponenteFactory.novoJLabel("Lote atual:", new Dimension(85, 20)), cons);
		cons.gridx = 1;
		textLote.setPreferredSize(new Dimension(100, 20));
		textLote.setMinimumSize(new Dimension(100, 20));
		// Set here, before any setXML call, so a fresh dialog shows lot 0.
		textLote.setText("0"); // volta valor padrao
		jPanelProtocolo.add(textLote, cons);
		
		cons.gridx = 0;
		cons.gridy = 1;
		jPanelProtocolo.add(ComponenteFactory.novoJLabel("Código:", new Dimension(850, 20)), cons);
		cons.gridx = 1;
		textCodigo.setPreferredSize(new Dimension(100, 20));
		textCodigo.setMinimumSize(new Dimension(100, 20));
		jPanelProtocolo.add(textCodigo, cons);
		
		cons.gridx = 0;
		cons.gridy = 2;
		jPanelProtocolo.add(ComponenteFactory.novoJLabel("Senha:", new Dimension(850, 20)), cons);
		cons.gridx = 1;
		textSenha.setPreferredSize(new Dimension(100, 20));
		textSenha.setMinimumSize(new Dimension(100, 20));
		jPanelProtocolo.add(textSenha, cons);
		
		cons.gridx = 0;
		cons.gridy = 3;
		jPanelProtocolo.add(ComponenteFactory.novoJLabel("Adicional lote:", new Dimension(850, 20)), cons);
		cons.gridx = 1;
		textAdicionalLote.setPreferredSize(new Dimension(100, 20));
		textAdicionalLote.setMinimumSize(new Dimension(100, 20));
		jPanelProtocolo.add(textAdicionalLote, cons);
		
		cons.gridx = 0;
		cons.gridy = 4;
		jPanelProtocolo.add(ComponenteFactory.novoJLabel("Unidade Produtiva:", new Dimension(850, 20)), cons);
		cons.gridx = 1;
		comboUnidadeProdutiva.setPreferredSize(new Dimension(100, 20));
		comboUnidadeProdutiva.setMinimumSize(new Dimension(100, 20));
		jPanelProtocolo.add(comboUnidadeProdutiva, cons);
		
		cons.gridx = 0;
		cons.gridy = 5;
		jPanelProtocolo.add(checkIgnorarUnidadeProdutiva, cons);
		
		cons.gridx = 0;
		cons.gridy = 6;
		cons.gridwidth = 2;
		jPanelProtocolo.add(checkNaoEnviarObs, cons);
				
		cons.gridx = 0;
		cons.gridy++;
		cons.gridwidth = 2;
		jPanelProtocolo.add(checkEnviarLoteWebservice, cons);
		
		cons.gridx = 0;
		cons.gridy++;
		cons.gridwidth = 2;
		jPanelProtocolo.add(checkEnviarWebServiceRequisicao, cons);
		
		cons.gridx = 0;
		cons.gridy++;
		cons.gridwidth = 2;
		jPanelProtocolo.add(checkEnviarDadosMedico, cons);
		
		cons.gridx = 0;
		cons.gridy++;
		cons.gridwidth = 2;
		jPanelProtocolo.add(checkImportarResultadoPdf, cons);
		
		// Any click, checking or unchecking, forces the lot-webservice option on and then clears
		// the label option if it was set. setSelected here does not fire the other boxes'
		// ActionListeners, though it does fire the label box's ChangeListener.
		checkEnviarWebServiceRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				gerenciarPainelEtiqueta();

				if(!checkEnviarLoteWebservice.isSelected())
					checkEnviarLoteWebservice.setSelected(true);
				//Desmarca opção HPDirect caso tenha sido marcada 
				if(checkEnviarEtiquetaHpDirect.isSelected() && checkEnviarLoteWebservice.isSelected())
					checkEnviarEtiquetaHpDirect.setSelected(false);
				
			}
		});
		
		// Unchecking lot webservice also unchecks send-from-requisition, since the requisition
		// listener keeps lot webservice on whenever it is clicked. Checking lot webservice clears
		// the label option.
		checkEnviarLoteWebservice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if(!checkEnviarLoteWebservice.isSelected())
					if(checkEnviarWebServiceRequisicao.isSelected())
						checkEnviarWebServiceRequisicao.setSelected(false);
				
				//Desmarca opção HPDirect caso a opção de webservice tenha sido marcada 
				if(checkEnviarEtiquetaHpDirect.isSelected() && checkEnviarLoteWebservice.isSelected())
					checkEnviarEtiquetaHpDirect.setSelected(false);
			}
		});
		
		// Sets the layout print type to GRAFICA when none is chosen. Turning the label option on
		// clears both webservice options, so only one sending path stays selected.
		checkEnviarEtiquetaHpDirect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//Utilizar Grafica como Padrao
				if(buttonConfigurarLayout.getTipoImpressaoSelecionado() == null)
					buttonConfigurarLayout.setTipoImpressaoSelecionado(ButtonConfiguracao.TiposImpressao.GRAFICA);
				
				//Desmarca opção de webservice caso a opção HPDirect tenha sido marcada 
				if(checkEnviarEtiquetaHpDirect.isSelected() && checkEnviarLoteWebservice.isSelected()){
					checkEnviarLoteWebservice.setSelected(false);
					checkEnviarWebServiceRequisicao.setSelected(false);
				}
				
			}
		});
		
		
		// A ChangeListener is used rather than an ActionListener, so the panel refresh also runs
		// when other listeners or setXML change the box programmatically. It also fires on other
		// button-model changes, such as pressing.
		checkEnviarEtiquetaHpDirect.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gerenciarPainelEtiqueta();
			}
		});
		
		
		getPanelCentral().add(jPanelProtocolo,consCentral);
		
		/**
		 * PAINEL 2 - Componentes HPDIRECT
		 */
			
		consHp.gridwidth = 2; // colunas
		// Row 0 of the label panel holds the checkbox across both columns; row 1 holds the
		// counter, and row 2 the reset and layout buttons.
		jPanelHpDirect.add(checkEnviarEtiquetaHpDirect, consHp);
		
		consHp.gridwidth = 1; // colunas
		consHp.gridy++;
		jPanelHpDirect.add(ComponenteFactory.novoJLabel("Contador:", new Dimension(85, 20)), consHp);
		consHp.gridx++;
		textContador.setEditable(false);
		textContador.setPreferredSize(new Dimension(100, 20));
		textContador.setMinimumSize(new Dimension(100, 20));
		jPanelHpDirect.add(textContador, consHp);
		
		consHp.gridx = 0;
		consHp.gridy++;
		jPanelHpDirect.add(buttonZeraSequencia, consHp);
		consHp.gridx++;
		jPanelHpDirect.add(buttonConfigurarLayout,  consHp);
		
		consCentral.gridy++;
		getPanelCentral().add(jPanelHpDirect,consCentral);
		
		/**
		 * PAINEL 3 - Atualização Automática 
		 */
		jPanelAtuAutomatica.add(checkAtuAutoListaExames, consAtuAuto);
				
		consCentral.gridy++;
		getPanelCentral().add(jPanelAtuAutomatica, consCentral);
		
		// ações do botão de zerar sequencia
		buttonZeraSequencia.addActionListener(this);
		// Both buttons route into this class's actionPerformed. The layout button is not matched
		// there and goes straight to the superclass handler.
		buttonConfigurarLayout.addActionListener(this);
		buttonZeraSequencia.setMnemonic('Z');
		buttonConfigurarLayout.setMnemonic('L');
		
		// verifica se existe sequencia para exibir a quantidade de etiquetas ja geradas
		mostraValorContador();
		
		// pack computes preferred sizes first, then setSize overrides them with a fixed 340 by 505
		// window that cannot be resized.
		pack();
		setResizable(false);
		setSize(new Dimension(340, 505));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textLote);
	}

	/**
	 * With the label option on, the layout button is enabled, the reset button is enabled only
	 * when the sequence's last value is above 0, and the counter is refreshed; with it off, both
	 * buttons are disabled. Each call with the option on can issue up to four queries: two through
	 * getValorSequencia and two in mostraValorContador.
	 */
	private void gerenciarPainelEtiqueta() {
		if(isCheckEnviarEtiquetaHpDirect()){
			buttonConfigurarLayout.setEnabled(true);
			if(getValorSequencia() > 0){
				buttonZeraSequencia.setEnabled(true);
			}else{
				buttonZeraSequencia.setEnabled(false);
			}
			
			mostraValorContador();	
		}else{
			buttonConfigurarLayout.setEnabled(false);
			buttonZeraSequencia.setEnabled(false);
		}
	}
	
	// verifica se a tabela de sequencias existe, se existir, traz a quantidade de etiquetas geradas!
	// se nao existir mostra zero.
	private void mostraValorContador() {
		// Two-step lookup: pg_class is checked for a relation named labexterno_<branch>_<lab
		// code>_sequence, and its last_value is read only if that relation is found. For example,
		// branch 1 and lab 5 give labexterno_1_5_sequence. Selecting from a sequence that does not
		// exist would raise an error.
		try {
			StringBuffer sqlVerificaSequencia = new StringBuffer();
			sqlVerificaSequencia.append("select 0 FROM pg_class where relname = 'labexterno_");
			sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
			sqlVerificaSequencia.append(this.codigoLabExterno);
			sqlVerificaSequencia.append("_sequence';");
			
			ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sqlVerificaSequencia.toString());
			if (result.next()) {
				sqlVerificaSequencia.setLength(0);
				sqlVerificaSequencia.append("SELECT last_value from labexterno_");
				sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
				sqlVerificaSequencia.append(this.codigoLabExterno);
				sqlVerificaSequencia.append("_sequence;");
				
				ResultSet resultSet = Conexao.executeQuery(Conexao.getStatement(), sqlVerificaSequencia.toString());
				if (resultSet.next()) {
					// If the sequence exists but the query returns no row, the counter keeps its
					// previous text.
					textContador.setText(resultSet.getString("last_value"));
				}
			} else {
				textContador.setText("0");
			}
		} catch (Exception e) {
			// Any failure is reported with an empty message, and the counter is left unchanged.
			ErrorLogger.mostraMensagem(this, "", e.getStackTrace());
		}
	}

	@Override
	public String getAdicionalLote() {
		return this.textAdicionalLote.getText();
	}
	
	/**
	 * Read by gerenciarPainelEtiqueta and the OK handler to decide whether the sequence is needed.
	 */
	public boolean isCheckEnviarEtiquetaHpDirect(){
		return this.checkEnviarEtiquetaHpDirect.isSelected();
	}

	@Override
	public boolean isNaoEnviarObsRequisicao() {
		return checkNaoEnviarObs.isSelected();
	}

	public boolean isEnviarDadosMedico() {
		return checkEnviarDadosMedico.isSelected();
	}
	
	public boolean isImportarResultadoPdf() {
		return checkImportarResultadoPdf.isSelected();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reset path: zerarSequencia asks for confirmation, then the panel refresh enables or
		// disables the reset button from the new value. After a reset to 0, the reset button
		// becomes disabled.
		if(e.getSource().equals(buttonZeraSequencia)) {
			zerarSequencia();
			gerenciarPainelEtiqueta();
		} else if(e.getSource().equals(buttonOK)) {
			//Há casos em que as opções HPDirect e Enviar Lote podem conflitar 
			if(checkEnviarEtiquetaHpDirect.isSelected() && checkEnviarLoteWebservice.isSelected()){
				// Returning before super.actionPerformed keeps the dialog open until one of the
				// two conflicting options is cleared.
				Funcoes.mensagem(this, "As opções [Enviar lote utilizando webservice] e [Enviar etiqueta HP Direct] estão selecionadas.\n Apenas uma deve estar marcada.", Funcoes.MENSAGEM_AVISO);
				return;
			}else if(this.isCheckEnviarEtiquetaHpDirect()) {
				try {
					// Passing false only creates the sequence when it is missing and never resets
					// it. If creation throws, Conexao.anulaSQL is called, any SQLException from it
					// is ignored, and OK still proceeds to the superclass.
					this.alterarCriarSequencia(false);
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
				}
			}
		}
		else if(e.getSource().equals(buttonCancelar)){
			// Cancel is blocked by the same conflict check, so this button cannot dismiss the
			// dialog while both options are checked.
			if(checkEnviarEtiquetaHpDirect.isSelected() && checkEnviarLoteWebservice.isSelected()){
				Funcoes.mensagem(this, "As opções [Enviar lote utilizando webservice] e [Enviar etiqueta HP Direct] estão selecionadas.\n Apenas uma deve estar marcada.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		}
		
		// Reached for the reset button, a valid OK, a valid Cancel and every other source, leaving
		// the remaining OK and Cancel handling to the superclass.
		super.actionPerformed(e);
	}
	
	// botão que zera a sequencia de etiquetas geradas no hp direct!
	private void zerarSequencia() {
		try {
			int zerar = Funcoes.mensagem(this, "A sequência será zerada.\nA operação não poderá ser desfeita.\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
			// The sequence is reset only when the prompt returns YES_OPTION.
			if (zerar == JOptionPane.YES_OPTION) {
				this.alterarCriarSequencia(true);
			}
		} catch (Exception ex) {
			try {
				// On any failure, Conexao.anulaSQL is called before the error is shown, and an
				// SQLException from that call is ignored.
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível consultar sequencia.", ex.getStackTrace());
		}
	}

	/**
	 * Same pg_class test as mostraValorContador. A query error shows a message and returns false,
	 * which callers treat the same as a missing sequence.
	 */
	private boolean possuiSequencia(){
		try {
			StringBuffer sqlVerificaSequencia = new StringBuffer();
			sqlVerificaSequencia.append("select 0 FROM pg_class where relname = 'labexterno_");
			sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
			sqlVerificaSequencia.append(this.codigoLabExterno);
			sqlVerificaSequencia.append("_sequence';");

			ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sqlVerificaSequencia.toString());
			return result.next();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível consultar sequencia.", e.getStackTrace());
			return false;
		}
	}
	
	/**
	 * Three cases: an existing sequence with zerarSequencia true runs setval to 0; a missing
	 * sequence is created starting at 0 and given a new owner, with both statements sent in one
	 * execute call; an existing sequence with false is left alone. Each change is followed by
	 * Conexao.arquivaSQL, and the counter is refreshed in every case.
	 */
	protected void alterarCriarSequencia(boolean zerarSequencia) throws SQLException{
		StringBuffer sqlVerificaSequencia = new StringBuffer();
		boolean possuiSequencia = possuiSequencia();
		if(possuiSequencia && zerarSequencia){
			sqlVerificaSequencia.setLength(0);
			sqlVerificaSequencia.append("select setval('labexterno_");
			sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
			sqlVerificaSequencia.append(this.codigoLabExterno);
			// With the two-argument setval, PostgreSQL marks the value as already used, so
			// last_value reads 0 and a later nextval returns 1.
			sqlVerificaSequencia.append("_sequence', 0);");
			
			Conexao.execute(Variaveis.filialPadrao, Conexao.getStatement(), sqlVerificaSequencia.toString());
			Conexao.arquivaSQL();
		}else if(!possuiSequencia){
			sqlVerificaSequencia.setLength(0);
			sqlVerificaSequencia.append("CREATE SEQUENCE labexterno_");
			sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
			sqlVerificaSequencia.append(this.codigoLabExterno);
			// MINVALUE 0 is needed because START 0 would be below the default minimum of 1 for an
			// ascending sequence. A fresh sequence's first nextval returns 0.
			sqlVerificaSequencia.append("_sequence  INCREMENT 1 MINVALUE 0 START 0;");
			
			sqlVerificaSequencia.append("ALTER TABLE labexterno_");
			sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
			sqlVerificaSequencia.append(this.codigoLabExterno);
			sqlVerificaSequencia.append("_sequence OWNER TO thread;");
			
			Conexao.execute(Variaveis.filialPadrao, Conexao.getStatement(), sqlVerificaSequencia.toString());
			Conexao.arquivaSQL();
		}
		// Refreshes textContador, so the dialog shows 0 after either a reset or a creation.
		this.mostraValorContador();
	}
	
	/**
	 * Returns last_value as an int, or 0 when the sequence is missing, returns no row or the query
	 * fails. gerenciarPainelEtiqueta enables the reset button only when this is above 0.
	 */
	private int getValorSequencia() {
		if(possuiSequencia()){
			try {
				StringBuffer sqlVerificaSequencia = new StringBuffer();
				sqlVerificaSequencia.append("SELECT last_value from labexterno_");
				sqlVerificaSequencia.append(Variaveis.filialPadrao).append("_");
				sqlVerificaSequencia.append(this.codigoLabExterno);
				sqlVerificaSequencia.append("_sequence;");

				ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sqlVerificaSequencia.toString());
				return result.next() ? result.getInt("last_value") : 0;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível consultar sequencia.", e.getStackTrace());
			}
		}
		return 0;
	} 
	
}
