/*
 * Forwards ExameMatrix record writes and filtered loads to ExameMatrixDao. The search, single-code
 * lookups and no-filter loads return null.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.ExameMatrixBean;
import evtevex.model.dao.cadastro.exame.ExameMatrixDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatrixVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameMatrixService extends AbstractThreadService {

    public ExameMatrixService() {
        this.dao = new ExameMatrixDao();
    }

    /**
     * Only an ExameMatrixBean is passed to the DAO with filialPadrao; other beans are skipped with
     * no error, and update and delete do the same.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatrixBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatrixBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatrixBean) {
            this.dao.delete(bean, filialPadrao);
        }

    }

    /**
     * Returns null rather than every row, so callers must pass a filter; loadVO() matches.
     */
    @Override
    public Set load() throws Exception {
        return null;
    }

    /**
     * Hands the where clause straight to the DAO and asks for ExameMatrixBean rows; loadVO asks
     * for ExameMatrixVO.
     */
    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(ExameMatrixBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(ExameMatrixVO.class, where);
    }

    /**
     * Always null, like get and getVO below; no record can be selected or fetched by code through
     * this service.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }
}
