/*
 * Finds the links between stock checks and stock postings through a key map, in the same way as
 * the entry-check link lookups. Each map entry becomes a "column=value" condition through
 * getValorParaBanco, and the conditions are joined with " and " for the inherited load. Only the
 * two bean lookups query the database. Every VO lookup and the lookup by a single code return
 * null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.ConferenciaEstoqueLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConferenciaEstoqueLanctoEstoqueDao extends AbstractThreadDao  implements ThreadBeanDaoMultiplasChaves{
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// For example {ces_codigo=3, fil_codigo=1} becomes "ces_codigo=3 and fil_codigo=1", in the
		// map's key iteration order.
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set conf = load(ConferenciaEstoqueLanctoEstoqueBean.class, " where "+StringUtil.implode(wheres, " and "));
		// Zero or several matches both return null. Only a unique match is cast and returned.
		if(conf == null || conf.size() == 0 || conf.size() > 1) {
			return null;
		}

		return (ConferenciaEstoqueLanctoEstoqueBean)conf.toArray()[0];
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	/**
	 * Retorna multiplos resultados.
	 */
	public ArrayList<ConferenciaEstoqueLanctoEstoqueBean> getBeans(Map<String, Object> chaves)
			throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set conf = load(ConferenciaEstoqueLanctoEstoqueBean.class, " where "+StringUtil.implode(wheres, " and "));
		// An empty result gives null, not an empty list, so callers must check for null.
		if(conf == null || conf.size() == 0) {
			return null;
		}

		return new ArrayList<ConferenciaEstoqueLanctoEstoqueBean>(conf);
	}

	/**
	 * No VO exists for this link, so this lookup always returns null.
	 */
	@Deprecated
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
