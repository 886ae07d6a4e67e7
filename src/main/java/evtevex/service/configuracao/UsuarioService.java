/*
 * Exposes user lookups over a UsuarioDao stored in the inherited dao field: single-record reads,
 * VO lists, a search screen, and password and collector-code checks, each cast to UsuarioDao and
 * forwarded. insert, update, delete and load(where) do nothing or return null. Writes therefore go
 * through inserirUsuario and atualizarUsuario, which build their own UsuarioDao.
 */
package evtevex.service.configuracao;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.UsuarioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class UsuarioService extends AbstractThreadService {

    public UsuarioService() {
        dao = new UsuarioDao();
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    /**
     * Delegates to load(null), which returns null, so this overload also yields null.
     */
    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    /**
     * Passes null as the where clause to the DAO's loadVO.
     */
    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return ((UsuarioDao)dao).loadVO(UsuarioVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Opens a search screen listing code and name, limited to the current default branch and
        // to active users, sorted by name and queried as soon as it opens; the record the user
        // chooses is returned.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("nome", "Nome", 0, "", 2, 0);
        StringBuilder filtro = new StringBuilder();
        filtro.append(" fil_codigo = " + Variaveis.filialPadrao);
        // Concatenating the boolean writes its text, so with filialPadrao 4 the filter becomes "
        // fil_codigo = 4 and usr_inativo = false".
        filtro.append(" and usr_inativo = " + false);
        tela.setFiltro(filtro.toString());
        tela.setColunaOrdenacao("Nome");
        tela.setExecutarAoAbrir(true);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * The four checks from here on forward to UsuarioDao and return its boolean result unchanged.
     */
    public boolean verificaCodigoColetadorUsuario(String codigoUsuario, String codigoColetador) throws SQLException {
        return ((UsuarioDao)dao).verificaCodigoColetadorUsuario(codigoUsuario, codigoColetador);
    }

    public boolean usuarioTemSenhaColetador(String codigoUsuario) throws SQLException {
        return ((UsuarioDao) dao).usuarioTemSenhaColetador(codigoUsuario);
    }

    public boolean verificaSenhaUsuario(String login, String senha) throws Exception {
        return ((UsuarioDao)dao).verificaSenhaUsuario(login, senha);
    }

    public boolean verificaSenhaColetadorUsuario(String login, String senha) throws Exception {
        return ((UsuarioDao)dao).verificaSenhaColetadorUsuario(login, senha);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return ((UsuarioDao)dao).getVO(codigo);
    }

    //A filial e ignorada, a busca e feita apenas pelo codigo
    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((UsuarioDao)dao).getVO(codigo);
    }

    /**
     * Uses a new UsuarioDao rather than the dao field and sends it only the user and filialPadrao.
     */
    public void inserirUsuario(UsuarioVO usuario, String janela, String filialPadrao) throws Exception {
        UsuarioDao usuarioDao = new UsuarioDao();
        usuarioDao.inserirUsuario(usuario, filialPadrao);
    }

    /**
     * Atualiza os dados do usuario
     */
    public void atualizarUsuario(UsuarioVO usuario, String filialPadrao) throws Exception {
        UsuarioDao usuarioDao = new UsuarioDao();
        usuarioDao.atualizaUsuario(usuario, filialPadrao);
    }

    /**
     * Reads the user by code through a new UsuarioDao and returns the UsuarioVO it produces.
     */
    public UsuarioVO buscaCodigo(String codigo) throws Exception {
        UsuarioDao usuarioDao = new UsuarioDao();
        return usuarioDao.buscaCodigo(codigo);
    }
    
}
