/*
 * Service for the payment installments of a quotation per entity, backed by a
 * CotacaoEntidadeParcelaDao held in the inherited dao field. Installments are inserted one bean at
 * a time, read by branch, quotation and entity, and removed by branch, quotation and supplier.
 * Every other override does nothing or returns null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.dao.estoque.CotacaoEntidadeParcelaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class CotacaoEntidadeParcelaService extends AbstractThreadService{

	public CotacaoEntidadeParcelaService(){
		dao = new CotacaoEntidadeParcelaDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object id,String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception{return null;}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception{return null;}

	@Override
	public void insert(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{
		// A null bean is skipped without error, and a non-null one goes to the DAO with only the
		// branch; id and the autocopy path are ignored.
		if (bean == null)
			return;

		((CotacaoEntidadeParcelaDao)dao).insert(bean, filial);
	}

	@Override
	@Deprecated
	public Set load() throws Exception{return null;}

	@Override
	@Deprecated
	public Set load(String where) throws Exception{return null;}

	@Override
	@Deprecated
	public Set loadVO() throws Exception{return null;}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception{return null;}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO obj, String msg,boolean desativados){return null;}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object id,String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{}

	/**
	 * The three codes pass unchanged to the DAO, which returns the list.
	 */
	public ArrayList<CotacaoEntidadeParcelaBean> getParcelasCotacaoEntidade(String filial, String codigoCotacao,String codigoEntidade) throws ThreadDaoException {
		return ((CotacaoEntidadeParcelaDao)dao).getParcelasCotacaoEntidade(filial,codigoCotacao,codigoEntidade);
	}

	/**
	 * Unlike the read, this declares SQLException rather than ThreadDaoException, so callers
	 * handling both must catch each. The three codes pass straight through.
	 */
	public void removeTodasParcelasCotacaoFornecedor(String filial,String codigoCotadao,String codigoFornecedor) throws SQLException{
		((CotacaoEntidadeParcelaDao)dao).removeTodasParcelasCotacaoFornecedor(filial,codigoCotadao,codigoFornecedor);
	}
}
