/*
 * Receives result blocks framed by STX and ETX from the serial port, stores their values in the
 * database, and marks tubes when requests are sent. dataChanged posts work to the Swing event
 * thread, takes input up to ETX from the port, and hands it to parse. parse checks and strips the
 * framing, splits the block into lines, and calls parseResults. parseResults reads the tube code
 * from the fourth line, maps each later line's test ID to a field key, and writes the values
 * through atualizarDadosExame. parse then archives the SQL, or annuls it on failure. The current
 * request lives in instance fields shared by enviarRequisicao, parseResults and
 * limpaDadosRequisicao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
  * Classe de definição de conexão e protocolo de integração
  * com o equipamento.
  */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Keys are test IDs as read from characters 1 to 4 of a result line, and values are the field
     * keys written to the dados map. Any test ID not listed here is dropped. The map is static and
     * filled once by the initializer below.
     */
    private static Map<String, String> exameCamposByTestId = new HashMap<String, String>();
    /**
     * Passed to getIntCodigo and getReqExameLIS so that the lookups select this device's records.
     */
    private final String CODIGO_ALTERNATIVO = "h300";
    /**
     * The fields from here to acao hold the request being handled; enviarRequisicao and
     * parseResults overwrite them on each call.
     */
    private String int_codigo;
    private String fil_codigo;
    private String req_codigo;
    private String mco_codigo;
    private String rec_codigo;
    private String pac_nome;
    private String pac_exames;
    private String pac_sexo;
    private String req_idade;
    private String req_data;
    private String req_hora;
    private String acao;
    
    static {
        exameCamposByTestId.put("UBG", "UBG");
        exameCamposByTestId.put("BIL", "BIL");
        exameCamposByTestId.put("KET", "CET");
        exameCamposByTestId.put("BLD", "SAN");
        exameCamposByTestId.put("PRO", "PRO");
        exameCamposByTestId.put("NIT", "NIT");
        exameCamposByTestId.put("LEU", "LEU");
        exameCamposByTestId.put("GLU", "GLI");
        exameCamposByTestId.put("SG", "DEN");
        exameCamposByTestId.put("pH", "pH");
        exameCamposByTestId.put("VC", "VC");
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char)0x02);
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf((char)0x03);
    }

    /**
     * Clears the request fields after a send or a receive. int_codigo, pac_exames and acao keep
     * their values.
     */
    void limpaDadosRequisicao() {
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

    /**
     * Copies the arguments into the fields, updates the tube situation, archives the SQL, and
     * notifies listeners. A null acao throws inside the try, and the exception's message is
     * returned instead of the status text.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String exames, String acao) {

        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome  = pac_nome;
        this.pac_sexo = pac_sexo;
        this.req_idade = pac_idade;
        this.req_data = data;
        this.req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = exames;
        this.acao = acao;

        try {
            Statement st = Conexao.getStatement();
            // An acao of "N" sets situation 1 on the tube, and any other value sets 3.
            atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N")?1:3);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            if (acao.equals("N")) {
                // The patient-sent event is fired only for "N". It reads the fields before
                // limpaDadosRequisicao clears them below, so moving the clear earlier would send
                // nulls.
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }
            // The timer is stopped and the fields cleared before the table refresh and the switch
            // to idle.
            interromperTimer();
            limpaDadosRequisicao();
            fireAtualizarTabela(0);
            setIdle();
            return "Enviando requisição de " + pac_nome;
        }
        catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Synchronized because parseResults writes the shared request fields.
     */
    @Override
    public synchronized String parse(String message) {
        String retorno = null;
        String checksum = null;
        // A block lacking the leading STX or the trailing ETX is rejected with an error text
        // before any database work.
        if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
        if (message.startsWith(getMsgStart())) {
            message = message.replaceFirst(getMsgStart(), "");
        }
        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }
        // Lines are split on the inherited LINE separator, and the result lines start at index 4.
        String[] linhas = message.split(LINE);
        if (linhas != null && linhas.length > 0) {
            try {
                retorno = parseResults(linhas);
                // A null from parseResults means an exception event was already fired; the empty
                // string is still shown by dataChanged as a message.
                if (retorno == null) return "";
                if (retorno.startsWith("Erro")) return retorno;
                Conexao.arquivaSQL();
                // The table refresh is delayed by 2000 ms and happens only after a successful
                // archive.
                RefreshTimer.waitAndRefresh(this, 2000);
                return retorno;
            }
            catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                }
                catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";
                }
            }
        }
        else {
            return "Erro ao realizar parse dos dados recebidos";
        }
    }

    /**
     * Two statements are opened for atualizarDadosExame and closed in finally on every path,
     * including the early null returns. Returns "" on success.
     */
    private String parseResults(String[] linhas) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // Example: with 2 filial digits, 6 requisicao digits and 2 tubo digits, posFinal = 4 +
            // 2 + 6 + 2 = 14, so characters 4 to 13 of the fourth line are taken.
            int posFinal = 4 + ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // The block needs at least four lines, and the fourth must be at least posFinal
            // characters long; otherwise the exception is rethrown as an SQLException.
            String requisicao = linhas[3].substring(4, posFinal).trim();
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }
            // Example: for "0112345603" with 2, 6 and 2 digits, fil_codigo is "01", rec_codigo is
            // "03" and req_codigo is "123456".
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), (requisicao.length() - ParametrosGerais.getDigitosTuboTubo()));
            // A null result means the tube has no interfacing record for this device, and it is
            // reported as an exception.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, CODIGO_ALTERNATIVO);
            if (int_codigo == null) {
                fireExcecaoEncontrada("Requisição não interfaceada: " + fil_codigo + req_codigo + rec_codigo);
                return null;
            }
            Map<String, Object> dados = new HashMap<String, Object>();
            for (int i = 4; i < linhas.length; i++) {
                // Blank lines and lines under 6 trimmed characters carry no result and are
                // skipped.
                if (linhas[i].trim().isEmpty() || linhas[i].trim().length() < 6) {
                    continue;
                }
                // Example: for the line " pH  6.5", characters 1 to 4 give "pH" and the rest gives
                // "6.5", which becomes "6,5".
                String exameId = linhas[i].substring(1, 5).trim();
                String resultado = linhas[i].substring(5).trim().replace('.', ',');
                // Unknown IDs are ignored. A repeated ID overwrites the earlier value under the
                // same key.
                if (exameCamposByTestId.get(exameId) != null) {
                    dados.put(exameCamposByTestId.get(exameId), resultado);
                }
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, CODIGO_ALTERNATIVO);
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
        }
        catch (Exception ex) {
            // The exception is passed on as an SQLException so that parse discards the pending
            // writes instead of archiving them.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            throw (ex instanceof SQLException) ? (SQLException) ex : new SQLException(ex);
        }
        finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    /**
     * Sets the receive state with 5000 and shows a receiving status; dataChanged calls this when
     * no complete block is available yet.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(5000);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    /**
     * Handshake characters are not acted on by this listener.
     */
    @Override
    public void handShakeCharReceived(char c) {
    }

    /**
     * Port events are handed to the Swing event thread with invokeLater, so the parse and database
     * work run there rather than on the caller's thread.
     */
    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty string is treated as no complete block yet.
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        String resultado = parse(message);
                        if (resultado != null) {
                            fireMensagemEnviada(resultado, 0, 10000);
                        }
                    }
                    else if (isRX()) {
                        aguardarProximoFrame();
                    }
                }
                catch (Exception ex) {
                    // Any failure is logged and shown as an error message of type 1 for 5000 ms.
                    // Pending SQL is then annulled, and a failure of that annul is ignored.
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        Conexao.anulaSQL();
                    }
                    catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }
    
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        // When the timer runs out, the listener simply returns to idle.
        setIdle();
    }
    
}
