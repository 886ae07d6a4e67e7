/*
 * Looks up one UnidadeMedidaBean by unm_codigo, either within the filial in Variaveis.filialPadrao
 * or within a filial given by the caller. It returns null unless exactly one row matches. Both VO
 * methods are disabled and return null.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class UnidadeMedidaDao extends AbstractThreadDao {

	public UnidadeMedidaDao() {

	}
 	 
 	@Override
 	public AbstractThreadBean getBean( String codigo ) throws ThreadDaoException{

		// The filial is appended as an unquoted number, while the unit code first goes through
		// StringUtil.textoDBEscape. unm_codigo is therefore handled as text, unlike the numeric
		// codes in the other lookups of this package.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = "  ).append( Variaveis.filialPadrao     );
		where.append("   and unm_codigo = " ).append( StringUtil.textoDBEscape(codigo)   );
		
		Set unidadeMedida = this.load(UnidadeMedidaBean.class, where.toString() );

		if ((unidadeMedida==null)||(unidadeMedida.size()==0)||(unidadeMedida.size()>1)) {
			return null;
		} else {
			return (UnidadeMedidaBean) unidadeMedida.toArray()[0];
		}
 		
 	} 
 	
 	/**
 	 * Same as the overridden getBean(codigo) but with the filial given by the caller; the
 	 * single-argument form declared in AbstractThreadDao always uses the default filial.
 	 */
 	public AbstractThreadBean getBean( String filial, String codigo ) throws ThreadDaoException{

		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = "  ).append( filial     );
		where.append("   and unm_codigo = " ).append( StringUtil.textoDBEscape(codigo)   );
		
		Set unidadeMedida = this.load(UnidadeMedidaBean.class, where.toString() );

		if ((unidadeMedida==null)||(unidadeMedida.size()==0)||(unidadeMedida.size()>1)) {
			return null;
		} else {
			return (UnidadeMedidaBean) unidadeMedida.toArray()[0];
		}
 		
 	} 
 	
 	@Override
 	@Deprecated 
 	public AbstractThreadVO getVO( String codigo ) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
 	
	
}
