/*
 * Looks up service-tax records by turning a map of column names to values into an "and"-joined SQL
 * where clause, then handing it to the inherited load or loadVO. getImpostosServico drops
 * null-valued entries and returns every matching row as a list. The map-based getBean and getVO
 * keep every entry and return a record only when exactly one row matches. The code-only lookups
 * and getVO by filial and code return null without querying.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.ServicoImpostoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.ServicoImpostoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServicoImpostoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Each non-null entry becomes a "column=value" condition, so a map of {a=1, b=null} filters on
	 * a alone. The result is a new list filled from the loaded set, or null when load gave null or
	 * no rows.
	 */
	public ArrayList<ServicoImpostoBean> getImpostosServico(Map<String, Object> chaves) throws ThreadDaoException{
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			if(chaves.get(chave) != null){
				wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
			}
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<ServicoImpostoBean> aux = this.load(ServicoImpostoBean.class, where);
		if(aux != null && aux.size() != 0){
			return new ArrayList<ServicoImpostoBean>(aux);
		}
		return null;
	}
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			// Unlike getImpostosServico, null values are kept here, so every key reaches
			// getValorParaBanco and ends up in the filter.
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<ServicoImpostoBean> aux = this.load(ServicoImpostoBean.class, where);
		if(aux != null && aux.size() != 0){
			// Zero rows fail the outer test and two or more fail this one, so a bean comes back
			// only for a unique match.
			if(aux.size() <= 1){
				return (ServicoImpostoBean)aux.toArray()[0];
			}
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<ServicoImpostoVO> aux = this.loadVO(ServicoImpostoVO.class, where);
		if(aux != null && aux.size() != 0){
			if(aux.size() <= 1){
				return (ServicoImpostoVO)aux.toArray()[0];
			}
		}
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)  throws ThreadDaoException {
		return null;
	}

}
