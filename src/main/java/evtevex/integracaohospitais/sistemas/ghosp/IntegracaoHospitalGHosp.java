/*
 * Imports the day's exam orders from a hospital web service into the laboratory database, then
 * sends collection statuses and signed results back to that service. integrarHospital reads and
 * checks the configuration XML first. It then calls consultarExamesSolicitadosPeloMedico, whose
 * JSON reply passes through processaRetornoGhost, consultarDadosPaciente and insereRequisicao to
 * create patients, requisitions and exam rows. Last it calls integraEvtevex, which drains the
 * exportaintegracaohospital queue into integraColetaExame or integraResultadoExame; the static
 * insereIntegracaoHospitalComExameRequisicao is what fills that queue. Most failures are gathered
 * into the shared erros object instead of ending the run. SQL is built as text and run through
 * ConexaoTemporaria, with arquivaSQL after steps that succeed and anulaSQL after steps that fail.
 */
package evtevex.integracaohospitais.sistemas.ghosp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.TipoIdade;
import evtevex.integracaohospitais.util.ghosp.ResultadoFormatado;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.recepcao.util.DataColeta;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.mensagens.NovaMensagem;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoVO;
import evtevex.service.cadastro.AlaService;
import evtevex.service.cadastro.DetalheTabelaPrecoService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.integracaohospitais.IntegracaoHospitalGHospService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Hospital integration whose getConectarBanco returns false: it reaches the hospital only over
 * HTTP and uses the laboratory database, through ConexaoTemporaria and the services, for
 * everything else.
 */
public class IntegracaoHospitalGHosp extends AbstractIntegracaoHospital {
    
    /**
     * Values of eih_tipooperacao in the queue table. integraEvtevex sends "R" rows to
     * integraResultadoExame and "M", "O" and "N" rows to integraColetaExame. Rows of any other
     * type are marked exported without sending anything.
     */
    public static final String              TIPO_OPERACAO_GHOSP_RESULTADO_EXAME     = "R";
    public static final String              TIPO_OPERACAO_GHOSP_COLETA_EXAME        = "M";
    public static final String              TIPO_OPERACAO_GHOSP_REPETICAO           = "N";
    public static final String              TIPO_OPERACAO_GHOSP_RECOLETA            = "O";
    /**
     * Key under which realizaBuscaExameMatColeta stores the matched DadosExameMaterial on an order
     * Registro. insereRequisicao treats a record without it as unmatched, and
     * insereExamesRequisicao reads it back to build each exam row.
     */
    private static final String             DADOS_EXAME_MATERIAL_EVTEVEX              = "dadosExameMaterialEvtevex";
    /**
     * Path names that getUrlComunicacaoGet compares against, case-insensitively, to choose which
     * URL shape to build.
     */
    private static final String             METODO_PERIODOSOLEXAMES                 = "periodosolexames";
    private static final String             METODO_ATUALIZA_STATUS                  = "atualizastatus";
    private static final String             METODO_DADOS_PACIENTES                  = "dadospacientes";
    /**
     * Compared with the HTTP reason phrase that doRequestPost returns, so a result post counts as
     * delivered only when the reply's reason phrase is exactly OK.
     */
    private static final String             MENSAGEM_OK                             = "OK";
    /**
     * CDATA markers that removeCData strips from text and insereCData wraps around text.
     */
    private static final String             MENSAGEM_CDATA_ABRE                     = "<![CDATA[";
    private static final String             MENSAGEM_CDATA_FECHA                    = "]]>";
    
    /**
     * Status texts placed in the JSON body of atualizaSituacaoGHosp. Importado is sent after an
     * exam row is written and Não Importado when a solicitation cannot be matched or inserted.
     * getStatus picks Importado, Recoleta or Coletado for queued status rows; Repetição is
     * declared but not chosen by getStatus.
     */
    public static final String              STATUS_IMPORTADO                        = "Importado";
    public static final String              STATUS_COLETADO                         = "Coletado";
    public static final String              STATUS_REPETICAO                        = "Repetição";
    public static final String              STATUS_RECOLETA                         = "Recoleta";
    public static final String              STATUS_NAO_IMPORTADO                    = "Não Importado";
    /**
     * Substring that isRetornouErro looks for in the status update reply; a reply that is empty or
     * lacks this text is handled as a failure.
     */
    private static final String             STATUS_ATUALIZADO_COM_SUCESSO           = "Atualizado com sucesso";
    
    /**
     * Process labels that montaExcecao upper-cases and puts at the start of each error message, so
     * a reader can tell which step failed.
     */
    private static final String             PROCESSO_INVOCAR_METODOS                = "invocando métodos";
    private static final String             PROCESSO_CARREGAR_PARAMETROS            = "carregando parâmetros";
    private static final String             PROCESSO_OBTER_LISTA_EXAMES_PENDENTES   = "obter lista exames pendentes";
    private static final String             PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES = "processa xml exames pendentes";
    private static final String             PROCESSO_PROCESSAR_XML_EXAMES_SUSPENSOS = "processa xml exames suspensos";
    private static final String             PROCESSO_INSERIR_REQUISICAO             = "insere requisição";
    private static final String             PROCESSO_BUSCAR_REQUISICAO              = "busca requisição";
    private static final String             PROCESSO_LOCALIZAR_EXAME_EVTEVEX          = "localiza exame evtevex";
    private static final String             PROCESSO_LOCALIZAR_CONVENIO_EVTEVEX       = "localiza convênio evtevex";
    private static final String             PROCESSO_INSERIR_EXAME_REQUISICAO       = "insere exame requisição";
    private static final String             PROCESSO_LOCALIZAR_MEDICO_EVTEVEX         = "localiza médico evtevex";
    private static final String             PROCESSO_INSERIR_PACIENTE               = "insere paciente";
    private static final String             PROCESSO_PROCESSAR_XML_RETORNO_RESULTADO = "processando xml de retorno de resultado";
    private static final String             PROCESSO_REGISTRANDO_RESULTADO          = "registrando resultado";
    private static final String             PROCESSO_REGISTRANDO_SITUACAO           = "registrando situação exame";
    private static final String             PROCESSO_GERAR_SEQUENCIAL_REQUISICAO    = "sequencial requisição";
    /**
     * dd/MM/yyyy is used for the order-list date and the conference date of results; the date-time
     * mask is used for the collection time sent with results.
     */
    private static final String             MASCARA_DATA                            = "dd/MM/yyyy";
    private static final String             MASCARA_DATA_HORA                       = "dd/MM/yyyy HH:mm:ss";
    
    private static final String             HINT_EXECUTANDO                         = "INTEGRANDO DADOS";
    
    private static final String             FAULTSTRING                             = "faultstring";
    
    private static final String             PROCESSO_INTEGRAR_EXAMES                = "Integrando exames";
    private static final String             PROCESSO_INTEGRAR_COLETA                = "Integrando Coleta";
    private static final String             PROCESSO_INTEGRAR_EVTEVEX                 = "Integrando exames evtevex";
    private static final String             PROCESSO_CANCELAR_REQUISICAO            = "Cancelando requisição";
    private static final String             PROCESSO_REQUISITA_DADOS_ASSOCIACAO     = "Carregando dados de associação";
    private static final String             PROCESSO_ENVIO_RESULTADO                = "Envio de resultados";
    
    /**
     * Path of the order-list endpoint. Its text equals METODO_PERIODOSOLEXAMES, so
     * getUrlComunicacaoGet takes its first branch for it.
     */
    private static final String PERIODO_EXAMES = "periodosolexames";
    
    /**
     * Path of the endpoint that receives result posts from doRequestPost.
     */
    private static final String PR_ANEXOS = "pranexos";
    
    /**
     * Status endpoint path with slashes on both sides, so the solicitation code and ".json" can be
     * appended directly.
     */
    private static final String PR_API_STATUS = "/api/atualizastatus/";
    
    private static final String DADOS_PACIENTE = "dadospacientes";
    
    /**
     * Field names of the order and patient JSON objects. They become keys on each Registro and tag
     * names in the XML kept with requisitions and exams.
     */
    private static final String ATENDIMENTO = "atendimento";

    private static final String CODIGO_PROCEDIMENTO = "codigo_procedimento";
    
    private static final String CODIGO_TERCEIRO_PROCEDIMENTO = "codigo_terceiro_procedimento";
    
    private static final String CODIGO_TERCEIRO_MATERIAL_COLETA = "codigo_terceiro_materialcoleta";
    
    private static final String COMPLEMENTO = "complemento";
    
    private static final String CRM_SOLICITANTE = "crm_solicitante";
    
    private static final String DATA_HORA_LIBERACAO = "datahora_liberacao";
    
    private static final String LEITO = "leito";
    
    private static final String MOTIVO_URG = "motivo_urg";
    
    private static final String NOME_PACIENTE = "nome_paciente";
    
    private static final String NOME_PROCEDIMENTO = "nome_procedimento";
    
    private static final String NOME_SOLICITANTE = "nome_solicitante";
    
    private static final String PRONTUARIO = "prontuario";
    
    private static final String SETOR_DESCRICAO = "setor_descricao";
    
    private static final String SETOR_ID = "setor_id";

    private static final String SOLICITACAO = "solicitacao";
    
    /**
     * Tag under which getXMLExameRequisicao records the hospital login that was configured when
     * the order was imported.
     */
    private static final String USUARIO = "usuarioEvtevex";
    
    private static final String CHAVE = "chave";
    
    private static final String ID = "id";
    
    private static final String NOME = "nome";
    
    private static final String DATA_NASC = "data_nasc";
    
    private static final String CNS = "cns";
    
    private static final String EMAIL = "email";
    
    private static final String ESTADO_CIVIL = "estadocivil";
    
    private static final String TELEFONE = "telefone";
    
    private static final String CONJUGE = "conjuge";
    
    private static final String COR = "cor";
    
    private static final String RG = "rg";
    
    private static final String CPF = "cpf";
    
    private static final String DATA_EXP_DOC = "data_expdoc";
    
    private static final String ORGAO_EXP_DOC = "orgao_expdoc";
    
    private static final String GRAU_INST_DESCRICAO = "grauinst_descricao";
    
    private static final String LOCAL_TRABALHO = "local_trabalho";
    
    private static final String NOME_MAE = "nome_mae";
    
    private static final String NOME_PAI = "nome_pai";
    
    private static final String NACIONALIDADE_ID = "nacionalidade_id";
    
    private static final String NACIONALIDADE_DESCRICAO = "nacionalidade_descricao";
    
    private static final String NATURALIDADE = "naturalidade";
    
    private static final String PROFISSAO = "profissao";
    
    private static final String SEXO = "sexo";
    
    private static final String TIPO_SANGUE = "tipo_sangue";
    
    private static final String UF_EXPO_DOC = "uf_expdoc";
    
    /**
     * Used at two levels: as the key of the nested address object on the patient Registro, and as
     * the street field inside that object.
     */
    private static final String ENDERECO = "endereco";
    
    private static final String BAIRRO = "bairro";
    
    private static final String CEP = "cep";
    
    private static final String IBGE = "ibge";
    
    private static final String CIDADE = "cidade";
    
    private static final String NUMERO = "nro";
    
    private static final String LOGRADOURO_ID = "logradouro_id";
    
    private static final String LOGRADOURO_NOME = "logradouro_nome";
    
