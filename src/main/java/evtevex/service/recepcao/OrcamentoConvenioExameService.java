/*
 * Stores exam rows for a budget, and insert is the only operation with an effect. It passes any
 * non-null bean to the OrcamentoConvenioExameDao set in the constructor. OrcamentoConvenioService
 * calls it once per exam after saving the parent. Update and delete do nothing, and every load,
 * lookup and search method returns null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.recepcao.OrcamentoConvenioExameDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class OrcamentoConvenioExameService extends AbstractThreadService {

    public OrcamentoConvenioExameService() {
        dao = new OrcamentoConvenioExameDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Only null is filtered; there is no type check, so the DAO receives whatever bean the
        // caller passes.
        if (bean == null) {
            return;
        }

        ((OrcamentoConvenioExameDao) dao).insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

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
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }
}
