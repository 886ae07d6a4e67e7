/*
 * Reads measurement units through UnidadeMedidaDao by code, either alone or together with a
 * branch. Every other inherited operation either does nothing or returns null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.estoque.UnidadeMedidaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class UnidadeMedidaService extends AbstractThreadService {

    public UnidadeMedidaService() {
        super();
        // Both get overloads cast the inherited dao field back to UnidadeMedidaDao.
        this.dao = new UnidadeMedidaDao();
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Asks the DAO by code alone, while the overload below also passes the branch.
        return ((UnidadeMedidaDao) dao).getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((UnidadeMedidaDao) dao).getBean(filial, codigo);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * delete, insert and update have empty bodies and leave stored units unchanged.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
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
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }
}
