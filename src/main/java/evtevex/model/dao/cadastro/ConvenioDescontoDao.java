/*
 * Looks up convênio discount records, as a bean or a VO, from a map of column names to values. It
 * returns a record only when exactly one row matches and null otherwise; the single-key and
 * filial-plus-id lookups always return null.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.ConvenioDescontoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioDescontoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvenioDescontoDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	/**
	 * Joins each "key=value" pair, with values converted by getValorParaBanco, using " and " into
	 * the WHERE clause. It returns null when no rows or several rows match.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> parametros)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String atributo : parametros.keySet()) {
			wheres.add(atributo + "=" + getValorParaBanco(parametros.get(atributo)));
		}
		Set aux = load(ConvenioDescontoBean.class, " where " + StringUtil.implode(wheres, " and "));
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (ConvenioDescontoBean) aux.toArray()[0];
		}
	}

	/**
	 * Uses the same map-built filter as getBean(Map) but loads ConvenioDescontoVO instances
	 * instead.
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> parametros)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String atributo : parametros.keySet()) {
			wheres.add(atributo + "=" + getValorParaBanco(parametros.get(atributo)));
		}
		Set aux = loadVO(ConvenioDescontoVO.class, " where " + StringUtil.implode(wheres, " and "));
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (ConvenioDescontoVO) aux.toArray()[0];
		}
	}

	/**
	 * Always returns null.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String id) throws ThreadDaoException {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String id) throws ThreadDaoException {
		return null;
	}

	/**
	 * Always returns null, so discounts are looked up only through the map-based methods.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String id)
	throws ThreadDaoException {
		return null;
	}
}
