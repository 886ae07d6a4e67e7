/*
 * Reads and writes convênio records per filial through JDBC. It offers single-record lookups by
 * filial and code or by an attribute map, and single-column reads of policy, billing and
 * integration settings. It counts exam requisitions and reads per-exam cota quantities used to
 * check limits, and it fully rewrites a convênio's cota, situação, health-unit and TISS
 * web-service settings. Most reads prepare SQL on a statement taken from Conexao, while every
 * write goes through executa, which binds values by position and closes its statement. The cota
 * list readers call the service layer once per row to build the related VOs.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameSituacaoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaUnidadeSaudeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.service.cadastro.exame.MaterialColetaService;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.service.cadastro.exame.SituacaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvenioDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	/**
	 * Always returns null; no single-key bean lookup is offered for convênios.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String id) throws ThreadDaoException {
		return null;

	}

	/**
	 * Always returns null whatever filial and id are passed.
	 */
	@Deprecated
	public AbstractThreadBean getBean(String filial, String id)
			throws ThreadDaoException {
		return null;
	}

	/**
	 * Concatenates both keys into the filter, so filial "1" and id "25" give " where fil_codigo =
	 * 1 and con_codigo = 25". A VO is returned only when exactly one row matches, and null when
	 * there are none or several.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String id)
			throws ThreadDaoException {
		String where = " where fil_codigo = " + filial + " and con_codigo = "
				+ id;
		Set convenios = loadVO(ConvenioVO.class, where);
		if (convenios == null || convenios.size() == 0
				|| convenios.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) convenios.toArray()[0];
		}
	}

	/*
	 * Metodo para retorno de valor no modo VO, deverá sempre retornar a
	 * Variaveis.filialPadrao
	 */
	@Override
	public AbstractThreadVO getVO(String id) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, id);
	}

	/**
	 * Each map entry becomes "key=value", with the value converted by getValorParaBanco, and the
	 * entries are joined with " and ". For example, fil_codigo→1 plus con_codigo→25 gives " where
	 * fil_codigo=1 and con_codigo=25", in the map's iteration order. The bean is returned only
	 * when exactly one row matches, otherwise null.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> parametros)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String atributo : parametros.keySet()) {
			wheres.add(atributo + "=" + getValorParaBanco(parametros.get(atributo)));
		}
		Set aux = load(ConvenioBean.class, " where " + StringUtil.implode(wheres, " and "));
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (ConvenioBean) aux.toArray()[0];
		}
	}

	/**
	 * Builds the same map-derived filter as getBean(Map) but loads VOs instead of beans, again
	 * returning one only when the match is unique.
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> parametros)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String atributo : parametros.keySet()) {
			wheres.add(atributo + "=" + getValorParaBanco(parametros.get(atributo)));
		}
		Set aux = loadVO(ConvenioVO.class, " where " + StringUtil.implode(wheres, " and "));
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (ConvenioVO) aux.toArray()[0];
		}
	}

	/**
	 * Links the discount row to the user through the user's tipousuario. It returns the
	 * cde_desconto of the first row, or null when the user's type has no discount for this filial
	 * and convênio.
	 */
	public BigDecimal getValorMaximoDescontoUsuario(String filial,
			String convenio, String usuario) throws SQLException {

		BigDecimal retorno = null;

		StringBuilder buf = new StringBuilder();
		buf.append(" select cde_desconto as desconto ");
		buf.append("   from conveniodesconto cde ");
		buf.append("   join tipousuario tpu on cde.tpu_codigo = tpu.tpu_codigo ");
		buf.append("   join usuario usr on tpu.tpu_codigo = usr.tpu_codigo ");
		buf.append("  where cde.fil_codigo = ? ");
		buf.append("    and cde.con_codigo = ? ");
		buf.append("    and usr.usr_codigo = ? ");

		PreparedStatement ps = prepararConsulta(buf.toString());
		// filial and convenio arrive as strings and are bound as SQL INTEGER, so they must hold
		// numeric text.
		ps.setObject(1, filial, Types.INTEGER);
		ps.setObject(2, convenio, Types.INTEGER);
		ps.setString(3, usuario);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			retorno = rs.getBigDecimal("desconto");
		}

		return retorno;
	}

	/**
	 * The branch filter uses Variaveis.filialPadrao, not the filial argument. The result is null
	 * when no convênio row matches.
	 */
	public FaturamentoEletronico getProtocoloEletronico(String filial,
			String codigoConvenio) throws SQLException {
		FaturamentoEletronico retorno = null;

		StringBuilder buf = new StringBuilder();
		buf.append(" select con_faturaeletronica ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and con_codigo = ? ");

		PreparedStatement ps = prepararConsulta(buf.toString());
		ps.setObject(1, codigoConvenio, Types.INTEGER);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			// The con_faturaeletronica column holds XML; only its "protocolo" value is extracted,
			// and that value selects the handler that FabricaFaturaEletronica builds.
			String xml = rs.getString("con_faturaeletronica");

			String protocolo = StringUtil.getValor(xml, "protocolo");

			retorno = FabricaFaturaEletronica
					.novoFaturamentoEletronico(protocolo);
		}

		return retorno;
	}

	/**
	 * Retorna se o convenio utiliza cota exame
	 */
	public boolean getConvenioUtilizaCotaExame(String filial, String convenio)
			throws SQLException {
		// The result is true only when con_tipopolitica equals "E", ignoring case. It is false
		// when no row exists or the column is empty.
		StringBuilder buf = new StringBuilder();

		buf.append(" select con_tipopolitica ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ? ");
		buf.append("    and con_codigo = ? ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;

		try{
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setObject(1, filial, Types.INTEGER);
			ps.setObject(2, convenio, Types.INTEGER);
			ResultSet rs = ps.executeQuery();
	
			if (!rs.next()) {
				return false;
			}
	
			String tipoPolitica = rs.getString("con_tipopolitica");
	
			if (Funcoes.textoVazio(tipoPolitica)) {
				return false;
			}
	
			return tipoPolitica.equalsIgnoreCase("E");
		}
		finally{
			if (ps != null) {
				ps.close();
			}
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Retorna o tipo de integração operadora de saude informada no convenio
	 * 
	 * @throws SQLException
	 */
	public static String getTipoIntegracaoOperadoraSaude(
			java.sql.Statement statement, String codigoFilial,
			String codigoConvenio) throws SQLException {

		// Prepares the query on the caller's statement's connection and leaves that statement
		// open. It returns null both when the convênio row is missing and when the integration
		// type is blank.
		StringBuilder buf = new StringBuilder();

		buf.append(" select con_tipointegracaooperadora ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ? ");
		buf.append("    and con_codigo = ? ");

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			ps = statement.getConnection().prepareStatement(buf.toString());
			ps.setObject(1, codigoFilial, Types.INTEGER);
			ps.setObject(2, codigoConvenio, Types.INTEGER);
			rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			String codigoIntegracao = rs.getString("con_tipointegracaooperadora");

			if (Funcoes.textoVazio(codigoIntegracao)) {
				return null;
			}

			return codigoIntegracao;
		} finally {
			// Only the result set and prepared statement created here are closed, because the
			// caller owns the statement.
			DBUtil.fecharResultSet(rs);
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * Returns "" when no convênio row matches. When the row exists but the column is SQL NULL, it
	 * returns null, because that is what ResultSet.getString gives for NULL.
	 */
	public String getXmlDoConvenio(String filial, String codigoConvenio) throws SQLException{
		String xml = "";
		
		StringBuilder sql = new StringBuilder();
		sql.append("select con_faturaeletronica from convenios ");
		sql.append("where fil_codigo = ? ");
		sql.append(" and con_codigo = ? ");
		
		Statement st = Conexao.getStatement();
		
		PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
		ps.setObject(1, filial, Types.INTEGER);
		ps.setObject(2, codigoConvenio, Types.INTEGER);
		ResultSet rs = ps.executeQuery();
		
		if(rs.next()){
			xml = rs.getString("con_faturaeletronica");
		}
		
		return xml;
	}
	
	/**
	 * filial, codigo and politica are appended as they are. politica therefore has to arrive
	 * already written as a SQL literal, for example the quoted policy code, or the query will not
	 * parse.
	 */
	public List<ConvenioCotaExameBean> retornaConvenioCotaExame(Integer filial, int codigo, String politica) throws Exception
	{
		List<ConvenioCotaExameBean> list = new ArrayList<ConvenioCotaExameBean>();

		StringBuilder buf = new StringBuilder();

		buf.append(" select ");
		buf.append("        c.exa_codigo, c.fil_codigo, c.met_codigo, c.mco_codigo, c.cct_quantidade, c.con_codigo ");
		buf.append("   from conveniocotaexame c ");
		buf.append("   join convenios con on c.fil_codigo = con.fil_codigo and c.con_codigo = con.con_codigo  ");
		buf.append(" where c.fil_codigo = ").append(filial);
		buf.append(" and c.con_codigo = ").append(codigo);
		buf.append(" and con.con_tipopolitica = ").append(politica);

		Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf
				.toString());

		while (rs.next()) {
			ConvenioCotaExameBean con = new ConvenioCotaExameBean();

			// Each result row triggers separate service lookups for exame, filial, metodologia,
			// material and convênio, so the cost grows with the number of rows.
			ExameVO exameVO = (ExameVO) new ExameService().getVO(rs.getString("exa_codigo"));
			// The filial VO always comes from Variaveis.filialPadrao, not from the row's
			// fil_codigo column.
			FilialVO filialVO = (FilialVO) new FilialService().get(Variaveis.filialPadrao).toVO();
			MetodologiaVO metodologiaVO = (MetodologiaVO) new MetodologiaService().getVO(rs.getString("met_codigo"));
			MaterialColetaVO materialColetaVO = (MaterialColetaVO) new MaterialColetaService().getVO(rs.getString("mco_codigo"));
			ConvenioVO convenioVO = (ConvenioVO) new ConvenioService().getVO(rs.getString("con_codigo"));
			
			con.setExame(exameVO);
			con.setFilial(filialVO);
			con.setCodigo(convenioVO);
			con.setMaterialColeta(materialColetaVO);
			con.setMetodologia(metodologiaVO);
			// The quantity is read as text and parsed as a double. A NULL cct_quantidade would
			// make Double.parseDouble throw.
			con.setQuantidade(Double.parseDouble(rs.getString("cct_quantidade")));
			
			list.add(con);
		}

		return list;
	}
	
	/**
	 * Returns the first matching cct_quantidade as an int, or 0 when no cota row matches. The
	 * exame and material filters are added only when those arguments are non-null.
	 */
	public int retornaConvenioCotaExameQuantidade(Integer filial, int codigo, String politica, String exame, Integer material) throws Exception
	{
		StringBuilder buf = new StringBuilder();

		buf.append(" select ");
		buf.append("    c.cct_quantidade ");
		buf.append("   from conveniocotaexame c ");
		buf.append("   join convenios con on c.fil_codigo = con.fil_codigo and c.con_codigo = con.con_codigo  ");
		buf.append(" where c.fil_codigo = ").append(filial);
		buf.append(" and c.con_codigo = ").append(codigo);
		buf.append(" and con.con_tipopolitica = ").append(politica);
		
		// exame is the only bound placeholder, so its index is always 1. The placeholder here and
		// the binding below must be added or removed together.
		if (exame != null){
			buf.append(" and c.exa_codigo = ?");
		}
		if (material != null){
			buf.append(" and c.mco_codigo = ").append(material);
		}

		Conexao.getStatement();
		PreparedStatement ps = prepararConsulta(buf.toString());
		if (exame != null){
			ps.setString(1, exame);
		}
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			return rs.getInt("cct_quantidade");
		}

		return 0;
	}
	
	/**
	 * codigo is bound as SQL INTEGER, while filial and politica are concatenated, so politica
	 * needs the same literal form as in retornaConvenioCotaExame.
	 */
	public List<ConvenioCotaExameSituacaoBean> retornaConvenioCotaExameSituacao(Integer filial, String codigo, String politica) throws Exception
	{
		List<ConvenioCotaExameSituacaoBean> listaSituacao = new ArrayList<ConvenioCotaExameSituacaoBean>();
		StringBuilder buf = new StringBuilder();

		buf.append(" select ");
		buf.append(" c.fil_codigo, c.sit_codigo, c.con_codigo ");
		buf.append("   from conveniocotaexamesituacao c ");
		buf.append("   join convenios con on c.fil_codigo = con.fil_codigo and c.con_codigo = con.con_codigo  ");
		buf.append(" where c.fil_codigo = ").append(filial);
		buf.append(" and c.con_codigo = ?");
		buf.append(" and con.con_tipopolitica = ").append(politica);

		Conexao.getStatement();
		PreparedStatement ps = prepararConsulta(buf.toString());
		ps.setObject(1, codigo, Types.INTEGER);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			ConvenioCotaExameSituacaoBean c = new ConvenioCotaExameSituacaoBean();

			// Unlike retornaConvenioCotaExame, the filial VO here is built from the row's own
			// fil_codigo.
			FilialVO filialVO = (FilialVO) new FilialService().get(rs.getString("fil_codigo")).toVO();
			ConvenioVO convenioVO = (ConvenioVO) new ConvenioService().getVO(rs.getString("con_codigo"));
			SituacaoVO situacaoVO = (SituacaoVO) new SituacaoService().getVO(rs.getString("sit_codigo")); 
						
			c.setFilial(filialVO);
			c.setConvenio(convenioVO);
			c.setSituacao(situacaoVO);
			listaSituacao.add(c);
		}

		return listaSituacao;
	}	
	
	/**
	 * Counts the examerequisicao rows for the convênio, filial, exam and material whose
	 * requisition is billed in the same calendar month as dataFaturamento. It returns 0 without
	 * querying when either code is negative or codigoExame is null.
	 */
	public int quantidadeRequisicaoPorPeriodoMes(int codigoFilial, int codigoConvenio, String codigoExame, int codigoMaterial, boolean useAgendamentoCota, Date dataFaturamento, Integer codigoRequisicao) throws Exception {
		int ret = 0;
		
		if (codigoFilial < 0 || codigoConvenio < 0 || codigoExame == null){
			return ret;
		}		

		StringBuilder buf = new StringBuilder();

		buf.append(" select COUNT(1) as qtde  ");
		buf.append(" from examerequisicao exr  ");
		buf.append(" join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		//left join seguinte, para capturar os agendamentos
		if(useAgendamentoCota) {
			// Only bookings whose cancellation time is null join, so cancelled agendamentos never
			// keep a requisition in the count.
			buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
		}
		buf.append(" where req.con_codigo =  ").append(codigoConvenio);
		buf.append(" and exr.fil_codigo = ").append(codigoFilial);
		buf.append(" and exr.exa_codigo = ?");
		buf.append(" and exr.mco_codigo = ").append(codigoMaterial);
		// dataFaturamento is formatted as year-month with "-01" appended, so any day in a month
		// becomes that month's first day. That matches date_trunc('month', req_dtfatura) for every
		// requisition billed in the month.
		buf.append(" and date_trunc('month', req_dtfatura) = cast('").append(Funcoes.formataData("yyyy-MM", dataFaturamento)).append("-01' as timestamp) ");
		
		if(useAgendamentoCota) {
			// With agendamento counting on, a requisition marked excluded is still counted when it
			// has an active booking. Without it, excluded requisitions are always left out.
			buf.append(" AND (NOT req.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
		} else {
			buf.append(" and not req.req_excluida");
		}
		
		// When a requisition code is given, that requisition is left out of the count.
		if(codigoRequisicao != null) {
			buf.append(" and req.req_codigo <> ").append(codigoRequisicao);
		}

		PreparedStatement ps = prepararConsulta(buf.toString());
		ps.setString(1, codigoExame);
		ResultSet rs = ps.executeQuery();

		if (rs.next())
			ret = rs.getInt("qtde");

		return ret;
	}
	
	/**
	 * Returns the latest fat_datahora among non-cancelled faturas that include this exam and
	 * material for the convênio and filial. MAX still yields one row when nothing matches, and its
	 * NULL value makes the result null.
	 */
	public Date retornaDataHoraUltimoFaturamento(int codigoFilial, int codigoConvenio, String codigoExame, int codigoMaterial) throws Exception {
		Date dataFatura = null;
		StringBuilder buf = new StringBuilder();

		buf.append(" select MAX(fat.fat_datahora) as data  ");
		buf.append(" from faturaexamerequisicao a  ");
		buf.append(" join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo and a.req_codigo = b.req_codigo  ");
		buf.append(" join examerequisicao exr on a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo  ");
		buf.append(" join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
		buf.append(" where fat.con_codigo = ").append(codigoConvenio);
		buf.append(" and fat.fil_codigo = ").append(codigoFilial);
		buf.append(" and a.exa_codigo = ?");
		buf.append(" and a.mco_codigo = ").append(codigoMaterial);
		buf.append(" and fat.fat_datacancelamento IS NULL ");

		PreparedStatement ps = prepararConsulta(buf.toString());
		ps.setString(1, codigoExame);
		ResultSet rs = ps.executeQuery();

		if (rs.next())
			dataFatura = rs.getDate("data");

		return dataFatura;
	}

	/**
	 * Counts the exam rows of the convênio's requisitions that no faturarequisicao row links to,
	 * because of the b.req_codigo is null filter, and whose exam is not excluded. The exclusion
	 * rule for requisitions and agendamentos is the same as in quantidadeRequisicaoPorPeriodoMes.
	 */
	public int quantidadeRequisicaoPorDataFaturamento(int codigoFilial, int codigoConvenio, String codigoExame, int codigoMaterial, boolean useAgendamentoCota, Date dataFaturamento) throws Exception {
		StringBuilder buf = new StringBuilder();

        buf.append(" select COUNT(er.req_codigo) as qtde ");
        buf.append("   from requisicao a ");
        buf.append(" inner join examerequisicao er on a.fil_codigo = er.fil_codigo and a.req_codigo = er.req_codigo ");
        buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
        
		if(useAgendamentoCota) {
			buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL");
		}
        
        buf.append("  where a.con_codigo = ").append(codigoConvenio); 
        buf.append("  and a.fil_codigo = ").append(codigoFilial);
		buf.append("  and er.exa_codigo = ?");
		buf.append("  and er.mco_codigo = ").append(codigoMaterial);
		buf.append("  and not exr_excluido ");
		buf.append("  and c.fat_datacancelamento is null ");
		buf.append("  and b.req_codigo is null ");
		
		// A null dataFaturamento removes the lower bound, so all unbilled requisitions of any date
		// are counted.
		if (dataFaturamento != null){
			buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFaturamento)).append("' ");
		}
		
		if(useAgendamentoCota) {
			buf.append(" AND (NOT a.req_excluida or (agend.agd_codigo is not null and agend.agd_datahoracancelamento IS NULL) )");
		} else {
			buf.append(" and not a.req_excluida");
		}
		
		PreparedStatement ps = prepararConsulta(buf.toString());
		ps.setString(1, codigoExame);
		ResultSet rs = ps.executeQuery();
		
		
		if (rs.next())
			return rs.getInt("qtde");
		
		
		return 0;
	}	
	
	/**
	 * Returns the first row's con_usaragendamentopolitica, or false when no convênio row exists.
	 * JDBC getBoolean also gives false for a SQL NULL value.
	 */
	public Boolean isConsiderarAgendamentoCota(int codigoFilial, int codigoConvenio) throws Exception {
		StringBuilder buf = new StringBuilder();

		buf.append(" select con_usaragendamentopolitica ");
		buf.append("   from convenios ");
		buf.append("  where con_codigo in (").append(codigoConvenio).append(")");
		buf.append("    and fil_codigo = ").append(codigoFilial);

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

		if (rs.next())
			return rs.getBoolean("con_usaragendamentopolitica");

		return false;
	}
	
	/**
	 * Returns 0.0 both when the convênio row is missing and when the percentage is SQL NULL, since
	 * getDouble maps NULL to 0.
	 */
	public Double getPercentualPagamentoMinimo(Integer filial, Integer convenio)throws SQLException
	{
		Double valorMinimo = 0.0;
		
		StringBuilder sql = new StringBuilder();		
		sql.append("select con_percvalorminimo from convenios ");
		sql.append("where fil_codigo = ").append(filial);
		sql.append(" and con_codigo = ").append(convenio);
		
		Statement st = Conexao.getStatement();
		
		ResultSet rs = Conexao.executeQuery(st, sql);
		
		if(rs.next())
		{
			valorMinimo = rs.getDouble("con_percvalorminimo");
		}
		
		return valorMinimo;
	}
	
	/**
	 * Runs on the caller's statement and closes only its own result set. It returns 0 when the
	 * requisition is not found, so the boxed result is never null.
	 */
	public Integer retornaConvenioRequisicao(int fil_codigo, int req_codigo, Statement st) throws SQLException
	{
		int retorno = 0;
		
		StringBuilder sql = new StringBuilder();
		sql.append(" select r.con_codigo");
		sql.append(" from requisicao r ");
		sql.append(" where r.fil_codigo = ").append(fil_codigo);
		sql.append(" and r.req_codigo = ").append(req_codigo);
		
		ResultSet rs = st.executeQuery(sql.toString());
		
		if (rs.next()){
			retorno = rs.getInt("con_codigo");
		}
		
		rs.close();
		
		return retorno;
		
	}
	
	/**
	 * Returns 0 when the convênio row is missing or lae_codigo is NULL, because getInt maps NULL
	 * to 0. The caller's statement stays open.
	 */
	public Integer getCodigoLaboratorioExterno(int fil_codigo, int con_codigo, Statement st) throws SQLException
	{
		int retorno = 0;
		
		StringBuilder sql = new StringBuilder();
		sql.append(" select con.lae_codigo");
		sql.append(" from convenios con ");
		sql.append(" where con.fil_codigo = ").append(fil_codigo);
		sql.append(" and con.con_codigo = ").append(con_codigo);
		
		ResultSet rs = st.executeQuery(sql.toString());
		
		if (rs.next()){
			retorno = rs.getInt("lae_codigo");
		}
		
		rs.close();
		
		return retorno;		
	}

	/**
	 * Each call takes a statement from Conexao and prepares the SQL on that statement's
	 * connection.
	 */
	private static PreparedStatement prepararConsulta(String sql) throws SQLException {
		return Conexao.getStatement().getConnection().prepareStatement(sql);
	}

	/**
	 * Regrava as cotas por exame e as situações do convênio na filial.
	 */
	public void gravaCotaExame(Integer filial, Integer convenio, Set<ConvenioCotaExameBean> cotas, Set<ConvenioCotaExameSituacaoBean> situacoes) throws SQLException {
		// The delete has to run before the inserts, so the table ends up holding exactly the given
		// cotas. A metodologia is optional and is written as null when absent.
		executa("delete from conveniocotaexame where fil_codigo = ? and con_codigo = ?", filial, convenio);
		for (ConvenioCotaExameBean c : cotas) {
			executa("insert into conveniocotaexame (fil_codigo, con_codigo, exa_codigo, mco_codigo, met_codigo, cct_quantidade) values (?, ?, ?, ?, ?, ?)",
					filial, convenio, c.getExame().getCodigo(), c.getMaterialColeta().getCodigo(),
					c.getMetodologia() == null ? null : c.getMetodologia().getCodigo(), c.getQuantidade());
		}
		// Situações are rewritten the same way, and independently of the cotas above; an empty set
		// leaves the convênio with none.
		executa("delete from conveniocotaexamesituacao where fil_codigo = ? and con_codigo = ?", filial, convenio);
		for (ConvenioCotaExameSituacaoBean s : situacoes) {
			executa("insert into conveniocotaexamesituacao (fil_codigo, con_codigo, sit_codigo) values (?, ?, ?)", filial, convenio, s.getSituacao().getCodigo());
		}
	}

	/**
	 * Cotas por unidade de saúde do convênio na filial.
	 */
	public Set<ConvenioCotaUnidadeSaudeBean> getCotaUnidadeSaude(Integer filial, Integer convenio) throws Exception {
		// The filial and convênio values bind to the two placeholders in order.
		return loadParametros(ConvenioCotaUnidadeSaudeBean.class, " where fil_codigo = ? and con_codigo = ?", filial, convenio);
	}

	/**
	 * Regrava as cotas por unidade de saúde do convênio na filial.
	 */
	public void gravaCotaUnidadeSaude(Integer filial, Integer convenio, Set<ConvenioCotaUnidadeSaudeBean> cotas) throws SQLException {
		// Clears every health-unit cota of the convênio and then inserts one row per bean, so
		// passing an empty set removes them all.
		executa("delete from conveniounidadesaude where fil_codigo = ? and con_codigo = ?", filial, convenio);
		for (ConvenioCotaUnidadeSaudeBean c : cotas) {
			executa("insert into conveniounidadesaude (fil_codigo, con_codigo, uns_codigo, cus_qtdeexame) values (?, ?, ?, ?)", filial, convenio,
					c.getUnidadeSaude().getCodigo(), c.getQuantidade());
		}
	}

	/**
	 * Configuração dos webservices TISS do convênio, com as chaves que ConfigWebServicesTiss usa.
	 */
	public Map<String, String> getConfigWebServicesTiss(Integer filial, Integer convenio) throws SQLException {
		// Returns an empty map when no convênio row matches. The three flags are stored as "true"
		// or "false" under their column names, and the three config texts are stored under renamed
		// keys. gravaConfigWebServicesTiss reads these same keys, so any key change must be made
		// in both methods.
		Map<String, String> config = new HashMap<String, String>();
		PreparedStatement ps = Conexao.getPreparedStatement("select con_pesquisarelegibilidade, con_solicitartiss, con_statustiss, "
				+ " con_configelegibilidade, con_configsolicitadotiss, con_configstatustiss from convenios where fil_codigo = ? and con_codigo = ?");
		try {
			ps.setInt(1, filial);
			ps.setInt(2, convenio);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				config.put("con_pesquisarelegibilidade", String.valueOf(rs.getBoolean("con_pesquisarelegibilidade")));
				config.put("con_solicitartiss", String.valueOf(rs.getBoolean("con_solicitartiss")));
				config.put("con_statustiss", String.valueOf(rs.getBoolean("con_statustiss")));
				config.put("configElegibilidade", rs.getString("con_configelegibilidade"));
				config.put("configProcedimento", rs.getString("con_configsolicitadotiss"));
				config.put("configAutorizacao", rs.getString("con_configstatustiss"));
			}
		} finally {
			Conexao.fecharStatement(ps);
		}
		return config;
	}

	/**
	 * Grava a configuração dos webservices TISS devolvida por ConfigWebServicesTiss.
	 */
	public void gravaConfigWebServicesTiss(Integer filial, Integer convenio, Map<String, String> config) throws SQLException {
		// Boolean.valueOf maps a missing or non-"true" value to false, so absent flag keys are
		// saved as false, and absent config keys are saved as null.
		executa("update convenios set con_pesquisarelegibilidade = ?, con_solicitartiss = ?, con_statustiss = ?, con_configelegibilidade = ?, "
				+ " con_configsolicitadotiss = ?, con_configstatustiss = ? where fil_codigo = ? and con_codigo = ?",
				Boolean.valueOf(config.get("con_pesquisarelegibilidade")), Boolean.valueOf(config.get("con_solicitartiss")),
				Boolean.valueOf(config.get("con_statustiss")), config.get("configElegibilidade"), config.get("configProcedimento"),
				config.get("configAutorizacao"), filial, convenio);
	}

	/**
	 * Binds each value to the placeholder at its position plus one, runs the update, and closes
	 * the statement even when binding or execution throws.
	 */
	private static void executa(String sql, Object... valores) throws SQLException {
		PreparedStatement ps = Conexao.getPreparedStatement(sql);
		try {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			ps.executeUpdate();
		} finally {
			Conexao.fecharStatement(ps);
		}
	}
	
}
