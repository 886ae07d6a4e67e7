/*
 * Builds and prints a report of laboratory exams whose results were typed or signed after their
 * promised delivery time. It comes in three variants chosen by the constructor argument: one row
 * per exam, rows grouped per sector, or one row per requisition. The constructor registers the
 * filter widgets, the date column options and the report columns. When print is pressed,
 * imprimirPressionado turns the filter values into one PostgreSQL query and runs it. It drops rows
 * outside the chosen delay band in validaFiltroTempoAtraso, turns coded values into text and fills
 * a grid model whose columns follow campos. It then hands that model, the filter values and a
 * layout XML read from relatoriosistema to Gerador for an on-screen preview.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.postgresql.util.PGInterval;

/**
 * Registers itself as its own print listener in the constructor, so the base form's print action
 * runs imprimirPressionado. The static campos array is shared by every instance. tipoRelatorio,
 * opcaoData and campoBancoOpcaoData belong to each form.
 */
public class RelatorioExamesRealizadosAtraso extends FrmRelPadrao implements ImprimirRelatorioListener {

    /*Ordenação*/
    private final String[] ordem = {"Código", "Paciente"};
    /*Opção Data*/
    private String[] opcaoData = {"Digitação", "Conferência", "Previsão Entrega"};
    /**
     * Parallel to opcaoData: the combo index chosen by the user picks the database column used by
     * the date filter. For the requisition variant this array gains two entries, a date column and
     * an hour column, while opcaoData gains one label. So the last label's index selects the date
     * column, and the entry just after it holds the matching hour column. utilizarFiltroHora and
     * the date filter in imprimirPressionado both rely on that offset of one.
     */
    private String[] campoBancoOpcaoData = {"exr_datadigita", "exr_dataassina", "exr_dataentregaprev"};
    private String[] opcaoTempoAtraso = {"Todos", "Até 2 dias", "Até 1 dia", "Até 12 horas", "Até 6 horas", "Até 3 horas", "Até 1 hora"};
    /*Filtros*/
    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Keys that name each filter widget in the base form. imprimirPressionado reads every widget
     * back through the same key, and several keys are also used as variable names in the map
     * passed to the report layout.
     */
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
     * Holds the same string as FILTRO_ORDEM_PLANILHA_EXAMES, so both constants address the same
     * combo and the same report variable.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Key of the delay combo filled from opcaoTempoAtraso; its text decides whether
     * validaFiltroTempoAtraso filters at all.
     */
    private final String FILTRO_TEMPO_ATRASO = "tempoAtraso";
    private final String FILTRO_ORDEM_PLANILHA_EXAMES = "ordemRelatorio";
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    /**
     * Key of the check that switches the date filter between separate day and hour ranges and one
     * continuous date-time range.
     */
    private final String FILTRO_INTERVALO_HORA = "intervaloHora";
    private final String FILTRO_APENAS_CONFERIDO = "apenasConferido";
    private final String FILTRO_INTERFACE = "filtroInterface";
    private final String FILTRO_MOSTRAR_RESULTADOS = "filtroResultados";
    private final String FILTRO_CONSIDERAR_MAPA = "filtroConsiderarMapa";
    private final String FILTRO_REQUISICAO = "filtroRequisicao";
    private final String ORDEM_POR_FILIAL = "ordemPorFilial";
    /**
     * Key of the date column combo. imprimirPressionado uses its selected index, not its text, to
     * pick from campoBancoOpcaoData.
     */
    private final String FILTRO_OPCAO_DATA = "opcaoData";
    private final String FILTRO_ALA = "filtroAla";
    private final String FILTRO_QUARTO = "filtroQuarto";
    private final String FILTRO_LEITO = "filtroLeito";
    private final String FILTRO_PRONTUARIO = "filtroProntuario";

    /**
     * Variant codes passed to the constructor. Each one picks a title and image, the select list,
     * the joins, the grouping, the ordering and the module codes. Any other value leaves the title
     * bar unset and gets module code 0.
     */
    public static final int TIPO_REALIZADO_ATRASO = 1;
    public static final int TIPO_REALIZADO_ATRASO_SETOR = 2;
    /**
     * The requisition variant runs its own reduced, aggregated query, and most row conversions are
     * skipped for it.
     */
    public static final int TIPO_REALIZADO_ATRASO_REQUISICAO = 3;

    /**
     * One per form, so a form opened later does not change the type that imprimirPressionado and
     * utilizarFiltroHora read when this one prints.
     */
    public int tipoRelatorio = TIPO_REALIZADO_ATRASO;

