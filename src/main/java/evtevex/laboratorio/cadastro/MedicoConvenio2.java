/*
 * Panel for editing a list of convênio entries in one of two layouts fixed at construction: a
 * two-column grid (code, description) or, for TISS, a third column filled from an extra operadora
 * text field. A code typed in textConvenio is resolved to a display name when the field loses
 * focus, and that name is shown in labelConvenio. The OK button copies the code, that name and,
 * for TISS, the operadora text into the grid, skipping codes already present. situacaoCampos, set
 * through setSituacaoCampos, gates the F2 and search-button lookup, the OK button and Delete-key
 * removal. Callers load and read rows through the set/get pair that matches the panel's tipo.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Pesquisas;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * One instance is the ActionListener for both of its buttons, and actionPerformed tells them apart
 * by event source.
 */
class MedicoConvenio2 extends JPanel implements ActionListener {
    /**
     * situacaoCampos takes HABILITADO or DESABILITADO; setSituacaoCampos treats any value other
     * than HABILITADO as disabled.
     */
    public static final int HABILITADO = 1, DESABILITADO = 2;
    /**
     * tipo values: PROIBIDOS gives a two-column grid, and TISS adds the operadora column and its
     * input field.
     */
    public static final int PROIBIDOS = 1, TISS = 2;
    /**
     * Column indexes into modeloConvenio; COLUNA_OPERADORA exists only in a TISS grid.
     */
    private final int COLUNA_CODIGO = 0,
            COLUNA_DESCRICAO = 1,
            COLUNA_OPERADORA = 2;
    private TTextField textConvenio = new TTextField(5);
    private JLabel labelConvenio = ComponenteFactory.novoJLabel("", new Dimension(10, 20), new TitledBorder(""));
    private JButton buttonBuscaConvenio = ComponenteFactory.novoJButton(this, true);
    /**
     * Created in the constructor after montaTela, because its column set depends on tipo; the
     * listeners that use it run only on later events.
     */
    private ModeloGridTable modeloConvenio;
    private JTable tableConvenio = new JTable();
    /**
     * Placed on the panel only for TISS, but still enabled, disabled and cleared in every mode.
     */
    private TTextField textOperadora = new TTextField(20);
    private JButton buttonOKConvenio = ComponenteFactory.novoJButton("OK", (char) 0, this);
    private int situacaoCampos = DESABILITADO;
    /**
     * Overwritten by the constructor before montaTela reads it.
     */
    private int tipo = PROIBIDOS;

    public MedicoConvenio2(int tipo) {
        super();
        this.tipo = tipo;
        // tipo must be assigned before this call, because montaTela picks the header label, the
        // operadora field and the table span from it.
        montaTela();
        setSituacaoCampos(DESABILITADO);
        int colunas[];
        if (tipo == TISS) {
            modeloConvenio = new ModeloGridTable(new String[]{"Código", "Convênio", "Operadora"});
            // One width per header defined just above, in the same order.
            colunas = new int[]{70, 0, 120};
        } else {
            modeloConvenio = new ModeloGridTable(new String[]{"Código", "Convênio"});
            colunas = new int[]{70, 0};
        }
        tableConvenio.setModel(modeloConvenio);
        modeloConvenio.setColumnSize(colunas, tableConvenio);
    }

