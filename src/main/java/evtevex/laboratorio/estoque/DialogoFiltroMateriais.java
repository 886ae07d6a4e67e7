/*
 * Modal dialog for picking materials. The user filters active materials of Variaveis.filialPadrao
 * by description and by material type, then ticks rows and sets a quantity for each. Consultar
 * runs the query: getSelect builds the SQL and getParametros builds the bind values, and both must
 * list their conditions in the same order. The rows then go into modMat. OK or Cancelar records ok
 * and disposes the dialog, after which the caller reads getOk and getMateriaisSelecionados. On OK,
 * the chosen type codes are saved as a user parameter, and iniciar restores them. The quantity
 * column uses one shared SpinnerEditor, which is reattached whenever the table structure changes.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.Material;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class DialogoFiltroMateriais extends JDialog implements ActionListener {

    /**
     * Each button is handed this dialog, and actionPerformed tells the actions apart by comparing
     * the event source with these instances.
     */
    private JButton buttonCadastrar = ComponenteFactory.novoJButton("Cadastrar", 'a', this),
            buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this),
            buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this),
            buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this),
            buttonOK = ComponenteFactory.novoJButton("OK", 'O', this),
            buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private TTextField textDescricao = new TTextField(40, TTextField.TEXTO);
    /**
     * Its last argument is a condition built from Variaveis.filialPadrao, the same branch value
     * that getSelect writes into the material query.
     */
    private CheckItemFiltro itemTipoMaterial = new CheckItemFiltro(
            "Tipo Material", "Filtrar", "Filtrando Tipo de Material", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Created before modMat, so it is already set when the model's fireTableStructureChanged
     * override uses it.
     */
    private SpinnerEditor spinnerEditor = new SpinnerEditor();
    /**
     * Stays null until iniciar runs, which is why fireTableStructureChanged checks it before
     * reattaching the quantity renderer and editor.
     */
    JTable table = null;
    /**
     * These indices point into modMat's header array: 0 Código, 1 Descrição Material, 2 Sel, 3
     * Qtde., 4 Unid. Reordering the headers means updating these too.
     */
    private final int COLUNA_SELECAO = 2;
    private final int COLUNA_QUANTIDADE = 3;
    private final int COLUNA_UNIDADE = 4;
    /**
     * User-parameter key for the chosen type codes, stored as "<tipoMaterial>3, 7</tipoMaterial>".
     * It is written on OK and read back at the end of iniciar.
     */
    private final String PARAMETRO_TIPO_MATERIAL_SOLICITACAO_COTACAO = "SolicitarCotacao.tipoMaterialFiltro";
    private ModeloGridTable modMat = new ModeloGridTable(
            new String[]{"Código", "Descrição Material", "Sel", "Qtde.", "Unid."}) {
        // Only the Sel checkbox and the Qtde. quantity cells can be edited; every other column is
        // read-only.
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col != COLUNA_SELECAO && col != COLUNA_QUANTIDADE) {
                return false;
            }
            return true;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Declaring Boolean makes JTable use its checkbox renderer and editor for Sel.
            if (columnIndex == COLUNA_SELECAO) {
                return Boolean.class;
            }
            if (columnIndex == COLUNA_QUANTIDADE) {
                return Integer.class;
            }
            return Object.class;
        }

        // When the structure changes, JTable rebuilds its columns and drops any renderer or editor
        // set on them, so both are set again here after super has fired. Any running edit is
        // stopped first, so it does not outlive its column.
        @Override
        public void fireTableStructureChanged() {
            super.fireTableStructureChanged();
            if (spinnerEditor != null) {
                spinnerEditor.stopCellEditing();
            }
            if (table != null) {
                // The column is looked up by its header text, Qtde., not by its index.
                table.getColumn(table.getColumnName(COLUNA_QUANTIDADE)).setCellRenderer(new SpinnerRenderer());
                table.getColumn(table.getColumnName(COLUNA_QUANTIDADE)).setCellEditor(spinnerEditor);
            }
        }
    };
    /**
     * Set only in actionPerformed, so it stays false if the window is closed by any means other
     * than OK.
     */
    private boolean ok;

    /**
     * The dialog is modal, so the caller's setVisible(true) blocks until actionPerformed disposes
     * it. Only then are getOk and getMateriaisSelecionados meaningful.
     */
    public DialogoFiltroMateriais(Frame pai) {
        super(pai, "Pesquisando Materiais", true);
        iniciar();
    }

    public DialogoFiltroMateriais(Dialog pai) {
        super(pai, "Pesquisando Materiais", true);
        iniciar();
    }

    public boolean getOk() {
        return ok;
    }

    /**
     * Collects the model rows whose Sel value is true; the list is empty when none are ticked.
     * Each row map is read by header name, so the "Sel" key must match the header string. Every
     * row from consultarMateriais starts with Boolean false there.
     */
    public List<HashMap<String, Object>> getMateriaisSelecionados() {
        ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < modMat.getRowCount(); i++) {
            HashMap<String, Object> hash = modMat.getLine(i);
            if (hash.get("Sel").equals(true)) {
                sel.add(hash);
            }
        }
        return sel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if ((o == buttonOK) || (o == buttonCancelar)) {
            // Joins the selected type codes with ", ", so {"3","7"} becomes "3, 7". The string is
            // built for Cancel as well but saved only on OK.
            String[] itens = itemTipoMaterial.getSelecionados();
            String aux = "";
            for (int i = 0; (itens != null) && (i < itens.length); i++) {
                if (aux.length() > 0) {
                    aux += ", " + itens[i];
                } else {
                    aux = itens[i];
                }
            }
            if (o == buttonOK) {
                String param = "<tipoMaterial>" + aux + "</tipoMaterial>";
                ParametrosUsuarios.setValor(PARAMETRO_TIPO_MATERIAL_SOLICITACAO_COTACAO, param);
                ParametrosUsuarios.salvarParametros(true);
            }
            // Ends any quantity edit still open, so the typed value reaches the model before the
            // caller reads the rows.
            spinnerEditor.stopCellEditing();
            ok = (o == buttonOK);
            dispose();
        } else if ((o == buttonMarcarTodos) || (o == buttonDesmarcarTodos)) {
            // Writes the same flag into every row, then fires one data-changed event to refresh
            // the table.
            boolean marcar = o == buttonMarcarTodos;
            for (int i = 0; i < modMat.getRowCount(); i++) {
                modMat.setValueAt(marcar, i, COLUNA_SELECAO);
            }
            modMat.fireTableDataChanged();
        } else if (o == buttonConsultar) {
            consultarMateriais();
        } else if (o == buttonCadastrar) {
            cadastrarMaterial();
        }
    }

    /**
     * Does nothing when Conexao.getStatement returns null. The model is cleared before the query
     * runs, so a failed query leaves the table empty. The button is disabled while the query runs
     * and re-enabled in finally. Each row starts unticked with quantity 1.0.
     */
    private void consultarMateriais() {
        Statement st = Conexao.getStatement();
        ResultSet res;
        if (st != null) {
            PreparedStatement ps = null;
            try {
                buttonConsultar.setEnabled(false);
                modMat.clear();
                ps = st.getConnection().prepareStatement(getSelect());
                List<Object> parametros = getParametros();
                // JDBC positions are 1-based, and values are bound in getParametros order. That
                // order must match the placeholders in getSelect: the description pattern first,
                // then the type codes.
                for (int i = 0; i < parametros.size(); i++) {
                    ps.setObject(i + 1, parametros.get(i));
                }
                res = ps.executeQuery();
                while (res.next()) {
                    Object[] obj = new Object[]{res.getInt("codigo"), res.getString("descricao"), new Boolean(false), new Double(1d), res.getString("unidade")};
                    modMat.addLine(obj);
                }
                modMat.fireTableDataChanged();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            } catch (NumberFormatException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                        // ignorado
                    }
                }
                buttonConsultar.setEnabled(true);
            }
        }
    }

    /**
     * Mirrors the placeholders that getSelect emits. For example, a description of "gaze" with
     * types {" 3","7"} gives ["%gaze%", 3, 7]; codes are trimmed before parsing.
     */
    private List<Object> getParametros() {
        List<Object> parametros = new ArrayList<Object>();
        if (!Funcoes.textoVazio(textDescricao)) {
            parametros.add("%" + textDescricao.getText() + "%");
        }
        String[] materiais = itemTipoMaterial.getSelecionados();
        if (materiais != null && materiais.length > 0) {
            for (int i = 0; i < materiais.length; i++) {
                parametros.add(new BigDecimal(materiais[i].trim()));
            }
        }
        return parametros;
    }

    /**
     * Opens the material registration dialog with the application instance as parent. The table is
     * not reloaded afterwards, so a new material shows up only after another Consultar.
     */
    private void cadastrarMaterial() {
        Material.novaInstanciaDialog(Laboratorio.getInstancia());
    }

    /**
     * The branch value is concatenated into the SQL, while user input goes through placeholders.
     * With two selected types the query ends "and tpm.tpm_codigo in (?, ?)". The left join keeps
     * materials without a type, but any type filter excludes them, because their tpm_codigo is
     * null. ilike is PostgreSQL's case-insensitive LIKE.
     */
    private String getSelect() {
        StringBuilder buf = new StringBuilder();
        buf.append(" select mat.mat_codigo as codigo ");
        buf.append("       ,mat.mat_descricao as descricao ");
        buf.append("       ,mat.unm_codigo as unidade ");
        buf.append("   from material mat ");
        buf.append("   left join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
        buf.append("  where mat.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and not mat.mat_inativo ");
        if (!Funcoes.textoVazio(textDescricao)) {
            buf.append(" and mat_descricao ilike ? ");
        }
        String[] materiais = itemTipoMaterial.getSelecionados();
        if (materiais != null && materiais.length > 0) {
            buf.append(" and tpm.tpm_codigo in (");
            for (int i = 0; i < materiais.length; i++) {
                if (i != materiais.length - 1) {
                    buf.append("?").append(", ");
                } else {
                    buf.append("?");
                }
            }
            buf.append(") ");
        }
        buf.append("  order by mat.mat_descricao ");
        return buf.toString();
    }

    private void iniciar() {
        getContentPane().setLayout(new GridBagLayout());
        JPanel panelBotoes = new JPanel(new BorderLayout());
        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
                new Component[]{buttonMarcarTodos, buttonDesmarcarTodos, buttonCadastrar}), BorderLayout.WEST);
        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,
                new Component[]{buttonOK, buttonCancelar}), BorderLayout.EAST);
        JPanel panelTabela = new JPanel(new BorderLayout());
        panelTabela.setBorder(BorderFactory.createTitledBorder("Materiais"));
        table = new JTable(modMat);
        // Column widths follow the header order.
        modMat.setColumnSize(new int[]{60, 0, 30, 60, 35}, table);
        // The model itself receives mouse events from the table header.
        table.getTableHeader().addMouseListener(modMat);
        table.setRowHeight(20);
        // Space flips the selected row's Sel value only when the Sel column is not among the
        // selected columns. Otherwise the key is left to the table. Nothing happens when no row is
        // selected.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int colunas[] = ((JTable) e.getSource()).getSelectedColumns();
                boolean colunaSelecionada = false;
                for (int i = 0; i < colunas.length; i++) {
                    if (colunas[i] == COLUNA_SELECAO) {
                        colunaSelecionada = true;
                        break;
                    }
                }
                if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        Boolean valor = (Boolean) modMat.getValueAt(row, COLUNA_SELECAO);
                        modMat.setValueAt(!valor, row, COLUNA_SELECAO);
                    }
                }
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(600, 200));
        panelTabela.add(scroll, BorderLayout.CENTER);
        JPanel panelFiltros = new JPanel(new GridBagLayout());
        panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
        Dimension d;
        textDescricao.setPreferredSize(d = new Dimension(200, 20));
        textDescricao.setMinimumSize(d);
        itemTipoMaterial.setDados("tipomaterial",
                new String[]{"tpm_codigo", "tpm_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemTipoMaterial.setColunaHint(1);
        itemTipoMaterial.setPreferredSize(d = new Dimension(180, 20));
        itemTipoMaterial.setMinimumSize(d);
        // Filter row, left to right: label, description field, type filter, an empty label, and
        // the Consultar button.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 1, 1, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        panelFiltros.add(new JLabel("Descrição:"), c);
        c.gridx++;
        panelFiltros.add(textDescricao, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelFiltros.add(itemTipoMaterial, c);
        c.gridx++;
        // The empty label takes all the extra width, which pushes Consultar to the right edge.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        panelFiltros.add(new JLabel(""), c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        panelFiltros.add(buttonConsultar, c);
        Container panelPrinc = getContentPane();
        panelPrinc.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        // The filter panel sits on top with no weight; the table and button panels below stretch
        // horizontally.
        panelPrinc.add(panelFiltros, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        panelPrinc.add(panelTabela, c);
        c.gridy++;
        panelPrinc.add(panelBotoes, c);
        Funcoes.montaEnter((JComponent) getContentPane());
        // Starts sorted by description, with the column found by its header name.
        modMat.ordenarColuna(modMat.findColumn("Descrição Material"));
        pack();
        // These are set after pack, so the packed size stands unless it is smaller than 250x200,
        // in which case the window grows to that minimum.
        setPreferredSize(d = new Dimension(250, 200));
        setMinimumSize(d);
        setResizable(false);
        ScreenUtil.centralizar(this);
        // Restores the codes saved on OK. For example, "<tipoMaterial>3, 7</tipoMaterial>" is
        // split on commas into {"3","7"} with each code trimmed, and the type filter is then
        // switched on.
        String param = ParametrosUsuarios.getValor(PARAMETRO_TIPO_MATERIAL_SOLICITACAO_COTACAO);
        if (param != null && !Funcoes.textoVazio(param)) {
            StringTokenizer tokenizer = new StringTokenizer(StringUtil.getValor(param, "tipoMaterial"), ",");
            String itens[] = new String[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                itens[i++] = tokenizer.nextToken().trim();
            }
            itemTipoMaterial.setSelecionados(itens);
            itemTipoMaterial.setSelected(true);
        }
    }

    /**
     * Reuses a single JSpinner, created on first use, for every quantity cell. The value is set
     * only when the cell holds a Double, which is what consultarMateriais stores.
     */
    class SpinnerRenderer implements TableCellRenderer {
        Component comp = null;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            if (column == COLUNA_QUANTIDADE) {
                if (comp == null) {
                    comp = new JSpinner();
                }
                if (value instanceof Double) {
                    ((JSpinner) comp).setValue((Double) value);
                }
            }
            return comp;
        }
    }

    /**
     * One instance serves every quantity cell. It starts at 1.0, the minimum is 0.1, steps are
     * 0.1, and the maximum is Double.MAX_VALUE.
     */
    class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {
        final JSpinner spinner = new JSpinner();

        public SpinnerEditor() {
            spinner.setModel(new SpinnerNumberModel(1d, 0.1d, Double.MAX_VALUE, 0.1));
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Tab or Enter commits the typed text into the spinner's value, so it is not
                    // lost when focus moves.
                    if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                        gravaValorNoCampo();
                    }
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            spinner.setValue(value);
            return spinner;
        }

        @Override
        public boolean isCellEditable(EventObject evt) {
            // Any mouse event with at least one click starts editing, so a single click is enough.
            // Key and other events always start it.
            if (evt instanceof MouseEvent) {
                return ((MouseEvent) evt).getClickCount() >= 1;
            }
            return true;
        }

        /**
         * Commits the typed text before returning the value, so JTable stores what the user typed
         * rather than the spinner's previous value.
         */
        @Override
        public Object getCellEditorValue() {
            gravaValorNoCampo();
            return spinner.getValue();
        }

        /**
         * If commitEdit cannot parse the text, for example letters, the error is shown and the
         * spinner keeps its last valid value.
         */
        private void gravaValorNoCampo() {
            try {
                spinner.commitEdit();
            } catch (ParseException e1) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
            }
        }
    }
}
