/*
 * Decodes result frames from the Mek-7300K analyzer that arrive on a serial port and writes them
 * to the lab database. dataChanged takes each chunk that starts with STX off the port and queues
 * it on a ThreadRecebimento built with this listener. parse drops the framing bytes, splits the
 * text on carriage returns and hands the fields to parseRecord. parseRecord splits the sample code
 * into branch, request and tube parts, maps fields 23 to 44 to named results and collects flags
 * from marker characters and from '+' fields. It then updates each exam of the request through one
 * shared pair of statements. The two lookup maps are filled in the constructor and are only read
 * afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek7300k;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Index of the sample-code field once the frame is split on CR; parse reads it.
     */
    private static final int REQUISICAO = 22;
    /**
     * Maps each one-character marker that a result value may carry to the text added to the flag
     * list; getFlags looks entries up by the FLAG_TYPE constants.
     */
    private Map<String, String> flag = new HashMap<String, String>();
    public static final String FLAG_TYPE_HIGH = "H";
    public static final String FLAG_TYPE_LOW = "L";
    public static final String FLAG_TYPE_VALOR_FORA_DO_PADRAO = "*";
    public static final String FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS = "C";
    /**
     * Passed to setRX by aguardarProximoFrame while a frame is still incomplete.
     */
    protected int TIME_RX = 15000;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento(this, 5000);
    /**
     * Maps frame field positions 46 to 75 to the description reported when that field holds "+";
     * only trataFlags reads it.
     */
    private Map<Integer, String> flags = new HashMap<Integer, String>();

    /**
     * Fills both lookup maps; the shown code does not change them after construction.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public InterfaceListener() {
        flag.put(FLAG_TYPE_HIGH, "High");
        flag.put(FLAG_TYPE_VALOR_FORA_DO_PADRAO, "O resutlado está fora do valor normal");
        flag.put(FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS, "PLT podem estar coaguladas");
        flag.put(FLAG_TYPE_LOW, "Low");

        flags.put(46, "Leucocitose");
        flags.put(47, "Leucopenia");
        flags.put(48, "Neutrofilia");
        flags.put(49, "Neutropenia");
        flags.put(50, "Linfocitose");
        flags.put(51, "Linfopenia");
        flags.put(52, "Monocitose");
        flags.put(53, "Eosinofilia");
        flags.put(54, "Basofilia");
        flags.put(55, "Blastos");
        flags.put(56, "Granulócitos Imaturos");
        flags.put(57, "Desvio à Esquerda");
        flags.put(58, "Linfócitos atípicos");
        flags.put(59, "Hemólise ruim");
        flags.put(60, "Pequena célula nucleada");
        flags.put(61, "Interferência Ly-Mo");
        flags.put(62, "Interferência Ne-No");
        flags.put(63, "Dados de reserva 2");
        flags.put(64, "Eritrocitose");
        flags.put(65, "Anemia");
        flags.put(66, "Anisocitose");
        flags.put(67, "Microcitose");
        flags.put(68, "Macrocitose");
        flags.put(69, "Hipocromia");
        flags.put(70, "MCHC anormal");
        flags.put(71, "Dados de reserva 10");
        flags.put(72, "Trombocitose");
        flags.put(73, "Trombocitopenia");
        flags.put(74, "Grumos PLT");
        flags.put(75, "Interferência PLT-RBC");

    }

    /**
     * Turns one split frame into database updates. An exception after the statements are opened,
     * including an index or substring failure from a short frame or code, lands in the catch,
     * which calls Conexao.anulaSQL and reports the code as unidentifiable.
     */
    @SuppressWarnings("empty-statement")
    protected void parseRecord(String codRequisicao, String[] lines) throws Exception {

        // Both statements are opened before any check, so the finally always has them to close;
        // every atualizarDadosExame call below reuses them.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            if (codRequisicao == null) {
                return;
            }

            int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String req_codigo = null;
            // Field 0 is the header. Field 4 feeds the EXP skip rule, getIntCodigo, getReqExameLIS
            // and the error text.
            String dadoCabecalho = lines[0].trim();
            String email_alternativo = lines[4].trim();

            req_codigo = this.getCodigoApoiado(codRequisicao);
            //Se lines[0] = "EXP" e lines[4] vazio, desconsidera o registro
            if (Funcoes.textoVazio(email_alternativo) && !Funcoes.textoVazio(dadoCabecalho) && dadoCabecalho.equalsIgnoreCase("EXP")) {
                return;
            }

            // Splits the code by the configured digit counts. With 2 branch digits and 8 request
            // digits, "010002532801" gives fil "01", req "00025328" and rec "01", and rec takes
            // whatever follows. A code shorter than branch plus request digits throws here and the
            // catch reports it.
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

            // If any part is not numeric the record stops here with a message naming all three
            // parts, and nothing is written.
            if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)) {
                this.fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo));
                return;
            }
            String int_codigo = "";
            Map<String, Object> dados = null;

            // trataPadrao builds a fresh map and does not read the argument passed in.
            dados = trataPadrao(lines, dados);

            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, email_alternativo);
            // trataFlags reads the '+' fields. getFlags, on the next line, also strips marker
            // characters out of the dados values in place, so it has to run before dados is
            // stored.
            List<String> listaFlags = trataFlags(lines);

            List<String> flags = getFlags(dados);

            // Only value flags go into the "flag" entry, each followed by a space, for example
            // "hgb = High rdw = Low ". The '+' flags are appended to the list afterwards, so they
            // reach atualizarDadosExame but not this entry.
            if (!flags.isEmpty()) {
                StringBuilder strFlags = new StringBuilder();

                for (String str : flags) {
                    strFlags.append(str).append(" ");
                }
                dados.put("flag", strFlags.toString());
            }

            if (!listaFlags.isEmpty()) {
                flags.addAll(listaFlags);
            }
            if (dados == null) {
                this.fireExcecaoEncontrada(new StringBuilder("Tipo do resultado recebido não existe ou não interfaceado").toString());
                return;
            }

            // An empty int_codigo stops the record before any exam is looked up.
            if (Funcoes.textoVazio(int_codigo)) {
                this.fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo)
                        .append(" ").append(rec_codigo).append(" - ").append("Requisição não encontrada ou não interfaceada!").toString());
                return;
            }

            // A null here means no exam matched. Nothing is written in that case, and the message
            // quotes field 4.
            ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, email_alternativo);
            if (exame != null) {
                // Every exam of the request gets the same data map and flag list.
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

                for (BDExame e : exames) {
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados, flags);
                }
                this.fireAtualizarTabela();

                // This runs only after all exams are updated. An exception in any update skips it,
                // and the catch calls anulaSQL instead.
                Conexao.arquivaSQL();
            } else {
                this.fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo)
                        .append(" ").append(rec_codigo).append(" - ").append("Exame não existe ou não esta interfaceado (int: " + (int_codigo == null ? "-1" : int_codigo) + ", type: " + lines[4] + ")").toString());
            }

        } catch (Exception e) {
            // A failure inside anulaSQL is swallowed so that the report below still fires.
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
            }
            this.fireExcecaoEncontrada(String.format("Não foi possível identificar a requisição %s ", codRequisicao));
        } finally {

            // Runs on every path, including the early returns above.
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Checks each position held in flags. The length test skips positions beyond a short frame
     * instead of throwing. Only an exact "+" after trimming counts; any other content, blank
     * included, adds nothing.
     */
    private List<String> trataFlags(String[] lines) {

        List<String> listaFlags = new ArrayList<String>();

        for (Integer pos : flags.keySet()) {
            if ((lines.length > pos) && lines[pos].trim().equals("+")) {
                listaFlags.add(flags.get(pos));
            }
        }
        return listaFlags;
    }

    //devolve o código recebido sem alteração
    private String getCodigoApoiado(String codRequisicao) {
        return codRequisicao;
    }

    /**
     * Scans every value for the markers H, *, L and C. For each one found, it cuts the value at
     * that marker and adds "name = description", where name is the key up to its first underscore.
     * For example, key "rdw_cv" with "11,7H" becomes "11,7" and adds "rdw = High". Each cut is
     * taken from the original value, so when two markers appear the later check's cut is kept.
     * Every value must be a String, as trataPadrao stores. Replacing values of existing keys
     * leaves the key set unchanged, so writing during the loop does not disturb the iteration.
     */
    protected List<String> getFlags(Map<String, Object> dados) {
        String nome;
        String valor;
        List<String> flags = new ArrayList<String>();
        for (String key : dados.keySet()) {
            valor = (String) dados.get(key);
            nome = key;

            if (key.contains("_")) {
                nome = key.substring(0, key.indexOf("_"));
            }

            if (valor.contains(FLAG_TYPE_HIGH)) {
                dados.put(key, valor.substring(0, valor.indexOf(FLAG_TYPE_HIGH)));
                flags.add(nome + " = " + flag.get(FLAG_TYPE_HIGH));
            }

            if (valor.contains(FLAG_TYPE_VALOR_FORA_DO_PADRAO)) {
                dados.put(key, valor.substring(0, valor.indexOf(FLAG_TYPE_VALOR_FORA_DO_PADRAO)));
                flags.add(nome + " = " + flag.get(FLAG_TYPE_VALOR_FORA_DO_PADRAO));
            }
            if (valor.contains(FLAG_TYPE_LOW)) {
                dados.put(key, valor.substring(0, valor.indexOf(FLAG_TYPE_LOW)));
                flags.add(nome + " = " + flag.get(FLAG_TYPE_LOW));
            }
            if (valor.contains(FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS)) {
                dados.put(key, valor.substring(0, valor.indexOf(FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS)));
                flags.add(nome + " = " + flag.get(FLAG_TYPE_PLT_PODEM_ESTAR_COAGULADAS));
            }
        }
        return flags;
    }

    /**
     * Reads fields 23 to 44 into named results, replacing each '.' with ',' and then trimming, so
     * " 4.4  " becomes "4,4". The frame needs at least 45 fields or this throws, and parseRecord's
     * catch then reports it.
     */
    public Map<String, Object> trataPadrao(String lines[], Map<String, Object> dados) throws Exception {
        dados = new HashMap<String, Object>();

        dados.put("leucocitos", lines[23].replaceAll("\\.", ",").trim());
        dados.put("neutrofilo_percentual", lines[24].replaceAll("\\.", ",").trim());
        dados.put("linfocitos_tipicos_percentual", lines[25].replaceAll("\\.", ",").trim());
        dados.put("monocitos_percentual", lines[26].replaceAll("\\.", ",").trim());
        dados.put("eosinofilos_percentual", lines[27].replaceAll("\\.", ",").trim());
        dados.put("basofilos_percentual", lines[28].replaceAll("\\.", ",").trim());
        dados.put("granulocitos_percentual", lines[29].replaceAll("\\.", ",").trim());

        dados.put("linfocitos_tipicos_contagem", lines[30].replaceAll("\\.", ",").trim());
        dados.put("monocitos_contagem", lines[31].replaceAll("\\.", ",").trim());
        dados.put("eosinofilos_contagem", lines[32].replaceAll("\\.", ",").trim());
        dados.put("basofilos_contagem", lines[33].replaceAll("\\.", ",").trim());

        dados.put("hemacias", lines[34].replaceAll("\\.", ",").trim());
        dados.put("hgb", lines[35].replaceAll("\\.", ",").trim());
        dados.put("hct", lines[36].replaceAll("\\.", ",").trim());
        dados.put("vcm", lines[37].replaceAll("\\.", ",").trim());
        dados.put("hcm", lines[38].replaceAll("\\.", ",").trim());
        dados.put("chcm", lines[39].replaceAll("\\.", ",").trim());
        dados.put("rdw_cv", lines[40].replaceAll("\\.", ",").trim());

        dados.put("plaquetas", lines[41].replaceAll("\\.", ",").trim());
        dados.put("pct", lines[42].replaceAll("\\.", ",").trim());
        dados.put("vpm", lines[43].replaceAll("\\.", ",").trim());
        dados.put("pdw", lines[44].replaceAll("\\.", ",").trim());

        return dados;
    }

    /**
     * Expects a message with one leading and one trailing framing character; a one-character
     * message is rejected. The rest must contain a CR, and field 22 is taken as the sample code.
     * An empty return means the record went to parseRecord; any other text is an error message.
     * Any exception, including a frame with fewer than 23 fields, is logged, the listener is set
     * idle and anulaSQL is called.
     */
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            int pos = message.length() - 1;
            String ret = null;

            if (pos == 0) {
                this.fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!", message));
                return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
            }
            // Drops the first and last character: "\2A\rB\3" becomes "A\rB".
            message = message.substring(1, pos);
            String msg[] = message.split(String.valueOf('\r'));
            int i = 0;

            // dados recebidos são convertidos e salvos no BD
            int indexCr = message.indexOf(String.valueOf('\r'));
            if (indexCr == -1 || msg.length < 0) {
                this.fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!", message));
                return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
            }

            String codRequisicao = msg[REQUISICAO].trim();

            // Passes when the code is numeric or not blank; parseRecord checks the digits of each
            // part itself.
            if (Funcoes.isNumeric(codRequisicao) || !Funcoes.textoVazio(codRequisicao)) {

                parseRecord(codRequisicao, msg);

                ret = "";
            } else {
                this.fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: Tamanho do bloco incorreto (%s)!", message));
                ret = "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
                return ret;
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), String.format("AbstractABXInterfaceamento: parse messsage=\"%s\"", message));
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractABXInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    /**
     * Sends nothing for this device: no order text is built and null is returned.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        return null;
    }

    /**
     * Simulates a received frame by passing STX, a header, the sample code, result values and ETX
     * to the port's read one chunk at a time. Each chunk goes through TestesInterface.arruma
     * first. Values with a trailing L carry the Low marker.
     */
    @Override
    public void teste() {

        String log = TestesInterface.arruma("[STX]24/02/01[CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]010002532801[CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]4.4[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("32.1[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]7.2[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("55.7[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]4.3[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]0.7[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]1.4[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]0.3[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]2.5[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]0.2[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]0.0[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("5.47[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("15.2[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("47.2[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("86.3[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("27.8L[SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("32.2[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("11.7[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]184[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("0.12L[SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[SP]6.3L[SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("16.8[SP][SP][CR]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());

        log = TestesInterface.arruma("[ETX]");
        ((PortaCOM) this.getPortaCOM()).read(log, log.length());
    }

    /**
     * A timeout only returns the listener to idle.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        setIdle();
    }

    /**
     * Asks the port for input ending with getMsgEnd. An empty result, or one that does not start
     * with STX, is treated as a frame still arriving: the receive timer is rearmed and a progress
     * message is shown. Otherwise the frame is queued for the receiving thread.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(this.getMsgEnd());
            if (message.equals("") || !message.startsWith(this.getMsgStart())) {
                aguardarProximoFrame();
            } else {
                addListaRecebimento(message);

                // addListaRecebimento has already restarted the thread; this call returns at once
                // whenever that thread is still running.
                this.restartThreadRecebimento();

            }
        } catch (final Exception ex) {
            //Exceções oriundas da thread de leitura (não do AWT) devem 
            //ser lançadas na thread do AWT usando o invokelater
            Runnable run = new Runnable() {

                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: evento de dados recebidos");
                    fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
                }
            };
            SwingUtilities.invokeLater(run);
            try {
                // anulaSQL runs on the reading thread, not inside the deferred Runnable.
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Queues the message before restarting, so a replacement thread copies it along with the older
     * pending ones.
     */
    protected void addListaRecebimento(String message) {
        this.threadRecebimento.addListaRecebimento(message);

        restartThreadRecebimento();
    }

    /**
     * A running thread drains the queue itself, so nothing is done. A thread that has finished,
     * already found its queue empty or was never started cannot take it, so its pending messages
     * move to a new ThreadRecebimento, which is then started. The thread built with the field is
     * never started; the first call replaces it.
     */
    protected void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }

        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            // The replacement uses the one-argument constructor, unlike the initial field value
            // built with 5000.
            threadRecebimento = new ThreadRecebimento(this);
            this.threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }

    }

    /**
     * Handshake characters are ignored; this device relies only on the STX/ETX framing checked in
     * dataChanged.
     */
    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public String getMsgEnd() {
        // ETX (code 3) ends a frame.
        return String.valueOf('\3');
    }

    @Override
    public String getMsgStart() {
        // STX (code 2) starts a frame; dataChanged does not queue input that does not begin with
        // it.
        return String.valueOf('\2');
    }

    /**
     * Called while a frame is incomplete: rearms the receive timer with TIME_RX and shows a status
     * message with level 0 and 10000 as its last argument.
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        this.fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }
}
