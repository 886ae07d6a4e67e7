/*
 * Looks up stations as VO objects from the EstacaoDao set in the constructor. getVO with a branch
 * and code casts the inherited dao to EstacaoDao to reach its two-argument lookup, so that field
 * must keep holding one. pesquisaVO opens a search form over this service, titled with the
 * caller's text and not limited to any branch.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.EstacaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class EstacaoService extends AbstractThreadService {

    public EstacaoService() {
        dao = new EstacaoDao();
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
        // The cast only works while dao is the EstacaoDao from the constructor; any other object
        // there makes this throw ClassCastException.
        return ((EstacaoDao) dao).getVO(codigoFilial, codigo);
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
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // loadVO() reaches this with a null where clause, which goes to the dao together with
        // EstacaoVO.class.
        return dao.loadVO(EstacaoVO.class, where);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object flag, String filialPadrao, String filiais) throws Exception {
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Unlike the other forms in this package, this one uses the caller's titulo and adds no
        // register link.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1,
                "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0,
                "", 2, 0);

        // The other forms filter on fil_codigo; this one passes a condition that is always true,
        // so rows from every branch are listed.
        tela.setFiltro(" true ");

        tela.setFiltroInicial("Descrição", 2);
        // Results are sorted by the same Descrição column used for the initial filter.
        tela.setColunaOrdenacao("Descrição");

        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }
}
