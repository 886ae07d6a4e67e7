package evtevex.laboratorio.interfaceamento.interfaces.a1c;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	private String NOME_EXAME = "a1c";
	protected int MAX_PATIENT_NAME_CHARS = 16;
	public static final int EQUIP_TIMEOUT = 5000;
	public static final int MAX_TENTATIVAS = 2;
	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;
	String int_codigo;
	String fil_codigo;
	String req_codigo;
	String mco_codigo;
	String rec_codigo;
	String pac_nome;
	String pac_exames;
	String pac_sexo;
	String req_idade;
	String req_data;
	String req_hora;
	String acao;
	String frame;
	int tx_counter = 0;

	// fixed-width fields of the record sent by the equipment
	private enum TextStructureFields {

		SAMPLE_NUMBER(05), A1A(05), A1B(05), F(05), LA1C(05), SA1C(05), AO(05), HBS(
				05), TOTAL_A1(05), BARCODE(13);
		public int tamanho;

		TextStructureFields(int tamanho) {
			this.tamanho = tamanho;
		}
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {

		try {
			Statement st = Conexao.getStatement();

			String[] exms = exames.split(" ", 0);
			for (String s : exms) {
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
						s, mco_codigo, int_codigo, null,
						acao.equals("N") ? 1 : 3);
			}
			Conexao.fecharStatement(st);

			Conexao.arquivaSQL();
			fireMensagemEnviada(
					("Pedido(s) enviado(s) com sucesso para " + pac_nome),
					0, 10000);
			return "Enviando requisi\u00e7\u00e3o de " + pac_nome;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
			return null;
		}
	}

	public String getErroTraduzido(String erro) {
		return erro;
	}

	@Override
	public String getMsgEnd() {
		return String.valueOf('\r');
	}

	@Override
	public String getMsgStart() {
		return String.valueOf('\u0002');
	}

	void limpaDadosRequisicao() {
		frame = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}

	@Override
	public synchronized String parse(String message) {

		String retorno = null;

		String checksum = message.substring(message.length() - 2);

		message = message.replaceFirst(getMsgEnd(), "");

		if (checksum(message, checksum)) {
			Map<TextStructureFields, String> fieldsValues = new HashMap<TextStructureFields, String>();

			try {
				int i = 0;

				for (TextStructureFields field : TextStructureFields.values()) {
					fieldsValues
							.put(field, message.substring(i,
									(i + field.tamanho)).trim());
					i += field.tamanho;

				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(),
						e.getStackTrace());
				return "Erro ao realizar parse dos dados recebidos";
			}

			try {
				String barcode = fieldsValues.get(TextStructureFields.BARCODE);

				// if bar code field is empty equipment is not sending any data
				// or is not configured properly
				if ((barcode == null) || barcode.isEmpty()) {
					fireExcecaoEncontrada("Problema ao recuperar o c\u00f3digo de barras. "
							+ "Verifique a configura\u00e7\u00e3o do aparelho e o leitor de c\u00f3digo de barras.");
					return "";
				}

				if (barcode.contains("-")) {
					// invalid barcode, we need to discard all the data
					return "";
				}

				int qtDigitosCodBarra = ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo();

				if (barcode.length() < qtDigitosCodBarra) {
					// barcode too short, we need to discard all the data
					return "";
				}

				retorno = parseResults(fieldsValues);

				// discard data if error occurred, will wait for the next
				// transmission
				if (retorno == null) {
					return "";
				}

				if (retorno.startsWith("Erro")) {
					return retorno;
				}

				Conexao.arquivaSQL();

				RefreshTimer.waitAndRefresh(this, 2000);

				return retorno;
			} catch (SQLException ex) {

				ErrorLogger.mostraMensagem(
						null,
						"Erro ao inserir resultados recebidos ao banco de dados.\n"
								+ ex.getMessage(), ex.getStackTrace());
				try {
					Conexao.anulaSQL();
					return "Erro ao inserir resultados recebidos ao banco de dados";
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(),
							e.getStackTrace());
				}
				return "Erro ao inserir resultados recebidos ao banco de dados";
			}
		} else {
			return "Erro ao receber resultado: CRC Mismatch!";
		}
	}

	private String parseResults(Map<TextStructureFields, String> fieldsValues)
			throws SQLException {
		String barcode;
		List<BDExame> exames;

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			barcode = fieldsValues.get(TextStructureFields.BARCODE);

			fil_codigo = barcode.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			req_codigo = barcode
					.substring(ParametrosGerais.getDigitosTuboFilial());
			rec_codigo = req_codigo.substring(ParametrosGerais
					.getDigitosTuboRequisicao());
			req_codigo = req_codigo.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());

			if (fil_codigo.trim().isEmpty() || req_codigo.trim().isEmpty()
					|| rec_codigo.trim().isEmpty()) {
				return null;
			}

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo);

			if (req == null) {
				return null;
			}

			int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo,
					NOME_EXAME);

			if (int_codigo == null) {
				fireExcecaoEncontrada("N\u00e3o foi poss\u00edvel encontrar a interface! Verifique configura\u00e7\u00e3o do exame!");
				return null;
			}
			
			Map<String, Object> dados = new HashMap<String, Object>();
			dados.put("a1c_a1a",
					fieldsValues.get(TextStructureFields.A1A).replace('.', ','));

			dados.put("a1c_a1b",
					fieldsValues.get(TextStructureFields.A1B).replace('.', ','));
			dados.put("a1c_f",
					fieldsValues.get(TextStructureFields.F).replace('.', ','));
			dados.put("a1c_la1c_plus",
					fieldsValues.get(TextStructureFields.LA1C).replace('.', ','));
			dados.put("a1c_sa1c",
					fieldsValues.get(TextStructureFields.SA1C).replace('.', ','));
			dados.put("a1c_ao",
					fieldsValues.get(TextStructureFields.AO).replace('.', ','));
			dados.put("a1c_hbs",
					fieldsValues.get(TextStructureFields.HBS).replace('.', ','));
			
			dados.put("a1c_total_a1",
					fieldsValues.get(TextStructureFields.TOTAL_A1).replace('.', ','));

			exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo,
					req_codigo, rec_codigo);

			for (BDExame exame : exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo,
						rec_codigo, exame.getExame(), exame.getMaterial(),
						int_codigo, dados);

			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	// the checksum is not validated
	public boolean checksum(String message, String sum) {
		return true;
	}

	public void encerrarTransmissao() throws Exception {
		if (tx_counter < MAX_TENTATIVAS) {
			Statement st = Conexao.getStatement();

			atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo,
					mco_codigo, int_codigo, (acao.equals("N") ? 1 : 3));
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada(
					("Pedido(s) enviado(s) com sucesso para " + pac_nome),
					0, 10000);

			if (acao.equals("N")) {
				firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,
						req_data, req_hora, pac_exames);
			}

		}

		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		setIdle();
	}

	private void retransmitirRecusado() throws Exception {
		if (tx_counter >= MAX_TENTATIVAS) {
			encerrarTransmissao();
			return;
		}
		setTX(InterfaceListener.EQUIP_TIMEOUT);
		getPortaCOM().write(frame);
		tx_counter++;
	}

	public void requisicaoExistente() throws Exception {
		Statement st = Conexao.getStatement();

		atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo,
				mco_codigo, int_codigo, (acao.equals("N") ? 1 : 3));
		Conexao.fecharStatement(st);
		Conexao.arquivaSQL();

		fireMensagemEnviada(("Pedido(s) re-enviado(s) com sucesso para "
				+ pac_nome + "."), 0, 10000);
		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		fireAtualizarTabela();
		setIdle();
	}

	public void alertarWorklistFull() throws Exception {
		tx_counter = MAX_TENTATIVAS;
		encerrarTransmissao();
		fireMensagemEnviada(
				"Erro: O worklist est\u00e1 cheio ou o c\u00f3digo de barras est\u00e1 desligado.",
				1, 5000);
	}

	private void aguardarProximoFrame() throws Exception {
		setRX(InterfaceListener.EQUIP_TIMEOUT);
		fireMensagemEnviada("Recebendo dados...",
				0, 10000);
	}

	private void abortarTransmissao() throws Exception {
		limpaDadosRequisicao();
		setPausa(InterfaceListener.EQUIP_TIMEOUT);
		fireMensagemEnviada(
				("Tempo esgotado ao transmitir dados ao equipamento"),
				1, 5000);
	}

	private void abortarRecepcao() throws Exception {
		limpaDadosRequisicao();
		setPausa(3000);
	}

	public void caracterNaoEsperado() throws Exception {
	}

	private void tratarAcknowledge() throws Exception {
		if (isTX()) {
			encerrarTransmissao();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarNegativeAck() throws Exception {
		if (isTX()) {
			retransmitirRecusado();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarCancel() throws Exception {
		if (isTX()) {
			alertarWorklistFull();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarDelete() throws Exception {
		if (isTX()) {
			requisicaoExistente();
		} else {
			caracterNaoEsperado();
		}
	}

	@Override
	public void handShakeCharReceived(final char c) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					switch (c) {
					case '\u0006': // ACK
						tratarAcknowledge();
						break;
					case '\u0015': // NAK
						tratarNegativeAck();
						break;
					case '\u0018': // CAN
						tratarCancel();
						break;
					case '\u007f': // DEL
						tratarDelete();
						break;
					default:
						caracterNaoEsperado();
						break;
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(),
							ex.getStackTrace());
					fireMensagemEnviada(
							("Erro ao estabelecer comunica\u00e7\u00e3o com o equipamento."),
							1, 5000);
					setIdle();
				}
			}
		};
		SwingUtilities.invokeLater(run);

	}

	@Override
	public void dataChanged() {
		try {
			while (getPortaCOM().getInputString().contains(getMsgEnd())) {
				String message = ((PortaCOM) getPortaCOM())
						.removeInputString(getMsgEnd());
				if (!message.isEmpty()) {
					String retorno = parse(message);

					if ((retorno != null) && !retorno.isEmpty()) {
						if (retorno.startsWith("Erro")) {
							fireExcecaoEncontrada(retorno);
						}

						fireMensagemEnviada(retorno, 0, 10000);
					}

					if (isRX()) {
						aguardarProximoFrame();
					}
				} else if (isRX()) {
					aguardarProximoFrame();
				}

			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada(
					"Erro ao receber dados do equipamento.",
					1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex1) {
			}
		}
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		try {
			if (isTX()) {
				abortarTransmissao();
			} else if (isRX()) {
				if (frame != null) {
					abortarRecepcao();
				} else {
					setIdle();
				}
			} else {
				setIdle();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			setIdle();
		}
	}
}
