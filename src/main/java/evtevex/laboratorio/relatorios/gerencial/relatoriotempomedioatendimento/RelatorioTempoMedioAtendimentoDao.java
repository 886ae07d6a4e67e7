/*
 * Builds and runs a PostgreSQL report of laboratory turnaround times, grouped by branch and
 * insurer, from filter values set beforehand through the setters. Each filter array or date pair
 * that is set turns into one condition of a shared WHERE clause. That clause feeds two queries:
 * the main report in recuperarDados and the day count in getQuantidadeDiasComRequisicao. The main
 * query is assembled in a fixed order: the outer select, then a subquery that deduplicates one row
 * per exam request, and then the outer grouping and ordering. Filter state lives in instance
 * fields and is read each time SQL is built, so the setters must be called before the query
 * methods.
 */
package evtevex.laboratorio.relatorios.gerencial.relatoriotempomedioatendimento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelatorioTempoMedioAtendimentoDao {
	
	/**
	 * Branch codes for the mandatory first WHERE condition. filialIn replaces a null or empty
	 * value with the default branch, and the replacement stays for later calls.
	 */
	private String[] filiaisSelecionadas;
	private String[] conveniosSelecionados;
	private String[] setoresSelecionados;
	private String[] estacoesSelecionadas;
	private String[] coletasSelecionadas;
	private String[] examesSelecionados;
	private String[] materiaisSelecionados;
	/**
	 * Conselhos, CRMs and UFs form parallel arrays. Entry i of each one makes up one doctor in
	 * medicoIn.
	 */
	private String[] conselhosSelecionados;
	private String[] crmsSelecionados;
	private String[] ufsSelecionados;
	private String[] pacientesSelecionados;
	private String[] usuariosSelecionados;
	/**
	 * Dates and hours are raw strings and are checked only when the date condition is built.
	 */
	private String dataInicialInformada;
	private String dataFinalInformada;
	private String horaInicialInformada;
	private String horaFinalInformada;
	
	/**
	 * Runs the full report query and wraps each result row in a Registro, in the order given by
	 * getSqlOrderBy. The list is empty when no row matches.
	 */
	public List<Registro> recuperarDados() throws SQLException {
		ResultSet resultadoConsulta = Conexao.executeQuery(Conexao.getStatement(), 
				this.getSqlRelatorio());
		
		List<Registro> registros = new ArrayList<Registro>();
		while (resultadoConsulta.next()) {
			registros.add(new Registro(resultadoConsulta));
		}
		
		return registros;
	}
	
	/**
	 * The order of the parts matters. getSqlSelectSub opens "from ( select", and getSqlGroupBySub
	 * closes the subquery with ") as s". The outer group by and order by therefore refer to
	 * columns of s.
	 */
	private String getSqlRelatorio() {
		StringBuilder sqlRelatorio = new StringBuilder();
		sqlRelatorio.append(this.getSqlSelect());
		sqlRelatorio.append(this.getSqlSelectSub());
		sqlRelatorio.append(this.getSqlFromSub());
		sqlRelatorio.append(this.getSqlWhereSub());
		sqlRelatorio.append(this.getSqlGroupBySub());
		sqlRelatorio.append(this.getSqlGroupBy());
		sqlRelatorio.append(this.getSqlOrderBy());
		return sqlRelatorio.toString();
	}
	
	/**
	 * Outer aggregates per branch and insurer. Each age() gives the interval between two stage
	 * timestamps, and sum, min or max then combines those intervals. coalesce turns a null
	 * aggregate into a zero interval, for example when every exr_dataimpresso in the group is
	 * null. The six media columns come back as the constant 0 from this query.
	 */
	private String getSqlSelect() {
		StringBuilder sqlSelect = new StringBuilder("select ");
		sqlSelect.append("s.fil_codigo as codigofilial, ");
		sqlSelect.append("s.fil_descricao as descricaofilial, ");
		sqlSelect.append("s.con_codigo as codigoconvenio, ");
		sqlSelect.append("s.con_fantasia as fantasiaconvenio, ");
		// Counts distinct concatenations of request, exam and material code, so an exam that
		// repeats on the same request and material counts once.
		sqlSelect.append("count(distinct(s.req_codigo || s.exa_codigo || s.mco_codigo)) as quantidadeexamerequisicao, ");
		sqlSelect.append("count(distinct(s.req_codigo)) as quantidaderequisicao,  ");
		// The request date plus the request time forms the timestamp the request was opened. Every
		// stage interval is measured either from it or from the stage before.
		sqlSelect.append("coalesce(sum(age(s.exr_datamaterial, (s.req_data + s.req_hora))),'00:00:00') as tempototalatecoletaexame, ");
		sqlSelect.append("coalesce(sum(age(s.exr_datadigita, s.exr_datamaterial)),'00:00:00') as tempototalatedigitacaoexame, ");
		sqlSelect.append("coalesce(sum(age(s.exr_dataassina, s.exr_datadigita)),'00:00:00') as tempototalateconferenciaexame, ");
		sqlSelect.append("coalesce(sum(age(s.exr_dataimpresso, s.exr_dataassina)), '00:00:00') as tempototalateimpressaoexame, ");
		sqlSelect.append("coalesce(sum(age(s.exr_dataimpresso, (s.req_data + s.req_hora))),'00:00:00') as somatempototalateimpressaoexame, ");
		sqlSelect.append("coalesce(sum(age(s.exr_dataassina, (s.req_data + s.req_hora))), '00:00:00') as somatempototalateconferenciaexame, ");
		sqlSelect.append("coalesce(min(age(s.exr_dataentreguerst, (s.req_data + s.req_hora))),'00:00:00') as mediaTempoMinimoEntregaExame, ");
		sqlSelect.append("coalesce(max(age(s.exr_dataentreguerst, (s.req_data + s.req_hora))),'00:00:00') as mediaTempoMaximoEntregaExame, ");
		sqlSelect.append("0 as mediatempototalatecoletaexame, ");
		sqlSelect.append("0 as mediatempototalatedigitacaoexame, ");
		sqlSelect.append("0 as mediatempototalateconferenciaexame, ");
		sqlSelect.append("0 as mediatempototalateimpressaoexame, ");
		sqlSelect.append("0 as mediaTempoTotalColetaAteImpressaoExameRequisicao, ");
		sqlSelect.append("0 as mediaTempoTotalColetaAteImpressaoExameRequisicaoDia ");
		return sqlSelect.toString();
	}
	
	/**
	 * The subquery keeps only the columns that the outer select aggregates or groups by.
	 */
	private String getSqlSelectSub() {
		StringBuilder sqlSelectSub = new StringBuilder(" from ( select ");
		sqlSelectSub.append("filial.fil_codigo, filial.fil_descricao, c.con_codigo, c.con_fantasia, er.req_codigo, er.exa_codigo, er.mco_codigo, ");
		sqlSelectSub.append("r.req_data, r.req_hora, er.exr_datamaterial, er.exr_datadigita, er.exr_dataassina, er.exr_dataimpresso, er.exr_dataentreguerst ");
		return sqlSelectSub.toString();
	}
	
	/**
	 * Joins requisicao to its exams, branch, insurer and exam sectors. The examesetor join can
	 * repeat an exam once per sector. Grouping the subquery by every selected column removes those
	 * repeats, so the sums are not multiplied.
	 */
	private String getSqlFromSub() {
		StringBuilder sqlFrom = new StringBuilder("from ");
		sqlFrom.append("requisicao r left join examerequisicao er ");
		sqlFrom.append("on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
		sqlFrom.append("left join filiais_postocoleta filial ");
		sqlFrom.append("on r.fil_codigo = filial.fil_codigo ");
		sqlFrom.append("left join convenios c  ");
		sqlFrom.append("on r.fil_codigo = c.fil_codigo and r.con_codigo = c.con_codigo ");
		sqlFrom.append("left join examesetor es ");
		sqlFrom.append("on er.fil_codigo = es.fil_codigo and er.exa_codigo = es.exa_codigo ");
		return sqlFrom.toString();
	}
	
	/**
	 * The branch condition always comes first and has no leading " and ". Every later condition is
	 * either empty or begins with " and ", so the clause stays valid whichever filters are set.
	 */
	private String getSqlWhereSub() {
		StringBuilder sqlWhere = new StringBuilder("where ");
		sqlWhere.append(this.filialIn());
		sqlWhere.append(this.convenioIn());
		sqlWhere.append(this.setorIn());
		sqlWhere.append(this.estacaoIn());
		sqlWhere.append(this.coletaIn());
		sqlWhere.append(this.exameIn());
		sqlWhere.append(this.materialColetadoIn());
		sqlWhere.append(this.pacienteIn());
		sqlWhere.append(this.usuarioIn());
		sqlWhere.append(this.medicoIn());
		sqlWhere.append(this.dataBetween());
		sqlWhere.append(" and r.req_excluida = false");
		// Rows with no matching examerequisicao have a null exr_excluido, and this comparison
		// excludes them despite the left join.
		sqlWhere.append(" and er.exr_excluido = false");
		return sqlWhere.toString();
	}
	
	private String getSqlGroupBy() {
		StringBuilder groupBy = new StringBuilder(" group by ");
		groupBy.append("s.fil_codigo, s.fil_descricao, s.con_codigo,s.con_fantasia ");
		return groupBy.toString();
	}
	
	/**
	 * Configura a Clausula Group By da Subconsulta
	 */
	private String getSqlGroupBySub() {
		StringBuilder groupBySub = new StringBuilder(" group by ");
		groupBySub.append(" filial.fil_codigo, filial.fil_descricao, c.con_codigo, c.con_fantasia, er.req_codigo, er.exa_codigo, er.mco_codigo, ");
		groupBySub.append("r.req_data, r.req_hora, er.exr_datamaterial, er.exr_datadigita, er.exr_dataassina, er.exr_dataimpresso, er.exr_dataentreguerst ) as s ");
		return groupBySub.toString();
	}
	
	private String getSqlOrderBy() {
		StringBuilder orderBy = new StringBuilder(" order by ");
		orderBy.append("s.fil_codigo, s.con_codigo");
		return orderBy.toString();
	}
	
	/**
	 * Mutates filiaisSelecionadas as a side effect. A report run with no branch filter therefore
	 * keeps the default branch for the day-count query as well.
	 */
	private String filialIn() {
		StringBuilder filialIn = new StringBuilder("r.fil_codigo in(");		
		//Caso a filial não tenha sido informada utiliza-se a filial padrão
		if (this.filiaisSelecionadas == null || this.filiaisSelecionadas.length <= 0) {
			this.filiaisSelecionadas = new String[] { Variaveis.filialPadrao };
		}
		
		filialIn.append(this.getCondicoesIntegerIn(this.filiaisSelecionadas));
		
		return filialIn.toString();
	}
	
	/**
	 * Each optional numeric filter adds its " in (" prefix only when the array is non-null and
	 * non-empty. getCondicoesIntegerIn supplies the quoted list and the closing parenthesis.
	 */
	private String convenioIn() {
		StringBuilder convenioIn = new StringBuilder();
		if (this.conveniosSelecionados != null && this.conveniosSelecionados.length > 0) {
			convenioIn.append(" and r.con_codigo in (");
			convenioIn.append(this.getCondicoesIntegerIn(this.conveniosSelecionados));
		}
		return convenioIn.toString();
	}
	
	private String setorIn() {
		StringBuilder setorIn = new StringBuilder();
		if (this.setoresSelecionados != null && this.setoresSelecionados.length > 0) {
			setorIn.append(" and es.set_codigo in (");
			setorIn.append(this.getCondicoesIntegerIn(this.setoresSelecionados));
		}
		return setorIn.toString();
	}
	
	private String estacaoIn() {
		StringBuilder estacaoIn = new StringBuilder();
		if (this.estacoesSelecionadas != null && this.estacoesSelecionadas.length > 0) {
			estacaoIn.append(" and r.est_codigo in (");
			estacaoIn.append(this.getCondicoesIntegerIn(this.estacoesSelecionadas));
		}
		return estacaoIn.toString();
	}
	
	/**
	 * String filters open with " in ('". getCondicoesStringIn then ends each value with "','" or,
	 * for the last one, "'", and adds ")". For example, {"A","B"} gives " and r.col_codigo in
	 * ('A','B')".
	 */
	private String coletaIn() {
		StringBuilder coletaIn = new StringBuilder();
		if (this.coletasSelecionadas != null && this.coletasSelecionadas.length > 0) {
			coletaIn.append(" and r.col_codigo in ('");
			coletaIn.append(this.getCondicoesStringIn(this.coletasSelecionadas));
		}
		return coletaIn.toString();
	}
	
	private String exameIn() {
		StringBuilder exameIn = new StringBuilder();
		if (this.examesSelecionados != null && this.examesSelecionados.length > 0) {
			exameIn.append(" and er.exa_codigo in ('");
			exameIn.append(this.getCondicoesStringIn(this.examesSelecionados));
		}
		return exameIn.toString();
	}
	
	private String materialColetadoIn() {
		StringBuilder materialColetadoIn = new StringBuilder();
		if (this.materiaisSelecionados != null && this.materiaisSelecionados.length > 0) {
			materialColetadoIn.append(" and er.mco_codigo in (");
			materialColetadoIn.append(this.getCondicoesIntegerIn(this.materiaisSelecionados));
		}
		return materialColetadoIn.toString();
	}
	
	private String pacienteIn() {
		StringBuilder pacienteIn = new StringBuilder();
		if (this.pacientesSelecionados != null && this.pacientesSelecionados.length > 0) {
			pacienteIn.append(" and r.pac_codigo in (");
			pacienteIn.append(this.getCondicoesIntegerIn(this.pacientesSelecionados));
		}
		return pacienteIn.toString();
	}
	
	private String usuarioIn() {
		StringBuilder usuarioIn = new StringBuilder();
		if (this.usuariosSelecionados != null && this.usuariosSelecionados.length > 0) {
			usuarioIn.append(" and r.usr_codigo in ('");
			usuarioIn.append(this.getCondicoesStringIn(this.usuariosSelecionados));
		}
		return usuarioIn.toString();
	}
	
	/**
	 * Builds one (conselho, UF, CRM) triple per index, joined with " or ". The loop length comes
	 * from conselhosSelecionados, so ufsSelecionados and crmsSelecionados need at least as many
	 * entries. For example, two conselhos give " and ((...) or (...))".
	 */
	private String medicoIn() {
		StringBuilder medicoIn = new StringBuilder();
		if (this.medicoSelecionado()) {
			medicoIn.append(" and (");
			for (int i = 0; i < this.conselhosSelecionados.length; i++) {
				medicoIn.append((i == 0) ? "" : " or ");
				medicoIn.append("(r.med_conselho = '").append(this.escapaAspas(this.conselhosSelecionados[i]));
				medicoIn.append("' and r.med_uf = '").append(this.escapaAspas(this.ufsSelecionados[i]));
				medicoIn.append("' and r.med_crm = '").append(this.escapaAspas(this.crmsSelecionados[i]));
				medicoIn.append("')");
			}
			medicoIn.append(")");
		}
		return medicoIn.toString();
	}
	
	/**
	 * Duplica as aspas simples para uso seguro do valor dentro de um literal SQL.
	 */
	private String escapaAspas(String valor) {
		return valor == null ? null : valor.replaceAll("'", "''");
	}
	
	/**
	 * Adds the date range only when both dates pass Funcoes.verificaData. The dates are
	 * reformatted to yyyy-MM-dd, and an hour is appended to each bound before the range is
	 * compared with the request timestamp.
	 */
	private String dataBetween() {
		StringBuilder data = new StringBuilder();
		
		if (this.datasInformadas()) {
			String horaInicial = this.getHoraInicial();
			String horaFinal = this.getHoraFinal();
			data.append(" and (r.req_data + r.req_hora) between '");
			data.append(Funcoes.formataData("yyyy-MM-dd", this.dataInicialInformada)).append(" ").append(horaInicial).append("'");
			data.append(" and '");
			data.append(Funcoes.formataData("yyyy-MM-dd", this.dataFinalInformada)).append(" ").append(horaFinal).append("'");
		}
		return data.toString();
	}
	
	/**
	 * Both dates are required. If only one is valid, no date filter is applied at all.
	 */
	private boolean datasInformadas() {
		return (this.dataInicialInformada != null && Funcoes.verificaData(this.dataInicialInformada) && 
				this.dataFinalInformada != null && Funcoes.verificaData(this.dataFinalInformada));
	}
	
	/**
	 * A missing or invalid start hour becomes "00:00", so the range starts at the beginning of the
	 * initial day.
	 */
	private String getHoraInicial() {
		return (this.horaInicialInformada != null && Funcoes.verificaHora(this.horaInicialInformada) ? 
				this.horaInicialInformada : "00:00");
	}
	
	/**
	 * A missing or invalid end hour becomes "23:59", so the range covers the final day up to its
	 * last minute.
	 */
	private String getHoraFinal() {
		return (this.horaFinalInformada != null && Funcoes.verificaHora(this.horaFinalInformada) ? 
				this.horaFinalInformada : "23:59");
	}
	
	/**
	 * Os valores vão entre aspas (com aspas escapadas) para que não sejam interpretados como SQL;
	 * o banco converte o literal para o tipo numérico da coluna.
	 */
	private String getCondicoesIntegerIn(String[] condicoesInteger) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < condicoesInteger.length; i++) {
			sb.append("'").append(this.escapaAspas(condicoesInteger[i])).append("'");
			if (i < condicoesInteger.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Doubles each single quote first and then trims the value. The caller supplies the opening
	 * quote, and the quote that closes each value comes from the separator. {" X "} gives "X')".
	 */
	private String getCondicoesStringIn(String[] condicoesString) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < condicoesString.length; i++) {
			sb.append(condicoesString[i].replaceAll("'", "''").trim());
			sb.append((i < condicoesString.length - 1) ? "','" : "'");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Loads the stored layout text for the given report code from relatoriosistema. Returns an
	 * empty string when no row matches, and uses only the first row if more exist.
	 */
	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		String layout = "";
		StringBuilder builder = new StringBuilder();
		builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
		builder.append(codigoModuloAcesso);
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());
		if (rs.next()) {
			layout = rs.getString("rel_xml"); 
		}
		
		return layout;
	}
	
	/**
	 * Retorna a quantidade de dias com requisição no intervalo de data informado
	 * 
	 * @return int
	 * @throws SQLException
	 */
	public int getQuantidadeDiasComRequisicao() throws SQLException {
		int quantidadeDiasComRequisicao = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("select count(distinct(r.req_data)) as quantidadeDias ");
		builder.append(this.getSqlFromSub());
		builder.append(this.getSqlWhereSub());
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());
		if (rs.next()) {
			quantidadeDiasComRequisicao = rs.getInt("quantidadeDias");
		}
		return quantidadeDiasComRequisicao;
	}
	
	/**
	 * The doctor filter is applied only when all three parallel arrays are non-null and non-empty.
	 * If any one of them is missing, the doctor condition is dropped completely.
	 */
	private boolean medicoSelecionado() {
		return (this.conselhosSelecionados != null && this.conselhosSelecionados.length > 0 &&
				this.ufsSelecionados != null && this.ufsSelecionados.length > 0 &&
				this.crmsSelecionados != null && this.crmsSelecionados.length > 0);
	}

	/**
	 * @param filiaisSelecionadas the filiaisSelecionadas to set
	 */
	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}

	/**
	 * @param conveniosSelecionados the conveniosSelecionados to set
	 */
	public void setConveniosSelecionados(String[] conveniosSelecionados) {
		this.conveniosSelecionados = conveniosSelecionados;
	}

	/**
	 * @param setoresSelecionados the setoresSelecionados to set
	 */
	public void setSetoresSelecionados(String[] setoresSelecionados) {
		this.setoresSelecionados = setoresSelecionados;
	}

	/**
	 * @param estacoesSelecionadas the estacoesSelecionadas to set
	 */
	public void setEstacoesSelecionadas(String[] estacoesSelecionadas) {
		this.estacoesSelecionadas = estacoesSelecionadas;
	}

	/**
	 * @param coletasSelecionadas the coletasSelecionadas to set
	 */
	public void setColetasSelecionadas(String[] coletasSelecionadas) {
		this.coletasSelecionadas = coletasSelecionadas;
	}

	/**
	 * @param examesSelecionados the examesSelecionados to set
	 */
	public void setExamesSelecionados(String[] examesSelecionados) {
		this.examesSelecionados = examesSelecionados;
	}

	/**
	 * @param materiaisSelecionados the materiaisSelecionados to set
	 */
	public void setMateriaisSelecionados(String[] materiaisSelecionados) {
		this.materiaisSelecionados = materiaisSelecionados;
	}

	/**
	 * @return the conselhosSelecionados
	 */
	public String[] getConselhosSelecionados() {
		return conselhosSelecionados;
	}

	/**
	 * @param conselhosSelecionados the conselhosSelecionados to set
	 */
	public void setConselhosSelecionados(String[] conselhosSelecionados) {
		this.conselhosSelecionados = conselhosSelecionados;
	}

	/**
	 * @param crmsSelecionados the crmsSelecionados to set
	 */
	public void setCrmsSelecionados(String[] crmsSelecionados) {
		this.crmsSelecionados = crmsSelecionados;
	}

	/**
	 * @param ufsSelecionados the ufsSelecionados to set
	 */
	public void setUfsSelecionados(String[] ufsSelecionados) {
		this.ufsSelecionados = ufsSelecionados;
	}

	/**
	 * @param pacientesSelecionados the pacientesSelecionados to set
	 */
	public void setPacientesSelecionados(String[] pacientesSelecionados) {
		this.pacientesSelecionados = pacientesSelecionados;
	}

	/**
	 * @param usuariosSelecionados the usuariosSelecionados to set
	 */
	public void setUsuariosSelecionados(String[] usuariosSelecionados) {
		this.usuariosSelecionados = usuariosSelecionados;
	}
	
	/**
	 * These setters store the strings as given. Invalid values are skipped later by
	 * datasInformadas, getHoraInicial and getHoraFinal rather than rejected here.
	 */
	public void setDataInicialInformada(String dataInicialInformada) {
		this.dataInicialInformada = dataInicialInformada;
	}
	
	public void setDataFinalInformada(String dataFinalInformada) {
		this.dataFinalInformada = dataFinalInformada;
	}
	
	public void setHoraInicialInformada(String horaInicialInformada) {
		this.horaInicialInformada = horaInicialInformada;
	}
	
	public void setHoraFinalInformada(String horaFinalInformada) {
		this.horaFinalInformada = horaFinalInformada;
	}
}
