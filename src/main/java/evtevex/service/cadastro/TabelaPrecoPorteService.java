package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoPorteBean;
import evtevex.model.dao.cadastro.TabelaPrecoPorteDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Service for price-table size records. Only writes and loads with a condition reach the DAO;
 * every other lookup returns null.
 */
public class TabelaPrecoPorteService extends AbstractThreadService
{
    /**
     * Construtor
     */
    public TabelaPrecoPorteService()
    {
        this.dao = new TabelaPrecoPorteDao();
    }

    /**
     * Método responsável por inserir uma TabelaPrecoPorteBean na base de dados.
     * @param object Objeto a ser inserido
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da Filial
     * @param filiais Lista das Filiais
     */
    @Override
    public void insert(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // Only TabelaPrecoPorteBean is written. Other types, the VO included, are ignored without
        // error.
        if(object instanceof TabelaPrecoPorteBean) {
            this.dao.insert(object, filial);
        }
    }

    /**
     * Método responsável por atualizar uma TabelaPrecoPorteBean.
     * @param object Objeto a ser atualizado
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da filial
     * @param filiais Lista de Filiais
     */
    @Override
    public void update(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        if(object instanceof TabelaPrecoPorteBean) {
            this.dao.update(object, filial);
        }
    }

    /**
     * Método responsável por excluir TabelaPrecoPorteBean.
     * @param object Objeto a ser excluido
     * @param codigo Número identificador do objeto
     * @param filial Número identificador da filial
     * @param filiais Lista de Filiais
     */
    @Override
    public void delete(AbstractThreadBean object, Object codigo, String filial, String filiais) throws Exception {
        // Types other than TabelaPrecoPorteBean delete nothing.
        if(object instanceof TabelaPrecoPorteBean) {
            this.dao.delete(object, filial);
        }
    }

    /**
     * Método responsável por carregar um conjunto de Tabelas de Preço Porte.
     * @param condicao Condição para filtro.
     * @return Um Set de Tabelas de Preço Porte.
     * @throws Exception
     */
    @Override
    public Set load(String condicao) throws Exception {
        return AbstractThreadDao.load(TabelaPrecoPorteBean.class, condicao);
    }

    /**
     * Método responsável por carregar um conjunto de Tabelas de Preço PorteVO.
     * @param condicao Condição para filtro.
     * @return Um Set de TabelaPrecoPorteVO.
     * @throws Exception
     */
    @Override
    public Set loadVO(String condicao) throws Exception {
        return this.dao.loadVO(TabelaPrecoPorteVO.class, condicao);
    }

    /**
     * This type has no search screen. Callers always receive null and must treat it as no
     * selection.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String cadastro, boolean cadastrar) {
        return null;
    }

    /**
     * Não implementado.
     * @param codigo Número identificador do objeto
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    /**
     * Não implementado.
     * @param codigo Número identificador do objeto
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Não implementado.
     * @return Sempre null.
     * @throws Exception
     */
    @Override
    public Set load() throws Exception{
        // Returns null rather than an empty set, so callers must check for null before iterating.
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
