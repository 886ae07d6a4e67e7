/*
 * A modal dialog maps result fields, picked from a combo box, to exam codes typed as integers, and
 * keeps each pair as a row of a two-column grid. Pairs are added with the OK button beside the
 * exam box, reopened for editing with Space or a double-click, and removed with Delete after a
 * confirmation. setCampos and setExameMatColeta must both be called before the search button is
 * used, because configuraCampoLaudo reads both fields. setXml loads the grid from campo elements
 * inside one wrapper tag, and getXml writes the grid back in the same shape.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Janela para configurar a exportacao para o SisLabo, com padrao XML.
 */
public class ConfiguradorExportacaoSisLabo extends AbstractDialogoOKCancelar implements ActionListener {

    /**
     * Wrapper tag around the whole configuration; getXml writes it and setXml looks for it.
     */
    public static final String TAG_SISLABO = "exportarsislabo";

    private static final String tituloJanela = "Configurando SIS-LABO";
    /**
     * Column indexes of the grid. adicionarRegistro and editarRegistro use the literals 0 and 1,
     * which must stay in step with these.
     */
    private final int COLUNA_CAMPO = 0;
    private final int COLUNA_EXAME = 1;
    private String rotuloColuna[] = new String[] { "Campo", "Exame" };
    /**
     * Passed to modelo.setColumnSize in montaTela, one width per column label.
     */
    private int tamanhoColuna[] = { 275, 0 };
    /**
     * Index of the grid row being edited, or -1 when the next OK adds a new row. The Delete
     * handler shifts it so it keeps pointing at the same row.
     */
    private int editandoLinha = -1;

    private SteppedComboBox comboCampos = new SteppedComboBox();
    private JButton buttonLaudoExame = ComponenteFactory.novoJButton("", this, null, new Dimension(20, 20));
    private JLabel labelCampos = ComponenteFactory.novoJLabel("Campos", 'm', null,
            comboCampos);
    private TTextField textExame = new TTextField(0, TTextField.INTEIRO);
    private JLabel labelExame = ComponenteFactory.novoJLabel("Exame", 'x', null,
            textExame);
    private JButton buttonCampoOK = ComponenteFactory.novoJButton("OK", '\0', this, null,
            new Dimension(40, 20));
    private ModeloGridTable modelo = new ModeloGridTable(rotuloColuna);
    private JTable table = new JTable(modelo);
    private JScrollPane scroll = new JScrollPane(table);

    private ExameMatCol exameMatColeta = null;
    private String[] camposLaudo = null;

