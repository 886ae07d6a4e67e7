package evtevex.laboratorio.interfaceamento.padroes.kermit;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * InterfaceKermitListener abstrai o comportamento de um leitor de
 * Kermit enviado pelo equipamento, executando a
 * transmissão/recebimento de dados através do protocolo Kermit
 */
public abstract class InterfaceKermitListener extends AbstractInterfaceamentoListener {
    //timeouts

    protected int MAX_PATIENT_NAME_CHARS = 25;
    protected int TIME_RX_ABORTADO = 3000;
    protected int TIME_TX_ABORTADO = 5000;
    protected int TIME_TX = 15000;
    protected int TIME_RX = 15000;
    protected int TIME_ENQUIRY = 30000;
    protected int TIME_ENQ_ABORTADO = 20000;
    protected int TIME_TO_REFRESH = 2000;
    protected int MAX_TENTATIVAS = 6;

    protected String[] exames;
    protected String ultima_acao = "N";
    protected String int_codigo = "";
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
    protected int tx_counter = 0;
    // estados do frame engine
    boolean request_received = false;
    /**
     * Lista de packages enviados para o equipamento, caso o equipamento recuse
     * um package, tentaremos reenviar os dados através deste log.
     */
    protected MemoryList<String> tx_list = new MemoryList<String>();
    /**
     * Buffer dos packages recebidos do equipamento, sua composição será feita
     * até alcançar um package com terminador ']' que significará o
     * final de transmissão do record passado através das mensagens, caso todos os
     * packages resolvidos pela transmissão sejam entregues, limpar este buffer.
     */
    protected MemoryList<String> rx_list = new MemoryList<String>();
    //if para o delimitador de parse de template
    protected static String FIL_CODIGO = "fil_codigo";
    protected static String INT_CODIGO = "int_codigo";
    protected static String REQ_CODIGO = "req_codigo";
    protected static String REC_CODIGO = "rec_codigo";
    protected static String EXA_CODIGO = "exa_codigo";
    protected static String MCO_CODIGO = "mco_codigo";
    protected static String ACTION_CODE = "action_code";
    protected static String REPORT_TYPE = "report_type";
    protected Map<String, Object> exame_atual = null;
    //Atribributos para parser do Template
    protected KermitRecordParser recordParser;
    protected boolean middleFrame = false;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceKermitListener() {
        recordParser = new KermitRecordParser(this);
        String dia = Funcoes.formataData("dd", Calendar.getInstance().getTime());
        limpaLogArquivos(dia);
    }

