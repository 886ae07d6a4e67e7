/*
 * Handles the serial exchange with a blood-count analyzer over the port from the base listener: it
 * answers the analyzer's sample queries with order frames and stores the results it returns.
 * Incoming text arrives in dataChanged, is cut at ETX, acknowledged with ACK and queued on a
 * ThreadRecebimento, whose loop feeds each message to parse. parse sends "R" queries to
 * parseHostQuery, which finds the tube's order in the UI tabs and calls enviarRequisicao to build
 * two frames. "D" results go to parseResults, which writes the values of each exam to the
 * database. Outgoing frames advance one per ACK in handShakeCharReceived and are resent on NAK.
 * Request fields set by enviarRequisicao are read by encerrarTransmissao and cleared by
 * limpaDadosRequisicao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Timers, the TX/RX/idle state (setTX, isTX, setRX, setIdle, setPausa) and the fire* notifications
 * are inherited, not declared here.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Marks a set flag in the seven-character flag slice that parseResults reads from the saved
     * subtype-1 message.
     */
    private static final char YES_FLAG = '1';
    private final String NOME_EXAME_HEMOG = "HEMOG";
    private final String NOME_EXAME_CBC = "CBC";
    /**
     * The name is cut or padded to exactly this width so the fields after it in the fixed-width
     * frame stay at their offsets.
     */
    private int MAX_PATIENT_NAME_CHARS = 40;
    /**
     * retransmitirRecusado resends while tx_counter is below this value, so after the first write
     * a frame can go out twice more, three writes in all, before the exchange is closed.
     */
    private final int MAX_TENTATIVAS = 2; //Numero maximo tentativas de retransmissao
    /**
     * Passed to setTX and setRX as the wait before fcTimedOut fires.
     */
    private final int EQUIP_TIMEOUT = 30000; //Timeout equipamento
    private String int_codigo; //codigo interfaceamento
    private String fil_codigo; //codigo filial
    private String req_codigo; //codigo requisicao
    private String mco_codigo; //codigo material > material exame paciente em requisicao
    private String rec_codigo; //numero recipiente
    private String pac_nome; // Nome do paciente
    private String pac_exames; // Lista de exames do paciente
    private String pac_sexo;
    private String req_idade;
    private String req_data;
    private String req_hora;
    /**
     * "N" marks a first send and gives tube status 1 in encerrarTransmissao; any other non-empty
     * value gives status 3.
     */
    private String acao; //enviar / re-enviar
    /**
     * Head of the list is the frame awaiting ACK; tratarAcknowledge removes it and writes the next
     * one.
     */
    private List<String> frames = new ArrayList<>(); //mensagens a serem enviadas ou recebidas ao/do equipamento
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * Replaced in the constructor by an instance loaded with the first equipment's settings.
     */
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    //VAR CONTROLE
    private int tx_counter = 0; //Numero de tentativas de retransmissão de pacotes
    /**
     * Set true only by parseHostQuery just before it calls enviarRequisicao, and reset to false
     * when that call ends, so a send that did not come from a query is refused in host-query mode.
     */
    private boolean hostQuery = false; //Variavel que diz se esta no modo HOST QUERY
    /**
     * Starts from the configuration, and parseHostQuery switches it on when a query arrives while
     * it is off.
     */
    private boolean modoHostQuery = false; //Variavel que diz se o modo de uso é Host Query
    /**
     * Holds at most one entry, the latest subtype-1 message, whose flag slice is applied to the
     * next result that is stored.
     */
    private List<String> listaMsg = null; //Lista que salva os dados do flag da Unit Information
    /**
     * Keys 0 to 6 are character positions in the seven-character flag slice; a '1' at position i
     * adds the name stored under i.
     */
    private Map<Integer, String> flags = null; //Mapa que resgata o nomes dos Flags.


    public InterfaceListener() {
        // Settings come from the first entry of Variaveis.equipamentos.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        modoHostQuery = configuracao.getModoHostQuery();
        listaMsg = new ArrayList<>();
        flags = new HashMap<>();
        // Order matters: each key is the position of that flag's character in the slice read by
        // parseResults.
        flags.put(0, "WBC Abnormal");
        flags.put(1, "WBC Suspect");
        flags.put(2, "RBC Abnormal");
        flags.put(3, "RBC Suspect");
        flags.put(4, "PLT Abnormal");
        flags.put(5, "PLT Suspect");
        flags.put(6, "Unit Information");
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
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
        this.acao = acao;
        // Refuses when host-query mode is on and the call did not come from parseHostQuery;
        // outside host-query mode every call passes. The refusal also stops automatic sending so
        // it does not keep retrying.
        if (!(!modoHostQuery || hostQuery)) {
            fireExcecaoEncontrada("Não é possível enviar pacientes para o aparelho sem ser pelo modo host Query verifique a configuração do Evtevex e do aparelho");
            pararAutoEnvio();
            return "";
        }
        try {
            // The local fil_codigo and rec_codigo are padded with '0' to the configured digit
            // counts; the fields keep the unpadded values.
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            // Branch, request and tube digits joined form the sample ID; parseHostQuery splits an
            // ID back by the same three configured widths.
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            pac_nome = StringUtil.removerAcentos(pac_nome);
            pac_nome = StringUtil.limpaString(pac_nome, new String[]{"'", "`", "\"", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "[", "{", "}", "]", "|", "\\", ";", ":", ",", "<", ".", ">", "?", "/"});
            // Together with the padding below, this leaves the name exactly 40 characters: a
            // 45-character name keeps its first 40, a 30-character one is filled to 40.
            if (pac_nome.length() > MAX_PATIENT_NAME_CHARS) {
                pac_nome = pac_nome.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            if (pac_nome.length() < MAX_PATIENT_NAME_CHARS) {
                pac_nome = Funcoes.preencheVazio(pac_nome, MAX_PATIENT_NAME_CHARS, 2);
            }

            String medico;
            // The requesting doctor goes into the 20-character info #1 field, so the text is
            // cleaned like the name and then padded or cut to exactly 20.
            medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
            medico = StringUtil.removerAcentos(medico);
            medico = StringUtil.limpaString(medico, new String[]{"'", "`", "\"", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "[", "{", "}", "]", "|", "\\", ";", ":", ",", "<", ".", ">", "?", "/"});
            if (Funcoes.textoVazio(medico) || medico.length() < 20) {
                medico = StringUtil.preencheString(medico, 20, ' ', 0);
            }
            if (medico.length() > 20) {
                medico = medico.substring(0, 20);
            }
            //Pegar data atual
            if (!Funcoes.textoVazio(data)) {
                data = Funcoes.formataData("yyyyMMdd", Funcoes.stringToDate("dd/MM/yyyy", data));
            } else {
                data = Funcoes.formataData("yyyyMMdd", new Date());
            }

            //Pegar Data nascimento paciente
            String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            // The birth date falls back to the measuring date; it is replaced only when the lookup
            // returns three elements and the third is a 10-character dd/MM/yyyy text.
            String dataNasc = data;
            if (idade != null && idade.length == 3) {
                dataNasc = idade[2];
                if (!Funcoes.textoVazio(dataNasc) && dataNasc.trim().length() == 10) { //24/03/1901
                    dataNasc = Funcoes.formataData("yyyyMMdd", Funcoes.stringToDate("dd/MM/yyyy", dataNasc));
                } else {
                    dataNasc = data;
                }
            }
            Statement st = Conexao.getStatement();
            // The exam list is a space-separated string, as built by parseHostQuery, split and
            // paired with the order's material code to look up alternative exam names for this
            // interface.
            ExameMaterial[] exames = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" "), this.mco_codigo);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exames);
            Conexao.fecharStatement(st);
            // Exactly one alternative gives its name; none, several or a null result fall back to
            // HEMOG, which selects the full item-control string below.
            String alternativo = (alternativos != null && alternativos.length == 1 ? alternativos[0].getNomeExame() : NOME_EXAME_HEMOG);
            String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
            // Patient ID is the padded branch followed by the patient code padded to the request
            // digit count, and it goes into the 16-character patient ID field.
            pac_codigo = fil_codigo + StringUtil.preencheString(pac_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            // A blank sex is sent as "F", which the frame encodes as 2, and the field is updated
            // so later notifications show the same value; the user is still warned.
            if (Funcoes.textoVazio(pac_sexo)) {
                pac_sexo = "F";
                this.pac_sexo = pac_sexo;
                fireExcecaoEncontrada(String.format("Sexo do paciente %s obrigatório verifique: %s %s %s", pac_nome, fil_codigo, req_codigo, rec_codigo));
            }
            //#FORK 1  
            StringBuilder worklist = new StringBuilder();
            // First frame, sequence 1: measuring label 1, sample and patient IDs, the fixed-width
            // patient block and the item-control bits that choose which tests the analyzer runs.
            worklist.append(getMsgStart()); //[START-OF-TEXT]
            worklist.append("S"); //[HEADER RECORD]
            worklist.append("1"); //[SEQUENCE NUMBER]
            worklist.append("1"); //[MESUARING LABEL]
            worklist.append(data); //[MEASUARING DATE] YYYYMMDD
            worklist.append("000"); //[MEASUARING TIME] HHMMSS: FOR HOST QUERY RESPONSE, NOT ACCEPTED
            worklist.append(Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.ESQUERDA)); //[SAMPLE ID] must not same sampleId x00 //TSpNo + RCNo
            worklist.append("00"); //[MEASUARE TYPE]
            worklist.append("00000000"); //[LABEL DATA]
            worklist.append("1"); //[PATIENT INFORMATION FLAG]
            worklist.append(Funcoes.preencheVazio(pac_codigo.toString(), 16, Funcoes.DIREITA)); //[PATIENT ID] //FCNo + ODRNo
            worklist.append(pac_nome); //[PATIENT NAME]
            worklist.append((pac_sexo == null ? "1" : (pac_sexo.equalsIgnoreCase("M") ? "1" : "2"))); //[PATIENT SEX]
            worklist.append(dataNasc); //[PATIENT BIRTH DATE] YYYYMMDD
            worklist.append(medico);//[PATIENT INFO #1] MAX 20, REFERRING DOCTOR
            worklist.append("                    "); //[PATIENT INFO #2] MAX 20
            worklist.append("                                        "); //[PATIENT INFORMATION #3] MAX 40
            worklist.append("000000000000000000"); //[PATIENT INFORMATION #4]
            //VERIFICAR A CONDIÇÃO DO ANALYZER SUPORTAR OU NÃO ominal/reflex
            //ESTAR SUPORTANDO 1111111111111111111111
            if (alternativo.trim().equalsIgnoreCase(NOME_EXAME_HEMOG)) {
                worklist.append("1111111111111111111111"); //[ITEM CTR FOR HEMOGRAM + WBC DEF]
            } else if (alternativo.trim().equalsIgnoreCase(NOME_EXAME_CBC)) {
                worklist.append("0111111100000000001111"); //[ITEM CTR FOR CBC + 5DIFF]
            }
            // Fixed trailing block sent after the item-control bits.
            worklist.append("0000000000100000000000000000");
            worklist.append(getMsgEnd());

            //FORK 2
            StringBuilder worklist2 = new StringBuilder();
            // Second frame, sequence 2: the same header and IDs, then 100 spaces and 97 zeros as
            // filler.
            worklist2.append(getMsgStart()); //[START-OF-TEXT]
            worklist2.append("S"); //[HEADER RECORD]
            worklist2.append("2"); //[SEQUENCE NUMBER]
            worklist2.append("1"); //[MESUARING LABEL]
            worklist2.append(data); //[MEASUARING DATE] YYYYMMDD
            worklist2.append("000"); //[MEASUARING TIME] HHMMSS: FOR HOST QUERY RESPONSE, NOT ACCEPTED
            worklist2.append(Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.ESQUERDA)); //[SAMPLE ID] -- TSpNo + RCNo + 0x00 (must not same sampleId)
            worklist2.append("00"); //[MEASUARE TYPE]
            worklist2.append("00000000"); //[LABEL DATA]
            worklist2.append("1"); //[PATIENT INFORMATION FLAG]
            worklist2.append(Funcoes.preencheVazio(pac_codigo.toString(), 16, Funcoes.DIREITA)); //[PATIENT ID] //FCNo + ODRNo 
            worklist2.append(Funcoes.preencheVazio(" ", 100, Funcoes.DIREITA));
            worklist2.append(Funcoes.preencheZero("0", 97));
            worklist2.append(getMsgEnd());
            // Both frames are queued but only the first is written here; the second is written
            // when tratarAcknowledge receives the ACK for the first.
            frames.clear();
            frames.add(worklist.toString());
            frames.add(worklist2.toString());
            // Transmit state makes ACK and NAK meaningful in handShakeCharReceived and makes
            // fcTimedOut abort the send when no reply comes in time.
            setTX(EQUIP_TIMEOUT);
            tx_counter = 0;
            getPortaCOM().write(frames.get(0));
            // Cleared after each send, so the next call not made from parseHostQuery is checked
            // again.
            hostQuery = false;
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            // On failure the open transaction is rolled back with anulaSQL and the host-query flag
            // is cleared, so the next send starts from a clean state.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }

            hostQuery = false;
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Método responsavel por enviar mensagem a máquina informando que não possui o pedido.
     */
    public String enviarRequisicaoNaoExistente(String sampleID, String rackposition, String tuboPosition) {
        // Builds the same two-frame layout with measuring label 0, a blank patient block, sex code
        // 3 and every item-control bit set to 0. The received sample ID fills both the sample and
        // patient ID fields, and the current date is used for both the measuring date and the
        // birth date.
        try {
            StringBuilder worklist = new StringBuilder();
            worklist.append(getMsgStart()); //[START-OF-TEXT]
            worklist.append("S"); //[HEADER RECORD]
            worklist.append("1"); //[SEQUENCE NUMBER]
            worklist.append("0"); //[MESUARING LABEL]
            worklist.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime())); //[MEASUARING DATE] YYYYMMDD
            worklist.append("000"); //[MEASUARING TIME] HHMMSS: FOR HOST QUERY RESPONSE, NOT ACCEPTED
            worklist.append(Funcoes.preencheVazio(sampleID, 15, Funcoes.ESQUERDA)); //[SAMPLE ID] must not same sampleId x00 //TSpNo + RCNo
            worklist.append("00"); //[MEASUARE TYPE]
            worklist.append("00000000"); //[LABEL DATA]
            worklist.append("1"); //[PATIENT INFORMATION FLAG]
            worklist.append(Funcoes.preencheVazio(sampleID, 16, Funcoes.DIREITA)); //[PATIENT ID] //FCNo + ODRNo
            worklist.append(StringUtil.repeteCaractere(' ', 40)); //[PATIENT NAME]
            worklist.append("3"); //[PATIENT SEX]
            worklist.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime()));//[PATIENT BIRTH DATE] YYYYMMDD
            worklist.append(StringUtil.repeteCaractere(' ', 20));//[PATIENT INFO #1] MAX 20, REFERRING DOCTOR
            worklist.append(StringUtil.repeteCaractere(' ', 20));//[PATIENT INFO #2]  MAX 20
            worklist.append(StringUtil.repeteCaractere(' ', 40));//[PATIENT INFORMATION #3]  MAX 40
            worklist.append(StringUtil.repeteCaractere('0', 18)); //[PATIENT INFORMATION #4]
            worklist.append(StringUtil.repeteCaractere('0', 22)); //[ITEM CTR]
            worklist.append(StringUtil.repeteCaractere('0', 28)); //[ITEM CTR + PROFILE]
            worklist.append(getMsgEnd());

            StringBuilder worklist2 = new StringBuilder();
            worklist2.append(getMsgStart()); //[START-OF-TEXT]
            worklist2.append("S"); //[HEADER RECORD]
            worklist2.append("2"); //[SEQUENCE NUMBER]
            worklist2.append("0"); //[MESUARING LABEL]
            worklist2.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime())); //[MEASUARING DATE] YYYYMMDD
            worklist2.append("000"); //[MEASUARING TIME] HHMMSS: FOR HOST QUERY RESPONSE, NOT ACCEPTED
            worklist2.append(Funcoes.preencheVazio(sampleID, 15, Funcoes.ESQUERDA)); //[SAMPLE ID] -- TSpNo + RCNo + 0x00 (must not same sampleId)
            worklist2.append("00"); //[MEASUARE TYPE]
            worklist2.append("00000000"); //[LABEL DATA]
            worklist2.append("1"); //[PATIENT INFORMATION FLAG]
            worklist2.append(Funcoes.preencheVazio(sampleID, 16, Funcoes.DIREITA)); //[PATIENT ID] //FCNo + ODRNo 
            worklist2.append(Funcoes.preencheVazio(" ", 100, Funcoes.DIREITA));
            worklist2.append(Funcoes.preencheZero("0", 97));
            worklist2.append(getMsgEnd());

            // Clears the request fields before queuing, so req_codigo is null when the ACKs end
            // the exchange and encerrarTransmissao changes no tube status for this reply.
            limpaDadosRequisicao();
            frames.add(worklist.toString());
            frames.add(worklist2.toString());
            setTX(EQUIP_TIMEOUT);
            tx_counter = 0;
            getPortaCOM().write(frames.get(0));
            // The user is warned only after the reply has been written.
            fireExcecaoEncontrada(String.format("A solicitação da amostra não foi encontrada para o interfaceamento: %s", sampleID));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public String getMsgEnd() {
        // ETX ends a frame; dataChanged also uses it to cut complete messages out of the port
        // buffer.
        return String.valueOf((char) 0x03);
    }

    @Override
    public String getMsgStart() {
        // STX opens every frame built here.
        return String.valueOf((char) 0x02);
    }

    @Override
    public String parse(String message) {
        //R = Host Query
        //D = exames
        String retorno = null;
        // A message is rejected only when it has neither STX at the start nor ETX at the end;
        // either one alone is enough.
        if (!(message.startsWith(getMsgStart()) || message.endsWith(getMsgEnd()))) {
            return "Erro ao validar mensagem recebida do equipamento";
        }

        if (message.startsWith(getMsgStart())) {
            // The first occurrence is the leading STX, because the message was just checked to
            // start with it.
            message = message.replaceFirst(getMsgStart(), "");
        }

        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }
        // After the delimiters are removed the first character gives the type; any type other than
        // R or D returns null, so the receiving thread shows nothing.
        String msgType = message.substring(0, 1);

        if (msgType.equalsIgnoreCase("R")) { //Host Query
            retorno = parseHostQuery(message);
        } else if (msgType.equalsIgnoreCase("D")) { // Enviou exames
            retorno = parseResults(message);
        }

        return retorno;
    }

    private String parseHostQuery(String message) {
        try {
            // With STX removed, characters 5 to 19 are the 15-character sample ID field of the
            // query.
            String id = message.substring(5, 20).trim(); //Captura id do tubo que foi mandado
            // IDs whose length differs from branch + request + tube digits get the not-found
            // reply. With widths 2, 6 and 2, "0112345601" passes and splits into "01", "123456"
            // and "01".
            if (id.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                return enviarRequisicaoNaoExistente(id, null, null);
            }

            String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            id = id.substring(ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = id.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = id.substring(ParametrosGerais.getDigitosTuboRequisicao());

            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            // Characters 22 to 29 are passed on as the rack position.
            String rack = message.substring(22, 30);
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = "";
            // A query answer always counts as a first send, so encerrarTransmissao sets tube
            // status 1.
            String acao = "N";
            // A query while host-query mode is off means the analyzer is set to ask, so the mode
            // is switched on for this session and automatic sending is stopped.
            if (!modoHostQuery) {
                fireExcecaoEncontrada("Modo Host Query ativo no aparelho alterado no momento para operar neste modo");
                pararAutoEnvio();
                modoHostQuery = true;
            }

            // Tabs are searched in order: not sent (tab 0), then pending (tab 1), then ready (tab
            // 2). In the not-sent tab only the found row's exam is used; in the other two every
            // matching row's exam is joined.
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = this.equipamento.getTab(0);
            if (req != null) {
                // Column indexes are looked up by header name on the tab the row came from,
                // because each tab can order its columns differently.
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = this.equipamento.getTab(1);
                if (req != null) {
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        // Joined with spaces and trimmed, so rows "HEMOG" and "PLAQ" give "HEMOG
                        // PLAQ", the format enviarRequisicao splits.
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim(); //Exames sempre com uma string unica separada por espaço
                } else {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                    if (req != null) {
                        aba = this.equipamento.getTab(2);
                        if (req != null) {
                            pac_exames += " ";
                            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                            for (Object[] r : reqs) {
                                pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                            }
                            pac_exames = pac_exames.trim(); //Exames sempre com uma string unica separada por espaço
                        }
                    }
                }
            }

            if (req != null) {

                // A field is read only when the tab has that column; a missing column leaves it
                // null. Age and priority are always null here.
                pac_nome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);
                pac_sexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);
                data = (aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null);
                hora = (aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null);
                int_codigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);
                mco_codigo = (aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null);

                // Set just before the call so the host-query check in enviarRequisicao lets the
                // reply through.
                hostQuery = true;
                return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            } else {
                // No row in any tab gets the not-found reply, so the analyzer is not left waiting.
                String sampleId = message.substring(5, 20).trim();
                return enviarRequisicaoNaoExistente(sampleId, null, null);
            }
        } catch (Exception e) {
            // Errors are logged and become a status text that the receiving thread shows.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Sysmex XS1000i-BI: Host Query Response");
            return "Erro ao processar a solicitação do equipamento";
        }
    }

    private void pararAutoEnvio() {
        // Stops automatic sending only when it exists and is running, and tells the user it was
        // turned off.
        if (this.equipamento.getStatusAutoEnvio() != null) {
            boolean autoEnvioLigado = this.equipamento.getStatusAutoEnvio().isRunning();
            if (autoEnvioLigado) {
                fireExcecaoEncontrada("Desligado auto envio");
                this.equipamento.getStatusAutoEnvio().stop();
            }
        }
    }

    private String parseResults(String message) {
        // Both statements are closed in the finally block on every path, including the early
        // returns below.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement(); //Statement pra executar outra's
        try {
            //Cada exame deve ser um registro completo
            int digitos = 0;
            String id;
            //Quantidade de Digitos a ser desconsiderado da numeração do tubo
            if (Funcoes.isNumeric(configuracao.getQtdeDigitosDesconsiderar())) {
                digitos = Integer.parseInt(configuracao.getQtdeDigitosDesconsiderar());
            }

            // The ID ends at character 47 and starts at 32 plus the skipped digits; with 2 skipped
            // it is characters 34 to 46, trimmed.
            id = message.substring((32 + digitos), 47).trim();
            if (id.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
                return null;
            }

            String subType = message.substring(1, 2);  //SubType MSG
            // Subtype 1 carries the flags for the coming result: it replaces any saved message and
            // returns "" without touching the database. The length check above applies to it as
            // well.
            if (subType.equalsIgnoreCase("1")) { //Quando vier uma requisição, ou resultado volta 2
                listaMsg.clear();
                listaMsg.add(message);
                return "";
            }

            if (!Funcoes.isNumeric(id)) {
                fireExcecaoEncontrada("Resultados recebidos para uma requisição sem id válido: " + id);
                return null;
            }

            // Branch is the first digits and tube the last digits, and the request code is
            // whatever lies between them.
            String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());
            ExameMaterial exa;
            // The interface code is searched for HEMOG first; when none is found the search is
            // repeated for CBC.
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME_HEMOG);//Sempre vai ser um proprio de CBC que chega no buffer
            //Verificar se o exame novo está interfaceado
            exa = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME_HEMOG);
            // Não encontrado o alternativo de HEMOG troca o exames para buscar com CBC
            if (int_codigo == null) {
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME_CBC);//Sempre vai ser um proprio de CBC que chega no buffer
                if (exa != null) {
                    exa = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME_CBC);
                }
            }
            // The material code defaults to "0" and is used only by the situation lookup in the
            // else branch.
            String mco_codigo = "0";
            if (exa != null) {
                mco_codigo = exa.getCodigoMaterial();
            }

            if (int_codigo != null) { //existe sim, logo vou fazer baixa de todos os outros que não seja o HEMOG coisa que nao deve acontecer
                //MONTAR A LISTA DE FLAG antes de processar
                List<String> listFlags = new ArrayList<>();
                if (!listaMsg.isEmpty()) {
                    //Quebrar os 7 primeiros valores da posicao -94 até ultima posição.
                    String flagsAux = listaMsg.get(0).substring(listaMsg.get(0).length() - 94, listaMsg.get(0).length());
                    flagsAux = flagsAux.substring(0, 7);

                    for (int i = 0; i < flagsAux.length(); i++) {
                        if (flagsAux.toCharArray()[i] == YES_FLAG) {
                            listFlags.add(flags.get(i));
                        }
                    }
                }
                // Values are read at fixed offsets of the message without STX, and most are split
                // into integer and decimal parts joined by a comma. Characters 47-52 "012345"
                // become leucocitos "012,345". Platelets and the two granulocyte values are taken
                // whole without a comma.
                Map<String, Object> hemograma = new HashMap<>();
                hemograma.put("leucocitos", message.substring(47, 50) + "," + message.substring(50, 53));
                hemograma.put("hemacias", message.substring(53, 55) + "," + message.substring(55, 58));
                hemograma.put("hgb", message.substring(58, 61) + "," + message.substring(61, 63));
                hemograma.put("hct", message.substring(63, 66) + "," + message.substring(66, 68));
                hemograma.put("vcm", message.substring(68, 71) + "," + message.substring(71, 73));
                hemograma.put("hcm", message.substring(73, 76) + "," + message.substring(76, 78));
                hemograma.put("chcm", message.substring(78, 81) + "," + message.substring(81, 83));
                hemograma.put("plaquetas", message.substring(83, 87));
                hemograma.put("linfocitos_tipicos_percentual", message.substring(88, 91) + "," + message.substring(91, 93));
                hemograma.put("monocitos_percentual", message.substring(93, 96) + "," + message.substring(96, 98));
                hemograma.put("neutrofilo_percentual", message.substring(98, 101) + "," + message.substring(101, 103));
                hemograma.put("eosinofilos_percentual", message.substring(103, 106) + "," + message.substring(106, 108));
                hemograma.put("basofilos_percentual", message.substring(108, 111) + "," + message.substring(111, 113));
                hemograma.put("linfocitos_tipicos_contagem", message.substring(113, 116) + "," + message.substring(116, 119));
                hemograma.put("monocitos_contagem", message.substring(119, 122) + "," + message.substring(122, 125));
                hemograma.put("neutrofilo_contagem", message.substring(125, 128) + "," + message.substring(128, 131));
                hemograma.put("eosinofilos_contagem", message.substring(131, 134) + "," + message.substring(134, 137));
                hemograma.put("basofilos_contagem", message.substring(137, 140) + "," + message.substring(140, 143));
                hemograma.put("rdw_cv", message.substring(143, 146) + "," + message.substring(146, 148));
                hemograma.put("rdw_sd", message.substring(148, 151) + "," + message.substring(151, 153));
                hemograma.put("pdw", message.substring(153, 156) + "," + message.substring(156, 158));
                hemograma.put("vpm", message.substring(158, 161) + "," + message.substring(161, 163));
                hemograma.put("pct", message.substring(197, 200) + "," + message.substring(200, 202));
                hemograma.put("granulocitos_contagem", message.substring(215, 221));
                hemograma.put("granulocitos_percentual", message.substring(221, 226));

                // With no exams the saved flags are kept, so they still apply to the next result
                // for a valid tube.
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
                if (exames.isEmpty()) {
                    fireExcecaoEncontrada(String.format("Nenhum exame encontrado para: Filial: %s, Requisição: %s, Recipiente: %s", fil_codigo, req_codigo, rec_codigo));
                    return null;
                }
                // Clearing the flag message here ties each flag set to one result only.
                listaMsg.clear(); //Limpa lista de flag da Mensagem Unit Information depois de pegar todas as informações.

                for (BDExame exame : exames) {
                    //#Atualizar dados do exame
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, hemograma, listFlags);

                    Conexao.arquivaSQL();
                    //Efetura o commit
                }
                Conexao.arquivaSQL();
            } else { //Procurar não foi encontrada situação. possivelmente a requisicao esta em outro status
                // With no interface code for either name, the exam's situation is looked up only
                // to word the error: 8 reports it as exported, any other value as having no
                // situation.
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME_HEMOG, mco_codigo, rec_codigo);
                StringBuilder textoErro = new StringBuilder();
                textoErro.append("Não foi possível encontrar o exame! O exame encontra-se ");
                if (situacao == 8) {
                    textoErro.append("exportado!");
                } else {
                    textoErro.append("sem situação!");
                }
                textoErro.append("(").append(id).append(")");
                fireExcecaoEncontrada(textoErro.toString());
                return null;
            }

        } catch (Exception ex) {
            // Any failure rolls back the open transaction; the same error text is returned whether
            // or not the rollback itself succeeds.
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao inserir resultados recebidos ao banco de dados";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao inserir resultados recebidos ao banco de dados";
            }
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        return "";
    }

    private void encerrarTransmissao() throws Exception {
        // The tube status is updated only below the retry limit. When this is reached from
        // retransmitirRecusado after the limit, the cleanup below still runs but the order's
        // status is left unchanged, and so is it after the reply to a sample that was not found.
        if (tx_counter < MAX_TENTATIVAS && req_codigo != null) {
            Statement st = Conexao.getStatement();
            // Inside this branch acao is non-empty, so the patient-sent notification below fires
            // only for "N".
            if (Funcoes.textoVazio(acao)) {
                fireExcecaoEncontrada(String.format("Erro ao tentar mudar a situação do exame fil_codigo = %s, req_codigo = %s, rec_codigo = %s, mco_codigo = %s, int_codigo = %s", fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo));
            } else {
                atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, this.int_codigo, (acao.equals("N") ? 1 : 3));
                Conexao.fecharStatement(st);
                // The commit follows the status update; if it fails, the exception leaves the
                // order open.
                Conexao.arquivaSQL(); //Se der erro o pedido fica aberto.
                fireMensagemEnviada(new StringBuilder("Pedido(s) enviado(s) com sucesso para ").append(pac_nome).toString(), 0, 10000);

                if (Funcoes.textoVazio(acao) || acao.equals("N")) {
                    firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
                }
            }
        }
        // Runs on every path: stops the timer, drops leftover input, clears the request data and
        // frames, refreshes tab 0 and returns to idle.
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    private void retransmitirRecusado() throws Exception {
        // Counts resends; after the limit encerrarTransmissao runs with the counter at the limit,
        // so no tube status changes. The resent frame is the head of the list, so a NAK on the
        // second frame resends the second frame.
        if (tx_counter >= MAX_TENTATIVAS) {
            encerrarTransmissao();
        } else {
            setTX(EQUIP_TIMEOUT);
            getPortaCOM().write(frames.get(0));
            tx_counter++;
        }
    }

    private void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        // Status 1 unless acao is a non-empty value other than "N", which gives 3; an empty acao
        // gives 1 here, while encerrarTransmissao only reports an error for it.
        int sit = 1;
        
        if (!Funcoes.textoVazio(acao) && !acao.equalsIgnoreCase("N")) {
            sit = 3;
        }
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, this.mco_codigo, this.int_codigo, sit);
        Conexao.arquivaSQL(); //Se der erro o pedido fica aberto.
        fireMensagemEnviada(new StringBuilder("Pedido(s) re-enviado(s) com sucesso para ").append(pac_nome).append(".").toString(), 0, 10000);
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    protected void aguardarProximoFrame() throws Exception {
        // Receive state restarts the timeout so fcTimedOut fires only if the analyzer goes quiet
        // for the whole wait.
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void abortarTransmissao() throws Exception {
        // Drops the queued frames and request data, so a late ACK finds no frame to send.
        limpaDadosRequisicao();
        setPausa(5000);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    public void caracterNaoEsperado() throws Exception {
    }

    private void tratarAcknowledge() throws Exception {
        // ACK only advances the exchange while transmitting. With two queued frames the first ACK
        // sends frame 2 and the second ACK ends the exchange.
        if (isTX()) {
            frames.remove(0); //mensagem confirmada
            if (frames.size() > 0) {
                getPortaCOM().write(frames.get(0)); //envia proxima mensagem
            } else {
                encerrarTransmissao();
            }
        } else {
            caracterNaoEsperado();
        }
    }

    private void tratarNegativeAck() throws Exception {
        if (isTX()) {
            retransmitirRecusado();
        } else {
            caracterNaoEsperado();
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                // 6 is ACK and 21 is NAK in ASCII; every other character goes to
                // caracterNaoEsperado.
                case 6:
                    tratarAcknowledge();
                    break;
                case 21:
                    tratarNegativeAck();
                    break;
                default:
                    caracterNaoEsperado();
            }
        } catch (Exception ex) {
            // The error dialog is shown on the Swing event thread through invokeLater, and the
            // listener returns to idle so a new exchange can start.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            };
            SwingUtilities.invokeLater(run);
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
            setIdle();
        }
    }

    @Override
    public void dataChanged() {
        try {
            //enviar para classe thread enfileirar proxima requisicao.
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                addListaRecebimento(message);
                // se não esta rodando ao receber dados reinicia o proceso.
                restartThreadRecebimento();
                //Ack para que o aparelho envie mais mensagens.
                getPortaCOM().write("" + (char) 6);
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else {
                // While receiving, the timeout is renewed even for partial input.
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            };
            SwingUtilities.invokeLater(run);
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try {

                // A failed rollback is ignored, since the error has already been reported.
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {

            // A transmit timeout drops the request; a receive timeout with frames still queued
            // pauses, and every other case returns to idle.
            if (isTX()) //Em envio
            {
                abortarTransmissao();
            } else if (isRX()) //Em recepcao
            {
                if (frames.size() > 0) {
                    abortarRecepcao();
                } else {
                    setIdle();
                }
            } else {
                setIdle();
            }
        } catch (Exception ex) {
            // If handling the timeout itself fails, the request data is still cleared and the
            // listener goes idle.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }

    }

    protected void addListaRecebimento(String message) {
        // The message is queued before restarting, so a replacement thread carries it over.
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A Java Thread can be started only once, so a finished thread is replaced by a new one. The
     * new thread carries over any messages still in the old one's list. So is one that found its
     * list empty and is only finishing. A thread still draining its list is left alone, and its
     * loop picks up messages added meanwhile.
     */
    protected void restartThreadRecebimento() {
        // A live thread that has not finished its loop is left running, and its loop takes the new
        // message.
        if ((this.threadRecebimento == null) || (this.threadRecebimento.isInterrupted()) || (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
            //Recria thread de recepcao com os dados restantes da anterior
            if ((this.threadRecebimento != null) && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
                // The old list's messages are added to the new thread's own list, which keeps
                // their order.
                ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
                this.threadRecebimento = new ThreadRecebimento();
                this.threadRecebimento.addListaRecebimentos(lista);
            }
            if (this.threadRecebimento != null) {
                this.threadRecebimento.start(); //Inicializa recepcao
            }
        }
    }

    private void limpaDadosRequisicao() {
        frames.clear();
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;

        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
    }

    /**
     * Holds received messages and parses them one at a time off the port's event path. Its methods
     * lock on the thread object, so the port side can add while the loop removes.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        /**
         * Returns the live list, not a copy, so restartThreadRecebimento can move its remaining
         * messages.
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

        private synchronized String proximaMensagem() {
            // The empty check and the finished flag are set under the same lock as adds, so a
            // message added later is seen by restartThreadRecebimento through isEncerrada and
            // carried over.
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            // Removing from the head keeps messages in arrival order.
            return listaRecebimento.remove(0);
        }

        @Override
        public void run() {
            try {
                String message;
                while ((message = proximaMensagem()) != null) {
                    // parse runs on this thread, so results and query replies are handled in
                    // arrival order, one at a time.
                    String resultado = parse(message);

                    // Null means nothing to show; an empty string is still passed on.
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }

                    // Waits 450 ms between messages before taking the next one.
                    sleep(450);

                }
            } catch (InterruptedException ex) {
                // An interrupt during the pause ends the loop without setting the finished flag;
                // restartThreadRecebimento still replaces the thread once it is no longer alive.
                ex.printStackTrace();
            }
        }
    }
}
