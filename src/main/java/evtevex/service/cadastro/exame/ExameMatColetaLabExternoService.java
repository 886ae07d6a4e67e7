package evtevex.service.cadastro.exame;

import evtevex.laboratorio.util.ExameMatColetaLabExtDesm;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.dao.cadastro.exame.ExameMatColetaLabExternoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Every write is repeated for the default branch and each numeric secondary branch, with the
 * default branch always first.
 */
public class ExameMatColetaLabExternoService extends AbstractThreadService {

	public ExameMatColetaLabExternoService() {
		this.dao = new ExameMatColetaLabExternoDao();
	} // fim do construtor ExameMatColetaLabExternoService()
	

	/**
	 * Rejects any bean that is not an ExameMatColetaLabExternoBean before any branch is written.
	 */
	public void insert(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(!(bean instanceof ExameMatColetaLabExternoBean)) {
			throw new Exception("Objeto inválido.");
		} // fim do if

		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		// Skips codes equal to the default or non-numeric. For example, default "2" with "2,5,a"
		// gives [2, 5].
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Efetuando a(s) inserção(ões) no(s) banco(s) de dados
		for (String filial : listaFiliais) {
			((ExameMatColetaLabExternoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
			// The bean's branch code is overwritten on each pass. A failure here leaves earlier
			// branches already inserted.
			this.dao.insert(bean, filial);
		} // fim do for
	} // fim do insert()
	

	/**
	 * Uses the same branch order as insert. The bean ends holding the last branch's code.
	 */
	public void update(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(!(bean instanceof ExameMatColetaLabExternoBean)) {
			throw new Exception("Objeto inválido.");
		} // fim do if

		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Efetuando a(s) atualização(ões) no(s) banco(s) de dados
		for (String filial : listaFiliais) {
			((ExameMatColetaLabExternoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
			this.dao.update(bean, filial);
		} // fim do for
	} // fim do update()
	

	/**
	 * Uses the same branch order as insert. A failure partway leaves earlier branches already
	 * deleted.
	 */
	public void delete(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(!(bean instanceof ExameMatColetaLabExternoBean)) {
			throw new Exception("Objeto inválido.");
		} // fim do if

		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Efetuando a(s) exclusão(ões) no(s) banco(s) de dados
		for (String filial : listaFiliais) {
			((ExameMatColetaLabExternoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
			this.dao.delete(bean, filial);
		} // fim do for
	} // fim do delete()
	

	public Set load(String sql) throws Exception {
		return AbstractThreadDao.load(ExameMatColetaLabExternoBean.class, sql);
	} // fim do load()
	

	public Set loadVO(String sql) throws Exception {
		return this.dao.loadVO(ExameMatColetaLabExternoBean.class, sql);
	} // fim do loadVO()
	

	public AbstractThreadVO pesquisaVO(Object auxiliar, AbstractThreadVO bean, String titulo, boolean iniciarPesquisa) {
		return null;
	} // fim do pesquisaVO()
	

	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	} // fim do get()
	

	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	} // fim do getVO()
	

	public Set load() throws Exception {
		return null;
	} // fim do load()
	

	public Set loadVO() throws Exception {
		return null;
	} // fim do loadVO()

	/**
	 * Sets the default external lab for the exam/material in every listed branch. The caller's
	 * exameMaterial is modified and keeps the last branch code.
	 */
	public void setLaboratorioExternoPadraoExameMaterial(ExameMatColetaVO exameMaterial
			, Integer codigoLabExterno, String filialPadrao, String filiais) throws SQLException {
		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Efetuando a(s) alteração(ões) para cada filial
		for (String filial : listaFiliais) {
			// Must be set before the DAO call, because the DAO receives only exameMaterial and not
			// the branch.
			exameMaterial.getFilial().setCodigo(Integer.parseInt(filial));
			((ExameMatColetaLabExternoDao) this.dao).setLaboratorioExternoPadraoExameMaterial(exameMaterial, codigoLabExterno);
		} // fim do for
	}
	
	/**
	 * Queries every listed branch but returns only the default branch's answer.
	 */
	public boolean verificaExameMaterialTemLabExternoPadrao(ExameMatColetaVO exameMaterial
			, int codigoLabExterno, String filialPadrao, String filiais) throws SQLException {
		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Stays false unless the default branch's check returns true.
		boolean retorno = false;
		// Efetuando a(s) verificação(ões) no(s) banco(s) de dados
		for (String filial : listaFiliais) {
			exameMaterial.getFilial().setCodigo(Integer.parseInt(filial));
			// Secondary branches are still queried, and exameMaterial keeps the last branch's code
			// afterwards.
			boolean aux = ((ExameMatColetaLabExternoDao) this.dao).verificaExameMaterialTemLabExternoPadrao(exameMaterial, codigoLabExterno);

			// Salva o retorno da filial padrão para retornar no final do método
			if(filial.equalsIgnoreCase(filialPadrao))
				retorno = aux;
		} // fim do for

		return retorno;
	}


	public String verificaHaAssociacaoExameMaterialLabExternoMetodologia(ExameMatColetaBean exameMaterial,
			int codigoMetodologia, int codigoLabExterno) throws SQLException {

		// Works on a single record with no branch loop. The result string comes directly from the
		// DAO.
		return ((ExameMatColetaLabExternoDao) this.dao).verificaHaAssociacaoExameMaterialLabExternoMetodologia(
				exameMaterial, codigoMetodologia, codigoLabExterno);

	}


	public boolean verificaHaAssociacaoExameMaterialLabExterno(String filial, String exame, String material, String codigoLabExterno) throws SQLException {
		return ((ExameMatColetaLabExternoDao) this.dao).verificaHaAssociacaoExameMaterialLabExterno(filial, exame, material, codigoLabExterno);
	}

	public ArrayList obterExameDesmembradoLabExterno(Map<String, String> params) throws SQLException{
		return ((ExameMatColetaLabExternoDao) this.dao).obterExameDesmembradoLabExterno(params);
	}
	/**
	 * Single-branch lookup with no secondary branches.
	 */
	public boolean verificaIsExibirCondicaoAmostra(String filial, String exa, String mat, String codigoLabExterno) throws SQLException {
		String ehpXML = ((ExameMatColetaLabExternoDao) this.dao).verificaIsExibirCondicaoAmostra(filial, exa, mat, codigoLabExterno);
        // Reads the "condicao-selecionada" value from the XML text returned by the DAO.
        String condicaoAmostra = StringUtil.getValor(ehpXML, "condicao-selecionada");
        // Boolean.valueOf is true only for "true", in any case. Any other text, or null, yields
        // false.
        return Boolean.valueOf(condicaoAmostra);
	}

	public ArrayList<ExameMatColetaLabExtDesm> buscaExamesDesm(String filial, String examePai, String matExaPai, String codigoLabExterno) throws SQLException{
		return ((ExameMatColetaLabExternoDao) dao).buscaExamesDesm(filial, examePai, matExaPai, codigoLabExterno);
	}

	/**
	 * Changes the blocked status for every listed branch, with the default first. exameMaterial
	 * keeps the last branch code.
	 */
	public void setMudarSituacaoBloqueadoLaboratorioExterno(ExameMatColetaVO exameMaterial
			, Integer codigoLabExterno, boolean situacao, String filialPadrao, String filiais) throws SQLException {
		// Montando o array de filiais
		ArrayList<String> listaFiliais = new ArrayList<String>();

		// Adiciona a filial padrão na lista de filiais
		listaFiliais.add(filialPadrao);

		// Montando o array de filiais secundárias
		String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
		for (int i=0; i < codigos.length; i++) {
			if(codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i]))
				listaFiliais.add(codigos[i]);
		} // fim do for

		// Efetuando a(s) alteração(ões) para cada filial
		for (String filial : listaFiliais) {
			exameMaterial.getFilial().setCodigo(Integer.parseInt(filial));
			((ExameMatColetaLabExternoDao) this.dao).setMudarSituacaoBloqueadoLaboratorioExterno(exameMaterial, codigoLabExterno, situacao);
		} // fim do for
	}

	/**
	 * Checks only the given branch.
	 */
	public boolean verificaExamePossuiAlgumaConfiguracaoLabExterno(String filial, String exame, String material) throws SQLException {
		return ((ExameMatColetaLabExternoDao) this.dao).verificaExamePossuiAlgumaConfiguracaoLabExterno(filial, exame, material);
	}
			
} // fim da classe ExameMatColetaLabExternoService
