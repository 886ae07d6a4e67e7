/*
 * Persistence service for ContrasSenhaRequisicaoExame records. Insert, update and delete pass the
 * bean and the default branch to the DAO built in the constructor, but only when the bean is a
 * ContrasSenhaRequisicaoExameBean. The filtered loads turn a where clause into a set of beans
 * through the static AbstractThreadDao.load, or into a set of VOs through the instance DAO's
 * loadVO.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ContrasSenhaRequisicaoExameBean;
import evtevex.model.dao.recepcao.ContrasSenhaRequisicaoExameDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoExameVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ContrasSenhaRequisicaoExameService  extends AbstractThreadService {

	
	public ContrasSenhaRequisicaoExameService(){
		super();
		this.dao = new ContrasSenhaRequisicaoExameDao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		// A null bean, or a bean of any other type, fails this check and the call returns without
		// writing or throwing, so the caller gets no sign that nothing was stored.
		if (bean instanceof ContrasSenhaRequisicaoExameBean){
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaRequisicaoExameBean){
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaRequisicaoExameBean){
			dao.delete(bean, filialPadrao);
		}
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// The where text is forwarded unchanged, so it must be in whatever form
		// AbstractThreadDao.load accepts for this bean class.
		return AbstractThreadDao.load(ContrasSenhaRequisicaoExameBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// Asks the instance DAO for VOs instead of beans; the class argument names the type
		// expected in the returned set.
		return dao.loadVO(ContrasSenhaRequisicaoExameVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo,
			String titulo, boolean podeExecutarADescricao) {
		return null;
	}

}
