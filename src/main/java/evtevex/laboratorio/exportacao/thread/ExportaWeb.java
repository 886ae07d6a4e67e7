/*
 * Copies operations logged in the local exportaweb table to the web results database. run counts
 * pending logs for the station's filiais, opens a ConexaoWeb when needed and calls enviaLote,
 * which reads up to 50 logs oldest first, turns each XML operation into an insert, update or
 * delete through executaOperacao and montaComando, and flags the log as exported on the local
 * connection. After a batch both connections get arquivaSQL, or anulaSQL on an SQL error. The
 * static helpers resolve a filial's web base and queue PDF results as new exportaweb entries.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ConexaoWeb;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitorListener;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.ThreadListener;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Base64;

/**
 * Exporta para a base web (site de resultados) as operações gravadas em exportaweb: cada XML
 * &lt;tabela&gt;&lt;campo&gt;valor&lt;/campo&gt;...&lt;/tabela&gt; vira um insert, update ou delete
 * executado na base web (ConexaoWeb) e o log é marcado como exportado.
 */
public class ExportaWeb extends Thread implements ExportacaoMonitorListener {

	/**
	 * Campos do XML de exportaweb: nome da tag -> coluna da base web, tipo e chave.
	 */
	public static final Map<String, CamposWeb> CAMPOS = new HashMap<String, CamposWeb>();

