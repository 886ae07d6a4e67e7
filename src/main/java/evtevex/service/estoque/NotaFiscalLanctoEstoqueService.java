/*
 * Checks and forwards the saving of invoice-to-stock-launch links to a NotaFiscalLanctoEstoqueDao.
 * The constructor creates that DAO and stores it in the inherited dao field. Insert, update and
 * delete reject a null bean or one of another class before they delegate, and pass on only the
 * branch argument. The keyed lookups cast the same dao to reach its map-based queries, while the
 * where-based loads call the static AbstractThreadDao.load with a bean or VO class. The inherited
 * single-key lookups, the no-argument loads and pesquisaVO always return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean;
import evtevex.model.dao.estoque.NotaFiscalLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.NotaFiscalLanctoEstoqueVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class NotaFiscalLanctoEstoqueService extends
        AbstractThreadService
{

    /**
     * Every DAO call below goes through the dao assigned here, and the casts in the keyed lookups
     * succeed only because this concrete type is stored.
     */
    public NotaFiscalLanctoEstoqueService()
    {
        dao = new evtevex.model.dao.estoque.NotaFiscalLanctoEstoqueDao();
    }
    /**
     * The codigo and filiais arguments are ignored. A null bean, or a bean of another class,
     * throws a plain Exception before the DAO is reached, so nothing is written.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean == null){
           throw new Exception("Bean NULL");
        }
        if (!(bean instanceof NotaFiscalLanctoEstoqueBean)) {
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
        if (!(bean instanceof NotaFiscalLanctoEstoqueBean)) {
            throw new Exception("Tipo incorreto");
        }
        dao.update(bean,filialPadrao);
    }

    /**
     * The same two guards as insert apply. The row to remove is identified by whatever the bean
     * carries, and filialPadrao is passed through as given.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean == null){
           throw new Exception("Bean NULL");
        }
        if (!(bean instanceof NotaFiscalLanctoEstoqueBean)) {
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
     * The where text is handed on unchanged, so the caller builds the whole filter. The class
     * argument chooses the bean mapping here and the VO mapping in loadVO.
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(NotaFiscalLanctoEstoqueBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return AbstractThreadDao.load(NotaFiscalLanctoEstoqueVO.class, where);
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) 
    {
        return null;
    }

    /**
     * The key map is passed to the DAO as is, and any ThreadDaoException it raises reaches the
     * caller.
     */
    public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((NotaFiscalLanctoEstoqueDao)dao).getBean(chaves);
    }
    
    public ArrayList<NotaFiscalLanctoEstoqueBean> getBeans(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((NotaFiscalLanctoEstoqueDao)dao).getBeans(chaves);
    }

    public AbstractThreadBean getVO(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((NotaFiscalLanctoEstoqueDao)dao).getBean(chaves);
    }
    
    public ArrayList<NotaFiscalLanctoEstoqueVO> getVOs(Map<String,Object> chaves) throws ThreadDaoException
    {
        return ((NotaFiscalLanctoEstoqueDao)dao).getVOs(chaves);
    }
}
