/*
 * Routes exam material records between callers and a MaterialExameDao. The constructor fills the
 * inherited dao field, and the insert, update, delete and loadVO calls all go through it. Each
 * write first checks that the bean is a MaterialExameBean, then passes the bean and the filial to
 * the DAO. Loading beans by a where clause skips the instance dao and uses the static
 * AbstractThreadDao.load, keyed by the bean class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.MaterialExameBean;
import evtevex.model.dao.cadastro.exame.MaterialExameDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MaterialExameVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MaterialExameService extends AbstractThreadService {

	public MaterialExameService() {
		// The inherited dao has to be set here, because insert, update, delete and loadVO call it
		// directly and have no fallback.
		dao = new MaterialExameDao();
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#get(java.lang.String)
	 */
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#getVO(java.lang.String)
	 */
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object object, String filial, String outrasFiliais)
		throws Exception {
		// A bean of any other type, or null, fails instanceof, so the call returns quietly without
		// reaching the DAO and the caller gets no exception.
		if (!(bean instanceof MaterialExameBean)) {
			return;
		}
		
		// Only the bean and the filial reach the DAO. The object and outrasFiliais arguments are
		// not forwarded.
		dao.insert(bean, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// The where text is handed unchanged to the static loader along with
		// MaterialExameBean.class. This path does not use the dao instance set in the constructor.
		return AbstractThreadDao.load(MaterialExameBean.class, where);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	@Override
	public Set loadVO(String filiais) throws Exception {
		// View objects come from the instance dao, typed by MaterialExameVO.class, with the
		// filiais text passed on as given.
		return dao.loadVO(MaterialExameVO.class, filiais);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object object, String filial, String outrasFiliais)
		throws Exception {
		if (!(bean instanceof MaterialExameBean)) {
			return;
		}
		
		// Same type guard as insert: a mismatched or null bean leaves the record untouched.
		dao.update(bean, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object object, String filial, String outrasFiliais)
		throws Exception {
		if (!(bean instanceof MaterialExameBean)) {
			return;
		}
		
		dao.delete(bean, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo, String descricao, boolean chamarCadastro) {
		return null;
	}

}
