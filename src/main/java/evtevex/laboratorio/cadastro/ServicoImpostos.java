/*
 * A dialog that keeps, for each tax picked in a combo box, a list of bands made of an initial
 * value, a final value and a percentage. The bands live in a Hashtable keyed by tax code, each
 * holding an array of Registro, and the grid shows only the selected tax's bands. OK appends a
 * band to both the grid and the map, and Delete removes one from both by selected row index, so
 * grid rows and array positions must stay in the same order. Callers can preload bands with
 * adicionarImposto before showing the dialog and read them back with pegaValoresImposto or
 * getImpostos.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.util.Impostos;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class ServicoImpostos extends AbstractDialogoOKCancelar {

    /**
     * Keys under which each band's numbers are stored in a Registro, so code reading the arrays
     * returned by pegaValoresImposto or getImpostos must use these same names.
     */
    public static final String COLUNA_INICIAL = "valorinicial";
    public static final String COLUNA_FINAL = "valorfinal";
    public static final String COLUNA_PERCENTUAL = "percentual";
    
    /**
     * actionPerformed checks for this combo as an event source and rebuilds the grid for the newly
     * selected tax.
     */
    private JComboBox comboImposto = ComponenteFactory.novoJComboBox(Impostos.getImpostos(), this, true, null);
    private TTextField textValorInicial = new TTextField(10, TTextField.DECIMAL, 3);
    private TTextField textValorFinal = new TTextField(10, TTextField.DECIMAL, 3);
    private TTextField textPercentual = new TTextField(10, TTextField.DECIMAL, 4);
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
    /**
     * Grid model whose rows mirror, index by index, the Registro array of the currently selected
     * tax.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Inicial", "Final", "Percentual"});
    private JTable table = new JTable(modelo);
    /**
     * Shared state of the dialog: tax code to its bands; it is created here and never replaced, so
     * it is never null.
     */
    private Hashtable<String, Registro[]> impostos = new Hashtable<String, Registro[]>();
    
    /**
     * Returns null when the owner is neither a Frame nor a Dialog, including a null owner.
     */
    public static ServicoImpostos novaInstancia(Object owner) {
        if (owner instanceof Frame) {
            return new ServicoImpostos((Frame)owner, "Impostos");
        } else if (owner instanceof Dialog) {
            return new ServicoImpostos((Dialog)owner, "Impostos");
        }

        return null;
    }

    // Constructors
    public ServicoImpostos(Frame owner, String titulo) {
        super(owner, titulo);
        montaTela();
    }

    public ServicoImpostos(Dialog owner, String titulo) {
        super(owner, titulo);
        montaTela();
    }

    private void montaTela() {
        setSize(new Dimension(400, 400));
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Delete with a selected row asks for confirmation, then removes that index from
                // the map array and the grid.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() > -1) {
                    if (Funcoes.mensagem(ServicoImpostos.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        Impostos imp = (Impostos)comboImposto.getSelectedItem();
                        if (impostos.get(imp.getCodigo()) != null) {
                            // The array is trimmed before removeLine so getSelectedRow still
                            // points at the same row; the index matches because the array and the
                            // grid were filled in the same order.
                            impostos.put(imp.getCodigo(), ArraysUtil.remover(impostos.get(imp.getCodigo()), table.getSelectedRow()));
                        }
                        
                        modelo.removeLine(table.getSelectedRow());
                    }
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // Showing the dialog rebuilds the grid from preloaded bands; with an empty map the
                // grid is left as it is.
                if (impostos.size() > 0) {
                    buscaImposto();
                }
            }
        });
        
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0,1,0,0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The label and combo span all four columns; the row below uses columns 0 to 2 for labels.
        c.gridwidth = 4;
        panel.add(ComponenteFactory.novoJLabel("Imposto", 'I', null, comboImposto), c);

        c.gridy++;
        comboImposto.setPreferredSize(new Dimension(100,20));
        panel.add(comboImposto, c);

        c.weightx = 0.0d;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.gridy++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(ComponenteFactory.novoJLabel("Valor inicial", 'n', null, textValorInicial), c);
        c.gridx = 1;
        panel.add(ComponenteFactory.novoJLabel("Valor final", 'f', null, textValorFinal), c);
        c.gridx = 2;
        panel.add(ComponenteFactory.novoJLabel("Percentual", 'p', null, textPercentual), c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        textValorInicial.setPreferredSize(new Dimension(100,20));
        textValorInicial.setMinimumSize(new Dimension(100,20));
        panel.add(textValorInicial, c);
        c.gridx = 1;
        textValorFinal.setPreferredSize(new Dimension(100,20));
        textValorFinal.setMinimumSize(new Dimension(100,20));
        panel.add(textValorFinal, c);
        c.gridx = 2;
        textPercentual.setPreferredSize(new Dimension(100,20));
        textPercentual.setMinimumSize(new Dimension(100,20));
        panel.add(textPercentual, c);
        
        c.weightx = 0.0d;
        // OK sits in column 3 on the same row as the three text fields.
        c.gridx = 3;
        c.fill = GridBagConstraints.NONE;
        buttonOK.setPreferredSize(new Dimension(40,20));
        buttonOK.setMinimumSize(new Dimension(40,20));
        buttonOK.setMnemonic('K');
        panel.add(buttonOK, c);
        
        c.weightx = 1.0d;
        c.gridx = 0;
        c.gridwidth = 4;
        c.gridy++;
        // Only the table gets vertical weight, so it takes all spare height when the dialog grows.
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JScrollPane(table), c);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOK) {
            adicionarValor();
        } else if (e.getSource() == comboImposto) {
            buscaImposto();
        } else {
            // Any other source, such as the base dialog's own buttons, is left to
            // AbstractDialogoOKCancelar.
            super.actionPerformed(e);
        }
    }

    /**
     * The band is added only when all three fields are numeric; otherwise nothing is stored, but
     * the fields are still cleared. For example 0, 1000 and 5 give a grid row formatted with each
     * field's decimal mask and a Registro holding 0.0, 1000.0 and 5.0, appended as the last
     * element. Order or overlap of bands is not checked.
     */
    private void adicionarValor() {
        if (Funcoes.isNumeric(textValorInicial.getText()) && Funcoes.isNumeric(textValorFinal.getText()) && Funcoes.isNumeric(textPercentual.getText())) {
            modelo.addLine(new String[] { Funcoes.formataDecimal(textValorInicial.getMaskDecimal(), Double.parseDouble(textValorInicial.getText())),
                                          Funcoes.formataDecimal(textValorFinal.getMaskDecimal(), Double.parseDouble(textValorFinal.getText())),
                                          Funcoes.formataDecimal(textPercentual.getMaskDecimal(), Double.parseDouble(textPercentual.getText()))
                                        });
            Impostos imp = (Impostos)comboImposto.getSelectedItem();
            Registro r = new Registro();
            r.setValor(COLUNA_INICIAL, Double.parseDouble(textValorInicial.getText()));
            r.setValor(COLUNA_FINAL, Double.parseDouble(textValorFinal.getText()));
            r.setValor(COLUNA_PERCENTUAL, Double.parseDouble(textPercentual.getText()));
            if (impostos.get(imp.getCodigo()) != null) {
                Registro[] reg = impostos.get(imp.getCodigo());
                // concatenar places the new Registro at the end, matching the row just appended to
                // the grid.
                impostos.put(imp.getCodigo(), ArraysUtil.concatenar(reg, new Registro[] { r }));
            } else {
                impostos.put(imp.getCodigo(), new Registro[] { r });
            }
        }

        textValorInicial.clear();
        textValorFinal.clear();
        textPercentual.clear();

        // Focus returns to the initial value so the next band can be typed straight away.
        textValorInicial.grabFocus();
    }
    
    private void buscaImposto() {
        // The grid is always emptied first, so a tax with no entry in the map shows no rows.
        modelo.clear();
        Impostos imp = (Impostos)comboImposto.getSelectedItem();
        if (impostos.get(imp.getCodigo()) != null) {
            Registro[] registros = impostos.get(imp.getCodigo());
            for (Registro r : registros) {
                modelo.addLine(new String[] { Funcoes.formataDecimal(textValorInicial.getMaskDecimal(), r.getDouble(COLUNA_INICIAL)),
                                              Funcoes.formataDecimal(textValorFinal.getMaskDecimal(), r.getDouble(COLUNA_FINAL)),
                                              Funcoes.formataDecimal(textPercentual.getMaskDecimal(), r.getDouble(COLUNA_PERCENTUAL))
                                            });
            }
        }
    }
    
    /**
     * Replaces any bands already stored under this tax code; the grid is not refreshed here, only
     * when the combo changes or the dialog is shown.
     */
    public void adicionarImposto(Impostos imposto, Registro[] registros) {
        if (impostos != null) {
            impostos.put(imposto.getCodigo(), registros);
        }
    }

    /**
     * Returns null when the tax has no bands stored.
     */
    public Registro[] pegaValoresImposto(Impostos imposto) {
        if (impostos.get(imposto.getCodigo()) != null) {
            return impostos.get(imposto.getCodigo());
        }
        
        return null;
    }
    
    /**
     * Returns the dialog's own map, so changes made by the caller are seen by the dialog.
     */
    public Hashtable<String, Registro[]> getImpostos() {
        return impostos;
    }
}
