/*
 * Loads the single cost-centre entry row that matches a map of columns to values, as a
 * LancamentoCentroCustoRPBean or a LancamentoCentroCustoRPVO. The VO comes from the
 * cadastro.financeiro package rather than the plain financeiro one. Both lookups join one equality
 * per map entry with " and " and return null unless exactly one row matches. The lookups by one
 * code or by filial and code always return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.LancamentoCentroCustoRPBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.LancamentoCentroCustoRPVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LancamentoCentroCustoRPDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			// Each key is a column name used as given, and its value is converted by
			// getValorParaBanco.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LancamentoCentroCustoRPBean.class, where);
		// Exactly one row is accepted; none or several return null.
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (LancamentoCentroCustoRPBean)aux.toArray()[0];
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
		Set aux = this.loadVO(LancamentoCentroCustoRPVO.class, where);
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (LancamentoCentroCustoRPVO)aux.toArray()[0];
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
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}

}
