/*
 * Static factory methods that build Swing components with commonly used options already applied.
 * Each component type has one fullest overload; the shorter overloads pass fixed defaults into it,
 * such as a zero mnemonic, null sizes, an enabled state or left alignment. The fullest overloads
 * apply a setting only when its argument is non-null and leave the Swing default otherwise. The
 * class keeps no state of its own. The file chooser methods read and write the shared
 * Variaveis.ultimoDiretorioDialogo, so every chooser opens in the directory of the last approved
 * selection.
 */
package evtevex.util.componentes;

import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.StyledDocument;

/**
 * All members are static and no instance is needed. Callers pick the overload whose parameter list
 * matches the options they want to set.
 */
public class ComponenteFactory {

    /**
     * Produces a ComponenteTextPane with its own default document and no explicit font.
     */
    public static JTextPane novoJTextPane() {
        return novoJTextPane(null, null);
    }

    public static JTextPane novoJTextPane(StyledDocument doc) {
        return novoJTextPane(doc, null);
    }

    /**
     * A null doc selects the no-argument ComponenteTextPane constructor, and a null fonte keeps
     * the font the look and feel assigns.
     */
    public static JTextPane novoJTextPane(StyledDocument doc, Font fonte) {
        JTextPane text = doc == null ? new ComponenteTextPane() : (new ComponenteTextPane(doc));
        if (fonte != null) {
            text.setFont(fonte);
        }
        return text;
    }

    /**
     * Column widths are applied only when colunas has exactly as many entries as the table has
     * columns after the model is set; any other length sets no widths at all. For example, a
     * 3-column model with colunas {60, 0, 120} pins column 0 at 60 px, leaves column 1 free and
     * pins column 2 at 120 px. A null modelo keeps JTable's empty default model with no columns,
     * so only an empty colunas array matches it.
     */
    public static JTable novoJTable(TableModel modelo, ListSelectionListener listener, TableCellRenderer renderer, int... colunas) {
        JTable tab = new JTable();
        if (modelo != null) {
            tab.setModel(modelo);
        }
        // Ao passar a quantidade correta de colunas como parametro, define a largura de cada uma.
        if (tab.getColumnCount() == colunas.length) {
            TableColumnModel colModel = tab.getColumnModel();
            for (int i = 0; i < colunas.length; i++) {
                // A zero or negative entry skips that column, so it keeps its default width and
                // can still be resized.
                if (colunas[i] > 0) {
                    // Setting the minimum and the maximum to the same value fixes the column at
                    // that width, so neither the user nor auto-resizing can change it.
                    colModel.getColumn(i).setMinWidth(colunas[i]);
                    colModel.getColumn(i).setMaxWidth(colunas[i]);
                }
            }
        }
        if (listener != null) {
            // The listener is registered on the row selection model, so it reacts to row selection
            // changes, not to column selection.
            tab.getSelectionModel().addListSelectionListener(listener);
        }
        if (renderer != null) {
            // The renderer is registered for Object.class, which is used by columns whose class
            // resolves to Object. Columns that report a class with its own default renderer, such
            // as Number or Boolean, keep that renderer.
            tab.setDefaultRenderer(Object.class, renderer);
        }

        // Blocking header drag keeps view column indices equal to model indices, so the widths set
        // by index above stay on the intended columns.
        tab.getTableHeader().setReorderingAllowed(false);
        // Width changes are absorbed by the last column only, which leaves the pinned widths of
        // the earlier columns untouched.
        tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        return tab;
    }

    public static JTable novoJTable(TableModel modelo, ListSelectionListener listener, int... colunas) {
        return novoJTable(modelo, listener, null, colunas);
    }

    public static JTable novoJTable(TableModel modelo, int... colunas) {
        return novoJTable(modelo, null, null, colunas);
    }

    public static JTable novoJTable(TableModel modelo) {
        // The empty array matches only a model with no columns, so in practice no widths are set.
        return novoJTable(modelo, null, null, new int[0]);
    }

