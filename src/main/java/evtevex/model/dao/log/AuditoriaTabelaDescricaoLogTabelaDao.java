/*
 * Extends AbstractThreadDao with three lookup overrides, getBean(codigo), getVO(codigo) and
 * getVO(filial, codigo), and each of them returns null whatever code or branch is passed.
 */
package evtevex.model.dao.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

public class AuditoriaTabelaDescricaoLogTabelaDao extends AbstractThreadDao {
    
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
