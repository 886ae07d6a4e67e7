/*
 * A modal Swing dialog that lets the user attach an authorization code, a date and a validity date
 * to each exam in a list; the three-argument constructor builds a variant that only picks one
 * row's code. The caller adds rows with adicionarExames and shows the dialog. After the modal show
 * returns, it reads isOK and the per-row getters, or getCodigoAutorizacaoEscolhida in selection
 * mode. In edit mode a row is loaded into the top fields by space, double-click or the
 * preselection from setExameSelecionado. The OK button writes it back and spreads it to grouped
 * rows and, if the user agrees, to rows still blank. Salvar closes only when every row has a code,
 * when the stored access allows it, in conference mode, or through the password loop.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Senha;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Both layouts share one table and one ModeloGridTable; each row added carries seven values, the
 * last being the grouping code read by preencheDadosAgrupamento, while the header lists six
 * titles.
 */
public class AutorizacaoExame extends JDialog implements DisposeListener {

    private JPanel panelTopo = new JPanel(new GridBagLayout());
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelCentro = new JPanel(new BorderLayout());
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JLabel labelExame = new JLabel("Exame:");
    private JLabel labelMaterial = new JLabel("Material:");
    private JLabel labelAutorizacao = new JLabel("Autorização:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelValidade = new JLabel("Validade:");
    private JLabel labelCodExame = new JLabel();
    private JLabel labelCodMaterial = new JLabel();
    private JLabel labelDescExame = new JLabel();
    private TTextField txtAutorizacao = new TTextField(30);
    private TTextField txtData = new TTextField(10, TTextField.DATA);
    private TTextField txtValidade = new TTextField(10, TTextField.DATA);
    private JButton buttonOKAutorizacao = new JButton("OK");
    private JButton buttonOKTela = new JButton("OK");
    private JButton buttonData = new JButton();
    private JButton buttonValidade = new JButton();
    private JTable tableExame = new JTable();
    private JScrollPane scrollExame = new JScrollPane(tableExame);
    /**
     * The column constants below index this model; rows enter only through adicionarExames in the
     * order code, DadosMaterial, description, authorization, date, validity, grouping code.
     */
    private ModeloGridTable modeloExame = new ModeloGridTable(
            new String[]{"Código", "Mat.", "Descrição", "Autorização", "Data", "Validade"});
    /**
     * Set true only by the Salvar paths and false by Cancelar; selection mode never sets it and
     * returns codigoAutorizacaoRetorno instead.
     */
    private boolean isOK = false;
    /**
     * Index of the row currently loaded into the top fields, or -1 when none is; alteraLinha sets
     * it and limpaDadosExames resets it.
     */
    private int linhaAlterada = -1;
    /**
     * Evaluated once in setAcessoSairSemPreencher; when true, Salvar closes without requiring
     * codes or a password.
     */
    private boolean sairSemPreencher = false;
    /**
     * Access code that Salvar rechecks after each password entry.
     */
    private long acessoSairSemPreencher;
    private final int COLUNA_CODIGO = 0;
    private final int COLUNA_MATERIAL = 1;
    private final int COLUNA_DESCRICAO = 2;
    private final int COLUNA_AUTORIZACAO = 3;
    private final int COLUNA_DATA = 4;
    private final int COLUNA_VALIDADE = 5;
    private final int COLUNA_EXAME_AGRUPADO = 6; // não mostra na tabela
    /**
     * Stays empty until the selection-mode OK button copies the selected row's authorization into
     * it.
     */
    private String codigoAutorizacaoRetorno = "";
    /**
     * Together with materialExameSelecionado, names the row that componentShown opens for editing;
     * the material must be numeric text to match any row.
     */
    private String codigoExameSelecionado;
    private String materialExameSelecionado;
    /**
     * When true, Salvar closes with isOK true even if codes are missing; only the two-argument
     * constructors assign it.
     */
    private boolean isConferenciaGuia = false;

    public String getCodigoAutorizacaoEscolhida() {
        return codigoAutorizacaoRetorno;
    }

    /**
     * Edit-mode constructor; when the owner is a Laboratorio the dialog registers as its dispose
     * listener. Setup errors are shown through ErrorLogger and not rethrown, so the caller still
     * gets an instance.
     */
    public AutorizacaoExame(Frame owner, boolean isConferenciaGuias) {
        super(owner, "Código de liberação de exames");
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }
        try {
            this.isConferenciaGuia = isConferenciaGuias;
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Same edit-mode setup for a dialog owner, without the dispose-listener registration.
     */
    public AutorizacaoExame(Dialog owner, boolean isConferenciaGuias) {
        super(owner, "Autorização de exames");
        try {
            this.isConferenciaGuia = isConferenciaGuias;
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Selection-mode constructor: builds the lighter layout of jbInit2, with no top fields and an
     * OK button that returns one row's authorization.
     */
    public AutorizacaoExame(Frame owner, boolean apenasSelecionar, boolean isConferenciaGuias) {
        super(owner, "Selecione o código de liberação de exame");
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }
        try {
            jbInit2();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Builds the selection layout: the table in the centre and one OK button. DO_NOTHING_ON_CLOSE
     * makes the window's close button do nothing, so OK with a selected row is the way out, and
     * the caller reads the result after the modal show returns.
     */
    public void jbInit2() throws Exception {
        this.setSize(750, 200);
        this.setLocationRelativeTo(this.getParent());
        setModal(true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        tableExame.setModel(modeloExame);
        modeloExame.setColumnSize(new int[]{60, 60, 0, 0, 80, 80, 0}, tableExame);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        this.getContentPane().add(panelCentro, BorderLayout.CENTER);
        buttonOKTela.setMnemonic('O');
        panelBotoes.add(buttonOKTela);

        panelCentro.add(this.scrollExame, BorderLayout.CENTER);
        tableExame.grabFocus();
        Funcoes.montaEnter(panelBotoes);
        Funcoes.montaEnter(panelCentro);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Preselects the first row each time the dialog is shown, so OK works at once; an
                // empty table leaves nothing selected, and OK then warns.
                if (modeloExame.getRowCount() > 0) {
                    tableExame.setRowSelectionInterval(0, 0);
                    tableExame.grabFocus();
                }
            }
        });

        buttonOKTela.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow gives -1 with no selection; otherwise the row's authorization
                // becomes the return value, and hiding the dialog releases the modal caller.
                if (tableExame.getSelectedRow() > -1) {
                    codigoAutorizacaoRetorno = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), COLUNA_AUTORIZACAO);
                    setVisible(false);
                } else {
                    Funcoes.mensagem(AutorizacaoExame.this, "Uma autorização deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    /**
     * Builds the edit layout, a three-row GridBag header for the loaded row, the exam table and
     * Salvar/Cancelar, then wires every listener. Rows must be added before the dialog is shown,
     * since componentShown selects and may open one.
     */
    public void jbInit() throws Exception {
        this.setSize(750, 400);
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);

        // The calendar buttons are not focusable, so keyboard traversal moves from field to field;
        // F2 in each date field clicks them instead.
        buttonData.setFocusable(false);
        buttonData.setPreferredSize(new Dimension(20, 20));
        buttonData.setMinimumSize(new Dimension(20, 20));
        Funcoes.imagemPesquisa(buttonData);
        buttonValidade.setFocusable(false);
        buttonValidade.setPreferredSize(new Dimension(20, 20));
        buttonValidade.setMinimumSize(new Dimension(20, 20));
        Funcoes.imagemPesquisa(buttonValidade);

        tableExame.setModel(modeloExame);
        modeloExame.setColumnSize(new int[]{60, 60, 0, 0, 80, 80}, tableExame);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panelTopo, BorderLayout.NORTH);
        this.getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        this.getContentPane().add(panelCentro, BorderLayout.CENTER);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);

        panelCentro.add(this.scrollExame, BorderLayout.CENTER);

        labelCodExame.setPreferredSize(new Dimension(110, 20));
        labelCodExame.setMinimumSize(new Dimension(110, 20));
        labelCodMaterial.setPreferredSize(new Dimension(110, 20));
        labelCodMaterial.setMinimumSize(new Dimension(110, 20));

        txtData.setPreferredSize(new Dimension(90, 20));
        txtData.setMinimumSize(new Dimension(90, 20));
        txtValidade.setPreferredSize(new Dimension(90, 20));
        txtValidade.setMinimumSize(new Dimension(90, 20));

        txtAutorizacao.setPreferredSize(new Dimension(20, 20));
        txtAutorizacao.setMinimumSize(new Dimension(20, 20));
        labelDescExame.setPreferredSize(new Dimension(20, 20));
        labelDescExame.setMinimumSize(new Dimension(20, 20));
        buttonOKAutorizacao.setMnemonic('O');
        // One constraints object is reused for every cell, so each value set stays in force until
        // changed; that is why each row starts by resetting gridx, weightx, gridwidth and fill.
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 0, 1, 0);
        c.weightx = 0;
        c.weighty = 0;

        // Linha 1
        panelTopo.add(labelExame, c);
        c.gridx++;
        // The code label spans columns 1 and 2, so the description starts at column 3, and its
        // weightx of 1 gives it the dialog's extra width.
        c.gridwidth = 2;
        panelTopo.add(labelCodExame, c);
        c.gridwidth = 4;
        c.gridx += 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(labelDescExame, c);

        // Linha 2
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelTopo.add(labelMaterial, c);
        c.gridx++;
        c.gridwidth = 2;
        panelTopo.add(labelCodMaterial, c);
        c.gridx += 2;
        // A 20-pixel left inset separates the authorization group from the material code; the next
        // insets restore the normal spacing.
        c.insets = new Insets(1, 20, 1, 0);
        c.gridwidth = 1;
        panelTopo.add(labelAutorizacao, c);
        c.gridx++;
        c.gridwidth = 3;
        c.insets = new Insets(1, 0, 1, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panelTopo.add(txtAutorizacao, c);

        // Linha 3
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelTopo.add(labelData, c);
        c.gridx++;
        panelTopo.add(txtData, c);
        c.gridx++;
        panelTopo.add(buttonData, c);
        c.gridx++;
        c.insets = new Insets(1, 20, 1, 0);
        panelTopo.add(labelValidade, c);
        c.gridx++;
        c.insets = new Insets(1, 0, 1, 0);
        panelTopo.add(txtValidade, c);
        c.gridx++;
        panelTopo.add(buttonValidade, c);
        c.gridx++;
        // Anchored east, the OK button sits at the right end of the third row.
        c.anchor = GridBagConstraints.EAST;
        panelTopo.add(buttonOKAutorizacao, c);

        buttonSalvar.setMnemonic('S');
        buttonCancelar.setMnemonic('C');
        tableExame.setToolTipText("Barra de espaços / duplo clique para editar");
        // Shows Date values as dd/MM/yyyy and anything else by toString; null cells keep what the
        // superclass call set.
        tableExame.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value != null) {
                    if (value instanceof Date) {
                        setValue(Funcoes.formataData("dd/MM/yyyy", (Date) value));
                    } else {
                        setValue(value.toString());
                    }
                }
                return this;
            }
        });
        tableExame.grabFocus();
        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);
        Funcoes.montaEnter(panelCentro);
        ScreenUtil.setBorda(new Component[]{labelCodExame, labelCodMaterial, labelDescExame}, new TitledBorder(""));

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // On each show, opens the preselected exam for editing when setExameSelecionado
                // named a matching row; otherwise, or with no preselection, selects row 0. An
                // empty table is left alone.
                if (modeloExame.getRowCount() > 0) {
                    if (!Funcoes.textoVazio(codigoExameSelecionado)) {
                        int linha = -1;
                        for (int i = 0; i < modeloExame.getRowCount(); i++) {
                            String codigo = modeloExame.getValueAt(i, COLUNA_CODIGO).toString();
                            DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(i, COLUNA_MATERIAL);
                            // The code match ignores case, but the material must be numeric text
                            // equal to the DadosMaterial code: ("gli", "3") opens the GLI row
                            // whose material code is 3, while a material "x" matches nothing and
                            // row 0 is selected.
                            if (codigo.equalsIgnoreCase(codigoExameSelecionado) && (Funcoes.isNumeric(materialExameSelecionado))
                                    && (Integer.parseInt(materialExameSelecionado) == material.getCodigo())) {
                                linha = i;
                                tableExame.setRowSelectionInterval(linha, linha);
                                alteraLinha(linha);
                                break;
                            }
                        }
                        if (linha == -1) {
                            tableExame.setRowSelectionInterval(0, 0);
                            tableExame.grabFocus();
                        }
                    } else {
                        tableExame.setRowSelectionInterval(0, 0);
                        tableExame.grabFocus();
                    }
                }
            }
        });

        buttonCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel discards everything: limparCampos also clears the model, so
                // getCountExames is 0 afterwards and the caller sees isOK false.
                limparCampos();
                isOK = false;
                setVisible(false);
            }
        });

        buttonSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes at once when every row has a code (also true for an empty table), when
                // the stored access allowed it, or in conference mode.
                if ((todosPreenchidos())
                        || sairSemPreencher
                        || isConferenciaGuia) {
                    isOK = true;
                    setVisible(false);
                    return;
                }
                Funcoes.mensagem(AutorizacaoExame.this, "Alguns exames estão sem o código de autorização, \n"
                        + "é necessário informar para Salvar.\nSolicite a senha de liberação ao administrador.", JOptionPane.INFORMATION_MESSAGE);
                // Otherwise a password is asked for. The loop runs while the password dialog
                // returns 1 and rechecks the stored access each time: a refusal shows the dialog
                // again, and granted access breaks out with the value still 1.
                Senha senha = new Senha();
                senha.setLocationRelativeTo(AutorizacaoExame.this);
                senha.setVisible(true);
                int pressionado = senha.getRetorno();
                Statement st = Conexao.getStatement();
                while (pressionado == 1) {
                    try {
                        boolean acesso = Acesso.getAcesso(acessoSairSemPreencher);
                        if (!acesso) {
                            Funcoes.mensagem(AutorizacaoExame.this, "Senha incorreta ou não permitida.\nTente novamente.", JOptionPane.INFORMATION_MESSAGE);
                            senha.setVisible(true);
                            pressionado = senha.getRetorno();
                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        // A failed check forces 2, which ends the loop and keeps this dialog open.
                        pressionado = 2;
                        ErrorLogger.mostraMensagem(AutorizacaoExame.this, ex.getMessage(), ex.getStackTrace(), "AutorizacaoExame (171)");
                    }
                }
                Conexao.fecharStatement(st);
                // Only 2 keeps the dialog open with focus on the table; every other return value
                // closes it with isOK true.
                if (pressionado == 2) {
                    tableExame.grabFocus();
                } else {
                    isOK = true;
                    setVisible(false);
                }
            }
        });

        tableExame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space loads the selected row into the top fields; with no selection the row is
                // -1 and alteraLinha ignores it.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    alteraLinha(tableExame.getSelectedRow());
                }
            }
        });

        tableExame.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-click does the same as space, using the row the click selected.
                if (e.getClickCount() == 2) {
                    alteraLinha(tableExame.getSelectedRow());
                }
            }
        });

        buttonOKAutorizacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes the fields back only when a row is loaded; empty date fields store null,
                // otherwise the text is parsed as dd/MM/yyyy.
                if (isLinhaAlterada()) {
                    modeloExame.setValueAt(txtAutorizacao.getText(), linhaAlterada, COLUNA_AUTORIZACAO);
                    modeloExame.setValueAt(Funcoes.textoVazio(txtData) ? null : Funcoes.getData("dd/MM/yyyy", txtData.getText()), linhaAlterada, COLUNA_DATA);
                    modeloExame.setValueAt(Funcoes.textoVazio(txtValidade) ? null : Funcoes.getData("dd/MM/yyyy", txtValidade.getText()), linhaAlterada, COLUNA_VALIDADE);
                    // Spreading to grouped rows runs before the prompt below, so rows just filled
                    // through the group are no longer blank when that question is applied.
                    preencheDadosAgrupamento();
                }
                // chama o método depois preencher dados do agrupamento
                if (modeloExame.getRowCount() > 1 && isLinhaAlterada()) {
                    // With more than one row, the user may copy the same values into rows still
                    // blank: rows A1, blank, blank with row 1 set to B2 end as A1, B2, B2.
                    if (alterarTodosExames()) {
                        preencheDadosExames();
                    }
                }
                // Runs last because the prompt and preencheDadosExames still need linhaAlterada
                // and the typed fields; it resets both, so OK without a loaded row only clears the
                // header.
                limpaDadosExames();
            }
        });

        buttonData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txtData, buttonData, panelTopo, true);
            }
        });

        buttonValidade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txtValidade, buttonValidade, panelTopo, true);
            }
        });

        // F2 opens the calendar through the button, since the button itself cannot take focus.
        txtData.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonData.doClick();
                }
            }
        });

        txtValidade.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonValidade.doClick();
                }
            }
        });

    }

    /**
     * Loads one row into the header fields and records it in linhaAlterada; negative indexes, as
     * from getSelectedRow with nothing selected, are ignored. Dates are shown as dd/MM/yyyy and
     * null dates as empty fields, so a later OK writes null back. Focus moves to the authorization
     * field for typing.
     */
    private void alteraLinha(int linha) {
        if (linha <= -1) {
            return;
        }
        linhaAlterada = linha;
        labelCodExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_CODIGO).toString());
        labelCodMaterial.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString());
        labelDescExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_DESCRICAO).toString());
        txtAutorizacao.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_AUTORIZACAO).toString());
        txtData.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_DATA) != null ? Funcoes.formataData("dd/MM/yyyy", (Date) modeloExame.getValueAt(linhaAlterada, COLUNA_DATA)) : "");
        txtValidade.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_VALIDADE) != null ? Funcoes.formataData("dd/MM/yyyy", (Date) modeloExame.getValueAt(linhaAlterada, COLUNA_VALIDADE)) : "");
        txtAutorizacao.grabFocus();
    }

    /**
     * True after Salvar closed the dialog; false after Cancelar or in selection mode.
     */
    public boolean isOK() {
        return isOK;
    }

    /**
     * Clears only the header and linhaAlterada and keeps the rows, unlike limparCampos, which also
     * empties the model.
     */
    private void limpaDadosExames() {
        linhaAlterada = -1;
        labelCodExame.setText("");
        labelCodMaterial.setText("");
        labelDescExame.setText("");
        txtAutorizacao.clear();
        txtData.clear();
        txtValidade.clear();
        tableExame.grabFocus();
    }

    /**
     * Yes/no question; any answer other than YES_OPTION returns false.
     */
    private boolean alterarTodosExames() {
        return Funcoes.mensagem(this, "Deseja aplicar o código de autorização para os exames que ainda não foram autorizados?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
    }

    private boolean isLinhaAlterada() {
        return linhaAlterada > -1;
    }

    /**
     * Copies the header fields into every row, column by column, only where that column is blank:
     * authorization when its text is empty, date and validity when null or empty text. A row with
     * a code but no date gets only the date.
     */
    private void preencheDadosExames() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_AUTORIZACAO).toString())) {
                modeloExame.setValueAt(txtAutorizacao.getText(), i, COLUNA_AUTORIZACAO);
            }
            if (modeloExame.getValueAt(i, COLUNA_DATA) == null
                    || Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_DATA).toString())) {
                modeloExame.setValueAt(Funcoes.textoVazio(txtData)
                        ? null : Funcoes.getData("dd/MM/yyyy", txtData.getText()), i, COLUNA_DATA);
            }
            if (modeloExame.getValueAt(i, COLUNA_VALIDADE) == null
                    || Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_VALIDADE).toString())) {
                modeloExame.setValueAt(Funcoes.textoVazio(txtValidade) ? null
                        : Funcoes.getData("dd/MM/yyyy", txtValidade.getText()), i, COLUNA_VALIDADE);
            }
        }
    }

    /**
     * Overwrites every row whose grouping code and material text match the edited row's, ignoring
     * case; the edited row matches itself. A blank grouping code skips the loop, so ungrouped rows
     * are never linked: grouping HEM with material 2 updates all HEM/2 rows but not HEM/5.
     */
    private void preencheDadosAgrupamento() {
        String exameSelecionado = modeloExame.getValueAt(linhaAlterada, COLUNA_EXAME_AGRUPADO).toString();
        String materialSelecionado = modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString();
        if (contemExamePai(exameSelecionado)) {
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String examePai = modeloExame.getValueAt(i, COLUNA_EXAME_AGRUPADO).toString();
                String matPai = modeloExame.getValueAt(i, COLUNA_MATERIAL).toString();
                if (exameSelecionado.equalsIgnoreCase(examePai) && materialSelecionado.equalsIgnoreCase(matPai)) {
                    modeloExame.setValueAt(txtAutorizacao.getText(), i, COLUNA_AUTORIZACAO);
                    modeloExame.setValueAt(Funcoes.textoVazio(txtData)
                            ? null : Funcoes.getData("dd/MM/yyyy", txtData.getText()), i, COLUNA_DATA);
                    modeloExame.setValueAt(Funcoes.textoVazio(txtValidade) ? null
                            : Funcoes.getData("dd/MM/yyyy", txtValidade.getText()), i, COLUNA_VALIDADE);
                }
            }
        }
    }

    /**
     * Grouping applies only when the code is not blank as judged by Funcoes.textoVazio.
     */
    private boolean contemExamePai(String codigoExamePai) {
        return !Funcoes.textoVazio(codigoExamePai);
    }

    /**
     * Appends a row in the model's column order, with the grouping code last; call before showing
     * the dialog so the preselection can find it.
     */
    public void adicionarExames(String codigo, DadosMaterial material, String descricao, String autorizacao, Date data, Date validade, String examePai) {
        modeloExame.addLine(new Object[]{codigo, material, descricao, autorizacao, data, validade, examePai});
    }

    public void limpaExames() {
        modeloExame.clear();
    }

    /**
     * Resets the header text and empties the model through limpaExames; linhaAlterada is not
     * touched here.
     */
    private void limparCampos() {
        labelCodExame.setText("");
        labelCodMaterial.setText("");
        labelDescExame.setText("");
        txtAutorizacao.clear();
        txtData.clear();
        txtValidade.clear();
        limpaExames();
    }

    public int getCountExames() {
        return modeloExame.getRowCount();
    }

    /**
     * An index at or past the row count returns an empty string without reading the model; read
     * rows after Salvar, since Cancelar empties the table.
     */
    public String getCodigoExame(int linha) {
        if (linha < modeloExame.getRowCount()) {
            return modeloExame.getValueAt(linha, COLUNA_CODIGO).toString();
        }
        return "";
    }

    /**
     * Same bound check as getCodigoExame, returning null past the last row.
     */
    public DadosMaterial getCodigoMaterial(int linha) {
        if (linha < modeloExame.getRowCount()) {
            return (DadosMaterial) modeloExame.getValueAt(linha, COLUNA_MATERIAL);
        }
        return null;
    }

    /**
     * Returns the stored authorization text; past the last row, an empty string.
     */
    public String getAutorizacao(int linha) {
        if (linha < modeloExame.getRowCount()) {
            return modeloExame.getValueAt(linha, COLUNA_AUTORIZACAO).toString();
        }
        return "";
    }

    /**
     * The date is null when the field was left empty or the index is past the last row.
     */
    public Date getData(int linha) {
        if (linha < modeloExame.getRowCount()) {
            return (Date) modeloExame.getValueAt(linha, COLUNA_DATA);
        }
        return null;
    }

    /**
     * Same rule as getData for the validity column.
     */
    public Date getValidade(int linha) {
        if (linha < modeloExame.getRowCount()) {
            return (Date) modeloExame.getValueAt(linha, COLUNA_VALIDADE);
        }
        return null;
    }

    /**
     * Reports whether a row already has this exam code, compared exactly, and a material equal by
     * equals; stops at the first hit.
     */
    private boolean achaDuplicado(String codigo, DadosMaterial material) {
        boolean retorno = false;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, COLUNA_CODIGO).toString().equals(codigo)
                    && modeloExame.getValueAt(i, COLUNA_MATERIAL).equals(material)) {
                retorno = true;
                break;
            }
        }
        return retorno;
    }

    /**
     * Returns false at the first row whose authorization is null or blank; an empty table returns
     * true.
     */
    private boolean todosPreenchidos() {
        boolean retorno = true;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if ((modeloExame.getValueAt(i, COLUNA_AUTORIZACAO) == null)
                    || Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_AUTORIZACAO).toString())) {
                return false;
            }
        }
        return retorno;
    }

    /**
     * Stores the access code for Salvar's password loop and evaluates it once now; a true result
     * lets Salvar close without codes or a password.
     */
    public void setAcessoSairSemPreencher(long acesso) {
        this.acessoSairSemPreencher = acesso;
        sairSemPreencher = Acesso.getAcesso(acesso);
    }

    /**
     * Records the row to open when the dialog is next shown; call before showing it, since
     * componentShown reads these values.
     */
    public void setExameSelecionado(String codigoExameSelecionado, String materialExameSelecionado) {
        this.codigoExameSelecionado = codigoExameSelecionado;
        this.materialExameSelecionado = materialExameSelecionado;
    }

}