    /**
     * A mnemonic of (char) 0 means no keyboard shortcut. The size argument applies only until a
     * layout manager lays the button out, while preferredSize is the value layouts read.
     */
    public static JRadioButton novoJRadioButton(String text, char mnemonic, ActionListener listener, Dimension size, Dimension preferredSize) {
        JRadioButton button = new JRadioButton();
        if (text != null) {
            button.setText(text);
        }
        button.setMnemonic(mnemonic);
        if (listener != null) {
            button.addActionListener(listener);
        }
        if (size != null) {
            button.setSize(size);
        }
        if (preferredSize != null) {
            button.setPreferredSize(preferredSize);
        }
        return button;
    }

    public static JRadioButton novoJRadioButton(String text, ActionListener listener) {
        // Plain radio button with no mnemonic and no size settings.
        return novoJRadioButton(text, (char) 0, listener, null, null);
    }

    public static JButton novoJButton(String text, char mnemonic, ActionListener listener, Dimension size, Dimension preferredSize, boolean enabled, int horizAlin) {
        // Same as the fullest overload, with "" passed as the tooltip.
        return novoJButton(text, mnemonic, listener, size, preferredSize, enabled, horizAlin, "");
    }

    /**
     * Fullest button builder; the other novoJButton overloads end here.
     */
    public static JButton novoJButton(String text, char mnemonic, ActionListener listener, Dimension size, Dimension preferredSize, boolean enabled, int horizAlin, String toolTip) {
        JButton button = new JButton();
        if (text != null) {
            button.setText(text);
        }
        button.setMnemonic(mnemonic);
        if (listener != null) {
            button.addActionListener(listener);
        }
        if (size != null) {
            button.setSize(size);
        }
        if (preferredSize != null) {
            button.setPreferredSize(preferredSize);
        }
        button.setHorizontalAlignment(horizAlin);
        button.setEnabled(enabled);

        // The null check runs first, so Funcoes.textoVazio is only given an actual string.
        if (toolTip != null && !Funcoes.textoVazio(toolTip)) {
            button.setToolTipText(toolTip);
        }

        // Only the left and right insets change to 7 px, while top and bottom keep the values the
        // look and feel supplied. setMargin is then called so the button applies the new insets.
        Insets margin = button.getMargin();
        margin.left = 7;
        margin.right = 7;
        button.setMargin(margin);

        return button;
    }

    public static JButton novoJButton(String text, char mnemonic, ActionListener listener, Dimension size, Dimension preferredSize, boolean enabled) {
        // Centered text and no tooltip.
        return novoJButton(text, mnemonic, listener, size, preferredSize, enabled, JButton.CENTER, null);
    }

    public static JButton novoJButton(String text, char mnemonic, ActionListener listener, Dimension size, Dimension preferredSize) {
        return novoJButton(text, mnemonic, listener, size, preferredSize, true);
    }

    public static JButton novoJButton(String text, char mnemonico, ActionListener listener) {
        // Enabled button with no explicit size.
        return novoJButton(text, mnemonico, listener, null, null, true);
    }

    public static JButton novoJButton(String text, ActionListener listener, String toolTip) {
        // Text button without a mnemonic but with a tooltip, through the fullest overload.
        return novoJButton(text, (char) 0, listener, null, null, true, JButton.CENTER, toolTip);
    }

    public static JButton novoJButton(String text, ActionListener listener) {
        return novoJButton(text, (char) 0, listener, null, null, true);
    }

    public static JButton novoJButton(String text, ActionListener listener, Icon icone) {
        // Unlike the icon overload further down, the icon is set without a null check, so passing
        // null leaves the button with no icon.
        JButton novoJButton = novoJButton(text, (char) 0, listener, null, null, true);
        novoJButton.setIcon(icone);
        return novoJButton;
    }

    public static JButton novoJButton(String text, ActionListener listener, Dimension size, Dimension preferredSize) {
        return novoJButton(text, (char) 0, listener, size, preferredSize, true);
    }

