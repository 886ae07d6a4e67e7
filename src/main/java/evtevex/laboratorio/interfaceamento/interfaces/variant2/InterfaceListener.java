/*
 * Runs a bidirectional ASTM link over a serial port. Incoming data is queued and parsed on a
 * background thread, which checks each frame's checksum, rejoins records split across frames,
 * passes complete records to the record parser and answers each frame with ACK or NAK. Orders go
 * out as header, patient, order and termination records, cut into frames and announced with ENQ. A
 * host query is answered in two steps: responderRequest stores the tube codes and raises
 * hostQuery, then tratarEndOfTX calls responseHostQuery, which finds the tube in the tabs and
 * sends it through enviarRequisicao. rx_list and tx_list are shared, and enviarRequisicao clears
 * both.
 */
package evtevex.laboratorio.interfaceamento.interfaces.variant2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Specializes the ASTM listener by plugging in a RecordParser and overriding receiving, frame
 * parsing, order sending and host-query handling.
 */
public class InterfaceListener extends InterfaceASTMListener {

    /**
     * Branch, request and tube codes cut from the last host query by responderRequest;
     * responseHostQuery reads them and sets them back to null once it has answered.
     */
    protected String host_fil_codigo = null, host_req_codigo = null, host_rec_codigo = null;
    /**
     * Raised by responderRequest and checked by tratarEndOfTX, so the query is answered only after
     * the current transmission ends; responseHostQuery lowers it.
     */
    protected boolean hostQuery = false;
    /**
     * Set true by responseHostQuery when the queried tube is in none of the three tabs, and false
     * when a request was found and sent.
     */
    protected boolean hostQueryVazio = false;

