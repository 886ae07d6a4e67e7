/*
 * Loads one MATERIALEXAME record, as a bean or a VO, from a map of column/value pairs. Both map
 * lookups join each pair as "column=value" with " and " into a where clause, pass it to the
 * inherited load or loadVO, and return the object only when exactly one row matches.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.MaterialExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MaterialExameVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Respons&aacute;vel por acessar dados no banco de dados referentes a tabela MATERIALEXAME
 */
public class MaterialExameDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		// Clause order follows the iteration order of the map passed in, and each value is
		// rendered by the inherited getValorParaBanco.
		for (final String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = load(MaterialExameBean.class, where);
		// Zero rows and several rows both give null, so a caller cannot tell "not found" from "key
		// too loose". A map that matches two rows returns null, not either one.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			// The set has exactly one element here, so its unspecified order does not matter.
			return (MaterialExameBean) aux.toArray()[0];
		}
	}

	@Override
	public AbstractThreadVO getVO(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		for (final String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = loadVO(MaterialExameVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (MaterialExameVO) aux.toArray()[0];
		}
	}

	/**
	 * @deprecated Use {@link MaterialExameDao#getBean(java.util.Map)}
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
		// Use {@link MaterialExameDao#getBean(java.util.Map)}
		return null;
	}

	/**
	 * @deprecated Use {@link MaterialExameDao#getVO(java.util.Map)} 
	 */
	@Deprecated
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// Use {@link MaterialExameDao#getVO(java.util.Map)} 
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
