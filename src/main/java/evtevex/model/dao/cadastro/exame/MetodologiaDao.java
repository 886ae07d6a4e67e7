package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Respons&aacute;vel por acessar dados no banco de dados referentes a tabela METODOLOGIA
 */
public class MetodologiaDao extends AbstractThreadDao {

	/**
	 * @deprecated Use {@link MetodologiaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MetodologiaDao#getVO(String, String) }
		return null;
	}

	/**
	 * @deprecated Use {@link MetodologiaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	public AbstractThreadBean getBean(final String filial, final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MetodologiaDao#getVO(String, String) }
		return null;
	}

	@Override
	public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
		// Branch and code both go through literalNumerico, so "01" and "1" select the same row.
		final String where = " where fil_codigo = " + literalNumerico(filial) + " and met_codigo = " + literalNumerico(codigo);
		final Set metodos = loadVO(MetodologiaVO.class, where);
		// Anything other than exactly one matching row returns null.
		if (metodos == null || metodos.size() == 0 || metodos.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) metodos.toArray()[0];
		}
	}

	/**
	 * Retorna a metodologia da filial padr&atilde;o do sistema
	 * @param codigo c&oacute;digo da metodologia
	 * @return metodologia (caso exista)
	 * @throws ThreadDaoException
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// The default branch is concatenated without conversion. Only the code is normalised by
		// literalNumerico.
		final String where = " where fil_codigo = " + Variaveis.filialPadrao + " and met_codigo = " + literalNumerico(codigo);
		final Set metodos = loadVO(MetodologiaVO.class, where);
		if (metodos == null || metodos.size() == 0 || metodos.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) metodos.toArray()[0];
		}
	}

	/**
	 * @deprecated Use {@link MetodologiaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void delete(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MetodologiaDao#getVO(String, String) }
	}

	/**
	 * @deprecated Use {@link MetodologiaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void insert(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MetodologiaDao#getVO(String, String) }
	}

	/**
	 * @deprecated Use {@link MetodologiaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void update(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MetodologiaDao#getVO(String, String) }
	}	
						
	/**
	 * Retorna a lista de c&oacute;digos relacionados com a metodologia
	 * @param filial
	 * @param exame	: c&oacute;digo do exame
	 * @param material : c&oacute;digo do material
	 * @return lista de c&oacute;digos relacionados com a metodologia
	 * @throws SQLException
	 */
	public List<String> retornaCodigoMetodologia(final String filial, final String exame, final int material) throws SQLException {
		// The list holds the method codes linked to this exam and material through the branch's
		// layouts. It is empty when nothing matches.
		final List<String> codigoMetodologia = new ArrayList<>();
		final StringBuilder buf = new StringBuilder();
		buf.append(" select ");
		buf.append("       met.met_codigo ");
		buf.append("       ,met.met_descricao ");
		buf.append("   from examelayoutmetodo ela ");
		buf.append("   join metodologia met on ela.fil_codigo = met.fil_codigo and ela.met_codigo = met.met_codigo ");
		buf.append("   join layout lay on ela.fil_codigo = lay.fil_codigo and ela.lay_codigo = lay.lay_codigo  ");
		buf.append(" where ela.fil_codigo = ");
		buf.append(literalNumerico(filial));
		// The database uppercases the exam code before comparing, so lower-case input still
		// matches an upper-case stored code.
		buf.append(" and ela.exa_codigo = upper('");
		// aspas simples duplicadas para nao fechar o literal SQL
		buf.append(exame == null ? null : exame.replace("'", "''"));
		buf.append("') and ela.mco_codigo = ");
		// material is an int, so it goes in as a plain number with no quoting.
		buf.append(material);
		// Grouping collapses the rows repeated when one method is linked through several layouts,
		// so each code appears once.
		buf.append(" group by  met.met_codigo, met.met_descricao ");
		Conexao.getStatement();
		final ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		// Without an order by, the list follows whatever order the database returns.
		while (rs.next()) {
			codigoMetodologia.add(rs.getString("met_codigo"));
		}
		return codigoMetodologia;
	}

	/**
	 * Retorna a descri&ccedil;&atilde;o da metodologia
	 * @param filial
	 * @param exame : c&oacute;digo do exame
	 * @param material : c&oacute;digo do material de coleta
	 * @param codigo : c&oacute;digo da metodologia
	 * @return metodologia
	 * @throws SQLException
	 */
	public String retornaDescricaoMetodologia(final String filial, final String exame, final String material, final String codigo) throws SQLException {
		// The empty string is the result when no row matches.
		String descricaoMetodologia = "";
		final StringBuilder buf = new StringBuilder();
		buf.append(" select ");
		buf.append("       met.met_codigo ");
		buf.append("       ,met.met_descricao ");
		buf.append("   from examelayoutmetodo ela ");
		buf.append("   join metodologia met on ela.fil_codigo = met.fil_codigo and ela.met_codigo = met.met_codigo ");
		buf.append("   join layout lay on ela.fil_codigo = lay.fil_codigo and ela.lay_codigo = lay.lay_codigo  ");
		buf.append(" where ela.fil_codigo = ");
		buf.append(literalNumerico(filial));
		buf.append(" and ela.exa_codigo = upper('");
		// aspas simples duplicadas para nao fechar o literal SQL
		buf.append(exame == null ? null : exame.replace("'", "''"));
		buf.append("') and ela.mco_codigo = ");
		// Here material is a String, so it goes through literalNumerico, unlike the int in
		// retornaCodigoMetodologia.
		buf.append(literalNumerico(material));
		buf.append(" and met.met_codigo = ");
		buf.append(literalNumerico(codigo));
		buf.append(" group by  met.met_codigo, met.met_descricao ");
		Conexao.getStatement();
		final ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		// If several rows come back, the description from the last row read is kept.
		while (rs.next()) {
			descricaoMetodologia = rs.getString("met_descricao");
		}
		return descricaoMetodologia;
	}

	/**
	 * Converte o valor em literal SQL: numero quando numerico, texto entre aspas caso contrario
	 */
	private static String literalNumerico(final String valor) {
		if (valor == null) {
			return null;
		}
		try {
			// Numeric text is trimmed and normalised, so " 007 " becomes 7 and "1E3" becomes 1000.
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (final NumberFormatException e) {
			// Other text is quoted with single quotes doubled, so AB'C becomes 'AB''C'. It is not
			// trimmed.
			return "'" + valor.replace("'", "''") + "'";
		}
	}
}
