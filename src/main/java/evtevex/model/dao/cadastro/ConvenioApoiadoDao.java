/*
 * Fetches one ConvenioApoiado record, as a bean or a VO, from a map of column names to values. The
 * single-code and filial-plus-code methods return null without querying, so every lookup that
 * reaches the database goes through a key map.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.ConvenioApoiadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioApoiadoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvenioApoiadoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	/**
	 * Returns null for any code, so callers needing a bean must use getBean(Map).
	 */
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException
	{
		return null;
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException
	{
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<String>();
		// Each entry becomes column=value, with the value formatted by getValorParaBanco. The
		// tests are joined with and, so a row must satisfy every key.
		for(String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set aux = load(ConvenioApoiadoBean.class, " where "+ StringUtil.implode(wheres, " and "));

		// Only a single matching row returns a bean, and zero or several rows give null.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ConvenioApoiadoBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set aux = loadVO(ConvenioApoiadoVO.class, " where "+ StringUtil.implode(wheres, " and "));

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ConvenioApoiadoVO) aux.toArray()[0];
	}

	/**
	 * Returns null whatever the arguments, unlike ColetaDao, which turns them into a key map.
	 */
	public AbstractThreadVO getVO(String filial, String codigo)	throws ThreadDaoException
	{
		return null;
	}
}
