/*
 * Reads and writes the material lines of a stock requisition by handing each call to the
 * RequisicaoEstoqueMaterialDao built in the constructor and kept in the inherited dao field. Every
 * working method casts that field back to this DAO type. RequisicaoEstoqueService drives this
 * class: it clears a requisition's lines with removeTodosMateriaisRequisicaoEstoque and inserts
 * them again one by one. The deprecated overrides do nothing or return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.dao.estoque.RequisicaoEstoqueMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class RequisicaoEstoqueMaterialService extends AbstractThreadService{

	public RequisicaoEstoqueMaterialService(){
		// The inherited dao field gets its concrete type here, and every cast in the methods below
		// relies on it.
		dao = new RequisicaoEstoqueMaterialDao();
	}
	
	/**
	 * Lines are not deleted one at a time; all lines of a requisition are removed together through
	 * removeTodosMateriaisRequisicaoEstoque.
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}
	
	/**
	 * Metodo responsavel em remover todos os materiais de uma dada requisicao de estoque
	 * @param filial codigo da filial
	 * @param requisicao codigo da requisicao de estoque
	 * @throws ThreadDaoException
	 */
	public void removeTodosMateriaisRequisicaoEstoque(String filial, String requisicao) throws ThreadDaoException {
		((RequisicaoEstoqueMaterialDao)dao).removeTodosMateriaisRequisicaoEstoque(filial, requisicao);
	}

	/**
	 * Only the bean and filialPadrao reach the DAO, so callers may pass null for codigo and
	 * filiais, as RequisicaoEstoqueService does.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((RequisicaoEstoqueMaterialDao)dao).insert(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}
	
	/**
	 * Retorna os materiais de uma dada requisicao
	 * @param filial codigo da filial
	 * @param requisicao codigo da requisicao
	 * @return
	 * @throws ThreadDaoException
	 */
	public ArrayList<RequisicaoEstoqueMaterialBean> getMateriaisRequisicao(String filial, String requisicao) throws ThreadDaoException {
		return ((RequisicaoEstoqueMaterialDao)dao).getMateriaisRequisicao(filial, requisicao);
	}
	
	

	@Override
	public Set load(String where) throws Exception {
		// The local dao shadows the inherited field; it is the same object, cast once.
		RequisicaoEstoqueMaterialDao dao = (RequisicaoEstoqueMaterialDao) super.dao;		
		return dao.load(RequisicaoEstoqueMaterialBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * As with insert, codigo and filiais are ignored.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((RequisicaoEstoqueMaterialDao)dao).update(bean, filialPadrao);
	}

}
