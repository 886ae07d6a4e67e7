/*
 * Reads and writes the records that link a stock transfer to its stock entries, delegating to the
 * TransfEstoqueLanctoEstoqueDao set in the constructor. A record is found by branch, transfer code
 * and entry code, or by branch and entry code through getBean. A transfer's entries can be listed
 * all together or with an entry-or-exit type. insert and update hand the bean and the default
 * branch to the dao, and load with a where clause builds TransfEstoqueLanctoEstoqueBean instances.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.dao.estoque.TransfEstoqueLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class TransfEstoqueLanctoEstoqueService extends AbstractThreadService {

	/**
	 * Each delegating method casts dao to TransfEstoqueLanctoEstoqueDao, so it must keep this
	 * instance.
	 */
	public TransfEstoqueLanctoEstoqueService() {
		dao = new TransfEstoqueLanctoEstoqueDao();
	}
	
	/**
	 * @deprecated Somente VO tem o método
	 */
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}
	
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}
	
	
	// tem mais de uma chave por isso esse método é estranho
	public AbstractThreadBean get(String filial, String codigoTransfEstoque, String codigoLanctoEstoque) throws Exception	{
		// The single-code get returns null, so lookups must go through this overload or getBean.
		return ((TransfEstoqueLanctoEstoqueDao) dao).getBean(filial, codigoTransfEstoque, codigoLanctoEstoque);
	}
		
	/**
	 * @deprecated Somente o Bean tem o método
	 */
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}
	
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((TransfEstoqueLanctoEstoqueDao)dao).insert(bean, filialPadrao);
	}

	/**
	 * @deprecated Somente o Bean tem o método
	 */
	public Set load() throws Exception {
		return null;
	}
	
	public Set load(String where) throws Exception {
		// Calls the dao class's static load with the bean class and the where text as given.
		return TransfEstoqueLanctoEstoqueDao.load(TransfEstoqueLanctoEstoqueBean.class, where);	
	}
	
	/**
	 * @deprecated Somente o Bean tem o método
	 */
	public Set loadVO() throws Exception {
		return null;
	}
	
	/**
	 * @deprecated Somente o Bean tem o método
	 */
	public Set loadVO(String where) throws Exception {
		return null;
	}
	
	/**
	 * @deprecated Somente o Bean tem o método
	 */
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
	
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((TransfEstoqueLanctoEstoqueDao)dao).update(bean, filialPadrao);	
	}
	
	
	public ArrayList<LancamentoEstoqueBean> getLancamentoTransferenciaTipo(String filial, String codigoTransfEstoque, String tipoLancamentoEntradaSaida) throws Exception {
		// The same listing as getLancamentoTransferencia, with the entry-or-exit type passed to
		// the dao as an extra argument.
		return ((TransfEstoqueLanctoEstoqueDao) dao).getLancamentoTransferenciaTipo(filial, codigoTransfEstoque, tipoLancamentoEntradaSaida);
	}
	
	public ArrayList<LancamentoEstoqueBean> getLancamentoTransferencia(String filial, String codigoTransfEstoque) throws ThreadDaoException {
		return ((TransfEstoqueLanctoEstoqueDao) dao).getLancamentoTransferencia(filial, codigoTransfEstoque);
	}

	public AbstractThreadBean getBean(String filial, String codigoLanctoEstoque) throws ThreadDaoException {
				
		// Looks the record up by branch and entry code only, without the transfer code.
		return ((TransfEstoqueLanctoEstoqueDao) dao).getBean(filial, codigoLanctoEstoque);
		
	}
}
