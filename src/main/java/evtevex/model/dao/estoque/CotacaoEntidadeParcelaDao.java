/*
 * Loads and deletes the installments a supplier entity offers in a quotation, keyed by filial,
 * quotation code and entity code. getParcelasCotacaoEntidade returns a sorted list, which
 * CotacaoEntidadeDao uses to fill each entity bean. removeTodasParcelasCotacaoFornecedor deletes
 * the rows for the same three keys with a direct statement through Conexao.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class CotacaoEntidadeParcelaDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return null;
	}

	public ArrayList<CotacaoEntidadeParcelaBean> getParcelasCotacaoEntidade(String filial, String codigoCotacao, String codigoEntidade) throws ThreadDaoException {
		
		Set setParcelas = load(CotacaoEntidadeParcelaBean.class, " where fil_codigo = " + filial + " and cot_codigo = " + codigoCotacao + " and ent_codigo = " + codigoEntidade);
		
		// Both a null set and an empty set return null, never an empty list.
		if (setParcelas == null) return null;
		if (setParcelas.size() <= 0 ) return null;
		
		ArrayList<CotacaoEntidadeParcelaBean> parcelas = new ArrayList<CotacaoEntidadeParcelaBean>();
		
		// Each element of the loaded set is copied into a list so that it can be sorted.
		Iterator<CotacaoEntidadeParcelaBean> it = setParcelas.iterator();
		while (it.hasNext()) {
			parcelas.add(it.next());
		}
		
		// Sorts by the bean's natural ordering, which compiles only because
		// CotacaoEntidadeParcelaBean implements Comparable. This makes the result independent of
		// the set's iteration order.
		Collections.sort(parcelas);
		
		return parcelas;
	}

	/**
	 * Remove todas as parcelas do fornecedor na cotacao.
	 * @throws SQLException 
	 */
	public void removeTodasParcelasCotacaoFornecedor(String filial, String codigoCotadao, String codigoFornecedor) throws SQLException {
		StringBuilder buf = new StringBuilder();
		
		// The Statement is obtained before the SQL is built and is closed right after the update.
		Statement st = Conexao.getStatement();
		
		buf.append(" delete from cotacaoentidadeparcela ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and cot_codigo = ").append(codigoCotadao);
		buf.append("    and ent_codigo = ").append(codigoFornecedor);
		
		// The filial is passed to executeUpdate along with the Statement and the delete text.
		Conexao.executeUpdate(filial, st, buf.toString());
		Conexao.fecharStatement(st);
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
