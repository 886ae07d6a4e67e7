/*
 * Loads stock transfers by branch and code. getBean reads the TransfEstoqueBean, optionally hiding
 * a cancelled one, then attaches its materials from TransfEstoqueMaterialDao (with the same flag)
 * and its stock entries from TransfEstoqueLanctoEstoqueDao. getVO returns only the flat VO, and
 * the single-code overloads always return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;

import java.util.Set;

/**
 * Transferencias de estoque entre celulas (tabela transfestoque).
 */
public class TransfEstoqueDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Transferencia com seus materiais e lancamentos; sem trazerEstornados ignora a
	 * transferencia estornada e os materiais cancelados.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, boolean trazerEstornados) throws ThreadDaoException {
		String where = " where fil_codigo = ? and tra_codigo = ? ";
		// With the flag false, a transfer whose tra_datacancelamento is set is not found, so
		// getBean returns null for it.
		if (!trazerEstornados)
			where += " and tra_datacancelamento is null ";

		Set lista = loadParametros(TransfEstoqueBean.class, where, filial, codigo);
		if (lista == null || lista.size() != 1)
			return null;

		TransfEstoqueBean bean = (TransfEstoqueBean) lista.toArray()[0];
		bean.setMateriais(new TransfEstoqueMaterialDao().getMateriaisTransferenciaEstoque(filial, codigo, trazerEstornados));
		// Entries are fetched without the flag, so they come back whatever trazerEstornados says.
		bean.setLancamentos(new TransfEstoqueLanctoEstoqueDao().getLancamentoTransferencia(filial, codigo));
		return bean;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		Set lista = loadParametros(TransfEstoqueVO.class, " where fil_codigo = ? and tra_codigo = ? ", filial, codigo);
		if (lista == null || lista.size() != 1)
			return null;
		return (AbstractThreadVO) lista.toArray()[0];
	}
}
