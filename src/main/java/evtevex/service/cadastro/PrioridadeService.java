/*
 * Service for priorities, using a PrioridadeDao that the constructor assigns to the inherited dao.
 * Insert, update and delete forward only a PrioridadeBean and otherwise return silently. The
 * search dialog lists priorities without a branch filter. Only the where-based load and loadVO
 * return data; the get and parameterless overrides return null.
 */
package evtevex.service.cadastro;

import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Prioridade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.PrioridadeBean;
import evtevex.model.dao.cadastro.PrioridadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PrioridadeService  extends AbstractThreadService {

	public PrioridadeService() {
		super();
		dao = new PrioridadeDao();
	}

	public void insert(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
	                   String tableName) throws Exception {
		if (bean instanceof PrioridadeBean) {
			// Both the type check and the forwarding are done here; the DAO receives the bean
			// unchanged.
			dao.insert(bean, codFilialPadrao);
		}
	}

	public void update(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
	                   String tableName) throws Exception {
		if (bean instanceof PrioridadeBean) {
			dao.update(bean, codFilialPadrao);
		}
	}

	public void delete(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
	                   String tableName) throws Exception {
		if (bean instanceof PrioridadeBean) {
			dao.delete(bean, codFilialPadrao);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro, String titulo,
			boolean mostraCadastro) {

		// The result is not checked for null before configuration begins.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		if(mostraCadastro)
			tela.setTelaCadastro(Prioridade.getModuloAcesso(), "Cadastro de prioridades");

		tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		// Adds a printer column next to code and description.
		tela.adicionaCampo("impressora", "Impressora", 0, "", 2, 0);

		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		tela.setService(this);
		// The constant condition true replaces the usual fil_codigo restriction, so the search is
		// not limited to one branch.
		tela.setFiltro(" true ");
		// The grid is not filled when the dialog opens.
		tela.setExecutarAoAbrir(false);
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load(String where) throws Exception {
		// Uses the DAO's loadVO path but passes the bean class, so the result set holds whatever
		// that path builds for PrioridadeBean.
		return dao.loadVO(PrioridadeBean.class, where);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set loadVO(String where) throws Exception {
		// Builds PrioridadeVO objects through the same loadVO path.
		return dao.loadVO(PrioridadeVO.class, where);
	}

	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String where) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

}
