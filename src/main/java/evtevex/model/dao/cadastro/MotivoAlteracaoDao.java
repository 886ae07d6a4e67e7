/*
 * Loads a MotivoAlteracaoBean or MotivoAlteracaoVO by a map of column values. Map entries with
 * null values are left out of the where clause, so a caller can pass optional filters. Unlike the
 * single-row rule in the sibling DAOs, any non-empty result is accepted and its first element is
 * returned. The code-only overloads are deprecated and return null, as does the branch-plus-code
 * getVO.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MotivoAlteracaoDao extends AbstractThreadDao implements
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
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave: chaves.keySet()) {
			// Null values are skipped, so {fil_codigo=2, mot_codigo=null} filters on fil_codigo
			// alone.
			if(chaves.get(chave)!=null)
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MotivoAlteracaoBean> aux = load(MotivoAlteracaoBean.class, where);
		// Several matches are not rejected. The element returned is the first one in the set's
		// iteration order.
		if (aux == null || aux.size() == 0 ) {
			return null;
		}
		return (AbstractThreadBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			if(chaves.get(chave)!=null)
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set<MotivoAlteracaoVO> aux = load(MotivoAlteracaoVO.class, where);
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
