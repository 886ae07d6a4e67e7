/*
 * Fetches a single interface rack record, as an InterfaceRackBean or an InterfaceRackVO, from a
 * map of column names to values. Both map-based lookups turn each entry into an equality
 * condition, join the conditions with and, and hand the where clause to the inherited load or
 * loadVO. A record comes back only when exactly one row matches.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.InterfaceRackBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceRackVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceRackDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			// Keys go into the SQL verbatim as column names, and values are rendered by the
			// inherited getValorParaBanco; map iteration order only affects the order of the
			// conditions, not the result.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String when = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(InterfaceRackBean.class, when);
		// No match and an ambiguous match both give null, so callers cannot tell them apart; for
		// example, keys matching two rows return null rather than either row.
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (InterfaceRackBean) aux.toArray()[0];
		}
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String when = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(InterfaceRackVO.class, when);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (InterfaceRackVO) aux.toArray()[0];
		}
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

}
