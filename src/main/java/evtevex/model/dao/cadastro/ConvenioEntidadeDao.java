/*
 * Looks up the rows that link a convenio to an entity, building a SQL where clause either from
 * three numeric codes or from a column-to-value map and passing it to the inherited load. The
 * single-row lookups return a bean only when exactly one row matches and null otherwise.
 * getRepresentantesConvenio returns every row for a filial and convenio. The lookups by a single
 * code, the VO lookups and the filial-plus-code lookup all return null, so callers must use the
 * three-code or map form of getBean.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioEntidadeBean;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvenioEntidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo)
		throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo)
		throws ThreadDaoException {
		return null;
	}

	/**
	 * Each code goes through numero, so "007" and " 7 " both become 7 in the clause. A code that
	 * is not numeric throws NumberFormatException before any query runs.
	 */
	public AbstractThreadBean getBean(String filial, String codigoConvenio, String codigoEntidade)
		throws ThreadDaoException {
		String where = " where fil_codigo = " + numero(filial) + " and con_codigo = " + numero(codigoConvenio) + " and ent_codigo = " + numero(codigoEntidade);
		Set convenioEntidade = load(ConvenioEntidadeBean.class, where);

		// No match and an ambiguous match both produce null, so a caller cannot tell them apart.
		if (convenioEntidade == null || convenioEntidade.size() == 0 || convenioEntidade.size() > 1) {
			return null;
		}

		return (ConvenioEntidadeBean) convenioEntidade.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
		throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			// Each key goes into the clause as written, as a column name. Each value is rendered
			// by the inherited getValorParaBanco, and the conditions follow the map's iteration
			// order.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		Set convenioEntidade = load(ConvenioEntidadeBean.class, where);
		if (convenioEntidade == null || convenioEntidade.size() == 0 || convenioEntidade.size() > 1) {
			return null;
		}
		return (ConvenioEntidadeBean) convenioEntidade.toArray()[0];
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(Map<String, Object> chaves)
		throws ThreadDaoException {
		return null;
	}

	public Set<ConvenioEntidadeBean> getRepresentantesConvenio(String codigoFilial, String codigoConvenio)
		throws ThreadDaoException {
		String where = " where fil_codigo = " + numero(codigoFilial) + " and con_codigo = " + numero(codigoConvenio);
		// Unlike the single-row lookups, this returns whatever load produces, with no check for
		// null or size.
		return load(ConvenioEntidadeBean.class, where);
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
		throws ThreadDaoException {
		return null;
	}

	/**
	 * Normalises a numeric code for SQL text. Null becomes the literal null. Otherwise the trimmed
	 * text is parsed as a BigDecimal and printed without an exponent, so "0012" gives "12" and
	 * "1E+2" gives "100".
	 */
	private static String numero(String valor) {
		if (valor == null) {
			return "null";
		}
		return new BigDecimal(valor.trim()).toPlainString();
	}

}
