/*
 * Routes create, change, remove and query requests for InterfaceExmReqSimplesBean records to an
 * InterfaceExmReqSimplesDao. The constructor places that DAO in the inherited dao field. Writes
 * forward the bean and fpadrao only after an instanceof check. Bean queries go through the static
 * AbstractThreadDao.load, and value-object queries go through the dao field with
 * InterfaceExmReqSimplesVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqSimplesBean;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqSimplesDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExmReqSimplesService extends AbstractThreadService {

    public InterfaceExmReqSimplesService() {
        super();
        // insert, update, delete and loadVO all use this field.
        dao = new InterfaceExmReqSimplesDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or a bean of another type fails the check, so the call returns without
        // writing or throwing.
        if (bean instanceof InterfaceExmReqSimplesBean) {
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof InterfaceExmReqSimplesBean){
        dao.update(bean, fpadrao);
       }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqSimplesBean){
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
        // This is a static call that does not use the dao field; the where string reaches it
        // unchanged.
        return AbstractThreadDao.load(InterfaceExmReqSimplesBean.class, where);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        // Requires the dao assigned in the constructor.
        return dao.loadVO(InterfaceExmReqSimplesVO.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