    private void montaTela() {
        setName("MedicoConvenio2");
        setSize(new Dimension(400, 400));
        setLayout(new GridBagLayout());
        textConvenio.setUpperCase(true);
        textConvenio.setName("textConvenio");
        buttonBuscaConvenio.setFocusable(false);
        buttonBuscaConvenio.setName("buttonBuscaConvenio");
        montaControles();
        // One constraints object is reused for every add; GridBagLayout copies the constraints at
        // add time, so each change below affects only components added later.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("Convênio"), c);
        c.gridx = 3;
        add((tipo == TISS) ? new JLabel("Código") : new JLabel(""), c);
        c.gridy = 1;
        c.gridx = 0;
        textConvenio.setPreferredSize(new Dimension(69, 20));
        textConvenio.setMinimumSize(new Dimension(69, 20));
        add(textConvenio, c);
        c.gridx = 1;
        buttonBuscaConvenio.setPreferredSize(new Dimension(20, 20));
        buttonBuscaConvenio.setMinimumSize(new Dimension(20, 20));
        add(buttonBuscaConvenio, c);
        if (tipo == TISS) {
            c.gridx = 3;
            textOperadora.setPreferredSize(new Dimension(120, 20));
            textOperadora.setMinimumSize(new Dimension(120, 20));
            add(textOperadora, c);
        }
        // The OK button sits after the operadora field in TISS (column 4) and takes column 3
        // otherwise.
        c.gridx = (tipo == TISS) ? 4 : 3;
        buttonOKConvenio.setName("buttonOKConvenio");
        buttonOKConvenio.setPreferredSize(new Dimension(40, 20));
        buttonOKConvenio.setMinimumSize(new Dimension(40, 20));
        add(buttonOKConvenio, c);
        // labelConvenio fills column 2 and is the only row-1 component with horizontal weight, so
        // it absorbs the row's spare width.
        c.gridx = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelConvenio.setMinimumSize(new Dimension(100, 20));
        add(labelConvenio, c);
        c.gridx = 0;
        c.gridy = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // weightx=1 carries over from the label, so the table grows in both directions; it spans 5
        // columns for PROIBIDOS and 6 for TISS.
        c.gridwidth = (tipo == PROIBIDOS) ? 5 : 6;
        tableConvenio.setName("tableConvenio");
        add(new JScrollPane(tableConvenio), c);
    }

