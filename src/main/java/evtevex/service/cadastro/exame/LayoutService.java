/*
 * Service for layout (modelo) records backed by LayoutDao. Unlike the silent type checks in the
 * other services, each write here rejects a non-LayoutBean by throwing an Exception. The
 * deprecated insert asks the DAO for the next code and sets it on the bean before inserting.
 * Lookups exist by code alone or by filial and code, and the no-argument loaders pass a null where
 * clause to the DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.dao.cadastro.exame.LayoutDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LayoutService extends AbstractThreadService {

    public LayoutService(){
        this.dao = new LayoutDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if(!(bean instanceof LayoutBean)) throw new Exception("Tipo recebido é inválido");
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return this.dao.getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        // The filial-aware overloads cast dao to LayoutDao to use its two-key lookups.
        return ((LayoutDao)this.dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((LayoutDao)this.dao).getVO(filial, codigo);
    }

    /**
     * The code must be assigned before dao.insert. A result of zero or less stops the insert with
     * an exception, and a null result would fail when it is unboxed for the comparison.
     */
    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if(!(bean instanceof LayoutBean)) throw new Exception("Tipo recebido é inválido");

        Integer i = dao.getProximoCodigo(bean);
        if(i <= 0) throw new Exception("Não foi possível gerar o código para a tabela setor");
        ((LayoutBean)bean).setCodigo(i);
        dao.insert(bean, filial);
    }

    public Set load() throws Exception {
        // Delegates with a null where clause; how a missing filter is handled is left to the DAO.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(LayoutBean.class,where);
    }

    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(LayoutVO.class, where);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if(!(bean instanceof LayoutBean)) throw new Exception("Tipo recebido é inválido");
        dao.update(bean, filial);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner,titulo,bean);
        // The link to the register screen is set whatever mostrarCadastro holds, and
        // setExecutarAoAbrir is not called here.
        tela.setTelaCadastro(Setor.getModuloAcesso(),"Cadastro de Modelos");
        tela.adicionaCampo("codigo", "Código", 1,"",3, 75);
        tela.adicionaCampo("descricao","Descrição",0,"",2,0);
        tela.setFiltroInicial("Descrição",2);
        tela.setColunaOrdenacao("Descrição");
        // Results are limited to the default filial in Variaveis.filialPadrao.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public String buscaLayoutIdentificacaoColeta(LayoutBean layout) throws Exception {
        return ((LayoutDao)this.dao).buscaLayoutIdentificacaoColeta(layout);
    }

    public String buscaModeloPadrao(String filial, String codigo) throws Exception {
        return ((LayoutDao)this.dao).buscaModeloPadrao(filial, codigo);
    }
}
