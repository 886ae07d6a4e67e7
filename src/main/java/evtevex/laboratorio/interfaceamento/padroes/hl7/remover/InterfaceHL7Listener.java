package evtevex.laboratorio.interfaceamento.padroes.hl7.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.comunicacao.TimeOutException;
import evtevex.laboratorio.interfaceamento.comunicacao.TimedHandshaker;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Classe abstrata que define a estrutura minima para se criar interfaceamento
 * de equipamentos que utilize o padrao de comunicacao HL7.
 */
public abstract class InterfaceHL7Listener extends AbstractInterfaceamentoListener{



	protected int MAX_PATIENT_NAME_CHARS = 20;




	protected int TIME_RX_ABORTADO = 3000;




	protected int TIME_TX_ABORTADO = 5000;




	protected int TIME_TX = 15000;




	protected int TIME_RX = 15000;




	protected int TIME_ENQUIRY = 30000;




	protected int TIME_ENQ_ABORTADO = 20000;



	protected int TIME_TO_REFRESH = 2000;








	public static String DELIMITERS = "^&~\\";




	public static String INSTRUMENT_MANUFACTURER = "Mindray";




	public static String INSTRUMENT_MODEL = "BS-200";




	public static String INSTRUMENT_VERSION = "2.3.1";



    /**
     * Senha para comunicacao, se for necessario. O padrao eh nenhuma senha, mas este
     * atributo eh definido em cada interfaceamento, se houver necessidade.
     */
	protected String PASSWORD = null;




	protected int MAX_TENTATIVAS = 6;




	public final String PRIORIDADE_STAT = "S";




	public final String PRIORIDADE_IN_A_HURRY = "A";




	public final String PRIORIDADE_ROUTINE = "R";




	public final String PRIORIDADE_CALL_BACK = "C";




	public final String PRIORIDADE_PRE_OPERATION = "P";




	public final String ACAO_PENDENTE = "P";




	public final String ACAO_RESERVA_COMPLETA = "L";




	public final String ACAO_EM_ANDAMENTO = "X";




	public final String ACAO_CONTROLE_QUALIDADE = "Q";




	public final String REPORT_TIPO_PEDIDO = "O";




	public final String REPORT_TIPO_CORRECAO = "C";




	public final String REPORT_TIPO_RESULTADO_PRELIMINAR = "P";




	public final String REPORT_TIPO_RESULTADO_FINAL = "F";




	public final String REPORT_TIPO_RESULTADO_IMENSURAVEL = "X";




	public final String REPORT_TIPO_PENDENTE = "I";




	public final String REPORT_TIPO_TESTE_SEM_PEDIDO = "Y";

	public final String REPORT_TIPO_PACIENTE_SEM_RECORD = "Z";




	public final String REPORT_TIPO_RESPOSTA = "Q";




	public final String REQUISICAO_CORRECAO_RESULTADO_ANTERIOR = "C";




	public final String REQUISICAO_RESULTADOS_PRELIMINARES = "P";




	public final String REQUISICAO_RESULTADOS_FINAIS = "F";




	public final String REQUISICAO_RESULTADO_IMENSURAVEL = "X";




	public final String REQUISICAO_PENDENTE = "I";




	public final String REQUISICAO_RESULTADOS_PARCIAIS = "S";




	public final String REQUISICAO_RESULTADO_NIVEL_MIC = "M";




	public final String REQUISICAO_RESULTADO_RETRANSMITIDO = "R";




	public final String REQUISICAO_ABORTAR_ULTIMA_REQUISICAO = "A";




	public final String REQUISICAO_NOVOS_E_EDITADOS = "N";




	public final String REQUISICAO_PEDIDOS_E_DEMOGRAFICOS = "O";




	public final String REQUISICAO_DEMOGRAFICOS_SOMENTE = "D";




	public final String TERMINO_NORMAL = "N";




	public final String TERMINO_TRANSMISSOR_ABORTOU = "T";




	public final String TERMINO_RECEPTOR_REQUISITOU_ABORTO = "R";




	public final String TERMINO_ERRO_DESCONHECIDO = "E";




	public final String TERMINO_ERRO_NO_ULTIMO_PEDIDO = "Q";




	public final String TERMINO_INFORMACAO_INDISPONIVEL = "I";




