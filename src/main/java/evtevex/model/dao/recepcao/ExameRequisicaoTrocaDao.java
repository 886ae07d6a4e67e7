/*
 * Resolves a single ExameRequisicaoTrocaBean or ExameRequisicaoTrocaVO from a map of column names
 * to values. Each entry becomes a "column=value" condition, the conditions are joined with " and "
 * into a where clause, and the inherited load or loadVO runs it. A result comes back only when the
 * clause matches exactly one row. The single-code and filial/codigo lookups return null without
 * querying.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoTrocaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoTrocaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dao de {@link ExameRequisicaoTrocaBean}
 */
public class ExameRequisicaoTrocaDao extends AbstractThreadDao 
	implements 
	ThreadBeanDaoMultiplasChaves {
	
	public ExameRequisicaoTrocaDao() {}
	
	public AbstractThreadBean getBean(
			Map<String, Object> chaves) 
					throws 
					ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		// The condition order follows the map's iteration order; keys are written as column names
		// and values go through getValorParaBanco.
		for(String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ExameRequisicaoTrocaBean.class, where );
		
		// Null covers both a missing row and an ambiguous match, so the map must hold enough
		// columns to identify one row.
		if(aux == null || aux.size() == 0 || aux.size() > 1){return null;}
		
		return (ExameRequisicaoTrocaBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(
			Map<String, Object> chaves) 
					throws 
					ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// Uses the same clause as getBean, but rows are mapped to ExameRequisicaoTrocaVO.
		Set aux = loadVO(ExameRequisicaoTrocaVO.class, where);
		
		if (aux == null || aux.size() == 0 || aux.size() > 1){return null;}
		
		return (ExameRequisicaoTrocaVO) aux.toArray()[0];
	}

	/**
	 * Returns null without querying, whatever code is passed.
	 */
	@Deprecated
	public AbstractThreadBean getBean (
			String codigo) 
					throws 
					ThreadDaoException {return null;	}
	
	@Deprecated
	public AbstractThreadVO getVO(String 
			codigo) 
					throws 
					ThreadDaoException {return null; }

	@Override
	public AbstractThreadVO getVO(
			String filial, 
			String codigo) 
					throws 
					ThreadDaoException {
		return null;
	}
	
}
