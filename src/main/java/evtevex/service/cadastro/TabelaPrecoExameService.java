package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.TabelaPreco;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.dao.cadastro.TabelaPrecoExameDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.service.AbstractThreadService;

import java.util.HashMap;
import java.util.Set;

/**
 * Service for exam price-table records. A lookup by code alone returns null; get(String, String)
 * takes the branch as well.
 */
public class TabelaPrecoExameService extends AbstractThreadService
{
    /**
     * Construtor
     */
    public TabelaPrecoExameService()
    {
        this.dao = new TabelaPrecoExameDao();
    }

    /**
     * Método responsável por inserir uma TabelaPrecoExameBean na base de dados.
     * @param object Objeto a ser inserido
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da Filial
     * @param filiais Lista das Filiais
     */
    @Override
    public void insert(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // Types other than TabelaPrecoExameBean are ignored without error.
        if(object instanceof TabelaPrecoExameBean) {
            this.dao.insert(object, filial);
        }
    }

    /**
     * Método responsável por atualizar uma TabelaPrecoExameBean.
     * @param object Objeto a ser atualizado
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da filial
     * @param filiais Lista de Filiais
     */
    @Override
    public void update(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        if(object instanceof TabelaPrecoExameBean) {
            this.dao.update(object, filial);
        }
    }

    /**
     * Método responsável por excluir TabelaPrecoExameBean.
     * @param object Objeto a ser excluido
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da filial
     * @param filiais Lista de Filiais
     */
    @Override
    public void delete(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        if(object instanceof TabelaPrecoExameBean) {
            this.dao.delete(object, filial);
        }
    }

    /**
     * Método responsável por instanciar a tela de pesquisa de Tabelas de Preço.
     * @param owner Instânica do usuário.
     * @param bean Bean de referência.
     * @param cadastro Classe utilizada como referência de pesquisa avançada.
     * @param cadastrar Variável logica para definir se a classe foi utilizada como cadastr
     * @return Tela de pesquisa TabelaPrecoExameVO.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String cadastro, boolean cadastrar) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, cadastro, bean);

        // The price-table registration screen is linked only when the search is opened for
        // registration, using the access module of TabelaPreco.
        if (cadastrar) {
            tela.setTelaCadastro(TabelaPreco.getModuloAcesso(), "Cadastro de tabela de preços");
        }

        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        // Results are limited to the branch in Variaveis.filialPadrao.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        // Unlike the fee searches, this screen runs its search as soon as it opens.
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * Método responsável por carregar um conjunto de Tabelas de Preço Exame.
     * @param condicao Condição para filtro.
     * @return Um Set de Tabelas de Preço Exame.
     * @throws Exception
     */
    @Override
    public Set load(String condicao) throws Exception {
        return AbstractThreadDao.load(TabelaPrecoExameBean.class, condicao);
    }

    /**
     * Método responsável por carregar um conjunto de Tabelas de Preço ExameVO.
     * @param condicao Condição para filtro.
     * @return Um Set de TabelaPrecoExameVO.
     * @throws Exception
     */
    @Override
    public Set loadVO(String condicao) throws Exception {
        return this.dao.loadVO(TabelaPrecoExameVO.class, condicao);
    }

    /**
     * Não implementado; use get(String, String).
     * @param codigo Número identificador do objeto
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    /**
     * The lookup condition is the pair fil_codigo and tpe_codigo. For example, branch "1" and
     * table "10" look up fil_codigo 1 with tpe_codigo 10.
     */
    public AbstractThreadBean get(String codigoArea, String codigoTabelaPreco) throws Exception {
        HashMap<String, Object> condicao = new HashMap<>();
        condicao.put("fil_codigo", codigoArea);
        condicao.put("tpe_codigo", codigoTabelaPreco);
        return ((TabelaPrecoExameDao)this.dao).getBean(condicao);
    }

    /**
     * Método responsável por obter um objeto VO a partir de um código.
     * @param codigo Número identificador do objeto
     * @return Um objeto TabelaPrecoExameVO.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    /**
     * Não implementado.
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public Set load() throws Exception{
        // Callers get null, not an empty set, and must check for it before iterating.
        return null;
    }

    /**
     * Não implementado.
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public Set loadVO() throws Exception{
        return null;
    }
}
