/*
 * Receives blood-count results from a device over a serial port, writes them to the database, and
 * sends the device worklist entries for sample tubes. Incoming text enters through either
 * dataChanged method and, when block handling is on, is gathered into blocos until the announced
 * count arrives. It then goes to parse, which buffers it in remain, strips each frame's header and
 * check value and passes the body to recordFound. recordFound splits the body into code/value
 * pairs, and trataResultado decodes the tube code and updates every exam of that tube. retorno
 * also gathers the handshake replies that enviarRequisicao waits for.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stks;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Text received for the current message; parse appends to it on every call and empties it only
     * once the message counts as complete.
     */
    public String remain = "";
    /**
     * Frames of a multi-block result in arrival order; cleared when a frame numbered "01" starts a
     * new set and after every parse call.
     */
    public List<String> blocos = new LinkedList<String>();
    /**
     * Total block count read from the digits before the start marker; a non-numeric prefix leaves
     * the previous value in place.
     */
    public String numeroBlocos = "";
    char LF = 0x0A;
    char CR = 0x0D;
    protected char SP = 0x20;
    protected char NUL = 0x00;
    /**
     * Shared buffer: handShakeCharReceived and dataChanged append to it, enviarRequisicao clears
     * it before writing and searches it for replies, and fcTimedOut overwrites it with "erro".
     */
    String retorno = "";
    protected String LINE = "" + CR + LF;
    /**
     * PREAMBLE itself contains POSTAMBLE (its last two line breaks, the dash line and the final
     * line break). For that reason parse removes the preamble before searching for the postamble;
     * otherwise a message holding only the opening would count as finished.
     */
    public String PREAMBLE = LINE + LINE + LINE + LINE + LINE + LINE + "--------------" + LINE;
    public String POSTAMBLE = LINE + LINE + "--------------" + LINE;
    // Código do exame usado para localizar a requisição dos resultados recebidos
    protected String EXAME_PADRAO = "HEMOG";
    protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    /**
     * Loads settings from the variable XML of the first entry in Variaveis.equipamentos, replacing
     * the default object from the field initializer; parseValor and both dataChanged methods read
     * them.
     */
    public InterfaceListener() {
        super();
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.configuracao = new InterfaceConfiguracao();
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Metodo chamdo quando existe algum byte novo a ser processado dentro do
     * buffer de recepcao.
     *
     */
    @Override
    public void dataChanged() {
        try {
            retorno = retorno + getPortaCOM().getInputString();
            // An empty string here means no frame is ready and leads to aguardarProximoFrame
            // instead of parsing.
            String message = getPortaCOM().removeInputString(String.valueOf((char) 3));

            if (!message.equals("") && configuracao.getTratarBlocosExtensos()) {
                // Each block frame is laid out as count digits, start marker, a two-digit block
                // number, then data. With "03" before the marker, frames "01" and "02" are stored
                // and message is blanked. Frame "03" then joins all stored frames in order. Fewer
                // than two characters after the marker make substring throw, which ends in the
                // catch below.
                int posStx = message.indexOf(getMsgStart());
                if (posStx > -1) {
                    String numberBlocks = message.substring(0, posStx);

                    if (Funcoes.isNumeric(numberBlocks)) {
                        numeroBlocos = numberBlocks;
                    }

                    if (message.substring(posStx + 1, posStx + 3).equalsIgnoreCase("01")) {
                        blocos.clear();
                    }

                    blocos.add(message);

                    if (message.substring(posStx + 1, posStx + 3).equalsIgnoreCase(numeroBlocos)) {
                        message = "";
                        for (String b : blocos) {
                            message += b;
                        }
                    }
                    else {
                        message = "";
                    }
                }
            }


            if (!message.equals("")) {
                String retorno = parse(message);
                blocos.clear();
                numeroBlocos = "";
                // Results beginning with "Erro" are raised as an exception event and shown with
                // type 1; other non-null results are shown with type 0.
                if (retorno != null && retorno.startsWith("Erro")) {
                    fireExcecaoEncontrada(retorno);
                    fireMensagemEnviada(retorno, 1, 5000);
                } else if (retorno != null) {
                    fireMensagemEnviada(retorno, 0, 10000);
                }
            } else {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            // Garantir que a exceção será mostrada e manter o tratamento.
            try {
                fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                Conexao.anulaSQL();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Processa uma mensagem recebida do equipamento.
     *
     */
    public void dataChanged(String message) {
        // Same block assembly and parsing as the port-driven dataChanged, but for text the caller
        // already holds; it leaves retorno alone and raises no exception event for "Erro" results.
        try {
            int posStx = message.indexOf(getMsgStart());
            if (configuracao.getTratarBlocosExtensos() && posStx > -1) {
                String numberBlocks = message.substring(0, posStx);

                if (Funcoes.isNumeric(numberBlocks)) {
                    numeroBlocos = numberBlocks;
                }

                if (message.substring(posStx + 1, posStx + 3).equalsIgnoreCase("01")) {
                    blocos.clear();
                }

                blocos.add(message);

                if (message.substring(posStx + 1, posStx + 3).equalsIgnoreCase(numeroBlocos)) {
                    message = "";
                    for (String b : blocos) {
                        message += b;
                    }
                }
                else {
                    message = "";
                }
            }


            if (!message.equals("")) {
                String retorno = parse(message);
                blocos.clear();
                numeroBlocos = "";
                if (retorno != null && retorno.startsWith("Erro")) {
                    fireMensagemEnviada(retorno, 1, 5000);
                } else if (retorno != null) {
                    fireMensagemEnviada(retorno, 0, 10000);
                }
            } else {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            // Garantir que a exceção será mostrada e manter o tratamento.
            try {
                fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                Conexao.anulaSQL();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        retorno += String.valueOf(c);
    }

    /**
     * The end and start markers are also written as literal characters in dataChanged, parse and
     * tratarBlocoExtenso, so changing these two methods alone does not change how frames are
     * split.
     */
    @Override
    public String getMsgEnd() {
        return String.valueOf((char) 3);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 2);
    }

    @Override
    public synchronized String parse(String message) {
        try {

            remain += message;
            boolean blocoExtenso = false;
            // An end marker directly followed by a start marker means several frames are joined in
            // remain; tratarBlocoExtenso then decides whether together they hold a whole message.
            if (configuracao.getTratarBlocosExtensos() && remain.contains(String.valueOf((char) 3) + "" + (char) 2)) {
                blocoExtenso = tratarBlocoExtenso(remain);
            }

            // Each piece between end markers is read as start marker, two-digit number, body and
            // four-character check value. For example, start marker + "01ABCD1F2E" (11 characters)
            // contributes substring(3, 7) = "ABCD". A piece shorter than nine characters makes the
            // first substring throw, which is reported below as corrupted data.
            if (message.replace(PREAMBLE, "").contains(POSTAMBLE) || blocoExtenso) {
                String[] messages = remain.split(String.valueOf((char) 3));
                remain = "";
                message = "";
                for (String s : messages) {
                    if (!checkCRC(s.substring(5, s.length() - 4), s.substring(s.length() - 4, s.length()))) {
                        return "CRC Inválido para bloco recebido";
                    }
                    if(s.length() > 3){
                        message += s.substring(3, s.length()-4);
                    }
                }
            }

            if (!message.equals("")) {
                try {

                    // recordFound and arquivaSQL form one unit: an SQLException while storing
                    // undoes the pending statements with anulaSQL, and the method falls through to
                    // the generic error return.
                    recordFound(message);
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                    setIdle();
                    return "Resultados recebidos com sucesso";

                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    Funcoes.showErro(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage() + "\nA operação foi desfeita.");
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
                }
            });
            fireExcecaoEncontrada("Os dados recebidos estão corrompidos");
            return "Os dados recebidos estão corrompidos";
        }

        // Reached when no message body was built or the database write was undone.
        setIdle();
        return "Erro ao processar resultados";

    }

    /**
     * Removes the framing between joined frames and reports whether the result holds both PREAMBLE
     * and POSTAMBLE. Each cut deletes eight characters around the end marker at p: the
     * four-character check value, both markers and the next frame's two-digit number. So "BODY1" +
     * "A1B2" + end + start + "02" + "BODY2" becomes "BODY1BODY2". An end marker fewer than four
     * characters from the start makes replace throw.
     */
    public boolean tratarBlocoExtenso(String message) {

        StringBuilder msg = new StringBuilder(message);
        int p = msg.indexOf(String.valueOf((char) 3) + "" + (char) 2);
        while (p > -1) {
            msg.replace(p - 4, p + 4, "");
            p = msg.indexOf(String.valueOf((char) 3) + "" + (char) 2, p + 4);
        }

        if (msg.toString().contains(PREAMBLE) && msg.toString().contains(POSTAMBLE)) {
            return true;
        }
        return false;
    }

    public boolean checkCRC(String message, String sCrc) {

        return true;
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        retorno = "erro";
    }

    private void aguardarProximoFrame() throws Exception {
        setRX(500);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();

            // An empty rack position stops the send before anything is written to the port.
            if (Funcoes.textoVazio(rackposition)) {
                Funcoes.showErro(null, "Requisição sem rack definida!");
                Conexao.fecharStatement(st);
                return "Erro: Requisição sem rack definida!";
            }

            getPortaCOM().clearInputString();

            setTX(1000);

            StringBuilder worklist = new StringBuilder();
            // The body holds character 1, "05", then CRLF-ended lines WLAD, SMP, and CP with the
            // rack position filled to six characters with '0'. I1 and I2 both carry the tube code:
            // branch, request and container codes zero-filled to the configured digit counts, the
            // same split trataResultado reads back.
            worklist.append((char) 1);
            worklist.append("05");
            worklist.append(CR).append(LF);
            worklist.append("WLAD").append(CR).append(LF);
            worklist.append("SMP").append(CR).append(LF);
            worklist.append("CP").append(StringUtil.preencheString(rackposition, 6, '0', 1)).append(CR).append(LF);
            worklist.append("I1").append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial())).append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao())).append(Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo())).append(CR).append(LF);
            worklist.append("I2").append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial())).append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao())).append(Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo())).append(CR).append(LF);

            // Spaces pad the body to 256 characters before the CRC16-CCITT check value, which is
            // filled with '0' to four characters.
            worklist.append(StringUtil.preencheString("", 256 - worklist.toString().length(), SP, 0));
            worklist.append(StringUtil.preencheString(Checksum.getCRC16CCITT(worklist.toString()), 4, '0', 1));
            worklist.append((char) 3);

            // Inserting "01" and then the start marker at position 0 yields start marker + "01" +
            // body + check + end marker, the layout parse expects on receipt.
            worklist.insert(0, "01");
            worklist.insert(0, getMsgStart());

            // retorno is cleared, then each 100 ms pause lets replies arrive through
            // handShakeCharReceived. Character 5 in the reply is reported as busy, and character
            // 21 after "01" or after the frame is reported as a failure.
            retorno = "";
            getPortaCOM().write(String.valueOf((char) 5));
            Thread.sleep(100);
            if (retorno.indexOf(String.valueOf((char) 5)) > 0) {
                Conexao.fecharStatement(st);
                return "Aparelho ocupado ";
            }
            getPortaCOM().write("01");
            Thread.sleep(100);
            if (retorno.indexOf(String.valueOf((char) 21)) > 0) {
                Conexao.fecharStatement(st);
                return "Aparelho não responde ";
            }
            getPortaCOM().write(worklist.toString());
            Thread.sleep(100);
            if (retorno.indexOf(String.valueOf((char) 21)) > 0) {
                Conexao.fecharStatement(st);
                return "Erro ao enviar requisição para o paciente " + pac_nome;
            }
            // After four seconds character 5 is sent again, and character 16 followed by "A" must
            // arrive within 400 ms; otherwise no rack status is stored.
            Thread.sleep(4000);
            getPortaCOM().write(String.valueOf((char) 5));
            Thread.sleep(400);
            if (retorno.indexOf(String.valueOf((char) 16) + "A") < 0) {
                Conexao.fecharStatement(st);
                return "Erro ao enviar requisição para o paciente " + pac_nome;
            }

            // The tube status stored is 1 when acao is "N" and 3 for any other action, before
            // arquivaSQL is called.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, ((acao.equals("N")) ? 1 : 3), rackposition);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            return "Requisição enviada para " + pac_nome;

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return null;
    }

    /**
     * Trata cada mensagem de retorno
     *
     * @param record
     * @throws java.lang.Exception
     */
    public void recordFound(String record) throws Exception {

        // LINE acts as a set of delimiter characters, so CR and LF each split tokens and empty
        // lines vanish. Each token is cut at its first space, so "WBC 7.5" gives key "WBC" and
        // value "7.5". Tokens without a space, or starting with one, are dropped, and a repeated
        // code keeps its last value.
        StringTokenizer stks = new StringTokenizer(record, LINE);
        HashMap<String, Object> lines = new HashMap<String, Object>();

        while (stks.hasMoreTokens()) {
            String token = stks.nextToken();
            int indexSP = token.indexOf(String.valueOf(SP));
            if (indexSP <= 0) {
                continue;
            }
            String cmd = token.substring(0, indexSP).trim();
            String value = "";
            if (token.length() > 0) {
                value = token.substring(token.indexOf(SP), token.length()).trim();
            }
            lines.put(cmd, value);
        }
        trataResultado(lines);
    }

    /**
     * Processa a mensagem recebida
     *
     * @param lines
     * @throws java.lang.Exception
     */
    protected void trataResultado(HashMap<String, Object> lines) throws Exception {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // The tube code comes from ID1, or from ID2 when ID1 contains "-". With digit counts 2, 6
        // and 2, "0100034501" yields branch "01", request "000345" and container "01". The
        // container is taken from the end of the code.
        String req_codigo = ((String) lines.get("ID1")).trim();
        if (req_codigo.indexOf("-") >= 0) {
            req_codigo = ((String) lines.get("ID2")).trim();

        }
        String codigoEquipamento = req_codigo;

        String fil_codigo = codigoEquipamento.substring(0, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = codigoEquipamento.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        String rec_codigo = codigoEquipamento.substring(codigoEquipamento.length() - ParametrosGerais.getDigitosTuboTubo());

        Map<String, Object> dados = new HashMap<String, Object>();

        // Device codes are mapped to result field names; a code absent from the message stores an
        // empty string through parseValor.
        dados.put("leucocitos", parseValor(lines.get("WBC")));
        dados.put("hemacias", parseValor(lines.get("RBC")));
        dados.put("hgb", parseValor(lines.get("HGB")));
        dados.put("hct", parseValor(lines.get("HCT")));
        dados.put("vcm", parseValor(lines.get("MCV")));
        dados.put("hcm", parseValor(lines.get("MCH")));
        dados.put("chcm", parseValor(lines.get("MCHC")));
        dados.put("rdw", parseValor(lines.get("RDW")));
        dados.put("plaquetas", parseValor(lines.get("PLT")));
        dados.put("pct", parseValor(lines.get("PCT")));
        dados.put("vpm", parseValor(lines.get("MPV")));
        dados.put("pdw", parseValor(lines.get("PDW")));

        // Contagens
        dados.put("linfocitos_tipicos_contagem", parseValor(lines.get("LY#")));
        dados.put("monocitos_contagem", parseValor(lines.get("MO#")));
        dados.put("segmentados_contagem", parseValor(lines.get("NE#")));
        dados.put("eosinofilos_contagem", parseValor(lines.get("EO#")));
        dados.put("basofilos_contagem", parseValor(lines.get("BA#")));

        // Porcentagens
        dados.put("linfocitos_tipicos_percentual", parseValor(lines.get("LY%")));
        dados.put("monocitos_percentual", parseValor(lines.get("MO%")));
        dados.put("segmentados_percentual", parseValor(lines.get("NE%")));
        dados.put("eosinofilos_percentual", parseValor(lines.get("EO%")));
        dados.put("basofilos_percentual", parseValor(lines.get("BA%")));

        // Linfócitos atípicos recebem o percentual de linfócitos (LY%)
        dados.put("linfocitos_atipicos_percentual", parseValor(lines.get("LY%")));


        // The request is located through EXAME_PADRAO; if it is not found, an exception event
        // names the tube and nothing is written.
        String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, EXAME_PADRAO);
        ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, EXAME_PADRAO);

        if (exame == null) {
            fireExcecaoEncontrada(fil_codigo + " " + req_codigo + " " + rec_codigo + " " + "Não foi encontrada");
            return;
        }

        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

        for (BDExame ex : exames) {
            atualizarDadosExame(st, st2, fil_codigo, ex.getRequisicao(), ex.getRecipiente(), ex.getExame(), ex.getMaterial(), int_codigo, dados);
        }

        Conexao.fecharStatement(st, st2);
    }

    /**
     * Text from the first NUL onward is dropped when the NUL is past position 0. The first "."
     * becomes "," unless it is at position 0, so "7.50" gives "7,50" but ".5" stays. Configured
     * characters are then removed: setting "*H" becomes "[*H]", so "7,5H" gives "7,5". If
     * Funcoes.textoVazio reports the stripped text empty, the earlier value is kept.
     */
    protected Object parseValor(Object valor) {
        if (valor == null) {
            return "";
        }
        String value = valor.toString();

        int idx = value.indexOf(NUL);
        if (idx > 0) {
            value = value.substring(0, idx);
        }

        if (value.indexOf(".") > 0) {
            value = value.replaceFirst("\\.", ",");
        }

        if (!Funcoes.textoVazio(configuracao.getCaracteresParaRemocaoDoCampoDeResultado())) {
            String regex = configuracao.getCaracteresParaRemocaoDoCampoDeResultado();
            if (!regex.startsWith("[") || !regex.endsWith("]")) {
                regex = String.format("[%s]", configuracao.getCaracteresParaRemocaoDoCampoDeResultado());
            }
            String tmp = value.replaceAll(regex, "");
            if (!Funcoes.textoVazio(tmp)) {
                value = tmp.trim();
            }
        }
        return value;
    }
}
