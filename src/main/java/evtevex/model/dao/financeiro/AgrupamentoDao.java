/*
 * Relates a grouping title to the original titles it gathers, using the link table receberpagarrp.
 * Rows count only when they join a receberpagar row whose rpg_situacao is 'G'. The link columns
 * fil_kodigo/rpg_kodigo hold the grouping title and fil_codigo/rpg_codigo hold an original title.
 * Every query appends its arguments straight into the SQL, runs it through Conexao and closes the
 * statement in a finally block. Each matched title is loaded as a full ReceberPagarBean through a
 * new ReceberPagarService call per row. The one-key getBean and both getVO overloads return null,
 * so only the two-key getBean and the dedicated lookups return data.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.AgrupamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.financeiro.ReceberPagarService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class AgrupamentoDao
    extends AbstractThreadDao
{

    @Override
    @Deprecated
    public AbstractThreadBean getBean( String codigo )
        throws ThreadDaoException
    {
        // Não será utilizado
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO( String codigo )
        throws ThreadDaoException
    {
        // Não será utilizado
        return null;
    }

    public AbstractThreadBean getBean( String filial, String codigo )
        throws Exception
    {
        // agrupamento stays null until a first row is read, so a grouping title with no qualifying
        // links yields null rather than an empty bean.
        AgrupamentoBean agrupamento = null;
        ReceberPagarBean auxBean = null;

        StringBuilder buf = new StringBuilder();
        buf.append( " select rrp.fil_codigo, " );
        buf.append( "        rrp.rpg_codigo, " );
        buf.append( "        rrp.fil_kodigo, " );
        buf.append( "        rrp.rpg_kodigo " );
        buf.append( "   from receberpagarrp rrp " );
        buf.append( "   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'G') " );
        // Arguments are appended without quotes, so they must already be valid SQL literals, such
        // as numeric codes.
        buf.append( "  where rrp.fil_kodigo = " ).append( filial );
        buf.append( "    and rrp.rpg_kodigo = " ).append( codigo );

        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = Conexao.executeQuery( st, buf );
            while ( rs.next() )
            {
                // Only the first row loads the grouping title; every row carries the same
                // rpg_kodigo because the where clause fixes it.
                if ( agrupamento == null )
                {
                    // Primeiro registro
                    agrupamento = new AgrupamentoBean();

                    // Carrega o título agrupador
                    String codigoAgrupador = rs.getString( "rpg_kodigo" );
                    // The filial argument is used instead of reading fil_kodigo from the row; both
                    // are equal because the query filters on it.
                    auxBean = ( ReceberPagarBean ) new ReceberPagarService().get( filial, codigoAgrupador );
                    agrupamento.setAgrupador( auxBean );
                }

                // Carrega os títulos originais
                auxBean = ( ReceberPagarBean ) new ReceberPagarService().get( rs.getString( "fil_codigo" ), rs.getString( "rpg_codigo" ) );
                agrupamento.addTituloOriginal( auxBean );
            }
        }
        finally
        {
            st.close();
        }

        return agrupamento;
    }

    /**
     * True when at least one qualifying link names this grouping title; limit 1 stops the scan at
     * the first match.
     */
    public boolean isTituloAgrupador( String filialAgrupador, String codigoAgrupador )
        throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        buf.append( " select 1 " );
        buf.append( "   from receberpagarrp rrp " );
        buf.append( "   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'G') " );
        buf.append( "  where fil_kodigo = " ).append( filialAgrupador );
        buf.append( "    and rpg_kodigo = " ).append( codigoAgrupador );
        buf.append( "  limit 1 " );

        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = Conexao.executeQuery( st, buf );

            // A null result set is treated like an empty one and gives false.
            if ( rs != null )
            {
                if ( rs.next() )
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
        finally
        {
            st.close();
        }
    }

    /**
     * Walks the link in reverse, from an original title to its grouping title. Only the first
     * matching row is used and no match gives null.
     */
    public ReceberPagarBean getTituloAgrupador( String filialTituloOriginal, String codigoTituloOriginal )
        throws Exception
    {
        StringBuilder buf = new StringBuilder();
        buf.append( " select rrp.fil_kodigo as filial, " );
        buf.append( "        rrp.rpg_kodigo as codigo " );
        buf.append( "   from receberpagarrp rrp " );
        buf.append( "   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'G') " );
        buf.append( "  where rrp.fil_codigo = " ).append( filialTituloOriginal );
        buf.append( "    and rrp.rpg_codigo = " ).append( codigoTituloOriginal );

        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = Conexao.executeQuery( st, buf );

            if ( rs != null && rs.next() )
            {
                return ( ReceberPagarBean ) new ReceberPagarService().get( rs.getString( "filial" ), rs.getString( "codigo" ) );
            }
            else
                return null;
        }
        finally
        {
            st.close();
        }
    }

    public Set getTitulosOriginais( String filialAgrupador, String codigoAgrupador )
        throws Exception
    {
        // Raw HashSet, so titles that are equal under ReceberPagarBean's equals and hashCode are
        // kept once.
        Set titulosOriginais = new HashSet();

        StringBuilder buf = new StringBuilder();
        buf.append( " select rrp.fil_codigo as filial, " );
        buf.append( "        rrp.rpg_codigo as codigo " );
        buf.append( "   from receberpagarrp rrp " );
        buf.append( "   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'G') " );
        buf.append( "  where fil_kodigo = " ).append( filialAgrupador );
        buf.append( "    and rpg_kodigo = " ).append( codigoAgrupador );

        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = Conexao.executeQuery( st, buf );

            if ( rs != null )
            {
                while ( rs.next() )
                {
                    ReceberPagarBean aux = ( ReceberPagarBean ) new ReceberPagarService().get( rs.getString( "filial" ), rs.getString( "codigo" ) );
                    titulosOriginais.add( aux );
                }
                // An empty result becomes null, so callers must null-check instead of testing for
                // an empty set.
                if ( titulosOriginais.size() == 0 )
                    return null;
                else
                    return titulosOriginais;
            }
            else
                return null;
        }
        finally
        {
            st.close();
        }
    }

    /**
     * Two-key VO lookup is not served by this class and returns null.
     */
    @Override
    public AbstractThreadVO getVO( String filial, String codigo )
        throws ThreadDaoException
    {
        return null;
    }

}
