/*
 * Loads settlement records (table baixa) together with the titles and payment entries attached to
 * them. The bean lookups first read the baixa row through the inherited load. They then load
 * BaixaReceberPagarBean and BaixaLancamentoBean rows with the same filial and bxa_codigo filter,
 * convert each linked title's VO into a ReceberPagarBean, and set titles and payments on the
 * BaixaBean. The one-key getBean and getVO delegate to the two-key versions using
 * Variaveis.filialPadrao. Two raw SQL helpers find the settlement code of a title and list the
 * titles of a settlement.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.financeiro.ReceberPagarService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaixaDao
    extends AbstractThreadDao
{

    @Override
    public AbstractThreadBean getBean( String codigo )
        throws ThreadDaoException
    {
        return getBean( Variaveis.filialPadrao, codigo );
    }

    /**
     * Differs from getBean in two ways: the baixa row must have bxa_situacao 'Q', and a linked
     * title is kept only if its own situacao is 'Q'.
     */
    public AbstractThreadBean getBeanSomenteQuitados( String filial, String codigo )
        throws ThreadDaoException
    {
        // where carries no situation filter because it is reused for the child tables, which are
        // selected by the keys alone; where2 adds the bxa_situacao condition and is used only for
        // the baixa row.
        String where = " where fil_codigo = " + filial + " and bxa_codigo = " + codigo;
        String where2 = " where fil_codigo = " + filial + " and bxa_codigo = " + codigo + " and bxa_situacao = '" + "Q" + "' ";

        Set baixas = load( BaixaBean.class, where2 );

        // The size tests together mean exactly one row; zero or several matches return null.
        if ( baixas != null && baixas.size() != 0 && baixas.size() <= 1 )
        {
            BaixaBean baixa = ( BaixaBean ) baixas.toArray()[ 0 ];
            Set titulosAux = new BaixaReceberPagarDao().load( BaixaReceberPagarBean.class, where );
            Set pagamentos = new BaixaLancamentoDao().load( BaixaLancamentoBean.class, where );
            
            HashSet<ReceberPagarBean> titulos = new HashSet<ReceberPagarBean>();
            
            Iterator<BaixaReceberPagarBean> i = titulosAux.iterator();
            while ( i.hasNext())
            {
                BaixaReceberPagarBean aux = i.next();
                
                ReceberPagarVO auxVO = aux.getReceberPagar();
               
                ReceberPagarBean auxBean = null;
                try
                {
                    // If conversion throws, the trace is printed and auxBean stays null, so the
                    // check below skips that title.
                    auxBean = ( ReceberPagarBean ) new ReceberPagarDao().voToBean( auxVO, ReceberPagarBean.class );
                }
                catch ( IllegalArgumentException e )
                {
                    e.printStackTrace();
                }
                catch ( IllegalAccessException e )
                {
                    e.printStackTrace();
                }
                
                // The comparison ignores case, so a lowercase 'q' also qualifies.
                if ( auxBean != null && auxBean.getSituacao().equalsIgnoreCase( "Q" ))
                    titulos.add( auxBean );
            }
                        
            baixa.setTitulos( titulos );
            baixa.setFormasPagamento( pagamentos );

            return baixa;
        }

        return null;
    }
    
    /**
     * Same assembly as getBeanSomenteQuitados but with no situation filter on the settlement or
     * its titles.
     */
    public AbstractThreadBean getBean( String filial, String codigo )
        throws ThreadDaoException
    {
        String where = " where fil_codigo = " + filial + " and bxa_codigo = " + codigo;

        Set baixas = load( BaixaBean.class, where );

        if ( baixas != null && baixas.size() != 0 && baixas.size() <= 1 )
        {
            BaixaBean baixa = ( BaixaBean ) baixas.toArray()[ 0 ];
            Set titulosAux = new BaixaReceberPagarDao().load( BaixaReceberPagarBean.class, where );
            Set pagamentos = new BaixaLancamentoDao().load( BaixaLancamentoBean.class, where );
            
            HashSet<ReceberPagarBean> titulos = new HashSet<ReceberPagarBean>();
            
            Iterator<BaixaReceberPagarBean> i = titulosAux.iterator();
            while ( i.hasNext())
            {
                BaixaReceberPagarBean aux = i.next();
                
                ReceberPagarVO auxVO = aux.getReceberPagar();
               
                ReceberPagarBean auxBean = null;
                try
                {
                    auxBean = ( ReceberPagarBean ) new ReceberPagarDao().voToBean( auxVO, ReceberPagarBean.class );
                }
                catch ( IllegalArgumentException e )
                {
                    e.printStackTrace();
                }
                catch ( IllegalAccessException e )
                {
                    e.printStackTrace();
                }
                                 
                // A title whose conversion threw is added here as a null element.
                titulos.add( auxBean );
            }
                        
            baixa.setTitulos( titulos );
            baixa.setFormasPagamento( pagamentos );

            return baixa;
        }

        return null;
    }

    @Override
    public AbstractThreadVO getVO( String filial, String codigo )
        throws ThreadDaoException
    {
        String where = " where fil_codigo = " + filial + " and bxa_codigo = " + codigo;

        // Returns only the plain VO, without titles or payments, and again only when exactly one
        // row matches.
        Set baixas = loadVO( BaixaVO.class, where );

        if ( baixas != null && baixas.size() != 0 && baixas.size() <= 1 )
        {
            return ( AbstractThreadVO ) baixas.toArray()[ 0 ];
        }

        return null;
    }

    @Override
    public AbstractThreadVO getVO( String codigo )
        throws ThreadDaoException
    {
        return getVO( Variaveis.filialPadrao, codigo );
    }

    /**
     * Returns the bxa_codigo of the first settlement linked to the title, or null when there is
     * none. The join drops links whose baixa row does not exist. Integer is used so that null can
     * signal no match.
     */
    public Integer getCodigoBaixa( String filialTituloBaixa, String codigoTituloBaixa )
        throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        buf.append( " select brp.bxa_codigo as codigo " );
        buf.append( "   from baixareceberpagar brp " );
        buf.append( "   join baixa bxa on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo " );
        buf.append( "  where brp.rpg_codigo = " ).append( codigoTituloBaixa );
        buf.append( "    and brp.fil_codigo = " ).append( filialTituloBaixa );

        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery( buf.toString() );
        if ( rs.next() )
            return rs.getInt( "codigo" );

        return null;
    }
    
    /**
     * Returns the settlement's titles in result order, each loaded with the filial argument. Gives
     * null, not an empty list, when the settlement has no titles.
     */
    public ArrayList<ReceberPagarBean> getReceberPagarBaixa( String filial, String codigoBaixa )
        throws Exception
    {
        StringBuilder buf = new StringBuilder();
        buf.append( " select brp.rpg_codigo as codigo " );
        buf.append( "   from baixareceberpagar brp " );
        buf.append( "  where brp.fil_codigo = " ).append( filial );
        buf.append( "    and brp.bxa_codigo = " ).append( codigoBaixa );

        ArrayList<ReceberPagarBean> listaRecPag = null;
        
        ResultSet rs = Conexao.executeQuery( Conexao.getStatement(), buf.toString() );
        if ( rs.next() )
        {
            listaRecPag = new ArrayList<ReceberPagarBean>();
            
            ReceberPagarService service = new ReceberPagarService();
            
            // do-while because the if above already advanced the cursor onto the first row.
            do
            {
                listaRecPag.add( ( ReceberPagarBean )service.get( filial, rs.getString( "codigo" )  ) );
            }
            while ( rs.next());                
        }

        return listaRecPag;
    }

}
