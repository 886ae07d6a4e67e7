/*
 * Adapts the AbstractThreadService contract to requisition-to-requisition links, backed by a
 * RequisicaoRequisicaoDao in the inherited dao field. Insert forwards only a
 * RequisicaoRequisicaoBean to the DAO. Update and delete forward only when the argument is a
 * RequisicaoRequisicaoVO, and any other argument is ignored without error. Loads that take a
 * request string return beans from the static AbstractThreadDao.load or VOs from the DAO's loadVO,
 * while the other lookups and pesquisaVO return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoRequisicaoBean;
import evtevex.model.dao.recepcao.RequisicaoRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RequisicaoRequisicaoService extends AbstractThreadService {

    /**
     * Sets the inherited dao that every write and loadVO call.
     */
    public RequisicaoRequisicaoService() {
        dao = new RequisicaoRequisicaoDao();
    }

    @Override
    public void insert(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        // Insert checks for the bean class, and pk and titulo are not used.
        if (abstractThreadBean instanceof RequisicaoRequisicaoBean) {
            dao.insert(abstractThreadBean, login);
        }
    }

    @Override
    public void update(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        // This test is on the VO class, so a bean that passes insert's check reaches update only
        // if it is also a RequisicaoRequisicaoVO.
        if (abstractThreadBean instanceof RequisicaoRequisicaoVO) {
            dao.update(abstractThreadBean, login);
        }
    }

    @Override
    public void delete(AbstractThreadBean abstractThreadBean, Object pk, String login, String titulo) throws Exception {
        // Delete uses the same VO-class test as update.
        if (abstractThreadBean instanceof RequisicaoRequisicaoVO) {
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
        // Beans come from the static loader by class, not from the instance DAO.
        return AbstractThreadDao.load(RequisicaoRequisicaoBean.class, request);
    }

    @Override
    public Set loadVO(String request) throws Exception {
        return dao.loadVO(RequisicaoRequisicaoVO.class, request);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo, String description, boolean isHidden) {
        return null;
    }
}
