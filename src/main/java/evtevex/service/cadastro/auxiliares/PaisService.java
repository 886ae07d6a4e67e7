/*
 * Manages country records through a PaisDao created in the constructor: insert, update and delete
 * check the bean's runtime type before passing it and the default filial to the DAO. Reads come
 * back as VOs from getVO and loadVO, while getBean and getPaisNome cast the DAO to reach its own
 * key-map and name lookups. pesquisaVO opens a search window ordered by name and filtered to the
 * session's default filial, and returns the row the user picks.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Pais;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.PaisBean;
import evtevex.model.dao.cadastro.auxiliares.PaisDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class PaisService extends AbstractThreadService {

	public PaisService() { dao = new PaisDao(); }
	
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Delete takes either a PaisBean or a PaisVO, while insert and update take only PaisBean;
		// other types are ignored without error, and codigo and filiais are not used.
		if (bean instanceof PaisBean || bean instanceof PaisVO) {
			dao.delete(bean, filialPadrao);
		}
	}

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
	 * Busca o <code>PaisVO</code> pelo código na filial informada.
	 */
	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		return ((PaisDao) dao).getVO(filial, codigo);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// The code is stored on the bean before the insert, so it must be an Integer; any other
		// type fails the cast with ClassCastException.
		if (bean instanceof PaisBean) {
			((PaisBean) bean).setCodigo((Integer) codigo);
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public Set load() throws Exception { return load(null); }

	@Override
	@Deprecated
	public Set load(String where) throws Exception { return null; }

	@Override
	public Set loadVO() throws Exception {	return loadVO(null); }

	@Override
	public Set loadVO(String where) throws Exception { return dao.loadVO(PaisVO.class, where); }

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof PaisBean) {
			// Only the bean and filialPadrao reach the DAO; the key comes from the bean itself.
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		
		// The link to the country cadastro screen is added only when mostrarCadastro is true.
		if (mostrarCadastro) {
			tela.setTelaCadastro(Pais.getModuloAcesso(), "Cadastro de Países");
		}
		
		tela.adicionaCampo("codigo", "Código", 1, "", 2, 75);
		tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);

		// Filter and sort name the column by its label "Nome", matching the adicionaCampo call
		// above.
		tela.setFiltroInicial("Nome", 2);
		tela.setColunaOrdenacao("Nome");
		// For filialPadrao 2 the filter text becomes "fil_codigo = 2".
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		
		tela.setService(this);
		tela.setVisible(true);
		
		return tela.getRegistroSelecionado();
	}

	/**
	 * Looks up a country bean by a map of column names to key values; the cast relies on the
	 * PaisDao set in the constructor.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException { 
		return ((PaisDao)dao).getBean(chaves); 
	}
	
	/**
	 * Finds a country by name within the given filial.
	 */
	public PaisVO getPaisNome(String filial, String nomePais) throws ThreadDaoException {
		return ((PaisDao)dao).getPaisNome(filial, nomePais); 
	}

}