    /**
     * Configuration values read again from xmlConfiguracao at the start of each integrarHospital
     * run. All except usuariosMensagem must be non-empty, or the run stops with one error.
     */
    private String   filialConf          = null;
    private String   usuarioEvtevexConf    = null;
    private String   estacao             = null;
    /**
     * Optional comma-separated user list; enviarMensagem sends a message to each user when an
     * order or exam cannot be registered.
     */
    private String   usuariosMensagem    = null;
    private String   coletaConf          = null;
    private String   destinoConf         = null;
    private String   ipWSConf            = null;
    private String   usuarioConf         = null;
    private String   senhaConf           = null;
    private String   crmMedicoConf       = null;
    private String   ufMedicoConf        = null;
    private String   conselhoMedicoConf  = null;
    /**
     * Fallback agreement code. getCodigoConvenio parses it as an int when the service finds no
     * agreement for an order.
     */
    private String   convenioConf        = null;
    private String   enderecoAPI         = null;
    /**
     * Service instances created once per integration object and reused for every requisition:
     * alaService for ward lookups, requisicaoService for simple exam cost.
     */
    private RequisicaoService requisicaoService = new RequisicaoService();
    private AlaService alaService = new AlaService();
    /**
     * Configuration XML set by the constructor, setXML or configurar. Every *Conf field is derived
     * from it when a run starts.
     */
    private String   xmlConfiguracao;
    /**
     * Decides whether integraResultadoExame renders and attaches a PDF to each result post.
     */
    private boolean  isEnviarResultadoPdf       = false;
    /**
     * Both flags are true when a file named debug.evtevex exists in the user's home directory.
     * DEBUG is checked when the object is built and gates console output in debug(). The static
     * debug is checked when the class loads and gates the extra log files written under the home
     * directory.
     */
    private final boolean    DEBUG                       = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    public static  boolean    debug                       = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    /**
     * Per-requisition note shared between methods. insereRequisicao clears it, validaDadosMedico
     * may fill it, and montaInsertRequisicao writes it into req_obs.
     */
    private StringBuilder obsRequisicao = new StringBuilder();
    /**
     * Error container for the current run. integrarHospital replaces it at the start; all helpers
     * add to its errosProcesso, errosHospital or errosEvtevex lists.
     */
    private DadosErrosIntegracaoHospital erros = null;
    /**
     * Message sender bound to the running Laboratorio instance when the object is built; used by
     * enviarMensagem.
     */
    private NovaMensagem novaMensagem = new NovaMensagem( Laboratorio.getInstancia() );
    /** ********************************************************************** */
    /* métodos abstratos */
    /** ********************************************************************** */
    /**
     * Método que processa a integração com o hospital.
     *
     * @return erros ocorridos na integração
     */
    @Override
    public DadosErrosIntegracaoHospital integrarHospital() {
        debug( "integração iniciada" );
        
        Statement st = null;
        // The running icon and hint are set before the try, so the finally block restores them on
        // every exit, including the early returns for missing configuration.
        Laboratorio.setIconeIntegracaoHospital( ICONE_EXECUTANDO );
        Laboratorio.setHintIntegracaoHospital( HINT_EXECUTANDO );
        try {
            // A fresh container per run. It is assigned before anything that can return, so the
            // finally block can always call haErros on it.
            erros = new DadosErrosIntegracaoHospital();
            debug( "carregando configurações padrão" );
            filialConf = StringUtil.getValor( xmlConfiguracao, "filial",        true );
            coletaConf = StringUtil.getValor( xmlConfiguracao, "coleta",        true );
            destinoConf = StringUtil.getValor( xmlConfiguracao, "destino",      true );
            ipWSConf = StringUtil.getValor( xmlConfiguracao, "IpBD",            true );
            convenioConf = StringUtil.getValor( xmlConfiguracao, "convenio",    true );
            usuarioConf = StringUtil.getValor( xmlConfiguracao, "usuario",           true );
            senhaConf = StringUtil.getValor( xmlConfiguracao, "SenhaConexao",           true );
            crmMedicoConf = StringUtil.getValor( xmlConfiguracao, "crmmed", true );
            ufMedicoConf = StringUtil.getValor( xmlConfiguracao, "ufmed", true );
            conselhoMedicoConf = StringUtil.getValor( xmlConfiguracao, "consmed", true );
            usuarioEvtevexConf = StringUtil.getValor( xmlConfiguracao, "usuarioEvtevex", true );
            estacao = StringUtil.getValor( xmlConfiguracao, "estacao", true );
            usuariosMensagem = StringUtil.getValor( xmlConfiguracao, "usuariosMensagem", true );
            String enviarPdf = StringUtil.getValor( xmlConfiguracao, "enviarresultadospdf", true );
            // A missing or empty enviarresultadospdf counts as true, so PDFs are sent by default.
            // Any value other than "true", compared case-insensitively, turns them off; for
            // example "false" or "no".
            isEnviarResultadoPdf = Funcoes.textoVazio( enviarPdf ) || enviarPdf.equalsIgnoreCase( "true" );
            enderecoAPI = StringUtil.getValor( xmlConfiguracao, "enderecoApi", true );
            //-
            if ( Funcoes.textoVazio( filialConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Filial não informada na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( coletaConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Coleta não informada na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( destinoConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Destino não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( ipWSConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "IP do webservice do G-Host não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( convenioConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Porta do webservice do G-Host não informada na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( usuarioConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Usuário do G-Host não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( senhaConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Senha do usuário do G-Host não informada na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( crmMedicoConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "O CRM do médico padrão não foi informado na configuração da integração com hospital", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( ufMedicoConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "O UF do médico padrão não foi informado na configuração da integração com hospital", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( conselhoMedicoConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "O conselho do médico padrão não foi informado na configuração da integração com hospital", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( usuarioEvtevexConf ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Usuário do Evtevex não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( estacao ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Estação não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            if ( Funcoes.textoVazio( enderecoAPI ) ) {
                erros.errosProcesso.add( montaExcecao( null, PROCESSO_CARREGAR_PARAMETROS, "Endereço API não informado na configuração da integração com hospital.", null, null ) );
                return erros;
            }
            //-
            st = ConexaoTemporaria.getStatement();
            // The import pass is caught on its own, so a failure fetching or parsing the order
            // list is recorded and the export pass below still runs.
            try {
                // obtém lista dos exames pendentes
                consultarExamesSolicitadosPeloMedico();
            } catch ( Exception e ) {
                erros.errosProcesso.add( new IntegracaoHospitalException( e, null, null, PROCESSO_OBTER_LISTA_EXAMES_PENDENTES, e.getMessage(), null, null ) );
            }
            // Export pass for this filial. integraEvtevex swaps the statement passed here for one
            // of its own; the statement opened above is still closed in finally.
            integraEvtevex(st, erros);
            return erros;
        } finally {
            // The icon is first set to stopped, then overridden with the error icon and a hint
            // such as "3 erros ao integrar." when erros holds anything; otherwise the hint is
            // cleared.
            ConexaoTemporaria.fecharStatement( st );
            Laboratorio.setIconeIntegracaoHospital( ICONE_PARADO );
            if (erros.haErros()) {
                Laboratorio.setIconeIntegracaoHospital( ICONE_ERRO );
                Laboratorio.setHintIntegracaoHospital( erros.getQuantidadeErros() + " erros ao integrar." );
            } else {
                Laboratorio.setHintIntegracaoHospital( null );
            }
            debug( "integração finalizada" );
        }
    }
    
    /**
     * Posts a built result object. A null object gives null without any request; otherwise the
     * return value is the HTTP reason phrase from doRequestPost.
     */
    private String enviarResultados( GHospObject obj ) throws Exception {
        if ( obj == null ) {
            return null;
        }
        return doRequestPost( obj );
    }
    
    /**
     * Fetches the order list for today and hands the raw reply to processaRetornoGhost. The date,
     * dd/MM/yyyy from retornaDate, travels only in the cookie that getRequest builds, because the
     * URL for this path carries just login and password.
     */
    private void consultarExamesSolicitadosPeloMedico() throws Exception {
        String retorno = null;
        retorno = doRequestGet( PERIODO_EXAMES, "dataHora", retornaDate() );
        processaRetornoGhost( retorno );
    }
    
    /**
     * Formats the local clock in the default time zone as dd/MM/yyyy.
     */
    private String retornaDate() {
        Date dataAtual = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat( MASCARA_DATA );
        return sdf.format( dataAtual );
    }
    
    /**
     * For each prontuário key in the grouping built by processaRetornoGhost, fetches
     * dadospacientes/<prontuário>.json. Every top-level field of that reply is copied onto each
     * Registro of the group, so later steps find name, birth date, sex, address and the like on
     * the same record as the order. Nested JSON objects such as endereco arrive as LinkedHashMap
     * values, which is how Jackson reads untyped objects.
     */
    private void consultarDadosPaciente( HashMap<String, ArrayList<Registro>> mapRegistro ) throws Exception {
        String retorno = null;
        for ( String key : mapRegistro.keySet() ) {
            ArrayList<Registro> lista = mapRegistro.get( key );
            retorno = doRequestGet( DADOS_PACIENTE, PRONTUARIO, key );
            if ( debug ) {
                StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "/retornopaciente.log", retorno, true );
            }
            // Only the character treatment is skipped for an empty reply. getBytes below still
            // needs a non-null reply, and an empty one fails in readValue, which ends the patient
            // step for all groups.
            if ( !Funcoes.textoVazio( retorno ) ) {
                retorno = StringUtil.trataCaracteresEspeciais( retorno );
            }
            byte[] mapData = retorno.getBytes();
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown properties are tolerated, but the reply must be one JSON object, or
            // readValue throws.
            objectMapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            @SuppressWarnings("unchecked")
            HashMap<String, String> mapRetorno = objectMapper.readValue( mapData, HashMap.class );
            for ( String y : mapRetorno.keySet() ) {
                for ( Registro reg : lista ) {
                    reg.setValor( y, mapRetorno.get( y ) );
                }
            }
        }
    }
    
    /**
     * Builds a Commons HttpClient preloaded with the status cookie from gerarCookiePut, using RFC
     * 2109 cookie rules.
     */
    private HttpClient getPut( Map<String, String> params ) {
        
        HttpClient httpClient = new HttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        
        HttpState initialState = new HttpState();
        initialState.addCookie( gerarCookiePut( params, ipWSConf ) );
        
        httpClient.setState( initialState );
        httpClient.getParams().setCookiePolicy( CookiePolicy.RFC_2109 );
        localContext.setAttribute( HttpClientContext.COOKIE_STORE, cookieStore );
        return httpClient;
    }
    
    /**
     * Builds the Commons HttpClient used by doRequestGet, preloaded with one cookie from
     * gerarCookie. The cookie carries the login, the password and the given value: the date for
     * the order list, the prontuário for patient lookups.
     */
    private HttpClient getRequest( String valor ) {
        HttpClient httpClient = new HttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        
        HttpState initialState = new HttpState();
        initialState.addCookie( gerarCookie( usuarioConf, senhaConf, valor, ipWSConf ) );
        
        httpClient.setState( initialState );
        httpClient.getParams().setCookiePolicy( CookiePolicy.RFC_2109 );
        localContext.setAttribute( HttpClientContext.COOKIE_STORE, cookieStore );
        return httpClient;
    }
    
    private String getUrlComunicacaoGet( Map<String, String> params ) {
        String metodo  = params.get( "metodo" );
        String codigoProntuario = params.get( "prontuario" );
        StringBuilder endereco = null;
        if ( metodo.equalsIgnoreCase( METODO_PERIODOSOLEXAMES ) ) {
            endereco = new StringBuilder( "http://" + ipWSConf.trim() + "/" + metodo + "?login=" + usuarioConf.trim() + "&senha=" + senhaConf.trim() );
        } else if ( metodo.equalsIgnoreCase( PR_API_STATUS ) ) {
            endereco = new StringBuilder( "http://" + ipWSConf.trim() + metodo + params.get( SOLICITACAO ) );
        } else {
            endereco = new StringBuilder( "http://" + ipWSConf.trim() + "/" + metodo + "/" + codigoProntuario + ".json" + "?login=" + usuarioConf.trim() + "&senha=" + senhaConf.trim() );
        }
        return endereco.toString();
    }

    /**
     * The value is stored under the given field name, so the URL builder finds it only when campo
     * is prontuario or solicitacao. The body is returned whatever the HTTP status. Any failure is
     * rethrown as a plain Exception that keeps only the cause's message.
     */
    public String doRequestGet( String metodo, String campo, String valor ) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put( campo, valor );
        params.put( "metodo", metodo );
        try {
            HttpClient httpclient = getRequest( valor );
            GetMethod httpGet = new GetMethod( getUrlComunicacaoGet( params ) );
            httpGet.setRequestHeader( "Content-Type", "application/json" );
            httpclient.executeMethod( httpGet );
            return httpGet.getResponseBodyAsString();
        } catch ( Exception e ) {
            throw new Exception( "Procedimento GET não realizado: " + e.getMessage() );
        }
    }
    
    public String atualizaSituacaoGHosp( String codigoSolicitacao, String status ) throws ParseException, IOException {
        
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        
        Map<String, Object> params = new HashMap<>();
        ObjectMapper mapper = new ObjectMapper();
        
        params.put( "login", usuarioConf );
        params.put( "senha", senhaConf );
        params.put( "status", status );
        
        String jsonGHosp = mapper.writeValueAsString( params );
        HttpPut putRequest = new HttpPut( "http://" + ipWSConf.trim() + PR_API_STATUS + codigoSolicitacao + ".json" );
        putRequest.setEntity( new StringEntity( jsonGHosp, ContentType.APPLICATION_JSON ) );
        
        CloseableHttpResponse httpResponse = httpClient.execute( putRequest );
        return EntityUtils.toString( httpResponse.getEntity() );
    }
    
    public String doRequestPost( GHospObject gHosp ) throws Exception {
        HttpURLConnection conn = null;
        URL url = new URL( "http://" + ipWSConf.trim() + "/" + PR_ANEXOS );
        ObjectMapper mapper = new ObjectMapper();
        
        Map<String, Object> params = new HashMap<>();
        params.put( ATENDIMENTO, gHosp.getAtendimento() );
        params.put( CHAVE,        gHosp.getChave() );
        params.put( SOLICITACAO, gHosp.getSolicitacao() );
        // getQtde must be non-null because toString is called on it; integraResultadoExame always
        // sets it to 1.
        params.put( "qtde", gHosp.getQtde().toString() );
        params.put( "data", gHosp.getData() );
        params.put( "crm",         gHosp.getCrm() );
        params.put( "procedimentos",  gHosp.getFprocedimentos() );
        params.put( "tags",          "Lab" );
        params.put( "login", gHosp.getLogin() );
        params.put( "senha", gHosp.getSenha() );
        params.put( "resultado", gHosp.getResultado() );
        params.put( "resultado_formatado", geraResultadoFormatado( gHosp.getResultadoFormatado() ) );
        params.put( "hora_coleta", gHosp.getHora_coleta() );
        if (gHosp.getFile() != null) {
        params.put( "file",  gHosp.getFile());
        }
        
        String jsonGHosp = mapper.writeValueAsString( params );
        
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput( true );
        conn.setRequestMethod( "POST" );
        conn.setRequestProperty( "Content-Type", "application/json" );
        conn.setRequestProperty( "charset", "utf-8" );
        
        // Writing the body sends the request. getResponseMessage then waits for the reply status
        // line.
        OutputStream os = conn.getOutputStream();
        os.write( jsonGHosp.getBytes() );
        os.flush();
        return conn.getResponseMessage();
    }
    
    /**
     * Turns each ResultadoFormatado into a map with keys variavel, valor, unidade and descricao,
     * keeping list order; valor carries getValorresultado. An empty list gives an empty JSON
     * array, while a null list throws.
     */
    private List<Map<String, Object>> geraResultadoFormatado ( List<ResultadoFormatado> listaResultadoFormatado ) {
        List<Map<String, Object>> listaParams = new ArrayList<>();
        for ( ResultadoFormatado resultadoFormatado : listaResultadoFormatado ) {
            Map<String, Object> params = new HashMap<>();
            params.put( "variavel", resultadoFormatado.getVariavel() );
            params.put( "valor", resultadoFormatado.getValorresultado() );
            params.put( "unidade", resultadoFormatado.getUnidade() );
            params.put( "descricao", resultadoFormatado.getDescricao() );
            listaParams.add( params );
        }
        return listaParams;
    }
    
    /**
     * Cookie for the status path. Its content holds login, password and the status taken from
     * params; the cookie domain is the given host.
     */
    private Cookie gerarCookiePut( Map<String, String> params, String url ) {
        String conteudo = "login=" + usuarioConf + "&senha=" + senhaConf + "&status=" + params.get( "status" );
        return new Cookie( url, "/api/atualizastatus/" + params.get( SOLICITACAO ), conteudo, "/", null, false );
    }
    
    /**
     * Commons HttpClient cookie with the given host as domain and name periodosolexames. Its value
     * is login=..&senha=..&datahora=<dataHora>, with path / and no expiry, and it is not marked
     * secure-only.
     */
    private Cookie gerarCookie( String login, String senha, String dataHora, String url ) {
        
        String conteudo = "login=" + login + "&senha=" + senha + "&datahora=" + dataHora;
        return new Cookie( url, "periodosolexames", conteudo, "/", null, false );
    }
    
    /**
     * Joins host and method with a slash and no scheme; returns null when either part is empty.
     */
    private String getUrl( String metodo ) {
        if ( Funcoes.textoVazio( ipWSConf ) || Funcoes.textoVazio( metodo ) ) {
            return null;
        }
        return ipWSConf.concat( "/" ).concat( metodo );
    }
    
    /**
     * Console trace, printed only when DEBUG was true when the object was built.
     */
    private void debug( String mensagem ) {
        if ( DEBUG ) {
            System.out.println( "Debug: " + mensagem );
        }
    }
    
    /**
     * Removes every CDATA opening and closing marker anywhere in the text. Empty or null text is
     * returned unchanged.
     */
    private String removeCData( String texto ) {
        if ( Funcoes.textoVazio( texto ) ) {
            return texto;
        }
        texto = texto.replace( MENSAGEM_CDATA_ABRE, "" );
        texto = texto.replace( MENSAGEM_CDATA_FECHA, "" );
        return texto;
    }
    
    /**
     * Wraps text in a CDATA section; empty or null text gives an empty section.
     */
    private String insereCData( String texto ) {
        StringBuilder buf = new StringBuilder();
        buf.append( MENSAGEM_CDATA_ABRE );
        if ( !Funcoes.textoVazio( texto ) ) {
            buf.append( texto );
        }
        buf.append( MENSAGEM_CDATA_FECHA );
        return buf.toString();
    }
    
    /**
     * Splits a prontuário group so no requisition holds the same procedure and collection material
     * twice. Later copies of a pair are moved to solicitacoesIguais and inserted by a recursive
     * call. Example: [A/1, B/2, A/1', A/1''] inserts [A/1, B/2] first, then [A/1'], then [A/1''].
     * Each inserted requisition code is added to listaRequisicoes once, and a new list is created
     * when the caller passes null.
     */
    private Integer insereRequisicao( Statement st, ArrayList<Registro> solicitacoes, List<Integer> listaRequisicoes  ) throws Exception{
        ArrayList<Registro> solicitacoesIguais = new ArrayList<>();
        for ( Registro r : solicitacoes ) {
            for ( Registro reg : solicitacoes) {
                // A record counts as a copy when both codes match an earlier record's codes and it
                // is not already collected. The index test keeps the first occurrence of each pair
                // in the current group.
                if (reg.contemValor( CODIGO_TERCEIRO_PROCEDIMENTO, r.getValor( CODIGO_TERCEIRO_PROCEDIMENTO ) )
                        && reg.contemValor( CODIGO_TERCEIRO_MATERIAL_COLETA, r.getValor( CODIGO_TERCEIRO_MATERIAL_COLETA ) )
                            && !reg.equals( r ) && solicitacoes.indexOf( reg ) > solicitacoes.indexOf( r )
                                && !solicitacoesIguais.contains( reg )) {
                    solicitacoesIguais.add( reg );
                }
            }
        }
        solicitacoes.removeAll( solicitacoesIguais );
        if (Funcoes.objectIsNull( listaRequisicoes )){
            listaRequisicoes = new ArrayList<>();
        }
        Integer codigoRequisicaoInsercao = insereRequisicao( st, solicitacoes );
        if (!listaRequisicoes.contains( codigoRequisicaoInsercao )){
            listaRequisicoes.add( codigoRequisicaoInsercao );
        }
        // The recursion ends because the first record of a list is never collected, so each call
        // passes on strictly fewer records.
        if (!solicitacoesIguais.isEmpty()){
            insereRequisicao( st, solicitacoesIguais, listaRequisicoes );
        }
        return null;
    }
    
    /**
     * Inserts one requisition for a group of orders from the same prontuário. It returns an
     * existing code when a solicitation was already imported, and -1 when an exam cannot be
     * matched or an earlier hospital error names this atendimento. It returns null when no exam
     * rows come back and the new code on success. Step failures are thrown as
     * IntegracaoHospitalException.
     */
    private Integer insereRequisicao(  Statement st, ArrayList<Registro> solicitacoes ) throws Exception {
        debug( "inserindo requisição" );
        Registro solicitacao = solicitacoes.get( 0 );
        Integer codigoRequisicaoLocalizada = -1;
        try {
            // When any solicitation of the group already belongs to a requisition, the whole group
            // is skipped with an error and that code is returned. The solicitation text must be
            // numeric, since Integer.valueOf parses it.
            for ( Registro reg : solicitacoes ) {
                codigoRequisicaoLocalizada = new IntegracaoHospitalGHospService().buscaRequisicao( filialConf,
                        Integer.valueOf( reg.getString( SOLICITACAO ) ) );
                if ( codigoRequisicaoLocalizada != null ) {
                    IntegracaoHospitalException e = new IntegracaoHospitalException( "Solicitação "
                            + Integer.valueOf( reg.getString( SOLICITACAO ) ) + " já está cadastrado na requisição "
                            + codigoRequisicaoLocalizada );
                    erros.errosProcesso.add( e );
                    return codigoRequisicaoLocalizada;
                }
            }
        } catch ( IntegracaoHospitalException e ) {
            throw e;
        }
        
        // The agreement, and so the price table, comes from the first record only; every record of
        // the group is priced under it.
        Registro dados = solicitacoes.get( 0 );
        DadosConvenios convenio = ConvenioUtil.getDadosConvenios( filialConf, getCodigoConvenio( dados ), st );
        debug( convenio.toString() );
        Registro ultimaSolicitacao = new Registro();
        // Each record is matched to a local exam and material. Unmatched records are reported and
        // flagged Não Importado remotely, but they only lack the DADOS_EXAME_MATERIAL_EVTEVEX key,
        // which the next loop checks.
        for ( Registro reg : solicitacoes ) {
            ultimaSolicitacao = reg;
            debug( "Solicitaçao ==> " + reg.getString( SOLICITACAO ) );
            realizaBuscaExamePorCodigoAMB( reg, convenio, st );
        }
        // One unmatched record cancels the group: nothing is inserted and -1 is returned.
        for ( Registro reg : solicitacoes ) {
            if ( reg.getValor( DADOS_EXAME_MATERIAL_EVTEVEX ) == null ) {
                return -1;
            }
        }
        //-
        if ( erros.haErros() ) {
            for ( IntegracaoHospitalException s : erros.errosHospital ) {
                String[] atendimentos = s.getMensagemErro().split( "," );
                String atendimentoComErro = "";
                for ( String atd : atendimentos ) {
                    if ( atd.contains( "Atendimento" ) ) {
                        atendimentoComErro = atd.substring( atd.indexOf( "=" ) + 1 );
                    }
                }
                if ( atendimentoComErro.equals( ultimaSolicitacao.getString( "atendimento" ) ) ) {
                    return -1;
                }
            }
        }
        //-
        String dataNascimento = solicitacao.getString( DATA_NASC );
        String dataRequisicao = solicitacao.getString( DATA_HORA_LIBERACAO );
        TipoIdade idade = new TipoIdade( dataNascimento, dataRequisicao );
        //-
        String rgPaciente = "";
        Integer codigoPaciente = -1;
        try {
            rgPaciente = StringUtil.limpaString( rgPaciente, new String[] { ",", ".", "/", "-", " ", "\\" } );
            // Finds the patient by prontuário or creates one. The code is needed before the
            // requisition insert and by getRetornoAPI.
            codigoPaciente = inserePaciente( st, solicitacao );
        } catch ( IntegracaoHospitalException e ) {
            throw e;
        }
        //-
        boolean isMedicoExistenteEvtevex = false;
        try {
            // obsRequisicao is instance state shared with validaDadosMedico and
            // montaInsertRequisicao, so it must be cleared before each requisition.
            obsRequisicao.setLength( 0 );
            
            // The council is always "CRM" and the UF comes from configuration, which is checked
            // non-empty. Validation therefore fails only when crm_solicitante is empty; then no
            // doctor lookup happens and the configured default CRM goes into the insert.
            if ( validaDadosMedico( solicitacao.getString( CRM_SOLICITANTE ), "CRM", ufMedicoConf ) ) {
                isMedicoExistenteEvtevex = isMedicoExistenteEvtevex( st, solicitacao.getString( CRM_SOLICITANTE ), solicitacao.getString( NOME_SOLICITANTE ), "CRM", ufMedicoConf );
                if (!isMedicoExistenteEvtevex){
                    // A doctor missing locally is inserted from the order's CRM and name. If that
                    // insert reports false, montaInsertRequisicao falls back to the configured
                    // default CRM.
                    isMedicoExistenteEvtevex = insereMedico(solicitacao.getString( CRM_SOLICITANTE ), solicitacao.getString( NOME_SOLICITANTE ), "CRM", ufMedicoConf );
                }
            }
        } catch ( IntegracaoHospitalException e ) {
            throw e;
        }
        //-
        String integracaoHospital = getTextoSql(
                getXMLExameRequisicao( solicitacao.getString( ATENDIMENTO ),
                        solicitacao.getString( SOLICITACAO ),
                        solicitacao.getString( CODIGO_PROCEDIMENTO ),
                        solicitacao.getString( PRONTUARIO ),
                        solicitacao.getString( CODIGO_TERCEIRO_PROCEDIMENTO ),
                        usuarioConf ) );
        
        Integer codigoRequisicao = -1;
        int qtde = 0;
        try {
            // The code comes from the filial's requisition sequence before the insert, so a failed
            // insert consumes a sequence value.
            codigoRequisicao = getSequencialRequisicao( st );
        } catch ( IntegracaoHospitalException e ) {
            throw e;
        }
        try {
            debug( "Requisicao==> " + codigoRequisicao.toString() );
            // req_retornoapi holds the status field returned by the patient access API for this
            // patient. An HTTP error there aborts the insert through the catch below.
            solicitacao.setValor( "req_retornoapi", getRetornoAPI( String.valueOf(codigoPaciente), solicitacao.getString( PRONTUARIO ) ) );
            StringBuilder buf = montaInsertRequisicao( solicitacao, dataRequisicao, codigoRequisicao.toString(), convenio, isMedicoExistenteEvtevex, codigoPaciente.toString(), idade, integracaoHospital );
            qtde = ConexaoTemporaria.executeUpdate( Variaveis.filialPadrao, st, buf.toString(), true );
        } catch ( Exception e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Requisição", codigoRequisicao );
            throw montaExcecao( e, PROCESSO_INSERIR_REQUISICAO, "Não foi possível finalizar a inclusão da requisição", chaves, null );
        }
        // Exam rows are written only after the requisition row exists; a zero insert count is
        // raised as "A requisição não foi inserida."
        if ( qtde > 0 ) {
            HashMap<String, Object> chaves = new HashMap<>();
            try {
                debug( " SQL==> " + codigoRequisicao );
                // An empty exam list returns null without updating totals or exporting.
                ArrayList<DadosExames> exames = insereExamesRequisicao( st, codigoRequisicao, convenio, solicitacoes, destinoConf );
                if ( exames.isEmpty() ) {
                    return null;
                }
                // Totals are computed from the priced exams and written back to the requisition.
                // Keys are returned only when that update touched no row.
                chaves = atualizarExames( exames, convenio, qtde, codigoRequisicao.toString(), st );
                //-
                ConexaoTemporaria.arquivaSQL();
                debug( "gerando exportaweb" );
                Util.exportaWebRequisicao( filialConf, codigoRequisicao.toString(), true );
                //-
                return codigoRequisicao;
            } catch ( IntegracaoHospitalException e ) {
                ConexaoTemporaria.anulaSQL();
                throw montaExcecao( null, PROCESSO_INSERIR_REQUISICAO, e.getMensagemErro(), chaves, null );
            }
        } else {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Requisição", codigoRequisicao );
            throw montaExcecao( null, PROCESSO_INSERIR_REQUISICAO, "A requisição não foi inserida.", chaves, null );
        }
    }
   
    /**
     * Calls the patient access API with the configured login, the prontuário as paciente_id, and
     * the local patient code and web password as access credentials. A 200 reply returns the
     * status member of the JSON object on the first line of the body; any other status throws with
     * its code and reason. The web password is empty when the patient record cannot be loaded.
     */
    private String getRetornoAPI( String codigoPaciente, String codigoProntuario ) throws Exception {
         String retorno = null;
         String senhaWeb = "";
         PacienteBean paciente = (PacienteBean) new PacienteService().get( Variaveis.filialPadrao, codigoPaciente );
         if (!Funcoes.objectIsNull( paciente )){
            senhaWeb = paciente.getSenhaWeb();
         } 
         StringBuilder sbURL = new StringBuilder();
         if (!(StringUtil.getValor( xmlConfiguracao, "enderecoApi" ).contains("http"))){
             sbURL.append("http://");
         }
         sbURL.append(StringUtil.getValor( xmlConfiguracao, "enderecoApi" ));
         sbURL.append("?login=").append(StringUtil.getValor( xmlConfiguracao, "usuario" ));
         sbURL.append("&senha=").append(StringUtil.getValor( xmlConfiguracao, "SenhaConexao" ));
         sbURL.append("&paciente_id=").append(codigoProntuario);
         sbURL.append("&usuario_acesso=").append(codigoPaciente);
         sbURL.append("&senha_acesso=").append(senhaWeb);  
         URL url = new URL( sbURL.toString());
         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setRequestMethod( "GET" );
         conn.setRequestProperty( "Content-Type", "application/json" );
         conn.setRequestProperty( "charset", "utf-8" );
         conn.setDoOutput( true );
         conn.connect();
         // Only the first line of the body is read. It must be a JSON object with a string member
         // named status, or JSONObject throws.
         if (conn.getResponseCode() == 200) {
            InputStreamReader inputStreamReader = new InputStreamReader( conn.getInputStream() );
            BufferedReader br = new BufferedReader( inputStreamReader );
            String identificador = br.readLine();
            JSONObject jsonObject = new JSONObject( identificador );
            retorno = jsonObject.getString( "status" );
            return retorno;
         } else {
             // Example message for a failed call: "( 500 ) - Internal Server Error".
             StringBuilder mensagemErro = new StringBuilder("( ");
             mensagemErro.append(conn.getResponseCode()).append(" ) - ").append(conn.getResponseMessage());
             retorno = conn.getResponseMessage();
             throw new Exception( mensagemErro.toString() );
         }
     }
    
    /**
     * Looks up the order's agreement through the service and returns its con_codigo when a record
     * is found. Otherwise it returns the configured convenio, which must parse as an int. A
     * SQLException becomes a "Nenhum convênio localizado." error carrying the atendimento.
     */
    private int getCodigoConvenio( Registro dados ) throws IntegracaoHospitalException {
        debug( "buscando código do convênio" );
        try {
            Registro reg = new IntegracaoHospitalGHospService().buscaDadosConvenio( filialConf, dados );
            if ( carregouRegistro( reg ) ) {
                return reg.getInt( "con_codigo" );
            }
        } catch ( SQLException e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Requisição", dados.getString( ATENDIMENTO ) );
            throw montaExcecao( null, PROCESSO_LOCALIZAR_CONVENIO_EVTEVEX, "Nenhum convênio localizado.", chaves, null );
        }
        return Integer.parseInt( convenioConf );
    }
    
    /**
     * Adds a doctor for this filial through the service; the boolean reports whether it can now be
     * used in the requisition.
     */
    private boolean insereMedico(String crm, String nomeMedico, String conselho, String uf) throws SQLException {
        return  new IntegracaoHospitalGHospService().insereMedicoIntegracao(filialConf, crm, nomeMedico, conselho, uf);
    }
    
    /**
     * Marks the solicitation Importado on the hospital side; the reply text is not checked.
     */
    private void registraSolicitacaoIntegrada( Registro solicitacao ) throws Exception {
        atualizaSituacaoGHosp( solicitacao.getString( SOLICITACAO ), STATUS_IMPORTADO );
    }
    
    /**
     * Matches an order to the price table by AMB code and collection material for the agreement,
     * then to a local exam and material pair.
     */
    private void realizaBuscaExamePorCodigoAMB( Registro reg, DadosConvenios convenio, Statement st ) throws Exception {
        DetalheTabelaPrecoVO vo = new IntegracaoHospitalGHospService().buscaExamePorCodigoAMB( filialConf, convenio, CODIGO_PROCEDIMENTO, CODIGO_TERCEIRO_MATERIAL_COLETA, PROCESSO_INSERIR_EXAME_REQUISICAO
                , reg, CODIGO_TERCEIRO_PROCEDIMENTO );
        // A missing AMB code or collection material means no price-table match. The order is
        // recorded as a hospital error, marked Não Importado remotely and reported to users,
        // without throwing, so insereRequisicao stops the group through its key check.
        if ( vo.getCodigoAmb() == null || vo.getMatColeta() == null ) {
        	HashMap<String, Object> chaves = new HashMap<>();
			chaves.put( "Filial", filialConf );
			chaves.put( "Atendimento ", reg.getString( ATENDIMENTO ) );
			chaves.put( "Convênio", convenio.getCodigo() );
			chaves.put( "Solicitação ", reg.getString( SOLICITACAO ) + " - Exame="
					+ reg.getString( CODIGO_TERCEIRO_PROCEDIMENTO ) + " - Material=" + reg.getString( CODIGO_TERCEIRO_MATERIAL_COLETA ) );
               IntegracaoHospitalException e = new IntegracaoHospitalException( 
                       "Solicitação não encontrada." + chaves );
               erros.errosHospital.add( e );
               atualizaSituacaoGHosp( reg.getString( SOLICITACAO ), STATUS_NAO_IMPORTADO );
               enviarMensagem(st, chaves);
        }  else {
            String codigoExame = vo.getExame().getCodigo();
            String codigoMaterial = String.valueOf( vo.getMatColeta().getCodigo() );
            realizaBuscaExameMatColeta(reg, st, codigoExame, codigoMaterial, convenio);
        }
    }
    //-
    private void realizaBuscaExameMatColeta(Registro reg, Statement st, String codigoExame, String codigoMaterial, DadosConvenios convenio) throws Exception {
        // getExameMatColeta throws when examematcoleta has no row for the pair, so that case
        // leaves this method as an exception up to processaRetornoGhost.
        DadosExameMaterial dadosExameMaterialEvtevex = getExameMatColeta( st, codigoExame, codigoMaterial);
        if ( dadosExameMaterialEvtevex != null ) {
            reg.setValor( DADOS_EXAME_MATERIAL_EVTEVEX, dadosExameMaterialEvtevex );
        } else {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Código AMB", reg.getString( CODIGO_PROCEDIMENTO ) );
            chaves.put( "Convênio", convenio.getCodigo() + " - " + convenio.getFantasia() );
            chaves.put( "Atendimento ", reg.getString( ATENDIMENTO ) );                           
            IntegracaoHospitalException e = new IntegracaoHospitalException( 
                            "O exame não foi encontrado."
                            + chaves );
            erros.errosHospital.add( e );
            atualizaSituacaoGHosp( reg.getString( SOLICITACAO ), STATUS_NAO_IMPORTADO );
            enviarMensagem(st, chaves);
            throw montaExcecao( null, PROCESSO_INSERIR_EXAME_REQUISICAO, "O exame não foi encontrado.", chaves, null );
        }
    }
    //-
    private HashMap<String, Object> atualizarExames(ArrayList<DadosExames> exames, DadosConvenios convenio, int qtde, String codigoRequisicao, Statement st) throws SQLException {
        //-
        BigDecimal valorExames   = BigDecimal.ZERO;
        BigDecimal valorMateriais = BigDecimal.ZERO;
        if ( convenio.getPercentualBalcao() > 0D ) {
            for ( DadosExames exame : exames ) {
                valorExames = valorExames.add( exame.getValorExame().setScale( ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame() ) );
            }
        }
        if ( convenio.getPercentualBalcaoMaterial() > 0D ) {
            for ( DadosExames exame : exames ) {
                valorMateriais = valorMateriais.add( exame.getValorMaterial() );
                valorMateriais = valorMateriais.add( exame.getValorMaterialBalcao() );
            }
        }
        BigDecimal valorTotal = valorExames.add( valorMateriais );
        //-
        StringBuilder buf = new StringBuilder();
        buf.setLength( 0 );
        buf.append( " update requisicao "                          );
        buf.append( "    set req_total = " ).append( valorTotal.doubleValue() );
        buf.append( "       ,req_vlrexames = " ).append( valorExames.doubleValue() );
        buf.append( "       ,req_vlrmateriais = " ).append( valorMateriais.doubleValue() );
        buf.append( "       ,req_totpago = 0 "                                       );
        buf.append( "  where fil_codigo = " ).append( filialConf                   );
        buf.append( "    and req_codigo = " ).append( codigoRequisicao             );
        //-
        qtde = ConexaoTemporaria.executeUpdate( Variaveis.filialPadrao, st, buf.toString(), true );
        ConexaoTemporaria.arquivaSQL();
        HashMap< String, Object > chaves = new HashMap< String, Object >();
        if ( qtde == 0 ) {
            chaves.put( "Filial",     filialConf       );
            chaves.put( "Requisição", codigoRequisicao );
        }
        return chaves;
    }
    //-
    private StringBuilder montaInsertRequisicao(Registro solicitacao, String dataRequisicao, String codigoRequisicao, DadosConvenios convenio, boolean isMedicoExistenteEvtevex, String codigoPaciente, TipoIdade idade, String integracaoHospital) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append( " insert into requisicao "                             );
        buf.append( "       (fil_codigo "                            );
        buf.append( "       ,req_codigo "                            );
        buf.append( "       ,con_codigo "                            );
        buf.append( "       ,med_crm "                               );
        buf.append( "       ,med_conselho "                          );
        buf.append( "       ,med_uf "                                );
        buf.append( "       ,pac_codigo "                            );
        buf.append( "       ,req_urgente "                           );
        buf.append( "       ,req_avisarpaciente "                    );
        buf.append( "       ,req_imprimirseparado "                  );
        buf.append( "       ,req_obs "                               );
        buf.append( "       ,req_data "                              );
        buf.append( "       ,req_hora "                              );
        buf.append( "       ,req_gestante "                          );
        buf.append( "       ,req_neonato "                           );
        buf.append( "       ,req_idade "                             );
        buf.append( "       ,req_anomes "                            );
        buf.append( "       ,req_quarto "                            );
        buf.append( "       ,req_leito "                             );
        buf.append( "			 ,ala_codigo "                          );
        buf.append( "			 ,req_prontuario "                      );
        buf.append( "       ,req_desconto "                          );
        buf.append( "       ,req_vlrdesconto "                       );
        buf.append( "       ,req_acrescimo "                         );
        buf.append( "       ,req_vlracrescimo "                      );
        buf.append( "       ,req_telacoleta "                        );
        buf.append( "       ,est_codigo "                            );
        buf.append( "       ,usr_codigo "                            );
        if (!Funcoes.textoVazio( solicitacao.getString( DATA_HORA_LIBERACAO ) ) ){
            buf.append( "       ,req_datarequisicao "                    );
        }
        buf.append( "       ,usr_codabertura "                       );
        buf.append( "       ,req_validadeguia "                      );
        buf.append( "       ,req_deveguia "                          );
        buf.append( "       ,req_guia "                              );
        buf.append( "       ,req_excluida "                          );
        if ( !Funcoes.textoVazio( dataRequisicao ) ) {
            buf.append( "       ,req_dtfatura "                          );
        }
        buf.append( "       ,req_horafatura "                        );
        buf.append( "       ,col_codigo "                            );
        buf.append( "       ,des_codigo "                            );
        buf.append( "       ,req_integracaohospital "                );
        buf.append( "       ,req_codigoapoiado "                     );
        buf.append( "       ,req_senhaweb "                          );
        buf.append( "       ,req_dclinicos "                         );
        buf.append( "       ,req_matricula "                         );
        buf.append( "       ,req_totpago "                           );
        buf.append( "       ,req_total "                            );
        buf.append( "       ,req_retornoapi "								);
        buf.append( " ) "                                            );
        buf.append( " values ("                                             );
        buf.append(       filialConf                                                        );
        buf.append( "," ).append( codigoRequisicao                                          );
        buf.append( "," ).append( convenio.getCodigo()                                      );
        // The order's own CRM is used only when that doctor exists or was just inserted locally;
        // otherwise the configured default CRM is used. Council "CRM" and the configured UF are
        // used in both cases.
        if (isMedicoExistenteEvtevex){
            buf.append( "," ).append( getTextoSql( solicitacao.getString( CRM_SOLICITANTE ) ) );
            buf.append( "," ).append( getTextoSql( "CRM" ) );
            buf.append( "," ).append( getTextoSql( ufMedicoConf ) );
        } else {           
            buf.append( "," ).append( getTextoSql( crmMedicoConf ) );
            buf.append( "," ).append( getTextoSql( "CRM" ) );
            buf.append( "," ).append( getTextoSql( ufMedicoConf ) );            
        }
        buf.append( "," ).append( codigoPaciente                                            );
        buf.append( "," ).append("false"                                            );
        buf.append( ",false "                                               );
        buf.append( ",false "                                               );
        buf.append( ", " ).append(getTextoSql(obsRequisicao.toString()) );
        if (!Funcoes.textoVazio( solicitacao.getString( DATA_HORA_LIBERACAO ) )){
            buf.append( "," ).append( getTextoSql( Funcoes.formataDataHora( "yyyy-MM-dd", solicitacao.getString( DATA_HORA_LIBERACAO ) ) ) );
        }
        // req_hora takes the database's current time truncated to the minute. The same expression
        // fills req_horafatura further down.
        buf.append( ",date_trunc('minute', cast(LOCALTIMESTAMP as time)) " );
        buf.append( ",false "                                               );
        buf.append( "," ).append(  "null") ;
        // A null age amount is written as 0. The age unit from TipoIdade goes into req_anomes.
        buf.append( "," ).append( idade.getQuantidade() == null ? "0"          : idade.getQuantidade() );
        buf.append( "," ).append( getTextoSql( idade.getTipoIdade()            ) );
        //-
        String leito = solicitacao.getString( LEITO );
        String quarto = null;
        if ( !Funcoes.textoVazio( leito ) && leito.contains( "-" ) ) {
            quarto = leito.split( "-" )[0];
            leito = leito.split( "-" )[1];
        }
        buf.append( ", " ).append(getTextoSql( quarto ) );
        buf.append( ", " ).append(getTextoSql( leito ) );
        // The ward is looked up by the order's sector description. When the lookup returns no
        // code, the text null is written.
        if (!Funcoes.textoVazio( solicitacao.getString( SETOR_DESCRICAO ) )) {
            Registro r = retornaAlaHospital( solicitacao.getString( SETOR_DESCRICAO ) );
            String ala = null;
            if (!Funcoes.textoVazio( r.getString( "codigo" ) )) {
                 buf.append( ", " ).append( "'" + r.getString( "codigo" ) + "'" );
            } else {
                buf.append( ", " ).append( ala );
            }
        } else {
            buf.append( ", null" );
        }
        if (!Funcoes.textoVazio( solicitacao.getString( PRONTUARIO ) )){
            buf.append( "," ).append( getTextoSql( solicitacao.getString( PRONTUARIO ) ) );
        } else {
            buf.append( ", null" );
        }
        //-
        buf.append( ",0 "                                                   );
        buf.append( ",0 "                                                   );
        buf.append( ",0 "                                                   );
        buf.append( ",0 "                                                   );
        buf.append( ",false "                                               );
        buf.append( ", " ).append( getTextoSql( estacao ) );
        buf.append( "," ).append( getTextoSql( usuarioEvtevexConf ) );
        buf.append( ",LOCALTIMESTAMP "                                      );
        buf.append( "," ).append( getTextoSql( usuarioEvtevexConf ) );
        buf.append( ",null "                                                );
        buf.append( ",false "                                               );
        buf.append( ",null "                                                );
        buf.append( ",false "                                               );
        if ( !Funcoes.textoVazio( dataRequisicao ) ){
            buf.append( "," ).append( getTextoSql( Funcoes.formatDataHora( dataRequisicao ) ) );
        }
        buf.append( ",date_trunc('minute', cast(LOCALTIMESTAMP as time)) " );
        buf.append( "," ).append( getTextoSql( coletaConf ) );
        buf.append( "," ).append( getTextoSql( destinoConf ) );
        // integracaoHospital is already quoted by getTextoSql in the caller, so it is appended as
        // is.
        buf.append( "," ).append( integracaoHospital                       );
        buf.append( "," ).append( getTextoSql( solicitacao.getString( ATENDIMENTO ) ) );
        // A new web password is generated for each requisition.
        buf.append( "," ).append( getTextoSql( Funcoes.gerarSenhaWeb() ) );
        // req_dclinicos gets text of the form ATENDIMENTO: "<atendimento>, holding the order's
        // atendimento number.
        buf.append( "," ).append( getTextoSql( "ATENDIMENTO: \"" + solicitacao.getString(ATENDIMENTO) ));
        buf.append( "," ).append( "null" );
        buf.append( ",0 "                                                   );
        buf.append( ",0 "                                                   );
        buf.append( "," ).append( getTextoSql( solicitacao.getString("req_retornoapi") ) );
        buf.append( " ) " );
        return buf;
	}
    //-
    private ArrayList<DadosExames> insereExamesRequisicao( Statement st, Integer codigoRequisicao, DadosConvenios convenio, ArrayList<Registro> solicitacoes, String destino ) throws Exception {
        ArrayList<DadosExames> retorno = new ArrayList<>();
        // Collection date and time default to the current moment. A value taken from
        // horario_coleta also stays in use for later records of the list that lack that field.
        String dtColeta = Funcoes.formataData( "yyyy-MM-dd", new Date() );
        String hraColeta = Funcoes.formataData( "HH:mm:ss", new Date() );
        for ( Registro reg : solicitacoes ) {
            DadosExameMaterial dadosExameMaterialEvtevex = (DadosExameMaterial) reg.getValor( DADOS_EXAME_MATERIAL_EVTEVEX );
            DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial( filialConf, dadosExameMaterialEvtevex.codigoMaterial, st );
            // horario_coleta is expected as date, "T", time and offset, for example
            // <date>T08:30:00-03:00. The "T" becomes a space, the date is the text before the
            // first space, and the time is the text after it up to the first "-", here 08:30:00.
            // The time part must contain a "-", or substring throws.
            if (!Funcoes.textoVazio( reg.getString( "horario_coleta" ) )){
                String dataHoraColeta = reg.getString( "horario_coleta" ).replace( "T" , " ");
                dtColeta = dataHoraColeta.substring( 0,dataHoraColeta.indexOf( " " ) );
                hraColeta = dataHoraColeta.substring( dataHoraColeta.indexOf( " " ) ).trim();
                hraColeta = hraColeta.substring( 0, hraColeta.indexOf( "-" ) );
            }
            DataColeta dc = new DataColeta(dtColeta, hraColeta, usuarioEvtevexConf, DataColeta.A_COLETAR);
            //-
            DadosExames dadosExame = ExameUtil.getDadosExame( filialConf, dadosExameMaterialEvtevex.codigoExame, dadosMaterial, st );
            // Prices the exam under the agreement and the exam's method. The flag passed as
            // !(percentualBalcao > 0) turns on when the agreement has no balcão share.
            ExameUtil.calculaPrecoExame( filialConf, dadosExame, dadosMaterial, convenio, false, !( convenio.getPercentualBalcao() > 0D ), false, null, null, Integer.parseInt( dadosExame.getCodMetodo() ), st );
            retorno.add( dadosExame );
            // The delivery date is computed from the exam's deadline code, material, agreement and
            // destination, starting from now.
            Date dataPrevEntrega = ExameUtil.calculaDataEntrega( filialConf, dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf( dadosMaterial.getCodigo() ), String.valueOf( convenio.getCodigo() ), new Date(), st, destino, new Date() );
            int qtde = 0;
            try {
                StringBuilder buf = montaInsertExameRequisicao( codigoRequisicao.toString(), dadosExame, dadosMaterial, reg, dataPrevEntrega, dc );
                qtde = ConexaoTemporaria.executeUpdate( Variaveis.filialPadrao, st, buf.toString(), true );
                DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria( Variaveis.filialPadrao, codigoRequisicao.toString(), dadosExame.getCodigo(),
                        dadosMaterial.getCodigo()+"", "T" );
                // The hospital is told Importado right after this exam's row and log are written.
                // A later failure in the same group reports Não Importado only for the failing
                // order.
                registraSolicitacaoIntegrada( reg );
            } catch ( Exception e ) {
                ConexaoTemporaria.anulaSQL();
                HashMap<String, Object> chaves = new HashMap<>();
                chaves.put( "Filial",       filialConf );
                chaves.put( "Requisição",   codigoRequisicao );
                chaves.put( "Exame",        dadosExame.getCodigo() );
                chaves.put( "Material",     dadosMaterial.getCodigo() );
                chaves.put( "Solicitação",  reg.getString( SOLICITACAO ) );
                chaves.put( "Mensagem: ",   e.getMessage() );
                atualizaSituacaoGHosp(reg.getString( SOLICITACAO ), STATUS_NAO_IMPORTADO);
                enviarMensagem(st, chaves);
                throw montaExcecao( e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível inserir exame na requisição.", chaves, null );
            }
            // A zero insert count is handled like an exception: anulaSQL, Não Importado remotely,
            // a user message, and a thrown error.
            if ( qtde == 0 ) {
                ConexaoTemporaria.anulaSQL();
                HashMap<String, Object> chaves = new HashMap<>();
                chaves.put( "Filial",       filialConf );
                chaves.put( "Requisição",   codigoRequisicao );
                chaves.put( "Exame",        dadosExame.getCodigo() );
                chaves.put( "Material",     dadosMaterial.getCodigo() );
                atualizaSituacaoGHosp(reg.getString( SOLICITACAO ), STATUS_NAO_IMPORTADO);
                enviarMensagem(st, chaves);
                throw montaExcecao( null, PROCESSO_INSERIR_EXAME_REQUISICAO, "O exame não foi inserido.", chaves, null );
            }
        }

        return retorno;
	}
    //-
    private void enviarMensagem( Statement st, HashMap<String, Object> chaves ) throws IntegracaoHospitalException {
        try {
            String dadosMensagem = getDadosMensagem( chaves );
            if ( !Funcoes.textoVazio( usuariosMensagem ) ) {
                for ( String usuario : usuariosMensagem.split( "," ) ) {
                    st = ConexaoTemporaria.getStatement();
                    novaMensagem.enviarMensagem( st, usuarioEvtevexConf, usuario, "Não foi possível registrar exame na requisição", StringUtil.textoDB( dadosMensagem ), false );
                }
                ConexaoTemporaria.arquivaSQL();
            }
        } catch ( Exception e ) {
            try {
                ConexaoTemporaria.anulaSQL();
                throw montaExcecao( e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível enviar mensagem para os usuarios.\n" + e.getMessage(), chaves, null );
            } catch ( SQLException e1 ) {
                throw montaExcecao( e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível enviar mensagem para os usuarios.\n" + e1.getMessage(), chaves, null );
            }
        }
    }
    //-
    private String getDadosMensagem( HashMap<String, Object> chaves ) {
        StringBuilder buf = new StringBuilder();
        if ( chaves != null ) {
            buf.append( (" - ") );
            int i = 0;
            for ( String chave : chaves.keySet() ) {
                if ( i > 0 ) {
                    buf.append( ", " );
                }
                Object valor = chaves.get( chave );
                buf.append( chave.toUpperCase() ).append( " = " ).append( valor == null ? "null" : valor.toString() );
                i++;
            }
        }
        return buf.toString();
    }
    //-
    private StringBuilder montaInsertExameRequisicao( String codigoRequisicao, DadosExames dadosExame, DadosMaterial dadosMaterial, Registro reg, Date dataPrevEntrega, DataColeta dc ) throws Exception {
        StringBuilder buf = new StringBuilder();
		buf.append( " insert into examerequisicao " );
		buf.append( "       (fil_codigo " );
		buf.append( "       ,req_codigo " );
		buf.append( "       ,exa_codigo " );
		buf.append( "       ,mco_codigo " );
		buf.append( "       ,exr_dataetqcoleta " );
		buf.append( "       ,exr_situacao " );
		buf.append( "       ,exr_excluido " );
		buf.append( "       ,exr_obs " );
		buf.append( "       ,exr_integracaohospital " );
		buf.append( "       ,usr_codigo " );
		buf.append( "       ,exr_data " );
		buf.append( "       ,exr_vlrchexame " );
		buf.append( "       ,exr_vlrexame " );
		buf.append( "       ,exr_vlrmaterial " );
		buf.append( "       ,exr_valorporte " );
		buf.append( "       ,exr_valorcusto " );
		buf.append( "       ,exr_porte " );
		buf.append( "       ,exr_valoruco " );
		buf.append( "       ,exr_valorchexamerepasse " );
		buf.append( "       ,exr_valorchrepasse " );
		buf.append( "       ,exr_valorporterepasse " );
		buf.append( "       ,exr_valorcustorepasse " );
		buf.append( "       ,exr_porterepasse " );
		buf.append( "       ,exr_valorucorepasse " );
		buf.append( "       ,exr_guia " );
		buf.append( "       ,exr_validadeguia " );
		buf.append( "       ,exr_codautorizacao " );
		buf.append( "       ,exr_dataentregaprev " );
		buf.append( "       ,exr_custosimples " );
        buf.append( "       ,exr_datacoletar " );
        buf.append( "       ,usr_codcoletar " );
        buf.append( "       ,exr_datamaterial");
        buf.append( "       ,usr_codmaterial");
        if (!Funcoes.textoVazio( reg.getString( COMPLEMENTO  ) )){
            buf.append( "       ,exr_descricaomaterial");
        }
		buf.append( " ) " );
		buf.append( "     values ("                                     ).append( filialConf                                  );
		buf.append( " ,"                                                ).append( codigoRequisicao                            );
		buf.append( " ," ).append( getTextoSql( dadosExame.getCodigo()        )                                               );
		buf.append( " ," ).append( dadosMaterial.getCodigo()                                                                  );
		buf.append( " ,null "                                                                                                 );
		// Situation T matches the T written to the situation log and the T that getStatus later
		// maps to Importado.
		buf.append( " ,"                                                ).append( getTextoSql( "T" )                          );
		buf.append( " ,false "                                                                                                );
		buf.append( " , null "                                                                                                );
		// Each exam keeps the order's identifiers as XML. integraResultadoExame later reads
		// atendimento and solicitacao back from this column.
		buf.append(" ,").append(getTextoSql(getXMLExameRequisicao(reg.getString( ATENDIMENTO ),
                reg.getString( SOLICITACAO ),
                reg.getString( CODIGO_PROCEDIMENTO ),
                reg.getString( PRONTUARIO ),
                reg.getString( CODIGO_TERCEIRO_PROCEDIMENTO ),
                usuarioConf))
                );
		buf.append( " ," ).append( getTextoSql(usuarioEvtevexConf )                                                             );
		// exr_data combines the liberation date with the database's current clock time. Example: a
		// liberation date D gives cast('D ' || current time as timestamp). DATA_HORA_LIBERACAO
		// must be parseable as yyyy-MM-dd.
		buf.append( " ,cast(" ).append( getTextoSql( Funcoes.formataData("yyyy-MM-dd", Funcoes.getData( "yyyy-MM-dd",reg.getString(DATA_HORA_LIBERACAO) ))+" " )+" || cast(localtimestamp as time) as timestamp) " );
		buf.append( " ," ).append( dadosExame.getValorCH().doubleValue()                                                      );
		buf.append( " ," ).append( dadosExame.getValorExame().doubleValue()                                                   );
		buf.append( " ," ).append( dadosExame.getValorMaterial().doubleValue()                                                );
		buf.append( " ," ).append( dadosExame.getValorPorte().doubleValue()                                                   );
		buf.append( " ," ).append( dadosExame.getCusto().doubleValue()                                                        );
		buf.append( " ," ).append( getTextoSql( dadosExame.getPorte() )                                                         );
		buf.append( " ,0 "                                                                                                    );
		buf.append( " ,0 "                                                                                                    );
		buf.append( " ,0 "                                                                                                    );
		buf.append( " ,0 "                                                                                                    );
		buf.append( " ,0 "                                                                                                    );
		buf.append( " ,null "                                                                                                 );
		buf.append( " ,0 "                                                                                                    );
		// exr_guia stores the hospital solicitation number.
		buf.append( " ," ).append( getTextoSql( reg.getString( SOLICITACAO ) )                                     );
		buf.append( " ,null "                                                                                                 );
		buf.append( " ,null "                                                                                                 );
		buf.append( " ," ).append( getTextoSql( Funcoes.formataData( "yyyy-MM-dd HH:mm:ss", dataPrevEntrega ) )               );
		// Simple cost comes from RequisicaoService for this exam and material in the configured
		// filial.
		buf.append( " ," ).append( requisicaoService.valorExameCustoSimples( dadosExame.getCodigo(), dadosMaterial.getCodigo(), filialConf ).doubleValue() );
        buf.append( " ," ).append( "LOCALTIMESTAMP "                                                                                   );
        buf.append( " ," ).append( getTextoSql( usuarioEvtevexConf )                );
        // exr_datamaterial is the DataColeta date and time joined by a space and quoted directly,
        // without getTextoSql.
        buf.append(" , '").append( dc.getData() ).append( " ").append( dc.getHora() ).append( "'" );
        buf.append( " ," ).append( getTextoSql( usuarioEvtevexConf )                );
        if (!Funcoes.textoVazio( reg.getString( COMPLEMENTO  ) )){
            buf.append(" ,").append(getTextoSql(reg.getString( COMPLEMENTO  )));          
        }
        buf.append(" ) ");
        return buf;
	}
    //-
    private DetalheTabelaPrecoVO buscaExamePorCodigoAMB(DadosConvenios convenio, Registro reg) throws IntegracaoHospitalException {
        DetalheTabelaPrecoService serviceExame = new DetalheTabelaPrecoService();
        DetalheTabelaPrecoVO vo = new DetalheTabelaPrecoVO();
        StringBuilder chaveTabela = new StringBuilder();
        chaveTabela.append( "where fil_codigo = " ).append( filialConf                   );
        chaveTabela.append( "  and tpe_codigo = "   ).append( convenio.getTabela()      );
        // Dots and dashes are stripped from the stored AMB code before comparing, so a stored
        // 1.23-4 matches an order code 1234.
        chaveTabela.append( "  and replace(replace(dtp_codamb, '.', ''), '-', '') = " ).append( getTextoSql( reg.getString( CODIGO_PROCEDIMENTO ) ) );
        chaveTabela.append( "  and mco_codigo= " ).append( getTextoSql( reg.getString( CODIGO_TERCEIRO_MATERIAL_COLETA ) ) );
        try {
            Set listaExames = serviceExame.loadVO( chaveTabela.toString() );
            Iterator it = listaExames.iterator();
            if ( it.hasNext() ) {
                vo = (DetalheTabelaPrecoVO) it.next();
            }
        } catch ( Exception e ) {
            new IntegracaoHospitalException( "Código AMB não encontrado." );
            throw montaExcecao( e, PROCESSO_INSERIR_EXAME_REQUISICAO, "O exame não foi inserido. Código AMB não encontrado.", null, null );
        }
        return vo;
	}
    //-
    private String getXMLExameRequisicao( String atendimento, String solicitacao, String codigoProcedimento, String prontuario, String codigoExameTerceiro, String usuario ) throws Exception {
        debug( "montando xml do exame da requisição" );
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir( "xmlexareqhosp" );
        xml.escrever( "protocolo", ProtocoloIntegracaoHospital.G_HOSP.getNome() );
        xml.escrever( ATENDIMENTO, atendimento );
        xml.escrever( SOLICITACAO, solicitacao );
        xml.escrever( CODIGO_PROCEDIMENTO, codigoProcedimento );
        xml.escrever( PRONTUARIO, prontuario );
        xml.escrever( CODIGO_TERCEIRO_PROCEDIMENTO, codigoExameTerceiro );
        xml.escrever( USUARIO, usuario);
        xml.fechar( "xmlexareqhosp" );
        return xml.getXML();
	}
    //-
    private DadosExameMaterial getExameMatColeta( Statement st, String codigoExame, String codigoMaterial ) throws Exception {
        debug( "buscando dados do exame" );
        StringBuilder buf = new StringBuilder();
        buf.append( "select exa_codigo as exame "      );
        buf.append( "      ,mco_codigo as material "      );
        buf.append( "  from examematcoleta "        );
        buf.append( " where fil_codigo = " ).append( filialConf );
        // The exam code is quoted and the material is appended bare, so the material code must be
        // numeric text.
        buf.append( " and exa_codigo = '" ).append( codigoExame ).append("'");
        buf.append( " and mco_codigo = " ).append( codigoMaterial );
        debug( buf.toString() );
        ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
        if ( rs.next() ) {
            return new DadosExameMaterial(  rs.getString( "exame" ), rs.getInt( "material" ), null );
        } else {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Protocolo", ProtocoloIntegracaoHospital.G_HOSP.getNome() );
            chaves.put( "Exame G-Host", codigoExame );
            chaves.put( "Material G-Host", codigoMaterial );
            throw montaExcecao( null, PROCESSO_LOCALIZAR_EXAME_EVTEVEX, "Nenhum exame localizado.", chaves, null );
        }
        
    }
    
    
    private String converteCampoBoolean( String valorOriginal ) {
        if ( Funcoes.textoVazio( valorOriginal ) && !valorOriginal.equalsIgnoreCase( "S" ) ) {
            return "F";
        }
        return "T";
    }
    
    /**
     * Asks the service whether the doctor exists for this filial by CRM, name, council and UF. Any
     * failure becomes an IntegracaoHospitalException.
     */
    private boolean isMedicoExistenteEvtevex(Statement st, String crmIntegracao, String nomeMedico, String conselho, String uf) throws IntegracaoHospitalException, SQLException {
        debug( "verificando se médico existe" );
        try {
            return new IntegracaoHospitalGHospService().buscaDadosMedico( filialConf, crmIntegracao, nomeMedico, conselho, uf );
        } catch ( Exception e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "CRM", crmMedicoConf );
            chaves.put( "Conselho", conselhoMedicoConf );
            chaves.put( "UF", uf );
            throw montaExcecao( e, PROCESSO_LOCALIZAR_MEDICO_EVTEVEX, "Erro ao buscar médico.", chaves, null );
        }
        
    }
    
    /**
     * Returns false when CRM, council or UF is empty, and leaves the details in obsRequisicao so
     * they reach req_obs of the requisition being built.
     */
    private boolean validaDadosMedico( String crmIntegracao, String conselho, String uf ) throws IntegracaoHospitalException {
        if ( Funcoes.textoVazio( crmIntegracao ) || Funcoes.textoVazio( conselho ) || Funcoes.textoVazio( uf ) ) {
            obsRequisicao.setLength( 0 );
            obsRequisicao.append( " PROCESSO_LOCALIZAR_MEDICO_EVTEVEX \n" );
            obsRequisicao.append( "Erro ao buscar médico: \nCRM:  " ).append( crmIntegracao );
            obsRequisicao.append( " Conselho:   " ).append( conselho );
            obsRequisicao.append( "  UF:  " ).append( uf );
           return false;
        }
        return true;
    }
    
    /**
     * Turns text into a SQL literal: empty or null gives the bare word null, and anything else is
     * passed through StringUtil.textoDB and wrapped in single quotes. Example: abc gives 'abc'.
     */
    private static String getTextoSql( String texto ) {
        if ( Funcoes.textoVazio( texto ) ) {
            return "null";
        }
        return "'" + StringUtil.textoDB( texto ) + "'";
    }
    
    /**
     * Returns the local patient code for the order's prontuário, updating an existing patient or
     * inserting a new one. Any failure is wrapped with the patient's name.
     */
    private Integer inserePaciente( Statement st, Registro solicitacao ) throws IntegracaoHospitalException {
        debug( "inserindo paciente" );
        String nomePaciente = solicitacao.getString( NOME_PACIENTE );
        
        try {
            Integer codigoPaciente = buscaPaciente( solicitacao, st );
            if ( contemPaciente( codigoPaciente )  ) {
                return codigoPaciente ;
            } else {
                return inserePacienteEvtevex( st, solicitacao );
            }
        } catch ( Exception e ) {
            
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Paciente", nomePaciente );
            throw montaExcecao( e, PROCESSO_INSERIR_PACIENTE, "Não foi possível inserir o paciente.", chaves, null );
        }
    }
    
    /**
     * -1 is the not-found value that buscaPaciente starts with, so any code from 0 up counts as
     * found. The code must not be null.
     */
    private boolean contemPaciente( Integer codigoPaciente ) {
        return (codigoPaciente.intValue() > -1);
    }
    
    /**
     * Inserts a new patient from the merged order and patient data, using the next code of the
     * filial's patient sequence. pac_codigoapoiado gets the prontuário, which is the field
     * buscaPaciente searches on. After the insert, arquivaSQL runs and the patient is exported
     * with a fresh statement.
     */
    private Integer inserePacienteEvtevex( Statement st, Registro solicitacao ) throws Exception {
        String nomePaciente = solicitacao.getString( NOME_PACIENTE );
        String rgPaciente = solicitacao.getString( RG );
        Integer codigoPaciente = getSequencialPaciente( st );
        //-
        HashMap<String, String> mapaEndereco = (HashMap) solicitacao.getValor( ENDERECO );
        String endereco = "";
        String numeroEndereco = "";
        String nomeBairro = "";
        String codigoBairro = "";
        String nomeMunicipio = "";
        String complemento = "";
        String ibge = "";
        Integer codigoMunicipio = null;
        if ( mapaEndereco != null ) {
            endereco = mapaEndereco.get( ENDERECO );
            numeroEndereco = mapaEndereco.get( NUMERO );
            nomeBairro = mapaEndereco.get( BAIRRO );
            // The neighbourhood name is passed through limpaString with commas, dots, slashes,
            // dashes, spaces and backslashes before the code lookup.
            nomeBairro = StringUtil.limpaString( nomeBairro, new String[] { ",", ".", "/", "-", " ", "\\" } );
            codigoBairro = new IntegracaoHospitalGHospService().getCodigoBairro( st, filialConf, nomeBairro );
            nomeMunicipio = mapaEndereco.get( CIDADE );
            complemento = mapaEndereco.get(COMPLEMENTO);
            ibge = mapaEndereco.get( IBGE );
            codigoMunicipio = new IntegracaoHospitalGHospService().getCodigoMunicipio( st, filialConf, ibge, nomeMunicipio );
        }
        //-
        String sexo = solicitacao.getString( SEXO );
        // Sex is kept only when it is F or M in any case; empty or other values become I.
        if ( Funcoes.textoVazio( sexo ) || !( sexo.equalsIgnoreCase( "F" ) || sexo.equalsIgnoreCase( "M" ) ) ) {
            sexo = "I";
        }
        //-
        StringBuilder buf = new StringBuilder();
        buf.append( "  insert into paciente " );
        buf.append( "        (fil_codigo " );
        buf.append( "        ,pac_codigo " );
        buf.append( "        ,pac_nome " );
        buf.append( "        ,pac_anomes " );
        buf.append( "        ,pac_idade " );
        buf.append( "        ,pac_datanasc " );
        buf.append( "        ,pac_sexo " );
        buf.append( "        ,usr_codigo " );
        buf.append( "        ,pac_datahora " );
        buf.append( "        ,pac_rg " );
        buf.append( "        ,pac_endereco " );
        buf.append( "        ,pac_numeroendereco " );
        buf.append( "        ,pac_complemento " );
        buf.append( "        ,pac_fone " );
        buf.append( "        ,pac_cep " );
        buf.append( "        ,bai_codigo " );
        buf.append( "        ,cid_codigo " );
        buf.append( "        ,pac_senhaweb " );
        buf.append( "        ,pac_peso " );
        buf.append( "        ,pac_altura " );
        buf.append( "        ,pac_responsavelcobranca " );
        buf.append( "        ,pac_obscoleta " );
        buf.append( "        ,pac_matricconv " );
        buf.append( "        ,pac_tipologradouroendereco " );
        buf.append( "        ,pac_codigoapoiado " );
        buf.append( " ) " );
        buf.append( " values (" );
        buf.append( filialConf                                                           );
        buf.append( "," ).append( codigoPaciente                                             );
        buf.append( "," ).append( getTextoSql( nomePaciente )                                    );
        buf.append( "," ).append( "null"                                     );
        buf.append( "," ).append( "null"                      );
        if (!Funcoes.textoVazio( solicitacao.getString( DATA_NASC ) ) ){
            buf.append( "," ).append( getTextoSql( Funcoes.formataDataHora( "yyyy-MM-dd", solicitacao.getString( DATA_NASC ) ) ) );
        } else {
            buf.append( ", null" );
        }
        buf.append( "," ).append( getTextoSql( sexo )                                           );
        buf.append( "," ).append( getTextoSql( usuarioEvtevexConf )                               );
        buf.append( ", LOCALTIMESTAMP " );
        buf.append( "," ).append( getTextoSql( rgPaciente ) );
        // COALESCE turns an empty street or number, which getTextoSql writes as null, into an
        // empty string.
        buf.append( ",COALESCE(" ).append( getTextoSql( endereco ) ).append( ", '') " );
        buf.append( ",COALESCE(" ).append( getTextoSql( numeroEndereco ) ).append( ", '') " );
        buf.append( "," ).append( getTextoSql(complemento) );
        buf.append( "," ).append( getTextoSql( solicitacao.getString( TELEFONE ) ) );
        buf.append( "," ).append( "null" );
        buf.append( "," ).append( getTextoSql( codigoBairro )                  );
        // codigoMunicipio is appended unquoted, so a null code is written as the word null.
        buf.append( "," ).append( codigoMunicipio                     );
        buf.append( "," ).append( getTextoSql( Funcoes.gerarSenhaWeb() )       );
        buf.append( "," ).append( "null"                                       );
        buf.append( "," ).append( "null"                                      );
        buf.append( "," ).append( "null"                                      );
        buf.append( "," ).append( "null"                                      );
        buf.append( "," ).append( "null"                                      );
        // pac_tipologradouroendereco receives logradouro_id, read from the top level of the
        // record.
        buf.append( "," ).append( getTextoSql( solicitacao.getString( LOGRADOURO_ID ) ) );
        buf.append( "," ).append( getTextoSql( solicitacao.getString( PRONTUARIO ) ) );
        buf.append( ") " );
        debug( buf.toString() );
        int qtde = ConexaoTemporaria.executeUpdate( Variaveis.filialPadrao, st, buf.toString(), true );
        if ( qtde == 0 ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( "Paciente", codigoPaciente );
            throw montaExcecao( null, PROCESSO_INSERIR_PACIENTE, "O paciente não foi inserido.", chaves, null );
        }
        ConexaoTemporaria.arquivaSQL();
        debug( "exportando para web" );
        if ( codigoPaciente != null ) {
            Util.exportaWebPaciente( filialConf, codigoPaciente.toString(), true, ConexaoTemporaria.getStatement() );
        }
        return codigoPaciente;
    }
    
    /**
     * Finds the patient whose pac_codigoapoiado equals the order's prontuário and returns its
     * code, or -1. A found patient is updated from the order data before returning. Any failure is
     * wrapped with the prontuário.
     */
    private Integer buscaPaciente( Registro solicitacao, Statement st ) throws IntegracaoHospitalException {
        try {
            StringBuilder buf = new StringBuilder();
            Integer codigoPaciente = -1;
            buf.append( " select pac_codigo as codigo " );
            buf.append( " , pac_senhaweb " );
            buf.append( "   from paciente " );
            buf.append( " where fil_codigo = " ).append( filialConf );
            buf.append( "   AND pac_codigoapoiado = " ).append( getTextoSql( solicitacao.getString( PRONTUARIO ) ) );
            debug( buf.toString() );
            ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
            if ( rs.next() ) {
                codigoPaciente = rs.getInt( "codigo" );
                // A found patient without a web password gets a generated one stored on the record
                // as pac_senhaweb, which is the record passed to atualizaDadosPaciente.
                if ( Funcoes.textoVazio( rs.getString( "pac_senhaweb" ) ) ) {
                    solicitacao.setValor( "pac_senhaweb", Funcoes.gerarSenhaWeb() );
                }
                atualizaDadosPaciente( solicitacao, codigoPaciente );
            }
            return codigoPaciente;
        } catch ( Exception e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( PRONTUARIO, solicitacao.getString( PRONTUARIO ) );
            throw montaExcecao( e, PROCESSO_INSERIR_PACIENTE, "Não foi possível carregar os dados do paciente.", chaves, null );
        }
    }
    
    /**
     * Updates an existing patient through the service using the main Conexao statement, not the
     * temporary connection used by the rest of the import.
     */
    private void atualizaDadosPaciente( Registro solicitacao, Integer codigoPaciente ) throws SQLException {
        Statement st = Conexao.getStatement();
        Integer update = new IntegracaoHospitalGHospService().atualizaDadosPaciente( st, filialConf, codigoPaciente, solicitacao );
        if ( update == 0 ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial", filialConf );
            chaves.put( PRONTUARIO, solicitacao.getString( PRONTUARIO ) );
            montaExcecao(new Exception(), PROCESSO_INSERIR_PACIENTE, "Não foi possível atualizar dados do paciente.", chaves, null );
        }
    }
    
    /**
     * An address counts as loaded when the map is not null.
     */
    private boolean carregouEndereco( HashMap<String, String> mapaEndereco ) {
        return mapaEndereco != null;
    }
    
    /**
     * Prepares a number typed with a decimal comma for SQL. Example: "1,5" gives "1.5", and empty
     * text gives the bare word null.
     */
    private String trataValorNumerico( String valor ) {
        if ( Funcoes.textoVazio( valor ) ) {
            return "null";
        }
        return valor.replace( ",", "." );
    }
    
    /**
     * Takes nextval from the filial's patient sequence, such as paciente_1_sequence for filial 1.
     * The value is reformatted by formatarValorParaIntegracao with width 7, with the flag true
     * unless the integration type is N, and parsed as an int. Returns null when the query yields
     * no row.
     */
    private Integer getSequencialPaciente( Statement st ) throws Exception {
        debug( "gerando sequencial do paciente" );
        StringBuilder buf = new StringBuilder();
        buf.append( " select nextval('paciente_" ).append( filialConf ).append( "_sequence') as codigo " );
        debug( buf.toString() );
        ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
        if ( rs.next() ) {
            String codigo = rs.getString( "codigo" );
            codigo = DBUtil.formatarValorParaIntegracao( filialConf, String.valueOf( codigo ), !ParametrosGerais.getTipoIntegracao().equals( "N" ), 7 );
            return Integer.parseInt( codigo );
        }
        return null;
    }
    
    /**
     * Takes nextval from the filial's requisition sequence, such as requisicao_1_sequence; throws
     * when the query yields no row.
     */
    private Integer getSequencialRequisicao( Statement st ) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append( " select nextval('requisicao_" ).append( filialConf ).append( "_sequence') as codigo " );
        ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
        if ( rs.next() ) {
            return rs.getInt( "codigo" );
        }
        throw montaExcecao( null, PROCESSO_GERAR_SEQUENCIAL_REQUISICAO, "Não foi possível requisitar o sequencial para a requisição.", null, null );
    }
    
    /**
     * Marks a requisition excluded only when it has no exam rows left that are not excluded. The
     * reason text names the integration as the cause. Any failure, including the zero-update error
     * thrown inside the try, is wrapped again by the outer catch.
     */
    private void cancelaRequisicao(Statement st, Integer codigoRequisicao) throws Exception {
        debug( "cancelando requisição" );
        StringBuilder buf = new StringBuilder();
        buf.append( " select count(1) as qtde " );
        buf.append( "   from examerequisicao " );
        buf.append( "  where fil_codigo = " ).append( filialConf );
        buf.append( "    and req_codigo = " ).append( codigoRequisicao );
        buf.append( "    and not exr_excluido " );
        try {
            debug( buf.toString() );
            ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
            boolean podeCancelar = false;
            if ( rs.next() ) {
                if ( rs.getInt( "qtde" ) == 0 ) {
                    podeCancelar = true;
                }
            }
            if ( podeCancelar ) {
				buf.setLength( 0 );
				buf.append( " update requisicao " );
				buf.append( "    set req_excluida = true " );
				buf.append( "       ,usr_codexcluida = " ).append( getTextoSql( usuarioEvtevexConf ) );
				buf.append( "       ,req_motivoexclusao = " ).append( getTextoSql( "Requisição " + "cancelada" + " devido ao cancelamento de todos os seus exames pelo processo de integração Evtevex x Sistema Hospitalar." ) );
				buf.append( "  where fil_codigo = " ).append( filialConf );
				buf.append( "    and req_codigo = " ).append( codigoRequisicao );
				debug( buf.toString() );
				int qtde = ConexaoTemporaria.executeUpdate( Variaveis.filialPadrao, st, buf.toString(), true );
				if ( qtde == 0 ) {
					HashMap<String, Object> chaves = new HashMap<>();
					chaves.put( "Filial", filialConf );
					chaves.put( "Requisição", codigoRequisicao );
					throw montaExcecao( null, PROCESSO_CANCELAR_REQUISICAO, "A requisição não foi cancelada.", chaves, null );
				}
			}
		} catch ( Exception e ) {
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put( "Filial", filialConf );
			chaves.put( "Requisição", codigoRequisicao );
			throw montaExcecao( e, PROCESSO_CANCELAR_REQUISICAO, "Não foi possível cancelar requisição.", chaves, null );
		}
	}
    //-
    private void processaRetornoGhost( String retorno ) {
		if ( debug ) {
			try {
				// With debug on, the raw reply is appended to a per-day file under retorno_ghosp
				// in the home directory. A write failure shows a message box and does not stop the
				// import.
				StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "" + "/retorno_ghosp/" + Funcoes.formataData( "ddMMyyyy",new Date() ) + ".log", retorno, true );
			} catch ( Exception e ) {
				Funcoes.mensagem( null, "Não foi possível gravar o log de exportação.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO );
			}
		}
		if ( !Funcoes.textoVazio( retorno ) ) {
			Statement st = ConexaoTemporaria.getStatement();
			@SuppressWarnings("rawtypes")
			HashMap< String, ArrayList<Registro>> mapSolicitacoes = new HashMap< String, ArrayList<Registro>>();	
			try {
				retorno = StringUtil.trataCaracteresEspeciais( retorno );
				byte[] mapData = retorno.getBytes();
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
				@SuppressWarnings("unchecked")
				List<LinkedHashMap<String, Object>> mapRetorno = objectMapper.readValue( mapData, List.class );
				for ( LinkedHashMap<String, Object> linkedHashMap : mapRetorno ) {
				    for ( String key : linkedHashMap.keySet() ) {
						@SuppressWarnings("unchecked")
						LinkedHashMap<String, Object> json = (LinkedHashMap<String, Object>) linkedHashMap.get( key );
						Registro reg = new Registro();
						try {
							for ( String j : json.keySet() ) {                               
								reg.setValor( j, json.get( j ) );
							}

						} catch (Exception e) {
                            // A null order object fails on keySet and is skipped.
                            continue;
                        }
                        // agrupa as solicitações pelo prontuário do paciente
                        if ( mapSolicitacoes.containsKey( reg.getString( PRONTUARIO ) ) ){
                            mapSolicitacoes.get( reg.getString( PRONTUARIO ) ).add(reg);
                        } else {
                            ArrayList<Registro> listaAgrupada = new ArrayList<>();
                            listaAgrupada.add(reg);
                            mapSolicitacoes.put( reg.getString( PRONTUARIO ), listaAgrupada );
                        }
					}
				}
				
				try {
					// A failure in the patient lookup ends the whole import step, because it runs
					// before any group is inserted.
					consultarDadosPaciente( mapSolicitacoes );
					for ( String key : mapSolicitacoes.keySet() ) {
						try {
						   insereRequisicao( st, mapSolicitacoes.get( key ), null );
						} catch ( Exception e ) {
							erros.errosProcesso.add( montaExcecao( e, PROCESSO_BUSCAR_REQUISICAO, e.getMessage(), null, null ) );
						}
					}
				} catch ( Exception e ) {
					erros.errosProcesso.add( (IntegracaoHospitalException) e );
				} finally {
					ConexaoTemporaria.fecharStatement( st);
				}
			} catch ( JsonParseException e ) {
				// JSON parse and mapping errors are recorded under the result-sending label with
				// the parser's message.
				erros.errosProcesso.add( montaExcecao( e, PROCESSO_ENVIO_RESULTADO, e.getMessage(), null, null ) );
			} catch ( JsonMappingException e ) {
				erros.errosProcesso.add( montaExcecao( e, PROCESSO_ENVIO_RESULTADO, e.getMessage(), null, null ) );
			} catch ( IOException e ) {
				erros.errosProcesso.add( montaExcecao( e, PROCESSO_ENVIO_RESULTADO, e.getMessage(), null, null ) );
			}
		}
	}
    //-
    private void integraEvtevex(Statement st, DadosErrosIntegracaoHospital erros) {
        debug( "Integrando exames evtevex" );
        ArrayList<Integer> requisicoesErro = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
		buf.append( " select eih_operacao as operacao " ); 
		buf.append( "       ,eih_tipooperacao as tipo " ); 
		buf.append( "       ,eih_codigo as codigo " ); 
		buf.append( "   from exportaintegracaohospital " ); 
		buf.append( "  where fil_codigo = " ).append( filialConf ); 
        buf.append( "    and eih_exportado = false " ); 
		buf.append( "  order by eih_codigo " );
        ResultSet rs = null;
		String tipo = null;
		String operacao = null;
		Long codigoLog = null;
		try {
            // The statement argument is replaced here by one from
            // Conexao.getStatementTratandoShutdown, which runs the queue query.
            st = Conexao.getStatementTratandoShutdown();
            debug( buf.toString() );
			rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
			while ( rs.next() ) {
				// Each row gets its own temporary statement for its lookups, updates and marking.
				Statement stAux = ConexaoTemporaria.getStatement();
	            boolean ok = true;
				tipo = rs.getString( "tipo" );
				operacao = rs.getString( "operacao" );
				codigoLog = rs.getLong( "codigo" );
                // Rows whose XML names another integration protocol are skipped and left pending
                // for it. Rows with an empty protocol, or no operation XML, are processed here.
                if (!Funcoes.textoVazio( operacao ) ){
                    String protocolo = StringUtil.getValor( operacao, "NomeIntegracaoHospital", true );
                    if (!Funcoes.textoVazio( protocolo ) && !protocolo.equals( ProtocoloIntegracaoHospital.G_HOSP.getNome() ))
                        continue;
                }
                String codFil = StringUtil.getValor( operacao, "filial", true );
                String codReq = StringUtil.getValor( operacao, "codReq", true );
                String codExa = StringUtil.getValor( operacao, "codExa", true );
                String codMat = StringUtil.getValor( operacao, "codMat", true );
                // Once a row of a requisition fails with an exception, later rows of the same
                // requisition are skipped in this pass. This keeps them in queue order for the
                // next run.
                if (codReq != null && !codReq.isEmpty() && Funcoes.isNumeric( codReq ) ){
                     if (requisicoesErro.contains( Integer.valueOf( codReq )))
                        continue;
                }
				try {
					// A tipo that matches neither branch leaves ok true, so that row is marked
					// exported without sending anything.
					if ( isOperacaoResultado(tipo) ) {
				    	ok = integraResultadoExame( stAux, codFil, codReq, codExa, codMat, isEnviarResultadoPdf, codigoLog );
					} else if ( isOperacaoSituacao(tipo) ) {
				        ok = integraColetaExame(stAux, codFil, codReq, codExa, codMat, codigoLog);
					}
				} catch ( IntegracaoHospitalException e ) {
                    ok = false;
                    HashMap< String, Object > chaves = new HashMap< String, Object >();
                    chaves.put( "fil_codigo", filialConf );
                    chaves.put( "eih_codigo", codigoLog );
                    ArrayList< String > xmls = new ArrayList< String >();
                    xmls.add( operacao );
                    // The error keeps the row's operation XML and the filial and log code, so
                    // montaExcecao can tie it to this queue entry.
                    erros.errosEvtevex.add( montaExcecao( e, PROCESSO_INTEGRAR_EVTEVEX, null, chaves, xmls, filialConf, codigoLog ) );
                    if ( codReq != null && !codReq.isEmpty() && Funcoes.isNumeric( codReq ) ) {
                        requisicoesErro.add( Integer.parseInt( codReq ) );
                    }
				}
				// Marking uses the inherited atualizaExportaIntegracaoHospital. A zero count
				// becomes an error, and the row's changes run anulaSQL.
				if ( ok ) {
					int qtde = atualizaExportaIntegracaoHospital( stAux, filialConf, codigoLog );
					if ( qtde == 0 ) {
			            erros.errosEvtevex.add( new IntegracaoHospitalException(
			            		  null, 
			            		  Integer.valueOf( Integer.parseInt( codFil ) ),
			            		  codigoLog, 
			            		  tipo, 
			            		  "Não foi possível atualizar a entrada de integração com o hospital.", 
			            		  null, 
			            		  null ) );
			            ok = false;
					}
				}
				if ( ok ) {
                    ConexaoTemporaria.arquivaSQL();
                } else {
                    ConexaoTemporaria.anulaSQL();
				}
			}
        } catch ( SQLException e ) {
            System.out.println( "EX:  " + e.getMessage() );
            erros.errosEvtevex.add( montaExcecao( e, PROCESSO_INTEGRAR_EVTEVEX, "Não foi possível buscar os dados para integração", null, null ) );
		}
	}
    /**
     * True for tipo R in any case; tipo must be non-null.
     */
    private boolean isOperacaoResultado(String tipo) {
    	return tipo.equalsIgnoreCase(TIPO_OPERACAO_GHOSP_RESULTADO_EXAME);
    }
    
    /**
     * True for tipos M, O or N in any case.
     */
    private boolean isOperacaoSituacao(String tipo) {
        return tipo.equalsIgnoreCase( TIPO_OPERACAO_GHOSP_COLETA_EXAME )
        		|| tipo.equalsIgnoreCase( TIPO_OPERACAO_GHOSP_RECOLETA )
        		|| tipo.equalsIgnoreCase( TIPO_OPERACAO_GHOSP_REPETICAO );
    }
    
    /**
     * Loads the exam's local data through the service and pushes its status. When the exam is not
     * found it returns false without an error, so the row runs anulaSQL and stays pending.
     */
    private boolean integraColetaExame( Statement stAux, String codFil, String codReq, String codExa, String codMat, Long codigoLog ) throws IntegracaoHospitalException, SQLException {
        debug( "Integrando Coleta" );
        Registro reg = new IntegracaoHospitalGHospService().buscaDadosExame(stAux, codFil, codReq, codExa, codMat);
        if ( carregouRegistro( reg ) ) {
            return registrarColetaExame(reg, codFil, codReq, codExa, codigoLog);
        }
        return false;
	}
    
    /**
     * Reads the solicitation number from the exam's xmlexame and sends the status chosen by
     * getStatus. A reply without the success text is logged with E, together with the URL used,
     * and recorded as an error. Success is logged with I. Any exception is recorded and reported
     * as false, so the queue row stays pending.
     */
    private boolean registrarColetaExame( Registro reg, String codFil, String codReq, String codExa, Long codigoLog ) {
        try {
            String xml = reg.getString( "xmlexame" );
            String numeroPrescricao = StringUtil.getValor( xml, SOLICITACAO, true );
            String status = getStatus( reg.getString( "situacao" ) );
            String retorno = atualizaSituacaoGHosp( numeroPrescricao, status );   
	        if ( debug ){
	        	StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "/registrarColetaExame.log", retorno, true );
	        }
            if ( isRetornouErro( retorno ) ) {
                String url = "url => http://" + ipWSConf.trim() + PR_API_STATUS  + numeroPrescricao + ".json";
                retorno = retorno + "\n" + url;
                atualizaLogExportaIntegracaoHospital(filialConf, codigoLog, retorno, "E");
                erros.errosEvtevex.add( montaExcecao( new Exception(), PROCESSO_REGISTRANDO_SITUACAO, retorno, null, null ) );
                return false;
            }
            atualizaLogExportaIntegracaoHospital( filialConf, codigoLog, retorno, "I" );
            return true;
        } catch ( Exception e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Filial: ", codFil );
            chaves.put( "Requisição: ", codReq );
            chaves.put( "Exame: ", codExa );
            
            erros.errosEvtevex.add( montaExcecao( e, PROCESSO_REGISTRANDO_SITUACAO, "Não foi possível registrar situação do exame", chaves, null ) );
            return false;
        }
    }
    
    /**
     * Empty text, or text without "Atualizado com sucesso", counts as a failed status update.
     */
    private boolean isRetornouErro(String retorno) {
        return Funcoes.textoVazio(retorno) || !retorno.contains(STATUS_ATUALIZADO_COM_SUCESSO);
    }
    
    private void atualizaLogExportaIntegracaoHospital( String codFil, Long codigoLog, String retorno, String statusIntegracao ) throws SQLException {
        IntegracaoHospitalGHospService service = new IntegracaoHospitalGHospService();
        service.atualizaLogExportaIntegracaoHospital( codFil, codigoLog, retorno, statusIntegracao );
	}
    
    /**
     * Maps the exam situation to the hospital status: T gives Importado, R gives Recoleta, and any
     * other value gives Coletado. Example: "C" gives Coletado. situacao must not be null.
     */
    private String getStatus( String situacao ) {
        if ( situacao.equalsIgnoreCase ("T")) {
            return STATUS_IMPORTADO;
        } else if (situacao.equalsIgnoreCase("R")) {
            return STATUS_RECOLETA;
        }
        return STATUS_COLETADO;
    }
    
    /**
     * A lookup counts as loaded when it returned a record at all.
     */
    private boolean carregouRegistro(Registro reg) {
        return reg != null;
    }
 
    //-
    private boolean integraResultadoExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, boolean isEnviarResultadoPdf, Long codLog) throws IntegracaoHospitalException {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("Filial", codigoFilial);
        chaves.put("Requisição", codigoRequisicao);
        chaves.put("Exame", codigoExame);
        chaves.put("Material", codigoMaterial);
        //-
        String usuarioConferencia = null;
        Date dataConferencia = null;
        Date dataColeta = null;
        String xmlGHosp = null;
        String situacao = null;
        String xmlLayout = null;
        String resultado = null;
        boolean excluido = false;
        String xmlIntegracao = null;
        IntegracaoHospitalGHospService service = new IntegracaoHospitalGHospService();
        try {
            // Reads the exam, its requisition and its collection-material setup in one query;
            // codes that match no row leave every field at its initial value.
            ResultSet rs = ConexaoTemporaria.executeQuery( st, gerarSql(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial) );
            if ( rs.next() ) {
                usuarioConferencia = rs.getString( "usuarioConferencia" );
                dataConferencia = rs.getDate( "dataConferencia" );
                dataColeta = rs.getTimestamp( "dataColeta" );
                situacao = rs.getString( "situacao" );
                resultado = rs.getString( "resultado" );
                excluido = rs.getBoolean( "excluido" );
                xmlGHosp = rs.getString( "xmlGHosp" );
                String codigoConvenio = rs.getString( "codigoConvenio" );
                String codigoDestino = rs.getString( "codigoDestino" );
                int idadePaciente = rs.getInt( "idadePacienteRequisicao" );
                String tipoIdadePaciente = rs.getString( "tipoIdadePacienteRequisicao" );
                String codigoMetodologia = rs.getString( "codigoMetodologia" );
                xmlIntegracao = rs.getString( "xmlExame" );
                debug( "buscando código do layout" );
                // The layout is looked up from the agreement, destination, patient age and method
                // for this exam and material.
                String codigoLayoutConvenio = ExameUtil.getCodigoLayout( codigoFilial, codigoConvenio, codigoDestino, st );
                xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade( codigoFilial, idadePaciente, tipoIdadePaciente, codigoLayoutConvenio, codigoExame, Integer.parseInt( codigoMaterial ), codigoMetodologia, st );
            }
        } catch ( Exception e ) {
        	if ( debug ){
	        	try {
					StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "/expectionAoFAZERSELECT.log", e.getMessage(), true );
				} catch (Exception e1) {
                    Funcoes.mensagem( null, "Não foi possível gravar o log de comunição.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO );
                }
            }
            throw montaExcecao( e, "PROCESSO INTEGRAR RESULTADO EXAME", "Não foi possível localizar exame " + e.getMessage(), chaves, null );
        }
        // Excluded exams count as handled, so their queue row is marked exported without a post.
        if ( excluido ) {
            debug("O exame foi excluído");
            return true;
        }
        // somente exames na situação "C" têm o resultado enviado
        if ( Funcoes.textoVazio( situacao ) || !situacao.equalsIgnoreCase( "C" ) ) {
            debug( "A situação do exame é: "+situacao+". O resultado não será enviado.");
            return true;
        }
        // Exams imported by other means have no stored order XML and are not sent.
        if ( Funcoes.textoVazio( xmlGHosp ) ) {
            debug( "Não há dados do GHosp." );
            return true;
        }
        RetornoImpressaoResultados pdf = null;
        try {
            // Empty codes return false, which leaves the queue row pending.
            if (Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial) ) {
                debug( "Código do exame ou material não encontrado.: " + codigoExame + "|" + codigoMaterial);
                return false;
            }
            //-exportando resultado para pdf
            debug("gerando pdf");
            // The PDF holds only this exam and material of the requisition; it is rendered only
            // when PDF sending is on.
            if ( isEnviarResultadoPdf ) {
                pdf = ImpressaoResultados.imprimirExames( null, null, codigoFilial, codigoRequisicao, true, true, null, new String[] {codigoExame}, new String[] {codigoMaterial}, true, null, true, true, null, false, "", true, false);
            }
            debug("pdf gerado");
            GHospObject gHosp = new GHospObject();
            // The laudo entry of the HTML rendering of the stored result becomes the resultado
            // field of the post.
            String resultadoHTML = Resultado.getResultadoHTML(resultado, null, "", "", "", "", false, 0, 0, false).get( "laudo" ).toString();
            //-
            String pdfBinario = null;
            // The PDF bytes are sent as Base64 text in the file field; without a PDF the field is
            // left out.
            if ( pdf != null ) {
            	pdfBinario = Base64.encodeBase64String( pdf.getResultadoPdfWeb() );
            	gHosp.setFile( pdfBinario  );
            }
            gHosp.setResultado(resultadoHTML);
            gHosp.setAtendimento(StringUtil.getValor( xmlGHosp, ATENDIMENTO ));
            gHosp.setCrm(StringUtil.getValor( xmlGHosp, CRM_SOLICITANTE ));
            // procedimentos is JSON text mapping the exam code to itself. Example: exam GLI gives
            // {"GLI":"GLI"}.
            StringBuilder bo = new StringBuilder();
            //-
            bo.append("{").append("\"").append(codigoExame).append("\"").append(":")
            .append("\"").append(codigoExame).append("\"").append("}");
            //-
            gHosp.setFprocedimentos(bo.toString());
            // Both chave and solicitacao carry the hospital solicitation number read back from the
            // stored XML.
            gHosp.setChave(StringUtil.getValor( xmlGHosp, SOLICITACAO ));
            gHosp.setSolicitacao(StringUtil.getValor( xmlGHosp, SOLICITACAO ));
            gHosp.setQtde(1);
            gHosp.setLogin(usuarioConf);
            gHosp.setSenha(senhaConf);
            // The conference date goes out as dd/MM/yyyy and the collection time as dd/MM/yyyy
            // HH:mm:ss.
            gHosp.setData(Funcoes.formataData(MASCARA_DATA, dataConferencia));
            gHosp.setHora_coleta(Funcoes.formataData(MASCARA_DATA_HORA, dataColeta));
            // Per-field values come from the result fields listed in the exam's integration XML.
            gHosp.setResultadoFormatado(trataResultado(xmlIntegracao, resultado));
            String retorno = enviarResultados(gHosp);
            debug("RETORNO: " + retorno);
            if (debug) {
                StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "/retornoRESULTADO.log", retorno, true );
            }
            // Only a reason phrase of exactly OK counts as delivered; anything else is logged with
            // E and returns false.
            if ( !retorno.equals( MENSAGEM_OK ) ) {
            	service.atualizaLogExportaIntegracaoHospital( codigoFilial, codLog, retorno, "E" );
                return false;
            }
			service.atualizaLogExportaIntegracaoHospital( codigoFilial, codLog, retorno, "I" );
			return true;
        } catch ( Exception e ) {
        	if ( debug ){
	        	try {
					StringUtil.escreverArquivoTexto( System.getProperty( "user.home" ) + "/expectionAoEnviarDADOS.log", e.getMessage(), true );
				} catch (Exception e1) {
                    Funcoes.mensagem( null, "Não foi possível gravar o log de comunicação.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO );
                }
            }
            throw montaExcecao( e, "PROCESSO INTEGRAR RESULTADO EXAME", e.getMessage(), chaves, null );
        }
    }
    
    /**
     * Builds the per-field result list from the exam's integration XML. The listaitens text is
     * split on every occurrence of "item", and each chunk is read with StringUtil.getValor for
     * valorresultado, unidade, variavel and descricao. Example:
     * <item><variavel>HB</variavel><valorresultado>hb</valorresultado><unidade>g/dL</unidade><descricao>Hemoglobina</descricao></item>
     * gives one entry whose value is the result field hb. Its unit stays g/dL unless g/dl is
     * itself a result field. xmlIntegracao must contain listaitens, or split throws on null.
     */
    private List<ResultadoFormatado> trataResultado(String xmlIntegracao, String resultado) {
        //-
        Map< String, Object > mapaResultado = Resultado.getTodosCamposResultado(resultado, false);
        List<ResultadoFormatado> listaResultado = new ArrayList<>();
        String xml = StringUtil.getValor( xmlIntegracao, "listaitens" );
        String [] listaItens = xml.split( "item" );
        //-
        for (int i = 0; i < listaItens.length; i++) {
            String item = listaItens[i];
            String campoResultado = "";
            String unidadeMedida = "";
            ResultadoFormatado resultadoFormatado = new ResultadoFormatado();
            if (item!=null && item.contains( "valorresultado" )){
                campoResultado = StringUtil.getValor( item, "valorresultado" );
            }
            // valorresultado names a result field. Its value, looked up in lower case, is taken
            // only when that field exists and the name is not empty.
            if (mapaResultado.get( campoResultado.toLowerCase() ) != null) {
                String valor = (String) mapaResultado.get( campoResultado.toLowerCase() );
                if (!Funcoes.textoVazio( campoResultado )) {
                    resultadoFormatado.setValorresultado( valor );
                }
            }
            if (item!= null && item.contains( "unidade" ) && item!=null){
                unidadeMedida = StringUtil.getValor( item, "unidade" );
            }
            if (item!=null && item.contains( "variavel" )){
                String variavel = "";
                variavel = StringUtil.getValor( item, "variavel" );
                resultadoFormatado.setVariavel( variavel );
            }
            //-
            if (mapaResultado.get( unidadeMedida.toLowerCase() ) != null) {
                resultadoFormatado.setUnidade( mapaResultado.get( unidadeMedida.toLowerCase() ).toString() );
            } else {
                if (!Funcoes.textoVazio( unidadeMedida )) {
                    resultadoFormatado.setUnidade( unidadeMedida );
                }
            }
            // Only chunks containing descricao are added, so the leading and trailing fragments
            // around each item tag are dropped.
            if (item!=null && item.contains( "descricao" )){
                String descricao = StringUtil.getValor( item, "descricao" );
                //-
                resultadoFormatado.setDescricao( descricao );
                listaResultado.add( resultadoFormatado );
            }
        }
        return listaResultado;
    }
    
    /**
     * Builds the query for one exam row of a requisition, joined to its requisition and its
     * exam-material setup. The result text comes from the database function pegaresultadoexame.
     * Requisition, filial and material codes are appended unquoted and must be numeric text; the
     * exam code is quoted.
     */
    private StringBuilder gerarSql(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) {
        StringBuilder buf = new StringBuilder();
        buf.append( "    select exr.usr_codassina as usuarioConferencia " );
        buf.append( "          ,exr.exr_dataassina as dataConferencia " );
        buf.append( "          ,exr.exr_datamaterial as dataColeta " );
        buf.append( "          ,exr.exr_integracaohospital as xmlGHosp " );
        buf.append( "          ,exr.exr_situacao as situacao " );
        buf.append( "          ,exr.exr_excluido as excluido " );
        buf.append( "          ,emc.emc_xmlintegrahospital as xmlExame " );
        buf.append( "          ,pegaresultadoexame(" ).append( codigoFilial ).append( ", " ).append( codigoRequisicao ).append( ", " ).append( getTextoSql( codigoExame ) ).append( ", " ).append( codigoMaterial ).append( ") as resultado " );
        buf.append( "          ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia " );
        buf.append( "          ,req.des_codigo codigoDestino " );
        buf.append( "          ,req.con_codigo codigoConvenio " );
        buf.append( "          ,COALESCE(req.req_idade, 0) as idadePacienteRequisicao " );
        buf.append( "          ,req.req_anomes as tipoIdadePacienteRequisicao " );
        buf.append( "      from examerequisicao exr " );
        buf.append( "      join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo " );
        buf.append( "      join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo " );
        buf.append( "     where exr.fil_codigo = " ).append( codigoFilial );
        buf.append( "       and exr.req_codigo = " ).append( codigoRequisicao );
        buf.append( "       and exr.exa_codigo = " ).append( getTextoSql( codigoExame ) );
        buf.append( "       and exr.mco_codigo = " ).append( codigoMaterial );
        return buf;
    }

    /**
     * Reads a result field by lower-cased name: an empty name gives empty text and a missing field
     * gives null. Markup matched by the pattern is removed from the value before trimming.
     */
    private String getValorCampo(String campoEvtevex, Map<String, Object> mapaResultado) {
        if ( Funcoes.textoVazio( campoEvtevex ) ) {
            return "";
        }
        Object valor = mapaResultado.get( campoEvtevex.toLowerCase() );
        if ( valor == null ) {
            return null;
        }
        String valorAux = valor.toString();
        valorAux = valorAux.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "").trim();
        return valorAux;
    }
    
    /**
     * Looks up the ward for a sector description in the configured filial through AlaService.
     */
    private Registro retornaAlaHospital(String descricao) throws SQLException {
        return alaService.retornaAlaHospital(filialConf, descricao);
    }
    
    /** ********************************************************************** */
    /* Setters/Getters */
    /** ********************************************************************** */
    @Override
    public void setXML( String xml ) {
        // Replaces the configuration XML; the new values take effect at the next integrarHospital
        // run.
        xmlConfiguracao = xml;
    }
    
    @Override
    public String getXML() {
        return xmlConfiguracao;
    }
    
    /**
     * Reports that this integration needs no database connection of its own to the hospital.
     */
    @Override
    public boolean getConectarBanco() {
        return false;
    }
    
    /**
     * Display name of this integration. The queue filter in integraEvtevex compares against
     * ProtocoloIntegracaoHospital.G_HOSP.getNome(), not against this text.
     */
    public static String getNomeIntegracaoHospital() {
        return "G-Host";
    }
    
    /**
     * Método responsável por configurar os parâmetros da integração com o hospital.
     */
    @Override
    public void configurar( Window parent, String xmlConfig, boolean configurarServidor ) {
        // Shows the configuration dialog, modal given that ok() is read right after setVisible.
        // The dialog's XML is kept only when ok() is true; otherwise the XML passed in stays.
        xmlConfiguracao = xmlConfig;
        ConfiguradorIntegracaoGHosp conf = new ConfiguradorIntegracaoGHosp( parent );
        conf.setXML( xmlConfig );
        conf.setVisible( true );
        if ( conf.ok() ) {
            xmlConfiguracao = conf.getXML();
        }
    }
    
    /**
     * Método que diz se a conexão está ok.
     *
     * @return booleano
     */
    @Override
    public boolean isConexaoOK() {
        // Always reports the connection as working; no check is made.
        return true;
    }
    
    /** ********************************************************************** */
    /* construtores */
    /** ********************************************************************** */
    public IntegracaoHospitalGHosp( String xml ) {
        
        // Keeps the configuration XML. Values are read from it only when a run starts.
        xmlConfiguracao = xml;
    }
    
    /**
     * Formats a date as dd/MM/yyyy HH:mm:ss by hand and returns empty text for null. Calendar
     * months start at 0, so the month is incremented before padding. Example: day 5 of Calendar
     * month 0 at 08:03:09 gives 05/01/<year> 08:03:09.
     */
    private String formataDataHora( Date data ) {
        debug( "formatando data/hora" );
        if ( data == null ) {
            return "";
        }
        
        debug( data.toString() );
        
        Calendar cal = Calendar.getInstance();
        cal.setTime( data );
        
        int dia     = cal.get( Calendar.DAY_OF_MONTH );
        int mes     = cal.get( Calendar.MONTH        );
        int ano     = cal.get( Calendar.YEAR         );
        int hora    = cal.get( Calendar.HOUR_OF_DAY  );
        int minuto  = cal.get( Calendar.MINUTE       );
        int segundo = cal.get( Calendar.SECOND       );
        
        String diaAux     = StringUtil.preencheString( "" + dia, 2, '0', 1 );
        String mesAux     = StringUtil.preencheString( "" + ++mes, 2, '0', 1 );
        String horaAux    = StringUtil.preencheString( "" + hora, 2, '0', 1 );
        String minutoAux  = StringUtil.preencheString( "" + minuto, 2, '0', 1 );
        String segundoAux = StringUtil.preencheString( "" + segundo, 2, '0', 1 );
        
        return diaAux + "/" + mesAux + "/" + ano + " " + horaAux + ":" + minutoAux + ":" + segundoAux;
    }
    
    /** ********************************************************************** */
    /*classes INTERNAS */
    /** ********************************************************************** */
    private class DadosExameMaterial {
        
        /**
         * Exam code and numeric material code of a matched pair; getExameMatColeta always passes
         * situacao as null.
         */
        String codigoExame      = null;
        Integer codigoMaterial   = null;
        String  situacao        = null;
        
        public DadosExameMaterial( String codigoExame, Integer codigoMaterial, String situacao ) {
            this.codigoExame = codigoExame;
            this.codigoMaterial = codigoMaterial;
            this.situacao = situacao;
        }
        
        public String getCodigoExame() {
            return codigoExame;
        }
        
        public Integer getCodigoMaterial() {
            return codigoMaterial;
        }
        
        public String getSituacao() {
            return situacao;
        }
    }
    
    /** ********************************************************************** */
    /* exceções */
    /** ********************************************************************** */
    private IntegracaoHospitalException montaExcecao( Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls ) {
        // Builds an error that is not tied to a queue entry, so its log filial defaults to 1.
        return montaExcecao( exception, nomeProcesso, mensagem, chaves, xmls, null, null );
    }
    
    /**
     * Builds one IntegracaoHospitalException whose message is "PROCESS - inner message - mensagem
     * - KEY = value, ..." followed by the cause's text on a new line. Each part appears only when
     * given. A SQLException cause adds the last command run. Example: "insere paciente", "X" and
     * {Filial=1} give "INSERE PACIENTE - X - FILIAL = 1". XML texts are joined with blank lines,
     * and the cause's stack trace is copied.
     */
    private IntegracaoHospitalException montaExcecao( Exception exception, String nomeProcesso, String mensagem,
            HashMap<String, Object> chaves, ArrayList<String> xmls,
            String codigoFilialLog, Long codigoLog ) {
        StringBuilder buf = new StringBuilder();
        if ( nomeProcesso != null ) {
            buf.append( nomeProcesso.toUpperCase() );
        }
        if ( exception != null && exception instanceof IntegracaoHospitalException ) {
            buf.append( " - " ).append( ( (IntegracaoHospitalException) exception ).getMensagemErro() );
        }
        if ( mensagem != null ) {
            buf.append( " - " ).append( mensagem );
        }
        if ( chaves != null ) {
            buf.append( (" - ") );
            int i = 0;
            for ( String chave : chaves.keySet() ) {
                if ( i > 0 ) {
                    buf.append( ", " );
                }
                Object valor = chaves.get( chave );
                buf.append( chave.toUpperCase() ).append( " = " ).append( valor == null ? "null" : valor.toString() );
                i++;
            }
        }
        if ( exception != null ) {
            buf.append( "\n" ).append( exception.toString() );
            if ( exception instanceof SQLException ) {
                buf.append( "\nÚltimo comando: " ).append( ConexaoTemporaria.getUltimoComando() );
            }
        }
        //-
        StringBuilder xmlAux = new StringBuilder();
        if ( xmls != null ) {
            for ( String aux : xmls ) {
                if ( !Funcoes.textoVazio( xmlAux.toString() ) ) {
                    xmlAux.append( "\n\n" );
                }
                xmlAux.append( aux );
            }
        }
        
        //-
        String tmp = codigoFilialLog;
        // A missing or non-numeric log filial becomes 1, so Integer.valueOf cannot fail here.
        if ( tmp == null || ( !Funcoes.isNumeric( tmp ) ) ) {
            tmp = "1";
        }
        
        //-
        IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException( exception,
                Integer.valueOf( tmp ),
                codigoLog,
                null,
                buf.toString(),
                xmlAux.toString(),
                null );
        if ( exception != null ) {
            novaExcecao.setStackTrace( exception.getStackTrace() );
        }
        return novaExcecao;
    }
    
    /** ********************************************************************** */
    /* códigos provisórios */
    /** ********************************************************************** */
    
    public String getXMLAssociacao(Statement st, String tipo, String descricao) throws IntegracaoHospitalException {
        // Returns the dih_configuracao XML of the association whose type and description match,
        // ignoring case and outer spaces, or null when none matches. Both values are placed inside
        // quotes without escaping, so they must not contain a single quote.
        StringBuilder buf = new StringBuilder();
        buf.append( " select dih_configuracao as xml " );
        buf.append( "   from dadosintegracaohospital " );
        buf.append( "  where upper(dih_tipo) = upper('" ).append( tipo ).append( "') " );
        buf.append( "    and trim(upper(dih_descricao)) = trim(upper('" ).append( descricao ).append( "')) " );
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery( st, buf.toString() );
            if ( !rs.next() ) {
                return null;
            }
            return rs.getString( "xml" );
        } catch ( SQLException e ) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put( "Tipo", tipo );
            chaves.put( "Descrição", descricao );
            throw montaExcecao( e, PROCESSO_REQUISITA_DADOS_ASSOCIACAO, "Não foi possível buscar os dados da associação.", chaves, null );
        }
    }
    
    /**
     * Adds an entry to the queue that integraEvtevex drains: an XML of the protocol name plus
     * name/value pairs from comando, with exportado false. integraEvtevex reads filial, codReq,
     * codExa and codMat from that XML, so callers must pass those names as pairs. After the insert
     * and arquivaSQL, the log is set to P. Failures show a message and return without throwing.
     */
    public static void insereIntegracaoHospitalComExameRequisicao( ProtocoloIntegracaoHospital protocolo, String filial, String requisicao, String exame,  String material, String tipoOperacao, String... comando ) throws XMLStringBuilderException {
        // comando must hold complete name/value pairs; an odd count shows a message and inserts
        // nothing. Example: ("filial","1","codReq","10") is two pairs.
        if ( comando.length % 2 > 0 ) {
            ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "O comando informado está incorreto.", null );
            return;
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever( escreveXMLComando( protocolo, comando ) );
        Integer codigo = getSequenceIntegracaoHospital( filial );
        StringBuilder buf = new StringBuilder();
        buf.append( " insert into exportaintegracaohospital " );
        buf.append( "            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo) " );
        buf.append( "     values (" ).append( filial );
        buf.append( " , " ).append( codigo );
        buf.append( " , current_timestamp " );
        // Line breaks are removed from the XML so it fits on one line inside the quoted literal.
        buf.append( " , '" ).append( xml.getXML().replaceAll( "\n", "" ) ).append( "' " );
        buf.append( " , '" ).append( tipoOperacao ).append( "' " );
        buf.append( " , false " );
        buf.append( " , " ).append( requisicao );
        buf.append( " , " ).append( getTextoSql( exame ) );
        buf.append( " , " ).append( material );
        buf.append( " ) " );
        //-
        Statement st = ConexaoTemporaria.getStatement();
        try {
            ConexaoTemporaria.executeUpdate( filial, st, buf );
            ConexaoTemporaria.arquivaSQL();
            // The pending state P is written only after arquivaSQL for the insert.
            atualizarLogHospital( filial, String.valueOf( codigo ), "", "P" );
        } catch ( SQLException e ) {
            try {
                ConexaoTemporaria.anulaSQL();
            } catch ( SQLException e1 ) {
                // ignorar
            }
            ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage(), e.getStackTrace() );
            return;
        } finally {
            ConexaoTemporaria.fecharStatement( st );
        }
    }
    
    /**
     * Writes <IntegracaoHospital> with NomeIntegracaoHospital first, then each pair as a tag named
     * by the even element and filled with the following odd element.
     */
    private static String escreveXMLComando( ProtocoloIntegracaoHospital protocolo, String... comando ) throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir( "IntegracaoHospital" );
        xml.escrever( "NomeIntegracaoHospital", protocolo.getNome() );
        for ( int i = 0; i < comando.length; i += 2 ) {
            xml.escrever( comando[i], comando[i + 1] );
        }
        xml.fechar( "IntegracaoHospital" );
        return xml.getXML();
    }
    
    /**
     * Takes nextval from the filial's queue sequence, such as exportaintegracaohospital_1_sequence
     * for filial 1; filial must parse as an int. On a SQL failure a message is shown and 0 is
     * returned.
     */
    private static Integer getSequenceIntegracaoHospital( String filial ) {
        StringBuilder bufs = new StringBuilder();
        bufs.append( "select nextval" ).append( "('exportaintegracaohospital_" );
        bufs.append( Integer.parseInt( filial ) );
        bufs.append( "_sequence') " );
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = null;
        Integer codigo = 0;
        try {
            rs = st.executeQuery( bufs.toString() );
            rs.next();
            // Without an alias, the database names the nextval result column nextval.
            codigo = rs.getInt( "nextval" );
        } catch ( SQLException e1 ) {
            ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e1.getMessage(), e1.getStackTrace() );
            return codigo;
            
        } finally {
            if ( rs != null ) {
                try {
                    rs.close();
                } catch ( SQLException e ) {
                    e.printStackTrace();
                }
            }
            ConexaoTemporaria.fecharStatement( st );
        }
        return codigo;
    }

    /**
     * @see evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital#fecharConexoes()
     */
    @Override
    public void fecharConexoes() {
    }
        
}
