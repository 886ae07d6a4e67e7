/*
 * Forwards insert, update and delete for one exam bean type to its matching DAO, which is created
 * in the constructor. A bean of any other type makes these methods return without calling the DAO
 * or raising an error. Filtered reads return beans through the static AbstractThreadDao.load and
 * view objects through the instance dao; get, getVO, pesquisaVO and the no-argument loads return
 * null.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameSergioFrancoBean;
import evtevex.model.dao.cadastro.exame.ExameSergioFrancoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameSergioFrancoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameSergioFrancoService extends AbstractThreadService {

    public ExameSergioFrancoService() {
        // Every write and loadVO(where) go through this inherited field, so it must be assigned
        // before use.
        this.dao = new ExameSergioFrancoDao();
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        //TODO -P4 Implementar a pesquisa
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameSergioFrancoBean) {
            // Of the four parameters only the bean and filialPadrao are passed on.
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameSergioFrancoBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameSergioFrancoBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Passes the bean class so the static loader knows which type to build; the where text is
        // used unchanged.
        return AbstractThreadDao.load(ExameSergioFrancoBean.class, where);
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
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ExameSergioFrancoVO.class, where);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

}
