/*
 * Looks up PrioridadeBean and PrioridadeVO records by a map of column/value pairs, returning a
 * record only when exactly one matches. The code-based and branch/code overloads return null
 * without querying, so only the map-keyed methods reach the database.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.PrioridadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PrioridadeDao. Implementa as operações específicas para a classe PrioridadeBean
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações específicas no banco de dados
 */
public class PrioridadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Builds " where col1=v1 and col2=v2" from the map, in its iteration order, each value
	// formatted by getValorParaBanco; keys must be column names.
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.load(PrioridadeBean.class, where);

	// An empty result or several matches give null.
	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PrioridadeBean) aux.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	// Same clause and single-match rule, with the records loaded through loadVO as PrioridadeVO.
	final Set<?> aux = this.loadVO(PrioridadeVO.class, where);

	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PrioridadeVO) aux.toArray()[0];
	}
	return null;
    }
    
    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	// Returns null without querying; use getBean(Map) instead.
	return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	return null;
    }
}
