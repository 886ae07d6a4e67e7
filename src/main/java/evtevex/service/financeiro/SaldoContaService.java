/*
 * Reads and writes account balance records through a SaldoContaDao created in the constructor.
 * Insert, update and delete act only when the bean is a SaldoContaBean. Bean loading uses the
 * static AbstractThreadDao.load, while VO loading goes through the instance DAO. The other lookups
 * return null.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.SaldoContaBean;
import evtevex.model.dao.financeiro.SaldoContaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.SaldoContaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Responsavel por atualizar o saldo das contas informadas
 * 
 */
public class SaldoContaService extends AbstractThreadService {

	public SaldoContaService() {
		this.dao = new SaldoContaDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		// A bean of any other type is skipped without an exception, so the caller gets no sign
		// that nothing was written.
		if (bean instanceof SaldoContaBean)
			dao.insert(bean, filial);
	}

	@Override
	public void update(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		if (bean instanceof SaldoContaBean)
			dao.update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		if (bean instanceof SaldoContaBean)
			dao.delete(bean, filial);
	}

	@Override
	public Set load(String sql) throws Exception {
		// The argument is handed over as the full SQL text, whereas loadVO passes its argument as
		// a where clause.
		return AbstractThreadDao.load(SaldoContaBean.class, sql);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(SaldoContaVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object principal, AbstractThreadVO template, String codigo, boolean exato) {
		return null;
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
