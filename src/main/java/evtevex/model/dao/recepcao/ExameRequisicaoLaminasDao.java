/*
 * Looks up ExameRequisicaoLaminasBean records by a map of column names to values. Each map entry
 * becomes a "column=value" condition, the conditions are joined with " and " into a where clause,
 * and the inherited load runs that clause. getBeans returns every match as a list, while the
 * map-based getBean returns a record only when the match is unique. The other lookup methods
 * return null without querying.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoLaminasBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoLaminasDao extends AbstractThreadDao 
		implements 
		ThreadBeanDaoMultiplasChaves {
	
	public ExameRequisicaoLaminasDao(){ }
	
/**
 * Returns null rather than an empty list when nothing matches, so callers must test for null. For
 * example, chaves {fil_codigo, req_codigo} yields " where fil_codigo=<v1> and req_codigo=<v2>",
 * with each value rendered by getValorParaBanco and the conditions in the map's iteration order.
 */
public ArrayList<ExameRequisicaoLaminasBean> getBeans(
			Map<String, Object> chaves) 
					throws 
					ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		// Keys are written verbatim as column names, so they must match the table's columns.
		for (String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ExameRequisicaoLaminasBean.class, where);
		
		if (aux == null || aux.size() == 0) {return null;} 
		
		return new ArrayList<ExameRequisicaoLaminasBean>(aux);
		
	}

	@SuppressWarnings("rawtypes")
	public AbstractThreadBean getBean(
			Map<String, Object> chaves) 
					throws 
					ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		for(String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ExameRequisicaoLaminasBean.class, where );
		
		// A miss and an ambiguous match both give null, so an incomplete key set reads the same as
		// a missing row.
		if(aux == null || aux.size() == 0 || aux.size() > 1){ return null; } 
		
		return (ExameRequisicaoLaminasBean) aux.toArray()[0];
		
	}

	@Deprecated
	public AbstractThreadVO getVO(
			Map<String, Object> chaves) 
					throws 
					ThreadDaoException {
		return null;
	}

	@Deprecated
	public AbstractThreadBean getBean(
			String codigo) 
					throws 
					ThreadDaoException {
		return null;
	}

	@Deprecated
	public AbstractThreadVO getVO(
			String codigo) 
					throws 
					ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(
			String filial, 
			String codigo) 
					throws 
					ThreadDaoException {
		return null;
	}

}
