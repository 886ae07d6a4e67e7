/*
 * Connects the laboratory system to an analyzer over a serial port, in both directions. Outgoing,
 * enviarRequisicao turns a requisition into a worklist frame, records exam situations in the
 * database and writes the frame. It also keeps the request in ultimo_enviado so that
 * parseWorklistResponse can match the analyzer's acknowledgement to it. Incoming, dataChanged
 * takes each complete message off the port on the Swing thread and queues it for a
 * ThreadRecebimento worker. The worker calls the synchronized parse one message at a time, and
 * parse dispatches on the two-digit block type that ends the heading line. Database work ends with
 * Conexao.arquivaSQL, and Conexao.anulaSQL is called whenever a caught exception interrupts it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Width that enviarRequisicao gives the patient name: longer names are cut to this many
     * characters, and shorter ones go through StringUtil.preencheString with spaces to this
     * length.
     */
    protected int MAX_PATIENT_NAME_CHARS = 10;

    /**
     * Timeout in milliseconds, as the "espera 10 segundos" note beside setPausa(EQUIP_TIMEOUT)
     * confirms. It is used for the transmit state, for the pause after a worklist acknowledgement
     * and as the display time of status messages.
     */
    public static final int EQUIP_TIMEOUT = 10000;

    public static final int TEMPO_PAUSA = 10000;

    /**
     * Block type codes. parse reads the last two characters of a heading as an int and switches on
     * these; QUALITY_REQUEST, RESULT_REQUEST, WORKLIST_INPUT, WORKLIST_DELETION and
     * RACK_INFO_REQUEST have no case there, so such blocks parse to null. WORKLIST_INPUT and
     * WORKLIST_DELETION are written into the headings of outgoing frames instead.
     */
    public static final int IDLE_BLOCK = 0;
    public static final int CONTROL_RESULTS = 1;
    public static final int PATIENT_RESULT = 3;
    public static final int QUALITY_RESULTS = 5;
    public static final int QUALITY_REQUEST = 7;
    public static final int QUALITY_RESPONSE = 8;
    public static final int RESULT_REQUEST = 9;
    public static final int WORKLIST_INPUT = 10;
    public static final int WORKLIST_RESPONSE = 11;
    public static final int WORKLIST_DELETION = 15;
    public static final int DELETION_RESPONSE = 16;
    public static final int RACK_INFORMATION = 70;
    public static final int ERROR_MESSAGE = 71;
    public static final int RACK_INFO_REQUEST = 79;
    public static final int INSTRUMENT_CONTROL = 94;
    public static final int INSTRUMENT_INFO = 95;

    /**
     * Prefix of the data line in outgoing worklist and deletion frames. parseWorklistResponse
     * gives up with null when the first line of a response lacks it.
     */
    private static final String WORKLIST_LINE = "50";
    /**
     * Only lines starting with this prefix are read by parsePatientResult; every other line of a
     * result block is consumed and skipped.
     */
    protected static final String RESULT_LINE = "20";

    //variaveis de configuracao

    public static final boolean CFG_CODAPARELHO = true;
    public static final boolean CFG_CATEGORIA = false;

    public static final int REQ_TIPO_NOVO = 0;
    public static final int REQ_TIPO_REPETICAO = 1;
    
    /**
     * Sender field written after INSTRUMENT_CODE in the heading of every outgoing frame. The
     * trailing spaces are part of the value and keep the field at fixed width.
     */
    public static final String SYS_ID = "EVTEVEX           ";
    public static final String INSTRUMENT_CODE = "08";  //TAMANHO 2 OBRIGATORIA
    public static final int QTDE_EXAMES_TOTAL_RACK = 20;
    public static final int QTDE_EXAMES_ENVIO_RACK = 8;
    //fim variaveis de configuracao

    InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
    /**
     * Last sample passed to requestSampleDeletion, stored with the codes as received, before
     * padding. limpaDadosRequisicao clears it together with ultimo_enviado and
     * ultimo_enviado_acao.
     */
    InfoExameRequisicao ultimo_a_excluir = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
    /**
     * Action of the last worklist sent, with "A" stored as "N". parseWorklistResponse calls
     * firePacienteEnviado only when this is "N", so a cleared (null) value suppresses that notice.
     */
    String ultimo_enviado_acao = null;
    /**
     * True while the current send is a parent exam on a child tube, found through the curve mode
     * of the not-sent tab. enviarRequisicao resets it at the start of every send that is not a
     * cancellation.
     */
    private boolean curva = false;
    /**
     * Exam codes originally requested for the child tube when curve mode replaces them with their
     * parent exam. Cleared at the start of each non-cancellation send, so it is only filled while
     * curva is true.
     */
    protected List<String> examesFilho = new LinkedList<>();
    /**
     * Parent tube code saved just before rec_codigo is swapped for the child tube. It is not reset
     * between sends, which is why the branch that reads it also requires curva and a non-empty
     * examesFilho.
     */
    private String rec_tuboPai = "";
    /**
     * Whether table examerequisicao has the column exr_codigoapoiado, probed once in the
     * constructor through DBUtil.campoExiste.
     */
    boolean exr_codigoapoiado = false;

    /**
     * Current receiving worker. restartThreadRecebimento replaces it with a new instance because a
     * finished Thread cannot be started again.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    
    public InterfaceListener() {
        // A statement is borrowed from Conexao only to probe the schema; the constructor does
        // nothing else.
        java.sql.Statement st = Conexao.getStatement();
        
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
    }

    /**
     * Terminator of every message: EOT followed by LF. dataChanged waits until this pair is in the
     * port buffer before taking a message, and requestSampleDeletion ends its frame with it.
     */
    @Override
    public String getMsgEnd() {
        return "" + (char) 4 + (char) 10;
    }

    /**
     * Opening of every message: SOH followed by LF. parse ignores, and returns null for, any
     * message that does not begin with this pair.
     */
    @Override
    public String getMsgStart() {
        return "" + (char) 1 + (char) 10;
    }

    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    /**
     * Convenience overload that delegates with a null parameter map, so no "codigoApoiado"
     * override can replace the sample code.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
    }

    /**
     * Builds and sends one worklist frame and reports the outcome as a string instead of throwing.
     * The steps are: rack check, transmit state, optional curve substitution, sample id, expansion
     * to alternative codes, frame, situation updates and finally the port write. Any exception is
     * logged, the database work is undone with anulaSQL, and "Erro ao enviar exames: " plus the
     * exception text is returned.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
        
        // Total digits of a sample id: filial plus requisição plus tube. For example, 2 + 6 + 2 =
        // 10 selects the layout in which the tube code is part of the id sent to the instrument.
        final int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
        
        try {
            // Without a rack position the frame has no slot value, so the user is warned and the
            // method returns before setTX or any database work.
            if (Funcoes.textoVazio(rackposition)) {
                Funcoes.mensagem(null, "Requisição sem rack definida!", Funcoes.MENSAGEM_ERRO);
                return "Erro: Requisição sem rack definida!";
            }

            // Enters transmit state with the timeout. If the timer expires while isTX() still
            // holds, fcTimedOut takes the abortarTransmissao path.
            setTX(EQUIP_TIMEOUT);

            if (acao.equals("C")) { //se for cancelamento                
                String exa_codigo = exames;
                Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                String priority = (String) exame.getValor("prioridade");
                return "Requisição de cancelamento/exclusão enviada ao equipamento";
            }
            
            // Curve state from a previous send is dropped here, so child exams of an earlier tube
            // cannot leak into this one.
            examesFilho.clear();
            curva = false;
            PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);

            String[] listaExames = exames.split(" ");
            // Curve mode applies only when the not-sent tab is an AbaExamesNaoEnviadosRack with
            // curve switched on. The parent lookup uses the first requested exam and the tab's
            // child tube.
            if (listaExames.length > 0 && aba instanceof AbaExamesNaoEnviadosRack && ((AbaExamesNaoEnviadosRack) aba).isCurva()) {

                ExameMaterial[] examePai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, String.valueOf(((AbaExamesNaoEnviadosRack) aba).getTuboFilho()), listaExames[0], mco_codigo);
                // When a parent exists, the parent exam is sent on the child tube. The current
                // tube is kept in rec_tuboPai, rec_codigo becomes the child tube, and the
                // requested codes are kept in examesFilho. For example, exams "A B" with parent P
                // yield a frame for P, with examesFilho = [A, B].
                if (examePai.length > 0) {
                    curva = true;
                    rec_tuboPai = rec_codigo;
                    rec_codigo = String.valueOf(((AbaExamesNaoEnviadosRack) aba).getTuboFilho());
                    for (String exa : listaExames) {
                        examesFilho.add(exa);
                    }
                    exames = examePai[0].getNomeExame();
                }

            }

            // Built before the name is cut and stripped of accents, so the returned text shows the
            // name as received.
            String retorno = "Enviando " + pac_nome + " para o equipamento";

            ExameMaterial alternativos[] = null;

            // Filial and requisição are padded with '0' to their configured digit counts. Later
            // on, the same padded values go into ultimo_enviado and into the database calls.
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

            req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);

            StringBuilder codigo;
            
            // In the other layout the id is filial plus requisição only, and rec_codigo stays
            // unpadded until just after the frame is built.
            if (qtdeDigitos == 10) { //código de 10 dígitos inclui o recipiente
                rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);               
                codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);                
            } else {
                codigo = new StringBuilder(fil_codigo).append(req_codigo);                
            }
            
            //remover nome do paciente acentos
            pac_nome = pac_nome.length() > MAX_PATIENT_NAME_CHARS ? pac_nome.substring(0, MAX_PATIENT_NAME_CHARS)
                    : StringUtil.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS, ' ', 0);
            // Accents are removed after the cut, so the name keeps the configured width as
            // measured in characters.
            pac_nome = StringUtil.removerAcentos(pac_nome);
           
            // Pairs each requested exam code with mco_codigo; this first list is only the input
            // for the curve lookup or for desmembrarExames below.
            ExameMaterial exa_lista[] = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            // Procurar por código alternativo para o exame

            java.sql.Statement st = Conexao.getStatement();
            
            String codigoApoiado = "";

            // In curve mode the id can come from the support code of the child tube. The exam list
            // is then taken from the exams stored for that tube rather than from the requested
            // codes.
            if (curva) {

                codigoApoiado = BDUtil.getCodigoApoioRecipiente(Integer.parseInt(fil_codigo), Integer.parseInt(req_codigo), exa_lista[0].getNomeExame(), Integer.parseInt(mco_codigo), Integer.parseInt(rec_codigo));
                if (!Funcoes.textoVazio(codigoApoiado)) {      
                    // This condition holds only when the tube has zero digits, e.g. 4 + 6 + 0 =
                    // 10; then the first 10 characters of the support code are used. In every
                    // other case the whole support code becomes the id.
                    if (qtdeDigitos == 10 && 
                        ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao() == 10) { 
                        codigo = new StringBuilder(codigoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
                    } else {
                        codigo = new StringBuilder(codigoApoiado);
                    }
                }

                exa_lista = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, mco_codigo);
                
            } else {      
                // Outside curve mode the requested list passes through ExamesUtil.desmembrarExames
                // before the alternative codes are looked up.
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            }

            // The frame carries the codes returned here, not the laboratory's own exam codes.
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            
            // Duplicates are removed while first-occurrence order is kept, using
            // ExameMaterial.equals. For example, [X, Y, X] becomes [X, Y], so each code appears
            // once in the frame.
            ArrayList<ExameMaterial> temporario = new ArrayList<>();
            for (ExameMaterial e : alternativos) {
                if (!temporario.contains(e)) {
                    temporario.add(e);
                }
            }
            
            alternativos = new ExameMaterial[temporario.size()];
            for (int i = 0; i < temporario.size(); i++) {
                alternativos[i] = temporario.get(i);
            }

            // Space-separated code list; the trailing space is trimmed when it is passed to
            // makeFrame.
            StringBuilder exas = new StringBuilder();
            for (ExameMaterial temp : alternativos) {
                exas.append(temp.getNomeExame()).append(' ');
            }
            
            // The rack position goes through preencheString with '0' to 4 characters, the same
            // width parseWorklistResponse reads back from positions 3 to 6 of the acknowledgement.
            rackposition = StringUtil.preencheString(rackposition, 4, '0', 1);

            // An empty priority defaults to "R".
            if (Funcoes.textoVazio(prioridade)) {
                prioridade = "R";
            }

            // A non-empty "codigoApoiado" entry in the map overrides any id built above. It is cut
            // to the full digit count when that is 10, and otherwise to filial plus requisição. A
            // shorter value makes substring throw, which ends in the catch below.
            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                
                
                if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                    codigo.setLength(0);
                    if (qtdeDigitos == 10) {
                        codigo.append(mapaParametros.get("codigoApoiado").substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()));
                    } else {
                        codigo.append(mapaParametros.get("codigoApoiado").substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
                    }
                }
            }

            // The frame is built now but reaches the port only after the exam situations are
            // stored.
            String worklist = makeFrame(codigo.toString(), rackposition, prioridade, exas.toString().trim());
          
            // The tube is padded here even in the non-10-digit layout, so that ultimo_enviado
            // holds the same padded tube that parseWorklistResponse extracts and compares against.
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);

            // Stores the exames string as given (the parent code in curve mode), not the
            // alternative codes. parseWorklistResponse reuses this list when filial, requisição
            // and tube match.
            ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames);

            // Action "A" is stored as "N", so the later firePacienteEnviado check treats both the
            // same way.
            if (acao.equalsIgnoreCase("A")) {
                acao = "N";
            }

            ultimo_enviado_acao = acao;

            // exa_lista was replaced by the tube or alternative lists, so it is rebuilt from the
            // requested exams before the situation updates.
            exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);

            if (exa_lista != null) {

                for (ExameMaterial e : exa_lista) {

                    // Curve send with a known parent tube: every child exam on the parent tube
                    // gets 1 when its current situation is below 2, and 3 otherwise.
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {

                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }

                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
                        // The parent's own row on the parent tube changes only when
                        // BDUtil.isGrupoInteiroPendente holds for the whole group. Its value comes
                        // from the parent's situation on the child tube, normalized to 1 or 3.
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }                                        
                    else if (!examesFilho.isEmpty()) {
                       
                        // Aba de Exames protocolados: tratamento de teste pai e filho
                        
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
                        // The parent is updated with the rack position, and then
                        // BDUtil.setExmSituacaoTodosFilhos gives all its children the same 1 or 3.
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, rackposition, situacao < 2 ? 1 : 3);

                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo, situacao < 2 ? 1 : 3);
                    }                                        
                    else {
                        
                        /*
                         * Aba de Exames não protocolados
                         * 
                         * Não tem tratamento de teste pai e filho
                         * 
                         */
                        
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
                        // Each exam gets 1 when its current situation is below 2 and 3 otherwise;
                        // for example, 0 becomes 1 and 2 becomes 3.
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, rackposition, situacao < 2 ? 1 : 3);                        
                    }
                
                }
                Conexao.fecharStatement(st);

                Conexao.arquivaSQL();
                fireMensagemEnviada("Exame(s) " + (acao.equals("C") ? "excluido(s)" : "enviado(s)") + " com sucesso para " + pac_nome, 0, EQUIP_TIMEOUT);
                
            } else {
                
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, EQUIP_TIMEOUT);
            }

            Conexao.arquivaSQL();
            // The port write comes after arquivaSQL, so a failing write is caught with the
            // database work already archived.
            getPortaCOM().write(worklist);

            // Leaves transmit state once the frame is written; the acknowledgement arrives later
            // through dataChanged and parse.
            setIdle();

            return retorno;
        } catch (Exception e) {

            // Errors are shown to the user, not thrown; the rollback below can fail on its own and
            // is only logged.
            ErrorLogger.mostraMensagem(null, e.getMessage(),e.getStackTrace() );

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace() );                
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Writes a deletion frame (block type WORKLIST_DELETION) for one exam of one sample. The id
     * sent is always filial plus requisição plus padded tube, whatever the digit layout; the rack
     * position and priority are sent as given. Port failures propagate to the caller.
     */
    public void requestSampleDeletion(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String rackposition, String priority) throws Exception {
        // Remembered before any padding, with the exam code in the exams slot.
        ultimo_a_excluir = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, null, null, null, null, null, exa_codigo);
        fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
        StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

        rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
        codigo.append(rec_codigo);

        // req_codigo is reused to hold the full id that is written into the data line.
        req_codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo).toString();

        StringBuilder message = new StringBuilder();
        // The frame has the same line structure as makeFrame (heading, STX, data line, ETX, end
        // marker). getMsgStart and getMsgEnd already carry their own LF.
        message.append(getMsgStart());
        message.append(INSTRUMENT_CODE);
        message.append(" ");
        message.append(SYS_ID);
        message.append(" ");
        message.append(WORKLIST_DELETION);
        message.append('\n');
        message.append('\2');
        message.append('\n');
        message.append(WORKLIST_LINE);
        message.append(" ");
        message.append(rackposition);
        message.append(" ");        
        message.append(req_codigo);
        message.append(" ");
        message.append(priority);
        message.append(" ");
        message.append(exa_codigo);
        message.append('\n');
        message.append('\3');
        message.append('\n');
        message.append(getMsgEnd());

        getPortaCOM().write(message.toString());
    }

    /**
     * Lays out a worklist input frame, one LF after each part. For example,
     * makeFrame("0100123403", "0012", "R", "A1 B2") yields SOH; "08 " + SYS_ID + " 10"; STX; "50
     * 0012 0100123403 R A1 B2"; ETX; EOT. No padding or validation is done here.
     */
    public String makeFrame(String codigo, String ier_rackpos, String priority_type, String requisicoes) {
        StringBuilder worklist = new StringBuilder();

        worklist.append('\1').append('\n'); //Início do Protocolo
        // The heading ends with the block type, where a reader of the reverse direction, like
        // parse, takes its last two digits.
        worklist.append(INSTRUMENT_CODE).append(' ').append(SYS_ID).append(' ').append(WORKLIST_INPUT).append('\n'); //Controle do Analisador

        worklist.append('\2').append('\n'); //Início do Frame
        worklist.append(WORKLIST_LINE).append(' ')
                .append(ier_rackpos).append(' ')
                .append(codigo.toString()).append(' ')
                .append(priority_type).append(' ')
                .append(requisicoes.toString()).append('\n');

        worklist.append('\3').append('\n'); //Final do Frame
        worklist.append('\4').append('\n'); //Fim do Protocolo

        return worklist.toString();
    }

    /**
     * Enters receive state with the equipment timeout and shows a status message for the same
     * duration.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, EQUIP_TIMEOUT);
    }

    /**
     * Once these are null, parseWorklistResponse falls back to getExamesRack, and it reads no
     * material or action from a previous send.
     */
    void limpaDadosRequisicao() {
        ultimo_enviado = null;
        ultimo_enviado_acao = null;
        ultimo_a_excluir = null;
    }

    /**
     * Closes a transmission: stops the timer, discards unread port input, schedules a refresh 2000
     * ms later, clears the request memory, refreshes table 0 and pauses 1000 ms. Any failure
     * propagates to the caller.
     */
    public void encerrarTransmissao() throws Exception {
        interromperTimer();
        getPortaCOM().clearInputString();
        RefreshTimer.waitAndRefresh(this, 2000);
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setPausa(1000); //espera 1 segundo
    }

    /**
     * Timeout path while transmitting: the request memory is dropped so that a late
     * acknowledgement is matched by rack instead, then a 3 s pause and a 5 s warning of type 1
     * follow.
     */
    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000); //espera 3 segundos para encerrar                
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    /**
     * Synchronized, so the receiving worker and direct calls such as teste never interleave. Lines
     * are split on LF and blank ones dropped, and the first remaining line is the heading. Its
     * last two characters give the block type; for example, "...03" selects parsePatientResult and
     * "...11" parseWorklistResponse. A message without the opening pair, or with a type not
     * listed, returns null.
     */
    @Override
    public synchronized String parse(String message) {
        if (message.startsWith(getMsgStart())) {
            String temp[] = message.split('\n'+"");
            ArrayList<String> lines = new ArrayList<>();
            for (String t : temp) {
                if (!Funcoes.textoVazio(t)) {
                    lines.add(t);
                }
            }
            String heading = lines.remove(0);
            // A heading whose last two characters are not digits makes parseInt throw here, and
            // parse does not catch it.
            int block_type = Integer.parseInt(heading.substring(heading.length() - 2));
            switch (block_type) {
                case IDLE_BLOCK:
                    return parseIdleBlock(lines);
                case CONTROL_RESULTS:
                    return parseControlResults(lines);
                case PATIENT_RESULT:
                    return parsePatientResult(lines);
                case QUALITY_RESULTS:
                    return parseQualityResults(lines);
                case QUALITY_RESPONSE:
                    return parseQualityResponse(lines);
                case WORKLIST_RESPONSE:
                    return parseWorklistResponse(lines);
                case DELETION_RESPONSE:
                    return parseDeletionResponse(lines);
                case RACK_INFORMATION:
                    return parseRackInformation(lines);
                case ERROR_MESSAGE:
                    return parseErrorMessage(lines);
                case INSTRUMENT_CONTROL:
                    return parseInstrumentControl(lines);
                case INSTRUMENT_INFO:
                    return parseInstrumentInfo(lines);
            }
        }
        return null;
    }

    /**
     * Fixed status text; the worker shows any non-null return through fireMensagemEnviada.
     */
    public String parseIdleBlock(ArrayList<String> lines) {
        return "Sem resultados no momento.";
    }

    /**
     * Returns null, so the worker shows nothing for control results.
     */
    public String parseControlResults(ArrayList<String> lines) {
        return null;
    }

    /**
     * Returns null, so quality result blocks produce no status message.
     */
    public String parseQualityResults(ArrayList<String> lines) {
        return null;
    }

    public String parseQualityResponse(ArrayList<String> lines) {
        return null;
    }

    /**
     * Handles the worklist acknowledgement: finds the sample, takes the refused codes from the
     * rest of the line, and marks every other sent exam (and the parents of split exams) in the
     * database. The result is a status string or null. The returns for bad tube, missing
     * requisição, interface or exams skip the 10 s pause at the end, which runs only when
     * processing completes or an exception is caught.
     */
    public String parseWorklistResponse(ArrayList<String> lines) {
        
        // The three tabs are reloaded before the frame is examined, so this happens even for
        // frames rejected below.
        equipamento.getAbaNaoEnviados().reloadExames(); 
        equipamento.getAbaPendentes().reloadExames();
        equipamento.getAbaProntos().reloadExames();
        
        String retorno = "";
        // Only the first data line is read; any further lines of the block are ignored.
        String line = lines.remove(0);
        
        if (!line.startsWith(WORKLIST_LINE)) {
            return null;
        }
        try {

            java.sql.Statement st = Conexao.getStatement();

            // Obter dados do frame            
            String ier_rackpos = line.substring(3, 7);
            String amostraFrame = line.substring(19, 20);
            String req_codigo = line.substring(8, 20);

            String fil_codigo = "";
            String rec_codigo = "";

            int digitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

            if (digitosTubo == 10) { //código de 10 dígitos inclui o recipiente
                 
                // Only the first 10 of the 12 id characters are used. With 2, 6 and 2 digits,
                // "010012340300" gives filial "01", requisição "001234" and tube "03".
                String req = req_codigo.substring(0, digitosTubo);
                
                fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = req.substring(req.length() - ParametrosGerais.getDigitosTuboTubo(), req.length());
                
                // A tube that is empty or not numeric reports an exception and returns null, so no
                // status message is shown.
                if (Funcoes.textoVazio(rec_codigo) || (!Funcoes.textoVazio(rec_codigo) && !Funcoes.isNumeric(rec_codigo))) {
                    fireExcecaoEncontrada("Recipiente não encontrado ou inválido. Tubo: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    Conexao.fecharStatement(st);
                    return null;
                }              
            } else {

                // In the other layouts the full id is resolved from the rack position and the raw
                // code through getRequisicaoRack. It is then cut into filial, requisição and a
                // tube made of whatever digits remain.
                req_codigo = getRequisicaoRack(ier_rackpos, req_codigo);
                if (Funcoes.textoVazio(req_codigo)) {
                    fireExcecaoEncontrada("Não foi encontrada a requisição para a rack :" + ier_rackpos);
                    Conexao.fecharStatement(st);
                    return "Erro ao receber confirmação de worklist.";
                }

                fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                
                if (Funcoes.textoVazio(rec_codigo) || (!Funcoes.textoVazio(rec_codigo) && !Funcoes.isNumeric(rec_codigo))) {
                    fireExcecaoEncontrada("Recipiente não encontrado ou inválido. Tubo: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    Conexao.fecharStatement(st);
                    return null;
                }
                
            }
            
            // The interface code is looked up by rack. A missing one stops processing only when
            // the id has more than 10 digits; otherwise the empty value is passed on.
            String int_codigo = getIntRack(ier_rackpos);
           
            
            if (Funcoes.textoVazio(int_codigo) && digitosTubo > 10) {
                fireExcecaoEncontrada("Não foi encontrado nenhuma configuração de interface para a rack :" + ier_rackpos);
                Conexao.fecharStatement(st);
                return "Erro ao receber confirmação de worklist.";
            }
           
            String examesEnviados = "";
            
            // The last send is reused only when filial, requisição and tube all match it, ignoring
            // case. Any other acknowledgement takes its exam list from getExamesRack for the rack
            // position.
            if (ultimo_enviado != null && ultimo_enviado.getCodigo() != null && ultimo_enviado.getFilial().equalsIgnoreCase(fil_codigo)
                    && ultimo_enviado.getCodigo().equalsIgnoreCase(req_codigo) && ultimo_enviado.getRecipiente().equalsIgnoreCase(rec_codigo)) {
                examesEnviados = ultimo_enviado.getExames();
            } else {
                examesEnviados = getExamesRack(ier_rackpos);
            }

            if (Funcoes.textoVazio(examesEnviados)) {
                fireExcecaoEncontrada("Não foi encontrado os exames enviados para a rack :" + ier_rackpos);
                Conexao.fecharStatement(st);
                return "Erro ao receber confirmação de worklist.";
            }

            // Obter exames recusados neste frame
            String exames = line.substring(21);
            String temp[] = exames.split(" ");
            ArrayList<String> recusados = new ArrayList<>();
            for (String t : temp) {
                if (!Funcoes.textoVazio(t)) {
                    recusados.add(t);
                }
            }

            // Refused codes are translated to laboratory exam names when getReqExameLIS finds
            // them. Unknown ones stay as received, so they match nothing below.
            if (recusados.size() > 0) {
                for (int i = 0; i < recusados.size(); i++) {
                    String recusado = recusados.get(i);
                    ExameMaterial exa_codigo = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, recusado);
                    if (exa_codigo != null) {
                        recusados.set(i, exa_codigo.getNomeExame());
                    }
                }
            }

            // The material comes from the last send whenever one is remembered, even when the exam
            // list came from the rack, and is null otherwise.
            String mco_codigo = ultimo_enviado != null ? ultimo_enviado.getMaterial() : null;
            // Obter exames enviados para essa rack
            ExameMaterial last_tests[] = ExamesUtil.anexarCodigoMaterial(Arrays.asList(examesEnviados.split(" ", 0)), mco_codigo);
            ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, last_tests);           

            boolean enviou = false;           
            
            // A refused exam only raises a message. Any other exam is normalized to 1 (from below
            // 2) or 3 and stored with the rack position, and the parents of split exams get the
            // same treatment and a child update.
            for (int i = 0; i < last_tests.length; i++) {
                ExameMaterial exa_codigo = last_tests[i];               
                if (recusados.contains(exa_codigo.getNomeExame())) {

                    StringBuilder msg = new StringBuilder("Requisição (").append(req_codigo).append(") - O exame ").append(exa_codigo).append(" foi recusado pelo equipamento.");
                    fireExcecaoEncontrada(msg.toString());
                } else {                    

                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), exa_codigo.getCodigoMaterial(), rec_codigo);
                    
                    if (situacao < 2) {
                        situacao = 1;
                    } else {
                        situacao = 3;
                    }
                    
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), exa_codigo.getCodigoMaterial(), int_codigo, ier_rackpos, situacao);
                    
                    if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), mco_codigo)) {
                        
                        ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), mco_codigo);
                        for (ExameMaterial e : exaPai) {          
                            
                            situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
                            
                            if (situacao < 2) {
                                situacao = 1;
                            } else {
                                situacao = 3;
                            }                            
                            
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, ier_rackpos, situacao);
                           
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exa_codigo.getNomeExame(), exa_codigo.getCodigoMaterial(), rec_codigo, situacao);
                            
                        }                        
                    }
                    enviou = true; //enviou um ou mais exames                    
                }
            }
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();
            if (enviou) {
                
                // The patient name falls back to the requisição code when the lookup returns null.
                String pac_nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);   
                retorno = "Exames enviados para " + (pac_nome == null ? req_codigo : pac_nome);             
                
                // Only actions normalized to "N" announce the patient; a cleared
                // ultimo_enviado_acao is null and skips this.
                if ("N".equals(ultimo_enviado_acao)) {
                    firePacienteEnviado(req_codigo, pac_nome, ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
                }
            }
            // Tables 0, 1 and 2 are refreshed even when every exam was refused.
            fireAtualizarTabela(0);
            fireAtualizarTabela(1);
            fireAtualizarTabela(2);

        } catch (Exception ex) {            
            
            ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace() );              
            
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {                
                ErrorLogger.mostraMensagem(null, ex1.getMessage(),ex1.getStackTrace() );                
            }

            retorno = "Erro ao receber confirmação de worklist.";
        }

        // The pause also follows a caught exception, so the receiver waits before the next block
        // either way.
        setPausa(EQUIP_TIMEOUT); //espera 10 segundos

        return retorno;
    }

    public String parseDeletionResponse(ArrayList<String> lines) {
        return null;
    }

    public String parseRackInformation(ArrayList<String> lines) {
        return null;
    }

    public String parseInstrumentControl(ArrayList<String> lines) {
        return null;
    }

    public String parseInstrumentInfo(ArrayList<String> lines) {
        return null;
    }

    /**
     * Processes every "20" line of a patient result block. For each line it resolves the sample
     * and interface, maps the alternative code to a laboratory exam, formats the value and stores
     * it as a result or a repetition, then copies it to any split parents. A problem on one line
     * raises an exception message and moves on to the next line. The return is normally null; both
     * statements are closed in finally.
     */
    public String parsePatientResult(ArrayList<String> lines) {

        java.sql.Statement st = Conexao.getStatement();
        java.sql.Statement st2 = Conexao.getStatement();
        try {
            String retorno = null;
            while (!lines.isEmpty()) {

                String line = lines.remove(0);

                if (line.startsWith(RESULT_LINE)) {

                    // Fixed columns: alternative code at 5 to 6, exam field at 8 to 11, rack at 16
                    // to 19, a 10-character id at 21 to 30 and a 12-character result at 32 to 43.
                    // A shorter line makes substring throw, which aborts the whole block through
                    // the catch.
                    String emi_alternativo = line.substring(5, 7);  //pegando exame                                       
                    String exa_codigo = line.substring(8, 12);          
                                         
                    String ier_rackpos = line.substring(16, 20);
                    String req_codigo = line.substring(21, 31);   // pegando requisicao e recipiente
                    String ers_resultado = line.substring(32, 44); // Pegando resultado
                    
                    String fil_codigo = "";
                    String rec_codigo = "";
                    
                    int digitosTudo = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
                    
                    // When the id parses as a label, it is rebuilt from filial, requisição and
                    // tube, each zero-filled to its digit count. Otherwise the raw 10 characters
                    // are kept.
                    DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

                    if (etiqueta != null) {
                        fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                        req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                        rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                        req_codigo = fil_codigo + req_codigo + rec_codigo;
                    }
                    
                   // With 10 digits in total the id is cut directly. For example, with 2, 6 and 2
                   // digits "0100123403" gives "01", "001234" and "03".
                   if (digitosTudo == 10) {                        
                       
                        if (Funcoes.textoVazio(req_codigo)) {
                            fireExcecaoEncontrada("Código da requisição não localizado para a rack :" + ier_rackpos + " e o alternativo: " + emi_alternativo);
                            continue;
                        } else {
                            //Filial
                            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());

                            //Requisicao
                            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                            rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                            req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                        }
                        
                   } else { 
                        
                        // In the other layouts the full id comes from the rack through
                        // getRequisicaoRack, as in parseWorklistResponse.
                        req_codigo = getRequisicaoRack(ier_rackpos, req_codigo);
                        if (Funcoes.textoVazio(req_codigo)) {
                            fireExcecaoEncontrada("Não foi encontrada a requisição para a rack :" + ier_rackpos);
                            continue;
                        }

                        fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        
                        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                        rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        
                        req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                        
                   }
                   
                   // All three parts must be numeric, otherwise the line is skipped with a
                   // message.
                   if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)) {
                       fireExcecaoEncontrada(String.format("Id da amostra inválido verifique : %s %s %s", fil_codigo, req_codigo,rec_codigo));
                       continue;
                   }
                        
                    String int_codigo = getIntRack(ier_rackpos);
                    // In the 10-digit layout with no interface configured for the rack, the
                    // interface is derived from the sample and the alternative code. This is
                    // refused when the trimmed parts total fewer than 10 characters, e.g. "01" +
                    // "001234" + "0" = 9.
                    if (digitosTudo == 10 && Funcoes.textoVazio(int_codigo) && !Funcoes.textoVazio(emi_alternativo)) {
                        
                        int digitosEqp = (fil_codigo.trim().length() + req_codigo.trim().length() + rec_codigo.trim().length());
                                                
                        if (digitosEqp != digitosTudo) {
                            fireExcecaoEncontrada(String.format("Id da amostra menor que o definido: (%s %s %s)", fil_codigo, req_codigo,rec_codigo));
                            continue;
                        }
                        
                        int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);                        
                    }
                    
                    if (Funcoes.textoVazio(int_codigo)) {
                        fireExcecaoEncontrada("Não foi encontrado nenhuma configuração de interface para a rack :" + ier_rackpos);
                        continue;
                    }                 

                    if (Funcoes.textoVazio(emi_alternativo)) {
                        fireExcecaoEncontrada("Não foi encontrado código alternativo no resultado recebido para a rack :" + ier_rackpos);
                       
                        continue;
                    }

                    // The alternative code sent by the instrument is translated back into the
                    // laboratory exam and its material for this sample.
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                    if (exame == null) {
                        fireExcecaoEncontrada("Não foi encontrada nenhum exame como o alternativo: " + emi_alternativo + " para a requisição " + fil_codigo + " - " + req_codigo + " - " + rec_codigo);
                        continue;
                    }

                    String mco_codigo = exame.getCodigoMaterial();

                    // The raw result goes through Funcoes.resolverDouble, is rounded by
                    // arrendondaValor with the exam's settings, and gets commas for dots, so "1.5"
                    // is stored as "1,5". An empty value skips the last two steps.
                    ers_resultado = Funcoes.resolverDouble(ers_resultado);
                    ers_resultado = Funcoes.textoVazio(ers_resultado) ? ers_resultado : arrendondaValor(ers_resultado, fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
                    ers_resultado = Funcoes.textoVazio(ers_resultado) ? ers_resultado : ers_resultado.replaceAll("\\.", ",");

                    // Padding here makes the update keys match the padded values used when the
                    // exam was sent.
                    req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
                    rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                   
                    exa_codigo = exame != null ? exame.getNomeExame() : null;

                    if (exa_codigo != null) {
                        Map<String, Object> dados = new HashMap<>();
                        dados.put("rack_position", ier_rackpos);
                        // A negative situation stores nothing. Below 3 the value goes to
                        // resultado_quantitativo; otherwise, e.g. situation 3, it goes to
                        // repeticao_quantitativo.
                        int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                                                                                         
                        if (sit >= 0) {
                           String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                            dados.put(campo, ers_resultado);
                            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
                        }
                        
                        // For a split exam, each parent gets the same value, in the field picked
                        // by the parent's own situation. The same dados map is reused, so
                        // rack_position is carried along.
                        if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {

                            ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
                            for (ExameMaterial ePai : exaPai) {
                              
                                sit = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, ePai.getNomeExame(), ePai.getCodigoMaterial(), rec_codigo);

                              String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";                              
                              
                              dados.put(campo, ers_resultado.replaceAll("\\.", ","));
                              
                              atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, ePai.getNomeExame(), ePai.getCodigoMaterial(), int_codigo, dados);


                            }
                        }

                    } else {
                        retorno = "Erro ao receber resultado(s) de exame(s) da requisição (" + req_codigo + ").";

                        String msg = "Erro ao receber resultado (" + req_codigo + ") - Nenhum exame de cód. alternativo " + emi_alternativo + " foi encontrado no sistema.";
                        
                        fireExcecaoEncontrada(msg);
                    }
                }
            }

            // Archived once for the whole block, after every line has been handled.
            Conexao.arquivaSQL();

            fireAtualizarTabela(2);
            // A short 100 ms pause precedes the next block, far below the 10 s used after a
            // worklist acknowledgement.
            setPausa(100);
            
            return retorno;

        } catch (Exception e) {   
            
             // Any uncaught failure is logged, the database work is undone and null is returned,
             // so the worker shows no status.
             ErrorLogger.mostraMensagem(null, e.getMessage(),e.getStackTrace() );   
            
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {                
                 ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace() );   
            }

            return null;
        } finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Reads one "73" line, parses the text after index 3 as an error number and raises the
     * matching fixed text through fireExcecaoEncontrada. For example, "73 0044" gives 44, and
     * leading zeros are accepted by parseInt. A missing prefix, a non-numeric number or a number
     * not listed raises nothing. The return is always null, so the worker shows no status message.
     */
    public String parseErrorMessage(ArrayList<String> lines) {
        String line = lines.remove(0);
        if (!line.startsWith("73")) {
            return null;
        }
        try {
            int erro = Integer.parseInt(line.substring(3));
            String msg = "";
            switch (erro) {
                case 1:
                    msg = "COBAS MSG #0001: PHOTOMETER OVERFLOW";
                    break;
                case 2:
                    msg = "COBAS MSG #0002: PHOTOMETER OFFSET TOO LOW";
                    break;
                case 3:
                    msg = "COBAS MSG #0003: PHOTOMETER OVERFLOW FIX AGAIN";
                    break;
                case 4:
                    msg = "COBAS MSG #0004: PHOTOMETER TIMING INVALID";
                    break;
                case 5:
                    msg = "COBAS MSG #0005: PHOTOMETER OFFSET TOO HIGH";
                    break;
                case 6:
                    msg = "COBAS MSG #0006: PHOTOMETER NO RESPONSE";
                    break;
                case 7:
                    msg = "COBAS MSG #0007: PHOTOMETER NO INTERRUPT";
                    break;
                case 8:
                    msg = "COBAS MSG #0008: TIMEOUT CYCLIC MEASUREMENT";
                    break;
                case 9:
                    msg = "COBAS MSG #0009: TIMEOUT FILTER CHANGE";
                    break;
                case 10:
                    msg = "COBAS MSG #0010: TIMEOUT T0 MEASUREMENT";
                    break;
                case 11:
                    msg = "COBAS MSG #0011: BACKGROUND OVERFLOW SAMPLE";
                    break;
                case 12:
                    msg = "COBAS MSG #0012: BACKGROUND UNDERFLOW SAMPLE";
                    break;
                case 13:
                    msg = "COBAS MSG #0013: BACKGROUND OVERFLOW REF.";
                    break;
                case 14:
                    msg = "COBAS MSG #0014: BACKGROUND UNDERFLOW REF.";
                    break;
                case 15:
                    msg = "COBAS MSG #0015: TRANSFER NOT INITIALIZED";
                    break;
                case 16:
                    msg = "COBAS MSG #0016: P-SAMPLE NOT INITIALIZED";
                    break;
                case 17:
                    msg = "COBAS MSG #0017: P-REAGENT NOT INITIALIZED";
                    break;
                case 18:
                    msg = "COBAS MSG #0018: ANALYZER NOT INITIALIZED";
                    break;
                case 19:
                    msg = "COBAS MSG #0019: FILTER NOT INITIALIZED";
                    break;
                case 20:
                    msg = "COBAS MSG #0020: X-MOTOR INIT NOT POSSIBLE";
                    break;
                case 21:
                    msg = "COBAS MSG #0021: ANALYZER INIT NOT POSSIBLE";
                    break;
                case 22:
                    msg = "COBAS MSG #0022: FILTER INIT NOT POSSIBLE";
                    break;
                case 23:
                    msg = "COBAS MSG #0023: Y-MOTOR INIT NOT POSSIBLE";
                    break;
                case 24:
                    msg = "COBAS MSG #0024: P-SAMPLE INIT NOT POSSIBLE";
                    break;
                case 27:
                    msg = "COBAS MSG #0027: P-REAGENT INIT NOT POSSIBLE";
                    break;
                case 29:
                    msg = "COBAS MSG #0029: ANALYZER COVER OPEN";
                    break;
                case 30:
                    msg = "COBAS MSG #0030: TRANSFER AREA BLOCKED";
                    break;
                case 31:
                    msg = "COBAS MSG #0031: ANALYZER STEP ERROR";
                    break;
                case 32:
                    msg = "COBAS MSG #0032: FILTER STEP ERROR";
                    break;
                case 33:
                    msg = "COBAS MSG #0033: Y-MOTOR STEP ERROR";
                    break;
                case 34:
                    msg = "COBAS MSG #0034: P-SAMPLE STEP ERROR";
                    break;
                case 35:
                    msg = "COBAS MSG #0035: Z-SAMPLE POSITION ERROR";
                    break;
                case 37:
                    msg = "COBAS MSG #0037: P-REAGENT STEP ERROR";
                    break;
                case 38:
                    msg = "COBAS MSG #0038: Z-REAGENT POSITION ERROR";
                    break;
                case 39:
                    msg = "COBAS MSG #0039: Z-BARCODE POSITION ERROR";
                    break;
                case 40:
                    msg = "COBAS MSG #0040: MOTOR-CTRL I NO RESPONSE";
                    break;
                case 41:
                    msg = "COBAS MSG #0041: MOTOR-CTRL II NO RESPONSE";
                    break;
                case 42:
                    msg = "COBAS MSG #0042: MOTOR-CTRL II DATA ERROR";
                    break;
                case 43:
                    msg = "COBAS MSG #0043: NO SUITABLE RACKS FOUND";
                    break;
                case 44:
                    msg = "COBAS MSG #0044: NOT ENOUGH EMPTY CUVETTES";
                    break;
                case 46:
                    msg = "COBAS MSG #0046: ROM CHECK FAILED";
                    break;
                case 47:
                    msg = "COBAS MSG #0047: REFERENCE < LIMIT";
                    break;
                case 48:
                    msg = "COBAS MSG #0048: LEVEL DETECTION ERROR";
                    break;
                case 49:
                    msg = "COBAS MSG #0049: PRINTER MOTOR DEFECT";
                    break;
                case 50:
                    msg = "COBAS MSG #0050: BAD TEMPERATURES";
                    break;
                case 51:
                    msg = "COBAS MSG #0051: BAD ANALYZER TEMPERATURE";
                    break;
                case 52:
                    msg = "COBAS MSG #0052: BAD REAGENT TEMPERATURE";
                    break;
                case 53:
                    msg = "COBAS MSG #0053: ANALYZER TEMP. OUT OF RANGE";
                    break;
                case 54:
                    msg = "COBAS MSG #0054: REAGENT TEMP. OUT OF RANGE";
                    break;
                case 55:
                    msg = "COBAS MSG #0055: REAGENT/ANALYZER TEMPERATURE NOT WITHIN RANGE YET";
                    break;
                case 56:
                    msg = "COBAS MSG #0056: HOST INTERFACE NO RESPONSE";
                    break;
                case 57:
                    msg = "COBAS MSG #0057: HOST INTERFACE PROTOCOL ERROR";
                    break;
                case 58:
                    msg = "COBAS MSG #0058: SYSTEM BUSY";
                    break;
                case 59:
                    msg = "COBAS MSG #0059: COMMUNICATION-CONTROL NO RESPONSE";
                    break;
                case 60:
                    msg = "COBAS MSG #0060: INVALID SAMPLE BARCODE POSITION";
                    break;
                case 61:
                    msg = "COBAS MSG #0061: DILUENT EMPTY";
                    break;
                case 62:
                    msg = "COBAS MSG #0062: ISE ACTIVATOR EMPTY";
                    break;
                case 63:
                    msg = "COBAS MSG #0063: SAMPLE EMPTY";
                    break;
                case 64:
                    msg = "COBAS MSG #0064: CONTROL EMPTY";
                    break;
                case 65:
                    msg = "COBAS MSG #0065: PROGRAM ERROR";
                    break;
                case 66:
                    msg = "COBAS MSG #0066: REAGENT EMPTY";
                    break;
                case 67:
                    msg = "COBAS MSG #0067: ISE ELECTRODE OVERRANGE";
                    break;
                case 68:
                    msg = "COBAS MSG #0068: ISE A/D CONV TIMEOUT";
                    break;
                case 69:
                    msg = "COBAS MSG #0069: INVALID SAMPLE POSITION";
                    break;
                case 70:
                    msg = "COBAS MSG #0070: STANDARD EMPTY";
                    break;
                case 71:
                    msg = "COBAS MSG #0071: START REAG.1 EMPTY";
                    break;
                case 72:
                    msg = "COBAS MSG #0072: START REAG.2 EMPTY";
                    break;
                case 73:
                    msg = "COBAS MSG #0073: BLANK SOLUTION EMPTY";
                    break;
                case 74:
                    msg = "COBAS MSG #0074: MOTOR-CTRL II OVER CUR.";
                    break;
                case 75:
                    msg = "COBAS MSG #0075: ADJUST-WASH NOT POSSIBLE";
                    break;
                case 76:
                    msg = "COBAS MSG #0076: ADJUST-ANAL. NOT POSSIBLE";
                    break;
                case 77:
                    msg = "COBAS MSG #0077: ADJUST-BARC. NOT POSSIBLE";
                    break;
                case 78:
                    msg = "COBAS MSG #0078: ADJUST-RACK NOT POSSIBLE";
                    break;
                case 79:
                    msg = "COBAS MSG #0079: NO WORKLIST ENTRY";
                    break;
                case 81:
                    msg = "COBAS MSG #0081: ISE INTERFACE NO RESPONSE";
                    break;
                case 82:
                    msg = "COBAS MSG #0082: ISE MODULE NO RESPONSE";
                    break;
                case 83:
                    msg = "COBAS MSG #0083: ISE MODULE BUSY";
                    break;
                case 84:
                    msg = "COBAS MSG #0084: ISE INTERFACE PARITY ERROR";
                    break;
                case 85:
                    msg = "COBAS MSG #0085: ISE RAM ERROR";
                    break;
                case 86:
                    msg = "COBAS MSG #0086: ISE LEAKAGE ERROR";
                    break;
                case 87:
                    msg = "COBAS MSG #0087: ISE CLEANER EMPTY";
                    break;
                case 88:
                    msg = "COBAS MSG #0088: ISE ETCHER EMPTY";
                    break;
                case 89:
                    msg = "COBAS MSG #0089: RESULT ERROR IN TEST RESULTS!";
                    break;
                case 90:
                    msg = "COBAS MSG #0090: LEAVE TEST RESULTS, PLEASE!";
                    break;
                case 91:
                    msg = "COBAS MSG #0091: INVALID BARCODE INPUT";
                    break;
                case 92:
                    msg = "COBAS MSG #0092: INCORRECT RATIO TEST-GROUP";
                    break;
                case 93:
                    msg = "COBAS MSG #0093: INCORRECT RATIO FORMULA";
                    break;
                case 94:
                    msg = "COBAS MSG #0094: WORKLIST COMPLETED";
                    break;
                case 95:
                    msg = "COBAS MSG #0095: MISSING RACK";
                    break;
                case 96:
                    msg = "COBAS MSG #0096: TIP CLEANER EMPTY";
                    break;
                case 97:
                    msg = "COBAS MSG #0097: NO WATER AVAILABLE";
                    break;
                case 98:
                    msg = "COBAS MSG #0098: TEST RESULT OCCUPIED";
                    break;
                case 99:
                    msg = "COBAS MSG #0099: RACK READER NO RESPONSE";
                    break;
                case 100:
                    msg = "COBAS MSG #0100: MEMORY CAPACITY OVERFLOW";
                    break;
                case 101:
                    msg = "COBAS MSG #0101: SYSTEM INITIALIZED";
                    break;
                case 102:
                    msg = "COBAS MSG #0102: TEST DOESN'T EXIST";
                    break;
                case 103:
                    msg = "COBAS MSG #0103: RATIO DOESN'T EXIST";
                    break;
                case 104:
                    msg = "COBAS MSG #0104: PROFILE DOESN'T EXIST";
                    break;
                case 105:
                    msg = "COBAS MSG #0105: SAMPLE NOT FOUND";
                    break;
                case 106:
                    msg = "COBAS MSG #0106: TEST NOT FOUND";
                    break;
                case 107:
                    msg = "COBAS MSG #0107: NO RACK FOUND";
                    break;
                case 108:
                    msg = "COBAS MSG #0108: TEST/RACK PROGRAMMING ERROR";
                    break;
                case 109:
                    msg = "COBAS MSG #0109: PLACE RACK REAG 5s NO.1 ON POS.1 AND A RACK SAMP 16A ON POS.3";
                    break;
                case 110:
                    msg = "COBAS MSG #0110: LOW CPU BATTERY";
                    break;
                case 111:
                    msg = "COBAS MSG #0111: PRINTER BUSY";
                    break;
                case 112:
                    msg = "COBAS MSG #0112: PRIVILEGED ACTION";
                    break;
                case 113:
                    msg = "COBAS MSG #0113: TEST LOCKED";
                    break;
                case 114:
                    msg = "COBAS MSG #0114: TEST IN WORKLIST AND QUALITY";
                    break;
                case 115:
                    msg = "COBAS MSG #0115: RATIO IN WORKLIST";
                    break;
                case 116:
                    msg = "COBAS MSG #0116: ALL TESTS IN WORKLIST";
                    break;
                case 117:
                    msg = "COBAS MSG #0117: SYSTEM IN PROCESS";
                    break;
                case 118:
                    msg = "COBAS MSG #0118: SYSTEM CHECKS IN PROGRESS";
                    break;
                case 119:
                    msg = "COBAS MSG #0119: WORKLIST NOT EMPTY";
                    break;
                case 120:
                    msg = "COBAS MSG #0120: MULTI-IF PCB/BARCODE-READER MISSING OR NOT ADJUSTED";
                    break;
                case 121:
                    msg = "COBAS MSG #0121: TEST/DILUTION ALREADY ASSIGNED";
                    break;
                case 122:
                    msg = "COBAS MSG #0122: CONFIRM BY <ENTER>";
                    break;
                case 123:
                    msg = "COBAS MSG #0123: <ENTER> TO DELETE THE ALREADY PRINTED RESULTS";
                    break;
                case 124:
                    msg = "COBAS MSG #0124: FIRST ADJUST R-S NEEDLES";
                    break;
                case 125:
                    msg = "COBAS MSG #0125: ISE TESTS NOT ASSIGNABLE";
                    break;
                case 126:
                    msg = "COBAS MSG #0126: TEST IN WORKLIST";
                    break;
                case 127:
                    msg = "COBAS MSG #0127: TEST IN QUALITY";
                    break;
                case 128:
                    msg = "COBAS MSG #0128: PRINTER LEVER OPEN";
                    break;
                case 129:
                    msg = "COBAS MSG #0129: NO PRINTER PAPER";
                    break;
                case 130:
                    msg = "COBAS MSG #0130: SEGMENT INPUT EMPTY";
                    break;
                case 131:
                    msg = "COBAS MSG #0131: SEGMENT OUTPUT FULL";
                    break;
                case 132:
                    msg = "COBAS MSG #0132: CHANGER X-MOTOR TIMEOUT";
                    break;
                case 133:
                    msg = "COBAS MSG #0133: CHANGER Y-MOTOR TIMEOUT";
                    break;
                case 134:
                    msg = "COBAS MSG #0134: CHANGER Z-MOTOR TIMEOUT";
                    break;
                case 135:
                    msg = "COBAS MSG #0135: CHANGER X NOT IN POSITION";
                    break;
                case 136:
                    msg = "COBAS MSG #0136: CHANGER Y NOT IN POSITION";
                    break;
                case 137:
                    msg = "COBAS MSG #0137: CHANGER Z NOT IN POSITION";
                    break;
                case 138:
                    msg = "COBAS MSG #0138: CHANGER/COOLING-CONTROL NO RESPONSE";
                    break;
                case 139:
                    msg = "COBAS MSG #0139: CHANGER TIMING INVALID";
                    break;
                case 140:
                    msg = "COBAS MSG #0140: RACK TEMPERATURE TOO HIGH";
                    break;
                case 141:
                    msg = "COBAS MSG #0141: ROUTINE WORKLIST NOT COMPLETE";
                    break;
                case 142:
                    msg = "COBAS MSG #0142: STAT WORKLIST NOT COMPLETED";
                    break;
                case 143:
                    msg = "COBAS MSG #0143: INVALID INPUT";
                    break;
                case 144:
                    msg = "COBAS MSG #0144: MOTOR-CTRL II HARDWARE-ERROR";
                    break;
                case 145:
                    msg = "COBAS MSG #0145: MOTOR-CTRL II LIGHTB.-ERROR";
                    break;
                case 146:
                    msg = "COBAS MSG #0146: R-S NEEDLES NOT PARALLEL";
                    break;
                case 147:
                    msg = "COBAS MSG #0147: TOUCH ERROR";
                    break;
                case 148:
                    msg = "COBAS MSG #0148: ADJUST-RACKRS. NOT POSSIBLE";
                    break;
                case 149:
                    msg = "COBAS MSG #0149: R-S NEEDLES DISTANCE IS NOT 8mm";
                    break;
                case 150:
                    msg = "COBAS MSG #0150: LD. ERROR-SAMP - PLEASE CALL SERVICE CENTER";
                    break;
                case 151:
                    msg = "COBAS MSG #0151: LD. ERROR-REAG - PLEASE CALL SERVICE CENTER";
                    break;
                case 170:
                    msg = "COBAS MSG #0170: TRANSFER NOT ADJUSTED";
                    break;
                case 171:
                    msg = "COBAS MSG #0171: ROUTINE WORKLIST NOT COMPLETED AND/OR POST DIL./CONC. PENDING";
                    break;
                case 172:
                    msg = "COBAS MSG #0172: STAT WORKLIST NOT COMPLETED AND/OR POST DIL./CONC. PENDING";
                    break;
                // Numbers that have no case, such as 25 or 160, leave msg null and nothing is
                // reported.
                default:
                    msg = null;
                    break;
            }
            if (msg != null) {
                fireExcecaoEncontrada(msg);                
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Runs on the Swing event thread through invokeLater. A message is taken only once the buffer
     * holds the EOT LF terminator; partial input stays in the port until a later call completes
     * it. Each complete message is queued for the worker, and errors are logged, shown to the user
     * and followed by a rollback whose own failure is ignored.
     */
    @Override
    public void dataChanged() {

        Runnable run = new Runnable() {
            public void run() {
                try {
                    String message = getPortaCOM().getInputString();
                    if (!message.equals("")) {
                        if (message.indexOf(getMsgEnd()) >= 0) {
                            // The text returned by removeInputString is what gets queued and later
                            // parsed.
                            message = getPortaCOM().removeInputString(getMsgEnd());
                            addListaRecebimento(message);
                            restartThreadRecebimento();
                        }
                    }
                } catch (Exception ex) {                    
                     ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace() );  
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    /**
     * Called when the equipment timer expires. In transmit state the request is aborted; in any
     * other state the listener simply returns to idle. If that handling fails, the request memory
     * is cleared and idle is forced anyway.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {

        try {
            if (isTX()) {
                abortarTransmissao();
            } else {
                setIdle();
            }
        } catch (Exception ex) {            
            ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace() );  
            limpaDadosRequisicao();
            setIdle();
        }
    }

    /**
     * Single handshake characters are ignored; messages are only read through dataChanged.
     */
    @Override
    public void handShakeCharReceived(char c) {
    }

    /**
     * Queues on the current worker and then makes sure a worker is running. If the current one has
     * already finished, its queue moves to a new thread.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);        
        restartThreadRecebimento();
    }

    /**
     * A thread that was never started is not alive either, so it also takes the second branch and
     * is swapped for a fresh thread that inherits its queue before start is called. So is one that
     * found its list empty and is only finishing. Only a thread still draining the list is left
     * alone, because its loop picks up messages queued meanwhile.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }

        // thread encerrada não pode ser reiniciada: cria outra com as mensagens pendentes
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }   
    
    /**
     * FIFO worker that parses queued messages one at a time, sleeping 1000 ms between them. The
     * list's monitor guards both the list and encerrada. Because encerrada is set inside that lock
     * when the list turns out empty, a message added afterwards sees encerrada true, and
     * restartThreadRecebimento moves it to a new thread instead of leaving it in a dead one.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento;
        private boolean encerrada = false;

        public ThreadRecebimento() {
            listaRecebimento = new ArrayList<>();
        }

        /**
         * Returns the live list, not a copy, so restartThreadRecebimento can move pending messages
         * into the replacement thread.
         */
        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        /**
         * Called without the lock, only in restartThreadRecebimento, on a thread that has not been
         * started and that no other code can reach yet.
         */
        public void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {                
            
                // An interrupt during sleep ends the loop with messages possibly still queued. The
                // thread is then no longer alive, so the next restart moves them to a new thread.
                while (true) {
                    String message;
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    // parse runs outside the lock, so dataChanged can keep queuing while a message
                    // is being processed.
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(1000);
                }               
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }  

    @Override
    public void teste() {     
        
        // Feeds a canned worklist acknowledgement through parse, using the test string built in
        // testeResultado.
        testeResultado("0101508204", "0002"); 
    }
  
    /**
     * Stores a situation for an exam and for its split parents. With guide grouping on, the update
     * repeats for every requisição returned by getReqMultiGuias. Within each requisição: if the
     * exam is not split and this is not a curve send, the exam itself is updated when it exists
     * there; otherwise, when a split is found with the extra true flag on the original requisição,
     * and that tube holds exactly one exam, that exam is updated as split. Split or curve exams
     * get both updates.
     */
    @Override
    public void atualizarSituacaoExame(java.sql.Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, boolean curva) throws java.sql.SQLException {
        
        
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            
            List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
            // Only the first element is used, so exa_codigo is expected to hold a single code
            // here.
            ExameMaterial exa = ExamesUtil.anexarCodigoMaterial(exa_codigo.split(" ", 0), mco_codigo)[0];
            
            for (String req : requisicoes) {
                
                if (!BDUtil.existeDesmembramento(fil_codigo, int_codigo, req, rec_codigo, exa_codigo, mco_codigo) && !curva) {                    
                    
                    if (BDUtil.existeExame(fil_codigo, int_codigo, req, exa.getNomeExame(), mco_codigo, rec_codigo)) {                        
                        atualizaSitExame(st, fil_codigo, req, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);
                    } else if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, true)) {                        
                        ExameMaterial[] exaMat = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);
                        
                        if (exaMat != null && exaMat.length == 1) {
                            atualizaSituacaoDesmembrado(st, fil_codigo, req_codigo, rec_codigo, exaMat[0].getNomeExame(), exaMat[0].getCodigoMaterial(), int_codigo, rack, situacao, req);
                        }
                    }                    
                }                              
                else {                    
                    atualizaSitExame(st, fil_codigo, req, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);
                    atualizaSituacaoDesmembrado(st, fil_codigo, req, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);             
                }
            }            
        } else {
            
            // Without grouping, only the given requisição is touched, and parents are updated only
            // when a split exists.
            atualizaSitExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req_codigo);
            
            if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo)) {
               
                atualizaSituacaoDesmembrado(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req_codigo);
            }            
        }
    }

    /**
     * Picks the overload of BDUtil.setExmSituacao by rack: without a rack the requisição argument
     * is req, with a rack it is req_codigo and the rack is stored too.
     */
    private void atualizaSitExame(java.sql.Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, String req) throws java.sql.SQLException {
        if (Funcoes.textoVazio(rack)) {                           
                           
            BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo, situacao);
        } else {                            
           
            BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, situacao, rack);
        }        
    }

    /**
     * Gives every split parent of the exam the child's situation. The code and material of the
     * last parent in the list then decide the parent's own update: the parent row is updated when
     * that exam exists on req. Otherwise, for a curve exam, the child is also marked on the parent
     * tube, and the parent row on that tube changes only when the whole group is pending.
     */
    private void atualizaSituacaoDesmembrado(java.sql.Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, String req) throws java.sql.SQLException {
        ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo);        
        String exPai = null;
        String exMcoPai = null;
        
        for (ExameMaterial e : exaPai) {
           
            exPai = e.getNomeExame();
            exMcoPai = e.getCodigoMaterial();
            
            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exa_codigo, mco_codigo, rec_codigo, situacao);
        }

        if (!Funcoes.textoVazio(exPai) && !Funcoes.textoVazio(exMcoPai)) {
            
            if (BDUtil.existeExame(fil_codigo, int_codigo, req, exPai, exMcoPai, rec_codigo)) {                
                atualizaSitExame(st, fil_codigo, req_codigo, rec_codigo, exPai, exMcoPai, int_codigo, rack, situacao, req_codigo);                
            } else if (BDUtil.isExameCurva(fil_codigo, int_codigo, exPai, exMcoPai)) {
                
                // The parent tube for curve exams is looked up here. When it is null, the group
                // check is skipped and only the child update above is attempted.
                String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exPai, exMcoPai);
            
                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exPai, exMcoPai, exa_codigo, mco_codigo, tuboPai, situacao);
                
                if (tuboPai != null && BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exPai, exMcoPai, tuboPai)) {
                   atualizaSitExame(st, fil_codigo, req_codigo, tuboPai, exPai, exMcoPai, int_codigo, rack, situacao, req_codigo);                    
                }
                
            }
        }
    }

    private void testeResultado(String req, String posRack) {
        StringBuilder tmp = new StringBuilder();
        // Control characters are written as bracketed names, and TestesInterface.arruma turns them
        // into the raw text that parse expects.
        tmp.append("[SOH][LF]08[SP]JALIS[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]10[LF][STX][LF]50[SP]0063[SP]010005385004[SP]R[SP]V1[SP]G1[LF][ETX][LF][EOT][LF]");
        parse(TestesInterface.arruma(tmp.toString()));
    }
   
    
    
}
