/*
 * Writes FilialExamesExportarBean records through a FilialExamesExportarDao and reads them back
 * either as beans or as FilialExamesExportarVO objects. The constructor stores the dao in the
 * inherited field that insert, update, delete and loadVO call. Bean loading instead goes through
 * the static AbstractThreadDao.load with the bean class.
 */
package evtevex.service.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.FilialExamesExportarBean;
import evtevex.model.dao.exportadores.FilialExamesExportarDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.FilialExamesExportarVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FilialExamesExportarService extends AbstractThreadService {

    public FilialExamesExportarService() {
        dao = new FilialExamesExportarDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        // Other bean types fall through the check and the method returns without reaching the dao,
        // so no exception signals the mismatch.
        if (bean instanceof FilialExamesExportarBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof FilialExamesExportarBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof FilialExamesExportarBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String filtro) throws Exception {
        // The filter text is handed unchanged to the shared static loader, and the bean class
        // selects the type it builds.
        return AbstractThreadDao.load(FilialExamesExportarBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return dao.loadVO(FilialExamesExportarVO.class, filtro);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object obj, AbstractThreadVO vo, String texto, boolean um) {
        // The lookups and filterless loads below return null, so only the filtered load and loadVO
        // yield data here.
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
