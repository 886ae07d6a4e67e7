/*
 * Reads and writes RequisicaoTaxa records. Map-keyed lookups return a single bean or VO when
 * exactly one record matches, load(String) and loadVO(String) return every record for a
 * caller-built where clause, and insert, update and delete pass straight through to
 * AbstractThreadDao. The single-code and branch/code lookups return null without querying. The
 * class does not implement ThreadBeanDaoMultiplasChaves, so the map methods here are not interface
 * overrides.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.RequisicaoTaxaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RequisicaoTaxaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RequisicaoTaxaDao. Implementa as operações de bancos básicas para a classe
 * RequisicaoTaxaBean
 * 
 * @category Model DAO - Classes que realizam operações diretamente no banco de
 *           dados
 */
public class RequisicaoTaxaDao extends AbstractThreadDao {

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Each map entry becomes "column=value" joined with " and "; keys req_codigo and fil_codigo
	// would give " where req_codigo=<v1> and fil_codigo=<v2>", keys being used as column names.
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.load(RequisicaoTaxaBean.class, where);

	// Exactly one match is returned; none or several give null.
	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (RequisicaoTaxaBean) aux.toArray()[0];
	}
	return null;
    }
    
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	// Same clause and single-match rule as getBean(Map), with the match cast to RequisicaoTaxaVO.
	final Set<?> aux = this.load(RequisicaoTaxaVO.class, where);

	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (RequisicaoTaxaVO) aux.toArray()[0];
	}
	return null;
    }

    /**
     * Retorna as taxas de requisição que atendem à cláusula where informada
     * @param where
     * @return
     * @throws Exception
     */
    public Set load(String where) throws Exception {
	// The caller supplies the whole clause, including the where keyword, as the map methods do;
	// every matching record is returned.
	return this.load(RequisicaoTaxaBean.class, where);
    }
    
    public Set loadVO(String where) throws Exception {
	// Same as load(String) but with the records built as RequisicaoTaxaVO.
	return this.loadVO(RequisicaoTaxaVO.class, where);
    }

    @Override
    public void delete(final AbstractThreadBean bean, final String filial) throws ThreadDaoException {
	// Delegates unchanged to AbstractThreadDao, as insert and update below do.
	super.delete(bean, filial);
    }

    @Override
    public void insert(final AbstractThreadBean item, final String filial) throws ThreadDaoException {
	super.insert(item, filial);
    }

    @Override
    public void update(final AbstractThreadBean bean, String filial) throws IllegalArgumentException, ThreadDaoException, IllegalAccessException {
	super.update(bean, filial);
    }

    @Override
    public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
	// Returns null without querying; lookups go through getBean(Map) or getVO(Map).
	return null;
    }

    @Override
    public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
	return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	return null;
    }
}
