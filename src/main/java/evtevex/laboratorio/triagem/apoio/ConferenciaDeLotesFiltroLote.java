/*
 * Shows a modal dialog where the user filters lots by lot, convênio, date and time, queries
 * matching lots and checks the ones to load into the caller's lot model. The constructor stores
 * the caller's model and label lists and restores the last saved filter from the user parameters.
 * After that, iniciar configures the two checklist filters, builds the dialog and shows it; the
 * call blocks until OK or Cancel hides it. Consultar fills the local result table through
 * ConferenciaDeLotesFiltroLoteUtil and saves the filter. OK loads each checked lot through
 * ConferenciaDeLotesCarregaLoteUtil, derives tube status for its exams and requisitions, and
 * appends lots not already present.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesCarregaLoteUtil;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesFiltroLoteUtil;
import evtevex.service.triagem.LoteFilialService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class ConferenciaDeLotesFiltroLote extends JPanel implements ActionListener {

    /**
     * Result table model for the dialog. The ten arguments form five label/column pairs, one for
     * each width given to novoJTable in iniciar. The last pair is the editable selection flag.
     * SELECIONADO can be used here before its declaration because it is a static compile-time
     * constant.
     */
    private ModeloResultSet modeloLote2 = new ModeloResultSet("Lote",// 0
            "lot_codigo",// 1
            "Convênio",// 2
            "con_fantasia",// 3
            "Data", // 4
            "lot_datahora", // 5
            "Data/Hora Recebido", // 6
            "lot_datahoratriagem", // 7
            "", // 8
            SELECIONADO // 9
    );

    private static final String SELECIONADO = "selecionado";
    /**
     * Keys written into the loaded lot's exam and requisition records by
     * marcarExamesRequisicoesOk; the collection-tube records are also read through them.
     */
    private static final String TUBO_LIDO = "tuboLido";
    private static final String TUBO_CONFERIDO = "tuboConferido";
    private static final String TUBO_TRIADO = "tuboTriado";
    private static final String TUBOS_OK = "tubosOk";

    /**
     * Keys of the nested models in a loaded lot: each requisição holds an exames model, and each
     * exame holds a coleta model.
     */
    private static final String MODELO_EXAMES = "modelo_exames";
    private static final String MODELO_COLETA = "modelo_coleta";
    private static final String MODELO_TRIAGEM = "modelo_triagem";

    private JDialog dialogFiltro;
    /**
     * Owned by the caller. OK appends loaded lots to it and fires its change event, so the
     * caller's table shows them once the dialog closes.
     */
    private ModeloResultSet modeloLote;
    private ArrayList<DescritorCodigoEtiqueta> etqConferidas;
    private ArrayList<DescritorCodigoEtiqueta> etqLidas;
    private boolean recebeAutomatico;

    private JPanel panelFiltro = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Filtrando Lote"));

    /**
     * The filial restriction string is built when the instance is created, from the value of
     * Variaveis.filialPadrao at that moment.
     */
    private CheckItemFiltro checkConvenio = new CheckItemFiltro("Convênio",
            "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao, true);

    private CheckItemFiltro checkLote = new CheckItemFiltro("Lote",
            "Filtrar", "Filtrando lotes", "fil_codigo = " + Variaveis.filialPadrao, true);

    private final JLabel lblDataInicial = new JLabel("Data Inicial:");
    private final TTextField txtDataInicial = new TTextField(5, TTextField.DATA);

    private final JLabel lblDataFinal = new JLabel("Data Final:");
    private final TTextField txtDataFinal = new TTextField(5, TTextField.DATA);

    private final JLabel lblHoraInicial = new JLabel("Hora Inicial:");
    private final TTextField txtHoraInicial = new TTextField(5, TTextField.HORA);

    private final JLabel lblHoraFinal = new JLabel("Hora Final:");
    private final TTextField txtHoraFinal = new TTextField(5, TTextField.HORA);

    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'N', this, null, null);

    private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private JButton buttonCancelarFiltro = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private JButton buttonSelecionarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this, null, null);
    private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this, null, null);

    private JTable tableLoteFiltro = new JTable();
    private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JCheckBox checkApresentarLotesRecebidos = ComponenteFactory.novoJCheckBox("Apresentar Lotes Recebidos", 'A', this);
    private JCheckBox checkIntervaloHora = ComponenteFactory.novoJCheckBox("Intervalo de Hora", 'I', this);

    /**
     * User-parameter key under which the whole filter is stored as one tagged string. It is
     * assigned in the constructor before carregaParametrosUsuario reads it; the other PARAMETRO_
     * constants are the tag names inside that string.
     */
    private String PARAMETRO_CONFERENCIA_DE_LOTES = null;
    private final String PARAMETRO_CONVENIO = "convenios";
    private final String PARAMETRO_LOTES = "lotes";
    private final String PARAMETRO_DATA_INICIAL = "datainicial";
    private final String PARAMETRO_DATA_FINAL = "datafinal";
    private final String PARAMETRO_HORA_INICIAL = "horainicial";
    private final String PARAMETRO_HORA_FINAL = "horafinal";
    private final String PARAMETRO_INTERVALO_HORA = "intervalohora";
    private final String PARAMETRO_LOTES_RECEBIDOS = "lotesrecebidos";
    /**
     * Selections used by the last successful Consultar, or null when that filter's checkbox was
     * off. gravaParametrosUsuario saves these rather than the current checklist state.
     */
    String[] convenios = null;
    String[] lotes = null;

    /**
     * Passed unchanged to carregarLote for every lot loaded on OK.
     */
    private boolean isExibeJejum = true;
    private String tempoJejum = "";

    public ConferenciaDeLotesFiltroLote(ModeloResultSet modeloLote, ArrayList<DescritorCodigoEtiqueta> etqConferidas,
            ArrayList<DescritorCodigoEtiqueta> etqLidas, boolean recebeAutomatico) {

        this.modeloLote = modeloLote;
        this.etqConferidas = etqConferidas;
        this.etqLidas = etqLidas;
        this.recebeAutomatico = recebeAutomatico;

        // Must be set before the next call, otherwise ParametrosUsuarios would be read with a null
        // key.
        PARAMETRO_CONFERENCIA_DE_LOTES = "ultimoFiltro";
        // Restoring here fills the text fields, checkboxes and checklist selections before iniciar
        // calls setDados and builds the dialog around them.
        carregaParametrosUsuario();
    }

    public void iniciar() {

        // Both checklists take a source, column names, headers and widths. The convênio list is
        // limited to the default filial through the condition given at construction.
        checkConvenio.setDados("convenios",
                new String[]{
                    "con_codigo", "con_fantasia"
                },
                new String[]{
                    "Código", "Fantasia"
                },
                new int[]{
                    70, 0
                }, 1, false, false, false);

        checkLote.setDados("loteapoio",
                new String[]{
                    "lot_codigo",
                    "lot_datahora"
                },
                new String[]{
                    "Lote", "Data/Hora"
                },
                new int[]{
                    70, 0
                }, 0, false, false, false);

        // Must run before the setVisible call below, because montarFiltros is what creates
        // dialogFiltro.
        JPanel panelPrincipal = montarFiltros();

        modeloLote2.setColunaEditavel(SELECIONADO);
        JPanel panelLote = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Lote"));
        // Replaces the JTable from the field initializer, which montarFiltros had only set the
        // model on; the key listener and header listener below attach to this new table.
        tableLoteFiltro = ComponenteFactory.novoJTable(modeloLote2, new int[]{70, 0, 125, 125, 20});

        JScrollPane scroll = new JScrollPane(tableLoteFiltro);
        scroll.setPreferredSize(new Dimension(570, 270));
        panelLote.add(scroll);

        panelPrincipal.add(panelLote, BorderLayout.CENTER);

        JPanel panelBotoes = new JPanel(new BorderLayout());

        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[]{buttonSelecionarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonOk, buttonCancelarFiltro}), BorderLayout.EAST);

        panelBotoes.setPreferredSize(new Dimension(580, 50));

        panelPrincipal.add(panelBotoes, BorderLayout.SOUTH);
        // The model itself handles header clicks; together with setOrdenarColunas(true) this lets
        // the user sort by clicking a header.
        tableLoteFiltro.getTableHeader().addMouseListener(modeloLote2);
        tableLoteFiltro.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Space toggles the checkbox of the focused row and repaints only that row. For
                // example, row 2 unchecked becomes checked; with no row selected, row is -1 and
                // nothing changes.
                int row = tableLoteFiltro.getSelectedRow();
                tableLoteFiltro.setFocusable(true);

                if (row >= 0) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        modeloLote2.getRegistro(row).setValor(SELECIONADO, !modeloLote2.getRegistro(row).getBoolean(SELECIONADO));
                        modeloLote2.fireTableRowsUpdated(row, row);
                    }
                }
            }
        });

        modeloLote2.setOrdenarColunas(true);

        // The dialog is modal, so this call returns only after OK or Cancel hides it.
        dialogFiltro.setVisible(true);

    }

    /**
     * Creates the modal dialog and lays out the filter grid. Column 0 holds the lot checklist,
     * initial and final date, the time-interval checkbox and the received-lots checkbox. Column 2
     * holds the convênio checklist, initial and final time and the Consultar button. Each date
     * button sits in the same small panel as its text field, which is the parent later cast to
     * JPanel for the date picker.
     */
    private JPanel montarFiltros() {
        tableLoteFiltro.setModel(modeloLote2);
        dialogFiltro = new JDialog(Laboratorio.getInstancia(), "Filtrando Lote", true);
        dialogFiltro.setMinimumSize(new Dimension(600, 550));
        dialogFiltro.setLocationRelativeTo(Laboratorio.getInstancia());
        dialogFiltro.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.5;
        cons.weighty = 0.5;

        JPanel panelPrincipal = new JPanel();
        panelPrincipal.setMinimumSize(new Dimension(585, 550));
        dialogFiltro.add(panelPrincipal, cons);

        JPanel panelGridBag = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Filtros"));
        panelGridBag.setPreferredSize(new Dimension(580, 160));
        panelPrincipal.add(panelGridBag, BorderLayout.CENTER);

        cons.gridx = 0;
        panelGridBag.add(checkLote, cons);
        cons.gridy++;
        cons.gridx = 0;
        txtDataInicial.setPreferredSize(new Dimension(110, 20));
        // Keeping the calendar buttons out of focus leaves focus on the date field, which the F2
        // binding below checks.
        buttonDataIni.setFocusable(false);

        JPanel panel1 = ComponenteFactory.novoJPanelBorderLayout(txtDataInicial, null, null, buttonDataIni, null);
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(lblDataInicial, null, null, panel1, null), cons);
        cons.gridy++;
        cons.gridx = 0;
        txtDataFinal.setPreferredSize(new Dimension(110, 20));
        buttonDataFin.setFocusable(false);
        JPanel panel = ComponenteFactory.novoJPanelBorderLayout(txtDataFinal, null, null, buttonDataFin, null);

        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(lblDataFinal, null, null, panel, null), cons);

        cons.gridx = 2;
        cons.gridy = 0;
        panelGridBag.add(checkConvenio, cons);

        cons.gridy++;
        txtHoraInicial.setPreferredSize(new Dimension(60, 20));
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(lblHoraInicial, null, null, txtHoraInicial, null), cons);

        cons.gridy++;
        cons.gridx = 2;
        txtHoraFinal.setPreferredSize(new Dimension(60, 20));
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(lblHoraFinal, null, null, txtHoraFinal, null), cons);

        cons.gridy++;
        cons.gridx = 0;
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(checkIntervaloHora, null, null, null, null), cons);

        cons.gridy++;
        cons.gridx = 0;
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(checkApresentarLotesRecebidos, null, null, null, null), cons);

        cons.gridx = 2;
        panelGridBag.add(ComponenteFactory.novoJPanelBorderLayout(null, null, null, buttonConsultar, null), cons);

        Funcoes.montaEnter((JComponent) dialogFiltro.getContentPane());
        // F2 opens the date picker for whichever date field has focus; when focus is elsewhere the
        // key does nothing.
        ScreenUtil.addActionMap((JComponent) dialogFiltro.getContentPane(),
                KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (txtDataInicial.hasFocus()) {
                            Funcoes.mostraData(txtDataInicial, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
                        } else if (txtDataFinal.hasFocus()) {
                            Funcoes.mostraData(txtDataFinal, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
                        }
                    }
                });

        return panelPrincipal;
    }

    /**
     * Runs the search and replaces the result rows. All four date/time fields are required only
     * when Intervalo de Hora is checked. Otherwise the fields are passed to pesquisarLotes as they
     * are, possibly empty. If the search throws, the table keeps its previous rows, the filter is
     * not saved and the error is shown.
     */
    private void consultarLotes() {
        if (checkIntervaloHora.isSelected() && (Funcoes.textoVazio(txtDataFinal.getText()) || Funcoes.textoVazio(txtDataInicial.getText())
                || Funcoes.textoVazio(txtHoraFinal.getText()) || Funcoes.textoVazio(txtHoraInicial.getText()))) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
        } else {
            try {
                // A checklist whose checkbox is off contributes null, meaning no restriction on
                // that field, and null is also what gets saved.
                lotes = checkLote.isSelected() ? checkLote.getSelecionados() : null;
                convenios = checkConvenio.isSelected() ? checkConvenio.getSelecionados() : null;

                List<Registro> registros = ConferenciaDeLotesFiltroLoteUtil.pesquisarLotes(lotes, convenios, txtDataInicial,
                        txtDataFinal, txtHoraInicial, txtHoraFinal, checkApresentarLotesRecebidos.isSelected());
                modeloLote2.limpar();

                for (Registro reg : registros) {
                    modeloLote2.addRegistro(reg);
                    modeloLote2.fireTableDataChanged();
                }
                // The filter is saved only after a search succeeds, so the next dialog opens with
                // the last filter that actually ran.
                gravaParametrosUsuario();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLoteFiltroLote: 198");
            }
        }
    }

    /**
     * Dispatches on the event source. Sources with no branch, such as the two checkboxes
     * registered with this listener, do nothing here. Any exception is shown through ErrorLogger
     * and leaves the dialog open.
     */
    public void actionPerformed(ActionEvent e) {

        try {
            Object o = e.getSource();

            if (o == buttonConsultar) {
                consultarLotes();

                //selecionar ou desmarcar todos os registros
            } else if (o == buttonSelecionarTodos || o == buttonDesmarcarTodos) {
                boolean marcar = (o == buttonSelecionarTodos);
                for (Registro reg : modeloLote2.getRegistros()) {
                    reg.setValor(SELECIONADO, marcar);
                }
                modeloLote2.fireTableDataChanged();

            } else if (o == buttonOk) {
                // For each checked row, loads the full lot with a fresh util. A null result is
                // skipped. A lot whose lot_codigo already exists in the caller's model is also
                // skipped, so pressing OK twice with the same selection adds nothing new.
                for (Registro reg : modeloLote2.getRegistros()) {

                    if ((boolean) reg.getValor(SELECIONADO)) {
                        ConferenciaDeLotesCarregaLoteUtil util = new ConferenciaDeLotesCarregaLoteUtil(new LoteFilialService(), recebeAutomatico);
                        Registro lote = util.carregarLote(reg.getString("lot_codigo"), etqConferidas, isExibeJejum, tempoJejum, null, new ArrayList<>());
                        if (lote != null) {
                            // The duplicate check runs after loading, so an already-present lot is
                            // still fetched but then discarded before marcarExamesRequisicoesOk
                            // touches it.
                            if (modeloLote.getRegistros().stream().noneMatch(
                                    r -> r.getString("lot_codigo").equals(reg.getString("lot_codigo")))) {
                                marcarExamesRequisicoesOk(lote);
                                modeloLote.addRegistro(lote);
                            }
                        }
                    }
                }
                // One change event for the caller's model after all additions. The dialog is then
                // hidden and cleared for the next use.
                modeloLote.fireTableDataChanged();
                dialogFiltro.setVisible(false);
                limpaCampos();

            } else if (o == buttonCancelarFiltro) {
                // Cancel leaves the caller's model untouched and clears only the result table and
                // the date/time fields.
                limpaCampos();
                dialogFiltro.setVisible(false);
            } else if (o == buttonDataIni) {
                Funcoes.mostraData(txtDataInicial, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
            } else if (o == buttonDataFin) {
                Funcoes.mostraData(txtDataFinal, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaLoteFiltroLote: 217");
        }
    }

    // Propaga o estado dos tubos de coleta para os exames e destes para as requisicoes do lote
    private void marcarExamesRequisicoesOk(Registro lote) {
        // Exam rule: tubosOk is true when every tube has tubosOk or tuboConferido, and tuboLido is
        // true when any tube was read. Requisition rule: tubosOk is true when every exam that has
        // a coleta model is ok. Example: tube A has tubosOk=true; tube B has tubosOk=false,
        // conferido=false and lido=true. The exam becomes tubosOk=false and tuboLido=true, and its
        // requisição becomes tubosOk=false. An empty coleta model gives ok=true and lido=false.
        // Exams without a coleta model, and requisitions without an exames model, are left
        // unchanged.
        List<Registro> requisicoes = (List<Registro>) lote.getValor("requisicoes");
        for (Registro req : requisicoes) {
            ModeloResultSet modExa;
            if ((modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES)) != null) {
                Boolean reqOk = Boolean.TRUE;
                for (Registro exa : modExa.getRegistros()) {
                    ModeloResultSet modCol;
                    if ((modCol = (ModeloResultSet) exa.getValor(MODELO_COLETA)) != null) {
                        Boolean exaLido = Boolean.FALSE;
                        Boolean exaOk = Boolean.TRUE;
                        for (Registro col : modCol.getRegistros()) {
                            if (!col.getBoolean(TUBOS_OK) && !col.getBoolean(TUBO_CONFERIDO)) {
                                exaOk = Boolean.FALSE;
                            }
                            if (col.getBoolean(TUBO_LIDO)) {
                                exaLido = Boolean.TRUE;
                            }
                        }
                        exa.setValor(TUBOS_OK, exaOk);
                        exa.setValor(TUBO_LIDO, exaLido);

                        if (!exaOk) {
                            reqOk = Boolean.FALSE;
                        }
                    }
                }
                req.setValor(TUBOS_OK, reqOk);
            }
        }
    }

    //parametros
    public void carregaParametrosUsuario() {

        String tmp;
        // The stored value is a sequence of tags such as
        // <lotes>12;15</lotes><intervalohora>true</intervalohora>. Only non-empty tags are
        // applied. List tags are split on ";" and tick their checklist. Boolean tags follow
        // Boolean(String), so only "true", in any case, checks the box. A missing or empty
        // parameter leaves every field at its default.
        String parametros = ParametrosUsuarios.getValor(PARAMETRO_CONFERENCIA_DE_LOTES);
        if (!Funcoes.textoVazio(parametros)) {

            tmp = StringUtil.getValor(parametros, PARAMETRO_CONVENIO);

            if (!Funcoes.textoVazio(tmp)) {
                checkConvenio.setSelecionados(tmp.split(";"));
                checkConvenio.setSelected(true);
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_LOTES);
            if (!Funcoes.textoVazio(tmp)) {
                checkLote.setSelecionados(tmp.split(";"));
                checkLote.setSelected(true);
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_LOTES_RECEBIDOS);
            if (!Funcoes.textoVazio(tmp)) {
                checkApresentarLotesRecebidos.setSelected(new Boolean(tmp));
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_INTERVALO_HORA);
            if (!Funcoes.textoVazio(tmp)) {
                checkIntervaloHora.setSelected(new Boolean(tmp));
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_DATA_INICIAL);
            if (!Funcoes.textoVazio(tmp)) {
                txtDataInicial.setText(tmp);
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_DATA_FINAL);
            if (!Funcoes.textoVazio(tmp)) {
                txtDataFinal.setText(tmp);
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_HORA_INICIAL);
            if (!Funcoes.textoVazio(tmp)) {
                txtHoraInicial.setText(tmp);
            }

            tmp = StringUtil.getValor(parametros, PARAMETRO_HORA_FINAL);
            if (!Funcoes.textoVazio(tmp)) {
                txtHoraFinal.setText(tmp);
            }

        }
    }

    /**
     * Builds the same tagged string carregaParametrosUsuario reads, using the lists from the last
     * Consultar and the current field and checkbox values. Example: convenios {"3","7"} and lotes
     * null give <convenios>3;7</convenios><lotes></lotes>… The empty lotes tag is skipped on the
     * next load, so that checkbox stays unticked.
     */
    public void gravaParametrosUsuario() {
        StringBuilder buf = new StringBuilder();

        buf.append(getTagPreenchida(PARAMETRO_CONVENIO, convenios));
        buf.append(getTagPreenchida(PARAMETRO_LOTES, lotes));
        buf.append(getTagPreenchida(PARAMETRO_DATA_INICIAL, txtDataInicial.getText()));
        buf.append(getTagPreenchida(PARAMETRO_DATA_FINAL, txtDataFinal.getText()));
        buf.append(getTagPreenchida(PARAMETRO_HORA_INICIAL, txtHoraInicial.getText()));
        buf.append(getTagPreenchida(PARAMETRO_HORA_FINAL, txtHoraFinal.getText()));
        buf.append(getTagPreenchida(PARAMETRO_INTERVALO_HORA, checkIntervaloHora.isSelected()));
        buf.append(getTagPreenchida(PARAMETRO_LOTES_RECEBIDOS, checkApresentarLotesRecebidos.isSelected()));

        ParametrosUsuarios.setValor(PARAMETRO_CONFERENCIA_DE_LOTES, buf.toString());
    }

    /**
     * Wraps a value in <tag>…</tag>. A String[] is joined with ";" and no trailing separator:
     * {"3","7"} gives "<convenios>3;7</convenios>". Other values use toString, so true gives
     * "<intervalohora>true</intervalohora>". A null value gives an empty tag. Every caller passes
     * one of the non-null tag constants.
     */
    private String getTagPreenchida(String tag, Object valor) {

        if (tag == null) {
            return null;
        }

        String retorno = "<" + tag + ">";

        if (valor != null) {
            if (valor instanceof String[]) {
                String[] aux = (String[]) valor;
                for (int i = 0; i < aux.length; i++) {
                    retorno += aux[i];
                    if (i < aux.length - 1) {
                        retorno += ";";
                    }
                }
            } else {
                retorno += valor.toString();
            }
        }

        retorno += "</" + tag + ">";

        return retorno;
    }

    /**
     * Resets the results and the four date/time fields between uses. Checkboxes, checklist
     * selections and saved parameters are kept.
     */
    private void limpaCampos() {
        modeloLote2.limpar();
        txtDataInicial.clear();
        txtDataFinal.clear();
        txtHoraInicial.clear();
        txtHoraFinal.clear();
    }

}
