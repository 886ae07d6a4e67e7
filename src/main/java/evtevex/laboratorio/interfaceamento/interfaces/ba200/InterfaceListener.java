package evtevex.laboratorio.interfaceamento.interfaces.ba200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

	protected String hostFilCodigo = null;
	protected String hostReqCodigo = null;
	protected String hostRecCodigo = null;
	protected String hostIdUnique = null;
	protected String rackpos = null;
	private String sampleId[] = null;
	private boolean exrCodigoApoiado = false;
	protected boolean hostQuery = false;
	private Map<String, String> flags = new HashMap<String, String>();
	private List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();
	private List<String> tubos = new ArrayList<String>();
	private RecordParser recordParserB200 = null;
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	private InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();

	public InterfaceListener() {
		recordParserB200 = new RecordParser();
		recordParserB200.setInterfaceASTMListener(this);
		Statement st = Conexao.getStatement();
		exrCodigoApoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
		super.setASTMRecordParser(recordParserB200);
		this.HOST_SYSTEM_VERSION = "1";
		this.INSTRUMENT_NAME = "ba400";
		this.INSTRUMENT_SYSTEM_VERSION = "1";
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		this.flags.put("001", "Abs > optical limit");
        this.flags.put("002", "Sample Abs < Blank Abs");
        this.flags.put("003", "Sample Abs > Blank Abs");
        this.flags.put("004", "Non Linear Kinetics");
        this.flags.put("005", "Absorbance < 0");
        this.flags.put("006", "Absorbance increase < 0");
        this.flags.put("007", "Substrate depletion");
        this.flags.put("008", "Possible prozone (it requires manual dilution and repetition)");
        this.flags.put("009", "Reactions rotor thermo warning");
        this.flags.put("010", "Possible clot in sample");
        this.flags.put("011", "Clot detected in sample");
        this.flags.put("012", "Sample arm fluidic system blocked");
        this.flags.put("027", "Conc. out of calibration curve (HIGH)");
        this.flags.put("028", "Conc. out of calibration curve (LOW)");
        this.flags.put("029", "Conc < 0");
        this.flags.put("030", "Conc > Linearity limit");
        this.flags.put("031", "Conc < Detection limit");
        this.flags.put("032", "Conc < Normality Min");
        this.flags.put("033", "Conc > Normality Max");
        this.flags.put("034", "Conc < Panic Min");
        this.flags.put("035", "Conc > Panic max");
        this.flags.put("036", "Calculated Test with some partial tests with remarks");
        this.flags.put("037", "Drift in calibrator A");
        this.flags.put("038", "Drift in calibrator A");
        this.flags.put("039", "Noise in measuring calibrator A");
        this.flags.put("040", "Noise in measuring calibrator B");
        this.flags.put("041", "Noise measuring calibrator B");
        this.flags.put("042", "Voltage out of limit measuring calibrator A");
        this.flags.put("043", "Drift out of limits");
        this.flags.put("044", "Voltage out of limit measuring calibrator B");
        this.flags.put("045", "Result out of range");
	}
	
	public void setPortaCOM(AbstractPort portaCOM){
		if(portaCOM instanceof PortaSocketServer){
			((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		}
		super.setPortaCOM(portaCOM);
	}

	/***************************************************************************
	 * Envia requisição para o equipamento
	 **************************************************************************/

	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao) {
		try {
			tx_list.clear();
			rx_list.clear();
			req_codigo = reqCodigo;
			fil_codigo = filCodigo;
			int_codigo = intCodigo;
			pac_nome = pacNome;
			pac_sexo = pacSexo;
			req_idade = pacIdade;
			req_data = data;
			req_hora = hora;
			mco_codigo = mcoCodigo;
			rec_codigo = recCodigo;
			pac_exames = pacExames;
			exames = pacExames.split(" ",0);
			ultima_acao = acao;
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<String>();
			ExameMaterial[] alternativos = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
			prioridade = "R";
			Object[] req;
			PanelAbaAbstrata aba;
			req = getRequisicaoAba(filCodigo, reqCodigo, Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo()), ABA_NAOENVIADOS);
			aba = this.equipamento.getTab(0);
			if(false == (Funcoes.objectIsNull(aba)) && aba.getColIndice("Urgente") >= 0 && null != req && false == (Funcoes.objectIsNull(req[aba.getColIndice("Urgente")])) && Boolean.TRUE.equals((Boolean)req[aba.getColIndice("Urgente")])){
				prioridade = "S";
			}
			String shortName = StringUtil.removerAcentos(pacNome);
			if(shortName.length() > MAX_PATIENT_NAME_CHARS) shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
			Date dateNascPac = BDUtil.getDataNacimentoPaciente(filCodigo,reqCodigo);
			String dtNascPac = "";	
			if(dateNascPac != null){
				dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
			}
			filCodigo = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
			recCodigo = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(recCodigo);
			StringBuilder sample_id = new StringBuilder(filCodigo).append(reqCodigo);
			
			Statement st = Conexao.getStatement();
			ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo); // todos os exames para
			// anexar material com código
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(filCodigo, (exaLista[0].getString()), (exaLista[0].getCodigo().toString()), intCodigo);
			if(Funcoes.textoVazio(tipo_amostra)){
				tipo_amostra = "SER";
			}
			if(Funcoes.textoVazio(rackposition)){
				rackposition = String.format("^^^^S%s^SC", tipo_amostra);
			}else if(!rackposition.endsWith("^SC")){
				rackposition = String.format("%s^^S%s^SC", rackposition,tipo_amostra);
			}
			List<ExameMaterial> exaListaCurva = new ArrayList<ExameMaterial>();
			
			exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);
			if(exaLista != null){
				exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
			}else{
				exaLista = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);
				if(this.hostQuery){
					this.rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo, exaLista[0].getNomeExame(), mcoCodigo);
				}
				exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo,exaListaCurva.toArray(new ExameMaterial[exaListaCurva.size()]));
			}
			
			alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);
			if(!exaListaCurva.isEmpty()){
				if(alternativos != null && alternativos.length == 1){
					alternativos = null;
				}
				alternativosCurva = ExamesUtil.getAlternativosCurva(filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, st, exaListaCurva, rec_tuboPai, hostQuery,examesFilho);
			}
			Conexao.fecharStatement(st);
			String nome = shortName;
			StringBuilder frame = new StringBuilder();
			frame.append(this.getHeaderRecord(DELIMITERS, getMessageControlId(), "EVTEVEX", "BA400"));
			StringBuilder patientId = new StringBuilder();
			patientId.append(filCodigo).append(reqCodigo);
			String laboratoryPid = null;
			String t = getPatientRecord(1,codigo.toString(), nome,dtNascPac);
			frame.append(t);
			
			int tam = 13;
			
			int seq = 0;
			
			if((alternativos != null) && (alternativos.length > 0)){
				for (int i = 0; i < alternativos.length; i++) {
					seq++;
					t = getOrderRecord(seq, Funcoes.preencheVazio(codigo.toString(), tam, Funcoes.ESQUERDA),
							rackposition, alternativos[i], prioridade, "A", tipo_amostra,
							"O");
					frame.append(t);
				}				
			}
			String recipiente = "";
			if((alternativosCurva != null) && (alternativosCurva.size() > 0)){
				String cod = sample_id.toString(); 
				this.curva = true;
				for(String key : alternativosCurva.keySet()){
					sample_id.setLength(0);
					sample_id.append(cod);
					recipiente = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					String tubo =  cod+recipiente;
					seq++;
					t = getOrderRecord(seq, Funcoes.preencheVazio(tubo, tam, Funcoes.ESQUERDA), rackposition,alternativosCurva.get(key).get(0) , prioridade, "A", tipo_amostra, "O");
					frame.append(t);
				}
				
			}
			t = getTermination();
			frame.append(t);
			tx_list.add(frame.toString());
			tx_list = makeFrames(this.tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));
			hostQuery = false;
			InfoExameRequisicao infoExame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, pacExames);
			infoExame.setInterface(intCodigo);
			infoExame.setTuboPai(rec_tuboPai);
			infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
			infoExame.setCurva(curva);
			this.examesEnviados.add(infoExame);
			return new StringBuilder("Enviando requisição de ").append(pacNome).toString();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	@SuppressWarnings("unchecked")
	public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {
		try {
			MemoryList<String> newList = new MemoryList<String>();
			this.frame_num = 0;
			if(rawList == null) return null;
			while((!rawList.isEmpty()) && (rawList.size() > 0)){
				String[] slices = StringUtil.dividir(rawList.remove(0), 1024);
				for(int j = 0; j < slices.length; j++){
					StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
					temp.append(slices[j]);
					temp.append((j < slices.length - 1) ? String.valueOf('\u0017') : String.valueOf('\u0003'));
					temp.append(Checksum.getChecksumMod256(temp.toString()));
					temp = new StringBuilder(getMsgStart()).append(temp);
					temp.append(getMsgEnd());
					newList.add(temp.toString());
				}
			}
			return (MemoryList)newList;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
		}
		return null;
	}
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
    			pac_exames, acao);
    }

	
	public static String getPatientRecord(int patientSequence, String codigo, String pacNome, String pacNascimento) {
		StringBuilder patientRecord = new StringBuilder("P|");
		patientRecord.append(patientSequence);
		patientRecord.append("||").append(codigo).append("||");
		patientRecord.append(pacNome);
		patientRecord.append("||");
		patientRecord.append(pacNascimento);
		patientRecord.append("|");
		patientRecord.append('\r');
		return patientRecord.toString();
	}

	private String getOrderRecord(int orderSequence, String sample_id,
			String sampleIdType, ExameMaterial testItemNumbers,
			String priority, String actionCode, String sample_type, String report_type) {
		StringBuilder record = new StringBuilder("O|");
		record.append(orderSequence);
		record.append("|");
		record.append(sample_id==null? "": sample_id.trim());
		record.append("||");
		if(testItemNumbers != null){
			record.append("^^^");
			record.append(testItemNumbers.getNomeExame());
		}
		record.append("|");
		record.append(priority);
		record.append("|||||");
		record.append("|"+actionCode+"|||");
		record.append("|"+sample_type+"|||||||||");
		record.append("|"+report_type);
		record.append('\r');
		return record.toString();
	}

	private String getHeaderRecord(String delimiters, String password,
			String senderIdName, String receiverIdName)
			throws NoSuchAlgorithmException {

		StringBuilder record = new StringBuilder("H|");
		record.append(delimiters == null ? "" : delimiters);
		record.append("|");
		record.append(password);
		record.append("||");
		record.append(senderIdName == null ? "" : senderIdName);
		record.append("|||||");
		record.append(receiverIdName == null ? "" : receiverIdName);
		record.append("||P|");
		record.append("LIS2A|");
		record.append(ASTMStandard.getCurrentMoment().trim());
		record.append('\r');
		return record.toString();
	}

	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (this.hostQuery && this.tubos.size() == 0) {
				enviarRequisicaoSemExame("", "");
				hostQuery = false;
		}
		if(this.tubos.size() > 0){
			hostQuery = true;
			enviaProximaAmostra();
			responseHostQuery();
		}

	}
	
	private void enviaProximaAmostra() {
		this.sampleId = tubos.remove(0).split("[|]");
		String amostra = sampleId[0];
		Integer quantidadeTubos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(); 
		if(quantidadeTubos != amostra.length()){
			fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão para a requisição %s ",amostra));	
			return;
		}
		this.hostFilCodigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
		amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
		this.hostReqCodigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		this.hostRecCodigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
	}

	protected void tratarAcknowledge() throws Exception {
		if (isTX()) {
			if ((!tx_list.isEmpty())
					&& (tx_list.getUltimoLido() == tx_list.size() - 1)) {
				encerrarTransmissao();
			} else {
				enviarProximoFrame();
			}
			fireAtualizarTabela(0);
		} else if (!isRX()) {
			caracterNaoEsperado();
		} else
			caracterNaoEsperado();
	}

	/**
	 * Evento de recebimento de caractere
	 * @param c caractere de handshake recebido
	 */
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case '\u0005':
				if (!isTX() && ((this.tx_list.size() <= 0) || (this.rx_counter >= MAX_TENTATIVAS_RX))) {
					rx_counter = 0;
					tratarEnquiry();
					break;
				}
				this.rx_counter += 1;
				setIdle();
				setRX();
				this.rx_counter = 0;
				tratarEnquiry();
				break;
			
			case '\u0006':
				tratarAcknowledge();
				break;
			
			case '\u0015':
				tratarNegativeAck();
				break;
			
			case '\u0004':
				tratarEndOfTX();
				break;
			
			default:
				caracterNaoEsperado();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada(new StringBuilder("Erro ao estabelecer comunicação com o equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
			if (tx_list.size() > 0)
				limpaDadosRequisicao();
			setIdle();
		}
	}

	private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo) {

		try {
			StringBuilder frame;
			if(this.tx_list == null){
				tx_list = new MemoryList<String>();
			}
			frame = new StringBuilder();
			
			if(this.rx_list == null){
				this.rx_list = new MemoryList<String>();
			}
			frame.append(getHeaderRecord(DELIMITERS, getMessageControlId(), "EVTEVEX", "BA400"));
			frame.append(getTermination());
			tx_list.add(frame.toString());
			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			tx_list = makeFrames(this.tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				evtevex.comum.Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}
	}
	
	@Override
	public void responderRequest(String startingRange,
			String endingRange, String testId) {
		try {
			tubos.clear();
			String tubosRecebidos[] = startingRange.split("\\\\");
			this.hostQuery = true;
			for(String tuboRecebido : tubosRecebidos){
				tubos.add(tuboRecebido);
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "BA 400: Host Query Response");
		}
	}
	
	public void responseHostQuery(){
		try {
			String codigoEtiqueta = this.sampleId[0];
			String filCodigo = this.hostFilCodigo;
			String reqCodigo = this.hostReqCodigo;
			String recCodigo = this.hostRecCodigo;
			String rack = this.rackpos;
			String pacNome = null;
			String pacSexo = null;
			String pacIdade = null;
			String data = null;
			String hora = null;
			String prioridade = null;
			String intCodigo = null;
			String mcoCodigo = null;
			String pacExames = null;
			String acao = "A";
			 //  Busca na aba 0
			Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			if(req != null){
				pacExames = (String)req[aba.getColIndice("Exame")];
			}
			// Se não encontrou, busca na aba 1
			if(req == null){
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = this.equipamento.getTab(1);
				if(Funcoes.textoVazio(pacExames) 
						&& 	req != null 
						&&  aba != null){
					pacExames = (String)req[aba.getColIndice("Exame")];
				}
				if(req != null){
					pacExames = pacExames + " ";
					List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					for(Object[] r : reqs){
						pacExames = pacExames + (String)r[aba.getColIndice("Exame")] + " ";
					}
					pacExames = pacExames.trim();
				}
			}
			// Se não encontrou, busca na aba 2
			if(req == null){
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				if(req != null){
					aba = this.equipamento.getTab(2);
					pacExames = "";
					if(req != null){
						List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
						for(Object[] r : reqs){
							if(Integer.parseInt((String)r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String)r[aba.getColIndice("Sit")]) < 7){
								pacExames = pacExames + (String)r[aba.getColIndice("Exame")] + " ";
							}
						}
						pacExames = pacExames.trim();
					}
					if(Funcoes.textoVazio(pacExames)){
						req = null;
					}
				}
			}
			this.hostFilCodigo = null;
			this.hostReqCodigo = null;
			this.hostRecCodigo = null;
			if(req != null){
				pacNome = (aba.getColIndice("Paciente") >= 0) ? (String)req[aba.getColIndice("Paciente")] : null;
				pacSexo = (aba.getColIndice("S") >= 0) ? (String)req[aba.getColIndice("S")] : null;
				data = (aba.getColIndice("Data") >= 0) ? (String)req[aba.getColIndice("Data")] : null;
				hora = (aba.getColIndice("Hora") >= 0) ? (String)req[aba.getColIndice("Hora")] : null;
				intCodigo = (aba.getColIndice("Interface") >= 0) ? (String)req[aba.getColIndice("Interface")] : null;
				mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String)req[aba.getColIndice("Cód. Mat.")] : null;
	
				String reqCodigoapoio = null;
				if(exrCodigoApoiado
						&& req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String)req[aba.getColIndice("Cod. Apoiado")])) {
					
					String requisicao = (String)req[aba.getColIndice("Código")];
					if(ParametrosGerais.isAgruparGuiasInterface())
						requisicao = (String)req[aba.getColIndice("Multiguia")];
					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String)req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if(req[aba.getColIndice("Cod. Apoiado")] != null
							&& !Funcoes.textoVazio((String)req[aba.getColIndice("Cod. Apoiado")])) {
					
							reqCodigoapoio = (String)req[aba.getColIndice("Cod. Apoiado")];
					}
					filCodigo = filial ;
					reqCodigo = requisicao;
					recCodigo = tubo;
				}
				
				HashMap<String, String> map = new HashMap<String, String>();	
				
				if(!Funcoes.textoVazio(reqCodigoapoio)){
					map.put("codigoApoiado", reqCodigoapoio);
					map.put("codigoEtiqueta", codigoEtiqueta);
					this.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames.toString().trim(), acao,map);
				}
				else
				{
					map.put("codigoEtiqueta", codigoEtiqueta); 
					this.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames.toString().trim(), acao,map);
				}
			}else{
				enviarRequisicaoSemExame(filCodigo, reqCodigo);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "BA 200: Host Query Response");
		}
	}
	
	private String getTermination(){
		return "L|1|N\r";
	}
	
	public String getErroTraduzido(String erro) {
		if (this.flags.containsKey(erro))
			return this.flags.get(erro);
		if (erro.startsWith("ASTM"))
			return this.flags.get("ASTM") + erro;
		return null;
	}

	protected void encerrarTransmissao() throws Exception {
		interromperTimer();
		getPortaCOM().write(String.valueOf('\u0004'));
		getPortaCOM().clearInputString();
		if (ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,
					req_data, req_hora, pac_exames);
		limpaDadosRequisicao();
		if (ultima_acao.equals("N"))
			fireAtualizarTabela(0);
		else if (ultima_acao.equals("A"))
			fireAtualizarTabela(2);
		setIdle();
		if(!this.examesEnviados.isEmpty()){
			encerrarTransmissao(this.examesEnviados.remove(0));
		}
	}
	
	

	private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception{
		Statement st = Conexao.getStatement();
		if (infoExame != null) {
			String[] exames = infoExame.getExames().split(" ");
			String filCodigo = infoExame.getFilial();
			String intCodigo = infoExame.getInterface();
			String reqCodigo = infoExame.getCodigo();
			String mcoCodigo = infoExame.getMaterial();
			String recTuboPai = infoExame.getTuboPai();
			String recCodigo = infoExame.getRecipiente();
			boolean curva = infoExame.isCurva();
			for (int i = 0; i < exames.length; i++) {
				String[] examesFilho = infoExame.getExamesFilho().split(" ");
				if (!Funcoes.textoVazio(recTuboPai) && curva && examesFilho != null && examesFilho.length > 0) {
					// atualiza a situacao de cada exame filho do tubo pai
					for (String exame : examesFilho) {
						int situacao = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exames[i],
						                                      mcoCodigo, recTuboPai, exame, mcoCodigo);
						BDUtil.setExmSituacaoFilho(st, filCodigo, intCodigo, reqCodigo, exames[i], mcoCodigo, exame,
						                           mcoCodigo, recTuboPai, (situacao < 2) ? 1 : 3); // atualiza o exame
					}

					int situacao = getExameSituacao(st, filCodigo, intCodigo,
							reqCodigo, exames[i], mcoCodigo, recCodigo);
					if (BDUtil.isGrupoInteiroPendente(filCodigo, intCodigo, reqCodigo, exames[i], mcoCodigo,
							recTuboPai)) {
						atualizarSituacaoExame(st, filCodigo, reqCodigo, recTuboPai, exames[i], mcoCodigo, intCodigo, null, (situacao < 2) ? 1 : 3);
					}
				} else if (examesFilho != null && examesFilho.length > 0) {
					int situacao = getExameSituacao(st, filCodigo, intCodigo,
							reqCodigo, exames[i], mcoCodigo, recCodigo);
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exames[i], mcoCodigo, intCodigo, null, (situacao < 2) ? 1 : 3);
					BDUtil.setExmSituacaoTodosFilhos(st, filCodigo, intCodigo,
							reqCodigo, exames[i], mcoCodigo, recCodigo, (situacao < 2) ? 1 : 3);
				} else {
					int situacao = getExameSituacao(st, filCodigo, intCodigo,
							reqCodigo, exames[i], mcoCodigo, recCodigo);
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exames[i], mcoCodigo, intCodigo, null, (situacao < 2) ? 1 : 3);
				}
			}
			Conexao.arquivaSQL();
			String acao = (ultima_acao.equals("C")) ? "excluido(s)" : "enviado(s)";
			fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao)
					.append(" com sucesso para ").append(pac_nome).toString(),
					0, 10000);
		} else {
			fireMensagemEnviada(new StringBuilder(
					"Nenhum exame localizado para encerrar para ").append(pac_nome).toString(),
					0, 10000);
		}
		Conexao.fecharStatement(st);
		if (ultima_acao.equals("N")) {
			 firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
		}
	}

	public void teste() {
		int op = JOptionPane.showOptionDialog(null,"Opção",
				"Tipo teste",0,
				0,null,new String[]{"Query","ACK",
		"Resultado", "EOT"}, null);					
		if(op == 0){
			String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?", "010051582304");
			if(!Funcoes.textoVazio(idAmostra)){
				query(idAmostra);
			}
		}else if(op == 1){
			confirmacaoACK();
		}else if(op == 2){
			String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?", "010051582304");
			if(!Funcoes.textoVazio(idAmostra)){
				resultado(idAmostra);
			}
		}else if(op == 3){
			this.finalizaTransmissao();
		}
	}
	
	protected void finalizaTransmissao(){
		this.handShakeCharReceived('\u0004');
	}
	
	protected void confirmacaoACK(){
		for(int i=0; i < 10; i++){
			this.handShakeCharReceived('\u0006');
		}
		
	}
	
	private void query(String idAmostra){
		StringBuilder tmp = new StringBuilder();
		tmp.setLength(0);
		tmp.append("[STX]1H|\\^&|20150728095716636IDP3OZHZLHIKYNOVRGGV2PI0F1MD||BA200|||||Modulab||P|LIS2A|20130419064309[CR]");
		tmp.append("Q|1|"+idAmostra+"||O[CR]");
		tmp.append("L|1|N[CR]");
		tmp.append("[ETX]3C[LINE]");
		String logTratado = this.equipamento.arruma(tmp.toString());			
		getPortaCOM().read(logTratado,logTratado.length());
	}
	
	private String stringHexa(byte[] bytes) {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // parte alta do byte
            int parteAlta = ((bytes[i] >> 4) & 0xf) << 4;
            // parte baixa do byte
            int parteBaixa = bytes[i] & 0xf;
            if (parteAlta == 0) s.append('0');
            // codigo hex com 2 digitos
            s.append(Integer.toHexString(parteAlta | parteBaixa));
        }

        return s.toString();
    }
	
	private String getMessageControlId() {
		String messageControlID = ASTMStandard.getCurrentMoment();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(ASTMStandard.getCurrentMoment().getBytes());
			byte[] hashMd5 = md.digest();
			
			messageControlID = stringHexa(hashMd5);
		} catch (NoSuchAlgorithmException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return messageControlID;
	}
	
	private void resultado(String idAmostra){
		StringBuilder tmp = new StringBuilder();
		tmp.append("[STX]1H|\\^&|a0fa70ec-4e2d-4b53-8654-612efed49c87||BA200|||||Host||P|LIS2A|20150831102024[CR]");
		tmp.append("P|1||AJ001|||||[CR]");
		tmp.append("O|1|"+idAmostra+"||^^^COL^|R||||||||||SER|||||||20150826114038|||F[CR]");
		tmp.append("R|1|^^^COL|-2.74605632|g/L||002\\029||F||biosystems||20150826114038|A400^834000132[CR]");
		
		tmp.append("P|2||AJ001|||||[CR]");
		tmp.append("O|1|"+idAmostra+"||^^^ALBUMIN-MAU^|R||||||||||URI|||||||20150826114741|||F[CR]");
		tmp.append("R|1|^^^ALBUMIN-MAU|-0.336997569|mg/L||002\\029||F||biosystems||20150826114741|A400^834000132[CR]");		
		
		tmp.append("L|1|N[CR]");
		tmp.append("[ETX]BC[LINE]");
		String logTratado = this.equipamento.arruma(tmp.toString());			
		getPortaCOM().read(logTratado,logTratado.length());
	}
	
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			int stxIndex = message.indexOf(getMsgStart());
			if ((stxIndex < 0) || (message.length() <= 5)) {
				return "Erro no bloco enviado pelo equipamento";
			}

			if (stxIndex > 0){
				message = message.substring(stxIndex);
			} else if (stxIndex < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}
			message = message.substring(2, message.length() - 2);

			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3,
					message.length() - 2);
			message = message
					.substring(0, message.length() - 2);
			
			if (checkCRC(message, checksum)) {
				if (message.contains(String.valueOf('\r'))) {
					String[] tmp = message.split(String.format("[%s]", Character.valueOf('\r')));
					for (String s : tmp) {
						if (s.length() > 1){
							rx_list.add(s);
						}
					}
				} else {
					rx_list.add(message);
				}
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					this.middleFrame = true;
					return "";
				}
				
				rx_list = (MemoryList<String>) ListUtil
						.removeItemIgual(rx_list);
				List<String> msgResultado = new ArrayList<String>();
				while (!rx_list.isEmpty()) {
					String s = rx_list.remove(0);
					String record = s.substring(0, s.length()-1);
					String recordType = ASTMStandard.getRecordTypeIdentifier(record);
					if (recordType != null) {
						if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
							msgResultado.add(s);
							List<String> resultado = new ArrayList<String>(msgResultado);
							parseRes(resultado);
							msgResultado.clear();
						} else {
							msgResultado.add(s);
						}
					}
				}
				Conexao.arquivaSQL();
				RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
				return "";
			}
			this.rx_list.clear();
			return "Erro ao receber bloco de dados: CRC incompatível!";
			
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse");
			this.rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				evtevex.comum.Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
			}
			return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
		}
		
	}	
	
	private synchronized void parseRes (List<String> resultado) throws Exception{
		RecordParser recordParser = new RecordParser();
		recordParser.setInterfaceASTMListener(this);
		Map<String,Object> exameAtual = new HashMap<String, Object>();
		exameAtual = new HashMap<String, Object>(); 
		for (String s: resultado) {
			exameAtual = recordParser.recordFound(s, exameAtual);
		}
		Conexao.arquivaSQL();
		RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
	}

	private synchronized void parseRecord(String s) throws Exception {
		recordParser.recordFound(s);
	}
	
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			if ((message.length() == 2) && (message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))))
				if(hostQuery){
					handShakeCharReceived('\u0004');
					return;
				}else{
					getPortaCOM().write(String.valueOf('\u0006'));
				}
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")){
				addListaRecebimento(message);
				restartThreadRecebimento();
				getPortaCOM().write(String.valueOf('\u0006'));
				if (isRX())
					aguardarProximoFrame();
			} else if (isRX()) {
				aguardarProximoFrame();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
			try {
				evtevex.comum.Conexao.anulaSQL();
			} catch (SQLException e) { }
		}
	}
	
	private void addListaRecebimento(String message){
		this.threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}
	
	private void restartThreadRecebimento() {
		if(this.threadRecebimento != null && !this.threadRecebimento.isInterrupted() && this.threadRecebimento.isAlive() && !this.threadRecebimento.isEncerrada()){
			return;
		}
		if(threadRecebimento != null && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())){
			ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
			this.threadRecebimento = new ThreadRecebimento();
			this.threadRecebimento.addListaRecebimentos(lista);
		}
		if(this.threadRecebimento != null){
			this.threadRecebimento.start();
		}
	}
	
	class ThreadRecebimento extends Thread{
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;
		
		public synchronized ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized boolean isEncerrada() {
			return encerrada;
		}

		public synchronized void addListaRecebimento(String message) {
			this.listaRecebimento.add(message);
		}

		public synchronized void addListaRecebimentos(ArrayList<String> messages) {
			this.listaRecebimento.addAll(messages);
		}

		public void run(){
			try {
				while(true){
					String message;
					synchronized(this){
						if(listaRecebimento.isEmpty()){
							encerrada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					String resultado = InterfaceListener.this.parse(message);
					if(resultado != null){
						InterfaceListener.this.fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(100L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	

}
