package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import java.util.HashMap;

/**
 * Report form for "promessas". Most fields below are filter keys, on-screen labels, or database
 * columns; label arrays and column arrays are paired by position.
 */
public class RelatorioPromessas extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Static, so every instance of this report shares one map.
	 */
	private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();

	/**
	 * Static and not final. It starts empty and is shared by every instance, like the map above.
	 */
	private static String LIGACOES = "";

	/**
	 * These three keys are static. The other filter keys below are per-instance constants.
	 */
	private static final String SEXO = "filtroSexo";

	private static final String IDADE_FINAL = "filtroIdadeFinal";

	private static final String IDADE_INICIAL = "filtroIdadeInicial";

	/**
	 * Sort options. The index of the chosen label is what identifies the ordering, so inserting an
	 * entry shifts every later option.
	 */
	private final String ordem[] = new String[] { "Código", "Data + Hora", "Paciente", "Entrega",
	      "Setor" };

	/**
	 * Not final, unlike the neighbouring arrays, so it can be replaced after construction.
	 */
	private String[] ordemPlanilhaExames = new String[] { "Cód. Requisição", "Paciente",
	      "Set+Exm+Nome", "Set+Exm+Req" };

	/**
	 * The first label comes from getTituloVariavel(). That call runs during field initialisation,
	 * before the constructor body, so its result cannot depend on anything the constructor sets.
	 */
	private final String[] ordemPlanilhaExamesPacientes = new String[] { "Cód. " + getTituloVariavel(),
	      "Nome", "Set+Req+Pac+Ex.", "Set+Req+Exm", "Set+Req+Pg.", "Set+Req+Adic" };

	private final String[] requisicoesParciais = new String[] { "Todas", "Parciais", "Completas" };

	/**
	 * Labels for the date field selector. They map by index onto campoDataBanco.
	 */
	private final String[] campoData = new String[] {"Requisição", "Entrega", "Coleta",
	      "Conferência" };

	/**
	 * The first four columns line up with campoData: Requisição to a.req_data, Entrega to
	 * b.exr_dataentregaprev, Coleta to b.exr_datamaterial, Conferência to b.exr_dataassina. The
	 * fifth entry, a.req_hora, has no label in campoData.
	 */
	private final String[] campoDataBanco = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_hora" };

	/**
	 * Date choices for the exam report types. Requisição is not among them, so index 0 here means
	 * Entrega, not Requisição.
	 */
	private final String[] campoDataTipoExames = new String[] { "Entrega", "Coleta",
	      "Conferência" };

	/**
	 * Same length and order as campoDataTipoExames. For example, index 2 (Conferência) selects
	 * b.exr_dataassina.
	 */
	private final String[] campoDataBancoTipoExames = new String[] { "b.exr_dataentregaprev",
	      "b.exr_datamaterial", "b.exr_dataassina" };

	/**
	 * Pairs with campoDataAlimentosBancoSetor. Recebimento, at index 4, maps to
	 * a.req_datarecebimentoproduto.
	 */
	private final String[] campoDataAlimentosSetor = new String[] { "Requisição", "Entrega",
	      "Coleta", "Conferência", "Recebimento" };

	/**
	 * Same as campoDataAlimentosSetor plus Clonagem at index 5. It pairs with
	 * campoDataAlimentosBanco.
	 */
	private final String[] campoDataAlimentos = new String[] { "Requisição", "Entrega",
	      "Coleta", "Conferência", "Recebimento", "Clonagem" };

	private final String[] campoDataAlimentosBancoSetor = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_datarecebimentoproduto" };

	/**
	 * Clonagem, at index 5, reads rlog.rlo_datahora. That is the only column here taken from the
	 * rlog alias.
	 */
	private final String[] campoDataAlimentosBanco = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_datarecebimentoproduto", "rlog.rlo_datahora" };

	/**
	 * Time columns for the two date columns that have a separate time field: a.req_hora goes with
	 * a.req_data, and a.req_horarecebimentoproduto goes with a.req_datarecebimentoproduto.
	 */
	private final String[] campoHoraAlimentosBanco = new String[] { "a.req_hora",
		      "a.req_horarecebimentoproduto" };

	/**
	 * Index 0 is "Todas". Every later entry is the label Tipos builds for one situation code, so a
	 * selected index n maps to the (n-1)th code in this list. The order of the codes therefore
	 * must not change.
	 */
	private String[] situacao = new String[] { "Todas",
	      Tipos.tipoSituacaoExame(""),
	      Tipos.tipoSituacaoExame("T"),
	      Tipos.tipoSituacaoExame("F"),
	      Tipos.tipoSituacaoExame("R"),
	      Tipos.tipoSituacaoExame("L"),
	      Tipos.tipoSituacaoExame("C"),
	      Tipos.tipoSituacaoExame("O"),
	      Tipos.tipoSituacaoExame("I"),
	      Tipos.tipoSituacaoExame("E"),
	      Tipos.tipoSituacaoExame("A"),
	      Tipos.tipoSituacaoExame("P") };

	private final String FILTRO_FILIAL = "filtroFilial";

	private final String FILTRO_SITUACAO = "filtroSituacao";

	private final String FILTRO_DESTINO = "filtroDestino";

	private final String FILTRO_COLETA = "filtroColeta";

	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

	private final String FILTRO_DATA_FINAL = "filtroDataFinal";

	private final String FILTRO_CONVENIO = "filtroConvenio";

	private final String FILTRO_MEDICO = "filtroMedico";

	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";

	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";

	private final String FILTRO_EXAME = "filtroExame";

	private final String FILTRO_MATERIAL_COLETA = "filtroMaterialColeta";

	private final String FILTRO_SETOR = "filtroSetor";

	private final String FILTRO_URGENTE = "filtroUrgente";

	private final String FILTRO_AGRUPAR_DATAS = "filtroAgruparDatas";

	private final String FILTRO_TIPO_ENTREGA_REQUISICAO = "filtroTipoEntregaRequisicao";

	/**
	 * FILTRO_ORDEM and FILTRO_ORDEM_PLANILHA_EXAMES hold the same key, "ordemRelatorio", so both
	 * refer to one report parameter.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";

	private final String FILTRO_ORDEM_PLANILHA_EXAMES = "ordemRelatorio";

	private final String FILTRO_INTERVALO_HORA = "intervaloHora";

	private final String FILTRO_INTERFACE = "filtroInterface";

	private final String FILTRO_CAMPO_DATA = "filtroCampoData";

	private final String FILTRO_MOSTRAR_RESULTADOS = "filtroResultados";

	private final String FILTRO_PACIENTE = "filtroPaciente";

	private final String FILTRO_CONSIDERAR_MAPA = "filtroConsiderarMapa";

	private final String FILTRO_IGNORAR_SETOR_PADRAO = "filtroIgnorarSetorPadrao";

	private final String FILTRO_CONSIDERAR_EXAME_PACOTE = "filtroConsiderarExamePacote";

	private final String FILTRO_APENAS_CLONADAS = "filtroRequisicoesClonadas";

	private final String FILTRO_REQUISICAO = "filtroRequisicao";

	private final String ORDEM_POR_FILIAL = "ordemPorFilial";

	private final String INCLUIR_AVISAR = "filtroIncluirAvisar";

	private final String RESULTADO_CRITICO = "filtroResultadoCritico";

	private final String FILTRO_CONSIDERAR_RESPOSTAS = "filtroConsiderarRespostas";

	private final String FILTRO_LAB_EXTERNO = "labexterno";

	/**
	 * Report type codes, numbered 1 to 5. tipoRelatorio holds one of them.
	 */
	public static final int TIPO_REQUISICAO = 1;

	public static final int TIPO_EXAMES = 2;

	public static final int TIPO_PLANILHA = 3;

	public static final int TIPO_PLANILHAEXAMES_SETOR = 4;

	public static final int TIPO_PLANILHAEXAMES_PACIENTE = 5;

	/**
	 * Final, so every constructor must assign it exactly once.
	 */
	private final String parametrosPromessa;

	/**
	 * Starts as the requisition report until another type is set.
	 */
	private int tipoRelatorio = TIPO_REQUISICAO;

	/**
	 * Public and not final. The CAMPOS_FILIAL entries come first, then the requisition, patient,
	 * destination, collection, sector, insurer, doctor, user, exam and product fields. Both
	 * ...ResponsavelRequisicao and ...ResponsavelRequisicao_ appear as separate names.
	 */
	public String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
		new String[] { "medicamentosRequisicao", "codigoFilialCodigoRequisicao", "codigoRequisicao", "dataRequisicao",
	      "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
	      "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao", "totalRequisicao",
	      "horaEntregaRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
	      "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao", "avisarPacienteRequisicao",
	      "senhaWebRequisicao", "titularRequisicao", "alturaRequisicao", "pesoRequisicao", "valorAcrescimoRequisicao",
	      "percentualAcrescimoRequisicao", "valorDescontoRequisicao", "percentualDescontoRequisicao",
	      "coletadoRequisicao", "dataAberturaRequisicao", "neonatoRequisicao", "validadeGuiaRequisicao",
	      "guiaRequisicao", "situacaoExameRequisicao", "entregueParaExameRequisicao", "dataAssinaturaExameRequisicao",
	      "dataDigitacaoExameRequisicao", "dataColetaExameRequisicao", "dataEntregueExameRequisicao",
	      "dataImpressaoExameRequisicao", "dataFaturaExameRequisicao", "urgenteExameRequisicao",
	      "avisarPacienteExameRequisicao", "valorTotalExameRequisicao", "imprimirSeparadoRequisicao",
	      "valorFaturarExameRequisicao", "valorExameExameRequisicao", "valorCHExameExameRequisicao",
	      "materialExternoExameRequisicao", "dataEntregaExameRequisicao", "interfaceadoExameRequisicao",
	      "loteReagenteExameRequisicao", "quantidadeReagenteExameRequisicao", "valorCHExameRequisicao",
	      "valorMaterialExameRequisicao", "valorPagoBalcaoExameRequisicao", "dataImpressaoMapaExameRequisicao",
	      "codigoAutorizacaoExameRequisicao", "dataInsercaoExameRequisicao", "observacaoExameRequisicao",
	      "dataCortesiaExameRequisicao", "serialReagenteExameRequisicao", "autorizarExameRequisicao",
	      "tempoJejumExameRequisicao", "descricaoMaterialInformadoExameRequisicao", "complementoDestinoRequisicao",
	      "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "codigoCopiaRequisicao",
	      "codigoRequisicaoComCodigoExame", "codigoPaciente", "nomePaciente", "nomeSocialPaciente",
	      "dataNascimentoPaciente", "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente", "fatorrhPaciente",
	      "fatorduPaciente", "corPaciente", "observacaoPaciente", "dadosClinicosPaciente", "pesoPaciente",
	      "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente", "profissaoPaciente",
	      "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente",
	      "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente", "faxPaciente",
	      "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente",
	      "enderecoPaciente", "emailPaciente", "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente",
	      "contatoPaciente", "maePaciente", "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente",
	      "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoUsuarioRequisicao",
	      "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao",
	      "codigoDestino", "descricaoDestino", "impressoraDestino", "naoImprimirDestino", "cepDestino",
	      "complementoDestino", "enderecoDestino", "foneDestino", "enviarWebDestino", "codigoCidadeDestino",
	      "descricaoCidadeDestino", "estadoCidadeDestino", "codigoBairrodestino", "descricaoBairrodestino",
	      "codigoColeta", "descricaoColeta", "cepColeta", "complementoColeta", "enderecoColeta", "foneColeta",
	      "codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta", "codigoBairroColeta",
	      "descricaoBairroColeta", "codigoSetor", "descricaoSetor", "responsavelSetor", "siglaSetor", "corSetor",
	      "codigoUsuarioSetor", "nomeUsuarioSetor", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
	      "cnpjConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio",
	      "multaConvenio", "moraConvenio", "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio",
	      "viasFaturaConvenio", "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio",
	      "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
	      "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio",
	      "cepConvenio", "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio",
	      "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio",
	      "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio",
	      "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio",
	      "proibidoWebConvenio", "obrigaValidadeGuiaConvenio", "percentualAcrescimoConvenio", "obrigaGuiaConvenio",
	      "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoPrioridade",
	      "descricaoPrioridade", "codigoTabela", "descricaoTabela", "valorCHTabela", "moedaTabela",
	      "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoBairroConvenio",
	      "descricaoBairroConvenio", "codigoModelo", "descricaoModelo", "crmMedico", "conselhoMedico", "ufMedico",
	      "nomeMedico", "abreviaturaMedico", "tipoMedico", "comissaoMedico", "cepMedico",
	      "complementoMedico", "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico",
	      "siteMedico", "senhaWebMedico", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
	      "codigoBairroMedico", "descricaoBairroMedico", "codigoUsuarioAssina", "nomeUsuarioAssina",
	      "codigoUsuarioDigitador", "nomeUsuarioDigitador", "codigoUsuarioMaterial", "nomeUsuarioMaterial",
	      "codigoUsuarioFatura", "nomeUsuarioFatura", "codigoUsuarioEntrega", "nomeUsuarioEntrega",
	      "codigoUsuarioImpressao", "nomeUsuarioImpressao", "codigoUsuarioExame", "nomeUsuarioExame",
	      "codigoUsuarioMapa", "nomeUsuarioMapa", "codigoUsuarioCortesia", "nomeUsuarioCortesia", "codigoExame",
	      "descricaoExame", "sexoExame", "horaEntradaExame", "horaSaidaExame", "filtroPesquisaExame", "proibidoExame",
	      "idadeMaximaExame", "idadeMinimaExame", "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame",
	      "quantidadeAmostrasExame", "padraoExame", "ordemExame", "paginaExame", "codigoCBHPMExame", "codigoAMBExame",
	      "solicitarJejumExame", "solicitarTempoDiureseExame", "solicitarMedicamentoExame", "marcarExternoExame",
	      "codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoPrazoEntrega",
	      "descricaoPrazoEntrega", "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega",
		  "rotinaPrazoEntrega", "codigoMetodologia", "descricaoMetodologia", "solicitarDUMExame", "codigoEstacao",
		  "descricaoEstacao", "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "numeroEnderecoConvenio", 
		  "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico", "tipoLogradouroPaciente", "tipoLogradouroCobrancaPaciente", 
		  "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico", "coletaIncorreta",
		  "motivoColetaIncorreta", "usuarioColetaIncorreta", "procedenciaRequisicao", "cartaoSUSRequisicao", "cartaoSUSPaciente", 
		  "fornecedorRequisicao", "dataRecebimentoProdutoRequisicao", "resultadoCritico", "generoPaciente", "descricaoProdutoRequisicao",
		  "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao",
		  "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
		  "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
		  "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao",
		  "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao_", "cargoResponsavelRequisicao_",
		  "foneResponsavelRequisicao_", "emailResponsavelRequisicao_", "nomeResponsavelRequisicao", "cargoResponsavelRequisicao",
		  "foneResponsavelRequisicao", "emailResponsavelRequisicao", "descricaoEmbalagemProdutoRequisicao", "localColetaProdutoRequisicao", "codigoBairroCobrancaPaciente",
		  "descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente", "razaoSocialPaciente", 
		  "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente",	"sifPaciente", "enderecoCobrancaPaciente", "complementoCobrancaPaciente", 
		  "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "valorCHExameRequisicaoOriginal", "valorCHExameExameRequisicaoOriginal", 
		  "totalTaxaRequisicao", "multiguiasRequisicao", "codigoIPMExameRequisicao"});

	/**
	 * Extra fields that are outside campos.
	 */
	private String[] camposTipoPlanilha = new String[] { "periodoGestacionalRequisicao", "numeroSolicitacaoProdutoRequisicao" };
	
	/**
	 * Final, so it must be assigned in every constructor.
	 */
	private final CheckItemFiltro filtroFilial;
}
