/*
 * Reads and deletes appointment data by building SQL text and running it through Conexao or the
 * inherited load helper. The map-keyed getBean and getVO turn each non-null entry into a
 * column=value condition and return one matching AgendamentoBean or AgendamentoVO.
 * buscaAgendamento counts the active appointments of a requisition, and deleteExames removes one
 * exam link of an appointment. The single-code and branch-plus-code lookups always return null, so
 * callers must use the map-keyed ones.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.AgendamentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgendamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            // Null-valued keys are left out of the filter rather than compared with null, so at
            // least one key must carry a value or nothing follows the where keyword.
            if (chaves.get(chave) != null) {
                wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
            }
        }
        Set aux = load(AgendamentoBean.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0) {
            return null;
        }
        // Several matches raise no error; whichever element the set's array holds first is
        // returned.
        return (AbstractThreadBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            if (chaves.get(chave) != null) {
                wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
            }
        }
        // Same filter as getBean, but the rows are built as AgendamentoVO objects.
        Set aux = load(AgendamentoVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0) {
            return null;
        }
        return (AbstractThreadVO) aux.toArray()[0];
    }

    /**
     * Counts appointments for the requisition's branch and code whose situation is neither C nor
     * R. Any failure while building or running the query is rethrown as ThreadDaoException
     * carrying only the message, while a failure to close surfaces as SQLException.
     */
    public int buscaAgendamento(RequisicaoVO requisicaoVO) throws ThreadDaoException, SQLException {
        Statement st = null;
        ResultSet rs = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select count(1) as quantidade from agendamento where fil_codigo = ");
            sql.append(requisicaoVO.getFilial().getCodigo());
            sql.append("    and req_codigo = ");
            sql.append(requisicaoVO.getCodigo());
            sql.append(" and agd_situacao not in('").append("C").append("'");
            sql.append(" , '").append("R").append("')");

            st = Conexao.getStatement();
            rs = Conexao.executeQuery(st, sql);
            // count(1) yields one row, so this branch normally gives the result and the zero below
            // covers an empty result set.
            if (rs.next()) {
                return rs.getInt("quantidade");
            }

            return 0;
        } catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * The branch comes from filialPadrao and the other four codes from tmp; only the exam code
     * passes through getValorParaBanco, and the rest are appended as they are.
     */
    public void deleteExames(AgendamentoExameRequisicaoBean tmp, String filialPadrao) {
        Statement st = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" delete from agendamentoexamerequisicao where fil_codigo =  ").append(filialPadrao);
            sql.append("    and req_codigo = ").append(tmp.getRequisicao());
            sql.append(" and exa_codigo = ").append(getValorParaBanco(String.valueOf(tmp.getExame())));
            sql.append(" and mco_codigo = ").append(tmp.getMaterial());
            sql.append(" and agd_codigo = ").append(tmp.getCodigo());
            st = Conexao.getStatement();
            Conexao.executeUpdate(filialPadrao, Conexao.getStatement(), sql.toString());
        } catch (Exception e) {
            // Failures become an unchecked RuntimeException that keeps the original cause.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (st != null) {
                // Close errors are swallowed so they cannot replace an exception already thrown by
                // the delete.
                try {
                    st.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
