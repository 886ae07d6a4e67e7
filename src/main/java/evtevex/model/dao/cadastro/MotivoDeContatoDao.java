/*
 * Finds a MotivoDeContatoBean or MotivoDeContatoVO matching the non-null entries of a column-value
 * map. The remaining entries are joined into an AND where clause and run through the inherited
 * load. When there is at least one match, the first element of the resulting set is returned, and
 * an empty or null set gives null. The deprecated single-code overloads and the branch-plus-code
 * getVO return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.MotivoDeContatoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoDeContatoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MotivoDeContatoDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return null;
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave: chaves.keySet()) {
			// A null value drops that column from the filter instead of producing a comparison, so
			// an optional key can be passed as null.
			if(chaves.get(chave)!=null)
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MotivoDeContatoBean> aux = load(MotivoDeContatoBean.class, where);
		// Only an empty or null result is treated as not found. Multiple rows still give back one
		// of them.
		if (aux == null || aux.size() == 0 ) {
			return null;
		}
		// The order of the set decides which row is returned when the filter matches more than
		// one.
		return (AbstractThreadBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// This is the same null-skipping rule as getBean, so both lookups build identical
			// where clauses for the same map.
			if(chaves.get(chave)!=null)
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<MotivoDeContatoVO> aux = load(MotivoDeContatoVO.class, where);
		if (aux == null || aux.size() == 0 ) {
			return null;
		}
		return (AbstractThreadVO) aux.toArray()[0];
	}

	@Override

	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {

		return null;
	}

}
