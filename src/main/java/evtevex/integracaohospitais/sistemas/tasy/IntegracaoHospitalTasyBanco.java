package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ConteudoTextoResultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Window;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IntegracaoHospitalTasyBanco extends AbstractIntegracaoHospital {

	/**
	 * Chave do {@link Registro} com os dados do exame cadastrado no Evtevex. <br>
	 * Utilizado para a inserção de exames.
	 */
	private static final String DADOS_EXAME = "dadosExame";
	/**
	 * Chave do {@link Registro} com os dados do material cadastrado no Evtevex. <br>
	 * Utilizado para a inserção de exames.
	 */
	private static final String DADOS_MATERIAL = "dadosMaterial";
	private static final String DADOS_EXAME_MATERIAL_EVTEVEX = "dadosExameMaterialEvtevex";

	/** Constante Tasy: CD_MOTIVO_BAIXA */
	private static final String TAG_CD_MOTIVO_BAIXA = "CD_MOTIVO_BAIXA";

	/** Tipo String que representa a liberação do resultado de um exame */
	public static final String TIPO_OPERACAO_TASY_RESULTADO_EXAME = "R";
	/** Tipo String que representa uma coleta do exame */
	public static final String TIPO_OPERACAO_TASY_COLETA_EXAME = "M";

	/** Localização padrão do webservice */
	private static final String CAMINHO_PAGINA_WEBSERVICE = "WhebWS/ws/LaboratorioWS";
	private static final String VERSAO_XML = "1.0";
	private static final String ENCODING_XML = "ISO-8859-1";
	private static final String MENSAGEM_OK = "OK";
	private static final String MENSAGEM_CDATA_ABRE = "<![CDATA[";
	private static final String MENSAGEM_CDATA_FECHA = "]]>";
	private static final String MENSAGEM_RESULTADO_PDF = "Resultado em PDF";

	/** Parâmetros utilizados conforme especificação do Tasy/W&B */
	// *******************************************************
	private static final String PARAMETRO_WEBSERVICE_USUARIO = "nmUsuario";
	private static final String PARAMETRO_WEBSERVICE_SENHA = "dsSenha";
	private static final String PARAMETRO_WEBSERVICE_USUARIO_BANCO = "nmUsuarioBanco";
	private static final String PARAMETRO_WEBSERVICE_XML = "dsXml";
	private static final String PARAMETRO_WEBSERVICE_CODIGO_ESTABELECIMENTO = "cdEstab";
	// *******************************************************

	/** Comandos do webservice do Tasy/W&B */
	// *******************************************************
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
	// *******************************************************

	/** Constante para buscar o <b>numero da prescrição</b> da marcação */
	private static final String TAG_REQUISICAO_PRESCRICAO = "PRESCRICAO";
	private static final String TAG_REQUISICAO_CONVENIO = "CONVENIO";
	private static final String TAG_REQUISICAO_CATEGORIA = "CATEGORIA";
	private static final String TAG_REQUISICAO_CPF_PACIENTE = "CPFPACIENTE";
	private static final String TAG_REQUISICAO_CRM_MEDICO = "CRMMEDICO";
	private static final String TAG_REQUISICAO_UF_MEDICO = "UFMEDICO";

	/** Constante para buscar o <b>numero da prescrição</b> da marcação */
	private static final String TAG_EXAMEREQUISICAO_PRESCRICAO = "PRESCRICAO";
	private static final String TAG_EXAMEREQUISICAO_SEQUENCIA = "SEQUENCIA";
	private static final String TAG_EXAMEREQUISICAO_PROCEDIMENTO = "PROCEDIMENTO";
	private static final String TAG_EXAMEREQUISICAO_EXAME = "EXAME";
	private static final String TAG_EXAMEREQUISICAO_MATERIAL = "MATERIAL";
	private static final String TAG_EXAMEREQUISICAO_USUARIO_TASY = "USUARIOTASY";

	private static final String TAG_AMOSTRA = "Amostra";
	private static final String TAG_ANALITO = "ANALITO";
	private static final String TAG_ANALITOS = "ANALITOS";
	private static final String TAG_CD_ANALITO = "CD_ANALITO";
	private static final String TAG_CD_ANALITOS = "CD_ANALITOS";
	/** Constante Tasy: CD_CATEGORIA */
	private static final String TAG_CD_CATEGORIA = "CD_CATEGORIA";
	/** Constante Tasy: CD_CEP */
	private static final String TAG_CD_CEP = "CD_CEP";
	/** Constante Tasy: CD_CGC_CONV */
	private static final String TAG_CD_CGC_CONV = "CD_CGC_CONV";
	/** Constante Tasy: CD_CONVENIO */
	private static final String TAG_CD_CONVENIO = "CD_CONVENIO";
	/** Constante Tasy: CD_ESTABELECIMENTO */
	private static final String TAG_CD_ESTABELECIMENTO = "CD_ESTABELECIMENTO";
	/** Constante Tasy: CD_EXAME */
	private static final String TAG_CD_EXAME = "CD_EXAME";
	/** Constante Tasy: CD_EXAME_INTEGRACAO */
	private static final String TAG_CD_EXAME_INTEGRACAO = "CD_EXAME_INTEGRACAO";
	/** Constante Tasy: CD_INTERNO_INTEGRACAO */
	private static final String TAG_CD_INTERNO_INTEGRACAO = "CD_INTERNO_INTEGRACAO";
	private static final String TAG_CD_MATERIAL_EXAME = "CD_MATERIAL_EXAME";
	private static final String TAG_CD_MATEIRAL_EXAME = "CD_MATEIRAL_EXAME";
	/** Constante Tasy: CD_MEDICO */
	private static final String TAG_CD_MEDICO = "CD_MEDICO";
	/** Constante Tasy: CD_PROCEDIMENTO */
	private static final String TAG_CD_PROCEDIMENTO = "CD_PROCEDIMENTO";
	/** Constante Tasy: CD_REGIONAL_CONV */
	private static final String TAG_CD_REGIONAL_CONV = "CD_REGIONAL_CONV";
	/** Código do setor de atendimento do usuário. */
	private static final String TAG_CD_SETOR_ATENDIMENTO = "CD_SETOR_ATENDIMENTO";
	/** Código do setor do paciente. */
	private static final String TAG_CD_SETOR_PACIENTE = "CD_SETOR_PACIENTE";
	private static final String TAG_CD_UNIDADE = "CD_UNIDADE";
	private static final String TAG_CD_UNIDADE_MEDIDA = "CD_UNIDADE_MEDIDA";
	/** Constante Tasy: CD_USUARIO_CONVENIO */
	private static final String TAG_CD_USUARIO_CONVENIO = "CD_USUARIO_CONVENIO";
	private static final String TAG_CODIGO = "Codigo";
	private static final String TAG_DESCRICAO = "Descricao";
	/** Constante Tasy: DS_BAIRRO */
	private static final String TAG_DS_BAIRRO = "DS_BAIRRO";
	private static final String TAG_DS_COMPLEMENTO = "DS_COMPLEMENTO";
	/** Constante Tasy: DS_CONVENIO */
	private static final String TAG_DS_CONVENIO = "DS_CONVENIO";
	/** Constante Tasy: DS_DADO_CLINICO */
	private static final String TAG_DS_DADO_CLINICO = "DS_DADO_CLINICO";
	private static final String TAG_DS_ENDERECO = "DS_ENDERECO";
	private static final String TAG_DS_ERRO = "DS_ERRO";
	private static final String TAG_DS_HORARIOS = "DS_HORARIOS";
	private static final String TAG_DS_MATERIAL_ESPECIAL = "DS_MATERIAL_ENTREGUE";
	private static final String TAG_DS_MATERIAL_EXAME = "DS_MATERIAL_EXAME";
	private static final String TAG_DS_MUNICIPIO = "DS_MUNICIPIO";
	/** Constante Tasy: DS_OBSERVACAO */
	private static final String TAG_DS_OBSERVACAO = "DS_OBSERVACAO";
	private static final String TAG_DS_OBSERVACAO_COLETA = "DS_OBSERVACAO_COLETA";
	/** Constante Tasy: DS_PROCEDIMENTO */
	private static final String TAG_DS_PROCEDIMENTO = "DS_PROCEDIMENTO";
	private static final String TAG_DS_REFERENCIA = "DS_REFERENCIA";
	/** Constante Tasy: DS_RESULTADO */
	private static final String TAG_DS_RESULTADO = "DS_RESULTADO";
	private static final String TAG_DS_RESULT_PDF = "DS_RESULT_PDF";
	/** Constante Tasy: DS_SETOR_PACIENTE */
	private static final String TAG_DS_SETOR_PACIENTE = "DS_SETOR_PACIENTE";
	private static final String TAG_DS_UNIDADE_MEDIDA = "DS_UNIDADE_MEDIDA";
	private static final String TAG_DT_ATUALIZACAO = "DT_ATUALIZACAO";
	/** Constante Tasy: DT_COLETA */
	private static final String TAG_DT_COLETA = "DT_COLETA";
	private static final String TAG_DT_INTEGRACAO_COLETA = "DT_INTEGRACAO_COLETA";
	private static final String TAG_DT_INTEGRACAO = "DT_INTEGRACAO";
	private static final String TAG_DS_INTEGRACAO = "DS_INTEGRACAO";
	/** Constante Tasy: DS_INTEGRACAO */
	private static final String TAG_DT_BAIXA = "DS_INTEGRACAO";
	private static final String TAG_DT_LIBERACAO = "DT_LIBERACAO";
	private static final String TAG_DT_LIBERACAO_MEDICO = "DT_LIBERACAO_MEDICO";
	private static final String TAG_DT_MESTRUACAO = "DT_MESTRUACAO";
	/** Constante Tasy: DT_NASCIMENTO */
	private static final String TAG_DT_NASCIMENTO = "DT_NASCIMENTO";
	/** Constante Tasy: DT_PREV_EXECUCAO */
	private static final String TAG_DT_PREV_EXECUCAO = "DT_PREV_EXECUCAO";
	private static final String TAG_DT_PRESCRICAO = "DT_PRESCRICAO";
	private static final String TAG_DT_RESULTADO = "DT_RESULTADO";
	/** Constante Tasy: DT_RESULT_INTEGRACAO */
	private static final String TAG_DT_RESULT_INTEGRACAO = "DT_RESULT_INTEGRACAO";
	/** Constante Tasy: DT_INTEGRACAO_SUSPENSO */
	private static final String TAG_DT_INTEGRACAO_SUSPENSO = "DT_INTEGRACAO_SUSPENSO";
	private static final String TAG_DT_SUSPENSAO = "DT_SUSPENSAO";
	/** Constante Tasy: DT_VALIDADE_CARTEIRA */
	private static final String TAG_DT_VALIDADE_CARTEIRA = "DT_VALIDADE_CARTEIRA";
	private static final String TAG_EXAME = "EXAME";
	private static final String TAG_EXAMES = "EXAMES";
	private static final String TAG_IE_AMOSTRA_ENTREGUE = "IE_AMOSTRA_ENTREGUE";
	private static final String TAG_IE_COBRANCA = "IE_COBRANCA";
	private static final String TAG_IE_ORIGEM_PROCED = "IE_ORIGEM_PROCED";
	/** Constante Tasy: IE_RECEM_NATO */
	private static final String TAG_IE_RECEM_NATO = "IE_RECEM_NATO";
	private static final String TAG_IE_REENVIO = "IE_REENVIO";
	private static final String TAG_IE_SEXO = "IE_SEXO";
	private static final String TAG_IE_STATUS = "IE_STATUS";
	private static final String TAG_IE_SUSPENSO = "IE_SUSPENSO";
	private static final String TAG_IE_TIPO_GUIA = "IE_TIPO_GUIA";
	private static final String TAG_IE_URGENCIA = "IE_URGENCIA";
	private static final String TAG_IE_FORMATO_TEXTO = "IE_FORMATO_TEXTO";
	private static final String TAG_IE_FINAL = "IE_FINAL";
	private static final String TAG_LABORATORIO = "LABORATORIO";
	private static final String TAG_MEDICAMENTO = "MEDICAMENTO";
	private static final String TAG_MEDICAMENTOS = "MEDICAMENTOS";
	private static final String TAG_MICROORGANISMO = "MICROORGANISMO";
	private static final String TAG_MICROORGANISMOS = "MICROORGANISMOS";
	/** Constante Tasy: NM_EXAME */
	private static final String TAG_NM_EXAME = "NM_EXAME";
	/** Constante Tasy: NM_MEDICO */
	private static final String TAG_NM_MEDICO = "NM_MEDICO";
	/** Constante Tasy: NM_USUARIO */
	private static final String TAG_NM_USUARIO = "NM_USUARIO";
	/** Constante Tasy: NM_PACIENTE */
	private static final String TAG_NM_PACIENTE = "NM_PACIENTE";
	/** Constante Tasy: NM_PESSOA_RESPONSAVEL */
	private static final String TAG_NM_PESSOA_RESPONSAVEL = "NM_PESSOA_RESPONSAVEL";
	private static final String TAG_NR_ATENDIMENTO = "NR_ATENDIMENTO";
	private static final String TAG_NR_CPF_MEDICO = "NR_CPF_MEDICO";
	private static final String TAG_NR_CRM = "NR_CRM";
	private static final String TAG_NR_DOC_CONVENIO = "NR_DOC_CONVENIO";
	private static final String TAG_NR_DOC_LAB = "NR_DOC_LAB";
	private static final String TAG_NR_ENDERECO = "NR_ENDERECO";
	private static final String TAG_NR_SEQ_EXAME = "NR_SEQ_EXAME";
	/** Constante Tasy: NR_CPF */
	private static final String TAG_NR_CPF = "NR_CPF";
	/** Constante Tasy: NR_PRESCRICAO */
	private static final String TAG_NR_PRESCRICAO = "NR_PRESCRICAO";
	/** Constante Tasy: NR_PRONTUARIO */
	private static final String TAG_NR_PRONTUARIO = "NR_PRONTUARIO";
	private static final String TAG_NR_SEQUENCIA = "NR_SEQUENCIA";
	private static final String TAG_NR_SEQ_PRESCRICAO = "NR_SEQ_PRESCRICAO";
	private static final String TAG_NR_SEQ_PROC_INTERNO = "NR_SEQ_PROC_INTERNO";
	/** Constante Tasy: NR_TELEFONE */
	private static final String TAG_NR_TELEFONE = "NR_TELEFONE";
	/** Constante Tasy: PR_RESULTADO */
	private static final String TAG_PR_RESULTADO = "PR_RESULTADO";
	private static final String TAG_QUANTIDADE = "Quantidade";
	/** Constante Tasy: QT_ALTURA_CM */
	private static final String TAG_QT_ALTURA_CM = "QT_ALTURA_CM";
	private static final String TAG_QT_PESO = "QT_PESO";
	private static final String TAG_QT_PROCEDIMENTO = "QT_PROCEDIMENTO";
	/** Constante Tasy: QT_RESULTADO */
	private static final String TAG_QT_RESULTADO = "QT_RESULTADO";
	private static final String TAG_RESULTADO = "Resultado";
	private static final String TAG_SG_ESTADO = "SG_ESTADO";
	private static final String TAG_UF_CRM = "UF_CRM";
	/** Constante Tasy: VL_PROCEDIMENTO */
	private static final String TAG_VL_PROCEDIMENTO = "VL_PROCEDIMENTO";
	/** Constante Tasy: VL_REFERENCIA */
	private static final String TAG_VL_REFERENCIA = "VL_REFERENCIA";

	/** Views do Tasy com os exames pendentes e suspensos **/
	private static final String TAG_PRESCR_LABORATORIO_V = "PRESCR_LABORATORIO_V";
	private static final String TAG_PRESCR_LABORATORIO_SUSPENSAO_V = "PRESCR_LABORATORIO_SUSPENSAO_V";

	/**
	 * Resultados de teste de medicamento.
	 */
	private enum ResultadosMedicamento {
		NAO_TESTADO("N", "Não Testado"), RESISTENTE("R", "Resistente"), INTERMEDIARIO("I", "Intermediário"), SENSIVEL("S", "Sensível");

		private String codigo = null;
		private String descricao = null;

		ResultadosMedicamento(String codigo, String descricao)
		{
			this.codigo = codigo;
			this.descricao = descricao;
		}

		/**
		 * Método que retorna o código do resultado no padrão do W&B para integração do analito microbiologia.
		 * 
		 * @param resultado
		 *            {@link String} contendo a descrição do resultado no Evtevex.
		 * @return {@link String} contendo o código condizente ao resultado para integração.
		 */
		public static String getCodigoIntegracao(String resultado)
		{
			for (ResultadosMedicamento aux : ResultadosMedicamento.values())
			{
				if (aux.descricao.equalsIgnoreCase(resultado)) { return aux.codigo; }
			}
			return null;
		}
	}

	/** Constantes de processo **/
	private static final String PROCESSO_INVOCAR_METODOS = "invocando métodos";
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	private static final String PROCESSO_OBTER_LISTA_EXAMES_PENDENTES = "obter lista exames pendentes";
	private static final String PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES = "processa xml exames pendentes";
	private static final String PROCESSO_PROCESSAR_XML_EXAMES_SUSPENSOS = "processa xml exames suspensos";
	private static final String PROCESSO_INSERIR_REQUISICAO = "insere requisição";
	private static final String PROCESSO_BUSCAR_REQUISICAO = "busca requisição";
	private static final String PROCESSO_LOCALIZAR_EXAME_EVTEVEX = "localiza exame evtevex";
	private static final String PROCESSO_LOCALIZAR_CONVENIO_EVTEVEX = "localiza convênio evtevex";
	private static final String PROCESSO_INSERIR_EXAME_REQUISICAO = "insere exame requisição";
	private static final String PROCESSO_LOCALIZAR_MEDICO_EVTEVEX = "localiza médico evtevex";
	private static final String PROCESSO_INSERIR_PACIENTE = "insere paciente";
	private static final String PROCESSO_GERAR_SEQUENCIAL_PACIENTE = "sequencial paciente";
	private static final String PROCESSO_GERAR_SEQUENCIAL_REQUISICAO = "sequencial requisição";
	private static final String PROCESSO_LOCALIZAR_REQUISICAO = "localiza requisição";
	private static final String PROCESSO_LOCALIZAR_EXAME_PRESCRICAO = "localiza exame da prescrição";
	private static final String PROCESSO_CANCELAR_EXAME = "cancela exame";
	private static final String PROCESSO_CANCELAR_REQUISICAO = "cancela requisição";
	private static final String PROCESSO_OBTER_LISTA_EXAMES_SUSPENSOS = "obter lista exames suspensos";
	private static final String PROCESSO_INTEGRAR_EXAMES_PENDENTES = "integra exames pendentes";
	private static final String PROCESSO_INTEGRAR_EXAMES_SUSPENSOS = "integra exames suspensos";
	private static final String PROCESSO_INTEGRAR_COLETA_EXAME = "integra coleta exame";
	private static final String PROCESSO_INTEGRAR_RESULTADO_EXAME = "integra resultado exame";
	private static final String PROCESSO_REGISTRAR_EXAMES_INTEGRADOS = "registra exames integrados";
	private static final String PROCESSO_REGISTRAR_EXAMES_SUSPENSOS = "registra exames suspensos";
	private static final String PROCESSO_COMUNICAR_WEBSERVICE_TASY = "comunicando-se com webservice do Tasy";
	private static final String PROCESSO_COMUNICAR_TASY = "comunicando-se o banco do Tasy";
	private static final String PROCESSO_PROCESSAR_XML_RETORNO_RESULTADO = "processando xml de retorno de resultado";
	private static final String PROCESSO_REGISTRANDO_RESULTADO = "registrando resultado";
	private static final String PROCESSO_REGISTRANDO_RESULTADO_ANALITO_MICRO = "registrando resultado analito microbiologia";
	private static final String PROCESSO_REGISTRANDO_RESULTADO_ITEM = "registrando resultado de item";
	private static final String PROCESSO_INTEGRAR_COLETA = "integrando coleta";
	private static final String PROCESSO_REGISTRAR_COLETA = "registrando coleta";
	private static final String PROCESSO_ALTERAR_STATUS_LIBERACAO_INTERFACEAMENTO = "alterando status para liberação";
	private static final String PROCESSO_PROCESSAR_XML_RETORNO_COLETA = "processando xml de retorno de exame coletado";
	private static final String PROCESSO_INTEGRAR_EVTEVEX = "integrando dados do evtevex";
	private static final String PROCESSO_REQUISITA_DADOS_ASSOCIACAO = "requisitando dados da associação";

	private static final String NAMESPACE_WS = "http://xfire.codehaus.org/WhebService";

	/** Mascara de data */
	private static final String MASCARA_DATA = "dd/MM/yyyy";
	private static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";

	/** Textos para exibição */
	// ***************************************************************
	/** Texto mostrado no hint enquanto a thread aguarda o retorno de um webservice. */
	private static final String HINT_AGUARDANDO_WS = "AGUARDANDO DADOS DO WEBSERVICE DO TASY";
	/** Texto mostrado no hint enquanto a thread aguarda processa o xml e atualiza o banco. */
	private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";
	private static final String FAULTSTRING = "faultstring";
	private String filialConf = null;
	private String estacaoConf = null;
	private String usuarioEvtevexConf = null;
	private String coletaConf = null;
	private String destinoConf = null;
	private String usuarioConf = null;
	private String senhaConf = null;
	private String usuarioBancoConf = null;
	private String crmMedicoConf = null;
	private String ufMedicoConf = null;
	private String conselhoMedicoConf = null;
	/** Código de estabelecimento a ser usado no Tasy/W&B */
	private String codigoEstabelecimento = null;
	private boolean conectarViaBanco = false;
	private boolean isEnviarResultadoPdf = false;
	private RequisicaoService requisicaoService = new RequisicaoService();
	/**
	 * String contendo o XML de configuração da integração.
	 */
	private String xmlConfiguracao;

	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	@Override
	public DadosErrosIntegracaoHospital integrarHospital()
	{
		debug("integração iniciada");
		DadosErrosIntegracaoHospital erros = null;

		// Iniciando ícone de integração
		// ************************************************************************
		Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital(HINT_EXECUTANDO);
		// ************************************************************************

		try
		{

			erros = new DadosErrosIntegracaoHospital();

			debug("carregando configurações padrão");
			filialConf = StringUtil.getValor(xmlConfiguracao, "filial", true);
			estacaoConf = StringUtil.getValor(xmlConfiguracao, "estacao", true);
			usuarioEvtevexConf = StringUtil.getValor(xmlConfiguracao, "usuariojalis", true);
			coletaConf = StringUtil.getValor(xmlConfiguracao, "coleta", true);
			destinoConf = StringUtil.getValor(xmlConfiguracao, "destino", true);
			usuarioConf = StringUtil.getValor(xmlConfiguracao, "usuariotasy", true);
			senhaConf = StringUtil.getValor(xmlConfiguracao, "PortaBD", true);
			crmMedicoConf = StringUtil.getValor(xmlConfiguracao, "crmmed", true);
			ufMedicoConf = StringUtil.getValor(xmlConfiguracao, "ufmed", true);
			conselhoMedicoConf = StringUtil.getValor(xmlConfiguracao, "consmed", true);
			codigoEstabelecimento = StringUtil.getValor(xmlConfiguracao, "codEstab", true);
			String enviarPdf = StringUtil.getValor(xmlConfiguracao, "enviarresultadospdf", true);

			isEnviarResultadoPdf = Funcoes.textoVazio(enviarPdf) || enviarPdf.equalsIgnoreCase("true");

			if (Funcoes.textoVazio(filialConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Filial não informada na configuração da integração com hospital.", null, null));
				return erros;
			}else if (Funcoes.textoVazio(estacaoConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Estação não informada na configuração da integração com hospital.", null, null));
				return erros;
			}else if (Funcoes.textoVazio(usuarioEvtevexConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Usuário do Evtevex não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(coletaConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Coleta não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(destinoConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Destino não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(usuarioConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Usuário do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(senhaConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Senha do usuário do Tasy não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(crmMedicoConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O CRM do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(ufMedicoConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O UF do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			else if (Funcoes.textoVazio(conselhoMedicoConf))
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O conselho do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}

			try
			{
				Class.forName("oracle.jdbc.OracleDriver");
			}
			catch (ClassNotFoundException cnfex)
			{
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Nenhuma biblioteca oracle foi encontrada.", null, null));
				return erros;
			}

			integraExamesPendentes(erros);
			integraExamesSuspensos(erros);
			integraEvtevex(erros);

			return erros;

		}
		finally
		{
			Laboratorio.setIconeIntegracaoHospital(ICONE_PARADO);
			if (erros != null && erros.haErros())
			{
				Laboratorio.setIconeIntegracaoHospital(ICONE_ERRO);
				Laboratorio.setHintIntegracaoHospital(erros.getQuantidadeErros() + " mensagens ao integrar.");
			}
			else
			{
				Laboratorio.setHintIntegracaoHospital(null);
			}

			debug("integração finalizada");
		}
	}

	private void debug(String mensagem)
	{
		if (DEBUG)
		{
			System.out.println("Debug: " + mensagem);
		}
	}

	/**
	 * Método que integra os exames pendentes com o hospital Tasy.
	 */
	private void integraExamesPendentes(DadosErrosIntegracaoHospital erros)
	{
		debug("integrando exames pendentes");
		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			ArrayList<Registro> examesPendentes = obterListaExames(TAG_PRESCR_LABORATORIO_V);
			processaExamesPendentes(st, examesPendentes, erros);
		}
		catch (IntegracaoHospitalException e)
		{
			erros.errosHospital.add(montaExcecao(e, PROCESSO_OBTER_LISTA_EXAMES_PENDENTES, "Não foi possível realizar comunicação com hospital", null, null));
			return;
		}
		catch (Exception e)
		{
			erros.errosHospital.add(montaExcecao(e, PROCESSO_INTEGRAR_EXAMES_PENDENTES, null, null, null));
			return;
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	/**
	 * Agrupa os registros de exames pelo número da prescrição.
	 * 
	 * @param examesPendentes
	 *            {@link ArrayList} de {@link Registro} com os exames.
	 * @return {@link Map} com os exames de cada prescrição.
	 */
	private Map<String, ArrayList<Registro>> agruparPrescricoes(ArrayList<Registro> examesPendentes)
	{
		Map<String, ArrayList<Registro>> prescricoes = new HashMap<String, ArrayList<Registro>>();
		for (Registro reg : examesPendentes)
		{
			String numeroPrescricao = reg.getString(TAG_NR_PRESCRICAO);
			if (!prescricoes.containsKey(numeroPrescricao))
			{
				ArrayList<Registro> lista = new ArrayList<Registro>();
				prescricoes.put(numeroPrescricao, lista);
			}

			prescricoes.get(numeroPrescricao).add(reg);
		}
		return prescricoes;
	}

	/**
	 * @param st
	 *            {@link Statement} utilizado no acesso ao banco do Evtevex.
	 * @param examesPendentes
	 *            {@link ArrayList} de {@link Registro} contendo os registros pendentes.
	 * @param erros
	 *            {@link DadosErrosIntegracaoHospital} com os erros decorridos no processo de integração.
	 * @throws Exception
	 */
	private void processaExamesPendentes(Statement st, ArrayList<Registro> examesPendentes, DadosErrosIntegracaoHospital erros) throws Exception
	{
		Map<String, ArrayList<Registro>> prescricoes = agruparPrescricoes(examesPendentes);
		for (String prescricao : prescricoes.keySet())
		{
			ArrayList<Registro> listaExames = prescricoes.get(prescricao);
			Integer codigoRequisicao = -1;
			try
			{
				try
				{
					codigoRequisicao = insereRequisicao(erros, st, listaExames, Integer.parseInt(prescricao));
				}
				catch (Exception e)
				{
					erros.errosHospital.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "Não foi possível inserir a requisição.\n Prescrição: " + prescricao, null, null));
				}

				boolean isIntegrado = false;
				ArrayList<String> listaExamesProblemas = new ArrayList<String>();

				debug("Requisicao: ===> " + codigoRequisicao + " NR_PRESCRICAO: ===> " + prescricao);
				if (codigoRequisicao > -1)
				{

					Conexao.arquivaSQL();

					// marca a prescrição como integrada
					for (Registro exame : listaExames)
					{

						isIntegrado = registraExamesIntegrados(prescricao, exame.getString(TAG_NR_SEQUENCIA), Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()), TAG_DT_INTEGRACAO, usuarioConf, "Evtevex", true, erros);

						// se o retorno não foi ok
						// coloca em uma lista de erros.
						if (!isIntegrado)
						{
							listaExamesProblemas.add(exame.getString(TAG_NR_PRESCRICAO) + " - " + exame.getString(TAG_CD_EXAME));
						}

						Thread.sleep(100);

					}

					// se existem problemas no registro de marcação como integrado, desfaz e registra o erro.
					if (listaExamesProblemas.isEmpty())
					{
						ConexaoTemporaria.arquivaSQL();
					}
					else
					{
						ConexaoTemporaria.anulaSQL();

						erros.errosHospital.add(montaExcecao(null, PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES,
								"O Tasy retornou uma 'falha' ao registrar o exame pendente como integrado.", null, listaExamesProblemas));
					}

				}
				else
				{
					// Se não foi possível incluir a requisição, lança exceção para registrar o erro da prescrição.
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("Requisição", codigoRequisicao);
					throw montaExcecao(null, PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES, "(processaExamesPendentes) A requisição não pôde ser inserida.", chaves, null);
				}
			}
			catch (Exception e)
			{
				debug("Cancelando requisição: req.: " + codigoRequisicao + " Presc.: " + prescricao);
				ConexaoTemporaria.anulaSQL();
				if (e instanceof IntegracaoHospitalException)
				{
					erros.errosHospital.add((IntegracaoHospitalException) e);
				}
				else
				{
					IntegracaoHospitalException novaExcecao = montaExcecao(e, PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES, "Não foi possível processar xml", null, null);
					erros.errosHospital.add(novaExcecao);
				}
			}

			Thread.sleep(200);
		}
	}

	/**
	 * Método que grava na view de integração do Tasy o valor da tag informada para o exame da prescrição.
	 * 
	 */
	private boolean registraExamesIntegrados(String prescricao, String sequencia, String valor, String tag, String usuario, String descricaoIntegracao, boolean isData, DadosErrosIntegracaoHospital erros)
	{
		if (Funcoes.textoVazio(prescricao) || Funcoes.textoVazio(sequencia) || Funcoes.textoVazio(valor) || Funcoes.textoVazio(tag)) { return false; }
		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();

		StringBuilder buf = new StringBuilder();
		buf.setLength(0);
		buf.append("UPDATE TASY.PRESCR_LAB_INTEGRACAO_V SET ");
		buf.append("  " + tag + " = ").append(getTextoSql(valor, isData));
		if (!Funcoes.textoVazio(descricaoIntegracao))
		{
			buf.append(", DS_INTEGRACAO = ").append(getTextoSql(descricaoIntegracao));
		}
		buf.append(" WHERE NR_PRESCRICAO = ").append(prescricao);
		buf.append("   AND NR_SEQUENCIA = ").append(sequencia);
		try
		{

			debug(buf.toString());
			debug("TAG: ==> " + tag);
			debug("PRESCRICAO: ==> " + prescricao + " SEQUENCIA: ==> " + sequencia);
			int qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
			debug("PRESCRICAO: ==> " + prescricao + " SEQUENCIA: ==> " + sequencia + " Qtde: ==> " + qtde);
			debug(buf.toString());
			debug("TAG: ==> " + tag);
			debug("PRESCRICAO: ==> " + prescricao + " SEQUENCIA: ==> " + sequencia);

			ConexaoIntegracaoHospitalServidor.arquivaSQL();
			return qtde > 0;

		}
		catch (Exception e)
		{

			try
			{
				ConexaoIntegracaoHospitalServidor.anulaSQL();
			}
			catch (SQLException e1)
			{
				erros.errosEvtevex.add(montaExcecao(null, PROCESSO_COMUNICAR_TASY, "Não foi possível cancelar o registro.\nPrescrição: " + prescricao + " Sequência: " + sequencia + e.getMessage(), null, null));

			}

			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_COMUNICAR_TASY, "Não foi possível atualizar o registro.\nPrescrição: " + prescricao + " Sequência: " + sequencia + e.getMessage(), null, null));

			return true;

		}
		finally
		{
			try
			{
				if (st != null && !st.isClosed())
				{
					ConexaoIntegracaoHospitalServidor.fecharStatement(st);
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Método que registra o resultado de um item do exame no Tasy através da procedure TASY.ATUALIZAR_LAB_RESULT_ITEM.
	 * 
	 */
	private boolean registraResultadoItens(Registro regExame)
	{

		if (regExame == null) { return false; }

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();

		StringBuilder buf = new StringBuilder();
		buf.setLength(0);
		buf.append("DECLARE\n");
		buf.append(" valor varchar2(60); \n");
		buf.append("BEGIN\n");
		buf.append(" TASY.ATUALIZAR_LAB_RESULT_ITEM(");
		buf.append(regExame.getString(TAG_NR_PRESCRICAO));
		buf.append(", ").append(regExame.getString(TAG_NR_SEQUENCIA));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_CD_EXAME)));
		buf.append(", null");
		buf.append(", null");
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DS_RESULTADO)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DS_OBSERVACAO)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_CD_MATEIRAL_EXAME)));
		buf.append(", ").append("'N'");
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_NM_USUARIO)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DT_COLETA), true));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DS_REFERENCIA)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DS_UNIDADE_MEDIDA)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_NR_DOC_LAB)));
		buf.append(", ").append(getTextoSql(regExame.getString(TAG_DT_RESULTADO), true));		
		buf.append(", ").append("valor");
		buf.append(", ").append("NULL");	
		buf.append("); \n");
		buf.append("END;\n");


		try
		{

			debug("TAG: ==> \n" + buf.toString());
			debug("PRESCRICAO: ==> " + regExame.getString(TAG_NR_PRESCRICAO) + " SEQUENCIA: ==> " + regExame.getString(TAG_NR_SEQUENCIA));
			int qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf);
			debug("PRESCRICAO: ==> " + regExame.getString(TAG_NR_PRESCRICAO) + " SEQUENCIA: ==> " + regExame.getString(TAG_NR_SEQUENCIA) + " Qtde: ==> " + qtde);
			debug("TAG: ==> \n" + buf.toString());
			debug("PRESCRICAO: ==> " + regExame.getString(TAG_NR_PRESCRICAO) + " SEQUENCIA: ==> " + regExame.getString(TAG_NR_SEQUENCIA));

			ConexaoIntegracaoHospitalServidor.arquivaSQL();
			return qtde > 0;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (st != null && !st.isClosed())
				{
					ConexaoIntegracaoHospitalServidor.fecharStatement(st);
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Método que lê os exames da view informada do Tasy.
	 * 
	 * 
	 * @return {@link ArrayList} de {@link Registro} com os dados dos exames.
	 * @throws Exception
	 * 
	 */
	private ArrayList<Registro> obterListaExames(String tag) throws Exception
	{

		debug("obtendo lista de exames pendentes");

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try
		{
			ArrayList<Registro> listaRegistros = new ArrayList<Registro>();
			String sql = "SELECT * FROM TASY." + tag + " where DT_PRESCRICAO >= CURRENT_TIMESTAMP  - 2";
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, sql);
			debug("Obtendo a lista de exames: ==> " + sql);
			while (rs.next())
			{
				Registro reg = new Registro(rs);
				listaRegistros.add(reg);
			}

			return listaRegistros;
		}
		catch (Exception e)
		{
			throw montaExcecao(e, PROCESSO_OBTER_LISTA_EXAMES_PENDENTES, "Não foi possível realizar comunicação com hospital", null, null);
		}
		finally
		{
			if (st != null && !st.isClosed())
			{
				ConexaoIntegracaoHospitalServidor.fecharStatement(st);
			}
		}
	}

	/**
	 * Método que remove todas as ocorrências do preâmbulo <b>CDATA</b> de uma {@link String}.
	 * 
	 * @param texto
	 *            Texto com o preambulo a ser removido
	 * @return Texto sem o preambulo
	 */
	private String removeCData(String texto)
	{
		if (Funcoes.textoVazio(texto)) { return texto; }
		texto = texto.replace(MENSAGEM_CDATA_ABRE, "");
		texto = texto.replace(MENSAGEM_CDATA_FECHA, "");
		return texto;
	}

	/**
	 * Método que insere <b>CDATA</b> para um texto no formato XML.
	 * 
	 * @param texto
	 *            {@link String} com texto para inserir o cabeçalho
	 * @return {@link String} com texto em formato XML
	 */
	private String insereCData(String texto)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(MENSAGEM_CDATA_ABRE);
		if (!Funcoes.textoVazio(texto))
		{
			buf.append(texto);
		}
		buf.append(MENSAGEM_CDATA_FECHA);

		return buf.toString();
	}

	/**
	 * Método que insere uma requisição no Evtevex com os dados que vieram da integração do hospital Tasy.
	 * 
	 */
	private Integer insereRequisicao(DadosErrosIntegracaoHospital erros, Statement st, ArrayList<Registro> listaExames, Integer numeroPrescricao) throws Exception
	{

		debug("inserindo requisição");

		Registro presc = listaExames.get(0);
		Integer codigoRequisicaoLocalizada = -1;
		ArrayList<Registro> listaExamesAtualizada;
		try
		{
			// buscando uma requisição com os dados da prescrição apoiado.
			codigoRequisicaoLocalizada = buscaRequisicao(st, numeroPrescricao);
			listaExamesAtualizada = null;

		}
		catch (IntegracaoHospitalException e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Requisição", codigoRequisicaoLocalizada);
			debug(" busca requisicao 775 " + e.getMessage());
			throw montaExcecao(e, PROCESSO_BUSCAR_REQUISICAO, "Erro ao localizar requisição.", chaves, null);
		}

		try
		{
			debug("Codigo Requisicao Localizada: " + codigoRequisicaoLocalizada);

			listaExamesAtualizada = carregaExamesInsercao(erros, listaExames, st, codigoRequisicaoLocalizada);

			if (listaExamesAtualizada.isEmpty())
			{
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", filialConf);
				chaves.put("Requisição", codigoRequisicaoLocalizada);
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "(ListaExamesAtualizada esta vazia): A requisição não foi inserida.", chaves, null));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Calculando idade
		Date dataNasc = presc.getDate(TAG_DT_NASCIMENTO);
		Date dataReq = presc.getDate(TAG_DT_PRESCRICAO);
		String dataNascimento = "";
		if (null != dataNasc)
		{
			dataNascimento = Funcoes.formataData(dataNasc);
		}

		String dataRequisicao = "";
		if (null != dataReq)
		{
			dataRequisicao = Funcoes.formataData(dataReq);
		}
		TipoIdade idade = new TipoIdade(dataNascimento, dataRequisicao);

		String cpfPaciente = presc.getString(TAG_NR_CPF);
		Integer codigoPaciente = -1;
		try
		{
			cpfPaciente = StringUtil.limpaString(cpfPaciente, new String[] { ",", ".", "/", "-", " ", "\\" });
			codigoPaciente = inserePaciente(st, cpfPaciente, presc, dataNascimento, idade);
		}
		catch (IntegracaoHospitalException e)
		{
			debug("Insere paciente " + e.getMessage());
			erros.errosHospital.add(e);
		}

		String dataMenstruacao = presc.getString(TAG_DT_MESTRUACAO);
		dataMenstruacao = Funcoes.textoVazio(dataMenstruacao) ? null : dataMenstruacao;

		String convenioTasy = presc.getString(TAG_CD_CONVENIO);
		String categoriaTasy = presc.getString(TAG_CD_CATEGORIA);
		DadosConvenios convenio = null;
		try
		{
			debug("carregando dados do convênio");
			convenio = ConvenioUtil.getDadosConvenios(filialConf, getCodigoConvenio(st, convenioTasy, categoriaTasy, presc), st);
			debug(convenio.toString());
		}
		catch (IntegracaoHospitalException e)
		{
			debug("busca convênio " + e.getMessage());
		}

		String crmMedico = presc.getString(TAG_NR_CRM);
		String ufMedico = presc.getString(TAG_UF_CRM);
		boolean isMedicoExistenteEvtevex = false;
		try
		{
			isMedicoExistenteEvtevex = isMedicoExistenteEvtevex(st, crmMedico, "CRM", ufMedico);
		}
		catch (IntegracaoHospitalException e)
		{
			debug("busca médico " + e.getMessage());
			erros.errosHospital.add(e);
		}

		// concatenando as observações (DS_OBSERVACAO) dos exames da prescrição.
		String observacao = "";
		for (Registro exame : listaExames)
		{
			String obsAux = exame.getString(TAG_DS_OBSERVACAO);
			if (!Funcoes.textoVazio(obsAux) && !observacao.contains(obsAux))
			{
				if (!Funcoes.textoVazio(observacao))
				{
					observacao += "\n";
				}
				observacao += obsAux;
			}
		}
		String dadosClinicos = presc.getString(TAG_DS_DADO_CLINICO);
		String setor = presc.getString(TAG_DS_SETOR_PACIENTE);
		String unidade = presc.getString(TAG_CD_UNIDADE);
		Integer codigoRequisicao = codigoRequisicaoLocalizada;

		StringBuilder buf = new StringBuilder();
		if (codigoRequisicaoLocalizada == null || codigoRequisicaoLocalizada <= 0)
		{
			debug("Inserindo nova requisição. ");

			int qtde = 0;

			// gerando o sequencial da requisição.
			try
			{
				codigoRequisicao = getSequencialRequisicao(st);
			}
			catch (IntegracaoHospitalException e)
			{
				erros.errosHospital.add(e);
				debug("sequencial da requisição " + e.getMessage());
			}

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
			buf.append(filialConf);
			buf.append("," + codigoRequisicao);
			buf.append("," + convenio.getCodigo());
			if (isMedicoExistenteEvtevex)
			{
				buf.append("," + getTextoSql(crmMedico));
				buf.append("," + getTextoSql("CRM"));
				buf.append("," + getTextoSql(ufMedico));

			}
			else
			{
				buf.append("," + getTextoSql(crmMedicoConf));
				buf.append("," + getTextoSql("CRM"));
				buf.append("," + getTextoSql(ufMedicoConf));
			}
			buf.append("," + codigoPaciente);
			buf.append("," + getTextoSql(converteCampoBoolean(presc.getString(TAG_IE_URGENCIA))));
			buf.append(",false "); // Avisar paciente
			buf.append(",false "); // Imprimir separado
			buf.append("," + getTextoSql(removeCData(observacao)));
			buf.append("," + getTextoSql(formataData(presc, TAG_DT_PRESCRICAO)));
			buf.append("," + getTextoSql(Funcoes.formataData("HH:mm:ss", new Date())));
			buf.append(",false "); // Gestante
			buf.append("," + getTextoSql(converteCampoBoolean(presc.getString(TAG_IE_RECEM_NATO)))); // Recém-nato
			buf.append("," + (idade.quantidade == null ? "0" : idade.quantidade)); // Idade
			buf.append("," + getTextoSql(idade.tipoIdade));
			buf.append(",null "); // Quarto
			buf.append(",null "); // Leito
			buf.append(",0 "); // Desconto
			buf.append(",0 ");
			buf.append(",0 "); // Acrescimo
			buf.append(",0 ");
			buf.append(",false "); // Teleacoleta
			buf.append("," + estacaoConf);
			buf.append("," + getTextoSql(usuarioEvtevexConf));
			buf.append(",LOCALTIMESTAMP "); // Data da requisicao
			buf.append("," + getTextoSql(usuarioEvtevexConf));
			buf.append(",null "); // Validade da guia
			buf.append(",false "); // Deve Guia
			buf.append(",null "); // Numero da Guia
			buf.append(",false "); // Excluida
			buf.append("," + getTextoSql(formataData(presc, TAG_DT_PRESCRICAO))); // Data Fatura
			buf.append("," + getTextoSql(Funcoes.formataData("HH:mm:ss", new Date()))); // Hora Fatura
			buf.append("," + getTextoSql(coletaConf));
			buf.append("," + getTextoSql(destinoConf));

			buf.append("," + getTextoSql(getXMLRequisicao(numeroPrescricao, convenioTasy, categoriaTasy, cpfPaciente, crmMedico, ufMedico)));
			buf.append("," + getTextoSql(numeroPrescricao.toString()));
			buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
			buf.append("," + getTextoSql(Funcoes.textoVazio(dataMenstruacao) ? "" : Funcoes.formataData("yyyy-MM-dd", dataMenstruacao)));
			buf.append("," + getTextoSql("Prescrição: \"" + numeroPrescricao + (Funcoes.textoVazio(setor) ? "" : "\" Setor: \"" + setor + "\"")
					+ (Funcoes.textoVazio(unidade) ? "" : " Cód. Unidade: \"" + unidade + "\"") + (Funcoes.textoVazio(dadosClinicos) ? "" : " Dados clínicos: \"" + dadosClinicos + "\"") + "."));
			buf.append("," + getTextoSql(presc.getString(TAG_CD_USUARIO_CONVENIO)));
			buf.append(",0 "); // Valor do Total Pago
			buf.append(",0 "); // Valor do Total

			buf.append(" ) ");

			try
			{

				debug("INSERT REQUISICAO ======> " + buf.toString());

				// fazendo a inclusão e atualização dos dados da requisição.
				qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), false);

				ArrayList<DadosExames> exames = insereExamesRequisicao(st, codigoRequisicao, convenio, numeroPrescricao.toString(), dataRequisicao, listaExamesAtualizada, destinoConf, erros);

				// Atualizando os preços da requisição
				if (null != listaExamesAtualizada && !listaExamesAtualizada.isEmpty())
				{
					BigDecimal valorExames = BigDecimal.ZERO;
					BigDecimal valorMateriais = BigDecimal.ZERO;
					BigDecimal valorTotal = BigDecimal.ZERO;
					for (DadosExames exame : exames)
					{
						if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0)
						{
							if (convenio.getPercentualBalcao() > 0)
							{
								valorExames = valorExames.add(exame.getValorExame().setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
							}
							if (convenio.getPercentualBalcaoMaterial() > 0)
							{
								valorMateriais = valorMateriais.add(exame.getValorMaterial());
								valorMateriais = valorMateriais.add(exame.getValorMaterialBalcao());
							}
						}
					}
					if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0)
					{
						valorTotal = valorExames.add(valorMateriais);
					}
					if (convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0.0 && valorTotal.doubleValue() < convenio.getValorMinimoRequisicao())
					{
						valorExames = new BigDecimal("" + convenio.getValorAdicionalMinimoRequisicao());
						valorTotal = valorExames;
					}
					buf.setLength(0);
					buf.append(" update requisicao ");
					buf.append("    set req_total = " + valorTotal.doubleValue());
					buf.append("       ,req_vlrexames = " + valorExames.doubleValue());
					buf.append("       ,req_vlrmateriais = " + valorMateriais.doubleValue());
					buf.append("       ,req_totpago = 0 ");
					buf.append("  where fil_codigo = " + filialConf);
					buf.append("    and req_codigo = " + codigoRequisicao);
					debug(buf.toString());
					int quantidade = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
					if (quantidade == 0)
					{
						HashMap<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("Filial", filialConf);
						chaves.put("Requisição", codigoRequisicao);
						erros.errosProcesso.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "Os valores da requisição não foram atualizados.", chaves, null));
					}
				}
				else
				{
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("Requisição", codigoRequisicao);
					System.out.println("A requisição não foi inserida. " + codigoRequisicao);
					erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "A requisição não foi inserida.", chaves, null));
				}
			}
			catch (Exception e)
			{
				ConexaoTemporaria.anulaSQL();
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", filialConf);
				chaves.put("Requisição", codigoRequisicao);
				erros.errosHospital.add(montaExcecao(e, PROCESSO_INSERIR_REQUISICAO, "Não foi possível inserir requisição", chaves, null));
				return -1;
			}
		}

		if (null != listaExamesAtualizada && !listaExamesAtualizada.isEmpty())
		{
			try
			{
				ArrayList<DadosExames> exames = insereExamesRequisicao(st, codigoRequisicao, convenio, numeroPrescricao.toString(), dataRequisicao, listaExamesAtualizada, destinoConf, erros);

				// Atualizando os preços da requisição
				BigDecimal valorExames = BigDecimal.ZERO;
				BigDecimal valorMateriais = BigDecimal.ZERO;
				BigDecimal valorTotal = BigDecimal.ZERO;
				for (DadosExames exame : exames)
				{
					if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0)
					{
						if (convenio.getPercentualBalcao() > 0)
						{
							valorExames = valorExames.add(exame.getValorExame().setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
						}
						if (convenio.getPercentualBalcaoMaterial() > 0)
						{
							valorMateriais = valorMateriais.add(exame.getValorMaterial());
							valorMateriais = valorMateriais.add(exame.getValorMaterialBalcao());
						}
					}
				}
				if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0)
				{
					valorTotal = valorExames.add(valorMateriais);
				}
				if (convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0.0 && valorTotal.doubleValue() < convenio.getValorMinimoRequisicao())
				{
					valorExames = new BigDecimal("" + convenio.getValorAdicionalMinimoRequisicao());
					valorTotal = valorExames;
				}

				buf.setLength(0);
				buf.append(" update requisicao ");
				buf.append("    set req_total = " + valorTotal.doubleValue());
				buf.append("       ,req_vlrexames = " + valorExames.doubleValue());
				buf.append("       ,req_vlrmateriais = " + valorMateriais.doubleValue());
				buf.append("       ,req_totpago = 0 ");
				buf.append("  where fil_codigo = " + filialConf);
				buf.append("    and req_codigo = " + codigoRequisicao);
				debug(buf.toString());
				int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
				if (qtde == 0)
				{
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("Requisição", codigoRequisicao);
					erros.errosProcesso.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "Os valores da requisição não foram atualizados.", chaves, null));
				}
			}
			catch (IntegracaoHospitalException e)
			{
				debug("update requisicao " + e.getMessage());
				erros.errosHospital.add(e);
				return -1;
			}
			// gerando exportaweb
			debug("gerando exportaweb");
			Util.exportaWebRequisicao(filialConf, codigoRequisicao.toString(), true);
		}
		else
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Requisição", codigoRequisicao);
			debug("A requisição não foi inserida. " + codigoRequisicao);
			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "A requisição não foi inserida.", chaves, null));
		}
		return codigoRequisicao;
	}

	/**
	 * Método que carrega os {@link Registro} com os dados necessários para a inserção do exame e do material.
	 * 
	 * @param erros
	 *            {@link DadosErrosIntegracaoHospital} Objeto que guarda os erros de integração para serem logados no final do processo.
	 * @param listaExames
	 *            {@link ArrayList} de {@link Registro} Registro com os dados vindos do tasy.
	 * @param st
	 *            {@link Statement}
	 * @param codigoRequisicaoLocalizada
	 *            {@link Integer}Codigo da requisição localizada na integração.
	 * @return {@link ArrayList} de {@link Registro} Contendo os dados de exame e material no evtevex.
	 */
	private ArrayList<Registro> carregaExamesInsercao(DadosErrosIntegracaoHospital erros, ArrayList<Registro> listaExames, Statement st, Integer codigoRequisicaoLocalizada)
	{
		Registro reg;
		DadosExameMaterial dadosExameMaterialEvtevex;
		DadosMaterial dadosMaterial;
		DadosExames dadosExame;

		ArrayList<Registro> listaExamesAtualizada = new ArrayList<Registro>();
		for (Iterator<Registro> it = listaExames.iterator(); it.hasNext();)
		{
			reg = it.next();

			String codigoExame = reg.getString(TAG_CD_EXAME);
			String codigoMaterial = reg.getString(TAG_CD_MATERIAL_EXAME);
			String nomeExame = reg.getString(TAG_NM_EXAME);
			String nomeMaterial = reg.getString(TAG_DS_MATERIAL_EXAME);
			String usuarioTasy = reg.getString(TAG_NM_USUARIO);

			try
			{
				debug("antes do GetExame: " + codigoExame + " - " + codigoMaterial);
				dadosExameMaterialEvtevex = getExameMatColeta(st, codigoExame, codigoMaterial, reg, erros);
			}
			catch (Exception e)
			{
				dadosExameMaterialEvtevex = null;
				debug("(carregaExamesInsercao)--> " + "Erro ao localizar os dados exame material evtevex.\n" + e.getMessage());
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Não foi possível localizar os dadosExameMaterialEvtevex do exame " + codigoExame + " Lista Exame" + listaExames.size() + "\n", null, null));

			}

			try
			{
				if (null != dadosExameMaterialEvtevex)
				{

					dadosMaterial = ExameUtil.getDadosMaterial(filialConf, dadosExameMaterialEvtevex.getCodigoMaterial(), st);

				}
				else
				{
					continue;
				}
			}
			catch (Exception e)
			{
				dadosMaterial = null;
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Não foi possível localizar os dados Material do exame. " + "Código Material " + dadosExameMaterialEvtevex.getCodigoMaterial() + "\n", null, null));
			}

			try
			{
				dadosExame = ExameUtil.getDadosExame(filialConf, dadosExameMaterialEvtevex.codigoExame, dadosMaterial, st);
			}
			catch (Exception e)
			{
				dadosExame = null;
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Não foi possível localizar os dados do exame " + dadosExameMaterialEvtevex.codigoExame + "\n", null, null));
			}

			try
			{
				// verificando se um exame já existe na requisição e fazendo o tratamento em caso de necessidade
				if (codigoRequisicaoLocalizada != null && codigoRequisicaoLocalizada > 0 && !Funcoes.textoVazio(dadosExame.getCodigo()))
				{
					boolean exameLocalizado = buscaExameRequisicao(st, String.valueOf(codigoRequisicaoLocalizada), dadosExame.getCodigo());
					if (exameLocalizado)
					{
						reg.setValor("exameLocalizado", exameLocalizado);
						continue;
					}
				}
				if (null != dadosMaterial && null != dadosExame && null != dadosExameMaterialEvtevex)
				{
					reg.setValor(DADOS_EXAME_MATERIAL_EVTEVEX, dadosExameMaterialEvtevex);
					reg.setValor(DADOS_MATERIAL, dadosMaterial);
					reg.setValor(DADOS_EXAME, dadosExame);
					listaExamesAtualizada.add(reg.clone());
				}
			}
			catch (Exception e)
			{

				erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "Não foi possível localizar os dados do exame.\n" + dadosExame.getCodigo(), null, null));
			}

		}

		return listaExamesAtualizada;

	}

	/**
	 * Método que formata a data do Registro no formato "aaaa-MM-dd".
	 * 
	 * @param presc
	 *            {@link Registro} contendo as informações vindas do hospital.
	 * @param tag
	 *            {@link String} chave para buscar informação.
	 * @return {@link String} contendo a data formatada.
	 */
	private String formataData(Registro presc, String tag)
	{

		String dataAux = presc.getString(tag).split(" ")[0];

		dataAux.replace("/", "-");
		String ano = dataAux.split("/")[0];
		String mes = dataAux.split("/")[1];
		String dia = dataAux.split("/")[2];

		return ano + "-" + mes + "-" + dia;
	}

	/**
	 * Método que carregar os dados da requisição do banco.
	 * 
	 * @param numeroPrescricao
	 *            {@link Integer}número da prescrição no Tasy.
	 * @return {@link Integer} registro da requisição existente no Evtevex.
	 * @throws IntegracaoHospitalException
	 */
	private Integer buscaRequisicao(Statement st, Integer numeroPrescricao) throws IntegracaoHospitalException
	{

		debug("buscando requisição");

		StringBuilder buf = new StringBuilder();
		buf.append(" select req_codigo as codigo ");
		buf.append("   from requisicao ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and req_codigoapoiado = " + getTextoSql(numeroPrescricao.toString()));
		buf.append("    and not req_excluida ");

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());

			if (rs.next()) { return rs.getInt("codigo"); }
			return -1;
		}
		catch (Exception e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Código Apoiado", numeroPrescricao);
			chaves.put("Excluída", false);

			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			throw montaExcecao(e, PROCESSO_BUSCAR_REQUISICAO, "Erro ao localizar requisição.", chaves, null);

		}
	}

	/**
	 * Método que verifica se o exame já esta cadastrado para a requisição.
	 * 
	 * @param requisicao
	 *            {@link String}número da requisição no Evtevex.
	 * @param codigoExame
	 *            {@link String}código do exame da requisição.
	 * @return {@link boolean} true ou não.
	 * @throws IntegracaoHospitalException
	 */
	private boolean buscaExameRequisicao(Statement st, String requisicao, String codigoExame) throws IntegracaoHospitalException
	{

		debug("buscando requisição");

		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) > 0 as temExame ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and req_codigo = " + requisicao);
		buf.append("    and exa_codigo = " + getTextoSql(codigoExame) + " ");
		buf.append("    and not exr_excluido ");

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());

			if (rs.next()) { return rs.getBoolean("temExame"); }
			return false;
		}
		catch (Exception e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Código Requisição", requisicao);
			chaves.put("Excluído", false);

			debug("Erro ao localizar exame. linha 1199 " + requisicao);

			return false;
		}

	}

	/**
	 * Método que insere os {@link Registro} com os dados dos exames solicitados pelo hospital, e atualiza o registro na requisição.
	 * 
	 * @param codigoRequisicao
	 *            {@link Integer}código da requisição.
	 * @param convenio
	 *            {@link DadosConvenios} dados do convênio.
	 * @return {@link ArrayList} de {@link DadosExames} com os dados dos exames no evtevex.
	 * @throws Exception
	 */
	private ArrayList<DadosExames> insereExamesRequisicao(Statement st, Integer codigoRequisicao, DadosConvenios convenio, String numeroPrescricao, String dataRequisicao, ArrayList<Registro> listaXmlExames, String destino, DadosErrosIntegracaoHospital erros) throws Exception
	{

		debug("inserindo exames da requisição - qtde = " + (listaXmlExames == null ? 0 : listaXmlExames.size()));

		debug("InsereExamesRequisicao");
		DadosExameMaterial dadosExameMaterialEvtevex;
		DadosMaterial dadosMaterial;
		DadosExames dadosExame;

		ArrayList<DadosExames> retorno = new ArrayList<DadosExames>();
		if (listaXmlExames != null)
		{
			Registro reg;

			for (Iterator<Registro> it = listaXmlExames.iterator(); it.hasNext();)
			{

				reg = it.next();
				if (reg.nulo("exameLocalizado") || !reg.getBoolean("exameLocalizado"))
				{

					String codigoExame = reg.getString(TAG_CD_EXAME);
					String codigoMaterial = reg.getString(TAG_CD_MATERIAL_EXAME);
					String nomeExame = reg.getString(TAG_NM_EXAME);
					String nomeMaterial = reg.getString(TAG_DS_MATERIAL_EXAME);
					String usuarioTasy = reg.getString(TAG_NM_USUARIO);

					dadosExameMaterialEvtevex = getExameMatColeta(st, codigoExame, codigoMaterial, reg, erros);

					debug("InsereExamesRequisicao código de exame " + codigoExame);

					debug("carregando dados do material");
					dadosMaterial = getDadosMaterial(filialConf, dadosExameMaterialEvtevex.codigoMaterial, st, reg);
					debug(dadosMaterial.toString());

					debug("carregando dados do exame");
					dadosExame = getDadosExame(filialConf, dadosExameMaterialEvtevex.codigoExame, dadosMaterial, st, reg);
					debug(dadosExame.toString() + " - Método: " + dadosExame.getCodMetodo());

					debug("Integracao ======> " + dadosExame.getCodigo());

					ExameUtil.calculaPrecoExame(filialConf, dadosExame, dadosMaterial, convenio, false, convenio.getPercentualBalcao() <= 0, false, null, null, Integer.parseInt(dadosExame.getCodMetodo()), st);

					// inserindo o string em um arraylist.
					retorno.add(dadosExame);

					debug("bucando exames na inserção ======> " + dadosExame.getCodigo());
					// Busca se o exame já existe na requisição.
					try
					{
						boolean exameLocalizado = buscaExameRequisicao(st, String.valueOf(codigoRequisicao), dadosExame.getCodigo());
						if (exameLocalizado)
						{
							continue;
						}
					}
					catch (IntegracaoHospitalException e)
					{
						debug("exameLocalizado na requisicao insere exame requisicao " + e.getMessage());
					}

					// calculando data prevista de entrega do exame.
					Date dataPrevEntrega = ExameUtil.calculaDataEntrega(filialConf, dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf(dadosMaterial.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), st, destino, new Date());

					debug(" Insere Exame Requisicao =====>" + dadosExame.getCodigo());

					// montando o StringBuilder com a query para inserir o exame_requisicao.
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
					buf.append("     values (" + filialConf);
					buf.append(" ," + codigoRequisicao);

					debug(" Insere Exame Requisicao 1302 =====>" + dadosExame.getCodigo());
					buf.append(" ," + getTextoSql(dadosExame.getCodigo())); // CODIGO DO EXAME
					buf.append(" ," + dadosMaterial.getCodigo());// Material que será colhido.
					buf.append(" ,null "); // Data de etiqueta de coleta
					buf.append(" ," + getTextoSql("T")); // Situação do exame,
					// ficando T = Aberto, ou seja
					// não foi faturado.
					buf.append(" ,false "); // Excluido?
					buf.append(" ," + getTextoSql(removeCData(reg.getString(TAG_DS_OBSERVACAO))));
					buf.append(" ," + getTextoSql(getXMLExameRequisicao(numeroPrescricao, reg.getString(TAG_NR_SEQUENCIA), reg.getString(TAG_CD_PROCEDIMENTO), reg.getString(TAG_CD_EXAME),
							reg.getString(TAG_CD_MATERIAL_EXAME), usuarioTasy)));
					buf.append(" ," + getTextoSql(usuarioEvtevexConf));
					buf.append(" ,cast(" + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataRequisicao))) + " || ' ' || cast(localtimestamp as time) as timestamp) ");
					buf.append(" ," + convenio.getCH());
					buf.append(" ," + convenio.getPercentualBalcao());
					buf.append(" ," + dadosExame.getValorCH().doubleValue());
					buf.append(" ," + dadosExame.getValorExame().doubleValue());
					buf.append(" ," + dadosExame.getValorMaterial().doubleValue());
					buf.append(" ," + dadosExame.getValorPorte().doubleValue());
					buf.append(" ," + dadosExame.getCusto().doubleValue());
					buf.append(" ," + getTextoSql(dadosExame.getPorte()));
					buf.append(" ,0 "); // UCO
					buf.append(" ,0 ");
					buf.append(" ,0 ");
					buf.append(" ,0 ");
					buf.append(" ,0 ");
					buf.append(" ,null "); // Porte
					buf.append(" ,0 ");
					buf.append(" ,null "); // Guia
					buf.append(" ,null "); // Data Validade Guia
					buf.append(" ,null "); // Código de autorização
					buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevEntrega)));
					buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), filialConf).doubleValue());
					buf.append(" ,LOCALTIMESTAMP ");
					buf.append(" ," + getTextoSql(usuarioEvtevexConf));
					buf.append(" ) ");

					// tratando o caso do falha na inserção de um exame na requisição.
					int qtde = 0;

					try
					{
						debug(buf.toString());
						// incluindo um log para inserção de um exame.
						debug("INSERT NO EXAME REQUISIÇÃO =====> " + buf.toString());
						// tentando inserir o exame.
						qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), false);

						ConexaoTemporaria.arquivaSQL();
						DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria(st, filialConf, codigoRequisicao.toString(), dadosExame.getCodigo(), "" + dadosMaterial.getCodigo(), "T");
					}
					catch (Exception e)
					{
						HashMap<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("Filial", filialConf);
						chaves.put("Requisição", codigoRequisicao);
						chaves.put("Exame", dadosExame.getCodigo());
						chaves.put("Material", dadosMaterial.getCodigo());

						debug("Erro ao inserir exame na requisição. exame requisicao " + codigoRequisicao + "\n" + e.getMessage());
						throw montaExcecao(e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível inserir o exame na requisição.", chaves, null);
					}
					if (qtde == 0)
					{
						HashMap<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("Filial", filialConf);
						chaves.put("Requisição", codigoRequisicao);
						chaves.put("Exame", dadosExame.getCodigo());
						chaves.put("Material", dadosMaterial.getCodigo());
						debug("Erro ao inserir exame na requisição. exame requisicao linha 1355 " + codigoRequisicao);
						throw montaExcecao(null, PROCESSO_INSERIR_EXAME_REQUISICAO, "O exame não foi inserido na requisição.", chaves, null);

					}

				}
				else if (!reg.nulo(DADOS_EXAME))
				{
					dadosExame = (DadosExames) reg.getValor(DADOS_EXAME);
					debug("Exame localizado na insereExames. EXAME EVTEVEX: " + dadosExame.getCodigo());
				}
				else
				{
					debug("Exame localizado na insereExames.");
				}

			}
		}
		Thread.sleep(20);

		return retorno;
	}

	/**
	 * Método que busca os dados do exame no banco do Evtevex.
	 * 
	 * @param codigoFilial
	 *            {@link String} CODIGO DA FILIAL.
	 * @param codigoExame
	 *            {@link String} código do exame no Evtevex.
	 * @param dadosMaterial
	 *            {@link DadosMaterial} contendo os dados do material do exame a ser buscado.
	 * @param reg
	 *            {@link Registro} que pode já conter os dados do exame.
	 * @return {@link DadosExames} contendo os dados do exame no Evtevex.
	 * @throws SQLException
	 */
	private DadosExames getDadosExame(String codigoFilial, String codigoExame, DadosMaterial dadosMaterial, Statement st, Registro reg) throws SQLException
	{

		if (!reg.nulo(DADOS_EXAME))
		{
			DadosExames dadosExame = (DadosExames) reg.getValor(DADOS_EXAME);
			debug("Dados exame localizado." + dadosExame.getCodigo());
			return dadosExame;
		}
		else
		{
			return ExameUtil.getDadosExame(filialConf, codigoExame, dadosMaterial, st);
		}

	}

	/**
	 * Método que busca os dados do material no banco do Evtevex.
	 * 
	 * @param codigoFilial
	 *            {@link String} código da filial do Evtevex a ser usada.
	 * @param codigoMaterial
	 *            {@link Integer} código do material no Evtevex.
	 * @param reg
	 *            {@link Registro} que pode já conter os dados do material.
	 * @return {@link DadosMaterial} contendo os dados do material do exame a ser buscado.
	 * @throws SQLException
	 */
	private DadosMaterial getDadosMaterial(String codigoFilial, Integer codigoMaterial, Statement st, Registro reg) throws SQLException
	{

		if (!reg.nulo(DADOS_MATERIAL))
		{
			return (DadosMaterial) reg.getValor(DADOS_MATERIAL);
		}
		else
		{

			return ExameUtil.getDadosMaterial(filialConf, codigoMaterial, st);
		}
	}

	/**
	 * Método que realiza o "de/para" do código de exame e material enviado pelo tasy, buscando os códigos correspondentes no Evtevex.
	 * 
	 * @param st
	 *            {@link Statement} referente a conexão.
	 * @param codigoExameTasy
	 *            {@link String} código do exame no Tasy.
	 * @param codigoMaterialTasy
	 *            {@link String} Código do material no Tasy.
	 * @param erros
	 *            {@link DadosErrosIntegracaoHospital}Objeto que contem os erros a serem logados ao final da execução da integração.
	 * @return {@link DadosExameMaterial} Objeto que guarda os <b>códigos do exame e material no Evtevex<b>.
	 * @throws SQLException
	 */
	private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameTasy, String codigoMaterialTasy, Registro reg, DadosErrosIntegracaoHospital erros) throws SQLException
	{

		debug("buscando dados do exame");

		// reaproveita os dados já carregados no registro.
		if (!reg.nulo(DADOS_EXAME_MATERIAL_EVTEVEX)) { return (DadosExameMaterial) reg.getValor(DADOS_EXAME_MATERIAL_EVTEVEX); }

		if (Funcoes.textoVazio(codigoExameTasy))
		{
			debug("Nenhum exame encontrado: Codigo Exame Tasy: " + codigoExameTasy + " - Codigo Material: " + codigoMaterialTasy);
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_LOCALIZAR_EXAME_EVTEVEX, "o código do exame no Tasy não foi informado.\nXML= " + reg.getString(TAG_NR_PRESCRICAO), null, null));
			return null;
		}
		else if (Funcoes.textoVazio(codigoMaterialTasy))
		{
			debug("Nenhum exame encontrado: Codigo Exame Tasy: " + codigoExameTasy + " - Codigo Material: " + codigoMaterialTasy);
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_LOCALIZAR_EXAME_EVTEVEX, "o código do material no Tasy não foi informado.\nXML= " + reg.getString(TAG_NR_PRESCRICAO), null, null));
			return null;
		}

		StringBuilder buf = new StringBuilder();
		buf.append("select exa_codigo as exame ");
		buf.append("      ,mco_codigo as material ");
		buf.append("  from examematcoleta ");
		buf.append(" where fil_codigo = " + filialConf);
		buf.append("   and emc_xmlintegrahospital ilike '%<" + "protocolo" + ">" + ProtocoloIntegracaoHospital.TASY.getNome() + "</" + "protocolo" + ">%' ");
		buf.append("   and emc_xmlintegrahospital ilike '%<" + "codExame" + ">" + StringUtil.textoDB(codigoExameTasy) + "</" + "codExame" + ">%' ");
		buf.append("   and emc_xmlintegrahospital ilike '%<" + "codMaterial" + ">" + StringUtil.textoDB(codigoMaterialTasy.trim()) + "</" + "codMaterial" + ">%' ");

		debug(buf.toString());

		debug(buf.toString());

		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), null); }

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", filialConf);
		chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		chaves.put("Exame Tasy", codigoExameTasy);
		chaves.put("Material Tasy", codigoMaterialTasy);

		debug("Nenhum exame encontrado: Codigo Exame Tasy: " + codigoExameTasy + " - Codigo Material: " + codigoMaterialTasy);
		erros.errosProcesso.add(montaExcecao(null, PROCESSO_LOCALIZAR_EXAME_EVTEVEX, "Nenhum exame localizado.", chaves, null));

		return null;
	}

	/**
	 * Método que monta o xml para ser associado à requisição do Evtevex com os dados da requisição do Tasy.
	 * 
	 * @param prescricaoTasy
	 *            {@link Integer}Código da prescrição dado pelo Tasy/W&B.
	 * @param convenioTasy
	 *            {@link String} Código do convênio dado pelo tasy/W&B.
	 * @param categoriaTasy
	 *            {@link String} Código da categoria dado pelo tasy/W&B.
	 * @param cpfPacienteTasy
	 *            {@link String} string com o CPF do paciente.
	 * @param crmMedicoTasy
	 *            {@link String}string com o crm do médico.
	 * @param ufMedicoTasy
	 *            {@link String}String com a UF do CRM do médico.
	 * @return {@link String} XML em formato String para ser adicionado à requisição.
	 * @throws Exception
	 */
	private String getXMLRequisicao(Integer prescricaoTasy, String convenioTasy, String categoriaTasy, String cpfPacienteTasy, String crmMedicoTasy, String ufMedicoTasy) throws Exception
	{

		debug("montando xml da requisição");

		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir("xmlreqhosp");

		xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		xml.escrever(TAG_REQUISICAO_PRESCRICAO, prescricaoTasy.toString());
		xml.escrever(TAG_REQUISICAO_CONVENIO, convenioTasy);
		xml.escrever(TAG_REQUISICAO_CATEGORIA, categoriaTasy);
		xml.escrever(TAG_REQUISICAO_CPF_PACIENTE, cpfPacienteTasy);
		xml.escrever(TAG_REQUISICAO_CRM_MEDICO, crmMedicoTasy);
		xml.escrever(TAG_REQUISICAO_UF_MEDICO, ufMedicoTasy);

		xml.fechar("xmlreqhosp");

		return xml.getXML();
	}

	/**
	 * Método que monta o xml para ser associado ao exame da requisição do Evtevex.
	 * 
	 * @param prescricaoTasy
	 *            {@link String}Código da prescrição dado pelo Tasy/W&B.
	 * @param codigoProcedimento
	 *            {@link String} Código sequencial que representa um procedimento para o Tasy/W&B.
	 * @param codigoExame
	 *            {@link String} Código do exame no sistema do Tasy.
	 * @param codigoMaterial
	 *            {@link String} Código do material dado pelo Tasy.
	 * @param usuarioTasy
	 *            {@link String} Nome do usuário Tasy.
	 * @return {@link String} XML em formato String para ser adicionado ao exame,
	 * @throws Exception
	 */
	private String getXMLExameRequisicao(String prescricaoTasy, String sequenciaTasy, String codigoProcedimento, String codigoExame, String codigoMaterial, String usuarioTasy) throws Exception
	{

		debug("montando xml do exame da requisição");

		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir("xmlexareqhosp");

		xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		xml.escrever(TAG_EXAMEREQUISICAO_PRESCRICAO, prescricaoTasy);
		xml.escrever(TAG_EXAMEREQUISICAO_SEQUENCIA, sequenciaTasy);
		xml.escrever(TAG_EXAMEREQUISICAO_PROCEDIMENTO, codigoProcedimento);
		xml.escrever(TAG_EXAMEREQUISICAO_EXAME, codigoExame);
		xml.escrever(TAG_EXAMEREQUISICAO_MATERIAL, codigoMaterial);
		xml.escrever(TAG_EXAMEREQUISICAO_USUARIO_TASY, usuarioTasy);

		xml.fechar("xmlexareqhosp");

		return xml.getXML();
	}

	/**
	 * Método que converte um campo "S"/"N" do Tasy para o booleano do Evtevex.
	 * 
	 * @param valorOriginal
	 *            {@link String} valor a ser verificado.
	 * @return {@link String} "T" se o valor for "S", e "F" caso contrário.
	 */
	private String converteCampoBoolean(String valorOriginal)
	{
		if (Funcoes.textoVazio(valorOriginal) || !valorOriginal.equalsIgnoreCase("S")) { return "F"; }

		return "T";
	}

	/**
	 * Método que busca o código do convênio no Evtevex.
	 * 
	 * @param st
	 * @param codigoConvenio
	 *            {@link String}código do convênio no tasy.
	 * @param codigoCategoria
	 *            {@link String} código da categoria no tasy.
	 * @return
	 * @throws Exception
	 */
	private Integer getCodigoConvenio(Statement st, String codigoConvenio, String codigoCategoria, Registro reg) throws Exception
	{
		debug("buscando código do convênio");
		if (Funcoes.textoVazio(codigoConvenio)) { throw new Exception("Código do convênio no Tasy não informado ao buscar convênio.\nXML= " + reg.getString(TAG_NR_PRESCRICAO)); }

		StringBuilder buf = new StringBuilder();
		buf.append(" select con_codigo ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and con_integracaohospital ilike '%<" + "protocolo" + ">" + ProtocoloIntegracaoHospital.TASY.getNome() + "</" + "protocolo" + ">%' ");
		buf.append("    and con_integracaohospital ilike '%<" + "codigo" + ">" + StringUtil.textoDB(codigoConvenio) + "</" + "codigo" + ">%' ");

		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return rs.getInt("con_codigo"); }

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", filialConf);
		chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		chaves.put("Convênio Tasy", codigoConvenio);

		throw montaExcecao(null, PROCESSO_LOCALIZAR_CONVENIO_EVTEVEX, "Nenhum convênio localizado.", chaves, null);
	}

	/**
	 * Método que verifica se o médico existe no Evtevex pelo número no conselho, conselho e UF.
	 * 
	 * @param st
	 *            {@link Statement} Acesso ao banco.
	 * @param numero
	 *            {@link String} Número do registro do médico no conselho: CRM, CRO, etc.
	 * @param uf
	 *            String com o código da UF do médico.
	 * @return {@link boolean} verificando se o médico existe ou não.
	 * @throws IntegracaoHospitalException
	 *             Usada para relatar erro ao buscar o médico.
	 */
	private boolean isMedicoExistenteEvtevex(Statement st, String numero, String conselho, String uf) throws IntegracaoHospitalException
	{
		debug("verificando se médico existe");
		if (Funcoes.textoVazio(numero)) { return false; }
		if (Funcoes.textoVazio(conselho)) { return false; }
		if (Funcoes.textoVazio(uf)) { return false; }

		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) > 0 as medicoexiste ");
		buf.append("   from medico ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and med_crm = " + getTextoSql(numero));
		buf.append("    and med_conselho = " + getTextoSql(conselho));
		buf.append("    and med_uf = " + getTextoSql(uf));

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs.next()) { return rs.getBoolean("medicoexiste"); }
			return false;

		}
		catch (Exception e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("CRM", numero);
			chaves.put("Conselho", conselho);
			chaves.put("UF", uf);
			throw montaExcecao(e, PROCESSO_LOCALIZAR_MEDICO_EVTEVEX, "Erro ao buscar médico.", chaves, null);
		}

	}

	/**
	 * Método que retorna o texto formatado para que possa ser usado em uma conexão com o banco do Evtevex.
	 * 
	 * @param texto
	 *            {@link String} texto a ser modificado.
	 * @return {@link String}string modificado com aspas ou sem aspas, dependendo se é um valor nulo ou não.
	 */
	private static String getTextoSql(String texto)
	{
		return getTextoSql(texto, false);
	}

	/**
	 * Método que retorna o texto formatado para que possa ser usado em uma conexão com o banco.
	 * 
	 * @param texto
	 *            {@link String} texto a ser modificado.
	 * @param isData
	 *            indica se o texto é uma data a ser convertida com TO_DATE.
	 * @return {@link String}string modificado com aspas ou sem aspas, dependendo se é um valor nulo ou não.
	 */
	private static String getTextoSql(String texto, boolean isData)
	{

		if (Funcoes.textoVazio(texto)) { return "null"; }
		if (isData) { return " TO_DATE('" + StringUtil.textoDB(texto) + "', 'yyyy-mm-dd hh24:mi:ss') "; }
		return "'" + StringUtil.textoDB(texto.trim()) + "'";
	}

	/**
	 * Método que insere o paciente no Evtevex, e caso já exista pelo CPF, retorna o código existente.
	 * 
	 * @param st
	 * @param cpf
	 *            {@link String}String com o CPF do paciente.
	 * @param reg
	 *            {@link Registro} com os dados do paciente.
	 * @param dataNascimento
	 *            {@link String} String com a data de nascimento do paciente.
	 * @param idade
	 *            {@link TipoIdade} Objeto que possui a idade do paciente.
	 * @return {@link Integer} CODIGO DO PACIENTE NO BANCO DE DADOS.
	 * @throws IntegracaoHospitalException
	 *             Utilizado para relatar problemas na comunicação do sistema com o hospital.
	 */
	private Integer inserePaciente(Statement st, String cpf, Registro reg, String dataNascimento, TipoIdade idade) throws IntegracaoHospitalException
	{

		debug("inserindo paciente");

		String nomePaciente = reg.getString(TAG_NM_PACIENTE);

		try
		{

			// se o paciente tiver o cpf informado, consultar no banco se o paciente já não foi cadastrado anteriormente
			if (!Funcoes.textoVazio(cpf))
			{
				StringBuilder buf = new StringBuilder();
				buf.append(" select pac_codigo as codigo ");
				buf.append("   from paciente ");
				buf.append(" where fil_codigo = " + filialConf);
				buf.append("   and length(trim(pac_cpf)) > 0 ");

				// tratando CPF com ou sem máscara
				if (cpf.contains(".") && cpf.contains("-"))
				{
					buf.append("   and cast(trim(replace(replace(pac_cpf, '.', ''), '-', '')) as numeric) = " + cpf);
				}
				else
				{
					buf.append(" and pac_cpf = " + getTextoSql(cpf));
				}

				debug(buf.toString());

				try
				{
					ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
					if (rs.next()) { return rs.getInt("codigo"); }
				}
				catch (Exception e)
				{
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("CPF", cpf);
					throw montaExcecao(e, PROCESSO_INSERIR_PACIENTE, "Erro ao buscar paciente.", chaves, null);
				}
			}

			// gerando o sequencial do paciente no Evtevex.
			Integer codigoPaciente = getSequencialPaciente(st);

			String endereco = reg.getString(TAG_DS_ENDERECO);
			String numeroEndereco = reg.getString(TAG_NR_ENDERECO);

			String nomeBairro = reg.getString(TAG_DS_BAIRRO);
			nomeBairro = StringUtil.limpaString(nomeBairro, new String[] { ",", ".", "/", "-", " ", "\\" });
			String codigoBairro = getCodigoBairro(st, nomeBairro);

			String nomeMunicipio = reg.getString(TAG_DS_MUNICIPIO);
			Integer codigoMunicipio = getCodigoMunicipio(st, nomeMunicipio);

			String sexo = reg.getString(TAG_IE_SEXO);
			if (Funcoes.textoVazio(sexo))
			{
				sexo = "I";
			}
			else if (!sexo.equalsIgnoreCase("F") && !sexo.equalsIgnoreCase("M"))
			{
				sexo = "I";
			}

			// montando o StringBuilder com a query para inserir o paciente.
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
			buf.append(filialConf);
			buf.append("," + codigoPaciente);
			buf.append("," + getTextoSql(nomePaciente));
			buf.append("," + getTextoSql(idade.getTipoIdade()));
			buf.append("," + idade.getQuantidade());
			buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataNascimento))));
			buf.append("," + getTextoSql(sexo));
			buf.append("," + getTextoSql(cpf));
			buf.append(",COALESCE(" + getTextoSql(endereco) + ", '') ");
			buf.append(",COALESCE(" + getTextoSql(numeroEndereco) + ", '') ");
			buf.append("," + getTextoSql(reg.getString(TAG_DS_COMPLEMENTO)));
			buf.append("," + getTextoSql(reg.getString(TAG_NR_TELEFONE)));
			buf.append("," + getTextoSql(reg.getString(TAG_CD_CEP)));
			buf.append("," + getTextoSql(codigoBairro));
			buf.append("," + codigoMunicipio);
			buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
			buf.append("," + trataValorNumerico(reg.getString(TAG_QT_PESO)));
			buf.append("," + trataValorNumerico(reg.getString(TAG_QT_ALTURA_CM)));
			buf.append("," + getTextoSql(reg.getString(TAG_NM_PESSOA_RESPONSAVEL)));
			buf.append("," + getTextoSql(removeCData(reg.getString(TAG_DS_OBSERVACAO_COLETA))));
			buf.append("," + getTextoSql(reg.getString(TAG_CD_USUARIO_CONVENIO)));
			buf.append("," + getTextoSql("OU"));
			buf.append(") ");

			debug(buf.toString());
			int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
			if (qtde == 0)
			{
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", filialConf);
				chaves.put("Paciente", codigoPaciente);
				throw montaExcecao(null, PROCESSO_INSERIR_PACIENTE, "O paciente não foi inserido.", chaves, null);
			}

			// gravando caminho exportaWeb
			debug("exportando para web");
			Util.exportaWebPaciente(filialConf, codigoPaciente.toString(), true, ConexaoTemporaria.getStatement());
			return codigoPaciente;
		}
		catch (Exception e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Paciente", nomePaciente);
			throw montaExcecao(e, PROCESSO_INSERIR_PACIENTE, "Erro ao inserir o paciente.", chaves, null);
		}
	}

	/**
	 * Método que verifica se o valor está vazio, e substitui a virgula por ponto.
	 * 
	 * @param valor
	 *            {@link String}valor a ser verificado e modificado.
	 * @return {@link String}<b>null</b> para valor vazio, e o <b>valor</b> para <i>valor numérico</i>.
	 */
	private String trataValorNumerico(String valor)
	{
		if (Funcoes.textoVazio(valor)) { return "null"; }
		return valor.replace(",", ".");
	}

	/**
	 * Método que busca o código do bairro a partir da descrição do bairro.
	 * 
	 * @param st
	 * @param nomeBairro
	 *            {@link String}String com a descrição do bairro.
	 * @return {@link String} Codigo do bairro no sistema.
	 * @throws SQLException
	 *             Caso ocorra erro na conexão.
	 */
	private String getCodigoBairro(Statement st, String nomeBairro) throws SQLException
	{
		debug("buscando código do bairro");
		StringBuilder buf = new StringBuilder();
		buf.append(" select bai_codigo as codigo ");
		buf.append("   from bairro ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and bai_descricao ilike " + getTextoSql(nomeBairro));

		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return rs.getString("codigo"); }
		return null;
	}

	/**
	 * Método que retorna o código do municipio a partir do seu nome.
	 * 
	 * @param st
	 *            {@link Statement} referente a conexão.
	 * @param nomeMunicipio
	 *            {@link String} nome do municipio a ser buscado.
	 * @return {@link Integer} codigo do município no banco de dados.
	 * @throws SQLException
	 *             Caso ocorra erro na conexão.
	 */
	private Integer getCodigoMunicipio(Statement st, String nomeMunicipio) throws SQLException
	{
		debug("buscando código do município");
		StringBuilder buf = new StringBuilder();
		buf.append(" select cid_codigo as codigo ");
		buf.append("   from cidades ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and cid_nome ilike " + getTextoSql(nomeMunicipio));

		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return rs.getInt("codigo"); }
		return null;
	}

	/**
	 * Método que requisita sequencial para um paciente.
	 * 
	 * @param st
	 *            {@link Statement} que faz a conexão.
	 * @return {@link Integer} com o número sequencial a ser usado.
	 */
	private Integer getSequencialPaciente(Statement st) throws Exception
	{
		debug("gerando sequencial do paciente");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('paciente_" + filialConf + "_sequence') as codigo ");
		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next())
		{
			String codigo = rs.getString("codigo");
			codigo = DBUtil.formatarValorParaIntegracao(filialConf, String.valueOf(codigo), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
			return Integer.parseInt(codigo);
		}
		throw montaExcecao(null, PROCESSO_GERAR_SEQUENCIAL_PACIENTE, "Não foi possí\u00advel requisitar o sequencial para o paciente.", null, null);
	}

	/**
	 * Método que requisita o sequencial para a requisição.
	 * 
	 * @param st
	 *            {@link Statement} referente a conexão.
	 * @return {@link Integer} registro de código da requisição no sistema.
	 */
	private Integer getSequencialRequisicao(Statement st) throws Exception
	{
		debug("gerando sequencial da requisição");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('requisicao_" + filialConf + "_sequence') as codigo ");
		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return rs.getInt("codigo"); }
		throw montaExcecao(null, PROCESSO_GERAR_SEQUENCIAL_REQUISICAO, "Não foi possível requisitar o sequencial para a requisição.", null, null);
	}

	/**
	 * Método que integra os exames suspensos do Tasy com o Evtevex.
	 */
	private void integraExamesSuspensos(DadosErrosIntegracaoHospital erros)
	{
		debug("integrando exames suspensos");
		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			ArrayList<Registro> examesSuspensos = obterListaExames(TAG_PRESCR_LABORATORIO_SUSPENSAO_V);
			processaExamesSuspensos(st, examesSuspensos, erros);
		}
		catch (Exception e)
		{
			erros.errosProcesso.add(montaExcecao(e, PROCESSO_OBTER_LISTA_EXAMES_PENDENTES, "Não foi possível realizar comunicação com hospital", null, null));
			return;
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	/**
	 * Método que cancela no Evtevex os exames suspensos no Tasy/W&B e registra a integração da suspensão.
	 * 
	 * 
	 * @param st
	 * @param examesSuspensos
	 * @param erros
	 * @throws Exception
	 */
	private void processaExamesSuspensos(Statement st, ArrayList<Registro> examesSuspensos, DadosErrosIntegracaoHospital erros) throws Exception
	{
		debug("processando xml de exames suspensos");

		Map<String, ArrayList<Registro>> prescricoes = agruparPrescricoes(examesSuspensos);

		if (prescricoes == null || prescricoes.isEmpty()) { return; }

		for (String prescricao : prescricoes.keySet())
		{
			ArrayList<Registro> exames = prescricoes.get(prescricao);
			try
			{
				cancelaExamesRequisicao(st, Integer.parseInt(prescricao), exames);

				ArrayList<String> listaExamesProblemas = new ArrayList<String>();
				// marca a prescrição como integrada
				for (Registro exame : exames)
				{
					boolean isIntegrado = registraExamesIntegrados(prescricao, exame.getString(TAG_NR_SEQUENCIA), Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()), TAG_DT_INTEGRACAO_SUSPENSO, usuarioConf, "Evtevex", true, erros);

					if (!isIntegrado)
					{
						listaExamesProblemas.add(exame.getString(TAG_NR_PRESCRICAO) + " - " + exame.getString(TAG_CD_EXAME));
					}

					Thread.sleep(100);
				}

				if (listaExamesProblemas.isEmpty())
				{
					ConexaoTemporaria.arquivaSQL();
				}
				else
				{
					ConexaoTemporaria.anulaSQL();
					erros.errosHospital.add(montaExcecao(null, PROCESSO_PROCESSAR_XML_EXAMES_PENDENTES,
							"O Tasy retornou uma 'falha' ao registrar o exame suspenso como integrado.", null, listaExamesProblemas));
				}
			}
			catch (Exception e)
			{
				try
				{
					ConexaoTemporaria.anulaSQL();
					ConexaoIntegracaoHospitalServidor.anulaSQL();
				}
				catch (Exception e1)
				{

				}

				if (e instanceof IntegracaoHospitalException)
				{
					erros.errosHospital.add((IntegracaoHospitalException) e);
				}
				else
				{
					IntegracaoHospitalException novaExcecao = montaExcecao(e, PROCESSO_PROCESSAR_XML_EXAMES_SUSPENSOS, "Não foi possível processar xml", null, null);
					erros.errosHospital.add(novaExcecao);
				}
			}
			Thread.sleep(200);
		}
	}

	private Integer getRequisicaoPrescricao(Statement st, Integer numeroPrescricao) throws Exception
	{
		debug("buscando requisição utilizando prescrição");
		StringBuilder buf = new StringBuilder();
		buf.append(" select req_codigo as codigo ");
		buf.append("   from requisicao ");
		buf.append("  where cast(COALESCE(req_codigoapoiado, '-1') as numeric) = " + numeroPrescricao);
		buf.append("    and fil_codigo = " + filialConf);
		buf.append("    and not req_excluida ");

		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return rs.getInt("codigo"); }
		debug("Nenhum requisição localizada para ser cancelada. O LOG SERÁ IGNORADO.");
		return -1;
	}

	/**
	 * Método que busca um exame oriundo do Tasy de acordo com a sequencia dele na prescrição e retorna um objeto que guarda os dados do exame.
	 * 
	 * @param st
	 *            {@link Statement} usado para acesso ao banco de dados.
	 * @param numeroPrescricao
	 *            {@link Integer} código da prescrição no tasy.
	 * @param sequencia
	 *            {@link String} sequencia da prescrição apoiado para o tasy.
	 * @return {@link DadosExameMaterial} contendo os dados do exame a para consulta.
	 * @throws Exception
	 *             Caso ocorra falhas na comunicação com o banco de dados.
	 */
	private DadosExameMaterial getExameRequisicaoSequencia(Statement st, Integer codigoRequisicao, Integer numeroPrescricao, String sequencia) throws Exception
	{
		debug("buscando exames da requisição utilizando sequencia");
		StringBuilder buf = new StringBuilder();
		buf.append(" select exa_codigo as exame ");
		buf.append("       ,mco_codigo as material ");
		buf.append("       ,exr_situacao as situacao ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and req_codigo = " + codigoRequisicao);
		buf.append("    and exr_integracaohospital ilike '%<" + "protocolo" + ">" + ProtocoloIntegracaoHospital.TASY.getNome() + "</" + "protocolo" + ">%' ");
		buf.append("    and exr_integracaohospital ilike '%<" + TAG_EXAMEREQUISICAO_SEQUENCIA + ">" + StringUtil.textoDB(sequencia) + "</" + TAG_EXAMEREQUISICAO_SEQUENCIA + ">%' ");

		debug(buf.toString());
		ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
		if (rs.next()) { return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), rs.getString("situacao")); }

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", filialConf);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
		chaves.put("Prescrição Tasy", numeroPrescricao);
		chaves.put("Sequencia Tasy", sequencia);
		throw montaExcecao(null, PROCESSO_LOCALIZAR_EXAME_PRESCRICAO, "O exame não foi localizado.", chaves, null);
	}

	/**
	 * Cancela no Evtevex os exames da requisição associada à prescrição.
	 * 
	 * @param st
	 *            {@link Statement} usado para acesso ao banco de dados.
	 * @param exames
	 *            {@link ArrayList} de {@link Registro} com os exames a cancelar.
	 * @throws Exception
	 */
	private void cancelaExamesRequisicao(Statement st, Integer numeroPrescricao, ArrayList<Registro> exames) throws Exception
	{
		debug("cancelando exames da requisição - qtde = " + (exames == null ? 0 : exames.size()));
		Integer codigoRequisicao = -1;

		try
		{
			codigoRequisicao = getRequisicaoPrescricao(st, numeroPrescricao);
		}
		catch (IntegracaoHospitalException e)
		{
			throw e;
		}

		if (codigoRequisicao > -1)
		{
			for (Registro exame : exames)
			{
				String sequencia = exame.getString(TAG_NR_SEQUENCIA);
				DadosExameMaterial exameRequisicao = null;

				try
				{
					exameRequisicao = getExameRequisicaoSequencia(st, codigoRequisicao, numeroPrescricao, sequencia);
				}
				catch (IntegracaoHospitalException e)
				{
					throw e;
				}

				// exames nestas situações não podem ser cancelados.
				String situacao = exameRequisicao.getSituacao();
				if (situacao != null)
				{
					if (situacao.equalsIgnoreCase("L") || situacao.equalsIgnoreCase("P") || situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("E") || situacao.equalsIgnoreCase("I"))
					{
						HashMap<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("Filial", filialConf);
						chaves.put("Requisição", codigoRequisicao);
						chaves.put("Exame", exameRequisicao.codigoExame);
						chaves.put("Material", exameRequisicao.codigoMaterial);
						chaves.put("Situação", Tipos.tipoSituacaoExame(situacao));
						throw montaExcecao(null, PROCESSO_CANCELAR_EXAME, "O exame não pôde ser cancelado pois sua situação não permite.", chaves, null);

					}
				}

				StringBuilder buf = new StringBuilder();
				buf.append(" update examerequisicao ");
				buf.append("    set exr_excluido = true ");
				buf.append("       ,usr_codexcluido = " + getTextoSql(usuarioEvtevexConf));
				buf.append("  where fil_codigo = " + filialConf);
				buf.append("    and req_codigo = " + codigoRequisicao);
				buf.append("    and exa_codigo = " + getTextoSql(exameRequisicao.codigoExame));
				buf.append("    and mco_codigo = " + exameRequisicao.codigoMaterial);

				try
				{
					debug(buf.toString());
					int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
					if (qtde == 0) { throw new Exception("O exame não foi cancelado."); }
				}
				catch (Exception e)
				{
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("Requisição", codigoRequisicao);
					chaves.put("Exame", exameRequisicao.codigoExame);
					chaves.put("Material", exameRequisicao.codigoMaterial);
					throw montaExcecao(e, PROCESSO_CANCELAR_EXAME, "Não foi possível cancelar exame", chaves, null);

				}
			}
			try
			{
				cancelaRequisicao(st, codigoRequisicao);
			}
			catch (IntegracaoHospitalException e)
			{
				throw e;
			}
		}
	}

	/**
	 * Método que cancela uma requisição caso todos os seus exames estejam cancelados.
	 * 
	 * @param st
	 *            {@link Statement} referente a conexão.
	 * @param codigoRequisicao
	 *            {@link Integer} código da requisição.
	 * @throws Exception
	 *             Caso ocorra erro ao realizar a atualização no banco.
	 */
	private void cancelaRequisicao(Statement st, Integer codigoRequisicao) throws Exception
	{
		debug("cancelando requisição");
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and req_codigo = " + codigoRequisicao);
		buf.append("    and not exr_excluido ");

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			boolean podeCancelar = false;
			if (rs.next() && rs.getInt("qtde") == 0)
			{
				podeCancelar = true;
			}

			if (podeCancelar)
			{
				buf.setLength(0);
				buf.append(" update requisicao ");
				buf.append("    set req_excluida = true ");
				buf.append("       ,usr_codexcluida = " + getTextoSql(usuarioEvtevexConf));
				buf.append("       ,req_motivoexclusao = "
						+ getTextoSql("Requisição cancelada devido ao cancelamento de todos os seus exames pelo processo de integração Evtevex x Sistema Hospitalar."));
				buf.append("  where fil_codigo = " + filialConf);
				buf.append("    and req_codigo = " + codigoRequisicao);

				debug(buf.toString());
				int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
				if (qtde == 0)
				{
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filialConf);
					chaves.put("Requisição", codigoRequisicao);
					throw montaExcecao(null, PROCESSO_CANCELAR_REQUISICAO, "A requisição não foi cancelada.", chaves, null);

				}
			}
		}
		catch (Exception e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filialConf);
			chaves.put("Requisição", codigoRequisicao);
			throw montaExcecao(e, PROCESSO_CANCELAR_REQUISICAO, "Não foi possível cancelar requisição", chaves, null);

		}
	}

	/**
	 * Método que integra os dados que foram exportados para o hospital.
	 */
	private void integraEvtevex(DadosErrosIntegracaoHospital erros)
	{
		debug("integrando dados do evtevex");

		Statement st = ConexaoTemporaria.getStatement();
		boolean ok;

		ArrayList<Integer> requisicoesErro = new ArrayList<Integer>();

		StringBuilder buf = new StringBuilder();
		buf.append(" select eih_operacao as operacao ");
		buf.append("       ,eih_tipooperacao as tipo ");
		buf.append("       ,eih_codigo as codigo ");
		buf.append("   from exportaintegracaohospital ");
		buf.append("  where fil_codigo = " + filialConf);
		buf.append("    and not eih_exportado ");
		buf.append("  order by eih_codigo ");
		buf.append("  limit 200 ");

		String operacao;
		String codReq;
		String codExa;
		String codMat;
		String tipo = "";
		Long codigo = null;
		String codFil;

		ResultSet rs = null;

		try
		{
			debug(buf.toString());
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());

			debug("Integrando logs pendentes do Evtevex");

			if (rs.next())
			{
				do
				{
					Statement stAux = ConexaoTemporaria.getStatement();
					ok = true;
					tipo = rs.getString("tipo");
					operacao = rs.getString("operacao");
					codigo = rs.getLong("codigo");
					debug("Log: " + codigo + ", Operacação: " + tipo);

					String protocolo;
					if (!Funcoes.textoVazio(operacao) && !Funcoes.textoVazio((protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true))))
					{
						if (!protocolo.equals(ProtocoloIntegracaoHospital.TASY.getNome()))
						{
							debug("Ignorando Log: " + codigo + ", Operacação: " + tipo);
							continue;
						}
					}

					codFil = StringUtil.getValor(operacao, "filial", true);
					codReq = StringUtil.getValor(operacao, "codReq", true);
					codExa = StringUtil.getValor(operacao, "codExa", true);
					codMat = StringUtil.getValor(operacao, "codMat", true);

					// verificando se um registro de erro já não aconteceu com esta requisição. Caso tenha algum, o mesmo será ignorado.
					if (codReq != null && !codReq.isEmpty() && Funcoes.isNumeric(codReq))
					{
						if (requisicoesErro.contains(Integer.valueOf(codReq)))
						{
							debug("Log já existe e sendo ignorado Log: " + codigo + ", Operacação: " + tipo);
							continue;
						}
					}

					try
					{
						if (tipo.equalsIgnoreCase(TIPO_OPERACAO_TASY_RESULTADO_EXAME))
						{

							// localizando o exame sendo integrado.
							ok = integraResultadoExame(stAux, codFil, codReq, codExa, codMat);

						}
						else if (tipo.equalsIgnoreCase(TIPO_OPERACAO_TASY_COLETA_EXAME))
						{
							ok = integraColetaExame(stAux, codFil, codReq, codExa, codMat, erros);
						}
					}
					catch (IntegracaoHospitalException e)
					{
						HashMap<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("fil_codigo", filialConf);
						chaves.put("eih_codigo", codigo);
						ArrayList<String> xmls = new ArrayList<String>();
						xmls.add(operacao);
						erros.errosEvtevex.add(montaExcecao(e, PROCESSO_INTEGRAR_EVTEVEX, null, chaves, xmls, Integer.parseInt(filialConf), codigo));

						if (codReq != null && !codReq.isEmpty() && Funcoes.isNumeric(codReq))
						{
							requisicoesErro.add(Integer.valueOf(codReq));
						}
						ok = true;
					}

					debug("Status do registro: " + ok);
					if (ok)
					{
						int qtde = atualizaExportaIntegracaoHospital(stAux, filialConf, codigo);
						debug("Quantidade de registros de log alterados: " + qtde);

						if (qtde == 0)
						{
							erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INTEGRAR_EVTEVEX, "Não foi possível atualizar a entrada de integração com o hospital", null, null));
							ok = false;
						}
					}

					if (ok)
					{
						debug("Arquivando. Req: " + codReq + ", Exame: " + codExa + ", Tipo: " + tipo);
						ConexaoTemporaria.arquivaSQL();
					}
					else
					{
						debug("Desfazendo. Req: " + codReq + ", Exame: " + codExa + ", Tipo: " + tipo);
						ConexaoTemporaria.anulaSQL();
						ConexaoIntegracaoHospitalServidor.anulaSQL();
					}

					debug("Aguardando próxima iteração. Req: " + codReq + ", Exame: " + codExa + ", Tipo: " + tipo);
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
				while (rs.next());
			}
			else
			{
				debug("Não há dados para exportar.");
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			debug("\n\nÚltimo comando:\n" + ConexaoTemporaria.getUltimoComando());
			debug("\n\nErro:\n" + e.getMessage());
			erros.errosEvtevex.add(montaExcecao(e, PROCESSO_INTEGRAR_EVTEVEX, "Não foi possível buscar dados a serem integrados", null, null));

		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}

	}

	/**
	 * Método que registra/integra uma coleta de exame utilizando a marcação do Evtevex.
	 * 
	 * @param st
	 * @param codigoFilial
	 * @param codigoRequisicao
	 * @param codigoExame
	 * @param codigoMaterial
	 * @return
	 * @throws IntegracaoHospitalException
	 */
	private boolean integraColetaExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoHospital erros) throws IntegracaoHospitalException
	{
		debug("integrando coleta");
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", codigoFilial);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Exame", codigoExame);
		chaves.put("Material", codigoMaterial);

		String usuarioColeta = null;
		Date dataColeta = null;
		String xmlExame = null;

		StringBuilder buf = new StringBuilder();
		buf.append(" select usr_codmaterial as usuario ");
		buf.append("       ,exr_datamaterial as data ");
		buf.append("       ,exr_integracaohospital as xmlExame ");
		buf.append("   from examerequisicao ");
		buf.append("  where fil_codigo = " + codigoFilial);
		buf.append("    and req_codigo = " + codigoRequisicao);
		buf.append("    and exa_codigo = " + getTextoSql(codigoExame));
		buf.append("    and mco_codigo = " + codigoMaterial);

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());

			chaves.clear();
			chaves.put("Filial", codigoFilial);
			chaves.put("Requisição", codigoRequisicao);
			chaves.put("Exame", codigoExame);
			chaves.put("Material", codigoMaterial);

			if (rs.next())
			{
				xmlExame = rs.getString("xmlExame");
				usuarioColeta = rs.getString("usuario");
				dataColeta = rs.getTimestamp("data");
			}
			else
			{
				erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INTEGRAR_COLETA_EXAME, "Não foi possível localizar o exame.", chaves, null));
			}

		}
		catch (Exception e)
		{
			erros.errosEvtevex.add(montaExcecao(e, PROCESSO_INTEGRAR_COLETA_EXAME, "Não foi possível localizar o exame", chaves, null));
		}

		if (dataColeta == null)
		{
			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INTEGRAR_COLETA_EXAME, "Exame não coletado.", chaves, null));

			return true;

		}
		if (Funcoes.textoVazio(xmlExame))
		{
			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_INTEGRAR_COLETA_EXAME, "Exame cadastrado manualmente.", chaves, null));
			return true;
		}

		// buscando dados do exame.
		String numeroPrescricao = StringUtil.getValor(xmlExame, "PRESCRICAO", true);
		String sequencia = StringUtil.getValor(xmlExame, "SEQUENCIA", true);

		registraExamesIntegrados(numeroPrescricao, sequencia, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataColeta), TAG_DT_COLETA, usuarioColeta, null, true, erros);

		registraExamesIntegrados(numeroPrescricao, sequencia, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()), TAG_DT_INTEGRACAO_COLETA, usuarioColeta, null, true, erros);
		return true;
	}

	/**
	 * Método que faz a requisição segurando o controle de erros e nulidade para a busca de resultados para integração.
	 * 
	 * @param st
	 *            {@link Statement} executante da query.
	 * @param codigoFilial
	 *            {@link String} contendo o código da filial.
	 * @param codigoRequisicao
	 *            {@link String} contendo o número da requisição.
	 * @param codigoExame
	 *            {@link String} contendo o código do exame.
	 * @param codigoMaterial
	 *            {@link String} contendo o código do material.
	 * @return {@link boolean} <b>true</b> caso a integração tenha sido um sucesso, e <i>false</i> caso contrário.
	 * @throws IntegracaoHospitalException
	 *             Caso ocorra erro ao localizar o exame ou ao registrar o resultado no Tasy.
	 */
	private boolean integraResultadoExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws IntegracaoHospitalException
	{
		// Log
		debug("integrando resultado - FILIAL = " + codigoFilial + " REQUISICAO = " + codigoRequisicao + " EXAME = " + codigoExame + " MATERIAL = " + codigoMaterial);
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", codigoFilial);
		chaves.put("Requisição", codigoRequisicao);
		chaves.put("Exame", codigoExame);
		chaves.put("Material", codigoMaterial);

		// Variáveis com dados a serem localizados na base de dados.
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
		buf.append("          ,pegaresultadoexame(" + codigoFilial + ", " + codigoRequisicao + ", " + getTextoSql(codigoExame) + ", " + codigoMaterial + ") as resultado ");
		buf.append("          ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia ");
		buf.append("          ,req.des_codigo codigoDestino ");
		buf.append("          ,req.con_codigo codigoConvenio ");
		buf.append("          ,COALESCE(req.req_idade, 0) as idadePacienteRequisicao ");
		buf.append("          ,req.req_anomes as tipoIdadePacienteRequisicao ");
		buf.append("      from examerequisicao exr ");
		buf.append("      join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("      join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("     where exr.fil_codigo = " + codigoFilial);
		buf.append("       and exr.req_codigo = " + codigoRequisicao);
		buf.append("       and exr.exa_codigo = " + getTextoSql(codigoExame));
		buf.append("       and exr.mco_codigo = " + codigoMaterial);

		try
		{
			debug(buf.toString());
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());

			if (rs.next())
			{
				usuarioConferencia = rs.getString("usuarioConferencia");
				dataConferencia = rs.getTimestamp("dataConferencia");
				dataColeta = rs.getTimestamp("dataColeta");
				situacao = rs.getString("situacao");
				resultado = rs.getString("resultado");
				excluido = rs.getBoolean("excluido");
				xmlExame = rs.getString("xmlExame");
				xmlTasy = rs.getString("xmlTasy");

				// dados usados para localizar o layout de associação do convênio/destino
				String codigoConvenio = rs.getString("codigoConvenio");
				String codigoDestino = rs.getString("codigoDestino");
				int idadePaciente = rs.getInt("idadePacienteRequisicao");
				String tipoIdadePaciente = rs.getString("tipoIdadePacienteRequisicao");
				String codigoMetodologia = rs.getString("codigoMetodologia");

				debug("buscando código do layout");
				String codigoLayoutConvenio = ExameUtil.getCodigoLayout(codigoFilial, codigoConvenio, codigoDestino, st);

				debug("layout = " + codigoLayoutConvenio);
				debug("buscando xml de associação");
				xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(codigoFilial, idadePaciente, tipoIdadePaciente, codigoLayoutConvenio, codigoExame, Integer.parseInt(codigoMaterial), codigoMetodologia, st);
				debug("XML de associação localizado:\n" + xmlLayout);
			}
			else
			{
				debug("Não foi possível localizar o exame.");
				throw montaExcecao(null, PROCESSO_INTEGRAR_RESULTADO_EXAME, "Não foi possível localizar o exame.", chaves, null);

			}
		}
		catch (Exception e)
		{
			debug("MENSAGEM DE ERRO:" + e.getMessage());
			e.printStackTrace();
			throw montaExcecao(e, PROCESSO_INTEGRAR_RESULTADO_EXAME, "Não foi possível localizar exame, " + e.getMessage(), chaves, null);

		}

		// exame excluído: o log é dado como processado, sem envio e sem erro.
		if (excluido)
		{
			debug("O exame foi excluído");
			return true;
		}

		// exame não liberado: o log é dado como processado, sem envio e sem erro.
		if (Funcoes.textoVazio(situacao) || !(situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("I") || situacao.equalsIgnoreCase("E")))
		{
			debug("A situação do exame é: " + situacao + ". O resultado não será enviado.");
			return true;
		}

		if (Funcoes.textoVazio(xmlTasy))
		{
			// sem os dados do Tasy o resultado não é enviado, mas o log é dado como processado.
			debug("Não há dados do tasy.");
			return true;
		}

		if (Funcoes.textoVazio(xmlExame))
		{
			debug("O exame não foi associado.");
			throw montaExcecao(null, PROCESSO_INTEGRAR_RESULTADO_EXAME, "Não há configuração de associação de campos para o exame.", chaves, null);
		}

		RetornoImpressaoResultados pdf = null;

		try
		{
			if (Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial))
			{
				debug("Código do exame ou material não encontrado.: " + codigoExame + "|" + codigoMaterial);
				return false;
			}

			debug("gerando pdf");

			pdf = ImpressaoResultados.imprimirExames(null, null, codigoFilial, codigoRequisicao, true, true, null, new String[] { codigoExame }, new String[] { codigoMaterial }, true, null, true, true, null, false, "", true, false);

			debug("pdf gerado");
		}
		catch (Exception e)
		{
			throw montaExcecao(e, PROCESSO_INTEGRAR_RESULTADO_EXAME, e.getMessage(), chaves, null);

		}

		// registra os itens do resultado e em seguida o laudo textual gerado a partir do PDF.
		try
		{
			boolean isOK = false;
			debug("carregando xml do layout");
			xmlLayout = StringUtil.getValor(Funcoes.textoVazio(xmlLayout) ? "" : xmlLayout, "xmlassociacaocampos", true);
			debug("xml do layout carregado");

			isOK = registraResultadoExamesCompostos(resultado, pdf, xmlTasy, xmlLayout, dataColeta, dataConferencia);
			if (!isOK) { return false; }
			return registraResultadoExame(xmlTasy, dataColeta, pdf, xmlLayout, resultado, usuarioConferencia);
		}
		catch (IntegracaoHospitalException e)
		{
			throw montaExcecao(e, PROCESSO_INTEGRAR_RESULTADO_EXAME, e.getMessage(), chaves, null);
		}

	}

	/**
	 * Envia o laudo textual do exame para o Tasy através da procedure TASY.INSERT_RESULT_LABORATORIO_V.
	 * 
	 * @param xmlTasy
	 * @return
	 * @throws IntegracaoHospitalException
	 */
	private boolean registraResultadoExame(String xmlTasy, Date dataColeta, RetornoImpressaoResultados pdf, String xmlLayout, String resultado, String usuarioConferencia) throws IntegracaoHospitalException
	{
		debug("registrando resultado");
		String numeroPrescricao = StringUtil.getValor(xmlTasy, TAG_REQUISICAO_PRESCRICAO, true);
		String sequencia = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_SEQUENCIA, true);
		String usuarioTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_USUARIO_TASY, true);
		usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)) ? usuarioTasy : usuarioConf;

		debug("USUARIO TASY = " + usuarioTasy);

		Map<String, Object> mapaCampos = Resultado.getTodosCamposResultado(resultado, false);

		if (pdf != null)
		{
			byte[] resultadoAux = pdf.getResultadoPdfWeb();

			Statement st = ConexaoIntegracaoHospitalServidor.getStatement();

			try
			{
				ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
				String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();

				// o laudo é enviado em partes de até 4000 caracteres
				int totalDivisao = (resultadoTexto.length() > 4000) ? 0 : 1;
				if (totalDivisao == 0)
				{
					BigDecimal total = new BigDecimal(resultadoTexto.length()).divide(new BigDecimal(4000));
					totalDivisao = Math.round(total.floatValue() + 1);
				}

				// TAG *****************************
				StringBuilder buf = new StringBuilder();

				buf.setLength(0);
				buf.append("DECLARE  \n");
				buf.append(" BEGIN TASY.INSERT_RESULT_LABORATORIO_V (");
				buf.append(numeroPrescricao).append(", ");
				buf.append(sequencia).append(", ");
				buf.append(getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()), true)).append(", ");
				buf.append("1,"); // OPERAÇÃO

				int posIni = 0;
				int posFim = (totalDivisao > 1) ? 4000 : resultadoTexto.length();

				for (int i = 0; i < totalDivisao; i++)
				{

					buf.append(" '").append(resultadoTexto.substring(posIni, posFim).replace("'", "''")).append("' ");

					posIni = posFim;

					if (posFim == resultadoTexto.length())
					{
						break;
					}
					else if (((resultadoTexto.length() - posFim) <= 4000))
					{
						posFim = resultadoTexto.length();
					}
					else
					{
						posFim += 4000;
					}

					if (i < (totalDivisao - 1))
					{
						buf.append(",");
					}
				}
				buf.append(");\n ");
				buf.append("END;");
				debug("TAG: ==> DS_RESULTADO");
				debug(buf.toString());
				debug("PRESCRICAO: ==> " + numeroPrescricao + " SEQUENCIA: ==> " + sequencia);

				int qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
				debug("PRESCRICAO: ==> " + numeroPrescricao + " SEQUENCIA: ==> " + sequencia + " Qtde: ==> " + qtde);

				ConexaoIntegracaoHospitalServidor.arquivaSQL();
				return qtde > 0;

			}
			catch (Exception e)
			{
				throw montaExcecao(e, PROCESSO_REGISTRANDO_RESULTADO, "Não foi possível extrair resultado textual", null, null);
			}
			finally
			{
				try
				{
					if (st != null && !st.isClosed())
					{
						ConexaoIntegracaoHospitalServidor.fecharStatement(st);
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}

		}
		else if (!DEBUG) { throw montaExcecao(null, PROCESSO_REGISTRANDO_RESULTADO, "O pdf necessário para a geração do resultado textual é NULL.", null, null); }
		return true;
	}

	/**
	 * Método que registra o resultado do exame utilizando o modo item a item de integração.
	 * 
	 * @param xmlTasy
	 *            {@link String}contendo informações que foram preenchidas na marcação.
	 * @param xmlLayout
	 *            {@link String}com os campos de resultado que devem ser preenchidos.
	 * @param dataColeta
	 *            {@link Date}com a data-hora da coleta do exame marcado.
	 * @param dataResultado
	 *            {@link Date} com a data-hora do resultado.
	 * @return {@link boolean} sempre <b>false</b>.
	 * @throws IntegracaoHospitalException
	 *             Caso não haja itens de associação para o exame.
	 */
	private boolean registraResultadoExameItens(String resultado, String xmlTasy, String xmlLayout, Date dataColeta, Date dataResultado) throws IntegracaoHospitalException
	{
		debug("registrando resultado de item");
		Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, false);

		String listaItens = StringUtil.getValor(xmlLayout, "listaitens");

		if (Funcoes.textoVazio(listaItens)) { throw montaExcecao(null, PROCESSO_REGISTRANDO_RESULTADO_ITEM, "Não há lista de associação para o exame.", null, null); }

		String[] itens = StringUtil.getValores(listaItens, "item");

		// se assim mesmo não houver itens, é um erro.
		if (itens == null || itens.length == 0) { throw montaExcecao(null, PROCESSO_REGISTRANDO_RESULTADO_ITEM, "Não há ítens na configuração de associação do exame.", null, null); }

		for (String item : itens)
		{

			String descricaoItemResultado;
			String valorResultado;
			String percentualResultado;
			String valorReferencia;
			String valorUnidadeMedida;
			String valorObservacao;

			descricaoItemResultado = getValorCampo(StringUtil.getValor(item, "descresultado", true), mapaResultado);
			if (Funcoes.textoVazio(descricaoItemResultado))
			{
				descricaoItemResultado = "0";
			}
			valorResultado = getValorCampo(StringUtil.getValor(item, "valorresultado", true), mapaResultado);
			if (Funcoes.textoVazio(valorResultado))
			{
				valorResultado = "0";
			}
			else
			{
				valorResultado = valorResultado.replace(",", ".");
				valorResultado = valorResultado.replace("#", "0");
			}
			percentualResultado = getValorCampo(StringUtil.getValor(item, "percresultado", true), mapaResultado);
			if (Funcoes.textoVazio(percentualResultado))
			{
				percentualResultado = "0";
			}
			else
			{
				percentualResultado = percentualResultado.replace(",", ".");
				percentualResultado = percentualResultado.replace("#", "0");
			}
			valorReferencia = getValorCampo(StringUtil.getValor(item, "referencia", true), mapaResultado);
			if (Funcoes.textoVazio(valorReferencia))
			{
				valorReferencia = "0";
			}
			else
			{
				valorReferencia = valorReferencia.replace("\n", " ");
			}
			valorUnidadeMedida = getValorCampo(StringUtil.getValor(item, "unidade", true), mapaResultado);
			if (Funcoes.textoVazio(valorUnidadeMedida))
			{
				valorUnidadeMedida = "0";
			}
			valorObservacao = getValorCampo(StringUtil.getValor(item, "observacao", true), mapaResultado);
			if (Funcoes.textoVazio(valorObservacao))
			{
				valorObservacao = "0";
			}

			String numeroPrescricao = StringUtil.getValor(xmlTasy, TAG_REQUISICAO_PRESCRICAO, true);
			String sequencia = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_SEQUENCIA, true);
			String codigoExameTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_EXAME, true);
			String codigoMaterialTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_MATERIAL, true);
			String procedimento = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_PROCEDIMENTO, true);
			String usuarioTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_USUARIO_TASY);
			usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)) ? usuarioTasy : usuarioConf;

			Registro reg = new Registro();

			reg.setValor(TAG_NR_PRESCRICAO, numeroPrescricao);
			reg.setValor(TAG_NR_SEQUENCIA, sequencia);
			reg.setValor(TAG_CD_EXAME, codigoExameTasy);
			reg.setValor(TAG_CD_MATEIRAL_EXAME, codigoMaterialTasy);
			reg.setValor(TAG_CD_PROCEDIMENTO, procedimento);
			reg.setValor(TAG_DS_OBSERVACAO, valorObservacao);
			reg.setValor(TAG_DS_REFERENCIA, valorReferencia);
			reg.setValor(TAG_DS_UNIDADE_MEDIDA, valorUnidadeMedida);
			reg.setValor(TAG_DS_RESULTADO, valorResultado);
			reg.setValor(TAG_PR_RESULTADO, percentualResultado);
			reg.setValor(TAG_QT_RESULTADO, valorResultado);
			reg.setValor(TAG_NM_USUARIO, usuarioTasy);
			reg.setValor(TAG_DT_COLETA, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataColeta));
			reg.setValor(TAG_DT_RESULTADO, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataResultado));
			reg.setValor(TAG_NR_DOC_LAB, codigoEstabelecimento);

			registraResultadoItens(reg);

			debug("XML DE RESULTADO DE ITEM");
		}

		// fim do loop dos itens//
		return false;
	}

	/**
	 * Registra o resultado do exame: pelo item associado quando o layout tem um único item, ou com um item de referência à
	 * RESULT_LABORATORIO_V quando há PDF.
	 */
	private boolean registraResultadoExamesCompostos(String resultado, RetornoImpressaoResultados pdf, String xmlTasy, String xmlLayout, Date dataColeta, Date dataResultado) throws IntegracaoHospitalException
	{
		debug("registrando resultado de item");
		Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, false);
		String listaItens = StringUtil.getValor(xmlLayout, "listaitens");

		String[] itens = StringUtil.getValores(listaItens, "item");

		boolean isOk = false;

		if (!Funcoes.textoVazio(listaItens) && itens != null && itens.length == 1)
		{
			for (String item : itens)
			{
				String descricaoItemResultado = getValorCampo(StringUtil.getValor(item, "descresultado", true), mapaResultado);
				if (Funcoes.textoVazio(descricaoItemResultado))
				{
					descricaoItemResultado = "0";
				}
				String valorResultado = getValorCampo(StringUtil.getValor(item, "valorresultado", true), mapaResultado);
				if (Funcoes.textoVazio(valorResultado))
				{
					valorResultado = "0";
				}
				else
				{
					valorResultado = valorResultado.replace(",", ".");
					valorResultado = valorResultado.replace("#", "0");
				}

				String percentualResultado = getValorCampo(StringUtil.getValor(item, "percresultado", true), mapaResultado);
				if (Funcoes.textoVazio(percentualResultado))
				{
					percentualResultado = "0";
				}
				else
				{
					percentualResultado = percentualResultado.replace(",", ".");
					percentualResultado = percentualResultado.replace("#", "0");
				}

				String valorReferencia = getValorCampo(StringUtil.getValor(item, "referencia", true), mapaResultado);
				if (Funcoes.textoVazio(valorReferencia))
				{
					valorReferencia = "0";
				}
				else
				{
					valorReferencia = valorReferencia.replace("\n", " ");
				}

				String valorUnidadeMedida = getValorCampo(StringUtil.getValor(item, "unidade", true), mapaResultado);
				if (Funcoes.textoVazio(valorUnidadeMedida))
				{
					valorUnidadeMedida = "0";
				}

				String valorObservacao = getValorCampo(StringUtil.getValor(item, "observacao", true), mapaResultado);
				if (Funcoes.textoVazio(valorObservacao))
				{
					valorObservacao = "0";
				}

				String numeroPrescricao = StringUtil.getValor(xmlTasy, TAG_REQUISICAO_PRESCRICAO, true);
				String sequencia = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_SEQUENCIA, true);
				String codigoExameTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_EXAME, true);
				String codigoMaterialTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_MATERIAL, true);
				String procedimento = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_PROCEDIMENTO, true);
				String usuarioTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_USUARIO_TASY);
				usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)) ? usuarioTasy : usuarioConf;

				Registro reg = new Registro();
				reg.setValor(TAG_NR_PRESCRICAO, numeroPrescricao);
				reg.setValor(TAG_NR_SEQUENCIA, sequencia);
				reg.setValor(TAG_CD_EXAME, codigoExameTasy);
				reg.setValor(TAG_CD_MATEIRAL_EXAME, codigoMaterialTasy);
				reg.setValor(TAG_CD_PROCEDIMENTO, procedimento);
				reg.setValor(TAG_DS_OBSERVACAO, valorObservacao);
				reg.setValor(TAG_DS_REFERENCIA, valorReferencia);
				reg.setValor(TAG_DS_UNIDADE_MEDIDA, valorUnidadeMedida);
				reg.setValor(TAG_DS_RESULTADO, valorResultado);
				reg.setValor(TAG_PR_RESULTADO, percentualResultado);
				reg.setValor(TAG_QT_RESULTADO, valorResultado);
				reg.setValor(TAG_NM_USUARIO, usuarioTasy);
				reg.setValor(TAG_DT_COLETA, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataColeta));
				reg.setValor(TAG_DT_RESULTADO, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataResultado));
				reg.setValor(TAG_NR_DOC_LAB, codigoEstabelecimento);

				debug("XML DE RESULTADO DE ITEM");

				isOk = registraResultadoItens(reg);
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}

		else if (pdf != null)
		{
			byte[] resultadoAux = pdf.getResultadoPdfWeb();

			debug("TAMANHO ARRAY = " + resultadoAux.length);
			try
			{
				ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
				String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();

				String numeroPrescricao = StringUtil.getValor(xmlTasy, TAG_REQUISICAO_PRESCRICAO, true);
				String sequencia = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_SEQUENCIA, true);
				String codigoExameTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_EXAME, true);
				String codigoMaterialTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_MATERIAL, true);
				String procedimento = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_PROCEDIMENTO, true);
				String usuarioTasy = StringUtil.getValor(xmlTasy, TAG_EXAMEREQUISICAO_USUARIO_TASY);
				usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)) ? usuarioTasy : usuarioConf;

				Registro reg = new Registro();
				reg.setValor(TAG_NR_PRESCRICAO, numeroPrescricao);
				reg.setValor(TAG_NR_SEQUENCIA, sequencia);
				reg.setValor(TAG_CD_EXAME, codigoExameTasy);
				reg.setValor(TAG_CD_MATEIRAL_EXAME, codigoMaterialTasy);
				reg.setValor(TAG_CD_PROCEDIMENTO, procedimento);
				reg.setValor(TAG_DS_OBSERVACAO, "");
				reg.setValor(TAG_DS_REFERENCIA, "");
				reg.setValor(TAG_DS_UNIDADE_MEDIDA, "");
				reg.setValor(TAG_DS_RESULTADO, "RESULTADO NA RESULT_LABORATORIO_V");
				reg.setValor(TAG_NM_USUARIO, usuarioTasy);
				reg.setValor(TAG_DT_COLETA, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataColeta));
				reg.setValor(TAG_DT_RESULTADO, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataResultado));
				reg.setValor(TAG_NR_DOC_LAB, codigoEstabelecimento);

				debug("XML DE RESULTADO DE ITEM");

				isOk = registraResultadoItens(reg);

			}
			catch (Exception e)
			{
				throw montaExcecao(e, PROCESSO_REGISTRANDO_RESULTADO_ITEM, "Não há lista de associação para o exame.", null, null);
			}

		}
		return isOk;
	}

	/**
	 * Método que retorna o valor associado ao campo procurado no layout.
	 * 
	 * @param campoEvtevex
	 * @param mapaResultado
	 * @return
	 */
	private String getValorCampo(String campoEvtevex, Map<String, Object> mapaResultado)
	{
		if (Funcoes.textoVazio(campoEvtevex)) { return ""; }
		Object valor = mapaResultado.get(campoEvtevex.toLowerCase());

		if (valor == null) { return null; }
		String valorAux = valor.toString();
		valorAux = valorAux.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "").trim();
		return valorAux;
	}

	/**
	 * Define o xml de configuração do sistema de integração com hospital.
	 * 
	 * @param xml
	 *            {@link String} contendo o documento xml de configuração.
	 */
	@Override
	public void setXML(String xml)
	{
		this.xmlConfiguracao = xml;
	}

	/**
	 * Método que devolve a String XML de configuração do sistema de integração hospitalar.
	 * 
	 */
	@Override
	public String getXML()
	{
		return xmlConfiguracao;
	}

	/**
	 * Recupera o parâmetro de conexão via banco ou não.
	 * 
	 * @return {@link boolean} true ou false.
	 */
	@Override
	public boolean getConectarBanco()
	{
		conectarViaBanco = Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "viaBanco", true)) ? false : StringUtil.getBoolean(xmlConfiguracao, "viaBanco");
		return conectarViaBanco;
	}

	/**
	 * Nome do sistema de integração com hospital.
	 * 
	 * @return {@link String} nome do sistema de integração com hospital associado à integração hospitalar.
	 */
	public static String getNomeIntegracaoHospital()
	{
		return "Tasy";
	}

	/**
	 * Tela de configuração da integração com hospital.
	 * 
	 * @param parent
	 *            {@link Window} janela pai.
	 * @param xmlConfig
	 *            {@link String} com a configuração.
	 * @param configurarServidor
	 *            {@link boolean} de configurar ou não o servidor.
	 */
	@Override
	public void configurar(Window parent, String xmlConfig, boolean configurarServidor)
	{
		this.xmlConfiguracao = xmlConfig;

		ConfiguradorIntegracaoTasy conf = new ConfiguradorIntegracaoTasy(parent);
		conf.setXML(xmlConfig);
		conf.setVisible(true);
		if (conf.ok())
		{
			xmlConfiguracao = conf.getXML();
		}
	}

	/**
	 * Método que verifica se há conexão com o Tasy.
	 * 
	 * @return sempre <b>true</b>.
	 */
	@Override
	public boolean isConexaoOK()
	{
		return true;
	}

	// ========================================================================== fim de métodos da classe pai.

	/**
	 * Cria a integração com o XML de configuração.
	 * 
	 * @param xml
	 *            {@link String} contendo o XML de configuração.
	 */
	public IntegracaoHospitalTasyBanco(String xml)
	{
		this.xmlConfiguracao = xml;
	}

	/**
	 * Método que indica se um exame está sendo inserido em uma requisição.
	 * 
	 * @param exames
	 *            {@link ArrayList} de {@link String} com os dados do exame a ser integrado.
	 * @param exame
	 *            {@link String} com o exame a ser verificado.
	 * @return {@link boolean} <b>true</b> se o exame está na requisição e <i>false</i> caso contrário.
	 */
	private boolean isExameInserido(ArrayList<String> exames, String exame)
	{
		if (exames == null || Funcoes.textoVazio(exame)) { return false; }
		String codExame = StringUtil.getValor(exame, TAG_CD_EXAME, true);
		for (String auxExame : exames)
		{
			String auxCodExame = StringUtil.getValor(auxExame, TAG_CD_EXAME, true);
			if (!Funcoes.textoVazio(auxCodExame) && !Funcoes.textoVazio(codExame) && auxCodExame.equalsIgnoreCase(codExame)) { return true; }
		}
		return false;
	}

	/**
	 * Método que formata a data no formato dd/MM/yyyy HH:mm:ss.
	 * 
	 * @param data
	 *            {@link Date}
	 * @return {@link String} data formatada
	 */
	private String formataDataHora(Date data)
	{
		debug("formatando data/hora");
		if (data == null) { return ""; }
		debug(data.toString());
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH);
		int ano = cal.get(Calendar.YEAR);
		int hora = cal.get(Calendar.HOUR_OF_DAY);
		int minuto = cal.get(Calendar.MINUTE);
		int segundo = cal.get(Calendar.SECOND);

		String diaAux = StringUtil.preencheString("" + dia, 2, '0', 1);
		String mesAux = StringUtil.preencheString("" + ++mes, 2, '0', 1);
		String horaAux = StringUtil.preencheString("" + hora, 2, '0', 1);
		String minutoAux = StringUtil.preencheString("" + minuto, 2, '0', 1);
		String segundoAux = StringUtil.preencheString("" + segundo, 2, '0', 1);
		return diaAux + "/" + mesAux + "/" + ano + " " + horaAux + ":" + minutoAux + ":" + segundoAux;
	}

	/**
	 * Classe que é utilizada para calcular a idade do paciente exportado.
	 *
	 */
	private class TipoIdade
	{
		public static final String TIPO_ANO = "A";
		public static final String TIPO_MES = "M";
		public static final String TIPO_DIA = "D";

		private String tipoIdade = null;
		private Integer quantidade = null;

		/**
		 * Construtor da classe com a data de nascimento e a data base do cálculo.
		 * 
		 * @param dataNascimento
		 *            {@link String} no formato dd/MM/yyyy.
		 * @param dataBase
		 *            {@link String} no formato dd/MM/yyyy.
		 */
		public TipoIdade(String dataNascimento, String dataBase)
		{
			// Verificando se os dados estão informados
			if (dataNascimento.length() <= 0 || dataBase.length() <= 0) { return; }

			Date dataNascimentoAux = Funcoes.getData(MASCARA_DATA, dataNascimento);
			Date dataBaseAux = Funcoes.getData(MASCARA_DATA, dataBase);

			if (dataNascimentoAux == null || dataBaseAux == null) { return; }

			int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBaseAux);
			int difMes = Funcoes.monthBetween(dataNascimentoAux, dataBaseAux);
			int difDia = Funcoes.daysBetween(dataNascimentoAux, dataBaseAux);

			if (difAno > 0)
			{
				quantidade = difAno;
				tipoIdade = TIPO_ANO;
			}
			else if (difMes > 0)
			{
				quantidade = difMes;
				tipoIdade = TIPO_MES;
			}
			else
			{
				quantidade = difDia;
				tipoIdade = TIPO_DIA;
			}
		}

		/**
		 * Recupera o tipo de idade.
		 * 
		 * @return {@link String} que representa o tipo de idade: Anos, Meses ou Dias.
		 */
		public String getTipoIdade()
		{
			return tipoIdade;
		}

		/**
		 * Recupera a quantidade de idade.
		 * 
		 * @return {@link Integer} com a quantidade de idade.
		 */
		public Integer getQuantidade()
		{
			return quantidade;
		}
	}

	/**
	 * Método usado para montar uma exceção onde não serão declarados o código da filial e código do log.
	 * 
	 * @param exception
	 *            {@link Exception} contendo a exceção original ocorrido no processamento.
	 * @param nomeProcesso
	 *            {@link String} contendo o nomeProcesso ou tarefa sendo executado
	 * @param mensagem
	 *            {@link String} informando o detalhe do processamento.
	 * @param chaves
	 *            {@link HashMap} contendo as chaves com os dados importantes para o rastreio de erro.
	 * @param xmls
	 *            {@link ArrayList} contendo as strings com os xml utilizados no processamento.
	 * @return {@link IntegracaoHospitalException} com a exceção a ser jogada ou inserida na pilha de erros.
	 */
	private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls)
	{
		return montaExcecao(exception, nomeProcesso, mensagem, chaves, xmls, null, null);
	}

	/**
	 * Método usado para montar uma exceção onde serão declarados o código da filial e código do log que está sendo processado.
	 * 
	 * @param exception
	 *            {@link Exception} contendo a exceção original ocorrido no processamento.
	 * @param nomeProcesso
	 *            {@link String} contendo o nomeProcesso ou tarefa sendo executado
	 * @param mensagem
	 *            {@link String} informando o detalhe do processamento.
	 * @param chaves
	 *            {@link HashMap} contendo as chaves com os dados importantes para o rastreio de erro.
	 * @param xmls
	 *            {@link ArrayList} contendo as strings com os xml utilizados no processamento.
	 * @param codigoFilialLog
	 *            {@link Integer} contendo o código da filial associado ao log marcado com erro.
	 * @param codigoLog
	 *            {@link Long}contendo o código do log que está sendo processado.
	 * @return {@link IntegracaoHospitalException} com a exceção a ser jogada ou inserida na pilha de erros.
	 */
	private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves, ArrayList<String> xmls, Integer codigoFilialLog, Long codigoLog)
	{
		StringBuilder buf = new StringBuilder();
		if (nomeProcesso != null)
		{
			buf.append(nomeProcesso.toUpperCase());
		}

		// Mensagem da IntegracaoHospitalException
		if (exception instanceof IntegracaoHospitalException)
		{
			buf.append(" - ").append(((IntegracaoHospitalException) exception).getMensagemErro());
		}

		// Outra mensagem par o log
		if (mensagem != null)
		{
			buf.append(" - ").append(mensagem);
		}

		// Chaves para o rastreio do erro
		if (chaves != null)
		{
			buf.append(" - ");
			String chave;
			Object valor;
			int i = 0;
			for (Iterator<String> chv = chaves.keySet().iterator(); chv.hasNext();)
			{
				if (i > 0)
				{
					buf.append(", ");
				}
				chave = chv.next();
				valor = chaves.get(chave);
				buf.append(chave.toUpperCase()).append(" = ").append((valor == null ? "null" : valor.toString()));
				i++;
			}
		}

		// montar exception
		if (exception != null)
		{
			buf.append("\n").append(exception.toString());
			if (exception instanceof SQLException)
			{
				buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
			}
		}

		// inserindo os xml envolvidos no processo.
		StringBuilder xmlAux = new StringBuilder();
		if (xmls != null)
		{
			for (String aux : xmls)
			{
				if (!Funcoes.textoVazio(xmlAux.toString()))
				{
					xmlAux.append("\n\n");
				}
				xmlAux.append(aux);
			}
		}

		// criando a exceção
		IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, codigoFilialLog, codigoLog, null, buf.toString(), xmlAux.toString(), null);
		if (exception != null)
		{
			novaExcecao.setStackTrace(exception.getStackTrace());
		}

		return novaExcecao;

	}

	/**
	 * Método que requisita a configuração de associação salva no banco.
	 * 
	 * @param st
	 *            {@link Statement} referente à conexão do acesso ao banco de dados.
	 * @param tipo
	 *            {@link String} contendo o tipo de dados de integração hospital.
	 * @param descricao
	 *            {@link String} contendo a descrição da configuração no banco.
	 * @return {@link String} contendo o xml para a configuração.
	 */
	public String getXMLAssociacao(Statement st, String tipo, String descricao) throws IntegracaoHospitalException
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" select dih_configuracao as xml ");
		buf.append("   from dadosintegracaohospital ");
		buf.append("  where upper(dih_tipo) = upper(" + getTextoSql(tipo) + ") ");
		buf.append("    and trim(upper(dih_descricao)) = trim(upper(" + getTextoSql(descricao) + ")) ");

		try
		{
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (!rs.next()) { return null; }
			return rs.getString("xml");
		}
		catch (SQLException e)
		{
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Tipo", tipo);
			chaves.put("Descrição", descricao);

			throw montaExcecao(e, PROCESSO_REQUISITA_DADOS_ASSOCIACAO, "Não foi possível buscar os dados da associação", chaves, null);
		}
	}

	@Override
	public void fecharConexoes()
	{
	}

	private class DadosExameMaterial
	{
		String codigoExame = null;
		Integer codigoMaterial = null;
		String situacao = null;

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
}
