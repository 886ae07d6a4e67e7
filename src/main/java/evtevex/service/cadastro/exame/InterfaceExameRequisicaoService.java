/*
 * Routes writes for InterfaceExameRequisicaoBean records to an InterfaceExameRequisicaoDao and
 * answers queries by class. Writes pass the bean and fpadrao to the DAO only after an instanceof
 * check. Queries name InterfaceBean.class for the static AbstractThreadDao.load and
 * InterfaceVO.class for the dao field's loadVO. Reads and writes are therefore keyed to different
 * classes.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceBean;
import evtevex.model.bean.cadastro.exame.InterfaceExameRequisicaoBean;
import evtevex.model.dao.cadastro.exame.InterfaceExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExameRequisicaoService extends AbstractThreadService {

    public InterfaceExameRequisicaoService() {
        super();
        // This is the same DAO type that InterfaceExameRequisicaoDesmService and
        // InterfaceMaterialService use; every write and every loadVO call goes through it.
        dao = new InterfaceExameRequisicaoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or another bean type is skipped without error, because instanceof is false.
        if (bean instanceof InterfaceExameRequisicaoBean ){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof InterfaceExameRequisicaoBean ){
        dao.update(bean, fpadrao);
       }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof InterfaceExameRequisicaoBean){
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

    public Set load(String string) throws Exception {
        // This is a static call, independent of the dao field; the string goes through unchanged.
        return AbstractThreadDao.load(InterfaceBean.class, string);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String ser) throws Exception {
        // Goes through the instance DAO, so it needs the constructor's assignment.
        return dao.loadVO(InterfaceVO.class, ser);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
