/*
 * Receives urine strip reports from a serial device, turns each into a map of result values and
 * stores them against the laboratory request they name. dataChanged takes complete reports from
 * the port and hands them to parse, which finds the request code and passes every line to
 * parseResults. parseResults splits that code into filial, request and tube parts, keeps the lines
 * whose leading code validaParametroExame knows, looks up the exam and writes the map through
 * atualizarDadosExame. After a successful write, parse archives the SQL and schedules a refresh.
 * The request fields are shared state, set by parseResults and cleared by limpaDadosRequisicao
 * when fcTimedOut aborts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urivision;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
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

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Exam name passed to getIntCodigo and getReqExameLIS, so lookups only touch this interface's
     * records.
     */
    protected final String NOME_EXAME = "URI";

    /**
     * Serves both as the pause after a transmission timeout and as the display time of the message
     * shown for it.
     */
    public static final int EQUIP_TIMEOUT = 5000;

    /**
     * When true, parseResults asks BDUtil for replacement filial, request and tube codes before
     * saving.
     */
    public boolean exr_codigoapoiado = false;
    private ThreadRecebimento threadRecebimento;
    /**
     * Request codes are set by parseResults from the ID line and reset by limpaDadosRequisicao,
     * which leaves int_codigo untouched.
     */
    protected String int_codigo;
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
    protected String acao;
    protected String frame;// guarda ultimo frame recebido
    /**
     * Line feed followed by carriage return: parse splits reports into lines on it, and getMsgEnd
     * returns it.
     */
    public final String DELIMITADOR = new StringBuilder(String.valueOf('\n')).append(String.valueOf('\r')).toString();
    private final String NUMERO = "\\-?\\d+(\\.\\d+)*(\\,\\d+)?";

    public InterfaceListener() {

        // The receiving thread is created and started together with the listener, before any data
        // arrives.
        threadRecebimento = new ThreadRecebimento(this);
        threadRecebimento.start();

    }

    /**
     * The action depends on state: a transmission is aborted with a pause and a message; a
     * reception with a partial frame is aborted with a shorter silent pause; a reception without a
     * frame, or no wait at all, just returns to idle.
     */
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                abortarTransmissao();
            }
            else if (isRX()) {
                if (frame != null) {
                    abortarRecepcao();
                }
                else {
                    setIdle();
                }
            }
            else {
                // se nao estiver esperando resposta nao faz nada
                setIdle();
            }
        }
        catch (Exception ex) {
            // Any failure while aborting still clears the request data and forces idle, so the
            // listener does not stay in TX or RX.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();

            setIdle();
        }
    }

    @Override
    public void dataChanged() {
        try {
            // Port input is taken up to three consecutive LF-CR pairs, while parse later splits
            // lines on a single pair.
            String deli = "\n" + '\r' + "\n" + '\r' + "\n" + '\r';
            String message = getPortaCOM().removeInputString(deli);

            // se o frame recebido nao está vazio e tem mensagem completa
            if (!message.equals("")) {
                parse(message);
            }
            else {// se a mensagem está vazia e o equipamento aguarda proximo frame
                if (isRX()) {
                    // An empty read during reception re-arms the receive wait instead of treating
                    // it as an error.
                    aguardarProximoFrame();
                }
            }
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);

            // Pending SQL is discarded after a failed read; an error while discarding is ignored.
            try {
                Conexao.anulaSQL();
            }
            catch (SQLException e) {
            }
        }
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * Recria a thread de recebimento, mantendo a lista pendente, caso ela tenha terminado ou já tenha achado a lista vazia.
     */
    private void restartThreadRecebimento() {

        if (threadRecebimento == null || threadRecebimento.isInterrupted()
                || (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()))) {

            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento(this);
                threadRecebimento.addListaRecebimentos(lista);

            }

            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }

    }

    public void handShakeCharReceived(char c) {

        // se nao estiver esperando resposta ignora
        try {
            switch (c) {
                case 0x19:

                    break;

                case 0x04:

                    break;

                case 0x0d:

                    break;

                case 0x05:

                    break;

                case 0x06:

                    break;
            }
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);

            setIdle();
        }
    }

    /**
     * The end marker is the same two-character DELIMITADOR; the start marker is the single
     * character with code 2.
     */
    public String getMsgEnd() {
        return String.valueOf(DELIMITADOR);
    }

    public String getMsgStart() {
        char r = (char) 2;
        return String.valueOf(r);
    }

    /**
     * Returns an empty string when nothing was stored, text beginning with Erro when the report or
     * the database write failed, and otherwise the parseResults result after archiving.
     */
    public String parse(String message) {
        String retorno = null;

        String checksum = null;
        String requisicao = "";
        String ID = "ID";

        // o resultado deve ser uma lista com os resultados junto com o cabecalho e o rodape
        ArrayList<String> fields = new ArrayList();

        // For "A\n\rB\n\r" this gives [A, B]; a report made only of delimiters gives an empty
        // array, which the check below reports as an error.
        String[] mensagem = message.split(DELIMITADOR);

        for (int i = 0; i < mensagem.length; i++) {

            // Only the first line that contains ID but not CTRL supplies the code: the text from
            // ID onward, with newlines and then non-digits removed, so "ID( 0123)" yields "0123".
            if (Funcoes.textoVazio(requisicao)) {
                // procura o cód requisição
                if (mensagem[i].indexOf(ID) > -1 && !mensagem[i].contains("CTRL")) {
                    requisicao = mensagem[i].substring(mensagem[i].indexOf(ID), mensagem[i].length());
                    requisicao = requisicao.replaceAll("\n", "").trim();
                    requisicao = StringUtil.removeCaracteresNaoNumericos(requisicao);

                }

            }

            // Every line, the ID line included, goes to parseResults, which skips the header lines
            // itself.
            fields.add(mensagem[i]);

        } // fim do laço for

        if (fields == null || fields.isEmpty()) {
            return "Erro ao realizar parse dos dados recebidos";
        }

        try {

            retorno = parseResults(fields, requisicao);

            // A null result means parseResults has already raised an exception entry, so nothing
            // is archived.
            if (retorno == null) {
                return ("");
            }
            else if (retorno.startsWith("Erro")) {
                return (retorno);
            }

            // Archiving and the refresh after 2000 run only for results that are neither null nor
            // start with Erro.
            Conexao.arquivaSQL();

            RefreshTimer.waitAndRefresh(this, 2000);

            return (retorno);

        }
        catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());

            try {
                // On a database error the pending SQL is discarded; if discarding also fails, a
                // different error text is returned.
                Conexao.anulaSQL();
                return ("Erro ao inserir resultados recebidos ao banco de dados");
            }
            catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return ("Erro ao anular os dados recebidos");
            }
        }
    }

    private String parseResults(ArrayList<String> fields, String requisicao) throws SQLException {

        // Both statements go to atualizarDadosExame, and the finally block closes them on every
        // path, including the early null returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            String DATA = "Data:";
            String DATA_INGLES = "Date:";
            String DATAESPACO = "Data :";
            String DATA_INGLES_ESPACO = "Date :";
            String ENFERMARIA = "Emfermaria:";
            String ENFERMARIA_INGLES = "Ward:";
            String NOME = "Nome:";
            String NOME_INGLES = "Name:";

            int INDEX_COPIA = 5;

            String resultado = "";
            String[] camposTraduzido;

            // A missing or non-numeric code raises an exception entry and returns null, so parse
            // archives nothing.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return (null);
            }
            else {
                // adiciona 0 á requisição caso esteja faltando
                requisicao = StringUtil.preencheString(requisicao.trim(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);

                fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = requisicao.substring((requisicao.length() - ParametrosGerais.getDigitosTuboTubo()));
                req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            }

            // Holds the request code under "ID" and, for each recognised line, the two names
            // returned by validaParametroExame.
            Map<String, Object> urina = new HashMap();
            urina.put("ID", requisicao);

            for (String field : fields) {
                field = field.replaceAll("\n", "");

                if (Funcoes.textoVazio(field)) {
                    continue;
                }

                // Skips the sequence, date (which contains //) and ID lines; lines such as LOTE or
                // SERIE pass here but map to no code below.
                if (field.contains("N_SEQ") || field.contains("//") || field.indexOf("ID") > -1) {
                    continue;
                }

                // The code is the first four characters of the trimmed line, trimmed again:
                // "URO\tNORM" gives "URO" and " pH\t6.0" gives "pH". A trimmed line shorter than
                // four characters makes substring throw, and the catch below ends the whole parse.
                String campo = field.trim().substring(0, 4).trim();
                camposTraduzido = validaParametroExame(campo);

                // Unknown codes get an empty array and are left out of the map.
                if (camposTraduzido.length > 1) {
                    // divide a linha pelo \t
                    String[] campos = field.split("\t");

                    if (campos == null || campos.length < 2) {
                        campos = new String[2];
                        campos[0] = field.substring(0, 4);
                        campos[1] = field.substring(4);
                    }

                    if (campos != null && campos.length >= 2) {
                        // Splitting on single spaces keeps empty tokens, so the first and last
                        // tokens are taken: "NORM    0.1mg/dL" gives NORM and 0.1mg/dL, and "-
                        // NEG" gives "-" and NEG. A single token such as "5.0" fills both values.
                        String[] resultados = campos[1].trim().split(" ");
                        String resultadoQualitativo = resultados[0];
                        String resultadoQuantitativo = resultados[resultados.length - 1];

                        // A number directly followed by mg/dL loses the unit, so "0.1mg/dL"
                        // becomes "0.1"; other text is kept as read.
                        if (resultadoQuantitativo.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?mg/dL")) {
                            resultadoQuantitativo = resultadoQuantitativo.replaceAll("mg\\/dL", "");

                        }

                        // Dot-to-comma conversion only happens when the code read is p.H, DEN or
                        // SG2, so "1.025" under DEN becomes "1,025".
                        if (campo.equals("p.H") || campo.equals("DEN") || campo.equals("SG2")) {
                            resultadoQuantitativo = resultadoQuantitativo.replaceAll("\\.", ",");
                        }

                        // If a code appears twice, the later line overwrites the earlier values.
                        urina.put(camposTraduzido[0], resultadoQualitativo);
                        urina.put(camposTraduzido[1], resultadoQuantitativo);
                    }
                    else {
                        fireExcecaoEncontrada("Formato de fita incorreta para importação do resultado da requisição " + fil_codigo + ' ' + req_codigo);
                        return (null);
                    }
                }

            }

            // Without an exam for this request an exception entry is raised and null returned, so
            // nothing is written or archived.
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);

            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos para requisicao " + fil_codigo + ' ' + req_codigo);
                return (null);
            }

            String exa_codigo = exame.getNomeExame();
            // This local mco_codigo, not the field of the same name, is what is passed on below.
            String mco_codigo = exame.getCodigoMaterial();

            // consultar o codigo do equipamento para ver se ja tem
            if (exr_codigoapoiado) {
                String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);

                // The stored codes are replaced only when all three returned values are non-empty;
                // otherwise the codes from the ID line are kept.
                if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }

            }

            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);

            return "";
        }
        catch (Exception ex) {
            // Any other exception is logged, and the method returns an empty string, the same
            // value as a successful save.
            ErrorLogger.mostraMensagem(null, ex.toString() + '\n' + ex.getMessage(), ex.getStackTrace());
            return "";
        }
        finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Returns the map keys for the qualitative and quantitative values of a strip line. SAN and
     * SNG share one pair, as do p.H and pH; any other code gives an empty array.
     */
    private String[] validaParametroExame(String campo) {

        switch (campo) {
            case "URO":

                return new String[]{"URO", "URO2"};

            case "GLI":
                return new String[]{"GLI", "GLU2"};

            case "CET":
                return new String[]{"CET", "KET2"};

            case "BIL":
                return new String[]{"BIL", "BIL2"};

            case "SAN":
            case "SNG":
                return new String[]{"SAN", "BLD2"};

            case "PRO":
                return new String[]{"PRO", "PRO2"};

            case "NIT":
                return new String[]{"NIT", "NIT2"};

            case "p.H":
            case "pH":
                return new String[]{"p.H", "PH2"};

            case "DEN":
                return new String[]{"DEN", "SG2"};
            case "LEU":
                return new String[]{"LEU", "LEU2"};
        }

        return new String[]{};
    }

    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        //Objeto sem opção de envio na máquina
        return null;

    }

    /**
     * Resets the frame and request data so a timed-out exchange leaves nothing behind; int_codigo,
     * pac_exames and acao are not reset.
     */
    private void limpaDadosRequisicao() {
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
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);
    }

    /**
     * A reception abort pauses for 3000 and, unlike a transmission abort, shows no message.
     */
    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    private void aguardarProximoFrame() throws Exception {
        // Extends the receive wait by 5000 and shows a progress message, with level 0, while more
        // of the report arrives.
        setRX(5000);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Runs a fixed sample report through equipamento.arruma and parse, so it writes to the
     * database like a real reading.
     */
    public void teste_1() {

        String f11 = "N_SEQ(00332)[LF]\n[CR]\n30/08/2022[SP]16:12:18[LF]\n[CR]\nID([SP]1005086004)[LF]\n[CR]\nLOTE([SP][SP]007621)[LF]\n[CR]\nOP(07106711)[LF]\n[CR]\nN.[SP]SERIE(19060452)[LF]\n[LINE]\n[CR]\n" + "URO\tNORM[SP][SP][SP][SP]0.1mg/dL[LF]\n[CR]\nGLI\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[CR]\nCET\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[CR]\nBIL\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[CR]\nPRO\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[CR]\nNIT\t[SP][SP][SP][SP][SP][SP][SP][SP]NEGATIVO[LF]\n[CR]\n[SP]pH\t[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]6.0\n[SP][SP][LF]\n[CR]\nSNG\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[CR]\nDEN\t[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]1.015[SP][LF]\n[CR]\nLEU\t[SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF]\n[LINE]\n[LINE]\n[CR]";

        parse(equipamento.arruma(f11));
    }

    @Override
    public void teste() {
        String f11 = "N_SEQ(00129)[LF][CR]29/03/2023[SP]10:27:17[LF][CR]ID([SP]010011957811)[LF][CR]LOTE([SP][SP][SP][SP][SP][SP][SP][SP])[LF][CR]OP([SP][SP][SP][SP][SP][SP][SP][SP])[LF][CR]N.[SP]SERIE(23031009)[LF][LINE][CR]URO[SP][SP][SP]NORM[SP][SP][SP][SP]0.1mg/dL[LF][CR]GLI[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][CR]CET[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][CR]BIL[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][CR]PRO[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][CR]NIT[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]NEGATIVO[LF][CR][SP]pH[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]5.0[SP][SP][LF][CR]SNG[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][CR]DEN[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]1.025[SP][LF][CR]LEU[SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP]NEG[SP][SP][LF][LINE][LINE][CR]";

        parse(equipamento.arruma(f11));

    }
}
