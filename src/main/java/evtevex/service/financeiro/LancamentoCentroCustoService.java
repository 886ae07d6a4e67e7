/*
 * Writes and reads cost-center lines of a title through LancamentoCentroCustoDao. Each write
 * rejects a bean that is not a LancamentoCentroCustoBean and calls the DAO with the username. Only
 * if the DAO returns normally does it clear the bean's matching pending flag: inserir after
 * insert, alterar after update, remover after delete. Reads pass straight to the DAO, and the
 * no-argument loads delegate with a null filter.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.dao.financeiro.LancamentoCentroCustoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * dos CENTRO DE CUSTO associado ao título (contas a pagar/receber)
 *
 */
public class LancamentoCentroCustoService extends AbstractThreadService {

    public LancamentoCentroCustoService() {
        dao = new LancamentoCentroCustoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        // Only insert converts a ThreadDaoException into a plain Exception with the same message;
        // update and delete let DAO exceptions reach the caller unchanged.
        try {
            if (!(bean instanceof LancamentoCentroCustoBean)) {
                throw new Exception("Tipo recebido é inválido");
            }

            // If this call throws, the inserir flag stays set, so the bean still shows the insert
            // as pending.
            dao.insert(bean, username);

            ((LancamentoCentroCustoBean) bean).setInserir(false);
        } catch (ThreadDaoException tde) {
            throw new Exception(tde.getMessage());
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (!(bean instanceof LancamentoCentroCustoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // As with insert, alterar is cleared only after the DAO call succeeds.
        dao.update(bean, username);

        ((LancamentoCentroCustoBean) bean).setAlterar(false);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
        if (!(bean instanceof LancamentoCentroCustoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // A failed delete leaves remover set.
        dao.delete(bean, username);

        ((LancamentoCentroCustoBean) bean).setRemover(false);
    }

    @Override
    public AbstractThreadBean get(String nrTitulo) throws Exception {
        // Single-key lookups use the DAO's one-argument form, with no filial parameter.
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
        return AbstractThreadDao.load(LancamentoCentroCustoBean.class, where);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LancamentoCentroCustoBean.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        return null;
    }

}
