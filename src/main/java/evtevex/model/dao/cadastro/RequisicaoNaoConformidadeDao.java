/*
 * Looks up RequisicaoNaoConformidade records by a map of column/value pairs. getBean(Map) and
 * getVO(Map) return a record only when exactly one matches, while getVOs returns every match as a
 * list. The code-based and branch/code overloads return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeVO;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RequisicaoNaoConformidadeDao. Implementa as operações específicas para a classe
 * RequisicaoNaoConformidadeBean
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações
 *           específicas no banco de dados
 */
public class RequisicaoNaoConformidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Each map entry becomes "column=value", value passed through getValorParaBanco, joined with "
	// and "; keys are used as column names.
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.load(RequisicaoNaoConformidadeBean.class, where);

	// Null unless exactly one record matched.
	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (RequisicaoNaoConformidadeBean) aux.toArray()[0];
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
	// Same clause and single-match rule, loaded as RequisicaoNaoConformidadeVO.
	final Set<?> aux = this.loadVO(RequisicaoNaoConformidadeVO.class, where);

	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (RequisicaoNaoConformidadeVO) aux.toArray()[0];
	}
	return null;
    }
    
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	// Returns null without querying; use getBean(Map).
	return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	return null;
    }
    
    /**
     * Unlike getVO(Map), keeps every match instead of requiring exactly one; two matching rows
     * give a list of two.
     */
    public ArrayList<RequisicaoNaoConformidadeVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.loadVO(RequisicaoNaoConformidadeVO.class, where);

	// A null or empty result gives null rather than an empty list, so callers have to check for
	// null before iterating.
	if ((null != aux) && (0 != aux.size())) {
	    return new ArrayList<RequisicaoNaoConformidadeVO>((Set<RequisicaoNaoConformidadeVO>) aux);
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	return null;
    }
}
