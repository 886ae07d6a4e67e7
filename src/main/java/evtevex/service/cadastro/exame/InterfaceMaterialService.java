/*
 * Routes create, change, remove and query requests for InterfaceMaterialBean records to an
 * InterfaceExameRequisicaoDao. Writes forward the bean and fpadrao to that DAO only when the bean
 * is an InterfaceMaterialBean. Bean queries use the static AbstractThreadDao.load with
 * InterfaceMaterialBean.class, and value-object queries use the dao field with
 * InterfaceMaterialVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceMaterialBean;
import evtevex.model.dao.cadastro.exame.InterfaceExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceMaterialVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceMaterialService extends AbstractThreadService {

    public InterfaceMaterialService() {
        super();
        // This is the same DAO type that InterfaceExameRequisicaoService uses; writes and loadVO
        // both act through it.
        dao = new InterfaceExameRequisicaoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or another bean type is skipped silently, because instanceof is false.
        if (bean instanceof InterfaceMaterialBean ){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof InterfaceMaterialBean){
        dao.update(bean, fpadrao);
       }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceMaterialBean){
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

    public Set load(String ser) throws Exception {
        // This is a static call, so the DAO chosen in the constructor plays no part; the string is
        // passed unchanged.
        return AbstractThreadDao.load(InterfaceMaterialBean.class, ser);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String ser) throws Exception {
        // Uses the instance DAO, so it depends on the constructor's assignment.
        return dao.loadVO(InterfaceMaterialVO.class, ser);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
