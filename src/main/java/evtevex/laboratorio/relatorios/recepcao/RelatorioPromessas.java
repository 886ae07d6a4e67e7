/*
 * Builds and prints five related laboratory listings from one filter screen: delivery promises by
 * requisition (type 1) or by exam (type 2), a results sheet (type 3), and exam sheets by sector
 * (type 4) or by patient or client (type 5). The constructor registers only the filters that apply
 * to the chosen type and then restores the filter saved for that type. imprimirPressionado maps
 * report field names to SQL expressions, assembles joins, conditions, grouping and ordering, and
 * keeps only the fields the stored layout uses. It converts each row into display values, hands
 * the grid to the report generator and saves the filter for the next opening.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import java.util.HashMap;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.cadastro.ConfiguradorResultadoTexto;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.ModeloGridTable;
import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Date;

/**
 * The screen is its own print listener: the base screen calls imprimirPressionado when the user
 * prints. The early exits in that method re-enable the print button themselves, while a successful
 * print re-enables it only when the preview's close action runs.
 */
public class RelatorioPromessas extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Static and reassigned on every print to the full map from report field name to SQL
	 * expression. Because it is static, all open instances of this screen share it whatever their
	 * type, and the latest print overwrites it.
	 */
	private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();

	/**
	 * Static text of everything after the select list (from, joins, where, group by and order by)
	 * built by the latest print. It is shared by all instances and replaced on each print before
	 * the final query is assembled.
	 */
	private static String LIGACOES = "";

	/**
	 * Name of the sex combo registered by addFiltroIdadeSexo. The code passes the same literal
	 * string directly, so changing this constant alone does not rename the filter.
	 */
	private static final String SEXO = "filtroSexo";

	/**
	 * Name of the final age filter; getFiltroIdade is called with the literal text, not with this
	 * constant.
	 */
	private static final String IDADE_FINAL = "filtroIdadeFinal";

	/**
	 * Name of the initial age filter, read back as a RetornoFiltroIdade holding the number and its
	 * unit identifier.
	 */
	private static final String IDADE_INICIAL = "filtroIdadeInicial";

	/**
	 * Sort choices for types 1 to 3. imprimirPressionado compares the selected text with indexes 1
	 * to 4 (data and hora, paciente, entrega, setor), and any other text, 'Código' included, falls
	 * to the default sort by requisition code and patient name.
	 */
	private final String ordem[] = new String[] { "Código", "Data + Hora", "Paciente", "Entrega",
	      "Setor" };

	/**
	 * Sort choices shared by the sheet-style combo. The constructor replaces this list with five
	 * entries for type 1, adding 'Data Entrega' at index 4, and with seven entries for type 4,
	 * whose indexes 0 to 6 each select one order by clause of the sector sheet.
	 */
	private String[] ordemPlanilhaExames = new String[] { "Cód. Requisição", "Paciente",
	      "Set+Exm+Nome", "Set+Exm+Req" };

	/**
	 * Sort choices for type 5, matched by index 0 to 5 in the order by. The first label reads
	 * 'Cód. Cliente' or 'Cód. Paciente' according to getTituloVariavel, which runs during field
	 * initialisation and reads only the static filial type.
	 */
	private final String[] ordemPlanilhaExamesPacientes = new String[] { "Cód. " + getTituloVariavel(),
	      "Nome", "Set+Req+Pac+Ex.", "Set+Req+Exm", "Set+Req+Pg.", "Set+Req+Adic" };

	/**
	 * Entregas combo: index 1 keeps requisitions with req_imprimirseparado true, index 2 keeps
	 * false or null, and index 0 adds no condition.
	 */
	private final String[] requisicoesParciais = new String[] { "Todas", "Parciais", "Completas" };

	/**
	 * Campo Data labels for type 3, and for type 5 outside alimentos filiais. The label at index i
	 * selects the column at the same index of campoDataBanco.
	 */
	private final String[] campoData = new String[] {"Requisição", "Entrega", "Coleta",
	      "Conferência" };

	/**
	 * Date columns aligned with campoData. The fifth entry, a.req_hora, has no label; it is the
	 * time column paired with the requisition date (index 0) when hours are filtered without the
	 * interval option.
	 */
	private final String[] campoDataBanco = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_hora" };

	/**
	 * Type 2 labels. Index i matches campoDataBancoTipoExames[i]; the first entry is also the
	 * promised delivery that type 2 uses when the index is below 1.
	 */
	private final String[] campoDataTipoExames = new String[] { "Entrega", "Coleta",
	      "Conferência" };

	/**
	 * All three are exam-level timestamps, so the same column is cast to date for the day limits
	 * and to time for the hour limits.
	 */
	private final String[] campoDataBancoTipoExames = new String[] { "b.exr_dataentregaprev",
	      "b.exr_datamaterial", "b.exr_dataassina" };

	/**
	 * Type 4 labels, aligned index by index with campoDataAlimentosBancoSetor.
	 */
	private final String[] campoDataAlimentosSetor = new String[] { "Requisição", "Entrega",
	      "Coleta", "Conferência", "Recebimento" };

	/**
	 * Type 5 labels in alimentos filiais. 'Recebimento' and 'Requisição' pair a date column with a
	 * separate time column, and 'Clonagem' reads the requisition log, which is joined only in that
	 * case.
	 */
	private final String[] campoDataAlimentos = new String[] { "Requisição", "Entrega",
	      "Coleta", "Conferência", "Recebimento", "Clonagem" };

	/**
	 * Columns for the type 4 Campo Data combo, index i for label i of campoDataAlimentosSetor.
	 */
	private final String[] campoDataAlimentosBancoSetor = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_datarecebimentoproduto" };

	/**
	 * Columns for the type 5 alimentos combo. rlog.rlo_datahora (index 5) exists in the query only
	 * because the requisicaolog join is added for type 5 in alimentos filiais.
	 */
	private final String[] campoDataAlimentosBanco = new String[] { "a.req_data",
	      "b.exr_dataentregaprev", "b.exr_datamaterial",
	      "b.exr_dataassina", "a.req_datarecebimentoproduto", "rlog.rlo_datahora" };

	/**
	 * Time columns for the two alimentos choices that keep date and time apart: index 0 pairs with
	 * 'Requisição' and index 1 with 'Recebimento'.
	 */
	private final String[] campoHoraAlimentosBanco = new String[] { "a.req_hora",
		      "a.req_horarecebimentoproduto" };

	/**
	 * Index 0 is 'Todas' and indexes 1 to 11 are the descriptions Tipos gives for the codes '', T,
	 * F, R, L, C, O, I, E, A and P. imprimirPressionado turns the chosen description back into a
	 * code by this same index, so the order cannot change without changing that chain. Type 4
	 * replaces the array with listaSituacoes, which lacks 'Todas'.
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

	/**
	 * Names of the filter widgets. The constructor and imprimirPressionado pass the literal
	 * strings instead of these constants, so a rename has to be made at every literal.
	 */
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

	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * Same text as FILTRO_ORDEM: both sort combos of this screen are registered under
	 * 'ordemRelatorio'.
	 */
	private final String FILTRO_ORDEM_PLANILHA_EXAMES = "ordemRelatorio";

	/**
	 * Name of the 'Intervalo de Hora' check. When it is set, date and hour are combined into one
	 * instant, and printing requires all four date and hour fields.
	 */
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

	/**
	 * Name of the external-laboratory filter. Unlike the others it has no 'filtro' prefix, and the
	 * constructor and the saved filter tag both use the bare text 'labexterno'.
	 */
	private final String FILTRO_LAB_EXTERNO = "labexterno";

	/**
	 * Report types accepted by the constructor. The code compares tipoRelatorio with the bare
	 * numbers 1 to 5 rather than with these constants.
	 */
	public static final int TIPO_REQUISICAO = 1;

	public static final int TIPO_EXAMES = 2;

	public static final int TIPO_PLANILHA = 3;

	public static final int TIPO_PLANILHAEXAMES_SETOR = 4;

	public static final int TIPO_PLANILHAEXAMES_PACIENTE = 5;

	/**
	 * User-parameter key holding the saved filter, suffixed with the type; for example type 3
	 * reads and writes 'RelatorioPromessa.ultimoFiltro3'. When that key is empty, the constructor
	 * falls back to the key without a suffix.
	 */
	private final String parametrosPromessa;

	/**
	 * Chosen once in the constructor and read by almost every method to pick filters, joins,
	 * fields and sort order.
	 */
	private int tipoRelatorio = TIPO_REQUISICAO;

	/**
	 * Report field names offered to the layout configurator through setCamposConfigurador,
	 * starting with the filial fields of Constantes. The constructor appends type-specific names.
	 * imprimirPressionado resolves each name used by a layout against the expression map it
	 * builds, so a new field is normally added both here and to that map.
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
	 * Extra field names appended only for the type 3 results sheet.
	 */
	private String[] camposTipoPlanilha = new String[] { "periodoGestacionalRequisicao", "numeroSolicitacaoProdutoRequisicao" };
	
	/**
	 * Handle to the filial lookup, kept so that getFiltroFiliaisSelecionadas can read the current
	 * selection when the patient lookup of type 3 opens.
	 */
	private final CheckItemFiltro filtroFilial;


    /**
     * Configures the screen for tipoRelatorio (1 to 5): the title bar, the field names the layout
     * may use, the filters that apply to this type, and then the saved filter. A few checks are
     * registered after the restore, so they open unchecked.
     */
    public RelatorioPromessas(int tipoRelatorio) {

        setName("RelatorioPromessas");
        this.tipoRelatorio = tipoRelatorio;
        // The key depends on the type, so each of the five screens keeps its own last filter.
        this.parametrosPromessa = "RelatorioPromessa.ultimoFiltro" + tipoRelatorio;
        if (this.tipoRelatorio == 1) {
            montaBarraDescricao("Relatório de promessa de entrega por requisição", "Listagem das requisições com data de entrega no período",
                    "relatorios/rel_promessa.jpg");
            // Type 1 adds 'Data Entrega' at index 4. The type 1 order by turns that choice into
            // the requisition's delivery date and time, followed by ASC.
            ordemPlanilhaExames = new String[]{"Cód. Requisição", "Paciente", "Set+Exm+Nome", "Set+Exm+Req", "Data Entrega"};
        } else if (this.tipoRelatorio == 2) {
            montaBarraDescricao("Relatório de promessa de entrega por exame", "Listagem dos exames com data de entrega no período",
                    "relatorios/rel_promessa_exame.jpg");
        } else if (this.tipoRelatorio == 3) {
            montaBarraDescricao("Planilha de resultados", "Planilha de resultados dos exames",
                    "relatorios/rel_planilha_resultado.jpg");
            // Type 3 adds the gestational period and the product request number, both selected
            // only for this type.
            campos = ArraysUtil.concatenar(campos, camposTipoPlanilha);
            if (isFilialAlimentos()) {
                // Alimentos filiais also get the product collection date, mapped to
                // a.req_datacoleta produto only when the type is 3.
                campos = ArraysUtil.concatenar(campos, new String[]{"dataColetaProdutoRequisicao"});
            }
        } else if (this.tipoRelatorio == 5) {
            // The title uses 'cliente' or 'paciente' depending on the filial type, through
            // getTituloVariavel.
            montaBarraDescricao("Planilha de exames por " + getTituloVariavel().toLowerCase(), "Planilha de exames por " + getTituloVariavel().toLowerCase(),
                    "relatorios/rel_planilha_exame_paciente.jpg");
            // Type 5 adds the sheet item fields. Their values are copied from the row only in
            // types 4 and 5; in other types the row cell stays null.
            campos = ArraysUtil.concatenar(campos, new String[]{
                        "ordemExameMatColetaItemPlanilha", "itemExameMatColetaItemPlanilha", "requisicaoExameMaterial", "codigosExames"});
        } else if (isPlanilhaSetor()) {
            // Reached only for type 4, since types 1, 2, 3 and 5 are handled above.
            montaBarraDescricao("Planilha de exames por setor", "Planilha de exames por setor",
                    "relatorios/rel_planilha_exame_setor.jpg");
            // Seven sort choices for the sector sheet. Indexes 4 to 6 (collection date,
            // requisition plus exam, exam plus filial plus requisition) exist only here and map to
            // the matching order by clauses.
            ordemPlanilhaExames = new String[]{"Cód. Requisição", "Paciente", "Set+Exm+Nome", "Set+Exm+Req", "Data+Hora+Coleta", "Req+Exame", "Set+Exm+Fil+Req"};
            campos = ArraysUtil.concatenar(campos, new String[]{
                        "ordemExameMatColetaItemPlanilha", "itemExameMatColetaItemPlanilha", "requisicaoExameMaterial", "codigosExames"});
        }
        // For the results sheet, the questions configured for the default filial become extra
        // fields. imprimirPressionado maps each one to an empty literal and fills it from the
        // requisition's stored answers when 'Considerar respostas' is checked.
        if (this.tipoRelatorio == 3) {
            String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
            if (perguntasFilial.length > 0) {
                campos = ArraysUtil.concatenar(campos, perguntasFilial);
            }
            // Laudo field name and value. With 'Apresentar resultados', one row per exported laudo
            // field is produced, carrying that field in these two columns.
            campos = ArraysUtil.concatenar(campos, new String[]{"nomeCampoLaudoExame", "resultadoCampoLaudoExame"});
        }
        if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            // Log and supplement fields exist only for type 5 in alimentos filiais, the same case
            // that joins requisicaolog.
            campos = ArraysUtil.concatenar(campos, new String[]{"dataHoraLog", "tipoReqLog", "numeroSuplementar"});
        }

        // Makes the base screen call imprimirPressionado when the user prints.
        adicionaRelatorioListener(this);

        // The filial lookup has an empty condition, so it lists every filial, unlike the lookups
        // below, which list only rows of the default filial.
        this.filtroFilial = adicionaRetornaItemFiltro("filtroFilial", "Filial", "filiais_postocoleta", "",
                1, new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Destination codes selected here filter a.des_codigo and are saved under the <destino>
        // tag.
        adicionaItemFiltro("filtroDestino", "Destino", "destino",
                "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroColeta", "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroConvenio", "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // Medico lookup with four columns. Columns 0 to 2 (conselho, number, UF) form the key that
        // imprimirPressionado reads one column at a time and matches as a triple.
        adicionaItemFiltroAvancado("filtroMedico", "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao,
                4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"},
                new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        // Exam codes filter b.exa_codigo, the exam of the requisition, not the package parent
        // exam.
        adicionaItemFiltro("filtroExame", "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // The material filter is offered only for types 1 to 3.
        if (this.tipoRelatorio == 3 || this.tipoRelatorio == 2 || this.tipoRelatorio == 1) {
            adicionaItemFiltro("filtroMaterialColeta", "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao,
                    1, new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"},
                    new int[]{70, 0});
        }
        // Sector codes filter e.set_codigo, the exam's sector from examesetor; whether all or only
        // default sectors are joined depends on 'Ignorar setor padrão'.
        adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Selecting interfaces adds a left join to the default interface row of each exam, and a
        // condition on its int_codigo.
        adicionaItemFiltro("filtroInterface", "Interface", "interface", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"int_codigo", "int_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0}, 1);

        // The external-laboratory filter exists only for the two promise reports.
        if (tipoRelatorio == 1 || tipoRelatorio == 2) {
            adicionaItemFiltro("labexterno", "Lab. Externo", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"lae_codigo", "lae_descricao"}, new String[]{"Código", "Descrição"},
                    new int[]{70, 0});
        }

        if (isPlanilhaSetor()) {
            // Type 4 offers a multi-select of situations without 'Todas'; no selection means no
            // situation condition.
            situacao = listaSituacoes();
            adicionaItemFiltro("filtroSituacao", "Situação do Exame",
                    situacao, new String[]{"Descrição"});
        }
        if (this.tipoRelatorio == 3 || tipoRelatorio == 5) {
            // Patient or client lookup for types 3 and 5. Column 0, the code, feeds the SQL
            // condition, while all three columns are saved so the selection can be restored.
            CheckItemFiltro filtroPaciente = adicionaRetornaItemFiltroAvancado("filtroPaciente", getTituloVariavel(), "paciente",
                    "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                    new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
            // The listener is attached only for type 3; see adicionarListenerFiltroPaciente.
            adicionarListenerFiltroPaciente(filtroPaciente);
        }
        // Campo Data choices: type 2 offers exam-level dates only, type 4 the sector list, type 5
        // in alimentos filiais the list with Recebimento and Clonagem, and types 3 and 5 otherwise
        // the basic list. Type 1 registers no such combo.
        if (tipoRelatorio == 2) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataTipoExames, 0);
        } else if (isTipoPlanilhaExamesSetor(tipoRelatorio)) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataAlimentosSetor, 0);
        } else if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoDataAlimentos, 0);
        } else if (tipoRelatorio != 1) {
            adicionaFiltroCombo("filtroCampoData", "Campo Data:", campoData, 0);
        }
        // Day limits are compared as dates unless 'Intervalo de Hora' is checked, in which case
        // they are joined with the hours into one instant.
        adicionaFiltroData("filtroDataInicial", "Data inicial:");
        adicionaFiltroData("filtroDataFinal", "Data final:");
        adicionaFiltroHora("filtroHoraInicial", "Hora inicial:");
        adicionaFiltroHora("filtroHoraFinal", "Hora final:");
        if (!isPlanilhaSetor()) {
            // Single-choice situation combo for every type except 4, defaulting to 'Todas'.
            adicionaFiltroCombo("filtroSituacao", "Situação:", situacao, 0);
        }
        if (tipoRelatorio != 5 && tipoRelatorio != 4) {
            // The Entregas combo and the first 'Ordem' combo exist only for types 1 to 3.
            adicionaFiltroCombo("filtroTipoEntregaRequisicao", "Entregas:", requisicoesParciais, 0);
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, 0);
        }

        // A second combo under the same name 'ordemRelatorio' is registered for every type: the
        // sheet list for types 1 to 4 and the patient list for type 5.
        if (tipoRelatorio != 5) {
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordemPlanilhaExames, 0);
        } else {
            adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordemPlanilhaExamesPacientes, 0);
        }
        if (tipoRelatorio == 3) {
            // Requisition search for type 3. The button opens Pesquisas.requisicao over the
            // default filial and copies the chosen req_codigo into the field; the value filters
            // only when it is numeric.
            adicionaFiltroComPesquisa("filtroRequisicao", "Requisição:", 12, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // A null or empty result, when the search is cancelled, leaves the field
                        // as it was.
                        Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, false, false);
                        if (resultado != null && resultado.size() > 0) {
                            RelatorioPromessas.this.setFiltroComPesquisa("filtroRequisicao", resultado.get("req_codigo").toString());
                        }
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(RelatorioPromessas.this, e.getMessage(), e.getStackTrace(), "RelatorioPromessas: 303");
                    }
                }
            }, 1);

            // Age and sex filters are available only for the results sheet.
            addFiltroIdadeSexo();
        }
        // 'Ordem por Filial' starts checked and puts a.fil_codigo first in the order by.
        adicionaFiltroCheck("ordemPorFilial", "Ordem por Filial", true);
        // When checked, printing requires both dates and both hours.
        adicionaFiltroCheck("intervaloHora", "Intervalo de Hora", false);
        if (this.tipoRelatorio == 1 || this.tipoRelatorio == 2) {
            // Adds a condition on the requisition-level or exam-level urgent flag.
            adicionaFiltroCheck("filtroUrgente", "Urgente", false);
        }
        if (this.tipoRelatorio == 2) {
            adicionaFiltroCheck("filtroAgruparDatas", "Agrupar datas", false);
        }
        if (this.tipoRelatorio == 3) {
            adicionaFiltroCheck("filtroResultados", "Apresentar resultados", false);
        }
        if (this.tipoRelatorio == 5 || this.tipoRelatorio == 4) {
            // 'Considerar como mapa' lists only exams without a map date and stamps each listed
            // exam as mapped.
            adicionaFiltroCheck("filtroConsiderarMapa", "Considerar como mapa", false);
        }
        // Without this check only the default sector of each exam is joined.
        adicionaFiltroCheck("filtroIgnorarSetorPadrao", "Ignorar setor padrão", false);

        if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
            // Takes the exam code, description and material abbreviation from the package parent
            // exam when there is one.
            adicionaFiltroCheck("filtroConsiderarExamePacote", "Considerar exame do Pacote", false);
            // Limits rows to requisitions whose log entry has type D or B.
            adicionaFiltroCheck("filtroRequisicoesClonadas", "Apenas requisições clonadas", false);
        }

        // Configure and access codes differ per type; the access code also selects the layout row
        // in getLayoutRelatorio.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        // Must run after every concatenation above, so the configurator sees the type-specific
        // names.
        setCamposConfigurador(campos);

        // Restaura o último filtro salvo pelo usuário
        String parametros = ParametrosUsuarios.getValor(parametrosPromessa);
        // An empty per-type key falls back to the shared key without a suffix.
        if (Funcoes.textoVazio(parametros)) {
            parametros = ParametrosUsuarios.getValor("RelatorioPromessa.ultimoFiltro");
        }
        // The saved text is the tag sequence written at the end of imprimirPressionado, for
        // example <destino>1,2</destino>. Each tag found non-empty is pushed back into its filter,
        // and code lists are split on commas.
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "destino");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroDestino", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "filial");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroFilial", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "coleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroColeta", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "convenio");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroConvenio", 0, tmp.split(","));
            }
            // Patients are saved as <pacientes><paciente><0>code</0><1>name</1><2>social
            // name</2></paciente>…</pacientes>. The inner loop reads tags 0, 1, 2 in turn until
            // one is empty or holds the text 'null', which is how a null column was written.
            tmp = StringUtil.getValor(parametros, "pacientes");
            if (!Funcoes.textoVazio(tmp)) {
                String[] pacientes = StringUtil.getValores(tmp, "paciente");
                // One Object[] of up to three columns per saved patient, the row shape
                // setSelecionadosFiltroAvancado expects.
                Object[] filtro = new Object[pacientes.length];
                for (int i = 0; i < pacientes.length; i++) {
                    String valores = pacientes[i];
                    Object[] aux = new Object[3];
                    int j = 0;
                    while (true) {
                        String valor = StringUtil.getValor(valores, String.valueOf(j));
                        if (Funcoes.textoVazio(valor) || valor.equalsIgnoreCase("null")) {
                            break;
                        }
                        aux[j++] = valor;
                    }
                    filtro[i] = aux;
                }
                setSelecionadosFiltroAvancado("filtroPaciente", filtro);
            }
            tmp = StringUtil.getValor(parametros, "medicos");
            if (!Funcoes.textoVazio(tmp)) {
                // Medicos use the same numbered-tag layout with four columns (conselho, number,
                // UF, name); here reading stops only on an empty tag.
                String[] medicos = StringUtil.getValores(tmp, "medico");
                Object[] filtro = new Object[medicos.length];
                for (int i = 0; i < medicos.length; i++) {
                    String valores = medicos[i];
                    Object[] aux = new Object[4];
                    int j = 0;
                    while (true) {
                        String valor = StringUtil.getValor(valores, String.valueOf(j));
                        if (Funcoes.textoVazio(valor)) {
                            break;
                        }
                        aux[j++] = valor;
                    }
                    filtro[i] = aux;
                }
                setSelecionadosFiltroAvancado("filtroMedico", filtro);
            }
            // Exam codes are split on commas, so a code that contains a comma would be split in
            // two.
            tmp = StringUtil.getValor(parametros, "exame");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroExame", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "materialcoleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroMaterialColeta", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "setor");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroSetor", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "labexterno");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("labexterno", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "labexterno");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("labexterno", 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "interface");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro("filtroInterface", 0, tmp.split(","));
            }
            // Dates and hours go back as the text that was saved from the date and hour fields.
            tmp = StringUtil.getValor(parametros, "datainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroDataInicial", tmp);
            }
            tmp = StringUtil.getValor(parametros, "datafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroDataFinal", tmp);
            }
            tmp = StringUtil.getValor(parametros, "horainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroHoraInicial", tmp);
            }
            tmp = StringUtil.getValor(parametros, "horafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData("filtroHoraFinal", tmp);
            }
            // For most types this is the combo text. For type 4 it is a comma list such as 'X,Y,';
            // String.split drops the trailing empty string, giving X and Y.
            tmp = StringUtil.getValor(parametros, "situacao");
            if (!Funcoes.textoVazio(tmp)) {
                if (!isPlanilhaSetor()) {
                    setFiltroCombo("filtroSituacao", tmp);
                } else {
                    setSelecionadosFiltroArray("filtroSituacao", 0, tmp.split(","));
                }
            }
            tmp = StringUtil.getValor(parametros, "tipoEntregaRequisicao");
            // The Entregas combo exists only for types 1 to 3, so the tag is ignored for 4 and 5.
            if (tipoRelatorio != 5 && tipoRelatorio != 4) {
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCombo("filtroTipoEntregaRequisicao", tmp);
                }
            }
            tmp = StringUtil.getValor(parametros, "urgente");
            if (!Funcoes.textoVazio(tmp)) {
                // Only type 2 restores 'Urgente', although type 1 also registers the check.
                if (tipoRelatorio == 2) {
                    setFiltroCheck("filtroUrgente", tmp.equalsIgnoreCase("true"));
                }
            }
            tmp = StringUtil.getValor(parametros, "ordemPorFilial");
            if (!Funcoes.textoVazio(tmp)) {

                setFiltroCheck("ordemPorFilial", tmp.equalsIgnoreCase("true"));

            }
            tmp = StringUtil.getValor(parametros, "agrupardatas");
            // 'Agrupar datas' exists only for type 2.
            if (tipoRelatorio == 2) {
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCheck("filtroAgruparDatas", tmp.equalsIgnoreCase("true"));
                }
            }

            // Type 5 keeps its own sort list, so the saved choice is not restored there.
            if (tipoRelatorio != 5) {
                tmp = StringUtil.getValor(parametros, "ordem");
                if (!Funcoes.textoVazio(tmp)) {
                    setFiltroCombo("ordemRelatorio", tmp);
                }
            }
            tmp = StringUtil.getValor(parametros, "intervaloHora");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroCheck("intervaloHora", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "apenasReqClonadas");
            // Each check is restored only for the types and filiais in which it was registered.
            if (!Funcoes.textoVazio(tmp) && tmp != null && isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
                setFiltroCheck("filtroRequisicoesClonadas", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "mostrarResultados");
            if (!Funcoes.textoVazio(tmp) && tmp != null && tipoRelatorio == 3) {
                setFiltroCheck("filtroResultados", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "considerarMapa");
            if (!Funcoes.textoVazio(tmp) && tmp != null && (tipoRelatorio == 5 || tipoRelatorio == 4)) {
                setFiltroCheck("filtroConsiderarMapa", tmp.equalsIgnoreCase("true"));
            }

            tmp = StringUtil.getValor(parametros, "ignorarSetorPadrao");
            if (!Funcoes.textoVazio(tmp) && tmp != null) {
                setFiltroCheck("filtroIgnorarSetorPadrao", tmp.equalsIgnoreCase("true"));
            }

            // Matches the saved label, ignoring case, against the list this type shows and selects
            // it; a label that matches nothing falls back to the first entry. Type 2 is searched
            // in the basic list, which also contains its three labels.
            tmp = StringUtil.getValor(parametros, "campoData");
            if (!Funcoes.textoVazio(tmp)) {
                int indice = 0;
                String[] campoAtual = campoData;
                if (isTipoPlanilhaExamesSetor(tipoRelatorio)) {
                    campoAtual = campoDataAlimentosSetor;
                } else if (isTipoPlanilhaExamePaciente()) {
                    campoAtual = campoDataAlimentos;
                }
                // Type 1 has no Campo Data combo, so nothing is restored for it.
                if (tipoRelatorio != 1) {
                    for (int i = 0; i < campoAtual.length; i++) {
                        if (campoAtual[i].toString().equalsIgnoreCase(tmp)) {
                            indice = i;
                            break;
                        }
                    }
                    setFiltroCombo("filtroCampoData", campoAtual[indice]);
                }
            }
        }
        // These checks are registered after the restore, so they always open unchecked.
        if (tipoRelatorio == 1 || tipoRelatorio == 2) {
            adicionaFiltroCheck("filtroIncluirAvisar", "Incluir avisar", false);
        }
        // 'Resultado Crítico' keeps only exams with a critical-result date.
        adicionaFiltroCheck("filtroResultadoCritico", "Resultado Crítico", false);
        if (tipoRelatorio == 3) {
            // 'Considerar respostas' fills field values from the requisition's stored question
            // answers.
            adicionaFiltroCheck("filtroConsiderarRespostas", "Considerar respostas", false);
        }
    }


    /**
     * Indica se o relatorio e a planilha por setor.
     *
     * @return true para a planilha por setor
     */
    private boolean isPlanilhaSetor() {
        return tipoRelatorio == 4;
    }


    /**
     * Same descriptions as situacao without 'Todas', for the type 4 multi-select.
     * imprimirPressionado converts each selected description back into a code through
     * Tipos.getCodigoSituacaoExame.
     */
    private String[] listaSituacoes(){
        String[] situacoes = {Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"), Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("L"), Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"), Tipos.tipoSituacaoExame("E"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P")};
        return situacoes;
    }


    /**
     * Age limits, each read back with its unit, and a sex combo whose first letter becomes the SQL
     * value: 'Feminino' gives F, 'Masculino' gives M, and 'Ambos' gives A, which adds no
     * condition.
     */
    private void addFiltroIdadeSexo(){
        adicionaFiltroIdade("filtroIdadeInicial", "Idade inicial:", 0);
        adicionaFiltroIdade("filtroIdadeFinal", "Idade final:", 0);
        adicionaFiltroCombo("filtroSexo", "Sexo:", new String[]{"Ambos", "Feminino", "Masculino"}, 0);
    }


    /**
     * Duplica as aspas simples do valor para uso em literal de texto do SQL.
     *
     * @param valor valor do filtro
     * @return valor com as aspas duplicadas
     */
    private static String textoSql(Object valor) {
        // For example d'agua becomes d''agua, so a quote inside a selected code stays within the
        // SQL literal. A null value becomes the text 'null'.
        return String.valueOf(valor).replace("'", "''");
    }


    /**
     * Metodo principal que possui os filtros para as consultas de todos os tipos de relatorio.
     */
    @Override
    public void imprimirPressionado(){
        // Order of work: fetch the layout, validate the filters, build the expression map, append
        // joins, conditions, grouping and ordering, keep only the layout's fields, convert the
        // rows, then preview and save the filter. Each early return re-enables the print button.
        String layout = null;
        // verificando layout dos dados
        try {
            // The layout XML is read from relatoriosistema by the access code of this type, before
            // any other query runs.
            layout = getLayoutRelatorio();
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(this, "Não foi possível consultar layout", e1.getStackTrace());
            habilitaBotaoImprimir(true);
            return;
        }

        // An empty text means no layout row exists for the code or its XML is empty; the report
        // cannot be drawn without it.
        if (Funcoes.textoVazio(layout)) {
            Funcoes.mensagem(null, "Modelo não localizado ou não definido." , Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        try {
            // com intervalo de hora, data e hora sao obrigatorias
            if (getFiltroCheck("intervaloHora") && (Funcoes.textoVazio(getFiltroData("filtroDataInicial")) || Funcoes
                    .textoVazio(getFiltroHora("filtroHoraInicial")) || Funcoes.textoVazio(getFiltroData("filtroDataFinal")) || Funcoes
                    .textoVazio(getFiltroHora("filtroHoraFinal")))) {

                // With 'Intervalo de Hora' the two limits are single instants, so a blank date or
                // hour would produce an incomplete literal.
                Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // The default cursor is restored at the end of the method, and also in the
            // age-validation exits.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Statement st = Conexao.getStatement();
            Statement stTemp = Conexao.getStatement();
            ResultSet rs;

            // Key is the report field name and value the SQL expression. The row loop later reads
            // each column by its key, so the key also acts as the column label.
            HashMap<String, String> camposUtilizados = new HashMap<String, String>();
            StringBuilder camposAux = new StringBuilder();

            // mapa com todos os campos disponiveis, conforme o tipo de relatorio as diferencas sao adicionadas
            camposUtilizados.put("codigoFilialCodigoRequisicao", "''");
            // The tube-code field just above holds an empty literal; the row loop computes its
            // value from codigoFilial and codigoRequisicao instead.
            camposUtilizados.put("codigoRequisicao", "a.req_codigo");
            camposUtilizados.put("dataRequisicao", "a.req_data");
            camposUtilizados.put("dataEntregaExameRequisicao", "b.exr_dataentregaprev");
            // PostgreSQL string concatenation of requisition and exam code, giving one text key
            // per exam of a requisition.
            camposUtilizados.put("codigoRequisicaoComCodigoExame", "(a.req_codigo || b.exa_codigo)");
            camposUtilizados.put("dataColetaExameRequisicao", "b.exr_datamaterial");
            camposUtilizados.put("dataFaturaRequisicao", "a.req_dtfatura");
            camposUtilizados.put("urgenteRequisicao", "a.req_urgente");
            camposUtilizados.put("dataEntregaRequisicao", "a.req_dataentregaprev");
            camposUtilizados.put("dadosClinicosRequisicao", "a.req_dclinicos");
            camposUtilizados.put("notaCaixaRequisicao", "a.req_notacaixa");
            camposUtilizados.put("observacaoRequisicao", "a.req_obs");
            camposUtilizados.put("totalPagoRequisicao", "a.req_totpago");
            camposUtilizados.put("totalRequisicao", "a.req_total");
            camposUtilizados.put("totalTaxaRequisicao", "a.req_totaltaxa");
            camposUtilizados.put("horaEntregaRequisicao", "a.req_horaentregaprev");
            camposUtilizados.put("horaFaturaRequisicao", "a.req_horafatura");
            camposUtilizados.put("horaRequisicao", "a.req_hora");
            camposUtilizados.put("gestanteRequisicao", "a.req_gestante");
            camposUtilizados.put("dumRequisicao", "a.req_dum");
            camposUtilizados.put("matriculaRequisicao", "a.req_matricula");
            camposUtilizados.put("anomesIdadeRequisicao", "a.req_anomes");
            camposUtilizados.put("idadeRequisicao", "a.req_idade");
            camposUtilizados.put("avisarPacienteRequisicao", "a.req_avisarpaciente");
            camposUtilizados.put("senhaWebRequisicao", "a.req_senhaweb");
            camposUtilizados.put("titularRequisicao", "a.req_titular");
            camposUtilizados.put("alturaRequisicao", "a.req_altura");
            camposUtilizados.put("pesoRequisicao", "a.req_peso");
            camposUtilizados.put("valorAcrescimoRequisicao", "a.req_vlracrescimo");
            camposUtilizados.put("percentualAcrescimoRequisicao", "a.req_acrescimo");
            camposUtilizados.put("valorDescontoRequisicao", "a.req_vlrdesconto");
            camposUtilizados.put("percentualDescontoRequisicao", "a.req_desconto");
            camposUtilizados.put("coletadoRequisicao", "a.req_telacoleta");
            camposUtilizados.put("dataAberturaRequisicao", "a.req_datarequisicao");
            camposUtilizados.put("neonatoRequisicao", "a.req_neonato");
            camposUtilizados.put("validadeGuiaRequisicao", "a.req_validadeguia");
            camposUtilizados.put("guiaRequisicao", "a.req_guia");
            camposUtilizados.put("imprimirSeparadoRequisicao", "a.req_imprimirseparado");
            camposUtilizados.put("quartoRequisicao", "a.req_quarto");
            camposUtilizados.put("leitoRequisicao", "a.req_leito");
            camposUtilizados.put("cartaoSUSRequisicao", "a.req_cartaosus");
            camposUtilizados.put("codigoAla", "ala.ala_codigo");
            camposUtilizados.put("descricaoAla", "ala.ala_descricao");
            camposUtilizados.put("situacaoExameRequisicao", "b.exr_situacao");
            camposUtilizados.put("entregueParaExameRequisicao", "b.exr_entrpara");
            camposUtilizados.put("dataAssinaturaExameRequisicao", "b.exr_dataassina");
            camposUtilizados.put("dataDigitacaoExameRequisicao", "b.exr_datadigita");
            camposUtilizados.put("dataEntregueExameRequisicao", "b.exr_dataentreguerst");
            camposUtilizados.put("dataImpressaoExameRequisicao", "b.exr_dataimpresso");
            camposUtilizados.put("dataFaturaExameRequisicao", "b.exr_datafatura");
            camposUtilizados.put("fornecedorRequisicao", "a.req_fornecedorproduto");
            camposUtilizados.put("dataRecebimentoProdutoRequisicao", "a.req_datarecebimentoproduto");
            // Raw stored critical result. The row loop evaluates the message expression it
            // contains instead of printing it as is.
            camposUtilizados.put("resultadoCritico", "ert.ert_resultado");
            camposUtilizados.put("coletaIncorreta", "b.exr_coletaincorreta");
            camposUtilizados.put("motivoColetaIncorreta", "b.exr_motivocoletaincorreta");
            camposUtilizados.put("usuarioColetaIncorreta", "b.usr_codcoletaincorreta");
            // Description of the patient's gender identity; the join uses code 0 when pac_genero
            // is null.
            camposUtilizados.put("generoPaciente", "idg.ige_descricao");
            camposUtilizados.put("procedenciaRequisicao", "a.req_procedencia");
            
            // calcula o valor total do exame conforme parametros
            camposAux.setLength(0);
            // Total price of the exam, computed in the database by
            // calculaprecototalexamerequisicao from the exam's stored values and the convenio's
            // pricing columns. Java only injects three global settings: price decimals, the
            // rounding mode as an enum ordinal and whether price follows the methodology. The
            // faturar variant below differs only in the first two booleans (true, false here;
            // false, true there).
            camposAux.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte,"
                        + " b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, "
                        + "convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, " 
                        + "convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, " 
                        + "convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, "+ParametrosGerais.getCasasPrecoExame()+", "
                        + ParametrosGerais.getArredondamentoPrecoExame().ordinal()+", "+(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")+", b.met_codigo"
                        + ")");
            
            
            // Each buffer is copied into the map before setLength(0) empties it for the next
            // expression.
            camposUtilizados.put("valorTotalExameRequisicao",  camposAux.toString());
            camposAux.setLength(0);
            // calcula o valor a faturar do exame conforme parametros
            camposAux.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte,"
                        + " b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, "
                        + "convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, " 
                        + "convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, " 
                        + "convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, "+ParametrosGerais.getCasasPrecoExame()+", "
                        + ParametrosGerais.getArredondamentoPrecoExame().ordinal()+", "+(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")+", b.met_codigo"
                        + ")");
            // Value to bill for the exam; the convenio columns it reads are also listed in the
            // group by.
            camposUtilizados.put("valorFaturarExameRequisicao", camposAux.toString());
            camposAux.setLength(0);
            camposUtilizados.put("codigoIPMExameRequisicao", "b.exr_codigoipm");
            camposUtilizados.put("valorExameExameRequisicao", "b.exr_vlrexame");
            camposUtilizados.put("valorCHExameExameRequisicaoOriginal", "b.exr_vlrchexame");
            // CH values come from database functions keyed by filial, convenio, requisition, exam
            // and material; the stored originals are mapped separately under the '...Original'
            // names.
            camposUtilizados.put("valorCHExameExameRequisicao", "calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
            camposUtilizados.put("materialExternoExameRequisicao", "b.exr_matexterno");
            camposUtilizados.put("interfaceadoExameRequisicao", "b.exr_interfaciado");
            camposUtilizados.put("loteReagenteExameRequisicao", "b.exr_lotereag");
            camposUtilizados.put("quantidadeReagenteExameRequisicao", "b.exr_quantreag");
            camposUtilizados.put("valorCHExameRequisicaoOriginal", "b.exr_vlrch");
            // This expression carries its own 'as valorCHExameRequisicao' alias inside the mapped
            // text.
            camposUtilizados.put("valorCHExameRequisicao", "calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao");
            camposUtilizados.put("valorMaterialExameRequisicao", "b.exr_vlrmaterial");
            camposUtilizados.put("valorPagoBalcaoExameRequisicao", "b.exr_vlrbalcaoconvenio");
            camposUtilizados.put("dataImpressaoMapaExameRequisicao", "b.exr_datamapa");
            camposUtilizados.put("codigoAutorizacaoExameRequisicao", "b.exr_codautorizacao");
            camposUtilizados.put("dataInsercaoExameRequisicao", "b.exr_data");
            camposUtilizados.put("observacaoExameRequisicao", "b.exr_obs");
            camposUtilizados.put("dataCortesiaExameRequisicao", "b.exr_datacortesia");
            camposUtilizados.put("serialReagenteExameRequisicao", "b.exr_serialreag");
            camposUtilizados.put("autorizarExameRequisicao", "b.exr_autorizar");
            // Prefers the fasting interval over the fixed fasting time, formatted HH24:MI; an
            // interval of 8 hours shows as 08:00.
            camposUtilizados.put("tempoJejumExameRequisicao", "CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END");
            camposUtilizados.put("descricaoMaterialInformadoExameRequisicao", "b.exr_descricaomaterial");
            // COALESCE turns a null flag into false, so the layout receives a boolean.
            camposUtilizados.put("avisarPacienteExameRequisicao","COALESCE(b.exr_avisarentrega, false)");
            camposUtilizados.put("urgenteExameRequisicao", "coalesce(b.exr_urgente, false)");
            camposUtilizados.put("complementoDestinoRequisicao", "a.req_complementodestino");
            camposUtilizados.put("codigoCopiaRequisicao", "a.req_codcopia");
            
            // Patient columns from the paciente join; codes such as sex, colour and marital status
            // are replaced by descriptions in the row loop.
            camposUtilizados.put("codigoPaciente", "paciente.pac_codigo");
            camposUtilizados.put("nomePaciente", "paciente.pac_nome");
            camposUtilizados.put("nomeSocialPaciente", "paciente.pac_nomesocial");
            camposUtilizados.put("dataNascimentoPaciente", "paciente.pac_datanasc");
            camposUtilizados.put("sexoPaciente", "paciente.pac_sexo");
            camposUtilizados.put("vipPaciente", "paciente.pac_vip");
            camposUtilizados.put("grupoSanguineoPaciente", "paciente.pac_grpsangue");
            camposUtilizados.put("fatorrhPaciente", "paciente.pac_fatorrh");
            camposUtilizados.put("fatorduPaciente", "paciente.pac_fatordu");
            camposUtilizados.put("corPaciente", "paciente.pac_cor");
            camposUtilizados.put("observacaoPaciente", "paciente.pac_observ");
            camposUtilizados.put("dadosClinicosPaciente", "paciente.pac_dadoclinico");
            camposUtilizados.put("pesoPaciente", "paciente.pac_peso");
            camposUtilizados.put("alturaPaciente", "paciente.pac_altura");
            camposUtilizados.put("matriculaConvenioPaciente", "paciente.pac_matricconv");
            camposUtilizados.put("titularConvenioPaciente", "paciente.pac_titularconv");
            camposUtilizados.put("profissaoPaciente", "paciente.pac_profissao");
            camposUtilizados.put("fumantePaciente", "paciente.pac_fumante");
            camposUtilizados.put("diabeticoPaciente", "paciente.pac_diabetico");
            camposUtilizados.put("rgPaciente", "paciente.pac_rg");
            camposUtilizados.put("cpfPaciente", "paciente.pac_cpf");
            camposUtilizados.put("estadoCivilPaciente", "paciente.pac_estcivil");
            camposUtilizados.put("numeroFilhosPaciente", "paciente.pac_numfilho");
            camposUtilizados.put("dataHoraCadastroPaciente", "paciente.pac_datahora");
            camposUtilizados.put("dumPaciente", "paciente.pac_dum");
            camposUtilizados.put("faxPaciente", "paciente.pac_fax");
            camposUtilizados.put("celularPaciente", "paciente.pac_celular");
            camposUtilizados.put("foneComercialPaciente", "paciente.pac_fonecomercial");
            camposUtilizados.put("fonePaciente", "paciente.pac_fone");
            camposUtilizados.put("cepPaciente", "paciente.pac_cep");
            camposUtilizados.put("complementoPaciente", "paciente.pac_complemento");
            camposUtilizados.put("enderecoPaciente", "paciente.pac_endereco");
            camposUtilizados.put("numeroEnderecoPaciente", "paciente.pac_numeroendereco");
            camposUtilizados.put("emailPaciente", "paciente.pac_email");
            camposUtilizados.put("tipoLogradouroPaciente", "paciente.pac_tipologradouroendereco");
            camposUtilizados.put("anomesIdadePaciente", "paciente.pac_anomes");
            camposUtilizados.put("idadePaciente", "paciente.pac_idade");
            camposUtilizados.put("foneContatoPaciente", "paciente.pac_fonecontato");
            camposUtilizados.put("contatoPaciente", "paciente.pac_nomecontato");
            camposUtilizados.put("maePaciente", "paciente.pac_mae");
            camposUtilizados.put("paiPaciente", "paciente.pac_pai");
            camposUtilizados.put("cartaoSUSPaciente", "paciente.pac_cartaosus");
            camposUtilizados.put("codigoCidadePaciente", "cidpaciente.cid_codigo");
            camposUtilizados.put("descricaoCidadePaciente", "cidpaciente.cid_nome");
            camposUtilizados.put("estadoCidadePaciente", "cidpaciente.cid_uf");
            camposUtilizados.put("codigoBairroPaciente", "baipaciente.bai_codigo");
            camposUtilizados.put("descricaoBairroPaciente", "baipaciente.bai_descricao");
            
            // Requisition author and the user who opened it; the author join is inner, the opener
            // join left.
            camposUtilizados.put("codigoUsuarioRequisicao", "usrrequisicao.usr_codigo");
            camposUtilizados.put("nomeUsuarioRequisicao", "usrrequisicao.usr_nome");
            camposUtilizados.put("codigoUsuarioAberturaRequisicao", "usrabertura.usr_codigo");
            camposUtilizados.put("nomeUsuarioAberturaRequisicao", "usrabertura.usr_nome");
            
            // Destination data; destino and its city and district are left joins, so requisitions
            // without a destination still appear with nulls.
            camposUtilizados.put("codigoDestino", "destino.des_codigo");
            camposUtilizados.put("descricaoDestino", "destino.des_descricao");
            camposUtilizados.put("impressoraDestino", "destino.des_impressora");
            camposUtilizados.put("naoImprimirDestino", "destino.des_naoimprimir");
            camposUtilizados.put("cepDestino", "destino.des_cep");
            camposUtilizados.put("complementoDestino", "destino.des_complemento");
            camposUtilizados.put("enderecoDestino", "destino.des_endereco");
            camposUtilizados.put("foneDestino", "destino.des_fone");
            camposUtilizados.put("enviarWebDestino", "destino.des_enviarweb");
            camposUtilizados.put("codigoCidadeDestino", "ciddestino.cid_codigo");
            camposUtilizados.put("descricaoCidadeDestino", "ciddestino.cid_nome");
            camposUtilizados.put("estadoCidadeDestino", "ciddestino.cid_uf");
            camposUtilizados.put("codigoBairroDestino", "baidestino.bai_codigo");
            camposUtilizados.put("descricaoBairroDestino", "baidestino.bai_descricao");

            // Collection place data, also from left joins.
            camposUtilizados.put("codigoColeta", "coleta.col_codigo");
            camposUtilizados.put("descricaoColeta", "coleta.col_descricao");
            camposUtilizados.put("cepColeta", "coleta.col_cep");
            camposUtilizados.put("complementoColeta", "coleta.col_complemento");
            camposUtilizados.put("enderecoColeta", "coleta.col_endereco");
            camposUtilizados.put("foneColeta", "coleta.col_fone");
            camposUtilizados.put("codigoCidadeColeta", "cidcoleta.cid_codigo");
            camposUtilizados.put("descricaoCidadeColeta", "cidcoleta.cid_nome");
            camposUtilizados.put("estadoCidadeColeta", "cidcoleta.cid_uf");
            camposUtilizados.put("codigoBairroColeta", "baicoleta.bai_codigo");
            camposUtilizados.put("descricaoBairroColeta", "baicoleta.bai_descricao");

            // Sector data comes from examesetor through alias e, so the sector shown depends on
            // the 'Ignorar setor padrão' choice.
            camposUtilizados.put("codigoSetor", "setor.set_codigo");
            camposUtilizados.put("descricaoSetor", "setor.set_descricao");
            camposUtilizados.put("responsavelSetor", "setor.set_responsavel");
            camposUtilizados.put("siglaSetor", "setor.set_sigla");
            camposUtilizados.put("corSetor", "setor.set_cor");
            camposUtilizados.put("codigoUsuarioSetor", "usrsetor.usr_codigo");
            camposUtilizados.put("nomeUsuarioSetor", "usrsetor.usr_nome");

            // Convenio columns. The convenio join is inner, so every listed requisition has one.
            camposUtilizados.put("codigoConvenio", "convenio.con_codigo");
            camposUtilizados.put("razaoSocialConvenio", "convenio.con_razao");
            camposUtilizados.put("fantasiaConvenio", "convenio.con_fantasia");
            camposUtilizados.put("cnpjConvenio", "convenio.con_cnpjcpf");
            camposUtilizados.put("tipoPagamentoConvenio", "convenio.con_tppgto");
            camposUtilizados.put("faturarFaltaMaterialConvenio", "convenio.con_fatfmaterial");
            camposUtilizados.put("habilitarDescontoConvenio", "convenio.con_descexame");
            camposUtilizados.put("multaConvenio", "convenio.con_multa");
            camposUtilizados.put("moraConvenio", "convenio.con_mora");
            camposUtilizados.put("faturarFiliaisConvenio", "convenio.con_fatfiliais");
            camposUtilizados.put("quantidade1ViaConvenio", "convenio.con_nr1via");
            camposUtilizados.put("numeroExamesConvenio", "convenio.con_nrexames");
            camposUtilizados.put("viasFaturaConvenio", "convenio.con_viasfatura");
            camposUtilizados.put("imprimirBloquetoConvenio", "convenio.con_impbloqueto");
            camposUtilizados.put("quantidade2ViaConvenio", "convenio.con_nr2via");
            camposUtilizados.put("tipoCalculoFaturaConvenio", "convenio.con_tpcalcfatu");
            camposUtilizados.put("percentualBalcaoConvenio", "convenio.con_percpgto");
            camposUtilizados.put("cobrarExameBalcaoConvenio", "convenio.con_cobrexame");
            camposUtilizados.put("inscricaoEstadualConvenio", "convenio.con_inscrest");
            camposUtilizados.put("titularDependenteConvenio", "convenio.con_titdep");
            camposUtilizados.put("mascaraCarteiraConvenio", "convenio.con_maskcart");
            camposUtilizados.put("contatoConvenio", "convenio.con_contato");
            camposUtilizados.put("obrigaMatriculaConvenio", "convenio.con_informarmat");
            camposUtilizados.put("cepConvenio", "convenio.con_cep");
            camposUtilizados.put("complementoConvenio", "convenio.con_complemento");
            camposUtilizados.put("enderecoConvenio", "convenio.con_endereco");
            camposUtilizados.put("numeroEnderecoConvenio", "convenio.con_numeroendereco");
            camposUtilizados.put("tipoLogradouroConvenio", "convenio.con_tipologradouroendereco");
            camposUtilizados.put("cepCobrancaConvenio", "convenio.con_cepcobranca");
            camposUtilizados.put("complementoCobrancaConvenio", "convenio.con_complcobranca");
            camposUtilizados.put("enderecoCobrancaConvenio", "convenio.con_endcobranca");
            camposUtilizados.put("faxConvenio", "convenio.con_fax");
            camposUtilizados.put("numeroEnderecoCobrancaConvenio", "convenio.con_numeroendcobranca");
            camposUtilizados.put("tipoLogradouroCobrancaConvenio", "convenio.con_tipologradouroendcobranca");
            camposUtilizados.put("foneConvenio", "convenio.con_fone");
            camposUtilizados.put("valorFilmeConvenio", "convenio.con_valorfilme");
            camposUtilizados.put("valorCHConvenio", "convenio.con_valorch");
            camposUtilizados.put("siteConvenio", "convenio.con_site");
            camposUtilizados.put("email2Convenio", "convenio.con_email2");
            camposUtilizados.put("email1Convenio", "convenio.con_email1");
            camposUtilizados.put("tipoCalculoCHConvenio", "convenio.con_tpcalcch");
            camposUtilizados.put("inscricaoMunicipalConvenio", "convenio.con_inscmunic");
            camposUtilizados.put("percentualBonusConvenio", "convenio.con_bonus");
            camposUtilizados.put("senhaWebConvenio", "convenio.con_senhaweb");
            camposUtilizados.put("percentualAcrescimoConvenio", "convenio.con_acrescimo");
            camposUtilizados.put("proibidoWebConvenio", "convenio.con_proibidoweb");
            camposUtilizados.put("obrigaValidadeGuiaConvenio", "convenio.con_validadeguia");
            camposUtilizados.put("obrigaGuiaConvenio", "convenio.con_codigoguia");
            camposUtilizados.put("diasValidadeGuia", "convenio.con_diasvalidade");
            camposUtilizados.put("ordemFaturaConvenio", "convenio.con_ordemfatura");
            camposUtilizados.put("cobrarMateriaisConvenio", "convenio.con_cobrmaterial");

            // The priority is joined through the convenio with an inner join.
            camposUtilizados.put("codigoPrioridade", "prioridade.pri_codigo");
            camposUtilizados.put("descricaoPrioridade", "prioridade.pri_descricao");

            // Price table, joined only when both the convenio and the repasse convenio point to
            // it.
            camposUtilizados.put("codigoTabela", "tabela.tpe_codigo");
            camposUtilizados.put("descricaoTabela", "tabela.tpe_descricao");
            camposUtilizados.put("valorCHTabela", "tabela.tpe_valorch");
            camposUtilizados.put("moedaTabela", "tabela.tpe_moeda");

            // Convenio city and district, joined with the same repasse condition as the price
            // table.
            camposUtilizados.put("codigoCidadeConvenio", "cidconvenio.cid_codigo");
            camposUtilizados.put("descricaoCidadeConvenio", "cidconvenio.cid_nome");
            camposUtilizados.put("estadoCidadeConvenio", "cidconvenio.cid_uf");
            camposUtilizados.put("codigoBairroConvenio", "baiconvenio.bai_codigo");
            camposUtilizados.put("descricaoBairroConvenio", "baiconvenio.bai_descricao");

            // Convenio layout, joined with the same repasse condition.
            camposUtilizados.put("codigoModelo", "layout.lay_codigo");
            camposUtilizados.put("descricaoModelo", "layout.lay_descricao");

            // Medico columns; the medico join is inner, keyed by filial, conselho, number and UF.
            camposUtilizados.put("conselhoMedico", "medico.med_conselho");
            camposUtilizados.put("crmMedico", "medico.med_crm");
            camposUtilizados.put("ufMedico", "medico.med_uf");
            camposUtilizados.put("nomeMedico", "medico.med_nome");
            camposUtilizados.put("abreviaturaMedico", "medico.med_abrev");
            camposUtilizados.put("tipoMedico", "medico.med_tipo");
            camposUtilizados.put("comissaoMedico", "medico.med_comissao");
            camposUtilizados.put("cepMedico", "medico.med_cep");
            camposUtilizados.put("complementoMedico", "medico.med_complemento");
            camposUtilizados.put("enderecoMedico", "medico.med_endereco");
            camposUtilizados.put("celularMedico", "medico.med_celular");
            camposUtilizados.put("faxMedico", "medico.med_fax");
            camposUtilizados.put("numeroEnderecoMedico", "medico.med_numeroendereco");
            camposUtilizados.put("tipoLogradouroMedico", "medico.med_tipologradouroendereco");
            camposUtilizados.put("foneMedico", "medico.med_fone");
            camposUtilizados.put("emailMedico", "medico.med_email");
            camposUtilizados.put("siteMedico", "medico.med_site");
            camposUtilizados.put("senhaWebMedico", "medico.med_senhaweb");

            // Medico address city and district, from left joins.
            camposUtilizados.put("codigoCidadeMedico", "cidmedico.cid_codigo");
            camposUtilizados.put("descricaoCidadeMedico", "cidmedico.cid_nome");
            camposUtilizados.put("estadoCidadeMedico", "cidmedico.cid_uf");
            camposUtilizados.put("codigoBairroMedico", "baimedico.bai_codigo");
            camposUtilizados.put("descricaoBairroMedico", "baimedico.bai_descricao");

            // Users who signed, typed, collected, billed, delivered, printed and so on. Each is a
            // left join, so a missing user gives nulls.
            camposUtilizados.put("codigoUsuarioAssina", "usrassina.usr_codigo");
            camposUtilizados.put("nomeUsuarioAssina", "usrassina.usr_nome");
            camposUtilizados.put("codigoUsuarioDigitador", "usrdigitador.usr_codigo");
            camposUtilizados.put("nomeUsuarioDigitador", "usrdigitador.usr_nome");
            camposUtilizados.put("codigoUsuarioMaterial", "usrmaterial.usr_codigo");
            camposUtilizados.put("nomeUsuarioMaterial", "usrmaterial.usr_nome");
            camposUtilizados.put("codigoUsuarioFatura", "usrfatura.usr_codigo");
            camposUtilizados.put("nomeUsuarioFatura", "usrFatura.usr_nome");
            camposUtilizados.put("codigoUsuarioEntrega", "usrentrega.usr_codigo");
            camposUtilizados.put("nomeUsuarioEntrega", "usrentrega.usr_nome");
            camposUtilizados.put("codigoUsuarioImpressao", "usrimpressao.usr_codigo");
            camposUtilizados.put("nomeUsuarioImpressao", "usrimpressao.usr_nome");
            camposUtilizados.put("codigoUsuarioExame", "usrexame.usr_codigo");
            camposUtilizados.put("nomeUsuarioExame", "usrexame.usr_nome");
            camposUtilizados.put("codigoUsuarioMapa", "usrmapa.usr_codigo");
            camposUtilizados.put("nomeUsuarioMapa", "usrmapa.usr_nome");
            camposUtilizados.put("codigoUsuarioCortesia", "usrcortesia.usr_codigo");
            camposUtilizados.put("nomeUsuarioCortesia", "usrcortesia.usr_nome");

            // With 'Considerar exame do Pacote' checked, code and description come from the
            // package parent exam when the exam belongs to one (joined below as exameagrupa and
            // examepai), otherwise from the exam itself.
            camposUtilizados.put("codigoExame", considerarExamePacote() ? "coalesce(exameagrupa.exa_codigo, c.exa_codigo)": "c.exa_codigo");
            camposUtilizados.put("descricaoExame", considerarExamePacote() ? "coalesce(examepai.exa_descricao, c.exa_descricao)": "c.exa_descricao");
            // Empty placeholder; for types 4 and 5 the row loop lists the requisition's exam codes
            // through BDUtil.
            camposUtilizados.put("codigosExames", "''");
            camposUtilizados.put("sexoExame", "c.exa_sexo");
            camposUtilizados.put("horaEntradaExame", "c.exa_horaentrada");
            camposUtilizados.put("horaSaidaExame", "c.exa_horasaida");
            camposUtilizados.put("filtroPesquisaExame", "c.exa_filtro");
            camposUtilizados.put("proibidoExame", "c.exa_proibido");
            camposUtilizados.put("idadeMaximaExame", "c.exa_idademax");
            camposUtilizados.put("idadeMinimaExame", "c.exa_idademin");
            camposUtilizados.put("tipoIdadeMaximaExame", "c.exa_idademaxtipo");
            camposUtilizados.put("tipoIdadeMinimaExame", "c.exa_idademintipo");
            camposUtilizados.put("proibidoWebExame", "c.exa_proibidoweb");
            camposUtilizados.put("quantidadeAmostrasExame", "c.exa_qtdeamostras");

            // Per exam and material settings from examematcoleta (alias d); emc_pagina and
            // emc_ordem also drive the sheet orderings.
            camposUtilizados.put("padraoExame", "d.emc_default");
            camposUtilizados.put("ordemExame", "d.emc_ordem");
            camposUtilizados.put("paginaExame", "d.emc_pagina");
            camposUtilizados.put("codigoCBHPMExame", "d.emc_codigocbhpm");
            camposUtilizados.put("codigoAMBExame", "d.emc_codigoamb");
            camposUtilizados.put("solicitarJejumExame", "d.emc_solicitarjejum");
            camposUtilizados.put("solicitarMedicamentoExame", "d.emc_obrigamedicamento");
            camposUtilizados.put("solicitarDUMExame", "d.emc_obrigadum");
            camposUtilizados.put("solicitarPesoExame", "d.emc_obrigapeso");
            camposUtilizados.put("solicitarAlturaExame", "d.emc_obrigaaltura");
            camposUtilizados.put("solicitarVolumeExame", "d.emc_obrigavolume");
            camposUtilizados.put("solicitarTempoDiureseExame", "d.emc_obrigatempodiurese");
            camposUtilizados.put("marcarExternoExame", "d.emc_marcarexterno");

            // Material of the examematcoleta row; its abbreviation switches to the package's
            // material under the same check as the exam code.
            camposUtilizados.put("codigoMaterialColetado", "coletado.mco_codigo");
            camposUtilizados.put("descricaoMaterialColetado", "coletado.mco_descricao");
            camposUtilizados.put("abreviaturaMaterialColetado", considerarExamePacote() ? "coalesce(materialagrupa.mco_abreviatura, coletado.mco_abreviatura)": "coletado.mco_abreviatura");

            // Delivery-time rule of the exam and material, from a left join on prazoentrega.
            camposUtilizados.put("codigoPrazoEntrega", "prazo.prz_codigo");
            camposUtilizados.put("descricaoPrazoEntrega", "prazo.prz_descricao");
            camposUtilizados.put("diasPrazoEntrega", "prazo.prz_dias");
            camposUtilizados.put("horaEntradaPrazoEntrega", "prazo.prz_horaentrada");
            camposUtilizados.put("horaSaidaPrazoEntrega", "prazo.prz_horasaida");
            camposUtilizados.put("rotinaPrazoEntrega", "prazo.prz_prazo");

            // Methodology of the exam row; its code is also required later to look up the result
            // layout.
            camposUtilizados.put("codigoMetodologia", "metodologia.met_codigo");
            camposUtilizados.put("descricaoMetodologia", "metodologia.met_descricao");

            // Collection station of the requisition, with its description from a left join.
            camposUtilizados.put("codigoEstacao", "a.est_codigo");
            camposUtilizados.put("descricaoEstacao", "estacoes.est_descricao");

            // campos de produto da requisicao
            camposUtilizados.put("descricaoProdutoRequisicao", "a.req_descricaoproduto");
            // Product fields of the requisition, used by the alimentos reports.
            camposUtilizados.put("dataFabricacaoProdutoRequisicao", "a.req_datafabricacao");
            camposUtilizados.put("numeroRegistroProdutoRequisicao", "a.req_numeroregistroproduto");
            camposUtilizados.put("temperaturaColetaProdutoRequisicao", "a.req_temperaturacoletaproduto");
            camposUtilizados.put("numeroLoteProdutoRequisicao", "a.req_numeroloteproduto");
            camposUtilizados.put("dataValidadeProdutoRequisicao", "a.req_datavalidade");
            camposUtilizados.put("marcaProdutoRequisicao", "a.req_marcaproduto");
            camposUtilizados.put("lacreProdutoRequisicao", "a.req_lacreproduto");
            camposUtilizados.put("lacreContraProvaProdutoRequisicao", "a.req_lacreprodutocontra");
            camposUtilizados.put("lacreContraProvaEmpresaProdutoRequisicao", "a.req_lacreprodutocontraempresa");
            camposUtilizados.put("documentoReferenciaProdutoRequisicao", "a.req_doctoreferenciaproduto");
            camposUtilizados.put("temperaturaRecebimentoProdutoRequisicao", "a.req_temperaturarecebimento");
            camposUtilizados.put("caracteristicasSanitariasProdutoRequisicao", "a.req_sanitariasproduto");
            camposUtilizados.put("condicoesAmbientaisProdutoRequisicao", "a.req_condicoesambproduto");
            camposUtilizados.put("procedimentoColetaProdutoRequisicao", "a.req_procedimentocoletaproduto");
            camposUtilizados.put("tipoRecebimentoProdutoRequisicao", "a.req_tiporecebimentoproduto");
            camposUtilizados.put("partidaProdutoRequisicao", "a.req_partidaproduto");
            camposUtilizados.put("qtdeAmostrasProdutoRequisicao", "a.req_qtdeamostraproduto");
            camposUtilizados.put("qtdeUnidadeProdutoRequisicao", "a.req_qtdeunidadeproduto");
            // Measurement unit and packaging codes come from the requisition, their descriptions
            // from left joins.
            camposUtilizados.put("codigoUnidadeProdutoRequisicao", "a.unm_codigo");
            camposUtilizados.put("descricaoUnidadeProdutoRequisicao", "unidademedida.unm_descricao");
            camposUtilizados.put("codigoEmbalagemProdutoRequisicao", "a.emb_codigo");
            camposUtilizados.put("descricaoEmbalagemProdutoRequisicao", "emb.emb_descricao");
            
            // Keys ending in '_' read the patient's contact person (pacientescontatos) linked to
            // the requisition.
            camposUtilizados.put("nomeResponsavelRequisicao_", "paccontatos.pco_nome");
            camposUtilizados.put("cargoResponsavelRequisicao_", "paccontatos.pco_cargo");
            camposUtilizados.put("emailResponsavelRequisicao_", "paccontatos.pco_email");
            camposUtilizados.put("foneResponsavelRequisicao_", "paccontatos.pco_fone");
            
            // The same field names without '_' read the entity (entidade) linked to the
            // requisition.
            camposUtilizados.put("nomeResponsavelRequisicao", "ent.ent_fantasia");
            camposUtilizados.put("cargoResponsavelRequisicao", "ent.ent_cargo");
            camposUtilizados.put("emailResponsavelRequisicao", "ent.ent_email");
            camposUtilizados.put("foneResponsavelRequisicao", "ent.ent_fone");
            
            camposUtilizados.put("localColetaProdutoRequisicao", "a.req_localcoletaproduto");
            
            // campos de cobranca do paciente
            camposUtilizados.put("codigoBairroCobrancaPaciente", "paciente.bai_codigocobranca");
            // Billing address of the patient, with the billing city and district from their own
            // joins.
            camposUtilizados.put("descricaoBairroCobrancaPaciente", "baicobranca.bai_descricao");
            camposUtilizados.put("codigoCidadeCobrancaPaciente", "paciente.cid_codigocobranca");
            camposUtilizados.put("descricaoCidadeCobrancaPaciente", "cidcobranca.cid_nome");
            camposUtilizados.put("estadoCidadeCobrancaPaciente", "cidcobranca.cid_uf");
            // Company-style patient data: corporate name, CNPJ, state registration, owner and SIF.
            camposUtilizados.put("razaoSocialPaciente", "paciente.pac_razaosocial");
            camposUtilizados.put("cnpjPaciente", "paciente.pac_cnpj");
            camposUtilizados.put("inscricaoEstadualPaciente", "paciente.pac_ie");
            camposUtilizados.put("proprietarioPaciente", "paciente.pac_proprietario");
            camposUtilizados.put("sifPaciente", "paciente.pac_sif");

            // Patient billing address lines.
            camposUtilizados.put("enderecoCobrancaPaciente", "paciente.pac_enderecocobranca");
            camposUtilizados.put("numeroEnderecoCobrancaPaciente", "paciente.pac_numeroenderecocobranca");
            camposUtilizados.put("tipoLogradouroCobrancaPaciente", "paciente.pac_tipologradouroendcobranca");
            camposUtilizados.put("complementoCobrancaPaciente", "paciente.pac_complementocobranca");
            camposUtilizados.put("cepCobrancaPaciente", "paciente.pac_cepcobranca");
            camposUtilizados.put("foneCobrancaPaciente", "paciente.pac_fonecobranca");
            camposUtilizados.put("responsavelCobrancaPaciente", "paciente.pac_responsavelcobranca");
            
            // medicamentos da requisicao
            if (tipoRelatorio == 3 || tipoRelatorio == 5 || tipoRelatorio == 4) {
                // The only aggregate in the map. In PostgreSQL it requires every other selected
                // column to appear in the group by clause below, which is why that clause lists so
                // many columns.
                camposUtilizados.put("medicamentosRequisicao", "array_to_string(array_agg(distinct mto.mto_descricao), ', ')");
            }

            // campos exclusivos do relatorio tipo 3
            if (tipoRelatorio == 3) {
                // Fields mapped only for the results sheet, where the matching columns are also
                // grouped.
                camposUtilizados.put("periodoGestacionalRequisicao", "a.req_periodogestacional");
                // Raw answers to the filial's questions, parsed in the row loop.
                camposUtilizados.put("req_perguntas", "a.req_perguntas");
                camposUtilizados.put("numeroSolicitacaoProdutoRequisicao", "a.req_nrsolicitacaoproduto");
                // The product collection date is mapped only for alimentos filiais, matching the
                // field added in the constructor.
                if (isFilialAlimentos()) {
                    camposUtilizados.put("dataColetaProdutoRequisicao", "a.req_datacoletaproduto");
                }
                // With 'Apresentar resultados' the database returns the exam result; otherwise an
                // empty literal makes the per-field expansion skip the row.
                if (getFiltroCheck("filtroResultados")) {                    
                    camposUtilizados.put("exr_resultado", "pegaResultadoExame(a.fil_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
                } else {
                    camposUtilizados.put("exr_resultado", "''");
                }
                // Empty placeholders, filled in copies of the row during the per-field expansion.
                camposUtilizados.put("nomeCampoLaudoExame", "''");
                camposUtilizados.put("resultadoCampoLaudoExame", "''");
                // adiciona os campos das perguntas da filial
                String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
                // Question fields default to an empty literal; the row loop overwrites them from
                // the stored answers when asked.
                if (perguntasFilial.length > 0) {
                    for (String s : perguntasFilial) {
                        camposUtilizados.put(s, "''");
                    }
                }
            }

            // adicionando ordem item
            if (tipoRelatorio == 5 || tipoRelatorio == 4) {
                // Sheet item order and item text, from the left join to examematcoletaitemplanilha
                // that exists only for types 4 and 5.
                camposUtilizados.put("ordemExameMatColetaItemPlanilha", "f.eip_ordem");
                camposUtilizados.put("itemExameMatColetaItemPlanilha", "f.eip_item");
                // Requisition, exam and material concatenated into one key per exam material.
                camposUtilizados.put("requisicaoExameMaterial", "a.req_codigo||c.exa_codigo||coletado.mco_codigo");
            }

            // adiciona campos do log da requisicao (requisicoes clonadas)
            if(isTipoPlanilhaExamePaciente() && isFilialAlimentos()){
                // Log columns exist only when requisicaolog is joined, for type 5 in alimentos
                // filiais.
                camposUtilizados.put("dataHoraLog", "rlog.rlo_datahora");
                // Zero shows as empty, any other number as 'S' followed by it; a supplement number
                // of 2 gives 'S2'.
                camposUtilizados.put("numeroSuplementar", "CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 'S' || a.req_nrsuplemento END");
                camposUtilizados.put("tipoReqLog", "rlog.rlo_tipo");
            }

            // adiciona campos multiguia
            camposUtilizados.put("multiguiasRequisicao","(select array_to_string(array_agg(requisicao), ', ') from requisicoesMultiguia(a.fil_codigo, a.req_codigo))");

            // adiciona campos da filial
            camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);
            
            // guarda o mapa com todos os campos disponiveis
            MAPA_TODOS_CAMPOS_DISPONIVEIS = camposUtilizados;
            
            // LIGAÇÕES

            StringBuilder sqlLigacao = new StringBuilder();

            // união dos dados das tabelas
            sqlLigacao.append(" from requisicao a ");
            // Aliases used throughout: a requisicao, b examerequisicao, c exames, d examematcoleta
            // and e examesetor. The base is one row per exam of a requisition, multiplied by
            // one-to-many joins, which the group by later collapses.
            sqlLigacao.append("\t\t join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
            sqlLigacao.append("\t\t join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            sqlLigacao.append("\t\t join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
            sqlLigacao.append("\t\t join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
            sqlLigacao.append("\t\t join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo ");
            // Without 'Ignorar setor padrão' only the exam's default sector is joined. When it is
            // checked every sector of the exam is joined, so an exam linked to two sectors appears
            // once per sector.
            if(!getFiltroCheck("filtroIgnorarSetorPadrao")){
                sqlLigacao.append(" and e.ese_default = true ");
            }
            // inner join, pois são obrigatórios
            sqlLigacao.append("\t\t join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
            // Inner joins: a requisition lacking its medico, convenio, user, the exam's user or
            // the convenio's priority is left out of every report.
            sqlLigacao.append("\t\t join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
            sqlLigacao.append("\t\t join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
            sqlLigacao.append("\t\t join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
            sqlLigacao.append("left join estacoes on a.fil_codigo = estacoes.fil_codigo and a.est_codigo = estacoes.est_codigo ");
            sqlLigacao.append("     join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            sqlLigacao.append("left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
            sqlLigacao.append("left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
            sqlLigacao.append("left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
            sqlLigacao.append("left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
            sqlLigacao.append("left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
            sqlLigacao.append("left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
            sqlLigacao.append("left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
            sqlLigacao.append("left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
            sqlLigacao.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
            sqlLigacao.append("left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
            sqlLigacao.append("left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
            sqlLigacao.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
            sqlLigacao.append("left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
            sqlLigacao.append("left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
            sqlLigacao.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
            sqlLigacao.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
            sqlLigacao.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            // A null gender is treated as code 0 for the lookup.
            sqlLigacao.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
            // Sheet items are joined for types 4 and 5 only, the types that map and order by
            // f.eip_ordem and f.eip_item.
            if (tipoRelatorio == 5 || tipoRelatorio == 4) {
                sqlLigacao.append("left join examematcoletaitemplanilha f on b.fil_codigo = f.fil_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
            }
            // Medications feed the array_agg field; the group by folds their one-to-many rows back
            // into one.
            if (tipoRelatorio == 3 || tipoRelatorio == 5 || tipoRelatorio == 4) {
                sqlLigacao.append("left join requisicaomedicamento rem on a.req_codigo = rem.req_codigo and a.fil_codigo = rem.fil_codigo ");
                sqlLigacao.append("left join medicamentos mto on rem.mto_codigo = mto.mto_codigo and rem.fil_codigo = mto.fil_codigo ");
            }
            if(isTipoPlanilhaExamePaciente() && isFilialAlimentos()){
                // The log join is tied to the same condition as the log fields, 'Clonagem' and the
                // cloned-requisitions filter.
                sqlLigacao.append("left join requisicaolog rlog on a.req_codigo = rlog.req_codigo and a.fil_codigo = rlog.fil_codigo ");
            }
            sqlLigacao.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
            sqlLigacao.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
            sqlLigacao.append("left join metodologia on b.fil_codigo = metodologia.fil_codigo and b.met_codigo = metodologia.met_codigo ");
            sqlLigacao.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
            sqlLigacao.append("left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
            // The repasse convenio is joined so that price table, layout, city and district match
            // only when they also agree with it. When a requisition has no repasse, those joins
            // yield nulls.
            sqlLigacao.append("left join convenios repasse on a.fil_codigo = repasse.fil_codigo and a.con_codrepasse = repasse.con_codigo ");
            sqlLigacao.append("left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo and repasse.tpe_codigo = tabela.tpe_codigo ");
            sqlLigacao.append("left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo and repasse.lay_codigo = layout.lay_codigo ");
            // Critical result of the exam material, matched by filial, exam, material and
            // requisition.
            sqlLigacao.append("left join examerequisicaoresultado ert on b.fil_codigo = ert.fil_codigo\tand b.exa_codigo = ert.exa_codigo and b.mco_codigo = ert.mco_codigo and a.req_codigo = ert.req_codigo ");
            sqlLigacao.append("left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo and repasse.cid_codigo = cidconvenio.cid_codigo ");
            sqlLigacao.append("left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo and repasse.bai_codigo = baiconvenio.bai_codigo ");
            sqlLigacao.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
            sqlLigacao.append("left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
            sqlLigacao.append("left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
            sqlLigacao.append("left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
            sqlLigacao.append("left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");
            sqlLigacao.append("left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
            sqlLigacao.append("left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
            sqlLigacao.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            sqlLigacao.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
            //DADOS DA FILIAL
            sqlLigacao.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            // Filial city and district feed the filial fields merged from
            // Constantes.MAPA_SELECT_FILIAL.
            sqlLigacao.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            sqlLigacao.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            if(considerarExamePacote()){
                // Package parent exam and its material, used by the coalesce expressions of the
                // exam code, description and abbreviation.
                sqlLigacao.append("left join exameagrupaexameconvenio exameagrupa on b.fil_codigo = exameagrupa.fil_codigo and b.exa_codigopai = exameagrupa.exa_codigo and b.mco_codigopai = exameagrupa.mco_codigo ");
                sqlLigacao.append("left join materialcoleta materialagrupa on exameagrupa.mco_codigo = materialagrupa.mco_codigo  ");
                sqlLigacao.append("left join exames examepai on exameagrupa.fil_codigo = examepai.fil_codigo and exameagrupa.exa_codigo = examepai.exa_codigo ");
            }
            // se possui filtro de interface
            if (getSelecionadosFiltro("filtroInterface", 0) != null) {
                // Joined only when an interface is selected, because the where clause below refers
                // to exainterface.int_codigo; that condition rejects unmatched rows, so the outer
                // join behaves like an inner one.
                sqlLigacao.append("left join examematinterface exainterface on b.fil_codigo = exainterface.fil_codigo and b.exa_codigo = exainterface.exa_codigo and b.mco_codigo = exainterface.mco_codigo and exainterface.emi_padrao = true ");
            }
            // se possui filtro de lab ext
            if (getSelecionadosFiltro("labexterno", 0) != null) {
                // Joined only when an external laboratory is selected, excluding reversed batch
                // entries; the where clause below filters its lae_codigo.
                sqlLigacao.append("left join loteexternoexamerequisicao exalabexterno on b.fil_codigo = exalabexterno.fil_kodigo and b.req_codigo = exalabexterno.req_codigo and b.exa_codigo = exalabexterno.exa_codigo and b.mco_codigo = exalabexterno.mco_codigo and exalabexterno.ler_datahoraestorno is null ");
            }

            // CLAUSULAS WHERE

            // passando todas filiais selecionadas
            String[] filiais = getSelecionadosFiltro("filtroFilial", 0);
            // No filial selected means the default filial.
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Each filter appends its values quoted through textoSql; filiais 1 and 4 give "where
            // a.fil_codigo in ('1', '4')".
            sqlLigacao.append("where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                sqlLigacao.append("'").append(textoSql(filiais[i])).append("'");
                if (i < filiais.length - 1) {
                    sqlLigacao.append(", ");
                }
            }
            sqlLigacao.append(") ");

            // seleciona destino
            String[] destino = getSelecionadosFiltro("filtroDestino", 0);
            // A null selection means the filter adds nothing, so all destinations pass.
            if (destino != null) {
                sqlLigacao.append(" and a.des_codigo in (");
                for (int i = 0; i < destino.length; i++) {
                    sqlLigacao.append("'").append(textoSql(destino[i])).append("'");
                    if (i < destino.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona coleta
            String[] coleta = getSelecionadosFiltro("filtroColeta", 0);
            if (coleta != null) {
                sqlLigacao.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    sqlLigacao.append("'").append(textoSql(coleta[i])).append("'");
                    if (i < coleta.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona pacientes
            String[] paciente = getSelecionadosFiltroAvancado("filtroPaciente", 0);
            // Patient codes come from column 0 of the advanced lookup.
            if (paciente != null) {
                sqlLigacao.append(" and paciente.pac_codigo in (");
                for (int i = 0; i < paciente.length; i++) {
                    sqlLigacao.append("'").append(textoSql(paciente[i])).append("'");
                    if (i < paciente.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona convenios
            String[] convenio = getSelecionadosFiltro("filtroConvenio", 0);
            // Convenio codes filter the requisition's convenio.
            if (convenio != null) {
                sqlLigacao.append(" and a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    sqlLigacao.append("'").append(textoSql(convenio[i])).append("'");
                    if (i < convenio.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona medicos
            String[] conselho = getSelecionadosFiltroAvancado("filtroMedico", 0);
            // Numbers and UFs are read column by column; index i of the three arrays describes the
            // same medico.
            String[] crm = getSelecionadosFiltroAvancado("filtroMedico", 1);
            String[] uf = getSelecionadosFiltroAvancado("filtroMedico", 2);
            // Medicos are matched as (conselho, number, UF) triples joined with or. When more are
            // selected than getQuantidadeMaximoFiltroAvancado allows, no medico condition is added
            // at all.
            if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                sqlLigacao.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    sqlLigacao.append("(a.med_conselho = '").append(textoSql(conselho[i])).append("' and a.med_crm = '").append(textoSql(crm[i])).
                            append("' and a.med_uf = '").append(textoSql(uf[i])).append("')");
                    if (i < crm.length - 1) {
                        sqlLigacao.append(" or ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona exames
            String[] exame = getSelecionadosFiltro("filtroExame", 0);
            // Exam codes filter the exam row of the requisition.
            if (exame != null) {
                sqlLigacao.append(" and b.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    sqlLigacao.append("'").append(textoSql(exame[i])).append("'");
                    if (i < exame.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona material de coleta
            String[] materialColeta = getSelecionadosFiltro("filtroMaterialColeta", 0);
            // Material codes filter b.mco_codigo.
            if (materialColeta != null) {
                sqlLigacao.append(" and b.mco_codigo in (");
                for (int i = 0; i < materialColeta.length; i++) {
                    sqlLigacao.append("'").append(textoSql(materialColeta[i])).append("'");
                    if (i < materialColeta.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona setor
            String[] setor = getSelecionadosFiltro("filtroSetor", 0);
            // Sector codes filter the joined examesetor rows.
            if (setor != null) {
                sqlLigacao.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    sqlLigacao.append("'").append(textoSql(setor[i])).append("'");
                    if (i < setor.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona labexternos
            String[] labexterno = getSelecionadosFiltro("labexterno", 0);
            // Refers to the exalabexterno alias, which exists only when this same selection is
            // non-null.
            if (labexterno != null) {
                sqlLigacao.append(" and exalabexterno.lae_codigo in (");
                for (int i = 0; i < labexterno.length; i++) {
                    sqlLigacao.append("'").append(textoSql(labexterno[i])).append("'");
                    if (i < labexterno.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // seleciona interfaces
            String[] interfaces = getSelecionadosFiltro("filtroInterface", 0);
            // Refers to the exainterface alias, joined above under the same condition.
            if (interfaces != null) {
                sqlLigacao.append(" and exainterface.int_codigo in (");
                for (int i = 0; i < interfaces.length; i++) {
                    sqlLigacao.append("'").append(textoSql(interfaces[i])).append("'");
                    if (i < interfaces.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }
            // Opens one parenthesized group for the date condition, optionally or'ed with the
            // 'Incluir avisar' condition; the critical-result part and the fallback 'true' are
            // appended inside it too.
            sqlLigacao.append(" and ( ");
            // seleciona data, horário ou ambos
            StringBuilder bufData = new StringBuilder();
            // The two promise reports can filter on the promised delivery itself.
            if (tipoRelatorio == 1 || tipoRelatorio == 2) {
                // Type 1 registers no Campo Data combo, and index 0 of type 2 is 'Entrega'. With
                // an index below 1, the filter runs on the promised delivery: the requisition's
                // for type 1, the date and time parts of the exam's timestamp for type 2.
                if (getFiltroComboIndice("filtroCampoData") < 1) {
                    String campoData = "";
                    String campoHora = "";
                    if (tipoRelatorio == 1) { // relatorio promessa vai sair da requisicao
                        campoData = "a.req_dataentregaprev";
                        campoHora = "a.req_horaentregaprev";
                    } else if (tipoRelatorio == 2) { // planilha traz da tabela de exames
                        // The exam stores delivery as one timestamp, so it is split with casts to
                        // compare date and time separately.
                        campoData = "cast(b.exr_dataentregaprev as date)";
                        campoHora = "cast(b.exr_dataentregaprev as time)";
                    } 
                    // Day and hour limits are compared separately. For example 08:00 to 12:00 over
                    // three days keeps only the morning of each day.
                    if (!getFiltroCheck("intervaloHora")) {
                        if (Funcoes.verificaData(getFiltroData("filtroDataInicial"))) {
                            // Dates are written as yyyy-MM-dd literals, compared with the date
                            // column.
                            bufData.append(campoData).append(" >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataInicial"))).append("'");
                        }
                        if (Funcoes.verificaData(getFiltroData("filtroDataFinal"))) {
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                            }
                            bufData.append(campoData).append(" <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataFinal"))).append("'");
                        }
                        if (Funcoes.verificaHora(getFiltroHora("filtroHoraInicial"))) { // horario     
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                            }
                            bufData.append(campoHora).append(" >= '").append(getFiltroHora("filtroHoraInicial")).append("'");
                        }
                        if (Funcoes.verificaHora(getFiltroHora("filtroHoraFinal"))) {
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                            }
                            bufData.append(campoHora).append(" <= '").append(getFiltroHora("filtroHoraFinal")).append("'");
                        }
                    } else { // intervalo de data e hora é marcado
                        // With the interval option, date plus time is compared as one instant.
                        // From 08:00 on the first day to 12:00 on the last, afternoons of the
                        // middle days are included. The literal is written month/day/year followed
                        // by the hour.
                        bufData.append(" (").append(campoData).append(" + ").append(campoHora).append(" >= '");
                        bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataInicial"))).append(" ").append(getFiltroHora("filtroHoraInicial")).append("') ");
                        // adiciona a data e hora final na parte do sql
                        bufData.append(" and (").append(campoData).append(" + ").append(campoHora).append(" <= '");
                        // The end instant closes the range inclusively.
                        bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataFinal"))).append(" ").append(getFiltroHora("filtroHoraFinal")).append("')");
                    }
                } else { // senao cria o campo de data/hora conforme relatorio
                    // For type 2 with a later index, the column comes from
                    // campoDataBancoCheckDesmarcado and campoHoraBancoCheckDesmarcado.
                    if (!getFiltroCheck("intervaloHora")) {
                        if (Funcoes.verificaData(getFiltroData("filtroDataInicial"))) {
                            // The column is cast to date, so a timestamp compares by its day only.
                            bufData.append(" cast(").append(campoDataBancoCheckDesmarcado(tipoRelatorio)).append(" as date) >= '");
                            bufData.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataInicial"))).append("'");
                        }
                        if (Funcoes.verificaData(getFiltroData("filtroDataFinal"))) {
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                            }
                            bufData.append(" cast(").append(campoDataBancoCheckDesmarcado(tipoRelatorio)).append(" as date) <= '");
                            bufData.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataFinal"))).append("'");
                        }
                        // a hora so e filtrada junto com uma data
                        if (Funcoes.verificaHora(getFiltroHora("filtroHoraInicial"))) {
                            getFiltroComboIndice("filtroCampoData");
                            // An hour limit is written only after some date limit; Hora inicial
                            // 08:00 with both dates blank adds no condition.
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                                bufData.append(" cast(").append(campoHoraBancoCheckDesmarcado(tipoRelatorio)).append(" as time) >= '");
                                bufData.append(getFiltroHora("filtroHoraInicial"));
                                bufData.append("'");
                            }
                        }
                        if (Funcoes.verificaHora(getFiltroHora("filtroHoraFinal"))) {
                            getFiltroComboIndice("filtroCampoData");
                            if (!Funcoes.textoVazio(bufData.toString())) {
                                bufData.append(" and ");
                                bufData.append(" cast(").append(campoHoraBancoCheckDesmarcado(tipoRelatorio)).append(" as time) <= '");
                                bufData.append(getFiltroHora("filtroHoraFinal")).append("'");
                            }
                        }
                    } else { // intervalo de data e hora é marcado
                        // campoDataBancoChekMarcado returns either a date plus time sum or a
                        // timestamp column.
                        bufData.append(campoDataBancoChekMarcado(tipoRelatorio)).append(" >= '");
                        bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataInicial"))).append(" ").append(getFiltroHora("filtroHoraInicial")).append("' ");
                        // adiciona a data e hora final na parte do sql
                        bufData.append(" and ").append(campoDataBancoChekMarcado(tipoRelatorio)).append(" <= '");
                        bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataFinal"))).append(" ").append(getFiltroHora("filtroHoraFinal")).append("' ");
                    }
                }
            } else { // demais relatorios usam o campo de data/hora conforme relatorio
                // Types 3 to 5 always choose the column from the Campo Data combo through the
                // helper methods.
                if (!getFiltroCheck("intervaloHora")) {
                    if (Funcoes.verificaData(getFiltroData("filtroDataInicial"))) {
                        
                        // A blank or invalid initial date leaves this part out, and the final-date
                        // test then starts the buffer itself.
                        bufData.append(" cast(").append(campoDataBancoCheckDesmarcado(tipoRelatorio)).append(" as date) >= '");
                        bufData.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataInicial"))).append("'");
                    }
                    if (Funcoes.verificaData(getFiltroData("filtroDataFinal"))) {
                        if (!Funcoes.textoVazio(bufData.toString())) {
                            bufData.append(" and ");
                        }
                        bufData.append(" cast(").append(campoDataBancoCheckDesmarcado(tipoRelatorio)).append(" as date) <= '");
                        bufData.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData("filtroDataFinal"))).append("'");
                    }
                    // a hora so e filtrada junto com uma data
                    if (Funcoes.verificaHora(getFiltroHora("filtroHoraInicial"))) {
                        getFiltroComboIndice("filtroCampoData");
                        if (!Funcoes.textoVazio(bufData.toString())) {
                            bufData.append(" and ");
                            bufData.append(" cast(").append(campoHoraBancoCheckDesmarcado(tipoRelatorio)).append(" as time) >= '");
                            bufData.append(getFiltroHora("filtroHoraInicial"));
                            bufData.append("'");
                        }
                    }
                    if (Funcoes.verificaHora(getFiltroHora("filtroHoraFinal"))) {
                        getFiltroComboIndice("filtroCampoData");
                        if (!Funcoes.textoVazio(bufData.toString())) {
                            bufData.append(" and ");
                            bufData.append(" cast(").append(campoHoraBancoCheckDesmarcado(tipoRelatorio)).append(" as time) <= '");
                            bufData.append(getFiltroHora("filtroHoraFinal")).append("'");
                        }
                    }
                } else { // intervalo de data e hora é marcado
                    // Same instant comparison as for types 1 and 2, using the column the combo
                    // selects.
                    bufData.append(campoDataBancoChekMarcado(tipoRelatorio)).append(" >= '");
                    bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataInicial"))).append(" ").append(getFiltroHora("filtroHoraInicial")).append("' ");
                    // adiciona a data e hora final na parte do sql
                    bufData.append(" and ").append(campoDataBancoChekMarcado(tipoRelatorio)).append(" <= '");
                    bufData.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData("filtroDataFinal"))).append(" ").append(getFiltroHora("filtroHoraFinal")).append("' ");
                }
            }
            // The date part gets its own parentheses so that the or with 'Incluir avisar' binds
            // around it.
            if (!Funcoes.textoVazio(bufData.toString())) {
                sqlLigacao.append("(").append(bufData.toString()).append(") ");
            }
            // Requisitions (type 1) or exams (type 2) flagged to warn the patient are listed even
            // outside the date range. Types 3 to 5 register no such check.
            if (getFiltroCheck("filtroIncluirAvisar")) {
                if (!Funcoes.textoVazio(bufData.toString())) {
                    sqlLigacao.append(" OR "); 
                }
                if (tipoRelatorio == 1) { 
                    sqlLigacao.append(" a.req_avisarpaciente = true "); // filtra os que possuem avisar paciente
                } else if (tipoRelatorio == 2) {
                    sqlLigacao.append(" b.exr_avisarentrega = true "); // filtra os exames com avisar entrega
                }
            }
            // adiciona filtro de resultado critico quando solicitado
            if (getFiltroCheck("filtroResultadoCritico")) {
                // Appended inside the same parentheses, directly after the date and avisar parts.
                sqlLigacao.append(" AND b.exr_dataresultadocritico IS NOT NULL ");
            }
            // sem filtro de data nem de avisar, a condicao fica sempre verdadeira
            if (Funcoes.textoVazio(bufData.toString()) && !getFiltroCheck("filtroIncluirAvisar")) {
                // Keeps the parenthesized group non-empty when neither a date nor 'Incluir avisar'
                // added a condition.
                sqlLigacao.append(" true ");
            }
            sqlLigacao.append(" ) ");
            // seleciona situacao
            if (isPlanilhaSetor()) {
                // Type 4 turns each selected description back into its code; no selection adds no
                // condition.
                String[] situacoes = getSelecionadosFiltroArray("filtroSituacao");
                if (situacoes != null) {
                    sqlLigacao.append(" and b.exr_situacao in (");
                    for (int i = 0; i < situacoes.length; i++) {
                        sqlLigacao.append("'");

                        String situacao = Tipos.getCodigoSituacaoExame(situacoes[i]);
                        sqlLigacao.append(situacao);

                        sqlLigacao.append("'");
                        if (i < situacoes.length - 1) {
                            sqlLigacao.append(", ");
                        }
                    }
                    sqlLigacao.append(")");
                }
            } else if (getFiltroCheck("filtroResultados")) {
                sqlLigacao.append(" and (b.exr_situacao = '").append("L").append("' ");
                sqlLigacao.append(" or b.exr_situacao = '").append("C").append("' ");
                sqlLigacao.append(" or b.exr_situacao = '").append("I").append("' ");
                sqlLigacao.append(" or b.exr_situacao = '").append("E").append("') ");
            }
            // senao
            else if (!getFiltroCombo("filtroSituacao").equals(this.situacao[0])) { // senao for todos continua (se for vazio, procurar pelo espaco)
                // Index 1, the description of the blank code, matches empty, single-space and null
                // situations. Indexes 2 to 10 map to T, F, R, L, C, O, I, E and A; any other
                // description gives P.
                String s = getFiltroCombo("filtroSituacao").toString();
                if (s.equals(this.situacao[1])) {
                    sqlLigacao.append(" and (b.exr_situacao = '' or b.exr_situacao = ' ' or b.exr_situacao is null)");
                } else {
                    sqlLigacao.append(" and b.exr_situacao = '");
                    if (s.equals(this.situacao[2])) {
                        sqlLigacao.append("T");
                    } else if (s.equals(this.situacao[3])) {
                        sqlLigacao.append("F");
                    } else if (s.equals(this.situacao[4])) {
                        sqlLigacao.append("R");
                    } else if (s.equals(this.situacao[5])) {
                        sqlLigacao.append("L");
                    } else if (s.equals(this.situacao[6])) {
                        sqlLigacao.append("C");
                    } else if (s.equals(this.situacao[7])) {
                        sqlLigacao.append("O");
                    } else if (s.equals(this.situacao[8])) {
                        sqlLigacao.append("I");
                    } else if (s.equals(this.situacao[9])) {
                        sqlLigacao.append("E");
                    } else if (s.equals(this.situacao[10])) {
                        sqlLigacao.append("A");
                    } else {
                        sqlLigacao.append("P");
                    }
                    sqlLigacao.append("'");
                }
            }
            // apenas requisicoes clonadas
            if(isTipoPlanilhaExamePaciente() && isFilialAlimentos() && getFiltroCheck("filtroRequisicoesClonadas")){
                // Keeps only requisitions whose log entry has type D or B.
                sqlLigacao.append(" and rlog.rlo_tipo IN ('D', 'B') ");
            }
            // numero da requisição
            if (tipoRelatorio == 3 && Funcoes.isNumeric(getFiltroComPesquisa("filtroRequisicao"))) {
                // The typed number is appended unquoted, and only when Funcoes.isNumeric accepts
                // it; other text adds no condition.
                sqlLigacao.append(" and a.req_codigo = ").append(getFiltroComPesquisa("filtroRequisicao"));
            }
            // adiciona urgente quando solicitado
            if ((tipoRelatorio == 2 && getFiltroCheck("filtroUrgente")) || (tipoRelatorio == 1 && getFiltroCheck("filtroUrgente"))) {
                // The check is true inside this branch, so the clause reads 'and (a.req_urgente =
                // true or b.exr_urgente = true)'.
                sqlLigacao.append(" and (a.req_urgente = ").append(getFiltroCheck("filtroUrgente")).append(" or b.exr_urgente = ").append(getFiltroCheck("filtroUrgente")).append(")");
            }
            // selecionando requisicoes parciais ou integrais
            if (getFiltroCombo("filtroTipoEntregaRequisicao").equals(requisicoesParciais[1])) {
                // 'Parciais' keeps requisitions printed separately; 'Completas' keeps false or
                // null; 'Todas' adds nothing.
                sqlLigacao.append(" and a.req_imprimirseparado = true");
            } else if(getFiltroCombo("filtroTipoEntregaRequisicao").equals(requisicoesParciais[2])) {
                sqlLigacao.append(" and (a.req_imprimirseparado = false or a .req_imprimirseparado is null)");
            }
            // requisicao e exame nao excluidos
            sqlLigacao.append(" and a.req_excluida = false and b.exr_excluido = false ");
  
            // adiciona consideracao de mostrar itens sem mapa
            if((tipoRelatorio == 5 || tipoRelatorio == 4) && getFiltroCheck("filtroConsiderarMapa")){
                // Lists only exams not yet mapped. The row loop then stamps each listed exam, so
                // printing the same filter again returns only exams added since.
                sqlLigacao.append(" and b.exr_datamapa is null ");
            }

            // filtra de acordo com a idade e sexo do paciente
            if(tipoRelatorio == 3){
                // Age and sex apply to the results sheet only.
                String sexo = getSexoSelecionado();
                RetornoFiltroIdade idadeInicial = getFiltroIdade("filtroIdadeInicial");
                RetornoFiltroIdade idadeFinal = getFiltroIdade("filtroIdadeFinal");
                
                // Only 'F' or 'M' add a condition.
                if (!sexo.equalsIgnoreCase("A")) { // "A" = ambos
                    sqlLigacao.append(" and paciente.pac_sexo = '").append(sexo).append("'");
                }

                // Both age limits are needed together. Returning here is harmless because no query
                // has run yet.
                if (Funcoes.textoVazio(idadeInicial.getIdade()) && !Funcoes.textoVazio(idadeFinal.getIdade())) {
                    Funcoes.mensagem(this, "Informe a idade inicial.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true); // libera o botao de imprimir
                    setCursor(Cursor.getDefaultCursor());
                    return;
                } else if (!Funcoes.textoVazio(idadeInicial.getIdade()) && Funcoes.textoVazio(idadeFinal.getIdade())) {
                    Funcoes.mensagem(this, "Informe a idade final.", Funcoes.MENSAGEM_AVISO);
                    setCursor(Cursor.getDefaultCursor());
                    habilitaBotaoImprimir(true); // libera o botao de imprimir
                    return;
                } else if (!Funcoes.textoVazio(idadeInicial.getIdade()) && !Funcoes.textoVazio(idadeFinal.getIdade())) {

                    // A non-numeric age throws NumberFormatException, which reaches the outer
                    // catch and its error message.
                    int idadeInicialInt = Integer.parseInt(idadeInicial.getIdade());
                    int idadeFinalInt = Integer.parseInt(idadeFinal.getIdade());

                    // A final unit smaller than the initial one is rejected: months to days, years
                    // to days and years to months.
                    if ((idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("M") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("D"))
                            || (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("A") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("D"))
                            || (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("A") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("M"))) {

                        Funcoes.mensagem(this, "Os tipos de idades selecionados não são válidos.", Funcoes.MENSAGEM_AVISO);
                        setCursor(Cursor.getDefaultCursor());
                        habilitaBotaoImprimir(true); // libera o botao de imprimir
                        return;
                        // verifica se a idade final selecionada é menor do que a idade inicial no caso dos mesmos tipos de idade

                    } else if (idadeInicialInt > idadeFinalInt
                            && idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase(idadeFinal.getTipoIdadeIdentificador())) {
                        // With the same unit, a start above the end is rejected, for example 10 A
                        // to 5 A; limits with different units are not compared by value.
                        Funcoes.mensagem(this, "O valor da idade inicial deve ser menor do que a idade final.", Funcoes.MENSAGEM_AVISO);
                        setCursor(Cursor.getDefaultCursor());
                        habilitaBotaoImprimir(true); // libera o botao de imprimir
                        return;
                    }
                }
                // monta o trecho de sql para a busca de idades
               adicionaSqlFiltroIdade(sqlLigacao, idadeInicial, idadeFinal);
            }
            
            // AGRUPAR E ORDENAR

            sqlLigacao.append(" group by ");
            // Lists the plain columns the select may use so that the medications array_agg is
            // accepted by PostgreSQL. A new map entry whose column is missing here can make the
            // query fail when a layout selects it. Grouping also collapses the duplicates from
            // one-to-many joins such as the medications.
            sqlLigacao.append("\ta.fil_codigo, ");
            sqlLigacao.append("\ta.req_codigo, ");
            sqlLigacao.append("\tb.exa_codigo, ");
            sqlLigacao.append("\tb.exr_datamaterial, ");
            sqlLigacao.append("\ta.req_dtfatura, ");
            sqlLigacao.append("\ta.req_urgente, ");
            sqlLigacao.append("\ta.req_dataentregaprev, ");
            sqlLigacao.append("\ta.req_dclinicos, ");
            sqlLigacao.append("\ta.req_notacaixa, ");
            sqlLigacao.append("\ta.req_obs, ");
            sqlLigacao.append("\ta.req_totpago, ");
            sqlLigacao.append("\ta.req_total, ");
            sqlLigacao.append("\ta.req_totaltaxa, ");
            sqlLigacao.append("\ta.req_horaentregaprev, ");
            sqlLigacao.append("\ta.req_horafatura, "); 
            sqlLigacao.append("\ta.req_hora, "); 
            sqlLigacao.append("\ta.req_gestante, ");  
            sqlLigacao.append("\ta.req_dum, "); 
            sqlLigacao.append("\ta.req_matricula, "); 
            sqlLigacao.append("\ta.req_anomes, ");
            sqlLigacao.append("\ta.req_idade, "); 
            sqlLigacao.append("\ta.req_avisarpaciente,  ");
            sqlLigacao.append("\ta.req_senhaweb, ");
            sqlLigacao.append("\ta.req_titular,  ");
            sqlLigacao.append("\ta.req_altura, ");
            sqlLigacao.append("\ta.req_peso, ");
            sqlLigacao.append("\ta.req_vlracrescimo, ");
            sqlLigacao.append("\ta.req_acrescimo, ");
            sqlLigacao.append("\ta.req_vlrdesconto, ");
            sqlLigacao.append("\ta.req_desconto, ");
            sqlLigacao.append("\ta.req_telacoleta, ");
            sqlLigacao.append("\ta.req_datarequisicao, ");
            sqlLigacao.append("\ta.req_neonato, ");
            sqlLigacao.append("\ta.req_validadeguia, ");
            sqlLigacao.append("\ta.req_guia, ");
            sqlLigacao.append("\ta.req_imprimirseparado, ");
            sqlLigacao.append("\ta.req_quarto, ");
            sqlLigacao.append("\ta.req_leito, "); 
            sqlLigacao.append("\ta.req_data, ");  
            sqlLigacao.append(" a.req_cartaosus, ");
            sqlLigacao.append(" a.req_localcoletaproduto, ");
            // These columns are selected only for the results sheet, so they are grouped only
            // there.
            if (tipoRelatorio == 3) {
                sqlLigacao.append("a.req_perguntas, ");
                sqlLigacao.append("a.req_periodogestacional, ");
            }
            // ala
            sqlLigacao.append("\tala.ala_codigo, ");
            // Ala columns must be grouped because they are mapped as plain fields.
            sqlLigacao.append("\tala.ala_descricao, ");  
            
            sqlLigacao.append("\tb.mco_codigo, ");
            sqlLigacao.append("\tb.exr_situacao,  ");
            sqlLigacao.append("\tb.exr_entrpara, ");
            sqlLigacao.append("\tb.exr_dataassina, ");
            sqlLigacao.append("\tb.exr_datadigita, ");
            sqlLigacao.append("\tb.exr_dataentreguerst, ");
            sqlLigacao.append("\tb.exr_dataimpresso, ");
            sqlLigacao.append("\tb.exr_coletaincorreta, ");
            sqlLigacao.append("\tb.exr_motivocoletaincorreta, ");
            sqlLigacao.append("\tb.usr_codcoletaincorreta, ");
            // The result column is grouped only when 'Apresentar resultados' can select it.
            if (getFiltroCheck("filtroResultados")) {
                sqlLigacao.append(" b.exr_resultado, ");
            }
            // Convenio pricing columns are grouped because the price functions in the select read
            // them.
            sqlLigacao.append("\tconvenio.con_descontouco, ");
            sqlLigacao.append("\tconvenio.con_descontoporte, ");
            sqlLigacao.append("\tconvenio.con_acrescimouco, ");
            sqlLigacao.append("\tconvenio.con_acrescimoporte, ");
            sqlLigacao.append("\tconvenio.tpe_codigo, ");
            sqlLigacao.append("\tconvenio.con_bonus, ");
            sqlLigacao.append("\tconvenio.con_perguntarpercbalcao, ");
            sqlLigacao.append("\tconvenio.con_percpgtomaterial, ");
            sqlLigacao.append(" convenio.con_precosdiferenciados, ");
            sqlLigacao.append("\tconvenio.con_reajuste, ");
            sqlLigacao.append("\tb.exr_avisarentrega, ");
            sqlLigacao.append("\tb.exr_urgente, ");
            sqlLigacao.append("\tb.usr_codfatura, ");
            sqlLigacao.append("\tb.exr_valoruco, ");
            sqlLigacao.append("\tb.exr_valorcusto, ");
            sqlLigacao.append("\tb.exr_valorporte, ");
            sqlLigacao.append(" b.exa_codigo, ");
            sqlLigacao.append("\tb.exr_datafatura,  ");
            sqlLigacao.append("\tb.exr_vlrexame, ");
            sqlLigacao.append("\tb.exr_vlrchexame, ");
            sqlLigacao.append("\tb.exr_matexterno, ");
            sqlLigacao.append("\tb.exr_interfaciado,  ");
            sqlLigacao.append("\tb.exr_lotereag, ");
            sqlLigacao.append("\tb.exr_quantreag, ");
            sqlLigacao.append("\tb.exr_vlrch, ");
            sqlLigacao.append("\tb.exr_vlrmaterial, ");
            sqlLigacao.append("\tb.exr_vlrbalcaoconvenio, ");
            sqlLigacao.append("\tb.exr_datamapa, ");
            sqlLigacao.append("\tb.exr_codautorizacao, ");
            sqlLigacao.append("\tb.exr_data, ");
            sqlLigacao.append("\tb.exr_obs, ");
            sqlLigacao.append("\tb.exr_datacortesia, " );           
            sqlLigacao.append("\tb.exr_serialreag, ");
            sqlLigacao.append("\tb.exr_autorizar, ");
            sqlLigacao.append("\tb.exr_tempojejum, ");
            sqlLigacao.append("\tb.exr_intervalojejum, ");
            sqlLigacao.append("\tb.exr_descricaomaterial, ");            
            sqlLigacao.append("\ta.req_complementodestino, ");
            sqlLigacao.append("\ta.req_codcopia, ");
            sqlLigacao.append(" b.exr_dataentregaprev, ");            
            sqlLigacao.append("\ta.con_codigo, ");
            // paciente
            sqlLigacao.append("\tpaciente.pac_codigo, ");
            sqlLigacao.append("\tpaciente.pac_nome, ");
            sqlLigacao.append("\tpaciente.pac_nomesocial, ");
            sqlLigacao.append("\tpaciente.pac_datanasc, ");
            sqlLigacao.append("\tpaciente.pac_sexo, ");
            sqlLigacao.append("\tpaciente.pac_vip, ");
            sqlLigacao.append("\tpaciente.pac_grpsangue, ");
            sqlLigacao.append("\tpaciente.pac_fatorrh, ");
            sqlLigacao.append("\tpaciente.pac_fatordu, "); 
            sqlLigacao.append("\tpaciente.pac_cor, ");
            sqlLigacao.append("\tpaciente.pac_observ, ");  
            sqlLigacao.append("\tpaciente.pac_dadoclinico, ");
            sqlLigacao.append("\tpaciente.pac_peso, ");
            sqlLigacao.append("\tpaciente.pac_altura, ");
            sqlLigacao.append("\tpaciente.pac_matricconv, ");
            sqlLigacao.append("\tpaciente.pac_titularconv, ");  
            sqlLigacao.append("\tpaciente.pac_profissao, ");
            sqlLigacao.append("\tpaciente.pac_fumante, ");
            sqlLigacao.append("\tpaciente.pac_diabetico, ");   
            sqlLigacao.append("\tpaciente.pac_rg, ");
            sqlLigacao.append("\tpaciente.pac_cpf, ");
            sqlLigacao.append("\tpaciente.pac_estcivil, ");
            sqlLigacao.append("\tpaciente.pac_numfilho, ");
            sqlLigacao.append("\tpaciente.pac_datahora, ");
            sqlLigacao.append("\tpaciente.pac_dum, ");
            sqlLigacao.append("\tpaciente.pac_fax, ");
            sqlLigacao.append("\tpaciente.pac_celular, ");
            sqlLigacao.append("\tpaciente.pac_fonecomercial, ");
            sqlLigacao.append("\tpaciente.pac_fone, ");
            sqlLigacao.append("\tpaciente.pac_cep, ");
            sqlLigacao.append("\tpaciente.pac_complemento, ");
            sqlLigacao.append("\tpaciente.pac_endereco, ");            
            sqlLigacao.append("\tpaciente.pac_tipologradouroendereco, ");
            sqlLigacao.append("\tpaciente.pac_numeroendereco, ");
            sqlLigacao.append("\tpaciente.pac_email, ");
            sqlLigacao.append("\tpaciente.pac_anomes, ");
            sqlLigacao.append("\tpaciente.pac_idade, ");
            sqlLigacao.append("\tpaciente.pac_fonecontato, ");
            sqlLigacao.append("\tpaciente.pac_nomecontato, ");
            sqlLigacao.append("\tpaciente.pac_mae, ");
            sqlLigacao.append("\tpaciente.pac_pai, ");
            sqlLigacao.append(" paciente.pac_cartaosus, ");
            sqlLigacao.append("\tcidpaciente.cid_codigo, ");
            sqlLigacao.append("\tcidpaciente.cid_nome, ");
            sqlLigacao.append("\tcidpaciente.cid_uf, ");  
            sqlLigacao.append("\tbaipaciente.bai_codigo, ");
            sqlLigacao.append("\tbaipaciente.bai_descricao, ");            
            // usuarios
            sqlLigacao.append("\tusrrequisicao.usr_codigo, ");
            sqlLigacao.append("\tusrrequisicao.usr_nome, ");
            sqlLigacao.append("\tusrabertura.usr_codigo, ");
            sqlLigacao.append("\tusrabertura.usr_nome, ");
            // destino
            sqlLigacao.append("\tdestino.des_codigo,  ");
            sqlLigacao.append("\tdestino.des_descricao, ");
            sqlLigacao.append("\tdestino.des_impressora,  ");
            sqlLigacao.append("\tdestino.des_naoimprimir, ");
            sqlLigacao.append("\tdestino.des_cep, ");
            sqlLigacao.append("\tdestino.des_complemento, ");
            sqlLigacao.append("\tdestino.des_endereco, ");
            sqlLigacao.append("\tdestino.des_fone, ");
            sqlLigacao.append("\tdestino.des_enviarweb,  ");
            sqlLigacao.append("\tciddestino.cid_codigo, ");
            sqlLigacao.append("\tciddestino.cid_nome, ");            
            sqlLigacao.append("\tciddestino.cid_uf, ");
            sqlLigacao.append("\tbaidestino.bai_codigo, ");
            sqlLigacao.append("\tbaidestino.bai_descricao, ");            
            // coletas
            sqlLigacao.append("\tcoleta.col_codigo,  ");
            sqlLigacao.append("\tcoleta.col_descricao, ");
            sqlLigacao.append("\tcoleta.col_cep, ");
            sqlLigacao.append("\tcoleta.col_complemento, ");
            sqlLigacao.append("\tcoleta.col_endereco, ");
            sqlLigacao.append("\tcoleta.col_fone, ");
            sqlLigacao.append("\tcidcoleta.cid_codigo, ");
            sqlLigacao.append("\tcidcoleta.cid_nome, ");            
            sqlLigacao.append("\tcidcoleta.cid_uf, ");
            sqlLigacao.append("\tbaicoleta.bai_codigo, ");
            sqlLigacao.append("\tbaicoleta.bai_descricao, ");            
            // setor
            sqlLigacao.append("\tsetor.set_codigo, ");
            sqlLigacao.append("\tsetor.set_descricao, ");            
            sqlLigacao.append("\tsetor.set_responsavel, ");
            sqlLigacao.append("\tsetor.set_sigla, ");
            sqlLigacao.append("\tsetor.set_cor,  ");
            sqlLigacao.append("\tusrsetor.usr_codigo, ");
            sqlLigacao.append("\tusrsetor.usr_nome, ");
            // convenios
            sqlLigacao.append("\tconvenio.con_codigo,  ");
            sqlLigacao.append("\tconvenio.con_razao, ");
            sqlLigacao.append("\tconvenio.con_fantasia,  ");
            sqlLigacao.append("\tconvenio.con_cnpjcpf, ");
            sqlLigacao.append("\tconvenio.con_tppgto, ");
            sqlLigacao.append("\tconvenio.con_fatfmaterial,  ");
            sqlLigacao.append("\tconvenio.con_descexame, ");
            sqlLigacao.append("\tconvenio.con_multa, ");
            sqlLigacao.append("\tconvenio.con_mora, ");
            sqlLigacao.append("\tconvenio.con_fatfiliais, ");
            sqlLigacao.append("\tconvenio.con_nr1via,  ");
            sqlLigacao.append("\tconvenio.con_nrexames, ");
            sqlLigacao.append("\tconvenio.con_viasfatura,  ");
            sqlLigacao.append("\tconvenio.con_impbloqueto, ");
            sqlLigacao.append("\tconvenio.con_nr2via,  ");
            sqlLigacao.append("\tconvenio.con_tpcalcfatu, ");
            sqlLigacao.append("\tconvenio.con_percpgto, ");
            sqlLigacao.append("\tconvenio.con_cobrexame, ");
            sqlLigacao.append("\tconvenio.con_inscrest, ");
            sqlLigacao.append("\tconvenio.con_titdep, ");
            sqlLigacao.append("\tconvenio.con_maskcart, ");
            sqlLigacao.append("\tconvenio.con_contato, ");
            sqlLigacao.append("\tconvenio.con_informarmat,  ");
            sqlLigacao.append("\tconvenio.con_cep, ");
            sqlLigacao.append("\tconvenio.con_complemento,  ");
            sqlLigacao.append("\tconvenio.con_endereco, ");
            sqlLigacao.append("\tconvenio.con_numeroendereco, ");
            sqlLigacao.append(" convenio.con_tipologradouroendereco, ");
            sqlLigacao.append("\tconvenio.con_cepcobranca,  ");
            sqlLigacao.append("\tconvenio.con_complcobranca, ");
            sqlLigacao.append("\tconvenio.con_endcobranca, ");
            sqlLigacao.append(" convenio.con_numeroendcobranca, ");
            sqlLigacao.append(" convenio.con_tipologradouroendcobranca, ");
            sqlLigacao.append("\tconvenio.con_fax, ");
            sqlLigacao.append("\tconvenio.con_fone,  ");
            sqlLigacao.append("\tconvenio.con_valorfilme, ");
            sqlLigacao.append("\tconvenio.con_valorch, ");
            sqlLigacao.append("\tconvenio.con_site, ");
            sqlLigacao.append("\tconvenio.con_email2,  ");
            sqlLigacao.append("\tconvenio.con_email1, ");
            sqlLigacao.append("\tconvenio.con_tpcalcch,  ");
            sqlLigacao.append("\tconvenio.con_inscmunic, ");
            sqlLigacao.append("\tconvenio.con_bonus,  ");
            sqlLigacao.append("\tconvenio.con_senhaweb, ");
            sqlLigacao.append("\tconvenio.con_acrescimo, ");
            sqlLigacao.append("\tconvenio.con_proibidoweb,  ");
            sqlLigacao.append("\tconvenio.con_validadeguia, ");
            sqlLigacao.append("\tconvenio.con_codigoguia,  ");
            sqlLigacao.append("\tconvenio.con_diasvalidade, ");
            sqlLigacao.append("\tconvenio.con_ordemfatura, ");
            sqlLigacao.append("\tconvenio.con_cobrmaterial, ");
            // prioridade
            sqlLigacao.append("\tprioridade.pri_codigo, ");
            sqlLigacao.append("\tprioridade.pri_descricao, ");
            // tabela
            sqlLigacao.append("\ttabela.tpe_codigo,  ");
            sqlLigacao.append("\ttabela.tpe_descricao, ");            
            sqlLigacao.append("\ttabela.tpe_valorch, ");
            sqlLigacao.append("\ttabela.tpe_moeda, ");
            // cidade convenio
            sqlLigacao.append("\tcidconvenio.cid_codigo,  ");
            sqlLigacao.append("\tcidconvenio.cid_nome, ");
            sqlLigacao.append("\tcidconvenio.cid_uf, ");
            // bairro convenio
            sqlLigacao.append("\tbaiconvenio.bai_codigo, ");
            sqlLigacao.append("\tbaiconvenio.bai_descricao, "); 
            // layout
            sqlLigacao.append("\tlayout.lay_codigo, ");
            sqlLigacao.append("\tlayout.lay_descricao, "); 
            // medico
            sqlLigacao.append("\tmedico.med_conselho,  ");
            sqlLigacao.append("\tmedico.med_crm, ");            
            sqlLigacao.append("\tmedico.med_uf, ");
            sqlLigacao.append("\tmedico.med_nome, ");  
            sqlLigacao.append("\tmedico.med_abrev,  ");
            sqlLigacao.append("\tmedico.med_tipo, ");
            sqlLigacao.append("\tmedico.med_cep, ");  
            sqlLigacao.append("\tmedico.med_comissao,  ");
            sqlLigacao.append("\tmedico.med_complemento, ");
            sqlLigacao.append("\tmedico.med_celular, ");            
            sqlLigacao.append("\tmedico.med_endereco, ");
            sqlLigacao.append(" medico.med_numeroendereco, ");
            sqlLigacao.append(" medico.med_tipologradouroendereco, ");
            sqlLigacao.append("\tmedico.med_fax, ");            
            sqlLigacao.append("\tmedico.med_email, ");
            sqlLigacao.append("\tmedico.med_site, ");
            sqlLigacao.append("\tmedico.med_fone, ");
            sqlLigacao.append("\tmedico.med_senhaweb, ");  
            // cidade medico
            sqlLigacao.append("\tcidmedico.cid_nome, ");      
            sqlLigacao.append("\tcidmedico.cid_codigo,  ");            
            sqlLigacao.append("\tcidmedico.cid_uf, ");
            // bairro medico
            sqlLigacao.append("\tbaimedico.bai_codigo, ");
            sqlLigacao.append("\tbaimedico.bai_descricao, ");
            // usuarios do exame
            sqlLigacao.append("\tusrassina.usr_codigo, ");
            sqlLigacao.append("\tusrassina.usr_nome, ");
            sqlLigacao.append("\tusrdigitador.usr_codigo, ");
            sqlLigacao.append("\tusrdigitador.usr_nome, ");
            sqlLigacao.append("\tusrmaterial.usr_codigo, ");
            sqlLigacao.append("\tusrmaterial.usr_nome, ");
            sqlLigacao.append("\tusrfatura.usr_codigo, ");
            sqlLigacao.append("\tusrFatura.usr_nome, ");
            sqlLigacao.append("\tusrentrega.usr_codigo, ");  
            sqlLigacao.append("\tusrentrega.usr_nome, "); 
            sqlLigacao.append("\tusrimpressao.usr_codigo, ");  
            sqlLigacao.append("\tusrimpressao.usr_nome, ");  
            sqlLigacao.append("\tusrexame.usr_codigo, ");
            sqlLigacao.append("\tusrexame.usr_nome, ");  
            sqlLigacao.append("\tusrmapa.usr_codigo, ");
            sqlLigacao.append("\tusrmapa.usr_nome, ");
            sqlLigacao.append("\tusrcortesia.usr_codigo, ");
            sqlLigacao.append("\tusrcortesia.usr_nome, ");
            // exames
            sqlLigacao.append("\tc.exa_codigo,  ");            
            sqlLigacao.append("\tc.exa_sexo, ");
            sqlLigacao.append("\tc.exa_descricao,");
            sqlLigacao.append("\tc.exa_horaentrada, ");
            sqlLigacao.append("\tc.exa_horasaida, ");
            sqlLigacao.append("\tc.exa_filtro, ");
            sqlLigacao.append("\tc.exa_proibido, ");
            sqlLigacao.append("\tc.exa_idademax, ");
            sqlLigacao.append("\tc.exa_idademin, ");
            sqlLigacao.append("\tc.exa_idademaxtipo, ");
            sqlLigacao.append("\tc.exa_idademintipo, ");
            sqlLigacao.append("\tc.exa_proibidoweb, ");
            sqlLigacao.append("\tc.exa_qtdeamostras, ");  
            // examematcoleta
            sqlLigacao.append("\td.emc_default,  ");
            sqlLigacao.append("\td.emc_ordem, ");   
            sqlLigacao.append("\td.emc_pagina, ");
            sqlLigacao.append("\td.emc_codigocbhpm, ");    
            sqlLigacao.append("\td.emc_codigoamb, ");
            sqlLigacao.append("\td.emc_solicitarjejum, ");
            sqlLigacao.append("\td.emc_obrigamedicamento,  ");  
            sqlLigacao.append("\td.emc_obrigadum,  ");
            sqlLigacao.append("\td.emc_obrigapeso, ");   
            sqlLigacao.append("\td.emc_obrigaaltura, ");    
            sqlLigacao.append("\td.emc_obrigavolume, ");
            sqlLigacao.append("\td.emc_obrigatempodiurese, ");
            sqlLigacao.append("\td.emc_marcarexterno, ");
            // materialcoleta
            sqlLigacao.append("\tcoletado.mco_codigo, ");
            sqlLigacao.append("\tcoletado.mco_descricao, ");  
            sqlLigacao.append("\tcoletado.mco_abreviatura, ");
            // prazo
            sqlLigacao.append("\tprazo.prz_codigo, ");
            sqlLigacao.append("\tprazo.prz_descricao, ");  
            sqlLigacao.append("\tprazo.prz_dias, ");
            sqlLigacao.append("\tprazo.prz_horaentrada, ");
            sqlLigacao.append("\tprazo.prz_horasaida, ");
            sqlLigacao.append("\tprazo.prz_prazo, ");
            sqlLigacao.append("\tmetodologia.met_codigo, ");
            sqlLigacao.append("\tmetodologia.met_descricao, ");
            // estacao
            sqlLigacao.append("\ta.est_codigo, ");
            sqlLigacao.append("\testacoes.est_descricao, ");
            // produto
            sqlLigacao.append("\ta.req_descricaoproduto, ");
            sqlLigacao.append("\ta.req_datafabricacao, ");
            sqlLigacao.append("\ta.req_numeroregistroproduto, ");
            sqlLigacao.append("\ta.req_temperaturacoletaproduto, ");
            sqlLigacao.append("\ta.req_numeroloteproduto, ");
            sqlLigacao.append("\ta.req_datavalidade, ");
            sqlLigacao.append("\ta.req_marcaproduto, ");
            sqlLigacao.append("\ta.req_lacreproduto, ");
            sqlLigacao.append("\ta.req_lacreprodutocontra, ");
            sqlLigacao.append("\ta.req_lacreprodutocontraempresa, ");
            sqlLigacao.append("\ta.req_doctoreferenciaproduto, ");
            sqlLigacao.append("\ta.req_temperaturarecebimento, ");
            sqlLigacao.append("\ta.req_sanitariasproduto, ");
            sqlLigacao.append("\ta.req_condicoesambproduto, ");
            sqlLigacao.append("\ta.req_procedimentocoletaproduto, ");
            sqlLigacao.append("\ta.req_tiporecebimentoproduto, ");
            sqlLigacao.append("\ta.req_partidaproduto, ");
            sqlLigacao.append("\ta.req_qtdeamostraproduto, ");
            sqlLigacao.append("\ta.req_qtdeunidadeproduto, ");
            sqlLigacao.append("\ta.unm_codigo, ");
            sqlLigacao.append("\tunidademedida.unm_descricao, ");
            sqlLigacao.append("\ta.emb_codigo, ");
            sqlLigacao.append("\temb.emb_descricao, ");  
            // contatos do paciente e entidade responsavel
            sqlLigacao.append("\tpaccontatos.pco_nome , ");
            sqlLigacao.append("\tpaccontatos.pco_cargo, ");
            sqlLigacao.append("\tpaccontatos.pco_email, ");
            sqlLigacao.append("\tpaccontatos.pco_fone, ");  
            sqlLigacao.append("\tent.ent_fantasia, ");
            sqlLigacao.append("\tent.ent_cargo, ");
            sqlLigacao.append("\tent.ent_email, ");
            sqlLigacao.append("\tent.ent_fone, ");  
           
            // cobranca do paciente
            sqlLigacao.append("\tpaciente.bai_codigocobranca, ");
            sqlLigacao.append("\tbaicobranca.bai_descricao, ");  
            sqlLigacao.append("\tpaciente.cid_codigocobranca, ");
            sqlLigacao.append("\tcidcobranca.cid_nome, ");           
            sqlLigacao.append("\tcidcobranca.cid_uf, ");
            sqlLigacao.append("\tpaciente.pac_razaosocial, ");   
            sqlLigacao.append("\tpaciente.pac_cnpj, ");   
            sqlLigacao.append("\tpaciente.pac_ie, ");
            sqlLigacao.append("\tpaciente.pac_proprietario, ");
            sqlLigacao.append("\tpaciente.pac_sif, ");
            sqlLigacao.append("\tpaciente.pac_enderecocobranca, ");    
            sqlLigacao.append(" paciente.pac_tipologradouroendcobranca, ");
            sqlLigacao.append("\tpaciente.pac_numeroenderecocobranca, ");
            sqlLigacao.append("\tpaciente.pac_complementocobranca, ");
            sqlLigacao.append("\tpaciente.pac_cepcobranca, ");
            sqlLigacao.append("\tpaciente.pac_fonecobranca, ");
            sqlLigacao.append("\tpaciente.pac_responsavelcobranca, ");
            
            // dados da filial
            sqlLigacao.append("\tfilial.fil_codigo, ");
            sqlLigacao.append("\tfilial.fil_descricao, ");
            sqlLigacao.append("\tfilial.fil_cnpj, ");
            sqlLigacao.append("\tfilial.fil_endereco, ");
            sqlLigacao.append("\tfilial.fil_complemento, ");
            sqlLigacao.append("\tfilial.fil_cep, ");
            sqlLigacao.append("\tfilial.fil_fone, ");
            sqlLigacao.append("\tfilial.fil_fax, ");
            sqlLigacao.append("\tfilial.fil_razaosocial, ");
            sqlLigacao.append("\tfilial.fil_cnes, ");
            sqlLigacao.append("\tcidadefilial.cid_codigo, ");
            sqlLigacao.append("\tcidadefilial.cid_nome, ");
            sqlLigacao.append("\tcidadefilial.cid_uf, ");
            sqlLigacao.append("\tbairrofilial.bai_codigo, ");
            sqlLigacao.append("\tbairrofilial.bai_descricao, ");
            sqlLigacao.append("\tb.exr_ordem, ");
            sqlLigacao.append(" b.met_codigo, ");
            // Grouped because resultadoCritico selects it directly.
            sqlLigacao.append(" ert.ert_resultado, "); // resultado critico
            sqlLigacao.append(" idg.ige_descricao, "); // gênero
            sqlLigacao.append(" b.exr_codigoipm "); // código IPM
            

            // Sheet item columns and the patient code exist only with the sheet join, so they are
            // grouped only for types 4 and 5.
            if (tipoRelatorio == 5 || tipoRelatorio == 4) {
                sqlLigacao.append("\t, f.eip_ordem, ");
                sqlLigacao.append("\tf.eip_item, ");
                sqlLigacao.append("\ta.pac_codigo "); 
            }
            // Package columns used by the coalesce expressions, grouped only when those
            // expressions are in use.
            if(considerarExamePacote()){
                sqlLigacao.append(" , examepai.exa_descricao, materialagrupa.mco_abreviatura, exameagrupa.exa_codigo ");
            }
            // ordenacao
            sqlLigacao.append(" order by ");
            // 'Ordem por Filial' puts the filial ahead of every other sort key.
            if(getFiltroCheck("ordemPorFilial")){
                sqlLigacao.append(" a.fil_codigo, ");
            }
            // The sector sheet picks its order by comparing the combo text with the seven type 4
            // labels; a text matching none leaves the clause without keys.
            if (tipoRelatorio == 4) { // planilha setor
                if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[0])) {
                    // Every sector sheet order starts with the sector, except index 5 (requisition
                    // plus exam) and index 6 (exam code first). f.eip_ordem keeps the items of one
                    // exam in their configured order.
                    sqlLigacao.append(" setor.set_codigo, a.req_codigo, paciente.pac_nome, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[1])) {
                    sqlLigacao.append(" setor.set_codigo, paciente.pac_nome, a.req_codigo, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[2])) {
                    sqlLigacao.append(" setor.set_codigo, c.exa_descricao, d.emc_pagina, d.emc_ordem, paciente.pac_nome, a.req_codigo, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[3])) {
                    sqlLigacao.append(" setor.set_codigo, c.exa_descricao, d.emc_pagina, d.emc_ordem, a.req_codigo, paciente.pac_nome, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[4])) {
                    // Index 4 sorts by collection date within each sector.
                    sqlLigacao.append(" setor.set_codigo, b.exr_datamaterial, a.req_codigo, paciente.pac_nome, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[5])) {
                    sqlLigacao.append(" a.req_codigo, paciente.pac_nome,  f.eip_ordem, d.emc_pagina, d.emc_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[6])) {
                    sqlLigacao.append(" c.exa_codigo, setor.set_codigo, a.req_codigo, paciente.pac_nome, f.eip_ordem ");
                }
            } else if(tipoRelatorio == 5) { // exames pacientes
                // Type 5 orders start with the sector and then patient or requisition keys,
                // matched by index against ordemPlanilhaExamesPacientes.
                if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[0])) {
                    sqlLigacao.append(" setor.set_codigo, a.pac_codigo, a.req_codigo, paciente.pac_nome, c.exa_descricao, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[1])) {
                    sqlLigacao.append(" setor.set_codigo, paciente.pac_nome, a.req_codigo, c.exa_descricao, d.emc_pagina, d.emc_ordem, a.req_codigo, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[2])) { 
                    sqlLigacao.append(" setor.set_codigo, a.req_codigo, paciente.pac_nome, c.exa_descricao, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[3])) {
                    sqlLigacao.append(" setor.set_codigo, a.req_codigo, c.exa_descricao, paciente.pac_nome, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[4])) {
                    sqlLigacao.append(" setor.set_codigo, a.req_codigo, paciente.pac_nome, d.emc_pagina, d.emc_ordem, f.eip_ordem ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExamesPacientes[5])) {
                    // 'Set+Req+Adic' sorts the exams of a requisition by their stored order
                    // b.exr_ordem.
                    sqlLigacao.append(" setor.set_codigo, a.req_codigo, paciente.pac_nome, b.exr_ordem, f.eip_ordem ");
                } 
            } else if (tipoRelatorio == 1) { // lista de prometidos
                // Type 1 with 'Data Entrega' sorts by promised delivery date and hour; ASC is
                // appended after any extra key below.
                if (getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[4])) {
                    sqlLigacao.append(" a.req_dataentregaprev, a.req_horaentregaprev ");
                } else {
                    // The remaining type 1 choices are read from the ordem labels.
                    if (getFiltroCombo("ordemRelatorio").equals(ordem[1])) { // data/hora
                        sqlLigacao.append("a.req_datarequisicao, a.req_codigo");
                    } else if (getFiltroCombo("ordemRelatorio").equals(ordem[2])) { // PACIENTE
                        sqlLigacao.append("upper(paciente.pac_nome), a.req_codigo");
                    } else if (getFiltroCombo("ordemRelatorio").equals(ordem[3])) { // Entrega
                        // Inside this type 1 branch the ternary always picks the requisition's
                        // delivery date and hour.
                        sqlLigacao.append((tipoRelatorio == 1 ? "a.req_dataentregaprev, a.req_horaentregaprev, " : "b.exr_dataentregaprev, "));
                        sqlLigacao.append("a.req_codigo, paciente.pac_nome ");
                    } else if (getFiltroCombo("ordemRelatorio").equals(ordem[4])) {
                        sqlLigacao.append("setor.set_codigo, a.req_codigo");
                    } else { // padrao: por codigo
                        sqlLigacao.append("a.req_codigo, paciente.pac_nome ");
                    }
                    if(tipoRelatorio == 3){
                        sqlLigacao.append(", d.emc_pagina, d.emc_ordem, b.exr_ordem");
                    }
                }
            } else { // demais relatorios
                // Types 2 and 3 use the ordem labels; the exam's delivery timestamp is used by
                // type 2 for 'Entrega'.
                if (getFiltroCombo("ordemRelatorio").equals(ordem[1])) { // data/hora
                    sqlLigacao.append("a.req_datarequisicao, a.req_codigo");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordem[2])) { // PACIENTE
                    sqlLigacao.append("upper(paciente.pac_nome), a.req_codigo");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordem[3])) { // Entrega
                    sqlLigacao.append((tipoRelatorio == 1 ? "a.req_dataentregaprev, a.req_horaentregaprev, " : "b.exr_dataentregaprev, "));
                    sqlLigacao.append("a.req_codigo, paciente.pac_nome ");
                } else if (getFiltroCombo("ordemRelatorio").equals(ordem[4])){ 
                    sqlLigacao.append("setor.set_codigo, a.req_codigo");
                } else { // padrao: por codigo
                    sqlLigacao.append("a.req_codigo, paciente.pac_nome ");
                }
                // Type 3 appends page, order and exam order so the exams of one requisition follow
                // their configured layout.
                if(tipoRelatorio == 3){
                    sqlLigacao.append(", d.emc_pagina, d.emc_ordem, b.exr_ordem");
                }
            }
            // Type 2, and type 1 with 'Incluir avisar', also sort by each exam's promised delivery
            // as the last key.
            if (tipoRelatorio == 2 || (tipoRelatorio == 1 && getFiltroCheck("filtroIncluirAvisar"))) {
                sqlLigacao.append(" ,b.exr_dataentregaprev ");
            }
            if(tipoRelatorio == 1 && getFiltroCombo("ordemRelatorio").equals(ordemPlanilhaExames[4])){
                sqlLigacao.append(" ASC");
            }
            // seta o global com as ligacoes
            LIGACOES = sqlLigacao.toString();
            
            HashMap<String, String> camposObrigatorios = new HashMap<String, String>();
            camposObrigatorios.put("codigoFilial", "filial.fil_codigo");
            camposObrigatorios.put("codigoRequisicao", "a.req_codigo");
            camposObrigatorios.put("codigoExame", "c.exa_codigo");
            camposObrigatorios.put("codigoMaterialColetado", "coletado.mco_codigo");
            camposObrigatorios.put("req_perguntas", "req_perguntas");
            camposObrigatorios.put("tipoMedico", "medico.med_tipo");
            camposObrigatorios.put("fumantePaciente", "paciente.pac_fumante");
            camposObrigatorios.put("diabeticoPaciente", "paciente.pac_diabetico");
            camposObrigatorios.put("dataEntregaExameRequisicao", "b.exr_dataentregaprev");
            camposObrigatorios.put("imprimirSeparadoRequisicao", "a.req_imprimirseparado");
            camposObrigatorios.put("codigoConvenio", "convenio.con_codigo");
            camposObrigatorios.put("codigoDestino", "destino.des_codigo");
            camposObrigatorios.put("codigoMaterialColetado", "coletado.mco_codigo");
            camposObrigatorios.put("codigoMetodologia", "metodologia.met_codigo");
            camposObrigatorios.put("idadeRequisicao", "a.req_idade");
            camposObrigatorios.put("anomesIdadeRequisicao", "a.req_anomes");
            camposObrigatorios.put("exr_resultado", "exr_resultado");
            // The laudo columns are required only when the per-field expansion can fill them.
            if(getFiltroCheck("filtroResultados")){
                camposObrigatorios.put("nomeCampoLaudoExame", "''");
                camposObrigatorios.put("resultadoCampoLaudoExame", "''");
            }
            // adiciona apenas os campos que serão usados
            camposUtilizados = Relatorio.getCamposBancoLayout(layout, MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);
            
            // sql final
            StringBuilder sqlFinal = new StringBuilder();
            // Select list of the fields chosen by Relatorio.getCamposBancoLayout, followed by the
            // joins, conditions, grouping and ordering stored in LIGACOES.
            sqlFinal.append(" select  ").append(Relatorio.getFieldsSelect(camposUtilizados)).append(LIGACOES);
            rs = Conexao.executeQuery(st, sqlFinal.toString());
            
            // No row at all shows 'Não há dados para imprimir.' through the else branch at the
            // end.
            if (rs.next()) {
                // Column names in the map's key order. The grid model and each row array share
                // this order, which a HashMap does not fix, so columns are looked up by name,
                // never by position.
                String[] listaCamposUtilizados = new String[camposUtilizados.size()];
                
                Iterator it = camposUtilizados.keySet().iterator();
                
                int i = 0;
                while (it.hasNext()) {
                    listaCamposUtilizados[i] = it.next().toString();
                    i++;
                }
                
                // The grid receives one Object[] per printed row, aligned with
                // listaCamposUtilizados.
                ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
                do {
                    Object[] linha = new Object[listaCamposUtilizados.length];
                                
                    // Each fetched row is stamped as mapped, through stTemp, before its cells are
                    // converted, including rows later skipped by the 'Agrupar datas' test.
                    if(getFiltroCheck("filtroConsiderarMapa")){
                        atualizarMapaImpresso(stTemp, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), rs.getString("codigoExame"), rs.getString("codigoMaterialColetado"));
                    }
                    
                    // Fills one cell per field: converted codes, computed values, stored answers,
                    // or the raw column.
                    for (int idx = 0; idx < listaCamposUtilizados.length; idx++) {
                        
                        // A fresh symbol table per cell, used only by the critical-result
                        // expression.
                        TabelaSimbolos tabela = new TabelaSimbolos();
                        
                        Map<String, Object> respostasRequisicao = null;
                        
                        // Stored answers are parsed only with 'Considerar respostas' and a
                        // non-empty req_perguntas. Each answer is copied into every row position
                        // whose field name equals its key.
                        if(colunaExiste(rs, "req_perguntas") && !DBUtil.campoNull(rs.getString("req_perguntas")) && !Funcoes.textoVazio(rs.getString("req_perguntas")) && getFiltroCheck("filtroConsiderarRespostas")){
                            respostasRequisicao = Resultado.getCamposResultado(rs.getString("req_perguntas"));
                            if(respostasRequisicao != null && !respostasRequisicao.isEmpty()){
                                
                                respostasRequisicao.entrySet().forEach((k) -> {
                                    int pos1 = ArraysUtil.indice(listaCamposUtilizados, k.getKey());
                                    if(pos1 > -1){
                                        linha[pos1] = k.getValue();
                                    }
                                });
                            }
                        }
                        
                        // verifica por campos com tipo
                        if (listaCamposUtilizados[idx].equalsIgnoreCase("tipoLogradouroPaciente") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoLogradouroCobrancaPaciente") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoLogradouroConvenio") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoLogradouroMedico")) {
                            // Coded columns are replaced by descriptions from Tipos; the final
                            // else copies the raw value.
                            linha[idx] = Tipos.tipoLogradouroDescricao(rs.getString(listaCamposUtilizados[idx]));
                        // codigo do tubo: filial + requisicao preenchidos com zeros
                        } else if(listaCamposUtilizados[idx].equalsIgnoreCase("codigoFilialCodigoRequisicao")){
                            // Tube code: filial and requisition, each padded with zeros to the
                            // width set in ParametrosGerais, then concatenated.
                            linha[idx] = Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial())+Funcoes.preencheZero(rs.getInt("codigoRequisicao"), ParametrosGerais.getDigitosTuboRequisicao());
                        } else if(listaCamposUtilizados[idx].equalsIgnoreCase("tipoMedico")) { // descricao do tipo do medico
                            linha[idx] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                        } else if(listaCamposUtilizados[idx].equalsIgnoreCase("anomesIdadeRequisicao") || listaCamposUtilizados[idx].equalsIgnoreCase("anomesIdadePaciente") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoIdadeMinimaExame") || listaCamposUtilizados[idx].equalsIgnoreCase("tipoIdadeMaximaExame")){
                            // Age units of requisition, patient and exam limits are shown as
                            // descriptions.
                            linha[idx] = Tipos.tipoIdade(rs.getString(listaCamposUtilizados[idx]));
                        } else if(listaCamposUtilizados[idx].equalsIgnoreCase("sexoPaciente") || listaCamposUtilizados[idx].equalsIgnoreCase("sexoExame")){
                            linha[idx] = Tipos.tipoSexo(rs.getString(listaCamposUtilizados[idx]));
                            // situacao agora possui descrição
                        } else if(listaCamposUtilizados[idx].equalsIgnoreCase("situacaoExameRequisicao")) {
                            // The situation code is shown as its description, the same text the
                            // situation combo offers.
                            linha[idx] = Tipos.tipoSituacaoExame(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("corPaciente")) { // cor agora possui a descricao
                            linha[idx] = Tipos.tipoCor(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("fumantePaciente")) {
                            // The smoker and diabetic flags share one description function.
                            linha[idx] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                            // o diabetico pega da mesma tipoFumante
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("diabeticoPaciente")) {
                            linha[idx] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("estadoCivilPaciente")) {
                            linha[idx] = Tipos.tipoEstadoCivil(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("tipoPagamentoConvenio")) { // descricao do tipo de pagamento do convenio
                            linha[idx] = Tipos.tipoPagamento(rs.getString(listaCamposUtilizados[idx]));
                        }  else if (listaCamposUtilizados[idx].equalsIgnoreCase("tipoCalculoFaturaConvenio")) { // descricao do tipo de calculo da fatura
                            linha[idx] = Tipos.tipoCalculoFatura(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("titularDependenteConvenio")) {
                            linha[idx] = Tipos.tipoTitularDependente(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("tipoCalculoCHConvenio")) {
                            // CH calculation type is shown as its description.
                            linha[idx] = Tipos.tipoCalculoCH(rs.getString(listaCamposUtilizados[idx]));
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("codigosExames")) {
                            // todos os codigos de exames da requisicao
                            linha[idx] = BDUtil.getCodigoExames(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), stTemp);
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("coletaIncorreta")) { 
                            // getBoolean returns false for an SQL null, so a missing flag shows
                            // 'Não'.
                            linha[idx] = (rs.getBoolean("coletaIncorreta") ? "Sim" : "Não");
                        } else if (listaCamposUtilizados[idx].equalsIgnoreCase("resultadoCritico")) { // pega resultado crítico
                            // The stored critical result holds field values plus an expression
                            // under the mensagemResultadoCritico tag. The values become symbols,
                            // Execucao evaluates the expression against them, and the result is
                            // the message shown. An empty stored value leaves the cell null.
                            if(!Funcoes.textoVazio(rs.getString("resultadoCritico"))){
                                // carrega regras da mensagem e vincula dados
                                String mensagemResultadoCritico = rs.getString("resultadoCritico");
                                
                                // preenche valores existentes
                                Map<String, Object> res = Resultado.getCamposResultado(mensagemResultadoCritico, false);
                                // Each stored value is registered under its own name, so the
                                // expression can refer to it.
                                for(String key: res.keySet()){
                                    tabela.setSimbolo(key, res.get(key));
                                }

                                String msgResultadoCritico = "";
                                // estrutura a mensagem
                                Execucao exec = new Execucao(StringUtil.getValor(mensagemResultadoCritico, "mensagemResultadoCritico"), tabela, 0);
                                // String.valueOf of a null result gives the text 'null', which is
                                // turned back into an empty message below.
                                String msg = String.valueOf(exec.resultadoExpressao());

                                if (!Funcoes.textoVazio(msg)) {
                                    msgResultadoCritico = msg;
                                }

                                if (msgResultadoCritico.equalsIgnoreCase("null")) {
                                    msgResultadoCritico = "";
                                }

                                linha[idx] = msgResultadoCritico;
                            }
                        // campos de planilha so sao preenchidos nos relatorios 4 e 5
                        } else if(listaCamposUtilizados[idx].equals("ordemExameMatColetaItemPlanilha") || listaCamposUtilizados[idx].equals("itemExameMatColetaItemPlanilha") || campos[idx].equalsIgnoreCase("requisicaoExameMaterial") || campos[idx].equalsIgnoreCase("codigosExames")){
                            // Sheet fields are copied only for types 4 and 5; in other types the
                            // cell stays null.
                            if (tipoRelatorio == 5 || tipoRelatorio == 4) {
                                linha[idx] = colunaExiste(rs, listaCamposUtilizados[idx]) ? rs.getObject(listaCamposUtilizados[idx]) : null;
                            }
                        } else {
                            
                            // usa a resposta da requisicao quando houver para o campo
                            if(tipoRelatorio == 3 && respostasRequisicao != null && respostasRequisicao.containsKey(listaCamposUtilizados[idx].toLowerCase())){
                                // For type 3, an answer stored for the field, with the name
                                // compared in lower case, replaces the column value; an answer
                                // present but null gives a null cell.
                                Object resultado = respostasRequisicao.get(listaCamposUtilizados[idx].toLowerCase());
                                if(resultado != null ){
                                    linha[idx] = resultado;
                                } else {
                                    linha[idx] = null;
                                }
                            } 
                                // insere objetos no array do relatório
                            else {                                   
                                // A field the layout asked for but the query did not select gives
                                // a null cell instead of an exception.
                                linha[idx] = colunaExiste(rs, listaCamposUtilizados[idx]) ? rs.getObject(listaCamposUtilizados[idx]) : null;                                                     
                            }
                        }
                    }
                    // ao agrupar datas na situacao selecionada, so adiciona se todos os exames estiverem lancados
                    if (!getFiltroCheck("filtroAgruparDatas") || !getFiltroCombo("filtroSituacao").equals(this.situacao[4]) || (getFiltroCheck("filtroAgruparDatas") && getFiltroCombo("filtroSituacao").equals(this.situacao[4]) && todosExamesLancados(stTemp, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), rs.getDate("dataEntregaExameRequisicao"), rs.getBoolean("imprimirSeparadoRequisicao")))) {
                        if(tipoRelatorio == 3 && getFiltroCheck("filtroResultados") && !Funcoes.textoVazio(rs.getString("exr_resultado"))){
                            
                            // Keys of the exam, used to find which result layout applies to it.
                            String fil_codigo = rs.getString("codigoFilial");
                            String con_codigo = rs.getString("codigoConvenio");
                            String des_codigo = rs.getString("codigoDestino");
                            String mco_codigo = rs.getString("codigoMaterialColetado");
                            String exa_codigo = rs.getString("codigoExame");
                            String met_codigo = rs.getString("codigoMetodologia");
                            
                            // obtem o layout do exame
                            String lay_codigo = evtevex.util.ExameUtil.getCodigoLayout(fil_codigo, con_codigo, des_codigo);
                            // Age and its unit choose the layout version by age. Age, material and
                            // methodology are parsed as ints, so a null or non-numeric value ends
                            // in the outer catch.
                            String req_idade = rs.getString("idadeRequisicao");
                            String req_anomes = rs.getString("anomesIdadeRequisicao");
                            // obtem a configuracao de exportacao de texto do layout
                            String elm_exportartexto = ExameUtil.pegaLayoutIdade(fil_codigo, Integer.parseInt(req_idade), req_anomes, lay_codigo, exa_codigo, Integer.parseInt(mco_codigo), Integer.parseInt(met_codigo), "elm_exportartexto"); 
                            
                            // Without an export configuration the row is added once, unchanged.
                            if(!Funcoes.textoVazio(elm_exportartexto)){
                                
                                // recebe estrutura com campos a considerar
                                Map<String, Object> hashResultado = Resultado.getCamposResultado(rs.getString("exr_resultado"), false);
                                
                                // recebe estrutura dos campos de exportação
                                LinkedHashMap<String, CampoValor> hashCamposTexto = ConfiguradorResultadoTexto.getRelacionamentoCampos(elm_exportartexto);

                                // uma linha para cada campo exportado
                                if (hashCamposTexto.size() > 0) {                               
                                    // Iterates the configured fields in the LinkedHashMap's
                                    // insertion order, so the copies follow the configuration.
                                    for (String s : hashCamposTexto.keySet()) {
                                        // A shallow copy per field; the copies differ only in the
                                        // two laudo columns.
                                        Object[] copia = linha.clone();                            
                                        // A failure for one field drops only that field's copy;
                                        // the loop continues with the next one.
                                        try {
                                            String valorExame = "";                                      
                                            // Result values are keyed in lower case, so the field
                                            // name is lowered before the lookup.
                                            if (hashResultado.containsKey(s.toLowerCase())){
                                                valorExame = hashResultado.get(s.toLowerCase()).toString();
                                            }
                                            CampoValor exameExportado = hashCamposTexto.get(s);
                                            
                                            // troca o valor conforme os detalhes configurados
                                            for (CampoDetalhe c : exameExportado.getDetalhes()) {                                        
                                                // The first detail whose value equals the result,
                                                // ignoring case, replaces it. With valor POS and
                                                // troca Positivo, a result of 'pos' prints as
                                                // Positivo.
                                                if (c.getValor().equalsIgnoreCase(valorExame)) {
                                                    valorExame = c.getTroca();
                                                    break;
                                                }
                                            }

                                            // nome do campo
                                            int pos = -1;
                                            // The layout field names are looked up in lower case
                                            // through ArraysUtil.indice.
                                            if ((pos = ArraysUtil.indice(listaCamposUtilizados, "nomecampolaudoexame")) > -1) {
                                                copia[pos] = exameExportado.getValor();
                                            }
                                            // resultado
                                            if ((pos = ArraysUtil.indice(listaCamposUtilizados, "resultadocampolaudoexame")) > -1) {
                                                // The pattern removes short tags such as <b>, </i>
                                                // or <u>; '<b>12</b>' becomes '12'.
                                                copia[pos] = valorExame.replaceAll("\\<.[b]*[i]*[u]*\\>", ""); // apaga as tags de formatação
                                            }
                                            modelo.addLine(copia);
                                        } catch (Exception e2) {
                                        } 
                                    }
                                } else {                          
                                    // A configuration with no fields leaves the row as it is.
                                    modelo.addLine(linha);
                                }                            
                            } else {
                                modelo.addLine(linha);
                            }                        
                        } else {
                            modelo.addLine(linha);
                        }
                    }
                } while (rs.next());
                
                // arquiva dados se for consideracao mapa e tiver dados
                if (modelo.getRowCount() > 0 && getFiltroCheck("filtroConsiderarMapa")) {
                    // Called once after all rows, when mapping was requested and rows were
                    // produced; the catch below calls Conexao.anulaSQL instead.
                    Conexao.arquivaSQL();
                }
                
                // The query text was already copied into LIGACOES, so sqlLigacao is reused below
                // as a scratch buffer for filter lists.
                sqlLigacao.setLength(0);

                if (!Funcoes.textoVazio(layout)) {
                    
                    // Preview shown inside panelCentro at half zoom. Closing the preview clears
                    // the panel and re-enables the print button.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true); // habilita o botão de imprimir novamente
                        }
                    });

                    // xmlParametros holds the tags the constructor reads back; parametros holds
                    // the values handed to the layout.
                    StringBuilder xmlParametros = new StringBuilder();
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    // parametros automaticos dos filtros
                    parametros.put("ordemRelatorio", getFiltroCombo("ordemRelatorio"));
                    parametros.put("ordemRelatorio", getFiltroCombo("ordemRelatorio"));
                    parametros.put("filtroDataInicial", getFiltroData("filtroDataInicial"));
                    parametros.put("filtroDataFinal", getFiltroData("filtroDataFinal"));
                    parametros.put("filtroHoraInicial", getFiltroHora("filtroHoraInicial"));
                    parametros.put("filtroHoraFinal", getFiltroHora("filtroHoraFinal"));
                    parametros.put("filtroCampoData", getFiltroCombo("filtroCampoData"));
                    // Type 4 has no single situation combo, so its selections go to the tag below
                    // instead.
                    if(tipoRelatorio != 4){
                        parametros.put("filtroSituacao", getFiltroCombo("filtroSituacao"));
                    }
                    parametros.put("filtroTipoEntregaRequisicao", getFiltroCombo("filtroTipoEntregaRequisicao"));
                    parametros.put("filtroResultados", getFiltroCheck("filtroResultados"));
                    // Checks are handed to the layout as 'Sim' or 'Não', but saved as 'true' or
                    // 'false'.
                    parametros.put("filtroIgnorarSetorPadrao", (getFiltroCheck("filtroIgnorarSetorPadrao") ? "Sim" : "Não"));
                    parametros.put("filtroRequisicoesClonadas", (getFiltroCheck("filtroRequisicoesClonadas") ? "Sim" : "Não"));

                    // xml com os filtros usados, salvo nos parametros do usuario
                    xmlParametros.append("<ordem>").append(getFiltroCombo("ordemRelatorio")).append("</ordem>");
                    // Tag names match the ones StringUtil.getValor reads in the constructor; a
                    // renamed tag stops being restored.
                    xmlParametros.append("<datainicial>").append(getFiltroData("filtroDataInicial")).append("</datainicial>");
                    xmlParametros.append("<datafinal>").append(getFiltroData("filtroDataFinal")).append("</datafinal>");
                    xmlParametros.append("<horainicial>").append(getFiltroHora("filtroHoraInicial")).append("</horainicial>");
                    xmlParametros.append("<horafinal>").append(getFiltroHora("filtroHoraFinal")).append("</horafinal>");
                    xmlParametros.append("<campoData>").append(getFiltroCombo("filtroCampoData")).append("</campoData>");
                    if(tipoRelatorio != 4){
                        xmlParametros.append("<situacao>").append(getFiltroCombo("filtroSituacao")).append("</situacao>");
                    } else { // planilha por setor: situacoes selecionadas
                        // With two or more selections each item, the last included, is followed by
                        // a comma ('X,Y,'); the constructor's split drops the trailing empty part.
                        if(possuiFiltrosArray("filtroSituacao", 0)){
                            xmlParametros.append("<situacao>");
                            for(String selecao: getSelecionadosFiltroArray("filtroSituacao")){
                                xmlParametros.append(selecao);
                                if(possuiFiltrosArray("filtroSituacao", 1)){
                                    xmlParametros.append(",");
                                }
                            }
                            xmlParametros.append("</situacao>");
                        }
                    }
                    xmlParametros.append("<tipoEntregaRequisicao>").append(getFiltroCombo("filtroTipoEntregaRequisicao")).append("</tipoEntregaRequisicao>");
                    xmlParametros.append("<urgente>").append((getFiltroCheck("filtroUrgente") ? "true" : "false")).append("</urgente>");
                    xmlParametros.append("<ordemPorFilial>").append((getFiltroCheck("ordemPorFilial") ? "true" : "false")).append("</ordemPorFilial>");
                    xmlParametros.append("<agrupardatas>").append((getFiltroCheck("filtroAgruparDatas") ? "true" : "false")).append("</agrupardatas>");
                    xmlParametros.append("<intervaloHora>").append((getFiltroCheck("intervaloHora") ? "true" : "false")).append("</intervaloHora>");
                    xmlParametros.append("<mostrarResultados>").append((getFiltroCheck("filtroResultados") ? "true" : "false")).append("</mostrarResultados>");
                    xmlParametros.append("<considerarMapa>").append((getFiltroCheck("filtroConsiderarMapa") ? "true" : "false")).append("</considerarMapa>");
                    xmlParametros.append("<ignorarSetorPadrao>").append((getFiltroCheck("filtroIgnorarSetorPadrao") ? "true" : "false")).append("</ignorarSetorPadrao>");
                    xmlParametros.append("<apenasReqClonadas>").append((getFiltroCheck("filtroRequisicoesClonadas") ? "true" : "false")).append("</apenasReqClonadas>");
                    
                    // Types 3 to 5 write a second <campoData> tag holding the combo index.
                    if (tipoRelatorio == 3 || tipoRelatorio == 5 || tipoRelatorio == 4) {
                        xmlParametros.append("<campoData>").append(getFiltroComboIndice("filtroCampoData")).append("</campoData>");
                    }
                    // Each list is rebuilt in the scratch buffer; an empty buffer hands an empty
                    // string to the layout parameter.
                    sqlLigacao.delete(0, sqlLigacao.length());
                    // filiais was defaulted to the default filial above, so this tag is always
                    // written.
                    if (filiais != null) {
                        xmlParametros.append("<filial>");
                        for (int idx = 0; idx < filiais.length; idx++) {
                            sqlLigacao.append(filiais[idx]);
                            if (idx < filiais.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</filial>");
                    }
                    parametros.put("filtroFilial", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (destino != null) {
                        xmlParametros.append("<destino>");
                        for (int idx = 0; idx < destino.length; idx++) {
                            sqlLigacao.append(destino[idx]);
                            if (idx < destino.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</destino>");
                    }
                    parametros.put("filtroDestino", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (coleta != null) {
                        xmlParametros.append("<coleta>");
                        for (int idx = 0; idx < coleta.length; idx++) {
                            sqlLigacao.append(coleta[idx]);
                            if (idx < coleta.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</coleta>");
                    }
                    parametros.put("filtroColeta", sqlLigacao.toString());


                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (paciente != null) {
                        xmlParametros.append("<pacientes>");
                        // Every column of each selected patient is saved as numbered tags, the
                        // format the constructor reads back. The layout parameter receives column
                        // 1, the name, of each patient appended together.
                        Object[] valores = getSelecionadosFiltroAvancado("filtroPaciente");
                        for (int idx = 0; idx < valores.length; idx++) {
                            xmlParametros.append("<paciente>");
                            Object[] valor = (Object[]) valores[idx];
                            for (int j = 0; j < valor.length; j++) {
                                xmlParametros.append("<").append(j).append(">");
                                xmlParametros.append(valor[j]);
                                xmlParametros.append("</").append(j).append(">");
                            }
                            xmlParametros.append("</paciente>");
                            sqlLigacao.append(valor[1]);
                        }
                        xmlParametros.append("</pacientes>");
                    }
                    parametros.put("filtroPaciente", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    // Medicos use the same numbered-tag format; the parameter set here is replaced
                    // after the convenio block.
                    if (crm != null) {
                        xmlParametros.append("<medicos>");
                        Object[] valores = getSelecionadosFiltroAvancado("filtroMedico");
                        for (int idx = 0; idx < valores.length; idx++) {
                            xmlParametros.append("<medico>");
                            Object[] valor = (Object[]) valores[idx];
                            for (int j = 0; j < valor.length; j++) {
                                xmlParametros.append("<").append(j).append(">");
                                xmlParametros.append(valor[j]);
                                xmlParametros.append("</").append(j).append(">");
                            }
                            xmlParametros.append("</medico>");
                            sqlLigacao.append(valor[1]); // passa no relatorio apenas o crm
                        }
                        xmlParametros.append("</medicos>");
                    }
                    parametros.put("filtroMedico", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (interfaces != null) {
                        xmlParametros.append("<interface>");                        
                        for (int idx = 0; idx < interfaces.length; idx++) {
                            sqlLigacao.append(interfaces[idx]);
                            if (idx < interfaces.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</interface>");
                    }
                    parametros.put("filtroInterface", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (convenio != null) {
                        xmlParametros.append("<convenio>");
                        for (int idx = 0; idx < convenio.length; idx++) {
                            sqlLigacao.append(convenio[idx]);
                            if (idx < convenio.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</convenio>");
                    }
                    parametros.put("filtroConvenio", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    // Replaces the filtroMedico parameter with 'conselho: number(UF)' entries; X,
                    // 1234 and Y give 'X: 1234(Y)'.
                    if (conselho != null && crm != null && uf != null) {
                        for (int idx = 0; idx < crm.length; idx++) {
                            sqlLigacao.append(conselho[idx]).append(": ");
                            sqlLigacao.append(crm[idx]);
                            sqlLigacao.append("(").append(uf[idx]).append(")");
                            if (idx < crm.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                    }
                    parametros.put("filtroMedico", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (exame != null) {
                        xmlParametros.append("<exame>");
                        for (int idx = 0; idx < exame.length; idx++) {
                            sqlLigacao.append(exame[idx]);
                            if (idx < exame.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</exame>");
                    }
                    parametros.put("filtroExame", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (materialColeta != null) {
                        xmlParametros.append("<materialcoleta>");
                        for (int idx = 0; idx < materialColeta.length; idx++) {
                            sqlLigacao.append(materialColeta[idx]);
                            if (idx < materialColeta.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</materialcoleta>");
                    }
                    parametros.put("filtroMaterialColeta", sqlLigacao.toString());
                    
                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (setor != null) {
                        xmlParametros.append("<setor>");
                        for (int idx = 0; idx < setor.length; idx++) {
                            sqlLigacao.append(setor[idx]);
                            if (idx < setor.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</setor>");
                    }
                    parametros.put("filtroSetor", sqlLigacao.toString());

                    sqlLigacao.delete(0, sqlLigacao.length());
                    if (labexterno != null) {
                        xmlParametros.append("<labexterno>");
                        for (int idx = 0; idx < labexterno.length; idx++) {
                            sqlLigacao.append(labexterno[idx]);
                            if (idx < labexterno.length - 1) {
                                sqlLigacao.append(",");
                            }
                        }
                        xmlParametros.append(sqlLigacao.toString());
                        xmlParametros.append("</labexterno>");
                    }
                    parametros.put("labexterno", sqlLigacao.toString());

                    // parametros especificos de algumas listagens
                    if(tipoRelatorio == 1 || tipoRelatorio == 2){

                        // Parameters shown only by the two promise reports.
                        parametros.put("filtroUrgente", (getFiltroCheck("filtroUrgente") ? "Sim" : "Não"));
                        parametros.put("ordemPorFilial", (getFiltroCheck("ordemPorFilial") ? "Sim" : "Não"));
                        sqlLigacao.delete(0, sqlLigacao.length());
                        if (labexterno != null) {
                            xmlParametros.append("<labexterno>");
                            for (int idx = 0; idx < labexterno.length; idx++) {
                                sqlLigacao.append(labexterno[idx]);
                                if (idx < labexterno.length - 1) {
                                    sqlLigacao.append(",");
                                }
                            }
                            xmlParametros.append(sqlLigacao.toString());
                            xmlParametros.append("</labexterno>");
                        }
                        parametros.put("labexterno", sqlLigacao.toString());
                    }
                    // The map option is reported only for the sheets that register it.
                    if(tipoRelatorio == 5 || tipoRelatorio == 4){
                        parametros.put("filtroConsiderarMapa", (getFiltroCheck("filtroConsiderarMapa") ? "Sim" : "Não"));
                    }    
                    if(tipoRelatorio == 2){
                        parametros.put("filtroAgruparDatas", (getFiltroCheck("filtroAgruparDatas") ? "Sim" : "Não"));
                    }
                    parametros.put("filtroCampoData", getFiltroCombo("filtroCampoData"));

                    // salva o xml dos filtros nos parametros do usuario
                    ParametrosUsuarios.setValor(parametrosPromessa, xmlParametros.toString());
                    // The filter is saved under the per-type key before the report is generated,
                    // ready for the next opening.
                    ParametrosUsuarios.salvarParametros(true);
                    
                    // chama a impressão do relatorio
                    gerador.executar(layout, modelo, parametros);
                    
                    // The generator added its preview to panelCentro, which is revalidated so it
                    // is laid out and shown.
                    panelCentro.revalidate();
                    
                } else if(modelo.getRowCount() ==  0){
                    Funcoes.mensagem(this,"Não há dados para imprimir." , Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true); // libera botao quando realiza novamente a consulta
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true); // libera botao quando realiza novamente a consulta
            }
            // Only st is closed here; stTemp and the layout query's statement are left as they
            // are.
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // desfaz a marcacao de mapa impresso
            if (getFiltroCheck("filtroConsiderarMapa")) {
                // Failures of anulaSQL are ignored, so the original error is the one shown.
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
            }
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Restores the cursor after success or error; the early returns before the query set it
        // themselves where it was changed.
        setCursor(Cursor.getDefaultCursor());
    }


  /**
   * True when the selection has more than tamanho items: 0 asks for any selection, 1 for two or
   * more.
   */
  private boolean possuiFiltrosArray(String situacao, Integer tamanho) {
    return getSelecionadosFiltroArray(situacao) != null && getSelecionadosFiltroArray(situacao).length > tamanho;
  }


  private boolean isTipoRequisicao(int tipo) {
    return (tipo == 1);
  }


  private boolean isTipoExames(int tipo) {
    return (tipo == 2);
  }


  /**
   * Takes the type as an argument while isTipoPlanilhaExamePaciente reads the field; callers pass
   * tipoRelatorio, so both see the same type.
   */
  private boolean isTipoPlanilhaExamesSetor(int tipo) {
    return (tipo == 4);
  }


  private boolean isTipoPlanilhaExamePaciente() {
    return (tipoRelatorio == 5);
  }


  /**
   * Compares the trimmed label text, and holds only in alimentos filiais, where 'Recebimento'
   * exists.
   */
  private boolean isRecebimento() {
    return getFiltroCombo("filtroCampoData").toString().trim().equals("Recebimento") && isFilialAlimentos();
  }


  /**
   * True when the Campo Data label is 'Requisição', index 0 of every list that has it.
   */
  private boolean isRequisicao() {
    return getFiltroCombo("filtroCampoData").toString().trim().equals("Requisição");
  }


  /**
   * The filial type comes from the static Variaveis.tipoFilialPadrao, so every screen of the
   * session agrees on it.
   */
  private boolean isFilialAlimentos() {
    return Variaveis.tipoFilialPadrao.equals("A");
  }


  /**
   * @param tipo tipo do relatório
   * @return Campo hora do banco
   */
  private String campoHoraBancoCheckDesmarcado(int tipo) {
    // Chooses the column whose time part limits the hours, for a Campo Data index read from the
    // combo.
    int indice = getFiltroComboIndice("filtroCampoData");
    // Type 1 always uses the requisition time.
    if (isTipoRequisicao(tipo)) {
      return campoDataBanco[4];
    }
    // Type 2 casts the chosen exam timestamp to time.
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    // The whole condition reduces to isFilialAlimentos(), since its first half also requires it.
    if (((isTipoPlanilhaExamesSetor(tipo) || isTipoPlanilhaExamePaciente()) && isFilialAlimentos()) || isFilialAlimentos()) {//filtro para filial Alimentos
      // 'Requisição' is index 0, giving a.req_hora.
      if (isRequisicao()) {
        return campoHoraAlimentosBanco[indice];
      }
      // 'Recebimento' has its own time column, a.req_horarecebimentoproduto.
      if (isRecebimento()) {
        return campoHoraAlimentosBanco[1];
      } else {
        // Other alimentos choices are timestamps cast to time by the caller; for example 'Coleta'
        // gives b.exr_datamaterial.
        if (isTipoPlanilhaExamePaciente()) {
          return campoDataAlimentosBanco[indice];
        }
        return campoDataAlimentosBancoSetor[indice];
      }
    }
    // Outside alimentos filiais, index 0 gives a.req_hora and any other index reuses the timestamp
    // column chosen for the date.
    if (indice == 0 && !isFilialAlimentos()) {
      return campoDataBanco[4];
    } else {
      return campoDataBanco[indice];
    }
  }


  private String campoDataBancoCheckDesmarcado(int tipo) {
    // Returns the column cast to date for the day limits, using the list that this type's combo
    // shows.
    int indice = getFiltroComboIndice("filtroCampoData");
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    // Type 4 uses the five-entry sector list.
    if (isTipoPlanilhaExamesSetor(tipo)) {
      return campoDataAlimentosBancoSetor[indice];
    }
    // Type 5 in alimentos filiais uses the six-entry list; index 5 reads the requisition log.
    if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
      return campoDataAlimentosBanco[indice];
    }
    // Types 3 and 5 outside alimentos filiais use the basic list.
    return campoDataBanco[indice];
  }


  private String campoDataBancoChekMarcado(int tipo) {
    // Returns the expression compared as one instant when 'Intervalo de Hora' is checked.
    int indice = getFiltroComboIndice("filtroCampoData");
    // Type 1, or the first choice of any other type, compares the requisition date plus time.
    if ((isTipoRequisicao(tipo) || indice == 0)) {
      return "(a.req_data + a.req_hora)";
    }
    // Type 2 reaches here only with index 1 or 2, Coleta or Conferência timestamps.
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
      // 'Recebimento' adds its separate time to the receipt date.
      if (isRecebimento()) {
        return "(" + campoDataAlimentosBanco[indice] + " + " + campoHoraAlimentosBanco[1] + ")";
      }
      if (isRequisicao()) {
        return "(" + campoDataAlimentosBanco[indice] + " + " + campoHoraAlimentosBanco[indice] + ")";
      }
      if (isTipoPlanilhaExamesSetor(tipo)) {
        return campoDataAlimentosBancoSetor[indice];
      }
      return campoDataAlimentosBanco[indice];
    }
    // Other types and choices use a timestamp from campoDataBanco.
    return campoDataBanco[indice];
  }


  /**
   * Reads the layout XML stored for this type's access code; an absent row gives an empty string.
   */
  private String getLayoutRelatorio() throws SQLException {
    StringBuilder buf = new StringBuilder();
    String layout = "";

    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
    // The code is a long, so the leading zero of its text is not part of the number.
    buf.append(getModuloAcesso(tipoRelatorio));

    ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

    if (rs.next()) {
      layout = rs.getString("rel_xml");
    }

    return layout;
  }


  /**
   * Trims and parses, so ' 12 ' gives 12. Non-numeric text throws NumberFormatException, which
   * keeps anything other than digits out of the SQL it is appended to.
   */
  private static long valorNumerico(Object valor) {
    return Long.parseLong(String.valueOf(valor).trim());
  }


  /**
   * Appends the age range in the units the user chose. For example 2 A to 5 A gives '(a.req_idade
   * * 365) >= 730 and ... <= 1825' limited to pac_anomes 'A'.
   */
  private void adicionaSqlFiltroIdade(StringBuilder buf, RetornoFiltroIdade idadeInicial, RetornoFiltroIdade idadeFinal) {
    if (!Funcoes.textoVazio(idadeInicial.getIdade()) && !Funcoes.textoVazio(idadeFinal.getIdade())) {
      long valorIdadeInicial = valorNumerico(idadeInicial.getIdade());
      long valorIdadeFinal = valorNumerico(idadeFinal.getIdade());
      // Both in years: ages are scaled to days on both sides and the patient unit must be years.
      if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("A") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        buf.append(" and (a.req_idade * 365) >= ").append(valorIdadeInicial * 365).append(" and (a.req_idade * 365) <= ").append(valorIdadeFinal * 365);
        buf.append(" and  paciente.pac_anomes = 'A' ");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("D") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        // Days to years: each stored age is converted to days (months ×30, years ×365, days ×1)
        // and compared with the start in days and the end in years ×365. 10 D to 2 A keeps 10 to
        // 730 days.
        buf.append(" and case when paciente.pac_anomes = 'M' then (a.req_idade * 30) else (case when paciente.pac_anomes = 'A' then (a.req_idade * 365) else (a.req_idade * 1) end ) end ");
        buf.append(" >= ").append(valorIdadeInicial);
        buf.append(" and case when paciente.pac_anomes = 'M' then (a.req_idade * 30) else (case when paciente.pac_anomes = 'A' then (a.req_idade * 365) else (a.req_idade * 1) end ) end ");
        buf.append(" <= ").append(valorIdadeFinal * 365);
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("D") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
        // Days to months: 5 D to 3 M gives req_idade ≥ 5 and req_idade × 30 ≤ 90, limited to
        // patient units D or M.
        buf.append(" and (a.req_idade * 1) >= ").append(valorIdadeInicial).append(" and (a.req_idade * 30) <= ").append(valorIdadeFinal * 30);
        buf.append(" and  (paciente.pac_anomes = 'D' or paciente.pac_anomes = 'M')");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("M") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
        // Both in months: 3 M to 6 M gives between 90 and 180 days, limited to unit M.
        buf.append(" and (a.req_idade * 30) >= ").append(valorIdadeInicial * 30).append(" and (a.req_idade * 30) <= ").append(valorIdadeFinal * 30);
        buf.append(" and  paciente.pac_anomes = 'M'");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("M") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        // Months to years: 6 M to 2 A gives req_idade × 30 ≥ 180 and req_idade × 365 ≤ 730,
        // limited to units M or A.
        buf.append(" and (a.req_idade * 30) >= ").append(valorIdadeInicial * 30).append(" and (a.req_idade * 365) <= ").append(valorIdadeFinal * 365);
        buf.append(" and  (paciente.pac_anomes = 'M' or  paciente.pac_anomes = 'A')");
      } else {
        // Same unit otherwise, such as days to days: 5 D to 20 D compares req_idade from 5 to 20
        // with the patient unit D.
        buf.append(" and a.req_idade >= ").append(valorIdadeInicial).append(" and a.req_idade  <= ").append(valorIdadeFinal);
        buf.append(" and (paciente.pac_anomes = '").append(StringUtil.textoDB(idadeInicial.getTipoIdadeIdentificador())).append("'");
        buf.append(" or paciente.pac_anomes ='").append(StringUtil.textoDB(idadeFinal.getTipoIdadeIdentificador())).append("'").append(")");
      }
    }
  }


  /**
   * Stamps one exam material of a requisition as mapped, with the current minute and the logged
   * user. Numeric keys go through valorNumerico and text through StringUtil.textoDB.
   */
  private void atualizarMapaImpresso(Statement st, String filial, String requisicao, String exame, String material) throws SQLException {
    StringBuilder buf = new StringBuilder();

    // The timestamp literal is written month/day/year hour:minute.
    buf.append("update examerequisicao set exr_datamapa = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("', ");
    buf.append("usr_codmapa = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
    buf.append(" and mco_codigo = ").append(valorNumerico(material));

    // Runs on the filial of the row, through the statement passed in, so the main ResultSet stays
    // open.
    Conexao.execute(filial, st, buf.toString());
  }


  /**
   * findColumn throws SQLException when the label is absent, which becomes false here.
   */
  private boolean colunaExiste(ResultSet rs, String campo) {
    try {
      return (rs.findColumn(campo) > 0);
    } catch (Exception e) {
      return false;
    }
  }


  /**
   * Returns a fixed code per type, and any value other than 1 to 4 gets the last one. It drives
   * access control and is the rel_codigo used to find the stored layout.
   */
  public static long getModuloAcesso(int tipoRelatorio) {
    if (tipoRelatorio == 1) {
      return Long.parseLong("0822100100");
    } else if (tipoRelatorio == 2) {
      return Long.parseLong("0822300100");
    } else if (tipoRelatorio == 3) {
      return Long.parseLong("0830100100");
    } else if (tipoRelatorio == 4) {
      return Long.parseLong("0830100200");
    } else {
      return Long.parseLong("0830100300");
    }
  }


  /**
   * Parallel configure codes, one per type, with the same fallback for values outside 1 to 4.
   */
  private long getModuloConfigurar(int tipoRelatorio) {
    if (tipoRelatorio == 1) {
      return Long.parseLong("0822100101");
    } else if (tipoRelatorio == 2) {
      return Long.parseLong("0822300101");
    } else if (tipoRelatorio == 3) {
      return Long.parseLong("0830100101");
    } else if (tipoRelatorio == 4) {
      return Long.parseLong("0830100201");
    } else {
      return Long.parseLong("0830100301");
    }
  }


  /**
   * Decides whether all pending exams of a requisition are typed. Pending means not excluded, not
   * printed and situation other than A, counted per delivery date; the first query counts all of
   * them and the second only those with a typing date.
   */
  private boolean todosExamesLancados(Statement st, String filial, String requisicao, java.sql.Date dataEntrega, boolean imprimirSeparadoRequisicao) throws SQLException {
    boolean retorno = false;
    int totalExames = 0;

    // Conta os exames ainda não impressos da requisição, agrupados pela data de entrega
    StringBuilder buf = new StringBuilder();
    buf.delete(0, buf.length());
    // Counts per delivery date are kept in contagem for the comparison below.
    buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exr_situacao != '").append("A").append("' ");
    buf.append(" and exr_dataimpresso is null ");
    buf.append(" and exr_excluido = false ");
    // Only a requisition printed separately, with a known date, is restricted to the row's own
    // delivery date.
    if (dataEntrega != null && imprimirSeparadoRequisicao) {
      buf.append(" and cast(exr_dataentregaprev as date) = '").append(Funcoes.formataData("MM/dd/yyyy", dataEntrega)).append("'");
    }
    buf.append(" group by cast(exr_dataentregaprev as date) order by 2");

    ResultSet tmp = Conexao.executeQuery(st, buf);

    Map<java.sql.Date, Integer> contagem = new HashMap<>();

    while (tmp.next()) {
      contagem.put(tmp.getDate("data"), tmp.getInt("qtde"));
      totalExames += tmp.getInt("qtde");
    }

    // traz examerequisicao com digitação
    buf.delete(0, buf.length());
    buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exr_situacao != '").append("A").append("' ");
    buf.append(" and exr_dataimpresso is null and ");
    buf.append("exr_datadigita is not null ");
    buf.append(" and exr_excluido = false ");
    if (dataEntrega != null && imprimirSeparadoRequisicao) {
      buf.append(" and cast(exr_dataentregaprev as date) = '").append(Funcoes.formataData("MM/dd/yyyy", dataEntrega)).append("'");
    }
    buf.append(" group by cast(exr_dataentregaprev as date) order by 2");

    tmp = Conexao.executeQuery(st, buf);
    // Without any typed pending exam the loop is skipped.
    boolean retornou = tmp.next();
    if (retorno = retornou) {
      retorno = false;

      do {
        // Looks up the pending count of the same date; the typed groups are a subset, so their
        // dates come from the first query too.
        int qtde = contagem.get(tmp.getDate("data"));

        // Printed separately: true once one date has as many typed exams as pending ones; 3
        // pending and 3 typed on that date give true.
        if (imprimirSeparadoRequisicao) {
          if (qtde == tmp.getInt("qtde")) {
            retorno = true;
            break;
          }
        } else {
          // Otherwise the typed counts are subtracted from the total.
          totalExames -= tmp.getInt("qtde");
        }
      } while (tmp.next());
    }

    // Not printed separately: 4 pending and 4 typed leave 0, so true; 4 and 3 leave 1, so false;
    // no pending exams also give true.
    if (!imprimirSeparadoRequisicao) {
      retorno = (totalExames == 0);
    }

    return retorno;
  }


  /**
   * Returns the first letter of the sex combo text, or an empty string when nothing is selected.
   */
  private String getSexoSelecionado() {
    String selecionado = (String) getFiltroCombo("filtroSexo");

    if (!Funcoes.textoVazio(selecionado)) {
      return selecionado.substring(0, 1);
    } else {
      return "";
    }
  }


  /**
   * 'Cliente' for the alimentos filial type A, 'Paciente' otherwise; used in titles and labels.
   */
  private String getTituloVariavel() {
    return Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") ? "Cliente" : "Paciente";
  }


  /**
   * The check is registered only for type 5 in alimentos filiais.
   */
  private boolean considerarExamePacote() {
    return getFiltroCheck("filtroConsiderarExamePacote");
  }


  /**
   * Type 3 only: each time the patient lookup button fires, its restriction is replaced by the
   * filiais selected at that moment.
   */
  private void adicionarListenerFiltroPaciente(final CheckItemFiltro filtroPaciente) {
    if (tipoRelatorio == 3) {//Trazer os pacientes apenas da(s) filial(is) selecionada(s)
      filtroPaciente.getButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          filtroPaciente.setFiltro(getFiltroFiliaisSelecionadas());
        }
      });
    }
  }


  /**
   * Builds the restriction for the patient lookup. Selected filiais 1 and 4 give 'fil_codigo in
   * (1,4)'.
   */
  private String getFiltroFiliaisSelecionadas() {
    StringBuilder novoFiltro = new StringBuilder();

    if (filtroFilial.isSelected()) {
      String[] filiaisSelecionadas = filtroFilial.getSelecionados();
      if (filiaisSelecionadas != null && filiaisSelecionadas.length > 0) {
        novoFiltro.append("fil_codigo in (");
        // Each code goes through valorNumerico, so only digits reach the condition.
        for (String filial : filiaisSelecionadas) {
          novoFiltro.append(valorNumerico(filial)).append(",");
        }
        // Removes the comma left after the last code.
        novoFiltro.replace(novoFiltro.length() - 1, novoFiltro.length(), "");
        novoFiltro.append(")");
      }
    }
    // No selection falls back to the default filial, the same restriction the lookup had when
    // registered.
    return novoFiltro.toString().length() > 0 ? novoFiltro.toString() : "fil_codigo = ".concat(Variaveis.filialPadrao);
  }
}
