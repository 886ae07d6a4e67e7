/*
 * Loads stock checks by filial and code. The overloads that take only a code use
 * Variaveis.filialPadrao as the filial. getBean also attaches the check's materials from
 * ConferenciaEstoqueMaterialDao, so the bean comes back complete, while getVO returns only the
 * flat VO row.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;

import java.util.Set;

public class ConferenciaEstoqueDao extends AbstractThreadDao {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return getBean(Variaveis.filialPadrao, codigo);
	}

	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		
		Set lista = load(ConferenciaEstoqueBean.class, " where fil_codigo = " + filial + " and ces_codigo = " + codigo);
		
		if (lista == null) return null;
		// Anything other than exactly one match yields null, so no materials are loaded in that
		// case.
		if (lista.size() != 1) return null;

		ConferenciaEstoqueBean bean = (ConferenciaEstoqueBean) lista.iterator().next();

		if (bean != null) {
			// The materials come from the same filial and code, and can be null if that load
			// returns a null set.
			bean.setMateriais(new ConferenciaEstoqueMaterialDao().getMateriaisConferenciaEstoque(filial, codigo));
		}
		
		return bean ;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		
		Set lista = load(ConferenciaEstoqueVO.class, " where fil_codigo = " + filial + " and ces_codigo = " + codigo);
		
		if (lista == null) return null;
		if (lista.size() != 1) return null;
		
		// The VO is returned without any child collections.
		return (AbstractThreadVO) lista.iterator().next();
	}
}
