/*
 * Builds a report screen that lists patients with results under compulsory notification and
 * previews them through the report generator. The constructor registers this form as its own print
 * listener and declares the filter widgets under string keys. On print, imprimirPressionado
 * validates the dates and hours, copies every filter value into the shared service, asks it for
 * the rows and layout, and opens a preview inside panelCentro. Validation and data failures are
 * shown as warnings and re-enable the print button.
 */
package evtevex.laboratorio.relatorios.resultados.relatorionotificacaocompulsoria;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.RelatorioException;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.Map;

public class RelatorioNotificacaoCompulsoria extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys tie each widget added in the constructor to the getter that reads it back when
     * printing, so a key must match in both places.
     */
    protected static final String FILTRO_FILIAL          = "filtroFilial";
    protected static final String FILTRO_EXAME           = "filtroExame";
    protected static final String FILTRO_CIDADE          = "filtroCidade";
    protected static final String FILTRO_DATA_INICIAL    = "filtroDataInicial";
    protected static final String FILTRO_DATA_FINAL      = "filtroDataFinal";
    protected static final String FILTRO_HORA_INICIAL    = "filtroHoraInicial";
    protected static final String FILTRO_HORA_FINAL      = "filtroHoraFinal";
    protected static final String FILTRO_SEXO            = "filtroSexo";
    protected static final String FILTRO_CAMPO_DATA      = "campoData";
    protected static final String ORDEM_RELATORIO        = "ordem";
    protected static final String FILTRO_INTERVALO_HORA  = "intervaloHora";
    protected static final String FILTRO_RESULTADO       = "filtroResultado";

    private final String         sexo[]        = { "Todos", Tipos.tipoSexo("M"), Tipos.tipoSexo("F") };
    /**
     * Only the selected index reaches the service, so reordering these labels changes which sort
     * the service applies (index 0 is "Dt. Conferência", 4 is "Resultado").
     */
    private final String         ordem[]       = { "Dt. Conferência", "Dt. Coleta", "Nm. Exame", "Nm. Paciente", "Resultado" };
    /**
     * Splitting yields {"Coleta", "Conferência"}, and the combo defaults to index 0, "Coleta".
     */
    private final String         campoData[]   = "Coleta:Conferência".split(":");
    /**
     * One service instance lives for the whole form, so each print overwrites the filters left by
     * the previous one.
     */
    private RelatorioNotificaoCompulsoriaService service       = new RelatorioNotificaoCompulsoriaService();

    public RelatorioNotificacaoCompulsoria() {

        montaBarraDescricao("Relatório de Notificação Compulsória", "Listagem dos Pacientes com doenças obrigatórias de Notificação Compulsória", "relatorios/rel_resultado_notificacao.jpg");
        // Registering this form as the listener is what routes the print button to
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
        // The city and exam lookups are restricted to the default branch captured when the form is
        // built, not to the branch chosen in the Filial filter.
        adicionaItemFiltroAvancado(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[] { "cid_codigo", "cid_nome", "cid_uf" }, new String[] { "Código", "Nome", "UF" }, new int[] { 70, 0, 0 }, false, new int[] { 70, 0 });
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCombo(FILTRO_SEXO, "Sexo: ", sexo, 0);
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", campoData, 0);
        adicionaFiltroCombo(ORDEM_RELATORIO, "Ordem:", ordem, 0);
        adicionaFiltroTexto(FILTRO_RESULTADO, "Resultado: ", 50);
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The service supplies the field list used by the report configurator, so it must exist
        // before this call, which its field initializer guarantees.
        setCamposConfigurador(service.getCampos());
        
    }

    @Override
    public void imprimirPressionado() {

        try {
            
            // Runs first so an invalid filter throws RelatorioException before the cursor changes
            // or the service is touched.
            validarCampos();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            service.setCampoData(String.valueOf(getFiltroCombo(FILTRO_CAMPO_DATA)));
            service.setDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
            service.setDataFinal(getFiltroData(FILTRO_DATA_FINAL));
            service.setHoraInicial(getFiltroData(FILTRO_HORA_INICIAL));
            service.setHoraFinal(getFiltroData(FILTRO_HORA_FINAL));
            service.setFiltroCidade(getSelecionadosFiltroAvancado(FILTRO_CIDADE, 0));
            service.setFiltroExame(getSelecionadosFiltro(FILTRO_EXAME, 0));
            service.setFiltroFilial(getSelecionadosFiltro(FILTRO_FILIAL, 0));
            service.setFiltroSexo(String.valueOf(getFiltroCombo(FILTRO_SEXO)));
            // Sends the position in the ordem array rather than its label.
            service.setOrdem(getFiltroComboIndice(ORDEM_RELATORIO));
            service.setFiltroIntervaloHora(getFiltroCheck(FILTRO_INTERVALO_HORA));
            service.setFiltroResultado(getFiltroTexto(FILTRO_RESULTADO));

            // Fills a table model from the filters set above; SQL failures propagate to the
            // SQLException handler below.
            ModeloGridTable modelo = service.impressmir();

            // An empty result is turned into a RelatorioException so it is reported through the
            // same warning path as validation errors.
            if (modelo.getRowCount() == 0) {
                throw new RelatorioException("Não há dados para imprimir.");
            }

            String layout = service.getLayoutRelatorio(getModuloAcesso());

            if (modelo.getRowCount() > 0) {

                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                Map<String, Object> filtros =  service.getFiltros();
                // When the preview closes, the panel is cleared and the print button is
                // re-enabled, so a successful print depends on this callback to allow another run.
                gerador.setAcaoFechar(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        
                        habilitaBotaoImprimir(true);
                        
                    }
                });
                gerador.executar(layout, modelo, filtros);
             
                panelCentro.revalidate();

            }

        } catch (RelatorioException e) {

            // On failure the button is re-enabled here, since no preview exists to re-enable it on
            // close.
            Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_AVISO);

            habilitaBotaoImprimir(true);

        } catch (SQLException e) {

            Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_AVISO);

            habilitaBotaoImprimir(true);

        }

        // Restores the cursor after success or either handled exception.
        setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Checks only the filters the query needs; any failure throws a RelatorioException whose
     * message is shown to the user. Dates are required, the initial date must parse, and the
     * initial date may not be later than the final one, compared as dd/MM/yyyy values. Hours are
     * checked only when the interval box is ticked.
     */
    private void validarCampos() throws RelatorioException {

        String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
        String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
        String horaInicial = getFiltroData(FILTRO_HORA_INICIAL);
        String horaFinal = getFiltroData(FILTRO_HORA_FINAL);

        if (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(dataFinal)) {
            throw new RelatorioException("Campo Data deve ser preenchido (Data inicial e final)!");
        }

        if (!Funcoes.verificaData(dataInicial)) {
            throw new RelatorioException("A data inicial é inválida.");
        }

        // For example, an initial date one day after the final date compares greater than zero and
        // is rejected.
        if (!Funcoes.textoVazio(dataInicial) && !Funcoes.textoVazio(dataFinal) && Funcoes.getData("dd/MM/yyyy", dataInicial).compareTo(Funcoes.getData("dd/MM/yyyy", dataFinal)) > 0) {
            throw new RelatorioException("A data inicial é maior do que a data final.");
        }

        if (getFiltroCheck(FILTRO_INTERVALO_HORA) && (Funcoes.textoVazio(horaInicial) || Funcoes.textoVazio(horaFinal))) {
            throw new RelatorioException("Campo hora deve ser preenchido (Hora inicial e final)!");
        }

        if (getFiltroCheck(FILTRO_INTERVALO_HORA) && !Funcoes.verificaHora(horaInicial)) {
            throw new RelatorioException("A hora inicial é inválida.");
        }

    }

    public static long getModuloAcesso() {

        // Parsing drops the leading zero, so the value returned is 840102900; getModuloConfigurar
        // likewise returns 840102901.
        return Long.parseLong("0840102900");
    }

    public static long getModuloConfigurar() {

        return Long.parseLong("0840102901");
    }

}