    /**
     * Report column names in grid order: the filial columns from Constantes come first, then this
     * list. In imprimirPressionado each name is read from the result set by label. A name with no
     * matching alias in the query yields null unless a special branch of the row loop fills it.
     * JDBC labels are case-insensitive, so these camelCase names match the lowercase aliases that
     * PostgreSQL gives to unquoted AS names.
     */
    protected static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
        new String[]{"exames_linha",
            "quantidadeExame",
            "codigoFilialCodigoRequisicao",
            "codigoRequisicao",
            "dataRequisicao",
            "dataFaturaRequisicao",
            "urgenteRequisicao",
            "dataEntregaRequisicao",
            "horasAtrasoExameRequisicao",
            "dadosClinicosRequisicao",
            "notaCaixaRequisicao",
            "observacaoRequisicao",
            "totalPagoRequisicao",
            "totalRequisicao",
            "horaEntregaRequisicao",
            "horaFaturaRequisicao",
            "horaRequisicao",
            "gestanteRequisicao",
            "dumRequisicao",
            "matriculaRequisicao",
            "anomesIdadeRequisicao",
            "idadeRequisicao",
            "avisarPacienteRequisicao",
            "senhaWebRequisicao",
            "titularRequisicao",
            "alturaRequisicao",
            "pesoRequisicao",
            "valorAcrescimoRequisicao",
            "percentualAcrescimoRequisicao",
            "valorDescontoRequisicao",
            "percentualDescontoRequisicao",
            "coletadoRequisicao",
            "dataAberturaRequisicao",
            "neonatoRequisicao",
            "validadeGuiaRequisicao",
            "guiaRequisicao",
            "situacaoExameRequisicao",
            "entregueParaExameRequisicao",
            "dataAssinaturaExameRequisicao",
            "dataDigitacaoExameRequisicao",
            "dataColetaExameRequisicao",
            "dataEntregueExameRequisicao",
            "dataImpressaoExameRequisicao",
            "dataFaturaExameRequisicao",
            "urgenteExameRequisicao",
            "avisarPacienteExameRequisicao",
            "valorTotalExameRequisicao",
            "imprimirSeparadoRequisicao",
            "valorFaturarExameRequisicao",
            "valorExameExameRequisicao",
            "valorCustoSimplesExameAtual",
            "valorCustoSimplesExameHistórico",
            "valorCHExameExameRequisicao",
            "materialExternoExameRequisicao",
            "dataEntregaExameRequisicao",
            "interfaceadoExameRequisicao",
            "loteReagenteExameRequisicao",
            "quantidadeReagenteExameRequisicao",
            "valorCHExameRequisicao",
            "valorMaterialExameRequisicao",
            "valorPagoBalcaoExameRequisicao",
            "dataImpressaoMapaExameRequisicao",
            "codigoAutorizacaoExameRequisicao",
            "dataInsercaoExameRequisicao",
            "observacaoExameRequisicao",
            "dataCortesiaExameRequisicao",
            "serialReagenteExameRequisicao",
            "autorizarExameRequisicao",
            "tempoJejumExameRequisicao",
            "descricaoMaterialInformadoExameRequisicao",
            "complementoDestinoRequisicao",
            "quartoRequisicao",
            "leitoRequisicao",
            "prontuarioRequisicao",
            "codigoAla",
            "descricaoAla",
            "codigoCopiaRequisicao",
            "codigoRequisicaoComCodigoExame",
            "codigoPaciente",
            "nomePaciente",
            "dataNascimentoPaciente",
            "sexoPaciente",
            "vipPaciente",
            "grupoSanguineoPaciente",
            "fatorrhPaciente",
            "fatorduPaciente",
            "corPaciente",
            "observacaoPaciente",
            "dadosClinicosPaciente",
            "pesoPaciente",
            "alturaPaciente",
            "matriculaConvenioPaciente",
            "titularConvenioPaciente",
            "profissaoPaciente",
            "fumantePaciente",
            "diabeticoPaciente",
            "rgPaciente",
            "cpfPaciente",
            "estadoCivilPaciente",
            "numeroFilhosPaciente",
            "dataHoraCadastroPaciente",
            "dumPaciente",
            "faxPaciente",
            "celularPaciente",
            "foneComercialPaciente",
            "fonePaciente",
            "cepPaciente",
            "complementoPaciente",
            "enderecoPaciente",
            "emailPaciente",
            "anomesIdadePaciente",
            "idadePaciente",
            "foneContatoPaciente",
            "contatoPaciente",
            "maePaciente",
            "paiPaciente",
            "codigoCidadePaciente",
            "descricaoCidadePaciente",
            "estadoCidadePaciente",
            "codigoBairroPaciente",
            "descricaoBairroPaciente",
            "codigoUsuarioRequisicao",
            "nomeUsuarioRequisicao",
            "codigoUsuarioAberturaRequisicao",
            "nomeUsuarioAberturaRequisicao",
            "codigoDestino",
            "descricaoDestino",
            "impressoraDestino",
            "naoImprimirDestino",
            "cepDestino",
            "complementoDestino",
            "enderecoDestino",
            "foneDestino",
            "enviarWebDestino",
            "codigoCidadeDestino",
            "descricaoCidadeDestino",
            "estadoCidadeDestino",
            "codigoBairrodestino",
            "descricaoBairrodestino",
            "codigoColeta",
            "descricaoColeta",
            "cepColeta",
            "complementoColeta",
            "enderecoColeta",
            "foneColeta",
            "codigoCidadeColeta",
            "descricaoCidadeColeta",
            "estadoCidadeColeta",
            "codigoBairroColeta",
            "descricaoBairroColeta",
            "codigoSetor",
            "descricaoSetor",
            "responsavelSetor",
            "siglaSetor",
            "corSetor",
            "codigoUsuarioSetor",
            "nomeUsuarioSetor",
            "codigoConvenio",
            "razaoSocialConvenio",
            "fantasiaConvenio",
            "cnpjConvenio",
            "tipoPagamentoConvenio",
            "faturarFaltaMaterialConvenio",
            "habilitarDescontoConvenio",
            "multaConvenio",
            "moraConvenio",
            "faturarFiliaisConvenio",
            "quantidade1ViaConvenio",
            "numeroExamesConvenio",
            "viasFaturaConvenio",
            "imprimirBloquetoConvenio",
            "quantidade2ViaConvenio",
            "tipoCalculoFaturaConvenio",
            "percentualBalcaoConvenio",
            "cobrarExameBalcaoConvenio",
            "inscricaoEstadualConvenio",
            "titularDependenteConvenio",
            "mascaraCarteiraConvenio",
            "contatoConvenio",
            "obrigaMatriculaConvenio",
            "cepConvenio",
            "complementoConvenio",
            "enderecoConvenio",
            "cepCobrancaConvenio",
            "complementoCobrancaConvenio",
            "enderecoCobrancaConvenio",
            "faxConvenio",
            "foneConvenio",
            "valorFilmeConvenio",
            "valorCHConvenio",
            "siteConvenio",
            "email2Convenio",
            "email1Convenio",
            "tipoCalculoCHConvenio",
            "inscricaoMunicipalConvenio",
            "percentualBonusConvenio",
            "senhaWebConvenio",
            "proibidoWebConvenio",
            "obrigaValidadeGuiaConvenio",
            "percentualAcrescimoConvenio",
            "obrigaGuiaConvenio",
            "diasValidadeGuia",
            "ordemFaturaConvenio",
            "cobrarMateriaisConvenio",
            "codigoPrioridade",
            "descricaoPrioridade",
            "codigoTabela",
            "descricaoTabela",
            "valorCHTabela",
            "moedaTabela",
            "codigoCidadeConvenio",
            "descricaoCidadeConvenio",
            "estadoCidadeConvenio",
            "codigoBairroConvenio",
            "descricaoBairroConvenio",
            "codigoModelo",
            "descricaoModelo",
            "crmMedico",
            "conselhoMedico",
            "ufMedico",
            "nomeMedico",
            "abreviaturaMedico",
            "tipoMedico",
            "comissaoMedico",
            "cepMedico",
            "complementoMedico",
            "enderecoMedico",
            "celularMedico",
            "faxMedico",
            "foneMedico",
            "emailMedico",
            "siteMedico",
            "senhaWebMedico",
            "codigoCidadeMedico",
            "descricaoCidadeMedico",
            "estadoCidadeMedico",
            "codigoBairroMedico",
            "descricaoBairroMedico",
            "codigoUsuarioAssina",
            "nomeUsuarioAssina",
            "codigoUsuarioDigitador",
            "nomeUsuarioDigitador",
            "codigoUsuarioMaterial",
            "nomeUsuarioMaterial",
            "codigoUsuarioFatura",
            "nomeUsuarioFatura",
            "codigoUsuarioEntrega",
            "nomeUsuarioEntrega",
            "codigoUsuarioImpressao",
            "nomeUsuarioImpressao",
            "codigoUsuarioExame",
            "nomeUsuarioExame",
            "codigoUsuarioCortesia",
            "nomeUsuarioCortesia",
            "codigoExame",
            "descricaoExame",
            "sexoExame",
            "horaEntradaExame",
            "horaSaidaExame",
            "filtroPesquisaExame",
            "proibidoExame",
            "idadeMaximaExame",
            "idadeMinimaExame",
            "tipoIdadeMaximaExame",
            "tipoIdadeMinimaExame",
            "proibidoWebExame",
            "quantidadeAmostrasExame",
            "padraoExame",
            "ordemExame",
            "paginaExame",
            "codigoCBHPMExame",
            "codigoAMBExame",
            "solicitarJejumExame",
            "solicitarTempoDiureseExame",
            "solicitarMedicamentoExame",
            "marcarExternoExame",
            "codigoMaterialColetado",
            "descricaoMaterialColetado",
            "abreviaturaMaterialColetado",
            "codigoPrazoEntrega",
            "descricaoPrazoEntrega",
            "diasPrazoEntrega",
            "horaEntradaPrazoEntrega",
            "horaSaidaPrazoEntrega",
            "rotinaPrazoEntrega",
            "codigoMetodologia",
            "descricaoMetodologia",
            "solicitarDUMExame",
            "codigoEstacao",
            "descricaoEstacao",
            "tipoLogradouroPaciente",
            "tipoLogradouroCobrancaPaciente",
            "tipoLogradouroConvenio",
            "tipoLogradouroCobrancaConvenio",
            "tipoLogradouroMedico",
            "numeroEnderecoPaciente",
            "numeroEnderecoCobrancaPaciente",
            "numeroEnderecoConvenio",
            "numeroEnderecoCobrancaConvenio",
            "numeroEnderecoMedico",
            "generoPaciente",
            "descricaoProdutoRequisicao",
            "dataFabricacaoProdutoRequisicao",
            "numeroRegistroProdutoRequisicao",
            "temperaturaColetaProdutoRequisicao",
            "numeroLoteProdutoRequisicao",
            "dataValidadeProdutoRequisicao",
            "marcaProdutoRequisicao",
            "lacreProdutoRequisicao",
            "lacreContraProvaProdutoRequisicao",
            "lacreContraProvaEmpresaProdutoRequisicao",
            "documentoReferenciaProdutoRequisicao",
            "temperaturaRecebimentoProdutoRequisicao",
            "caracteristicasSanitariasProdutoRequisicao",
            "condicoesAmbientaisProdutoRequisicao",
            "procedimentoColetaProdutoRequisicao",
            "tipoRecebimentoProdutoRequisicao",
            "partidaProdutoRequisicao",
            "qtdeAmostrasProdutoRequisicao",
            "qtdeUnidadeProdutoRequisicao",
            "codigoUnidadeProdutoRequisicao",
            "descricaoUnidadeProdutoRequisicao",
            "codigoEmbalagemProdutoRequisicao",
            "nomeResponsavelRequisicao_",
            "cargoResponsavelRequisicao_",
            "foneResponsavelRequisicao_",
            "emailResponsavelRequisicao_",
            "nomeResponsavelRequisicao",
            "cargoResponsavelRequisicao",
            "foneResponsavelRequisicao",
            "emailResponsavelRequisicao",
            "descricaoEmbalagemProdutoRequisicao",
            "codigoBairroCobrancaPaciente",
            "descricaoBairroCobrancaPaciente",
            "codigoCidadeCobrancaPaciente",
            "descricaoCidadeCobrancaPaciente",
            "estadoCidadeCobrancaPaciente",
            "razaoSocialPaciente",
            "cnpjPaciente",
            "inscricaoEstadualPaciente",
            "proprietarioPaciente",
            "sifPaciente",
            "enderecoCobrancaPaciente",
            "complementoCobrancaPaciente",
            "cepCobrancaPaciente",
            "foneCobrancaPaciente",
            "responsavelCobrancaPaciente",
            "valorCHExameRequisicaoOriginal",
            "valorCHExameExameRequisicaoOriginal",
            "totalTaxaRequisicao",
            "contagemDetalhes"});

    public RelatorioExamesRealizadosAtraso(int pTipoRelatorio) {

        // Saved so that imprimirPressionado and utilizarFiltroHora can branch on the variant at
        // print time, long after construction.
        this.tipoRelatorio = pTipoRelatorio;

        // Title, subtitle and image for the description bar. The two exam-level variants share one
        // image and the requisition variant has its own.
        if (pTipoRelatorio == TIPO_REALIZADO_ATRASO) {
            montaBarraDescricao("Relatório de exames realizados em atraso", "Listagem de exames realizados em atraso", "relatorios/rel_promessa_exame.jpg");
        } else if (pTipoRelatorio == TIPO_REALIZADO_ATRASO_SETOR) {
            montaBarraDescricao("Relatório de exames realizados em atraso por setor", "Listagem de exames realizados em atraso por setor", "relatorios/rel_promessa_exame.jpg");
        } else if (pTipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {
            montaBarraDescricao("Relatório de requisições realizadas em atraso", "Listagem de requisições realizadas em atraso", "relatorios/rel_realizado_atraso_requisicao.jpg");
        }

        // Makes this form its own print listener, so pressing print in the base form calls
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        // The filial lookup is the only one without a fil_codigo condition, so every filial can be
        // picked. Its selected codes go unquoted into the IN list of the query.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // This lookup and the ones below list only rows of Variaveis.filialPadrao, read once while
        // the form is built. The choices stay limited to that filial even if other filiais are
        // ticked in the filial filter later.
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // The doctor lookup exposes three key columns: conselho, code and UF. imprimirPressionado
        // reads them by index 0, 1 and 2 as three parallel arrays, one entry per chosen doctor.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Código", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL_COLETA, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mco_codigo", "mco_abreviatura", "mco_descricao"}, new String[]{"Código", "Abrev.", "Descrição"}, new int[]{70, 50, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ALA, "Ala", "alahospital", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ala_codigo", "ala_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Free-text filters. Each non-empty value becomes an ilike condition on the matching
        // requisition column: quarto, leito or prontuário.
        adicionaFiltroTexto(FILTRO_QUARTO, "Quarto:", 5);
        adicionaFiltroTexto(FILTRO_LEITO, "Leito:", 5);
        adicionaFiltroTexto(FILTRO_PRONTUARIO, "Prontuário:", 120);

        // This must run before the date combo is created below, or the extra option would not be
        // offered. The per-exam variant adds the collection date as option index 3, mapped to
        // exr_datamaterial.
        if(pTipoRelatorio == TIPO_REALIZADO_ATRASO) {
            opcaoData = ArraysUtil.concatenar(opcaoData, new String[]{"Coleta"});
            campoBancoOpcaoData = ArraysUtil.concatenar(campoBancoOpcaoData, new String[]{"exr_datamaterial"});
        }

        // Adds one label but two columns: index 3 holds the requisition's promised date and index
        // 4 its promised hour. Picking this last label makes utilizarFiltroHora true, and the
        // print step then reads the hour column at position + 1.
        if(pTipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {
            opcaoData = ArraysUtil.concatenar(opcaoData, new String[]{"Previsão requisição"});
            campoBancoOpcaoData = ArraysUtil.concatenar(campoBancoOpcaoData, new String[]{"a.req_dataentregaprev", "a.req_horaentregaprev"});
        }

        // Starts at index 0, the typing date column exr_datadigita. The sector variant only has
        // the three common options.
        adicionaFiltroCombo(FILTRO_OPCAO_DATA, "Campo Data:", opcaoData, 0);

        // imprimirPressionado always requires the start date. The end date and both hours are
        // required only when the hour-interval check is on. Otherwise each of them is applied only
        // when filled with a valid value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        adicionaFiltroCombo(FILTRO_TEMPO_ATRASO, "Tempo atraso:", opcaoTempoAtraso, 0);

        // Defaults to "Código". The print step compares the combo text with ordem[0] and ordem[1]
        // to choose the ORDER BY columns.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // When checked, the start and end dates and hours form one continuous range. When
        // unchecked, the date range and the hour range are applied on their own, so the hours
        // limit the time of day on every date in the range.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        // When checked, only exams whose situation code is 'C' are kept.
        adicionaFiltroCheck(FILTRO_APENAS_CONFERIDO, "Apenas conferidos", false);

        // The requisition variant skips the two email-notice columns because its query does not
        // select them. But if a per-exam or sector form was built first, the shared array already
        // holds them. A requisition form built after that gets them too, and there they come out
        // null.
        if(pTipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && !Arrays.asList(campos).contains("datasAvisoEmailResultadoAtrasadoExame")) {
            // campos is static and shared by later instances, so these two columns are added
            // only once.
            campos = ArraysUtil.concatenar(campos, new String[] {"datasAvisoEmailResultadoAtrasadoExame", "ultimaDataAvisoEmailResultadoAtrasadoExame"});
        }

        // Configuration and access codes for this variant. The access code also serves as
        // rel_codigo when the layout XML is loaded at print time.
        this.setModuloConfigurar(getModuloConfigurar(pTipoRelatorio));
        this.setModuloAcesso(getModuloAcesso(pTipoRelatorio));
        // Passed after the possible concatenation above, so the configurator sees the email-notice
        // columns whenever the shared array holds them.
        this.setCamposConfigurador(campos);

    }

    /**
     * Reports whether the result set has a column with this label. findColumn throws SQLException
     * when no column matches, and any exception here is taken to mean the column is absent. The
     * generic branch of the row loop relies on this to give null to columns that the current
     * variant's query does not select.
     */
    private boolean colunaExiste(ResultSet rs, String nomeColuna)  {
        try {
            return rs.findColumn(nomeColuna) > 0;
        }
        catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns the configuration module code for a variant, or 0 for any other value. Each code is
     * parsed from a string literal into a long.
     */
    public static long getModuloConfigurar(int tipoRelatorio) {

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO) {
            return Long.parseLong("0880101801");
        }

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO_SETOR) {
            return Long.parseLong("0880101901");
        }

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {
            return Long.parseLong("0880102001");
        }

        // Reached for unknown variant codes; 0 is then passed to setModuloConfigurar.
        return 0L;

    }

    /**
     * Returns the access module code for a variant, or 0 for an unknown one. imprimirPressionado
     * also uses this value as rel_codigo when it reads the layout XML. A variant without a
     * matching relatoriosistema row therefore always ends in the "Não há dados" warning, even when
     * rows were found.
     */
    public static long getModuloAcesso(int tipoRelatorio) {

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO) {
            return Long.parseLong("0880101800");
        }

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO_SETOR) {
            return Long.parseLong("0880101900");
        }

        if(tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {
            return Long.parseLong("0880102000");
        }

        return 0L;

    }

    private Integer getOpcaoFiltroTempoAtraso(String opcaoSelecionada) {

        switch (opcaoSelecionada) {
            case "Até 2 dias":
                return 2;
            case "Até 1 dia":
                return 1;
            case "Até 12 horas":
                return 12;
            case "Até 6 horas":
                return 6;
            case "Até 3 horas":
                return 3;
            case "Até 1 hora":
                return 60;
        }

        return null;

    }

    /**
     * Runs the whole print. It checks the inputs, then builds the SQL in buf in this order: select
     * list, joins, where, group by, order by. It runs the query on st and turns each kept row into
     * an Object[] that follows campos. Finally it loads the layout and opens the preview. Each
     * exit that does not open the preview re-enables the print button itself; after a preview
     * opens, only the preview's close action does so.
     */
    public void imprimirPressionado() {
        // The start date is required even without the hour-interval check. This check returns
        // before the wait cursor is set, so there is no cursor to restore.
        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "Campo Data deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }
        try {
            // In interval mode all four date and hour values are pasted into the two range bounds
            // below, so every one of them must be filled. This return also comes before the wait
            // cursor is set.
            if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL)) ||
                        Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL))) {
                    Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                    return;
                }
            }

            // The cursor is reset after the try block, which runs both after success and after a
            // caught exception.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // st runs the main query and later the layout lookup. The layout query reuses st only
            // after the row loop has read the main result set to its end.
            Statement st = Conexao.getStatement();
            ResultSet rs;
            StringBuilder buf = new StringBuilder();

            // The requisition variant selects a small column set grouped per requisition. Most
            // names in campos have no alias in it and so become null in the grid.
            if(tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {

                // array_agg gathers the exam codes of every exam row merged into the group, and
                // array_to_string joins them with ", ". For example, three exams A1, B2 and C3
                // give "A1, B2, C3".
                buf.append(" select array_to_string(Array_agg(c.exa_codigo), ', ')  AS  exames_linha, ");
                // SQL gives 0 here, but the row loop overwrites quantidadeExame with 1 for every
                // row it keeps.
                buf.append(" 0 AS quantidadeExame, ");
                buf.append(" a.fil_codigo, ");
                buf.append(" a.req_codigo AS codigoRequisicao, ");
                buf.append(" a.req_data AS dataRequisicao, ");
                buf.append(" paciente.pac_codigo as  codigoPaciente, ");
                buf.append(" paciente.pac_nome AS nomePaciente, ");
                buf.append(" paciente.pac_numeroendereco as numeroEnderecoPaciente, ");
                buf.append(" paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
                buf.append(" convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
                buf.append(" convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
                buf.append(" medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
                buf.append(" convenio.con_numeroendereco as numeroEnderecoConvenio, ");
                buf.append(" convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
                buf.append(" medico.med_numeroendereco as numeroEnderecoMedico, ");
                // Summed because the rows are grouped. COALESCE turns each missing cost into 0.0,
                // so a group whose costs are all null sums to 0.0 instead of null.
                buf.append(" sum(COALESCE(d.emc_custosimples,0.0)) as valorCustoSimplesExameAtual, ");
                buf.append(" sum(COALESCE(b.exr_custosimples,0.0)) as valorCustoSimplesExameHistórico, ");
                buf.append("idg.ige_descricao as generoPaciente, ");

                // Index 3 is "Previsão requisição" in this variant. With it, the delay is the
                // single-argument PostgreSQL age of the requisition's promised date plus hour,
                // measured from midnight of the current date. Otherwise the delay is the age
                // between the exam's signing time, or its typing time when unsigned, and the
                // exam's promised time. Example: promised day 4 at 08:00, typed day 5 at 12:00,
                // not signed, gives 1 day 04:00:00.
                if (getFiltroComboIndice(FILTRO_OPCAO_DATA) == 3)
                    buf.append(" age (req_dataentregaprev + req_horaentregaprev) as horasAtrasoExameRequisicao, ");
                else
                    buf.append(" age(coalesce(b.exr_dataassina, b.exr_datadigita), b.exr_dataentregaprev) as horasAtrasoExameRequisicao, ");

                buf.append(" a.req_avisarpaciente AS avisarPacienteRequisicao, ");
                buf.append(" a.req_dataentregaprev AS dataEntregaRequisicao, ");
                buf.append(" a.req_horaentregaprev AS horaEntregaRequisicao, ");
                buf.append(" convenio.con_fantasia AS fantasiaConvenio, ");
                buf.append(" medico.med_nome AS nomeMedico, ");
                buf.append(" filial.fil_codigo AS codigoFilial, ");
                buf.append(" filial.fil_descricao AS descricaoFilial, ");
                // Shows the fasting interval when it is set and the fasting time otherwise, both
                // as HH24:MI text.
                buf.append(" CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao");

            }

            else {

                // Per-exam and sector select: one row per exam of a requisition, with requisition,
                // patient, place, sector, insurer, doctor, user, exam, material, product and
                // filial data. Each alias matches a name in campos, which the row loop reads back
                // by label.
                buf.append(" select 0 AS quantidadeExame, ");
                // Selected as empty text; the row loop builds the real value from codigoFilial and
                // codigoRequisicao.
                buf.append(" 				'' as codigoFilialCodigoRequisicao  ");
                buf.append(" 				,a.req_codigo as codigoRequisicao ");
                buf.append("				,a.req_data as dataRequisicao ");
                buf.append("				,b.exr_dataentregaprev as dataEntregaExameRequisicao ");
                buf.append("				,(a.req_codigo || b.exa_codigo) as codigoRequisicaoComCodigoExame ");
                buf.append("				,b.exr_datamaterial as dataColetaExameRequisicao ");
                buf.append("				,a.req_dtfatura as dataFaturaRequisicao ");
                buf.append("				,a.req_urgente as urgenteRequisicao ");
                buf.append("				,a.req_dataentregaprev as dataEntregaRequisicao ");
                buf.append("				,a.req_dclinicos as dadosClinicosRequisicao ");
                buf.append("				,a.req_notacaixa as notaCaixaRequisicao ");
                buf.append("				,a.req_obs as observacaoRequisicao ");
                buf.append("				,a.req_totpago as totalPagoRequisicao ");
                buf.append("				,a.req_total as totalRequisicao ");
                buf.append("				,a.req_totaltaxa as totalTaxaRequisicao ");
                buf.append("				,a.req_horaentregaprev as horaEntregaRequisicao ");
                buf.append("				,a.req_horafatura as horaFaturaRequisicao ");
                // In these variants the delay always compares the signing time, or the typing time
                // when unsigned, with the exam's promised time, whatever date option is picked.
                buf.append("				,age(coalesce(b.exr_dataassina, b.exr_datadigita), b.exr_dataentregaprev) as horasAtrasoExameRequisicao ");
                buf.append("				,a.req_hora as horaRequisicao ");
                buf.append("				,a.req_gestante as gestanteRequisicao ");
                buf.append("				,a.req_dum as dumRequisicao ");
                buf.append("				,a.req_matricula as matriculaRequisicao ");
                buf.append("				,a.req_anomes as anomesIdadeRequisicao ");
                buf.append("				,a.req_idade as idadeRequisicao ");
                buf.append("				,a.req_avisarpaciente as avisarPacienteRequisicao ");
                buf.append("				,a.req_senhaweb as senhaWebRequisicao  ");
                buf.append("				,a.req_titular as titularRequisicao ");
                buf.append("				,a.req_altura as alturaRequisicao ");
                buf.append("				,a.req_peso as pesoRequisicao ");
                buf.append("				,a.req_vlracrescimo as valorAcrescimoRequisicao ");
                buf.append("				,a.req_acrescimo as percentualAcrescimoRequisicao ");
                buf.append("				,a.req_vlrdesconto as valorDescontoRequisicao ");
                buf.append("				,a.req_desconto as percentualDescontoRequisicao ");
                buf.append("				,a.req_telacoleta as coletadoRequisicao ");
                buf.append("				,a.req_datarequisicao as dataAberturaRequisicao ");
                buf.append("				,a.req_neonato as neonatoRequisicao ");
                buf.append("				,a.req_validadeguia as validadeGuiaRequisicao ");
                buf.append("				,a.req_guia as guiaRequisicao ");
                buf.append("				,a.req_imprimirseparado as imprimirSeparadoRequisicao ");
                buf.append("				,a.req_quarto as quartoRequisicao ");
                buf.append("				,a.req_leito as leitoRequisicao ");
                buf.append("				,a.req_prontuario as prontuarioRequisicao ");
                buf.append("				,ala.ala_codigo as codigoAla ");
                buf.append("				,ala.ala_descricao as descricaoAla ");
                buf.append("				,b.exr_situacao as situacaoExameRequisicao ");
                buf.append("				,b.exr_entrpara as entregueParaExameRequisicao ");
                buf.append("				,b.exr_dataassina as dataAssinaturaExameRequisicao ");
                buf.append("				,b.exr_datadigita as dataDigitacaoExameRequisicao ");
                buf.append("				,b.exr_dataentreguerst as dataEntregueExameRequisicao ");
                buf.append("				,b.exr_dataimpresso as dataImpressaoExameRequisicao ");
                buf.append("				,b.exr_datafatura as dataFaturaExameRequisicao ");
                // Both price columns call the same database function with the flags in argument
                // positions 6 and 7 swapped (true, false here; false, true below). The last four
                // arguments are the number of price decimal places, the ordinal of the rounding
                // mode, whether price depends on methodology, and the exam's methodology code.
                buf.append("				,calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch ");
                // The rounding mode is passed by ordinal, so reordering that enum's constants
                // changes the number the database function receives.
                buf.append("             ,").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                        .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorTotalExameRequisicao ");
                buf.append("				,calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch ");
                buf.append("             ,").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                        .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorFaturarExameRequisicao ");
                buf.append("				,b.exr_vlrexame as valorExameExameRequisicao ");

                // The sector variant groups rows, so both costs must be aggregated; the per-exam
                // variant takes them exactly as stored.
                if(tipoRelatorio == TIPO_REALIZADO_ATRASO_SETOR) {
                    buf.append("				,SUM(COALESCE(d.emc_custosimples,0.0)) as valorCustoSimplesExameAtual ");
                    buf.append("				,SUM(COALESCE(b.exr_custosimples,0.0)) as valorCustoSimplesExameHistórico ");
                }
                else {
                    buf.append("				,d.emc_custosimples as valorCustoSimplesExameAtual ");
                    buf.append("				,b.exr_custosimples as valorCustoSimplesExameHistórico ");
                }

                buf.append("				,b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal ");
                // The _Original aliases carry the stored CH values, while these two columns
                // recompute them through database functions keyed by filial, insurer, requisition,
                // exam and material.
                buf.append("				,calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao ");
                buf.append("				,b.exr_matexterno as materialExternoExameRequisicao ");
                buf.append("				,b.exr_interfaciado as interfaceadoExameRequisicao ");
                buf.append("				,b.exr_lotereag as loteReagenteExameRequisicao  ");
                buf.append("				,b.exr_quantreag as quantidadeReagenteExameRequisicao ");
                buf.append("				,b.exr_vlrch as valorCHExameRequisicaoOriginal ");
                buf.append("				,calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao ");
                buf.append("				,b.exr_vlrmaterial as valorMaterialExameRequisicao ");
                buf.append("				,b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao ");
                buf.append("				,b.exr_datamapa as dataImpressaoMapaExameRequisicao ");
                buf.append("				,b.exr_codautorizacao as codigoAutorizacaoExameRequisicao ");
                buf.append("				,b.exr_data as dataInsercaoExameRequisicao ");
                buf.append("				,b.exr_obs as observacaoExameRequisicao ");
                buf.append("				,b.exr_datacortesia as dataCortesiaExameRequisicao ");
                buf.append("				,b.exr_serialreag as serialReagenteExameRequisicao ");
                buf.append("				,b.exr_autorizar as autorizarExameRequisicao ");
                buf.append("        , CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao");
                buf.append("				,b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao ");
                // A null notice flag or urgency flag shows as false instead of null.
                buf.append(" 				,COALESCE(b.exr_avisarentrega, false) as avisarPacienteExameRequisicao ");
                buf.append("				,coalesce(b.exr_urgente, false) as urgenteExameRequisicao ");
                buf.append("				,a.req_complementodestino as complementoDestinoRequisicao ");
                buf.append("				,a.req_codcopia as codigoCopiaRequisicao ");
                buf.append("				,paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente ");
                buf.append("				,paciente.pac_datanasc as dataNascimentoPaciente ");
                buf.append("				,paciente.pac_sexo as sexoPaciente ");
                buf.append("				,paciente.pac_vip as vipPaciente ");
                buf.append("				,paciente.pac_grpsangue as grupoSanguineoPaciente ");
                buf.append("				,paciente.pac_fatorrh as fatorrhPaciente ");
                buf.append("				,paciente.pac_fatordu as fatorduPaciente ");
                buf.append("				,paciente.pac_cor as corPaciente ");
                buf.append("				,paciente.pac_observ as observacaoPaciente ");
                buf.append("				,paciente.pac_dadoclinico as dadosClinicosPaciente ");
                buf.append("				,paciente.pac_peso as pesoPaciente ");
                buf.append("				,paciente.pac_altura as alturaPaciente ");
                buf.append("				,paciente.pac_matricconv as matriculaConvenioPaciente ");
                buf.append("				,paciente.pac_titularconv as titularConvenioPaciente ");
                buf.append("				,paciente.pac_profissao as profissaoPaciente ");
                buf.append("				,paciente.pac_fumante as fumantePaciente ");
                buf.append("				,paciente.pac_diabetico as diabeticoPaciente ");
                buf.append("				,paciente.pac_rg as rgPaciente ");
                buf.append("				,paciente.pac_cpf as cpfPaciente ");
                buf.append("				,paciente.pac_estcivil as estadoCivilPaciente ");
                buf.append("				,paciente.pac_numfilho as numeroFilhosPaciente ");
                buf.append("				,paciente.pac_datahora as dataHoraCadastroPaciente ");
                buf.append("				,paciente.pac_dum as dumPaciente ");
                buf.append("				,paciente.pac_fax as faxPaciente ");
                buf.append("				,paciente.pac_celular as celularPaciente ");
                buf.append("				,paciente.pac_fonecomercial as foneComercialPaciente ");
                buf.append("				,paciente.pac_fone as fonePaciente ");
                buf.append("				,paciente.pac_cep as cepPaciente ");
                buf.append("				,paciente.pac_complemento as complementoPaciente ");
                buf.append("				,paciente.pac_endereco as enderecoPaciente ");
                buf.append("				,paciente.pac_numeroendereco as numeroEnderecoPaciente ");
                buf.append("				,paciente.pac_tipologradouroendereco as tipoLogradouroPaciente ");
                buf.append("				,paciente.pac_email as emailPaciente ");
                buf.append("				,paciente.pac_anomes as anomesIdadePaciente ");
                buf.append("				,paciente.pac_idade as idadePaciente ");
                buf.append("				,paciente.pac_fonecontato as foneContatoPaciente ");
                buf.append("				,paciente.pac_nomecontato as contatoPaciente ");
                buf.append("				,paciente.pac_mae as maePaciente ");
                buf.append("				,paciente.pac_pai as paiPaciente ");
                buf.append("				,cidpaciente.cid_codigo as codigoCidadePaciente ");
                buf.append("				,cidpaciente.cid_nome as descricaoCidadePaciente ");
                buf.append("				,cidpaciente.cid_uf as estadoCidadePaciente ");
                buf.append("				,baipaciente.bai_codigo as codigoBairroPaciente ");
                buf.append("				,baipaciente.bai_descricao as descricaoBairroPaciente ");
                buf.append("				,usrrequisicao.usr_codigo as codigoUsuarioRequisicao ");
                buf.append("				,usrrequisicao.usr_nome as nomeUsuarioRequisicao ");
                buf.append("				,usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao ");
                buf.append("				,usrabertura.usr_nome as nomeUsuarioAberturaRequisicao ");
                buf.append("				,destino.des_codigo as codigoDestino ");
                buf.append("				,destino.des_descricao as descricaoDestino ");
                buf.append("				,destino.des_impressora as impressoraDestino ");
                buf.append("				,destino.des_naoimprimir as naoImprimirDestino ");
                buf.append("				,destino.des_cep as cepDestino ");
                buf.append("				,destino.des_complemento as complementoDestino ");
                buf.append("				,destino.des_endereco as enderecoDestino ");
                buf.append("				,destino.des_fone as foneDestino ");
                buf.append("				,destino.des_enviarweb as enviarWebDestino ");
                buf.append("				,ciddestino.cid_codigo as codigoCidadeDestino ");
                buf.append("				,ciddestino.cid_nome as descricaoCidadeDestino ");
                buf.append("				,ciddestino.cid_uf as estadoCidadeDestino ");
                buf.append("				,baidestino.bai_codigo as codigoBairroDestino ");
                buf.append("				,baidestino.bai_descricao as descricaoBairroDestino ");
                buf.append("				,coleta.col_codigo as codigoColeta ");
                buf.append("				,coleta.col_descricao as descricaoColeta ");
                buf.append("				,coleta.col_cep as cepColeta ");
                buf.append("				,coleta.col_complemento as complementoColeta ");
                buf.append("				,coleta.col_endereco as enderecoColeta ");
                buf.append("				,coleta.col_fone as foneColeta ");
                buf.append("				,cidcoleta.cid_codigo as codigoCidadeColeta ");
                buf.append("				,cidcoleta.cid_nome as descricaoCidadeColeta ");
                buf.append("				,cidcoleta.cid_uf as estadoCidadeColeta ");
                buf.append("				,baicoleta.bai_codigo as codigoBairroColeta ");
                buf.append("				,baicoleta.bai_descricao as descricaoBairroColeta ");
                buf.append("				,setor.set_codigo as codigoSetor ");
                buf.append("				,setor.set_descricao as descricaoSetor ");
                buf.append("				,setor.set_responsavel as responsavelSetor ");
                buf.append("				,setor.set_sigla as siglaSetor ");
                buf.append("				,setor.set_cor as corSetor  ");
                buf.append("				,usrsetor.usr_codigo as codigoUsuarioSetor ");
                buf.append("				,usrsetor.usr_nome as nomeUsuarioSetor ");
                buf.append("				,convenio.con_codigo as codigoConvenio ");
                buf.append("				,convenio.con_razao as razaoSocialConvenio ");
                buf.append("				,convenio.con_fantasia as fantasiaConvenio ");
                buf.append("				,convenio.con_cnpjcpf as cnpjConvenio ");
                buf.append("				,convenio.con_tppgto as tipoPagamentoConvenio ");
                buf.append("				,convenio.con_fatfmaterial as faturarFaltaMaterialConvenio ");
                buf.append("				,convenio.con_descexame as habilitarDescontoConvenio ");
                buf.append("				,convenio.con_multa as multaConvenio ");
                buf.append("				,convenio.con_mora as moraConvenio ");
                buf.append("				,convenio.con_fatfiliais as faturarFiliaisConvenio ");
                buf.append("				,convenio.con_nr1via as quantidade1ViaConvenio ");
                buf.append("				,convenio.con_nrexames as numeroExamesConvenio ");
                buf.append("				,convenio.con_viasfatura as viasFaturaConvenio ");
                buf.append("				,convenio.con_impbloqueto as imprimirBloquetoConvenio ");
                buf.append("				,convenio.con_nr2via as quantidade2ViaConvenio ");
                buf.append("				,convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio ");
                buf.append("				,convenio.con_percpgto as percentualBalcaoConvenio ");
                buf.append("				,convenio.con_cobrexame as cobrarExameBalcaoConvenio ");
                buf.append("				,convenio.con_inscrest as inscricaoEstadualConvenio ");
                buf.append(" 				,convenio.con_titdep as titularDependenteConvenio ");
                buf.append("				,convenio.con_maskcart as mascaraCarteiraConvenio ");
                buf.append("				,convenio.con_contato as contatoConvenio ");
                buf.append("				,convenio.con_informarmat as obrigaMatriculaConvenio ");
                buf.append("				,convenio.con_cep as cepConvenio ");
                buf.append("				,convenio.con_complemento as complementoConvenio ");
                buf.append("				,convenio.con_endereco as enderecoConvenio ");
                buf.append("				,convenio.con_numeroendereco as numeroEnderecoConvenio ");
                buf.append("				,convenio.con_tipologradouroendereco as tipoLogradouroConvenio ");
                buf.append("				,convenio.con_cepcobranca as cepCobrancaConvenio ");
                buf.append("				,convenio.con_complcobranca as complementoCobrancaConvenio ");
                buf.append("				,convenio.con_endcobranca as enderecoCobrancaConvenio ");
                buf.append("				,convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio ");
                buf.append("				,convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio ");
                buf.append("				,convenio.con_fax as faxConvenio ");
                buf.append("				,convenio.con_fone as foneConvenio ");
                buf.append("				,convenio.con_valorfilme as valorFilmeConvenio ");
                buf.append("				,convenio.con_valorch as valorCHConvenio ");
                buf.append("				,convenio.con_site as siteConvenio ");
                buf.append("        ,convenio.con_email2 as email2Convenio ");
                buf.append("				,convenio.con_email1 as email1Convenio ");
                buf.append("				,convenio.con_tpcalcch as tipoCalculoCHConvenio ");
                buf.append("				,convenio.con_inscmunic as inscricaoMunicipalConvenio ");
                buf.append("				,convenio.con_bonus as percentualBonusConvenio ");
                buf.append("				,convenio.con_senhaweb as senhaWebConvenio ");
                buf.append("				,convenio.con_acrescimo as percentualAcrescimoConvenio ");
                buf.append("				,convenio.con_proibidoweb as proibidoWebConvenio ");
                buf.append("				,convenio.con_validadeguia as obrigaValidadeGuiaConvenio ");
                buf.append("				,convenio.con_codigoguia as obrigaGuiaConvenio ");
                buf.append("				,convenio.con_diasvalidade as diasValidadeGuia ");
                buf.append("				,convenio.con_ordemfatura as ordemFaturaConvenio ");
                buf.append("				,convenio.con_cobrmaterial as cobrarMateriaisConvenio ");
                buf.append("				,prioridade.pri_codigo as codigoPrioridade ");
                buf.append("				,prioridade.pri_descricao as descricaoPrioridade ");
                buf.append("				,tabela.tpe_codigo as codigoTabela ");
                buf.append("				,tabela.tpe_descricao as descricaoTabela ");
                buf.append("				,tabela.tpe_valorch as valorCHTabela ");
                buf.append("				,tabela.tpe_moeda as moedaTabela ");
                buf.append("				,cidconvenio.cid_codigo as codigoCidadeConvenio ");
                buf.append("				,cidconvenio.cid_nome as descricaoCidadeConvenio ");
                buf.append("				,cidconvenio.cid_uf as estadoCidadeConvenio ");
                buf.append("				,baiconvenio.bai_codigo as codigoBairroConvenio ");
                buf.append("				,baiconvenio.bai_descricao as descricaoBairroConvenio ");
                buf.append("				,layout.lay_codigo as codigoModelo ");
                buf.append("				,layout.lay_descricao as descricaoModelo ");
                buf.append("				,medico.med_conselho as conselhoMedico ");
                buf.append("				,medico.med_crm as crmMedico ");
                buf.append("				,medico.med_uf as ufMedico ");
                buf.append("				,medico.med_nome as nomeMedico ");
                buf.append("				,medico.med_abrev as abreviaturaMedico ");
                buf.append("				,medico.med_tipo as tipoMedico ");
                buf.append("				,medico.med_comissao as comissaoMedico ");
                buf.append("				,medico.med_cep as cepMedico ");
                buf.append("				,medico.med_complemento as complementoMedico ");
                buf.append("				,medico.med_endereco as enderecoMedico ");
                buf.append("				,medico.med_numeroendereco as numeroEnderecoMedico ");
                buf.append("				,medico.med_tipologradouroendereco as tipoLogradouroMedico ");
                buf.append("				,medico.med_celular as celularMedico ");
                buf.append("				,medico.med_fax as faxMedico ");
                buf.append("				,medico.med_fone as foneMedico ");
                buf.append("				,medico.med_email as emailMedico ");
                buf.append("				,medico.med_site as siteMedico ");
                buf.append("				,medico.med_senhaweb as senhaWebMedico ");
                buf.append("				,cidmedico.cid_codigo as codigoCidadeMedico ");
                buf.append("				,cidmedico.cid_nome as descricaoCidadeMedico ");
                buf.append("				,cidmedico.cid_uf as estadoCidadeMedico ");
                buf.append("				,baimedico.bai_codigo as codigoBairroMedico ");
                buf.append("				,baimedico.bai_descricao as descricaoBairroMedico ");
                buf.append("				,usrassina.usr_codigo as codigoUsuarioAssina ");
                buf.append("				,usrassina.usr_nome as nomeUsuarioAssina ");
                buf.append("				,usrdigitador.usr_codigo as codigoUsuarioDigitador ");
                buf.append("				,usrdigitador.usr_nome as nomeUsuarioDigitador ");
                buf.append("				,usrmaterial.usr_codigo as codigoUsuarioMaterial ");
                buf.append("				,usrmaterial.usr_nome as nomeUsuarioMaterial ");
                buf.append("				,usrfatura.usr_codigo as codigoUsuarioFatura ");
                buf.append("				,usrFatura.usr_nome as nomeUsuarioFatura ");
                buf.append("				,usrentrega.usr_codigo as codigoUsuarioEntrega ");
                buf.append("				,usrentrega.usr_nome as nomeUsuarioEntrega ");
                buf.append("				,usrimpressao.usr_codigo as codigoUsuarioImpressao ");
                buf.append("				,usrimpressao.usr_nome as nomeUsuarioImpressao ");
                buf.append("				,usrexame.usr_codigo as codigoUsuarioExame ");
                buf.append("				,usrexame.usr_nome as nomeUsuarioExame ");
                buf.append("				,usrcortesia.usr_codigo as codigoUsuarioCortesia ");
                buf.append("				,usrcortesia.usr_nome as nomeUsuarioCortesia ");
                buf.append("				,c.exa_codigo as codigoExame ");
                buf.append("				,c.exa_descricao as descricaoExame ");
                buf.append("				,c.exa_sexo as sexoExame ");
                buf.append("				,c.exa_horaentrada as horaEntradaExame ");
                buf.append("				,c.exa_horasaida as horaSaidaExame ");
                buf.append("				,c.exa_filtro as filtroPesquisaExame ");
                buf.append("				,c.exa_proibido as proibidoExame ");
                buf.append("				,c.exa_idademax as idadeMaximaExame ");
                buf.append("				,c.exa_idademin as idadeMinimaExame ");
                buf.append("				,c.exa_idademaxtipo as tipoIdadeMaximaExame ");
                buf.append("				,c.exa_idademintipo as tipoIdadeMinimaExame ");
                buf.append("				,c.exa_proibidoweb as proibidoWebExame ");
                buf.append("				,c.exa_qtdeamostras as quantidadeAmostrasExame ");
                buf.append("				,d.emc_default as padraoExame ");
                buf.append("				,d.emc_ordem as ordemExame ");
                buf.append("				,d.emc_pagina as paginaExame ");
                buf.append("				,d.emc_codigocbhpm as codigoCBHPMExame ");
                buf.append("				,d.emc_codigoamb as codigoAMBExame ");
                buf.append("				,d.emc_solicitarjejum as solicitarJejumExame ");
                buf.append("				,d.emc_obrigamedicamento as solicitarMedicamentoExame ");
                buf.append("				,d.emc_obrigadum as solicitarDUMExame ");
                buf.append("				,d.emc_obrigapeso as solicitarPesoExame ");
                buf.append("				,d.emc_obrigaaltura as solicitarAlturaExame ");
                buf.append("				,d.emc_obrigavolume as solicitarVolumeExame ");
                buf.append("				,d.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
                buf.append("				,d.emc_marcarexterno as marcarExternoExame ");
                buf.append("				,coletado.mco_codigo as codigoMaterialColetado ");
                buf.append("				,coletado.mco_descricao as descricaoMaterialColetado ");
                buf.append("				,coletado.mco_abreviatura as abreviaturaMaterialColetado ");
                buf.append("				,prazo.prz_codigo as codigoPrazoEntrega ");
                buf.append("				,prazo.prz_descricao as descricaoPrazoEntrega ");
                buf.append("				,prazo.prz_dias as diasPrazoEntrega ");
                buf.append("				,prazo.prz_horaentrada as horaEntradaPrazoEntrega ");
                buf.append("				,prazo.prz_horasaida as horaSaidaPrazoEntrega ");
                buf.append("				,prazo.prz_prazo as rotinaPrazoEntrega ");
                buf.append("				,metodologia.met_codigo as codigoMetodologia ");
                buf.append("				,metodologia.met_descricao as descricaoMetodologia ");
                buf.append("				,a.est_codigo as codigoEstacao ");
                buf.append("				,estacoes.est_descricao as descricaoEstacao ");
                buf.append("        ,idg.ige_descricao as generoPaciente ");
                buf.append("				,a.req_descricaoproduto as descricaoProdutoRequisicao ");
                buf.append("				,a.req_datafabricacao as dataFabricacaoProdutoRequisicao ");
                buf.append("				,a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao ");
                buf.append("				,a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao ");
                buf.append("				,a.req_numeroloteproduto as numeroLoteProdutoRequisicao ");
                buf.append("				,a.req_datavalidade as dataValidadeProdutoRequisicao ");
                buf.append("				,a.req_marcaproduto as marcaProdutoRequisicao ");
                buf.append("				,a.req_lacreproduto as lacreProdutoRequisicao ");
                buf.append("				,a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao ");
                buf.append("				,a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao ");
                buf.append("				,a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao ");
                buf.append("				,a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao ");
                buf.append("				,a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao ");
                buf.append("				,a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao ");
                buf.append("				,a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao ");
                buf.append("				,a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao ");
                buf.append("				,a.req_partidaproduto as partidaProdutoRequisicao ");
                buf.append("				,a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao ");
                buf.append("				,a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao ");
                buf.append("				,a.unm_codigo as codigoUnidadeProdutoRequisicao ");
                buf.append("				,unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao ");
                buf.append("				,a.emb_codigo as codigoEmbalagemProdutoRequisicao ");
                buf.append("				,emb.emb_descricao as descricaoEmbalagemProdutoRequisicao ");
                buf.append("				,paccontatos.pco_nome as nomeResponsavelRequisicao_ ");
                buf.append("				,paccontatos.pco_cargo as cargoResponsavelRequisicao_ ");
                buf.append("				,paccontatos.pco_email as emailResponsavelRequisicao_ ");
                buf.append("				,paccontatos.pco_fone as foneResponsavelRequisicao_ ");
                buf.append("			  ,ent.ent_fantasia as nomeResponsavelRequisicao ");
                buf.append("				,ent.ent_cargo as cargoResponsavelRequisicao ");
                buf.append("				,ent.ent_email as emailResponsavelRequisicao ");
                buf.append("				,ent.ent_fone as foneResponsavelRequisicao ");
                buf.append("				,paciente.bai_codigocobranca as codigoBairroCobrancaPaciente ");
                buf.append("				,baicobranca.bai_descricao as descricaoBairroCobrancaPaciente ");
                buf.append("				,paciente.cid_codigocobranca as codigoCidadeCobrancaPaciente ");
                buf.append("				,cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente ");
                buf.append("				,cidcobranca.cid_uf as estadoCidadeCobrancaPaciente ");
                buf.append("				,paciente.pac_razaosocial as razaoSocialPaciente ");
                buf.append("				,paciente.pac_cnpj as cnpjPaciente ");
                buf.append("				,paciente.pac_ie as inscricaoEstadualPaciente ");
                buf.append("				,paciente.pac_proprietario as proprietarioPaciente ");
                buf.append("				,paciente.pac_sif as sifPaciente ");
                buf.append("				,paciente.pac_enderecocobranca as enderecoCobrancaPaciente ");
                buf.append("				,paciente.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente ");
                buf.append("				,paciente.pac_complementocobranca as complementoCobrancaPaciente ");
                buf.append("				,paciente.pac_cepcobranca as cepCobrancaPaciente ");
                buf.append("				,paciente.pac_fonecobranca as foneCobrancaPaciente ");
                buf.append("				,paciente.pac_responsavelcobranca as responsavelCobrancaPaciente ");
                // Placeholders that keep both aliases present in the select. In the exam-level
                // variants the row loop replaces them with per-exam lookups in
                // examerequisicaoemailatraso.
                buf.append("        ,null as datasAvisoEmailResultadoAtrasadoExame ");
                buf.append("        ,null as ultimaDataAvisoEmailResultadoAtrasadoExame ");
                // Filial columns come from the joins appended after both branches, so they exist
                // whichever variant runs.
                buf.append("        , ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
                        "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }

            // Added to every variant, so each grid row carries a count of 1 under
            // contagemDetalhes.
            buf.append(", 1 as contagemDetalhes ");

            if(tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {

                // Inner joins drop requisitions that lack an exam-material, patient, insurer, exam
                // or doctor row. The default sector and the ward are left joins, so their absence
                // keeps the row.
                buf.append("		from requisicao a ");
                buf.append("		join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                buf.append("		join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
                buf.append("		join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
                buf.append("		join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
                buf.append("		join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
                buf.append("		join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
                buf.append("		left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
                buf.append("		left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
                // Patients without a gender code are joined with code 0, so generoPaciente shows
                // whatever identidadegenero holds for 0.
                buf.append("		left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");

            }

            else {

                // Besides the requisition's core joins, inner joins here also require the
                // requisition's user, the insurer's city and the collected material, and rows
                // missing any of them are left out. Every other relation is a left join and yields
                // nulls when absent.
                buf.append("		from requisicao a ");
                buf.append("		join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                buf.append("		join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
                buf.append("		join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
                buf.append("		join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
                buf.append("		left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
                buf.append("		join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
                buf.append("		join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
                buf.append("		join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
                buf.append("		join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
                buf.append("		join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
                buf.append("		left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
                buf.append("		left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
                buf.append("		left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
                buf.append("		left join estacoes on a.fil_codigo = estacoes.fil_codigo and a.est_codigo = estacoes.est_codigo ");
                buf.append("		left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
                buf.append("		left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
                buf.append("		left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
                buf.append("		left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
                buf.append("		left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
                buf.append("		left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
                buf.append("		left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
                buf.append("		left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
                buf.append("		left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
                buf.append("		left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
                buf.append("		left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
                buf.append("		left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
                buf.append("		left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
                buf.append("		left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
                buf.append("		left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
                buf.append("		left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
                buf.append("		left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
                // Only each exam's default sector is joined, so the sector filter, the sector
                // columns and the sector grouping all use that one sector.
                buf.append("		left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
                buf.append("		left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
                buf.append("		left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
                buf.append("		left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
                buf.append("		left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
                buf.append("		left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
                buf.append("		left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
                buf.append("		left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
                buf.append("		left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
                buf.append("		left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");
                buf.append("		left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
                buf.append("		left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
                buf.append("		left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
                buf.append("		left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
                buf.append("		left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");

            }

            // Shared by both variants after their own joins, because both select filial columns;
            // filial and its city and district are left joins.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            //Inicia a montagem do filtro
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // When no filial is chosen, the query covers only the default filial, not every
            // filial.
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Filial codes are written unquoted, so they must already be valid SQL literals. The
            // same holds for the insurer, material and sector codes below. Destino, coleta, exame,
            // ala and doctor keys go through StringUtil.textoDBEscape instead. Example: filiais
            // {"1", "3"} gives "where a.fil_codigo in (1, 3)".
            buf.append("where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(filiais[i]);
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");

            // Each list filter adds its condition only when something is selected. A null
            // selection means no restriction on that column.
            String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destino != null) {
                buf.append(" and a.des_codigo in (");
                for (int i = 0; i < destino.length; i++) {
                    buf.append(StringUtil.textoDBEscape(destino[i]));
                    if (i < destino.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    buf.append(StringUtil.textoDBEscape(coleta[i]));
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // All three doctor key arrays must be present, and the doctor restriction is added
            // only when the count is within ParametrosGerais.getQuantidadeMaximoFiltroAvancado().
            // Above that limit, the query keeps every doctor. Each chosen doctor becomes one group
            // matching conselho, crm and uf, and the groups are joined with OR. The arrays are
            // read by the same index, so they must have equal length.
            if ((conselho != null && crm != null && uf != null) && (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())) {
                buf.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    buf.append("(a.med_conselho = ");
                    buf.append(StringUtil.textoDBEscape(conselho[i]));
                    buf.append(" and a.med_crm = ");
                    buf.append(StringUtil.textoDBEscape(crm[i]));
                    buf.append(" and a.med_uf = ");
                    buf.append(StringUtil.textoDBEscape(uf[i]));
                    buf.append(")");
                    if (i < crm.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }

            String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exame != null) {
                buf.append(" and b.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    buf.append(StringUtil.textoDBEscape(exame[i]));
                    if (i < exame.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] materialColeta = getSelecionadosFiltro(FILTRO_MATERIAL_COLETA, 0);
            if (materialColeta != null) {
                buf.append(" and b.mco_codigo in (");
                for (int i = 0; i < materialColeta.length; i++) {
                    buf.append(materialColeta[i]);
                    if (i < materialColeta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                // e comes from the left join on the exam's default sector. Filtering on it drops
                // exams without a default sector whenever any sector is selected.
                buf.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append(setor[i]);
                    if (i < setor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] alas = getSelecionadosFiltro(FILTRO_ALA, 0);
            if (alas != null) {
                // ala comes from a left join, so this condition also drops requisitions that have
                // no ward once any ward is selected.
                buf.append(" and ala.ala_codigo in (");
                for (int i = 0; i < alas.length; i++) {
                    buf.append(StringUtil.textoDBEscape(alas[i]));
                    if (i < alas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // ilike with the escaped text and no added wildcards. This is a case-insensitive match
            // of the whole value, unless the typed text itself contains % or _.
            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_QUARTO))) {
                buf.append(" and a.req_quarto ilike ");
                buf.append(StringUtil.textoDBEscape(getFiltroTexto(FILTRO_QUARTO)));
            }

            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_LEITO))) {
                buf.append(" and a.req_leito ilike ");
                buf.append(StringUtil.textoDBEscape(getFiltroTexto(FILTRO_LEITO)));
            }

            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_PRONTUARIO))) {
                buf.append(" and a.req_prontuario ilike ");
                buf.append(StringUtil.textoDBEscape(getFiltroTexto(FILTRO_PRONTUARIO)));
            }

            // Keeps only exams whose situation code is 'C', the code this check stands for.
            if (getFiltroCheck(FILTRO_APENAS_CONFERIDO)) {
                buf.append(" and b.exr_situacao = 'C' ");
            }

            // The index chosen in the date combo. Indices 0 to 2 are the same in every variant,
            // and the per-variant extras start at 3.
            int posicao = getFiltroComboIndice(FILTRO_OPCAO_DATA);
            String campoData = campoBancoOpcaoData[posicao];

            // Separate mode: the date range runs inclusively from 00:00 of the start date to 23:59
            // of the end date, and each end is applied only when its date is valid. The hour
            // limits compare only the time of day. Example: 01/03 to 03/03 with 08:00 to 12:00
            // keeps the mornings of all three days.
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append(" and (").append(campoData).append(" >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " 00:00");
                    buf.append("') ");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and (").append(campoData).append(" <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " 23:59");
                    buf.append("')");
                }

                // For the requisition's promised date, the hour sits in its own column. So the
                // time-of-day comparison switches to a.req_horaentregaprev, the entry at position
                // + 1, after the date comparison has already been written with the date column.
                if(utilizarFiltroHora())
                    campoData = campoBancoOpcaoData[posicao + 1];

                // Each hour limit is added only when its value passes Funcoes.verificaHora. An
                // empty hour leaves that end of the time-of-day range open.
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and cast( ").append(campoData).append(" as time) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and cast( ").append(campoData).append(" as time) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                // Interval mode: one continuous range. For the requisition's promised date, the
                // date and hour columns are added and cast to a timestamp first, so the bounds
                // compare against the full moment. Example: 01/03 22:00 to 03/03 06:00 keeps
                // everything in those 32 hours.
                if(utilizarFiltroHora())
                    campoData = "CAST (".concat(campoData).concat(" + ").concat(campoBancoOpcaoData[posicao + 1]).concat(" AS TIMESTAMP) ");

                buf.append(" and (").append(campoData).append(" >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL) );
                buf.append("') ");

                buf.append(" and (").append(campoData).append(" <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
                buf.append("')");
            }

            // Deleted requisitions and deleted exams are skipped, and so are exams flagged
            // exr_avisarentrega. A null flag counts as not flagged.
            buf.append(" and not a.req_excluida ");
            buf.append(" and not b.exr_excluido ");
            buf.append(" and (b.exr_avisarentrega is null or not b.exr_avisarentrega) ");

            // Lateness test. With the requisition's promised date, a row is late when it was typed
            // after the promised date plus hour, or when it is still untyped and that moment has
            // passed. Otherwise an exam is late when typed or signed after its promised time.
            // Example: promised 10:00, typed 09:00, signed 11:00, so the row is kept.
            if(utilizarFiltroHora())
                buf.append(" AND ((req_dataentregaprev + req_horaentregaprev) :: timestamp < b.exr_datadigita or ((req_dataentregaprev + req_horaentregaprev) :: timestamp < now() and b.exr_datadigita is null)) ");
            else
                buf.append(" and ").append("(b.exr_dataentregaprev < b.exr_datadigita OR b.exr_dataentregaprev < b.exr_dataassina)");

            // The sector variant sums its two cost columns, so every other selected column must
            // appear in its GROUP BY.
            if (tipoRelatorio == TIPO_REALIZADO_ATRASO_SETOR) {
                getGroupBySetor(buf);
            }

            else if (tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {

                // Rows merge into one requisition line only when all these columns match. They
                // include exam-level values such as the fasting values and the typing, signing and
                // promised times. Exams of one requisition that differ in any of them come out as
                // separate lines, each with its own aggregated exam codes.
                buf.append(" Group by a.req_codigo, ");
                buf.append("  a.req_data, ");
                buf.append("  a.req_totaltaxa,");
                buf.append("  a.fil_codigo, ");
                buf.append("  paciente.pac_codigo, ");
                buf.append("  paciente.pac_nome, ");
                buf.append("  a.req_avisarpaciente, ");
                buf.append("  a.req_dataentregaprev, ");
                buf.append("  a.req_horaentregaprev, ");
                buf.append("  convenio.con_fantasia, ");
                buf.append("  medico.med_nome, ");
                buf.append("  filial.fil_codigo, ");
                buf.append("  filial.fil_descricao, ");

                buf.append("	paciente.pac_numeroendereco, ");
                buf.append("	paciente.pac_tipologradouroendereco, ");
                buf.append(" 	convenio.con_tipologradouroendereco, ");
                buf.append(" 	convenio.con_tipologradouroendcobranca, ");
                buf.append(" 	medico.med_tipologradouroendereco, ");
                buf.append(" 	convenio.con_numeroendereco, ");
                buf.append(" 	convenio.con_numeroendcobranca, ");
                buf.append(" 	medico.med_numeroendereco, ");

                buf.append("  b.exr_tempojejum,");
                buf.append("  b.exr_intervalojejum,");
                buf.append("  a.req_prontuario,");
                buf.append("  b.exr_datadigita,");
                buf.append("  b.exr_dataassina,");
                buf.append("  b.exr_dataentregaprev, ");
                buf.append("  idg.ige_descricao");

            }

            //Fim da montagem do filtro
            buf.append(" order by a.fil_codigo ");

            // Rows are always ordered by filial first, then by the chosen option. "Código" sorts
            // by requisition code in the per-exam and requisition variants, and by sector then
            // exam code in the sector variant. "Paciente" sorts by the upper-cased to_ascii form
            // of the patient name, then by requisition.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                if(tipoRelatorio == TIPO_REALIZADO_ATRASO || tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO) {
                    buf.append(" ,a.req_codigo ");
                }
                else if(tipoRelatorio== TIPO_REALIZADO_ATRASO_SETOR) {
                    buf.append(" ,setor.set_codigo ");
                    buf.append(" ,c.exa_codigo  ");
                }
            }

            else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append(" ,upper(to_ascii(paciente.pac_nome)), a.req_codigo ");
            }

            // Within each of the orders above, the per-exam variant finally orders by exam
            // description.
            if(tipoRelatorio == TIPO_REALIZADO_ATRASO) {
                buf.append(",c.exa_descricao ");
            }

            // The main query runs on st. stTemp is a second statement for the per-row email
            // lookups, because running another query on st would close rs in the middle of the
            // loop.
            rs = Conexao.executeQuery(st, buf.toString());
            Statement stTemp = Conexao.getStatement();
            ModeloGridTable modelo;
            Object[] o;
            int i;
            // When the query returns nothing, the else branch at the end warns. Otherwise the
            // model is created once, and it may still stay empty if the delay filter rejects every
            // row.
            if (rs.next()) {
                modelo = new ModeloGridTable(campos);

                do {
                    o = new Object[campos.length];

                    // Java-side delay filter: a rejected row is skipped completely and never
                    // reaches the model.
                    if(validaFiltroTempoAtraso(rs.getObject("horasAtrasoExameRequisicao"))) {

                        for (i = 0; i < campos.length; i++) {
                            Map<String, Object> respostasRequisicao = null;

                            // Built from the filial and requisition codes, each passed through
                            // Funcoes.preencheZero with the digit counts from ParametrosGerais and
                            // then concatenated. The value is filled here in every variant, since
                            // both queries select codigoFilial and codigoRequisicao.
                            if (campos[i].equals("codigoFilialCodigoRequisicao")) {
                                o[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero((rs.getInt("codigoRequisicao")), ParametrosGerais.getDigitosTuboRequisicao());
                            } else if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente") || campos[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                    || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                                // Address-type codes become descriptions in every variant, because
                                // the requisition query selects these four columns too.
                                o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("tipoMedico")) {
                                // The code-to-text conversions from here on apply only to the
                                // exam-level variants. The requisition query lacks these columns,
                                // so in that variant they fall through to the generic branch and
                                // become null.
                                o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && (campos[i].equals("anomesIdadeRequisicao") || campos[i].equals("anomesIdadePaciente") || campos[i].equals("tipoIdadeMinimaExame") || campos[i].equals("tipoIdadeMaximaExame"))) {
                                o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && (campos[i].equals("sexoPaciente") || campos[i].equals("sexoExame"))) {
                                o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("situacaoExameRequisicao")) {
                                o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("corPaciente")) {
                                o[i] = Tipos.tipoCor(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equalsIgnoreCase("fumantePaciente")) {
                                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("estadoCivilPaciente")) {
                                o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("tipoPagamentoConvenio")) {
                                o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("tipoCalculoFaturaConvenio")) {
                                o[i] = Tipos.tipoCalculoFatura(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("titularDependenteConvenio")) {
                                o[i] = Tipos.tipoTitularDependente(rs.getString(campos[i]));
                            } else if(tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equals("tipoCalculoCHConvenio")) {
                                o[i] = Tipos.tipoCalculoCH(rs.getString(campos[i]));
                            } else if (campos[i].equals("codigosExames")) {
                                o[i] = BDUtil.getCodigoExames(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), stTemp);
                            } else if (tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equalsIgnoreCase("datasAvisoEmailResultadoAtrasadoExame")) {
                                // Lists every email notice time for this exam. The lookup is keyed
                                // by the filial, requisition, exam and material codes of the
                                // current row, and it runs one extra query per row on stTemp.
                                o[i] = getListaDatasEmailResultadoAtrasado(stTemp, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), rs.getString("codigoExame"), rs.getString("codigoMaterialColetado"));
                            } else if (tipoRelatorio != TIPO_REALIZADO_ATRASO_REQUISICAO && campos[i].equalsIgnoreCase("ultimaDataAvisoEmailResultadoAtrasadoExame")) {
                                // The latest notice time for the same exam key, again one query
                                // per row on stTemp.
                                o[i] = getUltimaDatasEmailResultadoAtrasado(stTemp, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), rs.getString("codigoExame"), rs.getString("codigoMaterialColetado"));
                            } else if (campos[i].equals("quantidadeExame")) {
                                // Every kept row gets 1, replacing the 0 selected in SQL.
                                o[i] = 1;
                            } else if (campos[i].equals("horasAtrasoExameRequisicao")) {
                                // The delay arrives as a PostgreSQL interval. Years and months are
                                // written only when non-zero, days always, then HH:MM:SS with the
                                // seconds truncated to whole numbers. Example: 1 day, 3 hours, 5
                                // minutes, 9.8 seconds gives "1d, 03:05:09"; 1 month and 2 days
                                // gives "1m, 2d, 00:00:00". A null delay shows "0 dias".
                                if (rs.getObject(campos[i]) != null) {
                                    PGInterval interval = (PGInterval) rs.getObject(campos[i]);
                                    StringBuilder bi = new StringBuilder();
                                    if (interval.getYears() != 0) bi.append(interval.getYears()).append("a, ");
                                    if (interval.getMonths() != 0) bi.append(interval.getMonths()).append("m, ");
                                    bi.append(interval.getDays()).append("d, ");
                                    bi.append(Funcoes.preencheZero(interval.getHours(), 2)).append(":");
                                    bi.append(Funcoes.preencheZero(interval.getMinutes(), 2)).append(":");
                                    bi.append(Funcoes.preencheZero((int) interval.getSeconds(), 2));
                                    o[i] = bi.toString();
                                } else {
                                    o[i] = "0 dias";
                                }
                            } else {
                                // Every other column is copied as the driver returns it when the
                                // query has a column with that label, and set to null otherwise.
                                o[i] = colunaExiste(rs, campos[i]) ? rs.getObject(campos[i]) : null;
                            }
                        }

                        modelo.addLine(o);
                    }
                } while (rs.next());

                // buf is cleared and reused to load the layout XML, whose rel_codigo is the
                // variant's access code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                // The preview opens only when a layout row exists and the delay filter kept at
                // least one row. Otherwise the same no-data warning appears as for an empty query.
                if (rs.next() && modelo.getRowCount() > 0) {
                    // The printer comes from local parameters. The preview is drawn inside
                    // panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // Closing the preview empties panelCentro and re-enables the print button.
                    // After a successful run this is the only place the button comes back.
                    gerador.setAcaoFechar(new Runnable() {

                        public void run() {
                            RelatorioExamesRealizadosAtraso.this.panelCentro.removeAll();
                            RelatorioExamesRealizadosAtraso.this.panelCentro.repaint();
                            RelatorioExamesRealizadosAtraso.this.habilitaBotaoImprimir(true);
                        }
                    });
                    StringBuilder buf2 = new StringBuilder();
                    // Report variables: filter values as the user picked them. List filters are
                    // joined by concatenarFiltro, so a filter with no selection shows as an empty
                    // string.
                    Map<String, Object> var = new HashMap<>();
                    var.put("ordemRelatorio", getFiltroCombo("ordemRelatorio"));
                    var.put("ordemRelatorio", getFiltroCombo("ordemRelatorio"));
                    var.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
                    var.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
                    var.put("filtroHoraInicial", getFiltroHora(FILTRO_HORA_INICIAL));
                    var.put("filtroHoraFinal", getFiltroHora(FILTRO_HORA_FINAL));
                    var.put("filtroSituacao", getFiltroCombo(FILTRO_SITUACAO));
                    var.put("filtroTipoEntregaRequisicao", getFiltroCombo(FILTRO_TIPO_ENTREGA_REQUISICAO));
                    var.put("filtroResultados", getFiltroCheck(FILTRO_MOSTRAR_RESULTADOS));
                    // filiais was replaced by the default filial when nothing was chosen, so the
                    // report shows that filial rather than an empty filter.
                    var.put("filtroFilial", concatenarFiltro(filiais));
                    var.put("filtroDestino", concatenarFiltro(destino));
                    var.put("filtroColeta", concatenarFiltro(coleta));
                    var.put("filtroConvenio", concatenarFiltro(convenio));

                    // Writes each selected doctor as "conselho: crm(uf)" into buf2, with the
                    // doctors separated by commas.
                    if (conselho != null && crm != null && uf != null) {
                        for (i = 0; i < crm.length; i++) {
                            buf2.append(conselho[i]).append(": ");
                            buf2.append(crm[i]);
                            buf2.append("(");
                            buf2.append(uf[i]);
                            buf2.append(")");
                            if (i < crm.length - 1) {
                                buf2.append(",");
                            }
                        }
                    }
                    var.put("filtroAla", concatenarFiltro(alas));
                    var.put(FILTRO_QUARTO, getFiltroTexto(FILTRO_QUARTO));
                    var.put(FILTRO_LEITO, getFiltroTexto(FILTRO_LEITO));
                    var.put(FILTRO_PRONTUARIO, getFiltroTexto(FILTRO_PRONTUARIO));
                    // filtroMedico shows only the crm values. It shows them even when the query
                    // skipped the doctor restriction for exceeding the advanced filter limit.
                    var.put("filtroMedico", concatenarFiltro(crm));
                    var.put("filtroExame", concatenarFiltro(exame));
                    var.put("filtroMaterialColeta", concatenarFiltro(materialColeta));
                    var.put("filtroSetor", concatenarFiltro(setor));
                    var.put("filtroCampoData", getFiltroCombo(FILTRO_CAMPO_DATA));
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    // Gerador fills the layout XML with the grid model and the variables.
                    // panelCentro is revalidated so that the preview appears.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                }
                // This close is reached only in the branch where the main query returned rows.
                rs.close();
                Conexao.fecharStatement(st);
            } else {
                // Reached when the main query returned no rows at all, before any model or layout
                // was loaded.
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception e) {
            // Any exception, whether SQL, cast or null access, is shown to the user with its stack
            // trace, and the print button is re-enabled. The cursor is reset just after.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    private boolean validaFiltroTempoAtraso(Object tempoAtraso) {

        PGInterval tempoDeAtraso = (PGInterval) tempoAtraso;

        if(!getFiltroCombo(FILTRO_TEMPO_ATRASO).equals(opcaoTempoAtraso[0])) {

            // The label is read from opcaoTempoAtraso by the combo index and then turned into its
            // band code.
            String opcaoSelecionada = opcaoTempoAtraso[getFiltroComboIndice(FILTRO_TEMPO_ATRASO)];

            // Any interval with a year or month part fails every band and falls through to false.
            if (tempoDeAtraso.getYears() == 0 && tempoDeAtraso.getMonths() == 0) {
                if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 2 && (tempoDeAtraso.getDays() < 2 || (tempoDeAtraso.getDays() == 2 && tempoDeAtraso.getHours() <= 0) ) )
                    return true;
                if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 1 && (tempoDeAtraso.getDays() < 1 || (tempoDeAtraso.getDays() == 1 && tempoDeAtraso.getHours() <= 0) ) )
                    return true;
                // Every hour band requires that the delay is under one full day.
                if (tempoDeAtraso.getDays() == 0) {
                    if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 12 && (tempoDeAtraso.getHours() < 12 || (tempoDeAtraso.getHours() == 12 && tempoDeAtraso.getMinutes() <= 0)))
                        return true;
                    if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 6 && (tempoDeAtraso.getHours() < 6 || (tempoDeAtraso.getHours() == 6 && tempoDeAtraso.getMinutes() <= 0)))
                        return true;
                    if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 3 && (tempoDeAtraso.getHours() < 3 || (tempoDeAtraso.getHours() == 3 && tempoDeAtraso.getMinutes() <= 0)))
                        return true;
                    if(getOpcaoFiltroTempoAtraso(opcaoSelecionada) == 60	&& (tempoDeAtraso.getHours() < 1 || (tempoDeAtraso.getHours() == 1 && tempoDeAtraso.getMinutes() <= 0)))
                        return true;
                }
            }

            return false;

        }

        return true;
    }

    /**
     * True only for the requisition variant with its last date option, "Previsão requisição",
     * selected. Index 3 plus 1 equals that variant's opcaoData length of 4. The hour then comes
     * from its own column at index 4 of campoBancoOpcaoData.
     */
    private boolean utilizarFiltroHora() {
        return tipoRelatorio == TIPO_REALIZADO_ATRASO_REQUISICAO && (getFiltroComboIndice(FILTRO_OPCAO_DATA) + 1 == opcaoData.length);
    }

    /**
     * Returns every notice time for one exam, oldest first, formatted as "dd/MM/yyyy kk:mm" and
     * joined by commas. It returns an empty string when there are none. Filial, requisition and
     * material codes go into the query unquoted, while the exam code is escaped.
     */
    private String getListaDatasEmailResultadoAtrasado(Statement st, String filial, String requisicao, String exame, String material) throws SQLException {
        StringBuilder buf = new StringBuilder("select rea_datahora from examerequisicaoemailatraso ");
        buf.append("where fil_codigo = ").append(filial);
        buf.append("  and req_codigo = ").append(requisicao);
        buf.append("  and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        buf.append("  and mco_codigo = ").append(material);
        buf.append(" order by rea_datahora ");
        // The query runs on the caller's stTemp, so the main result set on st stays open.
        ResultSet rs = Conexao.executeQuery(st, buf);
        // Cleared only after the query has been sent, so the same builder can collect the result
        // text.
        buf.setLength(0);
        while (rs.next()) {
            if (buf.length() > 0)
                buf.append(",");
            buf.append(Funcoes.formataData("dd/MM/yyyy kk:mm", rs.getTimestamp("rea_datahora")));
        }
        return buf.toString();
    }

    /**
     * Returns the latest notice time for one exam, or null when it has none. It takes the first
     * row of a descending sort limited to one.
     */
    private Date getUltimaDatasEmailResultadoAtrasado(Statement st, String filial, String requisicao, String exame, String material) throws SQLException {
        Date retorno = null;
        StringBuilder buf = new StringBuilder("select rea_datahora from examerequisicaoemailatraso ");
        buf.append("where fil_codigo = ").append(filial);
        buf.append("  and req_codigo = ").append(requisicao);
        buf.append("  and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        buf.append("  and mco_codigo = ").append(material);
        buf.append(" order by rea_datahora desc limit 1 ");
        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            retorno = rs.getTimestamp("rea_datahora");
        }
        return retorno;
    }

    /**
     * Appends the GROUP BY for the sector variant. It lists every column the sector select reads
     * outside an aggregate, including columns used only as arguments to the price and CH
     * functions. PostgreSQL requires each selected column to be grouped or aggregated, so a column
     * added to that select usually has to be added here too.
     */
    private void getGroupBySetor(StringBuilder buf){

        buf.append(" 		GROUP  BY a.fil_codigo        ");
        buf.append(" 	  ,setor.set_codigo                         	  ");
        buf.append(" 	  ,c.exa_codigo                                 ");
        buf.append(" 	  ,setor.set_descricao                       	  ");
        buf.append(" 	  ,setor.set_responsavel                     		");
        buf.append(" 	  ,setor.set_sigla                            	");
        buf.append(" 	  ,setor.set_cor                              	");
        buf.append(" 	  ,filial.fil_codigo                          	");
        buf.append(" 		,filial.fil_descricao                         " +
                "");
        buf.append(" 		,filial.fil_cnpj                              " +
                "");
        buf.append(" 		,filial.fil_endereco                          " +
                "");
        buf.append(" 		,filial.fil_complemento                       " +
                "");
        buf.append(" 		,filial.fil_cep                               " +
                "");
        buf.append(" 		,filial.fil_fone                              " +
                "");
        buf.append(" 		,filial.fil_fax                               " +
                "");
        buf.append(" 		,filial.fil_razaosocial                       " +
                "");
        buf.append(" 		,filial.fil_cnes                              " +
                "");
        buf.append(" 		,cidadefilial.cid_codigo                        " +
                "");
        buf.append(" 		,cidadefilial.cid_nome                        " +
                "");
        buf.append(" 		,cidadefilial.cid_uf                          " +
                "");
        buf.append(" 		,bairrofilial.bai_codigo                      " +
                "");
        buf.append(" 		,bairrofilial.bai_descricao                   " +
                "");
        buf.append(" 	  ,usrsetor.usr_codigo                       	  ");
        buf.append(" 	  ,usrsetor.usr_nome                          	");
        buf.append(" 	  ,a.con_codigo                               	");
        buf.append(" 	  ,b.exa_codigo                               	");
        buf.append(" 	  ,a.req_codigo                               	");
        buf.append(" 	  ,a.req_data                                 	");
        buf.append(" 	  ,b.exr_dataentregaprev                      	");
        buf.append(" 	  ,b.exr_datamaterial                         	");
        buf.append(" 	  ,a.req_dtfatura                             	");
        buf.append(" 	  ,a.req_urgente                              	");
        buf.append(" 	  ,a.req_dataentregaprev                      	");
        buf.append(" 	  ,a.req_dclinicos                            	");
        buf.append(" 	  ,a.req_notacaixa                              ");
        buf.append(" 	  ,a.req_obs                                    ");
        buf.append(" 	  ,a.req_totpago                                ");
        buf.append(" 	  ,a.req_total                                  ");
        buf.append(" 	  ,a.req_horaentregaprev                        ");
        buf.append(" 	  ,a.req_horafatura                             ");
        buf.append(" 	  ,a.req_hora                                   ");
        buf.append(" 	  ,a.req_gestante                               ");
        buf.append(" 	  ,a.req_dum                                    ");
        buf.append(" 	  ,a.req_matricula                              ");
        buf.append(" 	  ,a.req_anomes                                 ");
        buf.append(" 	  ,a.req_idade                                  ");
        buf.append(" 	  ,a.req_avisarpaciente                         ");
        buf.append(" 	  ,a.req_senhaweb                               ");
        buf.append(" 	  ,a.req_titular                                ");
        buf.append(" 	  ,a.req_altura                                 ");
        buf.append(" 	  ,a.req_peso                                   ");
        buf.append(" 	  ,a.req_vlracrescimo                           ");
        buf.append(" 	  ,a.req_acrescimo                              ");
        buf.append(" 	  ,a.req_vlrdesconto                            ");
        buf.append(" 	  ,a.req_desconto                               ");
        buf.append(" 	  ,a.req_telacoleta                             ");
        buf.append(" 	  ,a.req_datarequisicao                         ");
        buf.append(" 	  ,a.req_neonato                                ");
        buf.append(" 	  ,a.req_validadeguia                           ");
        buf.append(" 	  ,a.req_guia                                   ");
        buf.append(" 	  ,a.req_imprimirseparado                       ");
        buf.append(" 	  ,a.req_quarto                                 ");
        buf.append(" 	  ,a.req_leito                                  ");
        buf.append("    ,a.req_totaltaxa");
        buf.append(" 	  ,ala.ala_codigo                               ");
        buf.append(" 	  ,ala.ala_descricao                            ");
        buf.append(" 	  ,b.exr_situacao                               ");
        buf.append(" 	  ,b.usr_codfatura                              ");
        buf.append(" 	  ,b.exr_entrpara                               ");
        buf.append(" 	  ,b.exr_dataassina                             ");
        buf.append(" 	  ,b.exr_datadigita                             ");
        buf.append(" 	  ,b.exr_dataentreguerst                        ");
        buf.append(" 	  ,b.exr_dataimpresso                           ");
        buf.append(" 	  ,b.exr_datafatura                             ");
        buf.append(" 	  ,b.exr_valorcusto                             ");
        buf.append(" 	  ,a.req_codigo                                 ");
        buf.append(" 	  ,b.exr_vlrexame "                             );
        buf.append(" 	  ,b.exr_vlrchexame                             ");
        buf.append(" 	  ,b.exr_matexterno                             ");
        buf.append(" 	  ,b.exr_interfaciado                           ");
        buf.append(" 	  ,b.exr_lotereag                               ");
        buf.append(" 	  ,b.exr_quantreag                              ");
        buf.append(" 	  ,b.exr_vlrch                                  ");
        buf.append(" 	  ,b.mco_codigo                                 ");
        buf.append(" 	  ,b.exr_vlrmaterial                            ");
        buf.append(" 	  ,b.exr_vlrbalcaoconvenio                      ");
        buf.append(" 	  ,b.exr_datamapa                               ");
        buf.append(" 	  ,b.met_codigo                                 ");
        buf.append(" 	  ,b.exr_codautorizacao                         ");
        buf.append(" 	  ,b.exr_data                                   ");
        buf.append(" 	  ,b.exr_obs                                    ");
        buf.append(" 	  ,b.exr_valoruco                               ");
        buf.append(" 	  ,b.exr_datacortesia                           ");
        buf.append(" 	  ,b.exr_avisarentrega                          ");
        buf.append(" 	  ,b.exr_serialreag                             ");
        buf.append(" 	  ,b.exr_autorizar                              ");
        buf.append(" 	  ,b.exr_tempojejum                             ");
        buf.append(" 	  ,b.exr_intervalojejum                         ");
        buf.append(" 	  ,b.exr_urgente                                ");
        buf.append(" 	  ,b.exr_descricaomaterial                      ");
        buf.append(" 	  ,b.exr_valorporte                             ");
        buf.append(" 	  ,a.req_complementodestino                     ");
        buf.append(" 	  ,a.req_codcopia                               ");
        buf.append(" 	  ,paciente.pac_codigo                          ");
        buf.append(" 	  ,paciente.pac_nome                            ");
        buf.append(" 	  ,paciente.pac_datanasc                        ");
        buf.append(" 	  ,paciente.pac_sexo                            ");
        buf.append(" 	  ,paciente.pac_vip                             ");
        buf.append(" 	  ,paciente.pac_grpsangue                       ");
        buf.append(" 	  ,paciente.pac_fatorrh                         ");
        buf.append(" 	  ,paciente.pac_fatordu                         ");
        buf.append(" 	  ,paciente.pac_cor                             ");
        buf.append(" 	  ,paciente.pac_observ                          ");
        buf.append(" 	  ,paciente.pac_dadoclinico                     ");
        buf.append(" 	  ,paciente.pac_peso                            ");
        buf.append(" 	  ,paciente.pac_altura                          ");
        buf.append(" 	  ,paciente.pac_matricconv                      ");
        buf.append(" 	  ,paciente.pac_titularconv                     ");
        buf.append(" 	  ,paciente.pac_profissao                       ");
        buf.append(" 	  ,paciente.pac_fumante                         ");
        buf.append(" 	  ,paciente.pac_diabetico                       ");
        buf.append(" 	  ,paciente.pac_rg                              ");
        buf.append(" 	  ,paciente.pac_cpf                             ");
        buf.append(" 	  ,paciente.pac_estcivil                        ");
        buf.append(" 	  ,paciente.pac_numfilho                        ");
        buf.append(" 	  ,paciente.pac_datahora                        ");
        buf.append(" 	  ,paciente.pac_dum                             ");
        buf.append(" 	  ,paciente.pac_fax                             ");
        buf.append(" 	  ,paciente.pac_celular                         ");
        buf.append(" 	  ,paciente.pac_fonecomercial                   ");
        buf.append(" 	  ,paciente.pac_fone                            ");
        buf.append(" 	  ,paciente.pac_cep                             ");
        buf.append(" 	  ,paciente.pac_complemento                     ");
        buf.append(" 	  ,paciente.pac_endereco                        ");
        buf.append(" 	  ,paciente.pac_numeroendereco                  ");
        buf.append("		,paciente.pac_tipologradouroendereco          ");
        buf.append(" 	  ,paciente.pac_email                           ");
        buf.append(" 	  ,paciente.pac_anomes                          ");
        buf.append(" 	  ,paciente.pac_idade                           ");
        buf.append(" 	  ,paciente.pac_fonecontato                     ");
        buf.append(" 	  ,paciente.pac_nomecontato                     ");
        buf.append(" 	  ,paciente.pac_mae                             ");
        buf.append(" 	  ,paciente.pac_pai                             ");
        buf.append(" 	  ,cidpaciente.cid_codigo                       ");
        buf.append(" 	  ,cidpaciente.cid_nome                         ");
        buf.append(" 	  ,cidpaciente.cid_uf                           ");
        buf.append(" 	  ,baipaciente.bai_codigo                       ");
        buf.append(" 	  ,baipaciente.bai_descricao                    ");
        buf.append(" 	  ,usrrequisicao.usr_codigo                     ");
        buf.append(" 	  ,usrrequisicao.usr_nome                       ");
        buf.append(" 	  ,usrabertura.usr_codigo                       ");
        buf.append(" 	  ,usrabertura.usr_nome                         ");
        buf.append(" 	  ,destino.des_codigo                           ");
        buf.append(" 	  ,destino.des_descricao                        ");
        buf.append(" 	  ,destino.des_impressora                       ");
        buf.append(" 	  ,destino.des_naoimprimir                      ");
        buf.append(" 	  ,destino.des_cep                              ");
        buf.append(" 	  ,destino.des_complemento                      ");
        buf.append(" 	  ,destino.des_endereco                         ");
        buf.append(" 	  ,destino.des_fone                             ");
        buf.append(" 	  ,destino.des_enviarweb                        ");
        buf.append(" 	  ,ciddestino.cid_codigo                        ");
        buf.append(" 	  ,ciddestino.cid_nome                          ");
        buf.append(" 	  ,ciddestino.cid_uf                            ");
        buf.append(" 	  ,baidestino.bai_codigo                        ");
        buf.append(" 	  ,baidestino.bai_descricao                     ");
        buf.append(" 	  ,coleta.col_codigo                            ");
        buf.append(" 	  ,coleta.col_descricao                         ");
        buf.append(" 	  ,coleta.col_cep                               ");
        buf.append(" 	  ,coleta.col_complemento                       ");
        buf.append(" 	  ,coleta.col_endereco                          ");
        buf.append(" 	  ,coleta.col_fone                              ");
        buf.append(" 	  ,cidcoleta.cid_codigo                         ");
        buf.append(" 	  ,cidcoleta.cid_nome                           ");
        buf.append(" 	  ,cidcoleta.cid_uf                             ");
        buf.append(" 	  ,baicoleta.bai_codigo                         ");
        buf.append(" 	  ,baicoleta.bai_descricao                      ");
        buf.append(" 	  ,convenio.con_codigo                          ");
        buf.append(" 	  ,convenio.con_razao                           ");
        buf.append(" 	  ,convenio.con_precosdiferenciados             ");
        buf.append(" 	  ,convenio.con_fantasia                        ");
        buf.append(" 	  ,convenio.con_cnpjcpf                         ");
        buf.append(" 	  ,convenio.con_tppgto                          ");
        buf.append(" 	  ,convenio.con_fatfmaterial                    ");
        buf.append(" 	  ,convenio.con_descexame                       ");
        buf.append(" 	  ,convenio.con_multa                           ");
        buf.append(" 	  ,convenio.con_mora                            ");
        buf.append(" 	  ,convenio.con_fatfiliais                      ");
        buf.append(" 	  ,convenio.con_nr1via                          ");
        buf.append(" 	  ,convenio.con_nrexames                        ");
        buf.append(" 	  ,convenio.con_viasfatura                      ");
        buf.append(" 	  ,convenio.con_impbloqueto                     ");
        buf.append(" 	  ,convenio.con_nr2via                          ");
        buf.append(" 	  ,convenio.con_tpcalcfatu                      ");
        buf.append(" 	  ,convenio.con_percpgto                        ");
        buf.append(" 	  ,convenio.con_cobrexame                       ");
        buf.append(" 	  ,convenio.con_inscrest                        ");
        buf.append(" 	  ,convenio.con_titdep                          ");
        buf.append(" 	  ,convenio.con_percpgtomaterial                ");
        buf.append(" 	  ,convenio.con_maskcart                        ");
        buf.append(" 	  ,convenio.tpe_codigo                          ");
        buf.append(" 	  ,convenio.con_contato                         ");
        buf.append(" 	  ,convenio.con_perguntarpercbalcao             ");
        buf.append(" 	  ,convenio.con_informarmat                     ");
        buf.append(" 	  ,convenio.con_cep                             ");
        buf.append(" 	  ,convenio.con_complemento                     ");
        buf.append(" 	  ,convenio.con_endereco                        ");
        buf.append("		,convenio.con_numeroendereco                  ");
        buf.append("		,convenio.con_tipologradouroendereco            ");
        buf.append(" 	  ,convenio.con_cepcobranca                     ");
        buf.append(" 	  ,convenio.con_complcobranca                   ");
        buf.append(" 	  ,convenio.con_endcobranca                     ");
        buf.append("		,convenio.con_numeroendcobranca               ");
        buf.append("		,convenio.con_tipologradouroendcobranca ");
        buf.append(" 	  ,convenio.con_fax                             ");
        buf.append(" 	  ,convenio.con_fone                            ");
        buf.append(" 	  ,convenio.con_acrescimoporte                  ");
        buf.append(" 	  ,convenio.con_acrescimouco                    ");
        buf.append(" 	  ,convenio.con_descontoporte                   ");
        buf.append(" 	  ,convenio.con_descontouco                     ");
        buf.append(" 	  ,convenio.con_valorch                         ");
        buf.append(" 	  ,convenio.con_valorfilme                      ");
        buf.append(" 	  ,convenio.con_valorch                         ");
        buf.append(" 	  ,convenio.con_site                            ");
        buf.append(" 	  ,convenio.con_email2                          ");
        buf.append(" 	  ,convenio.con_email1                          ");
        buf.append(" 	  ,convenio.con_tpcalcch                        ");
        buf.append(" 	  ,convenio.con_inscmunic                       ");
        buf.append(" 	  ,convenio.con_bonus                           ");
        buf.append(" 	  ,convenio.con_senhaweb                        ");
        buf.append(" 	  ,convenio.con_acrescimo                       ");
        buf.append(" 	  ,convenio.con_proibidoweb                     ");
        buf.append(" 	  ,convenio.con_reajuste                        ");
        buf.append(" 	  ,convenio.con_validadeguia                    ");
        buf.append(" 	  ,convenio.con_codigoguia                      ");
        buf.append(" 	  ,convenio.con_diasvalidade                    ");
        buf.append(" 	  ,convenio.con_ordemfatura                     ");
        buf.append(" 	  ,convenio.con_cobrmaterial                    ");
        buf.append(" 	  ,prioridade.pri_codigo                        ");
        buf.append(" 	  ,prioridade.pri_descricao                     ");
        buf.append(" 	  ,tabela.tpe_codigo                            ");
        buf.append(" 	  ,tabela.tpe_descricao                         ");
        buf.append(" 	  ,tabela.tpe_valorch                           ");
        buf.append(" 	  ,tabela.tpe_moeda                             ");
        buf.append(" 	  ,cidconvenio.cid_codigo                       ");
        buf.append(" 	  ,cidconvenio.cid_nome                         ");
        buf.append(" 	  ,cidconvenio.cid_uf                           ");
        buf.append(" 	  ,baiconvenio.bai_codigo                       ");
        buf.append(" 	  ,baiconvenio.bai_descricao                    ");
        buf.append(" 	  ,layout.lay_codigo                            ");
        buf.append(" 	  ,layout.lay_descricao                         ");
        buf.append(" 	  ,medico.med_conselho                          ");
        buf.append(" 	  ,medico.med_crm                               ");
        buf.append(" 	  ,medico.med_uf                                ");
        buf.append(" 	  ,medico.med_nome                              ");
        buf.append(" 	  ,medico.med_abrev                             ");
        buf.append(" 	  ,medico.med_tipo                              ");
        buf.append(" 	  ,medico.med_comissao                          ");
        buf.append(" 	  ,medico.med_cep                               ");
        buf.append(" 	  ,medico.med_complemento                       ");
        buf.append(" 	  ,medico.med_endereco                          ");
        buf.append("		,medico.med_numeroendereco                    ");
        buf.append("		,medico.med_tipologradouroendereco            ");
        buf.append(" 	  ,medico.med_celular                           ");
        buf.append(" 	  ,medico.med_fax                               ");
        buf.append(" 	  ,medico.med_fone                              ");
        buf.append(" 	  ,medico.med_email                             ");
        buf.append(" 	  ,medico.med_site                              ");
        buf.append(" 	  ,medico.med_senhaweb                          ");
        buf.append(" 	  ,cidmedico.cid_codigo                         ");
        buf.append(" 	  ,cidmedico.cid_nome                           ");
        buf.append(" 	  ,cidmedico.cid_uf                             ");
        buf.append(" 	  ,baimedico.bai_codigo                         ");
        buf.append(" 	  ,baimedico.bai_descricao                      ");
        buf.append(" 	  ,usrassina.usr_codigo                         ");
        buf.append(" 	  ,usrassina.usr_nome                           ");
        buf.append(" 	  ,usrdigitador.usr_codigo                      ");
        buf.append(" 	  ,usrdigitador.usr_nome                        ");
        buf.append(" 	  ,usrmaterial.usr_codigo                       ");
        buf.append(" 	  ,usrmaterial.usr_nome                         ");
        buf.append(" 	  ,usrfatura.usr_codigo                         ");
        buf.append(" 	  ,usrFatura.usr_nome                           ");
        buf.append(" 	  ,usrentrega.usr_codigo                        ");
        buf.append(" 	  ,usrentrega.usr_nome                          ");
        buf.append(" 	  ,usrimpressao.usr_codigo                      ");
        buf.append(" 	  ,usrimpressao.usr_nome                        ");
        buf.append(" 	  ,usrexame.usr_codigo                          ");
        buf.append(" 	  ,usrexame.usr_nome                            ");
        buf.append(" 	  ,usrcortesia.usr_codigo                       ");
        buf.append(" 	  ,usrcortesia.usr_nome                         ");
        buf.append(" 	  ,c.exa_descricao                              ");
        buf.append(" 	  ,c.exa_sexo                                   ");
        buf.append(" 	  ,c.exa_horaentrada                            ");
        buf.append(" 	  ,c.exa_horasaida                              ");
        buf.append(" 	  ,c.exa_filtro                                 ");
        buf.append(" 	  ,c.exa_proibido                               ");
        buf.append(" 	  ,c.exa_idademax                               ");
        buf.append(" 	  ,c.exa_idademin                               ");
        buf.append(" 	  ,c.exa_idademaxtipo                           ");
        buf.append(" 	  ,c.exa_idademintipo                           ");
        buf.append(" 	  ,c.exa_proibidoweb                            ");
        buf.append(" 	  ,c.exa_qtdeamostras                           ");
        buf.append(" 	  ,d.emc_default                                ");
        buf.append(" 	  ,d.emc_ordem                                  ");
        buf.append(" 	  ,d.emc_pagina                                 ");
        buf.append(" 	  ,d.emc_codigocbhpm                            ");
        buf.append(" 	  ,d.emc_codigoamb                              ");
        buf.append(" 	  ,d.emc_solicitarjejum                         ");
        buf.append(" 	  ,d.emc_obrigamedicamento                      ");
        buf.append(" 	  ,d.emc_obrigadum                              ");
        buf.append(" 	  ,d.emc_obrigapeso                             ");
        buf.append(" 	  ,d.emc_obrigaaltura                           ");
        buf.append(" 	  ,d.emc_obrigavolume                           ");
        buf.append(" 	  ,d.emc_obrigatempodiurese                    	");
        buf.append(" 	  ,d.emc_marcarexterno                          ");
        buf.append(" 	  ,coletado.mco_codigo                          ");
        buf.append(" 	  ,coletado.mco_descricao                       ");
        buf.append(" 	  ,coletado.mco_abreviatura                     ");
        buf.append(" 	  ,prazo.prz_codigo                             ");
        buf.append(" 	  ,prazo.prz_descricao                          ");
        buf.append(" 	  ,prazo.prz_dias                               ");
        buf.append(" 	  ,prazo.prz_horaentrada                        ");
        buf.append(" 	  ,prazo.prz_horasaida                          ");
        buf.append(" 	  ,prazo.prz_prazo                              ");
        buf.append(" 	  ,metodologia.met_codigo                       ");
        buf.append(" 	  ,metodologia.met_descricao                    ");
        buf.append(" 	  ,a.est_codigo                                 ");
        buf.append(" 	  ,estacoes.est_descricao                       ");
        buf.append(" 	  ,a.req_descricaoproduto                       ");
        buf.append(" 	  ,a.req_datafabricacao                         ");
        buf.append(" 	  ,a.req_numeroregistroproduto                  ");
        buf.append(" 	  ,a.req_temperaturacoletaproduto               ");
        buf.append(" 	  ,a.req_numeroloteproduto                      ");
        buf.append(" 	  ,a.req_datavalidade                           ");
        buf.append(" 	  ,a.req_marcaproduto                           ");
        buf.append(" 	  ,a.req_lacreproduto                           ");
        buf.append(" 	  ,a.req_lacreprodutocontra                     ");
        buf.append(" 	  ,a.req_lacreprodutocontraempresa              ");
        buf.append(" 	  ,a.req_doctoreferenciaproduto                 ");
        buf.append(" 	  ,a.req_temperaturarecebimento                 ");
        buf.append(" 	  ,a.req_sanitariasproduto                      ");
        buf.append(" 	  ,a.req_condicoesambproduto                    ");
        buf.append(" 	  ,a.req_procedimentocoletaproduto              ");
        buf.append(" 	  ,a.req_tiporecebimentoproduto                 ");
        buf.append(" 	  ,a.req_partidaproduto                         ");
        buf.append(" 	  ,a.req_qtdeamostraproduto                     ");
        buf.append(" 	  ,a.req_qtdeunidadeproduto                     ");
        buf.append(" 	  ,a.req_prontuario                             ");
        buf.append(" 	  ,a.unm_codigo                                 ");
        buf.append(" 	  ,unidademedida.unm_descricao                  ");
        buf.append(" 	  ,a.emb_codigo                                 ");
        buf.append(" 	  ,emb.emb_descricao                            ");
        buf.append(" 	  ,paccontatos.pco_nome                         ");
        buf.append(" 	  ,paccontatos.pco_cargo                        ");
        buf.append(" 	  ,paccontatos.pco_email                        ");
        buf.append(" 	  ,paccontatos.pco_fone                         ");
        buf.append(" 	  ,ent.ent_fantasia                             ");
        buf.append(" 	  ,ent.ent_cargo                                ");
        buf.append(" 	  ,ent.ent_email                                ");
        buf.append(" 	  ,ent.ent_fone                                 ");
        buf.append(" 	  ,paciente.bai_codigocobranca                  ");
        buf.append(" 	  ,baicobranca.bai_descricao                    ");
        buf.append(" 	  ,paciente.cid_codigocobranca                   ");
        buf.append(" 	  ,cidcobranca.cid_nome                          ");
        buf.append(" 	  ,cidcobranca.cid_uf                            ");
        buf.append(" 	  ,paciente.pac_razaosocial                      ");
        buf.append(" 	  ,paciente.pac_cnpj                             ");
        buf.append(" 	  ,paciente.pac_ie                               ");
        buf.append(" 	  ,paciente.pac_proprietario                     ");
        buf.append(" 	  ,paciente.pac_sif                              ");
        buf.append(" 	  ,paciente.pac_enderecocobranca                 ");
        buf.append(" 	  ,paciente.pac_numeroenderecocobranca           ");
        buf.append(" 	  ,paciente.pac_tipologradouroendcobranca        ");
        buf.append(" 	  ,paciente.pac_complementocobranca              ");
        buf.append(" 	  ,paciente.pac_cepcobranca                      ");
        buf.append(" 	  ,paciente.pac_fonecobranca                     ");
        buf.append(" 	  ,paciente.pac_responsavelcobranca              ");
        buf.append(" 	  ,idg.ige_descricao                             ");

    }

    /**
     * Joins the values with ", " for display in the report. Null and an empty array both give "".
     * Example: {"1", "3"} gives "1, 3".
     */
    private String concatenarFiltro(String[] filtro) {
        StringBuilder buf = new StringBuilder();
        if (filtro != null) {
            for (int i = 0; i < filtro.length; i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(filtro[i]);
            }
            return buf.toString();
        }
        return "";
    }

}
