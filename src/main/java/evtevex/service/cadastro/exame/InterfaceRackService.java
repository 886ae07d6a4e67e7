/*
 * Routes create, change, remove and query requests for InterfaceRackBean records to an
 * InterfaceRackDao. The constructor stores that DAO in the inherited dao field. Each write
 * forwards the bean and fpadrao only when the bean is an InterfaceRackBean. Bean queries use the
 * static AbstractThreadDao.load, and value-object queries use the dao field with
 * InterfaceRackVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceRackBean;
import evtevex.model.dao.cadastro.exame.InterfaceRackDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceRackVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceRackService extends AbstractThreadService {

    public InterfaceRackService() {
        super();
        // Writes and loadVO all go through this field.
        dao = new InterfaceRackDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or any other type fails instanceof, so nothing is written and no exception
        // is thrown.
        if (bean instanceof InterfaceRackBean ){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof InterfaceRackBean ){
        dao.update(bean, fpadrao);
       }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceRackBean){
            dao.delete(bean, fpadrao);
        }
    }

    public AbstractThreadVO pesquisaVO(Object icon, AbstractThreadVO bean, String fpadrao, boolean suporte) {
         return null;
    }

    public AbstractThreadBean get(String ser) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String ser)  throws Exception {
         return null;
    }

    public Set load(String where) throws Exception {
        // This static call does not depend on the dao field; the where string is passed as given.
        return AbstractThreadDao.load(InterfaceRackBean.class, where);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        // Needs the dao set in the constructor.
        return dao.loadVO(InterfaceRackVO.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
