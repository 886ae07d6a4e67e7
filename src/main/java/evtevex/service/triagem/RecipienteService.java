/*
 * Only lookups reach RecipienteDao. get(codigo) fills in the global default branch and delegates
 * to get(filial, codigo), which asks the DAO for the bean. load(where) runs a static query for
 * RecipienteBean rows. insert, update and delete are deprecated with empty bodies, so writes
 * through this service have no effect, and the other queries return null.
 */
package evtevex.service.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.RecipienteBean;
import evtevex.model.dao.triagem.RecipienteDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**************************************************************************
 * Service de <code>Recipiente</code> implementa a
 * interface entre a camada apresentacao e a persistencia.				  
 * Faz a gerencia da insercao/atualizacao/remocao/consulta de Recipiente.														  
 * 																		  
 * ## Padrao de Projeto: Service											  
 **************************************************************************
 */

public class RecipienteService extends AbstractThreadService
{
	/**
	 * Cria objeto <code>RecipienteService</code>.
	 *
	 */
	public RecipienteService() 
	{
		// get(filial, codigo) casts this inherited field to RecipienteDao, so it must stay that
		// type.
		dao = new RecipienteDao();
	}

	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
			throws Exception
	{

	}

	/**
	 * Variaveis.filialPadrao is read on each call, so a later change to it changes which branch is
	 * searched; use the two-argument form for any other branch.
	 */
	public AbstractThreadBean get (String codigo) throws Exception 
	{
		return get(Variaveis.filialPadrao, codigo);
	}
	
	public AbstractThreadBean get (String filial, String codigo) throws Exception 
	{
		return ((RecipienteDao)dao).getBean(filial, codigo);
	}

	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception
	{
		return null;
	}

	@Deprecated
	public void insert	
		(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
		throws Exception
	{
			
	}

	@Deprecated
	public Set load() throws Exception 
	{
		return null;
	}

	@Override
	public Set load(String where) throws Exception 
	{
		// load is called statically on RecipienteDao with the where text as given, so the instance
		// dao plays no part here.
		return RecipienteDao.load(RecipienteBean.class, where);
	}

	@Deprecated
	public Set loadVO() throws Exception 
	{
		return null;
	}

	@Deprecated
	public Set loadVO(String where) throws Exception
	{
		return null;
	}

	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, 
		String titulo, boolean mostrarCadastro) 
	{
		return null;
	}

	@Deprecated
	public void update	
		(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
		throws Exception
	{
		
	}

}
