package evtevex.laboratorio.interfaceamento.interfaces.urocheck200;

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

    protected final String NOME_EXAME = "URI";
    public static final int EQUIP_TIMEOUT = 5000;

    protected String int_codigo, fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora, acao;

    protected String frame;

    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    void limpaDadosRequisicao() {
        fil_codigo = req_codigo = mco_codigo = rec_codigo = pac_nome = pac_sexo = req_idade = req_data = req_hora = frame = null;
    }

    /* ********************** OVERRIDES **********************************************/
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {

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
            // encerra a transmissao
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public synchronized String parse(String input) {
        String retorno = null;

        input = input.replaceAll("\n\r", "\r\n");

        // Ajusta a String Recebida
        ArrayList<String> fields = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(input, new String(new char[]{'\r', '\n'}));
        while (tokenizer.hasMoreElements()) {
            fields.add(tokenizer.nextToken());
        }

        if (fields == null || fields.isEmpty()) {
            return "Erro ao realizar parse dos dados recebidos";
        }

        try {
            retorno = this.parseResults(fields);

            // null = erro
            if (retorno == null) {
                return "";
            } else if (retorno.startsWith("Erro")) {
                return retorno;
            }

            // inserindo no banco
            Conexao.arquivaSQL();
            
            RefreshTimer.waitAndRefresh(this, 2 * 1000);

            return retorno;

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados."
                    + "\n" + ex.getMessage(), ex.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
            return "Erro ao inserir resultados recebidos ao banco de dados";
        }
    }

    protected String parseResults(ArrayList<String> fields) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            int digitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            String requisicao = "";
            final int INDEX_COPIA = 5; // tamanho do nome do campo no inicio da linha

            // campo/valor
            Map<String, Object> urina = new HashMap<>();

            boolean id = false;
            ArrayList<String> numbers = new ArrayList<>();

            for (String s : fields) {
                if (s.startsWith("Operador:")) {
                    id = true;
                    continue;
                }

                if (id) {
                    numbers.add(s);
                    if (numbers.size() == 4) {
                        id = false;
                    }
                    continue;
                }

                if (Funcoes.textoVazio(s) || s.equals(StringUtil.repeteCaractere('-', 69))
                        || s.contains("Impressao Via Serial") || s.startsWith("Res:") || s.startsWith("R:")
                        || s.startsWith("G:") || s.length() < 16 || s.startsWith("B:") || s.startsWith("T:")
                        || s.startsWith("RELATIVO") || s.startsWith("COMPENSADO")) {
                    continue;
                }

                if (numbers.size() == 4 && Funcoes.textoVazio(requisicao)) {
                    String temp = "";
                    for (int i = 0; i < numbers.size(); i++) {
                        String idTemp = getId(numbers.get(i));
                        if (Funcoes.isNumeric(idTemp) && idTemp.trim().length() == digitosTubo) {
                            requisicao = idTemp;
                            break;
                        }
                    }
                }

                String campoCruz = "";
                String campo = s.substring(0, INDEX_COPIA).trim();
                String cruz = "";

                String resultado = s.substring(11).trim();
                if (!resultado.equalsIgnoreCase("POSITIVO") && !resultado.contains("NEG")) {
                    resultado = s.substring(11, s.length() - 1).trim();
                }

                if (Funcoes.textoVazio(resultado)) {
                    resultado = s.substring(16).trim();
                }

                String campoTraduzido = campo;
                if (campo.equals("SNG")) {
                    campoTraduzido = "SAN";
                } else if (campo.equals("pH")) {
                    campoTraduzido = "p.H";
                }

                String tmp = resultado.replaceAll("[a-zA-Z/]", "");
                if (tmp.trim().length() != resultado.trim().length() && !resultado.equalsIgnoreCase("POSITIVO") || resultado.contains("NEG")) {
                    if (resultado.contains("NEG")) {
                        resultado = "NEG";
                    } else {
                        resultado = tmp;
                    }
                }

                if (s.indexOf("+") > 0) {
                    int x = 0;
                    for (int i = s.indexOf("+"); i < s.length(); i++) {
                        if (s.charAt(i) == '+') {
                            x++;
                        } else {
                            break;
                        }
                    }
                    if (x > 0) {
                        cruz = StringUtil.repeteCaractere('+', x);
                        campoCruz = campoTraduzido + "_CRUZ";
                    }
                }

                urina.put(campoTraduzido, resultado);
                urina.put(campoCruz, cruz);
            }

            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s. ", requisicao));
                return null;
            }

            requisicao = StringUtil.preencheString(requisicao.trim(), digitosTubo, '0', 1);

            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length()
                    - ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboFilial(), '0', 1))
                    || req_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboRequisicao(), '0', 1))
                    || rec_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboTubo(), '0', 1))) {
                fireExcecaoEncontrada("Código da requisição inválida pois está diferente do padrão de etiquetas utilizado ");
                return null;
            }

            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (int_codigo == null) {
                fireExcecaoEncontrada(String.format("Código da interface não localizada ou amostra não interfaceada %s %s %s", fil_codigo, req_codigo, rec_codigo));
                return null;
            }

            // Adquire dados relacionados
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (exame == null) {
                fireExcecaoEncontrada(String.format("Nenhum exame localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
                return null;
            }

            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();

            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);            

        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    protected String getId(String id) {
        StringBuilder sampleId = new StringBuilder();
        int tamanhoId = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        for (String s : id.split(" ")) {
            if (!Funcoes.textoVazio(s) && Funcoes.isNumeric(s.trim())) {
                int i = Integer.parseInt(s);
                char c = (char) i;
                sampleId.append(c);

                if (sampleId.length() == tamanhoId) {
                    break;
                }
            }
        }

        return sampleId.reverse().toString();
    }

    public void encerrarTransmissao() throws Exception {
        Statement st = Conexao.getStatement();
        this.atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo, int_codigo,
                acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);

        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
        if (acao.equals("N")) {
            firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
        }
        interromperTimer();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    public void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        this.atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo,
                int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);

        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
        interromperTimer();
        this.getPortaCOM().clearInputString();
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
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    public void caracterNaoEsperado() throws Exception {
    }

    /* ************************ SERIAL PORT EVENT LISTENERS *******************************/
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
                        case '\u0006':
                            tratarAcknowledge();
                            break;

                        default:
                            caracterNaoEsperado();
                            break;
                    }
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
        try {
            String message = this.getPortaCOM().removeInputString(this.getMsgEnd());

            if (!message.equals("") && message.contains("Fim da Impressao Via Serial")
                    && message.substring(message.indexOf("Fim da Impressao Via Serial")).contains("---" + LINE)) {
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

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                // Transmissao
                abortarTransmissao();
            } else if (isRX()) {
                // Recepcao
                if (frame == null) {
                    // nada recebido, apenas retornar ao estado inicial
                    setIdle();
                } else {
                    abortarRecepcao();
                }
            } else {
                // nao tem transmissao nem recepcao ocorrendo
                setIdle();
            }
        } catch (Exception ex) {
            // pequeno tratamento de erro
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    protected void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);

        this.restartThreadRecebimento();
    }

    protected void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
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

        private ArrayList<String> listaRecebimento = new ArrayList<>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            this.listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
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
    public String getMsgEnd() {
        return "Fim da Impressao Via Serial                " + LINE
                + "---------------------------------------------------------------------" + LINE
                + (char) 10 + (char) 13;
    }

    @Override
    public String getMsgStart() {
        return null;
    }

}
