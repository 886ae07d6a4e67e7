/*
 * Loads a single motivo de recoleta as a bean or a VO, either from a map of column/value pairs or
 * from a branch and a code. Branch-and-code lookups build " where fil_codigo = ... and mrc_codigo
 * = ..." with literalNumerico rendering each value. Every lookup returns an object only when
 * exactly one row matches, and null otherwise. getVO(codigo) reuses the two-argument getVO with
 * Variaveis.filialPadrao, while getBean(codigo) filters by code alone.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MotivoRecoletaVO;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MotivoRecoletaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		for (final String chave : chaves.keySet()) {
			// Each value is rendered by the inherited getValorParaBanco, not by literalNumerico,
			// so map lookups and code lookups may quote values differently.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = load(MotivoRecoletaBean.class, where);
		// Ambiguous and missing keys both give null.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (MotivoRecoletaBean) aux.toArray()[0];
		}
	}

	@Override
	public AbstractThreadVO getVO(final Map<String, Object> chaves) throws ThreadDaoException {
		final List<String> wheres = new ArrayList<>();
		for (final String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = loadVO(MotivoRecoletaVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		} else {
			return (MotivoRecoletaVO) aux.toArray()[0];
		}
	}
	
	public AbstractThreadBean getBean(final String filial, final String codigo) throws ThreadDaoException {
		// Example: filial "01" and codigo " 7 " give " where fil_codigo = 1 and mrc_codigo = 7".
		final String where = " where fil_codigo = " + literalNumerico(filial) + " and mrc_codigo = " + literalNumerico(codigo);
		final Set motivos = load(MotivoRecoletaBean.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		} else {
			return (MotivoRecoletaBean) motivos.toArray()[0];
		}
	}

	
	/**
	 * Busca o motivo de recoleta pelo c&oacute;digo, sem filtrar pela filial
	 */
	@Override
	public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
		// With no fil_codigo filter, a code that exists in two branches loads two rows, and the
		// size check below then returns null.
		final String where = " where mrc_codigo = " + literalNumerico(codigo);
		final Set motivos = load(MotivoRecoletaBean.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		} else {
			return (MotivoRecoletaBean) motivos.toArray()[0];
		}
	}

	/**
	 * Busca o motivo de recoleta na filial padr&atilde;o do sistema
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
		// The default branch goes through literalNumerico like any explicit branch.
		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Override
	public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
		final String where = " where fil_codigo = " + literalNumerico(filial) + " and mrc_codigo = " + literalNumerico(codigo);
		final Set motivos = loadVO(MotivoRecoletaVO.class, where);
		if (motivos == null || motivos.size() == 0 || motivos.size() > 1) {
			return null;
		} else {
			return (AbstractThreadVO) motivos.toArray()[0];
		}
	}

	/**
	 * Converte o valor em literal SQL: numero quando numerico, texto entre aspas caso contrario
	 */
	private static String literalNumerico(final String valor) {
		// A null makes the concatenated clause read "= null", which matches no row in SQL, so the
		// lookup returns null.
		if (valor == null) {
			return null;
		}
		try {
			// Trimming lets " 12 " parse as 12. toPlainString keeps exponent notation out of the
			// SQL, so "1E+3" is written as 1000.
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (final NumberFormatException e) {
			// Non-numeric input is quoted untrimmed with each single quote doubled, so AB'C
			// becomes 'AB''C' and the quote cannot close the literal early.
			return "'" + valor.replace("'", "''") + "'";
		}
	}
}
