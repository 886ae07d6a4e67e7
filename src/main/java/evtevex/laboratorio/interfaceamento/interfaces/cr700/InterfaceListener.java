package evtevex.laboratorio.interfaceamento.interfaces.cr700;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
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

    private String NOME_EXAME = "URI";
    protected int MAX_PATIENT_NAME_CHARS = 13;
    /**
     * Define o timeout para desligar o modo tx/rx
     */
    public final static int EQUIP_TIMEOUT = 5000;
    public final static int TIPO_REQ_NOVO = 0;
    public final static int TIPO_REQ_REPETICAO = 1;
   
    String int_codigo;
    String fil_codigo;
    String req_codigo;
    String mco_codigo;
    String rec_codigo;
    String pac_nome;
    String pac_exames;
    String pac_sexo;
    String req_idade;
    String req_data;
    String req_hora;
    String acao;
    String frame;

    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    @Override
    public String getMsgEnd() {
        return "~" + LINE;
    }

    @Override
    public String getMsgStart() {
        return "~";
    }

    void limpaDadosRequisicao() {
        this.frame = null;
        this.fil_codigo = null;
        this.req_codigo = null;
        this.mco_codigo = null;
        this.rec_codigo = null;
        this.pac_nome = null;
        this.pac_sexo = null;
        this.req_idade = null;
        this.req_data = null;
        this.req_hora = null;
    }

    /**
     * Guarda os dados da requisição e registra o envio
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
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
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    
    }


    @Override
    public synchronized String parse(String message) {
        String retorno = null;
        String checksum = null;

        if (!(message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd()))) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }

        if (message.startsWith(getMsgStart())) {
            message = message.replaceFirst(getMsgStart(), "");
        }
        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }


        // recuperando os campos separados por \r\n
        ArrayList<String> fields = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");

        while (tokenizer.hasMoreElements()) {
            fields.add(tokenizer.nextToken());
        }

        if (fields == null || fields.isEmpty()) {
            return "Erro ao realizar parse dos dados recebidos";
        } else {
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
                ErrorLogger.mostraMensagem(null,
                        "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";
                }
            }
        }

    }

    private String parseResults(ArrayList<String> fields) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {

            final int INDEX_COPIA = 4;

            String requisicao = "";
            ArrayList<String> resultados = new ArrayList<String>();


            fields.remove(0); // header
            
            while(fields.size() > 0){
                String s = fields.remove(0);

                if (s.startsWith("Name:") || s.startsWith("Ward:") || s.startsWith("Strip Name:") || s.startsWith("(SN") || s.startsWith("OP(")) {
                     continue;
                } else if (s.startsWith("ID(")) {
                    requisicao = s.substring(3, s.indexOf(")"));
                    continue;
                } else {
                    resultados.add(s);
                }
            }

            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }



            //Preenchendo o campo com zeros a esquerda, caso falte char's
            requisicao = StringUtil.preencheString(requisicao.trim(), 12, '0', 1);

            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                    requisicao.length() - ParametrosGerais.getDigitosTuboTubo());


            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

            Map<String, Object> urina = new HashMap<String, Object>();

            for (String s : resultados){
                if (Funcoes.textoVazio(s)){
                    continue;
                }
                
                String campo = s.substring(0, 4).trim().toUpperCase();
                campo = campo.replaceAll("\\.", "");
                String resultado = s.substring(14).trim();
                if (resultado.toLowerCase().endsWith("mg/dl")){
                    resultado = resultado.substring(0, resultado.length() - 5);
                }
                urina.put(campo, resultado);
            }

            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);

            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(),
                    exame.getCodigoMaterial(), int_codigo, urina);

        } catch (Exception ex) {
            throw new SQLException(ex.toString() + "\n" + ex.getMessage(), ex);
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        return "";
    }

    /**
     * Registra a situação do tubo no banco, fala ao usuário a resposta e
     * desmarca o timer
     * @throws Exception
     */
    public void encerrarTransmissao() throws Exception {

        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo, this.int_codigo,
                 acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);


        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + this.pac_nome, 0, 10000);
        if (acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        interromperTimer();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    /**
     * Registra a situação do tubo no banco, fala ao usuário a resposta e
     * desmarca o timer
     * @throws Exception
     */
    public void requisicaoExistente() throws Exception {

        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo, this.int_codigo,
                acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);

        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + this.pac_nome + ".", 0, 10000);
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();

    }

    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Em caso de erro, avisa o usuário que o equipamento não respondeu ao comando
     */
    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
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
        }
    }

    @Override
    public void handShakeCharReceived(final char c) {
        Runnable run = new Runnable() {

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

        Runnable run = new Runnable() {

            public void run() {

                try {
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        addListaRecebimento(message);
                        restartThreadRecebimento();
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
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
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isProcessando()) {
            return;
        } else {
            if (threadRecebimento != null && !threadRecebimento.isProcessando()) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    class ThreadRecebimento extends Thread {

        private final ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        private boolean isProcessando() {
            synchronized (listaRecebimento) {
                return !encerrada && isAlive();
            }
        }

        public ArrayList<String> getListaRecebimento() {
            synchronized (listaRecebimento) {
                return listaRecebimento;
            }
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String message;
                    synchronized (listaRecebimento) {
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

}
