/*
 * Reads and deletes the convenio rows of an orcamento. getBeans loads every convenio row matching
 * a filial and orcamento code, then calls loadExames on each so every returned bean carries its
 * exames sorted by ordemAdicao. removeTodosConvenios deletes that same set of rows through
 * Conexao. String codes from callers pass through numero before they enter the SQL text, and the
 * single-code getBean/getVO lookups return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class OrcamentoConvenioDao extends AbstractThreadDao {
    /**
     * Queries the exames with the bean's three-part key (filial, orcamento, convenio), so all
     * three getters must return non-null values; the sorted list then replaces the bean's exames.
     */
    public static void loadExames(final OrcamentoConvenioBean bean) throws ThreadDaoException {
        OrcamentoConvenioExameDao examesDao = new OrcamentoConvenioExameDao();
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(bean.getFilial().getCodigo().intValue());
        where.append("   and orc_codigo = ").append(bean.getOrcamento().getCodigo());
        where.append("   and con_codigo = ").append(bean.getConvenio().getCodigo());
        ArrayList<OrcamentoConvenioExameBean> tmp = new ArrayList<OrcamentoConvenioExameBean>(
                examesDao.load(OrcamentoConvenioExameBean.class,where.toString()));
        // Orders by ordemAdicao ascending. When either side is null or lacks ordemAdicao, the pair
        // compares as equal, and because Collections.sort is stable such exames keep the order in
        // which the loaded set yielded them.
        Collections.sort(tmp, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return (o1!=null && o2!=null && o1 instanceof OrcamentoConvenioExameBean && o2 instanceof OrcamentoConvenioExameBean
                        && ((OrcamentoConvenioExameBean)o1).getOrdemAdicao()!=null && ((OrcamentoConvenioExameBean)o2).getOrdemAdicao()!=null?
                        ((OrcamentoConvenioExameBean)o1).getOrdemAdicao().compareTo(((OrcamentoConvenioExameBean)o2).getOrdemAdicao()):0);
            }
        });
        bean.setExames(tmp);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Busca os convenios do orcamento, com seus exames carregados.
     * Retorna null em caso de nao encontrar nenhum.
     *
     * @param filial          codigo da filial
     * @param codigoOrcamento codigo do orcamento
     * @return Set
     */
    public Set<OrcamentoConvenioBean> getBeans(String filial, String codigoOrcamento) throws ThreadDaoException {
        // numero parses both codes, so a non-numeric filial or orcamento code fails here with
        // NumberFormatException before any query runs.
        String where = " where fil_codigo = " + numero(filial) + " and orc_codigo = " + numero(codigoOrcamento) ;
        Set<OrcamentoConvenioBean> orcamentoConvenios = load(OrcamentoConvenioBean.class, where);
        // An empty result and a null from load both lead to returning null rather than an empty
        // set, so callers must null-check; each convenio found costs one extra exames query.
        if (orcamentoConvenios != null && orcamentoConvenios.size() != 0){
            //carregar os exames de cada convenio
            for (OrcamentoConvenioBean aux : orcamentoConvenios){
                loadExames(aux);
            }
            return orcamentoConvenios;
        }
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    public void removeTodosConvenios(String filial, String codigoOrcamento) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        buf.append(" delete from orcamentoconvenio ");
        buf.append("  where fil_codigo = ").append(numero(filial));
        buf.append("    and orc_codigo = ").append(numero(codigoOrcamento));
        Conexao.executeUpdate(filial, st, buf.toString());
        Conexao.fecharStatement(st);
    }

    /**
     * Trims, then parses, e.g. " 15 " becomes 15; null input throws NullPointerException.
     */
    private static long numero(String valor) {
        return Long.parseLong(valor.trim());
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
