package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.MaterialColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsavel por acessar dados no banco de dados referentes ao material de
 * coleta.
 */
public class MaterialColetaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Each map entry becomes one column=value condition, and the conditions are joined with and. A
	 * record is returned only when exactly one row matches.
	 */
	@Override
	public AbstractThreadBean getBean(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		for (final String chave : chaves.keySet()) {
			// The key goes into the SQL as the column name unchanged. Only the value passes
			// through getValorParaBanco.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = load(MaterialColetaBean.class, where);
		// Zero rows and several rows both give null, so a caller cannot tell a missing record from
		// a key that matches more than one row.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (MaterialColetaBean) aux.toArray()[0];
		}
	}

	/**
	 * Same filter as getBean(Map), but it loads MaterialColetaVO and applies the same single-row
	 * rule.
	 */
	@Override
	public AbstractThreadVO getVO(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		for (final String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = loadVO(MaterialColetaVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (MaterialColetaVO) aux.toArray()[0];
		}
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MaterialColetaDao#getVO(String, String)}
		return null;
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	 */
	@Deprecated
	public AbstractThreadBean getBean(final String filial, final String codigo) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MaterialColetaDao#getVO(String, String)}
		return null;
	}
	
	/**
	 * Retorna o objeto VO referente ao material de coleta da filial
	 * @param filial c&oacute;digo da filial
	 * @param codigo c&oacute;digo do material de coleta
	 * @return material de coleta (caso exista)
	 * @throws ThreadDaoException 
	 */
	@Override
	public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
		// Both keys go through literalNumerico, so "01" and "1" build the same filter, fil_codigo
		// = 1.
		final String where = " where fil_codigo = " + literalNumerico(filial) + " and mco_codigo = " + literalNumerico(codigo);
		final Set materiais = loadVO(MaterialColetaVO.class, where);
		if (materiais == null || materiais.size() == 0 || materiais.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) materiais.toArray()[0];
		}
	}
	
	/**
	 * Retorna o objeto referente ao material de coleta da filial padrão do sistema
	 * @param codigo código do material de coleta
	 * @return material de coleta (caso exista)
	 * @throws ThreadDaoException 
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// The default branch is concatenated as is, while the code is still normalised by
		// literalNumerico.
		final String where = " where fil_codigo = " + Variaveis.filialPadrao + " and mco_codigo = " + literalNumerico(codigo);
		final Set materiais = loadVO(MaterialColetaVO.class, where);
		if (materiais == null || materiais.size() == 0 || materiais.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) materiais.toArray()[0];
		}
	}

	/**
	 * Converte o valor em literal SQL: numero quando numerico, texto entre aspas caso contrario
	 */
	private static String literalNumerico(final String valor) {
		// A null value comes back as null, and the callers' string concatenation writes it as the
		// text null.
		if (valor == null) {
			return null;
		}
		try {
			// Numeric text is trimmed and normalised, so " 007 " becomes 7 and "1E3" becomes 1000.
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (final NumberFormatException e) {
			// Other text is quoted with inner single quotes doubled, so AB'C becomes 'AB''C'. The
			// untrimmed value is used here.
			return "'" + valor.replace("'", "''") + "'";
		}
	}
	
	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	 */
	@Deprecated
	@Override
	public void delete(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	}

	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	 */
	@Deprecated
	@Override
	public void insert(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	}
	
	/** 
	 * Esse metodo nao é mais utilizado.
	 * Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	 */
	@Deprecated
	@Override
	public void update(final AbstractThreadBean bean, final String filial) {
		// Esse metodo nao é mais utilizado. Use o metodo {@link MaterialColetaDao#getVO(String, String)}
	}

}
