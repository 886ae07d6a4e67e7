/*
 * Fetches one ExameRequisicaoSituacaoBean or ExameRequisicaoSituacaoVO from a map of column names
 * to values. Each entry becomes a "column=value" condition, the conditions are joined with " and
 * ", and the clause goes to the inherited load or loadVO. Both map lookups return the record only
 * when exactly one row matches, and null otherwise. The single-code and filial/codigo lookups
 * return null without querying.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoSituacaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoSituacaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoSituacaoDao extends AbstractThreadDao 
								implements 
								ThreadBeanDaoMultiplasChaves {

	public ExameRequisicaoSituacaoDao() { }
	
	@SuppressWarnings("rawtypes")
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		
		List<String> wheres = new ArrayList();
		
		// Keys go into the SQL as column names unchanged; values are rendered by
		// getValorParaBanco.
		for (String chave : chaves.keySet()){ wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));} 
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ExameRequisicaoSituacaoBean.class, where);
		
		// No match and several matches both give null, so callers cannot tell the two apart.
		if (aux == null || aux.size() == 0 || aux.size() > 1 ){ return null; }
		
		return (ExameRequisicaoSituacaoBean) aux.toArray()[0];
		
	}

	@SuppressWarnings("rawtypes")
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList();
		
		for (String chave : chaves.keySet()){ wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));} 
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// Uses the same clause as getBean, mapped to the VO type through loadVO.
		Set aux = loadVO(ExameRequisicaoSituacaoVO.class, where);
		
		if (aux == null || aux.size() == 0 || aux.size() > 1 ){ return null; }
		
		return (ExameRequisicaoSituacaoVO) aux.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		
		return null;
	}

}
