package evtevex.model;

import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Map;

/**
 * DAO de tabelas com chave primaria composta. As chaves vem no mapa
 * nome do campo no banco -> valor.
 */
public interface ThreadBeanDaoMultiplasChaves {

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException;

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException;
}