	static {
		// chave da base web
		campo("codigoBase", CamposWeb.STRING, "cfg_codigo", true);
		// configuracao
		campo("laboratorioFilial", CamposWeb.STRING, "cfg_laboratorio", false);
		// Each entry maps an XML tag to a web column, a CamposWeb type and whether the column
		// belongs to the row key; several tags share one column, such as exa_codigo, because each
		// table's XML uses its own tag names.
		campo("fraseProibido", CamposWeb.STRING, "cfg_fraseproibido", false);
		campo("fraseIncompleto", CamposWeb.STRING, "cfg_fraseandamento", false);
		campo("fraseResponsavel", CamposWeb.STRING, "cfg_fraseassinatura", false);
		campo("fraseDevedor", CamposWeb.STRING, "cfg_frasedevedor", false);
		campo("enderecoFilial", CamposWeb.STRING, "cfg_endereco", false);
		campo("bairroFilial", CamposWeb.STRING, "cfg_bairro", false);
		campo("cidadeFilial", CamposWeb.STRING, "cfg_cidade", false);
		campo("cepFilial", CamposWeb.STRING, "cfg_cep", false);
		campo("foneFilial", CamposWeb.STRING, "cfg_fone", false);
		campo("faxFilial", CamposWeb.STRING, "cfg_fax", false);
		campo("responsavelFilial", CamposWeb.STRING, "cfg_responsavel", false);
		campo("ufFilial", CamposWeb.STRING, "cfg_uf", false);
		campo("emailFilial", CamposWeb.STRING, "cfg_email", false);
		campo("siteFilial", CamposWeb.STRING, "cfg_site", false);
		campo("complementoFilial", CamposWeb.STRING, "cfg_complemento", false);
		campo("razaoSocialFilial", CamposWeb.STRING, "cfg_razaosocial", false);
		campo("cnpjFilial", CamposWeb.STRING, "cfg_cnpj", false);
		campo("mostraDevedoraFilial", CamposWeb.INTEGER, "cfg_verdevedora", false);
		campo("mostraNaoAssinadoFilial", CamposWeb.INTEGER, "cfg_vernaoassinado", false);
		campo("campoBuscaPacienteFilial", CamposWeb.STRING, "cfg_campobuscapaciente", false);
		campo("mostrarBotaoImprimir", CamposWeb.INTEGER, "cfg_botaoimprimir", false);
		campo("mostrarAssinatura", CamposWeb.INTEGER, "cfg_mostrarassinatura", false);
		campo("imagemAssinatura", CamposWeb.STRING, "cfg_imagemassinatura", false);
		campo("apresentarResultadoEmJanela", CamposWeb.BOOLEAN, "cfg_resultadojanela", false);
		campo("apresentarMensagemPopup", CamposWeb.BOOLEAN, "cfg_mensagempopup", false);
		campo("enviarResultadoTexto", CamposWeb.BOOLEAN, "cfg_resultadotexto", false);
		campo("enviarResultadoPdf", CamposWeb.BOOLEAN, "cfg_resultadopdf", false);
		campo("tipoFilial", CamposWeb.STRING, "cfg_tipo", false);
		campo("assinaturaExame", CamposWeb.BOOLEAN, "cfg_assinaturaexame", false);
		campo("mostraDevedoraPacienteFilial", CamposWeb.BOOLEAN, "cfg_devedorapaciente", false);
		campo("mostraDevedoraMedicoFilial", CamposWeb.BOOLEAN, "cfg_devedoramedico", false);
		campo("mostraDevedoraConvenioFilial", CamposWeb.BOOLEAN, "cfg_devedoraconvenio", false);
		campo("mostraDevedoraEntidadeFilial", CamposWeb.BOOLEAN, "cfg_devedoraentidade", false);
		campo("mostraDevedoraDestinoFilial", CamposWeb.BOOLEAN, "cfg_devedoradestino", false);
		campo("requisicoesPorPaginaFilial", CamposWeb.INTEGER, "cfg_requisicoespagina", false);
		campo("trocarImagemConvenioFilial", CamposWeb.BOOLEAN, "cfg_imagemconvenio", false);
		campo("trocarImagemDestinoFilial", CamposWeb.BOOLEAN, "cfg_imagemdestino", false);
		campo("enviarEmailConvenioFilial", CamposWeb.BOOLEAN, "cfg_emailconvenio", false);
		campo("enviarEmailDestinoFilial", CamposWeb.BOOLEAN, "cfg_emaildestino", false);
		campo("enviarEmailEntidadeFilial", CamposWeb.BOOLEAN, "cfg_emailentidade", false);
		campo("enviarEmailMedicoFilial", CamposWeb.BOOLEAN, "cfg_emailmedico", false);
		campo("enviarEmailPacienteFilial", CamposWeb.BOOLEAN, "cfg_emailpaciente", false);
		// requisicao
		campo("codigoRequisicao", CamposWeb.STRING, "req_codigo", true);
		campo("dataRequisicao", CamposWeb.DATE, "req_data", false);
		campo("horaRequisicao", CamposWeb.TIME, "req_hora", false);
		campo("destinoRequisicao", CamposWeb.STRING, "req_destino", false);
		campo("coletaRequisicao", CamposWeb.STRING, "req_coleta", false);
		campo("codigoConvenioRequisicao", CamposWeb.INTEGER, "con_codigo", false);
		campo("idadeRequisicao", CamposWeb.STRING, "req_idade", false);
		campo("dataNascimentoRequisicao", CamposWeb.DATE, "req_datanasc", false);
		campo("senhaRequisicao", CamposWeb.STRING, "req_senhaweb", false);
		campo("conselhoMedicoRequisicao", CamposWeb.STRING, "med_conselho", false);
		campo("crmMedicoRequisicao", CamposWeb.STRING, "med_crm", false);
		campo("ufMedicoRequisicao", CamposWeb.STRING, "med_uf", false);
		campo("valorPagoRequisicao", CamposWeb.DOUBLE, "req_totpago", false);
		campo("valorRequisicao", CamposWeb.DOUBLE, "req_total", false);
		// o paciente faz parte da chave da requisição mas é atualizado no update
		CAMPOS.put("codigoPacienteRequisicao", new CamposWeb(CamposWeb.INTEGER, "pac_codigo", true, true));
		campo("codigoDestinoRequisicao", CamposWeb.INTEGER, "des_codigo", false);
		campo("entidadeRequisicao", CamposWeb.INTEGER, "ent_codigo", false);
		campo("resultadoPdfRequisicao", CamposWeb.STRING, "req_resultadopdf", false);
		campo("situacaoRequisicao", CamposWeb.STRING, "req_situacao", false);
		// requisicaoexame
		campo("codigoExameRequisicao", CamposWeb.STRING, "exa_codigo", true);
		campo("materialExameRequisicao", CamposWeb.INTEGER, "mco_codigo", true);
		campo("contadorPaginaExameRequisicao", CamposWeb.INTEGER, "exr_contadorpagina", true);
		campo("descricaoMaterialExameRequisicao", CamposWeb.STRING, "mco_descricao", false);
		campo("dataColetaExameRequisicao", CamposWeb.DATE, "exr_datamaterial", false);
		campo("horaColetaExameRequisicao", CamposWeb.TIME, "exr_horamaterial", false);
		campo("situacaoExameRequisicao", CamposWeb.STRING, "exr_situacao", false);
		campo("assinaturaExameRequisicao", CamposWeb.INTEGER, "usr_codassina", false);
		campo("nomeAssinaturaExameRequisicao", CamposWeb.STRING, "usr_nomeassina", false);
		campo("dataEnvioExameRequisicao", CamposWeb.TIMESTAMP, "exr_dataenvio", false);
		campo("paginaExameRequisicao", CamposWeb.INTEGER, "exr_pagina", false);
		campo("ordemExameRequisicao", CamposWeb.INTEGER, "exr_ordem", false);
		campo("resultadoExameRequisicao", CamposWeb.STRING, "exr_resultado", false);
		campo("resultadoTextoExameRequisicao", CamposWeb.STRING, "exr_resultadotexto", false);
		campo("codigoUsuarioConferenciaExameRequisicao", CamposWeb.INTEGER, "usr_codconferencia", false);
		campo("codigoHashExameRequisicao", CamposWeb.STRING, "exr_hash", false);
		campo("dataConferenciaExameRequisicao", CamposWeb.TIMESTAMP, "exr_dataconferencia", false);
		campo("resultadoPdfExameRequisicao", CamposWeb.STRING, "exr_resultadopdf", false);
		campo("resultadoPdfPacienteExameRequisicao", CamposWeb.STRING, "exr_pdfpaciente", false);
		campo("resultadoPdfMedicoExameRequisicao", CamposWeb.STRING, "exr_pdfmedico", false);
		campo("resultadoPdfConvenioExameRequisicao", CamposWeb.STRING, "exr_pdfconvenio", false);
		campo("resultadoPdfDestinoExameRequisicao", CamposWeb.STRING, "exr_pdfdestino", false);
		campo("resultadoPdfFiscalExameRequisicao", CamposWeb.STRING, "exr_pdffiscal", false);
		campo("resultadoPdfResponsavelExameRequisicao", CamposWeb.STRING, "exr_pdfresponsavel", false);
		// requisicaoexameimagem
		campo("codigoImagemExame", CamposWeb.INTEGER, "rei_codigo", true);
		campo("imagemExame", CamposWeb.STRING, "rei_imagem", false);
		// requisicaoexameresultadopagina
		campo("codigoExameRequisicaoResultadoPagina", CamposWeb.STRING, "exa_codigo", true);
		campo("codigoMaterialExameRequisicaoResultadoPagina", CamposWeb.INTEGER, "mco_codigo", true);
		campo("contadorPaginaRequisicaoExameResultadoPagina", CamposWeb.INTEGER, "rrp_pagina", true);
		campo("resultadoHtmlRequisicaoExameResultadoPagina", CamposWeb.STRING, "rrp_resultadohtml", false);
		// paciente
		campo("codigoPaciente", CamposWeb.INTEGER, "pac_codigo", true);
		campo("nomePaciente", CamposWeb.STRING, "pac_nome", false);
		campo("senhaPaciente", CamposWeb.STRING, "pac_senhaweb", false);
		campo("cpfPaciente", CamposWeb.STRING, "pac_cpf", false);
		campo("sifPaciente", CamposWeb.STRING, "pac_sif", false);
		campo("proprietarioPaciente", CamposWeb.STRING, "pac_proprietario", false);
		campo("bloqueadoWebPaciente", CamposWeb.BOOLEAN, "pac_bloqueadoweb", false);
		// entidade e destino
		campo("codigoEntidade", CamposWeb.INTEGER, "ent_codigo", true);
		campo("nomeEntidade", CamposWeb.STRING, "ent_nome", false);
		campo("senhaEntidade", CamposWeb.STRING, "ent_senhaweb", false);
		campo("cpfEntidade", CamposWeb.STRING, "ent_cpf", false);
		campo("tipoEntidade", CamposWeb.STRING, "ent_tipo", false);
		campo("codigoDestino", CamposWeb.INTEGER, "des_codigo", true);
		campo("descricaoDestino", CamposWeb.STRING, "des_descricao", false);
		campo("senhaDestino", CamposWeb.STRING, "des_senhaweb", false);
		campo("ativadoDestino", CamposWeb.BOOLEAN, "des_ativado", false);
		// convenios, médicos e exames
		campo("codigoConvenio", CamposWeb.INTEGER, "con_codigo", true);
		campo("codigoExame", CamposWeb.STRING, "exa_codigo", true);
		// A doctor-exam row is keyed by conselho, crm, uf and exam code together.
		campo("conselhoMedicoExame", CamposWeb.STRING, "med_conselho", true);
		campo("crmMedicoExame", CamposWeb.STRING, "med_crm", true);
		campo("ufMedicoExame", CamposWeb.STRING, "med_uf", true);
		campo("codigoExameMedicoExame", CamposWeb.STRING, "exa_codigo", true);
		campo("proibidoMedicoExame", CamposWeb.BOOLEAN, "mex_proibidoweb", false);
		campo("codigoUsuario", CamposWeb.INTEGER, "usr_codigo", true);
	}

