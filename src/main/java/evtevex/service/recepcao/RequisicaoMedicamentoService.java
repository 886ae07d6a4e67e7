/*
 * Adapts the AbstractThreadService contract to medication requisition records, backed by a
 * RequisicaoMedicamentoDao in the inherited dao field. Insert, update and delete forward the bean
 * and login only when the bean is a RequisicaoMedicamentoBean, and other types are ignored without
 * error. Loads that take a request string return beans from the static AbstractThreadDao.load or
 * VOs from the DAO's loadVO. The other lookups, the loads without arguments and pesquisaVO return
 * null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoMedicamentoBean;
import evtevex.model.dao.recepcao.RequisicaoMedicamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoMedicamentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RequisicaoMedicamentoService extends AbstractThreadService {

    /**
     * Every write and loadVO go through the dao set here.
     */
    public RequisicaoMedicamentoService() {
        dao = new RequisicaoMedicamentoDao();
    }

    @Override
    public void insert(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        // pk and titulo are not used; the type check is the only gate before the DAO write.
        if (abstractThreadBean instanceof RequisicaoMedicamentoBean) {
            dao.insert(abstractThreadBean, login);
        }
    }

    @Override
    public void update(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        if (abstractThreadBean instanceof RequisicaoMedicamentoBean) {
            dao.update(abstractThreadBean, login);
        }
    }

    @Override
    public void delete(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        if (abstractThreadBean instanceof RequisicaoMedicamentoBean) {
            dao.delete(abstractThreadBean, login);
        }
    }

    @Override
    public AbstractThreadBean get(String request) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String request) throws Exception {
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

    @Override
    public Set load(String request) throws Exception {
        // Beans are loaded through the static loader by class rather than through the instance
        // DAO.
        return AbstractThreadDao.load(RequisicaoMedicamentoBean.class, request);
    }

    @Override
    public Set loadVO(String request) throws Exception {
        // VO loading uses the instance DAO, so it depends on the constructor having run.
        return dao.loadVO(RequisicaoMedicamentoVO.class, request);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo, String description, boolean isHidden) {
        return null;
    }
}
