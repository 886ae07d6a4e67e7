package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.MemoryList;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.CategoryTableXYDataset;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private static final int TIME_OUT = 20000;
    private static final int TIME_RETRY = 5;
    private int tx_counter = 0;
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    private ThreadRecebimento threadRecebimento = null;
    private DadosResultado dadosResultado = new DadosResultado();
    private Map<String, ArrayList<String>> parametrosAnalisador = new HashMap();
    private Map<String, String> parametrosEvtevex = new HashMap();
    private static final String FIL_CODIGO = "fil_codigo";
    private static final String REQ_CODIGO = "req_codigo";
    private static final String REC_CODIGO = "rec_codigo";
    private static final String INT_CODIGO = "int_codigo";
    private static final String EXA_CODIGO = "exa_codigo";
    private static final String MCO_CODIGO = "mco_codigo";
    private static final String PARAMETRO_TIPO_RECIPIENTE = "tipoRecipiente";
    private static final int BORDA_HORIZONTAL = 10;
    private static final int BORDA_VERTICAL = 10;
    private final Color[] CORES_RACHURA = {ScreenUtil.clarearCor(Color.CYAN, 100), ScreenUtil.clarearCor(Color.GREEN, 100), ScreenUtil.clarearCor(Color.YELLOW, 100), ScreenUtil.clarearCor(Color.MAGENTA, 100)};
    private final Color[] CORES_RACHURA_PRETO = {new Color(77, 77, 77, 255), new Color(100, 100, 100, 255), new Color(133, 133, 133, 255), new Color(166, 166, 166, 255)};
    private HostResponseQuery hostResponseQuery = null;
    private boolean hostQuery = false;
    private InfoExameRequisicao dadosExameRequisicao = null;
    private String lastMsg = "";
    protected MemoryList<String> rx_list = new MemoryList();
    private boolean enviouOk;
    private boolean endPacketRecebido = false;

    public InterfaceListener() {
        threadRecebimento = new ThreadRecebimento(this, 25);
        threadRecebimento.start();
        parametrosAnalisador.put(TipoExame.STD_MODE.toString(), new ArrayList());
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("Total A1");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("FP");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("A1a");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("A1b");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("F");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("LA1c");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("SA1c;IFCC");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("A0");
        parametrosAnalisador.put(TipoExame.VAR_MODE.toString(), new ArrayList());
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("Total A1");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("A1a");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("A1b");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("F");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("LA1c");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("SA1c;IFCC");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("A0");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("H-V0");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("H-V1");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("H-V2");
        parametrosAnalisador.put(TipoExame.BETA_THALASSEMI_MODE.toString(), new ArrayList());
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("Total A1");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("HbF");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("A0");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("HbA2");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("HbD+");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("HbS+");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("HbC+");
        parametrosEvtevex.put("Total A1%", "variant2_percentual_total");
        parametrosEvtevex.put("F%", "variant2_percentual_F");
        parametrosEvtevex.put("A1a%", "variant2_percentual_A1a");
        parametrosEvtevex.put("A1b%", "variant2_percentual_A1b");
        parametrosEvtevex.put("A0%", "variant2_percentual_A0");
        parametrosEvtevex.put("LA1c%", "variant2_percentual_LA1c");
        parametrosEvtevex.put("SA1c;IFCC%", "variant2_percentual_SA1cIFCC");
        parametrosEvtevex.put("HbA2%", "variant2_percentual_A2");
        parametrosEvtevex.put("HbC+%", "variant2_percentual_C");
        parametrosEvtevex.put("HbD+%", "variant2_percentual_D");
        parametrosEvtevex.put("HbF%", "variant2_percentual_F");
        parametrosEvtevex.put("HbS+%", "variant2_percentual_S");
        parametrosEvtevex.put("FP%", "hlc723_percentual_h_fp");
        parametrosEvtevex.put("H-V0%", "hlc723_percentual_h_v0");
        parametrosEvtevex.put("H-V1%", "hlc723_percentual_h_v1");
        parametrosEvtevex.put("H-V2%", "hlc723_percentual_h_v2");
        parametrosEvtevex.put("Total A1", "variant2_area_total");
        parametrosEvtevex.put("F", "variant2_area_F");
        parametrosEvtevex.put("A1a", "variant2_area_A1a");
        parametrosEvtevex.put("A1b", "variant2_area_A1b");
        parametrosEvtevex.put("A0", "variant2_area_A0");
        parametrosEvtevex.put("LA1c", "variant2_area_LA1c");
        parametrosEvtevex.put("SA1c;IFCC", "variant2_area_A1cIFCC");
        parametrosEvtevex.put("HbA2", "variant2_area_A2");
        parametrosEvtevex.put("HbC+", "variant2_area_C");
        parametrosEvtevex.put("HbD+", "variant2_area_D");
        parametrosEvtevex.put("HbF", "variant2_area_F");
        parametrosEvtevex.put("HbS+", "variant2_area_S");
        parametrosEvtevex.put("FP", "hlc723_area_h_fp");
        parametrosEvtevex.put("H-V0", "hlc723_area_h_v0");
        parametrosEvtevex.put("H-V1", "hlc723_area_h_v1");
        parametrosEvtevex.put("H-V2", "hlc723_area_h_v2");
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        configuracao.getModoHostQuery();
        if (Funcoes.textoVazio(configuracao.getTamanhoDigitosAmostra())) {
            fireExcecaoEncontrada("Configuração do tamanho de digítos da amostra não configurado, verifique as configurações de Interface no Evtevex");
        } else if (!"3;5;8".contains(configuracao.getTamanhoDigitosAmostra())) {
            fireExcecaoEncontrada(String.format("Configuração do tamanho de digítos da amostra configurado errado [%s], valor deve ser 3, 5 ou 8 ", configuracao.getTamanhoDigitosAmostra()));
        }
        configuracao.getModoHostQuery();
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        fireMensagemEnviada("Tempo esgotado ao tentar transmitir dados ao aparelho.", 1, 5000);
        setIdle();
        int end = lastMsg.indexOf(getMsgEnd());
        if (end > 1) {
            String endMsg = lastMsg.substring(end);
            if (endMsg.length() < 2) {
                    fireExcecaoEncontrada(String.format("Última mensagem recebida sem o BCC"));
            }
        }
        getPortaCOM().write(String.valueOf('\u0004'));
    }

    @Override
    public void dataChanged() {
        try {
            setRX();
            String message = getPortaCOM().getInputString();
            lastMsg = message;
            if (message.startsWith( getMsgStart() ) && message.contains(getMsgEnd())) {
                int end = message.indexOf(getMsgEnd());
                if (end > 1) {
                    String endMsg = message.substring(end);
                    if (endMsg.length() < 2) {
                        aguardarProximoFrame();
                        return;
                    }
                    message = getPortaCOM().removeInputString(endMsg);
                    lastMsg = message;
                    if (!validaCheckSum(message)) {
                        getPortaCOM().write(String.valueOf('\u0015'));
                        aguardarProximoFrame();
                    }
                    if (validaCheckSum(message)) {
                        Thread.sleep(50L);
                        getPortaCOM().write(String.valueOf('\u0006'));
                        aguardarProximoFrame();
                        String msg = message.substring(1, message.length() - 2);
                        String tipo = getTipoMensagem(msg);
                        if (tipo.equals(TipoMensagem.DADOS_REQUEST.toString())) {
                            setRX();
                            parseQuery(msg);
                        } else if (Funcoes.isNumeric(tipo) && Integer.parseInt(tipo) <= 7) {
                            endPacketRecebido = false;
                            lastMsg = "";
                            rx_list.add(msg);
                        } else if (Funcoes.isNumeric(tipo) && Integer.parseInt(tipo) == 8) {
                            //Fim dos dados brutos
                            endPacketRecebido = true;
                            lastMsg = "";
                            rx_list.add(msg);
                            if (rx_list.size() > 0) {
                                ArrayList<String> buffer = (ArrayList<String>) rx_list.clone();
                                rx_list.clear();
                                parse(buffer);
                            }
                        }
                    }
                } else {
                    getPortaCOM().write(String.valueOf('\u0006'));
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
        }
    }
    
    public void dataChanged(String message) {
        try {
            setRX();
            lastMsg = message;
            if (message.startsWith(getMsgStart()) && message.contains(getMsgEnd())) {
                int end = message.indexOf(getMsgEnd());
                if (end > 1) {
                    String endMsg = message.substring(end);
                    if (endMsg.length() < 2) {
                        aguardarProximoFrame();
                        return;
                    }
                    message = message.substring(0, message.indexOf(endMsg) + endMsg.length());
                    lastMsg = message;
                    if (validaCheckSum(message)) {
                        Thread.sleep(50L);
                        getPortaCOM().write(String.valueOf('\u0006'));
                        aguardarProximoFrame();
                        String msg = message.substring(1, message.length() - 2);
                        String tipo = getTipoMensagem(msg);
                        if (tipo.equals(TipoMensagem.DADOS_REQUEST.toString())) {
                            setRX();
                            parseQuery(msg);
                        } else if (Funcoes.isNumeric(tipo) && Integer.parseInt(tipo) <= 7) {
                            endPacketRecebido = false;
                            lastMsg = "";
                            rx_list.add(msg);
                        } else if (Funcoes.isNumeric(tipo) && Integer.parseInt(tipo) == 8) {
                            //Fim dos dados brutos
                            endPacketRecebido = true;
                            lastMsg = "";
                            rx_list.add(msg);
                            if (rx_list.size() > 0) {
                                ArrayList<String> buffer = (ArrayList<String>) rx_list.clone();
                                rx_list.clear();
                                parse(buffer);
                            }
                        }
                    }
                } else {
                    getPortaCOM().write(String.valueOf('\u0006'));
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
        }
    }
   
    private String getTipoMensagem(String message) {
        return String.valueOf(message.charAt(0));
    }

    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_OUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento(this, 25);
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }

    }

    private boolean validaCheckSum(String message) {
        String msg = message.substring(0, message.length() - 1);
        char bccTosoh = message.charAt(message.length() - 1);
        char bccCalculado = getBCC(msg.substring(1));
        return bccTosoh == bccCalculado;
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                case '\u0006':
                    if (endPacketRecebido || Funcoes.textoVazio(lastMsg)) {
                        tratarAcknowledge();
                    } else {
                        rx_list.add(lastMsg + '\u0006');
                        getPortaCOM().clearInputString();
                        getPortaCOM().write(String.valueOf('\u0006'));
                    }
                    break;
                case '\u0004':
                    if (endPacketRecebido || Funcoes.textoVazio(lastMsg)) {
                        tratarEndOfTX();
                    }else{
                        rx_list.add(lastMsg + '\u0004');
                        getPortaCOM().clearInputString();
                        getPortaCOM().write(String.valueOf('\u0006'));
                    }
                    break;
                case '\u0015':
                    if (endPacketRecebido || Funcoes.textoVazio(lastMsg)) {
                        tratarNegativeAck();
                    }else{
                        rx_list.add(lastMsg + '\u0015');
                        getPortaCOM().clearInputString();
                        getPortaCOM().write(String.valueOf('\u0006'));
                    }
                    break;
                default:
                    rx_list.add(lastMsg + c);
                    getPortaCOM().clearInputString();
                    getPortaCOM().write(String.valueOf('\u0006'));
                    caracterNaoEsperado(c);
            }
        } catch (Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
            setIdle();
        }

    }

    private void tratarAcknowledge() {
        if ( hostResponseQuery != null && dadosExameRequisicao != null ) {
            enviouOk = true;
        }
    }

    private void caracterNaoEsperado(char c) {
        fireMensagemEnviada("Caracter não esperado recebido na comunicação " + String.valueOf(c).codePointAt(0), 1, 5000);
    }

    private void tratarEndOfTX() throws SQLException {
        if ( enviouOk &&  dadosExameRequisicao != null ) {
            encerrarTransmissao();
        } else if (isRX() && rx_list.size() > 0) {
            ArrayList<String> buffer = (ArrayList<String>) rx_list.clone();
            rx_list.clear();
            parse(buffer);
        } else if (hostQuery && hostResponseQuery != null) {
            hostQuery = false;
            tx_counter = 0;
            enviaPaciente();
        }
        setIdle();
        interromperTimer();
    }

    private void enviaPaciente() {
        try {
            setTX(TIME_OUT);
            enviouOk = false;
            getPortaCOM().write(empacotar(hostResponseQuery.enviaPaciente()));
        } catch (IOException ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
        }
    }

    private String empacotar(String mensagem) {
        StringBuilder frame = new StringBuilder();
        frame.append( getMsgStart() );
        frame.append(mensagem);
        frame.append(getMsgEnd());
        frame.append(getBCC(frame.toString().substring(1)));
        return frame.toString();
    }

    public static char getBCC(String msg) {
        byte bcc = 0x00;
        byte[] bytes = msg.getBytes();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                bcc ^= bytes[i] & 0xFF;
            }
        }
        return (char) bcc;
    }

    private void encerrarTransmissao() throws SQLException {
        if (dadosExameRequisicao != null) {
            Statement st = Conexao.getStatement();
            String acaoEnvioAparelho = dadosExameRequisicao.getAcao();
            if ( Funcoes.textoVazio(acaoEnvioAparelho) ) {
                fireExcecaoEncontrada(String.format("Erro ao tentar mudar a situação do exame %s = %s, %s = %s, %s = %s, %s = %s, %s = %s", FIL_CODIGO, dadosExameRequisicao.getFilial(), REQ_CODIGO, dadosExameRequisicao.getCodigo(), REC_CODIGO, dadosExameRequisicao.getRecipiente(), MCO_CODIGO, dadosExameRequisicao.getMaterial(), INT_CODIGO, dadosExameRequisicao.getInterface()));
            } else {
                atualizarSituacaoTubo(st, dadosExameRequisicao.getFilial(), dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getRecipiente(), dadosExameRequisicao.getMaterial(), dadosExameRequisicao.getInterface(), acaoEnvioAparelho.equals("N") ? 1 : 3);
                Conexao.arquivaSQL();
                fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + dadosExameRequisicao.getNome() + ".", 0, 10000);
                if (Funcoes.textoVazio(acaoEnvioAparelho) || acaoEnvioAparelho.equals("N")) {
                    firePacienteEnviado(dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getNome(), dadosExameRequisicao.getSexo(), dadosExameRequisicao.getIdade(), dadosExameRequisicao.getData(), dadosExameRequisicao.getHora(), dadosExameRequisicao.getExames());
                }

            }
            Conexao.fecharStatement(st);
        }
        fireAtualizarTabela(0);
        interromperTimer();
        setIdle();
        dadosExameRequisicao = null;
        hostResponseQuery = null;
    }

    private void tratarNegativeAck() throws IOException {
        if (isTX() && tx_counter < TIME_RETRY) {
            tx_counter++;
            retransmistirRecusado();
            setTX(TIME_OUT);
        } else if( tx_counter == TIME_RETRY && hostResponseQuery != null ){
            fireExcecaoEncontrada(String.format("Tentativas de envio do paciente esgotadas verifique(%s)", hostResponseQuery.sampleId));
            hostResponseQuery = null;
            tx_counter = 0;
        } 
        else if (hostResponseQuery != null) {
        }
    }

    private void retransmistirRecusado() throws IOException {
        if (hostResponseQuery != null) {
            enviaPaciente();
        } 
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf( '\u0003' );
    }

    @Override
    public String getMsgStart() {
        return String.valueOf( '\u0002' );
    }

    public void parse(ArrayList<String> buffer) {
        for (String msg : buffer) {
            addListaRecebimento(msg);
        }
    }

    public String parseQuery(String query) {
        AnalyzerQuery analyzerQuery = new AnalyzerQuery(query);
        hostQuery = true;
        if (Funcoes.textoVazio(analyzerQuery.sampleId) || analyzerQuery.sampleId.length() > (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) ) {
            //Encerra requisicao
            return enviarRequisicaoNaoExistente(analyzerQuery.sampleId);
        } else {
            String fil_codigo = analyzerQuery.sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = analyzerQuery.sampleId.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = analyzerQuery.sampleId.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String acao = "N";
            ArrayList<String> listaExames = null;
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req == null) {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    if( req != null ){
                        listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
                    } 
                } else {
                    listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
                }
            } else {
                String aux = ((String) req[(aba.getColIndice("Exame"))]);
                if (!Funcoes.textoVazio(aux)) {
                    listaExames = new ArrayList();
                    listaExames.addAll(StringUtil.explode(aux, " "));
                }
            }
            if (req != null && listaExames != null && listaExames.size() > 0) {
                String nomePaciente = (aba.getColIndice("Paciente") >= 0 ? ((String) req[(aba.getColIndice("Paciente"))]) : null);
                String sexoPaciente = (aba.getColIndice("S") >= 0 ? ((String) req[(aba.getColIndice("S"))]) : null);
                String data = (aba.getColIndice("Data") >= 0 ? ((String) req[(aba.getColIndice("Data"))]) : null);
                String hora = (aba.getColIndice("Hora") >= 0 ? ((String) req[(aba.getColIndice("Hora"))]) : null);
                String codigoInterfaceamento = (aba.getColIndice("Interface") >= 0 ? ((String) req[(aba.getColIndice("Interface"))]) : null);
                String codigoMaterial = (aba.getColIndice("Cód. Mat.") >= 0 ? ((String) req[(aba.getColIndice("Cód. Mat."))]) : null);
                HashMap<String, String> parametros = new HashMap<String, String>();
                parametros.put(PARAMETRO_TIPO_RECIPIENTE, (configuracao.getTipoRecipiente() ? "00" : "01"));
                
                return enviarRequisicao( nomePaciente, sexoPaciente, null, data, hora, null, null, fil_codigo, codigoInterfaceamento, req_codigo, codigoMaterial, rec_codigo, StringUtil.implode(listaExames, (" ")), acao, parametros );   
            } else {
                //Encerra requisicao
                return enviarRequisicaoNaoExistente(analyzerQuery.sampleId);                                
            }
        }
    }

    private String enviarRequisicaoNaoExistente(String sampleId) {
        hostResponseQuery = new HostResponseQuery(TipoMensagem.DADOS_ANALISE.toString(), sampleId, "00", (configuracao.getTipoRecipiente() ? "00" : "01"), "00");
        return String.format("Nenhum exame para enviar para a amostra %s ", sampleId);
    }
    
    @Override
    @Deprecated
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackPosition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        return "";
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao, HashMap<String, String> mapaParametros) {
        dadosExameRequisicao = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
        dadosExameRequisicao.setInterface(intCodigo);
        dadosExameRequisicao.setAcao(acao);
        StringBuilder codigo = new StringBuilder();
        try {
            String filialDigitos = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            String requisicaoDigitos = StringUtil.preencheString(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            String recipienteDigitos = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(filialDigitos)
                    .append(requisicaoDigitos)
                    .append(recipienteDigitos);
            Statement st = Conexao.getStatement();
            ExameMaterial[] listaExames = ExamesUtil.anexarCodigoMaterial(exames.split(" "), mcoCodigo);
            String material = ExamesUtil.getMaterialAlternativo(st, filCodigo, intCodigo, listaExames);
            Conexao.fecharStatement(st);
            String pacCodigo = BDUtil.getCodigoPaciente(filCodigo, reqCodigo);
            pacCodigo = filCodigo + StringUtil.preencheString(pacCodigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            hostResponseQuery = new HostResponseQuery(TipoMensagem.DADOS_ANALISE.toString(), codigo.toString(), material, mapaParametros.get(PARAMETRO_TIPO_RECIPIENTE), "01");
            return new StringBuilder("Enviando requisição de ").append(pacNome).toString();
        } catch (final Exception e) {
            final String amostra = codigo.toString();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    fireExcecaoEncontrada("Erro ao tentar enviar paciente. Código da amostra = \"" + amostra + "\". " + e.getMessage());
                }
            });
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }

    }

    private ArrayList<String> getExamesRequisicoesAba(String codigoFilial, String codigoRequisicao, String codigoRecipiente, PanelAbaAbstrata componenteAba) {
        List<Object[]> reqs = getTodasRequisicaoAba(codigoFilial, codigoRequisicao, codigoRecipiente, componenteAba.getTipoAba());
        ArrayList<String> listaExames = new ArrayList();
        for (Object[] r : reqs) {
            listaExames.add((String) r[componenteAba.getColIndice("Exame")]);
        }
        return listaExames.size() > 0 ? listaExames : null;
    }

    @Override
    public String parse(String message) {
        String tipo = getTipoMensagem(message);
        if (tipo.equals(TipoMensagem.DADOS_SAMPLE_INFORMATION.toString())) {
            dadosResultado = new DadosResultado();
            dadosResultado.sampleInformation = new SampleInformation(message);
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_NUMBER.toString())) {
            dadosResultado.sampleNumber = new SampleNumber(message);
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_MEASUREMENT_VALUE.toString())) {
            dadosResultado.measurementValue = new MeasurementValue(message);
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_COLLECTION_PARAMETERS.toString())) {
            dadosResultado.dataCollectionParameters = new DataCollectionParameters(message);
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_PEAK_DATA.toString())) {
            dadosResultado.peakDatas.add(new PeakData(message));
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_PEAK_DATA_END.toString())) {
            dadosResultado.peakDataEnd = new PeakDataEnd(message);
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_RAW_DATA.toString())) {
            dadosResultado.rawDatas.add(new RawData(message));
        } else if (tipo.equals(TipoMensagem.DADOS_SAMPLE_RAW_DATA_END.toString())) {
            dadosResultado.rawDataEnd = new RawDataEnd(message);
            if (dadosResultado.sampleInformation == null || dadosResultado.measurementValue == null || dadosResultado.peakDatas == null || dadosResultado.peakDatas.isEmpty()) {
                fireExcecaoEncontrada("Resultado recebido do aparelho incompleto");
                return null;
            }
            Map<String, Object> dados = new HashMap();
            parseFracoes(dadosResultado.peakDatas, dados);
            int larguraDisponivel = 0;
            int alturaDisponivel = 0;
            try {
                larguraDisponivel = Funcoes.textoVazio(configuracao.getLarguraGrafico()) ? 500 : Integer.parseInt(configuracao.getLarguraGrafico());
                alturaDisponivel = Funcoes.textoVazio(configuracao.getAlturaGrafico()) ? 400 : Integer.parseInt(configuracao.getAlturaGrafico());
            } catch (Exception e) {
                larguraDisponivel = 300;
                larguraDisponivel = 216;
            }
            parse(dadosResultado);
        }
        return null;
    }

    private void parse(DadosResultado dadosResultado) {
        Map<String, Object> dados = parseResultado(dadosResultado.sampleInformation, dadosResultado);
        try {
            if (dados != null) {
                salvaExame(dados);
            }
        } catch (final Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
        }
    }

    private void salvaExame(Map<String, Object> dados) throws Exception {
        if (dados != null) {
            String filCodigo = (String) dados.remove(FIL_CODIGO);
            String reqCodigo = (String) dados.remove(REQ_CODIGO);
            String recCodigo = (String) dados.remove(REC_CODIGO);
            String intCodigo = (String) dados.remove(INT_CODIGO);
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
            if ((null != this.dadosResultado.peakDatas) && (null != this.dadosResultado.rawDatas) && (!this.dadosResultado.rawDatas.isEmpty())) {
                int larguraDisponivel = 0;
                int alturaDisponivel = 0;
                try {
                    larguraDisponivel = Funcoes.textoVazio(this.configuracao.getLarguraGrafico()) ? 500 : Integer.parseInt(this.configuracao.getLarguraGrafico());
                    alturaDisponivel = Funcoes.textoVazio(this.configuracao.getAlturaGrafico()) ? 400 : Integer.parseInt(this.configuracao.getAlturaGrafico());
                } catch (Exception e) {
                    larguraDisponivel = 300;
                    alturaDisponivel = 216;
                }
                parseCurva(this.getPortaCOM().getInputString(), dados, larguraDisponivel, alturaDisponivel, this.dadosResultado);
            }
            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados);
            }
            Conexao.fecharStatement(st, st2);
        }
        fireAtualizarTabela(2);
    }

    private Map<String, Object> parseResultado(SampleInformation sampleInformation, DadosResultado dadosResultado) {
        Map<String, Object> dados = null;
        try {
            if (Funcoes.textoVazio(sampleInformation.sampleId)) {
                fireExcecaoEncontrada("Resultado sem Id da amostra");
                return dados;
            }
            if (!Funcoes.isNumeric(sampleInformation.sampleId)) {
                fireExcecaoEncontrada(String.format("Id da amostra inválido %s", sampleInformation.sampleId));
                return dados;
            }
            TipoExame alternativo = TipoExame.getTipoExame(String.valueOf(sampleInformation.operationMode));
            String filCodigo = sampleInformation.sampleId.trim().substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = sampleInformation.sampleId.trim().substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            if (!Funcoes.isNumeric(filCodigo.trim()) || !Funcoes.isNumeric(reqCodigo.trim()) || !Funcoes.isNumeric(recCodigo.trim())) {
                fireExcecaoEncontrada(String.format("Id da amostra inválido %s %s %s", filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo);
            if (req == null) {
                fireExcecaoEncontrada(String.format("Amostra ID %s %s %s não localizada ou não interfaceada", filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, alternativo.codigo);
            if (intCodigo == null) {
                fireExcecaoEncontrada(String.format("Não foi possível encontrar a interface! alternativo %s ID %s %s %s", alternativo.codigo, filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, alternativo.codigo);
            if (exame == null) {
                fireExcecaoEncontrada(String.format("Não foi possível encontrar o exame! alternativo %s ID %s %s %s", alternativo.codigo, filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            dados = new HashMap();
            dados.put("fil_codigo", filCodigo);
            dados.put("req_codigo", reqCodigo);
            dados.put("rec_codigo", recCodigo);
            dados.put("int_codigo", intCodigo);
            dados.put("exa_codigo", exame.getNomeExame());
            dados.put("mco_codigo", exame.getCodigoMaterial());
            dados = deparaResultado(dados, parametrosAnalisador.get(alternativo.codigo), dadosResultado);                        
        } catch (Exception ex) {
            dados = null;
            ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
        }
        return dados;
    }

    private Map<String, Object> deparaResultado(Map<String, Object> dados, ArrayList<String> analisador, DadosResultado dadosResultado) {
        List<PeakData> componentResultados = dadosResultado.peakDatas;
        dados.put(parametrosEvtevex.get(analisador.get(0)+"%"), dadosResultado.measurementValue.component.get(0).replace('.', ','));
        for(int i = 0; i < componentResultados.size(); i++){
            if((i + 1) < analisador.size() && parametrosEvtevex.containsKey( analisador.get(i+1) ) ){
                try {
                    dados.put( parametrosEvtevex.get( analisador.get(i+1)), null != componentResultados.get(i).peakArea ? componentResultados.get(i).peakArea.toString().replace('.', ',') : "");
                    dados.put( parametrosEvtevex.get( analisador.get(i+1)+"%"), null != componentResultados.get(i).peakAreaPerc ? componentResultados.get(i).peakAreaPerc.toString().replace('.', ',') : "");
                } catch (IndexOutOfBoundsException e) {
                    fireExcecaoEncontrada("Quantidade de parâmetros Evtevex: "+parametrosEvtevex.size()+"\nQuantidade parâmetros analizador: "+analisador.size()+"\nErro: "+e.getMessage());
                    return null;
                }
            }            
        }
        return dados;
    }

    private enum TipoMensagem {

        DADOS_ANALISE("A"),
        DADOS_REQUEST("G"),
        DADOS_SAMPLE_INFORMATION("1"),
        DADOS_SAMPLE_NUMBER("2"),
        DADOS_SAMPLE_MEASUREMENT_VALUE("3"),
        DADOS_SAMPLE_COLLECTION_PARAMETERS("4"),
        DADOS_SAMPLE_PEAK_DATA("5"),
        DADOS_SAMPLE_PEAK_DATA_END("6"),
        DADOS_SAMPLE_RAW_DATA("7"),
        DADOS_SAMPLE_RAW_DATA_END("8"),;
        String codigo = "";

        TipoMensagem(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return codigo;
        }
    }

    private enum TipoExame {

        STD_MODE("0"),
        VAR_MODE("1"),
        BETA_THALASSEMI_MODE("2");
        String codigo = "";

        TipoExame(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return codigo;
        }

        public static TipoExame getTipoExame(String codigo) {
            for (TipoExame aux : TipoExame.values()) {
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    class HostResponseQuery extends Record {

        String sampleId;
        String sampleType;
        String containerType;
        String a1cItem;

        public HostResponseQuery(String header, String sampleId, String sampleType, String containerType, String a1cItem) {
            super(header);
            this.sampleId = sampleId;
            this.sampleType = sampleType;
            this.containerType = containerType;
            this.a1cItem = a1cItem;
        }

        public String enviaPaciente() {
            StringBuilder frame = new StringBuilder(header);
            frame.append(","+StringUtil.preencheString(sampleId, 20, ' ', 0));
            frame.append(","+sampleType+containerType+"  ");
            frame.append(","+a1cItem+"      ");
            frame.append(","+"        ");
            return frame.toString();
        }
    }

    class AnalyzerQuery extends Record {

        String sampleId;

        public AnalyzerQuery(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 2) {
                sampleId = message.substring(2).trim();
            }
        }

    }

    class DadosResultado {

        SampleInformation sampleInformation;
        SampleNumber sampleNumber;
        MeasurementValue measurementValue;
        DataCollectionParameters dataCollectionParameters;
        List<PeakData> peakDatas = new ArrayList();
        PeakDataEnd peakDataEnd;
        List<RawData> rawDatas = new ArrayList();
        RawDataEnd rawDataEnd;

    }

    abstract class Record {

        String header;

        public Record(String header) {
            this.header = header;
        }
    }

    class SampleInformation extends Record {

        Integer operationMode;
        Integer samplePosition;
        String sampleId;

        public SampleInformation(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 1 && Funcoes.isNumeric(String.valueOf(message.charAt(1)))) {
                operationMode = Integer.parseInt(String.valueOf(message.charAt(1)));
            }
            if (message.length() >= 2 && Funcoes.isNumeric(String.valueOf(message.charAt(2)))) {
                samplePosition = Integer.parseInt(String.valueOf(message.charAt(2)));
            }
            if (message.length() >= 3 && !Funcoes.textoVazio(message.substring(3))) {
                sampleId = message.substring(3).trim();
            }
        }
    }

    class SampleNumber extends Record {

        Integer sampleNumber;

        public SampleNumber(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 1 && Funcoes.isNumeric(message.substring(1))) {
                sampleNumber = Integer.parseInt(message.substring(1).trim());
            }
        }
    }

    class MeasurementValue extends Record {

        String flagJudgement;
        List<String> component = new ArrayList();

        public MeasurementValue(String message) {
            super(String.valueOf(message.charAt(0)));
            flagJudgement = message.substring(1, 3);            
            String component = message.substring(3);
            if (component.length() == 60) {
                for (int i = 0; i < 12; i++) {
                    if (message.length() >= (5 * i) + 5) {
                        this.component.add(component.substring(i*5, (i*5) + 5));
                    } else {
                        this.component.add("");
                    }                    
                }
            }
        }
    }

    class DataCollectionParameters extends Record {

        Integer startTime;
        Integer pitch;
        Integer numberOfPeaks;
        Integer numberOfRawDataSets;

        public DataCollectionParameters(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 5 && Funcoes.isNumeric(String.valueOf(message.substring(1, 5)))) {
                startTime = Integer.parseInt(message.substring(1, 5).trim());
            }
            if (message.length() >= 6 && Funcoes.isNumeric(String.valueOf(message.substring(5, 6)))) {
                pitch = Integer.parseInt(message.substring(5, 6).trim());
            }
            if (message.length() >= 8 && Funcoes.isNumeric(String.valueOf(message.substring(6, 8)))) {
                numberOfPeaks = Integer.parseInt(message.substring(6, 8).trim());
            }
            if (message.length() >= 12 && Funcoes.isNumeric(String.valueOf(message.substring(8, 12)))) {
                numberOfRawDataSets = Integer.parseInt(message.substring(8, 12).trim());
            }

        }
    }

    class PeakData extends Record {

        Integer peakNumber;
        String peakName;
        String peakShape;
        Integer baseStartPoint;
        Integer baseEndPoint;
        Integer peakStartPoint;
        Integer peakTop;
        Integer peakEndPoint;
        Double peakArea;
        Double peakAreaPerc;

        public PeakData(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 3 && Funcoes.isNumeric(message.substring(1, 3))) {
                peakNumber = Integer.parseInt(message.substring(1, 3).trim());
            }
            if (message.length() >= 8) {
                peakName = message.substring(3, 8);
            }
            if (message.length() >= 9) {
                peakShape = message.substring(8, 9);
            }
            if (message.length() >= 13 && Funcoes.isNumeric(message.substring(9, 13))) {
                baseStartPoint = Integer.parseInt(message.substring(9, 13).trim());
            }
            if (message.length() >= 17 && Funcoes.isNumeric(message.substring(13, 17))) {
                baseEndPoint = Integer.parseInt(message.substring(13, 17).trim());
            }
            if (message.length() >= 21 && Funcoes.isNumeric(message.substring(17, 21))) {
                peakStartPoint = Integer.parseInt(message.substring(17, 21).trim());
            }
            if (message.length() >= 25 && Funcoes.isNumeric(message.substring(21, 25))) {
                peakTop = Integer.parseInt(message.substring(21, 25).trim());
            }
            if (message.length() >= 29 && Funcoes.isNumeric(message.substring(25, 29))) {
                peakEndPoint = Integer.parseInt(message.substring(25, 29).trim());
            }
            if (message.length() >= 37 && Funcoes.isNumeric(message.substring(29, 37))) {
                peakArea = Double.parseDouble(message.substring(29, 37).trim());
            }
            if (message.length() >= 42 && Funcoes.isNumeric(message.substring(37, 42))) {
                peakAreaPerc = Double.parseDouble(message.substring(37, 42).trim());
            }
        }
    }

    class PeakDataEnd extends Record {

        public PeakDataEnd(String message) {
            super(String.valueOf(message.charAt(0)));
        }

    }

    class RawData extends Record {

        Integer blockNumber;
        List<Double> blockSignal = new ArrayList();

        public RawData(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 4 && Funcoes.isNumeric(message.substring(1, 4))) {
                blockNumber = Integer.parseInt(message.substring(1, 4).trim());
            }
            String signals = message.substring(4);
            for (int i = 0; i < 10; i++) {
                if (message.length() >= (9 * i) + 9 && Funcoes.isNumeric(signals.substring(9 * i, (9 * i) + 9))) {
                    blockSignal.add(Double.parseDouble(signals.substring(9 * i, (9 * i) + 9)));
                } else {
                    blockSignal.add(null);
                }
            }
        }
    }

    class RawDataEnd extends Record {

        public RawDataEnd(String message) {
            super(String.valueOf(message.charAt(0)));
        }

    }
    
    @Override
    public void teste(){
        String req = JOptionPane.showInputDialog("Informe o Id da amostra");
        this.dataChanged(equipamento.arruma("[STX]10001000"+req+"[SP][SP][SP][SP][SP][SP][SP][SP][SP][ETX]\""));
        this.dataChanged(equipamento.arruma("[STX]208030003[ETX]9"));
        this.dataChanged(equipamento.arruma("[STX]300[SP]14.2[SP][SP]0.4[SP][SP]1.4[SP][SP]0.6[SP][SP]3.1[SP]12.5[SP]83.9[SP][SP]0.0[SP][SP]0.0[SP][SP]0.0[SP][SP]0.0[SP][SP][SP][SP]0[ETX]8"));
        this.dataChanged(equipamento.arruma("[STX]4[SP][SP][SP]02[SP]6[SP]603[ETX][SYN]"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]1A1A[SP][SP]B[SP][SP]30[SP]602[SP][SP]30[SP][SP]93[SP][SP]95[SP][SP][SP][SP]9.69[SP][SP]0.4[ETX]t"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]2A1B[SP][SP]V[SP][SP]30[SP]602[SP][SP]95[SP]117[SP]143[SP][SP][SP]35.41[SP][SP]1.4[ETX]|"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]3F[SP][SP][SP][SP]V[SP][SP]30[SP]602[SP]143[SP]155[SP]168[SP][SP][SP]15.14[SP][SP]0.6[ETX]"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]4LA1C+V[SP][SP]30[SP]602[SP]168[SP]185[SP]200[SP][SP][SP]80.71[SP][SP]3.1[ETX][LF]"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]5SA1C[SP]V[SP][SP]30[SP]602[SP]200[SP]218[SP]253[SP][SP]272.72[SP]12.5[ETX]"));
        this.dataChanged(equipamento.arruma("[STX]5[SP]6A0[SP][SP][SP]V[SP][SP]30[SP]602[SP]253[SP]321[SP]602[SP]2151.57[SP]83.9[ETX][ETB]"));
        this.dataChanged(equipamento.arruma("[STX]6[ETX]5"));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]1[SP][SP]248.080[SP][SP]248.080[SP][SP]248.120[SP][SP]248.104[SP][SP]248.109[SP][SP]248.107[SP][SP]248.099[SP][SP]248.089[SP][SP]248.086[SP][SP]248.083[ETX]\t"));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]2[SP][SP]248.082[SP][SP]248.081[SP][SP]248.081[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[ETX][EOT]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]3[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]4[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[ETX][NUL]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]5[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[ETX][SOH]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]6[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.080[SP][SP]248.088[SP][SP]248.098[SP][SP]248.117[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]7[SP][SP]248.139[SP][SP]248.163[SP][SP]248.196[SP][SP]248.232[SP][SP]248.278[SP][SP]248.334[SP][SP]248.394[SP][SP]248.466[SP][SP]248.532[SP][SP]248.608[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]8[SP][SP]248.684[SP][SP]248.762[SP][SP]248.841[SP][SP]248.929[SP][SP]249.034[SP][SP]249.145[SP][SP]249.260[SP][SP]249.369[SP][SP]249.494[SP][SP]249.613[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP][SP]9[SP][SP]249.733[SP][SP]249.845[SP][SP]249.972[SP][SP]250.083[SP][SP]250.195[SP][SP]250.296[SP][SP]250.402[SP][SP]250.508[SP][SP]250.606[SP][SP]250.703[ETX][ETX]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]10[SP][SP]250.774[SP][SP]250.831[SP][SP]250.881[SP][SP]250.926[SP][SP]250.962[SP][SP]250.986[SP][SP]251.013[SP][SP]251.040[SP][SP]251.059[SP][SP]251.068[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]11[SP][SP]251.081[SP][SP]251.102[SP][SP]251.141[SP][SP]251.184[SP][SP]251.249[SP][SP]251.335[SP][SP]251.453[SP][SP]251.597[SP][SP]251.770[SP][SP]251.961[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]12[SP][SP]252.178[SP][SP]252.396[SP][SP]252.627[SP][SP]252.837[SP][SP]253.021[SP][SP]253.163[SP][SP]253.261[SP][SP]253.317[SP][SP]253.308[SP][SP]253.253[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]13[SP][SP]253.152[SP][SP]253.033[SP][SP]252.893[SP][SP]252.737[SP][SP]252.566[SP][SP]252.381[SP][SP]252.197[SP][SP]252.020[SP][SP]251.843[SP][SP]251.669[ETX][NAK]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]14[SP][SP]251.502[SP][SP]251.354[SP][SP]251.227[SP][SP]251.108[SP][SP]251.003[SP][SP]250.910[SP][SP]250.839[SP][SP]250.774[SP][SP]250.722[SP][SP]250.675[ETX][NAK]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]15[SP][SP]250.648[SP][SP]250.625[SP][SP]250.614[SP][SP]250.616[SP][SP]250.630[SP][SP]250.665[SP][SP]250.707[SP][SP]250.762[SP][SP]250.814[SP][SP]250.875[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]16[SP][SP]250.930[SP][SP]250.993[SP][SP]251.049[SP][SP]251.104[SP][SP]251.151[SP][SP]251.203[SP][SP]251.255[SP][SP]251.300[SP][SP]251.327[SP][SP]251.341[ETX][ETB]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]17[SP][SP]251.350[SP][SP]251.354[SP][SP]251.357[SP][SP]251.358[SP][SP]251.359[SP][SP]251.367[SP][SP]251.393[SP][SP]251.448[SP][SP]251.544[SP][SP]251.694[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]18[SP][SP]251.928[SP][SP]252.260[SP][SP]252.726[SP][SP]253.341[SP][SP]254.149[SP][SP]255.186[SP][SP]256.499[SP][SP]258.129[SP][SP]260.046[SP][SP]262.187[ETX][D1C]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]19[SP][SP]264.398[SP][SP]266.501[SP][SP]268.284[SP][SP]269.493[SP][SP]270.155[SP][SP]270.178[SP][SP]269.723[SP][SP]268.796[SP][SP]267.600[SP][SP]266.263[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]20[SP][SP]264.893[SP][SP]263.559[SP][SP]262.290[SP][SP]261.114[SP][SP]260.049[SP][SP]259.113[SP][SP]258.296[SP][SP]257.634[SP][SP]257.170[SP][SP]256.897[ETX][DLE]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]21[SP][SP]256.861[SP][SP]257.088[SP][SP]257.686[SP][SP]258.715[SP][SP]260.240[SP][SP]262.319[SP][SP]265.000[SP][SP]268.296[SP][SP]272.195[SP][SP]276.642[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]22[SP][SP]281.503[SP][SP]286.637[SP][SP]291.828[SP][SP]296.845[SP][SP]301.431[SP][SP]305.335[SP][SP]308.177[SP][SP]309.998[SP][SP]310.555[SP][SP]309.991[ETX][CAN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]23[SP][SP]308.085[SP][SP]305.135[SP][SP]301.396[SP][SP]297.202[SP][SP]292.848[SP][SP]288.602[SP][SP]284.642[SP][SP]281.073[SP][SP]277.911[SP][SP]275.141[ETX][NAK]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]24[SP][SP]272.722[SP][SP]270.605[SP][SP]268.737[SP][SP]267.060[SP][SP]265.536[SP][SP]264.127[SP][SP]262.813[SP][SP]261.580[SP][SP]260.422[SP][SP]259.336[ETX][ETB]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]25[SP][SP]258.328[SP][SP]257.397[SP][SP]256.561[SP][SP]255.800[SP][SP]255.136[SP][SP]254.547[SP][SP]254.041[SP][SP]253.614[SP][SP]253.259[SP][SP]252.974[ETX][SYN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]26[SP][SP]252.759[SP][SP]252.611[SP][SP]252.522[SP][SP]252.482[SP][SP]252.497[SP][SP]252.556[SP][SP]252.659[SP][SP]252.795[SP][SP]252.947[SP][SP]253.092[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]27[SP][SP]253.216[SP][SP]253.310[SP][SP]253.361[SP][SP]253.358[SP][SP]253.304[SP][SP]253.188[SP][SP]253.026[SP][SP]252.819[SP][SP]252.593[SP][SP]252.354[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]28[SP][SP]252.125[SP][SP]251.912[SP][SP]251.727[SP][SP]251.576[SP][SP]251.461[SP][SP]251.383[SP][SP]251.353[SP][SP]251.363[SP][SP]251.391[SP][SP]251.447[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]29[SP][SP]251.544[SP][SP]251.710[SP][SP]251.939[SP][SP]252.218[SP][SP]252.535[SP][SP]252.887[SP][SP]253.260[SP][SP]253.653[SP][SP]254.039[SP][SP]254.410[ETX][CAN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]30[SP][SP]254.754[SP][SP]255.097[SP][SP]255.434[SP][SP]255.794[SP][SP]256.174[SP][SP]256.618[SP][SP]257.158[SP][SP]257.827[SP][SP]258.645[SP][SP]259.582[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]31[SP][SP]260.581[SP][SP]261.577[SP][SP]262.552[SP][SP]263.594[SP][SP]264.941[SP][SP]267.043[SP][SP]270.405[SP][SP]275.442[SP][SP]282.145[SP][SP]290.005[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]32[SP][SP]298.214[SP][SP]305.860[SP][SP]312.711[SP][SP]322.458[SP][SP]348.346[SP][SP]405.937[SP][SP]504.280[SP][SP]637.795[SP][SP]789.687[SP][SP]935.921[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]33[SP]1041.121[SP]1098.752[SP]1097.079[SP]1054.894[SP][SP]974.563[SP][SP]879.507[SP][SP]782.574[SP][SP]693.744[SP][SP]616.792[SP][SP]552.171[ETX][DLE]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]34[SP][SP]498.473[SP][SP]453.865[SP][SP]416.691[SP][SP]385.775[SP][SP]360.317[SP][SP]339.490[SP][SP]322.498[SP][SP]308.726[SP][SP]297.517[SP][SP]288.392[ETX][SYN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]35[SP][SP]281.014[SP][SP]275.033[SP][SP]270.193[SP][SP]266.301[SP][SP]263.163[SP][SP]260.637[SP][SP]258.624[SP][SP]257.012[SP][SP]255.719[SP][SP]254.690[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]36[SP][SP]253.866[SP][SP]253.207[SP][SP]252.671[SP][SP]252.240[SP][SP]251.878[SP][SP]251.583[SP][SP]251.316[SP][SP]251.092[SP][SP]250.890[SP][SP]250.716[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]37[SP][SP]250.553[SP][SP]250.406[SP][SP]250.280[SP][SP]250.177[SP][SP]250.091[SP][SP]250.014[SP][SP]249.941[SP][SP]249.887[SP][SP]249.830[SP][SP]249.783[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]38[SP][SP]249.731[SP][SP]249.687[SP][SP]249.643[SP][SP]249.602[SP][SP]249.569[SP][SP]249.530[SP][SP]249.492[SP][SP]249.452[SP][SP]249.421[SP][SP]249.399[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]39[SP][SP]249.372[SP][SP]249.346[SP][SP]249.320[SP][SP]249.301[SP][SP]249.284[SP][SP]249.269[SP][SP]249.247[SP][SP]249.223[SP][SP]249.198[SP][SP]249.172[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]40[SP][SP]249.146[SP][SP]249.120[SP][SP]249.093[SP][SP]249.067[SP][SP]249.040[SP][SP]249.021[SP][SP]249.004[SP][SP]248.989[SP][SP]248.975[SP][SP]248.961[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]41[SP][SP]248.947[SP][SP]248.934[SP][SP]248.928[SP][SP]248.916[SP][SP]248.905[SP][SP]248.892[SP][SP]248.879[SP][SP]248.866[SP][SP]248.853[SP][SP]248.848[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]42[SP][SP]248.844[SP][SP]248.842[SP][SP]248.841[SP][SP]248.841[SP][SP]248.840[SP][SP]248.840[SP][SP]248.848[SP][SP]248.858[SP][SP]248.877[SP][SP]248.891[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]43[SP][SP]248.922[SP][SP]248.954[SP][SP]248.991[SP][SP]249.013[SP][SP]249.033[SP][SP]249.065[SP][SP]249.108[SP][SP]249.155[SP][SP]249.204[SP][SP]249.264[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]44[SP][SP]249.318[SP][SP]249.380[SP][SP]249.444[SP][SP]249.533[SP][SP]249.627[SP][SP]249.744[SP][SP]249.866[SP][SP]250.002[SP][SP]250.134[SP][SP]250.259[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]45[SP][SP]250.359[SP][SP]250.436[SP][SP]250.503[SP][SP]250.556[SP][SP]250.596[SP][SP]250.606[SP][SP]250.592[SP][SP]250.552[SP][SP]250.493[SP][SP]250.417[ETX][D1C]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]46[SP][SP]250.326[SP][SP]250.221[SP][SP]250.109[SP][SP]250.010[SP][SP]249.912[SP][SP]249.816[SP][SP]249.714[SP][SP]249.626[SP][SP]249.556[SP][SP]249.500[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]47[SP][SP]249.443[SP][SP]249.397[SP][SP]249.352[SP][SP]249.326[SP][SP]249.296[SP][SP]249.276[SP][SP]249.258[SP][SP]249.243[SP][SP]249.228[SP][SP]249.206[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]48[SP][SP]249.191[SP][SP]249.175[SP][SP]249.153[SP][SP]249.130[SP][SP]249.105[SP][SP]249.095[SP][SP]249.096[SP][SP]249.094[SP][SP]249.094[SP][SP]249.086[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]49[SP][SP]249.084[SP][SP]249.082[SP][SP]249.081[SP][SP]249.081[SP][SP]249.080[SP][SP]249.080[SP][SP]249.080[SP][SP]249.072[SP][SP]249.062[SP][SP]249.051[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]50[SP][SP]249.047[SP][SP]249.035[SP][SP]249.016[SP][SP]248.994[SP][SP]248.978[SP][SP]248.962[SP][SP]248.948[SP][SP]248.926[SP][SP]248.911[SP][SP]248.895[ETX][CAN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]51[SP][SP]248.881[SP][SP]248.867[SP][SP]248.854[SP][SP]248.840[SP][SP]248.819[SP][SP]248.796[SP][SP]248.779[SP][SP]248.771[SP][SP]248.758[SP][SP]248.746[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]52[SP][SP]248.733[SP][SP]248.728[SP][SP]248.724[SP][SP]248.714[SP][SP]248.704[SP][SP]248.692[SP][SP]248.687[SP][SP]248.684[SP][SP]248.674[SP][SP]248.664[ETX][SYN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]53[SP][SP]248.652[SP][SP]248.639[SP][SP]248.626[SP][SP]248.605[SP][SP]248.582[SP][SP]248.557[SP][SP]248.532[SP][SP]248.514[SP][SP]248.497[SP][SP]248.482[ETX][SYN]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]54[SP][SP]248.460[SP][SP]248.436[SP][SP]248.411[SP][SP]248.394[SP][SP]248.377[SP][SP]248.362[SP][SP]248.348[SP][SP]248.326[SP][SP]248.311[SP][SP]248.295[ETX]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]55[SP][SP]248.289[SP][SP]248.277[SP][SP]248.265[SP][SP]248.252[SP][SP]248.248[SP][SP]248.244[SP][SP]248.242[SP][SP]248.241[SP][SP]248.233[SP][SP]248.223[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]56[SP][SP]248.203[SP][SP]248.189[SP][SP]248.174[SP][SP]248.169[SP][SP]248.165[SP][SP]248.163[SP][SP]248.161[SP][SP]248.161[SP][SP]248.160[SP][SP]248.152[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]57[SP][SP]248.143[SP][SP]248.131[SP][SP]248.127[SP][SP]248.124[SP][SP]248.122[SP][SP]248.121[SP][SP]248.121[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]58[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]59[SP][SP]248.120[SP][SP]248.120[SP][SP]248.120[SP][SP]248.112[SP][SP]248.102[SP][SP]248.091[SP][SP]248.087[SP][SP]248.084[SP][SP]248.082[SP][SP]248.081[ETX] "));
        this.dataChanged(equipamento.arruma("[STX]7[SP]60[SP][SP]248.081[SP][SP]248.088[SP][SP]248.090[SP][SP]248.092[SP][SP]248.084[SP][SP]248.083[SP][SP]248.082[SP][SP]248.081[SP][SP]248.081[SP][SP]248.080[ETX][EB]"));
        this.dataChanged(equipamento.arruma("[STX]7[SP]61[SP][SP]248.080[SP][SP]248.080[SP][SP]248.120[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[SP][SP][SP][SP]0.000[ETX][ACK]"));
        this.dataChanged(equipamento.arruma("[STX]8[ETX];[EOT]"));
    }

    private int calculaTamanhoFonte(int larguraDisponivel) {
        //Y = ax + b
        return (5 * larguraDisponivel + 2740) / 524;
    }

    private int calculaPosicaoDoEixoX(int larguraDisponivel, int qtdePontos, int bordaHorizontal, int x) {
        return (x * larguraDisponivel) / qtdePontos + bordaHorizontal;
    }

    private Color getCorPontoRachura(int[] rachuras, int posicaoNoEixoX) {
        if (posicaoNoEixoX > rachuras[7] && posicaoNoEixoX < rachuras[6]) {
            return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[0] : CORES_RACHURA[0];
        } else if (posicaoNoEixoX > rachuras[5] && posicaoNoEixoX < rachuras[4]) {
            return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[1] : CORES_RACHURA[1];
        } else if (posicaoNoEixoX > rachuras[3] && posicaoNoEixoX < rachuras[2]) {
            return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[2] : CORES_RACHURA[2];
        } else if (posicaoNoEixoX > rachuras[1] && posicaoNoEixoX < rachuras[0]) {
            return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[3] : CORES_RACHURA[3];
        } else {
            return null;
        }
    }

    private void parseFracoes(List<PeakData> peakDatas, Map<String, Object> dados) {
        int fracao = 0;
        for (PeakData pd : peakDatas) {
            if ( Funcoes.textoVazio(pd.peakName) ) {
                continue;
            }
            fracao++;
            String campo = "fracao" + (fracao + 1);
            String campoPerc = campo + "_porcentagem";
            String campoValor = campo + "_contagem";
            String perc = String.valueOf(pd.peakAreaPerc);
            String vlr = String.valueOf(pd.peakArea);
            perc = perc.replaceAll("\\.", ",");
            vlr = vlr.replaceAll("\\.", ",");
            dados.put(campoPerc.toLowerCase(), perc);
            dados.put(campoValor.toLowerCase(), vlr);
        }
    }

    private int[] obtemPosicaoRachurasGrafico(String message, int qtdePontos) {
        //TODO obter o posição das rachuras no grafico
        int[] posicaoRachuras = new int[8];
        return posicaoRachuras;
    }

    private void parseCurva(String mensagem, Map<String, Object> dados, int larguraDisponivel, int alturaDisponivel, DadosResultado dadosResultado) {
        List<PeakData> peakDatas = dadosResultado.peakDatas;
        List<RawData> rawDatas = dadosResultado.rawDatas;
        int qtdePontos = dadosResultado.dataCollectionParameters.numberOfRawDataSets ;
        int[] rachuras = obtemPosicaoRachurasGrafico(mensagem, qtdePontos);
        String[] nomesFracoes = new String[peakDatas.size()];
        int x = 0;
        for (PeakData pd : peakDatas) {
            nomesFracoes[x] = pd.peakName;
        }

        int[] posicoesFracoes = new int[peakDatas.size() + 1];
        // TODO obter a posições de cada fração no grafico
        peakDatas.get(0).baseStartPoint.toString();
        CategoryTableXYDataset dt = new CategoryTableXYDataset();
        double altura = 0;
        for (int i = 0; i < rawDatas.size(); i++) {
            for (Double y : rawDatas.get(i).blockSignal) {
                if (null != y && y != 0) {
                    altura = y;
                    altura = y < 1 ? 1 : y;
                    dt.add(i, altura, "");
                }
            }
        }
        JFreeChart chart = ChartFactory.createXYLineChart("", "", "", dt, PlotOrientation.HORIZONTAL, false, false, false);
        XYPlot plt = chart.getXYPlot();

        plt.setRangeGridlinesVisible(false);
        plt.setDomainGridlinesVisible(false);
        plt.setOutlinePaint(Color.WHITE);
        plt.setDomainTickBandPaint(Color.WHITE);
        plt.getDomainAxis().setRange(0, qtdePontos);
        plt.getDomainAxis().setTickLabelsVisible(false);
        plt.getDomainAxis().setTickMarksVisible(false);
        plt.getRangeAxis().setTickLabelsVisible(false);
        plt.getRangeAxis().setTickMarksVisible(false);
        plt.getDomainAxis().setInverted(true);
        plt.setInsets(new Insets(0, 0, 0, 0));

        XYItemRenderer lineRenderer = plt.getRenderer();
        lineRenderer.setSeriesPaint(0, Color.BLACK);
        plt.setRenderer(lineRenderer);

        int width = larguraDisponivel;
        int height = alturaDisponivel;
        int bordaHorizontal = BORDA_HORIZONTAL;
        int bordaVertical = BORDA_VERTICAL;
        bordaHorizontal = (bordaHorizontal * larguraDisponivel) / qtdePontos;
        bordaVertical = (bordaVertical * alturaDisponivel) / 108;
        BufferedImage imgGrafico = chart.createBufferedImage(width, height);
        BufferedImage imgFinal = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = imgFinal.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.drawImage(imgGrafico, bordaHorizontal, bordaVertical, null);
        g.setColor(configuracao.getGraficoPreto() ? Color.BLACK : Color.BLUE);
        g.drawLine(bordaHorizontal, height + bordaVertical, width + bordaHorizontal, height + bordaVertical);

        for (int j = 0; j < qtdePontos; j++) {
            Color cor = getCorPontoRachura(rachuras, x);
            if (cor != null) {
                g.setColor(cor);
                for (int y = height + bordaVertical - 1; y > 0; y--) {
                    if( imgFinal.getRGB(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), y) != -1 ){
                        g.drawLine(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), height + bordaVertical - 1, this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), y);
                        break;
                    }                        
                }
                
            }
        }

        JLabel label = new JLabel();
        Font fonte = new Font(label.getFont().getName(), label.getFont().getStyle(), calculaTamanhoFonte(larguraDisponivel));
        g.setFont(fonte);
        g.getFontMetrics(fonte);
        g.setColor(Color.BLACK);

        for (int i = 0; i < posicoesFracoes.length - 1; i++) {
            int posicaoX = 0;
            int posicaoY = Integer.MAX_VALUE;
            for (int k = posicoesFracoes[i]; k < posicoesFracoes[i + 1]; k++) {
                for (int y = height + bordaVertical - 1; y > 0; y--) {
                    if (imgFinal.getRGB(x, y) == -1) //Se for branco continua
                    {
                        continue;
                    }
                    if (posicaoY > y) {
                        posicaoY = y;
                        posicaoX = x;
                    }
                    break;
                }
            }
        }
        Image imagem = Toolkit.getDefaultToolkit().createImage(imgFinal.getSource());
        String foto64;
        foto64 = new Base64().encodeAsString(ImagemUtils.imageToByte(imagem));
        dados.put("eforese_grafico", foto64);
    }

    private void geraImagemCurva(BufferedImage image, String name) {
        File img = new File("C://thread//" + name + ".png");
        try {
            ImageIO.write(image, "png", img);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
