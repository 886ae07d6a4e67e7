package evtevex.laboratorio.interfaceamento.interfaces.selectra2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Listener for one serial equipment. Outgoing requests are framed as STX, '{', a type character,
 * ';'-separated fields, "}" and ETX, and answers are parsed in the same layout. Sends happen on
 * the caller's thread, while replies are parsed one at a time on ThreadRecebimento.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {
    protected static final int MAX_PATIENT_NAME_CHARS = 20; // define the number of characters of a name that the equipment can accept
    static final int TEMPO_PAUSA = 1000;

    // Message Type Identifiers
    public static final char MSG_TYPE_SHORT_RESULT = 'R';
    public static final char MSG_TYPE_EXTENDED_RESULT = 'X';
    public static final char MSG_TYPE_BLANK_RESULT = 'B';
    public static final char MSG_TYPE_ECHO_REQUEST = 'E';
    public static final char MSG_TYPE_ECHO_ANSWER = 'e';
    public static final char MSG_TYPE_VERSION_REQUEST = 'V';
    public static final char MSG_TYPE_VERSION_ANSWER = 'v';
    /**
     * Install and request share 'I', and short result and result request share 'R'. A switch may
     * list each character only once, so parse uses one name for each.
     */
    public static final char MSG_TYPE_REAGENT_INSTALL = 'I';
    public static final char MSG_TYPE_REAGENT_REQUEST = 'I';
    public static final char MSG_TYPE_REAGENT_ANSWER = 'i';
    public static final char MSG_TYPE_SAMPLE_REQUEST = 'Q';
    public static final char MSG_TYPE_SAMPLE_ANSWER = 'q';
    public static final char MSG_TYPE_DELETE_REQUEST = 'D';
    public static final char MSG_TYPE_DELETE_ANSWER = 'd';
    public static final char MSG_TYPE_RESULT_REQUEST = 'R';
    public static final char MSG_TYPE_RESULT_ANSWER = 'r';
    public static final char MSG_TYPE_REAGENT_COUNTERS_REQUEST = 'N';
    public static final char MSG_TYPE_REAGENT_COUNTERS_ANSWER = 'n';

    // Patient Prioritys
    public static final char PRIORIDADE_NORMAL = 'N';
    public static final char PRIORIDADE_STAT = 'E';
    public static final char PRIORIDADE_PEDIATRIC = 'P';

    // Result Type Classifications
    public static final char RESULT_TYPE_NORMAL = 'N';
    public static final char RESULT_TYPE_STAT = 'E';
    public static final char RESULT_TYPE_PEDIATRIC = 'P';
    public static final char RESULT_TYPE_CONTROL = 'C';
    public static final char RESULT_TYPE_CALIBRATOR = 'S';
    public static final char RESULT_TYPE_BLANK = 'B';

    // Status Identifier Conditions
    public static final String STATUS_SUCCESS = "0";
    /**
     * "1", "2" and "3" each carry two names. Which one applies depends on the answer being parsed,
     * so compare them only in the parser for that message type.
     */
    public static final String STATUS_SUCCESS_READY = "0";
    public static final String STATUS_SUCCESS_LOADED = "1";
    public static final String STATUS_SAMPLE_MISMATCH = "1";
    public static final String STATUS_STILL_IN_BUFFER = "2";
    public static final String STATUS_WORKLIST_IS_FULL = "2";
    public static final String STATUS_TEST_UNAVAILABLE = "3";
    public static final String STATUS_SAMPLE_NOT_FOUND = "3";
    public static final String STATUS_MSG_LENGTH_ERROR = "7";
    public static final String STATUS_OVERRUN_ERROR = "8";
    public static final String STATUS_FRAMING_ERROR = "9";
    // Guarda a lista de testes/reagentes do equipamento
    ArrayList<String> testes = new ArrayList<String>();
    // Guarda a lista de contadores dos reagentes do equipamento
    ArrayList<Integer> reagentes = new ArrayList<Integer>();
    // guarda a ultima requisicao enviada
    protected InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
    InfoExameRequisicao ultimo_a_excluir = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
    protected String ultimo_enviado_acao = null;
    /**
     * Shared field. Its content at any moment reflects whichever of enviarRequisicao,
     * obtemExamesCurva or parseSampleAnswer changed it last.
     */
    protected String[] pac_exames; // nome de exames enviados
    /**
     * A Thread can be started only once, so restartThreadRecebimento replaces this instance once
     * it has finished.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento(); // thread de recebimento dee bloco da portaserial

    protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        this(false);
    }

    public InterfaceListener(boolean requestReagente) {
        try {
            // Only the first configured equipment supplies the settings.
            ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
            configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
            if (requestReagente) {
                requestReagentInstallation();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the listener is still built even if setup fails
            // here.
            e.printStackTrace();
        }
    }

    @Override
    public String getMsgEnd() {
        // Every incoming frame must end with ETX followed by LINE. dataChanged cuts messages at
        // this marker, and parse rejects anything not ending with it.
        return String.valueOf(String.valueOf((char) 0x03) + LINE);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 0x02);
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        if (isTX()) {
            this.fireMensagemEnviada("Tempo esgotado ao enviar requisição ao equipamento", 1, 5000);
        } else if (isRX()) {
        }
        // Drops any partial frame so that the next message starts from an empty buffer.
        getPortaCOM().flush();
        getPortaCOM().clearInputString();
        setIdle();
    }

    /**
     * Método usado para encapsular o envio de mensagens para o equipamento
     *
     * @param message mensagemo a ser enviada
     * @throws IOException caso haja um erro durante a operação de envio
     */
    private void enviaBloco(StringBuilder message) throws IOException {
        getPortaCOM().write(message.toString());
    }

    /**
     * Método de montagem padronizada de um bloco a ser enviado para o equipamento
     *
     * @param tipo_do_bloco tipo do bloco/tipo de solicitação
     * @return um objeto StringBuilder contendo o bloco
     */
    private StringBuilder montaBlocoPadrao(char tipo_do_bloco) {
        // Builds a request with no fields: STX + "{E;}" + ETX for echo. Unlike getMsgEnd, no LINE
        // follows the ETX.
        StringBuilder message = new StringBuilder(this.getMsgStart());
        message.append("{");
        message.append(tipo_do_bloco);
        message.append(";}");
        message.append(String.valueOf((char) 0x03));
        return message;
    }

    /**
     * Método de envio da requisição de eco para o equipamento: Eco reverso
     *
     * @throws Exception
     */
    public void requestEcho() throws Exception {
        enviaBloco(montaBlocoPadrao(MSG_TYPE_ECHO_REQUEST));
    }

    /**
     * Método de envio de requisição de versão para o equipamento
     *
     * @throws Exception
     */
    public void requestSoftwareVersion() throws Exception {
        enviaBloco(montaBlocoPadrao(MSG_TYPE_VERSION_REQUEST));
    }

    /**
     * Método para requisitar instalação/resposta de temos para o equipamento
     *
     * @throws Exception
     */
    public void requestReagentInstallation() throws Exception {
        enviaBloco(montaBlocoPadrao(MSG_TYPE_REAGENT_INSTALL));
    }

    /**
     * Método para requisitar resposta de contadores dos reagentes do equipamento
     *
     * @throws Exception
     */
    public void requestReagentTestCounters() throws Exception {
        enviaBloco(montaBlocoPadrao(MSG_TYPE_REAGENT_COUNTERS_REQUEST));
    }

    /*
     * metodo sobrescrito
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                   String pac_idade, String data, String hora, String rackposition,
                                   String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            // Shared field. obtemExamesCurva and parseSampleAnswer later shrink or replace it.
            pac_exames = exames.trim().split(" ", 0); // Separa os códigos dos exames
            getPortaCOM().clearInputString();
            // Transmission timeout of 6000 ms. fcTimedOut reports it if no answer arrives.
            setTX(6000); // seta o timeout de transmissão
            // obtem o statement
            Statement st = Conexao.getStatement();

            // se a ação for de cancelamento/exclusao
            if (acao.equals("C")) {
                requestSampleDeletion(fil_codigo, req_codigo, exames, mco_codigo, rec_codigo); //deleta mandando filial +req_kodigo + recipiente
                Conexao.fecharStatement(st);
                return "Requisi\u00e7\u00e3o de cancelamento/exclus\u00e3o enviada ao equipamento"; //retorna
            }

            // se a ação for de requisição de resultado
            if (acao.equals("R")) {
                requestSampleResult(fil_codigo, req_codigo, rec_codigo); // requisita mandando filial + req_codigo + recipiente
                Conexao.fecharStatement(st);
                return "Requisi\u00e7\u00e3o de resultado enviada ao equipamento"; // retorna
            }

            ExameMaterial[] alternativos = null;

            // prepara o código da requisição para um código padrão do equipamento
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

            // prepara o código do tubo
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            // prepara a lista de exames para array
            String[] temp = exames.split(" ", 0);
            ExameMaterial[] exa_lista = new ExameMaterial[temp.length]; // array de exames

            // anexa código de materiais aos exames
            int i = -1;
            for (String t : temp) {
                exa_lista[++i] = new ExameMaterial(t, new Integer(mco_codigo));
            }
            exa_lista = ExamesUtil.anexarCodigoMaterial(temp, mco_codigo); // recebe material do exame

            String req_data = data; //guarda data
            String req_hora = hora; //guarda hora
            // Accents are removed before the length check, so the limit counts the stripped
            // characters. A 26-character name is cut to its first 20.
            String short_name = StringUtil.removerAcentos(pac_nome); //guarda o nome retirando acentos

            //se a quantidade de caracteres no short_name for maior que o maximo de caracter no nome
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS); //limita a quantidade de caracteres
            }

            // Without grouping this is a single entry, the padded request code parsed as an int.
            Integer[] multiguias = verificaAgrupaMultiguias(fil_codigo, req_codigo);

            // Filled across all guias, keyed by tube label. obtemExamesCurva adds to the map it
            // receives and returns it.
            Map<String, BDExame> exames_curva = new HashMap<>();
            for (Integer multiguia : multiguias) {
                // se a lista de exames não for vazia
                if (verificaExames()) {
                    // obtem os exames pai do exame
                    exa_lista = getDesmExamesPai(fil_codigo, int_codigo, multiguia.toString(), pac_exames[0], mco_codigo);
                    // se a lista de exames pais estiver vazia
                    if (validaListaExames(exa_lista)) {
                        exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames, mco_codigo); // considera os dados anteriores
                    }
                    // This call also removes the curve exams it found from pac_exames. The block
                    // below therefore handles only the remaining exams.
                    exames_curva = obtemExamesCurva(fil_codigo, int_codigo, multiguia.toString(), mco_codigo, rec_codigo, req_codigo, exa_lista, exames_curva);
                }
            }
            // se a lista de exames não estiver vazia
            String tipo_amostra = null; // string do tipo de amostra
            // Can be false after the curve exams were removed, and tipo_amostra then stays null.
            if (existeExames()) {
                exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames, mco_codigo); // trata os exames da lista por material
                // obtém o tipo de amostra para o exame do equipamento
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista); // separa mais exames (desmembramento)
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista); // adiciona os exames alternativos
                ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
                for (ExameMaterial e : alternativos) {
                    if (!temporario.contains(e)) {
                        temporario.add(e);
                    }
                }
                alternativos = new ExameMaterial[temporario.size()];
                for (int j = 0; j < temporario.size(); j++) {
                    alternativos[j] = temporario.get(j);
                }
            }
            Conexao.fecharStatement(st);

            // Optional refresh of the installed reagents before each send. The sleep blocks the
            // calling thread for TEMPO_PAUSA (1000 ms) while the reply is parsed on the receiving
            // thread.
            if (!Funcoes.textoVazio(configuracao.getSolicitarReagentesEnvio()) &&
                    configuracao.getSolicitarReagentesEnvio().equalsIgnoreCase("1")) {
                requestReagentInstallation();
                setRX(2000);
                Thread.sleep(TEMPO_PAUSA); // aguarda a resposta e prossegue...
            }

            // se os reagentes do equipamento não tiverem sido retornados (aguardam 32 reagentes)
            if (testes == null || testes.size() != 32) {
                requestReagentInstallation(); // solicita novamente a lista de reagentes
                setRX(2000); // seta um timeout para a resposta
                return null;
            }
            ArrayList<String> lista = new ArrayList<String>(); // lista dos reagentes
            // Starts with 32 '0' characters, and a '1' at index n selects testes.get(n). Example:
            // one match at index 4 gives four '0', a '1', then 27 '0'.
            for (i = 0; i < 32; i++) {
                lista.add("0"); // inicia a lista de reagentes como zero (equivalente a false)
            }

            HashSet<ExameMaterial> examesEnviados = new HashSet<ExameMaterial>();
            HashSet<ExameMaterial> examesNaoEnviados = new HashSet<ExameMaterial>();
                /*
                 * compara os exames cadastrados no selectra com os exames da requisição
                 *
                 * exame é um exame de fato
                 * exas são os exames que irão substituir o exame no equipamento
                 */
            for (ExameMaterial exame : exa_lista) {
                // array de ExameMaterial para receber os exames
                ExameMaterial[] exas = null;
                // se o exame é desmembrado
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo)) {
                    exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo); // pega os exames filhos do pai (desmembramento)
                } else {
                    // cria uma lista com um exame apenas
                    exas = new ExameMaterial[]{new ExameMaterial(exame.getString(), Integer.parseInt(mco_codigo))};
                }

                // Becomes false as soon as one child of this exam has no alternative code among
                // the installed tests.
                boolean todos = true; // assume que sim
                for (ExameMaterial exa : exas) {
                    String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo); // pega o codigo alternativo
                    if (exa_alternativo != null && testes.contains(exa_alternativo)) { //se a lista de testes disponiveis tem o exame alternativo daquele exame
                        int index = testes.indexOf(exa_alternativo); // pega a posição deste teste
                        lista.set(index, "1");
                        examesEnviados.add(exame);
                    } else {
                        todos = false;
                        // Only the value "0" aborts the whole send. An empty or any other value
                        // lets the missing child be skipped.
                        if (!Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente()) && configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("0")) {
                            fireExcecaoEncontrada(req_codigo + " - Exame " + exa.getNomeExame() + " requisitado, mas seu código alternativo não está configurado no Evtevex");
                            return "Erro: exame pode não estar cadastrado no Evtevex";
                        }
                    }
                }
                // procura outros exames pra enviar
                if (!todos) {
                    // mesmo o desmenbramento todos precisam ser avaliados
                    for (ExameMaterial exa : exas) {
                        String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo); // pega o codigo alternativo
                        if (exa_alternativo != null) {
                            if (testes.contains(exa_alternativo)) { // se a lista de testes disponiveis tem o exame alternativo daquele exame
                                int index = testes.indexOf(exa_alternativo); // pega a posição deste teste
                                lista.set(index, "0"); // define como não enviado o teste, estava marcado como 1 anteriormente
                                examesNaoEnviados.add(exa);
                                examesEnviados.remove(exame);
                            }
                        }
                    }
                }
            }
            // se todos os testes não estão disponíveis
            if (lista.indexOf("1") < 0) {
                return "Erro: exame(s) não cadastrado(s)";
            }
            // monta a string de exames enviados
            StringBuilder exaEnviados = new StringBuilder();
            for (ExameMaterial e : examesEnviados) {
                exaEnviados.append(e.getNomeExame()).append(" ");
            }
            // instancia novo recebido
            this.ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, req_data, req_hora, exaEnviados.toString().trim());

            // parseSampleAnswer fires firePacienteEnviado only when this is "N".
            ultimo_enviado_acao = acao; // marca a ação
            if (!examesNaoEnviados.isEmpty() && !Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente()) && configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("1")) {
                equipamento.addLinhaErro(codigo.toString(), examesNaoEnviados.toString().trim());
            }

            StringBuilder lista_exames = new StringBuilder();
            for (String exame : lista) { // monta a lista para enviar
                lista_exames.append(exame);
            }
            StringBuilder message = new StringBuilder(this.getMsgStart());
            String codigoReq = codigo.toString();

            // When curve exams were found, one Q message goes out per tube label. Each carries a
            // bitmap with only that exam's reagent, and any remaining exams follow in one message
            // under the request code. Otherwise a single message carries the combined bitmap
            // under the request code.
            if (validaExameCurva(exames_curva)) {
                for (String key : exames_curva.keySet()) {
                    StringBuilder lista_exames_curva = new StringBuilder();
                    ArrayList<String> lista_reagentes = new ArrayList<String>();

                    // The returned list holds 32 entries with at most one '1'. An exam whose
                    // alternative code is not installed yields all zeros and ends the send with an
                    // error.
                    lista_reagentes = retornaReagentesExame(testes, lista_reagentes, i, fil_codigo, exames_curva.get(key).getExame(), mco_codigo, int_codigo);
                    if (lista_reagentes.indexOf("1") < 0 && !Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente()) && configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("0")) {
                        fireExcecaoEncontrada(req_codigo + " - Exame " + exames_curva.get(key).getExame() + " requisitado, mas seu código alternativo não está configurado no Evtevex");
                        return "Erro: exame pode não estar cadastrado no Evtevex";
                    }
                    if (lista_reagentes.indexOf("1") < 0) {
                        return "Erro: exame(s) não cadastrado(s)";
                    }

                    for (String exame : lista_reagentes) { // monta a lista para enviar
                        lista_exames_curva.append(exame);
                    }
                    enviaMessagemEquipamento(key, short_name, pac_sexo, lista_exames_curva, fil_codigo, req_codigo);
                }
                if (existeExames()) {
                    enviaMessagemEquipamento(codigoReq, short_name, pac_sexo, lista_exames, fil_codigo, req_codigo);
                }
            } else {
                enviaMessagemEquipamento(codigoReq, short_name, pac_sexo, lista_exames, fil_codigo, req_codigo);
            }
            return "Enviando " + pac_nome + " para o equipamento"; // retorna com resposta padrão
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return null;
    }

    /**
     * The zero fill depends on testes having 32 entries. The caller has already checked this, so
     * set() never goes out of range here. The incoming i is overwritten.
     */
    private ArrayList<String> retornaReagentesExame(ArrayList<String> testes, ArrayList<String> lista_reagentes, int i, String fil_codigo, String exame, String mco_codigo, String int_codigo) throws SQLException {
        if (testes != null && testes.size() == 32) {
            for (i = 0; i < 32; i++) {
                lista_reagentes.add("0"); // inicia a lista de reagentes como zero (equivalente a false)
            }
        }
        String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exame, mco_codigo, int_codigo); // pega o codigo alternativo
        if (exa_alternativo != null) {
            if (testes.contains(exa_alternativo)) { // se a lista de testes disponiveis tem o exame alternativo daquele exame
                int index = testes.indexOf(exa_alternativo); // pega a posição deste teste
                lista_reagentes.set(index, "1"); // marca o teste para envio
            }
        }
        return lista_reagentes;
    }

    private boolean existeExames() {
        return pac_exames != null && pac_exames.length > 0;
    }

    private boolean validaExameCurva(Map<String, BDExame> exames_curva) {
        return !exames_curva.isEmpty();
    }

    /**
     * Returns true when the array is empty. Callers use it to fall back to the exam codes they
     * were given.
     */
    protected boolean validaListaExames(ExameMaterial[] exa_lista) {
        return !(exa_lista.length > 0);
    }

    private boolean verificaExames() {
        return pac_exames != null;
    }

    /**
     * Q layout: STX{Q;id;priority;name;birth date (always empty);sex;[doctor;]bitmap;} followed by
     * getMsgEnd. Example without doctor: "{Q;0100123403;N;JOAO SILVA;;M;0000100...;}".
     */
    private void enviaMessagemEquipamento(String codigo, String short_name, String pac_sexo, StringBuilder lista_exames, String fil_codigo, String req_codigo) throws SQLException, IOException {
        StringBuilder message = new StringBuilder(this.getMsgStart());
        message.append("{");
        message.append(MSG_TYPE_SAMPLE_REQUEST); // Q - Requisição de amostra
        message.append(";"); // separador

        //Filial + Requisição de Código
        message.append(codigo); // ID do paciente: código da requisição
        message.append(";");

        // Every sample is sent with normal priority.
        message.append(PRIORIDADE_NORMAL);
        message.append(";");
        message.append(short_name); // Nome resumido do paciente

        message.append(";");
        message.append(""); // Data de nascimento

        message.append(";");
        message.append(pac_sexo); // Espaço para o sexo
        message.append(";");
        // The doctor field is optional. parseShortResult removes a doctor field under the same
        // setting, so both sides must follow the same configuration value.
        if (validaNomeMedico()) {
            message.append(BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo)); // Nome do medico
            message.append(";");
        }

        message.append(lista_exames.toString()); // lista de exames

        message.append(";");

        message.append("}");

        message.append(this.getMsgEnd());

        getPortaCOM().write(message.toString());
    }

    private boolean validaNomeMedico() {
        return !Funcoes.textoVazio(configuracao.getInformarNomeMedico()) && configuracao.getInformarNomeMedico().equalsIgnoreCase("1");
    }

    protected Integer[] verificaAgrupaMultiguias(String fil_codigo, String req_codigo) throws SQLException {
        Integer[] multiguias = null;
        multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
        boolean agruparMultiguias = isAgruparMultiguias(fil_codigo, multiguias);
        if (!agruparMultiguias) {
            // Leading zeros from the padding are accepted. "001234" becomes 1234. A code beyond
            // the int range throws NumberFormatException.
            multiguias = new Integer[]{Integer.parseInt(req_codigo)};
        }
        return multiguias;
    }

    private boolean isAgruparMultiguias(String fil_codigo, Integer[] multiguias) throws SQLException {
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            return true;
        }
        Statement stMultiguias = Conexao.getStatement();
        try {
            return DBUtil.requisicaoAgrupaMultiguiasLabExterno(stMultiguias, fil_codigo, multiguias);
        } finally {
            Conexao.fecharStatement(stMultiguias);
        }
    }

    /**
     * Static and synchronized, so concurrent callers run the query one at a time.
     */
    public static synchronized ExameMaterial[] getDesmExamesPai(String fil_codigo, String int_codigo, String req_codigo, String exa_kodigo, String mco_kodigo) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo from ");
        query.append("interfaceexamerequisicaodesm where fil_codigo ");
        query.append("= ?");
        query.append(" and int_codigo = ?");
        query.append(" and req_codigo = ?");
        query.append(" and exa_kodigo = ?");
        query.append(" and mco_codigo = ?");
        query.append(" order by exa_codigo desc");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        setParametroNumerico(ps, 1, fil_codigo);
        setParametroNumerico(ps, 2, int_codigo);
        setParametroNumerico(ps, 3, req_codigo);
        ps.setString(4, exa_kodigo);
        setParametroNumerico(ps, 5, mco_kodigo);
        ResultSet rs = ps.executeQuery();

        // The row count sizes the array, and the loop fills it from the last index down. The
        // descending query order therefore ends up ascending. Example: rows C, B, A give [A, B,
        // C].
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] pais = new ExameMaterial[i];

        while (rs != null && rs.next()) {
            i--;

            pais[i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }
        ps.close();
        return pais;
    }

    /**
     * A null value binds SQL NULL of type NUMERIC. Text is trimmed before conversion, so " 012 "
     * binds 12. Non-numeric text becomes an SQLException and follows the callers' SQL error path.
     */
    private static void setParametroNumerico(PreparedStatement ps, int indice, String valor) throws SQLException {
        if (valor == null) {
            ps.setNull(indice, Types.NUMERIC);
            return;
        }
        try {
            ps.setBigDecimal(indice, new BigDecimal(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Valor numérico inválido: " + valor, e);
        }
    }

    /**
     * For each curve exam, collects its split children that have a tube and keys them by a tube
     * label. The map passed in is extended and returned, so results accumulate across guias.
     */
    protected Map<String, BDExame> obtemExamesCurva(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String codigo, ExameMaterial[] exa_lista, Map<String, BDExame> exames_curva) throws SQLException {
        StringBuilder curva = new StringBuilder();
        for (ExameMaterial exa : exa_lista) {
            if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa.getNomeExame(), mco_codigo)) {
                curva.append(exa).append(" ");

                BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa.getNomeExame(), mco_codigo, rec_codigo); //recuperar dados do tubo
                for (BDExame bdExame : filhos) {
                    String tubo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, bdExame.getRecipiente(), int_codigo, bdExame.getExame(), mco_codigo);

                    if (validaTubo(tubo)) {
                        String filialRequisicao = fil_codigo + codigo;
                        // Label is filial, then the given code, then the tube padded with '0' to
                        // getDigitosTuboTubo() characters.
                        String etiqueta = String.format("%s%s", filialRequisicao, StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));
                        exames_curva.put(etiqueta, new BDExame(req_codigo, bdExame.getExame(), mco_codigo, tubo, null));
                    }
                }

            }
        }

        // Curve exams are removed from pac_exames only when at least one tube label was produced.
        // Without a tube they stay in the regular send.
        if (!Funcoes.textoVazio(curva.toString()) && validaExameCurva(exames_curva)) {
            String[] exClearA = curva.toString().split(" ");
            for (String ex : exClearA) {
                int p = ArraysUtil.indice(pac_exames, ex);
                pac_exames = ArraysUtil.remover(pac_exames, p);
            }
        }
        return exames_curva;
    }

    private boolean validaTubo(String tubo) {
        return tubo != null;
    }

    /**
     * Stores the original values in ultimo_a_excluir before any padding. The D message pads filial,
     * req_codigo and tube to the configured digits, as in the Q message.
     */
    public void requestSampleDeletion(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {
        this.ultimo_a_excluir = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, null, null, null, null, null, exa_codigo);

        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

        StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);

        req_codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo).toString();

        StringBuilder message = new StringBuilder(this.getMsgStart());
        message.append("{");
        message.append(MSG_TYPE_DELETE_REQUEST);
        message.append(";");
        message.append(req_codigo);
        message.append(";");
        message.append("}");
        message.append(String.valueOf((char) 0x03));

        getPortaCOM().write(message.toString());
    }

    /**
     * Same code layout as requestSampleDeletion, with the configured digits. The R answer is
     * handled by parseResultAnswer.
     */
    public void requestSampleResult(String fil_codigo, String req_codigo, String rec_codigo) throws Exception {
        fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

        StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        codigo.append(rec_codigo);

        req_codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo).toString();

        StringBuilder message = new StringBuilder(this.getMsgStart());
        message.append("{");
        message.append(MSG_TYPE_RESULT_REQUEST);
        message.append(";");
        message.append(req_codigo);
        message.append(";");

        message.append("}");

        message.append(String.valueOf((char) 0x03));

        getPortaCOM().write(message.toString());
    }

    @Override
    public String parse(String message) {
        // Refreshes the reception timeout on every message, framed or not.
        this.setRX(2000); // seta o timeout pra recepção
        String retorno = null; // texto de retorno
        // Text without both the start and end markers is ignored, and null is returned.
        if (message.startsWith(this.getMsgStart()) && message.endsWith(this.getMsgEnd())) {
            // Skips the leading STX and '{' and cuts at the last ';', so the closing '}', ETX and
            // line end are dropped. Example: STX + "{q;0;0;0100123403;}" + ETX gives
            // "q;0;0;0100123403".
            String conteudo = message.substring(2, message.lastIndexOf(";"));
            // The -1 limit keeps empty fields, trailing ones included, so the positional removals
            // in every parser stay aligned when the equipment leaves a field blank.
            String[] temp = conteudo.split(";", -1);
            ArrayList<String> campos = new ArrayList<String>();
            for (String t : temp) {
                campos.add(t);
            }
            // The first field is the message type. The parsers receive only the fields after it.
            char tipo = campos.remove(0).charAt(0);

            switch (tipo) {
                case MSG_TYPE_BLANK_RESULT:
                    retorno = parseBlankResult(campos);
                    break;
                case MSG_TYPE_REAGENT_ANSWER:
                case MSG_TYPE_REAGENT_INSTALL:
                    retorno = parseReagentAnswer(campos);
                    break;
                case MSG_TYPE_SHORT_RESULT:
                    retorno = parseShortResult(campos);
                    break;
                case MSG_TYPE_EXTENDED_RESULT:
                    retorno = parseExtendedResult(campos);
                    break;
                case MSG_TYPE_DELETE_ANSWER:
                    retorno = parseDeleteAnswer(campos);
                    break;
                case MSG_TYPE_ECHO_ANSWER:
                    retorno = parseEchoAnswer(campos);
                    break;
                case MSG_TYPE_REAGENT_COUNTERS_ANSWER:
                    retorno = parseReagentCountersAnswer(campos);
                    break;
                case MSG_TYPE_SAMPLE_ANSWER:
                    retorno = parseSampleAnswer(campos);
                    break;
                case MSG_TYPE_RESULT_ANSWER:
                    retorno = parseResultAnswer(campos);
                    break;
                case MSG_TYPE_VERSION_ANSWER:
                    retorno = parseVersionAnswer(campos);
                    break;
                default:
                    retorno = null;
                    break;
            }
        }
        // Applied after every message, including ignored ones.
        setPausa(TEMPO_PAUSA);
        return retorno;
    }

    /**
     * Método usado para analisar o conteúdo da mensagem enviada através do ID de rsultado R
     *
     * @param campos campos da mensagem
     * @return
     */
    protected String parseShortResult(ArrayList<String> campos) {
        String retorno = null; // texto de retorno
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // R layout: sample id, result type, request code, name, birth date, sex, [doctor],
            // test count, then four fields per test.
            campos.remove(0).trim(); // ID da amostra
            String tipo_result = campos.remove(0).trim(); // tipo do resultado
            // Blank, calibrator and control results are ignored, so only patient results reach the
            // database.
            switch (tipo_result.charAt(0)) {
                case RESULT_TYPE_BLANK:
                case RESULT_TYPE_CALIBRATOR:
                case RESULT_TYPE_CONTROL:
                    return null; // nao faz nada, manda continuar a exibição
                default:
                    break;
            }
            String req_codigo = campos.remove(0).trim(); // id da requisição
            campos.remove(0).trim(); // nome do paciente
            campos.remove(0).trim(); // data de nascimento do paciente
            campos.remove(0).trim(); // sexo do paciente
            // Must match the doctor setting used when the Q message was built. Otherwise every
            // later field shifts by one.
            if (validaNomeMedico()) {
                campos.remove(0).trim(); // nome do medico
            }
            int num_testes; // variável auxilar
            try {
                num_testes = Integer.parseInt(campos.remove(0).trim());
            } catch (Exception e) {
                fireExcecaoEncontrada("Não foi possível identificar a quantidade de exames na mensagem recebida do equipamento: " + req_codigo + "verifique as configurações");
                return null;
            }

            try {
                // The code must be all digits before it is split. Failures are reported and return
                // null.
                Long.parseLong(req_codigo);
            } catch (Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return null;
            }

            // se a requisição (fil+req_codigo+tubo) não for do tamanho definido pelos parâmetros gerais de digitos da filial, requisicao e tubo... dá um erro
            if (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return null;
            }
            // Example: "0100123403" with 2, 6 and 2 digits gives filial "01", request "001234" and
            // tube "03".
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()); // pega a filial que é o inicio do campo de codigo
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo()); // pega o recipiente
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            // A literal "00" filial or tube is skipped silently, with nothing written.
            if (fil_codigo.equals("00") || rec_codigo.equals("00")) {
                return null; // se qualquer um dos campos filial ou tubo vierem zerado, retorna sem fazer nada
            }
            // Each test takes four fields. A count larger than the fields present makes remove(0)
            // throw, and this is reported as a generic parse error.
            while (num_testes > 0) { // percorre todos os exames passados no bloco
                String emi_alternativo = campos.remove(0).trim(); // codigo alternativo do exame
                String ers_resultado = campos.remove(0).trim(); // resultado final do exame
                String flags = campos.remove(0).trim(); // erros/exceçoes
                campos.remove(0).trim(); // unidade de medida
                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());

                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo); // pega o codigo de interfaceamento
                // An unknown interface code skips only this test. The rest of the block is still
                // processed.
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    num_testes--;
                    continue;
                }

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                } else {
                    // Decimal points become commas before storage, so "5.25" is stored as "5,25".
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                }

                num_testes--; // decrementa o número de testes para saber quantas iterações o método deve passar
            }
            // Commits once after all tests in the block. An SQLException anywhere rolls the block
            // back instead.
            Conexao.arquivaSQL();
            this.fireAtualizarTabela();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de dados recebidos do equipamento";
            } catch (Exception e) {
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de dados recebidos do equipamento"; // erro genérico
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return retorno; // texto de retorno
    } // parse Short Result

    protected String parseExtendedResult(ArrayList<String> campos) {
        String retorno = null; // texto de retorno
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // X layout: sample id, result type, request code, name, birth date, sex, test count,
            // then seven named fields per test plus extra fields. There is no doctor field here.
            campos.remove(0).trim(); // ID da amostra (descartado)
            String tipo_result = campos.remove(0).trim();
            switch (tipo_result.charAt(0)) { // analisa o tipo de resultado
                case RESULT_TYPE_BLANK:
                case RESULT_TYPE_CALIBRATOR:
                case RESULT_TYPE_CONTROL:
                    return null; // não faz nada e devolve o controle
                default:
                    break;
            }
            String req_codigo = campos.remove(0).trim(); // ID da requisição
            campos.remove(0).trim(); // nome do paciente
            campos.remove(0).trim(); // data de nascimento
            campos.remove(0).trim(); // sexo

            // Not guarded separately. A non-numeric count goes to the generic error return.
            int num_testes = Integer.parseInt(campos.remove(0).trim()); // numero de exames retornados
            try {
                Long.parseLong(req_codigo);
            } catch (Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return msg.toString();
            }

            // se a requisição (fil+req_codigo+tubo) não for do tamanho definido pelos parâmetros gerais de digitos da filial, requisicao e tubo... dá um erro
            if (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return null;
            }
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()); // pega a filial que é o inicio do campo de codigo
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo()); // pega o recipiente
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equals("00") || rec_codigo.equals("00")) {
                return null; // se qualquer um dos campos filial ou tubo vierem zerado, retorna sem fazer nada
            }

            while (num_testes > 0) { // percorre todos os exames passados no bloco
                // Upper-cased before lookup, unlike the short result.
                String emi_alternativo = campos.remove(0).trim().toUpperCase(); // codigo alternativo do exame
                String ers_resultado = campos.remove(0).trim(); // resultado final do exame
                String flags = campos.remove(0).trim(); // flags_excecoes
                campos.remove(0).trim(); // resultado bruto
                campos.remove(0).trim(); // unidade de medida
                campos.remove(0).trim(); // hora da leitura
                campos.remove(0).trim(); // teste de comentários

                // Skips up to 45 further fields per test, then any blank padding, so the next test
                // starts at its code.
                for (int i = 0; i < 45 && campos.size() > 0; i++) {
                    campos.remove(0);
                }
                while (campos.size() > 0 && Funcoes.textoVazio(campos.get(0))) {
                    campos.remove(0);
                }

                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo); // pega o codigo de interfaceamento

                // An unknown interface code is reported and skipped; the remaining tests of this
                // block are still read.
                if (int_codigo == null) {
                    fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado no interfaceamento para requisição %s %s %s", emi_alternativo, fil_codigo, req_codigo, rec_codigo));
                    num_testes--;
                    continue;
                }

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                } else {
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                }

                num_testes--; // decrementa o número de testes para saber quantas iterações o método deve passar
            }

            Conexao.arquivaSQL();
            this.fireAtualizarTabela();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            try {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de dados recebidos do equipamento";
            } catch (Exception e) {
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            return "Erro ao realizar parse de dados recebidos do equipamento"; // erro genérico
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return retorno;
    } // parse Extended Result

    /**
     * Método para realizar o parse de um DUMMY (branco)
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos do dummy
     * @return
     */
    protected String parseBlankResult(ArrayList<String> campos) {
        // neste caso, descartados os campos enviados juntamente com o bloco
        // não há ação tomada ao se receber esta message de tipo
        return null;
    }

    /**
     * Método para realizar ação de recebimento das respostas de eco (teste de funcionamento do aparelho)
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos do eco de resposta
     * @return
     */
    protected String parseEchoAnswer(ArrayList<String> campos) {
        fireMensagemEnviada("Resposta de eco recebida com sucesso", 0, 10000);
        return null;
    }

    /**
     * Método para realizar ação de recebimento das mensagens de versão do equipamento
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos com a versão
     * @return
     */
    protected String parseVersionAnswer(ArrayList<String> campos) {
        // descartados os campos enviados juntamente com o bloco
        // não há ação tomada ao se receber esta message de tipo
        return null;
    }

    /**
     * Método para realizar ação de recebimento das mensagens de tipo I (Instalação/reposiçao de reagenttes)
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos dos reagentes
     * @return
     */
    protected String parseReagentAnswer(ArrayList<String> campos) {
        // subsititui os testes instalados pelos testes da mensagem
        campos.remove(0).trim(); // primeiro campo é o nivel 1, nao utilizado ainda
        // captura o status do bloco
        String status = null;
        // A one-character second field is always taken as the status. Longer text is left in place
        // as the first test code.
        if (campos.get(0).length() == 1) {
            // verifica se é 1 caractere
            status = campos.remove(0).trim();
        }
        // verifica se o status é de erro, ou seja, diferente de 0 (ok)
        if (status != null && !status.equals(STATUS_SUCCESS)) {
            // verifica o tipo de erro exibindo-o ao operador e descartando o bloco
            if (status.equals(STATUS_MSG_LENGTH_ERROR)) {
                fireExcecaoEncontrada("Erro nos dados requisitados ao equipamento");
            } else if (status.equals(STATUS_OVERRUN_ERROR)) {
                fireExcecaoEncontrada("Erro de dados sobrepostos (velocidade)");
            } else if (status.equals(STATUS_FRAMING_ERROR)) {
                fireExcecaoEncontrada("Erro de paridade, bloco ou interrupção dos dados");
            }
            return null; // sai fora
        }
        // Any status other than "0" returned above, so the installed list is replaced only by a
        // successful answer.
        testes.clear();  // remove todos os elementos da lista
        // percorre a lista listando todos os testes enviados
        for (String t : campos) {
            // Every remaining field is kept, empty ones included, because enviarRequisicao counts
            // exactly 32 entries and maps positions to indexes.
            testes.add(t.trim());
        }
        return "Lista de testes/reagentes atualizada";
    }

    /**
     * Método para realizar o parse de resposta de solicitação de contadores de reagentes
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos dos reagentes
     * @return
     */
    protected String parseReagentCountersAnswer(ArrayList<String> campos) {
        // mensagem recebida de acordo com a enviada (ver requestReagentTestCounters)
        return null;
    }

    /**
     * Método para realizar o parse de resposta de exclusão de amostras
     * Método separado para deixar o parser mais modular
     *
     * @param campos campos com o resultado da exclusão da amostra
     * @return
     */
    protected String parseDeleteAnswer(ArrayList<String> campos) {
        // mensagem recebida de acordo com a enviada (ver requestSampleDeletion)
        return null;
    }

    private String parseSampleAnswer(ArrayList<String> campos) {
        try {
            Statement st = Conexao.getStatement();

            String status;
            String requisicao;
            String recCodigo;
            String codigo_int;
            String[] exames;
            Map<String, BDExame> exames_curva = null;
            String rec_tuboPai = "";

            // q layout: one discarded field, status, then the sample code. The code must have the
            // full configured length.
            campos.remove(0).trim(); // descartado
            status = campos.remove(0).trim();
            requisicao = campos.remove(0).trim();
            recCodigo = "";

            if (requisicao.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", requisicao));
                Conexao.fecharStatement(st);
                return "Erro ao receber dados do equipamento";
            } else {
                // The tube is what follows the filial and request digits. "0100123403" gives "03".
                recCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            }

            if (status != null && !status.equalsIgnoreCase(STATUS_SUCCESS)) {
                // se houve algum erro de recepção: formata a mensagem de erro
                StringBuilder excecao = (ultimo_enviado != null) ? new StringBuilder(ultimo_enviado.getCodigo()).append("(").append(ultimo_enviado.getExames()).append(") - ") : new StringBuilder("Erro: ");
                if (status.equals(STATUS_SAMPLE_MISMATCH)) {
                    excecao.append("Erro: amostra já existe mas dados demográficos não conferem, ou amostra sendo usada pelo operador!");
                } else if (status.equals(STATUS_TEST_UNAVAILABLE)) {
                    excecao.append("Erro: teste pedido não se encontra instalado no equipamento");
                } else if (status.equals(STATUS_STILL_IN_BUFFER)) {
                    // Status "2" here returns a worklist-full notice without firing an exception.
                    Conexao.fecharStatement(st);
                    return "Worklist se encontra cheio no momento";
                } else if (status.equals(STATUS_MSG_LENGTH_ERROR)) {
                    excecao.append("Erro nos dados requisitados ao equipamento");
                } else if (status.equals(STATUS_OVERRUN_ERROR)) {
                    excecao.append("Erro de dados sobrepostos (velocidade)");
                } else if (status.equals(STATUS_FRAMING_ERROR)) {
                    excecao.append("Erro de paridade, bloco ou interrupção dos dados");
                }
                // Unknown statuses fire only when the text contains "Erro". With ultimo_enviado
                // present and no matching branch, the method returns null silently.
                if (excecao.indexOf("Erro") >= 0) {
                    fireExcecaoEncontrada(excecao.toString());
                    Conexao.fecharStatement(st);
                    return excecao.toString(); // retorna para exibição
                }
                Conexao.fecharStatement(st);
                return null; // sai do método
            }

            if (ultimo_enviado == null) {
                Conexao.fecharStatement(st);
                return "Erro ao receber resposta do equipamento";
            }
            // From here on, situations are updated for the last sent request as recorded in
            // ultimo_enviado, not for the code in the reply.
            exames = ultimo_enviado.getExames().split(" ", 0); // pega o nome de exames enviados
            StringBuilder codigo = new StringBuilder(ultimo_enviado.getFilial()).append(ultimo_enviado.getCodigo());
            codigo_int = getIntCodigo(ultimo_enviado.getFilial(), ultimo_enviado.getCodigo(), ultimo_enviado.getRecipiente(), exames[0], ultimo_enviado.getMaterial());

            rec_tuboPai = ultimo_enviado.getRecipiente();

            // Replaces pac_exames so that obtemExamesCurva removes curve exams from this list.
            pac_exames = exames;
            String[] temp = exames;
            ExameMaterial[] exa_lista = new ExameMaterial[temp.length]; // array de exames

            // anexa código de materiais aos exames
            int i = -1;
            for (String t : temp) {
                exa_lista[++i] = new ExameMaterial(t, new Integer(ultimo_enviado.getMaterial()));
            }

            Integer[] multiguias = verificaAgrupaMultiguias(ultimo_enviado.getFilial(), ultimo_enviado.getCodigo());

            exames_curva = new HashMap<>();
            for (Integer multiguia : multiguias) {
                // se a lista de exames não for vazia
                if (exames != null) {
                    // obtem os exames pai do exame
                    exa_lista = getDesmExamesPai(ultimo_enviado.getFilial(), ultimo_enviado.getCodigo(), multiguia.toString(), exames[0], ultimo_enviado.getMaterial());
                    // se a lista de exames pais estiver vazia
                    if (validaListaExames(exa_lista)) {
                        exa_lista = ExamesUtil.anexarCodigoMaterial(exames, ultimo_enviado.getMaterial()); // considera os dados anteriores
                    }

                    exames_curva = obtemExamesCurva(ultimo_enviado.getFilial(), codigo_int, multiguia.toString(), ultimo_enviado.getMaterial(), ultimo_enviado.getRecipiente(), codigo.toString(), exa_lista, exames_curva);
                }
            }

            // repete o procedimento feito para envio para pesquisar novamente os exames...
            for (String exame : exames) {
                String fil_codigo = ultimo_enviado.getFilial();
                String req_codigo = ultimo_enviado.getCodigo();
                String mco_codigo = ultimo_enviado.getMaterial();
                String rec_codigo = ultimo_enviado.getRecipiente();

                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo); // pega o codigo de interfaceamento
                if (!exames_curva.isEmpty()) {
                    for (String key : exames_curva.keySet()) {
                        BDExame bdExame = exames_curva.get(key);

                        if (!Funcoes.textoVazio(bdExame.getExame()) && !Funcoes.textoVazio(bdExame.getMaterial())) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_tuboPai, bdExame.getExame(), bdExame.getMaterial());
                            // Only the curve child whose padded tube equals the acknowledged tube
                            // is marked. Children on other tubes wait for their own answers.
                            if (Funcoes.preencheZero(bdExame.getRecipiente(), ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                // Situations below 2 become 1, and 2 or above become 3.
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, bdExame.getExame(), bdExame.getMaterial(), rec_tuboPai, (situacao < 2) ? 1 : 3);
                            }
                            int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, recCodigo, bdExame.getExame(), bdExame.getMaterial(), int_codigo, null, (atual < 2) ? 1 : 3);
                            if (situacao > 2) {
                                this.fireAtualizarTabela(2);
                            }
                        }

                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exame, mco_codigo, int_codigo, null, (situacao < 2) ? 1 : 3, true);
                            if (situacao > 2) {
                                this.fireAtualizarTabela(2);
                            }
                        }
                    }
                } else {
                    int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (atual < 2) ? 1 : 3);
                    if (atual > 2) {
                        this.fireAtualizarTabela(2);
                    }

                }

                if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_tuboPai)) {
                    int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (atual < 2) ? 1 : 3);
                    if (atual > 2) {
                        this.fireAtualizarTabela(2);
                    }
                }

                //se o codigo da requisicao for o mesmo e a acao for N
                if (req_codigo.equals(ultimo_enviado.getCodigo()) && ultimo_enviado_acao.equals("N")) {
                    //insere uma fila de envios de paciente
                    this.firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(),
                            ultimo_enviado.getSexo(), ultimo_enviado.getIdade(),
                            ultimo_enviado.getData(), ultimo_enviado.getHora(),
                            ultimo_enviado.getExames());
                }
            }
            Conexao.fecharStatement(st);

            // Commits all situation changes for this answer together. An SQLException rolls them
            // back.
            Conexao.arquivaSQL();
            this.fireAtualizarTabela(0);
            return "Exame enviado com sucesso para " + ultimo_enviado.getNome();

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            return "Erro ao analisar resposta de exame requisitado";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            return "Erro ao analisar resposta de exame requisitado";
        }

    }

    protected String parseResultAnswer(ArrayList<String> campos) {
        String retorno = null; // texto de retorno
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // r layout: one discarded field, status, sample code, birth date, name, sex, doctor,
            // test count, then four fields per test.
            campos.remove(0).trim(); // descartado
            String status = campos.remove(0).trim();
            String req_codigo = campos.remove(0).trim();

            try {
                Long.parseLong(req_codigo);
            } catch (Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return msg.toString();
            }

            // se a requisição (fil+req_codigo+tubo) não for do tamanho definido pelos parâmetros gerais de digitos da filial, requisicao e tubo... dá um erro
            if (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                fireExcecaoEncontrada(msg.toString());
                return null;
            }

            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()); // pega a filial que é o inicio do campo de codigo
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo()); // pega o recipiente
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equals("00") || rec_codigo.equals("00")) {
                return null; // filial ou tubo zerado: nada a fazer
            }
            // "0" and "1" both continue to the results. Any other status returns the message built
            // below without storing anything.
            if (status != null && !status.equals(STATUS_SUCCESS) && !status.equals(STATUS_SAMPLE_MISMATCH)) {
                StringBuilder excecao = new StringBuilder(req_codigo).append(" - ");
                if (status.equals(STATUS_STILL_IN_BUFFER)) {
                    excecao.append("Erro: amostra ainda se encontra na fila de espera");
                } else if (status.equals(STATUS_SAMPLE_NOT_FOUND)) {
                    excecao.append("Erro: amostra não encontrada");
                } else if (status.equals(STATUS_MSG_LENGTH_ERROR)) {
                    excecao.append("Erro nos dados requisitados ao equipamento");
                } else if (status.equals(STATUS_OVERRUN_ERROR)) {
                    excecao.append("Erro de dados sobrepostos (velocidade)");
                } else if (status.equals(STATUS_FRAMING_ERROR)) {
                    excecao.append("Erro de paridade, bloco ou interrupção dos dados");
                }
                // Only a recognised status fires an exception. An unknown one returns just the
                // code prefix.
                if (!excecao.toString().equals(req_codigo + " - ")) {
                    fireExcecaoEncontrada(excecao.toString());
                }
                return excecao.toString(); // retorna para exibição
            }
            campos.remove(0).trim(); // data de nascimento
            String pac_nome = campos.remove(0).trim(); // nome do paciente
            campos.remove(0).trim(); // sexo
            campos.remove(0).trim(); // medico
            int num_testes = Integer.parseInt(campos.remove(0).trim()); // número de testes retornados

            while (num_testes > 0) { // percorre todos os exames retornados testes
                String emi_alternativo = campos.remove(0).trim().toUpperCase(); // codigo alternativo do exame
                String ers_resultado = campos.remove(0).trim(); // resultado final do exame
                String flags = campos.remove(0).trim(); // flags excecoes
                campos.remove(0).trim(); // unidade de medida

                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo); // pega o codigo de interfaceamento

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                } else if (!ers_resultado.equals("-------")) {
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                } else {
                    retorno = new StringBuilder("O exame ").append(exame).append(" para ").append(pac_nome).append(" ainda não possui resultado").toString();
                }
                num_testes--; // decrementa número de iterações de teste
            }
            Conexao.arquivaSQL();
            this.fireAtualizarTabela();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            try {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de resultado recebido";
            } catch (Exception e) {
                return "Erro ao realizar parse de resultado recebido";
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de resultado de recebido";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return retorno; // resposta
    }

    /**
     * Método para mostrar as flags de excecoes no caso de ocorrer problemas
     * É possivel mostrar as flags de excecoes de acordo com o equipamento
     *
     * @param req_codigo código da requisição
     * @param exa_codigo código do exame
     * @param flags      as flags de excececoes
     */
    protected void parseFlagsExcecoes(String req_codigo, String exa_codigo, String flags) {
        // Each flag character is reported on its own. Example: "#r" fires two messages with the
        // same code and exam prefix.
        StringBuilder prefixo = new StringBuilder(req_codigo).append("(").append(exa_codigo).append(") - ");
        String flag;
        // Case matters: 'A' and 'a', 'O' and 'o', 'U' and 'u' are different flags. Unknown
        // characters are ignored.
        for (char c : flags.trim().toCharArray()) {
            flag = null;
            switch (c) {
                case '#':
                    flag = "Amostra insuficiente";
                    break;
                case '*':
                    flag = "Erro alinear";
                    break;
                case 'A':
                    flag = "Violação do limite de calibração";
                    break;
                case 'C':
                    flag = "Violação do limite de controle";
                    break;
                case 'D':
                    flag = "Erro de desvio de absorção de reagente";
                    break;
                case 'E':
                    flag = "Resultado próximo ao valor-limite";
                    break;
                case 'G':
                    flag = "Erro de hardware";
                    break;
                case 'I':
                    flag = "Erro da unidade ISE";
                    break;
                case 'L':
                    flag = "Erro de lâmpada/eletrodo ISE não calibrado";
                    break;
                case 'M':
                    flag = "Violação do limite de absorção";
                    break;
                case 'N':
                    flag = "Violação do limite de referência";
                    break;
                case 'O':
                    flag = "Valor/eletrodo ISE acima do esperado";
                    break;
                case 'P':
                    flag = "Erro de prozone";
                    break;
                case 'R':
                    flag = "Reagente insuficiente";
                    break;
                case 'T':
                    flag = "Erro de temperatura de cubeta/ISE";
                    break;
                case 'U':
                    flag = "Valor/eletrodo ISE abaixo do esperado";
                    break;
                case 'W':
                    flag = "Violação de Westgard";
                    break;
                case 'X':
                    flag = "Erro de limite de concentração";
                    break;
                case 'a':
                    flag = "Violação do limite de absorção do reagente";
                    break;
                case 'o':
                    flag = "Referência de contador/elotrodo ISE acima do esperado";
                    break;
                case 'r':
                    flag = "Repetição";
                    break;
                case 'u':
                    flag = "Referência de contador/elotrodo ISE abaixo do esperado";
                    break;
                default:
                    break; // operação padrão, não é mostrado erro
            }
            if (flag != null) {
                fireExcecaoEncontrada(prefixo.toString().concat(flag));
            }
        }
    }

    /**
     * Método que realiza o controle de recepção de dados
     * do equipamento para parsear a mensagem recebida
     */
    @Override
    public void dataChanged() {
        // instancia o runnable para correção de problemas de sincronização de eventos
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the Swing event thread through invokeLater. A message is queued only
                    // once the end marker is present, so partial frames stay buffered.
                    String message = getPortaCOM().getInputString(); // busca a mensagem recebida

                    // se a mensagem recebida contém o fim de bloco
                    if (!message.equals("") && message.indexOf(getMsgEnd()) >= 0) {
                        // remove a porção de texto da mensagem completa
                        message = getPortaCOM().removeInputString(getMsgEnd());
                        // adiciona a lista de mensagens recebidas
                        addListaRecebimento(message);
                        // reestarta a thread de recebimento
                        restartThreadRecebimento();
                    }
                    // Every incoming chunk extends the reception timeout by 500 ms.
                    setRX(500); // seta o timeout de recepção
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    // mostra mensagem de erro de dados recebidos do equipamento
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        // Rolls back pending SQL after any failure while receiving.
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        // implementado para manter sincronia de processamento de eventos
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void handShakeCharReceived(char c) {

    }

    /**
     * Adiciona mensagem ao recebimento na thread de recebimento
     *
     * @param message mensagem recebida do equipamento
     */
    private void addListaRecebimento(String message) {
        // Calling restart here and again in dataChanged does no harm, because a running thread is
        // left alone.
        threadRecebimento.addListaRecebimento(message); // adiciona a lista para realizar o parser separadamente
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        // A finished thread cannot be restarted. It is replaced by a new one that takes over its
        // unread messages, then started.
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) { // executa o parser se necessário
            // transmite a resposta para a ThreadRecebimento realizar o parse
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start(); // starta a thread de recebimento para processar os dados
            }
        }
    }

    // Thread que realiza o parse das mensagens recebidas do equipamento
    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        /**
         * Método que adiciona uma String à lista de recebimento
         *
         * @param message mensagem recebida
         */
        public synchronized void addListaRecebimento(String message) {
            this.listaRecebimento.add(message);
        }

        /**
         * Método para adicionar uma lista de recebimento de string
         *
         * @param messages lista de mensagens
         */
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
                // Processes messages first in, first out, and ends when the list is empty. A later
                // message starts a new thread.
                String message;
                while ((message = proximaMensagem()) != null) {
                    // recupera a primeira mensagem (padrão FIFO)
                    // parseia a mensagem
                    String resultado = parse(message);
                    // exibe mensagem
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Waits 450 ms between messages so the equipment and UI are not flooded.
                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
