/*
 * Runs SQL built as plain strings on a JDBC Statement to support exporting requisitions to an
 * external lab network's web service. It can compute the next lot code, read a requisition's SUS
 * card and medications, and write the web service reply and support codes back into
 * loteexternorequisicao and examerequisicaorecipiente. Values are joined straight into the SQL
 * text, and text values pass through StringUtil.textoDB. The class keeps no state beyond two
 * literal constants. The read methods catch errors and return defaults, while the update methods
 * pass SQLException on to the caller.
 */
package evtevex.model.dao.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.model.vo.triagem.RecipienteVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ExportacaoParaRedeWSDao {

	/**
	 * Single quote placed around exam codes and support codes when they are written as SQL text
	 * literals.
	 */
	private static final String ASPA = "'";
	/**
	 * Separator used when the multiguide requisition codes are joined for an IN clause.
	 */
	private static final String VIRGULA = ",";

	/**
	 * Metodo que retorna o maior código do lote respeitando a laboratório da
	 * rede.
	 * 
	 * @param codigoLabExterno
	 * @param st
	 * @param filial
	 * @return maior código do lote + 1.
	 */
	public int getMaiorCodigoLote(String codigoLabExterno, Statement st,
			String filial) {
		// max(...) + 1 yields the next free lot code for this lab and filial: if the highest
		// lex_codigo is 41, the result is 42. When no lot exists, max is SQL NULL, the sum is
		// NULL, and getInt turns it into 0.
		StringBuilder sql = new StringBuilder(
				" select max(lex_codigo) + 1 as codigo from loteexterno ");
		sql.append(" where lae_codigo = " + codigoLabExterno);
		sql.append(" and fil_codigo = " + filial);

		ResultSet rs;
		try {
			rs = st.executeQuery(sql.toString());
			// Returns 0 if the query gives back no row at all.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt("codigo");
		} catch (SQLException e) {
			// A failed query also yields 0, so callers cannot tell an error apart from "no lots
			// yet".
			return 0;
		}
	}

	/**
	 * Pesquisar o cartão SUS por uma determinada requisição
	 * 
	 * @param codFilial
	 * @param codRequisicao
	 * @param st
	 * @return String cartão SUS
	 */
	public String pesquisarCartaoSUS(String codFilial, String codRequisicao,
			Statement st) {
		StringBuilder sql = new StringBuilder(
				" select req_cartaosus from requisicao where ");
		sql.append(" fil_codigo = " + codFilial);
		sql.append(" and req_codigo = " + codRequisicao);

		ResultSet rs;
		// The empty string is returned when no requisition matches or the query fails. If the
		// column itself is SQL NULL, getString returns null instead.
		String cartaoSus = "";
		try {
			rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				cartaoSus = rs.getString("req_cartaosus");
			}
		} catch (Exception e) {
		}
		return cartaoSus;
	}

	/**
	 * Pesquisar medicamentos uma determinada requisição
	 * 
	 * @param codRequisicao
	 * @param codFilial
	 * @param st
	 * @return List<MedicamentoVO>
	 */
	public List<MedicamentoVO> pesquisarMedicamentosPorRequisicao(
			String codRequisicao, String codFilial, Statement st) {
		StringBuilder sql = new StringBuilder(
				" select m.fil_codigo, m.mto_codigo, m.mto_descricao ");
		sql.append(" from requisicaomedicamento r ");
		// The left join keeps requisicaomedicamento rows that have no medicamentos match. Because
		// every selected column comes from m, those rows give code 0 from getInt and a null
		// description.
		sql.append(" left join medicamentos m on r.fil_codigo = m.fil_codigo and r.mto_codigo = m.mto_codigo ");
		sql.append(" where ");
		sql.append(" r.fil_codigo = " + codFilial);
		sql.append(" and r.req_codigo = " + codRequisicao);

		ResultSet rs;
		MedicamentoVO medicamento;
		List<MedicamentoVO> medicamentos = new ArrayList<MedicamentoVO>();
		FilialVO filial;
		try {
			rs = st.executeQuery(sql.toString());
			while (rs.next()) {
				filial = new FilialVO();
				filial.setCodigo(rs.getInt("fil_codigo"));
				medicamento = new MedicamentoVO();
				medicamento.setFilial(filial);
				medicamento.setCodigo(rs.getInt("mto_codigo"));
				medicamento.setDescricao(rs.getString("mto_descricao"));
				medicamentos.add(medicamento);
			}
		} catch (Exception e) {
		}
		// An error in the middle of the loop is swallowed, so the list may hold only the rows read
		// before the failure.
		return medicamentos;
	}

	/**
	 * Atualiza o os campos da tabela loteexternorequiscao
	 * 
	 * @param vo
	 * @param agruparMultiguia
	 * @param st
	 * @throws SQLException
	 */
	public void atualizarRetornoWSLoteExternoRequiscao(
			LoteExternoRequisicaoVO vo, boolean agruparMultiguia, Statement st)
			throws SQLException {

		StringBuilder multiguia = new StringBuilder();
		Integer guias[];
		// With grouping on, the first element of getRequisicoesMultiguia is used as the mother
		// requisition. RecepcaoUtil.verificaMultiGuias expands it into every guide code, and those
		// codes are joined with commas.
		if (agruparMultiguia) {
			Integer codReqMae[] = vo.getRequisicaoVO()
					.getRequisicoesMultiguia();
			guias = RecepcaoUtil.verificaMultiGuias(
					st,
					vo.getFilialVO().getCodigo().toString(),
					codReqMae[0].toString(), true, false);
			for (Integer guia : guias) {
				multiguia.append(guia).append(VIRGULA);
			}
			// Drops the trailing comma, so guides 10 and 11 turn "10,11," into "10,11". If no
			// guides come back, the builder is empty and replace(-1, 0, "") throws
			// StringIndexOutOfBoundsException.
			multiguia.replace(multiguia.length() - 1, multiguia.length(), "");
		}

		StringBuilder sql = new StringBuilder();
		sql.append(" update loteexternorequisicao set leq_retornows = '")
				.append(StringUtil.textoDB(vo.getRetornoWS())).append("', ");
		sql.append(" leq_codigoreqapoio = '").append(StringUtil.textoDB(vo.getCodigoReqApoio()))
				.append("'");
		// fil_codigo is matched against the default filial in Variaveis, while the requisition's
		// own filial is matched through fil_kodigo below.
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(vo.getLabExternoVO().getCodigo());
		sql.append(" and req_codigo in ( ");
		// The IN list holds either the joined guide codes or just the single requisition code.
		sql.append(agruparMultiguia ? multiguia : vo.getRequisicaoVO().getCodigo());
		sql.append(" ) ");
		sql.append(" and lex_codigo = ").append(vo.getLoteExternoVO().getCodigo());
		sql.append(" and fil_kodigo = ").append(vo.getFilialVO().getCodigo()).append(";");
		st.executeUpdate(sql.toString());
	}

	/**
	 * Atucaliza a tablea examerequisiraorecipiente
	 * 
	 * @param recipientes
	 * @param st
	 * @throws SQLException
	 */
	public void atualizarExameRequisicaoRecipiente(List<ExameRequisicaoRecipienteVO> recipientes, Statement st)
			throws SQLException {
		ResultSet querySelect;
		// Each recipient is first checked with a select, and the row is updated only if it exists.
		// The same where text is reused, so the select and the update target the same rows.
		for (ExameRequisicaoRecipienteVO vo : recipientes) {
			StringBuilder sql = new StringBuilder();
			sql.append(" select fil_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado ");
			sql.append(" from examerequisicaorecipiente ");
	
			StringBuilder where = new StringBuilder();
			where.append(" where ");
			where.append(" fil_codigo = ").append(vo.getFilial().getCodigo());
			where.append(" and req_codigo = ").append(vo.getRequisicao().getCodigo());
			where.append(" and exa_codigo = ").append(ASPA.concat(StringUtil.textoDB(vo.getExame().getCodigo())).concat(ASPA));
			where.append(" and mco_codigo = ").append(vo.getMatColeta().getCodigo());
			sql.append(where);
	
			querySelect = st.executeQuery(sql.toString());
			if (querySelect.next()) {
				// Clears the select text so the builder can hold the update statement followed by
				// the shared where clause.
				sql.delete(0, sql.length());
				sql.append("update examerequisicaorecipiente set ere_codigoapoiado = ")
						.append(ASPA.concat(StringUtil.textoDB(vo.getCodigoApoiado())).concat(ASPA));
				sql.append(where);
	
				st.executeUpdate(sql.toString());
			}
		}
	}

	/**
	 * Loads the recipcoleta row for vo's filial, exam and material into a RecipienteColetaVO,
	 * using a new Statement from Conexao.getConnection instead of one passed in. If several rows
	 * match, only the first is read. If none match, an empty VO with no fields set is returned.
	 */
	private RecipienteColetaVO pesquisarRecipColeta(ExameRequisicaoRecipienteVO vo)
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" select rec_codigo, rco_qtde, fil_codigo, exa_codigo, mco_codigo, rco_volume, rco_interface ");
		sql.append(" from recipcoleta ");
		sql.append(" where ");
		sql.append(" fil_codigo = ").append(vo.getFilial().getCodigo());
		sql.append(" and exa_codigo = ").append(ASPA.concat(vo.getExame().getCodigo()).concat(ASPA));
		sql.append(" and mco_codigo = ").append(vo.getMatColeta().getCodigo());

		Statement st = Conexao.getConnection().createStatement();
		ResultSet rs = st.executeQuery(sql.toString());
		RecipienteColetaVO recipienteColeta = new RecipienteColetaVO();
		RecipienteVO recipiente;
		FilialVO filial;
		ExameVO exame;
		MaterialColetaVO materialColeta;

		if (rs.next()) {
			
			filial = new FilialVO();
			filial.setCodigo(rs.getInt("fil_codigo"));
			recipiente = new RecipienteVO();
			recipiente.setCodigo(rs.getInt("rec_codigo"));
			exame = new ExameVO();
			exame.setCodigo(rs.getString("exa_codigo"));
			materialColeta = new MaterialColetaVO();
			materialColeta.setCodigo(rs.getInt("mco_codigo"));

			recipienteColeta.setFilial(filial);
			recipienteColeta.setExame(exame);
			recipienteColeta.setMatColeta(materialColeta);
			recipienteColeta.setQuantidade(rs.getInt("rco_qtde"));
			recipienteColeta.setRco_interface(rs.getBoolean("rco_interface"));
			recipienteColeta.setRecipiente(recipiente);
			recipienteColeta.setVolume(rs.getBigDecimal("rco_volume"));

		}
		return recipienteColeta;

	}

}
