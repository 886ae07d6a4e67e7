/*
 * Modal dialog for editing a list of exam prices, where each table row holds an exam code, a
 * collection material, the exam description and a value kept as formatted text. The caller fills
 * rows with setExames, shows the dialog, then checks getOK and reads the rows back with getExames.
 * A code typed in the top fields, or picked through the search, is looked up in the exames table
 * for the default branch, which fills the description and the material combo. The small OK button
 * then adds a row or overwrites the value of the row with the same code and material.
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

class AlterarPrecosAMBConvenio extends JDialog implements ActionListener {

    JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    JButton buttonOKExame = ComponenteFactory.novoJButton("OK", this, null, null);
    /**
     * Columns are read by fixed index elsewhere: 0 is the code text, 1 the DadosMaterial, 2 the
     * description and 3 the formatted value. achaExame, alterarLinha and getExames all depend on
     * this order, so the column layout and those methods must change together.
     */
    ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Valor"});
    JTable tableExames = new JTable(modelo);
    TTextField textCodigo = new TTextField(5);
    JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
    JComboBox comboMaterial = new JComboBox<>();
    JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(150, 20));
    TTextField textValor = new TTextField(10, TTextField.DECIMAL);
    /**
     * Becomes true only when the dialog is closed through buttonOK; Cancel leaves it false.
     */
    private boolean ok = false;
    /**
     * Index of the row loaded for editing, or -1 when none is loaded; controlaCampos locks code,
     * material and search while it is zero or more.
     */
    private int linhaAlterada = -1;
    /**
     * Model index of the last clicked header column; it starts at 0 so the table is first sorted
     * by code.
     */
    private int colunaOrdenada = 0;

    /**
     * Chooses the constructor by owner type (a JFrame is a Frame, a JDialog is a Dialog); any
     * other owner, null included, yields null, so callers must check the result.
     */
    public static AlterarPrecosAMBConvenio novaInstancia(Object owner) {
        if (owner instanceof JFrame) {
            return new AlterarPrecosAMBConvenio((Frame) owner);
        } else if (owner instanceof JDialog) {
            return new AlterarPrecosAMBConvenio((Dialog) owner);
        } else {
            return null;
        }
    }

    public AlterarPrecosAMBConvenio(Frame owner) {
        super(owner, "Preços diferenciados");
        montaTela();
    }

    public AlterarPrecosAMBConvenio(Dialog owner) {
        super(owner, "Preço diferenciados");
        montaTela();
    }

    private void montaTela() {
        tableExames.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The click position is turned into a model index so the remembered column stays
                // right even after the user drags columns around; the click is then handed on to
                // the model.
                colunaOrdenada = tableExames.convertColumnIndexToModel(tableExames.getColumnModel().getColumnIndexAtX(e.getX()));
                modelo.mouseClicked(e);
            }
        });
        JPanel panelCentral = new JPanel(new GridBagLayout());
        panelCentral.setBorder(ScreenUtil.criarBordaVazia());
        setLayout(new BorderLayout());
        add(panelCentral, BorderLayout.CENTER);
        setModal(true);
        setSize(new Dimension(568, 548));
        setResizable(false);
        ScreenUtil.setBorda(new Component[]{labelExame}, new TitledBorder(""));
        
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
        panelCentral.add(new JLabel("Valor"), c);
        c.gridx = 5;
        // Empty panel reserves the header cell above the small OK button's column.
        panelCentral.add(new JPanel(), c);
        
        // Texto do Código do Exame
        c.gridx = 0;
        c.gridy = 1;
        textCodigo.setMinimumSize(new Dimension(70, 20));
        textCodigo.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(textCodigo, c);
        // Pesquisa do Exame
        c.gridx = 1;
        buttonBuscaExame.setMinimumSize(new Dimension(20, 20));
        buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
        buttonBuscaExame.setMaximumSize(new Dimension(20, 20));
        panelCentral.add(buttonBuscaExame, c);
        // Combo Material
        c.gridx = 2;
        comboMaterial.setMinimumSize(new Dimension(120, 20));
        comboMaterial.setPreferredSize(new Dimension(120, 20));
        panelCentral.add(comboMaterial, c);
        // Valor
        c.gridx = 4;
        textValor.setPreferredSize(new Dimension(80, 20));
        textValor.setMinimumSize(new Dimension(80, 20));
        panelCentral.add(textValor, c);
        // Botao Ok
        c.gridx = 5;
        buttonOKExame.setPreferredSize(new Dimension(40, 20));
        buttonOKExame.setMinimumSize(new Dimension(40, 20));
        buttonOKExame.setMaximumSize(new Dimension(40, 20));
        panelCentral.add(buttonOKExame, c);
        // Label com a descricao do exame
        c.gridx = 3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelExame.setMinimumSize(new Dimension(30, 20));
        panelCentral.add(labelExame, c);

        // Grid rows come from gridy, not from the order of add calls, so the table (row 2) still
        // sits above the button panel (row 4). Only the table gets fill BOTH and weighty 1,
        // because those are set after the panel is added.
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 6;
        JPanel panelBotoes = new JPanel(new GridBagLayout());
        panelCentral.add(panelBotoes, c);
        
        // Tabela
        c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        panelCentral.add(new JScrollPane(tableExames), c);
        
        GridBagConstraints cAux = new GridBagConstraints();
        cAux.weightx = 1;
        cAux.fill = GridBagConstraints.HORIZONTAL;
        cAux.gridx = 0;
        cAux.gridy = 0;
        cAux.gridwidth = 2;
        JPanel p1 = new JPanel(new BorderLayout());
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.add(buttonOK);
        p.add(buttonCancelar);
        p1.add(p, BorderLayout.EAST);
        panelBotoes.add(p1, cAux);
        Funcoes.montaEnter(panelCentral);
        modelo.setColumnSize(new int[]{70, 40, 0, 70}, tableExames);
        tableExames.setDefaultRenderer(Object.class, new ModeloTabRendererExamesConvenio(new int[]{3}));
        tableExames.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click loads the selected row into the entry fields for editing.
                if (e.getClickCount() == 2 && tableExames.getSelectedColumn() < 5) {
                    alterarLinha(tableExames.getSelectedRow());
                }
            }
        });
        
        tableExames.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && tableExames.getSelectedRow() > -1) {
                    // The space key is consumed so the table does not handle it too, and the row
                    // is loaded later via invokeLater so it runs after the current key event is
                    // done.
                    e.consume();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            alterarLinha(tableExames.getSelectedRow());
                        }
                    });
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    // The row is removed only when the confirmation returns YES_OPTION.
                    if (Funcoes.mensagem(AlterarPrecosAMBConvenio.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modelo.removeLine(tableExames.getSelectedRow());
                    }
                }
            }
        });
        
        textValor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textValor.selectAll();
            }
        });
        
        textCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // No lookup when focus moves to a button or is lost only temporarily, such as on a
                // window switch. This keeps a click on search from firing a lookup on a half-typed
                // code; pesquisaExame then does its own lookup.
                if (!(e.getOppositeComponent() instanceof JButton) && !e.isTemporary()) {
                    buscaDescricaoExame(null);
                }
            }
        });
        
        textCodigo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // F2 opens the same exam search as the search button.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaExame();
                }
            }
        });
        
        textCodigo.setUpperCase(true);
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textCodigo);
        modelo.ordenarColuna(colunaOrdenada);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOKExame) {
            adicionarExame();
        } else if (e.getSource() == buttonBuscaExame) {
            pesquisaExame();
        } else {
            // Both OK and Cancel hide the modal dialog, which returns control to the caller's
            // setVisible(true); ok records which button was used.
            ok = e.getSource() == buttonOK;
            setVisible(false);
        }
    }

    private void adicionarExame() {
        // A row is written only when a code is present and the lookup did not mark it as
        // unregistered. A value that is not numeric is ignored without a message, but the fields
        // are cleared below in every case.
        if (!Funcoes.textoVazio(textCodigo.getText()) && !labelExame.getText().equals("Não cadastrado")) {

            if (Funcoes.isNumeric(textValor.getText())) {
                // An existing row matches only on the same code, compared case-insensitively, and
                // the same material code. The same exam with another material becomes a new row.
                int pos = achaExame(textCodigo.getText(), (DadosMaterial) comboMaterial.getSelectedItem());
                // The typed value is stripped by limpaDecimal and formatted again with the field's
                // mask, so added rows hold text in the same form that setExames writes and
                // getExames parses.
                String valor = Funcoes.formataDecimal(textValor.getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(textValor.getText())));
                if (pos > -1) { //Atualiza o valor do exame
                    modelo.setValueAt(valor, pos, 3);
                } else { //inclui um novo
                    modelo.addLine(new Object[]{
                                textCodigo.getText(),
                                (DadosMaterial) comboMaterial.getSelectedItem(),
                                labelExame.getText(),
                                valor,
                            });
                }
            }
        }
        // Edit state is reset and every input cleared, which turns code, material and search back
        // on for the next entry.
        linhaAlterada = -1;
        controlaCampos();
        textCodigo.clear();
        comboMaterial.removeAllItems();
        labelExame.setText("");
        textValor.clear();
        textCodigo.grabFocus();
    }

    private void pesquisaExame() {
        textCodigo.clear();
        comboMaterial.grabFocus();
        // The search returns the chosen exam's exa_codigo and mco_codigo, or null when nothing is
        // chosen, in which case focus simply goes back to the code field.
        Hashtable resultado = Pesquisas.exameAMB(this, false, true);
        if (resultado != null) {
            textCodigo.setText(resultado.get("exa_codigo").toString()); // Seta o codigo de exame selecionado
            int codMaterial = Integer.parseInt(resultado.get("mco_codigo").toString());
            DadosMaterial material = null;
            try {
                // A failure reading the material is swallowed; material then stays null and is
                // passed to the lookup as it is.
                material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, codMaterial);
            } catch (SQLException e) {
            }
            buscaDescricaoExame(material);
            comboMaterial.grabFocus();
        } else {
            textCodigo.grabFocus();
        }
    }

    private void buscaDescricaoExame(DadosMaterial materialSelecionado) {
        if (!Funcoes.textoVazio(textCodigo.getText())) {
            try {
                Statement st = Conexao.getStatement();
                if (st != null) {
                    // The exam is matched by default branch and case-insensitive code, with
                    // getTextDBEscape supplying the code literal. A hit sets the description and
                    // loads the collection materials into the combo, preselecting
                    // materialSelecionado. A miss sets the "Não cadastrado" text that
                    // adicionarExame checks, and sends focus back to the code field.
                    ResultSet rs = Conexao.executeQuery(st, "select exa_descricao from exames where fil_codigo=" + Variaveis.filialPadrao + " and upper(exa_codigo)=upper(" + textCodigo.getTextDBEscape() + ")");
                    if (rs.next()) {
                        labelExame.setText(rs.getString("exa_descricao"));
                        ExameUtil.carregarMateriaisColeta(textCodigo.getText(), Variaveis.filialPadrao, comboMaterial, materialSelecionado, false);
                    } else {
                        labelExame.setText("Não cadastrado");
                        ScreenUtil.requisitarFoco(textCodigo);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AlterarPrecosAMBConvenio (5922)");
            }
        } else {
            // An empty code only clears the description; the material combo is left as it is.
            labelExame.setText("");
        }
    }

    /**
     * Linear scan returning the first row whose code and material match, or -1 when none does.
     */
    private int achaExame(String exame, DadosMaterial material) {
        for (int i = 0; i < modelo.getRowCount(); i++) {
            String e = modelo.getValueAt(i, 0).toString();
            DadosMaterial m = (DadosMaterial) modelo.getValueAt(i, 1);
            if (e.equalsIgnoreCase(exame) && m.getCodigo() == material.getCodigo()) {
                return i;
            }
        }
        return -1;
    }

    private void alterarLinha(int linha) {
        if (linha > -1) {
            // Loading the code first lets the lookup refill the combo and reselect the row's own
            // material before the value is shown. linhaAlterada is set last, and controlaCampos
            // then locks the key fields. With -1 nothing is loaded and only the lock state is
            // applied again.
            textCodigo.setText((String) modelo.getValueAt(linha, 0));
            buscaDescricaoExame((DadosMaterial)modelo.getValueAt(linha, 1));            
            textValor.setText((String) modelo.getValueAt(linha, 3));
            linhaAlterada = linha;
            textValor.grabFocus();
        }
        controlaCampos();
    }

    private void controlaCampos() {
        textCodigo.setEnabled(linhaAlterada < 0);
        comboMaterial.setEnabled(linhaAlterada < 0);
        buttonBuscaExame.setEnabled(linhaAlterada < 0);
    }

    public boolean getOK() {
        return ok;
    }

    /**
     * Existing rows are dropped first, then one row is added per item, with the value formatted by
     * textValor's decimal mask.
     */
    public void setExames(ArrayList<DadosPrecoExame> exames) {
        modelo.clear();
        for (DadosPrecoExame exame : exames) {
            modelo.addLine(new Object[]{
                exame.getCodigoExame(),
                exame.getMaterial(),
                exame.getDescricaoExame(),
                Funcoes.formataDecimal(textValor.getMaskDecimal(), exame.getValor())
            });
        }
    }

    /**
     * Rows are returned in the table's current order, which may differ from the order given to
     * setExames once a column has been sorted.
     */
    public ArrayList<DadosPrecoExame> getExames() {
        ArrayList<DadosPrecoExame> retorno = new ArrayList<>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            String codigo = modelo.getValueAt(i, 0).toString();
            String descricao = modelo.getValueAt(i, 2).toString();
            DadosMaterial material = (DadosMaterial)modelo.getValueAt(i, 1);
            // Formatting in the value text is removed by limpaDecimal before parsing;
            // Double.parseDouble throws NumberFormatException if the result is not a number.
            double valor = Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, 3).toString()));

            retorno.add(new DadosPrecoExame(codigo, descricao, material, valor));
        }
        return retorno;
    }
}
