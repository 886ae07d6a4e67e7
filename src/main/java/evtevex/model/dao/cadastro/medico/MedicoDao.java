/*
 * Looks up a doctor record from a map of column names to values, building an "and"-joined where
 * clause from the non-null entries only. Unlike the other map lookups in these DAOs, both methods
 * return the first element of the loaded set even when several rows match. Both map lookups use
 * the inherited load, the VO one passing MedicoVO.class. The code-based lookups return null.
 */
package evtevex.model.dao.cadastro.medico;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.MedicoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			// Null entries are dropped, so {a=1, b=null} filters on a alone.
			if(chaves.get(chave) != null){
				wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
			}
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MedicoBean> aux = this.load(MedicoBean.class, where);
		if(aux != null && aux.size() != 0){
				// There is no size check here: with three matching rows the method still returns
				// one, whichever the set's iterator yields first.
				return (AbstractThreadBean)aux.toArray()[0];
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			if(chaves.get(chave) != null){
				wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
			}
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MedicoVO> aux = this.load(MedicoVO.class, where);
		if(aux != null && aux.size() != 0){
				return (AbstractThreadVO)aux.toArray()[0];
		}
		return null;
	}
	
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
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
