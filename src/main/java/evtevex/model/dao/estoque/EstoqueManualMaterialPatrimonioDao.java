/*
 * Finds one manual-stock material patrimony record from a map of column-value pairs, implementing
 * ThreadBeanDaoMultiplasChaves. Only getBean(Map) does any work; every other lookup, getVO(Map)
 * included, returns null for any input. Keys become column names and values pass through
 * getValorParaBanco, joined with " and " after " where ".
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.EstoqueManualMaterialPatrimonioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EstoqueManualMaterialPatrimonioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public EstoqueManualMaterialPatrimonioDao() {
		super();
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
	@Deprecated
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		return null;
	}
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Conditions follow the map's iteration order, and each key is written into the SQL as a
		// column name.
		for (String chave : chaves.keySet()) {
			wheres.add(chave+"="+getValorParaBanco( chaves.get(chave) ));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set setEstoqueMaterial =  load(EstoqueManualMaterialPatrimonioBean.class, where);
		if ((setEstoqueMaterial == null) || (setEstoqueMaterial.size() == 0))
			return null;
		
		// Null comes back both for no match and for several matches, so the keys must identify one
		// row.
		if (setEstoqueMaterial.size() > 1)
			return null;
		
		return (EstoqueManualMaterialPatrimonioBean) setEstoqueMaterial.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
	
}
