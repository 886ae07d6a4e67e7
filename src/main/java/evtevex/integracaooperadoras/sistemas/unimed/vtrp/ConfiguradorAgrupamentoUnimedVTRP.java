/*
 * Provides a Swing dialog in which the user picks a parent exam and material, then attaches child
 * exam and material pairs to it for one agreement code, listing the children in a table. The
 * caller's list of grouping models is held by reference as the working list, with a shallow copy
 * kept as the starting snapshot. Adding a child appends a model to that list, and the Delete key
 * removes the matching one. Focus events drive the lookups: leaving a code field loads its
 * material combo, and leaving a combo fills the description label, so the code field has to be
 * left before the combo for the data to line up. OK or Cancel decides which list the getter
 * returns afterwards.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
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
import java.math.BigDecimal;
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
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * The OK and Cancel buttons come from the base class, and actionPerformed below overrides how they
 * are handled; validaCampos is the public check of the parent field and the table.
 */
public class ConfiguradorAgrupamentoUnimedVTRP extends AbstractDialogoOKCancelar { 
    
    /**
     * Agreement code given to the agreement lookup and the price calculation each time a child is
     * added.
     */
    private final int codigoConvenio;
    private int ESTADO_DA_TELA = 0;
    private final int EDITANDO  = 1;
    private final int ADICIONANDO  = 0;
    
    private JLabel labelExamePai = new JLabel("Exame Pai:");
    private JLabel labelExameFilho = new JLabel("Exame Filho:");
    private TTextField textCodExamePai = new TTextField(5, TTextField.TEXTO);
    private TTextField textCodExameFilho = new TTextField(5, TTextField.TEXTO);
    private JButton buttonBuscaExamePai = new JButton();
    private JButton buttonBuscaExameFilho = new JButton();
    private JLabel labelDescExamePai = new JLabel();
    private JLabel labelDescExameFilho = new JLabel();
    private JButton buttonOKExame = ComponenteFactory.novoJButton("OK", null);
    /**
     * Total label written by calculaValorTotalFilhos; it starts at 0,00.
     */
    private JLabel labelValorSomatorioExames = new JLabel("0,00", JLabel.RIGHT);
    private JPanel aux = new JPanel(new BorderLayout());
    
    /**
     * Working list of parent-to-child groupings; after setArrayConfiguradorAgrupUnimed it is the
     * caller's own list object, so additions and removals made here change that list directly.
     */
    private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimed = new ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel>();
    /**
     * Shallow copy of the working list taken by setArrayConfiguradorAgrupUnimed; Cancel puts it
     * back as the working list.
     */
    private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedOrig = new ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel>();
    /**
     * Backing model of the table; rows hold the code, a DadosMaterial object and the description,
     * and rows added by the OK button also carry the exam value as a fourth element.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Material", "Exame"});
    private JTable tableAgrupamento = new JTable();
    private JScrollPane scrollMatricula = new JScrollPane(tableAgrupamento);
    
    private JPanel panelExame = new JPanel(new GridBagLayout());
    private JComboBox comboExamePai = ComponenteFactory.novoJcomboBoxPopup(new Object[0], 100, 0);
    private JComboBox comboExameFilho = ComponenteFactory.novoJcomboBoxPopup(new Object[0], 100, 0);
    
    /**
     * Column indexes into modelo; COLUNA_VALOR_EXAME reads the fourth element, which only rows
     * added through the OK button supply.
     */
    private final int COLUNA_CODIGO_EXAME = 0;
    private final int COLUNA_MATERIAL = 1;
    private final int TIPO_BUSCA_EXAME = 1;
    private final int COLUNA_DESC_EXAME = 2;
    private final int COLUNA_VALOR_EXAME = 3;
    
    /**
     * Copied into every model built here; nothing in this class assigns it, so each model gets
     * false.
     */
    private boolean pesquisarRequisicao = false;
    
