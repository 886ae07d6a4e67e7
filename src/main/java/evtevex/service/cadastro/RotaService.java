/*
 * Connects the route screens to RotaDao. Insert, update and delete first check for a RotaBean,
 * then forward it with the default branch. Loads go to the generic bean loader or the DAO's VO
 * loader, and key lookups go to RotaDao. pesquisaVO builds, configures and shows a search form and
 * returns the row chosen there. voToBean converts through the same DAO. Unlike services that skip
 * unknown types, every write here throws an Exception with a fixed message when given anything but
 * a RotaBean.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Rota;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.RotaBean;
import evtevex.model.dao.cadastro.RotaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.service.AbstractThreadService;

import java.sql.Statement;
import java.util.Set;

/**
 * @Descricao	 controla as informações da rota.
 */

public class RotaService extends AbstractThreadService {

	
	public RotaService() {
		this.dao = new RotaDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
			throws Exception {
		
		// The type check runs before the cast, so a wrong type fails with this plain message
		// instead of a ClassCastException.
		if (!(bean instanceof RotaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((RotaDao) dao).delete(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}
	
	@Deprecated
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

		// After the check, codigo is cast to Integer and written into the bean before the insert.
		// A non-Integer value raises ClassCastException, and null is stored as the code.
		if (!(bean instanceof RotaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((RotaBean) bean).setCodigo((Integer) codigo);
		((RotaDao) dao).insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		
		if (!(bean instanceof RotaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((RotaDao) dao).update(bean, filialPadrao);
	}

	@Override
	public Set load() throws Exception {
		// Delegates with a null filter, so the unfiltered and filtered loads share one path.
		return this.load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		
		Statement st = Conexao.getStatement();
		Set s = AbstractThreadDao.load(RotaBean.class, where);
		Conexao.fecharStatement(st);
		return s;
	}
	
	@Override
	public Set loadVO() throws Exception {
		// Same pattern as load(): a null filter is sent through loadVO(String).
		return this.loadVO(null);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		
		Statement st = Conexao.getStatement();
		Set s = dao.loadVO(RotaVO.class, where);
		Conexao.fecharStatement(st);
		return s;
	}
	
	@Override
	public AbstractThreadBean getVO(String chave) throws Exception {
		return ((RotaDao) dao).getVO(chave);
	}
	
	/**
	 * Retorna o VO da rota para a filial e a chave informadas.
	 * @param filial
	 * @param chave
	 */
	public AbstractThreadBean getVO(String filial, String chave) throws Exception {
		return ((RotaDao) dao).getVO(filial, chave);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String tituloTela, boolean idInicial) {

		// When idInicial is true, the form also gets a link to the route registration module.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, tituloTela, vo);
		if ( idInicial ){
			tela.setTelaCadastro(Rota.getModuloAcesso(),"Cadastro de Rotas");
		}
		
		// Defines the code and description columns; the initial filter and the sort column both
		// refer to the description column by its caption.
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição", 2);
		// The filter restricts rows to the branch currently held in Variaveis.filialPadrao.
		tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
		tela.setColunaOrdenacao("Descrição");
		tela.setService(this);
		// The form is shown only after its fields, filters and service are set; the selection is
		// read after setVisible returns.
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}
	
	@Override
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws Exception {

		// Gives a message naming the service class instead of a NullPointerException if dao was
		// never set.
		if (dao == null){
			throw new Exception("Objeto DAO não encontrado para a classe: " + this.getClass());
		}

		return ((RotaDao) dao).voToBean(vo, classeBean);
	}
}
