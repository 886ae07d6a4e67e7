/*
 * Reads and writes three tables keyed by filial and external-lab code: Softlab exams, Softlab
 * fasting types, and the links between exam, collection material and external lab. Every method
 * uses the caller's Statement. Reads build SQL by string concatenation and map rows to objects.
 * Writes fill a SalvaDados and hand it to DBUtil.gravaAutoCopia. The save methods first call the
 * matching single-row lookup and pick INSERT or UPDATE from its result. That is why those lookups
 * return an empty object instead of null when nothing matches.
 */
package evtevex.laboratorio.util.parsers.softlab;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.softlab.dto.IdentificacaoSoftLabDTO;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ExamesSoftLabDAO {
	
	/**
	 * Returns every exam for the filial and lab, or an empty list when none match.
	 */
	public List<ExameSoftLab> pesquisarTodosPorFilialELabExterno(Statement st, String codFilial, Integer codLabExterno)
			throws SQLException {
		StringBuilder sql = new StringBuilder("select fil_codigo, lae_codigo, sft_codexame, "
				+ "sft_descricaoexame, sft_abreviacao, sft_json from examessoftlab");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		
		ResultSet rs = st.executeQuery(sql.toString());
		List<ExameSoftLab> examesSoftLab = new ArrayList<ExameSoftLab>();
		while(rs.next()) {
			ExameSoftLab exameSoftLab = ExameSoftLab.fromResultSet(rs);
			examesSoftLab.add(exameSoftLab);
		}
		return examesSoftLab;
	}

	/**
	 * Gives a fresh ExameSoftLab with unset fields when no row matches, so salvarOuAtualizarExames
	 * can test its JSON without a null check. Only the first row is used if several match.
	 */
	public ExameSoftLab pesquisarPorFilialConvenioECodExameSoftLab(Statement st, String codFilial, int codLabExterno,
			String codExameSoftLab) throws SQLException {
		StringBuilder sql = new StringBuilder("select fil_codigo, lae_codigo, sft_codexame, "
				+ "sft_descricaoexame, sft_abreviacao, sft_json from examessoftlab");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		// The exam code is a text column, so it goes through StringUtil.textoDBEscape. The two
		// numeric keys are appended directly.
		sql.append(" and sft_codexame = ").append(StringUtil.textoDBEscape(codExameSoftLab));
		
		ResultSet rs = st.executeQuery(sql.toString());
		ExameSoftLab exameSoftLab = new ExameSoftLab();
		if(rs.next()) {
			exameSoftLab = ExameSoftLab.fromResultSet(rs);
		}
		rs.close();
		return exameSoftLab; 
	}

	/**
	 * Returns 3 when an existing exam was updated and 2 when a new one was inserted. Callers can
	 * use this to tell the two outcomes apart.
	 */
	public int salvarOuAtualizarExames(Statement st, String codFilial, int codLabExterno, ExameSoftLab exameSoftLab)
			throws SQLException, SalvaDadosException {
		ExameSoftLab exameNoBanco = pesquisarPorFilialConvenioECodExameSoftLab(st, codFilial, codLabExterno,
				exameSoftLab.getCodigo());

		int status = 0;

		SalvaDados salvar = new SalvaDados(IntegracaoLabExternoUtil.TABELAS[17]);
		// Existence is judged by whether the stored row has non-empty JSON, not by whether a row
		// was found. A stored row whose JSON is empty therefore leads to an INSERT.
		if (!Funcoes.textoVazio(exameNoBanco.getJson())) {
			salvar.setOperacao(SalvaDados.UPDATE);
			status = 3;
		} else {
			salvar.setOperacao(SalvaDados.INSERT);
			status = 2;
		}
		
		
		// The true in the fourth argument appears only on the three identifying columns, the same
		// ones the lookup filters on. The data columns carry true in the third argument instead.
		salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codLabExterno);
		salvar.adicionaCampo("sft_codexame", 0, false, true, exameSoftLab.getCodigo());
		salvar.adicionaCampo("sft_descricaoexame", 0, true, false, exameSoftLab.getDescricao());
		salvar.adicionaCampo("sft_abreviacao", 0, true, false, exameSoftLab.getAbreviacao());
		// Single quotes are doubled, as in an SQL string literal, so JSON text like it's is stored
		// as it''s. Only the JSON column is escaped here.
		String json = exameSoftLab.getJson().replace("'", "''");
		salvar.adicionaCampo("sft_json", 0, true, false, json);
		
		// Every write in this class goes through gravaAutoCopia, with the filial column name and
		// the ParametrosGerais.getCopiaLabExterno() setting.
		DBUtil.gravaAutoCopia(codFilial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
		
		return status;
	}

	public void excluirExame(Statement st, String codFilial, int codLabExterno, String codExameSoftLab)
			throws SQLException, SalvaDadosException {
		// The delete is identified only by the three key columns.
		SalvaDados salvar = new SalvaDados(IntegracaoLabExternoUtil.TABELAS[17], SalvaDados.DELETE);
		salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codLabExterno);
		salvar.adicionaCampo("sft_codexame", 0, false, true, codExameSoftLab);
		DBUtil.gravaAutoCopia(codFilial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}

	/**
	 * Each bean gets placeholder FilialVO, ExameVO and MaterialColetaVO objects that carry only
	 * their codes, plus the raw external-lab XML.
	 */
	public List<ExameMatColetaLabExternoBean> pesquisarExamesRelacionados(Statement st, String codFilial,
			int codLabExterno) throws SQLException {
		StringBuilder sql = new StringBuilder(" select fil_codigo, exa_codigo, mco_codigo, lae_codigo, "
				+ "ele_xmllabexterno from examematcoletalabexterno");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		
		ResultSet rs = st.executeQuery(sql.toString());
		List<ExameMatColetaLabExternoBean> examesRelacionados = new ArrayList<ExameMatColetaLabExternoBean>();
		while(rs.next()) {
			ExameMatColetaLabExternoBean exameMatCol = new ExameMatColetaLabExternoBean();
			FilialVO filial = new FilialVO();
			filial.setCodigo(rs.getInt("fil_codigo"));
			exameMatCol.setFilial(filial);
			ExameVO exame = new ExameVO();
			exame.setCodigo(rs.getString("exa_codigo"));
			exameMatCol.setExame(exame);
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(rs.getInt("mco_codigo"));
			exameMatCol.setMatColeta(material);
			exameMatCol.setXmlLabExterno(rs.getString("ele_xmllabexterno"));
			examesRelacionados.add(exameMatCol);
		}
		return examesRelacionados;
	}

	public void removerRelacionamentoLabExterno(Statement st, String codFilial, int codLabExterno, String codExame,
			int codMaterial) throws SQLException, SalvaDadosException {
		// This does not delete the link row. It updates the row and blanks its ele_xmllabexterno
		// column.
		SalvaDados salvar = new SalvaDados("examematcoletalabexterno", SalvaDados.UPDATE);
		salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codLabExterno);
		salvar.adicionaCampo("exa_codigo", 0, false, true, codExame);
		salvar.adicionaCampo("mco_codigo", 2, false, true, codMaterial);
		salvar.adicionaCampo("ele_xmllabexterno", 0, true, false, "");
		DBUtil.gravaAutoCopia(codFilial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}

	/**
	 * Like the exam lookup, this returns an empty object when nothing matches. An empty
	 * description is what salvarOuAtualizarTipoJejum treats as absent.
	 */
	public ExameSoftlabTipoJejum pesquisarPorFilialConvenioECodigo(Statement st, String codFilial, int codLabExterno,
			String codigo) throws SQLException {
		
		StringBuilder sql = new StringBuilder("select fil_codigo, lae_codigo, sfj_codjejum, sfj_descricaojejum from examessoftlabtipojejum ");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		sql.append(" and sfj_codjejum = ").append(StringUtil.textoDBEscape(codigo));
		
		ResultSet rs = st.executeQuery(sql.toString());
		
		ExameSoftlabTipoJejum exameSoftlabTipoJejum = new ExameSoftlabTipoJejum();
		if(rs.next()) {
			exameSoftlabTipoJejum = ExameSoftlabTipoJejum.fromResultSet(rs);
		}
		
		rs.close();
		return  exameSoftlabTipoJejum;
	}

	public void salvarOuAtualizarTipoJejum(Statement st, String codFilial, int codLabExterno, IdentificacaoSoftLabDTO tipoJejum)
			throws SQLException, SalvaDadosException {
		
		ExameSoftlabTipoJejum exameSoftlabTipoJejum = 
				pesquisarPorFilialConvenioECodigo(st, codFilial, codLabExterno, tipoJejum.getCodigo());
		
		SalvaDados salvar = new SalvaDados("examessoftlabtipojejum");
		boolean persistir = false;
		// There are three outcomes. If the stored description is non-empty and differs, the row is
		// updated. If it is empty (no row), a new row is inserted. If it is equal, nothing is
		// written. For example, stored "Jejum 8h" against incoming "Jejum 8h" skips the write,
		// while incoming "Jejum 12h" updates the row.
		if (!Funcoes.textoVazio(exameSoftlabTipoJejum.getDescricao()) && !exameSoftlabTipoJejum.getDescricao().equals(tipoJejum.getDescricao())) {
			salvar.setOperacao(SalvaDados.UPDATE);
			persistir = true;
		} else if (Funcoes.textoVazio(exameSoftlabTipoJejum.getDescricao())) {
			salvar.setOperacao(SalvaDados.INSERT);
			persistir = true;
		}
		
		// When the descriptions match, no fields are added and no SQL is executed.
		if(persistir) {
			salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
			salvar.adicionaCampo("lae_codigo", 2, false, true, codLabExterno);
			salvar.adicionaCampo("sfj_codjejum", 0, false, true, tipoJejum.getCodigo());
			salvar.adicionaCampo("sfj_descricaojejum", 0, true, false, tipoJejum.getDescricao());
			
			DBUtil.gravaAutoCopia(codFilial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
		}
		
	}

}
