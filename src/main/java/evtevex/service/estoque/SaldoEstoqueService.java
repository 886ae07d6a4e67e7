package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.estoque.SaldoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

/**
 * Service for a material's stock balance, taken by branch and material only, with no cell
 * argument. Only the getSaldo methods, insert and update do any work. The other overrides return
 * null or have no effect.
 */
public class SaldoEstoqueService extends AbstractThreadService {

	public SaldoEstoqueService() {
		dao = new SaldoEstoqueDao();
	}

	/**
	 * Metodo responsavel em retornar o saldo do material em determinada data
	 * @param String filial: filial a ser pesquisado, no caso a filial atual
	 * @param String material: codigo do material a ser pesquisado
	 * @param Date dataSaldo: data do saldo
	 * @return SaldoEstoqueBean
	 * @throws SQLException
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getSaldoEstoqueMaterial(String filial, String material, Date dataSaldo) throws SQLException, ThreadDaoException{
		// Typed as AbstractThreadBean, so callers cast the result to read balance fields.
		return ((SaldoEstoqueDao)dao).getSaldoEstoqueMaterial(filial, material, dataSaldo);
	}
	
	/**
	 * Metodo responsavel em retornar o saldo atual do material
	 * @param String filial: filial a ser pesquisado, no caso a filial atual
	 * @param String material: codigo do material a ser pesquisado / filtrado
	 * @return SaldoEstoqueBean
	 * @throws SQLException
	 * @throws ThreadDaoException
	 */	
	public AbstractThreadBean getSaldoAtualEstoqueMaterial(String filial, String material) throws SQLException, ThreadDaoException{
		// Same typing as above; the current balance needs no date argument.
		return ((SaldoEstoqueDao)dao).getSaldoAtualEstoqueMaterial(filial, material);
	}
	
	/**
	 * Metodo responsavel em retornar os saldos diarios de um material
	 * @param String filial: filial a ser pesquisado, no caso a filial atual
	 * @param String material: codigo do material a ser pesquisado / filtrado
	 * @return Set<SaldoEstoqueBean>
	 * @throws ThreadDaoException
	 */
	public Set getSaldosEstoqueDiariosMaterial(String filial, String material) throws ThreadDaoException {
		return ((SaldoEstoqueDao)dao).getSaldosEstoqueDiariosMaterial(filial, material);
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/**
	 * Only the bean and the default branch reach the DAO; codigo and filiais are ignored.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		((SaldoEstoqueDao)dao).insert(bean, filialPadrao);		
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	/**
	 * Offers no search screen and always returns null.
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * As with insert, codigo and filiais are not used.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		((SaldoEstoqueDao)dao).update(bean, filialPadrao);
	}

}
