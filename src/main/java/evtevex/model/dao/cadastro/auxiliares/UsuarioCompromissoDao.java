/*
 * Loads user-commitment records through a column-name-to-value map, as
 * ThreadBeanDaoMultiplasChaves requires, returning a bean or VO only when exactly one row matches.
 * It also offers a static helper that draws the next value from a PostgreSQL sequence whose name
 * is derived from a table name, using a Statement the caller supplies. The code-based and
 * filial-based getters return null.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.configuracao.UsuarioCompromissoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioCompromissoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsuarioCompromissoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Builds " where col=value and ..." from the map, with values converted by getValorParaBanco.
	 * It returns null unless load yields a single bean.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(UsuarioCompromissoBean.class, where);
		if ((aux != null) && (aux.size() != 0) && (aux.size() <= 1))
			return (UsuarioCompromissoBean)(AbstractThreadBean)aux.toArray()[0];
		else
			return null;
		
	}

	/**
	 * Identical filter to getBean, loaded as UsuarioCompromissoVO. Zero or several matches return
	 * null.
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(UsuarioCompromissoVO.class, where);
		if ((aux != null) && (aux.size() != 0) && (aux.size() <= 1))
			return (UsuarioCompromissoVO)(AbstractThreadVO)aux.toArray()[0];
		else
			return null;
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
	
	/**
	 * The caller owns the Statement and its connection, which lets the sequence value be drawn on
	 * a Statement the caller already holds. The value comes back as a String from column 1.
	 */
	public static String getSequenciaCompromisso(Statement st, String tabela) throws SQLException {
		if (st != null) {
			// The sequence name is the table name plus a fixed suffix. For example, tabela
			// "usuariocompromisso" gives "usuariocompromisso_uco_codigo_seq".
			String sequencia = tabela + "_uco_codigo_seq";
			// nextval advances the PostgreSQL sequence, so each call consumes a value even if the
			// caller never uses it.
			ResultSet rs = st.executeQuery("select nextval('" + sequencia + "')");
			if (rs.next()) {
				return rs.getString(1);
			} else {
				// A nextval query normally returns one row. An empty result is reported as an
				// SQLException naming the sequence.
				throw new SQLException("A sequencia \"" + sequencia + "\" não foi gerada.");
			}
		} else {
			// A null Statement is rejected with an SQLException rather than a
			// NullPointerException.
			throw new SQLException("O Statement da geração da sequencia está NULL.");
		}
	}

}
