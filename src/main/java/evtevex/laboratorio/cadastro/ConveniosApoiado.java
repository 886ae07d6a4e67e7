/*
 * Keeps a grid that pairs each code in the supported (apoiado) agreement with a supporting (apoio)
 * agreement code and that agreement's trade name, which callers fill with setConveniosApoiado and
 * read back with getConveniosApoiado. The user types both codes. Leaving the apoio field, the
 * search button or F2 resolves the name from the convenios table for Variaveis.filialPadrao into
 * labelConvenio, and the OK button validates and appends or replaces a row. The label's text is
 * shared state: adicionarConvenioApoio only queries again when it is empty or "Não cadastrado".
 * alterandoLinha records which row, if any, the next OK overwrites.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
 * Dialogo para relacionar os convênios de apoio
 * aos códigos do convênio apoiado.
 */
class ConveniosApoiado extends AbstractDialogoOKCancelar implements ActionListener {

    JLabel labelCodigoApoiado = new JLabel("Código no apoiado:");
    JLabel labelCodigoApoio = new JLabel("Código do apoio:");
    JLabel labelConvenio = new JLabel("");
    TTextField textCodigoApoiado = new TTextField(5, TTextField.INTEIRO);
    TTextField textCodigoApoio = new TTextField(5, TTextField.INTEIRO);
    /**
     * Column 0 holds the apoiado code, column 1 the apoio code and column 2 the trade name. Every
     * read and write in this class uses these positions.
     */
    ModeloGridTable modeloConvApoio = new ModeloGridTable(new String[]{"Apoiado", "Apoio", "Fantasia"});
    JTable tableConvApoio = new JTable(modeloConvApoio);
    JScrollPane scrollConvApoio = new JScrollPane(tableConvApoio);

    /**
     * Registered with this dialog as listener, so its clicks reach actionPerformed, which routes
     * them to adicionarConvenioApoio.
     */
    JButton buttonOKConvApoio = ComponenteFactory.novoJButton("OK", this);
    JButton buttonBuscaConv = ComponenteFactory.novoJButton(this, true);

    private static final int COLUNA_APOIADO = 0;
    private static final int COLUNA_APOIO = 1;
    private static final int COLUNA_DESCRICAO = 2;

    /**
     * Row index loaded for editing with Space, or -1 when OK should append a new row. The Delete
     * handler shifts or resets it so it keeps pointing at the same row.
     */
    int alterandoLinha = -1;

    /**
     * Chooses the constructor from the owner's runtime type. Any other owner, null included,
     * yields null, so callers must check the result.
     */
    public static ConveniosApoiado novaInstancia(Object owner) {
        if (owner instanceof Frame) {
            return new ConveniosApoiado((Frame) owner);
        } else if (owner instanceof Dialog) {
            return new ConveniosApoiado((Dialog) owner);
        } else {
            return null;
        }
    }

    /**
     * iniciar sets the dialog size, so it must run before setLocationRelativeTo, which centers
     * using that size.
     */
    public ConveniosApoiado(Frame owner) {
        super(owner, "Convênios do Apoiado");
        iniciar();
        setLocationRelativeTo(owner);
    }
    public ConveniosApoiado(Dialog owner) {
        super(owner, "Convênios do Apoiado");
        iniciar();
        setLocationRelativeTo(owner);
    }

    /**
     * Only the local OK button is handled here. Every other source goes to the base dialog's
     * handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOKConvApoio) {
            adicionarConvenioApoio();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Builds a fixed 450x300 layout. Row 0 holds the apoiado code. Row 1 holds the apoio code, the
     * search button, the name label and OK. Row 2 holds the table. It then wires search, F2,
     * focus-loss lookup and the table's Delete/Space keys.
     */
    private void iniciar() {

        setSize(new Dimension(450, 300));
        setResizable(false);

        Dimension d;

        buttonOKConvApoio.setPreferredSize(d = new Dimension(40, 20));
        buttonOKConvApoio.setMinimumSize(d);
        buttonOKConvApoio.setMaximumSize(d);
        buttonOKConvApoio.setMargin(new Insets(2, 2, 2, 2));

        textCodigoApoiado.setPreferredSize(d = new Dimension(50, 20));
        textCodigoApoiado.setMinimumSize(d);
        textCodigoApoiado.setMaximumSize(d);

        textCodigoApoio.setPreferredSize(d = new Dimension(50, 20));
        textCodigoApoio.setMinimumSize(d);
        textCodigoApoio.setMaximumSize(d);

        buttonBuscaConv.setText("");
        buttonBuscaConv.setPreferredSize(d = new Dimension(20, 20));
        buttonBuscaConv.setMinimumSize(d);
        buttonBuscaConv.setMaximumSize(d);

        labelConvenio.setText("");
        labelConvenio.setPreferredSize(d = new Dimension(200, 20));
        labelConvenio.setMinimumSize(d);
        labelConvenio.setMaximumSize(d);

        modeloConvApoio.setColumnSize(new int[]{60, 60, 0}, tableConvApoio);

        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 0, 0, 0);
        panel.add(labelCodigoApoiado, c);

