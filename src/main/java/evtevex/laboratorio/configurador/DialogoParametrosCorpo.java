/*
 * Implements a modal dialog that edits an exam's body-level parameters: flag checkboxes, four
 * condition/message expression pairs, highlighting of reference values with their colors, an
 * action to run on result conference, and the automatic-conference settings. A caller loads the
 * current state with setAtributos, shows the dialog, checks ok(), then reads the result back as a
 * tag string from getAtributos. The values from setCamposBanco, setCamposExame and setPagina are
 * passed to every expression editor and, for exam fields, to the action configurator. The static
 * destacarValorReferencia flag is shared by all instances and updated from the highlight checkbox.
 */
package evtevex.laboratorio.configurador;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.acoes.AbstractAcoes;
import evtevex.laboratorio.configurador.acoes.FabricaAcoes;
import evtevex.laboratorio.configurador.componente.ConfigurarCorValorReferencia;
import evtevex.laboratorio.configurador.expressao.DialogoExpressao;
import evtevex.laboratorio.configurador.expressao.EstiloDocumento;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The expression panes are read-only, so their text changes only through setAtributos or through
 * the "..." buttons that actionPerformed dispatches by comparing the event source against each
 * button field.
 */
public class DialogoParametrosCorpo extends JDialog implements DisposeListener, ActionListener {

	/**
	 * These names are the tags inside the conferenciaAutomatica block that
	 * getXmlConferenciaAutomatica writes and setAtributos reads back.
	 */
	public static final String QTDE_RESULTADOS_CONFERENCIA_AUTOMATICA = "qtdeMinResultados";
	public static final String TIPO_CALCULO_CONFERENCIA_AUTOMATICA = "tipoCalculo";
	public static final String CONFERENCIA_AUTOMATICA = "conferenciaAutomatica";
	/**
	 * The TIPO_CALCULO strings are both the combo items and the values stored in the XML.
	 * setAtributos selects by string equality, so changing a label stops previously stored values
	 * from matching.
	 */
	public static final String TIPO_CALCULO_DESATIVADA = "Desativada";
	public static final String TIPO_CALCULO_VALORES_NORMAIS = "Valores normais";
	public static final String TIPO_CALCULO_AMBOS = "Valores normais e média";
	public static final String TIPO_CALCULO_VALORESNORMAIS_MEDIA = "Valores normais ou média";
	public static final String TIPO_CALCULO_MEDIA = "Média";

	private JCheckBox checkHistorico = new JCheckBox("Permitir modificação de campo histórico");
	private JCheckBox checkPaginas = new JCheckBox("Reposicionar componentes entre páginas");
	private JCheckBox checkParcial = new JCheckBox("Não remover campos ao Salvar Parcial");
	private JCheckBox checkValidarItemVazio = new JCheckBox("Validar item vazio ao gravar o resultado");
	private JCheckBox checkDestacarValorReferenciaImpressao = new JCheckBox("Destacar valor de referência na impressão");

	/**
	 * Each pane receives an EstiloDocumento below as its styled document. Its text becomes one
	 * CDATA tag in getAtributos.
	 */
	private JTextPane textCondicao = new JTextPane();
	private JTextPane textMensagem = new JTextPane();
	private JTextPane textValidacao = new JTextPane();
	private JTextPane textMensagemValidacao = new JTextPane();
	private JTextPane textValidacaoCompulsoria = new JTextPane();
	private JTextPane textMensagemValidacaoCompulsoria = new JTextPane();
	private JTextPane textValidacaoResultadoCritico = new JTextPane();
	private JTextPane textMensagemValidacaoResultadoCritico = new JTextPane();

