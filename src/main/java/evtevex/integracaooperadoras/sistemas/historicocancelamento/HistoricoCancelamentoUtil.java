/*
 * Records and reads the history of guide cancellations for a requisition.
 * gerarLogHistoricoCancelamento writes one header row to requisicaologcancelaguia and, for each
 * cancelled exam, one row to requisicaologcancelaguiaexames. For each of those exams it also
 * clears the authorization columns in examerequisicao, and all these rows share the code taken
 * from the table sequence. getHistoricos reads the header rows back joined with their exam rows
 * and folds them into one DTO per code, each holding its list of exams. Both methods build SQL
 * text by concatenation and report a SQLException through ErrorLogger instead of throwing it.
 */
package evtevex.integracaooperadoras.sistemas.historicocancelamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HistoricoCancelamentoUtil {
	private HistoricoCancelamentoUtil() {
	}

	/**
	 * Writes everything on one Statement from Conexao.getStatement(). The header is inserted
	 * first, then the exam rows, so each exam row can point at a code that already exists.
	 * cancelou is stored as 'S' or 'N', and observacao becomes rlg_retornocancelamento.
	 */
	public static void gerarLogHistoricoCancelamento(final CancelamentoGuiaDTO cancelamento, final boolean cancelou, final String observacao) {
		try {
			final Statement statement = Conexao.getStatement();
			// One sequence value for the filial, reused as rlg_codigo in the header and in every
			// exam row; getHistoricos later joins the two tables on fil_codigo plus this code.
			final String codigo = DBUtil.getSequencia(statement, "requisicaologcancelaguia", cancelamento.getFilial());

			StringBuilder bui = new StringBuilder();
			bui.append("insert into requisicaologcancelaguia ( fil_codigo, rlg_codigo, rlg_filial, con_codigo, req_codigo, rlg_numeroguiacancelada, rlg_datacancelamentoguia, ");
			bui.append("usr_codcancelamentoguia, rlg_situacaocancelamento, rlg_retornocancelamento) values (");
			bui.append(cancelamento.getFilial()).append(",");
			// The rlg_filial column receives ParametrosGerais.getTipoIntegracao() between quotes,
			// not the filial number.
			bui.append(codigo).append(", '");bui.append(ParametrosGerais.getTipoIntegracao()).append("',");
			bui.append(cancelamento.getConvenio()).append(",");
			bui.append(cancelamento.getRequisicao()).append(",");
			// String.valueOf turns a null guide number or date into the text "null" before it is
			// escaped.
			bui.append(StringUtil.textoDBEscape(String.valueOf(cancelamento.getNumeroGuiaOperadora()))).append(",");
			bui.append(StringUtil.textoDBEscape(String.valueOf(cancelamento.getDataRegistroTransacao()))).append(",");
			bui.append(StringUtil.textoDBEscape(Variaveis.login)).append(",");
			bui.append(cancelou ? "'S'" : "'N'").append(",");
			bui.append(StringUtil.textoDBEscape(observacao));
			bui.append(")");
			Conexao.execute(cancelamento.getFilial(), statement, bui.toString());

			// If getExamesCancelados() is empty, only the header is written and no examerequisicao
			// row is touched.
			for (final CancelamentoGuiaExameDTO exame : cancelamento.getExamesCancelados()) {
				bui = new StringBuilder();
				bui.append("insert into requisicaologcancelaguiaexames (fil_codigo, rlg_filial, rlg_codigo, exa_codigo, mco_codigo) values (");
				bui.append(cancelamento.getFilial()).append(", '");
				bui.append(ParametrosGerais.getTipoIntegracao()).append("',");
				bui.append(codigo).append(",");
				bui.append(StringUtil.textoDBEscape(exame.getExame())).append(",");
				bui.append(exame.getMaterial());
				bui.append(")");
				Conexao.execute(cancelamento.getFilial(), statement, bui.toString());

				bui = new StringBuilder();
				// Removes the authorization code, date and validity from the requisition's exam,
				// matched by filial, requisition, exam and material.
				bui.append("update examerequisicao set exr_codautorizacao = null, exr_dataautorizacao = null, exr_datavalidadeautorizacao = null ");
				bui.append(" where fil_codigo = ").append(cancelamento.getFilial());
				bui.append(" and req_codigo = ").append(cancelamento.getRequisicao());
				bui.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getExame()));
				bui.append(" and mco_codigo = ").append(exame.getMaterial());
				Conexao.execute(cancelamento.getFilial(), statement, bui.toString());
			}

			// Runs only after every insert and update has executed without a SQLException.
			Conexao.arquivaSQL();
		} catch (SQLException e1) {
			// A failing statement skips the remaining ones and arquivaSQL; the error is only shown
			// in a message, so the caller cannot tell that the log is incomplete.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar log de procedimento.\n" + e1.getMessage(), e1.getStackTrace());
		}
	}

	/**
	 * Returns one HistoricoCancelamentoDTO per rlg_codigo of the requisition. On a SQLException
	 * the message is shown and the list is returned with the rows read so far, which can be empty.
	 */
	public static List<HistoricoCancelamentoDTO> getHistoricos(final String requisicao, final String filial) {
		List<HistoricoCancelamentoDTO> lista = new ArrayList<>();
		final StringBuilder bui = new StringBuilder();
		bui.append("select hist.rlg_codigo as codigo, hist.rlg_numeroguiacancelada as guia, hist.rlg_datacancelamentoguia as dataCancelamento, hist.rlg_situacaocancelamento as situacao, ");
		bui.append(" hist.rlg_retornocancelamento as retorno, exr.exa_codigo as exame, exr.mco_codigo as material, hist.usr_codcancelamentoguia as usuario ");
		bui.append(" from requisicaologcancelaguia hist");
		// A left join, so a header with no exam rows still yields one row, with exame and material
		// null.
		bui.append(" left join requisicaologcancelaguiaexames exr on hist.fil_codigo = exr.fil_codigo and hist.rlg_codigo = exr.rlg_codigo ");
		bui.append(" where hist.fil_codigo = ").append(filial);
		bui.append(" and hist.req_codigo = ").append(requisicao);

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bui.toString());
			while (rs.next()) {

				String codigo = rs.getString("codigo");
				// Linear search of the codes already collected; for example, rows with codes 7, 7,
				// 9 give two DTOs, the first holding two exams.
				Optional<HistoricoCancelamentoDTO> achou = lista.stream().filter(a -> a.getCodigo().equalsIgnoreCase(codigo)).findFirst();

				if(achou.isPresent()) {
					HistoricoCancelamentoExameDTO exameDTO = new HistoricoCancelamentoExameDTO();
					exameDTO.setExame(rs.getString("exame"));
					exameDTO.setMaterial(rs.getString("material"));;
					achou.get().getExames().add(exameDTO);
				} else {
					HistoricoCancelamentoDTO dto = new HistoricoCancelamentoDTO();
					dto.setCodigo(codigo);
					dto.setGuia(rs.getString("guia"));
					dto.setDataHoraCancelamento(Funcoes.formataData("dd-MM-yyyy HH:mm:ss", rs.getTimestamp("dataCancelamento")));
					dto.setIsCancelado(rs.getString("situacao").equalsIgnoreCase("S") ? "Sim" : "Não");
					dto.setRetornoCancelamento(rs.getString("retorno"));
					dto.setUsuario(rs.getString("usuario"));

					// The first row of a code also carries its first exam; with the left join that
					// exam has null exame and material when the code has no exam rows.
					HistoricoCancelamentoExameDTO exameDTO = new HistoricoCancelamentoExameDTO();
					exameDTO.setExame(rs.getString("exame"));
					exameDTO.setMaterial(rs.getString("material"));;

					dto.getExames().add(exameDTO);
					lista.add(dto);
				}
			}
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o histórico de cancelamento.\n" + e1.getMessage(), e1.getStackTrace());
		}
		return lista;
	}
}
