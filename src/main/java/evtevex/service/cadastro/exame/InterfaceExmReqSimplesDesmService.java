/*
 * Routes create, change, remove and query requests for InterfaceExmReqSimplesDesmBean records to
 * an InterfaceExmReqSimplesDesmDao. The constructor sets the inherited dao field. insert, update
 * and delete forward to it only when the bean has the matching type. Bean queries call the static
 * AbstractThreadDao.load, and value-object queries call the dao field with
 * InterfaceExmReqSimplesDesmVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqSimplesDesmBean;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqSimplesDesmDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesDesmVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExmReqSimplesDesmService extends AbstractThreadService {

    public InterfaceExmReqSimplesDesmService() {
        super();
        // Every write and loadVO call depends on this assignment.
        dao = new InterfaceExmReqSimplesDesmDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       // A null bean or another bean type is ignored without an exception, because instanceof is
       // false.
       if (bean instanceof InterfaceExmReqSimplesDesmBean ){
        dao.insert(bean, fpadrao);
       }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof InterfaceExmReqSimplesDesmBean){
        dao.update(bean, fpadrao);
       }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqSimplesDesmBean) {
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
        // This is a static loader, independent of the dao field; the where string is passed
        // unchanged.
        return AbstractThreadDao.load(InterfaceExmReqSimplesDesmBean.class, where);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        // Goes through the instance DAO set in the constructor.
        return dao.loadVO(InterfaceExmReqSimplesDesmVO.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
