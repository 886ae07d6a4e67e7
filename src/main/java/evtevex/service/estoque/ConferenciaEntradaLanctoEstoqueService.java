/*
 * Wraps the DAO for the rows that link an entry conference to stock entries, exposing insert,
 * update, a where-clause load and lookups by key. Each method casts the inherited dao field, set
 * in the constructor, to the concrete DAO before delegating. The three-argument lookup fetches
 * every link of one conference in a filial and picks the one whose stock entry is for a given
 * material, which is how estornaConferencia finds the stock entry to cancel. The overrides marked
 * deprecated do nothing or return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.dao.estoque.ConferenciaEntradaLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ConferenciaEntradaLanctoEstoqueService extends AbstractThreadService {

    /**
     * Every method below casts dao to ConferenciaEntradaLanctoEstoqueDao, so this assignment must
     * stay that concrete type or those casts fail with ClassCastException.
     */
    public ConferenciaEntradaLanctoEstoqueService () {
        dao = new ConferenciaEntradaLanctoEstoqueDao();
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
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
     * Only bean and filialPadrao reach the DAO; codigo and filiais are ignored, so callers may
     * pass null for them.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((ConferenciaEntradaLanctoEstoqueDao) dao).insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        ConferenciaEntradaLanctoEstoqueDao dao = ((ConferenciaEntradaLanctoEstoqueDao) this.dao);
        return dao.load(ConferenciaEntradaLanctoEstoqueBean.class, where);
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
        ((ConferenciaEntradaLanctoEstoqueDao) dao).update(bean, filialPadrao);
    }

    /**
     * Looks up a single link by its composite key of filial code and stock-entry code.
     */
    public ConferenciaEntradaLanctoEstoqueBean getConferenciaEntradaLanctoEstoque(String codigoFilial, String codigoLancamento) throws ThreadDaoException {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", codigoFilial);
        chaves.put("lce_codigo", codigoLancamento);
        return ((ConferenciaEntradaLanctoEstoqueBean) ((ConferenciaEntradaLanctoEstoqueDao) dao).getBean(chaves));
    }

    /**
     * Loads all links of one conference in the filial and returns the first whose material code,
     * compared as text ignoring case, equals codigoMaterial. Example: links for materials 12 and
     * 15 with codigoMaterial "15" return the second link; no match or a null list gives null.
     */
    public ConferenciaEntradaLanctoEstoqueBean getConferenciaEntradaLanctoEstoque(String codigoFilial, String codigoConferenciaEntrada, String codigoMaterial) throws ThreadDaoException {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", codigoFilial);
        chaves.put("cen_codigo", codigoConferenciaEntrada);
        ArrayList<ConferenciaEntradaLanctoEstoqueBean> lista = ((ConferenciaEntradaLanctoEstoqueDao) dao).getBeans(chaves);
        if (lista != null) {
            for (int i = 0; i < lista.size(); ++i) {
                ConferenciaEntradaLanctoEstoqueBean aux = lista.get(i);
                // Every link in the list must carry a stock entry with a material and a material
                // code, because this chain is followed without null checks.
                if (aux.getLancamentoEstoque().getMaterial().getCodigo().toString().equalsIgnoreCase(codigoMaterial)) {
                    return aux;
                }
            }
        }
        return null;
    }

    public boolean podeEstornar(ConferenciaEntradaLanctoEstoqueBean conferenciaLancto) throws SQLException {
        return ((ConferenciaEntradaLanctoEstoqueDao) dao).podeEstornar(conferenciaLancto);
    }
}
