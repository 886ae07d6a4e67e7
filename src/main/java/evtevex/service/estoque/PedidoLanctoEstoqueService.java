/*
 * Checks and forwards the saving of purchase-order-to-stock-launch links to a
 * PedidoLanctoEstoqueDao. The constructor creates that DAO and stores it in the inherited dao
 * field. Insert, update and delete reject a null bean or one of another class, then delegate with
 * only the branch argument. The keyed lookups cast the same dao to reach its map-based queries,
 * while the where-based loads call the static AbstractThreadDao.load with a bean or VO class.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.dao.estoque.PedidoLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.PedidoLanctoEstoqueVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PedidoLanctoEstoqueService extends
        AbstractThreadService
{

    /**
     * The casts in the keyed lookups below depend on this concrete DAO type being stored here.
     */
    public PedidoLanctoEstoqueService()
    {
        dao = new evtevex.model.dao.estoque.PedidoLanctoEstoqueDao();
    }
    /**
     * The codigo and filiais arguments are ignored. A null bean, or a bean of another class,
     * throws before the DAO is reached, so nothing is written.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean == null){
           throw new Exception("Bean NULL");
        }
        if (!(bean instanceof PedidoLanctoEstoqueBean)) {
            throw new Exception("Tipo incorreto");
        }
        dao.insert(bean,filialPadrao);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean == null){
           throw new Exception("Bean NULL");
        }
        if (!(bean instanceof PedidoLanctoEstoqueBean)) {
            throw new Exception("Tipo incorreto");
        }
        dao.update(bean,filialPadrao);
    }

    /**
     * Uses the same guards as insert; the row to remove is identified by the bean's own values
     * within filialPadrao.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean == null){
           throw new Exception("Bean NULL");
        }
        if (!(bean instanceof PedidoLanctoEstoqueBean)) {
            throw new Exception("Tipo incorreto");
        }
        dao.delete(bean,filialPadrao);
    }

    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    /**
     * The caller's where text is passed on unchanged. The class argument selects the bean mapping
     * here and the VO mapping in loadVO.
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(PedidoLanctoEstoqueBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return AbstractThreadDao.load(PedidoLanctoEstoqueVO.class, where);
    }

    /**
     * This method always returns null, so no search dialog result comes from this service.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * The key map goes to the DAO as is, and a ThreadDaoException from it reaches the caller.
     */
    public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((PedidoLanctoEstoqueDao)dao).getBean(chaves);
    }
    
    public ArrayList<PedidoLanctoEstoqueBean> getBeans(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((PedidoLanctoEstoqueDao)dao).getBeans(chaves);
    }

    public AbstractThreadBean getVO(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((PedidoLanctoEstoqueDao)dao).getBean(chaves);
    }
    
    public ArrayList<PedidoLanctoEstoqueVO> getVOs(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((PedidoLanctoEstoqueDao)dao).getVOs(chaves);
    }
}
