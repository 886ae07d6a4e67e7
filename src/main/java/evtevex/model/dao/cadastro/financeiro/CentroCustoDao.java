/*
 * Reads centros de custo of a filial, keyed by ccu_reduzido or by the hierarchical ccu_conta code.
 * Single-record lookups run through the inherited load or loadVO and return null unless exactly
 * one row matches. getMaiorConta, contaExiste and contaExisteFilhos work on the account hierarchy.
 * They always use Variaveis.filialPadrao. haCentrosCusto queries through Conexao directly and
 * takes the filial as a parameter.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.CentroCustoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class CentroCustoDao extends AbstractThreadDao {

    /**
     * Bean lookup by reduced code in the default filial from Variaveis.filialPadrao. ccu_reduzido
     * is concatenated unquoted.
     */
    @Override
    public AbstractThreadBean getBean(String reduzido) throws ThreadDaoException {
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ccu_reduzido = " + reduzido;
        Set aux = load(CentroCustoBean.class, where);

        //Verifica se existe um centro de custo
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (CentroCustoBean) aux.toArray()[0];
    }

    /**
     * Same as the one-argument getBean, but for an explicit filial.
     */
    public AbstractThreadBean getBean(String filial, String reduzido) throws ThreadDaoException {
        Set aux = load(CentroCustoBean.class, " where fil_codigo = " + filial + " and ccu_reduzido = " + reduzido);

        //Verifica se existe um centro de custo
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (CentroCustoBean) aux.toArray()[0];
    }

    /**
     * VO lookup by reduced code in the default filial. Zero or several matches give null.
     */
    @Override
    public AbstractThreadVO getVO(String reduzido) throws ThreadDaoException {
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ccu_reduzido = " + reduzido;
        Set centros = loadVO(CentroCustoVO.class, where);

        //Verifica se existe um centro de custo
        if (centros == null || centros.size() == 0 || centros.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) centros.toArray()[0];
    }

    /**
     * Reads through load with the CentroCustoVO class, not loadVO, and casts the single result to
     * CentroCustoVO.
     */
    @Override
    public AbstractThreadVO getVO(String filial, String reduzido) throws ThreadDaoException {
        Set centros = load(CentroCustoVO.class, " where fil_codigo = " + filial + " and ccu_reduzido = " + reduzido);

        //Verifica se existe um centro de custo
        if (centros == null || centros.size() == 0 || centros.size() > 1) {
            return null;
        }

        return (CentroCustoVO) centros.toArray()[0];
    }

    /**
     * Returns the highest existing account one level below contaPai, or null if that level has no
     * accounts yet. For example, with contaPai "01", tamanhoNivel "4", and existing accounts
     * "0101" and "0103", the descending order with limit 1 picks "0103".
     */
    public CentroCustoVO getMaiorConta(String contaPai, String tamanhoNivel) throws ThreadDaoException {
        // contaPai is first escaped for LIKE and then passed through textoDB, so a literal "_" or
        // "%" in the parent code is not treated as a wildcard. The trailing "%" is the only
        // wildcard. The order by and limit are placed inside the where string.
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ccu_conta like '" + StringUtil.textoDB(escaparLike(contaPai)) + "%' escape '!' and length(ccu_conta) = " + tamanhoNivel + " order by ccu_conta desc limit 1";

        Set centros = loadVO(CentroCustoVO.class, where);

        //Verifica se existe um centro de custo
        if (centros == null || centros.size() == 0 || centros.size() > 1) {
            return null;
        }

        return (CentroCustoVO) centros.toArray()[0];
    }

    /**
     * True if at least one centro de custo in the default filial has exactly this ccu_conta;
     * duplicates still count as existing.
     */
    public boolean contaExiste(String conta) throws ThreadDaoException {
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ccu_conta = '" + StringUtil.textoDB(conta) + "'";
        Set centros = loadVO(CentroCustoVO.class, where);
        return centros != null && centros.size() >= 1;
    }

    /**
     * Prefixes "!", "%" and "_" with the "!" escape that getMaiorConta declares. "!" is replaced
     * first so the added escapes are not doubled. Example: "5_1%" becomes "5!_1!%".
     */
    private static String escaparLike(String texto) {
        return texto.replace("!", "!!").replace("%", "!%").replace("_", "!_");
    }

    /**
     * True if any centro de custo in the default filial has contaPai as ccu_pai. The value is
     * concatenated unquoted.
     */
    public boolean contaExisteFilhos(String contaPai) throws ThreadDaoException {
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and ccu_pai = " + contaPai + "";
        Set centros = loadVO(CentroCustoVO.class, where);
        return centros != null && centros.size() >= 1;
    }


    /**
     * Retorna TRUE caso o sistema tenha pelo menos um centro de custo cadastrado
     *
     * @throws java.sql.SQLException
     */
    public boolean haCentrosCusto(String codigoFilial) throws SQLException {
        StringBuilder buf = new StringBuilder();
        // count(1) > 0 returns a single boolean column, so the database computes the answer and no
        // rows are loaded.
        buf.append(" select count(1) > 0 as haCentros ");
        buf.append("   from centrocusto ");
        buf.append("  where fil_codigo = ").append(codigoFilial);

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An aggregate always yields one row; the guard only covers an empty result set by
            // returning false.
            if (!rs.next()) {
                return false;
            }
            return rs.getBoolean("haCentros");
        } finally {
            // The statement is closed in finally. SQLException is not wrapped and reaches the
            // caller.
            Conexao.fecharStatement(st);
        }
    }
}
