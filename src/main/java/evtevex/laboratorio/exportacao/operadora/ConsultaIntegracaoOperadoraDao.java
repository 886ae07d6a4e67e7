/*
 * Builds the SQL behind export-log lists for one operator protocol and maps the results.
 * getSqlConsulta returns a select over exportaintegracaooperadora and related tables, and
 * montaDados reads exactly the column aliases it selects into a Registro keyed by the public INFO_
 * constants. Filters go from Filtros through getExpressao, which composes montarCondicao and its
 * two helpers into an OR group, and addExpressao, which ANDs each group onto the query. A log
 * belongs to a protocol only when its eio_operacao text contains the protocol description between
 * TAG_INICIO and TAG_FIM. Both getSqlConsulta and consultarLogsHaEnviar apply that rule, and the
 * class holds no mutable state.
 */
package evtevex.laboratorio.exportacao.operadora;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class ConsultaIntegracaoOperadoraDao {

	/**
	 * Keys under which montaDados stores each column in a Registro; code reading those records
	 * must use the same strings.
	 */
	public static final String INFO_XML_LOG = "xmlLog";
	public static final String INFO_TIPO_OPERACAO = "tipoOperacao";
	public static final String INFO_EXPORTADO = "exportado";
	public static final String INFO_RETORNO = "retorno";
	public static final String INFO_COD_LOG = "log";
	public static final String INFO_DATA_LOG = "dataLog";
	public static final String INFO_FILIAL = "filial";
	public static final String INFO_FILIAL_DESCRICAO = "descricaofilial";
	public static final String INFO_COD_REQUISICAO = "Requisição";
	public static final String INFO_NOME_PACIENTE = "nomePaciente";
	public static final String INFO_COD_PACIENTE = "codigoPaciente";
	public static final String INFO_COD_CONVENIO = "codigoConvenio";
	public static final String INFO_DESC_CONVENIO = "descricaoConvenio";
	public static final String INFO_IDADE = "idade";
	public static final String INFO_MATRICULA = "matricula";
	public static final String CARTAO_SUS = "cartaosus";
	public static final String INFO_EXAME = "exame";
	public static final String INFO_COD_MATERIAL = "codigoMaterial";
	public static final String INFO_DESC_MATERIAL = "descricaoMaterial";
	public static final String INFO_DESC_EXAME = "descricaoExame";
	public static final String INFO_GUIA = "guia";
	public static final String INFO_DATA_GUIA = "dataGuia";
	public static final String INFO_AMB = "amb";
	public static final String INFO_SITUACAO = "situacao";
	public static final String INFO_SITUACAO_LOG = "situacaoLog";
	public static final String INFO_CONFERENCIA = "conferencia";
	public static final String INFO_USR_CONFERENCIA = "usrconferencia";
	public static final String INFO_DATA_REQUISICAO = "dataRequisicao";
	public static final String INFO_OBS_REQUISICAO = "observacao";
	public static final String INFO_ID_EXAME = "idExame";

	/**
	 * Labels compared with the selected item of itens.itemExibirExportado; an item matching
	 * neither leaves both exported and unexported logs in the result.
	 */
	private static final String FILTRO_NAO_ENVIADO = "Não Enviados";
	private static final String FILTRO_ENVIADOS = "Enviados";

	/**
	 * A log matches a protocol when its eio_operacao text contains the protocol description
	 * wrapped in these two tags, checked with a SQL like pattern.
	 */
	public static final String TAG_INICIO = "<nomeintegracaooperadora>";
	public static final String TAG_FIM = "</nomeintegracaooperadora>";

	/**
	 * Copies one row into a new Registro; the column labels read here are the aliases selected by
	 * getSqlConsulta, so a label renamed on one side only makes the getter throw SQLException.
	 * JDBC returns 0 from getInt for a null pac_idade and false from getBoolean for a null
	 * eio_exportado.
	 */
	protected Registro montaDados(ResultSet rs) throws SQLException {
		Registro registro = new Registro();

		registro.setValor(INFO_FILIAL, rs.getString("fil_codigo"));
		registro.setValor(INFO_FILIAL_DESCRICAO, rs.getString("descricaoFilial"));
		registro.setValor(INFO_COD_REQUISICAO, rs.getString("req_codigo"));
		registro.setValor(INFO_COD_LOG, rs.getString("eio_codigo"));
		registro.setValor(INFO_EXPORTADO, rs.getBoolean("eio_exportado"));
		registro.setValor(INFO_XML_LOG, rs.getString("eio_operacao"));
		registro.setValor(INFO_DATA_LOG, rs.getString("eio_datahora"));
		registro.setValor(INFO_TIPO_OPERACAO, rs.getString("eio_tipooperacao"));
		registro.setValor(INFO_RETORNO, rs.getString("eio_retorno"));
		registro.setValor(INFO_SITUACAO, rs.getString("situacaoExame"));
		registro.setValor(INFO_COD_PACIENTE, rs.getString("pac_codigo"));
		registro.setValor(INFO_NOME_PACIENTE, rs.getString("pac_nome"));
		registro.setValor(INFO_COD_CONVENIO, rs.getString("con_codigo"));
		registro.setValor(INFO_DESC_CONVENIO, rs.getString("con_razao"));
		registro.setValor(INFO_IDADE, rs.getInt("pac_idade"));
		registro.setValor(INFO_MATRICULA, rs.getString("req_matricula"));
		registro.setValor(INFO_EXAME, rs.getString("exa_codigo"));
		registro.setValor(INFO_COD_MATERIAL, rs.getString("mco_codigo"));
		registro.setValor(INFO_DESC_MATERIAL, rs.getString("mco_abreviatura"));		
		registro.setValor(INFO_DESC_EXAME, rs.getString("descricaoExame"));
		registro.setValor(INFO_GUIA, rs.getString("req_guia"));
		registro.setValor(INFO_DATA_GUIA, rs.getString("exr_dataguia"));
		registro.setValor(INFO_AMB, rs.getString("cod_amb"));
		registro.setValor(INFO_CONFERENCIA, rs.getString("exr_dataassina"));
		registro.setValor(INFO_USR_CONFERENCIA, rs.getString("usr_codassina"));
		registro.setValor(INFO_DATA_REQUISICAO, rs.getString("req_data"));
		registro.setValor(CARTAO_SUS, rs.getString("req_cartaosus"));
		registro.setValor(INFO_SITUACAO_LOG, rs.getString("situacaoLog"));
		registro.setValor(INFO_OBS_REQUISICAO, rs.getString("observacao"));
		registro.setValor(INFO_ID_EXAME, rs.getString("cod_autorizacao"));		

		return registro;
	}

	/**
	 * Returns the select text for the log list of one protocol without running it. Rows come from
	 * exportaintegracaooperadora and every other table is left joined, so a log whose requisition,
	 * exam or patient is missing still appears with null columns.
	 */
	protected String getSqlConsulta(IntervaloData intervalo, Filtros itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,boolean filtraLogsRejeitados) {
		StringBuilder bui = new StringBuilder();

		bui.append("select distinct pa.pac_codigo ");
		bui.append(", pa.pac_nome");
		bui.append(", pac_idade");
		bui.append(", exr.exa_codigo");
		bui.append(", exr.mco_codigo");
		bui.append(", mco.mco_abreviatura");
		bui.append(", exr_situacao as situacaoExame");
		bui.append(", exr_dataassina");
		bui.append(", exr.usr_codassina");
		bui.append(", eio.con_codigo");
		bui.append(", con.con_razao");
		bui.append(", req.req_matricula");
		bui.append(", req.req_cartaosus");
		bui.append(", req.req_codigo");

		bui.append(", req.req_data");
		// The exam's own guide wins unless it is null or only blanks: for exr_guia '  ', TRIM
		// gives '', NULLIF turns that into null and COALESCE falls back to req.req_guia.
		bui.append(", COALESCE(NULLIF(TRIM(exr.exr_guia), '') ");
		bui.append(", req.req_guia) as req_guia");
		bui.append(", exr.exr_dataguia ");
		bui.append(", cast(req.req_dataguia as text) as req_dataguia");
		bui.append(", dtp.dtp_codamb as cod_amb");
		bui.append(", eio.fil_codigo ");
		bui.append(", eio_codigo");
		bui.append(", eio_exportado");
		bui.append(", eio_operacao");
		bui.append(", eio_tipooperacao");
		bui.append(", eio_retorno");
		bui.append(", eio_datahora");
		bui.append(", eio_situacao as situacaoLog ");
		bui.append(", fil.fil_descricao as descricaoFilial");
		bui.append(", e.exa_descricao as descricaoExame");
		bui.append(", req.req_obs as observacao");
		bui.append(", exr.exr_codautorizacao as cod_autorizacao");

		bui.append(" from exportaintegracaooperadora eio ");
		bui.append("left join filiais_postocoleta fil on eio.fil_codigo = fil.fil_codigo ");
		bui.append("left join requisicao req on req.fil_codigo = eio.fil_codigo and req.req_codigo = eio.req_codigo ");
		bui.append("left join examerequisicao exr on eio.fil_codigo = exr.fil_codigo and exr.req_codigo = req.req_codigo and eio.exa_codigo = exr.exa_codigo and eio.mco_codigo = exr.mco_codigo ");
		bui.append("left join materialcoleta mco on eio.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		bui.append("left join paciente pa on pa.fil_codigo = eio.fil_codigo and pa.pac_codigo = req.pac_codigo ");
		bui.append("left join convenios con on con.fil_codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
		bui.append("left join detalhetabelapreco dtp  on exr.fil_codigo = dtp.fil_codigo  and exr.exa_codigo = dtp.exa_codigo  ");
		bui.append("and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		bui.append("left join exames e on exr.fil_codigo = e.fil_codigo  and exr.exa_codigo = e.exa_codigo  ");
		// Each exclusion test also accepts null, so rows with no matching requisicao or
		// examerequisicao survive the left joins; a null eio_situacao is likewise kept while 'D'
		// is excluded.
		bui.append(" where (req.req_excluida is null or req.req_excluida = false) ");
		bui.append(" and (exr.exr_excluido is null or exr.exr_excluido = false)");
		bui.append(" and (eio.eio_situacao is null or eio.eio_situacao != '").append("D").append("') ");

		// Date bounds are added only when Funcoes.verificaData accepts the date, so an unset side
		// leaves the range open.
		if (Funcoes.verificaData(intervalo.dataInicial)) {
			bui.append(" and eio.eio_datahora >= '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", intervalo.dataInicial)).append("' ");
		}
		if (Funcoes.verificaData(intervalo.dataFinal)) {
			// The format pattern fixes the time at 23:59:59, so logs from the whole final day pass
			// the upper bound.
			bui.append(" and eio.eio_datahora <= ' ").append(Funcoes.formataData("yyyy-MM-dd 23:59:59", intervalo.dataFinal)).append("' ");
		}

		// Each selected filter becomes one OR group ANDed onto the query; the convênio filter
		// passes aspas false, which only changes the text for a null value, because
		// montarCondicaoComValor quotes every non-null value.
		if (itens.itemRequisicao.isSelected()) {
			addExpressao(bui, getExpressao("eio.req_codigo", itens.itemRequisicao.getSelecionadosAvancado(0), true));
		}

		if (itens.itemConvenio.isSelected()) {
			addExpressao(bui, getExpressao("eio.con_codigo", itens.itemConvenio.getSelecionados(0), false));
		}

		if (itens.itemPaciente.isSelected()) {
			addExpressao(bui, getExpressao("eio.pac_codigo", itens.itemPaciente.getSelecionados(0), true));
		}

		if (itens.itemExame.isSelected()) {
			addExpressao(bui, getExpressao("eio.exa_codigo", itens.itemExame.getSelecionados(0), true));
		}

		if (itens.itemFilial.isSelected()) {
			addExpressao(bui, getExpressao("eio.fil_codigo", itens.itemFilial.getSelecionados(0), true));
		}

		if (itens.itemSituacao.isSelected()) {
			addExpressao(bui, getExpressao("eio.eio_situacao", itens.itemSituacao.getSelecionados(0), true));
		}
		
		// Narrows the list to logs with situation 'R' in addition to any itemSituacao selection.
		if(filtraLogsRejeitados) {
			bui.append(" and eio.eio_situacao = 'R' ");
		}

		if (itens.itemExibirExportado.getSelectedItem().equals(FILTRO_ENVIADOS)) {
			bui.append(" and eio.eio_exportado in (true)");
		} else if (itens.itemExibirExportado.getSelectedItem().equals(FILTRO_NAO_ENVIADO)) {
			bui.append(" and eio.eio_exportado in (false)");
		} else {
			bui.append(" and eio.eio_exportado in (true, false)");
		}

		// For a protocol description ABC this appends like
		// '%<nomeintegracaooperadora>ABC</nomeintegracaooperadora>%'.
		bui.append(" and eio_operacao like '%").append(TAG_INICIO).append(protocolo.getDescricao()).append(TAG_FIM).append("%'");

		bui.append(" order by eio_codigo");

		return bui.toString();

	}

	/**
	 * Builds a parenthesized OR of equality tests over one column, or returns an empty string for
	 * a null column, a null array or no values, which addExpressao then ignores. Example: campo
	 * eio.con_codigo with values 10 and 2 gives (eio.con_codigo = '10' or eio.con_codigo = '2').
	 */
	protected String getExpressao(String campo, String[] valores, boolean aspas) {
		if (campo == null || valores == null || valores.length <= 0) {
			return "";
		}

		StringBuilder buf = new StringBuilder("(");

		for (int i = 0; i < valores.length; i++) {
			if (i > 0) {
				buf.append(" or ");
			}

			String condicao = montarCondicao(campo, aspas, valores[i]);

			buf.append(condicao);
		}

		return buf.append(")").toString();
	}

	/**
	 * Picks the empty-value form when Funcoes.textoVazio accepts the value, and the plain equality
	 * otherwise.
	 */
	private String montarCondicao(String campo, boolean aspas, String valor) {
		String condicao = "";
		if (Funcoes.textoVazio(valor)) {
			condicao = montarCondicaoParaVazio(campo, valor, aspas);
		} else {
			condicao = montarCondicaoComValor(campo, valor, aspas);
		}
		return condicao;
	}

	/**
	 * Wraps the equality in is not false, which in SQL is true when the comparison is true or
	 * unknown, so a row whose column is null still passes: for campo c and value '' the text is (c
	 * = '') is not false.
	 */
	private String montarCondicaoParaVazio(String campo, String valor, boolean aspas) {
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		buf.append(montarCondicaoComValor(campo, valor, aspas));
		buf.append(")");
		buf.append(" is not false");
		return buf.toString();
	}

	/**
	 * Emits campo = value, with single quotes whenever aspas is set or the value is non-null; a
	 * null value with aspas false is appended by StringBuilder as the bare word null.
	 */
	private String montarCondicaoComValor(String campo, String valor, boolean aspas) {
		StringBuilder buf = new StringBuilder();
		buf.append(campo);
		buf.append(" = ");
		boolean literal = aspas || valor != null;
		if (literal)
			buf.append('\'');
		// aspas simples duplicadas para não encerrar o literal SQL
		buf.append(valor != null ? valor.replace("'", "''") : valor);
		if (literal)
			buf.append('\'');
		return buf.toString();
	}

	/**
	 * Appends "and " before the expression when the builder already holds text, and a trailing
	 * space after it; in getSqlConsulta the builder is never empty here, so every filter is ANDed
	 * onto the where clause.
	 */
	protected void addExpressao(StringBuilder bui, String exp) {
		if (exp == null || exp.length() <= 0) {
			return;
		}

		if (bui.length() > 0) {
			bui.append("and ");
		}

		bui.append(exp);
		bui.append(' ');
	}

	/**
	 * Counts unsent logs of one protocol: eio_exportado false, requisition and exam not excluded,
	 * exam situation C, E or I, log situation null or outside the listed codes, and eio_operacao
	 * carrying the protocol tag. Because exr_situacao must match the in list, a log with no joined
	 * examerequisicao row is not counted despite the left join.
	 */
	public int consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo) throws IntegracaoException {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("");
		buf.append("select count(1) as logs from exportaintegracaooperadora eio ");
		buf.append("left join requisicao req on ");
		buf.append("req.req_codigo = eio.req_codigo  ");
		buf.append("and req.fil_codigo = eio.fil_codigo ");
		buf.append("left join examerequisicao exr on ");
		buf.append("exr.req_codigo = eio.req_codigo  ");
		buf.append("and exr.fil_codigo = eio.fil_codigo ");
		buf.append("and exr.exa_codigo = eio.exa_codigo ");
		buf.append("and exr.mco_codigo = eio.mco_codigo ");
		buf.append("where eio_exportado is false ");
		buf.append("and (req.req_excluida is null or req.req_excluida = false) ");

		buf.append("and (exr.exr_excluido is null or exr.exr_excluido = false) ");
		buf.append("and exr.exr_situacao in ('").append("C").append("', '").append("E").append("', '").append("I").append("') ");
		buf.append("and (eio.eio_situacao not in ('T', 'N', 'R', 'N', 'M', 'E') ");

		buf.append("or eio.eio_situacao is null) ");
		buf.append("and eio_operacao like '%").append(TAG_INICIO).append(protocolo.getDescricao()).append(TAG_FIM).append("%'");

		try {
			// A count query yields one row, so the result is that number; if no row came back, the
			// fall-through throw reports the failure instead of returning 0.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next())
				return rs.getInt("logs");
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}

		throw new IntegracaoException(0, "Não foi possível consultar logs para envio", "", true);
	}

}
