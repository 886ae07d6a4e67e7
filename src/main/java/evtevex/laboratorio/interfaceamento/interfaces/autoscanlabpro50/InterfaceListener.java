package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Classe para prover a comunicacao ASTM com o analisador AutoScan (LabPro).
 */
public class InterfaceListener extends InterfaceASTMListener
{
    private static final String REQUEST_RECORD = "A";//request record
    private static final String SPECIMENT_RECORD = "B";//specimen information record
    private static final String RESULT_ISOLATE_RECORD = "R";//Isolate result record
    private static final String TESTE_MIC_RECORD = "M";//Teste MIC record
    private static final String END_RECORD = "L";//end of record

    private static final String ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO = "Erro ao receber dados do equipamento";

    //Determina o tamanho de um número de tubo (filial + requisição + tubo)
    private static final int QTD_DIGITOS_TUBO = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

    protected Map<String, Object> exameAtual = null;
    private List<String> flagsExame = new ArrayList<>();
    private List<String[]> listaRecepcao = new ArrayList<>();
    
    /** Flag que indica quando o envio de amostras (query) deve ser realizado, ao invés da atualização de resultados */
    private boolean isQuery = false;

    private boolean possuiExamesParaEnviar = false;

    public InterfaceListener()
    {
        carregaConfiguracoes();
    }

