/*
 * Writes ExportaApoioBean records through an ExportaApoioDao and reads them back either as beans
 * or as ExportaApoioVO objects. The constructor fills the inherited dao field, and insert, update,
 * delete and loadVO then use it. Bean loading goes through the static AbstractThreadDao.load
 * instead, so it does not depend on the instance dao.
 */
package evtevex.service.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.ExportaApoioBean;
import evtevex.model.dao.exportadores.ExportaApoioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.ExportaApoioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExportaApoioService extends AbstractThreadService {

    public ExportaApoioService() {
        dao = new ExportaApoioDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        // A bean of any other type makes the call return quietly without reaching the dao, so the
        // caller sees no error.
        if (bean instanceof ExportaApoioBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaApoioBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaApoioBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String filtro) throws Exception {
        return AbstractThreadDao.load(ExportaApoioBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return dao.loadVO(ExportaApoioVO.class, filtro);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object obj, AbstractThreadVO vo, String texto, boolean um) {
        // The lookups and the filterless loads below all return null, so only the filtered load
        // and loadVO above return data from this service.
        return null;
    }

    @Override
    public AbstractThreadBean get(String chave) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String chave) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

}