	public final String TERMINO_FIM_PROCESSAMENTO = "F";




	public final String RESULT_STATUS_CORRECAO = "C";




	public final String RESULT_STATUS_PRELIMINAR = "P";




	public final String RESULT_STATUS_FINAL = "F";




	public final String RESULT_STATUS_IMENSURAVEL = "X";




	public final String RESULT_STATUS_PENDENTE = "I";




	public final String RESULT_STATUS_PARCIAL = "S";




	public final String RESULT_STATUS_NIVEL_MIC = "M";




	public final String RESULT_STATUS_RETRANSMISSAO = "R";




	public final String RESULT_STATUS_NOVO = "N";




	public final String RESULT_STATUS_RESPOSTA_PEDIDO = "Q";




	public final String RESULT_STATUS_VALIDADO_PELO_OPERADOR = "V";



	public final Integer PATIENT_NAME_LAST = new Integer( 1 );



	public final Integer PATIENT_NAME_FIRST = new Integer( 2 );



	public final Integer PATIENT_NAME_MIDDLE = new Integer( 3 );



	public final Integer PATIENT_NAME_SUFFIX = new Integer( 4 );



	public final Integer PATIENT_NAME_TITLE = new Integer( 5 );



	public final Integer TEST_ID = new Integer( 1 );



	public final Integer TEST_NAME = new Integer( 2 );



	public final Integer TEST_TYPE = new Integer( 3 );



	public final Integer TEST_ITEM_NUMBER = new Integer( 4 );



	public final Integer TEST_ITEM_NAME = new Integer( 5 );



	public final Integer TEST_DILUTION = new Integer( 6 );



	public final Integer ORDER_SYS_SAMPLE_ID = new Integer( 1 );



	public final Integer ORDER_SYS_SAMPLE_RACK_POS = new Integer( 3 );




	public final Integer ORDER_SYS_SAMPLE_RACK_ID = new Integer( 2 );



    /**
     * Caso o campo com o nome do paciente contenha a informacao "sobrenome^primeiro nome^nome do meio",
     * defina como este, indicando que eh o primeiro a ser exigido...
     */
    public final int CAMPO_NOME_PRIMEIRO_NOME = 0;



    /**
     * Caso o campo com o nome do paciente contenha a informacao "sobrenome^primeiro nome^nome do meio",
     * defina como este, indicando que eh o segundo a ser exigido...
     */
    public final int CAMPO_NOME_SOBRENOME = 1;



    /**
     * Caso o campo com o nome do paciente contenha a informacao "sobrenome^primeiro nome^nome do meio",
     * defina como este, indicando que eh o terceiro a ser exigido...
     */
    public final int CAMPO_NOME_DO_MEIO = 2;



    /**
     * Campo padrao do nome do paciente
     */
    public final int CAMPO_NOME_DEFAULT = CAMPO_NOME_PRIMEIRO_NOME;



    /**
     * Caso o campo com o codigo do paciente contenha a informacao "Patient ID^Laboratory PID^System PID",
     * defina como este, apenas indicando que este eh o primeiro a ser exigido...
     */
    public final int CAMPO_PACIENTE_PATIENT_ID = 0;



    /**
     * Caso o campo com o codigo do paciente contenha a informacao "Patient ID^Laboratory PID^System PID",
     * defina como este,apenas indicando que este eh o segundo a ser exigido...
     */
    public final int CAMPO_PACIENTE_LABORATORY_PID = 1;



    /**
     * Caso o campo com o codigo do paciente contenha a informacao "Patient ID^Laboratory PID^System PID",
     * defina como este, apenas indicando que este eh o terceiro a ser exigido...
     */
    public final int CAMPO_PACIENTE_SYSTEM_PID = 2;



    /**
     * Campo padrao com o codigo do paciente
     */
    public final int CAMPO_PACIENTE_DEFAULT = CAMPO_PACIENTE_LABORATORY_PID;




	/** Constante que define o caracter inicial de uma mensagem */
	public static final char SB = 11;

	/** Constante que define o caracter final de uma mensagem */
	public static final char EB = 28;


	public static final String MSGSTART = new StringBuilder(String.valueOf(SB)).toString();


