/*
 * Ties the generic AbstractThreadService contract to external-lab requisition records by putting a
 * RequisicaoLabExternoDao in the inherited dao field. Insert, update and delete reach that DAO
 * only when the bean is a RequisicaoLabExternoBean, and any other bean is ignored without error.
 * Loads that take a request string return beans from the static AbstractThreadDao.load or value
 * objects from the DAO's loadVO. The single-record lookups, the loads without arguments and
 * pesquisaVO all return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoLabExternoBean;
import evtevex.model.dao.recepcao.RequisicaoLabExternoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoLabExternoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RequisicaoLabExternoService extends AbstractThreadService {

    /**
     * Sets the inherited dao that insert, update, delete and loadVO all call.
     */
    public RequisicaoLabExternoService() {
        dao = new RequisicaoLabExternoDao();
    }

    @Override
    public void insert(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        // Only the bean and login reach the DAO, and pk and titulo go unused.
        if (abstractThreadBean instanceof RequisicaoLabExternoBean) {
            dao.insert(abstractThreadBean, login);
        }
    }

    @Override
    public void update(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        if (abstractThreadBean instanceof RequisicaoLabExternoBean) {
            dao.update(abstractThreadBean, login);
        }
    }

    @Override
    public void delete(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        if (abstractThreadBean instanceof RequisicaoLabExternoBean) {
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
        // Loads beans through the static loader keyed by bean class, not through this service's
        // dao instance.
        return AbstractThreadDao.load(RequisicaoLabExternoBean.class, request);
    }

    @Override
    public Set loadVO(String request) throws Exception {
        // Value objects come from the instance DAO, so this relies on the constructor having set
        // dao.
        return dao.loadVO(RequisicaoLabExternoVO.class, request);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo, String description, boolean isHidden) {
        return null;
    }
}
