/*
 * Service for the per-material lines of a stock count, backed by a ConferenciaEstoqueMaterialDao
 * held in the inherited dao field. The lines can be read one at a time by branch, count and
 * material, or all together for a count. insert and load(where) go through the generic DAO methods
 * without a cast. update and delete do nothing, so lines are only ever written by insert.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.dao.estoque.ConferenciaEstoqueMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class ConferenciaEstoqueMaterialService extends AbstractThreadService {

	public ConferenciaEstoqueMaterialService() {
		dao = new ConferenciaEstoqueMaterialDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception{return null;}

	/**
	 * The lookup key is branch, count code and material code, and the DAO returns the bean.
	 */
	public AbstractThreadBean get(String filial, String codigoConferencia, String codigoMaterial) throws Exception{
		return ((ConferenciaEstoqueMaterialDao) dao).getBean(filial, codigoConferencia, codigoMaterial);
	}

	/**
	 * Returns every material line of one count on one branch, in whatever order the DAO gives.
	 */
	public ArrayList<ConferenciaEstoqueMaterialBean> getMaterialConferenciaEstoque(String filial, String codigoConferencia) throws Exception{
		return ((ConferenciaEstoqueMaterialDao) dao).getMateriaisConferenciaEstoque(filial, codigoConferencia);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception{return null;}

	@Override
	public void insert(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{
		// Uses the base DAO insert, so no cast is needed; id and the autocopy path are ignored.
		dao.insert(bean, filial);
	}

	@Override
	@Deprecated
	public Set load() throws Exception{return null;}

	@Override
	public Set load(String where) throws Exception{
		// The local variable hides the field with the same value, so the call is the inherited
		// generic load with this bean class.
		AbstractThreadDao dao = this.dao;
		return dao.load(ConferenciaEstoqueMaterialBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception{return null;}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception{return null;}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO obj, String msg, boolean desativados){return null;}

	/**
	 * Does nothing, so an edited line cannot be saved back through this service.
	 */
	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{}
}
