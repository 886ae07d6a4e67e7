package evtevex.laboratorio.interfaceamento.interfaces.maglumi4000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Interface de comunicação com o equipamento Maglumi 4000
 */
public class InterfaceListener extends InterfaceASTMListener {

    protected boolean hostQuery = false;//Smart Prime
    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;

    /**
     * Instancia esta classe de interface
     */
    public InterfaceListener() {
        RecordParser recordParser = new RecordParser();
        recordParser.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordParser);
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }

    /**
     * Envia uma requisição de dados pela porta COM
     *
     * @param pacNome nome do paciente
     * @param pacSexo sexo do paciente
     * @param pacIdade idade do paciente
     * @param data data da gravação da requisição
     * @param hora hora da gravação da requisição
     * @param rackposition posição do rack (tabuleiro, placa)
     * @param prioridade prioridade da requisição
     * @param filCodigo código da filial
     * @param intCodigo código da interface
     * @param reqCodigo código da requisição
     * @param mcoCodigo código do material
     * @param recCodigo código do tubo
     * @param pacExames lista de exames
     * @param acao indica qual é a ação a ser realizada('C'- exclui um exame , 'A' grava ou atualiza os dados, 'N' grava um novo paciente)
     * @param mapaParametros mapa de parâmetros
     * @return mensagem de sucesso ou erro
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
                                    String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, 
                                    String recCodigo, String pacExames, String acao, HashMap<String, String> mapaParametros) {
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
            exames = pacExames.split(" ", 0);
            ultima_acao = acao;
            curva = false;
            rec_tuboPai = "";

            examesFilho = new LinkedList<>();

            ExameMaterial[] alternativos = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            String shortName = StringUtil.removerAcentos(pacNome.trim());

            filCodigo = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo); 
            StringBuilder sampleId = new StringBuilder(filCodigo).append(reqCodigo);

            recCodigo = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(recCodigo);

            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo); // é anexado o código EVTEVEX do material

            String tipoAmostra = "";

            List<ExameMaterial> exaListaCurva = new ArrayList<>();
            exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);

            if (exaLista != null) {
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
                alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }

            if (!exaListaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<>();

                for (ExameMaterial exameMaterial : exaListaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai))
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo, exameCurva.get(0), mcoCodigo);

                alternativosCurva = ExamesUtil.getAlternativosCurva(
                        filCodigo, intCodigo, reqCodigo, mcoCodigo, String.valueOf(Integer.parseInt(recCodigo)),
                        st, exaListaCurva, rec_tuboPai, true, examesFilho
                );
            }
            Conexao.fecharStatement(st);

            /* Sequência de envio de dados para o equipamento */
            tx_list.add(getMsgStart());
            buf.append(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1394-97"));

            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo); // Hospital ID

            Date dataNasc = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);

            String sex = "U";
            if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("M"))
                sex = "M";
            else if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("F"))
                sex = "F";

            buf.append(getPatientRecord(1, patientId.toString(), shortName, sex, dataNasc));

            int seq = 0;
            if (alternativos != null) {
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] != null) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), alternativos[i], "R"));
                    }
                }
            }

            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sampleId.toString();
                curva = true;

                for (String key : alternativosCurva.keySet()) {
                    sampleId.setLength(0);
                    sampleId.append(cod);

                    for (ExameMaterial exameMaterial : alternativosCurva.get(key)) {
                        seq++;

                        buf.append(getOrderRecord(seq, codigo.toString(), exameMaterial, "R"));
                    }
                }
            }

            buf.append(getTerminationRecord());//Adiciona o registro de término
            tx_list.add(buf.toString());

            tx_list.add(String.valueOf('\u0003'));
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));

            return "Enviando requisição de " + pacNome;
        } catch (Exception e) {//Mostra a exception
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }
	
