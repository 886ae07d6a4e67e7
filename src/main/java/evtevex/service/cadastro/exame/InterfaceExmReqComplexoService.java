/*
 * Routes create, change, remove and query requests for InterfaceExmReqComplexoBean records to an
 * InterfaceExmReqComplexoDao. The constructor fills the inherited dao field. insert, update and
 * delete forward the bean and fpadrao only when the bean is an InterfaceExmReqComplexoBean. Bean
 * queries go to the static AbstractThreadDao.load, and value-object queries go to the dao field
 * with InterfaceExmReqComplexoVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqComplexoBean;
import evtevex.model.dao.cadastro.exame.InterfaceExmReqComplexoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqComplexoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExmReqComplexoService extends AbstractThreadService {

    public InterfaceExmReqComplexoService() {
        super();
        dao = new InterfaceExmReqComplexoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // Other bean types and null fail instanceof, so the call ends quietly with nothing
        // written.
        if (bean instanceof InterfaceExmReqComplexoBean){
            dao.insert(bean, fpadrao);

        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqComplexoBean){
            dao.update(bean, fpadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExmReqComplexoBean) {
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
        // The where string is handed to the static loader unchanged; the dao field is not
        // involved.
        return AbstractThreadDao.load(InterfaceExmReqComplexoBean.class, where);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        // Unlike load, this needs the dao set in the constructor.
        return dao.loadVO(InterfaceExmReqComplexoVO.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }

}
