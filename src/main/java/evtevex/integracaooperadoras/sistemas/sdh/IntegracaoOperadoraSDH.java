/*
 * Exports lab results to a health plan operator's FTP server as PDF files.
 * insereIntegracaoOperadora queues a row in exportaintegracaooperadora once every exam of a
 * requisition is finished, storing the caller's tag/value pairs as XML. Later, integrarOperadora
 * reads the unexported rows of this convenio, renders one PDF per row into the local folder,
 * uploads every PDF found there and marks each row exported. The FTP settings and local folder are
 * static fields filled by the constructor, so the last instance built sets them for every
 * instance. Errors go into the inherited erros lists instead of being thrown.
 */
package evtevex.integracaooperadoras.sistemas.sdh;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.FtpUtil;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class IntegracaoOperadoraSDH extends AbstractIntegracaoOperadora {
	/**
	 * DEBUG is true only when a file named debug.evtevex exists in the user's home folder, checked
	 * once when the instance is built.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	private final String xml;
	private final int codigoConvenio;

	private ArrayList<LogIntegracaoOperadora> listaLogs;

	/**
	 * These four FTP settings and pastaLocal are static, so they are shared by all instances. A
	 * constructor called with empty XML leaves the earlier values in place.
	 */
	private static String usuarioFTP = null; 
	private static String senhaFTP = null; 
	private static String enderecoFtp = null;
	private static String pastaFTP = null;

	private static String pastaLocal = null;

	/**
	 * This tag holds the guide number in the stored XML. criaPDF reads it to name the PDF, so
	 * <codGuia>123</codGuia> gives the file 123.pdf in pastaLocal.
	 */
	public static final String TAG_NUMERO_GUIA = "codGuia";

	/**
	 * These are the process names passed to montaExcecao, which upper-cases them at the front of
	 * each error text.
	 */
	private static final String INTEGRAR_ARQUIVO = "Envio do PDF para o FTP";
	/**
	 * This text must match the one ValidaDadosIntegracao reports when there are no logs.
	 * integrarDados compares against it so that an empty queue is not recorded as an error.
	 */
	private static final String SEM_LOGS_PARA_ENVIO = "Sem log's para envio";
	private static final String PROCESSO_CRIAR_PDF = "Processo gerar PDF";
	private static final String PROCESSO_MARCA_LOG_EXPORTADO = "marcando log como exportado";
	private static final String PROCESSO_BUSCA_LOGS = "Processo Busca Logs";
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	private static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";

	private static final String HINT_PARADO = "SEM CONEXÃO COM FTP DA DATA HEALTH";
	private static final String HINT_GERANDO = "GERANDO ARQUIVOS PARA ENVIAR";
	private static final String HINT_ENVIANDO = "ENVIANDO ARQUIVOS";

	private static final String PROCESSO_INTEGRA_DADOS = "Inicio do processo de integração";

	/**
	 * @param xml
	 *            XML de configuração da integração com a operadora de saúde.
	 * @param codigoConvenio
	 *            Convênio do laboratório.
	 */
	public IntegracaoOperadoraSDH(String xml, int codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
		this.xml = xml;
		// The settings are nested inside an integracaooperadora element. If either the whole XML
		// or that element is empty, no static field is touched.
		if (!Funcoes.textoVazio(xml)) {
			xml = StringUtil.getValor(xml, "integracaooperadora");
			if (!Funcoes.textoVazio(xml)) {
				usuarioFTP = StringUtil.limpaCdata(StringUtil.getValor(xml, "login")); 
				senhaFTP = StringUtil.limpaCdata(StringUtil.getValor(xml, "senha")); 
				enderecoFtp = StringUtil.limpaCdata(StringUtil.getValor(xml, "enderecoFtp"));
				pastaFTP = StringUtil.limpaCdata(StringUtil.getValor(xml, "pastaFtp"));
				// A separator is appended here, so later code can concatenate file names to
				// pastaLocal directly.
				pastaLocal = StringUtil.getValor(xml, "pastaLocal")+ File.separatorChar;
			}
		}
	}

	public static void insereIntegracaoOperadora(Statement st,
			FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial,
			String convenio, String codigoRequisicao, String codigoPaciente, String codigoExame, String codigoMaterial,
			String tipoOperacao, String... comando) throws IntegracaoOperadoraException {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			// With no statement given, the method uses a temporary one and commits its connection
			// before it starts querying.
			if (st == null) {
				st = ConexaoTemporaria.getStatement();
				st.getConnection().commit();
			}
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(null,
					"Não foi possível obter conexão temporária.\n" + e.getMessage(), "IntegracaoOperadoraSDH", null);
		}
		// The steps run in a fixed order. It returns silently unless every exam is finished, then
		// rejects an odd number of pair values, then returns silently if the convenio does not use
		// the integration.
		if (!todosExamesComResultados(st, filial, codigoRequisicao)) {
			return;
		}

		// The comando values are read as tag,value pairs, so ("codreq","10","codmat","2") becomes
		// two elements. Note that getLogsIntegracao later parses codreq and codmat as integers and
		// reads codexa, and criaPDF reads codGuia.
		if (comando.length % 2 > 0) {
			throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", "IntegracaoOperadoraSDH",
					null);
		}

		if (!getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) {
			return;
		}
		montaXML(protocolo, xml, comando);
		String insert = montaInsert(filial, convenio, tipoOperacao, codigoRequisicao, codigoPaciente, codigoExame,
				codigoMaterial, xml.getXML());

		try {
			DBUtil.executePerformance(filial, st, insert, false);
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(null,
					"Não foi possível inserir entrada de integração com a operadora.\n" + e.getMessage(),
					"IntegracaoOperadoraSDH", null);
		}

	}

	/**
	 * Gerar PDF atraves do ImpressaoResultados()
	 * 
	 * @param log
	 *            Dados do log
	 * @param erros
	 *            local onde será adicionar o erro
	 */
	private static void criaPDF(LogIntegracaoOperadora log, DadosErrosIntegracaoOperadora erros) {
		try {

			// A failure other than SQLException, such as a missing codGuia or a rendering error,
			// is not caught here. It reaches the catch in integrarDados and stops the loop.
			Integer codigoRequisicao = log.getCodigoRequisicao();
			String codigoGuia = StringUtil.getValor(log.getXmlLog(), TAG_NUMERO_GUIA);
			StringBuilder fileName = new StringBuilder();
			fileName.append(String.format("%s%s.%s", pastaLocal, codigoGuia, "pdf"));

			ImpressaoResultados.imprimirExames(null, null, log.getCodigoFilial().toString(),
					String.valueOf(codigoRequisicao), true, true, null, null, null, true, fileName.toString(), false,
					true, null, false, "", true, false);
		} catch (SQLException e) {
			// A failed PDF is only recorded. The caller still goes on to upload the folder and
			// mark the log exported.
			erros.errosProcesso
					.add(montaExcecao(new Exception(),
							"Não foi possível gerar PDF de resultado.\n" + e.getMessage(), PROCESSO_CRIAR_PDF));
		}
	}

	private static void montaXML(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,
			XMLStringBuilder xml, String... comando) throws IntegracaoOperadoraException {
		try {
			// The result has the form
			// <integracaooperadora><nomeintegracaooperadora>description</nomeintegracaooperadora><tag>value</tag>...</integracaooperadora>.
			// This is the XML that is stored in eio_operacao.
			xml.abrir("integracaooperadora");
			xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
			for (int i = 0; i < comando.length; i += 2) {
				xml.escrever(comando[i], comando[i + 1]);
			}
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null,
					"Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(),
					"IntegracaoOperadoraSDH", null);
		}

	}

	private static boolean todosExamesComResultados(Statement st, String filial, String codigoRequisicao)
			throws IntegracaoOperadoraException {
		StringBuilder buf = new StringBuilder();
		ResultSet rs;
		// The method starts from true, so a requisition with no non-deleted exams counts as
		// complete.
		boolean todosConferidos = true;

		buf.append(" select exr_situacao as situacao");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo =  ").append(valorNumerico(filial));
		buf.append("    and req_codigo =  ").append(valorNumerico(codigoRequisicao));
		buf.append("    and not exr_excluido ");

		// Verificando se todos os exames estão com situação 'C', 'A', 'I' ou 'E'...
		try {
			rs = st.executeQuery(buf.toString());
			while (rs.next()) {
				if (!rs.getString("situacao").equalsIgnoreCase("C")) {
					if (rs.getString("situacao").equalsIgnoreCase("A")
							|| rs.getString("situacao").equalsIgnoreCase("I")
							|| rs.getString("situacao").equalsIgnoreCase("E")) {
						continue;
					}
					todosConferidos = false;
					break;
				}
			}
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(null,
					"Não foi possível consultar situação da Requisição.\n" + e.getMessage(), "IntegracaoOperadoraSDH",
					null);
		}
		return todosConferidos;
	}

	/**
	 * The method builds the SQL text itself. Numeric values go through valorNumerico, and text
	 * values have each single quote doubled.
	 */
	private static String montaInsert(String filial, String convenio, String tipoOperacao, String codigoRequisicao,
			String codigoPaciente, String codigoExame, String codigoMaterial, String xml) {
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("            (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(valorNumerico(filial));
		buf.append(" ,").append(valorNumerico(convenio));
		// Each filial has its own sequence, so filial "3" draws from
		// exportaintegracaooperadora_3_sequence. Integer.parseInt here throws if filial is null or
		// not a plain integer.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Newlines are dropped from the XML before quoting, so the stored operation is on one
		// line.
		buf.append(" , '").append(xml.replaceAll("\n", "").replace("'", "''")).append("' ");
		buf.append(" , '").append(String.valueOf(tipoOperacao).replace("'", "''")).append("' ");
		buf.append(" , false");
		buf.append(" , ").append(valorNumerico(codigoRequisicao));
		buf.append(" , ").append(valorNumerico(codigoPaciente));
		// codigoExame is quoted as text. Because of String.valueOf, a null value is stored as the
		// text 'null' rather than as SQL null.
		buf.append(" , '").append(String.valueOf(codigoExame).replace("'", "''")).append("'");
		buf.append(" , ").append(valorNumerico(codigoMaterial)).append(")");
		return buf.toString();
	}

	/**
	 * A null value or the text "null" becomes SQL null. Anything else must parse as BigDecimal,
	 * otherwise NumberFormatException is thrown. For example, " 007 " gives 7 and "1E3" gives
	 * 1000.
	 */
	private static String valorNumerico(String valor) {
		if (valor == null || valor.trim().equalsIgnoreCase("null")) {
			return "null";
		}
		return new BigDecimal(valor.trim()).toPlainString();
	}

	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {
		String mensagem = "";
		// The erros object is reused between runs, so its three lists are emptied first. This
		// keeps a run's report free of entries from earlier runs.
		if (erros == null) {
			erros = new DadosErrosIntegracaoOperadora();
		} else { // Limpar erros obsoletos
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
		// Without an FTP address, the method records the error and returns before any database
		// work.
		if (Funcoes.textoVazio(enderecoFtp)) {
			erros.errosProcesso.add(montaExcecao(new Exception(),
					"Não foi possivel conectar ao Ftp da Data Health.\nVerifique as configurações.",
					PROCESSO_CARREGAR_PARAMETROS));
			return erros;
		}

		Statement st = ConexaoTemporaria.getStatement();

		try {			
			// integrarDados returns a non-empty text only when something threw during the run.
			// That text is then recorded as a process error.
			mensagem = integrarDados(st);
			if(!Funcoes.textoVazio(mensagem)) {
				erros.errosProcesso.add(montaExcecao(new Exception(),
						mensagem, PROCESSO_INTEGRA_DADOS));
			}
		} catch (Exception e) {
			// Anything that escapes integrarDados only switches the status icon and hint to
			// stopped. Nothing is added to erros in that case.
			Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
			Laboratorio.setHintIntegracaoOperadora(this, HINT_PARADO);
		} finally {
			DBUtil.fecharStatement(st);
		}
		return erros;
	}

	private String integrarDados(Statement st) {
		int erro = 0;
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoOperadora(this, HINT_GERANDO);
		FtpUtil ftp = new FtpUtil();
		File[] exportar = null;
		String mensagemErro = "";
		try {
			// With no local folder configured, nothing is read or sent, and the result is an empty
			// message.
			if (!Funcoes.textoVazio(pastaLocal)) {
				File diretorio = new File(pastaLocal);
				ArrayList<LogIntegracaoOperadora> logs = getLogsIntegracao(st);
				ValidaDadosIntegracao dados = new ValidaDadosIntegracao(diretorio, logs);
				// The validation fails when the folder does not exist or when there are no pending
				// logs. Only the folder case is recorded, and it goes into errosLogin.
				if (dados.isValidos()) {
					ftp.conectar(enderecoFtp, usuarioFTP, senhaFTP);
					for (LogIntegracaoOperadora log : logs) {
						criaPDF(log, erros);
						// The folder is listed again after each PDF. Any PDF whose upload failed
						// stays in the folder and is tried again in the next pass.
						exportar = diretorio.listFiles();
						Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
						Laboratorio.setHintIntegracaoOperadora(this, HINT_ENVIANDO);
						enviaArquivosFtp(exportar, ftp);
						// Each log is committed as exported right after its upload pass. If the
						// loop stops midway, only the remaining logs are still unexported and are
						// read again on the next run.
						marcaLogExportado(st, log);
					}
					ftp.desconectar();

				} else if (!dados.getMensagemErro().equalsIgnoreCase(SEM_LOGS_PARA_ENVIO)) {
					erros.errosLogin.add(montaExcecao(new Exception(),
							"Não foi possível realizar a integração.\n" + dados.getMensagemErro(), INTEGRAR_ARQUIVO));
					erro = ftp.erroFtp();
				}
			}
		} catch (Exception e) {
			if (ftp != null) {
				// The message is built from the FTP server's last reply code, whatever step threw.
				erro = ftp.erroFtp();
				mensagemErro = getMensagemErro(erro);
			}
		}
		// However the run ends, the status returns to stopped.
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
		Laboratorio.setHintIntegracaoOperadora(this, "SEM CONEXÃO COM FTP DA DATA HEALTH");
		return mensagemErro;
	}

	/**
	 * Identifica o erro com base no código de retorno do servidor e retorna a
	 * menssagem
	 * 
	 * @param erro
	 * @return menssagem de erro
	 */
	private String getMensagemErro(int erro) {
		String mensagemErro = "";
		// These codes are FTP reply codes, and any other code falls to the default. For example,
		// 550 gives the default text ending in "ERRO: (550)".
		switch (erro) {		
			case 421:
				mensagemErro = "Não foi possivel conectar ao Ftp da Data Health.";
				break;
			case 452:
				mensagemErro = "Espaço insuficiente no servidor. Entre em contato com a operadora Data Health.";
				break;
			case 530:
				mensagemErro = "Usuário ou senha do FTP estão incorretos.";
				break;
			case 532:
				mensagemErro = "Laboratório não autorizado para enviar arquivo. Entre em contato com a Data Health.";
				break;
			default:
				mensagemErro = "Não foi possivel conectar ao Ftp da operadora Data Health. ERRO: (" + erro + ")";
				break;
		}
		return mensagemErro;
	}

	/**
	 * Enviar arquivos para o FTP validando se arquivo é PDF
	 * 
	 * @param exportar
	 *            Lista de arquivos encontrados para envio
	 * @param ftp
	 *            Credenciais de acesso ao FTP
	 * @throws Exception
	 */
	private void enviaArquivosFtp(File[] exportar, FtpUtil ftp) throws Exception {
		for (File arquivo : exportar) {
			String nomeArquivo = arquivo.getName();

			// The text after the last dot is compared without regard to case, so both a.PDF and
			// a.pdf are sent. A name with no dot is compared whole.
			if ((arquivo.isFile()) && (nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toUpperCase().equalsIgnoreCase("pdf"))) {
				// The local file is deleted only when the upload reports success. A failed file
				// stays in the folder.
				if (ftp.uploadAquivo(pastaLocal + nomeArquivo, nomeArquivo, pastaFTP)) {
					arquivo.delete();
				}
			}
		}
	}

	/**
	 * Marcar log como exportado
	 * 
	 * @param st
	 * @param log
	 *            dados do log
	 */
	private void marcaLogExportado(Statement st, LogIntegracaoOperadora log) {
		@SuppressWarnings("unused")
		String codigoRequisicao = StringUtil.getValor(log.getXmlLog(), "codreq");
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" update exportaintegracaooperadora ");
			buf.append(" set eio_exportado = true");
			// Besides setting eio_exportado, the row's situation is set to E.
			buf.append(", eio_situacao = '").append("E").append("'");
			buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
			buf.append(" and eio_codigo = ").append(log.getCodigoLog());
			DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
			// The commit happens per log, so earlier logs stay marked even if a later one fails.
			st.getConnection().commit();
		} catch (SQLException e) {
			// A failed update is rolled back and recorded but not thrown, so integrarDados goes on
			// to the next log.
			try {
				erros.errosProcesso.add(montaExcecao(new Exception(), "Não foi possível marcar o log como exportado.",
						PROCESSO_MARCA_LOG_EXPORTADO));
				st.getConnection().rollback();
			} catch (SQLException e1) {
				erros.errosProcesso.add(montaExcecao(new Exception(), "Não foi possível anular SQL.",
						PROCESSO_MARCA_LOG_EXPORTADO));
			}
		}
	}

	/**
	 * Reads the unexported rows of this instance's convenio, of all filiais, in eio_codigo order.
	 */
	private ArrayList<LogIntegracaoOperadora> getLogsIntegracao(Statement st) throws IntegracaoOperadoraException {
		ResultSet rs = null;
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,eio_codigo as codigoLog ");
		buf.append("       ,eio_operacao as operacao ");
		buf.append("       ,pac_codigo    as codigoPaciente");
		buf.append("       ,eio_tipooperacao as tipoOperacao ");
		buf.append("       ,eio_retorno as retorno");
		buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
		buf.append("   from exportaintegracaooperadora ");
		buf.append("  where eio_exportado = false ");
		buf.append("    and con_codigo = ? ");
		buf.append("  order by eio_codigo ");
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			ps.setInt(1, codigoConvenio);
			// closeOnCompletion closes the prepared statement when the result set is closed in the
			// finally block.
			ps.closeOnCompletion();
			rs = ps.executeQuery();
			ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();
			while (rs.next()) {
				Integer codigoFilial = rs.getInt("codigoFilial");
				Long codigoLog = rs.getLong("codigoLog");

				String tipoOperacao = rs.getString("tipoOperacao");
				String retorno = rs.getString("retorno");
				String situacao = rs.getString("situacao");
				String codigoPaciente = rs.getString("codigoPaciente");

				String operacao = rs.getString("operacao");
				// codreq and codmat must parse as integers. A NumberFormatException here is not an
				// SQLException, so it passes this catch and stops integrarDados.
				Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
				String codigoExame = StringUtil.getValor(operacao, "codexa");
				Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));

				listaLogs.add(new LogIntegracaoOperadora(codigoFilial, codigoLog, codigoRequisicao, codigoPaciente,
						codigoExame, codigoMaterial, tipoOperacao, operacao, retorno, situacao, codigoConvenio));
			}
			return listaLogs;
		} catch (SQLException e) {
			throw montaExcecao(e, "Não foi possível buscar os logs de integração.\n" + e.getMessage(),
					PROCESSO_BUSCA_LOGS);
		} finally {
			DBUtil.fecharResultSet(rs);
		}
	}

	private static IntegracaoOperadoraException montaExcecao(Exception excecao, String mensagemErro,
			String nomeProcesso) {
		StringBuilder buf = new StringBuilder();
		// The message is built as "PROCESS - exception - message". For example, new Exception(),
		// "x" and "carregando parâmetros" give "CARREGANDO PARÂMETROS - java.lang.Exception - x".
		if (nomeProcesso != null) {
			buf.append(nomeProcesso.toUpperCase());
		}
		// A wrapped IntegracaoOperadoraException contributes its own message instead of toString.
		// An SQLException also adds the last command run on the temporary connection.
		if (excecao instanceof IntegracaoOperadoraException) {
			buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
		} else {
			if (excecao != null) {
				buf.append(" - ").append(excecao.toString());
			}
			if (excecao instanceof SQLException) {
				buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
			}
		}
		if (mensagemErro != null) {
			buf.append(" - ").append(mensagemErro);
		}
		IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(),
				nomeProcesso, null);
		if (excecao != null) {
			// The new exception takes the stack trace of the one it wraps, so traces point at the
			// original failure.
			novaExcecao.setStackTrace(excecao.getStackTrace());
		}
		return novaExcecao;
	}

	@Override
	public String configurar(Window parent, String xmlConfig) {
		ConfiguradorIntegracaoOperadoraSDH janelaConfiguracao = ConfiguradorIntegracaoOperadoraSDH
				.novaInstancia(parent);
		janelaConfiguracao.setXML(xmlConfig);
		janelaConfiguracao.setVisible(true);
		// The edited XML is returned only when the dialog reports OK. Otherwise the caller gets
		// back the XML it passed in.
		if (janelaConfiguracao.getOK()) {
			return janelaConfiguracao.getXML();
		}
		return xmlConfig;
	}
}
