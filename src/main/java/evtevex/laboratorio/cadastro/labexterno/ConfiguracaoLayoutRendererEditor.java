/*
 * Shows a "Modelo" button inside a table cell; clicking it opens a popup menu whose items ask
 * RelacionamentoLabExterno to configure or copy the report model for a row. One instance serves as
 * both renderer and editor, so it returns itself for every cell and records in selectedRow the row
 * of the latest call, which the menu actions pass on. The editor methods keep no state and fire no
 * events. isPopupShow tracks whether the menu is open, so a second button click only clears the
 * flag.
 */
package evtevex.laboratorio.cadastro.labexterno;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class ConfiguracaoLayoutRendererEditor extends JLabel implements TableCellRenderer, TableCellEditor {

    /**
     * Starts at -1 and afterwards holds the row of the most recent renderer or editor call,
     * because the same component is reused for every row.
     */
    private int selectedRow = -1;
    private int selectedColumn;
    private RelacionamentoLabExterno relacionamentoLabExterno;
    private JPopupMenu menu = null;
    private JMenuItem itemNovoAlterar = new JMenuItem("Novo/Alterar");
    private JMenuItem itemCopiar = new JMenuItem("Copiar modelo");
    private boolean isPopupShow = false;
    int coluna_selecao = -1;
    int coluna_layout = -1;
    int coluna_bloqueado = -1;

    public ConfiguracaoLayoutRendererEditor(final RelacionamentoLabExterno relacionamentoLabExterno) {
        super();
        setOpaque(true);

        this.relacionamentoLabExterno = relacionamentoLabExterno;

        menu = new JPopupMenu();
        menu.add(itemNovoAlterar);
        menu.add(itemCopiar);
        itemNovoAlterar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                relacionamentoLabExterno.configurarLaudo(selectedRow);

            }
        });

        itemCopiar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                relacionamentoLabExterno.copiaLaudo(selectedRow);

            }
        });

        // Focus changes on the menu keep isPopupShow in step when the menu opens or closes without
        // a button click.
        menu.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                isPopupShow = false;

            }

            public void focusGained(FocusEvent e) {
                isPopupShow = true;
            }
        });

        final JButton buttonConfiguracao = new JButton("Modelo");
        buttonConfiguracao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!isPopupShow) {
                    Dimension dim = buttonConfiguracao.getPreferredSize();
                    // Places the menu in the button's parent at the button's x offset, three
                    // pixels above the button's preferred height, so it drops from near the
                    // button's lower edge.
                    menu.show(buttonConfiguracao.getParent(), buttonConfiguracao.getX(), dim.height - 3);
                    isPopupShow = true;
                } else {
                    isPopupShow = false;
                }

            }
        });

        setLayout(new BorderLayout());
        buttonConfiguracao.setMargin(new Insets(0, 0, 0, 0));
        add(buttonConfiguracao, BorderLayout.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        selectedRow = row;

        return this;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        selectedRow = row;

        return this;
    }

    /**
     * Listeners are not stored, so this editor never sends editing-stopped or editing-canceled
     * events to the table.
     */
    public void addCellEditorListener(CellEditorListener listener) {
    }

    @Deprecated
    public void cancelCellEditing() {
    }

    @Deprecated
    public Object getCellEditorValue() {
        return null;
    }

    public boolean isCellEditable(EventObject event) {
        return true;
    }

    @Deprecated
    public void removeCellEditorListener(CellEditorListener listener) {
    }

    public boolean shouldSelectCell(EventObject event) {
        return true;
    }

    public boolean stopCellEditing() {
        return true;
    }
}
