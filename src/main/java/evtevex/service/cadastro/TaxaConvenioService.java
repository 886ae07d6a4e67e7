package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TaxaConvenioBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.dao.cadastro.auxiliares.TaxaConvenioDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.TaxaConvenioVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

/**
 * Service for the fees of a health plan. Insert and delete work on a whole ConvenioBean and its
 * fee lists, while update works on a single TaxaConvenioBean.
 */
public class TaxaConvenioService extends AbstractThreadService
{
    /**
     * Construtor reponsável por gerar um objeto TaxaConvenioService.
     */
    public TaxaConvenioService()
    {
        this.dao = new TaxaConvenioDao();
    }

    /**
     * Método responsável por excluir as taxas de um convênio na base de dados.
     * @param object Objeto para apoio na exclusão
     * @param codigoconvenio Número identificador do convênio
     * @param filial Número da Filial
     * @param filiais Lista de Filiais
     * @throws Exception
     */
     
    @Override
    public void delete(AbstractThreadBean object, Object codigoconvenio, String filial, String filiais) throws Exception {
        // Types other than ConvenioBean and ConvenioVO delete nothing. The cast below requires
        // object to be a ConvenioBean.
        if(object instanceof ConvenioBean || object instanceof ConvenioVO)
        {
            ConvenioBean convenio = (ConvenioBean) object;
            // Deletion walks getTaxaConvenioVOsTemp, not getTaxaConvenioVOs, which is the list
            // insert writes. A fee that appears only in the list insert writes is not deleted
            // here.
            for(TaxaConvenioVO tcVO : convenio.getTaxaConvenioVOsTemp())
            {
                // Codes are compared as text, so an Integer 12 and a String "12" match. A null
                // codigoconvenio deletes nothing, and so does a fee with no plan set.
                if(codigoconvenio != null && tcVO.getConvenio() != null && codigoconvenio.toString().equals(tcVO.getConvenio().getCodigo().toString()))
                    this.dao.delete(tcVO, filial);
            }
        }
    }
    
    /**
     * Método responsável por obter um objeto da classe TaxaConvenioBean a partir de um código.
     * @param codConvenio
     * @return Um objeto da classe TaxaConvenioBean.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean get(String codConvenio) throws Exception{

        return this.dao.getBean(codConvenio);
    }
    
    /**
     * Método responsável por obter um objeto da classe TaxaConvenioBean a partir de um código de empresa e do convênio.
     * @param filial
     * @param codigoConvenio
     * @return Um objeto da classe TaxaConvenioBean.
     * @throws Exception
     */
    public AbstractThreadBean get(String filial, String codigoConvenio) throws Exception{

        return ((TaxaConvenioDao)this.dao).getBean(filial, codigoConvenio);
    }

    public AbstractThreadBean getBean(Map<String, Object> condicao) throws ThreadDaoException {
        return ((TaxaConvenioDao)this.dao).getBean(condicao);
    }
    
    /**
     * Método responsável por obter um objeto da classe TaxaConvenioVO a partir de um código.
     * @param codConvenio
     * @return Um objeto da classe TaxaConvenioVO.
     * @throws Exception
     */
    @Override
    public AbstractThreadVO getVO(String codConvenio) throws Exception {
        return this.dao.getVO(codConvenio);
    }
    
    /**
     * Método responsável por obter um objeto da classe TaxaConvenioVO a partir de um código de filial e outro de convenio.
     * @param filial
     * @param codigoConvenio
     * @return Um objeto da classe TaxaConvenioVO.
     * @throws Exception
     */
    public AbstractThreadVO getVO(String filial, String codigoConvenio) throws Exception {
        return ((TaxaConvenioDao) this.dao).getVO(filial, codigoConvenio);
    }

    /**
     * Método responsável por gravar as taxas de um convênio na base de dados,
     * excluindo antes as taxas anteriores.
     * @param object Objeto ser inserido no Banco de Dados
     * @param codigoconvenio Número identificador do convênio
     * @param filial Número da Filial
     * @param filiais Lista de Filiais
     * @throws Exception
     */
    @Override
    public void insert(AbstractThreadBean object, Object codigoconvenio, String filial, String filiais) throws Exception {
        
        // The delete must run first so that the fees in the temporary list are gone before the
        // current list is written. Run afterwards, it could remove rows that were just inserted
        // with the same keys.
        this.delete(object, codigoconvenio, filial, filiais);
        
        if(object instanceof ConvenioBean || object instanceof ConvenioVO)
        {
            ConvenioBean converBean = (ConvenioBean) object;
            
            // Every fee in the list is inserted whatever its plan code, unlike delete, which
            // filters by codigoconvenio. Each fee goes through toBean before the DAO call.
            for(TaxaConvenioVO taxaVO : converBean.getTaxaConvenioVOs())
            {
                this.dao.insert(taxaVO.toBean(), filial);
            }
        }
    }

    /**
     * Método responsável por carregar as taxas de convênio do banco de dados.
     * @return Um conjunto de TaxaConvenioBean.
     * @throws Exception
     */
    @Override
    public Set load() throws Exception
    {
        return this.dao.load(TaxaConvenioBean.class);
    }
    
    @Override
    public Set load(String condicao) throws Exception
    {
        return AbstractThreadDao.load(TaxaConvenioBean.class, condicao);
    }

    /**
     * Método responsável por carregar as taxas de convênio do banco de dados.
     * @return Um conjunto de TaxaConvenioVOs.
     * @throws Exception
     */
    @Override
    public Set loadVO() throws Exception
    {
        return this.dao.loadVO(TaxaConvenioVO.class);
    }
    
    @Override
    public Set loadVO(String condicao) throws Exception
    {
        return this.dao.loadVO(TaxaConvenioVO.class, condicao);
    }
    
    /**
     * Método responsável por atualizar uma taxa de convênio na base de dados.
     * @param object Objeto a ser atualizado
     * @param codigoconvenio Número identificador da TaxaConvenioBean
     * @param filial Número da Filial a ser utilizada
     * @param filiais Lista de filiais
     * @throws Exception
     */
    @Override
    public void update(AbstractThreadBean object, Object codigoconvenio, String filial, String filiais) throws Exception 
    {
        // A ConvenioBean passed here updates nothing. Its fee list is rewritten only through
        // insert.
        if(object instanceof TaxaConvenioBean)
            this.dao.update(object, filial);
    }

    /**
     * Método responsável por instanciar a tela de pesquisa de TaxaConvenioService.
     * @param owner Instânica do usuário.
     * @param bean Bean de referência.
     * @param cadastro Classe utilizada como referência de pesquisa avançada.
     * @param cadastrar Variável logica para definir se a classe foi utilizada como cadastr
     * @return Registro selecionado na tela de pesquisa de TaxaConvenioVO.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String cadastro, boolean cadastrar)
    {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, cadastro, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 2, 75);
        tela.adicionaCampo("convenio", "Convênio", 0, "", 2, 0);
        tela.adicionaCampo("automatica", "Automática", 5, "", 2, 0);
        tela.setFiltroInicial("Convênio", 2);
        tela.setColunaOrdenacao("Código");
        // Only fees of the default branch are listed, and the search waits for the user instead of
        // running on open.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }
}
