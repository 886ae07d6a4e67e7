/*
 * Service for chart-of-accounts entries that keeps each plan's cost-center links in step with the
 * plan itself. Insert and update write the plan through a PlanoContaDao first. Then each linked
 * cost center is deleted, inserted or updated through a new CentroCustoPlanoContaService according
 * to its own flags. Delete removes the cost centers before the plan. Updating a top-level account
 * also pushes its type down to its child accounts, and thin helpers query account codes and
 * whether a branch has any plans.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.financeiro.lancamentos.cadastro.PlanoContas;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.PlanoContaBean;
import evtevex.model.dao.cadastro.financeiro.PlanoContaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

/**
 * Classe utilizada como service para controlar acesso a dados relativos a PlanoContaBean
 */
public class PlanoContaService extends AbstractThreadService {
    
    public PlanoContaService() {
        dao = new PlanoContaDao();
    }

    /**
     * Descricao: Exclui um plano de contas e todos de seus centros de custos
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof PlanoContaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // Cost centers are removed first and the plan row last. The 2 passed as codigo is the same
        // delete action code used with 0 for insert and 1 for update.
        Set centros = ((PlanoContaBean) bean).getCentrosCusto();
        Iterator it = centros.iterator();
        CentroCustoPlanoContaService centroService = new CentroCustoPlanoContaService();
        while (it.hasNext()) {
            CentroCustoPlanoContaBean centro = (CentroCustoPlanoContaBean) it.next();

            centroService.delete(centro, 2, filial, filiais);
        }

        this.dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return this.dao.getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((PlanoContaDao) this.dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((PlanoContaDao) this.dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof PlanoContaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // The caller's codigo must be an Integer and becomes the plan's reduzido key. The plan is
        // inserted before its cost centers, so each center can be given the plan's VO and branch.
        try {
            ((PlanoContaBean) bean).setReduzido((Integer) codigo);

            this.dao.insert(bean, filial);

            Set centros = ((PlanoContaBean) bean).getCentrosCusto();
            Iterator it = centros.iterator();
            CentroCustoPlanoContaService centroService = new CentroCustoPlanoContaService();
            while (it.hasNext()) {
                CentroCustoPlanoContaBean centro = (CentroCustoPlanoContaBean) it.next();

                centro.setPlanoConta((PlanoContaVO) ((PlanoContaBean) bean).toVO());
                centro.setFilial(((PlanoContaBean) bean).getFilial());

                // Flags are tested in the order remover, inserir, alterar. A center marked both
                // for removal and insertion is only removed, and a center with no flag set is not
                // written.
                if (centro.isRemover()) {
                    centroService.delete(centro, 2, filial, filiais);
                } else if (centro.isInserir()) {
                    centroService.insert(centro, 0, filial, filiais);
                } else if (centro.isAlterar()) {
                    centroService.update(centro, 1, filial, filiais);
                }
            }

        } catch (ThreadDaoException e) {
            // Only the message survives; the ThreadDaoException itself is not kept as the cause.
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(PlanoContaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(PlanoContaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(PlanoContas.getModuloAcesso(), "Cadastro de Planos de Contas");
        }
        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("conta", "Conta", 0, "", 3, 120);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Conta");
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro,
            String filial) {
        // Builds the same window as the pesquisaVO above, but restricted to the branch passed in
        // instead of the session default.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(PlanoContas.getModuloAcesso(), "Cadastro de Planos de Contas");
        }
        tela.adicionaCampo("reduzido", "Reduzido", 1, "", 3, 75);
        tela.adicionaCampo("conta", "Conta", 0, "", 3, 120);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + filial);
        tela.setColunaOrdenacao("Conta");
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof PlanoContaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // Unlike insert, update does not catch ThreadDaoException, so it reaches the caller
        // unchanged.
        this.dao.update(bean, filial);

        Set centros = ((PlanoContaBean) bean).getCentrosCusto();
        Iterator it = centros.iterator();
        CentroCustoPlanoContaService centroService = new CentroCustoPlanoContaService();
        while (it.hasNext()) {
            CentroCustoPlanoContaBean centro = (CentroCustoPlanoContaBean) it.next();

            // Each center is re-pointed at the current plan and its branch before being written,
            // the same as in insert.
            centro.setPlanoConta((PlanoContaVO) ((PlanoContaBean) bean).toVO());
            centro.setFilial(((PlanoContaBean) bean).getFilial());

            if (centro.isRemover()) {
                centroService.delete(centro, 2, filial, filiais);
            } else if (centro.isInserir()) {
                centroService.insert(centro, 0, filial, filiais);
            } else if (centro.isAlterar()) {
                centroService.update(centro, 1, filial, filiais);
            }
        }

        PlanoContaBean pc = (PlanoContaBean) bean;
        // Counts the dot-separated segments of the account. Conta 1 gives 1 and triggers the type
        // update for its child accounts, while 1.02 gives 2 and skips it. The branch code is taken
        // from the plan's own FilialVO, not from the filial argument.
        final int sP = pc.getConta().split("\\.").length;
        if (sP == 1) {
            ((PlanoContaDao) dao).updateTipoContasFilhas(Integer.toString(pc.getFilial().getCodigo()), pc.getConta(),
                    pc.getTipo());
        }
    }

    /**
     * Passes straight through to PlanoContaDao; the service adds no checks of its own.
     */
    public PlanoContaVO getMaiorConta(String contaPai, String tamanhoNivel) throws Exception {
        return ((PlanoContaDao) dao).getMaiorConta(contaPai, tamanhoNivel);
    }

    public boolean contaExiste(final String conta) throws Exception {
        return ((PlanoContaDao) dao).contaExiste(conta);
    }

    public boolean contaExisteFilhos(final String contaPai) throws Exception {
        return ((PlanoContaDao) dao).contaExisteFilhos(contaPai);
    }

    /**
     * Unlike the other helpers, this one declares SQLException rather than Exception, matching the
     * DAO method it calls.
     */
    public boolean haPlanosContas(final String codigoFilial) throws SQLException {
        return ((PlanoContaDao) dao).haPlanosContas(codigoFilial);
    }
}
