/*
 * Extends AbstractThreadDao; its getBean override and both getVO overloads return null for every
 * argument, so callers receive no bean or VO from this class.
 */
package evtevex.model.dao.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

public class LogImportacaoLabExternoDao extends AbstractThreadDao{

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
    
}
