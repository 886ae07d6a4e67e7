package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.dao.estoque.SaldoEstoqueCelulaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Service for a material's stock balances per stock cell. Reads go through the getSaldo methods
 * below. get, getVO, load and loadVO return null, and pesquisaVO offers no search.
 */
public class SaldoEstoqueCelulaService extends AbstractThreadService {

	public SaldoEstoqueCelulaService() {
		dao = new SaldoEstoqueCelulaDao();
	}

	/**
	 * Has no effect; this service removes no balance.
	 */
	@Override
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
		((SaldoEstoqueCelulaDao)dao).insert(bean, filialPadrao);		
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
		((SaldoEstoqueCelulaDao)dao).update(bean, filialPadrao);
	}
	
	/**
	 * Metodo responsavel em retornar os saldos diarios do material em uma celula de estoque
	 * @param String filial: filial, no caso a filial atual
	 * @param String material: codigo do material
	 * @param String celula: celula de estoque
	 * @return Set<SaldoEstoqueCelulaBean>
	 * @throws ThreadDaoException
	 */
	public Set getSaldosEstoqueDiariosMaterialCelula(String filial, String material, String celula) throws ThreadDaoException{
		return ((SaldoEstoqueCelulaDao)dao).getSaldosEstoqueDiariosMaterialCelula(filial, material, celula);
	}
	
	/**
	 * Metodo responsavel em listar o saldo atual de um material, com base na filial e material
	 * @param String filial: filial, no caso a filial atual
	 * @param String material: codigo do material
	 * @return ArrayList<SaldoEstoqueCelulaBean>
	 * @throws SQLException
	 * @throws ThreadDaoException
	 */
	public ArrayList<SaldoEstoqueCelulaBean> getSaldoAtualEstoqueMaterial(String filial, String material) throws SQLException, ThreadDaoException {
		// With no cell argument this returns a list rather than a single balance.
		return ((SaldoEstoqueCelulaDao)dao).getSaldoAtualEstoqueMaterial(filial, material);
	}
	
	/**
	 * Metodo responsavel em retornar o saldo atual de um material de uma dada celula
	 * @param String filial: filial, no caso a filial atual
	 * @param String material: codigo do material
	 * @param String celula: celula de estoque
	 * @return SaldoEstoqueCelulaBean
	 * @throws SQLException
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getSaldoAtualEstoqueMaterialCelula(String filial, String material, String celula) throws SQLException, ThreadDaoException{
		// The result is typed as AbstractThreadBean, so callers cast it to read balance fields.
		return ((SaldoEstoqueCelulaDao)dao).getSaldoAtualEstoqueMaterialCelula(filial, material, celula);
	}
	
	/**
	 * Metodo responsavel em retornar o saldo de um material em uma celula de estoque em determinada data
	 * @param String filial: filial, no caso a filial atual
	 * @param String material: codigo do material
	 * @param String celula: celula de estoque
	 * @param Date dataSaldo: data do saldo a ser retornado
	 * @return SaldoEstoqueCelulaBean
	 * @throws SQLException
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getSaldoEstoqueMaterialCelula(String filial, String material, String celula, Date dataSaldo) throws SQLException, ThreadDaoException{
		// dataSaldo selects the balance of one day, where getSaldoAtualEstoqueMaterialCelula gives
		// the current one.
		return ((SaldoEstoqueCelulaDao)dao).getSaldoEstoqueMaterialCelula(filial, material, celula, dataSaldo);
	}

}
