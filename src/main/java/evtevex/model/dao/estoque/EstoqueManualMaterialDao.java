/*
 * Reads the material rows of a manual stock entry, filtered by branch and etm_codigo. It returns
 * either a sorted list of all of them or the single row for one material code. Both paths pass a
 * where fragment and EstoqueManualMaterialBean to the inherited load. The code-only getBean and
 * both getVO forms return null for any input.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class EstoqueManualMaterialDao extends AbstractThreadDao  {

	public EstoqueManualMaterialDao() {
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
	
	public ArrayList<EstoqueManualMaterialBean> getMateriaisEstoqueManual(String filial, String codigoEstoqueManual) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and etm_codigo = ").append(codigoEstoqueManual);
		
		Set estoqueManualMaterial =  load(EstoqueManualMaterialBean.class, where.toString());
		// A Set gives no defined order, so its elements are copied into a list that can be sorted.
		ArrayList<EstoqueManualMaterialBean> listaMateriais = new ArrayList<EstoqueManualMaterialBean>();		
		if ( estoqueManualMaterial != null ) {
			Iterator<EstoqueManualMaterialBean> it = estoqueManualMaterial.iterator();
			while ( it.hasNext() ) {
				listaMateriais.add(it.next());
			}
			// Collections.sort uses natural ordering, so the beans must implement Comparable, or a
			// ClassCastException is thrown.
			Collections.sort(listaMateriais);
			
			// An empty list is turned into null, so callers see null both when load returns null
			// and when the entry has no materials.
			if ( listaMateriais.size() > 0 ) {
				return listaMateriais;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public AbstractThreadBean getBean(String filial, String codigoEstoqueManual, String codigoMaterial) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and etm_codigo = ").append(codigoEstoqueManual);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		
		Set estoqueManualMaterial =  load(EstoqueManualMaterialBean.class, where.toString());
		if ((estoqueManualMaterial == null) || (estoqueManualMaterial.size() == 0))
			return null;
		
		// More than one row for the same branch, entry and material yields null rather than
		// picking one.
		if (estoqueManualMaterial.size() > 1)
			return null;
		
		return (EstoqueManualMaterialBean) estoqueManualMaterial.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
	
}
