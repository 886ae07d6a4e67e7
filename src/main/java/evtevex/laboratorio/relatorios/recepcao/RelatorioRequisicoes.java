package evtevex.laboratorio.relatorios.recepcao;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import java.util.HashMap;
import java.util.Map;

import org.postgresql.util.PGInterval;

/**
 * Reception requisition report: constants, filter keys, option lists and
 * static counters of the report.
 */
public class RelatorioRequisicoes extends FrmRelPadrao implements
        ImprimirRelatorioListener {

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
     * This key differs from PARAMETRO_COLETA ("coleta") only by case. Map keys are case-sensitive,
     * so the two name separate entries.
     */
    private static final String PARAMETRO_DATA_COLETA = "Coleta";
    private static final String PARAMETRO_SEXO = "sexo";
    private static final String PARAMETRO_REQUI_INTERFACEAMENTO = "requisicoesInterfaceamento";
    private static final String PARAMETRO_REQUISICAO_TAXAS = "requisicaoTaxas";
    private static final String PARAMETRO_RESULTADO_CRITICO = "resultadoCritico";
    private static final String PARAMETRO_APENAS_LOTE_EXTERNO = "apenasLoteExterno";

    /**
     * Static, so one map is shared by every instance of this report. HashMap has no
     * synchronization of its own.
     */
    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<>();

    private static String LIGACOES = "";
    private static HashMap<String, String> camposUtilizados = new HashMap<>();
    /**
     * Unlike the other option arrays this one is not final, so the reference can be replaced at
     * run time.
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

    private static final String[] campoData = new String[]{
            "Requisição",
            "Coleta"
    };

    /**
     * Index 0 is the "Todas" choice, not a situation code. Code positions start at 1, and the
     * empty code "" sits at index 1.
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

    private static final String situacaoPago[] = new String[]{
            "Todas",
            "Em aberto",
            "Pago parcial",
            "Pago Total"
    };

    private static final String filtrarPorData[] = new String[]{
            "Imp. Laudo",
            "Imp. Mapa",
            "Imp. Etq. Coleta",
            "Imp. Etq. Triagem"
    };

    /**
     * Kept index-aligned with filtrarPorData: the label at a position names the column at the same
     * position, and the TIPO_DATA_* values below select both. TIPO_DATA_MAPA = 1 gives "Imp. Mapa"
     * and "b.exr_datamapa". Reordering one array without the other filters on the wrong column.
     */
    private static final String dataImpresso[] = new String[]{
            "b.exr_dataimpresso",
            "b.exr_datamapa",
            "b.exr_dataetqcoleta",
            "b.exr_dataetqtriagem"
    };

    private static final String filtrosexo[] = new String[]{
            "Ambos",
            "Masculino",
            "Feminino"
    };

    /**
     * Same two labels as campoData but in reverse order: index 0 is "Coleta" here and "Requisição"
     * there. An index taken from one array cannot be used on the other.
     */
    private static final String campoDataTipoExames[] = new String[]{
            "Coleta",
            "Requisição"
    };

    /**
     * These values are positions in filtrarPorData and dataImpresso, so they must stay 0 to 3 in
     * the same order as those arrays.
     */
    public static final int TIPO_DATA_LAUDO = 0;
    public static final int TIPO_DATA_MAPA = 1;
    public static final int TIPO_DATA_ETQ_COL = 2;
    public static final int TIPO_DATA_ETQ_TRI = 3;

    /**
     * These values are positions in situacaoPago. TIPO_PGTO_TODAS = 0 matches the "Todas" entry,
     * and TIPO_PGTO_PAGO_TOTAL = 3 matches "Pago Total".
     */
    public static final int TIPO_PGTO_TODAS = 0;
    public static final int TIPO_PGTO_ABERTAS = 1;
    public static final int TIPO_PGTO_PAGO_PARCIAL = 2;
    public static final int TIPO_PGTO_PAGO_TOTAL = 3;

    //Chaves dos filtros
    private static final String FILTRO_FILIAL = "filtroFilial";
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
     * Same string as PARAMETRO_DEVE_GUIA, and FILTRO_INTERVALO_HORA equals
     * PARAMETRO_INTERVALO_HORA. If filter and parameter values go into one map, each pair shares a
     * single entry.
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
    public static final String FILTRO_REQUISICAO_TAXAS = "filtroRequisicaoTaxas";
    public static final String FILTRO_RESULTADO_CRITICO = "filtroResultadosCriticos";
    private static final String FILTRO_UNIDADE_SAUDE = "filtroUnidadeSaude";

    public static final String PARAMETROS_RELATORIO_EXAMES_REALIZADOS = "RelatorioExamesRealizadosSocilitados.ultimoFiltro";

    private static final String FILTRO_ALA = "filtroAla";
    private static final String FILTRO_QUARTO = "filtroQuarto";
    private static final String FILTRO_LEITO = "filtroLeito";
    private static final String FILTRO_PRONTUARIO = "filtroProntuario";
    private static final String FILTRO_SEXO = "filtroSexo";
    /**
     * Same strings as PARAMETRO_REQUI_INTERFACEAMENTO and PARAMETRO_APENAS_LOTE_EXTERNO, so each
     * pair addresses the same map entry.
     */
    private static final String FILTRO_REQUI_INTERFACEAMENTO = "requisicoesInterfaceamento";
    private static final String FILTRO_APENAS_LOTE_EXTERNO = "apenasLoteExterno";

    /**
     * Static and shared by all instances, so the last filter kept here is visible to every open
     * report.
     */
    private static Map<Integer, String> listaUltimoFiltro = new HashMap<>();

    //Tipos de relatório
    public static final int TIPO_ABERTAS = 1;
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
     * parseLong drops the leading zero, so the stored value is 821100102. Any comparison must use
     * the numeric value, not the ten-character text.
     */
    public static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
    private static final long ACESSO_FILTRARCOLETA = Long.parseLong("0821100103");
    private static final long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
    public static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

    /**
     * Static, so the selected type is shared by all instances. It starts at TIPO_ABERTAS.
     */
    private static int tipoRelatorio = TIPO_ABERTAS;

    /**
     * The interval sums start as null rather than as a zero interval, so code reading them must
     * handle null. Each sum has an int counter below with a matching name.
     */
    private static PGInterval somaTempoTotalAteColetaExame = null;
    private static PGInterval somaTempoTotalAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalAteConferenciaExame = null;
    private static PGInterval somaTempoTotalAteImpressaoExame = null;
    private static PGInterval somaTempoTotalAteEntregaExame = null;

    private static PGInterval somaTempoTotalColetaAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalColetaAteConferenciaExame = null;
    private static PGInterval somaTempoTotalColetaAteImpressaoExame = null;
    private static PGInterval somaTempoTotalColetaAteEntregaExame = null;

    private static PGInterval somaTempoTotalAteChamadaGuiche = null;
    private static PGInterval somaTempoTotalAteGravacaoRequisicao = null;

    private static PGInterval somaTempoTotalChegadaAteColetaExame = null;
    private static PGInterval somaTempoTotalChegadaAteDigitacaoExame = null;
    private static PGInterval somaTempoTotalChegadaAteConferenciaExame = null;
    private static PGInterval somaTempoTotalChegadaAteEntregaExame = null;
    private static PGInterval somaTempoTotalChegadaAteImpressaoExame = null;

    /**
     * These also start as null and are not set in this class's field declarations.
     */
    private static PGInterval mediaTempoTotalColetaAteImpressaoExameRequisicao = null;
    private static PGInterval mediaTempoTotalColetaAteConferenciaExameRequisicao = null;

    /**
     * Counters start at 0. A division of a sum by its counter needs a guard against zero.
     */
    private static int qtdeColetaExame = 0;
    private static int qtdeDigitacaoExame = 0;
    private static int qtdeConferenciaExame = 0;
    private static int qtdeImpressaoExame = 0;
    private static int qtdeEntregaExame = 0;

    private static int qtdeColetaDigitacaoExame = 0;
    private static int qtdeColetaConferenciaExame = 0;
    private static int qtdeColetaImpressaoExame = 0;
    private static int qtdeColetaEntregaExame = 0;

    private static int qtdeTempoTotalAteChamadaGuiche = 0;
    private static int qtdeTempoTotalAteGravacaoRequisicao = 0;

    private static int qtdeTempoTotalChegadaAteColetaExame = 0;
    private static int qtdeTempoTotalChegadaAteDigitacaoExame = 0;
    private static int qtdeTempoTotalChegadaAteConferenciaExame = 0;
    private static int qtdeTempoTotalChegadaAteEntregaExame = 0;
    private static int qtdeTempoTotalChegadaAteImpressaoExame = 0;

    /**
     * Static and not initialized here, so it stays null until it is assigned.
     */
    private static RelatorioRequisicoesService service;
}
