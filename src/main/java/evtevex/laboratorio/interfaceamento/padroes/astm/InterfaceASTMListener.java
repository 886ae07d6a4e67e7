package evtevex.laboratorio.interfaceamento.padroes.astm;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.TimeOutException;
import evtevex.laboratorio.interfaceamento.comunicacao.TimedHandshaker;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class InterfaceASTMListener extends AbstractInterfaceamentoListener
{
	protected int MAX_PATIENT_NAME_CHARS = 20, TIME_RX_ABORTADO = 3000, TIME_TX_ABORTADO = 5000, TIME_TX = 15000,
	TIME_RX = 15000, TIME_ENQUIRY = 30000, TIME_ENQ_ABORTADO = 20000 , TIME_TO_REFRESH = 2000;
	protected String DELIMITERS = "\\^&", HOST_NAME = "EVTEVEX", HOST_SYSTEM_VERSION = "1.0", INSTRUMENT_NAME = null,
	INSTRUMENT_SYSTEM_VERSION = null, PASSWORD = null;
	protected int MAX_TENTATIVAS = 6, MAX_TENTATIVAS_RX = 6;
	
	public final String PRIORIDADE_STAT = "S", PRIORIDADE_IN_A_HURRY = "A", PRIORIDADE_ROUTINE = "R", 
	PRIORIDADE_CALL_BACK = "C", PRIORIDADE_PRE_OPERATION = "P";
	
	public final String ACAO_PENDENTE = "P", ACAO_RESERVA_COMPLETA = "L", ACAO_EM_ANDAMENTO = "X", 
	ACAO_CONTROLE_QUALIDADE = "Q";

	public final String REPORT_TIPO_PEDIDO = "O", REPORT_TIPO_CORRECAO = "C",
	REPORT_TIPO_RESULTADO_PRELIMINAR = "P", REPORT_TIPO_RESULTADO_FINAL = "F",
	REPORT_TIPO_RESULTADO_IMENSURAVEL = "X", REPORT_TIPO_PENDENTE = "I",
	REPORT_TIPO_TESTE_SEM_PEDIDO = "Y", REPORT_TIPO_PACIENTE_SEM_RECORD = "Z",
	REPORT_TIPO_RESPOSTA = "Q";

	public final String REQUISICAO_CORRECAO_RESULTADO_ANTERIOR = "C", REQUISICAO_RESULTADOS_PRELIMINARES = "P",
	REQUISICAO_RESULTADOS_FINAIS = "F", REQUISICAO_RESULTADO_IMENSURAVEL = "X", REQUISICAO_PENDENTE = "I",
	REQUISICAO_RESULTADOS_PARCIAIS = "S", REQUISICAO_RESULTADO_NIVEL_MIC = "M",
	REQUISICAO_RESULTADO_RETRANSMITIDO = "R", REQUISICAO_ABORTAR_ULTIMA_REQUISICAO = "A",
	REQUISICAO_NOVOS_E_EDITADOS = "N", REQUISICAO_PEDIDOS_E_DEMOGRAFICOS = "O",
	REQUISICAO_DEMOGRAFICOS_SOMENTE = "D";

	public final String TERMINO_NORMAL  = "N",TERMINO_TRANSMISSOR_ABORTOU = "T",
	TERMINO_RECEPTOR_REQUISITOU_ABORTO = "R", TERMINO_ERRO_DESCONHECIDO = "E",
	TERMINO_ERRO_NO_ULTIMO_PEDIDO = "Q", TERMINO_INFORMACAO_INDISPONIVEL = "I",
	TERMINO_FIM_PROCESSAMENTO = "F";

	public final String RESULT_STATUS_CORRECAO = "C", RESULT_STATUS_PRELIMINAR = "P", RESULT_STATUS_FINAL = "F",
	RESULT_STATUS_IMENSURAVEL = "X", RESULT_STATUS_PENDENTE = "I", RESULT_STATUS_PARCIAL = "S", 
	RESULT_STATUS_NIVEL_MIC = "M", RESULT_STATUS_RETRANSMISSAO = "R", RESULT_STATUS_NOVO = "N", 
	RESULT_STATUS_RESPOSTA_PEDIDO = "Q", RESULT_STATUS_VALIDADO_PELO_OPERADOR = "V";
	
	public final Integer PATIENT_NAME_LAST = new Integer(1), PATIENT_NAME_FIRST = new Integer(2), 
	PATIENT_NAME_MIDDLE = new Integer(3), PATIENT_NAME_SUFFIX = new Integer(4), PATIENT_NAME_TITLE = new Integer(5);
	
	public final Integer TEST_ID = new Integer(1), TEST_NAME = new Integer(2), TEST_TYPE = new Integer(3), 
	TEST_ITEM_NUMBER = new Integer(4), TEST_ITEM_NAME = new Integer(5), TEST_DILUTION = new Integer(6), 
	TEST_DILUTION_RATIO = new Integer(7), TEST_REPLICATE_NUMBER = new Integer(8), TEST_RESULT_ASPECTS = new Integer(9);
	
	public final Integer ORDER_SYS_SAMPLE_ID = new Integer(1), ORDER_SYS_SAMPLE_RACK_POS = new Integer(3), 
	ORDER_SYS_SAMPLE_RACK_ID = new Integer(2);

	// caracteres de controle do ASTM, como int e como char
	public final int ASTM_CONST_STX = 0x02, ASTM_CONST_ETX = 0x03, ASTM_CONST_EOT = 0x04, ASTM_CONST_ENQ = 0x05,
	ASTM_CONST_ACK = 0x06, ASTM_CONST_NACK = 0x15, ASTM_CONST_ETB = 0x17;
	public final int ASCII_EOT = 0x04, ASCII_ENQ = 0x05, ASCII_ACK = 0x06, ASCII_CR = 0x0D, ASCII_NAK = 0x15;
	public final char CHAR_ETX = 0x03, CHAR_EOT = 0x04, CHAR_ENQ = 0x05, CHAR_ACK = 0x06, CHAR_ETB = 0x17;
	public final String PIPE_STR = "|";

	// action code Q (controle de qualidade / consulta) e report type X (cancelado) descartam o exame
	public final String Q = "Q", X = "X", F = "F", R = "R", QUALITY_CONTROL = "Q", ACTION_CODE_Q = "Q",
	ACTION_CODE_QUESTION = "Q", ACTION_CODE_QUERY = "Q", REPORT_TYPE_X = "X", REPORT_TYPE_CANCEL = "X",
	REPORT_TYPE_NO_ASSOCIATED_WITH_DIAGNOSTIC_PATTERN = "X", RESULT_STATUS_F = "F", RESULT_STATUS_R = "R";

	//estas variaveis só devem ser preenchidas caso o equipamento separe as proporções do nome (slot do equipamento)
	public final int CAMPO_NOME_PRIMEIRO_NOME = 0, CAMPO_NOME_SOBRENOME = 1, CAMPO_NOME_DO_MEIO = 2, 
	CAMPO_NOME_DEFAULT = CAMPO_NOME_PRIMEIRO_NOME;
	
	//estas variáveis só devem ser preenchidas caso o equipamento separe o ID do paciente do ID do laboratório (slot do equipamento)
	public final int CAMPO_PACIENTE_PATIENT_ID = 0, CAMPO_PACIENTE_LABORATORY_PID = 1, CAMPO_PACIENTE_SYSTEM_PID = 2,
	CAMPO_PACIENTE_DEFAULT = CAMPO_PACIENTE_LABORATORY_PID;

	protected String[] exames;
	protected boolean curva = false;
	protected List<String> examesFilho = new LinkedList<String>();
	protected String rec_tuboPai = "";
	protected String ultima_acao = "N";
	protected String int_codigo = "", fil_codigo, req_codigo, mco_codigo,
			rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora, mco_kodigo;
	protected int tx_counter = 0, rx_counter = 0, frame_num = 0;
	protected boolean request_received = false;
	protected MemoryList<String> tx_list = new MemoryList<String>(), 
						rx_list = new MemoryList<String>();
	protected static String FIL_CODIGO = "fil_codigo", INT_CODIGO = "int_codigo", 
	REQ_CODIGO = "req_codigo", REC_CODIGO = "rec_codigo", EXA_CODIGO = "exa_codigo", MCO_CODIGO = "mco_codigo", 
	ACTION_CODE = "action_code", REPORT_TYPE = "report_type";
	protected Map<String, Object> exame_atual = null;
	protected ASTMRecordParser recordParser;
	protected boolean middleFrame = false;

	public InterfaceASTMListener() {
		super();
	}
	public InterfaceASTMListener(ASTMRecordParser recordParser) {
		this();
		this.recordParser = recordParser;
	}
	public void setASTMRecordParser(ASTMRecordParser recordParser) {
		this.recordParser = recordParser;
	}
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao) 
	{
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, 
				fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
	}
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
		 String pac_exames, String acao, HashMap<String, String> mapaParametros) 
	{
		try {
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}
			tx_list.clear();
			rx_list.clear();
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
			Statement st = Conexao.getStatement();
			String short_name = StringUtil.removerAcentos(pac_nome);
			//usa apenas os primeiros caracteres do nome do paciente, caso sejam muitos
			if(short_name.length() > MAX_PATIENT_NAME_CHARS){
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			//Acertar codigo do tubo para os frames
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			if(mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))){
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}
			//ajustes para enviar pedidos
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, 
					exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			//desmembrar grupos em exames
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			ExameMaterial[] 
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);
			Conexao.fecharStatement(st);
			
			String first_name = short_name;
			String last_name = null;
			//montar a lista de transmissão
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
					null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
			if(tx_list.size() < 0){
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}
			String patient_id = req_codigo, laboratory_pid = null;
			tx_list.add(ASTMStandard.getDefaultPatientRecord(CAMPO_PACIENTE_DEFAULT, 
					patient_id, laboratory_pid, first_name, last_name, pac_sexo));
			if(tx_list.size() < 0){
				throw new Exception("Não foi possível " +
						" montar o registro do paciente");
			}
			tx_list.add(ASTMStandard.getDefaultOrderRecord(ORDER_SYS_SAMPLE_ID, 
					codigo.toString(), alternativos, exa_lista, null, PRIORIDADE_ROUTINE, 
					acao, tipo_amostra, REPORT_TIPO_PEDIDO));
			if(tx_list.size() < 0){
				throw new Exception("Não foi possível montar o registro da requisicao");
			}
			tx_list.add(ASTMStandard.getDefaultTerminationRecord(TERMINO_NORMAL));
			if(tx_list.size() < 0){
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			//quebrar a lista de transmissão em frames
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			this.getPortaCOM().write(String.valueOf('\u0005')); // Envia caractere ENQ para iniciar comunicação
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}
	public abstract String getErroTraduzido(String erro);
	/**
	 * Recebe a solicitação de Request para enviar os resultados para o EVTEVEX
	 * (deve ser sobrescrito por classes específicas)
	 * @param starting_range (Starting Range)
	 * @param ending_range (Ending Range)
	 * @param test_id (Test ID)
	 */
	public void responderRequest(String starting_range, String ending_range, String test_id) {
	}
	/**
	 * Mapeia os elementos do nome do paciente de acordo com os
	 * campos preenchidos. Deve ser sobrescrito por implementações específicas
	 * @param name_field: objeto no formato LastName^FirstName^MiddleName^Suffix^Title
	 * @return Map<Integer, String> com os valores dos campos do nome do paciente
	 */
	public Map<Integer, String> parsePatientNameField(String name_field) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(
					new StringBuilder(name_field), 4, '^', 0);
			Map<Integer, String> components = new HashMap<Integer, String>();
			String[] tokens = temp.toString().split("\\^", -1);
			components.put(PATIENT_NAME_LAST, tokens[0]);
			components.put(PATIENT_NAME_FIRST, tokens[1]);
			components.put(PATIENT_NAME_MIDDLE, tokens[2]);
			components.put(PATIENT_NAME_SUFFIX, tokens[3]);
			components.put(PATIENT_NAME_TITLE, tokens[4]);
			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: parse de Patient Name Field (Patient Frame)");
			return null;
		}
	}
	/**
	 * Mapeia os elementos do SID do Instrumento de acordo com os
	 * campos preenchidos (pode ser sobrescrito por implementações específicas)
	 * @param instrumentSID_field: objeto no formato Sample ID^Rack Number^Cup Number
	 * @return Map com os valores dos campos do SID do Instrumento
	 */
	public Map<Integer, String> parseOrderSystemSID(String instrumentSID_field) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(
					new StringBuilder(instrumentSID_field), 2, '^', 0);
			Map<Integer, String> components = new HashMap<Integer, String>();
			String[] tokens = temp.toString().split("\\^", -1);
			components.put(ORDER_SYS_SAMPLE_ID, tokens[0]);
			components.put(ORDER_SYS_SAMPLE_RACK_ID, tokens[1]);
			components.put(ORDER_SYS_SAMPLE_RACK_POS, tokens[2]);
			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: parse de Instrument Specimen ID (Order Frame)");
			return null;
		}
	}
	/**
	 * Mapeia os elementos do Test ID do pedido dos resultados de acordo com os
	 * campos preenchidos (pode ser sobrescrito por implementações específicas)
	 * @param test_id_field: objeto no formato Test ID^Test_Name^Test_Type^Item Number^Item Name^Dilution
	 * @return Map com os valores dos campos da Test ID
	 */
	public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(
					new StringBuilder(test_id_field), 5, '^', 0);
			Map<Integer, String> components = new HashMap<Integer, String>();
			String[] tokens = temp.toString().split("\\^", -1);
			components.put(TEST_ID, tokens[0]);
			components.put(TEST_NAME, tokens[1]);
			components.put(TEST_TYPE, tokens[2]);
			components.put(TEST_ITEM_NUMBER, tokens[3]);
			components.put(TEST_ITEM_NAME, tokens[4]);
			components.put(TEST_DILUTION, tokens[5]);
			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
			return null;
		}
	}
	/**
	 * Mapeia os elementos do Test ID dos resultados de acordo com os
	 * campos preenchidos (pode ser sobrescrito por implementações específicas)
	 * @param test_id_field: objeto no formato Test ID^Test_Name^Test_Type^Item Number^Item Name^Dilution
	 * @return Map com os valores dos campos da Test ID
	 */
	public Map<Integer, String> parseResultTestIDField(String test_id_field) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(
					new StringBuilder(test_id_field), 5, '^', 0);
			Map<Integer, String> components = new HashMap<Integer, String>();
			String[] tokens = temp.toString().split("\\^", -1);
			components.put(TEST_ID, tokens[0]);
			components.put(TEST_NAME, tokens[1]);
			components.put(TEST_TYPE, tokens[2]);
			components.put(TEST_ITEM_NUMBER, tokens[3]);
			components.put(TEST_ITEM_NAME, tokens[4]);
			components.put(TEST_DILUTION, tokens[5]);
			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: parse de Test ID Field (Result Frame)");
			return null;
		}
	}
	/**
	 * Pode ser sobrescrito por implementações específicas
	 * @return define e retorna o caractere de parada de montagem de dados recebidos
	 * para montagem de frames ASTM : a_frame[STX][ETB]n[CR][LF]<br>
	 * o padrão é ETB - ASCII 23
	 */
	public String getMiddleFrameEnd(){
		return String.valueOf('\u0017');
	}
	/**
	 * Pode ser sobrescrito por implementações específicas
	 * @return o caractere ETX por default
	 */
	public String getFinalFrameEnd(){
		return String.valueOf('\u0003');
	}
	/**
	 * Pode ser sobrescrito por implementações específicas
	 * @return o caractere STX por default
	 */
	public String getMsgStart(){
		return String.valueOf('\u0002');
	}
	/**
	 * Pode ser sobrescrito por implementações específicas
	 * @return o caractere CR + LF por default
	 */
	public String getMsgEnd(){
		return LINE;
	}
	/**
	 * Devolve o próximo número de frame para montar o FNFR do ASTM, signiticando Frame Numeber
	 * correspondente aos frames da transmissão. Deve ser sobrescrito por classes específicas
	 * @return número do próximo frame
	 */
	protected int nextFrameNum(){
		return(++frame_num % 8);
	}
	/**
	 * Recebe as mensagens descritas como strings int RAW conforme o formato
	 * ASTM definido, obtém o número de frames e cria frames ASTM agrupando
	 * as mensagens de forma adequada
	 * @param raw_list
	 * @return
	 */
	public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception
	{
		try {
			MemoryList<String> new_list = new MemoryList<String>();
			frame_num = 0;
			if(raw_list == null ){
				return null;
			}
			while(!raw_list.isEmpty() && raw_list.size() > 0){
				String[] slices = StringUtil.dividir(raw_list.remove(0), 240);
				for (int j = 0; j < slices.length; j++) {
					StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
					temp.append(slices[j]);
					//adiciona ETX para ultimo frame ou ETB para todos os demais frames
					temp.append((j < slices.length - 1)?String.valueOf('\u0017') : String.valueOf('\u0003'));
					//adiciona o CRC
					temp.append(Checksum.getChecksumMod256(temp.toString()));
					//adiciona o STX e o CR+LF finais
					temp = new StringBuilder(getMsgStart()).append(temp).append(getMsgEnd());
					//adiciona o frame à lista
					new_list.add(temp.toString());
				}
			} 
			return new_list;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
			return null;
		}
	}
	/**
	 * Deve ser sobrescrito pelas classes específicas
	 * @param message
	 * @param checksum
	 * @return
	 */
	public boolean checkCRC(String message, String checksum){
		return true;
	}
	/**
	 * Zera os dados salvos como candidatos para recepção ou retransmissão
	 */
	protected void limpaDadosRequisicao(){
		rx_list.clear();
		tx_list.clear();
		fil_codigo = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null; 
		pac_nome = null; 
		pac_sexo = null; 
		req_idade = null; 
		req_data = null; 
		req_hora = null;
		request_received = false;
	}
	/**
	 * Chamado pelo timer quando ocorre timeout na recepção de dados
	 * @throws Exception
	 */
	protected void abortarRecepcao() throws Exception{
		limpaDadosRequisicao();
		setPausa(TIME_RX_ABORTADO);
		fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);
	}
	/**
	 * Chamado pelo timer quando há término de tempo de espera por ACK(resposta) do equipamento na comunicação de TX
	 * @throws Exception
	 */
	protected void abortarTransmissao() throws Exception{
		limpaDadosRequisicao();
		setPausa(TIME_TX_ABORTADO);
		this.getPortaCOM().write(String.valueOf('\u0004'));
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}
	/**
	 * finaliza o envio de exames
	 */
	protected void encerrarTransmissao() throws Exception
	{
		if(tx_list.getUltimoLido() == tx_list.size() - 1){
			Statement st = Conexao.getStatement();
			if(this.exames != null && !Funcoes.textoVazio(this.mco_codigo)){
				for (int i = 0; i < this.exames.length; i++) {
					if (!Funcoes.textoVazio(this.rec_tuboPai) && this.curva && !this.examesFilho.isEmpty()) {
						for (String exame : this.examesFilho) {
							int situacao = BDUtil
									.getDesmSituacao(this.fil_codigo,
											this.int_codigo, this.req_codigo,
											this.exames[i], this.mco_codigo,
											this.rec_tuboPai, exame,
											this.mco_codigo);
							BDUtil.setExmSituacaoFilho(st, this.fil_codigo,
									this.int_codigo, this.req_codigo,
									this.exames[i], this.mco_codigo, exame,
									this.mco_codigo, this.rec_tuboPai,
									situacao < 2 ? 1 : 3);
						}
						int situacao = getExameSituacao(st, this.fil_codigo,
								this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo,
								this.rec_codigo);
						if (BDUtil.isGrupoInteiroPendente(this.fil_codigo,
								this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo,
								this.rec_tuboPai)) {
							atualizarSituacaoExame(st, this.fil_codigo,
									this.req_codigo, this.rec_tuboPai,
									this.exames[i], this.mco_codigo,
									this.int_codigo, null, situacao < 2 ? 1
											: 3);
						}
					} else if(!this.examesFilho.isEmpty()){
						int situacao = getExameSituacao(st, this.fil_codigo,
								this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo,
								this.rec_codigo);
						atualizarSituacaoExame(st, this.fil_codigo,
								this.req_codigo, this.rec_codigo,
								this.exames[i], this.mco_codigo,
								this.int_codigo, null, situacao < 2 ? 1 : 3);
						BDUtil.setExmSituacaoTodosFilhos(st, this.fil_codigo,
								this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo,
								this.rec_codigo, situacao < 2 ? 1 : 3);
					} else {
						int situacao = getExameSituacao(st, this.fil_codigo,
								this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo,
								this.rec_codigo);
						atualizarSituacaoExame(st, this.fil_codigo,
								this.req_codigo, this.rec_codigo,
								this.exames[i], this.mco_codigo,
								this.int_codigo, null, situacao < 2 ? 1 : 3);
					}
	
				}
				Conexao.arquivaSQL();
				
				String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
				fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
			} else{
				fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
			}
			Conexao.fecharStatement(st);
		}
		interromperTimer();
		this.getPortaCOM().write(String.valueOf('\u0004'));
		this.getPortaCOM().clearInputString();
		if(ultima_acao.equals("N")){
			this.firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade,
					this.req_data, this.req_hora, this.pac_exames);
		}
		limpaDadosRequisicao();
		fireAtualizarTabela();
		fireAtualizarTabela(0);
		setIdle();
	}
	/**
	 * recebe o evento de timeout e trata a mudança do estado de acordo com o estado anterior
	 * @param evento
	 */
	@Override
	public void fcTimedOut(EventObject evento)
	{
		try {
			if (isTX()) {
				abortarTransmissao();
			} 
			else if(isRX()){
				if(rx_list.isEmpty()){
					setIdle();
				}
				else{
					abortarRecepcao();
				}
			}
			else if(isIdle()){
				//faz nada
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: timeout no controle de fluxo");
			limpaDadosRequisicao();
			setIdle();
		}
	}
	/**
	 * Gerencia o tratamento de NACKs (negativeAcknowledge, ASCII 21) recebidos e as tentativas de
	 * retransmissão respectivas
	 * @throws Exception
	 */
	protected void tratarNegativeAck() throws Exception{
		if(isTX()){
			verificarNegacao();
		}
		else if(!isRX()){
			//jeito de tratar exceções de acordo com o fluxo de comunicação do protocolo
			caracterNaoEsperado();
		}
		else{
			caracterNaoEsperado();
		}
	}
	/**
	 * Retransmite ao equipamento o último item enviado :  ou enviando um EOT, abortando o
	 * envio dos dados ou retransmitindo o frame que o equipamento sinalizou.
	 * @throws Exception
	 */
	protected void retransmitirRecusado() throws Exception{
		if(tx_counter >= MAX_TENTATIVAS){
			abortarTransmissao();
		}
		else{
			int next = tx_list.getUltimoLido();
			if(next < tx_list.size()){
				setTX(TIME_TX);
				this.getPortaCOM().write(tx_list.get(next));
			}	
			tx_counter++;
		}
	}
	
	/**
	 * Gerencia o tratamento de ACKs (acknowledge, ASCII 06) recebidos
	 * @throws Exception
	 */
	protected void tratarAcknowledge() throws Exception{
		if(isTX()){
			if(!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1){
				encerrarTransmissao();
			}
			else{
				enviarProximoFrame();
			}
		}
		else if(!isRX()){
			//jeito de tratar exceções de acordo com o fluxo de comunicação do protocolo
			caracterNaoEsperado();
		}
		else{
			caracterNaoEsperado();
		}
	}
	/**
	 * Gerencia o evento de recepção de um ENQ (enquiry, ASCII 05) do equipamento
	 * @throws Exception
	 */
	protected void tratarEnquiry() throws Exception{
		if(isTX()){
			abortarParaReceber();
		}
		else if(!isRX()){
			prepararParaReceber();
		}
		else{
			prepararParaReceber();
		}
	}
	/**
	 * Prepara-se para receber dados gravando-os em uma lista de recepção
	 * Envia ao equipamento um ACK
	 * @throws Exception
	 */
	protected void prepararParaReceber() throws Exception{
		rx_list.clear();
		this.getPortaCOM().clearInputString();
		setRX(TIME_ENQUIRY);
		fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
		this.getPortaCOM().write(String.valueOf('\u0006'));
	}
	/**
	 * Encerra processo de TX de dados ou RX de dados
	 * @throws Exception
	 */
	protected void tratarEndOfTX() throws Exception
	{
		if(isTX()){
			//nao deve ocorrer sem termino da transmissao de dados, mas por enquanto vai ficar aqui por suspeita 
			if(tx_list.getUltimoLido() == tx_list.size() - 1){
				encerrarTransmissao();
			}
			else{
				enviarProximoFrame();
			}
		}
		else{
			encerrarRecepcao();
		}
	}
	/**
	 * Encerra a recepção de dados, limpando os dados e voltando ao estado ocioso
	 */
	protected void encerrarRecepcao(){
		limpaDadosRequisicao();
		this.getPortaCOM().clearInputString();
		setIdle();
	}
	/**
	 * Envia um frame ASTM do tx_list
	 * @throws Exception
	 */
	protected void enviarProximoFrame() throws Exception{
		rx_list.clear();
		int next = (tx_list.getUltimoLido() < 0)? 0 : tx_list.getUltimoLido() + 1;
		if(tx_list.size() > 0){
			String frame = tx_list.get(next);
			setTX(TIME_TX);
			tx_counter = 0;
			this.getPortaCOM().write(frame);
		}
		else{
			encerrarTransmissao();
		}
	}
	/**
	 * Ao receber uma negação de um frame, o programa deve abortar a transmissão (EOT) se
	 * já tiver atingido o número máximo de tentativas ou retransmitir o frame
	 * falha na transmissão
	 * @throws Exception
	 */
	protected void verificarNegacao() throws Exception
	{
		if (isTX()) 
		{
			//tem dados na lista de retransmissao? retransmitir o ultimo
			if(tx_list.getUltimoLido() >= 0){
				retransmitirRecusado();
			}
			//abortar a retransmissao
			else {
				abortarTransmissao();
			}
		} 
		else if(isRX()){
			//jeito de tratar exceções de acordo com o fluxo de comunicação do protocolo
			caracterNaoEsperado();
		}
	} 
	
	/**
	 * Abandona o processo de transmissão e passa para o estado de RX (receiving data)
	 * @throws Exception
	 */
	protected void abortarParaReceber() throws Exception{
		setRX(TIME_ENQ_ABORTADO);
		fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
	}
	/**
	 * deve ser sobrescrito por classes específicas
	 */
	protected void caracterNaoEsperado() throws Exception{
		
		
	} 
	/**
	 * Evento de caracter de handshake recebido (NACK, ENQ, ACK ou EOT)
	 * @param cag
	 */
	public void handShakeCharReceived(char cag) {
		try {
			switch (cag) {
			case '\u0006':
				tratarAcknowledge();
				break;
			case '\u0015':
				tratarNegativeAck();
				break;
			case '\u0004':
				tratarEndOfTX();
				break;
			case '\u0005': //jeito de tratar exceções de acordo com o fluxo de comunicação do protocolo
				if(isTX() || tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX){
					// recusa o ENQ do equipamento enquanto houver envio pendente
					this.getPortaCOM().write(String.valueOf('\u0015'));
					rx_counter++;
				}
				else{
					rx_counter = 0;
					tratarEnquiry();
				}
				break;
			default:
				caracterNaoEsperado();
				break;
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
			if (tx_list.size() > 0) {
				limpaDadosRequisicao();
			}
			setIdle();
		}
	}
	/**
	 * Recebe o próximo frame transmitido pelo equipamento
	 * @throws Exception
	 */
	protected void aguardarProximoFrame() throws Exception
	{
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}
	
	public void sendRequestAllResultsRecord() throws Exception
	{
		TimedHandshaker h = new TimedHandshaker();
		String record = ASTMStandard.getDefaultEnquiryRecord("ALL", null, "ALL", null, null, REQUISICAO_RESULTADOS_FINAIS);
		this.setTX(TIME_TX);  
		try {
			char c1 = h.sendAndWaitResponse(String.valueOf('\u0005'), TIME_TX);
			if(c1 != '\u0006'){
				interromperTimer();
				fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
				setIdle();
				return;
			}
			c1 = h.sendAndWaitResponse(record, TIME_TX);
			if(c1 != '\u0006'){
				interromperTimer();
				fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
				setIdle();
				return;
			}
			this.getPortaCOM().write(String.valueOf('\u0004')); // finaliza solicitação de resultados
		} catch (TimeOutException ex) {
			fireMensagemEnviada("Tempo esgotado ao requisitar resultados ao equipamento", 1, 5000);
		}
		interromperTimer();
		setIdle();
	}
	/**
	 * Interpreta a cadeia de dados recebida por texto ASCII e devolve o status do serviço de comunicação
	 * @param message
	 * @return
	 */
	@Override
	public String parse(String message) 
	{
		try
		 {
			String defaultBuffer = message, buffer = null, checksum = null, frame_end = null;		
			int stx_index = message.indexOf(getMsgStart());
			if(stx_index < 0 || message.length() <= 5){
				return "Erro no bloco enviado pelo equipamento";
			}
			if(stx_index > 0){ // TODO: checar aqui pois em alguns equipamentos o STX presente aqui eh fora do padrao presente nos frames
				defaultBuffer = message.substring(stx_index);
			}
			else if(stx_index < 0){
				return "Erro no bloco enviado pelo equipamento";
			}
			buffer = defaultBuffer.substring(1,defaultBuffer.length() - 2); 
			checksum = buffer.substring(buffer.length() - 2); 
			frame_end = buffer.substring(buffer.length() - 3, buffer.length() - 2);
			buffer = buffer.substring(0, buffer.length() - 2); // elimina o checksum
			if (checkCRC(buffer, checksum)) {
				if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
					String anterior = rx_list.get(rx_list.getUltimoInserido());
					StringBuilder sb = new StringBuilder(anterior.substring(0, anterior.length() - 1));
					sb.append(buffer.substring(1));
					buffer = sb.toString();
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				rx_list.add(buffer);
				if (frame_end.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					// retorna vazio para aguardar o restante do frame
					return "";
				}
				rx_list = (MemoryList<String>) ListUtil
						.removeItemIgual(rx_list);
				while (!rx_list.isEmpty()) {
					String s = rx_list.remove(0);
					recordParser.recordFound(s);
				}

				Conexao.arquivaSQL();
				RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
				return "";
			} else {
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: parse");
			//TODO - ver como sair com segurança desse erro recuperando as variáveis de protocolo
			//se occorer algum erro ao processar dados, limpar lista de recepcao para evitar inconsistência dos dados
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
			
		}
		return "Erro ao analisar dados recebidos do equipamento.";
	}
	/**
	 * Evento de dados recebidos
	 */
	@Override
	public void dataChanged()
	{
		try 
		{
			String message = this.getPortaCOM().getInputString();
			if(message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))){
				this.getPortaCOM().write(String.valueOf('\u0006'));
			}			
			 message = this.getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) 
			{
				String retorno = parse(message);
				this.getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf('\u0015'): String.valueOf('\u0006'));
				if (isRX()) {
					aguardarProximoFrame();
				}
			}
			else{
				if (isRX()) //aguarda mais dados
					aguardarProximoFrame();
			}
		} 
		catch (Exception ex) 
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				//fazer nada por enquanto
			}
		}
	}
	/**
	 * Reenvia os exames solicitados
	 * @param req_codigo
	 * @param rec_codigo
	 * @param pac_sexo
	 * @param pac_idade
	 * @param pac_nome
	 * @param hora
	 * @param data
	 * @param fil_codigo
	 * @param int_codigo
	 * @param exames
	 */
	public String reenviarExames(String req_codigo, String rec_codigo,	String pac_sexo, 
			String pac_idade, String pac_nome, String hora, String data, String fil_codigo, 
			String int_codigo, ArrayList<ExameMaterial> exames, String acao, String rackposition, 
			String prioridade) {
		String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade,
				data, hora, rackposition, prioridade,
				fil_codigo, int_codigo, req_codigo,
				exames.get(0).getCodigoMaterial(), rec_codigo, codigos, acao);
	}
}
