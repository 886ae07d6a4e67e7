package evtevex.integracaohospitais.sistemas.tasy;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;

/**
 * Integration with the Tasy system through its webservice. The constants name the XML tags,
 * webservice parameters and operations used in the exchange, plus the step labels for each
 * process.
 */
public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital
{
  /**
   * These two codes are public so that other classes can pick the kind of operation. Each is a
   * single letter, and comparisons against them are exact.
   */
  public static final String TIPO_OPERACAO_TASY_RESULTADO_EXAME = "R";
  public static final String TIPO_OPERACAO_TASY_COLETA_EXAME = "M";

  /**
   * This is the path alone, without host or port.
   */
  private static final String CAMINHO_PAGINA_WEBSERVICE = "WhebWS/ws/LaboratorioWS";
  private static final String VERSAO_XML = "1.0";
  /**
   * The XML declaration declares Latin-1. Characters outside that set cannot be encoded directly,
   * so the declared encoding and the bytes actually produced must agree.
   */
  private static final String ENCODING_XML = "ISO-8859-1";
  private static final String MENSAGEM_OK = "OK";
  /**
   * Text wrapped in these markers is not parsed as markup. Content that itself contains "]]>" ends
   * the section early, and whatever follows is then read as markup.
   */
  private static final String MENSAGEM_CDATA_ABRE = "<![CDATA[";
  private static final String MENSAGEM_CDATA_FECHA = "]]>";
  private static final String MENSAGEM_RESULTADO_PDF = "Resultado em PDF";
  /**
   * These are the exact parameter names placed in the webservice call. Renaming one changes what
   * the other end receives.
   */
  private static final String PARAMETRO_WEBSERVICE_USUARIO = "nmUsuario";
  private static final String PARAMETRO_WEBSERVICE_SENHA = "dsSenha";
  private static final String PARAMETRO_WEBSERVICE_USUARIO_BANCO = "nmUsuarioBanco";
  private static final String PARAMETRO_WEBSERVICE_XML = "dsXml";
  private static final String PARAMETRO_WEBSERVICE_CODIGO_ESTABELECIMENTO = "cdEstab";
  /**
   * These are the webservice operation names. Each must match the name the service exposes,
   * including case.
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
  /**
   * Operation names are compared case-sensitively. Unlike the other commands, this one begins with
   * a capital letter and must be kept exactly as written.
   */
  private static final String COMANDO_WEBSERVICE_ALTERAR_STATUS_LIBERADO_INTERFACE = "AlterarStatusLibInterface";
  private static final String TAG_REQUISICAO_PRESCRICAO = "PRESCRICAO";
  private static final String TAG_REQUISICAO_CONVENIO = "CONVENIO";
  private static final String TAG_REQUISICAO_CATEGORIA = "CATEGORIA";
  private static final String TAG_REQUISICAO_CPF_PACIENTE = "CPFPACIENTE";
  private static final String TAG_REQUISICAO_CRM_MEDICO = "CRMMEDICO";
  private static final String TAG_REQUISICAO_UF_MEDICO = "UFMEDICO";
  /**
   * This has the same value as TAG_REQUISICAO_PRESCRICAO, and TAG_EXAMEREQUISICAO_EXAME likewise
   * equals TAG_EXAME. The pairs are separate constants, so editing one leaves the other unchanged.
   */
  private static final String TAG_EXAMEREQUISICAO_PRESCRICAO = "PRESCRICAO";
  private static final String TAG_EXAMEREQUISICAO_SEQUENCIA = "SEQUENCIA";
  private static final String TAG_EXAMEREQUISICAO_PROCEDIMENTO = "PROCEDIMENTO";
  private static final String TAG_EXAMEREQUISICAO_EXAME = "EXAME";
  private static final String TAG_EXAMEREQUISICAO_MATERIAL = "MATERIAL";
  private static final String TAG_EXAMEREQUISICAO_USUARIO_TASY = "USUARIOTASY";
  /**
   * XML element names are case-sensitive. This tag and the other mixed-case ones (Codigo,
   * Descricao, Quantidade, Resultado) will not match all-caps elements, nor the reverse.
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
  /**
   * This differs from TAG_CD_MATERIAL_EXAME only in letter order. The two are distinct tag names,
   * so a lookup with one never finds an element named by the other.
   */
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
  /**
   * The constant name says ESPECIAL but the value is DS_MATERIAL_ENTREGUE. The value is what
   * appears in the XML, so go by the value when matching tags.
   */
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
  /**
   * This tag is matched exactly as spelled here. Changing the spelling stops it from matching the
   * element it currently matches.
   */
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
   * The process descriptions write accented letters as unicode escapes. Their text therefore does
   * not depend on the encoding the source file is read with.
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
   * A namespace URI works only as an identifier, compared as an exact string. It must stay
   * character-for-character identical, and it is not fetched.
   */
  private static final String NAMESPACE_WS = "http://xfire.codehaus.org/WhebService";
  /**
   * The pattern has a two-digit day, a two-digit month and a four-digit year, with no time part.
   * Values that carry a time must use MASCARA_DATA_HORA.
   */
  private static final String MASCARA_DATA = "dd/MM/yyyy";
  /**
   * HH is the 24-hour field (00 to 23), so afternoon times are not ambiguous. Day comes before
   * month in both patterns.
   */
  private static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
  private static final String HINT_AGUARDANDO_WS = "AGUARDANDO DADOS DO WEBSERVICE DO TASY";
  private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";
  /**
   * This is the element name of a SOAP 1.1 fault, which carries the fault's readable message.
   */
  private static final String FAULTSTRING = "faultstring";

  private enum ResultadosMedicamento
  {
    /**
     * The descriptions use escaped accented letters, and matching depends on them. "Sensivel"
     * without the accent does not match SENSIVEL and yields null.
     */
    NAO_TESTADO("N", "N\u00e3o Testado"),RESISTENTE("R", "Resistente"),
    INTERMEDIARIO("I", "Intermedi\u00e1rio"),SENSIVEL("S", "Sens\u00edvel");

    /**
     * Both fields are set only in the constructor. Every constant therefore has a non-null code
     * and description, and getCodigoIntegracao can dereference descricao safely.
     */
    private String codigo = null;
    private String descricao = null;

    private ResultadosMedicamento(String codigo, String descricao)
    {
      this.codigo = codigo;
      this.descricao = descricao;
    } // Construtor

    /**
     * Maps a result description to its one-letter code by comparing against descricao, ignoring
     * case. It does not accept a code: passing "S" returns null. When nothing matches, or
     * resultado is null, it also returns null, so callers must handle null.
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
  private String codigoEstabelecimento = null;
  /**
   * PDF results are off unless this flag is switched on.
   */
  private boolean isEnviarResultadoPdf = false;
  /**
   * Each integration instance creates its own service object when it is constructed.
   */
  private RequisicaoService requisicaoService = new RequisicaoService();
  private String xmlConfiguracao;
  // Modo debug ativo quando existe o arquivo debug.evtevex no diretorio do usuario
  private final boolean DEBUG = Funcoes.arquivoExiste(
      System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");

} // Classe
