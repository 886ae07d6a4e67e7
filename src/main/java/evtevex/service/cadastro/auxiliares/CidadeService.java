/*
 * Reads cities as VO objects from the CidadeDao set in the constructor, and inserts new cities.
 * insert checks the bean type, takes the code from its flag argument, and stores the bean for the
 * given branch. Several lookups cast the inherited dao to CidadeDao, so that field must keep
 * holding one: by code, by name with or without state, and by IBGE code. pesquisaVO opens a search
 * form showing code, name and state, limited to the default branch.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Cidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.dao.cadastro.auxiliares.CidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class CidadeService extends AbstractThreadService {

    public CidadeService() {
        dao = new CidadeDao();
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
        // The cast only works while dao is the CidadeDao from the constructor; any other object
        // there makes this throw ClassCastException.
        return ((CidadeDao) dao).getVO(codigoFilial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof CidadeBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            ((CidadeBean) bean).setCodigo((Integer) flag);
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
        return dao.loadVO(CidadeVO.class, where);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // The form title is fixed here and the register link is always added, independent of
        // titulo and mostrarCadastro.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando cidades", bean);
        tela.setTelaCadastro(Cidade.getModuloAcesso(), "Cadastro de Cidades");

        tela.adicionaCampo("codigo", "Código", 1,
                "", 3, 75);
        tela.adicionaCampo("nome", "Nome", 0,
                "", 2, 0);
        // A third column shows the state held in uf, next to code and name.
        tela.adicionaCampo("uf", "Estado", 0,
                "", 2, 50);

        // Unlike the other register forms in this package, filtering starts on and sorting uses
        // the Nome column rather than a description.
        tela.setFiltroInicial("Nome", 2);
        tela.setColunaOrdenacao("Nome");

        // Rows are limited to the default branch by appending Variaveis.filialPadrao to the filter
        // text.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);

        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public CidadeVO getCidadeNome(String filial, String nomeCidade) throws ThreadDaoException {
        // Matches on branch and name only; the overload below also narrows the match by state.
        return ((CidadeDao) dao).getCidadeNome(filial, nomeCidade);
    }

    public CidadeVO getCidadeVO(String filial, String codigoCidade) throws SQLException {
        // This lookup by code surfaces SQLException, while the name and IBGE lookups surface
        // ThreadDaoException.
        return ((CidadeDao) dao).getCidadeVO(filial, codigoCidade);
    }

    public CidadeVO getCidadeNome(String filial, String nomeCidade, String ufCidade) throws ThreadDaoException {
        return ((CidadeDao) dao).getCidadeNome(filial, nomeCidade, ufCidade);
    }
    
    public CidadeVO getCidadeIbge(String filial, String codigoIbge) throws ThreadDaoException{
        // Finds the city for a branch by its IBGE code through CidadeDao.
        return ((CidadeDao) dao).getCidadeIbge(filial, codigoIbge);
    }
}