    private void carregaConfiguracoes()
    {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public void dataChanged()
    {
        try
        {
            String message = getPortaCOM().removeInputString(getMsgEnd());//verificar se efetivamente esta removendo a string recebida
            if(!message.equals(""))
            {
                String[] messages = message.split(String.valueOf((char) 3));//ETX

                for(String msg : messages)
                    parse(msg);

                getPortaCOM().write(String.valueOf((char) 6));
            }
            else//continua aguardando a mensagem
                aguardarProximoFrame();
        }
        catch (Exception ex)
        {
            SwingUtilities.invokeLater(() -> ErrorLogger.mostraMensagem(null, ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO, ex.getStackTrace()));
        }
    }

    @Override
    public String parse(String message)
    {

        String mensagemCorrigida;

        try
        {
            if(Funcoes.textoVazio(message))
                return "";

            //remove STX e ETX da mensagem
            message = message.substring(1, message.length() > 2 ? message.length() - 2 : 1);
            String operacao = message.substring(0, 1);

            mensagemCorrigida = new String(message.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("CP850"));

            if(!operacao.equals(END_RECORD)) // acumula a lista até o fim do resultado. Após, processa lista.
            {
                if(operacao.equals(REQUEST_RECORD))
                    isQuery = true;

                listaRecepcao.add(mensagemCorrigida.split(","));
            }
            else
            {
                listaRecepcao.add(mensagemCorrigida.split(","));

                if(!isQuery)
                {
                    registraResultado(new ArrayList<>(listaRecepcao));
                }

                listaRecepcao.clear();
            }
            return "";
        }
        catch (Exception ex)
        {
            SwingUtilities.invokeLater(() -> ErrorLogger.mostraMensagem(null, ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO, ex.getStackTrace()));
            return "";
        }
    }

    @Override
    public String getMsgEnd()
    {
        return String.valueOf((char) 3);//end of text (03h) end_tx
    }

    @Override
    public String getMsgStart()
    {
        return String.valueOf((char) 2);//start of text (02h) start_tx
    }

    @Override
    protected void abortarTransmissao() throws IOException
    {
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf((char) 4));//end of transmission (eot 04h)
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    //envia resultado para o LIS
    private void registraResultado(List<String[]> resultados)
    {
        String filCodigo = "";
        String reqCodigo = "";
        String recCodigo = "";
        String codigoExame = "";
        String intCodigo = "";

        //Pano de Fundo do Microorganismo
        String sequencialMicroorganismo = "";
        String descricaoMicroorganismo = "";
        String esblResult = "";

        Map<String, Object> exameAtualResultado = new HashMap<>();
        Map<String, List<ResultadoAutoScanDTO>> resultadoDto = new HashMap<>();

        for(String[] linha : resultados)// recupera código da requisição e outras informações
        {
            String codIdentificador = linha[0];

            if(codIdentificador.equals(SPECIMENT_RECORD))
            {
                sequencialMicroorganismo = "";
                descricaoMicroorganismo = "";
                esblResult = "";

                exameAtualResultado = new HashMap<>();
                resultadoDto = new HashMap<>();

                // O código da amostra está no elemento 2 do record Specimen.
                String tuboId = linha[2].replace("\"", "");

                if(Funcoes.textoVazio(tuboId) || tuboId.length() != QTD_DIGITOS_TUBO || !Funcoes.isNumeric(tuboId))
                {
                    fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", tuboId));
                    return;
                }

                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());

                codigoExame = linha[6].replace("\"", "");//Universal Test Identification

                if(!Funcoes.textoVazio(codigoExame))
                {
                    try
                    {
                        intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, codigoExame);
                        //Se não encontrar pelo código do exame, tenta como cultura
                        if(intCodigo == null)
                            intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, "CULT");

                        if(intCodigo == null)
                        {
                            fireExcecaoEncontrada("Código LIS do exame " + codigoExame + " não encontrado na interface para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
                            return;
                        }
                    }
                    catch (SQLException e)
                    {
                        ErrorLogger.mostraMensagem(null, ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO, e.getStackTrace());
                    }
                }
            }
            else if(codIdentificador.equals(RESULT_ISOLATE_RECORD) && !Funcoes.textoVazio(reqCodigo))
            {
                sequencialMicroorganismo = linha[2].replace("\"", "");
                descricaoMicroorganismo = linha.length > 12 ? linha[12].replace("\"", "") : "";
                esblResult = linha.length > 27 ? linha[27] : "";
            }
            else if(codIdentificador.equals(TESTE_MIC_RECORD))
            {
                if(!Funcoes.textoVazio(codigoExame))
                {
                    String siglaFarmaco = linha[2].replace("\"", "");
                    String nomeFarmaco = linha[3].replace("\"", "");

                    String medicamento = formatarNome(nomeFarmaco, siglaFarmaco);

                    if(!resultadoDto.isEmpty() && resultadoDto.get(medicamento) != null)
                    {
                        ResultadoAutoScanDTO dto = montaCampoDto(linha, medicamento);
                        dto.setCodMicroorganismo(sequencialMicroorganismo);
                        dto.setDescricaoMicroorganismo(descricaoMicroorganismo);
                        dto.setEsblResult(esblResult);

                        resultadoDto.get(medicamento).add(dto);
                    }
                    else
                    {
                        ResultadoAutoScanDTO dtoAutoScan = montaCampoDto(linha, medicamento);
                        dtoAutoScan.setCodMicroorganismo(sequencialMicroorganismo);
                        dtoAutoScan.setDescricaoMicroorganismo(descricaoMicroorganismo);
                        dtoAutoScan.setEsblResult(esblResult);

                        resultadoDto.put(medicamento, new ArrayList<>(Arrays.asList(dtoAutoScan)));
                    }
                }
                else
                {
                    fireExcecaoEncontrada("Amostra não localizada.");
                    return;
                }
            }
            else if(codIdentificador.equals(END_RECORD))
            {
                Map<String, List<ResultadoAutoScanDTO>> exameAtualResultadoOrdenado = new TreeMap<>(resultadoDto);
                int sequencialLinha = 1;

                for(Map.Entry<String, List<ResultadoAutoScanDTO>> campoRes : exameAtualResultadoOrdenado.entrySet())
                {
                    List<ResultadoAutoScanDTO> value = campoRes.getValue();

                    for(ResultadoAutoScanDTO v : value)
                    {
                        exameAtualResultado.put(getNomeSequencial("OrganismClass", v.getCodMicroorganismo()), v.getDescricaoMicroorganismo());
                        exameAtualResultado.put(getNomeSequencial("esbl", v.getCodMicroorganismo()), v.getEsblResult());

                        String campoNome = getNomeFarmaco(sequencialLinha, "farmacoNome01".substring(0, "farmacoNome01".length() - 2));
                        String campoVlr = getNomeFarmaco(sequencialLinha, "farmacoVlr01".substring(0, "farmacoVlr01".length() - 2));
                        String campoInterpretacao = getNomeFarmaco(sequencialLinha, "farmacoInterpretacao01".substring(0, "farmacoInterpretacao01".length() - 2));
                        String campoSystemic = getNomeFarmaco(sequencialLinha, "farmacoSystemic01".substring(0, "farmacoSystemic01".length() - 2));
                        String campoUrine = getNomeFarmaco(sequencialLinha, "farmacoUrine01".substring(0, "farmacoUrine01".length() - 2));

                        exameAtualResultado.put(getNomeSequencial(campoNome, v.getCodMicroorganismo()), v.getMedicamento());
                        exameAtualResultado.put(getNomeSequencial(campoVlr, v.getCodMicroorganismo()), v.getResultado());
                        exameAtualResultado.put(getNomeSequencial(campoInterpretacao, v.getCodMicroorganismo()), v.getInterpretacao());
                        exameAtualResultado.put(getNomeSequencial(campoSystemic, v.getCodMicroorganismo()), v.getSystemic());
                        exameAtualResultado.put(getNomeSequencial(campoUrine, v.getCodMicroorganismo()), v.getUrine());
                    }

                    sequencialLinha++;
                }

                if(intCodigo == null)
                {
                    fireExcecaoEncontrada("Código LIS do exame " + codigoExame + " não encontrado na interface para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
                    return;
                }

                try
                {
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, codigoExame);
                    if(exame == null)
                        exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, "CULT");

                    if(exame == null)
                        fireExcecaoEncontrada(String.format("Exame não encontrado %s ", codigoExame));
                    else if(!exameAtualResultado.isEmpty())
                    {
                        Statement st = Conexao.getStatement();
                        Statement st1 = Conexao.getStatement();

                        atualizarDadosExame(st, st1, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, exameAtualResultado, flagsExame);

                        StringBuilder msg = new StringBuilder("Resultado de exame recebido com sucesso para ").append(BDUtil.getNomePaciente(filCodigo, reqCodigo));
                        fireMensagemEnviada(msg.toString(), 0, 5000);
                        Conexao.arquivaSQL();
                        Conexao.fecharStatement(st, st1);

                        fireAtualizarTabela(2);
                    }
                    else
                        fireExcecaoEncontrada("Amostra " + filCodigo + " " + reqCodigo + " " + recCodigo + " sem resultado para o exame " + codigoExame);
                }
                catch (Exception e)
                {
                    ErrorLogger.mostraMensagem(null, ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO, e.getStackTrace());
                }
                finally
                {
                    // Reinicia o estado para a próxima amostra
                    filCodigo = "";
                    reqCodigo = "";
                    recCodigo = "";
                    codigoExame = "";
                    intCodigo = "";
                    sequencialMicroorganismo = "";
                    descricaoMicroorganismo = "";
                    esblResult = "";

                    exameAtualResultado = new HashMap<>();
                    resultadoDto = new HashMap<>();
                }
            }
        }
    }

    private ResultadoAutoScanDTO montaCampoDto(String[] linha, String medicamento)
    {
        ResultadoAutoScanDTO dto = new ResultadoAutoScanDTO();

        String campoResultado = linha[4].replace("\"", "");
        String campoResultadoInterpretacao = linha[6].replace("\"", "");
        String campoResultadoSystemic = linha[7].replace("\"", "");
        String campoResultadoUrine = linha[8].replace("\"", "");

        dto.setMedicamento(medicamento);
        dto.setResultado(campoResultado);
        dto.setInterpretacao(campoResultadoInterpretacao);
        dto.setSystemic(campoResultadoSystemic);
        dto.setUrine(campoResultadoUrine);

        return dto;
    }

    private String formatarNome(String nome, String sigla)
    {
        return String.format("%s (%s)", nome, sigla);
    }

    private String getNomeFarmaco(int pos, String campo)
    {
        return String.format("%s%s", campo, Funcoes.preencheZero(pos, 2));
    }

    private String getNomeSequencial(String campo, String sequencia)
    {
        return !Funcoes.textoVazio(sequencia) ? String.format("%s-%s", campo, sequencia) : campo;
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao, HashMap<String, String> mapaParametros)
    {
        return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, exames, acao);
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao)
    {
        Statement st = Conexao.getStatement();

        try
        {
            if(tx_list == null)
                tx_list = new MemoryList<>();

            tx_list.clear();
            rx_list.clear();

            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            req_codigo = reqCodigo;
            pac_nome = pacNome;
            pac_sexo = pacSexo;
            req_idade = pacIdade;
            req_data = data;
            req_hora = hora;
            mco_codigo = mcoCodigo;
            rec_codigo = recCodigo;
            pac_exames = exames;
            this.exames = exames.split(" ", 0);
            ultima_acao = acao;

            //montando header
            montaHeaderRecord();
            //montando patient record
            String pacienteId = BDUtil.getCodigoPacientePerfomance(filCodigo, reqCodigo);
            String destino = getDestinoDaRequisicao(filCodigo, reqCodigo);
            montaPatientRecord(pacienteId, pacNome, pacSexo, filCodigo, reqCodigo, destino);
            //montando specimen record
            boolean processouExames = montaSpecimenRecord(st, filCodigo, intCodigo, reqCodigo, recCodigo, mcoCodigo, pacienteId);

            if(!processouExames)
                return "";

            if(!possuiExamesParaEnviar)
                montaEndRecord();

            tx_list = makeFrames(tx_list);

            tx_list.resetUltimoLido();

            setTX(15000);

            tx_counter = 0;

            return new StringBuilder("Enviando requisição de ").append(pacNome).toString();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }
        finally
        {
            Conexao.fecharStatement(st);
        }
    }

    private void montaHeaderRecord()
    {
        tx_list.add(QueryRecord.getRecord(HeaderRecord.values()));
    }

    private void montaPatientRecord(final String pacienteId, final String pacNome, final String pacSexo, String filCodigo, String reqCodigo, final String destino)
    {
        //Pega a data de nascimento; usa a data atual se não houver
        Date pacDataNascimento = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
        if(pacDataNascimento == null)
            pacDataNascimento = new Date();

        String pacDataNascimentoFormatada = Funcoes.formataData("yyyyMMdd", pacDataNascimento);

        PatientRecord.patientRecordValues(pacienteId, pacNome, pacDataNascimentoFormatada, pacSexo, destino);

        tx_list.add(QueryRecord.getRecord(PatientRecord.values()));
    }

    /**
     * @return true se algum exame foi adicionado para envio
     */
    private boolean montaSpecimenRecord(Statement st, String filCodigo, String intCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String idPaciente) throws SQLException
    {
        String tubo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao()) + Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
        String dataFormatada = Funcoes.formataData("yyyyMMdd", new Date());

        ExameMaterial[] listaExames = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);

        listaExames = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, listaExames);

        ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, listaExames);
        alternativos = ExamesUtil.removeDuplicados(alternativos);

        if(alternativos != null && alternativos.length != 0)
        {
            HashSet<ExameMaterial> alt = new HashSet<>(Arrays.asList(alternativos));
            String alternativo = alt.iterator().next().getNomeExame();//pega o primeiro exame alternativo da fila
            boolean isUrina = alternativo.equals("URI"); //verifica se o material é urina

            SpecimenRecord.specimenRecordValues(tubo, idPaciente, alternativo, isUrina, dataFormatada);

            tx_list.add(QueryRecord.getRecord(SpecimenRecord.values()));

            return true;
        }
        else
        {
            fireExcecaoEncontrada("Nenhum exame encontrado para envio.");
            return false;
        }
    }

    private void montaEndRecord()
    {
        tx_list.add(QueryRecord.getRecord(EndRecord.values()));
    }

    private char enviaRequisicoesQuery()
    {
        ArrayList exames = getExamesAba(0);
        PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);

        if(exames != null && !exames.isEmpty())
        {
            Object[] req = (Object[]) exames.get(0);
            String reqCodigo = (String) req[aba.getColIndice("Código")];

            if(ParametrosGerais.isAgruparGuiasInterface())
                reqCodigo = (String) req[aba.getColIndice("Multiguia")];

            String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

            String tubo = (String) req[aba.getColIndice("Tubo")];

            tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

            String exa = (String) req[aba.getColIndice("Exame")];

            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String data = (String) req[aba.getColIndice("Data")];
            String hora = (String) req[aba.getColIndice("Hora")];

            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];

            if(!exames.isEmpty() && exames.size() > 1)
                possuiExamesParaEnviar = true;
            else
            {
                isQuery = false;
                possuiExamesParaEnviar = false;
            }

            enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, null, null, filCodigo, intCodigo, reqCodigo, mcoCodigo, tubo, exa, "N");
            return '\u0005'; //ENQ
        }
        else if(exames == null || exames.isEmpty())
        {
            isQuery = false;
            fireExcecaoEncontrada("Nenhum exame encontrado para envio.");
        }

        return '\u0015'; //NAK
    }

    @Override
    public void handShakeCharReceived(char c)
    {
        try
        {
            switch (c)
            {
                case '\u0004': //EOT
                    if(isQuery) //Quando não for uma query (atualização de resultados), realiza o encerramento padrão
                    {
                        listaRecepcao.clear();
                        char resposta = enviaRequisicoesQuery(); // EOT recebido, responde ENQ ou NAK
                        getPortaCOM().write(String.valueOf(resposta));
                    }
                    else
                        tratarEndOfTX();
                    break;

                case '\u0005': //ENQ
                    //se não esta TX e não há conteúdo para TX ou já se excedeu o limite de tentativas
                    if(!isTX() && (tx_list.size() <= 0 || rx_counter >= MAX_TENTATIVAS_RX))
                    {
                        rx_counter = 0;
                        tratarEnquiry();
                    }
                    else
                    {
                        // resposta de recusa de transmissão
                        getPortaCOM().write(String.valueOf('\u0015'));
                        rx_counter++;
                    }
                    break;

                case '\u0006': //ACK
                    tratarAcknowledge();
                    break;

                case '\u0015': //NAK
                    tratarNegativeAck();
                    break;
                default:
                    caracterNaoEsperado();
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);

            if(!tx_list.isEmpty())
                limpaDadosRequisicao();

            setIdle();
        }
    }

    @Override
    protected void tratarAcknowledge() throws Exception
    {
        if(isTX())
        {
            if(!tx_list.isEmpty() && (tx_list.getUltimoLido() == tx_list.size() - 1))
                encerrarTransmissao();
            else
                enviarProximoFrame();
        }
        else if(!isRX())
        {
            caracterNaoEsperado();
        }
        else
        {
            caracterNaoEsperado();
        }
    }

    @Override
    protected void enviarProximoFrame() throws Exception
    {
        //caso tenha recebido algum frame durante tx, desconsiderar
        rx_list.clear();

        //pega o proximo frame
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;

        //se existir algum frame para ser enviado
        if(!tx_list.isEmpty())
        {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter = 0; //novo frame: zera as tentativas de reenvio
            getPortaCOM().write(frame);

            if(tx_list.getUltimoLido() == tx_list.size() - 1)
            {
                //A atualização de situação dos exames só deve ser realizada quando a transmissão START -> END é concluida
                atualizaSituacao();

                if(possuiExamesParaEnviar)
                    enviaRequisicoesQuery();
            }
        }
        else // caso contrario, eh o final da requisicao
            encerrarTransmissao();
    }

    protected void atualizaSituacao() throws Exception
    {
        Statement st = Conexao.getStatement();

        if(exames == null || Funcoes.textoVazio(mco_codigo))
        {
            fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
        }
        else
        {
            for(int i = 0; i < exames.length; i++)
            {
                if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty())
                {
                    for(String exame : examesFilho)
                    {
                        // Recupera situação atual para definir o estado do filho
                        int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                        BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                    }

                    // Recupera situação do exame atualizado acima e verifica se pode atualizar o material
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                    if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                    {
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }
                else if(!examesFilho.isEmpty())
                {
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                }
                else
                {
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                }
            }
            Conexao.arquivaSQL();

            String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
        }

        if(ultima_acao.equals("N"))
        {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }

        limpaDadosRequisicao();

        fireAtualizarTabela(0);

        Conexao.fecharStatement(st);
    }

    @Override
    protected ArrayList getExamesAba(int abaSelecionada)
    {
        ArrayList exames = null;
        PanelAbaAbstrata aba = getAba(abaSelecionada);

        switch (abaSelecionada)
        {
            case 0:
                exames = ((AbaDefaultNaoEnviados)aba).getExames();
                break;
            case 1:
                exames = ((AbaDefaultPendentes)aba).getExames();
                break;
            case 2:
                exames = ((AbaDefaultProntos)aba).getExames();
                break;
            default:
                return new ArrayList();
        }

        if(exames == null)// Nenhum exame da aba selecionado
            return new ArrayList();
        else
            return exames;
    }

    //divide em frames de tamanhos menores para serem enviados separadamente
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception
    {
        try
        {
            MemoryList<String> newList = new MemoryList<>();

            //reseta o numero do frame
            frame_num = 0;

            if(rawList != null)
            {
                //percorre a lista de frames e os divide se necessario
                while(!rawList.isEmpty())
                {
                    String[] slices = StringUtil.dividir(rawList.remove(0), 240);

                    for(int j = 0; j < slices.length; j++)
                    {
                        //criando o comeco da mensagem
                        StringBuilder temp = new StringBuilder(getMsgStart());

                        temp.append(slices[j]);
                        temp.append(LINE + getMsgEnd());

                        newList.add(temp.toString());
                    }
                }

                return newList;

            }
            else
            {
                return new MemoryList<>();
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
            return new MemoryList<>();
        }
    }

    private String getDestinoDaRequisicao(String filCodigo, String reqCodigo)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Os códigos são concatenados na consulta; aceita apenas valores numéricos
            if(!Funcoes.isNumeric(filCodigo) || !Funcoes.isNumeric(reqCodigo))
                return "";

            StringBuilder query = new StringBuilder();
            query.append(" select des_codigo destino from requisicao ");
            query.append(" where fil_codigo = ");
            query.append(filCodigo);
            query.append(" and req_codigo = ");
            query.append(reqCodigo);

            ps = Conexao.getPreparedStatement(query.toString());
            rs = ps.executeQuery();
            if(rs == null || !rs.next())
                return "";

            return rs.getString("destino");
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, "Erro ao recuperar destino da requisição", e.getStackTrace());
            return "";
        }
        finally
        {
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(ps);
        }


    }

    // As escritas de teste são simuladas como leituras da porta
    @Override
    public void teste()
    {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Resultado", "Query", "ACK", "EOT"}, null);
        String tubo = JOptionPane.showInputDialog("Informe o ID da amostra:", "010051581404");

        if(!Funcoes.textoVazio(tubo))
        {
            if(op == 0)
                testeLogResultado(tubo);
            else if(op == 1)
                testeLogQuery();
            else if(op == 2)
            {
                try
                {
                    getPortaCOM().write(String.valueOf((char) 06));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else if(op == 3)
                getPortaCOM().read(String.valueOf((char) 4), String.valueOf((char) 4).length());
        }
    }

    private void testeLogQuery()
    {
        List<String> message = new ArrayList<>();
        message.add("[ENQ]");

        message.add("[STX]\"H\",\"\",\"\",\"LabPro\",\"5.00\",\",\",\"\"\"\",\"N\",\"\",\"18\",15,\"Y\",\"\",\"\"[LINE][ETX]");

        message.add("[STX]A,,A,,,A,N,,[LINE][ETX]");
        message.add("[STX]L,\"L\",Y,0[LINE][ETX]");

        message.add("[EOT]");

        for(String log : message)
        {
            String messageTratada = equipamento.arruma(log);
            getPortaCOM().read(messageTratada, messageTratada.length());
        }
    }

    private void testeLogResultado(String tubo)
    {
        List<String> message = new ArrayList<>();
        message.add("[ENQ]");

        message.add("[STX]\"H\",\"\",\"\",\"LabPro\",\"5.00\",\",\",\"\"\"\",\"N\",\"\",\"18\",15,\"Y\",\"\",\"\"[LINE][ETX]");

        message.add("[STX]P,\"L\",\"PACIENTE[SP]TESTE\",,\"Paciente[SP]teste\",,M,,,,,,,,,,,,,N,,,,0,[LINE][ETX]");
        message.add("[STX]B,\"L\",\"" + tubo + "\",\"PACIENTE[SP]TESTE\",,,\"SWO\",\"SWAB[SP]ORAL\",N,20250320,,,,,,,F,0,N,,,,,[LINE][ETX]");

        message.add("[STX]R,\"1\",\"1\",\"080021974755\",\"NBC53\",\"Neg[SP]BP[SP]Combo[SP]53\",20250320,,N,,,\"310\",\"Citrobacter[SP]koseri\",\"53211070464\",,N,,,,,,,,,N,,,\"Neg\",,29,,N,,1,1,,0,F,,[LINE][ETX]");
        message.add("[STX]M,\"1\",\"A/S\",\"Amp/Sulbactam\",\"<=8/4\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"2\",\"AK\",\"Amicacina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"3\",\"AM\",\"Ampicilina\",\">8\",N,,\"R*\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"4\",\"AUG-E\",\"Amoxicillina/Clavulanato-E\",\"<=4\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"5\",\"AZT\",\"Aztreonam\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"6\",\"C\",\"Cloranfenicol\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"7\",\"CAZ\",\"Ceftazidima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"8\",\"CAZ/CA\",\"Ceftazidima/Clavulanato[SP]K\",\"<=0.25\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"9\",\"CFL\",\"Cefalexina\",\"<=16\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"10\",\"CFT\",\"Cefotaxima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"11\",\"CFT/CA\",\"Cefotaxima/Clavulanato[SP]K\",\">4\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"12\",\"CFX\",\"Cefoxitina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"13\",\"CL\",\"Colistina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"14\",\"CP\",\"Ciprofloxacina\",\"<=0.06\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"15\",\"CPE\",\"Cefepima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"16\",\"CRM\",\"Cefuroxima\",\">8\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"17\",\"ETP\",\"Ertapenem\",\"<=0.12\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"18\",\"FD\",\"Nitrofuranto\u00a1na\",\"<=64\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"19\",\"FOS\",\"Fosfomicina\",\"<=8\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"20\",\"GM\",\"Gentamicina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"21\",\"IMP\",\"Imipenem\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"22\",\"LVX\",\"Levofloxacina\",\"<=0.5\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"23\",\"MEC\",\"Mecilinam\",\"<=8\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"24\",\"MER\",\"Meropenem\",\"<=0.12\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"25\",\"P/T\",\"Pip/Tazo\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"26\",\"PI\",\"Piperacilina\",\"N/R\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"27\",\"T\",\"Trimetoprim\",\">4\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"28\",\"T/S\",\"Trimet./Sulfa\",\">4/76\",N,,\"R\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"L\",\"TO\",\"Tobramicina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");

        //----------------------------- segundo microorganismo --------------------------------
        message.add("[STX]R,\"L\",\"2\",\"080021974755\",\"NBC53\",\"Neg[SP]BP[SP]Combo[SP]53\",20250320,,N,,,\"1\",\"Escherichia[SP]coli\",\"77114012064\",,N,,,,,,,,,N,,,\"Neg\",,29,,N,,1,1,,0,F,,[LINE][ETX]");
        message.add("[STX]M,\"1\",\"A/S\",\"Amp/Sulbactam\",\"<=8/4\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"2\",\"AK\",\"Amicacina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"3\",\"AM\",\"Ampicilina\",\"<=4\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"4\",\"AUG-E\",\"Amoxicillina/Clavulanato-E\",\"<=4\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"5\",\"AZT\",\"Aztreonam\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"6\",\"C\",\"Cloranfenicol\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"7\",\"CAZ\",\"Ceftazidima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"8\",\"CAZ/CA\",\"Ceftazidima/Clavulanato[SP]K\",\"<=0.25\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"9\",\"CFL\",\"Cefalexina\",\"<=16\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"10\",\"CFT\",\"Cefotaxima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"11\",\"CFT/CA\",\"Cefotaxima/Clavulanato[SP]K\",\"<=0.5\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"12\",\"CFX\",\"Cefoxitina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"13\",\"CL\",\"Colistina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"14\",\"CP\",\"Ciprofloxacina\",\"0.25\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"15\",\"CPE\",\"Cefepima\",\"<=1\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"16\",\"CRM\",\"Cefuroxima\",\"<=8\",N,,\"I*\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"17\",\"ETP\",\"Ertapenem\",\"<=0.12\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"18\",\"FD\",\"Nitrofuranto\u00a1na\",\"<=64\",N,,,,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"19\",\"FOS\",\"Fosfomicina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"20\",\"GM\",\"Gentamicina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"21\",\"IMP\",\"Imipenem\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"22\",\"LVX\",\"Levofloxacina\",\"<=0.5\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"23\",\"MEC\",\"Mecilinam\",\"<=8\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"24\",\"MER\",\"Meropenem\",\"<=0.12\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"25\",\"P/T\",\"Pip/Tazo\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"26\",\"PI\",\"Piperacilina\",\"<=8\",N,,\"S\",,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"27\",\"T\",\"Trimetoprim\",\"<=4\",N,,,,,,,,,,,,,,,,,,,,Y[LINE][ETX]");
        message.add("[STX]M,\"28\",\"T/S\",\"Trimet./Sulfa\",\"<=2/38\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]M,\"L\",\"TO\",\"Tobramicina\",\"<=2\",N,,\"S\",,,,,,,,,,,,,,,,,,N[LINE][ETX]");
        message.add("[STX]L,\"L\",Y,0[LINE][ETX]");

        message.add("[EOT]");

        for(String log : message)
        {
            String messageTratada = equipamento.arruma(log);
            getPortaCOM().read(messageTratada, messageTratada.length());
        }
    }

    @Override
    public String getErroTraduzido(String erro)
    {
        return null;
    }
}