    public static JButton novoJButton(ActionListener listener, Dimension size, Dimension preferredSize, boolean imagemPesquisa) {
        return novoJButton(listener, size, preferredSize, imagemPesquisa, true);
    }

    public static JButton novoJButton(ActionListener listener, boolean imagemPesquisa) {
        return novoJButton(listener, null, null, imagemPesquisa, true);
    }

    /**
     * Builds a button with no text. When imagemPesquisa is true, Funcoes.imagemPesquisa is applied
     * to it and it is taken out of focus traversal, so Tab skips it.
     */
    public static JButton novoJButton(ActionListener listener, Dimension size, Dimension preferredSize, boolean imagemPesquisa, boolean enabled) {
        JButton button = novoJButton(null, (char) 0, listener, size, preferredSize, enabled);
        if (imagemPesquisa) {
            Funcoes.imagemPesquisa(button);
            button.setFocusable(false);
        }

        return button;
    }

    /**
     * Icon-only button; a null icone leaves it without an image.
     */
    public static JButton novoJButton(ActionListener listener, Dimension size, Dimension preferredSize, Icon icone, boolean enabled) {
        JButton button = novoJButton(null, (char) 0, listener, size, preferredSize, enabled);
        if (icone != null) {
            button.setIcon(icone);
        }
        return button;
    }

    /**
     * Builds on the icon overload. The rollover icon shows while the pointer is over the button,
     * and the disabled icon shows while enabled is false; each is set only when given.
     */
    public static JButton novoJButton(ActionListener listener, Dimension size, Dimension preferredSize, Icon icone, Icon rolloverIcon, Icon disabledIcon, boolean enabled) {
        JButton button = novoJButton(listener, size, preferredSize, icone, enabled);

        if (rolloverIcon != null) {
            button.setRolloverIcon(rolloverIcon);
        }
        if (disabledIcon != null) {
            button.setDisabledIcon(disabledIcon);
        }

        return button;
    }

    public static JLabel novoJLabel(String text, Dimension preferredSize) {
        // The label overloads funnel into the seven-argument version, defaulting to left
        // alignment, no minimum size, no border and no associated component.
        return novoJLabel(text, (char) 0, preferredSize, null, JLabel.LEFT, null, null);
    }

    public static JLabel novoJLabel(String text, char mnemonico, Dimension preferredSize, Component labelFor) {
        return novoJLabel(text, mnemonico, preferredSize, null, JLabel.LEFT, null, labelFor);
    }

    public static JLabel novoJLabel(String text, Dimension preferredSize, int horizontalAlignment) {
        return novoJLabel(text, (char) 0, preferredSize, null, horizontalAlignment, null, null);
    }

    public static JLabel novoJLabel(String text, Dimension preferredSize, Border border) {
        return novoJLabel(text, (char) 0, preferredSize, null, JLabel.LEFT, border, null);
    }

    public static JLabel novoJLabel(String text, char mnemonico, Component labelFor) {
        return novoJLabel(text, mnemonico, null, null, JLabel.LEFT, null, labelFor);
    }

    public static JLabel novoJLabel(String text, char mnemonico, Dimension preferredSize, Border border, Component labelFor) {
        return novoJLabel(text, mnemonico, preferredSize, null, JLabel.LEFT, border, labelFor);
    }

    public static JLabel novoJLabel(String text, char mnemonico, Dimension preferredSize, int horizontalAlignment, Border border, Component labelFor) {
        return novoJLabel(text, mnemonico, preferredSize, null, horizontalAlignment, border, labelFor);
    }

    /**
     * The JLabel constructor rejects alignment values that are not among the SwingConstants it
     * accepts. When labelFor is set, pressing the displayed mnemonic moves focus to that
     * component.
     */
    public static JLabel novoJLabel(String text, char mnemonico, Dimension preferredSize, Dimension minimumSize, int horizontalAlignment, Border border, Component labelFor) {
        JLabel label = new JLabel(text, horizontalAlignment);
        label.setDisplayedMnemonic(mnemonico);
        if (preferredSize != null) {
            label.setPreferredSize(preferredSize);
        }
        if (minimumSize != null) {
            label.setMinimumSize(minimumSize);
        }
        if (border != null) {
            label.setBorder(border);
        }
        if (labelFor != null) {
            label.setLabelFor(labelFor);
        }

        return label;
    }

