/*
 * Looks up manual-stock posting records by any set of column-value pairs given as a map, as
 * ThreadBeanDaoMultiplasChaves requires. Each key becomes a column name and each value passes
 * through getValorParaBanco. The pairs are joined with " and " after " where " before load runs.
 * getBean and getVO want exactly one match, while getBeans returns every match; the code-only and
 * branch-code forms return null for any input.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.EstoqueManualLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.EstoqueManualLanctoEstoqueVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EstoqueManualLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public EstoqueManualLanctoEstoqueDao() {
		super();
	}	
	
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo)
			throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Conditions follow the map's iteration order. Keys go into the SQL text as column names,
		// so they must be real columns: {fil_codigo=1, etm_codigo=7} gives two equality tests
		// joined by and.
		for (String chave : chaves.keySet()) {
			wheres.add(chave+"="+getValorParaBanco( chaves.get(chave) ));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set estoque =  load(EstoqueManualLanctoEstoqueBean.class, where);
		if ((estoque == null) || (estoque.size() == 0))
			return null;
		
		// Several matches yield null, the same as none.
		if (estoque.size() > 1)
			return null;
		
		return (EstoqueManualLanctoEstoqueBean) estoque.toArray()[0];
	}

	/**
	 * Builds the same filter as getBean but keeps every match, returning a list copy of the set,
	 * or null when nothing matches.
	 */
	public ArrayList<EstoqueManualLanctoEstoqueBean> getBeans(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave+"="+getValorParaBanco( chaves.get(chave) ));
		}
		Set estoque =  load(EstoqueManualLanctoEstoqueBean.class, " where " + StringUtil.implode(wheres, " and "));
		if ((estoque == null) || (estoque.size() == 0))
			return null;

		return new ArrayList(estoque);
	}
	
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave+"="+getValorParaBanco( chaves.get(chave) ));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set estoque =  load(EstoqueManualLanctoEstoqueVO.class, where);
		if ((estoque == null) || (estoque.size() == 0))
			return null;
		
		if (estoque.size() > 1)
			return null;
		
		return (EstoqueManualLanctoEstoqueVO) estoque.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
	
}
