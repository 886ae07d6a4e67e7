/*
 * Looks up rows that link a fatura to a nota fiscal, and returns a bean or VO only when exactly
 * one row matches. A row can be found by filial, fatura and nota fiscal codes or by a map of
 * columns to values. The class can also delete every link of one nota fiscal. The three-code
 * getBean then swaps the loaded fatura for a FaturaVO fetched through FaturaDao; the map-based
 * getBean does not. The single-code and filial-plus-code lookups return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaNotaFiscalVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaturaNotaFiscalDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
	
	public AbstractThreadBean getBean(String filial, String fatura, String notaFiscal) throws ThreadDaoException {
		// numero normalizes each code, so " 015 " becomes "15". Text that is not a number throws
		// NumberFormatException before any query runs.
		String where = " where fil_codigo = " + numero(filial) + " and fat_codigo = " + numero(fatura) + " and nfi_codigo = " + numero(notaFiscal) +" ";
		Set fatsNF = this.load(FaturaNotaFiscalBean.class, where);
		// Together the two size tests accept exactly one row; no match or two matches both give
		// null.
		if (fatsNF != null && fatsNF.size() != 0 && fatsNF.size() <=  1) {
			FaturaNotaFiscalBean fat = (FaturaNotaFiscalBean)fatsNF.toArray()[0];
			this.loadFaturas(fat);
			return fat;
		}
		return null;
	}
	
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	public AbstractThreadVO getVO(String filial, String fatura, String notaFiscal) throws ThreadDaoException {
		String where = " where fil_codigo = "+numero(filial)+" and fat_codigo = " + numero(fatura) + " and nfi_codigo = " + numero(notaFiscal)+" ";
		Set fatNFs = this.loadVO(FaturaNotaFiscalVO.class, where);
		if(fatNFs != null && fatNFs.size() != 0 && fatNFs.size() <= 1)
			return (AbstractThreadVO)fatNFs.toArray()[0];
		return null;
	}
	
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException,
			IllegalArgumentException, IllegalAccessException {
		return super.voToBean(vo, classeBean);
	}
	
	private void loadFaturas(FaturaNotaFiscalBean faturaNF) throws ThreadDaoException {
		FaturaDao dao = new FaturaDao();
		// Both codes are read with toString, so a bean without a filial or fatura code throws
		// NullPointerException here.
		FaturaVO fatVO = (FaturaVO)dao.getVO(faturaNF.getFilial().getCodigo().toString(), faturaNF.getFatura().getCodigo().toString());
		faturaNF.setFatura(fatVO);
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			// Each key goes into the clause verbatim as a column name, and only its value goes
			// through getValorParaBanco. For example, {fil_codigo=1, fat_codigo=9} gives two
			// equalities joined by " and ", in the map's iteration order.
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set fatNota = this.load(FaturaNotaFiscalBean.class, where);
		if (fatNota != null && fatNota.size() != 0 && fatNota.size() <= 1) {
			return (FaturaNotaFiscalBean)fatNota.toArray()[0];
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set fatNota = this.loadVO(FaturaNotaFiscalVO.class, where);
		if (fatNota != null && fatNota.size() != 0 && fatNota.size() <= 1) {
			return (FaturaNotaFiscalVO)fatNota.toArray()[0];
		}
		return null;
	}
	
	public void removerFaturasNotaFiscal(String codigoFilial, String codigoNotaFiscal) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// Removes the links of every fatura of this nota fiscal within the filial, not of a single
		// fatura.
		buf.append(" delete from faturanotafiscal ");
		buf.append("  where fil_codigo = ").append(numero(codigoFilial));
		buf.append("    and nfi_codigo = ").append(numero(codigoNotaFiscal));
		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(codigoFilial, st, buf);
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	private static String numero(String valor) {
		// Trimming comes first because BigDecimal rejects surrounding spaces. toPlainString writes
		// exponent forms out, so "1E+2" becomes "100".
		return valor == null ? null : new BigDecimal(valor.trim()).toPlainString();
	}
}
