/*
 * Service for EstanteBean records backed by an EstanteDao set in the constructor, rejecting other
 * bean types with an exception. Delete is allowed only when the dao's podeAlterarRemoverEstante
 * check passes, otherwise it throws a message saying the estante/pacote still has tubes.
 * Discarding stamps the current date, saves the row, calls the dao's descartarEstante and, when
 * the row is marked for reuse, inserts a new row copying its filial, pacote flag, reuse flag and
 * size under a new identificador. Search dialogs list only rows of Variaveis.filialPadrao with no
 * discard date, and an overload adds conditions supplied by the caller.
 */
package evtevex.service.cadastro.triagem;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Estante;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.dao.cadastro.triagem.EstanteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class EstanteService extends AbstractThreadService {

    public EstanteService() {
        dao = new EstanteDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object nulo, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EstanteBean) {
            // The check takes the code as a string, so a bean with a null code throws
            // NullPointerException before the check runs.
            if (((EstanteDao) dao).podeAlterarRemoverEstante(filial, ((EstanteBean) bean).getCodigo().toString())) {
                dao.delete(bean, filial);
            } else {
                throw new Exception("Não foi possível excluir a estante/pacote.\nHá tubos na mesma.");
            }
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((EstanteDao) dao).getBean(filial, codigo);
    }

    public AbstractThreadBean getIncluirDescartadas(String filial, String codigo) throws Exception {
        return ((EstanteDao) dao).getBeanIncluirDescartadas(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((EstanteDao) dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object nulo, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EstanteBean) {
            try {
                ((EstanteBean) bean).setCodigo((Integer) nulo);
                dao.insert(bean, filial);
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
        return AbstractThreadDao.load(EstanteBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(EstanteVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO bean, String descricaoTela, boolean incluirCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(componenteInvocador, descricaoTela, bean);
        if (incluirCadastro) {
            tela.setTelaCadastro(Estante.getModuloAcesso(), "Cadastro de Estantes");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("identificador", "Identificador", 0, "", 2, 0);
        tela.setFiltroInicial("Identificador", 2);
        // The dialog shows only the default filial and rows whose ett_datadescarte is null, so
        // discarded rows never appear.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and ett_datadescarte is null ");
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO bean, String descricaoTela, boolean incluirCadastro, List<String> whereAdicional) {
        // Both conditions are appended to the caller's own list, so it must be mutable (List.of or
        // Arrays.asList would throw UnsupportedOperationException) and keeps them after the call;
        // for example a list holding "x = 1" is joined as "x = 1 and fil_codigo = ... and
        // ett_datadescarte is null".
        whereAdicional.add("fil_codigo = " + Variaveis.filialPadrao);
        whereAdicional.add("ett_datadescarte is null");
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(componenteInvocador, descricaoTela, bean);
        if (incluirCadastro) {
            tela.setTelaCadastro(Estante.getModuloAcesso(), "Cadastro de Estantes");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("identificador", "Identificador", 0, "", 2, 0);
        tela.setFiltroInicial("Identificador", 2);
        tela.setFiltro(StringUtil.implode(whereAdicional, " and "));
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigoUpdate, String filial, String filiaisAtuacao) throws Exception {
        if (bean instanceof EstanteBean) {
            // Unlike delete, update does not call podeAlterarRemoverEstante; callers that need it
            // call the public method below first.
            dao.update(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    public boolean podeAlterarRemoverEstante(String filial, String codigoEstante) throws SQLException {
        return ((EstanteDao) dao).podeAlterarRemoverEstante(filial, codigoEstante);
    }

    public void descartarEstante(EstanteBean estante, String filial, String identificador) throws Exception {
        // The discard date is saved through dao.update before descartarEstante runs, and the
        // replacement is inserted last, only when getReutilizar is true.
        estante.setDataDescarte(new Date());
        dao.update(estante, filial);

        ((EstanteDao) dao).descartarEstante(filial, estante.getCodigo().toString());

        if (estante.getReutilizar()) {
            reutilizarEstante(estante, filial, identificador);
        }
    }

    public void reutilizarEstante(EstanteBean estante, String filial, String identificador) throws Exception {
        // A null rack is ignored; the new row takes the identificador argument and no code is set
        // on it here.
        if (estante == null) {
            return;
        }

        EstanteBean novaEstante = new EstanteBean();
        novaEstante.setFilial(estante.getFilial());
        novaEstante.setIdentificador(identificador);
        novaEstante.setPacote(estante.isPacote());
        novaEstante.setReutilizar(estante.getReutilizar());

        // numero de linhas e colunas
        novaEstante.setLinhas(estante.getLinhas());
        novaEstante.setColunas(estante.getColunas());

        // The filial
        // argument is passed here, while the bean keeps the old rack's filial.
        gravaAutoCopiaSemCommit(novaEstante, INSERT, filial, null);
    }
}
