/*
 * Service for material quotations, backed by a CotacaoMaterialDao in the inherited dao field. It
 * inserts non-null beans and reads a material's quotations for a branch, up to a caller-given
 * limit. Every other override does nothing or returns null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.dao.estoque.CotacaoMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class CotacaoMaterialService extends AbstractThreadService {

	public CotacaoMaterialService(){
		dao = new CotacaoMaterialDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{

	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception{
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception{
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{
		// Only non-null beans are written, with the branch; id and the autocopy path are ignored.
		if (bean != null)
			dao.insert(bean, filial);

	}

	@Override
	@Deprecated
	public Set load() throws Exception{
		return null;
	}

	@Override
	@Deprecated
	public Set load(String where) throws Exception{
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception{
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception{
		return null;
	}

	/**
	 * Not deprecated here, but it returns null without searching.
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO obj, String titulo, boolean mostrarCadastro){
		return null;
	}

	/**
	 * Performs no update, so rows are only ever inserted through this service.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception{
	}

	/**
	 * Branch, material and limit pass unchanged to the DAO, including a null limit, so how many
	 * rows come back is decided there.
	 */
	public ArrayList<CotacaoMaterialBean> getCotacoesMaterial(String codigoFilial,String codigoMaterial,Integer limite) throws ThreadDaoException{
		return ((CotacaoMaterialDao)dao).getCotacoesMaterial(codigoFilial, codigoMaterial, limite);
	}
}