	/**
	 * Every button registers this dialog as its listener through the factory, so each new button
	 * also needs a branch in actionPerformed.
	 */
	private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
	private JButton buttonCondicao = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 22));
	private JButton buttonMensagem = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 22));
	private JButton buttonValidacao = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 22));
	private JButton buttonMensagemValidacao = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));
	private JButton buttonValidacaoCompulsoria = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));
	private JButton buttonMensagemValidacaoCompulsoria = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));
	private JButton buttonValidacaoResultadoCritico = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));
	private JButton buttonMensagemValidacaoResultadoCritico = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));
	private JButton buttonConfigurarAcao = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(22, 22));

	private JButton buttonCoresValidacao = ComponenteFactory.novoJButton("...", '\0', this, null,
			new Dimension(22, 22));

	/**
	 * iniciar fills this combo with a blank item at index 0 and then the conference-type actions.
	 * Index 0 means "no action", and getAtributos discards the stored action XML when it is
	 * selected.
	 */
	private JComboBox comboAcao = ComponenteFactory.novoJComboBox(new String[0], this, null);
	/**
	 * The item order carries meaning: indexes 0 and 1 (Desativada, Valores normais) clear the
	 * quantity field in getXmlConferenciaAutomatica. Indexes 2 to 4 involve the average and
	 * require a quantity between 1 and 10.
	 */
	private JComboBox comboTipoCalculo = ComponenteFactory.novoJComboBox(new String[] { TIPO_CALCULO_DESATIVADA,
			TIPO_CALCULO_VALORES_NORMAIS, TIPO_CALCULO_MEDIA, TIPO_CALCULO_AMBOS, TIPO_CALCULO_VALORESNORMAIS_MEDIA },
			this, null);
	/**
	 * Holds the minimum number of previous results. It is enabled, required and range-checked only
	 * for the three average-based calculation types.
	 */
	private TTextField textQtMinimaResultado = new TTextField(2, TTextField.INTEIRO);
	private final JLabel labelResultadosAnteriores = new JLabel("Quantidade de resultados anteriores para cálculo:");
	private final JLabel labelTiposDeCalculo = new JLabel("Tipos de cálculo:");

	/**
	 * These wrap the matching panes and are installed with setStyledDocument in iniciar. Before
	 * that, each pane still uses its default document.
	 */
	EstiloDocumento docCondicao = new EstiloDocumento(textCondicao);
	EstiloDocumento docMensagem = new EstiloDocumento(textMensagem);
	EstiloDocumento docValidacao = new EstiloDocumento(textValidacao);
	EstiloDocumento docMensagemValidacao = new EstiloDocumento(textMensagemValidacao);
	EstiloDocumento docValidacaoCompulsoria = new EstiloDocumento(textValidacaoCompulsoria);
	EstiloDocumento docMensagemValidacaoCompulsoria = new EstiloDocumento(textMensagemValidacaoCompulsoria);
	EstiloDocumento docValidacaoResultadoCritico = new EstiloDocumento(textValidacaoResultadoCritico);
	EstiloDocumento docMensagemValidacaoResultadoCritico = new EstiloDocumento(textMensagemValidacaoResultadoCritico);

	/**
	 * These start as empty arrays, and the setters ignore null, so the expression editors and the
	 * action configurator never receive null here.
	 */
	String[] camposExame = new String[0];
	String[] camposBanco = new String[0];

	/**
	 * Passed unchanged to every expression editor. It stays null if setPagina is never called.
	 */
	Pagina pagina;

	/**
	 * Holds the configured conference action's XML. setAtributos stores the content of a single
	 * acao element, and configurarAcao stores a string already wrapped in acoesexame. getAtributos
	 * handles both forms.
	 */
	private String xmlAcaoConferir = null;
	private String xmlConferirAutomatico = null;

	/**
	 * Set only in actionPerformed. It is false after Cancel and true only after OK passes both
	 * validations.
	 */
	boolean ok;
	/**
	 * Color XML from the color editor or from the corValorReferencia tag. getAtributos appends it
	 * verbatim.
	 */
	private String coresValorReferencia;

	/**
	 * Being static, the last value written by any instance is what isDestacarValorReferencia
	 * returns, even after that dialog is disposed.
	 */
	private static boolean destacarValorReferencia;
	public static final String TAG_VALIDARITEMVAZIO = "validarItemVazio";
	public static final String TAG_DESTACARVALORREFERENCIA = "destacarValorReferencia";
	public static final String TAG_CORREFERENCIA = "corValorReferencia";

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, null included, so callers must
	 * check the result before use.
	 */
	public static DialogoParametrosCorpo novaInstancia(Object pai, String titulo) {
		if (pai instanceof Frame)
			return new DialogoParametrosCorpo((Frame) pai, titulo);
		else if (pai instanceof Dialog)
			return new DialogoParametrosCorpo((Dialog) pai, titulo);
		else
			return null;
	}

	/**
	 * The dialog is modal, so setVisible(true) blocks the caller until dispose. iniciar must run
	 * before any setter, because it fills the combos.
	 */
	public DialogoParametrosCorpo(Frame pai, String titulo) {
		super(pai, titulo, true);
		iniciar();
	}

	public DialogoParametrosCorpo(Dialog pai, String titulo) {
		super(pai, titulo, true);
		iniciar();
	}

	/**
	 * Opening an expression editor follows the same steps for every pair: pick the title and type
	 * (1 for a condition, 0 for a message), seed it with the pane's text and the field/page
	 * context, and show it modally. Once it closes, the pane receives whatever getExpressao
	 * returns.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == buttonOk || o == buttonCancelar) {
			// ok becomes true only when OK is pressed and both validations pass.
			boolean confirmar = o == buttonOk;
			// && short-circuits, so the action check runs only if the automatic-conference check
			// passes, and at most one warning appears. If OK fails validation, the dialog stays
			// open for correction.
			ok = confirmar && validaConferenciaAutomatica() && validarAcoesGrupoSanguineo();
			if (!confirmar || ok)
				dispose();
		} else if (o == buttonCondicao || o == buttonMensagem) {
			// Because the editor is modal, setVisible returns only after it closes, which is why
			// getExpressao is read on the following line.
			DialogoExpressao de = DialogoExpressao.novaInstancia(this, o == buttonCondicao ? "Condição para salvar o exame" : "Mensagem de Erro", o == buttonCondicao ? 1 : 0);
			if (de != null) {
				de.setExpressao(o == buttonCondicao ? textCondicao.getText() : textMensagem.getText());
				de.setCamposBanco(camposBanco);
				de.setCamposExame(camposExame);
				de.setPagina(pagina);
				de.setVisible(true);
				(o == buttonCondicao ? textCondicao : textMensagem).setText(de.getExpressao());
			}
		} else if (o == buttonValidacao || o == buttonMensagemValidacao) {
			// The same pattern applies to the support-laboratory validation pair.
			DialogoExpressao de = DialogoExpressao.novaInstancia(this, o == buttonValidacao ? "Validação do resultado de laboratório de apoio" : "Mensagem de Validação", o == buttonValidacao ? 1 : 0);
			if (de != null) {
				de.setExpressao(o == buttonValidacao ? textValidacao.getText() : textMensagemValidacao.getText());
				de.setCamposBanco(camposBanco);
				de.setCamposExame(camposExame);
				de.setPagina(pagina);
				de.setVisible(true);
				(o == buttonValidacao ? textValidacao : textMensagemValidacao).setText(de.getExpressao());
			}
		} else if (o == buttonValidacaoCompulsoria || o == buttonMensagemValidacaoCompulsoria) {
			// For this pair and the critical-result pair below, the defaults are set for the
			// condition button and overridden when the message button fired.
			String titulo = "Condição para salvar o exame para notificação compulsória";
			int tipo = 1;
			if (o == buttonMensagemValidacaoCompulsoria) {
				titulo = "Mensagem de Validação";
				tipo = 0;
			}

			DialogoExpressao de = DialogoExpressao.novaInstancia(this, titulo, tipo);

			// This guard matches the null checks in the branches above, since novaInstancia may
			// return null.
			if (!Funcoes.objectIsNull(de)) {
				de.setExpressao(o == buttonValidacaoCompulsoria ? textValidacaoCompulsoria.getText() : textMensagemValidacaoCompulsoria.getText());
				de.setCamposBanco(camposBanco);
				de.setCamposExame(camposExame);
				de.setPagina(pagina);
				de.setVisible(true);
				(o == buttonValidacaoCompulsoria ? textValidacaoCompulsoria : textMensagemValidacaoCompulsoria).setText(de.getExpressao());
			}
		} else if (o == buttonValidacaoResultadoCritico || o == buttonMensagemValidacaoResultadoCritico) {
			// The critical-result pair follows the compulsory pair step for step, only with its
			// own panes and title.
			String titulo = "Condição para salvar o exame para Resultado Crítico";
			int tipo = 1;
			if (o == buttonMensagemValidacaoResultadoCritico) {
				titulo = "Mensagem de Validação";
				tipo = 0;
			}

			DialogoExpressao de = DialogoExpressao.novaInstancia(this, titulo, tipo);

			if (!Funcoes.objectIsNull(de)) {
				de.setExpressao(o == buttonValidacaoResultadoCritico ? textValidacaoResultadoCritico.getText()
						: textMensagemValidacaoResultadoCritico.getText());
				de.setCamposBanco(camposBanco);
				de.setCamposExame(camposExame);
				de.setPagina(pagina);
				de.setVisible(true);
				(o == buttonValidacaoResultadoCritico ? textValidacaoResultadoCritico : textMensagemValidacaoResultadoCritico)
						.setText(de.getExpressao());
			}
		} else if (o == buttonConfigurarAcao) {
			configurarAcao();
		} else if (o == buttonCoresValidacao) {
			configurarCorValorReferencia();
		}
	}

	/**
	 * The current colors are handed to the editor, and coresValorReferencia is replaced only when
	 * the editor reports OK. A XMLStringBuilderException is shown in an error dialog and leaves
	 * the colors unchanged.
	 */
	private void configurarCorValorReferencia() {
		try {
			ConfigurarCorValorReferencia config = ConfigurarCorValorReferencia.novaInstancia(this);
			config.setXmlCores(coresValorReferencia);
			config.setVisible(true);
			if (config.getOK()) {
				coresValorReferencia = config.getXmlCores();
			}
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * This does nothing while the blank item (index 0) is selected. The saved XML is passed in
	 * first so the configurator starts from the previous setup, and only on success is the field
	 * replaced with the action's XML wrapped in acoesexame.
	 */
	private void configurarAcao() {
		if (comboAcao.getSelectedIndex() > 0 && comboAcao.getSelectedItem() instanceof AbstractAcoes) {
			AbstractAcoes acao = (AbstractAcoes) comboAcao.getSelectedItem();
			if (acao != null) {
				acao.setXML(xmlAcaoConferir);
				if (acao.executarConfigurador(this, camposExame)) {
					xmlAcaoConferir = "<acoesexame>";
					xmlAcaoConferir += acao.getXML();
					xmlAcaoConferir += "</acoesexame>";
				}
			} else {
				Funcoes.mensagem(this, "Não foi possível obter a ação do exame", Funcoes.MENSAGEM_ERRO);
			}
		}
	}

	/**
	 * Builds the conferenciaAutomatica block from the combo and the quantity field, each value
	 * wrapped in CDATA. As a side effect it empties the quantity field on screen for the two types
	 * that do not use it.
	 */
	private String getXmlConferenciaAutomatica() {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir(CONFERENCIA_AUTOMATICA);

		xml.escrever(TIPO_CALCULO_CONFERENCIA_AUTOMATICA,
				StringUtil.preencheCData((String) comboTipoCalculo.getSelectedItem()));

		// For example, "Valores normais" (index 1) clears a typed "5", so qtdeMinResultados is
		// written empty. "Média" (index 2) keeps the value.
		if (comboTipoCalculo.getSelectedIndex() < 2) {// Limpa a quantidade se a
			// conferência
			// automática estiver
			// desativada ou for
			// por valores normais
			textQtMinimaResultado.clear();
		}
		// The quantity tag is always written, even when empty, so setAtributos always finds it.
		xml.escrever(QTDE_RESULTADOS_CONFERENCIA_AUTOMATICA,
				StringUtil.preencheCData(textQtMinimaResultado.getText()));

		
		// If closing the tag fails, the error is shown and null is returned. getAtributos checks
		// the result before appending it.
		try {
			xml.fechar(CONFERENCIA_AUTOMATICA);
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}

		return xml.getXML();
	}

	/**
	 * Used only as context for the expression editors.
	 */
	public void setPagina(Pagina pag) {
		pagina = pag;
	}

	/**
	 * A null argument leaves the previous array in place, so the default empty array survives.
	 */
	public void setCamposBanco(String[] campos) {
		if (campos != null)
			camposBanco = campos;
	}

	public void setCamposExame(String[] campos) {
		if (campos != null)
			camposExame = campos;
	}

	/**
	 * Fills every control from the tag string, stripping CDATA from the expressions. A null
	 * argument leaves all controls at their current state.
	 */
	public void setAtributos(String atributos) {
		if (atributos != null) {
			textCondicao.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos, "condicao")));
			textMensagem.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos, "mensagemErro")));
			textValidacao.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos, "validacao")));
			textMensagemValidacao.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos, "mensagemValidacao")));
			textValidacaoCompulsoria.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos, "validacaoCompulsoria")));
			textMensagemValidacaoCompulsoria.setText(StringUtil
					.limpaCdata(StringUtil.getValor(atributos, "mensagemCompulsoria")));
			textValidacaoResultadoCritico.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos,
					"validacaoResultadoCritico")));
			textMensagemValidacaoResultadoCritico.setText(StringUtil.limpaCdata(StringUtil.getValor(atributos,
					"mensagemResultadoCritico")));
			checkHistorico.setSelected(StringUtil.getBoolean(atributos, "modificarHistorico"));
			checkParcial.setSelected(StringUtil.getBoolean(atributos, "naoRemoverParcial"));
			checkValidarItemVazio.setSelected(StringUtil.getBoolean(atributos, TAG_VALIDARITEMVAZIO));
			checkDestacarValorReferenciaImpressao.setSelected(StringUtil.getBoolean(atributos,
					TAG_DESTACARVALORREFERENCIA));
			// Syncs the color button and the static flag with the loaded value. The listener added
			// next keeps both in step when the user toggles the box afterwards.
			buttonCoresValidacao.setEnabled(checkDestacarValorReferenciaImpressao.isSelected());
			destacarValorReferencia = StringUtil.getBoolean(atributos, TAG_DESTACARVALORREFERENCIA);
			checkDestacarValorReferenciaImpressao.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					buttonCoresValidacao.setEnabled(checkDestacarValorReferenciaImpressao.isSelected());
					destacarValorReferencia = checkDestacarValorReferenciaImpressao.isSelected();
				}
			});
			// Colors replace the field only when the tag is non-empty, so a string without them
			// keeps any colors already held.
			String cor = StringUtil.getValor(atributos, TAG_CORREFERENCIA);
			if (!Funcoes.textoVazio(cor)) {
				coresValorReferencia = cor;
			}
			// A missing or blank reposicionarComponentes tag defaults to checked, matching the
			// default set in iniciar. Only an explicit value is read as a boolean.
			if (StringUtil.getValor(atributos, "reposicionarComponentes").trim().length() == 0) {
				checkPaginas.setSelected(true);
			} else {
				checkPaginas.setSelected(StringUtil.getBoolean(atributos, "reposicionarComponentes"));
			}

			// The acoesexame block is split into acao elements. Each one whose tipo maps, through
			// FabricaAcoes, to a CONFERENCIA_RESULTADO action is stored and selected in the combo.
			// If several match, the last one wins.
			String xmlAcoes = StringUtil.getValor(atributos, "acoesexame", false, null, false);
			if (!Funcoes.textoVazio(xmlAcoes)) {
				String[] acoes = StringUtil.getValores(xmlAcoes, "acao");
				if (acoes != null && acoes.length > 0)
					for (String acao : acoes) {
						if (!Funcoes.textoVazio(acao)) {
							String nomeInterno = StringUtil.getValor(acao, "tipo", false, null, true);
							if (!Funcoes.textoVazio(nomeInterno)) {
								AbstractAcoes acaoAux = FabricaAcoes.getAcaoNomeInterno(nomeInterno);
								if (acaoAux != null
										&& acaoAux.getTipoEvento().equals(AbstractAcoes.TiposEventosAcoes.CONFERENCIA_RESULTADO)) {
									xmlAcaoConferir = acao;
									/*
									 * Seleciona a ação no combo
									 */
									if (!Funcoes.textoVazio(nomeInterno))
										comboAcao.setSelectedItem(FabricaAcoes.getAcaoNomeInterno(nomeInterno));
								}
							}
						}
					}
			}

			/*
			 * Lê a conferência de resultado automática
			 */
			String xmlConferenciaAutomatica = StringUtil.getValor(atributos, CONFERENCIA_AUTOMATICA);

			// The stored type is applied with setSelectedItem. For a non-editable JComboBox, a
			// string that is not one of the items leaves the current selection unchanged.
			String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(xmlConferenciaAutomatica, TIPO_CALCULO_CONFERENCIA_AUTOMATICA));

			String qtdeResultados = StringUtil.limpaCdata(StringUtil.getValor(xmlConferenciaAutomatica,
					QTDE_RESULTADOS_CONFERENCIA_AUTOMATICA));
			comboTipoCalculo.setSelectedItem(tipoCalculo);
			textQtMinimaResultado.setText(qtdeResultados);

			// This mirrors the two combo listeners set in iniciar, so the field's enabled state
			// matches the loaded type even if no selection event fires.
			textQtMinimaResultado.setEnabled(tipoCalculo.equals(TIPO_CALCULO_MEDIA)
					|| tipoCalculo.equals(TIPO_CALCULO_AMBOS) || tipoCalculo.equals(TIPO_CALCULO_VALORESNORMAIS_MEDIA));

		}
	}

	/**
	 * Serializes the dialog as a sequence of tags in the same vocabulary setAtributos reads. Text
	 * and booleans ("true"/"false") are wrapped in CDATA, and the colors, action and conference
	 * blocks follow.
	 */
	public String getAtributos() {
		StringBuilder bui = new StringBuilder();

		bui.append(StringUtil.getTag("condicao", StringUtil.preencheCData(textCondicao.getText())));
		bui.append(StringUtil.getTag("mensagemErro", StringUtil.preencheCData(textMensagem.getText())));
		bui.append(StringUtil.getTag("validacao", StringUtil.preencheCData(textValidacao.getText())));
		bui.append(StringUtil.getTag("mensagemValidacao", StringUtil.preencheCData(textMensagemValidacao.getText())));
		bui.append(StringUtil.getTag("validacaoCompulsoria",
				StringUtil.preencheCData(textValidacaoCompulsoria.getText())));
		bui.append(StringUtil.getTag("mensagemCompulsoria",
				StringUtil.preencheCData(textMensagemValidacaoCompulsoria.getText())));
		bui.append(StringUtil.getTag("validacaoResultadoCritico",
				StringUtil.preencheCData(textValidacaoResultadoCritico.getText())));
		bui.append(StringUtil.getTag("mensagemResultadoCritico",
				StringUtil.preencheCData(textMensagemValidacaoResultadoCritico.getText())));
		bui.append(StringUtil.getTag("modificarHistorico", StringUtil.preencheCData(String.valueOf(checkHistorico.isSelected()))));
		bui.append(StringUtil.getTag("reposicionarComponentes", StringUtil.preencheCData(String.valueOf(checkPaginas.isSelected()))));
		bui.append(StringUtil.getTag("naoRemoverParcial", StringUtil.preencheCData(String.valueOf(checkParcial.isSelected()))));
		bui.append(StringUtil.getTag(TAG_VALIDARITEMVAZIO, StringUtil.preencheCData(String.valueOf(checkValidarItemVazio.isSelected()))));
		bui.append(StringUtil.getTag(TAG_DESTACARVALORREFERENCIA, StringUtil.preencheCData(String.valueOf(checkDestacarValorReferenciaImpressao.isSelected()))));
		if (!Funcoes.textoVazio(coresValorReferencia))
			bui.append(coresValorReferencia.toString());

		// Selecting the blank action drops any action XML, including one loaded by setAtributos,
		// so it is neither written nor kept.
		if (comboAcao.getSelectedIndex() == 0)
			xmlAcaoConferir = "";

		if (!Funcoes.textoVazio(xmlAcaoConferir)) {

			// Content stored by setAtributos lacks the wrapper and is re-wrapped here. For a
			// loaded content X, the field becomes <acoesexame><acao>X</acao></acoesexame>. XML
			// from configurarAcao already contains acoesexame and is appended as is.
			if (!xmlAcaoConferir.contains("acoesexame")) {
				StringBuilder acao = new StringBuilder();
				acao.append("<").append("acoesexame").append(">");
				acao.append("<").append("acao").append(">");
				acao.append(xmlAcaoConferir);
				acao.append("</").append("acao").append(">");
				acao.append("</").append("acoesexame").append(">");
				xmlAcaoConferir = acao.toString();
			}

			bui.append(xmlAcaoConferir);
		}

		// The block is built twice, once for the check and once for the append. Each call also
		// repeats the quantity-clearing side effect.
		if (!Funcoes.textoVazio(getXmlConferenciaAutomatica()))
			bui.append(getXmlConferenciaAutomatica());

		return bui.toString();
	}

	/**
	 * Meaningful only after the modal dialog has closed.
	 */
	public boolean ok() {
		return ok;
	}

	/**
	 * Builds the layout: OK/Cancel on the south, and in the center, titled sections on rows 0 to 8
	 * of a GridBagLayout. The single cons object is mutated and reused for both the outer panel
	 * and the nested section panels, so gridx, gridy and weightx must be set before every add.
	 */
	private void iniciar() {
		getContentPane().setLayout(new BorderLayout());

		JPanel panel;
		getContentPane().add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.SOUTH);

		panel.add(buttonOk);
		panel.add(buttonCancelar);

		getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(2, 1, 2, 0);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;

		JPanel panelAux;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(),
				BorderFactory.createTitledBorder("Parâmetros")), cons);
		panelAux.add(checkHistorico, BorderLayout.CENTER);
		JPanel panelSouth = new JPanel();
		panelSouth.setLayout(new BoxLayout(panelSouth, BoxLayout.Y_AXIS));
		panelSouth.add(checkParcial);
		panelSouth.add(checkValidarItemVazio); 
		panelAux.add(panelSouth, BorderLayout.SOUTH);

		cons.gridy = 1;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(),
				BorderFactory.createTitledBorder("Páginas")), cons);
		panelAux.add(checkPaginas, BorderLayout.CENTER);

		cons.gridy = 2;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Condição do exame")), cons);

		// gridy is reset here for the rows inside the nested panel. gridx is still 0 from the
		// outer add.
		cons.gridy = 0;
		cons.weightx = 0.0;
		panelAux.add(ComponenteFactory.novoJLabel("Condição:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textCondicao.setEditable(false);
		textCondicao.setStyledDocument(docCondicao);
		textCondicao.setBorder(BorderFactory.createTitledBorder(""));
		textCondicao.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textCondicao, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonCondicao, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		panelAux.add(ComponenteFactory.novoJLabel("Mensagem de Erro:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textMensagem.setEditable(false);
		textMensagem.setStyledDocument(docMensagem);
		textMensagem.setBorder(BorderFactory.createTitledBorder(""));
		textMensagem.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textMensagem, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonMensagem, cons);

		// gridx must be reset to 0 after the inner rows left it at 2, or the next section would
		// land in column 2 of the outer grid.
		cons.gridy = 3;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Valor de referência")), cons);

		// The color button stays disabled until setAtributos syncs it with the highlight checkbox.
		buttonCoresValidacao.setEnabled(false);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.NONE;
		c2.gridx = 0;
		c2.gridy = 0;
		// The fixed 700-pixel width on the checkbox pushes the color button to the far right of
		// its section.
		checkDestacarValorReferenciaImpressao.setPreferredSize(new Dimension(700, 20));
		checkDestacarValorReferenciaImpressao.setMinimumSize(new Dimension(700, 20));
		panelAux.add(checkDestacarValorReferenciaImpressao, c2);
		c2.gridx++;
		panelAux.add(buttonCoresValidacao, c2);

		cons.gridy = 4;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Validação do resultado")), cons);

		cons.gridy = 0;
		cons.weightx = 0.0;
		panelAux.add(ComponenteFactory.novoJLabel("Condição:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textValidacao.setEditable(false);
		textValidacao.setStyledDocument(docValidacao);
		textValidacao.setBorder(BorderFactory.createTitledBorder(""));
		textValidacao.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textValidacao, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonValidacao, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		panelAux.add(ComponenteFactory.novoJLabel("Mensagem:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textMensagemValidacao.setEditable(false);
		textMensagemValidacao.setStyledDocument(docMensagemValidacao);
		textMensagemValidacao.setBorder(BorderFactory.createTitledBorder(""));
		textMensagemValidacao.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textMensagemValidacao, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonMensagemValidacao, cons);

		cons.gridy = 5;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Validação Compulsória")), cons);

		cons.gridy = 0;
		cons.weightx = 0.0;
		panelAux.add(ComponenteFactory.novoJLabel("Condição:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textValidacaoCompulsoria.setEditable(false);
		textValidacaoCompulsoria.setStyledDocument(docValidacaoCompulsoria);
		textValidacaoCompulsoria.setBorder(BorderFactory.createTitledBorder(""));
		textValidacaoCompulsoria.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textValidacaoCompulsoria, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonValidacaoCompulsoria, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		panelAux.add(ComponenteFactory.novoJLabel("Mensagem:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textMensagemValidacaoCompulsoria.setEditable(false);
		textMensagemValidacaoCompulsoria.setStyledDocument(docMensagemValidacaoCompulsoria);
		textMensagemValidacaoCompulsoria.setBorder(BorderFactory.createTitledBorder(""));
		textMensagemValidacaoCompulsoria.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textMensagemValidacaoCompulsoria, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonMensagemValidacaoCompulsoria, cons);

		cons.gridy = 6;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Validação resultado crítico")), cons);

		cons.gridy = 0;
		cons.weightx = 0.0;
		panelAux.add(ComponenteFactory.novoJLabel("Condição:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textValidacaoResultadoCritico.setEditable(false);
		textValidacaoResultadoCritico.setStyledDocument(docValidacaoResultadoCritico);
		textValidacaoResultadoCritico.setBorder(BorderFactory.createTitledBorder(""));
		textValidacaoResultadoCritico.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textValidacaoResultadoCritico, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonValidacaoResultadoCritico, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		panelAux.add(ComponenteFactory.novoJLabel("Mensagem:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		textMensagemValidacaoResultadoCritico.setEditable(false);
		textMensagemValidacaoResultadoCritico.setStyledDocument(docMensagemValidacaoResultadoCritico);
		textMensagemValidacaoResultadoCritico.setBorder(BorderFactory.createTitledBorder(""));
		textMensagemValidacaoResultadoCritico.setPreferredSize(new Dimension(400, 22));
		panelAux.add(textMensagemValidacaoResultadoCritico, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonMensagemValidacaoResultadoCritico, cons);

		cons.gridy = 7;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Ação ao conferir")), cons);

		cons.gridy = 0;
		cons.weightx = 0.0;
		panelAux.add(ComponenteFactory.novoJLabel("Ação:", new Dimension(140, 22)), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		comboAcao.setPreferredSize(new Dimension(400, 22));
		panelAux.add(comboAcao, cons);
		cons.gridx = 2;
		cons.weightx = 0.0;
		panelAux.add(buttonConfigurarAcao, cons);

		cons.gridy = 8;
		cons.gridx = 0;
		panel.add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Conferência automática (interface)")), cons);
		// This section uses its own constraints. The combo spans columns 1 and 2 and stretches
		// horizontally. The label on row 1 spans columns 0 and 1, which is why the quantity field
		// goes at gridx 2.
		GridBagConstraints consConf = new GridBagConstraints();
		consConf.anchor = GridBagConstraints.WEST;
		consConf.fill = GridBagConstraints.NONE;
		consConf.gridheight = 1;
		consConf.gridwidth = 1;
		consConf.gridx = 0;
		consConf.gridy = 0;
		consConf.insets = new Insets(1, 1, 1, 1);
		consConf.weightx = 0;
		consConf.weighty = 0;
		panelAux.add(labelTiposDeCalculo, consConf);
		consConf.gridx += 1;
		consConf.fill = GridBagConstraints.HORIZONTAL;

		consConf.weightx = 1;
		consConf.gridwidth = 2;
		// The small preferred and minimum width lets the horizontal fill with weightx 1 set the
		// combo's actual width, rather than the length of its longest item.
		comboTipoCalculo.setPreferredSize(new Dimension(20, 22));
		comboTipoCalculo.setMinimumSize(new Dimension(20, 22));
		panelAux.add(comboTipoCalculo, consConf);
		consConf.gridy += 1;
		consConf.gridx = 0;
		consConf.gridwidth = 2;

		consConf.weightx = 0;
		consConf.fill = GridBagConstraints.NONE;

		textQtMinimaResultado.setPreferredSize(new Dimension(80, 22));
		textQtMinimaResultado.setMinimumSize(new Dimension(80, 22));
		panelAux.add(labelResultadosAnteriores, consConf);
		consConf.gridx += 2;
		panelAux.add(textQtMinimaResultado, consConf);

		// This blank first item is what makes index 0 mean "no action" in configurarAcao,
		// getAtributos and validarAcoesGrupoSanguineo.
		comboAcao.addItem("");
		for (AbstractAcoes acao : FabricaAcoes.getAcoesTipoEvento(AbstractAcoes.TiposEventosAcoes.CONFERENCIA_RESULTADO)) {
			comboAcao.addItem(acao);
		}
		// Both listeners enable the quantity field only for the three average-based types. The
		// ItemListener reacts only to SELECTED events, while the ActionListener also fires when
		// the same item is chosen again.
		comboTipoCalculo.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					textQtMinimaResultado
							.setEnabled(e.getItem().equals(TIPO_CALCULO_MEDIA)
									|| e.getItem().equals(TIPO_CALCULO_AMBOS)
									|| e.getItem().equals(TIPO_CALCULO_VALORESNORMAIS_MEDIA));
			}

		});

		comboTipoCalculo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textQtMinimaResultado
						.setEnabled(comboTipoCalculo.getSelectedItem().equals(TIPO_CALCULO_MEDIA)
								|| comboTipoCalculo.getSelectedItem().equals(TIPO_CALCULO_AMBOS)
								|| comboTipoCalculo.getSelectedItem().equals(TIPO_CALCULO_VALORESNORMAIS_MEDIA));

			}
		});

		// The size is fixed to the packed preferred size, and the dialog is centered on its parent
		// before being shown.
		pack();
		setSize(getPreferredSize());
		setResizable(false);
		setLocationRelativeTo(getParent());
		// By default pages allow repositioning. setAtributos keeps this default when the stored
		// tag is blank.
		checkPaginas.setSelected(true);
	}

	/**
	 * Returns the static flag last set by any instance's setAtributos or highlight checkbox.
	 */
	public static boolean isDestacarValorReferencia() {
		return destacarValorReferencia;
	}

	/**
	 * Index 1 is the first action FabricaAcoes returned for conference events. Selecting it
	 * requires configured XML, either loaded or produced by configurarAcao, before OK is accepted.
	 * Other indexes pass without a check.
	 */
	private boolean validarAcoesGrupoSanguineo() {

		if (Funcoes.textoVazio(xmlAcaoConferir) && comboAcao.getSelectedIndex() == 1) {
			Funcoes.mensagem(this, "Ação para atualizar o grupo sanguíneo não configurada verifique", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	/**
	 * Applies only to the average-based types, which need a whole number from 1 to 10 in the
	 * quantity field. For example, "0" and "11" are rejected, while "1" and "10" pass. After a
	 * warning, focus moves to the field.
	 */
	private boolean validaConferenciaAutomatica() {

		boolean exigeQtdeMin = false;

		exigeQtdeMin = (comboTipoCalculo.getSelectedItem().equals(TIPO_CALCULO_MEDIA)
				|| comboTipoCalculo.getSelectedItem().equals(TIPO_CALCULO_AMBOS) || comboTipoCalculo
				.getSelectedItem().equals(TIPO_CALCULO_VALORESNORMAIS_MEDIA));

		if (exigeQtdeMin && Funcoes.textoVazio(textQtMinimaResultado.getText())) {
			Funcoes.mensagem(this, "Quantidade mínima de resultado anterior deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textQtMinimaResultado);
			return false;
		} else {
			if (exigeQtdeMin && !Funcoes.textoVazio(textQtMinimaResultado.getText())) {
				// Reached only with non-empty text, after the emptiness warning above has been
				// ruled out.
				int qtde = Integer.parseInt(textQtMinimaResultado.getText());
				if (qtde < 1 || qtde > 10) {
					Funcoes.mensagem(this, "A quantidade mínima deve ser maior ou igual a 1 e menor ou igual a 10.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textQtMinimaResultado);
					return false;
				}
			}
		}

		return true;
	}
}
