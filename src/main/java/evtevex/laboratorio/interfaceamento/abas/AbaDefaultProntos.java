/*
 * Swing tab for one interfaced lab device that lists exams from the database which have results,
 * are being repeated, or wait for validation, and lets the user validate, edit, repeat, delete, or
 * export them. loadExames builds one Object[] per exam row. Cells are addressed by column name
 * through getColIndice, so optional columns can shift positions without breaking callers. Actions
 * read the identifiers from a table row and split the composite code into a branch prefix and a
 * requisition number. They then write through BDUtil and finish with Conexao.arquivaSQL, calling
 * Conexao.anulaSQL on failure. Afterwards they refresh a single row with reloadLinha or the whole
 * list with reloadExames. Exports go either to the StatusExportacao panel in bulk or to a
 * single-exam EditarResultado dialog.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.componentes.PanelHistoricos;
import evtevex.laboratorio.interfaceamento.componentes.PanelPaciente;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticao;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoGrupo;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoSimples;
import evtevex.laboratorio.interfaceamento.status.StatusExportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Builds its layout in jbInit and initTable during construction, so every column used by the
 * row-reading methods exists before the first load.
 */
public class AbaDefaultProntos extends PanelAbaAbstrata {

    /**
     * Deletes the selected row via excluirExame; the Delete key in tabelaExames_keyTyped reaches
     * the same method.
     */
    protected JButton jButtonExcluir = new BotaoNavegavel("Excluir");
    /**
     * Exports every row whose situation is SIT_PRONTO_VALIDADO at once through
     * jButtonExportar_actionPerformed and exportarValidados.
     */
    protected JButton jButtonExportar = new BotaoNavegavel("Exportar");
    /**
     * Exports only the selected row through jButtonLiberarUm_actionPerformed and liberarUm;
     * validaBotoes enables it only when that row's situation code is 7.
     */
    protected JButton jButtonLiberarUm = new BotaoNavegavel("Exportar");
    /**
     * Re-sends the selected exams to the device via repetirExame; it is gated by a permission
     * check and enabled only for situation code 2.
     */
    protected JButton jButtonRepetir = new BotaoNavegavel("Repetir");
    /**
     * Reverses a repeat request via estornarRepeticao; validaBotoes enables it only for situation
     * code 3.
     */
    protected JButton jButtonEstornar = new BotaoNavegavel("Estornar");
    protected JButton jButtonResultado = new BotaoNavegavel("Resultado", 't');

    /**
     * Header panel on the west side that holds only the bulk export button.
     */
    protected PanelBotoes checked_panel = new PanelBotoes("Validados");
    /**
     * Shows the observations of the selected row, loaded from that row's hidden "Valores" XML
     * whenever the table selection settles.
     */
    protected PanelHistoricos his_panel = new PanelHistoricos(false, false);
    protected JPanel panelPaciente = new JPanel(new BorderLayout());
    /**
     * Updated by exibeUltimoEnviado and exibeUltimoExportado; only the requisition code and
     * patient name reach these panels.
     */
    protected PanelPaciente panelPacienteEnviado = new PanelPaciente("Último Paciente Enviado");
    protected PanelPaciente panelPacienteExportado = new PanelPaciente("Último Paciente Exportado");

    /**
     * Created in jbInit after initTable, because it receives the visible and hidden column lists.
     * loadExames skips any exam this panel reports as currently exporting, and exportarValidados
     * hands it the validated rows.
     */
    protected StatusExportacao panelExportacao;

    /**
     * Raw list of row arrays from the last load; loadExames replaces it wholesale, and
     * repetirExame passes it to getRequisicaoExames.
     */
    protected ArrayList exames = null;
    /**
     * Read by initTable during construction to decide whether the "F" column exists, and by
     * loadExames on each load to decide whether flags are computed.
     */
    protected boolean mostraColunaFlags ;

    /**
     * Guard that makes reloadExames ignore a call that arrives while a reload it started is still
     * running.
     */
    private boolean loadingExames = false;

    /**
     * True only when the examerequisicao table has the exr_codigoapoiado column, probed once in
     * the constructor. It switches on the extra select expression, the left join and the "Cod.
     * Apoiado" cell filling in loadExames.
     */
    protected boolean exr_codigoapoiado = false;
    
    /**
     * User passed to the result and repetition dialogs. editarResultado sets it to the exam's own
     * user during single export, and to the logged-in user otherwise.
     */
    private String user_code = null;

    /**
     * Raised by liberarUm only for the duration of its editarResultado call, so that call can keep
     * the exam's recorded user as signer.
     */
    private boolean validado = false;
    /**
     * Toggling it hands the checkbox to exibirAlterarExamesAgrupados.
     */
    protected JCheckBox checkExibirAgrupados = new JCheckBox("Exibir exames agrupados");

