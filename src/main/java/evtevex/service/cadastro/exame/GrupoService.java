/*
 * Routes create, change, remove and query requests for GrupoBean records to a GrupoDao. The
 * constructor places a GrupoDao in the inherited dao field. insert, update and delete forward to
 * that DAO only when the bean is a GrupoBean. Bean queries go through the static
 * AbstractThreadDao.load, while value-object queries use the dao field with GrupoVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.GrupoBean;
import evtevex.model.dao.cadastro.exame.GrupoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.GrupoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class GrupoService extends AbstractThreadService {

    public GrupoService() {
        super();
        // Writes and loadVO all act through this field, so it must be set before any of them runs.
        dao = new GrupoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or a bean of another type fails instanceof, so the call returns without
        // writing and without raising an error.
        if (bean instanceof GrupoBean) {
            dao.insert(bean, fpadrao);
        }

    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof GrupoBean) {
            dao.update(bean, fpadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof GrupoBean) {
            dao.delete(bean, fpadrao);
        }

    }

    public AbstractThreadVO pesquisaVO(Object icon, AbstractThreadVO bean, String fpadrao, boolean suporte) {
        return null;
    }

    public AbstractThreadBean get(String ser) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String ser) throws Exception {
        return null;
    }

    public Set load(String ser) throws Exception {
        // This is a static call, so it does not depend on the dao field; the string reaches the
        // DAO unchanged.
        return AbstractThreadDao.load(GrupoBean.class, ser);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String ser) throws Exception {
        // Unlike load, this goes through the instance DAO and needs the constructor's assignment.
        return dao.loadVO(GrupoVO.class, ser);
    }

    public Set loadVO() throws Exception {
        return null;
    }

}
