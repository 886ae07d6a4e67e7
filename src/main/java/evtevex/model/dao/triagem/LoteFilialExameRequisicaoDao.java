/*
 * Reads LoteFilialExameRequisicao records filtered by a key map. getBean and getVO return a record
 * only when it is the sole match, while getBeans and getVOs return every match as a list. All four
 * build the same where clause of column=value conditions joined with " and ". getVO reads through
 * loadVO; the other three call load with the bean or VO class. The code-only and filial-plus-code
 * overloads return null without querying.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.LoteFilialExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteFilialExameRequisicaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoteFilialExameRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{
	
	/**
	 * Returns every matching row as an ArrayList copied from the set load returns, so element
	 * order follows that set's iteration. No match gives null rather than an empty list.
	 */
	public ArrayList<LoteFilialExameRequisicaoVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException{
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		// This list method passes the VO class to load, while the single-record getVO below uses
		// loadVO for the same class.
		Set aux = this.load(LoteFilialExameRequisicaoVO.class, where);
		if (aux != null && aux.size() != 0) {
			return new ArrayList(aux);			
		} else {
			/* não tem registro */
			return null;
		}
	}
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LoteFilialExameRequisicaoBean.class, where);
		// Unlike getBeans, this accepts only a single match. Two rows for the same keys return
		// null here, although getBeans would return both.
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteFilialExameRequisicaoBean) aux.toArray()[0];
		} else {
			return null;
		}
	}
	
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(LoteFilialExameRequisicaoVO.class, where);
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteFilialExameRequisicaoVO) aux.toArray()[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Bean counterpart of getVOs. It uses the same where construction and null-on-empty rule, and
	 * returns LoteFilialExameRequisicaoBean objects.
	 */
	public ArrayList<LoteFilialExameRequisicaoBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LoteFilialExameRequisicaoBean.class, where);
		if (aux != null && aux.size() != 0) {
			return new ArrayList(aux);
		} else {
			/* tem menos de 1 registro */
			return null;
		}
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {return null;}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {return null;}

	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {return null;}

}