	/**
	 * Returned by getQuantidadeLogsEnvio and bound as the limit parameter of enviaLote's query.
	 */
	public static final int TAMANHO_LOTE = 50;

	/**
	 * Espera entre as buscas quando não há logs para enviar: 30 s.
	 */
	protected static final long TEMPO_ESPERA = 30 * 1000;

	/**
	 * Matches a plain opening tag and the closing tag with the same name through the
	 * back-reference, taking the shortest content; DOTALL lets values span lines. Tags with
	 * attributes do not match.
	 */
	private static final Pattern TAG = Pattern.compile("<([A-Za-z_][A-Za-z0-9_]*)>(.*?)</\\1>", Pattern.DOTALL);

	/**
	 * Both flags are volatile because parar is set, and exportando read, from other threads while
	 * run works.
	 */
	protected volatile boolean parar = false;
	protected volatile boolean exportando = false;
	/**
	 * When false, run ends after the first pass that sends nothing instead of sleeping, giving a
	 * one-shot export.
	 */
	private boolean automatico = true;
	/**
	 * When true, consultaPendentes drops the filial filter and every pending log is exported.
	 */
	private boolean ignorarFiliais = false;
	private boolean mostrarIcones = true;
	private JProgressBar progressBar = null;
	private JTextArea textMensagens = null;
	private List<ThreadListener> listeners = new ArrayList<ThreadListener>();
	protected ExportacaoMonitor monitor = new ExportacaoMonitor();

	public ExportaWeb() {
		super("Thread Exporta Web");
		setPriority(Thread.MIN_PRIORITY);
		// From construction on, the monitor reports to the web export monitoring window of
		// Laboratorio.
		monitor.addExportacaoListener(Laboratorio.getJanelaMonitoramentoExpoWeb());
	}

	/**
	 * Uses the three-argument CamposWeb; only codigoPacienteRequisicao is built with the
	 * four-argument form.
	 */
	private static void campo(String tag, int tipo, String coluna, boolean pk) {
		CAMPOS.put(tag, new CamposWeb(tipo, coluna, pk));
	}

	// ------------------------------------------------------------------
	// Dados da base web da filial
	// ------------------------------------------------------------------

	/**
	 * Código da base web da filial; sem base própria usa a base do agrupamento (filiaisweb).
	 * Sem base retorna "".
	 */
	public static String getCodigoBaseWeb(Statement st, String filial) throws SQLException {
		// Tries the filial's own record first, then its group's; a null record or empty tipoBase
		// at both steps yields "".
		FilialService filialService = new FilialService();
		FilialVOAux filialVO = filialService.getDadosExportaBaseWeb(st, filial);
		if (filialVO != null && !Funcoes.textoVazio(filialVO.getTipoBase())) {
			return filialVO.getTipoBase();
		}
		filialVO = filialService.contemAgrupamento(st, filial);
		if (filialVO != null && !Funcoes.textoVazio(filialVO.getTipoBase())) {
			return filialVO.getTipoBase();
		}
		return "";
	}

	/**
	 * A filial pertence a uma base web agrupada (está em filiaisweb como dependente).
	 */
	public static boolean isBaseWebAgrupada(Statement st, String filial) throws SQLException {
		// True whenever contemAgrupamento returns a record, whether or not that record has a base
		// code.
		return new FilialService().contemAgrupamento(st, filial) != null;
	}

