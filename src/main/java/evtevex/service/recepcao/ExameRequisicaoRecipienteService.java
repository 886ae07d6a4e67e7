/*
 * Persistence service for exam-request containers. Insert, update and delete reach
 * ExameRequisicaoRecipienteDao only for ExameRequisicaoRecipienteBean instances, each with the
 * default branch. Both filtered loads use the static AbstractThreadDao.load, one with the bean
 * class and one with the VO class. A further lookup returns a label code for a given branch,
 * request, exam and material.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoRecipienteBean;
import evtevex.model.dao.recepcao.ExameRequisicaoRecipienteDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class ExameRequisicaoRecipienteService extends AbstractThreadService {

	public ExameRequisicaoRecipienteService() {
		super();
		this.dao = new ExameRequisicaoRecipienteDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		// A null bean or one of another type makes this a silent no-op; update and delete behave
		// the same way.
		if (bean instanceof ExameRequisicaoRecipienteBean) {
			dao.insert(bean, filialPadrao);			
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ExameRequisicaoRecipienteBean) {
			dao.update(bean, filialPadrao);			
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ExameRequisicaoRecipienteBean) {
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
		// The where clause is passed unchanged together with the bean class.
		return AbstractThreadDao.load(ExameRequisicaoRecipienteBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// Unlike sibling services that call dao.loadVO, this goes through the static
		// AbstractThreadDao.load and passes the VO class instead of the bean class.
		return AbstractThreadDao.load(ExameRequisicaoRecipienteVO.class, where);
	}
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}
	
	/**
	 * All four keys are strings and are passed in the same order to the DAO's
	 * retornaCodigoEstiqueta. The cast relies on the DAO type set in the constructor.
	 */
	public String retornaCodigoEtiqueta (String filial, String requisicao, String exame, String material) throws SQLException{
		return ((ExameRequisicaoRecipienteDao)dao).retornaCodigoEstiqueta(filial,requisicao,exame,material);
	}
}
