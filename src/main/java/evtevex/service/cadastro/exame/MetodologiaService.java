/*
 * Looks up methodology records through a MetodologiaDao. It supports single lookups by code or by
 * branch and code, sets of view objects, a search screen, and two queries keyed by branch, exam
 * and material. Several methods cast the inherited dao to MetodologiaDao, so they depend on the
 * constructor having stored that type. The no-argument loadVO delegates to the one-argument form
 * with null.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Metodologia;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.exame.MetodologiaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class MetodologiaService extends AbstractThreadService {

	public MetodologiaService() {
		// The casts in get, getVO, retornaCodigoMetodologia and retornaDescricaoMetodologia only
		// succeed because this constructor stores a MetodologiaDao in the inherited field.
		dao = new MetodologiaDao();
	}
	
	
	@Deprecated
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		// Marked deprecated, yet it still works: the cast gives access to the DAO's two-argument
		// getBean, which takes the branch before the code.
		return ((MetodologiaDao) dao).getBean(filial, codigo);
	}

	
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// The single-code lookup uses the generic getBean that every DAO exposes, so no cast is
		// needed.
		return dao.getBean(codigo);
	}

	/**
	 * O método getVO() deve receber, além do codigo da metodologia,
	 * o codigo da filial.
	 */
	@Override
	public AbstractThreadVO getVO(String codigo) throws Exception {
		return dao.getVO(codigo);
	}
	
	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		// This overload adds the branch that the Javadoc above asks for and forwards it, along
		// with the code, to the DAO's two-argument getVO.
		return ((MetodologiaDao) dao).getVO(filial, codigo);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	@Deprecated
	public void insert(AbstractThreadBean o, Object id, String filial, String outrasFiliais)
			throws Exception {
		
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	@Override
	@Deprecated
	public Set load() throws Exception {
		return load(null);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load(java.lang.String)
	 */
	@Override
	@Deprecated
	public Set load(String filiais) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	@Override
	public Set loadVO() throws Exception {
		// Passes null as the filiais text, so the DAO decides what an absent branch list means.
		return loadVO(null);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	@Override
	public Set loadVO(String filiais) throws Exception {
		// The filiais text is forwarded unchanged, typed by MetodologiaVO.class.
		return dao.loadVO(MetodologiaVO.class, filiais);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	@Deprecated
	public void update(AbstractThreadBean o, Object id, String filial, String outrasFiliais)
			throws Exception {
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean o, Object id, String filial,
			String outrasFiliais) throws Exception {
		
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo,
			String descricao, boolean chamarCadastro) {
		FrmPesquisaService tela = FrmPesquisaService
		.novaInstancia(parent,descricao,vo);
	
		// The registration screen link is set unconditionally here; the chamarCadastro flag is not
		// consulted.
		tela.setTelaCadastro(Metodologia.getModuloAcesso(), "Cadastro de metodologias");
		tela.adicionaCampo("codigo", "Código", 1, "",3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "",2, 0);
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		// The results are restricted to the default branch. A value of 3 gives "fil_codigo = 3",
		// with no leading space, unlike MedicamentoService.
		tela.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
		tela.setService(this);
		// The selected record is read only after setVisible returns.
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}
	
	public List<String> retornaCodigoMetodologia(String filial, String exame, int material) throws SQLException {
		// The material arrives here as an int and the result is a list of codes; the
		// retornaDescricaoMetodologia lookup takes the material as a String. SQLException from the
		// DAO propagates to the caller.
		return ((MetodologiaDao) dao).retornaCodigoMetodologia(filial, exame, material);
	}
	
	
	public String retornaDescricaoMetodologia(String filial, String exame, String material, String metodologia) throws SQLException {
		// All four keys are passed in the same order to the DAO method of the same name.
		return ((MetodologiaDao) dao).retornaDescricaoMetodologia( filial, exame, material, metodologia);
	}

}
