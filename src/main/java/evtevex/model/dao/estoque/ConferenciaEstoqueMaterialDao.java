/*
 * Loads the material lines of a stock check by filial, check code and, for a single line, material
 * code, passing the values unquoted into where clauses for the inherited load.
 * ConferenciaEstoqueDao uses getMateriaisConferenciaEstoque to fill a check's material list. The
 * lookups by a single code return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ConferenciaEstoqueMaterialDao extends AbstractThreadDao {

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

	public AbstractThreadBean getBean(String filial, String codigoConferencia, String codigoMaterial) throws ThreadDaoException {
		
		Set lista = load(ConferenciaEstoqueMaterialBean.class, " where fil_codigo = " + filial + " and ces_codigo = " + codigoConferencia + " and mat_codigo = " + codigoMaterial);
		
		if (lista == null) return null;
		// Returns a value only when exactly one row matches the three codes.
		if (lista.size() != 1) return null;

		return (AbstractThreadBean) lista.iterator().next();
	}
	
	public ArrayList<ConferenciaEstoqueMaterialBean> getMateriaisConferenciaEstoque(String filial, String codigoConferencia) throws ThreadDaoException {
		Set lista = load(ConferenciaEstoqueMaterialBean.class, " where fil_codigo = " + filial + " and ces_codigo = " + codigoConferencia);
		
		ArrayList<ConferenciaEstoqueMaterialBean> materiais = null;
		// Unlike most list lookups in this package, an empty set gives an empty list here. Only a
		// null set from load gives null.
		if (lista != null) {
			materiais = new ArrayList<ConferenciaEstoqueMaterialBean>();
			
			// Elements are copied in the set's iteration order, and no sort is applied.
			Iterator<ConferenciaEstoqueMaterialBean> it = lista.iterator();
			while (it.hasNext()) {
				materiais.add(it.next());
			}
			
		}
		return materiais;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
