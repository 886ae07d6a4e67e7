/*
 * Serves as the service layer for TransfEstoqueMaterialPatrimonioBean records, passing insert,
 * update, delete, where-filtered load and key-map lookup through to
 * TransfEstoqueMaterialPatrimonioDao. Each method casts the inherited dao field, which the
 * constructor sets. Only the bean and filialPadrao reach the DAO on writes, and newCod and filiais
 * are ignored. The @Deprecated overrides return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialPatrimonioBean;
import evtevex.model.dao.estoque.TransfEstoqueMaterialPatrimonioDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class TransfEstoqueMaterialPatrimonioService extends AbstractThreadService
{
		
	/**
	 * Método construtor que instancia a classe DAO associada a esta classe de serviço
	 */
    public TransfEstoqueMaterialPatrimonioService() 
    {

        // Every other method casts this inherited field, so it has to be set here before any call.
        dao = new TransfEstoqueMaterialPatrimonioDao(); 

    }

    /**
     * Only filialPadrao is forwarded, so the branch used by the DAO comes from that argument
     * alone.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception 
    {

        ((TransfEstoqueMaterialPatrimonioDao)dao).delete(bean,filialPadrao);

    }

    /**
     * The single-code and VO lookups are not backed by the DAO here and return null.
     */
    @Override @Deprecated
    public AbstractThreadBean get(String newCod) throws Exception 
    {

        return null;

    }

    @Override @Deprecated
    public AbstractThreadBean getVO(String newCod) throws Exception 
    {

		return null;

    }

    @Override
    public void insert(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception 
    {

        ((TransfEstoqueMaterialPatrimonioDao)dao).insert(bean,filialPadrao);

    }

    @Override @Deprecated
    public Set load() throws Exception 
    {

        return null;

    }

    /**
     * The local variable shadows the field to avoid repeating the cast, and the bean class tells
     * the DAO what type to build for each row matching the where text.
     */
    @Override
    public Set load(String where) throws Exception 
    {

		TransfEstoqueMaterialPatrimonioDao dao = (TransfEstoqueMaterialPatrimonioDao)this.dao;

        return dao.load(TransfEstoqueMaterialPatrimonioBean.class,where);

    }

    @Override @Deprecated
    public Set loadVO() throws Exception 
    {

        return null;

    }

    @Override @Deprecated
    public Set loadVO(String where) throws Exception 
    {

        return null;

    }

    @Override @Deprecated
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO where,String titulo,boolean cadastro) 
    {

        return null;

    }

    @Override
    public void update(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception 
    {

        ((TransfEstoqueMaterialPatrimonioDao)dao).update(bean,filialPadrao);

    }

	/**
	 * Unlike load, this lookup takes a map of key names to values and returns a typed set.
	 */
	public Set<TransfEstoqueMaterialPatrimonioBean> getBeans(Map<String,Object> chaves) throws ThreadDaoException {

		return ((TransfEstoqueMaterialPatrimonioDao)dao).getBeans(chaves);

	}

}
