package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.awt.Cursor;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JPanel;

import org.postgresql.util.PGInterval;

/**
 * Report form for requisitions. Every field is static, so all open instances of this form share
 * tipoRelatorio, the sums and the counters.
 */
public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {
    private static HashMap<String, String> camposUtilizados = new HashMap<>();

    private static final String[] campoData = {
            "Requisição",
            "Coleta"
    };

    /**
     * The code is parsed from a string because the literal 0821100102 would not compile: a leading
     * zero makes it octal, and 8 is not an octal digit. The parsed value is decimal 821100102,
     * without the leading zero.
     */
    public static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");

    public static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

    /**
     * Selects the layout and which filters apply: 13 adds the patient filter, 4 and 6 send the
     * date-field choice to the service, and 8 reads filtroPorData.
     */
    private static int tipoRelatorio = 1;

    /**
     * A null sum means no interval has been added yet. Each sum pairs with the qtde counter of the
     * same name below. All of them are reset at the start of every print, so totals from an
     * earlier run do not carry over.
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

    @Override
    public void imprimirPressionado() {
        try {
            Statement stTemp = Conexao.getStatement();
            // Abre LayOut do Relatorio
            if (Funcoes.textoVazio(service.getLayoutRelatorio(tipoRelatorio, stTemp))) {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido.", 2);
                habilitaBotaoImprimir(true);
                return;
            }
            Conexao.fecharStatement(stTemp);

            // Starts a new map on every print so fields recorded by the previous run are dropped.
            camposUtilizados = new HashMap<>();
            String[] filiais = getSelecionadosFiltro("filtroFilial", 0);
            // No branch selected means the report is limited to the default branch only, never to
            // all branches.
            if (filiais == null) {
                filiais = new String[] {Variaveis.filialPadrao};
            }

            String situacaoAtual = getFiltroCombo("filtroSituacao").toString();

            String[] estacao = getSelecionadosFiltro("filtroEstacao", 0);
            String[] usuario = getSelecionadosFiltro("filtroUsuario", 0);
            String[] destino = getSelecionadosFiltro("filtroDestino", 0);
            String[] coleta = getSelecionadosFiltro("filtroColeta", 0);
            String[] convenio = getSelecionadosFiltro("filtroConvenio", 0);
            // The three values are columns 0, 1 and 2 of the same filtroMedico advanced filter, so
            // entry i of conselho, crm and uf describe one doctor.
            String[] conselho = getSelecionadosFiltroAvancado("filtroMedico", 0);
            String[] crm = getSelecionadosFiltroAvancado("filtroMedico", 1);
            String[] uf = getSelecionadosFiltroAvancado("filtroMedico", 2);
            String[] exame = getSelecionadosFiltro("filtroExame", 0);
            String[] setor = getSelecionadosFiltro("filtroSetor", 0);
            String[] situacao = getSelecionadosFiltro("filtroSituacaoRequisicao", 0);
            String[] unidadeSaude = getSelecionadosFiltro("filtroUnidadeSaude", 0);
            String[] alas = getSelecionadosFiltro("filtroAla", 0);
            String quarto = getFiltroTexto("filtroQuarto");
            String leito = getFiltroTexto("filtroLeito");
            String prontuario = getFiltroTexto("filtroProntuario");
            String dataInicial = getFiltroData("filtroDataInicial");
            String filtroCampoData = getFiltroCombo("campoDataRelatorio").toString();
            // The same combo text is passed twice, once as filtroCampoData and once as campoData.
            String campoData = filtroCampoData;
            String dataFinal = getFiltroData("filtroDataFinal");
            String horaInicial = getFiltroHora("filtroHoraInicial");
            String horaFinal = getFiltroHora("filtroHoraFinal");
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

            // These stay null for every report type except 13, so the patient filter is skipped
            // there.
            String[] paciente = null;
            Object[] pacienteFiltro = null;
            if (tipoRelatorio == 13) {  // Filtro de Paciente somente no tipo de relatório 13
                paciente = getSelecionadosFiltroAvancado("filtroPaciente", 0);
                pacienteFiltro = getSelecionadosFiltroAvancado("filtroPaciente");
            }

            // Filtro do Médico
            Object[] medicoFiltro = null;
            medicoFiltro = getSelecionadosFiltroAvancado("filtroMedico");

            // With an hour interval, all four date and hour fields are required. An interval
            // missing either end is rejected.
            if (intervaloHora) {
                if (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(horaInicial) || Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(horaFinal)) {
                    Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", 2);
                    habilitaBotaoImprimir(true);
                    return;
                }
            }

            if (tipoRelatorio == 4 || tipoRelatorio == 6) {
                service.setComboCampoData(campoData);
            }

            // The wait cursor is set only after all validation returns, so an early exit never
            // leaves it in place.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int campoDataImpresso = 0;
            // For every other type this stays 0.
            if (tipoRelatorio == 8) {
                campoDataImpresso = getFiltroComboIndice("filtroPorData");
            }

            // Three separate statements are handed to the generator, which receives st, st2 and
            // st3 as distinct parameters.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();

            String filtroOrdem = getFiltroCombo("ordemRelatorio").toString();

            // Both the index and the selected item of filtroSituacaoPago are read. The index goes
            // into the query and the item goes to printing.
            int filtroSituacaoPago = getFiltroComboIndice("filtroSituacaoPago");
            Object filtroCombo = getFiltroCombo("filtroSituacaoPago");
            boolean filtroCheck = getFiltroCheck("filtroConsiderarRespostas");

            // Instancia os métodos para serem passados por parâmetro no método imprimirRelatorio
            Runnable acaoFechar = new Runnable() {
                @Override
                public void run() {
                    panelCentro.removeAll();
                    panelCentro.repaint();
                    habilitaBotaoImprimir(true);
                }
            };

            // Used when the report finishes: only re-enables the button and leaves the preview
            // shown.
            Runnable acaoFimRelatorio = new Runnable() {
                @Override
                public void run() {
                    habilitaBotaoImprimir(true);
                }
            };

            // Chama o método para gerar relatórios
            gerarRelatorioRequisicoes(false, tipoRelatorio, this, panelCentro, filiais, situacaoAtual, estacao, usuario, destino, coleta, convenio, conselho, crm, uf, exame, setor, situacao, unidadeSaude, alas, quarto, leito, prontuario, dataInicial, filtroCampoData, campoData, dataFinal, horaInicial, horaFinal, deveGuia, somenteNaoTriadas, intervaloHora, pacienteVip, mostrarExameAvisarPaciente, todosExamesMesmaSituacao, urgente, reqComTaxas, resultadoCritico, selecaoSexo, requisicaoInterfaceamento, apenasLoteExterno, paciente, pacienteFiltro, medicoFiltro, campoDataImpresso, st, filtroOrdem, filtroSituacaoPago, filtroCombo, filtroCheck, acaoFechar, acaoFimRelatorio, Variaveis.filialPadrao, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), Variaveis.codigoEstacao, Variaveis.login, Acesso.getAcesso(ACESSO_FILTRARUSUARIO), Acesso.getAcesso(ACESSO_FILTRARESTACAO), ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), st2, st3, Variaveis.tipoFilialPadrao);

            // Closed only after generation returns. The returned RetornoRelatorioRequisicoes is
            // not used by this form.
            Conexao.fecharStatement(st, st2, st3);
        } catch (Exception ex) {
            // Any failure, SQL included, is shown to the user rather than rethrown.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        // Runs after success and after a caught exception, but not after the validation returns
        // above.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static entry point that takes every filter and setting as a parameter instead of reading the
     * form, so it can run with isColetaWeb set. It builds the SQL first, then prints with the same
     * filter values.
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
        // The same statement used to build the select is passed on, along with st2 and st3, for
        // the printing step.
        return imprimirRelatorio(isColetaWeb, pai, panelCentro2, sql, tipoRelatorioGerar, filiais, estacao, usuario, destino, coleta, null,
                convenio, conselho, crm, uf, exame, setor, situacao, paciente, pacienteFiltro, medicoFiltro, alas, quarto, leito,
                prontuario, dataInicial, dataFinal, horaInicial, horaFinal, filtroOrdem, situacaoAtual, deveGuia, somenteNaoTriadas,
                pacienteVip, campoDataImpresso, todosExamesMesmaSituacao, unidadeSaude, acaoFechar, acaoFimRelatorio, urgente,
                reqComTaxas, resultadoCritico, filtroCombo, intervaloHora, mostrarExameAvisarPaciente, selecaoSexo, requisicaoInterfaceamento, apenasLoteExterno, campoData, filtroCheck, st, st2, st3, tipoFilialPadrao,
                casasPrecoExame, arredondamentoPrecoExame, acessoFiltrarUsuario, acessoFiltrarEstacao, login, codigoEstacao, filialPadrao);
    }

}
