/*
 * Moves laboratory results for a convênio to an external health-operator service through the queue
 * table exportaintegracaooperadora. insereIntegracaoOperadora queues a row whose eio_operacao
 * holds XML with codreq, codexa and codmat. buscaLogs later reads pending rows oldest-first and
 * parses those codes into LogIntegracaoOperadora objects. buscarResultados then renders each
 * released exam through ImpressaoResultados and processaHTML into OperacaoIPMSaude objects. Once
 * the service answers, atualizarLogs finds each row again with buscarLog and records the outcome
 * through salvarErro. The convênio settings behind all of this come from the XML in
 * convenios.con_integracaooperadora, read by getConvenioUtilizaIntegracaoOperadora.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import atende.net.InformacoesListaResultados;
import atende.net.InformacoesProfissional;

import com.lowagie.text.html.HtmlEncoder;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.IPMSaudeVO;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.OperacaoIPMSaude;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.RetornoIPMSaudeVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ConteudoTextoResultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.ConverteTextoResultadoVersao2;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no instance state, only static constants, so one instance can serve any number of calls;
 * each query opens its own statements or uses the one the caller passes in.
 */
public class IPMSaudeDao {

	public static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";

	/**
	 * Checked once, at class load: debug output is on only if a file named debug.evtevex exists in
	 * the user's home directory when the class loads.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	private static final String CAMINHO_USUARIO = System.getProperty("user.home");
	/**
	 * Debug copies of generated HTML go to <home>/resultadosipm/<yyyy-MM-dd>/<name>.html, written
	 * by salvarArquivo only when DEBUG is set.
	 */
	private static final String CAMINHO_RESULTADO_IPM = CAMINHO_USUARIO + File.separator + "resultadosipm";
	private static final String EXTENSAO_ARQUIVO = ".html";

	/**
	 * Pauses 120 ms and is called once per processed row in buscaLogs, buscarResultados and
	 * buscarLog, so a full batch of 100 logs adds about 12 seconds; an interrupt only cuts the
	 * current pause short and the caller carries on.
	 */
	private void esperar() {
		try {
			Thread.sleep(120);
		} catch (InterruptedException e) {
			// nao faz nada no catch
		}
	}

