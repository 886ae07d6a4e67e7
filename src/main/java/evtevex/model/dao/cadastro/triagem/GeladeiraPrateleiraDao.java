/*
 * Reads shelf records from a map of column names to values. The map-based getBean and getVO build
 * the same where clause and return a GeladeiraPrateleiraBean or GeladeiraPrateleiraVO only when
 * exactly one row matches. The single-code getters and the filial-plus-code getter return null
 * outright. A raw SQL check tells whether a shelf still has estantes linked to non-excluded exam
 * requisitions.
 */
package evtevex.model.dao.cadastro.triagem;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraPrateleiraVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeladeiraPrateleiraDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.model.AbstractThreadDao#getBean(java.lang.String)
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Returns null for any code, so callers must look up a shelf through the map-based
		// getBean.
		return null;
	}

	@Override
	@Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	    return null;
    }

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// Conditions are written without spaces, so keys fil_codigo and gel_codigo give "
			// where fil_codigo=<v1> and gel_codigo=<v2>", ordered by the map's iteration.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<GeladeiraPrateleiraBean> prateleiras = load(GeladeiraPrateleiraBean.class, where);
		// No match and several matches both give null, so the map must hold enough key columns to
		// single out one shelf.
		if (prateleiras == null || prateleiras.size() == 0 || prateleiras.size() > 1)
			return null;
		return (GeladeiraPrateleiraBean)prateleiras.toArray()[0];
    }

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	    List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// Uses the same condition format as getBean, with each value rendered by
			// getValorParaBanco.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<GeladeiraPrateleiraVO> prateleiras = (Set<GeladeiraPrateleiraVO>) load(GeladeiraPrateleiraVO.class, where);
		if (prateleiras == null || prateleiras.size() == 0 || prateleiras.size() > 1)
			return null;
		return (GeladeiraPrateleiraVO)prateleiras.toArray()[0];
    }
	
	/**
	 * Runs the same usage test as GeladeiraDao.podeDesativarRemoverGeladeira, narrowed by
	 * gpa_codigo, so only estantes on this shelf count. Returns false when one of them is linked
	 * to an examerequisicao with exr_excluido false.
	 */
	public boolean podeRemoverPrateleira(String filial, String codigoGeladeira, String codigoPrateleira) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select 1 ");
		buf.append("   from estantes ett ");
		buf.append("   join examerequisicaosoroteca ers on ett.fil_codigo = ers.fil_codigo and ett.ett_codigo = ers.ett_codigo ");
		buf.append("   join examerequisicao exr on ers.fil_codigo = exr.fil_codigo and ers.exa_codigo = exr.exa_codigo and ers.req_codigo = exr.req_codigo and ers.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
		buf.append("  where ett.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("    and ett.gel_codigo = ").append(StringUtil.textoDBEscape(codigoGeladeira));
		buf.append("    and ett.gpa_codigo = ").append(StringUtil.textoDBEscape(codigoPrateleira));
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return false;
		}
		return true;
	}

	@Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	    // Returns null for every filial and code pair; shelf VOs are found only through the
	    // map-based getVO.
	    return null;
    }
}
