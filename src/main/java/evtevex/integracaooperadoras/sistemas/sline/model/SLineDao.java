/*
 * Data access for the queue table exportaintegracaooperadora and for the requisition data sent
 * from it. gravarExportaIntegracao queues one unsent entry per exam and material, holding the
 * document XML. getLogsIntegracao reads back the unsent, unanswered entries for a convênio and
 * rebuilds requisition, exam and material keys from that XML. getDadosPorRequisicao collects
 * patient and exam data for a log's requisition, and atualizarLog stores the operator's answer on
 * the entry. Each query is built as a string; all but the insert run on a ConexaoTemporaria
 * statement that is closed in a finally block.
 */
package evtevex.integracaooperadoras.sistemas.sline.model;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SLineDao {
	private static final String PROCESSO_BUSCA_DADOS = "buscando dados";

	/**
	 * Uses the caller's statement and leaves it open; numeric values are concatenated as they are,
	 * so filial, convênio, requisition, patient and material must already be numeric text.
	 */
	public void gravarExportaIntegracao(Statement st, SLineVO vo) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append(" values (").append(vo.getCodigoFilial());
		buf.append(" ,").append(vo.getCodigoConvenio());
		// Each filial has its own sequence named from the parsed code, e.g. filial "2" uses
		// exportaintegracaooperadora_2_sequence; a non-numeric code throws NumberFormatException
		// before any SQL runs.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(vo.getCodigoFilial())).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// aspas simples duplicadas para nao quebrar o literal SQL
		buf.append(" , '").append(vo.getXml().replaceAll("\n", "").replace("'", "''")).append("' ");
		buf.append(" , '").append(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO).append("' ");
		// New entries start as not exported, which is what getLogsIntegracao filters on.
		buf.append(" , false");
		buf.append(" , ").append(vo.getCodigoRequisicao());
		buf.append(" , ").append(vo.getCodigoPaciente());
		// The exam code is text, so it alone goes through textoDBEscape.
		buf.append(" , ").append(StringUtil.textoDBEscape(vo.getCodigoExame()));
		buf.append(" , ").append(vo.getCodigoMaterial()).append(")");

		try {
			DBUtil.executePerformance(vo.getCodigoFilial(), st, buf.toString(), false);
		} catch (SQLException e) {
			// The driver's message is kept inside the plain Exception that replaces the
			// SQLException.
			throw new Exception("Erro ao inserir entrada de integração com a operadora.\n" + e.getMessage());
		}
	}

	/**
	 * Returns one VO per distinct exam row of the requisition named by the log's filial, convênio
	 * and requisition. The list is empty when nothing matches, and a failed query throws
	 * IntegracaoOperadoraException tagged with this log.
	 */
	public List<SLineDadosEnvioVO> getDadosPorRequisicao(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" p.pac_nome, ");
		sql.append(" p.pac_datanasc,  ");
		sql.append(" r.req_matricula, ");
		// A null or empty exr_guia falls back to the requisition's req_guia.
		sql.append(" case when e.exr_guia is null or e.exr_guia = '' then  r.req_guia else e.exr_guia end as guia, ");
		// Both branches expose the AMB code as dtp_codamb, so the reader and the group by stay the
		// same; the flag must agree with the join chosen below.
		sql.append(ParametrosGerais.getPrecoMetodologia() ? " dtp.dtm_codamb as dtp_codamb, " : " dtp.dtp_codamb, ");
		sql.append(" e.exr_dataassina, ");
		sql.append(" e.exr_situacao, ");
		sql.append(" exa.exa_descricao, ");
		sql.append(" e.exa_codigo, ");
		sql.append(" e.mco_codigo ");
		sql.append(" from requisicao r ");
		sql.append(" left join examerequisicao e on r.fil_codigo = e.fil_codigo and r.req_codigo = e.req_codigo ");
		sql.append(" left join exames exa on e.fil_codigo = exa.fil_codigo and e.exa_codigo = exa.exa_codigo ");
		sql.append(" left join paciente p on r.fil_codigo = p.fil_codigo and r.pac_codigo = p.pac_codigo ");
		sql.append(" left join convenios c on r.fil_codigo = c.fil_codigo and r.con_codigo = c.con_codigo ");

		// The price detail is matched by exam, material and the convênio's tpe_codigo, so the
		// convênio join must come first.
		if (ParametrosGerais.getPrecoMetodologia()) {
			sql.append("  left join detalhetabelaprecometodologia dtp ");
			sql.append("  on e.fil_codigo  = dtp.fil_codigo ");
			sql.append("  and e.exa_codigo = dtp.exa_codigo ");
			sql.append("  and e.mco_codigo  = dtp.mco_codigo ");
			sql.append("  and c.tpe_codigo = dtp.tpe_codigo ");
		} else {
			sql.append("  left join detalhetabelapreco dtp ");
			sql.append("  on e.fil_codigo = dtp.fil_codigo ");
			sql.append("  and e.exa_codigo = dtp.exa_codigo ");
			sql.append("  and e.mco_codigo = dtp.mco_codigo ");
			sql.append("  and c.tpe_codigo = dtp.tpe_codigo ");
		}

		// Filtering on e columns makes the left join to examerequisicao act as an inner one, so a
		// requisition without exams returns no rows.
		sql.append(" where e.fil_codigo = ").append(log.getCodigoFilial());
		sql.append(" and r.con_codigo = ").append(log.getCodigoConvenio());
		sql.append(" and e.req_codigo = ").append(log.getCodigoRequisicao());
		// Collapses rows that are identical in every selected column, such as repeats from the
		// price join.
		sql.append(" group by ");
		sql.append(" p.pac_nome, p.pac_datanasc, r.req_matricula, guia, dtp_codamb, e.exr_dataassina, e.exr_situacao, exa.exa_descricao, e.exa_codigo, e.mco_codigo ");

		List<SLineDadosEnvioVO> dados = new ArrayList<>();

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());
			while (rs.next()) {
				SLineDadosEnvioVO vo = new SLineDadosEnvioVO();
				vo.setCodigoAMB(rs.getString("dtp_codamb"));
				// Null timestamps leave the VO dates null instead of failing.
				Timestamp dataAssina = rs.getTimestamp("exr_dataassina");
				if (dataAssina != null) {
					vo.setDataAssina(dataAssina.toLocalDateTime());
				}
				Timestamp dataNasc = rs.getTimestamp("pac_datanasc");
				if (dataNasc != null) {
					vo.setDataNasciemntoPaciente(dataNasc.toLocalDateTime().toLocalDate());
				}
				vo.setMatriculaPaciente(rs.getString("req_matricula"));
				vo.setNomePaciente(rs.getString("pac_nome"));
				vo.setNumeroGuia(rs.getString("guia"));
				vo.setSituacaoExame(rs.getString("exr_situacao"));
				vo.setDescricaoExame(rs.getString("exa_descricao"));
				vo.setCodigoExame(rs.getString("exa_codigo"));
				vo.setCodigoMaterial(rs.getString("mco_codigo"));

				dados.add(vo);
			}
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(e, "Erro ao buscar dados para enviar à operadora." + e.getMessage(), PROCESSO_BUSCA_DADOS, log);
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		return dados;
	}

	/**
	 * Lists entries for the convênio in eio_codigo order that are not exported, have no retorno
	 * yet and whose XML carries this integration's name tag. It returns null instead of throwing
	 * when the query fails, and an empty list when nothing is pending.
	 */
	public ArrayList<LogIntegracaoOperadora> getLogsIntegracao(String codigoConvenio) {
		StringBuilder sql = new StringBuilder();
		sql.append(" select fil_codigo as codigoFilial ");
		sql.append("       ,eio_codigo as codigoLog ");
		sql.append("       ,con_codigo as codigoConvenio ");
		sql.append("       ,eio_operacao as operacao ");
		sql.append("       ,eio_tipooperacao as tipoOperacao ");
		sql.append("       ,eio_retorno as retorno");
		// A null situação is read as the empty string.
		sql.append("       ,COALESCE(eio_situacao,'') as situacao ");
		sql.append("       ,pac_codigo as codigoPaciente ");
		sql.append("  from exportaintegracaooperadora ");
		sql.append("  where eio_exportado = false ");
		sql.append("  and con_codigo = ").append(codigoConvenio);
		sql.append("  and eio_retorno is null ");
		sql.append("  and eio_operacao ilike '%<nomeintegracaooperadora>SLine</nomeintegracaooperadora>%' ");
		sql.append("  order by eio_codigo ");

		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = null;

		try {
			rs = ConexaoTemporaria.executeQuery(st, sql.toString());
			ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<>();
			while (rs.next()) {
				listaLogs.add(getLogIntegracao(rs));
			}
			return listaLogs;
		} catch (SQLException e) {
			return null;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	/**
	 * The requisition, exam and material keys come from tags inside the stored XML, not from table
	 * columns. A missing or non-numeric codreq or codmat makes Integer.parseInt throw
	 * NumberFormatException, which getLogsIntegracao does not catch.
	 */
	private LogIntegracaoOperadora getLogIntegracao(ResultSet rs) throws SQLException {
		String operacao = rs.getString("operacao");
		Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
		String codigoExame = StringUtil.getValor(operacao, "codexa");
		Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));

		LogIntegracaoOperadora logIntegracaoOperadora = new LogIntegracaoOperadora();
		logIntegracaoOperadora.setCodigoFilial(rs.getInt("codigoFilial"));
		logIntegracaoOperadora.setCodigoLog(rs.getInt("codigoLog"));
		logIntegracaoOperadora.setCodigoConvenio(rs.getInt("codigoConvenio"));
		logIntegracaoOperadora.setCodigoRequisicao(codigoRequisicao);
		logIntegracaoOperadora.setCodigoExame(codigoExame);
		logIntegracaoOperadora.setCodigoMaterial(codigoMaterial);
		logIntegracaoOperadora
				.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
		logIntegracaoOperadora.setXmlLog(operacao);
		logIntegracaoOperadora.setRetorno(rs.getString("retorno"));
		logIntegracaoOperadora.setSituacao(rs.getString("situacao"));
		logIntegracaoOperadora.setCodigoPaciente(rs.getString("codigoPaciente"));
		return logIntegracaoOperadora;
	}

	/**
	 * Writes the operator's retorno and situação to the one row that matches every key column,
	 * together with eio_exportado when one is given (null keeps it).
	 */
	public void atualizarLog(LogIntegracaoOperadora log, Boolean exportado) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" update exportaintegracaooperadora ");
		buf.append(" set eio_exportado = ").append(exportado != null ? exportado.toString() : "eio_exportado");
		buf.append(" ,eio_retorno = ").append(StringUtil.textoDBEscape(log.getRetorno()));
		buf.append(" ,eio_situacao = ").append(StringUtil.textoDBEscape(log.getSituacao()));
		buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
		buf.append(" and req_codigo = ").append(log.getCodigoRequisicao());
		buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		buf.append(" and mco_codigo = ").append(log.getCodigoMaterial());
		buf.append(" and con_codigo = ").append(log.getCodigoConvenio());
		buf.append(" and eio_codigo = ").append(log.getCodigoLog());

		Statement st = ConexaoTemporaria.getStatement();
		try {
			// Archives after a successful update. On an SQL error anulaSQL runs instead; if that
			// also fails, the thrown message uses the insert wording, otherwise the update
			// wording, and both carry the original error text.
			ConexaoTemporaria.executeUpdate(st, buf);
			ConexaoTemporaria.arquivaSQL();
		} catch (SQLException e) {
			try {
				ConexaoTemporaria.anulaSQL();
			} catch (SQLException sqle) {
				throw new Exception("Erro ao inserir entrada de integração com a operadora.\n" + e.getMessage());
			}
			throw new Exception("Erro ao atualizar entrada de integração com a operadora.\n" + e.getMessage());
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

}
