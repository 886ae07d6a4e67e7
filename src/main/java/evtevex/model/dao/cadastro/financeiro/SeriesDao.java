/*
 * Looks up series records by branch and series code, returning a single bean or value object, or
 * null when the match is missing or ambiguous. Single-code lookups use Variaveis.filialPadrao as
 * the branch. The map-based pair builds its WHERE clause from column-to-value entries.
 * loadVO(String) exposes a filtered load of SeriesVO rows.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeriesDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public AbstractThreadBean getBean(String codigoFilial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoFilial
				+ " and ser_codigo = " + StringUtil.textoDBEscape(codigo);

		Set series = load(SeriesBean.class, where);
		// Zero matches and several matches both yield null, so callers cannot tell a missing
		// series from a duplicated one.
		if (series == null || series.size() == 0 || series.size() > 1) {
			return null;
		}
		return (SeriesBean) series.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The branch comes from Variaveis.filialPadrao, not from the caller.
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ser_codigo = "
				+ StringUtil.textoDBEscape(codigo);

		Set series = load(SeriesBean.class, where);
		if (series == null || series.size() == 0 || series.size() > 1) {
			return null;
		}

		return (SeriesBean) series.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigoFilial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoFilial + " and ser_codigo = "
				+ StringUtil.textoDBEscape(codigo);

		Set series = loadVO(SeriesVO.class, where);
		if (series == null || series.size() == 0 || series.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) series.toArray()[0];
	}

	/**
	 * Takes a full clause such as " where fil_codigo = 1". It returns null instead of an empty set
	 * when nothing matches, so callers must check for null before iterating.
	 */
	public Set loadVO(String where) throws ThreadDaoException {
		Set series = loadVO(SeriesVO.class, where);
		if (series == null || series.size() == 0) {
			return null;
		}

		return series;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ser_codigo = "
				+ StringUtil.textoDBEscape(codigo);

		Set series = loadVO(SeriesVO.class, where);
		if (series == null || series.size() == 0 || series.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) series.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Each entry becomes column=value, with getValorParaBanco formatting the value, and the
		// entries are joined with " and " in the map's key order.
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(SeriesBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (SeriesBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// Uses the same clause as getBean, loaded as SeriesVO rows.
		Set aux = loadVO(SeriesVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (SeriesVO) aux.toArray()[0];
	}

}