    public AbaDefaultProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip, "Prontos", "Exames com resultados, em repetição ou aguardando validação (F7)", "interface/aba_prontos.jpg");
        // Must be set before jbInit runs, because initTable reads it to decide whether to add the
        // flag column.
        this.mostraColunaFlags = equip.mostraFlags();
        // This statement serves only the column probe below and is closed in finally whether or
        // not setup succeeds.
        Statement st = Conexao.getStatement();
        try {
            jbInit();
            // Runs after jbInit. If jbInit throws, the probe is skipped and exr_codigoapoiado
            // stays false, so loads then omit the supported-code column.
            exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Assembles the panels, registers the buttons, and builds the table columns before creating
     * StatusExportacao, which needs the finished column lists.
     */
    private void jbInit() throws Exception {
        panelPaciente.add(panelPacienteEnviado, BorderLayout.NORTH);
        panelPaciente.add(panelPacienteExportado, BorderLayout.SOUTH);
        // Footer shows the observation history in the centre and the last-sent and last-exported
        // patient panels below it.
        jPanelFoot.add(his_panel, BorderLayout.CENTER);
        jPanelFoot.add(panelPaciente, BorderLayout.SOUTH);
        jPanelHeader.add(checked_panel, BorderLayout.WEST);
        checked_panel.addButton(jButtonExportar, null, 'E', "Exportar para os exames validados");
        button_panel.addButton(jButtonLiberarUm, null, 'U', "Exportar somente o exame cuja linha está selecionada");
        button_panel.addButton(jButtonRepetir, null, 'R', "Re-enviar o exame ao equipamento");
        button_panel.addButton(jButtonEstornar, null, 'N', "Estornar pedido de repetição");
        button_panel.addButton(jButtonResultado, null, 'T', "Requisita ao equipamento os resultados disponíveis");
        button_panel.addButton(jButtonExcluir, null, 'C', "Exclui o exame selecionado");
        button_panel.add(checkExibirAgrupados);

        his_panel.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), "Observações"));
        // Columns must exist before listeners and the export panel are wired, since both look up
        // column indices by name.
        initTable();
        // Deletion runs only when a row is selected; focus returns to the table in either case so
        // keyboard navigation continues.
        jButtonExcluir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0) {
                    excluirExame(row);
                }
                tabelaExames.grabFocus();
            }
        });
        jButtonExportar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonExportar_actionPerformed(e);
                tabelaExames.grabFocus();
            }
        });
        jButtonLiberarUm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonLiberarUm_actionPerformed(e);
                tabelaExames.grabFocus();
            }
        });
        // Repeat is refused with a message, not disabled, when the user lacks the permission
        // checked here.
        jButtonRepetir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (Acesso.getAcesso(1001003004L)) {
                    repetirExame();
                } else {
                    equipamento.novaMensagem("Você não possui acesso para repetir exames", 1, 5000);
                }
                tabelaExames.grabFocus();
            }
        });
        jButtonEstornar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                estornarRepeticao();
                tabelaExames.grabFocus();
            }
        });
        // Asks the device for results of the selected row; requisitarResultado is inherited, and
        // validaBotoes enables this button only for situation codes below 4.
        jButtonResultado.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0) {
                    requisitarResultado(row);
                }
                tabelaExames.grabFocus();
            }
        });

        // The export panel gets the same column lists as the table, so the rows it receives keep
        // the same layout.
        panelExportacao = new StatusExportacao(equipamento, colunasVisiveis, colunasOcultas);
        // Registers the export panel with the device's closing-status object so that object can
        // consult it.
        equipamento.getStatusFecharInterfaceamento().setStatusExportacao(panelExportacao);
        JPanel pnlAux = new JPanel(new BorderLayout());
        // The device selector sits to the right of the export status inside one auxiliary panel
        // placed in the header's east side.
        pnlAux.add(panelEquipamentos, BorderLayout.EAST);
        pnlAux.add(panelExportacao, BorderLayout.CENTER);
        jPanelHeader.add(pnlAux, BorderLayout.EAST);
        checkExibirAgrupados.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                exibirAlterarExamesAgrupados((JCheckBox) e.getSource());
            }
        });
    }

    /**
     * Column order here fixes the array layout of every row. Optional columns come first or in the
     * middle, so all code uses getColIndice instead of fixed positions. With multi-guide grouping
     * on, "Multiguia" is added first and becomes column 0; otherwise "Código" is column 0.
     */
    protected void initTable() {
        if(ParametrosGerais.isAgruparGuiasInterface()){
            // Only present when requisitions are grouped by guide; several methods then read
            // "Multiguia" or "Código Temp." instead of "Código".
            addColVisivel("Multiguia");
        }
        addColVisivel("Código");
        addColVisivel("Paciente");
        addColVisivel("S");
        addColVisivel("Ide");
        addColVisivel("Mat.");
        addColVisivel("Exame");
        addColVisivel("Usuário");
        if (mostraColunaFlags) {
            // The flag column exists only when the device reports flags; loadExames and the
            // renderer set it only under the same condition.
            addColVisivel("F");
        }
        addColVisivel("Sit");
        // "Contador" is always created so loadExames can fill it; the device setting only decides
        // whether the user sees it.
        if (equipamento.isContadorEnvio()) {
            addColVisivel("Contador");
        } else {
            addColOculta("Contador");
        }
        // Hidden columns carry the identifiers and data the actions need: material code, tube, XML
        // values, interface, method, child tubes and so on.
        addColOculta("Cód. Mat.");
        addColOculta("Tubo");
        addColOculta("Valores");
        addColOculta("Previsão");
        addColOculta("Rack");
        addColOculta("Urgente");
        addColOculta("Interface");
        addColOculta("Alternativo");
        addColOculta("Código Temp.");
        addColOculta("Tubos Filhos");
        addColOculta("Cod. Apoiado");
        addColOculta("Cod. Método");
        addColOculta("Exame da Rotina");
        addColOculta("Cod. Paciente");
        addColOculta("Valor Alterado");
        // Fixed widths are applied only to columns known to exist under the current settings,
        // mirroring the conditions used when adding them.
        tabelaExames.forceSize(getColIndice("Código"), 90);
        if(ParametrosGerais.isAgruparGuiasInterface()){
            tabelaExames.forceSize(getColIndice("Multiguia"), 90);
        }
        tabelaExames.forceSize(getColIndice("S"), 20);
        tabelaExames.forceSize(getColIndice("Ide"), 35);
        tabelaExames.forceSize(getColIndice("Mat."), 40);
        tabelaExames.forceSize(getColIndice("Exame"), 55);
        if (mostraColunaFlags) {
            tabelaExames.forceSize(getColIndice("F"), 16);
        }
        tabelaExames.forceSize(getColIndice("Usuário"), 60);
        tabelaExames.forceSize(getColIndice("Sit"), 20);
        if (equipamento.isContadorEnvio()) {
            tabelaExames.forceSize(getColIndice("Contador"), 60);
        }
        tabelaExames.setDefaultRenderer(Object.class, renderer);

        // Initial sort is on column 0, which is "Multiguia" when grouping is on and "Código"
        // otherwise.
        tabelaExames.sortRowsByColumn(0, false, true);
        // Registers which columns the shared renderer centres; indices are resolved now, after all
        // columns exist.
        renderer.addColunasCentralizadas(new Integer[]{
                    getColIndice("Código"), getColIndice("S"),
                    getColIndice("Ide"), getColIndice("Mat.")
                });

        // The renderer is told which columns hold the situation, flag, forecast date, urgency and
        // altered-value markers so it can style rows by them.
        renderer.setColunaValidacao(getColIndice("Sit"));

        if (mostraColunaFlags) {
            renderer.setColunaFlag(getColIndice("F"));
        }

        renderer.setColunaDataPrevisao(getColIndice("Previsão"));
        renderer.setColunaUrgente(getColIndice("Urgente"));
        renderer.setColunaValorAlterado(getColIndice("Valor Alterado"));

        // Ignores events while the selection is still adjusting, so histories and button states
        // are recomputed once per settled selection.
        tabelaExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int row = tabelaExames.getSelectedRow();
                if ((row >= 0) && (!e.getValueIsAdjusting())) {
                    his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
                    validaBotoes(row);
                }
            }
        });

        tabelaExames.addMouseListener(
                new MouseAdapter() {

                    public void mouseClicked(MouseEvent e) {
                        tabelaExames_mouseClicked(e);
                    }
                });

        // Key handling is split: keyTyped handles character keys (Delete, space, letters), while
        // keyPressed handles F10, which has no typed character.
        tabelaExames.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent e) {
                tabelaExames_keyTyped(e);
            }

            public void keyPressed(KeyEvent e) {
                tabelaExames_keyPressed(e);
            }
        });
    }

    /**
     * Re-sends one row to the device with action code "A", optionally overriding the exam list.
     * The composite code is split at getDigitosTuboFilial. For example, with 2 branch digits,
     * "0512345" gives branch "05" and requisition "12345".
     */
    public void transmiteExames(int row, String exames) {
        String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
        // Under grouping, "Código" can be blank for a guide's own row, while "Código Temp." always
        // holds the real branch-plus-requisition code.
        if(ParametrosGerais.isAgruparGuiasInterface()){
            req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
        }
        String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
        String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));

        String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
        String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
        String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
        String rackPosition = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
        String exa_codigo;
        // An empty exames argument means send only this row's exam; otherwise the caller's list
        // replaces it.
        if (Funcoes.textoVazio(exames)) {
            exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
        } else {
            exa_codigo = exames;
        }
        String hora = TempoUtil.getCurrentTime();
        String data = TempoUtil.getCurrentDateBr();
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
        String resposta;
        try {
            resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackPosition, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "A");
            if (resposta != null) {
                // Messages starting with "Erro" get a display value of 5000 instead of 10000.
                equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Serializes callers on this instance; reloadExames calls loadExames directly and so bypasses
     * this lock.
     */
    public synchronized void carregaExames() {
        loadExames();
    }

    /**
     * Builds and runs one SQL query per load. It turns each result row into an Object[] laid out
     * by column name, fills configurable columns from the row's XML values, and replaces both the
     * exames list and the table data. Errors are reported and leave the previous data in place;
     * the hourglass is cleared in every case.
     */
    protected void loadExames() {
        setAmpulheta(true);
        try {
            ArrayList dados_temp = new ArrayList();
            String pronto = SIT_PRONTO;

            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores,a.usr_codigo, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_codigo, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // The urgent marker is true when either the requisition or this exam is urgent; a
            // missing exam-level value counts as false.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo,");
            // The supported code prefers the value on the matching container row (erc) and falls
            // back to the exam-level one. Both are cast to varchar so the two branches have one
            // type.
            if (exr_codigoapoiado) {
                query.append(" ");
                query.append(" ( case when (erc.ere_codigoapoiado is not null)");
                query.append(" then cast(erc.ere_codigoapoiado as varchar)");
                query.append(" else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado, ");
                query.append(" ");
            }
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // Adds the guide's mother code only under grouping; the row builder and the ordering
            // below read it only under the same setting.
            if(ParametrosGerais.isAgruparGuiasInterface()){
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            }
            // Collects the child tube codes of a split exam into an array, matching all six key
            // columns; an exam that was not split yields an empty array.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append(" , a.ier_resultadoalterado ");
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            if (exr_codigoapoiado) {
                query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
            }
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // Situation filter: the five base situations are always listed, and situation 6 is
            // added only when the device is configured to search exams with exceptions.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
            query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
            query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
            query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
            query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
            query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
            if (equipamento.isPesquisaExamesComExcecao()) {
                query.append(" or a.ier_situacao = 6");
            }
            query.append(") ");
            // Excludes exams whose requisition-level status is any of the listed letters, as well
            // as deleted exams and deleted requisitions.
            query.append("and e.exr_situacao not in ( ");
            query.append("'").append("T").append("', ");
            query.append("'").append("A").append("', ");
            query.append("'").append("F").append("', ");
            query.append("'").append("R").append("', ");
            query.append("'").append("N").append("', ");
            query.append("'").append("C").append("', ");
            query.append("'").append("L").append("', ");
            query.append("'").append("E").append("', ");
            query.append("'").append("I").append("' ");
            query.append(") ");
            query.append("and not e.exr_excluido ");
            query.append("and not b.req_excluida ");
            // Collection, destination and status filters come from the first configured device.
            // For example, filter values {"01","02"} produce " and b.col_codigo in ('01', '02')".
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null
                    && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null
                    && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null
                    && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }
            // Database ordering can be turned off by configuration, in which case only the later
            // table sort orders rows; under grouping, rows of one guide stay together.
            if(!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()){
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
                }else{
                    query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
                }
            }
            Statement st = Conexao.getStatement();
            ResultSet rs = null;
            Object[] linha;
            try {
                rs = st.executeQuery(query.toString());
                // The builder is reused for the child-values query. It is prepared once before the
                // loop and re-bound for each split row that needs a flag check.
                query.delete(0, query.length());
                query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
                query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
                query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
                query.append("   and a.rec_kodigo = b.rec_codigo");
                query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
                query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
                PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
                ResultSet rsFilhos = null;
                while ((rs != null) && (rs.next())) {
                    linha = new Object[getColCount()];
                    // The displayed code is branch digits followed by requisition digits. Every
                    // substring split in this class assumes the branch part is exactly
                    // getDigitosTuboFilial characters long.
                    String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                    // Age is the number plus the lowercased unit, for example 34 with "A" becomes
                    // "34 a"; a null unit leaves a trailing space.
                    String idade = rs.getInt("req_idade") + " " + ((rs.getString("req_anomes") == null) ? "" : rs.getString("req_anomes").toLowerCase());
                    // Rows that the export panel is currently processing are left out, so an exam
                    // being exported does not reappear in this list.
                    if (panelExportacao.isVerificaExameExportando(req_codigo, rs.getString("int_codigo"), rs.getString("exa_codigo"),
                            rs.getString("mco_codigo"), rs.getString("rec_codigo"))) {
                        continue;
                    }
                    String nome = limparNomePaciente(rs.getString("pac_nome"));
                    // A name that is blank after limparNomePaciente is replaced by the code plus a
                    // fixed notice, so the row still identifies its requisition.
                    if (Funcoes.textoVazio(nome.trim())) {
                        nome = req_codigo + " Nome nao compativel com interfaceamento";
                    }
                    linha[getColIndice("Código")] = req_codigo;
                    linha[getColIndice("Paciente")] = nome;
                    linha[getColIndice("S")] = rs.getString("pac_sexo");
                    linha[getColIndice("Ide")] = idade;
                    linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                    linha[getColIndice("Usuário")] = rs.getString("usr_codigo");
                    linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                    linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                    linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
                    linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                    // Defaults to an empty string so repetirExame can test it with textoVazio even
                    // when the column probe found nothing.
                    linha[getColIndice("Cod. Apoiado")] = "";
                    if (exr_codigoapoiado) {
                        linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
                    }
                    linha[getColIndice("Valor Alterado")] = rs.getInt("ier_resultadoalterado");

                    String xml = rs.getString("ier_xmlvalores");
                    linha[getColIndice("Valores")] = xml;
                    linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
                    // "Contador" and "Rack" both hold the rack position; "Contador" differs only
                    // in being visible when the device counts sends.
                    linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                    linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                    linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
                    linha[getColIndice("Interface")] = rs.getString("int_codigo");
                    linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
                    linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
                    // Under grouping, "Multiguia" is built with the same widths from the mother
                    // code, and "Código Temp." keeps the real code. "Código" is blanked when the
                    // row belongs to the mother requisition itself.
                    if(ParametrosGerais.isAgruparGuiasInterface()){
                        String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                        multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
                        linha[getColIndice("Multiguia")] = multiguia;
                        linha[getColIndice("Código Temp.")] = req_codigo;
                        if(req_codigo.equalsIgnoreCase(multiguia)){
                            linha[getColIndice("Código")] = "";
                        }
                    }
                    // JDBC array result sets carry the index in column 1 and the element in column
                    // 2, which is why getInt(2) is read for each child tube.
                    ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
                    boolean exameDesmembrado = false;
                    ArrayList<String> tubosFilhos = new ArrayList<String>();
                    if(rsTubosFilhos.next()){
                        do{
                            tubosFilhos.add(rsTubosFilhos.getInt(2)+ "");
                        }while(rsTubosFilhos.next());
                        exameDesmembrado = true;
                    }
                    // The child-tube list is stored only when non-empty, so rows of exams that
                    // were not split keep null in "Tubos Filhos".
                    if(exameDesmembrado){
                        linha[getColIndice("Tubos Filhos")] = tubosFilhos;
                    }
                    // Without an XML value, both the flag and all configurable columns are left
                    // null for that row.
                    if (xml != null) {
                        Map<String, Object> dados = StringUtil.getMapDeXML(xml);
                        // "F" becomes true when the exam's own flag list is non-empty. Failing
                        // that, for a split exam, each child's XML is checked and the first child
                        // with flags marks the row. "F" is never set to false, so a row without
                        // flags holds null.
                        if (mostraColunaFlags) {
                            String flagString = (String) dados.get("flag");
                            flagString = StringUtil.converteHtmlParaAcentos(flagString);
                            List<String> flags = StringUtil.getListDeXML(flagString);
                            if (flags != null && !flags.isEmpty()) {
                                linha[getColIndice("F")] = true;
                            } else if(exameDesmembrado){
                                psFilhos.setInt(1, rs.getInt("fil_codigo"));
                                psFilhos.setInt(2, rs.getInt("int_codigo"));
                                psFilhos.setString(3, rs.getString("exa_codigo"));
                                psFilhos.setInt(4, rs.getInt("mco_codigo"));
                                psFilhos.setLong(5, rs.getLong("req_codigo"));
                                psFilhos.setLong(6, rs.getLong("rec_codigo"));
                                try{
                                    rsFilhos = psFilhos.executeQuery();
                                    while(rsFilhos.next()){
                                        Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                                        String flagStringFilho = (String) dadosFilho.get("flag");
                                        flagStringFilho = StringUtil.converteHtmlParaAcentos(flagStringFilho);
                                        List<String> flagsFilho = StringUtil.getListDeXML(flagStringFilho);
                                        if (flagsFilho != null && !flagsFilho.isEmpty()) {
                                            linha[getColIndice("F")] = true;
                                            break;
                                        }
                                    }
                                }finally{
                                    if(rsFilhos != null){
                                        rsFilhos.close();
                                    }
                                }
                            }
                        }
                        int index;
                        String campo;
                        String valor;
                        // Each configured Coluna maps a table column to an XML field; the value
                        // read through notNull is written at that column's current index.
                        for (Coluna c : colunas) {
                            index = getColIndice(c.getNomeColuna());
                            campo = c.getNomeCampo();
                            valor = notNull((String) dados.get(campo));
                            linha[index] = valor;
                        }
                    }
                    linha[getColIndice("Cod. Paciente")] = rs.getString("pac_codigo");
                    dados_temp.add(linha);
                }
                // The list and table are swapped together, then re-sorted by whichever column the
                // user last sorted, so a reload keeps the visible order.
                exames = dados_temp;
                tabelaExames.setData(exames);
                tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
                Conexao.fecharStatement(psFilhos);
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            st.close();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
    }

    /**
     * Deferred to the event thread. The row bound is rechecked there because the table can shrink
     * before the task runs. Situation 7 enables single export, 2 enables repeat, 3 enables
     * reversal, and anything below 4 enables result requests; for "3", only reversal and result
     * requests are enabled.
     */
    public void validaBotoes(final int row) {
        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        if (row < tabelaExames.getRowCount()) {
                            int sit = Integer.parseInt((String) tabelaExames.getValueAt(row, getColIndice("Sit")));
                            jButtonLiberarUm.setEnabled(sit == 7);
                            jButtonRepetir.setEnabled(sit == 2);
                            jButtonEstornar.setEnabled(sit == 3);
                            jButtonResultado.setEnabled(sit < 4);
                        }
                    }
                });
    }

    /**
     * Repeat and reversal are shown or hidden together, since reversal only undoes a repeat.
     */
    public void setBotaoRepeticaoDisponivel(boolean b) {
        jButtonRepetir.setVisible(b);
        jButtonEstornar.setVisible(b);
    }

    /**
     * Only the stored flag changes; the table's columns were fixed in initTable.
     */
    public void setMostraColunaFlags(boolean b) {
        this.mostraColunaFlags = b;
    }

    public void setBotaoResultadoDisponivel(boolean b) {
        jButtonResultado.setVisible(b);
    }

    /**
     * Inserts a visible column at a given position and records which XML field feeds it, for
     * loadExames. The renderer's stored column indices are shifted by corrigeIndices so they still
     * point at the same columns.
     */
    public void addColVisivel(int index, String nome_coluna, String nome_campo) {
        colunasVisiveis.add(index, nome_coluna);
        colunas.add(new Coluna(nome_coluna, nome_campo));
        tabelaExames.addColumn(index, nome_coluna, false);
        renderer.corrigeIndices(index);
    }

    /**
     * Requires a delete permission and a confirmation, where only answer 0 proceeds. It logs the
     * deletion, deletes through BDUtil, finishes the transaction, then sends the device the same
     * identifiers with action code "C" and refreshes the selected device. On any exception it
     * rolls back and refreshes.
     */
    public void excluirExame(int row) {
        setAmpulheta(true);
        Statement st;
        String msg;
        if (Acesso.getAcesso(1001003001L)) {
            try {
                // The row is read before the confirmation dialog so the question can name the
                // patient; the grouping substitution for the code happens only after the user
                // agrees.
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));

                String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                msg = "Tem certeza que deseja excluir o exame selecionado de " + pac_nome + "?";
                int answer = Funcoes.showPerguntaSimNao(parent, "Excluir exame", msg);
                if (answer == 0) {
                    st = Conexao.getStatement();
                    if(ParametrosGerais.isAgruparGuiasInterface()){
                        req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                    }
                    String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                    // The log is written before the delete on the same statement, so both take
                    // part in the same arquivaSQL or anulaSQL outcome.
                    gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "Prontos");
                    BDUtil.deletarExame(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                    Conexao.arquivaSQL();
                    st.close();

                    equipamento.novaMensagem("Exame excluídos com sucesso deste interfaceamento", 0, 10000);
                    System.out.println("------------------------");
                    System.out.println("Excluindo  o exame: " + exa_codigo);
                    // The device message is sent only after the database change is finished; an
                    // exception here still reaches the rollback and refresh path.
                    equipamento.enviarRequisicao(pac_nome, null, null, null, null, null, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "C");
                    equipamento.refreshSelected();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                } finally {
                    equipamento.refreshSelected();
                }
            }
            tabelaExames.grabFocus();
        } else {
            equipamento.novaMensagem("Você não possui acesso para excluir exames", 1, 5000);
        }
        setAmpulheta(false);
    }

    /**
     * Builds one space-separated exam list for the selected requisition and sends it to the device
     * in one request. The user picks which exams to repeat in SelecionaExame when the requisition
     * has several exams or the single exam was split. Every touched row is then reloaded.
     */
    public void repetirExame() {
        int row = tabelaExames.getSelectedRow();
        if (row < 0) {
            return;
        }
        ArrayList requisicaoExames = getRequisicaoExames(row, exames);
        // A shallow copy, so the selection dialog works on its own list object while the row
        // arrays stay shared.
        requisicaoExames = (ArrayList)requisicaoExames.clone();
        String codigoApoiado = null;
        if (requisicaoExames.size() > 1) {
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas ,colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        }
        else{
            Object[] exame = (Object[]) requisicaoExames.get(0);
            String aux = ((String) exame[getColIndice("Código")]);
            // Under grouping the branch is taken from "Multiguia", because "Código" may be blank
            // for the mother requisition.
            if(ParametrosGerais.isAgruparGuiasInterface()){
                aux = (String) exame[getColIndice("Multiguia")];
            }

            String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String)exame[getColIndice("Interface")];
            String exa_codigo = (String)exame[getColIndice("Exame")];
            String mco_codigo = (String)exame[getColIndice("Cód. Mat.")];
            codigoApoiado = (String)exame[getColIndice("Cod. Apoiado")];
            try {
                // Even a lone exam opens the selection dialog when it is split, so the user can
                // pick which child exams to repeat; a database error here is printed and the
                // dialog skipped.
                if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)){
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas ,colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Starts as a single space and each exam adds "code ", so " GLI URE " is later trimmed to
        // "GLI URE". A list that stays blank sends nothing.
        String exames = " ";
        ArrayList<Integer> linhas = new ArrayList<Integer>();
        for (int i = 0; i < requisicaoExames.size(); i++) {
                Object linhaRepeticao[] = (Object[]) requisicaoExames.get(i);
                String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
                }
                String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
                String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];
                // Each chosen exam is matched to table rows by requisition (or guide), exam and
                // material, and those table row indices are collected for the reload at the end.
                for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                    Object linhaProntos[] = tabelaExames.getRow(j);

                    String reqPronto = (String) linhaProntos[getColIndice("Código")];
                    if(ParametrosGerais.isAgruparGuiasInterface()){
                        reqPronto = (String) linhaProntos[getColIndice("Multiguia")];
                    }
                    if (reqRepetir.equalsIgnoreCase(reqPronto)) {
                        String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                        String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
                        if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
                            ArrayList desmembrado = null;
                            try {
                                // If the chosen row's last element casts to an ArrayList, its
                                // entries are child exams; any cast failure means the row has no
                                // such list.
                                desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                            } catch (Exception e) {
                                desmembrado = null;
                            }
                            if (desmembrado != null) {
                                for (int k = 0; k < desmembrado.size(); k++) {
                                    Object[] exame = (Object[]) desmembrado.get(k);
                                    String situacao = (String) exame[exame.length-1];
                                    // Only child entries whose last element equals
                                    // SelecionaExame.SIT_REPETIR contribute their element 1 to the
                                    // exam list.
                                    if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                                        exames += exame[1] + " ";
                                    }
                                }
                                linhas.add(j);
                            } else {                                
                                String sit = (String) linhaRepeticao[getColIndice("Sit")];
                                // A row without children is sent when marked SIT_REPETIR, or when
                                // it is the only exam and still SIT_PRONTO.
                                if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
                                        || (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
                                    exames += exaPronto + " ";
                                    linhas.add(j);
                                }
                            }
                        }
                    }
                }
        }
        if (exames.trim().length() > 0) {
            try {
                // Patient data, tube, material and rack come from the first matched row, so all
                // sent exams share that row's requisition identity.
                String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Código"));
                String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
                String mco_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Cód. Mat."));
                String pac_sexo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));
                String pac_idade = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Ide"));
                String pac_nome = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Paciente"));
                String rack = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Rack"));
                // The supported code found for a lone exam wins; otherwise the first matched row's
                // "Cod. Apoiado" value is used.
                if(Funcoes.textoVazio(codigoApoiado)){
                    codigoApoiado = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Cod. Apoiado"));
                }

                String hora = TempoUtil.getCurrentTime();
                String data = TempoUtil.getCurrentDateBr();
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Código Temp."));
                }
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("codigoApoiado", codigoApoiado);
                String resposta = "";
                // The map-taking overload is used only when a supported code exists, so the device
                // receives it only when present.
                if(Funcoes.textoVazio(codigoApoiado)){
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A");
                }
                else{
                    resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames.trim(), "A", maps);
                }
                if (resposta != null) {
                    equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
                }
                // Each touched row is refreshed individually rather than reloading the table,
                // which keeps the selection and sort untouched.
                for(Integer i : linhas){
                    reloadLinha(i);
                }
                this.revalidate();
                this.repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    /**
     * Sets the selected exam and all its children back to situation 2, then refreshes the row and
     * its buttons. Rows with situation 7 or higher are left alone; for example "3" becomes "2". On
     * error it rolls back, reports, and reloads the whole list.
     */
    public void estornarRepeticao() {
        Statement st;
        try {
            int row = tabelaExames.getSelectedRow();
            st = Conexao.getStatement();
            if (row >= 0) {
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String ier_situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
                if (Integer.parseInt(ier_situacao) >= 7) {
                    return;
                }
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                // The parent and its children are written on the same statement before arquivaSQL,
                // so the reversal is applied to all of them together.
                BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2);
                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2);
                Conexao.arquivaSQL();
                reloadLinha(row);
                validaBotoes(row);
            }
            st.close();

        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
                ErrorLogger.mostraMensagem(parent, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            } catch (Exception e) {
                e.printStackTrace();
            }
            reloadExames();

        }
    }

    /**
     * Only double clicks act. On the situation column, a plain double click validates (code 7) and
     * a Ctrl double click unvalidates (code 2), except for repeating or with-repetition rows. On
     * other columns, only SIT_COM_REPETICAO and SIT_PRONTO rows open the editor.
     */
    void tabelaExames_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            Point p = e.getPoint();
            int row = tabelaExames.rowAtPoint(p);
            int column = tabelaExames.columnAtPoint(p);
            int col_situacao = getColIndice("Sit");
            String sit = (String) tabelaExames.getValueAt(row, col_situacao);
            if (column == col_situacao) {
                if (sit.equals(SIT_REPETINDO) || sit.equals(SIT_COM_REPETICAO)) {
                    equipamento.novaMensagem(sit.equals(SIT_REPETINDO)
                            ? "Exames em repetição não podem ser validados."
                            : "Exames com resultados de repetição devem ser editados antes de serem validados.",
                            1, 5000);
                    return;
                }
                setValidado(row, !e.isControlDown());
            } else {
                // Any situation other than the two editable ones gets a message; the text assumes
                // it is either repeating or validated.
                if (sit.equals(SIT_COM_REPETICAO) || sit.equals(SIT_PRONTO)) {
                    editarResultado(row, false);
                } else {
                    String msg = sit.equals(SIT_REPETINDO)
                            ? "O exame está aguardando resultados da repetição e não pode ser editado."
                            : "O exame está validado para exportação e não pode ser editado. Desmarque-o e tente novamente.";
                    equipamento.novaMensagem(msg, 1, 5000);
                    return;
                }
            }
        }
    }

    /**
     * Typed characters with Alt held are consumed and ignored. Delete removes the selected exam,
     * space (32) opens its editor, and any letter or digit starts a search through showLocalizar.
     */
    public void tabelaExames_keyTyped(KeyEvent e) {
        if (e.isAltDown()) {
            e.consume();
            return;
        }
        if (e.getKeyChar() == KeyEvent.VK_DELETE) {
            int row = tabelaExames.getSelectedRow();
            if (row >= 0) {
                if (tabelaExames.getRowCount() <= 0) {
                    return;
                }
                excluirExame(row);
            }
        } else if (e.getKeyChar() == 32) {
            int row = tabelaExames.getSelectedRow();
            if (row >= 0) {
                if (tabelaExames.getRowCount() > 0) {
                    editarResultado(row, false);
                }
            }
            tabelaExames.grabFocus();
        } else if (Character.isLetterOrDigit(e.getKeyChar())) {
            showLocalizar(e.getKeyChar());
        } else {
            tabelaExames.grabFocus();
        }
    }

    /**
     * F10 validates the selected row and Ctrl+F10 unvalidates it, with the same refusal for
     * repeating and with-repetition rows as the double click.
     */
    void tabelaExames_keyPressed(KeyEvent e) {
        int row = tabelaExames.getSelectedRow();

        if (e.getKeyCode() == KeyEvent.VK_F10) {
            if (tabelaExames.getRowCount() <= 0) {
                return;
            }
            if (row < 0) {
                return;
            }
            String sit = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
            if (sit.equals(SIT_REPETINDO) || sit.equals(SIT_COM_REPETICAO)) {
                equipamento.novaMensagem(sit.equals(SIT_REPETINDO)
                        ? "Exames em repetição não podem ser validados."
                        : "Exames com resultados de repetição devem ser editados antes de serem validados.",
                        1, 5000);
                return;
            }
            // Unvalidating from the keyboard also writes a removal entry to the
            // automatic-conference log before the situation changes.
            if(e.isControlDown()) {
                String reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
                String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                String exaCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mcoCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                removeConferenciaAutomatica(filCodigo, reqCodigo, exaCodigo, mcoCodigo, intCodigo, "");
            }
            setValidado(row, !e.isControlDown());
        }
    }

    /**
     * The log text is logExtra, then the current date and time, then the removing user and a
     * separator line. It is stored through ExameUtil with the final flag false.
     */
    public void removeConferenciaAutomatica(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String intCodigo, String logExtra) {
        StringBuilder log = new StringBuilder(logExtra);
        log.append("Data/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
        log.append(".\nRemovido validação do exame pelo usuário ").append(Variaveis.login).append("\n=================\n");
        ExameUtil.gravaLogConferenciaAutomatica(filCodigo, reqCodigo, exaCodigo, mcoCodigo, intCodigo, log.toString(), false);
    }

    /**
     * Requires the export permission and a branch check. It pulls every validated row out of the
     * table, asks once, and either hands them to exportarValidados or reloads to put them back.
     * The trailing garbage-collection call runs on every path that does not return early.
     */
    void jButtonExportar_actionPerformed(ActionEvent e) {
        if (Acesso.getAcesso(1001003002L)) {
            if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
                return;
            }
            int col_situacao = getColIndice("Sit");
            ArrayList<Object[]> examesProntos = new ArrayList<Object[]>();
            int row = 0;
            // The index advances only when no row was removed, since deleteRow shifts the next row
            // into the same index. For example, with rows [validated, other, validated], index 0
            // is removed, then index 0 is skipped to 1, then that row is removed.
            while (row < tabelaExames.getRowCount()) {
                if (((String) tabelaExames.getValueAt(row, col_situacao)).equals(SIT_PRONTO_VALIDADO)) {
                    examesProntos.add(tabelaExames.getRow(row));
                    tabelaExames.deleteRow(row);
                } else {
                    row++;
                }
            }

            if (examesProntos.size() == 0) {
                equipamento.novaMensagem("Não há exames validados.", 1, 5000);
                return;
            }
            int resposta = Funcoes.showPerguntaSimNao(parent, "Exportar exames", "Exportar exames validados?");
            if (resposta == 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                equipamento.novaMensagem(exportarValidados(examesProntos), 0, 10000);
                setCursor(Cursor.getDefaultCursor());
            } else {
                // Declining restores the rows already removed from the table by reloading them
                // from the database.
                reloadExames();
            }
        } else {
            equipamento.novaMensagem("Você não possui permissão para exportar exames.", 1, 5000);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        System.gc();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Exports the selected row alone after permission, branch check and confirmation. The text
     * returned by liberarUm is shown as the message, and the table is reloaded afterwards.
     */
    void jButtonLiberarUm_actionPerformed(ActionEvent e) {
        String msg;
        int resposta;
        if (Acesso.getAcesso(1001003003L)) {
            if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
                return;
            }
            int row = tabelaExames.getSelectedRow();
            if ((row >= 0) && (row < tabelaExames.getRowCount())) {
                msg = "Exportar o exame selecionado?";
                resposta = Funcoes.showPerguntaSimNao(parent, "Exportar exame único", msg);
                if (resposta == 0) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    equipamento.novaMensagem(liberarUm(row), 0, 10000);
                    setCursor(Cursor.getDefaultCursor());
                    reloadExames();
                }
            }
        } else {
            equipamento.novaMensagem("Você não possui acesso para liberar exames", 1, 5000);
        }
    }

    /**
     * Writes situation 7 (validate) or 2 (unvalidate) with the logged-in user as signer, and
     * copies the situation to all children of a split exam. It commits, updates the row's cells in
     * place instead of reloading, and moves the selection on. On an SQL error it rolls back,
     * reloads, and shows a message.
     */
    public void setValidado(int row, boolean validacao) {
        setAmpulheta(true);
        if ((row >= 0) && (row < tabelaExames.getRowCount())) {
            try {
                Statement st = Conexao.getStatement();
                int situacao = validacao ? 7 : 2;
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                // This local shadows the field of the same name, so validation signing always uses
                // the login and never the value chosen in editarResultado.
                String user_code = Variaveis.login;
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                BDUtil.setExmSituacaoEAssinatura(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                        rec_codigo, situacao, user_code);
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                            rec_codigo, situacao);
                }
                Conexao.arquivaSQL();
                // Cells are updated locally so that consecutive validations can move down the list
                // without a reload resetting the view.
                tabelaExames.setValueAt(String.valueOf(situacao), row, getColIndice("Sit"));
                tabelaExames.setValueAt(String.valueOf(user_code), row, getColIndice("Usuário"));
                tabelaExames.stepSelection();
                st.close();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    reloadExames();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                }
                equipamento.novaMensagem("Erro ao acessar BD enquanto alterando validação do exame. " + e.getMessage(), 1, 5000);
            }
        }
        setAmpulheta(false);
    }

    /**
     * Opens the result editor for a row, or runs it headless when exportando is true. Editing
     * requires a permission. Validated or repeating rows are editable only with an additional
     * permission. Rows with repetition results first go through the repetition dialog, and the
     * editor opens only if that dialog closes with OK.
     */
    public void editarResultado(int row, boolean exportando) {
        if (Acesso.getAcesso(1001003005L)) {
            try {
                if (tabelaExames.getRowCount() <= 0) {
                    return;
                }
                EditarResultado dlg = null;
                String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
                String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
                String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
                String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Método"));
                boolean permiteSalvar = true;
                // For repeating or to-repeat rows, saving depends on a separate permission, so the
                // dialog may open read-only.
                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
                    permiteSalvar = Acesso.getAcesso(1001003010L);
                }
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                // During single export (validado true) the exam keeps its recorded user as signer
                // when it has one; all other edits sign as the logged-in user.
                if(!Funcoes.textoVazio(exame.getUsuarioExame()) && validado){
                    user_code = exame.getUsuarioExame();
                }else{
                    user_code = Variaveis.login;
                }

                Statement st = Conexao.getStatement();
                // The gate lets a user with the extra permission through in every situation;
                // others are blocked only for validated or repeating rows.
                if (Acesso.getAcesso(1001003009L) || !(situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    if (situacao.equals(SIT_COM_REPETICAO)) {
                        boolean is_grupo = BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo);
                        AbstractEditarRepeticao dlg2;
                        // Split exams get the group repetition dialog and single exams the simple
                        // one; the row is refreshed afterwards even when the dialog is cancelled.
                        if (is_grupo) {
                            dlg2 = new EditarRepeticaoGrupo(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, user_code);
                        } else {
                            dlg2 = new EditarRepeticaoSimples(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, user_code);
                        }
                        DialogUtil.centerAndShow(dlg2, true, false);
                        this.reloadLinha(row);
                        validaBotoes(row);
                        if (!dlg2.fechouOK()) {
                            return;
                        }
                    }
                    if (parent != null) {
                        dlg = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo,
                                exa_codigo, mco_codigo, rec_codigo, int_codigo,
                                permiteSalvar, fil_codigo, user_code, st, metCodigo, false);
                        // A null dialog means EditarResultado could not be built, and nothing
                        // further happens.
                        if(dlg == null){
                            return;
                        }
                        if (dlg.fechouSalvar()) {
                            reloadLinha(row);
                            validaBotoes(row);
                            his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
                            tabelaExames.stepSelection();
                        } else if (dlg.fechouSalvarEExportar()) {
                            String reqCodigoTmp = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
                            String exaCodigoTmp = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                            // After save-and-export, the row is removed locally only if it still
                            // shows the same code and exam; otherwise the whole list is reloaded.
                            if (reqCodigoTmp.equals(req_codigo) && exaCodigoTmp.equals(exa_codigo)) {
                                tabelaExames.deleteRow(row);
                            } else {
                                reloadExames();
                            }
                        }
                    } else {
                        Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
                    }
                } else {
                    String msg = situacao.equals(SIT_PRONTO_VALIDADO)
                            ? "Exame já validado! Somente exames não validados podem ser editados."
                            : "O sistema está aguardando o resultado da repetição pelo equipamento.";
                    equipamento.novaMensagem(msg, 1, 5000);
                    return;
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            } catch (Exception e) {
                // During export, failures are rethrown as RuntimeException so liberarUm's handler
                // records the error text, rolls back and reloads; SQL errors are only reported.
                if (exportando) {
                    throw new RuntimeException(e.getMessage(), e);
                }
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        } else {
            equipamento.novaMensagem("Você não possui permissão para editar resultados", 1, 5000);
        }
    }

    /**
     * Queues an export job on a single background thread held by the Laboratorio instance. A new
     * thread at minimum priority is created and started whenever none exists or the previous one
     * has finished, and the job is then passed to it with all identifiers.
     */
    public void exportaExame(boolean exportando, String req_codigo, String pac_nome, String pac_sexo,
            String exa_codigo, String mco_codigo, String rec_codigo, String int_codigo,
            boolean permiteSalvar, String fil_codigo, String usr_codigo, Statement st, String metCodigo, boolean isValidarExportados, Object[] exame, String codigo_paciente) {

        if (Laboratorio.getInstancia().threadInterfaceExportacao == null || !Laboratorio.getInstancia().threadInterfaceExportacao.isAlive()) {
            Laboratorio.getInstancia().threadInterfaceExportacao = new ThreadInterfaceExportacao();
            Laboratorio.getInstancia().threadInterfaceExportacao.setPriority(Thread.MIN_PRIORITY);
            Laboratorio.getInstancia().threadInterfaceExportacao.start();
        }
        Laboratorio.getInstancia().threadInterfaceExportacao.addLog(parent, fil_codigo, int_codigo, isValidarExportados, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, pac_sexo, usr_codigo, equipamento, permiteSalvar, exportando, metCodigo, exame, codigo_paciente);
    }

    /**
     * Builds the result dialog with the root pane's glass pane, which must be a GlassPaneMensagem.
     * Interactive use shows it modally. Export mode instead starts a thread that runs
     * save-and-export and returns at once without waiting, so callers' fechouSalvar checks may run
     * before that thread ends.
     */
    public EditarResultado exportaExameApenasUm(boolean exportando, String req_codigo, String pac_nome, String pac_sexo,
            String exa_codigo, String mco_codigo, String rec_codigo, String int_codigo,
            boolean permiteSalvar, String fil_codigo, String usr_codigo, Statement st, String metCodigo, boolean isValidarExportados) {

        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
        EditarResultado dlg = new EditarResultado(parent, st, fil_codigo, int_codigo, isValidarExportados, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, pac_sexo, usr_codigo, equipamento, permiteSalvar, exportando, metCodigo, glassPaneMensagem);
        if(!dlg.isMontada()){
            return null;
        }
        if (!exportando) {
            DialogUtil.centerAndShow(dlg, true, false);
        } else {
            System.gc();
            // When the branch disallows conference or PDF generation, the dialog is returned
            // without starting the export thread.
            if(!Funcoes.permiteConferirGerarPdf(fil_codigo)){
                return dlg;
            }
            Thread threadGeraComandoWeb = new Thread("Thread Geração Comando Web") {
                public void run() {
                    dlg.acaoSalvarEExportar();
                }
            };
            threadGeraComandoWeb.start();
        }
        return dlg;
    }

    /**
     * Disables both export buttons while the rows are handed to the export panel and it is
     * restarted, then re-enables them in every case. The success text is returned unless handing
     * over fails; in that case the transaction is rolled back, the list reloaded and an error text
     * returned.
     */
    protected String exportarValidados(ArrayList<Object[]> examesProntos) {
        jButtonExportar.setEnabled(false);
        jButtonLiberarUm.setEnabled(false);
        String retorno = "Exames exportados com sucesso";
        try {
            panelExportacao.addExames(examesProntos);
            panelExportacao.restart();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                retorno = "Erro: Os exames não puderam ser exportados. " + ex.getMessage();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
        jButtonExportar.setEnabled(true);
        jButtonLiberarUm.setEnabled(true);
        return retorno;
    }

    /**
     * Raises the validado flag only around the headless edit-and-export of one row, then lowers it
     * again. An empty string means success; otherwise the error text is returned for the caller to
     * display.
     */
    public String liberarUm(int row) {
        String retorno = "";
        setAmpulheta(true);
        try {
            setValidado(true);
            editarResultado(row, true);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                retorno = "Erro: O exame não pôde ser exportado. " + ex.getLocalizedMessage();
                Conexao.anulaSQL();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
        setValidado(false);
        setAmpulheta(false);
        return retorno;
    }

    public String getAtalhos() {
        // Matches the keys handled in tabelaExames_keyTyped: Delete removes and space opens the
        // result editor.
        return "[DEL]-Excluir [ESP]-Resultado";
    }

    public ArrayList getExames() {
        return exames;
    }

    public void setExames(ArrayList exames) {
        this.exames = exames;
    }

    public void setValidado(boolean validado) {
        this.validado = validado;
    }

    public boolean getValidado(){
        return this.validado;
    }

    /**
     * Only the code and patient name are shown; the remaining parameters are accepted but not
     * used.
     */
    public void exibeUltimoEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
        panelPacienteEnviado.showPacInfo(req_codigo, pac_nome);
    }

    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
        panelPacienteExportado.showPacInfo(req_codigo, pac_nome);
    }

    public void showPopupMenu(MouseEvent e) {
        popupPronto.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Collapses the rows of multi-guide requisitions into one row per guide, tube and exam (plus
     * interface when configured), setting each kept row's "Código" to its guide code. The input
     * list is emptied as rows are removed from its front, and only adjacent duplicates are merged.
     * Kept rows are shallow clones.
     */
    protected ArrayList ordenaExamesMultiGuia(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int exameRotina = this.getColIndice("Exame da Rotina");
        int tubo = this.getColIndice("Tubo");
        int exames = this.getColIndice("Exame");
        int material = this.getColIndice("Cód. Mat.");
        int equip = this.getColIndice("Interface");
        int codigo = this.getColIndice("Multiguia");
        // With routine validation, each row is first marked by whether its exam and material run
        // on today's weekday (Calendar.DAY_OF_WEEK, Sunday as 1).
        if(equipamento.configuracao.getValidaRotinaExames()){
            Statement st = Conexao.getStatement();
            Calendar c = Calendar.getInstance();
            int diaAtual = c.get(Calendar.DAY_OF_WEEK);
            for(int i = 0; i < lista.size(); i++){
                Object[] temp = (Object[]) lista.get(i);
                String filial = ((String)temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String)temp[exames], (String)temp[material], diaAtual));
            }
            Object[] temp = null;
            while(!lista.isEmpty()){
                Object[] prox = (Object[]) lista.remove(0);
                String reqa = temp != null ? (String)temp[codigo] : "";
                String reca = temp != null ? (String)temp[tubo] : "";
                String inta = temp != null ? (String)temp[equip] : "";
                String reqb = (String)prox[codigo];
                String recb = (String)prox[tubo];
                String intb = (String)prox[equip];
                String exaa = null;
                if(temp != null){
                    exaa = (String)temp[exames];
                }
                String exab = (String)prox[exames];
                // Rows outside today's routine are always emitted on their own after any pending
                // row, and the pending row is cleared, so they never merge.
                if((Boolean)prox[exameRotina]){
                    // A routine row with the same guide and tube as the pending row is dropped
                    // when the exam (and interface, if configured) matches; otherwise the pending
                    // row is emitted and this one becomes pending.
                    if(reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)){
                        if(equipamento.configuracao.getAgruparExamesPorInterface()){
                            if(inta.equalsIgnoreCase(intb) && exaa.equalsIgnoreCase(exab)){
                                continue;
                            }else{
                                if (temp != null){
                                    temp[this.getColIndice("Código")] = temp[codigo];
                                    nova.add(temp.clone());
                                }
                                temp = prox;
                            }
                        }else{
                            if(exaa.equalsIgnoreCase(exab)){
                                continue;
                            }else{
                                if (temp != null){
                                    temp[this.getColIndice("Código")] = temp[codigo];
                                    nova.add(temp.clone());
                                }
                                temp = prox;
                            }
                        }
                    }else{
                        if (temp != null){
                            temp[this.getColIndice("Código")] = temp[codigo];
                            nova.add(temp.clone());
                        }
                        temp = prox;
                    }
                }else{
                    if (temp != null){
                        temp[this.getColIndice("Código")] = temp[codigo];
                        nova.add(temp.clone());
                    }
                    prox[this.getColIndice("Código")] = prox[codigo];
                    nova.add(prox.clone());
                    temp = null;
                }
            }
        }else{
            // Without routine validation, the first row starts as pending and the last pending row
            // is emitted after the loop. For example, A(G1,tube 1,X), B(G1,1,X), C(G1,1,Y),
            // D(G2,2,X) yields A, C, D.
            if(lista.size() > 0){
                Object[] temp = (Object[]) lista.remove(0);
                while(!lista.isEmpty()){
                    Object[] prox = (Object[]) lista.remove(0);
                    String reqa = (String)temp[codigo];
                    String fila = reqa.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String reca = (String)temp[tubo];
                    String inta = (String)temp[equip];
                    String reqb = (String)prox[codigo];
                    String filb = reqb.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String recb = (String)prox[tubo];
                    String intb = (String)prox[equip];
                    String exaa = (String)temp[exames];
                    String exab = (String)prox[exames];
                    if(reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)){
                        if(equipamento.configuracao.getAgruparExamesPorInterface()){
                            if(inta.equalsIgnoreCase(intb) && exaa.equalsIgnoreCase(exab)){
                                continue;
                            }else{
                                if (temp != null){
                                    temp[this.getColIndice("Código")] = temp[codigo];
                                    nova.add(temp.clone());
                                }
                                temp = prox;
                            }
                        }else{
                            if(exaa.equalsIgnoreCase(exab)){
                                continue;
                            }else{
                                if (temp != null){
                                    temp[this.getColIndice("Código")] = temp[codigo];
                                    nova.add(temp.clone());
                                }
                                temp = prox;
                            }
                        }
                    }else{
                        if (temp != null){
                            temp[this.getColIndice("Código")] = temp[codigo];
                            nova.add(temp.clone());
                        }
                        temp = prox;
                    }
                }
                if(temp != null){
                    temp[this.getColIndice("Código")] = temp[codigo];
                    nova.add(temp.clone());
                }
            }
        }
        return nova;
    }

    /**
     * Reloads the table while keeping the user's place. It remembers the selected row's code (the
     * "Código Temp." value under grouping) and exam. If the same index still shows that pair it is
     * reselected; otherwise the first row matching both is found and selected. Nothing is
     * reselected when the old index is beyond the new row count.
     */
    public void reloadExames() {
        if (!loadingExames) {
            loadingExames = true;
            int selected = -1;
            String reqSel = "";
            String exaSel = "";
            int colCodigo = getColIndice("Código");
            if(ParametrosGerais.isAgruparGuiasInterface()){
                colCodigo = getColIndice("Código Temp.");
            }
            int colExame = getColIndice("Exame");
            // The remembered identity is captured only when the table has rows and both columns
            // exist, so an empty table reloads without any reselection.
            if ((tabelaExames != null) && tabelaExames.getRowCount() > 0 && colCodigo >= 0 && colExame >= 0) {
                selected = tabelaExames.getSelectedRow();
                if (selected >= 0 && selected < tabelaExames.getRowCount()) {
                    reqSel = (String) tabelaExames.getValueAt(selected, colCodigo);
                    exaSel = (String) tabelaExames.getValueAt(selected, colExame);
                }
            }
            int ordenadoAnterior = tabelaExames.getColunaOrdenada();
            this.loadExames();
            try {
                if (selected >= 0 && selected < tabelaExames.getRowCount()) {
                    int rowcount = tabelaExames.getRowCount();
                    colCodigo = getColIndice("Código");
                    if(ParametrosGerais.isAgruparGuiasInterface()){
                        colCodigo = getColIndice("Código Temp.");
                    }
                    String req = (String) tabelaExames.getValueAt(selected, colCodigo);
                    String exa = (String) tabelaExames.getValueAt(selected, getColIndice("Exame"));
                    if (Funcoes.textoVazio(reqSel) || !reqSel.equalsIgnoreCase(req) || !exaSel.equalsIgnoreCase(exa)) {
                        for (int i = 0; i < rowcount && i <= tabelaExames.getRowCount(); i++) {
                            req = (String) tabelaExames.getValueAt(i, colCodigo);
                            exa = (String) tabelaExames.getValueAt(i, getColIndice("Exame"));
                            if (!Funcoes.textoVazio(reqSel) && reqSel.equalsIgnoreCase(req) && exaSel.equalsIgnoreCase(exa)) {
                                tabelaExames.selectRow(i);
                                break;
                            }
                        }
                    } else {
                        tabelaExames.selectRow(selected);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AbaPadrao: 552");
            }
            tabelaExames.revalidate();
            tabelaExames.grabFocus();
            loadingExames = false;
        }
    }

    /**
     * Polls for exams posted from other stations after the given sequence and reloads the table
     * once if any of them matches a listed row by code, material and exam. The returned sequence
     * is the last record's ers_codigo, or the input when nothing was found. For example, 100 with
     * records 101 and 102 returns 102.
     */
    public int verificaLancados(int sequence) {
        int seq = sequence;
        try {
            List<Registro> registros = BDUtil.getListaExamesLancado(sequence);
            if (!registros.isEmpty()) {
                seq = registros.get(registros.size() - 1).getInt("ers_codigo");
                boolean atualizar = false;
                for (Registro registro : registros) {
                    String fil_codigo = Funcoes.preencheZero(registro.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
                    String req_codigo = Funcoes.preencheZero(registro.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
                    // Rebuilds the same branch-plus-requisition code used in the table so posted
                    // records compare directly with the "Código" or "Código Temp." cells.
                    String codigo = String.format("%s%s", fil_codigo, req_codigo);
                    String mco_codigo = registro.getString("mco_codigo");
                    String exa_codigo = registro.getString("exa_codigo");
                    for (int i = 0; i < tabelaExames.getRowCount(); i++) {
                        String reqCodigo = (String) tabelaExames.getValueAt(i, getColIndice("Código"));
                        if(ParametrosGerais.isAgruparGuiasInterface()){
                            reqCodigo = (String) tabelaExames.getValueAt(i, getColIndice("Código Temp."));
                        }
                        String exaCodigo = (String) tabelaExames.getValueAt(i, getColIndice("Exame"));
                        String mcoCodigo = (String) tabelaExames.getValueAt(i, getColIndice("Cód. Mat."));
                        if (codigo.equals(reqCodigo) && mco_codigo.equals(mcoCodigo) && exa_codigo.equals(exaCodigo)) {
                            atualizar = true;
                            break;
                        }
                    }
                    // One match is enough: the full reload picks up every posted change, so the
                    // remaining records are not checked.
                    if (atualizar) {
                        reloadExames();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On error the table is reloaded anyway, and the returned value is whatever sequence
            // had been reached before the failure.
            ErrorLogger.mostraMensagem(this, "Erro ao verificar exames lançados em outra estação: " + e.getMessage(), e.getStackTrace());
            reloadExames();
        }
        return seq;
    }

    /**
     * Any non-empty list triggers equipamento.refresh(2); the rows themselves are not read here.
     */
    public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
        if (!examesNaoExportados.isEmpty()) {
            equipamento.refresh(2);
        }
    }

    public int getTipoAba() {
        return 2;
    }
}
