/*
 * Passes LancamentoCaixaBaixaBean records to LancamentoCaixaBaixaDao. Insert, update and delete
 * hand the bean and username to the DAO only when the bean has that type; any other bean makes
 * them return without writing or reporting an error. Reads work only through the where-clause
 * loads. The no-argument loads, the key lookups and the search return null.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.LancamentoCaixaBaixaBean;
import evtevex.model.dao.financeiro.LancamentoCaixaBaixaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.LancamentoCaixaBaixaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * do LANCAMENTOS DE BAIXAS CAIXA.
 *
 */
public class LancamentoCaixaBaixaService extends AbstractThreadService {

    /**
     * Sets the inherited dao field that the writes and loadVO use.
     */
    public LancamentoCaixaBaixaService() {
        dao = new LancamentoCaixaBaixaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        // The parametro and hostname arguments are not used by any write here.
        if (bean instanceof LancamentoCaixaBaixaBean) {
            dao.insert(bean, username);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (bean instanceof LancamentoCaixaBaixaBean) {
            dao.update(bean, username);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (bean instanceof LancamentoCaixaBaixaBean) {
            dao.delete(bean, username);
        }
    }

    /**
     * Key lookups are not supported and return null, so callers must filter with load(where) or
     * loadVO(where).
     */
    @Override
    public AbstractThreadBean get(String nrTitulo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String nrTitulo) throws Exception {
        return null;
    }

    /**
     * Does not delegate to load(null), so no unfiltered set is produced.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Set load() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(LancamentoCaixaBaixaBean.class, where);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LancamentoCaixaBaixaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        return null;
    }

}
