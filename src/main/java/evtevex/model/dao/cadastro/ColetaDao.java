/*
 * Fetches one Coleta record, as a bean or a VO, by building a SQL where clause for the inherited
 * load or loadVO. Code-only lookups fix fil_codigo to Variaveis.filialPadrao. Map lookups join one
 * column=value test per entry with and, and the two-argument getVO builds such a map and delegates
 * to them. Each lookup yields a record only when exactly one row matches.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.ColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColetaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException
	{
		// Only the code goes through textoDBEscape, while filialPadrao is appended as it stands.
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and " + "col_codigo = " + StringUtil.textoDBEscape(codigo);
		Set aux = load(ColetaBean.class, where);

		// A null, empty or multi-row result all give null, so a duplicated code looks the same to
		// callers as a missing one.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ColetaBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException
	{
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and " + "col_codigo = " + StringUtil.textoDBEscape(codigo);
		Set aux = loadVO(ColetaVO.class, where);

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ColetaVO) aux.toArray()[0];
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<String>();
		// Keys are used verbatim as column names and each value is formatted by getValorParaBanco.
		// HashMap iteration order varies, but that does not change the result because every test
		// is joined with and.
		for(String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set aux = load(ColetaBean.class, " where "+ StringUtil.implode(wheres, " and "));

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ColetaBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
	{
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet())
		{
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set aux = loadVO(ColetaVO.class, " where "+ StringUtil.implode(wheres, " and "));

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;
		else
			return (ColetaVO) aux.toArray()[0];
	}
	
	/**
	 * Unlike getVO(String), the filial comes from the caller and is formatted by getValorParaBanco
	 * instead of being taken from Variaveis.filialPadrao.
	 */
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException
	{
		Map<String, Object> chaves = new HashMap<String, Object>();

		chaves.put("fil_codigo", filial);
		chaves.put("col_codigo", codigo);

		return getVO(chaves);
	}
}
