/*
 * Finds a single MaterialIdentificadoBean by filial, cel_codigo and mid_codigo, with an optional
 * filter for records still without a return. The one-key getBean and getVO and the two-key getVO
 * return null without querying, so only the three-key methods reach the database.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Set;

public class MaterialIdentificadoDao extends AbstractThreadDao {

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

	public AbstractThreadBean getBean(String filial, String codigoCelula, String codigo) throws ThreadDaoException {
		
		// The three keys go into the where text unchanged. Filial 2, cel_codigo 7 and code 30 give
		// fil_codigo = 2, cel_codigo = 7 and mid_codigo = 30.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cel_codigo = ").append(codigoCelula);
		where.append("   and mid_codigo = ").append(codigo);
		
		Set matIdent =  this.load(MaterialIdentificadoBean.class, where.toString());
		
		// The bean is returned only when the keys match exactly one row; none or several give
		// null.
		if (matIdent != null && matIdent.size() != 0 &&
				matIdent.size() <= 1) {
					return (MaterialIdentificadoBean) matIdent.toArray()[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Adds three filters to the plain three-key lookup. mid_inutilizado must be false, and both
	 * mid_dataretorno and usr_codretorno must be NULL. A record that is marked inutilizado or has
	 * any return data therefore gives null here, although getBean still finds it.
	 */
	public AbstractThreadBean getBeanSomenteNaoRecebidos(String filial, String codigoCelula, String codigo) throws ThreadDaoException {
		
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cel_codigo = ").append(codigoCelula);
		where.append("   and mid_codigo = ").append(codigo);
		where.append("   and mid_inutilizado = false ");
		where.append("   and mid_dataretorno IS NULL ");
		where.append("   and usr_codretorno IS NULL ");
		
		Set matIdent =  this.load(MaterialIdentificadoBean.class, where.toString());
		
		if (matIdent != null && matIdent.size() != 0 &&
				matIdent.size() <= 1) {
					return (MaterialIdentificadoBean) matIdent.toArray()[0];
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

}
