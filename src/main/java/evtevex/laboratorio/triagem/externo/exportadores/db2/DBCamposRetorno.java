/*
 * Holds the element names read from the web service response, without the diag: prefix that the
 * request enums use. They cover order confirmation, samples and labels, batch status, integration
 * errors, procedure status and exception details. getTag returns each name unchanged.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

public enum DBCamposRetorno {

	TAG_CONFIRMACAO_PEDIDO("ConfirmacaoPedidov2"),
	TAG_NUMERO_ATENDIMENTO_APOIADO("NumeroAtendimentoApoiado"),
	TAG_NUMERO_ATENDIMENTO_DB("NumeroAtendimentoDB"),
	TAG_AMOSTRAS("Amostras"),
	TAG_AMOSTRA_ETIQUETA("ct_AmostraEtiqueta_v2"),
	TAG_NUMERO_AMOSTRA("NumeroAmostra"),
	
	TAG_EXAMES("Exames"),
	
	TAG_CONTADOR_AMOSTRA("ContadorAmostra"),
	TAG_RG_PACIENTE("RGPacienteDB"),
	TAG_NOME_PACIENTE("NomePaciente"),
	TAG_MEIO_COLETA("MeioColeta"),
	TAG_GRUPO_INTERFACE("GrupoInterface"),
	TAG_MATERIAL("Material"),
	TAG_REGIAO_COLETA("RegiaoColeta"),
	TAG_VOLUME("Volume"),
	TAG_PRIORIDADE("Prioridade"),
	TAG_TIPO_CODIGO_BARRAS("TipoCodigoBarras"),
	TAG_CODIGO_INSTRUMENTO("CodigoInstrumento"),
	TAG_ORIGEM("Origem"),
	TAG_FLAG_AMOSTRA_MAE("FlagAmostraMae"),
	TAG_TEXTO_AMOSTRA_MAE("TextoAmostraMae"),
	
	TAG_DATA_SISTEMA("DataSistema"),
	TAG_ETIQUETA_AMOSTRA("EtiquetaAmostra"),
	TAG_CONFIRMACAO_PEDIDO_ETIQUETA_V2("ct_ConfirmacaoPedidoEtiqueta_v2"),
	TAG_STATUS_CONFIRMACAO("Status"),
	
	TAG_PEDIDOS("Pedidos"),
	TAG_STATUSLOTE_V2("ct_StatusLote_v2"),
	
	TAG_ERRO_STATUS_LOTE_PEDIDO_V2("ct_StatusLotePedido_v2"),
	
	TAG_ERROS_PROCEDIMENTOS("ErrosProcedimentos"),
	TAG_ERRO_CT_CONFIRMACAO_PROCEDIMENTO_V2("ct_ConfirmacaoProcedimento_v2"),
	TAG_ERRO_INTEGRACAO("ErroIntegracao"),
	/**
	 * TAG_ERRO_CT_ERRO_INTEGRACAO_V2 and TAG_CT_ERRO_INTEGRACAO_V2 carry the same tag, so either
	 * constant names the same element.
	 */
	TAG_ERRO_CT_ERRO_INTEGRACAO_V2("ct_ErroIntegracao_v2"),
	TAG_ERRO_PEDIDO("ErroPedido"),
	TAG_CT_ERRO_INTEGRACAO_V2("ct_ErroIntegracao_v2"),
	TAG_ERRO_INTEGRACAO_CODIGO("Codigo"),
	TAG_ERRO_INTEGRACAO_DESCRICAO("Descricao"),


	/**
	 * Same tag as TAG_ERRO_STATUS_LOTE_PEDIDO_V2, so both constants resolve to
	 * ct_StatusLotePedido_v2.
	 */
	TAG_ERRO_STATUS_PEDIDO_V2("ct_StatusLotePedido_v2"),
	TAG_ERRO_CODIGO_EXAME_DB("CodigoExameDB"),
	
	TAG_LISTA_PROCEDIMENTOS("ListaProcedimento"),
	TAG_STATUS_PRODUCAO("StatusProducao"),
	
	TAG_PROCEDIMENTOS("Procedimentos"),
	TAG_DADOS_STATUS_PROCEDIMETNOS_V1("ct_DadosStatusProcedimento_v1"),
	TAG_TIPO_MPP("TipoMPP"),
	
	/**
	 * The last group names the elements of an exception report: detail, message and inner
	 * exception.
	 */
	TAG_EXCEPTION_DETAIL("ExceptionDetail"),
	TAG_MESSAGE("Message"),
	TAG_INNER_EXCEPTION("InnerException");
	
	
	
	/**
	 * Set only by the constructor; getTag is its only reader.
	 */
	private String tag;
	
	
	
	private DBCamposRetorno(String tag) {
		this.tag = tag;
	}



	public String getTag() {
		return tag;
	}
	
	
	
}