// Header Record

	/**
	 * Return the Header Record, according to CLINICAL AND LABORATORY STANDARDS
	 * INSTITUTE - Document E 1394-97.
	 * 
	 * @param delimiters Specifies the delimiters
	 * @param password Specifies the password
	 * @param senderIdName Specifies the name of the sender, usually a computer
	 * @param senderIdSystem Specifies the information about the sender's system.
	 * @param control The control numbers assigned by the systems, usually, are assigned by the sender.
	 * @param receiverIdName Specifies the name of the receiver, usually a computer
	 * @param receiverIdSystem Specifies the information about the receiver's system.
	 * @param versionNumber Specifies the ASTM LIS2-A protocol version.
	 * 
	 * @return A formated header record
	 */
	public String getDefaultHeaderRecord(String delimiters, String password,
			String senderIdName, String senderIdSystem,
			String control, String receiverIdName,
			String receiverIdSystem, String versionNumber) {

		StringBuilder headerRecord = new StringBuilder("H|");
		headerRecord.append((delimiters == null) ? "" : delimiters);
		headerRecord.append("||");
		headerRecord.append((password == null) ? "PSWD" : password);
		headerRecord.append("|");
		headerRecord.append("Maglumi");
		headerRecord.append("|||||");
		headerRecord.append((senderIdName == null) ? "" : "^" + senderIdName);
		headerRecord.append("||");
		headerRecord.append("P|");
		headerRecord.append(versionNumber);
		headerRecord.append("|");
		headerRecord.append(getCurrentMoment()); 
		headerRecord.append('\r');

		return headerRecord.toString();
	}
	
	private String getTerminationRecord() { 

		StringBuilder terminationRecord = new StringBuilder("L|1|N"); 
		terminationRecord.append('\r');
		return terminationRecord.toString();

	}

	private String getOrderRecord(int orderSequence, String sampleId, ExameMaterial alternativos, String prioridade) {
		StringBuilder orderRecord = new StringBuilder("O|");
		orderRecord.append(orderSequence).append("|");
		orderRecord.append(sampleId).append("||");
		if(alternativos != null){
			orderRecord.append("^^^");
			orderRecord.append(alternativos.getNomeExame());
		}

		orderRecord.append("|");
		orderRecord.append(prioridade);

		orderRecord.append('\r');

		return orderRecord.toString();
	}

	private String getPatientRecord(int patientSequence, String patientId, String pacNome, String pacSexo, Date dataNasc) {

		StringBuilder patientRecord = new StringBuilder("P|");
		patientRecord.append(patientSequence).append("||");
		patientRecord.append("||");
		patientRecord.append(pacNome).append("|||");
		patientRecord.append(pacSexo);
		patientRecord.append('\r');
		return patientRecord.toString();
	}

    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            String sampleId = startingRange.substring(1).trim();
            hostQuery = true;

            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            // O código da amostra é composto por filial + requisição + tubo
            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart prime: Host Query Response");
        }
    }

	// Interface

	/**
	 * Recebe uma lista de dados e divide-os em frames (início + número do frame + dados + terminador + checksum + fim).
	 * @param rawList uma lista de um tipo implementado pela interface List.
	 * @return O mesmo tipo de lista passado como parâmetro.
	 */
	@Override
	public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {

        try {
            MemoryList<String> newList = new MemoryList<>();
            frame_num = 0; // Reseta o número do frame

            if (rawList == null)
                return null;

            final int TAMANHO_MAXIMO_PACOTE_STRING = 300; // Máximo de caracteres por frame
            StringBuilder temp;
            String[] slices;

            for (;rawList.isEmpty() == false; ) {
                slices = StringUtil.dividir(rawList.remove(0), TAMANHO_MAXIMO_PACOTE_STRING);

                for (int j=0; j<slices.length; j++) {
                    temp = new StringBuilder(String.valueOf(nextFrameNum())).append(slices[j]).append((j < (slices.length - 1)) ? String.valueOf('\u0017') : String.valueOf('\u0003'));
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp); // Coloca o início de mensagem
                    temp.append(getMsgEnd()); // Coloca o fim de mensagem
                    newList.add(temp.toString());
                }
            }

            return newList;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
        }

        return null;
    }

    @SuppressWarnings("SleepWhileInLoop")
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(String.valueOf('\r'));

            if (!message.equals("")) {
                String retorno = parse(message);
                getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf('\u0015') : String.valueOf('\u0006'));

                if (isRX()) // Se está recebendo, aguarda o próximo frame
                    aguardarProximoFrame();

            } else {
                if (isRX()) // Acabou os dados, mas já recebeu dados anteriores
                    aguardarProximoFrame();
            }
        } catch (Exception ex) {//Pega qualquer exceção
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");

            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ig) {
            }
        }
    }

    @SuppressWarnings("SleepWhileInLoop")
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;

            int stxIndex = getMsgStart(message);

            /**
             * -1 indica que não encontrou o início de nenhum registro, e
             * comprimento da mensagem deve ser maior que 5 por padrão.
             */
            if (stxIndex < 0 || message.length() <= 5)
                return "Erro no bloco enviado pelo equipamento";

            if (stxIndex >= 0)
                message = message.substring(stxIndex);
            else if (stxIndex < 0)
                return "Erro no bloco enviado pelo equipamento";

            checksum = message.substring(message.length() - 2); // checksum considerando que estejam presentes os 2 últimos caracteres
            termination = message.substring(message.length() - 3, message.length() - 2); // Caractere de término do frame

            message = message.substring(0, message.length() - 2); // Remove o checksum

            if (checkCRC(message, checksum)) {
                if (middleFrame && (!rx_list.isEmpty()) && (rx_list.getUltimoInserido() < rx_list.size())) { // Se a mensagem atual for frame do meio de outro frame
                    String last = rx_list.get(rx_list.getUltimoInserido());
                    message = last.substring(0, last.length()-1) + message; // Remove o ETB do final da mensagem anterior
                    rx_list.remove(rx_list.getUltimoInserido()); // remove o ultimo frame incompleto
                }
                middleFrame = false;

                if (message.contains(String.valueOf('\r'))) {
                    String[] tmp = message.split(String.format("[%s]", '\r'));

                    for (String s : tmp) {
                        if (s.length() > 1)
                            rx_list.add(s);
                    }
                } else
                    rx_list.add(message);

                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) { // Se este frame é um frame do meio
                    middleFrame = true;
                    return "";
                } // else frame final

                ArrayList<String> buffer = new ArrayList<>(rx_list);
                while (!buffer.isEmpty()) {
                    String buf = buffer.remove(0);

                    if (buf.length() > 1)
                        recordParser.recordFound(buf);
                }
                rx_list.clear();

                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            } else {
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {//Pega qualquer exceção
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");

            rx_list.clear();
            interromperTimer();
            setIdle();

            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException ig) {
                ErrorLogger.mostraMensagem(null, ig.getMessage(), ig.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
            }

            return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
        }

        return "";
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery)// Smart Prime
            responseHostQuery();
    }

    public Integer getMsgStart(String message) {
        Integer posicao = -1;
        if (message.contains("H") && message.indexOf("H") < 3)
            posicao = message.indexOf("H");
        else if (message.contains("Q") && message.indexOf("Q") < 3)
            posicao = message.indexOf("Q");
        else if (message.contains("O") && message.indexOf("O") < 3)
            posicao = message.indexOf("O");
        else if (message.contains("P") && message.indexOf("P") < 3)
            posicao = message.indexOf("P");
        else if (message.contains("L") && message.indexOf("L") < 3)
            posicao = message.indexOf("L");
        else if (message.contains("R") && message.indexOf("R") < 3)
            posicao = message.indexOf("R");
        return posicao;
    }

    public void responseHostQuery() {
        try {
            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;
            String pacNome = null, pacSexo = null, pacIdade = null, data = null, hora = null, prioridade = null, intCodigo = null, mcoCodigo = null;
            String pacExames = null;
            String acao = "A";

            // Se não informou algum dos dados obrigatórios
            if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo)) {
                return;
            }

            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null)
                pacExames = (String) req[aba.getColIndice("Exame")];

            // Procura na aba 1
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (Funcoes.textoVazio(pacExames) && req != null && aba != null)
                    pacExames = (String) req[aba.getColIndice("Exame")];

                // Acrescenta os exames de todas as requisições da aba
                if (req != null) {
                    pacExames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pacExames = pacExames.trim();
                }
            }

            // Procura na aba 2
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);

                if (req != null) {
                    aba = equipamento.getTab(2);
                    pacExames = "";

                    if (req != null) {

                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        // Inclui somente os exames com situação entre 3 e 6
                        for (Object[] r : reqs) {
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                pacExames += (String) r[aba.getColIndice("Exame")] + " ";
                            }
                        }
                        pacExames = pacExames.trim();
                    }

                    if (Funcoes.textoVazio(pacExames)) // Nenhum exame a enviar
                        req = null;
                }
            }

            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;

            if (req != null) {
                String nomePacienteAba = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null; // Carrega o nome do paciente para utilizar na requisição
                pacNome = nomePacienteAba;
                String sexoAba = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null; // Carrega sexo do paciente para utilizar na requisicao
                pacSexo = sexoAba;
                String dataAba = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                data = dataAba;
                String horaAba = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                hora = horaAba;
                String interfaceAba = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                intCodigo = interfaceAba;
                String mcoAba = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                mcoCodigo = mcoAba;

                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao);
            } else
                enviarRequisicaoSemExame(filCodigo, reqCodigo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart Prime: Host Query Response");
            hostQuery = false;
        }
    }

    private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo) {
        try {
            if (tx_list == null)
                tx_list = new MemoryList();

            if (rx_list == null)
                rx_list = new MemoryList();

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o cabeçalho de envio");

            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo); // Hospital ID

            tx_list.add(getPatientRecord(1, patientId.toString(), "", "", null));

            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o paciente de envio");

            tx_list.add(getOrderRecord(1, "", null, "R"));
            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o paciente de envio");

            tx_list.add(getTerminationRecord());//Adiciona o registro de término

            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o rodapé de envio");

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }


    /**
     * Encerra a transmissão de dados para o equipamento
     *
     * @throws Exception quando houver erro fatal
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        if (!Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(pac_exames) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(mco_codigo)) {
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                Statement st = Conexao.getStatement();

                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) { // Atualiza os exames enviados
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);

                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }

                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        } else if (!examesFilho.isEmpty()) {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            // Atualiza o exame Pai e todos os filhos.
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                        } else {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }

                    Conexao.arquivaSQL();
                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)"; //ação realizada

                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000); //mostra a mensagem de sucesso do envio
                } else
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000); //informa que não há exames a encerrar
                Conexao.fecharStatement(st);
            }

            interromperTimer();

            if (hostQuery)
                getPortaCOM().write(String.valueOf('\u0004'));

            if (ultima_acao.equals("N")) //se for um paciente novo
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames); //envia o paciente para a tab
            limpaDadosRequisicao(); //limpa os dados da requisição
            fireAtualizarTabela(); //atualiza tab
            fireAtualizarTabela(0); //atualiza tab
            setIdle(); //deixa livre para enviar novos dados
        } else {
            interromperTimer();
            getPortaCOM().write(String.valueOf('\u0004'));
            limpaDadosRequisicao(); //limpa os dados da requisição
            fireAtualizarTabela(); //atualiza tab
            fireAtualizarTabela(0); //atualiza tab
            setIdle(); //deixa livre para enviar novos dados
        }

        hostQuery = false;
    }

    @Override
    public void teste() {
        String requisicao = JOptionPane.showInputDialog("Informe o tubo: ");
        StringBuilder buf = new StringBuilder();

        buf.append("[STX]");
        buf.append(equipamento.arruma("H|\\^&||PSWD|Maglumi[SP]User|||||JALIS||P|E1394-97|20200108[CR]"));
        buf.append(equipamento.arruma("O|1|" + requisicao + "||^^^TSH\\^^^FT4\\^^^PSA\\^^^Vit[SP]B12\\^^^25-OH[SP]Vit[SP]D[CR]"));
        buf.append(equipamento.arruma("R|1|^^^TSH|5.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]"));
        buf.append(equipamento.arruma("R|2|^^^FT4|1.318|ng/mL|0.89[SP]to[SP]1.72|N||||||20200120123846[CR]"));
        buf.append(equipamento.arruma("L|1|N[CR][ACK][ETX]"));
        buf.append(equipamento.arruma("[ETX][EOT]"));

        parse(equipamento.arruma(buf.toString()));
    }

    /**
     * Return current moment in a formated string
     * @return Returns current moment in a formated string
     */
	public static String getCurrentMoment() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System
				.currentTimeMillis()));
	}
}
