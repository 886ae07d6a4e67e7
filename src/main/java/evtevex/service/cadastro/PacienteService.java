/*
 * Service for patients, backed by a PacienteDao that the constructor assigns to the inherited dao.
 * Most branch-aware lookups and checks cast dao to PacienteDao and pass a branch code with a where
 * fragment. Insert rejects non-PacienteBean input by throwing. Both update overloads forward
 * without a type check, and the four-argument delete has an empty body. Three search dialogs share
 * one setup and differ in their columns and in where the branch filter comes from.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.dao.cadastro.PacienteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class PacienteService extends AbstractThreadService {

	public PacienteService() {
		super();
		dao = new PacienteDao();
	}

	public void insert(AbstractThreadBean bean,
	                   Object objectCodigo,
	                   String codFilialPadrao,
	                   String tableName) throws Exception {

		if (bean instanceof PacienteBean) {
			// Unlike the other cadastro services, a wrong type is reported to the caller instead
			// of being ignored.
			dao.insert(bean, codFilialPadrao);
		} else {
			throw new Exception("Tipo recebido é inválido");
		}
	}

	@Deprecated
	public void update(AbstractThreadBean bean,
	                   Object objectCodigo,
	                   String codFilialPadrao,
	                   String tableName) throws Exception {

		// Does no type check, so any AbstractThreadBean is passed straight to the DAO.
		dao.update(bean, codFilialPadrao);
	}

	public void update(AbstractThreadBean bean,
	                   String codFilialPadrao ) throws Exception {

		dao.update(bean, codFilialPadrao);
	}

	@Deprecated
	public void delete(AbstractThreadBean bean,
	                   Object objectCodigo,
	                   String codFilialPadrao,
	                   String tableName) throws Exception {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load() throws Exception {
		// Passes a null where, so the DAO's load decides how to handle the absence of a filter.
		return load(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load(String where) throws Exception {
		return dao.load(PacienteBean.class, where);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set loadVO() throws Exception {
		// Passes a null where to loadVO, in the same way as load().
		return loadVO(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(PacienteVO.class, where);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return null;
	}

	public AbstractThreadBean get(String codFil, String where) throws Exception {
		// Branch-aware lookup. The cast relies on the constructor having installed a PacienteDao.
		return ((PacienteDao)dao).getBean(codFil, where);
	}

	@Override
	public AbstractThreadVO getVO(String where) throws Exception {
		return dao.getVO(where);
	}

	public AbstractThreadVO getVO(String codFil, String where) throws Exception {
		return ((PacienteDao)dao).getVO(codFil, where);
	}

	public ArrayList getVOPaciente(String codFil, String where) throws Exception {
		// Returns the DAO's ArrayList as it is, without wrapping or copying it here.
		return ((PacienteDao)dao).getVOPaciente(codFil, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro, String titulo, boolean mostraCadastro) {

		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		// A null dialog makes the whole search return null before anything is configured.
		if (tela == null)
			return null;

		if (mostraCadastro)
			tela.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de Pacientes");

		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("rg", "RG", 6, "", 3, 75);
		tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);

		// Filial do tipo "C": adiciona também nascimento e endereço
		if(Variaveis.tipoFilialPadrao.equals("C")) {
			tela.adicionaCampo("dataNascimento", "Nascimento", FrmPesquisaService.TIPO_DATA, "", 3, 0);
			tela.adicionaCampo("endereco", "Endereço", 0, "", 2, 0);
		}

		tela.setFiltroInicial("Nome", 2);
		tela.setColunaOrdenacao("Nome");
		// Filters on the global default branch. The five-argument overload uses the branch code
		// the caller passes instead.
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		// The search does not run on open; setExecutarAoAbrir is given false here.
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}

	/**
	 * Same dialog as the four-argument version, filtered by the caller's codFilial. It always
	 * shows only code, RG and name, whatever the branch type.
	 */
	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro, String titulo, boolean mostraCadastro, String codFilial) {

		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		if (tela == null)
			return null;

		if (mostraCadastro)
			tela.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de Pacientes");

		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("rg", "RG", 6, "", 3, 75);
		tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);

		tela.setFiltroInicial("Nome", 2);
		tela.setColunaOrdenacao("Nome");
		tela.setFiltro("fil_codigo = " + codFilial);
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}

	/**
	 * Searches the same patient records but shows a CNPJ column in place of RG. It opens the same
	 * patient registration screen.
	 */
	public AbstractThreadVO pesquisaEmpresaVO(Object pai, AbstractThreadVO registro, String titulo,
			boolean mostraCadastro, String codFilial) {

		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		if (tela == null)
			return null;

		if (mostraCadastro)
			tela.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de Pacientes");

		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("cnpj", "CNPJ", 0, "", 3, 75);
		tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);

		tela.setFiltroInicial("Nome", 2);
		tela.setColunaOrdenacao("Nome");
		tela.setFiltro("fil_codigo = " + codFilial);
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}


	public PacienteVO getPacienteRequisicao(String codFil, String where) throws ThreadDaoException, SQLException {
		return ((PacienteDao)dao).getPacienteRequisicao(codFil, where);
	}

	public boolean verificaHaExamesLancadosConferidos(String codFil, String where) throws SQLException {
		return ((PacienteDao)dao).verificaHaExamesLancadosConferidos(codFil, where);
	}

	public boolean isEmailNaoInformado(String codFil, String where) throws SQLException {
		return ((PacienteDao)dao).isEmailNaoInformado(codFil, where);
	}

	public boolean isEmailVazio(String codFil, String where) throws SQLException {
		return ((PacienteDao)dao).isEmailVazio(codFil, where);
	}

	public boolean isCelularVazio(String codFil, String where) throws SQLException {
		return ((PacienteDao)dao).isCelularVazio(codFil, where);
	}

	public boolean isWhatsappVazio(String codFil, String where) throws SQLException {
		return ((PacienteDao)dao).isWhatsAppVazio(codFil, where);
	}

	public int getSequenceAutoCopia(String tabela, String ...args) throws Exception {
		// The varargs are handed to the superclass as one array, and null is passed as the third
		// argument.
		return super.getSequenceAutoCopia(tabela, args, null);
	}

	public String getProntuarioDoPaciente(int codigoFilial, int codigoPaciente) throws SQLException {
		// Takes numeric branch and patient codes, unlike the string-based lookups above.
		return ((PacienteDao)dao).getProntuarioDoPaciente(codigoFilial, codigoPaciente);
	}
}
