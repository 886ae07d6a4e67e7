/*
 * Pulls pending and suspended exam orders from a hospital's SOAP web service into the lab
 * database, and sends collection dates and finished results back. integrarHospital reads the
 * configuration XML and checks the required settings. It then runs three phases on one shared
 * Statement: pending orders become patients, requisitions and requisition exams; suspended orders
 * cancel those exams; queued rows of exportaintegracaohospital drive collection and result
 * messages. Every call goes through getRetornoWebService, each prescription or queue row is kept
 * (arquivaSQL) or undone (anulaSQL) on its own, and failures are collected as
 * IntegracaoHospitalException objects built by montaExcecao.
 */
package evtevex.integracaohospitais.sistemas.tasy;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import javax.xml.messaging.URLEndpoint;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.util.ConvenioUtil;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import java.util.Date;
import java.sql.SQLException;
import evtevex.comum.Tipos;
import evtevex.integracaohospitais.util.tasy.TipoExame;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ConteudoTextoResultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import java.util.Map;
import org.apache.commons.codec.binary.Base64;
import java.awt.Window;
import java.util.Calendar;

/**
 * Integration plugin holding the raw configuration XML and the settings parsed from it. The
 * settings fields are overwritten at the start of every integrarHospital call and then read by all
 * the helper methods below, so they form state shared by the whole run.
 */