    /**
     * Picks the constructor by the owner's type. Any owner that is not a Dialog is cast to Frame,
     * so an owner of another type throws ClassCastException.
     */
    public static ConfiguradorExportacaoSisLabo novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new ConfiguradorExportacaoSisLabo((Dialog) pai, tituloJanela);
        } else {
            return new ConfiguradorExportacaoSisLabo((Frame) pai, tituloJanela);
        }
    }

    public ConfiguradorExportacaoSisLabo(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public ConfiguradorExportacaoSisLabo(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public void montaTela() {
        setSize(new Dimension(445, 215));
        setResizable(false);
        setModal(true);
        setLocationRelativeTo(getOwner());

        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());

        labelCampos.setMinimumSize(new Dimension(275, 20));

        comboCampos.setPreferredSize(new Dimension(275, 20));
        comboCampos.setMinimumSize(comboCampos.getPreferredSize());

        buttonLaudoExame.setPreferredSize(new Dimension(20, 20));
        buttonLaudoExame.setMinimumSize(new Dimension(20, 20));

        //laudoExame
        Funcoes.imagemPesquisa(buttonLaudoExame);
        //laudoExame

        textExame.setPreferredSize(new Dimension(100, 20));
        textExame.setMinimumSize(textExame.getPreferredSize());

        buttonCampoOK.setPreferredSize(new Dimension(40, 20));
        buttonCampoOK.setMinimumSize(buttonCampoOK.getPreferredSize());
        buttonCampoOK.setMaximumSize(buttonCampoOK.getPreferredSize());

        modelo.setColumnSize(tamanhoColuna, table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (table.getSelectedRow() >= 0) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        editarRegistro();
                    }
                    // Adjusts the edit index after a deletion. For example, if row 3 is being
                    // edited and row 1 is deleted, the target becomes row 2. Deleting row 3 itself
                    // cancels the edit.
                    if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (Funcoes.mensagem(
                            ConfiguradorExportacaoSisLabo.this, "Deseja excluir o registro selecionado?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
                        int linha = table.getSelectedRow();
                        modelo.removeLine(linha);
                        if (linha == editandoLinha) {
                            editandoLinha = -1;
                        } else if (linha < editandoLinha) {
                            editandoLinha--;
                        }
                    }
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (table.getSelectedRow() >= 0) {
                    // A double-click on a selected row loads it for editing, just as Space does.
                    if (e.getClickCount() == 2) {
                        editarRegistro();
                    }
                }
            }
        });

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 1, 1);
        c.fill = GridBagConstraints.WEST;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        panelCentral.add(labelCampos, c);
        c.gridx = 2;
        c.gridwidth = 2;
        panelCentral.add(labelExame, c);

        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        panelCentral.add(comboCampos, c);
        c.gridx++;
        panelCentral.add(buttonLaudoExame, c);
        c.gridx++;
        panelCentral.add(textExame, c);
        // The last column gets no insets, so the OK button has no gap on its right.
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx++;
        panelCentral.add(buttonCampoOK, c);

        // The table spans all four columns and takes all extra width and height.
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        c.weighty = 1;
        c.weightx = 1;
        panelCentral.add(scroll, c);

        ScreenUtil.requisitarFoco(comboCampos);
    }

    /**
     * The grid's OK button and the search button are handled here. The dialog's own OK button and
     * every other source go to the superclass.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCampoOK) {
            adicionarRegistro();
        } else if (e.getSource() == buttonOK) {
            super.actionPerformed(e);
        } else if (e.getSource() == buttonLaudoExame) {
            configuraCampoLaudo();
        } else {
            super.actionPerformed(e);
        }
    }

    private void configuraCampoLaudo() {
        // The field name returned is compared case-insensitively against camposLaudo, so the combo
        // shows the entry with its own casing. If nothing matches, the current selection stays.
        String propriedadeCampoNomeUnidade = exameMatColeta.
                configuraAssociaCamposDeResultado();
        for (String campo : camposLaudo) {
            if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)) {
                comboCampos.setSelectedItem(campo);
            }
        }
    }

    private void adicionarRegistro() {
        // An empty exam code stores nothing and returns focus to the exam box.
        if (textExame.getText().isEmpty()) {
            ScreenUtil.requisitarFoco(textExame);
            return;
        }
        // In edit mode both columns of the stored row are overwritten, and the dialog returns to
        // add mode.
        if (editandoLinha > -1) {
            modelo.setValueAt(textExame.getText(), editandoLinha, 1);
            modelo.setValueAt(comboCampos.getSelectedItem().toString(), editandoLinha, 0);
            editandoLinha = -1;
        }
        else if (modelo.localizar(COLUNA_CAMPO, comboCampos.getSelectedItem().toString()) < 0) {
            modelo.addLine(new Object[] { comboCampos.getSelectedItem().toString(), textExame.
                    getText(), new ArrayList() });
        }

        textExame.clear();
        ScreenUtil.requisitarFoco(comboCampos);
    }

    private void editarRegistro() {
        // Loads the selected row into the inputs. Recording its index makes the next OK overwrite
        // that row instead of adding one.
        editandoLinha = table.getSelectedRow();
        textExame.setText(modelo.getValueAt(editandoLinha, 1).toString());
        comboCampos.setSelectedItem(modelo.getValueAt(editandoLinha, 0).toString());
        ScreenUtil.requisitarFoco(textExame);
    }

    /**
     * 
     * @return retorna uma string contendo o XML de configuracao de campos para
     * exportacao para o SisLabo.
     */
    public String getXml() {
        StringBuilder buffer = new StringBuilder();

        // Each row becomes one campo element holding the field as nome and the exam as valor. For
        // example, two rows give two campo elements in sequence.
        for (int linha = 0; linha < modelo.getRowCount(); linha++) {
            buffer.append("<campo>");
            buffer.append(StringUtil.getTag("nome", modelo.getValueAt(linha, COLUNA_CAMPO).
                    toString()));
            buffer.append(StringUtil.getTag("valor", modelo.getValueAt(linha, COLUNA_EXAME).
                    toString()));
            buffer.append("</campo>");
        }
        // An empty grid yields an empty string with no wrapper tag; otherwise all campo elements
        // go inside one exportarsislabo tag.
        if (!buffer.toString().isEmpty()) {
            buffer = new StringBuilder(StringUtil.getTag(TAG_SISLABO, buffer.toString()));
        }

        return buffer.toString();
    }

    public void setXml(String xml) {
        // A null argument leaves the grid untouched. Any other string clears the grid first, so
        // XML without the wrapper tag, or with an empty one, leaves the grid empty.
        if (Funcoes.objectIsNull(xml)) {
            return;
        }

        modelo.clear();
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_SISLABO))) {
            // Each campo element inside the wrapper becomes one row, in document order.
            String campos[] = StringUtil.getValores
                    (StringUtil.getValor(xml, TAG_SISLABO), "campo");
            for (String s : campos) {
                String nome = StringUtil.getValor(s, "nome");
                String valor = StringUtil.getValor(s, "valor");

                modelo.addLine(new Object[]{nome, valor});
            }
        }
    }

    /**
     * A null list is ignored and the previous choices stay. The array is kept so
     * configuraCampoLaudo can match names against it.
     */
    public void setCampos(String[] campos) {
        if (campos == null) {
            return;
        }

        this.camposLaudo = campos;
        comboCampos.removeAllItems();
        for (String s : campos) {
            comboCampos.addItem(s);
        }
    }

    public ExameMatCol getExameMatColeta() {
        return exameMatColeta;
    }

    /**
     * The exam whose configuraAssociaCamposDeResultado is called when the search button is
     * pressed.
     */
    public void setExameMatColeta(ExameMatCol exameMatColeta) {
        this.exameMatColeta = exameMatColeta;
    }

}
