/*
 * Reads and writes taxa coleta records, keyed by branch plus col_codigo or by a map of column
 * names to values. It loads TaxaColetaBean through the inherited load and TaxaColetaVO through
 * loadVO. Every lookup returns null unless exactly one row matches. The one-argument getVO
 * defaults the branch to Variaveis.filialPadrao, and the insert, update and delete methods forward
 * to AbstractThreadDao unchanged.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxaColetaDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	/**
	 * Map keys are taken as column names and values pass through getValorParaBanco, joined with "
	 * and ". For example, {fil_codigo, col_codigo} yields " where fil_codigo=<v1> and
	 * col_codigo=<v2>".
	 */
	public AbstractThreadBean getBean(Map<String ,Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet() ) {
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}

		Set aux = super.load(TaxaColetaBean.class, " where "+StringUtil.implode(wheres, " and "));

		// A null, empty or multi-row result gives null instead of a bean.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (TaxaColetaBean) aux.toArray()[0];
	}

	public AbstractThreadBean getBean(String filial, String codigoColeta) throws ThreadDaoException {
		// codigoColeta goes through StringUtil.textoDBEscape and filial is appended as given;
		// getVO below uses the identical filter.
		String where = " where fil_codigo = "+filial+" and col_codigo = "+StringUtil.textoDBEscape(codigoColeta);
		Set taxas = super.load(TaxaColetaBean.class, where);

		if (taxas == null || taxas.size() == 0 || taxas.size() > 1)
			return null;

		return (AbstractThreadBean) taxas.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigoColeta) throws ThreadDaoException {
		String where = " where fil_codigo = "+filial+" and col_codigo = "+StringUtil.textoDBEscape(codigoColeta);
		Set taxas = super.loadVO(TaxaColetaVO.class, where);

		// Only a unique match is returned; any other result gives null.
		if (taxas == null || taxas.size() == 0 || taxas.size() > 1)
			return null;

		return (AbstractThreadVO) taxas.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigoColeta) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigoColeta);
	}

	/**
	 * The write methods add nothing of their own; the parent does the delete, insert or update for
	 * the given filial.
	 */
	@Override
	public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.delete(bean, filial);
	}

	@Override
	public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.insert(bean, filial);
	}

	@Override
	public void update(AbstractThreadBean bean, String filial) throws IllegalArgumentException, ThreadDaoException, IllegalAccessException {
		super.update(bean, filial);
	};
}
