/*
 * Handles persistence for collection-expense records. The constructor installs a
 * DespesaCobrancaDao as the inherited dao. Insert, update and delete call it with the bean and the
 * filial code only when the bean is a DespesaCobrancaBean, and otherwise return without acting.
 * Loading by filter yields beans via the static AbstractThreadDao.load, or DespesaCobrancaVO
 * objects via the instance DAO.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.DespesaCobrancaBean;
import evtevex.model.dao.cadastro.DespesaCobrancaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DespesaCobrancaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class DespesaCobrancaService extends AbstractThreadService {

    public DespesaCobrancaService() {
        // The writes and loadVO use this DAO, so it must be set in the constructor.
        dao = new DespesaCobrancaDao();
    }

    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // Any other bean type is ignored rather than rejected, so the caller sees success with
        // nothing written.
        if (atb instanceof DespesaCobrancaBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DespesaCobrancaBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DespesaCobrancaBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String filtro) throws Exception {
        // The class literal chooses the bean type that the static loader builds for each row
        // matched by filtro.
        return AbstractThreadDao.load(DespesaCobrancaBean.class, filtro);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        // VO loading goes through the instance DAO, while bean loading above uses the static entry
        // point.
        return this.dao.loadVO(DespesaCobrancaVO.class, filtro);
    }

    public AbstractThreadBean get(String id) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String id) throws Exception {
        return null;
    }

    public AbstractThreadVO pesquisaVO(Object originador, AbstractThreadVO vo, String titulo, boolean codigoSequencial) {
        return null;
    }

}
