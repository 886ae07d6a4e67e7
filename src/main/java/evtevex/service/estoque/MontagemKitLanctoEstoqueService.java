/*
 * Links kit assemblies to the stock entries they generate, storing MontagemKitLanctoEstoqueBean
 * rows through a MontagemKitLanctoEstoqueDao. Rows can be fetched by branch, assembly and entry
 * code, by an arbitrary key map through getBean and getBeans, or all at once per assembly.
 * getMontagemKitLanctoEstoqueBean loads every entry of an assembly and picks the first whose
 * material code matches, ignoring case. insert and load(where) are the inherited operations that
 * reach the DAO; delete and update are no-ops and the remaining inherited reads return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.dao.estoque.MontagemKitLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MontagemKitLanctoEstoqueService extends AbstractThreadService {

	public MontagemKitLanctoEstoqueService() {
		dao = new MontagemKitLanctoEstoqueDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	public AbstractThreadBean get(String filial, String codigoMontagem, String codigoLancamento) throws Exception {
		// Three-key lookup used in place of the inherited single-code get, which returns null.
		return ((MontagemKitLanctoEstoqueDao) dao).getBean(filial, codigoMontagem, codigoLancamento);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((MontagemKitLanctoEstoqueDao) dao).insert(bean, filialPadrao);
	}

	@SuppressWarnings("rawtypes")
	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Set load(String where) throws Exception {
		MontagemKitLanctoEstoqueDao dao = (MontagemKitLanctoEstoqueDao) this.dao;
		return dao.load(MontagemKitLanctoEstoqueBean.class, where);
	}

	/**
	 * Not marked deprecated, yet it returns null like the other VO reads.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	public Set<MontagemKitLanctoEstoqueBean> getLancamentosEstoqueMontagem(String filial, String codigoMontagem) throws Exception {
		return ((MontagemKitLanctoEstoqueDao) dao).getLancamentosEstoqueMontagem(filial, codigoMontagem);
	}

	public MontagemKitLanctoEstoqueBean getMontagemKitLanctoEstoqueBean(String codigoFilial, String codigoMontagemKit, String codigoMaterial)
			throws ThreadDaoException {
		MontagemKitLanctoEstoqueBean result = null;
		// The set from the DAO is copied into a list only to be walked by index, so when several
		// entries share a material, the one returned depends on the set's iteration order.
		ArrayList<MontagemKitLanctoEstoqueBean> lista = new ArrayList<MontagemKitLanctoEstoqueBean>(
				((MontagemKitLanctoEstoqueDao) dao).getLancamentosEstoqueMontagem(codigoFilial, codigoMontagemKit));
		if (lista != null) {
			for (int i = 0; i < lista.size(); i++) {
				MontagemKitLanctoEstoqueBean aux = lista.get(i);
				// Compares the material code's string form ignoring case, e.g. a code of 15
				// matches "15"; a null codigoMaterial never matches, so the method then returns
				// null.
				if (aux.getLancamentoEstoque().getMaterial().getCodigo().toString().equalsIgnoreCase(codigoMaterial)) {
					result = aux;
					break;
				}
			}
		}
		// Stays null when no entry of the assembly carries the requested material.
		return result;
	}

	/**
	 * The map holds key names to values and is passed to the DAO unchanged; getBeans below does
	 * the same but returns every match.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MontagemKitLanctoEstoqueDao) dao).getBean(chaves);
	}

	public ArrayList<MontagemKitLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MontagemKitLanctoEstoqueDao) dao).getBeans(chaves);
	}

}
