/*
 * Lists the exams of one requisition for result delivery. getVOsDadosExames builds a single query
 * over examerequisicao, optionally joined to its default sector. For each row it pulls base exam
 * and material data from ExameUtil, overwrites the prices and repasse values with those stored on
 * the requisition row, and wraps them together with the delivery fields in an EntregaResultadoVO.
 * Every interface lookup method returns null.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.EntregaResultadoVO;
import evtevex.util.ExameUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntregaResultadoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{
	
	/**
	 * Returns an empty list when the requisition has no rows with exr_excluido false. codigo and
	 * codigoFilial are appended unquoted, so they must already be valid SQL values.
	 */
	public List<EntregaResultadoVO> getVOsDadosExames(String codigo, String codigoFilial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatementTratandoShutdown();

		ResultSet rs = null;
		buf.append("select a.exa_codigo, a.mco_codigo, a.exr_dataentreguerst, a.usr_codentrega, a.exr_dataentregaprev, ");
		buf.append(" a.exr_situacao, a.exr_entrpara, a.exr_obs, ");
		buf.append("a.exr_vlrchexame, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_valorporte, ");
		buf.append("a.exr_valorcusto, a.exr_porte, a.exr_valoruco, a.exr_valorchexamerepasse, ");
		buf.append("a.exr_valorchrepasse, a.exr_valorporterepasse, a.exr_valorcustorepasse, ");
		// notificacao falls back to the exam's default body when the requisition's own text is
		// null or empty.
		buf.append("a.exr_valorucorepasse, a.exr_porterepasse, " + "case when a.exr_notificacao is null or a.exr_notificacao = '' then ex.exa_corponotificacao else a.exr_notificacao end as notificacao ");
		buf.append(" from examerequisicao a ");
		buf.append("   left join exames ex on a.fil_codigo = ex.fil_codigo and a.exa_codigo = ex.exa_codigo ");
		// getOrdenarSetor is read three times and must give the same answer each time, so that the
		// join, the filter and the ordering agree.
		if (ParametrosGerais.getOrdenarSetor()) {
			buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		}
		buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(codigoFilial);
		buf.append(" and a.req_codigo = ");
		buf.append(codigo);
		buf.append(" and a.exr_excluido = false ");
		if (ParametrosGerais.getOrdenarSetor()) {
			// The filter on b sits in the where clause, so when sector ordering is on only exams
			// that have a default sector row remain.
			buf.append(" and b.ese_default = true ");
		}
		buf.append("order by ");
		if (ParametrosGerais.getOrdenarSetor()) {
			buf.append("b.set_codigo, ");
		}
		// Without sector ordering, rows follow collection page and order, then exam and material
		// codes.
		buf.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");

		List<EntregaResultadoVO> entregaResultados = null;

		rs = Conexao.executeQuery(st, buf.toString());
		entregaResultados = new ArrayList();
		while (rs.next()) {
			DadosMaterial mat = ExameUtil.getDadosMaterial(codigoFilial, rs.getInt("mco_codigo"));
			DadosExames d = ExameUtil.getDadosExame(codigoFilial, rs.getString("exa_codigo"), mat);
			mat.setShowAbreviatura(true);

			//PARA OS CASOS DE VALORES SEREM ALTERADOS
			d.setValorCH(rs.getBigDecimal("exr_vlrchexame"));
			d.setValorExame(rs.getBigDecimal("exr_vlrexame"));
			d.setValorMaterial(rs.getBigDecimal("exr_vlrmaterial"));

			// The total is the exam value plus the material value just taken from this row, for
			// example 30.00 + 5.50 = 35.50. Both columns must hold a value, or add throws
			// NullPointerException.
			d.setValor(d.getValorExame().add(d.getValorMaterial()));
			d.setValorPorte(rs.getBigDecimal("exr_valorporte"));
			d.setCusto(rs.getBigDecimal("exr_valorcusto"));
			d.setPorte(rs.getString("exr_porte"));
			d.setUco(rs.getBigDecimal("exr_valoruco"));
			d.setValorExameRepasse(rs.getBigDecimal("exr_valorchexamerepasse"));
			d.setValorCHRepasse(rs.getBigDecimal("exr_valorchrepasse"));
			d.setValorPorteRepasse(rs.getBigDecimal("exr_valorporterepasse"));
			d.setCustoRepasse(rs.getBigDecimal("exr_valorcustorepasse"));
			d.setPorteRepasse(rs.getString("exr_porterepasse"));
			d.setUcoRepasse(rs.getBigDecimal("exr_valorucorepasse"));
			d.setNotificacaoCorpo(rs.getString("notificacao"));

			EntregaResultadoVO obj = new EntregaResultadoVO();
			obj.setDadosExames(d);
			obj.setDadosMaterial(mat);
			// The delivery fields are copied from the row unchanged, alongside the rebuilt exam
			// and material data.
			obj.setExrdataentregaprev(rs.getTimestamp("exr_dataentregaprev"));
			obj.setExrdataentreguerst(rs.getTimestamp("exr_dataentreguerst"));
			obj.setExrsituacao(rs.getString("exr_situacao"));
			obj.setUsrcodentrega(rs.getString("usr_codentrega"));
			obj.setExrobs(rs.getString("exr_obs"));
			obj.setExrentrpara(rs.getString("exr_entrpara"));
			entregaResultados.add(obj);
		}
		return entregaResultados;
		
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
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

}
