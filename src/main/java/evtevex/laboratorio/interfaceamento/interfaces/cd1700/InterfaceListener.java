package evtevex.laboratorio.interfaceamento.interfaces.cd1700;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    protected String NOME_EXAME = "HEMOG";

    protected int MAX_PATIENT_NAME_CHARS = 16;

    public static final int EQUIP_TIMEOUT = 1000 * 5;
    public static final int MAX_TENTATIVAS = 2;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;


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
    protected String frame;


    int tx_counter = 0;


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String exames, String acao) {
        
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

            //se o tamanho do nome do paciente for maior que o tamanho
            //máximo, o mesmo será truncado, se não, preenchendo o que faltar
            //por espaços vazios
            pac_nome = StringUtil.removerAcentos((pac_nome.length() > MAX_PATIENT_NAME_CHARS)
                    ? pac_nome.substring(0, MAX_PATIENT_NAME_CHARS)
                    : StringUtil.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS, ' ', 0));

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

    public String getErroTraduzido(String erro){
        return erro;
    }

    @Override
    public String getMsgEnd() {
        return "" + ((char)3);
    }

    @Override
    public String getMsgStart() {
        return "" + ((char)2);
    }

    void limpaDadosRequisicao() {
        //variaveis auxiliares para montar os frames de transmissao e/ou
        //recepcao de requisicoes
        frame = null;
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
    public synchronized String parse(String message) {
        String retorno = null;
        String checksum = null;

        //remover start caracter
        if (message.startsWith(getMsgStart())) {
            message = message.replaceFirst(getMsgStart(), "");
        }
        //remover terminator caracter
        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }

        try {
            //pegar a soma de verificação
            checksum = message.substring(message.length() - 2);
            message = message.substring(0, message.length() - 2);
        } catch (StringIndexOutOfBoundsException e) {
            return "Erro ao verificar Checksum. Índice fora do tamanho do bloco de dados.";
        }

        //verifica se a soma de verificação está correta, se está válida então
        //faz parse da mensagem.
        if (checksum(message, checksum)) {
            ArrayList<String> fields = new ArrayList<String>();
            //split de message com separador (,) elementos resultantes vão
            //para fields
            StringTokenizer tokenizer = new StringTokenizer(message, ",");
            while(tokenizer.hasMoreElements()) {
                fields.add(tokenizer.nextToken());
            }
            if (fields != null && !fields.isEmpty()) {
                try {
                    //remover tipo do teste
                    String test_type = fields.remove(0);
                    test_type = test_type.replaceAll("\"", "");
                    if (!test_type.equals("   ")) {
                        return "";
                    }
                    retorno = parseResults(fields);
                    if (retorno == null) {
                        return "";
                    }
                    if (retorno.startsWith("Erro")) {
                        return retorno;
                    }
                    //Confirma modificações das tabelas no BD.
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, 2000);
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(
                            null,
                            "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(),
                            ex.getStackTrace());
                    try {
                        Conexao.anulaSQL();
                        retorno = "Erro ao inserir resultados recebidos ao banco de dados";
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                        retorno = "Erro ao inserir resultados recebidos ao banco de dados";
                    }
                }
            } else {
                retorno = "Erro ao realizar parse dos dados recebidos";
            }
        } else {
            //erro de checksum
            retorno = "Erro ao receber resultado: CRC Mismatch!";
        }
        return retorno;
    }

    public String parseResults(ArrayList<String> fields) throws SQLException {
        String ier_rackpos, id;
        Statement st, st2;
        st = Conexao.getStatement();
        st2 = Conexao.getStatement();
        try {
            fields.remove(0).trim();
            fields.remove(0).trim();
            ier_rackpos = fields.remove(0).trim(); //ier_rackposition
            fields.remove(0);
            fields.remove(0);
            fields.remove(0).replaceAll("\"", "");
            fields.remove(0).replaceAll("\"", "");
            fields.remove(0).replaceAll("\"", "").trim();
            id = fields.remove(0).replaceAll("\"", "").trim(); //dado a ser tratado.
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);
            try {
                Long.parseLong(id);
            } catch (Exception ex) {
                if (id.equals("BACKGROUND")) {
                    return null;
                }
                fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
                return null;
            }
            fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (int_codigo == null) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface! Verifique configuração do exame!");
                return null;
            }
            Map<String, Object> hemograma = new HashMap<String, Object>();
            hemograma.put("rack_position", ier_rackpos);
            //leucocitos
            String result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("leucocitos", result);
            fields.remove(0);
            //linfocitos tipicos (contagem)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("linfocitos_tipicos_contagem", result);
            //monocitos (contagem)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("monocitos_contagem", result);
            //eosinofilos (contagem)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("eosinofilos_contagem", result);
            fields.remove(0);
            //hemacias
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 3) + "," + result.substring(3);
            hemograma.put("hemacias", result);
            //hgb
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("hgb", result);
            //hct
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("hct", result);
            //vcm
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("vcm", result);
            //hcm
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("hcm", result);
            //chcm
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("chcm", result);
            //rdw
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("rdw", result);
            //plaquetas
            result = fields.remove(0).replaceFirst("\\.", ",");
            hemograma.put("plaquetas", result);
            //vpm
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("vpm", result);
            //pct
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("pct", result);
            //pdw
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("pdw", result);
            fields.remove(0);
            //linfocitos tipicos (percentual)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("linfocitos_tipicos_percentual", result);
            //monocitos (percentual)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("monocitos_percentual", result);
            //eosinofilos (percentual)
            result = fields.remove(0).replaceFirst("\\.", ",");
            result = result.substring(0, 4) + "," + result.substring(4);
            hemograma.put("eosinofilos_percentual", result);

            //campos nao retornados podem existir em registros ultiores
            //por isso sao gravados com 0(zero)
            hemograma.put("segmentados_percentual", "0");
            hemograma.put("segmentados_contagem", "0");
            hemograma.put("basofilos_contagem", "0");
            hemograma.put("basofilos_percentual", "0");
            hemograma.put("promielocitos_contagem", "0");
            hemograma.put("promielocitos_percentual", "0");
            hemograma.put("mielocitos_contagem", "0");
            hemograma.put("mielocitos_percentual", "0");
            hemograma.put("metamielocitos_contagem", "0");
            hemograma.put("metamielocitos_percentual", "0");
            hemograma.put("bastonados_contagem", "0");
            hemograma.put("bastonados_percentual", "0");
            hemograma.put("linfocitos_atipicos_contagem", "0");
            hemograma.put("linfocitos_atipicos_percentual", "0");

            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

            for (BDExame exame: exames) {
                atualizarDadosExame(
                        st, st2,
                        fil_codigo, req_codigo, rec_codigo,
                        exame.getExame(), exame.getMaterial(),
                        int_codigo,
                        hemograma
                        );
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            throw new SQLException(ex.toString(), ex);
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    public boolean checksum(String message, String sum) {
        return true;
    }

    /**
     * Método que faz as modificações necessárias no banco de dados.
     * @throws java.lang.Exception Exceção caso ocorra algum problema.
     */
    public void encerrarTransmissao() throws Exception {
        if (tx_counter < MAX_TENTATIVAS) {
            Statement st = Conexao.getStatement();
            atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo,
                    mco_codigo, int_codigo, (acao.equals("N") ? 1 : 3));
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            if (acao.equals("N")) {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }
        }
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }


    private void retransmitirRecusado() throws Exception {
        if (tx_counter >= MAX_TENTATIVAS) {
            encerrarTransmissao();
            return;
        }
        setTX(EQUIP_TIMEOUT);
        getPortaCOM().write(frame);
        tx_counter++;
    }

    /**
     * Método que faz as modificações necessárias no banco de dados quando o
     * código já existe.
     * @throws java.lang.Exception Exceção caso ocorra algum problema.
     */
    public void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo,
                mco_codigo, int_codigo, (acao.equals("N") ? 1 : 3));
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela();
        setIdle();
    }

    /**
     * Método que faz as modificações necessárias no banco de dados quando o
     * worklist do equipamento está cheio.
     * @throws java.lang.Exception Exceção caso ocorra algum problema.
     */
    public void alertarWorklistFull() throws Exception {
        tx_counter = MAX_TENTATIVAS;
        encerrarTransmissao();
        fireMensagemEnviada("Erro: O worklist está cheio ou o código de barras está desligado.", 1, 5 * 1000);
    }

    //*******************************************************************
    //* Método privados do comportamento:                               *
    //*******************************************************************


    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }
    //*******************************************************************
    //* Métodos privados para tratar estouros de time-out do interfac.: *
    //*******************************************************************

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5 * 1000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    //**********************************************************************
    //* Métodos para tratar caracteres de handshake recebidos:             *
    //**********************************************************************

    public void caracterNaoEsperado() throws Exception {
    }

    private void tratarAcknowledge() throws Exception {
        if (isTX()) {
            encerrarTransmissao();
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

    private void tratarCancel() throws Exception {
        if (isTX()) {
            alertarWorklistFull();
        } else {
            caracterNaoEsperado();
        }
    }

    //DEL recebido durante a transmissao indica requisicao ja existente
    private void tratarDelete() throws Exception {
        if (isTX()) {
            requisicaoExistente();
        } else {
            caracterNaoEsperado();
        }
    }

    //**************************************************************
    //* Método herdado do AbstractInterfaceamentoListener          *
    //**************************************************************

    @Override
    public void handShakeCharReceived(final char c){
        Runnable run = new Runnable() {
            public void run() {
                try {
                    switch (c) {
                        case '\u0006': //ACK
                            tratarAcknowledge();
                            break;
                        case '\u0015': //NAK
                            tratarNegativeAck();
                            break;
                        case '\u0018': //CAN
                            tratarCancel();
                            break;
                        case '\u007f': //DEL
                            tratarDelete();
                            break;
                        default:
                            caracterNaoEsperado();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5 * 1000);
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            public void run() {
                try {
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        String retorno = parse(message);
                        if (retorno != null && !retorno.equals("")) {
                            if (retorno.startsWith("Erro")) {
                                fireExcecaoEncontrada(retorno);
                            }
                            fireMensagemEnviada(retorno, 0, 10000);
                        }
                        getPortaCOM().write(String.valueOf('\u0006'));
                        if (isRX()) {
                            aguardarProximoFrame();
                        }
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5 * 1000);
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {}
                }
            }
        };
        SwingUtilities.invokeLater(run);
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
}
