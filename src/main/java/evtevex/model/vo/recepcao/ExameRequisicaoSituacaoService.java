/*
 * Gives create, update, delete and query calls for exam-requisition situation records, sending
 * each to an ExameRequisicaoSituacaoDao built in the constructor. Write calls pass only the bean
 * and the default branch to the dao. pesquisaVO, get, getVO and the no-argument load and loadVO
 * return null without querying.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoSituacaoBean;
import evtevex.model.dao.recepcao.ExameRequisicaoSituacaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoSituacaoService extends AbstractThreadService {

	public ExameRequisicaoSituacaoService() {
		dao = new ExameRequisicaoSituacaoDao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Any bean of another type is ignored without error, so a wrong argument writes nothing
		// and throws nothing. The same holds for update and delete.
		if (bean instanceof ExameRequisicaoSituacaoBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ExameRequisicaoSituacaoBean) {
			dao.update(bean, filialPadrao);
		}
	}
	
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ExameRequisicaoSituacaoBean) {
			dao.delete(bean, filialPadrao);
		}
	}
	
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Loads beans through the static AbstractThreadDao.load with the bean class. loadVO
		// instead uses the instance dao with the VO class, so the two return different element
		// types.
		return AbstractThreadDao.load(ExameRequisicaoSituacaoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ExameRequisicaoSituacaoVO.class, where);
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
	public Set loadVO() throws Exception {
		return null;
	}
}
