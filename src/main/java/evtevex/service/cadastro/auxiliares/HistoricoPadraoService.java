/*
 * Serves standard-history records: the constructor puts a HistoricoPadraoDao in the inherited dao
 * field, VO reads go through it, and pesquisaVO opens a search window that lets the user pick one
 * record. The no-argument load and loadVO forward a null where clause to their String variants.
 * The bean-based get, load, insert, update and delete return null or do nothing, so callers work
 * with VOs. Both pesquisaVO overloads build the window in the same order: columns, initial filter
 * and sort, filial filter, service, then show it and read the selection.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.HistoricoPadraoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class HistoricoPadraoService extends AbstractThreadService {

	/**
	 * The filial-aware getVO casts dao back to HistoricoPadraoDao, so this field must keep that
	 * type.
	 */
	public HistoricoPadraoService() { dao = new HistoricoPadraoDao(); }

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception { }

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception { return null; }

	/**
	 * Variante de {@code get} com o parâmetro <b>filial</b>; não implementada.
	 */
	@Deprecated
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws Exception { return dao.getVO(codigo); }

	/**
	 * Busca o <code>HistoricoPadraoVO</code> pelo código na filial informada.
	 */
	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		// Narrows the lookup to the given filial; the single-argument getVO passes only the code
		// to the DAO.
		return ((HistoricoPadraoDao) dao).getVO(filial, codigo);
	}

	@Override
	@Deprecated
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception { }

	@Override
	public Set load() throws Exception { return load(null); }

	@Override
	@Deprecated
	public Set load(String where) throws Exception { return null; }

	/**
	 * Delegates with a null where clause, so the DAO receives no extra condition text from this
	 * service.
	 */
	@Override
	public Set loadVO() throws Exception { return loadVO(null); }

	@Override
	public Set loadVO(String where) throws Exception { return dao.loadVO(HistoricoPadraoVO.class, where); }

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception { }

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		// The window is created for the given owner and title, starting from the passed bean.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		tela.setTelaCadastro(HistoricoPadrao.getModuloAcesso(), "Cadastro de Históricos Padrões");
		
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		
		// The initial filter and the sort column both name the column by its label "Descrição", so
		// they must match the label given in adicionaCampo.
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		// Limits results to the session's default filial; for filialPadrao 1 the filter text is
		// "fil_codigo = 1".
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		
		// The service is attached before the window is shown so it is in place when the window
		// needs it; the selected record is read only after setVisible returns.
		tela.setService(this);
		tela.setVisible(true);
		
		return tela.getRegistroSelecionado();
	}

	/**
	 * Pesquisa restrita à filial de destino informada.
	 * 
	 * @return
	 * 		<dd>registro selecionado</dd>
	 */
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro, String filialDestino) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

		// The cadastro screen is linked only when the caller asks for it.
		if (mostrarCadastro) {
			tela.setTelaCadastro(HistoricoPadrao.getModuloAcesso(), "Cadastro de Históricos Padrões");
		}
		
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		// Uses the caller's destination filial instead of the session default; filialDestino "3"
		// gives "fil_codigo = 3".
		tela.setFiltro("fil_codigo = " + filialDestino);
		
		tela.setService(this);
		tela.setVisible(true);
		
		return tela.getRegistroSelecionado();
	}

}
