/*
 * Looks up one TipoMaterialBean by tpm_codigo and returns it. The filial comes either from
 * Variaveis.filialPadrao or from the caller. Each lookup builds a where clause and hands it to the
 * inherited load. A result is returned only when exactly one row matches, so an unknown code and
 * an ambiguous one both come back as null. The VO accessors are switched off and return null.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.TipoMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Set;

public class TipoMaterialDao extends AbstractThreadDao {

	public TipoMaterialDao() {

	}
 	 
 	@Override
 	public AbstractThreadBean getBean( String codigo ) throws ThreadDaoException{

		// Both values are appended unquoted, so filial and codigo must already be valid numeric
		// SQL literals, and a null codigo is appended as the text null.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = "  ).append( Variaveis.filialPadrao     );
		where.append("   and tpm_codigo = " ).append( codigo   );
		
		Set tipoMaterial = this.load(TipoMaterialBean.class, where.toString() );

		// Two or more matching rows are treated like no row at all, so callers cannot tell a
		// missing tipo from a duplicated one.
		if ((tipoMaterial==null)||(tipoMaterial.size()==0)||(tipoMaterial.size()>1)) {
			return null;
		} else {
			return (TipoMaterialBean) tipoMaterial.toArray()[0];
		}
 		
 	} 
 	
 	
 	
 	/**
 	 * Same lookup as the overridden getBean(codigo), but the filial is supplied by the caller
 	 * instead of the default from Variaveis.
 	 */
 	public AbstractThreadBean getBean( String filial, String codigo ) throws ThreadDaoException{

		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = "  ).append( filial     );
		where.append("   and tpm_codigo = " ).append( codigo   );
		
		Set tipoMaterial = this.load(TipoMaterialBean.class, where.toString() );

		if ((tipoMaterial==null)||(tipoMaterial.size()==0)||(tipoMaterial.size()>1)) {
			return null;
		} else {
			return (TipoMaterialBean) tipoMaterial.toArray()[0];
		}
 		
 	} 
 	
 	@Override
 	@Deprecated 
 	public AbstractThreadVO getVO( String codigo ) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
 	
 	@Override
 	public AbstractThreadVO getVO( String filial, String codigo ) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
 	
 	 	
	
}
