/*
 * Handles situação records through a SituacaoDao set in the constructor, passing filialPadrao on
 * insert, update and delete and doing nothing at all for beans that are not SituacaoBean. Two
 * search dialogs differ only in their filter: pesquisaVO leaves out rows with sit_inativo true,
 * while pesquisaVOInativo lists every row of the current filial. Only the loaders that take a
 * where clause and getVO reach the dao; get and the no-argument loaders return null.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Situacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.SituacaoBean;
import evtevex.model.dao.cadastro.exame.SituacaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class SituacaoService extends AbstractThreadService {

    public SituacaoService() {
        this.dao = new SituacaoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A bean of another type is skipped silently, with no exception, unlike SetorService which
        // throws.
        if (bean instanceof SituacaoBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
         if (bean instanceof SituacaoBean) {
             dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof SituacaoBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if(mostrarCadastro){
            tela.setTelaCadastro(Situacao.getModuloAcesso(), "Cadastro de situações");
        }
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        // Besides the filial, this filter drops inactive situações, so only rows with sit_inativo
        // false can be picked.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and sit_inativo = false ");
        // setExecutarAoAbrir(true) is set here, while the SetorService dialog leaves it unset.
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    /**
     * Same dialog as pesquisaVO, but its filter omits sit_inativo, so inactive situações of the
     * filial can also be picked.
     */
    public AbstractThreadVO pesquisaVOInativo(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if(mostrarCadastro){
            tela.setTelaCadastro(Situacao.getModuloAcesso(), "Cadastro de situações");
        }
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(SituacaoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(SituacaoVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
       // Always returns null, so lookups by code have to go through getVO.
       return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    /**
     * Returns null rather than an empty set, so callers must check for null before iterating;
     * loadVO() below does the same.
     */
    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }
    
}
