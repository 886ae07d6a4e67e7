/*
 * Saves and queries orçamentos. Insert and update write the orçamento row through OrcamentoDao,
 * then write each attached convênio and taxa through OrcamentoConvenioService and
 * OrcamentoTaxaService, pointing each child at the parent's VO first. Both refuse to write
 * anything and show a warning when the bean has no convênios. loadVO() and the search dialog read
 * the current filial from the static Variaveis.filialPadrao, so their filter follows whichever
 * filial is set at call time. Most query methods cast the inherited dao to OrcamentoDao and pass
 * their arguments straight through.
 */
package evtevex.service.recepcao;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.dao.recepcao.OrcamentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.relatorio.bean.ExameTerceirizadoBean;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Set;

public class OrcamentoService extends AbstractThreadService {

	public OrcamentoService(){
		super();
		// The inherited dao field gets its concrete type here, and every cast to OrcamentoDao
		// below depends on it.
		dao = new OrcamentoDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return ((OrcamentoDao) dao).getBean(where);
	}

	/**
	 * Same lookup as get(where), but also scoped to the given codigoFilial, which is passed to the
	 * DAO unchanged.
	 */
	public AbstractThreadBean get(String codigoFilial, String where) throws Exception {
		return ((OrcamentoDao) dao).getBean(codigoFilial, where);
	}

