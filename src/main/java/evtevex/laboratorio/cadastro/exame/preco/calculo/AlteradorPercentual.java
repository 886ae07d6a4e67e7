/*
 * Builds a modal dialog that collects a percentage plus two options, rounding cents and limiting
 * the change to selected exams. The components are created by field initializers, which run before
 * the constructor body, so criarTela can lay them out immediately. A caller adds OK listeners and
 * calls abrir, which blocks until OK or Cancel hides the dialog. It then reads the choices through
 * getPercentual, arredondarCentavos and apenasSelecionados.
 */
package evtevex.laboratorio.cadastro.exame.preco.calculo;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Tela onde o usuário entra com o percentual e com as opções de arredondamento e seleção.
 */
public class AlteradorPercentual {
    private JDialog tela;
    private JLabel labelPercentual = criarLabel("Percentual:", 140, 20);
    private JTextField fieldPercentual = criarField(130, 22);
    private JCheckBox checkBoxArredondarCentavos = criarCheckBox("Arredondar centavos ao calcular percentual", false, 335, 22);
    private JCheckBox checkBoxAtualizarSelecionados = criarCheckBox("Atualizar apenas exames selecionados", false, 335, 22);
    private JButton buttonOk = criarBotao("OK", 60, 25);
    private JButton buttonCancelar = criarBotao("Cancelar", 95, 25);

    public AlteradorPercentual() {
        tela = criarTela();
    }

    private JCheckBox criarCheckBox(String nome, Boolean selecionado, int largura, int altura) {
        JCheckBox box = new JCheckBox(nome, selecionado);
        Dimension size = new Dimension(largura, altura);
        box.setMinimumSize(size);
        box.setSize(size);
        return box;
    }

    private JButton criarBotao(String nome, int largura, int altura) {
        JButton botao = new JButton(nome);
        Dimension size = new Dimension(largura, altura);
        botao.setPreferredSize(size);
        botao.setMinimumSize(size);
        return botao;
    }

    private TTextField criarField(int largura, int altura) {
        TTextField field = new TTextField(50, TTextField.DECIMAL, 4, true);
        Dimension size = new Dimension(largura, altura);
        field.setPreferredSize(size);
        field.setMinimumSize(size);
        return field;
    }

    private JLabel criarLabel(String nome, int largura, int altura) {
        JLabel label = new JLabel(nome);
        Dimension size = new Dimension(largura, altura);
        label.setPreferredSize(size);
        label.setMinimumSize(size);
        return label;
    }

    private JDialog criarTela() {
        // Modal and owned by the application's main window, so showing it blocks the caller until
        // it is hidden.
        JDialog tela = new JDialog(Laboratorio.getInstancia(), "Percentual", true);
        tela.setResizable(false);
        tela.setMinimumSize(new Dimension(335, 155));
        tela.setLocationRelativeTo(Laboratorio.getInstancia());

        tela.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.insets.left = 7;
        tela.add(labelPercentual, c);

        c.insets.bottom = 3;
        // gridy starts as RELATIVE (-1), so adding 2 puts the field on row 1 under the label; the
        // later increments give the check boxes rows 2 and 3 and the buttons row 4.
        c.gridy += 2;
        tela.add(fieldPercentual, c);

        c.gridy++;
        // Spanning two columns lets each check box cover both button columns below it.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.bottom = 0;
        tela.add(checkBoxArredondarCentavos, c);
        c.gridy++;
        tela.add(checkBoxAtualizarSelecionados, c);

        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridy++;
        // The button row takes all spare height, keeping the rows above packed at the top.
        c.weighty = 1;
        // RELATIVE places Cancelar in the next column on the same row as OK.
        c.gridx = GridBagConstraints.RELATIVE;
        tela.add(buttonOk, c);
        c.insets.right = 5;
        // Zero weight leaves the spare width to the OK column, whose EAST anchor pushes OK against
        // Cancelar.
        c.weightx = 0;
        tela.add(buttonCancelar, c);

        // Both buttons only hide the dialog; the percentage is applied by listeners added through
        // addOkActionListener.
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        Funcoes.montaEnter(((JComponent) tela.getContentPane()));
        return tela;
    }

    /**
     * Adds a listener alongside the one that hides the dialog, so a single OK click both closes it
     * and applies the change.
     */
    public void addOkActionListener(ActionListener actionListener) {
        buttonOk.addActionListener(actionListener);
    }

    public void fechar() {
        tela.setVisible(false);
    }

    public Double getPercentual() {
        // Blank text yields 0.0; otherwise the text is parsed with Double.valueOf, so "12.5" gives
        // 12.5.
        String text = fieldPercentual.getText();
        if (Funcoes.textoVazio(text)) {
            return new Double(0);
        }
        return Double.valueOf(text);
    }

    public boolean arredondarCentavos() {
        return checkBoxArredondarCentavos.isSelected();
    }

    public boolean apenasSelecionados() {
        return checkBoxAtualizarSelecionados.isSelected();
    }

    /**
     * Blocks until fechar hides the dialog, because the dialog is modal.
     */
    public void abrir() {
        tela.setVisible(true);
    }
}
