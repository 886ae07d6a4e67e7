/*
 * Links requisições to CID-10 codes. Insert, update and delete are type-checked and sent to
 * RequisicaoCid10Dao, loads return beans or VOs for a where clause, and a search dialog lists
 * codes and descriptions. loadVO uses the static AbstractThreadDao.load with the VO class rather
 * than the instance dao. get, getVO and the no-argument loads return null.
 */
package evtevex.service.recepcao;

import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoCid10Bean;
import evtevex.model.dao.recepcao.RequisicaoCid10Dao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoCid10VO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RequisicaoCid10Service extends AbstractThreadService{
	public RequisicaoCid10Service() {
		super();
		dao = new RequisicaoCid10Dao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		// instanceof also rejects null, so a null or foreign bean is skipped silently.
		if (bean instanceof RequisicaoCid10Bean) {			
			dao.insert(bean, filialPadrao);
		}
	}
	
	@Override
	public void update(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof RequisicaoCid10Bean) {
			dao.update(bean, filialPadrao);
		}
	}
	
	@Override
	public void delete(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof RequisicaoCid10Bean) {
			dao.delete(bean, filialPadrao);
		}		
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(RequisicaoCid10Bean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// The VO set comes from the static loader, not from dao.loadVO as in the other services
		// here.
		return AbstractThreadDao.load(RequisicaoCid10VO.class, where);
	}
	
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String compRetorno, boolean mostrarCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, compRetorno, bean);
		
		// With mostrarCadastro true, the dialog gets a link to the Cid10 registration screen,
		// using Cid10's access module.
		if (mostrarCadastro) {  
			tela.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de Cid10");
		}
		
		tela.adicionaCampo("codigo", "Código", 0,"", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0,"", 2, 0);
		// The initial filter and the sort column name the field labels "Descrição" and "Código"
		// given above.
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Código");
		tela.setService(this);
		// This fixed filter places no restriction, unlike OrcamentoService, which limits its
		// dialog to the current filial.
		tela.setFiltro(" true ");
		// No query runs when the dialog opens. The selected record is read once setVisible
		// returns.
		tela.setExecutarAoAbrir(false);
		tela.setVisible(true);
		
		return tela.getRegistroSelecionado();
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
