/*
 * Reads and writes BaixaLancamentoBean records through a BaixaLancamentoDao kept in the inherited
 * dao field. insert, update and delete pass the bean and the single branch code straight to the
 * DAO. Lookups use a composite key of branch, baixa, lançamento and estação. Filtered loads go
 * through the static AbstractThreadDao.load, returning beans or VOs according to the class given.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.dao.financeiro.BaixaLancamentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.BaixaLancamentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class BaixaLancamentoService extends AbstractThreadService {

	public BaixaLancamentoService() {
		dao = new BaixaLancamentoDao();
	}

	/**
	 * There is no type check in delete, insert or update, so any AbstractThreadBean reaches the
	 * DAO. codigo and filiais are unused.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaLancamentoDao) dao).delete(bean, filialPadrao);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/**
	 * Recupera a baixa de lançamento pela filial, baixa, lançamento e estação.
	 */
	public AbstractThreadBean get(String filial, String codigoBaixa, String codigoLancamento, String codigoEstacao) throws Exception {
		return ((BaixaLancamentoDao) dao).getBean(filial, codigoBaixa, codigoLancamento, codigoEstacao);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaLancamentoDao) dao).insert(bean, filialPadrao);
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(BaixaLancamentoBean.class, where);
	}

	@SuppressWarnings("rawtypes")
	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set loadVO(String where) throws Exception {
		// Takes the same where text as load(where) but returns BaixaLancamentoVO objects instead
		// of beans.
		return AbstractThreadDao.load(BaixaLancamentoVO.class, where);
	}

	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaLancamentoDao) dao).update(bean, filialPadrao);
	}

	/**
	 * Retorna a baixa de origem do lançamento.
	 */
	public BaixaLancamentoBean getBaixaOrigemLancamento(String filial, String codigoLancamento, String codigoEstacao) throws ThreadDaoException {
		return ((BaixaLancamentoDao) dao).getBaixaOrigemLancamento(filial, codigoLancamento, codigoEstacao);
	}

}
