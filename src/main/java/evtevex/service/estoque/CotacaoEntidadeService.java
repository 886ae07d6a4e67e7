/*
 * Service for quotation entities, backed by a CotacaoEntidadeDao in the inherited dao field.
 * insert is the only method that reaches the DAO. Every other override does nothing or returns
 * null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.estoque.CotacaoEntidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CotacaoEntidadeService extends AbstractThreadService{

	public CotacaoEntidadeService(){
		dao = new CotacaoEntidadeDao();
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
		// Writes only non-null beans, passing the branch to the DAO; id and the autocopy path are
		// ignored.
		if (bean != null)
			dao.insert(bean, filial);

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

	/**
	 * Not marked deprecated, but it still returns null without searching.
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO obj, String msg,boolean desativados){return null;}

	/**
	 * Not marked deprecated, yet it performs no update, so entities here are only ever inserted.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object id,String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{}
}
