/*
 * Finds exam history records from a map of column names to values that together form the key. Each
 * entry becomes a column=value condition, the value rendered by the inherited getValorParaBanco,
 * and the conditions are joined with " and " after " where ". getBean loads ExameHistoricoBean
 * through load and getVO loads ExameHistoricoVO through loadVO; each returns a result only when
 * exactly one row comes back. The code-only and filial-plus-code lookups always return null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameHistoricoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameHistoricoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameHistoricoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	/**
	 * Column names are taken from the map keys as given, so each key must name a real column of
	 * the history table.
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
		Set aux = this.load(ExameHistoricoBean.class, where);
		// An empty set, a null set or several matches all yield null rather than an arbitrary row.
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameHistoricoBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(ExameHistoricoVO.class, where);
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameHistoricoVO) aux.toArray()[0];
	}

	/**
	 * Returns null for any code; history rows are reachable only through the map-keyed methods.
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