    private void limpaLogArquivos(String dia) {
        File file = new File(System.getProperty("user.home"));
        file.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("VITROS250") && name.endsWith(".log")) {
                    int d = Integer.parseInt(dia);
                    for (int i = 0; i < 5; i++) {
                        if (d == 0) {
                            d = 31;
                        }
                        if (name.endsWith(String.format("%s.log", Funcoes.preencheZero(d, 2)))) {
                            return false;
                        }
                        d--;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Construtor define o objeto responsável por conhecer o record recebidos do equipamento
     *
     * @param recordParser
     */
    public InterfaceKermitListener(KermitRecordParser recordParser) {
        this.recordParser = recordParser;
    }

    /**
     * Set do objeto responsável por conhecer o record recebidos do equipamento
     *
     * @param recordParser
     */
    public void setASTMRecordParser(KermitRecordParser recordParser) {
        this.recordParser = recordParser;
    }

    /**
     * Monta os packets da requisição e inicia a transmissão ao equipamento
     *
     * @param pac_nome
     * @param pac_sexo
     * @param pac_idade
     * @param data
     * @param hora
     * @param rackposition
     * @param prioridade
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param pac_exames
     * @param acao
     * @return
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                   String data, String hora, String rackposition,
                                   String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            if (threadRecebimento.isRecebendoResultado()) {
                return "";
            }
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            blocoChamada(String.format(" Enviando Requisicao fil_codigo %s, int_codigo %s, req_codigo %s, mco_codigo %s, rec_codigo %s, pac_exames %s ", fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames));
            tx_list.clear();
            rx_list.clear();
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
            this.pac_exames = pac_exames;
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            Statement st = Conexao.getStatement();
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String nome = StringUtil.removerAcentos(pac_nome);
            if (nome.length() > MAX_PATIENT_NAME_CHARS) {
                nome = nome.substring(0, MAX_PATIENT_NAME_CHARS);
            } else {
                nome = Funcoes.preencheVazio(nome, MAX_PATIENT_NAME_CHARS, Funcoes.DIREITA);
            }
            //Corrige o número de dígitos para o tamanho padrão para ser enviada ao equipamento
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] desmembrados = exa_lista.clone();
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            ArrayList<ExameMaterial> temporario = new ArrayList();
            for (ExameMaterial e : alternativos) {
                if (!temporario.contains(e)) {
                    temporario.add(e);
                }
            }
            alternativos = new ExameMaterial[temporario.size()];
            for (int i = 0; i < temporario.size(); i++) {
                alternativos[i] = temporario.get(i);
            }
            //Obtem o material do exame que ficará existe no equipamento
            String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getNomeExame(), mco_codigo, int_codigo);
            if (material == null) {
                for (ExameMaterial exameMaterial : desmembrados) {
                    if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exameMaterial.getNomeExame(), String.valueOf(exameMaterial.getCodigo()))) {
                        List<BDExame> exame = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exameMaterial.getCodigoMaterial(), rec_codigo);
                        if (!exame.isEmpty()) {
                            material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial(), int_codigo);
                            ExameMaterial[] filhos = new ExameMaterial[exame.size()];
                            int pos = 0;
                            for (BDExame bdExame : exame) {
                                filhos[pos] = new ExameMaterial(bdExame.getExame(), Integer.parseInt(bdExame.getMaterial()));
                                pos++;
                            }
                            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, filhos);
                            break;
                        }
                    }
                }
            }
            Conexao.fecharStatement(st);
            //Reserva testes para protocolo
            int sequencia = 32;
            // frame de inicialização do processamento
            // se recebido ACK, sequencia de frames de dados
            // o framer deve adotar estratégias para definir quando
            // a sequencia de frames deve ser enviada
            tx_list.add(KermitStandard.getDefaultConfigPacket(sequencia++));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o packet de configuração de envio");
            }
            tx_list.add(KermitStandard.getDefaultFilePacket(sequencia++));
            if (tx_list.size() < 1) {
                throw new Exception("Não foi possível montar o packet do arquivo");
            }
            tx_list.add(KermitStandard.getDefaultDataPacket(sequencia++, codigo.toString(), nome, material, alternativos));
            if (tx_list.size() < 2) {
                throw new Exception("Não foi possível  montar o packet dos exames");
            }
            // frame de terminação dos dados
            // se recebido ACK configura o equipamento pra receber novos dados ou encerra a comunicação
            tx_list.add(KermitStandard.getDefaultEndFilePacket(sequencia++));
            if (tx_list.size() < 3) {
                throw new Exception("Não foi possível montar o packet de final de envio");
            }
            //frame de terminação de comunicação
            // se recebido ACK encerra comunicação/conexão com o link
            tx_list.add(KermitStandard.getDefaultBreakPacket(sequencia++));
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            enviarProximoFrame();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractKermitInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractKermitInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Metodo para montar o texto da pilha da chamada na coleta de exames
     *
     * @param msg
     */
    private void blocoChamada(String msg) {
        StackTraceElement[] stack = new Exception().getStackTrace();
        StringBuilder pilha = new StringBuilder(" BLOCO DA CHAMADA \n");
        for (int i = 0; i < stack.length; i++) {
            pilha.append(String.format("%s(%s)", stack[i].getClassName(), String.valueOf(stack[i].getLineNumber()))).append("\n");
        }
        pilha.append(msg).append("\n");
    }

    /**
     * Metodo para obter exames já enviados para o equipamento
     *
     * @param fil_codigo
     * @param req_codigo
     * @param rec_codigo
     * @param pac_exames
     * @return
     */
    protected String obtemExameJaEnviados(String fil_codigo, String req_codigo, String rec_codigo, String pac_exames) {
        System.out.println(String.format("Exames enviando: %s", pac_exames));
        StringBuilder listaExames = new StringBuilder(pac_exames);
        List<Object[]> requisicoes = getTodasRequisicaoAba(fil_codigo, req_codigo,
                Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo()),
                ABA_PENDENTES);
        PanelAbaAbstrata aba = getAba(ABA_PENDENTES);
        if (!requisicoes.isEmpty()) {
            for (Object[] obj : requisicoes) {
                String exame = (String) obj[aba.getColIndice("Exame")];
                if (!listaExames.toString().contains(String.format("%s ", exame))) {
                    listaExames.append(" ").append(exame);
                }
            }
            System.out.println(String.format("Exames obtidos: %s", listaExames.toString()));
        } else {
            System.out.println(String.format("Nenhum exame localizado em pendentes para a requisição %s", req_codigo));
        }

        return listaExames.toString();
    }

    /**
     * Retorna o caractere de início de um package, por padrão retorna SOH
     * Pode ser sobreescrito pela implementação caso algum equipamento use outro
     * caractere de inicialização
     *
     * @return Caractere de início de um package
     */
    @Override
    public String getMsgStart() {
        return String.valueOf('\u0001');
    }

    /**
     * Retorna o caractere de finalização de um package, por padrão retorna CR
     * Pode ser sobreescrito pela implementação caso algum equipamento use outro
     * caractere de finalização
     *
     * @return Caractere de finalização de um package
     */
    @Override
    public String getMsgEnd() {
        return String.valueOf('\r');
    }

    protected void limpaDadosRequisicao() {
        rx_list.clear();
        tx_list.clear();
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
        request_received = false;
    }

    protected void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_RX_ABORTADO);
        fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);
    }

    /**
     * Aborta a transmissão e a atual requisição dados, encerrando a comunicação
     *
     * @throws Exception
     */
    protected void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_TX_ABORTADO);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    /**
     * Método de encerramento da transmissão de dados, atualiza o pedido de serviço para que
     * não seja mais selecionado pelo equipamento e atualiza a interface para que o usuário
     * receba informações da transmissão
     *
     * @throws Exception
     */
    public void encerrarTransmissao() throws Exception {
        if (tx_list.getUltimoLido() == (tx_list.size() - 1)) {
            Statement st = Conexao.getStatement();
            for (int i = 0; i < exames.length; i++) {
                int atual = getExameSituacao(st, fil_codigo, int_codigo,
                        req_codigo, exames[i], mco_codigo, rec_codigo);
                int nova_situacao = (atual < 2) ? 1 : 3;
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, nova_situacao);
                //Se o exame foi desmembrado colocar os filhos na mesma situação da mãe.
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exames[i], mco_codigo)) {
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i],
                            mco_codigo, rec_codigo, nova_situacao);
                }
                blocoChamada(String.format("Alterando situação do exame %s, Req: %s , sit_atual %s, nova_situacao %s", req_codigo,
                        exames[i], atual, nova_situacao));
            }
            Conexao.arquivaSQL();
            String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao)
                    .append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
            Conexao.fecharStatement(st);
        }
        interromperTimer();
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        fireAtualizarTabela(0);
        limpaDadosRequisicao();
        setIdle();
    }

    /**
     * Método disparado sempre que o engine que está controla a camada física detecta um timeout no TIMER do FlowControl.
     * A detecção de timeout não é controlada pela camada de software responsável pela chamada que controla a comunicação.
     * Este método será invocado no estado da camada de software.
     * O estado de transmissão está comprometido pelo atraso de resposta, o controlador não irá mais comunicar com o equipamento.
     */
    @Override
    public void fcTimedOut(EventObject e) {
        try {
            if (isTX()) {
                abortarTransmissao();
            } else if (isRX()) {
                if (rx_list.isEmpty()) {
                    setIdle();
                } else {
                    abortarRecepcao();
                }
            } else if (isIdle()) {
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: timeout no controle de fluxo");
            limpaDadosRequisicao();
            setIdle();
        }
    }

    /**
     * Retransmite o packet recusado pelo equipamento e aguarda pela resposta a transmissão
     *
     * @throws Exception
     */
    protected void retransmitirRecusado() throws Exception {
        if (tx_counter >= MAX_TENTATIVAS) {
            abortarTransmissao();
            return;
        }
        int next = tx_list.getUltimoLido();
        if (next < tx_list.size()) {
            setTX(TIME_TX);
            getPortaCOM().write(tx_list.get(next));
        }
        tx_counter++;
    }

    /**
     * Prepara o buffer para receber dados e entra no estado RX, até receber o primeiro
     * frame de dados, aguarda por enquiry por 30s
     *
     * @throws Exception
     */
    protected void prepararParaReceber() throws Exception {
        rx_list.clear();
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
    }

    /**
     * Encerra a recepção depois de ter recebido a solicitação de finalização de transmissão
     * o controlador não pode restar nenhum dado no buffer
     */
    protected void encerrarRecepcao() {
        limpaDadosRequisicao();
        getPortaCOM().clearInputString();
        setIdle();
    }

    /**
     * Transmite o próximo frame e aguarda resposta contínua
     *
     * @throws Exception
     */
    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        int next = ((tx_list.getUltimoLido() < 0) ? 0 : (tx_list.getUltimoLido() + 1));
        if (tx_list.size() > 0) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(frame);
        } else {
            encerrarTransmissao();
        }
    }

    /**
     * Aborta a transmissão e aguarda dados do equipamento
     *
     * @throws Exception
     */
    protected void abortarParaReceber() throws Exception {
        setRX(TIME_ENQ_ABORTADO);
        fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Realiza o parsing do template, a execução será delegada para o cliente que conhece
     * o template ideal para processamento
     *
     * @param message
     * @return String Erro em caso do parser não ter sido bem sucedido
     */
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index >= 0 && message.length() > 5) {
                if (stx_index > 0) {
                    // limpando caracteres de nova linha do buffer ou sujeira da comunicação
                    message = message.substring(stx_index);
                } else if (stx_index < 0) {
                    return "Erro no bloco enviado pelo equipamento";
                }
                //Verifica se é um mensagem final ou o meio
                message = message.substring(1, message.length() - 1);
                checksum = message.substring(message.length() - 1);
                termination = message.substring(message.length() - 2, message.length() - 1);
                message = message.substring(0, message.length() - 1);
            } else {
                return "Erro no bloco enviado pelo equipamento";
            }
            //Verifica se estas na mensagem do meio
            if (middleFrame && rx_list.getUltimoInserido() <= (rx_list.size() - 1)) {
                //Tira os três primeiros caracteres
                message = message.substring(3);
                // adiciona o restante da mensagem ao registro anterior
                message = rx_list.get(rx_list.getUltimoInserido()) + message;
                rx_list.remove(rx_list.getUltimoInserido());
                middleFrame = false;
            }
            //adiciona o novo frame
            rx_list.add(message);
            if (!termination.equalsIgnoreCase("]")) {
                //mensagem corresponde ao meio ou inicio da mensagem
                middleFrame = true;
                return "";
            } else {
                //remove itens repetidos
                rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
                // elimina os registros e despacha o processamento
                while (!rx_list.isEmpty()) {
                    String s = rx_list.remove(0);
                    recordParser.recordFound(s);
                }
            }
            Conexao.arquivaSQL();
            RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                String msg = null;
                char type = message.charAt(3);
                switch (type) {
                    case 'D':
                        msg = KermitStandard.getDefaultAckPacket(message.charAt(2));
                        getPortaCOM().write(msg);
                        addListaRecebimento(message);
                        restartThreadRecebimento();
                        break;
                    case 'Y':
                        tratarAcknowledge();
                        break;
                    case 'N':
                        tratarNegativeAck();
                        break;
                    //Message File Initiate (S)
                    case 'S':
                        //Header Record
                    case 'F':
                        //Terminatuion Record
                    case 'Z':
                        //Break Transmission to Host(B)
                    case 'B':
                        msg = KermitStandard.getDefaultAckPacket(message.charAt(2));
                        getPortaCOM().write(msg);
                        break;

                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(),
                    1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    public String reenviarExames(String req_codigo, String rec_codigo, String pac_sexo,
                                 String pac_idade, String pac_nome, String hora, String data,
                                 String fil_codigo, String int_codigo, ArrayList<ExameMaterial> exames, String acao,
                                 String rackposition, String prioridade) {
        String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
        System.out.println(String.format("Reenviou exames Req.: %s Exames:%s", req_codigo, codigos));
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
                rackposition, prioridade, fil_codigo, int_codigo,
                req_codigo, exames.get(0).getCodigoMaterial(), rec_codigo, codigos, acao);
    }

    /**
     * O comportamento do framer é, em caso de recebimento de um ACK de um packet:
     * - se encontrar em tx será verificado o último frame lido, caso seja o último frame, não é necessário retransmiti-lo
     * - em qualquer outro caso será enviado o próximo frame do log de envio ao equipamento
     *
     * @throws Exception
     */
    protected void tratarAcknowledge() throws Exception {
        if (isTX()) {
            if (!tx_list.isEmpty() && (tx_list.getUltimoLido() == (tx_list.size() - 1))) {
                encerrarTransmissao();
            } else {
                enviarProximoFrame();
            }
        }
    }

    /**
     * Recebeu uma negação de transmissão, o equipamento será controlado conforme seu estado atual
     *
     * @throws Exception
     */
    protected void tratarNegativeAck() throws Exception {
        if (isTX()) {
            verificarNegacao();
        }
    }

    /**
     * Retransmite o packet recusado ou aborta a transmissão se nenhum packet foi enviado
     *
     * @throws Exception
     */
    protected void verificarNegacao() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() >= 0) {
                retransmitirRecusado();
            } else {
                abortarTransmissao();
            }
        }
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
            if (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            threadRecebimento.start();
        }
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;
        private boolean recebendoResultado = false;

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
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
                recebendoResultado = true;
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
                recebendoResultado = false;

                if (getAbaSelecionada() == 2) {
                    fireAtualizarTabela();
                }
            } catch (InterruptedException ex) {
                recebendoResultado = false;
                ex.printStackTrace();
            }
        }

        public boolean isRecebendoResultado() {
            return recebendoResultado;
        }

    }

}
