/*
 * Thin service for ExameMatConvenioPrazo records: inserts, updates, deletes and filtered loads go
 * straight to ExameMatConvenioPrazoDao. The search dialog, single-code lookups and unfiltered
 * loads all return null.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.ExameAgrupaSituacaoBean;
import evtevex.model.bean.cadastro.exame.ExameMatConvenioPrazoBean;
import evtevex.model.dao.cadastro.exame.ExameMatConvenioPrazoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatConvenioPrazoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameMatConvenioPrazoService extends AbstractThreadService {

    public ExameMatConvenioPrazoService() {
        this.dao = new ExameMatConvenioPrazoDao();
    }

    /**
     * Only an ExameMatConvenioPrazoBean reaches the DAO, together with filialPadrao; any other
     * bean type is ignored without error, and update and delete apply the same check.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatConvenioPrazoBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatConvenioPrazoBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameMatConvenioPrazoBean) {
            this.dao.delete(bean, filialPadrao);
        }

    }

    /**
     * Returns null rather than an empty set, so callers must pass a where clause to get rows;
     * loadVO() behaves the same way.
     */
    @Override
    public Set load() throws Exception {
        return null;
    }

    /**
     * The where clause goes to the DAO unchanged; rows come back as ExameMatConvenioPrazoBean here
     * and as ExameMatConvenioPrazoVO from loadVO below.
     */
    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(ExameMatConvenioPrazoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(ExameMatConvenioPrazoVO.class, where);
    }

    /**
     * No search dialog is offered for these records; this method and both code lookups always
     * return null.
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
