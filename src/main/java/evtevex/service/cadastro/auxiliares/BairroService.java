/*
 * Looks up neighbourhoods as VO objects from the BairroDao set in the constructor. getVO with a
 * branch and code, and the lookups by name or code, cast the inherited dao to BairroDao to reach
 * its extra methods. The dao field must therefore keep holding a BairroDao. pesquisaVO opens a
 * search form over this service that always links to the neighbourhood register and is limited to
 * the default branch.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.BairroDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class BairroService extends AbstractThreadService {

    public BairroService() {
        dao = new BairroDao();
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String where) throws Exception {
        return null;
    }

    @Deprecated
    public AbstractThreadBean get(String codigoFilial, String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String where) throws Exception {
        return dao.getVO(where);
    }

    public AbstractThreadVO getVO(String codigoFilial, String codigo) throws Exception {
        // The cast only works while dao is the BairroDao from the constructor; any other object
        // there makes this throw ClassCastException.
        return ((BairroDao) dao).getVO(codigoFilial, codigo);
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        // A null where clause is passed to loadVO(String), which hands it to the dao together with
        // BairroVO.class.
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(BairroVO.class, where);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // The form title is fixed here and the register link is always added, independent of
        // titulo and mostrarCadastro.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando bairros", bean);
        tela.setTelaCadastro(Bairro.getModuloAcesso(), "Cadastro de Bairros");

        tela.adicionaCampo("codigo", "Código", 0,
                "", 2, 75);
        tela.adicionaCampo("descricao", "Descrição", 0,
                "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // Results are sorted by the same Descrição column used for the initial filter.
        tela.setColunaOrdenacao("Descrição");

        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);

        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public BairroVO getBairroNome(String filial, String nomeBairro) throws ThreadDaoException {
        // Finds a neighbourhood by branch and name; a ThreadDaoException from BairroDao reaches
        // the caller unchanged.
        return ((BairroDao) dao).getBairroNome(filial, nomeBairro);
    }

    public BairroVO getBairroVO(String filCodigo, String bairroCodigo) throws SQLException {
        // Unlike the name lookup, this lookup by code surfaces SQLException rather than
        // ThreadDaoException.
        return ((BairroDao) dao).getBairroVO(filCodigo, bairroCodigo);
    }
}