	/**
	 * Base web do agrupamento da filial: "filial" (filial principal) e "baseWeb".
	 */
	public static Map<String, Object> getBaseWebAgrupada(Statement st, String filial) throws SQLException {
		Map<String, Object> retorno = new HashMap<String, Object>();
		// With several rows only the first by fil_codigo is used, and no row leaves the map empty.
		// filial goes through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException.
		PreparedStatement ps = st.getConnection().prepareStatement("select a.fil_codigo, b.fil_baseweb from filiaisweb a "
				+ "left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo where a.fil_kodigo = ? order by a.fil_codigo");
		try {
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				retorno.put("filial", rs.getString("fil_codigo"));
				retorno.put("baseWeb", rs.getString("fil_baseweb"));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return retorno;
	}

	/**
	 * "fil_baseweb" (código da base) e "fil_webpdf" (gera PDF do resultado) da filial.
	 */
	public static Map<String, Object> getBaseWebEGeraPdf(Statement st, String filial) throws SQLException {
		Map<String, Object> retorno = new HashMap<String, Object>();
		// Both values come from the helpers in this class, so the code gets the same fallback to
		// the group base as getCodigoBaseWeb.
		retorno.put("fil_baseweb", getCodigoBaseWeb(st, filial));
		retorno.put("fil_webpdf", Boolean.valueOf(isGerarPdfResultado(st, filial)));
		return retorno;
	}

	/**
	 * A filial envia os resultados em PDF para a web (fil_webpdf, da própria filial ou do
	 * agrupamento).
	 */
	public static boolean isGerarPdfResultado(Statement st, String filial) throws SQLException {
		return new FilialService().isGerarPdfResultado(st, filial);
	}

	/**
	 * A própria filial tem base web e não é stand-alone.
	 */
	public static boolean isEnviarExamesParaWeb(Statement st, String filial) throws SQLException {
		// Unlike getCodigoBaseWeb there is no fallback to the group: only the filial's own record
		// is checked by Funcoes.isExportarBaseWeb.
		FilialVOAux filialVO = new FilialService().getDadosExportaBaseWeb(st, filial);
		return filialVO != null && Funcoes.isExportarBaseWeb(filialVO);
	}

	/**
	 * Gera o PDF do resultado da requisição e grava em exportaweb para atualizar a requisição na
	 * web.
	 */
	public static void enviarResultadoPDF(Statement st, String filial, String requisicao, String codigoBase) throws SQLException {
		RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExamesPdfWeb(filial, requisicao, false);
		// Nothing is logged when no PDF is produced. Otherwise the bytes are Base64-encoded into
		// resultadoPdfRequisicao of an "A" operation keyed by base code and formatted requisition
		// code, which the export later runs as an update.
		if (retorno == null || retorno.getResultadoPdfWeb() == null) {
			return;
		}
		DBUtil.insereExportaWeb(filial, st, "requisicao", "A", new String[] {
				"codigoBase", codigoBase,
				"codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st),
				"resultadoPdfRequisicao", new Base64().encodeAsString(retorno.getResultadoPdfWeb())});
	}

	/**
	 * Agenda na ThreadCriaHtmlWeb o cálculo de página e ordem dos exames da requisição na web.
	 */
	public static void atualizaPaginaOrdemExameWeb(Statement st, String filial, String requisicao, String codigoBase) {
		// Only queues a bean for ThreadCriaHtmlWeb; the calculation runs later on that thread.
		ThreadCriaHtmlWeb.addLog(new BeanCriaHtmlWeb(filial, requisicao, "", "", codigoBase));
	}

	/**
	 * Código da requisição local a partir do código do XML (com a filial na frente quando a base é
	 * agrupada).
	 */
	protected static String getCodigoRequisicaoLocal(String codigoXml) {
		// Example: with 2 filial digits and 6 requisition digits, "01000123" is longer than 6, so
		// characters 2 to 8 give "000123" and leading zeros are removed, leaving "123"; a code of
		// 6 characters or fewer is returned as is.
		if (!Funcoes.textoVazio(codigoXml) && codigoXml.length() > ParametrosGerais.getDigitosTuboRequisicao()) {
			return StringUtil.removeZerosEsquerda(codigoXml.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
		}
		return codigoXml;
	}

	/**
	 * Web antiga: gera o PDF da requisição do exame do log e devolve o comando que grava o PDF na
	 * requisição da web.
	 */
	public static List<ComandoLog> geraPdfExportaWeb1(Statement st, Statement stWeb, String operacao, String tipoOperacao, String codigoFilial) throws SQLException {
		List<ComandoLog> retorno = new ArrayList<ComandoLog>();
		String codigoXml = StringUtil.getValor(operacao, "codigoRequisicao");
		String codigoBase = StringUtil.getValor(operacao, "codigoBase");
		// An empty list means nothing to send: missing base or requisition code, a requisition not
		// yet on the web, or no PDF produced.
		if (Funcoes.textoVazio(codigoXml) || Funcoes.textoVazio(codigoBase)) {
			return retorno;
		}
		// a requisição precisa já estar na web
		ArrayList<String> chave = new ArrayList<String>();
		chave.add("codigoBase");
		chave.add(codigoBase);
		chave.add("codigoRequisicao");
		chave.add(codigoXml);
		// The existence check reuses montaComando with "select", so codigoBase and
		// codigoRequisicao form the where clause.
		PreparedStatement ps = montaComando(stWeb.getConnection(), "select", "requisicao", chave);
		try {
			ResultSet rs = ps.executeQuery();
			boolean existe = rs.next();
			rs.close();
			if (!existe) {
				return retorno;
			}
		} finally {
			ps.close();
		}
		RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExamesPdfWeb(codigoFilial, getCodigoRequisicaoLocal(codigoXml), false);
		if (pdf == null || pdf.getResultadoPdfWeb() == null) {
			return retorno;
		}
		// The field list is the key pairs followed by the Base64 PDF, in the same name/value
		// layout getCampos produces.
		ArrayList<String> campos = new ArrayList<String>(chave);
		campos.add("resultadoPdfRequisicao");
		campos.add(new Base64().encodeAsString(pdf.getResultadoPdfWeb()));
		retorno.add(new ComandoLog(codigoFilial, null, operacao, null, null, campos, "requisicao", "A"));
		return retorno;
	}

	// ------------------------------------------------------------------
	// Montagem dos comandos da base web
	// ------------------------------------------------------------------

	/**
	 * Pares nome/valor das tags filhas da raiz do XML, na ordem em que aparecem.
	 */
	public static ArrayList<String> getCampos(String xml) {
		// The result alternates name and value: each even index holds a tag name and the next
		// index its text.
		ArrayList<String> lista = new ArrayList<String>();
		String raiz = StringUtil.rootXML(xml);
		String conteudo = xml;
		if (!Funcoes.textoVazio(raiz)) {
			int ini = xml.indexOf("<" + raiz + ">");
			int fim = xml.lastIndexOf("</" + raiz + ">");
			// The slice starts after "<raiz>" (name length plus 2 for the brackets) and ends at
			// the last closing root tag, so only child tags are scanned; without a usable root the
			// whole string is scanned.
			if (ini >= 0 && fim > ini) {
				conteudo = xml.substring(ini + raiz.length() + 2, fim);
			}
		}
		Matcher m = TAG.matcher(conteudo);
		while (m.find()) {
			// tag repetida no comando (a ThreadCriaHtmlWeb manda a situação do exame duas vezes) é uma coluna só
			int pos = -1;
			for (int i = 0; i < lista.size() && pos < 0; i += 2) {
				if (lista.get(i).equals(m.group(1))) {
					pos = i;
				}
			}
			// Example: children "<a>1</a><b>2</b><a>3</a>" give [a, 3, b, 2]; the repeated tag
			// overwrites the value but keeps its first position.
			if (pos >= 0) {
				lista.set(pos + 1, m.group(2));
			} else {
				lista.add(m.group(1));
				lista.add(m.group(2));
			}
		}
		return lista;
	}

	/**
	 * Tag sem mapeamento vai para uma coluna texto com o nome da tag em minúsculas.
	 */
	private static CamposWeb getCampo(String tag) {
		CamposWeb campo = CAMPOS.get(tag);
		// Example: an unmapped tag "obsExame" becomes text column "obsexame", outside the key.
		return campo != null ? campo : new CamposWeb(CamposWeb.STRING, tag.toLowerCase(), false);
	}

	private static boolean isValorNulo(String valor) {
		// Both a missing value and the text "null" in any case count as SQL null.
		return valor == null || valor.equalsIgnoreCase("null");
	}

	private static boolean isTimestampAtual(CamposWeb campo, String valor) {
		// Only date and timestamp fields accept the literal current_timestamp, which montaComando
		// writes into the SQL text instead of binding.
		return (campo.getTipoCampo() == CamposWeb.TIMESTAMP || campo.getTipoCampo() == CamposWeb.DATE) && valor != null
				&& valor.trim().equalsIgnoreCase("current_timestamp");
	}

	/**
	 * Termo de filtro: "campo = ?", "campo is null", "campo > ?" ou "campo >= ?".
	 */
	private static String termoFiltro(CamposWeb campo, String valor, List<Object[]> parametros) {
		// For req_codigo: "is not null" gives "req_codigo is not null", ">=10" gives ">= ?" bound
		// to "10", ">10" gives "> ?", "null" gives "is null" and "10" gives "= ?". ">=" is tested
		// before ">" so the longer prefix wins.
		String v = valor == null ? "" : valor.trim();
		if (v.equalsIgnoreCase("is null") || v.equalsIgnoreCase("is not null")) {
			return campo.getNomeCampo() + " " + v;
		}
		if (v.startsWith(">=")) {
			parametros.add(new Object[] {campo, v.substring(2).trim()});
			return campo.getNomeCampo() + " >= ?";
		}
		if (v.startsWith(">")) {
			parametros.add(new Object[] {campo, v.substring(1).trim()});
			return campo.getNomeCampo() + " > ?";
		}
		if (isValorNulo(valor)) {
			return campo.getNomeCampo() + " is null";
		}
		parametros.add(new Object[] {campo, valor});
		return campo.getNomeCampo() + " = ?";
	}

	/**
	 * Monta o comando (select, insert, update ou delete) da tabela da web com os valores como
	 * parâmetros.
	 */
	protected static PreparedStatement montaComando(Connection web, String comando, String tabela, List<String> lista) throws SQLException {
		StringBuilder sql = new StringBuilder();
		List<Object[]> parametros = new ArrayList<Object[]>();
		StringBuilder chave = new StringBuilder();
		StringBuilder valores = new StringBuilder();
		StringBuilder colunas = new StringBuilder();
		// The command guards both loops so only one runs; pairs are read two at a time and a
		// trailing name without a value is ignored.
		for (int i = 0; i + 1 < lista.size() && comando.equals("insert"); i += 2) {
			CamposWeb campo = getCampo(lista.get(i));
			String valor = lista.get(i + 1);
			if (colunas.length() > 0) {
				colunas.append(", ");
				valores.append(", ");
			}
			colunas.append(campo.getNomeCampo());
			if (isTimestampAtual(campo, valor)) {
				valores.append("current_timestamp");
			} else {
				valores.append("?");
				parametros.add(new Object[] {campo, valor});
			}
		}
		// os parâmetros do filtro entram depois dos valores do update
		List<Object[]> parametrosFiltro = new ArrayList<Object[]>();
		for (int i = 0; i + 1 < lista.size() && !comando.equals("insert"); i += 2) {
			CamposWeb campo = getCampo(lista.get(i));
			String valor = lista.get(i + 1);
			// A key field goes to the where clause, except that a field flagged by getForcarUpdate
			// leaves the key for update and select: in an update it moves to the set list, in a
			// select it is dropped, and in a delete it stays in the key. Non-key fields count only
			// for update.
			boolean naChave = campo.getPK() && !((comando.equals("update") || comando.equals("select")) && campo.getForcarUpdate());
			if (naChave) {
				if (chave.length() > 0) {
					chave.append(" and ");
				}
				chave.append(termoFiltro(campo, valor, parametrosFiltro));
			} else if (comando.equals("update")) {
				if (valores.length() > 0) {
					valores.append(", ");
				}
				if (isTimestampAtual(campo, valor)) {
					valores.append(campo.getNomeCampo()).append(" = current_timestamp");
				} else {
					valores.append(campo.getNomeCampo()).append(" = ?");
					parametros.add(new Object[] {campo, valor});
				}
			}
		}
		// Any command other than insert with no key term is refused, so an update, delete or
		// select never runs without a where clause.
		if (!comando.equals("insert") && chave.length() == 0) {
			throw new SQLException("Operação sem chave na tabela " + tabela + ".");
		}
		if (comando.equals("insert")) {
			sql.append("insert into ").append(tabela).append(" (").append(colunas).append(") values (").append(valores).append(")");
		} else if (comando.equals("update")) {
			// Example: update on requisicao with codigoBase "X", codigoRequisicao "12" and
			// situacaoRequisicao "L" builds "update requisicao set req_situacao = ? where
			// cfg_codigo = ? and req_codigo = ?" bound to L, X, 12.
			sql.append("update ").append(tabela).append(" set ").append(valores).append(" where ").append(chave);
		} else if (comando.equals("delete")) {
			sql.append("delete from ").append(tabela).append(" where ").append(chave);
		} else {
			sql.append("select 1 from ").append(tabela).append(" where ").append(chave);
		}
		// Filter parameters follow the value parameters, matching their order in the SQL text.
		parametros.addAll(parametrosFiltro);
		PreparedStatement ps = web.prepareStatement(sql.toString());
		for (int i = 0; i < parametros.size(); i++) {
			setValor(ps, i + 1, (CamposWeb) parametros.get(i)[0], (String) parametros.get(i)[1]);
		}
		return ps;
	}

	/**
	 * Formats are tried in order with lenient parsing off, so an impossible day or month fails
	 * instead of rolling over; null when none fits.
	 */
	private static java.util.Date getData(String valor, String... formatos) {
		for (String formato : formatos) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(formato);
				sdf.setLenient(false);
				return sdf.parse(valor.trim());
			} catch (ParseException e) {
				// tenta o próximo formato
			}
		}
		return null;
	}

