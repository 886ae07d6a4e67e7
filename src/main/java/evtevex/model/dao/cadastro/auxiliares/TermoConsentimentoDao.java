/*
 * Reads consent terms and their layout models straight over JDBC, using a Statement taken from
 * Conexao and hand-built SQL filtered by filial. Active terms are listed from termoconsentimento.
 * Models are read from modelotermoconsentimento, joined to layout for the layout code and
 * description. Every method closes its Statement through Conexao.fecharStatement on the normal
 * path. The methods wrapped in try/catch print the exception and return whatever was gathered so
 * far, or an empty default. The others let SQLException reach the caller.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Conexao;
import evtevex.model.vo.cadastro.auxiliares.ModeloTermoConsentimentoVO;
import evtevex.model.vo.cadastro.auxiliares.TermoConsentimentoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class TermoConsentimentoDao {
	
	/**
	 * Rows are returned in mtc_codigo order and only where mtc_inativo is false, so every returned
	 * VO has inativo false. If an exception occurs midway, the rows read before it are still
	 * returned.
	 */
	public ArrayList<TermoConsentimentoVO> getTermos(String filial) throws SQLException {
		ArrayList<TermoConsentimentoVO> listaTermos = new ArrayList<TermoConsentimentoVO>();
		Statement st = Conexao.getStatement();
		
		try {			
			StringBuilder buf = new StringBuilder();
			buf.append(" SELECT mtc_codigo, mtc_descricao, mtc_inativo ");
			buf.append(" FROM termoconsentimento ");
			buf.append(" WHERE fil_codigo = ").append(StringUtil.textoDBEscape(filial));
			buf.append(" AND mtc_inativo = false");
			buf.append(" ORDER BY mtc_codigo");
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()){
				TermoConsentimentoVO termoVO = new TermoConsentimentoVO();
				termoVO.setCodigo(rs.getInt("mtc_codigo"));
				termoVO.setDescricao(rs.getString("mtc_descricao"));
				termoVO.setInativo(rs.getBoolean("mtc_inativo"));
				listaTermos.add(termoVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
		return listaTermos;
	}
	
	/**
	 * Returns null when no row has this filial and code. An inactive term is still returned,
	 * because there is no mtc_inativo filter here.
	 */
	public TermoConsentimentoVO getTermoConsentimento(String filial, int codigo) throws SQLException {
		TermoConsentimentoVO termoVO = null;
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();

		buf.append(" SELECT mtc_codigo, mtc_descricao, mtc_inativo ");
		buf.append(" FROM termoconsentimento ");
		buf.append(" WHERE fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		// The code is an int and is appended unquoted, while filial goes through textoDBEscape.
		buf.append(" AND mtc_codigo = ").append(codigo);
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next()){
			termoVO = new TermoConsentimentoVO();
			termoVO.setCodigo(rs.getInt("mtc_codigo"));
			termoVO.setDescricao(rs.getString("mtc_descricao"));
			termoVO.setInativo(rs.getBoolean("mtc_inativo"));
		}
		Conexao.fecharStatement(st);
		return termoVO;
	}

	/**
	 * Lists the models of one term in layout-code order. The LEFT JOIN to layout keeps models
	 * without a matching layout; for those rows getInt returns 0 for lay_codigo and getString
	 * returns null for the description.
	 */
	public ArrayList<ModeloTermoConsentimentoVO> buscarModelosTermo(String filial, String codigo) {		
		Statement st = Conexao.getStatement();
		ArrayList<ModeloTermoConsentimentoVO> listaModelos = new ArrayList<ModeloTermoConsentimentoVO>();

		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" SELECT a.mtc_codigo, b.lay_codigo, b.lay_descricao, a.mmt_tipo, a.mmt_formato, a.mmt_padrao ");
			buf.append(" FROM modelotermoconsentimento a ");
	        buf.append(" LEFT JOIN layout b ON a.lay_codigo = b.lay_codigo AND a.fil_codigo = b.fil_codigo ");
	        buf.append(" LEFT JOIN termoconsentimento c ON a.mtc_codigo = c.mtc_codigo AND a.fil_codigo = c.fil_codigo ");
	        buf.append(" WHERE a.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
	        buf.append(" AND a.mtc_codigo = ").append(StringUtil.textoDBEscape(codigo));
	        buf.append(" ORDER BY a.mtc_codigo, b.lay_codigo ");
	
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()){
				ModeloTermoConsentimentoVO modelo = new ModeloTermoConsentimentoVO();
				modelo.setCodigo(rs.getInt("mtc_codigo"));
				// The model's format text goes into setLayout, while setCodLayout and setDescricao
				// come from the layout table.
				modelo.setCodLayout(rs.getInt("lay_codigo"));
				modelo.setDescricao(rs.getString("lay_descricao"));
				modelo.setTipo(rs.getString("mmt_tipo"));
				modelo.setLayout(rs.getString("mmt_formato"));
				modelo.setModeloPadrao(rs.getBoolean("mmt_padrao"));
				listaModelos.add(modelo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
		return listaModelos;
	}

	/**
	 * Returns the codes of the active terms for the filial, not a count. The order is whatever the
	 * database gives, since the query has no ORDER BY.
	 */
	public ArrayList<Integer> getQtdTermosDisponiveis(String filial) {
		Statement st = Conexao.getStatement();
		ArrayList<Integer> termos = new ArrayList<Integer>();

		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" SELECT mtc_codigo FROM termoconsentimento ");
	        buf.append(" WHERE fil_codigo = ").append(StringUtil.textoDBEscape(filial));
	        buf.append(" AND mtc_inativo = false ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				termos.add(rs.getInt("mtc_codigo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
		return termos;
	}

	/**
	 * Always returns a VO. When no model matches layout, term and filial, its tipo and layout
	 * fields are left as the constructor sets them. SQLException from the query propagates to the
	 * caller.
	 */
	public ModeloTermoConsentimentoVO pesquisarModeloSelecionado(String filial, String codigoModelo, String codigo) throws SQLException {
		Statement st = Conexao.getStatement();
		ModeloTermoConsentimentoVO modelo = new ModeloTermoConsentimentoVO();
		
		StringBuilder buf = new StringBuilder();
		buf.append(" SELECT mmt_tipo, mmt_formato FROM modelotermoconsentimento WHERE lay_codigo = ").append(StringUtil.textoDBEscape(codigoModelo));
		buf.append(" AND mtc_codigo = ").append(StringUtil.textoDBEscape(codigo));
		buf.append(" AND fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// Only the first matching row is read, and any further rows are ignored.
		if (rs.next()){
			modelo.setLayout(rs.getString("mmt_formato"));
			modelo.setTipo(rs.getString("mmt_tipo"));
		}
		
		rs.close();
		Conexao.fecharStatement(st);
		return modelo;
	}

	/**
	 * Returns an empty string when no model matches or when the query fails. A non-empty result
	 * therefore means a row was found with a non-empty type.
	 */
	public String getTipoTermo(String filial, String codigoModelo, String codigo) {
		String tipoTermo = "";
		Statement st = Conexao.getStatement();
		
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" SELECT mmt_tipo FROM modelotermoconsentimento WHERE lay_codigo = ").append(StringUtil.textoDBEscape(codigoModelo));
			buf.append(" AND mtc_codigo = ").append(StringUtil.textoDBEscape(codigo));
			buf.append(" AND fil_codigo = ").append(StringUtil.textoDBEscape(filial));
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()){
				tipoTermo = rs.getString("mmt_tipo");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			Conexao.fecharStatement(st);
		}
		return tipoTermo;
	}	
}
