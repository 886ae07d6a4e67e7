/*
 * Writes and bulk-removes the taxa rows of an orçamento through OrcamentoTaxaDao. OrcamentoService
 * calls removeTodasTaxas and then insert for each taxa when it saves an orçamento. Only insert and
 * removeTodasTaxas reach the DAO; the other overrides return null or have empty bodies.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.recepcao.OrcamentoTaxaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class OrcamentoTaxaService extends AbstractThreadService {
    
    public OrcamentoTaxaService() {
        // removeTodasTaxas casts dao to OrcamentoTaxaDao, so the field has to keep this concrete
        // type.
        dao = new OrcamentoTaxaDao();
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object param, String filialPadrao, String filiaisLiberadas) throws Exception {
        
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String where) throws Exception {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object param, String filialPadrao, String filiaisLiberadas) throws Exception {
        // A null bean is skipped. param is ignored, and OrcamentoService passes null for it.
        if (bean != null) {
            dao.insert(bean, filialPadrao);
        }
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
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String compRetorno, boolean mostrarCadastro) {
        return null;
    }
    
    @Override
    public void update(AbstractThreadBean bean, Object param, String filialPadrao, String filiaisLiberadas) throws Exception {
    	
    }
    
    /**
     * codigo is the orçamento's code as text, as OrcamentoService builds it with String.valueOf.
     * Together with filialPadrao it selects every taxa that is removed.
     */
    public void removeTodasTaxas(String filialPadrao, String codigo) throws Exception {
    	((OrcamentoTaxaDao) dao).removeTodasTaxas(filialPadrao, codigo);
    }
}
