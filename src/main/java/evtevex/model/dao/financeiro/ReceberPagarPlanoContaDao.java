/*
 * Declares a DAO whose lookup methods all return null; its rows are read instead through the
 * static load called on this class, as ReceberPagarDao.loadPlanosContas does with a where clause
 * by filial and título.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Data Object ReceberPagarPlanoConta.
 */
public class ReceberPagarPlanoContaDao extends AbstractThreadDao {

	/**
	 *Esse método foi não implementado propositalmente para este DAO.
	 */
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

	/**
	 * Returns null even when both keys are given, so no VO can be fetched through this DAO.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
