/*
 * Finds the links between entry checks and stock postings through arbitrary key maps, and decides
 * whether a linked stock posting may be reversed. The map-based lookups turn each key/value pair
 * into a "column=value" condition through getValorParaBanco, join the conditions with " and ", and
 * hand the clause to the inherited load. The single-result lookups return null unless exactly one
 * row matches, while getBeans returns every match. podeEstornar runs two queries in sequence on
 * one Statement: first a database function for the posting, then a check against open lots of the
 * same material. The Statement is closed in a finally block.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.ConferenciaEntradaLanctoEstoqueVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConferenciaEntradaLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	/**
	 * Lookups by a single code are not supported here and return null, so records must be fetched
	 * through the key map.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return null;
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {

		// Each map entry becomes one equality condition: for example {fil_codigo=1, lce_codigo=5}
		// gives "fil_codigo=1 and lce_codigo=5", in the map's key iteration order.
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set conf = load(ConferenciaEntradaLanctoEstoqueBean.class, " where "+StringUtil.implode(wheres, " and "));
		// No match and several matches both yield null, so a caller cannot tell "not found" apart
		// from "ambiguous".
		if(conf == null || conf.size() == 0 || conf.size() > 1) {
			return null;
		}

		return (ConferenciaEntradaLanctoEstoqueBean)conf.toArray()[0];
	}
	
	/**
	 * Retorna multiplos resultados.
	 */
	public ArrayList<ConferenciaEntradaLanctoEstoqueBean> getBeans(Map<String, Object> chaves)
			throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set conf = load(ConferenciaEntradaLanctoEstoqueBean.class, " where "+StringUtil.implode(wheres, " and "));
		// An empty result returns null rather than an empty list, so callers must check for null
		// before iterating.
		if(conf == null || conf.size() == 0) {
			return null;
		}

		return new ArrayList<ConferenciaEntradaLanctoEstoqueBean>(conf);
	}
	

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set conf = load(ConferenciaEntradaLanctoEstoqueVO.class, " where "+StringUtil.implode(wheres, " and "));
		if(conf == null || conf.size() == 0 || conf.size() > 1) {
			return null;
		}
		
		return (ConferenciaEntradaLanctoEstoqueVO)conf.toArray()[0];
	}
	
	/**
	 * Verifica se o lançamento de estoque da conferência pode ser estornado.
	 * @throws SQLException 
	 */
	public boolean podeEstornar(ConferenciaEntradaLanctoEstoqueBean conferenciaLancto) throws SQLException {
		
		// A null link returns false without running any query.
		if (conferenciaLancto == null) return false;
		
		StringBuilder buf = new StringBuilder();
		
		// The function receives the posting's filial, material, cell, date (formatted yyyy-MM-dd
		// and quoted) and quantity in that order, and its result is aliased podeEstornar for the
		// read below.
		buf.append(" select verificapodecancelarlanctoestoque(");
		buf.append("       ").append(conferenciaLancto.getLancamentoEstoque().getFilial().getCodigo());	// Filial
		buf.append("      ,").append(conferenciaLancto.getLancamentoEstoque().getMaterial().getCodigo());	// Material
		buf.append("      ,").append(conferenciaLancto.getLancamentoEstoque().getCelula().getCodigo());	// Célula
		buf.append("      ,'").append(Funcoes.formataData("yyyy-MM-dd", conferenciaLancto.getLancamentoEstoque().getDataHora())).append("' ");	// Data
		buf.append("      ,").append(conferenciaLancto.getLancamentoEstoque().getQuantidade()).append(") as podeEstornar ");	// Quantidade

		Statement st = null;
		ResultSet rs = null;
		boolean isEstornar = false;
		
		try {
			
			st = Conexao.getStatement();
			
			rs = Conexao.executeQuery(st, buf.toString());

			// If the function returns no row, isEstornar stays false and the lot check is skipped.
			if (rs.next()) {
				isEstornar = rs.getBoolean("podeEstornar");
			}
			
			// Se pode estornar, verifica se algum lote aberto deste material esta ligado a este lancamento de estoque
			if (isEstornar) {

				// The builder is reset to length zero so the second query does not carry the first
				// query's text.
				buf.setLength(0);
				buf.append("select mlle.lce_codigo from materiallote ml");
				buf.append(" left join materiallotelanctoestoque mlle");
				buf.append(" on mlle.fil_codigo = ml.fil_codigo");
				buf.append(" and mlle.mll_codigo = ml.mll_codigo");
				// JOIN com os lanctos de estoque de origem compra
				buf.append(" left join lanctoestoque le");
				buf.append(" on le.fil_codigo = ml.fil_codigo");
				buf.append(" and le.lce_codigo = mlle.lce_codigo");
				// Because this is a left join and the where clause does not test le, this origin
				// filter only decides which posting rows attach, not which lots are returned.
				buf.append(" and le.lce_tipoorigem = '").append("C").append("'");
				buf.append(" where ml.fil_codigo = ").append(conferenciaLancto.getLancamentoEstoque().getFilial().getCodigo());
				buf.append(" and ml.mat_codigo = ").append(conferenciaLancto.getLancamentoEstoque().getMaterial().getCodigo());
				// Only lots of the same filial and material are checked, and only those with no
				// user, a consumed quantity above zero, an open date and no close date, and that
				// are not removed.
				buf.append(" and ml.usr_codigo is null");
				buf.append(" and ml.mll_quantidadeconsumida > 0 ");
				buf.append(" and ml.mll_aberto is not null");
				buf.append(" and ml.mll_fechado is null");
				buf.append(" and not ml.mll_removido");
					
				// Re-executing on the same Statement closes the previous ResultSet, as JDBC allows
				// only one open result per Statement.
				rs = Conexao.executeQuery(st, buf.toString());
				
				// Any matching lot linked to this posting blocks the reversal: for posting 42 with
				// a consumed open lot linked to lce_codigo 42, this returns false. Lots without a
				// link read as 0 from getInt.
				while (rs.next()) {
					if(rs.getInt("lce_codigo") == conferenciaLancto.getLancamentoEstoque().getCodigo()) {
						return false;
					}
				}

			} 
			
			return isEstornar;
			
		}
		finally {
			// Runs on every exit, including the early return false and exceptions from either
			// query.
			if (st != null) Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Lookup by filial and code is not supported and returns null.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
