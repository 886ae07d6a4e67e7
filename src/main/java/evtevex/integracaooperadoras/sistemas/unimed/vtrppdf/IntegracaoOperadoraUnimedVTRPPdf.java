/*
 * Queues, selects and updates rows of the exportaintegracaooperadora table for the Unimed VTRP
 * result integration, and gathers what is sent for one exam: its row data, its layout mapping and
 * a Base64 PDF of its result. insereIntegracaoOperadora writes an unexported row whose XML names
 * the integration and holds the codReq, codExa and codMat tags. getLogsIntegracao later selects up
 * to 50 such pending rows, and getLogIntegracao turns each into a LogIntegracaoOperadora. getDados
 * loads the exam data for one log. marcaLogExportado, both atualizarSituacao overloads and
 * reenviarResultado then move the row between pending and finished. montaExcecao builds the error
 * text that every failing step throws.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrppdf;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.ConfiguradorAgrupamentoUnimedVTRPModel;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Static helpers work on a Statement supplied by the caller, while instance methods take their own
 * statements from Conexao or ConexaoTemporaria; the two interface methods at the end return null.
 */
public class IntegracaoOperadoraUnimedVTRPPdf extends AbstractIntegracaoOperadora {

	/**
	 * Holds the configuration XML exactly as given; each constructor stores it before parsing its
	 * inner integracaooperadora block.
	 */
	private String xmlConfiguracao;
	/**
	 * Computed once per instance: debug output is on only when a file named debug.evtevex exists
	 * in the user's home folder.
	 */
	private final boolean DEBUG = Funcoes
			.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	private static final Long VERSAO_XML = Long.valueOf(1);

	// tags do xml de configuracao -------------------------------
	private static final String TAG_CODIGO_LABORATORIO = "laboratorio";
	private static final String TAG_LOGIN = "login";
	private static final String TAG_SENHA = "senha";
	/**
	 * Root tag of both the convenio configuration XML and the XML stored in eio_operacao by
	 * insereIntegracaoOperadora.
	 */
	public static final String TAG_INTEGRACAO_OPERADORA = "integracaooperadora";

	// ----------------------------Processos------------------------------//
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	/**
	 * Process names are upper-cased by montaExcecao and become the first part of each error
	 * message.
	 */
	private static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";
	private static final String PROCESSO_BUSCA_DADOS = "buscando dados";
	private static final String PROCESSO_BUSCA_LOGS = "buscando logs de integração";
	private static final String PROCESSO_MARCA_LOG_EXPORTADO = "marcando log como exportado";
	private static final String PROCESSO_SOLICITA_ENVIO_RESULTADO = "solicitando envio de resultado";
	private static final String PROCESSO_ENVIA_RESULTADO = "enviando resultado";
	private static final String PROCESSO_MONTA_EXAME = "montando dados do exame";

	public static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
	/**
	 * The pending-row query and the desmarcado update both find this integration's rows by an
	 * ilike match on this tag wrapping the text Unimed VTRP.
	 */
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";

	// -------------- parametros ------------------------------------------//
	private String codigoLoginConfiguracao = null;
	private String senhaLoginConfiguracao = null;
	private String codigoLaboratorioConfiguracao = null;
	private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA UNIMED VTRP";

	/**
	 * getLogIntegracao reads these three tags back from eio_operacao and parses request and
	 * material as integers, so callers of insereIntegracaoOperadora must pass them as tag/value
	 * pairs.
	 */
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO = "codReq";
	public static final String TAG_EXPORTACAO_CODIGO_EXAME = "codExa";
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL = "codMat";
	public static final String TAG_INTEGRACAO_PROTOCOLO = "protocolo";

	// tags do xml da integracao ----------------------------------------//
	public static final String TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP = "integracaovtrp";

	/**
	 * Método construtor.
	 * 
	 * @param xml            é o xml de configuração da integração.
	 * @param codigoConvenio é o código do convênio
	 */
	public IntegracaoOperadoraUnimedVTRPPdf(String xml, int codigoConvenio) {
		// The raw XML is stored first; the parameter is then replaced by the content of its
		// integracaooperadora tag, so later reads search only inside that block.
		this.xmlConfiguracao = xml;
		this.codigoConvenio = codigoConvenio;

		if (!Funcoes.textoVazio(xml)) {
			xml = StringUtil.getValor(xml, TAG_INTEGRACAO_OPERADORA);
			if (!Funcoes.textoVazio(xml)) {
				// Reads the codigoLaboratorio and senha tags from the inner block; when the XML is
				// empty or the block is missing, both fields keep their null defaults.
				this.codigoLaboratorioConfiguracao = StringUtil.getValor(xml, "codigoLaboratorio");
				this.senhaLoginConfiguracao = StringUtil.getValor(xml, "senha");
			}
		}
	}

