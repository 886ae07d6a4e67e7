/*
 * Swing panel that builds a batch of requisition exams to send to an external laboratory. The user
 * picks a laboratory in the combo and then adds requisitions in one of three ways: typing a
 * requisition or tube code, using the search dialog, or using the filter dialog. Each added
 * requisition becomes a row of modReq whose columns follow the campos array; exam lists travel
 * inside those cells and are moved between rows and Registro objects by objectToReg and RegToObj.
 * Selecting a row fills the two exam tables and colours them by exported state, laboratory
 * configuration and exam situation. Criar Lote runs criarLote, which filters exams, picks the
 * batch number, inserts the batch rows and hands the requisitions to the protocol's Exportador. If
 * the export reports printing, it saves, prints and prunes rows; otherwise it restores the exam
 * lists and calls the anular callback. The static SQL field holds the last statement built so
 * error messages can show it.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.ExamePardiniDao;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.service.cadastro.exame.ExameSetorService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.ConstrutorInsert;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The panel is its own listener: button and combo clicks go to actionPerformed, key releases on
 * the tables, text field and buttons go to keyReleased, and selection changes in the requisition
 * table go to valueChanged.
 */
public class CriaLoteExportacao extends IntegracaoLabExterno implements ActionListener, KeyListener,
		ListSelectionListener {

	/**
	 * Registro keys shared with the SQL aliases in getSqlRequisicao: EXA_EXPORTADO is true when
	 * exr_dataloteexterno is set, EXA_LAB_SELECIONADO is true when the exam has a configuration
	 * row for the selected laboratory, and BACKUP_LISTA_EXAMES is the campos slot that keeps the
	 * full exam list while criarLote works on a filtered one.
	 */
	public static final String EXA_EXPORTADO = "exa_exportado";
	public static final String EXA_LAB_SELECIONADO = "exa_externo";
	public static final String BACKUP_LISTA_EXAMES = "backup_lista_exames";
	public static final String COLUNA_CHAVE = "chave";
	public static final String EXR_SITUACAO = "exr_situacao";

	/**
	 * Result of verificaSituacaoRequisicao; the String overload of adicionarRequisicao turns every
	 * value other than REQ_OK into a warning and stops, with REQ_NAO_CADASTRADA falling into the
	 * default message.
	 */
	private enum SituacaoReq {
		REQ_OK, REQ_JA_ADICIONADA, REQ_NAO_CADASTRADA, NAO_CONTEM_EXAMES, EXAMES_JA_EXPORTADOS, ETIQUETA_NAO_LOCALIZADA, ETIQUETA_JA_ADICIONADA
	}

	/**
	 * Row colours used by renderizaTabela and the legends; the situation colours (falta material,
	 * recoleta, repetição) are applied after the exported and not-configured colours for the same
	 * row.
	 */
	private static final Color COR_EXPORTADO = ScreenUtil.clarearCor(Tipos.COR_CONFERIDO[0], 30);
	private static final Color COR_NAO_ENVIAR = ScreenUtil.clarearCor(Color.YELLOW, 125);
	private static final Color COR_SEM_DATANASCIMENTO = ScreenUtil.clarearCor(Color.RED, 180);
	private static final Color COR_FALTA_MATERIAL = new Color(255, 102, 102);
	private static final Color COR_RECOLETA = Tipos.COR_RECOLETA[0];
  private static final Color COR_REPETICAO = Tipos.COR_REPETICAO[0];
	
	/**
	 * Column indexes into campos and therefore into modReq rows: 1 is req_codigo, 4 listaexames, 5
	 * the backup list, 6 listaexamesrequisicao (exams shown under Outros Exames) and 13 the key
	 * compared by modReq.localizar.
	 */
	private static final int COLUNA_REQ = 1;
	private static final int COLUNA_EXAMES_EXPORTAR = 4;
	private static final int COLUNA_EXAMES_BACKUP = 5;
	public static final int COLUNA_EXAMES_NAO_EXPORTAR = 6;
	private static final int COLUNA_REQ_CHAVE = 13;

	public static final Color COR_SALDODEVEDOR = ScreenUtil.clarearCor(Color.BLUE, 120);
	public static final Color COR_FALTAGUIA = Color.ORANGE;
	
	/**
	 * User parameter that remembers the "Confirmar dados adicionais" check; read by
	 * marcaCheckDadosAdicionais and written at the end of criarLote.
	 */
	private static final String CONFIRMAR_DADOS_ADICIONAIS = "confirmarDadosAdicionais";
	/**
	 * Filters returned by DialogoFiltroExportacao; they stay null until the filter dialog is
	 * confirmed. filtroExame adds an exam-code clause to getSqlRequisicao, and filtroSetor drives
	 * the sector checks in adicionarRequisicao and validarExame.
	 */
	private String[] filtroSetor;
	private String[] filtroExame;
	private ExameSetorService serviceExameSetor = new ExameSetorService();
	/**
	 * Combo of external laboratories for the default branch; its selection sets labSelecionado,
	 * which nearly every method below reads without a null check.
	 */
	private JComboBox comboLaboratorio = ComponenteFactory.novoJComboBox(LaboratorioExterno.getDescricoes(
			Conexao.getStatement(), true, Variaveis.filialPadrao), this, true,
			new Dimension(150, 20));
	/**
	 * Field width is the sum of the branch, requisition and tube digit counts, so a full tube
	 * label fits; it accepts integers only.
	 */
	private TTextField textRequisicao = new TTextField(ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);
	private JButton buttonBuscaReq = ComponenteFactory.novoJButton(this, null, new Dimension(20,
			20), true);
	private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'i', this);
	private JCheckBox checkConfirmarDadosAdicionais = new JCheckBox("Confirmar dados adicionais");
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonCriarLote = ComponenteFactory.novoJButton("Criar Lote", 'L', this, null, null, false);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	
	public static final String LISTA_EXAMES_DESM_TELA = "listaexamestela";
	private JTable tableReq, tableExa, tableOutrosExa;
	/**
	 * Rows are added as full arrays of campos values by RegToObj, while only the first four
	 * columns have headers.
	 */
	private ModeloGridTable modReq = new ModeloGridTable(new String[] { "Fil.", "Requisição", "Paciente",
			"Data" });
	/**
	 * Both exam models map header/key pairs, so the same Registro objects from the requisition
	 * lists can be shown directly.
	 */
	private ModeloResultSet modExa = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao",
			"Mat.", "mco_abreviatura", "Sit.", EXR_SITUACAO, "Tubo/Rec.", "recipapresentacao");
	private ModeloResultSet modOutrosExa = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao",
			"Mat.", "mco_abreviatura", "Sit.", EXR_SITUACAO, "Tubo/Rec.", "recipapresentacao");
	private RendererRequisicao rendererReq = RendererRequisicao.novaInstancia(4, 4, -1, 4);
	private CorTableCellRenderer rendererExa = CorTableCellRenderer.novaInstancia(0, -1, 0, 0);
	private CorTableCellRenderer rendererOutrosExa = CorTableCellRenderer.novaInstancia(0, -1, 0, 0);
	/**
	 * Created on demand for the selected protocol in adicionarRequisicao and reset to null by
	 * limpar, so a new laboratory gets its own instance.
	 */
	private DadosAdicionais dadosAdicionais = null;
	/**
	 * Drives habilitarDesabilitarBotoes; set true by iniciar and novoLote and by selecting a
	 * laboratory, and false when the selection is empty or the user declines another batch.
	 */
	private boolean criandoLote;
	private LaboratorioExterno labSelecionado;
	private JLabel jLabelMsg = new JLabel();
	/**
	 * Order defines the column index of every value in modReq. req_obs and pac_cpf appear twice:
	 * objectToReg keeps the value from the later position, and RegToObj writes the same value into
	 * both positions.
	 */
	protected static final String[] campos = new String[] { "fil_codigo", "req_codigo", "pac_nome",
			"req_data", "listaexames", BACKUP_LISTA_EXAMES, "listaexamesrequisicao", "med_nome",
			"pac_datanasc", "req_idade", "req_peso",
			"req_totpago", "req_obs", COLUNA_CHAVE, "pac_codigo", "req_anomes", "med_conselho",
			"pac_sexo", "req_total", "req_dum", "med_uf", "req_hora", "req_deveguia", "med_crm",
			"req_altura", "req_dclinicos", "req_codigomae", "con_codigo", "con_razao", "pac_cpf",
			"pac_rg", "req_urgente", "pac_dadoclinico", "pac_nomesocial", "req_obs", "pac_cpf",
			"pac_celular", "pac_endereco", "pac_numeroendereco", "pac_complemento" };
	/**
	 * Last SQL text built by this class, appended to error messages; it is static, so any instance
	 * or static method that assigns it overwrites it.
	 */
	static String SQL;

	public CriaLoteExportacao() {
		iniciar();
	}

	public static long getModuloAcesso() {
		return 300600100L;
	}

	/**
	 * Dispatches on the event source; every branch ends in habilitarDesabilitarBotoes, so button
	 * states follow criandoLote and the row count after each action.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Closing removes everything from the parent container before hiding this panel.
		if (o == buttonFechar) {
			if (getParent() != null)
				getParent().removeAll();
			setVisible(false);
		} else if (o == buttonBuscaReq) {
			// Opens the requisition search dialog and adds the chosen requisition.
			pesquisarRequisicao();
		} else if (o == buttonFiltrar) {
			DialogoFiltroExportacao dfe = DialogoFiltroExportacao.novaInstancia(getTopLevelAncestor(),
					labSelecionado.codigoLab);
			if (dfe != null) {
				dfe.setVisible(true);
				if (dfe.getOk()) {
					filtroSetor = dfe.getFiltroSetor();
					filtroExame = dfe.getFiltroExame();
					textRequisicao.clear();
					for (Registro reg : dfe.getRequisicoesSelecionados()) {
						if (Funcoes.processarFuncaoNumeroTubo(null, textRequisicao)) {
							adicionarRequisicao(reg, "",
									ParametrosGerais.getDigitosTuboFilial(),
									ParametrosGerais.getDigitosTuboRequisicao());
						}
					}
					// After bulk adding, refreshes the model and selects the last row so the exam
					// tables show the most recently added requisition.
					atualizarModeloRequisicoes();
					TableUtil.selecionarLinha(tableReq, tableReq.getRowCount() - 1);
					renderizaTabela(modOutrosExa, rendererOutrosExa);
				}
			}

		} else if (o == buttonCancelar) {
			// Cancel asks for confirmation, then clears all tables and reloads the laboratory
			// combo.
			if (Funcoes.mensagem(this, "Deseja cancelar a criação de lote?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				limpar();
			}
		} else if (o == comboLaboratorio) {
			// A null selection (as after limpar) turns criandoLote off. For the two protocols
			// tested first, the web-service flags come from the configuration tags read by
			// StringUtil.getValor and default to FALSE when the tag is empty. For the protocol
			// that isLabHPardini tests, a differently spelled tag is looked up with indexOf and
			// StringUtil.getBoolean. Other protocols leave both inherited flags as they were.
			labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
			criandoLote = labSelecionado != null;
			if (criandoLote) {
				if (labSelecionado.protocolo == Protocolo.Alvaro
						|| labSelecionado.protocolo == Protocolo.EvtevexWS) {
					enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(labSelecionado.configuracao,
							"enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(
							labSelecionado.configuracao, "enviarLoteWebService")) : Boolean.FALSE;
					isEnviarRequisicaoWebService = !Funcoes.textoVazio(StringUtil.getValor(
							labSelecionado.configuracao, "envioAutomatico")) ? Boolean.valueOf(
							StringUtil.getValor(labSelecionado.configuracao, "envioAutomatico"))
							: Boolean.FALSE;
				} else if (isLabHPardini()) {
					enviarUsandoWS = labSelecionado.configuracao.indexOf("enviarLoteWebservice") > 0 ? StringUtil.getBoolean(
							labSelecionado.configuracao, "enviarLoteWebservice") : Boolean.FALSE;
					isEnviarRequisicaoWebService = labSelecionado.configuracao.indexOf("envioAutomatico") > 0 ? StringUtil.getBoolean(
							labSelecionado.configuracao, "envioAutomatico") : Boolean.FALSE;
				}
			}
			// Focus goes to the requisition field once a laboratory is chosen, otherwise back to
			// the combo.
			ScreenUtil.requisitarFoco(criandoLote ? (Component) textRequisicao : (Component) comboLaboratorio);
		} else if (o == buttonCriarLote) {
			// Four separate statements are handed down so the exporter can run queries while other
			// result sets are open; stEstorno is passed through for reversal work.
			Statement st = Conexao.getStatement(), st2 = Conexao.getStatement(), st3 = Conexao.getStatement(), stEstorno = Conexao.getStatement();

			// Printer names for each web-service exporter come from local parameters; the IndLab
			// printer is set to the empty string.
			ImpressorasLabExterno impressoras = new ImpressorasLabExterno();
			impressoras.setImpressoraAlvaro(ParametrosLocais.getParametro("impressoraWebServiceAlvaro"));
			impressoras.setImpressoraDiagnosticosBrasil(ParametrosLocais.getParametro("impressoraWebServiceDb"));
			impressoras.setImpressoraIndLab("");
			impressoras.setImpressoraEvtevexWS(ParametrosLocais.getParametro("impressoraEvtevexWs"));
			impressoras.setImpressoraMercolab(ParametrosLocais.getParametro("impressoraWebServiceMercolab"));
			impressoras.setImpressoraPardini(ParametrosLocais.getParametro("impressoraWebServiceHp"));
			impressoras.setImpressoraRedeWS(ParametrosLocais.getParametro("impressoraWebServiceRede"));
			impressoras.setImpressoraSoftLab(ParametrosLocais.getParametro("impressoraWebServiceSoftLab"));
			impressoras.setImpressoraShift(ParametrosLocais.getParametro("impressoraWebServiceShift"));
			impressoras.setImpressoraMaricondi(ParametrosLocais.getParametro("impressoraWebServiceMaricondi"));
			impressoras.setImpressoraSaoMarcos(ParametrosLocais.getParametro("impressoraWebServiceSm"));
			impressoras.setImpressoraEtqTriagem(ParametrosLocais.getParametro("impressoraEtqTriagem"));
			impressoras.setImpressoraEtqColeta(ParametrosLocais.getParametro("impressoraEtqColeta"));
			impressoras.setImpressoraRelatorio(ParametrosLocais.getParametro("impressoraRelatorio"));
			// All global and local parameters are read here and passed explicitly. The two lambdas
			// wrap Conexao.arquivaSQL and Conexao.anulaSQL and report failure by returning false
			// instead of throwing.
			criarLote(false, ParametrosGerais.getAgruparInterface(), st, st2, st3, Variaveis.login,
					ParametrosGerais.isAgruparGuiasInterface(),
					ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
					ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
					ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"),
					ParametrosGerais.isAgruparEtiquetaPorQtde(), ParametrosGerais.getTipoExportacaoInterface(),
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(),
					ParametrosGerais.isUtilizarCapacidadeTuboPrimario(),
					ParametrosGerais.getTipoIntegracao(),
					ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
					Funcoes.getNomeImpressorasLocais(), impressoras, ParametrosGerais.getTipoEtiquetaSoroteca(), () -> {
						try {
							Conexao.arquivaSQL();
							return true;
						} catch (Exception e2) {
							return false;
						}
					}, () -> {
						try {
							Conexao.anulaSQL();
							return true;
						} catch (Exception e3) {
							return false;
						}
					}, Variaveis.filialPadrao, stEstorno);
		} else if (o == buttonNovo) {
			novoLote();
		}
		habilitarDesabilitarBotoes();
	}

	/**
	 * Rebuilds both exam tables from the selected row's lists and runs only when exactly one row
	 * is selected. Sorting by code is skipped for Protocolo.DBV2, whose exams arrive ordered by
	 * exr_ordem from getSqlRequisicao. keyReleased also calls this with null to refresh after an
	 * exam is removed.
	 */
	public void valueChanged(ListSelectionEvent e) {
		modExa.limpar();
		modOutrosExa.limpar();
		rendererExa.limpar();
		rendererOutrosExa.limpar();

		if (tableReq.getSelectedRowCount() == 1) {
			Registro reg = objectToReg(tableReq.getSelectedRow());
			if (reg != null) {
				modExa.addRegistros((Collection) reg.getValor("listaexames"));
				modOutrosExa.addRegistros((Collection) reg.getValor(campos[COLUNA_EXAMES_NAO_EXPORTAR]));
				if (labSelecionado.protocolo != Protocolo.DBV2) {
					modExa.ordenarColuna(0);
					modOutrosExa.ordenarColuna(0);
				}
				renderizaTabela(modExa, rendererExa);
				renderizaTabela(modOutrosExa, rendererOutrosExa);

				modExa.fireTableDataChanged();
				modOutrosExa.fireTableDataChanged();
			}
		}

	}

	/**
	 * For each row, the hint starts as the situation description. Exported rows get COR_EXPORTADO;
	 * otherwise rows not configured for the laboratory get COR_NAO_ENVIAR. A failed sector check,
	 * or a missing material date and situation, also gives COR_NAO_ENVIAR. Situation F, R or O
	 * sets its colour last. Example: an exported exam with situation "R" first gets COR_EXPORTADO,
	 * then COR_RECOLETA.
	 */
	private void renderizaTabela(ModeloResultSet modExa, CorTableCellRenderer renderer) {
		for (int i = 0; i < modExa.getRowCount(); i++) {
			renderer.setHintLinha(i,
					Tipos.tipoSituacaoExame(modExa.getRegistro(i).getString(EXR_SITUACAO)));

			if (modExa.getRegistro(i).getBoolean(EXA_EXPORTADO)) {
				renderer.setHintLinha(i, "Exame já foi exportado");
				renderer.setCorLinha(COR_EXPORTADO, i);
			} else if (!modExa.getRegistro(i).getBoolean(EXA_LAB_SELECIONADO)) {
				renderer.setHintLinha(i, "Exame não configurado para este laboratório");
				renderer.setCorLinha(COR_NAO_ENVIAR, i);
			}

			if (modExa.getRegistro(i).getBoolean("validarSetor") || !verificaDataMaterial(modExa.getRegistro(i))) {
				renderer.setHintLinha(i, "Exame não configurado para este setor");
				renderer.setCorLinha(COR_NAO_ENVIAR, i);
			}

			// getString(EXR_SITUACAO) must not be null here; adicionarRequisicao replaces a null
			// situation with "" before the exam reaches a list.
			if (modExa.getRegistro(i).getString(EXR_SITUACAO).equalsIgnoreCase("F")) {
				renderer.setCorLinha(COR_FALTA_MATERIAL, i);
			} else if (modExa.getRegistro(i).getString(EXR_SITUACAO).equalsIgnoreCase("R")) {
				renderer.setCorLinha(COR_RECOLETA, i);
			} else if (modExa.getRegistro(i).getString(EXR_SITUACAO).equalsIgnoreCase("O")) {
        renderer.setCorLinha(COR_REPETICAO, i);
      }
		}
	}

	/**
	 * The message label is cleared on every key release, so the red message from exibirMsg lasts
	 * only until the next key.
	 */
	public void keyReleased(KeyEvent e) {
		atualizarLabelMsg();
		Object o = e.getSource();
		if (e.getSource() == tableReq && e.getKeyCode() == KeyEvent.VK_DELETE
				&& tableReq.getSelectedRowCount() > 0) {
			// Rows are removed from the highest selected index down so the lower indexes stay
			// valid. Example: selection [2, 5] removes row 5 and then row 2; row min(2, last row)
			// is then selected.
			int[] indices = tableReq.getSelectedRows();
			String msn = indices.length == 1 ? "Deseja remover a requisição selecionada?"
					: "Deseja remover as requisições selecionadas?";
			if (Funcoes.mensagem(this, msn, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				for (int i = indices.length - 1; i > -1; i--) {
					modReq.removeLine(indices[i]);
				}
				atualizarModeloRequisicoes();
				TableUtil.selecionarLinha(tableReq, Math.min(indices[0], tableReq.getRowCount() - 1));
			}
		} else if (e.getSource() == tableExa && tableExa.getSelectedRow() >= 0
				&& e.getKeyCode() == KeyEvent.VK_DELETE) {
			// Deleting an exam removes it from the selected requisition's listaexames by matching
			// req_codigo, rec_kodigo, mco_codigo and exa_codigo, and stops at the first match.
			if (Funcoes.mensagem(this, "Deseja remover o exame selecionado?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

				int row = tableExa.getSelectedRow();
				Registro req = objectToReg(tableReq.getSelectedRow());
				List<Registro> exames = (List<Registro>) req.getValor("listaexames");
				List<Registro> examesLis = (List<Registro>) req.getValor("listaexames");
				Registro exame = modExa.getRegistro(row);
				for (Registro registro : exames) {
					if (registro.getString("req_codigo").equals(exame.getString("req_codigo"))
							&& registro.getString("rec_kodigo").equals(exame.getString("rec_kodigo"))
							&& registro.getString("mco_codigo").equals(exame.getString("mco_codigo"))
							&& registro.getString("exa_codigo").equals(exame.getString("exa_codigo"))) {
						exames.remove(registro);
						break;
					}
				}

				// The second pass removes the same exam and also entries whose mco_kodigo and
				// exa_kodigo match the exam's codes; after such a match it steps i back so the
				// entry that shifted into index i is checked as well.
				for (int i = 0; i < examesLis.size(); i++) {
					Registro registro = examesLis.get(i);
					if (registro.getString("req_codigo").equals(exame.getString("req_codigo"))
							&& registro.getString("rec_kodigo").equals(exame.getString("rec_kodigo"))
							&& registro.getString("mco_codigo").equals(exame.getString("mco_codigo"))
							&& registro.getString("exa_codigo").equals(exame.getString("exa_codigo"))) {
						examesLis.remove(registro);
						break;
					} else if (registro.getString("req_codigo").equals(exame.getString("req_codigo"))
							&& registro.getString("rec_kodigo").equals(exame.getString("rec_kodigo"))
							&& registro.getString("mco_kodigo").equals(exame.getString("mco_codigo"))
							&& registro.getString("exa_kodigo").equals(exame.getString("exa_codigo"))) {
						examesLis.remove(registro);
						i--;
					}
				}
				// A requisition left with no exams is dropped from the table, since criarLote
				// needs at least one exam per row.
				if (exames.isEmpty()) {
					Funcoes.mensagem(
							this,
							"Requisição será removida pois não possui exame para criação do lote.",
							JOptionPane.QUESTION_MESSAGE);
					modReq.removeLine(tableReq.getSelectedRow());
				}
				// The list is stored back into the Registro and valueChanged(null) rebuilds both
				// exam tables.
				req.setValor("listaexames", exames);
				valueChanged(null);
			}
		} else if ((o == textRequisicao && e.getKeyCode() == KeyEvent.VK_ENTER)
				|| (e.getKeyChar() == KeyEvent.VK_TAB)) {
			buscarRequisicaoAoPerdeFoco();
		} else if (o == textRequisicao && e.getKeyCode() == KeyEvent.VK_F2) {
			pesquisarRequisicao();
		} else if (criandoLote && o != textRequisicao && Character.isDigit(e.getKeyChar())
				&& (!e.isAltDown() || !e.isControlDown() || !e.isShiftDown())) {
			// While creating a batch, a digit typed in another component starts a new code in the
			// field. The modifier test is true unless Alt, Ctrl and Shift are all held.
			textRequisicao.setText(String.valueOf(e.getKeyChar()));
			ScreenUtil.requisitarFoco(textRequisicao);
		}

		habilitarDesabilitarBotoes();

	}// keyReleased

	/**
	 * Clears only the text; the red colour set by exibirMsg stays on the label.
	 */
	private void atualizarLabelMsg() {
		jLabelMsg.setText("");
		jLabelMsg.repaint();
	}

	/***
	 * Esse método cria o lote do exame.
	 */
	private void criarLote(boolean isColetaWeb, int agruparInterface, Statement st, Statement st2,
			Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
			ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
			Callable<Boolean> anular, String filialPadrao, Statement stEstorno) {
		// The configuration is reloaded from the database for this run; the original text is kept
		// so the failure paths can restore it and so paramrelacionamento can be carried over.
		String configuracaoOriginal = labSelecionado.configuracao;
		labSelecionado.configuracao = atualizaConfiguracao(labSelecionado.codigoLab);
		// The configurator and exporter are chosen by protocol; a missing configurator or exporter
		// only produces an error message, and nothing is written.
		AbstractConfiguradorProtocolo conf = FabricaConfigurador.novoConfiguradorProtocolo(getTopLevelAncestor(), labSelecionado.protocolo, labSelecionado.codigoLab, filialPadrao);
		Exportador exp = FabricaExportador.novoExportador(labSelecionado.protocolo);

		if (conf == null) {
			ErrorLogger.mostraMensagem(this, "Não foi encontrado configurador para o protocolo \""
					+ labSelecionado.protocolo + "\"", null, "CriaLoteExportacao: 165");
		} else if (exp != null) {
			try {

				// Stops when any added requisition already has one of its listed exams in a batch
				// that has not been reversed.
				StringBuilder retornoRequisicoes = buscaRegistrosRequisicao();

				if (retornoRequisicoes.length() > 0) {
					// The replace drops the trailing ", " from the list shown to the user; the
					// substring cuts two more characters and is only used to choose singular or
					// plural. Example: "12, 34, " becomes "12, 34" for display and "12, " for the
					// test, which contains a comma, so the message is plural. A single "12, "
					// becomes "12" and then "", so it is singular.
					retornoRequisicoes.replace(retornoRequisicoes.length() - 2, retornoRequisicoes.length(), "");
					String requisicoesComLotes = retornoRequisicoes.substring(0, retornoRequisicoes.length() - 2);
					String termoRequisicaoMensagem = requisicoesComLotes.contains(",") ? "as requisições" : "a requisição";
					Funcoes.mensagem(this, String.format("Todos os exames do laboratório selecionado já foram exportados para %s "
							+ "\"" + retornoRequisicoes + "\".", termoRequisicaoMensagem), JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Filters each requisition's exams down to those that can go in this batch,
				// keeping the full list in the backup column; it returns false when no requisition
				// keeps any exam.
				if (!removerExamesQueNaoSeraoExportados(st)) {
					Funcoes.mensagem(
							this,
							"As requisições selecionadas não possuem exames que satisfaçam as condições de criação do lote",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// The batch number is the larger of the number from retornaCodigoLote and the
				// exporter's highest known code. Example: 15 and 18 give 18. For the protocol
				// tested here, 0 from retornaCodigoLote means the next number could not be
				// obtained and aborts the run.
				conf.setXML(labSelecionado.configuracao, true);
				int novoLote = Integer.valueOf(retornaCodigoLote(labSelecionado.codigoLab, st, filialPadrao));

				if (labSelecionado.protocolo.equals(Protocolo.Evtevex) && novoLote == 0) {
					Funcoes.mensagem(
							this,
							"Não foi possível obter o número do próximo lote verifique se o WebService está ativo!",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				int maiorLote = exp.getMaiorCodigoLote(String.valueOf(novoLote),
						conf.getCodigoConvenio(), labSelecionado, st, filialPadrao);

				if (novoLote < maiorLote) {
					novoLote = maiorLote;
				}

				conf.setNumeroLote(novoLote);
				
				// If the original configuration had a paramrelacionamento tag and the
				// configurator's XML lacks it or has it empty, the tag is appended so saving the
				// configuration does not lose it. Example: original
				// "<paramrelacionamento>x</paramrelacionamento>" and a new XML without it gives
				// the new XML followed by a line with that tag.
				String tagParamRelacionamento = "paramrelacionamento";
				String paramRelacionamento = StringUtil.getValor(configuracaoOriginal, tagParamRelacionamento); 
				String xmlConfiguracao = conf.getXML();
				if (!Funcoes.textoVazio(paramRelacionamento) && Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, tagParamRelacionamento))) {
					xmlConfiguracao += "\n<" + tagParamRelacionamento + ">";
					xmlConfiguracao += paramRelacionamento;
					xmlConfiguracao += "</" + tagParamRelacionamento + ">";	
				}
				
				labSelecionado.configuracao = xmlConfiguracao;

				// Writes the batch header, requisition, exam, recipient and dismembered-exam rows,
				// and marks exams as sent; it returns only requisitions that still had exams.
				List<Registro> requisicoes = gravarLote(novoLote, st, agruparGuiasInterface, filialPadrao, variaveisLogin);
				
				// For the protocol tested here, the requesting physician is saved per exam before
				// grouping changes the list.
				if (labSelecionado.protocolo == Protocolo.HPardini) {
					gravaSolicitanteExame(requisicoes);
				}

				// Protocols outside the protocoloAgrupaRequisicoes list have their multi-guide
				// requisitions merged before export.
				if (protocoloAgrupaRequisicoes()) {
					requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
				}

				// For the laboratory matched by this check, the connection is validated first and
				// the configurator reloads the stored configuration; a failed validation ends the
				// run.
				if (isLabSaoMarcos(labSelecionado)) {
					if (!validarConexao(Variaveis.filialPadrao, labSelecionado, st, isColetaWeb)) {
						return;
					} else {
						conf.setXML(atualizaConfiguracao(labSelecionado.codigoLab), true);
					}
				}

				if (requisicoes.isEmpty()) {
					Funcoes.mensagem(this, "Requisições já possuem lote!",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				if (labSelecionado.protocolo != Protocolo.SoftLab) {
					trataCampoObservacao(requisicoes);
				}
				// Each requisition stores its own position under a key equal to its req_codigo.
				// Example: requisitions 501 and 502 get "501" = 0 and "502" = 1.
				int pos = 0;
				for (Registro registro : requisicoes) {
					registro.setValor(registro.getString("req_codigo"), pos);
					pos++;
				}

				// Saving, report printing and row pruning happen only when the export result
				// reports that it printed. The arquivar callback runs before and after saving the
				// configuration. The report ordering column becomes -10 for Protocolo.DBV2.
				if (exp.exportarExames(labSelecionado.codigoLab, String.valueOf(novoLote),
						conf.getXML(), false, requisicoes, modReq.getColunaOrdenacao(), isColetaWeb,
						agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface,
						imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
						imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
						tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
						digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
						tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar,
						anular, labSelecionado, agruparGuiasInterface, filialPadrao, stEstorno).isImprimiu()) {

					arquivar.call();

					LaboratorioExterno labExt = labSelecionado;
					labSelecionado.salvarConfiguracao(st, isColetaWeb, Variaveis.filialPadrao);

					arquivar.call();

					int colunaOrdenacao = modReq.getColunaOrdenacao();
		
					if (labSelecionado.protocolo == Protocolo.DBV2) {
						colunaOrdenacao = -10;
					}

					exp.imprimeRelatorio(isColetaWeb, labSelecionado.codigoLab, String.valueOf(novoLote),
							requisicoes, colunaOrdenacao, st, Integer.valueOf(Variaveis.filialPadrao),
							digitosTuboRequisicao, digitosTuboFilial, impressoras.getImpressoraRelatorio());

					// Protocolo.DBV2 keeps rows that still have unsent exams and trims their
					// lists; other protocols keep a row only when it had nothing exported or still
					// has pending exams. After pruning, each remaining row gets back its full list
					// from the backup.
					if (labSelecionado.protocolo == Protocolo.DBV2) {
						limparExamesRequisicoesExportadas();
					} else {
						limparRequisicoesExportadas();
					}
					voltarExamesQueNaoSeraoExportados(st); // restaura os exames
																									// que não serão exportados

					if (checkConfirmarDadosAdicionais.isSelected()) {
						atualizaInfoExames(requisicoes);
						arquivar.call();
					}
					
					// For the protocol that isLabHPardini tests, sample-condition data of the
					// dismembered exams is stored against the new batch number.
					if (isLabHPardini()) {
						atualizarDadosCondicaoAmostra(Variaveis.filialPadrao, getCondicaoExamesDesm(), novoLote, labSelecionado.codigoLab, st, isColetaWeb, arquivar);
					}

					// An empty table means every requisition went out. Answering yes reloads the
					// laboratory configuration and reselects it for another batch; answering no
					// turns criandoLote off.
					if (modReq.getRowCount() == 0) {
						if (Funcoes.mensagem(this, "Deseja criar outro lote para o laboratório \""
								+ labExt.descricao + "\"?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

							labExt.configuracao = atualizaConfiguracao(labSelecionado.codigoLab);
							comboLaboratorio.setSelectedItem(labExt);
							criandoLote = true;
						} else {
							labSelecionado.configuracao = atualizaConfiguracao(labSelecionado.codigoLab);
							criandoLote = false;
						}
					} else {
						Funcoes.mensagem(
								this,
								"As requisições que não atenderam as exigências do laboratório  de apoio, não foram exportadas.\n" +
										("Estas requisições poderão ser exportadas posteriormente."),
										JOptionPane.WARNING_MESSAGE);
					}

				} else {
					// Export did not report printing: the original configuration and exam lists
					// are restored and pending SQL is discarded through anular.
					labSelecionado.configuracao = configuracaoOriginal;
					voltarExamesQueNaoSeraoExportados(st);
					anular.call();
				}

			} catch (Exception e) {
				// Any exception restores the configuration and calls anular; the message includes
				// the last SQL built.
				labSelecionado.configuracao = configuracaoOriginal;
				try {
					anular.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"CriaLoteExportacao: 164");

			}
		} else {
			ErrorLogger.mostraMensagem(this, "Não foi encontrado exportador para o protocolo \""
					+ labSelecionado.protocolo + "\"", null, "CriaLoteExportacao: 167");
		}
		// Runs after the error branches and after a finished export, but not after the early
		// returns inside the try; the check state is saved so it is restored next time.
		habilitarDesabilitarBotoes();

		ParametrosUsuarios.setValor(CONFIRMAR_DADOS_ADICIONAIS,
				String.valueOf(checkConfirmarDadosAdicionais.isSelected()));

	}

	/**
	 * True for protocols outside this list. protocoloAgrupaExameDesmembrado excludes almost the
	 * same set, differing by one constant each way (Rede here, EvtevexWS there).
	 */
	private boolean protocoloAgrupaRequisicoes() {
		return labSelecionado.protocolo != Protocolo.HPardini
				&& labSelecionado.protocolo != Protocolo.Alvaro
				&& labSelecionado.protocolo != Protocolo.SolucaoV2
				&& labSelecionado.protocolo != Protocolo.Maricondi
				&& labSelecionado.protocolo != Protocolo.DBV2
				&& labSelecionado.protocolo != Protocolo.Concent
				&& labSelecionado.protocolo != Protocolo.Unilab
				&& labSelecionado.protocolo != Protocolo.Cerba
				&& labSelecionado.protocolo != Protocolo.Syslab
				&& labSelecionado.protocolo != Protocolo.SaoCamilo
				&& labSelecionado.protocolo != Protocolo.SaoMarcos
				&& labSelecionado.protocolo != Protocolo.Rede
				&& labSelecionado.protocolo != Protocolo.RedeWS
				&& labSelecionado.protocolo != Protocolo.INDLab
				&& labSelecionado.protocolo != Protocolo.MercolabWS
				&& labSelecionado.protocolo != Protocolo.Shift
				&& labSelecionado.protocolo != Protocolo.SoftLab;
	}

	/**
	 * For each row, collects the exam and material codes of listaexames and asks
	 * pesquisarRequisicoesComLote which of them are already batched. It returns the hits as "code,
	 * " pieces, or an empty builder when none are. Each row is expected to have at least one exam,
	 * since the IN list is built from them.
	 */
	private StringBuilder buscaRegistrosRequisicao() throws SQLException {

		StringBuilder retornoSQL = new StringBuilder();

		List<String> regExames = new ArrayList<>();
		List<String> regMateriais = new ArrayList<>();

		for (int z = 0; z < modReq.getRowCount(); z++) {
			
			Registro reg = objectToReg(z);
			
			String codFilial = reg.getString("fil_codigo");
			Integer codRequisicao = ((Integer)modReq.getValueAt(z, COLUNA_REQ));

			List<Registro> exames = new ArrayList<>();

			exames = (List<Registro>) reg.getValor("listaexames");

			// The two lists grow in step, so index p pairs an exam with its material;
			// pesquisarRequisicoesComLote clears both after each query, so the next row starts
			// empty.
			exames.forEach(r -> {
				regExames.add(r.getString("exa_codigo"));
				regMateriais.add(r.getString("mco_codigo"));
			});


			List<String> requisicoesComLote = pesquisarRequisicoesComLote(regExames, regMateriais,
					codFilial, codRequisicao);

			requisicoesComLote.forEach(r -> retornoSQL.append(r).append(", "));

		}
		return retornoSQL;
	}

	/**
	 * Counts only batch entries not reversed at any of the three levels (exam, requisition,
	 * batch). The exam code is quoted and escaped, while the material code goes in as a number,
	 * e.g. ('GLI', 3). Duplicates are removed from the result.
	 */
	private List<String> pesquisarRequisicoesComLote(List<String> regExames, List<String> regMateriais, Object regFilial, Object regRequisicao) throws SQLException {
		Statement stReq = Conexao.getStatement();
		StringBuilder bui = new StringBuilder();

		ResultSet rs;
		String ultimaRequisicao = "";

		bui.append(" select leer.req_codigo ");
		bui.append(" from loteexternoexamerequisicao leer ");
		bui.append(" join loteexternorequisicao ler on leer.fil_kodigo = ler.fil_kodigo and leer.req_codigo = ler.req_codigo and leer.lae_codigo = ler.lae_codigo and leer.lex_codigo = ler.lex_codigo ");
		bui.append(" join loteexterno le on le.fil_codigo = ler.fil_codigo and ler.lex_codigo = le.lex_codigo and ler.lae_codigo = le.lae_codigo ");
		bui.append(" where leer.fil_kodigo = ").append(regFilial);
		bui.append(" and leer.req_codigo = ").append(regRequisicao);
		bui.append(" and (leer.exa_codigo, leer.mco_codigo) in (");
		for (int p = 0; p < regExames.size(); p++) {
			bui.append("('").append(escaparTexto(regExames.get(p))).append("', ").append(regMateriais.get(p)).append("),");
		}
		// Drops the comma after the last (exam, material) pair.
		bui.replace(bui.length() - 1, bui.length(), "");
		bui.append(") and ");
		bui.append(" (leer.ler_datahoraestorno is null and leer.usr_codestorno is null) and ");
		bui.append(" (ler.leq_dataestorno is null and ler.usr_codestorno is null) and ");
		bui.append(" (le.lex_dataestorno is null and le.usr_codestorno is null) ");
		rs = Conexao.executeQuery(stReq, bui.toString());

		List<String> requisicoes = new ArrayList<>();
		
		while (rs.next()) {
			 requisicoes.add(rs.getString("req_codigo"));
		}

		if (rs != null) {
			bui.setLength(0);
			regExames.clear();
			regMateriais.clear();
			Conexao.fecharResultSet(rs);
		}

		if (stReq != null) {
			Conexao.fecharStatement(stReq);
		}
		return requisicoes.stream().distinct().collect(Collectors.toList());
	}

	private boolean isLabHPardini() {
		return labSelecionado.protocolo == Protocolo.HPardini;
	}

	/**
	 * Updates every dismembered exam of the screen against the new batch, turning SQLException
	 * into ImpressaoException so criarLote's catch handles it.
	 */
	private void atualizarDadosCondicaoAmostra(String filial, ArrayList<InterfaceDesmembrar> examesDesm, int numeroLote,
			String codigoLab, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar) throws ImpressaoException {
		ExamePardiniDao examesDao = new ExamePardiniDao();
		try {
			for (InterfaceDesmembrar exa : examesDesm) {
				examesDao.atualizarDadosCondicaoAmostra(filial, exa, numeroLote, codigoLab, st, isColetaWeb, arquivar);
			}
		} catch (SQLException e) {
			throw new ImpressaoException(e);
		}

	}

	/**
	 * Called after export when the user asked to confirm additional data; it writes each listed
	 * exam's diuresis and gestational data back to the database.
	 */
	private void atualizaInfoExames(List<Registro> requisicoes) throws SQLException {

		for (Registro reg : requisicoes) {
			ArrayList<Registro> listaExames = (ArrayList<Registro>) reg.getValor("listaexames");
			for (Registro exa : listaExames) {
				atualizaDadosAdicionais(exa);
			}
		}
	}

	private void atualizaDadosAdicionais(Registro exa) throws SQLException {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		buf.append("update examerequisicao set ");
		
		// The volume is written unquoted as a plain decimal, and the time is set only when
		// present. Example: " 1.50E2 " becomes 150.
		buf.append(" exr_volumediurese = ").append(formatarNumero(exa.getString("exr_volumediurese")));
		
		if (!Funcoes.textoVazio(exa.getString("exr_tempodiurese"))) {
			buf.append(" , exr_tempodiurese = '").append(escaparTexto(exa.getString("exr_tempodiurese"))).append("'");
		}
		
		buf.append(" where fil_codigo = ").append(exa.getString("fil_codigo"));
		buf.append(" and req_codigo = ").append(exa.getString("req_codigo"));
		buf.append(" and exa_codigo = '").append(escaparTexto(exa.getString("exa_codigo"))).append("'");
		buf.append(" and mco_codigo = ").append(exa.getString("mco_codigo"));

		Conexao.executeUpdate(exa.getString("fil_codigo"), st, buf.toString());
		
		// The gestational period belongs to the requisition, so it goes through RequisicaoService
		// only when the exam Registro carries that field.
		if (exa.possuiCampo("req_periodogestacional")) {
			new RequisicaoService().atualizarPeriodoGestacional(exa.getString("fil_codigo"), 
					exa.getString("req_codigo"), exa.getString("req_periodogestacional"));
		}

		st.close();

	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL literal, e.g. O'Neil becomes
	 * O''Neil; null is returned as null.
	 */
	private static String escaparTexto(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Empty or null input is returned unchanged; otherwise BigDecimal parsing removes exponents,
	 * and an unparsable value throws NumberFormatException.
	 */
	private static String formatarNumero(String valor) {
		return Funcoes.textoVazio(valor) ? valor : new BigDecimal(valor.trim()).toPlainString();
	}

	/**
	 * Reads lae_configuracao for the default branch and the given laboratory code. It returns ""
	 * when there is no row, no statement or an error (after showing the error). The local SQL
	 * shadows the static field, so that field is not updated here.
	 */
	public static String atualizaConfiguracao(String codigoLab) {
		String SQL = "";
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select lae_configuracao ");
				bui.append("from labexterno \n");
				bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
				bui.append(" and lae_codigo =  ").append(codigoLab);
				ResultSet res = st.executeQuery(SQL = bui.toString());
				if (res.next()) {
					return res.getString("lae_configuracao");
				} else {
					return "";
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"CriaLoteExportacao:");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return "";
	}

	/**
	 * An exam stays when it is configured for the laboratory, is not yet exported, and has an
	 * empty situation or situation T or O. It also stays when it was already exported but has more
	 * than one tube. Example: situation F and not exported is dropped; exported with two tubes is
	 * kept. The full list is saved in column 5 before the filtered list replaces it in the
	 * Registro.
	 */
	private boolean removerExamesQueNaoSeraoExportados(Statement st) throws Exception {
		boolean retorno = false;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Registro req = objectToReg(i);
			ArrayList<Registro> exames = new ArrayList<Registro>();
			for (Registro exa : (List<Registro>) req.getValor("listaexames")) {
				int qtd = UtilExportadores.quantidadeTuboRecipiente(exa, st);
				if ((exa.getBoolean(EXA_LAB_SELECIONADO) && !exa.getBoolean(EXA_EXPORTADO) && ((Funcoes
						.textoVazio(exa.getString(EXR_SITUACAO)) || exa.getString(EXR_SITUACAO)
						.equals("T") || exa.getString(EXR_SITUACAO).equals("O"))))
						|| (exa.getBoolean(EXA_EXPORTADO) && qtd > 1)
				) {
					exames.add(exa);
					retorno = true;
				}
			}
			modReq.setValueAt(req.getValor("listaexames"), i, 5);
			req.setValor("listaexames", exames);
		}
		return retorno;
	}

	/**
	 * Undoes the filtering: every row gets its backup list back and UtilExportadores.processaDesm
	 * handles the dismembered exams again. For Protocolo.DBV2, unsent exams whose situation is "0"
	 * have the situation cleared and the exported flag reset.
	 */
	private void voltarExamesQueNaoSeraoExportados(Statement st) throws Exception {
		for (int i = 0; i < modReq.getRowCount(); i++) {
			Registro req = objectToReg(i);
			List<Registro> examesNovos = (List<Registro>) req.getValor(BACKUP_LISTA_EXAMES);
			
			if (labSelecionado.protocolo.equals(Protocolo.DBV2)) {
				for (Registro exaNovo : examesNovos) {
					if ((!exaNovo.getBoolean(EXA_EXPORTADO) && (!Funcoes.textoVazio(exaNovo.getString(EXR_SITUACAO))
							&& !exaNovo.getString(EXR_SITUACAO).equals("O"))) && (exaNovo.getString(EXR_SITUACAO).equals("0"))) {
						exaNovo.setValor(EXR_SITUACAO, "");
						exaNovo.setValor(EXA_EXPORTADO, false);
					}
				}
			}
			
			req.setValor("listaexames", examesNovos);
			UtilExportadores.processaDesm(req, examesNovos, labSelecionado, st);
		}
	}//voltarExamesQueNaoSeraoExportados

	/**
	 * Inserts the loteexterno header once and then, for each row with exams, one
	 * loteexternorequisicao row. Each exam that qualifies and has a new exa_codigo+mco_codigo key
	 * gets one exam row, recipient rows when it has tubes, and dismembered rows when it has a
	 * sublist. It then calls gravarExamesExportados. The same ConstrutorInsert is reused, and
	 * limpar switches it to the next table.
	 */
	public ArrayList<Registro> gravarLote(int novoLote, Statement st, boolean isAgruparGuiasInterface,
			String filial, String usuario) throws Exception {
		ArrayList<Registro> retorno = new ArrayList<Registro>();
		if (st != null) {
			ConstrutorInsert insert = new ConstrutorInsert("loteexterno");
			insert.addCampoValor("fil_codigo", filial);
			insert.addCampoValor("lex_codigo", novoLote);
			insert.addCampoValor("lae_codigo", labSelecionado.codigoLab);
			insert.addCampoValor("lex_datahora", "current_timestamp");
			insert.addCampoValor("usr_codcriacao", usuario, true);
			Conexao.execute(filial, st, SQL = insert.getSQL());
			for (int i = 0; i < modReq.getRowCount(); i++) {
	      Registro req = objectToReg(i);
	      List<Registro> exames = (List<Registro>) req.getValor("listaexames");
				List<Registro> examesTodos = new ArrayList<Registro>();
	      // The list as shown on screen is kept under LISTA_EXAMES_DESM_TELA before listaexames
	      // may be flattened below.
	      req.setValor(LISTA_EXAMES_DESM_TELA, exames);

	      if (labSelecionado.protocolo == Protocolo.Maricondi || labSelecionado.protocolo == Protocolo.Cerba
					|| labSelecionado.protocolo == Protocolo.Syslab) {
	        carregarExamesDesmembrados(req, labSelecionado, st);
	      }

	      // For protocols that group dismembered exams, listaexames becomes the flat list: each
	      // exam's sublist when it has one, otherwise the exam itself. The insert loop below still
	      // walks the original list held in exames.
	      if (protocoloAgrupaExameDesmembrado()) {
					if (exames != null && !exames.isEmpty()) {
	        	for (Registro registro : exames) {
	        		List<Registro> registros = (List<Registro>) registro.getValor("listaexames");
	        		if (registros != null && !registros.isEmpty()) {
	        			examesTodos.addAll(registros);
	        		} else {
	        			examesTodos.add(registro);
	        		}
	        	}
	        }
	        req.setValor("listaexames", examesTodos);
	      }

				if (exames.size() != 0) {
					req.setValor("lex_codigo", novoLote);
					req.setValor("lae_codigo", labSelecionado.codigoLab);
					descobriMetodoEnvioWebService(req, labSelecionado, st, isAgruparGuiasInterface);
					retorno.add(req);
					insert.limpar("loteexternorequisicao");
					insert.addCampoValor("fil_codigo", filial);
					insert.addCampoValor("fil_kodigo", req.getString("fil_codigo"));
					insert.addCampoValor("lex_codigo", novoLote);
					insert.addCampoValor("req_codigo", req.getString("req_codigo"));
					insert.addCampoValor("lae_codigo", labSelecionado.codigoLab);
					req.setValor("novoLote", novoLote);
					Conexao.execute(Variaveis.filialPadrao, st, SQL = insert.getSQL());
					// Keys of exa_codigo+mco_codigo already written for this requisition, so an
					// exam appearing twice (for example once per tube) gets only one exam row.
					Set<String> chaves = new HashSet<String>();
					for (Registro exa : exames) {
						String chave = exa.getString("exa_codigo") + exa.getString("mco_codigo");
						int qtd = UtilExportadores.quantidadeTuboRecipiente(exa, st);
						if ((exa.getBoolean(EXA_LAB_SELECIONADO) && !exa.getBoolean(EXA_EXPORTADO) && !chaves
								.contains(chave))
								|| (exa.getBoolean(EXA_EXPORTADO) && qtd > 1 && !chaves.contains(chave))) {

							insert.limpar("loteexternoexamerequisicao");
							insert.addCampoValor("fil_codigo", filial);
							insert.addCampoValor("fil_kodigo", req.getString("fil_codigo"));
							insert.addCampoValor("lex_codigo", novoLote);
							insert.addCampoValor("lae_codigo", labSelecionado.codigoLab);
							insert.addCampoValor("req_codigo", req.getString("req_codigo"));
							insert.addCampoValor("exa_codigo", exa.getString("exa_codigo"), true);
							insert.addCampoValor("mco_codigo", exa.getString("mco_codigo"));
							// Missing deadline or cost values are written as 0 and 0.0.
							insert.addCampoValor("ler_prazo", (exa.getString("ele_diasprazo") != null ? exa
									.getInt("ele_diasprazo") : 0));
							insert.addCampoValor("ler_custo", (exa.getString("ele_valorexame") != null ? exa
									.getDouble("ele_valorexame") : 0d));
							Conexao.execute(filial, st, SQL = insert.getSQL());

							// Recipient rows are written only when rec_kodigo came back as a SQL
							// Array that is neither empty nor a single blank element. The braces
							// of its text form are stripped before the value is written.
							if (exa.getValor("rec_kodigo") != null && exa.getValor("rec_kodigo") instanceof Array) {
								String[] valores = (String[]) ((Array) exa.getValor("rec_kodigo")).getArray();
								if (valores.length > 0
										&& (valores.length != 1 || !Funcoes.textoVazio(valores[0]))) {
									if (Funcoes
											.textoVazioNotNullIsNumberTubo(StringUtil.limpaString(
													exa.getString("rec_kodigo"), new String[] { "{", "}" }))) {
										insert.limpar("loteexternoexamerequisicaorecip");
										insert.addCampoValor("fil_codigo", filial);
										insert.addCampoValor("fil_kodigo", req.getString("fil_codigo"));
										insert.addCampoValor("lex_codigo", novoLote);
										insert.addCampoValor("lae_codigo", labSelecionado.codigoLab);
										insert.addCampoValor("req_codigo", req.getString("req_codigo"));
										insert.addCampoValor("exa_codigo", exa.getString("exa_codigo"), true);
										insert.addCampoValor("mco_codigo", exa.getString("mco_codigo"));
										insert.addCampoValor(
												"rec_codigo",
												StringUtil.limpaString(exa.getString("rec_kodigo"),
														new String[] { "{", "}" }));
										Conexao.execute(filial, st, SQL = insert.getSQL());
									}
								}
							}

							// Dismembered rows point to the parent exam, using exa_kodigo or
							// mco_kodigo when set and falling back to the exam's own codes;
							// getExamesDesmembradosRegistro picks which sublist is used.
							if (exa.getValor("listaexames") != null) {
								List<Registro> desmembrados = getExamesDesmembradosRegistro(exa);
								if (desmembrados.size() > 0) {
									for (int k = 0; k < desmembrados.size(); k++) {
										Registro desm = desmembrados.get(k);
										insert.limpar("loteexternoexamerequisicaodesm");
										insert.addCampoValor("fil_codigo", filial);
										insert.addCampoValor("fil_kodigo", req.getString("fil_codigo"));
										insert.addCampoValor("lex_codigo", novoLote);
										insert.addCampoValor("lae_codigo", labSelecionado.codigoLab);
										insert.addCampoValor("req_codigo", req.getString("req_codigo"));
										insert.addCampoValor("exa_codigo",
												Funcoes.textoVazio(exa.getString("exa_kodigo")) ? exa
														.getString("exa_codigo") : exa.getString("exa_kodigo"),
												true);
										insert.addCampoValor("mco_codigo",
												Funcoes.textoVazio(exa.getString("mco_kodigo")) ? exa
														.getString("mco_codigo") : exa.getString("mco_kodigo"));

										insert.addCampoValor("exa_kodigo", desm.getValor("exa_codigo"), true);
										insert.addCampoValor("mco_kodigo", desm.getValor("mco_codigo"));

										Conexao.execute(filial, st, SQL = insert.getSQL());
									}
								}
							}

							insert.addCampoValor("mco_descricao", exa.getString("mco_descricao"));
							insert.addCampoValor("mco_codigo", exa.getString("mco_solicitarmat"));

							chaves.add(chave);
							gravarExamesExportados(req, exa, st, false, usuario);
						}
					}
				}
			}
		}
		return retorno;
	}

  private List<Registro> getExamesDesmembradosRegistro(Registro exa) {
    // No DBV2 usa a lista de desmembrados antiga quando a atual não é maior que ela.
    return labSelecionado.protocolo == Protocolo.DBV2 && exa.possuiCampo("listaexamesdesmantigos") && ((List) exa.getValor("listaexames")).size() <= ((List) exa.getValor("listaexamesdesmantigos")).size() ?
        (List) exa.getValor("listaexamesdesmantigos") : (List) exa.getValor("listaexames");
  }

  /**
   * Decides whether gravarLote flattens dismembered sublists into listaexames; true for protocols
   * outside this list.
   */
  private boolean protocoloAgrupaExameDesmembrado() {
    return labSelecionado.protocolo != Protocolo.HPardini
        && labSelecionado.protocolo != Protocolo.Alvaro
        && labSelecionado.protocolo != Protocolo.SolucaoV2
        && labSelecionado.protocolo != Protocolo.Maricondi
        && labSelecionado.protocolo != Protocolo.DBV2
        && labSelecionado.protocolo != Protocolo.Concent
        && labSelecionado.protocolo != Protocolo.Unilab
        && labSelecionado.protocolo != Protocolo.Cerba
        && labSelecionado.protocolo != Protocolo.Syslab
        && labSelecionado.protocolo != Protocolo.SaoCamilo
        && labSelecionado.protocolo != Protocolo.SaoMarcos
        && labSelecionado.protocolo != Protocolo.RedeWS
        && labSelecionado.protocolo != Protocolo.INDLab
        && labSelecionado.protocolo != Protocolo.EvtevexWS
        && labSelecionado.protocolo != Protocolo.MercolabWS
        && labSelecionado.protocolo != Protocolo.Shift
        && labSelecionado.protocolo != Protocolo.SoftLab;
  }

  /**
   * Parses the XML with accents removed and returns the named attribute of the root element; the
   * DOM returns "" when the attribute is absent. Parse errors propagate to the caller.
   */
  private String obterAtributoTagInformacao(String xml, String atributo) throws Exception {
		InputStream is = new ByteArrayInputStream(StringUtil.removerAcentos(xml.toString()).getBytes());
		Reader reader = new InputStreamReader(is, "UTF-8");
		InputSource io = new InputSource(reader);
		io.setEncoding("UTF-8");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// não resolve entidades externas
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder dbf = factory.newDocumentBuilder();
		Document doc = dbf.parse(io);
		Element raiz = doc.getDocumentElement();
		return raiz.getAttribute(atributo);
	}

	/*** Marca o exame da requisição como incluído em lote externo */
	public static void gravarExamesExportados(Registro req, Registro exa, Statement st, boolean isColetaWeb, String usuario)
			throws SQLException {

		// Marks one exam of the requisition as sent by setting the batch timestamp and user, keyed
		// by branch, requisition, exam and material. With isColetaWeb the statement runs directly
		// and the static SQL field is not updated.
		StringBuilder bui = new StringBuilder();
		bui.append("update examerequisicao ");
		bui.append("set exr_dataloteexterno = current_timestamp, ");
		bui.append("    usr_codloteexterno = '")
				.append(escaparTexto(usuario)).append("' ");
		bui.append("where ");
		bui.append("  fil_codigo = ").append(req.getValor("fil_codigo")).append(" and ");
		bui.append("  req_codigo = ").append(req.getValor("req_codigo")).append(" and ");
		bui.append("  exa_codigo = '").append(escaparTexto(exa.getString("exa_codigo"))).append("' and ");
		bui.append("  mco_codigo = ").append(exa.getString("mco_codigo"));

		if (isColetaWeb) {
			st.executeUpdate(bui.toString());
		} else {
			Conexao.executeUpdate(req.getValor("fil_codigo").toString(), st,
					SQL = bui.toString());
		}
	}

	/**
	 * Searches requisitions of the default branch and adds the chosen one as if its number had
	 * been typed, then returns focus to the code field.
	 */
	private void pesquisarRequisicao() {
		atualizarLabelMsg();
		Hashtable hash = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false,
				false, false);
		if (hash != null) {
			adicionarRequisicao(hash.get("req_codigo").toString(), Variaveis.filialPadrao,
					"");
			atualizarModeloRequisicoes();
			TableUtil.selecionarLinha(tableReq, tableReq.getRowCount() - 1);
			ScreenUtil.requisitarFoco(textRequisicao);
		}
	}

	/**
	 * A code whose length equals the full tube label length has its branch and tube digits
	 * removed. Example: with 2, 6 and 2 digits, "0112345603" becomes "123456". Shorter codes are
	 * returned unchanged.
	 */
	private String trocaCodigo(String codigoRequisicao, String codRecipiente) {
		if (codigoRequisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo()) {
			int inicio = ParametrosGerais.getDigitosTuboFilial();

			// descarta os dígitos da filial e do tubo
			int fim = codigoRequisicao.length() - ParametrosGerais.getDigitosTuboTubo();
			codigoRequisicao = codigoRequisicao.substring(inicio, fim);
		}
		return codigoRequisicao;
	}

	/**
	 * Validates the typed requisition and then loads the requisition (or all its grouped guides)
	 * from the database. Each returned row goes through the Registro overload, which loads and
	 * filters the exams.
	 */
	private void adicionarRequisicao(String codigoRequisicao, String filial, String codRecipiente) {
		SituacaoReq situacao;
		String codigoReq = trocaCodigo(codigoRequisicao, codRecipiente);
		situacao = verificaSituacaoRequisicao(codigoReq, filial, codRecipiente);

		// With integration between branches on, a requisition missing from the given branch is
		// refused when that branch is not the logged-in one. The check is skipped when the
		// requisition itself is not registered.
		if (Variaveis.integrarDadosEntreFiliais
				&& (situacao != SituacaoReq.REQ_NAO_CADASTRADA && situacao != SituacaoReq.ETIQUETA_NAO_LOCALIZADA)) {
			try {
				if (!existeRequisicao(filial, codigoReq)) {
					Integer filialLogada = Integer.parseInt(Variaveis.filialPadrao);

					if (!filial.equals(filialLogada.toString())) {
						exibirMsg();
						return;
					}

					atualizarLabelMsg();
				}
			} catch (Exception e) {
				Funcoes.mensagem(
						this,
						"Não foi possível consultar requisição pra validar a integração da filial.",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

		if (situacao != SituacaoReq.REQ_OK) {
			String msn;
			switch (situacao) {
			case REQ_JA_ADICIONADA:
				msn = "A requisição \"" + codigoReq + "\" já foi adicionada.";
				break;
			case NAO_CONTEM_EXAMES:
				msn = ("A requisição \"" + codigoReq + "\" não contém exames para " +
				 "o laboratório selecionado.");
				break;
			case EXAMES_JA_EXPORTADOS:
				msn = ("Todos os exames do laboratório selecionado já foram " +
				 "exportados para a requisição \"" + codigoReq + "\".");
				break;
			case ETIQUETA_NAO_LOCALIZADA:
				msn = "O tubo informado não foi localizado para a requisição \"" + codigoReq + "\".";
				break;
			case ETIQUETA_JA_ADICIONADA:
				msn = "O tubo \"" + codRecipiente + "\" para a requisição \"" + codigoReq +
				 "\" já foi adicionado.";
				break;
			default:
				msn = "A requisição \"" + codigoReq + "\" não foi cadastrada.";
			}
			Funcoes.mensagem(this, msn, JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			Statement st = Conexao.getStatement();
			if (st != null) {
				try {
					StringBuilder bui = new StringBuilder("select \n");
					bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, \n");
					bui.append("  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, con.con_codigo, con.con_razao, \n");
					bui.append("  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, a.req_totpago, a.req_total, a.req_deveguia, \n");
					bui.append("  a.med_conselho, a.med_crm, a.med_uf, c.med_nome, a.req_dclinicos, coalesce(d.req_codigo, a.req_codigo) as req_codigomae \n");
					bui.append(", a.req_periodogestacional, req_municipioresidencia, req_datasintoma, req_apresentousintoma, b.pac_cpf, b.pac_rg  ");
					bui.append(", b.pac_dadoclinico, b.pac_nomesocial, a.req_obs, b.pac_celular, b.pac_endereco, b.pac_numeroendereco, b.pac_complemento, req_urgente ");
					bui.append("from requisicao a \n");
					bui.append("left join paciente b \n");
					bui.append("  on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo \n");
					bui.append("left join medico c \n");
					bui.append("  on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf \n");
					bui.append(" left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
					bui.append("left join requisicaorequisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_kodigo \n");
					bui.append("where ");
					bui.append("  a.fil_codigo = ").append(filial).append(" and \n");

					// Without grouping, the mother code is the typed one. With grouping, the
					// guides are sorted and the smallest becomes the mother and the query key.
					// Example: guides {812, 805, 809} give 805, and the query matches rows linked
					// to 805 as requisition, mother or child.
					Integer codigoMae = Integer.parseInt(codigoReq);

					boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface()
							|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, codigoReq);
					if (agruparMultiguias) {
						Integer[] guias = RecepcaoUtil.verificaMultiGuias(filial, codigoReq, true);
						if (guias != null && guias.length > 0) {
							Arrays.sort(guias);
							codigoMae = guias[0];
							bui.append("  (a.req_codigo = ").append(guias[0]);
							bui.append(" or d.req_codigo = ").append(guias[0]);
							bui.append(" or d.req_kodigo = ").append(guias[0]);

						} else {
							bui.append("  (a.req_codigo = ").append(codigoReq);
							bui.append(" or d.req_codigo = ").append(codigoReq);
							bui.append(" or d.req_kodigo = ").append(codigoReq);
						}
					} else {
						bui.append("  (a.req_codigo = ").append(codigoReq);
					}

					bui.append(") and a.req_excluida = false ");
					bui.append(" order by a.req_codigo ");

					ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

					// The first next() decides between loading rows and the not-registered
					// message. Weight and height carry from one guide to the next so, for
					// Protocolo.DBV2, the mother row can be updated with the last values seen.
					boolean continuar = res.next();

					String pesoNovo = "";
					String alturaNova = "";
					do {
						if (continuar) {
							Registro reg = new Registro(res);
							reg.setValor("req_data",
									Funcoes.formataData("dd/MM/yyyy", res.getDate("req_data")));
							reg.setValor("req_codigomae", codigoMae);

							atualizarCampoAdicionalDB("req_peso", pesoNovo, reg);
							atualizarCampoAdicionalDB("req_altura", alturaNova, reg);
							adicionarRequisicao(reg, codRecipiente,
									ParametrosGerais.getDigitosTuboFilial(),
									ParametrosGerais.getDigitosTuboRequisicao());

							pesoNovo = String.valueOf(reg.getValor("req_peso"));
							alturaNova = String.valueOf(reg.getValor("req_altura"));
							atualizarCampoAdicionalRequisicaoMultiguiaDB(pesoNovo, alturaNova, reg);
						} else {
							Funcoes.mensagem(this, "A requisição \"" + codigoReq
									+ "\" não está cadastrada", JOptionPane.INFORMATION_MESSAGE);
							break;
						}
					} while (continuar = res.next());
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL,
							e.getStackTrace(), "CriaLoteExportacao: 101");
				} finally {
					Conexao.fecharStatement(st);
				}
			}
		}
		habilitarDesabilitarBotoes();



	}

	/**
	 * For Protocolo.DBV2, copies the new weight and height into the table row whose req_codigo
	 * equals this guide's mother code and rewrites that row.
	 */
	private void atualizarCampoAdicionalRequisicaoMultiguiaDB(String pesoNovo, String alturaNova, Registro reg) {
		if (labSelecionado.protocolo.equals(Protocolo.DBV2)) {
			for (int i = 0; i < modReq.getRowCount(); i++) {
				Registro requisicao = objectToReg(i);
				if (requisicao.getString("req_codigo").equals(reg.getString("req_codigomae"))) {
					atualizarCampoAdicionalDB("req_peso", pesoNovo, requisicao);
					atualizarCampoAdicionalDB("req_altura", alturaNova, requisicao);
					atualizarLinhaRequisicao(RegToObj(requisicao), i);
				}
			}
		}
	}

	/**
	 * valores must hold one entry per campos key, as RegToObj produces.
	 */
	private void atualizarLinhaRequisicao(Object[] valores, int linha) {

		for (int i = 0; i < campos.length; i++) {
			modReq.setValueAt(valores[i], linha, i);
		}
	}

	/**
	 * For Protocolo.DBV2 only: a non-empty new value overwrites the field, and an empty one is
	 * written only when the field is already empty. Example: current "70" with new "" stays "70";
	 * current "" with new "72" becomes "72".
	 */
	private void atualizarCampoAdicionalDB(String campo, String novoValor, Registro registro) { // campo requisição
		if (labSelecionado.protocolo.equals(Protocolo.DBV2)) {
			if (Funcoes.textoVazio(novoValor) ? Funcoes.textoVazio(registro.getString(campo)) : !Funcoes
					.textoVazio(novoValor)) {
				registro.setValor(campo, novoValor);

			}
		}
	}

	/***
	 * Esse método carrega a requisição e preenche os exames que necessitam ser enviados
	 * para o laboratório externo.
	 */
	private void adicionarRequisicao(Registro reg, String codRecipiente, int digitosTuboFilial,
			int digitosTuboRequisicao) {

		// Here a requisition missing from its branch is always skipped, and the red message is
		// shown only when that branch is not the logged-in one; a failed lookup only shows a
		// message and continues.
		if(Variaveis.integrarDadosEntreFiliais) {
			try {
				String filial = reg.getString("fil_codigo");
				String requisicao = reg.getString("req_codigo");

				if(!existeRequisicao(filial, requisicao)) {
					Integer filialLogada = Integer.parseInt(Variaveis.filialPadrao);

					if (!filial.equals(filialLogada.toString())) {
						exibirMsg();
					}
					return;
				}
				atualizarLabelMsg();
			} catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível consultar requisição para exportação para apoio." +
 "\nMensagem: "
						+ e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
			}
		}

    // The key is compared with column 13. Without a tube code a requisition already in the table
    // is refused; with a tube code the existing row is reused, so its exam lists grow.
    int posRequisicao = modReq.localizar(COLUNA_REQ_CHAVE,
        UtilExportadores.getChave(reg, digitosTuboFilial, digitosTuboRequisicao));

		if(Funcoes.textoVazio(codRecipiente) && posRequisicao >= 0){
			Funcoes.mensagem(this, "A requisição \"" + reg.getString("req_codigo") + "\" já foi adicionada.",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Protocols that demand a birth date reject patients without one before any exam query
		// runs.
		if (labSelecionado.protocolo.getExigeDataNascimento()
				&& Funcoes.textoVazio(reg.getString("pac_datanasc"))) {
			String msg = "O paciente da requisição \"" + reg.getString("req_codigo") + "\" não tem data " +
				 "de nascimento.\nO laboratório externo selecionado exige esse item.";
			Funcoes.mensagem(this, msg, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String msgaColetarFaltaMat = null;

		if (st != null) {
			try {
				// Runs before the exam query, with arquivaSQL wrapped as a callback returning
				// false on failure.
				criarRecipienteRequisicaoTelaCriarLote(reg, false, st, st2,
						ParametrosGerais.getDigitosTuboFilial(),
						ParametrosGerais.getDigitosTuboRequisicao(),
						ParametrosGerais.getDigitosTuboTubo(), () -> {
							try {
								Conexao.arquivaSQL();
								return true;
							} catch (Exception e1) {
								return false;
							}
						}, ParametrosGerais.getAgruparInterface(), ParametrosGerais.isAgruparGuiasInterface(), null, null);

				StringBuilder bui = getSqlRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"),
						codRecipiente);

				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

				ArrayList<Registro> exames = new ArrayList<Registro>();
				ArrayList<String> examesInserido = new ArrayList<>();
				ArrayList<Registro> examesNaoExp = new ArrayList<Registro>();
				// When the requisition is already listed, its current lists are reused. Keys of
				// exams already present are collected so the query rows do not add them twice. A
				// key is exa_codigo + mco_codigo + tube (braces stripped, or rec_codigo) +
				// req_codigo, e.g. "HB" "2" "7" "1001" gives "HB271001".
				if (posRequisicao > -1) {
					Registro requisicaoInserida = objectToReg(posRequisicao);
					if (requisicaoInserida != null) {
						exames = (ArrayList<Registro>) requisicaoInserida.getValor("listaexames");
						examesNaoExp = (ArrayList<Registro>) requisicaoInserida
								.getValor(campos[COLUNA_EXAMES_NAO_EXPORTAR]);

						String chave = null;
						String recipAux = null;
						for (Registro r : exames) {

							recipAux = !Funcoes.textoVazio(r.getString("rec_kodigo")) ? StringUtil
									.limpaString(r.getString("rec_kodigo"), new String[] { "{", "}" }) : r
									.getString("rec_codigo");

							chave = r.getString("exa_codigo").concat(r.getString("mco_codigo")).concat(recipAux)
							    .concat(r.getString("req_codigo"));

							examesInserido.add(chave);
						}
						for (Registro r : examesNaoExp) {

							recipAux = !Funcoes.textoVazio(r.getString("rec_kodigo")) ? StringUtil
									.limpaString(r.getString("rec_kodigo"), new String[] { "{", "}" }) : r
									.getString("rec_codigo");

							chave = r.getString("exa_codigo").concat(r.getString("mco_codigo")).concat(recipAux)
									.concat(r.getString("req_codigo"));

							examesInserido.add(chave);
						}

					}
				}

				boolean contemExameExportado = false;
				while (res.next()) {

					Registro exa = new Registro(res);
					// Patient and requisition fields come with every exam row, so the Registro
					// ends with the values of the last row read.
					reg.setValor("pac_rg", res.getString("pac_rg"));
					reg.setValor("pac_cpf", res.getString("pac_cpf"));
					reg.setValor("pac_dadoclinico", res.getString("pac_dadoclinico"));
					reg.setValor("pac_nomesocial", res.getString("pac_nomesocial"));
					reg.setValor("req_obs", res.getString("req_obs"));
					reg.setValor("pac_cpf", res.getString("pac_cpf"));
					reg.setValor("pac_celular", res.getString("pac_celular"));
					reg.setValor("pac_endereco", res.getString("pac_endereco"));
					reg.setValor("pac_numeroendereco", res.getString("pac_numeroendereco"));
					reg.setValor("pac_complemento", res.getString("pac_complemento"));

					// Fills the tube/recipient display column from rec_kodigo without braces, or
					// with "" when Funcoes.textoVazioNotNullIsText accepts the stripped text.
					if (exa.getValor("rec_kodigo") != null && exa.getValor("rec_kodigo") instanceof Array) {
						String[] valores = (String[]) ((Array) exa.getValor("rec_kodigo")).getArray();
						if (valores.length > 0 && (valores.length != 1 || !Funcoes.textoVazio(valores[0]))) {
							if (Funcoes.textoVazioNotNullIsText(exa.getString("rec_kodigo").replace("{", "")
									.replace("}", ""))) {
								exa.setValor("recipapresentacao", "");
							} else {
								exa.setValor(
										"recipapresentacao",
										exa.getString("rec_kodigo").replace("{", "")
												.replace("}", ""));
							}
						}
					}
					// The tube count uses its own statement because running another query on st
					// would close the result set being read.
					Statement stTemp = Conexao.getStatement();
					int qtd = UtilExportadores.quantidadeTuboRecipiente(exa, stTemp);
					Conexao.fecharStatement(stTemp);
					if (res.getBoolean(EXA_EXPORTADO)) {
						if (!Funcoes.textoVazio(codRecipiente)) {
							if (res.getBoolean("etiquetaDigitada") && qtd <= 1) {
								contemExameExportado = true;
							}
						} else {
							contemExameExportado = true;
						}
					}

					// A null situation becomes "" so renderizaTabela and later string comparisons
					// can call methods on it.
					if (exa.getValor(EXR_SITUACAO) == null) {
						exa.setValor(EXR_SITUACAO, "");
					}
					if (!Funcoes.textoVazio(codRecipiente)) {
						exa.setValor("etiquetaDigitada", res.getBoolean("etiquetaDigitada"));
					}

					String recipAux = !Funcoes.textoVazio(exa.getString("rec_kodigo")) ? StringUtil
							.limpaString(exa.getString("rec_kodigo"), new String[] { "{", "}" }) : exa
							.getString("rec_codigo");

					String chave = exa.getString("exa_codigo")
							.concat(exa.getString("mco_codigo")).concat(recipAux)
							.concat(exa.getString("req_codigo"));

					// With no sector filter, each new key is classified once. With a filter, only
					// exams whose set_codigo is in it are classified. Because of the examesetor
					// join the same exam can come once per sector, and the key list keeps it from
					// being added twice.
					List<String> setoresFiltro = getFiltroSetor();
					if(setoresFiltro.isEmpty() && !examesInserido.contains(chave)) {
						verificaAdicionaExame(exa, res, codRecipiente, exames, examesNaoExp, qtd);
						examesInserido.add(chave);
					}
					if (verificaExameInserido(examesInserido, setoresFiltro, exa.getString("set_codigo"), chave)) {
						verificaAdicionaExame(exa, res, codRecipiente, exames, examesNaoExp, qtd);
						examesInserido.add(chave);
					}
					// With a numeric tube code, an exam under Outros Exames that has the same exam
					// and material and lists that tube in rec_kodigo is copied into the send list
					// and removed from the other list. If that exam is already exported, a warning
					// is shown and the whole add stops.
					if (examesInserido.contains(chave)
							&& !Funcoes.textoVazio(codRecipiente) && Funcoes.isNumeric(codRecipiente)) {
						String exm = exa.getString("exa_codigo");
						String mco = exa.getString("mco_codigo");

						// Ignora exame já exportado ou não configurado para o laboratório
						if (exa.getBoolean(EXA_EXPORTADO) || !exa.getBoolean(EXA_LAB_SELECIONADO)) {
							continue;
						}

						ArrayList<Integer> remover = new ArrayList<Integer>();
						for (int i = 0; i < examesNaoExp.size(); i++) {
							Registro r = examesNaoExp.get(i);

							if (Funcoes.textoVazio(exa.getString("ele_xmllabexterno"))) {
								Funcoes.mensagem(this, "Exame não configurada para envio do laboratório externo. ",
										JOptionPane.WARNING_MESSAGE);
							} else {
								if (!Funcoes.textoVazio(codRecipiente) && r.getValor("rec_kodigo") == null
										&& r.getValor("rec_codigo") == null) {
									continue;
								} else {
									Array aux = (Array) r.getValor("rec_kodigo");
									Object[] auxInt = (Object[]) aux.getArray();
									if (auxInt.length <= 0
											|| (auxInt.length == 1
													&& (auxInt[0] == null || Funcoes.textoVazio(auxInt[0]
															.toString())))) {
										continue;
									} else {
										ArrayList<Integer> lista = new ArrayList<Integer>();
										for (int j = 0; j < auxInt.length; j++) {
											if (Funcoes.isNumeric(auxInt[j].toString())) {
												lista.add(new Integer(auxInt[j].toString()));
											}
										}

										if (r.getString("exa_codigo").equals(exm)
												&& r.getInt("mco_codigo") == Integer
														.parseInt(mco)) {
											if (lista.contains(Integer.parseInt(codRecipiente))) {
												if (r.getBoolean(EXA_EXPORTADO)) {
													Funcoes.mensagem(
															this,
															"O exame referente à etiqueta informada já foi incluído em um lote de exportação.",
															JOptionPane.WARNING_MESSAGE);
													return;
												}
												Registro rr = r.clone();
												exames.add(rr);
												remover.add(i);
											}
										}
									}
								}
							}
						}

						if (remover.size() > 0) {
							for (Integer linha : remover) {
								examesNaoExp.remove(linha.intValue());
							}
						}

					}

				}

				// For the protocol tested here, two configured exams whose laboratory XML maps to
				// the same destination exam and material make the requisition be refused with a
				// message naming both exams.
				if (labSelecionado.protocolo == Protocolo.Evtevex) {
					String xml1, xml2, exa1, exa2, mat1, mat2;
					for (Registro r1 : exames) {
						xml1 = r1.getString("ele_xmllabexterno");
						if (!Funcoes.textoVazio(xml1) && r1.getBoolean(EXA_LAB_SELECIONADO)) {
							xml1 = StringUtil.getValor(xml1, "exame");
							exa1 = StringUtil.getValor(xml1, "codigoExame");
							mat1 = StringUtil.getValor(xml1, "codigoMaterial");

							for (Registro r2 : exames) {
								if (r1.getString("exa_codigo").equalsIgnoreCase(r2.getString("exa_codigo"))
										&& r1.getString("mco_codigo").equalsIgnoreCase(
												r2.getString("mco_codigo"))) {
									continue;
								}
								xml2 = r2.getString("ele_xmllabexterno");
								if (!Funcoes.textoVazio(xml2) && r2.getBoolean(EXA_LAB_SELECIONADO)) {
									xml2 = StringUtil.getValor(xml2, "exame");
									exa2 = StringUtil.getValor(xml2, "codigoExame");
									mat2 = StringUtil.getValor(xml2, "codigoMaterial");

									if (exa1.equalsIgnoreCase(exa2) && mat1.equalsIgnoreCase(mat2)) {
										StringBuilder msg = new StringBuilder();
										msg.append("A requisição: ")
												.append(reg.getString("req_codigo"))
												.append(" contém exames vinculados ao mesmo exame de destino.\n");
										msg.append("  Exame: ").append(r1.getString("exa_codigo"))
												.append(" Material: ").append(r1.getString("mco_codigo"))
												.append("\n");
										msg.append("  Exame: ").append(r2.getString("exa_codigo"))
												.append(" Material: ").append(r2.getString("mco_codigo"))
												.append("\n");
										msg.append("Ambos vinculados ao exame de destino: ")
												.append(exa2).append(" Material: ").append(mat2);
										Funcoes.mensagem(this, msg.toString(), JOptionPane.WARNING_MESSAGE);
										return;
									}
								}
							}
						}
					}
				}

				// Lists and the table key are stored on the Registro before the optional
				// dismembered load and additional-data prompt; a false from carregaAdicionais
				// stops the add.
				reg.setValor("listaexames", exames);
				reg.setValor(campos[COLUNA_EXAMES_NAO_EXPORTAR], examesNaoExp);
        reg.setValor(COLUNA_CHAVE, UtilExportadores.getChave(reg, digitosTuboFilial, digitosTuboRequisicao));

				if (labExternoSelecionadoExportaExamesDesmembrados()) {
					carregarExamesDesmembrados(reg, labSelecionado, st);
				}

				if (dadosAdicionais == null) {
					dadosAdicionais = FabricaExportador.novoDadosAdicionais(labSelecionado.protocolo);
				}
				if (dadosAdicionais != null) {
					if (!dadosAdicionais.carregaAdicionais(labSelecionado.codigoLab, reg,
							checkConfirmarDadosAdicionais.isSelected())) {
						return;
					}
				}

				// Verifica as multiguias da requisição
				boolean temMultiguias = verificaMultiguia(reg.getString("fil_codigo"),
						reg.getString("req_codigo"), codRecipiente);

				// No key collected means no query row passed the sector and duplicate checks.
				if (examesInserido.isEmpty()) {
					Funcoes.mensagem(
							this,
							"A requisição ".concat(reg.getString("req_codigo")).concat(
									" não possui exames que satisfaçam a criação de lote."),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				// A requisition with exams to send is added to the table (or already there) and
				// selected; the selection is posted with invokeLater so it runs after the table
				// has processed the new row.
				if (exames.size() > 0) {
					if (posRequisicao < 0) {
						modReq.addLine(RegToObj(reg));
					}
					final int linha = posRequisicao > -1 ? posRequisicao : modReq.getRowCount() - 1;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tableReq.setRowSelectionInterval(linha, linha);
							tableReq.scrollRectToVisible(tableReq.getCellRect(linha, 0, false));
						}
					});
				} else if (Funcoes.textoVazio(msgaColetarFaltaMat) && temMultiguias) {
					Funcoes.mensagem(
							this,
							"A requisição ".concat(reg.getString("req_codigo")).concat(
									" não possui exames que satisfaçam a criação de lote."),
							JOptionPane.WARNING_MESSAGE);
				} else if (temMultiguias){
					Funcoes.mensagem(
							this,
							"Os exames da requisição ".concat(reg.getString("req_codigo")).concat(
									" estão com situação ").concat(msgaColetarFaltaMat),
							JOptionPane.WARNING_MESSAGE);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"CriaLoteExportacao: 131");
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		}
	}

	/**
	 * Protocols whose requisitions load dismembered exams as soon as they are added.
	 */
	private boolean labExternoSelecionadoExportaExamesDesmembrados() {
		return labSelecionado.protocolo == Protocolo.Alvaro
				|| labSelecionado.protocolo == Protocolo.HPardini
				|| labSelecionado.protocolo == Protocolo.DBV2
				|| labSelecionado.protocolo == Protocolo.SaoMarcos
				|| labSelecionado.protocolo == Protocolo.SolucaoV2
				|| labSelecionado.protocolo == Protocolo.Concent
				|| labSelecionado.protocolo == Protocolo.Unilab
				|| labSelecionado.protocolo == Protocolo.SaoCamilo
				|| labSelecionado.protocolo == Protocolo.RedeWS
				|| labSelecionado.protocolo == Protocolo.INDLab
				|| labSelecionado.protocolo == Protocolo.EvtevexWS
				|| labSelecionado.protocolo == Protocolo.MercolabWS
				|| labSelecionado.protocolo == Protocolo.Shift
				|| labSelecionado.protocolo == Protocolo.SoftLab;
	}

	/**
	 * The exam goes to the send list only when validarExame passes, qtd is not negative and the
	 * material date or situation is filled; otherwise it goes to Outros Exames. A configured exam
	 * without its laboratory XML also triggers a warning naming exam and material.
	 */
	private void verificaAdicionaExame(Registro exa, ResultSet res, String codRecipiente, ArrayList<Registro> exames, ArrayList<Registro> examesNaoExp,
			int qtd) throws SQLException {
		String msgaColetarFaltaMat = null;
		boolean validarExame = validarExame(exa, res, codRecipiente);
		if (validarExame && qtd >= 0 && verificaDataMaterial(exa)) {
			exames.add(exa);
		} else {
			examesNaoExp.add(exa);
		}

		if ((exa.getValor(EXA_EXPORTADO) == null || !exa.getBoolean(EXA_EXPORTADO) )
				&& (exa.getValor(EXA_LAB_SELECIONADO) != null && exa.getBoolean(EXA_LAB_SELECIONADO))
				&& ((res.getString(EXR_SITUACAO)) != null && (res.getString(EXR_SITUACAO).equals("T")
						|| (res.getString(EXR_SITUACAO)).equals("F")))) {
			msgaColetarFaltaMat = "a coletar ou falta material!";
		}

		if (Funcoes.textoVazio(exa.getString("ele_xmllabexterno"))
				&& (exa.getValor(EXA_LAB_SELECIONADO) != null && exa.getBoolean(EXA_LAB_SELECIONADO))) {
			Funcoes.mensagem(this, String.format("O exame %s|%s"
							+ " não possui o exame relacionado na sua configuração para o laboratório "
							+ "externo, verifique!", exa.getString("exa_codigo"),
					exa.getString("mco_codigo")), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * True when the key is new and the exam's sector is one of the filter sectors.
	 */
	private boolean verificaExameInserido(ArrayList<String> examesInserido, List<String> setoresFiltro,
			String codigoSetor, String chaves) {
		return !examesInserido.contains(chaves) && setoresFiltro.contains(codigoSetor);
	}
	
	/***
	 * Verifica se a data do material ou a situação foi preenchida.
	 */
	private boolean verificaDataMaterial(Registro exa) {
		// Example: no material date but situation "F" still returns true.
		return !Funcoes.textoVazio(exa.getString("exr_datamaterial")) || !Funcoes.textoVazio(exa.getString(EXR_SITUACAO));
	}

	/***
	 * Método valida os exames para exportação.
	 */
	private boolean validarExame(Registro exa, ResultSet res, String codRecipiente)
			throws SQLException {
		// With the sector filter active, an exam outside the chosen sectors is flagged
		// validarSetor, which renderizaTabela colours as not to send.
		if(filtroSetorSelecionado()) {
			if(!validarFiltroSetor(exa.getString("fil_codigo"), exa.getString("exa_codigo"), exa.getString("set_codigo"))) {
				exa.setValor("validarSetor", true);
			}
			return exameValidoSetor(exa, res, codRecipiente);
		} else {
			return exameValidoSemSetor(exa, res, codRecipiente);
		}
	}
	
	/**
	 * Adds the sector test to the same rules as exameValidoSemSetor.
	 */
	private boolean exameValidoSetor(Registro exa, ResultSet res, String codRecipiente)
			throws SQLException {
		return validarFiltroSetor(exa.getString("fil_codigo"), exa.getString("exa_codigo"), exa.getString("set_codigo"))
				&& !exa.getBoolean(EXA_EXPORTADO)
				&& exa.getBoolean(EXA_LAB_SELECIONADO)
				&& !Funcoes.textoVazio(exa.getString("ele_xmllabexterno"))
				&& (((Funcoes.textoVazio(res.getString(EXR_SITUACAO))) ? true : res.getString(EXR_SITUACAO)
				.equals("O")))
				&& (Funcoes.textoVazio(codRecipiente) ? true : res.getBoolean("etiquetaDigitada"));
	}
	
	/**
	 * An exam passes only if it is not exported, is configured with laboratory XML, and has an
	 * empty situation or situation O. With a tube typed, it must also be on that tube. Example:
	 * situation "T" fails, "O" passes.
	 */
	private boolean exameValidoSemSetor(Registro exa, ResultSet res, String codRecipiente)
			throws SQLException {
		return !exa.getBoolean(EXA_EXPORTADO)
				&& exa.getBoolean(EXA_LAB_SELECIONADO)
				&& !Funcoes.textoVazio(exa.getString("ele_xmllabexterno"))
				&& (((Funcoes.textoVazio(res.getString(EXR_SITUACAO))) ? true : res.getString(EXR_SITUACAO)
				.equals("O")))
				&& (Funcoes.textoVazio(codRecipiente) ? true : res.getBoolean("etiquetaDigitada"));
	}
	
	/**
	 * The sector filter counts only when the code field is empty, so it applies to requisitions
	 * from the filter dialog and not to typed codes.
	 */
	private boolean filtroSetorSelecionado() {
		return Funcoes.textoVazio(textRequisicao.getText()) && getFiltroSetor().size() > 0;
	}
	
	/**
	 * Copies filtroSetor into a new list; it is empty when no filter was chosen.
	 */
	private List<String> getFiltroSetor() {
		List<String> setores = new ArrayList<String>();
		if(filtroSetor != null && filtroSetor.length > 0) {
			for (int i = 0; i < filtroSetor.length; i++) {
				setores.add(filtroSetor[i]);
			}
		}
		return setores;
	}

	/**
	 * Método verificar se o setor selecionado é válido com o setor que o exame
	 * pertence.
	 */
	private boolean validarFiltroSetor(String codigoFilial, String codigoExame, String setCodigo) {
		// Looks up the exam's sectors through ExameSetorService and returns true if any returned
		// sector code equals any filter code. A lookup error shows a message and leaves the list
		// null, giving false.
		boolean filtroUtilizado = false;
		ArrayList<ExameSetorVO> listaSetoresExame = null;
		Map<String, Object> chaves = new HashMap<>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("exa_codigo", codigoExame);
		chaves.put("set_codigo", setCodigo);
		
		try {
			listaSetoresExame = serviceExameSetor.getSetoresExameVO(chaves);
		} catch (Exception e2) {
			ErrorLogger.mostraMensagem(this, "Não  foi possível carregar os setores do exame.\n" + e2.getMessage(), e2.getStackTrace());
		}
		
		if(filtroSetor != null && filtroSetor.length > 0) {
			for (int i = 0; i < filtroSetor.length; i++) {
				if (existeSetoresExame(listaSetoresExame)) {
					for (ExameSetorVO vo : listaSetoresExame) {
						if (verificaSetorIgual(filtroSetor[i], vo)) {
							filtroUtilizado = true;
							break;
						}
					}
				}
			}
		}
		
		return filtroUtilizado;
	}

	/**
	 * Compares the filter text with the sector code's string form.
	 */
	private boolean verificaSetorIgual(String filtroSetor, ExameSetorVO vo) {
		return filtroSetor.equals(vo.getSetor().getCodigo().toString());
	}

	private boolean existeSetoresExame(ArrayList<ExameSetorVO> listaSetoresExame) {
		return listaSetoresExame != null && listaSetoresExame.size() > 0;
	}

	/**
	 * Builds the per-exam query for one requisition of the selected laboratory, one row per exam
	 * grouped by its tubes. The recipient type is "T" when getAgruparInterface is 1, otherwise
	 * "C". When a tube code is given, EXA_EXPORTADO also requires a tube, and etiquetaDigitada
	 * tells whether the tube list contains it; Integer.parseInt throws for a non-numeric code.
	 * Excluded exams and exams blocked for the laboratory are left out. For Protocolo.DBV2 the
	 * rows come ordered by exr_ordem.
	 */
	private StringBuilder getSqlRequisicao(String filial, String requisicao, String codRecipiente) {
		String tipoReciepente = "C";
		if (ParametrosGerais.getAgruparInterface() == 1) {
			tipoReciepente = "T";
		}
		StringBuilder bui = new StringBuilder("select CASE WHEN a.exr_intervaloJejum is null then TO_CHAR(a.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(a.exr_intervaloJejum,'HH24:MI:SS') end as exr_intervaloJejum, a.fil_codigo, a.req_codigo, pac.pac_cpf, pac.pac_rg, pac.pac_datanasc, pac.pac_cartaosus, pac.pac_dum, \n");
		bui.append("  pac.pac_dadoclinico, pac.pac_nomesocial, req_obs, pac.pac_cpf, pac.pac_celular, pac.pac_endereco, pac.pac_numeroendereco, pac.pac_complemento, ");
		bui.append("  (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) AS exr_codigoapoiado, ");
		bui.append("  a.exr_descricaomaterial, a.exr_datamaterial, a.exr_volumediurese, cast(a.exr_tempodiurese as varchar) as exr_tempodiurese, ");
		bui.append("  a.exr_situacao, con.con_codigo, con.con_razao, ");
		if (!Funcoes.textoVazio(codRecipiente)) {// Se está informando etiqueta
			bui.append(" (CASE WHEN f.rec_kodigo is null THEN coalesce(a.exr_dataloteexterno is not null, false) ELSE coalesce((a.exr_dataloteexterno is not null and f.rec_kodigo is not null), false) END) ").append(EXA_EXPORTADO).append(", ");
		} else {
			bui.append(" coalesce(a.exr_dataloteexterno is not null, false) as ").append(EXA_EXPORTADO).append(", ");
		}
		bui.append("  b.exa_codigo, b.exa_descricao, a.exr_urgente, a.exr_situacao,");
		bui.append("  c.mco_codigo, c.mco_abreviatura, c.mco_solicitarmat, c.mco_descricao, ");
		bui.append("  g.ele_xmllabexterno, a.exr_datamaterial, ");
		bui.append("  g.ele_diasprazo, g.ele_valorexame, coalesce(h.req_codigo, a.req_codigo) as req_codigomae, req_municipioresidencia, req_datasintoma, req_apresentousintoma, ");
		bui.append("  coalesce(g.lae_codigo = ").append(labSelecionado.codigoLab).append(", false) as ").append(EXA_LAB_SELECIONADO);
		bui.append(" ,'' as recipapresentacao ");
		bui.append(" ,case when (f.rec_kodigo is not null) then array_agg(distinct cast(f.rec_kodigo as varchar))::varchar[] else null END as rec_kodigo ");
		if (!Funcoes.textoVazio(codRecipiente)) {// Se está informando etiqueta
			bui.append(" ,array_agg(distinct f.rec_kodigo) @> ARRAY[").append(Integer.parseInt(codRecipiente)).append("] as etiquetaDigitada ");
		} else {
			bui.append(" , '' as etiquetaDigitada ");
		}
		bui.append(" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end, es.set_codigo");
		bui.append(" from examerequisicao a ");
		bui.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		bui.append(" left join materialcoleta c   on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
		bui.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		bui.append(" left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
		bui.append(" left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and a.req_codigo = f.req_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = '").append(tipoReciepente).append("' ");
		bui.append(" left join loteexternoexamerequisicaorecip lr on a.fil_codigo = lr.fil_kodigo and a.exa_codigo = lr.exa_codigo and a.mco_codigo = lr.mco_codigo and e.req_codigo = lr.req_codigo and f.rec_codigo = lr.rec_codigo ");
		bui.append(" left join examematcoletalabexterno g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo and g.lae_codigo = ").append(labSelecionado.codigoLab);
		bui.append(" left join requisicaorequisicao h on a.fil_codigo = h.fil_codigo and a.req_codigo = h.req_kodigo ");
		bui.append(" left join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = f.rec_kodigo  ");
		bui.append(" left join paciente pac on a.fil_codigo = pac.fil_codigo and e.pac_codigo =  pac.pac_codigo ");
		bui.append(" left join examesetor es on a.fil_codigo = es.fil_codigo and a.exa_codigo = es.exa_codigo ");
		bui.append(" left join convenios con on a.fil_codigo = con.fil_codigo and e.con_codigo = con.con_codigo ");
		bui.append(" where ");
		bui.append(" a.fil_codigo = ").append(filial).append(" and ");
		bui.append(" a.req_codigo = ").append(requisicao);
		bui.append(" and a.exr_excluido = false ");
		bui.append(" and coalesce(g.ele_bloqueado, false) = false ");

		// The exam filter from the filter dialog is turned into a clause on a.exa_codigo by
		// ImpressaoResultados.getExpressao.
		if (!Funcoes.objectIsNull(filtroExame) && filtroExame.length > 0) {
			bui.append("and \n  ").append(ImpressaoResultados.getExpressao("a.exa_codigo", filtroExame, true)).append(" ");
		}

		bui.append("  group by (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) ");
		bui.append(" ,a.exr_descricaomaterial ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,a.exr_volumediurese ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,b.exa_codigo ");
		bui.append(" ,b.exa_descricao ");
		bui.append(" ,a.exr_urgente ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,c.mco_codigo ");
		bui.append(" ,c.mco_abreviatura ");
		bui.append(" ,c.mco_solicitarmat ");
		bui.append(" ,c.mco_descricao ");
		bui.append(" ,g.ele_xmllabexterno ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,g.ele_diasprazo ");
		bui.append(" ,g.ele_valorexame ");
		bui.append("  ,h.req_codigo ");
		bui.append(" ,a.exr_tempodiurese ");
		bui.append(" ,a.exr_dataloteexterno ");
		bui.append(" ,g.lae_codigo ");
		bui.append(" ,f.rec_kodigo ");
		bui.append(" ,lr.rec_codigo");
		bui.append(" ,rec.rec_descricao, a.fil_codigo, a.req_codigo ");
		bui.append(" ,pac.pac_cpf");
		bui.append(" ,pac.pac_rg");
		bui.append(" ,pac.pac_datanasc");
		bui.append(" ,pac.pac_cartaosus");
		bui.append(" ,pac.pac_dum, es.set_codigo, con.con_codigo, con.con_razao, req_municipioresidencia, req_datasintoma, req_apresentousintoma , a.exr_intervalojejum, a.exr_tempoJejum ");
		bui.append(" ,pac.pac_dadoclinico, pac.pac_nomesocial, e.req_obs, pac.pac_cpf, pac.pac_celular, pac.pac_endereco, pac.pac_numeroendereco, pac.pac_complemento ");
		
		if (labSelecionado.protocolo == Protocolo.DBV2) {
			bui.append(" ,a.exr_ordem order by a.exr_ordem asc ");
		}
		
		return bui;
	}

	/***
	 * Retorna true quando a requisição não agrupa multiguias.
	 */
	private boolean verificaMultiguia(String filial, String requisicao, String codRecipiente) throws SQLException {

		// Grouping comes from the global parameter or from a per-requisition check; without
		// grouping the method returns true at once. In the grouping branch the guides' exam
		// queries run until one returns a row, and the branch returns false.
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial,
						requisicao);

		if (!agruparMultiguias) {
			return true;
		}

		Statement st = Conexao.getStatement();
		Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(filial, requisicao);

		if (multiguias != null) {
			for (int i = 0; i < multiguias.length; i++) {
				StringBuilder sql = getSqlRequisicao(filial, String.valueOf(multiguias[i]),
						codRecipiente);
				ResultSet res = Conexao.executeQuery(st, sql.toString());

				if (res.next()) {
					return false;
				}
			}
		}
		return false;
	}// verificaMultiguia

	/**
	 * Counts the recipient rows of one exam; returns 0 when there is no row or on error (after
	 * showing a message). It closes its result set but leaves the caller's statement open.
	 */
	public static int quantidadeTuboRecipiente(Registro exa, Statement st) {
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select count(1) as qtd from examerequisicaorecipiente  ");
			sql.append(" where fil_codigo = ").append(exa.getString("fil_codigo"));
			sql.append(" and req_codigo = ").append(exa.getInt("req_codigo"));
			sql.append(" and exa_codigo = '").append(escaparTexto(exa.getString("exa_codigo"))).append("' ");
			sql.append(" and mco_codigo = ").append(exa.getInt("mco_codigo"));

			rs = st.executeQuery(sql.toString());

			if (rs.next()) {
				return rs.getInt("qtd");
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível verificar os tubos.", e.getStackTrace());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * True only when the count of distinct exams in non-reversed batch entries equals the
	 * requisition's distinct exam count and both are positive. Example: 3 and 3 give true, 2 and 3
	 * false. Two statements are used because both result sets are read together.
	 */
	private boolean podeProcessarRequisicao(String codigoReq, String filial) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			ResultSet totalExamesLote = Conexao
					.executeQuery(
							st,
							"select count(distinct(lex.exa_codigo || lex.mco_codigo || lex.req_codigo || lex.fil_codigo)) as totalExamesLote from loteexternoexamerequisicao "
									+ " lex inner join loteexternorequisicao ler on lex.fil_codigo = ler.fil_codigo and "
									+ " lex.req_codigo = ler.req_codigo "
									+ " where lex.fil_codigo = "
									+ filial
									+ " and lex.req_codigo = "
									+ codigoReq + " " + " and ler.usr_codestorno is null");

			ResultSet totalExameReq = Conexao
					.executeQuery(
							st2,
							"select count(distinct (cast(fil_codigo as varchar)  || req_codigo || mco_codigo || exa_codigo)) as totalExameReq from examerequisicao where fil_codigo = "
									+ filial + " and req_codigo = " + codigoReq);

			if (totalExamesLote.next() && totalExameReq.next()) {
				return totalExamesLote.getInt("totalExamesLote") == totalExameReq
						.getInt("totalExameReq")
						&& totalExamesLote.getInt("totalExamesLote") > 0
						&& totalExameReq.getInt("totalExameReq") > 0;
			} else {
				return false;
			}
		} catch (SQLException e) {
			return false;
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * True when this exam and material of the requisition appears in a batch entry whose
	 * requisition row was not reversed; SQL errors give false.
	 */
	private boolean podeProcessarExame(String codigoReq, String filial, String exame,
			String material) {
		Statement st = Conexao.getStatement();

		try {
			ResultSet totalExamesLote = Conexao
					.executeQuery(
							st,
							"select count(distinct(lex.exa_codigo || lex.mco_codigo || lex.req_codigo || lex.fil_codigo)) as totalExamesLote from loteexternoexamerequisicao "
									+ " lex inner join loteexternorequisicao ler on lex.fil_codigo = ler.fil_codigo and "
									+ " lex.req_codigo = ler.req_codigo "
									+ " where "
									+ " lex.exa_codigo = '"
									+ escaparTexto(exame)
									+ "' and lex.mco_codigo = "
									+ material
									+ "  and   lex.fil_codigo = "
									+ filial
									+ " and lex.req_codigo = "
									+ codigoReq
									+ " " + " and ler.usr_codestorno is null");

			totalExamesLote.next();
			return totalExamesLote.getInt("totalExamesLote") > 0;
		} catch (SQLException e) {
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Checks in order: the requisition exists; it is not already in the table (when no tube is
	 * typed); the typed tube is not already listed; and it has exams for the laboratory that are
	 * configured, not blocked and with a material date. Unbatched exams or any such exam with more
	 * than one tube give REQ_OK. Otherwise the result is EXAMES_JA_EXPORTADOS if such exams exist
	 * and NAO_CONTEM_EXAMES if none do. An exception shows a message and falls through to REQ_OK.
	 */
	private SituacaoReq verificaSituacaoRequisicao(String codigoReq, String filial,
			String codRecipiente) {

		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select req_codigo \n");
				bui.append("from requisicao \n");
				bui.append("where fil_codigo = ").append(filial).append(" and req_codigo = ")
						.append(codigoReq);
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if (!res.next()) {
					return SituacaoReq.REQ_NAO_CADASTRADA;
				}

				// Validar duplicidade tubo separadamente
				boolean tuboFoiInformado = !Funcoes.textoVazio(codRecipiente)
						&& Funcoes.isNumeric(codRecipiente);
				// A typed tube lets an already listed requisition through so more of its tubes can
				// be added.
				if (!tuboFoiInformado
						&& modReq.localizar(COLUNA_REQ_CHAVE, getChave(filial, codigoReq)) >= 0) {
					return SituacaoReq.REQ_JA_ADICIONADA;
				}

				if (tuboFoiInformado) {// Verificar etiquetas
					int pos = modReq.localizar(COLUNA_REQ_CHAVE, getChave(filial, codigoReq));

					if (pos > -1) {
						Registro reg = objectToReg(pos);
						if (reg != null) {
							ArrayList<Registro> inseridos = (ArrayList<Registro>) reg
									.getValor("listaexames");
							ArrayList<Registro> outros = (ArrayList<Registro>) reg
									.getValor(campos[COLUNA_EXAMES_NAO_EXPORTAR]);
							for (Registro r : inseridos) {
								Array aux = (Array) r.getValor("rec_kodigo");
								Object[] auxInt = (Object[]) aux.getArray();
								
								ArrayList<Integer> lista = new ArrayList<Integer>();
								for (int i = 0; i < auxInt.length; i++) {
									if (Funcoes.isNumeric(auxInt[i].toString())) {
										lista.add(new Integer(auxInt[i].toString()));
									}
								}
								if (lista.contains(Integer.parseInt(codRecipiente))) {
									return SituacaoReq.ETIQUETA_JA_ADICIONADA;
								}
							}
						}
					}
				}

				// consulta se há exames da requisição configurados para o laboratório selecionado
				bui.setLength(0);
				bui.append("select a.exa_codigo, a.req_codigo, a.fil_codigo, b.mco_codigo \n");
				bui.append("from examerequisicao a \n");
				bui.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo \n");
				bui.append("left join examematcoletalabexterno c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo and c.lae_codigo = ").append(labSelecionado.codigoLab);
				bui.append(" where \n");
				bui.append("  a.fil_codigo = ").append(filial).append(" and \n");
				
				boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface()
						|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, codigoReq);
				if (agruparMultiguias) {
					Integer[] guias = RecepcaoUtil.verificaMultiGuias(filial, codigoReq, true);
					// The IN list is built from Arrays.toString before sorting, so it keeps the
					// returned order. Example: [805, 809] becomes (805, 809).
					String reqs = Arrays.toString(guias);
					reqs = reqs.replace('[', '(');
					reqs = reqs.replace(']', ')');
					if (guias != null && guias.length > 0) {
						Arrays.sort(guias);
						bui.append("  a.req_codigo in ").append(reqs);
					} else {
						bui.append("  a.req_codigo = ").append(codigoReq);
					}

				} else {
					bui.append("  a.req_codigo = ").append(codigoReq);
				}
				bui.append(" and c.lae_codigo = ").append(labSelecionado.codigoLab);
				bui.append(" and a.exr_excluido = false ");
				bui.append(" and c.ele_xmllabexterno is not null and c.ele_xmllabexterno <> '' ");
				bui.append(" and c.ele_bloqueado = false ");
				bui.append(" and coalesce(c.ele_bloqueado, false) = false ");
				bui.append(" and a.exr_datamaterial is not null ");
				ResultSet rs = Conexao.executeQuery(st, SQL = bui.toString());
				boolean contemExames = rs.next();
				boolean possuiTudosDiferentesParaExames = false;
				Statement stTemp = Conexao.getStatement();
				if (contemExames) {
					do {
						Registro registro = new Registro(rs);
						// An exam with more than one tube can be sent again for another tube, so
						// it keeps the requisition valid even when every exam already has a batch
						// date.
						if (UtilExportadores.quantidadeTuboRecipiente(registro, stTemp) > 1) {
							possuiTudosDiferentesParaExames = true;
							break;
						}
					} while (rs.next());
				}
				Conexao.fecharStatement(stTemp);

				// verifica se há exames ainda sem lote
				bui.append(" and a.exr_dataloteexterno is null");

				// The same builder, now ending in the unbatched-exam condition, runs again to see
				// whether any exam still lacks a batch.
				boolean reqComLote = Conexao.executeQuery(st, SQL = bui.toString()).next();
				if (!reqComLote && !possuiTudosDiferentesParaExames) {
					return contemExames ? SituacaoReq.EXAMES_JA_EXPORTADOS
							: SituacaoReq.NAO_CONTEM_EXAMES;
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"CriaLoteExportacao: 257");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return SituacaoReq.REQ_OK;
	}

	/**
	 * Resets the screen and reloads the laboratory list. Setting the selection to null can reach
	 * the combo branch of actionPerformed, which clears labSelecionado and criandoLote; novoLote
	 * sets criandoLote back afterwards.
	 */
	private void limpar() {
		textRequisicao.setText("");
		modReq.clear();
		modExa.limpar();
		modOutrosExa.limpar();
		rendererReq.limpar();
		rendererExa.limpar();
		rendererOutrosExa.limpar();
		comboLaboratorio.removeAllItems();
		comboLaboratorio.setModel(new DefaultComboBoxModel(LaboratorioExterno.getDescricoes(
				Conexao.getStatement(), true, Variaveis.filialPadrao)));
		comboLaboratorio.setSelectedItem(null);
		dadosAdicionais = null;
		atualizarLabelMsg();
	}

	/**
	 * Same shape as the key column: branch and requisition each padded with zeros to their digit
	 * counts by Funcoes.preencheZero, then joined.
	 */
	private String getChave(String filial, String requisicao) {
		return Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(requisicao, ParametrosGerais.getDigitosTuboRequisicao());
	}

	/**
	 * Keeps a row when its filtered list was empty (nothing was sent for it) or when its backup
	 * list holds an exam not exported whose situation is set and is not O. Example: a backup exam
	 * with situation "F" keeps the row for a later batch.
	 */
	private void limparRequisicoesExportadas() {
		modExa.limpar();
		List<Registro> requisicoes_old = new ArrayList<Registro>();
		for (int i = 0; i < modReq.getRowCount(); i++) {
			requisicoes_old.add(objectToReg(i));
		}
		List<Registro> requisicoes = new ArrayList<Registro>();
		for (Registro r : requisicoes_old) {
			List<Registro> exames = (List<Registro>) r.getValor("listaexames");
			if (exames.size() == 0) {
				requisicoes.add(r);
			} else {
				exames = (List<Registro>) r.getValor(BACKUP_LISTA_EXAMES);
				for (Registro exa : exames) {
					if ((!exa.getBoolean(EXA_EXPORTADO) && (!Funcoes
							.textoVazio(exa.getString(EXR_SITUACAO)) && !exa.getString(EXR_SITUACAO)
							.equals("O")))) {
						requisicoes.add(r);
						break;
					}
				}
			}
		}
		modReq.clear();
		for (Registro registro : requisicoes) {
			modReq.addLine(RegToObj(registro));
		}
	}

	/**
	 * Same rule as limparRequisicoesExportadas, but a kept row's send list is rebuilt from the
	 * pending exams (situation "0" reset to ""). Exams failing the test are added to
	 * listaexamesrequisicao. A row with no pending exams is dropped.
	 */
	private void limparExamesRequisicoesExportadas() {
		modExa.limpar();
		List<Registro> requisicoesOld = new ArrayList<Registro>();
		for (int i = 0; i < modReq.getRowCount(); i++) {
			requisicoesOld.add(objectToReg(i));
		}
		List<Registro> requisicoes = new ArrayList<Registro>();
		for (Registro r : requisicoesOld) {
			List<Registro> exames = (List<Registro>) r.getValor("listaexames");
			if (exames.isEmpty()) {
				requisicoes.add(r);
			} else {
				exames = (List<Registro>) r.getValor(BACKUP_LISTA_EXAMES);
				List<Registro> examesNovos = new ArrayList<Registro>();
				List<Registro> listaExameRequisicao = (List<Registro>) r.getValor("listaexamesrequisicao");
				boolean possuiExames = false;
				for (Registro exa : exames) {
					if ((exa.getBoolean(EXA_EXPORTADO) == false && (!Funcoes.textoVazio(exa.getString(EXR_SITUACAO)) && !exa.getString(EXR_SITUACAO).equals("O")))) { // SE NÃO FOI EXPORTADO
						if (exa.getString(EXR_SITUACAO).equals("0")) {
							exa.setValor(EXR_SITUACAO, "");
						}
						examesNovos.add(exa);
						possuiExames = true;
					} else {
						listaExameRequisicao.add(exa);
					}
				}
				if (possuiExames) {
					r.substituirValor("listaexames", examesNovos);
					r.setValor("listaexamesrequisicao", listaExameRequisicao);
					requisicoes.add(r);
				}
			}
		}
		modReq.clear();
		for (Registro registro : requisicoes) {
			modReq.addLine(RegToObj(registro));
		}
	}

	/**
	 * The combo is locked once requisitions are listed, so the laboratory cannot change under
	 * them. Creating a batch needs at least one row. Close and New are enabled only outside batch
	 * creation.
	 */
	private void habilitarDesabilitarBotoes() {
		comboLaboratorio.setEnabled(criandoLote && modReq.getRowCount() == 0);
		textRequisicao.setEnabled((comboLaboratorio.getSelectedItem() != null) && criandoLote);
		buttonBuscaReq.setEnabled((comboLaboratorio.getSelectedItem() != null) && criandoLote);
		buttonCriarLote.setEnabled(criandoLote && modReq.getRowCount() > 0);
		buttonFiltrar.setEnabled(criandoLote && (comboLaboratorio.getSelectedItem() != null));
		checkConfirmarDadosAdicionais.setEnabled(criandoLote
				&& (comboLaboratorio.getSelectedItem() != null));
		buttonCancelar.setEnabled(criandoLote);
		buttonFechar.setEnabled(!criandoLote);
		buttonNovo.setEnabled(!criandoLote);
	}// habilitarDesabilitarBotoes

	/**
	 * Refreshes the table and enables Criar Lote and Novo according to whether rows exist.
	 */
	private void atualizarModeloRequisicoes() {
		modReq.fireTableDataChanged();
		buttonCriarLote.setEnabled(modReq.getRowCount() > 0);
		buttonNovo.setEnabled(modReq.getRowCount() > 0);
	}

	/**
	 * Legend for the requisition colours: missing guide, balance due and missing birth date.
	 */
	private JPanel montaPanelLegendaRequisicao() {

		JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_FALTAGUIA);
		panelLegenda.add(panelCorLegenda);
		JLabel labelLegenda = new JLabel("Sem Guia");
		Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_SALDODEVEDOR);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Saldo Devedor");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_SEM_DATANASCIMENTO);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Sem Data de Nascimento");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		return panelLegenda;
	}

	/**
	 * Legend for the exam colours used by renderizaTabela, except the repetition colour.
	 */
	private JPanel montaPanelLegendaExame() {

		JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_EXPORTADO);
		panelLegenda.add(panelCorLegenda);
		JLabel labelLegenda = new JLabel("Exportado");
		Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_FALTA_MATERIAL);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Falta Material");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_NAO_ENVIAR);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Não enviado");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_RECOLETA);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Recoleta");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		return panelLegenda;
	}

	/**
	 * Lays out the buttons at the bottom, the requisition table on the left and the two exam
	 * tables split vertically on the right, with the laboratory and code fields on top. It
	 * registers key listeners and starts with criandoLote true.
	 */
	private void iniciar() {
		JPanel panelLegendaRequisicao = montaPanelLegendaRequisicao();
		JPanel panelLegendaExame = montaPanelLegendaExame();

		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Criar lote",
				"Criação de Lote de Exames para laboratórios externos",
				"triagem/lab_externo_criar_lote.jpg");

		add(
						ComponenteFactory
								.novoJPanelBorderLayout(
										jLabelMsg,
										null,
										null,
										ComponenteFactory
												.novoJPanelFlowLayout(
														FlowLayout.RIGHT,
														new Component[] { buttonNovo,
																buttonCriarLote, buttonCancelar,
																buttonFechar }),
										ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
												new Component[] { buttonFiltrar,
														checkConfirmarDadosAdicionais })),
						BorderLayout.SOUTH);
		marcaCheckDadosAdicionais();
		JPanel panelAux;
		add(panelAux = new JPanel(new BorderLayout()), BorderLayout.CENTER);
		tableReq = ComponenteFactory.novoJTable(modReq, this, rendererReq, new int[] {
				25, 82, 0, 85 });
		// The zero width for the patient column is passed the same way to the table factory and
		// the model.
		modReq.setColumnSize(new int[] { 25, 82, 0, 85 }, tableReq);
		
		tableReq.getTableHeader().addMouseListener(modReq);// permitir a ordenação já ao clicar
															// no cabeçalho
		tableReq.setDefaultRenderer(String.class, rendererReq);
		tableReq.setDefaultRenderer(Number.class, rendererReq);
		tableExa = ComponenteFactory
				.novoJTable(modExa, new int[] { 60, 0, 40, 40, 70 });
		tableExa.setDefaultRenderer(String.class, rendererExa);
		tableOutrosExa = ComponenteFactory.novoJTable(modOutrosExa, new int[] { 60, 0, 40, 40,
				70 });
		tableOutrosExa.setDefaultRenderer(String.class, rendererOutrosExa);
		JSplitPane splitExames = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ComponenteFactory
				.novoJPanelBorderLayout("Exames para enviar", new JScrollPane(tableExa), null,
						null, null, null), ComponenteFactory.novoJPanelBorderLayout(
				"Outros Exames", new JScrollPane(tableOutrosExa), null, panelLegendaExame,
				null, null));

		splitExames.setResizeWeight(0.5);
		splitExames.setDividerSize(3);
		splitExames.setBorder(null);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ComponenteFactory
				.novoJPanelBorderLayout("Requisições", new JScrollPane(tableReq), null,
						panelLegendaRequisicao, null, null), splitExames);

		split.setDividerLocation(350);
		split.setDividerSize(3);
		split.setBorder(null);
		panelAux.add(split, BorderLayout.CENTER);
		panelAux.add(panelAux = new JPanel(new GridBagLayout()), BorderLayout.NORTH);
		// cria o objeto do tipo Constraint
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(5, 5, 1, 1);
		// adiciona todos os componentes
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0;
		cons.weighty = 0;
		panelAux.add(ComponenteFactory.novoJLabel("Laboratório:", new Dimension(85, 22)), cons);
		cons.gridx = 1;
		cons.gridwidth = 4;
		cons.weightx = 0.5;
		cons.insets.left = 1;
		comboLaboratorio.setPreferredSize(new Dimension(80, 20));
		comboLaboratorio.setMaximumSize(new Dimension(80, 20));
		comboLaboratorio.setMinimumSize(new Dimension(80, 20));
		comboLaboratorio.setSelectedItem(null);
		panelAux.add(comboLaboratorio, cons);
		cons.gridx = 4;
		cons.gridwidth = 1;
		panelAux.add(new JPanel(), cons);
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.weightx = 0;
		cons.insets = new Insets(1, 5, 1, 1);
		panelAux.add(ComponenteFactory.novoJLabel("Requisição:", new Dimension(85, 22)), cons);
		cons.gridx = 1;
		cons.insets = new Insets(1, 1, 1, 0);
		textRequisicao.setPreferredSize(new Dimension(150, 22));
		panelAux.add(textRequisicao, cons);
		cons.gridx = 2;
		cons.insets.left = 0;
		buttonBuscaReq.setFocusable(false);
		panelAux.add(buttonBuscaReq, cons);
		cons.gridx = 3;
		cons.gridwidth = 2;
		cons.weightx = 0.5;

		panelAux.add(jLabelMsg, cons);
		panelAux.add(new JPanel());
		// adiciona o KeyListener a todos componentes
		tableReq.addKeyListener(this);
		tableExa.addKeyListener(this);
		textRequisicao.addKeyListener(this);
		buttonFiltrar.addKeyListener(this);
		buttonCriarLote.addKeyListener(this);
		buttonCancelar.addKeyListener(this);
		buttonFechar.addKeyListener(this);
		buttonNovo.addKeyListener(this);

		criandoLote = true;
		habilitarDesabilitarBotoes();

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_MASK, true), "INFOREQUISICAO",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane()
								.getGlassPane();
						InfoRequisicao info = new InfoRequisicao((Frame) getTopLevelAncestor(),
								glassPaneMensagem);
						Registro reg;
						if (criandoLote && tableReq.getSelectedRow() > -1
								&& (reg = objectToReg(tableReq.getSelectedRow())) != null) {
							info.setRequisicao(reg.getString("fil_codigo"), reg.getInt("req_codigo"));
						}
						info.setVisible(true);
						getRootPane().setGlassPane(glassPaneMensagem);
					}
				});

	}// iniciar

	/**
	 * Restores the saved check state; an empty saved value leaves the default.
	 */
	private void marcaCheckDadosAdicionais() {
		String parametro = ParametrosUsuarios.getValor(CONFIRMAR_DADOS_ADICIONAIS);
		if (!Funcoes.textoVazio(parametro)) {
			checkConfirmarDadosAdicionais.setSelected(Boolean.valueOf(parametro));
		}

	}

	/**
	 * Handles only digit strings. A code recognised by DescritorCodigoEtiqueta must be registered
	 * as a tube, and then its requisition, branch and tube are used. A code no longer than the
	 * requisition digit count is taken as a requisition of the default branch. Anything else is
	 * rejected. The field stays non-empty while adding, so the sector filter does not apply, and
	 * it is cleared at the end.
	 */
	private void buscarRequisicaoAoPerdeFoco() {
		if (textRequisicao.getText().matches("\\d+")) {
			String original = textRequisicao.getText();
			
			DescritorCodigoEtiqueta de = DescritorCodigoEtiqueta.getDescritor(original);

			if (de != null) {
				TuboDao tuboDao = new TuboDao();

				if (!tuboDao.contemCadastro(de)) {
					Funcoes.mensagem(this, "A etiqueta \"" + original + "\" não está cadastrada",
							JOptionPane.INFORMATION_MESSAGE);
					textRequisicao.selectAll();
					return;
				}
			}

			if (de != null) {
				textRequisicao.setText(de.getRequisicao());
				adicionarRequisicao(de.getRequisicao(), de.getFilial(), de.getTubo());
			} else if (original.length() <= ParametrosGerais.getDigitosTuboRequisicao()) {
				adicionarRequisicao(textRequisicao.getText(), Variaveis.filialPadrao,
						"");
			} else {
				Funcoes.mensagem(this, "A etiqueta informada não foi localizada ou é inválida.",
						JOptionPane.WARNING_MESSAGE);
			}

			atualizarModeloRequisicoes();
			TableUtil.selecionarLinha(tableReq, tableReq.getRowCount() - 1);
		}
		textRequisicao.setText("");
	}

	public void keyPressed(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}

	/**
	 * limpar may turn criandoLote off through the combo event, so it is set to true after.
	 */
	private void novoLote() {
		limpar();
		criandoLote = true;
	}

	/**
	 * Builds a Registro from a row by pairing each campos key with the column at the same index.
	 */
	private Registro objectToReg(int line) {
		Registro reg = new Registro();
		for (int i = 0; i < campos.length; i++) {
			reg.setValor(campos[i], modReq.getValueAt(line, i));
		}
		return reg;
	}

	/**
	 * Inverse of objectToReg: one array entry per campos key, in campos order, ready for addLine
	 * or atualizarLinhaRequisicao.
	 */
	private Object[] RegToObj(Registro reg) {
		ArrayList<Object> req = new ArrayList<Object>();
		for (String key : campos) {
			req.add(reg.getValor(key));
		}
		return req.toArray();
	}


	/** Remove acentos e caracteres especiais da observação (req_obs) das requisições. */
	private void trataCampoObservacao(List<Registro> requisicoes) {
		// Example: "Obs: José, urgente!" becomes "Obs: Jose urgente" after accent removal and the
		// filter that keeps letters, digits, colons and spaces.
		for (Registro registro : requisicoes) {
			String observacao = registro.getValor("req_obs", String.class);

			if (!Funcoes.textoVazio(observacao)) {
				observacao = StringUtil.removerAcentos(observacao).replaceAll("[^a-zA-Z0-9: ]", "");
			}
			registro.setValor("req_obs", observacao);
		}
	}//trataCampoObservacao


	/**
	 * Red text stays until the next key release clears it; the colour itself is not reset.
	 */
	public void exibirMsg() {
		jLabelMsg.setText("Requisição pertence a outra filial.");
		jLabelMsg.setForeground(Color.RED);
	}

	/**
	 * True when the requisition exists in the given branch; an SQL error shows a message with the
	 * last SQL and returns false.
	 */
	private boolean existeRequisicao(String filial, String requisicao) throws SQLException {

		Statement st = Conexao.getStatement();
		ResultSet rs = null;

		try {
			
			StringBuilder sql = new StringBuilder();
			sql.append(" select fil_codigo from requisicao ");
			sql.append(" where fil_codigo = ").append(filial);
			sql.append(" and req_codigo = ").append(requisicao);

			rs = Conexao.executeQuery(st, sql.toString());

			return rs.next();

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
					"CriaLoteExportacao:");
			return false;
		} finally {

			if (rs != null) {
				rs.close();
			}

			Conexao.fecharStatement(st);
		}
	}

}// CriaLoteExportacao
