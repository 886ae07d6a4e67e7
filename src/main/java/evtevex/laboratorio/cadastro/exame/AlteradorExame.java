/*
 * Builds a one-row Swing editor for an ExameMaterial in which only prazo and valor can be changed.
 * atualizar loads an exam into the fields and enables those two. Pressing OK, by click or by
 * Enter, runs acaoOk, which validates both values, writes them back into that same object and
 * notifies each registered OKObserver in turn. It then disables and clears the fields. The panel
 * is exposed through getPanel, and the edited object through getExame.
 */
package evtevex.laboratorio.cadastro.exame;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.preco.DecimalFormatter;
import evtevex.laboratorio.cadastro.util.callback.OKObserver;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AlteradorExame {
    private static final int ALTURA_CAMPO = 18;
    private static final int ESPESSURA_LABEL = 16;
    private static final int ESPESSURA_CAMPO = 21;
    private static final int ALTURA_LABEL = 0;
    /**
     * Labels, fields and button are field initializers declared before panel because criar adds
     * them to the panel; if panel were declared first, they would still be null when criar runs.
     */
    private final JLabel labelCodigo = criarLabel("Código", 80);
    private final JLabel labelMaterial = criarLabel("Mat.", 50);
    private final JLabel labelExame = criarLabel("Exame", 50);
    private final JLabel labelPrazo = criarLabel("Prazo", 50);
    private final JLabel labelValor = criarLabel("Valor", 50);
    /**
     * Code, material and description stay read-only at all times; setEnable toggles only prazo and
     * valor.
     */
    private final JTextField fieldCodigo = criarField(76, false);
    private final JTextField fieldMaterial = criarField(44, false);
    private final JTextField fieldExame = criarField(355, false);
    private final JTextField fieldPrazo = criarFieldNumber(60, false);
    private final JTextField fieldValor = criarFieldFlutuante(90, false);
    private final JButton buttonOk = criarButtonOk(40);
    private final JPanel panel = criar();
    /**
     * The exam being edited, set by atualizar and changed in place by acaoOk.
     */
    private ExameMaterial exame;
    private final List<OKObserver> observers = new ArrayList<>();

    /**
     * Lays out a two-row grid with labels on row 0 and, in matching columns, the fields and OK
     * button on row 1. A weightx of 1.0 on the last label and on the button lets those cells take
     * spare width. A weighty of 1.0 on the field row takes spare height, and NORTHWEST anchoring
     * keeps everything packed to the top-left.
     */
    private JPanel criar() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(labelCodigo, c);
        c.gridx++;
        panel.add(labelMaterial, c);
        c.gridx++;
        panel.add(labelExame, c);
        c.gridx++;
        panel.add(labelPrazo, c);
        c.gridx++;
        c.weightx = 1.0;
        panel.add(labelValor, c);
        // Weights are reset after each use because the same constraints object is reused for every
        // add.
        c.weightx = 0.0;
        c.gridx = 0;
        c.gridy++;
        c.weighty = 1.0;
        panel.add(fieldCodigo, c);
        c.weighty = 0.0;
        c.gridx++;
        panel.add(fieldMaterial, c);
        c.gridx++;
        panel.add(fieldExame, c);
        c.gridx++;
        panel.add(fieldPrazo, c);
        c.gridx++;
        panel.add(fieldValor, c);
        c.gridx++;
        c.weightx = 1.0;
        panel.add(buttonOk, c);
        Funcoes.montaEnter(panel);
        return panel;
    }

    /**
     * Cria um <code>JTextField</code>
     *
     * @param largura    - largura da caixa de texto
     * @param editable   - true - habilitado para edição
     * @return O <code>JTextField</code> criado
     */
    private JTextField criarField(final int largura, final boolean editable) {
        // Setting both preferred and minimum size keeps GridBagLayout from shrinking the field
        // below the given width and ESPESSURA_CAMPO height.
        final JTextField field = new JTextField();
        field.setEditable(editable);
        final Dimension size = new Dimension(largura, ESPESSURA_CAMPO);
        field.setPreferredSize(size);
        field.setMinimumSize(size);
        return field;
    }

    /**
     * Cria um <code>JTextField</code>
     *
     * @param largura    - largura da caixa de texto
     * @param editable   - true - habilitado para edição
     * @return O <code>JTextField</code> criado
     */
    private JTextField criarFieldFlutuante(final int largura, final boolean editable) {
        // Sized like criarField, but uses a TTextField in DECIMAL mode for the price.
        final JTextField field = new TTextField(10, TTextField.DECIMAL, 4);
        field.setEditable(editable);
        final Dimension size = new Dimension(largura, ESPESSURA_CAMPO);
        field.setPreferredSize(size);
        field.setMinimumSize(size);
        return field;
    }

    private JTextField criarFieldNumber(final int largura, final boolean editable) {
        // Sized like criarField, but uses a TTextField in INTEIRO mode for the deadline.
        final JTextField field = new TTextField(3, TTextField.INTEIRO, 2);
        field.setEditable(editable);
        final Dimension size = new Dimension(largura, ESPESSURA_CAMPO);
        field.setPreferredSize(size);
        field.setMinimumSize(size);
        return field;
    }

    /**
     * Cria um <code>JButton</code> para o botão OK
     *
     * @param largura do botão OK
     * @return O <code>JButton</code> criado
     */
    private JButton criarButtonOk(final int largura) {
        final JButton botao = ComponenteFactory.novoJButton("OK", null);
        final Dimension size = new Dimension(largura, ESPESSURA_CAMPO);
        botao.setPreferredSize(size);
        botao.setMinimumSize(size);
        // Enter pressed while the button has focus triggers the same action as a click.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    acaoOk();
                }
            }
        });
        botao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                acaoOk();
            }
        });
        return botao;
    }

    private void acaoOk() {
        // fieldCodigo is never editable and is filled only by atualizar, so an empty code means no
        // exam is loaded and exame may be null. Nothing happens in that case.
        if (Funcoes.textoVazio(fieldCodigo)) {
            return;
        }
        if (Funcoes.textoVazio(fieldPrazo.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Prazo invalido", Funcoes.MENSAGEM_AVISO);
            return;
        }
        if (Funcoes.textoVazio(fieldValor.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Valor invalido", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // Integer.valueOf and Double.valueOf throw NumberFormatException on text they cannot
        // parse. If only valor fails, prazo has already been stored in exame.
        final Integer prazo = Integer.valueOf(fieldPrazo.getText());
        exame.setPrazo(prazo);
        final Double valor = Double.valueOf(fieldValor.getText());
        exame.setValor(valor);
        // Observers run after exame is updated and before the fields are disabled and cleared, so
        // they see the new prazo and valor and can still read the form.
        runObservers();
        setEnable(false);
        limpaCampos();
    }

    /**
     * Clears the text of every field but leaves exame and the enabled state untouched.
     */
    protected void limpaCampos() {
        fieldCodigo.setText("");
        fieldExame.setText("");
        fieldMaterial.setText("");
        fieldPrazo.setText("");
        fieldValor.setText("");
    }

    private JLabel criarLabel(final String nome, final int largura) {
        final JLabel label = new JLabel(nome);
        label.setPreferredSize(new Dimension(largura, ESPESSURA_LABEL));
        return label;
    }

    public JPanel getPanel() {
        return this.panel;
    }

    public void addOkFunction(final OKObserver l) {
        this.observers.add(l);
    }

    /**
     * Observers run in registration order; one registered twice runs twice.
     */
    private void runObservers() {
        for (final OKObserver o : observers) {
            o.run();
        }
    }

    /**
     * Keeps a reference to the given object rather than a copy, so acaoOk changes the caller's
     * instance. valor is formatted with the pattern #0.0000 and its dot swapped for a comma, so
     * formatter output of 12.5000 shows as 12,5000. Only prazo and valor are then enabled, and
     * focus moves to prazo.
     */
    public void atualizar(final ExameMaterial exame) {
        this.exame = exame;
        fieldCodigo.setText(exame.getCodigo());
        fieldMaterial.setText(exame.getAbreviaturaMaterial());
        fieldExame.setText(exame.getExameDescricao());
        fieldPrazo.setText(String.valueOf(exame.getPrazo()));
        final DecimalFormatter decimal = new DecimalFormatter("#0.0000");
        fieldValor.setText(decimal.format(exame.getValor()).replace('.', ','));
        setEnable(true);
        fieldPrazo.grabFocus();
    }

    /**
     * Toggles both enabled and editable on the two editable fields only.
     */
    private void setEnable(final Boolean enable) {
        fieldPrazo.setEnabled(enable);
        fieldValor.setEnabled(enable);
        fieldPrazo.setEditable(enable);
        fieldValor.setEditable(enable);
    }

    public ExameMaterial getExame() {
        return exame;
    }
}
