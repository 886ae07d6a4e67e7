/*
 * Looks up rate records by filial and tax_codigo, or by an arbitrary column map, and returns
 * TaxaBean or TaxaVO instances built by the inherited load and loadVO. Every lookup follows one
 * pattern: build a WHERE string, load a Set, and return its element only if exactly one row
 * matched, otherwise null. getTaxaDescricao runs the same single-result lookup with a
 * case-insensitive ILIKE instead of equality. The one-argument getVO uses Variaveis.filialPadrao,
 * and insert, update and delete pass straight through to AbstractThreadDao.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxaDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	/**
	 * Builds " where k1=v1 and k2=v2" from the map, converting each value with getValorParaBanco.
	 * Map iteration order only reorders the and-terms.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(TaxaBean.class, where);
		// Returns null both when nothing matches and when more than one row matches. Only a Set of
		// size 1 yields a bean.
		if (aux != null && aux.size() != 0 && aux.size() <= 1)
			return (TaxaBean) aux.toArray()[0];
		else
			return null;
	}

	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and tax_codigo = " + StringUtil.textoDBEscape(codigo);

		Set taxas = this.load(TaxaBean.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadBean) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and tax_codigo = " + StringUtil.textoDBEscape(codigo);

		Set taxas = this.loadVO(TaxaVO.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadVO) taxas.toArray()[0];
		else
			return null;
	}

	public TaxaVO getTaxaDescricao(String filial, String descricaoTaxa) throws ThreadDaoException {
		// ILIKE is PostgreSQL's case-insensitive LIKE, and it is applied to the tax_codigo column.
		// Any % or _ in the argument act as wildcards, which can match several rows and then make
		// the method return null.
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and tax_codigo ilike " + StringUtil.textoDBEscape(descricaoTaxa);

		Set taxas = this.loadVO(TaxaVO.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (TaxaVO) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Fills in the default filial from Variaveis.filialPadrao and defers to getVO(filial,
		// codigo).
		return this.getVO(Variaveis.filialPadrao, codigo);
	}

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
	}

}
