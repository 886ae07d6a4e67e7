/*
 * Looks up an EstacaoVO by est_codigo alone through the inherited loadVO, returning null unless
 * exactly one row matches. Both getVO overloads build the same filter, and the filial argument is
 * not used, so results are not limited by branch. Bean lookups and writes are deprecated stubs.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;

import java.util.Set;

public class EstacaoDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}
	
	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

		// Single quotes are doubled inside the literal, so O'X becomes 'O''X'. A null codigo
		// throws NullPointerException here.
		String where = " where est_codigo = '" + codigo.replace("'", "''") + "'";

		Set estacoes = super.loadVO(EstacaoVO.class, where);

		// Null, empty or multi-row results return null.
		if (estacoes == null || estacoes.size() == 0 || estacoes.size() > 1)
			return null;

		return (AbstractThreadVO) estacoes.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		// Same query as the two-argument overload; no default branch is added.
		String where = " where est_codigo = '" + codigo.replace("'", "''") + "'";

		Set estacoes = super.loadVO(EstacaoVO.class, where);

		if (estacoes == null || estacoes.size() == 0 || estacoes.size() > 1)
			return null;

		return (AbstractThreadVO) estacoes.toArray()[0];
	}

	@Deprecated @Override
	public void delete(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void insert(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void update(AbstractThreadBean bean, String filial) {	}
}
