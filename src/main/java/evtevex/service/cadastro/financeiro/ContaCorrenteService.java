/*
 * Handles the checking-account records through a ContaCorrenteDao that the constructor assigns.
 * Bean lookups default to Variaveis.filialPadrao when no branch is given. The single-argument VO
 * lookup goes straight to dao.getVO. Writes pass the bean and the branch to the DAO without a type
 * check; insert first stores the given code as the reduced number. getHistoricoPadrao loads the
 * full account by branch and reduced number to read its default history. Two search windows are
 * built: one for the default branch and one for a transfer's destination branch.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class ContaCorrenteService extends AbstractThreadService {

    public ContaCorrenteService() {
        dao = new ContaCorrenteDao();
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Resolves the key within Variaveis.filialPadrao through the two-argument overload.
        return get(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((ContaCorrenteDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    /**
     * Branch-aware VO lookup through a method that only ContaCorrenteDao has, reached by casting
     * dao.
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((ContaCorrenteDao) dao).getVO(filial, codigo);
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Deprecated
    @Override
    public Set load(String where) throws Exception {
        return dao.load(ContaCorrenteBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        // Returns null without querying anything, so callers get no set from this overload.
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ContaCorrenteVO.class, where);
    }

    /**
     * Delegates to the DAO and lets ThreadDaoException propagate unchanged.
     */
    public ArrayList<ContaCorrenteVO> getContasAtivas(String filial) throws ThreadDaoException {
        return ((ContaCorrenteDao) dao).getContasAtivas(filial);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // The registration-screen link is set before the columns, which show reduced number and
        // account and are sorted by account.
        tela.setTelaCadastro(Conta.getModuloAcesso(), "Cadastro de Contas Correntes");

        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("conta", "Conta", 0, "", 2, 0);
        tela.setFiltroInicial("Conta", 2);
        tela.setColunaOrdenacao("Conta");
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Transfer variant: it shows the same columns and sorting, adds the registration link only
     * when mostrarCadastro is true, and filters on filialDestino instead of the default branch.
     */
    public AbstractThreadVO pesquisaVOTransferencia(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String filialDestino) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Conta.getModuloAcesso(), "Cadastro de Contas Correntes");
        }
        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("conta", "Conta", 0, "", 2, 0);
        tela.setFiltroInicial("Conta", 2);
        tela.setColunaOrdenacao("Conta");
        // restringe a pesquisa às contas da filial de destino
        tela.setFiltro("fil_codigo = " + filialDestino);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public HistoricoPadraoVO getHistoricoPadrao(ContaCorrenteVO contaCorrente) throws Exception {
        // Returns null when the account, its branch or its reduced number is missing, before the
        // toString calls below could fail.
        if (contaCorrente == null || contaCorrente.getFilial() == null || contaCorrente.getReduzido() == null) {
            return null;
        }
        // The branch code is not checked, so a branch whose getCodigo is null throws
        // NullPointerException here; both keys go to get as strings, for example branch 1 and
        // reduced 7 become "1" and "7".
        ContaCorrenteBean bean = (ContaCorrenteBean) get(contaCorrente.getFilial().getCodigo().toString(),
                contaCorrente.getReduzido().toString());
        // No stored account for that key yields null rather than an exception.
        if (bean != null) {
            return bean.getHistoricoPadrao();
        } else {
            return null;
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // No bean type check here; codigo and filiais are ignored.
        dao.delete(bean, filialPadrao);
    }

    /**
     * codigo must be an Integer or the cast throws ClassCastException; the reduced number is set
     * before the insert so the row is written with it.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((ContaCorrenteBean) bean).setReduzido((Integer) codigo);
        dao.insert(bean, filialPadrao);

        ContaCorrenteBean b = (ContaCorrenteBean) bean;
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Passes the bean and branch straight through; codigo and filiais are not used.
        dao.update(bean, filialPadrao);
    }
}
