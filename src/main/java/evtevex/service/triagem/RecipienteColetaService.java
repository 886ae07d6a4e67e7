package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.RecipienteColetaBean;
import evtevex.model.dao.triagem.RecipienteColetaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**************************************************************************
 * # Descricao: Service de <code>RecipienteColeta</code> implementa a		  *
 * interface entre a camada apresentacao e a persistencia.				  *
 * Faz a gerencia da insercao/atualizacao/remocao/consulta de				  *						
 * Recipiente Coleta.														  *
 * 																		  *
 * ## Padrao de Projeto: Service											  *
 *																		  *
 **************************************************************************
 */

public class RecipienteColetaService extends AbstractThreadService
{
	/**********************************************************************
	 * # Descricao: Cria objeto <code>RecipienteColetaService</code>.	  *
	 **********************************************************************
	 */
	public RecipienteColetaService()
	{
		// insert, update, delete and loadVO call the dao field directly, so it must handle
		// RecipienteColetaBean and RecipienteColetaVO.
		dao = new RecipienteColetaDao();
	}

	/**********************************************************************
	 * # Descricao: Insere <code>RecipienteColeta</code> de acordo com	  *
	 * 			o parametro passado.									  *
	 * 																	  *
	 *	@param bean ) Bean a ser inserido.									  *
	 *	@param codigo ) codigo que identifica o registro no banco de		  *
	 *			dados (no caso da interface abstrata			 		  *
	 *			pode-se utilizar o Object).						  		  *
	 *	-	@param filialPadrao ) String filial padrao						  *
	 *	-	@param filiais ) String filiais								  *
	 * 																	  *
	 **********************************************************************
	 */
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		// A bean of any other type is skipped without error and nothing is written. codigo and
		// filiais are not used here.
		if (bean instanceof RecipienteColetaBean)
			dao.insert(bean, filialPadrao);
	}

	/**********************************************************************
	 * # Descricao: Atualiza <code>RecipienteColeta</code> de acordo com   *
	 *	 		o parametro passado. 									  *
	 * 																	  *
	 * @param bean ) Bean a ser atualizado.									  *
	 *	-	@param filialPadrao ) String filial padrao						  *
	 *	-	@param filiais ) String filiais								  *
	 * 																	  *
	 **********************************************************************
	 */
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		// Same type guard as insert: anything other than a RecipienteColetaBean leaves the
		// database untouched.
		if (bean instanceof RecipienteColetaBean)
			dao.update(bean, filialPadrao);
	}
	
	/**********************************************************************
	 * # Descricao: Remove <code>RecipienteColeta</code> de acordo com	  *
	 * 			o parametro passado.									  *
	 * 																	  *
	 * 	@param bean ) Bean a ser removida.								  *
	 *	-	@param filialPadrao ) String filial padrao						  *
	 *	-	@param filiais ) String filiais								  *
	 * 																	  *
	 *********************************************************************
	 */
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		// Same type guard: a bean of another type is not deleted and no exception is raised.
		if (bean instanceof RecipienteColetaBean)
			dao.delete(bean, filialPadrao);
	}

	/*
	 *  Metodos Necessarios.						
	 */
	public AbstractThreadBean get(String codigo) throws Exception
	{
		// Always returns null, so single lookups must go through load(String).
		return null;
	}
	
	public AbstractThreadBean getVO(String codigo) throws Exception
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	public Set load() throws Exception 
	{
		// Always returns null. Rows are only available through load(String) or loadVO(String).
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load(java.lang.String)
	 */
	public Set load(String where) throws Exception 
	{
		// Static load keyed by the bean class. The where text is handed to the DAO as given.
		return AbstractThreadDao.load(RecipienteColetaBean.class, where);
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	public Set loadVO() throws Exception 
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	public Set loadVO(String where) throws Exception 
	{
		// Same filter as load(String), but returns RecipienteColetaVO objects.
		return dao.loadVO(RecipienteColetaVO.class, where);
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
	{
		// This entity has no search dialog, so this always returns null.
		return null;
	}
}
