/*
 * Looks up the rows that tie a settlement to cash entries, keyed by fil_codigo, bxa_codigo,
 * lcx_codigo and est_codigo, through the inherited load and loadVO. Each lookup returns the single
 * matching row, or null when none or several match. The one-key and two-key overrides return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.BaixaLancamentoVO;

import java.util.Set;

public class BaixaLancamentoDao
    extends AbstractThreadDao
{

    @Override
    @Deprecated
    public AbstractThreadBean getBean( String codigo )
        throws ThreadDaoException
    {
        return null;
    }


    /**
     * All four key parts are required; the row is returned only when exactly one matches.
     */
    public AbstractThreadBean getBean( String filial, String codigoBaixa, String codigoLancamento, String codigoEstacao )
        throws ThreadDaoException
    {
        String where = " where fil_codigo = " + filial + " and bxa_codigo = " + codigoBaixa + " and lcx_codigo = " + codigoLancamento + " and est_codigo = " + codigoEstacao;
        
        Set baixaLancamentos = load( BaixaLancamentoBean.class, where );

        if ( baixaLancamentos != null && baixaLancamentos.size() != 0 )
        {
        	// Two or more matches fail this inner check and fall through to null.
        	if ( baixaLancamentos.size() <= 1 )
        	{
	            return ( BaixaLancamentoBean ) baixaLancamentos.toArray()[ 0 ];
        	}
        }

        return null;
    }

    public AbstractThreadVO getVO( String filial, String codigoBaixa, String codigoLancamento, String codigoEstacao )
        throws ThreadDaoException
    {
    	String where = " where fil_codigo = " + filial + " and bxa_codigo = " + codigoBaixa + " and lcx_codigo = " + codigoLancamento + " and est_codigo = " + codigoEstacao;

        Set baixaLancamentos = loadVO( BaixaLancamentoVO.class, where );

        if ( baixaLancamentos != null && baixaLancamentos.size() != 0 && baixaLancamentos.size() <= 1 )
        {
            return ( AbstractThreadVO ) baixaLancamentos.toArray()[ 0 ];
        }

        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO( String codigo )
        throws ThreadDaoException
    {
        // Método será descontinuado
        return null;
    }

    /**
     * Retorna o registro da baixa de origem do lançamento
     * @param filial
     * @param codigoLancamento
     * @param codigoEstacao
     * @return BaixaLancamentoBean - BaixaLancamento de origem do lançamento
     * @throws ThreadDaoException
     */
    public BaixaLancamentoBean getBaixaOrigemLancamento( String filial, String codigoLancamento, String codigoEstacao )
        throws ThreadDaoException
    {
    	// Leaves bxa_codigo out so an entry can be traced back to its settlement; if the entry is
    	// linked to more than one settlement, null is returned instead of picking one.
    	String where = " where fil_codigo = " + filial + " and lcx_codigo = " + codigoLancamento + " and est_codigo = " + codigoEstacao;

        Set baixaLancamentos = load( BaixaLancamentoBean.class, where );

        if ( baixaLancamentos != null && baixaLancamentos.size() != 0 && baixaLancamentos.size() <= 1 )
            return ( BaixaLancamentoBean ) baixaLancamentos.toArray()[ 0 ];

        return null;
    }


	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}

}
