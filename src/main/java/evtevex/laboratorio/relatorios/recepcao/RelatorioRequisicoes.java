/*
 * Builds, runs and shows the reception requisition reports: one window class serves nineteen
 * report types chosen by an integer. The constructor adds the filter widgets the type needs and
 * restores that type's last saved filter. The print button reads the widgets, clears the static
 * time totals and calls gerarRelatorioRequisicoes. That method first calls getSelect, which builds
 * the FROM, WHERE and ORDER BY text and the map from layout field name to SQL expression. It then
 * calls imprimirRelatorio, which selects the fields the layout uses, turns the rows into a grid
 * model, adds totals and averages, shows or exports the report and saves the filter. Much of this
 * state is static and shared between those calls.
 */
package evtevex.laboratorio.relatorios.recepcao;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import java.util.HashMap;
import java.util.Map;

import org.postgresql.util.PGInterval;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.comum.Acesso;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.util.logger.ErrorLogger;
import java.awt.Cursor;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.JPanel;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.service.resultados.RequisicaoPaginasImpressasService;
import evtevex.util.DBUtil;
import evtevex.util.ModeloGridTable;
import java.awt.Component;
import java.math.BigDecimal;
import java.sql.ResultSet;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.pagina.Pagina;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reception requisition report: constants, filter keys, option lists and
 * static counters of the report.
 */
