/*
 * Writes and reads chart-of-accounts lines of a title through LancamentoPlanoContaDao. Each write
 * throws for a bean that is not a LancamentoPlanoContaBean and calls the DAO with the username.
 * Once the DAO returns normally, it resets the bean's pending flag for that operation: inserir,
 * alterar or remover. Reads delegate to the DAO, with the no-argument loads passing a null filter.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.dao.financeiro.LancamentoPlanoContaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * do PLANO DE CONTAS associado ao título (contas a pagar/receber).
 *
 */
public class LancamentoPlanoContaService extends AbstractThreadService {

    public LancamentoPlanoContaService() {
        dao = new LancamentoPlanoContaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        // Insert alone maps ThreadDaoException to a plain Exception with the same message; update
        // and delete propagate whatever the DAO throws.
        try {
            if (!(bean instanceof LancamentoPlanoContaBean)) {
                throw new Exception("Tipo recebido é inválido");
            }

            // When this call throws, setInserir(false) is skipped and the bean keeps its insert
            // pending.
            dao.insert(bean, username);

            ((LancamentoPlanoContaBean) bean).setInserir(false);
        } catch (ThreadDaoException tde) {
            throw new Exception(tde.getMessage());
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (!(bean instanceof LancamentoPlanoContaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // alterar is reset only after a successful update.
        dao.update(bean, username);

        ((LancamentoPlanoContaBean) bean).setAlterar(false);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (!(bean instanceof LancamentoPlanoContaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // A failed delete leaves remover set on the bean.
        dao.delete(bean, username);

        ((LancamentoPlanoContaBean) bean).setRemover(false);
    }

    @Override
    public AbstractThreadBean get(String nrTitulo) throws Exception {
        // The one-argument lookups carry no filial and are passed to the DAO's single-key form
        // unchanged.
        return dao.getBean(nrTitulo);
    }

    @Override
    public AbstractThreadBean getVO(String nrTitulo) throws Exception {
        return dao.getVO(nrTitulo);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(LancamentoPlanoContaBean.class, where);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LancamentoPlanoContaBean.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        // No search dialog is offered; callers get null.
        return null;
    }

}