	public static final String MSGEND = new StringBuilder(String.valueOf(EB)).append(String.valueOf('\r')).toString();









	protected String[] exames;




	protected String ultima_acao = REQUISICAO_NOVOS_E_EDITADOS;




    /**
     * Eh o codigo de interfaceamento da requisicao atual. Utilizado para identificar
     * os exames que serao recebidos.
     */
	protected String int_codigo = "";






	protected String fil_codigo;




	protected String req_codigo;




	protected String mco_codigo;




	protected String rec_codigo;




	protected String pac_nome;




	protected String pac_exames;




	protected String pac_sexo;




	protected String req_idade;




	protected String req_data;




	protected String req_hora;




	protected int tx_counter = 0;




	protected int frame_num = 0;




	boolean request_received = false;




	protected MemoryList<String> tx_list = new MemoryList<String>();




	protected MemoryList<String> rx_list = new MemoryList<String>();




	protected static String FIL_CODIGO = "fil_codigo",
									INT_CODIGO = "int_codigo",
									REQ_CODIGO = "req_codigo",
									REC_CODIGO = "rec_codigo",
									EXA_CODIGO = "exa_codigo",
									MCO_CODIGO = "mco_codigo",
									ACTION_CODE = "action_code",
									REPORT_TYPE = "report_type";




	protected Map<String,Object> exame_atual = null;


	protected HL7RecordParser recordParser;




	public InterfaceHL7Listener(){

	}




	public InterfaceHL7Listener(HL7RecordParser recordParser){
		this();
		this.recordParser = recordParser;
	}


	public void setHL7RecordParser(HL7RecordParser recordParser){
		this.recordParser = recordParser;

	}

    /**
     * Realiza o processo de envio dos dados de uma requisicao ao equipamento.
     * A lista de exames deve conter apenas exames compativeis com o equipamento atual.
     *
     * @param pac_nome Nome do paciente
     * @param pac_sexo Sexo do paciente
     * @param data Data do atendimento do paciente
     * @param hora Hora do atendimento do paciente
     * @param fil_codigo Codigo da filial atual
     * @param req_codigo Codigo da requisicao atual
     * @param mco_codigo Codigo do material atual
     * @param rec_codigo Codigo do tubo atual
     * @param pac_exames Lista de exames sendo enviados, separados por um espaco
     * @param pac_idade Idade do paciente
     * @param acao Tipo de acao que deve ser definida para todos os exames
     * @return Mensagem descritiva do status do processamento da requisicao.
     */
	@Override
	public String enviarRequisicao(String pac_nome,
									String pac_sexo,
									String pac_idade,
									String data,
									String hora,
									String rackposition,
									String prioridade,
									String fil_codigo,
								    String int_codigo,
									String req_codigo,
                                    String mco_codigo,
                                    String rec_codigo,
									String pac_exames,
									String acao){
		try{

			if(tx_list == null)
				tx_list = new MemoryList<String>();
			if(rx_list == null)
				rx_list = new MemoryList<String>();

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
			this.exames = pac_exames.split(" ",0);
			ultima_acao = acao;

            Statement st = Conexao.getStatement();

			String short_name = StringUtil.removerAcentos(pac_nome);

			if(short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0,MAX_PATIENT_NAME_CHARS);

			fil_codigo = Funcoes.preencheZero(fil_codigo,ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo,ParametrosGerais.getDigitosTuboRequisicao());

			StringBuilder codigo = (new StringBuilder(fil_codigo)).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo,ParametrosGerais.getDigitosTuboTubo());

			codigo.append(rec_codigo);

            ExameMaterial [] exa_lista = ExamesUtil.anexarCodigoMaterial(exames,mco_codigo);

            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,exa_lista[0].getString(),exa_lista[0].getCodigo().toString(), int_codigo);

            exa_lista = ExamesUtil.desmembrarExames(st,fil_codigo,int_codigo,exa_lista);

            ExameMaterial [] alternativos = ExamesUtil.getAlternativos(st,fil_codigo,int_codigo,exa_lista);
            Conexao.fecharStatement(st);

            String nome = short_name;
            String sobrenome = null;

            //Enviar cabecalho
            tx_list.add((HL7Standard.getDefaultHeaderRecord(DELIMITERS,
                                                            INSTRUMENT_MANUFACTURER,
                                                            INSTRUMENT_MODEL,
                                                            "ORU^R01",
                                                            "1",
                                                            INSTRUMENT_VERSION,"")));

