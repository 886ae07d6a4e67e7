/*
 * Builds the small Swing panels used as filter inputs. Most put a fixed-size label in grid column
 * 0 and the input stretched across column 1, plus, where present, a non-focusable search button in
 * column 2, all on row 0 through montaConstraints. Panels that wrap a text field override
 * requestFocus so that focusing the panel puts the caret in that field. The many filtroItens
 * overloads fill in defaults (no selectable columns, sort column 0, false flags) and all funnel
 * into the twelve-argument version, which builds and configures a CheckItemFiltro. A separate
 * overload builds a CheckItemFiltroArray from an in-memory array.
 */
package evtevex.util.componentes;

import evtevex.comum.Tipos;
import evtevex.util.CheckItemFiltro;
import evtevex.util.CheckItemFiltroArray;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FiltroFactory {
    /**
     * The text field is a 10-column TTextField of type DATA. Clicking the button hands the field,
     * the button and the panel to Funcoes.mostraData.
     */
    public static JPanel filtroData(String titulo) {
        final TTextField txt = new TTextField(10, TTextField.DATA);
        // With a null title setName is skipped and the field keeps its default name.
        if (titulo != null) {
            txt.setName(titulo);
        }
        // Declared final so the button's listener below can reach it. The override sends focus
        // requests aimed at the panel to the text field instead.
        final JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        // Every factory here gives the label the same 90 by 20 size, so each input starts after a
        // label column of the same width.
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        final JButton button = new JButton();
        // The 20-pixel width is only a floor. Column 1 gets weightx 1 and horizontal fill, so the
        // field widens to whatever space the panel gets.
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        button.setPreferredSize(new Dimension(20, 20));
        button.setMinimumSize(new Dimension(20, 20));
        // Kept out of the focus cycle so Tab goes from the field to the next focusable component
        // instead of stopping on the button.
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txt, button, panel, true);
            }
        });
        Funcoes.imagemPesquisa(button);
        montaConstraints(panel, label, txt, button);
        return panel;
    }

    /**
     * Pairs a three-column integer field with a combo of the three Tipos.tipoIdade values for "A",
     * "M" and "D". selecaoInicial must be -1 or 0 to 2, because JComboBox.setSelectedIndex throws
     * IllegalArgumentException for other values. Unlike the date, number and text filters, the
     * field gets no name.
     */
    public static JPanel filtroIdade(String titulo, int selecaoInicial) {
        final TTextField txt = new TTextField(3, TTextField.INTEIRO);
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        JComboBox jComboBox = new JComboBox(new Object[]{Tipos.tipoIdade("A"), Tipos.tipoIdade("M"), Tipos.tipoIdade("D")});
        jComboBox.setPreferredSize(new Dimension(80, 20));
        jComboBox.setMinimumSize(new Dimension(80, 20));
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        jComboBox.setSelectedIndex(selecaoInicial);
        montaConstraintsCombo(panel, label, txt, jComboBox);
        return panel;
    }

    private static void montaConstraintsCombo(JPanel panel, Component... componentes) {
        GridBagConstraints cons = new GridBagConstraints();
        for (Component componente : componentes) {
            if (componente instanceof JComboBox) {
                cons.gridx = 2;
                cons.gridy = 0;
                cons.fill = GridBagConstraints.NONE;
                cons.anchor = GridBagConstraints.WEST;
                cons.weightx = 0;
                panel.add(componente, cons);
            } else {
                montaConstraints(panel, componentes);
            }
        }
    }

    /**
     * tipoCampo goes straight to TTextField as the field type, like the DATA or INTEIRO constants
     * used elsewhere in this class.
     */
    public static JPanel filtroTextoComPesquisa(String titulo, int qtdeCaracteres, ActionListener actionBotao,
            int tipoCampo) {
        final TTextField txt = new TTextField(qtdeCaracteres, tipoCampo);
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        final JButton button = new JButton();
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        button.setPreferredSize(new Dimension(20, 20));
        button.setMinimumSize(new Dimension(20, 20));
        button.setFocusable(false);
        // With a null actionBotao the button is still laid out but has no listener. The field then
        // gets neither the F2 shortcut nor the focus-lost hook.
        if (actionBotao != null) {
            button.addActionListener(actionBotao);
            txt.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // F2 in the field acts like clicking the button, so the action stays reachable
                    // from the keyboard even though the button cannot take focus.
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        button.doClick();
                    }
                }
            });
            txt.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Each time the field loses focus, its content goes through
                    // Funcoes.processarFuncaoNumeroTubo, with null as the first argument.
                    Funcoes.processarFuncaoNumeroTubo(null, txt);
                }

                @Override
                public void focusGained(FocusEvent e) {
                }
            });
        }
        Funcoes.imagemPesquisa(button);
        montaConstraints(panel, label, txt, button);
        return panel;
    }

    /**
     * Shortest form: no selectable columns, sort column 0, and considerarComoSelect,
     * pesquisaAvancada and executarAoAbrir all false.
     */
    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, null, false);
    }

    /**
     * Gives the same result as the int[] overload of filtroItens with the same arguments.
     * pesquisaAvancada still ends up false.
     */
    public static CheckItemFiltro filtroItensAvancado(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis,
                false);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, boolean considerarComoSelect) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, null,
                considerarComoSelect);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int colunaOrdenacao) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, null, colunaOrdenacao);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int colunaOrdenacao,
            boolean considerarComoSelect) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, null, colunaOrdenacao
                , considerarComoSelect);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis,
                0, false);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis,
            boolean considerarComoSelect) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis,
                0, considerarComoSelect);
    }

    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis, int colunaOrdenacao) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis,
                colunaOrdenacao, false);
    }

    /**
     * Sets pesquisaAvancada and executarAoAbrir to false. Every overload above passes through here
     * before reaching the main version.
     */
    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis, int colunaOrdenacao,
            boolean considerarComoSelect) {
        return filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis,
                colunaOrdenacao, considerarComoSelect, false, false);
    }

    /**
     * The CheckItemFiltro gets "Filtrar" and "Filtrando " plus the title as its second and third
     * arguments, so a title "Cliente" gives "Filtrando Cliente". colunaOrdenacao and
     * pesquisaAvancada go both to the constructor and to setDados. The hint column is set last,
     * after the data.
     */
    public static CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos,
            String[] colunas, int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis, int colunaOrdenacao,
            boolean considerarComoSelect, boolean pesquisaAvancada, boolean executarAoAbrir) {
        CheckItemFiltro itemFiltro = new CheckItemFiltro(titulo, "Filtrar", "Filtrando " + titulo, filtro,
                colunasSelecionaveis, colunaOrdenacao, pesquisaAvancada);
        itemFiltro.setDados(tabela, campos, colunas, tamanhoColunas, colunaOrdenacao, considerarComoSelect,
                pesquisaAvancada, executarAoAbrir);
        itemFiltro.setColunaHint(colunaHint);
        return itemFiltro;
    }

    /**
     * Array-backed variant: the rows come from arrayDados instead of a tabela name, and the hint
     * column is fixed at 0.
     */
    public static CheckItemFiltroArray filtroItens(String titulo, String[] arrayDados, String[] campos) {
        CheckItemFiltroArray itemFiltro = new CheckItemFiltroArray(titulo, "Filtrar", "Filtrando " + titulo);
        itemFiltro.setDados(arrayDados, campos);
        itemFiltro.setColunaHint(0);
        return itemFiltro;
    }

    /**
     * selecaoInicial must be -1 or a valid index into itens. JComboBox.setSelectedIndex throws
     * IllegalArgumentException otherwise, including for 0 when itens is empty. This panel has no
     * requestFocus override, so focusing the panel does not reach the combo.
     */
    public static JPanel filtroCombo(String titulo, int selecaoInicial, Object... itens) {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        JComboBox combo = new JComboBox(itens);
        if (titulo != null) {
            combo.setName(titulo);
        }
        // 50 pixels is only the minimum width. The combo stretches across column 1 like the text
        // fields.
        combo.setPreferredSize(new Dimension(50, 20));
        combo.setMinimumSize(new Dimension(50, 20));
        combo.setSelectedIndex(selecaoInicial);
        montaConstraints(panel, label, combo);
        return panel;
    }

    /**
     * Same layout as filtroCombo, but uses a SteppedComboBox whose popup width is set through
     * setPopupWidth independently of the 50-pixel field. The combo gets no name.
     */
    public static JPanel filtroComboPopupWidth(String titulo, int selecaoInicial, int tamanhoPopup, Object... itens) {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        SteppedComboBox combo = new SteppedComboBox(itens);
        combo.setPreferredSize(new Dimension(50, 20));
        combo.setMinimumSize(new Dimension(50, 20));
        combo.setPopupWidth(tamanhoPopup);
        // With no items the selection step is skipped, so an empty item list never reaches
        // setSelectedIndex.
        if (itens.length > 0) {
            combo.setSelectedIndex(selecaoInicial);
        }
        montaConstraints(panel, label, combo);
        return panel;
    }

    /**
     * Integer-only field of qtdeCaracteres columns, named after the title when a title is given.
     */
    public static JPanel filtroNumero(String titulo, int qtdeCaracteres) {
        final TTextField txt = new TTextField(qtdeCaracteres, TTextField.INTEIRO);
        if (titulo != null) {
            txt.setName(titulo);
        }
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        montaConstraints(panel, label, txt);
        return panel;
    }

    /**
     * Uses the one-argument TTextField constructor, so no field type is passed.
     */
    public static JPanel filtroTexto(String titulo, int qtdeCaracteres) {
        final TTextField txt = new TTextField(qtdeCaracteres);
        if (titulo != null) {
            txt.setName(titulo);
        }
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        montaConstraints(panel, label, txt);
        return panel;
    }

    /**
     * Five-column field of type TTextField.HORA. Unlike the date, number and text fields, it is
     * not named.
     */
    public static JPanel filtroHora(String titulo) {
        final TTextField txt = new TTextField(5, TTextField.HORA);
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        montaConstraints(panel, label, txt);
        return panel;
    }

    /**
     * Same as the three-argument version with a height of 20 pixels.
     */
    public static JPanel filtroCheck(String titulo, boolean selecionado) {
        return filtroCheck(titulo, selecionado, 20);
    }

    /**
     * The check box carries the title itself, so there is no label column. It sits alone in cell
     * (0,0) and takes the whole width through weightx 1 and horizontal fill. altura sets both its
     * preferred and minimum height.
     */
    public static JPanel filtroCheck(String titulo, boolean selecionado, int altura) {
        JPanel panel = new JPanel(new GridBagLayout());
        JCheckBox check = ComponenteFactory.novoJCheckBox(titulo, null);
        if (titulo != null) {
            check.setName(titulo);
        }
        check.setSelected(selecionado);
        check.setPreferredSize(new Dimension(20, altura));
        check.setMinimumSize(new Dimension(20, altura));
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        cons.weightx = 1;
        panel.add(check, cons);
        return panel;
    }

    /**
     * Places each component by its type, not by argument order: a JLabel goes in column 0, a
     * JButton in column 2 and anything else in column 1, always on row 0. Only column 1 has
     * weightx 1, so extra width goes to the input. One GridBagConstraints can be reused across
     * adds because GridBagLayout copies the constraints when a component is added. Two components
     * that are neither labels nor buttons would both land in cell (1,0).
     */
    private static void montaConstraints(JPanel panel, Component... componentes) {
        GridBagConstraints cons = new GridBagConstraints();
        for (Component componente : componentes) {
            if (componente instanceof JLabel) {
                cons.gridx = 0;
                cons.gridy = 0;
                cons.fill = GridBagConstraints.NONE;
                cons.anchor = GridBagConstraints.WEST;
                cons.weightx = 0f;
                panel.add(componente, cons);
            } else if (componente instanceof JButton) {
                cons.gridx = 2;
                cons.gridy = 0;
                cons.fill = GridBagConstraints.NONE;
                cons.anchor = GridBagConstraints.WEST;
                cons.weightx = 0;
                panel.add(componente, cons);
            } else {
                // anchor is not set here, so this component keeps the anchor left by the previous
                // one: WEST after a label, or the CENTER default when it comes first.
                cons.gridy = 0;
                cons.gridx = 1;
                cons.fill = GridBagConstraints.HORIZONTAL;
                cons.weightx = 1;
                panel.add(componente, cons);
            }
        }
    }

    /**
     * Decimal field of qtdeCaracteres columns, laid out like filtroNumero but without a name.
     */
    public static JPanel filtroDecimal(String titulo, int qtdeCaracteres) {
        final TTextField txt = new TTextField(qtdeCaracteres, TTextField.DECIMAL);
        JPanel panel = new JPanel(new GridBagLayout()) {
            @Override
            public void requestFocus() {
                txt.requestFocus();
            }
        };
        JLabel label = ComponenteFactory.novoJLabel(titulo, '\0', new Dimension(90, 20), new Dimension(90, 20),
                2, null, null);
        txt.setPreferredSize(new Dimension(20, 20));
        txt.setMinimumSize(new Dimension(20, 20));
        montaConstraints(panel, label, txt);
        return panel;
    }
}
