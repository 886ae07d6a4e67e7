/*
 * Fetches one FilialImpostoBean or FilialImpostoVO from a map of column names to values. The map
 * becomes an AND-joined where clause that is handed to the inherited load or loadVO. Both map
 * lookups return null unless exactly one row matches, so a key set that matches several rows reads
 * the same as one that matches none. The overloads taking only a code, or a branch plus a code,
 * return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.FilialImpostoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FilialImpostoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilialImpostoDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		// Each key goes into the clause as a column name, and getValorParaBanco formats its value,
		// so {fil_codigo=1} gives the single clause fil_codigo=<formatted 1>.
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<FilialImpostoBean> aux = load(FilialImpostoBean.class, where);
		// Null means no match, and it also means two or more matches.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (FilialImpostoBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		// The keys of a map have no set order, but joining with " and " makes the order of the
		// clauses irrelevant.
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<FilialImpostoVO> aux = loadVO(FilialImpostoVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (FilialImpostoVO) aux.toArray()[0];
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
