/*
 * Loads geladeira records by filial and gel_codigo and attaches their child data: the shelf list
 * from GeladeiraPrateleiraBean, sorted, and optionally the temperature readings from
 * GeladeiraTemperaturaBean. The filial-and-code getBean always fetches shelves, and voToBean does
 * the same after the base conversion. The code-only getBean and both getVO methods do not call
 * loadPrateleiras. Each lookup returns null unless exactly one row matches. A raw SQL check
 * reports whether any estante on the geladeira still holds a non-excluded exam requisition.
 */
package evtevex.model.dao.cadastro.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.dao.triagem.GeladeiraTemperaturaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class GeladeiraDao extends AbstractThreadDao {

	/**
	 * Shelves are loaded before the optional temperatures, so a non-null bean returned here always
	 * has its prateleiras set, even when carregarTemperaturas is false.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, boolean carregarTemperaturas)
	        throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and gel_codigo = " + StringUtil.textoDBEscape(codigo);
		Set<GeladeiraBean> geladeiras = (Set<GeladeiraBean>) load(GeladeiraBean.class, where);
		if (geladeiras == null || geladeiras.size() == 0 || geladeiras.size() > 1) {
			return null;
		}
		GeladeiraBean geladeira = (GeladeiraBean) geladeiras.toArray()[0];
		loadPrateleiras(geladeira);
		if (carregarTemperaturas)
			this.loadTemperaturas(geladeira);
		return geladeira;
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Matches gel_codigo in any filial and skips loadPrateleiras; a code present in two
		// filiais gives two rows and so returns null.
		String where = " where gel_codigo = " + StringUtil.textoDBEscape(codigo);
		Set<GeladeiraBean> geladeiras = (Set<GeladeiraBean>) load(GeladeiraBean.class, where);
		if (geladeiras == null || geladeiras.size() == 0 || geladeiras.size() > 1) {
			return null;
		}
		return (GeladeiraBean) geladeiras.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and gel_codigo = " + StringUtil.textoDBEscape(codigo);
		Set<GeladeiraVO> geladeiras = (Set<GeladeiraVO>) loadVO(GeladeiraVO.class, where);
		if (geladeiras == null || geladeiras.size() == 0 || geladeiras.size() > 1)
			return null;
		return (AbstractThreadVO) geladeiras.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Fixes the filial to Variaveis.filialPadrao, unlike getBean(String), which has no filial
		// condition.
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and gel_codigo = " + StringUtil.textoDBEscape(codigo);
		Set<GeladeiraVO> geladeiras = (Set<GeladeiraVO>) loadVO(GeladeiraVO.class, where);
		if (geladeiras == null || geladeiras.size() == 0 || geladeiras.size() > 1)
			return null;
		return (AbstractThreadVO) geladeiras.toArray()[0];
	}

	/**
	 * Reads every shelf with the bean's filial code and its own code, copies the rows into a list
	 * and sorts it by the natural ordering of GeladeiraPrateleiraBean before storing it. The bean
	 * must already have its filial set, or getFilial().getCodigo() throws.
	 */
	public void loadPrateleiras(GeladeiraBean bean) throws ThreadDaoException {
		GeladeiraPrateleiraDao dao = new GeladeiraPrateleiraDao();
		String where = " where fil_codigo = " + bean.getFilial().getCodigo() + " and gel_codigo = " + bean.getCodigo();
		ArrayList<GeladeiraPrateleiraBean> prateleiras = new ArrayList<GeladeiraPrateleiraBean>(GeladeiraPrateleiraDao
		        .load(GeladeiraPrateleiraBean.class, where));
		Collections.sort(prateleiras);
		bean.setPrateleiras(prateleiras);
	}

	@Override
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException,
	        IllegalArgumentException, IllegalAccessException {
		// The base conversion runs first, and the cast assumes classeBean produces a
		// GeladeiraBean; any other bean class makes the cast throw ClassCastException.
		AbstractThreadBean bean = super.voToBean(vo, classeBean);
		loadPrateleiras((GeladeiraBean) bean);
		return bean;
	}

	/**
	 * Carrega as temperaturas
	 * 
	 * @param bean
	 * @throws evtevex.model.utils.ThreadDaoException
	 */
	public void loadTemperaturas(GeladeiraBean bean) throws ThreadDaoException {
		new GeladeiraTemperaturaDao();
		// Replaces the bean's temperatures with all GeladeiraTemperaturaBean rows for its filial
		// and code; carregarTemperaturas only decides whether getBean calls this method.
		String where = " where fil_codigo = " + bean.getFilial().getCodigo() + " and gel_codigo = " + bean.getCodigo();
		bean.setTemperaturas(GeladeiraTemperaturaDao.load(GeladeiraTemperaturaBean.class, where));
	}

	/**
	 * Follows estantes with this gel_codigo through examerequisicaosoroteca to examerequisicao
	 * rows not marked excluded. Any such row means the geladeira is still in use, and the method
	 * returns false; otherwise it returns true.
	 */
	public boolean podeDesativarRemoverGeladeira(String filial, String codigoGeladeira) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select 1 ");
		buf.append("   from estantes ett ");
		buf.append("   join examerequisicaosoroteca ers on ett.fil_codigo = ers.fil_codigo and ett.ett_codigo = ers.ett_codigo ");
		buf.append("   join examerequisicao exr on ers.fil_codigo = exr.fil_codigo and ers.exa_codigo = exr.exa_codigo and ers.req_codigo = exr.req_codigo and ers.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
		buf.append("  where ett.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("    and ett.gel_codigo = ").append(StringUtil.textoDBEscape(codigoGeladeira));
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return false;
		}
		return true;
	}
}
