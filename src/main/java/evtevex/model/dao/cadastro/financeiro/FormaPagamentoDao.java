/*
 * Loads formas de pagamento as beans or VOs, by code or by an arbitrary map of column names to
 * values. It also deletes their parcelas. getBean(String) and voToBean attach parcelas to the bean
 * through FormaPagamentoParcelaDao. The parcelas are always read from Variaveis.filialPadrao,
 * whatever filial the forma came from. The map-based lookups build the where clause from the map's
 * entries with getValorParaBanco and return null unless exactly one row matches.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormaPagamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // This lookup filters on fpg_codigo only, so if the code exists in more than one filial
        // the size check returns null.
        Set formas = load(FormaPagamentoBean.class, " where fpg_codigo = " + codigo);

        //Verifica se existe uma forma de pagamento
        if (formas == null || formas.size() == 0 || formas.size() > 1) {
            return null;
        }

        FormaPagamentoBean forma = (FormaPagamentoBean) formas.toArray()[0];
        // Parcelas are loaded only after a unique forma is found, so a null result never triggers
        // the second query.
        loadParcelas(forma);

        return forma;
    }

    /**
     * Issues one delete per entry in filiais, each run by Conexao.executeUpdate for that filial;
     * an empty array deletes nothing. SQLException propagates unwrapped.
     */
    public void removeTodasParcelas(AbstractThreadBean bean, String[] filiais) throws SQLException {
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        FormaPagamentoBean beanFP = (FormaPagamentoBean) bean;

        for (int i = 0; i < filiais.length; i++) {
            // The builder is cleared on each pass so each delete carries only its own filial.
            buf.setLength(0);

            buf.append(" delete from formapagtoparcelas ");
            buf.append("  where fpg_codigo = ").append(beanFP.getCodigo());
            buf.append("    and fil_codigo = ").append(filiais[i]);

            Conexao.executeUpdate(filiais[i], st, buf);
        }
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Delegates to the two-argument form using Variaveis.filialPadrao.
        return getVO(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        Set formas = loadVO(FormaPagamentoVO.class, " where fil_codigo = " + filial + " and fpg_codigo = " + codigo);

        //Verifica se existe uma forma de pagamento
        if (formas == null || formas.size() == 0 || formas.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) formas.toArray()[0];
    }

    /**
     * Replaces the bean's parcelas with the rows of formapagtoparcelas for its code in the default
     * filial, loaded through a new FormaPagamentoParcelaDao.
     */
    private void loadParcelas(FormaPagamentoBean bean) throws ThreadDaoException {
        FormaPagamentoParcelaDao fpDao = new FormaPagamentoParcelaDao();
        String where = " where fil_codigo = " + Variaveis.filialPadrao +
                " and fpg_codigo = " + bean.getCodigo();

        bean.setParcelas(fpDao.load(FormaPagamentoParcelaBean.class, where));
    }

    @Override
    public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
        // The null check comes first so that loadParcelas is never called on a missing bean.
        if (vo == null) {
            return null;
        }
        // The superclass does the field conversion; the parcelas are then filled in because a VO
        // alone does not carry them.
        AbstractThreadBean bean = super.voToBean(vo, classeBean);
        loadParcelas((FormaPagamentoBean) bean);

        return bean;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // Each map entry becomes column=value, with the value rendered by getValorParaBanco.
            // The conditions follow the key set's iteration order and are joined with " and ". For
            // example, keys fil_codigo and fpg_codigo give " where fil_codigo=… and fpg_codigo=…".
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        // Unlike getBean(String), this path does not call loadParcelas on the result.
        Set aux = load(FormaPagamentoBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (FormaPagamentoBean) aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        // Same map-to-where construction as getBean(Map), read through loadVO into
        // FormaPagamentoVO.
        Set aux = loadVO(FormaPagamentoVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (FormaPagamentoVO) aux.toArray()[0];
        }
    }

}
