/*
 * Sends exam results for one agreement (convenio) to the UPY LAUDOS SOAP service and records each
 * attempt in the exportaintegracaooperadora table. The constructor parses credentials from the
 * agreement XML. configuraIntegracaoOperadora checks them, loads pending rows in thread mode and
 * logs in for a hash. integrarOperadora or integrarOperadoraReenviar then runs enviarResultado per
 * row: it reads the exam once, builds solicitation and registration guides, calls RESULTADOSEXAMES
 * twice and validates each reply, committing the row's situation and return text. Instance fields
 * erros, listaLogs, hash and the replies carry state, and every terminal outcome, success
 * included, leaves as an IntegracaoOperadoraException.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.LAUDOSBindingStub;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.LAUDOSPortTypeProxy;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.LOGINInput;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.LOGINOutput;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.RESULTADOSEXAMESInput;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT;
import com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS.RESULTADOSEXAMESOutput;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.Stub;

import org.apache.axis.AxisFault;
import org.apache.axis.message.MessageElement;
import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IntegracaoOperadoraUpy extends AbstractIntegracaoOperadora {

    //<editor-fold defaultstate="collapsed" desc="VÁRIAVEIS, CONSTANTES E BLOCOS DE CONSTRUTORES">
    //Interno
    private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");

    //Status
    private static final String HINT_AGUARDANDO_WS = "AGUARDANDO RETORNO DO WEBSERVICE DO UPY";
    /**
     * Hint texts for the status area: iniciaStatusAguardandoWS shows HINT_EXECUTANDO and
     * finalizaStatusAguardandoWS shows HINT_AGUARDANDO_WS, both only when running from the thread.
     */
    private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DO UPY";
    
    //Processos
    private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
    /**
     * Step labels passed to montaExcecao, which uppercases them and places them before " :: " in
     * the message so the user sees which stage failed, e.g. "BUSCANDO DADOS :: ...".
     */
    private static final String PROCESSO_BUSCA_DADOS = "buscando dados";
    private static final String PROCESSO_LOGIN = "efetuando login no webservice";
    private static final String PROCESSO_MONTA_LABORATORIO = "montando dados do laboratório";
    private static final String PROCESSO_MONTA_EXAME = "montando dados do exame";
    private static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";
    private static final String PROCESSO_BUSCA_LOGS = "buscando logs de integração";
    private static final String PROCESSO_INTEGRAR_DADOS = "integrando dados";
    private static final String PROCESSO_SOLICITA_ENVIO_RESULTADO = "solicitando envio de resultado";
    private static final String PROCESSO_ENVIA_RESULTADO = "enviando resultado";
    private static final String PROCESSO_MARCA_LOG_EXPORTADO = "marcando log como exportado";
    
    //Constantes - TAGs da guia
    private static final String GUIA_NUMERO = "10011";
    private static final String GUIA_CNPJLABORATORIO = "10012";
    private static final String GUIA_CARTEIRABENEFICIARIO = "10013";
    private static final String GUIA_ATENDIMENTO = "10014";
    //Constantes - TAGs do exame
    private static final String EXAME_ACAO = "10021";
    private static final String EXAME_CODIGO = "10022";
    private static final String EXAME_DESCRICAO = "10023";
    private static final String EXAME_QUANTIDADE = "10024";
    private static final String EXAME_LIBERACAO = "10025";
    //Constantes - TAGs do exameRealizado
    private static final String EXAMEREALIZADO_CODIGO = "10031";
    private static final String EXAMEREALIZADO_DESCRICAO = "10032";
    private static final String EXAMEREALIZADO_REALIZACAO = "10033";
    //Constantes - TAGs do resultado
    private static final String RESULTADO_DESCRICAO = "10041";
    private static final String RESULTADO__VALOR = "10042";
    private static final String RESULTADO_TIPODADO = "10043";
    
    //Mensagem de retorno do arquivo de retorno Solicitacao de envio
    private static final String VALIDACAO_GUIA_NUMERO = "20011";
    /**
     * Codes that validarRetornoSolicitacao compares, ignoring case, against the CodigoRetorno
     * chosen from the solicitation reply. Each one marks the row "R" and stores a fixed text,
     * except VALIDACAO_CARTA_VALIDAO, which stores the service's first message.
     */
    private static final String VALIDACAO_GUIA_CNPJLABORATORIO = "20012";
    private static final String VALIDACAO_GUIA_CARTEIRABENEFICIARIO = "20013";
    private static final String VALIDACAO_GUIA_ATENDIMENTO = "20014";
    private static final String VALIDACAO_EXAME_ACAO = "20021";
    private static final String VALIDACAO_EXAME__CODIGO = "20022";
    private static final String VALIDACAO_EXAME_QUANTIDADE = "20024";
    private static final String VALIDACAO_EXAME_LIBERACAO = "20025";
    private static final String VALIDACAO_EXAMEREALIZADO_CODIGO = "20031";
    private static final String VALIDACAO_EXAMEREALIZADO_REALIZACAO = "20033";
    private static final String VALIDACAO_RESULTADO_TIPODADO = "20034";
    private static final String VALIDACAO_CARTA_VALIDAO = "9001";
    /**
     * Gets priority when several codes come back: the selection loop stops at this code, and the
     * solicitation then counts as accepted, so registration proceeds.
     */
    private static final String SOLICITACAO_JA_EFETUADA = "30011";
    /**
     * Accepted together with an "OK" message as a normal solicitation; without "OK" the row is
     * marked exported and the service's status text is reported.
     */
    private static final String RESULTADO_JA_REGISTRADO_ENVIOSOLICITACAO = "30012";
    
    //Constantes - Código Retorno Envio Registro Resultado
    private static final String GUIA_EXAME_NAO_ENCONTRADO = "30021";
    /**
     * Codes from the second call (result registration), matched in
     * validarRetornoSolicitacaoEnvioResultado; 30021 to 30023 mark the row "R" and 30024 marks it
     * exported.
     */
    private static final String REGISTRO_NAO_SOLICITADO = "30022";
    private static final String REGISTRO_NAO_AUTORIZADO = "30023";
    private static final String RESULTADO_JA_REGISTRADO_ENVIOREGISTRO = "30024";
    
    //Constantes - Código Retorno Envio Solicitação Retificação
    private static final String GUIA_EXAME_NAO_ENCONTRADO_ENVIORETIFICACAO = "30031";
    /**
     * Codes returned when the solicitation is a retification: 30031 rejects the row, 30032 lets
     * registration proceed and 30033 restarts the whole flow as a plain result.
     */
    private static final String SOLICITACAO_JA_EFEUTADA_ENVIORETIFICACAO = "30032";
    private static final String RESULTADO_NAO_REGISTRADO_ENVIORETIFICACAO = "30033";
    
    //Constantes - Código Retorno Envio Registro Retificação
    private static final String GUIA_EXAME_NAO_ENCONTRADO_REGISTRORETIFICACAO = "30041";
    /**
     * Codes from the retification registration call: 30042 restarts enviarResultado as a
     * retification, 30044 marks the row exported, and the others mark it "R".
     */
    private static final String RETIFICACAO_NAO_SOLICITADA_REGISTRORETIFICACAO = "30042";
    private static final String RETIFICACAO_NAO_AUTORIZADA_REGISTRORETIFICACAO = "30043";
    private static final String RETIFICACAO_JA_REGISTRADA_REGISTRORETIFICACAO  = "30044";
    
    //XML de configuração do convênio
    private String codigoLaboratorioConfiguracao = null;
    /**
     * Filled by the constructor from the agreement XML and null when the tag or the XML is
     * missing; configuraIntegracaoOperadora and realizaLogin both test them before any call to the
     * service.
     */
    private String codigoLoginConfiguracao = null;
    private String senhaLoginConfiguracao = null;
    private String codigoAutenticacaoConfiguracao = null;
    private String senhaAutenticacaoConfiguracao = null;
    private String webService = null;
    /**
     * Reply of the second RESULTADOSEXAMES call (registration). The solicitation reply is kept
     * apart so getRetornoEnvioResultado can fall back to it when the flow stopped after the first
     * call.
     */
    private RESULTADOSEXAMESOutput retornoEnvioResultado = null;
    private RESULTADOSEXAMESOutput retornoSolicitacao = null;
    /**
     * Session token returned by LOGIN and sent as HASHVARCHAR2IN in both RESULTADOSEXAMES calls;
     * it is replaced only when a login succeeds.
     */
    String hash = null;
    /**
     * Pending rows loaded in thread mode by getLogsIntegracao; null when the query returns
     * nothing, never an empty list.
     */
    ArrayList<LogIntegracaoOperadora> listaLogs = null;
    
    public RESULTADOSEXAMESOutput getRetornoEnvioResultado() {
        // Returns the registration reply when one was stored, otherwise the solicitation reply,
        // which is also null if no call was made.
        if (retornoEnvioResultado != null) {
            return retornoEnvioResultado;
        } else {
            return getRetornoSolicitacao();
        }
    }

    public void setRetornoEnvioResultado(RESULTADOSEXAMESOutput retornoEnvioResultado) {
        this.retornoEnvioResultado = retornoEnvioResultado;
    }

    public RESULTADOSEXAMESOutput getRetornoSolicitacao() {
        return retornoSolicitacao;
    }

    public void setRetornoSolicitacao(RESULTADOSEXAMESOutput retornoSolicitacao) {
        this.retornoSolicitacao = retornoSolicitacao;
    }
    
    /**
     * Expects the agreement XML to wrap its settings in an integracaooperadora tag. If the XML or
     * that tag is empty, every field stays null and configuraIntegracaoOperadora reports each one
     * as missing.
     */
    public IntegracaoOperadoraUpy(String xml, int codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
        if (!Funcoes.textoVazio(xml)) {
            xml = StringUtil.getValor(xml, "integracaooperadora");
            if (!Funcoes.textoVazio(xml)) {
                this.codigoLoginConfiguracao = StringUtil.getValor(xml, "login");
                this.codigoAutenticacaoConfiguracao = StringUtil.getValor(xml, "loginAutenticacao");
                this.senhaLoginConfiguracao = StringUtil.getValor(xml, "senha");
                this.codigoLaboratorioConfiguracao = StringUtil.getValor(xml, "codigoLaboratorio");
                // The tag name contains accented letters (senhaAutenticação), so the configuration
                // XML must use exactly this spelling or the authentication password is read as
                // empty.
                this.senhaAutenticacaoConfiguracao = StringUtil.getValor(xml, "senhaAutenticação");
                this.webService = StringUtil.getValor(xml, "webservice");
                // The laboratory code is sent as CnpjLaboratorio, so separators are stripped:
                // "11.222.333/0001-44" becomes "11222333000144".
                if (!Funcoes.textoVazio(this.codigoLaboratorioConfiguracao)) {
                    this.codigoLaboratorioConfiguracao = StringUtil.limpaString(this.codigoLaboratorioConfiguracao, new String[]{",", ".", "/", "-", " ", "\\"});
                }
            }
        }
    }
    //</editor-fold>
    
    public void configuraIntegracaoOperadora(Statement st, boolean isThread) {
        
        // Reuses one erros holder per instance, clearing its three lists so only this run's errors
        // reach the caller; the first run creates it.
        if (this.erros == null) {
            this.erros = new DadosErrosIntegracaoOperadora();
        } else {
            this.erros.errosEnvioResultado.clear();
            this.erros.errosLogin.clear();
            this.erros.errosProcesso.clear();
        }
        // This proxy is used only as the argument to realizaLogin; the URL comes straight from
        // configuration.
        LAUDOSPortTypeProxy proxyWebservice = new LAUDOSPortTypeProxy(this.webService);
        
        // <editor-fold defaultstate="collapsed" desc="Verificar se há erros">
        //Verificação de parâmetros essenciais
        if (Funcoes.textoVazio(this.codigoLaboratorioConfiguracao)) {
            // Missing parameters are collected instead of thrown, so the user sees all of them at
            // once; the caller then stops on erros.haErros() before any result is sent.
            this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "O CNPJ do laboratório não foi informado nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        if (Funcoes.textoVazio(this.senhaLoginConfiguracao)) {
            this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "A senha de login não foi informada nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        if (Funcoes.textoVazio(this.codigoLoginConfiguracao)) {
            this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "O login do laboratório não foi informado nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        if (Funcoes.textoVazio(this.senhaAutenticacaoConfiguracao)) {
           this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "A senha de autenticação não foi informada nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        if (Funcoes.textoVazio(this.codigoAutenticacaoConfiguracao)) {
           this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "O login de autenticação do laboratório não foi informado nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        if (Funcoes.textoVazio(this.webService)) {
           this.erros.errosProcesso.add(montaExcecao(new Exception(), null, "O Web Service não foi informado nas configurações do convênio.", PROCESSO_CARREGAR_PARAMETROS));
        }
        
        // In thread mode the icon and hint change first, then pending rows are loaded. Login runs
        // only when at least one row is pending, so an idle run makes no web service call. Loading
        // failures go to errosProcesso, login failures to errosLogin.
        if (isThread) {
            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
            Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
            
            try {
                //Busca os dados na base
                this.listaLogs = getLogsIntegracao(st, this.codigoConvenio);
                if (this.listaLogs != null && !this.listaLogs.isEmpty()) { 
                    try {
                        //Realiza o login
                        if (this.listaLogs != null && !this.listaLogs.isEmpty()) {
                            this.hash = realizaLogin(proxyWebservice, isThread);
                        }
                    } catch (IntegracaoOperadoraException e) {
                        // Login problems are kept apart from processing problems so the caller can
                        // tell them apart in DadosErrosIntegracaoOperadora.
                        this.erros.errosLogin.add(e);
                    }
                }
            } catch (IntegracaoOperadoraException e) {
                this.erros.errosProcesso.add(e);
            }
        } else {
            // Resend mode has no pending list to check, so login always runs; a missing parameter
            // makes realizaLogin throw, and that error lands in errosLogin alongside the
            // errosProcesso entries above.
            try {
                //Realiza o login
                this.hash = realizaLogin(proxyWebservice, isThread);
            } catch (IntegracaoOperadoraException e) {
                this.erros.errosLogin.add(e);
            }
        }
        //</editor-fold>
    }
    
    /**
     * Synchronized because erros, listaLogs, hash and the stored replies are instance fields
     * shared by every step of a run; a second call on the same instance waits for the first to
     * finish.
     */
    @Override
    public synchronized DadosErrosIntegracaoOperadora integrarOperadora() {
        debug("integração iniciada");
        // One statement serves all queries and updates of the run; its connection is used for the
        // per-row commits and rollbacks, and it is handed to DBUtil.fecharStatement in the finally
        // block.
        Statement st = Conexao.getStatement();
        
        try {
            // <editor-fold defaultstate="collapsed" desc="Verificar se há erros">
            this.configuraIntegracaoOperadora(st, true);
            // Stops before any send if configuration, row loading or login recorded an error; the
            // finally block still runs and sets the icons.
            if (this.erros.haErros()) {
                return this.erros;
            }
            // </editor-fold>
            
            LAUDOSBindingStub proxy = new LAUDOSBindingStub();

            // listaLogs is null when nothing is pending, and nothing is sent in that case.
            if (this.listaLogs != null) {
                //Varre os logs inserindo o resultado no laudo
                for (LogIntegracaoOperadora log : this.listaLogs) {
                    try {
                        //Envia o resultado
                        if (log.getTipoOperacao() == TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
                            // Only ENVIO_RESULTADO rows are sent. verificarRetificacao chooses
                            // between a first send and a retification, and the global
                            // price-per-methodology setting changes the joins in getDados.
                            enviarResultado(st, log, this.hash, proxy, verificarRetificacao(log), true, ParametrosGerais.getPrecoMetodologia());
                        }
                        // Reached only when enviarResultado returned without throwing, or for
                        // another operation type. The situation tested is the one read when the
                        // list was loaded, and "E" rows are then flagged exported and committed.
                        if (log.getSituacao().equals("E")) {
                            marcaLogExportadoComCommit(st, log);
                        }
                    } catch (IntegracaoOperadoraException e) {
                        // Each row's failure, including the success messages that enviarResultado
                        // throws, is recorded and the loop continues with the next row.
                        this.erros.errosEnvioResultado.add(e);
                    } catch (SQLException e) {
                        this.erros.errosEnvioResultado.add(new IntegracaoOperadoraException(e, e.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), log));
                    }
                }
            }

        } catch (AxisFault e) {
            // Comes from the LAUDOSBindingStub constructor, so it aborts the whole batch rather
            // than one row.
            this.erros.errosEnvioResultado.add(new IntegracaoOperadoraException(e, e.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), null));
        } finally {
            // The icon goes to stopped and then to error if anything was recorded; the hint is
            // cleared only when the error list is empty.
            DBUtil.fecharStatement(st);
            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
            if (this.erros.haErros()) {
                Laboratorio.setIconeIntegracaoOperadora(this, ICONE_ERRO);
            } else {
                Laboratorio.setHintIntegracaoOperadora(this, null);
            }
            debug("integração finalizada");
        }
        return this.erros;
    }
    
    /**
     * Sends one row chosen by the caller, using the caller's statement, which is handed to
     * DBUtil.fecharStatement in the finally block. Status icons are not touched because every step
     * gets pelaThread false.
     */
    public DadosErrosIntegracaoOperadora integrarOperadoraReenviar(Statement st, LogIntegracaoOperadora log, boolean isPrecoPorMetodologia) {
        debug("integração iniciada");
        
        try {
            // <editor-fold defaultstate="collapsed" desc="Verificar se há erros">
            this.configuraIntegracaoOperadora(st, false);
            if (this.erros.haErros()) {
                return this.erros;
            }
            // </editor-fold>

            LAUDOSBindingStub proxy = new LAUDOSBindingStub();

            // A null row sends nothing and returns whatever configuraIntegracaoOperadora recorded.
            if (log != null) {
                try {
                    //Envia o resultado
                    if (log.getTipoOperacao() == TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
                        // The price-per-methodology flag comes from the caller here instead of the
                        // global parameters.
                        enviarResultado(st, log, this.hash, proxy, verificarRetificacao(log), false, isPrecoPorMetodologia);
                    }
                    if (log.getSituacao().equals("E")) {
                        marcaLogExportadoComCommit(st, log);
                    }
                } catch (IntegracaoOperadoraException e) {
                    this.erros.errosEnvioResultado.add(e);
                } catch (SQLException ex) {
                    this.erros.errosEnvioResultado.add(new IntegracaoOperadoraException(ex, ex.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), log));
                }
            }

        } catch (AxisFault e) {
            this.erros.errosEnvioResultado.add(new IntegracaoOperadoraException(e, e.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), log));
        } finally {
            DBUtil.fecharStatement(st);
            debug("integração finalizada");
        }
        return this.erros;
    }

    /**
     * Queues an operation for later sending. comando holds name/value pairs that become child tags
     * of the stored XML: ("codreq","12","codexa","GLI","codmat","3") yields codreq 12, codexa GLI
     * and codmat 3, the three keys getLogsIntegracao parses back, with codreq and codmat read as
     * integers.
     */
    public static void insereIntegracaoOperadora (Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String ... comando) throws IntegracaoOperadoraException {
        //Verifica se foi mandado o comando e o seu valor correspondente
        if (comando.length %2 > 0) {
            // An odd count means a name without a value, e.g. three arguments.
            throw new IntegracaoOperadoraException(null, "O comando passado está incorreto.", IntegracaoOperadoraUpy.class.getSimpleName(), null);
        }
        //Verifica se o convênio utiliza integração com o UPY
        if (!AbstractIntegracaoOperadora.getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) {
            // Agreements without this integration are skipped silently and no row is inserted.
            return;
        }
        //Vai gerar o XML que vai ser armazenado no eio_operacao
        XMLStringBuilder xml = new XMLStringBuilder();
        
        xml.abrir("integracaooperadora");
        xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
        // Steps by two, so comando[i] is the tag and comando[i+1] its value.
        for (int i = 0; i<comando.length; i+=2) {
            xml.escrever(comando[i], comando[i+1]);
        }
        
        try {
            xml.fechar("integracaooperadora");
        } catch (XMLStringBuilderException e) {
            // The builder throws when a close does not match an open tag; the message is added to
            // the exception text.
            throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), null);
        }
        
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaooperadora ");
        buf.append("            (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
        buf.append("     values (").append(filial);
        buf.append(" ,").append(convenio);
        // Each branch (filial) has its own sequence: filial "01" is parsed to 1 and gives
        // exportaintegracaooperadora_1_sequence. A non-numeric filial throws
        // NumberFormatException, which is not converted here.
        buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
        buf.append(" , current_timestamp ");
        // Newlines are removed and single quotes doubled because the XML is embedded as an SQL
        // string literal.
        buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
        buf.append(" , '").append(tipoOperacao).append("' ");
        // eio_exportado starts false, which is the condition getLogsIntegracao uses to pick the
        // row up.
        buf.append(" , false");
        // Request, patient and material codes are appended without quotes, so callers pass values
        // that are valid SQL literals as they stand. Only the exam code is quoted and escaped.
        buf.append(" , ").append(codigoRequsicao);
        buf.append(" , ").append(codigoPaciente);
        buf.append(" , '").append(codigoExame == null ? null : codigoExame.replace("'", "''")).append("'");
        buf.append(" , ").append(codigoMaterial).append(")");
            
        try {
            // No commit is issued in this method; the insert runs on the caller's statement and
            // transaction.
            DBUtil.executePerformance(filial, st, buf.toString(), false);
        } catch (SQLException e) {
            throw new IntegracaoOperadoraException(null, "Não foi possível inserir entrada de integração com a operadora.\n" + e.getMessage(), IntegracaoOperadoraUpy.class.getSimpleName(), null);
        }
    }

    /**
     * Setting eio_exportado to true removes the row from the next getLogsIntegracao. Situation "E"
     * is what the callers test before marking again. No commit here.
     */
    private void marcaLogExportado(Statement st, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {
        StringUtil.getValor(log.getXmlLog(), "codreq");
        
        StringBuilder buf = new StringBuilder();
        buf.append(" update exportaintegracaooperadora ");
        buf.append(" set eio_exportado = true");
        buf.append(", eio_situacao = '").append("E").append("'");
        buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
        buf.append(" and eio_codigo = ").append(log.getCodigoLog());
        
        DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
    }
    
    /**
     * Any failure of the update or the commit triggers a rollback. The method throws only when the
     * rollback itself fails, so a failed update followed by a good rollback returns normally.
     */
    private void marcaLogExportadoComCommit(Statement st, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        try {
            marcaLogExportado(st, log);
            st.getConnection().commit();
        } catch (Exception e) {
            rollback(st, "Falha ao marcar log como exportado", log);
        }
    }
    
    /**
     * Writes the text shown to the user in eio_retorno, doubling single quotes. For rows whose
     * four key columns are all null, it also copies into those columns the request, patient,
     * material and exam codes parsed from the row's XML.
     */
    private void atualizarMensagemRetorno(Statement st, LogIntegracaoOperadora log, String msgRetorno) throws SQLException, IntegracaoOperadoraException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update exportaintegracaooperadora ");
        buf.append(" set eio_retorno = '").append(msgRetorno == null ? null : msgRetorno.replace("'", "''")).append("'");
        if (isLogAntigo(st, log)) {
            if (log.getCodigoRequisicao() != null) {
                buf.append(" , req_codigo = ").append(log.getCodigoRequisicao());
            }
            if (!Funcoes.textoVazio(log.getCodigoPaciente())) {
                buf.append(" , pac_codigo = '").append(log.getCodigoPaciente().replace("'", "''")).append("'");
            }
            if (log.getCodigoMaterial() != null) {
                buf.append(" , mco_codigo = ").append(log.getCodigoMaterial());
            }
            if (!Funcoes.textoVazio(log.getCodigoExame())) {
                buf.append(" , exa_codigo = '").append(log.getCodigoExame().replace("'", "''")).append("'");
            }
        }
        buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
        buf.append(" and eio_codigo = ").append(log.getCodigoLog());
        
        DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
    }
    
    /**
     * Same commit-or-rollback pattern as marcaLogExportadoComCommit: errors are swallowed unless
     * the rollback fails.
     */
    private void atualizarMensagemRetornoComCommit(Statement st, LogIntegracaoOperadora log, String msgRetorno) throws SQLException, IntegracaoOperadoraException {
        try {
            atualizarMensagemRetorno(st, log, msgRetorno);
            st.getConnection().commit();
        } catch (Exception e) {
            rollback(st, "Falha ao atualizar o log da operadora", log);
        }
    }
    
    /**
     * Turns a rollback failure into an IntegracaoOperadoraException carrying the given message; a
     * successful rollback returns silently.
     */
    private void rollback(Statement st, String mensagem, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        try {
            st.getConnection().rollback();
        } catch (Exception e2) {
            throw new IntegracaoOperadoraException(e2, mensagem, IntegracaoOperadoraUpy.class.getSimpleName(), log);
        }
    }
    
    /**
     * True when the row with this eio_codigo has all four key columns null. The query filters by
     * eio_codigo only, and a null statement yields false without querying.
     */
    private boolean isLogAntigo(Statement st, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        
        StringBuilder buf = new StringBuilder();
        buf.append("select count (eio_codigo) ");
        buf.append("from exportaintegracaooperadora");
        buf.append(" where eio_codigo = ").append(log.getCodigoLog());
        buf.append(" and req_codigo IS NULL");
        buf.append(" and pac_codigo IS NULL");
        buf.append(" and exa_codigo IS NULL");
        buf.append(" and mco_codigo IS NULL");
        
        boolean retorno = false;
        if (st != null) {
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                // Postgres names an unaliased count(...) column "count", which is the label read
                // here.
                retorno = rs.next() && rs.getInt("count") >= 1;
            } catch (SQLException e) {
                throw new IntegracaoOperadoraException(null, "Falha ao validar log antigo", IntegracaoOperadoraUpy.class.getSimpleName(), log);
            } finally {
                DBUtil.fecharResultSet(rs);
            }
        }
        
        return retorno;
    }
    
    private void atualizaLog(Statement st, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update exportaintegracaooperadora ");
        buf.append("    set eio_exportado = true ");
        buf.append("   , eio_retorno =  "+log.getRetorno());
        buf.append("   , eio_situacao = "+log.getSituacao());
        buf.append("  where fil_codigo = ").append(log.getCodigoFilial());
        buf.append("    and eio_codigo = ").append(log.getCodigoLog());
        
        boolean ok = DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false);
        if (!ok) {
            throw montaExcecao(new Exception(), log, "Não foi possível marcar o log como exportado.", PROCESSO_MARCA_LOG_EXPORTADO);
        }
    }
    
    private void atualizaLogComCommit(Statement st, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        try {
            atualizaLog(st, log);
            st.getConnection().commit();
        } catch (Exception e) {
            rollback(st, "Falha ao atualizar o log", log);
        }
    }
    
    /**
     * Realiza o envio da solicitação de resultado.
     * 
     * @param st
     * @param log
     * @param hash
     * @param proxy
     * @param isRetificacao
     * @param pelaThread
     * @param isPrecoProMetodologia
     * @throws IntegracaoOperadoraException 
     */
    public void enviarResultado(Statement st, LogIntegracaoOperadora log, String hash, LAUDOSBindingStub proxy, boolean isRetificacao, boolean pelaThread, boolean isPrecoProMetodologia) throws IntegracaoOperadoraException, SQLException {
        //Busca as informações do paciente
        ResultSet rs = getDados(st, log, isPrecoProMetodologia);
        
        // getDados returns the cursor already on its first row, or null when nothing matched. With
        // null these checks are skipped and montaGuia rejects the row afterwards.
        try {
            if (rs != null) {
                String situacaoExame = rs.getString("situacaoExame");
                if (Funcoes.textoVazio(situacaoExame) || 
                        !rs.getString("situacaoExame").equals("C") &&
                        !rs.getString("situacaoExame").equals("E") &&
                        !rs.getString("situacaoExame").equals("I")) {
                    throw montaExcecao(new Exception(), log, "Situação do exame não permitida.", PROCESSO_ENVIA_RESULTADO);
                }
                // Deleted exams and exams flagged not to bill are refused as well, without any
                // update to the row.
                if (rs.getBoolean("excluidoExame")) {
                    throw montaExcecao(new Exception(), log, "Exame removido da requisição.", PROCESSO_ENVIA_RESULTADO);
                }
                if (rs.getBoolean("naoFaturarExame")) {
                    throw montaExcecao(new Exception(), log, "Exame marcado para não faturar.", PROCESSO_ENVIA_RESULTADO);
                }
            }
        } catch (SQLException ex) {
            throw montaExcecao(ex, log, "Não foi possível verificar a situação do exame.\n" + ex.getMessage(), PROCESSO_ENVIA_RESULTADO);
        }
        
        // Both guides come from the same cursor: the solicitation guide (isConsulta true) carries
        // only exam headers, while the registration guide also carries the PDF and results.
        // montaExames rewinds the cursor with first(), so the second build reads the same rows.
        // Building both up front means a result configuration error stops the row before any call.
        Guia guiaSolicitacao[] = new Guia[]{montaGuia(st, rs, log, isRetificacao, true)};
        Guia guiaEnvioResultado[] = new Guia[]{montaGuia(st, rs, log, isRetificacao, false)};

        //Define as propriedades de autenticação
        iniciaStatusAguardandoWS(pelaThread);
        // The stub carries HTTP credentials from the authentication login. Its endpoint is the
        // configured URL with "?wsdl" replaced by "/", so an address ending in LAUDOS?wsdl is
        // called at LAUDOS/.
        proxy._setProperty(Stub.USERNAME_PROPERTY, this.codigoAutenticacaoConfiguracao);
        proxy._setProperty(Stub.PASSWORD_PROPERTY, this.senhaAutenticacaoConfiguracao);
        proxy._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, this.webService.replace("?wsdl", "/"));

        proxy.setUsername(this.codigoAutenticacaoConfiguracao);
        proxy.setPassword(this.senhaAutenticacaoConfiguracao);
        
        RESULTADOSEXAMESInput resultadosExames = new RESULTADOSEXAMESInput();
        RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT resultadoExamesInputResultadosExamesXmlTypeINOUT = null;

        try {
            // An XML builder error is only shown to the user; the call below still runs, with a
            // null XML parameter.
            resultadoExamesInputResultadosExamesXmlTypeINOUT = new RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT(montaArquivoEnvioSolicitacao(st, hash, guiaSolicitacao, log));
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }

        //Atribui o valor do XML passado anteriormente
        resultadosExames.setHASHVARCHAR2IN(hash);
        // The same input object is reused by registroResultado, which keeps the hash and swaps
        // only the XML.
        resultadosExames.setRESULTADOSEXAMESXMLTYPEINOUT(resultadoExamesInputResultadosExamesXmlTypeINOUT);
        try {

            // The reply is stored so getRetornoSolicitacao and getRetornoEnvioResultado expose it.
            // A RemoteException becomes an exception labelled with the sending step, leaving the
            // status icon as it was.
            this.retornoSolicitacao = proxy.RESULTADOSEXAMES(resultadosExames);
            setRetornoSolicitacao(this.retornoSolicitacao);

        } catch (RemoteException ex) {
            throw montaExcecao(new Exception(), log, ex.getMessage(), PROCESSO_ENVIA_RESULTADO);
        }
        
        finalizaStatusAguardandoWS(pelaThread);
        
        //Realiza a validação do retorno da solicitação
        boolean isSolicitado = validarRetornoSolicitacao(st, log, this.retornoSolicitacao, proxy, pelaThread, isPrecoProMetodologia);
        // validarRetornoSolicitacao throws on every terminal outcome. It returns true when the
        // service accepts the solicitation and false for an unrecognised code, in which case no
        // registration is sent.
        if (isSolicitado) {
            registroResultado(st, log, hash, proxy, guiaEnvioResultado, resultadosExames, pelaThread, isPrecoProMetodologia);
        }
    }

    public boolean verificarRetificacao(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        boolean isRetificacao = false;
        try {
            // Delegates to ExameRequisicaoService with the row's filial, request, exam and
            // material; a database error becomes an exception labelled with the sending step.
            isRetificacao = new ExameRequisicaoService().getExameModificadoRetificado(log.getCodigoFilial(), log.getCodigoRequisicao(), log.getCodigoExame(), log.getCodigoMaterial());
        } catch (SQLException ex) {
            throw montaExcecao(ex, log, "Não foi possível verificar se o resultado foi modificado/retificado.\n" + ex.getMessage(), PROCESSO_ENVIA_RESULTADO);
        }
        return isRetificacao;
    }
    
    private void registroResultado(Statement st, LogIntegracaoOperadora log, String hash, LAUDOSBindingStub proxy, Guia[] guiaEnvioResultado, RESULTADOSEXAMESInput resultadosExames, boolean pelaThread, boolean isPrecoPorMetodologia) throws IntegracaoOperadoraException, SQLException {
        // Second call of the flow: builds the registration XML with results and PDF, sends it with
        // the input prepared by enviarResultado and stores the reply in retornoEnvioResultado.
        try {
            iniciaStatusAguardandoWS(pelaThread);
            
            RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT resultadoExamesInputResultadosExamesXmlTypeINOUT = new RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT(montaArquivoRegistroResultado(hash, guiaEnvioResultado));
            resultadosExames.setRESULTADOSEXAMESXMLTYPEINOUT(resultadoExamesInputResultadosExamesXmlTypeINOUT);

            setRetornoEnvioResultado(proxy.RESULTADOSEXAMES(resultadosExames));
            
            finalizaStatusAguardandoWS(pelaThread);

        } catch (Exception e) {
            // Any failure, XML parsing errors included, is written to the row's return text and
            // committed before rethrowing, so the cause stays visible on the row; if storing it
            // fails, a rollback runs instead.
            try {
                atualizarMensagemRetorno(st, log, "Não foi possível enviar comando de solicitação de envio.\n" + e.getMessage());
                st.getConnection().commit();
            } catch (SQLException | IntegracaoOperadoraException ex) {
                rollback(st, "Não foi possível armazenar o comando de solicitação de envio.\n" + e.getMessage(), log);
            }
            throw montaExcecao(e, log, "Não foi possível enviar comando de solicitação de envio.\n" + e.getMessage(), PROCESSO_ENVIA_RESULTADO);
        }
        // Validation reads the field set through setRetornoEnvioResultado above.
        validarRetornoSolicitacaoEnvioResultado(st, log, this.retornoEnvioResultado, pelaThread, proxy, isPrecoPorMetodologia);
    }
    
    private void validarRetornoSolicitacaoEnvioResultado(Statement st, LogIntegracaoOperadora log, RESULTADOSEXAMESOutput retornoResultado, boolean pelaThread, LAUDOSBindingStub proxy, boolean isPrecoPorMetodologia) throws IntegracaoOperadoraException, SQLException  {
        
        String codigoRetorno = null;
        String[] msgRetorno = null;
        String acao = null;
        String hashInvalido = null;

        // Each returned element is read as a string and searched for ns1-prefixed tags; a later
        // non-empty element overwrites the values taken from an earlier one. When the reply is not
        // a success, a non-empty ns1:Mensagem is thrown as is, as the invalid-hash case.
        for (MessageElement mE : retornoResultado.getRESULTADOSEXAMES().get_any()) {
            try{
                String mensagemRetorno = mE.getAsString();
                if (!Funcoes.textoVazio(mensagemRetorno)) {
                    acao = StringUtil.getValor(mensagemRetorno, "ns1:Acao");
                    codigoRetorno = StringUtil.getValor(mensagemRetorno, "ns1:CodigoRetorno");
                    msgRetorno = StringUtil.getValores(mensagemRetorno, "ns1:MensagemRetorno");
                    hashInvalido = StringUtil.getValor(mensagemRetorno, "ns1:Mensagem");
                }
            } catch (Exception e){
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            }
        }
        
        //Sem código de retorno e com mensagem OK: resultado registrado
        if (Funcoes.textoVazio(codigoRetorno) && msgRetorno != null && msgRetorno.length > 0 && msgRetorno[0].equalsIgnoreCase("OK")) {
            // Success means no code and a first message of "OK". The row is marked exported and
            // its return text written from the empty code. The method then throws "RESULTADO
            // ENVIADO COM SUCESSO" from the thread, or "<acao> OK" in resend mode, so the outcome
            // reaches the caller's list.
            marcaLogExportadoComCommit(st, log);
            atualizarMensagemRetornoComCommit(st, log, codigoRetorno);
            if(pelaThread){
                throw montaExcecao(new Exception(), log, "RESULTADO ENVIADO COM SUCESSO", PROCESSO_ENVIA_RESULTADO);
            }
            else{
                throw montaExcecao(new Exception(), log, acao + " OK", PROCESSO_ENVIA_RESULTADO);
            }
        } else if (!Funcoes.textoVazio(hashInvalido)){
            // <editor-fold defaultstate="collapsed" desc="Hash inválido">
            throw montaExcecao(new Exception(), log, hashInvalido, PROCESSO_ENVIA_RESULTADO);
            // </editor-fold>
        } else if (!Funcoes.textoVazio(codigoRetorno)) {
            // <editor-fold defaultstate="collapsed" desc="Erros de validação">

            //Exame não encontrado
            if(codigoRetorno.equalsIgnoreCase(GUIA_EXAME_NAO_ENCONTRADO)) {
                // Rows rejected with situation "R" keep eio_exportado false, so the next batch
                // loads them again. A code missing from this chain falls through, and the method
                // returns normally without touching the row.
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "EXAME NÃO ENCONTRADO");
                throw montaExcecao(new Exception(), log, "EXAME NÃO ENCONTRADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Registro não solicitado
            } else if (codigoRetorno.equalsIgnoreCase(REGISTRO_NAO_SOLICITADO)) {
                // Unlike the neighbouring cases, no return text is stored for this code.
                atualizarSituacaoComCommit(st, log, "R");
                throw montaExcecao(new Exception(), log, "REGISTRO NÃO SOLICITADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Registro não autorizado
            } else if(codigoRetorno.equalsIgnoreCase(REGISTRO_NAO_AUTORIZADO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "REGISTRO NÃO AUTORIZADO");
                throw montaExcecao(new Exception(), log, "REGISTRO NÃO AUTORIZADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Resultado já registrado
            } else if (codigoRetorno.equalsIgnoreCase(RESULTADO_JA_REGISTRADO_ENVIOREGISTRO)) {
                // An already registered result counts as done: the row is marked exported and the
                // second message, when present, is stored. With messages {"X","Y"} the stored text
                // is "Y"; with {"X"} it is "X".
                marcaLogExportadoComCommit(st, log);
                atualizarMensagemRetornoComCommit(st, log, msgRetorno.length > 1 ? msgRetorno[1] : msgRetorno[0]);
                throw montaExcecao(new Exception(), log, "RESULTADO JÁ REGISTRADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Retificação - exame não encontrado
            } else if (codigoRetorno.equalsIgnoreCase(GUIA_EXAME_NAO_ENCONTRADO_REGISTRORETIFICACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                // The service's first message is stored with a RETIFICAÇÃO prefix, while the
                // thrown text is fixed.
                atualizarMensagemRetornoComCommit(st, log, "RETIFICAÇÃO - " + msgRetorno[0]);
                throw montaExcecao(new Exception(), log, "EXAME NÃO ENCONTRADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Retificação - Solicitação retificação não solicitada, neste caso o sistema vai tentar solicitar os resultados novamente.
            } else if (codigoRetorno.equalsIgnoreCase(RETIFICACAO_NAO_SOLICITADA_REGISTRORETIFICACAO)) {
                // Restarts the whole flow as a retification: data is reread, both guides are
                // rebuilt and two more calls are made. Any exception from that attempt propagates
                // from here.
                enviarResultado(st, log, hash, proxy, true, pelaThread, isPrecoPorMetodologia);
            
            //Retificação - Registro não autorizado
            } else if (codigoRetorno.equalsIgnoreCase(RETIFICACAO_NAO_AUTORIZADA_REGISTRORETIFICACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "RETIFICAÇÃO NÃO AUTORIZADA");
                throw montaExcecao(new Exception(), log, "RETIFICAÇÃO NÃO AUTORIZADA", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Retificação - Retificação já registrada
            } else if (codigoRetorno.equalsIgnoreCase(RETIFICACAO_JA_REGISTRADA_REGISTRORETIFICACAO)) {
                // Same handling as an already registered result, applied to a retification.
                marcaLogExportadoComCommit(st, log);
                atualizarMensagemRetornoComCommit(st, log, msgRetorno.length > 1 ? msgRetorno[1] : msgRetorno[0]);
                throw montaExcecao(new Exception(), log, "RETIFICAÇÃO JÁ REGISTRADA", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            }
            // </editor-fold>
        } else {
            // Reached when the reply had no code, no hash message and no "OK" as its first
            // message, e.g. an empty reply.
            throw montaExcecao(new Exception(), log, "Não foi possível obter uma mensagem de retorno do webservice.", PROCESSO_ENVIA_RESULTADO);
        }
    }
            
    private boolean validarRetornoSolicitacao(Statement st, LogIntegracaoOperadora log, RESULTADOSEXAMESOutput retornoSolicitacao, LAUDOSBindingStub proxy, boolean pelaThread, boolean isPrecoPorMetodologia) throws IntegracaoOperadoraException, SQLException {
        // Here every CodigoRetorno and MensagemRetorno value of an element is kept as an array,
        // because the solicitation reply may list several.
        String codigoRetorno[] = null;
        String[] msgRetorno = null;
        String acao = null;
        String hashInvalido = "";
        
        // As in the registration check, a later non-empty element replaces earlier values.
        // hashInvalido starts as "", so it becomes non-empty only when the service sends
        // ns1:Mensagem.
        for (MessageElement mE : retornoSolicitacao.getRESULTADOSEXAMES().get_any()) {
            try{
                String mensagemRetorno = mE.getAsString();
                if (!Funcoes.textoVazio(mensagemRetorno)) {
                    codigoRetorno = StringUtil.getValores(mensagemRetorno, "ns1:CodigoRetorno");
                    msgRetorno = StringUtil.getValores(mensagemRetorno, "ns1:MensagemRetorno");
                    acao = StringUtil.getValor(mensagemRetorno, "ns1:Acao");
                    hashInvalido = StringUtil.getValor(mensagemRetorno, "ns1:Mensagem");
                }
            } catch (Exception e){
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            }
        }
        
        //Apenas para mostrar a mensagem retornada no erro tela
        String novoRetornoOK = "";
        String mensagemCompleta = "";
        boolean acheiOK = false;
        // A null message array is treated as empty. acheiOK becomes true once any message equals
        // "OK" and stays true. mensagemCompleta joins all messages with commas, e.g.
        // {"OK","AVISO"} gives "OK,AVISO".
        for (String s: msgRetorno == null ? new String[0] : msgRetorno) {
            if (s.equalsIgnoreCase("OK")) {
                novoRetornoOK = s;
                acheiOK = true;
            } else if (!Funcoes.textoVazio(novoRetornoOK) && !s.equalsIgnoreCase(RESULTADO_JA_REGISTRADO_ENVIOSOLICITACAO)) {
                novoRetornoOK = "";
            }
            if (!Funcoes.textoVazio(mensagemCompleta)) {
                mensagemCompleta += ",";
            }
            mensagemCompleta += s;
        }
        //Prioriza o código de solicitação já efetuada; senão usa o último código retornado
        String novoCodigoRetorno = null;
        
        // The code for an already made solicitation wins wherever it appears; otherwise the last
        // code is used. {"20011","30011","20013"} gives 30011, and {"20011","20013"} gives 20013.
        if(codigoRetorno!=null){
            for(String s : codigoRetorno){
                if(s.equalsIgnoreCase(SOLICITACAO_JA_EFETUADA)){
                    novoCodigoRetorno = s;
                    break;
                }else{
                    novoCodigoRetorno = s;
                }
            }
        }

        // Accepted when an "OK" was seen and either there were no codes or the chosen code is
        // 30012. The stored text is the action plus all messages, e.g. "X - OK". An "OK" with any
        // other code falls to the checks below.
        if (acheiOK && 
                ((!Funcoes.textoVazio(novoCodigoRetorno) && novoCodigoRetorno.equalsIgnoreCase(RESULTADO_JA_REGISTRADO_ENVIOSOLICITACAO)) ||
                        codigoRetorno == null || codigoRetorno.length ==0)
                ) {
                atualizarMensagemRetornoComCommit(st, log, acao + " - " + mensagemCompleta);
                return true;
            
        } else if(!Funcoes.textoVazio(hashInvalido)){
            // <editor-fold defaultstate="collapsed" desc="Hash inválido">
            throw montaExcecao(new Exception(), log, hashInvalido, PROCESSO_SOLICITA_ENVIO_RESULTADO);
            // </editor-fold>
        } else if (novoCodigoRetorno != null) {
                
            //Validação de retorno da SOLICITAÇÃO
            if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_CARTA_VALIDAO)) {
                // The validation letter case stores and reports the service's first message
                // instead of a fixed text.
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, msgRetorno[0]);
                throw montaExcecao(new Exception(), log, msgRetorno[0], PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_GUIA_NUMERO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "GUIA INVÁLIDA");
                throw montaExcecao(new Exception(), log, "GUIA INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_GUIA_CNPJLABORATORIO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "CNPJ DO LABORATORIO INVÁLIDO");
                throw montaExcecao(new Exception(), log, "CNPJ DO LABORATORIO INVÁLIDO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_GUIA_CARTEIRABENEFICIARIO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "CARTEIRA DO BENEFICIÁRIO INVÁLIDA");
                throw montaExcecao(new Exception(), log, "CARTEIRA DO BENEFICIÁRIO INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_GUIA_ATENDIMENTO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "DATA DE ATENDIMENTO INVÁLIDO");
                throw montaExcecao(new Exception(), log, "DATA DE ATENDIMENTO INVÁLIDO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAME_ACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "AÇÃO INVÁLIDA");
                throw montaExcecao(new Exception(), log, "AÇÃO INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAME__CODIGO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "CÓDIGO EXAME INVÁLIDO");
                throw montaExcecao(new Exception(), log, "CÓDIGO EXAME INVÁLIDO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                
            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAME_QUANTIDADE)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "QUANTIDADE INVÁLIDA");
                throw montaExcecao(new Exception(), log, "QUANTIDADE INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);

            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAME_LIBERACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "DATA LIBERAÇÃO INVÁLIDA");
                throw montaExcecao(new Exception(), log, "DATA LIBERAÇÃO INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);

            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAMEREALIZADO_CODIGO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "CÓDIGO EXAME INVÁLIDO");
                throw montaExcecao(new Exception(), log, "CÓDIGO EXAME INVÁLIDO", PROCESSO_SOLICITA_ENVIO_RESULTADO);

            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_EXAMEREALIZADO_REALIZACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "DATA REALIZAÇÃO INVÁLIDA");
                throw montaExcecao(new Exception(), log, "DATA REALIZAÇÃO INVÁLIDA", PROCESSO_SOLICITA_ENVIO_RESULTADO);

            } else if(novoCodigoRetorno.equalsIgnoreCase(VALIDACAO_RESULTADO_TIPODADO)) {
                atualizarSituacaoComCommit(st, log, "R");
                atualizarMensagemRetornoComCommit(st, log, "TIPO DADO INVÁLIDO");
                throw montaExcecao(new Exception(), log, "TIPO DADO INVÁLIDO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Retificação - exame não encontrado
            } else if (novoCodigoRetorno.equalsIgnoreCase(GUIA_EXAME_NAO_ENCONTRADO_ENVIORETIFICACAO)) {
                atualizarSituacaoComCommit(st, log, "R");
                // The service's first message is stored with a RETIFICAÇÃO prefix, as in the
                // registration check.
                atualizarMensagemRetornoComCommit(st, log, "RETIFICAÇÃO - " + msgRetorno[0]);
                throw montaExcecao(new Exception(), log, "EXAME NÃO ENCONTRADO", PROCESSO_SOLICITA_ENVIO_RESULTADO);
            
            //Solicitação de retificação já efetuada
            } else if (novoCodigoRetorno.equalsIgnoreCase(SOLICITACAO_JA_EFEUTADA_ENVIORETIFICACAO)) {
                // A retification already solicited lets the caller go straight to registration.
                return true;
                
            //Retificação de resultado não registrado. Neste caso deve ser reenviado a solicitação
            } else if (novoCodigoRetorno.equalsIgnoreCase(RESULTADO_NAO_REGISTRADO_ENVIORETIFICACAO)) {
                // The service reports nothing to retify, so the flow restarts as a first send;
                // when that returns, execution falls through to the false return below.
                enviarResultado(st, log, hash, proxy, false, pelaThread, isPrecoPorMetodologia);
            
            } else if (novoCodigoRetorno.equalsIgnoreCase(RESULTADO_JA_REGISTRADO_ENVIOSOLICITACAO)) {
                // Without an "OK", 30012 still marks the row exported. The status text comes from
                // the second message when present, otherwise from the first.
                marcaLogExportadoComCommit(st, log);
                if (msgRetorno.length > 1) {//Possui a informação do código de status na Array no intervalo 1
                    atualizarMensagemRetornoComCommit(st, log, msgRetorno[1]);
                    throw montaExcecao(new Exception(), log, "A solicitação de envio foi recusada. Situação retornada = \"" + msgRetorno[1] + "\".", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                } else {//Não está trazendo a informação do código de status na Array
                    atualizarMensagemRetornoComCommit(st, log, msgRetorno[0]);
                    throw montaExcecao(new Exception(), log, "A solicitação de envio foi recusada. Situação retornada = \"" + msgRetorno[0] + "\".", PROCESSO_SOLICITA_ENVIO_RESULTADO);
                }
                
            } else if (novoCodigoRetorno.equalsIgnoreCase(SOLICITACAO_JA_EFETUADA)) {
                // Solicitation already made, so registration proceeds.
                return true;
                
            }
            // For any other code the status icon is reset and false is returned, with no database
            // update in this method.
            finalizaStatusAguardandoWS(pelaThread);
            return false;
            
        } else {
            // No code, no hash message and no accepted "OK": the reply could not be interpreted.
            throw montaExcecao(new Exception(), log, "Não foi possível obter uma mensagem de retorno do webservice.", PROCESSO_SOLICITA_ENVIO_RESULTADO);
        }
    }
    
    /**
     * Monta o arquivo em formato de texto (XML) para solicitação de envio de resultado.
     * Este método pode disparar uma exceção do tipo XMLStringBuilderException. 
     * Isto ocorre quando há tentativa de fechar uma tag que não foi aberta durante o processo.
     * 
     * @param guiaSolicitacao Array de Guia para solicitar o envio do resultado.
     * @throws XMLStringBuilderException 
     * @return MensageElement[] - Array que possui todas as tags necessárias para solicitação de envio de arquivo de resultado. 
     * @throws evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException 
     */
    private MessageElement[] montaArquivoEnvioSolicitacao(Statement st, String paramLogin, Guia[] guiaSolicitacao, LogIntegracaoOperadora log) throws XMLStringBuilderException, IntegracaoOperadoraException, SQLException {
        //Declara as variáveis (variáveis existentes dentro do XMLStringBuilder)
        XMLStringBuilder xml = new XMLStringBuilder();

        //Monta as tags das guias e dos exames, já atribuindo os valores
        try {
            // Required fields pass through verificaCampoObrigatorio, which marks the row "R",
            // stores "<tag> deve ser informado." and throws on empty values; that exception is
            // rewrapped here with the solicitation step. CnsBeneficiario is optional.
            xml.abrir("Guias");
                for (Guia g : guiaSolicitacao) {
                    xml.abrir("Guia");
                        xml.escrever("Numero", verificaCampoObrigatorio(st, "Guia/Numero", g.getNumero(), log));
                        xml.escrever("CnpjLaboratorio", verificaCampoObrigatorio(st, "Guia/cnpjLaboratorio", g.getCnpjLaboratorio(), log));
                        xml.escrever("CarteiraBeneficiario", verificaCampoObrigatorio(st, "Guia/carteiraBeneficiario", g.getCarteiraBeneficiario(), log));
                        xml.escrever("CnsBeneficiario", g.getCnsBeneficiario());
                        xml.escrever("Atendimento", getData(g.getAtendimento()));
                        xml.abrir("Exames");
                            for (Exame e : g.getExames()) {
                                xml.abrir("Exame");
                                    // Quantity is always 1, as set in montaExames.
                                    xml.escrever("Acao", e.getAcao().toString());
                                    xml.escrever("Quantidade", e.getQuantidade().toString());
                                    xml.escrever("Codigo", verificaCampoObrigatorio(st, "Exame/Codigo", e.getCodigo(), log));
                                    xml.escrever("Descricao", verificaCampoObrigatorio(st, "Exame/Descricao", e.getDescricao(), log));
                                    xml.escrever("Liberacao", verificaCampoObrigatorio(st, "Exame/Data Liberacao", getData(e.getLiberacao()), log));
                                xml.fechar("Exame");
                            }
                        xml.fechar("Exames");
                    xml.fechar("Guia");
                xml.fechar("Guias");
            }
        } catch (IntegracaoOperadoraException e) {
            throw montaExcecao(new Exception(), log, e.getMensagemErro(), PROCESSO_SOLICITA_ENVIO_RESULTADO);
        }
        
        //Remove os acentos da string XML feita acima.
        String novoXml = StringUtil.removerAcentos(xml.toString());
        
        //Atribui em elementos de MessageElements a versão XML feita acima
        MessageElement[] messageElement = new MessageElement[1];
        Document XMLDoc = null;

        try {

            // DOCTYPE declarations are refused, so the parser never resolves entities declared
            // inside the text. A parse failure is only shown and leaves the single array slot
            // null.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            XMLDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(novoXml)));

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());

        }
        
        if(XMLDoc!=null){

            Element element = XMLDoc.getDocumentElement();
            // The root element of the built XML is wrapped as the one MessageElement sent in the
            // XML parameter.
            messageElement[0] = new MessageElement(element);
            
        }

        //Retorna o message element
        return messageElement;
    }

    private String verificaCampoObrigatorio(Statement st, String tag, String dado, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {
         // Returns the value unchanged when it is not empty, so it can be used inline while each
         // tag is written.
         if (Funcoes.textoVazio(dado)) {
            atualizarSituacaoComCommit(st, log, "R");
            atualizarMensagemRetornoComCommit(st, log, tag + " deve ser informado.");
            throw new IntegracaoOperadoraException(new Exception(), tag + " deve ser informado.", 
                                                PROCESSO_SOLICITA_ENVIO_RESULTADO, log);
        }
         return dado;
    }
    
    /**
     * Processa o Calendar passado e retorna uma String no formato yyyy-MM-dd
     * @param c
     * @return 
     */
    private String getData(Calendar c) {
        // Formats with slashes and then swaps them for hyphens, giving a four-digit year, a
        // two-digit month and a two-digit day separated by "-".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String data = simpleDateFormat.format(c.getTime());
        
        data = data.replace("/", "-");
        return data;
    }
    
    /**
     * Same layout as the solicitation file plus ExamesRealizados, each with Laudo (the Base64
     * PDF), FormatoLaudo and Resultados. No required-field checks run here, because the
     * solicitation build already checked guides built from the same rows.
     */
    private MessageElement[] montaArquivoRegistroResultado(String hash, Guia[] guiaSolicitacao) throws XMLStringBuilderException, SAXException, IOException, ParserConfigurationException {
        //Declara as variáveis (variáveis existentes dentro do XMLStringBuilder)
        XMLStringBuilder xml = new XMLStringBuilder();

        //Monta as tags das guias, exames e resultados, já atribuindo os valores
        xml.abrir("Guias");
        for (Guia g : guiaSolicitacao) {
            xml.abrir("Guia");
            xml.escrever("Numero", g.getNumero());
            xml.escrever("CnpjLaboratorio", g.getCnpjLaboratorio());
            xml.escrever("CarteiraBeneficiario", g.getCarteiraBeneficiario());
            xml.escrever("CnsBeneficiario", g.getCnsBeneficiario());
            xml.escrever("Atendimento", getData(g.getAtendimento()));
            xml.abrir("Exames");
            for (Exame e : g.getExames()) {
                xml.abrir("Exame");
                xml.escrever("Acao", e.getAcao().toString());
                xml.escrever("Quantidade", e.getQuantidade().toString());
                xml.escrever("Codigo", e.getCodigo());
                xml.escrever("Descricao", e.getDescricao());
                xml.escrever("Liberacao", getData(e.getLiberacao()));
                xml.abrir("ExamesRealizados");
                for (ExameRealizado eR : e.getExamesRealizados()) {
                    xml.abrir("ExameRealizado");
                    xml.escrever("Codigo", eR.getCodigo());
                    xml.escrever("Descricao", eR.getDescricao());
                    xml.escrever("Realizacao", getData(eR.getRealizacao()));
                    xml.escrever("Laudo", eR.getLaudo());
                    xml.escrever("FormatoLaudo", eR.getFormatoLaudo().getValue());
                    xml.abrir("Resultados");
                    for (Resultado r : eR.getResultados()) {
                        xml.abrir("Resultado");
                        // Result texts go through preencheCData before being written; TipoDado and
                        // FormatoLaudo are written as their enum values.
                        xml.escrever("Descricao", StringUtil.preencheCData(r.getDescricao()));
                        xml.escrever("Valor", StringUtil.preencheCData(r.getValor()));
                        xml.escrever("UnidadeMedida", StringUtil.preencheCData(r.getUnidadeMedida()));
                        xml.escrever("ValorReferencia", StringUtil.preencheCData(r.getValorReferencia()));
                        xml.escrever("TipoDado", r.getTipoDado().getValue());
                        xml.fechar("Resultado");
                    }
                    xml.fechar("Resultados");
                    xml.fechar("ExameRealizado");
                }
                xml.fechar("ExamesRealizados");
                xml.fechar("Exame");
            }
            xml.fechar("Exames");
            xml.fechar("Guia");
            xml.fechar("Guias");
        }

        //Remove os acentos da string XML feita acima.
        String novoXml = StringUtil.removerAcentos(xml.toString());
        
        //Atribui em elementos de MessageElements a versão XML feita acima
        MessageElement[] messageElement = new MessageElement[1];
        Document XMLDoc = null;

        try {

            // Only SAXException is caught here. IOException and ParserConfigurationException
            // propagate to registroResultado, which stores them on the row.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            XMLDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(novoXml)));

        } catch (SAXException e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());

        }
        
        if(XMLDoc!=null){

            Element element = XMLDoc.getDocumentElement();

            messageElement[0] = new MessageElement(element);
            
        }

        //Retorna o message element
        return messageElement;
    }
    
    /**
     * Método que busca os logs da integração na tabela EXPORTAINTEGRACAOOPERADORA de acordo com o codigo do convenio passada por parâmetro.
     * 
     * @param st 
     * @param codigoConvenio
     * @return ArrayList<LogIntegracaoOperadora> - Array de LogIntegracaoOperadora
     * @throws IntegracaoOperadoraException 
     */
    private ArrayList<LogIntegracaoOperadora> getLogsIntegracao(Statement st, int codigoConvenio) throws IntegracaoOperadoraException {
        
        // Optional filter: if a file named upy.evtevex exists in the user's home, a 10-character
        // content such as a yyyy-MM-dd date keeps rows from that date on, while any other content
        // is appended to the WHERE clause as SQL text.
        boolean usarData = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"upy.evtevex");
        String data = "";
        String x;
        try {
            if (usarData) {
                x = StringUtil.lerArquivoTexto(System.getProperty("user.home")+System.getProperty("file.separator")+"upy.evtevex");
                if (!Funcoes.textoVazio(x)) {
                    if (x.length() == 10) {
                        data = " and cast(eio_datahora as date) >= '" + x + "' ";
                    } else {
                        data = x;
                    }
                }
            }
        } catch (Exception e) {
            // A failure reading the file is shown, and the query then runs without the filter.
            Funcoes.mensagem(null, "Não foi possível validar o filtro de data.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
        }
        
        //Inialização da variável que conterá a árvore SQL <p> 
        StringBuilder buf = new StringBuilder();
        
        //Realiza a marcação dos campos necessários na query de busca.
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,eio_codigo as codigoLog ");
        buf.append("       ,eio_operacao as operacao ");
        buf.append("       ,pac_codigo   as codigoPaciente");
        buf.append("       ,eio_tipooperacao as tipoOperacao ");
        buf.append("       ,eio_retorno as retorno");
        // COALESCE turns a null situation into "", so callers can call equals on it.
        buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
        buf.append("   from exportaintegracaooperadora ");
        // Only unsent rows of this agreement are loaded, in eio_codigo order.
        buf.append("  where eio_exportado = false ");
        buf.append("    and con_codigo = ").append(codigoConvenio);
        if (usarData && !Funcoes.textoVazio(data)) {
            buf.append(data);
        }
        buf.append("  order by eio_codigo ");

        ResultSet rs = null;

        //Executa a query de busca
        try {
            rs = st.executeQuery(buf.toString());

            ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();

            //Verifica se há uma linha na query
            if (rs == null || !rs.next()) {
                // An empty result yields null rather than an empty list; callers test for null.
                return null;
            } else {
                boolean erroEncontrado = false;
                do {
                    Integer codigoFilial = rs.getInt("codigoFilial");
                    Long codigoLog = rs.getLong("codigoLog");
                    String tipoOperacao = rs.getString("tipoOperacao");
                    String retorno = rs.getString("retorno");
                    String situacao = rs.getString("situacao");
                    String codigoPaciente = rs.getString("codigoPaciente");
                    
                    String operacao = rs.getString("operacao");
                    // The keys come from the XML written by insereIntegracaoOperadora. A missing
                    // or non-numeric codreq or codmat throws NumberFormatException, which this
                    // method does not catch.
                    Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));
                    String codigoExame = StringUtil.getValor(operacao, "codexa");
                    Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));
                    
                    // The agreement code comes from the method argument, not from the row.
                    listaLogs.add(new LogIntegracaoOperadora(codigoFilial, codigoLog, codigoRequisicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, operacao, retorno, situacao, Integer.valueOf(codigoConvenio)));
                } while (rs.next());
                return listaLogs;
            }
        } catch (SQLException e) {
            throw montaExcecao(e, null, "Não foi possível buscar os logs de integração.\n" + e.getMessage(), PROCESSO_BUSCA_LOGS);
        }
    }
    
    /**
     * Monta uma exceção padrão com um LogIntegracaoOperadora, descrição e um processo onde ocorreu o erro.
     * 
     * @param e Exception
     * @param log LogIntegracaoOperadora
     * @param mensagemErro Descrição
     * @param nomeProcesso Processo
     * @return IntegracaoOperadoraException 
     */
    private IntegracaoOperadoraException montaExcecao(Exception e, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
        // Builds "STEP :: message" plus the row keys. Step "enviando resultado", message "Exame
        // removido da requisição." and a row with filial 1, request 10, exam GLI and material 2
        // give "ENVIANDO RESULTADO :: Exame removido da requisição." followed by "DADOS DO LOG:
        // filial = 1, requisição = 10, exame = GLI, material = 2.".
        StringBuilder buf = new StringBuilder();
        if (nomeProcesso != null) {
            buf.append(nomeProcesso.toUpperCase());
        }
        if (mensagemErro != null) {
            buf.append(" :: ").append(mensagemErro);
        }
        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
            buf.append(", exame = ").append(log.getCodigoExame()).append(", material = ").append(log.getCodigoMaterial()).append(".");
        }
        
        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(e, buf.toString(), nomeProcesso, log);
        // Copying the cause's stack trace makes the exception point to where that cause was
        // created, which for new Exception() is the line that called montaExcecao.
        if (e != null) {
            novaExcecao.setStackTrace(e.getStackTrace());
        }
        return novaExcecao;
    }
    
    /**
     * Imprime a mensagem no console.
     * 
     * @param mensagem 
     */
    private void debug(String mensagem) {
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
    }
    
    /**
     * Realiza o login do laboratório no webservice do UPY, retornando um hash e dando uma exceção caso 
     * algum parâmetro essencial esteja faltando.
     * 
     * @param proxyWebservice
     * @param isThread Quando true, atualiza o status da integração na tela
     * @return Hash retornado pelo webservice
     * @throws IntegracaoOperadoraException caso algum parâmetro essencial esteja faltando ou o login falhe.
     */
    public String realizaLogin(LAUDOSPortTypeProxy proxyWebservice, boolean isThread) throws IntegracaoOperadoraException {
        
        // Checked in this order, and the first missing value throws, unlike
        // configuraIntegracaoOperadora, which collects all of them.
        if (Funcoes.textoVazio(codigoLoginConfiguracao)) {
            throw montaExcecao(new Exception(), null, "O código de login não foi informado.", PROCESSO_LOGIN);
        } else if (Funcoes.textoVazio(this.senhaLoginConfiguracao)) {
            throw montaExcecao(new Exception(), null, "A senha de login não foi informada.", PROCESSO_LOGIN);
        } else if (Funcoes.textoVazio(this.codigoAutenticacaoConfiguracao)) {
            throw montaExcecao(new Exception(), null, "O código de autenticação não foi informado.", PROCESSO_LOGIN);
        } else if (Funcoes.textoVazio(this.senhaAutenticacaoConfiguracao)) {
            throw montaExcecao(new Exception(), null, "A senha de autenticaçãoautenticação não foi informada.", PROCESSO_LOGIN);
        } else if (Funcoes.textoVazio(this.webService)) {
            throw montaExcecao(new Exception(), null, "O Web Service não foi informado.", PROCESSO_LOGIN);
        }

        try {
            
            iniciaStatusAguardandoWS(isThread);

            //Realiza parte do processo de login, atribuindo o login e a senha nos dados de LOGINInput
            LOGINInput login = new LOGINInput();
            login.setUSUARIOVARCHAR2IN(this.codigoLoginConfiguracao);
            login.setSENHAVARCHAR2IN(this.senhaLoginConfiguracao);

            //Cria o proxy do LAUDOSBindingStub, que é importante para realizar os processo de login, envio de solicitação e
            //outros futuros serviços
            LAUDOSBindingStub proxy = new LAUDOSBindingStub();
            proxy._setProperty(Stub.USERNAME_PROPERTY, this.codigoAutenticacaoConfiguracao);
            proxy._setProperty(Stub.PASSWORD_PROPERTY, this.senhaAutenticacaoConfiguracao);
            proxy._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, this.webService.replace("?wsdl", "/"));

            proxy.setUsername(this.codigoAutenticacaoConfiguracao);
            proxy.setPassword(this.senhaAutenticacaoConfiguracao);

            // LOGINVALIDO is compared with "true" ignoring case, so "TRUE" is accepted and any
            // other text refused. A null value raises an exception that the catch below wraps.
            LOGINOutput retornoLogin = proxy.LOGIN(login);

            finalizaStatusAguardandoWS(isThread);
            
            //Caso o resultado seja false, significa que houve algum problema em realizar o login. Caso contrário, pega o hash e retorna.
            if (!retornoLogin.getLOGINVALIDO().equalsIgnoreCase("true")) {
                throw montaExcecao(new Exception(), null, "O login foi recusado pelo webservice.", PROCESSO_LOGIN);
            } else {
                return retornoLogin.getHASH();
            }
        } catch (Exception e) {
            // Exceptions already built by montaExcecao pass through unchanged, so the login
            // refusal keeps its own message; anything else is wrapped with the login step.
            if (!(e instanceof IntegracaoOperadoraException)) {
                throw montaExcecao(e, null, e.getMessage(), PROCESSO_LOGIN);
            } else {
                throw (IntegracaoOperadoraException) e;
            }
        }
    }
    
    private void finalizaStatusAguardandoWS(boolean isThread) {
        // Shows the waiting icon and hint after a web service call, only for thread runs.
        if (isThread) {
            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_AGUARDANDO_WS);
            Laboratorio.setHintIntegracaoOperadora(this, HINT_AGUARDANDO_WS);
        }
    }
    
    private void iniciaStatusAguardandoWS(boolean isThread) {
        // Shows the executing icon and hint before a web service call, only for thread runs.
        if (isThread) {
            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
            Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
        }
    }
    
    /**
     * Monta a guia, com os seus exames, a partir do ResultSet dos dados para envio ao UPY.
     * 
     * @param rs ResultSet com as informações do laboratório e as informações do exame que vai ser montado
     * @return Guia
     */
    private Guia montaGuia(Statement st, ResultSet rs, LogIntegracaoOperadora log, boolean isRetificacao, boolean isConsulta) throws IntegracaoOperadoraException, SQLException {

        // The laboratory code must exist because it is sent as CnpjLaboratorio; a null cursor
        // means getDados found no row.
        if (Funcoes.textoVazio(this.codigoLaboratorioConfiguracao)) {
            throw montaExcecao(new Exception(), log, "O código do laboratório na operadora não foi informado.", PROCESSO_MONTA_LABORATORIO);
        } else if (rs == null) {
            throw montaExcecao(new Exception(), log, "Não foi possível montar os dados da guia (mensagem apresentada: ResultSet dos dados = NULL)", PROCESSO_MONTA_LABORATORIO);
        }

        String carteirinha = null;
        String guia = null;
        String cnsBeneficiario = null;
        
        // The attendance date is today at midnight, not a date taken from the request.
        Calendar dataAtendimento = Calendar.getInstance();
        dataAtendimento.set(dataAtendimento.get(Calendar.YEAR), (dataAtendimento.get(Calendar.MONTH)), dataAtendimento.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        
        // Read errors are ignored and leave null values; an empty guide is then caught below.
        try {
            carteirinha = rs.getString("carteirinha");
            // The card number loses dots, hyphens and spaces, e.g. "123.456-7 8" becomes
            // "12345678".
            carteirinha = StringUtil.limpaString(carteirinha, new String[]{".", "-", " "});
            cnsBeneficiario = rs.getString("cnsBeneficiario");
            guia = rs.getString("guiaExame");
        } catch (Exception e) {
            e.getMessage();
        }
        
        // guiaExame is the exam's own guide when it is non-blank, else the request's guide.
        // Without either, the row is rejected as "R" with the request number in the message.
        if (Funcoes.textoVazio(guia)) {
            atualizarSituacaoComCommit(st, log, "R");
            atualizarMensagemRetornoComCommit(st, log, "REQUISIÇÃO " + log.getCodigoRequisicao() + " NÃO POSSUI UMA GUIA VÁLIDA");
            throw montaExcecao(new Exception(), log, "REQUISIÇÃO " + log.getCodigoRequisicao() + " NÃO POSSUI UMA GUIA VÁLIDA", PROCESSO_MONTA_LABORATORIO);
        }
        
        return new Guia(guia, this.codigoLaboratorioConfiguracao, carteirinha, cnsBeneficiario, dataAtendimento, montaExames(st, rs, log, isRetificacao, isConsulta), null, null);

    }

    /**
     * Monta uma matriz de exames de acordo com as linhas do ResultSet passado por parâmetro.
     * 
     * @param rs ResultSet com a(s) requisições que deseja montar a estrutura
     * @param log LogIntegracaoOperadora com as informaçãos
     * @return Exame[]
     * @throws IntegracaoOperadoraException 
     */
    private Exame[] montaExames(Statement st, ResultSet rs, LogIntegracaoOperadora log, boolean isRetificacao, boolean isConsulta) throws IntegracaoOperadoraException {
        // Builds one Exame per cursor row, starting at the current one; the query can return more
        // than one row through its UNION. st2 is a separate statement for layout lookups, so the
        // cursor open on st stays usable.
        ArrayList<Exame> exames = new ArrayList<Exame>();
        Statement st2 = Conexao.getStatement();
        
        try {
            do {
                //Inicialização das variáveis
                String codigoProcedimento = null;
                String descricaoProcedimento = null;
                Integer quantidadeProcedimento = 1;
                // The release date defaults to now when the exam has no signing date.
                Calendar dataLiberacao = Calendar.getInstance();

                //Processo de conversão entre os dados vindos do ResultSet e as atribuições das variáveis
                try {
                    //Coleta o código do procedimento e a data
                    codigoProcedimento = rs.getString("ambExame");
                    // The AMB code is sent as Codigo with separators removed.
                    if (!Funcoes.textoVazio(codigoProcedimento)) {
                        codigoProcedimento = StringUtil.limpaString(codigoProcedimento, new String[]{",", ".", "/", "-", " ", "\\"});
                    }
                    if (rs.getDate("dataConferenciaExame") != null) {
                        dataLiberacao.setTime(rs.getDate("dataConferenciaExame"));
                    }
                    descricaoProcedimento = rs.getString("descricaoExame");
                    
                } catch (Exception e) {
                    throw montaExcecao(e, log, "Não foi possível montar os dados do exame.\n" + e.getMessage(), PROCESSO_MONTA_EXAME);
                }
                
                AcaoExame acao = null;
                // Action matrix: the solicitation sends SolicitacaoEnvio or
                // SolicitacaoRetificacao, the registration RegistroResultado or
                // RegistroRetificacao.
                if (isConsulta) {
                    acao = isRetificacao ? AcaoExame.SolicitacaoRetificacao : AcaoExame.SolicitacaoEnvio;
                } else {
                    acao = isRetificacao ? AcaoExame.RegistroRetificacao : AcaoExame.RegistroResultado;
                }
                
                //Na consulta não são montados os exames realizados
                ExameRealizado[] examesRealizados = isConsulta ? null : montaExamesRealizados(st, st2, rs, log, codigoProcedimento, descricaoProcedimento, dataLiberacao, isRetificacao, isConsulta);
                // Quantity is fixed at 1; the solicitation build leaves performed exams null.
                exames.add(new Exame(acao, quantidadeProcedimento, codigoProcedimento, descricaoProcedimento, dataLiberacao, examesRealizados, null, null));
            } while (rs.next());
            // Rewinds so the next guide build and later reads start again at the first row; this
            // needs the scroll-insensitive cursor that getDados opens.
            rs.first();
            
            Conexao.fecharStatement(st2);
        } catch (SQLException e) {
            throw montaExcecao(e, log, "Não foi possível montar a listagem de dados do exame.\n" + e.getMessage(), PROCESSO_MONTA_EXAME);
        }
        return exames.toArray(new Exame[exames.size()]);
    }
    
    /**
     * Monta o exame realizado da linha atual do ResultSet, com o laudo em PDF (Base64) e os resultados.
     * 
     * @param st Statement usada para atualizar o log
     * @param rs ResultSet que veio do método montaExames
     * @param codigoProcedimento Recebe do método montaExames
     * @param descricaoProcedimento Recebe do método montaExames
     * @param dataLiberacao Recebe do método montaExames
     * @return ExameRealizado[] contendo o exame realizado.
     * @throws IntegracaoOperadoraException 
     */
    private ExameRealizado[] montaExamesRealizados(Statement st, Statement st2, ResultSet rs, LogIntegracaoOperadora log, String codigoProcedimento, String descricaoProcedimento, Calendar dataLiberacao, boolean isRetificacao, boolean isConsulta) throws IntegracaoOperadoraException, SQLException {
        ArrayList<ExameRealizado> exames = new ArrayList<>();

        RetornoImpressaoResultados pdf = null;
        try {
            // Prints the result report for the current row's parent exam and material; any failure
            // stops the row with the report's error message.
            pdf = ImpressaoResultados.imprimirExames(null, null, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), true, true, null, new String[]{rs.getString("codigoExamePai")}, new String[]{rs.getString("codigoMaterialPai")}, true, null, true, true, null, true, "", true, false);
        } catch (Exception e) {
            throw montaExcecao(e, log, e.getMessage(), PROCESSO_MONTA_EXAME);
        }

        String pdfBinario = null;
        Resultado[] resultado = null;
        
        //Monta os resultados e converte o PDF do laudo em Base64
        if (!isConsulta) {
            resultado = montaResultado(st, st2, rs, log);
            if (pdf != null) {
                // The web PDF bytes become a Base64 string for the Laudo tag; without a report,
                // Laudo stays null.
                pdfBinario = Base64.encodeBase64String(pdf.getResultadoPdfWeb());
            }
        }
        
        // Exactly one performed exam per Exame, reusing the same code, description and release
        // date.
        ExameRealizado exameRealizado = new ExameRealizado(codigoProcedimento, descricaoProcedimento, dataLiberacao, pdfBinario, FormatoArquivoLaudo.PDF, resultado, null, null);
        
        //Dados finais do exame
        exames.add(exameRealizado);
        
        return exames.toArray(new ExameRealizado[exames.size()]);
    }

    /**
     * Método que retorna o array dos resultados baseando com base no resultado do campo resultado pego na busca realizada anteriormente.
     * Este método irá relaccionar o valor colocado no resultado dentro do sistema e o valor que vai ser escrito dentro do XML.
     * 
     * @param rs
     * @param log
     * @return
     * @throws IntegracaoOperadoraException
     * @throws SQLException  
     */
    private Resultado[] montaResultado(Statement st, Statement st2, ResultSet rs, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {
        //Inicialização das variáveis
        String idadePaciente = null;
        String codigoMetodologia = null;
        String numeroGuia = null;
        
        try {
            //Coleta a idade do paciente, a guia e a metodologia
            idadePaciente = rs.getString("idadePaciente");
            // Situation "N" marks problems in local data or configuration, as opposed to "R" for
            // rejections; both keep the row unsent.
            numeroGuia = rs.getString("guiaExame");
            codigoMetodologia = rs.getString("codigoMetodologia");

        } catch (Exception e) {
            atualizarSituacaoComCommit(st, log, "N");
            throw montaExcecao(e, log, "Não foi possível buscar a idade do paciente ou código da metodologia (erro interno).\n" + e.getMessage(), "linha");
        }
        
        // Parses the resultado column produced by pegaresultadoexame into field names and values,
        // which are looked up lowercased below; an empty map stops the row.
        Map<String,Object> mapaResultado = getMapaResultado(rs, log);
        if (mapaResultado == null || mapaResultado.size() == 0) {
            atualizarSituacaoComCommit(st, log, "N");
            atualizarMensagemRetornoComCommit(st, log, "Não há campos no resultado.");
            throw montaExcecao(new Exception(), log, "Não há campos no resultado.", PROCESSO_MONTA_LINHA);
        }
        
        // The field association comes from the agreement layout for the patient's age and the
        // exam's methodology; without it the row gets "N", with both values in the message.
        String xmlRelacionamentoLaudo = getXMLRelacionamentoLaudo(st, st2, rs, log);
        if (Funcoes.textoVazio(xmlRelacionamentoLaudo)) {
            atualizarSituacaoComCommit(st, log, "N");
            atualizarMensagemRetornoComCommit(st, log, "Não há associação de campos do laudo para a idade \"" + idadePaciente + "\" e metodologia \"" + codigoMetodologia + "\".");
            throw montaExcecao(new Exception(), log, "Não há associação de campos do laudo para a idade \"" + idadePaciente + "\" e metodologia \"" + codigoMetodologia + "\".", PROCESSO_MONTA_LINHA);
        }
        
        
        //Inicialização da array de linhas da configuração de resultado
        String[] linhas = StringUtil.getValores(xmlRelacionamentoLaudo, "linha");
        // Each linha element becomes one Resultado, in the same order.
        if (linhas == null || linhas.length == 0) {
            atualizarSituacaoComCommit(st, log, "N");
            atualizarMensagemRetornoComCommit(st, log, "Não há configurações na associação de campos do laudo para a idade \"" + idadePaciente + "\" e metodologia \"" + codigoMetodologia + "\".");
            throw montaExcecao(new Exception(), log, "Não há configurações na associação de campos do laudo para a idade \"" + idadePaciente + "\" e metodologia \"" + codigoMetodologia + "\".", PROCESSO_MONTA_LINHA);
        }
        
        Resultado[] retorno = new Resultado[linhas.length];
        int contador = 1;
        
        for (String linha : linhas) {

            String.valueOf(contador);
            String descricao = StringUtil.getValor(linha, ConfiguradorResultadoUpy.CamposResultado.DESCRICAO.getTag());
            String tipoDados = StringUtil.getValor(linha, ConfiguradorResultadoUpy.CamposResultado.TIPO_DADOS.getTag());
            // The configuration value TEXTO maps to the ALFANUMERICO type.
            if (tipoDados.equalsIgnoreCase("TEXTO")) {
                tipoDados = TipoDadoResultado.ALFANUMERICO.toString();
            }
            
            // <editor-fold defaultstate="collapsed" desc="Associação Dados do Resultados">
            String valorResultado = null;
            // The configured field name is looked up lowercased, e.g. "GLI" reads key "gli"; an
            // unknown or empty name leaves the value null.
            String campoResultado = StringUtil.getValor(linha, ConfiguradorResultadoUpy.CamposResultado.RESULTADO.getTag());
            if (!Funcoes.textoVazio(campoResultado)) {
                if (mapaResultado.get(campoResultado.toLowerCase()) == null) {
                    campoResultado = "";
                } else {
                    valorResultado = mapaResultado.get(campoResultado.toLowerCase()).toString();
                }
            }
            
            String unidadeMedida = null;
            String campoUnidadeMedida = StringUtil.getValor(linha, ConfiguradorResultadoUpy.CamposResultado.UNID_MEDIDA.getTag());
            if (!Funcoes.textoVazio(campoUnidadeMedida)) {
                if (mapaResultado.get(campoUnidadeMedida.toLowerCase()) == null) {
                    campoUnidadeMedida = "";
                } else {
                    unidadeMedida = mapaResultado.get(campoUnidadeMedida.toLowerCase()).toString();
                }
            }
            
            String valorReferencia = null;
            // Unlike value and unit, an unknown reference field yields "" rather than null.
            String campoValorReferencia = StringUtil.getValor(linha, ConfiguradorResultadoUpy.CamposResultado.VALOR_REFERENCIA.getTag());
            if (!Funcoes.textoVazio(campoValorReferencia)) {
                if (mapaResultado.get(campoValorReferencia.toLowerCase()) == null) {
                    valorReferencia = "";
                } else {
                    valorReferencia = mapaResultado.get(campoValorReferencia.toLowerCase()).toString();
                }
            }
            
            // fromString turns the configured type text into the enum.
            retorno[contador-1] = new Resultado(descricao, valorResultado, unidadeMedida, valorReferencia, TipoDadoResultado.fromString(tipoDados), null, null);
            contador++;
        }
        
        return retorno;
    }

    private void atualizarSituacao(Statement st, LogIntegracaoOperadora log, String situacao) throws SQLException {
        // Sets the one-letter situation ("R", "N" or "E" in this class); no commit here.
        StringBuilder buf = new StringBuilder();
        
        buf.append(" update exportaintegracaooperadora ");
        buf.append(" set eio_situacao = '").append(situacao).append("'");
        buf.append(" where fil_codigo = ").append(log.getCodigoFilial());
        buf.append(" and eio_codigo = ").append(log.getCodigoLog());
        
        DBUtil.executePerformance(log.getCodigoFilial().toString(), st, buf.toString(), false); 
    }
    
    private void atualizarSituacaoComCommit(Statement st, LogIntegracaoOperadora log, String situacao) throws SQLException, IntegracaoOperadoraException {
        // Commit-or-rollback wrapper; like the others, it throws only if the rollback fails.
        try {
            atualizarSituacao(st, log, situacao);
            st.getConnection().commit();
        } catch (Exception e) {
            rollback(st, "Falha ao atualizar a situação do log", log);
        }
    }
        
    /**
     * Pega o XML de associação dos campos do resultado (tag integracaoupy) configurado no layout do convênio.
     * 
     * @param rs ResultSet
     * @param log LogIntegracaoOperadora
     * @return String XML de associação
     * @throws IntegracaoOperadoraException em caso de erro
     */
    private String getXMLRelacionamentoLaudo(Statement st, Statement st2, ResultSet rs, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        try {
            // The names read here are the lowercase forms of getDados's aliases, which Postgres
            // folds because they are unquoted.
            Registro reg = new Registro(rs);
            
            // Finds the agreement layout from filial, agreement and destination, then the
            // association for the patient's age and age type, the parent exam and material, and
            // the methodology.
            String codigoLayoutConvenio = ExameUtil.getCodigoLayout(reg.getString("codigofilial"), reg.getString("codigoconvenio"), reg.getString("codigodestino"), st2);
            String xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(reg.getString("codigofilial"), reg.getInt("idadepaciente"), reg.getString("tipoidadepaciente"), codigoLayoutConvenio, reg.getString("codigoexamepai"), reg.getInt("codigomaterialpai"), reg.getString("codigometodologia"), st2);
            
            if (Funcoes.textoVazio(xmlLayout)) {
                return null;
            }
            
            // Only the integracaoupy part is used; null is returned when the layout or that part
            // is empty.
            xmlLayout = StringUtil.getValor(xmlLayout, "integracaoupy");
            if (!Funcoes.textoVazio(xmlLayout)) {
                return xmlLayout;
            } else {
                return null;
            }
            
        } catch (Exception e) {
            throw montaExcecao(e, log, "Não foi possível buscar o XML de associação de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
        }
    }
    
    /**
     * Converte o resultado e joga em um MAP.
     * 
     * @param rs ResultSet
     * @param log LogIntegracaoOperadora
     * @return Map<String,Object>
     * @throws IntegracaoOperadoraException 
     */
    private Map<String,Object> getMapaResultado(ResultSet rs, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
        Map<String,Object> mapaResultado = null;
        try {
            // The exam's result text, parsed into a name-to-value map by the digitacao Resultado
            // class.
            return evtevex.laboratorio.digitacao.Resultado.getTodosCamposResultado(rs.getString("resultado"), false);
        } catch (Exception e) {
            throw montaExcecao(e, log, "Não foi possível buscar os campos de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
        }
    }
    
    @Override
    public String configurar(Window parent, String xmlConfig) {
        // Opens the configuration dialog. On OK it returns the edited XML, which the constructor
        // parses; otherwise it returns the original XML unchanged.
        ConfiguradorIntegracaoOperadoraUpy janelaConfiguracao = ConfiguradorIntegracaoOperadoraUpy.novaInstancia(parent);
        janelaConfiguracao.setXML(xmlConfig);
        janelaConfiguracao.setVisible(true);
        
        if (janelaConfiguracao.getOK()) {
            return janelaConfiguracao.getXML();
        } else {
            return xmlConfig;
        }
    }
    
    private ResultSet getDados(Statement st, LogIntegracaoOperadora log, boolean isPrecoPorMetodologia) throws IntegracaoOperadoraException {
        StringBuilder buf = new StringBuilder();
        
        // Two SELECTs joined by UNION, both filtered by filial, request, exam and material. The
        // first returns the exam itself, swapping code, description and AMB code for a mapped exam
        // when conveniosintegracaooperadora has one. The second returns rows only when the mapping
        // is flagged cio_pesquisarequisicao and the mapped exam is in the same request and
        // billable. UNION drops identical rows.
        buf.append(" select req.fil_codigo as codigoFilial ");
        buf.append("       ,req.req_codigo as codigoRequisicao ");
        buf.append("       ,req.req_matricula as carteirinha ");
        buf.append("       ,req.req_validadecarteira as validadeCarteirinha ");
        buf.append("       ,req.req_cartaosus        as cnsBeneficiario");
        buf.append("       ,req.req_data as dataRequisicao ");
        buf.append("       ,req.req_codigo as codigoRequisicao ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,med.med_crm as crmMedico ");
        buf.append("       ,med.med_nome as nomeMedico ");
        // A blank or spaces-only exam guide falls back to the request's guide.
        buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
        buf.append("       ,exr.exr_ordem as sequenciaExame ");
        buf.append("       ,exr.exr_dataassina as dataConferenciaExame ");
        buf.append("       ,coalesce(exadesm.exa_codigo, exa.exa_codigo) as codigoExame ");
        buf.append("       ,coalesce(exadesm.exa_descricao, exa.exa_descricao) as descricaoExame ");
        buf.append("       ,coalesce(dtpdesm.dtp_codamb, dtp.dtp_codamb) as ambExame ");
        buf.append("       ,req.req_excluida as requisicaoExcluida ");
        buf.append("       ,exr.exr_excluido as exameExcluido ");
        buf.append("       ,coalesce(cio.mco_kodigo, exr.mco_codigo) as codigoMaterial ");
        buf.append("       ,exa.exa_codigo as codigoExamePai ");
        buf.append("       ,exr.mco_codigo as codigoMaterialPai ");
        buf.append("       ,pegaresultadoexame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
        buf.append("       ,req.con_codigo as codigoConvenio ");
        buf.append("       ,req.des_codigo as codigoDestino ");
        buf.append("       ,req.req_idade as idadePaciente ");
        buf.append("       ,req.req_anomes as tipoIdadePaciente ");
        buf.append("       ,exr.met_codigo as codigoMetodologia ");
        buf.append("       ,exr.exr_situacao as situacaoExame ");
        buf.append("       ,exr.exr_naofaturar as naoFaturarExame ");
        buf.append("       ,exr.exr_excluido as excluidoExame ");
        buf.append("  from requisicao req ");
        buf.append("  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        buf.append("  left join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo ");
        buf.append("  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("  join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho ");
        buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
        buf.append("  left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
        buf.append("  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");

        //Se no laboratório estiver setado para trabalhar com preço por metodologia
        if (isPrecoPorMetodologia) {
            // With price per methodology, the methodology price table is joined in addition to
            // detalhetabelapreco.
            buf.append(" left join detalhetabelaprecometodologia dtm on exr.fil_codigo = dtm.fil_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
            buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
        } else {
            buf.append(" left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
        }

        if (isPrecoPorMetodologia) {
            buf.append(" left join detalhetabelaprecometodologia dtmdesm on exr.fil_codigo = dtmdesm.fil_codigo and cio.exa_kodigo = dtmdesm.exa_codigo and cio.mco_kodigo = dtmdesm.mco_codigo and con.tpe_codigo = dtmdesm.tpe_codigo and exr.met_codigo = dtmdesm.met_codigo ");
            buf.append(" left join detalhetabelapreco dtpdesm on exr.fil_codigo = dtpdesm.fil_codigo and cio.exa_kodigo = dtpdesm.exa_codigo and cio.mco_kodigo = dtpdesm.mco_codigo and con.tpe_codigo = dtpdesm.tpe_codigo ");
        } else {
            buf.append(" left join detalhetabelapreco dtpdesm on exr.fil_codigo = dtpdesm.fil_codigo and cio.exa_kodigo = dtpdesm.exa_codigo and cio.mco_kodigo = dtpdesm.mco_codigo and con.tpe_codigo = dtpdesm.tpe_codigo ");
        }
        buf.append(" where req.fil_codigo = ? ");
        buf.append("   and req.req_codigo = ? ");
        buf.append("   and exr.exa_codigo = ? ");
        buf.append("   and exr.mco_codigo = ? ");
        buf.append(" UNION ");
        buf.append("select req.fil_codigo as codigoFilial ");
        buf.append("     ,req.req_codigo as codigoRequisicao  ");
        buf.append("     ,req.req_matricula as carteirinha  ");
        buf.append("     ,req.req_validadecarteira as validadeCarteirinha  ");
        buf.append("     ,req.req_cartaosus        as cnsBeneficiario ");
        buf.append("     ,req.req_data as dataRequisicao  ");
        buf.append("     ,req.req_codigo as codigoRequisicao  ");
        buf.append("     ,pac.pac_nome as nomePaciente  ");
        buf.append("     ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("     ,pac.pac_cpf as cpfPaciente  ");
        buf.append("     ,med.med_crm as crmMedico  ");
        buf.append("     ,med.med_nome as nomeMedico  ");
        buf.append("     ,COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guiaExame ");
        buf.append("     ,exr.exr_ordem as sequenciaExame  ");
        buf.append("     ,exr.exr_dataassina as dataConferenciaExame  ");
        buf.append("     ,coalesce(exadesm.exa_codigo, exa.exa_codigo) as codigoExame  ");
        buf.append("     ,coalesce(exadesm.exa_descricao, exa.exa_descricao) as descricaoExame ");
        buf.append("     ,coalesce(dtpdesm.dtp_codamb, dtp.dtp_codamb) as ambExame ");
        buf.append("     ,req.req_excluida as requisicaoExcluida  ");
        buf.append("     ,exr.exr_excluido as exameExcluido  ");
        buf.append("     ,coalesce(cio.mco_kodigo, exr.mco_codigo) as codigoMaterial ");
        buf.append("     ,exa.exa_codigo as codigoExamePai  ");
        buf.append("     ,exr.mco_codigo as codigoMaterialPai \t\t ");
        buf.append("     ,pegaresultadoexame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
        buf.append("     ,req.con_codigo as codigoConvenio  ");
        buf.append("     ,req.des_codigo as codigoDestino  ");
        buf.append("     ,req.req_idade as idadePaciente  ");
        buf.append("     ,req.req_anomes as tipoIdadePaciente  ");
        buf.append("     ,exr.met_codigo as codigoMetodologia  ");
        buf.append("     ,exr.exr_situacao as situacaoExame  ");
        buf.append("     ,exr.exr_naofaturar as naoFaturarExame  ");
        buf.append("     ,exr.exr_excluido as excluidoExame ");
        buf.append("from requisicao req ");
        buf.append("join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        // Inner joins here return no row from this branch when there is no flagged mapping or the
        // mapped exam is absent from the request.
        buf.append("join conveniosintegracaooperadora cio on exr.fil_codigo = cio.fil_codigo and exr.exa_codigo = cio.exa_codigo and exr.mco_codigo = cio.mco_codigo and req.con_codigo = cio.con_codigo and cio.cio_pesquisarequisicao = true ");
        buf.append("join examerequisicao exrfilho on req.fil_codigo = exrfilho.fil_codigo and req.req_codigo = exrfilho.req_codigo and cio.exa_kodigo = exrfilho.exa_codigo and cio.mco_kodigo = exrfilho.mco_codigo ");
        buf.append("join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo  ");
        buf.append("join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho ");
        buf.append("join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo  ");
        buf.append("left join exames exadesm on cio.fil_codigo = exadesm.fil_codigo and cio.exa_kodigo = exadesm.exa_codigo ");
        buf.append("join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo  ");
        buf.append("left join detalhetabelapreco dtp on exr.fil_codigo = dtp.fil_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
        buf.append("left join detalhetabelapreco dtpdesm on exr.fil_codigo = dtpdesm.fil_codigo and cio.exa_kodigo = dtpdesm.exa_codigo and cio.mco_kodigo = dtpdesm.mco_codigo and con.tpe_codigo = dtpdesm.tpe_codigo ");
        buf.append(" where req.fil_codigo = ? ");
        buf.append("   and req.req_codigo = ? ");
        buf.append("   and exr.exa_codigo = ? ");
        buf.append("   and exr.mco_codigo = ? ");
        buf.append("   and coalesce(exrfilho.exr_naofaturar, false) = false ");

        ResultSet rs = null;
        try {
            // Scroll-insensitive so montaExames can call first() to rewind.
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int indice = 1;
            // The same four keys fill both SELECTs: parameters 1 to 4, then 5 to 8.
            for (int i = 0; i < 2; i++) {
                ps.setObject(indice++, log.getCodigoFilial(), Types.INTEGER);
                ps.setObject(indice++, log.getCodigoRequisicao(), Types.INTEGER);
                ps.setString(indice++, log.getCodigoExame());
                ps.setObject(indice++, log.getCodigoMaterial(), Types.INTEGER);
            }
            rs = ps.executeQuery();
            // The cursor is left on its first row for the callers; no row yields null.
            if (!rs.next()) {
                return null;
            }
             return rs;
        }catch(SQLException ex){
            throw montaExcecao(ex, log, "Não foi possível buscar dados para enviar à operadora.", PROCESSO_BUSCA_DADOS);
        }
    }

    @Override
    public String getNomeIntegracaoOperadora() {
        // The name comes from the factory's UPY protocol entry.
        return FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UPY.getDescricao();
    }

    public String getHash() {
        // Last hash obtained by realizaLogin, or null before any successful login.
        return hash;
    }
    
}
