/*
 * Reads one IdentificadorLaminaBean or IdentificadorLaminaVO from the database. The map-keyed
 * methods turn column-value pairs into an AND where clause for the inherited load. The code-only
 * overloads build a two-key map for the default branch and pass it to those methods, so every path
 * ends in the same query building. Each lookup gives null unless exactly one row matches. The
 * branch-plus-code getVO returns null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.IdentificadorLaminaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IdentificadorLaminaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The branch is fixed to Variaveis.filialPadrao, so getBean("X") looks up ide_codigo X in
		// the default branch only, never in another branch.
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", Variaveis.filialPadrao);
		chaves.put("ide_codigo", codigo);
		return getBean(chaves);
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// This is the same two-key map as in getBean(String), but it is passed to the VO lookup.
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", Variaveis.filialPadrao);
		chaves.put("ide_codigo", codigo);
		return getVO(chaves);
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<IdentificadorLaminaBean> aux = load(IdentificadorLaminaBean.class, where);
		// Zero rows gives null. So do several rows, for example when a caller's map omits
		// fil_codigo and the code exists in two branches.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (IdentificadorLaminaBean) aux.toArray()[0];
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
		Set<IdentificadorLaminaVO> aux = load(IdentificadorLaminaVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (IdentificadorLaminaVO) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
}
