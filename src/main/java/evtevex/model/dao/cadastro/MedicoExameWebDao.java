/*
 * Loads one MedicoExameWebBean or MedicoExameWebVO whose columns equal every entry of a key map.
 * The entries are joined with " and " into a where clause for the inherited load or loadVO. A
 * unique match is returned, and no match or multiple matches give null. The getBean and getVO
 * overloads that take a code, or a branch and a code, return null without touching the database.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.MedicoExameWebBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoExameWebVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicoExameWebDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// The map key is written as the column name, and getValorParaBanco turns the value
			// into its SQL literal.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<MedicoExameWebBean> aux = load(MedicoExameWebBean.class, where);
		// The cast is needed because the set is returned as its element type, and this only runs
		// when there is exactly one element.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (MedicoExameWebBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<MedicoExameWebVO> aux = loadVO(MedicoExameWebVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (MedicoExameWebVO) aux.toArray()[0];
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
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
}
