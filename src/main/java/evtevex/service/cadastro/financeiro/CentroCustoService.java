/*
 * Handles the cost-centre records by passing each call to a CentroCustoDao, which the constructor
 * stores in the inherited dao field. Insert, update and delete first check that the bean is a
 * CentroCustoBean, then hand the bean and the filial argument to the DAO. Insert also turns the
 * generated code into the bean's reduced number. Lookups come with or without an explicit branch;
 * the branch-aware ones and the account-tree queries cast dao to reach methods that only
 * CentroCustoDao has. The search windows show reduced number, description and account for one
 * branch and return the record the user picked.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.CentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoBean;
import evtevex.model.dao.cadastro.financeiro.CentroCustoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class CentroCustoService extends AbstractThreadService {

    /**
     * Every method reads dao, so it must be assigned here; the casts to CentroCustoDao below work
     * only because this constructor assigns that type.
     */
    public CentroCustoService() {
        dao = new CentroCustoDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // Any other bean type is rejected before the DAO is reached; codigo and filiais play no
        // part in a delete.
        if (!(bean instanceof CentroCustoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Same lookup as get(codigo) but with the branch given by the caller, through a method that
     * only CentroCustoDao has.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((CentroCustoDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((CentroCustoDao) dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiai) throws Exception {
        if (!(bean instanceof CentroCustoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        try {

            // codigo is read through toString, so "12" becomes 12, while "0" or "-3" is rejected
            // with the message below. A non-numeric value throws NumberFormatException, which the
            // ThreadDaoException handler does not catch.
            if (Integer.parseInt(codigo.toString()) <= 0) {
                throw new Exception("Não foi possível gerar o código para a tabela Centro de Custo");
            }

            ((CentroCustoBean) bean).setReduzido(Integer.parseInt(codigo.toString()));
            dao.insert(bean, filial);
        } catch (ThreadDaoException e) {
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public Set load() throws Exception {
        // Hands null as the where clause to the one-argument overload, so both load paths share
        // one DAO call.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(CentroCustoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // Returns value objects of type CentroCustoVO rather than full beans.
        return dao.loadVO(CentroCustoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            // The link to the cost-centre registration screen is added only when the caller asks
            // for it.
            tela.setTelaCadastro(CentroCusto.getModuloAcesso(), "Cadastro de Centros de Custo");
        }

        // Columns are bound by property name: reduced number, description and account.
        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("conta", "Conta", 0, "", 3, 0);

        tela.setFiltroInicial("Descrição", 2);
        // The filter text is built from Variaveis.filialPadrao, so this window lists only cost
        // centres of the default branch.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Conta");
        tela.setService(this);
        tela.setVisible(true);
        // The selection is read right after setVisible returns and may be whatever the search
        // window holds if nothing was picked.
        return tela.getRegistroSelecionado();
    }

    /**
     * Same window as pesquisaVO above, except that the fil_codigo filter uses the branch passed in
     * rather than the default one.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String filial) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(CentroCusto.getModuloAcesso(), "Cadastro de Centros de Custo");
        }

        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("conta", "Conta", 0, "", 3, 0);

        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + filial);
        tela.setColunaOrdenacao("Conta");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiai) throws Exception {
        if (!(bean instanceof CentroCustoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        dao.update(bean, filial);
    }

    /**
     * Passes the parent account and level size unchanged to the DAO, which returns the matching
     * CentroCustoVO.
     */
    public CentroCustoVO getMaiorConta(String contaPai, String tamanhoNivel) throws Exception {
        return ((CentroCustoDao) dao).getMaiorConta(contaPai, tamanhoNivel);
    }

    public boolean contaExiste(String conta) throws Exception {
        return ((CentroCustoDao) dao).contaExiste(conta);
    }

    public boolean contaExisteFilhos(String contaPai) throws Exception {
        return ((CentroCustoDao) dao).contaExisteFilhos(contaPai);
    }

    /**
     * Unlike the other account queries, this one declares only SQLException.
     */
    public boolean haCentrosCusto(String codigoFilial) throws SQLException {
        return ((CentroCustoDao) dao).haCentrosCusto(codigoFilial);
    }
}
