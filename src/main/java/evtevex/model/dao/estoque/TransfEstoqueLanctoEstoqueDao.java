/*
 * Reads the link rows of transfestoquelanctoestoque, which tie a transferência (tra_codigo) to
 * lançamentos de estoque (lce_codigo) within a filial. The two getBean overloads each fetch one
 * link row, by lançamento alone or by transferência plus lançamento, and return null unless
 * exactly one row matches. The list methods instead return LancamentoEstoqueBean rows, using a
 * subquery on the link table and handing the load to a new LancamentoEstoqueDao. The single-code
 * getBean and both getVO methods are disabled and return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Set;

public class TransfEstoqueLanctoEstoqueDao extends AbstractThreadDao{
	
	public TransfEstoqueLanctoEstoqueDao(){		
	}
	
	@Override
	@Deprecated
 	public AbstractThreadBean getBean (String codigo) throws ThreadDaoException{
 		return null;
 	}
	
 	@Override
 	@Deprecated 
 	public AbstractThreadVO getVO( String codigo ) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
 	
 	//busca pela filial e pelo código do lançamento de estoque
 	public AbstractThreadBean getBean (String filial, String codigoLanctoEstoque) throws ThreadDaoException {		
		// The link row is matched only by filial and lançamento, so a lançamento linked to more
		// than one transferência yields several rows and the method returns null rather than
		// picking one.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and lce_codigo = ").append(codigoLanctoEstoque);
		
		Set estoqueLancto = this.load(TransfEstoqueLanctoEstoqueBean.class, where.toString() );

		if ((estoqueLancto==null)||(estoqueLancto.size()==0)||(estoqueLancto.size()>1)) {
			return null;
		} else {
			return (TransfEstoqueLanctoEstoqueBean) estoqueLancto.toArray()[0];
		}
	}
 	
 	//busca pela filial, transferência e lançamento de estoque
 	public AbstractThreadBean getBean (String filial, String codigoTransfEstoque, String codigoLanctoEstoque) throws ThreadDaoException {		
		// Adding tra_codigo narrows the match to the pair, so a lançamento linked to several
		// transferências can still be found as long as the pair itself appears once.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and tra_codigo = ").append(codigoTransfEstoque);
		where.append("   and lce_codigo = ").append(codigoLanctoEstoque);
		
		Set estoqueLancto = this.load(TransfEstoqueLanctoEstoqueBean.class, where.toString() );

		if ((estoqueLancto==null)||(estoqueLancto.size()==0)||(estoqueLancto.size()>1)) {
			return null;
		} else {
			return (TransfEstoqueLanctoEstoqueBean) estoqueLancto.toArray()[0];
		}
	}
 	
 	//lancamentos de uma transferencia do tipo informado (entrada ou saida)
 	public ArrayList<LancamentoEstoqueBean> getLancamentoTransferenciaTipo(String filial, String codigoTransfEstoque, String tipoLancamentoEntradaSaida) throws ThreadDaoException{		
		// lce_tipo is quoted as text while the codes stay unquoted numbers. The tuple IN subquery
		// keeps only lançamentos whose (fil_codigo, lce_codigo) pair appears in the link table for
		// this transferência. The filial is repeated inside the subquery so links from other
		// filiais are ignored.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and lce_tipo = '").append(tipoLancamentoEntradaSaida).append("' ");
		where.append("   and (fil_codigo, lce_codigo) IN ");
		where.append("       (select tra.fil_codigo, ");
		where.append("               tra.lce_codigo ");
		where.append("          from transfestoquelanctoestoque tra ");
		where.append("         where tra.fil_codigo = ").append(filial);
		where.append("           and tra.tra_codigo = ").append(codigoTransfEstoque);
		where.append("       ) ");
		
		// The filter applies to the lançamento table, so loading goes through LancamentoEstoqueDao
		// and not this DAO. The returned Set is copied into an ArrayList whose order follows the
		// Set's iteration order.
		LancamentoEstoqueDao leDao = new LancamentoEstoqueDao();
		return new ArrayList<LancamentoEstoqueBean>(leDao.load(LancamentoEstoqueBean.class, where.toString() ));
	}
	
 	//populando todos os lancamentos de uma transferencia
 	public ArrayList<LancamentoEstoqueBean> getLancamentoTransferencia(String filial, String codigoTransfEstoque) throws ThreadDaoException{		
		// Same subquery as getLancamentoTransferenciaTipo but without the lce_tipo condition, so
		// lançamentos of both types for the transferência come back together.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and (fil_codigo, lce_codigo) IN ");
		where.append("       (select tra.fil_codigo, ");
		where.append("               tra.lce_codigo ");
		where.append("          from transfestoquelanctoestoque tra ");
		where.append("         where tra.fil_codigo = ").append(filial);
		where.append("           and tra.tra_codigo = ").append(codigoTransfEstoque);
		where.append("       ) ");
		
		LancamentoEstoqueDao leDao = new LancamentoEstoqueDao();
		return new ArrayList<LancamentoEstoqueBean>(leDao.load(LancamentoEstoqueBean.class, where.toString() ));
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
	
}
