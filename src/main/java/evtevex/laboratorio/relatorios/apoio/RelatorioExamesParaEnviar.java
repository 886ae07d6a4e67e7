/*
 * Lists the exams of requisitions whose material mapping names an external support lab. It runs in
 * one of two modes chosen at construction: exams still to be sent, or exams already sent, and the
 * sent mode offers an analytic or a summarized layout. The constructor builds the filter panel and
 * sets the module codes and the report field list. On print, imprimirPressionado reads the filters
 * and assembles a SELECT from getCamposAnalitico or getCamposSintetico, a shared join list and
 * getWhere. It then fills a model keyed by that field list and hands it to Gerador with a layout
 * read from relatoriosistema. In summarized mode each row also runs a count query through
 * buscaQuantidadeRequisicoesLabExterno, which reuses getWhere.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * The base form calls imprimirPressionado when the user asks to print, because the constructor
 * registers this instance as its print listener; the mode and field list it needs are fixed in
 * fields before that.
 */
public class RelatorioExamesParaEnviar extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Sort labels; getWhere compares the selected text with entries by index, so reordering this
     * array changes which ORDER BY each label gets. Index 0 falls through to the requisition code,
     * and 5 and 6 sort by exam count only in summarized mode, while in analytic mode they also end
     * up ordering by requisition code.
     */
    private final String[] ordem = new String[]{"Código", "Data + Hora", "Paciente", "Entrega", "Setor", "Qtde. Exames asc", "Qtde. Exames desc"};
    /**
     * Filter keys; the same strings also name the parameters put into the map given to the report
     * layout, so renaming one changes both the panel lookup and any layout reading that parameter.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ENVIO_INICIAL = "filtroEnvioInicial";
    private final String FILTRO_ENVIO_FINAL = "filtroEnvioFinal";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_COLETA = "filtroDataColeta";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_LAB_APOIO = "filtroLabApoio";
    private final String FILTRO_OPCAO_DATA = "filtroOpcaoData";
    private final String FILTRO_OPCAO_TIPO_RELATORIO = "filtroOpcaoTipoRelatorio";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_INTERVALO_HORA = "intervaloHora";
    /**
     * Date-field choices for the to-send mode, matched by text in getWhere: Requisição picks
     * a.req_data, Coleta the material date, and anything else (Recoleta) the recollection date,
     * which also widens the status test to accept 'R'.
     */
    private final String[] opcaoDatas = new String[]{"Requisição", "Coleta", "Recoleta"};
    /**
     * Date-field choices for the sent mode; getWhere uses the selected index directly into
     * campoDataBanco, so both arrays must keep the same order and length.
     */
    private final String[] opcaoDataEnviados = new String[]{"Requisição", "Envio", "Digitação"};
    /**
     * SQL expressions for the date range, indexed in parallel with opcaoDataEnviados; the to-send
     * mode reuses only index 0 and writes its other two expressions inline in getWhere.
     */
    private final String[] campoDataBanco = new String[]{"a.req_data", "cast(b.exr_dataloteexterno as Date)", "cast(b.exr_datadigita as Date)"};
    /**
     * Index 0 is the analytic layout and index 1 the summarized one; isSintetico in
     * imprimirPressionado tests for exactly 1.
     */
    private final String[] opcaoTipoRelatorioEnviados = new String[]{"Analítico", "Sintético"};
    /**
     * Mode values passed to the constructor and the static code lookups; any value other than
     * EXAMES_ENVIAR takes the else branches of the constructor and of getModuloAcesso.
     */
    public static final int EXAMES_ENVIAR = 1;
    public static final int EXAMES_ENVIADOS = 2;
    /**
     * Set once by the constructor and read at print time by getWhere and getCamposAnalitico to
     * choose joins, lote columns and status conditions.
     */
    private int tipoRelatorio = EXAMES_ENVIAR;
    /**
     * Report field names in model order; each row array is built to this length and each name is
     * looked up in the result set by position.
     */
    private String[] camposAtualizados;

    /**
     * Builds the filter panel in the order its controls appear, then sets the access and
     * configuration codes and the field list, which depend on the mode and on the type combo.
     */
    public RelatorioExamesParaEnviar(int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;
        if (tipoRelatorio == EXAMES_ENVIAR) {
            montaBarraDescricao("Relatório de exames para enviar", "Listagem dos exames por requisição que ainda não foram enviados para laboratórios de apoio", "relatorios/rel_exame_enviar_apoio.jpg");
        } else {
            montaBarraDescricao("Relatório de exames enviados", "Listagem dos exames por requisição que foram enviados para laboratórios de apoio", "relatorios/rel_exame_enviado_apoio.jpg");
        }
        // Without this registration the base form would have no listener to call
        // imprimirPressionado on.
        adicionaRelatorioListener(this);
        // Branch filter with an empty condition, so it lists every branch row; its code column
        // (index 0) is what imprimirPressionado reads and getWhere turns into the a.fil_codigo
        // list.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]
                {"fil_codigo", "fil_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        // Lookup conditions concatenate Variaveis.filialPadrao, so these lists offer the default
        // branch's rows even when the branch filter selects other branches.
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"des_codigo", "des_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"col_codigo", "col_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"con_codigo", "con_fantasia"}, new String[]
                {"Código", "Fantasia"}, new int[]
                {70, 0});
        // Doctor filter keyed by three columns, the indices 0, 1 and 2 in the last array;
        // imprimirPressionado reads council, number and state separately at those indices as
        // parallel arrays.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]
                {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]
                {"Conselho", "Número", "UF", "Nome"}, new int[]
                {70, 70, 40, 0}, false, new int[]
                {0, 1, 2});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"exa_codigo", "exa_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"set_codigo", "set_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        adicionaItemFiltro(FILTRO_LAB_APOIO, "Lab. Apoio", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                {"lae_codigo", "lae_descricao"}, new String[]
                {"Código", "Descrição"}, new int[]
                {70, 0});
        // Only one date-field combo exists per mode, and getWhere reads only the one for the
        // current mode.
        if (tipoRelatorio == EXAMES_ENVIAR) {
            adicionaFiltroCombo(FILTRO_DATA_COLETA, "Campo Data:", opcaoDatas, 0);
        }
        if (tipoRelatorio == EXAMES_ENVIADOS) {
            adicionaFiltroCombo(FILTRO_OPCAO_DATA, "Campo Data:", opcaoDataEnviados, 0);
        }
        // Requisition-side date range, applied to whichever column the date-field combo selects;
        // getWhere skips an end that is not a valid date.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Dispatch date and hour limits exist only in the sent mode, matching the
        // exr_dataloteexterno conditions getWhere adds there.
        if (tipoRelatorio == EXAMES_ENVIADOS) {
            adicionaFiltroData(FILTRO_ENVIO_INICIAL, "Envio inicial:");
            adicionaFiltroData(FILTRO_ENVIO_FINAL, "Envio final:");
            adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
            adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        }
        // Sort combo for both modes; its label text, not its index, drives the ORDER BY.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The analytic/summarized choice and the hour-interval check are offered only in the sent
        // mode and only when Acesso grants the same code that getModuloAcesso returns for the
        // summarized layout.
        if (Acesso.getAcesso(Long.parseLong("0860200502")) && tipoRelatorio == EXAMES_ENVIADOS) {
            // Copied into a final local because the anonymous listener below captures it.
            final int tipo = tipoRelatorio;
            final JComboBox combo = adicionaRetornaFiltroCombo(FILTRO_OPCAO_TIPO_RELATORIO, "Tipo relatório:", opcaoTipoRelatorioEnviados, 0);
            // Keeps the access and configuration codes in step with the selection: index 0 maps to
            // the analytic codes and index 1 to the summarized ones.
            combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setModuloConfigurar(getModuloConfigurar(tipo, combo.getSelectedIndex() <= 0));
                    setModuloAcesso(getModuloAcesso(tipo, combo.getSelectedIndex() <= 0));
                }
            });
            // When ticked, getWhere combines dispatch date and hour into two timestamps instead of
            // filtering date and time of day separately.
            adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        }
        // Initial codes: an index of 0 or less selects the analytic codes, and the type combo
        // starts at index 0, so the form starts with the analytic codes.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio, getFiltroComboIndice(FILTRO_OPCAO_TIPO_RELATORIO) <= 0));
        setModuloAcesso(getModuloAcesso(tipoRelatorio, getFiltroComboIndice(FILTRO_OPCAO_TIPO_RELATORIO) <= 0));
        // In the sent mode the lote fields are placed ahead of the common ones; this array fixes
        // the column order of every model row built at print time and of the field configurator.
        camposAtualizados = tipoRelatorio == EXAMES_ENVIADOS ? ArraysUtil.concatenar(camposExclusivosEnviados, campos) : campos;
        setCamposConfigurador(camposAtualizados);
    }
    /**
     * Lote fields that only the sent-mode analytic SELECT provides through its guarded alias
     * block; in summarized rows these positions stay null.
     */
    protected static String[] camposExclusivosEnviados = new String[]{
        "codigoLote", "dataHoraLote", "codigoUsuarioLote",
        "codigoRequisicaoApoio", "numeroAtendimentoApoio", "sequencialRequisicaoApoio",
        "codigoLoteExame"
    };
    /**
     * Common report fields, preceded by Constantes.CAMPOS_FILIAL; each name is matched against
     * result-set columns at print time, so a name the active SELECT does not alias leaves null in
     * that column. Some names are filled only in summarized mode, such as
     * totalExamesLaboratorioApoio, and totalRequisicoesLaboratorioApoio only by the extra count
     * query.
     */
    protected static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoRequisicao", "dataRequisicao",
            "dataFaturaRequisicao",
            "urgenteRequisicao",
            "dataEntregaRequisicao",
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
            "dataEnvioApoioExameRequisicao",
            "valorTotalExameRequisicao",
            "imprimirSeparadoRequisicao",
            "valorFaturarExameRequisicao",
            "valorExameExameRequisicao",
            "valorCHExameExameRequisicao",
            "valorCHExameExameRequisicaoOriginal",
            "materialExternoExameRequisicao",
            "dataEntregaExameRequisicao",
            "interfaceadoExameRequisicao",
            "loteReagenteExameRequisicao",
            "quantidadeReagenteExameRequisicao",
            "valorCHExameRequisicao",
            "valorCHExameRequisicaoOriginal",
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
            "urgenteExameRequisicao",
            "quartoRequisicao",
            "leitoRequisicao",
            "codigoAla",
            "descricaoAla",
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
            "valorExameMaterialLaboratorioExterno",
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
            "codigoUsuarioMapa",
            "nomeUsuarioMapa",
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
            "avisarPacienteExameRequisicao",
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
            "codigoLaboratorioExterno",
            "descricaoLaboratorioExterno",
            "totalTaxaRequisicao",
            "nomeSocialPaciente",
            "totalExamesLaboratorioApoio",
            "totalRequisicoesLaboratorioApoio",
            "valorCustoExameLaboratorioApoio"});

    /**
     * Runs the whole print: reads the selections, builds and executes the query, converts each row
     * into a model line, loads the stored layout and opens a preview in panelCentro. Errors are
     * shown through ErrorLogger with the print button re-enabled, and the wait cursor is restored
     * at the end.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st carries the main query and, reused, the layout lookup; the count query in
        // buscaQuantidadeRequisicoesLabExterno opens its own statement.
        Statement st = Conexao.getStatement();
        Statement stRel = Conexao.getStatement();
        // A null selection array means no restriction for that filter in getWhere; for branches it
        // means the default branch instead.
        String[] filiais = getSelecionadosFiltro("filtroFilial", 0);
        String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
        String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
        String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        // Council, number and state come back as parallel arrays from the same advanced filter, so
        // entry i of each describes one doctor; getWhere and the parameter text both index them by
        // position.
        String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
        String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
        String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
        String[] exame = getSelecionadosFiltro("filtroExame", 0);
        String[] setor = getSelecionadosFiltro("filtroSetor", 0);
        String[] labexterno = getSelecionadosFiltro(FILTRO_LAB_APOIO, 0);
        // Summarized only in the sent mode with the second type option chosen; every other case
        // uses the analytic column list.
        boolean isSintetico = tipoRelatorio == EXAMES_ENVIADOS && getFiltroComboIndice(FILTRO_OPCAO_TIPO_RELATORIO) == 1;
        try {
            // Both column lists end without a trailing comma, so the join text appended next can
            // start directly with "from".
            String sql = getCamposAnalitico();
            if (isSintetico) {
                sql = getCamposSintetico();
            }
            StringBuilder buf = new StringBuilder(sql);
            buf.append("from requisicao a ");
            // The inner joins to paciente, convenios, medico, the requisition user, destino and
            // coletas drop any exam whose requisition lacks one of those rows; the left joins keep
            // the exam with null columns instead.
            buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
            buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
            // Only sector links flagged as default are joined; the sector filter in getWhere tests
            // e.set_codigo from this join, and sector sort uses it too.
            buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
            buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
            buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
            buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
            buf.append("left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
            buf.append("left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
            buf.append("left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
            buf.append("left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
            buf.append("left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
            buf.append("left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
            buf.append("left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
            buf.append("left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
            buf.append("left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
            buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
            buf.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
            buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
            buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
            buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
            buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");
            buf.append("left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
            buf.append("left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
            buf.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
            buf.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
            buf.append("left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
            buf.append("left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
            buf.append("left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
            buf.append("left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
            buf.append("left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
            buf.append("left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");
            buf.append("left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
            buf.append("left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append("left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
            buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
            buf.append("left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
            buf.append("left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
            buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
            buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
            buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            buf.append("left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
            buf.append("left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
            // A patient with a null gender is matched through coalesce against code 0 instead of
            // yielding no match by null comparison.
            buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
            // Sent mode: exams are tied to their dispatch lote, and the lab comes from the lote
            // requisition (leq.lae_codigo) instead of from the exam's material mapping.
            if (tipoRelatorio == EXAMES_ENVIADOS) {
                buf.append("left join loteexternoexamerequisicao lote on  lote.fil_kodigo = d.fil_codigo and lote.req_codigo = a.req_codigo and lote.exa_codigo = d.exa_codigo and lote.mco_codigo = d.mco_codigo ");
                // leq is an inner join whose condition compares lote.lex_codigo and
                // lote.lae_codigo, so exams without a matching lote row are dropped although lote
                // itself is a left join. getWhere relies on the alias leq existing in this mode
                // for its leq_dataestorno test.
                buf.append("join loteexternorequisicao leq on d.fil_codigo = leq.fil_kodigo and a.req_codigo = leq.req_codigo and leq.lex_codigo = lote.lex_codigo and leq.lae_codigo = lote.lae_codigo ");
                buf.append("left join loteexterno as le on leq.fil_codigo = le.fil_codigo and leq.lex_codigo = le.lex_codigo and leq.lae_codigo = le.lae_codigo ");
                buf.append("left join labexterno lae on lae.fil_codigo = d.fil_codigo and lae.lae_codigo = leq.lae_codigo ");
                // The cost mapping is joined for the same lab as leq, so
                // coletaexterna.ele_valorexame refers to that lab.
                buf.append("left join examematcoletalabexterno coletaexterna on lote.fil_codigo = coletaexterna.fil_codigo and lote.exa_codigo = coletaexterna.exa_codigo and lote.mco_codigo = coletaexterna.mco_codigo and leq.lae_codigo = coletaexterna.lae_codigo ");
            } else {
                // To-send mode: the exam's material mapping supplies the lab; when support labs
                // are picked, the padrão restriction below is omitted and getWhere limits
                // coletaexterna.lae_codigo to the picked labs instead.
                buf.append("left join examematcoletalabexterno coletaexterna on d.fil_codigo = coletaexterna.fil_codigo and d.exa_codigo = coletaexterna.exa_codigo and d.mco_codigo = coletaexterna.mco_codigo ");
                //devera considerar somente o lab externo padrao. Se nao colocar esta consicao ira trazer o lab externo duplicado nos casos onde tem mais de 1
                if (labexterno == null || labexterno.length == 0) {
                    buf.append("  and coletaexterna.ele_padrao = true ");
                }
                // Here the lab is reached through coletaexterna, so lae is null for exams with no
                // matching mapping row.
                buf.append("left join labexterno lae on d.fil_codigo = lae.fil_codigo and coletaexterna.lae_codigo = lae.lae_codigo ");
            }
            // Branch data for the filial columns both SELECT lists end with; the same columns are
            // listed in getGroupBySintetico.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // isBuscaTotal is false so getWhere appends the ORDER BY; with isSintetico true it
            // also appends the GROUP BY before it.
            String where = getWhere(filiais, destino, coleta, convenio, conselho, crm, uf, exame, setor, labexterno, isSintetico, false);
            // getWhere returns an empty string only after rejecting an incomplete hour interval,
            // and it has already warned the user, re-enabled the button and reset the cursor, so
            // returning here leaves nothing to undo.
            if (where.equals("")) {
                return;
            }
            buf.append(where);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result goes to the warning in the else branch; otherwise the do/while below
            // consumes this already fetched first row before calling next again.
            if (rs.next()) {
                Object[] o;
                // The model's columns follow camposAtualizados, so each row array below is
                // positioned by the same index i.
                ModeloGridTable modelo = new ModeloGridTable(camposAtualizados);
                do {
                    // A fresh array per row; entries for names absent from the result set stay
                    // null.
                    o = new Object[camposAtualizados.length];
                    for (int i = 0; i < camposAtualizados.length; i++) {
                        // possuiColuna gives -1 when the row set has no column by that name, which
                        // lets one field list serve the analytic, sent-mode and summarized
                        // SELECTs.
                        if (RelatorioUtil.possuiColuna(rs, camposAtualizados[i]) != -1) {
                            // Coded columns go through the matching Tipos helper instead of being
                            // copied as read; the first matching test wins, and each name appears
                            // in only one test.
                            if (camposAtualizados[i].equals("tipoMedico")) {
                                o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                            } else if (camposAtualizados[i].equalsIgnoreCase("tipoLogradouroPaciente")
                                    || camposAtualizados[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                                    || camposAtualizados[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                    || camposAtualizados[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
                                    || camposAtualizados[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                                o[i] = Tipos.tipoLogradouroDescricao(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("anomesIdadeRequisicao")
                                    || camposAtualizados[i].equals("anomesIdadePaciente")
                                    || camposAtualizados[i].equals("tipoIdadeMinimaExame")
                                    || camposAtualizados[i].equals("tipoIdadeMaximaExame")) {
                                o[i] = Tipos.tipoIdade(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("sexoPaciente") || camposAtualizados[i].equals("sexoExame")) {
                                o[i] = Tipos.tipoSexo(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equalsIgnoreCase("fumantePaciente")) {
                                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                            } else if (camposAtualizados[i].equalsIgnoreCase("diabeticoPaciente")) {
                                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                            } else if (camposAtualizados[i].equals("situacaoExameRequisicao")) {
                                o[i] = Tipos.tipoSituacaoExame(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("corPaciente")) {
                                o[i] = Tipos.tipoCor(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("estadoCivilPaciente")) {
                                o[i] = Tipos.tipoEstadoCivil(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("tipoPagamentoConvenio")) {
                                o[i] = Tipos.tipoPagamento(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("tipoCalculoFaturaConvenio")) {
                                o[i] = Tipos.tipoCalculoFatura(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("titularDependenteConvenio")) {
                                o[i] = Tipos.tipoTitularDependente(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("tipoCalculoCHConvenio")) {
                                o[i] = Tipos.tipoCalculoCH(rs.getString(camposAtualizados[i]));
                            } else if (camposAtualizados[i].equals("totalRequisicoesLaboratorioApoio")) {
                                // totalRequisicoesLaboratorioApoio exists only as an empty
                                // placeholder in the summarized SELECT, so each summarized row
                                // runs its own count query for the row's branch and lab under the
                                // same filters; a result of N rows means N extra queries. The
                                // user's exam selection is passed, not the row's exam, so all rows
                                // of one branch and lab get the same count.
                                o[i] = buscaQuantidadeRequisicoesLabExterno(rs.getString("codigoFilial"), rs.getString("codigoLaboratorioExterno"), destino, coleta, convenio, conselho, crm, uf, exame, setor, false);
                            } else {
                                // Uncoded columns are stored as the object the JDBC driver
                                // returns.
                                o[i] = rs.getObject(camposAtualizados[i]);
                            }
                        }
                    }
                    // Rows are appended in result order, so the ORDER BY from getWhere is the
                    // order the layout receives.
                    modelo.addLine(o);
                } while (rs.next());
                // buf is cleared and reused, first for the layout lookup and then for each
                // comma-joined parameter value.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout row is keyed by the access code; !isSintetico picks the analytic code
                // in the sent mode, and the to-send mode has a single code either way.
                buf.append(getModuloAcesso(tipoRelatorio, !isSintetico));
                rs = Conexao.executeQuery(st, buf.toString());
                // Printing needs both a stored layout row and at least one model line.
                if (rs.next() && modelo.getRowCount() > 0) {
                    // The printer name comes from the local parameter impressoraRelatorio, and the
                    // preview opens at half zoom inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears panelCentro and re-enables the print button; on
                    // the successful path this callback is where that happens.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Parameters for the layout: the current combo, date and hour values, plus
                    // each multi-selection joined with commas.
                    Map<String, Object> var;
                    var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_ENVIO_INICIAL, getFiltroData(FILTRO_ENVIO_INICIAL));
                    var.put(FILTRO_ENVIO_FINAL, getFiltroData(FILTRO_ENVIO_FINAL));
                    var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    var.put(FILTRO_DATA_COLETA, getFiltroCombo(FILTRO_DATA_COLETA));
                    var.put(FILTRO_OPCAO_DATA, getFiltroCombo(FILTRO_OPCAO_DATA));
                    buf.delete(0, buf.length());
                    // A null selection yields an empty string; for example, branches 1 and 3
                    // selected give "1,3".
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (destino != null) {
                        for (int i = 0; i < destino.length; i++) {
                            buf.append(destino[i]);
                            if (i < destino.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coleta != null) {
                        for (int i = 0; i < coleta.length; i++) {
                            buf.append(coleta[i]);
                            if (i < coleta.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    // Doctors are written as council: number(state), so CRM, 123 and SP give "CRM:
                    // 123(SP)", joined by commas. When more doctors are selected than
                    // ParametrosGerais.getQuantidadeMaximoFiltroAvancado allows, the text stays
                    // empty, matching getWhere, which then adds no doctor condition.
                    if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                        for (int i = 0; i < crm.length; i++) {
                            buf.append(conselho[i]).append(": ");
                            buf.append(crm[i]);
                            buf.append("(");
                            buf.append(uf[i]);
                            buf.append(")");
                            if (i < crm.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_MEDICO, buf.toString());
                    buf.delete(0, buf.length());
                    if (exame != null) {
                        for (int i = 0; i < exame.length; i++) {
                            buf.append(exame[i]);
                            if (i < exame.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_EXAME, buf.toString());
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());
                    buf.delete(0, buf.length());
                    if (labexterno != null) {
                        for (int i = 0; i < labexterno.length; i++) {
                            buf.append(labexterno[i]);
                            if (i < labexterno.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    // This literal key equals FILTRO_LAB_APOIO.
                    var.put("filtroLabApoio", buf.toString());
                    // Gerador receives the layout XML, the filled model and the parameter map.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    if (modelo.getRowCount() == 0) {
                        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            } else {
                // No rows: warn and re-enable printing at once, since no preview exists to call
                // the close action.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // When rows existed, rs has by now been replaced by the layout lookup, so that is the
            // set closed here.
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            // Any SQL or conversion failure lands here; the user sees the message and can print
            // again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioExamesParaEnviar: 740");
            habilitaBotaoImprimir(true);
        }
        // Reached after success, no data and errors alike; only the early return for an invalid
        // hour interval skips it, and getWhere resets the cursor itself in that case.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * GROUP BY for the summarized query, listing the non-aggregated columns of getCamposSintetico;
     * a plain column added there must be added here as well. Output rows split by branch, exam,
     * lab, collected material and external exam value, so one exam under one lab with two
     * materials yields two rows.
     */
    private String getGroupBySintetico() {
        StringBuilder buf = new StringBuilder();
        buf.append(" group by ");
        buf.append("  a.fil_codigo, ");
        buf.append("  b.exa_codigo, ");
        buf.append("  c.exa_codigo, ");
        buf.append("  c.exa_descricao, ");
        buf.append("  lae.lae_codigo, ");
        buf.append("  lae.lae_descricao, ");
        buf.append("  coletado.mco_codigo, ");
        buf.append("  coletado.mco_descricao, ");
        buf.append("  coletado.mco_abreviatura, ");
        // Grouping on the cost value means the same exam under one lab also splits into separate
        // rows when its mappings carry different costs.
        buf.append("  coletaexterna.ele_valorexame, ");
        // These branch columns match the filial block at the end of getCamposSintetico.
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
        return buf.toString();
    }

    /**
     * Builds the WHERE text, plus GROUP BY and ORDER BY when they apply, shared by the main query
     * and the count query. Selection arrays become IN lists of quoted literals, null arrays add no
     * condition, and date, hour and combo values are read from the panel directly. isBuscaTotal
     * drops the ORDER BY, and an empty string is returned only when the hour interval is
     * incomplete.
     */
    private String getWhere(String[] filiais, String[] destino,
            String[] coleta, String[] convenio, String[] conselho, String[] crm,
            String[] uf, String[] exame, String[] setor, String[] labexterno, boolean isSintetico, boolean isBuscaTotal) {
        StringBuilder buf = new StringBuilder();
        // Without a branch selection the query is still limited, to Variaveis.filialPadrao.
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        // Branches are always restricted; for example {"1", "2"} gives where a.fil_codigo in ('1',
        // '2').
        buf.append("where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            buf.append(literal(filiais[i]));
            if (i < filiais.length - 1) {
                buf.append(", ");
            }
        }
        buf.append(") ");
        // Destination, collection point and insurer follow the same pattern, each ANDed as an IN
        // list on the requisition row.
        if (destino != null) {
            buf.append(" and a.des_codigo in (");
            for (int i = 0; i < destino.length; i++) {
                buf.append(literal(destino[i]));
                if (i < destino.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (coleta != null) {
            buf.append(" and a.col_codigo in (");
            for (int i = 0; i < coleta.length; i++) {
                buf.append(literal(coleta[i]));
                if (i < coleta.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (convenio != null) {
            buf.append(" and a.con_codigo in (");
            for (int i = 0; i < convenio.length; i++) {
                buf.append(literal(convenio[i]));
                if (i < convenio.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Doctors are matched as an OR of three-column equalities, such as ((council, number,
        // state) or (council, number, state)). Beyond the configured maximum the whole doctor
        // condition is left out, so a very large selection does not restrict doctors at all.
        if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            buf.append(" and (");
            for (int i = 0; i < crm.length; i++) {
                buf.append("(a.med_conselho = ");
                buf.append(literal(conselho[i]));
                buf.append(" and a.med_crm = ");
                buf.append(literal(crm[i]));
                buf.append(" and a.med_uf = ");
                buf.append(literal(uf[i]));
                buf.append(")");
                if (i < crm.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(")");
        }
        // Exam and sector filters apply to the exam row and to its default sector link.
        if (exame != null) {
            buf.append(" and b.exa_codigo in (");
            for (int i = 0; i < exame.length; i++) {
                buf.append(literal(exame[i]));

                if (i < exame.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (setor != null) {
            buf.append(" and e.set_codigo in (");
            for (int i = 0; i < setor.length; i++) {
                buf.append(literal(setor[i]));
                if (i < setor.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Support labs are matched on coletaexterna, which in the sent mode follows leq's lab and
        // in the to-send mode the material mapping; the count query passes the row's lab here as a
        // one-element array.
        if (labexterno != null) {
            buf.append(" and coletaexterna.lae_codigo in (");
            for (int i = 0; i < labexterno.length; i++) {
            	buf.append(literal(labexterno[i]));
                if (i < labexterno.length - 1) {
                buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Chooses the column compared with the date range: in the sent mode by combo index through
        // campoDataBanco, in the to-send mode by combo text, where any text other than Requisição
        // or Coleta means the recollection date.
        String campo = tipoRelatorio == EXAMES_ENVIADOS ? campoDataBanco[getFiltroComboIndice(FILTRO_OPCAO_DATA)]
                : (getFiltroCombo(FILTRO_DATA_COLETA).toString().equals(opcaoDatas[0]) ? campoDataBanco[0]
                : (getFiltroCombo(FILTRO_DATA_COLETA).toString().equals(opcaoDatas[1]) ? "cast(b.exr_datamaterial as date)" : "date(b.exr_datarecoleta)"));
        // Each end is added only if verificaData accepts it, so either end can stay open; dates
        // are sent as quoted MM/dd/yyyy text.
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            buf.append(" and ").append(campo).append(" >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            buf.append(" and ").append(campo).append(" <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }
        // Dispatch limits on b.exr_dataloteexterno, sent mode only.
        if (tipoRelatorio == EXAMES_ENVIADOS) {
            boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
            if (intervaloHora) {
                // With the interval on, start and end dispatch date and hour must all be present
                // and valid; otherwise the user is warned, the button and cursor are restored, and
                // an empty string tells the caller to stop.
                if (Funcoes.textoVazio(getFiltroData(FILTRO_ENVIO_INICIAL))
                        || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL))
                        || Funcoes.textoVazio(FILTRO_ENVIO_FINAL)
                        || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL))
                        || (!Funcoes.verificaData(getFiltroData(FILTRO_ENVIO_INICIAL)) || !Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL)))
                        || (!Funcoes.verificaData(getFiltroData(FILTRO_ENVIO_FINAL)) || !Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL)))) {

                    Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                    setCursor(Cursor.getDefaultCursor());
                    // The empty string is the only failure signal; imprimirPressionado checks for
                    // it before running the query.
                    return "";
                }
                // Both sides are compared at minute precision, dispatch truncated and limits
                // written as yyyy-MM-dd date plus hour; with an end hour of 17:59, a dispatch at
                // 17:59:45 truncates to 17:59 and is kept.
                buf.append(" and date_trunc('minute',b.exr_dataloteexterno) >= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_ENVIO_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL)));
                buf.append(" and ");
                buf.append(" date_trunc('minute',b.exr_dataloteexterno) <= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_ENVIO_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL)));
            } else {
                // Without the interval, date and time of day are filtered independently, so hours
                // 08:00 to 12:00 over several days exclude a 15:00 dispatch on every day, while
                // the interval mode would keep a 15:00 dispatch on the first day.
                if (Funcoes.verificaData(getFiltroData(FILTRO_ENVIO_INICIAL))) {
                    buf.append(" and cast(b.exr_dataloteexterno as date)>= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_ENVIO_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_ENVIO_FINAL))) {
                    buf.append(" and cast(b.exr_dataloteexterno as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_ENVIO_FINAL)));
                    buf.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and cast(b.exr_dataloteexterno as time) >= ");
                    buf.append(literal(getFiltroHora(FILTRO_HORA_INICIAL)));
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and cast(b.exr_dataloteexterno as time) <= ");
                    buf.append(literal(getFiltroHora(FILTRO_HORA_FINAL)));
                }
            }
        }

        // Only exams whose material mapping names an external lab are listed, in both modes.
        buf.append(" and d.lae_codigo is not null ");
        // Rows flagged as deleted, either the requisition or the exam, are left out.
        buf.append(" and a.req_excluida = false and b.exr_excluido = false ");
        // To-send mode accepts status blank, a single space, null or 'O'; the quote and
        // parenthesis opened here are closed differently by the two branches below.
        if (tipoRelatorio == EXAMES_ENVIAR) {
            buf.append(" and (b.exr_situacao = '' or b.exr_situacao = ' ' or b.exr_situacao is null or b.exr_situacao = '").append("O");
            // With the recollection date chosen, status 'R' is also accepted and the dispatch-date
            // test is dropped; otherwise exams that already have a dispatch date are excluded.
            if (getFiltroCombo(FILTRO_DATA_COLETA).toString().equals(opcaoDatas[2])) {
                buf.append("'");
                buf.append(" or b.exr_situacao = 'R'");
                buf.append(")");
            } else {
                buf.append("')");
                buf.append(" and b.exr_dataloteexterno is null ");
            }
        } else {
            // Sent mode: only exams with a dispatch date.
            buf.append(" and b.exr_dataloteexterno is not null ");
        }
        // Rows whose leq.leq_dataestorno is set are excluded; leq exists only in sent-mode
        // queries, the count query included.
        if (tipoRelatorio == EXAMES_ENVIADOS) {
            buf.append(" and leq.leq_dataestorno is null ");
        }
        // GROUP BY has to precede ORDER BY in SQL, hence its place before the ordering below.
        if (isSintetico) {
            buf.append(getGroupBySintetico());
        }
        // The count query returns a single aggregate row, so isBuscaTotal skips the ordering.
        if (!isBuscaTotal) {
            // Every ORDER BY begins with branch and lab; the summarized count orders end there
            // with the alias totalExamesLaboratorioApoio, while the general branch leaves a
            // trailing comma that one of the appends below completes.
            if (isSintetico && getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                buf.append(" order by a.fil_codigo, lae.lae_codigo, totalExamesLaboratorioApoio ASC");
            } else if (isSintetico && getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                buf.append(" order by a.fil_codigo, lae.lae_codigo, totalExamesLaboratorioApoio DESC");
            } else {
                buf.append(" order by a.fil_codigo, lae.lae_codigo, ");
            }
            // Analytic orders add keys after branch and lab and end with a.req_codigo in each
            // case; Paciente, for example, sorts by upper-cased patient name, then requisition.
            if (!isSintetico) {
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                    buf.append("a.req_datarequisicao, a.req_codigo");
                } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                    buf.append("upper(paciente.pac_nome), a.req_codigo");
                } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                    buf.append("a.req_dataentregaprev, a.req_horaentregaprev, ");
                    buf.append("a.req_codigo");
                } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                    buf.append("e.set_codigo, a.req_codigo");
                } else {
                    buf.append("a.req_codigo ");
                }
            } else if (!getFiltroCombo(FILTRO_ORDEM).equals(ordem[5]) && !getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                buf.append(" b.exa_codigo ");
            }
        }
        return buf.toString();
    }

    /**
     * Quotes a value as an SQL string literal by doubling embedded single quotes, so O'Neil
     * becomes 'O''Neil', and turns null into the bare keyword null. Every selection value and hour
     * value reaches the SQL through here; date text is quoted directly by getWhere.
     */
    private static String literal(Object valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.toString().replace("'", "''") + "'";
    }

    /**
     * Analytic SELECT, one row per exam of a requisition, aliasing joined columns to the names in
     * campos and camposExclusivosEnviados. Each fragment ends with a comma except the final filial
     * block, and the lote columns are added only in the sent mode because le, leq and lote are
     * joined only there.
     */
    private String getCamposAnalitico() {
        StringBuilder buf = new StringBuilder();
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
        buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, a.req_totaltaxa as totalTaxaRequisicao, ");
        buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
        buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
        buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
        buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
        buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
        buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
        buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao,  ");
        buf.append("a.req_guia as guiaRequisicao, a.req_imprimirseparado as imprimirSeparadoRequisicao, ");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao,");
        // Ward columns are null when the requisition has no matching alahospital row.
        buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla,");

        buf.append("b.exr_situacao as situacaoExameRequisicao, b.exr_entrpara as entregueParaExameRequisicao,  ");
        buf.append("b.exr_dataassina as dataAssinaturaExameRequisicao, b.exr_datadigita as dataDigitacaoExameRequisicao, ");
        buf.append("b.exr_datamaterial as dataColetaExameRequisicao, b.exr_dataentreguerst as dataEntregueExameRequisicao, ");
        buf.append("b.exr_dataimpresso as dataImpressaoExameRequisicao, b.exr_datafatura as dataFaturaExameRequisicao, ");


        // Price computed in the database; the number of digits, the ordinal of the rounding mode
        // and the methodology flag come from ParametrosGerais and are inlined as literals. The
        // next call repeats it with the first two flags swapped for the value to bill.
        buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorTotalExameRequisicao, ");
        buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(") as valorFaturarExameRequisicao, ");
        buf.append("b.exr_vlrexame as valorExameExameRequisicao, ");
        buf.append("b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal, ");
        // The stored CH values are kept under aliases ending in Original, while the recalculated
        // ones come from database functions.
        buf.append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao, ");
        buf.append("b.exr_matexterno as materialExternoExameRequisicao, b.exr_dataentregaprev as dataEntregaExameRequisicao, ");
        buf.append("b.exr_interfaciado as interfaceadoExameRequisicao, b.exr_lotereag as loteReagenteExameRequisicao,  ");
        buf.append("b.exr_quantreag as quantidadeReagenteExameRequisicao,  ");
        buf.append("calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao, ");
        buf.append("b.exr_vlrch as valorCHExameRequisicaoOriginal, ");
        buf.append("b.exr_vlrmaterial as valorMaterialExameRequisicao, b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao, ");
        buf.append("b.exr_datamapa as dataImpressaoMapaExameRequisicao, b.exr_codautorizacao as codigoAutorizacaoExameRequisicao, ");
        buf.append("b.exr_data as dataInsercaoExameRequisicao, b.exr_obs as observacaoExameRequisicao, ");
        buf.append("b.exr_datacortesia as dataCortesiaExameRequisicao, b.exr_serialreag as serialReagenteExameRequisicao, ");
        buf.append("b.exr_autorizar as autorizarExameRequisicao, ");
        // The fasting interval is used when present, else the fasting time, both formatted as
        // HH24:MI text.
        buf.append("CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao, ");
        buf.append("b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, ");
        // Coalesce makes these two flags false instead of null.
        buf.append(" COALESCE(b.exr_avisarentrega, false) as avisarPacienteExameRequisicao, ");
        buf.append("coalesce(b.exr_urgente, false) as urgenteExameRequisicao, ");

        buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
        buf.append("paciente.pac_vip as vipPaciente, paciente.pac_grpsangue as grupoSanguineoPaciente, ");
        buf.append("paciente.pac_fatorrh as fatorrhPaciente, paciente.pac_fatordu as fatorduPaciente, ");
        buf.append("paciente.pac_cor as corPaciente, paciente.pac_observ as observacaoPaciente, ");
        buf.append("paciente.pac_dadoclinico as dadosClinicosPaciente, paciente.pac_peso as pesoPaciente, ");
        buf.append("paciente.pac_altura as alturaPaciente, paciente.pac_matricconv as matriculaConvenioPaciente, ");
        buf.append("paciente.pac_titularconv as titularConvenioPaciente, paciente.pac_profissao as profissaoPaciente, ");
        buf.append("paciente.pac_fumante as fumantePaciente, paciente.pac_diabetico as diabeticoPaciente, ");
        buf.append("paciente.pac_rg as rgPaciente, paciente.pac_cpf as cpfPaciente, ");
        buf.append("paciente.pac_estcivil as estadoCivilPaciente, paciente.pac_numfilho as numeroFilhosPaciente, ");
        buf.append("paciente.pac_datahora as dataHoraCadastroPaciente, paciente.pac_dum as dumPaciente, ");
        buf.append("paciente.pac_fax as faxPaciente, paciente.pac_celular as celularPaciente, ");
        buf.append("paciente.pac_fonecomercial as foneComercialPaciente, paciente.pac_fone as fonePaciente, ");
        buf.append("paciente.pac_cep as cepPaciente, paciente.pac_complemento as complementoPaciente, ");
        buf.append("paciente.pac_endereco as enderecoPaciente, paciente.pac_numeroendereco as numeroEnderecoPaciente, paciente.pac_email as emailPaciente, ");
        buf.append("paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
        buf.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
        buf.append("paciente.pac_fonecontato as foneContatoPaciente, paciente.pac_nomecontato as contatoPaciente, ");
        buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, paciente.pac_nomesocial as nomeSocialPaciente,");
        buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
        buf.append("cidpaciente.cid_uf as estadoCidadePaciente, ");
        buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");
        buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
        buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");
        buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino,  ");
        buf.append("destino.des_impressora as impressoraDestino, destino.des_naoimprimir as naoImprimirDestino,  ");
        buf.append("destino.des_cep as cepDestino, destino.des_complemento as complementoDestino, ");
        buf.append("destino.des_endereco as enderecoDestino, destino.des_fone as foneDestino, ");
        buf.append("destino.des_enviarweb as enviarWebDestino,  ");
        buf.append("ciddestino.cid_codigo as codigoCidadeDestino, ciddestino.cid_nome as descricaoCidadeDestino, ");
        buf.append("ciddestino.cid_uf as estadoCidadeDestino, ");
        buf.append("baidestino.bai_codigo as codigoBairroDestino, baidestino.bai_descricao as descricaoBairroDestino, ");
        buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta,  ");
        buf.append("coleta.col_cep as cepColeta, coleta.col_complemento as complementoColeta, ");
        buf.append("coleta.col_endereco as enderecoColeta, coleta.col_fone as foneColeta, ");
        buf.append("cidcoleta.cid_codigo as codigoCidadeColeta, cidcoleta.cid_nome as descricaoCidadeColeta, ");
        buf.append("cidcoleta.cid_uf as estadoCidadeColeta, ");
        buf.append("baicoleta.bai_codigo as codigoBairroColeta, baicoleta.bai_descricao as descricaoBairroColeta, ");
        buf.append("setor.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, ");
        buf.append("setor.set_responsavel as responsavelSetor, setor.set_sigla as siglaSetor, ");
        buf.append("setor.set_cor as corSetor,  ");
        buf.append("usrsetor.usr_codigo as codigoUsuarioSetor, usrsetor.usr_nome as nomeUsuarioSetor, ");
        buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
        buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
        buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
        buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, convenio.con_descexame as habilitarDescontoConvenio,  ");
        buf.append("convenio.con_multa as multaConvenio,  ");
        buf.append("convenio.con_mora as moraConvenio, convenio.con_fatfiliais as faturarFiliaisConvenio, ");
        buf.append("convenio.con_nr1via as quantidade1ViaConvenio, convenio.con_nrexames as numeroExamesConvenio,  ");
        buf.append("convenio.con_viasfatura as viasFaturaConvenio, convenio.con_impbloqueto as imprimirBloquetoConvenio,  ");
        buf.append("convenio.con_nr2via as quantidade2ViaConvenio, convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio,  ");
        buf.append("convenio.con_percpgto as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
        buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_titdep as titularDependenteConvenio, ");
        buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, convenio.con_contato as contatoConvenio, ");
        buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, convenio.con_cep as cepConvenio,  ");
        buf.append("convenio.con_complemento as complementoConvenio, convenio.con_endereco as enderecoConvenio,  ");
        buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, convenio.con_tipologradouroendereco as tipoLogradouroConvenio, ");
        buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
        buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio,  ");
        buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
        buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio,  ");
        buf.append("convenio.con_valorch as valorCHConvenio, convenio.con_site as siteConvenio, ");
        buf.append("convenio.con_email2 as email2Convenio, convenio.con_email1 as email1Convenio,  ");
        buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, convenio.con_inscmunic as inscricaoMunicipalConvenio,  ");
        buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_senhaweb as senhaWebConvenio,  ");
        buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
        buf.append("convenio.con_proibidoweb as proibidoWebConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio,  ");
        buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia,  ");
        buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");
        buf.append("prioridade.pri_codigo as codigoPrioridade, prioridade.pri_descricao as descricaoPrioridade, ");
        buf.append("tabela.tpe_codigo as codigoTabela, tabela.tpe_descricao as descricaoTabela,  ");
        buf.append("tabela.tpe_valorch as valorCHTabela, tabela.tpe_moeda as moedaTabela, ");
        buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio,  ");
        buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
        buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
        buf.append("layout.lay_codigo as codigoModelo, layout.lay_descricao as descricaoModelo, ");
        buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
        buf.append("medico.med_abrev as abreviaturaMedico, ");
        buf.append("medico.med_tipo as tipoMedico,  ");
        buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico,  ");
        buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico,  ");
        buf.append("medico.med_numeroendereco as numeroEnderecoMedico, medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
        buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");
        buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico,  ");
        buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");
        buf.append("usrassina.usr_codigo as codigoUsuarioAssina, usrassina.usr_nome as nomeUsuarioAssina, ");
        buf.append("usrdigitador.usr_codigo as codigoUsuarioDigitador, usrdigitador.usr_nome as nomeUsuarioDigitador, ");
        buf.append("usrmaterial.usr_codigo as codigoUsuarioMaterial, usrmaterial.usr_nome as nomeUsuarioMaterial, ");
        buf.append("usrfatura.usr_codigo as codigoUsuarioFatura, usrFatura.usr_nome as nomeUsuarioFatura, ");
        buf.append("usrentrega.usr_codigo as codigoUsuarioEntrega, usrentrega.usr_nome as nomeUsuarioEntrega, ");
        buf.append("usrimpressao.usr_codigo as codigoUsuarioImpressao, usrimpressao.usr_nome as nomeUsuarioImpressao, ");
        buf.append("usrexame.usr_codigo as codigoUsuarioExame, usrexame.usr_nome as nomeUsuarioExame, ");
        buf.append("usrmapa.usr_codigo as codigoUsuarioMapa, usrmapa.usr_nome as nomeUsuarioMapa, ");
        buf.append("usrcortesia.usr_codigo as codigoUsuarioCortesia, usrcortesia.usr_nome as nomeUsuarioCortesia, ");
        buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame, c.exa_sexo as sexoExame,  ");
        buf.append("c.exa_horaentrada as horaEntradaExame, c.exa_horasaida as horaSaidaExame, ");
        buf.append("c.exa_filtro as filtroPesquisaExame, c.exa_proibido as proibidoExame, ");
        buf.append("c.exa_idademax as idadeMaximaExame, c.exa_idademin as idadeMinimaExame, ");
        buf.append("c.exa_idademaxtipo as tipoIdadeMaximaExame, c.exa_idademintipo as tipoIdadeMinimaExame, ");
        buf.append("c.exa_proibidoweb as proibidoWebExame, c.exa_qtdeamostras as quantidadeAmostrasExame, ");
        buf.append("d.emc_default as padraoExame, d.emc_ordem as ordemExame,  ");
        buf.append("d.emc_pagina as paginaExame, d.emc_codigocbhpm as codigoCBHPMExame, ");
        buf.append("d.emc_codigoamb as codigoAMBExame, d.emc_solicitarjejum as solicitarJejumExame, ");
        buf.append("d.emc_obrigamedicamento as solicitarMedicamentoExame,  ");
        buf.append("d.emc_obrigadum as solicitarDUMExame,  ");
        buf.append("d.emc_obrigapeso as solicitarPesoExame, ");
        buf.append("d.emc_obrigaaltura as solicitarAlturaExame, ");
        buf.append("d.emc_obrigavolume as solicitarVolumeExame, ");
        buf.append("d.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
        buf.append("d.emc_marcarexterno as marcarExternoExame, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");
        buf.append("coletaexterna.ele_valorexame as valorExameMaterialLaboratorioExterno, ");
        buf.append("prazo.prz_codigo as codigoPrazoEntrega, prazo.prz_descricao as descricaoPrazoEntrega, ");
        buf.append("prazo.prz_dias as diasPrazoEntrega, prazo.prz_horaentrada as horaEntradaPrazoEntrega, ");
        buf.append("prazo.prz_horasaida as horaSaidaPrazoEntrega, prazo.prz_prazo as rotinaPrazoEntrega, ");
        buf.append("metodologia.met_codigo as codigoMetodologia, metodologia.met_descricao as descricaoMetodologia, ");
        // The station code comes from the requisition itself, so it is kept even when estacoes has
        // no match.
        buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, ");

        buf.append("idg.ige_descricao as generoPaciente, ");

        buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        // Unit and packaging codes likewise come from the requisition, with descriptions from left
        // joins that may be null.
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");

        // Two responsible-person sets: aliases ending in an underscore come from the patient
        // contact, the others from the linked entity.
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");

        // Must stay in step with camposExclusivosEnviados and with the sent-mode joins, since
        // these aliases exist only there.
        if (tipoRelatorio == EXAMES_ENVIADOS) {
            buf.append("le.lex_codigo as codigoLote, ");
            buf.append("le.lex_datahora as dataHoraLote, ");
            buf.append("le.usr_codcriacao as codigoUsuarioLote, ");
            buf.append("leq.leq_codigoreqapoio as codigoRequisicaoApoio, ");
            buf.append("leq.leq_numeroatendimento as numeroAtendimentoApoio, ");
            buf.append("leq.leq_sequencialrequisicao as sequencialRequisicaoApoio, ");
            buf.append("lote.lex_codigo as codigoLoteExame, ");
        }
        // Billing bairro and city codes are read from paciente, so they are kept even when the
        // description joins find nothing.
        buf.append("paciente.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        buf.append("paciente.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");

        buf.append("paciente.pac_razaosocial as razaoSocialPaciente, ");
        buf.append("paciente.pac_cnpj as cnpjPaciente, ");
        buf.append("paciente.pac_ie as inscricaoEstadualPaciente, ");
        buf.append("paciente.pac_proprietario as proprietarioPaciente, ");
        buf.append("paciente.pac_sif as sifPaciente, ");
        buf.append("paciente.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        buf.append("paciente.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        buf.append("paciente.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
        buf.append("paciente.pac_complementocobranca as complementoCobrancaPaciente, ");
        buf.append("paciente.pac_cepcobranca as cepCobrancaPaciente, ");
        buf.append("paciente.pac_fonecobranca as foneCobrancaPaciente, ");
        buf.append("paciente.pac_responsavelcobranca as responsavelCobrancaPaciente, ");

        // Lab and dispatch date come from lae and b in both modes, though lae is joined
        // differently per mode.
        buf.append("lae.lae_codigo as codigoLaboratorioExterno, lae.lae_descricao as descricaoLaboratorioExterno, ");
        buf.append("b.exr_dataloteexterno as dataEnvioApoioExameRequisicao, ");
        // Last fragment, without a trailing comma, so "from" follows directly.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        return buf.toString();
    }

    /**
     * Summarized SELECT: exam and lab identity, the external cost, sums of discount, exam value,
     * external cost, computed prices and CH values, and the exam count per group from
     * getGroupBySintetico. Any column here that is not aggregated must appear in that GROUP BY.
     */
    private String getCamposSintetico() {
        StringBuilder buf = new StringBuilder("select ");
        buf.append(" c.exa_codigo as codigoExame, ");
        buf.append(" c.exa_descricao as descricaoExame, ");
        buf.append(" lae.lae_codigo as codigoLaboratorioExterno, ");
        buf.append(" lae.lae_descricao as descricaoLaboratorioExterno, ");
        buf.append(" coletaexterna.ele_valorexame as valorExameMaterialLaboratorioExterno, ");

        buf.append(" sum(a.req_vlrdesconto) as valorDescontoRequisicao, ");
        buf.append(" sum(b.exr_vlrexame) as valorExameExameRequisicao, ");
        // An empty placeholder so the row loop finds totalRequisicoesLaboratorioApoio and replaces
        // it with the count from buscaQuantidadeRequisicoesLabExterno.
        buf.append(" '' as totalRequisicoesLaboratorioApoio, ");
        // Counts exam rows per group; three requisitions each with that exam give 3. The alias is
        // also what the count sort orders in getWhere use.
        buf.append(" count(b.exa_codigo) as totalExamesLaboratorioApoio,");
        buf.append(" sum(coletaexterna.ele_valorexame) as valorCustoExameLaboratorioApoio, ");
        buf.append(" sum(calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL ");
        buf.append(" OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, 2, 1, false, b.met_codigo)) as valorTotalExameRequisicao, ");
        buf.append(" sum(calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL  ");
        buf.append(" OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, 2, 1, false, b.met_codigo)) as valorFaturarExameRequisicao, ");
        buf.append(" sum(calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)) as valorCHExameExameRequisicao, ");
        buf.append(" sum(calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)) as valorCHExameRequisicao, ");

        // Ends the list with the branch columns, which getGroupBySintetico groups on, again
        // without a trailing comma.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        return buf.toString();
    }

    /**
     * Counts distinct requisitions sent to one lab within one branch under the same panel filters
     * as the report, reusing getWhere with isBuscaTotal so no ORDER BY is added. The caller passes
     * isSintetico false, so no GROUP BY is added either and the query yields one row.
     */
    public Integer buscaQuantidadeRequisicoesLabExterno(String filial, String labexterno, String[] destino,
            String[] coleta, String[] convenio, String[] conselho, String[] crm,
            String[] uf, String[] exame, String[] setor, boolean isSintetico) {
        StringBuilder buf = new StringBuilder();
        // getWhere's conditions here use a, b, d, e, leq and coletaexterna, all joined below; a
        // new condition on another alias in getWhere would need its join here too.
        buf.append(" select count(distinct leq.req_codigo) as count from requisicao a ");
        buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
        buf.append("left join loteexternoexamerequisicao lote on  lote.fil_kodigo = d.fil_codigo and lote.req_codigo = a.req_codigo and lote.exa_codigo = d.exa_codigo and lote.mco_codigo = d.mco_codigo ");
        // As in the main sent-mode query, the inner join on leq drops exams without a matching
        // lote row, and count(distinct leq.req_codigo) counts each requisition once however many
        // exams it has.
        buf.append("join loteexternorequisicao leq on d.fil_codigo = leq.fil_kodigo and a.req_codigo = leq.req_codigo and leq.lex_codigo = lote.lex_codigo and leq.lae_codigo = lote.lae_codigo ");
        buf.append("left join labexterno lae on lae.fil_codigo = d.fil_codigo and lae.lae_codigo = leq.lae_codigo ");
        buf.append("left join examematcoletalabexterno coletaexterna on lote.fil_codigo = coletaexterna.fil_codigo and lote.exa_codigo = coletaexterna.exa_codigo and lote.mco_codigo = coletaexterna.mco_codigo and leq.lae_codigo = coletaexterna.lae_codigo ");
        // Branch and lab become one-element arrays; branch 1 and lab 7 give a.fil_codigo in ('1')
        // and coletaexterna.lae_codigo in ('7').
        buf.append(getWhere(new String[]{filial}, destino, coleta, convenio, conselho, crm, uf, exame, setor, new String[]{labexterno}, isSintetico, true));
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getInt("count");
            }
        } catch (Exception e) {
            // The error is shown and the method falls through to return 0, so the report still
            // prints with a zero count.
            ErrorLogger.mostraMensagem(this, "Não foi possível obter a quantidade de requisições do laboratório de apoio\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        // Also reached when the query returns no row.
        return 0;
    }

    /**
     * Analytic code for a mode, for callers that do not pick a layout type.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        return getModuloAcesso(tipoRelatorio, true);
    }

    /**
     * The to-send mode has one code regardless of isAnalitico, while the sent mode has separate
     * analytic and summarized codes. The result goes to setModuloAcesso and is also the rel_codigo
     * used to load the layout in imprimirPressionado.
     */
    public static long getModuloAcesso(int tipoRelatorio, boolean isAnalitico) {
        if (tipoRelatorio == EXAMES_ENVIAR) {
            return Long.parseLong("0860200400");
        } else if (isAnalitico) {
            return Long.parseLong("0860200500");
        } else {
            return Long.parseLong("0860200502");
        }
    }

    /**
     * Configuration codes follow the same split; for the summarized layout the code equals the one
     * getModuloAcesso returns.
     */
    private long getModuloConfigurar(int tipoRelatorio, boolean isAnalitico) {
        if (tipoRelatorio == EXAMES_ENVIAR) {
            return Long.parseLong("0860200401");
        } else if (isAnalitico) {
            return Long.parseLong("0860200501");
        } else {
            return Long.parseLong("0860200502");
        }
    }
}
