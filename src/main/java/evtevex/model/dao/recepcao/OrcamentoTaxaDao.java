/*
 * Reads and deletes the taxa rows of an orcamento, keyed by filial and orcamento code. getBeans
 * and removeTodasTaxas build the same numeric where clause, parsing both codes with numero, and
 * the single-code lookups return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class OrcamentoTaxaDao extends AbstractThreadDao {
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Busca as taxas do orcamento.
     * Retorna null em caso de nao encontrar nenhuma.
     *
     * @param filial          codigo da filial
     * @param codigoOrcamento codigo do orcamento
     * @return Set
     */
    public Set<OrcamentoTaxaBean> getBeans(String filial, String codigoOrcamento) throws ThreadDaoException {
        // Both codes are parsed to long first, so blank or non-numeric input throws
        // NumberFormatException instead of reaching the database.
        String where = " where fil_codigo = " + numero(filial) + " and orc_codigo = " + numero(codigoOrcamento) ;
        Set<OrcamentoTaxaBean> orcamentoTaxas = load(OrcamentoTaxaBean.class, where);
        // No rows yields null rather than an empty set.
        if (orcamentoTaxas != null && orcamentoTaxas.size() != 0){
            return orcamentoTaxas;
        }
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    public void removeTodasTaxas(String filial, String codigoOrcamento) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        buf.append(" delete from orcamentotaxa ");
        buf.append("  where fil_codigo = ").append(numero(filial));
        buf.append("    and orc_codigo = ").append(numero(codigoOrcamento));
        // Runs the delete with the filial passed through to Conexao, then closes the statement
        // once the update returns.
        Conexao.executeUpdate(filial, st, buf.toString());
        Conexao.fecharStatement(st);
    }

    /**
     * Trims before parsing, so " 3" gives 3.
     */
    private static long numero(String valor) {
        return Long.parseLong(valor.trim());
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

}
