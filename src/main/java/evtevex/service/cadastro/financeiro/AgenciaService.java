/*
 * Routes AgenciaBean writes and queries to an AgenciaDao set up in the constructor. Insert, update
 * and delete pass the bean and the default branch code to that DAO. load fetches by a where clause
 * through the static AbstractThreadDao.load keyed on AgenciaBean.class, and loadVO asks the DAO
 * for AgenciaVO results.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.AgenciaBean;
import evtevex.model.dao.cadastro.financeiro.AgenciaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class AgenciaService extends AbstractThreadService {

    public AgenciaService() {
        // Sets the inherited dao field that insert, update, delete and loadVO call; each service
        // instance gets its own DAO.
        dao = new AgenciaDao();
    }

    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A bean of another type returns quietly, with no DAO call and no exception.
        if (bean instanceof AgenciaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AgenciaBean) {
            dao.update(bean, filialPadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AgenciaBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    public Set load(String where) throws Exception {
        // The static call takes the bean class and where clause directly, bypassing the instance
        // DAO.
        return AbstractThreadDao.load(AgenciaBean.class, where);
    }

    public Set loadVO(String where) throws Exception {
        return dao.loadVO(AgenciaVO.class, where);
    }

    public AbstractThreadVO pesquisaVO(java.lang.Object owner, AbstractThreadVO vo, java.lang.String nomeAmigavel, boolean separarDados) {
        return null;
    }

    public AbstractThreadBean get(java.lang.String wheres) throws java.lang.Exception {
        return null;
    }

    public AbstractThreadBean getVO(java.lang.String wheres) throws java.lang.Exception {
        return null;
    }

    public java.util.Set load() throws java.lang.Exception {
        return null;
    }

    public java.util.Set loadVO() throws java.lang.Exception {
        return null;
    }
}
