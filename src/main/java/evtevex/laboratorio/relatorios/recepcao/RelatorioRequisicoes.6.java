package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.service.resultados.RequisicaoPaginasImpressasService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.postgresql.util.PGInterval;

public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {

    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<>();
    private static String LIGACOES = "";
    private static final String[] filtrarPorData = {"Imp. Laudo", "Imp. Mapa", "Imp. Etq. Coleta", "Imp. Etq. Triagem" };
    private static Map<Integer, String> listaUltimoFiltro = new HashMap<>();
    public static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
    public static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");
    private static int tipoRelatorio = 1;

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

    private static PGInterval mediaTempoTotalColetaAteImpressaoExameRequisicao = null;
    private static PGInterval mediaTempoTotalColetaAteConferenciaExameRequisicao = null;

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

    private static RelatorioRequisicoesService service;
    private static HashMap<String, String> camposUtilizados = new HashMap<>();

    public static RetornoRelatorioRequisicoes imprimirRelatorio(boolean isColetaWeb, Component pai, JPanel panel, String sql, int tipoDoRelatorio, String[] filiais, String[] estacoes, String[] usuarios, String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores, String[] situacao, String[] pacientes, Object[] pacienteFiltro, Object[] medicoFiltro, String[] alas, String quarto, String leito, String prontuario, String dataInicial, String dataFinal, String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, boolean deveGuia, boolean somenteNaoTriadas, boolean pacienteVIP, int campoDataImpresso, boolean todosExamesMesmaSituacao, String[] unidadeSaude, Runnable acaoFechar, Runnable acaoFimRelatorio, boolean urgente, boolean reqComTaxas, boolean resultadoCritico, Object situacaoPagamento, boolean intervaloHora, boolean mostrarExameAvisarPaciente, String selecaoSexo, boolean requisicaoInterfaceamento, boolean apenasLoteExterno, String campoData, boolean considerarRespostas, Statement st, Statement st2, Statement st3, String tipoFilialPadrao, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, boolean acessoFiltrarUsuario, boolean acessoFiltrarEstacao, String login, String codigoEstacao, String filialPadrao) throws SQLException {
        if (service == null) {
            service = new RelatorioRequisicoesService();
        }
        StringBuilder buf = new StringBuilder();
        tipoRelatorio = tipoDoRelatorio;
        LIGACOES = sql;
        StringBuilder camposAux = new StringBuilder();
        HashMap<String, String> camposObrigatorios = new HashMap<>();
        camposAux.setLength(0);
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
        camposObrigatorios.put("perguntasRequisicao", "a.req_perguntas");
        camposObrigatorios.put("generoPaciente", "''");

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

        if (tipoDoRelatorio == 8) {
            camposObrigatorios.put("qtdePaginasImpressasRequisicao", "''");
        }

        camposUtilizados = Relatorio.getCamposBancoLayout(service.getLayoutRelatorio(tipoRelatorio, st), MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);

        StringBuilder sqlFinal = new StringBuilder();
        sqlFinal.append(" select ");
        sqlFinal.append(Relatorio.getFieldsSelect(camposUtilizados));
        sqlFinal.append(LIGACOES);
        ResultSet rs = st3.executeQuery(sqlFinal.toString());
        int contador = 0;
        if (rs.next()) {
            String[] listaCamposUtilizados = new String[camposUtilizados.size()];

            for (String campo : camposUtilizados.keySet()) {
                if (!campo.equalsIgnoreCase("mediatempototalcoletaateimpressaoexamerequisicao")) {
                    listaCamposUtilizados[contador++] = campo;
                }
            }

            listaCamposUtilizados[camposUtilizados.size() - 1] = "mediatempototalcoletaateimpressaoexamerequisicao";

            if (tipoRelatorio == 16) {
                listaCamposUtilizados[camposUtilizados.size() - 1] = "mediatempototalcoletaateconferenciaexamerequisicao";
            }
            ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
            HashMap<Integer, Integer> quantidadeRequisicao = new HashMap<>();
            HashMap<Integer, PGInterval> qtdeRequisicoesExames = new HashMap<>();
            HashMap<Integer, PGInterval> qtdeRequisicoesConferenciaExames = new HashMap<>();
            int quantidadeExames = 0;
            int quantidadeExamesRequisicao = 0;
            do {
                quantidadeExames++;
                if (!quantidadeRequisicao.containsKey(rs.getInt("codigoRequisicao"))) {
                    quantidadeExamesRequisicao = 0;
                }

                if ((rs.getObject("dataImpressaoExameRequisicao") != null) || (rs.getObject("dataassinaturaexamerequisicao") != null)) {
                    Integer codigo = rs.getInt("codigoRequisicao");
                    quantidadeExamesRequisicao++;
                    quantidadeRequisicao.put(codigo, quantidadeExamesRequisicao);
                }
            } while (rs.next());
            rs.first();
            do {
                Object linha[] = new Object[listaCamposUtilizados.length];
                if (!todosExamesMesmaSituacao || rs.getBoolean("todosIguais")) {
                    Map<String, Object> respostasRequisicao = null;
                    for (int i = 0; i < listaCamposUtilizados.length; i++) {
                        TabelaSimbolos tabela = new TabelaSimbolos();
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
                            linha[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(rs.getInt("codigoRequisicao"), ParametrosGerais.getDigitosTuboRequisicao());
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("detalhamentoTaxasRequisicao")) {
                            linha[i] = service.adicionaTaxasRequisicao(rs.getInt("codigoFilial"), rs.getInt("codigoRequisicao"), st2);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteDigitacaoExame")) {
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataDigitacaoExameRequisicao") != null) {
                                    somaTempoTotalAteDigitacaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalAteDigitacaoExame, interval);
                                    qtdeDigitacaoExame++;
                                }
                            } else {
                                linha[i] = "";
                            }
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("tempoTotalChegadaAteImpressaoExameMinutos")) {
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
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
                                if (rs.getObject("dataImpressaoExameRequisicao") != null) {
                                    somaTempoTotalColetaAteImpressaoExame = RelatorioRequisicoesService.somaIntervalos(somaTempoTotalColetaAteImpressaoExame, interval);
                                    qtdeColetaImpressaoExame++;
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
                            PGInterval interval = (PGInterval) rs.getObject(listaCamposUtilizados[i]);

                            if (interval != null) {
                                linha[i] = RelatorioRequisicoesService.intervaloParaString(interval);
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
                            linha[i] = rs.getString("tempoDiureseExameRequisicao");
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("quantidadeTotalRequisicao")) {
                            linha[i] = quantidadeRequisicao.size();
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("quantidadeTotalExame")) {
                            linha[i] = quantidadeExames;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteChamadaGuiche") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteGravacaoRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteChamadaGuiche") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteGravacaoRequisicao") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteColetaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteDigitacaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteConferenciaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteEntregaExame") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteImpressaoExame") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("somaTempoTotalChegadaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteChamadaGuicheMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalAteGravacaoRequisicaoMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteColetaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteDigitacaoExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteConferenciaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteEntregaExameMinutos") || listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalChegadaAteImpressaoExameMinutos")) {
                            // somas e médias são preenchidas depois, em todas as linhas
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("qtdePaginasImpressasRequisicao")) {
                            RequisicaoPaginasImpressasService service = new RequisicaoPaginasImpressasService();
                            int qtdePaginasImpressas = service.getQtdePaginasImpressas(rs.getString("codigofilial"), usuarios, dataInicial, dataFinal, rs.getString("codigorequisicao"), st);
                            linha[i] = qtdePaginasImpressas;
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteImpressaoExameRequisicao")) {
                            int qtdeExames = null == quantidadeRequisicao.get(rs.getInt("codigoRequisicao")) ? 0 : quantidadeRequisicao.get(rs.getInt("codigoRequisicao"));
                            PGInterval somaTotalExameRequisicao = qtdeRequisicoesExames.get(rs.getInt("codigoRequisicao"));
                            PGInterval mediaTempoTotalColetaExameRequisicao = RelatorioRequisicoesService.getMediaIntervalo(somaTotalExameRequisicao, qtdeExames);
                            linha[i] = RelatorioRequisicoesService.intervaloParaString(mediaTempoTotalColetaExameRequisicao);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("mediaTempoTotalColetaAteConferenciaExameRequisicao")) {
                            int quantidadeDeExames = null == quantidadeRequisicao.get(rs.getInt("codigoRequisicao")) ? 0 : quantidadeRequisicao.get(rs.getInt("codigoRequisicao"));
                            PGInterval tempoTotalConferenciaExame = qtdeRequisicoesConferenciaExames.get(rs.getInt("codigoRequisicao"));
                            PGInterval mediaTempoTotalConferenciaExameRequisicao = RelatorioRequisicoesService.getMediaIntervalo(tempoTotalConferenciaExame, quantidadeDeExames);
                            linha[i] = RelatorioRequisicoesService.intervaloParaString(mediaTempoTotalConferenciaExameRequisicao);
                        } else if (listaCamposUtilizados[i].equalsIgnoreCase("coletaIncorreta")) {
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
                                Execucao exec = new Execucao(StringUtil.getValor(mensagemResultadoCritico, "mensagemResultadoCritico"), tabela, 0);
                                String msg = String.valueOf(exec.resultadoExpressao());
                                if (!Funcoes.textoVazio(msg)) {
                                    msgResultadoCritico = msg;
                                }

                                linha[i] = msgResultadoCritico;
                            }
                        } else {
                            linha[i] = rs.getObject(listaCamposUtilizados[i]);
                        }
                    }

                    modelo.addLine(linha);
                }
            } while (rs.next());

            int colAteColeta = modelo.findColumn("somaTempoTotalAteColetaExame");
            int colAteDigitacaoExame = modelo.findColumn("somaTempoTotalAteDigitacaoExame");
            int colAteConferenciaExame = modelo.findColumn("somaTempoTotalAteConferenciaExame");
            int colAteImpressaoExame = modelo.findColumn("somaTempoTotalAteImpressaoExame");
            int colAteEntregaExame = modelo.findColumn("somaTempoTotalAteEntregaExame");

            int colColetaAteDigitacaoExame = modelo.findColumn("somaTempoTotalColetaAteDigitacaoExame");
            int colColetaAteConferenciaExame = modelo.findColumn("somaTempoTotalColetaAteConferenciaExame");
            int colColetaAteImpressaoExame = modelo.findColumn("somaTempoTotalColetaAteImpressaoExame");
            int colColetaAteEntregaExame = modelo.findColumn("somaTempoTotalColetaAteEntregaExame");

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

                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteColetaExame, qtdeColetaExame)), i, colMediaAteColetaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteDigitacaoExame, qtdeDigitacaoExame)), i, colMediaAteDigitacaoExmae);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteConferenciaExame, qtdeConferenciaExame)), i, colMediaAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteImpressaoExame, qtdeImpressaoExame)), i, colMediaAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalAteEntregaExame, qtdeEntregaExame)), i, colMediaAteEntregaExame);

                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteDigitacaoExame, qtdeColetaDigitacaoExame)), i, colMediaColetaAteDigitacaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteConferenciaExame, qtdeColetaConferenciaExame)), i, colMediaColetaAteConferenciaExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteImpressaoExame, qtdeColetaImpressaoExame)), i, colMediaColetaAteImpressaoExame);
                modelo.setValueAt(RelatorioRequisicoesService.intervaloParaString(RelatorioRequisicoesService.getMediaIntervalo(somaTempoTotalColetaAteEntregaExame, qtdeColetaEntregaExame)), i, colMediaColetaAteEntregaExame);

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

            if (!isColetaWeb && modelo.getRowCount() == 0) {
                Funcoes.mensagem(pai, "Não há dados para imprimir.", 2);
                if (acaoFimRelatorio != null) {
                    acaoFimRelatorio.run();
                }
                return null;
            }

            String layout = service.getLayoutRelatorio(tipoRelatorio, st);
            if (!Funcoes.textoVazio(layout)) {
                Gerador gerador = null;
                if (isColetaWeb) {
                    gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                } else {
                    gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panel);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                }

                if (acaoFechar != null) {
                    gerador.setAcaoFechar(acaoFechar);
                }

                Map<String, Object> filtros = new HashMap<>();
                StringBuilder parametros = new StringBuilder();
                buf.delete(0, buf.length());
                if (filiais != null) {
                    for (int i = 0; i < filiais.length; i++) {
                        buf.append(filiais[i]);
                        if (i < filiais.length - 1) {
                            buf.append(",");
                        }
                    }

                    parametros.append(RelatorioRequisicoesService.gravaParametro(buf.toString(), "filial"));
                }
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
                    if (!acessoFiltrarEstacao && (tipoDoRelatorio == 1 || tipoDoRelatorio == 16)) {
                        buf.append(codigoEstacao);
                    }
                }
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
                    if (!acessoFiltrarUsuario && (tipoDoRelatorio == 1 || tipoDoRelatorio == 16)) {
                        buf.append(login);
                    }
                }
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
                if (tipoRelatorio == 4 || tipoRelatorio == 6) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(campoData, "campoData"));
                    filtros.put("campoDataRelatorio", campoData);
                }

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
                parametros.append(RelatorioRequisicoesService.gravaParametro(null != situacaoPagamento ? situacaoPagamento.toString() : "", "sitPgto"));
                filtros.put("filtroSituacaoPago", situacaoPagamento);
                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(deveGuia), "deveGuia"));
                filtros.put("deveGuia", deveGuia);
                parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(intervaloHora), "intervaloHora"));
                filtros.put("intervaloHora", intervaloHora);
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
                if (tipoDoRelatorio == 8) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(campoDataImpresso), "data"));
                    filtros.put("filtroPorData", filtrarPorData[campoDataImpresso]);
                }
                if (tipoDoRelatorio == 1 || tipoDoRelatorio == 9 || tipoDoRelatorio == 16) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(situacaoAtual, "situacao"));
                    filtros.put("filtroSituacao", situacaoAtual);
                }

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

                if (tipoRelatorio == 12) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(apenasLoteExterno), "apenasLoteExterno"));
                    filtros.put("apenasLoteExterno", apenasLoteExterno);
                }
                if (tipoRelatorio != 3 && tipoRelatorio != 11 && tipoRelatorio != 12 && tipoRelatorio != 15 && tipoRelatorio != 2 && tipoRelatorio != 19) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(resultadoCritico), "resultadoCritico"));
                    filtros.put("filtroResultadosCriticos", resultadoCritico);
                }
                if (tipoDoRelatorio == 14) {
                    parametros.append(RelatorioRequisicoesService.gravaParametro(String.valueOf(requisicaoInterfaceamento), "requisicoesInterfaceamento"));
                    filtros.put("requisicoesInterfaceamento", requisicaoInterfaceamento);
                }
                buf.delete(0, buf.length());
                if (medicosCrm != null && medicosUF != null) {
                    Object valores[] = medicoFiltro;
                    StringBuilder med = new StringBuilder();
                    Object valor[];
                    for (int i = 0; i < valores.length; i++) {
                        med.append("<").append("medico").append(">");
                        valor = (Object[]) valores[i];
                        for (int j = 0; j < valor.length; j++) {
                            med.append("<").append(j).append(">");
                            med.append(valor[j]);
                            med.append("</").append(j).append(">");
                        }
                        med.append("</").append("medico").append(">");
                        buf.append(valor[0]).append(":").append(valor[1] + "(").append(valor[2] + ") ");
                    }
                    parametros.append(RelatorioRequisicoesService.gravaParametro(med.toString(), "medicos"));
                }
                filtros.put("filtroMedico", buf.toString());

                filtros.put("filtroAla", alas);
                filtros.put("filtroLeito", leito);
                filtros.put("filtroQuarto", quarto);
                filtros.put("filtroProntuario", prontuario);

                if (!isColetaWeb && null != listaUltimoFiltro && !listaUltimoFiltro.isEmpty() && listaUltimoFiltro.containsKey(tipoRelatorio)) {
                    ParametrosUsuarios.setValor(listaUltimoFiltro.get(tipoRelatorio), parametros.toString());
                    ParametrosUsuarios.salvarParametros(true);
                }
                RetornoRelatorioRequisicoes retorno = new RetornoRelatorioRequisicoes();
                if (isColetaWeb) {
                    gerador.executar(layout, modelo, null, false, true, isColetaWeb);
                    retorno.setPdf(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layout));
                    retorno.setXmlFiltros(parametros.toString());
                    return retorno;
                } else {
                    gerador.executar(layout, modelo, filtros);
                    panel.revalidate();
                }
            }
        } else if (!isColetaWeb) {
            Funcoes.mensagem(pai, "Não há dados para imprimir.", 2);
            if (acaoFimRelatorio != null) {
                acaoFimRelatorio.run();
            }
        }
        return null;
    }

    public static String getSelect(String[] filiais, String whereAdicional, int tipoDoRelatorio, String[] estacoes, String[] usuarios, String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores, String[] situacoes, String[] pacientes, String[] alas, String quarto, String leito, String prontuario, String dataInicial, String dataFinal, String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, Boolean deveGuia, Boolean somenteNaoTriadas, Boolean intervaloHora, Boolean mostrarExamesAvisarPaciente, Boolean urgente, String[] unidadeSaude) {
        return getSelect(filiais, whereAdicional, tipoDoRelatorio, estacoes, usuarios, destinos, coletas, cids, convenios, medicosConselho, medicosCrm, medicosUF, exames, setores, situacoes, pacientes, alas, quarto, leito, prontuario, dataInicial, dataFinal, horaInicial, horaFinal, ordemSelecionada, situacaoAtual, deveGuia, somenteNaoTriadas, intervaloHora, 0, false, 0, mostrarExamesAvisarPaciente, false, false, false, unidadeSaude, "", "", false, false, Conexao.getStatement(), Variaveis.filialPadrao, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), Variaveis.codigoEstacao, Variaveis.login, Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARUSUARIO), Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARESTACAO), ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante());
    }
}
