/*
 * Serves active-principle records through a PrincipioDao held in the inherited dao field.
 * Type-checked writes forward the bean and the filial, and both loaders pass the filiais text
 * through unchanged. pesquisaVO builds a search screen limited to the default branch and returns
 * the record the user selects.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Principios;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.PrincipioBean;
import evtevex.model.dao.cadastro.exame.PrincipioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.PrincipioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PrincipioService extends AbstractThreadService {

	
	public PrincipioService(){
		// insert, update, delete and loadVO all rely on this assignment.
		dao=new PrincipioDao();
	}
	
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		// A null bean or a bean of another type returns without error, so nothing reaches the
		// database.
		if(!(o instanceof PrincipioBean)){
			return;
		}
		dao.insert(o,filial);
		
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String filiais) throws Exception {
		// The filiais text is forwarded to the static loader with PrincipioBean.class.
		return AbstractThreadDao.load(PrincipioBean.class, filiais);
	}
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String filiais) throws Exception {
		// Unlike MedicamentoService, this class gets view objects from the instance dao's loadVO.
		return dao.loadVO(PrincipioVO.class, filiais);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo,	String descricao, boolean chamarCadastro) {
		// The caller's descricao becomes the title, and vo is passed to the screen.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(parent,descricao,vo);
		if (chamarCadastro) {
			// The link to the registration screen is added only when chamarCadastro is true.
			tela.setTelaCadastro(Principios.getModuloAcesso(), "Cadastro de princípios");
		}
		tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Código");
		tela.setService(this);
		// The leading space is kept in the filter. With a default branch value of 3, it reads "
		// fil_codigo = 3".
		tela.setFiltro(" fil_codigo = "+Variaveis.filialPadrao);
		tela.setExecutarAoAbrir(false);
		// setExecutarAoAbrir(false) on the line above is one of the settings that must all come
		// before setVisible. The selected record is read only after setVisible returns.
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	@Override
	public void update(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof PrincipioBean)){
			return;
		}
		dao.update(o,filial);
		
	}

	@Override
	public void delete(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof PrincipioBean)){
			return;
		}
		dao.delete(o,filial);
		
	}

}
