/*
 * Swing dialog that edits one laboratory protocol setup and turns it to and from an XML string
 * wrapped in a dbv2_1 element. Both constructors call iniciar after the superclass is built, which
 * lays out the widgets once and attaches the listeners. setXML fills the widgets from a stored
 * string and getXML reads them back in a fixed tag order. The chosen default doctor and the
 * label-header document are held in fields outside the widgets, so both methods go through those
 * fields. acaoOk checks the required fields and returns whether the input is accepted.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.comum.Pesquisas;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Medico;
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloDB extends AbstractConfiguradorProtocolo {

	private TTextField textCodigo = ComponenteFactory.novoTTextField(10, 3, this);
	protected TTextField textSenha = ComponenteFactory.novoTTextField(11, 3, this);
	protected JTextField textEndWebService = new TTextField(100, TTextField.TEXTO);
	protected JTextField textNomeMedico = new TTextField(80, TTextField.TEXTO);
	protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
	/**
	 * Enviar o lote de forma automâtica usando webservice
	 */
	protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
	protected JCheckBox checkNaoEnviarDadosDoMedicoDaRequisicao = new JCheckBox("Não enviar os dados do médico da requisição");
	public JCheckBox checkImportarResultadoPdf = new JCheckBox("Importar resultados no formato PDF");
	protected JCheckBox checkSolicitarCnes = new JCheckBox("Solicitar CNES");

	public final static String TAG_CODIGO_PROTOCOLO = "codigo";
	public final static String TAG_SENHA = "senha";
	public final static String TAG_ENVIAR_UTILIZANDO_WEBSERVICE = "enviarLoteWebservice";
	public final static String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";
	public final static String TAG_CONFIGURADOR_CABECALHO_ETIQUETA = "configuradorCabecalho";
	public final static String TAG_ENVIAR_LOTE_PELA_REQUISICAO = "enviarLotePelaRequisicao";
	public final static String TAG_ENVIAR_MEDICO = "enviarMedico";
	public final static String TAG_SOLICITAR_CNES = "solicitarCNES";
	public final static String TAG_MEDICO_PADRAO = "medicoPadrao";
	public final static String TAG_MEDICO_UF = "medicoUF";
	public final static String TAG_MEDICO_CRM = "medicoCRM";
	public final static String TAG_MEDICO_CONSELHO = "medicoConselho";
	public final static String TAG_MEDICO_NOME = "medicoNome";
	public final static String TAG_TIPO_OBSERVACAO = "enviarObservacao";
	public final static String TAG_IMPORTAR_RESULTADO_PDF = "importarResultadoPdf";

	protected JButton buttonConfigurarCabecalhoEtiqueta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas", this);
	protected JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);
	/**
	 * Default doctor chosen by pesquisarMedico or loaded by setXML. It is cleared when the "do not
	 * send the requisition's doctor" box is unticked, and getXML writes it only while that box is
	 * ticked and this is non-null.
	 */
	private Medico medico = null;
	protected JComboBox comboObservacao = new JComboBox(TipoObservacao.values());

	/**
	 * Label-header document kept as a raw XML string and copied unchanged into getXML. An empty
	 * string means no header is configured, and the editor is then opened blank.
	 */
	private String xmlCabecalhoEtiqueta = "";
	EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
	/**
	 * Assigned only in iniciar. controlaCampoMedico dereferences it, so that method must not run
	 * before iniciar has finished.
	 */
	private JLabel labelMedico;

	/**
	 * Picks the constructor by the parent's type. Any other parent, including null, gets null
	 * back, so callers must check the result.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
		if (pai instanceof Frame) {
			return new ConfiguradorProtocoloDB((Frame) pai, "Laboratório DB", codigoLaboratorio, filial);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorProtocoloDB((Dialog) pai, "Laboratório DB", codigoLaboratorio, filial);
		}
		return null;
	}

	public ConfiguradorProtocoloDB(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	public ConfiguradorProtocoloDB(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	@Override
	public String getXML() {
		// Tags are appended in a fixed order inside dbv2_1. setXML looks each tag up by name, so
		// this order only matters for the text that is stored.
		StringBuilder bui = new StringBuilder("<dbv2_1>");
		bui.append(StringUtil.getTag("lote", textLote.getText()));
		bui.append(StringUtil.getTag("codigo", textCodigo.getText()));
		bui.append(StringUtil.getTag("senha", textSenha.getText()));
		bui.append(StringUtil.getTag("enderecoWebService", textEndWebService.getText()));
		bui.append(StringUtil.getTag("enviarLoteWebservice", (checkEnviaLoteUsandoWebService.isSelected() ? "true" : "false")));
		bui.append(StringUtil.getTag(TAG_ENVIAR_LOTE_PELA_REQUISICAO, (checkEnvioAutomatico.isSelected() ? "true" : "false")));
		// Written inverted: a ticked "Não enviar" box stores enviarMedico=false. A missing tag
		// makes setXML leave the box unticked, so doctor data is then sent.
		bui.append(StringUtil.getTag(TAG_ENVIAR_MEDICO, (checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected() ? "false" : "true")));
		// Also written inverted: a ticked box stores "false". setXML negates it on reading, so the
		// checkbox state survives a round trip.
		bui.append(StringUtil.getTag(TAG_SOLICITAR_CNES, (checkSolicitarCnes.isSelected() ? "false" : "true")));
		bui.append(StringUtil.getTag(TAG_CONFIGURADOR_CABECALHO_ETIQUETA, xmlCabecalhoEtiqueta));
		// The medicoPadrao block appears only with the box ticked and a doctor chosen. Ticking the
		// box without picking a doctor produces no block.
		if (checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected() && medico != null) {
			bui.append(getXmlMedico());
		}
		bui.append(StringUtil.getTag(TAG_TIPO_OBSERVACAO, ((TipoObservacao) comboObservacao.getSelectedItem()).getCodigo()));
		bui.append(StringUtil.getTag(TAG_IMPORTAR_RESULTADO_PDF, (checkImportarResultadoPdf.isSelected() ? "true" : "false")));
		return bui.append("</dbv2_1>").toString();
	}

	/**
	 * Builds the medicoPadrao element by hand around four child tags. It needs medico to be
	 * non-null, which getXML checks before calling it.
	 */
	private String getXmlMedico() {
		StringBuilder bui = new StringBuilder();
		bui.append("<").append(TAG_MEDICO_PADRAO).append(">");
		bui.append(StringUtil.getTag(TAG_MEDICO_CRM, medico.getCrm()));
		bui.append(StringUtil.getTag(TAG_MEDICO_CONSELHO, medico.getConselho()));
		bui.append(StringUtil.getTag(TAG_MEDICO_UF, medico.getUf()));
		bui.append(StringUtil.getTag(TAG_MEDICO_NOME, medico.getNome()));
		bui.append("</").append(TAG_MEDICO_PADRAO).append(">");
		return bui.toString();
	}

	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {
		// A null string leaves every widget and field unchanged.
		if (xml != null) {
			// Narrows the text to the contents of dbv2_1, so every later lookup searches only
			// inside that element.
			xml = StringUtil.getValor(xml, "dbv2_1");
			textLote.setText(StringUtil.getValor(xml, "lote"));
			textCodigo.setText(StringUtil.getValor(xml, "codigo"));
			textSenha.setText(StringUtil.getValor(xml, "senha"));
			textEndWebService.setText(StringUtil.getValor(xml, "enderecoWebService"));
			checkEnviaLoteUsandoWebService.setSelected(StringUtil.getBoolean(xml, TAG_ENVIAR_UTILIZANDO_WEBSERVICE));
			// When the tag is absent or blank the box is unticked, instead of taking whatever
			// getBoolean returns for a missing tag.
			checkEnvioAutomatico.setSelected((StringUtil.getValor(xml, TAG_ENVIAR_LOTE_PELA_REQUISICAO).trim().length() > 0 ? StringUtil.getBoolean(xml, TAG_ENVIAR_LOTE_PELA_REQUISICAO) : false));

			// Negates the stored value to mirror getXML: enviarMedico=false ticks the box. A
			// missing tag leaves it unticked.
			checkNaoEnviarDadosDoMedicoDaRequisicao.setSelected((StringUtil.getValor(xml, TAG_ENVIAR_MEDICO).trim().length() > 0 ? !StringUtil.getBoolean(xml, TAG_ENVIAR_MEDICO) : false));

			// Same inverted reading as for the doctor box, so a ticked box that was stored as
			// "false" comes back ticked.
			checkSolicitarCnes.setSelected((StringUtil.getValor(xml, TAG_SOLICITAR_CNES).trim().length() > 0 ? !StringUtil.getBoolean(xml, TAG_SOLICITAR_CNES) : false));

			xmlCabecalhoEtiqueta = StringUtil.getValor(xml, TAG_CONFIGURADOR_CABECALHO_ETIQUETA);
			// Sets the enabled state of the header button and the CNES box the same way the
			// checkbox listener does on a click. This is needed because setSelected does not fire
			// ActionListeners.
			if (StringUtil.getBoolean(xml, TAG_ENVIAR_UTILIZANDO_WEBSERVICE)) {
				checkEnviaLoteUsandoWebService.setSelected(true);
				buttonConfigurarCabecalhoEtiqueta.setEnabled(true);
				checkSolicitarCnes.setEnabled(true);
			} else {
				checkEnviaLoteUsandoWebService.setSelected(false);
				buttonConfigurarCabecalhoEtiqueta.setEnabled(false);
				checkSolicitarCnes.setEnabled(false);
			}

			// When there is no medicoPadrao block, medico and the name field keep their previous
			// values rather than being cleared.
			String xmlMedico = StringUtil.getValor(xml, TAG_MEDICO_PADRAO);
			if (!Funcoes.textoVazio(xmlMedico)) {
				medico = new Medico(StringUtil.getValor(xmlMedico, TAG_MEDICO_CONSELHO), StringUtil.getValor(xmlMedico, TAG_MEDICO_CRM),
						StringUtil.getValor(xmlMedico, TAG_MEDICO_UF), StringUtil.getValor(xmlMedico, TAG_MEDICO_NOME));
				textNomeMedico.setText(medico.getNome());
			}

			String xmlTipoObservacao = StringUtil.getValor(xml, TAG_TIPO_OBSERVACAO);
			if (!Funcoes.textoVazio(xmlTipoObservacao)) {
				comboObservacao.setSelectedItem(TipoObservacao.get(xmlTipoObservacao));
			}

			checkImportarResultadoPdf.setSelected(StringUtil.getBoolean(xml, TAG_IMPORTAR_RESULTADO_PDF));

			// Syncs the doctor controls with the box restored above, since setSelected fired no
			// action event that would otherwise do it.
			controlaCampoMedico();
		}
	}

	/**
	 * Replaces the stored header document directly without touching any widget. getXML picks up
	 * the new value on its next call.
	 */
	public void setXmlConfiguracao(String xml) {
		xmlCabecalhoEtiqueta = xml;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonBuscaMedico) {
			pesquisarMedico();
		} else if (o == checkNaoEnviarDadosDoMedicoDaRequisicao) {
			controlaCampoMedico();
			// Unticking the box drops the chosen doctor, so a later getXML writes no medicoPadrao
			// block.
			if (!checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected()) {
				textNomeMedico.setText("");
				medico = null;
			}
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Ties the doctor label, name field and search button to the checkbox, so all three are always
	 * enabled or disabled together.
	 */
	private void controlaCampoMedico() {
		buttonBuscaMedico.setEnabled(checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected());
		textNomeMedico.setEnabled(checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected());
		labelMedico.setEnabled(checkNaoEnviarDadosDoMedicoDaRequisicao.isSelected());
	}

	private void pesquisarMedico() {
		// A null result leaves the current doctor untouched. Otherwise the four med_ keys are read
		// from the table.
		Hashtable resultado = Pesquisas.medico(this, true);
		if (resultado != null) {
			textNomeMedico.setText(resultado.get("med_nome").toString());
			// Arguments go in the order conselho, crm, uf, nome, the same order setXML uses when
			// it rebuilds a doctor from XML.
			medico = new Medico(resultado.get("med_conselho").toString(), resultado.get("med_crm").toString(), resultado.get("med_uf").toString(), resultado.get("med_nome").toString());
		}
	}

	private void iniciar() {
		// Three-column grid: labels sit in column 0 and fields span columns 1–2. The single cons
		// object is reused and changed step by step, so every value set earlier carries over until
		// it is overwritten.
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		cons.gridwidth = 1;
		cons.gridheight = 1;

		Dimension dimensionLabels = new Dimension(77, 20);
		JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", dimensionLabels);
		lblLote.setMinimumSize(dimensionLabels);
		getPanelCentral().add(lblLote, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		textLote.setPreferredSize(new Dimension(200, 20));
		textLote.setMinimumSize(new Dimension(200, 20));
		getPanelCentral().add(textLote, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:", dimensionLabels);
		lblCodigo.setMinimumSize(dimensionLabels);
		getPanelCentral().add(lblCodigo, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		textCodigo.setPreferredSize(new Dimension(200, 20));
		textCodigo.setMinimumSize(new Dimension(200, 20));
		getPanelCentral().add(textCodigo, cons);

		cons.gridx = 0;
		// Rows 2 and 4 stay empty. GridBagLayout gives empty rows no height, so the skipped
		// numbers do not add space.
		cons.gridy = 3;
		cons.gridwidth = 1;
		JLabel lblChave = ComponenteFactory.novoJLabel("Senha:", dimensionLabels);
		lblChave.setMinimumSize(dimensionLabels);
		getPanelCentral().add(lblChave, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		textSenha.setPreferredSize(new Dimension(150, 20));
		textSenha.setMinimumSize(new Dimension(150, 20));
		getPanelCentral().add(textSenha, cons);

		cons.gridx = 0;
		cons.gridy = 5;
		cons.gridwidth = 1;
		JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", dimensionLabels);
		getPanelCentral().add(lblService, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		textEndWebService.setPreferredSize(new Dimension(200, 20));
		textEndWebService.setMinimumSize(new Dimension(200, 20));
		getPanelCentral().add(textEndWebService, cons);

		cons.gridx = 0;
		cons.gridy = 6;
		cons.gridwidth = 3;
		getPanelCentral().add(checkEnviaLoteUsandoWebService, cons);

		cons.gridx = 0;
		cons.gridy = 7;
		cons.gridwidth = 3;
		getPanelCentral().add(checkEnvioAutomatico, cons);

		cons.gridx = 0;
		cons.gridy = 8;
		cons.gridwidth = 3;
		getPanelCentral().add(checkNaoEnviarDadosDoMedicoDaRequisicao, cons);

		cons.gridx = 0;
		cons.gridy = 9;
		cons.gridwidth = 3;
		getPanelCentral().add(checkImportarResultadoPdf, cons);

		cons.gridx = 0;
		cons.gridy = 10;
		cons.gridwidth = 3;
		getPanelCentral().add(checkSolicitarCnes, cons);

		cons.gridx = 0;
		cons.gridy = 11;
		cons.gridwidth = 1;
		labelMedico = ComponenteFactory.novoJLabel("Médico padrão:", dimensionLabels);
		getPanelCentral().add(labelMedico, cons);

		cons.gridx = 1;
		textNomeMedico.setEditable(false);
		textNomeMedico.setPreferredSize(new Dimension(150, 20));
		textNomeMedico.setMinimumSize(new Dimension(150, 20));
		getPanelCentral().add(textNomeMedico, cons);

		// Side insets and horizontal weight are set to zero so the 19×19 search button keeps its
		// size next to the name field. Both are restored before the header button is placed.
		cons.insets.left = 0;
		cons.insets.right = 0;
		cons.gridx = 2;
		cons.weightx = 0.0;
		buttonBuscaMedico.setPreferredSize(new Dimension(19, 19));
		buttonBuscaMedico.setMinimumSize(new Dimension(19, 19));
		getPanelCentral().add(buttonBuscaMedico, cons);

		cons.gridx = 0;
		cons.gridy = 12;
		cons.gridwidth = 1;
		JLabel labelObservacao = ComponenteFactory.novoJLabel("Enviar Obs.:", dimensionLabels);
		getPanelCentral().add(labelObservacao, cons);

		cons.gridx = 1;
		cons.gridwidth = 2;
		comboObservacao.setSize(textEndWebService.getSize());
		getPanelCentral().add(comboObservacao, cons);

		cons.insets.left = 1;
		cons.insets.right = 1;
		cons.gridx = 0;
		cons.gridy = 13;
		cons.weightx = 0.5;
		cons.gridwidth = 3;
		getPanelCentral().add(buttonConfigurarCabecalhoEtiqueta, cons);

		// The fixed size set after pack overrides the packed size, so the dialog always opens at
		// 360×370.
		pack();
		setSize(new Dimension(360, 370));

		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textLote);

		checkNaoEnviarDadosDoMedicoDaRequisicao.addActionListener(this);
		checkEnviaLoteUsandoWebService.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unticking web-service sending also unticks automatic sending. Together with the
				// listener below, this keeps the rule that automatic sending implies web-service
				// sending.
				if (checkEnviaLoteUsandoWebService.isSelected()) {
					buttonConfigurarCabecalhoEtiqueta.setEnabled(true);
					checkSolicitarCnes.setEnabled(true);
				} else {
					buttonConfigurarCabecalhoEtiqueta.setEnabled(false);
					checkEnvioAutomatico.setSelected(false);
					checkSolicitarCnes.setEnabled(false);
				}
			}
		});
		checkEnvioAutomatico.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking automatic sending forces web-service sending on and enables the header
				// button. It does not enable the CNES box.
				if (checkEnvioAutomatico.isSelected()) {
					checkEnviaLoteUsandoWebService.setSelected(true);
					buttonConfigurarCabecalhoEtiqueta.setEnabled(true);
				}
			}
		});
		buttonConfigurarCabecalhoEtiqueta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new editor is created on every click and preloaded with the current header
				// when one exists. After setVisible returns, a non-empty document replaces the
				// stored header and an empty one keeps the old header.
				EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
				if (!Funcoes.textoVazio(xmlCabecalhoEtiqueta)) {
					termica.setDocumento(xmlCabecalhoEtiqueta);
				}
				termica.setVisible(true);
				if (!Funcoes.textoVazio(termica.getDocumento())) {
					xmlCabecalhoEtiqueta = termica.getDocumento();
				}
			}
		});

	}

	@Override
	public boolean acaoOk() {
		if (checkEnviaLoteUsandoWebService.isSelected()) {
			if (Funcoes.textoVazio(textCodigo.getText())) {
				Funcoes.mensagem(this, "Informe o campo código.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigo);
				return false;
			}
			if (Funcoes.textoVazio(textSenha.getText())) {
				Funcoes.mensagem(this, "Informe o campo senha.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			}
			if (Funcoes.textoVazio(textEndWebService.getText())) {
				Funcoes.mensagem(this, "Informe o campo Web services.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textEndWebService);
				return false;
			}
		}
		if (Funcoes.textoVazio(textSenha.getText())) {
			Funcoes.mensagem(this, "Não foi especificado uma senha", Funcoes.MENSAGEM_ERRO);
		} else if (Funcoes.textoVazio(textCodigo.getText())) {
			Funcoes.mensagem(this, "Não foi especificado um código válido", Funcoes.MENSAGEM_ERRO);
		} else {
			return true;
		}
		return false;
	}
}