	/**
	 * Grava o valor do parâmetro conforme o tipo do campo; valor vazio ou inválido vai como null
	 * (exceto texto e lógico).
	 */
	private static void setValor(PreparedStatement ps, int pos, CamposWeb campo, String valor) throws SQLException {
		if (isValorNulo(valor)) {
			// Types.NULL is used whatever the field type.
			ps.setNull(pos, Types.NULL);
			return;
		}
		switch (campo.getTipoCampo()) {
			case CamposWeb.INTEGER:
			case CamposWeb.DOUBLE:
				try {
					// Comma becomes dot, so "12,5" binds 12.5; text that is not a number binds a
					// numeric null.
					ps.setBigDecimal(pos, new BigDecimal(valor.trim().replace(",", ".")));
				} catch (NumberFormatException e) {
					ps.setNull(pos, Types.NUMERIC);
				}
				break;
			case CamposWeb.DATE: {
				// Accepts day/month/year or year-month-day; anything else binds a date null.
				java.util.Date data = getData(valor, "dd/MM/yyyy", "yyyy-MM-dd");
				if (data == null) {
					ps.setNull(pos, Types.DATE);
				} else {
					ps.setDate(pos, new java.sql.Date(data.getTime()));
				}
				break;
			}
			case CamposWeb.TIME: {
				// Seconds are optional: "HH:mm:ss" is tried first, then "HH:mm".
				java.util.Date hora = getData(valor, "HH:mm:ss", "HH:mm");
				if (hora == null) {
					ps.setNull(pos, Types.TIME);
				} else {
					ps.setTime(pos, new java.sql.Time(hora.getTime()));
				}
				break;
			}
			case CamposWeb.TIMESTAMP: {
				// Full timestamps are tried first, then minute precision, then date-only forms,
				// which give midnight of that day.
				java.util.Date dataHora = getData(valor, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "yyyy-MM-dd");
				if (dataHora == null) {
					ps.setNull(pos, Types.TIMESTAMP);
				} else {
					ps.setTimestamp(pos, new Timestamp(dataHora.getTime()));
				}
				break;
			}
			case CamposWeb.BOOLEAN:
				// Only S, TRUE, SIM or 1, trimmed and in any case, bind true; any other non-null
				// text binds false rather than null.
				ps.setBoolean(pos, valor.trim().equalsIgnoreCase("S") || valor.trim().equalsIgnoreCase("TRUE")
						|| valor.trim().equalsIgnoreCase("SIM") || valor.trim().equals("1"));
				break;
			default:
				// Text and any other type are bound unchanged, without trimming.
				ps.setString(pos, valor);
		}
	}

