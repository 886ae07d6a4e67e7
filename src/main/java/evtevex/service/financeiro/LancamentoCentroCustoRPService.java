/*
 * Supports only inserting LancamentoCentroCustoRPBean records. The dao is an anonymous
 * AbstractThreadDao whose key lookups return null, so the insert relies on the base DAO's own
 * insert. Update, delete, lookups, loads and search are stubs that do nothing or return null.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.LancamentoCentroCustoRPBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * dos centros de custo associado ao título (contas a pagar/receber)
 *
 */
public class LancamentoCentroCustoRPService extends AbstractThreadService {

    public LancamentoCentroCustoRPService() {

        // The anonymous subclass does nothing but override the three lookups to return null; no
        // table-specific DAO is involved.
        dao = new AbstractThreadDao() {
            @Override
            public AbstractThreadVO getVO(String lan_codigo) throws ThreadDaoException {
                return null;
            }

            @Override
            public AbstractThreadBean getBean(String lan_codigo) throws ThreadDaoException {
                return null;
            }

            @Override
            public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
                return null;
            }
        };

    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String parametro, String hostname) throws Exception {
        try {
            // Rejects a bean of another type with an Exception before anything reaches the DAO.
            if (!(bean instanceof LancamentoCentroCustoRPBean)) {
                throw new Exception("Tipo recebido é inválido");
            }

            // The third argument, named parametro here, sits in the position the sibling services
            // call username and is passed to the DAO as such. The codigo and hostname arguments
            // are ignored.
            dao.insert(bean, parametro);

        } catch (ThreadDaoException tde) {
            // A ThreadDaoException is rethrown as a plain Exception holding only its message, so
            // callers see no DAO-specific type.
            throw new Exception(tde.getMessage());
        }
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String parametro, String hostname) throws Exception {
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String parametro, String hostname) throws Exception {
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String nrTitulo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String nrTitulo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        return null;
    }

}