    /**
     * A null layout gives JPanel its default FlowLayout. Size and border are optional.
     */
    public static JPanel novoJPanel(LayoutManager layout, Dimension preferredSize, Border border) {
        JPanel panel;

        if (layout != null) {
            panel = new JPanel(layout);
        } else {
            panel = new JPanel();
        }

        if (preferredSize != null) {
            panel.setPreferredSize(preferredSize);
        }

        if (border != null) {
            panel.setBorder(border);
        }

        return panel;
    }

    public static JPanel novoJPanel(LayoutManager layout, Border border) {
        return novoJPanel(layout, null, border);
    }

    public static JPanel novoJPanel(Dimension preferredSize) {
        return novoJPanel(null, preferredSize, null);
    }

    public static JPanel novoJPanelFlowLayout(int alin, Component... comps) {
        // Uses 3 px horizontal and vertical gaps.
        return novoJPanelFlowLayout(alin, 3, 3, comps);
    }

    /**
     * alin is a FlowLayout alignment constant such as FlowLayout.LEFT. Components are added in
     * array order, and an empty array yields an empty panel.
     */
    public static JPanel novoJPanelFlowLayout(int alin, int hgap, int vgap, Component... comps) {
        JPanel panel = new JPanel(new FlowLayout(alin, hgap, vgap));

        for (Component c : comps) {
            panel.add(c);
        }

        return panel;
    }

    public static JPanel novoJPanelBorderLayout(String titulo, Component center) {
        // Only the center region is filled. A null titulo means the panel gets no border.
        return novoJPanelBorderLayout(titulo, center, null, null, null, null);
    }

    public static JPanel novoJPanelBorderLayout(Component center, Component north, Component south, Component east, Component west) {
        // The cast chooses the Border overload over the String one, since a bare null would match
        // both.
        return novoJPanelBorderLayout((Border) null, center, north, south, east, west);
    }

    public static JPanel novoJPanelBorderLayout(String titulo, Component center, Component north, Component south, Component east, Component west) {
        // A non-null titulo is wrapped in the look and feel's default titled border.
        return novoJPanelBorderLayout(titulo == null ? null : BorderFactory.createTitledBorder(titulo), center, north, south, east, west);
    }

    /**
     * Each BorderLayout region is filled only when its component is non-null; the others stay
     * empty and take no space.
     */
    public static JPanel novoJPanelBorderLayout(Border border, Component center, Component north, Component south, Component east, Component west) {
        JPanel panel = new JPanel(new BorderLayout());
        if (border != null) {
            panel.setBorder(border);
        }
        if (center != null) {
            panel.add(center, BorderLayout.CENTER);
        }
        if (north != null) {
            panel.add(north, BorderLayout.NORTH);
        }
        if (south != null) {
            panel.add(south, BorderLayout.SOUTH);
        }
        if (east != null) {
            panel.add(east, BorderLayout.EAST);
        }
        if (west != null) {
            panel.add(west, BorderLayout.WEST);
        }

        return panel;
    }

    public static JCheckBox novoJCheckBox(String texto, char mnemonic) {
        // Enabled checkbox with no listener, size or tooltip.
        return novoJCheckBox(texto, mnemonic, null, null, true);
    }

    public static JCheckBox novoJCheckBox(String texto, char mnemonic, ActionListener action) {
        return novoJCheckBox(texto, mnemonic, action, null, true);
    }

    public static JCheckBox novoJCheckBox(String texto, char mnemonic, ActionListener action, Dimension preferredSize, boolean enabled) {
        return novoJCheckBox(texto, mnemonic, action, preferredSize, enabled, null);
    }

