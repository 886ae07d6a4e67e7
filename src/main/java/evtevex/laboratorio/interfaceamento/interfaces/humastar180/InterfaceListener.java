/*
 * Handles the Humastar 180 over a character stream. Messages end with a carriage return and have
 * the form tube;name;test;result. dataChanged takes one message at a time, skips lines that begin
 * with "Humastar 180;", and passes each result to resultadoRecebido. resultadoRecebido splits the
 * tube code and stores the value in the result or repetition columns. enviarRequisicao sends
 * nothing to the device; it only sets each requested exam's situation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar180;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {
		// Enviando requisição
		try {
			Statement st = Conexao.getStatement();

			// The exam codes are split on single spaces, so two spaces in a row give an empty
			// code. Action "N" sets situation 1; any other action sets 3.
			for (String exm : exames.split(" ")) {
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
						exm, mco_codigo, int_codigo, null, acao.equals("N") ? 1
								: 3);
			}
			Conexao.fecharStatement(st);
			// arquivaSQL runs only after every exam in the list has been updated.
			Conexao.arquivaSQL();
			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "
					+ pac_nome, 0, 10000);
			return "Enviando requisição de " + pac_nome;
		} catch (Exception ex) {
			// Any failure is shown to the user and null is returned instead of the status text.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
			return null;
		}
	}

	@Override
	public String getMsgEnd() {
		// Carriage return (char 13) ends every message. With an empty start marker, a message is
		// all input up to that character.
		return String.valueOf((char) 13);
	}

	@Override
	public String getMsgStart() {
		return "";
	}

	@Override
	public synchronized String parse(String message) {
		// Returns null; incoming data is handled by dataChanged, not here.
		return null;
	}

	@Override
	public void handShakeCharReceived(char c) {

	}

	@Override
	public synchronized void dataChanged() {
		try {
			String data = getPortaCOM().removeInputString(getMsgEnd());
			// Input is processed only when it ends with the terminator.
			if (data != null && data.endsWith(getMsgEnd())) {
				// A lone carriage return has nothing left after the terminator is stripped, so it
				// is dropped.
				if (data.length() > getMsgEnd().length()) {
					data = data.substring(0, data.length() - getMsgEnd().length());
					if (!data.startsWith("Humastar 180;"))
						resultadoRecebido(new Resultado(data));
				}
				// Calls itself to handle any other complete messages already buffered, one per
				// call.
				if (getPortaCOM().getInputString().contains(getMsgEnd()))
					dataChanged();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento", 1, 5000);
			try {
				// anulaSQL discards the SQL work pending from the failed message.
				Conexao.anulaSQL();
			} catch (SQLException ex2) {
				// Nothing to do
			}
		}
	}

	private void resultadoRecebido(Resultado resultado) throws Exception {
		// The tube code must be as long as the three configured digit counts added together. For
		// example, 2 + 6 + 2 gives 10 digits.
		int digitosCodigoTubo = ParametrosGerais
				.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		String tuboId = resultado.getTubo();
		// Codes of any other length, or with non-digits, are ignored without a message.
		if (tuboId != null && tuboId.length() == digitosCodigoTubo
				&& Funcoes.isNumeric(tuboId)) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			// With 2/6/2 digits, "0100012301" splits into fil "01", req "000123" and rec "01".
			String filCodigo = tuboId.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais
					.getDigitosTuboFilial());
			String recCodigo = reqCodigo
					.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());
			String emiAlternativo = resultado.getTeste();
			// The device's test field is used as the alternative exam code to find the integration
			// code and the exam.
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo,
					emiAlternativo);
			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo,
					reqCodigo, recCodigo, emiAlternativo);
			if (exame != null) {
				Map<String, Object> dados = new HashMap<String, Object>();
				int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo,
						exame.getNomeExame(), exame.getCodigoMaterial(),
						recCodigo);
				// A situation below 3 writes the resultado_ columns; 3 or higher writes the
				// repeticao_ columns.
				String campoQuant = (sit < 3) ? "resultado_quantitativo"
						: "repeticao_quantitativo";
				String campoQuali = (sit < 3) ? "resultado_qualitativo"
						: "repeticao_qualitativo";
				String valorResultado = resultado.getResultado();
				StringBuilder valorResultadoQuant = new StringBuilder();
				// Keeps the leading run of digits and dots. For "12.5 mg/dL", the quantitative
				// value is "12,5" and the qualitative value is "12,5 mg/dL". A value that starts
				// with a letter gives an empty quantitative value.
				for (char c : valorResultado.toCharArray()) {
					if (c == '.' || Character.isDigit(c))
						valorResultadoQuant.append(c);
					else
						break;
				}
				dados.put(campoQuant, valorResultadoQuant.toString().replace('.', ','));
				dados.put(campoQuali, valorResultado.replace('.', ','));
				atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo,
						exame.getNomeExame(), exame.getCodigoMaterial(),
						intCodigo, dados);
			}
			// SQL is archived, the statements are closed and the table is refreshed even when no
			// exam was found.
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st, st2);
			fireAtualizarTabela();
		}
	}

	/**
	 * Holds one message split on ';' with limit -1, which keeps empty trailing fields. A message
	 * with fewer than four fields throws ArrayIndexOutOfBoundsException, which dataChanged
	 * catches.
	 */
	private class Resultado {
		private String tubo;
		private String nome;
		private String teste;
		private String resultado;

		public Resultado(String data) throws ParseException {
			String[] partes = data.split(";", -1);
			tubo = partes[0];
			nome = partes[1];
			teste = partes[2];
			resultado = partes[3];
		}

		public String getTubo() {
			return tubo;
		}

		public String getNome() {
			return nome;
		}

		public String getTeste() {
			return teste;
		}

		public String getResultado() {
			return resultado;
		}
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		// On timeout the input buffer is cleared, which drops any partial message.
		getPortaCOM().clearInputString();
	}
}
