/*
 * Runs a two-way ASTM serial link with an instrument named CENTAUR. Incoming frames are checked,
 * joined and passed record by record to a RecordParser, and outgoing test orders are built from
 * the database and sent as framed records after an ENQ. Host queries from the instrument reach
 * responderRequest, which queues the sample id and sets hostQuery. When a transmission ends,
 * tratarEndOfTX pops one queued id, looks it up in the not-sent, pending or ready tabs and sends
 * its orders, or an empty reply if it is not found. Reception runs on the Swing event thread
 * through dataChanged, which answers each frame with ACK, or with NAK when parse returns text
 * starting with "Erro".
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaurcp;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Instrument name written into the header record of every outgoing message, both order
	 * messages and empty query replies.
	 */
	protected String INSTRUMENT_NAME = "CENTAUR";
	/**
	 * FIFO of sample ids taken from host queries; responderRequest appends to it and
	 * responseHostQuery removes one id per end of transmission.
	 */
	private List<String> request = new ArrayList<String>();
	/**
	 * True while a host query is waiting or being answered. It makes enviarRequisicao look up the
	 * parent tube and makes dataChanged treat an EOT+ENQ pair as an EOT. It is cleared after the
	 * ENQ is written or when sending fails.
	 */
	protected boolean hostQuery = false;
	
	/**
	 * Worker created but not started here; restartThreadRecebimento replaces it with a fresh
	 * thread carrying any leftover messages whenever it is not alive.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Reads the configuration of the first entry in Variaveis.equipamentos, so at least one
	 * equipment must be configured. It builds the record parser with that configuration's
	 * quantitative-index flag and registers this listener on it, so parser callbacks such as
	 * responderRequest reach this class.
	 */
	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		RecordParser record = new RecordParser(configuracao.isIndxQuantitativo());
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}
	
	@Override
	public String getErroTraduzido(String erro) {
		// The instrument's error text is returned untranslated.
		return erro;
	}
	
	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			// Only starting_range is used. Empty ids are dropped, and so is any id whose length is
			// not the sum of the branch, requisition and tube digit counts. For example, with
			// counts 2, 8 and 2, only 12-character ids such as 010019430604 are queued.
			if(Funcoes.textoVazio(starting_range)){
				return;
			}
			if(starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +ParametrosGerais.getDigitosTuboTubo()){
				return;
			}
			request.add(starting_range);
			hostQuery = true;
		}catch(Exception e){
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CentaurCP: Host Query Response");
		}
	}

	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, 
			String data, String hora, String rackposition, String prioridade, String fil_codigo, 
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		
		// Drops the parameter map and delegates to the 14-argument version.
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);		
	}
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, 
			String data, String hora, String rackposition, String prioridade, String fil_codigo, 
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
			// Clearing both buffers keeps frames from a previous exchange out of this message.
			tx_list.clear();
			rx_list.clear();
			
			this.req_codigo = req_codigo;
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			// The exam field is a space-separated list of exam codes; its first element also sets
			// the sample type below.
			exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
			curva = false;
			rec_tuboPai = "";
			examesFilho = new LinkedList<String>();

			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;	// tubo -> examesOriginais

			// encurta o nome do paciente
			String short_name = StringUtil.removerAcentos(pac_nome);
			// The name is stripped of accents before truncation, so the length limit applies to
			// the plain text.
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// gera ids comuns para enviar o pedido
			// expande ids com zeros para encher o numero de caracteres do BD
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			// codigo holds the full tube id (branch + requisition + tube) for the alternative-exam
			// order; sample_id keeps only branch + requisition and becomes the prefix for the
			// curve orders.
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

			
			Statement st = Conexao.getStatement();


			// separa exames alternativos
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			// Sample type comes from the first exam only and is reused for every order record. An
			// empty exam list throws here and ends in the catch block.
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
			// Curve exams are moved into exa_listaCurva. When the remaining list comes back null,
			// the full list is rebuilt, the parent tube is looked up only for host queries, and
			// splitting is applied to the curve exams instead.
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
			if(exa_lista != null) {
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			}else {
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
				if(hostQuery) {
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
				}
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
			}
			
			
			alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			
			alternativos = ExamesUtil.removeDuplicados(alternativos);
			
			if (!exa_listaCurva.isEmpty()) {
				
				// When curve exams exist, a single alternative is discarded, so the message
				// carries only the curve orders.
				if(alternativos!= null && alternativos.length == 1) {
					alternativos = null;
				}
				
				// Yields one exam list per tube key; examesFilho and rec_tuboPai are passed along
				// so the lookup can use the parent-tube relation found above.
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
			}
			// Every database lookup is finished here, before any record is built.
			Conexao.fecharStatement(st);

			String nome = short_name;
			String sobrenome = null; 				

			// faz header
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, 
										HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, 
										INSTRUMENT_SYSTEM_VERSION)
						);

			// faz paciente
			StringBuilder patient_id = new StringBuilder();
			// Patient id is branch + requisition, without the tube digits.
			patient_id.append(fil_codigo).append(req_codigo);
			String laboratory_pid = null;
			String t = ASTMStandard.getDefaultPatientRecord(1, patient_id.toString(), laboratory_pid, nome, sobrenome, pac_sexo);
			tx_list.add(t);
			
			// A non-empty rack position is given a leading '^' unless it already has one, so it
			// lands in the second component of its field.
			if (!Funcoes.textoVazio(rackposition) && !rackposition.startsWith("^")){
				rackposition = "^" + rackposition;
			}
			
			// Order records are numbered from 1 in the order written: the alternative order first,
			// then one per curve tube.
			int seq = 0;

			// faz pedido
			if(alternativos != null && alternativos.length > 0) {
				seq++;
				t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), rackposition, alternativos,
									null, null, "R", "", tipo_amostra, "O");
				
				tx_list.add(t);
			}
			
			if (alternativosCurva != null && alternativosCurva.size() > 0) {
				
				String cod = sample_id.toString();
				curva = true;
				// Each key is a tube number, padded with zeros to the tube digit count and
				// appended to the branch + requisition prefix. Each key therefore gets its own
				// order record with its own specimen id.
				for(String key : alternativosCurva.keySet()) {
					sample_id.setLength(0);
					sample_id.append(cod);
					String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					seq++;
					t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), rackposition, alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
															null, null, "R", "", tipo_amostra, "O");
					tx_list.add(t);
				}
			}
			
			// faz terminacao
			t = ASTMStandard.getDefaultTerminationRecord(null);
			// The terminator written is the literal record L|1|F followed by CR.
			t = "L|1|F\r";
			tx_list.add(t);

			// transforma o pedido em frames ASTM
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();

			// entra em estado de transmissao
			setTX(TIME_TX);
			tx_counter = 0;
			
			// envia caractere ENQ para dar inicio a transmissao
			getPortaCOM().write( String.valueOf((char) ASCII_ENQ) );
			hostQuery = false;
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			// Any failure is logged, the pending query flag is cleared and Conexao.anulaSQL is
			// called. The returned text starts with "Erro".
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			
			// The message must contain the start character and be longer than five characters;
			// anything before the start character is discarded.
			int stx_index = message.indexOf(getMsgStart());
			if(stx_index < 0 || message.length() <= 5){
				return "Erro no bloco enviado pelo equipamento";
			}
			
			if(stx_index > 0){
				message = message.substring(stx_index);
			}else if(stx_index < 0){
				return "Erro no bloco enviado pelo equipamento";
			}
			// The first character (the start character) and the last character are removed. The
			// last three remaining characters are then the checksum, and the one before them is
			// the frame terminator.
			message = message.substring(1, message.length()-1);	// retira STX e ETX
			
			checksum = message.substring(message.length() - 3);
			termination = message.substring(message.length() - 4, message.length() -3);
			message = message.substring(0, message.length() - 4);
				
			// certifica-se que a mensagem recebida está correta utilizando o CRC
			if(checkCRC(message, checksum)) {
				// Once the checksum matches, the leading frame-number character is dropped.
				message = message.substring(1, message.length());
				
				// If the previous frame ended with the middle-frame terminator, its stored text is
				// taken back out of rx_list and prefixed to this frame, rejoining a record split
				// across frames.
				if(middleFrame && rx_list.getUltimoInserido() > -1 && (rx_list.size()>rx_list.getUltimoInserido())) {
					message = rx_list.get(rx_list.getUltimoInserido()) + message;
					rx_list.remove(rx_list.getUltimoInserido());
					middleFrame = false;
				}
				
				rx_list.add(message);
				
				// A middle frame is only buffered. The empty return makes dataChanged send ACK,
				// and the text waits for the closing frame.
				if(termination.equalsIgnoreCase(getMiddleFrameEnd())) {	// EndofBlock
					middleFrame = true;
					return "";
				}else {
					middleFrame = false;
				}
				
				// Identical buffered messages are collapsed, so a repeated frame is parsed only
				// once.
				rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);
				
				while(!rx_list.isEmpty()) {
					
					String s = rx_list.remove(0);
					
					// One frame can hold several records separated by CR; each is handed to the
					// record parser in order.
					String[] lines = s.split(String.valueOf((char) ASCII_CR));

					for (String l : lines) {
						recordParser.recordFound(l);
					}
				}
				// Reached only after every record has been parsed; failures instead go to anulaSQL
				// in the catch block.
				Conexao.arquivaSQL();
				// ativa rotina para atualizar a view
				RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

			} else {	// CRC incompativel
				// On a checksum mismatch all buffered text is dropped, and the "Erro" reply makes
				// dataChanged send NAK.
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			// Limpa estado do interfaceamento
			rx_list.clear();
			interromperTimer();
			setIdle();
			
			try {
				Conexao.anulaSQL(); // limpa possíveis inserções de resultados que tenham violado integridade
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
			return "Erro ao analisar dados recebidos do equipamento.";
		}
		return "";
	}
	
	@Override
	public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
		try {
			// Tokens 0 to 5 are read unconditionally, so the padding call must leave at least five
			// '^'. Otherwise the exception is logged and null is returned.
			StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
			
			// mapa de resultados
			Map<Integer, String> components = new HashMap<Integer, String>();
			
			
			// The -1 limit keeps trailing empty components. For example, ALL^^^^^ gives six
			// tokens: ALL followed by five empty strings.
			String[] tokens = temp.toString().split("\\^", -1);


			// Pedido
			components.put(TEST_ID, tokens[0]);
			components.put(TEST_NAME, tokens[1]);
			components.put(TEST_TYPE, tokens[2]);
			components.put(TEST_ITEM_NUMBER, tokens[3]);
			components.put(TEST_ITEM_NAME, tokens[4]);
			components.put(TEST_DILUTION, tokens[5]); 
			// Replicate number and result aspects are mapped only when the field has seven or
			// eight components.
			if(tokens.length > 6){
				components.put(TEST_REPLICATE_NUMBER, tokens[6]);
			}
			if(tokens.length > 7){
				components.put(TEST_RESULT_ASPECTS, tokens[7]);
			}

			
			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
			return null;
		}
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception {
		// The base end-of-transmission handling runs first. A queued query is then answered, and
		// its ENQ starts the next transmission, whose end serves the following query.
		super.tratarEndOfTX();
		if(hostQuery || !request.isEmpty()){
			responseHostQuery();
		}
	}
	
	public void responseHostQuery() {
		try {
			if(request.isEmpty()){
				return;
			}
			// The id is split by the configured digit counts. With counts 2, 8 and 2, 010019430604
			// gives branch 01, requisition 00194306 and tube 04.
			String sampleId = request.remove(0);
			
			String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
			String pac_nome = null;
			String pac_sexo =	null;
			String pac_idade =	null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo =	null;
			String pac_exames = null; 
			String acao = "A";
			
			
			// Tabs are searched in order: not-sent (tab 0), then pending (tab 1), then ready (tab
			// 2). The first tab with a match supplies the column layout used below.
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			
			PanelAbaAbstrata aba = equipamento.getTab(0);
			
			if(req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}
			
			if(req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				
				aba = equipamento.getTab(1);
				
				if(Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
					pac_exames = (String) req[aba.getColIndice("Exame")];

				}
				
				if(req != null) {
					pac_exames = pac_exames + " ";
					// In the pending and ready tabs, the exams of every row for this tube are
					// gathered into one space-separated list.
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
					}
					pac_exames = pac_exames.trim();
				}
			}
			
			if(req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				if(req != null) {
					
					aba = equipamento.getTab(2);
					
					if(Funcoes.textoVazio(pac_exames)) {
						pac_exames = (String) req[aba.getColIndice("Exame")];

					}
					
					if(req != null) {
						pac_exames = pac_exames + " ";
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
						for (Object[] r : reqs) {
							pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
						}
						pac_exames = pac_exames.trim();
					}
				}
				
			}

			if(req != null) {
				
				// Columns are located by header text, and a column missing from the matched tab
				// yields null. Age and priority are always sent as null.
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;  
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;  
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;  
				
				
				// Setting hostQuery before sending makes enviarRequisicao look up the parent tube
				// for curve exams.
				hostQuery = true;
				enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, 
						prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
				
			}else {

				tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, 
						HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, 
						INSTRUMENT_SYSTEM_VERSION)
						);
				
				tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
				
				// transforma o pedido em frames ASTM
				tx_list = makeFrames(tx_list);
				tx_list.resetUltimoLido();

				// entra em estado de transmissao
				setTX(TIME_TX);
				tx_counter = 0;
				
				// envia caractere ENQ para dar inicio a transmissao
				getPortaCOM().write( String.valueOf((char) ASCII_ENQ) );
				hostQuery = false;
			}

		}catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CentaurCP: Host Query Response");
		}
	}
	
	@Override
	public void teste() {
		// Replays a captured session: a header, two query records for 12-character sample ids, and
		// a terminator, each a complete frame with its checksum.
		parse(TestesInterface.arruma("[STX]1H|\\^&|||CENTAUR|||||JALIS||P|1|20150921153908[CR][ETX]89[LINE]"));
		parse(TestesInterface.arruma("[STX]2Q|1|^010019430604^|^^|ALL^^^||||||||O[CR][ETX]AA[LINE]"));
		parse(TestesInterface.arruma("[STX]3Q|2|^010019428804^|^^|ALL^^^||||||||O[CR][ETX]B5[LINE]"));
		parse(TestesInterface.arruma("[STX]6L|1|N[CR][ETX]09[LINE]"));
		
		// After the frames, EOT starts the reply. Twelve rounds of eight ACKs followed by an EOT
		// then simulate the instrument acknowledging each frame.
		handShakeCharReceived((char) ASCII_EOT);
		
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 8; j++) {
				handShakeCharReceived((char) ASCII_ACK);
			}
			handShakeCharReceived((char) ASCII_EOT);
		}
	}

	@Override
	public void dataChanged() {
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				try {
					String retorno;
					String message = getPortaCOM().getInputString();
					
					// envio bidirecional de pedidos ao equipamento
					if(message.length() == 2 && message.equals(String.valueOf((char) ASCII_EOT) + String.valueOf((char) ASCII_ENQ))) {
						if(hostQuery){
							handShakeCharReceived((char) ASCII_EOT);
							return;
						}else {
							getPortaCOM().write( String.valueOf((char) ASCII_ACK) );
						}
					}
					
					// Only text up to the message-end character is consumed; anything after it
					// stays in the input for the next event.
					message = getPortaCOM().removeInputString(getMsgEnd());
					if (!message.equals("")){
						
						retorno = parse(message);
						
						// ASCII_NAK
						getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) ASCII_NAK) : String.valueOf((char) ASCII_ACK));
						
						// While still in the receiving state, the frame-wait timer is re-armed for
						// the next frame.
						if(isRX()) {
							aguardarProximoFrame();
						}
					}else {
						if(isRX()) {
							aguardarProximoFrame();
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
					fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage() , 1, 5000);
					
					try {
						// Any database changes made by records from the failed message are
						// dropped.
						Conexao.anulaSQL(); // limpa possíveis inserções de resultados que tenham violado integridade
					} catch (SQLException e) { }
				}
			}
		};
		
		// All processing, including database writes and port writes, runs on the Swing event
		// thread.
		SwingUtilities.invokeLater(run);
	}
	
	private void addListaRecebimento(String message) {
		// The message is queued before the thread is checked, so a replacement thread takes it
		// over through the copied list.
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}
	
	private void restartThreadRecebimento() {
		if(threadRecebimento == null 
				|| threadRecebimento.isInterrupted()
				|| (!threadRecebimento.isAlive())) {
			// A finished or unstarted Thread cannot be started again, so a new one is created with
			// the old thread's queued messages.
			if(threadRecebimento != null && !threadRecebimento.isAlive()) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			
			if(threadRecebimento != null) {
				threadRecebimento.start();
			}
			
		}
	}

	class ThreadRecebimento extends Thread {
		
		/**
		 * Messages are removed from the front of this list, so they are parsed in arrival order.
		 */
		private ArrayList<String> listaRecebimento = new ArrayList<>();

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}
		
		public void addListaRecebimento(String message) {			
			listaRecebimento.add(message);
		}
		
		public void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}
		
		@Override
		public void run() {
			
			try {
				
				while (listaRecebimento.size() > 0) {
					String resultado;
					// Each message goes through parse, and its result is posted as a notice for
					// ten seconds.
					String message = listaRecebimento.remove(0); 
					resultado = parse(message);
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}
					// The one-second pause between messages spaces out parsing; an interrupt ends
					// the loop and leaves the remaining messages queued.
					sleep(1000);
				}	
			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
}
