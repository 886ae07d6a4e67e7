/*
 * Gives screens and other services read and write access to the material lines of a manual stock
 * entry, handing every call to an EstoqueManualMaterialDao. A line is found by three keys: filial,
 * stock entry code and material code. For that reason the single-key get and getVO, like the
 * no-argument load and loadVO and pesquisaVO, return null. Insert, update and delete pass only the
 * bean and filialPadrao to the dao.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.dao.estoque.EstoqueManualMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.EstoqueManualMaterialVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class EstoqueManualMaterialService extends AbstractThreadService {

    public EstoqueManualMaterialService() {
        // Every method below casts this.dao to EstoqueManualMaterialDao, so the dao assigned here
        // must stay of that type.
        this.dao = new EstoqueManualMaterialDao();
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        // Calls load statically on the dao class, passing the bean class and the where text
        // unchanged, so the result is a raw Set of EstoqueManualMaterialBean.
        return EstoqueManualMaterialDao.load(EstoqueManualMaterialBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set loadVO(String where) throws Exception {
        // Unlike load, this goes through the dao instance and asks for EstoqueManualMaterialVO
        // objects.
        return ((EstoqueManualMaterialDao) this.dao).loadVO(EstoqueManualMaterialVO.class, where);
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        // Metodo nao utilizado pois precisa de duas chaves
        return null;
    }

    /**
     * Busca a lista de materiais de um determinado estoque manual.
     *
     * @param filial
     * @param codigoEstoqueManual
     * @return ArrayList<EstoqueManualMaterialBean>
     * @throws ThreadDaoException
     */
    public ArrayList<EstoqueManualMaterialBean> getMateriaisEstoqueManual(String filial, String codigoEstoqueManual) throws ThreadDaoException {
        // Returns whatever list the dao builds for the pair of filial and stock entry code, with
        // no filtering here.
        return ((EstoqueManualMaterialDao) this.dao).getMateriaisEstoqueManual(filial, codigoEstoqueManual);
    }

    /**
     * This is the working lookup; it replaces the one-key get, which returns null.
     */
    public AbstractThreadBean get(String filial, String codigoEstoqueManual, String codigoMaterial) throws Exception {
        return ((EstoqueManualMaterialDao) this.dao).getBean(filial, codigoEstoqueManual, codigoMaterial);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        // Metodo nao utilizado pois precisa de duas chaves
        return null;
    }

    /**
     * The codigo and filiais arguments are dropped, so EstoqueManualService can pass null for both
     * when it inserts each material line.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, @SuppressWarnings("hiding") String filiais) throws Exception {
        ((EstoqueManualMaterialDao) this.dao).insert(bean, filialPadrao);
    }

    /**
     * Same contract as insert: only the bean and filialPadrao reach the dao.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((EstoqueManualMaterialDao) this.dao).update(bean, filialPadrao);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, @SuppressWarnings("hiding") String filiais) throws Exception {
        ((EstoqueManualMaterialDao) this.dao).delete(bean, filialPadrao);

    }
}
