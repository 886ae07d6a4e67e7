/*
 * Builds a Swing screen that gathers cash entries (LancamentoBean) into a grid and reconciles them
 * all on one date, either in each entry's own account or in one account picked in a combo. Entries
 * come in two ways: a code typed in the field and looked up when the field loses focus, or rows
 * ticked in the modal DialogoFiltroLancamentos, whose SQL search lists lanctocaixa rows with
 * situation 'A'. Both paths end in adicionarLancamento, which keeps the whole bean in the hidden
 * model column 7; atualizaLancamentos derives the visible columns from it, and LancamentoRenderer
 * colours rows from its plan/cost-centre flags. Saving runs validaCampos (confirmation plus
 * initial-balance date checks), then calls conciliarLancamentoConta for each row, followed by
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on failure. Field enablement follows the
 * FrmCadPadrao status (2 editing, 1 idle), and setJanela switches to a mode embedded in a caller's
 * dialog.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * Reconciliation form on top of FrmCadPadrao, reusing its inherited buttons: edit and delete are
 * hidden, and the save button is relabelled "Conciliar" so that salvar performs the
 * reconciliation. Status 2 is the editing state in which controlaCampos enables the inputs; status
 * 1 is the idle state after cancel or a successful save.
 */
public class Conciliacao extends FrmCadPadrao {
    
    private JButton buttonLancamento;
    private JButton buttonDataConciliacao;
    private JLabel labelAux1;
    private JLabel labelAux2;
    private JLabel labelLancamento;
    private JLabel labelDataConciliacao;
    private JLabel labelConta;
    private JPanel panelLegenda;
    private JPanel panelDataConciliacao;
    /**
     * Detail strip for the selected row, refilled from the row's bean when a key is released or a
     * click lands on the grid.
     */
    private DetalhesLancamento panelDetalhes;
    private JScrollPane scrollLancamentos;
    private JTable tableLancamentos;
    /**
     * Model column 7 ("Objeto") holds the LancamentoBean itself and is removed from the view,
     * while columns 0 to 6 are display text rewritten from that bean by atualizaLancamentos.
     */
    private ModeloGridTable modelLancamentos;
    private TTextField textLancamento;
    private TTextField textDataConciliacao;
    /**
     * Item 0 is a sentinel ContaCorrente whose conta text is STRING_NAO_ALTERAR and whose reduzido
     * is 0. The remaining items wrap the active accounts of the default filial.
     */
    private JComboBox comboConta;
    
    /**
     * Permission codes passed to Acesso.getAcesso. The first hides the save button, the next two
     * gate opening the entry editor from the grid, and the last hides the account picker.
     */
    private long ACESSO_CONCILIAR = Long.parseLong("0600400201");
    private long ACESSO_TELA_LANCAMENTO = Long.parseLong("0600400100");
    private long ACESSO_EDITAR_LANCAMENTO = Long.parseLong("0600400102");
    private long ACESSO_ALTERAR_CONTA = Long.parseLong("0600400202");
    
    /**
     * Sentinel text that marks "keep each entry's own account". salvar compares it with the
     * selected account's conta and validaCampos compares it with the selected item's toString,
     * both case-insensitively.
     */
    private static final String STRING_NAO_ALTERAR = "Não alterar";
    
    /**
     * Model column indices in header order; index 7 is the bean column that the handlers below
     * read with getValueAt(row, 7).
     */
    private static final int COLUNA_CODIGO = 0;
    private static final int COLUNA_TIPO = 1;
    private static final int COLUNA_CODIGO_CONTA = 2;
    private static final int COLUNA_DESCRICAO_CONTA = 3;
    private static final int COLUNA_VENCIMENTO = 4;
    private static final int COLUNA_COMPETENCIA = 5;
    private static final int COLUNA_VALOR_TOTAL = 6;
    private static final int COLUNA_OBJETO = 7;
    
    /**
     * Set only by setJanela. When true, cancelar and salvar hide this dialog instead of clearing
     * the form and returning it to status 1.
     */
    private boolean isJanela = false;
    private JDialog dialog = null;
    
    /**
     * Embeds the form in a caller's dialog: new and close are hidden, and manual entry plus the
     * search button are disabled, so rows arrive through the public adicionarLancamento.
     * controlaCampos (run by novo, cancelar and salvar) sets the field and button enabled again
     * from status, so the order of setJanela and novo decides the final state.
     */
    public void setJanela(JDialog dialog) {
        isJanela = true;
        this.dialog = dialog;
        botaoNovo.setVisible(false);
        botaoFechar.setVisible(false);
        textLancamento.setEnabled(false);
        buttonLancamento.setEnabled(false);
    }
    
