package evtevex.laboratorio.interfaceamento.interfaces.advia120serial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.TravaFechamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseRecebimento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.ChemistryResult;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio.InitializationMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio.NoOrderMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio.ResultValidation;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio.TokenTransferMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio.WorkOrderMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento.QueryMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento.ResultMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento.WorkOrderValidationMensagem;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.Timer;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private final int MAX_TENTATIVAS_ENVIO = 2;
    private final int INTERVALO_TENTATIVA_INICIALIZACAO = 5;
    private final int TIME_OUT = 20;
    /**
     * Máximo valor: Z Mínimo valor: 0 Próximo valor depois de Z: 0 (zero)
     */
    private char mt;
    private boolean aguardandoMt = false;
    private int connectionId = 0;
    private boolean master = true;
    private IMensagemEnvio ultimaMensagemEnviada;
    private int tentativasEnvio = 0;
    private Timer timerInicializacao;
    private Timer timerTimeOut;
    private Map<String, InfoExameRequisicao> exameRequisicaoPorSid = new HashMap<>();
    private ThreadResultMensagem threadResultMensagem;
    private final TravaFechamento travaProcessandoResultados = new TravaFechamento("Os resultados estão sendo processados");

    public InterfaceListener() {
        super();
        timerInicializacao = new Timer(INTERVALO_TENTATIVA_INICIALIZACAO * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                inicia();
            }
        });
        timerInicializacao.setInitialDelay(0);
        timerInicializacao.start();

        timerTimeOut = new Timer(TIME_OUT * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reinicia();
            }
        });

    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        if (acao.equals("A")) {
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int sitAtual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
                    int novaSit = sitAtual < 2 ? 1 : 3;
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, novaSit);
                }
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    private void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
        Statement st = Conexao.getStatement();
        try {
            for (String exame : exameRequisicao.getExames().split(" ")) {
                String fil_codigo = exameRequisicao.getFilial();
                String req_codigo = exameRequisicao.getCodigo();
                String mco_codigo = exameRequisicao.getMaterial();
                String rec_codigo = exameRequisicao.getRecipiente();
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);

                //verificando a situação do exame
                int atual = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                
                //atualizando a situação do exame
                BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo, atual < 2 ? 1 : 3);
                //se o exame possuir filhos
                if (atual >= 2 && BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame, mco_codigo)) {

                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo, atual < 2 ? 1 : 3);
                }
                firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(), exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());
            }
            Conexao.arquivaSQL();
            fireAtualizarTabela(0);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf('\u0003');
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0002');
    }

    @Override
    public void handShakeCharReceived(char c) {
        if (c == '\u0015') {
            restartTimeOut();
            mtRecebido(c);
        }
    }

    @Override
    public String parse(String message) {
        return null;
    }

    private void mensagemRecebida(String mensagemString) {
        BaseRecebimento mensagem = new BaseRecebimento(mensagemString);
        getPortaCOM().clearInputString();
        try {
            nextMt();
            if (mensagem.getMt() == mt) {
                if (mensagem.isLrcValido()) {
                    getPortaCOM().write(String.valueOf(mt));
                    mensagemRecebida(mensagem);
                } else {
                    getPortaCOM().write(String.valueOf('\u0015'));
                    fireExcecaoEncontrada("LRC inválido (" + mensagem + ")");
                }
            } else {
                fireExcecaoEncontrada("Mensagem com MT fora de sequência (" + mensagem + ")");
                reinicia();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    private void mtRecebido(char mt) {
        if (ultimaMensagemEnviada != null) {
            if (mt == ultimaMensagemEnviada.getMt()) {
                aguardandoMt = false;
                tentativasEnvio = 0;
                mensagemEnviadaConfirmada(ultimaMensagemEnviada);
            } else if (mt == '\u0015') {
                if (tentativasEnvio <= MAX_TENTATIVAS_ENVIO) {
                    enviaMensagem(ultimaMensagemEnviada);
                } else {
                    String msg = "Esgotado o número máximo de tentativas de envio (" + (ultimaMensagemEnviada) + ")";
                    fireExcecaoEncontrada(msg);
                    reinicia();
                }
            } else {
                String msg = "Confirmação de MT enviado pelo aparelho é diferente do MT da última mensagem enviada (" + ultimaMensagemEnviada + ")";
                fireExcecaoEncontrada(msg);
                reinicia();
            }
        }
    }

    private void mensagemRecebida(BaseRecebimento baseMensagem) {
        switch (baseMensagem.getTipo()) {
            case RESULT:
                resultMensagemRecebida(new ResultMensagem(baseMensagem.getData()));
                break;
            case WORK_ORDER_VALIDATION:
                workOrderValidationMensagemRecebida(new WorkOrderValidationMensagem(baseMensagem.getData()));
                break;
            case TOKEN_TRANSFER:
                tokenTranferMensagemRecebida();
                break;
            case QUERY:
                queryMensagemRecebida(new QueryMensagem(baseMensagem.getData()));
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
        }
    }

    private void mensagemEnviadaConfirmada(IMensagemEnvio mensagem) {

        switch (mensagem.getTipo()) {
            case TOKEN_TRANSFER:
                tokenTranferMensagemConfirmada();
                break;
            case INITIALIZATION:
                initializationMensagemConfirmada();
                break;
            case RESULT_VALIDATION:
                resultValidationMensagemConfirmada((ResultValidation) mensagem);
                break;
            case WORK_ORDER:
                workOrderMensagemConfirmada();
                break;
            case NO_ORDER:
                noOrderMensagemConfirmada();
                break;
        }
    }

    private void enviaMensagem(IMensagemEnvio mensagem) {
        try {
            ultimaMensagemEnviada = mensagem;
            aguardandoMt = true;
            tentativasEnvio++;
            getPortaCOM().write(mensagem.getTextoMensagem(nextMt()));
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    private void inicia() {
        zeraMt();
        enviaMensagem(new InitializationMensagem(connectionId));
        fireMensagemEnviada("Pedido de inicialização enviado", 0, 10000);
    }

    private void reinicia() {
        zeraMt();
        aguardandoMt = false;
        ultimaMensagemEnviada = null;
        tentativasEnvio = 0;
        master = true;
        nextConnectionId();
        getPortaCOM().clearInputString();
        timerTimeOut.stop();
        timerInicializacao.start();
    }

    private void restartTimeOut() {
        timerTimeOut.restart();
    }

    private char nextMt() {
        mt++;
        if (mt > 'Z') {
            zeraMt();
        }
        return mt;
    }

    private char zeraMt() {
        mt = '0';
        return mt;
    }

    private int nextConnectionId() {
        connectionId++;
        if (connectionId > 999) {
            connectionId = 0;
        }
        return connectionId;
    }

    private String getImagem64(File diretorio, int connectionId, String imageId) {
        //montando o nome do arquivo que será buscado
        String connectionIdString = String.valueOf(connectionId);
        connectionIdString = StringUtil.preencheString(connectionIdString, 3, '0', 1);
        imageId = StringUtil.preencheString(imageId, 4, '0', 1);
        File imageFile = new File(diretorio, "w" + connectionIdString + imageId + ".bmp");

        if (imageFile != null) {
            int count = 0;
            while (!imageFile.getAbsoluteFile().exists() && count < 10) {
                try {
                    Thread.sleep(1000);
                    imageFile = new File(diretorio, "w" + connectionIdString + imageId + ".bmp");
                } catch (InterruptedException ex) {

                }
                count++;
            }
            try {

                Image image = ImageIO.read(imageFile);
                ImageIcon ib = new ImageIcon(image);
                Base64 base64 = new Base64();
                return base64.encodeAsString(ImagemUtils.imageToByte(ib.getImage()));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void initializationMensagemConfirmada() {
        timerInicializacao.stop();
        fireMensagemEnviada("Comunicação iniciada", 0, 10000);
        timerTimeOut.start();
        enviaMensagem(new TokenTransferMensagem());
    }

    private void resultValidationMensagemConfirmada(ResultValidation resultValidation) {
        switch (resultValidation.getFlag()) {
            case NOT_ACCEPT_AND_HOST_IS_MASTER:
            case VALID_AND_HOST_IS_MASTER:
                master = true;
                enviaMensagem(new TokenTransferMensagem());
                break;
        }
    }

    private void tokenTranferMensagemConfirmada() {
        master = false;
    }

    private void workOrderMensagemConfirmada() {

    }

    private void noOrderMensagemConfirmada() {

    }

    private void resultMensagemRecebida(ResultMensagem mensagem) {
        ResultValidation.Flags flagResultado = ResultValidation.Flags.VALID_AND_SEND_NEXT;
        try {
            if (threadResultMensagem != null && threadResultMensagem.adicionaSeAtiva(mensagem)) {
                //mensagem adicionada à fila da thread em execução
            } else {
                threadResultMensagem = new ThreadResultMensagem();
                threadResultMensagem.add(mensagem);
                threadResultMensagem.start();
            }
        } catch (Exception e) {
            flagResultado = ResultValidation.Flags.NOT_ACCEPT_AND_HOST_IS_MASTER;
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
        enviaMensagem(new ResultValidation(flagResultado));
    }

    private void salvaResultMensagem(ResultMensagem mensagem) {
        Statement st = Conexao.getStatement();
        Statement stDados = Conexao.getStatement();
        try {

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String sid = mensagem.getSid().trim();
            if (!sid.isEmpty() && sid.length() >= digitosCodigoTubo && Funcoes.isNumeric(sid)) {
                //pegando somente os dígitos do id da requisição
                String tuboId = sid.substring(14 - digitosCodigoTubo);
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                List<String> groups = getGroups(mensagem.getChemistryNumbers());
                if (groups.isEmpty()) {
                    fireExcecaoEncontrada("Nenhum grupo encontrado para a requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
                } else {
                    //preenchendo os dados
                    for (String group : groups) {
                        String emiAlternativo = group;
                        Set<Integer> chemistryNumbersDoGrupo = Constantes.getChemistryNumbersByGroup().get(group);
                        chemistryNumbersDoGrupo.add(new Integer(250));
                        String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                        ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                        if (exame != null) {
                            Map<String, Object> dados = new HashMap<>();
                            List<String> flags = new ArrayList<>();
                            for (int chemistryNumber : chemistryNumbersDoGrupo) {
                                ChemistryResult result = mensagem.getChemistryResult(chemistryNumber);
                                String resultado = "";
                                if (chemistryNumber != 250) {

                                    if (result == null || result.getResult() == null) {
                                        //resultado ausente: ignorado
                                    } else {
                                        resultado = result.getResult().replace('.', ',').trim();
                                        //verificando se o número do resultado que foi recebido é o de uma flag ou de um exame
                                        if (Constantes.getFlagsByChemistryNumber().containsKey(chemistryNumber)) {
                                            if (!result.getResult().trim().isEmpty()) {
                                                String flagDescr = Constantes.getFlagsByChemistryNumber().get(chemistryNumber);
                                                flags.add(flagDescr + ": " + resultado);
                                            }
                                        } else {
                                            String campo = Constantes.getExamesByChemistryNumber().get(chemistryNumber);
                                            if (campo != null && !campo.trim().isEmpty()) {
                                                dados.put(campo, resultado);
                                            }
                                        }
                                    }
                                }
                            }
                            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                            for (BDExame ex : exames) {
                                atualizarDadosExame(st, stDados, filCodigo, ex.getRequisicao(), ex.getRecipiente(), ex.getExame(), ex.getMaterial(), intCodigo, dados, flags);
                            }
                        }
                    }
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                }
            } else {
                fireExcecaoEncontrada("Id da amostra inválido ou fora do padrão " + sid);
            }
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st, stDados);
        }
    }

    private List<String> getGroups(Collection<Integer> chemistryNumbers) {
        List<String> groups = new ArrayList<>();

        //verificando todos os grupos
        if (chemistryNumbers.contains(2)) {
            groups.add("CBC");
            if (chemistryNumbers.contains(20)) {
                groups.add("CBC-DIF");
                if (chemistryNumbers.contains(911)) {
                    groups.add("CBC-DIF-RET");
                }
            }
        }
        if (chemistryNumbers.contains(20)) {
            groups.add("DIF");
        }
        if (chemistryNumbers.contains(911)) {
            groups.add("RETIC");
        }

        return groups;
    }

    private int getSituacao(String filCodigo, String intCodigo, String reqCodigo, String recCodigo, ExameMaterial exame) throws SQLException {
        int sit = -1;
        if (BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial())) {
            ExameMaterial[] examesPais = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
            for (ExameMaterial examePai : examesPais) {
                sit = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, examePai.getNomeExame(), examePai.getCodigoMaterial(), recCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
            }
        } else {
            sit = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
        }
        return sit;
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {

    }

    @Override
    protected void encerrar() {
        timerInicializacao.stop();
        timerTimeOut.stop();
        threadResultMensagem = null;
        super.encerrar();
    }

    private void workOrderValidationMensagemRecebida(WorkOrderValidationMensagem mensagem) {
        if (ultimaMensagemEnviada != null && ultimaMensagemEnviada.getTipo() == Tipos.WORK_ORDER) {
            WorkOrderMensagem workOrderMensagem = (WorkOrderMensagem) ultimaMensagemEnviada;
            switch (mensagem.getFlag()) {
                case VALID:
                    alteraSituacaoParaPendentes(exameRequisicaoPorSid.get(workOrderMensagem.getSid()));
                    exameRequisicaoPorSid.remove(workOrderMensagem.getSid());
                    break;
                case INVALID_CHEMISTRY_NUMBER:
                    String msg = "A seguinte ordem de trabalho contém exames com códigos alternativos inválidos: " + workOrderMensagem;
                    fireExcecaoEncontrada(msg);
                    break;
            }
        } else {
            String msg = "WorkOrderValidationMensagem recebida, porém a última mensagem enviada não é um WorkOrder (" + ultimaMensagemEnviada + ")";
            fireExcecaoEncontrada(msg);
            reinicia();
        }
    }

    private void tokenTranferMensagemRecebida() {
        master = true;
        enviaMensagem(new TokenTransferMensagem());
    }

    private void queryMensagemRecebida(QueryMensagem mensagem) {
        try {
            String sid = mensagem.getSid();
            String data;
            String hora;

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

            if (digitosCodigoTubo > 14) {
                enviaMensagem(new NoOrderMensagem(sid));
                throw new Exception("O equipamento não suporta a identificação do tubo com mais de 14 dígitos");
            }

            if (!sid.isEmpty() && Funcoes.isNumeric(sid)) {
                String tuboId = sid.substring(14 - digitosCodigoTubo);
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                }

                if (req == null) {
                    enviaMensagem(new NoOrderMensagem(sid));
                } else {
                    PanelAbaAbstrata abaRequisicao = aba;
                    String exames = (String) req[aba.getColIndice("Exame")];
                    PanelAbaAbstrata abaExames = aba;
                    String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                    PanelAbaAbstrata abaMaterial = aba;
                    String intCodigo = (String) req[aba.getColIndice("Interface")];
                    PanelAbaAbstrata abaInterface = aba;
                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    PanelAbaAbstrata abaPaciente = aba;
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    PanelAbaAbstrata abaIdade = aba;
                    String pacSexo = (String) req[aba.getColIndice("S")];

                    data = TempoUtil.getCurrentDateBr();
                    hora = TempoUtil.getCurrentTime();

                    //capturaando dados adicionais do paciente
                    Statement st = Conexao.getStatement();
                    String pacCodigo;
                    Date pacNascimento;
                    try {
                        String sql = "select b.pac_codigo, b.pac_datanasc from requisicao a left join paciente b on b.pac_codigo = a.pac_codigo and b.fil_codigo = a.fil_codigo where a.fil_codigo = " + filCodigo + " and req_codigo = " + reqCodigo;
                        ResultSet rs = st.executeQuery(sql);
                        rs.next();
                        pacCodigo = rs.getString("pac_codigo");
                        pacNascimento = rs.getDate("pac_datanasc");
                        rs.close();
                    } finally {
                        Conexao.fecharStatement(st);
                    }

                    //verificando a lista de exames que serão testados
                    List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
                    for (String exame : exames.split(" ", 0)) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    Date dataColeta = null;

                    //lista de exames que serão enviados para o equipamento
                    List<ExameMaterial> examesParaEnviar = new ArrayList<>();
                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }
                        int situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                            if (situacao == 0 || situacao == 1) {
                                examesParaEnviar.addAll(examesFilhos);
                            } else {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            if (situacao == 0 || situacao == 1
                                    || situacao == 3) {
                                examesParaEnviar.add(exame);
                            }
                        }
                    }

                    //preparando a requisição
                    Set<Integer> chemistryNumbers = new HashSet<>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String group = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (group != null
                                && !group.trim().isEmpty()
                                && Constantes.getChemistryNumbersByGroup().containsKey(group)) {
                            for (int chemistryNumber : Constantes.getChemistryNumbersByGroup().get(group)) {
                                chemistryNumbers.add(chemistryNumber);
                            }
                        } else {
                            fireExcecaoEncontrada(tuboId + " - Exame " + exameParaEnviar.getNomeExame() + " com código alternativo incorreto ou não configurado");
                            enviaMensagem(new NoOrderMensagem(sid));
                            return;
                        }
                    }

                    //se não houver nenhum exame, envia uma mensagem de NoOrder
                    if (chemistryNumbers.isEmpty()) {
                        enviaMensagem(new NoOrderMensagem(sid));
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {
                        //salvando os dados para utilizar ao receber a confirmação de que o equipamento recebeu a requisição.
                        exameRequisicaoPorSid.put(sid, new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames));
                        WorkOrderMensagem workOrder = new WorkOrderMensagem(sid);
                        workOrder.setUpdateIndicator(WorkOrderMensagem.UpdateIndicators.NO_UPDATE);
                        workOrder.setPacienteNome(StringUtil.removerAcentos(pacNome));
                        workOrder.setPacienteSexo(pacSexo.equalsIgnoreCase("M") ? WorkOrderMensagem.Sexos.MASCULINO : WorkOrderMensagem.Sexos.FEMININO);
                        workOrder.setPacienteId(pacCodigo);
                        workOrder.setPacienteNascimento(pacNascimento);
                        workOrder.setColeta(dataColeta);
                        for (int chemistryNumber : chemistryNumbers) {
                            workOrder.addChemistryNumber(chemistryNumber);
                        }
                        enviaMensagem(workOrder);
                    }
                }
            } else {
                enviaMensagem(new NoOrderMensagem(sid));
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public void dataChanged() {
        String mensagemString = getPortaCOM().getInputString();
        if (mensagemString != null && !mensagemString.isEmpty()) {
            restartTimeOut();
            String mtRecebido = mensagemString;
            if (mensagemString.substring(1).startsWith(getMsgStart()) && mensagemString.endsWith(getMsgEnd())) {
                mtRecebido = String.valueOf(mensagemString.charAt(0));
                mensagemString = mensagemString.substring(1);
            }
            if (aguardandoMt) {
                mtRecebido(mtRecebido.charAt(0));

                if (mtRecebido.length() == 1) {
                    getPortaCOM().clearInputString();
                } else {
                    getPortaCOM().removeInputString(String.valueOf(mtRecebido.charAt(0)));
                }

                if (mensagemString.startsWith(getMsgStart()) && mensagemString.endsWith(getMsgEnd())) {
                    mensagemRecebida(mensagemString);
                }
            } else {
                if (mensagemString.startsWith(getMsgStart()) && mensagemString.endsWith(getMsgEnd())) {
                    mensagemRecebida(mensagemString);
                }
            }
        }
    }

    private class ThreadResultMensagem extends Thread {

        private Queue<ResultMensagem> results = new LinkedList<>();
        private boolean finalizada = false;

        public ThreadResultMensagem() {

        }

        public synchronized void add(ResultMensagem mensagem) {
            results.add(mensagem);
        }

        private synchronized boolean adicionaSeAtiva(ResultMensagem mensagem) {
            if (finalizada) {
                return false;
            }
            results.add(mensagem);
            return true;
        }

        private synchronized ResultMensagem proxima() {
            ResultMensagem mensagem = results.poll();
            if (mensagem == null) {
                finalizada = true;
                removeTravaFechamento(travaProcessandoResultados);
            }
            return mensagem;
        }

        @Override
        public void run() {
            addTravaFechamento(travaProcessandoResultados);
            ResultMensagem proxima;
            while ((proxima = proxima()) != null) {
                salvaResultMensagem(proxima);
                try {
                    sleep(500);
                } catch (Exception e) {
                }
            }
        }
    }
}
