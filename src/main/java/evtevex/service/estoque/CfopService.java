/*
 * Wraps a CfopDao for CFOP records per branch. Every write casts dao to CfopDao and passes the
 * bean and filialPadrao without checking the bean type. The one-argument get and getVO fill in the
 * shared Variaveis.filialPadrao. Unfiltered load and loadVO return null, so lists need a where
 * clause.
 */
package evtevex.service.estoque;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CfopBean;
import evtevex.model.dao.estoque.CfopDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CfopVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CfopService extends AbstractThreadService {

    public CfopService() {
        dao = new CfopDao();
    }

    /**
     * Unlike the stock-cell service, no instanceof check is made here, so the bean type is left to
     * CfopDao; insert and update follow the same rule.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((CfopDao)dao).delete(bean, filialPadrao);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return ((CfopDao)dao).getBean(Variaveis.filialPadrao, codigo);
    }

    /**
     * Retorna o CFOP de acordo com o codigo de uma filial especifica
     *
     * @param filial
     * @param codigo
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((CfopDao)dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return ((CfopDao)dao).getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Retorna o CFOP da filial em forma de VO
     *
     * @param filial
     * @param codigo
     */
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((CfopDao)dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((CfopDao)dao).insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Called statically through CfopDao with the bean class, whereas loadVO(where) uses the
        // instance DAO and the VO class.
        return CfopDao.load(CfopBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return ((CfopDao)dao).loadVO(CfopVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Search screen with code and motive columns, filtered to the current branch; unlike the
        // other searches, no sort column, initial filter or run-on-open setting is given here.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("motivo", "Motivo", 0, "", 2, 0);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);

        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((CfopDao)dao).update(bean, filialPadrao);
    }
}
