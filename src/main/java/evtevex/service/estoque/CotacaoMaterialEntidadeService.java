/*
 * Service for per-entity material quotation rows, backed by a CotacaoMaterialEntidadeDao in the
 * inherited dao field. load(where) is the only method that reaches the DAO. insert, delete and
 * update do nothing, and the other overrides return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.dao.estoque.CotacaoMaterialEntidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CotacaoMaterialEntidadeService extends AbstractThreadService {

	public CotacaoMaterialEntidadeService(){
		dao = new CotacaoMaterialEntidadeDao();
	}

	/**
	 * The second and third parameters are named cotacao and materialCodigo here. They sit in the
	 * positions the other services use for id and branch, and none of them is read.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object cotacao,String materialCodigo, String pathAutocopiaArrayFilialOrigem) throws Exception{

	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception{return null;}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception{return null;}

	/**
	 * Writes nothing, whatever bean is given.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object cotacao, String materialCodigo,String pathAutocopiaArrayFilialOrigem) throws Exception{

	}

	@Override
	@Deprecated
	public Set load() throws Exception{return null;}

	@Override
	public Set load(String where) throws Exception{
		// The local variable hides the field. The call is the generic load with this bean class
		// and the caller's where text.
		AbstractThreadDao dao = this.dao;
		return dao.load(CotacaoMaterialEntidadeBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception{return null;}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception{return null;}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean mostrarCadastro){return null;}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object cotacao, String materialCodigo, String pathAutocopiaArrayFilialOrigem) throws Exception{}

}
