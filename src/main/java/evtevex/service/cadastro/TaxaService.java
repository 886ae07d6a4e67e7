/*
 * Serves fee records by passing calls to a TaxaDao that the constructor stores in the inherited
 * dao field. Writes check the record's type first. insert also copies the caller-supplied code
 * into the bean before saving it. Besides lookups by code, by branch plus code and by key map,
 * there is a branch-scoped lookup by description. pesquisaVO builds a search dialog over code and
 * description for the default branch and can link it to the fee registration screen.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Taxa;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.dao.cadastro.auxiliares.TaxaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class TaxaService extends AbstractThreadService {

    public TaxaService() {
        super();
        // The inherited dao must be a TaxaDao, because getVO(filial, codigo), getDescricaoTaxa and
        // getBean cast it to that type.
        dao = new TaxaDao();
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Both TaxaBean and TaxaVO are deleted, and any other type, including null, is skipped
        // without error. Only filialPadrao is passed on.
        if ((bean instanceof TaxaBean || bean instanceof TaxaVO)) {
            dao.delete(bean, filialPadrao);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }
    //-----------------------------------------------------------------------------------------------------------

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        // This branch-scoped lookup depends on the constructor having installed a TaxaDao.
        return ((TaxaDao) dao).getBean(filial, codigo);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }
    //-----------------------------------------------------------------------------------------------------------

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((TaxaDao) dao).getVO(filial, codigo);
    }
    
    /**
     * Busca taxa pela descrição
     * @param filial
     * @param descricaoTaxa
     * @return TaxaVO
     * @throws ThreadDaoException 
     */
    public TaxaVO getDescricaoTaxa(String filial, String descricaoTaxa) throws ThreadDaoException {
        // Unlike the other lookups, this one returns TaxaVO directly and declares
        // ThreadDaoException instead of Exception.
        return ((TaxaDao) dao).getTaxaDescricao(filial, descricaoTaxa);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Only TaxaBean is accepted here, while delete also accepts TaxaVO. The caller's codigo
        // becomes the record's key before the insert, so it must be an Integer or null; any other
        // type throws ClassCastException.
        if ((bean instanceof TaxaBean)) {
            ((TaxaBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filialPadrao);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public Set load() throws Exception {
        return dao.load(TaxaBean.class);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(TaxaBean.class, where);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public Set loadVO() throws Exception {
        return dao.loadVO(TaxaVO.class);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(TaxaVO.class, where);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Only TaxaBean is updated, and a TaxaVO or any other type is skipped.
        if (bean instanceof TaxaBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // When mostrarCadastro is true, the dialog is linked to the fee registration screen, using
        // the access module that Taxa reports.
        if (mostrarCadastro) {
            tela.setTelaCadastro(Taxa.getModuloAcesso(), "Cadastro de Taxas");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 2, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Código");
        // Restricts results to the default branch by joining its code into the filter text; for
        // example, a filialPadrao of 3 gives fil_codigo = 3.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);

        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    //-----------------------------------------------------------------------------------------------------------

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Fetches a record from a map of key names to values, which is useful for composite keys
        // that the string overloads cannot express.
        return ((TaxaDao) dao).getBean(chaves);
    }
    //-----------------------------------------------------------------------------------------------------------

}
