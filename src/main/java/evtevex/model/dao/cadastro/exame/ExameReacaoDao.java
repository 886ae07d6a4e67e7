/*
 * Returns a single ExameReacao record that matches every entry of a key map, either as an
 * ExameReacaoBean via load or as an ExameReacaoVO via loadVO. Lookups by one code, or by filial
 * and code, return null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameReacaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameReacaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameReacaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		// The where text is passed to the inherited load together with the bean class. For keys a
		// and b it reads ' where a=… and b=…'.
		Set aux = load(ExameReacaoBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;
		return (ExameReacaoBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = loadVO(ExameReacaoVO.class, where);
		// Null is returned alike for no result, an empty set or more than one element.
		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;
		return (ExameReacaoVO) aux.toArray()[0];
	}
}
