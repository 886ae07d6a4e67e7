/*
 * Holds one examessoftlab row: branch, external lab and exam code identify it, while description,
 * abbreviation and the exam's full JSON ride along. Instances are built from a ResultSet, from a
 * TipoDeExameDTO or from JSON. getTipoExame decodes the stored JSON with Jackson for the
 * configuration dialog. getExames loads every row for one branch and lab into an ordered set.
 */
package evtevex.laboratorio.util.parsers.softlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class ExameSoftLab {
	private int codFilial;
	private int codLabExterno;
	private String codigo;
	private String descricao;
	private String abreviacao;
	private String json;

	public ExameSoftLab() {
	}
	
	public ExameSoftLab(int codFilial, int codLabExterno, String codigo) {
		this.codFilial = codFilial;
		this.codLabExterno = codLabExterno;
		this.codigo = codigo;	
	}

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

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getAbreviacao() {
		return abreviacao;
	}

	public void setAbreviacao(String abreviacao) {
		this.abreviacao = abreviacao;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * Parses strictly, rejecting any content after the JSON object; on any parse failure the
	 * freshly built empty DTO is returned instead.
	 */
	public TipoDeExameDTO getTipoExame() {
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
		TipoDeExameDTO dto = new TipoDeExameDTO();
		try {
			dto = mapper.readValue(json, TipoDeExameDTO.class);
		} catch (Exception e) {

		}
		return dto;
	}
	
	/**
	 * Maps the columns selected by getExames; the caller must already have moved rs onto a row.
	 */
	public static ExameSoftLab fromResultSet(ResultSet rs) throws SQLException {
		ExameSoftLab exameSoftLab = new ExameSoftLab();

		exameSoftLab.setAbreviacao(rs.getString("sft_abreviacao"));
		exameSoftLab.setCodLabExterno(rs.getInt("lae_codigo"));
		exameSoftLab.setCodigo(rs.getString("sft_codexame"));
		exameSoftLab.setCodFilial(rs.getInt("fil_codigo"));
		exameSoftLab.setDescricao(rs.getString("sft_descricaoexame"));
		exameSoftLab.setJson(rs.getString("sft_json"));

		return exameSoftLab;
	}
	
	/**
	 * Fields are filled only when the DTO exists and carries its stored JSON; otherwise a blank
	 * instance with zero ids is returned. codConvenio becomes the external lab code, and a
	 * non-numeric codFilial makes Integer.valueOf throw to the caller.
	 */
	public static ExameSoftLab fromTipoDeExameDTO(TipoDeExameDTO dto, String codFilial, int codConvenio) {
		ExameSoftLab exameSoftLab = new ExameSoftLab();

		if(!Objects.isNull(dto) && !Funcoes.textoVazio(dto.getJsonExameSoftLab())) {
			exameSoftLab.setAbreviacao(dto.getAbreviacao());
			exameSoftLab.setCodigo(dto.getCodigo());
			exameSoftLab.setCodLabExterno(codConvenio);
			exameSoftLab.setCodFilial(Integer.valueOf(codFilial));
			exameSoftLab.setDescricao(dto.getDescricao());
			exameSoftLab.setJson(dto.getJsonExameSoftLab());
		}

		return exameSoftLab;
	}
	
	/**
	 * hashCode and equals both use only branch, lab and code, keeping set membership consistent
	 * while description, abbreviation and JSON are ignored.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(codLabExterno, codigo, codFilial);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExameSoftLab other = (ExameSoftLab) obj;
		return codLabExterno == other.codLabExterno && Objects.equals(codigo, other.codigo) && codFilial == other.codFilial;
	}

	/**
	 * Same strict Jackson decode as getTipoExame; on failure an empty instance comes back rather
	 * than an exception.
	 */
	public static ExameSoftLab fromJson(String json) {
		ExameSoftLab dto = new ExameSoftLab();
		try {
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
			dto = mapper.readValue(json, ExameSoftLab.class);
		} catch (Exception e) {
			
		}
		return dto;
	}
	
	/**
	 * Every field is read from its column, with the JSON kept as is. The LinkedHashSet keeps
	 * sft_codexame order and drops entries equal by filial, lab and code.
	 */
	public static Set<ExameSoftLab> getExames(int filial, int codigoLabExterno) {
		Set<ExameSoftLab> exames = new LinkedHashSet<>();
		String sql = "select fil_codigo, lae_codigo, sft_codexame, sft_descricaoexame, sft_abreviacao, sft_json from examessoftlab where fil_codigo = ? and lae_codigo = ? order by sft_codexame ";

		// Errors are shown through ErrorLogger and the exams gathered so far are returned; the
		// statement is closed on every path, and a failure to close is only printed.
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try {
			prst.setInt(1, filial);
			prst.setInt(2, codigoLabExterno);
			ResultSet rs = null;
			try {
				rs = prst.executeQuery();
				while (rs.next()) {
					exames.add(fromResultSet(rs));
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSoftLab");
		} finally {
			try {
				prst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exames;
	}
}
