/*
 * Serves medicine records: writes go through a MedicamentoDao after a type check, bean and
 * view-object sets come from the static AbstractThreadDao.load, and pesquisaVO opens a search
 * screen. That screen is configured with code and description columns and limited to the default
 * branch. The service passes itself to the screen, so the screen can query back through this
 * class. The record the user picks is returned to the caller.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.MedicamentoBean;
import evtevex.model.dao.cadastro.exame.MedicamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicamentoService extends AbstractThreadService {

	
	public MedicamentoService(){
		// insert, update and delete call the inherited dao set here.
		dao=new MedicamentoDao();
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
		// Only a MedicamentoBean is written; null or any other type returns silently, with no
		// exception.
		if(!(o instanceof MedicamentoBean)){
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
		return AbstractThreadDao.load(MedicamentoBean.class, filiais);
	}
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String filiais) throws Exception {
		// Unlike the sibling services, view objects here come from the static
		// AbstractThreadDao.load with MedicamentoVO.class, not from the instance dao's loadVO.
		return AbstractThreadDao.load(MedicamentoVO.class,filiais );
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo,	String descricao, boolean chamarCadastro) {
		// The title shown is the caller's descricao, and vo is handed to the new screen along with
		// the parent.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(parent,descricao,vo);
		// The link to the medicine registration screen is added only when the caller asks for it.
		if (chamarCadastro) {
			tela.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de medicamentos");
		}
		tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Código");
		tela.setService(this);
		// The filter is built by concatenation with a leading space. With a default branch value
		// of 3, it reads " fil_codigo = 3".
		tela.setFiltro(" fil_codigo = "+Variaveis.filialPadrao);
		// The screen is set to run its query on opening, which PrincipioService sets to false.
		tela.setExecutarAoAbrir(true);
		// All configuration, including setService, comes before setVisible. The selected record is
		// read only after setVisible returns.
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	@Override
	public void update(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof MedicamentoBean)){
			return;
		}
		dao.update(o,filial);
		
	}

	@Override
	public void delete(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof MedicamentoBean)){
			return;
		}
		dao.delete(o,filial);
		
	}

}
