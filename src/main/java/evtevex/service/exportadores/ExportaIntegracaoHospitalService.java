/*
 * Writes ExportaIntegracaoHospitalBean records through an ExportaIntegracaoHospitalDao and reads
 * them back either as beans or as ExportaIntegracaoHospitalVO objects. The dao is created in the
 * constructor and stored in the inherited field, which insert, update, delete and loadVO use. Bean
 * loading skips the instance dao and calls the static AbstractThreadDao.load with the bean class.
 */
package evtevex.service.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.ExportaIntegracaoHospitalBean;
import evtevex.model.dao.exportadores.ExportaIntegracaoHospitalDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.ExportaIntegracaoHospitalVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExportaIntegracaoHospitalService extends AbstractThreadService {

    public ExportaIntegracaoHospitalService() {
        dao = new ExportaIntegracaoHospitalDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        // Only an ExportaIntegracaoHospitalBean reaches the dao; any other bean leaves the call
        // doing nothing, with no exception raised.
        if (bean instanceof ExportaIntegracaoHospitalBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaIntegracaoHospitalBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaIntegracaoHospitalBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String filtro) throws Exception {
        // The filter string is passed to the static loader unchanged, and the bean class tells it
        // which type to build.
        return AbstractThreadDao.load(ExportaIntegracaoHospitalBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return dao.loadVO(ExportaIntegracaoHospitalVO.class, filtro);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object obj, AbstractThreadVO vo, String texto, boolean um) {
        // The lookup and the filterless load methods below return null, so callers get data only
        // through load(filtro) and loadVO(filtro).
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
