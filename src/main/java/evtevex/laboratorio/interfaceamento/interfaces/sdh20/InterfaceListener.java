package evtevex.laboratorio.interfaceamento.interfaces.sdh20;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Valor do campo do leitor. <n>Nome</n><v>Valor</v>
     */
    private static final String VALOR = "v";
    /**
     * Token que determina o início da mensagem.
     */
    private static final String TOKEN_MSG_BEGIN = "<!--:Begin:Msg:";
    /**
     * Token que determina o final da mensagem.
     */
    private static final String TOKEN_MSG_END = "<!--:End:Msg:";
    /**
     * Token que determina o início do checksum.
     */
    private static final String TOKEN_CHKSUM_BEGIN = "<!--:Begin:Chksum:";
    /**
     * Token que determina o final do checksum.
     */
    private static final String TOKEN_CHKSUM_END = "<!--:End:Chksum:";
    private String NOME_EXAME = "HEMOG";
    InterfaceamentoConfiguracao configuracao;
    /**
     * Thread utilizada na interação com o leitor.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    public static final int EQUIP_TIMEOUT = 5000;
    /**
     * Número máximo de tentativas de retransmissão da mesma mensagem.
     */
    public static final int MAX_TENTATIVAS = 2;
    /**
     * Código da Integração do Equipamento para referenciar o gerenciador de
     * integração.
     */
    String int_codigo;
    String fil_codigo;
    /**
     * Código de requisição que está sendo interagida.
     */
    String req_codigo;
    /**
     * Código do material que está sendo interagida.
     */
    String mco_codigo;
    /**
     * Código do tubo que está sendo interagindo.
     */
    String rec_codigo;
    /**
     * Nome do paciente que está sendo interagindo
     */
    String pac_nome;
    /**
     * Lista de exames que está sendo interagida.
     */
    String pac_exames;
    /**
     * Sexo do paciente que está sendo interagida.
     */
    String pac_sexo;
    /**
     * Idade da requisição que está sendo interagida.
     */
    String req_idade;
    /**
     * Data da requisição que está sendo interagida.
     */
    String req_data;
    /**
     * Hora da requisição que está sendo interagida.
     */
    String req_hora;
    /**
     * Define o tipo de ação relacionada ao manipulador de dados do banco.
     */
    String acao;
    private static String RBC = "RBC";
    private static String MCV = "MCV";
    private static String HCT = "HCT";
    private static String MCH = "MCH";
    private static String MCHC = "MCHC";
    private static String RDWR = "RDWR";
    private static String RDWA = "RDWA";
    
    private static String PLT = "PLT";
    private static String MPV = "MPV";
    private static String PCT = "PCT";
    private static String PDW = "PDW";
    
    private static String LPCR = "LPCR";
    
    private static String HGB = "HGB";
    private static String WBC = "WBC";
    private static String LA = "LA";
    private static String MA = "MA";
    private static String GA = "GA";
    private static String LR = "LR";
    private static String MR = "MR";
    private static String GR = "GR";   
   
    private String restoMsgAnterior = "";

    public InterfaceListener() {
        //Obtem os dados do equipamento
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);

        //Inicializa o manipulador de variáveis
        configuracao = new InterfaceamentoConfiguracao();

        //Define a variável de configuração
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Aborta qualquer comunicação de envio ou recebimento de dados com o
     * equipamento.
     * <p>
     * Método chamado após um determinado tempo de não comunicação do equipamento.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                //Existem solicitações, mas não foram enviadas, ou foram enviadas incompletas devido a anulação do modo tx
                abortarTransmissao();
            } else if (!isRX()) {
                //Sem solicitações no modo idle, apenas voltar ao estado idle. Não é necessário fazer nada!
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

            //Limpar as variáveis para evitar o processamento das solicitações bloqueadas
            limpaDadosRequisicao();

            //Voltar para o status ocioso
            setIdle();
        }
    }

    /**
     * Recebe dados do equipamento.
     * <p>
     * Método chamado pelo objeto de evento do equipamento em que houve alteração de dados.
     */
    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    String message = getPortaCOM().getInputString();

                    if (validaFinalMsg(message)) {
                        //Adicionar string recebida para resposta OK
                        addListaRecebimento(message);

                        restartThreadRecebimento();

                        //Instruir a a reiniciar o recebimento
                        getPortaCOM().clearInputString();

                        if (isRX()) {
                            //Aguardar o processamento dos dados recebidos
                            aguardarProximoFrame();
                        }
                    } else {
                        if (isRX()) {
                            //Aguardar o processamento dos dados recebidos
                            aguardarProximoFrame();
                        }
                    }

                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);

                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    /**
     * Verifica se foi finalizado a transferência dos dados do equipamento.
     *
     * @param message Mensagens recebidas
     * @return True se a mensagem final foi recebida
     */
    protected boolean validaFinalMsg(String message) {
        //Adiciona o restante da mensagem anterior transferida.
        message = restoMsgAnterior + message;

        //Variáveis de captura da mensagem.
        StringBuilder bui = new StringBuilder();
        boolean endBlock = false;

        //Token de final do checksum invertido, pois a mensagem é lida de trás para frente.
        String endCheckSum = ":muskhC:dnE:--!<";

        //Captura a mensagem do final ao começo, ignorando quebras de linha, até encontrar o final do checksum.
        for (int i = message.length() - 1; !(i <= 0); i--) {
            if (String.valueOf(message.charAt(i)).equals(String.valueOf((char) 0x0A))
                    || String.valueOf(message.charAt(i)).equals(String.valueOf((char) 0x0D))) {
                continue;
            }

            bui.append(message.charAt(i));

            if (bui.toString().contains(endCheckSum)) {
                endBlock = true;
                break;
            }
        }

        //Inverte a mensagem para ficar do começo ao final.
        bui.reverse();

        int pos = bui.indexOf("-->") + "-->".length();

        if (pos > bui.length()) {
            pos = bui.length();
        }

        //Captura o final do bloco.
        String bufferMessage = bui.substring(0, pos);

        //Verifica se possui o final do bloco, caso não possui o aguarda.
        if (!bufferMessage.contains(getMsgEnd())) {
            return false;
        }

        //Verifica se o bloco do checksum está completo.
        if (!bufferMessage.substring(bufferMessage.indexOf(getMsgEnd()) + getMsgEnd().length())
                .contains(":-->")) {
            return false;
        }

        //Captura o bloco do checksum.
        String check = bufferMessage.substring(bufferMessage.indexOf(getMsgEnd()) + getMsgEnd().length());

        //Captura o restante da mensagem.
        restoMsgAnterior = bui.substring(bui.indexOf("-->") + "-->".length());

        //Valida se a mensagem já foi finalizada.
        return check.substring(0, check.indexOf(":-->")).split(":").length == 3;
    }

    /**
     * Analisa e executa a ação correspondente ao caractere de resposta recebido do equipamento.
     * <p>
     * Método chamado pelo objeto de evento do equipamento em que houve alteração de dados.
     * <p>
     * Caracteres de controle:
     * <ul>
     * <li><em>ACK</em> - Recebimento afirmativo (Acknowledge).
     * <li><em>NAK</em> - Recebimento negativo (Negative Acknowledge).
     * <li><em>CAN</em> - Cancelamento (Cancel).
     * <li><em>DEL</em> - Exclusão (Delete).
     * </ul>
     *
     * @param c Caractere de resposta recebido via comunicação serial
     */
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

                        case '\u0015':
                            tratarNegativeAck();
                            break;

                        case '\u0018':
                            tratarCancel();
                            break;

                        case '\u007f':
                            tratarDelete();
                            break;

                        default:
                            caracterNaoEsperado();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    //Informe o usuário sobre o recebimento incompleto
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, EQUIP_TIMEOUT);

                    //Voltar para o status ocioso
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    /**
     * Retorna o token que indica o início de uma mensagem.
     *
     * @return Token de início de mensagem
     */
    @Override
    public String getMsgStart() {
        return TOKEN_CHKSUM_BEGIN;
    }

    /**
     * Retorna o token que indica o final de uma mensagem.
     *
     * @return Token de final de mensagem
     */
    @Override
    public String getMsgEnd() {
        return TOKEN_CHKSUM_END;
    }

    /**
     * Valida o checksum das mensagens recebidas e interpreta os dados no formato XML.
     *
     * @param message Dados recebidos
     * @return String resultante ou <code>null</code> caso não haja dados para tratar.
     */
    @Override
    public String parse(String message) {
        String retorno = null;

        List<String> messages = checksum(message);

        if (!messages.isEmpty()) {
            for (String msg : messages) {
                try {
                    retorno = parseResults(msg);
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(null,
                            "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());

                    //Anular requisição
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    }

                    return "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());

                    return "Erro ao realizar parse dos dados recebidos";
                }
            }
        } else {
            return "Erro ao receber resultado: CheckSum inválidos!";
        }

        return retorno;
    }

    private String parseResults(String message) throws Exception {
        Document doc = XMLUtil.analisarXML(new ByteArrayInputStream(message.getBytes()));

        Element raiz = doc.getDocumentElement();

        Map<String, String> instrinfo = null;
        Map<String, String> smpinfo = null;
        Map<String, Map<String, String>> smpresults = null;
        Map<String, Map<String, Object>> hgrams = null;
        if (raiz.getNodeName().equalsIgnoreCase("sample")) {
            List<Element> entidades = XMLUtil.getElementosFilhos(raiz);

            for (Element entidade : entidades) {
                if (entidade.getNodeName().equalsIgnoreCase("ver")) {
                    entidade.getTextContent();
                } else if (entidade.getNodeName().equalsIgnoreCase("instrinfo")) {
                    instrinfo = parseParameter(entidade);
                } else if (entidade.getNodeName().equalsIgnoreCase("smpinfo")) {
                    smpinfo = parseParameter(entidade);
                } else if (entidade.getNodeName().equalsIgnoreCase("smpresults")) {
                    smpresults = parseMultiParameter(entidade);
                } else if (entidade.getNodeName().equalsIgnoreCase("tparams")) {
                } else if (entidade.getNodeName().equalsIgnoreCase("hgrams")) {
                    hgrams = parseHistograms(entidade);
                } else if (entidade.getNodeName().equalsIgnoreCase("rawdata")) {
                }
            }
        }

        if (smpresults != null && smpinfo != null) {
            String id = smpinfo.get("ID");
            String id2 = smpinfo.get("ID2");

            if (Funcoes.textoVazio(id)) {
                id = id2;
            }

            //Verifica se o código possui o tamanho correspondente à definição do tubo
            if (!Funcoes.textoVazio(id) && id.length() == (ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
                req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(),
                        id.length() - ParametrosGerais.getDigitosTuboTubo());
            } else {
                fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);

                return null;
            }

            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {

            if (int_codigo == null) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME,
                        mco_codigo, rec_codigo);

                StringBuilder s = new StringBuilder();
                s.append("Não foi possível encontrar o exame! O exame encontra-se ");

                if (situacao == 8) {
                    s.append("exportado!");
                } else {
                    s.append("sem situação!");
                }

                s.append("(").append(id).append(")");

                fireExcecaoEncontrada(s.toString());

                return null;
            }

            String[][] parametrosDePara = {{RBC, "hemacias"},
            {MCV, "celulas_media_contagem"},
            {HCT, "hct"},
            {MCH, "hcm"},
            {MCHC, "mchc"},
            {RDWR, "rdw"},
            {RDWA, "rdwa"},
            {PLT, "plaquetas"},
            {MPV, "vpm"},
            {PCT, "pct"},
            {PDW, "pdw"},
            {LPCR, "lpcr"},
            {HGB, "hgb"},
            {WBC, "leucocitos"},
            {LA, "linfocitos_tipicos_contagem"},
            {MA, "ma"},
            {GA, "granulocitos_contagem"},
            {LR, "linfocitos_tipicos_percentual"},
            {MR, "mr"},
            {GR, "granulocitos_percentual"}};

            Map<String, Object> hemograma = new HashMap<String, Object>();
            //Captura os parâmetros do hemograma.
            for (String[] param : parametrosDePara) {
                parseParameter(smpresults, hemograma, param[0], param[1]);
            }

            //Captura o código do requisição/recipiente/exame.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(),
                        exame.getExame(), exame.getMaterial(), int_codigo, hemograma);
            }

            Conexao.arquivaSQL();
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }
        return "";
    }

    private void parseParameter(Map<String, Map<String, String>> smpresults,
            Map<String, Object> hemograma, String parametroInterface, String parametroEvtevex) {
        if (smpresults.containsKey(parametroInterface)
                && smpresults.get(parametroInterface).containsKey(VALOR)) {
            hemograma.put(parametroEvtevex, smpresults.get(parametroInterface)
                    .get(VALOR).replace('.', ','));
        }
    }

    /**
     * Gera o histogramas da requisição.
     *
     * @param smpinfo
     * @param hgrams
     */
    private void geraHistogramas(Map<String, String> smpinfo,
            Map<String, Map<String, Object>> hgrams) {
        for (String key : hgrams.keySet()) {
            int rangeMin = 0;//menor valor do range
            int rangeMax = 0;//maior valor do range
            int numberOfBins = 0;//número de intervalos na representação gráfica
            int filterFactor = 0;// [filter->f] - fator multiplicativo usado para ajustar a exibição do histograma
            int discriminatorIndex = 0;//[filter->d] - limiar de detecção para classificação populacional.A partir do índice são classificadas as populações de células
            int escala = 0;

            if (hgrams.get(key).containsKey("hgdata")) {
                if (hgrams.get(key).containsKey("min")) {
                    rangeMin = Integer.parseInt(String.valueOf(hgrams.get(key)
                            .get("min")));
                }
                if (hgrams.get(key).containsKey("m")) {
                    rangeMax = Integer.parseInt(String.valueOf(hgrams.get(key)
                            .get("m")));
                }
                if (hgrams.get(key).containsKey("k")) {
                    numberOfBins = Integer.parseInt(String.valueOf(hgrams
                            .get(key).get("k")));
                }
                if (hgrams.get(key).containsKey("w")) {
                    filterFactor = Integer.parseInt(String.valueOf(hgrams.get(
                            key).get("w")));
                }
                
                 if (hgrams.get(key).containsKey("histogram")
                            && hgrams.get(key).get("histogram") instanceof Map) {
                        Map<String, String> histogram = (Map<String, String>) hgrams
                                .get(key).get("histogram");
                        for (String s : histogram.keySet()) {
                        }                   
                    }                
            }
            else {
                if (hgrams.get(key).containsKey("min")) {
                    rangeMin = Integer.parseInt(String.valueOf(hgrams.get(key)
                            .get("min")));
                }
                if (hgrams.get(key).containsKey("m")) {
                    rangeMax = Integer.parseInt(String.valueOf(hgrams.get(key)
                            .get("m")));
                }
                if (hgrams.get(key).containsKey("k")) {
                    numberOfBins = Integer.parseInt(String.valueOf(hgrams
                            .get(key).get("k")));
                }
                if (hgrams.get(key).containsKey("w")) {
                    filterFactor = Integer.parseInt(String.valueOf(hgrams.get(
                            key).get("w")));
                }
                if (hgrams.get(key).containsKey("d")) {
                    discriminatorIndex = Integer.parseInt(String
                            .valueOf(hgrams.get(key).get("d")));

                    escala = discriminatorIndex * (rangeMax / numberOfBins);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> parseHistograms(Element entidade) {
        List<Element> filhos = XMLUtil.getElementosFilhos(entidade);
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        for (Element e : filhos) {
            if (e.getNodeName().equals("hgram")) {
                List<Element> hgram = XMLUtil.getElementosFilhos(e);
                String name = null;
                Map<String, Object> param = new HashMap<String, Object>();
                Map<String, String> histogram = new HashMap<String, String>();
                for (Element ele : hgram) {
                    if (ele.getNodeName().equals("n")) {
                        name = ele.getTextContent();
                    } else if (ele.getNodeName().equals("hgdata")) {
                        List<Element> hgdata = XMLUtil.getElementosFilhos(ele);
                        String nameHg = "hgdata";
                        String value = null;
                        for (Element element : hgdata) {
                            if (element.getNodeName().equals("n")) {
                                nameHg = element.getTextContent();
                            } else if (element.getNodeName().equals("v")) {
                                value = element.getTextContent();
                            }
                        }
                        if (!Funcoes.textoVazio(value)) {
                            histogram.put(nameHg, value);
                        }
                    } else {
                        param.put(ele.getNodeName(), ele.getTextContent());
                    }
                }
                if (!histogram.isEmpty()) {
                    param.put("histogram", histogram);
                }
                if (!Funcoes.textoVazio(name)) {
                    map.put(name, param);
                }
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> parseParameter(Element entidade) {
        List<Element> filhos = XMLUtil.getElementosFilhos(entidade);
        Map<String, String> map = new HashMap<String, String>();
        for (Element e : filhos) {
            if (e.getNodeName().equals("p")) {
                addParameter(e, map);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> parseMultiParameter(Element entidade) {
        List<Element> filhos = XMLUtil.getElementosFilhos(entidade);
        Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
        for (Element e : filhos) {
            if (e.getNodeName().equals("p")) {
                addMultiParameter(e, map);
            }
        }
        return map;
    }

    private void addParameter(Element entidade, Map<String, String> map)
            throws DOMException {
        List<Element> parametro = XMLUtil.getElementosFilhos(entidade);
        String name = null;
        String value = null;
        for (Element p : parametro) {
            if (p.getNodeName().equals("n")) {
                name = p.getTextContent();
            } else if (p.getNodeName().equals(VALOR)) {
                value = p.getTextContent();
            }
        }
        if (!Funcoes.textoVazio(name) && !Funcoes.textoVazio(value)) {
            map.put(name, value);
        }
    }

    private static void addMultiParameter(Element entidade,
            Map<String, Map<String, String>> map) throws DOMException {
        List<Element> parametro = XMLUtil.getElementosFilhos(entidade);
        String name = null;
        Map<String, String> parameter = new HashMap<String, String>();
        for (Element p : parametro) {
            if (p.getNodeName().equals("n")) {
                name = p.getTextContent();
            } else {
                parameter.put(p.getNodeName(), p.getTextContent());
            }
        }
        if (!Funcoes.textoVazio(name) && !parameter.isEmpty()) {
            map.put(name, parameter);
        }
    }

    /**
     * Atualiza a situação dos exames da requisição como enviados ao equipamento.
     *
     * @param pac_nome Nome do paciente que está sendo enviado
     * @param pac_sexo Sexo do paciente que está sendo enviado
     * @param pac_idade Idade do paciente que está sendo enviado
     * @param data Data da requisição
     * @param hora Hora da requisição
     * @param rackposition Número da posição do tubo
     * @param prioridade Prioridade do exame
     * @param fil_codigo Código da filial
     * @param int_codigo Código da integração
     * @param req_codigo Código da requisição
     * @param mco_codigo Código do material de colheita
     * @param rec_codigo Código do recipiente
     * @param exames Códigos dos exames dedicados à integração
     * @param acao Ação
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String exames, String acao) {
        Statement st = null;
        try {
            st = Conexao.getStatement();

            ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            String[] exms = exames.split(" ", 0);

            for (String s : exms) {
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
            }

            Conexao.arquivaSQL();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            equipamento.atualizarTabela(0);

            //Retornar a mensagem com sucesso, pois as atualizações no banco de dados foram completadas
            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());

            //Retornar a mensagem de erro
            return "";
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Anula todas as solicitações de transmissão enviadas ao equipamento sem resposta.
     *
     * @throws Exception Exceção do método
     * @see #fcTimedOut(EventObject)
     */
    private void abortarTransmissao() throws Exception {
        //Limpe as variáveis
        limpaDadosRequisicao();

        //Tempo de espera para tentar novamente
        setPausa(EQUIP_TIMEOUT);

        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);
    }

    /**
     * Anula o trabalho atual do terminal de recebimento.
     *
     * @throws Exception Exceção do método
     */
    private void abortarRecepcao() throws Exception {
        //Limpar as variáveis
        limpaDadosRequisicao();

        //Definir tempo de pausa (Delay)
        setPausa(EQUIP_TIMEOUT * 3 / 5);
    }

    /**
     * Limpa os dados da requisição.
     */
    void limpaDadosRequisicao() {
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
     * Adiciona a mensagem recebida à lista de processamento e reinicia a thread de recebimento.
     *
     * @param message Mensagem a ser adicionada
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);

        restartThreadRecebimento();
    }

    //Reinicie o thread de recibo, caso esteja concluído ou inativo
    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted()
                && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        } else if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Redefine o tempo de espera de entrada.
     *
     * @throws Exception Exceção do método
     */
    private void aguardarProximoFrame() throws Exception {
        //Definir tempo de espera para a resposta
        setRX(EQUIP_TIMEOUT);

        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Método chamado quando for recebido qualquer caractere de controle não esperado.
     * <p>
     * Não executa nenhuma ação.
     *
     * @throws Exception Exceção do método
     * @see #handShakeCharReceived(char)
     */
    public void caracterNaoEsperado() throws Exception {
    }

    /**
     * Método chamado quando for recebido o caractere de controle ACK, ou <em>Acknowledge</em>.
     *
     * @throws Exception Exceção do método
     * @see #caracterNaoEsperado()
     */
    private void tratarAcknowledge() throws Exception {
        if (!isTX()) {
            //É ilegal receber um ACK sem ter mandado nada
            caracterNaoEsperado();
        }
    }

    /**
     * Método chamado quando for recebido o caractere de controle NAK, ou <em>Negative Acknowledge</em>.
     *
     * @throws Exception Exceção do método
     * @see #caracterNaoEsperado()
     */
    private void tratarNegativeAck() throws Exception {
        if (!isTX()) {
            //É ilegal receber um NAK sem ter mandado nada
            caracterNaoEsperado();
        }
    }

    /**
     * Método chamado quando for recebido o caractere de controle CAN, ou <em>Cancel</em>.
     *
     * @throws Exception Exceção do método
     * @see #caracterNaoEsperado()
     */
    private void tratarCancel() throws Exception {
        if (!isTX()) {
            //É ilegal receber um CAN sem ter mandado nada
            caracterNaoEsperado();
        }
    }

    /**
     * Método chamado quando for recebido o caractere de controle DEL, ou <em>Delete</em>.
     *
     * @throws Exception Exceção do método
     * @see #caracterNaoEsperado()
     */
    private void tratarDelete() throws Exception {
        if (!isTX()) {
            //É ilegal receber um DEL sem ter mandado nada
            caracterNaoEsperado();
        }
    }

    public List<String> checksum(String bufferMessage) {
        List<String> msgValidas = new ArrayList<String>();
        List<String> messages = new ArrayList<String>();
        List<String> listIdMsg = new ArrayList<String>();

        //Remove os avanços de linha
        bufferMessage = bufferMessage.replaceAll(String.valueOf((char) 0x0A), "");
        //Substitui o delimitador de linha por avanço de linha
        bufferMessage = bufferMessage.replaceAll(LINE, String.valueOf((char) 0x0A));
        //Adicionar um avanço de linha se o delimitador é um retorno de carro
        bufferMessage = bufferMessage.replaceAll(String.valueOf((char) 0x0D), String.valueOf((char) 0x0A));

        for (String str : bufferMessage.split(getMsgStart())) {
            if (!Funcoes.textoVazio(str) && str.contains(getMsgEnd())) {
                messages.add(String.format("%s%s", getMsgStart(), str));
            }
        }

        for (String message : messages) {
            byte cs1 = 0x00;
            byte cs2 = 0x00;

            int posBegin = message.indexOf(getMsgStart());
            String[] beginToken = message.substring(posBegin + getMsgStart().length(),
                    posBegin + getMsgStart().length() + 5).split(":");
            if (beginToken.length >= 1 && beginToken[0].equals("0")) {
                //Mensagem sem checksum, aceita diretamente
                msgValidas.add(message.substring(posBegin + 23, message.indexOf(getMsgEnd())));
            } else {
                int posEnd = message.indexOf(getMsgEnd());
                String[] checkSumTransferred = message.substring(posEnd + 16).split(":");
                if (checkSumTransferred.length >= 3 && checkSumTransferred[0].equals("1")) {
                    byte checkSumTransferred1 = (byte) Integer.parseInt(checkSumTransferred[1]);
                    byte checkSumTransferred2 = (byte) Integer.parseInt(checkSumTransferred[2]);

                    //Captura a mensagem entre o token de início e o token de final do checksum
                    String msg = message.substring(posBegin + 23, posEnd);
                    for (byte b : msg.getBytes()) {
                        cs1 += b;
                        cs2 += cs1;
                    }

                    //Checksum
                    cs1 += checkSumTransferred1;
                    cs2 += cs1;
                    //CheckSum Transferido
                    cs1 += checkSumTransferred2;
                    cs2 += cs2;

                    String idMsg = "";
                    //Verifica se o checksum é válido
                    if (cs1 == 0x00 && cs2 == 0x00) {
                        idMsg = verificaMensagem(msg);
                        if (!listIdMsg.contains(idMsg)) {
                            listIdMsg.add(idMsg);
                            msgValidas.add(msg);
                        }

                    }
                }
            }

        }
        return msgValidas;
    }

    private String verificaMensagem(String message) {
        int posBegin = message.indexOf(TOKEN_MSG_BEGIN);
        int posEnd = message.indexOf(TOKEN_MSG_END);
        String[] beginToken = message.substring(
                posBegin + TOKEN_MSG_BEGIN.length(),
                posBegin + TOKEN_MSG_BEGIN.length() + 7).split(":");
        String[] endToken = message.substring(
                posEnd + TOKEN_MSG_END.length(),
                posEnd + TOKEN_MSG_END.length() + 7).split(":");

        if (beginToken.length >= 2 && endToken.length >= 2
                && beginToken[0].equals(endToken[0])) {
            if (beginToken[1].equals("1")) {
                return beginToken[0];
            } else if (beginToken[1].equals("2")) {
                return "";
            } else {
                return beginToken[0];
            }
        }

        return "";
    }

    /**
     * Thread que trata o recebimento de dados do equipamento.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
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
}
