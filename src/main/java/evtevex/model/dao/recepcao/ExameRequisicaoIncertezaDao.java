/*
 * Implements the multi-key DAO contract for ExameRequisicaoIncerteza without any lookups: each of
 * its five getters, whether by code, by filial and code, or by key map, returns null without
 * querying the database.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Map;

public class ExameRequisicaoIncertezaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return null;
	}

	/**
	 * Callers get null here even when matching rows exist, because no query is issued.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

}
