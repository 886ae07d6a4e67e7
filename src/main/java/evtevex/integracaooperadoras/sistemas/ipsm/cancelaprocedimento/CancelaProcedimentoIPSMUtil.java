/*
 * Helpers for cancelling a procedure: trataRetorno sorts a raw reply into a
 * RetornoCancelamentoDTO, and two methods write results back to the database through Conexao. Both
 * update methods work the same way. They build an SQL string, pass each text value through
 * escapaAspas and execute it for the given filial. They call Conexao.arquivaSQL on success, or
 * show the error and call Conexao.anulaSQL on failure, and close the statement in finally.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.ipsm.RetornoErro;
import evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento.RetornoMensagemIPSM;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;

public class CancelaProcedimentoIPSMUtil {

	
	private CancelaProcedimentoIPSMUtil() {
	}

	/**
	 * The substring tests run in order, so the success text wins even when the reply also contains
	 * CANCELA_GUIA or mensagem. Only the CANCELA_GUIA branch sets existeRetorno to true. The
	 * success branch clears existeErro and the other three branches set it.
	 */
	public static RetornoCancelamentoDTO trataRetorno(String retorno) {
		
		RetornoCancelamentoDTO retornodto = new RetornoCancelamentoDTO();

		if (retorno.contains("Cancelado com sucesso")){
			retornodto.setExisteErro(false);
			retornodto.setExisteRetorno(false);
			retornodto.setMensagem("Cancelado com sucesso");
		}else if (retorno.contains("CANCELA_GUIA")){
			RetornoCancelamentoProcedimentoIPSM cancelamento = RetornoCancelamentoProcedimentoIPSM.fromJson(retorno);
			retornodto.setExisteErro(true);
			retornodto.setExisteRetorno(true);
			// Only the status of the first cancelled guide is used. An empty list throws
			// IndexOutOfBoundsException, and nothing here catches it.
			retornodto.setMensagem(cancelamento.getOperadoraParaPrestador().getReciboCancelaGuia().getReciboCancelaGuia().getGuiasCanceladas().get(0).getStatusCancelamento());
		
		}else if(retorno.contains("mensagem")){
			RetornoMensagemIPSM mensagem = RetornoMensagemIPSM.fromJson(retorno);
			retornodto.setExisteErro(true);
			retornodto.setExisteRetorno(false);
			retornodto.setMensagem(mensagem.getMensagem());
		}else{
			RetornoErro erro = RetornoErro.fromJson(retorno);
			retornodto.setExisteErro(true);
			retornodto.setExisteRetorno(false);
			// This falls back to the generic error shape and puts one field message per line; two
			// messages a and b become "a\nb".
			retornodto.setMensagem(String.join("\n", erro.getValidarCampos()));
		}	
		
		return retornodto;
	}

	// Duplica apostrofos para uso seguro dentro de literais SQL
	private static String escapaAspas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}
	
	public static void atualizaDadosExameRequisicaoCancelamento(String filial, String requisicao, String exame, String material, String observacao) {
		StringBuilder bui = new StringBuilder();
		bui.append("update examerequisicao set ");
		bui.append(" exr_dataguia = null,  usr_codguia = null, exr_codautorizacao = null, exr_dataautorizacao  = null, exr_datavalidadeautorizacao = null, exr_guia=null, ");
		// Clears the guide and authorization columns and sets the TISS authorization status to X.
		// The row is found by matching all four of filial, requisicao, exame and material.
		bui.append(" exr_statusautorizacaotiss = '").append("X").append("', ");
		bui.append(" exr_infosolicitadotiss = '").append(escapaAspas(observacao)).append("' ");
		bui.append(" where fil_codigo = '").append(escapaAspas(filial)).append("' ");
		bui.append(" and req_codigo = '").append(escapaAspas(requisicao)).append("' ");
		bui.append(" and exa_codigo = '").append(escapaAspas(exame)).append("' ");
		bui.append(" and mco_codigo = '").append(escapaAspas(material)).append("' ");

		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial, st, bui.toString());
			Conexao.arquivaSQL();

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível atualizar os exames do cancelamento de procedimento.\n" + e.getMessage(), e.getStackTrace());
			// If the rollback itself fails, that exception is dropped, so this method never passes
			// an exception to its caller.
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	public static void atualizaConfiguracaoSolicitacaoProcedimento(int sequencia, String xml, String filial, int convenio) {

		// Substitui o sequencial de transacao gravado na configuracao pelo novo valor
		StringBuilder buf = new StringBuilder(xml);
		// The old tag is rebuilt from the value read out of xml, so the element must appear
		// exactly as <sequencialTransacao>value</sequencialTransacao>. Otherwise indexOf returns
		// -1 and replace throws StringIndexOutOfBoundsException.
		String seqAnterior = StringUtil.getValor(xml, "sequencialTransacao");
		String anterior = new StringBuilder().append("<sequencialTransacao>").append(seqAnterior).append("</").append("sequencialTransacao").append(">").toString();
		String novo = new StringBuilder().append("<sequencialTransacao>").append(sequencia).append("</").append("sequencialTransacao").append(">").toString();

		// Only the first occurrence is replaced. For example, with sequencia 42,
		// <sequencialTransacao>41</sequencialTransacao> becomes
		// <sequencialTransacao>42</sequencialTransacao>.
		buf.replace(xml.indexOf(anterior), xml.indexOf(anterior) + anterior.length(), String.valueOf(novo));
		xml = buf.toString();
		// The same builder is reused for the SQL text, so it is emptied first.
		buf.setLength(0);

		buf.append("update convenios set con_configcancelartiss = '").append(escapaAspas(xml)).append("' ");
		buf.append(" where fil_codigo = '").append(escapaAspas(filial)).append("' ");
		// convenio is an int, so it is appended without quotes or escaping.
		buf.append("   and con_codigo = ").append(convenio);

		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial, st, buf.toString());
			Conexao.arquivaSQL();

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível atualizar as configurações do cancelamento de procedimento.\n" + e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

}
