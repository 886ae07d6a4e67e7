/*
 * Persistence service for ContrasSenhaRequisicao records. Insert, update and delete reach
 * ContrasSenhaRequisicaoDao only for ContrasSenhaRequisicaoBean instances, and loads return beans
 * through AbstractThreadDao.load or VOs through the instance DAO. It also has a targeted update
 * that sets a request's contrassenha for a branch and user without building a bean.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ContrasSenhaRequisicaoBean;
import evtevex.model.dao.recepcao.ContrasSenhaRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class ContrasSenhaRequisicaoService  extends AbstractThreadService {
	
	public ContrasSenhaRequisicaoService(){
		super();
		// atualizarContrassenhaRequisicao casts dao back to ContrasSenhaRequisicaoDao, so this
		// constructor must keep storing that type.
		this.dao = new ContrasSenhaRequisicaoDao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		// Any bean that is not a ContrasSenhaRequisicaoBean, null included, is silently skipped;
		// update and delete below behave the same way.
		if (bean instanceof ContrasSenhaRequisicaoBean){
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaRequisicaoBean){
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaRequisicaoBean){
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
		// Beans come from the static loader keyed by class, not from the instance dao, while
		// loadVO below goes through the instance.
		return AbstractThreadDao.load(ContrasSenhaRequisicaoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ContrasSenhaRequisicaoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo,
			String titulo, boolean podeExecutarADescricao) {
		return null;
	}

	/**
	 * Passes branch, password and user straight to the DAO. Only SQLException is declared here, so
	 * this method, unlike the inherited operations, cannot throw other checked exceptions.
	 */
	public void atualizarContrassenhaRequisicao(String filial, String senha, String usuario) throws SQLException {
		((ContrasSenhaRequisicaoDao)dao).atualizarContrassenhaRequisicao(filial, senha, usuario);
	}
	
	

}
