/*
 * Reads one loteexternorequisicao row for a filial, an origin filial, an external lab and a lot
 * number. It maps the row into a LoteExternoRequisicaoVO whose linked filial, lot, requisition,
 * lab and user objects carry only their codes. The query runs as a PreparedStatement on the
 * connection behind the caller's Statement, so the caller owns that connection. paraInteiro turns
 * each string key into an int before binding.
 */
package evtevex.model.dao.triagem;

import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoVO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoteExternoRequisicaoDao {

	public LoteExternoRequisicaoVO getLoteExternoRequisicao(String codigoFilial, String filialPadrao, String codLabExterno, 
			String numeroLote, Statement st) throws SQLException{
		
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, lex_codigo, req_codigo, ");
		sql.append("lae_codigo, fil_kodigo, leq_retornows, leq_dataestorno, usr_codestorno, leq_sequencialrequisicao ");
		sql.append("from loteexternorequisicao where fil_codigo = ?");
		sql.append(" and fil_kodigo = ?");
		sql.append(" and lae_codigo=?");
		sql.append(" and lex_codigo = ?");
		sql.append(" order by lex_codigo desc ");
		PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
		try {
		// filialPadrao binds to fil_codigo and codigoFilial to fil_kodigo, the value later stored
		// as the origin filial. Swapping the two arguments looks up a different row. A non-numeric
		// key raises SQLException before the query runs.
		ps.setInt(1, paraInteiro(filialPadrao));
		ps.setInt(2, paraInteiro(codigoFilial));
		ps.setInt(3, paraInteiro(codLabExterno));
		ps.setInt(4, paraInteiro(numeroLote));
		ResultSet rs = ps.executeQuery();
		// Only the first row is read, and no match returns null. Integer columns holding SQL NULL
		// come back as 0 from getInt, while a NULL leq_dataestorno stays null.
		if (rs.next()) {
			LoteExternoRequisicaoVO loteExternoRequisicao = new LoteExternoRequisicaoVO();
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(rs.getInt("fil_codigo"));
			loteExternoRequisicao.setFilialVO(filialVO);
			LoteExternoVO loteExterno = new LoteExternoVO();
			loteExterno.setCodigo(rs.getInt("lex_codigo"));
			loteExternoRequisicao.setLoteExternoVO(loteExterno);
			RequisicaoVO requisicao = new RequisicaoVO();
			requisicao.setCodigo(rs.getInt("req_codigo"));
			loteExternoRequisicao.setRequisicaoVO(requisicao);
			LabExternoVO labExterno = new LabExternoVO();
			labExterno.setCodigo(rs.getInt("lae_codigo"));
			loteExternoRequisicao.setLabExternoVO(labExterno);
			FilialVO filialVOK = new FilialVO();
			filialVOK.setCodigo(rs.getInt("fil_kodigo"));
			loteExternoRequisicao.setFilialOrigemVO(filialVOK);
			loteExternoRequisicao.setRetornoWS(rs.getString("leq_retornows"));
			loteExternoRequisicao.setDataEstorno(rs.getDate("leq_dataestorno"));
			UsuarioVO usuarioVO = new UsuarioVO();
			usuarioVO.setCodigo(rs.getString("usr_codestorno"));
			loteExternoRequisicao.setUsuarioEstorno(usuarioVO);
			loteExternoRequisicao.setSequencialrequisicao(rs.getInt("leq_sequencialrequisicao"));
			return loteExternoRequisicao;
		}
		return null;	
		} finally {
			// The finally block closes the PreparedStatement on every path, including the early
			// return and a failed bind or query. Under JDBC, closing the statement also closes its
			// ResultSet.
			ps.close();
		}
	}

	/**
	 * Converts a string key to an int for binding and reports bad input as SQLException, so
	 * callers deal with a single exception type.
	 */
	private static int paraInteiro(String valor) throws SQLException {
		try {
			// The value is trimmed first, so " 42 " gives 42. Both null and "42a" make parseInt
			// throw NumberFormatException, which is rethrown as SQLException naming the rejected
			// value.
			return Integer.parseInt(valor == null ? null : valor.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Valor numérico inválido: " + valor);
		}
	}

}
