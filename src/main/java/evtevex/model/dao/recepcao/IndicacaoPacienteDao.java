/*
 * Fetches one IndicacaoPacienteBean or IndicacaoPacienteVO from a map of column names to values.
 * Each entry becomes a "column=value" condition, the conditions are joined with " and " into a
 * where clause, and the inherited load or loadVO runs it. Both map lookups return a record only
 * when the clause matches exactly one row. The single-code and filial/codigo lookups always return
 * null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.IndicacaoPacienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.IndicacaoPacienteVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndicacaoPacienteDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public IndicacaoPacienteDao(){	}
	
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();
		
		// Keys are written as column names exactly as given, and each value is rendered for SQL by
		// getValorParaBanco.
		for(String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		@SuppressWarnings("rawtypes")
		Set aux = load(IndicacaoPacienteBean.class, where );
		
		// Zero or several matches both yield null, so an ambiguous key set looks like a missing
		// record.
		if(aux == null || aux.size() == 0 || aux.size() > 1){return null;}
		
		return (IndicacaoPacienteBean) aux.toArray()[0];
		
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		for(String chave : chaves.keySet()){wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// Uses the same where clause as getBean, but loadVO maps the rows to IndicacaoPacienteVO.
		@SuppressWarnings("rawtypes")
		Set aux = loadVO(IndicacaoPacienteVO.class, where);
		
		if(aux == null || aux.size() == 0 || aux.size() > 1){return null;}
		
		return (IndicacaoPacienteVO) aux.toArray()[0];
		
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
