package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Listener for this interface's ASTM exchange. It builds the outgoing header, patient, order,
 * comment and terminator records, parses incoming frames, and answers host queries once the
 * instrument's own transmission has ended.
 */
public class InterfaceListener extends InterfaceASTMListener {
     protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    boolean exr_codigoapoiado = false;

    public InterfaceListener() {
        RecordParser Record = new RecordParser();
        Record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(Record);
        Statement st = Conexao.getStatement();
        // Checked once, at construction. If the column is absent, a 12-character rack position
        // never replaces the tube code and the host-query reply keeps the scanned filial,
        // requisition and tube.
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
    }

    @Override
    public String getErroTraduzido(String erro) {
        // No error code is translated; callers always get null.
        return null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        // mapaParametros is not passed on, so this overload behaves exactly like the one without
        // it.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    @SuppressWarnings("unchecked")
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            // Both lists are created lazily and cleared on every send, so frames left over from an
            // earlier exchange are never resent or reparsed.
            if (tx_list == null) {
                tx_list = new MemoryList();
            }

            if (rx_list == null) {
                rx_list = new MemoryList();
            }

            tx_list.clear();
            rx_list.clear();
            // These fields keep the values as received, before zero padding. encerrarTransmissao
            // later uses these unpadded values for the status updates.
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
            // A null pac_exames throws here and ends up in the catch, which returns an "Erro..."
            // string. Repeated spaces produce empty exam entries; trailing empty entries are
            // dropped.
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            Statement st = Conexao.getStatement();

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            //
            // Máscara dos tubos
            //
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            // From here on the local codes are zero padded, and the lookups below receive the
            // padded values. With filial, requisition and tube widths of 2, 6 and 2, the codes
            // "1", "345" and "7" give the specimen ID "0100034507".
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            if (exr_codigoapoiado) {
                // Only an exactly 12-character rack position replaces the whole specimen ID, and
                // only when the supported-code column exists.
                if (rackposition != null && rackposition.length() == 12) {
                    codigo.setLength(0);
                    codigo.append(rackposition);
                }
            }
            //
            // Montar lista de exames, tipo de amostra e métodos alternativos
            //
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            // The sample type comes from the first exam before desmembrarExames expands the list.
            // An empty exam list throws here and is reported through the catch.
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);
            //
            // Inicializa os dados para montagem de cada string
            //
            String nome = null;
            // The whole accent-free name goes into the surname component, and the given-name
            // component stays empty.
            String sobrenome = short_name;
            // montar string inicial
            //
            tx_list.add("H|\\!~||||||||||P|LIS2-A\r");
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            String patient_id = req_codigo;
            String laboratory_pid = null;
            String pac_nascimento = "";
            String med_nome = "";
            // idadeNasc[2] is a birth date, idadeNasc[0] an age value and idadeNasc[1] its unit. A
            // stored birth date wins over an age.
            String[] idadeNasc = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            if (idadeNasc[2] != null && !idadeNasc[2].trim().isEmpty()) {
                Date nascimento = Funcoes.stringToDate(idadeNasc[2]);
                pac_nascimento = Funcoes.formataData("yyyyMMdd", nascimento);
            } else if (idadeNasc[0] != null && !idadeNasc[0].trim().isEmpty() && idadeNasc[1] != null) {
                Date dataReq = Funcoes.stringToDate("dd/MM/yyyy", req_data);
                int calendarField;
                // "A" subtracts years, "M" months and anything else days. For example, a request
                // date of 15/03/2020 with age 5 "A" gives 20150315. A non-numeric age throws and
                // is reported through the catch.
                if (idadeNasc[1].equalsIgnoreCase("A")) {
                    calendarField = Calendar.YEAR;
                } else if (idadeNasc[1].equalsIgnoreCase("M")) {
                    calendarField = Calendar.MONTH;
                } else {
                    calendarField = Calendar.DATE;
                }
                Calendar nascimento = new GregorianCalendar();
                nascimento.setTime(dataReq);
                nascimento.add(calendarField, -Integer.parseInt(idadeNasc[0]));
                pac_nascimento = Funcoes.formataData("yyyyMMdd", nascimento.getTime());
            }
            tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, pac_nascimento, med_nome));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro do paciente");
            }
            // The test IDs written into the order come from the alternativos array.
            tx_list.add(getOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, "O"));
            tx_list.add("C|1|L||I\r");
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da comentário");
            }
            tx_list.add("L|1|N\r");
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // The frames must be built and the read position reset before ENQ goes out, because
            // sending resumes from that position once the instrument answers.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            // ENQ opens the exchange. The method returns right away; the frames are sent from the
            // handshake handling.
            getPortaCOM().write(String.valueOf((char) 5));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * PATIENT RECORD â€“ Programmable Segments The Patient record consists of the
     * following programmable fields: "P" – Record Type ID Describes the
     * contents of the message (e.g. P refers to patient) Patient Sequence Number
     * (mandatory) This number begins at 1 (one) and increments by one for each
     * Patient record that is sent. It is different from the Patient ID. If one
     * request has 2 names, the patient sequence will be = 2 Patient ID
     * (mandatory) Laboratory Assigned Patient Identifier (optional)) Patient
     * Name (mandatory) Mother’s Maiden Name (optional)) Birthdate (optional))
     * Patient Sex Patient Race-lde (optional) Patient address (optional)) Reserved
     * Field Patient Telephone Attending Physician ID Special Field Field
     *
     * FORMAT "P" | Patient Sequence Number| Patient ID | Lab Assigned Patient
     * ID | | Patient Name| | | | | | Patient Birthdate | | | | | | | | | | | | |
     * | | | | | | | | | | | | | | | | | | |,
     *
     * EXAMPLE P|1||1234|||Smith^John^m|19930410|M||blackB||||||||||||
     * 1111234^^male^AL|<CR>
     */
    private String getPatientRecord(int patient_sequence,
            String patient_id,
            String laboratory_pid,
            String pac_nome,
            String pac_sobrenome,
            String pac_sexo,
            String pac_nascimento,
            String med_nome) {
        // The fields are separated by "|" and the components by "!". With patient_id "000345",
        // surname "JOAO SILVA", a null given name and birth date "20150315", the record starts
        // "P|1|000345|!||JOAO SILVA!!!!||20150315!!!E!E|D!E|".
        StringBuilder record = new StringBuilder();
        record.append("P");
        record.append("|");

        // Patient Sequence Number
        record.append(patient_sequence);
        record.append("|");

        // Patient ID
        record.append(patient_id == null ? "" : patient_id);
        record.append("|!");

        // Lab ID
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");

        // Patient Name
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        // The separator "!" is appended even when the given name is null, so the number of
        // components stays the same.
        record.append(pac_nome == null ? "!" : "!" + pac_nome);
        record.append("!!!|");

        // Mother's Maiden Name
        record.append('|');

        // Birthdate
        record.append(pac_nascimento == null ? "" : pac_nascimento);

        // Sex
        record.append("!!!");
        record.append("E!E|");

        // Race
        record.append("D!E|");

        // Address
        record.append("|");

        // Reserved
        record.append("|");

        // Telephone
        record.append("|");

        // Attending Physician ID
        record.append("|");

        // Special Field + 1
        record.append("|");

        // Special Field + 2
        record.append("|");

        // Height
        record.append("|");

        // Weight
        record.append("|");

        // Diagnosis
        record.append("|");

        // Medications
        record.append("|");

        // Diet
        record.append("|");

        // Practitioner ID
        record.append("|");

        // Practice field 2
        record.append("|");

        // Admission/Discharge Date
        record.append("|");

        // Admission Status
        record.append("|");

        // Location
        record.append("|");

        // Nature of alternative
        record.append("|");

        // Alternative diagnostic info field
        record.append("|");

        // Patient religion
        record.append("|");

        // Marital status
        record.append("|");

        // Isolation status
        record.append("|");

        // Language
        record.append("|");

        // Hospital service
        record.append("|");

        // Hospital institution
        record.append("|");

        // Dosage category
        record.append("|");

        // Every record ends with CR, which is also the separator parse splits on.
        record.append((char) 13);
        return record.toString();
    }

    /**
     * Método tratado quando são recebidos dados da interface.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            // The ACK answers only an EOT and an ENQ arriving together as the whole input.
            if (message.length() == 2 && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                getPortaCOM().write(String.valueOf((char) 6));
            }

            // Pegar a menssagem de acordo com o delimitador de fim
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                String retorno = parse(message);
                // The reply depends on parse's return value. Any string starting with "Erro" is
                // answered with NAK, anything else with ACK, so new error messages must keep that
                // prefix.
                getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) 21) : String.valueOf((char) 6));
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * ORDER RECORD â€“ Programmable Segments The Order record consists of the
     * following programmable fields: "O" â€“ Record Order Sequence Number Must be
     * incremented on each Order message Specimen ID The Clinical Laboratory's
     * ID for the order. Required for Electronic Download Instrument Specimen ID
     * This number will be returned in each result message. USE FOR REJECT and
     * QC Orders Applications Specifies up to 200 codes for tests requested for
     * this sample. Required for electronic download. If only the general profile
     * code is sent, the Auto Dilutions will not be implemented Instrument
     * Dilution Number Applications 1 for N values entered available in
     * Application code when Auto dilution is used Priority 1 2 No FOR INFORMATION
     * Used only if options(7 Digit Sample ID Field)) = TRUE but can be used with
     * Auto Dilutions. Reserved Field Reserved Field Specimen Descriptor (Type and
     * Source) Three character Sample Type Field. Based on the value all counts
     * entered will be reported All RBC Fields Marrow Fields Total Nucleated Cell
     * Count Urine or CSF Counts Blood Counting Technology Example if BC = R the
     * result will contain only RBC counts, etc. BC = N = empty = Default = All
     * counts Reserved Field Date and Time of Collection Date and Time Specimen
     * Received by the Lab Time Clinical Information Reserved for Future use
     * Specimen Descriptor (Type) For USE with Reject arid QC messages only.
     *
     * FORMAT "O" | 1 | Sample ID Field | Test IDs | | | | Patient Dilution | | |
     * Priority | | | | | | | | | Specimen Descriptor Field | | | | | Date and Time
     * Received | | | | | | | | | | Field | | | | | | | | | | | | | | | | | | FIELD
     * 5 Not Applicable with electronic downloads. FIELD 10 C = Sample
     * Centrifuged L = Icteric H = Hemolyzed i = lipemic X = Admitted w/ X-Ray V
     * = IV Specimen Type
     *
     * EXAMPLE O|1|Sample|!!!2^2BS||||||||SN||||||||^|
     * <CR>
     */
    private String getOrderRecord(int order_sequence,
            String sample_id,
            ExameMaterial[] test_item_numbers,
            ExameMaterial[] test_item_names,
            String dilution,
            String priority,
            String action_code,
            String sample_type,
            String report_type) {
        StringBuilder record = new StringBuilder();
        record.append("O");
        record.append("|");

        // Order Sequence Number
        record.append(order_sequence);
        record.append("|");

        // Specimen ID
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");

        // Instrument Specimen ID
        record.append("|");

        // Test IDs
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            for (int i = 0; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    if (i > 0) {
                        record.append("\\");
                    }
                    record.append("!!!");
                    // Sem nome de exame, envia "CD"
                    record.append(Funcoes.textoVazio(test_item_numbers[i].getNomeExame()) ? "CD" : test_item_numbers[i].getNomeExame());
                    record.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        record.append("|");

        // Campos vazios até o Action Code
        record.append("||");
        record.append("||");
        record.append("||");

        // Action Code
        record.append(action_code == null ? "" : action_code);
        record.append("||||");

        // Specimen Descriptor
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append("|||||||");

        record.append((char) 13);
        return record.toString();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;

            // A frame is: start character, frame number, text, terminator, two checksum
            // characters, then two trailing characters. Five characters or fewer cannot hold that
            // layout.
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            // Bytes left over before the start character are dropped.
            if (stx_index > 0) {
                // Tira eventuais bytes entre o fim da última mensagem e o início
                // da mensagem atual.
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }

            // Pegar CRC e checksum, e remover estes e os caracteres de início
            // e fim.
            message = message.substring(1, message.length() - 2);
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);

            // Conferir checksum
            if (checkCRC(message, checksum)) {
                // A frame that follows a middle frame is joined to the last stored piece, so the
                // whole message is split into records only once.
                if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;

                rx_list.add(message);

                // Se foram recebidos todos os dados, começar a interpretar
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    // The empty return gets an ACK; parsing waits for the closing frame.
                    middleFrame = true;
                    return "";
                } else {
                    rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);
                    while (!rx_list.isEmpty()) {
                        String recordsString = rx_list.remove(0);
                        // This strips the leading frame number and the trailing terminator before
                        // the text is split into CR-separated records. Blank records are skipped.
                        recordsString = recordsString.substring(1, recordsString.length() - 1);
                        String[] records = recordsString.split("\r");
                        for (String record : records) {
                            if (!record.trim().isEmpty()) {
                                recordParser.recordFound(record);
                            }
                        }
                    }

                    // Database work from the records is passed to Conexao.arquivaSQL only after
                    // the final frame is processed. On an exception, Conexao.anulaSQL runs
                    // instead.
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    return "";
                }
            } else {
                // A checksum mismatch discards every buffered frame, including earlier middle
                // frames, and the instrument is sent a NAK.
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            // Any failure drops the buffered frames, stops the timer and returns the listener to
            // idle.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            if (Funcoes.textoVazio(starting_range)) {
                return;
            }
            // Retira o primeiro caractere do código
            starting_range = starting_range.substring(1);
            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                return;
            }
            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            // The reply is not sent here. tratarEndOfTX sends it after the instrument's
            // transmission ends, because this side cannot transmit before then.
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CellDyn Ruby: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        // The base end-of-transmission handling runs first; only then is the pending host-query
        // reply started.
        super.tratarEndOfTX();

        if (hostQuery) {
            responseHostQuery();
        }
    }

    public void responseHostQuery() {
        try {
            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";
            //
            // Retornar pedido de identificação
            //
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req != null) {
                    pac_exames = (pac_exames == null ? "" : pac_exames) + " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);

                    if (req != null) {
                        pac_exames = (pac_exames == null ? "" : pac_exames) + " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            // Nothing is sent; hostQuery is cleared so the next end of transmission does not
            // repeat this lookup.
            if (req == null) { //Não localizou requisição
                hostQuery = false;
                return;
            }


            if (exr_codigoapoiado) {
                if (req[aba.getColIndice("Cod. Apoiado")] != null) {
                    if (!Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
                        String requisicao = (String) req[aba.getColIndice("Código")];
                        // Se for com agrupamento, pegar a multiguia
                        if (ParametrosGerais.isAgruparGuiasInterface()) {
                            requisicao = (String) req[aba.getColIndice("Multiguia")];
                        }

                        // The multiguia or code is split by the configured widths. For example,
                        // "01000345" with widths 2 and 6 gives filial "01" and requisition
                        // "000345"; the tube is zero padded separately.
                        String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
                        String tubo = (String) req[aba.getColIndice("Tubo")];
                        tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

                        fil_codigo = filial;
                        req_codigo = requisicao;
                        rec_codigo = tubo;
                    }
                }
            }
            // Campo Paciente
            pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
            // Campo S
            pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
            // Campo Data
            data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
            // Campo Hora
            hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
            // Rack ou código apoiado
            rack = !exr_codigoapoiado && req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")]) ? (aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null) : (String) req[aba.getColIndice("Cod. Apoiado")];
            // Campo Interface
            int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
            // Campo Cod. Material
            mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
            //
            // Chamar método de envio de requisição
            //
            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;
            enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CellDyn Ruby: Host Query Response");
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        // Exam status is updated only when the last frame has been read, meaning the whole request
        // was sent.
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (exames != null) {
                for (int i = 0; i < exames.length; i++) {
                    // When there is a parent tube, a curve and child exams, each child's status is
                    // set from its own situation. The parent exam is updated only if the whole
                    // group is still pending.
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                        for (String exame : examesFilho) {

                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            // A situation below 2 is stored as 1, and 2 or above as 3.
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }

                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }

                    } else if (!examesFilho.isEmpty()) {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }
                Conexao.arquivaSQL();
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }

        // EOT is written and the input cleared even when not every frame was sent, so the line is
        // always released.
        interromperTimer();
        getPortaCOM().write(String.valueOf((char) 4));
        getPortaCOM().clearInputString();

        // Only action "N" notifies listeners that the patient was sent.
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        limpaDadosRequisicao();
        setIdle();
    }

    @Override
    public void teste() {
        // Feeds six ACK characters to handShakeCharReceived as if the instrument had acknowledged
        // them.
        for (int i = 0; i < 6; i++) {
            handShakeCharReceived((char) 6);
        }
    }
}
