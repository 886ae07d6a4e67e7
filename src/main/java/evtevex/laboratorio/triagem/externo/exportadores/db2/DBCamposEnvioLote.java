/*
 * Holds the diag:-prefixed XML element names for a batch-sending request, one constant per
 * element. Blank lines group them into request header, patient, questionnaire, requester, council,
 * procedure, and exam, material and sample fields. getTag returns each name unchanged.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

public enum DBCamposEnvioLote {

	TAG_RECEBE_ATENDIMENTO("diag:RecebeAtendimento"),
	TAG_ATENDIMENTO("diag:atendimento"),
	TAG_CONSULTA_STATUS_ATENDIMENTO("diag:ConsultaStatusAtendimento"),
	TAG_REQUEST("diag:request"),
	TAG_CODIGO_APOIADO("diag:CodigoApoiado"),
	TAG_CODIGO_SENHA_INTEGRACAO("diag:CodigoSenhaIntegracao"),
	TAG_PEDIDO("diag:Pedido"),
	
	/**
	 * From here to TAG_POSTO_COLETA the names cover patient fields such as name, sex, CPF and
	 * national health card.
	 */
	TAG_NUMERO_ATENDIMENTO_APOIADO("diag:NumeroAtendimentoApoiado"),
	TAG_LISTA_PACIENTE_APOIADO("diag:ListaPacienteApoiado"),
	TAG_RG_PACIENTE_APOIADO("diag:RGPacienteApoiado"),
	TAG_NOME_PACIENTE("diag:NomePaciente"),
	TAG_SEXO_PACIENTE("diag:SexoPaciente"),
	TAG_DATA_HORA_PACIENTE("diag:DataHoraPaciente"),
	TAG_NUMERO_CPF("diag:NumeroCPF"),
	TAG_NUMERO_CARTAO_NACIONAL_SAUDE("diag:NumeroCartaoNacionalSaude"),
	TAG_NUMERO_ATENDIMENTO_DB_RESERVA("diag:NumeroAtendimentoDBReserva"),
	TAG_CODIGO_PRIORIDADE("diag:CodigoPrioridade"),
	TAG_DESCRICAO_DADOS_CLINICOS("diag:DescricaoDadosClinicos"),
	TAG_DESCRICAO_MEDICAMENTOS("diag:DescricaoMedicamentos"),
	TAG_ALTURA("diag:Altura"),
	TAG_PESO("diag:Peso"),
	TAG_USO_APOIADO("diag:UsoApoiado"),
	TAG_POSTO_COLETA("diag:PostoColeta"),
	
	/**
	 * The questionnaire, requester and procedure groups each pair a diag:Lista element with a
	 * ct_..._v2 element name.
	 */
	TAG_LISTA_QUESTIONARIO("diag:ListaQuestionarios"),
	TAG_CT_QUESTIONARIO_V2("diag:ct_Questionario_v2"),
	TAG_CODIGO_PERGUNTA_QUESTIONARIO("diag:CodigoPerguntaQuestionario"),
	TAG_RESPOSTA_QUESTIONARIO("diag:RespostaQuestionario"),
	
	TAG_LISTA_SOLICITANTE("diag:ListaSolicitante"),
	TAG_CT_SOLICITANTE_V2("diag:ct_Solicitante_v2"),
	TAG_NOME_SOLICITANTE("diag:NomeSolicitante"),
	
	TAG_CODIGO_CONSELHO("diag:CodigoConselho"),
	TAG_CODIGO_UF_CONSELHO_SOLICITANTE("diag:CodigoUFConselhoSolicitante"),
	TAG_CODIGO_CONSELHO_SOLICITANTE("diag:CodigoConselhoSolicitante"),
	
	TAG_LISTA_PROCEDIMENTO("diag:ListaProcedimento"),
	TAG_CT_PROCEDIMENTO_V2("diag:ct_Procedimento_v2"),
	
	TAG_CODIGO_EXAME_DB("diag:CodigoExameDB"),
	TAG_DESCRICAO_REGIAO_COLETA("diag:DescricaoRegiaoColeta"),
	TAG_VOLUME_URINARIO("diag:VolumeUrinario"),
	
	/**
	 * Constant names and tag strings do not always match letter for letter, so code must read the
	 * element name through getTag and not from name().
	 */
	TAG_IDENTIDICACAO_EXAME_APOIADO("diag:IdentificacaoExameApoiado"),
	TAG_MATERIAL_APOIADO("diag:MaterialApoiado"),
	TAG_DESCRICAO_MATERIAL_APOIADO("diag:DescricaoMaterialApoiado"),
	TAG_DESCRICAO_EXAME_APOIADO("diag:DescricaoExameApoiado"),
	TAG_CODIGO_MPP("diag:CodigoMPP"),
	TAG_AMOSTRAS("diag:Amostras"),
	TAG_AMOSTRAS_COLETA_V2("diag:ct_AmostraColeta_v2"),
	TAG_NUMERO_AMOSTRAS("diag:NumeroAmostra"),
	TAG_MEIO_COLETA("diag:MeioColeta");
	
	/**
	 * Set once by the constructor and only read by getTag.
	 */
	private String tag;
	
	private DBCamposEnvioLote(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}


}
