/*
 * Imports result lots sent back by an external lab as XML and writes them into the matching local
 * exam requisitions, as a Swing screen built on AbstractImportadorResultadoLabExterno.
 * importarResultado drives each run: it asks for a file, parses it into nested Registro maps (lot,
 * requisitions, exams, parameters), and passes the list to processarResultados. For each exam,
 * processarResultados finds the local exam rows, including parent exams split into children, and
 * checks their state. It then either fetches a PDF report through the lab web service or renders
 * the values through the exam's layout with Resultado, saves them, and exports them. Shared
 * instance state ties the steps together: the auto-conference settings loaded at construction, the
 * report grid model filled during the run, and the history caches.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.db2.DBComunicacao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.service.resultados.DigitacaoConferenciaService;
import evtevex.service.util.parsers.db2.ImportacaoResultadoDBService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.CertificadoException;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Members such as progress, isWebService, codigoLabExterno, setTextoInformacoes,
 * salvarTabelaExameRequisicao, exportarParaWeb and getExamesDesmembrados are not declared here and
 * there are no static imports, so they are inherited from AbstractImportadorResultadoLabExterno.
 * Any override of importarResultado must keep the order permission check, file, processing, then
 * arquivaSQL, which the batch relies on.
 */
public class ImportacaoResultadoDB extends AbstractImportadorResultadoLabExterno {