    public static JCheckBox novoJCheckBox(String texto, char mnemonic, ActionListener action, String toolTip) {
        return novoJCheckBox(texto, mnemonic, action, null, true, toolTip);
    }

    /**
     * The tooltip is set whenever it is non-null, with no blank-text check, unlike the button
     * builder.
     */
    public static JCheckBox novoJCheckBox(String texto, char mnemonic, ActionListener action, Dimension preferredSize, boolean enabled, String toolTip) {
        JCheckBox check = new JCheckBox(texto);
        check.setMnemonic(mnemonic);

        if (action != null) {
            check.addActionListener(action);
        }
        if (preferredSize != null) {
            check.setPreferredSize(preferredSize);
        }
        check.setEnabled(enabled);
        if (toolTip != null) {
            check.setToolTipText(toolTip);
        }

        return check;
    }

    /**
     * Sets no mnemonic, so the checkbox keeps the JCheckBox default.
     */
    public static JCheckBox novoJCheckBox(String texto, ActionListener action) {
        JCheckBox check = new JCheckBox(texto);
        if (action != null) {
            check.addActionListener(action);
        }

        return check;
    }

    /**
     * With a null pai the menu is returned unattached. Otherwise it is appended to pai, for
     * example a menu bar or another menu.
     */
    public static JMenu novoJMenu(JComponent pai, String texto, char mnemonic) {
        JMenu menu = new JMenu(texto);
        menu.setMnemonic(mnemonic);

        if (pai != null) {
            pai.add(menu);
        }

        return menu;
    }

    public static JMenuItem novoJMenuItem(JComponent pai, String texto, char mnemonic, ActionListener action) {
        // The char mnemonic is widened to the int key code that this JMenuItem constructor takes.
        JMenuItem item = new JMenuItem(texto, mnemonic);
        if (action != null) {
            item.addActionListener(action);
        }
        if (pai != null) {
            pai.add(item);
        }

        return item;
    }

    public static JMenuItem novoJMenuItem(JComponent pai, String texto, ActionListener action) {
        // No mnemonic; attached to pai when pai is given.
        return novoJMenuItem(pai, texto, (char) 0, action);
    }

    public static JMenuItem novoJMenuItem(String texto, char mnemonic, ActionListener action) {
        return novoJMenuItem(null, texto, mnemonic, action);
    }

    public static JMenuItem novoJMenuItem(String texto, ActionListener action) {
        return novoJMenuItem(null, texto, (char) 0, action);
    }

    public static JProgressBar novoJProgressBar(String texto) {
        // The bar is visible by default.
        return novoJProgressBar(texto, true);
    }

    public static JProgressBar novoJProgressBar(String texto, boolean visible) {

        // setValue is overridden so that every value change rebuilds the painted text through
        // StringUtil.getStringProgresso, using the fixed texto and the bar's current state.
        // Changing only the maximum does not rebuild the text; callers must set the maximum before
        // the values they report.
        JProgressBar progress = new JProgressBar() {
            @Override
            public void setValue(int value) {
                super.setValue(value);
                setString(StringUtil.getStringProgresso(texto, this));
            }
        };
        progress.setVisible(visible);
        // setValue(0) runs the override, and setString("") afterwards replaces whatever text it
        // produced, so the bar starts blank until the caller's first setValue.
        progress.setValue(0);
        progress.setMaximum(0);
        progress.setString("");
        // Without this the string set by the override would not be drawn.
        progress.setStringPainted(true);

        return progress;
    }

    public static JComboBox novoJComboBox(Dimension preferredSize) {
        return novoJComboBox(null, null, false, preferredSize);
    }

    public static JComboBox novoJComboBox(Object[] itens, ActionListener action, Dimension preferredSize) {
        return novoJComboBox(itens, action, false, preferredSize);
    }

