/*
 * Builds a report screen of lookup filters (branch, insurer, sector, station, collection, exam,
 * material, group, physician, destination), two date fields and an order choice, then prints a
 * grid fetched by the service. On print, the dates are validated, each filter selection is copied
 * into the shared service instance, and the service returns the grid model, layout and filter map.
 * `Gerador` renders these as a half-zoom preview inside `panelCentro`. Closing the preview clears
 * the panel and re-enables printing. Validation messages and SQL errors are shown as warnings
 * instead.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio;

import evtevex.comum.ParametrosLocais;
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

import javax.swing.JOptionPane;

public class RelatorioExamesSolicitadosSetorConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {
    private final String[] campoData = {"Coleta", "Conferência"};
    /**
     * These labels fill the order combo, which defaults to index 0 ("Código"); the selected label
     * string itself is passed to `service.setOrdem`.
     */
    private final String[] ordem = {"Código", "Descrição", "Quantidade"};

    protected static final String FILTRO_FILIAL = "filtroFilial";
    protected static final String FILTRO_CONVENIO = "filtroConvenio";
    protected static final String FILTRO_SETOR = "filtroSetor";
    protected static final String FILTRO_ESTACAO = "filtroEstacao";
    protected static final String FILTRO_COLETA = "filtroColeta";
    protected static final String FILTRO_EXAME = "filtroExame";
    protected static final String FILTRO_MATERIAL = "filtroMaterial";
    protected static final String FILTRO_GRUPO = "filtroGrupo";
    protected static final String FILTRO_MEDICO = "filtroMedico";
    protected static final String FILTRO_DESTINO = "filtroDestino";

    protected static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    protected static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    protected static final String FILTRO_ORDEM = "ordemRelatorio";

    /**
     * A single service instance keeps the filter state between prints, so every setter must run
     * before `imprimir` and `getFiltros` read it.
     */
    private RelatorioExamesSolicitadosSetorConvenioService service = new RelatorioExamesSolicitadosSetorConvenioService();

    public RelatorioExamesSolicitadosSetorConvenio() {
        montaBarraDescricao("Relatório de exames solicitados por setor e convênio", "Listagem das requisições solicitadas no período por setor e convênio", "relatorios/rel_exames_solicitados.jpg");
        adicionaRelatorioListener(this);

        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
            new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        // The lookup lists are limited to rows whose `fil_codigo` equals `Variaveis.filialPadrao`
        // at the moment the form is built; the branch and station filters pass an empty condition
        // and are not limited.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
            new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"},
            new int[]{70, 0});

        // The physician filter shows four columns; only columns 0, 1 and 2 (council, number, UF)
        // are read back separately when printing.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
            new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"},
            new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});

        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Destino"},
            new int[]{70, 0});

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        adicionaRetornaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Both module ids come from the static methods below, so the configurator and the access
        // check share the ids used when choosing the layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        // The configurator is offered the field list the service reports for this report.
        setCamposConfigurador(service.getCampos());

    }

    @Override
    public void imprimirPressionado() {
        try {
            // Validation runs before the wait cursor is set, so a date error leaves the cursor
            // unchanged and goes straight to the warning handler.
            validarCampos();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Column 0 of each simple filter is its code column, e.g. `fil_codigo` for the branch.
            service.setFiltroFilial(getSelecionadosFiltro(FILTRO_FILIAL, 0));
            service.setFiltroConvenio(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
            service.setFiltroSetor(getSelecionadosFiltro(FILTRO_SETOR, 0));
            service.setFiltroEstacao(getSelecionadosFiltro(FILTRO_ESTACAO, 0));
            service.setFiltroColeta(getSelecionadosFiltro(FILTRO_COLETA, 0));
            service.setFiltroExame(getSelecionadosFiltro(FILTRO_EXAME, 0));
            service.setFiltroMaterial(getSelecionadosFiltro(FILTRO_MATERIAL, 0));
            service.setFiltroGrupo(getSelecionadosFiltro(FILTRO_GRUPO, 0));
            // The three physician columns become separate service filters, so a selected physician
            // is matched by council, number and UF.
            service.setFiltroMedico(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0));
            service.setFiltroCrm(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1));
            service.setFiltroUf(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2));
            service.setFiltroDestino(getSelecionadosFiltro(FILTRO_DESTINO, 0));
            service.setDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
            service.setDataFinal(getFiltroData(FILTRO_DATA_FINAL));
            service.setOrdem((String) getFiltroCombo(FILTRO_ORDEM));

            ModeloGridTable modelo = service.imprimir();
            // An empty result is turned into a warning through the same catch that handles
            // validation errors, and no preview is opened.
            if (modelo.getRowCount() == 0) {
                throw new RelatorioException("Não há dados para imprimir.");
            }

            // The layout is looked up by the access module id, 880301500.
            String layout = service.getLayoutRelatorio(getModuloAcesso());

            //Imprime somente se existirem linhas
            if (modelo.getRowCount() > 0) {
                // The printer comes from the local parameter `impressoraRelatorio`; the report
                // opens in preview at 50% zoom inside the central panel.
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);

                Map<String, Object> filtros = service.getFiltros();

                // This runs when the preview closes; it empties the central panel and turns the
                // print button back on for the next report.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                });

                gerador.executar(layout, modelo, filtros);
                // The panel is revalidated so that the preview component added by `executar` is
                // laid out.
                panelCentro.revalidate();

            }

        } catch (RelatorioException e) {
            // After a failed attempt, the print button is re-enabled so the user can correct the
            // filters and try again.
            Funcoes.mensagem(this, e.getMessage(), JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
        } catch (SQLException e) {
            // Database errors are shown the same way, as warnings using the exception message.
            Funcoes.mensagem(this, e.getMessage(), JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
        }

        // This is reached after success and after either caught exception, so the wait cursor is
        // always reset in those cases.
        setCursor(Cursor.getDefaultCursor());

    }

    /**
     * The initial date is required and must be a valid date. The final date is optional, but if
     * given it must be valid and must not come before the initial date. For example, initial
     * 15/03/yyyy and final 10/03/yyyy make `compareTo` return a positive value, which raises the
     * ordering error.
     */
    private void validarCampos() throws RelatorioException {
        String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
        String dataFinal = getFiltroData(FILTRO_DATA_FINAL);

        if (Funcoes.textoVazio(dataInicial)) {
            throw new RelatorioException("Informe ao menos a data inicial.");

        } else if (!Funcoes.verificaData(dataInicial)) {
            throw new RelatorioException("A data inicial é inválida.");

        } else if (!Funcoes.textoVazio(dataFinal) && !Funcoes.verificaData(dataFinal)) {
            throw new RelatorioException("A data final é inválida.");

        } else if (!Funcoes.textoVazio(dataInicial) && !Funcoes.textoVazio(dataFinal) && Funcoes.getData("dd/MM/yyyy", dataInicial).compareTo(Funcoes.getData("dd/MM/yyyy", dataFinal)) > 0) {
            throw new RelatorioException("A data inicial é maior do que a data final.");
        }
    }

    /**
     * `parseLong` drops the leading zero, so the value returned is 880301500.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880301500");
    }

    /**
     * The configuration id is 880301501, one more than the access id.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880301501");
    }
}
