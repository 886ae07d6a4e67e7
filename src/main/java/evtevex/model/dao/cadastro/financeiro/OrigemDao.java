/*
 * Reads origin records per branch, either the branch's default origins or a single origin by code.
 * Lookups by code return one bean or value object, or null when the match is missing or ambiguous.
 * The two Set-returning getOrigemPadrao overloads catch every exception, log it through
 * ErrorLogger and return null, while the other methods propagate ThreadDaoException. The local
 * loadVO(String) runs the OrigemVO query itself instead of going through the inherited generic
 * loader.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.OrigemBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class OrigemDao extends AbstractThreadDao {
	
	/**
	 * Returns the branch's default origins other than the given code; a non-empty result means
	 * another origin of that branch is also flagged as default.
	 */
	public Set getOrigemPadrao(String codFilial, String  codigo){
	    Statement st = Conexao.getStatement();
	    Set beans = new HashSet();
	    try {
	    	StringBuilder buf = new StringBuilder();
	    	buf.append(" where fil_codigo = ").append(codFilial);
	    	// The code is quoted through textoDBEscape, while the branch code is appended as a
	    	// bare number.
	    	buf.append("  and opc_codigo <> ").append(StringUtil.textoDBEscape(codigo));
	    	buf.append("  and opc_padrao = true ");
	    	
	    	beans = this.load(OrigemBean.class, buf.toString());
	        
	    } catch (final Exception e) {
			// Failures are logged and turned into null, so null means an error and an empty set
			// means no default was found.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "OrigemService: 166");
			return null;
		} finally {
	        Conexao.fecharStatement(st);
	    }
	
	    return beans;
	}

	public Set getOrigemPadrao(String codFilial){
	    Statement st = Conexao.getStatement();
	    Set beans = new HashSet();
	    try {
	    	StringBuilder buf = new StringBuilder();
	    	buf.append(" where fil_codigo = ").append(codFilial);
	    	buf.append("  and opc_padrao = true ");
	    	
	    	beans = this.load(OrigemBean.class, buf.toString());
	        
	    } catch (final Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "OrigemService: 166");
			return null;
		} finally {
	        Conexao.fecharStatement(st);
	    }
	
	    return beans;
	}

	public AbstractThreadBean getBean(String codigoFilial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoFilial
				+ " and opc_codigo = " + StringUtil.textoDBEscape(codigo);
		Set origens = load(OrigemBean.class, where);
		if (origens == null || origens.size() == 0 || origens.size() > 1) {
			return null;
		}
		return (OrigemBean) origens.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Without a branch filter, a code used in more than one branch returns null.
		Set origens = load(OrigemBean.class, " where opc_codigo = " + StringUtil.textoDBEscape(codigo));
		if (origens == null || origens.size() == 0 || origens.size() > 1) {
			return null;
		}

		return (OrigemBean) origens.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigoFilial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoFilial + " and opc_codigo = "
				+ StringUtil.textoDBEscape(codigo);
		Set origens = loadVO(OrigemVO.class, where);
		if (origens == null || origens.size() == 0 || origens.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) origens.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and opc_codigo = "
				+ StringUtil.textoDBEscape(codigo);
		Set origens = loadVO(OrigemVO.class, where);
		if (origens == null || origens.size() == 0 || origens.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) origens.toArray()[0];
	}

	/**
	 * filial and its code must be non-null; null is returned when the branch has no default origin
	 * or has more than one.
	 */
	public AbstractThreadVO getOrigemPadrao(FilialVO filial)  throws ThreadDaoException {
		String where = " where fil_codigo = " + Integer.toString(filial.getCodigo().intValue())
				+ " and opc_padrao is true";
		
		Set origens = loadVO(OrigemVO.class, where);
		if (origens == null || origens.size() == 0 || origens.size() > 1) {
			return null;
		}

		return (AbstractThreadVO) origens.toArray()[0];
	}
	
	/**
	 * Builds the SQL with getSql and creates an OrigemVO for each row through its first public
	 * constructor, which must take no arguments. popularDadosBean fills each object, and the
	 * LinkedHashSet keeps the row order.
	 */
	public Set loadVO(String where) throws ThreadDaoException {
		LinkedHashSet beans = new LinkedHashSet();
		AbstractThreadVO b;
		String sql = getSql(OrigemVO.class, where);
		Statement st = null;
		ResultSet rs;
		try {
			st = Conexao.getStatement();
			rs = st.executeQuery(sql.toString());
			while (rs.next()) {
				b = (OrigemVO) OrigemVO.class.getConstructors()[0].newInstance();
				popularDadosBean(b, rs);
				beans.add(b);
			}
		} catch (SQLException e) {
			// SQL errors carry the failing statement text; other errors, such as reflection
			// failures, carry only their message.
			throw new ThreadDaoException(e.getMessage() + "\n" + sql.toString());
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			Conexao.fecharStatement(st);
		}
		return beans;
	}

}