    /**
     * Picks the constructor from the owner's type: a JFrame goes to the Frame form and a JDialog
     * to the Dialog form.
     */
    public static ConfiguradorAgrupamentoUnimedVTRP novaInstancia(Object pai, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        if (pai instanceof JFrame) {
            return new ConfiguradorAgrupamentoUnimedVTRP((Frame) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
        } else if (pai instanceof JDialog)
            return new ConfiguradorAgrupamentoUnimedVTRP((Dialog) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
        // Any other owner, null included, yields no dialog, so callers must handle a null return.
        return null;
    }
    
    /**
     * The list is stored before montaTela so the working list and its snapshot both exist before
     * any listener registered there can fire.
     */
    public ConfiguradorAgrupamentoUnimedVTRP(Frame owner, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        super(owner, "Agrupamento de Exames");
        this.codigoConvenio = codigoConvenio;
        this.setArrayConfiguradorAgrupUnimed(arrayConfiguradorAgrupUnimedModel);
        montaTela();
    }

    public ConfiguradorAgrupamentoUnimedVTRP(Dialog owner, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        super(owner,"Agrupamento de Exames");
        this.codigoConvenio = codigoConvenio;
        this.setArrayConfiguradorAgrupUnimed(arrayConfiguradorAgrupUnimedModel);
        montaTela();
    }
    
    /**
     * Builds a two-row GridBag form above the table and then wires the listeners; montaListeners
     * has to run last because the table is re-created here.
     */
    private void montaTela() {
        textCodExamePai.setUpperCase(true);
        textCodExameFilho.setUpperCase(true);
        setResizable(false);
        setSize(new Dimension(750, 500));
        ScreenUtil.centralizar(this);
        getPanelCentral().setLayout(new BorderLayout());
        panelExame.setLayout(new GridBagLayout());
        panelExame.setBorder(new TitledBorder("Agrupamento de Exames"));
        panelExame.setPreferredSize(new Dimension(300, 80));
        
        // Row 0 holds the parent label, code field, search button, material combo and description;
        // row 1 repeats this for the child and adds the OK button at the end.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0;
        c.weighty = 0;
        labelExamePai.setPreferredSize(new Dimension(78, 20));
        labelExamePai.setMinimumSize(new Dimension(78, 20));
        labelExamePai.setMaximumSize(new Dimension(78, 20));
        this.panelExame.add(labelExamePai, c);
        c.gridx++;
        textCodExamePai.setPreferredSize(new Dimension(80, 20));
        textCodExamePai.setMinimumSize(new Dimension(80, 20));
        textCodExamePai.setMaximumSize(new Dimension(80, 20));
        this.panelExame.add(textCodExamePai, c);
        c.gridx++;
        buttonBuscaExamePai.setPreferredSize(new Dimension(25, 20));
        buttonBuscaExamePai.setMinimumSize(new Dimension(25, 20));
        buttonBuscaExamePai.setMaximumSize(new Dimension(25, 20));
        buttonBuscaExamePai.setFocusable(false);
        this.panelExame.add(buttonBuscaExamePai, c);
        c.gridx++;
        comboExamePai.setPreferredSize(new Dimension(80, 20));
        comboExamePai.setMinimumSize(new Dimension(80, 20));
        comboExamePai.setMaximumSize(new Dimension(80, 20));
        this.panelExame.add(comboExamePai, c);
        c.gridx++;
        // The parent description spans two cells, so its 450-pixel width lines up with the child's
        // 410-pixel description plus the 40-pixel OK button below it.
        c.gridwidth = 2;
        labelDescExamePai.setPreferredSize(new Dimension(450, 20));
        labelDescExamePai.setMinimumSize(new Dimension(450, 20));
        labelDescExamePai.setMaximumSize(new Dimension(450, 20));
        this.panelExame.add(labelDescExamePai, c);
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        labelExameFilho.setPreferredSize(new Dimension(78, 20));
        labelExameFilho.setMinimumSize(new Dimension(78, 20));
        labelExameFilho.setMaximumSize(new Dimension(78, 20));
        this.panelExame.add(labelExameFilho, c);
        c.gridx++;
        textCodExameFilho.setPreferredSize(new Dimension(80, 20));
        textCodExameFilho.setMinimumSize(new Dimension(80, 20));
        textCodExameFilho.setMaximumSize(new Dimension(80, 20));
        this.panelExame.add(textCodExameFilho, c);
        c.gridx++;
        buttonBuscaExameFilho.setPreferredSize(new Dimension(25, 20));
        buttonBuscaExameFilho.setMinimumSize(new Dimension(25, 20));
        buttonBuscaExameFilho.setMaximumSize(new Dimension(25, 20));
        buttonBuscaExameFilho.setFocusable(false);
        this.panelExame.add(buttonBuscaExameFilho, c);
        c.gridx++;
        comboExameFilho.setPreferredSize(new Dimension(80, 20));
        comboExameFilho.setMinimumSize(new Dimension(80, 20));
        comboExameFilho.setMaximumSize(new Dimension(80, 20));
        this.panelExame.add(comboExameFilho, c);
        c.gridx++;
        // From here fill stays BOTH, so it applies to both the child description and the OK
        // button.
        c.fill = GridBagConstraints.BOTH;
        Dimension descExameFilhoDimension = new Dimension(410, 20);
        labelDescExameFilho.setPreferredSize(descExameFilhoDimension);
        labelDescExameFilho.setMinimumSize(descExameFilhoDimension);
        labelDescExameFilho.setMaximumSize(descExameFilhoDimension);
        this.panelExame.add(labelDescExameFilho, c);
        c.gridx++;
        c.weightx = 0;
        Dimension buttonOkDimension = new Dimension(40, 20);
        buttonOKExame.setPreferredSize(buttonOkDimension);
        buttonOKExame.setMinimumSize(buttonOkDimension);
        buttonOKExame.setMaximumSize(buttonOkDimension);
        buttonOKExame.setFocusable(true);
        this.panelExame.add(buttonOKExame, c);
        c.gridx = 0;
        c.gridy = 0;
        
        // The table made by the field initializer is replaced by one bound to modelo, and the
        // scroll pane is rebuilt around it; a listener added before this point would sit on the
        // discarded table.
        tableAgrupamento = new JTable(modelo);
        modelo.setColumnSize(new int[]{100, 100, 550}, tableAgrupamento);
        scrollMatricula = new JScrollPane(tableAgrupamento);
        aux.add(scrollMatricula, BorderLayout.CENTER);
        
        getPanelCentral().add(aux, BorderLayout.CENTER);
        getPanelCentral().add(this.panelExame, BorderLayout.NORTH);
        Funcoes.imagemPesquisa(buttonBuscaExamePai);
        Funcoes.imagemPesquisa(buttonBuscaExameFilho);
        ScreenUtil.setBorda(new Component[]{labelDescExamePai, labelDescExameFilho}, new TitledBorder(""));
        montaListeners();
    }
    /**
     * Registers the search, OK, Delete and focus handlers; the focus handlers form the chain from
     * code field to material combo to description label.
     */
    private void montaListeners() {
        buttonBuscaExamePai.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pesquisaExame(textCodExamePai);
            }
        });
        // F2 in a code field opens the same exam search as the button beside it.
        textCodExamePai.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaExame(textCodExamePai);
                }
            }
        });
        buttonBuscaExameFilho.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pesquisaExame(textCodExameFilho);
            }
        });
        textCodExameFilho.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaExame(textCodExameFilho);
                }
            }
        });
        // Adds the child given by the row-1 inputs to the table and the working list, after
        // validation, a self-grouping check, an agreement price check and two duplicate checks.
        buttonOKExame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both description labels must hold text that is not the not-registered marker,
                // otherwise the click does nothing.
                if (!examePaiValido() || !exameFilhoValido()) {
                    return;
                }
                // Repeats the checks on the code fields; when it fails nothing is added and the
                // child inputs are left as they are.
                if (!Funcoes.textoVazio(textCodExamePai) && !Funcoes.textoVazio(textCodExameFilho.getText()) && !labelDescExameFilho.getText().equals("Não cadastrado")) {
                    // Same code and an equal material object as the parent means the exam would
                    // group itself, e.g. parent A1 with material 1 and child A1 with material 1; a
                    // different material makes the pair acceptable.
                    if (textCodExameFilho.getText().equals(textCodExamePai.getText()) && ((DadosMaterial) comboExameFilho.getSelectedItem()).equals(comboExamePai.getSelectedItem())) {
                        Funcoes.mensagem(ConfiguradorAgrupamentoUnimedVTRP.this, "O exame não pode agrupar ele mesmo", Funcoes.MENSAGEM_AVISO);
                    } else {
                        try {
                            DadosMaterial material = (DadosMaterial) comboExameFilho.getSelectedItem();
                            DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, textCodExameFilho.getText(), material);
                            DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, codigoConvenio);
                            // The price call receives the exam, material and agreement; its last
                            // argument is the exam's method code parsed as an integer, and the
                            // integer result is tested below.
                            int p = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao,
                                    dadosExame,
                                    material,
                                    dadosConvenio,
                                    true,
                                    false,
                                    true,
                                    null,
                                    null,
                                    Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
                            // retornos do cálculo de preço que impedem o uso do exame no convênio
                            if ((p == 1) || (p == 6) || (p == 7) || (p == 8)) {
                                Funcoes.mensagem(ConfiguradorAgrupamentoUnimedVTRP.this,
                                        "Exame não permitido para o convênio",
                                        Funcoes.MENSAGEM_AVISO);
                            } else {
                                // True when the code and material pair is not yet in the table's
                                // code and material columns.
                                boolean localizaExame = localizaExameFilho(textCodExameFilho.getText(), material);
                                // True when an equal model is already in the working list, even if
                                // it is not shown in the table.
                                boolean filhoJaInserido = verificaSeFilhoEstaNoArray();
                                // Both checks must pass, and a duplicate is dropped without any
                                // message.
                                if (localizaExame && !filhoJaInserido) {
                                    modelo.addLine(new Object[]{textCodExameFilho.getText(),
                                                                comboExameFilho.getSelectedItem(),
                                                                labelDescExameFilho.getText(),
                                                                dadosExame.getValor()});
                                    // The new row is the last one, so its index is getRowCount() -
                                    // 1; the model takes its parent fields from the current parent
                                    // inputs.
                                    adicionarModelDoAgrupamentoNoArray(arrayConfiguradorAgrupUnimed, modelo.getRowCount() -1);
                                }
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(ConfiguradorAgrupamentoUnimedVTRP.this,
                                    "Não foi possível obter os dados do exame",
                                    Funcoes.MENSAGEM_ERRO);
                            ErrorLogger.mostraMensagem(ConfiguradorAgrupamentoUnimedVTRP.this,
                                    sqlex.getMessage(),
                                    sqlex.getStackTrace(),
                                    "AgrupaExame");
                        }
                    }

                    // Runs after a warning, a blocked exam, a duplicate or a successful add alike,
                    // leaving the child fields empty for the next entry.
                    textCodExameFilho.clear();
                    comboExameFilho.removeAllItems();
                    labelDescExameFilho.setText("");
                    textCodExameFilho.requestFocus();
                }
            }
            // A child is valid when its description label is non-empty and not the not-registered
            // marker.
            private boolean exameFilhoValido() {
                boolean textoVazio = Funcoes.textoVazio(labelDescExameFilho.getText());
                boolean filhoNaoLocalizado = labelDescExameFilho.getText().equals("Não cadastrado");
                return (!textoVazio && !filhoNaoLocalizado);
            }
            // Same test applied to the parent description label.
            private boolean examePaiValido() {
                boolean textoVazio = Funcoes.textoVazio(labelDescExamePai.getText());
                boolean filhoNaoLocalizado = labelDescExamePai.getText().equals("Não cadastrado");
                return (!textoVazio && !filhoNaoLocalizado);
            }
            // Builds a model from the current parent and child inputs, with the description read
            // from the exam data, and reports whether an equal model is in the working list; which
            // fields count depends on the model's equals.
            private boolean verificaSeFilhoEstaNoArray() {
                try {
                    DadosMaterial materialFilho = (DadosMaterial) comboExameFilho.getSelectedItem();
                    DadosMaterial materialPai = (DadosMaterial) comboExamePai.getSelectedItem();
                    DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,
                            textCodExameFilho.getText(),
                            materialFilho);
                    ConfiguradorAgrupamentoUnimedVTRPModel modelFilho = new ConfiguradorAgrupamentoUnimedVTRPModel();
                    modelFilho.setFlCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    modelFilho.setCodExameFilho(textCodExameFilho.getText());
                    modelFilho.setMaterialFilho(materialFilho);
                    modelFilho.setDescExame(dadosExame.getDescricao());
                    modelFilho.setPesquisarRequisicao(pesquisarRequisicao);
                    modelFilho.setCodExamePai(textCodExamePai.getText());
                    modelFilho.setMaterialPai(materialPai);
                    modelFilho.setPesquisarRequisicao(pesquisarRequisicao);
                    for (ConfiguradorAgrupamentoUnimedVTRPModel model : arrayConfiguradorAgrupUnimed) {
                        if (model.equals(modelFilho)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, a failed exam lookup included, is logged and the method falls
                    // through to false, so the child counts as not yet inserted.
                    ErrorLogger.mostraMensagem(ConfiguradorAgrupamentoUnimedVTRP.this, e.getMessage(), e.getStackTrace());
                }
                return false;
            }
        });
        tableAgrupamento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The confirmation is shown only when a row is selected and the key is Delete. The
                // row is removed only when the dialog returns YES_OPTION.
                if ((tableAgrupamento.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_DELETE) && (Funcoes.mensagem(ConfiguradorAgrupamentoUnimedVTRP.this,
                        "Deseja excluir o registro selecionado?",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
                    // No row sorter is set on this table, so the selected view row is also the row
                    // index used in modelo.
                    int posicao = tableAgrupamento.getSelectedRow();
                    removeModeloDoAgrupamento(posicao);
                }
            }
        });
        // Leaving the child code field reloads its material combo for the typed code, which the
        // combo's own focus handler then uses; an empty code also blanks the description.
        textCodExameFilho.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    ExameUtil.carregarMateriaisColeta(textCodExameFilho.getText(), Variaveis.filialPadrao, comboExameFilho);
                    if (Funcoes.textoVazio(textCodExameFilho)) {
                        labelDescExameFilho.setText("");
                    }
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(ConfiguradorAgrupamentoUnimedVTRP.this, ex.getMessage(), ex.getStackTrace(), "AgrupaExame");
                }
            }
        });
        // Same loading for the parent code field and the parent combo.
        textCodExamePai.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    ExameUtil.carregarMateriaisColeta(textCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
                    if (Funcoes.textoVazio(textCodExamePai)) {
                        labelDescExamePai.setText("");
                    }
                } catch (SQLException sqlE) {
                    ErrorLogger.mostraMensagem(ConfiguradorAgrupamentoUnimedVTRP.this, sqlE.getMessage(), sqlE.getStackTrace(), "AgrupaExame");
                }
            }
        });
        // Leaving the parent combo refreshes the parent description and then looks in the working
        // list for children of this parent and material.
        comboExamePai.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                buscaExamePai();
            }
            private void buscaExamePai() {
                searchLabelDescExamePai();
                // The table is cleared on every pass, so switching parents drops the displayed
                // rows while their models stay in the working list.
                modelo.clear();
                // On YES the stored children are shown for editing; on NO focus returns to the
                // parent combo and the child inputs are emptied.
                if (examePaiPossuiAgrupamento()) {
                    if (Funcoes.mensagem(ConfiguradorAgrupamentoUnimedVTRP.this,
                                         "O exame já possui agrupamento que permite a utilização para todos os convênios, deseja edita-lo?",
                                         Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        adicionaModelNaGrid();
                    } else {
                        comboExamePai.requestFocus();
                        textCodExameFilho.clear();
                        comboExameFilho.removeAllItems();
                        labelDescExameFilho.setText("");
                    }                    
                }
            }
        });
        // Leaving the child combo fills the child description that the OK handler validates.
        comboExameFilho.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                searchLabelDescExameFilho();
            }
        });
    }
    
    /**
     * Rebuilds the model for the selected row, with the current parent inputs as parent, removes
     * the first equal element from the working list and then the row; if no equal model exists
     * only the row goes.
     */
    private void removeModeloDoAgrupamento(int posicao) {
        ConfiguradorAgrupamentoUnimedVTRPModel model = new ConfiguradorAgrupamentoUnimedVTRPModel();
        DadosMaterial materialFilho = (DadosMaterial) modelo.getValueAt(posicao, COLUNA_MATERIAL);
        DadosMaterial materialPai = (DadosMaterial) comboExamePai.getSelectedItem();
        model.setFlCodigo(Integer.parseInt(Variaveis.filialPadrao));
        model.setCodExameFilho(modelo.getValueAt(posicao, COLUNA_CODIGO_EXAME).toString());
        model.setMaterialFilho(materialFilho);
        model.setDescExame(modelo.getValueAt(posicao, COLUNA_DESC_EXAME).toString());
        model.setPesquisarRequisicao(pesquisarRequisicao);
        model.setCodExamePai(textCodExamePai.getText());
        model.setMaterialPai(materialPai);
        model.setPesquisarRequisicao(pesquisarRequisicao);
        
        arrayConfiguradorAgrupUnimed.remove(model);
        modelo.removeLine(posicao);
    }

    /**
     * True when a model matches the trimmed parent code ignoring case and its parent material
     * equals the selected combo item.
     */
    private boolean examePaiPossuiAgrupamento() {
        String codExamePai = textCodExamePai.getText().trim();
        for (ConfiguradorAgrupamentoUnimedVTRPModel model : arrayConfiguradorAgrupUnimed) {
            if (model.getCodExamePai().equalsIgnoreCase(codExamePai) && model.getMaterialPai().equals(comboExamePai.getSelectedItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one table row for each model whose parent code matches the field text ignoring case,
     * untrimmed, and whose parent material's getCodigo() equals the selected material's code.
     */
    private void adicionaModelNaGrid() {
        int codMaterial = -1;
        ConfiguradorAgrupamentoUnimedVTRPModel model = null;
        for(int i = 0; i < arrayConfiguradorAgrupUnimed.size(); i++){
            model = arrayConfiguradorAgrupUnimed.get(i);
            codMaterial = ((DadosMaterial)comboExamePai.getSelectedItem()).getCodigo();
            if(model.getCodExamePai().equalsIgnoreCase(textCodExamePai.getText()) && model.getMaterialPai().getCodigo() == codMaterial){
                adicionarObjetoNaGrid(model);                
            }
        }
    }

    /**
     * Rows built here have three values and no exam value.
     */
    private void adicionarObjetoNaGrid(ConfiguradorAgrupamentoUnimedVTRPModel model) {
        Object[] objeto = {model.getCodExameFilho(), model.getMaterialFilho(),
        model.getDescExameFilho()};
        modelo.addLine(objeto);
    }
    
    /**
     * Cancel puts the snapshot back as the working list; OK stores the working list again so the
     * snapshot matches it and sets ok; any other source goes to the base class.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonCancelar) {
            // setArrayConfiguradorAgrupUnimed clones its argument again, so after Cancel the
            // getter returns the construction-time snapshot and the snapshot getter returns a copy
            // of it.
            this.setArrayConfiguradorAgrupUnimed(this.arrayConfiguradorAgrupUnimedOrig);
            dispose();
        } else if (o == buttonOK) {
                this.setArrayConfiguradorAgrupUnimed(this.arrayConfiguradorAgrupUnimed);
                ok = true;
                dispose();
                this.setVisible(false);
        } else
            super.actionPerformed(e);
    }

    /**
     * Copies every table row into the given list as models, but only when a parent code has been
     * entered.
     */
    private void adicionaConfiguradorAgrupamento(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> list) {
        if (!Funcoes.textoVazio(textCodExamePai.getText())) {
            adicionaConfiguradorAgrupamentoTabela(list);
        }
    }

    private void adicionaConfiguradorAgrupamentoTabela(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> list) {
        for (int i = 0; i < this.tableAgrupamento.getRowCount(); i++) {
            adicionarModelDoAgrupamentoNoArray(list, i);
        }
    }

    /**
     * Builds a model from table row i, taking the current parent code and selected material as
     * parent, and appends it; the row's material cell must hold a DadosMaterial for the cast to
     * succeed.
     */
    private void adicionarModelDoAgrupamentoNoArray(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> list, int i) {
        ConfiguradorAgrupamentoUnimedVTRPModel model = new ConfiguradorAgrupamentoUnimedVTRPModel();
        model.setFlCodigo(Integer.parseInt(Variaveis.filialPadrao));
        model.setCodExamePai(textCodExamePai.getText());
        model.setMaterialPai((DadosMaterial) comboExamePai.getSelectedItem());
        model.setCodExameFilho(modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString());
        model.setMaterialFilho((DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL));
        model.setDescExame(modelo.getValueAt(i, COLUNA_DESC_EXAME).toString());
        model.setPesquisarRequisicao(pesquisarRequisicao);
        list.add(model);
    }
    
    /**
     * Returns the working list object itself, not a copy.
     */
    public ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> getArrayConfiguradorAgrupUnimed() {
        return arrayConfiguradorAgrupUnimed;
    }

    /**
     * Stores the given list by reference and a shallow clone as the snapshot; the model objects
     * inside are shared between both lists.
     */
    public void setArrayConfiguradorAgrupUnimed(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimed) {
        this.arrayConfiguradorAgrupUnimed = arrayConfiguradorAgrupUnimed;
        this.arrayConfiguradorAgrupUnimedOrig = (ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel>) arrayConfiguradorAgrupUnimed.clone();
    }

    public ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> getArrayConfiguradorAgrupUnimedOrig() {
        return arrayConfiguradorAgrupUnimedOrig;
    }
 
    /**
     * Sums the value column over all rows, e.g. 10.50 and 4.25 give 14.75, then rounds to the
     * configured price scale and rounding mode before formatting into the total label; every row
     * must hold a BigDecimal in that column.
     */
    private void calculaValorTotalFilhos() {
        BigDecimal valorTotal = BigDecimal.ZERO;
        for(int i = 0; i < tableAgrupamento.getRowCount(); i++) {
            BigDecimal valor = (BigDecimal) modelo.getValueAt(i, COLUNA_VALOR_EXAME);
            valorTotal = valorTotal.add(valor);
        }
        valorTotal = valorTotal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
        labelValorSomatorioExames.setText(Funcoes.formataDecimal(valorTotal.doubleValue()));
    }
    
    /**
     * ExameUtil.localizaExame searches modelo's columns 0 and 1, the code and material columns; a
     * negative result makes this return true, and the OK handler adds the child only then.
     */
    private boolean localizaExameFilho(String exame, DadosMaterial material) {
        int retorno = ExameUtil.localizaExame(exame, material, modelo, 0, 1);
        return (retorno < 0);
    }
   
    private boolean buscaExamePai(int tipoBusca, int codigoConvenio) {
        boolean retorno = false;
        // An empty parent code returns false without touching the database.
        if (Funcoes.textoVazio(textCodExamePai.getText())) {
            return retorno;
        }
        Statement st = null;
        try {
            st = Conexao.getStatement();

            // Selects the child exam code, material code and joined description from the
            // integration table for this branch, parent code and agreement.
            StringBuffer buf = new StringBuffer("select a.con_codigo, a.exa_kodigo, a.mco_kodigo, b.exa_descricao  ");
            buf.append("from conveniosintegracaooperadora a ");
            buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and a.exa_codigo = ");
            buf.append(textCodExamePai.getTextDBEscape());
            buf.append(" and a.con_codigo = ");
            buf.append(codigoConvenio);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            
            // The first next() both answers whether rows exist and moves to the first row, which
            // is why the loop below is a do-while.
            retorno = rs.next();
            // The table is cleared whether or not rows are found.
            modelo.clear();
            if (retorno) {
                if (Funcoes.mensagem(this, "O exame já possui agrupamento que permite a utilização para todos os convênios, deseja edita-lo?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    // On YES the parent materials are reloaded and the agreement's con_fantasia is
                    // looked up before the rows are added.
                    ExameUtil.carregarMateriaisColeta(textCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
                    if (!Funcoes.textoVazio(textCodExamePai)) {
                        buf.delete(0, buf.length());
                        buf.append("fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and con_codigo = ");
                        buf.append(rs.getString("con_codigo"));
                        DBUtil.getDescricao("select con_fantasia from convenios", buf.toString(), "con_fantasia");
                    }
                    do {
                        DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_kodigo"));
                        modelo.addLine(new Object[]{rs.getString("exa_kodigo"), material, rs.getString("exa_descricao")});
                    } while (rs.next());
                    textCodExameFilho.requestFocus();
                } else {
                    textCodExamePai.requestFocus();
                }
            }
            rs.close();
        } catch (Exception ex) {
            Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.toString(), Funcoes.MENSAGEM_ERRO);
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
        }
        // Closing the statement outside the try lets it run after a caught exception as well.
        Conexao.fecharStatement(st);
        return retorno;
    }
    
    /**
     * Opens the exam search and writes the chosen exa_codigo into the field; a null result leaves
     * the field unchanged.
     */
    private void pesquisaExame(TTextField campo) {
        Hashtable resultado = Pesquisas.exame(Laboratorio.getInstancia(), true, false);
        if (resultado != null) {
            campo.setText(resultado.get("exa_codigo").toString());
        }
        // Focus returns to the field either way, so leaving it afterwards fires the focus handler
        // that loads the materials.
        campo.requestFocus();
    }
    
    /**
     * Checks in order: parent code present, parent description not the not-registered marker, at
     * least one table row; the first failure shows its message, moves focus and returns false.
     */
    public boolean validaCampos()
    {
        if( Funcoes.textoVazio(textCodExamePai.getText()))
        {
            Funcoes.mensagem(this, "Exame pai não informado", Funcoes.MENSAGEM_ERRO);
            textCodExamePai.grabFocus();
            return false;
        }else if(!Funcoes.textoVazio(textCodExamePai.getText()) &&
                 labelDescExamePai.getText().equals("Não cadastrado"))
        {
            Funcoes.mensagem(this, "Exame pai não localizado", Funcoes.MENSAGEM_ERRO);
            textCodExamePai.grabFocus();
            return false;
        }else if( modelo.getRowCount() == 0){
            Funcoes.mensagem(this, "Nenhum exame foi agrupado", Funcoes.MENSAGEM_ERRO);
            textCodExameFilho.requestFocus();
            return false;
        }
        return true;
    }
    
    /**
     * Returns the exam description for the branch and code, or an empty string when the code is
     * empty or the query throws, in which case the error is logged.
     */
    private String searchExaDesc(String codExame) {
        String result = "";
        StringBuffer buf;
        if (Funcoes.textoVazio(codExame)) {
            return result;
        }
        buf = new StringBuffer("fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and exa_codigo = '");
        // Single quotes are doubled, so a code such as A'B becomes 'A''B' inside the SQL literal.
        buf.append(codExame.replace("'", "''"));
        buf.append("'");
        try {
            return DBUtil.getDescricao("select exa_descricao from exames", buf.toString(), "exa_descricao");
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaExame");
        }
        return result;
    }
    
    /**
     * Called from the parent combo's focus handler before the working list is searched.
     */
    private void searchLabelDescExamePai() {
        String descricao = searchExaDesc(textCodExamePai.getText());
        labelDescExamePai.setText(descricao);
    }
    
    /**
     * Called from the child combo's focus handler.
     */
    private void searchLabelDescExameFilho() {
        String descricao = searchExaDesc(textCodExameFilho.getText());
        labelDescExameFilho.setText(descricao);
    }
    
}
