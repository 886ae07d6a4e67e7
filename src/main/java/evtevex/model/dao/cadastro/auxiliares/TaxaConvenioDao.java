/*
 * Looks up convenio rate records by filial and con_codigo, or by any column map, and returns them
 * as beans or VOs through the inherited load and loadVO helpers. Each lookup builds a WHERE string
 * and gets back a Set from the base DAO. It returns the lone element only when that Set holds
 * exactly one entry, so zero or several matches both give null. The one-argument getVO fills in
 * Variaveis.filialPadrao as the filial, and insert, update and delete hand the bean and filial
 * unchanged to the base class.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaConvenioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaConvenioVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxaConvenioDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	/**
	 * Each map entry becomes column=value, with the value passed through getValorParaBanco and the
	 * pairs joined by and. For example, keys fil_codigo and con_codigo give " where fil_codigo=...
	 * and con_codigo=...". The keySet iteration order changes only the clause order, not which
	 * rows match.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(TaxaConvenioBean.class, where);
		// size != 0 together with size <= 1 means exactly one row. With two matching rows the
		// method returns null rather than picking one.
		if (aux != null && aux.size() != 0 && aux.size() <= 1)
			return (TaxaConvenioBean) aux.toArray()[0];
		else
			return null;
	}

	/**
	 * Both key parts go through textoDBEscape before being concatenated. The filter is the same as
	 * getVO's, but this loads the bean class instead of the VO.
	 */
	public AbstractThreadBean getBean(String filial, String codigoConvenio) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and con_codigo = " + StringUtil.textoDBEscape(codigoConvenio);

		Set taxas = this.load(TaxaConvenioBean.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadBean) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigoConvenio) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and con_codigo = " + StringUtil.textoDBEscape(codigoConvenio);

		Set taxas = this.loadVO(TaxaConvenioVO.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadVO) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigoConvenio) throws ThreadDaoException {
		// Delegates to the two-argument getVO with the default filial, so a code that exists only
		// under another filial returns null here.
		return this.getVO(Variaveis.filialPadrao, codigoConvenio);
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
