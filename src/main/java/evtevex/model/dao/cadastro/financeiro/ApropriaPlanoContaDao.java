/*
 * Reads and deletes apropriaplanoconta rows, which tie an apropriação code and a debit/credit type
 * to plano de contas entries per filial, optionally per convênio. All filters combine fil_codigo,
 * apl_codigo and an upper-cased apl_tipo. They then match con_codigo, or require con_codigo IS
 * NULL when no convênio is passed. Lookups load ApropriaPlanoContaBean sets through the inherited
 * load. The bulk delete runs raw SQL through Conexao and closes its statement in a finally block.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class ApropriaPlanoContaDao extends AbstractThreadDao {

    /**
     * Deletes all plano de contas links of one apropriação, type and convênio in the given filial,
     * regardless of plc_reduzido.
     */
    public void deleteTodosPlanosApropriacao(String codigoFilial, String codigoApropriacao,
                                             String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from apropriaplanoconta apl ");
        buf.append("  where apl.fil_codigo = ").append(codigoFilial);
        buf.append("    and apl.apl_codigo = ").append(codigoApropriacao);
        // The type is inserted into the quotes exactly as received and upper-cased by the
        // database.
        buf.append("    and apl.apl_tipo = upper('").append(tipoDebitoCredito).append("') ");

        // A null convênio targets only rows whose con_codigo is NULL; a plain equality against
        // null would match nothing.
        if(codigoConvenio != null){
            buf.append(" and con_codigo = ").append(codigoConvenio);
        }else{
            buf.append(" and con_codigo IS NULL ");
        }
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
     * Returns the single link for filial, reduced plano de contas, apropriação, type and convênio.
     * It returns null if none or more than one row matches.
     */
    public AbstractThreadBean getBean(String codigoFilial, String reduzidoPlanoConta, String codigoApropriacao,
                                     String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoFilial
                + " and plc_reduzido = " + reduzidoPlanoConta
                + " and apl_codigo = " + codigoApropriacao
                + " and apl_tipo = upper('" + tipoDebitoCredito + "') ";

        if(codigoConvenio != null){
            where += " and con_codigo = " + codigoConvenio;
        }else{
            where += " and con_codigo IS NULL ";
        }

        Set aux = load(ApropriaPlanoContaBean.class, where);

        //Verifica se existe uma apropriação do plano de contas
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (ApropriaPlanoContaBean) aux.toArray()[0];
    }

    /**
     * Lists every plano de contas link of one apropriação, type and convênio. The result is the
     * set from load as is, with no uniqueness check.
     */
    public Set<ApropriaPlanoContaBean> getPlanosContasApropriacao(String codigoFilial, String codigoApropriacao,
                                                                  String tipoDebitoCredito, String codigoConvenio) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoFilial +
                " and apl_codigo = " + codigoApropriacao +
                " and apl_tipo = upper('" + tipoDebitoCredito + "')";

        if(codigoConvenio != null){
            where += " and con_codigo = " + codigoConvenio;
        }else{
            where += " and con_codigo IS NULL ";
        }

        return load(ApropriaPlanoContaBean.class, where);
    }

    /**
     * Reverse lookup that returns every apropriação link of one plano de contas in a filial,
     * across all types and convênios.
     */
    public Set getApropriacoesPlanoConta(String codigoFilial, String reduzidoPlanoConta) throws ThreadDaoException {
        String where = " where fil_codigo = " + codigoFilial + " and plc_reduzido = " + reduzidoPlanoConta;

        return load(ApropriaPlanoContaBean.class, where);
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