	/**
	 * Método construtor.
	 * 
	 * @param xml            é o xml de configuração da integração.
	 * @param codigoConvenio é o código do convênio
	 * @param parametro      é o array de ConfiguradorAgrupamentoUnimedVTRPModel.
	 */
	public IntegracaoOperadoraUnimedVTRPPdf(String xml, int codigoConvenio, Object[] parametro) {
		// Runs before the fields are set; a bad array is reported by trataParametro and does not
		// stop construction.
		trataParametro(parametro);
		this.xmlConfiguracao = xml;
		this.codigoConvenio = codigoConvenio;

		if (!Funcoes.textoVazio(xml)) {
			xml = StringUtil.getValor(xml, TAG_INTEGRACAO_OPERADORA);
			if (!Funcoes.textoVazio(xml)) {
				this.codigoLaboratorioConfiguracao = StringUtil.getValor(xml, "codigoLaboratorio");
				this.senhaLoginConfiguracao = StringUtil.getValor(xml, "senha");
			}
		}
	}

	/**
	 * Converts the array and hands it to the superclass; any failure, including a null array, only
	 * prints the stack trace and leaves the superclass setter uncalled.
	 */
	private void trataParametro(Object[] parametro) {
		try {
			super.setArrayConfiguradorAgrupUnimedModel(ToArrayList(parametro));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts the array only if every element is a ConfiguradorAgrupamentoUnimedVTRPModel; the
	 * first element of another type throws, so no partial list is returned. An empty array gives
	 * an empty list.
	 */
	private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> ToArrayList(Object[] parametro) throws Exception {
		ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> result = new ArrayList<>();
		for (int i = 0; i < parametro.length; i++) {
			if (parametro[i] instanceof ConfiguradorAgrupamentoUnimedVTRPModel) {
				result.add((ConfiguradorAgrupamentoUnimedVTRPModel) parametro[i]);
			} else {
				throw new Exception("Não foi possivel fazer o cast para 'ConfiguradorAgrupamentoUnimedVTRPModel'");
			}
		}
		return result;
	}

	/**
	 * Puts a log back in the queue: with eio_exportado false and an empty situation, the row again
	 * matches the filters of getLogsIntegracao.
	 */
	public static void reenviarResultado(Statement st, HashMap<String, ArrayList<LogIntegracaoOperadora>> mapRequisicoes,
			LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" update exportaintegracaooperadora ");
			buf.append(" set eio_exportado = false ");
			// Writes an empty string, not null; the pending query accepts both values.
			buf.append(" ,eio_situacao = '").append("").append("'");
			buf.append(" ,req_codigo = ").append(log.getCodigoRequisicao());
			buf.append(" ,exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
			buf.append(" ,mco_codigo = ").append(log.getCodigoMaterial());
			buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
			buf.append(" and eio_codigo = ").append(log.getCodigoLog());

			// No row updated means the filial/eio_codigo pair does not exist, and that is reported
			// as an error. This throw is not a SQLException, so it skips anulaSQL and goes
			// straight through the finally.
			int qtde = Conexao.executeUpdate(st, buf);
			if (qtde == 0) {
				throw montaExcecao(new Exception(), log, "Não foi possível reenviar o log.", PROCESSO_ENVIA_RESULTADO);
			}
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			throw montaExcecao(e, log, "Não foi possível reenviar log.\n" + e.getMessage(), PROCESSO_ENVIA_RESULTADO);
		} finally {
			// The statement passed in is closed here in every case, so the caller must not use it
			// after this call.
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Marca o log informado como exportado.
	 * 
	 * @param log é o log de integração que deverá ser marcado como exportado.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private void marcaLogExportado(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		// Marks a log as sent: eio_exportado true and situation E, which takes it out of the
		// pending selection, while also storing the operator's return text.
		Statement st = Conexao.getStatement();
		String logRetorno = StringUtil.textoDBEscape(log.getRetorno());
		// Length is checked on the escaped text; when it passes 2000, the raw text is cut to its
		// first 1999 characters and then escaped again.
		if (logRetorno.length() > 2000) {
			logRetorno = StringUtil.textoDBEscape(log.getRetorno().substring(0, 1999));
		}
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" update exportaintegracaooperadora ");
			buf.append(" set eio_exportado = true ");
			buf.append(" ,eio_retorno = ").append(logRetorno);
			buf.append(" ,eio_situacao = '").append("E").append("'");
			buf.append(" ,req_codigo = ").append(log.getCodigoRequisicao());
			buf.append(" ,exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
			buf.append(" ,mco_codigo = ").append(log.getCodigoMaterial());
			buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
			buf.append(" and eio_codigo = ").append(log.getCodigoLog());

			int qtde = Conexao.executeUpdate(st, buf);
			// Zero updated rows throws without anulaSQL; only a SQLException reaches the handler
			// that calls it.
			if (qtde == 0) {
				throw montaExcecao(new Exception(), log, "Não foi possível marcar o log como exportado.",
						PROCESSO_MARCA_LOG_EXPORTADO);
			}
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			throw montaExcecao(e, log,
					"Não foi possível marcar log como exportado.\n" + e.getMessage(), PROCESSO_MARCA_LOG_EXPORTADO);
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Busca no banco e retorna lista contendo os dados que deverão ser enviados a
	 * operadora relativos ao log informado na chamada do método.
	 * 
	 * @param st                    é a variável statement de uma instância de
	 *                              Connection;
	 * @param log                   instância de LogIntegracaoOperadora que
	 *                              representa o log de integração com a operadora,
	 *                              e que deverá ser usado como base para buscar os
	 *                              dados;
	 * @param isPrecoPorMetodologia indica se o preço é buscado por metodologia.
	 * @return ArrayList contendo os registros com os dados que serão enviados a
	 *         operadora, ou null se algum exame não estiver conferido.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private ArrayList<Registro> getDados(Statement st, LogIntegracaoOperadora log, boolean isPrecoPorMetodologia)
			throws IntegracaoOperadoraException {
		// Builds the data for one log as a UNION of two near-identical selects, each limited to
		// the log's filial, request, exam and material. An empty result gives an empty list. A
		// null is returned when any returned row has no conferral date, so callers must tell null
		// apart from empty.
		StringBuilder buf = new StringBuilder();
		buf.append(" select distinct req.fil_codigo as codigoFilial ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.req_matricula as carteirinha ");
		buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,pac.pac_cpf as cpfPaciente ");
		buf.append("       ,med.med_crm as crmMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		// Buscamos primeiro a guia no exame requisicao e, se nao possuir, buscamos na
		// requisicao. Tambem tratamos o campo para nao existir espacos
		buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
		buf.append("       ,exr.exr_ordem as sequenciaExame ");
		buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
		buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) as codigoExame ");
		buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) as descricaoExame ");
		buf.append("       ,req.req_excluida as requisicaoExcluida ");
		buf.append("       ,exr.exr_excluido as exameExcluido ");
		// When the convenio has a mapping row (cio), the operator's material code replaces the
		// lab's own; otherwise the lab's material is kept.
		buf.append("       ,coalesce(cio.mco_kodigo, exr.mco_codigo) as codigoMaterial ");
		buf.append("       ,matcol.mco_descricao as descricaoMaterial ");
		buf.append("       ,exa.exa_codigo as codigoExamePai ");
		buf.append("       ,exr.mco_codigo as codigoMaterialPai ");
		buf.append("       ,exr.exr_datamaterial as dataColeta ");
		buf.append("       ,exr_codautorizacao as senhaGuia ");
		// The result text comes from the database function pegaresultadoexame, and
		// getMapaResultado parses it into fields.
		buf.append("       ,pegaresultadoexame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
		buf.append("       ,req.con_codigo as codigoConvenio ");
		buf.append("       ,req.des_codigo as codigoDestino ");
		buf.append("       ,req.req_idade as idadePaciente ");
		buf.append("       ,req.req_anomes as tipoIdadePaciente ");
		buf.append("       ,exr.met_codigo as codigoMetodologia ");
		buf.append("       ,met.met_descricao as descricaoMetodologia ");
		buf.append("       ,exr.exr_situacao as situacaoExame ");
		buf.append("       ,exr.exr_obs as observacao ");
		buf.append("       ,con.con_integracaooperadora as xml ");
		buf.append("       ,con.con_razao as razaoSocial ");
		buf.append("       ,el.lay_codigo as layout ");
		// The AMB code comes from the per-methodology price table or from the plain price table,
		// depending on the flag. The same choice must be made in both selects and in both joins,
		// or the UNION columns will not line up.
		if (isPrecoPorMetodologia) {
			buf.append("      ,dtm.dtm_codamb as codigoAmb ");
		} else {
			buf.append("      ,dtp.dtp_codamb as codigoAmb ");
		}
		buf.append("  from requisicao req ");
		buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		// Left join: an exam without a mapping still returns a row, with null cio columns.
		buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo");
		buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append(
				"  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and med.med_uf = req.med_uf");
		buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		// Mapped exam from the same filial, used through coalesce for the exam code and
		// description sent to the operator.
		buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
		// Only the default layout of the exam/material is joined, and the inner joins below drop
		// the row when the patient, doctor, methodology or default layout is missing.
		buf.append("  join examelayout el on exr.fil_codigo = el.fil_codigo and exr.exa_codigo = el.exa_codigo and exr.mco_codigo = el.mco_codigo and el.ela_padrao = true ");
		buf.append("  join examelayoutmetodo elm on exr.fil_codigo = elm.fil_codigo and exr.exa_codigo = elm.exa_codigo and exr.mco_codigo = elm.mco_codigo and exr.met_codigo = elm.met_codigo and elm.lay_codigo = el.lay_codigo    ");
		buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  join materialcoleta matcol on exr.fil_codigo = matcol.fil_codigo and exr.mco_codigo = matcol.mco_codigo ");
		buf.append("  join metodologia met on exr.fil_codigo = met.fil_codigo and exr.met_codigo = met.met_codigo ");
		if (isPrecoPorMetodologia) {
			// Prices are looked up with the mapped exam and material when a mapping exists, using
			// the convenio's price table (tpe_codigo); a missing price leaves codigoAmb null
			// instead of dropping the row.
			buf.append(
					" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtm.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
		} else {
			buf.append(
					" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtp.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		}
		// The filter uses the lab's original exam and material codes, which are the ones stored in
		// the log.
		buf.append(" where req.fil_codigo = ").append(log.getCodigoFilial());
		buf.append("   and req.req_codigo = ").append(log.getCodigoRequisicao());
		buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append("   and exr.mco_codigo = ").append(log.getCodigoMaterial());
		// UNION removes duplicate rows. Without a mapping both selects give identical rows, which
		// collapse into one; with a mapped material the two rows differ only in codigoMaterial, so
		// both are returned.
		buf.append(" UNION ");
		buf.append(" select distinct req.fil_codigo as codigoFilial ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.req_matricula as carteirinha ");
		buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,pac.pac_cpf as cpfPaciente ");
		buf.append("       ,med.med_crm as crmMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		// Buscamos primeiro a guia no exame requisicao e, se nao possuir, buscamos na
		// requisicao. Tambem tratamos o campo para nao existir espacos
		buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
		buf.append("       ,exr.exr_ordem as sequenciaExame ");
		buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
		buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) AS codigoExame ");
		buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) AS descricaoExame ");
		buf.append("       ,req.req_excluida as requisicaoExcluida ");
		buf.append("       ,exr.exr_excluido as exameExcluido ");
		// The only select column that differs from the first query: here the lab's original
		// material is always used.
		buf.append("       ,exr.mco_codigo as codigoMaterial ");
		buf.append("       ,matcol.mco_descricao as descricaoMaterial ");
		buf.append("       ,exa.exa_codigo as codigoExamePai ");
		buf.append("       ,exr.mco_codigo as codigoMaterialPai ");
		buf.append("       ,exr.exr_datamaterial as dataColeta ");
		buf.append("       ,exr_codautorizacao as senhaGuia ");
		buf.append("       ,pegaresultadoexame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
		buf.append("       ,req.con_codigo as codigoConvenio ");
		buf.append("       ,req.des_codigo as codigoDestino ");
		buf.append("       ,req.req_idade as idadePaciente ");
		buf.append("       ,req.req_anomes as tipoIdadePaciente ");
		buf.append("       ,exr.met_codigo as codigoMetodologia ");
		buf.append("       ,met.met_descricao as descricaoMetodologia ");
		buf.append("       ,exr.exr_situacao as situacaoExame ");
		buf.append("       ,exr.exr_obs as observacao ");
		buf.append("       ,con.con_integracaooperadora as xml ");
		buf.append("       ,con.con_razao as razaoSocial ");
		buf.append("       ,el.lay_codigo as layout ");
		if (isPrecoPorMetodologia) {
			buf.append("      ,dtm.dtm_codamb as codigoAmb ");
		} else {
			buf.append("      ,dtp.dtp_codamb as codigoAmb ");
		}
		buf.append("  from requisicao req ");
		buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo");
		buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append(
				"  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and med.med_uf = req.med_uf");
		buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
		buf.append("  join examelayout el on exr.fil_codigo = el.fil_codigo and exr.exa_codigo = el.exa_codigo and exr.mco_codigo = el.mco_codigo and el.ela_padrao = true ");
		buf.append("  join examelayoutmetodo elm on exr.fil_codigo = elm.fil_codigo and exr.exa_codigo = elm.exa_codigo and exr.mco_codigo = elm.mco_codigo and exr.met_codigo = elm.met_codigo and elm.lay_codigo = el.lay_codigo    ");
		buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  join materialcoleta matcol on exr.fil_codigo = matcol.fil_codigo and exr.mco_codigo = matcol.mco_codigo ");
		buf.append("  join metodologia met on exr.fil_codigo = met.fil_codigo and exr.met_codigo = met.met_codigo ");
		if (isPrecoPorMetodologia) {
			buf.append(
					" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtm.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
		} else {
			buf.append(
					" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and coalesce(exadesm.exa_codigo, exr.exa_codigo) = dtp.exa_codigo and coalesce(cio.mco_kodigo, exr.mco_codigo) = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		}
		buf.append(" where req.fil_codigo = ").append(log.getCodigoFilial());
		buf.append("   and req.req_codigo = ").append(log.getCodigoRequisicao());
		buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append("   and exr.mco_codigo = ").append(log.getCodigoMaterial());

		try {
			ResultSet rs = st.executeQuery(buf.toString());
			ArrayList<Registro> registro = new ArrayList<Registro>();
			boolean exameConferido = true;
			while (rs.next()) {
				registro.add(new Registro(rs));
				// One unconferred row, for example one of two rows with a null exr_dataassina,
				// makes the whole result null.
				if (DBUtil.campoNull(rs.getString("dataConferenciaExame"))) {
					exameConferido = false;
				}
			}

			if (!exameConferido) {
				return null;
			}

			return registro;

		} catch (SQLException e) {
			throw montaExcecao(e, null,
					"Não foi possível buscar dados para enviar à operadora." + e.getMessage(), PROCESSO_BUSCA_DADOS);
		}
	}

	/**
	 * Busca no banco e retorna lista de logs de integração que ainda não foram
	 * exportados.
	 * 
	 * @param codigoConvenio é o código do convênio.
	 * @return List&lt;LogIntegracaoOperadora&gt; retorna uma lista de logs de
	 *         integração, ou null se não houver nenhum.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private ArrayList<LogIntegracaoOperadora> getLogsIntegracao(int codigoConvenio)
			throws IntegracaoOperadoraException {

		// Two optional files in the user's home folder narrow the pending query: one gives a date
		// or a raw SQL fragment, the other a list of convenio codes.
		boolean usarData = Funcoes.arquivoExiste(System.getProperty("user.home")
				+ System.getProperty("file.separator") + "unimedvtrp.evtevex");

		boolean usaConvenio = Funcoes.arquivoExiste(System.getProperty("user.home")
				+ System.getProperty("file.separator") + "unimedvtrpConvenio.evtevex");

		String data = "";
		String convenio = "";
		try {
			if (usarData) {
				String x = StringUtil.lerArquivoTexto(System.getProperty("user.home")
						+ System.getProperty("file.separator") + "unimedvtrp.evtevex");

				if (!Funcoes.textoVazio(x)) {
					// caso o parametro nao seja uma data completa sera considerado
					// um trecho do comando //

					if (x.length() == 10) {
						// Exactly 10 characters are taken as a date and compared with the date
						// part of eio_datahora.
						data = " and cast(eio_datahora as date) >= '" + x + "' ";
					} else {
						// Any other length is appended as it stands after the other conditions, so
						// it has to begin with a connective such as and.
						data = x;
					}
				}
			}

			if (usaConvenio) {
				String x = StringUtil.lerArquivoTexto(System.getProperty("user.home")
						+ System.getProperty("file.separator") + "unimedvtrpConvenio.evtevex");

				if (!Funcoes.textoVazio(x)) {
					// The file content goes inside in (...), so it must be a comma-separated list
					// of codes.
					convenio = " and con_codigo in (" + x + ") ";
				}
			}
		} catch (Exception e) {
			// A read failure only shows a message; the query still runs with whatever filter was
			// built before the failure.
			Funcoes.mensagem(null,
					"Não foi possível validar os arquivos de data e convênio.\nMensagem: " + e.getMessage(),
					Funcoes.MENSAGEM_ERRO);
		}

		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,eio_codigo as codigoLog ");
		buf.append("       ,con_codigo as codigoConvenio ");
		buf.append("       ,eio_operacao as operacao ");
		buf.append("       ,eio_tipooperacao as tipoOperacao ");
		buf.append("       ,eio_retorno as retorno");
		buf.append("       ,eio_situacao as situacao ");
		buf.append("  from exportaintegracaooperadora ");
		// Pending means not exported, belonging to this convenio, with a null or empty situation,
		// and carrying the Unimed VTRP name tag in its operation XML.
		buf.append("  where eio_exportado = false ");
		buf.append("    and con_codigo = ").append(codigoConvenio);
		buf.append("    and ( eio_situacao is null or eio_situacao = '') ");
		buf.append("    and eio_operacao ilike '%").append("<").append(TAG_EXPORTACAO_NOME_INTEGRACAO).append(">")
				.append("Unimed VTRP").append("</").append(TAG_EXPORTACAO_NOME_INTEGRACAO).append(">").append("%' ");
		if (usarData && !Funcoes.textoVazio(data)) {
			buf.append(data);
		}

		if (usaConvenio && !Funcoes.textoVazio(convenio)) {
			buf.append(convenio);
		}

		buf.append("  order by eio_codigo ");
		// At most 50 logs per call, oldest eio_codigo first, so a larger backlog is drained over
		// several calls.
		buf.append("  limit 50 ");

		// Uses ConexaoTemporaria, and its statement is closed in the finally whether the query
		// succeeds or fails.
		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = null;
		try {
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();
			// No rows gives null, not an empty list.
			if (rs == null || !rs.next()) {
				return null;
			}
			// do/while because rs.next() in the check above has already moved to the first row.
			do {
				listaLogs.add(getLogIntegracao(rs));
			} while (rs.next());
			return listaLogs;
		} catch (SQLException e) {
			throw montaExcecao(e, null,
					"Não foi possível buscar os logs de integração.\n" + e.getMessage(), PROCESSO_BUSCA_LOGS);
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	/**
	 * Gera uma instância de LogIntegracaoOperadora a partir da consulta informada.
	 * 
	 * @param rs é a consulta que busca informações na tabela
	 *           exportaIntegracaoOperadora.
	 * @return LogIntegracaoOperadora reflete o registro de log da integração.
	 * @throws SQLException em caso de exceção.
	 */
	private LogIntegracaoOperadora getLogIntegracao(ResultSet rs) throws SQLException {
		// Columns are read by the aliases of the getLogsIntegracao query, so both must change
		// together.
		Integer codigoFilial = rs.getInt("codigoFilial");
		Integer codigoLog = rs.getInt("codigoLog");
		Integer cod_convenio = rs.getInt("codigoConvenio");
		String tipoOperacao = rs.getString("tipoOperacao");
		String retorno = rs.getString("retorno");
		String situacao = rs.getString("situacao");
		String operacao = rs.getString("operacao");
		// Request and material come from the operation XML, not from table columns; a missing or
		// non-numeric value throws NumberFormatException, which is not a SQLException and so also
		// passes through the SQLException handler of getLogsIntegracao.
		Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_REQUISICAO));
		String codigoExame = StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_EXAME);
		Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, TAG_EXPORTACAO_CODIGO_MATERIAL));
		LogIntegracaoOperadora logIntegracaoOperadora = new LogIntegracaoOperadora();
		logIntegracaoOperadora.setCodigoFilial(codigoFilial);
		logIntegracaoOperadora.setCodigoLog(codigoLog);
		logIntegracaoOperadora.setCodigoConvenio(cod_convenio);
		logIntegracaoOperadora.setCodigoRequisicao(codigoRequisicao);
		logIntegracaoOperadora.setCodigoExame(codigoExame);
		logIntegracaoOperadora.setCodigoMaterial(codigoMaterial);
		logIntegracaoOperadora
				.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(tipoOperacao));
		logIntegracaoOperadora.setXmlLog(operacao);
		logIntegracaoOperadora.setRetorno(retorno);
		logIntegracaoOperadora.setSituacao(situacao);

		return logIntegracaoOperadora;
	}

	/**
	 * Retorna o xml de relacionamento de laudo do exame informado.
	 * 
	 * @param registro é o registro contendo os dados necessários para enviar o
	 *                 laudo.
	 * @return O xml de relacionamento do laudo do exame.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private String getXMLRelacionamentoLaudo(Registro registro) throws IntegracaoOperadoraException {
		// Finds the convenio's layout code for the filial and destination, then the relationship
		// XML for the patient's age, the parent exam, the original material and the methodology.
		// It returns the content of the integracaovtrp tag, or null when either XML is empty. It
		// opens and closes its own temporary statement.
		Statement st = ConexaoTemporaria.getStatement();
		try {
			// The Registro keys here are lower-case forms of the getDados aliases, for example
			// codigofilial for codigoFilial.
			String codigoLayoutConvenio = ExameUtil.getCodigoLayout(registro.getString("codigofilial"),
					registro.getString("codigoconvenio"), registro.getString("codigodestino"), st);
			String xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(registro.getString("codigofilial"),
					registro.getInt("idadepaciente"), registro.getString("tipoidadepaciente"), codigoLayoutConvenio,
					registro.getString("codigoexamepai"), registro.getInt("codigomaterialpai"),
					registro.getString("codigometodologia"), st);
			if (Funcoes.textoVazio(xmlLayout)) {
				return null;
			}
			xmlLayout = StringUtil.getValor(xmlLayout, TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP);
			if (!Funcoes.textoVazio(xmlLayout)) {
				return xmlLayout;
			}
			return null;
		} catch (Exception e) {
			throw montaExcecao(e, null,
					"Não foi possível buscar o XML de associação de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}

	}

	/**
	 * Retorna o xml de relacionamento de laudo do exame informado.
	 * 
	 * @param st  é o statement;
	 * @param rs  é o result set;
	 * @param log é a instância de LogIntegracaoOperadora da integração.
	 * @return O xml de relacionamento do laudo do exame.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private String getXMLRelacionamentoLaudo(Statement st, ResultSet rs, LogIntegracaoOperadora log)
			throws IntegracaoOperadoraException {
		// Variant that reads straight from a ResultSet and uses the caller's statement, which it
		// does not close. It uses the mapped exam and material columns and extracts the
		// integracaoupy tag.
		try {
			String codigoLayoutConvenio = ExameUtil.getCodigoLayout(rs.getString("codigoFilial"),
					rs.getString("codigoConvenio"), rs.getString("codigoDestino"), st);
			String xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(rs.getString("codigoFilial"),
					rs.getInt("idadePaciente"), rs.getString("tipoIdadePaciente"), codigoLayoutConvenio,
					rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getString("codigoMetodologia"), st);
			if (Funcoes.textoVazio(xmlLayout)) {
				return null;
			}
			xmlLayout = StringUtil.getValor(xmlLayout, "integracaoupy");
			if (!Funcoes.textoVazio(xmlLayout)) {
				return xmlLayout;
			}
			return null;
		} catch (Exception e) {
			throw montaExcecao(e, log,
					"Não foi possível buscar o XML de associação de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
		}

	}

	/**
	 * Retorna um mapa contendo os campos de resultado do exame.
	 * 
	 * @param registro é o registro contendo os dados necessários para enviar o
	 *                 laudo.
	 * @return O mapa com os campos de resultado do exame.
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	private Map<String, Object> getMapaResultado(Registro registro) throws IntegracaoOperadoraException {
		// Turns the resultado column from getDados into a map of result fields; any parsing
		// failure is wrapped by montaExcecao under the line-building process.
		try {
			return Resultado.getTodosCamposResultado(registro.getString("resultado"), false);
		} catch (Exception e) {
			throw montaExcecao(e, null,
					"Não foi possível buscar os campos de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
		}
	}

	/**
	 * Monta uma instância de IntegracaoOperadoraException a partir dos parâmetros
	 * informados.
	 * 
	 * @param excecao     é a instância de Exception;
	 * @param log         é instância de LogIntegracaoOperadora;
	 * @param mensagemErro é a mensagem de erro da exceção;
	 * @param nomeProcesso é o nome do processo no momento da exceção.
	 * @return IntegracaoOperadoraException baseado na instância de Exception e
	 *         mensagens informadas nos parâmetros.
	 */
	public static IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log,
			String mensagemErro, String nomeProcesso) {
		// The message is built as process name, cause, extra message and log keys. For example, an
		// SQLException while fetching data gives BUSCANDO DADOS - the exception text, a line with
		// the last command, - the message, and then a DADOS DO LOG line with filial, request, exam
		// and material.
		StringBuilder buf = new StringBuilder();
		if (nomeProcesso != null) {
			buf.append(nomeProcesso.toUpperCase());
		}
		// An exception that is already an integration error adds only its own message, so the text
		// is not doubled when one error wraps another.
		if (excecao != null && excecao instanceof IntegracaoOperadoraException) {
			buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
		} else {
			if (excecao != null) {
				buf.append(" - ").append(excecao.toString());
			}
			// The last command is always read from ConexaoTemporaria, whichever connection ran the
			// failing SQL.
			if (excecao instanceof SQLException) {
				buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
			}
		}
		if (mensagemErro != null) {
			buf.append(" - ").append(mensagemErro);
		}
		if (log != null) {
			buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ")
					.append(log.getCodigoRequisicao());
			buf.append(", exame = ").append(log.getCodigoExame()).append(", material = ").append(log.getCodigoMaterial())
					.append(".");
		}

		IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(),
				nomeProcesso, log);
		// Copying the stack trace makes the new exception point to where the original was thrown,
		// not to this method.
		if (excecao != null) {
			novaExcecao.setStackTrace(excecao.getStackTrace());
		}
		return novaExcecao;

	}

	/**
	 * Prints only when debug.evtevex existed when the instance was created.
	 */
	private void debug(String mensagem) {
		if (DEBUG) {
			System.out.println("Debug: " + mensagem);
		}
	}

	/**
	 * Returns a Calendar in the default time zone and locale set to the given instant; a null date
	 * throws NullPointerException from setTime.
	 */
	public static Calendar ConverterDateEmCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Stores a situation and the return text for one log and commits on the statement's
	 * connection. An empty situation leaves eio_exportado unchanged, so an unexported row stays
	 * pending. Any other situation also marks the row as exported. The log's return text must not
	 * be null, since its length is read before escaping. Errors are rolled back and printed, never
	 * thrown, so the caller cannot tell that the update failed.
	 */
	private void atualizarSituacao(Statement st, LogIntegracaoOperadora log, String situacao) {

		String logRetorno = log.getRetorno();

		// Same cut as marcaLogExportado, but the length is checked on the raw text: over 2000
		// characters keeps the first 1999.
		logRetorno = (logRetorno.length() > 2000) ? StringUtil.textoDBEscape(logRetorno.substring(0, 1999))
				: StringUtil.textoDBEscape(logRetorno);

		StringBuilder buf = new StringBuilder();
		buf.append(" update exportaintegracaooperadora ");
		buf.append(" set eio_situacao = '").append(situacao).append("'");
		buf.append(" ,eio_retorno = ").append(logRetorno);
		buf.append(" ,req_codigo = ").append(log.getCodigoRequisicao());
		buf.append(" ,exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append(" ,mco_codigo = ").append(log.getCodigoMaterial());
		buf.append(" ,con_codigo = ").append(log.getCodigoConvenio());

		// Exportado
		if (!situacao.equals("")) {
			// Added only for a non-empty situation; for example, "E" finishes the log, while ""
			// just records the return text.
			buf.append(" ,eio_exportado = true ");
		}
		buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
		buf.append(" and eio_codigo = ").append(log.getCodigoLog());

		try {
			// The commit right after the update makes each status change permanent on its own,
			// apart from any other work on the same connection.
			DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
			st.getConnection().commit();
		} catch (SQLException e) {
			try {
				st.getConnection().rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Same as the three-argument form, except that the row is always marked exported and
	 * con_codigo is taken from the parameter instead of the log.
	 */
	private void atualizarSituacao(Statement st, LogIntegracaoOperadora log, String situacao, int con_codigo) {

		String logRetorno = log.getRetorno();

		logRetorno = (logRetorno.length() > 2000) ? StringUtil.textoDBEscape(logRetorno.substring(0, 1999))
				: StringUtil.textoDBEscape(logRetorno);

		StringBuilder buf = new StringBuilder();
		buf.append(" update exportaintegracaooperadora ");
		buf.append(" set eio_situacao = '").append(situacao).append("'");
		buf.append(" ,eio_retorno = ").append(logRetorno);
		buf.append(" ,req_codigo = ").append(log.getCodigoRequisicao());
		buf.append(" ,exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append(" ,mco_codigo = ").append(log.getCodigoMaterial());
		// This replaces the row's convenio, so the row may move out of the pending query for the
		// original convenio.
		buf.append(" ,con_codigo = ").append(con_codigo);

		// Exportado
		buf.append(" ,eio_exportado = true ");
		buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
		buf.append(" and eio_codigo = ").append(log.getCodigoLog());

		try {
			DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
			st.getConnection().commit();
		} catch (SQLException e) {
			try {
				st.getConnection().rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Insere entrada na tabela de integração com operadoras de saúde.
	 * 
	 * @param st            é o statement.
	 * @param protocolo     é o protocolo de integração com a operadora;
	 * @param filial        é o código da filial;
	 * @param convenio      é o código do convênio;
	 * @param codigoRequsicao é o código da requisição;
	 * @param codigoPaciente é o código do paciente;
	 * @param codigoExame   é o código do exame;
	 * @param codigoMaterial é o código do material do exame;
	 * @param tipoOperacao  é o tipo de operação de integração com operadora de
	 *                      saúde;
	 * @param comando       é o comando a ser usado, no formato tagXML, se valor,
	 *                      tagXML, valor, ...
	 * @throws IntegracaoOperadoraException em caso de exceção.
	 */
	public static void insereIntegracaoOperadora(Statement st, 
			FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,
			String filial, 
			String convenio, 
			String codigoRequsicao,
			 String codigoPaciente, 
			 String codigoExame, 
			 String codigoMaterial,
			 String tipoOperacao, 
			 String... comando) throws IntegracaoOperadoraException {
		// Values after the type must come as tag/value pairs; an odd count such as three values is
		// refused before any database access.
		if (comando.length % 2 > 0) {
			throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto",
					"IntegracaoOperadoraUnimedVTRP", null);
		}

		// Returns quietly, inserting nothing, when the filial's convenio does not use operator
		// integration.
		if (!AbstractIntegracaoOperadora.getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) {
			return;
		}

		XMLStringBuilder xml = new XMLStringBuilder();
		// The fixed name tag is written first; the pending-row and desmarcado queries match on
		// exactly this text.
		xml.abrir(TAG_INTEGRACAO_OPERADORA);
		xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, "Unimed VTRP");

		// Adiciona os pares tag/valor do comando.
		for (int i = 0; i < comando.length; i += 2) {
			// For example, codReq, 10, codExa, GLI, codMat, 2 adds three child tags that
			// getLogIntegracao later parses.
			xml.escrever(comando[i], comando[i + 1]);
		}

		try {
			xml.fechar(TAG_INTEGRACAO_OPERADORA);
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null, 
					"Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(),
					"IntegracaoOperadoraUnimedVTRP", null);
		}

		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora ");
		buf.append(
				" (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append(" values (").append(filial);
		buf.append(" ,").append(convenio);
		// The sequence name is built from the filial parsed as an integer, so filial 01 uses
		// exportaintegracaooperadora_1_sequence, and a non-numeric filial throws
		// NumberFormatException.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Line breaks are removed so the stored XML is a single line.
		buf.append(" , ").append(StringUtil.textoDBEscape(xml.getXML().replaceAll("\n", ""))).append(" ");
		buf.append(" , ").append(StringUtil.textoDBEscape(tipoOperacao)).append(" ");
		// New rows start unexported and with no situation, which is exactly what getLogsIntegracao
		// selects; no commit is issued here.
		buf.append(" , ").append("false");
		buf.append(" , ").append(codigoRequsicao);
		buf.append(" , ").append(codigoPaciente);
		buf.append(" , ").append(StringUtil.textoDBEscape(codigoExame));
		buf.append(" , ").append(codigoMaterial).append(")");

		try {
			DBUtil.executePerformance(filial, st, buf.toString(), false);
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(null, 
					"Não foi possível inserir entrada de integração com operadora de saúde.\n" + e.getMessage(),
					"IntegracaoOperadoraUnimedVTRPPdf", null);
		}
	}

	/**
	 * Sets situation D and a fixed return text on this integration's rows that match the request,
	 * convenio, patient, exam and material. A non-empty situation removes them from the pending
	 * selection, while eio_exportado is left unchanged.
	 */
	public static void atualizarLogExportaIntegracaoOperadoraExameDesmarcadoConferido(Statement st, String codFilial,
			Registro dadosReq, Registro reg) {
		StringBuilder sql = new StringBuilder();
		sql.append(" update exportaintegracaooperadora set eio_situacao = '").append("D").append("', ");
		sql.append(" eio_retorno = 'Exame desmarcado conferido' ");
		sql.append(" where eio_operacao ilike '%").append("<").append(TAG_EXPORTACAO_NOME_INTEGRACAO).append(">")
				.append("Unimed VTRP").append("</").append(TAG_EXPORTACAO_NOME_INTEGRACAO).append(">").append("%' ");
		sql.append(" and fil_codigo = ").append(codFilial);
		sql.append(" and req_codigo = ").append(dadosReq.getString("req_codigo"));
		sql.append(" and con_codigo = ").append(dadosReq.getString("con_codigo"));
		sql.append(" and pac_codigo = ").append(dadosReq.getString("pac_codigo"));
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("exa_codigo"))).append(" ");
		sql.append(" and mco_codigo = ").append(reg.getString("mco_codigo"));

		try {
			// No commit here; on failure the connection is rolled back and the error is shown on
			// the laboratory's main window instead of being thrown.
			DBUtil.executePerformance(codFilial, st, sql.toString(), false);
		} catch (SQLException e) {
			try {
				st.getConnection().rollback();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível atualizar log de integração com a operadora.\n" + e.getMessage(),
					e.getStackTrace());
		}
	}

	/**
	 * Produces the web PDF for one exam/material of a request and returns it Base64-encoded. It
	 * returns null when printing throws or returns no result.
	 */
	private String montaExamesRealizados(String codigoFilial, String codigoRequisicao, String codigoExame,
			String codigoMaterial) throws IntegracaoOperadoraException {
		RetornoImpressaoResultados pdf = null;
		try {
			pdf = ImpressaoResultados.imprimirExames(null, null, codigoFilial, codigoRequisicao, true, true, null,
					new String[] { codigoExame }, new String[] { codigoMaterial }, true, null, true, true, null, true,
					"", true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String pdfBinario = null;

		if (pdf != null) {
			// Base64 turns the binary PDF into text so it can be placed in a text payload.
			pdfBinario = Base64.encodeBase64String(pdf.getResultadoPdfWeb());
		}

		return pdfBinario;
	}

	/**
	 * Returns null on every call.
	 */
	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {
		return null;
	}

	/**
	 * Ignores both arguments and returns null on every call.
	 */
	@Override
	public String configurar(Window parent, String xmlConfig) {
		return null;
	}
}
