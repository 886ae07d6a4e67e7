/*
 * Reads product categories as VO objects from the CategoriaProdutoDao set in the constructor, and
 * inserts new categories. insert checks the bean type, copies the code from its flag argument,
 * then stores the bean for the given branch. getVO with a branch and code, and
 * getCategoriaDescricao, cast the inherited dao to CategoriaProdutoDao to reach its extra lookups.
 * pesquisaVO opens a search form limited to the default branch.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.CategoriaProduto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.CategoriaProdutoBean;
import evtevex.model.dao.cadastro.auxiliares.CategoriaProdutoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.CategoriaProdutoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CategoriaProdutoService extends AbstractThreadService {

    public CategoriaProdutoService() {
        dao = new CategoriaProdutoDao();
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
        // The cast only works while dao is the CategoriaProdutoDao from the constructor; any other
        // object there makes this throw ClassCastException.
        return ((CategoriaProdutoDao) dao).getVO(codigoFilial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof CategoriaProdutoBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            ((CategoriaProdutoBean) bean).setCodigo((Integer) flag);
        }
        // The bean's code was taken from flag, which must be an Integer or null, or the cast above
        // throws ClassCastException before anything is stored. The row is written under
        // filialPadrao.
        dao.insert(bean, filialPadrao);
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
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(CategoriaProdutoVO.class, where);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // The form title is fixed here and the register link is always added, independent of
        // titulo and mostrarCadastro.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando Categorias de Produto", bean);
        tela.setTelaCadastro(CategoriaProduto.getModuloAcesso(), "Cadastro de Categoria de Produto");

        tela.adicionaCampo("codigo", "Código", 1,
                "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0,
                "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // Results are sorted by the same Descrição column used for the initial filter.
        tela.setColunaOrdenacao("Descrição");

        // Rows are limited to the default branch by appending Variaveis.filialPadrao to the filter
        // text.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);

        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public CategoriaProdutoVO getCategoriaDescricao(String filial, String descricaoCategoria) throws ThreadDaoException {
        // Looks up a category by branch and description through the dao's getDescricaoCategoria; a
        // ThreadDaoException reaches the caller unchanged.
        return ((CategoriaProdutoDao) dao).getDescricaoCategoria(filial, descricaoCategoria);
    }
}
