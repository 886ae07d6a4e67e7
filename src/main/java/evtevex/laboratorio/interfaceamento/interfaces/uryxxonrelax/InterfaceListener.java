package evtevex.laboratorio.interfaceamento.interfaces.uryxxonrelax;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    protected int MAX_PATIENT_NAME_CHARS = 25;

    public static final int EQUIP_TIMEOUT = 5000;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;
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
        char c = 3;
        return String.valueOf(c);
    }

    @Override
    public String getMsgStart() {
        char c = 2;
        return String.valueOf(c);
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
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        String mensagem;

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
            mensagem = "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            mensagem = e.getMessage();
        }
        return (mensagem);
    }

    @Override
    public synchronized String parse(String message) {
        String retorno;
        String checksum = null;

        retorno = null;
        if (!(message.startsWith(getMsgStart())) || !(message.endsWith(getMsgEnd()))) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
        if (message.startsWith(getMsgStart())) {
            message = message.replaceFirst(getMsgStart(), "");
        }
        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }
        ArrayList<String> fields = new ArrayList<String>();
        String[] messages = message.split("\r\n");
        for (String msg : messages)
            fields.add(msg);

        if ((fields == null) || (fields.isEmpty())) {
            return "Erro ao realizar parse dos dados recebidos";
        } else {
            try {
                //insert into the results database
                retorno = parseResults(fields);
                if (retorno == null) {
                    return "";
                } else if (retorno.startsWith("Erro")) {
                    return (retorno);
                } else {
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, 2000);
                    return (retorno);
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n"
                                                 + ex.getMessage(), ex.getStackTrace());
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
            fields.remove(0);//[14:03:10:06][1] <STX>Uryxxon 500 Application Software,V1.3.1
            fields.remove(0);//[18:03:10:00][1] <STX>000000-00-00 00:20:23
            fields.remove(0);//[18:03:10:32][1] <STX>N=Normal
            if(fields.size() <= 0)
                return null;
            //[18:03:18:24][1] <STX> R:C,POS:16
            String rack = fields.remove(0);
            //[18:03:18:24][1] <STX> S:0931050097-1
            String requisicao = fields.remove(0);
            //[18:03:18:24][1] <STX>
            if (fields.get(0).trim().isEmpty())
                fields.remove(0);
            //[18:03:18:27][1] <STX>ITEM     RESULT    UNIT      REF.
            fields.remove(0);
            //[18:03:18:27][1] <STX>------------------------------------------------------
            fields.remove(0);
            // more than 1 test  OR tube is empty
            //[18:03:19:48][1] <STX>
            if(fields.get(0).trim().startsWith("pH") == false)
            {
                String erro = fields.remove(0);
                if(!Funcoes.textoVazio(erro))
                {
                    fireExcecaoEncontrada(erro);
                    return null;
                }
            }
            //[18:03:18:27][1] <STX>pH       5.00      --        5.0-8.5
            String ph = fields.remove(0);
            //[18:03:18:27][1] <STX>SG       1.030
            String sg = fields.remove(0);
            //[18:03:18:27][1] <STX>NIT      +POS
            String nit = fields.remove(0);
            //[18:03:18:27][1] <STX>PRO      +1+       mg/dl     Neg.
            String pro = fields.remove(0);
            //[18:03:18:27][1] <STX>GLI      +Neg      mmol/L    Neg.
            String glu = fields.remove(0);            
            //[18:03:18:27][1] <STX>KET      +-        mmol/L    Neg.
            String ket = fields.remove(0);
            //[18:03:18:27][1] <STX>UBG      Norm.     umol/L    Norm.
            String ubg = fields.remove(0);
            //[18:03:18:27][1] <STX>BIL      +Neg      umol/L    Neg.
            String bil = fields.remove(0);            
            //[18:03:18:27][1] <STX>SAN      +1        Cell/uL   Neg.
            String bld = fields.remove(0);
            //[18:03:18:27][1] <STX>LEU     +-        Cell/uL   Neg.
            String leu = fields.remove(0);
            //[18:03:18:27][1] <STX>---------End -------- - -


            rack = rack.substring(rack.indexOf(":") + 1).trim();
            requisicao = requisicao.substring(requisicao.indexOf(":") + 1).trim();

            if (Funcoes.textoVazio(requisicao) || (!Funcoes.isNumeric(requisicao))) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "u");


            Map<String, Object> urina = new HashMap<String, Object>();

            urina.put("rack_position", rack);
            urina.put("p.H", ph.substring(5, 12).trim());                        
            urina.put("DEN", sg.substring(5, 12).trim());     
            urina.put("NIT", nit.substring(5, 12).trim());
            urina.put("PRO", pro.substring(5, 12).trim());
            urina.put("GLI", glu.substring(5, 12).trim());
            urina.put("CET", ket.substring(5, 12).trim());
            urina.put("UBG", ubg.substring(5, 12).trim());
            urina.put("BIL", bil.substring(5, 12).trim());
            urina.put("SAN", bld.substring(5, 12).trim());
            urina.put("LEU", leu.substring(5, 12).trim());

            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, "u");
            //Grava o resultado
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, urina);

        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return ("");
    }        

    public void encerrarTransmissao() throws Exception {
        String msg;
        Statement st = Conexao.getStatement();

        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        msg = "Pedido(s) enviado(s) com sucesso para " + pac_nome;
        fireMensagemEnviada(msg, 0, 10000);
        if (acao.equals("N"))
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        interromperTimer();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    public void requisicaoExistente() throws Exception {
        String msg;
        Statement st = Conexao.getStatement();

        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        msg = "Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".";
        fireMensagemEnviada(msg, 0, 10000);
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

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(InterfaceListener.EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5 * 1000);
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

            @Override
            public void run() {
                try {
                    switch (c) {
                        case '\u0006': {
                            tratarAcknowledge();
                            break;
                        }
                        default: {
                            caracterNaoEsperado();
                            break;
                        }
                    }//end-switch
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!(message.equals(""))) {
                        addListaRecebimento(message);
                        restartThreadRecebimento();
                    } else {
                        if (isRX()) {
                            aguardarProximoFrame();
                        }
                    }//end-if
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }//end-try
            }//end-run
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

    private void addListaRecebimento(final String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
            return;
        /* Caso a thread tenha terminado a execução (isAlive == false), é instanciado novamente para
         * poder ser executada novamente */
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null)
            threadRecebimento.start();
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(final String message) {
            this.listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(final ArrayList<String> messages) {
            this.listaRecebimento.addAll(messages);
        }

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        @Override
        public void run() {
            try {
                String message;
                while ((message = proximaMensagem()) != null) {
                    String resultado = parse(message);
                    if (resultado != null)
                        fireMensagemEnviada(resultado, 0, 10 * 1000);
                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
