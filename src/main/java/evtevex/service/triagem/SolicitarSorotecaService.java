/*
 * Handles soroteca tube requests. insert writes the request header through SolicitarSorotecaDao,
 * then writes each tube through a new SolicitarSorotecaTuboService, stamping every tube with the
 * request's code so it links back to its request. get finds a request by branch and code, taking
 * the default branch when none is given, and update hands the bean straight to the DAO. pesquisaVO
 * opens a search window over open requests of the default branch, with this service as its source.
 * delete and the other loads are deprecated no-ops.
 */
package evtevex.service.triagem;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.triagem.soroteca.SolicitarTubo;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.SolicitarSorotecaBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.dao.triagem.SolicitarSorotecaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.SolicitarSorotecaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**************************************************************************
 * Service de <code>SolicitarSoroteca</code> implementa a
 * interface entre a camada apresentacao e a persistencia.				  
 * Faz a gerencia da insercao/atualizacao/consulta de Solicitacao de Soroteca.														  
 * 																		  
 * ## Padrao de Projeto: Service											  
 **************************************************************************
 */

public class SolicitarSorotecaService extends AbstractThreadService
{
	/**
	 * Cria objeto <code>SolicitarSorotecaService</code>.
	 *
	 */
	public SolicitarSorotecaService() 
	{
		// get, insert and update cast this inherited field to SolicitarSorotecaDao, so it must
		// stay that type.
		dao = new SolicitarSorotecaDao();
	}

	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
			throws Exception
	{

	}

	public AbstractThreadBean get (String codigo) throws Exception 
	{
		return get(Variaveis.filialPadrao, codigo);
	}

	public AbstractThreadBean get (String filial, String codigo) throws Exception 
	{
		return ((SolicitarSorotecaDao)dao).getBean(filial, codigo);
	}

	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception
	{
		return null;
	}

	/**
	 * Insere a solicitacao e, em seguida, os tubos que ela contem.
	 */
	public void insert	
		(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
		throws Exception
	{
		// A null bean is skipped without error. Any other bean must be a SolicitarSorotecaBean and
		// codigo an Integer or null, or the casts throw ClassCastException before anything is
		// written.
		if (bean != null)
		{
			SolicitarSorotecaBean solicitacao = (SolicitarSorotecaBean)bean;
			solicitacao.setCodigo((Integer)codigo);
			((SolicitarSorotecaDao)dao).insert(solicitacao, filialPadrao);
			
			// Inserir Objetos
			if (solicitacao.getTubos() != null)
			{
				// Inserir Tubos
				SolicitarSorotecaTuboService serviceTubos = new SolicitarSorotecaTuboService();
				SolicitarSorotecaTuboBean tubo;
				// Tubes are written only after the header and one at a time, so an exception from
				// one tube stops the loop and the tubes after it are not inserted.
				for (int i = 0;i < solicitacao.getTubos().size(); i++) 
				{
					tubo = solicitacao.getTubos().get(i);
					// The code is read back from the request after the header insert, so each tube
					// carries the code the request holds at that point.
					tubo.setCodigo(solicitacao.getCodigo());
					
					// codigo is passed as null because the tube service's insert ignores it and
					// takes the code from the tube bean set just above.
					serviceTubos.insert(tubo, null, filialPadrao, filiais);
				}
			}
		}	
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

	public Set loadVO(String where) throws Exception 
	{
		return dao.loadVO(SolicitarSorotecaVO.class, where);
	}

	public AbstractThreadVO pesquisaVO
			(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) 
	{
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		
		// With mostrarCadastro set, the window also offers the tube-request screen, using that
		// screen's access module.
		if (mostrarCadastro)
			tela.setTelaCadastro(SolicitarTubo.getModuloAcesso(), "Solicitação de Tubos");
		
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("dataHora", "Data", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 100);
		tela.adicionaCampo("usuario", "Usuário", 0, "", 2, 80);
		tela.adicionaCampo("setor", "Setor", 0, "", 3, 0);
		
		tela.setFiltroInicial("codigo", 2);
		
		StringBuilder filtro = new StringBuilder();
		// The branch code is appended unquoted, and only requests with no cancelling or delivering
		// user are shown. For branch 1 the filter reads "fil_codigo = 1 and usr_codcancelamento IS
		// NULL  and usr_codentrega IS NULL ".
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		filtro.append(" and usr_codcancelamento IS NULL ");
		filtro.append(" and usr_codentrega IS NULL ");
		tela.setFiltro(filtro.toString());
		
		tela.setColunaOrdenacao("Código");
		// The search runs as soon as the window opens, and the window is given this service as its
		// data source.
		tela.setExecutarAoAbrir(true);
		tela.setService(this);
		tela.setVisible(true);
		
		// The result is whatever record the window holds selected after setVisible returns.
		return tela.getRegistroSelecionado();
	}

	/*
	 * Atualiza objeto bean.
	 * 
	 * @param bean Bean a ser atualizado 
	 */
	public void update	
		(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) 
		throws Exception
	{
		((SolicitarSorotecaDao)dao).update(bean, filialPadrao);
	}

}
