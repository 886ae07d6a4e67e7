/*
 * Service for the link between faturas and receivable or payable accounts, backed by a
 * FaturaReceberPagarDao set in the constructor and reached through casts of the inherited dao.
 * Only delete, insert, load with a where clause, the three-key get and the two preview lists reach
 * the dao. The other generic methods return null, and update has an empty body.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.FaturaReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class FaturaReceberPagarService extends AbstractThreadService {

	public FaturaReceberPagarService() {
		super();
		dao = new FaturaReceberPagarDao();
	}

	/**
	 * Neither this method nor insert checks the bean type, so a bean of another class goes to the
	 * dao as it is; codigo and filiais are never read.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((FaturaReceberPagarDao)dao).delete(bean, filialPadrao);
	}

	@Deprecated @Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/**
	 * Looks up one link by branch, fatura code and receivable/payable code, which are three keys
	 * the single-code get above has no way to receive.
	 */
	public AbstractThreadBean get(String filial, String codigoFatura, String codigoReceberPagar) throws Exception {
		return ((FaturaReceberPagarDao)dao).getBean(filial, codigoFatura, codigoReceberPagar);
	}

	@Deprecated @Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((FaturaReceberPagarDao)dao).insert(bean, filialPadrao);
	}

	@Deprecated @Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return ((FaturaReceberPagarDao)dao).load(FaturaReceberPagarBean.class, where);
	}

	@Deprecated @Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated @Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Deprecated @Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Deprecated @Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {}

	/**
	 * Método retorna a lista de contas a receber da prévia de um faturamento
	 */
	public ArrayList<ReceberPagarVO> getListaPreviasFaturamento(String codigoFilial, String codigoFatura) throws ThreadDaoException {
		// Returns value objects. getListaPreviasFaturamentoBean below asks the dao about the same
		// branch and fatura but returns ReceberPagarBean items and declares a broader exception.
		return ((FaturaReceberPagarDao)dao).getListaPreviasFaturamento(codigoFilial,codigoFatura);
	}

	/**
	 * Método retorna a lista de contas a receber da prévia de um faturamento
	 * em formato de Beans
	 */
	public ArrayList<ReceberPagarBean> getListaPreviasFaturamentoBean(String codigoFilial, String codigoFatura) throws Exception {
		return ((FaturaReceberPagarDao)dao).getListaPreviasFaturamentoBean(codigoFilial,codigoFatura);
	}

}
