/*
 * Routes convênio price records to a ConveniosPrecoDao, which the constructor stores in the
 * inherited dao field. Insert, update and delete forward the bean and the filial code only when
 * the bean is a ConveniosPrecoBean; other types fall through with no effect and no exception.
 * Filtered bean loads go through the static AbstractThreadDao.load, and filtered VO loads go
 * through this instance's DAO. In both cases the class argument decides the type of the elements
 * in the returned set.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.ConveniosPrecoBean;
import evtevex.model.dao.cadastro.ConveniosPrecoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConveniosPrecoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConveniosPrecoService extends AbstractThreadService {

    public ConveniosPrecoService() {
        // Every write and loadVO call depends on this assignment.
        this.dao = new ConveniosPrecoDao();
    }
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // The type test is the only guard, and a failed test is silent. Of the four extra
        // arguments, only filial reaches the DAO.
        if (atb instanceof ConveniosPrecoBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof ConveniosPrecoBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof ConveniosPrecoBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String filtro) throws Exception {
        // Passing ConveniosPrecoBean.class makes the returned set hold price beans built from rows
        // matching filtro.
        return AbstractThreadDao.load(ConveniosPrecoBean.class, filtro);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return this.dao.loadVO(ConveniosPrecoVO.class, filtro);
    }

    @Override
    public AbstractThreadBean get(String valorLocal) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String valorLocal) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String tipo, boolean devePesquisar) {
        return null;
    }

}
