/*
 * Cancels in SoftLab, one at a time, the orders of a lot's requisitions. For each requisition it
 * reads the highest send sequence recorded for that lot, rebuilds the order code in the same
 * format PedidoSoftLabDTO.fromRegistro uses, and sends a DELETE with the reversal reason. The loop
 * stops at the first refusal, so orders before it stay cancelled and those after it are not
 * attempted.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.softlab.ComunicacaoSoftLab;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaDTO;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Cancela no SoftLab os pedidos das requisições de um lote (DELETE /api/Pedido/{codigoLis}),
 * enviando o motivo do estorno.
 */
public class ExclusaoLoteSoftLab {

	/**
	 * Retorna 0 quando todos os pedidos foram cancelados, -2 quando não há requisições, ou a
	 * posição (a partir de 1) da primeira requisição cujo cancelamento o SoftLab recusou.
	 */
	public int estornarExame(String numeroLote, List<Registro> requisicoes, LaboratorioExterno labExterno, boolean agruparMultiguia,
			int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular, Statement st, String login,
			int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, String motivoDoEstorno) throws Exception {

		if (requisicoes == null || requisicoes.isEmpty()) {
			return -2;
		}
		ComunicacaoSoftLab comunicacao = ComunicacaoSoftLab.getInstancia(labExterno.configuracao);
		// When textoVazio reports the reason empty, the fixed text "ESTORNO" is sent instead.
		String motivo = Funcoes.textoVazio(motivoDoEstorno) ? "ESTORNO" : motivoDoEstorno;

		for (int i = 0; i < requisicoes.size(); i++) {
			Registro req = requisicoes.get(i);
			// One query per requisition, made right before its DELETE.
			int sequencial = getSequencial(req, labExterno.codigoLab, numeroLote, st);
			// Sequence 0 adds no suffix; sequence 2 for filial 3 and requisição 45 gives the
			// padded filial, then the padded requisição, then ".2".
			String codigoLis = Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial)
					+ Funcoes.preencheZero(req.getString("req_codigo"), digitosTuboRequisicao)
					+ (sequencial > 0 ? "." + sequencial : "");

			RespostaDTO resposta = comunicacao.excluirPedido("/api/Pedido/" + codigoLis, motivo);
			// Both 200 and 204 count as success; any other status ends the whole loop.
			if (resposta.getStatusCode() != 200 && resposta.getStatusCode() != 204) {
				// In Coleta Web no dialog is opened, and the caller learns of the refusal only
				// from the return value.
				if (!isColetaWeb) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "O SoftLab recusou o cancelamento do pedido " + codigoLis + ".\n"
							+ (resposta.getConteudo() == null ? "" : resposta.getConteudo()), Funcoes.MENSAGEM_AVISO);
				}
				// 1-based position, so a refusal of the first requisition returns 1 and never
				// collides with 0 (all cancelled) or -2 (empty list).
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Sequencial de envio da requisição no lote (0 no primeiro envio).
	 */
	private int getSequencial(Registro req, String codLabExterno, String numeroLote, Statement st) throws Exception {
		// Maximum over all rows of this requisition in this lot and external lab; coalesce yields
		// 0 when there are none, so a first send has no suffix.
		String sql = "select coalesce(max(leq_sequencialrequisicao), 0) as seq from loteexternorequisicao "
				+ " where fil_kodigo = ? and req_codigo = ? and lae_codigo = ? and lex_codigo = ?";
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
			ps.setInt(1, req.getInt("fil_codigo"));
			ps.setInt(2, req.getInt("req_codigo"));
			// Both codes are trimmed and parsed as ints; a non-numeric value throws
			// NumberFormatException out of estornarExame.
			ps.setInt(3, Integer.parseInt(codLabExterno.trim()));
			ps.setInt(4, Integer.parseInt(numeroLote.trim()));
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt("seq") : 0;
		}
	}
}
