package evtevex.laboratorio.interfaceamento.interfaces.microscan;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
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
     * Each record's type is its first comma-separated field; parse and registraResultado compare
     * that field against these letters.
     */
    private String HEADER = "H";
    private String PACIENTE = "P";
    private String ORDER = "B";
    private String RESULTADO = "R";
    private String ITEMRESULTADO = "M";
    private String FINAL = "L";

    // tempo (em millisegundos) definindo para aguardar uma transmissão que foi abortada.
    protected int TIME_TX_ABORTADO = 5000;

    /**
     * Drains the queued frames on its own thread. A finished instance is replaced in
     * restartThreadRecebimento, because a Java thread can be started only once.
     */
    private ThreadRecebimento threadRecebimento;

    // armazena a mensagem completa
    private List<String> mensagens = new ArrayList<>();

    // armazena exame atual que será atualizado no banco de dados
    protected Map<String, Object> exame_atual = null;

    // armazena as flags do extame atual para serem atualizadas no banco de dados
    private List<String> flagsExame = new ArrayList<>();

    // lista de resultados(atual e anteriores)
    private List<String[]> resultados = new ArrayList<>();

    public InterfaceListener() {
        // The receiving thread is created here but started only by restartThreadRecebimento, once
        // the first frame has been queued.
        threadRecebimento = new ThreadRecebimento(this, 100);
        carregaConfiguracoes();
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        // Abort only while transmitting: abortarTransmissao pauses TIME_TX_ABORTADO ms and then
        // sends EOT. The listener returns to idle in every case.
        if (isTX()) {
            abortarTransmissao();
        }
        setIdle();
    }

    private void carregaConfiguracoes() {
        // Obtém a classe de configuração do equipamento e carrega suas variaveis
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Chamado automaticamente pela porta de comunicação quando disponível algum
     * dado a ser lido. Este método grava a string lida pela porta de
     * comunicação em um buffer, para que seja enviado para uma outra Thread
     * liberando o buffer da porta de comunicação para receber mais dados.
     */
    @Override
    public void dataChanged() {
        try {
            // obtem a última mensagem recebida do comport
            String message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                /**
                 * Mensagens vem no formato:
                 * [STX]text[ETX]-[STX]text[ETX]-[STX]text[ETX]... e assim por
                 * diante
                 */
                System.out.println("Adicionou msg");
                // Splitting on ETX drops the ETX from every piece. String.split also discards
                // trailing empty strings, so a read ending in ETX adds no empty frame to the
                // queue.
                String[] messages = message.split(String.valueOf((char) 0x03));
                for (String msg : messages) {
                    threadRecebimento.addListaRecebimento(msg);
                }
                 
                // verifica se a tread principal ja terminou e inicia ela 
                restartThreadRecebimento();
            } else {
                // Mensagem vazia: aguarda o próximo frame
                System.out.println(message);
                // An empty read keeps the port receiving (setRX with 15000) and shows "Recebendo
                // dados..." for 10000 ms.
                aguardarProximoFrame();
            }

        } catch (Exception ex) {
            // The error dialog is posted to the Swing event thread, because this method runs when
            // the port signals data.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, "Erro ao receber dados do equipamento", ex.getStackTrace());
                }
            });

        }
    }

    /**
     * Ativa o recebimento de pacotes e avisa ao usuário que os dados estão
     * sendo recebidos.
     *
     * @throws Exception
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(15000);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Recebe uma mensagem já lida e a adiciona à lista de recebimento,
     * para que seja tratada por uma outra Thread.
     */
    public void dataChanged(String message) {

        // Unlike dataChanged(), this queues the message whole, without splitting on ETX, so the
        // caller must pass one frame per call.
        try {           
            /**
             * Mensagens vem no formato:
             * [STX]text[ETX]-[STX]text[ETX]-[STX]text[ETX]... e assim por diante
             */
            if (!message.equals("")) 
            {
                // Adiciona a mensagem completa com os stx e etx na lista de recebimento.
                threadRecebimento.addListaRecebimento(message);
                 
                // verifica se a tread principal ja terminou e inicia ela 
                restartThreadRecebimento();
            }
            
          }   catch (Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, "Erro ao receber dados do equipamento", ex.getStackTrace());
                }
            });

        }
    }

    /**
     * Chamado automaticamente quando recebido do equipamento o caractere
     * especificado através do metodo setHandShakeChar()
     *
     * @param c
     */
    @Override
    public void handShakeCharReceived(char c) {

    }

    /**
     * Retorna o caractere que indica o fim da mensagem (ETX).
     *
     * @return fim da mensagem
     */
    @Override
    public String getMsgEnd() {
        // The same ETX character marks the end of a read and is the separator dataChanged() splits
        // on.
        return Character.toString((char)0x03);
    }

    @Override
    public String getMsgStart() {
        return Character.toString((char)0x02);
    }

    /**
     * Metodo para tratar mensagens recebidas antes de manda-las para o
     * interfaceamento. Acumula os registros até o registro final e então
     * registra o resultado.
     */
    @Override
    public String parse(String message) {
        // An empty or null frame is ignored and does not touch the accumulated records.
        if (!Funcoes.textoVazio(message)) {
            // A mensagem vem no padrão [STX]str[ETX], por isso eh preciso remover os caracteres STX e ETX
            message = message.substring(1,message.length() > 2 ? message.length()-2 : 1);
            // A operação é o caracter indicador da ação que está sendo realizada.
            String operacao = message.substring(0, 1);

            // Records build up in resultados until an L record arrives. The L record is included,
            // and the whole group is then registered as one result.
            if (operacao.equals(FINAL)) {
                /* O registro final (L) fecha uma mensagem completa para envio ao banco de dados */
                resultados.add(message.split(","));
                // The copy is passed on so that clearing resultados does not empty the list
                // registraResultado is still reading.
                List<String[]> listaMsgs = new ArrayList<>(resultados);
                registraResultado(listaMsgs);
                // Clearing here starts the next message from scratch, so records from one
                // L-terminated group never mix with the next.
                resultados.clear();
            } else {
                resultados.add(message.split(","));
            }
        }
        // Always returns an empty string. The data is consumed here, not forwarded.
        return "";
    }

    /**
     * Executado quando o tempo de transmissão for esgotado. Aguarda um tempo
     * definido através do atributo {@link #TIME_TX_ABORTADO} e envia EOT ao
     * equipamento.
     *
     * @throws Exception
     */
    protected void abortarTransmissao() throws Exception {
        // Waits TIME_TX_ABORTADO ms before sending EOT (0x04) to end the aborted transmission.
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf((char)0x04));
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    /**
     * Registra o resultado de um determinado teste efetuado pelo equipamento
     *
     * @param resultados
     */
    private void registraResultado(List<String[]> resultados) {
        Map<String, Object> exameAtual = new HashMap<>();

        String req_codigo = "";
        String mco_codigo = "";
        String rec_codigo = "";
        String fil_codigo = "";
        String int_codigo = "";
        String exa_codigo = "";
        String codigoExame = "";
        String descricaoExame = "";

        // M records are collected in arrival order whether or not a B record came first. Their
        // order here sets the 01, 02, ... suffix of the drug fields.
        List<String[]> listaDeResultado = new ArrayList<>();

        for (String[] linha : resultados) {
            String informacao = linha[0];

            // P records carry nothing used here.
            if (informacao.equals(PACIENTE)) {
                // necessário tratar esta linha do arquivo para manter o padrão de 
                // informações de todos exames.
                continue;
            } else if (informacao.equals(ORDER)) {
                // linha com o código da requisição
                String tuboId = linha[3];
                // The tube id is field 3 of the B record, with quotes removed. It holds filial +
                // requisição + tubo digits concatenated.
                tuboId = tuboId.replaceAll("\"", "");
                // Example: with 2, 8 and 2 digits the id must be exactly 12 characters, and
                // "010007730821" splits into "01", "00077308" and "21".
                int tuboTamanho = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                if (!Funcoes.textoVazio(tuboId) && tuboId.length() == tuboTamanho) {
                    fil_codigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    rec_codigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
                } else {
                    // A tube id of the wrong length leaves the codes empty, so any later R record
                    // is skipped and nothing is written.
                    fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", tuboId));
                }
                continue;
            } else if (informacao.equals(RESULTADO) && !Funcoes.textoVazio(req_codigo)) {

                // TODO obter evtevex codigo deste procedimento!
                codigoExame = "CULT";
                // Reached only for R records after a valid B record, since req_codigo is empty
                // before that. If no such R appears, codigoExame stays empty and the whole group
                // is dropped.
                descricaoExame = linha[5];
                // leResultado fills and returns the same map.
                exameAtual = leResultado(linha, exameAtual);
                continue;
            } else if (informacao.equals(ITEMRESULTADO)) {
                //Cada item de cada registro com dados sobre 
                //o farmaco (código, sigla, resistencia e outros)
                //tratamento acumulado em listaDeResultado
                listaDeResultado.add(linha);
            }
        }

        // se codigo exame estiver vazio significa que ainda estamos lendo os valores de id para resultados
        if (!Funcoes.textoVazio(codigoExame)) {
            try {
                // busca código do laboratório
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, codigoExame);
                // No LIS code for this tube and exam ends processing of the group without writing
                // anything.
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + codigoExame + " não encontrado na interface" + " para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    // realiza limpeza da requisicao atual
                    exameAtual = null;
                    return;
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao receber dados do equipamento", ex.getStackTrace());
            }

            // Drug fields are numbered from 1 in the order M records arrived. This numbering does
            // not use the sequence number inside the M record.
            int pos = 1;
            for (String[] resultadoExame : listaDeResultado) {
                // Removing the last two characters gives the base name, e.g. "farmacoNome".
                // getNomeFarmaco then appends pos through preencheZero with width 2.
                String campoNome = getNomeFarmaco(pos, "farmacoNome01".substring(0, "farmacoNome01".length() - 2));
                String campoVlr = getNomeFarmaco(pos, "farmacoVlr01".substring(0, "farmacoVlr01".length() - 2));
                String campoInterpretacao = getNomeFarmaco(pos, "farmacoInterpretacao01".substring(0, "farmacoInterpretacao01".length() - 2));
                String campoSystemic = getNomeFarmaco(pos, "farmacoSystemic01".substring(0, "farmacoSystemic01".length() - 2));
                String campoUrine = getNomeFarmaco(pos, "farmacoUrine01".substring(0, "farmacoUrine01".length() - 2));
                // tratamento dos valores
                String siglaFarmaco = resultadoExame[2].replaceAll("\"", "");
                String nomeFarmaco = resultadoExame[3].replaceAll("\"", "");
                String exameResposta = resultadoExame[4].replaceAll("\"", "");
                String testeInterpretacao = resultadoExame[7].replaceAll("\"", "");
                // Field 7 feeds both the interpretation and the systemic entry.
                String clsi = resultadoExame[7].replaceAll("\"", "");
                String clsiUrine = resultadoExame[8].replaceAll("\"", "");
                pos++;

                // With the test data, the second M record gives "Amicacina (AK)" under the second
                // drug name key.
                exameAtual.put(campoNome, formatarNome(nomeFarmaco, siglaFarmaco));
                exameAtual.put(campoVlr, exameResposta);
                exameAtual.put(campoInterpretacao, testeInterpretacao);
                exameAtual.put(campoSystemic, clsi);
                exameAtual.put(campoUrine, clsiUrine);
            }
            try {
                // Write only when the LIS knows this exam for the tube. Otherwise report it and
                // leave the database unchanged.
                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, codigoExame);
                if (exame == null) {
                    fireExcecaoEncontrada(String.format("Exame não encontrado %s ", codigoExame));
                } else {
                    Statement st = Conexao.getStatement();
                    Statement st2 = Conexao.getStatement();
                    // Two statements are opened for the update and closed together right after it.
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial().toString(), int_codigo, exameAtual, flagsExame);
                    Conexao.fecharStatement(st, st2);
                    // atualiza tabela de exames
                    SwingUtilities.invokeLater(() -> {
                        fireAtualizarTabela(1);
                        fireAtualizarTabela(2);
                    });
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao receber dados do equipamento", ex.getStackTrace());
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao receber dados do equipamento", ex.getStackTrace());
            }
        }
    }

    /**
     * Realiza a formatação do nome do farmaco.
     *
     * @param nome nome do farmaco
     * @param sigla sigla do farmaco
     * @return nome formatado
     */
    private String formatarNome(String nome, String sigla) {
        // Example: nome "Amicacina" and sigla "AK" give "Amicacina (AK)".
        return String.format("%s (%s)", nome, sigla);
    }

    /**
     * Obtem o nome do campo para farmaco.
     *
     * @param pos Posição do campo.
     * @param campo Base do nome.
     * @return Nome do campo
     */
    private String getNomeFarmaco(int pos, String campo) {
        // Field name is the base name followed by pos formatted by preencheZero with width 2.
        return String.format("%s%s", campo, Funcoes.preencheZero(pos, 2));
    }

    /**
     * Interpreta os dados do resultado e e realiza mapeamento dos resultados
     * para preenchimento dos campos do evtevex
     *
     * @param linha
     * @param exameAtual
     */
    private Map<String, Object> leResultado(String[] linha, Map<String, Object> exameAtual) {
        String nosocomialInfectionFlag = "";
        String codigoOrganismo = "";
        String descricaoOrganismo = "";
        String biotipoNumero = "";
        String betaLactamaseResult = "";
        String reacaoOxidase = "";
        String resultadoStreptomycin = "";
        String resultadoGentamicin = "";
        String resultadoThymidine = "";
        String flagBetaHemolytic = "";
        String excludeResult = "";
        String esblResult = "";
        String organismClass = ""; // obter texto
        String organismSet = ""; // perguntar significado
        String isolateStatus = "";

        // Organism fields are read only when the R record has more than 37 fields. A shorter
        // record stores empty strings.
        if (linha.length > 37) {
            nosocomialInfectionFlag = linha[8];
            codigoOrganismo = linha[11];
            descricaoOrganismo = linha[12].replaceAll("\"", "");
            biotipoNumero = linha[13];
            betaLactamaseResult = linha[14];
            reacaoOxidase = linha[15];
            resultadoStreptomycin = linha[16];
            resultadoGentamicin = linha[17];
            resultadoThymidine = linha[18];
            flagBetaHemolytic = linha[21];
            excludeResult = linha[24];
            esblResult = linha[27];
            organismSet = linha[29];
            organismClass = linha[35];
            isolateStatus = linha[37];
        }

        // Of the fields read, only the organism description (field 12, quotes removed) and the
        // ESBL result (field 27) go into the map.
        exameAtual.put("OrganismClass", descricaoOrganismo);
        exameAtual.put("esbl", esblResult);
        

        return exameAtual;
    }

    /**
     * Envia a requisição, ignorando o mapa de parâmetros adicionais.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String exames,
            String acao, HashMap<String, String> mapaParametros) {

        // mapaParametros is not used. The call is delegated to the overload without it.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
                                   String hora, String rackposition, String prioridade, String fil_codigo,
                                   String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        
        try {
            Statement st = Conexao.getStatement();

            ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            
            // Each space-separated exam code is marked with situação 1 (sent) before the
            // confirmation message.
            for (String s : exames.split(" ")) {
                // Altera situacao para mostrar que foi enviado.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            // On a database error the user sees the error and an empty string is returned in place
            // of the status text.
            return "";
        }
        
    }

    @Override
    public void teste() {
        // TODO terminar de mapear exames.
        StringBuilder bui = new StringBuilder();
        // Sample transmission, one frame per line, using bracketed tokens for control characters.
        bui.append("[STX]\"H\",\"\",\"\",\"LabPro\",\"4.43\",\",\",\"\"\"\",\"N\",\"\",\"1\",15,\"Y\",\"\",\"\"[LINE][ETX]\n");
        bui.append("[STX]P,\"1\",\"4\",,,,,,,,,,,,,,,,,N,,,,0,[LINE][ETX]\n");
        bui.append("[STX]B,\"L\",\"4\",\"010007730821\",\"7291\",\"FULANO[SP]DE[SP]TAL\",\"UROCU\",\"UROCULTURA\",Y,20201015,,20201015,,,,,P,0,N,,,,,[LINE][ETX]\n");
        bui.append("[STX]R,\"L\",\"01\",\"4\",\"NC66\",\"Neg[SP]Combo[SP]66\",20201017,,N,,,,,,,,,,,,,,,,N,,,,,0,,N,,,,,0,P,,[LINE][ETX]\n");
        bui.append("[STX]L,\"1\",N,0[LINE][ETX]\n");
        bui.append("[STX]P,\"2\",\"010007730821\",,,,,,,,,,,,,,,,,N,,,,0,[LINE][ETX]\n");
        bui.append("[STX]B,\"L\",\"010007730821\",\"010007730821\",\"7291\",\"FULANO[SP]DE[SP]TAL\",\"UROCU\",\"UROCULTURA\",Y,20201015,,20201015,,,,,F,0,N,,,,,[LINE][ETX]\n");
        bui.append("[STX]R,\"L\",\"2\",\"010007730821\",\"NC66\",\"Neg[SP]Combo[SP]66\",20201017,,N,,,\"17\",\"Klebsiella[SP]ozaenae\",\"77704010064\",,N,,,,,,,,,N,,,,,28,,N,,1,1,,0,F,,[LINE][ETX]\n");
        bui.append("[STX]M,\"1\",\"A/S\",\"Amp/Sulbactam\",\"<=8/4\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"2\",\"AK\",\"Amicacina\",\"<=16\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"3\",\"AM\",\"Ampicilina\",\"<=8\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"4\",\"AUG\",\"Amox/K[SP]Clav\",\"<=8/4\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"5\",\"AZT\",\"Aztreonam\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"6\",\"CAZ\",\"Ceftazidima\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"7\",\"CAZ/CA\",\"Ceftazidima/Clavulanato[SP]K\",\"<=0.25\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"8\",\"CF\",\"Cefalotina\",\"<=8\",N,,,\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"9\",\"CFT\",\"Cefotaxima\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"10\",\"CFT/CA\",\"Cefotaxima/Clavulanato[SP]K\",\"<=0.5\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"11\",\"CFX\",\"Cefoxitina\",\"<=8\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"12\",\"CL\",\"Colistina\",\"<=2\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"13\",\"CP\",\"Ciprofloxacina\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"14\",\"CPE\",\"Cefepima\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"15\",\"CRM\",\"Cefuroxima\",\"<=8\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"16\",\"ETP\",\"Ertapenem\",\"<=0.5\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"17\",\"FD\",\"Nitrofuranto?na\",\"<=32\",N,,,\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"18\",\"FOS\",\"Fosfomicina\",\">64\",N,,\"R\",\"R\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"19\",\"GM\",\"Gentamicina\",\"<=4\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"20\",\"IMP\",\"Imipenem\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"21\",\"LVX\",\"Levofloxacina\",\"<=2\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"22\",\"MER\",\"Meropenem\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"23\",\"NA\",\"Acido[SP]nalid?xico\",\"<=16\",N,,,\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"24\",\"NXN\",\"Norfloxacina\",\"<=4\",N,,,\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"25\",\"P/T\",\"Pip/Tazo\",\"<=16\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"26\",\"T/S\",\"Trimet./Sulfa\",\"<=2/38\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"27\",\"TGC\",\"Tigeciclina\",\"<=1\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]M,\"L\",\"TO\",\"Tobramicina\",\"<=4\",N,,\"S\",\"S\",,,,,,,,,,,,,,,,,N[LINE][ETX]\n");
        bui.append("[STX]L,\"2\",N,0[LINE][ETX]");
        // All double quotes are removed, so the quote stripping in registraResultado finds none in
        // this data.
        String texto = bui.toString().replaceAll("\"", "");
        
        String[] letras = texto.split("\n");
        for (String letra : letras) {
            String message = letra;
            // Each line passes through equipamento.arruma and is queued whole through
            // dataChanged(String).
            dataChanged(equipamento.arruma(message));
        }

        // verifica se a tread principal ja terminou e inicia ela
        restartThreadRecebimento();
    }
    
    /**
     * Starts the receiving thread only when none is running.
     */
    public void restartThreadRecebimento() {
        // verifica se a tread principal ja terminou e inicia ela 
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            // thread ainda rodando!
        } else {
            // finalizou, porem existem mais dados a serem tratados. Crai nova thread.
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                // Frames still queued on the finished thread are carried over to its replacement,
                // so nothing received is lost.
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento(this);
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                // Runs both for the first start of the original thread and for a new replacement.
                threadRecebimento.start();
            }
        }
    }
}
