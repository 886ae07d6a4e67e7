/*
 * Service for exam-request slides. Insert checks the bean type, stamps the bean with the supplied
 * code and forwards it to ExameRequisicaoLaminasDao. Beans can also be loaded with a where clause,
 * or fetched by a map of keys through DAO-specific methods. For those lookups the DAO stored in
 * the constructor is cast back to ExameRequisicaoLaminasDao.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoLaminasBean;
import evtevex.model.dao.recepcao.ExameRequisicaoLaminasDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoLaminasService extends AbstractThreadService {

	public ExameRequisicaoLaminasService() {
		super();
		this.dao = new ExameRequisicaoLaminasDao();
	}
	
	@Deprecated
	@Override
	public void gravaAutoCopiaSemCommit(AbstractThreadBean newBean, int tipo, String filialPadrao ,String filiais) throws Exception {
	}
	
	@Override
	public void insert(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
		// Unlike the sibling services, this rejects a wrong type, null included, by throwing
		// instead of skipping the call.
		if(!(newBean instanceof ExameRequisicaoLaminasBean)){
			throw new Exception("Tipo incorreto.");			
		}
		ExameRequisicaoLaminasBean lamina = (ExameRequisicaoLaminasBean)newBean;
		if (lamina != null){
			// codigo must be an Integer or null, since any other type throws ClassCastException
			// here before the DAO is reached. The value overwrites whatever code the bean already
			// held.
			lamina.setCodigo((Integer) codigo);
			dao.insert(lamina, filialPadrao);
		}
	}

	@Deprecated
	@Override
	public void update(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
	}

	@Deprecated
	@Override
	public void delete(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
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

	@Override
	public Set load(String where) throws Exception {
		// This is the one general load path here that reaches the data layer; the bean class
		// chooses the result type.
		return AbstractThreadDao.load(ExameRequisicaoLaminasBean.class, where);
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}
	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}

	/**
	 * Returns the beans the DAO finds for the given map of keys, and DAO failures arrive as
	 * ThreadDaoException.
	 */
	public ArrayList<ExameRequisicaoLaminasBean> getBeans(Map<String, Object> chaves)throws ThreadDaoException{
		return ((ExameRequisicaoLaminasDao)dao).getBeans(chaves);
	}
	
	/**
	 * Takes the same kind of key map as getBeans but asks the DAO for a single bean.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves)throws ThreadDaoException{
		return ((ExameRequisicaoLaminasDao)dao).getBean(chaves);
	}
}
