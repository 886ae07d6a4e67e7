/*
 * Loads user-type records as TipoUsuarioBean or TipoUsuarioVO using a map of column names to
 * values, which is the multi-key lookup ThreadBeanDaoMultiplasChaves requires. Both map-based
 * methods build the same WHERE string, call the inherited load or loadVO, and return the element
 * only if exactly one row matched. The code-based and filial-based overloads return null.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.configuracao.TipoUsuarioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TipoUsuarioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(TipoUsuarioBean.class, where);
		// The checks together mean "exactly one". An empty Set or two or more rows give null.
		if ((aux != null) && (aux.size() != 0) && (aux.size() <= 1))
			return (TipoUsuarioBean)(AbstractThreadBean)aux.toArray()[0];
		else
			return null;
		
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(TipoUsuarioVO.class, where);
		if ((aux != null) && (aux.size() != 0) && (aux.size() <= 1))
			return (TipoUsuarioVO)(AbstractThreadVO)aux.toArray()[0];
		else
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
