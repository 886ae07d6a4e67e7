/*
 * Reads and writes BaixaReceberPagarBean records through a BaixaReceberPagarDao kept in the
 * inherited dao field. Writes hand the bean and the single branch code to the DAO. A record is
 * identified by branch, baixa code and receber-pagar code together. A filtered load goes through
 * the static AbstractThreadDao.load.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.dao.financeiro.BaixaReceberPagarDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class BaixaReceberPagarService extends AbstractThreadService {

	public BaixaReceberPagarService() {
		dao = new BaixaReceberPagarDao();
	}

	/**
	 * Like insert and update, delete does no type check and ignores codigo and filiais, passing
	 * only the bean and the branch.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaReceberPagarDao) dao).delete(bean, filialPadrao);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/**
	 * The three-part key goes to the DAO as strings, with no parsing or validation here.
	 */
	public AbstractThreadBean get(String filial, String codigoBaixa, String codigoReceberPagar) throws Exception {
		return ((BaixaReceberPagarDao) dao).getBean(filial, codigoBaixa, codigoReceberPagar);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaReceberPagarDao) dao).insert(bean, filialPadrao);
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
		// The where text is passed unchanged, and the results are typed as BaixaReceberPagarBean.
		return AbstractThreadDao.load(BaixaReceberPagarBean.class, where);
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * The bean must already hold its full key, because the codigo argument is not used.
	 */
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((BaixaReceberPagarDao) dao).update(bean, filialPadrao);
	}

}