	/**
	 * Há campo fora da chave para o update.
	 */
	private static boolean temCampoAtualizar(List<String> lista) {
		// Mirrors the update split in montaComando: true when some field is outside the key or
		// forced into the set list, so executa can skip an update whose set clause would be empty.
		for (int i = 0; i + 1 < lista.size(); i += 2) {
			CamposWeb campo = getCampo(lista.get(i));
			if (!campo.getPK() || campo.getForcarUpdate()) {
				return true;
			}
		}
		return false;
	}

	private static boolean existe(Connection web, String tabela, List<String> lista) throws SQLException {
		// Existence is tested with "select 1" over the key fields only.
		PreparedStatement ps = montaComando(web, "select", tabela, lista);
		try {
			ResultSet rs = ps.executeQuery();
			boolean existe = rs.next();
			rs.close();
			return existe;
		} finally {
			ps.close();
		}
	}

	private static void executa(Connection web, String comando, String tabela, List<String> lista) throws SQLException {
		// A key-only update is skipped without error.
		if (comando.equals("update") && !temCampoAtualizar(lista)) {
			return;
		}
		PreparedStatement ps = montaComando(web, comando, tabela, lista);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Executa na base web a operação de um log: "I" insere (requisição, exame e imagem já
	 * existentes são atualizados; nas demais tabelas o registro existente é mantido), "A" atualiza e
	 * "D" exclui. A configuração é sempre atualizada.
	 */
	private static void executaOperacao(Connection web, String xml, String tipoOperacao) throws SQLException {
		// The root tag names the web table; no root or no fields means nothing runs.
		String tabela = StringUtil.rootXML(xml);
		if (Funcoes.textoVazio(tabela)) {
			return;
		}
		ArrayList<String> lista = getCampos(xml);
		if (lista.isEmpty()) {
			return;
		}
		String tipo = tipoOperacao == null ? "" : tipoOperacao.trim().toUpperCase();
		// configuracao is always updated, whatever the operation type, so no insert or delete is
		// ever sent for it.
		if (tabela.equalsIgnoreCase("configuracao")) {
			executa(web, "update", tabela, lista);
		} else if (tipo.equals("I")) {
			// An image row without its own key tag is skipped before the existence check.
			if (tabela.equalsIgnoreCase("requisicaoexameimagem") && !lista.contains("codigoImagemExame")) {
				return;
			}
			// Inserts only when no row has the same key; for the four requisition tables an
			// existing row is updated instead, and for the other tables the operation is dropped.
			if (!existe(web, tabela, lista)) {
				executa(web, "insert", tabela, lista);
			} else if (tabela.equalsIgnoreCase("requisicao") || tabela.equalsIgnoreCase("requisicaoexame")
					|| tabela.equalsIgnoreCase("requisicaoexameimagem") || tabela.equalsIgnoreCase("requisicaoexameresultadopagina")) {
				executa(web, "update", tabela, lista);
			}
		} else if (tipo.equals("A")) {
			// "A" on mensagensconvenio does nothing.
			if (!tabela.equalsIgnoreCase("mensagensconvenio")) {
				executa(web, "update", tabela, lista);
			}
		} else {
			executa(web, "delete", tabela, lista);
		}
	}

	// ------------------------------------------------------------------
	// Thread de exportação
	// ------------------------------------------------------------------

	public void addThreadListener(ThreadListener listener) {
		listeners.add(listener);
	}

	public void setAutomatico(boolean automatico) {
		this.automatico = automatico;
	}

	public void setIgnorarFiliais(boolean ignorarFiliais) {
		this.ignorarFiliais = ignorarFiliais;
	}

	public void setMostrarIcones(boolean mostrarIcones) {
		this.mostrarIcones = mostrarIcones;
	}

	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setTextMensagens(JTextArea textMensagens) {
		this.textMensagens = textMensagens;
	}

	public void parar() {
		// interrupt wakes run from its 30 s sleep, and the flag is already set when the loop
		// checks it again.
		parar = true;
		interrupt();
	}

	public boolean exportando() {
		return exportando;
	}

	@Override
	public ExportacaoMonitor getMonitorExportacao() {
		return monitor;
	}

	@Override
	public boolean podeApresentarJanelaMonitoramento() {
		return !parar;
	}

	protected void mensagem(String texto) {
		monitor.setOperacaoAtual(texto);
		if (textMensagens != null) {
			textMensagens.append(texto + "\n");
			// Moving the caret to the end keeps the newest message in view.
			textMensagens.setCaretPosition(textMensagens.getDocument().getLength());
		}
	}

	private void icone(String nome) {
		if (mostrarIcones) {
			// Station icon updates are skipped entirely when mostrarIcones is false.
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(nome));
		}
	}