    /**
     * Background parser for queued frames; a Thread can run only once, so restartThreadRecebimento
     * swaps in a fresh instance that carries over any pending messages.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * The RecordParser gets this listener both through its constructor and through
     * setInterfaceASTMListener before it is registered with the base class via
     * setASTMRecordParser.
     */
    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        
        // These two values fill the last two arguments of the header record built in
        // enviarRequisicao.
        INSTRUMENT_SYSTEM_VERSION = "1394-97";
        INSTRUMENT_NAME = "Bio-Rad CDM System^CDM 5.1 V-II Instrument";
    }

    /**
     * Runs on each serial data event. An exact EOT+ENQ pair in the buffer is acknowledged at once
     * with ACK; then the result of removeInputString for the message-end marker is queued for the
     * background thread, and an empty result while receiving only re-arms the wait for the next
     * frame. Parsing never happens on this event thread. Any exception is logged, shown to the
     * user for 5 seconds and followed by Conexao.anulaSQL, whose own SQL failure is ignored.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();

            // Chars 4 and 5 are EOT and ENQ; the buffer must hold exactly those two characters, so
            // an EOT+ENQ followed by more data gets no ACK here.
            if (message.length() == 2 && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                getPortaCOM().write(String.valueOf((char) 6));
            }

            // Only a non-empty result counts as a received frame; its ACK or NAK is sent later by
            // the thread, after parsing.
            message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                addListaRecebimento(message);
                // Queue first, then restart: a replacement thread copies the old thread's list, so
                // the message must already be in it.
                restartThreadRecebimento();
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), JOptionPane.INFORMATION_MESSAGE, 5000);
            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException e) {
            }
        }
    }

    /**
     * Checks and unpacks one frame and returns "" on success or an error text starting with
     * "Erro", which run() turns into NAK. Records are collected in rx_list across frames; only
     * when a frame does not end with the middle-frame terminator are duplicates removed and every
     * collected record passed, oldest first, to recordParser.recordFound. On a CRC mismatch or an
     * exception the collected records are dropped.
     */
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;

            int stx_index = message.indexOf(getMsgStart());

            // A frame needs a start marker and more than five characters; bytes before the start
            // marker are cut off.
            if (stx_index >= 0 && message.length() > 5) {
                if (stx_index > 0) {
                    message = message.substring(stx_index);
                } else if (stx_index < 0) {
                    fireExcecaoEncontrada("Erro no bloco enviado pelo equipamento");
                    return "Erro no bloco enviado pelo equipamento";
                }

                // removendo stx
                message = message.substring(1, message.length() - 2);

                // capturando checksum
                checksum = message.substring(message.length() - 2);
                // capturando termination
                termination = message.substring(message.length() - 3, message.length() - 2);

                // removendo checksum
                message = message.substring(0, message.length() - 2);

                // Worked trace with STX as start marker: "<STX>1R|x<CR><ETX>ab<CR><LF>" loses STX
                // and its last two characters, giving "1R|x<CR><ETX>ab"; the checksum is "ab", the
                // termination "<ETX>", and checkCRC receives "1R|x<CR><ETX>".
                if (checkCRC(message, checksum)) {

                    // removendo terminação
                    message = message.substring(0, message.length() - 1);

                    // Once the terminator is removed, the text is split on CR, one piece per
                    // record.
                    String[] msgs = message.split(String.valueOf((char) 0x0d));

                    for (String s : msgs) {
                        if (s.trim().length() > 0) {
                            // A piece starting with a digit begins with the frame number and is
                            // treated as the rest of the record left open by the previous frame:
                            // its first character is dropped and the remainder appended to the
                            // last collected piece. Example: last piece "R|1|^^^X|12" and new
                            // piece "534|" give "R|1|^^^X|1234|". With nothing collected yet the
                            // piece is stored whole, frame digit included.
                            switch (s.charAt(0)) {
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                case '0': {
                                    if (rx_list.size() > 0) {
                                        String msg = rx_list.remove(rx_list.size() - 1);
                                        msg += s.trim().substring(1);
                                        rx_list.add(msg);
                                    } else {
                                        rx_list.add(s);
                                    }
                                    break;
                                }
                                default: {
                                    rx_list.add(s);
                                    break;
                                }
                            }
                        }
                    }

                    // se houver mais frames a caminho
                    if (termination.equals(getMiddleFrameEnd())) {
                        // A middle-frame terminator means the message continues; rx_list is kept
                        // so the next frame can complete its last record.
                        return "";
                    }

                    // quando for para processar: remover duplicidades de resultados
                    rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

                    // processar resultados    
                    while (!rx_list.isEmpty()) {
                        // Removing from the head hands records over in the order received and
                        // leaves rx_list empty for the next message.
                        String s = rx_list.remove(0);
                        recordParser.recordFound(s);
                    }
                } else {
                    // Clearing also drops records gathered from earlier frames of the same
                    // message.
                    rx_list.clear();
                    fireExcecaoEncontrada("Erro ao receber bloco de dados: CRC incompatível!");
                    return "Erro ao receber bloco de dados: CRC incompatível!";
                }
            } else {
                fireExcecaoEncontrada("Erro no bloco enviado pelo equipamento");
                return "Erro no bloco enviado pelo equipamento";
            }

            return "";
        } catch (Exception ex) {
            // Besides clearing partial records, the timer is stopped and the link set idle; the
            // returned text tells whether resetting the SQL connection also failed.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
            return "Erro ao analisar dados recebidos do equipamento.";
        }

    }

    /**
     * Handles the instrument's host query. The first character of starting_range is dropped, and
     * the rest must be exactly as long as the configured branch, request and tube digit counts
     * together; otherwise only EOT is written. Example with 2, 6 and 2 digits: "x0112345601"
     * becomes "0112345601", split into "01", "123456" and "01". No reply is sent here: hostQuery
     * stays raised until tratarEndOfTX calls responseHostQuery.
     */
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1);

            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                getPortaCOM().write(String.valueOf((char) 0x04));
                return;
            }

            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());

            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

            hostQuery = true;
            hostQueryVazio = false;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "Variant II: Host Query Response");
        }
    }

    /**
     * Builds and starts sending an order message for one tube. It stores the request data in
     * inherited fields, derives name parts and birth date, and expands the exam list to its
     * alternatives. It then fills tx_list with a header, one patient record, one order record per
     * alternative and a termination record, converts them to frames and writes only ENQ. Returns a
     * status text; on any failure it logs, resets SQL and returns an "Erro" text instead of
     * throwing.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            // Both lists are cleared, so records still being collected from the instrument are
            // discarded when an order is sent.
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
            // Exam codes are separated by single spaces; split with limit 0 drops trailing empty
            // strings.
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;

            Statement st = Conexao.getStatement();
            // Nome do paciente
            // Substituir todos os acentos por sem-acentos
            String short_name = StringUtil.removerAcentos(pac_nome).trim(), nome = null, nomeDoMeio = "", ultimoNome = short_name;
            // Each pass halves every run of spaces, rounding up, and the loop stops after ten
            // passes, so runs of up to 1024 spaces end as one.
            for (int i = 0; short_name.contains("  ") && i < 10; i++) {
                short_name = short_name.replaceAll("  ", " ");
            }
            // One word leaves nome null and uses the whole name as ultimoNome; two give first and
            // last; three give first, last and the first two letters of the middle word (empty if
            // it has one letter); four or more give first, last and the initials of the second and
            // third words. Example: "AAA BBB CCC DDD" gives nome "AAA", ultimoNome "DDD",
            // nomeDoMeio "BC".
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                nome = names[0];
                if (names.length <= 2) {
                    ultimoNome = names[1];
                } else {
                    ultimoNome = names[names.length - 1];
                    if (names.length > 3) {
                        nomeDoMeio = String.format("%s%s", names[1].substring(0, 1), names[2].substring(0, 1));
                    } else if (names.length > 1 && names[1].length() >= 2) {
                        nomeDoMeio = names[1].substring(0, 2);
                    } else {
                        nomeDoMeio = "";
                    }
                }
            }

            // The birth date is fetched with the codes as received, before the lines below
            // reassign them.
            String dataNascimento = Funcoes.formataData("yyyyMMdd", BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));

            // From here fil_codigo and req_codigo hold the results of preencheZero with the
            // configured digit counts; the sample id is branch, request and tube codes
            // concatenated, the same layout responderRequest cuts apart.
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

            // quando se tratar de curva acompanhar pelo rec_codigo
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            // Desmembrar todos os pedidos compostos
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

            // tratar tipo de amostra
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            // tipo_amostra is taken from the first exam before the list is broken down; the same
            // Statement serves desmembrarExames and getAlternativos and is closed right after
            // them.
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

            // tratar os alternativos
            final ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            // defaults de um pedido
            String prioridadeRotina = "R";

            // The header carries the instrument name and version set in the constructor.
            tx_list.add(getHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            // adicionar paciente
            String patient_id = req_codigo;
            // patient_id is the reassigned request code from preencheZero above, not the argument
            // as received.
            tx_list.add(getPatientRecord(1, patient_id, nome, ultimoNome, nomeDoMeio, pac_sexo, dataNascimento));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            // Every order record carries sequence 1, routine priority "R" and the same sample id;
            // only the exam differs.
            for (ExameMaterial exameMaterial : alternativos) {
            tx_list.add(getOrderRecord(1, codigo.toString(),exameMaterial, prioridadeRotina, acao, tipo_amostra, "O"));
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            // Termination code "N" closes the message.
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // The records become frames, and resetUltimoLido is called on the framed list before
            // the transfer begins.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;
            // ENQ (0x05) opens the transfer; tx_counter starts at zero for it.
            getPortaCOM().write(String.valueOf((char) 0x05));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Builds an ASTM order record as pipe-separated fields with a trailing pipe. Only sequence,
     * sample id, the test field "^^^" plus the exam name, priority, acao in the specimen-type
     * field and "1" in the routing field are filled. Example start:
     * "O|1|0112345601||^^^X|R||||||A|".
     */
    private String getOrderRecord(int sequence, String sampleId, ExameMaterial alternativo, String prioridadeRotina, String acao, String tipo_amostra, String reportType) {
        StringBuilder ret = new StringBuilder();
        ret.append("O").append("|");
        ret.append(sequence).append("|");
        ret.append(sampleId).append("|");
        ret.append("").append("|");
        ret.append("^^^").append(alternativo.getNomeExame()).append("|");

        // priority
        ret.append(prioridadeRotina).append("|");
        // requidted date/time
        ret.append("").append("|");
        // specimen date/time
        ret.append("").append("|");
        // special field one
        ret.append("").append("|");
        // special field two
        ret.append("").append("|");
        // relevant clinical information
        ret.append("").append("|");
        // specimen type and source
        ret.append(acao).append("|");
        // specimen location
        ret.append("").append("|");
        // specimen label text
        ret.append("").append("|");
        // specimen volume
        ret.append("").append("|");
        // container id
        ret.append("").append("|");
        // container type
        ret.append("").append("|");
        // specimen descriptor
        ret.append("").append("|");
        // specimen age
        ret.append("").append("|");
        // container height
        ret.append("").append("|");
        // container diameter
        ret.append("").append("|");
        // barcode container
        ret.append("").append("|");
        // origin center
        ret.append("").append("|");
        // time ordered
        ret.append("").append("|");
        // order category/roting index
        ret.append("1").append("|");
        // tests priorized
        ret.append("").append("|");
        // reportType
        ret.append("").append("|");
        // repeatability distribution
        ret.append("").append("|");
        // blood unit type
        ret.append("").append("|");
        // component code
        ret.append("").append("|");
        // priority class
        ret.append("").append("|");

        return ret.toString();
    }

    /**
     * Builds the patient record. The name field is the last name, then "^" and the first name,
     * then "^" and the middle part, each added only when not empty, so a four-word name gives
     * "DDD^AAA^BC". Two empty fields sit between patient id and name, and every field ends with a
     * pipe.
     */
    private String getPatientRecord(int sequence, String patient_id, String nome, String lastName, String nomeMeio, String pac_sexo, String dataNascimento) {
        StringBuilder ret = new StringBuilder();
        // record type
        ret.append("P").append("|");
        // sequence
        ret.append(sequence).append("|");
        // patient id
        ret.append(patient_id).append("|");
        ret.append("").append("|");
        ret.append("").append("|");
        // patient name
        ret.append(lastName);
        if (!Funcoes.textoVazio(nome)) {
            ret.append("^").append(nome);
        }
        if (!Funcoes.textoVazio(nomeMeio)) {
            ret.append("^").append(nomeMeio);
        }

        ret.append("|");

        // mother's maiden name
        ret.append("").append("|");
        // birthdate
        ret.append(dataNascimento).append("|");
        // sex
        ret.append(pac_sexo).append("|");
        // patient alias
        ret.append("").append("|");
        // race code
        ret.append("").append("|");
        // patient address
        ret.append("").append("|");
        // reserved
        ret.append("").append("|");
        // phone number
        ret.append("").append("|");
        // physician id
        ret.append("").append("|");
        // special field 1
        ret.append("").append("|");
        // special field 2
        ret.append("").append("|");
        // patient height
        ret.append("").append("|");
        // patient weight
        ret.append("").append("|");
        // known disease
        ret.append("").append("|");
        // active medication
        ret.append("").append("|");
        // diet
        ret.append("").append("|");
        // practicry department
        ret.append("").append("|");
        // hospital service
        ret.append("").append("|");
        // practicry title
        ret.append("").append("|");
        // nationality
        ret.append("").append("|");
        // alternative patient id
        ret.append("").append("|");
        // family name
        ret.append("").append("|");
        // maiden
        ret.append("").append("|");
        // given name
        ret.append("").append("|");
        // middle initia or name
        ret.append("").append("|");
        // suffix
        ret.append("").append("|");
        // degree
        ret.append("").append("|");
        // recognized official id
        ret.append("").append("|");
        // passport number
        ret.append("").append("|");

        return ret.toString();
    }

    /**
     * Builds the header record; unlike the patient and order records it ends with CR instead of a
     * trailing pipe. The sender address field is host name and host version joined by "^", and the
     * instrument name goes in the field after it.
     */
    private String getHeaderRecord(String delimiters, String password, String host_name, String host_system_version,
            Object object, String instrument_name, String instrument_system_version) {
        StringBuilder ret = new StringBuilder();

        // record type ID
        ret.append("H|");
        // field delimiter
        ret.append(delimiters).append("|");
        // message control ID
        ret.append("").append("|");
        // security field
        ret.append(password).append("|");
        // sender name
        ret.append(host_name).append("|");
        // sender address
        ret.append(host_name).append("^").append(host_system_version).append("|");
        // reservd field (sideli)
        ret.append(instrument_name).append("|");
        // reserved field (dummy)
        ret.append("").append("|");
        // Telephone number
        ret.append("").append("|");
        // characteristics of the sender - Bidirectional ASTM
        ret.append("").append("|");
        // receiver ID
        ret.append("").append("|");
        // comments
        ret.append("").append("|");
        // processing ID
        ret.append("").append("|");
        // version No
        ret.append("").append("|");
        ret.append("").append("|");
        // time
        ret.append("").append('\r');

        return ret.toString();
    }

    /**
     * Base-class end-of-transmission handling runs first; only then is a pending host query
     * answered, since the answer starts a new transmission with its own ENQ.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Envio da resposta a uma requisição de host query
     *
     */
    public void responseHostQuery() {
        // Runs with the codes stored by responderRequest. Unless an exception is thrown, hostQuery
        // is lowered and the stored codes cleared, and they are cleared only after
        // enviarRequisicao has used them.
        try {
            String fil_codigo = host_fil_codigo,
                    req_codigo = host_req_codigo,
                    rec_codigo = host_rec_codigo,
                    pac_nome = null,
                    pac_sexo = null,
                    pac_idade = null,
                    data = null, hora = null,
                    rack = null, prioridade = null,
                    int_codigo = null,
                    mco_codigo = null;
            StringBuilder pac_exames = new StringBuilder("");
            // Action code "A" reaches each order record's specimen field through enviarRequisicao.
            String acao = "A";

            // pesquisa em todas abas
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                // From the not-sent tab only the first matching row's exam is taken.
                pac_exames.append((String) req[aba.getColIndice("Exame")]);
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req != null) {
                    // capturando todos exames da via
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }
            // verificar se não encontrou a requisição
            String situacao = null;
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    // capturando todos exames da via
                    if (req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            // From the ready tab only rows whose Sit parses to a number above 2
                            // contribute exams; a non-numeric Sit throws and ends the method in
                            // the catch below.
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                            }
                        }
                    }
                }
            }

            if (req != null) {
                // atribuicao de dados e retorno
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;

                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                String rec_codigoPai = aba.getColIndice("Tubo") >= 0 ? (String) req[aba.getColIndice("Tubo")] : null;
                // If no exam was collected, for example when every ready row has a Sit of 2 or
                // less, the found row's own Exame column is used.
                if (Funcoes.textoVazio(pac_exames.toString())) {
                    pac_exames.append(aba.getColIndice("Exame") >= 0 ? (String) req[aba.getColIndice("Exame")] : "");
                }

                // tirar a curva quando houver
                String tmp = pac_exames.toString();
                pac_exames.setLength(0);
                // Each curve exam is replaced by its child exams, looked up with the parent tube
                // from the Tubo column and the queried tube; other exams are kept. Example: "A C
                // B", with C a curve, becomes "A", then C's children, then "B".
                for (String exa : tmp.trim().split(" ")) {
                    if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo)) {
                        BDExame[] t = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa, mco_codigo, rec_codigoPai, rec_codigo);
                        for (BDExame bdExame : t) {
                            pac_exames.append(bdExame.getExame()).append(" ");
                        }
                    } else {
                        pac_exames.append(exa).append(" ");
                    }
                }

                if (situacao == null) {
                    situacao = aba.getColIndice("Sit") >= 0 ? (String) req[aba.getColIndice("Sit")] : null;
                }

                hostQueryVazio = false;
                // The query's codes become the order's codes; pac_idade and prioridade stay null.
                enviarRequisicao(pac_nome, pac_sexo, pac_idade,
                        data, hora,
                        rack, prioridade,
                        fil_codigo, int_codigo,
                        req_codigo,
                        mco_codigo, rec_codigo,
                        pac_exames.toString().trim(), acao);
            } else {
                hostQueryVazio = true;
            }

            hostQuery = false;
            host_fil_codigo = null;

            host_req_codigo = null;
            host_rec_codigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "Access: Host Query Response");
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        // Returns null for every error code, so no translation is given.
        return null;
    }

    public void addListaRecebimento(String message) {
        // Appends to the current thread's list under that thread's lock, so it can run while the
        // thread is draining the list.
        threadRecebimento.addListaRecebimento(message);
    }

    /**
     * A thread still draining the shared list is left running. A Thread can be started only once,
     * so a finished thread, or one that found its list empty, is replaced by a new one that
     * inherits its pending messages.
     */
    public void restartThreadRecebimento() {
        if (threadRecebimento != null) {
            if (!threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
                return;
            }
        }

        ArrayList<String> lista;

        // A never-started thread is not alive, so the first call also builds a replacement,
        // carrying over the messages queued in the initial one.
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Inner thread that drains its own message list through the enclosing parse and serial port.
     * The list and the encerrada flag are read and changed through synchronized methods.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<>();
        private boolean encerrada = false;

        /**
         * Returns the live list, not a copy; restartThreadRecebimento copies it into the
         * replacement thread.
         */
        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            this.listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            this.listaRecebimento.addAll(messages);
        }

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        /**
         * Taking the next message and marking the thread finished happen under one lock. A message
         * added after the thread saw an empty list is not lost: encerrada is already true, so
         * restartThreadRecebimento replaces the thread.
         */
        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        /**
         * For each message it parses, answers NAK (0x15) when the result starts with "Erro" and
         * ACK otherwise, re-arms the frame wait if still receiving, shows the result for 10
         * seconds, then pauses 450 ms. The table is refreshed once, after the list is empty. An
         * exception ends the loop with encerrada still false, but the thread is then no longer
         * alive, so the next restart replaces it.
         */
        public void run() {
            try {
                String message;
                while ((message = proximaMensagem()) != null) {
                    String resultado = parse(message);
                    getPortaCOM().write(resultado.startsWith("Erro") ? String.valueOf((char) 0x15) : String.valueOf((char) 6));

                    if (isRX()) {
                        aguardarProximoFrame();
                    }

                    if (resultado != null) {
                        fireMensagemEnviada(resultado, JOptionPane.ERROR_MESSAGE, 10000);
                    }

                    // Dando tempo para não sobrecargar
                    sleep(450);
                }
                // RX de fato
                fireAtualizarTabela();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