            if(tx_list.size()<0)
                throw new Exception("Não foi possível montar o cabeçalho de envio");

            //Enviar registro do paciente
            String patient_id = req_codigo;
            String laboratory_pid = null;

            tx_list.add(HL7Standard.getDefaultPatientRecord(1,patient_id,laboratory_pid,nome,sobrenome,pac_sexo));

            if(tx_list.size()<0)
                throw new Exception("Não foi possível  montar o registro do paciente");

            tx_list.add(HL7Standard.getDefaultOrderRecord(1,
                                                          codigo.toString(),
                                                          alternativos,
                                                          exa_lista,
                                                          null,
                                                          "R",
                                                          acao,
                                                          tipo_amostra,
                                                          "O"));

            if(tx_list.size()<0)
                throw new Exception("Não foi possível montar o registro da requisicao");

            tx_list.add(HL7Standard.getDefaultTerminationRecord("N"));

            if(tx_list.size()<0)
                throw new Exception("Não foi possível montar o rodapé de envio");

            tx_list= makeFrames(tx_list);

            tx_list.resetUltimoLido();

            setTX(TIME_TX);

            tx_counter=0;

            // ENQ
            getPortaCOM().write(String.valueOf('\u0005'));

			return "Enviando requisição de "+pac_nome;
		}catch(Exception e){
			ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),
						"AbstractHL7Interfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: "+e.toString();
		}
	}

	public abstract String getErroTraduzido(String erro);

	public void responderRequest(String starting_range,String ending_range,String test_id){

	}


	/**
	 * Tratamento padrao para analise do campo com o nome do paciente,
	 * retorna na seguinte ordem:
	 *
	 * index 1 = Last name
	 * index 2 = First name
	 * index 3 = Middle name or initial
	 * index 4 = Suffix
	 * index 5 = Title
	 *
	 *
	 * @param name_field Campo de nome do paciente
	 *
	 * @return Um Mapa com os sub-campos do campo Patient name, ou null se indisponiveis
	 */
	public Map<Integer,String> parsePatientNameField(String name_field){
		try{
				StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(name_field),4,'^',0);

				Map<Integer,String> components = new HashMap<Integer,String>();

				String tokens [] = temp.toString().split("\\^",-1);

				components.put(PATIENT_NAME_LAST,tokens[0]);
				components.put(PATIENT_NAME_FIRST,tokens[1]);
				components.put(PATIENT_NAME_MIDDLE,tokens[2]);
				components.put(PATIENT_NAME_SUFFIX,tokens[3]);
				components.put(PATIENT_NAME_TITLE,tokens[4]);

				return components;
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: parse de Patient Name Field (Patient Frame)");
			return null;
		}
	}



	/**
	 * Tratamento padrao para analise do campo com o numero identificador da
	 * amostra do paciente, retorna na seguinte ordem:
	 *
	 * 1) Specimen Id
	 * 2) Rack ID
	 * 3) Rack Position
	 *
	 * @param instrumentSID_field Campo com o ID da amostra do paciente
	 *
	 * @return Um Mapa com os sub-campos do campo, ou null se indisponiveis
	 */
	public Map<Integer,String> parseOrderSystemSID(String instrumentSID_field){
		try{
				StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(instrumentSID_field),2,'^',0);

				Map<Integer,String> components = new HashMap<Integer,String>();

				String tokens [] = temp.toString().split("\\^",-1);

				components.put(ORDER_SYS_SAMPLE_ID,tokens[0]);
                components.put(ORDER_SYS_SAMPLE_RACK_ID,tokens[1]);
                components.put(ORDER_SYS_SAMPLE_RACK_POS,tokens[2]);


				return components;
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: parse de Instrument Specimen ID (Order Frame)");
			return null;
		}
	}


	public Map<Integer,String> parseOrderTestIDField(String test_id_field){
		try{
				StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field),5,'^',0);

				Map<Integer,String> components = new HashMap<Integer,String>();

				String tokens [] = temp.toString().split("\\^",-1);

				components.put(TEST_ID,tokens[0]);
				components.put(TEST_NAME,tokens[1]);
				components.put(TEST_TYPE,tokens[2]);
				components.put(TEST_ITEM_NUMBER,tokens[3]);
				components.put(TEST_ITEM_NAME,tokens[4]);
				components.put(TEST_DILUTION,tokens[5]);

				return components;
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: parse de Test ID Field (Order Frame)");
			return null;
		}
	}

	public Map<Integer,String> parseResultTestIDField(String test_id_field){
		try{
				StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field),5,'^',0);

				Map<Integer,String> components = new HashMap<Integer,String>();

				String tokens [] = temp.toString().split("\\^",-1);

				components.put(TEST_ID,tokens[0]);
				components.put(TEST_NAME,tokens[1]);
				components.put(TEST_TYPE,tokens[2]);
				components.put(TEST_ITEM_NUMBER,tokens[3]);
				components.put(TEST_ITEM_NAME,tokens[4]);
				components.put(TEST_DILUTION,tokens[5]);

				return components;
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: parse de Test ID Field (Result Frame)");
			return null;
		}
	}


	// ETB
	public String getMiddleFrameEnd(){
		return String.valueOf('\u0017');
	}


	// ETX
	public String getFinalFrameEnd(){
		return String.valueOf('\u0003');
	}

	@Override
	public String getMsgStart(){
		return MSGSTART;
	}

	@Override
	public String getMsgEnd(){
		 return MSGEND;
	 }


    /**
     * Retorna o numero do proximo frame, so como sequencial do anterior a dividir por 8
     * @return Numero do proximo frame.
     */
	protected int nextFrameNum(){
		return ++frame_num % 8;
	}




    public MemoryList<String> makeFrames(MemoryList<String> raw_list)
                    throws Exception{

        try {

            MemoryList<String> new_list = new MemoryList<String>();

            frame_num = 0;

            if (raw_list == null) {
                return null;
            }

            while (!raw_list.isEmpty() && raw_list.size()>0) {

                String slices[] = StringUtil.dividir(raw_list.remove(0), 240);

                for (int j = 0; j < slices.length; j++) {

                    StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));

                    temp.append(slices[j]);

                    // ETB nos frames intermediarios, ETX no ultimo
                    temp.append(((j < (slices.length - 1)) ? String.valueOf('\u0017') : String.valueOf('\u0003')));

                    temp.append(Checksum.getChecksumMod256(temp.toString()));

                    temp = (new StringBuilder(getMsgStart())).append(temp);

                    temp.append(getMsgEnd());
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
	 *
	 * Verificacao da checksum do frame; esta implementacao aceita qualquer checksum.
	 *
	 * @param message dados do frame (1B to 5B)
	 * @param checksum checksum do frame
	 *
	 * @return sempre true.
	 */
	public boolean checkCRC(String message, String checksum) {

            return true;
	}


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
     * Define o equipamento atual como pausado e exibe mensagem
     */
	protected void abortarRecepcao() throws Exception{
		limpaDadosRequisicao();
		setPausa(TIME_RX_ABORTADO);
		fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento",1,10000);
	}

    /**
     * Define o equipamento atual como pausado e exibe mensagem
     */
	protected void abortarTransmissao() throws Exception{
		limpaDadosRequisicao();
		setPausa(TIME_TX_ABORTADO);
		// EOT
		getPortaCOM().write(String.valueOf('\u0004'));
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento",1,5000);
	}


	protected void encerrarTransmissao() throws Exception{

		if(tx_list.getUltimoLido()==tx_list.size()-1){
            Statement st = Conexao.getStatement();
            int atual;
			for(int i=0;i<exames.length;i++){
				atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
				if(atual >=2 && BDUtil.isExameDesmembrado(fil_codigo,int_codigo,exames[i],mco_codigo)){
                    BDUtil.setExmSituacaoTodosFilhos(st,fil_codigo,int_codigo,req_codigo,exames[i],mco_codigo,rec_codigo, 3);
				}
			}
			Conexao.arquivaSQL();
			String acao = ultima_acao.equals(REQUISICAO_CORRECAO_RESULTADO_ANTERIOR)?"excluido(s)":"enviado(s)";
				fireMensagemEnviada("Exame(s) "+acao+" com sucesso para "+pac_nome,0,10000);
            Conexao.fecharStatement(st);
		}
        interromperTimer();
        // EOT
        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();

		if(ultima_acao.equals(REQUISICAO_NOVOS_E_EDITADOS))
			firePacienteEnviado(req_codigo,pac_nome,pac_sexo,req_idade,req_data,req_hora,pac_exames);

		fireAtualizarTabela(0);
		limpaDadosRequisicao();
		setIdle();
	}




	@Override
	public void fcTimedOut(EventObject e){
		try{
			if(isTX()){
				abortarTransmissao();
			}else if(isRX()){
				if(rx_list.isEmpty()){
					setIdle();
				}else{
					abortarRecepcao();
				}
			}else if(isIdle()){
			}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: timeout no controle de fluxo");
			limpaDadosRequisicao();
			setIdle();
		}
	}


	protected void tratarNegativeAck() throws Exception{
		if(isTX()){
			verificarNegacao();
		} else if(isRX()){
			caracterNaoEsperado();
		}else
			caracterNaoEsperado();
	}


	protected void retransmitirRecusado() throws Exception{
		if(tx_counter >= MAX_TENTATIVAS)
			abortarTransmissao();
		else{
			int next = tx_list.getUltimoLido();
			if(next < tx_list.size()){
				 setTX(TIME_TX);
				 getPortaCOM().write(tx_list.get(next));
			}
			tx_counter++;
		}
	}


	protected void tratarAcknowledge() throws Exception{
		if(isTX()){
			if(!tx_list.isEmpty() && tx_list.getUltimoLido()==(tx_list.size()-1)){
				encerrarTransmissao();
			}else
				enviarProximoFrame();
		} else if(isRX()){
			caracterNaoEsperado();
		}else
			caracterNaoEsperado();
	}


	protected void tratarEnquiry() throws Exception{
		if(isTX()){
			abortarParaReceber();
		} else if(isRX()){
				prepararParaReceber();
		}else
			prepararParaReceber();
	}


	protected void prepararParaReceber() throws Exception{

		rx_list.clear();
		getPortaCOM().clearInputString();
		setRX(TIME_ENQUIRY);
		fireMensagemEnviada("Aguardando envio de dados pelo equipamento",0,10000);
		// ACK
		getPortaCOM().write(String.valueOf('\u0006'));
	}


	protected void tratarEndOfTX() throws Exception{

		if(isTX()){
			if(tx_list.getUltimoLido()==(tx_list.size()-1)){
				encerrarTransmissao();
			}else
				enviarProximoFrame();
		} else{
			encerrarRecepcao();
		}
	}


	protected void encerrarRecepcao(){
		limpaDadosRequisicao();
		getPortaCOM().clearInputString();
		setIdle();
	}


	protected void enviarProximoFrame() throws Exception{

		rx_list.clear();

		int next = tx_list.getUltimoLido() < 0?0:(tx_list.getUltimoLido()+1);
		if(tx_list.size()>0){
			String frame = tx_list.get(next);
			setTX(TIME_TX);
			tx_counter = 0;
                             
                        System.out.print("Write:");
                        System.out.println(frame);
                        getPortaCOM().write(frame);
		}else
			encerrarTransmissao();

	}


	protected void verificarNegacao() throws Exception{
		if(isTX()){
                    if(tx_list.getUltimoLido()>=0)
                        retransmitirRecusado();
                    else
                        abortarTransmissao();
		}else if(isRX()){
			caracterNaoEsperado();
		}
	}


	protected void abortarParaReceber() throws Exception{
		setRX(TIME_ENQ_ABORTADO);
		fireMensagemEnviada("Abortando transmissão de dados ao equipamento.",1,5000);
	}


	protected void caracterNaoEsperado() throws Exception{
	}



	@Override
	public void handShakeCharReceived(final char c){
		Runnable run = new Runnable(){
			@Override
			public void run(){
				try{
					switch(c){
						case '\u0006': // ACK
							tratarAcknowledge();
							break;
						case '\u0015': // NAK
							tratarNegativeAck();
							break;
						case '\u0005': // ENQ
							if(isTX() || tx_list.size()>0){
								getPortaCOM().write(String.valueOf('\u0015'));
							}else
								tratarEnquiry();
							break;
						case '\u0004': // EOT
							tratarEndOfTX();
							break;
						default:
							caracterNaoEsperado();
					}
				}catch(Exception ex){
					ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
						"AbstractHL7Interfaceamento: evento de caracter de handshake recebido");
					fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "+ex.getMessage(),1,5000);
					setIdle();
				}
			}
		};

		SwingUtilities.invokeLater(run);
	}


	protected void aguardarProximoFrame() throws Exception{
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...",0,10000);
	}


	public void sendRequestAllResultsRecord() throws Exception{

            TimedHandshaker h = new TimedHandshaker();

            String record = HL7Standard.getDefaultEnquiryRecord("ALL",null,"ALL",null,null,"F");
            setTX(TIME_TX);
            try{
                // ENQ, aguardando ACK
                char c = h.sendAndWaitResponse(String.valueOf('\u0005'),TIME_TX);
                if(c!='\u0006'){
                    interromperTimer();
                    fireMensagemEnviada("Requisição de resultados negada pelo equipamento",1,5000);
                    setIdle();
                    return;
                }
                c = h.sendAndWaitResponse(record,TIME_TX);
                if(c!='\u0006'){
                    interromperTimer();
                    fireMensagemEnviada("Requisição de resultados negada pelo equipamento",1,5000);
                    setIdle();
                    return;
                }
                // EOT
                getPortaCOM().write(String.valueOf('\u0004'));
            }catch(TimeOutException ex){
                fireMensagemEnviada("Tempo esgotado ao requisitar resultados ao equipamento",1,5000);
            }
            interromperTimer();
            setIdle();
	}

    @Override
	public String parse(String message){
		try{
            int stx_index = message.indexOf(getMsgStart());

            if(stx_index<0 || message.length()<=5)
                return "Erro no bloco enviado pelo equipamento";

            if(stx_index > 0)
                message = message.substring(stx_index);
            else if(stx_index<0)
                return "Erro no bloco enviado pelo equipamento";

            message = message.substring(1,message.length()-2);

            String msg [] = message.split(String.valueOf('\r'));

            String retorno = "";

            String msgType = HL7Standard.getMessageType(msg[0]);

            if(msgType.equalsIgnoreCase("QRY^Q02")){
                retorno = recordParser.getResponseRequest(msg[0]);
                ((PortaSocketServer) getPortaCOM()).write(retorno);
            }

            for(String s : msg){
                recordParser.recordFound(s);
            }

            retorno = recordParser.getMessageReturn();

            Conexao.arquivaSQL();

            RefreshTimer.waitAndRefresh(this,TIME_TO_REFRESH);
            return retorno;
		}catch(Exception ex){
                    ex.printStackTrace();
			ErrorLogger.mostraMensagem(null,ex.toString(),ex.getStackTrace(),
					"AbstractHL7Interfaceamento: parse");
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),
						"AbstractHL7Interfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}




    @Override
	public void dataChanged(){

		Runnable run = new Runnable(){
			@Override
			public void run(){
				try{
					String message = getPortaCOM().removeInputString(getMsgEnd());
                    if(!message.equals("")){
                        String retorno = parse(message);
                        ((PortaSocketServer) getPortaCOM()).write(retorno);
                    }
				}catch(Exception ex){
					ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),
					"AbstractHL7Interfaceamento: evento de dados recebidos");
					fireMensagemEnviada("Erro ao receber dados do equipamento: "+ex.getMessage(),1,5000);
				    try {
					   Conexao.anulaSQL();
				    } catch (SQLException e) {}
				}
			}
		};

		SwingUtilities.invokeLater(run);
	}


	public String reenviarExames(String req_codigo,
									String rec_codigo,
									String pac_sexo,
									String pac_idade,
									String pac_nome,
									String hora,
									String data,
									String fil_codigo,
                                    String int_codigo,
									ArrayList<ExameMaterial> exames,
									String acao,
									String rackposition,
									String prioridade){

        return enviarRequisicao(pac_nome,
                                pac_sexo,
                                pac_idade,
                                data,
                                hora,
                                rackposition,
                                prioridade,
                                fil_codigo,
                                int_codigo,
                                req_codigo,
                                exames.get(0).getCodigoMaterial(),
                                rec_codigo,
                                StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " "),
                                acao);
	}

}