        ++c.gridx;
        c.fill = GridBagConstraints.NONE;
        panel.add(textCodigoApoiado, c);

        c.gridx = 0;
        ++c.gridy;
        c.insets = new Insets(1, 0, 0, 0);
        c.weightx = 0;
        panel.add(labelCodigoApoio, c);

        ++c.gridx;
        c.insets = new Insets(1, 0, 0, 0);
        panel.add(textCodigoApoio, c);

        ++c.gridx;
        panel.add(buttonBuscaConv, c);

        ++c.gridx;
        labelConvenio.setBorder(new TitledBorder(""));
        panel.add(labelConvenio, c);

        ++c.gridx;
        c.insets = new Insets(1, 1, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        panel.add(buttonOKConvApoio, c);

        // gridwidth 5 spans the five grid columns used by row 1, and the weights of 1 let the
        // table take all extra space in both directions.
        ++c.gridy;
        c.gridx = 0;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(5, 0, 0, 0);
        panel.add(scrollConvApoio, c);

        // Same lookup as F2 in the apoio field. Both end in buscaConvenioApoio.
        buttonBuscaConv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == buttonBuscaConv) {
                    buscaConvenioApoio();
                }
            }
        });

        textCodigoApoio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buscaConvenioApoio();
                }
            }
        });

        textCodigoApoio.addFocusListener(new FocusListener() {

            // Resolves the typed apoio code into the name label. Text that does not parse as an
            // int shows "Não cadastrado" without querying, so only a parsed Integer is appended to
            // the SQL. A missing row also shows "Não cadastrado", and an empty field clears the
            // label. adicionarConvenioApoio reads this label text later.
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(textCodigoApoio)) {
                    Integer codigo = codigoConvenio(textCodigoApoio.getText());
                    if (codigo == null) {
                        labelConvenio.setText("Não cadastrado");
                        return;
                    }
                    Statement st = Conexao.getStatement();
                    StringBuilder buf = new StringBuilder();
                    buf.append("select con_fantasia from convenios where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" and con_codigo = ");
                    buf.append(codigo);
                    try {
                        ResultSet rs = Conexao.executeQuery(st, buf.toString());

                        if (rs.next()) {
                            labelConvenio.setText(rs.getString("con_fantasia"));
                        } else {
                            labelConvenio.setText("Não cadastrado");
                        }
                    } catch (SQLException err) {
                        ErrorLogger.mostraMensagem(null, err.getMessage(), err.getStackTrace(), "adicionarConvenioApoio");
                    }
                } else {
                    labelConvenio.setText("");
                }
            }

            public void focusGained(FocusEvent e) {
            }
        });

        tableConvApoio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Delete removes the selected row only when the confirmation returns YES_OPTION.
                // Space copies the selected row's two codes into the fields and marks that row for
                // replacement on the next OK.
                if (tableConvApoio.getSelectedRow() > -1 &&
                        e.getKeyCode() == KeyEvent.VK_DELETE &&
                        Funcoes.mensagem(ConveniosApoiado.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    int linha = tableConvApoio.getSelectedRow();
                    modeloConvApoio.removeLine(linha);
                    // Keeps the edit pointer on the same row after a removal. Deleting the edited
                    // row cancels the edit. Deleting a row above it shifts it down: editing row 3
                    // and deleting row 1 leaves the edit at index 2.
                    if (linha == alterandoLinha) {
                        alterandoLinha = -1;
                    } else if (linha < alterandoLinha) {
                        alterandoLinha--;
                    }
                } else if (tableConvApoio.getSelectedRow() > -1 &&
                        e.getKeyCode() == KeyEvent.VK_SPACE) {
                    alterandoLinha = tableConvApoio.getSelectedRow();
                    textCodigoApoiado.setText(modeloConvApoio.getValueAt(alterandoLinha, 0).toString());
                    textCodigoApoio.setText(modeloConvApoio.getValueAt(alterandoLinha, 1).toString());
                    textCodigoApoiado.grabFocus();
                }
            }
        });
    }

    /**
     * Validates in order, stopping at the first failure with a warning and focus on the offending
     * field. First the apoio code may not equal the text in Convenio.txtCodigo. Then both codes
     * are required. Then the apoio code must resolve to a registered agreement. Last, the apoiado
     * code must not already be used by another row. It then appends or overwrites the row and
     * resets the inputs.
     */
    private void adicionarConvenioApoio() {
        // Compares raw field text, so the check is on the exact characters typed in both fields.
        if (!Funcoes.textoVazio(textCodigoApoio) && textCodigoApoio.getText().equals(Convenio.txtCodigo.getText())) {
            Funcoes.mensagem(this, "Código do convênio não pode ser o mesmo do convênio de apoio.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigoApoio);
            return;
        }
        if (Funcoes.textoVazio(textCodigoApoiado)) {
            Funcoes.mensagem(this, "Código do convênio apoiado deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigoApoiado);
            return;
        }
        if (Funcoes.textoVazio(textCodigoApoio)) {
            Funcoes.mensagem(this, "Código do convênio deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigoApoio);
            return;
        }
        // Queries again only when no name has been resolved yet, for example when OK is clicked
        // before the apoio field lost focus. A resolved name is taken as proof the code exists,
        // and a found row also fills the label used for the grid's third column.
        if (!Funcoes.textoVazio(textCodigoApoio) &&
                (Funcoes.textoVazio(labelConvenio.getText()) ||
                labelConvenio.getText().equals("Não cadastrado"))) {
            Integer codigo = codigoConvenio(textCodigoApoio.getText());
            if (codigo == null) {
                Funcoes.mensagem(this, "Convênio informado não cadastrado.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textCodigoApoio);
                return;
            }
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append("select con_fantasia from convenios where fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and con_codigo = ");
            buf.append(codigo);
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next()) {
                    labelConvenio.setText(rs.getString("con_fantasia"));
                } else {
                    Funcoes.mensagem(this, "Convênio informado não cadastrado.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textCodigoApoio);
                    return;
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "adicionarConvenioApoio");
            }
        }
        // Each apoiado code may appear once. The check runs against column 0 of every row,
        // except the row being edited.
        int existente = modeloConvApoio.localizar(0, textCodigoApoiado.getText());
        if (existente >= 0 && existente != alterandoLinha) {
            Funcoes.mensagem(this, "Código do convênio do Apoiado já está relacionado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigoApoiado);
            return;
        }
        // With no row being edited the three values become a new last row. Otherwise they
        // overwrite the edited row's cells, and edit mode ends.
        if (alterandoLinha == -1) {
            modeloConvApoio.addLine(new String[]{textCodigoApoiado.getText(), textCodigoApoio.getText(), labelConvenio.getText()});
        } else {
            modeloConvApoio.setValueAt(textCodigoApoiado.getText(), alterandoLinha, 0);
            modeloConvApoio.setValueAt(textCodigoApoio.getText(), alterandoLinha, 1);
            modeloConvApoio.setValueAt(labelConvenio.getText(), alterandoLinha, 2);
            alterandoLinha = -1;
        }
        // Clears the inputs and the label so the next entry starts empty and its name is looked up
        // again.
        textCodigoApoiado.clear();
        textCodigoApoio.clear();
        labelConvenio.setText("");
        ScreenUtil.requisitarFoco(textCodigoApoiado);
    }

    /**
     * Trims and parses the text, returning null for non-numeric or out-of-range input. For
     * example, " 12 " gives 12 and "12a" gives null.
     */
    private static Integer codigoConvenio(String texto) {
        try {
            return Integer.valueOf(texto.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Opens the agreement search. A non-null result fills both the code and the name, so a
     * following OK skips the database check. In every case focus moves to the apoiado field.
     */
    private void buscaConvenioApoio() {
        Hashtable resultado = Pesquisas.convenio(this, false, false);
        if (resultado != null) {
            textCodigoApoio.setText(resultado.get("con_codigo").toString());
            labelConvenio.setText(resultado.get("con_fantasia").toString());
        }
        textCodigoApoiado.requestFocus();
    }

    /**
     * Replaces all grid rows with the given list, in list order.
     */
    public void setConveniosApoiado(ArrayList<ConvenioApoiado> conveniosApoiado) {
        modeloConvApoio.clear();
        for (ConvenioApoiado c : conveniosApoiado) {
            modeloConvApoio.addLine(new String[]{c.apoiado, c.apoio, c.descricaoApoio});
        }
    }

    /**
     * Builds a new list from the grid rows in display order, taking each cell's toString. This is
     * the inverse of setConveniosApoiado.
     */
    public ArrayList<ConvenioApoiado> getConveniosApoiado() {
        ArrayList<ConvenioApoiado> c = new ArrayList<ConvenioApoiado>();
        for (int i = 0; i < modeloConvApoio.getRowCount(); i++) {
            c.add(new ConvenioApoiado(
                    modeloConvApoio.getValueAt(i, 0).toString(),
                    modeloConvApoio.getValueAt(i, 1).toString(),
                    modeloConvApoio.getValueAt(i, 2).toString()));
        }
        return c;
    }
}
