/*
 * Receives Urivision 720 urine strip printouts from the serial port and writes their results to
 * the database. dataChanged cuts a finished printout out of the port buffer and hands it to parse,
 * which splits it into lines at DELIMITADOR and takes the request number from the ID line.
 * parseResults then splits that number into fil_codigo, req_codigo and rec_codigo by the digit
 * counts in ParametrosGerais. It translates each result line through validaParametroExame into two
 * keyed values and passes them to atualizarDadosExame. parse commits on success and rolls back on
 * failure, and the code fields stay on the instance until limpaDadosRequisicao clears them after a
 * timeout handled by fcTimedOut.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urivision720;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe que realiza o recebimento dos resultados do equipamento Urivision 720
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /** Nome do exame */
    protected final String NOME_EXAME = "URI";

    /** Tempo de espera do equipamento */
    public static final int EQUIP_TIMEOUT = 5000;

    /**
     * Variável para definir se o exRequisicao é apoiado.
     **/
    public boolean exr_codigoapoiado = false;

    /** Thread de recebimento dos dados */
    private ThreadRecebimento threadRecebimento;

    /** variáveis referente ao recebimento dos dados do paciente **/
    protected String int_codigo;
    /**
     * parseResults writes these codes, and they stay set between messages; int_codigo is set by
     * parseResults too.
     */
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

    /**
     * fcTimedOut calls abortarRecepcao only when frame is non-null, and limpaDadosRequisicao sets
     * frame back to null.
     */
    protected String acao;
    protected String frame;

    /**
     * This is a line feed followed by a carriage return. parse passes it to String.split as a
     * regular expression, which matches these two characters literally, and getMsgEnd returns the
     * same text.
     */
    public final String DELIMITADOR = '\n' + "" + '\r' + "";
    /**
     * Matches an optional minus sign, digits, any number of ".digits" groups and an optional
     * ",digits" tail, for example "0.1" or "-2,5". parseResults appends "mg/dL" to it to find
     * values whose unit can be cut off.
     */
    private final String NUMERO = "\\-?\\d+(\\.\\d+)*(\\,\\d+)?";

    /**
     * Constructor da classe. Inicia a thread de recebimento dos dados.
     */
    public InterfaceListener() {
        super();

        // The thread is started at construction so that queued messages are processed without a
        // further call.
        threadRecebimento = new ThreadRecebimento(this);
        threadRecebimento.start();
    }

    /**
     * Ao receber um caractere especial
     */
    public void handShakeCharReceived(char c) {
        try {
            // Only the NUL character is listed, and it does nothing, so every handshake character
            // is ignored.
            switch (c) {
                case '\0':
                    break;
            }
        } catch (Exception ex) {
            // On failure the error is logged, the user sees a message for 5000, and the listener
            // returns to idle.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada(
                    "Erro ao estabelecer comunicação com o equipamento.", 1,
                    5000);
            setIdle();
        }
    }

    /**
     * Ao receber dados, retira a mensagem completa do buffer e realiza o parse. Se não houver
     * mensagem completa e estiver em recepção, aguarda o próximo frame.
     */
    public void dataChanged() {
        try {
            // The preferred end marker is a line feed, three LINE values and a carriage return.
            String deli = '\n' + LINE + LINE + LINE + '\r';
            String message = getPortaCOM().removeInputString(deli);
            // If nothing ends with that marker, the buffer is tried again with "SERIE" as the
            // marker, the text of the series-number line near the end of a printout, as teste
            // shows.
            if (Funcoes.textoVazio(message)) {
                message = getPortaCOM().removeInputString("SERIE");
            }

            // A non-empty message is parsed. Otherwise, during reception, the RX state is renewed
            // so the rest of the printout can still arrive.
            if (!message.equals(""))
                parse(message);
            else if (isRX())
                aguardarProximoFrame();

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
            try {
                // Rolls back whatever was written before the failure; a failure of the rollback
                // itself is ignored.
                Conexao.anulaSQL();
            } catch (SQLException f) {
            }
        }
    }

    /**
     * Adiciona a mensagem à lista de recebimento e reinicia a thread, se necessário.
     */
    private void addListaRecebimento(String message) {
        // Queues the message on the current thread, then makes sure a live thread will process it.
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A dead thread, or one that already found the list empty, cannot take more, so its pending messages move to a new thread and none are
     * lost.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted()
                || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {

            // A Java Thread can be started only once, so the pending messages of a finished thread
            // are copied into a new instance before it is started.
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento(this);
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null)
                threadRecebimento.start();
        }
    }

    /** Delimitadores da mensagem recebida */
    public String getMsgEnd() {
        // Line feed plus carriage return, the same marker that parse splits on.
        return DELIMITADOR + "";
    }

    public String getMsgStart() {
        // ASCII STX (code 2) marks the start of a message.
        return (char) 2 + "";
    }

    /**
     * Recebe a mensagem do equipamento.
     */
    public String parse(String message) {
        String retorno = null;
        String checksum = null;
        String requisicao = "";
        String ID = "ID";
        ArrayList<String> fields = new ArrayList<String>();
        // Splitting on line feed plus carriage return yields one printed line per element, for
        // example "URO\tNORM    0.1mg/dL".
        String mensagem[] = message.split(DELIMITADOR);

        for (int i = 0; i < mensagem.length; i++) {
            // coleta o numero da requisicao que esta em uma propriedade separada
            if ((mensagem[i].indexOf(ID) > -1) && (!mensagem[i].contains("CTRL"))) {
                // The request line is the one that holds "ID" without "CTRL". Everything from "ID"
                // on is kept and stripped to digits, so "ID(12345)" gives "12345", and a later
                // matching line overwrites an earlier one.
                requisicao = mensagem[i].substring(mensagem[i].indexOf(ID), mensagem[i].length());
                requisicao = StringUtil.removeCaracteresNaoNumericos(requisicao.replaceAll("\n", "")
                        .trim());
            }

            // Every line, including the ID line, is passed on, and parseResults skips the ones
            // that carry no result.
            fields.add(mensagem[i]);
        }

        if (fields == null || fields.isEmpty())
            return "Erro ao realizar parse dos dados recebidos";

        try {
            // A null result means parseResults has already reported the problem as an exception
            // event, so parse returns an empty string rather than a second error.
            retorno = parseResults(fields, requisicao);
            if (retorno == null)
                return "";
            else if (retorno.startsWith("Erro"))
                return retorno;

            // confirma a inserção dos dados
            Conexao.arquivaSQL();
            // The commit above runs before this refresh request with its 2000 wait. An
            // SQLException from the commit lands in the catch below.
            RefreshTimer.waitAndRefresh(this, 2000);
            return retorno;
        } catch (SQLException ex) {
            // Reached when the commit fails, or when Conexao.getStatement or anulaSQL fails inside
            // parseResults, because parseResults catches its other exceptions itself.
            ErrorLogger.mostraMensagem(null,
                    "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(),
                    ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao inserir resultados recebidos ao banco de dados";
            } catch (SQLException f) {
                ErrorLogger.mostraMensagem(null, f.getMessage(), f.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
        }
    }

    /**
     * Parse dos resultados da mensagem recebida
     * 
     * @return null caso a requisição ou o exame não sejam localizados; vazio caso contrário
     * @throws SQLException
     */
    private String parseResults(ArrayList<String> fields, String requisicao)
            throws SQLException {
        // Both statements are opened before the try, so a failure here propagates to parse. Once
        // opened, they are closed in the finally block on every path.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {

            final String DATA = "Data:";
            final String DATA_INGLES = "Date:";
            final String DATAESPACO = "Data :";
            final String DATA_INGLES_ESPACO = "Date :";
            final String ENFERMARIA = "Emfermaria:";
            final String ENFERMARIA_INGLES = "Ward:";
            final String NOME = "Nome:";
            final String NOME_INGLES = "Name:";

            final int INDEX_COPIA = 5;

            String resultado = "";

            // An empty or non-numeric request number, such as when no ID line arrived, stops here
            // and is reported as an exception event.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {

                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }

            // The number is padded with '0' up to the total of the three configured digit counts
            // and then cut by position. With counts 2, 8 and 2, "011234567802" gives fil_codigo
            // "01", req_codigo "12345678" and rec_codigo "02".
            requisicao = StringUtil.preencheString(requisicao.trim(),
                    ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao()
                            + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = requisicao.substring(requisicao.length()
                    - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                    requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

            // Looked up from the split codes before the results are read, then passed on to
            // getReqExameLIS, BDUtil.getCodigoEvtevex and atualizarDadosExame.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            Map<String, Object> urina = new HashMap<String, Object>();
            // The padded request number travels with the results under the key "ID".
            urina.put("ID", requisicao);

            for (String field : fields) {
                // Line feeds are removed before the checks, so a line that held only a line feed
                // counts as empty.
                field = field.replaceAll("\n", "");
                if (Funcoes.textoVazio(field))
                    continue;

                // The sequence-number line and the date line, which holds "//", carry no result.
                if (field.contains("N_SEQ"))
                    continue;
                else if (field.contains("//"))
                    continue;

                // se o campo for o campo da requisicao, entao nao faz nada
                if (field.indexOf("ID") > -1) {
                    // parse has already taken the request number from this line.
                    continue;
                }
                // coleta somente o nome
                String campo = field.substring(0, 4).trim();

                // Converte os nomes dos campos recebidos no equipamento para os
                // nomes utilizados no sistema
                String[] camposTraduzido = validaParametroExame(campo);

                // The abbreviation is the first four characters, trimmed, so "URO\tNORM" gives
                // "URO" and " pH\t..." gives "pH". A non-empty line shorter than four characters
                // throws, and the catch below turns that into a rollback. Unknown abbreviations
                // map to an empty array and are skipped.
                if (camposTraduzido.length > 1) {
                    String[] campos = field.split("\t");
                    // The text after the first tab is trimmed and split at single spaces, and the
                    // first and last pieces are kept. So "URO\tNORM    0.1mg/dL" gives "NORM" and
                    // "0.1mg/dL", and "GLI\t   -       NEG  " gives "-" and "NEG".
                    String[] resultados = campos[1].trim().split(" ");
                    String resultadoQualitativo = resultados[0];
                    String resultadoQuantitativo = resultados[resultados.length - 1];

                    // removendo "mg/dL" de campos numéricos
                    if (resultadoQuantitativo.matches(NUMERO + "mg/dL"))
                        resultadoQuantitativo = resultadoQuantitativo.substring(0,
                                resultadoQuantitativo.length() - "mg/dL".length());

                    // Troca . por ,
                    if (campo.equals("p.H") || campo.equals("pH") || campo.equals("DEN")
                            || campo.equals("SG2"))
                        resultadoQuantitativo = resultadoQuantitativo.replaceAll("\\.", ",");

                    // guarda o resultado no hashmap
                    urina.put(camposTraduzido[0], resultadoQualitativo);
                    // The qualitative value goes under the first translated name and the
                    // quantitative one under the second, and a repeated abbreviation overwrites
                    // earlier values. For example, "0.1mg/dL" matches NUMERO plus "mg/dL" and
                    // becomes "0.1", "250RBC/uL" is kept unchanged, and the pH value "6.5" becomes
                    // "6,5".
                    urina.put(camposTraduzido[1], resultadoQuantitativo);
                }

            }

            // Obtendo da requisicao o codigo do exame
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo,
                    NOME_EXAME);
            // Without a matching exam nothing is written, and null tells parse to return an empty
            // string; the finally block still closes the statements.
            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
                return null;
            }

            // The mco_codigo declared here is a local variable that shadows the field of the same
            // name.
            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();

            // The exam is looked up with the codes read from the device; only after that may they
            // be replaced for the update.
            if (exr_codigoapoiado) {
                String codigoEvtevex[] = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo,
                        int_codigo, exa_codigo, mco_codigo);
                if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1])
                        && !Funcoes.textoVazio(codigoEvtevex[2])) {
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }
            }

            // realiza o update no banco de dados
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo,
                    mco_codigo, int_codigo, urina);
        } catch (Exception ex) {
            // Any other failure, including a malformed result line, is logged and rolled back
            // here. It comes back as a string starting with "Erro", which parse returns without
            // committing.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
            Conexao.anulaSQL();
            return "Erro ao inserir resultados recebidos ao banco de dados";
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        return "";
    }

    private String[] validaParametroExame(String campo) {
        // Translates a device abbreviation into the pair of names used for its qualitative and
        // quantitative values; "SNG" and "SAN" map to the same pair, as do "pH" and "p.H".
        switch (campo) {
            case "URO":
                return new String[] { "URO", "URO2" };
            case "GLI":
                return new String[] { "GLI", "GLU2" };
            case "CET":
                return new String[] { "CET", "KET2" };
            case "BIL":
                return new String[] { "BIL", "BIL2" };
            case "SNG":
            case "SAN":
                return new String[] { "SAN", "BLD2" };
            case "PRO":
                return new String[] { "PRO", "PRO2" };
            case "NIT":
                return new String[] { "NIT", "NIT2" };
            case "pH":
            case "p.H":
                return new String[] { "p.H", "PH2" };
            case "DEN":
                return new String[] { "DEN", "SG2" };
            case "LEU":
                return new String[] { "LEU", "LEU2" };
            default:
                return new String[] {};
        }
    }

    /**
     * Returns null for any arguments; this listener sends no request to the device.
     */
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
            String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {

        return null;
    }

    private void limpaDadosRequisicao() {
        // int_codigo, pac_exames and acao keep their values.
        frame = null;
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
    }

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        // Pauses for 5000 after a transmission timeout, longer than the 3000 used after a
        // reception timeout.
        setPausa(5000);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1,
                5000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    private void aguardarProximoFrame() throws Exception {
        // Renews the reception state for 5000 while a status message, shown for 10000, tells the
        // user that data is coming.
        setRX(5000);
        fireMensagemEnviada("Recebendo dados...", 0,
                10000);
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        // A timeout in TX aborts the transmission. In RX it aborts reception only if a frame was
        // started; otherwise, as in any other state, the listener goes idle.
        try {
            if (isTX())
                abortarTransmissao();
            else if (isRX())
                if (frame != null)
                    abortarRecepcao();
                else
                    setIdle();
            else
                setIdle();
        } catch (Exception ex) {
            // If aborting fails, the request data is cleared and the state is forced to idle.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    @Override
    public void teste() {
        // Builds a sample printout in the layout that parseResults expects: a sequence line, a
        // date line, one "ABBR\tqualitative ... quantitative" line per parameter, then the ID and
        // series lines. equipamento.arruma converts the bracketed tokens.
        StringBuilder buff = new StringBuilder();
        buff.append(this.equipamento.arruma("[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // N_SEQ
        buff.append(this.equipamento.arruma("N_SEQ("));
        buff.append(this.equipamento.arruma("0434)[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // Data
        buff.append(this.equipamento.arruma("//20[SP][SP][SP][SP][SP]"));
        buff.append(this.equipamento.arruma("[SP]::[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // URO 0.1mg/dL
        buff.append(this.equipamento.arruma("URO\tNORM[SP][SP][SP]"));
        buff.append(this.equipamento.arruma("[SP]0.1mg/d"));
        buff.append(this.equipamento.arruma("L[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // GLI -
        buff.append(this.equipamento.arruma("GLI\t[SP][SP][SP]-[SP][SP][SP][SP][SP]"));
        buff.append(this.equipamento.arruma("[SP][SP]NEG[SP][SP][LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // CET -
        buff.append(this.equipamento.arruma("CET\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // BIL -
        buff.append(this.equipamento.arruma("B"));
        buff.append(this.equipamento.arruma("IL\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NE"));
        buff.append(this.equipamento.arruma("G[SP][SP][LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // PRO +
        buff.append(this.equipamento.arruma("PRO\t[SP][SP][SP]+[SP][SP][SP]"));
        buff.append(this.equipamento.arruma("[SP][SP]30mg/dL[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // NIT 
        buff.append(this.equipamento.arruma("NIT\t[SP]"));
        buff.append(this.equipamento.arruma("[SP][SP][SP][SP][SP][SP][SP]NEGATIVO[LF]"));
        buff.append(this.equipamento.arruma(""));
        buff.append(this.equipamento.arruma("[CR]"));
        // pH 6.5
        buff.append(this.equipamento.arruma("[SP]pH\t[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]"));
        buff.append(this.equipamento.arruma("6.5[SP][SP][LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // SNG 250 
        buff.append(this.equipamento.arruma("SNG\t[SP]+++[SP][SP][SP]250RBC"));
        buff.append(this.equipamento.arruma("/uL[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // DENSITY 1.000
        buff.append(this.equipamento.arruma("DEN\t[SP][SP][SP][SP][SP][SP][SP]"));
        buff.append(this.equipamento.arruma("[SP][SP][SP]1.000[SP][LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        // LEU 
        buff.append(this.equipamento.arruma("LEU\t[SP]"));
        buff.append(this.equipamento.arruma("[SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]"));
        buff.append(this.equipamento.arruma(""));
        //Linha em baixo
        buff.append(this.equipamento.arruma("[LINE]"));
        buff.append(this.equipamento.arruma("[CR]"));
        buff.append(this.equipamento.arruma("ID(0100064147"));
        buff.append(this.equipamento.arruma("11[NUL])[LF]"));
        buff.append(this.equipamento.arruma("[CR]"));
        buff.append(this.equipamento.arruma("N.[SP]SERIE(1"));
        buff.append(this.equipamento.arruma("8010058)[LF]"));
        buff.append(this.equipamento.arruma("[LINE]"));
        buff.append(this.equipamento.arruma("[CR]"));
        buff.append(this.equipamento.arruma(""));
        buff.append(this.equipamento.arruma(""));
        PortaCOM porta = new PortaCOM();
        porta = (PortaCOM) getPortaCOM();
        // The sample is handed to the port's read method rather than to parse, so it comes in
        // through the port the way device data does.
        porta.read(buff.toString(), 0);
    }
}
