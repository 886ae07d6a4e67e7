/*
 * Passes receivable/payable chart-of-accounts beans to ReceberPagarPlanoContaDao. Insert, update
 * and delete reject other bean types and send only the bean and filialPadrao. get, getVO and the
 * loaders call the DAO directly, by code or by an optional where clause.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.dao.financeiro.ReceberPagarPlanoContaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ReceberPagarPlanoContaService extends AbstractThreadService {

	public ReceberPagarPlanoContaService() {
		// All reads and writes use this DAO; load() and loadVO() just forward null to their
		// filtered forms.
		dao = new ReceberPagarPlanoContaDao();
	}
	
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao,String filiais) throws Exception {
		if (!(bean instanceof ReceberPagarPlanoContaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		dao.delete(bean, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return dao.getBean(codigo);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return dao.getVO(codigo);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof ReceberPagarPlanoContaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		// Only the message of a ThreadDaoException survives, rethrown as Exception; update and
		// delete do not wrap.
		try {
			dao.insert(bean, filialPadrao);
		} catch (ThreadDaoException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public Set load() throws Exception {
		// The result for a null where clause is decided by the DAO, not here.
		return load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean.class,where);
	}

	@Override
	public Set loadVO() throws Exception {
		return loadVO(null);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean.class,where);
	}

	/**
	 * Always null: no search is provided by this service.
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao,String filiais) throws Exception {
		// Only the bean type is checked; codigo and filiais play no part in any write here.
		if (!(bean instanceof ReceberPagarPlanoContaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		dao.update(bean, filialPadrao);

	}
}
