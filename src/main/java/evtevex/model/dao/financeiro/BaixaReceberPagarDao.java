/*
 * Reads the rows that link a settlement to the titles it settles. A row is found either by the
 * fixed trio filial, bxa_codigo and rpg_codigo, or by an arbitrary column-to-value map as
 * ThreadBeanDaoMultiplasChaves requires. Both bean lookups return the row only when exactly one
 * matches. Every VO lookup returns null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaixaReceberPagarDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{

    @Override
    @Deprecated
    public AbstractThreadBean getBean( String codigo )
        throws ThreadDaoException
    {
        return null;
    }
    
    public AbstractThreadBean getBean( String filial, String codigoBaixa, String codigoReceberPagar )
	    throws ThreadDaoException
	{
    	StringBuilder where = new StringBuilder(); 
		where.append( " where fil_codigo = " ).append( filial );
		where.append( "   and bxa_codigo = " ).append( codigoBaixa );
		where.append( "   and rpg_codigo = " ).append( codigoReceberPagar );

	   Set baixaRecPag = load( BaixaReceberPagarBean.class, where.toString() );
	
	   // size != 0 together with size <= 1 means exactly one row; duplicates give null.
	   if ( baixaRecPag != null && baixaRecPag.size() != 0 && baixaRecPag.size() <=1 )
	   {
	       return ( BaixaReceberPagarBean ) baixaRecPag.toArray()[ 0 ];
	   }

    	return null;
	}


    @Override
    @Deprecated
    public AbstractThreadVO getVO( String codigo )
        throws ThreadDaoException
    {
        return null;
    }

    @Override
    public AbstractThreadBean getBean( Map<String,Object> chaves )
        throws ThreadDaoException
    {
        // Each map key is used verbatim as a column name, and its value is formatted by the
        // inherited getValorParaBanco. The conditions are joined with " and ", so two entries give
        // "where k1=v1 and k2=v2" in map iteration order.
        List<String> wheres = new ArrayList<String>();
        for ( String chave : chaves.keySet() )
            wheres.add( chave + "=" + getValorParaBanco( chaves.get( chave ) ) );

        Set baixaRecPag = load( BaixaReceberPagarBean.class, " where " + StringUtil.implode( wheres, " and " ) );

        if ( baixaRecPag != null && baixaRecPag.size() != 0 && baixaRecPag.size() <=1 )
        {
            return ( BaixaReceberPagarBean ) baixaRecPag.toArray()[ 0 ];
        }

            return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO( Map<String, Object> chaves )
        throws ThreadDaoException
    {
        return null;
    }

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}

}