    /**
     * A null itens keeps the empty default model. When tratarActionListener is true, the listener
     * is handed to AcaoComboBox.configurar instead of being registered directly on the combo.
     */
    public static JComboBox novoJComboBox(Object[] itens, ActionListener action, boolean tratarActionListener, Dimension preferredSize) {
        JComboBox combo = new JComboBox<>();

        if (itens != null) {
            combo.setModel(new DefaultComboBoxModel(itens));
        }

        if (action != null) {
            if (tratarActionListener) {
                AcaoComboBox.configurar(combo, action);
            } else {
                combo.addActionListener(action);
            }
        }

        if (preferredSize != null) {
            combo.setPreferredSize(preferredSize);
        }

        return combo;
    }

    /**
     * The combo box is fixed at 50x20 px, while its popup list is tamanhoPopup wide, so long items
     * stay readable in the drop-down. itens must not be null because its length is read.
     * selecaoInicial is applied only when there are items and should be a valid index into itens.
     */
    public static JComboBox novoJcomboBoxPopup(Object[] itens, int tamanhoPopup, int selecaoInicial) {
        SteppedComboBox combo = new SteppedComboBox(itens);
        combo.setPreferredSize(new Dimension(50, 20));
        combo.setMinimumSize(new Dimension(50, 20));
        combo.setPopupWidth(tamanhoPopup);
        if (itens.length > 0) {
            combo.setSelectedIndex(selecaoInicial);
        }
        return combo;
    }

    public static JComboBox novoJComboBox(Object[] itens, Dimension preferredSize) {
        return novoJComboBox(itens, null, false, preferredSize);
    }

    public static JComboBox novoJComboBox(Object[] itens) {
        return novoJComboBox(itens, null, false, null);
    }

    public static JComboBox novoJComboBox(ActionListener action) {
        return novoJComboBox(null, action, false, null);
    }

    public static JComboBox novoJComboBox(ActionListener action, boolean tratarActionListener) {
        return novoJComboBox(null, action, tratarActionListener, null);
    }

    /**
     * With a model and itens, the items are appended to that model after any elements it already
     * holds. With itens but no model, setListData gives the list a new model built from the array.
     */
    public static JList novoJList(DefaultListModel model, ListSelectionListener selection, Object[] itens, Dimension preferredSize) {
        JList list = new JList();

        if (model != null) {
            list.setModel(model);
        }
        if (itens != null) {
            if (model != null) {
                for (Object item : itens) {
                    model.addElement(item);
                }
            } else {
                // setListData replaces whatever model the list had.
                list.setListData(itens);
            }
        }
        if (selection != null) {
            list.addListSelectionListener(selection);
        }
        if (preferredSize != null) {
            list.setPreferredSize(preferredSize);
        }

        return list;
    }

    public static JList novoJList(Object[] itens) {
        return novoJList(null, null, itens, null);
    }

    public static JList novoJList() {
        return novoJList(null, null, null, null);
    }

    public static JToolBar novoJToolBar(Color background, Dimension preferredSize, boolean borderPainted, boolean floatable, boolean rollover) {
        JToolBar toolBar = new JToolBar();
        // The background is set even when null. In Swing, a null background makes the component
        // use its parent's background.
        toolBar.setBackground(background);
        if (preferredSize != null) {
            toolBar.setPreferredSize(preferredSize);
        }
        toolBar.setBorderPainted(borderPainted);
        toolBar.setFloatable(floatable);
        toolBar.setRollover(rollover);

        return toolBar;
    }

