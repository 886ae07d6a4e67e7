/*
 * Looks up destination rate records by filial and des_codigo, or by a column map, returning a
 * TaxaDestinoBean or TaxaDestinoVO loaded through the base DAO helpers. Each lookup concatenates a
 * WHERE string, loads a Set, and returns its element only when exactly one row came back,
 * otherwise null. The single-argument getVO uses Variaveis.filialPadrao, and the write methods
 * delegate unchanged to AbstractThreadDao.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaDestinoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxaDestinoDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	/**
	 * Turns each map entry into column=converted value and joins them with and. The result is the
	 * only filter passed to load.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(TaxaDestinoBean.class, where);
		// The condition holds only for a Set of exactly one element. An empty result or duplicates
		// give null.
		if (aux != null && aux.size() != 0 && aux.size() <= 1)
			return (TaxaDestinoBean) aux.toArray()[0];
		else
			return null;
	}

	public AbstractThreadBean getBean(String filial, String codigoDestino) throws ThreadDaoException {
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and des_codigo = " + StringUtil.textoDBEscape(codigoDestino);

		Set taxas = this.load(TaxaDestinoBean.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadBean) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigoDestino) throws ThreadDaoException {
		// Filial and destination code are escaped with textoDBEscape. The VO variant uses loadVO,
		// while getBean uses load with the same clause.
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and des_codigo = " + StringUtil.textoDBEscape(codigoDestino);

		Set taxas = this.loadVO(TaxaDestinoVO.class, where);
		if (taxas != null && taxas.size() != 0 && taxas.size() <= 1)
			return (AbstractThreadVO) taxas.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigoDestino) throws ThreadDaoException {
		// Uses Variaveis.filialPadrao as the filial.
		return this.getVO(Variaveis.filialPadrao, codigoDestino);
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
