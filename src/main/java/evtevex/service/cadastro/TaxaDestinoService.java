/*
 * Adapts the generic service contract to destination-fee records by handing most calls to a
 * TaxaDestinoDao that the constructor stores in the inherited dao field. Before a write is passed
 * on, the record's type is checked, and a record of the wrong type is quietly skipped. Lookups
 * come in a single-code form and a branch-plus-destination form; the second form casts dao back to
 * TaxaDestinoDao. pesquisaVO opens a search dialog limited to the default branch and returns the
 * row the dialog reports as selected.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaDestinoBean;
import evtevex.model.dao.cadastro.auxiliares.TaxaDestinoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class TaxaDestinoService extends AbstractThreadService {

    public TaxaDestinoService() {
        super();
        // The inherited dao must be a TaxaDestinoDao, because the two-argument get, the
        // two-argument getVO and getBean all cast it to that type.
        dao = new TaxaDestinoDao();
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Both the bean and VO forms are accepted, and any other type, including null, makes the
        // delete a silent no-op. The codigo and filiais arguments are ignored; only filialPadrao
        // reaches the DAO.
        if ((bean instanceof TaxaDestinoBean || bean instanceof TaxaDestinoVO)) {
            dao.delete(bean, filialPadrao);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }
    //-----------------------------------------------------------------------------------------------------------

    public AbstractThreadBean get(String filial, String codigoDestino) throws Exception {
        // This is the branch-scoped lookup, and its cast holds only because the constructor
        // installed a TaxaDestinoDao.
        return ((TaxaDestinoDao) dao).getBean(filial, codigoDestino);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public AbstractThreadVO getVO(String codigoDestino) throws Exception {
        return dao.getVO(codigoDestino);
    }

    public AbstractThreadVO getVO(String filial, String codigoDestino) throws Exception {
        return ((TaxaDestinoDao) dao).getVO(filial, codigoDestino);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The type check is the same as in delete. codigo is not written into the record, so the
        // key must already be set on bean.
        if ((bean instanceof TaxaDestinoBean || bean instanceof TaxaDestinoVO)) {
            dao.insert(bean, filialPadrao);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public Set load() throws Exception {
        return dao.load(TaxaDestinoBean.class);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(TaxaDestinoBean.class, where);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public Set loadVO() throws Exception {
        return dao.loadVO(TaxaDestinoVO.class);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(TaxaDestinoVO.class, where);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Unlike insert and delete, this check accepts only TaxaDestinoBean, so a TaxaDestinoVO
        // passed here is ignored.
        if (bean instanceof TaxaDestinoBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // mostrarCadastro is not read here, so no registration screen is attached to the dialog.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1, "", 2, 75);
        tela.adicionaCampo("destino", "Destino", 0, "", 2, 0);
        tela.adicionaCampo("automatica", "Automática", 5, "", 2, 0);

        tela.setFiltroInicial("Destino", 2);

        tela.setColunaOrdenacao("Código");

        // Limits the dialog to rows of the default branch by joining its code into the filter
        // text; for example, a filialPadrao of 3 gives fil_codigo = 3.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);

        tela.setVisible(true);
        return tela.getRegistroSelecionado();

    }
    
    
    
     /**
      * Looks a record up from a map of key names to values, so a composite key can be passed
      * without the string overloads.
      */
     public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((TaxaDestinoDao) dao).getBean(chaves);
    }
    //-----------------------------------------------------------------------------------------------------------
}
