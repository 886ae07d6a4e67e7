package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Static map from report type 1 to 19 to the parameter name holding that type's last filter.
     * It is shared by all instances.
     */
    private static Map<Integer, String> listaUltimoFiltro = new HashMap<Integer, String>();

    /**
     * parseLong drops the leading zero, so the stored value is 821100102.
     */
    public final static long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
    private final static long ACESSO_FILTRARCOLETA = Long.parseLong("0821100103");
    private final static long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
    public final static long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

    /**
     * Static, so the current report type is shared by every instance and starts at 1. The
     * type-dependent branches in carregarFiltros read it.
     */
    private static int tipoRelatorio = 1;

    /**
     * Calling this again only overwrites the same 19 keys, so the map never grows past them.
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

    private void carregarFiltros(String parametros) {
        setSelecionados(parametros, "filial", "filtroFilial");
        // For type 1 these four filters are restored only when the user has the matching access.
        // Every other type restores them regardless of access.
        if ((Acesso.getAcesso(ACESSO_FILTRARESTACAO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "estacoes", "filtroEstacao");
        if ((Acesso.getAcesso(ACESSO_FILTRARUSUARIO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "usuario", "filtroUsuario");
        if ((Acesso.getAcesso(ACESSO_FILTRARDESTINO)) || (tipoRelatorio != 1)) setSelecionados(parametros, "destino", "filtroDestino");
        if ((Acesso.getAcesso(ACESSO_FILTRARCOLETA)) || (tipoRelatorio != 1)) setSelecionados(parametros, "coleta", "filtroColeta");
        setSelecionados(parametros, "convenio", "filtroConvenio");
        setSelecionadosFiltroAvancado(parametros, "medicos", "medico", "filtroMedico", 4);
        setSelecionados(parametros, "exame", "filtroExame");
        setSelecionados(parametros, "setores", "filtroSetor");
        if (tipoRelatorio != 8) setSelecionados(parametros, "situacaoExame", "filtroSituacaoRequisicao");
        setSelecionados(parametros, "unidadeSaude", "filtroUnidadeSaude");
        setSelecionadosFiltroData(parametros, "datainicial", "filtroDataInicial");
        setSelecionadosFiltroData(parametros, "datafinal", "filtroDataFinal");
        setSelecionadosFiltroData(parametros, "horainicial", "filtroHoraInicial");
        setSelecionadosFiltroData(parametros, "horafinal", "filtroHoraFinal");
        setSelecionadosFiltroCombo(parametros, "ordem", "ordemRelatorio");
        setSelecionadosFiltroCombo(parametros, "campoData", "campoDataRelatorio");
        setSelecionadosFiltroCombo(parametros, "sitPgto", "filtroSituacaoPago");
        setSelecionadosFiltroCombo(parametros, "sexo", "filtroSexo");
        setSelecionadosFiltroCheck(parametros, "deveGuia", "deveGuia");
        setSelecionadosFiltroCheck(parametros, "intervaloHora", "intervaloHora");
        // The patient filter is restored only for type 13, and only when tipoFilialPadrao is
        // neither "A" nor "V" in any case. Its rows have three columns, where doctor rows have
        // four.
        if (tipoRelatorio == 13 && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            setSelecionadosFiltroAvancado(parametros, "pacientes", "paciente", "filtroPaciente", 3);
        // Type 8 restores "data" by index and skips the situacaoExame list.
        if (tipoRelatorio == 8) {
            setSelecionadosFiltroComboIndice(parametros, "data", "filtroPorData");
        }
        if ((tipoRelatorio == 1) || (tipoRelatorio == 9) || (tipoRelatorio == 16)) setSelecionadosFiltroCombo(parametros, "situacao", "filtroSituacao");
        if (tipoRelatorio == 9) setSelecionadosFiltroCheck(parametros, "avisarPaciente", "filtroExameAvisarPaciente");
        if (tipoRelatorio != 8) {
            setSelecionadosFiltroCheck(parametros, "vip", "filtroVIP");
        }
        if ((tipoRelatorio == 4) || (tipoRelatorio == 6)) setSelecionadosFiltroCheck(parametros, "naoTriadas", "filtroSomenteNaoTriadas");
        // Types 17, 18 and 19 skip this check.
        if ((!(tipoRelatorio == 17) && !(tipoRelatorio == 18)) && !(tipoRelatorio == 19)) setSelecionadosFiltroCheck(parametros, "examesMesmaSituacao", "filtroTodosExamesMesmaSituacao");
        setSelecionadosFiltroCheck(parametros, "urgente", "filtroUrgente");
        setSelecionadosFiltroCheck(parametros, "considerarRespostas", "filtroConsiderarRespostas");
        if (tipoRelatorio == 1) setSelecionadosFiltroCheck(parametros, "requisicaoTaxas", "filtroRequisicaoTaxas");
        // Types 2, 3, 11, 12, 15 and 19 skip the critical-results check.
        if ((tipoRelatorio != 3) && (tipoRelatorio != 11) && (tipoRelatorio != 12) && (tipoRelatorio != 15) && (tipoRelatorio != 2) && (tipoRelatorio != 19))
            setSelecionadosFiltroCheck(parametros, "resultadoCritico", "filtroResultadosCriticos");
        if (tipoRelatorio == 14) setSelecionadosFiltroCheck(parametros, "requisicoesInterfaceamento", "requisicoesInterfaceamento");
        if (tipoRelatorio == 12) setSelecionadosFiltroCheck(parametros, "apenasLoteExterno", "apenasLoteExterno");
        if ((tipoRelatorio == 4) || (tipoRelatorio == 6)) setSelecionadosFiltroCombo(parametros, "campoData", "campoDataRelatorio");
    }

    /**
     * A missing or empty value leaves the check as it is. Any text other than "true", in any case,
     * unchecks it.
     */
    private void setSelecionadosFiltroCheck(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroCheck(tipoFiltro, tmp.equalsIgnoreCase("true"));
        }
    }

    private void setSelecionadosFiltroCombo(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroCombo(tipoFiltro, tmp);
        }
    }

    private void setSelecionadosFiltroComboIndice(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroComboPorIndice(tipoFiltro, tmp);
        }
    }

    private void setSelecionadosFiltroData(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroData(tipoFiltro, tmp);
        }
    }

    /**
     * colunas fixes the size of each row array. A stored row with more numbered values than
     * colunas throws ArrayIndexOutOfBoundsException, and a row with fewer leaves its trailing
     * slots null.
     */
    private void setSelecionadosFiltroAvancado(String parametros, String filtro, String filhoFiltro, String tipoFiltro, Integer colunas) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            // Each child entry becomes one row, so objFiltro keeps the stored order and length. An
            // empty child list still replaces the selection with an empty array.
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
            setSelecionadosFiltroAvancado(tipoFiltro, objFiltro);
        }
    }

    /**
     * The value is a comma list, e.g. "1,5,7" gives {"1", "5", "7"}. A missing or empty value
     * keeps the current selection.
     */
    private void setSelecionados(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setSelecionadosFiltro(tipoFiltro, 0, tmp.split(","));
        }
    }

    /**
     * The branch filter is read from the "filialMedico" key, not "filial".
     */
    private void carregaFiltroAbertas(String parametros) {
        String tmp = StringUtil.getValor(parametros, "filialMedico");
        if (!Funcoes.textoVazio(tmp)) {
            setSelecionadosFiltro("filtroFilial", 0, tmp.split(","));
        }
    }

}
