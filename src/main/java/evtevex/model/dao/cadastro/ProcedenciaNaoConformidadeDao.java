/*
 * Looks up ProcedenciaNaoConformidade records either by a code within the default branch or by a
 * map of column/value pairs. Each lookup builds a where clause, loads the matching set through the
 * inherited load, and returns a result only when exactly one record matched. getVO(filial, codigo)
 * returns null without querying, so branch-specific VO lookups go through getVO(Map).
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.ProcedenciaNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * ProcedenciaNaoConformidadeDao. Implementa as operações específicas para a classe ProcedenciaNaoConformidadeBean
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações específicas no banco de dados
 */
public class ProcedenciaNaoConformidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	// fil_codigo is fixed to Variaveis.filialPadrao and pnc_codigo comes from the argument, so
	// records of other branches are not reachable through this overload.
	final String where = " where fil_codigo = " + getValorParaBanco(Variaveis.filialPadrao) + " and pnc_codigo = " + getValorParaBanco(codigo);
	final Set<?> procedenciaNaoConformidade = this.load(ProcedenciaNaoConformidadeBean.class, where);

	// Exactly one match is returned; none or several give null.
	if ((null != procedenciaNaoConformidade) && (0 != procedenciaNaoConformidade.size()) && (procedenciaNaoConformidade.size() <= 1)) {
	    return (ProcedenciaNaoConformidadeBean) procedenciaNaoConformidade.toArray()[0];
	}
	return null;
    }
    

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	// Same filter as getBean(codigo), with the single match cast to ProcedenciaNaoConformidadeVO.
	final String where = " where fil_codigo = " + getValorParaBanco(Variaveis.filialPadrao) + " and pnc_codigo = " + getValorParaBanco(codigo);
	final Set<?> procedenciaNaoConformidade = this.load(ProcedenciaNaoConformidadeVO.class, where);

	if ((null != procedenciaNaoConformidade) && (0 != procedenciaNaoConformidade.size()) && (procedenciaNaoConformidade.size() <= 1)) {
	    return (ProcedenciaNaoConformidadeVO) procedenciaNaoConformidade.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Each entry becomes "column=value" and the terms are joined with " and "; keys fil_codigo and
	// pnc_codigo give " where fil_codigo=<v1> and pnc_codigo=<v2>".
	ArrayList<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> procedenciaNaoConformidade = this.load(ProcedenciaNaoConformidadeBean.class, where);
	if ((null != procedenciaNaoConformidade) && (0 != procedenciaNaoConformidade.size()) && (procedenciaNaoConformidade.size() <= 1)) {
	    return (ProcedenciaNaoConformidadeBean) procedenciaNaoConformidade.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	// Same clause building as getBean(Map), with the single match cast to
	// ProcedenciaNaoConformidadeVO.
	ArrayList<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> procedenciaNaoConformidade = this.load(ProcedenciaNaoConformidadeVO.class, where);
	if ((null != procedenciaNaoConformidade) && (0 != procedenciaNaoConformidade.size()) && (procedenciaNaoConformidade.size() <= 1)) {
	    return (ProcedenciaNaoConformidadeVO) procedenciaNaoConformidade.toArray()[0];
	}
	return null;
    }
    
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	// Returns null without querying; pass fil_codigo as a key to getVO(Map) instead.
	return null;
    }
}
