package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service rows of a nota. Only getBean(Map) runs a query, and every other lookup returns null.
 */
public class NotaFiscalServicoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Não faz nada.
	 * 
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Não faz nada.
	 * 
	 */
	@Override
	@Deprecated
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * This always returns null even though it is not marked deprecated. NotaFiscalDao reads these
	 * rows through load instead.
	 */
	@Override
	public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Método que retorna um bean a partir de uma lista de chaves.
	 * 
	 * @param chaves
	 *            a lista de chaves para a consulta.
	 * @return o bean resultante.
	 * @throws ThreadDaoException
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// where
		List<String> wheres = new ArrayList<>();
		// monta o where
		for (String chave : chaves.keySet()) {
			// Each key is used unchanged as a column name and each value is formatted by
			// getValorParaBanco.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		// monta o where
		String where = " where " + StringUtil.implode(wheres, " and ");
		// carrega a lista de beans
		Set lista = this.load(NotaFiscalServicoBean.class, where);
		// Null is returned both when no row matches and when several rows match.
		if ((lista == null) || (lista.size() == 0) || (lista.size() > 1)) {
			return null;
		}
		// retorna bean
		return (NotaFiscalServicoBean) lista.toArray()[0];
	}

	/**
	 * Não faz nada.
	 * 
	 */
	@Override
	@Deprecated
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}

}
