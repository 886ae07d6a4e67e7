package evtevex.laboratorio.interfaceamento.interfaces.biocon;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {


    protected final String NOME_EXAME = "URI";
    protected int MAX_PATIENT_NAME_CHARS = 25;
    public static final int EQUIP_TIMEOUT = 5000;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;
    public boolean exr_codigoapoiado = false;

    private static String sNUL = "[NUL]";
    private static String sSOH = "[SOH]";
    private static String sSTX = "[STX]";
    private static String sETX = "[ETX]";
    private static String sEOT = "[EOT]";
    private static String sENQ = "[ENQ]";
    private static String sACK = "[ACK]";
    private static String sLF = "[LF]";
    private static String sSB = "[SB]";
    private static String sCR = "[CR]";
    private static String sDLE = "[DLE]";
    private static String sDC1 = "[D1C]";
    private static String sNAK = "[NAK]";
    private static String sSYN = "[SYN]";
    private static String sETB = "[ETB]";
    private static String sCAN = "[CAN]";
    private static String sEB = "[EB]";
    private static String sSP = "[SP]";
    private static String sDEL = "[DEL]";
    private static String sLINE = "[LINE]";
    private static String sFD = "[FD]";

    protected String int_codigo;
    protected String fil_codigo;
    protected String req_codigo;
    protected String mco_codigo;
    protected String rec_codigo;
    protected String pac_nome;
    /**
     * Exames dentro da requisição (exemplo: HC1,LEUC)
     */
    protected String pac_exames;
    protected String pac_sexo;
    protected String req_idade;
    protected String req_data;
    protected String req_hora;
    protected String acao;
    protected String frame;

    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    Map<String, String> camposDecimais = new HashMap<String, String>();

    public InterfaceListener() {

        Statement st = Conexao.getStatement();
        this.exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

        camposDecimais.put("URO", "URO2");
        camposDecimais.put("GLI", "GLU2");
        camposDecimais.put("BIL", "BIL2");
        camposDecimais.put("CET", "KET2");
        camposDecimais.put("DEN", "SG2");
        camposDecimais.put("SAN", "BLD2");
        camposDecimais.put("p.H", "PH2");
        camposDecimais.put("PRO", "PRO2");
        camposDecimais.put("NIT", "NIT2");
        camposDecimais.put("LEU", "LEU2");

    }

    @Override
    public String getMsgEnd() {
        return "~" + LINE;
    }

    @Override
    public String getMsgStart() {
        return "~";
    }

    void limpaDadosRequisicao() {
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

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                   String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
                                   String rec_codigo, String exames, String acao) {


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
        this.pac_exames = exames;
        this.acao = acao;

        try {
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public synchronized String parse(String message) {

        String retorno = null;
        String checksum = null;


        if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {

            if (message.startsWith(getMsgStart())) {
                message = message.replaceFirst(getMsgStart(), "");
            }
            if (message.endsWith(getMsgEnd())) {
                message = message.replaceFirst(getMsgEnd(), "");
            }
        } else {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }

        ArrayList<String> campos = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(message, new String(new char[]{13, 10}));
        while (tokenizer.hasMoreElements()) {
            campos.add(tokenizer.nextToken());
        }

        /**
         * Tratamento para campos que chegam quebrados em mais de uma linha:
         * a partir da terceira linha, uma linha que não inicia um campo
         * conhecido é concatenada à linha anterior.
         */
        ArrayList<String> fields = new ArrayList<String>();
        for (int campo = 0; campo < campos.size(); campo++) {
            if ((campo >= 2) && (!ehComecoDaLinha(campos.get(campo)))) {
                fields.add(campos.get(campo - 1) + campos.get(campo));
            } else {
                fields.add(campos.get(campo));
            }
        }


        if (fields == null || fields.isEmpty()) {
            return "Erro ao realizar parse dos dados recebidos";
        }
        try {
            retorno = parseResults(fields);
            if (retorno == null) {
                return "";
            }
            if (retorno.startsWith("Erro")) {
                return retorno;
            }

            Conexao.arquivaSQL();
            RefreshTimer.waitAndRefresh(this, 2000);
            return retorno;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao inserir resultados recebidos ao banco de dados";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
        }
    }


    private boolean ehComecoDaLinha(String field) {
        return field.startsWith("Nome") || field.startsWith("Área") || field.startsWith("URINE")
                || field.startsWith("SAN") || field.startsWith("BIL") || field.startsWith("URI")
                || field.startsWith("CET") || field.startsWith("PRO") || field.startsWith("NIT")
                || field.startsWith("GLI") || field.startsWith("pH") || field.startsWith("DEN")
                || field.startsWith("LEU") || field.startsWith("(SN=") || field.startsWith("ID")
                || field.startsWith("OP") || field.startsWith("BLD") || field.startsWith("KET")
                || field.startsWith("S.G") || field.startsWith("GLU") || field.startsWith("URO");
    }

    private String parseResults(ArrayList<String> fields) throws SQLException {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {

            String NAME = "Name:";
            String SEX = "Sex:";
            String WARD = "Ward:";
            String AGE = "Age:";
            String ID = "ID(";
            String SN = "SN";
            String OP = "OP(";
            String URINE = "URINE";
            String NOME = "Nome:";
            String AREA = "Área:";
            String IDA = "Ida:";
            int INDEX_COPIA = 5;

            boolean pesquisar = true;

            String mask = "mm/dd/yy hh:mm:ss";
            String dataHora = "";
            String id = "";
            String requisicao = "";
            ArrayList<String> listaExames = new ArrayList<String>();

            for (int i = 0; i < fields.size(); i++) {
                String valor = fields.get(i);

                if (valor.contains("/") && valor.contains(":")) {
                    // Data e hora.
                    dataHora = valor.substring(0, mask.length());
                    continue;
                } else if (valor.indexOf(ID) > -1) {
                    // Código da requisição (amostra).
                    requisicao = valor.replace(ID, "").replace(")", "").replace(" ", "");
                    if (!Funcoes.textoVazio(requisicao)) {
                        continue;
                    }

                    requisicao = valor.trim();
                } else if (valor.indexOf(NAME) > -1 || valor.indexOf(SEX) > -1 || valor.indexOf(WARD) > -1 || valor.indexOf(AGE) > -1
                        || valor.indexOf(NOME) > -1 || valor.indexOf(AREA) > -1 || valor.indexOf(IDA) > -1
                        || valor.indexOf(SN) > -1 || valor.indexOf(OP) > -1 || valor.indexOf(URINE) > -1) {
                    // Ignora dados do paciente e demais linhas de cabeçalho/rodapé
                    continue;
                } else { // exames
                    listaExames.add(valor);
                }
            }

            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s ", requisicao));
                return null;
            }

            requisicao = StringUtil.preencheString(requisicao.trim(),
                    ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            this.fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            this.rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            this.req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            this.int_codigo = getIntCodigo(this.fil_codigo, this.req_codigo, this.rec_codigo, NOME_EXAME);

            while (Integer.valueOf(this.fil_codigo) == 0) {
                requisicao = requisicao.substring(1);
                this.fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                this.rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
                this.req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
                this.int_codigo = getIntCodigo(this.fil_codigo, this.req_codigo, this.rec_codigo, NOME_EXAME);
            }

            Map<String, Object> urina = new HashMap<String, Object>();
            urina.put("ID", requisicao.trim());
            String resultado;
            String campo;
            for (String s : listaExames) {

                if (Funcoes.textoVazio(s)) {
                    continue;
                }

                campo = s.substring(0, INDEX_COPIA).trim();
                resultado = s.substring(campo.length() + 1, s.length()).trim();
                String campoTraduzido = campo;

                if (campo.equals("GLU")) {
                    campoTraduzido = "GLI";
                } else if (campo.equals("KET")) {
                    campoTraduzido = "CET";
                } else if (campo.equals("S.G")) {
                    campoTraduzido = "DEN";
                } else if (campo.equals("BLD")) {
                    campoTraduzido = "SAN";
                } else if (campo.equals("pH")) {
                    campoTraduzido = "p.H";
                } else if (campo.equals("URI")) {
                    campoTraduzido = "URO";
                } else if (campo.equals("URO")) {
                    campoTraduzido = "URO";
                }

                String resultadoDecimal = resultado.replaceAll("[a-zA-Z\\/<>+-]", "");
                if (Funcoes.isNumeric(resultadoDecimal.trim())
                        && camposDecimais.containsKey(campoTraduzido)) {
                    urina.put(camposDecimais.get(campoTraduzido), resultadoDecimal.replace('.', ',').trim());
                }
                urina.put(campoTraduzido, resultado);
            }


            ExameMaterial exame = getReqExameLIS(this.fil_codigo, this.int_codigo, this.req_codigo, this.rec_codigo, NOME_EXAME);
            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
                return null;
            }
            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();

            if (exr_codigoapoiado) {
                String[] codigoEvtevex = BDUtil.getCodigoEvtevex(this.fil_codigo, this.req_codigo, this.rec_codigo, this.int_codigo, exa_codigo,
                        mco_codigo);
                if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1])
                        && !Funcoes.textoVazio(codigoEvtevex[2])) {
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }
            }

            atualizarDadosExame(st, st2,  fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, this.int_codigo, urina);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            Conexao.anulaSQL();
            return "Erro ao inserir resultados recebidos ao banco de dados";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    public void encerrarTransmissao() throws Exception {

        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo,
                (acao.equals("N")) ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

        if (acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        interromperTimer();

        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    public void requisicaoExistente() throws Exception {

        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo,
                (acao.equals("N")) ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();

        fireMensagemEnviada(
                "Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);

        interromperTimer();
        getPortaCOM().clearInputString();

        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    private void aguardarProximoFrame() throws Exception {
        setRX(5000);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(5000);
        fireMensagemEnviada(
                "Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    public void caracterNaoEsperado() throws Exception {

    }

    private void tratarAcknowledge() throws Exception {
        if (!isTX()) {
            caracterNaoEsperado();
            return;
        }
    }

    @Override
    public void handShakeCharReceived(final char c) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    switch (c) {
                        case '\u0006': // ACK
                            tratarAcknowledge();
                            break;
                        default:
                            caracterNaoEsperado();
                            break;
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.",
                            1, 5000);
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void dataChanged() {
        try {

            // Pega uma única parte da mensagem
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                addListaRecebimento(message);
                restartThreadRecebimento();
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            Runnable run = new Runnable() {
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                }
            };
            SwingUtilities.invokeLater(run);
            try {
                Conexao.anulaSQL();
            } catch (SQLException sqlexc) {

            }
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                abortarTransmissao();
            } else if (isRX()) {
                if (frame != null) {
                    abortarRecepcao();
                } else {
                    setIdle();
                }
            } else {
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()
                && !threadRecebimento.isEncerrada()) {
            return;
        }
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        public synchronized ArrayList<String> getListaRecebimento() {
            return new ArrayList<String>(listaRecebimento);
        }

        public synchronized void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    final String message;
                    synchronized (this) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }

                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void teste() {

        StringBuilder buf = new StringBuilder();
        buf.append(equipamento.arruma("~[STX][LINE]~Dez/18/2019[SP]18:07:07[SP][SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("Name:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]Sex:[SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("Ward:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]Age:[SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("URINE[SP]10[SP][SP][SP][SP](00018)[SP][SP][SP][SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("BLD[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("BIL[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("URO[SP][SP][SP][SP]norm[SP][SP][SP][SP]0.1mg/dl[SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("KET[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("PRO[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("NIT[SP][SP][SP][SP][SP][SP][SP]+[SP][SP][SP][SP][SP][SP][SP][SP]pos[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("GLU[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("pH[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]6.0[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("S.G[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]1.020[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("LEU[SP][SP][SP][SP][SP][SP][SP]-[SP][SP][SP][SP][SP][SP][SP][SP]neg[SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("(SN=32190384)[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("ID([SP]010007516011)[SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
        buf.append(equipamento.arruma("OP(00000000)LOT(00000000)~[LINE]"));

        parse(buf.toString());


    }

    private static String parseStringToConstant(String command) {
        if (command.equalsIgnoreCase(sNUL)) {
            return String.valueOf((char) 0);
        } else if (command.equalsIgnoreCase(sSOH)) {
            return String.valueOf((char) 1);
        } else if (command.equalsIgnoreCase(sSTX)) {
            return String.valueOf((char) 2); // ASCII Start of text, ASCII
            // Code 2
        } else if (command.equalsIgnoreCase(sETX)) {
            return String.valueOf((char) 3); // ASCII End of text, ASCII
            // Code 3
        } else if (command.equalsIgnoreCase(sEOT)) {
            return String.valueOf((char) 4); // ASCII End of
            // transmission, ASCII Code 4
        } else if (command.equalsIgnoreCase(sENQ)) {
            return String.valueOf((char) 5); // ASCII Enquiry, ASCII Code 5
        } else if (command.equalsIgnoreCase(sACK)) {
            return String.valueOf((char) 6); // ASCII Acknowledgement,
            // ASCII Code 6
        } else if (command.equalsIgnoreCase(sLF)) {
            return String.valueOf((char) 10);
        } else if (command.equalsIgnoreCase(sSB)) {
            return String.valueOf((char) 11);
        } else if (command.equalsIgnoreCase(sCR)) {
            return String.valueOf((char) 13);
        } else if (command.equalsIgnoreCase(sDLE)) {
            return String.valueOf((char) 16);
        } else if (command.equalsIgnoreCase(sDC1)) {
            return String.valueOf((char) 17);
        } else if (command.equalsIgnoreCase(sNAK)) {
            return String.valueOf((char) 21);
        } else if (command.equalsIgnoreCase(sSYN)) {
            return String.valueOf((char) 22);
        } else if (command.equalsIgnoreCase(sETB)) {
            return String.valueOf((char) 23);
        } else if (command.equalsIgnoreCase(sCAN)) {
            return String.valueOf((char) 24);
        } else if (command.equalsIgnoreCase(sEB)) {
            return String.valueOf((char) 28);
        } else if (command.equalsIgnoreCase(sSP)) {
            return String.valueOf((char) 32); // ASCII Space, ASCII Code 32
        } else if (command.equalsIgnoreCase(sDEL)) {
            return String.valueOf((char) 127); // ASCII Delete, ASCII Code
            // 127
        } else if (command.equalsIgnoreCase(sLINE)) {
            return String.valueOf(LINE);
        } else if (command.equalsIgnoreCase(sFD)) {
            return String.valueOf((char) 253);
        } else {
            return "";
        }
    }
}
