/*
 * Drives one order upload to an analyzer over a serial ASTM link and wires in the result parser.
 * The constructor installs a RecordParser that points back to this listener and loads the option
 * set from the first configured equipment. enviarRequisicao stores the request context in
 * inherited fields and builds header, patient, order and termination records into tx_list. It then
 * frames them, resets the transmit timer and counter, and writes ENQ, so the handshake continues
 * in inherited code. On a cancel from the ready tab, getExameSituacaoAba first filters out exams
 * by their status shown in that tab.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaison;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class InterfaceListener extends InterfaceASTMListener {

	private InterfaceConfiguracao configuracao;

	/**
	 * RecordParser casts its equipment reference to this class to read getConfiguracao(), so the
	 * configuration must be loaded here before results arrive.
	 */
	public InterfaceListener() {
		super();
		configuracao = new InterfaceConfiguracao();

		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);

		// Options always come from the first entry of Variaveis.equipamentos, whatever equipment
		// this listener serves.
		ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(configuracaoSerial.getVariaveisConfiguracao());
	}

	/**
	 * No device error codes are translated; callers always get null.
	 */
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	public InterfaceConfiguracao getConfiguracao() {
		return configuracao;
	}

	/**
	 * Delegates to the full overload with a null parameter map, which that overload never reads.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo_NA, String rec_codigo, String pac_exames, String acao) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
				int_codigo, req_codigo, mco_codigo_NA, rec_codigo, pac_exames, acao, null);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo_NA, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		try {
			// The lists are created on first use so that the clear() calls below always have a
			// target.
			if (tx_list == null) {
				tx_list = new MemoryList();
			}
			if (rx_list == null) {
				rx_list = new MemoryList();
			}
			Statement st = Conexao.getStatement();

			AbstractInterfaceamento equipamento = this.equipamento;
			// For action "C" on the ready tab, exams whose status in tab 2 is 2 or 7 are dropped,
			// and the rest, including those not found (-1), are kept. Example: "A B C" with
			// statuses 2, 5, -1 becomes "B C ". If nothing is left, nothing is sent and null is
			// returned.
			if (acao.equals("C") && equipamento.getSelectedTab() instanceof AbaDefaultProntos) {
				StringBuilder exaRemover = new StringBuilder();
				for (String exa : pac_exames.split(" ")) {
					final int situacao = getExameSituacaoAba(fil_codigo, int_codigo, req_codigo, rec_codigo, exa, 2);
					if (situacao != 2 && situacao != 7) {
						exaRemover.append(exa).append(" ");
					}
				}
				pac_exames = exaRemover.toString();
				if (Funcoes.textoVazio(pac_exames)) {
					Conexao.fecharStatement(st);
					return null;
				}
			}

			tx_list.clear();
			rx_list.clear();

			// The unpadded request values are kept on the listener for the exchange that follows;
			// exames comes from the possibly filtered list.
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo_NA;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ");
			this.ultima_acao = acao;
			// The name sent has its accents removed and is cut to MAX_PATIENT_NAME_CHARS
			// characters.
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// The specimen code is branch + request + tube, each padded to its configured digit
			// count. Example: with 2, 6 and 2 digits, "1", "1234" and "3" give "0100123403". From
			// here on, the local fil_codigo and req_codigo hold the padded values.
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);

			// The sample type is looked up from the first exam only. The exams are then split into
			// their parts, and the alternative codes found for them are what the order record
			// carries.
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo_NA);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
					exa_lista[0].getCodigo().toString(), int_codigo);
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			{
				String nome;
				nome = short_name;
				String sobrenome = null;
				// Records are added in the order header, patient (sequence 1, padded request as
				// patient id, name only), order (sequence 1, specimen code) and termination, which
				// makeFrames later turns into frames.
				tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
						INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
				if (tx_list.size() < 0) {
					throw new Exception("Não foi possível montar o cabeçalho de envio");
				}
				String patient_id = req_codigo;
				String laboratory_pid = null;
				tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
				if (tx_list.size() < 0) {
					throw new Exception("Não foi possível  montar o registro do paciente");
				}
				tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, null, null, "R",
						acao, tipo_amostra, "O"));
				if (tx_list.size() < 0) {
					throw new Exception("Não foi possível montar o registro da requisicao");
				}
				tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
				if (tx_list.size() < 0) {
					throw new Exception("Não foi possível montar o rodapé de envio");
				}

				// The read position is reset so transmission starts at the first frame. The timer
				// and tx_counter are set before ENQ is written, so the device's replies are
				// counted from zero.
				tx_list = makeFrames((MemoryList) tx_list);
				tx_list.resetUltimoLido();
				setTX(TIME_TX);
				tx_counter = 0;
				// ENQ inicia a transmissao
				getPortaCOM().write(String.valueOf((char) 0x05));
				return "Enviando requisição de " + pac_nome;
			}

		} catch (Exception e) {
			// Any failure is shown to the user and Conexao.anulaSQL is called. The caller gets a
			// message starting with "Erro ao enviar exames" instead of null.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	/**
	 * Returns the "Sit" column of the first row in tab abaSelecionada that matches branch,
	 * request, tube, exam and interface, or -1 if none matches. The request column is "Código", or
	 * "Multiguia" when guide grouping is on. It is split by digit counts: with 2 and 6 digits,
	 * "0100123403" gives branch "01" and request "001234".
	 */
	private int getExameSituacaoAba(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String exa_codigo,
			int abaSelecionada) {
		ArrayList<Object[]> exames = getExamesAba(abaSelecionada);
		PanelAbaAbstrata aba = getAba(abaSelecionada);

		for (int i = 0; i < exames.size(); i++) {
			Object[] req = exames.get(i);
			String requisicao = (String) req[aba.getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				requisicao = (String) req[aba.getColIndice("Multiguia")];
			}
			String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
			String tubo = (String) req[aba.getColIndice("Tubo")];
			tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			String equip = (String) req[aba.getColIndice("Interface")];
			String exame = (String) req[aba.getColIndice("Exame")];
			// Rows with any empty key field are skipped rather than matched.
			if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(filial) || Funcoes.textoVazio(req_codigo)
					|| Funcoes.textoVazio(requisicao) || Funcoes.textoVazio(rec_codigo) || Funcoes.textoVazio(tubo)
					|| Funcoes.textoVazio(exa_codigo) || Funcoes.textoVazio(int_codigo) || Funcoes.textoVazio(equip)) {
				continue;
			}
			// Both tube values are zero-padded to the same width before comparing. An exam cell
			// that contains a space never matches.
			if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo)
					&& exa_codigo.equalsIgnoreCase(exame) && int_codigo.equalsIgnoreCase(equip) && exame.indexOf(" ") == -1) {
				return Integer.parseInt((String) req[aba.getColIndice("Sit")]);
			}
		}
		return -1;
	}

	/**
	 * Feeds 24 ACK (0x06) characters in a row to handShakeCharReceived, the same path a device
	 * acknowledgement takes.
	 */
	@Override
	public void teste() {
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
		handShakeCharReceived((char) 0x06);
	}

}
