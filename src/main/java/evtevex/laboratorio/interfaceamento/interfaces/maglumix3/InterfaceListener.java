/*
 * Runs an ASTM-style exchange with an instrument over a socket port. It builds outgoing header,
 * patient, order and termination records for a tube. It answers host queries by looking the tube
 * up in the equipment's tabs. It reassembles and checks incoming frames and hands each record to a
 * RecordParser. Incoming data reaches dataChanged, which calls parse and replies ACK or NAK;
 * responderRequest stores a queried tube code and sets hostQuery, and tratarEndOfTX then calls
 * responseHostQuery, which sends through enviarRequisicao or enviarRequisicaoSemExame. Both
 * senders queue tx_list and write ENQ, and encerrarTransmissao later updates exam situations,
 * writes EOT and returns to idle.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumix3;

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

public class InterfaceListener extends InterfaceASTMListener {
    /**
     * True from the moment a query range reaches responderRequest until tratarEndOfTX,
     * encerrarTransmissao or a failed responseHostQuery clears it; while true, dataChanged also
     * feeds an EOT to the handshake after each block.
     */
    protected boolean hostQuery = false;
    /**
     * Filial, requisição and tubo parts cut from the queried sample id by responderRequest;
     * responseHostQuery reads them and sets them back to null once the tabs have been searched.
     */
    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;

    /**
     * The parser gets a back-reference to this listener, and the inherited parse step is handed
     * this parser, so every record found in parse is routed through it.
     */
    public InterfaceListener() {
        RecordParser recordParser = new RecordParser();
        recordParser.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordParser);
    }

    @Override
    public String getErroTraduzido(String erro) {
        // No error translation is offered here; null is returned for every code.
        return null;
    }

    /**
     * The port must be a PortaSocketServer because it is cast to one; byte-mode writing is
     * switched on before the inherited setter stores the port.
     */
    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaSocketServer)portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }

    /**
     * Builds the full outgoing message for one tube and starts the link by writing ENQ; it returns
     * a status text instead of throwing, and any failure rolls back SQL work and returns text
     * starting with "Erro".
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade,
            String data, String hora, String rackposition, String prioridade,
            String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo,
            String recCodigo, String pacExames,	String acao, HashMap<String, String> mapaParametros) {
        try {
            // Both lists are emptied so no frames or records from an earlier exchange are mixed
            // into this one.
            tx_list.clear();
            rx_list.clear();
            req_codigo = reqCodigo;
            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            pac_nome   = pacNome;
            pac_sexo   = pacSexo;
            req_idade   = pacIdade;
            req_data    = data;
            req_hora    = hora;
            mco_codigo  = mcoCodigo;
            rec_codigo  = recCodigo;
            pac_exames  = pacExames;
            // Exam codes are separated by single spaces; a double space yields an empty entry,
            // while trailing spaces are dropped by the zero limit.
            exames 	    = pacExames.split(" ", 0);
            ultima_acao = acao;
            curva 	= false;
            // Curve state is reset for each request because encerrarTransmissao reads curva,
            // rec_tuboPai and examesFilho to decide how to update situations.
            rec_tuboPai	= "";
            examesFilho	= new LinkedList<String>();

            ExameMaterial[] alternativos = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String shortName  			  = StringUtil.removerAcentos(pacNome.trim());
            // The filial code is padded with '0' to the configured tube-filial width, and the tube
            // code to the tube width below, so the sample code has a fixed layout.
            filCodigo 					  = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            // codigo becomes filial + requisição + tubo and is the sample id written into every
            // order record; sampleId keeps only filial + requisição.
            StringBuilder codigo 	  = new StringBuilder(filCodigo).append(reqCodigo);
            StringBuilder sampleId 	  = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo 					  = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(recCodigo);
            Statement st 				  = Conexao.getStatement();
            StringBuilder buf 	  = new StringBuilder();

            // Material codes are attached to each exam, and curve exams are moved into
            // exaListaCurva, leaving the regular ones in exaLista, which may come back null.
            ExameMaterial[] exaLista        = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);
            List<ExameMaterial> exaListaCurva    = new ArrayList<ExameMaterial>();
            exaLista                        = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);

            // Regular exams are split into their parts, mapped to the instrument's alternative
            // codes, and de-duplicated before they become order records.
            if(exaLista != null) {
                exaLista      = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
                alternativos  = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
                alternativos  = ExamesUtil.removeDuplicados(alternativos);
            }

            if(!exaListaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<String>();
                for(ExameMaterial exameMaterial : exaListaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                // rec_tuboPai was set to empty above, so in this method the parent tube is always
                // read from the database when curve exams exist, keyed on the first curve exam.
                if(Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo,
                                                                intCodigo, exameCurva.get(0), mcoCodigo);
                }
                // parseInt drops the tube code's leading zeros (for example "03" becomes "3"); a
                // non-numeric tube code throws and lands in the catch below.
                alternativosCurva = ExamesUtil.getAlternativosCurva(filCodigo, intCodigo, reqCodigo, mcoCodigo,
                                                                    String.valueOf(Integer.parseInt(recCodigo)),
                                                                    st, exaListaCurva, rec_tuboPai, true, examesFilho);
            }
            // The statement is closed before the records are built, since only the exam lookups
            // above need it.
            Conexao.fecharStatement(st);

            // tx_list ends up holding three entries: the start marker, one string with all records
            // joined, and the ETX character.
            tx_list.add(getMsgStart());
            //------------- HEADER ----------------//
            buf.append(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1394-97"));
            //------------- PATIENT ---------------//
            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);
            Date dataNasc = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
            // Sex defaults to "U"; only "M" or "F", in either case, are passed through, so any
            // other value is sent as "U".
            String sex = "U";
            if(( ! Funcoes.textoVazio(pacSexo)) && pacSexo.equalsIgnoreCase("M")){
                sex = "M";
            } else if (( ! Funcoes.textoVazio(pacSexo)) && pacSexo.equalsIgnoreCase("F")) {
                sex = "F";
            }
            buf.append(getPatientRecord(1, patientId.toString(), shortName, sex, dataNasc));
            //------------ ORDERS -----------------//
            int seq = 0;
            // seq runs across both loops, so two regular orders and three curve orders are
            // numbered 1 to 5; null slots in alternativos are skipped without using a number.
            if (alternativos != null) {
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] != null) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), alternativos[i], "R"));
                    }
                }
            }

            // Every curve exam in every group of the map becomes its own order with the same tube
            // code, and curva is set so encerrarTransmissao takes the curve path.
            if(alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sampleId.toString();
                curva = true;
                for(String key : alternativosCurva.keySet()) {
                    sampleId.setLength(0);
                    sampleId.append(cod);
                    for (ExameMaterial exameMaterial : alternativosCurva.get(key)){
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), exameMaterial, "R"));
                    }
                }
            }
            //------------ TERMINATION ------------//
            buf.append(getTerminationRecord());

            tx_list.add(buf.toString());

            tx_list.add(String.valueOf(ETX));

            // The read cursor is reset and the TX timer started before ENQ is written, so the
            // inherited transmit logic starts from the first queued entry.
            tx_list.resetUltimoLido();
            setTX(TIME_TX);

            //-------------- INICIO DA TRANSMISSÃO ----------------//
            tx_counter = 0;
            // ENQ opens the ASTM establishment phase; the record data itself stays queued in
            // tx_list.
            getPortaCOM().write(String.valueOf(ENQ));

            return "Enviando requisição de "+ pacNome;
        } catch (Exception e) {
            // On failure the error is shown, pending SQL work is rolled back, and the text
            // returned starts with "Erro".
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Builds the header as H|delimiters||password|Maglumi|||||^sender||P|version|date followed by
     * CR, for example H|<delims>||PSWD|Maglumi|||||^<host>||P|1394-97|<yyyyMMdd>; a null password
     * becomes "PSWD" and a null sender leaves its field empty.
     */
    public String getDefaultHeaderRecord(String delimiters, String password, String senderIdName, String senderIdSystem,
            String control, String receiverIdName, String receiverIdSystem, String versionNumber) {
        StringBuilder headerRecord = new StringBuilder();
        headerRecord.append("H");
        headerRecord.append(PIPE_STR);
        headerRecord.append(delimiters == null ? "" : delimiters);
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append(password == null ? "PSWD" : password);
        headerRecord.append(PIPE_STR);
        headerRecord.append("Maglumi");
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append(senderIdName == null ? "" : "^"+senderIdName);
        headerRecord.append(PIPE_STR);
        headerRecord.append(PIPE_STR);
        headerRecord.append("P");
        headerRecord.append(PIPE_STR);
        headerRecord.append(versionNumber);
        headerRecord.append(PIPE_STR);
        headerRecord.append(getCurrentMoment());
        headerRecord.append(CR);
        return headerRecord.toString();
    }

    /**
     * Always returns the fixed record "L|1|N" ended by CR.
     */
    private String getTerminationRecord() {
        StringBuilder terminationRecord = new StringBuilder();
        terminationRecord.append("L");
        terminationRecord.append(PIPE_STR);
        terminationRecord.append("1");
        terminationRecord.append(PIPE_STR);
        terminationRecord.append("N");
        terminationRecord.append(CR);
        return terminationRecord.toString();
    }

   /**
    * Gives O|seq|sampleId||^^^test|priority plus CR, for example O|3|011234503||^^^Ferritin|R; a
    * null exam leaves the test field empty, giving O|1||||R for an empty sample id.
    */
   private String getOrderRecord(int orderSequence, String sampleId, ExameMaterial alternativos, String prioridade) {
        StringBuilder orderRecord = new StringBuilder();
        orderRecord.append("O");
        orderRecord.append(PIPE_STR);
        orderRecord.append(orderSequence);
        orderRecord.append(PIPE_STR);
        orderRecord.append(sampleId);
        orderRecord.append(PIPE_STR);
        orderRecord.append(PIPE_STR);
        if (alternativos != null) {
            orderRecord.append("^^^");
            orderRecord.append(alternativos.getNomeExame());
        }
        orderRecord.append(PIPE_STR);
        orderRecord.append(prioridade);
        orderRecord.append(CR);
        return orderRecord.toString();
    }

    /**
     * Gives P|seq||||name|||sex plus CR, for example P|1||||JOAO SILVA|||M, with the name in the
     * sixth field and sex in the ninth.
     */
    private String getPatientRecord(int patientSequence, String patientId, String pacNome,
                                    String pacSexo, Date dataNasc) {
        StringBuilder patientRecord = new StringBuilder();
        patientRecord.append("P");
        patientRecord.append(PIPE_STR);
        patientRecord.append(patientSequence);
        patientRecord.append(PIPE_STR);
        patientRecord.append(PIPE_STR);
        patientRecord.append(PIPE_STR);
        patientRecord.append(PIPE_STR);
        patientRecord.append(pacNome);
        patientRecord.append(PIPE_STR);
        patientRecord.append(PIPE_STR);
        patientRecord.append(PIPE_STR);
        patientRecord.append(pacSexo);
        patientRecord.append(CR);
        return patientRecord.toString();
    }

	/**
	 * Extracts the queried tube from the starting range and stores its three parts for
	 * responseHostQuery; it sends nothing itself, and the reply is built later from tratarEndOfTX.
	 */
	@Override
	public void responderRequest(String startingRange, String endingRange, String testId){
		try{
            // The first character of the range is dropped before the code is read; an empty range
            // makes substring throw, which the catch below logs.
            String sampleId 	  	  = startingRange.substring(1).trim();
            // The flag is set before validation, so even a rejected code keeps the host-query path
            // active until the transmission ends.
            hostQuery = true;

            if(Funcoes.textoVazio(sampleId)){
                 fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                 return;
            }

            // The code must be exactly as long as the three configured widths combined; with
            // widths 2, 6 and 2, only ten characters are accepted.
            if(sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() +
                                            ParametrosGerais.getDigitosTuboRequisicao() +
                                            ParametrosGerais.getDigitosTuboTubo()) ){
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            // With widths 2, 6 and 2, "0112345603" splits into filial "01", requisição "123456"
            // and tubo "03".
            hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId         = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
		}catch (Exception e) {
			   ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Maglumi X3: Host Query Response");
		}
	}

    /**
     * Turns each raw entry into numbered ASTM frames; it consumes rawList, which is empty when the
     * method returns, and it returns null for a null list or on any error.
     */
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {
        try {
            MemoryList<String> newList;
            StringBuilder temp;
            // Frame numbering restarts on each call, so the first frame built here carries the
            // first number produced by nextFrameNum.
            frame_num = 0;

            if (rawList == null)
                return null;
            newList = new MemoryList<String>();
            while (!(rawList.isEmpty())) {
                // Each entry is cut into slices with a limit of 300, and every slice becomes its
                // own frame.
                String[] slices = StringUtil.dividir(rawList.remove(0), 300);
                for (int j = 0; j < slices.length; j++) {
                    temp = new StringBuilder(String.valueOf(nextFrameNum()));
                    temp.append(slices[j]);
                    // Only the last slice of an entry ends with ETX; earlier ones end with ETB, so
                    // an entry cut into three slices gives frames ending ETB, ETB, ETX.
                    temp.append((j < (slices.length - 1)) ? String.valueOf(ETB) : String.valueOf(ETX));
                    // The mod-256 checksum covers the frame number, the slice and the terminator;
                    // the start marker is added after it, so it is not counted.
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    temp.append(getMsgEnd());
                    newList.add(temp.toString());
                }
            }
            return newList;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                                       "Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
            return null;
        }
    }

    /**
     * Called when input arrives: it takes one ETX-delimited block, parses it, and replies NAK when
     * parse returns text starting with "Erro" or ACK otherwise, including for intermediate frames
     * that return an empty string.
     */
    @Override
    public void dataChanged(){
        try {
            // An empty result means no complete block is buffered yet, so the listener only keeps
            // waiting if it is in receive mode.
            String message = getPortaCOM().removeInputString(String.valueOf(ETX));

            if (!(message.equals(""))) {
                String retorno = parse(message);
                // ACK = o último bloco foi recebido corretamente pelo destinatário
                // NAK = erro na transmissão. É pedido que o último bloco seja enviado novamente
                getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf(NAK) : String.valueOf(ACK));

                if (isRX())
                    aguardarProximoFrame();
                // During a host query an EOT is fed into the inherited handshake handling as if it
                // had been received, which leads on to tratarEndOfTX and the query response.
                if (hostQuery)
                    handShakeCharReceived(EOT);
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");

            fireMensagemEnviada(
                    "Erro ao receber dados do equipamento: " + ex.getMessage(),
                    1, 5000);

            // A rollback failure here is ignored, because the error has already been reported
            // above.
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Validates one frame, joins it to a pending partial record, and splits it into records; on
     * the final frame the collected records go to the RecordParser and the work is committed.
     * Returns "" on success or text beginning with "Erro", which dataChanged turns into NAK.
     */
    @Override
    public String parse(String message){
         try{
             String checksum = null;
             String termination = null;
             // The index of the first record-type letter marks where record data begins, which
             // skips the start marker and frame number.
             int stxIndex = getMsgStart(message);

             // A block with no record letter near its start, or of five characters or fewer, is
             // rejected and so gets a NAK.
             if (stxIndex < 0 || message.length() <= 5) {
                 return "Erro no bloco enviado pelo equipamento";
             } else if (stxIndex >= 0) {
                 message = message.substring(stxIndex);
             } else if (stxIndex < 0) {
                return "Erro no bloco enviado pelo equipamento";
             }

             // The last two characters are the checksum and the one before them is the terminator;
             // for example "...L|1|N<CR><ETX>A3" gives checksum "A3" and terminator ETX, and the
             // message keeps its terminator for checkCRC.
             checksum = message.substring(message.length() - 2);
             termination = message.substring(message.length() - 3, message.length() - 2);
             message = message.substring(0, message.length() - 2);

             // The checksum is checked for this frame alone, before it is joined to any earlier
             // partial record.
             if (checkCRC(message, checksum)) {
                 // Se o frame anterior era intermediário, concatena este
                 // com o último frame recebido
                 if(middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                     String last = rx_list.get(rx_list.getUltimoInserido());
                     // The stored partial record still ends with the previous frame's terminator,
                     // so its last character is cut off before the two halves are joined into one
                     // record.
                     message = last.substring(0,last.length()-1) + message;
                     rx_list.remove(rx_list.getUltimoInserido());
                 }
                 // The flag is cleared here and set again below only if this frame is itself
                 // intermediate.
                 middleFrame = false;

                 // Adiciona cada frame encontrado de forma individual
                 if(message.contains(String.valueOf(CR))) {
                     // Splitting on CR leaves the frame's terminator as a one-character piece,
                     // which the length test drops; a partial record at the end of an intermediate
                     // frame is longer and is kept together with its terminator.
                     String[] tmp = message.split(String.format("[%s]", CR));

                     for(String s : tmp) {
                         if(s.length() > 1)
                             rx_list.add(s);
                     }
                 } else
                    rx_list.add(message);

                 // An intermediate frame ends here with an empty result, so dataChanged sends ACK
                 // and records build up in rx_list until a frame ends another way.
                 if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                     middleFrame = true;
                     return "";
                 } else {
                     // recordFound is called on a copy of rx_list in arrival order, so the header
                     // comes before patient, order and result records; rx_list is cleared
                     // afterwards for the next message.
                     ArrayList<String> buffer = new ArrayList<String>(rx_list);
                     String buf;

                     while(!buffer.isEmpty()) {
                         buf = buffer.remove(0);
                         if(buf.length() > 1)
                             recordParser.recordFound(buf);
                     }
                     rx_list.clear();

                     // Database work done by the parser is committed only after the whole message
                     // has been handled.
                     Conexao.arquivaSQL();
                     // Gasta um tempinho de atualização da tabela para poder
                     // atualizar a tabela (não travar a porta COM)
                     RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                 }
             } else {
                 // On a checksum mismatch every partial record is dropped, so the sender's retry
                 // is rebuilt from scratch after the NAK.
                 rx_list.clear();
                 return "Erro ao receber bloco de dados: CRC incompatível!";
             }
         } catch (Exception ex) {
             ex.printStackTrace();
             ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");

             // After an unexpected error the receive state is reset, the timer stopped, the
             // listener set idle and SQL rolled back, and the text returned tells whether the
             // rollback itself failed.
             rx_list.clear();
             interromperTimer();
             setIdle();

             try {
                 Conexao.anulaSQL();
                 return "Erro ao analisar dados recebidos do equipamento.";
             } catch (SQLException ex1) {
                 ErrorLogger.mostraMensagem(null,
                         ex1.getMessage(), ex1.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                 return "Erro ao analisar dados recebidos do equipamento. " +
                         "Podem haver dados inconsistentes no BD.";
             }
         }

         return "";
    }

    /**
     * The inherited end-of-transmission handling runs first; only then is the queued host-query
     * answer built, and the flag is cleared afterwards.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        // Se for um host query, envia a resposta logo após o término do ciclo
        if(hostQuery) {
            responseHostQuery();
            hostQuery = false;
        }
    }

    /**
     * Checks H, Q, O, P, L and R in that order and returns the first index of the first letter
     * whose first occurrence is below index 3, or -1; for "<STX>2O|1|..." it returns 2.
     */
    public Integer getMsgStart(String message) {
        Integer posicao = -1;
        if(message.contains("H") && (message.indexOf("H") < 3))
            posicao = message.indexOf("H");
        else if(message.contains("Q") && (message.indexOf("Q") < 3))
            posicao = message.indexOf("Q");
        else if(message.contains("O") && (message.indexOf("O") < 3))
            posicao = message.indexOf("O");
        else if(message.contains("P") && (message.indexOf("P") < 3))
            posicao = message.indexOf("P");
        else if(message.contains("L") && (message.indexOf("L") < 3))
            posicao = message.indexOf("L");
        else if(message.contains("R") && (message.indexOf("R") < 3))
            posicao = message.indexOf("R");
        return posicao;
    }

    /**
     * Looks up the stored tube in the not-sent tab, then the pending tab, then the ready tab, and
     * sends either a full request with action "A" or an empty order if nothing qualifies.
     */
    public void responseHostQuery(){
        try {
            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;
            String pacNome   = null;
            String pacSexo   = null;
            String pacIdade  = null;
            String data      = null;
            String hora      = null;
            String rackposition = "";
            String prioridade   = null;
            String intCodigo    = null;
            String mcoCodigo    = null;
            String pacExames    = null;
            String acao         = "A";
            // Sai se algum dos códigos do tubo estiver vazio
            if (Funcoes.textoVazio(filCodigo)|| Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo))
                return;
            // Retorna objeto contendo dados da requisição
            Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            // Tab 0 matches ABA_NAOENVIADOS; its column layout is used to read the exam code out
            // of the row array.
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null)
                pacExames = (String) req[aba.getColIndice("Exame")];

            // Se não encontrou, efetua a busca na aba 1
            if (req == null) {
                // In the pending tab the exam of the first row is taken, then the exams of every
                // matching row are appended, space-separated, and trimmed at the end.
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (Funcoes.textoVazio(pacExames) && req != null
                     && aba != null)
                    pacExames = (String) req[aba.getColIndice("Exame")];

                if (req != null) {
                    pacExames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo,reqCodigo,recCodigo,ABA_PENDENTES);
                    for (Object[] r : reqs)
                         pacExames += (String) r[aba.getColIndice("Exame")]+ " ";
                    pacExames = pacExames.trim();
                }
            }
            // Se ainda não encontrou, efetua a busca na aba 2
            if (req == null) {
                // In the ready tab only rows whose "Sit" value is from 3 to 6 contribute exams; a
                // non-numeric value throws and ends in the catch below.
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);

                if(req != null) {
                    aba = equipamento.getTab(2);
                    pacExames = "";

                    if(req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for(Object[] r : reqs) {
                            // Insere os códigos dos exames cuja situação está entre 3 e 6
                            if((Integer.parseInt((String)r[aba.getColIndice("Sit")]) > 2) &&
                               (Integer.parseInt((String)r[aba.getColIndice("Sit")]) < 7))
                                pacExames += (String) r[aba.getColIndice("Exame")] + " ";
                        }

                        pacExames = pacExames.trim();
                    }

                    // A ready-tab match with no qualifying exam is treated as not found, so the
                    // empty-order reply is sent.
                    if(Funcoes.textoVazio(pacExames))
                        req = null;
                }
            }

            // The stored tube parts are cleared before sending, so the next query starts without
            // them.
            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;

            if(req != null) {
                // Each field is read only if the tab has that column, so a missing column gives
                // null; age and priority are always sent as null.
                pacNome  = (aba.getColIndice("Paciente") >= 0) ? (String)req[aba.getColIndice("Paciente")] : null;
                pacSexo  = (aba.getColIndice("S") >= 0) ? (String)req[aba.getColIndice("S")] : null;
                data 	 = (aba.getColIndice("Data") >= 0) ? (String)req[aba.getColIndice("Data")] : null;
                hora 	 = (aba.getColIndice("Hora") >= 0) ? (String)req[aba.getColIndice("Hora")] : null;
                intCodigo = (aba.getColIndice("Interface") >= 0) ? (String)req[aba.getColIndice("Interface")] : null;
                mcoCodigo  =(aba.getColIndice("Cód. Mat.") >= 0) ? (String)req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition,
                                 prioridade, filCodigo, intCodigo, reqCodigo,
                                 mcoCodigo, recCodigo, pacExames, acao);
            } else
                enviarRequisicaoSemExame(filCodigo, reqCodigo);
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Maglumi X3: Host Query Response");

            // Em caso de erro, a flag que indica que o passo atual é o host query recebe FALSE
            hostQuery = false;
        }
    }

    /**
     * Método utilizado para enviar uma resposta ao equipamento mesmo quando não
     * há exames em determinado tubo.
     *
     * @param filCodigo código da filial
     * @param reqCodigo código da requisição
     */
    private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo) {
        try {
            // The lists are created only if missing; they are not emptied before the records below
            // are added.
            if (tx_list == null)
                tx_list = new MemoryList<String>();

            if (rx_list == null)
                rx_list = new MemoryList<String>();

            //------------- HEADER ---------------//
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            //-------------- PATIENT ---------------//
            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);
            // With empty name and sex the patient record is P|1|||||||, and the order below is
            // O|1||||R, a single order with no sample id and no test.
            tx_list.add(getPatientRecord(1, patientId.toString(), "", "", null));
            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o paciente de envio");
            //-------------- ORDERS ----------------//
            tx_list.add(getOrderRecord(1, "", null, "R"));
            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o paciente de envio");
            //------------- TERMINATION ------------//
            tx_list.add(getTerminationRecord());
            if (tx_list.isEmpty())
                throw new Exception("Não foi possível montar o rodapé de envio");

            // Unlike enviarRequisicao, each record here is a separate entry, so makeFrames gives
            // each one its own numbered and checksummed frame or frames.
            tx_list = makeFrames(tx_list);

            tx_list.resetUltimoLido();
            setTX(TIME_TX);

            //-------------- INICIO DA TRANSMISSÃO ----------------//
            tx_counter = 0;
            getPortaCOM().write(String.valueOf(ENQ));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    /**
     * Closes a send cycle: if request data is set and every queued entry was read, it updates exam
     * situations and commits; in every case it stops the timer, writes EOT, clears request data,
     * refreshes the tables and goes idle.
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        if (!(Funcoes.textoVazio(req_codigo)) && !(Funcoes.textoVazio(pac_exames))
            && !(Funcoes.textoVazio(rec_codigo)) && !(Funcoes.textoVazio(fil_codigo))
            && (!Funcoes.textoVazio(mco_codigo))) {

            // Situations change only when the read cursor stands on the last queued entry; an
            // interrupted transmission writes EOT without any database update.
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
				Statement st = Conexao.getStatement();

                if (exames != null) {
                    for(int i=0; i < exames.length; i++) {
                        int situacao;
                        // Curve path: used when a parent tube was found, curve orders were sent,
                        // and child exams were collected during the request.
                        if( ! Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()){
                           // Atualiza situação do exame curva
                           for(String exame : examesFilho){
                                // Each child's situation in the parent tube maps to 1 when below 2
                                // and to 3 otherwise (for example 0 gives 1 and 4 gives 3), and it
                                // is written both to the parent-tube child entry and to the child
                                // in this tube.
                                situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo,
                                                              exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo,
                                                           exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
                                                           situacao < 2 ? 1 : 3);
                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                                            exame, mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame,
                                                       mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                           }

                           situacao= getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                                      exames[i], mco_codigo, rec_codigo);
                            // E atualiza o grupo quando ele estiver inteiro pendente
                           if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo,
                                                            exames[i], mco_codigo, rec_tuboPai))
                               atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai,
                                                      exames[i], mco_codigo, int_codigo, null,
                                                      situacao < 2 ? 1 : 3);

                        } else if(!examesFilho.isEmpty()){
                            // With children but no curve or parent tube, the exam is updated in
                            // this tube and all of its children get the same 1-or-3 value.
                            situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                                        exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i],
                                                   mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo,
                                                             req_codigo, exames[i], mco_codigo,
                                                             rec_codigo, situacao < 2 ? 1 : 3);
                        } else {
                            situacao= getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                                       exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i],
                                                   mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }

                    // The commit happens only when there was an exam list to process; the
                    // statement is closed in both cases.
                    Conexao.arquivaSQL();

                    // Action "C" is reported as a deletion; every other action is reported as a
                    // send.
                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                } else
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
                Conexao.fecharStatement(st);
            }

            interromperTimer();
            // EOT encerra o envio dos dados, no pedido manual e na resposta ao host query (cuja
            // flag já foi limpa em tratarEndOfTX), como no ramo abaixo.
            getPortaCOM().write(String.valueOf(EOT));

            // Only action "N" fires the patient-sent event, and it must run before
            // limpaDadosRequisicao clears the fields it passes.
            if (ultima_acao.equals("N"))
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        } else {
            // Without full request data, as after an empty-order reply whose request fields were
            // not set, the link is only closed and reset.
            interromperTimer();
            getPortaCOM().write(String.valueOf(EOT));
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        }
        // The host-query flag is cleared at the end of every transmission, whichever branch ran.
        hostQuery = false;
    }

    /**
     * Asks for a tube code and parses a fixed one-result message for it, exercising the receive
     * path without an instrument.
     */
    @Override
    public void teste() {
        String requisicao = JOptionPane.showInputDialog("Informe o tubo: ");
        StringBuilder buf = new StringBuilder();
         buf.append("[STX]");
         buf.append("H|\\^&||PSWD|Maglumi[SP]X3|||||Lis||P|E1394-97|20241011[CR]");
         buf.append("P|1[CR]");
         buf.append("O|1|"+requisicao+"||^^^Ferritin[CR]");
         buf.append("R|1|^^^Ferritin|0.461|mIU/mL|0.00[SP]-[SP]1.00|N||||||20241011112300[CR]");
         buf.append("L|1|N[CR]");
         buf.append("[ETX]");
         buf.append("[EOT]");

        // The message uses bracketed tokens such as [CR] and [SP] and passes through
        // equipamento.arruma before it reaches parse.
        parse(equipamento.arruma(buf.toString()));
    }

    /**
     * Despite the name, only the date is returned, as an eight-digit year-month-day string with no
     * time part.
     */
    public static String getCurrentMoment() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }
}
