/*
 * Dialog for editing a list of readjustment percentages. The user types a value and presses OK to
 * append it as a formatted row, or presses Delete to remove a row after confirming. setPercentuais
 * loads the list from one "+"-joined string, and getPercentuais builds that string back, so
 * callers exchange the whole list as text. acaoOk accepts the dialog only when that string fits in
 * 80 characters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class Reajuste extends AbstractDialogoOKCancelar {
    /**
     * The field length is 3 plus the configured decimal places, for example 5 when two decimal
     * places are set, and it uses the same number of decimals.
     */
    private TTextField textPercentual = new TTextField((3 + ParametrosGerais.getCasasPrecoExame()), TTextField.MONETARIO, ParametrosGerais.getCasasPrecoExame());
    private JButton buttonOKPercentual = ComponenteFactory.novoJButton("OK", this);

    private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Percentual" });
    private JTable tabela = new JTable(modelo);

    /**
     * Chooses the constructor that matches the owner's type. Any other owner, null included,
     * yields null, so callers must check the result.
     */
    public static Reajuste novaInstancia(Object owner) {
        if(owner instanceof Frame) {
            return new Reajuste((Frame)owner);
        }
        else if(owner instanceof Dialog) {
            return new Reajuste((Dialog)owner);
        }

        return null;
    }

    public Reajuste(Frame owner) {
        super(owner, "Reajustes");
        montaTela();
    }

    public Reajuste(Dialog owner) {
        super(owner, "Reajustes");
        montaTela();
    }

    private void montaTela() {
        // The size is set before setLocationRelativeTo so that centering uses the final 200x300
        // dimensions.
        setSize(new Dimension(200, 300));
        setLocationRelativeTo(getParent());

        JPanel p = getPanelCentral();
        p.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        p.add(new JLabel("Percentual:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textPercentual.setPreferredSize(new Dimension(70, 20));
        textPercentual.setMinimumSize(new Dimension(70, 20));
        p.add(textPercentual, c);

        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        buttonOKPercentual.setPreferredSize(new Dimension(40, 20));
        buttonOKPercentual.setMinimumSize(new Dimension(40, 20));
        buttonOKPercentual.setMaximumSize(new Dimension(40, 20));
        p.add(buttonOKPercentual, c);

        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 3;
        p.add(new JScrollPane(tabela), c);

        tabela.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Delete removes the selected row only when there is a selection and the user
                    // confirms (mensagem returns YES_OPTION).
                    if(e.getKeyCode() == KeyEvent.VK_DELETE && tabela.getSelectedRow() > -1 && Funcoes.mensagem(Reajuste.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modelo.removeLine(tabela.getSelectedRow());
                    }
                }
            });

        ScreenUtil.requisitarFoco(textPercentual);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonOKPercentual) {
            // Text that is not numeric is dropped with no message, but the field is still cleared
            // below.
            if(Funcoes.isNumeric(textPercentual.getText())) {
                // limpaDecimal strips the mask before parsing, and formataDecimal reapplies the
                // field's decimal mask, so every row shares one layout.
                modelo.addLine(new String[] { Funcoes.formataDecimal(textPercentual.getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText()))) });
            }

            // Clearing and refocusing let the user enter the next percentage straight away.
            textPercentual.clear();
            textPercentual.grabFocus();
        }
        else {
            // Every other source, such as the inherited OK and Cancel buttons, goes to the base
            // handling.
            super.actionPerformed(e);
        }
    }

    /**
     * Replaces the whole list; null or empty input leaves the table empty.
     */
    public void setPercentuais(String valores) {
        modelo.clear();

        if(!Funcoes.textoVazio(valores)) {
            // The plus sign is escaped because split takes a regular expression; for example,
            // "10+2,5" gives the rows "10" and "2,5".
            String[] v = valores.split("\\+");
            for(String s : v) {
                modelo.addLine(new String[] { s });
            }
        }
    }

    /**
     * Joins the first column with "+" only between values; rows 10 and 5 give "10+5", and an empty
     * table gives "".
     */
    public String getPercentuais() {
        StringBuilder buf = new StringBuilder();

        for(int i=0; i < modelo.getRowCount();i++) {
            if(buf.length() > 0) {
                buf.append("+");
            }

            buf.append(modelo.getValueAt(i, 0));
        }

        return buf.toString();
    }

    @Override
    public boolean acaoOk() {
        final String temp = getPercentuais();

        // The 80-character cap applies to the joined string, separators included; past it, an
        // error message is shown and false is returned.
        if(temp.length() > 80) {
            Funcoes.mensagem(this, "A quantidade de reajustes foi excedida", Funcoes.MENSAGEM_ERRO);
        }
        else {
            return true;
        }

        return false;
    }

}
