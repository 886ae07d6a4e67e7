/*
 * Routes create, change, remove and query requests for InterfaceExmReqHistoricoBean records to an
 * InterfaceExmReqHistoricoDao. The constructor stores that DAO in the inherited dao field. Each
 * write method forwards the bean and fpadrao only after confirming the bean's type. Bean queries
 * use the static AbstractThreadDao.load, and value-object queries use the dao field with
 * InterfaceExmReqHistoricoVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqHistoricoBean;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqHistoricoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqHistoricoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExmReqHistoricoService extends AbstractThreadService {

    public InterfaceExmReqHistoricoService() {
        super();
        // Writes and loadVO act through this field.
        dao = new InterfaceExmReqHistoricoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or any other bean type fails instanceof, so nothing reaches the DAO and no
        // error is raised.
        if (bean instanceof InterfaceExmReqHistoricoBean){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqHistoricoBean) {
            dao.update(bean, fpadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqHistoricoBean){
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
        // This is a static call, so it does not touch the dao field; the where string passes
        // through as given.
        return AbstractThreadDao.load(InterfaceExmReqHistoricoBean.class, where);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        // Uses the instance DAO assigned in the constructor.
        return dao.loadVO(InterfaceExmReqHistoricoVO.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
