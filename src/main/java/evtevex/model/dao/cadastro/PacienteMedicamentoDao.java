/*
 * Looks up PacienteMedicamento records by an arbitrary set of column/value pairs, returning a bean
 * or a VO only when exactly one record matches. Only the two map-keyed lookups query the database;
 * the code-based and branch/code lookups return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.PacienteMedicamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteMedicamentoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PacienteMedicamentoDao. Implementa as operações de bancos básicas para a classe
 * PacienteMedicamentoBean
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações específicas no banco de dados
 */
public class PacienteMedicamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Turns each map entry into "column=value", value passed through getValorParaBanco, and joins
	// them with " and "; the keys go into the SQL as column names.
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.load(PacienteMedicamentoBean.class, where);

	// Null unless exactly one record matched, so keys that match several rows give null.
	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PacienteMedicamentoBean) aux.toArray()[0];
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
	// Same clause and single-match rule, loaded as PacienteMedicamentoVO.
	final Set<?> aux = this.loadVO(PacienteMedicamentoVO.class, where);

	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PacienteMedicamentoVO) aux.toArray()[0];
	}
	return null;
    }
    
    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	// Returns null regardless of codigo; lookups have to go through getBean(Map) or getVO(Map).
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
