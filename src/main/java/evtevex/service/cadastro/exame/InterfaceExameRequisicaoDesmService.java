/*
 * Routes create, change, remove and query requests for InterfaceExameRequisicaoDesmBean records to
 * an InterfaceExameRequisicaoDao, the same DAO type that InterfaceExameRequisicaoService and
 * InterfaceMaterialService use. Writes reach the DAO only when the bean passes the instanceof
 * check. Bean reads use the static AbstractThreadDao.load, and value-object reads use the dao
 * field with InterfaceExameRequisicaoDesmVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.InterfaceExameRequisicaoDesmBean;
import evtevex.model.dao.cadastro.exame.InterfaceExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoDesmVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceExameRequisicaoDesmService extends AbstractThreadService {

    public InterfaceExameRequisicaoDesmService() {
        super();
        // insert, update, delete and loadVO all act through this field.
        dao = new InterfaceExameRequisicaoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or a bean of another type fails the check, so nothing is written and no
        // exception is raised.
        if (bean instanceof InterfaceExameRequisicaoDesmBean ){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
           if( bean instanceof InterfaceExameRequisicaoDesmBean){
        dao.update(bean, fpadrao);
           }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if(bean instanceof InterfaceExameRequisicaoDesmBean){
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
        // Uses the static DAO entry point rather than the dao field; the string is passed through
        // unchanged.
        return AbstractThreadDao.load(InterfaceExameRequisicaoDesmBean.class, ser);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String ser) throws Exception {
        // Depends on the constructor having set dao.
        return dao.loadVO(InterfaceExameRequisicaoDesmVO.class, ser);
    }

    public Set loadVO() throws Exception {
        return null;
    }


}
