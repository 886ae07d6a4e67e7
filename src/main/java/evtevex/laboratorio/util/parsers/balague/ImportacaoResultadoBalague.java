/*
 * Imports a lab XML file of results into the requisition exams it matches, then records each
 * outcome as a row in a printable report. A parser turns the chosen file into requisitions and
 * exams. Each exam is located in the database and checked for state, link to the lab and format,
 * then run through a Resultado to build the text that is saved and exported. Exams that are saved
 * as complete and auto-conferred are gathered per requisition in a second pass, which creates the
 * SMS, e-mail, push and WhatsApp logs. The constructor loads the auto-conference settings that
 * this import flow reads.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ImportacaoResultadoBalague extends AbstractImportadorResultadoLabExterno {

	/**
	 * Keys for values stored in Registro objects: the formatting record, its format text, the
	 * layout code and the header/footer attached to a located exam.
	 */
	private static final String FORMATO = "formato";
	private static final String FORMATACAO = "formatacao";
	private static final String CODIGO_LAYOUT = "codigo-layout";
	private static final String CABECALHO = "cabecalho";
	private static final String FORMATO_TEXTO = "formatotexto";
	private static final String VERSAO_EXAME = "versaoExameLabExterno";

	/**
	 * Each constant's descricao is the text written to the report row or the information area for
	 * an exam's outcome.
	 */
	enum Situacao {
		LANCADO("Lançado"),
		CONFERIDO("Conferido"),
		LANCADO_PARCIALMENTE("Lançado Parcialmente"),
		NAO_LOCALIZADO("Não Localizado"),
		JA_LANCADO("Já lançado"),
		CONDICAO_INSATISFEITA("Condição insatisfeita"),
		VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
		SEM_RELACIONAMENTO("Sem relacionamento"),
		CODIGO_FORA_DO_PADRAO("Código do exame não está de acordo com o informado na planilha de exames!"),
		SEM_MATERIAL("Sem material");

		String descricao;

		private Situacao(String desc) {
			descricao = desc;
		}

	}

	/**
	 * Report rows built during an import; the Imprimir button prints this model and is enabled
	 * only when it holds at least one row.
	 */
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
	/**
	 * Both fields are filled by the constructor from labexterno; auto-conference happens only when
	 * the flag is true and the user code is not null.
	 */
	private boolean conferirAutomatico = false;
	private String codigoUsuarioConferenciaAutomatica = null;

	/**
	 * Cria a tela e carrega a configuração de conferência automática do laboratório externo.
	 *
	 * @param codigoLabExterno        Código do modelo de importação para o laboratório externo correspondente.
	 */
	public ImportacaoResultadoBalague(int codigoLabExterno) {
		super("Importação de resultados", "Importação de resultados do Lab. Balague", codigoLabExterno, Protocolo.Balague, new JPanel(new FlowLayout(FlowLayout.RIGHT)));

		getPanelAdicional().add(buttonImprimir);

		// Reads the lab's settings for the current default branch; if no row matches,
		// auto-conference stays off with no user.
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and lae_codigo = ").append(codigoLabExterno);
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);

			if (rs.next()) {
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				// A null or blank usr_codconferir becomes null, so a later non-null check is
				// enough to know a user is configured.
				codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? rs.getString("usr_codconferir") : null;
			}
		} catch (Exception e) {
			// On failure the message is shown and the constructor returns early; the finally block
			// still closes the statement.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoBalague (97)");
			return;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	@Override
	protected void importarResultado() {
		// Returns silently when the branch may not confer or generate PDFs, before any file is
		// chosen.
		if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao))
			return;

		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		// The all-files filter is removed so the dialog offers only *.xml files.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Balagué (*.xml)", "xml"));

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Clears the information area before showing messages for the new file.
			setTextoInformacoes("", true);

			List<RequisicaoBalague> resultadosExames = ParserImportacaoBalague.loadDadosExame(chooser.getSelectedFile(), codigoLabExterno);

			// A null or empty parse result ends the import with a message and opens no statements.
			if (resultadosExames == null || resultadosExames.size() == 0) {
				setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
				return;
			}

			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			Statement st3 = Conexao.getStatement();
			Statement st4 = Conexao.getStatement();

			// Only the first statement is checked; a null here ends the import silently.
			if (st == null)
				return;

			try {
				progress.setValue(0);
				// Progress counts requisitions, not exams: a file with 3 requisitions of 4 exams
				// each advances 3 steps.
				progress.setMaximum(resultadosExames.size());
				progress.setVisible(true);
				// Holds, per key "filial|requisicao", the first exam of that requisition that was
				// saved complete and auto-conferred; the notification pass reads it.
				Map<String, Registro> conferidos = new HashMap<>();
				for (RequisicaoBalague reqBalague : resultadosExames) {
					progress.setValue(progress.getValue() + 1);
					for (ExameBalague exResultado : reqBalague.getExames()) {

						// An exam with no lab code is only reported in the information area; it
						// gets no report row because it cannot be matched.
						if (exResultado.getCodigo() == null) {
							setTextoInformacoes("\nNão foi possível importar exame: " + exResultado.getDescricao() + ", " + Situacao.CODIGO_FORA_DO_PADRAO.descricao, false);
							continue;
						}

						// Returns null after it has already written the report row or message, so
						// the loop just moves on.
						Registro reg = localizaExameRequisicao(reqBalague.getRequisicao(), exResultado, st, reqBalague.getFilial(), reqBalague.getPaciente());

						if (reg == null) {
							continue;
						}

						// The checks run in this order, each ending with its own report row.
						// Situations L, C, I, E or O are already released; any other non-empty
						// situation except P counts as having no material; only empty or P reaches
						// the link check.
						if (exameLancado(reg)) {
							adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, Situacao.JA_LANCADO);
							continue;
						}

						if (!exameColetado(reg)) {
							adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, Situacao.SEM_MATERIAL);
							continue;
						}

						if (!exameRelacionado(reg)) {
							adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, Situacao.SEM_RELACIONAMENTO);
							setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Sem relacionamento", false);
							continue;
						}

						// Resultado salvo parcialmente reaproveita a formatação montada na busca da requisição
						boolean salvoParcial = reg.getString("exr_situacao").equals("P");
						// Otherwise the formatting is looked up fresh for this exam.
						Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : localizarFormatacao(reg);

						if (formatacao == null) {
							setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Formatação não encontrada", false);
							continue;
						}

						// Built from the relationship XML that exameRelacionado stored in the
						// record.
						ExameBalague exameBD = new ExameBalague(reg.getString("ele_xmllabexterno"));
						Map<String, Object> dados = new HashMap<>();
						// Field codes from the file map to their results; putAll below then
						// overwrites any key that also comes from the requisition data.
						for (CampoBalague campo : exResultado.getCampos())
							dados.put(campo.getCodigo(), campo.getResultado());

						// Earlier results of the same patient, exam, material and method, passed
						// to Resultado.
						Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reqBalague.getFilial(), reqBalague.getRequisicao(), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));

						dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));

						Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
						// When the exam-specific history has no entries by code, the branch-wide
						// history (null exam) is loaded. An empty map skips the fallback, and the
						// get calls below then return null.
						if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
							historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
						}

						// The ordering argument is 0 when the general parameter is "C" and 1 for
						// any other value.
						Resultado res = new Resultado(
							formatacao.getString(FORMATO),
							dados,
							resAnterior,
							ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
							historicos.get("historicoporcodigo"),
							historicos.get("historicopormnemonico")
						);
						// Fills the formula components from the data before the condition and
						// validations below are checked.
						res.atualizarComponentes();

						if (!res.verificarCondicao()) {
							adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, Situacao.CONDICAO_INSATISFEITA);
							setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
							continue;
						}

						boolean completo = true;

						// Only exams flagged exa_salvaparcial can end partial; all others are
						// treated as complete and saved as "L".
						if (reg.getBoolean("exa_salvaparcial")) {
							completo = res.resultadoCompleto(true);
						}

						// For example, a partial-save exam whose fields are not all filled gets
						// situation "P" and the partial text, while a complete one gets "L" and
						// the full text.
						String novaSituacao = completo ? "L" : "P";
						String resultado = completo ? res.getResultado() : res.getResultadoParcial();

						// Records the change on the exam before it is saved.
						Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

						boolean marcarConferido = false;

						if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
							// A check of 1 confers the result. A result of 2 leaves it unconferred
							// with no report row. Any other value adds a VALIDACAO_INSATISFEITA
							// row and a message, and the result is still saved unconferred.
							int verificacao = res.verificarValidacao();
							marcarConferido = (verificacao == 1);

							if (!marcarConferido && verificacao != 2) {
								adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, Situacao.VALIDACAO_INSATISFEITA);
								setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
							}
						}

						boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
						boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

						// Saves the result text and new situation, applying conference with the
						// configured user only when marcarConferido is true.
						salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

						if (completo && marcarConferido) {
							// Only complete, conferred exams make a requisition eligible for
							// notifications; putIfAbsent keeps the first such exam per
							// requisition.
							conferidos.putIfAbsent(reqBalague.getFilial() + "|" + reqBalague.getRequisicao(), reg);
						}

						// When the branch exports to the web base, the web result is generated
						// from the saved text and sent, plus a PDF when the branch is set to
						// generate one.
						if (exportarBaseWeb(reqBalague.getFilial())) {
							Map mapa = ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, reqBalague.getFilial(), reqBalague.getRequisicao(), reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
							exportarParaWeb(st, getCodigoBaseWeb(reqBalague.getFilial()), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));

							if (ExportaWeb.isGerarPdfResultado(st2, reqBalague.getFilial())) {
								ExportaWeb.enviarResultadoPDF(st2, reqBalague.getFilial(), reqBalague.getRequisicao(), getCodigoBaseWeb(reqBalague.getFilial()));
							}
						}

						// The final report situation: partial gives LANCADO_PARCIALMENTE; complete
						// gives CONFERIDO when conferred and LANCADO otherwise.
						adicionarAoModeloRelatorio(reqBalague.getRequisicao(), reqBalague.getFilial(), exResultado, completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE);

						// With the parameter on, the collection date from the exam row is used for
						// previous results; otherwise the current time.
						Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
						//Corrigir para pegar a hora q foi preenchida no campo da data de coleta, caso nao tenha sido preenchido pegar new Date hora
						Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();

						// Updates the control table with the previous result chosen for that date.
						atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));

						ExportaWeb.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), Variaveis.codigoBaseWeb);

						// Queues the requisition exam for copy to branches with update markers.
						ExportaFiliais.gravaRequisicao(reg.getInt("fil_codigo"), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st2);

						atualizarSituacaoExameInterfaceamento(st, reg);

						setTextoInformacoes("\nResultado recebido para: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - " + (completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE), false);
					}
				}

				// gera os avisos de resultado (SMS, e-mail, push e WhatsApp) quando a conferência é automática.
				for (RequisicaoBalague reqBalague : resultadosExames) {
					for (ExameBalague exResultado : reqBalague.getExames()) {

						if (exResultado.getCodigo() == null)
							continue;

						Registro reg = conferidos.remove(reqBalague.getFilial() + "|" + reqBalague.getRequisicao());

						if (reg == null) {
							continue;
						}

						// Each channel needs auto-conference on with a non-blank user, and is
						// skipped when the requisition blocks it for finished exams.
						if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
							SMSUtil.criaLogSmsComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
						}

						if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
							EmailUtil.criaLogEmail(
								reg.getString("fil_codigo"),
								reg.getString("req_codigo"),
								null,
								EmailUtil.TipoEmail.RESULTADO,
								st,
								ParametrosGerais.getTipoIntegracao(),
								ParametrosGerais.getDigitosTuboFilial(),
								ParametrosGerais.getDigitosTuboRequisicao(),
								DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")),
								Variaveis.login, 
								DBUtil.buscaTipoBase(st, reg.getString("fil_codigo"))
							);
						}

						if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
							PushUtil.criaLogPushComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
						}

						if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
							WhatsAppUtil.criaLogWhatsappComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")));
						}
					}
				}

				// Reached only when both loops finish; any exception skips it and runs anulaSQL
				// instead. The Imprimir button is then enabled only if rows were added.
				Conexao.arquivaSQL();
				buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
			} catch (Exception e) {
				try {
					// A failure while undoing is ignored, so the original error is the one shown.
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}

				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoBalague");

			} finally {
				Conexao.fecharStatement(st,st2);
			}
			// Runs after both success and failure, since the catch does not rethrow.
			progress.setVisible(false);
		}
	}

	/**
	 * Localiza a requisição no banco de dados através de seu código e o do exame em questão.
	 *
	 * @param requisicao Código da requisição encontrada no XML.
	 * @param exame      Exame encontrado no XML na respectiva requisição.
	 * @param st         Statement.
	 * @param filial     Código da filial.
	 * @param paciente   Código do paciente.
	 *
	 * @return Registro com todos os dados necessários para a atualização da requisição.
	 */
	private Registro localizaExameRequisicao(String requisicao, ExameBalague exame, Statement st, String filial, String paciente) throws SQLException {
		// Three outcomes: no requisition code gives CONDICAO_INSATISFEITA; missing internal exam
		// or material codes gives CONDICAO_INSATISFEITA with a message; otherwise the database is
		// queried.
		if (Funcoes.textoVazio(requisicao)) {
			adicionarAoModeloRelatorio(requisicao, filial, exame, Situacao.CONDICAO_INSATISFEITA);
			setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex.", false);
			return null;
		}
		else if (!Funcoes.textoVazio(exame.getExameEvtevex()) && !Funcoes.textoVazio(exame.getMaterialEvtevex())) {
			// These four values go into the SQL unquoted, so each must parse as a long; for
			// example a branch value "12a" marks the exam NAO_LOCALIZADO without querying.
			if (!numerico(filial) || !numerico(requisicao) || !numerico(paciente) || !numerico(exame.getMaterialEvtevex())) {
				adicionarAoModeloRelatorio(requisicao, filial, exame, Situacao.NAO_LOCALIZADO);
				return null;
			}

			StringBuilder sql = new StringBuilder("select \n");
			sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
			// exr_resultado is what pegaResultadoExame returns for the exam; it is reused as the
			// format when the exam was saved partially.
			sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, f.met_codigo, \n");
			sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
			sql.append("  d.exa_salvaparcial, f.ele_xmllabexterno, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
			sql.append("  a.req_guia as req_guia, b.exr_solicitadotiss as exr_solicitadotiss, b.exr_codautorizacao as exr_codautorizacao \n");
			sql.append("from requisicao a \n");
			sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
			sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
			sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
			sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
			sql.append("left join examematcoletalabexterno f on e.fil_codigo = f.fil_codigo and e.exa_codigo = f.exa_codigo and e.mco_codigo = f.mco_codigo and f.lae_codigo = ").append(codigoLabExterno);
			sql.append(" where \n");
			sql.append("  a.fil_codigo = ").append(filial.trim()).append(" and \n");
			sql.append("  a.req_codigo = ").append(requisicao.trim()).append(" and \n");
			sql.append("  a.pac_codigo = ").append(paciente.trim()).append(" and \n");
			// The exam code is the only quoted value, with single quotes doubled.
			sql.append("  b.exa_codigo = '").append(exame.getExameEvtevex().replace("'", "''")).append("' and \n");
			sql.append("  b.mco_codigo = ").append(exame.getMaterialEvtevex().trim());
			// Conditions on b and f in WHERE exclude the null rows of the left joins, so a match
			// needs the exam with that material and a relationship to this lab whose XML is not
			// empty.
			sql.append("  and a.req_excluida = false and b.exr_excluido = false ");
			sql.append("  and f.ele_xmllabexterno <> '' and f.ele_xmllabexterno is not null ");

			ResultSet res = Conexao.executeQuery(st, sql.toString());

			// Only the first row is used.
			if (res.next()) {
				Registro reg = new Registro(res);
				// Layout and header/footer are derived from the requisition's agreement and
				// requester codes.
				reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(filial, res.getString("con_codigo"), res.getString("des_codigo")));
				reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(filial, reg.getString(CODIGO_LAYOUT)));
				// Pre-built formatting record holding the stored result and the lab's method;
				// importarResultado uses it for exams in situation P.
				Registro formatacao = new Registro();
				formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
				formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
				reg.setValor(FORMATACAO, formatacao);
				return reg;
			}
			else {
				adicionarAoModeloRelatorio(requisicao, filial, exame, Situacao.NAO_LOCALIZADO);
				return null;
			}
		}
		else {
			adicionarAoModeloRelatorio(requisicao, filial, exame, Situacao.CONDICAO_INSATISFEITA);
			setTextoInformacoes("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. Código: " + requisicao, false);
			return null;
		}
	}

	/**
	 * Parses a trimmed integer, returning null for null or non-numeric input; for example " 3 "
	 * gives 3 and "3a" gives null.
	 */
	private static Integer materialInteiro(String valor) {
		if (valor == null) {
			return null;
		}
		try {
			return Integer.valueOf(valor.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * True only when the trimmed text parses as a long, so null, blank or "1.5" give false.
	 */
	private static boolean numerico(String valor) {
		if (valor == null) {
			return false;
		}
		try {
			Long.parseLong(valor.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Verifica se o resultado do exame já foi lançado através da análise da situação retornada com a query.
	 *
	 * @param reg Registro com os dados retornados pela query.
	 *
	 * @return true caso a situação seja uma que caracteriza o exame como lançado.
	 */
	private boolean exameLancado(Registro reg) {
		// A missing record or blank situation counts as not released.
		if (reg == null || Funcoes.textoVazio(reg.getString("exr_situacao"))) {
			return false;
		}

		String sit = reg.getString("exr_situacao");
		return (sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O"));
	}

	/**
	 * Verifica se o resultado do exame já foi coletado através da análise da situação retornada com a query.
	 *
	 * @param reg Registro com os dados retornados pela query.
	 *
	 * @return true caso a situação seja uma que caracteriza o exame como coletado.
	 */
	private boolean exameColetado(Registro reg) {
		// A blank situation or P means the exam can still take a result; P is also where saved
		// partial results live.
		return (reg != null && (Funcoes.textoVazio(reg.getString("exr_situacao")) || reg.getString("exr_situacao").equals("P")));
	}

	/**
	 * Verifica se o exame possui relacionamento com um código do laboratório externo na tabela examematcoletalabexterno.
	 *
	 * @param reg O registro para o qual será verificado se possui relacionamento.
	 *
	 * @return true caso exista relacionamento para atualizar o registro.
	 */
	private boolean exameRelacionado(Registro reg) throws SQLException {
		// Besides checking the link, this stores the relationship XML and, when found, the exam
		// XML in the record; importarResultado later builds an ExameBalague from
		// ele_xmllabexterno.
		if (reg != null) {
			String fil = reg.getString("fil_codigo");
			String exa = reg.getString("exa_codigo");
			String mco = reg.getString("mco_codigo");

			// The link must be for this lab and have a non-empty XML.
			StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno where fil_codigo = ").append(fil);
			sql.append(" and exa_codigo = '").append(exa.replace("'", "''")).append("' and mco_codigo = ").append(mco).append(" and lae_codigo = ").append(codigoLabExterno);
			// exige que o relacionamento possua o XML do exame
			sql.append(" and ele_xmllabexterno  <> '' and ele_xmllabexterno  is not null ");
			
			Statement st = Conexao.getStatement();
			ResultSet rs = st.executeQuery(sql.toString());
			if (!rs.next()) {
			    return false;
			}
			else if (rs.getInt("lae_codigo") == codigoLabExterno) {
			    String xml = rs.getString("ele_xmllabexterno");
			    reg.setValor("ele_xmllabexterno", xml);

			    // The value under "codigo" in the relationship XML is the lab exam code used to
			    // look up examesbalague.
			    exa = StringUtil.getValor(xml, "codigo");
			    StringBuilder sqlBuilder = new StringBuilder ();
			    sqlBuilder.append ("select bal_xml from examesbalague where fil_codigo = ").append (fil);
			    // The lab exam code is appended unquoted.
			    sqlBuilder.append (" and bal_codexame = ").append (exa).append (" and lae_codigo = ").append (codigoLabExterno);
			    rs = st.executeQuery (sqlBuilder.toString ());

			    // A missing examesbalague row still returns true, with bal_xml not set.
			    if (rs.next ()) {
				reg.setValor("bal_xml", rs.getString ("bal_xml"));
			    }

			    return true;
			} 
			else {
			    return false;
			}
		    }

		return false;
	}

	/**
	 * Adiciona uma linha no modelo do relatório de importação de resultado.
	 *
	 * @param requisicao Código da requisição.
	 * @param filial     Código da filial.
	 * @param exame      Exame importado.
	 * @param situacao   Situação da importação do exame.
	 */
	private void adicionarAoModeloRelatorio(String requisicao, String filial, ExameBalague exame, Situacao situacao) {
		// Report rows need an integer material; for example material "abc" writes an information
		// line with the requisition and lab code and adds no row.
		Integer material = materialInteiro(exame.getMaterialEvtevex());
		if (material != null) {
			RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, requisicao, exame.getExameEvtevex(), material, situacao.descricao);
		}
		else {
			setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. Código: %s %s", requisicao, String.valueOf(exame.getCodigo())), false);
		}
	}

	/**
	 * Grava a situação do exame no interfaceamento.
	 *
	 * @param st  Statement
	 * @param reg Registro com os dados retornados pela query.
	 */
	private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
		// Every imported exam is set to interface situation 8 with the same statement as the rest
		// of the import.
		DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
	}

	/**
	 * The web-service import does nothing for this lab; results come only from the XML file.
	 */
	@Override
	protected void importarResultadoWs() {
	}

	/**
	 * Fixed access module code for this screen.
	 */
	public static long getModuloAcesso() {
		return 904000201;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The print button prints the current report model; every other event goes to the parent
		// screen.
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		}
		else {
			super.actionPerformed(e);
		}
	}

}
