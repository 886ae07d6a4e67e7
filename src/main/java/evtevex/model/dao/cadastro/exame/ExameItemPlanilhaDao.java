/*
 * Resolves exam worksheet item records from a composite key given as a column-to-value map. Each
 * entry becomes column=value, with the value passed through the inherited getValorParaBanco, and
 * the pieces are joined by " and " into one where clause. getBean reads ExameItemPlanilhaBean via
 * load, getVO reads ExameItemPlanilhaVO via loadVO, and both return null unless exactly one row
 * matches. Every lookup by a plain code, or by filial and code, returns null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameItemPlanilhaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameItemPlanilhaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameItemPlanilhaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	/**
	 * The map must cover enough columns to single out one row, since two matches are treated the
	 * same as none.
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
		Set aux = this.load(ExameItemPlanilhaBean.class, where);
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameItemPlanilhaBean) aux.toArray()[0];
	}

	/**
	 * Builds the same clause as getBean but loads the VO form.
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
		Set aux = this.loadVO(ExameItemPlanilhaVO.class, where);
		if ((aux == null) || (aux.size() == 0) || (aux.size() > 1))
		{
			return null;
		}
		return (ExameItemPlanilhaVO) aux.toArray()[0];
	}

	/**
	 * Returns null for any code; worksheet items are found only through the map-keyed methods.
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
