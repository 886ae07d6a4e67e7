/*
 * Reads ExameSetor records by a map of key columns, and deletes an exam's ese_default rows for a
 * filial. getBean and getVO keep only a unique match, getSetoresExameVO returns every match, and
 * the String-based lookups return null. removeSetorPadraoExame builds its own DELETE and runs it
 * through Conexao.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameSetorBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameSetorDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = load(ExameSetorBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;
		return (ExameSetorBean) aux.toArray()[0];
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = loadVO(ExameSetorVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;
		return (ExameSetorVO) aux.toArray()[0];
	}
	
	/**
	 * For the given filial and exam code, deletes only the rows where the bare ese_default
	 * condition holds. For example, filial ' 12 ' is trimmed and parsed to 12, and exam code A'B
	 * is written as 'A''B'.
	 */
	public void removeSetorPadraoExame(String filial, String codigoExame) throws SQLException{
		// aspas simples duplicadas para não quebrar o literal SQL
		String codigoExameEscapado = codigoExame == null ? null : codigoExame.replace("'", "''");
		long codigoFilial;
		try {
			// A null filial reaches Long.parseLong as null, which throws NumberFormatException. As
			// a result, a null, blank or non-numeric filial surfaces as SQLException before any
			// SQL is built.
			codigoFilial = Long.parseLong(filial == null ? null : filial.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Filial inválida: " + filial);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from examesetor ");
		buf.append( "  where fil_codigo = " ).append( codigoFilial );
		buf.append( "    and exa_codigo = '" ).append( codigoExameEscapado ).append( "' ");
		buf.append( "    and ese_default " );
		
		Statement st = Conexao.getStatement();
		try {
			// The raw filial string, not the parsed number, is passed to Conexao; the finally
			// block closes the statement even if the update throws.
			Conexao.executeUpdate(filial, st, buf.toString());
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	public ArrayList<ExameSetorVO> getSetoresExameVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = load(ExameSetorVO.class, where);
		// Unlike getVO, several matches are kept. No match gives null instead of an empty list,
		// and the list follows the loaded set's iteration order.
		if (aux == null || aux.size() == 0) return null;
		
		return new ArrayList<ExameSetorVO>(aux);
	}
}