	public AbstractThreadBean getBeanManual(String codigoFilial, String where) throws Exception {
		return ((OrcamentoDao) dao).getBeanManual(codigoFilial, where);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String where) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		// A null bean is ignored without a message or an exception.
		if (bean != null) {
			ArrayList<OrcamentoConvenioBean> convenios = ((OrcamentoBean) bean).getConvenios();
            ArrayList<OrcamentoTaxaBean> taxas = ((OrcamentoBean) bean).getTaxas();
            // A null or empty convênio list blocks the whole save, taxas included. The warning is
            // the only feedback and nothing is thrown, so a caller cannot tell a skipped save from
            // a successful one.
            if (convenios != null && convenios.size() > 0) {
				((OrcamentoBean) bean).setCodigo((Integer) codigoUsuario);
				dao.insert(bean, filialPadrao);
				for (OrcamentoConvenioBean convenioBean : convenios) {
					// toVO() is called for each child after the parent insert, so every convênio
					// gets a VO that reflects the bean as it stands after dao.insert.
					convenioBean.setOrcamento((OrcamentoVO) bean.toVO());
	                // A new OrcamentoConvenioService is built for each convênio, and null is
	                // passed where the user code would go.
	                new OrcamentoConvenioService().insert(convenioBean, null, filialPadrao, filiaisLiberadas);
				}
                
                // Taxas may be null, unlike convênios. For example, two convênios and a null taxa
                // list give two convênio inserts and no taxa insert.
                if (null != taxas) {
	                for (OrcamentoTaxaBean taxaBean : taxas) {
	                	taxaBean.setOrcamento((OrcamentoVO) bean.toVO());
	                	new OrcamentoTaxaService().insert(taxaBean, null, filialPadrao, filiaisLiberadas);
	                }
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há convênios no orçamento", Funcoes.MENSAGEM_AVISO);
            }
		}
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(OrcamentoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		// Falls back to the current filial. With Variaveis.filialPadrao equal to 3, the clause is
		// " where fil_codigo = 3".
		return loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(OrcamentoVO.class, where);
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String compRetorno, boolean limitarResultado) {
		return null;
	}

	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String compRetorno) {
		FrmPesquisaService pesquisaService = FrmPesquisaService.novaInstancia(owner, compRetorno, bean);
		pesquisaService.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		pesquisaService.adicionaCampo("dataHora", "Data", FrmPesquisaService.TIPO_DATA_HORA, "", 3, 100);
		// The column label becomes "Animal" when tipoFilialPadrao is "V", and "Solicitante"
		// otherwise. The ordering below uses the same test, so the header and the sort column
		// switch together.
		pesquisaService.adicionaCampo("solicitante",(Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante"), 0, "", 0, 0);
		pesquisaService.adicionaCampo("usuario", "Usuário", 0, "", 0, 100);
		pesquisaService.setFiltroInicial("solicitante", 2);
		StringBuilder filtro = new StringBuilder();
		// Results are restricted to the current filial, read at the moment the dialog is built.
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		pesquisaService.setFiltro(filtro.toString());
		pesquisaService.setColunaOrdenacao(Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante");
		// The dialog opens empty and runs no query until the user searches.
		pesquisaService.setExecutarAoAbrir(false);
		pesquisaService.setService(this);
		pesquisaService.setVisible(true);

		// The selected record is read after setVisible returns.
		return pesquisaService.getRegistroSelecionado();
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean != null) {
			ArrayList<OrcamentoConvenioBean> convenios = ((OrcamentoBean) bean).getConvenios();
            ArrayList<OrcamentoTaxaBean> taxas = ((OrcamentoBean) bean).getTaxas();
            if (convenios != null && convenios.size() > 0) {
				// The parent row is updated first. Then every stored convênio and taxa for this
				// orçamento codigo is removed, and the bean's lists are inserted again, so the
				// stored children end up matching the lists exactly.
				dao.update(bean, filialPadrao);
				// One service instance is reused for both the removal and all convênio inserts.
				OrcamentoConvenioService orcamentoConvenioService = new OrcamentoConvenioService();
				// Stored convenios and taxas are removed and then rebuilt from the bean's lists.
				// The schema deletes each convenio's exames with it, so reinserted rows do not duplicate the old ones.
				orcamentoConvenioService.removeTodosConvenio(filialPadrao, String.valueOf(((OrcamentoBean) bean).getCodigo()));
                OrcamentoTaxaService orcamentoTaxaService = new OrcamentoTaxaService();
                orcamentoTaxaService.removeTodasTaxas(filialPadrao, String.valueOf(((OrcamentoBean) bean).getCodigo()));
                for (OrcamentoConvenioBean convenioBean : convenios) {
					convenioBean.setOrcamento((OrcamentoVO) bean.toVO());
					orcamentoConvenioService.insert(convenioBean, null , filialPadrao, filiaisLiberadas);
				}
                
                // A null taxa list leaves the orçamento with no taxas, because the old ones were
                // already removed above.
                if (null != taxas) {
	                for (OrcamentoTaxaBean taxaBean : taxas) {
	                	taxaBean.setOrcamento((OrcamentoVO) bean.toVO());
	                    orcamentoTaxaService.insert(taxaBean, null , filialPadrao, filiaisLiberadas);
	                }
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há convênios no orçamento", Funcoes.MENSAGEM_AVISO);
            }
		}
	}

	public boolean verificaOrcamentoUtilizado(OrcamentoBean orcamento) {
		return ((OrcamentoDao) dao).verificaOrcamentoUtilizado(orcamento);
	}

    public ArrayList<String> verificaOrcamentoUtilizadoLista(OrcamentoBean orcamentoBean) {
         return ((OrcamentoDao) dao).verificaOrcamentoUtilizadoLista(orcamentoBean);
    }

    public String consultaTerceirizazao(ExameTerceirizadoBean exameTerceirizadoBean) {
        return ((OrcamentoDao) dao).consultaTerceirizazao(exameTerceirizadoBean);
    }
    
    /**
     * Date and filter values arrive as raw text-field strings and go to the DAO unparsed.
     */
    public Set<OrcamentoBean> loadAprovados(String textFieldDataFinal, String textFieldDataFinalAprovacao, String textFieldDataInicial,
			String textFieldDataInicialAprovacao, String textFieldSolicitante, String usuariosSelecionados, String solicitante,
			String clientes) throws ThreadDaoException {
		return ((OrcamentoDao) dao).loadAprovados(textFieldDataFinal, textFieldDataFinalAprovacao, textFieldDataInicial,
				textFieldDataInicialAprovacao, textFieldSolicitante, usuariosSelecionados, solicitante, clientes);
	}
    
    public void atualizarFormaPagamento(OrcamentoBean orcamento) {
    	((OrcamentoDao) dao).atualizarFormaPagamento(orcamento);
    }
    
    public int contadorAlteracoes(OrcamentoBean orcamentoBean){
    	return ((OrcamentoDao) dao).contadorAlteracoes(orcamentoBean);
    }
}
