/*
 * Thin service for manual stock material/asset records. Each active operation casts the inherited
 * dao to EstoqueManualMaterialPatrimonioDao and forwards the bean with filialPadrao, ignoring
 * codigo and filiais. insert, update, delete and load(where) are active. get, getVO, load() and
 * both loadVO variants are deprecated and return null, and pesquisaVO also returns null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialPatrimonioBean;
import evtevex.model.dao.estoque.EstoqueManualMaterialPatrimonioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class EstoqueManualMaterialPatrimonioService extends AbstractThreadService {

    public EstoqueManualMaterialPatrimonioService() {
        this.dao = new EstoqueManualMaterialPatrimonioDao();
    }

    /**
     * Unlike the two quotation and stock entry services above, delete is implemented here and
     * removes the record through the DAO.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((EstoqueManualMaterialPatrimonioDao) this.dao).delete(bean, filialPadrao);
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

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((EstoqueManualMaterialPatrimonioDao) this.dao).insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Uses the static loader bound to the bean class, with the where clause passed through as
        // given.
        return EstoqueManualMaterialPatrimonioDao.load(EstoqueManualMaterialPatrimonioBean.class, where);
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
        ((EstoqueManualMaterialPatrimonioDao) this.dao).update(bean, filialPadrao);
    }
}
