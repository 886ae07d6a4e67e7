/*
 * Writes ExportaFilialBean records through an ExportaFilialDao and reads them back either as beans
 * or as ExportaFilialVO objects. The constructor sets the inherited dao, which insert, update,
 * delete and loadVO rely on. Bean loading instead calls the static AbstractThreadDao.load with the
 * bean class and the filter text.
 */
package evtevex.service.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.ExportaFilialBean;
import evtevex.model.dao.exportadores.ExportaFilialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.ExportaFilialVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExportaFilialService extends AbstractThreadService {

    public ExportaFilialService() {
        dao = new ExportaFilialDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        // The type check turns a call with any other bean into a no-op rather than an exception,
        // and the same holds for update and delete.
        if (bean instanceof ExportaFilialBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaFilialBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaFilialBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String filtro) throws Exception {
        return AbstractThreadDao.load(ExportaFilialBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return dao.loadVO(ExportaFilialVO.class, filtro);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object obj, AbstractThreadVO vo, String texto, boolean um) {
        // Every lookup and the filterless load variants below return null, so data comes only from
        // the filtered load and loadVO.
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
