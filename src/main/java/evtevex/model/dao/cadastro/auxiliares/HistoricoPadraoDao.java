/*
 * Loads HistoricoPadraoVO records by branch plus hpa_codigo, and loads bean or VO records by a map
 * of column names to values, as ThreadBeanDaoMultiplasChaves requires. Every value goes through
 * getValorParaBanco before being placed in the where clause. Each lookup returns null unless
 * loadVO or load yields exactly one row. String-key bean lookups and writes are deprecated stubs.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.HistoricoPadraoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoricoPadraoDao extends AbstractThreadDao implements
		ThreadBeanDaoMultiplasChaves {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

		// Unlike sibling DAOs that use textoDBEscape, codigo is converted by getValorParaBanco;
		// filial is appended as given.
		String where = " where fil_codigo = " + filial + " and hpa_codigo = " + this.getValorParaBanco(codigo);

		Set historicos = super.loadVO(HistoricoPadraoVO.class, where);

		if (historicos == null || historicos.size() == 0 || historicos.size() > 1)
			return null;

		return (AbstractThreadVO) historicos.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
				
		// Builds the filter inline with Variaveis.filialPadrao instead of delegating, which gives
		// the same query as getVO(filialPadrao, codigo).
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and hpa_codigo = " + this.getValorParaBanco(codigo);

		Set historicos = super.loadVO(HistoricoPadraoVO.class, where);

		if (historicos == null || historicos.size() == 0 || historicos.size() > 1)
			return null;

		return (AbstractThreadVO) historicos.toArray()[0];
	}

	@Deprecated
	@Override
	public void delete(AbstractThreadBean bean, String filial) {}

	@Deprecated
	@Override
	public void insert(AbstractThreadBean bean, String filial) {}

	@Deprecated
	@Override
	public void update(AbstractThreadBean bean, String filial) {	}

	/**
	 * Keys become column names verbatim and values pass through getValorParaBanco, joined with "
	 * and ". For example, {fil_codigo, hpa_codigo} gives " where fil_codigo=<v1> and
	 * hpa_codigo=<v2>".
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet() ) {
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}

		Set aux = super.load(HistoricoPadraoBean.class, " where "+StringUtil.implode(wheres, " and "));

		// Only a unique match is returned as a HistoricoPadraoBean; otherwise null.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (HistoricoPadraoBean) aux.toArray()[0];
	}

	/**
	 * Same where construction as getBean(Map), but it loads HistoricoPadraoVO through loadVO.
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet() ) {
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}

		Set aux = super.loadVO(HistoricoPadraoVO.class, " where "+StringUtil.implode(wheres, " and "));

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (HistoricoPadraoVO) aux.toArray()[0];
	}
}