	/**
	 * Quantidade de logs enviados em cada transação da base web.
	 */
	protected int getQuantidadeLogsEnvio() {
		// Subclasses may override this to change the batch size bound in enviaLote.
		return TAMANHO_LOTE;
	}

	/**
	 * Consulta os logs de exportaweb não exportados das filiais da estação: a filial padrão e as filiais agrupadas
	 * na base dela. 'fim' vem depois do filtro; seus parâmetros, depois da filial.
	 */
	private PreparedStatement consultaPendentes(Statement st, String colunas, String fim, Object... parametros) throws SQLException {
		// The filter applies only when ignorarFiliais is false and the default filial is numeric;
		// it selects that filial's logs plus those of every fil_kodigo listed under it in
		// filiaisweb. The filial is bound twice, then the extra parameters, so enviaLote's limit
		// becomes parameter 3.
		boolean filtrar = !ignorarFiliais && Funcoes.isNumeric(Variaveis.filialPadrao);
		PreparedStatement ps = st.getConnection().prepareStatement("select " + colunas + " from exportaweb where not ewe_exportado"
				+ (filtrar ? " and (fil_codigo = ? or fil_codigo in (select fil_kodigo from filiaisweb where fil_codigo = ?))" : "") + fim);
		int i = 1;
		if (filtrar) {
			ps.setInt(i++, Integer.parseInt(Variaveis.filialPadrao.trim()));
			ps.setInt(i++, Integer.parseInt(Variaveis.filialPadrao.trim()));
		}
		for (Object parametro : parametros) {
			ps.setObject(i++, parametro);
		}
		return ps;
	}

	private int contaPendentes(Statement st) throws SQLException {
		PreparedStatement ps = consultaPendentes(st, "count(*) as qtde", "");
		try {
			ResultSet rs = ps.executeQuery();
			// No row gives 0.
			return rs.next() ? rs.getInt("qtde") : 0;
		} finally {
			ps.close();
		}
	}

