/*
 * Routes persistence requests for non-conformity requisitions to a RequisicaoNaoConformidadeDao,
 * which the constructor stores in the inherited dao field. Insert and update pass the object and
 * the default branch to the DAO only for a RequisicaoNaoConformidadeBean. Delete also accepts the
 * VO. Any other type returns without touching the database. The map-based lookups cast the shared
 * dao back to its concrete type, and loadVO(String) hands the VO class to the DAO's generic
 * loader; the codigo and filiais arguments are never read.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeVO;
import evtevex.model.dao.cadastro.RequisicaoNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class RequisicaoNaoConformidadeService extends AbstractThreadService{
	
	
	/**
	 * Construtor padrão.
	 */
	public RequisicaoNaoConformidadeService() {
		// Every method below reaches the database through this field, and the casts in getBean,
		// getVO and getVOs rely on it holding exactly this DAO type.
		this.dao = new RequisicaoNaoConformidadeDao();
	}


	@Override
	public void insert(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		
		if(obj instanceof RequisicaoNaoConformidadeBean){
			dao.insert(obj, filialPadrao);
		}
		
	}

	@Override
	public void update(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {

		if(obj instanceof RequisicaoNaoConformidadeBean){
			dao.update(obj, filialPadrao);
		}
		
	}

	@Override
	public void delete(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {

		// Delete is the only write that also accepts the VO form, so a record read through getVOs
		// can be passed straight in without building a bean.
		if(obj instanceof RequisicaoNaoConformidadeBean || obj instanceof RequisicaoNaoConformidadeVO ){
			dao.delete(obj, filialPadrao);
		}		
	}

	@Override
	public AbstractThreadBean get(String chave) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String chave) throws Exception {
		return null;
	}
	
	/**
	 * Instancia o bean de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getBean(Map<String, Object> parametros) throws ThreadDaoException{

		// The map keys are interpreted by the DAO; this method only casts and forwards.
		return ((RequisicaoNaoConformidadeDao) this.dao).getBean(parametros);
	}
	
	/**
	 * Instancia o VO de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadVO getVO(Map<String, Object> parametros) throws ThreadDaoException {
		return ((RequisicaoNaoConformidadeDao) this.dao).getVO(parametros);
	}


	/**
	 * Carrega os VOs de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public ArrayList<RequisicaoNaoConformidadeVO> getVOs(Map<String, Object> parametros) throws ThreadDaoException {
		return ((RequisicaoNaoConformidadeDao) this.dao).getVOs(parametros);
	}


	@Override
	public Set load() throws Exception {
		return null;
	}


	@Override
	public Set load(String where) throws Exception {
		return null;
	}


	@Override
	public Set loadVO() throws Exception {
		return null;
	}


	@Override
	public Set loadVO(String where) throws Exception {
		// Passing the VO class makes the generic loader build RequisicaoNaoConformidadeVO
		// instances; the where text is handed on exactly as received.
		return dao.loadVO(RequisicaoNaoConformidadeVO.class, where);
	}


	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo,
			String tituloTela, boolean idInicial) {
		return null;
	}

	
	
	

}
