/*
 * Reads and maintains estante records, which are matched by ett_codigo and usually by filial, and
 * in most lookups must have a null ett_datadescarte. Lookups load EstanteBean or EstanteVO rows
 * through the inherited load and loadVO and return one only when exactly one row matches. Two raw
 * SQL helpers work on examerequisicaosoroteca. One tests whether any non-excluded examerequisicao
 * is still linked to the estante. The other stamps every link row of the estante with the current
 * time and Variaveis.login as discard data.
 */
package evtevex.model.dao.cadastro.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

public class EstanteDao extends AbstractThreadDao {

	/**
	 * Omits the ett_datadescarte filter, so an estante that already has a discard date is still
	 * returned; the result is null when zero or several rows match.
	 */
	public AbstractThreadBean getBeanIncluirDescartadas(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ett_codigo = " + StringUtil.textoDBEscape(codigo);
		@SuppressWarnings("unchecked")
		Set<EstanteBean> estantes = load(EstanteBean.class, where);
		if (estantes == null || estantes.size() == 0 || estantes.size() > 1)
			return null;
		return (EstanteBean) estantes.toArray()[0];
	}

	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ett_codigo = " + StringUtil.textoDBEscape(codigo)
		               + " and ett_datadescarte is null ";
		@SuppressWarnings("unchecked")
		Set<EstanteBean> estantes = load(EstanteBean.class, where);
		if (estantes == null || estantes.size() == 0 || estantes.size() > 1)
			return null;
		EstanteBean estante = (EstanteBean) estantes.toArray()[0];
		// A null reutilizar is set to false, so callers of this method get a definite value; the
		// other getters leave the field as loaded.
		if (estante.getReutilizar() == null) {
			estante.setReutilizar(false);
		}
		return estante;
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		// Filters by code alone, without a filial, so a code that is active in two filiais yields
		// two rows and therefore null.
		String where = " where ett_codigo = " + StringUtil.textoDBEscape(codigo) + " and ett_datadescarte is null ";
		@SuppressWarnings("unchecked")
		Set<EstanteBean> estantes = load(EstanteBean.class, where);
		if (estantes == null || estantes.size() == 0 || estantes.size() > 1)
			return null;
		return (EstanteBean) estantes.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ett_codigo = " + StringUtil.textoDBEscape(codigo)
		               + " and ett_datadescarte is null ";
		@SuppressWarnings("unchecked")
		Set<EstanteVO> estantes = loadVO(EstanteVO.class, where);
		if (estantes == null || estantes.size() == 0 || estantes.size() > 1)
			return null;
		return (AbstractThreadVO) estantes.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Uses Variaveis.filialPadrao as the filial, in contrast with getBean(String), which
		// searches all filiais.
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ett_codigo = " + StringUtil.textoDBEscape(codigo)
		               + " and ett_datadescarte is null ";
		@SuppressWarnings("unchecked")
		Set<EstanteVO> estantes = loadVO(EstanteVO.class, where);
		if (estantes == null || estantes.size() == 0 || estantes.size() > 1)
			return null;
		return (AbstractThreadVO) estantes.toArray()[0];
	}

	/**
	 * Returns false as soon as the query yields a row, that is, when the estante has at least one
	 * examerequisicaosoroteca link whose examerequisicao has exr_excluido false. An estante with
	 * no links, or with only excluded requisitions, returns true.
	 */
	public boolean podeAlterarRemoverEstante(String filial, String codigoEstante) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select 1 ");
		buf.append("   from estantes ett ");
		buf.append("   join examerequisicaosoroteca ers on ett.fil_codigo = ers.fil_codigo and ett.ett_codigo = ers.ett_codigo ");
		buf.append("   join examerequisicao exr on ers.fil_codigo = exr.fil_codigo and ers.exa_codigo = exr.exa_codigo and ers.req_codigo = exr.req_codigo and ers.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
		buf.append("  where ett.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("    and ett.ett_codigo = ").append(StringUtil.textoDBEscape(codigoEstante));
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the discard timestamp, formatted as yyyy-MM-dd HH:mm:ss from the current clock, and the
	 * discarding user on every examerequisicaosoroteca row of this estante in the filial. It does
	 * not change the estante row's own ett_datadescarte.
	 */
	public void descartarEstante(String filial, String codigoEstante) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.setLength(0);
		buf.append(" update examerequisicaosoroteca ");
		buf.append("    set eso_datahoradescarte = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
		buf.append("       ,usr_coddescarte = '").append(Variaveis.login).append("' ");
		buf.append("  where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("    and ett_codigo = ").append(StringUtil.textoDBEscape(codigoEstante));
		Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
	}
}
