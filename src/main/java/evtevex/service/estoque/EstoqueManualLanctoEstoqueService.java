/*
 * Exposes manual stock entry records through the generic service contract, backed by an
 * EstoqueManualLanctoEstoqueDao created per instance. Of the inherited operations, only insert and
 * load(where) are active. update does nothing, and the deprecated ones return null or do nothing.
 * Two extra lookups fetch a record either by branch and entry code, or by branch, manual stock
 * code and material code.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.EstoqueManualLanctoEstoqueBean;
import evtevex.model.dao.estoque.EstoqueManualLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class EstoqueManualLanctoEstoqueService extends AbstractThreadService {

    public EstoqueManualLanctoEstoqueService() {
        this.dao = new EstoqueManualLanctoEstoqueDao();
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo,
            String filialPadrao, String filiais) throws Exception {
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

    /**
     * Delegates straight to the DAO with filialPadrao; codigo and filiais are ignored.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo,
            String filialPadrao, String filiais) throws Exception {
        ((EstoqueManualLanctoEstoqueDao) this.dao).insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return EstoqueManualLanctoEstoqueDao.load(EstoqueManualLanctoEstoqueBean.class, where);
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
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
            String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Not deprecated, yet the body is empty: an update call changes nothing and raises nothing.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo,
            String filialPadrao, String filiais) throws Exception {
    }

    // Método necessário para recuperar o lançamento do estoque manual
    public EstoqueManualLanctoEstoqueBean getEstoqueManualLanctoEstoqueBean(String codigoFilial, 
                    String codigoLancamento) throws ThreadDaoException {

        // The keys are column names, fil_codigo for the branch and lce_codigo for the entry, and
        // they are passed to the DAO's key-map lookup.
        HashMap<String, Object> chaves = new HashMap<String,Object>();
        chaves.put("fil_codigo", codigoFilial);
        chaves.put("lce_codigo", codigoLancamento);

        return (EstoqueManualLanctoEstoqueBean)
        		((EstoqueManualLanctoEstoqueDao) this.dao).getBean(chaves);
    }

    // Método necessário para recuperar o lançamento de estoque manual
    // de um material específico
    public EstoqueManualLanctoEstoqueBean getEstoqueManualLanctoEstoqueBean(
            String codigoFilial, String codigoEstoqueManual, String codigoMaterial)
            throws ThreadDaoException {

        // Loads every record for the given branch and manual stock code, then scans them in list
        // order for the material.
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", codigoFilial);
        chaves.put("etm_codigo", codigoEstoqueManual);

        ArrayList<EstoqueManualLanctoEstoqueBean> lista = 
        		((EstoqueManualLanctoEstoqueDao) this.dao).getBeans(chaves);
        if (lista != null) {
            EstoqueManualLanctoEstoqueBean aux;
            for (int i = 0; i < lista.size(); i++) {
                aux = lista.get(i);
                // Compares the material code as text, ignoring case. The first match wins, and a
                // null list or no match yields null. Every record scanned must have a stock entry
                // with a material and a code, or this line throws.
                if (aux.getLancamentoEstoque().getMaterial().getCodigo().toString().equalsIgnoreCase(codigoMaterial)) {
                    return aux;
                }
            }
        }
        return null;
    }
}
