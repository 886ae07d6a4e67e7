/*
 * Modal dialog that keeps a grid of per-exam price overrides (exam code, material, percentage,
 * porte, cost and computed total) and lets the user add, edit and delete rows. The caller fills it
 * with setPortes, setValorUCO and then setExames, shows it, and afterwards reads getOK and
 * getExames. setExames must come after the other two because it reads the UCO from labelUCO and
 * looks each porte up in comboPorte. The edit row at the top is filled by typing a code, by F2 or
 * the search button, or by pressing space on a grid row. Its OK button (buttonAlterar) writes the
 * row back into the grid, where every total is percentage × porte value + cost × UCO.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

class AlterarPrecosCBHPMConvenio extends JDialog implements ActionListener {

    /**
     * Model column indexes, in the same order as the header array given to modelo; the material
     * column holds a DadosMaterial object while the others hold formatted strings.
     */
    private final int COLUNA_CODIGO = 0;
    private final int COLUNA_MATERIAL = 1;
    private final int COLUNA_DESCRICAO = 2;
    private final int COLUNA_PERCENTUAL = 3;
    private final int COLUNA_PORTE = 4;
    private final int COLUNA_CUSTO = 5;
    private final int COLUNA_TOTAL = 6;
    JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Also captioned "OK", but actionPerformed sends it to alterarPreco to commit the edit row,
     * whereas buttonOK closes the dialog.
     */
    JButton buttonAlterar = ComponenteFactory.novoJButton("OK", this, null, null);
    ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "%", "Porte", "Custo", "Total"});
    JTable tableExames = new JTable(modelo);
    TTextField textCodigoExame = new TTextField(5);
    JComboBox comboMaterial = new JComboBox();
    JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
    JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(150, 20));
    JLabel labelUCO = ComponenteFactory.novoJLabel("", new Dimension(69, 20));
    JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(69, 20));
    TTextField textPercentual = new TTextField(8, TTextField.DECIMAL, 3);
    JComboBox comboPorte = new JComboBox();
    TTextField textCusto = new TTextField(8, TTextField.DECIMAL, 3);
    /**
     * Set only in actionPerformed: true when the dialog was closed with buttonOK, false for
     * Cancelar.
     */
    private boolean ok = false;
    /**
     * Stays -1 until setPortes runs; getExames stamps this value on every DadosPrecoExame it
     * builds.
     */
    private int codigoTabela = -1;
    /**
     * Model row currently loaded for editing through the space key, or -1 while a new row is being
     * entered; controlaCampos locks the key fields while it is 0 or more.
     */
    private int linhaAlterada = -1;
    /**
     * Model index of the last clicked header column, so a click on a reordered view column still
     * sorts by the right data.
     */
    private int colunaOrdenada = 0;

    /**
     * Picks the constructor matching the owner's type; any owner that is neither a JFrame nor a
     * JDialog gives null.
     */
    public static AlterarPrecosCBHPMConvenio novaInstancia(Object owner) {
        if (owner instanceof JFrame) {
            return new AlterarPrecosCBHPMConvenio((JFrame) owner);
        } else if (owner instanceof JDialog) {
            return new AlterarPrecosCBHPMConvenio((JDialog) owner);
        } else
            return null;
    }

    public AlterarPrecosCBHPMConvenio(Frame owner) {
        super(owner, "Preços diferenciados");
        montaTela();
    }

    public AlterarPrecosCBHPMConvenio(Dialog owner) {
        super(owner, "Preços diferenciados");
        montaTela();
    }

    /**
     * Replaces every item in comboPorte, so rows whose porte is not in the new list get no porte
     * value in later totals.
     */
    public void setPortes(int codigoTabela, ArrayList<PorteTabelaCBHPM> portes) {
        this.codigoTabela = codigoTabela;
        comboPorte.removeAllItems();
        for(PorteTabelaCBHPM p : portes)
            comboPorte.addItem(p);
    }

    /**
     * Linear, case-insensitive search by porte name over the combo items; returns null when
     * nothing matches or the combo is empty.
     */
    private PorteTabelaCBHPM pegaPorte(String porte) {
        PorteTabelaCBHPM p = null;
        for(int i = 0; i < comboPorte.getItemCount(); i++) {
            p = (PorteTabelaCBHPM) comboPorte.getItemAt(i);
            if(p.getPorte().equalsIgnoreCase(porte))
                return p;
        }
        return null;
    }

    public int getCodigoTabela() {
        return codigoTabela;
    }

    /**
     * Appends rows without clearing the grid, so calling it twice duplicates entries. For each
     * price, total = percentage × porte value + cost × UCO; e.g. 2 × 10 + 1.5 × 4 = 26. An unknown
     * porte counts as 0, and a non-numeric UCO label makes the cost part 0.
     */
    public void setExames(ArrayList<DadosPrecoExame> precos) {
        PorteTabelaCBHPM porte = null;
        double valorUCO = 0;
        double total = 0;
        for(DadosPrecoExame p : precos) {
            porte = pegaPorte(p.getPorte());
            valorUCO = (Funcoes.isNumeric(labelUCO.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(labelUCO.getText())) : 0);
            total = (p.getPercentual() * (porte != null ? porte.getValor() : 0)) + (p.getValor() * valorUCO);
            modelo.addLine(new Object[]{p.getCodigoExame(), p.getMaterial(), p.getDescricaoExame(),
                Funcoes.formataDecimal(textPercentual.getMaskDecimal(), p.getPercentual()),
                p.getPorte(), Funcoes.formataDecimal(textCusto.getMaskDecimal(), p.getValor()),
                Funcoes.formataDecimal(total)});
        }
    }

    /**
     * Rebuilds the price list from the grid's display strings. A non-numeric cost or percentage
     * becomes 0.00 and an empty porte cell becomes "". The material cell is cast back to
     * DadosMaterial, so every row must hold one.
     */
    public ArrayList<DadosPrecoExame> getExames() {
        ArrayList<DadosPrecoExame> precos = new ArrayList<DadosPrecoExame>();
        for(int i = 0; i < modelo.getRowCount(); i++) {
            precos.add(new DadosPrecoExame(modelo.getValueAt(i, COLUNA_CODIGO).toString(),
                modelo.getValueAt(i, COLUNA_DESCRICAO).toString(), (DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL),
                Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_CUSTO).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_CUSTO).toString())) : 0.00,
                Funcoes.isNumeric(modelo.getValueAt(i, COLUNA_PERCENTUAL).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_PERCENTUAL).toString())) : 0.00,
                modelo.getValueAt(i, COLUNA_PORTE) != null ? modelo.getValueAt(i, COLUNA_PORTE).toString() : "",
                codigoTabela));
        }
        return precos;
    }

    private void montaTela() {
        textCodigoExame.setUpperCase(true);
        tableExames.setDefaultRenderer(Object.class, new ModeloTabRendererExamesConvenio(
            new int[]{COLUNA_CUSTO, COLUNA_PERCENTUAL, COLUNA_TOTAL}));
        // Stores the clicked column's model index and then lets modelo do the sorting.
        tableExames.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colunaOrdenada = tableExames.convertColumnIndexToModel(tableExames.getColumnModel().getColumnIndexAtX(e.getX()));
                modelo.mouseClicked(e);
            }
        });
        JPanel panelCentral = new JPanel(new GridBagLayout());
        panelCentral.setBorder(ScreenUtil.criarBordaVazia());
        setLayout(new BorderLayout());
        add(panelCentral, BorderLayout.CENTER);

        setModal(true);
        setSize(new Dimension(740, 528));
        setResizable(false);

        ScreenUtil.setBorda(new Component[]{labelExame, labelTotal, labelUCO}, new TitledBorder(""));

        // Grid rows: 0 holds the captions, 1 the edit fields, 2 the table and 3 the OK/Cancelar
        // buttons. Column 9 of the caption row gets an empty panel so the header row lines up with
        // buttonAlterar below it.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panelCentral.add(new JLabel("Código"), c);
        c.gridx = 2;
        panelCentral.add(new JLabel("Mat."), c);
        c.gridx = 3;
        panelCentral.add(new JLabel("Exame"), c);
        c.gridx = 4;
        panelCentral.add(new JLabel("Percentual"), c);
        c.gridx = 5;
        panelCentral.add(new JLabel("Porte"), c);
        c.gridx = 6;
        panelCentral.add(new JLabel("Custo"), c);
        c.gridx = 7;
        panelCentral.add(new JLabel("UCO"), c);
        c.gridx = 8;
        panelCentral.add(new JLabel("Total"), c);
        c.gridx = 9;
        panelCentral.add(new JPanel(), c);
        c.gridx = 0;
        c.gridy = 1;
        textCodigoExame.setMinimumSize(new Dimension(70, 20));
        textCodigoExame.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(textCodigoExame, c);
        c.gridx = 1;
        buttonBuscaExame.setMinimumSize(new Dimension(20, 20));
        buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(buttonBuscaExame, c);
        c.gridx = 2;
        comboMaterial.setMinimumSize(new Dimension(120, 20));
        comboMaterial.setPreferredSize(new Dimension(120, 20));
        panelCentral.add(comboMaterial, c);
        c.gridx = 4;
        textPercentual.setPreferredSize(new Dimension(80, 20));
        textPercentual.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(textPercentual, c);
        c.gridx = 5;
        comboPorte.setPreferredSize(new Dimension(80, 20));
        comboPorte.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(comboPorte, c);
        c.gridx = 6;
        textCusto.setPreferredSize(new Dimension(80, 20));
        textCusto.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(textCusto, c);
        c.gridx = 7;
        labelUCO.setPreferredSize(new Dimension(80, 20));
        labelUCO.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(labelUCO, c);
        c.gridx = 8;
        labelTotal.setPreferredSize(new Dimension(80, 20));
        labelTotal.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(labelTotal, c);
        c.gridx = 9;
        buttonAlterar.setPreferredSize(new Dimension(40, 20));
        buttonAlterar.setMinimumSize(new Dimension(40, 20));
        buttonAlterar.setMaximumSize(new Dimension(40, 20));
        panelCentral.add(buttonAlterar, c);
        // The description label goes last because it is the only edit-row cell with weightx 1 and
        // horizontal fill, so it takes up any spare width. The following cells reset fill and
        // gridwidth explicitly.
        c.gridx = 3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelExame.setMinimumSize(new Dimension(30, 20));
        panelCentral.add(labelExame, c);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 10;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        // The table spans all ten columns and is the only cell with weighty, so it takes all the
        // extra height.
        panelCentral.add(new JScrollPane(tableExames), c);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 10;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelCentral.add(panelBotoes, c);
        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);

        Funcoes.montaEnter(panelCentral);
        Funcoes.montaEnter(panelCentral);

        modelo.setColumnSize(new int[]{70, 40, 0, 105, 40, 70, 70}, tableExames);
        tableExames.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space loads the selected row into the edit fields. The event is consumed and the
                // load is queued with invokeLater, so it runs after the current key event has
                // finished.
                if(e.getKeyCode() == KeyEvent.VK_SPACE && tableExames.getSelectedRow() > -1) {
                    e.consume();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            alterarLinha(tableExames.getSelectedRow());
                        }
                    });
                } else if(e.getKeyCode() == KeyEvent.VK_DELETE && tableExames.getSelectedRow() > -1 &&
                    Funcoes.mensagem(AlterarPrecosCBHPMConvenio.this,
                    "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    modelo.removeLine(tableExames.getSelectedRow());
                }
            }
        });
        // Selecting all on focus makes typing replace the shown value instead of appending to it.
        textPercentual.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textPercentual.selectAll();
            }
        });
        textCusto.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textCusto.selectAll();
            }
        });
        // The total label is refreshed after every keystroke in percentage or cost and on every
        // porte change, so alterarPreco can copy it as-is.
        textPercentual.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                mostraTotal();
            }
        });
        textCusto.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                mostraTotal();
            }
        });
        comboPorte.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mostraTotal();
            }
        });
        textCodigoExame.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Looks up the description when the code field loses focus, but not when focus
                // goes to a button (such as search or OK), which handles the code itself, or when
                // the loss is temporary.
                if(!(e.getOppositeComponent() instanceof JButton) && !e.isTemporary())
                    buscaDescricaoExame(null);
            }
        });
        textCodigoExame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaExame();
                }
            }
        });
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textCodigoExame);
        // Sorts by column 0 once at start-up, since colunaOrdenada starts at 0.
        modelo.ordenarColuna(colunaOrdenada);
    }

    /**
     * While an existing row is being edited, code, material and search stay locked, so
     * alterarPreco's achaExame finds that same row again instead of adding a new one.
     */
    private void controlaCampos() {
        textCodigoExame.setEnabled(linhaAlterada < 0);
        comboMaterial.setEnabled(linhaAlterada < 0);
        buttonBuscaExame.setEnabled(linhaAlterada < 0);
    }

    public boolean getOK() {
        return ok;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonAlterar)
            alterarPreco();
        else if(e.getSource() == buttonBuscaExame) {
            pesquisaExame();
        } else {
            // Every source other than buttonAlterar and buttonBuscaExame ends up here, meaning OK
            // or Cancelar; the dialog is only hidden, so the caller can still read getOK and
            // getExames.
            ok = e.getSource() == buttonOK;
            setVisible(false);
        }
    }

    /**
     * A row matches when its code is equal ignoring case and its material has the same numeric
     * code. Returns -1 when none does, which makes alterarPreco append a new row.
     */
    private int achaExame(String exame, DadosMaterial material) {
        String e = null;
        DadosMaterial m = null;
        for(int i = 0; i < modelo.getRowCount(); i++) {
            e = modelo.getValueAt(i, COLUNA_CODIGO).toString();
            m = (DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL);
            if(e.equalsIgnoreCase(exame) && m.getCodigo() == material.getCodigo())
                return i;
        }
        return -1;
    }

    /**
     * Loads a grid row into the edit fields. The material combo is refilled with just that row's
     * material, so it cannot be changed. If the porte cell is empty, comboPorte keeps whatever it
     * showed before.
     */
    private void alterarLinha(int linha) {
        if(linha > -1) {
            textCodigoExame.setText((String) modelo.getValueAt(linha, COLUNA_CODIGO));
            comboMaterial.removeAllItems();
            comboMaterial.addItem((DadosMaterial) modelo.getValueAt(linha, COLUNA_MATERIAL));
            labelExame.setText((String) modelo.getValueAt(linha, COLUNA_DESCRICAO));
            textPercentual.setText((String) modelo.getValueAt(linha, COLUNA_PERCENTUAL));
            String porte = modelo.getValueAt(linha, COLUNA_PORTE) != null ? modelo.getValueAt(linha, COLUNA_PORTE).toString() : "";
            if(!Funcoes.textoVazio(porte))
                comboPorte.setSelectedItem(pegaPorte(porte));
            textCusto.setText(modelo.getValueAt(linha, COLUNA_CUSTO).toString());
            labelTotal.setText(modelo.getValueAt(linha, COLUNA_TOTAL).toString());
            linhaAlterada = linha;
            controlaCampos();
            ScreenUtil.requisitarFoco(textPercentual);
        }
    }

    /**
     * Recomputes the total from the current text of the fields, the UCO label and the selected
     * porte, and shows it formatted.
     */
    private void mostraTotal() {
        PorteTabelaCBHPM p = (PorteTabelaCBHPM) comboPorte.getSelectedItem();
        labelTotal.setText(Funcoes.formataDecimal(calculaTotalExame(textPercentual.getText(),
            textCusto.getText(), labelUCO.getText(), p)));
    }

    /**
     * Every input that is not numeric counts as 0, and so does a null porte. Example: percentage
     * "50", porte value 20, cost "2,5" and UCO "0,8" give 50 × 20 + 2.5 × 0.8 = 1002.
     */
    private double calculaTotalExame(String percentual, String custo, String uco, PorteTabelaCBHPM porte) {
        double valorPercentual = 0;
        double valorCusto = 0;
        double valorPorte = 0;
        double valorUco = 0;

        if(Funcoes.isNumeric(percentual))
            valorPercentual = Double.parseDouble(Funcoes.limpaDecimal(percentual));
        if(Funcoes.isNumeric(custo))
            valorCusto = Double.parseDouble(Funcoes.limpaDecimal(custo));
        if(Funcoes.isNumeric(uco))
            valorUco = Double.parseDouble(Funcoes.limpaDecimal(uco));
        valorPorte = porte != null ? porte.getValor() : 0;
        return (valorPercentual * valorPorte) + (valorCusto * valorUco);
    }

    /**
     * The UCO is kept only as formatted label text; setExames and calculaTotalExame parse it back
     * from there.
     */
    public void setValorUCO(double uco) {
        labelUCO.setText(Funcoes.formataDecimal(uco));
    }

    /**
     * Commits the edit row only if there is a code and a DadosMaterial is selected. A row with the
     * same code and material is updated in place, otherwise a new row is appended. A non-numeric
     * percentage or cost is stored as "0,00". The fields are cleared and the edit mode is left in
     * every case, even when nothing was saved.
     */
    private void alterarPreco() {
        int linha = -1;
        String percentual = "0,00", custo = "0,00";
        if(!Funcoes.textoVazio(textCodigoExame.getText()) && (comboMaterial.getSelectedItem() instanceof DadosMaterial)) {
            linha = achaExame(textCodigoExame.getText(), (DadosMaterial) comboMaterial.getSelectedItem());
            if(Funcoes.isNumeric(textPercentual.getText()))
                percentual = Funcoes.formataDecimal(textPercentual.getMaskDecimal(), Double.parseDouble(textPercentual.getText().replaceAll(",", ".")));
            if(Funcoes.isNumeric(textCusto.getText()))
                custo = Funcoes.formataDecimal(textCusto.getMaskDecimal(), Double.parseDouble(textCusto.getText().replaceAll(",", ".")));
            if(linha > -1) {
                modelo.setValueAt(comboPorte.getSelectedItem() != null ? comboPorte.getSelectedItem().toString() : "", linha, COLUNA_PORTE);
                modelo.setValueAt(percentual, linha, COLUNA_PERCENTUAL);
                modelo.setValueAt(custo, linha, COLUNA_CUSTO);
                // The total is copied from the label rather than recomputed, so it is whatever
                // mostraTotal last showed.
                modelo.setValueAt(labelTotal.getText(), linha, COLUNA_TOTAL);
            } else
                modelo.addLine(new Object[]{textCodigoExame.getText(), (DadosMaterial) comboMaterial.getSelectedItem(),
                    labelExame.getText(), percentual, comboPorte.getSelectedItem() != null ? comboPorte.getSelectedItem().toString() : "",
                    custo, labelTotal.getText()});
        }
        textCodigoExame.clear();
        comboMaterial.removeAllItems();
        labelExame.setText("");
        textPercentual.clear();
        textCusto.clear();
        labelTotal.setText("");
        linhaAlterada = -1;
        controlaCampos();
        ScreenUtil.requisitarFoco(textCodigoExame);
    }

    /**
     * Opens the exam search. On a pick it fills the code, loads the returned material and runs the
     * description lookup with that material preselected. If loading the material throws
     * SQLException, material stays null and the lookup runs without a preselection. If the search
     * returns nothing, focus goes back to the code field.
     */
    private void pesquisaExame() {
        textCodigoExame.clear();
        comboMaterial.grabFocus();
        Hashtable resultado = Pesquisas.exameAMB(this, false, true);
        if (resultado != null) {
            textCodigoExame.setText(resultado.get("exa_codigo").toString());
            int codMaterial = Integer.parseInt(resultado.get("mco_codigo").toString());
            DadosMaterial material = null;
            try {
                material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, codMaterial);
            } catch (SQLException e) {
            }
            buscaDescricaoExame(material);
            comboMaterial.grabFocus();
        } else {
            textCodigoExame.grabFocus();
        }
    }

    /**
     * Looks up the exam description by the current branch and the code, ignoring case. When found,
     * it also fills comboMaterial with the exam's collection materials, preselecting
     * materialSelecionado when given. An unknown code shows "Não cadastrado" and returns focus to
     * the code field. An empty code just clears the label, and a null statement leaves everything
     * unchanged.
     */
    private void buscaDescricaoExame(DadosMaterial materialSelecionado) {
        if(!Funcoes.textoVazio(textCodigoExame.getText())) {
            try {
                Statement st = Conexao.getStatement();
                if(st != null) {
                    ResultSet rs = Conexao.executeQuery(st, "select exa_descricao " +
                        "from exames " +
                        "where fil_codigo=" + Variaveis.filialPadrao +
                        " and upper(exa_codigo)=upper(" + textCodigoExame.getTextDBEscape() + ")");
                    if(rs.next()) {
                        labelExame.setText(rs.getString("exa_descricao"));
                        ExameUtil.carregarMateriaisColeta(textCodigoExame.getText(), Variaveis.filialPadrao, comboMaterial, materialSelecionado, false);
                    } else {
                        labelExame.setText("Não cadastrado");
                        ScreenUtil.requisitarFoco(textCodigoExame);
                    }
                }
            } catch (Exception ex) {
                // Any failure in the query or in loading materials is shown to the user through
                // ErrorLogger instead of being thrown.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AlterarPrecosCBHPMConvenio (5922)");
            }
        } else
            labelExame.setText("");
    }
}