	/**
	 * Returns null rather than an empty list when no row matches, so callers must test for null.
	 * Only rows not yet exported and with empty or null eio_situacao qualify, at most 100 per call
	 * in eio_codigo order. codigoConvenio is placed into the SQL text as given, so it must be
	 * numeric text.
	 */
	public ArrayList<LogIntegracaoOperadora> buscaLogs(String codigoConvenio) throws SQLException {
		StringBuilder buf = new StringBuilder();

		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,eio_codigo as codigoLog ");
		buf.append("       ,con_codigo as codigoConvenio ");
		buf.append("       ,eio_operacao as operacao ");
		buf.append("       ,eio_tipooperacao as tipoOperacao ");
		buf.append("       ,eio_retorno as retorno");
		buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
		buf.append("   from exportaintegracaooperadora ");
		buf.append("  where eio_exportado = false ");
		buf.append("    and con_codigo = ").append(codigoConvenio);
		buf.append("    and (eio_situacao = '' or  eio_situacao is null)  ");
		buf.append("  order by eio_codigo limit 100 ");

		Statement st = ConexaoTemporaria.getStatement();

		ResultSet rs = null;
		ArrayList<LogIntegracaoOperadora> listaLogs = null;
		try {
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());

		// The first rs.next() both tests for rows and moves to the first one, which is why the
		// loop below is a do-while.
		if (!Funcoes.objectIsNull(rs) && rs.next()) {
			listaLogs = new ArrayList<>();

			do {
				String operacao = rs.getString("operacao");

				// parseInt throws NumberFormatException when codreq or codmat is missing or not
				// numeric; nothing here catches it, so one malformed row aborts the batch, though
				// the finally block still closes the result set and statement.
				Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
				String codigoExame = StringUtil.getValor(operacao, "codexa");
				Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));

				LogIntegracaoOperadora log = new LogIntegracaoOperadora();

				log.setCodigoFilial(rs.getInt("codigoFilial"));
				log.setCodigoLog(rs.getLong("codigoLog"));
				log.setCodigoConvenio(rs.getInt("codigoConvenio"));
				log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
				log.setRetorno(rs.getString("retorno"));
				log.setSituacao(rs.getString("situacao"));
				log.setCodigoRequisicao(codigoRequisicao);
				log.setCodigoExame(codigoExame);
				log.setCodigoMaterial(codigoMaterial);
				// The whole XML stays on the log so later steps such as buscarLog can read it
				// again.
				log.setXmlLog(operacao);


				listaLogs.add(log);

				esperar();
			} while (rs.next());
		}
		} finally {
			ConexaoTemporaria.fecharResultSet(rs);
			ConexaoTemporaria.fecharStatement(st);
		}

		return listaLogs;
	}

	public List<OperacaoIPMSaude> buscarResultados(LogIntegracaoOperadora logIntegracaoOperadora, List<OperacaoIPMSaude> listaOperacoes) throws IntegracaoOperadoraException {
		StringBuilder bui = new StringBuilder();

		bui.append("select");
		bui.append(" req.req_codigoipm as codigo,");
		bui.append(" exr.exr_codigoipm as idproced,");
		bui.append(" dtp.dtp_codamb as proced,");
		bui.append(" exr.exr_guia as codigoagenda,");
		bui.append(" exr.exr_dataassina as dataliberacao,");
		bui.append(" case when exa.exa_proibidowebconvenio is true then 1 else 2 end as restrito,");
		bui.append(" exr.exr_situacao as situacao");
		bui.append(" from examerequisicaoresultado ert");
		bui.append(" left join requisicao req on req.fil_codigo = ert.fil_codigo and ert.req_codigo = req.req_codigo");
		bui.append(" left join examerequisicao exr on exr.fil_codigo = ert.fil_codigo and ert.req_codigo = exr.req_codigo and exr.exa_codigo = ert.exa_codigo and ert.mco_codigo = exr.mco_codigo");
		bui.append(" left join exames exa on exa.fil_codigo = ert.fil_codigo and   exa.exa_codigo = ert.exa_codigo");
		bui.append(" left join convenios con on exa.fil_codigo = con.fil_codigo and con.con_codigo = req.con_codigo");
		bui.append(" left join tabelaprecoexames tpe on tpe.fil_codigo = con.fil_codigo and con.tpe_codigo = tpe.tpe_codigo");
		bui.append(" left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and dtp.tpe_codigo = tpe.tpe_codigo and ert.exa_codigo = dtp.exa_codigo and ert.mco_codigo = dtp.mco_codigo");
		// Because the where clause tests exr columns, rows without a matching examerequisicao drop
		// out even though the join is a left join. Only the exam code is text, so its quotes are
		// doubled.
		bui.append(" where ert.fil_codigo = ").append(logIntegracaoOperadora.getCodigoFilial());
		bui.append(" and ert.req_codigo = ").append(logIntegracaoOperadora.getCodigoRequisicao());
		bui.append(" and exr.exa_codigo = '").append(escaparAspas(logIntegracaoOperadora.getCodigoExame())).append("'");
		bui.append(" and exr.mco_codigo = ").append(logIntegracaoOperadora.getCodigoMaterial());

		Statement stResultado = ConexaoTemporaria.getStatement();
		// A second statement is needed because running the configuration query on stResultado
		// would close the result set the loop below is still reading.
		Statement stTemp = ConexaoTemporaria.getStatement();
		ResultSet rs = null;

		try {
			rs = ConexaoTemporaria.executeQuery(stResultado, bui);

			// A convênio without an integracaooperadora section yields null here; the next lines
			// then throw, and the catch turns that into IntegracaoOperadoraException.
			IPMSaudeVO ipmSaudeVO = getConvenioUtilizaIntegracaoOperadora(stTemp, String.valueOf(logIntegracaoOperadora.getCodigoFilial()), String.valueOf(logIntegracaoOperadora.getCodigoConvenio()));

			InformacoesProfissional informacoesProfissional = new InformacoesProfissional();
			informacoesProfissional.setProfcod(ipmSaudeVO.getCodigoProfissional());
			informacoesProfissional.setProfnome(ipmSaudeVO.getNomeProfissional());
			informacoesProfissional.setProfcpf(ipmSaudeVO.getCpfProfissional());
			informacoesProfissional.setProfcns(ipmSaudeVO.getCnsProfissional());
			// The CBO code loses its dots, so a code such as 1.2.3 is sent as 123.
			informacoesProfissional.setProfcbo(CBOS.getDescCBO(ipmSaudeVO.getCbosProfissional()).codigo.replace(".", ""));
			informacoesProfissional.setProfsexo(ipmSaudeVO.getSexoProfissional());
			informacoesProfissional.setNumconselho(ipmSaudeVO.getConselhoNumeroProfissional());

			while (rs.next()) {
				String situacao = rs.getString("situacao");
				// Rows in any other situação are skipped silently and produce no operation.
				if (situacao.equals("C") || situacao.equals("I") || situacao.equals("E")) {

					String procedID = rs.getString("proced");

					if (!Funcoes.textoVazio(procedID)) {
						// Normalizes the procedure code by dropping dots, dashes and surrounding
						// spaces, e.g. " 12.34-5 " becomes "12345"; a null or empty code is passed
						// on unchanged.
						procedID = procedID.replace(".", "").replace("-", "").trim();

					}

					// Renders the report for just this one exam and material of the requisition;
					// the returned object supplies the document for processaHTML and the signature
					// image used further down.
					RetornoImpressaoResultados retornoImpressao = ImpressaoResultados.imprimirExames(
							null, null, String.valueOf(logIntegracaoOperadora.getCodigoFilial()), String.valueOf(logIntegracaoOperadora.getCodigoRequisicao()), true, true, null, 
							new String[] {logIntegracaoOperadora.getCodigoExame()}, new String[] {
									String.valueOf(logIntegracaoOperadora.getCodigoMaterial()) }, 
							true, null, true, true, null, false, "", true, false);

					String resultado = processaHTML(logIntegracaoOperadora, ipmSaudeVO.getEnviarCabecalhoLaudo(),
							ipmSaudeVO.isEnviarLaudoEmImagem(), retornoImpressao, ipmSaudeVO.isEnviarLaudoVersao2(), ipmSaudeVO.isEnviarRodapeLaudo());

					if(DEBUG) {
						// For exam GLI, material 1, filial 2 and requisition 345 the debug file is
						// named GLI-1(2-345); the CDATA markers are removed so the saved file is
						// plain HTML.
						String nomeArquivo = String.format("%s-%s(%s-%s)"
								, logIntegracaoOperadora.getCodigoExame()
								, logIntegracaoOperadora.getCodigoMaterial()
								, logIntegracaoOperadora.getCodigoFilial()
								, logIntegracaoOperadora.getCodigoRequisicao());
						salvarArquivo(resultado.replace("<![CDATA[", "").replace("]]>", ""), nomeArquivo);
					}


					// Left null when exr_guia is empty, because getInt would report a SQL null as
					// 0.
					Integer codigoAgenda = null;
					if (!Funcoes.textoVazio(rs.getString("codigoagenda"))) {
						codigoAgenda = rs.getInt("codigoagenda");
					}

					InformacoesListaResultados informacoesListaResultados = new InformacoesListaResultados();
					informacoesListaResultados.setCodrequis(rs.getInt("codigo"));
					informacoesListaResultados.setIdproced(rs.getInt("idproced"));
					informacoesListaResultados.setProced(procedID);
					informacoesListaResultados.setCodagenda(codigoAgenda);
					// Release date goes out as dd/MM/yyyy; a null exr_dataassina makes
					// getTimestamp return null, and the resulting exception is wrapped by the
					// catch below.
					informacoesListaResultados.setDtliberacao(Funcoes.formataData("dd/MM/yyyy", new Date(rs.getTimestamp("dataliberacao").getTime())));
					// The query maps restrito to 1 only when exa_proibidowebconvenio is true;
					// false or null both give 2.
					informacoesListaResultados.setRestrito(rs.getInt("restrito"));
					informacoesListaResultados.setProfliberador(informacoesProfissional);
					informacoesListaResultados.setResultado(resultado);

					// The signature image is attached as a PNG data URI only when image sending is
					// enabled and the report produced a signature.
					if (ipmSaudeVO.isEnviarLaudoEmImagem() && !Funcoes.textoVazio(retornoImpressao.getAssinaturaUsuarioConferencia())) {

						informacoesListaResultados.setImagembase64("data:image/png;base64," + retornoImpressao.getAssinaturaUsuarioConferencia());
					}

					OperacaoIPMSaude operacaoIPMSaude = new OperacaoIPMSaude();

					operacaoIPMSaude.setLogIntegracaoOperadora(logIntegracaoOperadora);
					operacaoIPMSaude.setInformacoesListaResultados(informacoesListaResultados);

					listaOperacoes.add(operacaoIPMSaude);

					esperar();
				}
			}

		} catch (Exception e) {

			// Wraps every failure, including parse errors and null accesses, so callers see a
			// single exception type carrying the log.
			throw new IntegracaoOperadoraException(e, "Não foi possível buscar resultado", "buscaresultado", logIntegracaoOperadora);

		} finally {

			ConexaoTemporaria.fecharResultSet(rs);
			ConexaoTemporaria.fecharStatement(stTemp, stResultado);
		}

		return listaOperacoes;

	}

	/**
	 * Doubles single quotes so a value stays inside its SQL literal, e.g. O'Neil becomes O''Neil.
	 * Null is returned as null, and StringBuilder.append then writes the text null into the
	 * statement.
	 */
	private static String escaparAspas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Writes with Files.newBufferedWriter defaults (UTF-8, create or truncate), so a second save
	 * with the same name on the same day replaces the first. Directories are created one level at
	 * a time. An IOException is only printed, never propagated, so debug output cannot stop the
	 * export.
	 */
	private static void salvarArquivo(String html, String nomeArquivo) {
		try {
			Path resultadoDiretorio = Paths.get(CAMINHO_RESULTADO_IPM);
			if(!Files.exists(resultadoDiretorio)) {
				Files.createDirectory(resultadoDiretorio);
			}

			String data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Path dateDir = resultadoDiretorio.resolve(data);
			if(!Files.exists(dateDir)) {
				Files.createDirectory(dateDir);
			}

			Path filePath = dateDir.resolve(nomeArquivo + EXTENSAO_ARQUIVO);
			try (BufferedWriter writer = Files.newBufferedWriter(filePath)) {
				writer.write(html);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when listaRetornos is null. A return is applied only when buscarLog
	 * finds a row whose requisition equals the one sent, compared as strings.
	 */
	public List<LogIntegracaoOperadora> atualizarLogs(List<RetornoIPMSaudeVO> listaRetornos, String codigoConvenio) throws IntegracaoOperadoraException, SQLException {
		List<LogIntegracaoOperadora> listaLogs = new ArrayList<>();

		if (!Funcoes.objectIsNull(listaRetornos)) {
			for (RetornoIPMSaudeVO retorno : listaRetornos) {

				LogIntegracaoOperadora log = buscarLog(retorno.getOperacaoIPMSaude());

				if (!Funcoes.objectIsNull(log) && log.getCodigoRequisicao().toString().equals(retorno.getOperacaoIPMSaude().getLogIntegracaoOperadora().getCodigoRequisicao().toString())) {
					log.setCodigoExame(retorno.getOperacaoIPMSaude().getLogIntegracaoOperadora().getCodigoExame());
					log.setCodigoMaterial(retorno.getOperacaoIPMSaude().getLogIntegracaoOperadora().getCodigoMaterial());
					log.setRetorno(retorno.getInformacoesRetornoResultado().getRetorno());
					// Empty return text counts as success (R) and anything else as error (E). In
					// salvarErro, E also sets eio_exportado true while R leaves it false. Either
					// way the row leaves buscaLogs' pending set, which requires an empty situação.
					log.setSituacao(Funcoes.textoVazio(retorno.getInformacoesRetornoResultado().getRetorno()) ? "R" : "E");

					listaLogs.add(log);

					salvarErro(log, log.getSituacao(), log.getRetorno());
				}
			}
		}

		return listaLogs;
	}

	/**
	 * Uses Conexao instead of ConexaoTemporaria. The three ilike filters are substring matches on
	 * the XML, so requisition 12 also matches rows holding 123; the loop therefore re-parses
	 * codreq and compares it exactly. When several of the up to 20 rows match, the last one wins.
	 */
	public LogIntegracaoOperadora buscarLog(OperacaoIPMSaude operacaoIPMSaude) throws SQLException {
		StringBuilder buf = new StringBuilder();

		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,eio_codigo as codigoLog ");
		buf.append("       ,con_codigo as codigoConvenio ");
		buf.append("       ,exa_codigo as codigoExame ");
		buf.append("       ,mco_codigo as codigoMaterial ");
		buf.append("       ,eio_operacao as operacao ");
		buf.append("       ,eio_tipooperacao as tipoOperacao ");
		buf.append("       ,eio_retorno as retorno");
		buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
		buf.append("   from exportaintegracaooperadora ");
		buf.append("  where eio_exportado = false ");
		buf.append("    and fil_codigo = ").append(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoFilial());
		buf.append("    and con_codigo = ").append(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoConvenio());
		buf.append("   and eio_operacao ilike '%").append(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoRequisicao()).append("%'");
		buf.append("   and eio_operacao ilike '%").append(escaparAspas(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoExame())).append("%'");
		buf.append("   and eio_operacao ilike '%").append(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoMaterial()).append("%'");

		buf.append(" limit 20 ");

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

		LogIntegracaoOperadora log = null;

		while (rs.next()) {
			String codigoRequisicao = StringUtil.getValor(rs.getString("operacao"), "codreq");
			String codigoExame = StringUtil.getValor(rs.getString("operacao"), "codexa");
			String codigoMaterial = StringUtil.getValor(rs.getString("operacao"), "codmat");

			if (operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoRequisicao().equals(Integer.valueOf(codigoRequisicao))) {
				log = new LogIntegracaoOperadora();

				log.setCodigoFilial(rs.getInt("codigoFilial"));
				log.setCodigoConvenio(rs.getInt("codigoConvenio"));
				log.setCodigoLog(rs.getInt("codigoLog"));
				log.setCodigoRequisicao(Integer.valueOf(codigoRequisicao));

				// Exam and material are filled only when they also match exactly; otherwise they
				// stay null, and salvarErro then leaves those columns unchanged unless the caller
				// sets them, as atualizarLogs does.
				if (codigoExame.equals(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoExame()) && codigoMaterial.equals(operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoMaterial().toString())) {
					log.setCodigoExame(codigoExame);
					log.setCodigoMaterial(Integer.valueOf(codigoMaterial));
				}

				log.setXmlLog(rs.getString("operacao"));
				log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
			}

			esperar();
		}

		return log;
	}

	/**
	 * Rewrites one queue row, matched by eio_codigo and fil_codigo, with the given status and
	 * return text; a null retornoOperacao is stored as the text null through String.valueOf.
	 * exa_codigo is written only when non-empty and mco_codigo only when non-null. The statement
	 * runs through Conexao.execute for the filial and is followed by Conexao.arquivaSQL.
	 */
	public void salvarErro(LogIntegracaoOperadora logs, String status, String retornoOperacao) throws IntegracaoOperadoraException, SQLException {
		StringBuilder sql = new StringBuilder();
		String statusRetorno = status.equals("E") ? "t" : "f";
		String filial = logs.getCodigoFilial().toString();

		sql.append("update exportaintegracaooperadora set eio_situacao = '").append(escaparAspas(status)).append("'");
		sql.append(", eio_retorno = '").append(String.valueOf(retornoOperacao).replace("'", "''")).append("'");
		sql.append(", eio_exportado = '").append(statusRetorno).append("'");
		sql.append(", req_codigo = '").append(logs.getCodigoRequisicao()).append("'");

		if (!Funcoes.textoVazio(logs.getCodigoExame())) {
			sql.append(", exa_codigo = '").append(escaparAspas(logs.getCodigoExame())).append("'");
		}

		if (!Funcoes.objectIsNull(logs.getCodigoMaterial()))
			sql.append(", mco_codigo = '").append(logs.getCodigoMaterial()).append("'");

		sql.append(" where eio_codigo in (");
		sql.append(logs.getCodigoLog());
		sql.append(") ");
		sql.append("and fil_codigo = ").append(filial);

		Statement st = Conexao.getStatement();

		Conexao.execute(filial, st, sql.toString());
		Conexao.arquivaSQL();
	}

	/**
	 * Same update as salvarErro, except eio_exportado is always set true whatever the status.
	 */
	public void rejeitarErro(LogIntegracaoOperadora logs, String status, String retornoOperacao) throws IntegracaoOperadoraException, SQLException {
		StringBuilder sql = new StringBuilder();
		String filial = logs.getCodigoFilial().toString();

		sql.append("update exportaintegracaooperadora set eio_situacao = '").append(escaparAspas(status)).append("'");
		sql.append(", eio_retorno = '").append(String.valueOf(retornoOperacao).replace("'", "''")).append("'");
		sql.append(", eio_exportado = true");
		sql.append(", req_codigo = '").append(logs.getCodigoRequisicao()).append("'");

		if (!Funcoes.textoVazio(logs.getCodigoExame())) {
			sql.append(", exa_codigo = '").append(escaparAspas(logs.getCodigoExame())).append("'");
		}

		if (!Funcoes.objectIsNull(logs.getCodigoMaterial()))
			sql.append(", mco_codigo = '").append(logs.getCodigoMaterial()).append("'");

		sql.append(" where eio_codigo in (");
		sql.append(logs.getCodigoLog());
		sql.append(") ");
		sql.append("and fil_codigo = ").append(filial);

		Statement st = Conexao.getStatement();

		Conexao.execute(filial, st, sql.toString());
		Conexao.arquivaSQL();
	}

	/**
	 * NULLIF(TRIM(...), '') IS NOT NULL is false for a null, empty or blank configuration, so only
	 * non-blank text counts. A missing convênio row also gives false, and a SQLException is shown
	 * to the user through ErrorLogger before false is returned.
	 */
	public boolean isConvenioUtilizaIntegracaoOperadora(String codigoFilial, String codigoConvenio, Statement st) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL as configurado ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and con_codigo = ").append(codigoConvenio);

		try {
			ResultSet rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				return rs.getBoolean("configurado");
			} else {
				return false;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se o convênio " + codigoConvenio + " utiliza integração com operadora de saúde.\n" + e.getMessage(), e.getStackTrace());
		}

		return false;
	}

	/**
	 * Queues one operation with eio_exportado false and no situação, which makes it visible to
	 * buscaLogs. The key comes from a per-filial sequence whose name uses the parsed number, so
	 * filial "01" uses exportaintegracaooperadora_1_sequence; non-numeric filial text throws
	 * NumberFormatException, which is not caught here.
	 */
	public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, XMLStringBuilder xml) throws IntegracaoOperadoraException {

		StringBuilder buf = new StringBuilder();

		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("(fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(filial);
		buf.append(" ,").append(convenio);
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Newlines are removed from the XML before its quotes are doubled, so the stored operation
		// is a single line.
		buf.append(" , '").append(escaparAspas(xml.getXML().replaceAll("\n", ""))).append("' ");
		buf.append(" , '").append(escaparAspas(tipoOperacao)).append("' ");
		buf.append(" , false");
		buf.append(" , ").append(codigoRequsicao);
		buf.append(" , ").append(codigoPaciente);
		buf.append(" , '").append(escaparAspas(codigoExame)).append("'");
		buf.append(" , ").append(codigoMaterial).append(")");

		try {
			DBUtil.executePerformance(filial, st, buf.toString(), false);
		} catch (SQLException e) {
			// Only the SQLException's message is carried into the new exception; the cause
			// argument is null.
			throw new IntegracaoOperadoraException(null, "Não foi possível inserir entrada de integração com operadora de saúde.\n" + e.getMessage(), "IPMSaudeDao", null);
		}
	}

	/**
	 * Returns null when the convênio row is missing, its configuration is empty, or it has no
	 * integracaooperadora section. Only SQLException is converted; a missing or non-numeric codigo
	 * throws NumberFormatException from parseInt. The result set is closed here, but the statement
	 * belongs to the caller.
	 */
	public IPMSaudeVO getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException {
		IPMSaudeVO ipmSaudeVO = null;
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_integracaooperadora as configuracao ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and con_codigo = ").append(codigoConvenio);

		ResultSet rs = null;

		try {
			rs = Conexao.executeQuery(st, buf);

			if (rs.next()) {
				String xml = rs.getString(1);

				boolean enviarLaudoEmImagem = false;

				// The three boolean flags are looked up in the full column text before xml is
				// narrowed to the integracaooperadora section, and each defaults to false when
				// absent or empty.
				if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarLaudoEmImagem"))) {
					enviarLaudoEmImagem = StringUtil.getBoolean(StringUtil.getValor(xml, "enviarLaudoEmImagem"));
				}

				boolean enviarLaudoVersao2 = false;

				if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarLaudoVersao2"))) {
					enviarLaudoVersao2 = StringUtil.getBoolean(StringUtil.getValor(xml, "enviarLaudoVersao2"));
				}

				boolean enviarRodapeLaudo = false;

				if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarRodapeLaudo"))) {
					enviarRodapeLaudo = StringUtil.getBoolean(StringUtil.getValor(xml, "enviarRodapeLaudo"));
				}

				if (!Funcoes.textoVazio(xml)) {
					xml = StringUtil.getValor(xml, "integracaooperadora");
					if (!Funcoes.textoVazio(xml)) {
						ipmSaudeVO = new IPMSaudeVO();
						ipmSaudeVO.setCnes(StringUtil.getValor(xml, "cnes"));
						ipmSaudeVO.setChaveIntegracao(StringUtil.getValor(xml, "chave"));
						ipmSaudeVO.setUrl(StringUtil.getValor(xml, "enderecoWebService"));
						ipmSaudeVO.setCodigoProfissional(Integer.parseInt(StringUtil.getValor(xml, "codigo")));
						ipmSaudeVO.setNomeProfissional(StringUtil.getValor(xml, "nome"));
						ipmSaudeVO.setCpfProfissional(StringUtil.getValor(xml, "cpf"));
						ipmSaudeVO.setCnsProfissional(StringUtil.getValor(xml, "cns"));
						ipmSaudeVO.setConselhoTipoProfissional(StringUtil.getValor(xml, "conselho"));
						ipmSaudeVO.setConselhoNumeroProfissional(StringUtil.getValor(xml, "numero"));
						ipmSaudeVO.setConselhoEstadoProfisisonal(StringUtil.getValor(xml, "estado"));
						ipmSaudeVO.setCbosProfissional(StringUtil.getValor(xml, "cbos"));
						ipmSaudeVO.setSexoProfissional(StringUtil.getValor(xml, "sexo"));
						ipmSaudeVO.setEnviarCabecalhoLaudo(StringUtil.getValor(xml, "enviaCabecalhoLaudo"));
						ipmSaudeVO.setEnviarLaudoEmImagem(enviarLaudoEmImagem);
						ipmSaudeVO.setEnviarLaudoVersao2(enviarLaudoVersao2);
						ipmSaudeVO.setEnviarRodapeLaudo(enviarRodapeLaudo);
					}
				}
			}
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(null, "Não foi possível verificar se o convênio " + codigoConvenio + " utiliza integração com operadora de saúde.\n" + e.getMessage(), "AbstractIntegracaoOperadora", null);
		} finally {
			DBUtil.fecharResultSet(rs);
		}
		return ipmSaudeVO;
	}

	/**
	 * Returns null for null or empty arguments or when the requisition has no exam rows. The join
	 * yields one row per exam and only the first is read, so exr_codigoipm comes from whichever
	 * exam the database returns first. Null IPM codes are replaced by empty strings.
	 */
	public Registro getInformacaoRequisicao(Statement st, String codigoFilial, String codigoRequisicao) throws Exception {
		Registro dadosRequisicao = null;
		StringBuilder buf = new StringBuilder("");
		if (Funcoes.objectIsNull(codigoFilial) || Funcoes.objectIsNull(codigoRequisicao) || codigoFilial.isEmpty() || codigoRequisicao.isEmpty()) {
			return dadosRequisicao;
		}

		/* Executa consulta para trazer a informação solicitada. */
		buf.append(" select req_guia, req_codigoipm, exr_codigoipm from requisicao r ");
		buf.append(" join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
		buf.append(" where r.fil_codigo = ").append(codigoFilial).append(" and r.req_codigo = ").append(codigoRequisicao);

		ResultSet rs = null;

		try {
			rs = st.executeQuery(buf.toString());

			if (rs.next()) {
				dadosRequisicao = new Registro(rs);
				if (Funcoes.objectIsNull(rs.getObject("req_codigoipm"))) {
					dadosRequisicao.setValor("req_codigoipm", "");
				}

				if (Funcoes.objectIsNull(rs.getObject("exr_codigoipm"))) {
					dadosRequisicao.setValor("exr_codigoipm", "");
				}
			}
		} catch (SQLException e) {
			throw new Exception("Não foi possível buscar informações da requisição " + codigoRequisicao + " na filial " + codigoFilial + ".\n" + e.getMessage(), e);
		}
		return dadosRequisicao;
	}

	/**
	 * Turns the rendered report into the text sent as the result. Version 2 output from
	 * ConverteTextoResultadoVersao2 is returned as it comes. The other path joins header
	 * (optional), result, and footer plus summary (optional), then strips lines, encodes and wraps
	 * them in a table. Empty text keeps the fallback empty table.
	 */
	public String processaHTML(LogIntegracaoOperadora logIntegracaoOperadora, 
							   boolean enviarCabecalhoLaudo, 
							   boolean enviarLaudoEImagem, 
							   RetornoImpressaoResultados impressao,
							   boolean enviarLaudoVersao2,
							   boolean enviarRodapeLaudo) throws IntegracaoOperadoraException {
		// The fallback literal keeps backslashes before its quotes, unlike the empty table built
		// in adicionarTagsHtml.
		String html = "<![CDATA[<table border=\\\"0\\\" cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" style=\\\"width:875px;\\\"></table>]]>";
		try {
			if(enviarLaudoVersao2) {
				ConverteTextoResultadoVersao2 resultadoEmTexto = new ConverteTextoResultadoVersao2(impressao.getDocumentoImpressao(), enviarCabecalhoLaudo, enviarRodapeLaudo);
				html = resultadoEmTexto.converter();
			} else {
				StringBuilder buf = new StringBuilder("");

				ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(impressao.getDocumentoImpressao());

				if (enviarCabecalhoLaudo) {
					buf.append(resultadoEmTexto.getCabecalho().toString());
				}

				buf.append(resultadoEmTexto.getResultado().toString());

				if(enviarRodapeLaudo) {
					buf.append(resultadoEmTexto.getRodapeExame());
					buf.append(resultadoEmTexto.getSumario());
				}

				String texto = buf.toString();
				if (!Funcoes.textoVazio(texto)) {
					// Order matters: line removal matches plain words such as Paciente, so it must
					// run before encoding rewrites the text, and the tags are added last so they
					// are not encoded.
					html = adicionarTagsHtml(adicionarCaracterEspeciais(removeLinhasAdicionais(texto)));
				}
			}
			if(DEBUG) {
				System.out.println("processa HTML===================================");
				System.out.println("Req: "+ logIntegracaoOperadora.getCodigoFilial()+":"+logIntegracaoOperadora.getCodigoRequisicao()+" - "+ logIntegracaoOperadora.getCodigoExame()+" ::: LOG: "+ logIntegracaoOperadora.getCodigoLog());
				System.out.println(html);
			}

		} catch (Exception e) {
			String mensagem = new StringBuilder("Não foi possível buscar o resultado na filial ").append(logIntegracaoOperadora.getCodigoFilial()).append(" da requisição ").append(logIntegracaoOperadora.getCodigoRequisicao()).append(" para o exame ").append(logIntegracaoOperadora.getCodigoExame()).toString();
			throw new IntegracaoOperadoraException(e, mensagem, "buscaresultado", logIntegracaoOperadora);
		}

		return html;
	}

	/**
	 * Removes up to three leading lines and two trailing lines, each checked once in a fixed
	 * order. Example: "Paciente: X\nMédico: Y\nGlicose 90\nPágina 1" loses the Paciente line, then
	 * the Médico line; there is no Convênio line; then "\nPágina 1" is cut, leaving "Glicose 90",
	 * which has no newline, so the Exame liberado check is skipped.
	 */
	private String removeLinhasAdicionais(String resultado) {
		String resultadoProcessado = resultado;
		if (resultadoProcessado.split("\n")[0].contains("Paciente")) {
			// When the text has no newline, indexOf returns -1, so substring(0) keeps the whole
			// text even though the word matched.
			resultadoProcessado = resultadoProcessado.substring(resultadoProcessado.indexOf("\n") + 1, resultadoProcessado.length());
		}

		if (resultadoProcessado.split("\n")[0].contains("Médico")) {
			resultadoProcessado = resultadoProcessado.substring(resultadoProcessado.indexOf("\n") + 1, resultadoProcessado.length());
		}

		if (resultadoProcessado.split("\n")[0].contains("Convênio")) {
			resultadoProcessado = resultadoProcessado.substring(resultadoProcessado.indexOf("\n") + 1, resultadoProcessado.length());
		}

		if (resultadoProcessado.lastIndexOf("\n") != -1
				&& resultadoProcessado.substring(resultadoProcessado.lastIndexOf("\n"), resultadoProcessado.length()).contains("Página")) {
			resultadoProcessado = resultadoProcessado.substring(0, resultadoProcessado.lastIndexOf("\n"));
		}

		if (resultadoProcessado.lastIndexOf("\n") != -1
				&& resultadoProcessado.substring(resultadoProcessado.lastIndexOf("\n"), resultadoProcessado.length()).contains("Exame liberado")) {
			resultadoProcessado = resultadoProcessado.substring(0, resultadoProcessado.lastIndexOf("\n"));
		}

		return resultadoProcessado;
	}

	private String adicionarCaracterEspeciais(String resultado) {
		String resultadoProcessado = "";
		// Drops any <br /> the encoder emits, so line breaks stay plain \n characters for the
		// split below and for adicionarTagsHtml.
		resultado = HtmlEncoder.encode(resultado).replace("<br />", "");
		// Prefixes every line with a non-breaking space entity, e.g. "a\nb" becomes
		// "&#160;a\n&#160;b". Trailing empty lines are lost in split.
		for (String linha : resultado.split("\n")) {
			resultadoProcessado = new StringBuilder(resultadoProcessado).append("&#160;").append(linha).append("\n").toString();
		}

		// The loop always appends at least one \n, even for empty input, so lastIndexOf never
		// returns -1 here; this removes only the final added newline.
		resultadoProcessado = resultadoProcessado.substring(0, resultadoProcessado.lastIndexOf("\n"));

		return resultadoProcessado;
	}

	/**
	 * Places each line in its own row and pre cell inside an 875px table, e.g. "a\nb" becomes two
	 * rows holding a and b. Whitespace-only input yields the empty table. The CDATA wrapper lets
	 * the markup travel inside XML without escaping.
	 */
	private String adicionarTagsHtml(String resultado) {
		String resultadoProcessado = "<![CDATA[<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:875px;\"></table>]]>";
		if (!resultado.trim().isEmpty()) {
			resultadoProcessado = new StringBuilder()
					.append("<![CDATA[<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:875px;\">\n<tr><td><pre>").append(resultado.replace("\n", "</pre></td></tr>\n<tr><td><pre>")).append("</pre></td></tr>\n</table>]]>")
					.toString();
		}

		return resultadoProcessado;
	}
}
