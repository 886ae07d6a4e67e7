/*
 * Writes the tube rows of a soroteca request. insert casts the bean to SolicitarSorotecaTuboBean
 * and passes it with the default branch to SolicitarSorotecaTuboDao, which the constructor
 * creates. codigo and filiais are ignored, so the request code must already be set on the tube, as
 * the request service does before calling it for each tube. Every other operation is deprecated:
 * update and delete do nothing and lookups return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.dao.triagem.SolicitarSorotecaTuboDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**************************************************************************
 * Service de <code>SolicitarSorotecaTubo</code> implementa a
 * interface entre a camada apresentacao e a persistencia.				  
 * Faz a insercao de			  							
 * Solicitacao de Tubos da Soroteca.									  
 * 																		  
 * ## Padrao de Projeto: Service											  
 **************************************************************************
 */

public class SolicitarSorotecaTuboService extends AbstractThreadService
{
	/**
	 * Cria objeto <code>SolicitarSorotecaTuboService</code>.
	 *
	 */
	public SolicitarSorotecaTuboService() 
	{
		// insert casts this inherited field to SolicitarSorotecaTuboDao, so it must stay that
		// type.
		dao = new SolicitarSorotecaTuboDao();
	}

	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
			throws Exception
	{

	}

	/**
	 * Insere objeto bean referente ao objeto bean addicionado.
	 */
	public void insert	
		(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
		throws Exception
	{
		// A null bean is skipped without error, and a bean of any other type throws
		// ClassCastException at the cast.
		if (bean != null)
		{
			SolicitarSorotecaTuboBean tubo = (SolicitarSorotecaTuboBean)bean;
			((SolicitarSorotecaTuboDao)dao).insert(tubo, filialPadrao);
		}	
	}

	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception 
	{
		return null;
	}

	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception
	{
		return null;
	}

	@Deprecated
	public Set load() throws Exception 
	{
		return null;
	}

	@Deprecated
	public Set load(String where) throws Exception 
	{
		return null;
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
