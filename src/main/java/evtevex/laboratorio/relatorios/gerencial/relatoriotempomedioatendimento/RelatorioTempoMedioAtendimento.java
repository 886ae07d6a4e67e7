/*
 * Swing report screen that registers lookup filters and date and hour ranges, then, when print is
 * pressed, copies the user's selections into a RelatorioTempoMedioAtendimentoService and renders a
 * preview inside panelCentro. The constructor builds the filters and hands the service's column
 * list to the configurator. imprimirPressionado, reached through the listener the form registers
 * on itself, checks that a layout exists and that the service model has data before calling
 * gerarRelatorio. The same service instance carries the selections to both the report data and the
 * variables map given to the generator. The print button is re-enabled on every failure path and,
 * after a successful preview, when the preview is closed.
 */
package evtevex.laboratorio.relatorios.gerencial.relatoriotempomedioatendimento;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RelatorioTempoMedioAtendimento extends FrmRelPadrao implements ImprimirRelatorioListener {

    private static final String RELATORIO_ICONE = "relatorios/rel_tempo_medio_de_atendimento.jpg";
    private static final String RELATORIO_DESCRITIVO = "Listagem do tempo médio de atendimento";
    private static final String RELATORIO_TITULO = "Relatório de tempo médio de atendimento";

    /**
     * These keys are used both to register and read each filter on the form and as variable names
     * in the map passed to the report layout, so renaming one changes what the layout receives.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_ESTACAO = "filtroEstacao";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_EXAME = "filtroExame";
    private static final String FILTRO_MATERIAL = "filtroMaterial";
    private static final String FILTRO_MEDICO = "filtroMedico";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_USUARIO = "filtroUsuario";

    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";

    /**
     * Parsed from strings, so the leading zero is dropped: "0880401300" becomes 880401300. The
     * access code is also the key used to look up the report layout.
     */
    private static final long MODULO_ACESSO_CODIGO = Long.parseLong("0880401300");
    private static final long MODULO_CONFIGURAR_CODIGO = Long.parseLong("0880401301");

    /**
     * A single service for the screen's lifetime; each print overwrites its selections before the
     * checks and the query run.
     */
    private final RelatorioTempoMedioAtendimentoService service = new RelatorioTempoMedioAtendimentoService();

    public RelatorioTempoMedioAtendimento() {
        super();
        setName("RelatorioTempoMedioAtendimento");

        montaBarraDescricao(RELATORIO_TITULO, RELATORIO_DESCRITIVO, RELATORIO_ICONE);
        // Registers this form as its own print listener, so the base form's print action ends in
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        adicionarFiltros();
        adicionarCheckItemFiltros();
        adicionarFiltrosAvancados();
        adicionarFiltrosPorData();
        adicionarFiltrosPorHora();

        // Module codes come from the static getters below, so the values set here match the ones
        // exposed to other callers.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(service.getCampos());
    }

    /**
     * Each lookup shows a code column at width 70 and a second column with width 0. Every lookup
     * here except Filial is limited to rows of Variaveis.filialPadrao, concatenated into the
     * condition when the form is built, so a later change to that value does not reach these
     * lookups.
     */
    private void adicionarFiltros() {
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    }

    private void adicionarFiltrosAvancados() {
        // The doctor lookup declares council, number and UF as its first three columns.
        // definirFiltrosSelecionadosPeloUsuario reads them back with indexes 0, 1 and 2, matching
        // this column order, so reordering the columns changes which service setter receives which
        // value.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Número", "UF", "Nome"},
                new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});

        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
                new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                new String[]{"Código", "Nome", "Nome Social"},
                new int[]{70, 0, 0}, false, new int[]{70, 0});
    }

    private void adicionarFiltrosPorData() {
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
    }

    private void adicionarFiltrosPorHora() {
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
    }

    /**
     * Estação and Usuário use the variant that returns the CheckItemFiltro, because the listeners
     * below need both objects.
     */
    private void adicionarCheckItemFiltros() {
        final CheckItemFiltro itemFiltroEstacao = adicionaRetornaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
                new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Only users with usr_inativo = false are offered.
        final CheckItemFiltro itemFiltroUsuario = adicionaRetornaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});

        // Os filtros de estação e de usuário são mutuamente exclusivos
        itemFiltroEstacao.getCheckBox().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Checking Estação disables the Usuário filter, and unchecking it enables it
                // again. The second listener does the reverse, so once one is checked the other
                // cannot be changed from the screen.
                itemFiltroUsuario.setEnabled(!itemFiltroEstacao.isSelected());
            }
        });
        itemFiltroUsuario.getCheckBox().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                itemFiltroEstacao.setEnabled(!itemFiltroUsuario.isSelected());
            }
        });
    }

    @Override
    public void imprimirPressionado() {
        try {
            // Selections are copied first so that modeloPreenchido evaluates the current filters
            // rather than those of a previous print.
            definirFiltrosSelecionadosPeloUsuario();

            // A missing or empty layout for the access module stops here with a warning, and the
            // button is re-enabled so the user can try again.
            if (Funcoes.textoVazio(service.getLayoutRelatorio(MODULO_ACESSO_CODIGO))) {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (!service.modeloPreenchido()) {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }

            // The wait cursor is set only after both checks pass, so the early returns need no
            // reset. The reset after the catch covers both success and exceptions.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            gerarRelatorio();

        } catch (Exception ex) {
            // Any exception, including SQL errors from the layout lookup or from generation, is
            // shown to the user and the print button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    private void definirFiltrosSelecionadosPeloUsuario() {
        // Index 0 selects the first column of each lookup, which is the code column for every
        // simple filter, so the service receives codes rather than descriptions.
        service.setFiliaisSelecionadas(getSelecionadosFiltro(FILTRO_FILIAL, 0));
        service.setConveniosSelecionados(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
        service.setSetoresSelecionados(getSelecionadosFiltro(FILTRO_SETOR, 0));
        service.setEstacoesSelecionadas(getSelecionadosFiltro(FILTRO_ESTACAO, 0));
        service.setColetasSelecionadas(getSelecionadosFiltro(FILTRO_COLETA, 0));
        service.setExamesSelecionados(getSelecionadosFiltro(FILTRO_EXAME, 0));
        service.setMateriaisSelecionados(getSelecionadosFiltro(FILTRO_MATERIAL, 0));

        service.setConselhosSelecionados(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0));
        service.setCrmsSelecionados(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1));
        service.setUfsSelecionados(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2));
        service.setPacientesSelecionados(getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0));
        service.setUsuariosSelecionados(getSelecionadosFiltro(FILTRO_USUARIO, 0));

        service.setDataInicialInformada(getFiltroData(FILTRO_DATA_INICIAL));
        service.setDataFinalInformada(getFiltroData(FILTRO_DATA_FINAL));
        service.setHoraInicialInformada(getFiltroHora(FILTRO_HORA_INICIAL));
        service.setHoraFinalInformada(getFiltroHora(FILTRO_HORA_FINAL));
    }

    private void gerarRelatorio() throws SQLException {
        // The printer comes from the local parameter impressoraRelatorio. The report opens as a
        // preview embedded in panelCentro at half zoom rather than being printed directly.
        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
        gerador.setPai(this.panelCentro);
        gerador.setPreVisualizar(true);
        gerador.setZoomPreVisualizar(0.5f);
        // Closing the preview empties the panel, repaints it and re-enables the print button,
        // which stays disabled while the preview is open.
        gerador.setAcaoFechar(new Runnable() {
            @Override
            public void run() {
                panelCentro.removeAll();
                panelCentro.repaint();
                habilitaBotaoImprimir(true);
            }
        });
        // The layout is fetched again here. The service's model supplies the data, and the filter
        // map supplies the report variables.
        gerador.executar(
                service.getLayoutRelatorio(MODULO_ACESSO_CODIGO),
                service.getModelo(),
                adicionarVariaveisAoRelatorio());
        // Revalidate so the panel lays out the preview component the generator added to it.
        this.panelCentro.revalidate();

    }

    private Map<String, Object> adicionarVariaveisAoRelatorio() {
        // Each multi-selection is joined into a comma-separated string. The doctor entry is passed
        // exactly as getMedicosSelecionados returns it, and dates and hours are passed as the
        // values the user entered.
        Map<String, Object> variaveis = new HashMap<>();
        variaveis.put(FILTRO_COLETA, getValoresSelecionados(service.getColetasSelecionadas()));
        variaveis.put(FILTRO_CONVENIO, getValoresSelecionados(service.getConveniosSelecionados()));
        variaveis.put(FILTRO_DATA_FINAL, service.getDataFinalInformada());
        variaveis.put(FILTRO_DATA_INICIAL, service.getDataInicialInformada());
        variaveis.put(FILTRO_ESTACAO, getValoresSelecionados(service.getEstacoesSelecionadas()));
        variaveis.put(FILTRO_EXAME, getValoresSelecionados(service.getExamesSelecionados()));
        variaveis.put(FILTRO_FILIAL, getValoresSelecionados(service.getFiliaisSelecionadas()));
        variaveis.put(FILTRO_HORA_FINAL, service.getHoraFinalInformada());
        variaveis.put(FILTRO_HORA_INICIAL, service.getHoraInicialInformada());
        variaveis.put(FILTRO_MATERIAL, getValoresSelecionados(service.getMateriaisSelecionados()));
        variaveis.put(FILTRO_MEDICO, service.getMedicosSelecionados());
        variaveis.put(FILTRO_PACIENTE, getValoresSelecionados(service.getPacientesSelecionados()));
        variaveis.put(FILTRO_SETOR, getValoresSelecionados(service.getSetoresSelecionados()));
        variaveis.put(FILTRO_USUARIO, getValoresSelecionados(service.getUsuariosSelecionados()));
        return variaveis;
    }

    private String getValoresSelecionados(String[] selecionados) {
        // Joins the values with commas and no spaces, so {"3", "17"} gives "3,17". A null or empty
        // array gives an empty string, never null.
        StringBuilder sb = new StringBuilder();
        if (selecionados != null && selecionados.length > 0) {
            for (int i = 0; i < selecionados.length; i++) {
                sb.append(selecionados[i]);
                if (i < selecionados.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Static so other code can read the module codes without creating the form.
     */
    public static long getModuloAcesso() {
        return MODULO_ACESSO_CODIGO;
    }

    public static long getModuloConfigurar() {
        return MODULO_CONFIGURAR_CODIGO;
    }

}
