/*
 * Fetches the materials of a transferência de estoque from TransfEstoqueMaterialBean rows. It can
 * return one material by tra_codigo and mat_codigo, or all materials of the transferência. The
 * trazerEstornados flag decides whether rows with a trm_datacancelamento are included; when it is
 * false, only rows whose cancellation date is null are matched. The single-row read returns null
 * unless exactly one row matches, and the list read returns null instead of an empty list.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class TransfEstoqueMaterialDao extends AbstractThreadDao {
	
	public TransfEstoqueMaterialDao() {}

	@Override
	@Deprecated	
 	public AbstractThreadBean getBean (String codigo) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
	public AbstractThreadBean getBean (String filial, String codigoTransfEstoque, String codigoMaterial, boolean trazerEstornados) throws ThreadDaoException {		

		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and tra_codigo = ").append(codigoTransfEstoque);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		// With trazerEstornados false, cancelled rows are filtered out here. So if a material has
		// one cancelled and one active row, it still resolves to a single bean; with true, both
		// rows match and the method returns null.
		if (!trazerEstornados) {
			where.append(" and trm_datacancelamento IS NULL ");
		}

		Set estoqueMaterial = this.load(TransfEstoqueMaterialBean.class, where.toString() );

		if ((estoqueMaterial==null)||(estoqueMaterial.size()==0)||(estoqueMaterial.size()>1)) {
			return null;
		} else {
			return (TransfEstoqueMaterialBean) estoqueMaterial.toArray()[0];
		}
	}
 
 
 	/**
 	 * 
 	 * Retorna todos os materiais de uma transferência de estoque
 	 * 
 	 * @param filial
 	 * @param transferencia
 	 * @param trazerEstornados se false, ignora os materiais cancelados
 	 * @return lista de materiais, ou null se não houver nenhum
 	 * @throws ThreadDaoException
 	 */
 	public ArrayList<TransfEstoqueMaterialBean> getMateriaisTransferenciaEstoque(String filial, String transferencia, boolean trazerEstornados) throws ThreadDaoException {
		// Builds the same kind of unquoted numeric clause as getBean, only through string
		// concatenation.
		String where = " where fil_codigo = " + filial +
					   " and tra_codigo = " + transferencia;

		if (!trazerEstornados) {
			where = where +" and trm_datacancelamento IS NULL ";
		}

		Set lista = this.load(TransfEstoqueMaterialBean.class, where );
		
		// The Set is copied element by element into an ArrayList, so the list order follows the
		// Set's iterator.
		if (lista!=null) {
			Iterator<TransfEstoqueMaterialBean> it = lista.iterator();			
			
			ArrayList<TransfEstoqueMaterialBean> materiais = new ArrayList<TransfEstoqueMaterialBean>();

			while (it.hasNext()) {
				materiais.add(it.next());
			}
			
			// A null Set and an empty one both end as null, so callers need a single null check
			// and never receive an empty list.
			if (materiais.size()>0) {
				return materiais;
			} else {
				return null;
			}
		} else {
			return null;
		}
 	}
 	
 	
 	@Override
 	@Deprecated 
 	public AbstractThreadVO getVO( String codigo ) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
}
