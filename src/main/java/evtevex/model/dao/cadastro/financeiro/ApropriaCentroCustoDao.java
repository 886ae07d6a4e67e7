/*
 * Reads and deletes apropriacentrocusto rows, which tie an apropriação code and a debit/credit
 * type to centro de custo entries per filial, optionally per convênio. Every filter in the class
 * starts from fil_codigo, acu_codigo and an upper-cased acu_tipo. It then adds con_codigo
 * equality, or con_codigo IS NULL when no convênio is given, so rows with and without a convênio
 * are never mixed. Reads go through the inherited load into ApropriaCentroCustoBean sets. The bulk
 * delete builds raw SQL and runs it through Conexao.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class ApropriaCentroCustoDao extends AbstractThreadDao {

    /**
     * Returns the one link for a filial, reduced centro de custo, apropriação, type and convênio,
     * or null when zero or several rows match.
     */
    public AbstractThreadBean getBean(String codigoFilial, String reduzidoCentroCusto, String codigoApropriacao,
                                      String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        // upper() runs on the database side, so "d" and "D" select the same rows. The numeric keys
        // are concatenated as-is and must already be valid SQL literals.
        String where = " where fil_codigo = " + codigoFilial
                + " and ccu_reduzido = " + reduzidoCentroCusto
                + " and acu_codigo = " + codigoApropriacao
                + " and acu_tipo = upper('" + StringUtil.textoDB(tipoDebitoCredito) + "') ";

        // A null convênio selects rows that have no convênio at all, not rows with any convênio.
        // The explicit IS NULL is needed because "con_codigo = null" never matches in SQL.
        if(codigoConvenio != null){
            where += " and con_codigo = " + codigoConvenio;
        }else{
            where += " and con_codigo IS NULL ";
        }


        Set aux = load(ApropriaCentroCustoBean.class, where);

        //Verifica se existe um centro de custo
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (ApropriaCentroCustoBean) aux.toArray()[0];
    }



    /**
     * Removes every centro de custo link of one apropriação, type and convênio in a filial,
     * whatever its ccu_reduzido.
     */
    public void deleteTodosCentrosApropriacao(String codigoFilial, String codigoApropriacao, String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from apropriacentrocusto acu ");
        buf.append("  where acu.fil_codigo = ").append(codigoFilial);
        buf.append("    and acu.acu_codigo = ").append(codigoApropriacao);
        buf.append("    and acu.acu_tipo = upper('").append(StringUtil.textoDB(tipoDebitoCredito)).append("') ");

        if(codigoConvenio != null){
            buf.append(" and con_codigo = ").append(codigoConvenio);
        }else{
            buf.append(" and con_codigo IS NULL ");
        }


        // The statement is obtained from Conexao before the try block, and the finally block
        // closes it whether execute succeeds or throws.
        Statement st = Conexao.getStatement();
        try {
            Conexao.execute(codigoFilial, st, buf.toString());
        } catch (SQLException e) {
            throw new ThreadDaoException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new ThreadDaoException(e.getMessage());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Same filter as getBean without ccu_reduzido. It returns whatever set load yields, so zero or
     * many links come back unchanged.
     */
    public Set getCentrosCustoApropriacao(String codigoFilial, String codigoApropriacao, String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoFilial +
                " and acu_codigo = " + codigoApropriacao +
                " and acu_tipo = upper('" + StringUtil.textoDB(tipoDebitoCredito) + "') ";

        if(codigoConvenio != null){
            where += " and con_codigo = " + codigoConvenio;
        }else{
            where += " and con_codigo IS NULL ";
        }

        return load(ApropriaCentroCustoBean.class, where);
    }


    /**
     * Reverse lookup that returns every apropriação link of one centro de custo in a filial,
     * across all types and convênios.
     */
    public Set getApropriacoesCentroCusto(String codigoFilial, String reduzidoCentroCusto) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoFilial + " and ccu_reduzido = " + reduzidoCentroCusto;

        return load(ApropriaCentroCustoBean.class, where);
    }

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
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

}