	/**
	 * Evaluated once per instance, when the object is built. It is true only if a file named
	 * debug.evtevex exists in the user's home directory. When set, importarResultadoPdfDb prints
	 * the request XML and the raw response to standard output.
	 */
	boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")
			+ System.getProperty("file.separator") + "debug.evtevex");

	/**
	 * FORMATO and FORMATO_TEXTO double as SQL column aliases in localizarFormatacao and as the
	 * keys read back from the resulting Registro, so renaming one side alone breaks the lookup of
	 * the layout text.
	 */
	protected static final String FORMATO = "formato";
	protected static final String FORMATO_TEXTO = "formatotexto";
	/**
	 * CODIGO_LAYOUT and CABECALHO are written onto each located exam record by
	 * localizaExameRequisicao. localizarFormatacao later parses CODIGO_LAYOUT as an int, so it
	 * must hold a numeric layout code.
	 */
	protected static final String CODIGO_LAYOUT = "codigo-layout";
	protected static final String CABECALHO = "cabecalho";
	/**
	 * FORMATACAO holds a nested Registro with the stored result text under FORMATO and the
	 * methodology under met_codigo. It is used instead of a fresh layout lookup when the exam is
	 * already saved as partial ("P").
	 */
	protected static final String FORMATACAO = "formatacao";
	/**
	 * Tag name looked up in the lab's configuration string. When it reads as true, every exam from
	 * that lab is taken as a PDF in web-service mode.
	 */
	protected static final String TAG_IMPORTAR_RESULTADO_PDF = "importarResultadoPdf";
	/**
	 * Parsed ct_Resultado_v1 entries of the current lot. importarResultado sets it to null at the
	 * start and again at the end, so it never carries data from one run into the next.
	 */
	protected List<Registro> requisicoes = null;
	protected String[] amostrasPendentes;
	/**
	 * These keys are set only on records produced for split (parent/child) exams in
	 * processarPaiFilhos. Their presence, tested through EXAME_PAI, is what processarResultados
	 * uses to tell a split child from a plain exam.
	 */
	public static final String EXAME_PAI = "examePai";
	public static final String MATERIAL_PAI = "materialPai";
	public static final String EXAME_FILHO = "exameFilho";
	/**
	 * Final and created in every constructor. It resolves the local exam key, the current exam
	 * situation, the lists of split exams, and the removal of partial results.
	 */
	protected final ImportacaoResultadoDBService service;

	/**
	 * Loaded for the default branch at construction. Its agruparMultiguias flag decides
	 * multi-guide grouping in verificarRequisicaoMultiguia and processarPaiFilhos, and its
	 * codigoLab is used in the situation lookup.
	 */
	protected LaboratorioExterno labExterno = null;
	/**
	 * Caches for ExameUtil.getHistoricos. The first is keyed by "branch|exam" and the second by
	 * branch. Each value maps "historicoporcodigo" and "historicopormnemonico" to the history
	 * tables passed into Resultado.
	 */
	private Map<String, Map<String, Map<String, String>>> historicosExame = null;
	private Map<String, Map<String, Map<String, String>>> historicosExameFilial = null;

	/**
	 * Outcome of one exam in a run. descricao is the text shown both in the message area and in
	 * the printed report rows.
	 */
	enum Situacao {
		LANCADO("Lançado"),
		CONFERIDO("Conferido"),
		LANCADO_PARCIALMENTE("Lançado Parcialmente"),
		RESULTADO_INCOMPLETO("Não Importado - Resultado Incompleto"),
		NAO_LOCALIZADO("Não Localizado"),
		JA_LANCADO("Já lançado"),
		VERSAO_INCOMPATIVEL("Versão incompatível"),
		CONDICAO_INSATISFEITA("Condição insatisfeita"),
		VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
		SEM_RELACIONAMENTO("Sem relacionamento"),
		SEM_MATERIAL("Sem material"),
        LAYOUT_ATUALIZADO("Layout atualizado, mas não relacionado")
		;

		String descricao;
		Situacao(String descricao)
		{
			this.descricao = descricao;
		}
	}
	/**
	 * Starts disabled. importarResultado enables it only when the report model has at least one
	 * row, and actionPerformed turns a click into a printout of modeloRelatorio.
	 */
	protected JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir",'I', this, null, null, false);
	/**
	 * Report rows accumulate across runs on the same screen, because nothing in this class clears
	 * the model before a new import.
	 */
	protected ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
	/**
	 * Auto-conference applies only when conferirAutomatico is true and
	 * codigoUsuarioConferenciaAutomatica is non-null. pegaDadosConferencia maps a blank user code
	 * to null, which turns the feature off even when the flag is set.
	 */
	protected boolean conferirAutomatico = false;
	protected String codigoUsuarioConferenciaAutomatica = null;

	/**
	 * All three constructors do the same work after the super call: create the service, load the
	 * lab for the default branch, reset both history caches, add the print button to the extra
	 * panel, and read the conference settings. This one supplies a right-aligned FlowLayout panel
	 * for the button.
	 */
	public ImportacaoResultadoDB(int codigoLabExterno) {
		super("Importação de resultados", "Importação de resultados do Laboratório DB a partir de arquivo XML", codigoLabExterno, Protocolo.DB, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		this.service = new ImportacaoResultadoDBService();
		labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
		historicosExame = null;
		historicosExameFilial = null;

		getPanelAdicional().add(buttonImprimir);
		// Hits the database while the screen is being built. A failure there only shows a message
		// and leaves auto-conference off.
		pegaDadosConferencia(codigoLabExterno);
	}

	/**
	 * Uses the base class's default extra panel. getPanelAdicional must therefore already return a
	 * panel after super() returns, or adding the button fails.
	 */
	public ImportacaoResultadoDB(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo) {
		super(titulo, descricao, codigoLabExterno, protocolo);
		this.service = new ImportacaoResultadoDBService();
		labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
		historicosExame = null;
		historicosExameFilial = null;

		getPanelAdicional().add(buttonImprimir);
		pegaDadosConferencia(codigoLabExterno);
	}

	/**
	 * Variant that lets a subclass supply both its own title and protocol and its own extra panel.
	 * The print button is appended to that panel.
	 */
	public ImportacaoResultadoDB(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo, JPanel panelAdicional) {
		super(titulo, descricao, codigoLabExterno, protocolo, panelAdicional);
		this.service = new ImportacaoResultadoDBService();
		labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
		historicosExame = null;
		historicosExameFilial = null;

		getPanelAdicional().add(buttonImprimir);
		pegaDadosConferencia(codigoLabExterno);
	}

	/**
	 * Reads the lab row for the default branch and the given lab code. coalesce turns a null
	 * lae_conferirautomatico into false. The user code is kept only when it is neither SQL-null
	 * nor blank, otherwise it becomes null. With no matching row, or on any exception, both fields
	 * keep their defaults (false and null), so auto-conference stays off.
	 */
	protected void pegaDadosConferencia(int codigoLabExterno)
	{
		Statement st = Conexao.getStatement();

		// Both codes are numeric values appended straight into the SQL text, so the WHERE clause
		// relies on Variaveis.filialPadrao and the int parameter.
		StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and lae_codigo = ").append(codigoLabExterno);

		try
		{
			ResultSet rs = Conexao.executeQuery(st, buf);

			if (rs.next())
			{
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(rs.getString("usr_codconferir"))) && (!Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? rs.getString("usr_codconferir") : null;
			}

		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB (56)");
			return;
		}
		finally
		{
			// Runs even on the early return from the catch block, so the statement is always
			// released.
			Conexao.fecharStatement(st);
		}
	}

	@Override
	protected void importarResultado() {
		requisicoes = null;
		setTextoInformacoes("");
		if(!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao))
			  return;

		// Only the file-based path fills the list here. In web-service mode nothing sets
		// requisicoes in this method, so it still holds the null assigned above when it is
		// checked.
		if (!isWebService) {
			if (requisicoes == null) {
				requisicoes = solicitarArquivo();
			}
		}

		// Covers a cancelled file dialog, an unreadable file and a lot with no requisitions, each
		// already reported by solicitarArquivo. Buttons are re-enabled so the user can try again.
		if (requisicoes == null || requisicoes.isEmpty()) {
			habilitarBotoes(true);
			return;
		}

		// Three statements are opened because processarResultados passes st2 and st3 on to the web
		// export and PDF routines while st is still in use. Only the first is null-checked.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		if (st == null) {
			return;
		}

		try {
			// The maximum equals the number of requisitions, and processarResultados advances the
			// bar once per requisition, whatever happens to its exams.
			progress.setValue(0);
			progress.setMaximum(requisicoes.size());
			progress.setVisible(true);
			processarResultados(requisicoes, st, st2, st3);
			// Reached only when every requisition was processed without an exception escaping. The
			// per-exam skips inside processarResultados use continue, not exceptions, so they do
			// not prevent this call.
			Conexao.arquivaSQL();

			buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
		} catch (Exception e) {
			// A failure of anulaSQL itself is swallowed so that the original error is still the
			// one shown to the user.
			try {
				Conexao.anulaSQL();
			} catch (Exception e2) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB: 286");
		} finally {
			Conexao.fecharStatement(st, st2, st3);
		}

		// Runs after both the success path and the catch block, because the catch does not return.
		progress.setVisible(false);
		requisicoes = null;
	}

	/**
	 * Returns null when parsing fails, after showing the parser's message. The return in finally
	 * also discards any exception, so callers only need to test for null.
	 */
	private Document analisarXML(File arquivo) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(arquivo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n"
					+ e.getMessage(), e.getStackTrace());
		} finally {
			return doc;
		}
	}

	/**
	 * Offers only .xml files, since the accept-all filter is removed. Returns null on cancel, on a
	 * parse failure, on a root element other than ct_LoteResultados_v1 (compared ignoring case),
	 * and on a lot without requisitions. Each of those cases writes its own message first.
	 */
	private List<Registro> solicitarArquivo()
	{
		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. DB (*.xml)", "xml"));
		List<Registro> requisicoes = null;
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			Document doc = analisarXML(chooser.getSelectedFile());

			if (doc == null) {
				setTextoInformacoes("Não foi possível analisar o arquivo: " + chooser.getSelectedFile().getPath());
				return null;
			}

			Element raiz = doc.getDocumentElement();

			try {
				if (!raiz.getNodeName().equalsIgnoreCase("ct_LoteResultados_v1"))
				{
					setTextoInformacoes(String.format(
							"Erro arquivo de resultado em formato incorreto, nó principal (%s) não encontrado, nó do arquivo (%s) ",
							new Object[]
					{
							"ct_LoteResultados_v1",
							raiz.getNodeName() }));
					return null;
				}

				// parse stores the requisition list under "ct_Resultado_v1" only when a non-empty
				// ListaResultados element exists. Otherwise no list is stored under that key and
				// the emptiness check below reports the file.
				Registro lote = parse(XMLUtil.getElementosFilhos(raiz));
				requisicoes = lote.getValor("ct_Resultado_v1", List.class);
			}
			catch (DOMException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ImportacaoResultadoDB: 137");
			}

			if ((requisicoes == null) || (requisicoes.size() == 0))
			{
				setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
				return null;
			}
		}
		return requisicoes;
	}

	protected void processarResultados(List<Registro> requisicoes, Statement st, Statement st2, Statement st3)
	throws SQLException, Exception, CertificadoException, ParseException
	{
		// The tube must have exactly the branch digits plus the requisition digits. With 2 and 6,
		// "01123456" splits into branch "01" and requisition "123456", while a 7- or 9-character
		// value is reported as not found.
		int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial()
		+ ParametrosGerais.getDigitosTuboRequisicao();
		// Keyed by "branch-requisition", so a requisition with many exams is notified only once.
		// The value is the requisition code passed to ResultadosUtil.enviarNotificacoes.
		HashMap<String, String> requisicoesNotificar = new HashMap<>();

		for (Registro requisicao : requisicoes) {
			progress.setValue(progress.getValue() + 1);
			List<Registro> exames = requisicao.getValor("ListaResultadoProcedimentos", List.class);

			String tubo = requisicao.getValor("NumeroAtendimentoApoiado").toString();

			if ((Funcoes.textoVazio(tubo)) || (tubo.length() != qtdeDigitos)) {
				setTextoInformacoes("\nRequisição não localizada: " + tubo + " - Validar se foi inserida manualmente no site do DB.", false);
			} else {
				String fil_codigo = tubo.toString().substring(0, ParametrosGerais.getDigitosTuboFilial());
				String req_codigo = tubo.substring(ParametrosGerais.getDigitosTuboFilial());

				Integer[] multiguias = verificarRequisicaoMultiguia(fil_codigo, req_codigo);

				// Must run before the exam loop. Besides building the parent/child list, its
				// lookups write exa_codigo, mco_codigo and ele_xmllabexterno onto each exam record
				// that matches a split mapping, and the later lookups read those values. The list
				// is then consumed child by child as results arrive.
				List<ExameDesmembrado> desmembradosRetornoDB = getExamesDesmembradosRetornoDB(st, fil_codigo, req_codigo, exames);

				for (Registro exResultado : exames)
				{
					// The key has the form "exam-material", for example "GLI-3", which gives
					// exa_codigo "GLI" and mco_codigo "3". A blank key means the exam has no local
					// association and is reported below.
					String chave = service.buscaCodigoExameAssociado(fil_codigo, multiguias, exResultado);

					if (!Funcoes.textoVazio(chave))
					{
						String exa_codigo = chave.split("-")[0];
						String mco_codigo = chave.split("-")[1];

						// A blank situation, or "P" (saved partially), lets the exam through. Any
						// other code stops it here, with the text from Tipos.tipoSituacaoExame,
						// and nothing is written.
						String situacao = service.pesquisarSituacaoExame(fil_codigo, labExterno.codigoLab, multiguias, exa_codigo, mco_codigo);

						if (!Funcoes.textoVazio(situacao) && !situacao.equals("P"))
						{
							String textoSituacao = Tipos.tipoSituacaoExame(situacao);
							setTextoInformacoes(String.format("\nExame %s %s", new Object[] {
									exa_codigo, textoSituacao }), false);
						}
						else
						{
							// Registered before the checks below, so the requisition is notified
							// even if every record is then skipped.
							requisicoesNotificar.put(getChaveFilReq(fil_codigo, req_codigo), req_codigo);
							// The list may hold the direct match and one record per split parent
							// found in any guide. It may also be empty, in which case
							// processarPaiFilhos has already reported NAO_LOCALIZADO.
							LinkedList<Registro> listaRegistros = processarPaiFilhos(st, requisicao, exResultado, fil_codigo, req_codigo);
							for (Registro registroExame : listaRegistros)
							{
								if (registroExame == null) {
									continue;
								}
								// The checks run in a fixed order. A record already in L, C, I, E
								// or O becomes JA_LANCADO. A record with a non-blank situation
								// other than "P" becomes SEM_MATERIAL. A record with no mapping to
								// this lab becomes SEM_RELACIONAMENTO. Each of these gets a report
								// row and a message and is skipped.
								if (exameLancado(registroExame)) {
									setTextoInformacoesPadrao("Requisição do DB", registroExame, ImportacaoResultadoDB.Situacao.JA_LANCADO);
									adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, ImportacaoResultadoDB.Situacao.JA_LANCADO);
									continue;
								} else if ((!this.exameColetado(registroExame)) && ((registroExame != null) && (!registroExame.getString("exr_situacao").equals("P"))))
								{
									setTextoInformacoesPadrao("Requisição do DB", registroExame, ImportacaoResultadoDB.Situacao.SEM_MATERIAL);
									adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, ImportacaoResultadoDB.Situacao.SEM_MATERIAL);
									continue;
								} else if (!exameRelacionado(registroExame)) {
									adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, ImportacaoResultadoDB.Situacao.SEM_RELACIONAMENTO);
									setTextoInformacoesPadrao("Não foi possível importar", registroExame, ImportacaoResultadoDB.Situacao.SEM_RELACIONAMENTO);
									continue;
								} else
								{
									// For a split child, the child code placed in exa_codigo by
									// processarPaiFilhos is swapped back to the parent. From here
									// on formatting, saving and export all target the parent's
									// exam row.
									if (registroExame.getValor(EXAME_PAI) != null) {
										registroExame.setValor("exa_codigo", registroExame.getString(EXAME_PAI));
									}

									// Taken from exames.exa_salvaparcial. It decides whether a
									// plain exam is tested for completeness and whether a finished
									// split exam with missing values is discarded.
									boolean salvaParcial = registroExame.getBoolean("exa_salvaparcial");

									// Parsed exam configuration from the lab mapping XML. The code
									// below reads formato_pdf, cd_db, ds_exame, metodologia and
									// the per-parameter map "parametros" from it.
									Registro exameSalvo = ParserImportacaoDB.getExame(registroExame.getString("ele_xmllabexterno"), registroExame.getString("exa_codigo"),
											registroExame.getString("mco_codigo"));

									// Reloaded for the requisition's own branch, so the PDF flag,
									// password, code and web-service address come from that
									// branch's configuration rather than the default one.
									LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), fil_codigo);

									// The PDF path is used only in web-service mode, and only when
									// either the lab configuration enables PDF import or this
									// exam's formato_pdf reads "SIM" (ignoring case).
									boolean isImportarResultadoPdfExame = exameSalvo
											.getString("formato_pdf")
											.equalsIgnoreCase("SIM");
									boolean isImportarResultadoPdfLabExterno = StringUtil.getBoolean(lab.configuracao, TAG_IMPORTAR_RESULTADO_PDF);
									if ((isWebService) && ((isImportarResultadoPdfLabExterno) || (isImportarResultadoPdfExame))) {
										String[] codigoExameDB = {
												exameSalvo.getString("cd_db")
										};
										StringUtil.getValor(lab.configuracao, "senha");
										String codigoApoiado = StringUtil.getValor(lab.configuracao, "codigo");
										String enderecoWS = StringUtil.getValor(lab.configuracao, "enderecoWebService");
										String numeroAtendimentoApoiado = requisicao.getString("NumeroAtendimentoApoiado");

										boolean resultadoImportado = importarResultadoPdfDb(codigoExameDB, registroExame,
												codigoApoiado, numeroAtendimentoApoiado, enderecoWS, lab.configuracao);

                                        // Affects only the message text. The stored situation is
                                        // decided separately in salvarExameRequisicaoResultadoPDF,
                                        // using the same two conditions.
                                        boolean conferido = conferirAutomatico && !StringUtil.isEmpty(codigoUsuarioConferenciaAutomatica);

										// On failure importarResultadoPdfDb has already written a
										// message, and no report row is added.
										if (resultadoImportado) {
											// The link between the local requisition and the lab's
											// attendance number is inserted only once for each
											// branch, lab, requisition and cd_db.
											if (!existeRequisicaoLabExterno(registroExame.getInt("fil_codigo"), codigoLabExterno,
													registroExame.getInt("req_codigo"),
													requisicao.getString("cd_db")))
											{
												inserirDadosRequisicao(st, codigoLabExterno,
														requisicao.getString("NumeroAtendimentoDB"),
														registroExame.getString("fil_codigo"),
														registroExame.getInt("req_codigo"));
											}

											adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, ImportacaoResultadoDB.Situacao.LANCADO);
											setTextoInformacoesPadrao("Resultado recebido para", registroExame
                                                    , conferido ? ImportacaoResultadoDB.Situacao.CONFERIDO : ImportacaoResultadoDB.Situacao.LANCADO);
										}

									} else {
										// A partial record reuses the stored result text as its
										// template, so values already saved are kept. Otherwise
										// localizarFormatacao picks the layout by layout code and
										// patient age.
										boolean salvoParcial = registroExame.getString("exr_situacao").equals("P");
										Registro formatacao = salvoParcial ? (Registro) registroExame.getValor("formatacao") : localizarFormatacao(registroExame);

										// Without a template the exam is skipped with a message,
										// and no report row is added.
										if ((formatacao == null) || (Funcoes.textoVazio(formatacao.getString("formato")))) {
											setTextoInformacoes("\nNão foi possível importar: " + registroExame.getString("req_codigo") + "|" + registroExame.getString("exa_codigo")
													+ " - Modelo de laudo do exame não configurado", false);
											continue;
										} else {
											// Template variables for Resultado. The fields below,
											// taken from the lab XML, are added on top of the
											// local exam data. The methodology prefers the XML's
											// DescricaoMetodologia and falls back to the
											// configured one.
											Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(registroExame.getString("req_codigo")
													, registroExame.getString("exa_codigo")
													, registroExame.getString("mco_codigo")
													, registroExame.getString("fil_codigo")
													, false
													, false);

											dados.put("NumeroAtendimentoDB", requisicao.getString("NumeroAtendimentoDB"));

											dados.put("ds_exame", exameSalvo.getString("ds_exame"));
											dados.put("CodigoExameDB", exameSalvo.getString("cd_db"));

											String metodologia = Funcoes.textoVazio(exResultado.getString("DescricaoMetodologia")) ? exameSalvo
													.getString("metodologia") : exResultado.getString("DescricaoMetodologia");
											dados.put("metodologia", metodologia);
											dados.put("material", exResultado.getString("material"));
											dados.put("Observacao1", exResultado.getString("Observacao1"));
											dados.put("Observacao2", exResultado.getString("Observacao2"));
											dados.put("Observacao3", exResultado.getString("Observacao3"));
											dados.put("Observacao4", exResultado.getString("Observacao4"));
											dados.put("Observacao5", exResultado.getString("Observacao5"));
											dados.put("CNES", exResultado.getString("UnidadeResponsavel"));
											dados.put("NomeLiberadorClinico", exResultado.getString("NomeLiberadorClinico"));
											dados.put("DataHoraLiberacaoClinica", exResultado.getString("DataHoraLiberacaoClinica"));

											// Both maps are keyed by CodigoParametroDB, as built
											// by parseResultado and parseResultadoImagem.
											Map<String, Registro> resultados = exResultado.getValor("ListaResultadoTexto", Map.class);
											Map<String, Registro> resultadosImagem = exResultado.getValor("ListaResultadoImagem", Map.class);

											Map<String, Registro> parametros = exameSalvo.getValor("parametros", Map.class);

											// The exam proceeds unless both maps are null or both
											// are empty. For example, no text list with a
											// non-empty image list proceeds, and two empty lists
											// are rejected with the message at the end of this
											// branch.
											if (!(((resultados == null) && (resultadosImagem == null))
													|| ((resultados != null) && (resultados.isEmpty()) && (resultadosImagem != null) && (resultadosImagem
															.isEmpty())))) {
												String resultadoAtual = "";

												// For a plain exam, each text parameter is written
												// into dados and appended to resultadoAtual. For a
												// split child, the child's full text list is written
												// with isDesm true, so the keys also carry an
												// "@exam#material" suffix.
												if ((null != resultados) && (!resultados.isEmpty())) {
													for (String key : resultados.keySet())
													{
														String exaEvtevex = registroExame.getString(EXAME_PAI);
														if (Funcoes.textoVazio(exaEvtevex))
														{
															resultadoAtual = gerarResultadoAtual(dados, resultados, parametros, key, registroExame, resultadoAtual, false);
														}
														else
														{
															Map<String, Registro> resultadosFilho = exResultado.getValor("ListaResultadoTexto", Map.class);
															Map<String, Registro> resultadosImagemFilho = exResultado.getValor("ListaResultadoImagem", Map.class);

															Map<String, Registro> parametrosFilho = exResultado.getValor("parametros", Map.class);

															for (String k : resultadosFilho.keySet()) {
																resultadoAtual = gerarResultadoAtual(dados, resultadosFilho,
																		parametrosFilho, k, exResultado, resultadoAtual, true);

																// Stores the lab attendance number under a key
																// suffixed with the child's exam and material, next
																// to the unsuffixed one set earlier.
																dados.put(
																		"NumeroAtendimentoDB@" + exResultado.getString("exa_codigo")
																		+ "#"
																		+ exResultado.getString("mco_codigo"),
																		requisicao.getString("NumeroAtendimentoDB"));
															}
															if ((null != resultadosImagemFilho) && (!resultadosImagemFilho.isEmpty())) {
																for (String k : resultadosImagemFilho.keySet()) {
																	String imagemResultado = resultadosImagemFilho.get(k)
																			.getString("ValorResultadoImagem");
																	dados.put(k, imagemResultado);
																	adicionaValorExameDesmemmbrado(registroExame, dados, resultadosImagemFilho.get(k));
																}
															}
														}

													}

												}

												// Image values go into dados by parameter code, plus
												// the suffixed per-exam key when the record has an
												// exam code.
												if ((null != resultadosImagem) && (!resultadosImagem.isEmpty())) {
													for (String key : resultadosImagem.keySet()) {
														String imagemResultado = resultadosImagem.get(key)
																.getString("ValorResultadoImagem");
														dados.put(key, imagemResultado);
														adicionaValorExameDesmemmbrado(registroExame, dados, resultadosImagem.get(key));
													}
												}

												// Earlier results of the same patient, exam,
												// material and methodology. Resultado uses them for
												// its previous-values fields, and
												// getResultadoAnterior later feeds
												// atualizarTabelaExamesControle.
												Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(
														registroExame.getString("fil_codigo"),
														registroExame.getString("req_codigo"),
														registroExame.getString("pac_codigo"),
														registroExame.getString("exa_codigo"),
														registroExame.getString("mco_codigo"),
														registroExame.getString("met_codigo"));

												// Added after the XML fields, so any key that
												// RecepcaoUtil.preencheHashDados also returns
												// replaces the value set above.
												dados.putAll(RecepcaoUtil.preencheHashDados(registroExame.getString("fil_codigo"),
														registroExame.getString("req_codigo"),
														registroExame.getString("exa_codigo"),
														registroExame.getString("mco_codigo")));

												// Falls back to the branch-wide histories only when
												// the exam lookup returned a non-empty map whose
												// "historicoporcodigo" entry is empty.
												Map<String, Map<String, String>> historicos = getHistoricosPorExame(registroExame.getString("exa_codigo"),
														registroExame.getString("fil_codigo"));
												if ((!historicos.isEmpty()) && (historicos.get("historicoporcodigo").isEmpty())) {
													historicos = getHistoricosPorFilial(registroExame.getString("fil_codigo"));
												}

												Map<String, Object> resposta = Resultado.getCamposResultado(registroExame
														.getString("exr_resposta"));

												// The ordering argument is 0 when the "order
												// previous exams" parameter is "C" and 1 otherwise.
												// resultadoAtual carries the XML fragments built
												// from the lab values.
												Resultado res = new Resultado(null, formatacao.getString("formato"), dados
														, resposta
														, historicos.get("historicoporcodigo")
														, historicos.get("historicopormnemonico")
														, resAnterior
														, null
														, true
														, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1
														, false
														, resultadoAtual);

												// Components must be refreshed from the data before
												// the layout's condition is evaluated.
												res.atualizarComponentes();
												// When the layout condition fails, the result is
												// neither saved nor exported. The exam gets
												// CONDICAO_INSATISFEITA in the report and in the
												// messages.
												if (!res.verificarCondicao()) {
													adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, ImportacaoResultadoDB.Situacao.CONDICAO_INSATISFEITA);
													setTextoInformacoesPadrao("Resultado recebido para", registroExame, ImportacaoResultadoDB.Situacao.CONDICAO_INSATISFEITA);
													continue;
												} else {
													boolean completo = true;

													// Removes the arriving child from its parent's
													// pending list. For example, with parent P waiting
													// for A and B, A leaves [B] and this flag stays
													// false; B then empties the list and the flag turns
													// true.
													boolean processouTodosResultadosDesmembradosDB = false;
													if (registroExame.getValor(EXAME_PAI) != null) {
														for (ExameDesmembrado desmReq : desmembradosRetornoDB)
														{
															if ((desmReq.getCodigoExame().equals(registroExame.getString(EXAME_PAI))) && (desmReq.getCodigomaterial() == registroExame.getInt(MATERIAL_PAI)))
															{
																desmReq.getFilhos().removeIf(filho -> (filho.getCodigoExame().equals(registroExame.getString("exameFilho"))) && (filho.getCodigomaterial() == registroExame.getInt("mco_codigo")));

																if (desmReq.getFilhos().isEmpty()) {
																	processouTodosResultadosDesmembradosDB = true;
																}
															}
														}
													}

													// todos os filhos do exame desmembrado chegaram: resultado incompleto descarta o parcial
													if ((processouTodosResultadosDesmembradosDB) && (!salvaParcial))
													{
														// removerResultadoParcial deletes the partial text
														// saved by earlier children. The message reports
														// RESULTADO_INCOMPLETO, but no report row is added.
														boolean resultadoCompleto = res.resultadoCompleto(salvaParcial);
														ExameDesmembrado examePai = new ExameDesmembrado(registroExame.getString(EXAME_PAI), registroExame.getInt(MATERIAL_PAI));

														if ((!resultadoCompleto) && (desmembradosRetornoDB.contains(examePai)))
														{
															service.removerResultadoParcial(registroExame, st);
															setTextoInformacoesPadrao("Não foi possível importar", registroExame, ImportacaoResultadoDB.Situacao.RESULTADO_INCOMPLETO);
															continue;
														}
													}

													// Teste para verificar se todos os códigos do DB que tem os mesmos códigos Evtevex do pai ja foram importados
													boolean importacaoUltimo = true;
													// There are three cases. A split child that is not
													// the last is saved partial, with importacaoUltimo
													// false. The last child is complete only if
													// Resultado says so. A plain exam is complete unless
													// exa_salvaparcial is set, and in that case both
													// flags follow Resultado.resultadoCompleto(true).
													if ((registroExame.getValor(EXAME_PAI) != null) && (!processouTodosResultadosDesmembradosDB)) {
														completo = false;
														importacaoUltimo = false;
													} else if ((registroExame.getValor(EXAME_PAI) != null) && (processouTodosResultadosDesmembradosDB)) {
														completo = res.resultadoCompleto(salvaParcial);
													} else {
														if (salvaParcial) {
															completo = res.resultadoCompleto(true);
															importacaoUltimo = res.resultadoCompleto(true);
														}
													}

													res.setImportacaoUltimo(importacaoUltimo);

													// Complete results store the full rendered text.
													// Otherwise the partial form is stored, so later
													// children or a later lot can fill it in.
													String resultado = completo ? res.getResultado() : res.getResultadoParcial();

													Util.gravaAlteracaoExameRequisicao(st
															, registroExame.getString("req_codigo")
															, registroExame.getString("exa_codigo")
															, registroExame.getString("mco_codigo"));

													boolean marcarConferido = false;
													// Auto-conference is tried only for complete
													// results. verificarValidacao returning 1 marks the
													// result conferred. Any value other than 1 or 2 adds
													// a VALIDACAO_INSATISFEITA row and a message. The
													// result is still saved as launched, so the report
													// then also gets a LANCADO row for the same exam.
													if ((conferirAutomatico) && (codigoUsuarioConferenciaAutomatica != null) && (completo)) {
														int verificacao = res.verificarValidacao();
														marcarConferido = verificacao == 1;
														if ((!marcarConferido) && (verificacao != 2)) {
															adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,
																	ImportacaoResultadoDB.Situacao.VALIDACAO_INSATISFEITA);
															setTextoInformacoes(
																	"\nO resultado não será conferido por não atender à condição de validação do exame: "
																			+ registroExame.getString("req_codigo") + "|"
																			+ registroExame.getString("exa_codigo")
																			+ (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - "
																					+ res.getMensagemValidacao() : ""),
																	false);
														}
													}

													if (!existeRequisicaoLabExterno(registroExame.getInt("fil_codigo"),
															codigoLabExterno, registroExame.getInt("req_codigo"),
															requisicao.getString("cd_db")))
													{
														inserirDadosRequisicao(st, codigoLabExterno,
																requisicao.getString("NumeroAtendimentoDB"),
																registroExame.getString("fil_codigo"),
																registroExame.getInt("req_codigo"));
													}

													// "L" marks a complete launched result and "P" a
													// partial one. The compulsory and critical-result
													// validation flags are true only when their checks
													// return 1.
													String novaSituacao = completo ? "L" : "P";
													boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
													boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

													// Uses st and st2 and passes registroExame in both
													// record positions, for the located row and for the
													// exam data.
													salvarTabelaExameRequisicao(st
															, st2
															, this
															, resultado
															, novaSituacao
															, formatacao.getString("met_codigo")
															, registroExame
															, registroExame
															, marcarConferido
															, codigoUsuarioConferenciaAutomatica
															, validacaoCompulsoria
															, validacaoResultadoCritico
															, null);

													// Web export runs only for branches configured for
													// it. The PDF is sent as well only when ExportaWeb
													// says that branch generates result PDFs.
													if (exportarBaseWeb(registroExame.getString("fil_codigo"))) {
														Map mapa = ResultadosUtil.geraResultadoParaWeb(st
																, st2
																, st3
																, registroExame.getString("fil_codigo")
																, registroExame.getString("req_codigo")
																, registroExame.getString("exa_codigo")
																, registroExame.getString("mco_codigo")
																, resultado
																, false
																, -1
																, true
																, false
																, false
																, null);

														exportarParaWeb(st
																, getCodigoBaseWeb(registroExame.getString("fil_codigo"))
																, novaSituacao
																, registroExame
																, mapa
																, resultado
																, formatacao.getString(FORMATO_TEXTO));

														if (ExportaWeb.isGerarPdfResultado(st2
																, registroExame.getString("fil_codigo"))) {
															ExportaWeb.enviarResultadoPDF(st2
																	, registroExame.getString("fil_codigo")
																	, registroExame.getString("req_codigo")
																	, getCodigoBaseWeb(registroExame.getString("fil_codigo")));
														}
													}

                                                        // Exactly one of LANCADO, CONFERIDO or
                                                        // LANCADO_PARCIALMENTE is recorded here, matching
                                                        // the text of the final message below.
                                                        adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, completo
                                                            ? (marcarConferido ? ImportacaoResultadoDB.Situacao.CONFERIDO : ImportacaoResultadoDB.Situacao.LANCADO)
                                                            : ImportacaoResultadoDB.Situacao.LANCADO_PARCIALMENTE);

													// Both values come from exr_datamaterial when the
													// "previous results by collection date" parameter is
													// on, and from the current time otherwise. They are
													// used only for complete results.
													Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
													Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();

													if (completo) {
														atualizarTabelaExamesControle(st, registroExame, res.getResultadoAnterior(dataColeta, horaColeta));
													}

													// Uses the global Variaveis.codigoBaseWeb, whereas
													// the export above uses getCodigoBaseWeb for the
													// record's branch.
													ExportaWeb.atualizaPaginaOrdemExameWeb(st
															, registroExame.getString("fil_codigo")
															, registroExame.getString("req_codigo")
															, Variaveis.codigoBaseWeb);
													// ExportaFiliais failures are shown inside
													// editarRequisicaoExportaFiliais and do not stop the
													// import.
													editarRequisicaoExportaFiliais(st2, registroExame);

													// Runs for partial results too, so the interfacing
													// situation is updated even when the exam stays "P".
													DBUtil.setExameSituacaoInterfaceamento(st
															, registroExame.getString("fil_codigo")
															, registroExame.getString("req_codigo")
															, registroExame.getString("exa_codigo")
															, registroExame.getString("mco_codigo")
															, 8);

													String exameImportado = registroExame.getString("exa_codigo");

													// For split children the message shows the code
													// taken from the record's lab XML under cd_db in
													// parentheses, for example "PAI(ABC)".
													if (!Funcoes.textoVazio(registroExame.getString("exameFilho"))) {
														String codExame = StringUtil.getValor(registroExame.getString("ele_xmllabexterno")
																, "cd_db");
														exameImportado = exameImportado + "(" + codExame + ")";
													}

													setTextoInformacoes("\nResultado recebido para: "
															+ Funcoes.preencheZero(registroExame.getString("fil_codigo")
																	, ParametrosGerais.getDigitosTuboFilial())
																	+ Funcoes.preencheZero(registroExame.getString("req_codigo")
																			, ParametrosGerais.getDigitosTuboRequisicao()) + "|"
																			+ exameImportado + " - "
																			+ (completo ? (marcarConferido ? ImportacaoResultadoDB.Situacao.CONFERIDO.descricao
																					: ImportacaoResultadoDB.Situacao.LANCADO.descricao)
																					: ImportacaoResultadoDB.Situacao.LANCADO_PARCIALMENTE.descricao), false);
												}
											} else {
												// The record matched, but the lot carries no values
												// for it. It is skipped, and the lab attendance
												// number is shown so the external lab can be asked
												// about it.
												setTextoInformacoes("\nNão foi possível importar: " + registroExame.getString("req_codigo") + "|"
														+ registroExame.getString("exa_codigo")
														+ " - arquivo de xml não possui resultado verifique com o laboratório de apoio (número do atendimento DB = "
														+ requisicao.getString("NumeroAtendimentoDB") + ") ", false);
												continue;
											}
										}
									}
								}
								// Uses the record's own branch and requisition, which can differ
								// from the tube's when guides are grouped, so every guide that was
								// written gets notified. Records that hit a continue never reach
								// here.
								requisicoesNotificar.put(getChaveFilReq(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo")), registroExame.getString("req_codigo"));
							}
						}
					} else {
						setTextoInformacoes("\nDados de exame para a requisição: " + tubo + " não localizado.", false);
					}
				}
			}
		}

		// Sent once per lot, after every requisition, using the auto-conference settings and the
		// tube-digit, integration and conference parameters.
		ResultadosUtil.enviarNotificacoes(st
				, st2
				, requisicoesNotificar
				, conferirAutomatico
				, codigoUsuarioConferenciaAutomatica
				, ParametrosGerais.getTipoIntegracao()
				, ParametrosGerais.getDigitosTuboFilial()
				, ParametrosGerais.getDigitosTuboRequisicao()
				, ParametrosGerais.isOcultarApenasFaturamento()
				, ParametrosGerais.getConferencia());
	}

	/**
	 * Merges the split exams of every result entry in the requisition into one list of parents.
	 * When a parent is already in the list (by equals), only children not yet present are added to
	 * it. Each lookup can also write exam, material and XML values onto the entry it examines,
	 * which later steps rely on.
	 */
	protected List<ExameDesmembrado> getExamesDesmembradosRetornoDB(Statement st, String fil_codigo, String req_codigo, List<Registro> exames) throws Exception {
		List<ExameDesmembrado> desmembradosRequisicao = new ArrayList<ExameDesmembrado>();

		for (Registro resultadoDB : exames) {
			List<ExameDesmembrado> desmembrados = carregarDesmembradosPorRequisicao(st, fil_codigo, req_codigo, resultadoDB);


			for (ExameDesmembrado desmembrado : desmembrados) {

				if (desmembradosRequisicao.contains(desmembrado)) {
					for (ExameDesmembrado desmReq : desmembradosRequisicao) {
						if (desmReq.equals(desmembrado)) {
							for (Exame filhoDesm : desmembrado.getFilhos()) {
								if (!desmReq.getFilhos().contains(filhoDesm)) {
									desmReq.getFilhos().add(filhoDesm);
								}
							}
						}
					}
					continue;
				}

				desmembradosRequisicao.addAll(desmembrados);
			}
		}
		return desmembradosRequisicao;
	}

	/**
	 * Copies each parent and its children into new ExameDesmembrado and Exame objects carrying
	 * only exam and material codes. Removing children from the copy leaves the original lists
	 * untouched.
	 */
	protected List<ExameDesmembrado> getExamesDesmembradosTmp(List<ExameDesmembrado> desmembradosRetornoDB) {
		List<ExameDesmembrado> desmembradosTmp = new ArrayList<ExameDesmembrado>();
		for (ExameDesmembrado dr : desmembradosRetornoDB)
		{
			ExameDesmembrado ed = new ExameDesmembrado(dr.getCodigoExame(), dr.getCodigomaterial());

			for (Exame exa : dr.getFilhos())
			{
				ed.addFilho(new Exame(exa.getCodigoExame(), exa.getCodigomaterial()));
			}
			desmembradosTmp.add(ed);
		}
		return desmembradosTmp;
	}

	/**
	 * Writes a standard line such as "\nNão foi possível importar: 01000123|GLI - Sem
	 * relacionamento". Branch and requisition are zero-padded to the configured tube widths.
	 */
	protected void setTextoInformacoesPadrao(String mensagem, Registro registroExame,
			ImportacaoResultadoDB.Situacao situacao) {
		String codFilial = Funcoes.preencheZero(registroExame.getString("fil_codigo")
				, ParametrosGerais.getDigitosTuboFilial());
		String codRequisicao = Funcoes.preencheZero(registroExame.getString("req_codigo")
				, ParametrosGerais.getDigitosTuboRequisicao());
		String codExame = registroExame.getString("exa_codigo");

		String texto = String.format("\n%s: %s%s|%s - %s"
				, new Object[]
						{
						mensagem,
						codFilial, codRequisicao, codExame, situacao.descricao });
		setTextoInformacoes(texto, false);
	}

	/**
	 * Guides are grouped when the general interface parameter is set or when DBUtil says this
	 * requisition groups guides for external labs. For each guide whose association query matches,
	 * the service loads the split parents. Because the list is reassigned, only the list from the
	 * last matching guide is returned.
	 */
	private List<ExameDesmembrado> carregarDesmembradosPorRequisicao(Statement st, String fil_codigo,
			String req_codigo, Registro resultadoDB) throws Exception {

		Integer[] multiguias = null;
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, fil_codigo, req_codigo);

		// Without grouping there is a single guide, parsed as an int, so leading zeros disappear
		// ("000123" becomes 123).
		multiguias =  agruparMultiguias ? RecepcaoUtil.verificaMultiGuias(fil_codigo
				, req_codigo, true) : new Integer[]{Integer.parseInt(req_codigo)};

				List<ExameDesmembrado> desmembrados = new ArrayList<ExameDesmembrado>();

				for (Integer multiguia : multiguias) {

					if (buscaDadosExameAssociado(fil_codigo, multiguia.toString(), resultadoDB)) {
						desmembrados = service.getExamesDesmembradosDB(fil_codigo, multiguia.toString(),
								String.valueOf(codigoLabExterno),
								(String) resultadoDB.getValor("exa_codigo"),
								resultadoDB.getValor("mco_codigo").toString());
					}
				}

				return desmembrados;
	}

	/**
	 * Requests the PDF report for the given lab exam codes, checks that the returned status tag is
	 * "0", downloads the file from the returned link, and checks its integrity before saving it.
	 * Returns false, after writing a message, when the status is not "0" or the PDF is invalid.
	 * IO, SQL and XML-building errors are shown and return false, while any other exception
	 * reaches the caller.
	 */
	protected boolean importarResultadoPdfDb(String[] codigoExameDB, Registro dadosExame, String codigoApoiado,
			String numeroAtendimentoApoiado, String enderecoWS, String configuracao) throws Exception {

		String codigoExame = dadosExame.getString("exa_codigo");
		dadosExame.getString("mco_codigo");

		try {
			DBComunicacao comunicacao = new DBComunicacao(configuracao);


			String xml = GeradorXmlImportacaoDB.gerarXmlEnviaResultadoBase64(configuracao, "", numeroAtendimentoApoiado,
					codigoExameDB);
			if (debug) {
				System.out.println("------------Solicitar resultado PDF -------------------");
				System.out.println("::::Envio::::");
				System.out.println(xml);
			}

			String retornoDB = comunicacao.enviaResultadoBase64(xml);

			if (debug) {
				System.out.println("::::Retorno:::");
				System.out.println(retornoDB);
			}

			// Used only for messages. numeroAtendimentoApoiado must be at least as long as the two
			// tube widths combined, or substring throws.
			String filCodigo = numeroAtendimentoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = numeroAtendimentoApoiado.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

			if (!StringUtil.getValor(retornoDB, DBCamposRetornoLaudoAtendimento.TAG_STATUS.getTag()).equals("0")) {
				setTextoInformacoes(
						String.format(
								"\nLaudo em PDF não encontrado: %s%s"
										+ "|%s - Entre em contato com o laboratório DB. Número do atendimento: %s",
										new Object[] { filCodigo, reqCodigo, codigoExame, numeroAtendimentoApoiado }),
										false);
				return false;
			}

			String linkPDF = StringUtil.getValor(retornoDB, DBCamposRetornoLaudoAtendimento.TAG_LINK_LAUDO.getTag());
			// The link arrives with escaped ampersands, so "a=1&amp;b=2" becomes "a=1&b=2" before
			// it is opened.
			linkPDF = linkPDF.replace("amp;", "");
			URL url = new URL(linkPDF);

			InputStream is = url.openStream();

			ByteArrayOutputStream byos = new ByteArrayOutputStream();

			int bytes = 0;
			// Reads one byte per call until end of stream, building the whole file in memory.
			while ((bytes = is.read()) != -1) {
				byos.write(bytes);
			}
			is.close();
			// The Base64 text is what gets stored. The integrity check runs on the raw bytes.
			String resultadoPDF = new Base64().encodeAsString(byos.toByteArray());

			if (!ResultadosUtil.verificaIntegridadePDFImportado(byos.toByteArray())) {
				setTextoInformacoes(String.format("\n%s: %s%s|%s %s"
						, new Object[] { "Resultado de", filCodigo, reqCodigo, codigoExame, "- PDF inválido. Entre com contato com Laboratório DB informando o código da requisição" }), false);

				return false;
			}

			salvarExameRequisicaoResultadoPDF(resultadoPDF, dadosExame);
			return true;

		} catch (IOException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ImportacaoResultadoDb2 (486)");
			return false;
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ImportacaoResultadoDb2 (570)");
			return false;
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ImportacaoResultadoDb2 (591)");
			return false;
		}

	}

	/**
	 * Stores the Base64 PDF for the exam in every guide of the requisition, then flags the exam as
	 * having a PDF result and sets its situation. With a non-blank PDF the situation is "C" under
	 * auto-conference and "L" otherwise, and each gets its own date and user fields. A blank input
	 * writes an empty literal and an empty situation. Integrations are notified afterwards, and
	 * arquivaSQL runs on each call.
	 */
	public void salvarExameRequisicaoResultadoPDF(String retorno, Registro dadosExame) throws SQLException, Exception {
		String codigoFilial = dadosExame.getString("fil_codigo");
		String codigoRequisicao = dadosExame.getString("req_codigo");
		String codigoExame = dadosExame.getString("exa_codigo");
		String codigoMaterial = dadosExame.getString("mco_codigo");

		StringBuilder sql = new StringBuilder();

		String resultado = "''";
		String situacao = "";
		// When no guide list comes back, the requisition code alone is used.
		Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao, true);

		if (requisicoes == null)
		{
			requisicoes = new Integer[] { Integer.valueOf(codigoRequisicao) };
		}

		// Builds an SQL list such as "(123,124)". The last character, the trailing comma, is
		// removed before the closing parenthesis is added.
		StringBuilder condicaoRequisicoes = new StringBuilder("(");
		for (Integer req : requisicoes) {
			condicaoRequisicoes.append(req).append(",");
		}
		condicaoRequisicoes.replace(condicaoRequisicoes.length() - 1, condicaoRequisicoes.length(), "");
		condicaoRequisicoes.append(")");

		Statement st = Conexao.getStatement();

		if (!Funcoes.textoVazio(retorno))
		{
			// Appended into the SQL without added quotes, just like the quoted empty-literal
			// default.
			resultado = StringUtil.textoDBEscape(retorno);
			situacao = conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)
					? "C" : "L";
		}

		sql.append(" update examerequisicaoresultado set ert_resultadopdf = ");
		sql.append(resultado);
		sql.append(" where fil_codigo = ").append(codigoFilial);
		sql.append(" and req_codigo in ").append(condicaoRequisicoes.toString());
		sql.append(" and exa_codigo = '").append(codigoExame).append("'");
		sql.append(" and mco_codigo = '").append(codigoMaterial).append("'");

		Conexao.executeUpdate(codigoFilial, st, sql.toString());

		sql = new StringBuilder();

		sql.append(" update examerequisicao set exr_resultadoempdf = '").append(true).append("'");
		sql.append(" ,exr_situacao = '").append(situacao).append("'");
		// Typing date and typist are recorded only for "L" or "C". "C" also records signing time
		// and the configured conference user.
		if (situacao.equalsIgnoreCase("L") || situacao.equalsIgnoreCase("C")) {
			sql.append(" ,exr_datadigita = '")
			.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("'");
			sql.append(" ,usr_coddigitador = '").append(Variaveis.login).append("'");
		}

		if (situacao.equalsIgnoreCase("C")) {
			sql.append(" ,exr_dataassina = current_timestamp ");
			sql.append(" ,usr_codassina = '").append(codigoUsuarioConferenciaAutomatica).append("'");
		}

		sql.append(" where fil_codigo = ").append(codigoFilial);
		sql.append(" and req_codigo in ").append(condicaoRequisicoes.toString());
		sql.append(" and exa_codigo = '").append(codigoExame).append("'");
		sql.append(" and mco_codigo = '").append(codigoMaterial).append("'");

		Conexao.executeUpdate(codigoFilial, st, sql.toString());

		DigitacaoConferenciaService digConfService = new DigitacaoConferenciaService();
		digConfService.notificarIntegracoesResultadoPDFImportado(st, dadosExame, situacao, ParametrosGerais.getProtocoloIntegracaoHospital());

		try {
			Conexao.arquivaSQL();
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Writes one text parameter into dados and returns resultadoAtual with that value appended as
	 * an XML element. For a non-split record and parameter "HB" with value "13.5", dados gets
	 * "HB", "valorRef_HB" and "unidade_HB". With isDesm for exam "HEM", material 2, the keys
	 * become "valorRef_HB@HEM#2" and so on, plus the record's metadata under suffixed keys.
	 */
	protected String gerarResultadoAtual(Map<String, Object> dados, Map<String, Registro> resultados, Map<String, Registro> parametros, String key, Registro reg, String resultadoAtual, boolean isDesm) {
		String valorResultado = resultados.get(key).getString("ValorResultado");
		String valorRef = resultados.get(key).getString("valorReferencia");
		String unidadeMedida = resultados.get(key).getString("UnidadeMedida");

		// NotaFixa carries its text in DescricaoParametrosDB, so that text is used in place of
		// ValorResultado.
		if (key.equals("NotaFixa")) {
			String descricaoParametro = resultados.get(key).getString("DescricaoParametrosDB");
			dados.put(key, descricaoParametro);
		} else {
			dados.put(key, valorResultado);
		}

		// A missing reference value or unit falls back to the exam configuration's parameter
		// entry. The reference value is read from its nested valorReferencia Registro under
		// valorRef.
		if ((Funcoes.textoVazio(valorRef)) && (parametros != null) && (parametros.containsKey(key))) {
			if (parametros.get(key).getValor("valorReferencia", Registro.class) != null) {
				valorRef = parametros.get(key).getValor("valorReferencia", Registro.class).getString("valorRef");
			}
		}

		if ((Funcoes.textoVazio(unidadeMedida)) && (parametros != null) && (parametros.containsKey(key))) {
			unidadeMedida = parametros.get(key).getString("unidade");
		}

		if (isDesm) {
			dados.put("ds_exame@" + reg.getString("exa_codigo") + "#" + reg.getString("mco_codigo"), reg.getString("ds_exame"));

			dados.put(String.format("%s_%s", new Object[] { "valorRef", key }) + "@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), valorRef);

			dados.put(String.format("%s_%s", new Object[] { "unidade", key }) + "@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), unidadeMedida);

			dados.put("CodigoExameDB@" + reg.getString("exa_codigo") +
					"#" + reg.getString("mco_codigo"),
					reg.getString("CodigoExameDB"));

			dados.put("metodologia@" + reg.getString("exa_codigo") + "#" + reg.getString("mco_codigo")
			, reg.getString("DescricaoMetodologia"));

			dados.put("material@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("material"));

			dados.put("Observacao1@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("Observacao1"));

			dados.put("Observacao2@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("Observacao2"));

			dados.put("Observacao3@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("Observacao3"));

			dados.put("Observacao4@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("Observacao4"));

			dados.put("Observacao5@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("Observacao5"));

			dados.put("CNES@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("CNES"));

			dados.put("NomeLiberadorClinico@" + reg.getString("exa_codigo") + "#"
					+ reg.getString("mco_codigo"), reg.getString("NomeLiberadorClinico"));

			dados.put("DataHoraLiberacaoClinica@"
					+ reg.getString("exa_codigo") + "#" + reg.getString("mco_codigo"),
					reg.getString("DataHoraLiberacaoClinica"));

		} else {
			dados.put(String.format("%s_%s", new Object[] { "valorRef", key }), valorRef);
			dados.put(String.format("%s_%s", new Object[] { "unidade", key }), unidadeMedida);
		}
		resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, valorResultado);

		adicionaValorExameDesmemmbrado(reg, dados, resultados.get(key));

		return resultadoAtual;
	}

	/**
	 * Appends one element named after the record's exam code, or exameFilho when there is none, in
	 * lower case. For example, exam "GLI" and value "98" append "<gli>98</gli>". Each call
	 * appends, so the string grows by one element per parameter.
	 */
	protected String getXmlResultadoAtual(Registro reg, String resultadoAtual, String linhaResultado) {
		String tag = reg.getValor("exa_codigo") != null ? reg.getValor("exa_codigo").toString()
				: reg.getValor("exameFilho").toString();

				tag = tag.toLowerCase();

				resultadoAtual += "<" + tag + ">";
				resultadoAtual += linhaResultado;
				resultadoAtual += "</" + tag + ">";

				return resultadoAtual;
	}

	/**
	 * Stores the raw ValorResultado under "parameter@exam#material", for example "HB@HEM#2".
	 * Records without an exam code add nothing.
	 */
	protected void adicionaValorExameDesmemmbrado(Registro reg, Map<String, Object> dados, Registro linha) {
		if ((reg.getString("exa_codigo") != null) && (!Funcoes.textoVazio(reg.getString("exa_codigo")))) {
			String chaveResultado = linha.getString("CodigoParametroDB") + "@" +
					reg.getString("exa_codigo") + "#" + reg.getString("mco_codigo");

			dados.put(chaveResultado, linha.getValor("ValorResultado"));
		}
	}

	/**
	 * Collects the local records for one lab exam across every guide. For each guide, the tube
	 * number on the requisition is temporarily replaced with the zero-padded branch plus guide and
	 * restored at the end of that iteration. The direct match is looked up first, then each split
	 * parent's row. When nothing is found, a message is written and a NAO_LOCALIZADO row is added,
	 * with a null record because only non-null records enter the list.
	 */
	protected LinkedList<Registro> processarPaiFilhos(Statement st, Registro requisicao, Registro exResultado, String fil_codigo, String req_codigo) throws Exception
			{
		LinkedList<Registro> retorno = new LinkedList<>();
		Integer[] multiguias = null;
		Registro reg = null;
		int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
		// Same grouping rule as verificarRequisicaoMultiguia. The tube-format check is repeated in
		// both branches so a malformed number returns an empty list before any guide lookup.
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;

		if (agruparMultiguias)
		{
			if ((requisicao.getValor("NumeroAtendimentoApoiado").toString().length() != tamTubo)
					|| (!Funcoes.isNumeric(requisicao.getValor("NumeroAtendimentoApoiado").toString()))) {
				setTextoInformacoes(
						"\nCódigo da requisição recebida é incompativel com as configurações de tubo: "
								+ requisicao.getValor("NumeroAtendimentoApoiado").toString(), false);

				return retorno;
			}

			multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
		}
		else
		{
			if ((requisicao.getValor("NumeroAtendimentoApoiado").toString().length() != tamTubo)
					|| (!Funcoes.isNumeric(requisicao.getValor("NumeroAtendimentoApoiado").toString()))) {
				setTextoInformacoes(
						"\nCódigo da requisição recebida é incompativel com as configurações de tubo: "
								+ requisicao.getValor("NumeroAtendimentoApoiado").toString(), false);

				return retorno;
			}

			multiguias = new Integer[] { Integer.parseInt(req_codigo) };
		}

		for (Integer multiguia : multiguias)
		{
			String codigoEvtevexAux = (String) requisicao.getValor("NumeroAtendimentoApoiado");
			requisicao.setValor("NumeroAtendimentoApoiado", StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) +
					StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));

			// On a hit, localizaExameRequisicao also writes the found exam and material back onto
			// exResultado. Later lookups in this loop therefore filter by those codes.
			Registro exameSeparado = localizaExameRequisicao(requisicao, exResultado, st, false);
			if (exameSeparado != null) {
				retorno.add(exameSeparado);
			}

			if (buscaDadosExameAssociado(fil_codigo, multiguia.toString(), exResultado)) {
				List<ExameDesmembrado> listaExamesPai = service.getExamesDesmembradosDB(fil_codigo, multiguia.toString(),
						String.valueOf(codigoLabExterno),
						(String) exResultado.getValor("exa_codigo"),
						exResultado.getValor("mco_codigo").toString());

				for (ExameDesmembrado pai : listaExamesPai)
				{
					String codigoEvtevexTemp = (String) exResultado.getValor("exa_codigo");
					// exResultado is pointed at the parent so the lookup finds the parent's row.
					// On a hit, the exam code is put back to the value it had before.
					exResultado.setValor("exa_codigo", pai.getCodigoExame());
					exResultado.setValor("mco_codigo", pai.getCodigomaterial());

					reg = localizaExameRequisicao(requisicao, exResultado, st, true);
					if (reg != null) {
						// Each parent must have at least one child, or get(0) throws. The record
						// takes the first child's code and lab XML, and the parent's code and
						// material are kept under the EXAME_PAI and MATERIAL_PAI keys.
						reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
						reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
						reg.setValor(EXAME_PAI, pai.getCodigoExame());
						reg.setValor(MATERIAL_PAI, pai.getCodigomaterial());
						reg.setValor(EXAME_FILHO, pai.getFilhos().get(0).getCodigoExame());

						exResultado.setValor("exa_codigo", codigoEvtevexTemp);
						retorno.add(reg);
					}
				}
			}

			requisicao.setValor("NumeroAtendimentoApoiado", codigoEvtevexAux);
		}
		if (retorno.isEmpty()) {
			String req = requisicao.getString("NumeroAtendimentoApoiado");

			setTextoInformacoes(
					String.format("\nNão foi possível importar: Não existe o exame "
							+ exResultado.getString("CodigoExameDB").toUpperCase()
							+ " na requisição do Evtevex Fil.: %s Req.: %s. Código DB:%s ", new Object[] {
							req.substring(0, ParametrosGerais.getDigitosTuboFilial()),
							req.substring(ParametrosGerais.getDigitosTuboFilial()),
							requisicao.getString("NumeroAtendimentoDB") }), false);

			adicionarAoModeloRelatorio(reg, requisicao, exResultado,
					ImportacaoResultadoDB.Situacao.NAO_LOCALIZADO);
		}

		return retorno;
			}

	/**
	 * Guides count as grouped when the general interface parameter is set, when the requisition is
	 * flagged for grouping with external labs, or when more than one guide exists.
	 */
	private boolean isAgruparMultguia(Statement st, String fil_codigo, String req_codigo) throws SQLException {
		Integer[] multiguia = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);

		return (ParametrosGerais.isAgruparGuiasInterface())
				|| (DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, fil_codigo, req_codigo))
				|| (!Funcoes.objectIsNull(multiguia)) && (multiguia.length > 1);
	}

	/**
	 * Lists the mapped child exams of the parent exam held on exResultado within one requisition.
	 * Only mappings whose lab XML contains a cd_db tag are kept. The rows are cloned and stored
	 * under "examesFilhos". It returns true whether or not any rows are found.
	 */
	private boolean buscaDadosExamesFilhos(String fil_codigo, String req_codigo, Registro exResultado)
			throws SQLException {
		StringBuilder sql = new StringBuilder();

		sql.append(" SELECT a.exa_codigo as examepai, ");
		sql.append(" e.exa_kodigo as examefilho, ");
		sql.append(" a.mco_codigo, ");
		sql.append(" p.ele_xmllabexterno ");
		sql.append(" \t\tFROM examerequisicao a ");
		sql.append(" \t\t\tJOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
		sql.append(" \t\t\t\tAND a.exa_codigo = e.exa_codigo ");
		sql.append(" \t\t\t\tAND a.mco_codigo = e.mco_codigo ");
		sql.append(" \t\t\tJOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
		sql.append(" \t\t\t\tAND e.exa_kodigo = p.exa_codigo ");
		sql.append(" \t\t\t\tAND e.mco_kodigo = p.mco_codigo ");
		sql.append(" \t\t\t\tAND e.lae_codigo = p.lae_codigo ");
		sql.append(" WHERE a.fil_codigo = ? ");
		sql.append(" \t\tAND a.req_codigo = ? ");
		sql.append("    AND e.exa_codigo = ? ");
		sql.append("    AND upper(p.ele_xmllabexterno) ilike '%<")
		.append("cd_db").append(">%'");
		sql.append(" \t\tAND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet resultSet = null;

		ArrayList<Registro> examesFilhos = new ArrayList<Registro>();

		try {
			ps = st.getConnection().prepareStatement(sql.toString());
			ps.setInt(1, Integer.parseInt(fil_codigo));
			ps.setInt(2, Integer.parseInt(req_codigo));
			ps.setString(3, exResultado.getString("exa_codigo"));
			resultSet = ps.executeQuery();
			while (resultSet.next()) {

				Registro exame = new Registro(resultSet);
				examesFilhos.add(exame.clone());
			}

			exResultado.setValor("examesFilhos", examesFilhos);
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (ps != null) {
				ps.close();
			}

			Conexao.fecharStatement(st);
		}

		return true;
	}

	/**
	 * Finds a split mapping in this requisition whose lab XML contains "<cd_db>CODE</cd_db>", with
	 * CodigoExameDB upper-cased (for example "gli" becomes "%<cd_db>GLI</cd_db>%"). On a hit,
	 * exResultado takes the child code, the material and that XML and true is returned. Otherwise
	 * nothing changes and false is returned.
	 */
	private boolean buscaDadosExameAssociado(String fil_codigo, String req_codigo, Registro exResultado)
			throws SQLException {
		StringBuilder sql = new StringBuilder();

		sql.append(" SELECT a.exa_codigo as examepai, ");
		sql.append(" e.exa_kodigo as examefilho, ");
		sql.append(" a.mco_codigo, ");
		sql.append(" p.ele_xmllabexterno ");
		sql.append(" \t\tFROM examerequisicao a ");
		sql.append(" \t\t\tJOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
		sql.append(" \t\t\t\tAND a.exa_codigo = e.exa_codigo ");
		sql.append(" \t\t\t\tAND a.mco_codigo = e.mco_codigo ");
		sql.append(" \t\t\tJOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
		sql.append(" \t\t\t\tAND e.exa_kodigo = p.exa_codigo ");
		sql.append(" \t\t\t\tAND e.mco_kodigo = p.mco_codigo ");
		sql.append(" \t\t\t\tAND e.lae_codigo = p.lae_codigo ");
		sql.append(" WHERE a.fil_codigo = ? ");
		sql.append(" \t\tAND a.req_codigo = ? ");
		sql.append("    AND upper(p.ele_xmllabexterno) ilike ? ");
		sql.append(" \t\tAND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			ps = st.getConnection().prepareStatement(sql.toString());
			ps.setInt(1, Integer.parseInt(fil_codigo));
			ps.setInt(2, Integer.parseInt(req_codigo));
			ps.setString(3, "%<cd_db>" + exResultado.getString("CodigoExameDB").toUpperCase() + "</cd_db>%");
			resultSet = ps.executeQuery();

			if (resultSet.next()) {
				exResultado.setValor("exa_codigo", resultSet.getString("examefilho"));
				exResultado.setValor("mco_codigo", resultSet.getString("mco_codigo"));
				exResultado.setValor("ele_xmllabexterno", resultSet.getString("ele_xmllabexterno"));
				return true;
			} else {
				return false;
			}
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (ps != null) {
				ps.close();
			}
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Reads the lot's direct children. NumeroLote and CodigoApoiado are stored as text, a
	 * non-empty ListaResultados is expanded into requisitions, and other elements are ignored.
	 */
	protected Registro parse(List<Element> elementosFilhos) {
		Registro lote = new Registro();
		for (Element element : elementosFilhos) {
			if (element.getNodeName().equalsIgnoreCase("NumeroLote")) {
				lote.setValor("NumeroLote", element.getTextContent());
			} else {
				if (element.getNodeName().equalsIgnoreCase("CodigoApoiado")) {
					lote.setValor("CodigoApoiado", element.getTextContent());
				} else {
					if ((element.getNodeName().equalsIgnoreCase("ListaResultados"))
							&& (element.hasChildNodes())) {
						parseRequisicoes(XMLUtil.getElementosFilhos(element), lote);
					}
				}
			}
		}

		return lote;
	}

	/**
	 * Each non-empty ct_Resultado_v1 becomes one Registro. Its exam list is always set, even when
	 * empty, so processarResultados can iterate it without a null check.
	 */
	private void parseRequisicoes(List<Element> requisicoes, Registro lote)
	{
		List<Registro> listaReq = new ArrayList<>();

		for (Element element : requisicoes) {
			if ((element.getNodeName().equalsIgnoreCase("ct_Resultado_v1")
					&& (element.hasChildNodes()))) {
				Registro requisicao = new Registro();
				List<Registro> listaExames = new ArrayList<>();

				for (Element dados : XMLUtil.getElementosFilhos(element))
					if (dados.getNodeName()
							.equalsIgnoreCase("NumeroAtendimentoApoiado")) {
						// Anything after a dot goes to "sequencia". "01000123.2" yields "01000123"
						// and "2", while a number without a dot yields an empty sequence.
						String numeroAtendimentoApoiado = dados.getTextContent().split("\\.")[0];
						String sequencia = dados.getTextContent().contains(".")
								? dados.getTextContent().split("\\.")[1] : "";
						requisicao.setValor("NumeroAtendimentoApoiado",
								numeroAtendimentoApoiado);
						requisicao.setValor("sequencia", sequencia);
					} else if (dados.getNodeName()
							.equalsIgnoreCase("NumeroAtendimentoDB")) {
						requisicao.setValor("NumeroAtendimentoDB", dados.getTextContent());
					} else if (dados.getNodeName()
							.equalsIgnoreCase("RGPacienteApoiado")) {
						requisicao.setValor("RGPacienteApoiado", dados.getTextContent());
					} else if (dados.getNodeName()
							.equalsIgnoreCase("RGPacienteDB")) {
						requisicao.setValor("RGPacienteDB", dados.getTextContent());
					} else if ((dados.getNodeName()
							.equalsIgnoreCase("ListaResultadoProcedimentos"))
							&& (dados.hasChildNodes())) {
						for (Element eleExame : XMLUtil.getElementosFilhos(dados))
						{
							if ((eleExame.getNodeName()
									.equalsIgnoreCase("ct_ResultadoProcedimentos_v1"))
									&& (eleExame.hasChildNodes())) {
								listaExames.add(parseExame(XMLUtil.getElementosFilhos(eleExame)));
							}
						}
					}
				requisicao.setValor("ListaResultadoProcedimentos", listaExames);
				listaReq.add(requisicao);
			}
		}

		lote.setValor("ct_Resultado_v1", listaReq);
	}

	/**
	 * Copies the known scalar fields of one exam, matched ignoring case, and delegates the text
	 * and image result lists. Unknown elements are ignored, and a later duplicate tag overwrites
	 * an earlier one.
	 */
	private Registro parseExame(List<Element> elementosFilhos)
	{
		Registro exame = new Registro();
		for (Element eleExame : elementosFilhos) {
			if (eleExame.getNodeName().equalsIgnoreCase("CodigoExameDB")) {
				exame.setValor("CodigoExameDB", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName().equalsIgnoreCase("VersaoLaudo")) {
				exame.setValor("VersaoLaudo", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName()
					.equalsIgnoreCase("DescricaoMetodologia")) {
				exame.setValor("DescricaoMetodologia", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("material")) {
				exame.setValor("material", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName()
					.equalsIgnoreCase("DescricaoRegiaoColeta")) {
				exame.setValor("DescricaoRegiaoColeta", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("DataHoraLiberacaoClinica")) {
				exame.setValor("DataHoraLiberacaoClinica", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("NomeLiberadorClinico")) {
				exame.setValor("NomeLiberadorClinico", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("Observacao1")) {
				exame.setValor("Observacao1", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName()
					.equalsIgnoreCase("Observacao2")) {
				exame.setValor("Observacao2", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName()
					.equalsIgnoreCase("Observacao3")) {
				exame.setValor("Observacao3", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("Observacao4")) {
				exame.setValor("Observacao4", eleExame.getTextContent());
			}
			else if (eleExame.getNodeName()
					.equalsIgnoreCase("CNES")) {
				exame.setValor("CNES", eleExame.getTextContent());
			} else if (eleExame.getNodeName()
					.equalsIgnoreCase("Observacao5")) {
				exame.setValor("Observacao5", eleExame.getTextContent());
			} else if ((eleExame.getNodeName()
					.equalsIgnoreCase("ListaResultadoTexto"))
					&& (eleExame.hasChildNodes())) {
				parseResultado(exame, XMLUtil.getElementosFilhos(eleExame));
			} else if ((eleExame.getNodeName()
					.equalsIgnoreCase("ListaResultadoImagem"))
					&& (eleExame.hasChildNodes())) {
				parseResultadoImagem(exame, XMLUtil.getElementosFilhos(eleExame));
			}
		}

		return exame;
	}

	/**
	 * Builds the text results keyed by CodigoParametroDB. A repeated code keeps the last entry.
	 * CodigoParametroDB is tested in its own if, so the same element still goes through the
	 * else-chain for the other fields.
	 */
	private void parseResultado(Registro exame, List<Element> elementosFilhos)
	{
		Map<String, Registro> resultados = new HashMap<>();
		for (Element element : elementosFilhos) {
			Registro res = new Registro();
			if (element.getNodeName().equalsIgnoreCase("ct_ResultadoTexto_v1") && element.hasChildNodes()) {

				for (Element resultado : XMLUtil.getElementosFilhos(element))
				{
					if (resultado.getNodeName().equalsIgnoreCase("CodigoParametroDB")) {
						res.setValor("CodigoParametroDB", resultado.getTextContent());
					}

					if (resultado.getNodeName().equalsIgnoreCase("DescricaoParametrosDB")) {
						res.setValor("DescricaoParametrosDB", resultado.getTextContent());
					} else if (resultado.getNodeName().equalsIgnoreCase("ValorResultado")) {
						res.setValor("ValorResultado", resultado.getTextContent());
					} else if (resultado.getNodeName().equalsIgnoreCase("UnidadeMedida")) {
						res.setValor("UnidadeMedida", resultado.getTextContent());
					} else if (resultado.getNodeName().equalsIgnoreCase("valorReferencia")) {
						res.setValor("valorReferencia", resultado.getTextContent());
					}
				}
			}

			resultados.put(res.getString("CodigoParametroDB"), res);
		}
		exame.setValor("ListaResultadoTexto", resultados);
	}

	/**
	 * Same as parseResultado for image results, keeping only the parameter code and
	 * ValorResultadoImagem.
	 */
	private void parseResultadoImagem(Registro exame, List<Element> elementosFilhos)
	{
		Map<String, Registro> resultados = new HashMap<>();
		for (Element element : elementosFilhos) {
			Registro res = new Registro();
			if ((element.getNodeName().equalsIgnoreCase("ct_ResultadoImagem_v1"))
					&& (element.hasChildNodes())) {

				for (Element resultado : XMLUtil.getElementosFilhos(element))
				{
					if (resultado.getNodeName()
							.equalsIgnoreCase("CodigoParametroDB"))
					{
						res.setValor("CodigoParametroDB", resultado.getTextContent());
					}
					else if (resultado.getNodeName()
							.equalsIgnoreCase("ValorResultadoImagem")) {
						res.setValor("ValorResultadoImagem", resultado.getTextContent());
					}
				}
			}

			resultados.put(res.getString("CodigoParametroDB"), res);
		}
		exame.setValor("ListaResultadoImagem", resultados);
	}

	/**
	 * Finds the local exam row for the tube number on the requisition. The number must be
	 * non-blank and at least as long as both tube widths, with numeric branch and requisition
	 * parts; each failure adds a CONDICAO_INSATISFEITA row, writes a message and returns null. The
	 * row is filtered by exam and material when both are set on the exam, and otherwise by the lab
	 * XML tag. The first row is enriched with layout, header and stored formatting, and its codes
	 * are written back onto the exam.
	 */
	private Registro localizaExameRequisicao(Registro requisicao, Registro exame, Statement st, boolean procuraDesm)
			throws SQLException {
		String fil = "";
		Registro reg = null;
		String req = requisicao.getString("NumeroAtendimentoApoiado");

		if (Funcoes.textoVazio(req))
		{
			adicionarAoModeloRelatorio(reg, requisicao, exame,
					ImportacaoResultadoDB.Situacao.CONDICAO_INSATISFEITA);

			setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. Código DB: "
					+ requisicao.getString("NumeroAtendimentoApoiado"), false);

			return null;
		}

		// Longer values are accepted. With widths 2 and 6, "010001234" gives branch "01" and
		// requisition "0001234".
		if ((req.length() < ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()))
		{
			adicionarAoModeloRelatorio(reg, requisicao, exame,
					ImportacaoResultadoDB.Situacao.CONDICAO_INSATISFEITA);

			setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. Código DB: "
					+ requisicao.getString("NumeroAtendimentoApoiado"), false);

			return null;
		}

		fil = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
		req = req.substring(ParametrosGerais.getDigitosTuboFilial());

		if ((!Funcoes.isNumeric(fil)) || (!Funcoes.isNumeric(req)))
		{
			adicionarAoModeloRelatorio(reg, requisicao, exame,
					ImportacaoResultadoDB.Situacao.CONDICAO_INSATISFEITA);

			setTextoInformacoes("\nNão foi possível importar: Filial ou requisição incorreta. Código DB: "
					+ requisicao.getString("NumeroAtendimentoApoiado"), false);

			return null;
		}

		StringBuilder sql = new StringBuilder(
				"select \n");
		sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, \n");
		sql.append("  b.exa_codigo,b.exr_resposta, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
		sql.append("  a.req_idade, a.req_anomes, b.exr_datamaterial, \n");
		sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
		sql.append("  a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao \n");
		sql.append("from requisicao a \n");
		sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
		sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
		sql.append("where \n");
		// Both parts were checked as numeric above, which is what allows them to be appended
		// straight into the SQL.
		sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
		sql.append("  a.req_codigo = ").append(req).append(" and \n");
		sql.append("  a.req_excluida = false and b.exr_excluido = false \n");

		boolean filtraExame = (!Funcoes.textoVazio(exame.getString("exa_codigo")))
				&& (!Funcoes.textoVazio(exame.getString("mco_codigo")));
		if (filtraExame)
		{
			sql.append(" and b.exa_codigo = ? \n");
			sql.append(" and b.mco_codigo = ? \n");
		}
		else
		{
			sql.append("  and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
			sql.append("  and upper(g.ele_xmllabexterno) ilike ?");
		}

		PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
		try {
		if (filtraExame) {
			ps.setString(1, exame.getString("exa_codigo"));
			ps.setInt(2, Integer.parseInt(exame.getString("mco_codigo")));
		} else {
			ps.setString(1, "%<cd_db>" + exame.getString("CodigoExameDB").toUpperCase() + "</cd_db>%");
		}

		ResultSet res = ps.executeQuery();

		if (res.next()) {
			reg = new Registro(res);

			// The layout code depends on the requisition's agreement and destination codes. The
			// header and footer are resolved from that layout for the branch.
			reg.setValor(CODIGO_LAYOUT,
					ExameUtil.getCodigoLayout(fil, res.getString("con_codigo"), res.getString("des_codigo")));
			reg.setValor(CABECALHO,
					ExameUtil.getCabecalhoRodape(fil, reg.getString(CODIGO_LAYOUT)));

			Registro formatacao = new Registro();
			formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
			formatacao.setValor("met_codigo", reg.getValor("met_codigo"));

			reg.setValor(FORMATACAO, formatacao);
			exame.setValor("exa_codigo", res.getString("exa_codigo"));
			exame.setValor("mco_codigo", res.getInt("mco_codigo"));

			return reg;
		}
		} finally {
			ps.close();
		}

		return null;
	}

	protected void adicionarAoModeloRelatorio(Registro reg, Registro requisicao, Registro exame
			, ImportacaoResultadoDB.Situacao situacao) {
		if (requisicao.getString("NumeroAtendimentoApoiado").length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboFilial())) {
			return;
		}

		String fil_codigo = requisicao.getString("NumeroAtendimentoApoiado").substring(
				0, ParametrosGerais.getDigitosTuboFilial());
		String req_codigo = "";

		if (reg != null) {
			req_codigo = reg.getString("req_codigo");
		} else {
			req_codigo = requisicao.getString("NumeroAtendimentoApoiado")
					.substring(ParametrosGerais.getDigitosTuboFilial());
		}
		String exa = exame.getString("exa_codigo");
		String mco = exame.getString("mco_codigo");

		if ((!Funcoes.textoVazio(exa)) && (!Funcoes.textoVazio(mco))) {
			String exames = "";
			Statement st = Conexao.getStatement();
			try {
				exames = BDUtil.getCodigoExames(fil_codigo, req_codigo, st);

				if ((!Funcoes.textoVazio(exames)) && (!exames.contains(exa)))
				{
					ExameDesmembrado pai = getExamesDesmembrados(fil_codigo, req_codigo,
							String.valueOf(codigoLabExterno), exa, mco);
					if (pai != null) {
						exa = pai.getCodigoExame();
						mco = String.valueOf(pai.getCodigomaterial());
					}
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDb2 (1264)");
			} finally {
				Conexao.fecharStatement(st);
			}
		}

		// A row is added only when the exam carries both codes. The material must parse as an int.
		if ((exame != null) && (!Funcoes.textoVazio(exame.getString("exa_codigo")))
				&& (!Funcoes.textoVazio(exame.getString("mco_codigo"))))
		{
			RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, fil_codigo, req_codigo, exa, Integer.valueOf(Integer.parseInt(mco)), situacao.descricao);
		}
	}

	/**
	 * False for a null record or a blank situation. Otherwise the result follows
	 * isSituacoesLancadas.
	 */
	protected boolean exameLancado(Registro reg)
	{
		if ((reg == null) || (Funcoes.textoVazio(reg.getString("exr_situacao"))))
			return false;
		String sit = reg.getString("exr_situacao");

		return isSituacoesLancadas(sit);
	}

	/**
	 * These five codes count as already launched, and processarResultados skips records in any of
	 * them as JA_LANCADO.
	 */
	protected boolean isSituacoesLancadas(String sit)
	{
		return (sit.equals("L")) || (sit.equals("C")) || (sit.equals("I")) || (sit.equals("E")) || (sit.equals("O"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the print button is handled here. Every other source goes to the base class.
		if (e.getSource() == buttonImprimir)
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		else
			super.actionPerformed(e);
	}

	/**
	 * True when the situation is blank or "P", meaning the exam still accepts a result.
	 */
	protected boolean exameColetado(Registro reg) {
		return ((reg != null) && (Funcoes.textoVazio(reg.getString("exr_situacao")))) || (reg.getString("exr_situacao").equals("P"));
	}

	/**
	 * Returns true only when two lookups succeed. First, a mapping of this branch, exam and
	 * material to this lab must exist with non-empty XML. Second, the exam code and material
	 * description read from that XML (tags cd_exame and material) must match a row in examesdb for
	 * the lab. Both XMLs are stored on the record, and a null record returns false.
	 */
	protected boolean exameRelacionado(Registro reg) throws SQLException
	{
		if (reg != null)
		{
			String fil = reg.getString("fil_codigo");
			String exa = reg.getString("exa_codigo");
			String mco = reg.getString("mco_codigo");

			StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
			sql.append(" where fil_codigo = ?");
			sql.append(" and exa_codigo = ? and mco_codigo = ?");
			sql.append(" and lae_codigo = ?");
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

			Statement st = Conexao.getStatement();
			try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString()))
			{
				ps.setInt(1, Integer.parseInt(fil));
				ps.setString(2, exa);
				ps.setInt(3, Integer.parseInt(mco));
				ps.setInt(4, codigoLabExterno);
				ResultSet rs = ps.executeQuery();

				if (rs.next())
				{
					if (rs.getInt("lae_codigo") == codigoLabExterno)
					{
						String xml = rs.getString("ele_xmllabexterno");
						reg.setValor("ele_xmllabexterno", xml);

						exa = StringUtil.getValor(xml, "cd_exame");
						mco = StringUtil.getValor(xml, "material");

						StringBuilder sqlBuilder = new StringBuilder();

						sqlBuilder.append("select edb_xml from examesdb where fil_codigo = ?");
						sqlBuilder.append(" and lae_codigo = ?");
						sqlBuilder.append(" and edb_codexame = ? and edb_descricaomaterial = ? ");

						try (PreparedStatement psExame = st.getConnection().prepareStatement(sqlBuilder.toString()))
						{
							psExame.setInt(1, Integer.parseInt(fil));
							psExame.setInt(2, codigoLabExterno);
							psExame.setString(3, exa);
							psExame.setString(4, mco);
							ResultSet rsExame = psExame.executeQuery();
							if (rsExame.next()) {
								reg.setValor("edb_xml", rsExame.getString("edb_xml"));
								return true;
							}
						}
					}
				}
			}
			finally
			{
				Conexao.fecharStatement(st);
			}
		}

		return false;
	}

	@Override
	protected Registro localizarFormatacao(Registro reg)
	{
		Statement st = Conexao.getStatement();
		if (st != null)
		{
			try
			{
				// A non-numeric layout code throws here and ends up as a shown error and a null
				// result.
				int codLay = Integer.parseInt(reg.getString(CODIGO_LAYOUT));

				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  c.met_codigo, \n");
				bui.append("  b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao \n");
				bui.append("from examematcoleta a \n");
				bui.append("left join examelayout b \n");
				bui.append("  on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo \n");
				bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where \n");
				bui.append("  a.fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
				bui.append("  a.exa_codigo = '").append(reg.getString("exa_codigo")).append("' and \n");
				bui.append("  a.mco_codigo = ").append(reg.getString("mco_codigo")).append(" and \n");
				bui.append("  c.lae_codigo = ").append(codigoLabExterno);
				bui.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

				ResultSet rs = Conexao.executeQuery(st, bui.toString());

				int linha = 0;
				while (rs.next()) {
					boolean padrao = rs.getBoolean("ela_padrao");
					boolean interValido = (codLay == rs.getInt("lay_codigo")) && (pertenceAoIntervalo(rs, reg));
					boolean idadeZero = (codLay == rs.getInt("lay_codigo")) && (rs.getInt("ela_idadeini") == 0) &&
							(rs.getInt("ela_idadefim") == 0);

					// A default row is taken only while nothing has been chosen. A matching layout
					// with age range 0–0 is always taken, and a matching layout whose range
					// contains the patient's age is taken and ends the search. With rows [default,
					// match 0–0, match in range], the choice moves from the first row to the
					// second to the third.
					if (((!padrao) || (linha != 0)) && (!idadeZero) && (!interValido)) {
						continue;
					}
					linha = rs.getRow();

					if (interValido) {
						break;
					}
				}

				if (linha > 0) {
					// Moves back to the chosen row. This needs a result set that can scroll
					// backwards.
					rs.first();
					while (rs.getRow() < linha) {
						if (!rs.next())
							break;
					}
					bui.setLength(0);
					bui.append("select \n");
					bui.append("  a.elm_formato as ").append(FORMATO).append(", \n");
					bui.append("  a.elm_exportartexto as ").append(FORMATO_TEXTO).append(", \n");
					bui.append("  b.met_codigo \n");
					bui.append("from examelayoutmetodo a \n");
					bui.append("left join metodologia b \n");
					bui.append("  on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo \n");
					bui.append("where \n");
					bui.append("  a.fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
					bui.append("  a.exa_codigo = '").append(reg.getString("exa_codigo")).append("' and \n");
					bui.append("  a.mco_codigo = ").append(reg.getString("mco_codigo")).append(" and \n");
					bui.append("  a.lay_codigo = ").append(rs.getString("lay_codigo")).append(" and \n");
					bui.append("  a.ela_idadeini = ").append(rs.getString("ela_idadeini")).append(" and \n");
					bui.append("  a.ela_idadefim = ").append(rs.getString("ela_idadefim")).append(" and \n");
					bui.append("  a.ela_idadeinitipo = '").append(rs.getString("ela_idadeinitipo")).append("' and \n");
					bui.append("  a.ela_idadefimtipo = '").append(rs.getString("ela_idadefimtipo")).append("' and \n");
					bui.append("  b.met_codigo = ").append(rs.getString("met_codigo"));

					rs = Conexao.executeQuery(st, bui.toString());
					if (rs.next()) {
						return new Registro(rs);
					}
				}
				return null;
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
						"ImportacaoResultadoAtitude: 1241");
			}
			finally {
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}

	@Override
	protected boolean pertenceAoIntervalo(ResultSet res, Registro pac) throws SQLException {
		int idadePac = pac.getInt("req_idade") * diasTipo(pac.getString("req_anomes"));
		int ini = res.getInt("ela_idadeini") * diasTipo(res.getString("ela_idadeinitipo"));
		int fim = res.getInt("ela_idadefim") * diasTipo(res.getString("ela_idadefimtipo"));

		return (ini <= idadePac) && (idadePac <= fim);
	}

	@Override
	protected int diasTipo(String tipo) {
		if ("A".equals(tipo))
			return 365;
		if ("M".equals(tipo)) {
			return 31;
		}
		return 1;
	}

	/**
	 * Records the exam update with "U" for export to other branches. Errors are shown and not
	 * rethrown, so the import continues.
	 */
	protected void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")),
					reg.getInt("req_codigo"), reg.getString("exa_codigo"),
					reg.getInt("mco_codigo"), "U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAtitude 784");
		}
	}

	/**
	 * Returns a single guide unless the general interface parameter or the lab's grouping flag is
	 * set. processarPaiFilhos applies the same rule, so the two must stay in step.
	 */
	protected Integer[] verificarRequisicaoMultiguia(String codFilial, String codRequisicao) throws SQLException {
		Integer[] multiguias = null;
		if ((!ParametrosGerais.isAgruparGuiasInterface()) && (!labExterno.agruparMultiguias)) {
			multiguias = new Integer[] { Integer.parseInt(codRequisicao) };
		} else {
			multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
		}
		return multiguias;
	}

	/**
	 * Produces keys such as "01-123" for the notification map.
	 */
	protected String getChaveFilReq(String fil_codigo, String req_codigo) {
		return fil_codigo + "-" + req_codigo;
	}

	/**
	 * Loads the histories for "branch|exam" on a miss or when the cached entry is empty. The new
	 * map replaces the whole cache, so it holds only the most recently loaded key.
	 */
	protected Map<String, Map<String, String>> getHistoricosPorExame(String codigoExame, String codigoFilial) {
		Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();
		String key = codigoFilial + "|" + codigoExame;
		if ((historicosExame == null) || (historicosExame.isEmpty())) {
			tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
			historicosExame = tmp;
		} else if ((historicosExame.get(key) == null)
				|| (historicosExame.get(key).isEmpty())) {
			tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
			historicosExame = tmp;
		}

		return historicosExame.get(key);
	}

	/**
	 * Branch-wide histories, loaded with a null exam code. A miss replaces the whole cache, just
	 * like the per-exam cache.
	 */
	protected Map<String, Map<String, String>> getHistoricosPorFilial(String codigoFilial) {
		Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();

		if ((historicosExameFilial == null) || (historicosExameFilial.isEmpty())) {
			tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
			historicosExameFilial = tmp;
		} else if ((historicosExameFilial.get(codigoFilial) == null)
				|| (historicosExameFilial.get(codigoFilial).isEmpty())) {
			tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
			historicosExameFilial = tmp;
		}

		return historicosExameFilial.get(codigoFilial);
	}

	public static long getModuloAcesso()
	{
		return 904000201L;
	}

	/**
	 * Empty override: pending-item queries do nothing for this importer.
	 */
	@Override
	protected void consultarPendencias()
	{
	}

	/**
	 * Empty override: a web-service import request does nothing here.
	 */
	@Override
	protected void importarResultadoWs()
	{
	}
}
