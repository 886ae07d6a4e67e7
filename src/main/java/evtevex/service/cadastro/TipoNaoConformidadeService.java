/*
 * Serves non-conformity-type records through a TipoNaoConformidadeDao that the constructor stores
 * in the inherited dao field. Insert, update and delete share one type check on the bean or VO
 * form and pass only filialPadrao to the DAO. Reads go through where-clause loads, two helpers
 * that return a single record from such a load, and key-map lookups. The no-argument get, load and
 * loadVO return null without touching the DAO. pesquisaVO opens a search dialog for the default
 * branch that runs its query as soon as it opens.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.TipoNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TipoNaoConformidadeBean;
import evtevex.model.dao.cadastro.TipoNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

/**
 * Serviço para TipoNaoConformidade
 */

public class TipoNaoConformidadeService extends AbstractThreadService{

    public TipoNaoConformidadeService(){
        super();
        // The inherited dao must be a TipoNaoConformidadeDao, because getVO(Map) casts it to that
        // type.
        dao = new TipoNaoConformidadeDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The caller's codigo, expected to be an Integer, becomes the record's key before the
        // insert. Records of other types are skipped.
        if (bean instanceof TipoNaoConformidadeBean || bean instanceof TipoNaoConformidadeVO) {
            ((TipoNaoConformidadeBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filialPadrao);
        }
    }


    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception{
        if (bean instanceof TipoNaoConformidadeBean || bean instanceof TipoNaoConformidadeVO) {
            dao.update(bean, filialPadrao);
        }
    }



    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception{
        if (bean instanceof TipoNaoConformidadeBean || bean instanceof TipoNaoConformidadeVO) {
            dao.delete(bean, filialPadrao);
        }
    }


    @Override
    public Set load(String where) throws Exception {
        return dao.load(TipoNaoConformidadeBean.class, where);
    }

    /**
     * Returns the first element in the set's iteration order, or null when the DAO returns null or
     * an empty set. When several rows match the where clause, the order of the set decides which
     * one comes back.
     */
    public AbstractThreadBean loadBeanCast(String where) throws Exception {
        Set set = dao.load(TipoNaoConformidadeBean.class, where);
        return set != null && !set.isEmpty() ? (AbstractThreadBean) (set.toArray())[0] : null;
    }

    public AbstractThreadVO loadVOCast(String where) throws Exception {
        // The VO variant uses the same dao.load call with the VO class and applies the same null
        // and empty handling.
        Set set = dao.load(TipoNaoConformidadeVO.class, where);
        return set != null && !set.isEmpty() ? (AbstractThreadVO) (set.toArray())[0] : null;
    }



    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            // Links the dialog to the non-conformity-type registration screen only when
            // mostrarCadastro is true.
            tela.setTelaCadastro(TipoNaoConformidade.getModuloAcesso(), "Cadastro de Tipo de não conformidade");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);

        // Joins the default branch code into the filter text, so for example a filialPadrao of 3
        // gives " fil_codigo = 3".
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);

        // The dialog runs its query as soon as it opens, so rows appear before the user types a
        // filter.
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }


    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    /**
     * Looks the record up from a map of key names to values; this method declares
     * ThreadDaoException rather than Exception.
     */
    public AbstractThreadVO getVO(Map<String ,Object> chaves) throws ThreadDaoException{
        return ((TipoNaoConformidadeDao) dao).getVO(chaves);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // This goes through dao.load with the VO class, which is the same path loadVOCast uses,
        // not dao.loadVO.
        return dao.load(TipoNaoConformidadeVO.class, where);
    }

    /**
     * Não precisa ser implementado
     * @param codigo
     * @return
     * @throws Exception
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        // Returns null without reaching the DAO, so single-record reads must use getVO or
        // loadBeanCast instead.
        return null;
    }

    /**
     * Não precisa ser implementado
     * @return
     * @throws Exception
     */
    @Override
    @Deprecated
    public Set load() throws Exception {
        // Both no-argument loads return null rather than an empty set, so callers must check for
        // null before iterating.
        return null;
    }

    /**
     * Não precisa ser implementado
     * @return
     * @throws Exception
     */
    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }
}