    /**
     * Lowered etched line with the text as its title.
     */
    public static TitledBorder novoTitledEtchedBorder(String texto) {
        return new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), texto);
    }

    public static JFileChooser novoJFileChooser() {
        return novoJFileChooser(null);
    }

    /**
     * Opens in the directory remembered from the last approved chooser. When none is stored, null
     * is passed, so JFileChooser starts in the user's default directory.
     */
    public static JFileChooser novoJFileChooser(String titulo) {
        return novoJFileChooser(titulo, Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null);
    }

    public static JFileChooser novoJFileChooser(String titulo, String ultimoDiretorio) {
        return novoJFileChooser(titulo, ultimoDiretorio, null);
    }

    /**
     * The listener runs when the user approves or cancels. On approval it stores the current
     * directory in Variaveis.ultimoDiretorioDialogo for the next chooser. On cancel it shows
     * msgCancelamento as a warning with no parent window, but only when Funcoes.textoVazio does
     * not reject the message.
     */
    public static JFileChooser novoJFileChooser(String titulo, String ultimoDiretorio, String msgCancelamento) {
        final JFileChooser chooser = new JFileChooser(ultimoDiretorio);
        if (titulo != null) {
            chooser.setDialogTitle(titulo);
        }

        chooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The == comparison matches the JFileChooser constants themselves, which are the
                // command strings the chooser sends with these actions.
                if (e.getActionCommand() == JFileChooser.APPROVE_SELECTION) {
                    Variaveis.ultimoDiretorioDialogo = chooser.getCurrentDirectory();
                } else if (e.getActionCommand() == JFileChooser.CANCEL_SELECTION && !Funcoes.textoVazio(msgCancelamento)) {
                    Funcoes.mensagem(null, msgCancelamento, JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        return chooser;
    }

    /**
     * Extensions are given without the dot and matched case-insensitively. For example, with "CSV"
     * and "txt", the list holds csv and txt. "Dados.Final.Csv" is split at its last dot, and "Csv"
     * lower-cased is "csv", so the file is accepted. "README" has no dot and is rejected. An
     * argument like ".csv" never matches, because the compared text starts after the dot.
     */
    public static FileFilter novoFileFilter(final String descricao, String... extensoes) {
        final ArrayList<String> ext = new ArrayList();

        for (String s : extensoes) {
            ext.add(s.toLowerCase());
        }

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories always pass so the user can still navigate into them.
                if (f.isDirectory()) {
                    return true;
                }
                String tmp = f.getName();
                int pos = tmp.lastIndexOf('.');
                if (pos > -1) { // Se foi localizado o "ponto".
                    return (ext.contains(tmp.substring(pos + 1, tmp.length()).toLowerCase()));
                }

                return false;
            }

            @Override
            public String getDescription() {
                // Text shown in the chooser's file type selector.
                return descricao;
            }
        };

        return filter;
    }

    /**
     * Creates the TTextField from qtdeCaracteres and tipo, then applies each optional setting only
     * when it is non-null. The action listener is added after the mask.
     */
    public static TTextField novoTTextField(int qtdeCaracteres, int tipo, Dimension preferredSize, Dimension minimumSize, String toolTipText, String maskDecimal, ActionListener action) {
        TTextField txt = new TTextField(qtdeCaracteres, tipo);

        if (preferredSize != null) {
            txt.setPreferredSize(preferredSize);
        }
        if (minimumSize != null) {
            txt.setMinimumSize(minimumSize);
        }
        if (toolTipText != null) {
            txt.setToolTipText(toolTipText);
        }
        if (maskDecimal != null) {
            txt.setMaskDecimal(maskDecimal);
        }
        if (action != null) {
            txt.addActionListener(action);
        }

        return txt;
    }

    public static TTextField novoTTextField(int qtdeCaracteres, int tipo) {
        // No size, tooltip, mask or listener.
        return novoTTextField(qtdeCaracteres, tipo, null, null, null, null, null);
    }

    public static TTextField novoTTextField(int qtdeCaracteres, int tipo, String toolTipText, String maskDecimal) {
        // Tooltip and decimal mask only; either may be null to skip it.
        return novoTTextField(qtdeCaracteres, tipo, null, null, toolTipText, maskDecimal, null);
    }

    public static TTextField novoTTextField(int qtdeCaracteres, int tipo, String toolTipText) {
        return novoTTextField(qtdeCaracteres, tipo, null, null, toolTipText, null, null);
    }

    public static TTextField novoTTextField(int qtdeCaracteres, int tipo, ActionListener action) {
        // Only the action listener is attached.
        return novoTTextField(qtdeCaracteres, tipo, null, null, null, null, action);
    }
}
