/*
 * Service linking faturas to nota fiscal records through a FaturaNotaFiscalDao set in the
 * constructor. The two search helpers build a where clause from parsed numeric codes and go
 * through load, while the three-argument get and getVO and removerFaturasNotaFiscal cast the
 * inherited dao to FaturaNotaFiscalDao. update rejects other bean types with an exception and
 * insert forwards any bean, while the single-code lookups and pesquisaVO return null and delete
 * has an empty body.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.dao.financeiro.FaturaNotaFiscalDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaNotaFiscalVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class FaturaNotaFiscalService extends AbstractThreadService {

	// BUSCAS INDIVIDUALIZADAS
	public Set<FaturaNotaFiscalBean> getFaturasNotaFiscal(String filial, String notaFiscal) throws Exception {
		// For filial " 7 " and notaFiscal "120" the clause is " where fil_codigo = 7 and
		// nfi_codigo = 120"; text that is not a whole number throws NumberFormatException before
		// any query runs.
		return load(" where fil_codigo = " + codigoNumerico(filial) + " and nfi_codigo = " + codigoNumerico(notaFiscal));
	}

	/**
	 * Null gets an explicit NumberFormatException; otherwise surrounding spaces are trimmed and
	 * Long.parseLong converts the value, failing on empty text, letters or values outside the long
	 * range.
	 */
	private static long codigoNumerico(String valor) {
		if (valor == null) {
			throw new NumberFormatException("Código inválido: null");
		}
		return Long.parseLong(valor.trim());
	}

	public FaturaNotaFiscalBean getNotaFiscalFatura(String filial, String fatura) throws Exception {
		Set<FaturaNotaFiscalBean> lista = load(" where fil_codigo = " + codigoNumerico(filial) + " and fat_codigo = " + codigoNumerico(fatura));
		// When more than one row matches, the bean returned is whichever one the Set iterator
		// yields first.
		if (lista != null && lista.size() > 0)
			return lista.iterator().next();
		else
			return null;
	}

	public FaturaNotaFiscalService() {
		super();
		// The FaturaNotaFiscalDao casts elsewhere in this class depend on this assignment.
		dao = new FaturaNotaFiscalDao();
	}

	public AbstractThreadBean get(String filial, String fatura, String notaFiscal) throws Exception {
		return ((FaturaNotaFiscalDao)dao).getBean(filial, fatura, notaFiscal);
	}

	public AbstractThreadBean getVO(String filial, String fatura, String notaFiscal) throws Exception {
		return ((FaturaNotaFiscalDao)dao).getVO(filial, fatura, notaFiscal);
	}

	@Override
	public Set load() throws Exception {
		// Passing null as the where clause leaves the filtering to the dao, and loadVO() does the
		// same.
		return load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(FaturaNotaFiscalBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return loadVO(null);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(FaturaNotaFiscalVO.class, where);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if(!(bean instanceof FaturaNotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}

		dao.update(bean, filial);
	}

	@Deprecated @Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {}

	@Deprecated @Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Deprecated @Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		dao.insert(bean, filialPadrao);
	}

	@Deprecated @Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	public void removerFaturasNotaFiscal(String codigoFilial, String codigoNotaFiscal) throws SQLException {
		((FaturaNotaFiscalDao)dao).removerFaturasNotaFiscal(codigoFilial, codigoNotaFiscal);
	}

}
