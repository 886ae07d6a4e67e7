/*
 * Loads the single link between a fatura and a requisicao that matches a map of columns to values,
 * as a FaturaRequisicaoBean or as a FaturaRequisicaoVO. Both lookups build the where clause the
 * same way and return null unless exactly one row matches. The lookups by one code or by filial
 * and code always return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.FaturaRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaRequisicaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaturaRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			// Keys become column names as given and values pass through getValorParaBanco, so
			// {fat_codigo=5} gives a single equality with no " and ".
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(FaturaRequisicaoBean.class, where);
		// Exactly one row is the only accepted result; zero or several rows give null.
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (FaturaRequisicaoBean)aux.toArray()[0];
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
		Set aux = this.loadVO(FaturaRequisicaoVO.class, where);
		if(aux !=null && aux.size() != 0 && aux.size() <= 1){
			return (FaturaRequisicaoVO)aux.toArray()[0];
		}
		return null;
	}
	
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

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
}
