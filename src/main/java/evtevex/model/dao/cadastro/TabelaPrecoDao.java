/*
 * Reads and writes price-table data for a filial by building SQL text by hand and mapping each row
 * into value objects. The map-keyed lookups go through the inherited load and loadVO. The other
 * queries cover porte values, per-exam price detail rows (with or without a metodologia column),
 * change history, table header rows and exam/material lists. Codes that arrive as strings are
 * parsed with Integer.valueOf before being appended, so a non-numeric code throws
 * NumberFormatException before any query runs; text values pass through StringUtil.textoDBEscape.
 * The class keeps no fields, and each call builds and runs its own SQL.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.TabelaPrecoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.tabelaPreco.TabelaPrecoExameUsuarioVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Of the interface lookups, only the Map-based ones query anything; the single-code and
 * filial-plus-code variants return null without touching the database.
 */
public class TabelaPrecoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where "+StringUtil.implode(wheres, " and ");
		Set aux = this.load(TabelaPrecoExameBean.class,where);
		// Returns null unless exactly one bean matched, so keys that match two rows are treated
		// the same as keys that match none.
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (TabelaPrecoExameBean)aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where "+StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(TabelaPrecoVO.class,where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (TabelaPrecoVO)aux.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
	
	/**
	 * Lists the porte/valor pairs stored for one price table of a filial. It opens its own
	 * ConexaoTemporaria statement and closes it in the finally block, even when the query fails.
	 */
	public List<PorteTabelaCBHPM> buscaPorte(String codigoFilial, String codigoTabela, String porte) throws SQLException {
		List<PorteTabelaCBHPM> listaPorte = new ArrayList<PorteTabelaCBHPM>();
		StringBuilder buf = new StringBuilder("select a.fil_codigo, a.tpe_codigo, ");
		buf.append("a.tpp_porte, a.tpp_valor ");
		buf.append(" from tabelaprecoexamesporte a ");
		// Both codes are parsed before the statement is obtained, so a null or non-numeric code
		// throws NumberFormatException and no statement is opened.
		buf.append("where a.fil_codigo = ").append(Integer.valueOf(codigoFilial));
		buf.append(" and a.tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		// A null or empty porte drops this filter, so every porte of the table is returned; a
		// non-empty one usually narrows the list to one entry.
		if(!Funcoes.textoVazio(porte)) {
			buf.append(" and a.tpp_porte = ").append(StringUtil.textoDBEscape(porte));
		}
		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = null;
		try {
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			while(rs.next()) {
				PorteTabelaCBHPM porteTabela = new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor"));
				listaPorte.add(porteTabela);
			}
		} finally {
			// rs stays null when executeQuery itself threw, and this guard skips closing a result
			// set that was never created.
			if(rs != null) {
				ConexaoTemporaria.fecharResultSet(rs);
			}
			ConexaoTemporaria.fecharStatement(st);
		}
		return listaPorte;	
	}
	
	/**
	 * Loads every metodologia price row of one table, ordered by exam code and then material code.
	 * The caller owns the Statement, and the ResultSet is not closed here, so it lives until the
	 * caller reuses or closes that statement.
	 */
	public List<DetalheTabelaPrecoMetodologiaVO> buscarPrecosMetodologia(Statement st, Integer codigoFilial, String codigoTabela) throws SQLException {
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, ");
		buf.append("a.dtm_proibido, a.dtm_valor, a.dtm_codamb, a.dtm_percentual, a.met_codigo, a.tpp_porte, ");
		buf.append("b.exa_descricao, a.mco_codigo from detalhetabelaprecometodologia a ");
		// With a left join, a price row whose exam is missing from exames is still returned, and
		// its exam description is null.
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		// codigoFilial is appended as-is; a null Integer becomes the text "null" in the SQL.
		buf.append("where a.fil_codigo = ").append(codigoFilial);
		buf.append(" and a.tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		buf.append(" order by a.exa_codigo, a.mco_codigo");
		ResultSet rs = Conexao.executeQuery(st, buf);
		List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new ArrayList<DetalheTabelaPrecoMetodologiaVO>();
		while(rs.next()) {
			DetalheTabelaPrecoMetodologiaVO dtp = new DetalheTabelaPrecoMetodologiaVO();
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(rs.getString("exa_codigo"));
			exameVO.setDescricao(rs.getString("exa_descricao"));
			dtp.setExame(exameVO);
			FilialVO filialVO = new FilialVO();
			// The filial is taken from the argument, not the row, so every returned object carries
			// the requested code.
			filialVO.setCodigo(codigoFilial);
			dtp.setFilial(filialVO);
			dtp.setValorCh(rs.getDouble("dtm_valor"));
			dtp.setCodigoAmb(rs.getString("dtm_codamb"));
			dtp.setPercentual(rs.getDouble("dtm_percentual"));
			dtp.setProibido(rs.getBoolean("dtm_proibido"));
			MetodologiaVO met = new MetodologiaVO();
			// getInt returns 0 for a SQL NULL, so a row without met_codigo or mco_codigo yields
			// code 0, not null.
			met.setCodigo(rs.getInt("met_codigo"));
			dtp.setMetodologia(met);
			TabelaPrecoPorteVO tpp = new TabelaPrecoPorteVO();
			tpp.setCodigo(rs.getString("tpp_porte"));
			dtp.setPorte(tpp);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(rs.getInt("mco_codigo"));
			material.setDescricao(rs.getString("mco_codigo"));
			dtp.setMatColeta(material);
			listaDtp.add(dtp);
		}
		return listaDtp;
	}
	
	/**
	 * Looks up a single metodologia price row, keyed by filial, table, exam, material and
	 * metodologia, on the caller's Statement. It returns null when no row matches.
	 */
	public DetalheTabelaPrecoMetodologiaVO buscarPrecoMetodologia(Statement st, Integer codigoFilial, String codigoTabela, String codigoExame, 
			int codigoMaterial, int codigoMetodologia) throws SQLException {
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, ");
		buf.append("a.dtm_proibido, a.dtm_valor, a.dtm_codamb, a.dtm_percentual, a.met_codigo, a.tpp_porte, ");
		buf.append("b.exa_descricao, a.mco_codigo from detalhetabelaprecometodologia a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ").append(codigoFilial);
		buf.append(" and a.tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		// The exam code is the only text key, so it is escaped; the material and metodologia codes
		// are ints and are appended directly.
		buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame));
		buf.append(" and a.mco_codigo = ").append(codigoMaterial);
		buf.append(" and a.met_codigo = ").append(codigoMetodologia);
		buf.append(" order by a.exa_codigo, a.mco_codigo");
		ResultSet rs = Conexao.executeQuery(st, buf);
		DetalheTabelaPrecoMetodologiaVO dtp = null;
		// Only the first row is read; any further matches on the same keys are ignored.
		if(rs.next()) {
			dtp = new DetalheTabelaPrecoMetodologiaVO();
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(rs.getString("exa_codigo"));
			exameVO.setDescricao(rs.getString("exa_descricao"));
			dtp.setExame(exameVO);
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(codigoFilial);
			dtp.setFilial(filialVO);
			dtp.setValorCh(rs.getDouble("dtm_valor"));
			dtp.setCodigoAmb(rs.getString("dtm_codamb"));
			dtp.setPercentual(rs.getDouble("dtm_percentual"));
			dtp.setProibido(rs.getBoolean("dtm_proibido"));
			MetodologiaVO met = new MetodologiaVO();
			met.setCodigo(rs.getInt("met_codigo"));
			dtp.setMetodologia(met);
			TabelaPrecoPorteVO tpp = new TabelaPrecoPorteVO();
			tpp.setCodigo(rs.getString("tpp_porte"));
			dtp.setPorte(tpp);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(rs.getInt("mco_codigo"));
			material.setDescricao(rs.getString("mco_codigo"));
			dtp.setMatColeta(material);
		}
		return dtp;
	}
	
	/**
	 * Loads the price rows of one table from detalhetabelapreco, whose columns carry the dtp_
	 * prefix. This table has no metodologia column, so getMetodologia stays unset on each returned
	 * object.
	 */
	public List<DetalheTabelaPrecoMetodologiaVO> buscarPrecos(Statement st, Integer codigoFilial, String codigoTabela) throws SQLException {
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, ");
		buf.append("a.dtp_proibido, a.dtp_valor, a.dtp_codamb, a.dtp_percentual, a.tpp_porte, ");
		buf.append("b.exa_descricao, a.mco_codigo from detalhetabelapreco a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ").append(codigoFilial);
		buf.append(" and a.tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		buf.append(" order by a.exa_codigo, a.mco_codigo");
		ResultSet rs = Conexao.executeQuery(st, buf);
		List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new ArrayList<DetalheTabelaPrecoMetodologiaVO>();
		while(rs.next()) {
			DetalheTabelaPrecoMetodologiaVO dtp = new DetalheTabelaPrecoMetodologiaVO();
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(rs.getString("exa_codigo"));
			exameVO.setDescricao(rs.getString("exa_descricao"));
			dtp.setExame(exameVO);
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(codigoFilial);
			dtp.setFilial(filialVO);
			dtp.setValorCh(rs.getDouble("dtp_valor"));
			dtp.setCodigoAmb(rs.getString("dtp_codamb"));
			dtp.setPercentual(rs.getDouble("dtp_percentual"));
			dtp.setProibido(rs.getBoolean("dtp_proibido"));
			TabelaPrecoPorteVO tpp = new TabelaPrecoPorteVO();
			tpp.setCodigo(rs.getString("tpp_porte"));
			dtp.setPorte(tpp);
			MaterialColetaVO mat = new MaterialColetaVO();
			mat.setDescricao(rs.getString("mco_codigo"));
			// The same FilialVO instance is shared by the detail and its material, so changing one
			// filial changes what both see.
			mat.setFilial(filialVO);
			mat.setCodigo(rs.getInt("mco_codigo"));
			dtp.setMatColeta(mat);
			listaDtp.add(dtp);
		}
		return listaDtp;
	}
	
	/**
	 * Single-row version of buscarPrecos, keyed by filial, table, exam and material. It returns
	 * the first match or null, and it uses the caller's Statement just as buscarPrecoMetodologia
	 * does.
	 */
	public DetalheTabelaPrecoMetodologiaVO buscarPreco(Statement st, Integer codigoFilial, String codigoTabela, String codigoExame, 
			int codigoMaterial) throws SQLException {
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, ");
		buf.append("a.dtp_proibido, a.dtp_valor, a.dtp_codamb, a.dtp_percentual, a.tpp_porte, ");
		buf.append("b.exa_descricao, a.mco_codigo from detalhetabelapreco a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ").append(codigoFilial);
		buf.append(" and a.tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame));
		buf.append(" and a.mco_codigo = ").append(codigoMaterial);
		buf.append(" order by a.exa_codigo, a.mco_codigo");
		ResultSet rs = Conexao.executeQuery(st, buf);
		DetalheTabelaPrecoMetodologiaVO dtp = null;
		if(rs.next()) {
			dtp = new DetalheTabelaPrecoMetodologiaVO();
			ExameVO exameVO = new ExameVO();
			exameVO.setCodigo(rs.getString("exa_codigo"));
			exameVO.setDescricao(rs.getString("exa_descricao"));
			dtp.setExame(exameVO);
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(codigoFilial);
			dtp.setFilial(filialVO);
			dtp.setValorCh(rs.getDouble("dtp_valor"));
			dtp.setCodigoAmb(rs.getString("dtp_codamb"));
			dtp.setPercentual(rs.getDouble("dtp_percentual"));
			dtp.setProibido(rs.getBoolean("dtp_proibido"));
			TabelaPrecoPorteVO tpp = new TabelaPrecoPorteVO();
			tpp.setCodigo(rs.getString("tpp_porte"));
			dtp.setPorte(tpp);
			MaterialColetaVO mat = new MaterialColetaVO();
			mat.setDescricao(rs.getString("mco_codigo"));
			mat.setFilial(filialVO);
			mat.setCodigo(rs.getInt("mco_codigo"));
			dtp.setMatColeta(mat);
		}
		return dtp;
	}
	
	/**
	 * Returns the change history of one price table, newest first. Each optional filter is added
	 * only when its argument is non-empty.
	 */
	public List<TabelaPrecoExameUsuarioVO> pesquisarHistorico(Integer codigoFilial, String dataInicio, 
			String dataFinal, String usuario, String codigoTabela) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select teu_codigo, fil_codigo, tpe_codigo, usr_codigo, teu_datahora,");
		buf.append(" teu_alteracao from tabelaprecoexamesusuario");
		buf.append(" where fil_codigo = ").append(codigoFilial);
		buf.append(" and tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		// Casting to date compares whole days, so both bounds are inclusive. When dataInicio
		// equals dataFinal, the query returns every change made on that day, whatever the time.
		if(!Funcoes.textoVazio(dataInicio)) {
			buf.append(" and cast(teu_datahora as date) >= ").append(StringUtil.textoDBEscape(dataInicio));
		}
		if(!Funcoes.textoVazio(dataFinal)) {
			buf.append(" and cast(teu_datahora as date) <= ").append(StringUtil.textoDBEscape(dataFinal));
		}
		if(!Funcoes.textoVazio(usuario)) {
			// ilike matches case-insensitively. A value without % or _ must equal the whole user
			// code, so "admin" matches "ADMIN" but not "admin2".
			buf.append(" and usr_codigo ilike ").append(StringUtil.textoDBEscape(usuario));
		}
		buf.append(" order by teu_datahora desc");
		// This statement comes from Conexao, not ConexaoTemporaria, and is closed in the finally
		// block together with its result set.
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		List<TabelaPrecoExameUsuarioVO> listaHistorico = new ArrayList<TabelaPrecoExameUsuarioVO>();
		try {
			rs = st.executeQuery(buf.toString());
			while(rs.next()) {
				TabelaPrecoExameUsuarioVO tabelaPreco = new TabelaPrecoExameUsuarioVO();
				tabelaPreco.setCodigoTabelaPrecoExameUsuario(rs.getInt("teu_codigo"));
				tabelaPreco.setAlteracao(rs.getString("teu_alteracao"));
				tabelaPreco.setCodigoFilial(rs.getInt("fil_codigo"));
				tabelaPreco.setCodigoTabelaPreco(rs.getInt("tpe_codigo"));
				tabelaPreco.setCodigoUsuario(rs.getString("usr_codigo"));
				tabelaPreco.setDataHoraAlteracao(rs.getTimestamp("teu_datahora"));
				listaHistorico.add(tabelaPreco);
			}
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(st);
		}
		return listaHistorico;
	}
	
	/**
	 * Appends one history row. teu_codigo is not supplied, so its value is left to the table's
	 * default, and the timestamp is written as a quoted "yyyy-MM-dd HH:mm:ss" literal.
	 */
	public void inserirHistorico(TabelaPrecoExameUsuarioVO tpeu) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("insert into tabelaprecoexamesusuario (fil_codigo, tpe_codigo, usr_codigo, teu_datahora, teu_alteracao)");
		buf.append(" values(");
		buf.append(tpeu.getCodigoFilial()).append(",");
		buf.append(tpeu.getCodigoTabelaPreco()).append(",");
		buf.append(StringUtil.textoDBEscape(tpeu.getCodigoUsuario())).append(",");
		buf.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", tpeu.getDataHoraAlteracao())).append("',");
		buf.append(StringUtil.textoDBEscape(tpeu.getAlteracao())).append(")");
		// The update runs against Variaveis.filialPadrao, whatever filial code the record itself
		// carries.
		Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());
	}
	
	/**
	 * Reads the header rows of one price table for a filial. Although the filter names a single
	 * key, the result is a list, and it comes back empty when nothing matches.
	 */
	public List<TabelaPrecoVO> buscarTabelaPreco(Integer codigoFilial, Integer codigo) throws SQLException	{
		StringBuilder buf = new StringBuilder();
		buf.append("select tpe_codigo, tpe_descricao, tpe_valorch, tpe_moeda, ");
		buf.append("fil_codigo, tpe_tabelaans, tpe_uco, tpe_tipocbhpm ");
		buf.append(" from tabelaprecoexames ");
		buf.append(" where fil_codigo = ").append(codigoFilial);
		buf.append(" and tpe_codigo = ").append(codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		List<TabelaPrecoVO> listaTp = new ArrayList<TabelaPrecoVO>();
		try {
			rs = st.executeQuery(buf.toString());
			while(rs.next()) {
				TabelaPrecoVO tp = new TabelaPrecoVO();
				tp.setCodigo(rs.getInt("tpe_codigo"));
				tp.setDescricao(rs.getString("tpe_descricao"));
				FilialVO filialVO = new FilialVO();
				filialVO.setCodigo(rs.getInt("fil_codigo"));
				tp.setFilial(filialVO);
				tp.setMoeda(rs.getString("tpe_moeda"));
				tp.setTabelaANS(rs.getString("tpe_tabelaans"));
				// getBoolean and getDouble return false and 0.0 for SQL NULL, so missing flags and
				// values cannot be told apart from explicit false or zero.
				tp.setTipoCbhpm(rs.getBoolean("tpe_tipocbhpm"));
				tp.setValorCh(rs.getDouble("tpe_valorch"));
				tp.setValorUco(rs.getDouble("tpe_uco"));
				listaTp.add(tp);
			}
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(st);
		}
		return listaTp;
	}
	
	/**
	 * <p>Carrega uma lista com todos os exames cadastrados da filial, com seus materiais de coleta.</p>
	 * 
	 * @param filial código da filial
	 * @return Lista de exames
	 * @throws Exception em caso de falha na consulta
	 */
	public ArrayList<ExameMatColetaVO> carregarListaExamesJDBC(String filial) throws Exception {
		// Yields one entry per exam and material pair, so an exam with three materials appears
		// three times. Because of the left joins, an exam with no material still appears once,
		// with material code 0 and a null description.
		ArrayList<ExameMatColetaVO> retorno = new ArrayList<ExameMatColetaVO>();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		StringBuilder buf = new StringBuilder("select a.exa_codigo, b.mco_codigo, a.exa_descricao, b.mco_codigo, c.mco_descricao, c.mco_abreviatura from exames a ");
		buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join materialcoleta c on b.fil_codigo = c.fil_codigo and b.mco_codigo = c.mco_codigo ");
		// The filial is parsed outside the try, so a bad code raises NumberFormatException
		// unwrapped instead of the "Falha ao carregar" exception.
		buf.append("where a.fil_codigo = ").append(Integer.valueOf(filial));
		buf.append(" order by a.exa_codigo, b.mco_codigo");
		try {
			rs = Conexao.executeQuery(st, buf);
			while(rs.next()) {
				MaterialColetaVO material = new MaterialColetaVO();
				material.setCodigo(rs.getInt("mco_codigo"));
				material.setDescricao(rs.getString("mco_descricao"));
				material.setAbreviatura(rs.getString("mco_abreviatura"));
				ExameVO exameVO = new ExameVO();
				exameVO.setCodigo(rs.getString("exa_codigo"));
				exameVO.setDescricao(rs.getString("exa_descricao"));
				ExameMatColetaVO exame = new ExameMatColetaVO();
				exame.setExame(exameVO);
				exame.setMaterial(material);
				retorno.add(exame);
			}
		} catch (Exception e) {
			// The wrapper keeps the original exception as its cause and prefixes its message, so
			// callers still see the underlying SQL or mapping error.
			throw new Exception("Falha ao carregar lista de exames: " + e.getMessage(), e);
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(st);
		}
		return retorno;
	}
	
	/**
	 * <p>Carrega uma lista com os exames da filial, com material de coleta e metodologia.</p>
	 * 
	 * @param filial código da filial
	 * @return Lista de exames
	 * @throws Exception em caso de falha na consulta
	 */
	public ArrayList<DetalheTabelaPrecoMetodologiaVO> carregarListaExamesMetodologiaJDBC(String filial) throws Exception {
		// distinct removes duplicate exam, material and metodologia combinations from
		// examelayoutmetodo. Only exam and material fix the order, so several metodologias of the
		// same pair may come back in any order. Price fields such as valor and porte are never set
		// on these objects.
		ArrayList<DetalheTabelaPrecoMetodologiaVO> retorno = new ArrayList<DetalheTabelaPrecoMetodologiaVO>();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		StringBuilder buf = new StringBuilder("select distinct a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, c.mco_abreviatura, ");
		buf.append(" d.met_codigo, d.met_descricao from examelayoutmetodo a ");
		buf.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
		// A layout row whose metodologia is missing from the metodologia table still appears, with
		// a null metodologia description.
		buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo = d.met_codigo ");
		buf.append(" where a.fil_codigo = ").append(Integer.valueOf(filial));
		buf.append(" order by a.exa_codigo, a.mco_codigo");
		try {
			rs = Conexao.executeQuery(st, buf);
			while(rs.next()) {
				MaterialColetaVO material = new MaterialColetaVO();
				material.setCodigo(rs.getInt("mco_codigo"));
				material.setDescricao(rs.getString("mco_descricao"));
				material.setAbreviatura(rs.getString("mco_abreviatura"));
				ExameVO exameVO = new ExameVO();
				exameVO.setCodigo(rs.getString("exa_codigo"));
				exameVO.setDescricao(rs.getString("exa_descricao"));
				MetodologiaVO metodologia = new MetodologiaVO();
				metodologia.setCodigo(rs.getInt("met_codigo"));
				metodologia.setDescricao(rs.getString("met_descricao"));
				DetalheTabelaPrecoMetodologiaVO exame = new DetalheTabelaPrecoMetodologiaVO();
				exame.setExame(exameVO);
				exame.setMetodologia(metodologia);
				exame.setMatColeta(material);
				retorno.add(exame);
			}
		} catch (Exception e) {
			throw new Exception("Falha ao carregar lista de exames: " + e.getMessage(), e);
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	/**
	 * Tells whether any conveniospreco row of this filial and table refers to the given porte.
	 */
	public boolean verificarPorteUsadoPrecoDiferenciado(String codigoFilial, String codigoTabela, String porte) throws SQLException {
		new ArrayList<PorteTabelaCBHPM>();
		StringBuilder buf = new StringBuilder("select tpp_porte ");
		buf.append(" from conveniospreco ");
		buf.append("where fil_codigo = ").append(Integer.valueOf(codigoFilial));
		buf.append(" and tpe_codigo = ").append(Integer.valueOf(codigoTabela));
		buf.append(" and tpp_porte = ").append(StringUtil.textoDBEscape(porte));
		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		// rs.next() is true as soon as one row exists, so the query needs no count and no further
		// rows are read.
		boolean retorno = rs.next();
		ConexaoTemporaria.fecharResultSet(rs);
		ConexaoTemporaria.fecharStatement(st);
		return retorno;
	}
}
