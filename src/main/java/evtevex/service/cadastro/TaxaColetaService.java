package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.dao.cadastro.auxiliares.TaxaColetaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

/**
 * Classe reponsável por manipular o objeto Taxa de coleta.
 */
public class TaxaColetaService extends AbstractThreadService
{
    /**
     * Construtor reponsável por gerar um objeto TaxaColetaService.
     */
    public TaxaColetaService()
    {
        // The casts to TaxaColetaDao below depend on this assignment.
        this.dao = new TaxaColetaDao();
    }

    /**
     * Método responsável por deletar um objeto TaxaColeta na base de dados.
     * @param object Objeto a ser excluído
     * @param codigo Identificador do registro
     * @param filial Número identificador da Filial
     * @param filiais A lista de Filiais
     * @throws Exception
     */
     @Override
    public void delete(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // Delete and insert both accept the Bean and the VO, but update takes only the Bean.
        if(object instanceof TaxaColetaBean || object instanceof TaxaColetaVO)
            this.dao.delete(object, filial);
    }
    
    /**
     * Método responsável por obter um objeto da classe TaxaColetaBean a partir de um código.
     * @param codColeta
     * @return Um objeto da classe TaxaColetaBean.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean get(String codColeta) throws Exception{
        return this.dao.getBean(codColeta);
    }
    
    /**
     * Looks the record up by branch as well as code, unlike get(String).
     */
    public AbstractThreadBean get(String empresa, String codColeta) throws Exception{
        return ((TaxaColetaDao)dao).getBean(empresa, codColeta);
    }

    /**
     * Método responsável por obter um objeto da classe TaxaColetaVO a partir da filial e de um código.
     * @param empresa
     * @param codigoColeta
     * @return Um objeto da classe TaxaColetaVO.
     * @throws Exception
     */
    
    public AbstractThreadVO getVO(String empresa, String codigoColeta) throws Exception
    {
        return ((TaxaColetaDao) this.dao).getVO(empresa, codigoColeta);
    }
    
    @Override
    public AbstractThreadVO getVO(String codigoColeta) throws Exception {
        return this.dao.getVO(codigoColeta);
    }

    /**
     * Método responsável por inserir um objeto TaxaColeta na base de dados.
     * @param object Objeto a ser inserido
     * @param codigo Identificador do registro
     * @param filial Número Identificador da Filial
     * @param filiais A Filiais
     * @throws Exception
     */
    @Override
    public void insert(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // A VO is passed to the DAO as it is, without being converted to a Bean.
        if(object instanceof TaxaColetaBean || object instanceof TaxaColetaVO)
            this.dao.insert(object, filial);
    }

    /**
     * Método responsável por carregar objeto da classe TaxaColetaBean.
     * @return Um conjunto de TaxaColetaBean.
     * @throws Exception
     */
    @Override
    public Set load() throws Exception
    {
        return this.dao.load(TaxaColetaBean.class);
    }
    
    /**
     * Método responsável por carregar objeto da classe TaxaColetaBean.
     * @param condicao Condição para filtro.
     * @return Um conjunto de TaxaColetaBean.
     * @throws Exception
     */
    @Override
    public Set load(String condicao) throws Exception
    {
        return AbstractThreadDao.load(TaxaColetaBean.class, condicao);
    }

    /**
     * Método responsável por carregar objetos da Classe TaxaColetaVO.
     * @return Um conjunto de TaxaColetaVOs.
     * @throws Exception
     */
    @Override
    public Set loadVO() throws Exception
    {
        return this.dao.loadVO(TaxaColetaVO.class);
    }
    
    /**
     * Método responsável por carregar objetos da Classe TaxaColetaVO.
     * @param condicao Condição para filtro.
     * @return Um conjunto de TaxaColetaVOs.
     * @throws Exception
     */
    @Override
    public Set loadVO(String condicao) throws Exception
    {
        return this.dao.loadVO(TaxaColetaVO.class, condicao);
    }

    /**
     * Método responsável por atualizar objeto da classe TaxaColetaBean.
     * @param object Objeto a ser alterado
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da Filial
     * @param filiais Lista dos códigos das filiais
     * @throws Exception
     */
    @Override
    public void update(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // A TaxaColetaVO is ignored here without error, even though insert and delete accept it.
        if(object instanceof TaxaColetaBean)
            this.dao.update(object, filial);
    }

    /**
     * Método responsável por instanciar a tela de pesquisa de TaxaColetaVO.
     * @param owner Instânica do usuário.
     * @param bean Bean de referência.
     * @param cadastro Classe utilizada como referência de pesquisa avançada.
     * @param cadastrar Variável logica para definir se a classe foi utilizada como cadastro
     * @return Registro selecionado na tela de pesquisa de TaxaColetaVO.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String cadastro, boolean cadastrar)
    {

        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, cadastro, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 2, 75);
        tela.adicionaCampo("coleta", "Coleta", 0, "", 2, 0);
        tela.adicionaCampo("automatica", "Automática", 5, "", 2, 0);
        tela.setFiltroInicial("Coleta", 2);
        tela.setColunaOrdenacao("Código");
        // Only records of the default branch are listed. This screen sets no run-on-open flag, so
        // the search waits for the user.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public AbstractThreadBean getBean(Map<String, Object> condicao) throws ThreadDaoException {
        return ((TaxaColetaDao)this.dao).getBean(condicao);
    }
}
