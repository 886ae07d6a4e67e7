/*
 * Builds a where clause from each map entry as column=value, with values converted by the
 * inherited getValorParaBanco and joined by " and ", then loads through the inherited load or
 * loadVO. A result counts only when exactly one row matches; none or several give null. The
 * lookups keyed by a code, or by filial plus code, always return null, so only the map-based
 * methods find anything.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameEvtevexBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameEvtevexVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lookup for ExameEvtevex records by a composite key given as a column-to-value map.
 */
public class ExameEvtevexDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	/**
	 * Loads as ExameEvtevexBean; a map {fil_codigo, exa_codigo} gives "fil_codigo=... and
	 * exa_codigo=...", each value in the form getValorParaBanco returns.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(ExameEvtevexBean.class, where);
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameEvtevexBean) aux.toArray()[0];
	}

	/**
	 * Same filter as getBean, loaded as ExameEvtevexVO with the same single-row rule.
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(ExameEvtevexVO.class, where);
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameEvtevexVO) aux.toArray()[0];
	}

	/**
	 * Single-code lookups have no key mapping here and return null.
	 */
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException
	{
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException
	{
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException
	{
		return null;
	}
}