    private void montaControles() {
        textConvenio.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // A numeric code is looked up as con_fantasia by con_codigo in convenios,
                    // non-numeric text gets the fixed "Não cadastrado", and empty text leaves the
                    // label unchanged; incluirConvenio relies on that "Não cadastrado" text to
                    // refuse the code.
                    if (!Funcoes.textoVazio(textConvenio.getText()) && Funcoes.isNumeric(textConvenio.getText())) {
                        labelConvenio.setText(DBUtil.getDescricao("con_codigo", "con_fantasia", textConvenio.getText(), "convenios"));
                    } else if (!Funcoes.textoVazio(textConvenio.getText()) && !Funcoes.isNumeric(textConvenio.getText())) {
                        labelConvenio.setText("Não cadastrado");
                    }
                } catch (SQLException e1) {
                    // A failed lookup is reported in a dialog and leaves the label as it was.
                    ErrorLogger.mostraMensagem(MedicoConvenio2.this, e1.getMessage(), e1.getStackTrace(), "MedicoConvenio2 (1964)");
                }
            }
        });
        textConvenio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // F2 opens the search only while the panel is enabled.
                if (e.getKeyCode() == KeyEvent.VK_F2 && situacaoCampos == HABILITADO) {
                    buscaConvenio();
                }
            }
        });
        tableConvenio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Deletes the selected row only after the confirmation dialog returns YES_OPTION.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && situacaoCampos == HABILITADO && tableConvenio.getSelectedRow() > -1) {
                    if (Funcoes.mensagem(MedicoConvenio2.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modeloConvenio.removeLine(tableConvenio.getSelectedRow());
                    }
                }
            }
        });
    }

    public void limparConvenios() {
        modeloConvenio.clear();
    }

    private void buscaConvenio() {
        // A null result means nothing was chosen, and the field keeps its text.
        Hashtable resultado = Pesquisas.convenio(getTopLevelAncestor(), true, true);
        if (resultado != null) {
            // Only the code is filled in; labelConvenio is refreshed by the focus-lost handler
            // when focus next leaves the field.
            textConvenio.setText(resultado.get("con_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textConvenio);
    }

    private void incluirConvenio() {
        boolean limpar = true;
        // Requires a non-empty code whose label is not "Não cadastrado"; the description copied
        // into the row is whatever labelConvenio holds at this moment.
        if (!Funcoes.textoVazio(textConvenio.getText()) && !labelConvenio.getText().equals("Não cadastrado")) {
            // The duplicate check looks at the code column only. Example: the rows hold code 12;
            // typing 12 again gives pos 0, so no row is added, yet the fields below are still
            // cleared.
            int pos = modeloConvenio.localizar(COLUNA_CODIGO, textConvenio.getText());
            String linha[];
            if (tipo == PROIBIDOS)
                linha = new String[]{textConvenio.getText(), labelConvenio.getText()};
            else
                linha = new String[]{textConvenio.getText(), labelConvenio.getText(), textOperadora.getText()};
            if (pos == -1) {
                modeloConvenio.addLine(linha);
            }
        }
        // limpar is never set to false in this method, so after every OK the inputs are reset and
        // focus returns to the code field, whether or not a row was added.
        if (limpar) {
            textConvenio.clear();
            labelConvenio.setText("");
            textOperadora.clear();
            ScreenUtil.requisitarFoco(textConvenio);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons are ignored unless situacaoCampos is HABILITADO, on top of being disabled.
        if (e.getSource() == buttonBuscaConvenio && situacaoCampos == HABILITADO) {
            buscaConvenio();
        } else if (e.getSource() == buttonOKConvenio && situacaoCampos == HABILITADO) {
            incluirConvenio();
        }
    }

    /**
     * Reads only the first two columns, so it works with either tipo; the values come back as the
     * strings stored in the grid.
     */
    public ArrayList<ObjetoMedicoConvenioProibido> getConveniosProibidos() {
        ArrayList<ObjetoMedicoConvenioProibido> o = new ArrayList<>();
        for (int i = 0; i < modeloConvenio.getRowCount(); i++) {
            o.add(new ObjetoMedicoConvenioProibido(modeloConvenio.getValueAt(i, COLUNA_CODIGO).toString(), modeloConvenio.getValueAt(i, COLUNA_DESCRICAO).toString()));
        }
        return o;
    }

    /**
     * Reads COLUNA_OPERADORA, which exists only when the panel was built with TISS.
     */
    public ArrayList<ObjetoMedicoConvenioTISS> getConveniosTISS() {
        ArrayList<ObjetoMedicoConvenioTISS> o = new ArrayList<>();
        for (int i = 0; i < modeloConvenio.getRowCount(); i++) {
            o.add(new ObjetoMedicoConvenioTISS(modeloConvenio.getValueAt(i, COLUNA_CODIGO).toString(),
                    modeloConvenio.getValueAt(i, COLUNA_DESCRICAO).toString(),
                    modeloConvenio.getValueAt(i, COLUNA_OPERADORA).toString()));
        }
        return o;
    }

    /**
     * Replaces all rows and, unlike incluirConvenio, adds duplicate codes as given.
     */
    public void setConveniosProibidos(ArrayList<ObjetoMedicoConvenioProibido> convenios) {
        modeloConvenio.clear();
        for (ObjetoMedicoConvenioProibido o : convenios) {
            modeloConvenio.addLine(new String[]{o.codigoConvenio, o.descricaoConvenio});
        }
    }

    /**
     * Replaces all rows with three-column lines, which match only the TISS column layout.
     */
    public void setConveniosTiss(ArrayList<ObjetoMedicoConvenioTISS> convenios) {
        modeloConvenio.clear();
        for (ObjetoMedicoConvenioTISS o : convenios) {
            modeloConvenio.addLine(new String[]{o.codigoConvenio, o.descricaoConvenio, o.codigoOperadora});
        }
    }

    /**
     * Enables or disables every input together; the table stays enabled, but its Delete-key
     * removal also checks situacaoCampos.
     */
    public void setSituacaoCampos(int situacao) {
        situacaoCampos = situacao;
        textConvenio.setEnabled(situacao == HABILITADO);
        buttonBuscaConvenio.setEnabled(situacao == HABILITADO);
        textOperadora.setEnabled(situacao == HABILITADO);
        buttonOKConvenio.setEnabled(situacao == HABILITADO);
    }

    /**
     * Returns the layout fixed at construction.
     */
    public int getTipo() {
        return tipo;
    }
}