public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital
{
  /**
   * Operation type codes stored in eih_tipooperacao; the queue phase compares against the same
   * letters, R to send a result and M to send a collection date.
   */
  public static final String TIPO_OPERACAO_TASY_RESULTADO_EXAME = "R";
  public static final String TIPO_OPERACAO_TASY_COLETA_EXAME = "M";

  /**
   * Path appended by getURLWebService after the configured host and port to form the http address
   * used both as endpoint and as method namespace.
   */
  private static final String CAMINHO_PAGINA_WEBSERVICE = "WhebWS/ws/LaboratorioWS";
  private static final String VERSAO_XML = "1.0";
  /**
   * Version and encoding written by XMLStringBuilder.escreveHeader at the top of every XML
   * document sent to the service; the same values appear as literals at each call site.
   */
  private static final String ENCODING_XML = "ISO-8859-1";
  /**
   * Reply text inside DS_ERRO that marks an accepted line; replies compare it trimmed and ignoring
   * case, after the CDATA markers are stripped.
   */
  private static final String MENSAGEM_OK = "OK";
  /**
   * CDATA markers that insereCData wraps around free text and removeCData strips from replies, so
   * report text with markup characters can travel inside the XML sent to the service.
   */
  private static final String MENSAGEM_CDATA_ABRE = "<![CDATA[";
  private static final String MENSAGEM_CDATA_FECHA = "]]>";
  /**
   * Fixed DS_RESULTADO text sent when the report travels as a Base64 PDF instead of as text.
   */
  private static final String MENSAGEM_RESULTADO_PDF = "Resultado em PDF";
  /**
   * SOAP child element names of the service parameters; getRetornoWebService writes them in the
   * order they were put into the LinkedHashMap.
   */
  private static final String PARAMETRO_WEBSERVICE_USUARIO = "nmUsuario";
  private static final String PARAMETRO_WEBSERVICE_SENHA = "dsSenha";
  private static final String PARAMETRO_WEBSERVICE_USUARIO_BANCO = "nmUsuarioBanco";
  private static final String PARAMETRO_WEBSERVICE_XML = "dsXml";
  private static final String PARAMETRO_WEBSERVICE_CODIGO_ESTABELECIMENTO = "cdEstab";
  /**
   * Service operation names; getRetornoWebService uses each as the request body element and
   * expects a reply element with Response appended to it.
   */
  private static final String COMANDO_WEBSERVICE_OBTER_LISTA_EXAMES_PENDENTES_ESTABELECIMENTO = "obterListaExamesPendentesEstab";
  private static final String COMANDO_WEBSERVICE_REGISTRA_EXAMES_INTEGRADOS = "registraExamesIntegrados";
  private static final String COMANDO_WEBSERVICE_REGISTRA_DATA_COLETA_EXAME = "registraDataColetaExame";
  private static final String COMANDO_WEBSERVICE_OBTER_LISTA_EXAMES_SUSPENSOS = "obterListaExamesSuspensos";
  private static final String COMANDO_WEBSERVICE_REGISTRA_EXAMES_SUSPENSOS = "registraExamesSuspensos";
  private static final String COMANDO_WEBSERVICE_REGISTRA_RESULTADO_EXAME = "registraResultadoExame";
  private static final String COMANDO_WEBSERVICE_REGISTRA_ITEM_RESULTADO_EXAME = "registraItemResultadoExame";
  private static final String COMANDO_WEBSERVICE_REGISTRA_LAUDO_ANALITOS_EXAME = "registraLaudoAnalitosExame";
  private static final String COMANDO_WEBSERVICE_REGISTRA_LAUDO_ANALITOS_EXAME_MICRO = "registraLaudoAnalitosExameMicro";
  private static final String COMANDO_WEBSERVICE_ALTERAR_STATUS_LIBERADO_INTERFACE = "AlterarStatusLibInterface";
  /**
   * Element names of the XML stored in req_integracaohospital and exr_integracaohospital; later
   * phases read PRESCRICAO and SEQUENCIA back from those columns to address the hospital's exam
   * line.
   */
  private static final String TAG_REQUISICAO_PRESCRICAO = "PRESCRICAO";
  private static final String TAG_REQUISICAO_CONVENIO = "CONVENIO";
  private static final String TAG_REQUISICAO_CATEGORIA = "CATEGORIA";
  private static final String TAG_REQUISICAO_CPF_PACIENTE = "CPFPACIENTE";
  private static final String TAG_REQUISICAO_CRM_MEDICO = "CRMMEDICO";
  private static final String TAG_REQUISICAO_UF_MEDICO = "UFMEDICO";
  private static final String TAG_EXAMEREQUISICAO_PRESCRICAO = "PRESCRICAO";
  private static final String TAG_EXAMEREQUISICAO_SEQUENCIA = "SEQUENCIA";
  private static final String TAG_EXAMEREQUISICAO_PROCEDIMENTO = "PROCEDIMENTO";
  private static final String TAG_EXAMEREQUISICAO_EXAME = "EXAME";
  private static final String TAG_EXAMEREQUISICAO_MATERIAL = "MATERIAL";
  private static final String TAG_EXAMEREQUISICAO_USUARIO_TASY = "USUARIOTASY";
  /**
   * Element names of the hospital's XML, both in the order lists received and in the registration
   * documents sent.
   */
  private static final String TAG_AMOSTRA = "Amostra";
  private static final String TAG_ANALITO = "ANALITO";
  private static final String TAG_ANALITOS = "ANALITOS";
  private static final String TAG_CD_ANALITO = "CD_ANALITO";
  private static final String TAG_CD_ANALITOS = "CD_ANALITOS";
  private static final String TAG_CD_CATEGORIA = "CD_CATEGORIA";
  private static final String TAG_CD_CEP = "CD_CEP";
  private static final String TAG_CD_CGC_CONV = "CD_CGC_CONV";
  private static final String TAG_CD_CONVENIO = "CD_CONVENIO";
  private static final String TAG_CD_ESTABELECIMENTO = "CD_ESTABELECIMENTO";
  private static final String TAG_CD_EXAME = "CD_EXAME";
  private static final String TAG_CD_EXAME_INTEGRACAO = "CD_EXAME_INTEGRACAO";
  private static final String TAG_CD_INTERNO_INTEGRACAO = "CD_INTERNO_INTEGRACAO";
  private static final String TAG_CD_MATERIAL_EXAME = "CD_MATERIAL_EXAME";
  private static final String TAG_CD_MATEIRAL_EXAME = "CD_MATEIRAL_EXAME";
  private static final String TAG_CD_MEDICO = "CD_MEDICO";
  private static final String TAG_CD_PROCEDIMENTO = "CD_PROCEDIMENTO";
  private static final String TAG_CD_REGIONAL_CONV = "CD_REGIONAL_CONV";
  private static final String TAG_CD_SETOR_ATENDIMENTO = "CD_SETOR_ATENDIMENTO";
  private static final String TAG_CD_SETOR_PACIENTE = "CD_SETOR_PACIENTE";
  private static final String TAG_CD_UNIDADE = "CD_UNIDADE";
  private static final String TAG_CD_UNIDADE_MEDIDA = "CD_UNIDADE_MEDIDA";
  private static final String TAG_CD_USUARIO_CONVENIO = "CD_USUARIO_CONVENIO";
  private static final String TAG_CODIGO = "Codigo";
  private static final String TAG_DESCRICAO = "Descricao";
  private static final String TAG_DS_BAIRRO = "DS_BAIRRO";
  private static final String TAG_DS_COMPLEMENTO = "DS_COMPLEMENTO";
  private static final String TAG_DS_CONVENIO = "DS_CONVENIO";
  private static final String TAG_DS_DADO_CLINICO = "DS_DADO_CLINICO";
  private static final String TAG_DS_ENDERECO = "DS_ENDERECO";
  private static final String TAG_DS_ERRO = "DS_ERRO";
  private static final String TAG_DS_HORARIOS = "DS_HORARIOS";
  private static final String TAG_DS_MATERIAL_ESPECIAL = "DS_MATERIAL_ENTREGUE";
  private static final String TAG_DS_MATERIAL_EXAME = "DS_MATERIAL_EXAME";
  private static final String TAG_DS_MUNICIPIO = "DS_MUNICIPIO";
  private static final String TAG_DS_OBSERVACAO = "DS_OBSERVACAO";
  private static final String TAG_DS_OBSERVACAO_COLETA = "DS_OBSERVACAO_COLETA";
  private static final String TAG_DS_PROCEDIMENTO = "DS_PROCEDIMENTO";
  private static final String TAG_DS_REFERENCIA = "DS_REFERENCIA";
  private static final String TAG_DS_RESULTADO = "DS_RESULTADO";
  private static final String TAG_DS_RESULT_PDF = "DS_RESULT_PDF";
  private static final String TAG_DS_SETOR_PACIENTE = "DS_SETOR_PACIENTE";
  private static final String TAG_DS_UNIDADE_MEDIDA = "DS_UNIDADE_MEDIDA";
  private static final String TAG_DT_ATUALIZACAO = "DT_ATUALIZACAO";
  private static final String TAG_DT_COLETA = "DT_COLETA";
  private static final String TAG_DT_LIBERACAO = "DT_LIBERACAO";
  private static final String TAG_DT_LIBERACAO_MEDICO = "DT_LIBERACAO_MEDICO";
  private static final String TAG_DT_MESTRUACAO = "DT_MESTRUACAO";
  private static final String TAG_DT_NASCIMENTO = "DT_NASCIMENTO";
  private static final String TAG_DT_PREV_EXECUCAO = "DT_PREV_EXECUCAO";
  private static final String TAG_DT_PRESCRICAO = "DT_PRESCRICAO";
  private static final String TAG_DT_RESULTADO = "DT_RESULTADO";
  private static final String TAG_DT_SUSPENSAO = "DT_SUSPENSAO";
  private static final String TAG_DT_VALIDADE_CARTEIRA = "DT_VALIDADE_CARTEIRA";
  private static final String TAG_EXAME = "EXAME";
  private static final String TAG_EXAMES = "EXAMES";
  private static final String TAG_IE_AMOSTRA_ENTREGUE = "IE_AMOSTRA_ENTREGUE";
  private static final String TAG_IE_COBRANCA = "IE_COBRANCA";
  private static final String TAG_IE_ORIGEM_PROCED = "IE_ORIGEM_PROCED";
  private static final String TAG_IE_RECEM_NATO = "IE_RECEM_NATO";
  private static final String TAG_IE_REENVIO = "IE_REENVIO";
  private static final String TAG_IE_SEXO = "IE_SEXO";
  private static final String TAG_IE_STATUS = "IE_STATUS";
  private static final String TAG_IE_SUSPENSO = "IE_SUSPENSO";
  private static final String TAG_IE_TIPO_GUIA = "IE_TIPO_GUIA";
  private static final String TAG_IE_URGENCIA = "IE_URGENCIA";
  private static final String TAG_LABORATORIO = "LABORATORIO";
  private static final String TAG_MEDICAMENTO = "MEDICAMENTO";
  private static final String TAG_MEDICAMENTOS = "MEDICAMENTOS";
  private static final String TAG_MICROORGANISMO = "MICROORGANISMO";
  private static final String TAG_MICROORGANISMOS = "MICROORGANISMOS";
  private static final String TAG_NM_EXAME = "NM_EXAME";
  private static final String TAG_NM_MEDICO = "NM_MEDICO";
  private static final String TAG_NM_USUARIO = "NM_USUARIO";
  private static final String TAG_NM_PACIENTE = "NM_PACIENTE";
  private static final String TAG_NM_PESSOA_RESPONSAVEL = "NM_PESSOA_RESPONSAVEL";
  private static final String TAG_NR_ATENDIMENTO = "NR_ATENDIMENTO";
  private static final String TAG_NR_CPF_MEDICO = "NR_CPF_MEDICO";
  private static final String TAG_NR_CRM = "NR_CRM";
  private static final String TAG_NR_DOC_CONVENIO = "NR_DOC_CONVENIO";
  private static final String TAG_NR_DOC_LAB = "NR_DOC_LAB";
  private static final String TAG_NR_ENDERECO = "NR_ENDERECO";
  private static final String TAG_NR_SEQ_EXAME = "NR_SEQ_EXAME";
  private static final String TAG_NR_CPF = "NR_CPF";
  private static final String TAG_NR_PRESCRICAO = "NR_PRESCRICAO";
  private static final String TAG_NR_PRONTUARIO = "NR_PRONTUARIO";
  private static final String TAG_NR_SEQUENCIA = "NR_SEQUENCIA";
  private static final String TAG_NR_SEQ_PRESCR = "NR_SEQ_PRESCR";
  private static final String TAG_NR_SEQ_PROC_INTERNO = "NR_SEQ_PROC_INTERNO";
  private static final String TAG_NR_TELEFONE = "NR_TELEFONE";
  private static final String TAG_PR_RESULTADO = "PR_RESULTADO";
  private static final String TAG_QUANTIDADE = "Quantidade";
  private static final String TAG_QT_ALTURA_CM = "QT_ALTURA_CM";
  private static final String TAG_QT_PESO = "QT_PESO";
  private static final String TAG_QT_PROCEDIMENTO = "QT_PROCEDIMENTO";
  private static final String TAG_QT_RESULTADO = "QT_RESULTADO";
  private static final String TAG_RESULTADO = "Resultado";
  private static final String TAG_SG_ESTADO = "SG_ESTADO";
  private static final String TAG_UF_CRM = "UF_CRM";
  private static final String TAG_VL_PROCEDIMENTO = "VL_PROCEDIMENTO";
  private static final String TAG_VL_REFERENCIA = "VL_REFERENCIA";
  /**
   * Step labels that montaExcecao upper-cases as the first part of each error message, telling the
   * reader which step failed.
   */
  private static final String PROCESSO_INVOCAR_METODOS = "invocando m\u00e9todos";
  private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando par\u00e2metros";
  private static final String PROCESSO_OBTER_LISTA_EXAMES_PENDENTES = "obter lista exames pendentes";
  private static final String PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES = "processa xml exames pendentes";
  private static final String PROCESSO_PROCESSAR_XML_EXAMES_SUSPENSOS = "processa xml exames suspensos";
  private static final String PROCESSO_INSERIR_REQUISICAO = "insere requisi\u00e7\u00e3o";
  private static final String PROCESSO_BUSCAR_REQUISICAO = "busca requisi\u00e7\u00e3o";
  private static final String PROCESSO_LOCALIZAR_EXAME_EVTEVEX = "localiza exame evtevex";
  private static final String PROCESSO_LOCALIZAR_CONVENIO_EVTEVEX = "localiza conv\u00eanio evtevex";
  private static final String PROCESSO_INSERIR_EXAME_REQUISICAO = "insere exame requisi\u00e7\u00e3o";
  private static final String PROCESSO_LOCALIZAR_MEDICO_EVTEVEX = "localiza m\u00e9dico evtevex";
  private static final String PROCESSO_INSERIR_PACIENTE = "insere paciente";
  private static final String PROCESSO_GERAR_SEQUENCIAL_PACIENTE = "sequencial paciente";
  private static final String PROCESSO_GERAR_SEQUENCIAL_REQUISICAO = "sequencial requisi\u00e7\u00e3o";
  private static final String PROCESSO_LOCALIZAR_REQUISICAO = "localiza requisi\u00e7\u00e3o";
  private static final String PROCESSO_LOCALIZAR_EXAME_PRESCRICAO = "localiza exame da prescri\u00e7\u00e3o";
  private static final String PROCESSO_CANCELAR_EXAME = "cancela exame";
  private static final String PROCESSO_CANCELAR_REQUISICAO = "cancela requisi\u00e7\u00e3o";
  private static final String PROCESSO_OBTER_LISTA_EXAMES_SUSPENSOS = "obter lista exames suspensos";
  private static final String PROCESSO_INTEGRAR_EXAMES_PENDENTES = "integra exames pendentes";
  private static final String PROCESSO_INTEGRAR_EXAMES_SUSPENSOS = "integra exames suspensos";
  private static final String PROCESSO_INTEGRAR_COLETA_EXAME = "integra coleta exame";
  private static final String PROCESSO_INTEGRAR_RESULTADO_EXAME = "integra resultado exame";
  private static final String PROCESSO_REGISTRAR_EXAMES_INTEGRADOS = "registra exames integrados";
  private static final String PROCESSO_REGISTRAR_EXAMES_SUSPENSOS = "registra exames suspensos";
  private static final String PROCESSO_COMUNICAR_WEBSERVICE_TASY = "comunicando-se com webservice do Tasy";
  private static final String PROCESSO_PROCESSAR_XML_RETORNO_RESULTADO = "processando xml de retorno de resultado";
  private static final String PROCESSO_REGISTRANDO_RESULTADO = "registrando resultado";
  private static final String PROCESSO_REGISTRANDO_RESULTADO_ANALITO_MICRO = "registrando resultado analito microbiologia";
  private static final String PROCESSO_REGISTRANDO_RESULTADO_ITEM = "registrando resultado de item";
  private static final String PROCESSO_INTEGRAR_COLETA = "integrando coleta";
  private static final String PROCESSO_REGISTRAR_COLETA = "registrando coleta";
  private static final String PROCESSO_ALTERAR_STATUS_LIBERACAO_INTERFACEAMENTO = "alterando status para libera\u00e7\u00e3o";
  private static final String PROCESSO_PROCESSAR_XML_RETORNO_COLETA = "processando xml de retorno de exame coletado";
  private static final String PROCESSO_INTEGRAR_EVTEVEX = "integrando dados do evtevex";
  private static final String PROCESSO_REQUISITA_DADOS_ASSOCIACAO = "requisitando dados da associa\u00e7\u00e3o";
  /**
   * Namespace of the reply elements; getRetornoWebService looks up the Response element and its
   * out child under it.
   */
  private static final String NAMESPACE_WS = "http://xfire.codehaus.org/WhebService";
  /**
   * Date masks: dd/MM/yyyy is the format of dates in the received XML and of DT_COLETA and
   * DT_RESULTADO in result messages, while collection messages carry date and time.
   */
  private static final String MASCARA_DATA = "dd/MM/yyyy";
  private static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
  /**
   * Hint texts shown next to the lab's integration icon while waiting on the service and while
   * processing.
   */
  private static final String HINT_AGUARDANDO_WS = "AGUARDANDO DADOS DO WEBSERVICE DO TASY";
  private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";
  /**
   * Marker searched for in returned XML text; when present, the text inside it becomes the
   * exception message.
   */
  private static final String FAULTSTRING = "faultstring";

  /**
   * Maps the susceptibility description written in an antibiogram result to the one-letter code
   * sent in the Resultado entry of each MEDICAMENTO element.
   */
  private enum ResultadosMedicamento
  {
    /**
     * Descriptions must match the texts typed in results, ignoring case; the codes are what the
     * service receives.
     */
    NAO_TESTADO("N", "N\u00e3o Testado"),RESISTENTE("R", "Resistente"),
    INTERMEDIARIO("I", "Intermedi\u00e1rio"),SENSIVEL("S", "Sens\u00edvel");

    private String codigo = null;
    private String descricao = null;

    private ResultadosMedicamento(String codigo, String descricao)
    {
      this.codigo = codigo;
      this.descricao = descricao;
    } // Construtor

    /**
     * Linear search over the four constants comparing descricao ignoring case. Example: resistente
     * returns R, Sensível returns S; an unknown text or null returns null, which the caller
     * reports as an invalid value listing the four allowed texts.
     */
    public static String getCodigoIntegracao(String resultado)
    {
      ResultadosMedicamento[] todos = ResultadosMedicamento.values();
      for (int i=0;i<todos.length;i++)
      {
        ResultadosMedicamento aux = todos[i];
        if (aux.descricao.equalsIgnoreCase(resultado))
        {
          return aux.codigo;
        } // Retorno o codigo
      } // Loop pelos resultados dos medicamentos
      return null;
    } // Obter codigo de integracao
  } // Enumeration

  /**
   * Settings parsed from xmlConfiguracao at the start of each run. filialConf and estacaoConf are
   * concatenated unquoted into SQL, the lab user is written into user columns, and coleta and
   * destino fill the matching requisition columns.
   */
  private String filialConf = null;
  private String estacaoConf = null;
  private String usuarioEvtevexConf = null;
  private String coletaConf = null;
  private String destinoConf = null;
  private String ipWSConf = null;
  private String portaWSConf = null;
  private String usuarioConf = null;
  private String senhaConf = null;
  private String usuarioBancoConf = null;
  private String crmMedicoConf = null;
  private String ufMedicoConf = null;
  private String conselhoMedicoConf = null;
  /**
   * Establishment code sent as cdEstab when listing pending exams.
   */
  private String codigoEstabelecimento = null;
  /**
   * Selects how results go out: true sends the Base64 PDF only, false sends items or analytes
   * followed by the textual report. Set on every run from the configuration.
   */
  private boolean isEnviarResultadoPdf = false;
  /**
   * Used to price the simple cost of each inserted requisition exam.
   */
  private RequisicaoService requisicaoService = new RequisicaoService();
  /**
   * Raw configuration XML given to the constructor, setXML or configurar; integrarHospital reads
   * each setting from it by tag name.
   */
  private String xmlConfiguracao = null;
  // Modo debug ativo quando existe o arquivo debug.evtevex no diretorio do usuario
  private final boolean DEBUG = Funcoes.arquivoExiste(
      System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");


	
	
	//metodo principal
	@Override
	public DadosErrosIntegracaoHospital integrarHospital(){
		// Runs the whole integration once and returns the collected errors; nothing collected
		// means nothing failed. Configuration problems go to errosProcesso and end the run at the
		// first missing setting, while later phases add to errosHospital or errosEvtevex and keep
		// going.
		debug("integração iniciada");
		
		Statement st = null;
		
		DadosErrosIntegracaoHospital erros = null;
		
		// Icon and hint are set back in the finally block, whatever happens below.
		Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital("INTEGRANDO DADOS");

		try {
			erros = new DadosErrosIntegracaoHospital();
			
			debug("carregando configurações padrão");
			// Each setting is read by its tag name from the configuration XML, replacing the
			// values of the previous run.
			this.filialConf = StringUtil.getValor(xmlConfiguracao, "filial", true);
			this.estacaoConf = StringUtil.getValor(xmlConfiguracao, "estacao", true);
			this.usuarioEvtevexConf = StringUtil.getValor(xmlConfiguracao, "usuariojalis", true);
			this.coletaConf = StringUtil.getValor(xmlConfiguracao, "coleta", true);
			this.destinoConf = StringUtil.getValor(xmlConfiguracao, "destino", true);
			this.ipWSConf = StringUtil.getValor(xmlConfiguracao, "ipws", true);
			this.portaWSConf = StringUtil.getValor(xmlConfiguracao, "portaws", true);
			this.usuarioConf = StringUtil.getValor(xmlConfiguracao, "usuariotasy", true);
			this.senhaConf = StringUtil.getValor(xmlConfiguracao, "senhatasy", true);
			this.usuarioBancoConf = StringUtil.getValor(xmlConfiguracao, "usuariobanco", true);
			this.crmMedicoConf = StringUtil.getValor(xmlConfiguracao, "crmmed", true);
			this.ufMedicoConf = StringUtil.getValor(xmlConfiguracao, "ufmed", true);
			this.conselhoMedicoConf = StringUtil.getValor(xmlConfiguracao, "consmed", true);
			this.codigoEstabelecimento = StringUtil.getValor(xmlConfiguracao, "codEstab", true);
			String enviarPdf = StringUtil.getValor(xmlConfiguracao, "enviarresultadospdf", true);
			// An absent PDF setting counts as true, so PDF delivery is the default; any text other
			// than true, ignoring case, turns it off.
			this.isEnviarResultadoPdf = Funcoes.textoVazio(enviarPdf) || enviarPdf.equalsIgnoreCase("true");
			
			
			// Required settings are checked in a fixed order and only the first missing one is
			// reported before returning; no Statement has been opened yet at this point.
			if (Funcoes.textoVazio(this.filialConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Filial não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.estacaoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Estação não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioEvtevexConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do Evtevex não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.coletaConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Coleta não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.destinoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Destino não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.ipWSConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "IP do webservice do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.portaWSConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Porta do webservice do Tasy não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.senhaConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Senha do usuário do Tasy não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioBancoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do banco de dados do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.crmMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O CRM do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.ufMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O UF do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.conselhoMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O conselho do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			
			//obtém a conexão usada nos processos
			st = ConexaoTemporaria.getStatement();
			
			//integra
			this.integraExamesPendentes(st,erros);
			
			// Phases run in this order on the same Statement: pending orders are inserted and kept
			// first, so a prescription suspended in the same run can already be found and
			// cancelled; queued collection and result messages go last.
			this.integraExamesSuspensos(st,erros);
			
			this.integraEvtevex(st,erros);
			
			return erros;
		} finally {
			//fecha a conexão usada nos processos
			ConexaoTemporaria.fecharStatement(st);
			
			Laboratorio.setIconeIntegracaoHospital(ICONE_PARADO);
			// The stopped icon is set first and replaced by the error icon when any error was
			// collected, with the hint showing how many.
			if (erros != null && erros.haErros()) {
				Laboratorio.setIconeIntegracaoHospital(ICONE_ERRO);
				Laboratorio.setHintIntegracaoHospital(erros.getQuantidadeErros()+ " mensagens ao integrar.");
			} else {
				Laboratorio.setHintIntegracaoHospital(null);
			}
			debug("integração finalizada");
		}
	}

	

	/**
	 * Sends one SOAP call named nomeMetodo with one child element per parameter, in map order, and
	 * returns the text of the out element inside the Response element, or null when the reply has
	 * no Response element. A SOAP fault, a connection error or a reply without out all end in an
	 * IntegracaoHospitalException carrying the cause.
	 */
	private String getRetornoWebService(String nomeMetodo, LinkedHashMap<String, String> parametros) throws IntegracaoHospitalException {
		debug("abrindo conexão com URL");

		try {

			// The waiting icon stays until the finally block restores the executing icon, on
			// success and on failure alike.
			Laboratorio.setIconeIntegracaoHospital(ICONE_AGUARDANDO_WS);
			Laboratorio.setHintIntegracaoHospital("AGUARDANDO DADOS DO WEBSERVICE DO TASY");
			
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			SOAPConnection soapConnection = soapConnectionFactory.createConnection();

			SOAPFactory soapFactory = SOAPFactory.newInstance();

			MessageFactory messageFactory = MessageFactory.newInstance();
			SOAPMessage soapMessage = messageFactory.createMessage();
			
			SOAPPart soapPart = soapMessage.getSOAPPart();
			
			// Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();
			// The SOAP encoding style is declared and the empty header removed, so the envelope
			// carries only the body.
			envelope.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
			envelope.getHeader().detachNode();
			
			// Body
			SOAPBody body = envelope.getBody();
			// The method element uses the service URL as its namespace URI with an empty prefix.
			Name nameMetodo = soapFactory.createName(nomeMetodo, "", getURLWebService());
			SOAPBodyElement metodo = body.addBodyElement(nameMetodo);
			
			// Values go in as text nodes, so the SOAP library escapes them when serialising; XML
			// passed as dsXml therefore travels as escaped text inside its element.
			for (String chave : parametros.keySet()) {
				QName name = new QName(chave);
				SOAPElement aux = metodo.addChildElement(name);
				aux.addTextNode(parametros.get(chave));
			}
			
			soapMessage.saveChanges();
			
			debug("invocando webservice");
			
			URLEndpoint endpoint = new URLEndpoint(getURLWebService());
			SOAPMessage resposta = soapConnection.call(soapMessage,endpoint);
			
			debug("RETORNO");
			// The whole reply is printed to standard output on every call, not only in debug mode.
			resposta.writeTo(System.out);
			System.out.flush();
			debug("FIM RETORNO");
			
			debug("lendo retorno no webservice");
			
			Iterator iterator;
			envelope = resposta.getSOAPPart().getEnvelope();
			body = envelope.getBody();
			
			// The fault exception is thrown inside the try, so the catch below wraps it again and
			// the final message contains both texts.
			if (body.hasFault()) {
				debug("ERRO RETORNADO");
				//lendo o erro retornado
				debug("Mensagem de erro: \""+ body.getFault().getFaultString()+"\".");
				throw montaExcecao(null,"comunicando-se com webservice do Tasy","Não foi possível invocar webservice: \""+ body.getFault().getFaultString()+"\".", null, null);
			}
			
			// The reply element is looked up by local name nomeMetodo plus Response in the service
			// namespace.
			iterator = body.getChildElements(envelope.createName(nomeMetodo+"Response", "", "http://xfire.codehaus.org/WhebService"));
			if (!iterator.hasNext()) {
				return null;
			}
			
			SOAPElement elementoAux = (SOAPElement) iterator.next();
			
			// The first out child holds the result as text, which callers parse with
			// StringUtil.getValor and getValores.
			iterator = elementoAux.getChildElements(envelope.createName("out", "", "http://xfire.codehaus.org/WhebService"));
			elementoAux = (SOAPElement) iterator.next();
			
			return elementoAux.getValue();
			
		} catch (Exception e) {
			throw montaExcecao(e,"comunicando-se com webservice do Tasy", "Comunicação com webservice incorreta", null, null);
		}
		finally {
			Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
			Laboratorio.setHintIntegracaoHospital("INTEGRANDO DADOS");
		}
	}


	/**
	 * Built from the configured host and port on each call, so a configuration change takes effect
	 * on the next run.
	 */
	private String getURLWebService(){
		return "http://"+this.ipWSConf+":"+this.portaWSConf+"/"+"WhebWS/ws/LaboratorioWS";
	}

	
	
	
	/**
	 * Prints only when the debug marker file existed in the user's home directory when this object
	 * was created, because DEBUG is evaluated once at construction.
	 */
	private void debug(String mensagem){
		if (this.DEBUG) {
			System.out.println("Debug: "+mensagem);
		}
	}

	
	
	
	
	
	/**
	 * 
	 * EXAMES PENDENTES
	 * 
	 * */
	
	private void integraExamesPendentes(Statement st, DadosErrosIntegracaoHospital erros) {
		// Any failure while listing or processing is recorded in errosHospital and does not stop
		// the suspended and queued phases.
		debug("integrando exames pendentes");
		try {
			String xmlExamesPendentes = this.obterListaExamesPendentes();
			this.processaXMLExamesPendentes(st, xmlExamesPendentes, erros);
		} catch (IntegracaoHospitalException e) {
			erros.errosHospital.add(e);
		} catch (Exception e) {
			erros.errosHospital.add(montaExcecao(e,"integra exames pendentes",null, null, null));
		}

	}



	/**
	 * Asks the service for the establishment's pending exams and returns the reply XML unchanged.
	 */
	private String obterListaExamesPendentes() throws Exception {
		debug("obtendo lista de exames pendentes");
		try {
			LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("nmUsuario", this.usuarioConf);
			parametros.put("dsSenha", this.senhaConf);
			parametros.put("nmUsuarioBanco", this.usuarioBancoConf);
			parametros.put("cdEstab", this.codigoEstabelecimento);

			String xmlListaExamesPendentes = getRetornoWebService("obterListaExamesPendentesEstab", parametros);
			
			debug(Funcoes.textoVazio(xmlListaExamesPendentes) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
			debug(xmlListaExamesPendentes);

			// A plain substring search over the reply: when faultstring occurs, the text inside
			// that element becomes the exception message.
			if (xmlListaExamesPendentes.contains("faultstring")) {
				throw new Exception(StringUtil.getValor(xmlListaExamesPendentes, "faultstring"));
			}
			return xmlListaExamesPendentes;
		} catch (Exception e) {
			// Every failure, the faultstring case included, is wrapped with the listing step's
			// label.
			throw montaExcecao(e,"obter lista exames pendentes", "Não foi possível obter lista de exames pendentes.", null, null);
		}

	}

	/**
	 * Registra no webservice do Tasy os exames integrados e retorna os erros do registro.
	 *	
	 * */
	private ArrayList<String> registraExamesIntegradosRetornaErros(Integer numeroPrescricao,ArrayList<String> listaXmlExamesIntegrados ) throws Exception {
		// Tells the service which exam lines of a prescription were brought in and returns one
		// message per line it rejected, or null when all were accepted or the list is empty. Lines
		// are identified by the prescription number and each XML's NR_SEQUENCIA.
		if (listaXmlExamesIntegrados == null || listaXmlExamesIntegrados.isEmpty()) {
			return null; 
		}
		debug("registrando exames integrados - qtde = "+listaXmlExamesIntegrados.size());
		//montando o xml
		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		// Document shape is LABORATORIO, then EXAMES, then one EXAME per line, for example
		// NR_PRESCRICAO 10 with NR_SEQUENCIA 2.
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		
		for (String xml : listaXmlExamesIntegrados) {
			
			xmlRegistro.abrir("EXAME");
			xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao.toString());
			xmlRegistro.escrever("NR_SEQUENCIA", StringUtil.getValor(xml, "NR_SEQUENCIA", true));			
			xmlRegistro.fechar("EXAME");
		}
		
		xmlRegistro.fechar("EXAMES");
		xmlRegistro.fechar("LABORATORIO");
		
		//registrando 
		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", this.usuarioConf);
		parametros.put("dsSenha", this.senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());

		String xmlRetorno = getRetornoWebService("registraExamesIntegrados", parametros);
		
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);
		
		// A null reply skips the fault check and is treated downstream as no rejected lines.
		if (xmlRetorno != null && xmlRetorno.contains("faultstring")) {
			throw new Exception(StringUtil.getValor(xmlRetorno, "faultstring"));
		}
		
		debug(xmlRetorno);
		
		return processaXMLRetornoExamesIntegrados(numeroPrescricao, xmlRetorno);
	}

	
	
	
	
	/**
	 * Builds one readable message for each EXAME in the reply whose DS_ERRO, once the CDATA
	 * markers are removed, is not OK; returns null when there are none. Example: sequence 3 with a
	 * CDATA-wrapped error text X yields ERRO AO REGISTRAR COMO INTEGRADO - PRESCRIÇÃO = 10,
	 * SEQUÊNCIA = 3, ERRO = "X".
	 */
	private ArrayList<String> processaXMLRetornoExamesIntegrados(Integer numeroPrescricao, String xmlRetorno) {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return null;
		}
		
		debug("processando xml de retorno de exames integrados");
		ArrayList<String> listaErros = new ArrayList<String>();
		
		//cada EXAME cujo DS_ERRO não seja OK gera uma mensagem de erro
		String[] exames = StringUtil.getValores(xmlRetorno, "EXAME");
		for (String exame : exames) {
			String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
			String erro = StringUtil.getValor(exame, "DS_ERRO", true);
			erro = this.removeCData(erro);
			
			if (!erro.trim().equalsIgnoreCase("OK")) {
				StringBuilder buf = new StringBuilder();
				buf.append("ERRO AO REGISTRAR COMO INTEGRADO - ");
				buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
				buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
				buf.append("ERRO = \"").append(erro).append("\"");
				listaErros.add(buf.toString());
			}
		}
		
		
		return !listaErros.isEmpty() ? listaErros : null;
	}

	
	/**
	 * Deletes every CDATA start and end marker anywhere in the text and keeps the content; text
	 * that Funcoes.textoVazio reports empty is returned unchanged.
	 */
	private String removeCData(String texto){
		if (Funcoes.textoVazio(texto)) {
			return texto;
		}
		texto = texto.replace("<![CDATA[", "");
		texto = texto.replace("]]>", "");
		return texto;
	}

	
	/**
	 * Wraps text in a CDATA section; empty text yields an empty section, so the element is still
	 * written.
	 */
	private String insereCData(String texto){
		StringBuilder buf = new StringBuilder();
		buf.append("<![CDATA[");
		if (!Funcoes.textoVazio(texto)) {
			buf.append(texto);
		}
		buf.append("]]>");
		return buf.toString();
	}


    /**
     * Groups pending exams by prescription and handles each prescription as its own unit: find or
     * insert the requisition, report the lines as integrated, and keep the database changes only
     * when the service accepted every line.
     */
    private void processaXMLExamesPendentes(Statement st, String xml, DadosErrosIntegracaoHospital erros) throws Exception {
        if (Funcoes.textoVazio(xml)) {
            return;
        }
        debug("processando xml de exames pendentes");
        // agrupaExamesPrescricao parses NR_PRESCRICAO as an integer; a non-numeric value throws
        // here, outside the per-prescription try, and ends the whole pending phase with one error.
        HashMap<Integer, ArrayList<String>> examesPrescricao = agrupaExamesPrescricao(StringUtil.getValores(xml, "EXAME"));

        if (examesPrescricao != null) {
            for (Integer prescricao : examesPrescricao.keySet()) {
                ArrayList<String> listaXml = examesPrescricao.get(prescricao);
                try {
                    Integer codigoRequisicao = insereRequisicao(st, listaXml, prescricao);
                    // A positive code, new or already existing, leads to registration with the
                    // service; an existing requisition is not inserted again, but its lines are
                    // still reported as integrated.
                    if (codigoRequisicao > 0) {
                        ArrayList<String> listaXmlExamesProblemaTasy = registraExamesIntegradosRetornaErros(prescricao, listaXml);
                        /* Desfaz transação ao ter problemas registrando exames integrados no Tasy */
                        if (listaXmlExamesProblemaTasy == null || listaXmlExamesProblemaTasy.size() == 0) {
                            // Changes are kept only when the service raised no complaint about any
                            // line.
                            ConexaoTemporaria.arquivaSQL();
                        } else {
                            try {
                                // Undoing removes the rows inserted for this prescription; a
                                // failure of the undo itself is ignored so the errors below are
                                // still recorded.
                                ConexaoTemporaria.anulaSQL();
                            } catch (Exception ee) {
                            }
                            // Each rejected line becomes its own error carrying the message built
                            // from the reply.
                            for (String xmlErro : listaXmlExamesProblemaTasy) {
                                ArrayList<String> auxErros = new ArrayList<>();
                                auxErros.add(xmlErro);
                                erros.errosHospital.add(montaExcecao(null, "processa xml exames pendentes", "O Tasy retornou uma 'falha' ao registrar o exame pendente como integrado.", null, auxErros));
                            }
                        }
                    } else {
                        // Reached when insereRequisicao gives zero or less; the throw lands in the
                        // catch below, which undoes the changes and records it.
                        HashMap<String, Object> chaves = new HashMap<>();
                        chaves.put("Filial", filialConf);
                        chaves.put("Requisição", codigoRequisicao);
                        throw montaExcecao(null, "processa xml exames pendentes", "A requisição não pôde ser inserida.", chaves, null);
                    }
                } catch (Exception e) {
                    try {
                        ConexaoTemporaria.anulaSQL();
                    } catch (Exception ee) {
                    }
                    // Errors already built by montaExcecao are kept as they are; anything else is
                    // wrapped and carries every XML line of the prescription for diagnosis.
                    if (e instanceof IntegracaoHospitalException) {
                        erros.errosHospital.add((IntegracaoHospitalException) e);
                    } else {
                        IntegracaoHospitalException novaExcecao = montaExcecao(e, "processa xml exames pendentes", "Erro ao processar xml.", null, listaXml);
                        erros.errosHospital.add(novaExcecao);
                    }
                }
            }
        }
    }


    /**
     * Returns the lab requisition code for a prescription, creating patient, requisition and exams
     * when none exists yet. Data shared by the prescription (patient, insurer, doctor, dates) come
     * from the first exam XML of the group. Lookup errors of type IntegracaoHospitalException are
     * rethrown with the group's XMLs attached.
     */
    private Integer insereRequisicao(Statement st, ArrayList<String> listaXmlExames, Integer numeroPrescricao) throws Exception {
        debug("inserindo requisição");
        // Os dados comuns da prescrição são lidos do primeiro xml da lista
        String xml = listaXmlExames.get(0);
        // -1 significa erro, null não encontrado e normal > 0
        Integer codigoRequisicaoLocalizada = -1;
        try {
            // A requisition already linked through req_codigoapoiado is returned untouched, so a
            // prescription listed again by the service produces no duplicate.
            codigoRequisicaoLocalizada = buscaRequisicao(st, numeroPrescricao);
            if (codigoRequisicaoLocalizada != null) {
                return codigoRequisicaoLocalizada;
            }
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }

        String dataNascimento = StringUtil.getValor(xml, "DT_NASCIMENTO", true);
        String dataRequisicao = StringUtil.getValor(xml, "DT_PRESCRICAO", true);
        // Age is computed between the birth date and the prescription date, both dd/MM/yyyy text.
        TipoIdade idade = new TipoIdade(dataNascimento, dataRequisicao);
        String cpfPaciente = StringUtil.getValor(xml, "NR_CPF", true);
        Integer codigoPaciente = -1;
        try {
            // The CPF is passed through StringUtil.limpaString with punctuation, space and
            // backslash before both the patient lookup and the stored values.
            cpfPaciente = StringUtil.limpaString(cpfPaciente, new String[]{",", ".", "/", "-", " ", "\\"});
            codigoPaciente = inserePaciente(st, cpfPaciente, xml, dataNascimento, idade);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }

        String dataMenstruacao = StringUtil.getValor(xml, "DT_MESTRUACAO", true);
        // An empty menstruation date becomes null so no date conversion is attempted for it later.
        dataMenstruacao = Funcoes.textoVazio(dataMenstruacao) ? null : dataMenstruacao;

        String convenioTasy = StringUtil.getValor(xml, "CD_CONVENIO", true);
        String categoriaTasy = StringUtil.getValor(xml, "CD_CATEGORIA", true);
        StringUtil.getValor(xml, "DS_CONVENIO", true);
        DadosConvenios convenio = null;
        try {
            debug("carregando dados do convênio");
            // The hospital insurer code is mapped to the lab code and its full data loaded. An
            // empty insurer code throws a plain Exception, which skips this catch and is wrapped
            // by processaXMLExamesPendentes with the group's XMLs.
            convenio = ConvenioUtil.getDadosConvenios(filialConf, getCodigoConvenio(st, convenioTasy, categoriaTasy, xml).intValue(), st);
            debug(convenio.toString());
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        String crmMedico = StringUtil.getValor(xml, "NR_CRM", true);
        String ufMedico = StringUtil.getValor(xml, "UF_CRM", true);
        boolean isMedicoExistenteEvtevex = false;
        try {
            // The doctor is looked up with the council fixed as CRM; when absent, the configured
            // default CRM and UF are written into the requisition instead.
            isMedicoExistenteEvtevex = isMedicoExistenteEvtevex(st, crmMedico, "CRM", ufMedico);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        String observacao = "";
        // Observations of all exams are merged, skipping empty ones and any already contained as a
        // substring. Example: A, empty, B, A gives A, a line break, then B.
        for (String exame : listaXmlExames) {
            String obsAux = StringUtil.getValor(exame, "DS_OBSERVACAO", true);
            if (!Funcoes.textoVazio(obsAux) && (!observacao.contains(obsAux))) {
                observacao += (Funcoes.textoVazio(observacao) ? "" : "\n") + obsAux;
            }
        }
        // These three values only feed the summary text written to req_dclinicos.
        String dadosClinicos = StringUtil.getValor(xml, "DS_DADO_CLINICO");
        String setor = StringUtil.getValor(xml, "DS_SETOR_PACIENTE");
        String unidade = StringUtil.getValor(xml, "CD_UNIDADE");
        Integer codigoRequisicao = -1;
        try {
            // The code comes from the branch's own sequence before the insert, so a failed insert
            // leaves that number unused.
            codigoRequisicao = getSequencialRequisicao(st);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        // The values below must stay in the same order as the 44 listed columns; for example the
        // summary text fills req_dclinicos and the insurance card number that follows fills
        // req_matricula.
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into requisicao ");
        buf.append("       (fil_codigo ");
        buf.append("       ,req_codigo ");
        buf.append("       ,con_codigo ");
        buf.append("       ,med_crm ");
        buf.append("       ,med_conselho ");
        buf.append("       ,med_uf ");
        buf.append("       ,pac_codigo ");
        buf.append("       ,req_urgente ");
        buf.append("       ,req_avisarpaciente ");
        buf.append("       ,req_imprimirseparado ");
        buf.append("       ,req_obs ");
        buf.append("       ,req_data ");
        buf.append("       ,req_hora ");
        buf.append("       ,req_gestante ");
        buf.append("       ,req_neonato ");
        buf.append("       ,req_idade ");
        buf.append("       ,req_anomes ");
        buf.append("       ,req_quarto ");
        buf.append("       ,req_leito ");
        buf.append("       ,req_desconto ");
        buf.append("       ,req_vlrdesconto ");
        buf.append("       ,req_acrescimo ");
        buf.append("       ,req_vlracrescimo ");
        buf.append("       ,req_telacoleta ");
        buf.append("       ,est_codigo ");
        buf.append("       ,usr_codigo ");
        buf.append("       ,req_datarequisicao ");
        buf.append("       ,usr_codabertura ");
        buf.append("       ,req_validadeguia ");
        buf.append("       ,req_deveguia ");
        buf.append("       ,req_guia ");
        buf.append("       ,req_excluida ");
        buf.append("       ,req_dtfatura ");
        buf.append("       ,req_horafatura ");
        buf.append("       ,col_codigo ");
        buf.append("       ,des_codigo ");
        buf.append("       ,req_integracaohospital ");
        buf.append("       ,req_codigoapoiado ");
        buf.append("       ,req_senhaweb ");
        buf.append("       ,req_dum ");
        buf.append("       ,req_dclinicos ");
        buf.append("       ,req_matricula ");
        buf.append("       ,req_totpago ");
        buf.append("       ,req_total ");
        buf.append(" ) ");
        buf.append(" values (");
        // filialConf and estacaoConf are written unquoted as numeric literals; text goes through
        // getTextoSql, which writes empty text as SQL null.
        buf.append(filialConf);
        buf.append("," + codigoRequisicao);
        buf.append("," + convenio.getCodigo());

        if (isMedicoExistenteEvtevex) {
            buf.append("," + getTextoSql(crmMedico));
            buf.append("," + getTextoSql("CRM"));
            buf.append("," + getTextoSql(ufMedico));
        } else {
            buf.append("," + getTextoSql(crmMedicoConf));
            buf.append("," + getTextoSql("CRM"));
            buf.append("," + getTextoSql(ufMedicoConf));
        }
        buf.append("," + codigoPaciente);
        // req_urgente and req_neonato receive T or F from converteCampoBoolean.
        buf.append("," + getTextoSql(converteCampoBoolean(StringUtil.getValor(xml, "IE_URGENCIA", true))));
        buf.append(",false ");
        buf.append(",false ");
        buf.append("," + getTextoSql(removeCData(observacao)));
        // DT_PRESCRICAO is converted from dd/MM/yyyy to yyyy-MM-dd for req_data, and the same date
        // fills req_dtfatura further down; req_hora and req_horafatura take the current time
        // truncated to the minute.
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", StringUtil.getValor(xml, "DT_PRESCRICAO", true)))));
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");
        buf.append(",false ");
        buf.append("," + getTextoSql(converteCampoBoolean(StringUtil.getValor(xml, "IE_RECEM_NATO", true))));
        // A missing age quantity is written as 0.
        buf.append("," + (idade.quantidade == null ? "0" : idade.quantidade));
        buf.append("," + getTextoSql(idade.tipoIdade));
        buf.append(",null ");
        buf.append(",null ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",false ");
        buf.append("," + estacaoConf);
        buf.append("," + getTextoSql(usuarioEvtevexConf));
        // req_datarequisicao records the moment of insertion, separate from the prescription date
        // in req_data.
        buf.append(",LOCALTIMESTAMP ");
        buf.append("," + getTextoSql(usuarioEvtevexConf));
        buf.append(",null ");
        buf.append(",false ");
        buf.append(",null ");
        buf.append(",false ");
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataRequisicao))));
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");
        buf.append("," + getTextoSql(coletaConf));

        buf.append("," + getTextoSql(destinoConf));
        // The hospital identifiers go as XML into req_integracaohospital and the prescription
        // number as text into req_codigoapoiado, which buscaRequisicao and getRequisicaoPrescricao
        // later search.
        buf.append("," + getTextoSql(getXMLRequisicao(numeroPrescricao, convenioTasy, categoriaTasy, cpfPaciente, crmMedico, ufMedico)));
        buf.append("," + getTextoSql(numeroPrescricao.toString()));
        buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
        // An empty menstruation date yields empty text, which getTextoSql writes as null.
        buf.append("," + getTextoSql(Funcoes.textoVazio(dataMenstruacao) ? "" : Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataMenstruacao))));
        // Summary for req_dclinicos; with prescription 10 and only the sector S3 filled, it reads
        // Prescrição: "10", Setor: "S3".
        buf.append("," + getTextoSql("Prescrição: \"" + numeroPrescricao + (Funcoes.textoVazio(setor) ? "" : "\", Setor: \"" + setor + "\"") + (Funcoes.textoVazio(unidade) ? "" : ", Cód. Unidade: \"" + unidade + "\"") + (Funcoes.textoVazio(dadosClinicos) ? "" : ", Dados clínicos: \"" + dadosClinicos + "\"") + "."));
        buf.append("," + getTextoSql(StringUtil.getValor(xml, "CD_USUARIO_CONVENIO", true))); // carteirinha
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(" ) ");

        // A zero update count is treated as failure further down, and any exception is wrapped
        // with the branch and requisition code.
        int qtde = 0;
        try {
            debug(buf.toString());
            qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
        } catch (Exception e) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Requisição", codigoRequisicao);
            throw montaExcecao(e, "insere requisição", "Não foi possível inserir requisição.", chaves, listaXmlExames);
        }
        if (qtde > 0) {
            try {

                // Exams are inserted only after the requisition row exists; their computed prices
                // feed the totals below.
                ArrayList<DadosExames> exames = insereExamesRequisicao(st, codigoRequisicao, convenio, numeroPrescricao.toString(), dataRequisicao, listaXmlExames, destinoConf);

                BigDecimal valorExames = BigDecimal.ZERO;
                BigDecimal valorMateriais = BigDecimal.ZERO;
                BigDecimal valorTotal = BigDecimal.ZERO;

                // Exam prices count only when the insurer has a positive counter percentage, each
                // rounded to the configured exam-price scale and rounding; material and
                // counter-material prices count only when the material percentage is positive.
                for (DadosExames exame : exames) {
                    if (convenio.getPercentualBalcao() > 0) {
                        valorExames = valorExames.add(exame.getValorExame().setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
                    }
                    if (convenio.getPercentualBalcaoMaterial() > 0) {
                        valorMateriais = valorMateriais.add(exame.getValorMaterial());
                        valorMateriais = valorMateriais.add(exame.getValorMaterialBalcao());
                    }
                }
                if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0) {
                    valorTotal = valorExames.add(valorMateriais);
                }

                // Minimum charge: when the insurer charges exams, has a minimum above zero and the
                // total is below it, exam value and total both become the insurer's additional
                // amount. Example: exams 10 and 20 give 30; with minimum 50 and additional 15,
                // req_total and req_vlrexames become 15 while req_vlrmateriais keeps its sum.
                if (convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0 && valorTotal.doubleValue() < convenio.getValorMinimoRequisicao()) {
                    valorExames = new BigDecimal(convenio.getValorAdicionalMinimoRequisicao() + "");
                    valorTotal = valorExames;
                }

                // Totals need a second update because they depend on the exam rows priced above;
                // req_totpago is reset to zero.
                buf.setLength(0);
                buf.append(" update requisicao ");
                buf.append("    set req_total = " + valorTotal.doubleValue());
                buf.append("       ,req_vlrexames = " + valorExames.doubleValue());
                buf.append("       ,req_vlrmateriais = " + valorMateriais.doubleValue());
                buf.append("       ,req_totpago = 0 ");
                buf.append("  where fil_codigo = " + filialConf);
                buf.append("    and req_codigo = " + codigoRequisicao);

                qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                // Zero rows updated means the requisition just inserted was not matched, reported
                // with the group's XMLs.
                if (qtde == 0) {
                    HashMap<String, Object> chaves = new HashMap<>();
                    chaves.put("Filial", filialConf);
                    chaves.put("Requisição", codigoRequisicao);
                    throw montaExcecao(null, "insere requisição", "Os valores da requisição não foram atualizados.", chaves, listaXmlExames);
                }
            } catch (IntegracaoHospitalException e) {
                e.setXML(listaXmlExames);
                throw e;
            }
            // Web export runs only after all inserts and the totals update succeeded.
            debug("gerando exportaweb");
            Util.exportaWebRequisicao(filialConf, codigoRequisicao.toString(), true);
            return codigoRequisicao;
        } else {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Requisição", codigoRequisicao);
            throw montaExcecao(null, "insere requisição", "A requisição não foi inserida.", chaves, listaXmlExames);
        }
    }


    /**
     * Returns the code of the branch's non-deleted requisition whose req_codigoapoiado equals the
     * prescription number as text, or null when none exists; with several matches the first row
     * returned wins. Query failures become an IntegracaoHospitalException with branch and
     * prescription keys.
     */
    private Integer buscaRequisicao(Statement st, Integer numeroPrescricao) throws IntegracaoHospitalException {
        debug("buscando requisição");
        StringBuilder buf = new StringBuilder();
        buf.append(" select req_codigo as codigo ");
        buf.append("   from requisicao ");
        buf.append("  where fil_codigo = " + filialConf);
        buf.append("    and req_codigoapoiado = " + getTextoSql(numeroPrescricao.toString()));
        buf.append("    and not req_excluida ");
        try {
            debug(buf.toString());
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return null;
            }
            return rs.getInt("codigo");
        } catch (Exception e) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Código Apoiado", numeroPrescricao);
            chaves.put("Excluída", false);
            throw montaExcecao(e, "busca requisição", "Requisição não localizada", chaves, null);
        }
    }


  /**
   * Lab exam code, material code and, when read from a requisition, the exam's situation letter;
   * getExameMatColeta leaves the situation null.
   */
  private class DadosExameMaterial
  {
    String  codigoExame     = null;
    Integer codigoMaterial  = null;
    String  situacao        = null;

    public DadosExameMaterial(String codigoExame, Integer codigoMaterial, String situacao)
    {
      this.codigoExame = codigoExame;
      this.codigoMaterial = codigoMaterial;
      this.situacao = situacao;
    }

    public String getCodigoExame()
    {
      return codigoExame;
    }
    public Integer getCodigoMaterial()
    {
      return codigoMaterial;
    }
    public String getSituacao()
    {
      return situacao;
    }
  }


  /**
   * For each exam XML: map the hospital exam and material codes to lab codes, load material and
   * exam data, price the exam for the insurer, estimate the delivery date and insert an
   * examerequisicao row in situation T. Returns the priced DadosExames in input order for the
   * totals; a null list inserts nothing and returns an empty list.
   */
  private ArrayList<DadosExames> insereExamesRequisicao(Statement st, Integer codigoRequisicao, DadosConvenios convenio, String numeroPrescricao, String dataRequisicao, ArrayList<String> listaXmlExames, String destino) throws Exception
  {
    debug("inserindo exames da requisição - qtde = " + (listaXmlExames == null ? 0 : listaXmlExames.size()));
    ArrayList<DadosExames> retorno = new ArrayList<DadosExames>();
    if (listaXmlExames != null)
    {
      for (String xml : listaXmlExames)
      {
        String codigoExame = StringUtil.getValor(xml, "CD_EXAME", true);
        String codigoMaterial = StringUtil.getValor(xml, "CD_MATERIAL_EXAME", true);
        StringUtil.getValor(xml, "NM_EXAME", true);
        StringUtil.getValor(xml, "DS_MATERIAL_EXAME", true);
        // The hospital user name is stored with the exam and later sent back as NM_USUARIO in
        // result messages.
        String usuarioTasy = StringUtil.getValor(xml, "NM_USUARIO");

        // The mapping throws when either hospital code is empty or no exam-material link carries
        // both codes, which aborts the whole prescription.
        DadosExameMaterial dadosExameMaterialEvtevex = this.getExameMatColeta(st, codigoExame, codigoMaterial, xml);
        
        debug("carregando dados do material");
        DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(this.filialConf, dadosExameMaterialEvtevex.codigoMaterial.intValue(), st);
        debug(dadosMaterial.toString());
        debug("carregando dados do exame");
        DadosExames dadosExame = ExameUtil.getDadosExame(this.filialConf, dadosExameMaterialEvtevex.codigoExame, dadosMaterial, st);
        debug(dadosExame.toString() + " - Método: " + dadosExame.getCodMetodo());
        debug("calculando valor do exame");
        // Pricing parses the exam's method code as an integer, so a non-numeric method code
        // throws; the flag passed as !(percentualBalcao > 0) is true when the insurer has no
        // counter percentage.
        ExameUtil.calculaPrecoExame(this.filialConf, dadosExame, dadosMaterial, convenio, false, !(convenio.getPercentualBalcao() > 0 ), false, null, null, Integer.parseInt(dadosExame.getCodMetodo()), st);

        retorno.add(dadosExame);

        // Delivery is estimated from now, using the exam's deadline code, exam, material, insurer
        // and the configured destination.
        Date dataPrevEntrega = ExameUtil.calculaDataEntrega(this.filialConf, dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf(dadosMaterial.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), st, destino, new Date());

        StringBuilder buf = new StringBuilder();
        buf.append(" insert into examerequisicao ");
        buf.append("       (fil_codigo ");
        buf.append("       ,req_codigo ");
        buf.append("       ,exa_codigo ");
        buf.append("       ,mco_codigo ");
        buf.append("       ,exr_dataetqcoleta ");
        buf.append("       ,exr_situacao ");
        buf.append("       ,exr_excluido ");
        buf.append("       ,exr_obs ");
        buf.append("       ,exr_integracaohospital ");
        buf.append("       ,usr_codigo ");
        buf.append("       ,exr_data ");
        buf.append("       ,exr_vlrch ");
        buf.append("       ,exr_vlrbalcaoconvenio ");
        buf.append("       ,exr_vlrchexame ");
        buf.append("       ,exr_vlrexame ");
        buf.append("       ,exr_vlrmaterial ");
        buf.append("       ,exr_valorporte ");
        buf.append("       ,exr_valorcusto ");
        buf.append("       ,exr_porte ");
        buf.append("       ,exr_valoruco ");
        buf.append("       ,exr_valorchexamerepasse ");
        buf.append("       ,exr_valorchrepasse ");
        buf.append("       ,exr_valorporterepasse ");
        buf.append("       ,exr_valorcustorepasse ");
        buf.append("       ,exr_porterepasse ");
        buf.append("       ,exr_valorucorepasse ");
        buf.append("       ,exr_guia ");
        buf.append("       ,exr_validadeguia ");
        buf.append("       ,exr_codautorizacao ");
        buf.append("       ,exr_dataentregaprev ");
        buf.append("       ,exr_custosimples ");
        buf.append("       ,exr_datacoletar ");
        buf.append("       ,usr_codcoletar ");
        buf.append(" ) ");
        buf.append("     values (").append(filialConf);
        buf.append(" ," + codigoRequisicao);
        buf.append(" ," + getTextoSql(dadosExame.getCodigo()));
        buf.append(" ," + dadosMaterial.getCodigo());
        buf.append(" ," + "null "); // data etiqueta coleta
        // Every new exam starts in situation T, and the same letter is logged right after the
        // insert.
        buf.append(" ," + getTextoSql("T") ); // situação
        buf.append(" ," + "false ");
        buf.append(" ," + getTextoSql(removeCData(StringUtil.getValor(xml, "DS_OBSERVACAO", true))) );
        // exr_integracaohospital stores prescription, NR_SEQUENCIA, procedure, exam, material and
        // user; its SEQUENCIA element is what cancellation, collection and result messages use to
        // address this exam line.
        buf.append(" ," + getTextoSql(getXMLExameRequisicao(numeroPrescricao, StringUtil.getValor(xml, "NR_SEQUENCIA", true), StringUtil.getValor(xml, "CD_PROCEDIMENTO", true), StringUtil.getValor(xml, "CD_EXAME", true), StringUtil.getValor(xml, "CD_MATERIAL_EXAME", true), usuarioTasy)) );
        buf.append(" ," + getTextoSql(this.usuarioEvtevexConf) );
        // exr_data joins the prescription date with the current clock time: the text yyyy-MM-dd
        // plus a space is concatenated with the time and cast to a timestamp.
        buf.append(" ," + "cast(" + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataRequisicao)) + " ") + " || cast(localtimestamp as time) as timestamp) ");
        buf.append(" ," + convenio.getCH() );
        buf.append(" ," + convenio.getPercentualBalcao() );
        buf.append(" ," + dadosExame.getValorCH().doubleValue() );
        buf.append(" ," + dadosExame.getValorExame().doubleValue() );
        buf.append(" ," + dadosExame.getValorMaterial().doubleValue() );
        buf.append(" ," + dadosExame.getValorPorte().doubleValue() );
        buf.append(" ," + dadosExame.getCusto().doubleValue() );
        buf.append(" ," + StringUtil.textoDBEscape(dadosExame.getPorte()) );
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "null ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "null ");
        buf.append(" ," + "null ");
        buf.append(" ," + "null ");
        buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevEntrega)));
        // Simple cost comes from RequisicaoService for this exam, material and branch.
        buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), this.filialConf).doubleValue() );
        buf.append(" ," + "LOCALTIMESTAMP ");
        buf.append(" ," + getTextoSql(this.usuarioEvtevexConf) );
        buf.append(" ) ");

        int qtde = 0;
        try
        {
          debug(buf.toString());
          qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
          DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria(Variaveis.filialPadrao, codigoRequisicao.toString(), dadosExame.getCodigo(), dadosMaterial.getCodigo() + "", "T");
        }
        catch (Exception e)
        {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", this.filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", dadosExame.getCodigo());
          chaves.put("Material", dadosMaterial.getCodigo());
          throw this.montaExcecao(e, "insere exame requisição", "Não foi possível inserir exame na requisição", chaves, null);
        }

        // A zero count is reported separately from exceptions, carrying branch, requisition, exam
        // and material.
        if (qtde == 0)
        {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", this.filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", dadosExame.getCodigo());
          chaves.put("Material", dadosMaterial.getCodigo());
          throw this.montaExcecao(null, "insere exame requisição", "O exame não foi inserido", chaves, null);
        }
      }
    }
    return retorno;
  }


  /**
   * Finds the lab exam and material linked to the hospital codes. The link lives as XML text in
   * emc_xmlintegrahospital, so the query matches the protocol, codExame and codMaterial elements
   * with case-insensitive patterns. Example: exam HB and material 4 require the text to contain
   * <codExame>HB</codExame> and <codMaterial>4</codMaterial>; the first matching row wins.
   */
  private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameTasy, String codigoMaterialTasy, String xml) throws Exception
  {
    this.debug("buscando dados do exame");
    if (Funcoes.textoVazio(codigoExameTasy))
    {
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "o código do exame no Tasy não foi informado.\nXML= " + xml,
          null,
          null
      );
    }

    if (Funcoes.textoVazio(codigoMaterialTasy))
    {
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "o código do material no Tasy não foi informado.\nXML= " + xml,
          null,
          null
      );
    }

    // o vínculo com os códigos do Tasy fica gravado como XML no cadastro do exame/material
    StringBuilder buf = new StringBuilder();
    buf.append("select exa_codigo as exame ");
    buf.append("      ,mco_codigo as material ");
    buf.append("  from examematcoleta ");
    buf.append(" where fil_codigo = ").append(this.filialConf);
    buf.append("   and emc_xmlintegrahospital ilike '%<" + "protocolo" + ">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</" + "protocolo" + ">%' ");
    // escapaLike marks !, % and _ with the ! escape declared by escape '!', so a code containing
    // an underscore matches only itself and not any single character.
    buf.append("   and emc_xmlintegrahospital ilike '%<" +  "codExame" + ">").append(StringUtil.textoDB(escapaLike(codigoExameTasy))).append("</" + "codExame" + ">%' escape '!' ");
    buf.append("   and emc_xmlintegrahospital ilike '%<" +  "codMaterial" + ">").append(StringUtil.textoDB(escapaLike(codigoMaterialTasy))).append("</" + "codMaterial" + ">%' escape '!' ");

    this.debug(buf.toString());
    ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
    if (rs.next())
    {
      return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), null);
    }
    else
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
      chaves.put("Exame Tasy", codigoExameTasy);
      chaves.put("Material Tasy", codigoMaterialTasy);
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "Nenhum exame localizado.",
          chaves,
          null
      );
    }
  }


  /**
   * Builds the xmlreqhosp document stored in req_integracaohospital, recording the protocol name
   * and the hospital's prescription, insurer, category, patient CPF and doctor identifiers.
   */
  private String getXMLRequisicao(Integer prescricaoTasy, String convenioTasy, String categoriaTasy, String cpfPacienteTasy, String crmMedicoTasy, String ufMedicoTasy) throws Exception
  {
    this.debug("montando xml da requisição");
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir("xmlreqhosp");
    xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
    xml.escrever("PRESCRICAO", prescricaoTasy.toString());
    xml.escrever("CONVENIO", convenioTasy);
    xml.escrever("CATEGORIA", categoriaTasy);
    xml.escrever("CPFPACIENTE", cpfPacienteTasy);
    xml.escrever("CRMMEDICO", crmMedicoTasy);
    xml.escrever("UFMEDICO", ufMedicoTasy);
    xml.fechar("xmlreqhosp");
    return xml.getXML();
  }


  /**
   * Builds the xmlexareqhosp document for exr_integracaohospital; collection and result sending
   * later read PRESCRICAO, SEQUENCIA, EXAME, MATERIAL and USUARIOTASY from it.
   */
  private String getXMLExameRequisicao(String prescricaoTasy, String sequenciaTasy, String codigoProcedimento, String codigoExame, String codigoMaterial, String usuarioTasy) throws Exception
  {
    this.debug("montando xml do exame da requisição");
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir("xmlexareqhosp");
    xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
    xml.escrever("PRESCRICAO", prescricaoTasy);
    xml.escrever("SEQUENCIA", sequenciaTasy);
    xml.escrever("PROCEDIMENTO", codigoProcedimento);
    xml.escrever("EXAME", codigoExame);
    xml.escrever("MATERIAL", codigoMaterial);
    xml.escrever("USUARIOTASY", usuarioTasy);
    xml.fechar("xmlexareqhosp");
    return xml.getXML();
  }


  /**
   * Example: S or s gives T; N, empty text or anything else gives F.
   */
  private String converteCampoBoolean(String valorOriginal)
  {
    return (! Funcoes.textoVazio(valorOriginal) && valorOriginal.equalsIgnoreCase("S") ) ?  "T" : "F";
  }


  /**
   * Maps a hospital insurer code to con_codigo through the XML in con_integracaohospital, matching
   * its protocol and codigo elements. An empty code throws a plain Exception; no match throws an
   * IntegracaoHospitalException with branch, protocol and code.
   */
  private Integer getCodigoConvenio(Statement st, String codigoConvenio, String codigoCategoria, String xml) throws Exception
  {
    this.debug("buscando código do convênio");
    if (Funcoes.textoVazio(codigoConvenio))
    {
      throw new Exception("Código do convênio no Tasy não informado ao buscar convênio.\nXML= " + xml);
    }

    StringBuilder buf = new StringBuilder();
    buf.append(" select con_codigo ");
    buf.append("   from convenios ");
    buf.append("  where fil_codigo = ").append(this.filialConf);
    buf.append("    and con_integracaohospital ilike '%<" + "protocolo" + ">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</" + "protocolo" + ">%' ");
    buf.append("    and con_integracaohospital ilike '%<" + "codigo" + ">").append(StringUtil.textoDB(escapaLike(codigoConvenio))).append("</" + "codigo" + ">%' escape '!' ");

    this.debug(buf.toString());
    ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
    if (rs.next())
    {
      return rs.getInt("con_codigo");
    }
    else
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
      chaves.put("Convênio Tasy", codigoConvenio);
      throw montaExcecao
      (
          null,
          "localiza convênio evtevex",
          "Nenhum convênio localizado.",
          chaves,
          null
      );
    }
  }


  /**
   * True only when a doctor row with this number, council and UF exists in the branch; any empty
   * argument returns false without querying. Query errors become an IntegracaoHospitalException.
   */
  private boolean isMedicoExistenteEvtevex(Statement st, String numero, String conselho, String uf) throws IntegracaoHospitalException
  {
    this.debug("verificando se médico existe");
    if (Funcoes.textoVazio(numero))
    {
      return false;
    }
    else if (Funcoes.textoVazio(conselho))
    {
      return false;
    }
    else if (Funcoes.textoVazio(uf))
    {
      return false;
    }
    StringBuilder buf = new StringBuilder();
    // count(1) > 0 yields one boolean row, so the false at the end is reached only when no row
    // comes back at all.
    buf.append(" select count(1) > 0 as medicoexiste ");
    buf.append("   from medico ");
    buf.append("  where fil_codigo = ").append(this.filialConf);
    buf.append("    and med_crm = ").append(getTextoSql(numero));
    buf.append("    and med_conselho = ").append(getTextoSql(conselho));
    buf.append("    and med_uf = ").append(getTextoSql(uf));

    try
    {
      this.debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (rs.next())
      {
        return rs.getBoolean("medicoexiste");
      }
    }
    catch (Exception e)
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("CRM", numero);
      chaves.put("Conselho", conselho);
      chaves.put("UF", uf);
      throw this.montaExcecao(e, "localiza médico evtevex", "Não foi possível buscar médico", chaves, null);
    }
    return false;
  }


  /**
   * Prepares text for a LIKE pattern that declares ! as escape. Example: A_1% becomes A!_1!% and
   * x!y becomes x!!y; ! is replaced first so the escapes added afterwards are not doubled.
   */
  private static String escapaLike(String texto)
  {
    return texto.replace("!", "!!").replace("%", "!%").replace("_", "!_");
  }


  /**
   * Returns the SQL literal null for empty text, otherwise the output of StringUtil.textoDB
   * between single quotes; callers append the result straight into SQL.
   */
  private static String getTextoSql(String texto)
  {
    if (Funcoes.textoVazio(texto))
    {
      return "null";
    }
    return "'" + StringUtil.textoDB(texto) + "'";
  }


	/**
	 * Insere um paciente baseado no seu xml. Se já existir um paciente com o
	 * mesmo CPF, retorna o código dele.
	 * 
	 * @param st
	 *          JDBC Statement para executar as queries.
	 * @param cpf
	 *          CPF do paciente.
	 * @param xml
	 *          XML no padrao do Tasy.
	 * @param dataNascimento
	 *          Data de nascimento padrão "dd/MM/yyyy".
	 * @param idade
	 *          Tipo e quantidade da idade do paciente.
	 * @return Código do paciente no sistema.
	 */
	private Integer inserePaciente(Statement st, String cpf, String xml, String dataNascimento, TipoIdade idade) throws IntegracaoHospitalException {
		// With a CPF present, an existing patient of the branch whose stored CPF, without dots and
		// dashes, is numerically equal is reused; an empty CPF always creates a new patient.
		debug("inserindo paciente");
        
		String nomePaciente = StringUtil.getValor(xml, "NM_PACIENTE", true);
		
		try {
			if (!Funcoes.textoVazio(cpf)) {
				StringBuilder buf = new StringBuilder();
				buf.append(" select pac_codigo as codigo ");
				buf.append("   from paciente ");
				buf.append(" where fil_codigo = ").append(this.filialConf);
				buf.append("   and length(trim(pac_cpf)) > 0 ");
				// The comparison is numeric, so leading zeros do not matter: a stored 01.234-5
				// becomes 012345, which equals a received 12345.
				buf.append("   and cast(trim(replace(replace(pac_cpf, '.', ''), '-', '')) as numeric) = cast(").append(getTextoSql(cpf)).append(" as numeric)");
				debug(buf.toString());

				try {
					ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
					if (rs.next()) {
						return rs.getInt("codigo");
					}
				} catch (Exception e) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", this.filialConf);
					chaves.put("CPF", cpf);
					
					throw montaExcecao(e, "insere paciente", "N\u00e3o foi poss\u00edvel buscar paciente", chaves, null);
				}
			}

			// A sequence number is drawn only when no patient was found.
			Integer codigoPaciente = this.getSequencialPaciente(st);

			String endereco = StringUtil.getValor(xml, "DS_ENDERECO", true);
			String numeroEndereco = StringUtil.getValor(xml, "NR_ENDERECO", true);

            String nomeBairro = StringUtil.getValor(xml, "DS_BAIRRO", true);

            // The district name is cleaned with the same character list as the CPF before the
            // case-insensitive lookup.
            nomeBairro = StringUtil.limpaString(nomeBairro, new String[] {",", ".", "/", "-", " ", "\\"});

			String codigoBairro = this.getCodigoBairro(st, nomeBairro);

			String nomeMunicipio = StringUtil.getValor(xml, "DS_MUNICIPIO", true);

			// An unknown city gives a null Integer, which StringBuilder appends as the text null,
			// the SQL null.
			Integer codigoMunicipio = this.getCodigoMunicipio(st, nomeMunicipio);

			String sexo = StringUtil.getValor(xml, "IE_SEXO", true);
			// Sex is F or M ignoring case; anything else, empty included, becomes I.
			if (Funcoes.textoVazio(sexo)) {
				sexo = "I";
			} else if (!sexo.equalsIgnoreCase("F") && !sexo.equalsIgnoreCase("M")) {
				sexo = "I";
			}

			StringBuilder buf = new StringBuilder();
			buf.append("  insert into paciente ");
			buf.append("        (fil_codigo ");
			buf.append("        ,pac_codigo ");
			buf.append("        ,pac_nome ");
			buf.append("        ,pac_anomes ");
			buf.append("        ,pac_idade ");
			buf.append("        ,pac_datanasc ");
			buf.append("        ,pac_sexo ");
			buf.append("        ,pac_cpf ");

			buf.append("        ,pac_endereco ");
            buf.append("        ,pac_numeroendereco ");
			buf.append("        ,pac_complemento ");

			buf.append("        ,pac_fone ");
			buf.append("        ,pac_cep ");

			buf.append("        ,bai_codigo ");
			buf.append("        ,cid_codigo ");
			buf.append("        ,pac_senhaweb ");
			buf.append("        ,pac_peso ");
			buf.append("        ,pac_altura ");
			buf.append("        ,pac_responsavelcobranca ");
			buf.append("        ,pac_obscoleta ");

			buf.append("        ,pac_matricconv ");
			buf.append("        ,pac_tipologradouroendereco ");
			buf.append(" ) ");

			buf.append(" values (");
			buf.append(this.filialConf);
			buf.append(",").append(codigoPaciente);
			buf.append(",").append(getTextoSql(nomePaciente));
			buf.append(",").append(getTextoSql(idade.getTipoIdade()));
			// The age quantity is appended as an object, so a missing age is written as SQL null.
			buf.append(",").append(idade.getQuantidade());
			buf.append(",").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataNascimento))));
			buf.append(",").append(getTextoSql(sexo));
			buf.append(",").append(getTextoSql(cpf));

			// COALESCE turns a null address or number into empty text for these columns.
			buf.append(",COALESCE(").append(getTextoSql(endereco)).append(", '') ");
			buf.append(",COALESCE(").append(getTextoSql(numeroEndereco)).append(", '') ");
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "DS_COMPLEMENTO", true)));

			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "NR_TELEFONE", true)));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "CD_CEP", true)));

			buf.append(",").append(getTextoSql(codigoBairro));
			buf.append(",").append(codigoMunicipio);
			buf.append(",").append(getTextoSql(Funcoes.gerarSenhaWeb()));
			// Weight and height go through trataValorNumerico, which turns a decimal comma into a
			// point.
			buf.append(",").append(this.trataValorNumerico(StringUtil.getValor(xml, "QT_PESO", true)));
			buf.append(",").append(this.trataValorNumerico(StringUtil.getValor(xml, "QT_ALTURA_CM", true)));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "NM_PESSOA_RESPONSAVEL", true)));
			buf.append(",").append(getTextoSql(this.removeCData(StringUtil.getValor(xml, "DS_OBSERVACAO_COLETA", true))));
			buf.append(",").append(getTextoSql(StringUtil.getValor(xml, "CD_USUARIO_CONVENIO", true)));

			// The street type is fixed to OU.
			buf.append(",").append(getTextoSql("OU"));

			buf.append(") ");

			debug(buf.toString());
			int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
			if (qtde == 0) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", this.filialConf);
				chaves.put("Paciente", codigoPaciente);
				
				throw montaExcecao(null, "insere paciente", "O paciente n\u00e3o foi inserido.", chaves, null);
			}

			debug("exportando para web");
			// Web export uses a fresh Statement from ConexaoTemporaria rather than st.
			Util.exportaWebPaciente(this.filialConf, codigoPaciente.toString(), true, ConexaoTemporaria.getStatement());

			return codigoPaciente;
		} catch (Exception e) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", this.filialConf);
			chaves.put("Paciente", nomePaciente);
			
			throw montaExcecao(e, "insere paciente", "N\u00e3o foi poss\u00edvel inserir o paciente", chaves, null);
		}
	}


	/**
	 * Example: 72,5 becomes 72.5; empty text becomes SQL null; any other text reaches the SQL as
	 * it is.
	 */
	private String trataValorNumerico(String valor) {
		if (Funcoes.textoVazio(valor)) {
			return "null";
		}
		return valor.replace(",", ".");
	}


	/**
	 * Returns the code of the first branch district whose description matches the name ignoring
	 * case, or null.
	 */
	private String getCodigoBairro(Statement st, String nomeBairro) throws SQLException {
		debug("buscando c\u00f3digo do bairro");
		StringBuilder buf = new StringBuilder();
		buf.append(" select bai_codigo as codigo ");
		buf.append("   from bairro ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and bai_descricao ilike ").append(getTextoSql(nomeBairro));
		
		debug(buf.toString());

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getString("codigo");
		}

		return null;
	}


	/**
	 * Returns the code of the first branch city whose name matches ignoring case, or null.
	 */
	private Integer getCodigoMunicipio(Statement st, String nomeMunicipio) throws SQLException {
		debug("buscando c\u00f3digo do munic\u00edpio");
		StringBuilder buf = new StringBuilder();
		buf.append(" select cid_codigo as codigo ");
		buf.append("   from cidades ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and cid_nome ilike ").append(getTextoSql(nomeMunicipio));
		
		debug(buf.toString());

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}

		return null;
	}


	/**
	 * Obtém o sequencial para inserir o próximo paciente.
	 * 
	 * @param st
	 *          Statement JDBC para criar a query
	 * @return Sequencial do paciente.
	 */
	private Integer getSequencialPaciente(Statement st) throws Exception {
		// Draws the next value from the branch's own sequence, named paciente_ plus the branch
		// code, e.g. paciente_3_sequence for branch 3, then passes it through
		// DBUtil.formatarValorParaIntegracao with width 7 and a flag that is true unless the
		// integration type is N; the result must parse as an Integer.
		debug("gerando sequencial do paciente");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('paciente_").append(this.filialConf).append("_sequence') as codigo ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			String codigo = rs.getString("codigo");
			
			codigo = DBUtil.formatarValorParaIntegracao(this.filialConf, String.valueOf(codigo), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
			
			return Integer.parseInt(codigo);
		}

		throw montaExcecao(null, "sequencial paciente", "N\u00e3o foi poss\u00ed\u00advel requisitar o sequencial para o paciente.", null, null);
	}


	/**
	 * Obtém o sequencial para inserir a próxima requisição.
	 * 
	 * @param st
	 *          Statement JDBC para criar a query
	 * @return Sequencial da requisição.
	 */
	private Integer getSequencialRequisicao(Statement st) throws Exception {
		// Same sequence scheme as for patients, e.g. requisicao_3_sequence for branch 3, returned
		// without further formatting.
		debug("gerando sequencial da requisi\u00e7\u00e3o");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('requisicao_").append(this.filialConf).append("_sequence') as codigo ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}

		throw montaExcecao(null, "sequencial requisi\u00e7\u00e3o", "N\u00e3o foi poss\u00edvel requisitar o sequencial para a requisi\u00e7\u00e3o.", null, null);
	}


	/**
	 * Integra os exames suspensos.
	 * 
	 * @param st
	 *          JDBC Statement.
	 * @param erros
	 *          Objeto com a lista de erros para adicionar os erros, caso houver.
	 */
	private void integraExamesSuspensos(Statement st, DadosErrosIntegracaoHospital erros) {
		// Failures are recorded in errosHospital and the queued phase still runs.
		debug("integrando exames suspensos");
		
		try {
			String xmlExamesSuspensos = this.obterListaExamesSuspensos();
			this.processaXMLExamesSuspensos(st, xmlExamesSuspensos, erros);
		} catch (IntegracaoHospitalException e) {
			erros.errosHospital.add(e);
		} catch (Exception e) {
			erros.errosHospital.add(montaExcecao(e, "integra exames suspensos", null, null, null));
		}
	}


	/**
	 * Processa o xml de exames suspensos.
	 * 
	 * @param st
	 *          JDBC Statement.
	 * @param xml
	 *          XML de exames suspensos.
	 * @param erros
	 *          Objeto com a lista de erros para adicionar os erros, caso houver.
	 * @throws Exception
	 */
	private void processaXMLExamesSuspensos(Statement st, String xml, DadosErrosIntegracaoHospital erros) throws Exception {
		// Per prescription, cancels the suspended exams in the lab and then tells the service
		// which lines were handled; the database changes are kept only when the service accepted
		// every line.
		if (Funcoes.textoVazio(xml)) {
			return;
		}
		
		debug("processando xml de exames suspensos");

		// Same grouping as for pending exams, dropping a repeated CD_EXAME within a prescription.
		HashMap<Integer, ArrayList<String>> examesPrescricao = this.agrupaExamesPrescricao(StringUtil.getValores(xml, "EXAME"));
		if (examesPrescricao != null) {

			for (Integer prescricao : examesPrescricao.keySet()) {
				ArrayList<String> listaXml = examesPrescricao.get(prescricao);

				try {
					// Cancela os exames suspensos no laboratório.
					this.cancelaExamesRequisicao(st, prescricao, listaXml);

					// Registra os exames como suspenso no Tasy.
					ArrayList<String> listaXmlExamesProblemaTasy = this.registraExamesSuspensosRetornaErros(prescricao, listaXml);
					// Cancellation runs before registration, so the service hears about a
					// prescription only after its lab changes ran without error.
					if ((listaXmlExamesProblemaTasy == null) || (listaXmlExamesProblemaTasy.size() == 0)) {
						ConexaoTemporaria.arquivaSQL();
						continue;
					}

					// Se houver algum erro ao registrar no Tasy, desfaz as alterações
					// no banco.
					try {
						// A single rejected line undoes the cancellations of the whole
						// prescription.
						ConexaoTemporaria.anulaSQL();
					} catch (Exception e) {
					}

					// Cria o log de erros.
					for (String xmlErro : listaXmlExamesProblemaTasy) {
						ArrayList<String> auxErros = new ArrayList<String>();
						auxErros.add(xmlErro);
						
						erros.errosHospital.add(montaExcecao(null, "processa xml exames suspensos", "O Tasy retornou uma 'falha' ao registrar o exame suspenso como integrado.", null, auxErros));
					}
				} catch (Exception e) {
					// Errors from cancellation or registration undo this prescription's changes
					// and are recorded, and the loop moves on to the next prescription.
					try {
						ConexaoTemporaria.anulaSQL();
					} catch (Exception e2) {
					}

					if (e instanceof IntegracaoHospitalException) {
						erros.errosHospital.add((IntegracaoHospitalException) e);
					} else {
						IntegracaoHospitalException novaExcecao = montaExcecao(e, "processa xml exames suspensos", "N\u00e3o foi poss\u00edvel processar xml", null, listaXml);
						
						erros.errosHospital.add(novaExcecao);
					}
				}
			}
		}
	}


	/**
	 * Registra no Tasy a lista de exames como suspensos.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição Tasy.
	 * @param listaXmlExamesSuspensos
	 *          Lista de xmls dos exames suspensos.
	 * @return Lista de exames com problemas.
	 * @throws Exception
	 *           Caso o Tasy retorne algum erro ou haja um problema de conexão.
	 */
	private ArrayList<String> registraExamesSuspensosRetornaErros(Integer numeroPrescricao, ArrayList<String> listaXmlExamesSuspensos) throws Exception {
		// Same message shape as for integrated exams, sent to the suspension operation; returns
		// messages for rejected lines, or null.
		if ((listaXmlExamesSuspensos == null) || (listaXmlExamesSuspensos.size() == 0)) {
			return null;
		}
		
		debug("registrando exames suspensos");

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();

		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");

		for (String xml : listaXmlExamesSuspensos) {
			xmlRegistro.abrir("EXAME");
			xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao.toString());
			xmlRegistro.escrever("NR_SEQUENCIA", StringUtil.getValor(xml, "NR_SEQUENCIA", true));
			xmlRegistro.fechar("EXAME");
		}

		xmlRegistro.fechar("EXAMES");
		xmlRegistro.fechar("LABORATORIO");

		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", this.usuarioConf);
		parametros.put("dsSenha", this.senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());

		String xmlRetorno = this.getRetornoWebService("registraExamesSuspensos", parametros);
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);

		// A faultstring in the reply becomes the exception message.
		if (xmlRetorno.contains("faultstring")) {
			throw new Exception(StringUtil.getValor(xmlRetorno, "faultstring"));
		}
		
		debug(xmlRetorno);
		
		return this.processaXMLRetornoExamesSuspensos(numeroPrescricao, xmlRetorno);
	}


	/**
	 * Processa o xml de retorno dos exames suspensos.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição do Tasy.
	 * @param xmlRetorno
	 *          XML de retorno do Tasy.
	 * @return Lista de exames com problemas.
	 */
	private ArrayList<String> processaXMLRetornoExamesSuspensos(Integer numeroPrescricao, String xmlRetorno) {
		// Same parsing as processaXMLRetornoExamesIntegrados, with the text ERRO AO REGISTRAR COMO
		// SUSPENSO.
		if (Funcoes.textoVazio(xmlRetorno)) {
			return null;
		}
		
		debug("processando xml de retorno de exames suspensos");

		ArrayList<String> listaErros = new ArrayList<String>();

		String[] exames = StringUtil.getValores(xmlRetorno, "EXAME");
		for (String exame : exames) {
			String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);

			// O retorno está como CDATA dentro da string.
			String erro = StringUtil.getValor(exame, "DS_ERRO", true);
			erro = this.removeCData(erro);

			if (!erro.trim().equalsIgnoreCase("OK")) {
				StringBuilder buf = new StringBuilder();
				buf.append("ERRO AO REGISTRAR COMO SUSPENSO - ");
				buf.append("PRESCRI\u00c7\u00c3O = ").append(numeroPrescricao).append(", ");
				buf.append("SEQU\u00caNCIA = ").append(sequencia).append(", ");
				buf.append("ERRO = \"").append(erro).append("\"");
				
				listaErros.add(buf.toString());
			}
		}

		return (listaErros.size() > 0) ? listaErros : null;
	}


	/**
	 * Obtém o código da requisição através do número da prescrição.
	 * 
	 * @param numeroPrescricao
	 *          Número da prescrição do Tasy.
	 * @return Código da requisição, ou -1 se nenhuma for localizada.
	 */
	private Integer getRequisicaoPrescricao(Statement st, Integer numeroPrescricao) throws Exception {
		// Unlike buscaRequisicao, req_codigoapoiado is compared as a number with null read as -1;
		// returning -1 when nothing is found makes the caller skip cancellation.
		debug("buscando requisi\u00e7\u00e3o utilizando prescri\u00e7\u00e3o");
		StringBuilder buf = new StringBuilder();
		buf.append(" select req_codigo as codigo ");
		buf.append("   from requisicao ");
		buf.append("  where cast(COALESCE(req_codigoapoiado, '-1') as numeric) = ").append(numeroPrescricao);
		buf.append("    and fil_codigo = ").append(this.filialConf);
		buf.append("    and not req_excluida ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo");
		}
		
		debug("Nenhum requisi\u00e7\u00e3o localizada para ser cancelada. O LOG SER\u00c1 IGNORADO.");

		return -1;
	}


	/**
	 * Localiza o exame de uma requisição a partir da sequência enviada no xml do
	 * Tasy.
	 * 
	 * @param codigoRequisicao
	 *          Código da requisição.
	 * @param numeroPrescricao
	 *          Número da prescrição.
	 * @param sequencia
	 *          Sequência do exame no xml do Tasy.
	 * @return Exame, material e situação do exame da requisição.
	 */
	private DadosExameMaterial getExameRequisicaoSequencia(Statement st, Integer codigoRequisicao, Integer numeroPrescricao, String sequencia) throws Exception {
		// The SEQUENCIA pattern includes its tags, so sequence 1 matches <SEQUENCIA>1</SEQUENCIA>
		// but not <SEQUENCIA>12</SEQUENCIA>. No match throws with branch, requisition,
		// prescription and sequence.
		debug("buscando exames da requisi\u00e7\u00e3o utilizando sequencia");
		StringBuilder buf = new StringBuilder();
		buf.append(" select exa_codigo as exame ");
		buf.append("       ,mco_codigo as material ");
		buf.append("       ,exr_situacao as situacao ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = ").append(this.filialConf);
		buf.append("    and req_codigo = ").append(codigoRequisicao);
		buf.append("    and exr_integracaohospital ilike '%<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</").append("protocolo").append(">%' ");
		buf.append("    and exr_integracaohospital ilike ").append(getTextoSql("%<" + "SEQUENCIA" + ">" + sequencia + "</" + "SEQUENCIA" + ">%")).append(" ");
		
		debug(buf.toString());
		
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) {
			return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), rs.getString("situacao"));
		}

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", this.filialConf);
		chaves.put("Requisi\u00e7\u00e3o", codigoRequisicao);
		chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		chaves.put("Prescri\u00e7\u00e3o Tasy", numeroPrescricao);
		chaves.put("Sequencia Tasy", sequencia);
						
		throw montaExcecao(null, "localiza exame da prescri\u00e7\u00e3o", "O exame n\u00e3o foi localizado.", chaves, null);
	}


  private void cancelaExamesRequisicao(Statement st, Integer numeroPrescricao, ArrayList<String> xmlExames) throws Exception {
    debug("cancelando exames da requisição - qtde = " + (xmlExames == null ? 0 : xmlExames.size()));
    Integer codigoRequisicao = -1;
    try {
      codigoRequisicao = getRequisicaoPrescricao(st, numeroPrescricao);
    } catch ( IntegracaoHospitalException e ) {
      e.setXML(xmlExames);
      throw e;
    }

    if ( codigoRequisicao > -1 ) {
      for ( String xmlExame : xmlExames ) {
        String sequencia = StringUtil.getValor(xmlExame, "NR_SEQUENCIA", true);

        DadosExameMaterial exameRequisicao = null;
        try {
          exameRequisicao = getExameRequisicaoSequencia(st, codigoRequisicao, numeroPrescricao, sequencia);
        } catch ( IntegracaoHospitalException e ) {
          e.setXML(xmlExames);
          throw e;
        }

        // Valida se a situação do exame está adequada para ser cancelado
        String situacao = exameRequisicao.getSituacao();
        // A null situation passes; Tipos.tipoSituacaoExame turns the blocking letter into its
        // description for the message.
        if ( (situacao != null) && ( (situacao.equalsIgnoreCase("L")) || (situacao.equalsIgnoreCase("P")) || ( situacao.equalsIgnoreCase("C")) ||
            ( situacao.equalsIgnoreCase("E")) || ( situacao.equalsIgnoreCase("I")) ) ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", exameRequisicao.codigoExame);
          chaves.put("Material", exameRequisicao.codigoMaterial);
          chaves.put("Situação", Tipos.tipoSituacaoExame(situacao));

          throw montaExcecao(null, "cancela exame", "O exame não pôde ser cancelado pois sua situação não permite.", chaves, xmlExames);
        }

        // Exclusion is a flag: exr_excluido is set and the lab user recorded, matched by branch,
        // requisition, exam and material.
        StringBuilder buf = new StringBuilder();
        buf.append(" update examerequisicao ");
        buf.append("    set exr_excluido = true ");
        buf.append("       ,usr_codexcluido = ").append(getTextoSql(usuarioEvtevexConf));
        buf.append("  where fil_codigo = ").append(filialConf);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        buf.append("    and exa_codigo = ").append(getTextoSql(exameRequisicao.codigoExame));
        buf.append("    and mco_codigo = ").append(exameRequisicao.codigoMaterial);

        try {
          debug(buf.toString());
          int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
          // A zero count is thrown as a plain Exception and immediately wrapped by the catch below
          // with the exam's keys.
          if ( qtde == 0 ) {
            throw new Exception("O exame não foi cancelado.");
          }
        } catch ( Exception e ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", exameRequisicao.codigoExame);
          chaves.put("Material", exameRequisicao.codigoMaterial);

          throw montaExcecao(e, "cancela exame", "Não foi possível cancelar exame", chaves, xmlExames);
        }
      }

      try {
        // Runs once after all lines, so the requisition is excluded only if these cancellations
        // left no active exam.
        cancelaRequisicao(st, codigoRequisicao);
      } catch ( IntegracaoHospitalException e ) {
        e.setXML(xmlExames);
        throw e;
      }
    }
  }


  /**
   * Counts the requisition's non-excluded exams and, when the count is zero, marks it excluded
   * with the lab user and a fixed reason. Example: three exams of which two were just cancelled
   * leave a count of 1, so the requisition stays.
   */
  private void cancelaRequisicao(Statement st, Integer codigoRequisicao) throws Exception {
    debug("cancelando requisição");
    StringBuilder buf = new StringBuilder();
    buf.append(" select count(1) as qtde ");
    buf.append("   from examerequisicao ");
    buf.append("  where fil_codigo = ").append(filialConf);
    buf.append("    and req_codigo = ").append(codigoRequisicao);
    buf.append("    and not exr_excluido ");

    try {
      debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      boolean podeCancelar = false;

      if ( rs.next() ) {
        if ( rs.getInt("qtde") == 0 ) {
          podeCancelar = true;
        }
      }

      if ( podeCancelar ) {
        buf.setLength(0);
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = true ");
        buf.append("       ,usr_codexcluida = ").append(getTextoSql(usuarioEvtevexConf));
        buf.append("       ,req_motivoexclusao = ").append(getTextoSql("Requisição cancelada devido ao cancelamento de todos os seus exames pelo processo de integração Evtevex x Sistema Hospitalar."));
        buf.append("  where fil_codigo = ").append(filialConf);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        debug(buf.toString());
        int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
        if ( qtde == 0 ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          throw montaExcecao(null, "cancela requisição", "A requisição não foi cancelada.", chaves, null);
        }
      }
    } catch ( Exception e ) {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", filialConf);
      chaves.put("Requisição", codigoRequisicao);
      throw montaExcecao(e, "cancela requisição", "Não foi possível cancelar requisição", chaves, null);
    }
  }


  /**
   * Lists suspended exams; unlike the pending list, no establishment code is sent.
   */
  private String obterListaExamesSuspensos() throws Exception {
    debug("obtendo lista de exames suspensos");
    try {
      LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
      parametros.put("nmUsuario", usuarioConf);
      parametros.put("dsSenha", senhaConf);
      parametros.put("nmUsuarioBanco", usuarioBancoConf);
      String xmlListaExamesSuspensos = getRetornoWebService("obterListaExamesSuspensos", parametros);

      debug(Funcoes.textoVazio(xmlListaExamesSuspensos) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
      debug(xmlListaExamesSuspensos);
      debug(Funcoes.textoVazio(xmlListaExamesSuspensos) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");

      if (xmlListaExamesSuspensos.contains("faultstring")) {
        throw new Exception(StringUtil.getValor(xmlListaExamesSuspensos, "faultstring"));
      }

      return xmlListaExamesSuspensos;
    } catch ( Exception e ) {
      throw montaExcecao(e, "obter lista exames suspensos", "Não foi possível obter lista de exames suspensos", null, null);
    }
  }


  /**
   * Processes the branch's rows of exportaintegracaohospital not yet exported, in eih_codigo
   * order. Each row holds an operation XML naming branch, requisition, exam and material, plus a
   * type: R sends a result, M a collection date. A successful row is marked exported and kept; a
   * failed row is undone and stays for the next run.
   */
  private void integraEvtevex(Statement st, DadosErrosIntegracaoHospital erros) {
    debug("integrando dados do evtevex");
    // Requisitions whose earlier row failed in this run; their later rows are skipped, so messages
    // of one requisition are not sent out of order.
    ArrayList<Integer> requisicoesErro = new ArrayList<Integer>();
    StringBuilder buf = new StringBuilder();
    buf.append(" select eih_operacao as operacao ");
    buf.append("       ,eih_tipooperacao as tipo ");
    buf.append("       ,eih_codigo as codigo ");
    buf.append("   from exportaintegracaohospital ");
    buf.append("  where fil_codigo = ").append(filialConf);
    buf.append("    and eih_exportado = false ");
    buf.append("  order by eih_codigo ");

    ResultSet rs = null;
    String tipo = null;
    String operacao = null;
    Long codigo = null;

    try {
      debug(buf.toString());
      rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      while ( rs.next() ) {
        // Each row gets its own Statement for its queries and the export update, while rs keeps
        // reading through st.
        Statement stAux = ConexaoTemporaria.getStatement();
        boolean ok = true;

        tipo = rs.getString("tipo");
        operacao = rs.getString("operacao");
        codigo = rs.getLong("codigo");

        // Rows tagged with another integration's name are skipped and left unexported; rows
        // without a name are handled here.
        if ( !Funcoes.textoVazio(operacao) ) {
          String protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true);
          if ( !Funcoes.textoVazio(protocolo) ) {
            if ( !protocolo.equals(ProtocoloIntegracaoHospital.TASY.getNome()) ) {
              continue;
            }
          }
        }

        // Codes are read as text from the operation XML; the collection and result methods
        // validate them.
        String codFil = StringUtil.getValor(operacao, "filial", true);
        String codReq = StringUtil.getValor(operacao, "codReq", true);
        String codExa = StringUtil.getValor(operacao, "codExa", true);
        String codMat = StringUtil.getValor(operacao, "codMat", true);

        // Only a numeric requisition code can be checked against the failed list; empty or
        // non-numeric codes go on to processing.
        if ( codReq == null ) {
          // O código da requisição ainda não está presente na integração
        } else if ( codReq.isEmpty() ) {
          // O código da requisição ainda não está presente na integração
        } else if ( !Funcoes.isNumeric(codReq) ) {
          // O código da requisição ainda não está presente na integração
        } else {
          if ( requisicoesErro.contains(Integer.valueOf(codReq)) ) {
            // A requisição traz problemas. Vai passar para o próximo resultado.
            continue;
          }
        }

        try {
          // A type other than R or M leaves ok true, so such a row is marked exported without
          // sending anything.
          if ( tipo.equalsIgnoreCase("R") ) {
            ok = integraResultadoExame(stAux, codFil, codReq, codExa, codMat, isEnviarResultadoPdf);
          } else if ( tipo.equalsIgnoreCase("M") ) {
            ok = integraColetaExame(stAux, codFil, codReq, codExa, codMat);
          }
        } catch ( IntegracaoHospitalException e ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("fil_codigo", filialConf);
          chaves.put("eih_codigo", codigo);

          ArrayList<String> xmls = new ArrayList<String>();
          xmls.add(operacao);

          // The error carries branch and queue code both as keys and as log fields, with the
          // operation XML attached.
          erros.errosEvtevex.add(montaExcecao(e, "integrando dados do evtevex", null, chaves, xmls, Integer.parseInt(filialConf), codigo));
          // Only numeric requisition codes can be remembered as failed.
          if ( isCodigoNumerico(codReq) ) {
            requisicoesErro.add( Integer.parseInt(codReq));
          }
          ok = false;
        }

        if ( ok ) {
          // A zero count from atualizaExportaIntegracaoHospital becomes an error and undoes the
          // row.
          int qtde = atualizaExportaIntegracaoHospital(stAux, Variaveis.filialPadrao, codigo);
          if ( qtde == 0 ) {
            erros.errosEvtevex.add(new IntegracaoHospitalException(null, Integer.parseInt(codFil), codigo, tipo, "Não foi possível atualizar a entrada de integração com o hospital", null, null));
            ok = false;
          }
        }

        // Each row is kept or undone on its own, so rows already handled survive a later failure.
        if ( ok ) {
          ConexaoTemporaria.arquivaSQL();
        } else {
          ConexaoTemporaria.anulaSQL();
        }
      }
    } catch ( SQLException e ) {
      // An SQL error while reading the queue stops the loop; the last command is printed and the
      // error recorded.
      e.printStackTrace();
      System.out.println("\n\nÚltimo comando:\n" + ConexaoTemporaria.getUltimoComando());
      System.out.println("\n\nErro:\n" + e.getMessage());

      erros.errosEvtevex.add(montaExcecao(e, "integrando dados do evtevex", "Não foi possível buscar dados a serem integrados", null, null));
    }
  }


  /**
   * Sends the collection date of one requisition exam. Branch, requisition and material must be
   * numeric because they go unquoted into SQL; the row supplies the collecting user, the
   * collection timestamp and the stored hospital XML. An exam without a collection date returns
   * true, so its queue row is marked exported without any message.
   */
  private boolean integraColetaExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws IntegracaoHospitalException {
    debug("integrando coleta");
    String usuarioColeta = null;
    Date dataColeta = null;
    String xmlExame = null;

    StringBuilder buf = new StringBuilder();
    buf.append(" select usr_codmaterial as usuario ");
    buf.append("       ,exr_datamaterial as data ");
    buf.append("       ,exr_integracaohospital as xmlExame ");
    buf.append("   from examerequisicao ");
    buf.append("  where fil_codigo = ").append(codigoFilial);
    buf.append("    and req_codigo = ").append(codigoRequisicao);
    buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
    buf.append("    and mco_codigo = ").append(codigoMaterial);

    try {
      // The check runs inside the try, so its error is wrapped once more by the catch below.
      if ( !isCodigoNumerico(codigoFilial) || !isCodigoNumerico(codigoRequisicao) || !isCodigoNumerico(codigoMaterial) ) {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Filial", codigoFilial);
        chaves.put("Requisição", codigoRequisicao);
        chaves.put("Exame", codigoExame);
        chaves.put("Material", codigoMaterial);

        throw montaExcecao(null, "integra coleta exame", "Não foi possível localizar o exame.", chaves, null);
      }

      debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if ( rs.next() ) {
        xmlExame = rs.getString("xmlExame");

        usuarioColeta = rs.getString("usuario");
        dataColeta = rs.getTimestamp("data");
      } else {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Filial", codigoFilial);
        chaves.put("Requisição", codigoRequisicao);
        chaves.put("Exame", codigoExame);
        chaves.put("Material", codigoMaterial);

        throw montaExcecao(null, "integra coleta exame", "Não foi possível localizar o exame.", chaves, null);
      }
    } catch ( Exception e ) {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", codigoFilial);
      chaves.put("Requisição", codigoRequisicao);
      chaves.put("Exame", codigoExame);
      chaves.put("Material", codigoMaterial);

      throw montaExcecao(e, "integra coleta exame", "Não foi possível localizar o exame", chaves, null);
    }

    // O exame não foi coletado
    if ( dataColeta == null ) {
      return true;
    }

    // The timestamp keeps its time, which formataDataHora sends as dd/MM/yyyy HH:mm:ss.
    return registraColetaExame(xmlExame, usuarioColeta, dataColeta);
  }


  /**
   * True only for non-empty text that Funcoes.isNumeric accepts.
   */
  private boolean isCodigoNumerico(String valor) {
    return !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor);
  }


  /**
   * Reads PRESCRICAO and SEQUENCIA from the XML stored on the exam and sends one EXAME with
   * DT_COLETA and the collecting lab user. An exam with no stored hospital XML returns true
   * without a call.
   */
  private boolean registraColetaExame(String xml, String usuarioColeta, Date dataColeta) throws IntegracaoHospitalException {
    debug("registrando coleta");

    // O xml não pode ser vazio
    if ( Funcoes.textoVazio(xml) ) {
      return true;
    }

    String numeroPrescricao = StringUtil.getValor(xml, "PRESCRICAO", true);
    String sequencia = StringUtil.getValor(xml, "SEQUENCIA", true);

    XMLStringBuilder xmlRegistro = new XMLStringBuilder();
    try {
      xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
      xmlRegistro.abrir("LABORATORIO");
      xmlRegistro.abrir("EXAMES");
      xmlRegistro.abrir("EXAME");
      xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
      xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
      xmlRegistro.escrever("DT_COLETA", formataDataHora(dataColeta));
      xmlRegistro.escrever("NM_USUARIO", usuarioColeta);
      xmlRegistro.fechar("EXAME");
      xmlRegistro.fechar("EXAMES");
      xmlRegistro.fechar("LABORATORIO");
    } catch ( Exception e ) {
      ArrayList<String> xmls = new ArrayList<String>();
      xmls.add(xmlRegistro.getXML());

      throw montaExcecao(e, "registrando coleta", "Não foi possível montar XML de coleta", null, xmls);
    }

    debug(xmlRegistro.getXML());
    LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
    parametros.put("nmUsuario", usuarioConf);
    parametros.put("dsSenha", senhaConf);
    parametros.put("dsXml", xmlRegistro.getXML());
    String xmlRetorno = getRetornoWebService("registraDataColetaExame", parametros);
    debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
    debug(xmlRetorno);

    if ( xmlRetorno.contains("faultstring") ) {
      throw montaExcecao(null, "registrando coleta", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
    }

    // The reply's DS_ERRO decides: anything other than OK throws.
    return processaXMLRetornoExameColetado(xmlRetorno.toString());
  }


  /**
   * Confirms a registered result to the service: takes the first EXAME of the result reply, reuses
   * its NR_PRESCRICAO and NR_SEQUENCIA, and calls AlterarStatusLibInterface with them. Empty input
   * returns true without a call.
   */
  private boolean alterarStatusLiberacaoInterfaceamento(String xml) throws IntegracaoHospitalException {
    debug("alterando status para liberação");

    // O xml não pode ser vazio
    if ( Funcoes.textoVazio(xml) ) {
      return true;
    }

    String exame = StringUtil.getValor(xml, "EXAME", true);
    String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
    String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);

    XMLStringBuilder xmlRegistro = new XMLStringBuilder();
    try {
      xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
      xmlRegistro.abrir("LABORATORIO");
      xmlRegistro.abrir("EXAMES");
      xmlRegistro.abrir("EXAME");
      xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
      xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
      xmlRegistro.fechar("EXAME");
      xmlRegistro.fechar("EXAMES");
      xmlRegistro.fechar("LABORATORIO");
    } catch ( Exception e ) {
      ArrayList<String> xmls = new ArrayList<String>();
      xmls.add(xmlRegistro.getXML());

      throw montaExcecao(e, "registrando coleta", "Não foi possível montar XML de alteração de status de liberação", null, xmls);
    }

    debug(xmlRegistro.getXML());
    LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
    parametros.put("nmUsuario", usuarioConf);
    parametros.put("dsSenha", senhaConf);
    parametros.put("dsXml", xmlRegistro.getXML());
    String xmlRetorno = getRetornoWebService("AlterarStatusLibInterface", parametros);
    debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO PARA STATUS DE LIBERAÇÃO" : "RETORNO RECEBIDO PARA STATUS DE LIBERAÇÃO");
    debug(xmlRetorno);

    if ( xmlRetorno.contains("faultstring") ) {
      throw montaExcecao(null, "alterando status para liberação", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
    }

    // The reply is checked the same way as the collection reply.
    return processaXMLRetornoStatusLiberacaoInterface(xmlRetorno.toString());
  }


	/**
	 * Reads the first EXAME of the reply and throws with prescription, sequence and the CDATA-free
	 * error text when DS_ERRO is not OK; an empty reply counts as success.
	 */
	private boolean processaXMLRetornoExameColetado(String xmlRetorno) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return true;
		}
		debug("processando xml de retorno de exame coletado");
		String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);
		String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
		String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
		String erro = StringUtil.getValor(exame, "DS_ERRO", true);
		erro = removeCData(erro);
		if (!erro.trim().equalsIgnoreCase("OK")) {
			StringBuilder buf = new StringBuilder();
			buf.append("ERRO AO REGISTRAR COMO COLETADO - ");
			buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
			buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
			buf.append("ERRO = \"").append(erro).append("\"");

			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRetorno);
			throw montaExcecao(null, "processando xml de retorno de exame coletado", buf.toString(), null, xmls);
		}
		return true;
	}


	/**
	 * Same check as processaXMLRetornoExameColetado, applied to the liberation status reply and
	 * using the same message text.
	 */
	private boolean processaXMLRetornoStatusLiberacaoInterface(String xmlRetorno) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return true;
		}
		debug("processando xml de retorno de exame coletado");
		String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);
		String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
		String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
		String erro = StringUtil.getValor(exame, "DS_ERRO", true);
		erro = removeCData(erro);
		if (!erro.trim().equalsIgnoreCase("OK")) {
			StringBuilder buf = new StringBuilder();
			buf.append("ERRO AO REGISTRAR COMO COLETADO - ");
			buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
			buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
			buf.append("ERRO = \"").append(erro).append("\"");

			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRetorno);
			throw montaExcecao(null, "processando xml de retorno de exame coletado", buf.toString(), null, xmls);
		}
		return true;
	}


	private boolean integraResultadoExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, boolean isGerarPdf) throws IntegracaoHospitalException {
		debug("integrando resultado - FILIAL = " + codigoFilial + " REQUISICAO = " + codigoRequisicao + " EXAME = " + codigoExame + " MATERIAL = " + codigoMaterial);
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", codigoFilial);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Exame", codigoExame);
		chaves.put("Material", codigoMaterial);
		String usuarioConferencia = null;
		Date dataConferencia = null;
		Date dataColeta = null;
		String xmlTasy = null;
		String situacao = null;
		String xmlExame = null;
		String xmlLayout = null;
		String resultado = null;
		boolean excluido = false;
		StringBuilder buf = new StringBuilder();
		buf.append("    select exr.usr_codassina as usuarioConferencia ");
		buf.append("          ,exr.exr_dataassina as dataConferencia ");
		buf.append("          ,exr.exr_datamaterial as dataColeta ");
		buf.append("          ,exr.exr_integracaohospital as xmlTasy ");
		buf.append("          ,exr.exr_situacao as situacao ");
		buf.append("          ,exr.exr_excluido as excluido ");
		buf.append("          ,emc.emc_xmlintegrahospital as xmlExame ");
		// The four codes are passed to the database function pegaresultadoexame as quoted text.
		buf.append("          ,pegaresultadoexame(") .append(getTextoSql(codigoFilial)) .append(", ") .append(getTextoSql(codigoRequisicao)) .append(", ") .append(getTextoSql(codigoExame)) .append(", ") .append(getTextoSql(codigoMaterial)) .append(") as resultado ");
		buf.append("          ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia ");
		buf.append("          ,req.des_codigo codigoDestino ");
		buf.append("          ,req.con_codigo codigoConvenio ");
		buf.append("          ,COALESCE(req.req_idade, 0) as idadePacienteRequisicao ");
		buf.append("          ,req.req_anomes as tipoIdadePacienteRequisicao ");
		buf.append("      from examerequisicao exr ");
		buf.append("      join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("      join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		// All four keys are quoted text here, unlike the collection query, which writes them
		// unquoted after a numeric check.
		buf.append("     where exr.fil_codigo = ").append(getTextoSql(codigoFilial));
		buf.append("       and exr.req_codigo = ").append(getTextoSql(codigoRequisicao));
		buf.append("       and exr.exa_codigo = ").append(getTextoSql(codigoExame));
		buf.append("       and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));
		try {
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs.next()) {
				usuarioConferencia = rs.getString("usuarioConferencia");
				// getDate keeps only the day, which is all the dd/MM/yyyy fields sent later need.
				dataConferencia = rs.getDate("dataConferencia");
				dataColeta = rs.getDate("dataColeta");
				situacao = rs.getString("situacao");
				resultado = rs.getString("resultado");
				excluido = rs.getBoolean("excluido");
				xmlExame = rs.getString("xmlExame");
				xmlTasy = rs.getString("xmlTasy");

				//parametros para buscar o relacionamento do exame
				String codigoConvenio = rs.getString("codigoConvenio");
				String codigoDestino = rs.getString("codigoDestino");
				int idadePaciente = rs.getInt("idadePacienteRequisicao");
				String tipoIdadePaciente = rs.getString("tipoIdadePacienteRequisicao");
				String codigoMetodologia = rs.getString("codigoMetodologia");

				debug("buscando código do layout");
				// The layout code depends on branch, insurer and destination; the association XML
				// is then chosen by patient age and age unit, layout, exam, material and method.
				String codigoLayoutConvenio = ExameUtil.getCodigoLayout(codigoFilial, codigoConvenio, codigoDestino, st);
				debug("layout = " + codigoLayoutConvenio);
				debug("buscando xml de associação");
				// The material code is parsed as an integer, so a non-numeric material throws and
				// is wrapped below.
				xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(codigoFilial
						, idadePaciente
						, tipoIdadePaciente
						, codigoLayoutConvenio
						, codigoExame
						, Integer.parseInt(codigoMaterial)
						, codigoMetodologia
						, st
				);
				debug("XML de associação localizado:\n" + xmlLayout);
			} else {
				throw montaExcecao(null, "integra resultado exame", "Não foi possível localizar o exame.", chaves, null);
			}
		} catch (Exception e) {
			// Failures are printed and rethrown with the original message appended.
			System.out.println("MENSAGEM DE ERRO:" + e.getMessage());
			e.printStackTrace();
			throw montaExcecao(e, "integra resultado exame", "Não foi possível localizar exame " + e.getMessage(), chaves, null);
		}
		// An excluded exam returns true, closing its queue row without a message.
		if (excluido) {
			debug("O exame foi excluído");
			return true;
		} else if (!Funcoes.textoVazio(situacao) && (situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("I") || situacao.equalsIgnoreCase("E"))) {
			// Without hospital XML the exam is skipped with success.
			if (Funcoes.textoVazio(xmlTasy)) {
				debug("Não há dados do tasy.");
				return true;
			} else if (Funcoes.textoVazio(xmlExame)) {
				debug("O exame não foi associado.");
				throw montaExcecao(null, "integra resultado exame", "Não há configuração de associação de campos para o exame.", chaves, null);
			} else {
				//gerando pdf
				RetornoImpressaoResultados pdf = null;
				try {

					// Empty codes return false, so the row is undone and tried again on a later
					// run.
					if (Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial)) {
						debug("Código do exame ou material não encontrado.: " + codigoExame + "|" + codigoMaterial);
						return false;
					}
					debug("gerando pdf");
					// The PDF is generated in every mode, because the text modes also extract the
					// report text from its printed document.
					pdf = ImpressaoResultados
							.imprimirExames(
									null
									, null
									, codigoFilial
									, codigoRequisicao
									, true //isLiberados
									, true //isFieis
									, null //fieApoio
									, new String[]{codigoExame} //codigoExame
									, new String[]{codigoMaterial} // codigoMaterial
									, true //isGerarPdf
									, null //registro conselho
									, true //isAplicarImagem
									, true //isColocarDadosPaciente
									, null //textoEscrito
									, false //isComprimido
									, "" //codigoFilialAux
									, true //isPrioridade
									, false //isNaoCompartilharResultados
							);
					debug("pdf gerado");
				} catch (Exception e) {
					throw montaExcecao(e, "integra resultado exame", e.getMessage(), chaves, null);
				}
				//Gerando resultado
				try {
					boolean isOK = false;
					// PDF mode sends only the Base64 report. Otherwise the layout's tipo picks
					// analytes (CULTURA) or items (SADT), and when that call succeeds the full
					// textual report follows through registraResultadoExame, so two registrations
					// go out, each followed by its own liberation status call.
					if (isGerarPdf) {
						return registraResultadoExamePDF(resultado, xmlTasy, dataColeta, dataConferencia, pdf, usuarioConferencia);
					} else {
						debug("carregando xml do layout");
						// Field associations live in the xmlassociacaocampos element of the layout
						// XML; a missing layout becomes empty text and is rejected below.
						xmlLayout = StringUtil.getValor(Funcoes.textoVazio(xmlLayout) ? "" : xmlLayout, "xmlassociacaocampos", true);
						debug("xml do layout carregado");
						if (Funcoes.textoVazio(xmlLayout)) {
							throw montaExcecao(null, "integra resultado exame", "Não há configuração de associação de campos.", chaves, null);
						} else {
							String tipoExame = StringUtil.getValor(xmlLayout, "tipo");
							if (Funcoes.textoVazio(tipoExame)) {
								throw montaExcecao(null, "integra resultado exame", "O tipo do exame não foi informado na associação.", chaves, null);
							} else {
								if (tipoExame.equalsIgnoreCase(TipoExame.CULTURA.toString())) {
									isOK = registraResultadoExameAnalitoMicrobiologia(resultado, xmlTasy, xmlLayout, dataColeta, dataConferencia, pdf, st);
								} else if (tipoExame.equalsIgnoreCase(TipoExame.SADT.toString())) {
									isOK = registraResultadoExameItens(resultado, xmlTasy, xmlLayout, dataColeta, dataConferencia);
								} else {
									throw montaExcecao(null, "integra resultado exame", "O tipo do exame não foi informado na associação.", chaves, null);
								}
								if (isOK) {
									return registraResultadoExame(xmlTasy, dataColeta, pdf, xmlLayout, resultado, usuarioConferencia);
								} else {
									return false;
								}
							}
						}
					}
				} catch (IntegracaoHospitalException e) {
					// The exception is wrapped again with the exam keys, repeating its message in
					// the new text.
					throw montaExcecao(e, "integra resultado exame", e.getMessage(), chaves, null);
				}
			}
		} else {
			debug("A situação do exame é: " + situacao + ". O resultado não será enviado.");
			return true;
		}
	}


	/**
	 * Sends the report as Base64 text of the PDF bytes inside a CDATA section, with DS_RESULTADO
	 * fixed to Resultado em PDF and IE_COBRANCA N. A missing PDF throws. The user sent is the one
	 * stored in the hospital XML, or the configured service user when that is empty.
	 */
	private boolean registraResultadoExamePDF(String resultado, String xmlTasy, Date dataColeta, Date dataResultado, RetornoImpressaoResultados pdf, String usuarioConferencia) throws IntegracaoHospitalException {
		debug("registrando resultado");
		Map<String, Object> mapaResultado = null;
		String valorResultado = null;
		String valorReferencia = null;
		String valorObservacao = null;
		String valorUnidadeMedida = null;

		//dados Tasy
		debug(xmlTasy);
		String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
		debug("NUM. PRESC. = " + numeroPrescricao);
		String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
		debug("SEQ. = " + sequencia);
		String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
		debug("COD. EXAME = " + codigoExameTasy);
		String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
		debug("PRESCRIÇÃO = " + codigoMaterialTasy);
		String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);
		usuarioTasy = !Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf;
		debug("USUARIO TASY = " + usuarioTasy);

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		xmlRegistro.abrir("EXAME");
		xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
		xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
		xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
		xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
		xmlRegistro.escrever("IE_COBRANCA", "N");
		xmlRegistro.escrever("DS_RESULTADO", "Resultado em PDF");
		debug("PDF = " + (pdf == null ? "null" : pdf));
		if (pdf != null) {
			byte[] resultadoAux = pdf.getResultadoPdfWeb();
			debug("TAMANHO ARRAY = " + resultadoAux.length);
			// Base64 text uses only letters, digits, +, / and =, so it cannot contain the CDATA
			// end marker.
			xmlRegistro.escrever("DS_RESULT_PDF", insereCData(Base64.encodeBase64String(resultadoAux)));

			try {
				xmlRegistro.fechar("EXAME");
				xmlRegistro.fechar("EXAMES");
				xmlRegistro.fechar("LABORATORIO");
			} catch (Exception e) {
				ArrayList<String> xmls = new ArrayList<String>();
				xmls.add(xmlRegistro.getXML());
				throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado", null, xmls);
			}

			debug("XML DE RESULTADO");
			debug(xmlRegistro.getXML());
			LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("nmUsuario", usuarioConf);
			parametros.put("dsSenha", senhaConf);
			parametros.put("dsXml", xmlRegistro.getXML());
			String xmlRetorno = getRetornoWebService("registraResultadoExame", parametros);
			debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
			debug(xmlRetorno);
			if (xmlRetorno.contains("faultstring")) {
				throw montaExcecao(null, "registrando resultado", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
			}
			// Reply errors throw; success goes on to the liberation status call.
			return processaXMLRetornoResultadoExame(xmlRetorno.toString());
		} else {
			throw montaExcecao(null, "registrando resultado", "O pdf de resultado não foi gerado.", null, null);
		}
	}


	/**
	 * Sends the full report as text extracted from the printed document, in a CDATA DS_RESULTADO.
	 * Without a PDF this throws unless debug mode is on, in which case the message goes out
	 * without DS_RESULTADO.
	 */
	private boolean registraResultadoExame(String xmlTasy, Date dataColeta, RetornoImpressaoResultados pdf, String xmlLayout, String resultado, String usuarioConferencia) throws IntegracaoHospitalException {
		debug("registrando resultado");
		String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
		String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
		String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);
		usuarioTasy = !Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf;
		debug("USUARIO TASY = " + usuarioTasy);
		//dados Campo Resultado
		Resultado.getTodosCamposResultado(resultado, false);

		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		xmlRegistro.abrir("EXAME");
		xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
		xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
		xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
		xmlRegistro.escrever("IE_COBRANCA", "N");
		xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
		debug("PDF = " + (pdf == null ? "null" : pdf));
		if (pdf != null) {
			byte[] resultadoAux = pdf.getResultadoPdfWeb();
			debug("TAMANHO ARRAY = " + resultadoAux.length);
			try {
				// ConteudoTextoResultado reads the printed document, and getLaudoCompleto gives
				// the whole report as text.
				ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
				String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();
				xmlRegistro.escrever("DS_RESULTADO", insereCData(resultadoTexto));
			} catch (Exception e) {
				throw montaExcecao(e, "registrando resultado", "Não foi possível extrair resultado textual", null, null);
			}
		} else if (!DEBUG) {
			throw montaExcecao(null, "registrando resultado", "O pdf necessário para a geração do resultado textual é NULL.", null, null);
		}

		try {
			xmlRegistro.fechar("EXAME");
			xmlRegistro.fechar("EXAMES");
			xmlRegistro.fechar("LABORATORIO");
		} catch (Exception e) {
			ArrayList<String> xmls = new ArrayList<String>();
			xmls.add(xmlRegistro.getXML());
			throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado de item", null, xmls);
		}
		debug("XML DE RESULTADO");
		debug(xmlRegistro.getXML());
		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", usuarioConf);
		parametros.put("dsSenha", senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());
		String xmlRetorno = getRetornoWebService("registraResultadoExame", parametros);
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);
		if (xmlRetorno.contains("faultstring")) {
			throw montaExcecao(null, "registrando resultado", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
		}
		return processaXMLRetornoResultadoExame(xmlRetorno.toString());
	}


    //==============================================================================
    // RESULTADO
    //==============================================================================

    private boolean registraResultadoExameItens(String resultado, String xmlTasy, String xmlLayout,
                                                Date dataColeta, Date dataResultado)
            throws IntegracaoHospitalException {
        // Sends one EXAME element per item of the layout's listaitens, each filled with values
        // looked up in the result's field map. Every item repeats the same prescription, sequence,
        // exam and material, and the whole list goes out in one registraItemResultadoExame call.
        debug("registrando resultado de item");

        // Field names from the layout are looked up lowercased in this map by getValorCampo.
        Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, false);

        String listaItens = StringUtil.getValor(xmlLayout, "listaitens");
        if (Funcoes.textoVazio(listaItens)) {
            throw montaExcecao(null, "registrando resultado de item", "Não há lista de associação para o exame.", null, null);
        }
        String[] itens = StringUtil.getValores(listaItens, "item");
        if (itens == null || itens.length == 0) {
            throw montaExcecao(null, "registrando resultado de item", "Não há ítens na configuração de associação do exame.", null, null);
        }

        // Prepara envio
        XMLStringBuilder xmlRegistro = new XMLStringBuilder();
        xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
        xmlRegistro.abrir("LABORATORIO");
        xmlRegistro.abrir("EXAMES");

        // Processa ítem a ítem
        for (String item: itens) {
            String descricaoItemResultado = getValorCampo(
                    StringUtil.getValor(item, "descresultado", true),
                    mapaResultado
            );
            // The text 0 marks an empty value for the rest of the loop.
            if (Funcoes.textoVazio(descricaoItemResultado)) descricaoItemResultado = "0";

            String valorResultado = getValorCampo(
                    StringUtil.getValor(item, "valorresultado", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorResultado)) {
                valorResultado = "0";
            } else {
                // Numbers get a point as decimal separator and # becomes 0. Example: 1,5 becomes
                // 1.5, and a mask such as #,## becomes 0.00.
                valorResultado = valorResultado.replace(",", ".");
                valorResultado = valorResultado.replace("#", "0");
            }

            String percentualResultado = getValorCampo(
                    StringUtil.getValor(item, "percresultado", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(percentualResultado)) {
                percentualResultado = "0";
            } else {
                percentualResultado = percentualResultado.replace(",", ".");
                percentualResultado = percentualResultado.replace("#", "0");
            }

            String valorReferencia = getValorCampo(
                    StringUtil.getValor(item, "referencia", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorReferencia)) {
                valorReferencia = "0";
            } else {
                // Line breaks in the reference range become spaces.
                valorReferencia = valorReferencia.replace("\n", " ");
            }

            String valorUnidadeMedida = getValorCampo(
                    StringUtil.getValor(item, "unidade", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorUnidadeMedida)) valorUnidadeMedida = "0";

            String valorObservacao = getValorCampo(
                    StringUtil.getValor(item, "observacao", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorObservacao)) valorObservacao = "0";

            // Identifiers come from the hospital XML stored on the exam, so every item addresses
            // the same exam line.
            String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
            String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
            String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
            String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
            String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY");
            usuarioTasy = (!Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf);

            xmlRegistro.abrir("EXAME");

            xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
            xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
            xmlRegistro.escrever("CD_EXAME", codigoExameTasy);
            xmlRegistro.escrever("NM_USUARIO", insereCData(usuarioTasy));
            // QT_RESULTADO, PR_RESULTADO and DS_RESULTADO are written only when different from 0,
            // so a value of exactly 0, defaulted or real, is left out; observation, reference and
            // unit are always written, with 0 when empty.
            if (!valorResultado.equals("0")) {
                xmlRegistro.escrever("QT_RESULTADO", valorResultado);
            }
            if (!percentualResultado.equals("0")) {
                xmlRegistro.escrever("PR_RESULTADO", percentualResultado);
            }
            if (!descricaoItemResultado.equals("0")) {
                xmlRegistro.escrever("DS_RESULTADO", insereCData(descricaoItemResultado));
            }
            xmlRegistro.escrever("DS_OBSERVACAO", insereCData(valorObservacao));
            xmlRegistro.escrever("CD_MATEIRAL_EXAME", insereCData(codigoMaterialTasy));
            xmlRegistro.escrever("IE_REENVIO", "N");
            xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
            xmlRegistro.escrever("DS_REFERENCIA", insereCData(valorReferencia));
            xmlRegistro.escrever("DS_UNIDADE_MEDIDA", insereCData(valorUnidadeMedida));
            // NR_DOC_LAB is always 1 and IE_REENVIO always N.
            xmlRegistro.escrever("NR_DOC_LAB", "1");
            xmlRegistro.escrever("DT_RESULTADO", Funcoes.formataData("dd/MM/yyyy", dataResultado));

            try {
                xmlRegistro.fechar("EXAME");
            } catch (Exception e) {
                ArrayList<String> xmls = new ArrayList<String>();
                xmls.add(xmlRegistro.getXML());
                throw montaExcecao(e, "registrando resultado de item", "Não foi possível montar XML de resultado de item", null, xmls);
            }
        }
        try {
            xmlRegistro.fechar("EXAMES");
            xmlRegistro.fechar("LABORATORIO");
        } catch (Exception e) {
            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRegistro.getXML());
            throw montaExcecao(e, "registrando resultado de item", "Não foi possível montar XML de resultado de item", null, xmls);
        }

        debug("XML DE RESULTADO DE ITEM");
        debug(xmlRegistro.getXML());

        LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("nmUsuario", usuarioConf);
        parametros.put("dsSenha", senhaConf);
        parametros.put("dsXml", xmlRegistro.getXML());

        String xmlRetorno = getRetornoWebService("registraItemResultadoExame", parametros);
        debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
        debug(xmlRetorno);

        // A null reply or one containing faultstring ends in an exception; otherwise the reply is
        // checked for DS_ERRO.
        if (xmlRetorno != null && !xmlRetorno.contains("faultstring")) {
            return processaXMLRetornoResultadoExame(xmlRetorno.toString());
        } else {
            throw montaExcecao(null, "registrando resultado de item", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
        }
    }


    /**
     * Analito de microbiologia => tem PDF/resultado textual associado
     *
     * Também contempla antibiograma
     */
    private boolean registraResultadoExameAnalitoMicrobiologia(String resultado, String xmlTasy, String xmlLayout,
                                                               Date dataColeta, Date dataResultado, RetornoImpressaoResultados pdf,
                                                               Statement st)
            throws IntegracaoHospitalException {
        debug("registrando resultado analito microbiologia");

        boolean exameMicrobiologia = false;

        // Informações da mensagem
        Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, true);

        String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
        String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
        String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
        String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
        String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);

        // The stored hospital user wins; the configured service user fills in when it is empty.
        usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)? usuarioTasy : usuarioConf);
        debug("USUARIO TASY = " + usuarioTasy);

        XMLStringBuilder xmlRegistro = new XMLStringBuilder();
        xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
        xmlRegistro.abrir("LABORATORIO");
        xmlRegistro.abrir("EXAMES");
        xmlRegistro.abrir("EXAME");

        xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
        xmlRegistro.escrever("IE_COBRANCA", "N");
        xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
        xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
        xmlRegistro.escrever("CD_EXAME", codigoExameTasy);
        xmlRegistro.escrever("CD_MATERIAL_EXAME", codigoMaterialTasy);
        xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));

        debug("PDF = " + (pdf == null ? "null" : pdf));
        if (pdf != null) {
            byte[] resultadoAux = pdf.getResultadoPdfWeb();

            debug("TAMANHO ARRAY = " + resultadoAux.length);

            try {
                ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
                String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();
                xmlRegistro.escrever("DS_RESULTADO", insereCData(resultadoTexto));
            } catch (Exception e) {
                throw montaExcecao(e, "registrando resultado", "Não foi possível extrair resultado textual", null, null);
            }
        }
        else {
            // As in registraResultadoExame, a missing PDF is tolerated only in debug mode.
            if (!DEBUG)
                throw montaExcecao(null, "registrando resultado", "O pdf necessário para a geração do resultado textual é NULL.", null, null);
        }

        // Preenche lista de analitos, se houver
        try {
            String listaAnalitos = StringUtil.getValor(xmlLayout, "listaanalitos");

            // The ANALITOS block is written only when at least one analyte entry is non-empty;
            // empty entries are also skipped inside the loop.
            String[] analitos = StringUtil.getValores(listaAnalitos, "analito");

            boolean haAnalitos = false;
            for (String analito: analitos) {
                if (!Funcoes.textoVazio(analito)) {
                    haAnalitos = true;
                    break;
                }
            }

            if (haAnalitos) {
                xmlRegistro.abrir("ANALITOS");

                for (String analito: analitos) {
                    debug("ANALITO = \"" + analito + "\"");

                    if (!Funcoes.textoVazio(analito)) {
                        String valorAnalito = StringUtil.getValor(analito, "codigoanalito", true);

                        String resultadoAnalito = getValorCampo(
                                StringUtil.getValor(analito, "resultadoanalito", true),
                                mapaResultado);

                        xmlRegistro.abrir("ANALITO");
                        xmlRegistro.escrever("CD_ANALITO", valorAnalito);
                        // Each analyte's DS_RESULTADO is the field value as looked up, without
                        // CDATA.
                        xmlRegistro.escrever("DS_RESULTADO", resultadoAnalito);

                        String[] microorganismos = StringUtil.getValores(analito, "listamicroorganismo");
                        if (microorganismos != null && microorganismos.length > 0) {
                            // Any microorganism list switches the call to
                            // registraLaudoAnalitosExameMicro.
                            exameMicrobiologia = true;
                            xmlRegistro.abrir("MICROORGANISMOS");

                            for (String microorganismo: microorganismos) {
                                debug("MICROORGANISMO = \"" + microorganismo + "\"");

                                String descricaoMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "descmicro", true), mapaResultado);
                                String quantidadeMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "qtdemicro", true), mapaResultado);
                                String amostraMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "amostramicro", true), mapaResultado);
                                String xmlAssociacaoMicroorganismo = getXMLAssociacao(st, "I", descricaoMicroorganismo);
                                if (Funcoes.textoVazio(xmlAssociacaoMicroorganismo)) {
                                    throw montaExcecao(null, "registrando resultado analito microbiologia",
                                            "O microorganismo \"" + descricaoMicroorganismo + "\" não foi associado ao Tasy.", null, null);
                                }
                                String codigoMicroorganismo = StringUtil.getValor(xmlAssociacaoMicroorganismo, "assoctasy");

                                // LinkedHashMap keeps Codigo, optional Descricao, Quantidade and
                                // optional Amostra in insertion order for XMLStringBuilder.abrir.
                                LinkedHashMap<String, String> mapaMicroorganismo = new LinkedHashMap<String, String>();
                                mapaMicroorganismo.put("Codigo", codigoMicroorganismo);
                                if (!Funcoes.textoVazio(descricaoMicroorganismo)) {
                                    mapaMicroorganismo.put("Descricao", descricaoMicroorganismo);
                                }
                                mapaMicroorganismo.put("Quantidade", quantidadeMicroorganismo);
                                if (!Funcoes.textoVazio(amostraMicroorganismo)) {
                                    mapaMicroorganismo.put("Amostra", amostraMicroorganismo);
                                }
                                debug("ABRINDO TAG MICROORGANISMO");
                                xmlRegistro.abrir("MICROORGANISMO", mapaMicroorganismo);

                                // Trata antibiograma
                                String listaMedicamentos = StringUtil.getValor(microorganismo, "listamedicamentos");
                                String[] medicamentos = StringUtil.getValores(listaMedicamentos, "medicamento");
                                if (medicamentos != null && medicamentos.length > 0) {
                                    xmlRegistro.abrir("MEDICAMENTOS");

                                    for (String medicamento: medicamentos) {
                                        debug("MEDICAMENTO = \"" + medicamento + "\"");

                                        String descricaoMedicamento = getValorCampo(StringUtil.getValor(medicamento, "descmed", true), mapaResultado);
                                        String resultadoMedicamento = getValorCampo(StringUtil.getValor(medicamento, "resultmed", true), mapaResultado);
                                        // Drugs are mapped through type E rows and their
                                        // assocmedtasy element.
                                        String xmlAssociacaoMedicamento = getXMLAssociacao(st, "E", descricaoMedicamento);
                                        if (Funcoes.textoVazio(xmlAssociacaoMedicamento)) {
                                            throw montaExcecao(null, "registrando resultado analito microbiologia",
                                                    "O medicamento \"" + descricaoMedicamento + "\" não foi associado ao Tasy.", null, null);
                                        }
                                        String codigoMedicamento = StringUtil.getValor(xmlAssociacaoMedicamento, "assocmedtasy");

                                        // The susceptibility text is required and must be one of
                                        // the four descriptions, e.g. Sensível becomes S; other
                                        // text throws and the outer catch wraps it with the
                                        // partial XML.
                                        if (Funcoes.textoVazio(resultadoMedicamento))
                                            throw new Exception("Resultado do medicamento VAZIO. O valor é obrigatório.");
                                        String codigoAux = ResultadosMedicamento.getCodigoIntegracao(resultadoMedicamento);
                                        if (Funcoes.textoVazio(codigoAux))
                                            throw new Exception("O resultado do medicamento é " +
                                                    "inválido (\"" + resultadoMedicamento + "\").\n" +
                                                    "Os valores permitidos são: " +
                                                    "\"Não testado\", \"Resistente\", \"Intermediário\" e \"Sensível\".");
                                        else resultadoMedicamento = codigoAux;

                                        LinkedHashMap<String, String> mapaMedicamento = new LinkedHashMap<String, String>();
                                        mapaMedicamento.put("Codigo", codigoMedicamento);
                                        if (!Funcoes.textoVazio(descricaoMedicamento)) {
                                            mapaMedicamento.put("Descricao", descricaoMedicamento);
                                        }
                                        mapaMedicamento.put("Resultado", resultadoMedicamento);
                                        debug("ABRINDO TAG MEDICAMENTO");
                                        xmlRegistro.abrir("MEDICAMENTO", mapaMedicamento);

                                        // MEDICAMENTO has no content besides the map given to
                                        // abrir.
                                        xmlRegistro.fechar("MEDICAMENTO");
                                    }

                                    xmlRegistro.fechar("MEDICAMENTOS"); // Medicamentos
                                }

                                xmlRegistro.fechar("MICROORGANISMO"); // Microorganismo
                            }

                            xmlRegistro.fechar("MICROORGANISMOS"); // Microorganismos
                        }

                        xmlRegistro.fechar("ANALITO");
                    }
                }

                xmlRegistro.fechar("ANALITOS");
            }

            xmlRegistro.fechar("EXAME");
            xmlRegistro.fechar("EXAMES");
            xmlRegistro.fechar("LABORATORIO");
        } catch (Exception e) {
            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRegistro.getXML());
            // Every error while building, missing associations included, is wrapped with the XML
            // built so far and its own message.
            throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado.\n" + e.getMessage(), null, xmls);
        }

        debug("XML DE RESULTADO");
        debug(xmlRegistro.getXML());

        LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("nmUsuario", usuarioConf);
        parametros.put("dsSenha", senhaConf);
        parametros.put("dsXml", xmlRegistro.getXML());

        String xmlRetorno = getRetornoWebService((exameMicrobiologia ? "registraLaudoAnalitosExameMicro" : "registraLaudoAnalitosExame"), parametros);
        debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
        debug(xmlRetorno);

        if (xmlRetorno != null && !xmlRetorno.contains("faultstring")) {
            return processaXMLRetornoResultadoExame(xmlRetorno.toString());
        } else {
            throw montaExcecao(null, "registrando resultado analito microbiologia", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
        }
    }


    /**
     * Collects every DS_ERRO of the first EXAME that is not OK, joined by line breaks, and throws
     * with prescription and sequence when any exists. Example: values OK, A and B give A, a line
     * break, then B. An empty reply counts as success; otherwise the liberation status call
     * follows.
     */
    private boolean processaXMLRetornoResultadoExame(String xmlRetorno) throws IntegracaoHospitalException {
        if (Funcoes.textoVazio(xmlRetorno))
            return true;

        debug("processando xml de retorno de resultado");

        String exame = StringUtil.getValor(xmlRetorno, "EXAME", true);

        String sequencia      = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
        String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);

        StringBuilder bufErros = new StringBuilder();
        String erros[]         = StringUtil.getValores(exame, "DS_ERRO");
        for (String erro : erros) {

            erro = removeCData(erro);

            if (erro.trim().equalsIgnoreCase("OK"))
                continue;

            if (bufErros.length() > 0)
                bufErros.append("\n");

            bufErros.append(erro);
        }

        String mensagemErro = bufErros.toString();
        if (!Funcoes.textoVazio(mensagemErro)) {

            debug("RETORNO DE ERRO");
            debug(xmlRetorno);
            debug("FIM RETORNO DE ERRO");

            // registrando o erro para exibi-lo para o usu\u00e1rio
            StringBuilder buf = new StringBuilder();
            buf.append("ERRO AO REGISTRAR RESULTADO - ");
            buf.append("PRESCRI\u00c7\u00c3O = ").append(numeroPrescricao).append(", ");
            buf.append("SEQU\u00caNCIA = ").append(sequencia).append(", ");
            buf.append("ERRO = \"").append(mensagemErro).append("\"");

            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRetorno);
            throw montaExcecao(null, "processando xml de retorno de resultado", buf.toString(), null, xmls);
        }

        return alterarStatusLiberacaoInterfaceamento(xmlRetorno);
    }


    /**
     * Looks up a layout field name, lowercased, in the result map; returns empty text for an empty
     * name and null for an unknown field. Short tags are removed with the regex and the text
     * trimmed; example <b> 12 </b> becomes 12.
     */
    private String getValorCampo(String campoEvtevex, Map<String, Object> mapaResultado) {
        if (Funcoes.textoVazio(campoEvtevex))
            return "";

        Object valor = mapaResultado.get(campoEvtevex.toLowerCase());
        if (valor == null) {
            return null;
        }
        String valorAux = valor.toString();
        valorAux        = valorAux.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
        valorAux        = valorAux.trim();
        return valorAux;
    }


    /**
     * Informa os dados da configura\u00e7\u00e3o para o plugin.
     * @param xml Os dados da configura\u00e7\u00e3o.
     */
    @Override
    public void setXML(String xml) {
        // Only stores the XML; settings are parsed on the next integrarHospital call.
        xmlConfiguracao = xml;
    }


    /**
     * Busca os dados de configura\u00e7\u00e3o do plugin.
     * @return Os dados da configura\u00e7\u00e3o.
     */
    @Override
    public String getXML() {
        return xmlConfiguracao;
    }


    /**
     * Indica se este plugin precisa de conex\u00e3o com o banco de dados.
     */
    @Override
    public boolean getConectarBanco() {
        // No own connection is opened; queries run through ConexaoTemporaria.
        return false;
    }


    /**
     * Nome do plugin de integra\u00e7\u00e3o de hospital
     * @return o nome do sistema plugado
     */
    public static String getNomeIntegracaoHospital() {
        return "Tasy";
    }


    /**
     * Edita as configura\u00e7\u00f5es do plugin.
     * @param xmlConfig O XML com os dados de configura\u00e7\u00e3o.
     * @param configurarServidor N\u00e3o implementado
     */
    @Override
    public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {

        // The new XML is taken only when the dialog reports ok after setVisible returns; otherwise
        // the XML given as argument stays.
        xmlConfiguracao = xmlConfig;
        ConfiguradorIntegracaoTasy conf = new ConfiguradorIntegracaoTasy(parent);
        conf.setXML(xmlConfig);
        conf.setVisible(true);
        if (conf.ok())
            xmlConfiguracao = conf.getXML();
    }



    /**
     * Indica se a conex\u00e3o est\u00e1 v\u00e1lida; sempre verdadeiro para este plugin.
     */
    @Override
    public boolean isConexaoOK() {
        return true;
    }


    /**
     * The configuration is only stored; nothing is checked until integrarHospital runs.
     */
    public IntegracaoHospitalTasy(String xml) {
        xmlConfiguracao = xml;
    }


    /**
     * Groups exam XMLs by NR_PRESCRICAO, keeping the first XML of each CD_EXAME within a
     * prescription. Example: prescription 10 with exams A, B, A and prescription 11 with A give 10
     * to [A, B] and 11 to [A]. A null array returns null; a non-numeric prescription throws
     * NumberFormatException. HashMap iteration order is not defined, so prescriptions are
     * processed in no fixed order.
     */
    private HashMap<Integer, ArrayList<String>> agrupaExamesPrescricao(String[] xmlExames) {

        if (xmlExames == null)
            return null;

        debug("agrupando exames - tamanho array = " + xmlExames.length);
        HashMap<Integer, ArrayList<String>> examesPrescricao = new HashMap<Integer, ArrayList<String>>();
        for (String exame : xmlExames) {
            Integer numeroPrescricao  = Integer.parseInt(StringUtil.getValor(exame, "NR_PRESCRICAO", true));
            ArrayList<String> exames  = examesPrescricao.get(numeroPrescricao);
            if (exames == null) {
                exames = new ArrayList<String>();
                exames.add(exame);
                examesPrescricao.put(numeroPrescricao, exames);
            } else if (!isExameInserido(exames, exame))
                exames.add(exame);
        }

        debug("agrupamentos gerados - " + examesPrescricao.size());

        return examesPrescricao;
    }


    /**
     * Compares CD_EXAME ignoring case; an exam with an empty code never counts as present, so it
     * is always added.
     */
    private boolean isExameInserido(ArrayList<String> exames, String exame) {
        if (exames == null || Funcoes.textoVazio(exame))
            return false;

        String codExame = StringUtil.getValor(exame, "CD_EXAME", true);
        for (String auxExame : exames) {
            String auxCodExame = StringUtil.getValor(auxExame, "CD_EXAME", true);
            if (!Funcoes.textoVazio(auxCodExame) && !Funcoes.textoVazio(codExame) && auxCodExame.equalsIgnoreCase(codExame))
                return true;
        }

        return false;
    }


    /**
     * Formats as dd/MM/yyyy HH:mm:ss with each part padded to two digits with 0; null gives empty
     * text. Calendar months start at 0, hence the increment: month index 2 becomes 03.
     */
    private String formataDataHora(Date data) {

        debug("formatando data/hora");

        if (data == null)
            return "";

        debug(data.toString());

        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        int dia     = cal.get(Calendar.DAY_OF_MONTH);
        int mes     = cal.get(Calendar.MONTH);
        int ano     = cal.get(Calendar.YEAR);
        int hora    = cal.get(Calendar.HOUR_OF_DAY);
        int minuto  = cal.get(Calendar.MINUTE);
        int segundo = cal.get(Calendar.SECOND);

        String diaAux     = StringUtil.preencheString("" + dia, 2, '0', 1);
        String mesAux     = StringUtil.preencheString("" + (++mes), 2, '0', 1);
        String horaAux    = StringUtil.preencheString("" + hora, 2, '0', 1);
        String minutoAux  = StringUtil.preencheString("" + minuto, 2, '0', 1);
        String segundoAux = StringUtil.preencheString("" + segundo, 2, '0', 1);

        return diaAux + "/" + mesAux + "/" + ano + " " + horaAux + ":" + minutoAux + ":" + segundoAux;
    }


    /**
     * Patient age at the prescription in the largest non-zero unit: years (A), else months (M),
     * else days (D). Example: 0 years and 3 months give M and 3; 0 years, 0 months and 20 days
     * give D and 20. Empty or unparseable dates leave both fields null.
     */
    private class TipoIdade {
        public static final String TIPO_ANO = "A";
        public static final String TIPO_MES = "M";
        public static final String TIPO_DIA = "D";
        private String tipoIdade            = null;
        private Integer quantidade          = null;

        public TipoIdade(String dataNascimento, String dataBase) {
            // Both dates are expected as dd/MM/yyyy text.
            if (dataNascimento.length() > 0 && dataBase.length() > 0) {
                Date dataNascimentoAux = Funcoes.getData("dd/MM/yyyy", dataNascimento);
                Date dataBaseAux       = Funcoes.getData("dd/MM/yyyy", dataBase);
                if (dataNascimentoAux == null || dataBaseAux == null)
                    return;   //Data nao esta valida, nao eh possivel calcular a idade.
                int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBaseAux);
                int difMes = Funcoes.monthBetween(dataNascimentoAux, dataBaseAux);
                int difDia = Funcoes.daysBetween(dataNascimentoAux, dataBaseAux);
                if (difAno > 0) {
                    quantidade = difAno;
                    tipoIdade = TIPO_ANO;
                } else if (difMes > 0) {
                    quantidade = difMes;
                    tipoIdade = TIPO_MES;
                } else {
                    quantidade = difDia;
                    tipoIdade = TIPO_DIA;
                }
            }
        }

        public String getTipoIdade() {
            return tipoIdade;
        }

        public Integer getQuantidade() {
            return quantidade;
        }
    }


    /**
     * Short form without log branch and queue code.
     */
    private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls) {
        return montaExcecao(exception, nomeProcesso, mensagem, chaves, xmls, null, null);
    }


    /**
     * Builds an IntegracaoHospitalException whose message joins with hyphens the upper-cased step
     * name, the inner error's own message when it is an IntegracaoHospitalException, the given
     * text and KEY = value pairs; the exception text and, for SQLException, the last SQL command
     * follow on new lines. Example: busca requisição, Requisição não localizada and key Filial 1
     * give BUSCA REQUISIÇÃO - Requisição não localizada - FILIAL = 1.
     */
    private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls, Integer codigoFilialLog, Long codigoLog) {
        StringBuilder buf = new StringBuilder();
        if (nomeProcesso != null)
            buf.append(nomeProcesso.toUpperCase());

        if (exception != null && exception instanceof IntegracaoHospitalException) {
            buf.append(" - ").append(((IntegracaoHospitalException)exception).getMensagemErro());
        }

        if (mensagem != null)
            buf.append(" - ").append(mensagem);

        if (chaves != null) {
            buf.append(" - ");
            int i = 0;
            // Key order follows HashMap iteration, which is not defined.
            for (String chave : chaves.keySet()) {
                if (i > 0) buf.append(", ");

                Object valor = chaves.get(chave);
                buf.append(chave.toUpperCase()).append(" = ").append(valor == null ? "null" : valor.toString());

                i++;
            }
        }

        if (exception != null) {
            buf.append("\n").append(exception.toString());
            if (exception instanceof SQLException)
                buf.append("\n\u00daltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
        }

        // Attached XMLs are joined with blank lines between them.
        StringBuilder xmlAux = new StringBuilder();
        if (xmls != null) {
            for (String aux : xmls) {
                if (!Funcoes.textoVazio(xmlAux.toString()))
                    xmlAux.append("\n\n");
                xmlAux.append(aux);
            }
        }

        IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, codigoFilialLog, codigoLog, null, buf.toString(), xmlAux.toString(), null);
        // The cause's stack trace replaces the new exception's own, so traces point at the
        // original failure.
        if (exception != null)
            novaExcecao.setStackTrace(exception.getStackTrace());

        return novaExcecao;
    }


    public String getXMLAssociacao(Statement st, String tipo, String descricao) throws IntegracaoHospitalException {
        // aspas simples duplicadas para que os valores n\u00e3o alterem o comando SQL
        StringBuilder buf = new StringBuilder();
        buf.append(" select dih_configuracao as xml ");
        buf.append("   from dadosintegracaohospital ");
        buf.append("  where upper(dih_tipo) = upper('").append(String.valueOf(tipo).replace("'", "''")).append("') ");
        buf.append("    and trim(upper(dih_descricao)) = trim(upper('").append(String.valueOf(descricao).replace("'", "''")).append("')) ");

        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if (!rs.next()) return null;
            return rs.getString("xml");
        } catch (SQLException e) {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("Tipo", tipo);
            chaves.put("Descri\u00e7\u00e3o", descricao);

            throw montaExcecao(e, "requisitando dados da associa\u00e7\u00e3o",  "N\u00e3o foi poss\u00edvel buscar os dados da associa\u00e7\u00e3o", chaves, null);
        }
    }


    /**
     * Fecha as conex\u00f5es com banco de dados
     */
    @Override
    public void fecharConexoes() {
        //Nada a fazer.
    }
} // Classe