    /**
     * Builds the components, the grid with its listeners, and the GridBag layout, then loads the
     * account combo and sets enablement from the inherited starting status.
     */
    public Conciliacao() {
        labelLancamento = new JLabel();
        textLancamento = new TTextField(10, TTextField.INTEIRO);
        labelAux1 = new JLabel();
        labelAux2 = new JLabel();
        buttonLancamento = new JButton();
        scrollLancamentos = new JScrollPane();
        tableLancamentos = new JTable();
        // Starts in situation 2, in which atualizarDados clears the strip instead of building its
        // HTML.
        panelDetalhes = new DetalhesLancamento(2);
        panelLegenda = new JPanel();
        panelDataConciliacao = new JPanel();
        labelDataConciliacao = new JLabel();
        textDataConciliacao = new TTextField(10, TTextField.DATA);
        buttonDataConciliacao = new JButton();
        labelConta = new JLabel("Conta de Conciliação:");
        comboConta = new JComboBox();
        
        // Edit and delete have no use on this screen. The save button becomes the reconcile
        // action, with 'o' as its mnemonic.
        botaoEditar.setVisible(false);
        botaoExcluir.setVisible(false);
        botaoSalvar.setText("Conciliar");
        botaoSalvar.setMnemonic('o');
        painelCentral.setLayout(new GridBagLayout());
        
        Funcoes.criaBarraDescricao(this, "Conciliação de Lançamentos",
                "Conciliação de Lançamentos Financeiros", "financeiro/concil_lancamento.jpg");
        
        Funcoes.imagemPesquisa(buttonLancamento);
        buttonLancamento.setFocusable(false);
        Funcoes.imagemPesquisa(buttonDataConciliacao);
        buttonDataConciliacao.setFocusable(false);
        
        // Read-only grid model. The table header forwards clicks to it (see addMouseListener
        // below); after the model's own header-click handling, the Objeto column is removed from
        // the view again. JTable.getColumn throws IllegalArgumentException when no such column is
        // shown, and that case is ignored.
        modelLancamentos
                = new ModeloGridTable(new String[]{"Código", "Tipo", "Conta", "Descrição Conta", "Vencimento", "Competência", "Valor Total", "Objeto"}) {
                    
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return false;
                    }
                    
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        super.mouseClicked(e);
                        try {
                            tableLancamentos.removeColumn(tableLancamentos.getColumn("Objeto"));
                        } catch (IllegalArgumentException es) {
                        }
                    }
                };
        
        // Replaces the JTable created above so that the table is bound to modelLancamentos; every
        // listener and renderer is attached to this instance.
        tableLancamentos = new JTable(modelLancamentos);
        // Space opens the entry editor for the selected row, Delete asks and removes it, and key
        // release refreshes the detail strip.
        tableLancamentos.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(KeyEvent e) {
                // Both the screen permission and the edit permission are required. The editor
                // returns the edited bean, or null when nothing is to be saved. On non-null the
                // changes are written, the bean is reloaded, stored back in column 7, re-checked
                // and the visible columns redrawn; if the reload fails, the bean the editor
                // returned is stored instead.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int row = tableLancamentos.getSelectedRow();
                    if (row >= 0) {
                        if (!Acesso.getAcesso(ACESSO_TELA_LANCAMENTO)) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Seu usuário não possui acesso para visualizar a tela de Lançamentos.",
                                    Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        if (!Acesso.getAcesso(ACESSO_EDITAR_LANCAMENTO)) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Seu usuário não possui acesso para editar lançamentos.",
                                    Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        LancamentoBean lancto = (LancamentoBean) modelLancamentos.getValueAt(row, 7);
                        lancto = Lancamento.novaInstanciaDialog(Laboratorio.getInstancia(), lancto);
                        if (lancto != null) {
                            salvarAlteracoesLancamento(lancto);
                            try {
                                // Reload keyed by filial, code and station, so the row shows what
                                // the service returns after the write rather than the editor's
                                // copy.
                                lancto = (LancamentoBean) new LancamentoService().get(lancto.getFilial().getCodigo().toString(), lancto.getCodigo().toString(), lancto.getEstacao().getCodigo().toString());
                            } catch (Exception e1) {
                                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar lançamento.\n" + e1.getMessage(), e1.getStackTrace());
                            }
                            modelLancamentos.setValueAt(lancto, row, 7);
                            // Re-runs the plan/cost-centre check on the stored bean before
                            // atualizaLancamentos refreshes every row's text.
                            FinanceiroUtil.validarPlanosContasCentrosCusto(lancto);
                            atualizaLancamentos();
                        }
                    }
                }
                // After removal, focus goes back to the code field only when that field can take
                // focus.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removerLancamento();
                    if (textLancamento.isFocusable()) {
                        textLancamento.grabFocus();
                    }
                }
            }
            
            // Uses key release because JTable handles arrow keys after the key-pressed listeners,
            // so by release the selection has already moved to the new row.
            @Override
            public void keyReleased(KeyEvent e) {
                int row = tableLancamentos.getSelectedRow();
                if (row >= 0) {
                    LancamentoBean lancto = (LancamentoBean) modelLancamentos.getValueAt(row, 7);
                    if (lancto != null) {
                        panelDetalhes.setDados(lancto.getHistoricoPadrao().getCodigo(),
                                lancto.getHistoricoPadrao().getDescricao(),
                                Tipos.tipoDocumento(lancto.getTipoDocumento()),
                                lancto.getNumeroDocumento(),
                                Tipos.tipoPagamento(lancto.getTipoPagamento()),
                                lancto.getValor(),
                                lancto.getValorDesconto(),
                                lancto.getValorJuro(),
                                lancto.getValorAcrescimo(),
                                lancto.getValorMulta());
                    }
                }
            }
        });
        // Any click refreshes the detail strip for the selected row. A double click first runs the
        // same permission-checked edit, save and reload flow as Space.
        tableLancamentos.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = tableLancamentos.getSelectedRow();
                if (row >= 0) {
                    LancamentoBean lancto = (LancamentoBean) modelLancamentos.getValueAt(row, 7);
                    
                    // Same sequence as the Space handler: both permissions, then edit, save,
                    // reload, store in column 7, re-check and refresh.
                    if (e.getClickCount() == 2) {
                        if (!Acesso.getAcesso(ACESSO_TELA_LANCAMENTO)) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Seu usuário não possui acesso para visualizar a tela de Lançamentos.",
                                    Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        if (!Acesso.getAcesso(ACESSO_EDITAR_LANCAMENTO)) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Seu usuário não possui acesso para editar lançamentos.",
                                    Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        lancto = Lancamento.novaInstanciaDialog(Laboratorio.getInstancia(), lancto);
                        if (lancto != null) {
                            salvarAlteracoesLancamento(lancto);
                            try {
                                lancto = (LancamentoBean) new LancamentoService().get(lancto.getFilial().getCodigo().toString(), lancto.getCodigo().toString(), lancto.getEstacao().getCodigo().toString());
                            } catch (Exception e1) {
                                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar lançamento.\n" + e1.getMessage(), e1.getStackTrace());
                            }
                            modelLancamentos.setValueAt(lancto, row, 7);
                            FinanceiroUtil.validarPlanosContasCentrosCusto(lancto);
                            atualizaLancamentos();
                        }
                    }
                    // Shows the bean as it stands after a possible edit, so a double click
                    // displays the reloaded values.
                    if (lancto != null) {
                        panelDetalhes.setDados(lancto.getHistoricoPadrao().getCodigo(),
                                lancto.getHistoricoPadrao().getDescricao(),
                                Tipos.tipoDocumento(lancto.getTipoDocumento()),
                                lancto.getNumeroDocumento(),
                                Tipos.tipoPagamento(lancto.getTipoPagamento()),
                                lancto.getValor(),
                                lancto.getValorDesconto(),
                                lancto.getValorJuro(),
                                lancto.getValorAcrescimo(),
                                lancto.getValorMulta());
                    }
                }
            }
        });
        // Widths are given in model column order, including the Objeto column, before that column
        // is removed from the view.
        modelLancamentos.setColumnSize(new int[]{65, 65, 75, 0, 95, 95, 85, 0}, tableLancamentos);
        // Removal affects only the view. No RowSorter is set and ordering is done inside the
        // model, so a selected view row also indexes the model, and getValueAt(row, 7) on the
        // model still reaches the bean.
        tableLancamentos.removeColumn(tableLancamentos.getColumn("Objeto"));
        // The model doubles as the header's mouse listener; its overridden mouseClicked re-hides
        // the Objeto column after each header click.
        tableLancamentos.getTableHeader().addMouseListener(modelLancamentos);
        LancamentoRenderer rendererLancamento = new LancamentoRenderer();
        // One renderer for every Object-typed cell, so colouring applies across the whole row.
        tableLancamentos.setDefaultRenderer(Object.class, rendererLancamento);
        scrollLancamentos = new JScrollPane(tableLancamentos);
        
        botaoFechar.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        
        // Opens the modal filter dialog; setVisible blocks until it is disposed. Only after OK is
        // each ticked row reloaded as a full bean, using the default filial and the map's "Código"
        // and "codigoEstacao" keys (the dialog's column names). A load failure warns and skips
        // that row, and a null result is skipped silently.
        buttonLancamento.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                List<HashMap<String, Object>> lancamentos = null;
                DialogoFiltroLancamentos diag = new DialogoFiltroLancamentos(Laboratorio.getInstancia());
                diag.setVisible(true);
                
                if (diag.getOk()) {
                    lancamentos = diag.getLancamentosSelecionados();
                    if (lancamentos != null) {
                        Iterator it = lancamentos.iterator();
                        // The wait splash is shown only when at least one row was ticked, and it
                        // is hidden after the loop.
                        if (!lancamentos.isEmpty()) {
                            SplashMensagem janelaEspera = SplashMensagem.getInstancia(Conciliacao.this);
                            janelaEspera.mostrar("Adicionando lançamentos");
                            int i = 0;
                            int qtde = lancamentos.size();
                            while (it.hasNext()) {
                                HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
                                // i is incremented before use, and the product is divided as
                                // integers before the float cast. With 3 rows: 1*100/3 = 33, then
                                // 2*100/3 = 66, then 3*100/3 = 100, so the text shows 33%, 66% and
                                // 100%.
                                janelaEspera.setText("Adicionando lançamentos - " + (int) Funcoes.arredondar((float) (++i * 100 / qtde), 2) + "%");
                                LancamentoBean lancamento = null;
                                try {
                                    lancamento = (LancamentoBean) new LancamentoService().get(Variaveis.filialPadrao, String.valueOf(reg.get("Código")), reg.get("codigoEstacao").toString());
                                } catch (Exception ex) {
                                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível carregar dados do lançamento: " + reg.get("Código") + ".\n" + ex.getMessage(), Funcoes.MENSAGEM_AVISO);
                                    continue;
                                }
                                if (lancamento != null) {
                                    // Goes through the same duplicate check and re-sorting as a
                                    // typed code.
                                    adicionarLancamento(lancamento);
                                }
                            }
                            janelaEspera.apagar();
                        }
                    }
                }
            }
        });
        
        // F2 in the date field behaves like clicking its picker button.
        textDataConciliacao.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataConciliacao.doClick();
                }
            }
        });
        // The field is cleared before the search dialog opens. The modal dialog takes focus, and
        // the focus-lost handler below then finds the field empty and does no lookup.
        textLancamento.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    textLancamento.setText("");
                    buttonLancamento.doClick();
                }
            }
        });
        // A non-empty code is looked up as soon as the field loses focus; an unknown code
        // reselects the text and takes the focus back.
        textLancamento.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                if (!textLancamento.getText().isEmpty()) {
                    buscaLancamento(textLancamento.getText());
                }
            }
        });
        
        // Grid rows: 0 holds the code label, field, search button (column 2) and a filler in
        // column 3 that takes the spare width. Row 1 holds the table, which takes all spare
        // height. Row 2 holds the date/account panel, row 3 the detail strip and row 4 the legend.
        painelCentral.setLayout(new GridBagLayout());
        
        labelLancamento.setText("Lançamento:");
        labelLancamento.setLabelFor(textLancamento);
        labelLancamento.setDisplayedMnemonic('L');
        // Default constraints place the label and then the field one after another at the start of
        // row 0, ahead of the button in column 2.
        painelCentral.add(labelLancamento, new GridBagConstraints());
        
        textLancamento.setMinimumSize(new java.awt.Dimension(70, 20));
        textLancamento.setPreferredSize(new java.awt.Dimension(70, 20));
        painelCentral.add(textLancamento, new GridBagConstraints());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;

        painelCentral.add(labelAux1, gridBagConstraints);
        
        buttonLancamento.setMinimumSize(new java.awt.Dimension(20, 20));
        buttonLancamento.setPreferredSize(new java.awt.Dimension(20, 20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;

        painelCentral.add(buttonLancamento, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);

        painelCentral.add(scrollLancamentos, gridBagConstraints);
        
        // Date panel, left to right: label, date field, picker button, account label (indented 20
        // px), account combo, and a filler that takes the remaining width.
        panelDataConciliacao.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        labelDataConciliacao.setText("Data de Conciliação:");
        labelDataConciliacao.setLabelFor(textDataConciliacao);
        labelDataConciliacao.setDisplayedMnemonic('D');
        panelDataConciliacao.add(labelDataConciliacao, gridBagConstraints);
        
        textDataConciliacao.setMinimumSize(new java.awt.Dimension(90, 20));
        textDataConciliacao.setPreferredSize(new java.awt.Dimension(90, 20));

        gridBagConstraints.gridx++;
        panelDataConciliacao.add(textDataConciliacao, gridBagConstraints);
        
        buttonDataConciliacao.setMinimumSize(new java.awt.Dimension(20, 20));
        buttonDataConciliacao.setPreferredSize(new java.awt.Dimension(20, 20));
        buttonDataConciliacao.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Opens the date picker for the reconciliation date field, anchored on its button
                // and panel.
                Funcoes.mostraData(textDataConciliacao, buttonDataConciliacao, panelDataConciliacao, true);
            }
        });

        gridBagConstraints.gridx++;
        panelDataConciliacao.add(buttonDataConciliacao, gridBagConstraints);

        gridBagConstraints.gridx++;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        labelConta.setLabelFor(comboConta);
        labelConta.setDisplayedMnemonic('n');
        panelDataConciliacao.add(labelConta, gridBagConstraints);

        gridBagConstraints.gridx++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        panelDataConciliacao.add(comboConta, gridBagConstraints);

        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelDataConciliacao.add(labelAux2, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;

        painelCentral.add(panelDataConciliacao, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        
        painelCentral.add(panelDetalhes, gridBagConstraints);
        
        panelLegenda.setLayout(new GridBagLayout());
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        
        painelCentral.add(panelLegenda, gridBagConstraints);

        panelLegenda = FinanceiroUtil.montaPanelLegenda(panelLegenda);
        
        // Gives the model an active sort column (code), which adicionarLancamento re-applies
        // without reversing the direction after each insert.
        modelLancamentos.ordenarColuna(0);
        tableLancamentos.removeColumn(tableLancamentos.getColumn(tableLancamentos.getColumnName(7)));
        
        // Accounts are loaded before controlaCampos, which may then hide the combo and its label
        // for lack of permission.
        preencherContas();

        controlaCampos();
    }

    /**
     * Fills the account combo. The sentinel goes first so that the default selection means each
     * entry keeps its own account. If the service throws, an error is shown and only the sentinel
     * remains. ContaCorrente items are cast to ContaCorrenteVO elsewhere, so they are of that
     * type.
     */
    private void preencherContas() {
        ContaCorrente contaNaoAlterar = new ContaCorrente();
        contaNaoAlterar.setConta(STRING_NAO_ALTERAR);
        contaNaoAlterar.setReduzido(0);
        comboConta.addItem(contaNaoAlterar);
        
        ArrayList<ContaCorrenteVO> lista = null;
        try {
            lista = new ContaCorrenteService().getContasAtivas(Variaveis.filialPadrao);
            for (int i = 0; i < lista.size(); i++) {
                comboConta.addItem(new ContaCorrente(lista.get(i)));
            }
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar contas correntes.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
    /**
     * Writes an edited entry and reports the result; it does not return a status. On success
     * Conexao.arquivaSQL runs before the message. On any exception Conexao.anulaSQL runs, its own
     * SQLException is ignored, and a warning shows the cause. Callers reload the entry afterwards
     * whether or not the write worked.
     */
    private void salvarAlteracoesLancamento(LancamentoBean lancto) {
        try {
            new LancamentoService().gravaAutoCopiaSemCommit(lancto, 1, Variaveis.filialPadrao, null);
            Conexao.arquivaSQL();
            Funcoes.mensagem(Laboratorio.getInstancia(), "Lançamento alterado com sucesso.", Funcoes.MENSAGEM_AVISO);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível salvar alterações do Lançamento.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
        }
    }
    
    private void removerLancamento() {
        // NO_OPTION cancels the removal. Otherwise the row selected at this moment is the one
        // removed.
        if (Funcoes.mensagem(this, "Deseja remover o Lançamento?", Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.NO_OPTION) {
            return;
        }
        // Only the grid row is dropped; nothing is written to the database.
        int row = tableLancamentos.getSelectedRow();
        modelLancamentos.removeLine(row);
    }
    
    /**
     * Looks a typed code up through getLancamentoAberto for the default filial and this station. A
     * null result is turned into an exception, so "not found" and service errors share one
     * warning, after which the code text is selected and refocused for correction.
     */
    private void buscaLancamento(String codigo) {
        
        if (Funcoes.textoVazio(codigo)) {
            return;
        }
        LancamentoBean lancto;
        try {
            lancto = (LancamentoBean) new LancamentoService().getLancamentoAberto(Variaveis.filialPadrao,codigo,Variaveis.codigoEstacao);
            if (lancto == null) {
                throw new Exception("Lançamento não encontrado.");
            }
            adicionarLancamento(lancto);
        } catch (Exception e) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "O Lançamento não foi encontrado.", Funcoes.MENSAGEM_AVISO);
            textLancamento.selectAll();
            textLancamento.grabFocus();
        }
    }
    
    public void adicionarLancamento(LancamentoBean lancto) {
        // An entry counts as already listed when filial, código and station all match. A
        // duplicate is not added again; the input field is just cleared and refocused.
        // The codes are compared with intValue() so that the numeric values are compared, not
        // object references.
        for (int i = 0; i < modelLancamentos.getRowCount(); i++) {
            LancamentoBean aux = (LancamentoBean) modelLancamentos.getValueAt(i, 7);
            if (aux.getFilial().getCodigo().intValue() == lancto.getFilial().getCodigo().intValue()
                    && aux.getCodigo().intValue() == lancto.getCodigo().intValue()
                    && aux.getEstacao().getCodigo().toString().equals(lancto.getEstacao().getCodigo().toString())) {
                textLancamento.clear();
                ScreenUtil.requisitarFoco(textLancamento);
                return;
            }
        }
        // A failed plan/cost-centre check is logged but does not stop the insert; the row is still
        // added.
        try {
            FinanceiroUtil.validarPlanosContasCentrosCusto(lancto);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Conciliacao:adicionarLancamento");
        }
        
        // Only the bean column is filled. atualizaLancamentos then writes the display text of
        // every row, including the new one, from its bean.
        modelLancamentos.addLine(new Object[]{null, null, null, null, null, null, null, lancto});
        atualizaLancamentos();
        textLancamento.setText("");
        // Keeps the grid in its current order after the append, using the same column and
        // direction.
        if (modelLancamentos.getColunaOrdenacao() != -1) {
            modelLancamentos.ordenarColunaSemTrocarSentido(modelLancamentos.getColunaOrdenacao());
        }
        // Re-hides the Objeto column in case the insert brought it back into view; the
        // IllegalArgumentException for an absent column is ignored.
        try {
            tableLancamentos.removeColumn(tableLancamentos.getColumn("Objeto"));
        } catch (IllegalArgumentException e) {
        }
        if (textLancamento.isFocusable()) {
            textLancamento.grabFocus();
        }
    }

    /**
     * Rewrites display columns 0 to 6 of every row from the bean in column 7: code, type text,
     * account reduzido and name, formatted due and competence dates, and the formatted total. Rows
     * whose bean is null are left as they are.
     */
    private void atualizaLancamentos() {
        for (int i = 0; i < modelLancamentos.getRowCount(); i++) {
            LancamentoBean lancto = (LancamentoBean) modelLancamentos.getValueAt(i, 7);
            if (lancto != null) {
                modelLancamentos.setValueAt(lancto.getCodigo(), i, 0);
                modelLancamentos.setValueAt(Tipos.tipoLancamentoCaixa(lancto.getTipo()), i, 1);
                modelLancamentos.setValueAt(lancto.getContaCorrente().getReduzido(), i, 2);
                modelLancamentos.setValueAt(lancto.getContaCorrente().getConta(), i, 3);
                modelLancamentos.setValueAt(Funcoes.formataData(lancto.getDataVencimento()), i, 4);
                modelLancamentos.setValueAt(Funcoes.formataData(lancto.getDataCompetencia()), i, 5);
                modelLancamentos.setValueAt(Funcoes.formataDecimal(lancto.getValorTotal().doubleValue()), i, 6);
            }
        }
    }
    
    @Override
    public void cancelar() {
        // YES_OPTION confirms discarding. In window mode the dialog is only hidden and the
        // rows are kept.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            if (isJanela) {
                dialog.setVisible(false);
            } else {
                // Outside window mode the rows are discarded and the form returns to status 1 with
                // its inputs disabled.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }
    
    /**
     * Hides the form at once in status 1. In any other status it asks first and hides only on YES.
     * The edit button is hidden, so this runs only when called directly.
     */
    @Override
    public void editar() {
        if (getStatus() == 1
                || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)
                == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }
    
    /**
     * Empty, because deletion has no meaning here and the delete button is hidden in the
     * constructor.
     */
    @Override
    @Deprecated
    public void excluir() {
    }
    
    /**
     * Same rule as editar: hidden at once when idle (status 1), otherwise only after a YES answer.
     */
    @Override
    public void fechar() {
        if (getStatus() == 1
                || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)
                == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * Clears the code, the grid, the date and the detail strip. The account combo keeps its
     * current selection.
     */
    private void limparCampos() {
        textLancamento.setText("");
        modelLancamentos.clear();
        textDataConciliacao.setText("");
        panelDetalhes.limpaDados();
    }

    /**
     * Inputs are enabled only in status 2. The permission checks only ever hide components, so
     * once the save button or the account picker is hidden, it stays hidden for this instance.
     */
    private void controlaCampos() {
        boolean habilitar = getStatus() == 2;
        textLancamento.setEnabled(habilitar);
        buttonLancamento.setEnabled(habilitar);
        tableLancamentos.setEnabled(habilitar);
        textDataConciliacao.setEnabled(habilitar);
        buttonDataConciliacao.setEnabled(habilitar);
        labelConta.setEnabled(habilitar);
        comboConta.setEnabled(habilitar);
        if (!Acesso.getAcesso(ACESSO_CONCILIAR)) {
            botaoSalvar.setVisible(false);
        }
        if (!Acesso.getAcesso(ACESSO_ALTERAR_CONTA)) {
            labelConta.setVisible(false);
            comboConta.setVisible(false);
        }
    }

    /**
     * Starts a new batch: clears everything, enters status 2, enables the inputs, sets the
     * reconciliation date to today, and focuses the code field when it can take focus.
     */
    @Override
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        textDataConciliacao.setText(Funcoes.formataData(new Date()));
        if (textLancamento.isEnabled() && textLancamento.isFocusable()) {
            textLancamento.grabFocus();
        }
    }
    
    /**
     * Runs only after validaCampos accepts. Each row's bean is reconciled on the typed date in
     * either the chosen account or its own. A false result for any row throws, which skips
     * arquivaSQL and runs anulaSQL instead. In window mode the dialog is hidden after the attempt
     * whether it succeeded or failed; otherwise only a success clears the form back to status 1.
     */
    @Override
    public void salvar() {
        ContaCorrenteVO conta;
        LancamentoService service = new LancamentoService();
        if (validaCampos()) {
            try {
                // The sentinel becomes null, meaning "use bean.getContaCorrente()". Any other
                // choice is re-read by its reduzido through getVO before the loop starts.
                conta = (ContaCorrente) comboConta.getSelectedItem();
                if (conta.getConta().equalsIgnoreCase(STRING_NAO_ALTERAR)) {
                    conta = null;
                } else {
                    conta = (ContaCorrenteVO) new ContaCorrenteService().getVO(conta.getReduzido().toString());
                }
                LancamentoBean bean;
                for (int i = 0; i < modelLancamentos.getRowCount(); i++) {
                    bean = (LancamentoBean) modelLancamentos.getValueAt(i, 7);
                    if (bean != null) {
                        if (!service.conciliarLancamentoConta(bean, conta == null ? bean.getContaCorrente() : conta,
                                Funcoes.getData("dd/MM/yyyy", textDataConciliacao.getText()))) {
                            throw new Exception("Não foi possível conciliar o lançamento " + bean.getCodigo() + ".");
                        }
                    }
                }
                Conexao.arquivaSQL();
                Funcoes.mensagem(Laboratorio.getInstancia(), "Lançamentos conciliados com sucesso.",
                        Funcoes.MENSAGEM_INFORMACAO);
                if (!isJanela) {
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                }
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível salvar as alterações.\n"
                        + e.getMessage(), e.getStackTrace());
            }
            
            if (isJanela) {
                dialog.setVisible(false);
            }
        }
    }
    
    /**
     * Refuses an empty grid, asks for confirmation with wording that depends on whether an account
     * was chosen, then checks the initial balance of each account the rows will use. The first
     * failing row stops validation with a message naming it.
     */
    @Override
    public boolean validaCampos() {
        
        if (modelLancamentos.getRowCount() <= 0) {
            Funcoes.mensagem(this, "Pelo menos um lançamento deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        
        int resp = -1;
        if (comboConta.getSelectedItem().toString().equalsIgnoreCase(STRING_NAO_ALTERAR)) {
            resp = Funcoes.mensagem(this, "Todos os lançamentos serão conciliados na data: \""
                    + textDataConciliacao.getText() + "\" em suas respectivas contas.\nDeseja continuar?",
                    Funcoes.MENSAGEM_PERGUNTA, true);
        } else {
            resp = Funcoes.mensagem(this, "Todos os lançamentos serão conciliados na data: \""
                    + textDataConciliacao.getText() + "\".\nA conta de concilação será: \""
                    + comboConta.getSelectedItem().toString() + "\".\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA, true);
        }
        
        // NO_OPTION cancels; any other answer goes on to the account checks.
        if (resp == JOptionPane.NO_OPTION) {
            return false;
        }
        
        // Parsed once for comparison with each account's initial-balance date.
        Date dataConciliacao = Funcoes.stringToDate("dd/MM/yyyy", textDataConciliacao.getText());
        for (int i = 0; i < modelLancamentos.getRowCount(); i++) {
            LancamentoBean lancto = (LancamentoBean) modelLancamentos.getValueAt(i, 7);
            
            // True when a real account was chosen, or when the sentinel is selected and the entry
            // has its own account. Entries with no account under the sentinel are not checked.
            if (!comboConta.getSelectedItem().toString().equalsIgnoreCase(STRING_NAO_ALTERAR)
                    || (comboConta.getSelectedItem().toString().equalsIgnoreCase(STRING_NAO_ALTERAR) && lancto.getContaCorrente() != null)) {
                
                ContaCorrenteBean conta = null;
                try {
                    if (!comboConta.getSelectedItem().toString().equalsIgnoreCase(STRING_NAO_ALTERAR)) {
                        ContaCorrenteVO aux = (ContaCorrenteVO) comboConta.getSelectedItem();
                        // The chosen account is fetched by its own filial and reduzido; under the
                        // sentinel, the entry's account is fetched the same way. Any fetch error
                        // aborts validation with a message naming the entry's own account.
                        conta = (ContaCorrenteBean) new ContaCorrenteService().get(aux.getFilial().getCodigo().toString(), aux.getReduzido().toString());
                    } else {
                        conta = (ContaCorrenteBean) new ContaCorrenteService().get(lancto.getContaCorrente().getFilial().getCodigo().toString(), lancto.getContaCorrente().getReduzido().toString());
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da Conta Corrente/Caixa: " + lancto.getContaCorrente().getConta() + ".\n" + e.getMessage(), e.getStackTrace());
                    return false;
                }
                
                // An account without an initial-balance date is rejected. A date after the
                // reconciliation date is also rejected: with an initial balance on 10/05/2024 and
                // reconciliation on 09/05/2024, compareTo gives a positive result and validation
                // stops. On the same day the dates compare as 0 and validation passes.
                if (conta != null) {
                    if (conta.getDataSaldoInicial() == null) {
                        Funcoes.mensagem(this, "A conta não possui data/saldo inicial. Reduzido: '" + conta.getReduzido() + "', Conta: '" + conta.getConta() + "'.", Funcoes.MENSAGEM_AVISO);
                        return false;
                    } else if (conta.getDataSaldoInicial().compareTo(dataConciliacao) > 0) {
                        Funcoes.mensagem(this, "Não é possível conciliar o Lançamento cód: " + lancto.getCodigo() + " est.: " + lancto.getEstacao().getCodigo() + ".\nA data de saldo inicial da Conta Corrente/Caixa é posterior à " + textDataConciliacao.getText() + ".\nA data de Saldo Inicial da conta: \"" + conta.getConta() + "\" é " + Funcoes.formataData("dd/MM/yyyy",conta.getDataSaldoInicial()) + ".", Funcoes.MENSAGEM_AVISO);
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Cell renderer that tints a whole row from its bean's plan/cost-centre flags, reading the
     * bean from the model's last column (index 7, Objeto).
     */
    class LancamentoRenderer extends DefaultTableCellRenderer {
        
        public LancamentoRenderer() {
        }
        
        @Override
        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setValue(value);
            
            // The renderer component is reused for every cell, so the colours are reset on each
            // call; otherwise one flagged row's tint would carry over into the cells painted after
            // it.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            
            // The first matching case wins, in this order: both wrong; plan wrong and
            // unconfigured; plan wrong; cost centre wrong and unconfigured; cost centre wrong;
            // both unconfigured; plan unconfigured; cost centre unconfigured. With no flag set,
            // the colours from above stay.
            if (modelLancamentos.getValueAt(row, modelLancamentos.getColumnCount() - 1) != null) {
                LancamentoBean b = (LancamentoBean) modelLancamentos.getValueAt(row, modelLancamentos.getColumnCount() - 1);
                if (b.isPlanoContaErrado() && b.isCentroCustoErrado()) {
                    c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
                } else if (b.isPlanoContaErrado() && b.isPlanoContaNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
                } else if (b.isPlanoContaErrado() && !b.isPlanoContaNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
                } else if (b.isCentroCustoErrado() && b.isCentroCustoNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
                } else if (b.isCentroCustoErrado() && !b.isCentroCustoNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
                } else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
                } else if (b.isPlanoContaNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
                } else if (b.isCentroCustoNaoConfigurado()) {
                    c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
                }
                // A tinted selected row is darkened by 30 so that the selection still shows. When
                // no flag matched, the background is still the selection colour and is left as it
                // is.
                if (isSelected && c.getBackground() != table.getSelectionBackground()) {
                    c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
                }
            }
            
            // A focused cell gets the look-and-feel focus border, chosen by whether it is
            // selected; the focus colours apply only to a cell the model reports as editable.
            if (hasFocus) {
                Border border = isSelected ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder")
                        : UIManager.getBorder("Table.focusCellHighlightBorder");
                ((JComponent) c).setBorder(border);
                
                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        c.setForeground(col);
                    }
                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        c.setBackground(col);
                    }
                }
            } else {
                ((JComponent) c).setBorder(noFocusBorder);
            }
            return c;
        }
    }
    
    /**
     * Access module code for this screen, exposed statically so it can be read without creating
     * the form.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0600400200");
    }
    
    /**
     * Detail strip that renders the selected entry's history, document, payment type and amounts
     * as an HTML table through the Detalhes superclass.
     */
    public class DetalhesLancamento extends Detalhes {
        
        Integer codigoHistorico;
        String descricaoHistorico;
        String tipoDocumento;
        String documento;
        String tipoPagamento;
        Double valorBruto;
        Double valorDesconto;
        Double valorJuro;
        Double valorAcrescimo;
        Double valorMulta;
        
        /**
         * Defaults of zero and empty text let atualizarDados format the strip before setDados is
         * first called.
         */
        public DetalhesLancamento(int situacao) {
            super(situacao);
            
            Double d = 0.0;
            
            valorDesconto = valorMulta = valorAcrescimo = valorJuro = valorBruto = d;
            tipoPagamento = "";
            documento = "";
            tipoDocumento = "";
            descricaoHistorico = "";
            codigoHistorico = 0;
            setFont(getFont().deriveFont(11f));
        }
        
        /**
         * Expanded height is 60 px and reduced height 20 px; the width of 10 is overridden by the
         * horizontal fill in the main layout.
         */
        @Override
        public void montaExpandido() {
            setPreferredSize(new Dimension(10, 60));
            super.montaExpandido();
        }
        
        @Override
        public void montaReduzido() {
            setPreferredSize(new Dimension(10, 20));
            super.montaReduzido();
        }
        
        /**
         * Stores every value and rebuilds the strip immediately. The amounts are unboxed during
         * formatting.
         */
        public void setDados(
                Integer codigoHistorico,
                String descricaoHistorico,
                String tipoDocumento,
                String documento,
                String tipoPagamento,
                Double valorBruto,
                Double valorDesconto,
                Double valorJuro,
                Double valorAcrescimo,
                Double valorMulta) {
            
            this.codigoHistorico = codigoHistorico;
            this.descricaoHistorico = descricaoHistorico;
            
            this.tipoDocumento = tipoDocumento;
            this.documento = documento;
            this.tipoPagamento = tipoPagamento;

            this.valorAcrescimo = valorAcrescimo;
            this.valorBruto = valorBruto;
            this.valorDesconto = valorDesconto;
            this.valorJuro = valorJuro;
            this.valorAcrescimo = valorAcrescimo;
            this.valorMulta = valorMulta;
            
            atualizarDados();
        }
        
        /**
         * In situation 2 the strip is cleared. Otherwise three rows are built: history, document
         * and gross value; document type, discount and interest; payment type, fine and surcharge.
         * A history code of 0 drops the "code - " prefix, so code 15 with "Tarifa" shows "15 -
         * Tarifa" while code 0 shows only "Tarifa".
         */
        @Override
        public void atualizarDados() {
            if (getSituacao() == 2) {
                limpaDados();
            } else {
                StringBuilder html = new StringBuilder();
                html.append("<html>");
                html.append("<table>");
                html.append("<font size=4>");
                html.append("<tr>");
                html.append("<td><b>Histórico:</b></td>");
                html.append("<td width=180>").append(codigoHistorico == 0 ? "" : (codigoHistorico + " - ")).append(descricaoHistorico).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Documento:</b></td>");
                // A null document number is shown as blank; the other text fields are appended as
                // they are.
                html.append("<td width=65>").append(documento == null ? "" : documento).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Valor Bruto:</b></td>");
                html.append("<td align=\"right\" width=65>").append(Funcoes.formataDecimal("0.00", valorBruto.doubleValue())).append("</td>");
                html.append("</tr><tr>");
                html.append("<td><b>Tp. Documento:</b></td>");
                html.append("<td>").append(tipoDocumento).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Valor Desconto:</b></td>");
                html.append("<td align=\"right\">").append(Funcoes.formataDecimal("0.00", valorDesconto.doubleValue())).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Valor Juro:</b></td>");
                html.append("<td align=\"right\">").append(Funcoes.formataDecimal("0.00", valorJuro.doubleValue())).append("</td>");
                html.append("</tr><tr>");
                html.append("<td><b>Tp. Pagamento:</b></td>");
                html.append("<td>").append(tipoPagamento).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Valor Multa:</b></td>");
                html.append("<td align=\"right\">").append(Funcoes.formataDecimal("0.00", valorMulta.doubleValue())).append("</td>");
                html.append("<td> - </td>");
                html.append("<td><b>Valor Acréscimo:</b></td>");
                html.append("<td align=\"right\">").append(Funcoes.formataDecimal("0.00", valorAcrescimo.doubleValue())).append("</td>");
                html.append("</tr>");
                html.append("</font>");
                html.append("</table>");
                html.append("</html>");
                
                setDetalhes(html.toString());
            }
        }
        
        /**
         * Takes ready-made HTML instead. An empty string or situation 2 clears the strip.
         */
        public void atualizarDados(String html) {
            if (html.toString().equals("") || getSituacao() == 2) {
                limpaDados();
            } else {
                setDetalhes(html.toString());
            }
        }
    }
    
    /**
     * Modal search dialog for cash entries. Consultar fills modTit from SQL, the user ticks the
     * Sel column, and OK or Cancel records the choice and disposes the dialog. Because it is
     * modal, the caller reads getOk and getLancamentosSelecionados once setVisible returns.
     */
    class DialogoFiltroLancamentos extends JDialog implements ActionListener {
        
        /**
         * Alias of the constant false column in the SQL. The grid's Sel value comes from the
         * Java-side Boolean, not from this column.
         */
        private static final String SELECIONADO = "selecionado";
        
        /**
         * Every button is created with this dialog as its ActionListener, and actionPerformed
         * tells them apart by event source.
         */
        private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this);
        
        private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
        
        private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
        
        private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
        
        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
        
        private JButton buttonDataVctoIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
        
        private JButton buttonDataVctoFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
        
        private TTextField textDataVctoIni = new TTextField(0, TTextField.DATA);
        
        private TTextField textDataVctoFin = new TTextField(0, TTextField.DATA);
        
        private TTextField textValorIni = new TTextField(0, TTextField.DECIMAL);
        
        private TTextField textValorFin = new TTextField(0, TTextField.DECIMAL);
        
        private TTextField textNumeroDoc = new TTextField(40, TTextField.TEXTO);
        
        private TTextField textCheque = new TTextField(10, TTextField.TEXTO);
        
        /**
         * Multi-select account filter. Its selected reduzido codes (column 0) become the SQL IN
         * list.
         */
        private CheckItemFiltro itemConta;
        
        private JTable table = null;
        
        /**
         * Set only by OK or Cancel. A new dialog is created for each search, so closing the window
         * any other way leaves it false.
         */
        private boolean ok;
        
        /**
         * Only Sel is editable, and it reports Boolean so that it renders as a checkbox. The
         * codigoEstacao column is kept at width -1 both at startup and after each header click, so
         * the station stays out of sight while it is still read from the model.
         */
        @SuppressWarnings("serial")
        private ModeloGridTable modTit = new ModeloGridTable(
                new String[]{"Código", "Tipo", "Documento", "Ch./Aut.Déb.", "Conta", "Vencimento", "Valor Total", "Sel", "codigoEstacao"}
                ) {
                    @Override
                    public boolean isCellEditable(int row, int col) {
                        if (col == modTit.findColumn("Sel")) {
                            return true;
                        }
                        return false;
                    }
                    
                    @Override
                    public Class getColumnClass(int c) {
                        if (c == modTit.findColumn("Sel")) {
                            return Boolean.class;
                        }
                        return super.getColumnClass(c);
                    }
                    
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        super.mouseClicked(e);
                        try {
                            table.getColumn("codigoEstacao").setMaxWidth(-1);
                            table.getColumn("codigoEstacao").setMinWidth(-1);
                            table.getColumn("codigoEstacao").setWidth(-1);
                            table.getColumn("codigoEstacao").setPreferredWidth(-1);
                        } catch (IllegalArgumentException es) {
                        }
                    }
                };
        
        public DialogoFiltroLancamentos(Frame pai) {
            super(pai, "Pesquisando Lançamentos não conciliados", true);
            iniciar();
        }
        
        public DialogoFiltroLancamentos(Dialog pai) {
            super(pai, "Pesquisando Lançamentos não conciliados", true);
            iniciar();
        }
        
        public boolean getOk() {
            return ok;
        }
        
        /**
         * Returns the rows whose Sel is true, each as the model's column-name map. An extra
         * "Estação" key copies codigoEstacao, and the caller reads "Código" and "codigoEstacao"
         * from these maps.
         */
        public List<HashMap<String, Object>> getLancamentosSelecionados() {
            ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < modTit.getRowCount(); i++) {
                HashMap<String, Object> hash = modTit.getLine(i);
                
                hash.put("Estação", modTit.getValueAt(i, modTit.findColumn("codigoEstacao")));
                
                if (hash.get("Sel").equals(true)) {
                    sel.add(hash);
                }
            }
            return sel;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            // Only OK sets ok to true. Cancel records false and both close the dialog.
            if (o == buttonOK || o == buttonCancelar) {
                ok = o == buttonOK;
                dispose();
            } else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
                // Sets every row's tick to the same value, then fires a full data change so that
                // the grid repaints.
                boolean marcar = o == buttonMarcarTodos;
                for (int i = 0; i < modTit.getRowCount(); i++) {
                    modTit.setValueAt(marcar, i, modTit.findColumn("Sel"));
                }
                modTit.fireTableDataChanged();
            } else if (o == buttonDataVctoIni) {
                Funcoes.mostraData(textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true);
            } else if (o == buttonDataVctoFin) {
                Funcoes.mostraData(textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true);
            } else if (o == buttonConsultar) {
                consultarLancamentos();
            }
        }
        
        /**
         * Replaces the grid with fresh query results; nothing happens when Conexao hands back no
         * statement. Consultar is disabled while the query runs and re-enabled in finally. On
         * SQLException the rows read so far remain and the error is shown.
         */
        private void consultarLancamentos() {
            Statement st = Conexao.getStatement();
            if (st != null) {
                try {
                    buttonConsultar.setEnabled(false);
                    modTit.clear();
                    ResultSet res = Conexao.executeQuery(st, getSelect());
                    Object[] obj;
                    while (res.next()) {
                        // Values follow modTit's column order. Sel starts unticked and the station
                        // code goes last, into the hidden column.
                        obj = new Object[]{
                            res.getInt("codigoLancto"),
                            Tipos.tipoLancamentoCaixa(res.getString("tipoLancto")),
                            res.getString("documentoLancto"),
                            res.getString("cheque"),
                            res.getString("descricaoConta"),
                            Funcoes.formataData("dd/MM/yyyy", res.getDate("vencimentoLancto")),
                            Funcoes.formataDecimal(res.getDouble("valorTotalLancto")),
                            new Boolean(false),
                            res.getInt("codigoEstacao")};
                        modTit.addLine(obj);
                    }
                    modTit.fireTableDataChanged();
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                } finally {
                    buttonConsultar.setEnabled(true);
                }
            }
        }
        
        /**
         * Entries of the default filial with situation 'A', left-joined to their account for its
         * name and ordered by code. Optional filters are added: due-date bounds only when
         * verificaData accepts the text, reformatted to yyyy-MM-dd; case-insensitive substring
         * matches (ILIKE) on document and cheque; total-value bounds through limpaDecimal; and the
         * account IN list. If building fails, the error is logged and the partial text is
         * returned.
         */
        private String getSelect() {
            StringBuilder buf = new StringBuilder();
            try {
                buf.append(" select lcx.lcx_codigo as codigoLancto, ");
                buf.append("        lcx.lcx_tipo as tipoLancto, ");
                buf.append("        lcx.lcx_documento as documentoLancto, ");
                buf.append("        lcx.lcx_nrcheque as cheque, ");
                buf.append("        cco.cco_conta as descricaoConta, ");
                buf.append("        lcx.lcx_vencimento as vencimentoLancto, ");
                buf.append("        lcx.lcx_valortotal as valorTotalLancto, ");
                buf.append("  \t\tfalse as ").append(SELECIONADO).append(", ");
                buf.append("        lcx.est_codigo as codigoEstacao ");
                buf.append("   from lanctocaixa lcx ");
                buf.append("   left join contacorrente cco on (lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido)");
                buf.append("  where lcx.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
                buf.append("    and lcx.lcx_situacao = '").append("A").append("' ");
                
                if (Funcoes.verificaData(textDataVctoIni.getText())) {
                    buf.append("and lcx.lcx_vencimento >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", textDataVctoIni.getText())).append("' ");
                }
                if (Funcoes.verificaData(textDataVctoFin.getText())) {
                    buf.append("and lcx.lcx_vencimento <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", textDataVctoFin.getText())).append("' ");
                }
                // aspas simples duplicadas para não quebrar o literal SQL
                if (!Funcoes.textoVazio(textNumeroDoc)) {
                    buf.append(" and lcx.lcx_documento ilike '%").append(textNumeroDoc.getText().replace("'", "''")).append("%' ");
                }
                if (!Funcoes.textoVazio(textCheque)) {
                    buf.append(" and lcx.lcx_nrcheque ilike '%").append(textCheque.getText().replace("'", "''")).append("%' ");
                }
                if (!Funcoes.textoVazio(textValorIni)) {
                    buf.append(" and lcx.lcx_valortotal >= ").append(Funcoes.limpaDecimal(textValorIni.getText()));
                }
                if (!Funcoes.textoVazio(textValorFin)) {
                    buf.append(" and lcx.lcx_valortotal <= ").append(Funcoes.limpaDecimal(textValorFin.getText()));
                }
                StringBuilder bufWhere = new StringBuilder();
                
                // For example, with accounts 3 and 7 ticked, this appends " and (
                // cco.cco_reduzido IN (3,7)  ) " before the ORDER BY.
                String aux = getSelecionadosFiltro(itemConta, 0);
                if (aux != null) {
                    bufWhere.append(" cco.cco_reduzido IN (").append(aux).append(") ");
                }
                if (bufWhere.toString().length() > 0) {
                    buf.append(" and ( ");
                    buf.append(bufWhere.toString());
                    buf.append(" ) ");
                }
                
                buf.append("  order by lcx.lcx_codigo ");
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "Conciliacao:DialogoFiltroLancamentos:getSelect()");
            }
            return buf.toString();
        }
        
        /**
         * Joins the filter's selected values in the given column with commas, so ["3","7"] gives
         * "3,7". Returns null when the filter is null, the column is negative, or nothing is
         * selected, and the caller then adds no account condition.
         */
        private String getSelecionadosFiltro(CheckItemFiltro itemFiltro, int coluna) {
            if (itemFiltro != null && coluna >= 0) {
                String[] aux = itemFiltro.getSelecionados(coluna);
                StringBuilder result = new StringBuilder();
                if (aux != null && aux.length != 0) {
                    for (int i = 0; i < aux.length; i++) {
                        result.append(aux[i]);
                        if (i < aux.length - 1) {
                            result.append(",");
                        }
                    }
                    return result.toString();
                }
            }
            return null;
        }
        
        /**
         * Lays out three stacked panels: filters on top, the result table in the middle, and the
         * tick/OK/Cancel buttons below.
         */
        private void iniciar() {
            this.getContentPane().setLayout(new GridBagLayout());
            
            JPanel panelBotoes = new JPanel(new BorderLayout());
            panelBotoes.add(
                    ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[]{buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
            panelBotoes.add(
                    ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonOK, buttonCancelar}), BorderLayout.EAST);
            
            JPanel panelTabela = new JPanel(new BorderLayout());
            panelTabela.setBorder(BorderFactory.createTitledBorder("Lançamentos"));
            table = new JTable(modTit);
            // Widths in model column order; the -1 for codigoEstacao matches the hiding below.
            modTit.setColumnSize(new int[]{60, 70, 85, 97, 0, 90, 90, 20, -1}, table);
            table.getTableHeader().addMouseListener(modTit);
            table.getColumn("codigoEstacao").setMaxWidth(-1);
            table.getColumn("codigoEstacao").setMinWidth(-1);
            table.getColumn("codigoEstacao").setWidth(-1);
            table.getColumn("codigoEstacao").setPreferredWidth(-1);
            
            // Space toggles the row's tick only when the Sel column is not among the selected
            // columns; on the Sel column the key is left to the table's own handling of the
            // checkbox cell.
            table.addKeyListener(new KeyAdapter() {
                
                @Override
                public void keyPressed(KeyEvent e) {
                    int[] colunas = ((JTable) e.getSource()).getSelectedColumns();
                    boolean colunaSelecionada = false;
                    for (int i = 0; i < colunas.length; i++) {
                        if (colunas[i] == modTit.findColumn("Sel")) {
                            colunaSelecionada = true;
                            break;
                        }
                    }
                    if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        if (row >= 0) {
                            Boolean valor = (Boolean) modTit.getValueAt(row, modTit.findColumn("Sel"));
                            modTit.setValueAt(!valor, row, modTit.findColumn("Sel"));
                        }
                    }
                }
            });
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new Dimension(670, 200));
            panelTabela.add(scroll, BorderLayout.CENTER);
            
            JPanel panelFiltros = new JPanel(new GridBagLayout());
            panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
            
            // Account picker limited to the default filial, listing the reduzido and conta of
            // contacorrente; column 0 (reduzido) is what getSelecionadosFiltro reads.
            itemConta
                    = new CheckItemFiltro(
                            "Conta", "Filtrar", "Filtrando Contas Corrente/Caixa",
                            "fil_codigo = " + Variaveis.filialPadrao);
            itemConta.setDados("contacorrente",
                    new String[]{"cco_reduzido", "cco_conta"},
                    new String[]{"Código", "Descrição"},
                    new int[]{70, 0});
            itemConta.setColunaHint(1);
            
            Dimension d;
            itemConta.setPreferredSize(d = new Dimension(40, 20));
            itemConta.setMinimumSize(d);
            
            textDataVctoIni.setPreferredSize(d = new Dimension(90, 20));
            textDataVctoIni.setMinimumSize(d);
            buttonDataVctoIni.setFocusable(false);
            
            textDataVctoFin.setPreferredSize(new Dimension(90, 20));
            buttonDataVctoFin.setFocusable(false);
            
            textNumeroDoc.setPreferredSize(d = new Dimension(90, 20));
            textNumeroDoc.setMinimumSize(d);
            
            textCheque.setPreferredSize(d = new Dimension(90, 20));
            textCheque.setMinimumSize(d);
            
            textValorIni.setPreferredSize(d);
            textValorIni.setMinimumSize(d);
            textValorFin.setPreferredSize(d);
            textValorFin.setMinimumSize(d);
            
            buttonConsultar.setPreferredSize(d);
            buttonConsultar.setMinimumSize(d);
            
            // Filter grid: row 0 holds account, document number and cheque; row 1 the due-date
            // range with picker buttons; row 2 the total-value range, with Consultar anchored to
            // the right.
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = 2;
            c.gridheight = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panelFiltros.add(itemConta, c);
            
            c.fill = GridBagConstraints.NONE;
            c.gridx += 3;
            c.gridwidth = 1;
            c.insets = new Insets(0, 20, 0, 0);
            panelFiltros.add(new JLabel("Número Doc.:"), c);
            
            c.insets = new Insets(0, 0, 0, 0);
            c.gridx++;
            panelFiltros.add(textNumeroDoc, c);
            
            c.gridx += 2;
            c.insets = new Insets(0, 20, 0, 0);
            panelFiltros.add(new JLabel("Cheque/Aut. Déb.:"), c);
            c.gridx++;
            c.insets = new Insets(0, 0, 0, 0);
            panelFiltros.add(textCheque, c);
            
            c.gridy++;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            c.weightx = 0.0;
            panelFiltros.add(new JLabel("Dt. Vencto. Inicial:"), c);
            c.gridx++;
            panelFiltros.add(textDataVctoIni, c);
            c.gridx++;
            panelFiltros.add(buttonDataVctoIni, c);
            
            c.gridx++;
            c.insets = new Insets(0, 20, 0, 0);
            panelFiltros.add(new JLabel("Dt. Vencto. Final:"), c);
            c.insets = new Insets(0, 0, 0, 0);
            c.gridx++;
            panelFiltros.add(textDataVctoFin, c);
            c.gridx++;
            panelFiltros.add(buttonDataVctoFin, c);
            
            c.gridy++;
            c.gridx = 0;
            panelFiltros.add(new JLabel("Vl. Total Inicial:"), c);
            c.gridx++;
            panelFiltros.add(textValorIni, c);
            c.gridx += 2;
            c.insets = new Insets(0, 20, 0, 0);
            panelFiltros.add(new JLabel("Vl. Total Final:"), c);
            c.insets = new Insets(0, 0, 0, 0);
            c.gridx++;
            panelFiltros.add(textValorFin, c);
            
            c.gridx += 3;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHEAST;
            panelFiltros.add(buttonConsultar, c);
            
            Container panelPrinc = getContentPane();
            panelPrinc.setLayout(new GridBagLayout());
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.insets = new Insets(1, 1, 1, 1);
            c.weightx = 0.0;
            c.weighty = 0.0;
            panelPrinc.add(panelFiltros, c);
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.BOTH;
            panelPrinc.add(panelTabela, c);
            
            c.gridy++;
            panelPrinc.add(panelBotoes, c);
            
            Funcoes.montaEnter((JComponent) getContentPane());
            
            // F2 is bound on key release and opens the picker for whichever due-date field has
            // focus; with focus elsewhere it does nothing.
            ScreenUtil.addActionMap((JComponent) getContentPane(),
                    KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2",
                    new AbstractAction() {
                        
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (textDataVctoIni.hasFocus()) {
                                Funcoes.mostraData(
                                        textDataVctoIni, buttonDataVctoIni,
                                        (JPanel) buttonDataVctoIni.getParent(), true);
                            } else if (textDataVctoFin.hasFocus()) {
                                Funcoes.mostraData(
                                        textDataVctoFin, buttonDataVctoFin,
                                        (JPanel) buttonDataVctoFin.getParent(), true);
                            }
                        }
                    });
            
            // pack sizes the dialog from its content first. The smaller preferred and minimum
            // sizes set afterwards do not shrink the packed window, and it is then fixed in size
            // and centred.
            pack();
            setPreferredSize(d = new Dimension(250, 200));
            setMinimumSize(d);
            setResizable(false);
            ScreenUtil.centralizar(this);
        }
    }
    
    /**
     * Both search-return hooks give fixed values: an empty string here and null below.
     */
    @Override
    public String getRetornoParaPesquisa() {
        return "";
    }
    
    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
