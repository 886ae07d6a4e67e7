/*
 * Looks up banho-maria records by building a SQL where clause and passing it to the inherited load
 * method for BanhoMariaBean or BanhoMariaVO. The clause comes either from a map of column names to
 * values or from a filial and code pair. Every lookup returns a result only when exactly one row
 * matches, and null when none or several do. The map-based getBean can also fill the bean's
 * temperature list through a second query on BanhoMariaTemperaturaBean, keyed by the bean's filial
 * code and its own code.
 */
package evtevex.model.dao.cadastro.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.triagem.BanhoMariaBean;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.dao.triagem.BanhoMariaTemperaturaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class BanhoMariaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Each map entry becomes a "column = value" condition, with the value rendered by
	 * getValorParaBanco, and the conditions are joined with and. For example, keys fil_codigo and
	 * ban_codigo give " where fil_codigo = <v1> and ban_codigo = <v2>", in the map's iteration
	 * order.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves, boolean carregarTemperaturas) throws ThreadDaoException {
		ArrayList<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet())
			wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<BanhoMariaBean> banhoMaria = load(BanhoMariaBean.class, where);
		// Zero matches and several matches both give null, so the keys must single out one row;
		// temperatures are fetched only after that single bean is chosen.
		if (banhoMaria == null || banhoMaria.size() == 0 || banhoMaria.size() > 1)
			return null;
		BanhoMariaBean bean = (BanhoMariaBean) banhoMaria.toArray()[0];
		if (carregarTemperaturas)
			carregaTemperaturas(bean);
		return bean;
	}

	

	/**
	 * Replaces the bean's temperatures with every BanhoMariaTemperaturaBean row that has the
	 * bean's filial code and its own code; a null bean returns without querying.
	 */
	private void carregaTemperaturas(BanhoMariaBean bean) throws ThreadDaoException {
		if (bean == null)
			return;
		BanhoMariaTemperaturaDao dao = new BanhoMariaTemperaturaDao();
		String where = " where fil_codigo = " + bean.getFilial().getCodigo() + " and ban_codigo = " + bean.getCodigo();
		bean.setTemperaturas(BanhoMariaTemperaturaDao.load(BanhoMariaTemperaturaBean.class, where));
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// Defaults to not loading temperatures, so this interface lookup runs a single query.
		return getBean(chaves, false);
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		// Builds the same where clause and applies the same single-match rule as the map-based
		// getBean, but loads BanhoMariaVO and never loads temperatures.
		ArrayList<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet())
			wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<BanhoMariaVO> banhoMaria = load(BanhoMariaVO.class, where);
		if (banhoMaria == null || banhoMaria.size() == 0 || banhoMaria.size() > 1)
			return null;
		return (BanhoMariaVO) banhoMaria.toArray()[0];

	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The filial is fixed to Variaveis.filialPadrao, so only codes in that filial are found,
		// and the bean comes back without temperatures.
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ban_codigo = " + StringUtil.textoDBEscape(codigo);
		@SuppressWarnings("unchecked")
		Set<BanhoMariaBean> banhoMaria = load(BanhoMariaBean.class, where);
		if (banhoMaria == null || banhoMaria.size() == 0 || banhoMaria.size() > 1)
			return null;
		return (BanhoMariaBean) banhoMaria.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ban_codigo = " + StringUtil.textoDBEscape(codigo);
		@SuppressWarnings("unchecked")
		Set<BanhoMariaVO> banhoMaria = load(BanhoMariaVO.class, where);
		if (banhoMaria == null || banhoMaria.size() == 0 || banhoMaria.size() > 1)
			return null;
		return (BanhoMariaVO) banhoMaria.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		// Here the caller chooses the filial; both values pass through StringUtil.textoDBEscape
		// before they are placed in the clause.
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ban_codigo = " + StringUtil.textoDBEscape(codigo);
		@SuppressWarnings("unchecked")
		Set<BanhoMariaVO> banhoMaria = load(BanhoMariaVO.class, where);
		if (banhoMaria == null || banhoMaria.size() == 0 || banhoMaria.size() > 1)
			return null;
		return (BanhoMariaVO) banhoMaria.toArray()[0];
	}
}
