package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.dao.triagem.BanhoMariaTemperaturaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.BanhoMariaTemperaturaVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The Class BanhoMariaTemperaturaService.
 */
public class BanhoMariaTemperaturaService extends AbstractThreadService{
	
	/**
	 * Instantiates a new banho maria temperatura service.
	 */
	public BanhoMariaTemperaturaService(){
		// Every call below goes through this DAO. getBean, getVO, getBeans and getVOs cast it back
		// to BanhoMariaTemperaturaDao, so it must stay that type.
		dao =new BanhoMariaTemperaturaDao();
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, 
			String filiais) throws Exception {
		
		// Only insert rejects a null bean with its own message. In update and delete a null bean
		// fails the instanceof check instead.
		if(bean == null) {
			throw new Exception("Bean NULL.");
		}
		
		// After this check the bean's code is overwritten with codigo. codigo must be an Integer
		// or null; any other type fails the cast before the DAO is reached.
		if(!(bean instanceof BanhoMariaTemperaturaBean)) {
			throw new Exception("Tipo incorreto.");
		}
		
		((BanhoMariaTemperaturaBean) bean).setCodigo((Integer)codigo);
		dao.insert(bean, filial);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, 
			String filiais) throws Exception {
		if(!(bean instanceof BanhoMariaTemperaturaBean)) {
			throw new Exception("Tipo incorreto.");
		}
		dao.update(bean, filial);
		
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, 
			String filiais) throws Exception {
		if(!(bean instanceof BanhoMariaTemperaturaBean)) {
			throw new Exception("Tipo incorreto.");
		}
		dao.delete(bean, filial);
		
	}
	
		
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load(java.lang.String)
	 */
	@Override
	public Set load(String where) throws Exception {
		return dao.load(BanhoMariaTemperaturaBean.class, where);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	@Override
	public Set loadVO(String where) throws Exception {
		// VO rows come from the same generic dao.load as the beans; only the class passed selects
		// the result type.
		return dao.load(BanhoMariaTemperaturaVO.class, where);
	}
	
	/**
	 * This and the other deprecated overrides run no query and always return null. The Map-based
	 * lookups below and load(String)/loadVO(String) are the working read paths.
	 */
	@Deprecated
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
	
		return null;
	}
	
	@Deprecated
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#get(java.lang.String)
	 */
	@Override
	public AbstractThreadBean get(String where) throws Exception {
	
		return null;
	}
	
	@Deprecated
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#getVO(java.lang.String)
	 */
	@Override
	public AbstractThreadBean getVO(String where) throws Exception {
	
		return null;
	}
	
	@Deprecated
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	@Override
	public Set load() throws Exception {
	
		return null;
	}
	
	@Deprecated
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	@Override
	public Set loadVO() throws Exception {

		return null;
	}	
	
	/**
	 * Gets the bean.
	 *
	 * @param chaves the chaves
	 * @return the bean
	 * @throws ThreadDaoException the thread dao exception
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	    
	    // chaves maps key names to values and is handed to the DAO unchanged.
	    return ((BanhoMariaTemperaturaDao)dao).getBean(chaves);
	}
	
	/**
	 * Gets the vo.
	 *
	 * @param chaves the chaves
	 * @return the vo
	 * @throws ThreadDaoException the thread dao exception
	 */
	public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        
        return ((BanhoMariaTemperaturaDao)dao).getVO(chaves);
    }
	
	/**
	 * Gets the beans.
	 *
	 * @param chaves the chaves
	 * @return the beans
	 * @throws ThreadDaoException the thread dao exception
	 */
	public ArrayList<BanhoMariaTemperaturaBean> getBeans(Map<String,Object> chaves) throws ThreadDaoException {
	    // Returns the DAO's list as is; nothing is filtered or copied here.
	    return ((BanhoMariaTemperaturaDao)dao).getBeans(chaves);
	}
	
	/**
	 * Gets the vo s.
	 *
	 * @param chaves the chaves
	 * @return the vo s
	 * @throws ThreadDaoException the thread dao exception
	 */
	public ArrayList<BanhoMariaTemperaturaVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
	    return ((BanhoMariaTemperaturaDao)dao).getVOs(chaves);
	}
}