public class RelatorioRequisicoes extends FrmRelPadrao implements
        ImprimirRelatorioListener {

    /**
     * Keys under which each filter value is written into, and read back from, the saved filter
     * text of a report. carregarFiltros and imprimirRelatorio use the same strings as literals, so
     * a key changed on one side must also change on the other, or the saved value is no longer
     * restored.
     */
    private static final String PARAMETRO_MEDICO = "medico";
    private static final String PARAMETRO_PACIENTE = "paciente";
    private static final String PARAMETRO_URGENTE = "urgente";
    private static final String PARAMETRO_CONSIDERAR_RESPOSTAS = "considerarRespostas";
    private static final String PARAMETRO_EXAMES_MESMA_SITUACAO = "examesMesmaSituacao";
    private static final String PARAMETRO_NAO_TRIADAS = "naoTriadas";
    private static final String PARAMETRO_VIP = "vip";
    private static final String PARAMETRO_AVISAR_PACIENTE = "avisarPaciente";
    private static final String PARAMETRO_SITUACAO_REQUISICAO = "situacaoExame";
    private static final String PARAMETRO_DATA = "data";
    private static final String PARAMETRO_PACIENTES = "pacientes";
    private static final String PARAMETRO_INTERVALO_HORA = "intervaloHora";
    private static final String PARAMETRO_DEVE_GUIA = "deveGuia";
    private static final String PARAMETRO_SIT_PGTO = "sitPgto";
    private static final String PARAMETRO_ORDEM = "ordem";
    private static final String PARAMETRO_CAMPO_DATA = "campoData";
    private static final String PARAMETRO_HORA_FINAL = "horafinal";
    private static final String PARAMETRO_HORA_INICIAL = "horainicial";
    private static final String PARAMETRO_DATA_FINAL = "datafinal";
    private static final String PARAMETRO_DATA_INICIAL = "datainicial";
    private static final String PARAMETRO_UNIDADE_SAUDE = "unidadeSaude";
    private static final String PARAMETRO_SITUACAO = "situacao";
    private static final String PARAMETRO_SETORES = "setores";
    private static final String PARAMETRO_EXAME = "exame";
    private static final String PARAMETRO_MEDICOS = "medicos";
    private static final String PARAMETRO_CONVENIO = "convenio";
    private static final String PARAMETRO_COLETA = "coleta";
    private static final String PARAMETRO_DESTINO = "destino";
    private static final String PARAMETRO_USUARIO = "usuario";
    private static final String PARAMETRO_ESTACOES = "estacoes";
    private static final String PARAMETRO_FILIAL = "filial";
    /**
     * Holds the same text as the "Coleta" option of the date-field combos, the label that
     * getSelect compares the chosen date field against.
     */
    private static final String PARAMETRO_DATA_COLETA = "Coleta";
    private static final String PARAMETRO_SEXO = "sexo";
    /**
     * Same text as FILTRO_REQUI_INTERFACEAMENTO, so for this filter the saved key and the widget
     * key are one string.
     */
    private static final String PARAMETRO_REQUI_INTERFACEAMENTO = "requisicoesInterfaceamento";
    private static final String PARAMETRO_REQUISICAO_TAXAS = "requisicaoTaxas";
    private static final String PARAMETRO_RESULTADO_CRITICO = "resultadoCritico";
    private static final String PARAMETRO_APENAS_LOTE_EXTERNO = "apenasLoteExterno";

    /**
     * Full map from layout field name to SQL expression. At the end of its field section getSelect
     * replaces it with the very map it has just built. imprimirRelatorio hands it to
     * Relatorio.getCamposBancoLayout, so getSelect must run before imprimirRelatorio for the map
     * to match the query being run.
     */
    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<>();

    /**
     * FROM, WHERE and ORDER BY text returned by getSelect. imprimirRelatorio stores it here and
     * appends it right after the select list; the text starts with " from", so no separator is
     * needed.
     */
    private static String LIGACOES = "";
    /**
     * Field map of the run in progress. getSelect fills it with every available field.
     * imprimirRelatorio then replaces it with the map from Relatorio.getCamposBancoLayout, and the
     * keys of that map become the column names read from the ResultSet and the columns of the grid
     * model.
     */
    private static HashMap<String, String> camposUtilizados = new HashMap<>();
    /**
     * Labels of the Ordem combo. getSelect matches the chosen label against these entries by
     * position: 0 is code, 1 date, 2 patient name, 3 insurer, 4 doctor, 5 station, 6 user, 7
     * sector, 8 filial, 9 station plus user, 10 patient code, 11 requisition plus exam order.
     * Inserting or reordering a label changes the ORDER BY that option produces. Each constructor
     * rebuilds the array, and type 3 gets a thirteenth label.
     */
    private static String[] ordem = new String[]{
            "Código",
            "Data + Hora",
            "Nome Paciente",
            "Convênio",
            "Médico",
            "Estação",
            "Usuário",
            "Setor",
            "Filial + Requisição",
            "Estação + Usuário",
            "Cod.Paciente",
            "Req. + Adição"
    };

    /**
     * Options of the Campo Data combo on types 12 and 6. When the chosen text equals "Coleta",
     * getSelect filters those two types on b.exr_datamaterial; otherwise it uses the date and hour
     * columns the service returns for the report type.
     */
    private static final String[] campoData = new String[]{
            "Requisição",
            "Coleta"
    };

    /**
     * Options of the Situação combo on types 1, 9 and 16. Index 0 means no situation filter and
     * index 1 is the blank situation. getSelect compares the chosen label with entries 2 to 11 and
     * turns them into the codes T, F, R, L, C, O, I, E, A and P; any other label becomes N. Keep
     * the codes of the Tipos.tipoSituacaoExame calls in the same order as that mapping.
     */
    private static final String situacao[] = new String[]{
            "Todas",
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
            Tipos.tipoSituacaoExame("P"),
            Tipos.tipoSituacaoExame("N")
    };

    /**
     * Payment-situation options. Their index, read with getFiltroComboIndice, becomes the
     * situacaoPagamento that getSelect tests: 0 adds nothing, 1 requires nothing paid, 2 a partial
     * payment, and 3 a paid amount at least equal to the total, as in TIPO_PGTO_*.
     */
    private static final String situacaoPago[] = new String[]{
            "Todas",
            "Em aberto",
            "Pago parcial",
            "Pago Total"
    };

    /**
     * Print-date options of type 8. The chosen index is saved under the key "data" and restored by
     * index. It is passed to the service to pick the date and hour columns. In getSelect only
     * index 0 also limits the exam situation to I. imprimirRelatorio shows the label at that index
     * in the report filters.
     */
    private static final String filtrarPorData[] = new String[]{
            "Imp. Laudo",
            "Imp. Mapa",
            "Imp. Etq. Coleta",
            "Imp. Etq. Triagem"
    };

    /**
     * Exam date columns parallel to filtrarPorData and TIPO_DATA_*: entry n holds the date of the
     * print kind labelled at index n. getCampoImpressoPor reads this array.
     */
    private static final String dataImpresso[] = new String[]{
            "b.exr_dataimpresso",
            "b.exr_datamapa",
            "b.exr_dataetqcoleta",
            "b.exr_dataetqtriagem"
    };

    /**
     * Sex options. getSelect adds no sex condition for "Ambos" or an empty text; any other label
     * is turned into a code with Tipos.tipoSexoPorDescricao.
     */
    private static final String filtrosexo[] = new String[]{
            "Ambos",
            "Masculino",
            "Feminino"
    };

    /**
     * The same two labels as campoData in the opposite order, used on type 4 so that index 0, the
     * default, is "Coleta". For types 4 and 6 the chosen text is passed to
     * service.setComboCampoData before the query is built.
     */
    private static final String campoDataTipoExames[] = new String[]{
            "Coleta",
            "Requisição"
    };

    /**
     * Indexes into filtrarPorData and dataImpresso.
     */
    public static final int TIPO_DATA_LAUDO = 0;
    public static final int TIPO_DATA_MAPA = 1;
    public static final int TIPO_DATA_ETQ_COL = 2;
    public static final int TIPO_DATA_ETQ_TRI = 3;

    /**
     * Values of the payment-situation index; getSelect tests them as the literals 0 to 3.
     */
    public static final int TIPO_PGTO_TODAS = 0;
    public static final int TIPO_PGTO_ABERTAS = 1;
    public static final int TIPO_PGTO_PAGO_PARCIAL = 2;
    public static final int TIPO_PGTO_PAGO_TOTAL = 3;

    //Chaves dos filtros
    private static final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Widget keys of the filters. The constructor, adicionarFiltrosCheckTipoRelatorio,
     * carregarFiltros and imprimirPressionado all use the same strings as literals, so a constant
     * and its literal must stay equal for a restored or read value to reach the right widget.
     */
    private static final String FILTRO_ESTACAO = "filtroEstacao";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_MEDICO = "filtroMedico";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_EXAME = "filtroExame";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_CAMPODATA = "campoDataRelatorio";
    /**
     * These two widget keys have the same text as their saved-filter keys, so carregarFiltros
     * passes the same string twice when restoring them.
     */
    private static final String FILTRO_DEVE_GUIA = "deveGuia";
    private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
    private static final String FILTRO_SITUACAO_REQUISICAO = "filtroSituacaoRequisicao";
    private static final String FILTRO_SOMENTE_NAO_TRIADAS = "filtroSomenteNaoTriadas";
    private static final String FILTRO_SITUACAO_PAGO = "filtroSituacaoPago";
    private static final String FILTRO_VIP = "filtroVIP";
    private static final String FILTRO_POR_DATA = "filtroPorData";
    private static final String FILTRO_EXAME_AVISAR_PACIENTE = "filtroExameAvisarPaciente";
    private static final String FILTRO_TODOS_EXAMES_MESMA_SITUACAO = "filtroTodosExamesMesmaSituacao";
    private static final String FILTRO_URGENTE = "filtroUrgente";
    private static final String FILTRO_CONSIDERAR_RESPOSTAS = "filtroConsiderarRespostas";
    /**
     * Check box shown only on type 1. When ticked, getSelect keeps only requisitions with at least
     * one non-null rtx_valor in requisicaotaxa for the same filial and requisition.
     */
    public static final String FILTRO_REQUISICAO_TAXAS = "filtroRequisicaoTaxas";
    /**
     * Check box hidden on types 2, 3, 11, 12, 15 and 19. When ticked, getSelect keeps only exams
     * whose exr_dataresultadocritico is set. For the same six types getSelect does not map the
     * resultadoCritico field, and the value is neither restored nor saved.
     */
    public static final String FILTRO_RESULTADO_CRITICO = "filtroResultadosCriticos";
    private static final String FILTRO_UNIDADE_SAUDE = "filtroUnidadeSaude";

    public static final String PARAMETROS_RELATORIO_EXAMES_REALIZADOS = "RelatorioExamesRealizadosSocilitados.ultimoFiltro";

    /**
     * Hospital location filters, added and applied only on type 16. getSelect matches the ala by
     * code list and matches quarto, leito and prontuário with ilike, which ignores case and treats
     * a typed % as a wildcard. These values are shown in the report filters but are not written
     * into the saved filter text.
     */
    private static final String FILTRO_ALA = "filtroAla";
    private static final String FILTRO_QUARTO = "filtroQuarto";
    private static final String FILTRO_LEITO = "filtroLeito";
    private static final String FILTRO_PRONTUARIO = "filtroProntuario";
    private static final String FILTRO_SEXO = "filtroSexo";
    /**
     * Same text as the saved-filter keys "requisicoesInterfaceamento" and "apenasLoteExterno", so
     * each check box is stored under its own widget name.
     */
    private static final String FILTRO_REQUI_INTERFACEAMENTO = "requisicoesInterfaceamento";
    private static final String FILTRO_APENAS_LOTE_EXTERNO = "apenasLoteExterno";

    /**
     * Maps report type to the user-parameter name under which the last filter of that type is
     * saved. Every constructor fills it through listaParametros. imprimirRelatorio saves only when
     * the map holds the type and the run is not for the web.
     */
    private static Map<Integer, String> listaUltimoFiltro = new HashMap<>();

    //Tipos de relatório
    public static final int TIPO_ABERTAS = 1;
    /**
     * Report type codes. Most of the class tests the bare numbers rather than these names, so the
     * numbers themselves are the contract: the title, the filters shown, the saved-filter key, the
     * extra fields, the situation condition and the ordering all branch on them.
     */
    public static final int TIPO_A_COLETAR = 2;
    public static final int TIPO_SEM_MATERIAL = 3;
    public static final int TIPO_COLETADAS = 4;
    public static final int TIPO_ENTREGUES = 5;
    public static final int TIPO_AGRUPADO_MEDICO = 6;
    public static final int TIPO_AGRUPADO_CONVENIO = 7;
    public static final int TIPO_IMPRESSAS = 8;
    public static final int TIPO_AVISAR_PACIENTE = 9;
    public static final int TIPO_AGRUPADO_USUARIO = 10;
    public static final int TIPO_RECOLETA = 11;
    public static final int TIPO_NAO_TRIADOS = 12;
    public static final int TIPO_AGRUPADO_PACIENTE = 13;
    public static final int TIPO_REPETICAO = 14;
    public static final int TIPO_EXCLUIDAS = 15;
    public static final int TIPO_AUDITORIA_DE_PRODUCAO = 16;
    public static final int TIPO_CONFERIR_DIGITADA = 17;
    public static final int TIPO_CONFERIDA = 18;
    public static final int TIPO_TRANSPORTE = 19;

    /**
     * Permission codes checked with Acesso.getAcesso. Without the matching permission, type 1
     * hides the station, user, destination or collection filter; every other type always shows
     * them. Without the station or user permission and with nothing chosen, getSelect also limits
     * types 1 and 16 to the current station or login.
     */
    public static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
    private static final long ACESSO_FILTRARCOLETA = Long.parseLong("0821100103");
    private static final long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
    public static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

    /**
     * Report type of the run in progress, shared by every window and by the static methods. The
     * constructor, imprimirPressionado, imprimirRelatorio and getSelect all overwrite it. Later
     * code in getSelect and imprimirRelatorio reads this static rather than its own parameter, so
     * it must hold the type being generated.
     */
    private static int tipoRelatorio = TIPO_ABERTAS;

    /**
     * Report type of this window, kept apart from the shared static value.
     */
    private final int tipoRelatorioTela;

    /**
     * Running totals of the per-exam intervals for the whole run, null until somaIntervalos adds
     * the first one. imprimirRelatorio adds a row's interval only when the matching event date
     * exists. After all rows are read, it writes each sum and its average into every row. Being
     * static, they hold one run's totals; imprimirPressionado clears them before each run.
     */
    private static PGInterval somaTempoTotalAteColetaExame = null;
    private static PGInterval somaTempoTotalAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalAteConferenciaExame = null;
    private static PGInterval somaTempoTotalAteImpressaoExame = null;
    private static PGInterval somaTempoTotalAteEntregaExame = null;

    /**
     * Same totals, measured from the collection date instead of the exam insertion date.
     */
    private static PGInterval somaTempoTotalColetaAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalColetaAteConferenciaExame = null;
    private static PGInterval somaTempoTotalColetaAteImpressaoExame = null;
    private static PGInterval somaTempoTotalColetaAteEntregaExame = null;

    /**
     * Totals for type 16 only: from the arrival ticket to the counter call, and from the arrival
     * ticket to the saving of the requisition.
     */
    private static PGInterval somaTempoTotalAteChamadaGuiche = null;
    private static PGInterval somaTempoTotalAteGravacaoRequisicao = null;

    /**
     * Type 16 totals measured from the arrival ticket to each exam event.
     */
    private static PGInterval somaTempoTotalChegadaAteColetaExame = null;
    private static PGInterval somaTempoTotalChegadaAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalChegadaAteConferenciaExame = null;
    private static PGInterval somaTempoTotalChegadaAteEntregaExame = null;
    private static PGInterval somaTempoTotalChegadaAteImpressaoExame = null;

    /**
     * Running sums for one requisition only. Each is reset to null when a new requisition code
     * first contributes, and its current value is stored per requisition code in a map. The
     * per-requisition average columns read that map.
     */
    private static PGInterval mediaTempoTotalColetaAteImpressaoExameRequisicao = null;
    private static PGInterval mediaTempoTotalColetaAteConferenciaExameRequisicao = null;

    /**
     * Number of intervals added to the matching sum. Each average combines a sum with its count,
     * so an interval skipped because of a missing date changes neither of them.
     */
    private static int qtdeColetaExame = 0;
    private static int qtdeDigitacaoExame = 0;
    private static int qtdeConferenciaExame = 0;
    private static int qtdeImpressaoExame = 0;
    private static int qtdeEntregaExame = 0;

    /**
     * Counts for the collection-based sums, raised together with them.
     */
    private static int qtdeColetaDigitacaoExame = 0;
    private static int qtdeColetaConferenciaExame = 0;
    private static int qtdeColetaImpressaoExame = 0;
    private static int qtdeColetaEntregaExame = 0;

    /**
     * Counts for the type 16 counter-call and requisition-saving sums.
     */
    private static int qtdeTempoTotalAteChamadaGuiche = 0;
    private static int qtdeTempoTotalAteGravacaoRequisicao = 0;

    /**
     * Counts for the type 16 arrival-based sums.
     */
    private static int qtdeTempoTotalChegadaAteColetaExame = 0;
    private static int qtdeTempoTotalChegadaAteDigitacaoExame = 0;
    private static int qtdeTempoTotalChegadaAteConferenciaExame = 0;
    private static int qtdeTempoTotalChegadaAteEntregaExame = 0;
    private static int qtdeTempoTotalChegadaAteImpressaoExame = 0;

    /**
     * Static so the static generation methods can reach it. Each constructor replaces it, and
     * imprimirRelatorio creates one when none exists yet, as on the web path.
     */
    private static RelatorioRequisicoesService service;


    /**
     * Layout field names offered to the configurator for every type, appended after the filial
     * fields of Constantes.CAMPOS_FILIAL. A name gets a value only if getSelect maps it to an SQL
     * expression and the layout uses it. Names that imprimirRelatorio handles itself, such as the
     * totals, the per-requisition averages and the taxes detail, are selected as empty text and
     * filled in Java.
     */
    public static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
        "guiaExameRequisicao",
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
        "codigoIPMRequisicao",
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
        "dataRecebeuGuiaRequisicao",
        "dataGuiaConferidaRequisicao",
        "dataRecebimentoProdutoRequisicao",
        "horaRecebimentoProdutoRequisicao",
        "validadeCarteiraRequisicao",
        "validadeGuiaRepasseRequisicao",
        "validadeCarteiraRepasseRequisicao",
        "dataRecebeuGuiaRepasseRequisicao",
        "situacaoExameRequisicao",
        "entregueParaExameRequisicao",
        "dataAssinaturaExameRequisicao",
        "dataDigitacaoExameRequisicao",
        "dataColetaExameRequisicao",
        "dataEntregueExameRequisicao",
        "dataImpressaoExameRequisicao",
        "dataFaturaExameRequisicao",
        "valorTotalExameRequisicao",
        "prontuarioRequisicao",
        "valorFaturarExameRequisicao",
        "complementoDestinoRequisicao",
        "descricaoMotivoRecoleta",
        "motivoRecoletaExameRequisicao",
        "justificativaMotivoRecoleta",
        "codigoMotivoRecoleta",
        "dataRecoletaExameRequisicao",
        "codigoUsuarioRecoleta",
        "nomeUsuarioRecoleta",
        "dataRepeticaoExameRequisicao",
        "codigoUsuarioRepeticao",
        "nomeUsuarioRepeticao",
        "valorExameExameRequisicao",
        "valorCHExameExameRequisicao",
        "materialExternoExameRequisicao",
        "valorCHExameTabelaPreco",
        "percentualCBHPMExameTabelaPreco",
        "porteCBHPMExameTabelaPreco",
        "codigoAMBExameTabelaPreco",
        "dataEntregaExameRequisicao",
        "interfaceadoExameRequisicao",
        "loteReagenteExameRequisicao",
        "tipoUltimoPagamentoRequisicao",
        "observacaoPrazoCarenciaExameRequisicao",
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
        "urgenteExameRequisicao",
        "dataEtiquetaTriagemExameRequisicao",
        "naoFaturarExameRequisicao",
        "quartoRequisicao",
        "leitoRequisicao",
        "codigoAla",
        "descricaoAla",
        "codigosMultiGuias",
        "codigoPaciente",
        "dataTriagemExameRequisicao",
        "dataEtqColetaExameRequisicao",
        "tempoDiureseExameRequisicao",
        "dataLoteExternoExameRequisicao",
        "dataMaterialSetorExameRequisicao",
        "dataExcluidoExameRequisicao",
        "dataGuiaExameRequisicao",
        "validadeGuiaExameRequisicao",
        "dataFaturaRepasseExameRequisicao",
        "nomePaciente",
        "nomeSocialPaciente",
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
        "codigoUsuarioMapa",
        "nomeUsuarioMapa",
        "codigoUsuarioCortesia",
        "nomeUsuarioCortesia",
        "codigoExame",
        "descricaoExame",
        "sexoExame",
        "horaEntradaExame",
        "horaSaidaExame",
        "textoFiltroExame",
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
        "medicamentosRequisicao",
        "avisarPacienteExameRequisicao",
        "valorCHExameExameRequisicaoOriginal",
        "valorCHExameRequisicaoOriginal",
        "codigoFilialCodigoRequisicao",
        "numeroEnderecoPaciente",
        "numeroEnderecoCobrancaPaciente",
        "numeroEnderecoConvenio",
        "numeroEnderecoCobrancaConvenio",
        "numeroEnderecoResponsavelRequisicao",
        "numeroEnderecoMedico",
        "tipoLogradouroPaciente",
        "tipoLogradouroCobrancaPaciente",
        "tipoLogradouroConvenio",
        "tipoLogradouroResponsavelRequisicao",
        "tipoLogradouroMedico",
        "tipoLogradouroCobrancaConvenio",
        "cartaoSUSRequisicao",
        "cartaoSUSPaciente",
        "usuariosColetasAnterioresExame",
        "periodoGestacionalRequisicao",
        "requisicaoInterfaceamento",
        "mediaTempoTotalColetaAteImpressaoExameRequisicao",
        "detalhamentoTaxasRequisicao",
        "codigoSituacao",
        "descricaoSituacao",
        "comissaoMedicoConvenio",
        "perguntasRequisicao",
        "passaportePaciente",
        "resultadoCritico",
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
        "localColetaProdutoRequisicao",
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
        "fornecedorProdutoRequisicao",
        "descricaoEmbalagemProdutoRequisicao",
        "dataColetaProdutoRequisicao",
        "horaColetaProdutoRequisicao",
        "codigoProdutoAlimento",
        "descricaoProdutoAlimento",
        "codigoCategoriaProdutoAlimento",
        "descricaoCategoriaProdutoAlimento",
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
        "codigoUsuarioOrcamento",
        "nomeUsuarioOrcamento",
        "tempoTotalAteColetaExame",
        "tempoTotalAteDigitacaoExame",
        "tempoTotalAteConferenciaExame",
        "tempoTotalAteImpressaoExame",
        "tempoTotalAteEntregaExame",
        "tempoTotalColetaAteDigitacaoExame",
        "tempoTotalColetaAteConferenciaExame",
        "tempoTotalColetaAteImpressaoExame",
        "tempoTotalColetaAteEntregaExame",
        "tempoTotalColetaAteDigitacaoExameMinutos",
        "tempoTotalColetaAteConferenciaExameMinutos",
        "somaTempoTotalAteColetaExame",
        "somaTempoTotalAteDigitacaoExame",
        "somaTempoTotalAteConferenciaExame",
        "somaTempoTotalAteImpressaoExame",
        "somaTempoTotalAteEntregaExame",
        "somaTempoTotalColetaAteDigitacaoExame",
        "somaTempoTotalColetaAteConferenciaExame",
        "somaTempoTotalColetaAteImpressaoExame",
        "somaTempoTotalColetaAteEntregaExame",
        "mediaTempoTotalAteColetaExame",
        "mediaTempoTotalAteDigitacaoExame",
        "mediaTempoTotalAteConferenciaExame",
        "mediaTempoTotalAteImpressaoExame",
        "mediaTempoTotalAteEntregaExame",
        "mediaTempoTotalColetaAteDigitacaoExame",
        "mediaTempoTotalColetaAteConferenciaExame",
        "mediaTempoTotalColetaAteImpressaoExame",
        "mediaTempoTotalColetaAteEntregaExame",
        "totalTaxaRequisicao",
        "codigoUnidadeSaude",
        "descricaoUnidadeSaude",
        "quantidadeTotalRequisicao",
        "quantidadeTotalExame",
        "valorCustoSimplesExame",
        "codigoUsuarioAColetar",
        "nomeUsuarioAColetar",
        "codigoUsuarioExclusao",
        "nomeUsuarioExclusao",
        "codigoUsuarioTransporte",
        "nomeUsuarioTransporte",
        "valorCustoSimplesExameAtual"
    });


    /**
     * Extra names offered on type 16: minute versions of the intervals, arrival and call times,
     * and their sums and averages. getSelect maps the arrival-based ones only for type 16, and
     * imprimirRelatorio writes the sums and averages into every row after reading all rows.
     */
    public static final String[] camposAuditoriaProducao = new String[] {
            "tempoTotalAteDigitacaoExameMinutos",
            "tempoTotalAteColetaExameMinutos", "tempoTotalAteConferenciaExameMinutos", "tempoTotalAteImpressaoExameMinutos",
            "tempoTotalAteEntregaExameMinutos", "tempoTotalColetaAteImpressaoExameMinutos", "tempoTotalColetaAteEntregaExameMinutos", "somaTempoTotalAteColetaExameMinutos",
            "somaTempoTotalAteDigitacaoExameMinutos", "somaTempoTotalAteConferenciaExameMinutos", "somaTempoTotalAteImpressaoExameMinutos", "somaTempoTotalAteEntregaExameMinutos",
            "somaTempoTotalColetaAteDigitacaoExameMinutos", "somaTempoTotalColetaAteConferenciaExameMinutos", "somaTempoTotalColetaAteImpressaoExameMinutos", "somaTempoTotalColetaAteEntregaExameMinutos",
            "mediaTempoTotalAteColetaExameMinutos", "mediaTempoTotalAteDigitacaoExameMinutos", "mediaTempoTotalAteConferenciaExameMinutos", "mediaTempoTotalAteImpressaoExameMinutos",
            "mediaTempoTotalAteEntregaExameMinutos", "mediaTempoTotalColetaAteDigitacaoExameMinutos", "mediaTempoTotalColetaAteConferenciaExameMinutos", "mediaTempoTotalColetaAteImpressaoExameMinutos",
            "mediaTempoTotalColetaAteEntregaExameMinutos",
            "dataChegadaPaciente", "dataChamadaPaciente", "horaChegadaPaciente", "horaChamadaPaciente", "tempoTotalAteChamadaGuiche",
            "tempoTotalAteChamadaGuicheMinutos", "tempoTotalAteGravacaoRequisicao", "tempoTotalAteGravacaoRequisicaoMinutos", "tempoTotalChegadaAteColetaExame",
            "tempoTotalChegadaAteColetaExameMinutos", "tempoTotalChegadaAteDigitacaoExame", "tempoTotalChegadaAteDigitacaoExameMinutos", "tempoTotalChegadaAteConferenciaExame",
            "tempoTotalChegadaAteConferenciaExameMinutos", "tempoTotalChegadaAteEntregaExame", "tempoTotalChegadaAteEntregaExameMinutos", "tempoTotalChegadaAteImpressaoExame",
            "tempoTotalChegadaAteImpressaoExameMinutos", "somaTempoTotalAteChamadaGuiche", "somaTempoTotalAteChamadaGuicheMinutos", "somaTempoTotalAteGravacaoRequisicao",
            "somaTempoTotalAteGravacaoRequisicaoMinutos", "somaTempoTotalChegadaAteColetaExame", "somaTempoTotalChegadaAteColetaExameMinutos", "somaTempoTotalChegadaAteDigitacaoExame",
            "somaTempoTotalChegadaAteDigitacaoExameMinutos", "somaTempoTotalChegadaAteConferenciaExame", "somaTempoTotalChegadaAteConferenciaExameMinutos", "somaTempoTotalChegadaAteEntregaExame",
            "somaTempoTotalChegadaAteEntregaExameMinutos", "somaTempoTotalChegadaAteImpressaoExame", "somaTempoTotalChegadaAteImpressaoExameMinutos",
            "mediaTempoTotalAteChamadaGuiche", "mediaTempoTotalAteChamadaGuicheMinutos", "mediaTempoTotalAteGravacaoRequisicao", "mediaTempoTotalAteGravacaoRequisicaoMinutos",
            "mediaTempoTotalChegadaAteColetaExame", "mediaTempoTotalChegadaAteColetaExameMinutos", "mediaTempoTotalChegadaAteDigitacaoExame", "mediaTempoTotalChegadaAteDigitacaoExameMinutos",
            "mediaTempoTotalChegadaAteConferenciaExame", "mediaTempoTotalChegadaAteConferenciaExameMinutos", "mediaTempoTotalChegadaAteEntregaExame", "mediaTempoTotalChegadaAteEntregaExameMinutos",
            "mediaTempoTotalChegadaAteImpressaoExame", "mediaTempoTotalChegadaAteImpressaoExameMinutos", "mediaTempoTotalColetaAteConferenciaExameRequisicao"
    };

   
   /**
    * Field offered on type 8. imprimirRelatorio fills it per row with the page count from
    * RequisicaoPaginasImpressasService, called with the row's filial and requisition, the user
    * filter and the date range.
    */
   public static final String[] camposImpressao = {
    	"qtdePaginasImpressasRequisicao"
    };


   /**
    * Builds the filter window for report type tipoRel. listaParametros must fill the saved-filter
    * keys before the last filter is loaded at the end. Filters are added in display order. A
    * filter whose presence depends on the type or on a permission is added under the same
    * condition that carregarFiltros uses to restore it.
    */
   public RelatorioRequisicoes(int tipoRel) {
      // Each new window replaces the shared static service.
      service = new RelatorioRequisicoesService();
      setName("RelatorioRequisicoes");
      this.listaParametros();
      // Sets both the shared static and this window's own copy. imprimirPressionado restores the
      // static from the copy, because another window or a static call may have changed it in the
      // meantime.
      tipoRelatorio = tipoRel;
      this.tipoRelatorioTela = tipoRel;
      // Title, subtitle and picture of the header bar for each of the nineteen types; any other
      // value gets no header.
      if (tipoRelatorio == 1) {
         this.montaBarraDescricao("Relatório de requisições", "Listagem das requisições realizadas no período", "relatorios/rel_requisicao.jpg");
      } else if (tipoRelatorio == 2) {
         this.montaBarraDescricao("Relatório de requisições a coletar", "Listagem das requisições a serem coletadas no período", "relatorios/rel_req_acoletar.jpg");
      } else if (tipoRelatorio == 3) {
    	  this.montaBarraDescricao("Relatório de requisições sem material", "Listagem das requisições sem material coletado no período", "relatorios/rel_req_sem_material.jpg");
      } else if (tipoRelatorio == 4) {
    	  this.montaBarraDescricao("Relatório de requisições coletadas", "Listagem das requisições com material coletado no período", "relatorios/rel_req_coletadas.jpg");
      } else if (tipoRelatorio == 5) {
    	  this.montaBarraDescricao("Relatório de requisições entregues", "Listagem das requisições entregues no período", "relatorios/rel_req_entregues.jpg");
      } else if (tipoRelatorio == 8) {
    	  this.montaBarraDescricao("Relatório de requisições impressas", "Listagem das requisições impressas no período", "relatorios/rel_requisicao_impressa.jpg");
      } else if (tipoRelatorio == 6) {
    	  this.montaBarraDescricao("Relatório de requisições por médico", "Listagem das requisições realizadas no período agrupada por médicos", "relatorios/rel_req_medicos.jpg");
      } else if (tipoRelatorio == 7) {
    	  this.montaBarraDescricao("Relatório de requisições por convênio", "Listagem das requisições realizadas no período agrupada por convênios", "relatorios/rel_req_convenio.jpg");
      } else if (tipoRelatorio == 9) {
    	  this.montaBarraDescricao("Relatório de requisições para avisar", "Listagem das requisições marcadas para avisar o paciente", "relatorios/rel_requisicao_avisar.jpg");
      } else if (tipoRelatorio == 10) {
    	  this.montaBarraDescricao("Relatório de requisições por usuário", "Listagem das requisições realizadas no período agrupada por usuários", "relatorios/rel_req_usuario.jpg");
      } else if (tipoRelatorio == 11) {
    	  this.montaBarraDescricao("Relatório de requisições para recoleta", "Listagem das requisições com o material marcado para recoleta", "relatorios/rel_recoleta.jpg");
      } else if (tipoRelatorio == 14) {
    	  this.montaBarraDescricao("Relatório de requisições em repetição", "Listagem das requisições com o exame marcado para repetição", "relatorios/rel_repeticao.jpg");
      } else if (tipoRelatorio == 12) {
    	  this.montaBarraDescricao("Relatório de requisições para triagem", "Listagem das requisições com os exames ainda não triados", "relatorios/rel_triagem_req_nao_triadas.jpg");
      } else if (tipoRelatorio == 13) {
    	  this.montaBarraDescricao("Relatório de requisições por paciente", "Listagem das requisições realizadas no período agrupada por pacientes", "relatorios/rel_recep_req_por_paciente.jpg");
      } else if (tipoRelatorio == 16) {
    	  this.montaBarraDescricao("Relatório de auditoria de produção", "Listagem das requisições para auditoria de produção", "relatorios/rel_auditoria_producao.jpg");
      } else if (tipoRelatorio == 15) {
    	  this.montaBarraDescricao("Relatório de requisições excluídas", "Listagem das requisições excluídas no período", "relatorios/rel_req_excluida.jpg");
      } else if (tipoRelatorio == 17) {
    	  this.montaBarraDescricao("Relatório de requisições para conferir", "Listagem das requisições para conferir no período", "relatorios/rel_req_conferir.jpg");
      } else if (tipoRelatorio == 18) {
    	  this.montaBarraDescricao("Relatório de requisições conferidas", "Listagem das requisições conferidas no período", "relatorios/rel_req_conferida.jpg");
      } else if (tipoRelatorio == 19) {
    	  this.montaBarraDescricao("Relatório de requisições em transporte", "Listagem das requisições com exames em transporte", "relatorios/rel_requisicao_transporte.jpg");
      }
      // This window is its own print listener, so pressing print calls imprimirPressionado.
      this.adicionaRelatorioListener(this);
      /* Filtros da Query*/
      this.adicionaItemFiltro("filtroFilial", "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      // On type 1 the station filter appears only with the ACESSO_FILTRARESTACAO permission; every
      // other type always shows it. When no station is chosen and the permission is missing,
      // getSelect limits types 1 and 16 to the current station.
      if (Acesso.getAcesso(ACESSO_FILTRARESTACAO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         this.adicionaItemFiltro("filtroEstacao", "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARUSUARIO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         // Lists only active users. The same permission rule as the station filter applies, with
         // the current login as the fallback in getSelect.
         this.adicionaItemFiltro("filtroUsuario", "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARDESTINO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         // Destination, collection, insurer, doctor, exam, sector, situation and health-unit lists
         // show only rows of the default filial, whose code is concatenated into each condition
         // text.
         this.adicionaItemFiltro("filtroDestino", "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARCOLETA) || RelatorioRequisicoes.tipoRelatorio != 1) {
         this.adicionaItemFiltro("filtroColeta", "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      // Selected insurer codes go into getSelect unquoted, as a list for a.con_codigo.
      this.adicionaItemFiltro("filtroConvenio", "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
      // Doctor filter with four columns. A doctor is identified by conselho, crm and uf, which
      // imprimirPressionado reads as columns 0, 1 and 2, getSelect compares by index, and
      // imprimirRelatorio saves as one <medico> entry per row.
      this.adicionaItemFiltroAvancado("filtroMedico", "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Cons.", "Código", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
      this.adicionaItemFiltro("filtroExame", "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      this.adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      // The requisition situation list (table situacao, compared with a.sit_codigo) is left out on
      // type 8, and carregarFiltros skips it under the same test.
      if(tipoRelatorio != 8){
    	  this.adicionaItemFiltro("filtroSituacaoRequisicao", "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      // Health-unit codes are quoted and compared with a.uns_codigo in getSelect.
      this.adicionaItemFiltro("filtroUnidadeSaude", "Unidade de Saúde", "unidadesaude", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"uns_codigo", "uns_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      /* Interação de Parametros de Filtros*/
      if (tipoRelatorio == 12 || tipoRelatorio == 6) {
         // Types 12 and 6 get the Requisição/Coleta choice; choosing Coleta makes getSelect filter
         // on the exam collection timestamp.
         this.adicionaFiltroCombo("campoDataRelatorio", "Campo Data:", campoData, 0);
      } 
      if(tipoRelatorio == 13){
	      // A filial of type A or V gets a two-column patient list; others also show the social
	      // name. carregarFiltros restores patients only for the three-column list. Only type 13
	      // reads this filter, and getSelect restricts a.pac_codigo to the chosen codes.
	      if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
	          this.adicionaItemFiltroAvancado("filtroPaciente", "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, false, new int[]{70, 0});
	      }else{
	    	  this.adicionaItemFiltroAvancado("filtroPaciente", "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
	      }
		  
      }
      
      if(tipoRelatorio == 16){
    	  // Hospital location filters of type 16, applied by getSelect only for that type.
    	  this.adicionaItemFiltro("filtroAla", "Ala", "alahospital", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ala_codigo", "ala_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    	  this.adicionaFiltroTexto("filtroQuarto", "Quarto:", 5);
    	  this.adicionaFiltroTexto("filtroLeito", "Leito:", 5);
    	  this.adicionaFiltroTexto("filtroProntuario", "Prontuário:", 120);
      }
      if(tipoRelatorio == 8){
    	  // Print-date choice of type 8, read by index in imprimirPressionado.
    	  this.adicionaFiltroCombo("filtroPorData", "Data:", filtrarPorData, 0);
      }
      if(tipoRelatorio == 4){
    	  // Type 4 uses the same widget key campoDataRelatorio with the reversed list. Types 4, 6
    	  // and 12 are distinct, so a window never gets two combos with this key.
    	  this.adicionaFiltroCombo("campoDataRelatorio", "Campo Data:", campoDataTipoExames, 0);
      }
      // Every type gets the date and hour filters. With Intervalo de Hora ticked,
      // imprimirPressionado requires all four and getSelect compares one combined timestamp.
      // Otherwise getSelect applies separately each bound that Funcoes.verificaData or
      // verificaHora accepts.
      this.adicionaFiltroData("filtroDataInicial", "Data inicial:");
      this.adicionaFiltroData("filtroDataFinal", "Data final:");
      this.adicionaFiltroHora("filtroHoraInicial", "Hora inicial:");
      this.adicionaFiltroHora("filtroHoraFinal", "Hora final:");
      // The situation combo exists only on types 1, 9 and 16, the types whose saved filter carries
      // "situacao".
      if (tipoRelatorio == 1 || tipoRelatorio == 9 || tipoRelatorio == 16) {
         this.adicionaFiltroCombo("filtroSituacao", "Situação:", situacao, 0);
      }
      // Rebuilds the labels, so a window built after a type 3 window gets the original twelve;
      // type 3 then adds "Usuário abertura".
      ordem = new String[]{"Código", "Data + Hora", "Nome Paciente", "Convênio", "Médico", "Estação", "Usuário", "Setor", "Filial + Requisição", "Estação + Usuário", "Cod.Paciente", "Req. + Adição"};
      if(tipoRelatorio == 3 && ordem.length < 13){
    	  ordem = ArraysUtil.concatenar(ordem, new String[] {"Usuário abertura"});
      }
      // Type 1 starts on the last label, "Req. + Adição", which getSelect orders by requisition
      // and then exam order; every other type starts on "Código".
      this.adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, RelatorioRequisicoes.tipoRelatorio == 1 ? ordem.length - 1 : 0);
      // The payment-situation combo is read both by index, which filters, and by text, which is
      // saved.
      this.adicionaFiltroCombo("filtroSituacaoPago", "Sit. pgtos:", situacaoPago, 0);
      this.adicionaFiltroCombo("filtroSexo", "Sexo", filtrosexo, 0);
      // Check boxes go after the combos so they appear below them.
      adicionarFiltrosCheckTipoRelatorio(tipoRel);
      // The service chooses, for the type, the configurator module and the access module of this
      // window.
      setModuloConfigurar(RelatorioRequisicoesService.getModuloConfigurar(tipoRelatorio));
      setModuloAcesso(RelatorioRequisicoesService.getModuloAcesso(tipoRelatorio));
      
      // Field names offered to the configurator. Type 16 adds the audit fields, type 8 the page
      // count, and type 1 the change reason, the incorrect-collection data and the per-requisition
      // conferência average.
      String[] camposFinal = campos;
      // Only one of these type branches can apply, since each tests a different type.
      if(tipoRelatorio == 16){
    	  camposFinal = ArraysUtil.concatenar(campos, camposAuditoriaProducao);
      }
      if(tipoRelatorio == 8){
    	  camposFinal = ArraysUtil.concatenar(campos, camposImpressao);
      }
      if(tipoRelatorio == 1){
    	  camposFinal = ArraysUtil.concatenar(campos, new String[] {"motivoJustificativa", "motivoAlteracao"
        , "mediaTempoTotalColetaAteConferenciaExameRequisicao", "coletaIncorreta", "motivoColetaIncorreta"
        , "usuarioColetaIncorreta"});
      }
      // For a filial of type V the list becomes campos plus the species, breed and coat names.
      // imprimirRelatorio looks up the species and breed descriptions per row for that filial
      // type.
      if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
    	  camposFinal = ArraysUtil.concatenar(campos, new String[] {
        		"codigoEspecie",
                "descricaoEspecie",
                "codigoRaca",
                "descricaoRaca",
                "pelagem"});
      }
      // Question fields set up for the default filial are appended, so a layout can show the
      // answers that imprimirRelatorio copies when Considerar resposta is ticked.
      String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
      if(perguntasFilial.length > 0){
    	  camposFinal = ArraysUtil.concatenar(camposFinal, perguntasFilial);
      }
      // The configurator offers exactly this list.
      setCamposConfigurador(camposFinal);
      
      // Restores the last filter saved for this type; ParametrosUsuarios returns it under the name
      // from listaUltimoFiltro, and an empty value leaves every widget at its default.
      String parametros = ParametrosUsuarios.getValor(listaUltimoFiltro.get(tipoRelatorio));
      if(!Funcoes.textoVazio(parametros)){
    	  carregarFiltros(parametros);
      }
   }

   
   /**
    * Adds the check boxes for the given type. Each condition matches the one carregarFiltros uses
    * to restore the box. For the critical-result box, it also matches the types on which
    * imprimirRelatorio saves it and getSelect maps the field.
    */
   public void adicionarFiltrosCheckTipoRelatorio(int tipoRelatorio){
       if (tipoRelatorio == 9) {
          // Type 9 only: when ticked, getSelect also accepts exams with exr_avisarentrega set, not
          // only requisitions with req_avisarpaciente.
          this.adicionaFiltroCheck("filtroExameAvisarPaciente", "Mostrar exames para avisar", false);
       }
       // When ticked, getSelect keeps only requisitions with a.req_deveguia true.
       this.adicionaFiltroCheck("deveGuia", "Sem pedido/guia", false);
       // When ticked, the date and hour filters form one continuous timestamp range instead of
       // separate date and time-of-day bounds.
       this.adicionaFiltroCheck("intervaloHora", "Intervalo de Hora", false);
       if (RelatorioRequisicoes.tipoRelatorio == 4 || tipoRelatorio == 6) {
          // Types 4 and 6: keeps only exams with no exr_datatriagem. Type 12 always applies this
          // condition.
          this.adicionaFiltroCheck("filtroSomenteNaoTriadas", "Somente não triadas", false);
       }
       if(tipoRelatorio != 17 && tipoRelatorio != 18 && tipoRelatorio != 19){
	       // Not on types 17, 18 and 19. When ticked, imprimirRelatorio drops each row whose exam
	       // situation differs from any other exam of the same requisition.
	       this.adicionaFiltroCheck("filtroTodosExamesMesmaSituacao", "Exames mesma situação", false);
       }
       // Keeps rows whose requisition or exam is marked urgent.
       this.adicionaFiltroCheck("filtroUrgente", "Urgente", false);
       // When ticked, answers stored in req_perguntas are copied into the columns named after each
       // question.
       this.adicionaFiltroCheck("filtroConsiderarRespostas", "Considerar resposta", false);
       if (tipoRelatorio != 8) {
          // Not on type 8; keeps only patients with pac_vip true.
          this.adicionaFiltroCheck("filtroVIP", "Paciente VIP", false);
       }
       if (tipoRelatorio == 1) {
          // Only type 1 gets the taxes filter; imprimirRelatorio saves its value for every type,
          // but carregarFiltros restores it only here.
          this.adicionaFiltroCheck("filtroRequisicaoTaxas", "Requisições com Taxa(s)", false);
       }
       // Critical-result box, left out on the same six types for which getSelect maps no
       // resultadoCritico field.
       if (!(tipoRelatorio == 3 || tipoRelatorio == 11 || tipoRelatorio == 12 || tipoRelatorio == 15 || tipoRelatorio == 2 || tipoRelatorio == 19)) {
          this.adicionaFiltroCheck("filtroResultadosCriticos", "Resultados críticos", false);
       }
       if (tipoRelatorio == 14) {
          // Type 14: getSelect joins interfaceexamerequisicao, keeps rows whose ier_situacao is in
          // the listed values, and turns the O situation condition into blank or null.
          this.adicionaFiltroCheck("requisicoesInterfaceamento", "Requisições Interfaceamento", false);
       }
       if (tipoRelatorio == 12) {
          // Type 12: getSelect inner-joins external batch rows that have no reversal date and
          // limits the situation to blank, null, T, F, N, O or R.
          this.adicionaFiltroCheck("apenasLoteExterno", "Apenas com lote para apoio", false);
       }
   }


    /**
     * Fills the saved-filter name for each of the nineteen types. Every constructor calls it and
     * rewrites the same entries. A type missing here would neither load nor save its last filter.
     */
    private void listaParametros() {
        listaUltimoFiltro.put(1, "RelatorioRequisicaoAbertas.ultimoFiltro");
        listaUltimoFiltro.put(2, "RelatorioRequisicaoColetar.ultimoFiltro");
        listaUltimoFiltro.put(3, "RelatorioRequisicaoSemMaterial.ultimoFiltro");
        listaUltimoFiltro.put(4, "RelatorioRequisicaoColetadas.ultimoFiltro");
        listaUltimoFiltro.put(5, "RelatorioRequisicaoEntregues.ultimoFiltro");
        listaUltimoFiltro.put(6, "RelatorioRequisicaoAgrupadoMedico.ultimoFiltro");
        listaUltimoFiltro.put(7, "RelatorioRequisicaoAgrupadoConvenio.ultimoFiltro");
        listaUltimoFiltro.put(8, "RelatorioRequisicaoImpressas.ultimoFiltro");
        listaUltimoFiltro.put(9, "RelatorioRequisicaoAvisarPaciente.ultimoFiltro");
        listaUltimoFiltro.put(10, "RelatorioRequisicaoAgrupadoUsuario.ultimoFiltro");
        listaUltimoFiltro.put(11, "RelatorioRequisicaoRecoleta.ultimoFiltro");
        listaUltimoFiltro.put(12, "RelatorioRequisicaoNaoTriados.ultimoFiltro");
        listaUltimoFiltro.put(13, "RelatorioRequisicaoAgrupadoPaciente.ultimoFiltro");
        listaUltimoFiltro.put(14, "RelatorioRequisicaoRepeticao.ultimoFiltro");
        listaUltimoFiltro.put(15, "RelatorioRequisicaoExcluidas.ultimoFiltro");
        listaUltimoFiltro.put(16, "RelatorioRequisicaoAuditoriaProducao.ultimoFiltro");
        listaUltimoFiltro.put(17, "RelatorioRequisicaoConferirDigitada.ultimoFiltro");
        listaUltimoFiltro.put(18, "RelatorioRequisicaoConferida.ultimoFiltro");
        listaUltimoFiltro.put(19, "RelatorioRequisicaoTransporte.ultimoFiltro");
    }


    /**
     * Pushes values from a saved filter text into the widgets. Each line reads one key with
     * StringUtil.getValor; most are guarded by the same condition under which the widget was
     * added. A key that is missing or empty leaves its widget at the default.
     */
    private void carregarFiltros(String parametros) {
        // Code lists were saved comma-separated, e.g. "1,3" selects filials 1 and 3.
        setSelecionados(parametros, "filial", "filtroFilial");
        if ((Acesso.getAcesso(ACESSO_FILTRARESTACAO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "estacoes", "filtroEstacao");
        if ((Acesso.getAcesso(ACESSO_FILTRARUSUARIO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "usuario", "filtroUsuario");
        if ((Acesso.getAcesso(ACESSO_FILTRARDESTINO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "destino", "filtroDestino");
        if ((Acesso.getAcesso(ACESSO_FILTRARCOLETA)) || (tipoRelatorio != 1)) setSelecionados(parametros, "coleta", "filtroColeta");
        setSelecionados(parametros, "convenio", "filtroConvenio");
        // Doctors were saved as nested entries under "medicos", one "medico" entry per doctor with
        // four columns.
        setSelecionadosFiltroAvancado(parametros, "medicos", "medico", "filtroMedico", 4);
        setSelecionados(parametros, "exame", "filtroExame");
        setSelecionados(parametros, "setores", "filtroSetor");
        if (tipoRelatorio != 8) setSelecionados(parametros, "situacaoExame", "filtroSituacaoRequisicao");
        setSelecionados(parametros, "unidadeSaude", "filtroUnidadeSaude");
        // Dates and hours all go through the same setter, keyed by the widget name.
        setSelecionadosFiltroData(parametros, "datainicial", "filtroDataInicial");
        setSelecionadosFiltroData(parametros, "datafinal", "filtroDataFinal");
        setSelecionadosFiltroData(parametros, "horainicial", "filtroHoraInicial");
        setSelecionadosFiltroData(parametros, "horafinal", "filtroHoraFinal");
        // Combos were saved by their visible text and are restored by text, so a label renamed
        // later no longer matches.
        setSelecionadosFiltroCombo(parametros, "ordem", "ordemRelatorio");
        setSelecionadosFiltroCombo(parametros, "campoData", "campoDataRelatorio");
        setSelecionadosFiltroCombo(parametros, "sitPgto", "filtroSituacaoPago");
        setSelecionadosFiltroCombo(parametros, "sexo", "filtroSexo");
        // Check boxes were saved as "true" or "false".
        setSelecionadosFiltroCheck(parametros, "deveGuia", "deveGuia");
        setSelecionadosFiltroCheck(parametros, "intervaloHora", "intervaloHora");
        // Patients are restored only for filial types other than A and V, whose list has three
        // columns.
        if (tipoRelatorio == 13 && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            setSelecionadosFiltroAvancado(parametros, "pacientes", "paciente", "filtroPaciente", 3);
        if (tipoRelatorio == 8) {
            // The type 8 print-date combo was saved as its index, so it is restored by index.
            setSelecionadosFiltroComboIndice(parametros, "data", "filtroPorData");
        }
        // Same type test as the one that adds the situation combo.
        if ((tipoRelatorio == 1) || (tipoRelatorio == 9) || (tipoRelatorio == 16)) setSelecionadosFiltroCombo(parametros, "situacao", "filtroSituacao");
        if (tipoRelatorio == 9) setSelecionadosFiltroCheck(parametros, "avisarPaciente", "filtroExameAvisarPaciente");
        if (tipoRelatorio != 8) {
            setSelecionadosFiltroCheck(parametros, "vip", "filtroVIP");
        }
        if ((tipoRelatorio == 4) || (tipoRelatorio == 6)) setSelecionadosFiltroCheck(parametros, "naoTriadas", "filtroSomenteNaoTriadas");
        // Same exclusion of types 17, 18 and 19 as when adding this box.
        if ((!(tipoRelatorio == 17) && !(tipoRelatorio == 18)) && !(tipoRelatorio == 19)) setSelecionadosFiltroCheck(parametros, "examesMesmaSituacao", "filtroTodosExamesMesmaSituacao");
        setSelecionadosFiltroCheck(parametros, "urgente", "filtroUrgente");
        setSelecionadosFiltroCheck(parametros, "considerarRespostas", "filtroConsiderarRespostas");
        if (tipoRelatorio == 1) setSelecionadosFiltroCheck(parametros, "requisicaoTaxas", "filtroRequisicaoTaxas");
        // Same six excluded types as when adding the critical-result box.
        if ((tipoRelatorio != 3) && (tipoRelatorio != 11) && (tipoRelatorio != 12) && (tipoRelatorio != 15) && (tipoRelatorio != 2) && (tipoRelatorio != 19))
            setSelecionadosFiltroCheck(parametros, "resultadoCritico", "filtroResultadosCriticos");
        if (tipoRelatorio == 14) setSelecionadosFiltroCheck(parametros, "requisicoesInterfaceamento", "requisicoesInterfaceamento");
        if (tipoRelatorio == 12) setSelecionadosFiltroCheck(parametros, "apenasLoteExterno", "apenasLoteExterno");
        if ((tipoRelatorio == 4) || (tipoRelatorio == 6)) setSelecionadosFiltroCombo(parametros, "campoData", "campoDataRelatorio");
    }


    /**
     * Sets a check box from a saved value. Only the text "true", in any case, ticks it; any other
     * non-empty text clears it, and a missing key leaves it unchanged.
     */
    private void setSelecionadosFiltroCheck(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroCheck(tipoFiltro, tmp.equalsIgnoreCase("true"));
        }
    }


    /**
     * Selects the combo item whose text equals the saved value.
     */
    private void setSelecionadosFiltroCombo(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroCombo(tipoFiltro, tmp);
        }
    }


    /**
     * Selects a combo item by a saved index held as text.
     */
    private void setSelecionadosFiltroComboIndice(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroComboPorIndice(tipoFiltro, tmp);
        }
    }


    /**
     * Restores a date or hour widget from the saved text.
     */
    private void setSelecionadosFiltroData(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroData(tipoFiltro, tmp);
        }
    }


    /**
     * Rebuilds the rows of a multi-column filter from saved text in the tag format
     * imprimirRelatorio writes. The value under filtro holds one filhoFiltro entry per row, and
     * each entry holds its columns under the tags 0, 1, 2 and so on. For example,
     * <medico><0>CRM</0><1>1234</1><2>SP</2></medico> with colunas 4 yields the row {CRM, 1234,
     * SP, null}.
     */
    private void setSelecionadosFiltroAvancado(String parametros, String filtro, String filhoFiltro, String tipoFiltro, Integer colunas) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            String[] lista = StringUtil.getValores(tmp, filhoFiltro);
            Object[] objFiltro = new Object[lista.length];
            for (int i = 0; i < lista.length; i++) {
                String valores = lista[i];
                int j = 0;
                Object[] aux = new Object[colunas];
                // columns are stored under the keys "0", "1", ... until an empty value
                while (true) {
                    String valor = StringUtil.getValor(valores, String.valueOf(j));
                    if (Funcoes.textoVazio(valor)) break;
                    aux[j++] = valor;
                }
                objFiltro[i] = aux;
            }
            // The rebuilt rows become the selection of the widget named tipoFiltro.
            setSelecionadosFiltroAvancado(tipoFiltro, objFiltro);
        }
    }


    /**
     * Selects list rows whose first column matches the comma-separated codes saved under the key;
     * "1,5" selects codes 1 and 5.
     */
    private void setSelecionados(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setSelecionadosFiltro(tipoFiltro, 0, tmp.split(","));
        }
    }


    private void carregaFiltroAbertas(String parametros) {
        String tmp = StringUtil.getValor(parametros, "filialMedico");
        if (!Funcoes.textoVazio(tmp)) {
            setSelecionadosFiltro("filtroFilial", 0, tmp.split(","));
        }
    }


    /**
     * Print-button handler. It checks that a layout exists, reads every filter widget, clears the
     * static totals, validates the hour interval and runs gerarRelatorioRequisicoes on three
     * statements. The print button is re-enabled on each early exit and on failure, and through
     * the Runnables when the report ends or its preview closes.
     */
    @Override
    public void imprimirPressionado() {
        // Restores the shared static type before anything reads it; the layout lookup, the field
        // lists and getSelect all depend on it.
        tipoRelatorio = tipoRelatorioTela;
        try {
            Statement stTemp = Conexao.getStatement();
            // Abre LayOut do Relatorio
            if (Funcoes.textoVazio(service.getLayoutRelatorio(tipoRelatorio, stTemp))) {
                // Without a layout for the type nothing can be printed, so the handler stops here
                // and re-enables the button.
                Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // The temporary statement served only the layout check.
            Conexao.fecharStatement(stTemp);

            // Fresh field map for this run; getSelect replaces it again.
            camposUtilizados = new HashMap<>();
            // No filial chosen means the default filial; getSelect applies the same fallback for
            // callers that pass null.
            String[] filiais = getSelecionadosFiltro("filtroFilial", 0);
            if (filiais == null) {
                filiais = new String[] {Variaveis.filialPadrao};
            }

            // Visible text of the Situação combo, compared by getSelect with the situacao array.
            String situacaoAtual = getFiltroCombo("filtroSituacao").toString();

            String[] estacao = getSelecionadosFiltro("filtroEstacao", 0);
            String[] usuario = getSelecionadosFiltro("filtroUsuario", 0);
            String[] destino = getSelecionadosFiltro("filtroDestino", 0);
            String[] coleta = getSelecionadosFiltro("filtroColeta", 0);
            String[] convenio = getSelecionadosFiltro("filtroConvenio", 0);
            // Doctor keys as three parallel arrays: index i of each describes the same doctor, and
            // getSelect pairs them by index.
            String[] conselho = getSelecionadosFiltroAvancado("filtroMedico", 0);
            String[] crm = getSelecionadosFiltroAvancado("filtroMedico", 1);
            String[] uf = getSelecionadosFiltroAvancado("filtroMedico", 2);
            String[] exame = getSelecionadosFiltro("filtroExame", 0);
            String[] setor = getSelecionadosFiltro("filtroSetor", 0);
            String[] situacao = getSelecionadosFiltro("filtroSituacaoRequisicao", 0);
            String[] unidadeSaude = getSelecionadosFiltro("filtroUnidadeSaude", 0);
            // Hospital filters are read on every type, but only type 16 applies them.
            String[] alas = getSelecionadosFiltro("filtroAla", 0);
            String quarto = getFiltroTexto("filtroQuarto");
            String leito = getFiltroTexto("filtroLeito");
            String prontuario = getFiltroTexto("filtroProntuario");
            String dataInicial = getFiltroData("filtroDataInicial");
            // filtroCampoData and campoData hold the same text; gerarRelatorioRequisicoes passes
            // one to getSelect and the other to imprimirRelatorio.
            String filtroCampoData = getFiltroCombo("campoDataRelatorio").toString();
            String campoData = filtroCampoData;
            String dataFinal = getFiltroData("filtroDataFinal");
            String horaInicial = getFiltroHora("filtroHoraInicial");
            String horaFinal = getFiltroHora("filtroHoraFinal");
            // Check boxes that a type lacks are read too; their value is passed on as the widget
            // returns it.
            boolean deveGuia = getFiltroCheck("deveGuia");
            boolean somenteNaoTriadas = getFiltroCheck("filtroSomenteNaoTriadas");
            boolean intervaloHora = getFiltroCheck("intervaloHora");
            boolean pacienteVip = getFiltroCheck("filtroVIP");
            boolean mostrarExameAvisarPaciente = getFiltroCheck("filtroExameAvisarPaciente");
            boolean todosExamesMesmaSituacao = getFiltroCheck("filtroTodosExamesMesmaSituacao");
            boolean urgente = getFiltroCheck("filtroUrgente");
            boolean reqComTaxas = getFiltroCheck("filtroRequisicaoTaxas");
            boolean resultadoCritico = getFiltroCheck("filtroResultadosCriticos");
            String selecaoSexo = getFiltroCombo("filtroSexo").toString();
            boolean requisicaoInterfaceamento = getFiltroCheck("requisicoesInterfaceamento");
            boolean apenasLoteExterno = getFiltroCheck("apenasLoteExterno");

            // Clears the static totals and counts, because imprimirRelatorio only adds to them;
            // without this, a second print would start from the totals of the first.
            somaTempoTotalAteColetaExame = null;
            somaTempoTotalAteDigitacaoExame = null;
            somaTempoTotalAteConferenciaExame = null;
            somaTempoTotalAteImpressaoExame = null;
            somaTempoTotalAteEntregaExame = null;

            somaTempoTotalColetaAteDigitacaoExame = null;
            somaTempoTotalColetaAteConferenciaExame = null;
            somaTempoTotalColetaAteImpressaoExame = null;
            somaTempoTotalColetaAteEntregaExame = null;

            somaTempoTotalAteChamadaGuiche = null;
            somaTempoTotalAteGravacaoRequisicao = null;

            somaTempoTotalChegadaAteColetaExame = null;
            somaTempoTotalChegadaAteDigitacaoExame = null;
            somaTempoTotalChegadaAteConferenciaExame = null;
            somaTempoTotalChegadaAteEntregaExame = null;
            somaTempoTotalChegadaAteImpressaoExame = null;

            qtdeColetaExame = 0;
            qtdeDigitacaoExame = 0;
            qtdeConferenciaExame = 0;
            qtdeImpressaoExame = 0;
            qtdeEntregaExame = 0;

            qtdeColetaDigitacaoExame = 0;
            qtdeColetaConferenciaExame = 0;
            qtdeColetaImpressaoExame = 0;
            qtdeColetaEntregaExame = 0;

            qtdeTempoTotalAteChamadaGuiche = 0;
            qtdeTempoTotalAteGravacaoRequisicao = 0;

            qtdeTempoTotalChegadaAteColetaExame = 0;
            qtdeTempoTotalChegadaAteDigitacaoExame = 0;
            qtdeTempoTotalChegadaAteConferenciaExame = 0;
            qtdeTempoTotalChegadaAteEntregaExame = 0;
            qtdeTempoTotalChegadaAteImpressaoExame = 0;

            String[] paciente = null;
            Object[] pacienteFiltro = null;
            if (tipoRelatorio == 13) {  // Filtro de Paciente somente no tipo de relatório 13
                // pacienteFiltro keeps the whole selected rows, which imprimirRelatorio saves
                // under "pacientes"; paciente keeps only the codes used in the WHERE.
                paciente = getSelecionadosFiltroAvancado("filtroPaciente", 0);
                pacienteFiltro = getSelecionadosFiltroAvancado("filtroPaciente");
            }

            // Filtro do Médico
            Object[] medicoFiltro = null;
            // Whole doctor rows, kept for saving the filter and for the filter text shown in the
            // report.
            medicoFiltro = getSelecionadosFiltroAvancado("filtroMedico");

            // With Intervalo de Hora ticked, the four values form one range (for example a start
            // day at 22:00 up to the next day at 06:00), so all four must be filled before the
            // query is built.
            if (intervaloHora) {
                if (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(horaInicial) || Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(horaFinal)) {
                    Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                    return;
                }
            }

            // Types 4 and 6 hand the chosen date field to the service before the query is built.
            if (tipoRelatorio == 4 || tipoRelatorio == 6) {
                service.setComboCampoData(campoData);
            }

            // The wait cursor is reset at the end of the method even after an error, because the
            // catch block does not return.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int campoDataImpresso = 0;
            // The print-date index matters only on type 8; elsewhere it stays 0, which getSelect
            // treats as the default print date.
            if (tipoRelatorio == 8) {
                campoDataImpresso = getFiltroComboIndice("filtroPorData");
            }

            // st serves getSelect's question lookup, the layout lookup and the per-row lookups;
            // st2 the taxes detail; st3 the main query. Running another query on a Statement
            // closes its open ResultSet, so the main rows need a statement of their own while the
            // others run.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();

            // The order is passed as the visible label, which getSelect compares with the ordem
            // array by position.
            String filtroOrdem = getFiltroCombo("ordemRelatorio").toString();

            // The index drives the payment condition in getSelect; the object, through its text,
            // is what gets saved.
            int filtroSituacaoPago = getFiltroComboIndice("filtroSituacaoPago");
            Object filtroCombo = getFiltroCombo("filtroSituacaoPago");
            // Drives whether answers from req_perguntas fill the question columns.
            boolean filtroCheck = getFiltroCheck("filtroConsiderarRespostas");

            // Instancia os métodos para serem passados por parâmetro no método imprimirRelatorio
            Runnable acaoFechar = new Runnable() {
                @Override
                public void run() {
                    // Closing the preview empties the centre panel and re-enables printing.
                    panelCentro.removeAll();
                    panelCentro.repaint();
                    habilitaBotaoImprimir(true);
                }
            };

            Runnable acaoFimRelatorio = new Runnable() {
                @Override
                public void run() {
                    // Runs when the report finds no data, so the print button comes back.
                    habilitaBotaoImprimir(true);
                }
            };

            // Chama o método para gerar relatórios
            gerarRelatorioRequisicoes(false, tipoRelatorio, this, panelCentro, filiais, situacaoAtual, estacao, usuario, destino, coleta, convenio, conselho, crm, uf, exame, setor, situacao, unidadeSaude, alas, quarto, leito, prontuario, dataInicial, filtroCampoData, campoData, dataFinal, horaInicial, horaFinal, deveGuia, somenteNaoTriadas, intervaloHora, pacienteVip, mostrarExameAvisarPaciente, todosExamesMesmaSituacao, urgente, reqComTaxas, resultadoCritico, selecaoSexo, requisicaoInterfaceamento, apenasLoteExterno, paciente, pacienteFiltro, medicoFiltro, campoDataImpresso, st, filtroOrdem, filtroSituacaoPago, filtroCombo, filtroCheck, acaoFechar, acaoFimRelatorio, Variaveis.filialPadrao, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), Variaveis.codigoEstacao, Variaveis.login, Acesso.getAcesso(ACESSO_FILTRARUSUARIO), Acesso.getAcesso(ACESSO_FILTRARESTACAO), ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), st2, st3, Variaveis.tipoFilialPadrao);

            // Reached only when generation returns normally; the catch block does not close these
            // statements.
            Conexao.fecharStatement(st, st2, st3);
        } catch (Exception ex) {
            // Any failure is shown to the user and printing is enabled again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Restores the cursor set before the query ran.
        setCursor(Cursor.getDefaultCursor());
    }


    /**
     * Static entry point shared by the window and the web collection path (isColetaWeb). It builds
     * the query with getSelect, which also refreshes the static field map and type, and then runs
     * imprimirRelatorio on it. Every setting arrives as an argument, so no window is needed, and a
     * null array means no filter on it. It returns the PDF and the saved-filter text for the web,
     * and null otherwise.
     */
    public static RetornoRelatorioRequisicoes gerarRelatorioRequisicoes(boolean isColetaWeb, int tipoRelatorioGerar, RelatorioRequisicoes pai, JPanel panelCentro2, String[] filiais, String situacaoAtual, String[] estacao,
                                                                        String[] usuario, String[] destino, String[] coleta, String[] convenio,
                                                                        String[] conselho, String[] crm, String[] uf, String[] exame, String[] setor, String[] situacao, String[] unidadeSaude,
                                                                        String[] alas, String quarto, String leito, String prontuario,
                                                                        String dataInicial, String filtroCampoData, String campoData, String dataFinal, String horaInicial, String horaFinal, boolean deveGuia,
                                                                        boolean somenteNaoTriadas, boolean intervaloHora, boolean pacienteVip,
                                                                        boolean mostrarExameAvisarPaciente, boolean todosExamesMesmaSituacao, boolean urgente,
                                                                        boolean reqComTaxas, boolean resultadoCritico, String selecaoSexo, boolean requisicaoInterfaceamento, boolean apenasLoteExterno, String[] paciente, Object[] pacienteFiltro,
                                                                        Object[] medicoFiltro, int campoDataImpresso, Statement st, String filtroOrdem, int filtroSituacaoPago, Object filtroCombo,
                                                                        boolean filtroCheck, Runnable acaoFechar, Runnable acaoFimRelatorio, String filialPadrao, int casasPrecoExame, RoundingMode arredondamentoPrecoExame,
                                                                        boolean precoMetodologia, String codigoEstacao, String login, boolean acessoFiltrarUsuario, boolean acessoFiltrarEstacao, int quantidadeMaximoFiltroAvancado, boolean ordenarSetor, String ordemComprovante,
                                                                        Statement st2, Statement st3, String tipoFilialPadrao) throws SQLException {
        // Montagem do select
        String sql = getSelect(filiais, "", tipoRelatorioGerar, estacao, usuario, destino, coleta, null, convenio, conselho, crm, uf, exame, setor, situacao,
                paciente, alas, quarto, leito, prontuario, dataInicial, dataFinal, horaInicial, horaFinal, filtroOrdem, situacaoAtual,
                deveGuia, somenteNaoTriadas, intervaloHora, filtroSituacaoPago, pacienteVip, campoDataImpresso,
                mostrarExameAvisarPaciente, urgente, reqComTaxas, resultadoCritico, unidadeSaude, filtroCampoData, selecaoSexo,
                requisicaoInterfaceamento, apenasLoteExterno, st, filialPadrao, casasPrecoExame, arredondamentoPrecoExame, precoMetodologia, codigoEstacao, login, acessoFiltrarUsuario, acessoFiltrarEstacao, quantidadeMaximoFiltroAvancado, ordenarSetor, ordemComprovante);
        // getSelect must run first, because imprimirRelatorio reads the static field map it leaves
        // behind and appends the text it returns.
        return imprimirRelatorio(isColetaWeb, pai, panelCentro2, sql, tipoRelatorioGerar, filiais, estacao, usuario, destino, coleta, null,
                convenio, conselho, crm, uf, exame, setor, situacao, paciente, pacienteFiltro, medicoFiltro, alas, quarto, leito,
                prontuario, dataInicial, dataFinal, horaInicial, horaFinal, filtroOrdem, situacaoAtual, deveGuia, somenteNaoTriadas,
                pacienteVip, campoDataImpresso, todosExamesMesmaSituacao, unidadeSaude, acaoFechar, acaoFimRelatorio, urgente,
                reqComTaxas, resultadoCritico, filtroCombo, intervaloHora, mostrarExameAvisarPaciente, selecaoSexo, requisicaoInterfaceamento, apenasLoteExterno, campoData, filtroCheck, st, st2, st3, tipoFilialPadrao,
                casasPrecoExame, arredondamentoPrecoExame, acessoFiltrarUsuario, acessoFiltrarEstacao, login, codigoEstacao, filialPadrao);
    }


    /**
     * Runs the query for the layout's fields and fills a grid model in two passes over the rows.
     * The first pass counts exams per requisition; the second converts codes into descriptions,
     * computes intervals and per-row lookups, and adds up the static totals. Totals and averages
     * are then written into every row. The method builds the filter text shown in the report and
     * the XML-like text saved for the next run. Finally it previews the report, or returns a PDF
     * on the web path.
     */
    public static RetornoRelatorioRequisicoes imprimirRelatorio(boolean isColetaWeb, Component pai, JPanel panel, String sql, int tipoDoRelatorio, String[] filiais, String[] estacoes, String[] usuarios, String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores, String[] situacao, String[] pacientes, Object[] pacienteFiltro, Object[] medicoFiltro, String[] alas, String quarto, String leito, String prontuario, String dataInicial, String dataFinal, String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, boolean deveGuia, boolean somenteNaoTriadas, boolean pacienteVIP, int campoDataImpresso, boolean todosExamesMesmaSituacao, String[] unidadeSaude, Runnable acaoFechar, Runnable acaoFimRelatorio, boolean urgente, boolean reqComTaxas, boolean resultadoCritico, Object situacaoPagamento, boolean intervaloHora, boolean mostrarExameAvisarPaciente, String selecaoSexo, boolean requisicaoInterfaceamento, boolean apenasLoteExterno, String campoData, boolean considerarRespostas, Statement st, Statement st2, Statement st3, String tipoFilialPadrao, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean acessoFiltrarUsuario, boolean acessoFiltrarEstacao, String login, String codigoEstacao, String filialPadrao) throws SQLException {
        // A static call without a window has no service yet, so one is created here.
        if (service == null) {
            service = new RelatorioRequisicoesService();
        }
        StringBuilder buf = new StringBuilder();
        // Overwrites the shared static type; later code here reads the static rather than this
        // parameter.
        tipoRelatorio = tipoDoRelatorio;
        // Kept so the final select can append it after the field list.
        LIGACOES = sql;
        StringBuilder camposAux = new StringBuilder();
        HashMap<String, String> camposObrigatorios = new HashMap<>();
        camposAux.setLength(0);
        // True when this exam's situation equals the concatenation of the distinct situations of
        // all exams of the requisition, with a blank situation shown as '-'. If a requisition's
        // exams are T, T and blank, the distinct set gives "-T" or "T-", which equals neither "T"
        // nor "-", so every row is false. If every exam is T, the set gives "T" and every row is
        // true.
        camposAux.append(" cast(COALESCE(NULLIF(b.exr_situacao, ''), '-') as TEXT) = (select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') ");
        camposAux.append("                                   from examerequisicao exr2 ");
        camposAux.append("                                  where a.fil_codigo = exr2.fil_codigo ");
        camposAux.append("                                    and a.req_codigo = exr2.req_codigo)");
        camposObrigatorios.put("todosIguais", camposAux.toString());
        camposObrigatorios.put("tipoMedico", "medico.med_tipo");
        camposObrigatorios.put("codigoFilial", "filial.fil_codigo");
        camposObrigatorios.put("codigoRequisicao", "a.req_codigo");
        camposObrigatorios.put("dataDigitacaoExameRequisicao", "b.exr_datadigita");
        camposObrigatorios.put("dataColetaExameRequisicao", "b.exr_datamaterial");
        camposObrigatorios.put("dataAssinaturaExameRequisicao", "b.exr_dataassina");
        camposObrigatorios.put("dataImpressaoExameRequisicao", "b.exr_dataimpresso");
        camposObrigatorios.put("dataEntregueExameRequisicao", "b.exr_dataentreguerst");
        // Interval and total names are listed so their columns exist for the Java code to read or
        // fill; the SQL for each comes from the maps passed to Relatorio.getCamposBancoLayout.
        camposObrigatorios.put("tempoTotalColetaAteDigitacaoExame", "''");
        camposObrigatorios.put("tempoTotalColetaAteDigitacaoExameMinutos", "''");
        camposObrigatorios.put("tempoTotalAteConferenciaExame", "''");
        camposObrigatorios.put("tempoTotalColetaAteImpressaoExame", "''");
        camposObrigatorios.put("tempoTotalColetaAteEntregaExame", "''");
        camposObrigatorios.put("tempoTotalAteColetaExame", "''");
        camposObrigatorios.put("tempoTotalAteImpressaoExame", "''");
        camposObrigatorios.put("tempoJejumExameRequisicao", "''");
        camposObrigatorios.put("tempoTotalAteDigitacaoExame", "''");
        camposObrigatorios.put("tempoTotalColetaAteConferenciaExame", "''");
        camposObrigatorios.put("tempoTotalColetaAteConferenciaExameMinutos", "''");

        camposObrigatorios.put("tempoDiureseExameRequisicao", "''");
        camposObrigatorios.put("tempoTotalAteEntregaExame", "''");
        camposObrigatorios.put("somaTempoTotalAteColetaExame", "''");
        camposObrigatorios.put("somaTempoTotalAteDigitacaoExame", "''");
        camposObrigatorios.put("somaTempoTotalAteConferenciaExame", "''");
        camposObrigatorios.put("somaTempoTotalAteImpressaoExame", "''");
        camposObrigatorios.put("somaTempoTotalAteEntregaExame", "''");
        camposObrigatorios.put("somaTempoTotalColetaAteDigitacaoExame", "''");
        camposObrigatorios.put("somaTempoTotalColetaAteConferenciaExame", "''");
        camposObrigatorios.put("somaTempoTotalColetaAteImpressaoExame", "''");
        camposObrigatorios.put("somaTempoTotalColetaAteEntregaExame", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteImpressaoExameRequisicao", "''");
        camposObrigatorios.put("mediaTempoTotalAteColetaExame", "''");
        camposObrigatorios.put("mediaTempoTotalAteDigitacaoExame", "''");
        camposObrigatorios.put("mediaTempoTotalAteConferenciaExame", "''");
        camposObrigatorios.put("mediaTempoTotalAteImpressaoExame", "''");
        camposObrigatorios.put("mediaTempoTotalAteEntregaExame", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteDigitacaoExame", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteConferenciaExame", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteConferenciaExameRequisicao", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteImpressaoExame", "''");
        camposObrigatorios.put("mediaTempoTotalColetaAteEntregaExame", "''");
        camposObrigatorios.put("detalhamentoTaxasRequisicao", "''");
        // The stored question answers are always selected, because the per-row loop reads them to
        // fill the question columns.
        camposObrigatorios.put("perguntasRequisicao", "a.req_perguntas");
        camposObrigatorios.put("generoPaciente", "''");

        // Type 16 adds the minute versions, the arrival and call times and their totals, matching
        // the names getSelect maps only for that type.
        if (tipoDoRelatorio == 16) {
            camposObrigatorios.put("tempoTotalAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("tempoTotalAteColetaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("tempoTotalAteEntregaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalColetaAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("tempoTotalColetaAteEntregaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteColetaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteEntregaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalColetaAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalColetaAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalColetaAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalColetaAteEntregaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteColetaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteEntregaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalColetaAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalColetaAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalColetaAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalColetaAteEntregaExameMinutos", "''");

            camposObrigatorios.put("dataChegadaPaciente", "''");
            camposObrigatorios.put("dataChamadaPaciente", "''");
            camposObrigatorios.put("horaChegadaPaciente", "''");
            camposObrigatorios.put("horaChamadaPaciente", "''");
            camposObrigatorios.put("tempoTotalAteChamadaGuiche", "''");
            camposObrigatorios.put("tempoTotalAteChamadaGuicheMinutos", "''");
            camposObrigatorios.put("tempoTotalAteGravacaoRequisicao", "''");
            camposObrigatorios.put("tempoTotalAteGravacaoRequisicaoMinutos", "''");
            camposObrigatorios.put("tempoTotalChegadaAteColetaExame", "''");
            camposObrigatorios.put("tempoTotalChegadaAteColetaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalChegadaAteDigitacaoExame", "''");
            camposObrigatorios.put("tempoTotalChegadaAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("tempoTotalChegadaAteConferenciaExame", "''");
            camposObrigatorios.put("tempoTotalChegadaAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalChegadaAteEntregaExame", "''");
            camposObrigatorios.put("tempoTotalChegadaAteEntregaExameMinutos", "''");
            camposObrigatorios.put("tempoTotalChegadaAteImpressaoExame", "''");
            camposObrigatorios.put("tempoTotalChegadaAteImpressaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteChamadaGuiche", "''");
            camposObrigatorios.put("somaTempoTotalAteChamadaGuicheMinutos", "''");
            camposObrigatorios.put("somaTempoTotalAteGravacaoRequisicao", "''");
            camposObrigatorios.put("somaTempoTotalAteGravacaoRequisicaoMinutos", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteColetaExame", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteColetaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteDigitacaoExame", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteConferenciaExame", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteEntregaExame", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteEntregaExameMinutos", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteImpressaoExame", "''");
            camposObrigatorios.put("somaTempoTotalChegadaAteImpressaoExameMinutos", "''");

            camposObrigatorios.put("mediaTempoTotalAteChamadaGuiche", "''");
            camposObrigatorios.put("mediaTempoTotalAteChamadaGuicheMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalAteGravacaoRequisicao", "''");
            camposObrigatorios.put("mediaTempoTotalAteGravacaoRequisicaoMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteColetaExame", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteColetaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteDigitacaoExame", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteConferenciaExame", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteConferenciaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteEntregaExame", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteEntregaExameMinutos", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteImpressaoExame", "''");
            camposObrigatorios.put("mediaTempoTotalChegadaAteImpressaoExameMinutos", "''");
        }

        // Type 8 always needs the page-count column, which is filled per row.
        if (tipoDoRelatorio == 8) {
            camposObrigatorios.put("qtdePaginasImpressasRequisicao", "''");
        }

        // The layout stored for the type decides which fields are selected; the result is the map
        // whose keys become the column names.
        camposUtilizados = Relatorio.getCamposBancoLayout(service.getLayoutRelatorio(tipoRelatorio, st), MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);

        StringBuilder sqlFinal = new StringBuilder();
        // The select list is built from the chosen fields and followed by the stored FROM, WHERE
        // and ORDER BY text.
        sqlFinal.append(" select ");
        sqlFinal.append(Relatorio.getFieldsSelect(camposUtilizados));
        sqlFinal.append(LIGACOES);
        // Runs on st3 so the other statements can run lookups while these rows stay open.
        ResultSet rs = st3.executeQuery(sqlFinal.toString());
        int contador = 0;
        // No row at all skips everything below and ends in the message at the bottom of the
        // method.
        if (rs.next()) {
            // Column order of the grid: the map's keys, except the per-requisition impressão
            // average, which is placed in the last slot.
            String[] listaCamposUtilizados = new String[camposUtilizados.size()];

            for (String campo : camposUtilizados.keySet()) {
                if (!campo.equalsIgnoreCase("mediatempototalcoletaateimpressaoexamerequisicao")) {
                    listaCamposUtilizados[contador++] = campo;
                }
            }

            // The per-requisition average reads a sum that grows while this row's columns are
            // processed. Putting its column last means this row's own coleta-to-impressão interval
            // is already summed when the average is read.
            listaCamposUtilizados[camposUtilizados.size() - 1] = "mediatempototalcoletaateimpressaoexamerequisicao";

            // On type 16 the last slot carries the per-requisition conferência average instead.
            if (tipoRelatorio == 16) {
                listaCamposUtilizados[camposUtilizados.size() - 1] = "mediatempototalcoletaateconferenciaexamerequisicao";
            }
            // The grid model's column names are the field names, so later findColumn calls look up
            // the same names.
            ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
            // quantidadeRequisicao: requisition code to the number of its exams with a print or
            // signature date. The two interval maps: requisition code to the running sum of its
            // coleta-to-impressão and coleta-to-conferência intervals.
            HashMap<Integer, Integer> quantidadeRequisicao = new HashMap<>();
            HashMap<Integer, PGInterval> qtdeRequisicoesExames = new HashMap<>();
            HashMap<Integer, PGInterval> qtdeRequisicoesConferenciaExames = new HashMap<>();
            // quantidadeExames counts every row; quantidadeExamesRequisicao counts the qualifying
            // exams of the requisition being read.
            int quantidadeExames = 0;
            int quantidadeExamesRequisicao = 0;
            // First pass. For a requisition with three exam rows of which two have a print date,
            // the map ends with that code mapped to 2 and the exam count rises by 3. The count
            // restarts when a code not yet in the map is read, so it relies on the rows of each
            // requisition arriving together, as the ORDER BY places them.
            do {
                quantidadeExames++;
                // A code absent from the map starts a new count; a code already present keeps
                // adding to it.
                if (!quantidadeRequisicao.containsKey(rs.getInt("codigoRequisicao"))) {
                    quantidadeExamesRequisicao = 0;
                }

                // JDBC matches column labels without regard to case, so the lower-case label finds
                // the same column as dataAssinaturaExameRequisicao.
                if ((rs.getObject("dataImpressaoExameRequisicao") != null) || (rs.getObject("dataassinaturaexamerequisicao") != null)) {
                    Integer codigo = rs.getInt("codigoRequisicao");
                    quantidadeExamesRequisicao++;
                    quantidadeRequisicao.put(codigo, quantidadeExamesRequisicao);
                }
            } while (rs.next());
            // Rewinds for the second pass; first() needs a scrollable result set from st3.
            rs.first();
            do {
                Object linha[] = new Object[listaCamposUtilizados.length];
                if (!todosExamesMesmaSituacao || rs.getBoolean("todosIguais")) {
                    Map<String, Object> respostasRequisicao = null;
                    for (int i = 0; i < listaCamposUtilizados.length; i++) {
                        TabelaSimbolos tabela = new TabelaSimbolos();
                        // When Considerar resposta is ticked and the requisition has stored
                        // answers, each answer is copied into the column whose name equals its
                        // key. Columns with no matching name are left alone.
                        if (!DBUtil.campoNull(rs.getString("perguntasRequisicao")) && !Funcoes.textoVazio(rs.getString("perguntasRequisicao")) && considerarRespostas) {
                            respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                            if (respostasRequisicao != null && !respostasRequisicao.isEmpty()) {
                                respostasRequisicao.entrySet().forEach(entrada -> {
                                    int pos = ArraysUtil.indice(listaCamposUtilizados, entrada.getKey());
                                    if (pos > -1) {
                                        linha[pos] = entrada.getValue();
                                    }
                                });
                            }
                        }

                        // Coded columns are turned into their descriptions through the Tipos
                        // helpers instead of being shown as stored.
                        if (listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroPaciente") || listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente") || listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroConvenio") || listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") || listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroResponsavelRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                            linha[i] = Tipos.tipoLogradouroDescricao(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tipoMedico")) {
                            linha[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("anomesIdadeRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("anomesIdadePaciente") || listaCamposUtilizados[i].equalsIgnoreCase("tipoIdadeMinimaExame") || listaCamposUtilizados[i].equalsIgnoreCase("tipoIdadeMaximaExame")) {
                            linha[i] = Tipos.tipoIdade(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("sexoPaciente") || listaCamposUtilizados[i].equalsIgnoreCase("sexoExame")) {
                            linha[i] = Tipos.tipoSexo(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("situacaoExameRequisicao")) {
                            linha[i] = Tipos.tipoSituacaoExame(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("corPaciente")) {
                            linha[i] = Tipos.tipoCor(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("fumantePaciente")) {
                            linha[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("diabeticoPaciente")) {
                            linha[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("estadoCivilPaciente")) {
                            linha[i] = Tipos.tipoEstadoCivil(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tipoPagamentoConvenio")) {
                            linha[i] = Tipos.tipoPagamento(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tipoCalculoFaturaConvenio")) {
                            linha[i] = Tipos.tipoCalculoFatura(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("titularDependenteConvenio")) {
                            linha[i] = Tipos.tipoTitularDependente(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tipoCalculoCHConvenio")) {
                            linha[i] = Tipos.tipoCalculoCH(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                            linha[i] = Tipos.tipoPagamento(rs.getString(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("codigoFilialCodigoRequisicao")) {
                            // Concatenates the filial code and the requisition code, each
                            // formatted by Funcoes.preencheZero with the tube digit counts from
                            // ParametrosGerais.
                            linha[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(rs.getInt("codigoRequisicao"), ParametrosGerais.getDigitosTuboRequisicao());
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("detalhamentoTaxasRequisicao")) {
                            // Taxes detail of the requisition, queried on st2 so the open main
                            // rows on st3 are not disturbed.
                            linha[i] = service.adicionaTaxasRequisicao(rs.getInt("codigoFilial"), rs.getInt("codigoRequisicao"), st2);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteDigitacaoExame")) {
                            // Intervals come from PostgreSQL age(...) as PGInterval and are shown
                            // as text. An exam not yet typed gets age(exr_data, exr_data), a zero
                            // interval; the typing-date check keeps such zeros out of the sum and
                            // count. For example, exams typed 1h, 2h and 3h after insertion give a
                            // sum of 6h and a count of 3.
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                // Only exams that were really typed add to the total and its
                                // count.
                                if (rs.getObject("dataDigitacaoExameRequisicao") != null) {
                                    somaTempoTotalAteDigitacaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteDigitacaoExame, interval);
                                    qtdeDigitacaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteImpressaoExameMinutos")) {
                            // Minute columns are converted from the raw interval by
                            // getValorMinutosIntervalo and do not touch the totals.
                            linha[i] = RelatorioRequisicoesService.getValorMinutosIntervalo(rs.getObject(listaCamposUtilizados[i]));
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteDigitacaoExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataDigitacaoExameRequisicao") != null) {
                                    somaTempoTotalColetaAteDigitacaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalColetaAteDigitacaoExame, interval);
                                    qtdeColetaDigitacaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteColetaExame")) {
                            // The SQL gives a zero interval for situation T, and the
                            // collection-date check keeps uncollected exams out of the total.
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataColetaExameRequisicao") != null) {
                                    somaTempoTotalAteColetaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteColetaExame, interval);
                                    qtdeColetaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteConferenciaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                // Conferência intervals count only when a signature date exists.
                                if (rs.getObject("dataAssinaturaExameRequisicao") != null) {
                                    somaTempoTotalAteConferenciaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteConferenciaExame, interval);
                                    qtdeConferenciaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteConferenciaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataAssinaturaExameRequisicao") != null) {
                                    somaTempoTotalColetaAteConferenciaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalColetaAteConferenciaExame, interval);
                                    qtdeColetaConferenciaExame++;

                                    // For the types the service accepts, the interval is also
                                    // added to the running sum of this requisition, which restarts
                                    // when a new requisition first contributes.
                                    if (RelatorioRequisicoesService.validaTipoRelatorioProdReq(tipoRelatorio)) {
                                        if (!qtdeRequisicoesConferenciaExames.containsKey(rs.getInt("codigoRequisicao"))) {
                                            mediaTempoTotalColetaAteConferenciaExameRequisicao = null;
                                        }

                                        mediaTempoTotalColetaAteConferenciaExameRequisicao = RelatorioRequisicoesService.somaIntervalos(mediaTempoTotalColetaAteConferenciaExameRequisicao, interval);
                                        qtdeRequisicoesConferenciaExames.put(rs.getInt("codigoRequisicao"), mediaTempoTotalColetaAteConferenciaExameRequisicao);
                                    }
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteImpressaoExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataImpressaoExameRequisicao") != null) {
                                    somaTempoTotalAteImpressaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteImpressaoExame, interval);
                                    qtdeImpressaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteImpressaoExame")) {
                            // Besides the run total, each printed exam adds to the running sum of
                            // its requisition, used for the per-requisition average column.
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataImpressaoExameRequisicao") != null) {
                                    somaTempoTotalColetaAteImpressaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalColetaAteImpressaoExame, interval);
                                    qtdeColetaImpressaoExame++;
                                    // The static per-requisition sum restarts at null when this
                                    // requisition has not contributed yet, and its current value
                                    // is stored under the requisition code.
                                    if (!qtdeRequisicoesExames.containsKey(rs.getInt("codigoRequisicao"))) {
                                        mediaTempoTotalColetaAteImpressaoExameRequisicao = null;
                                    }

                                    mediaTempoTotalColetaAteImpressaoExameRequisicao = RelatorioRequisicoesService.somaIntervalos(mediaTempoTotalColetaAteImpressaoExameRequisicao, interval);
                                    qtdeRequisicoesExames.put(rs.getInt("codigoRequisicao"), mediaTempoTotalColetaAteImpressaoExameRequisicao);
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteEntregaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataEntregueExameRequisicao") != null) {
                                    somaTempoTotalAteEntregaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteEntregaExame, interval);
                                    qtdeEntregaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteEntregaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataEntregueExameRequisicao") != null) {
                                    somaTempoTotalColetaAteEntregaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalColetaAteEntregaExame, interval);
                                    qtdeColetaEntregaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteChamadaGuiche")) {
                            // Type 16 intervals. PostgreSQL age() returns null when either
                            // timestamp is null, so the interval itself being non-null is what
                            // admits it to the total.
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                // Repeats the test on the same column, which the enclosing null
                                // check already passed.
                                if (rs.getObject("tempoTotalAteChamadaGuiche") != null) {
                                    somaTempoTotalAteChamadaGuiche = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteChamadaGuiche, interval);
                                    qtdeTempoTotalAteChamadaGuiche++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteGravacaoRequisicao")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalAteGravacaoRequisicao") != null) {
                                    somaTempoTotalAteGravacaoRequisicao = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteGravacaoRequisicao, interval);
                                    qtdeTempoTotalAteGravacaoRequisicao++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteColetaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalChegadaAteColetaExame") != null) {
                                    somaTempoTotalChegadaAteColetaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalChegadaAteColetaExame, interval);
                                    qtdeTempoTotalChegadaAteColetaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteDigitacaoExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalChegadaAteDigitacaoExame") != null) {
                                    somaTempoTotalChegadaAteDigitacaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalChegadaAteDigitacaoExame, interval);
                                    qtdeTempoTotalChegadaAteDigitacaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteConferenciaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalChegadaAteConferenciaExame") != null) {
                                    somaTempoTotalChegadaAteConferenciaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalChegadaAteConferenciaExame, interval);
                                    qtdeTempoTotalChegadaAteConferenciaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteEntregaExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalChegadaAteEntregaExame") != null) {
                                    somaTempoTotalChegadaAteEntregaExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalChegadaAteEntregaExame, interval);
                                    qtdeTempoTotalChegadaAteEntregaExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteImpressaoExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("tempoTotalChegadaAteImpressaoExame") != null) {
                                    somaTempoTotalChegadaAteImpressaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalChegadaAteImpressaoExame, interval);
                                    qtdeTempoTotalChegadaAteImpressaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("valorTotalExameRequisicao")) {
                            BigDecimal valor = new BigDecimal(0);
                            linha[i] = valor.add(rs.getBigDecimal(listaCamposUtilizados[i]) == null ? BigDecimal.ZERO : rs.getBigDecimal(listaCamposUtilizados[i])).setScale(2, RoundingMode.HALF_UP);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoDiureseExameRequisicao")) {
                            // Diuresis time is shown as the stored text.
                            linha[i] = rs.getString("tempoDiureseExameRequisicao");
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("quantidadeTotalRequisicao")) {
                            // Number of requisitions with at least one printed or signed exam,
                            // taken from the first pass and the same on every line.
                            linha[i] = quantidadeRequisicao.size();
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("quantidadeTotalExame")) {
                            // Total number of rows read in the first pass, the same on every line.
                            linha[i] = quantidadeExames;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteChamadaGuiche") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteGravacaoRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteChamadaGuiche") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteGravacaoRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteImpressaoExameMinutos")) {
                            // somas e médias são preenchidas depois, em todas as linhas
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("qtdePaginasImpressasRequisicao")) {
                            // A new service per row, queried on st with the row's filial and
                            // requisition, the user filter and the date range.
                            RequisicaoPaginasImpressasService service = new RequisicaoPaginasImpressasService();
                            int qtdePaginasImpressas = service.getQtdePaginasImpressas(rs.getString("codigofilial"), usuarios, dataInicial, dataFinal, rs.getString("codigorequisicao"), st);
                            linha[i] = qtdePaginasImpressas;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExameRequisicao")) {
                            // Sum of this requisition's coleta-to-impressão intervals together
                            // with its count of printed or signed exams. By the last printed exam
                            // of a requisition with intervals of 2h and 4h, the sum is 6h and the
                            // count 2, which getMediaIntervalo combines.
                            int qtdeExames = null == quantidadeRequisicao.get(rs.getInt("codigoRequisicao")) ? 0 : quantidadeRequisicao.get(rs.getInt("codigoRequisicao"));
                            PGInterval somaTotalExameRequisicao = qtdeRequisicoesExames.get(rs.getInt("codigoRequisicao"));
                            PGInterval mediaTempoTotalColetaExameRequisicao = RelatorioRequisicoesService.getMediaIntervalo(somaTotalExameRequisicao, qtdeExames);
                            linha[i] = RelatorioRequisicoesService.intervaloParaString(mediaTempoTotalColetaExameRequisicao);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExameRequisicao")) {
                            // Same per-requisition calculation for the coleta-to-conferência sum.
                            int quantidadeDeExames = null == quantidadeRequisicao.get(rs.getInt("codigoRequisicao")) ? 0 : quantidadeRequisicao.get(rs.getInt("codigoRequisicao"));
                            PGInterval tempoTotalConferenciaExame = qtdeRequisicoesConferenciaExames.get(rs.getInt("codigoRequisicao"));
                            PGInterval mediaTempoTotalConferenciaExameRequisicao = RelatorioRequisicoesService.getMediaIntervalo(tempoTotalConferenciaExame, quantidadeDeExames);
                            linha[i] = RelatorioRequisicoesService.intervaloParaString(mediaTempoTotalConferenciaExameRequisicao);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("coletaIncorreta")) {
                            // Shown as "Sim" or "Não"; a null reads as false, so it shows "Não".
                            linha[i] = rs.getBoolean("coletaIncorreta") ? "Sim" : "Não";
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("descricaoEspecie") && tipoFilialPadrao.equalsIgnoreCase("V")) {
                            String descricaoEspecie = service.getDescricaoEspecie(rs.getInt("codigoEspecie"), st, filialPadrao);
                            linha[i] = descricaoEspecie;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("descricaoRaca") && tipoFilialPadrao.equalsIgnoreCase("V")) {
                            String descricaoRaca = service.getDescricaoRaca(rs.getInt("codigoRaca"), st, filialPadrao);
                            linha[i] = descricaoRaca;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("resultadoCritico")) {
                            if (!Funcoes.textoVazio(rs.getString("resultadoCritico"))) {
                                String mensagemResultadoCritico = rs.getString("resultadoCritico");
                                Map<String, Object> res = Resultado.getCamposResultado(mensagemResultadoCritico, false);
                                for (String key : res.keySet()) {
                                    tabela.setSimbolo(key, res.get(key));
                                }

                                String msgResultadoCritico = "";
                                // The symbol table is filled with this row's values before the
                                // expression is evaluated against it.
                                Execucao exec = new Execucao(StringUtil.getValor(mensagemResultadoCritico, "mensagemResultadoCritico"), tabela, 0);
                                String msg = String.valueOf(exec.resultadoExpressao());
                                if (!Funcoes.textoVazio(msg)) {
                                    msgResultadoCritico = msg;
                                }

                                linha[i] = msgResultadoCritico;
                            }
                        } else {
                            // Any other column is shown exactly as selected.
                            linha[i] = rs.getObject(listaCamposUtilizados[i]);
                        }
                    }

                    // Only rows that pass the same-situation check reach the model, so the model
                    // may end up empty even though the query returned rows.
                    modelo.addLine(linha);
                }
            } while (rs.next());

            // Totals are known only after the last row, so their columns are looked up now and
            // filled in every line.
            int colAteColeta = modelo.findColumn("somaTempoTotalAteColetaExame");
            int colAteDigitacaoExame = modelo.findColumn("somaTempoTotalAteDigitacaoExame");
            int colAteConferenciaExame = modelo.findColumn("somaTempoTotalAteConferenciaExame");
            int colAteImpressaoExame = modelo.findColumn("somaTempoTotalAteImpressaoExame");
            int colAteEntregaExame = modelo.findColumn("somaTempoTotalAteEntregaExame");

            int colColetaAteDigitacaoExame = modelo.findColumn("somaTempoTotalColetaAteDigitacaoExame");
            int colColetaAteConferenciaExame = modelo.findColumn("somaTempoTotalColetaAteConferenciaExame");
            int colColetaAteImpressaoExame = modelo.findColumn("somaTempoTotalColetaAteImpressaoExame");
            int colColetaAteEntregaExame = modelo.findColumn("somaTempoTotalColetaAteEntregaExame");

            // Type 16 columns start at -1 and are looked up only for that type.
            int colSomaTempoTotalAteChamadaGuiche = -1;
            int colSomaTempoTotalAteGravacaoRequisicao = -1;
            int colSomaTempoTotalChegadaAteColetaExame = -1;
            int colSomaTempoTotalChegadaAteDigitacaoExame = -1;
            int colSomaTempoTotalChegadaAteConferenciaExame = -1;
            int colSomaTempoTotalChegadaAteEntregaExame = -1;
            int colSomaTempoTotalChegadaAteImpressaoExame = -1;

            int colMediaAteColetaExame = modelo.findColumn("mediaTempoTotalAteColetaExame");
            int colMediaAteDigitacaoExmae = modelo.findColumn("mediaTempoTotalAteDigitacaoExame");
            int colMediaAteConferenciaExame = modelo.findColumn("mediaTempoTotalAteConferenciaExame");
            int colMediaAteImpressaoExame = modelo.findColumn("mediaTempoTotalAteImpressaoExame");
            int colMediaAteEntregaExame = modelo.findColumn("mediaTempoTotalAteEntregaExame");

            int colMediaColetaAteDigitacaoExame = modelo.findColumn("mediaTempoTotalColetaAteDigitacaoExame");
            int colMediaColetaAteConferenciaExame = modelo.findColumn("mediaTempoTotalColetaAteConferenciaExame");
            int colMediaColetaAteImpressaoExame = modelo.findColumn("mediaTempoTotalColetaAteImpressaoExame");
            int colMediaColetaAteEntregaExame = modelo.findColumn("mediaTempoTotalColetaAteEntregaExame");

            int colMediaTempoTotalAteChamadaGuiche = -1;
            int colMediaTempoTotalAteGravacaoRequisicao = -1;
            int colMediaTempoTotalChegadaAteColetaExame = -1;
            int colMediaTempoTotalChegadaAteDigitacaoExame = -1;
            int colMediaTempoTotalChegadaAteConferenciaExame = -1;
            int colMediaTempoTotalChegadaAteEntregaExame = -1;
            int colMediaTempoTotalChegadaAteImpressaoExame = -1;

            int colAteColetaMinutos = -1;
            int colAteDigitacaoExameMinutos = -1;
            int colAteConferenciaExameMinutos = -1;
            int colAteImpressaoExameMinutos = -1;
            int colAteEntregaExameMinutos = -1;

            int colColetaAteDigitacaoExameMinutos = -1;
            int colColetaAteConferenciaExameMinutos = -1;
            int colColetaAteImpressaoExameMinutos = -1;
            int colColetaAteEntregaExameMinutos = -1;

            int colSomaTempoTotalAteChamadaGuicheMinutos = -1;
            int colSomaTempoTotalAteGravacaoRequisicaoMinutos = -1;
            int colSomaTempoTotalChegadaAteColetaExameMinutos = -1;
            int colSomaTempoTotalChegadaAteDigitacaoExameMinutos = -1;
            int colSomaTempoTotalChegadaAteConferenciaExameMinutos = -1;
            int colSomaTempoTotalChegadaAteEntregaExameMinutos = -1;
            int colSomaTempoTotalChegadaAteImpressaoExameMinutos = -1;

            int colMediaAteColetaExameMinutos = -1;
            int colMediaAteDigitacaoExmaeMinutos = -1;
            int colMediaAteConferenciaExameMinutos = -1;
            int colMediaAteImpressaoExameMinutos = -1;
            int colMediaAteEntregaExameMinutos = -1;

            int colMediaColetaAteDigitacaoExameMinutos = -1;
            int colMediaColetaAteConferenciaExameMinutos = -1;
            int colMediaColetaAteImpressaoExameMinutos = -1;
            int colMediaColetaAteEntregaExameMinutos = -1;

            int colMediaTempoTotalAteChamadaGuicheMinutos = -1;
            int colMediaTempoTotalAteGravacaoRequisicaoMinutos = -1;
            int colMediaTempoTotalChegadaAteColetaExameMinutos = -1;
            int colMediaTempoTotalChegadaAteDigitacaoExameMinutos = -1;
            int colMediaTempoTotalChegadaAteConferenciaExameMinutos = -1;
            int colMediaTempoTotalChegadaAteEntregaExameMinutos = -1;
            int colMediaTempoTotalChegadaAteImpressaoExameMinutos = -1;

            // Audit columns exist only when the type 16 names were selected.
            if (tipoDoRelatorio == 16) {
                colAteColetaMinutos = modelo.findColumn("somaTempoTotalAteColetaExameMinutos");
                colAteDigitacaoExameMinutos = modelo.findColumn("somaTempoTotalAteDigitacaoExameMinutos");
                colAteConferenciaExameMinutos = modelo.findColumn("somaTempoTotalAteConferenciaExameMinutos");
                colAteImpressaoExameMinutos = modelo.findColumn("somaTempoTotalAteImpressaoExameMinutos");
                colAteEntregaExameMinutos = modelo.findColumn("somaTempoTotalAteEntregaExameMinutos");

                colColetaAteDigitacaoExameMinutos = modelo.findColumn("somaTempoTotalColetaAteDigitacaoExameMinutos");
                colColetaAteConferenciaExameMinutos = modelo.findColumn("somaTempoTotalColetaAteConferenciaExameMinutos");
                colColetaAteImpressaoExameMinutos = modelo.findColumn("somaTempoTotalColetaAteImpressaoExameMinutos");
                colColetaAteEntregaExameMinutos = modelo.findColumn("somaTempoTotalColetaAteEntregaExameMinutos");

                colMediaAteColetaExameMinutos = modelo.findColumn("mediaTempoTotalAteColetaExameMinutos");
                colMediaAteDigitacaoExmaeMinutos = modelo.findColumn("mediaTempoTotalAteDigitacaoExameMinutos");
                colMediaAteConferenciaExameMinutos = modelo.findColumn("mediaTempoTotalAteConferenciaExameMinutos");
                colMediaAteImpressaoExameMinutos = modelo.findColumn("mediaTempoTotalAteImpressaoExameMinutos");
                colMediaAteEntregaExameMinutos = modelo.findColumn("mediaTempoTotalAteEntregaExameMinutos");

                colMediaColetaAteDigitacaoExameMinutos = modelo.findColumn("mediaTempoTotalColetaAteDigitacaoExameMinutos");
                colMediaColetaAteConferenciaExameMinutos = modelo.findColumn("mediaTempoTotalColetaAteConferenciaExameMinutos");
                colMediaColetaAteImpressaoExameMinutos = modelo.findColumn("mediaTempoTotalColetaAteImpressaoExameMinutos");
                colMediaColetaAteEntregaExameMinutos = modelo.findColumn("mediaTempoTotalColetaAteEntregaExameMinutos");

                colSomaTempoTotalAteChamadaGuiche = modelo.findColumn("somaTempoTotalAteChamadaGuiche");
                colSomaTempoTotalAteGravacaoRequisicao = modelo.findColumn("somaTempoTotalAteGravacaoRequisicao");
                colSomaTempoTotalChegadaAteColetaExame = modelo.findColumn("somaTempoTotalChegadaAteColetaExame");
                colSomaTempoTotalChegadaAteDigitacaoExame = modelo.findColumn("somaTempoTotalChegadaAteDigitacaoExame");
                colSomaTempoTotalChegadaAteConferenciaExame = modelo.findColumn("somaTempoTotalChegadaAteConferenciaExame");
                colSomaTempoTotalChegadaAteEntregaExame = modelo.findColumn("somaTempoTotalChegadaAteEntregaExame");
                colSomaTempoTotalChegadaAteImpressaoExame = modelo.findColumn("somaTempoTotalChegadaAteImpressaoExame");

                colMediaTempoTotalAteChamadaGuiche = modelo.findColumn("mediaTempoTotalAteChamadaGuiche");
                colMediaTempoTotalAteGravacaoRequisicao = modelo.findColumn("mediaTempoTotalAteGravacaoRequisicao");
                colMediaTempoTotalChegadaAteColetaExame = modelo.findColumn("mediaTempoTotalChegadaAteColetaExame");
                colMediaTempoTotalChegadaAteDigitacaoExame = modelo.findColumn("mediaTempoTotalChegadaAteDigitacaoExame");
                colMediaTempoTotalChegadaAteConferenciaExame = modelo.findColumn("mediaTempoTotalChegadaAteConferenciaExame");
                colMediaTempoTotalChegadaAteEntregaExame = modelo.findColumn("mediaTempoTotalChegadaAteEntregaExame");
                colMediaTempoTotalChegadaAteImpressaoExame = modelo.findColumn("mediaTempoTotalChegadaAteImpressaoExame");

                colSomaTempoTotalAteChamadaGuicheMinutos = modelo.findColumn("somaTempoTotalAteChamadaGuicheMinutos");
                colSomaTempoTotalAteGravacaoRequisicaoMinutos = modelo.findColumn("somaTempoTotalAteGravacaoRequisicaoMinutos");
                colSomaTempoTotalChegadaAteColetaExameMinutos = modelo.findColumn("somaTempoTotalChegadaAteColetaExameMinutos");
                colSomaTempoTotalChegadaAteDigitacaoExameMinutos = modelo.findColumn("somaTempoTotalChegadaAteDigitacaoExameMinutos");
                colSomaTempoTotalChegadaAteConferenciaExameMinutos = modelo.findColumn("somaTempoTotalChegadaAteConferenciaExameMinutos");
                colSomaTempoTotalChegadaAteEntregaExameMinutos = modelo.findColumn("somaTempoTotalChegadaAteEntregaExameMinutos");
                colSomaTempoTotalChegadaAteImpressaoExameMinutos = modelo.findColumn("somaTempoTotalChegadaAteImpressaoExameMinutos");

                colMediaTempoTotalAteChamadaGuicheMinutos = modelo.findColumn("mediaTempoTotalAteChamadaGuicheMinutos");
                colMediaTempoTotalAteGravacaoRequisicaoMinutos = modelo.findColumn("mediaTempoTotalAteGravacaoRequisicaoMinutos");
                colMediaTempoTotalChegadaAteColetaExameMinutos = modelo.findColumn("mediaTempoTotalChegadaAteColetaExameMinutos");
                colMediaTempoTotalChegadaAteDigitacaoExameMinutos = modelo.findColumn("mediaTempoTotalChegadaAteDigitacaoExameMinutos");
                colMediaTempoTotalChegadaAteConferenciaExameMinutos = modelo.findColumn("mediaTempoTotalChegadaAteConferenciaExameMinutos");
                colMediaTempoTotalChegadaAteEntregaExameMinutos = modelo.findColumn("mediaTempoTotalChegadaAteEntregaExameMinutos");
                colMediaTempoTotalChegadaAteImpressaoExameMinutos = modelo.findColumn("mediaTempoTotalChegadaAteImpressaoExameMinutos");
            }

            // Every line gets the same run totals and averages. A layout can show them in any
            // band, and an empty model leaves this loop unused.
            for (int i = 0; i < modelo.getRowCount(); i++) {
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalAteColetaExame), i, colAteColeta);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalAteDigitacaoExame), i, colAteDigitacaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalAteConferenciaExame), i, colAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalAteImpressaoExame), i, colAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalAteEntregaExame), i, colAteEntregaExame);

                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalColetaAteDigitacaoExame), i, colColetaAteDigitacaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalColetaAteConferenciaExame), i, colColetaAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalColetaAteImpressaoExame), i, colColetaAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.tratarInterval(somaTempoTotalColetaAteEntregaExame), i, colColetaAteEntregaExame);

                // Each average combines a run sum with its count; an interval whose event date was
                // missing contributed to neither.
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteColetaExame, qtdeColetaExame)), i, colMediaAteColetaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteDigitacaoExame, qtdeDigitacaoExame)), i, colMediaAteDigitacaoExmae);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteConferenciaExame, qtdeConferenciaExame)), i, colMediaAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteImpressaoExame, qtdeImpressaoExame)), i, colMediaAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteEntregaExame, qtdeEntregaExame)), i, colMediaAteEntregaExame);

                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteDigitacaoExame, qtdeColetaDigitacaoExame)), i, colMediaColetaAteDigitacaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteConferenciaExame, qtdeColetaConferenciaExame)), i, colMediaColetaAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteImpressaoExame, qtdeColetaImpressaoExame)), i, colMediaColetaAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteEntregaExame, qtdeColetaEntregaExame)), i, colMediaColetaAteEntregaExame);

                // Type 16 adds the minute versions and the arrival-based totals and averages.
                if (tipoDoRelatorio == 16) {
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteColetaExame), i, colAteColetaMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteDigitacaoExame), i, colAteDigitacaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteConferenciaExame), i, colAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteImpressaoExame), i, colAteImpressaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteEntregaExame), i, colAteEntregaExameMinutos);

                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalColetaAteDigitacaoExame), i, colColetaAteDigitacaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalColetaAteConferenciaExame), i, colColetaAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalColetaAteImpressaoExame), i, colColetaAteImpressaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalColetaAteEntregaExame), i, colColetaAteEntregaExameMinutos);

                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteColetaExame, qtdeColetaExame), i, colMediaAteColetaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteDigitacaoExame, qtdeDigitacaoExame), i, colMediaAteDigitacaoExmaeMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteConferenciaExame, qtdeConferenciaExame), i, colMediaAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteImpressaoExame, qtdeImpressaoExame), i, colMediaAteImpressaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteEntregaExame, qtdeEntregaExame), i, colMediaAteEntregaExameMinutos);

                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalColetaAteDigitacaoExame, qtdeColetaDigitacaoExame), i, colMediaColetaAteDigitacaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalColetaAteConferenciaExame, qtdeColetaConferenciaExame), i, colMediaColetaAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalColetaAteImpressaoExame, qtdeColetaImpressaoExame), i, colMediaColetaAteImpressaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalColetaAteEntregaExame, qtdeColetaEntregaExame), i, colMediaColetaAteEntregaExameMinutos);

                    // Arrival-based sums are shown as text, with their minute values written in
                    // the following columns.
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalAteChamadaGuiche), i, colSomaTempoTotalAteChamadaGuiche);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalAteGravacaoRequisicao), i, colSomaTempoTotalAteGravacaoRequisicao);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalChegadaAteColetaExame), i, colSomaTempoTotalChegadaAteColetaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalChegadaAteDigitacaoExame), i, colSomaTempoTotalChegadaAteDigitacaoExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalChegadaAteConferenciaExame), i, colSomaTempoTotalChegadaAteConferenciaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalChegadaAteEntregaExame), i, colSomaTempoTotalChegadaAteEntregaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(somaTempoTotalChegadaAteImpressaoExame), i, colSomaTempoTotalChegadaAteImpressaoExame);

                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteChamadaGuiche), i, colSomaTempoTotalAteChamadaGuicheMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalAteGravacaoRequisicao), i, colSomaTempoTotalAteGravacaoRequisicaoMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalChegadaAteColetaExame), i, colSomaTempoTotalChegadaAteColetaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalChegadaAteDigitacaoExame), i, colSomaTempoTotalChegadaAteDigitacaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalChegadaAteConferenciaExame), i, colSomaTempoTotalChegadaAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalChegadaAteEntregaExame), i, colSomaTempoTotalChegadaAteEntregaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMinutosIntervalo(somaTempoTotalChegadaAteImpressaoExame), i, colSomaTempoTotalChegadaAteImpressaoExameMinutos);

                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteChamadaGuiche, qtdeTempoTotalAteChamadaGuiche)), i, colMediaTempoTotalAteChamadaGuiche);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteGravacaoRequisicao, qtdeTempoTotalAteGravacaoRequisicao)), i, colMediaTempoTotalAteGravacaoRequisicao);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalChegadaAteColetaExame, qtdeTempoTotalChegadaAteColetaExame)), i, colMediaTempoTotalChegadaAteColetaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalChegadaAteDigitacaoExame, qtdeTempoTotalChegadaAteDigitacaoExame)), i, colMediaTempoTotalChegadaAteDigitacaoExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalChegadaAteConferenciaExame, qtdeTempoTotalChegadaAteConferenciaExame)), i, colMediaTempoTotalChegadaAteConferenciaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalChegadaAteEntregaExame, qtdeTempoTotalChegadaAteEntregaExame)), i, colMediaTempoTotalChegadaAteEntregaExame);
                    modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalChegadaAteImpressaoExame, qtdeTempoTotalChegadaAteImpressaoExame)), i, colMediaTempoTotalChegadaAteImpressaoExame);

                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteChamadaGuiche, qtdeTempoTotalAteChamadaGuiche), i, colMediaTempoTotalAteChamadaGuicheMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalAteGravacaoRequisicao, qtdeTempoTotalAteGravacaoRequisicao), i, colMediaTempoTotalAteGravacaoRequisicaoMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalChegadaAteColetaExame, qtdeTempoTotalChegadaAteColetaExame), i, colMediaTempoTotalChegadaAteColetaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalChegadaAteDigitacaoExame, qtdeTempoTotalChegadaAteDigitacaoExame), i, colMediaTempoTotalChegadaAteDigitacaoExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalChegadaAteConferenciaExame, qtdeTempoTotalChegadaAteConferenciaExame), i, colMediaTempoTotalChegadaAteConferenciaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalChegadaAteEntregaExame, qtdeTempoTotalChegadaAteEntregaExame), i, colMediaTempoTotalChegadaAteEntregaExameMinutos);
                    modelo.setValueAt(RelatorioRequisicoesService.getMediaIntervaloMinutos(somaTempoTotalChegadaAteImpressaoExame, qtdeTempoTotalChegadaAteImpressaoExame), i, colMediaTempoTotalChegadaAteImpressaoExameMinutos);
                }
            }

            // An empty model, for example when the same-situation check dropped every row, ends
            // the run on the desktop with a message. The web path goes on.
            if (!isColetaWeb && modelo.getRowCount() == 0) {
                Funcoes.mensagem(pai, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                if (acaoFimRelatorio != null) {
                    acaoFimRelatorio.run();
                }
                return null;
            }

            // Reads the layout again on st; an empty value skips generation and the method returns
            // null.
            String layout = service.getLayoutRelatorio(tipoRelatorio, st);
            if (!Funcoes.textoVazio(layout)) {
                Gerador gerador = null;
                // The web path builds a generator configured with the price settings for PDF
                // export. The desktop path previews on the report printer at half zoom inside the
                // given panel.
                if (isColetaWeb) {
                    gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                } else {
                    // The printer is the local parameter impressoraRelatorio.
                    gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panel);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                }

                // The close action empties the panel and re-enables printing when the preview is
                // closed.
                if (acaoFechar != null) {
                    gerador.setAcaoFechar(acaoFechar);
                }

                // filtros holds the values shown in the report's filter area; parametros is the
                // XML-like text saved for the next run under the keys carregarFiltros reads.
                Map<String, Object> filtros = new HashMap<>();
                StringBuilder parametros = new StringBuilder();
                // The same buffer is cleared before each list is joined.
                buf.delete(0, buf.length());
                // Lists are joined with commas, e.g. {"1","3"} becomes "1,3", the form
                // setSelecionados splits again.
                if (filiais != null) {
                    for (int i = 0; i < filiais.length; i++) {
                        buf.append(filiais[i]);
                        if (i < filiais.length - 1) {
                            buf.append(",");
                        }
                    }

                    parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "filial"));
                }
                // The filial entry is shown even when empty.
                filtros.put("filtroFilial", buf.toString());

                buf.delete(0, buf.length());
                if (estacoes != null) {
                    for (int i = 0; i < estacoes.length; i++) {
                        buf.append(estacoes[i]);
                        if (i < estacoes.length - 1) {
                            buf.append(",");
                        }
                    }
                } else {
                    // Without station permission, types 1 and 16 show and save the current
                    // station, the one getSelect applied.
                    if (!acessoFiltrarEstacao && (tipoDoRelatorio == 1 || tipoDoRelatorio == 16)) {
                        buf.append(codigoEstacao);
                    }
                }
                // Stations are saved only when present; the other lists are saved even when empty.
                if (!Funcoes.textoVazio(buf.toString())) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "estacoes"));
                }
                filtros.put("filtroEstacao", buf.toString());

                buf.delete(0, buf.length());
                if (usuarios != null) {
                    for (int i = 0; i < usuarios.length; i++) {
                        buf.append(usuarios[i]);
                        if (i < usuarios.length - 1) {
                            buf.append(",");
                        }
                    }
                } else {
                    // Without user permission, types 1 and 16 show and save the current login, the
                    // one getSelect applied.
                    if (!acessoFiltrarUsuario && (tipoDoRelatorio == 1 || tipoDoRelatorio == 16)) {
                        buf.append(login);
                    }
                }
                // An empty user text is still saved, so loading it leaves the user list
                // unselected.
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "usuario"));
                filtros.put("filtroUsuario", buf.toString());

                buf.delete(0, buf.length());
                if (destinos != null) {
                    for (int i = 0; i < destinos.length; i++) {
                        buf.append(destinos[i]);
                        if (i < destinos.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "destino"));
                filtros.put("filtroDestino", buf.toString());

                buf.delete(0, buf.length());
                if (coletas != null) {
                    for (int i = 0; i < coletas.length; i++) {
                        buf.append(coletas[i]);
                        if (i < coletas.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "coleta"));
                filtros.put("filtroColeta", buf.toString());

                buf.delete(0, buf.length());
                if (convenios != null) {
                    for (int i = 0; i < convenios.length; i++) {
                        buf.append(convenios[i]);
                        if (i < convenios.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "convenio"));
                filtros.put("filtroConvenio", buf.toString());

                buf.delete(0, buf.length());
                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                        buf.append(exames[i]);
                        if (i < exames.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "exame"));
                filtros.put("filtroExame", buf.toString());

                buf.delete(0, buf.length());
                if (setores != null) {
                    for (int i = 0; i < setores.length; i++) {
                        buf.append(setores[i]);
                        if (i < setores.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "setores"));
                filtros.put("filtroSetor", buf.toString());

                buf.delete(0, buf.length());
                if (situacao != null) {
                    for (int i = 0; i < situacao.length; i++) {
                        buf.append(situacao[i]);
                        if (i < situacao.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "situacaoExame"));
                filtros.put("filtroSituacaoRequisicao", buf.toString());

                buf.delete(0, buf.length());
                if (unidadeSaude != null) {
                    for (int i = 0; i < unidadeSaude.length; i++) {
                        buf.append(unidadeSaude[i]);
                        if (i < unidadeSaude.length - 1) {
                            buf.append(",");
                        }
                    }
                }
                parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "unidadeSaude"));
                filtros.put("unidadeSaude", buf.toString());
                // The date field is saved only on types 4 and 6, which restore it.
                if (tipoRelatorio == 4 || tipoRelatorio == 6) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(campoData, "campoData"));
                    filtros.put("campoDataRelatorio", campoData);
                }

                // Dates and hours are saved as entered, under the lower-case keys that
                // carregarFiltros reads.
                parametros.append(RelatorioRequisicoesService.gravaParametro(dataInicial, "datainicial"));
                filtros.put("filtroDataInicial", dataInicial);
                parametros.append(RelatorioRequisicoesService.gravaParametro(dataFinal, "datafinal"));
                filtros.put("filtroDataFinal", dataFinal);
                parametros.append(RelatorioRequisicoesService.gravaParametro(horaInicial, "horainicial"));
                filtros.put("filtroHoraInicial", horaInicial);
                parametros.append(RelatorioRequisicoesService.gravaParametro(horaFinal, "horafinal"));
                filtros.put("filtroHoraFinal", horaFinal);
                parametros.append(RelatorioRequisicoesService.gravaParametro(ordemSelecionada, "ordem"));
                filtros.put("ordemRelatorio", ordemSelecionada);
                parametros.append(RelatorioRequisicoesService.gravaParametro(selecaoSexo, "sexo"));
                filtros.put("filtroSexo", selecaoSexo);
                // The payment situation is saved by its text and restored by text; a null is saved
                // as empty.
                parametros.append(RelatorioRequisicoesService.gravaParametro(null != situacaoPagamento ? situacaoPagamento.toString() : "", "sitPgto"));
                filtros.put("filtroSituacaoPago", situacaoPagamento);
                // Check boxes are saved as "true" or "false", the only texts that
                // setSelecionadosFiltroCheck recognises.
                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(deveGuia), "deveGuia"));
                filtros.put("deveGuia", deveGuia);
                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(intervaloHora), "intervaloHora"));
                filtros.put("intervaloHora", intervaloHora);
                // Type 13 saves each selected patient as <0>code</0><1>name</1>..., wrapped as a
                // "paciente" entry, and all of them under "pacientes", the nesting that
                // setSelecionadosFiltroAvancado reads back.
                if (tipoRelatorio == 13) {
                    buf.delete(0, buf.length());
                    if (pacienteFiltro != null) {
                        StringBuilder parPacientes = new StringBuilder();
                        StringBuilder pac = new StringBuilder();
                        Object valor[];
                        Object valores[] = pacienteFiltro;
                        for (int i = 0; i < valores.length; i++) {
                            valor = (Object[]) valores[i];
                            for (int j = 0; j < valor.length; j++) {
                                // Each column is tagged with its index, so the loader finds the
                                // values under "0", "1", "2".
                                pac.append("<").append(j).append(">");
                                pac.append(valor[j]);
                                pac.append("</").append(j).append(">");
                            }
                            parPacientes.append(RelatorioRequisicoesService.gravaParametro(pac.toString(), "paciente"));
                            pac.setLength(0);
                            buf.append(valor[0]).append(":").append(valor[0] + "(").append(valor[1] + ") ");
                        }
                        parametros.append(RelatorioRequisicoesService.gravaParametro(parPacientes.toString(), "pacientes"));
                    }
                    filtros.put("filtroPaciente", buf.toString());
                }
                // Type 8 saves the print-date index and shows the matching filtrarPorData label.
                if (tipoDoRelatorio == 8) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(campoDataImpresso), "data"));
                    filtros.put("filtroPorData", filtrarPorData[campoDataImpresso]);
                }
                // The situation label is saved only on the types that show its combo.
                if (tipoDoRelatorio == 1 || tipoDoRelatorio == 9 || tipoDoRelatorio == 16) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(situacaoAtual, "situacao"));
                    filtros.put("filtroSituacao", situacaoAtual);
                }

                // These flags are saved for every type, including types whose window lacks the
                // box; carregarFiltros restores them only where the box exists.
                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(pacienteVIP), "vip"));
                filtros.put("filtroVIP", pacienteVIP);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(mostrarExameAvisarPaciente), "avisarPaciente"));
                filtros.put("filtroExameAvisarPaciente", mostrarExameAvisarPaciente);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(somenteNaoTriadas), "naoTriadas"));
                filtros.put("filtroSomenteNaoTriadas", somenteNaoTriadas);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(todosExamesMesmaSituacao), "examesMesmaSituacao"));
                filtros.put("filtroTodosExamesMesmaSituacao", todosExamesMesmaSituacao);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(urgente), "urgente"));
                filtros.put("filtroUrgente", urgente);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(considerarRespostas), "considerarRespostas"));
                filtros.put("filtroConsiderarRespostas", considerarRespostas);

                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(reqComTaxas), "requisicaoTaxas"));
                filtros.put("filtroRequisicaoTaxas", reqComTaxas);

                // The external-batch flag is saved only on type 12.
                if (tipoRelatorio == 12) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(apenasLoteExterno), "apenasLoteExterno"));
                    filtros.put("apenasLoteExterno", apenasLoteExterno);
                }
                // Same six excluded types as the critical-result box.
                if (tipoRelatorio != 3 && tipoRelatorio != 11 && tipoRelatorio != 12 && tipoRelatorio != 15 && tipoRelatorio != 2 && tipoRelatorio != 19) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(resultadoCritico), "resultadoCritico"));
                    filtros.put("filtroResultadosCriticos", resultadoCritico);
                }
                // The interfaceamento flag is saved only on type 14.
                if (tipoDoRelatorio == 14) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(requisicaoInterfaceamento), "requisicoesInterfaceamento"));
                    filtros.put("requisicoesInterfaceamento", requisicaoInterfaceamento);
                }
                // Doctors are saved only when crm and uf codes were selected; medicoFiltro holds
                // the whole rows.
                buf.delete(0, buf.length());
                if (medicosCrm != null && medicosUF != null) {
                    Object valores[] = medicoFiltro;
                    StringBuilder med = new StringBuilder();
                    Object valor[];
                    for (int i = 0; i < valores.length; i++) {
                        // Each doctor becomes
                        // <medico><0>conselho</0><1>crm</1><2>uf</2>...</medico>, e.g.
                        // <medico><0>CRM</0><1>1234</1><2>SP</2>...</medico>.
                        med.append("<").append("medico").append(">");
                        valor = (Object[]) valores[i];
                        for (int j = 0; j < valor.length; j++) {
                            med.append("<").append(j).append(">");
                            med.append(valor[j]);
                            med.append("</").append(j).append(">");
                        }
                        med.append("</").append("medico").append(">");
                        // Shown text per doctor is "conselho:crm(uf) ", e.g. "CRM:1234(SP) ".
                        buf.append(valor[0]).append(":").append(valor[1] + "(").append(valor[2] + ") ");
                    }
                    parametros.append(RelatorioRequisicoesService.gravaParametro(med.toString(), "medicos"));
                }
                filtros.put("filtroMedico", buf.toString());

                // Hospital filters are shown in the report but not saved.
                filtros.put("filtroAla", alas);
                filtros.put("filtroLeito", leito);
                filtros.put("filtroQuarto", quarto);
                filtros.put("filtroProntuario", prontuario);

                // Only desktop runs of a type with a saved-filter name write the filter back and
                // persist the user parameters.
                if (!isColetaWeb && null != listaUltimoFiltro && !listaUltimoFiltro.isEmpty() && listaUltimoFiltro.containsKey(tipoRelatorio)) {
                    ParametrosUsuarios.setValor(listaUltimoFiltro.get(tipoRelatorio), parametros.toString());
                    ParametrosUsuarios.salvarParametros(true);
                }
                RetornoRelatorioRequisicoes retorno = new RetornoRelatorioRequisicoes();
                // The web path exports the report to PDF and returns it with the filter text
                // instead of showing a preview.
                if (isColetaWeb) {
                    gerador.executar(layout, modelo, null, false, true, isColetaWeb);
                    retorno.setPdf(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layout));
                    retorno.setXmlFiltros(parametros.toString());
                    return retorno;
                } else {
                    // The desktop path shows the preview with the filter values, and the panel is
                    // revalidated so it appears.
                    gerador.executar(layout, modelo, filtros);
                    panel.revalidate();
                }
            }
        } else if (!isColetaWeb) {
            // No rows came back at all, so the desktop user gets a message and the print button is
            // re-enabled.
            Funcoes.mensagem(pai, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            if (acaoFimRelatorio != null) {
                acaoFimRelatorio.run();
            }
        }
        // Reached by the desktop path and by the cases with no data or no layout.
        return null;
    }


    /**
     * Shorter public form for callers outside this window. The remaining arguments get neutral
     * values: every payment situation, no VIP, urgent, taxes, critical-result, interfaceamento or
     * external-batch filter, print-date index 0, empty date field and empty sex. The global
     * parameters are read here. The empty sex text adds no sex condition, and the empty date field
     * never selects the collection date.
     */
    public static String getSelect(String[] filiais, String whereAdicional, int tipoDoRelatorio, String[] estacoes, String[] usuarios, String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores, String[] situacoes, String[] pacientes, String[] alas, String quarto, String leito, String prontuario, String dataInicial, String dataFinal, String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, Boolean deveGuia, Boolean somenteNaoTriadas, Boolean intervaloHora, Boolean mostrarExamesAvisarPaciente, Boolean urgente, String[] unidadeSaude) {
        return getSelect(filiais, whereAdicional, tipoDoRelatorio, estacoes, usuarios, destinos, coletas, cids, convenios, medicosConselho, medicosCrm, medicosUF, exames, setores, situacoes, pacientes, alas, quarto, leito, prontuario, dataInicial, dataFinal, horaInicial, horaFinal, ordemSelecionada, situacaoAtual, deveGuia, somenteNaoTriadas, intervaloHora, 0, false, 0, mostrarExamesAvisarPaciente, false, false, false, unidadeSaude, "", "", false, false, Conexao.getStatement(), Variaveis.filialPadrao, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), Variaveis.codigoEstacao, Variaveis.login, Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARUSUARIO), Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARESTACAO), ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante());
    }


    /**
     * Builds everything after "select": it fills the map of every layout field name to its SQL
     * expression, publishes that map as MAPA_TODOS_CAMPOS_DISPONIVEIS, then returns the joins, the
     * WHERE conditions for each filter and the ORDER BY. The caller supplies the select list. A
     * null array argument means no condition on that column. It sets the static type first, and
     * later steps read that static.
     */
    private static String getSelect(String[] filiais, String where, int relatorio, String[] estacoes, String[] usuarios,
            String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm,
            String[] medicosUf, String[] exames, String[] setores, String[] situacaoes, String[] pacientes, String[] alas,
            String quarto, String leito, String prontuario, String dataInicial, String dataFinal,
            String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, Boolean flagDeveGuia,
            Boolean somenteNao_triadas, Boolean intervaloHora, int situacaoPagamento, Boolean pacientesVip,
            int campoDataImpresso, Boolean mostrarAvisarPaciente, Boolean urgente, boolean reqComTaxas, boolean resultado_Critico,
            String[] unidadeSaude, String campoData, String selecaoSexo, Boolean isReqInterfaceamento, boolean isLoteExterno, Statement statement,
            String filialPadrao, int casasDecimaisPreco, RoundingMode tipoArrendondamentoPreco, boolean usaPrecoPorMetodologia, String codigoEstacao,
            String loginUsuario, boolean acessoFiltrarUsuario, boolean acessoFiltrarEstacao, int quantidadeMaximaParaFiltrarAvancado,
            boolean ordenarSetor, String tipoOrdemComprovante) {

        StringBuilder sql = new StringBuilder();
        // Later date and ordering steps read the static type, so it is set to the requested one
        // before anything else.
        tipoRelatorio = relatorio;
        // A fresh map, so fields of an earlier run with another type, such as the type 16 ones, do
        // not remain.
        camposUtilizados = new HashMap<>();
        StringBuilder sqlAuxiliar = new StringBuilder();

        // SESSÃO INFORMAÇÕES DA REQUISICAO
        //CÓDIGOS
        camposUtilizados.put("codigoFilialCodigoRequisicao", "''");
        // Names mapped to '' select an empty text and get their value in imprimirRelatorio: the
        // padded filial-and-requisition code and the two counts below.
        camposUtilizados.put("codigoRequisicao", "a.req_codigo");
        //DATAS
        camposUtilizados.put("dataRequisicao", "a.req_data");
        camposUtilizados.put("dataFaturaRequisicao", "a.req_dtfatura");
        //OUTROS

        camposUtilizados.put("quantidadeTotalRequisicao", "''");
        // Counts computed in the first pass of imprimirRelatorio.
        camposUtilizados.put("quantidadeTotalExame", "''");
        camposUtilizados.put("urgenteRequisicao", "a.req_urgente");
        camposUtilizados.put("dataEntregaRequisicao", "a.req_dataentregaprev");
        camposUtilizados.put("dadosClinicosRequisicao", "a.req_dclinicos");
        camposUtilizados.put("notaCaixaRequisicao", "a.req_notacaixa");
        camposUtilizados.put("observacaoRequisicao", "a.req_obs");
        camposUtilizados.put("totalPagoRequisicao", "a.req_totpago");
        camposUtilizados.put("totalRequisicao", "a.req_total");
        // Total of the requisition's taxes as stored on the requisition.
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
        camposUtilizados.put("codigoIPMRequisicao", "a.req_codigoipm");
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
        camposUtilizados.put("tipoUltimoPagamentoRequisicao", "a.req_tipoultpagamento");
        camposUtilizados.put("complementoDestinoRequisicao", "a.req_complementodestino");
        camposUtilizados.put("motivoExclusao", "a.req_motivoExclusao");
        // SESSÃO INFORMAÇÕES EXAME_REQUISICAO
        //OUTROS
        camposUtilizados.put("guiaExameRequisicao", "b.exr_guia");
        camposUtilizados.put("situacaoExameRequisicao", "b.exr_situacao");
        camposUtilizados.put("entregueParaExameRequisicao", "b.exr_entrpara");
        //DATAS
        camposUtilizados.put("dataAssinaturaExameRequisicao", "b.exr_dataassina");
        camposUtilizados.put("dataDigitacaoExameRequisicao", "b.exr_datadigita");
        camposUtilizados.put("dataColetaExameRequisicao", "b.exr_datamaterial");
        camposUtilizados.put("dataEntregueExameRequisicao", "b.exr_dataentreguerst");
        camposUtilizados.put("dataRecoletaExameRequisicao", "b.exr_datarecoleta");
        camposUtilizados.put("motivoRecoletaExameRequisicao", "b.exr_motivorecoleta");
        // The justification and the reason read the same exam column; the reason's description
        // comes from motivorecoleta.
        camposUtilizados.put("justificativaMotivoRecoleta", "b.exr_motivorecoleta");
        camposUtilizados.put("descricaoMotivoRecoleta", "mr.mrc_descricao");
        camposUtilizados.put("codigoMotivoRecoleta", "mr.mrc_codigo");
        camposUtilizados.put("dataRepeticaoExameRequisicao", "b.exr_datarepeticao");
        camposUtilizados.put("dataEtiquetaTriagemExameRequisicao", "b.exr_dataetqtriagem");
        camposUtilizados.put("naoFaturarExameRequisicao", "b.exr_naofaturar");
        camposUtilizados.put("dataTriagemExameRequisicao", "b.exr_datatriagem");
        camposUtilizados.put("dataEtqColetaExameRequisicao", "b.exr_dataetqcoleta");
        camposUtilizados.put("tempoDiureseExameRequisicao", "b.exr_tempodiurese");
        camposUtilizados.put("dataLoteExternoExameRequisicao", "b.exr_dataloteexterno");
        camposUtilizados.put("dataMaterialSetorExameRequisicao", "b.exr_datamaterialsetor");
        camposUtilizados.put("dataExcluidoExameRequisicao", "b.exr_dataexcluido");
        camposUtilizados.put("dataGuiaExameRequisicao", "b.exr_dataguia");
        camposUtilizados.put("validadeGuiaExameRequisicao", "b.exr_validadeguia");
        camposUtilizados.put("dataFaturaRepasseExameRequisicao", "b.exr_datafaturarepasse");
        // A null urgency reads as false.
        camposUtilizados.put("urgenteExameRequisicao", "coalesce(b.exr_urgente, false)");
        camposUtilizados.put("dataImpressaoExameRequisicao", "b.exr_dataimpresso");
        camposUtilizados.put("dataFaturaExameRequisicao", "b.exr_datafatura");
        //DADOS CALCULADOS
        camposUtilizados.put("comissaoMedicoConvenio", "pegavalorcomissaomedicoconvenio(a.fil_codigo, a.con_codigo, a.med_crm, a.med_conselho, a.med_uf)");
        //DADOS PACIENTE
        camposUtilizados.put("passaportePaciente", "paciente.pac_passaporte");
        // Gender description comes from identidadegenero, joined on the patient's gender code with
        // null treated as 0.
        camposUtilizados.put("generoPaciente", "idg.ige_descricao");
        //SESSAO PROCEDENCIA
        camposUtilizados.put("procedenciaRequisicao", "a.req_procedencia");
        // Each question configured for the default filial becomes a field that selects empty text;
        // imprimirRelatorio fills it from the stored answers when asked.
        String[] perguntas = getPerguntasFilial(filialPadrao, statement);
        if (perguntas.length > 0) {
            for (String pergunta : perguntas) {
                camposUtilizados.put(pergunta, "''");
            }
        }

        // SESSÃO INFORMAÇÕES DA TABELA EXAME
        //DADOS CALCULADOS
        sqlAuxiliar.setLength(0);
        // The total exam price comes from a database function given the exam, insurer and table
        // columns. The decimal places and the rounding mode are passed as numbers; the mode is the
        // enum's position, so HALF_UP is passed as 4.
        sqlAuxiliar
                .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                .append(casasDecimaisPreco)
                .append(", ")
                .append(tipoArrendondamentoPreco.ordinal())
                .append(", ").append(usaPrecoPorMetodologia ? "true" : "false")
                .append(", b.met_codigo")
                .append(")");

        camposUtilizados.put("valorTotalExameRequisicao", sqlAuxiliar.toString());
        // Type 6 also gets a net value: the same price times (100 - (discount - surcharge)) / 100
        // of the requisition, so a 10 percent discount and a 2 percent surcharge apply the factor
        // (100 - 8) / 100.
        if (relatorio == 6) {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar
                    .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                    .append(casasDecimaisPreco)
                    .append(", ")
                    .append(tipoArrendondamentoPreco.ordinal())
                    .append(", ")
                    .append(usaPrecoPorMetodologia ? "true" : "false")
                    .append(", b.met_codigo")
                    .append(")");
            // The factor uses the requisition's percentage fields, not the value fields.
            sqlAuxiliar.append(" * ((100 - (a.req_desconto - a.req_acrescimo))/100)");
            camposUtilizados.put("valorLiquidoTotalExame", sqlAuxiliar.toString());
        }
        sqlAuxiliar.setLength(0);
        // The value to invoice calls the same function with the first two flags swapped.
        sqlAuxiliar
                .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                .append(casasDecimaisPreco)
                .append(", ")
                .append(tipoArrendondamentoPreco.ordinal())
                .append(", ")
                .append(usaPrecoPorMetodologia ? "true" : "false")
                .append(", b.met_codigo")
                .append(")");

        camposUtilizados.put("valorFaturarExameRequisicao", sqlAuxiliar.toString());
        //OUTROS
        camposUtilizados.put("valorExameExameRequisicao", "b.exr_vlrexame");
        camposUtilizados.put("valorCHExameExameRequisicaoOriginal", "b.exr_vlrchexame");
        //DADOS CALCULADOS
        sqlAuxiliar.setLength(0);
        // CH value of the exam computed by a database function from filial, insurer, requisition,
        // exam and material.
        sqlAuxiliar
                .append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
        camposUtilizados.put("valorCHExameExameRequisicao", sqlAuxiliar.toString());

        sqlAuxiliar.setLength(0);
        // Codes of the other requisitions of the same multi-guide group, joined with ", ".
        sqlAuxiliar.append("(select array_to_string(array_agg(requisicao), ', ') from requisicoesMultiguia(a.fil_codigo, a.req_codigo))");
        camposUtilizados.put("codigosMultiGuias", sqlAuxiliar.toString());

        //TEMPOS DE ROTINA
        camposUtilizados.put("tempoTotalAteColetaExame", "age(case when b.exr_situacao ='T' then b.exr_data else b.exr_datamaterial end, b.exr_data) ");
        camposUtilizados.put("tempoTotalAteDigitacaoExame", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteConferenciaExame", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteImpressaoExame", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteEntregaExame", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalColetaAteDigitacaoExame", "age(coalesce(b.exr_datadigita, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExame", "age(coalesce(b.exr_dataassina, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteImpressaoExame", "age(coalesce(b.exr_dataimpresso, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteEntregaExame", "age(coalesce(b.exr_dataentreguerst, b.exr_datamaterial), b.exr_datamaterial)");

        // Minute versions of the same intervals, converted in Java.
        camposUtilizados.put("tempoTotalAteColetaExameMinutos", "age(coalesce(b.exr_datamaterial, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteDigitacaoExameMinutos", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteImpressaoExameMinutos", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteEntregaExameMinutos", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_data)");
        // The collection-based minute versions fall back to the insertion date rather than the
        // collection date when the event is missing.
        camposUtilizados.put("tempoTotalColetaAteDigitacaoExameMinutos", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteImpressaoExameMinutos", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteEntregaExameMinutos", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_datamaterial)");

        // With pricing by methodology, a price row for the exam's method takes precedence over the
        // plain table row, and a blank method AMB code counts as missing through
        // NULLIF(TRIM(...)). The dtm join is added only in this mode, matching these expressions.
        if (usaPrecoPorMetodologia) {
            sqlAuxiliar.setLength(0);
            // AMB code of the method row when not blank, else the one of the price table.
            sqlAuxiliar.append(" COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb) ");
            camposUtilizados.put("codigoAMBExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            // An insurer with differentiated prices uses its own conveniospreco row; otherwise the
            // method row or the table row is used.
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_valor ");
            sqlAuxiliar.append("      else COALESCE(dtm.dtm_valor, dtp.dtp_valor) end ");
            camposUtilizados.put("valorCHExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_percentual ");
            sqlAuxiliar.append("      else COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) end ");
            camposUtilizados.put("percentualCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then ");
            sqlAuxiliar.append(" cpr.tpp_porte ");
            sqlAuxiliar.append(" else ");
            sqlAuxiliar.append(" COALESCE(dtm.tpp_porte, dtp.tpp_porte) ");
            sqlAuxiliar.append(" end ");
            camposUtilizados.put("porteCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
        } else {
            // Without pricing by methodology only the plain price table row is used, with the same
            // preference for the insurer's own prices.
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" dtp.dtp_codamb ");
            camposUtilizados.put("codigoAMBExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_valor ");
            sqlAuxiliar.append("      else dtp.dtp_valor end ");
            camposUtilizados.put("valorCHExameTabelaPreco", sqlAuxiliar.toString());
            
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_percentual ");
            sqlAuxiliar.append("      else dtp.dtp_percentual end ");
            camposUtilizados.put("percentualCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then ");
            sqlAuxiliar.append(" cpr.tpp_porte ");
            sqlAuxiliar.append(" else ");
            sqlAuxiliar.append(" dtp.tpp_porte ");
            sqlAuxiliar.append(" end ");
            camposUtilizados.put("porteCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
        }

        camposUtilizados.put("materialExternoExameRequisicao", "b.exr_matexterno");
        camposUtilizados.put("dataEntregaExameRequisicao", "b.exr_dataentregaprev");
        camposUtilizados.put("interfaceadoExameRequisicao", "b.exr_interfaciado");
        camposUtilizados.put("loteReagenteExameRequisicao", "b.exr_lotereag");
        camposUtilizados.put("quantidadeReagenteExameRequisicao", "b.exr_quantreag");
        camposUtilizados.put("valorCHExameRequisicaoOriginal", "b.exr_vlrch");
        //DADOS CALCULADOS
        camposUtilizados.put("valorCHExameRequisicao", "calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
        //OUTROS
        camposUtilizados.put("valorMaterialExameRequisicao", "b.exr_vlrmaterial");
        camposUtilizados.put("valorPagoBalcaoExameRequisicao", "b.exr_vlrbalcaoconvenio");
        camposUtilizados.put("dataImpressaoMapaExameRequisicao", "b.exr_datamapa");
        camposUtilizados.put("codigoAutorizacaoExameRequisicao", "b.exr_codautorizacao");
        camposUtilizados.put("dataInsercaoExameRequisicao", "b.exr_data");
        camposUtilizados.put("observacaoExameRequisicao", "b.exr_obs");
        camposUtilizados.put("dataCortesiaExameRequisicao", "b.exr_datacortesia");
        camposUtilizados.put("serialReagenteExameRequisicao", "b.exr_serialreag");
        camposUtilizados.put("autorizarExameRequisicao", "b.exr_autorizar");
        camposUtilizados.put("coletaIncorreta", "b.exr_coletaincorreta");
        camposUtilizados.put("motivoColetaIncorreta", "b.exr_motivocoletaincorreta");
        camposUtilizados.put("usuarioColetaIncorreta", "b.usr_codcoletaincorreta");
        // Fasting time prefers the interval column over the time column and is shown as HH24:MI.
        camposUtilizados.put("tempoJejumExameRequisicao", "CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END");
        camposUtilizados.put("descricaoMaterialInformadoExameRequisicao", "b.exr_descricaomaterial");
        camposUtilizados.put("observacaoPrazoCarenciaExameRequisicao", "b.exr_motivoprazo");

        camposUtilizados.put("avisarPacienteExameRequisicao", "b.exr_avisarentrega");
        
        sqlAuxiliar.setLength(0);
        // Medicines of the requisition, from a database function, joined with ", ".
        sqlAuxiliar.append("(select array_to_string(array_agg(medicamentosrequisicao), ', ') from medicamentosRequisicao(a.fil_codigo, a.req_codigo))");
        camposUtilizados.put("medicamentosRequisicao", sqlAuxiliar.toString());

        // SESSÃO INFORMAÇÕES DA REQUISICAO
        camposUtilizados.put("quartoRequisicao", "a.req_quarto");
        camposUtilizados.put("leitoRequisicao", "a.req_leito");
        //CODIGOS
        camposUtilizados.put("codigoAla", "ala.ala_codigo");
        camposUtilizados.put("descricaoAla", "ala.ala_descricao");
        // Patient fields come from the patient joined on filial and patient code.
        camposUtilizados.put("codigoPaciente", "paciente.pac_codigo");
        //DADOS PACIENTE        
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
        //CIDADES
        camposUtilizados.put("codigoCidadePaciente", "cidpaciente.cid_codigo");
        camposUtilizados.put("descricaoCidadePaciente", "cidpaciente.cid_nome");
        camposUtilizados.put("estadoCidadePaciente", "cidpaciente.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroPaciente", "baipaciente.bai_codigo");
        camposUtilizados.put("descricaoBairroPaciente", "baipaciente.bai_descricao");

        // DADOS USUARIO REQUISICAO
        //CODIGOS
        camposUtilizados.put("codigoUsuarioRequisicao", "usrrequisicao.usr_codigo");
        // The requisition user comes from an inner join, so a requisition whose usr_codigo matches
        // no user gives no row.
        camposUtilizados.put("nomeUsuarioRequisicao", "usrrequisicao.usr_nome");
        //DADOS USUARIO CRIA REQ
        camposUtilizados.put("codigoUsuarioAberturaRequisicao", "usrabertura.usr_codigo");
        camposUtilizados.put("nomeUsuarioAberturaRequisicao", "usrabertura.usr_nome");

        //DADOS DESTINO
        //CODIGOS
        camposUtilizados.put("codigoDestino", "destino.des_codigo");
        camposUtilizados.put("descricaoDestino", "destino.des_descricao");
        //OUTROS
        camposUtilizados.put("impressoraDestino", "destino.des_impressora");
        camposUtilizados.put("naoImprimirDestino", "destino.des_naoimprimir");
        camposUtilizados.put("cepDestino", "destino.des_cep");
        camposUtilizados.put("complementoDestino", "destino.des_complemento");
        camposUtilizados.put("enderecoDestino", "destino.des_endereco");
        camposUtilizados.put("foneDestino", "destino.des_fone");
        camposUtilizados.put("enviarWebDestino", "destino.des_enviarweb");
        //CIDADES
        camposUtilizados.put("codigoCidadeDestino", "ciddestino.cid_codigo");
        camposUtilizados.put("descricaoCidadeDestino", "ciddestino.cid_nome");
        camposUtilizados.put("estadoCidadeDestino", "ciddestino.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroDestino", "baidestino.bai_codigo");
        camposUtilizados.put("descricaoBairroDestino", "baidestino.bai_descricao");

        //DADOS COLETAS
        //CODIGOS
        camposUtilizados.put("codigoColeta", "coleta.col_codigo");
        camposUtilizados.put("descricaoColeta", "coleta.col_descricao");
        //OUTROS
        camposUtilizados.put("cepColeta", "coleta.col_cep");
        camposUtilizados.put("complementoColeta", "coleta.col_complemento");
        camposUtilizados.put("enderecoColeta", "coleta.col_endereco");
        camposUtilizados.put("foneColeta", "coleta.col_fone");
        //CIDADES
        camposUtilizados.put("codigoCidadeColeta", "cidcoleta.cid_codigo");
        camposUtilizados.put("descricaoCidadeColeta", "cidcoleta.cid_nome");
        camposUtilizados.put("estadoCidadeColeta", "cidcoleta.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroColeta", "baicoleta.bai_codigo");
        camposUtilizados.put("descricaoBairroColeta", "baicoleta.bai_descricao");

        //DADOS SETOR
        //CODIGOS
        camposUtilizados.put("codigoSetor", "setor.set_codigo");
        camposUtilizados.put("descricaoSetor", "setor.set_descricao");
        //OUTROS
        camposUtilizados.put("responsavelSetor", "setor.set_responsavel");
        camposUtilizados.put("siglaSetor", "setor.set_sigla");
        camposUtilizados.put("corSetor", "setor.set_cor");
        //DADOS USUARIO RESPONSAVEL SETOR
        camposUtilizados.put("codigoUsuarioSetor", "usrsetor.usr_codigo");
        camposUtilizados.put("nomeUsuarioSetor", "usrsetor.usr_nome");

        //DADOS CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoConvenio", "convenio.con_codigo");
        //OUTROS
        camposUtilizados.put("razaoSocialConvenio", "convenio.con_razao");
        camposUtilizados.put("fantasiaConvenio", "convenio.con_fantasia");
        camposUtilizados.put("cnpjConvenio", "convenio.con_cnpjcpf");
        camposUtilizados.put("tipoPagamentoConvenio", "convenio.con_tppgto");
        camposUtilizados.put("faturarFaltaMaterialConvenio", "convenio.con_fatfmaterial");
        camposUtilizados.put("habilitarDescontoConvenio", "convenio.con_descexame");
        camposUtilizados.put("normaConvenio", "convenio.con_norma");
        camposUtilizados.put("multaConvenio", "convenio.con_multa");
        camposUtilizados.put("moraConvenio", "convenio.con_mora");
        camposUtilizados.put("faturarFiliaisConvenio", "convenio.con_fatfiliais");
        camposUtilizados.put("quantidade1ViaConvenio", "convenio.con_nr1via");
        camposUtilizados.put("numeroExamesConvenio", "convenio.con_nrexames");
        camposUtilizados.put("viasFaturaConvenio", "convenio.con_viasfatura");
        camposUtilizados.put("imprimirBloquetoConvenio", "convenio.con_impbloqueto");
        camposUtilizados.put("quantidade2ViaConvenio", "convenio.con_nr2via");
        camposUtilizados.put("tipoCalculoFaturaConvenio", "convenio.con_tpcalcfatu");
        camposUtilizados.put("percentualBalcaoConvenio", "coalesce(convenio.con_percpgto, 0)");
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
        //DADOS PRIORIDADE CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoPrioridade", "prioridade.pri_codigo");
        //OUTROS
        camposUtilizados.put("descricaoPrioridade", "prioridade.pri_descricao");
        //DADOS TABELA CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoTabela", "tabela.tpe_codigo");
        //OUTROS
        camposUtilizados.put("descricaoTabela", "tabela.tpe_descricao");
        camposUtilizados.put("valorCHTabela", "tabela.tpe_valorch");
        camposUtilizados.put("moedaTabela", "tabela.tpe_moeda");
        //CIDADES
        camposUtilizados.put("codigoCidadeConvenio", "cidconvenio.cid_codigo");
        camposUtilizados.put("descricaoCidadeConvenio", "cidconvenio.cid_nome");
        camposUtilizados.put("estadoCidadeConvenio", "cidconvenio.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroConvenio", "baiconvenio.bai_codigo");
        camposUtilizados.put("descricaoBairroConvenio", "baiconvenio.bai_descricao");

        // DADOS MODELOS
        //CODIGOS
        camposUtilizados.put("codigoModelo", "layout.lay_codigo");
        //OUTROS
        camposUtilizados.put("descricaoModelo", "layout.lay_descricao");

        //DADOS MEDICO
        //CODIGOS
        camposUtilizados.put("conselhoMedico", "medico.med_conselho");
        camposUtilizados.put("crmMedico", "medico.med_crm");
        camposUtilizados.put("ufMedico", "medico.med_uf");
        //OUTROS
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
        //CIDADES
        camposUtilizados.put("codigoCidadeMedico", "cidmedico.cid_codigo");
        camposUtilizados.put("descricaoCidadeMedico", "cidmedico.cid_nome");
        camposUtilizados.put("estadoCidadeMedico", "cidmedico.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroMedico", "baimedico.bai_codigo");
        camposUtilizados.put("descricaoBairroMedico", "baimedico.bai_descricao");

        //DADOS USUARIO ASSINA REQ
        //CODIGOS
        camposUtilizados.put("codigoUsuarioAssina", "usrassina.usr_codigo");
        camposUtilizados.put("nomeUsuarioAssina", "usrassina.usr_nome");
        //DADOS USUARIO DIGITADOR
        camposUtilizados.put("codigoUsuarioDigitador", "usrdigitador.usr_codigo");
        camposUtilizados.put("nomeUsuarioDigitador", "usrdigitador.usr_nome");
        //DADOS USUARIO QUE COLETOU O MATERIAL
        camposUtilizados.put("codigoUsuarioMaterial", "usrmaterial.usr_codigo");
        camposUtilizados.put("nomeUsuarioMaterial", "usrmaterial.usr_nome");
        //DADOS USUARIO RECOLETA
        camposUtilizados.put("codigoUsuarioRecoleta", "usrrecoleta.usr_codigo");
        camposUtilizados.put("nomeUsuarioRecoleta", "usrrecoleta.usr_nome");
        //DADOS USUARIO REPETICAO
        camposUtilizados.put("codigoUsuarioRepeticao", "usrrepeticao.usr_codigo");
        camposUtilizados.put("nomeUsuarioRepeticao", "usrrepeticao.usr_nome");
        //DADOS USUARIO FATURA REQUISICAO
        camposUtilizados.put("codigoUsuarioFatura", "usrfatura.usr_codigo");
        camposUtilizados.put("nomeUsuarioFatura", "usrFatura.usr_nome");
        //DADOS USUARIO ENTREGARESULTADO
        camposUtilizados.put("codigoUsuarioEntrega", "usrentrega.usr_codigo");
        camposUtilizados.put("nomeUsuarioEntrega", "usrentrega.usr_nome");
        //DADOS USUARIO IMPRESSAO
        camposUtilizados.put("codigoUsuarioImpressao", "usrimpressao.usr_codigo");
        camposUtilizados.put("nomeUsuarioImpressao", "usrimpressao.usr_nome");
        //DADOS USUARIO CRIA EXAME
        camposUtilizados.put("codigoUsuarioExame", "usrexame.usr_codigo");
        camposUtilizados.put("nomeUsuarioExame", "usrexame.usr_nome");
        //DADOS USUARIO MAPA
        camposUtilizados.put("codigoUsuarioMapa", "usrmapa.usr_codigo");
        camposUtilizados.put("nomeUsuarioMapa", "usrmapa.usr_nome");
        //DADOS USUARIO CORTESIA
        camposUtilizados.put("codigoUsuarioCortesia", "usrcortesia.usr_codigo");
        camposUtilizados.put("nomeUsuarioCortesia", "usrcortesia.usr_nome");
        //DADOS USUARIO A COLETAR
        camposUtilizados.put("codigoUsuarioAColetar", "COALESCE(usracoletar.usr_codigo, a.usr_codabertura)");
        // Falls back to the user who opened the requisition when no collector is recorded.
        camposUtilizados.put("nomeUsuarioAColetar", "COALESCE(usracoletar.usr_nome, usrabertura.usr_nome)");
        //DADOS USUARIO EXCLUIDA REQUISICAO OU EXAME
        if (relatorio == 15) {
            // Type 15 falls back to the opening user when no exclusion user is recorded; other
            // types show only the recorded one.
            camposUtilizados.put("codigoUsuarioExclusao", "COALESCE(usrexclusao.usr_codigo, a.usr_codabertura)");
            camposUtilizados.put("nomeUsuarioExclusao", "COALESCE(usrexclusao.usr_nome, usrabertura.usr_nome)");
        } else {
            camposUtilizados.put("codigoUsuarioExclusao", "usrexclusao.usr_codigo");
            camposUtilizados.put("nomeUsuarioExclusao", "usrexclusao.usr_nome");
        }
        //DADOS USUARIO TRANSPORTE
        if (relatorio == 19) {
            // Type 19 falls back to the opening user when no transport user is recorded.
            camposUtilizados.put("codigoUsuarioTransporte", "COALESCE(usrtransporte.usr_codigo, a.usr_codabertura)");
            camposUtilizados.put("nomeUsuarioTransporte", "COALESCE(usrtransporte.usr_nome, usrabertura.usr_nome)");
        } else {
            camposUtilizados.put("codigoUsuarioTransporte", "usrtransporte.usr_codigo");
            camposUtilizados.put("nomeUsuarioTransporte", "usrtransporte.usr_nome");
        }

        // SESSÃO INFORMAÇÕES DA TABELA RESULTADO GERAL
        //CODIGOS
        if (relatorio != 3 && relatorio != 11 && relatorio != 12 && relatorio != 15 && relatorio != 2 && relatorio != 19) {
            // Critical results are mapped only on the types that offer the critical-result box.
            camposUtilizados.put("resultadoCritico", "ert.ert_resultado");
        }

        // SESSÃO INFORMAÇÕES DA TABELA MATCOLETA
        //DADOS EXAME
        //CODIGOS
        camposUtilizados.put("codigoExame", "c.exa_codigo");
        //OUTROS
        camposUtilizados.put("descricaoExame", "c.exa_descricao");
        camposUtilizados.put("sexoExame", "c.exa_sexo");
        camposUtilizados.put("horaEntradaExame", "c.exa_horaentrada");
        camposUtilizados.put("horaSaidaExame", "c.exa_horasaida");
        camposUtilizados.put("textoFiltroExame", "c.exa_filtro");
        camposUtilizados.put("proibidoExame", "c.exa_proibido");
        camposUtilizados.put("idadeMaximaExame", "c.exa_idademax");
        camposUtilizados.put("idadeMinimaExame", "c.exa_idademin");
        camposUtilizados.put("tipoIdadeMaximaExame", "c.exa_idademaxtipo");
        camposUtilizados.put("tipoIdadeMinimaExame", "c.exa_idademintipo");
        camposUtilizados.put("proibidoWebExame", "c.exa_proibidoweb");
        camposUtilizados.put("quantidadeAmostrasExame", "c.exa_qtdeamostras");
        //DADOS EXAMEMACOLETA
        //OUTROS        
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
        //DADOS MATERIALCOLETA
        //CODIGOS
        camposUtilizados.put("codigoMaterialColetado", "coletado.mco_codigo");
        camposUtilizados.put("descricaoMaterialColetado", "coletado.mco_descricao");
        //OUTROS
        camposUtilizados.put("abreviaturaMaterialColetado", "coletado.mco_abreviatura");
        //DADOS PRAZO ENTREGA
        //CODIGOS
        camposUtilizados.put("codigoPrazoEntrega", "prazo.prz_codigo");
        //OUTROS
        camposUtilizados.put("descricaoPrazoEntrega", "prazo.prz_descricao");
        camposUtilizados.put("diasPrazoEntrega", "prazo.prz_dias");
        camposUtilizados.put("horaEntradaPrazoEntrega", "prazo.prz_horaentrada");
        camposUtilizados.put("horaSaidaPrazoEntrega", "prazo.prz_horasaida");
        camposUtilizados.put("rotinaPrazoEntrega", "prazo.prz_prazo");
        //DADOS METODOLOGIA
        //CODIGOS
        camposUtilizados.put("codigoMetodologia", "metodologia.met_codigo");
        //OUTROS
        camposUtilizados.put("descricaoMetodologia", "metodologia.met_descricao");

        // SESSÃO INFORMAÇÕES DA TABELA ESTACOES
        //CODIGOS
        camposUtilizados.put("codigoEstacao", "a.est_codigo");
        //OUTROS
        camposUtilizados.put("descricaoEstacao", "estacoes.est_descricao");
        camposUtilizados.put("prontuarioRequisicao", "a.req_prontuario");
        // SESSÃO INFORMAÇÕES DA TABELA SITUACAO
        //CODIGOS
        camposUtilizados.put("codigoSituacao", "sit.sit_codigo");
        //OUTROS
        camposUtilizados.put("descricaoSituacao", "sit.sit_descricao");
        //  TABELA DETALHAMENTO TAXAS
        camposUtilizados.put("detalhamentoTaxasRequisicao", "''");
        //DADOS PRODUTOALIMENTO
        camposUtilizados.put("descricaoProdutoRequisicao", "a.req_descricaoproduto");
        camposUtilizados.put("dataFabricacaoProdutoRequisicao", "a.req_datafabricacao");
        camposUtilizados.put("numeroRegistroProdutoRequisicao", "a.req_numeroregistroproduto");
        camposUtilizados.put("temperaturaColetaProdutoRequisicao", "a.req_temperaturacoletaproduto");
        camposUtilizados.put("numeroLoteProdutoRequisicao", "a.req_numeroloteproduto");
        camposUtilizados.put("dataValidadeProdutoRequisicao", "a.req_datavalidade");
        camposUtilizados.put("marcaProdutoRequisicao", "a.req_marcaproduto");
        camposUtilizados.put("lacreProdutoRequisicao", "a.req_lacreproduto");
        camposUtilizados.put("lacreContraProvaProdutoRequisicao", "a.req_lacreprodutocontra");
        camposUtilizados.put("localColetaProdutoRequisicao", "a.req_localcoletaproduto");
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
        camposUtilizados.put("codigoUnidadeProdutoRequisicao", "a.unm_codigo");
        camposUtilizados.put("dataRecebeuGuiaRequisicao", "a.req_datarecebeuguia");
        camposUtilizados.put("dataGuiaConferidaRequisicao", "a.req_dataguiaconferida");
        camposUtilizados.put("dataRecebimentoProdutoRequisicao", "a.req_datarecebimentoproduto");
        camposUtilizados.put("horaRecebimentoProdutoRequisicao", "a.req_horarecebimentoproduto");
        camposUtilizados.put("validadeCarteiraRequisicao", "a.req_validadecarteira");
        camposUtilizados.put("validadeGuiaRepasseRequisicao", "a.req_validadeguiarepasse");
        camposUtilizados.put("validadeCarteiraRepasseRequisicao", "a.req_validadecarteirarepasse");
        camposUtilizados.put("dataRecebeuGuiaRepasseRequisicao", "a.req_datarecebeuguiarepasse");
        camposUtilizados.put("dataColetaProdutoRequisicao", "a.req_datacoletaproduto");
        camposUtilizados.put("horaColetaProdutoRequisicao", "a.req_horacoletaproduto");
        camposUtilizados.put("fornecedorProdutoRequisicao", "a.req_fornecedorproduto");
        camposUtilizados.put("descricaoUnidadeProdutoRequisicao", "unidademedida.unm_descricao");
        camposUtilizados.put("codigoEmbalagemProdutoRequisicao", "a.emb_codigo");
        camposUtilizados.put("descricaoEmbalagemProdutoRequisicao", "emb.emb_descricao");
        // CONTATOS CLIENTE PACIENTE
        camposUtilizados.put("nomeResponsavelRequisicao_", "paccontatos.pco_nome");
        camposUtilizados.put("cargoResponsavelRequisicao_", "paccontatos.pco_cargo");
        camposUtilizados.put("emailResponsavelRequisicao_", "paccontatos.pco_email");
        camposUtilizados.put("foneResponsavelRequisicao_", "paccontatos.pco_fone");
        // CódigoAlimento,Descrição
        camposUtilizados.put("codigoProdutoAlimento", "pal.pal_codigo");
        camposUtilizados.put("descricaoProdutoAlimento", "pal.pal_descricao");
        // CategoriaCodigo, Informação
        camposUtilizados.put("codigoCategoriaProdutoAlimento", "cpl.cpl_codigo");
        camposUtilizados.put("descricaoCategoriaProdutoAlimento", "cpl.cpl_descricao");
        //Dados PERGUNTAS Da Requisicao
        camposUtilizados.put("perguntasRequisicao", "a.req_perguntas");
        //DADOS ESPECIE
        camposUtilizados.put("codigoEspecie", "paciente.epc_codigo");
        // Species and breed descriptions select empty text here and are looked up in Java for
        // filials of type V.
        camposUtilizados.put("descricaoEspecie", "''");
        //DADOS RAÇA
        camposUtilizados.put("codigoRaca", "paciente.rac_codigo");
        // The breed code is selected so the per-row lookup can use it.
        camposUtilizados.put("descricaoRaca", "''");
        //DADOS PELAGEM
        camposUtilizados.put("pelagem", "paciente.pac_pelagem");
        //DADOS ENTIDADE
        camposUtilizados.put("nomeResponsavelRequisicao", "ent.ent_fantasia");
        camposUtilizados.put("cargoResponsavelRequisicao", "ent.ent_cargo");
        camposUtilizados.put("emailResponsavelRequisicao", "ent.ent_email");
        camposUtilizados.put("foneResponsavelRequisicao", "ent.ent_fone");
        camposUtilizados.put("razaoSocialResponsavelRequisicao", "ent.ent_razaosocial");
        camposUtilizados.put("enderecoResponsavelRequisicao", "ent.ent_endereco");
        camposUtilizados.put("numeroEnderecoResponsavelRequisicao", "ent.ent_numeroendereco");
        camposUtilizados.put("tipoLogradouroResponsavelRequisicao", "ent.ent_tipologradouroendereco");
        camposUtilizados.put("complementoResponsavelRequisicao", "ent.ent_complemento");
        camposUtilizados.put("cepResponsavelRequisicao", "ent.ent_cep");
        camposUtilizados.put("cpfCnpjResponsavelRequisicao", "ent.ent_cpfcnpj");
        camposUtilizados.put("descricaoCidadeResponsavelRequisicao", "cidentidade.cid_nome");
        camposUtilizados.put("estadoCidadeResponsavelRequisicao", "cidentidade.cid_uf");
        camposUtilizados.put("descricaoBairroResponsavelRequisicao", "baientidade.bai_descricao");
        // CartaoSUS requisicao
        camposUtilizados.put("cartaoSUSRequisicao", "a.req_cartaosus");
        // CartaoSUS Paciente
        camposUtilizados.put("cartaoSUSPaciente", "paciente.pac_cartaosus");
        // Billing address codes come from the patient; their descriptions come from separate city
        // and district joins.
        camposUtilizados.put("codigoBairroCobrancaPaciente", "paciente.bai_codigocobranca");
        camposUtilizados.put("descricaoBairroCobrancaPaciente", "baicobranca.bai_descricao");
        camposUtilizados.put("codigoCidadeCobrancaPaciente", "paciente.cid_codigocobranca");
        camposUtilizados.put("descricaoCidadeCobrancaPaciente", "cidcobranca.cid_nome");
        camposUtilizados.put("estadoCidadeCobrancaPaciente", "cidcobranca.cid_uf");
        // Dados para empresariais
        camposUtilizados.put("razaoSocialPaciente", "paciente.pac_razaosocial");
        camposUtilizados.put("cnpjPaciente", "paciente.pac_cnpj");
        camposUtilizados.put("inscricaoEstadualPaciente", "paciente.pac_ie");
        camposUtilizados.put("proprietarioPaciente", "paciente.pac_proprietario");
        camposUtilizados.put("sifPaciente", "paciente.pac_sif");
        camposUtilizados.put("enderecoCobrancaPaciente", "paciente.pac_enderecocobranca");
        camposUtilizados.put("numeroEnderecoCobrancaPaciente", "paciente.pac_numeroenderecocobranca");
        camposUtilizados.put("tipoLogradouroCobrancaPaciente", "paciente.pac_tipologradouroendcobranca");
        camposUtilizados.put("complementoCobrancaPaciente", "paciente.pac_complementocobranca");
        camposUtilizados.put("cepCobrancaPaciente", "paciente.pac_cepcobranca");
        camposUtilizados.put("foneCobrancaPaciente", "paciente.pac_fonecobranca");
        camposUtilizados.put("responsavelCobrancaPaciente", "paciente.pac_responsavelcobranca");

        // Dados orcamento
        camposUtilizados.put("codigoOrcamento", "orc.orc_codigo");
        camposUtilizados.put("dataHoraOrcamento", "orc.orc_datahora");
        camposUtilizados.put("observacaoOrcamento", "orc.orc_observacao");
        camposUtilizados.put("validadeOrcamento", "orc.orc_validade");
        camposUtilizados.put("solicitanteOrcamento", "orc.orc_solicitante");
        camposUtilizados.put("contatoOrcamento", "orc.orc_contato");
        camposUtilizados.put("foneOrcamento", "orc.orc_fone");
        camposUtilizados.put("emailOrcamento", "orc.orc_email");
        camposUtilizados.put("fonecontatoOrcamento", "orc.orc_fonecontato");
        camposUtilizados.put("proprietarioOrcamento", "orc.orc_proprietario");

        // Dados usuário do orcamento
        camposUtilizados.put("codigoUsuarioOrcamento", "usrorcamento.usr_codigo");
        camposUtilizados.put("nomeUsuarioOrcamento", "usrorcamento.usr_nome");

        // Dados unidadesaude
        camposUtilizados.put("codigoUnidadeSaude", "uns.uns_codigo");
        camposUtilizados.put("descricaoUnidadeSaude", "uns.uns_descricao");

        // Type 16 audit fields: the arrival ticket time and call time of the requisition. Date and
        // hour fields read the same timestamp and differ only in how the layout shows them.
        if (relatorio == 16) {
           camposUtilizados.put("dataChegadaPaciente", "a.req_dataretiradasenha");
           camposUtilizados.put("dataChamadaPaciente", "a.req_datachamadasenha");
           camposUtilizados.put("horaChegadaPaciente", "a.req_dataretiradasenha");
           camposUtilizados.put("horaChamadaPaciente", "a.req_datachamadasenha");
           
           camposUtilizados.put("tempoTotalAteChamadaGuiche", "age(a.req_datachamadasenha, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalAteChamadaGuicheMinutos", "age(a.req_datachamadasenha, a.req_dataretiradasenha)");
           
           // Requisition saving time is rebuilt from req_data and req_hora as text, e.g. the date
           // followed by "08:15:00", cast to a timestamp, then measured from the arrival ticket.
           camposUtilizados.put("tempoTotalAteGravacaoRequisicao", "age((cast(a.req_data as text) || ' ' || cast(a.req_hora as text))::timestamp,a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalAteGravacaoRequisicaoMinutos", "age((cast(a.req_data as text) || ' ' || cast(a.req_hora as text))::timestamp,a.req_dataretiradasenha)");
           
           // Arrival-based intervals use the event dates without coalesce, so a missing event
           // yields null and is not counted.
           camposUtilizados.put("tempoTotalChegadaAteColetaExame", "age(b.exr_datamaterial, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteColetaExameMinutos", "age(b.exr_datamaterial, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteDigitacaoExame", "age(b.exr_datadigita, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteDigitacaoExameMinutos", "age(b.exr_datadigita, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteConferenciaExame", "age(b.exr_dataassina, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteConferenciaExameMinutos", "age(b.exr_dataassina, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteEntregaExame", "age(b.exr_dataentreguerst, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteEntregaExameMinutos", "age(b.exr_dataentreguerst, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteImpressaoExame", "age(b.exr_dataimpresso, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteImpressaoExameMinutos", "age(b.exr_dataimpresso, a.req_dataretiradasenha)");
           
           // Sums and averages are placeholders filled after all rows are read.
           camposUtilizados.put("somaTempoTotalAteChamadaGuiche", "''");
           camposUtilizados.put("somaTempoTotalAteChamadaGuicheMinutos", "''");
           camposUtilizados.put("somaTempoTotalAteGravacaoRequisicao", "''");
           camposUtilizados.put("somaTempoTotalAteGravacaoRequisicaoMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteColetaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteColetaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteDigitacaoExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteConferenciaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteConferenciaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteEntregaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteEntregaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteImpressaoExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteImpressaoExameMinutos", "''");
            
           camposUtilizados.put("mediaTempoTotalAteChamadaGuiche", "''");
           camposUtilizados.put("mediaTempoTotalAteChamadaGuicheMinutos", "''");
           camposUtilizados.put("mediaTempoTotalAteGravacaoRequisicao", "''");
           camposUtilizados.put("mediaTempoTotalAteGravacaoRequisicaoMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteColetaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteColetaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteDigitacaoExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteConferenciaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteConferenciaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteEntregaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteEntregaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteImpressaoExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteImpressaoExameMinutos", "''");
        }
       
        
        // Type 11 lists the distinct users recorded in the situation history of this exam with a
        // blank situation, joined with commas.
        if (relatorio == 11) {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" (select array_to_string(array_agg(distinct usr_codigo),',') ");
            sqlAuxiliar.append(" from examerequisicaosituacoes ers ");
            sqlAuxiliar.append(" where a.fil_codigo = ers.fil_codigo and a.req_codigo = ers.req_codigo and b.exa_codigo = ers.exa_codigo ");
            sqlAuxiliar.append(" and (ers_situacao = ''  or ers_situacao = ' '))");
            camposUtilizados.put("usuariosColetasAnterioresExame", sqlAuxiliar.toString());
        }

        // Same same-situation comparison as the one in imprimirRelatorio's mandatory fields.
        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append(" cast(COALESCE(NULLIF(b.exr_situacao, ''), '-') as TEXT) = (select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') ");
        sqlAuxiliar.append("                                   from examerequisicao exr2 ");
        sqlAuxiliar.append("                                  where a.fil_codigo = exr2.fil_codigo ");
        sqlAuxiliar.append("                                    and a.req_codigo = exr2.req_codigo) ");
        camposUtilizados.put("todosIguais", sqlAuxiliar.toString());

        camposUtilizados.put("coalesce", "cast(COALESCE(NULLIF(b.exr_situacao, ''), '-') as TEXT)");

        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append(" ,(select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') ");
        sqlAuxiliar.append("                                     from examerequisicao exr2 ");
        sqlAuxiliar.append("                                    where a.fil_codigo = exr2.fil_codigo ");
        sqlAuxiliar.append("                                      and a.req_codigo = exr2.req_codigo) ");
        camposUtilizados.put("array_to_string", sqlAuxiliar.toString());

        sqlAuxiliar.setLength(0);

        //CUSTO SIMPLES
        camposUtilizados.put("valorCustoSimplesExame", "b.exr_custosimples");
        // Simple cost as stored on the exam row, and the current simple cost of the exam and
        // material.
        camposUtilizados.put("valorCustoSimplesExameAtual", "d.emc_custosimples ");

        // Dados das filiais
        camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);

        //DADOS GESTACIONAIS
        camposUtilizados.put("periodoGestacionalRequisicao", "a.req_periodogestacional");
        
        //DADOS MOTIVOS JUSTIFICATIVA
        camposUtilizados.put("motivoJustificativa", "rlo.rlo_descricaomotivo");
        
        // DADOS MOTIVOS ALTERACAO
        camposUtilizados.put("motivoAlteracao", "mva.mva_descricao ");

        //COLUNAS DO LAYOUT
        MAPA_TODOS_CAMPOS_DISPONIVEIS = camposUtilizados;

        // Main table; every other table hangs from the requisition, so it decides which rows
        // exist.
        sql.append(" from requisicao a ");
        // One row per exam. A requisition without exams gives null exam columns, and the later
        // b.exr_excluido = false condition drops that row for every type except 15.
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // Only the newest log row of the requisition, the one with the highest rlo_codigo, is
        // joined, so the log adds no extra rows.
        sql.append(" left join requisicaolog rlo ON a.fil_codigo = rlo.fil_codigo and a.req_codigo = rlo.req_codigo and rlo.rlo_codigo = (select max(rlo_codigo) from requisicaolog rlo where rlo.fil_codigo = a.fil_codigo and rlo.req_codigo = a.req_codigo)");
        // Change reason of that newest log row.
        sql.append(" left join motivoalteracao mva ON rlo.fil_codigo = mva.fil_codigo and rlo.mva_codigo = mva.mva_codigo ");
        sql.append(" left join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        sql.append(" left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        sql.append(" left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        // Result row of the exam, used for the critical-result field.
        sql.append(" left join examerequisicaoresultado ert on b.fil_codigo = ert.fil_codigo"
                + "\tand b.exa_codigo = ert.exa_codigo and b.mco_codigo = ert.mco_codigo"
                + "\tand a.req_codigo = ert.req_codigo ");

        // Only the default sector of the exam is joined, so sectors add no extra rows; the sector
        // filter and ordering use this join.
        sql.append(" left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
        sql.append(" left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
        sql.append(" left join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        sql.append(" left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        // Inner join: the requisition user must exist.
        sql.append(" join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        sql.append(" left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
        sql.append(" left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
        sql.append(" left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
        sql.append(" left join usuario usrrecoleta on b.usr_codrecoleta = usrrecoleta.usr_codigo ");
        sql.append(" left join usuario usrrepeticao on b.usr_codrepeticao = usrrepeticao.usr_codigo ");
        sql.append(" left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
        sql.append(" left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
        sql.append(" left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
        sql.append(" left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
        sql.append(" left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
        sql.append(" left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
        // Opening user, also the fallback of the to-collect, exclusion and transport users.
        sql.append(" left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
        sql.append(" left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
        sql.append(" left join usuario usracoletar on b.usr_codcoletar = usracoletar.usr_codigo ");
        sql.append(" left join usuario usrexclusao on a.usr_codexcluida = usrexclusao.usr_codigo ");
        sql.append(" left join usuario usrtransporte on b.usr_codtransportesaida = usrtransporte.usr_codigo ");
        sql.append(" left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        sql.append(" left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
        sql.append(" left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        sql.append(" left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        sql.append(" left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        // Station description for the requisition's station.
        sql.append(" left join estacoes on a.est_codigo = estacoes.est_codigo ");

        sql.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
        sql.append(" left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
        sql.append(" left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
        sql.append(" left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
        sql.append(" left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");

        sql.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
        sql.append(" left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
        sql.append(" left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
        sql.append(" left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
        sql.append(" left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");

        sql.append(" left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
        sql.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
        sql.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
        // The method price join exists only in methodology mode, since only the expressions of
        // that mode refer to dtm.
        if (usaPrecoPorMetodologia) {
            sql.append(" left join detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and b.exa_codigo = dtm.exa_codigo and b.mco_codigo = dtm.mco_codigo and tabela.tpe_codigo = dtm.tpe_codigo and b.met_codigo = dtm.met_codigo ");
        }
        // Price table row for the exam and material in the insurer's table.
        sql.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and b.exa_codigo = dtp.exa_codigo and b.mco_codigo = dtp.mco_codigo and tabela.tpe_codigo = dtp.tpe_codigo ");
        sql.append(" left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        sql.append(" left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
        sql.append(" left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
        sql.append(" left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        sql.append(" left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo "
                + " and a.pco_codigo = paccontatos.pco_codigo ");
        sql.append(" left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        sql.append(" left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
        sql.append(" left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
        sql.append(" left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        sql.append(" left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        // Insurer-specific price for the exam and material.
        sql.append(" left join conveniospreco cpr on d.fil_codigo = cpr.fil_codigo and convenio.con_codigo = cpr.con_codigo and d.exa_codigo = cpr.exa_codigo and d.mco_codigo = cpr.mco_codigo ");
        sql.append(" left join orcamento orc on a.fil_codigo = orc.fil_codigo and a.orc_codigo = orc.orc_codigo ");
        sql.append(" left join usuario usrorcamento on usrorcamento.usr_codigo = orc.usr_codigo ");
        sql.append(" left join unidadesaude uns on uns.fil_codigo = a.fil_codigo and uns.uns_codigo = a.uns_codigo ");
        sql.append(" left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo ");
        sql.append(" left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
        sql.append(" left join motivorecoleta mr on b.fil_codigo = mr.fil_codigo and b.mrc_codigo = mr.mrc_codigo ");
        // Patients without a gender code are matched to code 0.
        sql.append(" left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");

        // Type 14 with interfaceamento joins the interface rows that the situation condition
        // further down requires.
        if (relatorio == 14 && isReqInterfaceamento) {
            sql.append(" left join interfaceexamerequisicao  inreq on b.fil_codigo = inreq.fil_codigo and b.req_codigo = inreq.req_codigo and b.exa_codigo = inreq.exa_codigo and b.mco_codigo = inreq.mco_codigo ");
        }
        // Type 12 with external batch keeps only exams present in a batch that was not reversed;
        // it is an inner join, so others disappear.
        if (relatorio == 12 && isLoteExterno) {
            sql.append(" join loteexternoexamerequisicao lexreq on b.fil_codigo = lexreq.fil_kodigo and b.req_codigo = lexreq.req_codigo and b.exa_codigo = lexreq.exa_codigo and b.mco_codigo = lexreq.mco_codigo and lexreq.ler_datahoraestorno is null ");
        }
        // Filial address joins used by the filial fields from Constantes.MAPA_SELECT_FILIAL.
        sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        sql.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        sql.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        // No filial list means the default filial.
        if (filiais == null) {
            filiais = new String[]{filialPadrao};
        }

        // Filial codes are written as bare numbers, e.g. {"1","3"} gives " where a.fil_codigo in
        // (1, 3) ".
        sql.append(" where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            sql.append(filiais[i]);
            if (i < filiais.length - 1) {
                sql.append(", ");
            }
        }
        sql.append(") ");

        // A caller's extra condition is appended as given.
        if (!Funcoes.textoVazio(where)) {
            sql.append(" and ").append(where);
        }

        // External-batch mode replaces the situation condition: blank, null, T, F, N, O or R.
        if (isLoteExterno) {
            sql.append(" and (b.exr_situacao is null or b.exr_situacao = '' or b.exr_situacao in (");
            sql.append("'").append("T").append("'");
            sql.append(",'").append("F").append("'");
            sql.append(",'").append("N").append("'");
            sql.append(",'").append("O").append("'");
            sql.append(",'").append("R").append("'");
            sql.append(")) ");
        } else if (relatorio == 1 || relatorio == 7 || relatorio == 6 || relatorio == 13 || relatorio == 10 || relatorio == 9 || relatorio == 15 || relatorio == 16) {
            // Precedence makes this "no situation chosen, or a chosen situation other than 'Todas'
            // on types 1, 9 or 16". Types 6, 7, 10, 13 and 15 with a label therefore get no
            // situation condition here.
            if (situacaoAtual == null || !situacaoAtual.equals(situacao[0]) && relatorio != 7 && relatorio != 6
                    && relatorio != 13 && relatorio != 10 && relatorio != 15) {
                // A null label is treated as empty text.
                String s = situacaoAtual == null ? "" : situacaoAtual;
                // The second option is the blank situation, which also accepts null and a single
                // space.
                if (s.equals(situacao[1])) {
                    sql.append(" and (b.exr_situacao = '' or b.exr_situacao is null or b.exr_situacao = ' ')");
                } else {
                    // Labels at indices 2 to 11 map to T, F, R, L, C, O, I, E, A and P; any other
                    // label, including the last option, becomes N. Choosing the label of situation
                    // F, for example, appends " and b.exr_situacao = 'F'".
                    sql.append(" and b.exr_situacao = '");
                    if (s.equals(situacao[2])) {
                        sql.append("T");
                    } else if (s.equals(situacao[3])) {
                        sql.append("F");
                    } else if (s.equals(situacao[4])) {
                        sql.append("R");
                    } else if (s.equals(situacao[5])) {
                        sql.append("L");
                    } else if (s.equals(situacao[6])) {
                        sql.append("C");
                    } else if (s.equals(situacao[7])) {
                        sql.append("O");
                    } else if (s.equals(situacao[8])) {
                        sql.append("I");
                    } else if (s.equals(situacao[9])) {
                        sql.append("E");
                    } else if (s.equals(situacao[10])) {
                        sql.append("A");
                    } else if (s.equals(situacao[11])) {
                        sql.append("P");
                    } else {
                        sql.append("N");
                    }
                    sql.append("'");
                }
            }
        } else {
            // The remaining types open the condition here, NOT IN for type 4; type 8 opens it only
            // for print-date index 0.
            if (campoDataImpresso == 0) {
                if (relatorio == 4) {
                    sql.append(" and (b.exr_situacao NOT IN ('");
                } else {
                    sql.append(" and (b.exr_situacao = '");
                }
            }
            // Type 2 closes it as situation T, e.g. " and (b.exr_situacao = 'T') ".
            if (relatorio == 2) {
                sql.append("T").append("') ");
            } else if (relatorio == 4) {
                // Type 4 gives " and (b.exr_situacao NOT IN ('F', 'T')) ".
                sql.append("F").append("', '").append("T").append("')) ");
            } else if (relatorio == 3) {
                sql.append("F").append("') ");
            } else if (relatorio == 5) {
                sql.append("E").append("') ");
            } else if (relatorio == 8) {
                // With another print date, type 8 adds no situation condition, only the date
                // filter of that print kind.
                if (campoDataImpresso == 0) {
                    sql.append("I").append("') ");
                }
            } else if (relatorio == 14 && !isReqInterfaceamento) {
                sql.append("O").append("') ");
            } else if (relatorio == 11) {
                sql.append("R").append("') ");
            } else if (relatorio != 15) {
                // Type 17 keeps L, 18 keeps C and 19 keeps N.
                if (relatorio == 17) {
                    sql.append("L").append("')");
                } else if (relatorio == 18) {
                    sql.append("C").append("')");
                } else if (relatorio == 19) {
                    sql.append("N").append("')");
                } else if (relatorio != 4) {
                    // Type 12, and type 14 with interfaceamento, close the opened text as " and
                    // (b.exr_situacao = '' or b.exr_situacao is null) ".
                    sql.append("' or b.exr_situacao is null) ");
                }
            }
        }

        // Type 9 with "Todas" still leaves out situation E.
        if (situacaoAtual != null && situacaoAtual.equals(situacao[0]) && relatorio == 9) {
            sql.append(" and b.exr_situacao <> '").append("E").append("' ");
        }

        // Payment index: 1 nothing paid, 2 paid more than zero but less than the total (40 of
        // 100), 3 paid at least the total.
        if (situacaoPagamento != 0) {
            if (situacaoPagamento == 1) {
                sql.append(" and a.req_totpago = 0 ");
            } else if (situacaoPagamento == 2) {
                sql.append(" and (a.req_totpago > 0 and a.req_totpago < a.req_total) ");
            } else if (situacaoPagamento == 3) {
                sql.append(" and a.req_totpago >= a.req_total ");
            }
        }

        // Station codes are written as bare numbers.
        if (estacoes != null) {
            sql.append(" and a.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                sql.append(estacoes[i]);
                if (i < estacoes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        } else if (!acessoFiltrarEstacao && (relatorio == 1 || relatorio == 16)) {
            // Without station permission and with no station chosen, types 1 and 16 show only the
            // current station.
            sql.append(" and a.est_codigo = ").append(codigoEstacao);
        }

        // The service chooses which user column the type filters on.
        if (usuarios != null) {
            sql.append(" and ").append(RelatorioRequisicoesService.getCampoUsuario(relatorio)).append(" in (");
            for (int i = 0; i < usuarios.length; i++) {
                // Text codes are quoted with escapaLiteral doubling any single quote.
                sql.append("'").append(escapaLiteral(usuarios[i])).append("'");
                if (i < usuarios.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        } else if (!acessoFiltrarUsuario && (relatorio == 1 || relatorio == 16)) {
            // Without user permission and with no user chosen, types 1 and 16 show only
            // requisitions opened by the current login.
            sql.append(" and a.usr_codabertura = '").append(escapaLiteral(loginUsuario)).append("'");
        }

        // Destination and collection codes are compared as quoted text.
        if (destinos != null) {
            sql.append(" and a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                sql.append("'").append(escapaLiteral(destinos[i])).append("'");
                if (i < destinos.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (coletas != null) {
            sql.append(" and a.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                sql.append("'").append(escapaLiteral(coletas[i])).append("'");
                if (i < coletas.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Insurer codes are written as bare numbers.
        if (convenios != null) {
            sql.append(" and a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                sql.append(convenios[i]);
                if (i < convenios.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Requisition situation codes are written as bare numbers; an empty array adds nothing.
        if (situacaoes != null && situacaoes.length > 0) {
            sql.append(" and a.sit_codigo in (");
            for (int i = 0; i < situacaoes.length; i++) {
                sql.append(situacaoes[i]);
                if (i < situacaoes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Patient codes are written as bare numbers.
        if (pacientes != null) {
            sql.append(" and a.pac_codigo in (");
            for (int i = 0; i < pacientes.length; i++) {
                sql.append(pacientes[i]);
                if (i < pacientes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Each chosen doctor becomes one conselho-crm-uf triple joined by OR. When more doctors
        // are chosen than the configured maximum, no doctor condition is added at all.
        if (medicosCrm != null && medicosUf != null && medicosCrm.length <= quantidadeMaximaParaFiltrarAvancado) {
            sql.append(" and (");
            for (int i = 0; i < medicosCrm.length; i++) {
                // The three arrays are read by the same index, so conselho[i], crm[i] and uf[i]
                // must describe one doctor.
                sql.append("(").append("a.med_conselho").append(" = ").append("'").append(escapaLiteral(medicosConselho[i])).append("'");
                sql.append(" and ").append("a.med_crm").append(" = ").append("'").append(escapaLiteral(medicosCrm[i])).append("'");
                sql.append(" and ").append("a.med_uf").append(" = ").append("'").append(escapaLiteral(medicosUf[i])).append("'");

                sql.append(")");
                if (i < medicosCrm.length - 1) {
                    sql.append(" or ");
                }
            }
            sql.append(")");
        }

        // Exam codes are quoted text.
        if (exames != null) {
            sql.append(" and b.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                sql.append("'").append(escapaLiteral(exames[i])).append("'");
                if (i < exames.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Sector codes are compared with the default sector joined above.
        if (setores != null) {
            sql.append(" and e.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                sql.append("'").append(escapaLiteral(setores[i])).append("'");
                if (i < setores.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Health-unit codes are quoted text.
        if (unidadeSaude != null) {
            sql.append(" and a.uns_codigo in (");
            for (int i = 0; i < unidadeSaude.length; i++) {
                sql.append("'").append(escapaLiteral(unidadeSaude[i])).append("'");
                if (i < unidadeSaude.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        // Without the interval box, each bound is applied separately, so hours restrict the time
        // of day on every date in the range.
        if (!intervaloHora) {
            // Types 12 and 6 with "Coleta" filter the collection timestamp, cast to date and time,
            // with dates formatted yyyy-MM-dd.
            if((campoData.equals("Coleta") && tipoRelatorio == 12) || (tipoRelatorio == 6 && campoData.equals("Coleta"))) {
                if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as date)").append(" >= '")
                            .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'");
                }
                if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as date)").append(" <= '")
                            .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("'");
                }
                if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as time)").append(" >= '")
                            .append(horaInicial).append("'");
                }
                if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as time)").append(" <= '")
                            .append(horaFinal).append("'");
                }
            } else {
                // Otherwise the service supplies the date and hour columns for the type and print
                // index, with dates formatted MM/dd/yyyy.
                if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" >= '")
                            .append(Funcoes.formataData("MM/dd/yyyy", dataInicial)).append("'");
                }
                if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" <= '")
                            .append(Funcoes.formataData("MM/dd/yyyy", dataFinal)).append("'");
                }
                if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(" >= '")
                            .append(horaInicial).append("'");
                }
                if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(" <= '")
                            .append(horaFinal).append("'");
                }
            }
        } else {
            // With the interval box, date and hour form one timestamp, e.g. 'yyyy-MM-dd 22:00' up
            // to 'yyyy-MM-dd 06:00' of a later day, so night ranges cross midnight.
            if ((campoData.equals("Coleta") && tipoRelatorio == 12) || (tipoRelatorio == 6 && campoData.equals("Coleta"))) {
                sql.append(" and (").append("b.exr_datamaterial").append(" >= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial).append("') ")
                    .append("and (").append("b.exr_datamaterial").append(" <= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal).append("')");
            } else {
                // Date plus time columns make a PostgreSQL timestamp, which is compared with the
                // combined text.
                sql.append(" and ((").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" + ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(") >= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial).append("') ")
                    .append("and ((").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" + ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(") <= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal).append("')");
            }
        }

        // Hospital location filters apply only on type 16.
        if (tipoRelatorio == 16) {
            // Ala codes are quoted text.
            if (alas != null) {
                sql.append(" and ala.ala_codigo in (");
                for (int i = 0; i < alas.length; i++) {
                    sql.append("'").append(escapaLiteral(alas[i])).append("'");
                    if (i < alas.length - 1) {
                        sql.append(", ");
                    }
                }
                sql.append(")");
            }

            // free-text filters: single quotes are doubled so the value stays inside the SQL literal
            if (!Funcoes.textoVazio(quarto)) {
                sql.append(" and a.req_quarto ilike '").append(quarto.replace("'", "''")).append("'");
            }

            if (!Funcoes.textoVazio(leito)) {
                sql.append(" and a.req_leito ilike '").append(leito.replace("'", "''")).append("'");
            }

            if (!Funcoes.textoVazio(prontuario)) {
                sql.append(" and a.req_prontuario ilike '").append(prontuario.replace("'", "''")).append("'");
            }
        }

        // Requisitions marked as owing a guide.
        if (flagDeveGuia) {
            sql.append(" and a.req_deveguia = true ");
        }
        // VIP patients only.
        if (pacientesVip) {
            sql.append(" and paciente.pac_vip = true ");
        }
        // Either the requisition or the exam marked urgent qualifies.
        if (urgente) {
            sql.append(" and (a.req_urgente = true or b.exr_urgente = true) ");
        }
        // At least one non-null tax value for the requisition.
        if (reqComTaxas) {
            sql.append(" AND (select count(taxa.rtx_valor) from requisicaotaxa taxa where taxa.fil_codigo = a.fil_codigo and taxa.req_codigo = a.req_codigo) > 0 ");
        }
        // Exams with a recorded critical result.
        if (resultado_Critico) {
            sql.append(" AND b.exr_dataresultadocritico IS NOT NULL ");
        }
        // This condition reads inreq, which is joined only for type 14, so the flag belongs to
        // that type.
        if (isReqInterfaceamento) {
            sql.append(" and (inreq.ier_situacao in (");
            sql.append(3).append(",");
            sql.append(4).append(",").append(5);
            sql.append("))");
        }
        // Type 9 keeps requisitions marked to warn the patient, plus, when the box is ticked,
        // exams marked to warn on delivery.
        if (relatorio == 9) {
            sql.append(" and (a.req_avisarpaciente = true ");
            if (mostrarAvisarPaciente) {
                sql.append(" or b.exr_avisarentrega ");
            }
            sql.append(") ");
        }
        // Type 12, or the non-triaged box, keeps exams without a triage date.
        if (relatorio == 12 || somenteNao_triadas) {
            sql.append(" and b.exr_datatriagem is null ");
        }

        // Type 15 keeps excluded requisitions; every other type keeps only requisitions and exams
        // not excluded.
        if (relatorio == 15) {
            sql.append(" and a.req_excluida ");
        } else {
            sql.append(" and a.req_excluida = false and b.exr_excluido = false ");
        }

        // Any label but "Ambos" or empty text filters the patient's sex by the code from
        // Tipos.tipoSexoPorDescricao.
        if (!selecaoSexo.isEmpty() && !selecaoSexo.equals("Ambos")) {
            sql.append(" and paciente.pac_sexo = '").append(Tipos.tipoSexoPorDescricao(selecaoSexo)).append("' ");
        }

        // The whole ordering is written inside parentheses.
        sql.append("order by (");

        // Type 16 always sorts by filial and station first; the service decides when opening user
        // and filial lead instead.
        if (relatorio == 16) {
            sql.append(" a.fil_codigo, a.est_codigo, ");
        } else if (RelatorioRequisicoesService.isTipoMaterialOrdemUsuario(relatorio, ordemSelecionada)) {
            sql.append("  upper(a.usr_codabertura), a.fil_codigo ");
        }

        // Grouped types put their group key first: patient name or code for 13, insurer for 7,
        // doctor for 6, opening user and insurer for 10.
        if (relatorio == 13) {

            if (ordemSelecionada.equals(ordem[2])) {
                sql.append("upper(paciente.pac_nome), ");
            } else {
                sql.append("a.pac_codigo, ");
            }

        } else if (relatorio == 7) {
            sql.append("a.con_codigo, ");

        } else if (relatorio == 6) {
            // Type 6 ordered by doctor sorts by name and requisition before the doctor key.
            if (ordemSelecionada.equals(ordem[4])) {
                sql.append("upper(medico.med_nome)");
                sql.append(", a.req_codigo, ");
            }
            sql.append("a.med_conselho, a.med_crm, a.med_uf, ");
        } else if (relatorio == 10) {
            sql.append("a.usr_codabertura, a.con_codigo, ");

        }

        // The chosen label is matched against ordem by position; a null label orders by filial and
        // requisition.
        if (ordemSelecionada == null || ordemSelecionada.equals(ordem[0])) {
            sql.append("a.fil_codigo, ");
            sql.append("a.req_codigo ");
        } else if (ordemSelecionada.equals(ordem[1])) {//data
            // Date order uses the column the service picks for the type and print index.
            sql.append(RelatorioRequisicoesService.getCampoOrdemData(tipoRelatorio, campoDataImpresso)).append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[2])) {//paciente
            sql.append("upper(paciente.pac_nome)");
            sql.append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[3])) {//convenio
            sql.append("upper(convenio.con_fantasia), a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[4])) {//medico
            sql.append("upper(medico.med_nome)");
            sql.append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[5])) {//estacao
            // Type 16 already sorted by station, so only the requisition follows.
            if (relatorio == 16) {
                sql.append("a.req_codigo");
            } else {
                sql.append("a.est_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[6])) {
            sql.append("a.usr_codigo, a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[7])) {//setor
            sql.append("e.set_codigo, a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[8])) {//filial
            if (relatorio == 16) {
                sql.append("a.req_codigo");
            } else {
                sql.append("a.fil_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[9])) { 
            if (relatorio == 16) {
                sql.append("a.usr_codigo, a.req_codigo");
            } else {
                sql.append("a.est_codigo, a.usr_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[10])) { 
            // Ordering by patient code adds the requisition only on types 1 and 16.
            sql.append("a.pac_codigo");
            if (relatorio == 1 || relatorio == 16) {
                sql.append(", a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[11])) {
            // "Req. + Adição" orders by requisition and then by the order in which the exams were
            // added.
            sql.append("a.req_codigo, b.exr_ordem");
        }

        // Exams inside a requisition follow the receipt ordering parameter: A by exam order;
        // otherwise optionally sector first, then C by exam and material, or P by page and order
        // of the exam-material row.
        if (tipoOrdemComprovante.equals("A")) {
            sql.append(" ,b.exr_ordem, b.exa_codigo, b.mco_codigo ");

        } else {

            // The sector key comes only when sorting by sector is configured and the receipt order
            // is not A.
            if (ordenarSetor) {
                sql.append(" ,setor.set_codigo ");
            }

            if (tipoOrdemComprovante.equals("C")) {
                sql.append(" ,b.exa_codigo, b.mco_codigo ");

            } else if (tipoOrdemComprovante.equals("P")) {
                // P orders by the page and position configured for the exam and material.
                sql.append(" ,d.emc_pagina, d.emc_ordem, b.exa_codigo, b.mco_codigo ");

            }
        }

        // Closes the parenthesis opened after "order by".
        sql.append(")");
        return sql.toString();
    }


    /**
     * Doubles single quotes so a value stays inside its quoted SQL text, e.g. a'b becomes a''b;
     * null stays null.
     */
    private static String escapaLiteral(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }


    /**
     * Reads the question configuration of the filial and returns the names of its components, each
     * of which getSelect maps to an empty field. Any failure, such as a non-numeric filial code,
     * is shown and an empty array is returned.
     */
    public static String[] getPerguntasFilial(String filial, Statement st) {
        String[] camposPergunta = new String[0];
        try {
            StringBuilder buf = new StringBuilder("select fil_perguntas from filiais_postocoleta ");
            buf.append(" where fil_codigo = ?");
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                // A null filial binds SQL NULL, which equals no row, so the result is empty.
                if (filial == null) {
                    ps.setNull(1, Types.BIGINT);
                } else {
                    ps.setLong(1, Long.parseLong(filial.trim()));
                }
                ResultSet rs = ps.executeQuery();
                // No row, or an empty value, leaves the empty array.
                String xmlPerguntas = rs.next() ? rs.getString("fil_perguntas") : "";
                if (!Funcoes.textoVazio(xmlPerguntas)) {
                    camposPergunta = getCamposResultado(xmlPerguntas);
                }
            }
        } catch (Exception ex) {
            // The error is reported to the user, and the caller still gets an empty array.
            ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", ex.getStackTrace());
        }
        return camposPergunta;
    }

    
    /**
     * Parses the question XML: the "exame" section supplies the margins, page and version of a
     * page, whose component names are returned in order. A null text gives an empty array.
     */
    private static String[] getCamposResultado(String xmlPerguntas) {
        if (xmlPerguntas == null) {return new String[0];} 
        ArrayList<String> tmp = new ArrayList();
        Pagina p = new Pagina();
        // Everything after this reads the inner "exame" section only.
        String exame = StringUtil.getValor(xmlPerguntas, "exame");
        p.setMargensFromXML(exame);
        p.setTipoConfiguracao(Pagina.CORPO);
        p.setAtributos(StringUtil.getValor(exame, "pagina"), StringUtil.getValor(exame, "versao"));
        List<Componente> comps = p.getComponentes();
        for (Componente c : comps) {
            if (c instanceof Componente) {
                tmp.add(c.getNome());
            }
        }
        return tmp.toArray(new String[tmp.size()]);
    }

    
    private static String[] getListaCamposUtilizados() {
        List<String> listaCamposUtilizados = new ArrayList<>();
        for (String it : camposUtilizados.keySet()) {
            listaCamposUtilizados.add(it);
        }
        listaCamposUtilizados.removeIf(l -> (l.equalsIgnoreCase("mediatempototalcoletaateimpressaoexamerequisicao")));
        listaCamposUtilizados.removeIf(l -> (l.equalsIgnoreCase("mediatempototalcoletaateconferenciaexamerequisicao")));
        listaCamposUtilizados.add("mediatempototalcoletaateimpressaoexamerequisicao");
        listaCamposUtilizados.add("mediatempototalcoletaateconferenciaexamerequisicao");
        return listaCamposUtilizados.stream().toArray(String[]::new);
    }


    /**
     * Column holding the date of the chosen print kind. A negative index falls back to the
     * print-date column at index 0; an index of 4 or more throws ArrayIndexOutOfBoundsException.
     */
    public static String getCampoImpressoPor(int campoDataImpresso) {
        if (campoDataImpresso >= 0) {
            return dataImpresso[campoDataImpresso];
        } else {
            return dataImpresso[0];
        }
    }
}
