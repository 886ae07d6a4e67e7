/*
 * Service for EmbalagemRecebidaBean records whose writes go to an EmbalagemRecebidaDao set in the
 * constructor, rejecting any other bean type with an exception. Insert and update also call
 * Util.gravaAlteracaoEmbalagem on a statement taken from Conexao, which is closed in a finally
 * block whether or not that call fails. Lookups exist by code alone or by filial and code, the
 * second form casting the dao to its concrete type, and the no-argument loads delegate to the
 * filtered ones with a null where. pesquisaVO opens a FrmPesquisaService search dialog limited to
 * Variaveis.filialPadrao and returns the row the user selected.
 */
package evtevex.service.cadastro.material;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.EmbalagemRecebida;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.material.EmbalagemRecebidaBean;
import evtevex.model.dao.cadastro.material.EmbalagemRecebidaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.service.AbstractThreadService;

import java.sql.Statement;
import java.util.Set;

public class EmbalagemRecebidaService extends AbstractThreadService {

    public EmbalagemRecebidaService() {
        dao = new EmbalagemRecebidaDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object nulo, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EmbalagemRecebidaBean) {
            dao.delete(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Filial-scoped lookup; the cast works because the constructor always sets an
     * EmbalagemRecebidaDao.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((EmbalagemRecebidaDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((EmbalagemRecebidaDao) dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object nulo, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EmbalagemRecebidaBean) {
            try {
                ((EmbalagemRecebidaBean) bean).setCodigo((Integer) nulo);
                dao.insert(bean, filial);


                // The change record is written only after dao.insert returns, so a failing insert
                // never reaches it; a failure here is rethrown as a plain Exception carrying only
                // the message.
                Statement st = Conexao.getStatement();
                try {
                    Util.gravaAlteracaoEmbalagem(st, nulo.toString());
                } catch (Exception ex) {
                    throw new Exception(ex.getMessage());
                } finally {
                    Conexao.fecharStatement(st);
                }
            } catch (ThreadDaoException ex) {
                throw new Exception(ex.getMessage());
            }
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(EmbalagemRecebidaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(EmbalagemRecebidaVO.class, where);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigoOriginal, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EmbalagemRecebidaBean) {
            dao.update(bean, filial);


            Statement st = Conexao.getStatement();
            try {
                // The change record is keyed by codigoOriginal, not read from the bean, so callers
                // must pass the code; a null value throws inside the try, is rethrown as a plain
                // Exception, and the statement is still closed.
                Util.gravaAlteracaoEmbalagem(st, codigoOriginal.toString());
            } catch (Exception ex) {
                throw new Exception(ex.getMessage());
            } finally {
                Conexao.fecharStatement(st);
            }
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO bean, String descricaoTela, boolean incluirCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(componenteInvocador, descricaoTela, bean);
        if (incluirCadastro) {
            tela.setTelaCadastro(EmbalagemRecebida.getModuloAcesso(), "Cadastro de Embalagens");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        // The list is always restricted to the default filial in Variaveis, whatever filial the
        // caller uses for writes.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);
        // Returns whatever row the dialog holds as selected once setVisible returns.
        return tela.getRegistroSelecionado();
    }
}
