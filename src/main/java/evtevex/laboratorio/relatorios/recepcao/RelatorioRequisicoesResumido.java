/*
 * Builds a report screen that lists laboratory requisitions for a period. In one mode it shows one
 * row per requisition; in the other it shows one row per logged change of each requisition. The
 * constructor picks the mode, registers the filter widgets (some only when the user holds a
 * permission) and fixes the list of column names in campos. When print is pressed,
 * imprimirPressionado reads the filters, gets one large grouped SQL text from getSelect and fills
 * a ModeloGridTable row by row, running extra per-requisition queries for the computed columns. It
 * then hands the table and a map of filter values to the report generator, using the layout XML
 * stored under the mode's access code. The field tipo, set once in the constructor, steers the
 * column list, the SQL placeholders and the row expansion, and campos must stay in step with the
 * column aliases of the select.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Descrição do relatório de requisições resumido
 */
public class RelatorioRequisicoesResumido extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Mode values for the constructor argument and the field tipo. TIPO_REQUISICOES gives one row
     * per requisition. Any other value takes the alteration branches of the constructor, getSelect
     * and the module-code getters, while the per-column fills in the print loop test for equality
     * with TIPO_QUANTIDADE_ALTERACOES.
     */
    public static final int TIPO_REQUISICOES = 0;
    /**
     * Alteration mode: campos gains nine alteration columns, the query gains two zero
     * placeholders, and each requisition becomes one grid row per requisicaolog entry.
     */
    public static final int TIPO_QUANTIDADE_ALTERACOES = 1;

    /**
     * Labels of the order combo. getSelect maps the chosen label back to an ORDER BY clause by
     * comparing it with each index, so positions 0 to 9 must stay aligned with the branches there.
     * Index 0, or a null selection, orders by requisition code. The array is static and the
     * constructor overwrites entries 2, 4 and 8 when the default branch type is "A", so those
     * labels then hold for every instance created afterwards.
     */
    private static final String[] ordem = {"Código", "Data + Hora", "Nome Paciente", "Convênio", "Médico", "Estação", "Usuário", "Estação + Usuário", "Cod.Paciente", "Idade + Req."};
    /**
     * Labels of the payment status combo. The print routine passes the chosen index, not the
     * label, so positions 0 to 3 must match TIPO_PGTO_TODAS to TIPO_PGTO_PAGO_TOTAL as tested in
     * getSelect.
     */
    private static final String[] situacaoPago = {"Todas", "Em aberto", "Pago parcial", "Pago Total"};
    /**
     * Labels of the counter-charge combo, which is registered only in the requisition mode.
     * getSelect compares the selected label with index 0 (no condition) and index 1 (con_cobrexame
     * false); any other label adds con_cobrexame true.
     */
    private static final String[] opcoesFiltroBalcao = {"Ambas", "Excluir cob. balcão", "Apenas cob. balcão"};
    /**
     * Exam situation labels, built per instance in the constructor from Tipos.tipoSituacaoExame.
     * getSelect turns the selected label back into a code by its position: index 1 is the blank
     * code, indices 2 to 10 map to T, F, R, L, C, O, I, E and A, and anything else falls to P. The
     * order of the constructor list and of those branches must therefore match.
     */
    private final String[] situacao;
    /**
     * Report mode, fixed by the constructor. It decides the extra columns, the placeholder columns
     * in the SQL, whether each requisition is expanded into one row per log entry, and which
     * layout and access codes are used.
     */
    private int tipo = TIPO_REQUISICOES;

    public static final int TIPO_DATA_LAUDO = 0;
    public static final int TIPO_DATA_MAPA = 1;
    public static final int TIPO_DATA_ETQ_COL = 2;
    public static final int TIPO_DATA_ETQ_TRI = 3;
    /**
     * Values of the payment filter as read through getFiltroComboIndice. getSelect adds no payment
     * condition for TIPO_PGTO_TODAS, and for each other value it adds one comparison between
     * req_totpago and req_total.
     */
    public static final int TIPO_PGTO_TODAS = 0;
    public static final int TIPO_PGTO_ABERTAS = 1;
    public static final int TIPO_PGTO_PAGO_PARCIAL = 2;
    public static final int TIPO_PGTO_PAGO_TOTAL = 3;

    /**
     * Keys of the filter widgets registered in the constructor. Several of them are reused as
     * variable names in the map passed to the report generator, so a layout that prints a filter
     * value refers to the same string.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_ESTACAO = "filtroEstacao";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_MEDICO = "filtroMedico";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_SITUACAO_CADASTRO = "filtroSituacaoRequisicao";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_DEVE_GUIA = "deveGuia";
    private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
    private static final String FILTRO_SITUACAO_PAGO = "filtroSituacaoPago";
    private static final String FILTRO_VIP = "filtroVIP";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_TODOS_EXAMES_MESMA_SITUACAO = "filtroTodosExamesMesmaSituacao";
    private static final String FILTRO_COBRANCA_BALCAO = "filtroCobrancaBalcao";
    private static final String FILTRO_APENAS_DESCONTOS = "filtroApenasDescontos";

    /**
     * Permission codes checked through Acesso.getAcesso. With the permission, the matching filter
     * widget is shown. Without it the widget is not registered; for station and user only,
     * getSelect and the header text then fall back to the logged-in station or login. For
     * destination and collection point the permission only decides whether the widget exists.
     */
    private static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
    private static final long ACESSO_FILTRARCOLETA = Long.parseLong("0821100103");
    private static final long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
    private static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

    /**
     * Column names of the grid model, in order, also handed to the layout configurator. In the
     * print loop, every name without a special case is read with rs.getObject by label. It must
     * therefore equal a column alias of the query built by getSelect, or be filled by one of the
     * computed branches. JDBC matches labels without regard to case, which covers aliases that
     * PostgreSQL folds to lower case. The branch names from Constantes.CAMPOS_FILIAL come first,
     * and the alteration mode appends nine more in the constructor.
     */
    private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoSetor",
                "descricaoSetor",
                "codigoExames",
                "descricaoExames",
                "codigoRequisicao",
                "dataRequisicao",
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
                "cartaoSUSRequisicao",
                "percentualDescontoRequisicao",
                "coletadoRequisicao",
                "dataAberturaRequisicao",
                "neonatoRequisicao",
                "validadeGuiaRequisicao",
                "guiaRequisicao",
                "dataRecebeuGuiaRequisicao",
                "dataGuiaConferidaRequisicao",
                "dataRecebimentoProdutoRequisicao",
                "validadeCarteiraRequisicao",
                "validadeGuiaRepasseRequisicao",
                "validadeCarteiraRepasseRequisicao",
                "dataRecebeuGuiaRepasseRequisicao",
                "prontuarioRequisicao",
                "complementoDestinoRequisicao",
                "tipoUltimoPagamentoRequisicao",
                "quartoRequisicao",
                "leitoRequisicao",
                "codigoAla",
                "descricaoAla",
                "codigosMultiGuias",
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
                "cartaoSUSPaciente",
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
                "codigoEstacao",
                "descricaoEstacao",
                "quantidadeExamesRequisicao",
                "numeroEnderecoPaciente",
                "numeroEnderecoCobrancaPaciente",
                "numeroEnderecoConvenio",
                "numeroEnderecoCobrancaConvenio",
                "numeroEnderecoResponsavelRequisicao",
                "numeroEnderecoMedico",
                "tipoLogradouroPaciente",
                "tipoLogradouroCobrancaPaciente",
                "tipoLogradouroConvenio",
                "tipoLogradouroCobrancaConvenio",
                "tipoLogradouroMedico",
                "tipoLogradouroResponsavelRequisicao",
                "passaportePaciente",
                "generoPaciente",
                "procedenciaRequisicao",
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
                "razaoSocialResponsavelRequisicao",
                "enderecoResponsavelRequisicao",
                "complementoResponsavelRequisicao",
                "cepResponsavelRequisicao",
                "cpfCnpjResponsavelRequisicao",
                "descricaoCidadeResponsavelRequisicao",
                "estadoCidadeResponsavelRequisicao",
                "descricaoBairroResponsavelRequisicao",
                "descricaoEmbalagemProdutoRequisicao",
                "dataColetaProdutoRequisicao",
                "horaColetaProdutoRequisicao",
                "nomeSocialPaciente",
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
                "motivoExclusao",
                "codigoOrcamento",
                "dataHoraOrcamento",
                "observacaoOrcamento",
                "validadeOrcamento",
                "solicitanteOrcamento",
                "contatoOrcamento",
                "foneOrcamento",
                "emailOrcamento",
                "fonecontatoOrcamento",
                "proprietarioOrcamento",
                "valorTotalFaturarRequisicao",
                "totalTaxaRequisicao",
                "contador"
            });

    /**
     * Builds the screen for the given mode. It sets the description bar, extends campos in the
     * alteration mode, registers the filter widgets and finally sets the configurator and access
     * modules. Station, user, destination and collection filters are added only with the matching
     * permission. The doctor filter is skipped when the default branch type is "A". The
     * counter-charge combo and the discounts check exist only in the requisition mode. Any tipo
     * other than TIPO_REQUISICOES builds the alteration report.
     */
    public RelatorioRequisicoesResumido(int tipo) {
        setName("RelatorioRequisicoesResumido");

        // Index 0 means no filter. The other entries are the display labels of the situation
        // codes, in the order getSelect relies on when it maps the selection back to a code
        // letter.
        situacao = new String[]{"Todas", Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"), Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"),
            Tipos.tipoSituacaoExame("L"), Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"), Tipos.tipoSituacaoExame("E"),
            Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P")};
        this.tipo = tipo;
        // The description text and the picture path differ per mode; only the alteration branch
        // changes campos.
        if (tipo == TIPO_REQUISICOES) {
            montaBarraDescricao("Relatório de requisições (resumido)", "Listagem de requisições resumida no período", "relatorios/rel_requisicao_resumido.jpg");
        } else {
            montaBarraDescricao("Relatório de alterações por requisição", "Listagem de alterações realizadas em requisições no período", "relatorios/rel_ger_rec_requisicao_alteracao.jpg");
            // The alteration columns are appended after the shared list, so their positions come
            // after every base column. The print loop finds tipoAlteracao and the others by name
            // with ArraysUtil.indice, not by a fixed index.
            campos = ArraysUtil.concatenar(campos, new String[]{"quantidadeAlteracoesRequisicao", "quantidadeAlteracoesComConferenciaRequisicao",
                "tipoAlteracao", "motivoAlteracao", "usuarioAlteracao", "dataHoraAlteracao", "codigoMotivoAlteracao", "descricaoMotivoAlteracao", "justificativaAlteracao"});
        }
        // Relabels three order options in the shared static array before the order combo is
        // created below, so the combo shows the new text. getSelect compares against the same
        // array, so the ORDER BY mapping by position still works after the change.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            ordem[2] = "Nome Cliente";
            ordem[4] = "Coletador";
            ordem[8] = "Cód. Cliente";
        }
        // Registers this object as the print listener, so imprimirPressionado runs when the print
        // button is pressed.
        adicionaRelatorioListener(this);

        // The filial lookup is always present, and its selected codes are read back at column 0.
        // When nothing is selected, getSelect restricts the query to the default branch.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The station lookup is shown only with its permission. Without it, an empty selection
        // makes getSelect limit the query to Variaveis.codigoEstacao.
        if (Acesso.getAcesso(ACESSO_FILTRARESTACAO)) {
            adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        }
        if (Acesso.getAcesso(ACESSO_FILTRARUSUARIO)) {
            // Only users not marked inactive are offered. The selection filters requisitions by
            // the user who opened them (usr_codabertura), while the "Usuário" order sorts by the
            // joined usrrequisicao code.
            adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        }
        if (Acesso.getAcesso(ACESSO_FILTRARDESTINO)) {
            // The destination, collection, agreement, doctor and sector lookups only offer entries
            // of the default branch, even when other branches are chosen in the filial filter.
            adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        }
        if (Acesso.getAcesso(ACESSO_FILTRARCOLETA)) {
            adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        }
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // With the default branch type "A" no doctor widget is registered, so the doctor arrays
        // read at print time come from a filter that is not on screen.
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            // Advanced lookup with four columns. The print routine reads the selected conselho,
            // number and UF through positions 0, 1 and 2, and getSelect combines them into an OR
            // of three-part matches.
            adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                    new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        }
        // Sector lookup. Its codes are compared in getSelect with the sector marked as default for
        // each exam.
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Dates and times are read back as text. Without the interval check, each bound is applied
        // on its own and only when it passes Funcoes.verificaData or verificaHora. With the
        // interval check, the print routine requires all four.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        // Situation combo filled with the per-instance labels; default index 0 means no situation
        // condition.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacao, 0);
        // Order combo; its labels are the static ordem array, possibly relabeled above.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The default index TIPO_PGTO_TODAS adds no payment condition.
        adicionaFiltroCombo(FILTRO_SITUACAO_PAGO, "Sit. pgtos:", situacaoPago, TIPO_PGTO_TODAS);
        // The counter-charge combo exists only in the requisition mode; getSelect reads its label
        // to pick a con_cobrexame condition.
        if (tipo == TIPO_REQUISICOES) {
            adicionaFiltroCombo(FILTRO_COBRANCA_BALCAO, "Cob. balcão:", opcoesFiltroBalcao, 0);
        }
        adicionaFiltroCheck(FILTRO_DEVE_GUIA, "Sem pedido/guia", false);
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        adicionaFiltroCheck(FILTRO_VIP, "Paciente VIP", false);
        adicionaFiltroCheck(FILTRO_TODOS_EXAMES_MESMA_SITUACAO, "Exames mesma situação", false);
        if (tipo == TIPO_REQUISICOES) {
            adicionaFiltroCheck(FILTRO_APENAS_DESCONTOS, "Apenas com descontos", false);
        }

        // Access and configurator codes depend on the mode. The access code is also the rel_codigo
        // that selects the layout XML at print time.
        setModuloConfigurar(getModuloConfigurar(tipo));
        setModuloAcesso(getModuloAcesso(tipo));
        // Runs after campos may have been extended, so in the alteration mode the configurator
        // sees the alteration columns too.
        setCamposConfigurador(campos);
    }

    //<editor-fold defaultstate="collapsed" desc="Rotina do botão imprimir pressionado">
    /**
     * Método do botão imprimir pressionado
     */
    @Override
    public void imprimirPressionado() {
        // Runs the whole print flow. It reads every filter and validates the interval mode. It
        // runs the main query on one statement and, for each requisition row, extra lookups on two
        // others, collecting the rows into a ModeloGridTable. It then loads the layout XML and
        // runs the generator in preview inside panelCentro. Every exit that does not open the
        // preview re-enables the print button here; when the preview opens, the generator's close
        // action re-enables it. Any exception is shown through ErrorLogger.
        try {
            // Selected codes are read from column 0 of each lookup. getSelect treats a null array
            // as "no condition", except for filial, station and user, which have fallbacks.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            String situacaoAtual = getFiltroCombo(FILTRO_SITUACAO).toString();
            String[] situacaoCadastro = getSelecionadosFiltro(FILTRO_SITUACAO_CADASTRO, 0);
            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            String[] usuarios = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // The three advanced-filter columns are read separately. getSelect and the header text
            // pair them by position, so entry i of each array belongs to the same doctor.
            String[] medicosConselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] medicosCrm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] medicosUf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
            String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
            String horaInicial = getFiltroHora(FILTRO_HORA_INICIAL);
            String horaFinal = getFiltroHora(FILTRO_HORA_FINAL);
            boolean deveGuia = getFiltroCheck(FILTRO_DEVE_GUIA);
            boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
            boolean pacienteVip = getFiltroCheck(FILTRO_VIP);
            // No patient filter exists on this screen, so getSelect receives null and adds no
            // a.pac_codigo condition.
            String[] paciente = null;
            // The counter-charge label is read here and passed on both to getSelect and to the
            // report variables.
            String filtroCobrancaBalcao = getFiltroCombo(FILTRO_COBRANCA_BALCAO).toString();
            boolean apenasDesconto = getFiltroCheck(FILTRO_APENAS_DESCONTOS);

            // The interval mode builds one date-plus-time literal for each bound, so every bound
            // must be filled. This return happens before the wait cursor is set, so only the
            // button needs re-enabling.
            if (intervaloHora && (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(horaInicial) || Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(horaFinal))) {
                Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
                return;
            }

            // Wait cursor for the query and the row building. It is reset at the end of the method
            // and on the no-rows return.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Passes the order label and the payment index; getSelect reads the situation combo
            // itself as well.
            String sql = getSelect(filiais, estacoes, usuarios, destinos, coletas, convenios, medicosConselho, medicosCrm, medicosUf, situacaoCadastro, setores, paciente, dataInicial, dataFinal, horaInicial, horaFinal, getFiltroCombo(FILTRO_ORDEM).toString(), situacaoAtual, deveGuia, intervaloHora, getFiltroComboIndice(FILTRO_SITUACAO_PAGO), pacienteVip, filtroCobrancaBalcao, apenasDesconto);
            // Separate statements are needed because running a new query on a JDBC Statement
            // closes the ResultSet it had open. st holds the main result while it is iterated, st2
            // serves the billing value, alteration count, multi-guide and alteration-log lookups,
            // and st3 serves the exam count.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
            // One row per requisition, already grouped and ordered by the SQL.
            ResultSet rs = Conexao.executeQuery(st, sql);
            // An empty main result takes the else branch with a warning. Otherwise the do-while
            // starts with the first row that next() has already positioned.
            if (rs.next()) {
                // The model's columns are exactly campos, so the array o built for each row uses
                // the same index for the same column.
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    // A fresh array per requisition. In the alteration mode it is cloned once per
                    // log entry, so every clone shares the base values and only the alteration
                    // columns differ.
                    Object[] o = new Object[campos.length];
                    if (!getFiltroCheck(FILTRO_TODOS_EXAMES_MESMA_SITUACAO) || rs.getBoolean("todosIguais")) {

                        for (int i = 0; i < campos.length; i++) {
                            // Five address-type columns take the else branch and are turned into
                            // their description by Tipos.tipoLogradouroDescricao.
                            // tipoLogradouroResponsavelRequisicao is not in this list and is read
                            // as returned by getObject.
                            if (!(campos[i].equalsIgnoreCase("tipoLogradouroPaciente")
                                    || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                                    || campos[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                    || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
                                    || campos[i].equalsIgnoreCase("tipoLogradouroMedico"))) {
                                // quantidadeExamesRequisicao has no alias in the query; it is
                                // counted by a separate query on st3, once per requisition.
                                if (campos[i].equals("quantidadeExamesRequisicao")) {
                                    o[i] = quantidadeExameRequisicao(st3, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
                                } else if (campos[i].equals("tipoMedico")) {
                                    // Coded values are read as strings and turned into display
                                    // text by the Tipos helpers, so the raw code never reaches the
                                    // model for these columns.
                                    o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                                } else if (campos[i].equals("anomesIdadeRequisicao") || campos[i].equals("anomesIdadePaciente")) {
                                    // Both age-unit columns share one conversion; the column name
                                    // itself is used as the label to read.
                                    o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                                } else if (campos[i].equals("corPaciente")) {
                                    o[i] = Tipos.tipoCor(rs.getString(campos[i]));
                                } else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
                                    o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                                } else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                                    o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                                } else if (campos[i].equals("estadoCivilPaciente")) {
                                    o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                                } else if (campos[i].equals("tipoPagamentoConvenio")) {
                                    o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                                } else if (campos[i].equals("tipoCalculoFaturaConvenio")) {
                                    o[i] = Tipos.tipoCalculoFatura(rs.getString(campos[i]));
                                } else if (campos[i].equals("titularDependenteConvenio")) {
                                    o[i] = Tipos.tipoTitularDependente(rs.getString(campos[i]));
                                } else if (campos[i].equals("tipoCalculoCHConvenio")) {
                                    o[i] = Tipos.tipoCalculoCH(rs.getString(campos[i]));
                                } else if (campos[i].equals("tipoUltimoPagamentoRequisicao")) {
                                    o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                                } else if (campos[i].equals("valorTotalFaturarRequisicao")) {
                                    // The query only returns a constant 0.0 under this alias. The
                                    // value shown is the database-computed billing sum of the
                                    // requisition, from one extra query per row on st2.
                                    o[i] = getValorTotalExamesRequisicaoParaFatura(st2, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
                                } else if (campos[i].equals("quantidadeAlteracoesRequisicao") && tipo == TIPO_QUANTIDADE_ALTERACOES) {
                                    // Only in the alteration mode, where the query returns 0 for
                                    // both counts. In the requisition mode these columns are not
                                    // in campos.
                                    o[i] = Impressao.getQuantidadeAlteracoesRequisicao(st2, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
                                } else if (campos[i].equals("quantidadeAlteracoesComConferenciaRequisicao") && tipo == TIPO_QUANTIDADE_ALTERACOES) {
                                    o[i] = Impressao.getQuantidadeAlteracoesRequisicaoComConferencia(st2, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
                                } else if (tipo == TIPO_QUANTIDADE_ALTERACOES
                                        && (campos[i].equalsIgnoreCase("tipoAlteracao")
                                        || campos[i].equalsIgnoreCase("motivoAlteracao")
                                        || campos[i].equalsIgnoreCase("usuarioAlteracao")
                                        || campos[i].equalsIgnoreCase("dataHoraAlteracao")
                                        || campos[i].equalsIgnoreCase("codigoMotivoAlteracao")
                                        || campos[i].equalsIgnoreCase("descricaoMotivoAlteracao")
                                        || campos[i].equalsIgnoreCase("justificativaAlteracao"))) {
                                    // These columns have no alias in the query. They start empty
                                    // here and are filled per log entry after the row is cloned
                                    // below.
                                    o[i] = "";
                                } else if (campos[i].equals("codigosMultiGuias")) {
                                    // The query returns an empty string under codigosMultiGuias.
                                    // The value shown is the Integer array returned by
                                    // RecepcaoUtil.verificaMultiGuias, formatted by
                                    // Arrays.toString (for example [120, 121]), or null when that
                                    // call returns null.
                                    Integer[] filhas = RecepcaoUtil.verificaMultiGuias(st2, rs.getString("codigoFilial"),
                                            rs.getString("codigoRequisicao"), false);
                                    if (filhas != null) {
                                        o[i] = Arrays.toString(filhas);
                                    } else {
                                        o[i] = null;
                                    }
                                } else {
                                    // Generic case: the value is read by column label, in whatever
                                    // type the driver returns.
                                    o[i] = rs.getObject(campos[i]);
                                }
                            } else {
                                // Address-type codes become their description text.
                                o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                            }
                        }
                        // In the alteration mode, one row is added per requisicaolog entry,
                        // ordered by rlo_datahora; a requisition with no log entries adds no row
                        // at all. In the requisition mode the single array is added directly.
                        if (tipo == TIPO_QUANTIDADE_ALTERACOES) {
                            // The left join to the reason table on branch and reason code keeps
                            // log entries whose mva_codigo is null.
                            StringBuilder b = new StringBuilder("select rlo_datahora, rlo_descricaomotivo, usr_codigo, rlo_tipo, rl.mva_codigo, ma.mva_descricao from requisicaolog rl ");
                            b.append("left join motivoalteracao ma on rl.fil_codigo = ma.fil_codigo and rl.mva_codigo = ma.mva_codigo ");
                            // Branch and requisition codes come from the current main row and are
                            // appended unquoted.
                            b.append("where rl.fil_codigo = ").append(rs.getString("codigoFilial"));
                            b.append(" and req_codigo = ").append(rs.getString("codigoRequisicao"));
                            b.append(" order by rlo_datahora ");
                            // Runs on st2, which is free at this point because every column lookup
                            // for this row has already read its result.
                            ResultSet rss = Conexao.executeQuery(st2, b);
                            if (rss.next()) {
                                do {
                                    // Each log entry gets its own clone of o, so setting the
                                    // alteration columns on the last row does not touch earlier
                                    // rows. Example: three log entries give three rows with the
                                    // same requisition data and three different timestamps.
                                    modelo.addLine(o.clone());
                                    // Column positions are looked up by name for each entry. A
                                    // negative index means the column is not in campos, and that
                                    // value is skipped.
                                    int coluna = ArraysUtil.indice(campos, "tipoAlteracao");
                                    if (coluna > -1) {
                                        // getRowCount() - 1 is the clone just added.
                                        modelo.setValueAt(rss.getString("rlo_tipo"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "motivoAlteracao");
                                    if (coluna > -1) {
                                        // motivoAlteracao and justificativaAlteracao are both
                                        // filled from rlo_descricaomotivo, while
                                        // descricaoMotivoAlteracao comes from the joined reason
                                        // table.
                                        modelo.setValueAt(rss.getString("rlo_descricaomotivo"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "usuarioAlteracao");
                                    if (coluna > -1) {
                                        modelo.setValueAt(rss.getString("usr_codigo"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "dataHoraAlteracao");
                                    if (coluna > -1) {
                                        // Kept as a Timestamp so the layout can format date and
                                        // time.
                                        modelo.setValueAt(rss.getTimestamp("rlo_datahora"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "codigoMotivoAlteracao");
                                    if (coluna > -1) {
                                        // getInt returns 0 when mva_codigo is SQL NULL, so a log
                                        // entry without a reason code shows 0 rather than an empty
                                        // cell.
                                        modelo.setValueAt(rss.getInt("mva_codigo"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "descricaoMotivoAlteracao");
                                    if (coluna > -1) {
                                        modelo.setValueAt(rss.getString("mva_descricao"), modelo.getRowCount() - 1, coluna);
                                    }
                                    coluna = ArraysUtil.indice(campos, "justificativaAlteracao");
                                    if (coluna > -1) {
                                        modelo.setValueAt(rss.getString("rlo_descricaomotivo"), modelo.getRowCount() - 1, coluna);
                                    }
                                } while (rss.next());
                            }
                        } else {
                            // Requisition mode: exactly one row per main result row that passed
                            // the same-situation check.
                            modelo.addLine(o);
                        }
                    }

                } while (rs.next());
                // The main result had rows, but every one may have been skipped by the
                // same-situation check or, in the alteration mode, by having no log entries. In
                // that case there is nothing to print.
                if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    this.habilitaBotaoImprimir(true);
                    // Early return, so the statements are closed and the cursor reset here instead
                    // of at the end.
                    Conexao.fecharStatement(st, st2);
                    this.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                // The layout XML is stored in relatoriosistema under the same code used as access
                // module, so each mode loads its own layout.
                StringBuilder buf = new StringBuilder();
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(this.getModuloAcesso(this.tipo));

                // Reuses st. The main result has been fully read, so closing it by running the new
                // query loses nothing.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer name comes from the local parameters. The generator works in
                    // preview mode at half zoom inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(this.panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Runs when the preview is closed. It clears panelCentro and re-enables
                    // printing, which the preview path does not do itself.
                    gerador.setAcaoFechar(() -> {
                        this.panelCentro.removeAll();
                        this.panelCentro.repaint();
                        this.habilitaBotaoImprimir(true);
                    });
                    // Filter values passed to the layout as variables, keyed by the same filter
                    // keys.
                    Map<String, Object> var = new HashMap<>();
                    var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO).toString());
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM).toString());
                    var.put(FILTRO_DEVE_GUIA, deveGuia);
                    var.put(FILTRO_DATA_INICIAL, dataInicial);
                    var.put(FILTRO_DATA_FINAL, dataFinal);
                    var.put(FILTRO_HORA_INICIAL, horaInicial);
                    var.put(FILTRO_HORA_FINAL, horaFinal);
                    var.put(FILTRO_VIP, pacienteVip);
                    // Replaces the entry put above under the same key with situacaoAtual, which
                    // was read from the same combo.
                    var.put(FILTRO_SITUACAO, situacaoAtual);
                    var.put(FILTRO_COBRANCA_BALCAO, filtroCobrancaBalcao);
                    // buf is cleared and reused for each comma-separated list. A filter with
                    // nothing selected yields an empty string, except for the station and user
                    // fallbacks.
                    buf.delete(0, buf.length());
                    // Mirrors the SQL rule: with no station selected and no permission to choose,
                    // the header shows the current station, which getSelect also enforces.
                    if (estacoes != null) {
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else if (!Acesso.getAcesso(ACESSO_FILTRARESTACAO)) {
                        // The station code is shown as it is stored in Variaveis.
                        buf.append(Variaveis.codigoEstacao);
                    }
                    var.put(FILTRO_ESTACAO, buf.toString());
                    buf.delete(0, buf.length());
                    // Same rule for users: without the permission and with no selection, the
                    // header shows the current login.
                    if (usuarios != null) {
                        for (int i = 0; i < usuarios.length; i++) {
                            buf.append(usuarios[i]);
                            if (i < usuarios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else if (!Acesso.getAcesso(ACESSO_FILTRARUSUARIO)) {
                        buf.append(Variaveis.login);
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                    buf.delete(0, buf.length());
                    // Destination, collection, sector and agreement have no fallback, so an empty
                    // selection prints an empty string.
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (setores != null) {
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    // Doctors are listed as conselho: number(UF), for example "CRM: 1234(SP), CRM:
                    // 987(RJ)". This list is built even when getSelect left out the doctor
                    // condition because too many doctors were selected.
                    if (medicosCrm != null && medicosUf != null) {
                        for (int i = 0; i < medicosCrm.length; i++) {
                            // medicosConselho is indexed with the CRM position, so the three
                            // arrays are read in step.
                            buf.append(medicosConselho[i]).append(": ");
                            buf.append(medicosCrm[i]);
                            buf.append("(");
                            buf.append(medicosUf[i]);
                            buf.append(")");
                            if (i < medicosCrm.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_MEDICO, buf.toString());
                    // Hands the XML layout, the filled model and the variables to the generator.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // Lays out panelCentro again after the generator has run.
                    this.panelCentro.revalidate();
                } else {
                    // No layout is stored for this code: the button is re-enabled without a
                    // message.
                    habilitaBotaoImprimir(true);
                }
            } else {
                // The main query returned no rows at all.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            // Reached on the preview path and on the no-rows path, but not when an exception is
            // thrown.
            Conexao.fecharStatement(st, st2);
        } catch (Exception ex) {
            // Shows the message and the stack trace. The cursor reset below still runs, because it
            // is outside the try.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs on every path except the two early returns, which handle the cursor themselves or
        // never set it.
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Counts the non-excluded exam rows of one requisition, once per main row when
     * quantidadeExamesRequisicao is in campos. The branch and requisition codes are concatenated
     * unquoted. The caller passes st3 so the main result on st stays open.
     */
    private int quantidadeExameRequisicao(java.sql.Statement st, String filial, String requisicao) throws java.sql.SQLException {
        StringBuilder buf = new StringBuilder("SELECT COUNT(exr.exa_codigo) AS quantidadeExamesRequisicao ");
        buf.append("FROM examerequisicao exr ");
        // The left join to requisicao adds no condition; the count depends only on the
        // examerequisicao filter.
        buf.append("LEFT JOIN requisicao req ON exr.fil_codigo = req.fil_codigo AND exr.req_codigo = req.req_codigo ");
        buf.append("WHERE exr.exr_excluido = false ");
        buf.append(" AND exr.fil_codigo = ").append(filial);
        buf.append(" AND exr.req_codigo = ").append(requisicao);
        // COUNT always yields one row, so the 0 default only covers an unexpected empty result.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;
        if (rs.next()) {
            retorno = rs.getInt("quantidadeExamesRequisicao");
        }
        return retorno;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SQL">
    /**
     * Rotina para retornar o SQL pronto
     *
     * @param filiais Filiais que serão consultadas
     * @param estacoes Estações que serão consultadas
     * @param usuarios Usuários que serão pesquisados
     * @param destinos Destinos das requisições
     * @param coletas Coletas das requisições
     * @param convenios Convênios que serão consultados
     * @param medicosConselho Conselho dos médicos que serão pesquisados
     * @param medicosCrm CRM dos médicos que serão pesquisados
     * @param medicosUF UF do médico que serão pesquisados
     * @param dataInicial Data inicial do periodo a ser consultado
     * @param dataFinal Data final do periodo a ser consultado
     * @param horaInicial Hora inicial do periodo a ser consultado
     * @param horaFinal Hora final do periodo a ser consultado
     * @return String contendo o sql a ser executado
     */
    private String getSelect(String[] filiais, String[] estacoes, String[] usuarios, String[] destinos, String[] coletas, String[] convenios, String[] medicosConselho,
            String[] medicosCrm, String[] medicosUF, String[] situacoes, String[] setores, String[] pacientes, String dataInicial, String dataFinal, String horaInicial,
            String horaFinal, String ordemSelecionada, String situacaoAtual, boolean deveGuia, boolean intervaloHora, int situacaoPagamento, boolean pacienteVIP,
            String filtroCobrancaBalcao, boolean apenasDesconto) {
        // Builds the main query as text. It selects one row per requisition, with patient,
        // agreement, doctor, destination, collection, station, product, responsible and budget
        // data from joins, and the exams and sectors aggregated into comma-separated strings.
        // Filters are appended as WHERE conditions with values quoted through escapaTexto. GROUP
        // BY lists every non-aggregated select expression, and ORDER BY follows the order combo.
        // The situation condition reads the combo directly, and the tipo field decides the
        // mode-dependent parts.
        StringBuilder buf = new StringBuilder();
        // Every alias here must match a name in campos for the print loop to read it by label.
        buf.append("select distinct a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
        buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao,  a.req_totaltaxa as totalTaxaRequisicao,");
        buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
        buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
        buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
        buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
        buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
        buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
        buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao,  ");
        buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
        buf.append("a.req_complementodestino as complementoDestinoRequisicao, a.req_motivoExclusao as motivoExclusao, a.req_procedencia as procedenciaRequisicao, ");
        // Placeholder so the column exists; the print loop replaces it with the multi-guide list.
        buf.append("'' as codigosMultiGuias, ");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
        buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, paciente.pac_cartaosus as cartaoSUSPaciente, ");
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
        buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, paciente.pac_nomesocial as nomeSocialPaciente, paciente.pac_passaporte as passaportePaciente, ");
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
        buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
        buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
        buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
        buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, convenio.con_descexame as habilitarDescontoConvenio,  ");
        buf.append("convenio.con_multa as multaConvenio,  ");
        buf.append("convenio.con_mora as moraConvenio, convenio.con_fatfiliais as faturarFiliaisConvenio, ");
        buf.append("convenio.con_nr1via as quantidade1ViaConvenio, convenio.con_nrexames as numeroExamesConvenio,  ");
        buf.append("convenio.con_viasfatura as viasFaturaConvenio, convenio.con_impbloqueto as imprimirBloquetoConvenio,  ");
        buf.append("convenio.con_nr2via as quantidade2ViaConvenio, convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio,  ");
        // A null percentage becomes 0. The raw column con_percpgto is listed in GROUP BY so this
        // expression is allowed.
        buf.append("coalesce(convenio.con_percpgto, 0) as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
        buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_titdep as titularDependenteConvenio, ");
        buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, convenio.con_contato as contatoConvenio, ");
        buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, convenio.con_cep as cepConvenio,  ");
        buf.append("convenio.con_complemento as complementoConvenio, convenio.con_endereco as enderecoConvenio,  ");
        buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio,  ");
        buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
        buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
        buf.append("convenio.con_tipologradouroendereco as tipoLogradouroConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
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
        buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio,  ");
        buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
        buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
        buf.append("layout.lay_codigo as codigoModelo, layout.lay_descricao as descricaoModelo, ");
        buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
        buf.append("medico.med_abrev as abreviaturaMedico, ");
        buf.append("medico.med_tipo as tipoMedico, ");
        buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico,  ");
        buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico,  ");
        buf.append("medico.med_numeroendereco as numeroEnderecoMedico, medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
        buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");
        buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico,  ");
        buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");
        buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, ");
        buf.append("a.req_prontuario as prontuarioRequisicao, ");
        buf.append("sit.sit_codigo as codigoSituacao, ");
        buf.append("sit.sit_descricao as descricaoSituacao, ");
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
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("a.req_datarecebeuguia as dataRecebeuGuiaRequisicao, ");
        buf.append("a.req_dataguiaconferida as dataGuiaConferidaRequisicao, ");
        buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        buf.append("a.req_validadecarteira as validadeCarteiraRequisicao, ");
        buf.append("a.req_validadeguiarepasse as validadeGuiaRepasseRequisicao, ");
        buf.append("a.req_validadecarteirarepasse as validadeCarteiraRepasseRequisicao, ");
        buf.append("a.req_datarecebeuguiarepasse as dataRecebeuGuiaRepasseRequisicao, ");
        buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
        buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
        buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
        buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
        buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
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
        buf.append("orc.orc_codigo as codigoOrcamento, ");
        buf.append("orc.orc_datahora as dataHoraOrcamento, ");
        buf.append("orc.orc_observacao as observacaoOrcamento, ");
        buf.append("orc.orc_validade as validadeOrcamento, ");
        buf.append("orc.orc_solicitante as solicitanteOrcamento, ");
        buf.append("orc.orc_contato as contatoOrcamento, ");
        buf.append("orc.orc_fone as foneOrcamento, ");
        buf.append("orc.orc_email as emailOrcamento, ");
        buf.append("orc.orc_fonecontato as fonecontatoOrcamento, ");
        buf.append("orc.orc_proprietario as proprietarioOrcamento, ");
        buf.append(" array_to_string(array_agg(DISTINCT cast(COALESCE(NULLIF(exr.exr_situacao, ''), '-') AS TEXT)), '')  = "
                + "(select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') "
                + "                                   from examerequisicao exr2 "
                + "                                  where a.fil_codigo = exr2.fil_codigo "
                + "                                    and a.req_codigo = exr2.req_codigo) as todosIguais, "
        );

        // Aggregation folds the exam and sector joins back into one row per requisition. Each list
        // is distinct and comma-separated, for example "10, 25" for codigoExames.
        buf.append("array_to_string(array_agg(distinct setor.set_codigo), ', ') AS codigoSetor, ");
        buf.append("array_to_string(array_agg(distinct setor.set_descricao), ', ') AS descricaoSetor, ");
        buf.append("array_to_string(array_agg(distinct exa.exa_codigo), ', ') AS codigoExames, ");
        buf.append("array_to_string(array_agg(distinct exa.exa_descricao), ', ') AS descricaoExames, ");
        // Constant placeholders. The billing value is computed later for each row, and contador
        // puts 1 in every row.
        buf.append("0.0 as valorTotalFaturarRequisicao, ");
        buf.append("1 as contador, ");
        // Age in days, used by the "Idade + Req." order: a year counts 365, a month 30, anything
        // else 1. Example: req_idade 2 with 'A' gives 730, and 5 with 'M' gives 150. The
        // expression sits in the select list because PostgreSQL requires ORDER BY expressions to
        // appear there under SELECT DISTINCT. It is also in GROUP BY because it is not aggregated.
        buf.append("a.req_idade * (case when a.req_anomes='A' then 365 when a.req_anomes='M' then 30 else 1 end), ");
        // Placeholders for the two alteration counts; the print loop fills them only in this mode.
        if (tipo == TIPO_QUANTIDADE_ALTERACOES) {
            buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, ");
        }

        // Branch columns from the left join to filiais_postocoleta. codigoFilial is also the value
        // the print loop passes to every per-row query.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        // Alias a is the requisition table used by every filter below.
        buf.append("from requisicao a ");
        // Inner joins: a requisition is listed only when it has a matching patient, agreement,
        // doctor, requisition user, destination, collection point and at least one exam row with
        // its exam.
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        // The doctor is matched by branch, conselho, number and UF, the same three parts the
        // doctor filter compares.
        buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        // Left join, so a requisition with no opening user is still listed, with null opening-user
        // columns.
        buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
        buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        // Exam rows multiply the requisition rows. GROUP BY folds them back, while the situation,
        // sector and exclusion conditions apply per exam row.
        buf.append("join examerequisicao exr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo ");
        buf.append("join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
        // Only the sector marked ese_default is joined, so the sector filter and the sector lists
        // refer to that sector of each exam.
        buf.append("left join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        buf.append("left join setores setor on ese.fil_codigo = setor.fil_codigo and ese.set_codigo = setor.set_codigo ");
        buf.append("left join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exa.exa_codigo = emc.exa_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("left join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo and emc.mco_codigo = mco.mco_codigo ");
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
        buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo "
                + " and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");

        buf.append("left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append("left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
        buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        buf.append("left join orcamento orc on a.fil_codigo = orc.fil_codigo and a.orc_codigo = orc.orc_codigo ");
        buf.append("left join usuario usrorcamento on usrorcamento.usr_codigo = orc.usr_codigo ");

        // Patients with a null gender code are matched to gender code 0.
        buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        // No branch selected means only the default branch is queried.
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        // The branch condition is always present, so every later condition can start with "and".
        buf.append("where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            // Every filter value is quoted as text and passed through escapaTexto, which doubles
            // single quotes.
            buf.append("'").append(escapaTexto(filiais[i])).append("'");
            if (i < filiais.length - 1) {
                buf.append(", ");
            }
        }
        buf.append(") ");

        // The situation is read from the combo here rather than from the situacaoAtual argument;
        // both come from the same widget.
        String situacaoExame = getFiltroCombo(FILTRO_SITUACAO).toString();
        // Index 0 ("Todas") adds no situation condition.
        if (!situacaoExame.equals(situacao[0])) {
            if (situacaoExame.equals(situacao[1])) {
                // The blank situation (index 1) matches empty, single-space or null codes.
                buf.append(" and (exr.exr_situacao = '' or exr.exr_situacao is null or exr.exr_situacao = ' ')");
            } else {
                // Opens the literal; one branch below appends the code letter and the quote is
                // closed after the chain.
                buf.append(" and exr.exr_situacao = '");
                if (situacaoExame.equals(situacao[2])) {
                    buf.append("T");
                } else if (situacaoExame.equals(situacao[3])) {
                    buf.append("F");
                } else if (situacaoExame.equals(situacao[4])) {
                    buf.append("R");
                } else if (situacaoExame.equals(situacao[5])) {
                    buf.append("L");
                } else if (situacaoExame.equals(situacao[6])) {
                    buf.append("C");
                } else if (situacaoExame.equals(situacao[7])) {
                    buf.append("O");
                } else if (situacaoExame.equals(situacao[8])) {
                    buf.append("I");
                } else if (situacaoExame.equals(situacao[9])) {
                    buf.append("E");
                } else if (situacaoExame.equals(situacao[10])) {
                    buf.append("A");
                } else {
                    // Every label not matched at indices 2 to 10 ends here, which covers index 11.
                    buf.append("P");
                }
                buf.append("'");
            }
        }
        // Example with req_total 100: req_totpago 0 is open, 40 is partial, and 100 or 120 is
        // total.
        if (situacaoPagamento != TIPO_PGTO_TODAS) {
            if (situacaoPagamento == TIPO_PGTO_ABERTAS) {
                buf.append(" and a.req_totpago = 0 ");
            } else if (situacaoPagamento == TIPO_PGTO_PAGO_PARCIAL) {
                buf.append(" and (a.req_totpago > 0 and a.req_totpago < a.req_total) ");
            } else if (situacaoPagamento == TIPO_PGTO_PAGO_TOTAL) {
                buf.append(" and a.req_totpago >= a.req_total ");
            }
        }

        // The counter-charge label is compared with opcoesFiltroBalcao; index 0 adds nothing.
        if (!filtroCobrancaBalcao.equals(opcoesFiltroBalcao[0])) {
            if (filtroCobrancaBalcao.equals(opcoesFiltroBalcao[1])) {
                buf.append(" and convenio.con_cobrexame = false ");
            } else {
                buf.append(" and convenio.con_cobrexame = true ");
            }
        }

        // Selected stations become an IN list on the requisition's station.
        if (estacoes != null) {
            buf.append(" and a.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                buf.append("'").append(escapaTexto(estacoes[i])).append("'");
                if (i < estacoes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        } else if (!Acesso.getAcesso(ACESSO_FILTRARESTACAO)) {
            buf.append(" and a.est_codigo = ");
            buf.append(Variaveis.codigoEstacao);
        }
        if (usuarios != null) {
            // Users are matched on usr_codabertura.
            buf.append(" and a.usr_codabertura in (");
            for (int i = 0; i < usuarios.length; i++) {
                buf.append("'");
                buf.append(escapaTexto(usuarios[i]));
                buf.append("'");
                if (i < usuarios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        } else if (!Acesso.getAcesso(ACESSO_FILTRARUSUARIO)) {
            buf.append(" and a.usr_codabertura = '");
            buf.append(escapaTexto(Variaveis.login));
            buf.append("'");
        }
        // Destination, collection and agreement lists have no permission fallback: null means no
        // condition.
        if (destinos != null) {
            buf.append(" and a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'");
                buf.append(escapaTexto(destinos[i]));
                buf.append("'");
                if (i < destinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (coletas != null) {
            buf.append(" and a.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'");
                buf.append(escapaTexto(coletas[i]));
                buf.append("'");
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (convenios != null) {
            buf.append(" and a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append("'").append(escapaTexto(convenios[i])).append("'");
                if (i < convenios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Requisition situation codes; an empty array is treated like null.
        if (situacoes != null && situacoes.length > 0) {
            buf.append(" and a.sit_codigo in (");
            for (int i = 0; i < situacoes.length; i++) {
                buf.append("'").append(escapaTexto(situacoes[i])).append("'");
                if (i < situacoes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // Filters on the joined default sector. Exams without a default sector drop out, and the
        // aggregated exam list then shows only exams of the chosen sectors.
        if (setores != null) {
            buf.append(" and setor.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append("'").append(escapaTexto(setores[i])).append("'");
                if (i < setores.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        // Always null when called from the print routine.
        if (pacientes != null) {
            buf.append(" and a.pac_codigo in (");
            for (int i = 0; i < pacientes.length; i++) {
                buf.append("'").append(escapaTexto(pacientes[i])).append("'");
                if (i < pacientes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // The doctor condition is added only up to
        // ParametrosGerais.getQuantidadeMaximoFiltroAvancado. Example: with a limit of 50 and 60
        // doctors selected, no doctor condition is added and all doctors pass. medicosConselho is
        // indexed together with medicosCrm, so the three arrays must have the same length.
        if (medicosCrm != null && medicosUF != null && medicosCrm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            buf.append(" and (");
            for (int i = 0; i < medicosCrm.length; i++) {
                buf.append("(a.med_conselho = '");
                buf.append(escapaTexto(medicosConselho[i]));
                buf.append("' and a.med_crm = '");
                buf.append(escapaTexto(medicosCrm[i]));
                buf.append("' and a.med_uf = '");
                buf.append(escapaTexto(medicosUF[i]));
                buf.append("')");
                if (i < medicosCrm.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(")");
        }
        // Separate mode: dates bound req_data and times bound req_hora on their own. Example:
        // 01/03 to 05/03 with 08:00 to 12:00 keeps only requisitions made in the morning of each
        // of those days.
        if (intervaloHora == false) {
            // An invalid or null date is silently ignored. Valid dates are written as MM/dd/yyyy
            // literals.
            if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                buf.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", dataInicial)).append("'");
            }
            if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                buf.append(" and a.req_data  <= '").append(Funcoes.formataData("MM/dd/yyyy", dataFinal)).append("'");
            }
            // Times are appended as typed once verificaHora accepts them.
            if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
                buf.append(" and a.req_hora >= '").append(horaInicial).append("'");
            }
            if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
                buf.append(" and a.req_hora <= '").append(horaFinal).append("'");

            }

        } else {
            // Interval mode: the date and time are added into one timestamp and compared with
            // yyyy-MM-dd HH:mm literals. Example: from 01/03 08:00 to 05/03 12:00 keeps everything
            // between those instants, including all of 02/03. The print routine guarantees that
            // all four values are filled.
            buf.append(" and ((a.req_data + a.req_hora) >= '").append(escapaTexto(Funcoes.formataData("yyyy-MM-dd", dataInicial))).append(" ").append(escapaTexto(horaInicial)).append("')");
            buf.append(" and ((a.req_data + a.req_hora) <= '").append(escapaTexto(Funcoes.formataData("yyyy-MM-dd", dataFinal))).append(" ").append(escapaTexto(horaFinal)).append("')");
        }
        // Keeps only requisitions flagged req_deveguia.
        if (deveGuia) {
            buf.append(" and a.req_deveguia = true ");
        }
        if (pacienteVIP) {
            buf.append(" and paciente.pac_vip = true ");
        }
        // Excluded requisitions and excluded exam rows never appear. A requisition whose exam rows
        // are all excluded has no rows left and is not listed.
        buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");
        // The discount filter exists only in the requisition mode, and it tests the value column
        // req_vlrdesconto, not the percentage.
        if (tipo == TIPO_REQUISICOES && apenasDesconto) {
            buf.append(" and a.req_vlrdesconto > 0");
        }
        // PostgreSQL rejects a non-aggregated select expression that is missing here, so each
        // column added to the select list must also be added to this list. The aggregated columns
        // and the constants are left out.
        buf.append(" GROUP BY ");
        // Branch columns first, matching the branch part of the select list.
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
        buf.append("\t,a.req_codigo ");
        buf.append(" ,a.req_data                      ");
        buf.append(" ,a.req_dtfatura                  ");
        buf.append(" ,a.req_urgente                   ");
        buf.append(" ,a.req_dataentregaprev           ");
        buf.append(" ,a.req_dclinicos                 ");
        buf.append(" ,a.req_notacaixa                 ");
        buf.append(" ,a.req_obs                       ");
        buf.append(" ,a.req_totpago                   ");
        buf.append(" ,a.req_total                     ");
        buf.append(" ,a.req_horaentregaprev           ");
        buf.append(" ,a.req_horafatura                ");
        buf.append(" ,a.req_hora                      ");
        buf.append(" ,a.req_gestante                  ");
        buf.append(" ,a.req_dum                       ");
        buf.append(" ,a.req_matricula                 ");
        buf.append(" ,a.req_anomes                    ");
        buf.append(" ,a.req_idade                     ");
        buf.append(" ,a.req_avisarpaciente            ");
        buf.append(" ,a.req_senhaweb                  ");
        buf.append(" ,a.req_titular                   ");
        buf.append(" ,a.req_altura                    ");
        buf.append(" ,a.req_peso                      ");
        buf.append(" ,a.req_vlracrescimo              ");
        buf.append(" ,a.req_acrescimo                 ");
        buf.append(" ,a.req_vlrdesconto               ");
        buf.append(" ,a.req_desconto                  ");
        buf.append(" ,a.req_telacoleta                ");
        buf.append(" ,a.req_datarequisicao            ");
        buf.append(" ,a.req_neonato                   ");
        buf.append(" ,a.req_validadeguia              ");
        buf.append(" ,a.req_guia                      ");
        buf.append(" ,a.req_tipoultpagamento          ");
        buf.append(" ,a.req_complementodestino        ");
        buf.append(" ,a.req_motivoexclusao            ");
        buf.append(" ,a.req_totaltaxa                 ");
        buf.append(" ,a.req_quarto                    ");
        buf.append(" ,a.req_leito                     ");
        buf.append(" ,ala.ala_codigo                  ");
        buf.append(" ,ala.ala_descricao               ");
        buf.append(" ,paciente.pac_codigo             ");
        buf.append(" ,paciente.pac_nome               ");
        buf.append(" ,paciente.pac_datanasc           ");
        buf.append(" ,paciente.pac_sexo               ");
        buf.append(" ,paciente.pac_vip                ");
        buf.append(" ,paciente.pac_grpsangue          ");
        buf.append(" ,paciente.pac_fatorrh            ");
        buf.append(" ,paciente.pac_fatordu            ");
        buf.append(" ,paciente.pac_cor                ");
        buf.append(" ,paciente.pac_observ             ");
        buf.append(" ,paciente.pac_dadoclinico        ");
        buf.append(" ,paciente.pac_peso               ");
        buf.append(" ,paciente.pac_altura             ");
        buf.append(" ,paciente.pac_matricconv         ");
        buf.append(" ,paciente.pac_titularconv        ");
        buf.append(" ,paciente.pac_profissao          ");
        buf.append(" ,paciente.pac_fumante            ");
        buf.append(" ,paciente.pac_diabetico          ");
        buf.append(" ,paciente.pac_rg                 ");
        buf.append(" ,paciente.pac_cpf                ");
        buf.append(" ,paciente.pac_estcivil           ");
        buf.append(" ,paciente.pac_numfilho           ");
        buf.append(" ,paciente.pac_datahora           ");
        buf.append(" ,paciente.pac_dum                ");
        buf.append(" ,paciente.pac_fax                ");
        buf.append(" ,paciente.pac_celular            ");
        buf.append(" ,paciente.pac_fonecomercial      ");
        buf.append(" ,paciente.pac_fone               ");
        buf.append(" ,paciente.pac_cep                ");
        buf.append(" ,paciente.pac_complemento        ");
        buf.append(" ,paciente.pac_endereco           ");
        buf.append(" ,paciente.pac_tipologradouroendereco    ");
        buf.append(" ,paciente.pac_numeroendereco     ");
        buf.append(" ,paciente.pac_email              ");
        buf.append(" ,paciente.pac_anomes             ");
        buf.append(" ,paciente.pac_idade              ");
        buf.append(" ,paciente.pac_fonecontato        ");
        buf.append(" ,paciente.pac_nomecontato        ");
        buf.append(" ,paciente.pac_mae                ");
        buf.append(" ,paciente.pac_pai                ");
        buf.append(" ,paciente.pac_nomesocial         ");
        buf.append(" ,cidpaciente.cid_codigo          ");
        buf.append(" ,cidpaciente.cid_nome            ");
        buf.append(" ,cidpaciente.cid_uf              ");
        buf.append(" ,baipaciente.bai_codigo          ");
        buf.append(" ,baipaciente.bai_descricao       ");
        buf.append(" ,usrrequisicao.usr_codigo        ");
        buf.append(" ,usrrequisicao.usr_nome          ");
        buf.append(" ,usrabertura.usr_codigo          ");
        buf.append(" ,usrabertura.usr_nome            ");
        buf.append(" ,destino.des_codigo              ");
        buf.append(" ,destino.des_descricao           ");
        buf.append(" ,destino.des_impressora          ");
        buf.append(" ,destino.des_naoimprimir         ");
        buf.append(" ,destino.des_cep                 ");
        buf.append(" ,destino.des_complemento         ");
        buf.append(" ,destino.des_endereco            ");
        buf.append(" ,destino.des_fone                ");
        buf.append(" ,destino.des_enviarweb           ");
        buf.append(" ,ciddestino.cid_codigo           ");
        buf.append(" ,ciddestino.cid_nome             ");
        buf.append(" ,ciddestino.cid_uf               ");
        buf.append(" ,baidestino.bai_codigo           ");
        buf.append(" ,baidestino.bai_descricao        ");
        buf.append(" ,coleta.col_codigo               ");
        buf.append(" ,coleta.col_descricao            ");
        buf.append(" ,coleta.col_cep                  ");
        buf.append(" ,coleta.col_complemento          ");
        buf.append(" ,coleta.col_endereco             ");
        buf.append(" ,coleta.col_fone                 ");
        buf.append(" ,cidcoleta.cid_codigo            ");
        buf.append(" ,cidcoleta.cid_nome              ");
        buf.append(" ,cidcoleta.cid_uf                ");
        buf.append(" ,baicoleta.bai_codigo            ");
        buf.append(" ,baicoleta.bai_descricao         ");
        buf.append(" ,convenio.con_codigo             ");
        buf.append(" ,convenio.con_razao              ");
        buf.append(" ,convenio.con_fantasia           ");
        buf.append(" ,convenio.con_cnpjcpf            ");
        buf.append(" ,convenio.con_tppgto             ");
        buf.append(" ,convenio.con_fatfmaterial       ");
        buf.append(" ,convenio.con_descexame          ");
        buf.append(" ,convenio.con_multa              ");
        buf.append(" ,convenio.con_mora               ");
        buf.append(" ,convenio.con_fatfiliais         ");
        buf.append(" ,convenio.con_nr1via             ");
        buf.append(" ,convenio.con_nrexames           ");
        buf.append(" ,convenio.con_viasfatura         ");
        buf.append(" ,convenio.con_impbloqueto        ");
        buf.append(" ,convenio.con_nr2via             ");
        buf.append(" ,convenio.con_tpcalcfatu         ");
        buf.append(" ,convenio.con_cobrexame          ");
        buf.append(" ,convenio.con_inscrest           ");
        buf.append(" ,convenio.con_titdep             ");
        buf.append(" ,convenio.con_maskcart           ");
        buf.append(" ,convenio.con_contato            ");
        buf.append(" ,convenio.con_informarmat        ");
        buf.append(" ,convenio.con_cep                ");
        buf.append(" ,convenio.con_complemento        ");
        buf.append(" ,convenio.con_endereco           ");
        buf.append(" ,convenio.con_cepcobranca        ");
        buf.append(" ,convenio.con_complcobranca      ");
        buf.append(" ,convenio.con_endcobranca        ");
        buf.append(" ,convenio.con_numeroendcobranca  ");
        buf.append(" ,convenio.con_numeroendereco     ");
        buf.append(" ,convenio.con_tipologradouroendcobranca   ");
        buf.append(" ,convenio.con_tipologradouroendereco      ");
        buf.append(" ,convenio.con_fax                ");
        buf.append(" ,convenio.con_fone               ");
        buf.append(" ,convenio.con_valorfilme         ");
        buf.append(" ,convenio.con_valorch            ");
        buf.append(" ,convenio.con_site               ");
        buf.append(" ,convenio.con_email2             ");
        buf.append(" ,convenio.con_email1             ");
        buf.append(" ,convenio.con_tpcalcch           ");
        buf.append(" ,convenio.con_inscmunic          ");
        buf.append(" ,convenio.con_bonus              ");
        buf.append(" ,convenio.con_senhaweb           ");
        buf.append(" ,convenio.con_acrescimo          ");
        buf.append(" ,convenio.con_proibidoweb        ");
        buf.append(" ,convenio.con_validadeguia       ");
        buf.append(" ,convenio.con_codigoguia         ");
        buf.append(" ,convenio.con_diasvalidade       ");
        buf.append(" ,convenio.con_ordemfatura        ");
        buf.append(" ,convenio.con_cobrmaterial       ");
        buf.append(" ,prioridade.pri_codigo           ");
        buf.append(" ,prioridade.pri_descricao        ");
        buf.append(" ,cidconvenio.cid_codigo          ");
        buf.append(" ,cidconvenio.cid_nome            ");
        buf.append(" ,cidconvenio.cid_uf              ");
        buf.append(" ,baiconvenio.bai_codigo          ");
        buf.append(" ,baiconvenio.bai_descricao       ");
        buf.append(" ,layout.lay_codigo               ");
        buf.append(" ,layout.lay_descricao            ");
        buf.append(" ,medico.med_conselho             ");
        buf.append(" ,medico.med_crm                  ");
        buf.append(" ,medico.med_uf                   ");
        buf.append(" ,medico.med_nome                 ");
        buf.append(" ,medico.med_abrev                ");
        buf.append(" ,medico.med_tipo                 ");
        buf.append(" ,medico.med_comissao             ");
        buf.append(" ,medico.med_cep                  ");
        buf.append(" ,medico.med_complemento          ");
        buf.append(" ,medico.med_endereco           ");
        buf.append(" ,medico.med_numeroendereco        ");
        buf.append(" ,medico.med_tipologradouroendereco ");
        buf.append(" ,medico.med_celular              ");
        buf.append(" ,medico.med_fax                  ");
        buf.append(" ,medico.med_fone                 ");
        buf.append(" ,medico.med_email                ");
        buf.append(" ,medico.med_site                 ");
        buf.append(" ,medico.med_senhaweb             ");
        buf.append(" ,cidmedico.cid_codigo            ");
        buf.append(" ,cidmedico.cid_nome              ");
        buf.append(" ,cidmedico.cid_uf                ");
        buf.append(" ,baimedico.bai_codigo            ");
        buf.append(" ,baimedico.bai_descricao         ");
        buf.append(" ,a.est_codigo                    ");
        buf.append(" ,estacoes.est_descricao          ");
        buf.append(" ,a.req_prontuario                ");
        buf.append(" ,sit.sit_codigo                  ");
        buf.append(" ,sit.sit_descricao               ");
        buf.append(" ,a.req_descricaoproduto          ");
        buf.append(" ,a.req_datafabricacao            ");
        buf.append(" ,a.req_numeroregistroproduto     ");
        buf.append(" ,a.req_temperaturacoletaproduto  ");
        buf.append(" ,a.req_numeroloteproduto         ");
        buf.append(" ,a.req_datavalidade              ");
        buf.append(" ,a.req_marcaproduto              ");
        buf.append(" ,a.req_lacreproduto               ");
        buf.append(" ,a.req_lacreprodutocontra         ");
        buf.append(" ,a.req_lacreprodutocontraempresa  ");
        buf.append(" ,a.req_doctoreferenciaproduto     ");
        buf.append(" ,a.req_temperaturarecebimento     ");
        buf.append(" ,a.req_sanitariasproduto          ");
        buf.append(" ,a.req_condicoesambproduto        ");
        buf.append(" ,a.req_procedimentocoletaproduto  ");
        buf.append(" ,a.req_tiporecebimentoproduto     ");
        buf.append(" ,a.req_partidaproduto             ");
        buf.append(" ,a.req_qtdeamostraproduto         ");
        buf.append(" ,a.req_qtdeunidadeproduto         ");
        buf.append(" ,a.unm_codigo                     ");
        buf.append(" ,a.req_datarecebeuguia            ");
        buf.append(" ,a.req_dataguiaconferida          ");
        buf.append(" ,a.req_datarecebimentoproduto     ");
        buf.append(" ,a.req_validadecarteira           ");
        buf.append(" ,a.req_validadeguiarepasse        ");
        buf.append(" ,a.req_validadecarteirarepasse    ");
        buf.append(" ,a.req_datarecebeuguiarepasse     ");
        buf.append(" ,a.req_datacoletaproduto          ");
        buf.append(" ,a.req_horacoletaproduto          ");
        buf.append(" ,unidademedida.unm_descricao      ");
        buf.append(" ,a.emb_codigo                     ");
        buf.append(" ,emb.emb_descricao                ");
        buf.append(" ,paccontatos.pco_nome             ");
        buf.append(" ,paccontatos.pco_cargo            ");
        buf.append(" ,paccontatos.pco_email            ");
        buf.append(" ,paccontatos.pco_fone             ");
        buf.append(" ,ent.ent_fantasia                 ");
        buf.append(" ,ent.ent_cargo                    ");
        buf.append(" ,ent.ent_email                    ");
        buf.append(" ,ent.ent_fone                     ");
        buf.append(" ,ent.ent_razaosocial              ");
        buf.append(" ,ent.ent_endereco                 ");
        buf.append(" ,ent.ent_numeroendereco           ");
        buf.append(" ,ent.ent_tipologradouroendereco   ");
        buf.append(" ,ent.ent_complemento              ");
        buf.append(" ,ent.ent_cep                      ");
        buf.append(" ,ent.ent_cpfcnpj                  ");
        buf.append(" ,cidentidade.cid_nome             ");
        buf.append(" ,cidentidade.cid_uf               ");
        buf.append(" ,baientidade.bai_descricao        ");
        buf.append(" ,paciente.bai_codigocobranca      ");
        buf.append(" ,baicobranca.bai_descricao        ");
        buf.append(" ,paciente.cid_codigocobranca      ");
        buf.append(" ,cidcobranca.cid_nome             ");
        buf.append(" ,cidcobranca.cid_uf               ");
        buf.append(" ,paciente.pac_razaosocial         ");
        buf.append(" ,paciente.pac_cnpj                ");
        buf.append(" ,paciente.pac_ie                  ");
        buf.append(" ,paciente.pac_proprietario        ");
        buf.append(" ,paciente.pac_sif                 ");
        buf.append(" ,paciente.pac_enderecocobranca    ");
        buf.append(" ,paciente.pac_numeroenderecocobranca  ");
        buf.append(" ,paciente.pac_tipologradouroendcobranca ");
        buf.append(" ,paciente.pac_complementocobranca ");
        buf.append(" ,paciente.pac_cepcobranca         ");
        buf.append(" ,paciente.pac_fonecobranca        ");
        buf.append(" ,paciente.pac_responsavelcobranca ");
        buf.append(" ,paciente.pac_passaporte ");
        buf.append(" ,orc.orc_codigo                   ");
        buf.append(" ,orc.orc_datahora                 ");
        buf.append(" ,orc.orc_observacao               ");
        buf.append(" ,orc.orc_validade                 ");
        buf.append(" ,orc.orc_solicitante              ");
        buf.append(" ,orc.orc_contato                  ");
        buf.append(" ,orc.orc_fone                     ");
        buf.append(" ,orc.orc_email                    ");
        buf.append(" ,orc.orc_fonecontato              ");
        buf.append(" ,orc.orc_proprietario             ");
        buf.append(" ,convenio.con_percpgto            ");
        buf.append(" ,a.fil_codigo                     ");
        buf.append(" ,a.req_cartaosus                  ");
        buf.append(" ,paciente.pac_cartaosus           ");
        // Same age-in-days expression as in the select list, grouped so ORDER BY can use it.
        buf.append(" ,a.req_idade * (case when a.req_anomes='A' then 365 when a.req_anomes='M' then 30 else 1 end) ");
        buf.append(" ,idg.ige_descricao ");
        // ORDER BY is applied to the grouped rows, so the grid receives requisitions already
        // sorted.
        buf.append(" order by ");
        // Maps the order label to columns by its position in ordem. Each choice ends with
        // a.req_codigo so requisitions with equal keys keep a fixed order.
        if (ordemSelecionada != null && !ordemSelecionada.equals(ordem[0])) {
            if (ordemSelecionada.equals(ordem[1])) {
                buf.append("a.req_data, a.req_hora, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[2])) {
                buf.append("paciente.pac_nome, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[3])) {
                buf.append("convenio.con_fantasia, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[4])) {
                buf.append("medico.med_nome, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[5])) {
                buf.append("a.est_codigo, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[6])) {
                buf.append("usrrequisicao.usr_codigo, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[7])) {
                buf.append("a.est_codigo, usrrequisicao.usr_codigo, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[8])) {
                buf.append("paciente.pac_codigo, a.req_codigo");
            } else if (ordemSelecionada.equals(ordem[9])) {
                // Example: 2 years (730) sorts after 5 months (150) and 20 days (20).
                buf.append("a.req_idade * (case when a.req_anomes='A' then 365 when a.req_anomes='M' then 30 else 1 end), a.req_codigo");
            }
        } else {
            // Default order, used for index 0 and for a null selection.
            buf.append("a.req_codigo ");
        }
        return buf.toString();
    }

    /**
     * Doubles every single quote so a value like ab'c becomes ab''c inside a quoted SQL literal.
     */
    private static String escapaTexto(String valor) {
        // String.valueOf turns null into the text "null".
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Returns the sum of the billing price of each non-excluded exam row of one requisition. The
     * price is computed by the database function calculaprecototalexamerequisicao from the exam
     * row values and the agreement settings. SUM over no rows is SQL NULL, and getDouble returns 0
     * for NULL, so the method yields 0.0 in that case. The caller passes st2 so the main result on
     * st stays open.
     */
    private Double getValorTotalExamesRequisicaoParaFatura(java.sql.Statement st, String filial, String requisicao) throws java.sql.SQLException {
        StringBuilder buf = new StringBuilder();
        // The arguments are positional; adding or reordering one must match the database
        // function's parameter list. When a grouped-guide row exists for the exam, its child exam
        // and material replace the requisition's own.
        buf.append("select sum(calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exr.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), true, coalesce(convenio.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ");
        // Decimal places, rounding mode and methodology flag come from ParametrosGerais. The
        // rounding mode is passed as the enum ordinal, so reordering the enum constants changes
        // the value the function receives.
        buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo").append(")) as valorTotalFaturarRequisicao ");
        buf.append(" from requisicao a ");
        buf.append(" left join examerequisicao exr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo ");
        // The grouped-guide row is matched on branch, requisition, exam and material.
        buf.append(" left join examerequisicaoguiaagrupada exg on exr.fil_codigo = exg.fil_codigo and exr.req_codigo = exg.req_codigo and exr.exa_codigo = exg.exa_codigo and exr.mco_codigo = exg.mco_codigo ");
        buf.append(" left join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        // Branch and requisition codes are appended unquoted, as in the other per-row queries.
        buf.append(" where a.fil_codigo = ").append(filial);
        buf.append("   and a.req_codigo = ").append(requisicao);
        buf.append("   and exr.exr_excluido = false ");
        ResultSet rs = Conexao.executeQuery(st, buf);
        // An aggregate without GROUP BY returns one row, so the 0.0 branch only covers an empty
        // result.
        return rs.next() ? rs.getDouble(1) : 0.0;
    }
    // </editor-fold>

    /**
     * Método para retornar o código do módulo de acesso ao visualizar o
     * relatório
     *
     * @return código do módulo de acesso
     */
    public static long getModuloAcesso(int tipo) {
        // Each mode has a fixed code, and any tipo other than TIPO_REQUISICOES gets the alteration
        // code. The constructor uses it as the access module, and the print routine uses it as the
        // rel_codigo of the layout.
        if (tipo == TIPO_REQUISICOES) {
            return Long.parseLong("0823300100");
        } else {
            return Long.parseLong("0880102200");
        }
    }

    /**
     * Método para retornar o código do módulo do configurador
     *
     * @return código do módulo do configurador
     */
    public static long getModuloConfigurar(int tipo) {
        // Configurator codes, chosen by mode in the same way as getModuloAcesso.
        if (tipo == TIPO_REQUISICOES) {
            return Long.parseLong("0823300101");
        } else {
            return Long.parseLong("0880102201");
        }
    }

    /**
     * Counts the requisicaolog entries of one requisition with rlo_tipo 'A'. The branch and
     * requisition codes are appended unquoted.
     */
    public static int getQuantidadeAlteracoesRequisicao(java.sql.Statement st, String filial, String requisicao) throws java.sql.SQLException {
        int retorno = 0;
        StringBuilder bui = new StringBuilder();
        bui.append("select count(req_codigo) from requisicaolog ");
        bui.append("where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(requisicao);
        bui.append(" and rlo_tipo = '").append("A").append("'");
        ResultSet rs = null;
        // The result set is closed in finally even when reading fails. The statement belongs to
        // the caller and stays open.
        try {
            rs = st.executeQuery(bui.toString());
            // COUNT always yields one row, so the 0 default only covers an unexpected empty
            // result.
            retorno = rs.next() ? rs.getInt(1) : 0;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return retorno;
    }

    /**
     * Same count as getQuantidadeAlteracoesRequisicao, but for entries with rlo_tipo 'C'.
     */
    public static int getQuantidadeAlteracoesRequisicaoComConferencia(java.sql.Statement st, String filial, String requisicao) throws java.sql.SQLException {
        int retorno = 0;
        StringBuilder bui = new StringBuilder();
        bui.append("select count(req_codigo) from requisicaolog ");
        bui.append("where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(requisicao);
        // The only difference from the count above is this rlo_tipo literal.
        bui.append(" and rlo_tipo = '").append("C").append("'");
        ResultSet rs = null;
        try {
            rs = st.executeQuery(bui.toString());
            retorno = rs.next() ? rs.getInt(1) : 0;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return retorno;
    }
}