	@Override
	public void run() {
		// exportando stays true for the whole run and is reset in finally; listeners get
		// iniciouExecucao before any work and terminouExecucao after cleanup.
		exportando = true;
		for (ThreadListener l : listeners) {
			l.iniciouExecucao(new EventObject(this));
		}
		// One local statement serves the whole run and is closed in finally.
		Statement st = ConexaoTemporaria.getStatement();
		ConexaoWeb conexaoWeb = null;
		try {
			while (!parar) {
				int enviados = 0;
				try {
					int pendentes = contaPendentes(st);
					monitor.setQuantidadeParaEnviar(pendentes);
					if (pendentes > 0) {
						// The web connection is kept between passes and rebuilt only when missing
						// or disconnected; a failed connection is dropped so the next pass tries
						// again.
						if (conexaoWeb == null || !conexaoWeb.getConnected()) {
							mensagem("Conectando na base web.");
							conexaoWeb = new ConexaoWeb();
						}
						if (!conexaoWeb.getConnected()) {
							icone("enviando_internet_erro.gif");
							mensagem("Não foi possível conectar na base web: " + conexaoWeb.getUltimoErro());
							conexaoWeb = null;
						} else {
							icone("enviando_internet_on.gif");
							enviados = enviaLote(st, conexaoWeb, pendentes);
							icone("enviando_internet_off.gif");
						}
					}
				} catch (Exception e) {
					// Any exception from counting or sending is reported and the loop goes on;
					// enviados stays 0, so the normal wait follows.
					icone("enviando_internet_erro.gif");
					mensagem("Erro na exportação para a web: " + e.getMessage());
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportaWeb");
				}
				// A pass that sent logs loops at once for the next batch; only an empty pass waits
				// 30 s, or ends the run when automatico is false.
				if (enviados == 0) {
					if (!automatico) {
						break;
					}
					monitor.setTempoProximaIteracao(TEMPO_ESPERA);
					try {
						Thread.sleep(TEMPO_ESPERA);
					} catch (InterruptedException e) {
						// parar
					}
				}
			}
		} finally {
			// This cleanup runs however the loop ends, including on stop or an uncaught error.
			if (conexaoWeb != null) {
				conexaoWeb.shutdown();
			}
			ConexaoTemporaria.fecharStatement(st);
			exportando = false;
			mensagem("Exportação para a web finalizada.");
			for (ThreadListener l : listeners) {
				l.terminouExecucao(new EventObject(this));
			}
		}
	}

	/**
	 * Envia um lote de logs em uma transação da web; cada log enviado é marcado como exportado na
	 * mesma volta. Devolve quantos foram enviados.
	 */
	private int enviaLote(Statement st, ConexaoWeb conexaoWeb, int pendentes) throws SQLException {
		int quantidade = getQuantidadeLogsEnvio();
		// Oldest logs first, ties broken by filial and code, so operations reach the web in the
		// order they were logged.
		PreparedStatement ps = consultaPendentes(st, "fil_codigo, ewe_codigo, ewe_operacao, ewe_tipooperacao",
				" order by ewe_datahora, fil_codigo, ewe_codigo limit ?", quantidade);
		List<String[]> logs = new ArrayList<String[]>();
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				logs.add(new String[] {rs.getString("fil_codigo"), rs.getString("ewe_codigo"), rs.getString("ewe_operacao"), rs.getString("ewe_tipooperacao")});
			}
		} finally {
			ps.close();
		}
		// All rows are read into memory and the query closed before any web work starts.
		if (logs.isEmpty()) {
			return 0;
		}
		monitor.setQuantidadeLogEnvio(logs.size());
		if (progressBar != null) {
			progressBar.setMaximum(logs.size());
			progressBar.setValue(0);
		}
		Connection web = conexaoWeb.getConnection();
		// Marks use a statement on the ConexaoTemporaria connection, so they are finished by the
		// same ConexaoTemporaria.arquivaSQL or anulaSQL call as the rest of the batch.
		PreparedStatement marca = ConexaoTemporaria.getStatement().getConnection()
				.prepareStatement("update exportaweb set ewe_exportado = true where fil_codigo = ? and ewe_codigo = ?");
		String[] atual = null;
		long inicio = System.currentTimeMillis();
		try {
			int i = 0;
			for (String[] log : logs) {
				// A stop request ends the batch early; logs already processed are still archived
				// on both connections.
				if (parar) {
					break;
				}
				atual = log;
				// The message shows at most the first 200 characters of the XML.
				mensagem(log[2] == null ? "" : log[2].substring(0, Math.min(log[2].length(), 200)));
				// An empty operation is not run but is still flagged as exported.
				if (!Funcoes.textoVazio(log[2])) {
					executaOperacao(web, log[2], log[3]);
				}
				// fil_codigo and ewe_codigo are parsed from text; a non-numeric value throws
				// NumberFormatException, which is not caught below and reaches run's handler
				// without the anulaSQL calls.
				marca.setInt(1, Integer.parseInt(log[0].trim()));
				marca.setLong(2, Long.parseLong(log[1].trim()));
				marca.executeUpdate();
				i++;
				monitor.setLogAtual(i);
				if (progressBar != null) {
					progressBar.setValue(i);
				}
			}
			// The web side is archived first, then the local flags, once for the whole batch.
			conexaoWeb.arquivaSQL();
			ConexaoTemporaria.arquivaSQL();
			if (i > 0) {
				// Average milliseconds per log: 50 logs in 10000 ms gives 200.
				monitor.setTempoEntreIteracoes((System.currentTimeMillis() - inicio) / i);
			}
			// The remaining count is the earlier total minus this batch, floored at 0.
			monitor.setQuantidadeParaEnviar(Math.max(0, pendentes - i));
			return i;
		} catch (SQLException e) {
			// On an SQL error both connections go through anulaSQL and the error is rethrown
			// naming the filial and log in progress.
			try {
				conexaoWeb.anulaSQL();
			} catch (SQLException e1) {
			}
			try {
				ConexaoTemporaria.anulaSQL();
			} catch (SQLException e1) {
			}
			throw new SQLException("Filial " + (atual == null ? "" : atual[0]) + ", log " + (atual == null ? "" : atual[1]) + ": " + e.getMessage(), e);
		} finally {
			marca.close();
		}
	}
}
