/*
 * Serves entry-conference material rows: insert passes a bean to the DAO, load takes a raw where
 * clause, and the three-key get builds its own where clause from filial, conference and material
 * codes. Before concatenation each key goes through numero, which lets only a parsed long, or the
 * word null, into the SQL text. Update, delete and the VO methods are deprecated no-ops or return
 * null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.dao.estoque.ConferenciaEntradaMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Iterator;
import java.util.Set;

public class ConferenciaEntradaMaterialService extends AbstractThreadService {
    
    /**
     * The keyed get and load cast dao to ConferenciaEntradaMaterialDao, so this must stay that
     * concrete type.
     */
    public ConferenciaEntradaMaterialService () {
        dao = new ConferenciaEntradaMaterialDao();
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

    public AbstractThreadBean get( String filial, String codigo, String codigoMaterial ) throws Exception{
        ConferenciaEntradaMaterialDao dao = (ConferenciaEntradaMaterialDao) this.dao;
        // Keys go through numero before concatenation, so only digits, or the word null, end up in
        // the where clause.
        Set lista = dao.load( ConferenciaEntradaMaterialBean.class, " where fil_codigo = " + numero( filial ) + " and cen_codigo = " + numero( codigo ) + " and mat_codigo = " + numero( codigoMaterial ) );
        if( lista != null ){
            Iterator<ConferenciaEntradaMaterialBean> it = lista.iterator();
            return it.next();
        }
        return null;
    }

    /**
     * Renders a code as SQL numeric text: trims, parses as long and prints it again, so " 007 "
     * becomes "7"; null becomes the literal word null, and anything non-numeric throws
     * NumberFormatException.
     */
    private static String numero( String valor ){
        if( valor == null )
            return "null";
        return String.valueOf( Long.parseLong( valor.trim() ) );
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A null bean is ignored rather than passed to the DAO.
        if( bean == null )
            return;
        ConferenciaEntradaMaterialBean beanMat = (ConferenciaEntradaMaterialBean) bean;
        dao.insert(beanMat, filialPadrao);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        ConferenciaEntradaMaterialDao dao = (ConferenciaEntradaMaterialDao) this.dao;
        return dao.load(ConferenciaEntradaMaterialBean.class, where);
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
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }
    
}
