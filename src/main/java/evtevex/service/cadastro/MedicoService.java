/*
 * Handles physician records by passing each MedicoBean write and filialPadrao to a MedicoDao held
 * in the inherited dao field, and by reading through a where clause or a key map. pesquisaVO
 * builds a search screen over this service, filtered to one branch, shows it, and returns the row
 * picked there. The String-keyed lookups and the argument-free loads return null; single records
 * come from the key-map getBean and getVO.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MedicoBean;
import evtevex.model.dao.cadastro.medico.MedicoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.util.Map;
import java.util.Set;

public class MedicoService extends AbstractThreadService {

	public MedicoService() {
		dao = new MedicoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Input that is not a MedicoBean is ignored rather than rejected, and codigo and filiais
		// play no part in any of the three writes.
		if (bean instanceof MedicoBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof MedicoBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof MedicoBean) {
			dao.delete(bean, filialPadrao);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		// Passes a null filial, so the search falls back to the branch in Variaveis.filialPadrao.
		return pesquisaVO(owner, bean, titulo, null, mostrarCadastro);
	}
	
	/**
	 * The filial value is concatenated as given, so filial "12" makes the filter " fil_codigo =
	 * 12".
	 */
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String filial, boolean mostrarCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		if(mostrarCadastro) {
			tela.setTelaCadastro(Medico.getModuloAcesso(), "Cadastro de Médico");
		}

		tela.adicionaCampo("conselho", "Conselho", 0, "", 3, 75);
		tela.adicionaCampo("crm", "CRM", 0, "", 3, 75);

		tela.adicionaCampo("uf", "UF", 0, "", 2, 0);
		tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);

		tela.setFiltroInicial("Nome", 2);
		tela.setColunaOrdenacao("Nome");
		tela.setService(this);
		// sem filial informada, usa a filial padrão
		tela.setFiltro(" fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
		tela.setExecutarAoAbrir(false);
		// Columns, filter and ordering are all set before the screen is shown, and the selected
		// record is read once setVisible(true) returns.
		tela.setVisible(true);
		return tela.getRegistroSelecionado();

	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MedicoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(MedicoVO.class, where);
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// The cast holds because the constructor stores a MedicoDao; getVO below relies on the
		// same cast and returns its result typed as a bean.
		return ((MedicoDao) dao).getBean(chaves);
	}

	public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MedicoDao) dao).getVO(chaves);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

}
