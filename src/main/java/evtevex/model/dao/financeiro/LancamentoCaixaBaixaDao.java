/*
 * Loads the single cash-entry settlement row that matches a map of columns to values, as a
 * LancamentoCaixaBaixaBean or a LancamentoCaixaBaixaVO. Both lookups join one equality per map
 * entry with " and " and return null unless exactly one row matches. The lookups by one code or by
 * filial and code always return null, so the map is the only way to reach a row.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.LancamentoCaixaBaixaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.LancamentoCaixaBaixaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LancamentoCaixaBaixaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			// Map keys are taken as column names verbatim; only values are converted by
			// getValorParaBanco.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LancamentoCaixaBaixaBean.class, where);
		// One matching row is required; zero or several give null.
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (LancamentoCaixaBaixaBean)aux.toArray()[0];
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(LancamentoCaixaBaixaVO.class, where);
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (LancamentoCaixaBaixaVO)aux.toArray()[0];
		}
		return null;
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
