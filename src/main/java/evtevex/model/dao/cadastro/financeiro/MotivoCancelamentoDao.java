/*
 * Looks up cancellation reasons as beans or value objects by building a WHERE clause and passing
 * it to the inherited load or loadVO. Every lookup expects exactly one row and returns null when
 * it finds none or several. Lookups come in three forms: branch plus code, code alone, and an
 * arbitrary column-to-value map required by ThreadBeanDaoMultiplasChaves.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MotivoCancelamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public AbstractThreadBean getBean(String codigoFilial, String codigo) throws ThreadDaoException {
		// Both values are appended unquoted, so they must be numeric text; branch "1" and code "7"
		// give " where fil_codigo = 1 and mov_codigo = 7".
		String where = " where fil_codigo = " + codigoFilial
				+ " and mov_codigo = " + codigo;
		
		Set motivos = load(MotivoCancelamentoBean.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		}
		
		return (MotivoCancelamentoBean) motivos.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// There is no branch filter here, so a code that exists in two branches yields two rows
		// and therefore null.
		String where = " where mov_codigo = " + codigo;
		
		Set motivos = load(MotivoCancelamentoBean.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		}

		return (MotivoCancelamentoBean) motivos.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigoFilial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoFilial
				+ " and mov_codigo = " + codigo;
		
		Set motivos = loadVO(MotivoCancelamentoVO.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) motivos.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Fills in the branch from Variaveis.filialPadrao and reuses the two-argument query.
		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Each entry becomes column=value, with getValorParaBanco formatting the value; the parts
		// follow the map's key order and are joined with " and ".
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(MotivoCancelamentoBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (MotivoCancelamentoBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(MotivoCancelamentoVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (MotivoCancelamentoVO) aux.toArray()[0];
	}

}
