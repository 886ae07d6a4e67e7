/*
 * Service for BanhoMariaBean records and their BanhoMariaTemperaturaBean children, writing the
 * parent through a BanhoMariaDao and the temperature rows through a new
 * BanhoMariaTemperaturaService per call. Before each child is written it is stamped with the
 * parent's filial and a VO of the parent. Insert and update write the parent first and then the
 * children through gravaAutoCopiaSemCommit, choosing INSERT, UPDATE or DELETE from each child's
 * flags. Delete works in the reverse order, removing every child through the child service before
 * deleting the parent. Two search dialogs, one listing every record and one only rows where
 * ban_inativo is false, are limited to Variaveis.filialPadrao.
 */
package evtevex.service.cadastro.triagem;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.BanhoMaria;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.triagem.BanhoMariaBean;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.dao.cadastro.triagem.BanhoMariaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.triagem.BanhoMariaTemperaturaService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BanhoMariaService extends AbstractThreadService {
	
	public BanhoMariaService() {
		dao = new BanhoMariaDao();
	}	
	/**
	 * Insere o Banho-Maria no banco, atribuindo antes o codigo ao bean.
	 * @param bean
	 * @param codigo
	 * @throws Exception
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String todosFiliais) throws Exception {
		// A null bean gets its own message here; in update and delete a null just fails the
		// instanceof test and raises the type error.
		if (bean == null) {
			throw new Exception("Bean NULL.");
		}
		
		if (bean instanceof BanhoMariaBean) {
            ((BanhoMariaBean) bean).setCodigo((Integer) codigo);
			dao.insert(bean, filialPadrao);
			
			// Inserir temperaturas
			Iterator it = ((BanhoMariaBean)bean).getTemperaturas().iterator();
			BanhoMariaTemperaturaService ba = new BanhoMariaTemperaturaService();
			while (it.hasNext()) {
				BanhoMariaTemperaturaBean e = (BanhoMariaTemperaturaBean)it.next();
				e.setFilial(((BanhoMariaBean)bean).getFilial());
				e.setBanhoMaria((BanhoMariaVO)((BanhoMariaBean)bean).toVO());
				// On insert only children flagged to insert and not to remove are written; a child
				// with alterar alone, or with remover, is skipped.
				if (e.isInserir() && !e.isRemover()) {
					ba.gravaAutoCopiaSemCommit(e, INSERT, filialPadrao, todosFiliais);
				}
			}
		} else {
			throw new Exception("Tipo incorreto.");
		}
	}
	
	@Override
	public void update(AbstractThreadBean bean, Object codigoUpdate, String filialPadrao, String todosFiliais) throws Exception {
		if (bean instanceof BanhoMariaBean) {
            dao.update(bean, filialPadrao);
			
			// Atualizar temperaturas
			Set temperaturas = ((BanhoMariaBean)bean).getTemperaturas();
			Iterator it = temperaturas.iterator();
			BanhoMariaTemperaturaService ba = new BanhoMariaTemperaturaService();
			while (it.hasNext()) {
				BanhoMariaTemperaturaBean e = (BanhoMariaTemperaturaBean)it.next();
				// Seta a filial do Banho-Maria na temperatura
				e.setFilial(((BanhoMariaBean)bean).getFilial());
				// Seta o Banho-Maria ao qual a temperatura pertence
				e.setBanhoMaria((BanhoMariaVO)((BanhoMariaBean)bean).toVO());
				
				// The flags are checked in the order remover, inserir, alterar.
				// A row marked for both removal and insertion
				// is only removed. A row with no flag is not written.
				if (e.isRemover()) {
					ba.gravaAutoCopiaSemCommit(e, DELETE, filialPadrao, todosFiliais);
				} else {
					if (e.isInserir()){
						ba.gravaAutoCopiaSemCommit(e, INSERT, filialPadrao, todosFiliais);
					} else {
						if (e.isAlterar()) {
							ba.gravaAutoCopiaSemCommit(e, UPDATE, filialPadrao, todosFiliais);
						}
					}
				}
			}	
		} else {
			throw new Exception("Tipo incorreto.");
		}
	}	
	
	@Override
	public void delete(AbstractThreadBean bean, Object codigoDelete, String filialPadrao, String todosFiliais) throws Exception {
		if (bean instanceof BanhoMariaBean) {
			// Removendo temperaturas
			ArrayList<BanhoMariaTemperaturaBean> temperaturas = new ArrayList<BanhoMariaTemperaturaBean>(((BanhoMariaBean)bean).getTemperaturas());
			Iterator it = temperaturas.iterator();
			BanhoMariaTemperaturaService ba = new BanhoMariaTemperaturaService();
			while (it.hasNext()) {
				BanhoMariaTemperaturaBean gtb = (BanhoMariaTemperaturaBean)it.next();
				gtb.setFilial(((BanhoMariaBean) bean).getFilial()); // Usa a filial do Banho-Maria, não importando a filial anterior.
				// The second argument is the literal 2, not a value from the bean; children are
				// deleted before dao.delete, so if one fails the parent row is not deleted.
				ba.delete(gtb, 2, filialPadrao, todosFiliais);
			}
			
			dao.delete(bean, filialPadrao);
		} else {
			throw new Exception("Tipo incorreto.");
		}
	}
	
	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		// Lookup by code alone; getBean(Map, boolean) further down takes a key map instead.
		return ((BanhoMariaDao)dao).getBean(codigo);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return ((BanhoMariaDao)dao).getVO(codigo);
	}

	@Override
	@Deprecated
	public Set load() throws Exception {		
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(BanhoMariaBean.class, where);
	}
	
	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
		
	}
	

	@Override
	public Set loadVO(String whereAdicional) throws Exception {
		// The VO load also goes through the static AbstractThreadDao.load, here with the VO class.
		return AbstractThreadDao.load(BanhoMariaVO.class, whereAdicional);
		
	}	
	
	@Override
	public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO vo ,String descricaoTela, boolean incluirCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(componenteInvocador, descricaoTela, vo);
		if (incluirCadastro) {
			tela.setTelaCadastro(BanhoMaria.getModuloAcesso(), "Cadastro de Banho-Maria");
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 0);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição",2);
		tela.setFiltro("fil_codigo = "+	Variaveis.filialPadrao);
		tela.setService(this);
		tela.setExecutarAoAbrir(false);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

    /**
     * Same dialog as pesquisaVO, but the filter adds not ban_inativo so only active records are
     * listed.
     */
    public AbstractThreadVO pesquisaAtivosVO(Object componenteInvocador, AbstractThreadVO vo ,String descricaoTela, boolean incluirCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(componenteInvocador, descricaoTela, vo);
		if (incluirCadastro) {
			tela.setTelaCadastro(BanhoMaria.getModuloAcesso(), "Cadastro de Banho-Maria");
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 0);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição",2);
		tela.setFiltro("fil_codigo = "+	Variaveis.filialPadrao + " and not ban_inativo ");
		tela.setService(this);
		tela.setExecutarAoAbrir(false);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

    /**
     * Passes the key map and the loadChildren flag to the dao unchanged; the dao decides what the
     * flag loads.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves, boolean loadChildren) throws ThreadDaoException {
        return ((BanhoMariaDao) dao).getBean(chaves, loadChildren);
    }

    public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((BanhoMariaDao) dao).getVO(chaves);
	}	

}
