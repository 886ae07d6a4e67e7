/*
 * Lists the unprefixed element names read from DB lab responses. They cover the v2 and v3 result
 * containers and the patient and attendance identifiers. They also cover procedure, parameter and
 * image result fields, pending-order structures, and the status and report-link fields. Each
 * constant only stores its name, which getTag exposes.
 */
package evtevex.laboratorio.util.parsers.db2;

public enum DBCamposRetornoLaudoAtendimento {

	TAG_RESULTADO_V2("ct_Resultado_v2"),
	TAG_NUMERO_ATENDIMENTO_APOIADO("NumeroAtendimentoApoiado"),
	TAG_NUMERO_ATENDIMENTO_DB("NumeroAtendimentoDB"),
	TAG_NUMERO_CPF("NumeroCPF"),
	TAG_PESO("Peso"),
	TAG_RG_PACIENTE_APOIOADO("RGPacienteApoiado"),
	TAG_RG_PACIENTE_DB("RGPacienteDB"),
	TAG_RESULTADO_PROCEDIMENTOS_V2("ct_ResultadoProcedimentos_v2"),
	TAG_RESULTADO_TEXTO_V2("ct_ResultadoTexto_v2"),
	TAG_CODIGO_EXAME_DB("CodigoExameDB"),
	TAG_MATERIAL_EXAME("Material"),
	TAG_VERSAO_LAUDO("VersaoLaudo"),
	TAG_DESCRICAO_METODOLOGIA("DescricaoMetodologia"),
	TAG_DESCRICAO_REGIAO_COLETA("DescricaoRegiaoColeta"),
	TAG_DATA_HORA_LIBERACAO_CLINICA("DataHoraLiberacaoClinica"),
	TAG_NOME_LIBERADOR_CLINICO("NomeLiberadorClinico"),
	TAG_OBSERVACAO_1("Observacao1"),
	TAG_OBSERVACAO_2("Observacao2"),
	TAG_OBSERVACAO_3("Observacao3"),
	TAG_OBSERVACAO_4("Observacao4"),
	TAG_OBSERVACAO_5("Observacao5"),
	TAG_UNIDADE_RESPONSAVEL("UnidadeResponsavel"),

	// Versao 3
	TAG_RESULTADO_V3("ct_Resultado_v3"),
	TAG_RESULTADO_PROCEDIMENTOS_V3("ct_ResultadoProcedimentos_v3"),
	TAG_RESULTADO_TEXTO_V3("ct_ResultadoTexto_v3"),
	TAG_RESULTADO_IMAGEM_V3("ct_ResultadoImagem_v3"),

	TAG_CODIGO_PARAMETRO_DB("CodigoParametroDB"),
	TAG_DESCRICAO_PARAMETRO_DB("DescricaoParametroDB"),
	TAG_VALOR_RESULTADO("ValorResultado"),
	TAG_UNIDADE_MEDIDA("UnidadeMedida"),
	TAG_VALOR_REFERENCIA("ValorReferencia"),

	// Campos da imagem
	TAG_LISTA_RESULTADO_IMAGEM("ListaResultadoImagem"),
	TAG_VALOR_RESULTADO_IMAGEM("ValorResultadoImagem"),

	// Versao 2
	TAG_RESULTADO_IMAGEM_V2("ct_ResultadoImagem_v2"),

	TAG_PEDIDOS_MMP_V2("ct_PedidoMPP_v2"),
	TAG_PEDIDOS_MMP_V3("ct_PedidoMPP_v3"),

	TAG_NOME_PACIENTE("NomePaciente"),
	TAG_DATA_HORA_PEDIDO("DataHoraPedido"),

	TAG_PROCEDIMENTO_MMP_V2("ct_ProcedimentoMPP_v2"),
	TAG_SEQUENCIA_EXAME_DB("SequenciaExameDB"),
	TAG_STATUS("Status"),
	TAG_LINK_LAUDO("LinkLaudo");

	private String tag;

	DBCamposRetornoLaudoAtendimento(String tag) {
		this.tag = tag;
	}

	/**
	 * This enum does not override toString, unlike DBCamposEnvioLaudoAtendimento. Concatenating a
	 * constant therefore gives its constant name, such as TAG_PESO rather than Peso, so the
	 * element name has to come from getTag.
	 */
	public String getTag() {
		return this.tag;
	}
}
