/*
 * Holds one fasting-type row (filial, external lab, code, description) read from the database, and
 * builds it from the current row of a JDBC result set.
 */
package evtevex.laboratorio.util.parsers.softlab;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ExameSoftlabTipoJejum {
	
	private int codFilial;
	
	private int codLabExterno;
	
	private int codigo;
	
	private String descricao;

	public int getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(int codFilial) {
		this.codFilial = codFilial;
	}

	public int getCodLabExterno() {
		return codLabExterno;
	}

	public void setCodLabExterno(int codLabExterno) {
		this.codLabExterno = codLabExterno;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	/**
	 * Reads the row the cursor is already on, so the caller must call next() first. A null result
	 * set gives an object with zero codes and a null description, which callers treat as "not
	 * found".
	 */
	public static ExameSoftlabTipoJejum fromResultSet(ResultSet rs) throws SQLException {
		ExameSoftlabTipoJejum estj = new ExameSoftlabTipoJejum();
		if(rs != null) {
			estj.setCodFilial(rs.getInt("fil_codigo"));
			estj.setCodigo(rs.getInt("sfj_codjejum"));
			estj.setCodLabExterno(rs.getInt("lae_codigo"));
			estj.setDescricao(rs.getString("sfj_descricaojejum"));
		}
		return estj;
	}

}
