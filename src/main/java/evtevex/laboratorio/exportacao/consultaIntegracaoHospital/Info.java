/*
 * Holds package-visible string keys naming the fields of an integration log, such as patient,
 * agreement, exam, guide and request data. ConsultaIntegracaoHospital reads the log code with the
 * literal "log", which equals INFO_LOG, so the two must stay in step if either changes.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

public class Info {

	protected static final String INFO_XML_LOG			= "xmlLog";
	protected static final String INFO_TIPO_OPERACAO	= "tipoOperacao";
	protected static final String INFO_EXPORTADO		= "exportado";
	protected static final String INFO_RETORNO			= "retorno";
	protected static final String INFO_LOG				= "log";
	protected static final String INFO_DATA_LOG			= "dataLog";
	protected static final String INFO_FILIAL			= "filial";
	protected static final String INFO_FILIAL_DESCRICAO	= "descricaofilial";
	/**
	 * Unlike the other keys, this value is an accented capitalised word rather than a camel-case
	 * identifier, so lookups must match it exactly.
	 */
	protected static final String INFO_REQUISICAO		= "Requisição";
	protected static final String INFO_NOME_PACIENTE	= "nomePaciente";
	protected static final String INFO_CODIGO_PACIENTE	= "codigoPaciente";
	protected static final String INFO_CODIGO_CONVENIO	= "codigoConvenio";
	protected static final String INFO_DESCRICAO_CONVENIO = "descricaoConvenio";
	protected static final String INFO_IDADE			= "idade";
	protected static final String INFO_MATRICULA		= "matricula";
	/**
	 * Named without the INFO_ prefix. Its value is lowercase, like the filial description and
	 * exam-status keys.
	 */
	protected static final String CARTAO_SUS			= "cartaosus";
	protected static final String INFO_CODIGO_EXAME		= "exame";
	protected static final String INFO_COD_MATERIAL		= "codigoMaterial";
	protected static final String INFO_DESC_MATERIAL	= "descricaoMaterial";
	protected static final String INFO_DESC_EXAME		= "descricaoExame";
	protected static final String INFO_GUIA				= "guia";
	protected static final String INFO_DATA_GUIA		= "dataGuia";
	protected static final String INFO_AMB				= "amb";
	protected static final String INFO_SITUACAO_EXAME	= "situacaoexame";
	protected static final String INFO_SITUACAO_LOG		= "situacaoLog";
	protected static final String INFO_CONFERENCIA		= "conferencia";
	protected static final String INFO_USR_CONFERENCIA	= "usrconferencia";
	protected static final String INFO_DATA_REQUISICAO	= "dataRequisicao";
	protected static final String INFO_HORA_REQUISICAO	= "horaRequisicao";
}
