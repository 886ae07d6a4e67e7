/*
 * Looks up RequisicaoCid10 records from a map of column names to values, using the load and loadVO
 * methods inherited from AbstractThreadDao. Each lookup turns every map entry into a column=value
 * condition, joins the conditions with and, and returns the single match as a bean or a VO. The
 * single-code lookups return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoCid10Bean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoCid10VO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoCid10Dao
	extends AbstractThreadDao
	implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Map keys go into the SQL as column names exactly as given, and values pass through
	 * getValorParaBanco. The result is null when no row or more than one row matches, so the keys
	 * must identify exactly one record.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet())
			wheres.add(chave + "="+ getValorParaBanco(chaves.get(chave)));

		String where = " where " + StringUtil.implode(wheres, " and ");

	  Set aux = load(RequisicaoCid10Bean.class, where);
	  if(aux == null || aux.size() == 0 || aux.size() >1)
	  	return null;

	  return (RequisicaoCid10Bean) aux.toArray()[0];
	}

	/**
	 * Uses the same filter as getBean and the same rule of one match or null, but loads
	 * RequisicaoCid10VO objects through loadVO.
	 */
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet())
			wheres.add(chave + "="+ getValorParaBanco(chaves.get(chave)));

		String where = " where " + StringUtil.implode(wheres, " and ");

	  Set aux = loadVO(RequisicaoCid10VO.class, where);
	  if(aux == null || aux.size() == 0 || aux.size() >1)
	  	return null;

	  return (RequisicaoCid10VO) aux.toArray()[0];
	}

	/**
	 * Returns null for any code; lookups here need the multi-key map overloads above.
	 */
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
}
