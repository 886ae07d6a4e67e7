package evtevex.laboratorio.interfaceamento.interfaces.ba400;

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

	protected String host_fil_codigo = null;          
	protected String host_req_codigo = null;         
	protected String host_rec_codigo = null;
	protected String host_id_unique = null;
	protected String rackpos = null;
	
	protected boolean hostQuery = false;
	
	private Map<String, String> flags = new HashMap<String, String>();
        
        private RecordParser recordParser = null;
	
	// mensagem padrao a ser enviada para o equipamento (request de exames)
	private static final String ENVIO_POR_QUERY = "TSDWN^REPLY";
	private static final String ENVIO_POR_LOTE = "TSDWN^BATCH";
	
	// fila de requisicoes enviadas aguardando o encerramento da transmissao
	private List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();
	
	private List<String> tubos = new ArrayList<String>();
        
        private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
        
        private InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
        
        private boolean exr_codigoapoiado = false;
        
        private String[] sampleId = null;

	public InterfaceListener(){
            super();
                recordParser = new RecordParser();
                recordParser.setInterfaceASTMListener(this);
                Statement st = Conexao.getStatement();
                exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

                super.setASTMRecordParser(recordParser);

		HOST_SYSTEM_VERSION = "1";
		INSTRUMENT_NAME = "ba400";
		INSTRUMENT_SYSTEM_VERSION = "1";
                ConfiguracaoSerial c =  Variaveis.equipamentos.get(0);
                configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		flags.put("001", "Abs > optical limit");
		flags.put("002", "Sample Abs < Blank Abs");
		flags.put("003", "Sample Abs > Blank Abs");
		flags.put("004", "Non Linear Kinetics");
		flags.put("005", "Absorbance < 0");
		flags.put("006", "Absorbance increase < 0");
		flags.put("007", "Substrate depletion");
		flags.put("008", "Possible prozone (it requires manual dilution and repetition)");
		flags.put("009", "Reactions rotor thermo warning");
		flags.put("010", "Possible clot in sample");
		flags.put("011", "Clot detected in sample");
		flags.put("012", "Sample arm fluidic system blocked");
		flags.put("027", "Conc. out of calibration curve (HIGH)");
		flags.put("028", "Conc. out of calibration curve (LOW)");
		flags.put("029", "Conc < 0");
		flags.put("030", "Conc > Linearity limit");
		flags.put("031", "Conc < Detection limit");
		flags.put("032", "Conc < Normality Min");
		flags.put("033", "Conc > Normality Max");
		flags.put("034", "Conc < Panic Min");
		flags.put("035", "Conc > Panic max");
		flags.put("036", "Calculated Test with some partial tests with remarks");
		flags.put("037", "Drift in calibrator A");
		flags.put("038", "Drift in calibrator A");
		flags.put("039", "Noise in measuring calibrator A");
		flags.put("040", "Noise in measuring calibrator B");
		flags.put("041", "Noise measuring calibrator B");
		flags.put("042", "Voltage out of limit measuring calibrator A");
		flags.put("043", "Drift out of limits");
		flags.put("044", "Voltage out of limit measuring calibrator B");
		flags.put("045", "Result out of range");
	}
        @Override
	public void setPortaCOM(AbstractPort portaCOM) {
		if (portaCOM instanceof PortaSocketServer) {
			((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		}
		super.setPortaCOM(portaCOM);
	}
        @Override
	public String enviarRequisicao(  String pac_nome,      String pac_sexo,      String pac_idade, String data, String hora, String rackposition,
                                                    String prioridade,  String fil_codigo,    String int_codigo, String req_codigo, String mco_codigo,
                                                    String rec_codigo,  String pac_exames,    String acao) {
		try {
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
                        this.exames = pac_exames.split(" ", 0);
                        this.ultima_acao = acao;
                        this.curva = false;
                        this.rec_tuboPai ="";
                        this.examesFilho = new LinkedList<>();
                        ExameMaterial[] alternativos = null;
                        ExameMaterial[] listaCurva = null;
                        Map<String, List<ExameMaterial>> alternativosCurva = null;
                       
 			prioridade = "R";
                        Object[] req = getRequisicaoAba(fil_codigo, req_codigo, Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo()),ABA_NAOENVIADOS);
                        PanelAbaAbstrata aba = equipamento.getTab(0);
			if(!Funcoes.objectIsNull(aba)&& (aba.getColIndice("Urgente") >=0) && (req != null) &&  !Funcoes.objectIsNull(req[aba.getColIndice("Urgente")]) &&  ((Boolean) req[aba.getColIndice("Urgente")])){
				prioridade = "S";
			}
			// o nome do paciente eh limitado a MAX_PATIENT_NAME_CHARS caracteres
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String dtNascPac = "";
			if (dateNascPac != null) {
				dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
			}			
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
                        rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                        codigo.append(rec_codigo);		
			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
			Statement st= Conexao.getStatement();
                        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames,mco_codigo);
                        String tipo_amostra= BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),exa_lista[0].getCodigo().toString() ,int_codigo);
			if (Funcoes.textoVazio(tipo_amostra)){
                            tipo_amostra = "SER";
                        }
			if (Funcoes.textoVazio(rackposition)){
                            rackposition = String.format("^^^^S%s^SC", tipo_amostra);
                        }else if (!rackposition.endsWith("^SC")){
                            rackposition = String.format("%s^^S%s^SC", rackposition, tipo_amostra);
                        }
                        List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
                        exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
                        if(exa_lista!=null){
                            exa_lista =ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                        }else{
                            exa_lista = ExamesUtil.anexarCodigoMaterial(exames,mco_codigo);
                            if(hostQuery){
                                rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo,req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                            }
                            exa_lista =ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                        }
                        alternativos=ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                        alternativos=ExamesUtil.removeDuplicados(alternativos);
                        if(!exa_listaCurva.isEmpty()){
                            if(alternativos!= null && alternativos.length ==1){
                                alternativos=null;
                            }
                            alternativosCurva= ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo,
                                    rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery,examesFilho);
                        }
			Conexao.fecharStatement(st);
			String nome = short_name;
			// informa o numero controle e as configuracoes do host
			StringBuilder frame = new StringBuilder();
			frame.append(getHeaderRecord(DELIMITERS, getMessageControlId(), "EVTEVEX", "BA400"));
			// constroi o record do paciente para query enviada pelo equipamento
			StringBuilder patient_id = new StringBuilder();
			patient_id.append(fil_codigo).append(req_codigo);
			String laboratory_pid = null;// esse nao tem
			String t = getPatientRecord(1, codigo.toString(), nome, dtNascPac);
			frame.append(t);
			int tam = 13;
			// constroi o record de orders e results (inicia a sequencia a partir do 1)
			int seq = 0;
                        // constroi o exame padrao
			if(alternativos != null && alternativos.length > 0){
                            for (int i = 0; i < alternativos.length; i++) {
                                seq++;
                                    t = getOrderRecord(seq,  Funcoes.preencheVazio(codigo.toString(), tam, Funcoes.ESQUERDA) ,rackposition, alternativos[i],
                                                    prioridade, "A", tipo_amostra, "O");
                                    frame.append(t);
                            }
			}
                        String recipiente="";
              if (alternativosCurva != null && alternativosCurva.size()>0 ){
                  String cod = sample_id.toString();
                  curva=true;
                    for(String key : alternativosCurva.keySet()){
                        sample_id.setLength(0);
                        sample_id.append(cod);
                        recipiente =Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                        String tubo = (cod+recipiente);
                        seq++;
                        t = getOrderRecord(seq,  Funcoes.preencheVazio(tubo, 13, Funcoes.ESQUERDA), rackposition , alternativosCurva.get(key).get(0),
                                        prioridade, "A", tipo_amostra, "O");
                        frame.append(t);
                    }
                }
			t = getTermination();
			frame.append(t);
			
			// constroi a lista de frames para transmissao
			tx_list.add(frame.toString());
			tx_list = makeFrames(tx_list); // encapsula
			// inicia a conexao pare enviar a requisicao
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			// manda o estabelecimento de conexao (ENQ)
			getPortaCOM().write(String.valueOf('\u0005'));
			hostQuery = false; // encerra consulta ao host
			InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo , rec_codigo, pac_nome, pac_idade, 
                                                                                                                                   pac_sexo,  data,  hora, pac_exames);
			infoExame.setInterface(int_codigo);
			infoExame.setTuboPai(rec_tuboPai);
                        infoExame.setExamesFilho(StringUtil.implode(examesFilho," "));
                        infoExame.setCurva(curva);
			examesEnviados.add(infoExame);
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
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
        public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
         try{
            MemoryList<String> new_list = new MemoryList<String>();
            frame_num = 0;
            StringBuilder temp = null;
            String[] slices = null;
            if (null == raw_list) {
                return null;
            }
            while (!raw_list.isEmpty() && raw_list.size() > 0) {
                slices = StringUtil.dividir(raw_list.remove(0), 1024);
                for (int j = 0; j < slices.length; j++) {
                    temp = new StringBuilder(String.valueOf(nextFrameNum()));
                    temp.append(slices[j]);
                    // ETB nos frames intermediarios, ETX no ultimo
                    temp.append((j < (slices.length - 1)) ? String.valueOf('\u0017') : String.valueOf('\u0003'));
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    temp.append(getMsgEnd());
                    new_list.add(temp.toString());
                }
            }
            return new_list;
         }catch (Exception ex){
             ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
         }
         return null;
        }
        @Override
        public String enviarRequisicao(  String pac_nome,      String pac_sexo,    String pac_idade, String data, String hora, String rackposition,
                                         String prioridade,  String fil_codigo,  String int_codigo, String req_codigo, String mco_codigo,
                                         String rec_codigo,  String pac_exames,  String acao,       HashMap<String, String> mapaParametros){
           return  enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
                    int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
        }

    	public static String getPatientRecord(int patient_sequence, String codigo, String pac_nome, String pac_nascimento) {
    		StringBuilder record = new StringBuilder("P|");
    		record.append(patient_sequence);
    		record.append("||").append(codigo).append("||");
    		record.append(pac_nome);
                record.append("||");
                record.append(pac_nascimento);
    		record.append("|");
    		record.append('\r');
    		return record.toString();
    	}
        private String getOrderRecord(int order_sequence, String sample_id, String sample_id_type, ExameMaterial test_item_numbers, String priority, String action_code, String sample_type,
                        String report_type) {
            StringBuilder record = new StringBuilder("O|");
            record.append(order_sequence);
            record.append("|");
            record.append((sample_id == null) ? "" : sample_id.trim());
            record.append("||");
            if (null != test_item_numbers) {
                    record.append("^^^");
                    record.append(test_item_numbers.getNomeExame());
            }
            record.append("|");
            record.append(priority);
            record.append("|||||");
            record.append("|"+action_code+"|||");
            record.append("|"+sample_type+"|||||||||");
            record.append("|"+report_type);
            record.append('\r');
            return record.toString();
	}

    private String getHeaderRecord(String delimiters, String password, String sender_id_name, String receiver_id_name)
                    throws NoSuchAlgorithmException {
            StringBuilder record = new StringBuilder("H|");
            record.append((delimiters == null) ? "" : delimiters);
            record.append("|");
            record.append(password);
            record.append("||");
            record.append((sender_id_name == null) ? "" : sender_id_name);
            record.append("|||||");
            record.append((receiver_id_name == null) ? "" : receiver_id_name);
            record.append("||P|");
            record.append("LIS2A|");
            record.append(ASTMStandard.getCurrentMoment().trim());
            record.append('\r');
            return record.toString();
    }
        @Override
    protected void tratarEndOfTX() throws Exception{
        super.tratarEndOfTX();
        if (hostQuery && tubos.size() == 0) {
            // se nao tiver nada enviar resposta vazia.
            enviarRequisicaoSemExame("", "");
            hostQuery = false;
        } 
        if(tubos.size() > 0){
            hostQuery = true;
            enviaProximaAmostra();
            responseHostQuery();            
        }
    }
        private void enviaProximaAmostra() {
             sampleId = tubos.remove(0).split("[|]");
             String amostra=sampleId[0];
            Integer quantidadeTubos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            if(quantidadeTubos != amostra.length()){
              fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão para a requisição %s ", amostra));  
              return;
            }
            host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
            amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
        }
        @Override
	protected void tratarAcknowledge() throws Exception{
            if (isTX()) {
                if ((!tx_list.isEmpty()) && (tx_list.getUltimoLido() == (tx_list.size()-1))) {
                    encerrarTransmissao();
                } else {
                    enviarProximoFrame();
               }
               fireAtualizarTabela(0);
            } else if (!isRX()) {
                caracterNaoEsperado();
            } else {
                caracterNaoEsperado();
            }
	}
	/**
	 * Recebeu um caracter de controle de handshake
	 * @param c 
	 */
        @Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case '\u0005': { // ENQ
                                if (isTX() || ((tx_list.size() > 0) && (rx_counter < MAX_TENTATIVAS_RX))) {
					rx_counter++;
					setIdle();
					setRX();
                                        rx_counter = 0;
                                        tratarEnquiry();

                                } else {
					rx_counter = 0;
					tratarEnquiry();
                                        
				}
				break;
			}
			case '\u0006': { // ACK
                            tratarAcknowledge();
                            
                            break;
			}
			case '\u0015': { // NAK
                            tratarNegativeAck();
                            break;
			}
			case '\u0004': { // EOT
                            tratarEndOfTX();
                            break;
			}
			default: {
                                caracterNaoEsperado();
			}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
			if (tx_list.size() > 0) {
                                // so chama se estivar enviando
				limpaDadosRequisicao();
			}
			setIdle();
		}
	}
    /**
     * metodo usado para enviar uma requisicao vazia
     * @param fil_codigo
     * @param req_codigo 
     */
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
    	try {
			// lista de parametros da requisicao construida
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}
			StringBuilder frame = new StringBuilder();
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}
			// informa o numero controle e as configuracoes do host
			frame.append(getHeaderRecord(DELIMITERS, getMessageControlId(), "EVTEVEX", "BA400"));
			// constroi o record de finalizacao de transmissao, eh um frame
			frame.append(getTermination());
			
			// constroi a lista de frames para transmissao
			tx_list.add(frame.toString());
			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			tx_list = makeFrames(tx_list); // encapsula
			// inicia a conexao pare enviar a requisicao
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			// manda o estabelecimento de conexao (ENQ)
			getPortaCOM().write(String.valueOf('\u0005'));
    	} catch(Exception e) {   
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"AbstractASTMInterfaceamento: envio de requisição");
            try {
            	Conexao.anulaSQL();
            } catch (SQLException ex) {
            	ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                                "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
    	}
 
}
    @Override
        public void responderRequest(String starting_range, String ending_range, String test_id) {
         try{
            tubos.clear();
            String[] tubosRecebidos = starting_range.split("\\\\");
            hostQuery=true;
            for(String tuboRecebido : tubosRecebidos){
                tubos.add(tuboRecebido);
            }
         }catch(Exception e){
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "BA 400: Host Query Response");   
         }
         
        }
	//O equipamento enviou uma query, responde-la.
   public void responseHostQuery() {
	      try{
                String codigoEtiqueta = sampleId[0];
                String fil_codigo = host_fil_codigo;
                String req_codigo = host_req_codigo;
                String rec_codigo = host_rec_codigo;
                String rack = rackpos;
                
                String pac_nome = null;
                String pac_sexo = null;
                String pac_idade = null;
                String data = null;
                String hora = null;
                String prioridade = null;
                String int_codigo = null;
                String mco_codigo = null;
                String pac_exames = null;
                String acao = "A";            

              // buscar requisicao na aba REQUISICOES
              Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
              PanelAbaAbstrata aba = equipamento.getTab(0);
              if(req != null){
		      pac_exames = (String) req[aba.getColIndice("Exame")];
              }
	      // se nao encontrar, buscar requisicao na aba EXAMES PENDENTES
              if(req == null) {
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
			aba = equipamento.getTab(1);
			if(Funcoes.textoVazio(pac_exames) && (req != null) && (aba != null)) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}
			if(req != null) {
				pac_exames += " ";
	                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
	                        for(Object[] r : reqs){
	                        	pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
	                        }
	                        pac_exames = pac_exames.trim();
			}
	      }
	      // se nao encontrar, buscar requisicao na aba EXAMES ENVIADOS
	      if(req == null) {
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
			if(req != null) {
				aba = equipamento.getTab(2);
				pac_exames = "";
				if(req != null){
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
					// só devem enviar os que estao pendentes.
					for(Object[] r : reqs){
						if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7 ){
							pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
						}
					}
					pac_exames = pac_exames.trim();
				}
				// nao encontrou exames pendentes no banco. nao remandar request
				if(Funcoes.textoVazio(pac_exames)){
					req = null;
				}
			}
	      }
              host_fil_codigo = null;
              host_req_codigo = null;
              host_rec_codigo = null;
              if(req != null){
                pac_nome = (aba.getColIndice("Paciente") >= 0)?(String) req[aba.getColIndice("Paciente")]: null;
		pac_sexo = (aba.getColIndice("S") >= 0)? (String) req[aba.getColIndice("S")]: null;
                data     = (aba.getColIndice("Data") >= 0)?(String) req[aba.getColIndice("Data")]:null;
                hora     = (aba.getColIndice("Hora") >= 0)?(String) req[aba.getColIndice("Hora")]: null;
                int_codigo  = (aba.getColIndice("Interface") >= 0)?(String) req[aba.getColIndice("Interface")]: null;
                mco_codigo  = (aba.getColIndice("Cód. Mat.") >= 0)?(String) req[aba.getColIndice("Cód. Mat.")]: null;
                String req_codigoapoio = null;
                if (exr_codigoapoiado && ((req[aba.getColIndice("Cod. Apoiado")]!= null) && (!Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])))) {
                   String requisicao = ((String) req[aba.getColIndice("Código")]);
                   if (ParametrosGerais.isAgruparGuiasInterface()) {
                        requisicao =(String) req[aba.getColIndice("Multiguia")];
                    }
                    String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
                    String tubo = ((String) req[aba.getColIndice("Tubo")]);
                    tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
                    if(req[aba.getColIndice("Cod. Apoiado")]!= null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])){
                        req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
                    }
                    fil_codigo = filial;
                    req_codigo = requisicao;
                    rec_codigo = tubo;
                 }
                HashMap<String,String> map = new HashMap<String,String>();
                if (!Funcoes.textoVazio(req_codigoapoio)){
                    map.put("codigoApoiado",req_codigoapoio);
                    map.put("codigoEtiqueta", codigoEtiqueta);
                    enviarRequisicao(pac_nome,  pac_sexo, pac_idade,  data,  hora,  "",
                    prioridade,  fil_codigo,  int_codigo,  req_codigo,  mco_codigo,
                    rec_codigo,  pac_exames.toString().trim(),  acao, map);
                }else{
                    map.put("codigoEtiqueta", codigoEtiqueta);
                    enviarRequisicao(pac_nome,  pac_sexo, pac_idade,  data,  hora,  "",
                    prioridade,  fil_codigo,  int_codigo,  req_codigo,  mco_codigo,
                    rec_codigo,  pac_exames.toString().trim(),  acao, map);
                }
              } else {
            	  // nao encontrou ninguem nas 3 abas, enviar mensagem sem exame
            	  enviarRequisicaoSemExame(fil_codigo, req_codigo);
              }

            } catch(Exception e) {
               ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "BA 400: Host Query Response");
            }
   }
        private String getTermination(){
            return "L|1|N\r";
        }
	/**
	 * Método que traduz o codigo de erro enviado pelo equipamento
	 * @param erro
	 * @return 
	 */
        @Override
	public String getErroTraduzido(String erro) {
		if (flags.containsKey(erro)) {
			return flags.get(erro);
		} else if( erro.startsWith("ASTM")){
			return flags.get("ASTM") + erro;
		}
		return null;
	}

        @Override
	protected void encerrarTransmissao() throws Exception {
		interromperTimer();
		// manda o fim da transmissao (EOT)
		getPortaCOM().write(String.valueOf('\u0004'));		
		getPortaCOM().clearInputString();
		if (ultima_acao.equals("N")) {
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
			
		limpaDadosRequisicao();
		// se era uma nova requisicao, desligar os itens da tabela
		if (ultima_acao.equals("N")) {
			fireAtualizarTabela(0);
		} else if (ultima_acao.equals("A")) {
			fireAtualizarTabela(2);
		}
		setIdle();
		
		if(examesEnviados.size() > 0){
			InfoExameRequisicao infoExame = examesEnviados.remove(0);
			encerrarTransmissao(infoExame);
		}
	}

	private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
            Statement st = Conexao.getStatement();
		if (infoExame != null) {
                    String[] exames = infoExame.getExames().split(" ");
                    String fil_codigo = infoExame.getFilial();
                    String int_codigo = infoExame.getInterface();
                    String req_codigo = infoExame.getCodigo();
                    String mco_codigo = infoExame.getMaterial();
                    String rec_tuboPai = infoExame.getTuboPai();
                    String rec_codigo = infoExame.getRecipiente();
                    boolean curva = infoExame.isCurva();
                    
                    for(int i = 0; i < exames.length;i++) {
                        String[] examesFilho = infoExame.getExamesFilho().split(" ");
                        if(!Funcoes.textoVazio(rec_tuboPai) && (curva && (examesFilho != null && examesFilho.length > 0))){
                            for(String exame : examesFilho){
                                int situacao= BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo , exame,  mco_codigo, rec_tuboPai, (situacao < 2? 1: 3));
                            }
                            int situacao= getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)){
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, (situacao < 2? 1: 3));
                            }
                        }else{
                            if (examesFilho != null && examesFilho.length > 0){
                                int situacao= getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, (situacao < 2? 1: 3));
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, (situacao < 2? 1: 3));           
                            }else{
                                int situacao= getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, (situacao < 2? 1: 3));				
                            }
			}
                    }
                    Conexao.arquivaSQL();
                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) "+ acao +" com sucesso para " + pac_nome, 0, 10000);
		} else {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
		}
		Conexao.fecharStatement(st);
		if (ultima_acao.equals("N")) {
                    firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(),
                                        infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
		}
	}
	
	/**
	 * <p>Emula a comunicacao com a interface</p>
	 */
        @Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[]{"Query","ACK","Resultado","EOT"}, null);
		if (op == 0) {
			query();
		} else if (op == 1){			
			confirmacaoACK();
		} else if (op == 2){
			resultado();
		} else if (op == 3) {
			finalizaTransmissao();
		}
	}
	
	/**
	 *  Encerra transmissao
	 */
	protected void finalizaTransmissao() {
		handShakeCharReceived('\u0004');
	}

	/**
	 *  Dez vezes confirmar o recebimento do caracter de ACK
	 */
	protected void confirmacaoACK() {		
		for (int i = 0; i < 10; i++) {
			handShakeCharReceived('\u0006');
		}
	}

	/**
	 * Simula uma mensagem de query oriunda do equipamento para confirmacao de exames
	 */
	private void query() {
		JOptionPane.showInputDialog("Informe o Id da amostra?");
		StringBuilder tmp = new StringBuilder();
		// limpa conteudo de variavel temporaria, caso nao esteja limpa.
		tmp.setLength(0);
		
		tmp.append("[STX]1H|\\^&|0e115a94-bcfc-4000-96a1-7216c4702336||BA400|||||Host||P|LIS2A|20140325172110[CR]");
		tmp.append("Q|1|010007576504\\010002366504||O[CR]");
		tmp.append("L|1|N[CR]");
		tmp.append("[ETX]3C[LINE]");
		this.parse(equipamento.arruma(tmp.toString()));
	}
	
	/**
	 * Transforma os bytes em uma string hexadecimal
	 * 
	 * @param bytes
	 * @return String
	 * 
	 */
	private String stringHexa(byte[] bytes) {
	    StringBuilder s = new StringBuilder();
	    int parteAlta = 0x00;
	    int parteBaixa = 0x00;
	    for (int i = 0; i < bytes.length; i++) {
	      parteAlta = ((bytes[i] >> 4) & 0xf) << 4;
	      parteBaixa = bytes[i] & 0xf;
	      if (parteAlta == 0)
	        s.append('0');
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
			return messageControlID;
		} catch (NoSuchAlgorithmException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return messageControlID;
	}
	
	
	/**
	 * Simula uma mensagem de resultado oriunda do equipamento
	 */
	private void resultado() {
		StringBuilder tmp = new StringBuilder();
				
		tmp.append("[STX]1H|\\^&|ff80badc-1599-4d01-9533-601d01cdd9a1||BA400|||||Jalis||P|LIS2A|20170517154902[CR]");
		tmp.append("P|1||2205060204|||||[CR]");
		tmp.append("O|1|010002625504||^^^690|R||||||||||SER|||||||20170517124901|||F[CR]");
		tmp.append("R|1|^^^690|4.71000004|mmol/L||||F||admin||20170517124901|A400^834000697[CR]");
		
		tmp.append("O|2|010002625541||^^^781^|R||||||||||SER|||||||20170517124901|||F[CR]");
		tmp.append("R|1|^^^781|137.185989|mmol/L||||F||admin||20170517124901|A400^834000697[CR]");
		
		tmp.append("O|2|010002625504||^^^692^|R||||||||||SER|||||||20170517124901|||F[CR]");
		tmp.append("R|1|^^^692|692.185989|mmol/L||||F||admin||20170517124901|A400^834000697[CR]");
		
		tmp.append("L|1|N[CR]");
		tmp.append("[ETX]BC[LINE]");
		parse(equipamento.arruma(tmp.toString()));
	}
        
	/**
	 * Valida o bloco recebido (inicio, final e CRC) e processa os records
	 * 
	 * @param message
	 * @return String
	 */
	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			// pega indices do inicio e do final
			int stx_index = message.indexOf(getMsgStart());
			// checa mensagem
			if ((stx_index >= 0) && (message.length() > 5)) {
				if (stx_index > 0) { // antes houve lixo que precisa ser removido
          			message = message.substring(stx_index);
    			}else if(stx_index < 0){
                             return "Erro no bloco enviado pelo equipamento";
                            }
                // remove os dois caracteres de controle do inicio e do final da mensagem
				message = message.substring(2, message.length() - 2);
                // guarda o tipo de bloco de termino e o CRC
				checksum = message.substring(message.length() - 2);
				termination = message.substring(message.length() - 3, message.length() - 2);
				// valida mensagem
				message = message.substring(0, message.length() - 2);
				if (checkCRC(message, checksum)) {
					// checa tipo de bloco de termino					
					if (message.contains(String.valueOf('\r'))) {
						// quebra o conteudo de mensagem pelo CR
						String[] tmp = message.split(String.format("[%s]", Character.valueOf('\r')));
						for (String s : tmp) {
							if (s.length() > 1) {
								rx_list.add(s);
							}
						}
					} else {
						// se nao possui quebra de linha, apenas adiciona ao rx_list
						rx_list.add(message);
					}
                                    if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {// atualiza ocorrencia de bloco intermediario
                                            middleFrame = true;
                                            // esperar chegar o proximo bloco
                                            return "";
                                    }else{
                                         // limpa as mensagem do rx_list que sejam iguais
                                        rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
                                        List<String> msgResultado= new ArrayList<String>();
                                        while (!rx_list.isEmpty()) {
                                            String s = rx_list.remove(0);
                                            String record= s.substring(0, s.length() -1);
                                            String record_type = ASTMStandard.getRecordTypeIdentifier(record);
                                            if (record_type != null){
                                                if(record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
                                                   msgResultado.add(s);
                                                   List<String> resultado = new ArrayList<String>(msgResultado);
                                                   parseRes(resultado);
                                                   msgResultado.clear();
                                                }else{
                                                    msgResultado.add(s);                                                  
                                                }
                                                
                                            }
                                        }
					}
                    Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					return "";
				} else {
					rx_list.clear();
					return "Erro ao receber bloco de dados: CRC incompatível!";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
				"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
		return "Erro no bloco enviado pelo equipamento";
	}
	private synchronized void parseRes (List<String> resultado) throws Exception {
            RecordParser recordParser = new RecordParser();
                recordParser.setInterfaceASTMListener(this);
                 // declaracao de estruturas para guardar resultados de analise
			Map<String, Object> exameAtual = new HashMap<String, Object>();
			// este eh para guardar resultados de identificação de amostra
			exameAtual = new HashMap<String, Object>();
                        boolean isOrdem=false;
			for (String s : resultado) {
				// faz o parse dos dados recebidos
				exameAtual = recordParser.recordFound(s,exameAtual);
				
			}
                        Conexao.arquivaSQL();
			RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
        }
	private synchronized void parseRecord(String s) throws Exception {
	    	recordParser.recordFound(s);    	
	}
	
	/**
	 * Realiza a leitura do retorno enviado pela interface
	 */
        @Override
	public void dataChanged() {
		try {
                    String message = getPortaCOM().getInputString();
                    // EOT seguido de ENQ
                    if ((message.length() == 2) && (message.equals(String.valueOf('\u0004')+String.valueOf('\u0005')))) {
			if (hostQuery) {
                            handShakeCharReceived('\u0004'); // encerra conexao e dispara query para enviar exames
                            return;
			}
                        getPortaCOM().write(String.valueOf('\u0006'));
                    }
                    message = getPortaCOM().removeInputString(getMsgEnd()); // pode conter mais de uma mensagem
					if (!message.equals("")) {
                        addListaRecebimento(message);
						restartThreadRecebimento();
                    getPortaCOM().write(String.valueOf('\u0006'));
					if (isRX()) {
                        aguardarProximoFrame();
					}
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
			"AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}
	private void addListaRecebimento(String message){
		threadRecebimento.addListaRecebimento(message);		
		restartThreadRecebimento();
	}
	private void restartThreadRecebimento(){
		if (null == threadRecebimento || (null != threadRecebimento && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrado())){
			return;
		}		
		// uma Thread encerrada nao pode ser reiniciada, cria outra com as mensagens pendentes
		if (null != threadRecebimento && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrado())){
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (null != threadRecebimento){
			threadRecebimento.start();
		}
	}
	
	class ThreadRecebimento extends Thread{
		 private ArrayList<String> listaRecebimento = new ArrayList<String>();
		 private boolean encerrado = false;

		public boolean isEncerrado() {
			synchronized (listaRecebimento) {
				return encerrado;
			}
		}

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}
		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}
		public void addListaRecebimentos(ArrayList<String> message) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.addAll(message);
			}
		}
		@Override
		public void run() {
			try {
				String message = null;
				String resultado = null;
				while (true) {
					synchronized (listaRecebimento) {
						if (listaRecebimento.isEmpty()) {
							encerrado = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					resultado = parse(message);
					if (null != resultado) {
						fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}     
	 }
}
