/*
 * Service for cancellation reasons that checks the bean type before passing writes to the
 * MotivoCancelamentoDao held in the inherited dao field. Reads and the branch-aware lookups go
 * straight to that same DAO. The search method builds a lookup window over this service, limited
 * to the session's default branch.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.MotivoCancelamento;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.dao.cadastro.financeiro.MotivoCancelamentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Classe utilizada como service para controlar acesso a dados relativos a MotivoCancelamentoBean
 */
public class MotivoCancelamentoService extends AbstractThreadService {
    
    public MotivoCancelamentoService() {
        // Every method below reads this inherited field, so it must be set before any call; the
        // branch-aware overloads cast it back to MotivoCancelamentoDao to reach methods that take
        // a branch code.
        dao = new MotivoCancelamentoDao();
    }

    /**
     * Descricao: Remove um motivo de cancelamento
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof MotivoCancelamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        this.dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return this.dao.getBean(codigo);
    }

    /**
     * Unlike the inherited single-argument form, this overload also passes the branch code to the
     * DAO.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((MotivoCancelamentoDao) this.dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((MotivoCancelamentoDao) this.dao).getVO(filial, codigo);
    }

    /**
     * Descricao: Adiciona um motivo de cancelamento
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // The type check runs before the cast below, so a bean of the wrong type fails with a
        // plain Exception instead of a ClassCastException.
        if (!(bean instanceof MotivoCancelamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // The key is taken from the caller's codigo argument, which must be an Integer here. A
        // ThreadDaoException from the DAO is rethrown as a plain Exception that keeps only its
        // message and not the original as cause.
        try {
            ((MotivoCancelamentoBean) bean).setCodigo((Integer) codigo);

            this.dao.insert(bean, filial);
        } catch (ThreadDaoException e) {
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public Set load() throws Exception {
        // This passes null as the filter, so no where clause is added here and no branch
        // restriction applies, unlike the search window below.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(MotivoCancelamentoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(MotivoCancelamentoVO.class, where);
    }

    /**
     * Descricao: Atualiza um motivo de cancelamento
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof MotivoCancelamentoBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        this.dao.update(bean, filial);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando motivos de cancelamento", bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(MotivoCancelamento.getModuloAcesso(), "Cadastro de Motivos de Cancelamento");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        // Search results are limited to rows whose fil_codigo equals the session's default branch,
        // whatever branch the caller works in.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);

        // The selection is read only after setVisible(true) has returned.
        return tela.getRegistroSelecionado();
    }
}
