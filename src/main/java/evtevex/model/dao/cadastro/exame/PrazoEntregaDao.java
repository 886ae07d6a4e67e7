package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Respons&aacute;vel por acessar dados no banco de dados referentes a tabela PRAZOENTREGA
 */
public class PrazoEntregaDao extends AbstractThreadDao {

	/**
	 * @deprecated use {@link PrazoEntregaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link PrazoEntregaDao#getVO(String, String) }
		return null;
	}
	
	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link PrazoEntregaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	public AbstractThreadBean getBean(final String filial, final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link PrazoEntregaDao#getVO(String, String) }
		return null;
	}

	@Override
	public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
		// Both keys go through literalNumerico, so "01" and "1" build the same filter. Anything
		// other than one matching row returns null.
		final String where = " where fil_codigo = " + literalNumerico(filial) + " and prz_codigo = " + literalNumerico(codigo);
		final Set prazos = loadVO(PrazoEntregaVO.class, where);
		if (prazos == null || prazos.size() == 0 || prazos.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) prazos.toArray()[0];
		}
	}

	/**
	 * Busca o prazo de entrega na filial padr&atilde;o do sistema
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// The default branch is placed in the SQL as is, while the code is normalised by
		// literalNumerico.
		final String where = " where fil_codigo = " + Variaveis.filialPadrao + " and prz_codigo = " + literalNumerico(codigo);
		final Set prazos = loadVO(PrazoEntregaVO.class, where);
		// Duplicates for the same branch and code are treated the same as no match.
		if (prazos == null || prazos.size() == 0 || prazos.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) prazos.toArray()[0];
		}
	}

	/**
	 * Converte o valor em literal SQL: numero quando numerico, texto entre aspas caso contrario
	 */
	private static String literalNumerico(final String valor) {
		// A null value comes back as null, and the callers' concatenation writes it as the text
		// null.
		if (valor == null) {
			return null;
		}
		try {
			// Numeric text is trimmed and normalised, so " 007 " becomes 7 and "1E3" becomes 1000.
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (final NumberFormatException e) {
			// Other text is quoted with inner single quotes doubled, so AB'C becomes 'AB''C'. The
			// untrimmed value is used.
			return "'" + valor.replace("'", "''") + "'";
		}
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link PrazoEntregaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void delete(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link PrazoEntregaDao#getVO(String, String) }
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link PrazoEntregaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void insert(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link PrazoEntregaDao#getVO(String, String) }
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link PrazoEntregaDao#getVO(java.lang.String, java.lang.String) }
	 */
	@Deprecated
	@Override
	public void update(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link PrazoEntregaDao#getVO(String, String) }
	}

}
