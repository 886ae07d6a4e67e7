package evtevex.comum.pesquisa;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FrmPesquisaIntegracaoHospital extends JDialog implements ActionListener, DisposeListener {

    // Uses a null layout, so each of its components gets explicit bounds in reposicionar;
    // txtFiltro and comboTextoFiltro receive the same bounds, so whichever is in the panel fills
    // the same slot.
    private JPanel painelFiltro = new JPanel(null);
    private JPanel painelLocalizar = new JPanel(new GridBagLayout());
    private JLabel lblFiltro = new JLabel("Filtro:");
    private JLabel lblQue = new JLabel("que");
    private JLabel lblLocalizar = new JLabel("Localizar:");
    private JComboBox comboCampos = new JComboBox();
    // The selected index is the operator code read by getFiltroConsulta and
    // SelecaoPesquisaAvancadaHospital, so the items must keep this order; for numeric, date and
    // time fields the same indexes mean >=, <=, = and =.
    private JComboBox comboFiltro = new JComboBox(new String[]{"inicie com", "termine com", "contenha", "seja igual a"});
    // Replaces txtFiltro when a field of type 5 is selected; the Sim item becomes true in the
    // query and any other choice becomes false.
    private JComboBox comboTextoFiltro = ComponenteFactory.novoJComboBox(new String[]{"Sim", "Não"});
    private JFormattedTextField txtFiltro = new JFormattedTextField();
    private JTextField txtLocalizar = new JTextField();

    // Registered on the table header in montaTela, it resizes the columns after the model's own
    // click handling. The null checks exist because fields initialize in declaration order and
    // table is assigned after modelo.
    private ModeloTabelaPesquisa modelo = new ModeloTabelaPesquisa() {
        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            if (FrmPesquisaIntegracaoHospital.this.table != null && FrmPesquisaIntegracaoHospital.this.modelo != null) {
                Funcoes.setTamanhoColunas(FrmPesquisaIntegracaoHospital.this.table.getColumnModel(),
                        FrmPesquisaIntegracaoHospital.this.modelo.calculaTamanhoColunas());
            }

        }

    };

    private JTable table = new JTable(modelo);

    private JScrollPane scroll = new JScrollPane(table);
    private JButton buttonFiltrar = new JButton("Filtrar");
    private JButton buttonSelecionar = new JButton("Selecionar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonCadastrar = new JButton("Cadastrar");
    // -1 means no registration module: Cadastrar stays hidden and the table gets no F3 tooltip.
    private long moduloCadPadrao = -1;
    private String tituloTela = "";
    // Passed to the Paciente screen built by getTelaCadastro.
    private String filial = Variaveis.filialPadrao;

    // Base SQL texts and fixed filters for each side, all stored in lower case by their setters;
    // executarConsulta's search for "where" in the hospital query relies on that.
    private String sqlEvtevex;
    private String sqlHospital;
    private String filtroEvtevex;
    private String filtroHospital;
    // Both keys must be set for the exclusion of already stored hospital codes; chaveHospital is
    // the hospital column placed before NOT IN, while chaveEvtevex is only tested for null here.
    private String chaveEvtevex = null;
    private String chaveHospital = null;

    // Set only in actionPerformed: true when the dialog closed through Selecionar, whether by
    // button, double click, Enter or Space.
    private boolean selecionou = false;
    // Read on each showing in componentShown; false leaves the table empty and puts focus in the
    // filter field.
    private boolean executarAoAbrir = true;

    // Notified in insertion order by fireChamadaInfo.
    private ArrayList<InfoListener> listenerList = new ArrayList<InfoListener>();

    // Every field passed to adicionaCampo, shown or not; executarConsulta builds the table columns
    // from this list, while comboCampos holds only the visible ones.
    private ArrayList<CampoPesquisaHospital> campos = new ArrayList<CampoPesquisaHospital>();
    // Column read from the Evtevex result set to collect the codes that must not come back from
    // the hospital side.
    public static final String CAMPO_CODIGO_HOSPITAL = "codigohospital";
    public static final String CAMPO_IS_HOSPITAL = "ishospital";

    public static FrmPesquisaIntegracaoHospital novaInstancia(Frame pai, String titulo) {
        return new FrmPesquisaIntegracaoHospital(pai, titulo);
    }

    public static FrmPesquisaIntegracaoHospital novaInstancia(Dialog pai, String titulo) {
        return new FrmPesquisaIntegracaoHospital(pai, titulo);
    }

    // Unlike the Frame constructor, this one does not register the dialog as a DisposeListener.
    public FrmPesquisaIntegracaoHospital(Dialog pai, String titulo) {
        super(pai, titulo, true);
        montaTela();
        setLocationRelativeTo(pai);
    }

    // When the parent is the Laboratorio main frame the dialog registers itself as its
    // DisposeListener. montaTela must run before setLocationRelativeTo because it sets the 600x300
    // size used for centering.
    public FrmPesquisaIntegracaoHospital(Frame pai, String titulo) {
        super(pai, titulo, true);
        if (pai instanceof Laboratorio) {
            ((Laboratorio) pai).addDisposeListener(this);
        }
        montaTela();
        setLocationRelativeTo(pai);
    }

    public void setChaves(String chaveEvtevex, String chaveHospital) {
        this.chaveEvtevex = chaveEvtevex;
        this.chaveHospital = chaveHospital;
    }

    // Sets the module checked by Acesso when the dialog is shown and by abrirTelaCadastro;
    // getTelaCadastro returns a screen only for the Paciente module.
    public void setTelaCadastro(long modulo, String titulo, String filial) {
        moduloCadPadrao = modulo;
        tituloTela = titulo;
        this.filial = filial;
    }

    public void setTelaCadastro(long modulo, String titulo) {
        setTelaCadastro(modulo, titulo, Variaveis.filialPadrao);
    }

    // Empties only comboCampos; the campos list keeps its entries, so the table columns built from
    // it stay the same.
    public void removerCampos() {
        comboCampos.removeAllItems();
    }

    // tipoCampo selects validation and SQL shape in getFiltroConsulta: 0 text, 1 number, 2 and 4
    // dates with 4 cast to date, 3 time, 5 true/false, 6 text compared without '.' and '-'. opcao
    // is the comboFiltro index applied when the field is selected.
    public void adicionaCampo(String nomeCampoEvtevex, String nomeCampoHospital, String descricaoCampo, int tipoCampo, String mascara, int opcao, boolean mostrarColuna) {
        CampoPesquisaHospital campo = new CampoPesquisaHospital(nomeCampoEvtevex, nomeCampoHospital);
        campo.setDescricaoCampo(descricaoCampo);
        campo.setTipo(tipoCampo);
        campo.setMascara(mascara);
        campo.setOpcao(opcao);
        campo.setMostrarColuna(mostrarColuna);
        // tipos 2 e 4 sao datas, tipo 3 e hora
        if (tipoCampo == 2 || tipoCampo == 4) {
            // For date and time types any mascara argument is replaced by the fixed mask.
            campo.setMascara("##/##/####");
        } else if (tipoCampo == 3) {
            campo.setMascara("##:##");
        }
        // Hidden fields stay out of the selector but still get a table column through campos,
        // marked with '*'.
        if (campo.getMostrarColuna()) {
            comboCampos.addItem(campo);
        }

        // Only campos is guarded against repeats, through CampoPesquisaHospital.equals;
        // comboCampos receives the item on every call with mostrarColuna true.
        if (!campos.contains(campo)) {
            campos.add(campo);
        }
    }

    // Matches by description and takes the first item with that text; with no match the selection
    // is left as it was.
    public void setFiltroInicial(String descricaoCampo, int opcao) {
        for (int i = 0; i < comboCampos.getItemCount(); i++) {
            if (((CampoPesquisaHospital) comboCampos.getItemAt(i)).getDescricaoCampo().equals(descricaoCampo)) {
                comboCampos.setSelectedIndex(i);
                break;
            }
        }
        // Must come after the loop, because selecting a combo item fires the comboCampos listener,
        // which resets comboFiltro to that field's own opcao. opcao must be 0 to 3, or -1 to
        // clear, otherwise JComboBox throws IllegalArgumentException.
        comboFiltro.setSelectedIndex(opcao);
    }

    // A null value leaves the current text untouched.
    public void setValorInicial(String valorInicial) {
        if (valorInicial != null) {
            txtFiltro.setText(valorInicial);
        }
    }

    // Returns the model's record for the selected row, or null when no row is selected.
    public Hashtable getRegistroSelecionado() {
        if (table.getSelectedRow() > -1) {
            return modelo.getRegistro(table.getSelectedRow());
        }
        return null;
    }

    // sql must not be null; lower-casing applies to the whole text, string literals included.
    public void setSqlEvtevex(String sql) {
        this.sqlEvtevex = sql.toLowerCase();
    }

    public void setSqlHospital(String sql) {
        this.sqlHospital = sql.toLowerCase();
    }

    // Keeps only the first term of an ORDER BY list as the column to sort on after each query; for
    // example "nome, codigo" gives "nome". Nothing is trimmed, so "nome desc" is kept whole.
    public void setOrdem(String orderBy) {
        int i = orderBy.indexOf(',');
        modelo.setCampoLocalizar(i > -1 ? orderBy.substring(0, i) : orderBy);
    }

    // filtro must not be null; getConsultaEvtevex places this text after " where ".
    public void setFiltroEvtevex(String filtro) {
        this.filtroEvtevex = filtro.toLowerCase();
    }

    public void setFiltroHospital(String filtro) {
        this.filtroHospital = filtro.toLowerCase();
    }

    public boolean selecionouRegistro() {
        return selecionou;
    }

    public void setExecutarAoAbrir(boolean executar) {
        this.executarAoAbrir = executar;
    }

    // Filtrar runs the query, Cadastrar opens the registration screen, and Selecionar or Cancelar
    // record the outcome in selecionou before closing; exceptions are shown through ErrorLogger
    // instead of reaching the event thread.
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Object origem = e.getSource();
            if (origem == buttonFiltrar) {
                executarConsulta();
            } else if (origem == buttonCadastrar) {
                abrirTelaCadastro();
            } else if (origem == buttonSelecionar || origem == buttonCancelar) {
                selecionou = origem == buttonSelecionar;
                dispose();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    // Runs once from each constructor, before the caller has set any SQL, field or module, so the
    // handlers wired here read that configuration only when they fire.
    private void montaTela() {
        JPanel pane = new JPanel(new BorderLayout());
        setContentPane(pane);

        pane.setLayout(new BorderLayout());
        pane.add(painelFiltro, BorderLayout.NORTH);
        pane.add(scroll, BorderLayout.CENTER);
        pane.add(painelLocalizar, BorderLayout.SOUTH);

        // PERSIST keeps the edited text when focus leaves, instead of reverting it to the last
        // committed value.
        txtFiltro.setFocusLostBehavior(JFormattedTextField.PERSIST);

        // The true argument binds F3 on key release; the ancestor map makes it work from any
        // focused child of the content pane.
        pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), "F3_PRESSIONADO");
        pane.getActionMap().put("F3_PRESSIONADO", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                abrirTelaCadastro();
                txtFiltro.grabFocus();
            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                reposicionar();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // Cadastrar shows only with a module set and access granted, and then always for
                // the Paciente module, or for other modules only when the integration type is
                // neither "F" nor "W". It is decided on every showing, so changed settings take
                // effect.
                buttonCadastrar.setVisible(moduloCadPadrao != -1 && Acesso.getAcesso(moduloCadPadrao) && (moduloCadPadrao == Paciente.getModuloAcesso() || !ParametrosGerais.getTipoIntegracao().equals("F") && !ParametrosGerais.getTipoIntegracao().equals("W")));

                if (moduloCadPadrao != -1) {
                    table.setToolTipText("F3 - Abrir tela de cadastro");
                }

                // The search runs here rather than in the constructor, after the caller has set
                // SQL and fields; the flag decides whether the table fills at once.
                if (executarAoAbrir) {
                    executarConsulta();
                } else {
                    txtFiltro.requestFocus();
                }

            }
        });

        // Ctrl+I, also bound on release, forwards the selected row's request number to the
        // listeners.
        ScreenUtil.addActionMap(pane, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fireChamadaInfo();
            }
        });

        comboCampos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Guards against events fired while the combo is empty, as when items are added or
                // removed.
                if (comboCampos.getItemCount() > 0) {
                    CampoPesquisaHospital c = (CampoPesquisaHospital) comboCampos.getSelectedItem();
                    // Type 5 swaps the text field for the Sim/Não combo; both share the bounds set
                    // in reposicionar, so no new bounds are needed.
                    if (c.getTipo() == 5) {
                        painelFiltro.remove(txtFiltro);
                        painelFiltro.add(comboTextoFiltro);
                        painelFiltro.revalidate();
                    } else {
                        // Switching back restores txtFiltro only when the Sim/Não combo is the one
                        // in the panel.
                        if (ArraysUtil.contem(painelFiltro.getComponents(), comboTextoFiltro)) {
                            painelFiltro.remove(comboTextoFiltro);
                            painelFiltro.add(txtFiltro);
                            painelFiltro.repaint();
                        }
                        // Clears the field when it is empty or holds only the unfilled placeholder
                        // of one of the listed masks, so leftover separators from the previous
                        // field do not count as search text in getFiltroConsulta.
                        if (!Funcoes.textoVazio(txtFiltro) && (txtFiltro.getText().equalsIgnoreCase("  /  /    ") || txtFiltro.getText().equalsIgnoreCase("  :  ") || txtFiltro.getText().equalsIgnoreCase("  .  .   - ") || txtFiltro.getText().equalsIgnoreCase(" .  .  .  - ") || txtFiltro.getText().equalsIgnoreCase("   .   .   -  ") || txtFiltro.getText().equalsIgnoreCase("  .   .   /    -  ") || txtFiltro.getText().equalsIgnoreCase(""))) {
                            txtFiltro.setFormatterFactory(null);
                            txtFiltro.setValue("");
                        }
                        // Each field applies its default operator when selected, which is why
                        // setFiltroInicial sets its operator afterwards.
                        comboFiltro.setSelectedIndex(c.getOpcao());

                        // An invalid mask throws ParseException, which is ignored, leaving the
                        // field with whatever formatter factory it had at that point.
                        try {
                            if (!Funcoes.textoVazio(c.getMascara())) {
                                txtFiltro.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(c.getMascara())));
                            } else {
                                txtFiltro.setFormatterFactory(new DefaultFormatterFactory());
                            }
                        } catch (ParseException excecao) {
                        }
                    }
                }
            }
        });

        painelFiltro.add(lblFiltro);
        painelFiltro.add(comboCampos);
        painelFiltro.add(lblQue);
        painelFiltro.add(comboFiltro);
        painelFiltro.add(txtFiltro);
        painelFiltro.add(buttonFiltrar);

        // Hidden until componentShown decides whether the module allows registration.
        buttonCadastrar.setVisible(false);

        // Bottom bar: the search field takes all extra width with weightx 2, while the three
        // buttons keep their 100x22 size and no weight.
        GridBagConstraints cons = new GridBagConstraints();

        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        painelLocalizar.add(lblLocalizar, cons);
        cons.gridx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 2;
        txtLocalizar.setPreferredSize(new Dimension(100, 22));
        txtLocalizar.setMinimumSize(new Dimension(100, 22));
        painelLocalizar.add(txtLocalizar, cons);
        cons.gridx = 2;
        buttonSelecionar.setPreferredSize(new Dimension(100, 22));
        buttonSelecionar.setPreferredSize(new Dimension(100, 22));
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 0;
        painelLocalizar.add(buttonSelecionar, cons);
        cons.gridx = 3;
        buttonCancelar.setPreferredSize(new Dimension(100, 22));
        buttonCancelar.setPreferredSize(new Dimension(100, 22));
        painelLocalizar.add(buttonCancelar, cons);

        cons.gridx = 4;
        buttonCadastrar.setPreferredSize(new Dimension(100, 22));
        buttonCadastrar.setPreferredSize(new Dimension(100, 22));
        painelLocalizar.add(buttonCadastrar, cons);

        lblLocalizar.setDisplayedMnemonic('L');
        lblLocalizar.setLabelFor(txtLocalizar);

        buttonFiltrar.addActionListener(this);
        buttonFiltrar.setMnemonic('F');
        buttonSelecionar.addActionListener(this);
        buttonSelecionar.setMnemonic('n');
        buttonCancelar.addActionListener(this);
        buttonCancelar.setMnemonic('C');
        buttonCadastrar.setMnemonic('t');
        buttonCadastrar.addActionListener(this);

        Funcoes.montaEnter(painelFiltro);
        Funcoes.montaEnter(painelLocalizar);

        // Incremental search: every insert or removal moves the selection to the row found by
        // localizar; changedUpdate only reports attribute changes and is ignored.
        txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                localizar(txtLocalizar.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                localizar(txtLocalizar.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // From the search field, any key first selects row 0 when nothing is selected; after that
        // Down and Up move the selection by one and hand focus to the table, doing nothing at the
        // last or first row.
        txtLocalizar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (table.getRowCount() > 0) {
                    int row = table.getSelectedRow();
                    if (row < 0) {
                        table.setRowSelectionInterval(0, 0);
                    } else {
                        if (row < table.getRowCount() - 1 && e.getKeyCode() == KeyEvent.VK_DOWN) {
                            table.setRowSelectionInterval(row + 1, row + 1);
                            table.grabFocus();
                            TableUtil.scrollToVisible(table, row);
                        } else if (row > 0 && e.getKeyCode() == KeyEvent.VK_UP) {
                            table.setRowSelectionInterval(row - 1, row - 1);
                            table.grabFocus();
                            TableUtil.scrollToVisible(table, row);
                        }
                    }
                }
            }
        });

        // Columns keep the widths computed by calculaTamanhoColunas and the scroll pane scrolls
        // sideways instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    buttonSelecionar.doClick();
                }
            }
        });

        // Enter or Space select the current row; Tab goes back to the search field.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    buttonSelecionar.doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    txtLocalizar.requestFocus();
                }
            }
        });

        InputMap tableInputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Removes JTable's default Enter binding, which would move to the next row, so the key
        // listener above selects the highlighted row instead.
        tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "none");
        // With reordering off, view and model column indexes stay equal, which fireChamadaInfo
        // relies on when it reads a model column for the selected table row.
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().addMouseListener(modelo);
        modelo.setTabela(table);
        // reposicionar runs here so the null-layout filter bar has bounds before the first resize
        // event.
        setSize(new Dimension(600, 300));
        reposicionar();
    }

    // Opens the registration screen only with access to the module and a screen from
    // getTelaCadastro. When the screen hands back a value and the name of its field, the selector
    // item with that column name is chosen, with or without an "a." prefix, so "codigo" matches
    // "codigo" or "a.codigo"; the value goes into the filter and Filtrar is clicked.
    private void abrirTelaCadastro() {
        FrmCadPadrao cadPadrao = null;
        if (temAcesso() && (cadPadrao = getTelaCadastro()) != null) {
            try {
                DialogoCadastro dc = new DialogoCadastro(this, tituloTela, cadPadrao);
                dc.setVisible(true);

                // A disabled filter field skips all follow-up, leaving the table as it was.
                if (txtFiltro.isEnabled()) {
                    if (!Funcoes.textoVazio(cadPadrao.getRetornoParaPesquisa()) && !Funcoes.textoVazio(cadPadrao.getCampoRetornoParaPesquisa())) {
                        for (int i = 0; i < comboCampos.getItemCount(); i++) {
                            if (comboCampos.getItemAt(i) instanceof CampoPesquisaHospital) {
                                CampoPesquisaHospital aux = (CampoPesquisaHospital) comboCampos.getItemAt(i);
                                if (aux.getNomeCampoEvtevex().equalsIgnoreCase(cadPadrao.getCampoRetornoParaPesquisa())
                                        || aux.getNomeCampoEvtevex().equalsIgnoreCase("a." + cadPadrao.getCampoRetornoParaPesquisa())) {
                                    comboCampos.setSelectedIndex(i);
                                    break;
                                }
                            } else if (comboCampos.getItemAt(i) instanceof CamposPesquisaService) {
                                CamposPesquisaService aux = (CamposPesquisaService) comboCampos.getItemAt(i);
                                if (aux.getNomeCampoBanco().equalsIgnoreCase(cadPadrao.getCampoRetornoParaPesquisa())
                                        || aux.getNomeCampoBanco().equalsIgnoreCase("a." + cadPadrao.getCampoRetornoParaPesquisa())) {
                                    comboCampos.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }
                        txtFiltro.setText(cadPadrao.getRetornoParaPesquisa());
                        buttonFiltrar.doClick();
                    }

                    // Runs whether or not a value came back: a single remaining row is selected
                    // and the dialog closes through Selecionar.
                    if (modelo.getRowCount() == 1) {
                        buttonSelecionar.doClick();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
    }

    // Only the Paciente module maps to a screen, built for the default branch type and then given
    // this dialog's filial; every other module gives null, so abrirTelaCadastro does nothing.
    private FrmCadPadrao getTelaCadastro() {
        if (moduloCadPadrao == Paciente.getModuloAcesso()) {
            Paciente p = new Paciente(Variaveis.tipoFilialPadrao);
            p.setFilial(filial);
            return p;
        }

        return null;
    }

    private boolean temAcesso() {
        return Acesso.getAcesso(moduloCadPadrao);
    }

    // getLinha looks up the typed value in modelo; -1 leaves the current selection unchanged,
    // otherwise the found row is selected and scrolled into view.
    private void localizar(String valor) {
        int i = modelo.getLinha(valor, false);
        if (i > -1) {
            table.setRowSelectionInterval(i, i);
            table.scrollRectToVisible(table.getCellRect(i, 0, false));
        }
    }

    // Lays out the null-layout filter bar against the content width. With a width of 600,
    // txtFiltro and comboTextoFiltro span x 300 to 503 (600 - 397 = 203 wide) and Filtrar sits at
    // x 505, 90 wide, ending 5 pixels from the edge.
    private void reposicionar() {
        Dimension d = getContentPane().getSize();
        painelFiltro.setPreferredSize(new Dimension(10, 33));
        painelLocalizar.setPreferredSize(new Dimension(10, 33));
        lblFiltro.setBounds(5, 5, 40, 22);
        comboCampos.setBounds(45, 5, 100, 22);
        lblQue.setBounds(149, 5, 30, 22);
        comboFiltro.setBounds(177, 5, 120, 22);
        txtFiltro.setBounds(300, 5, d.width - 397, 23);
        comboTextoFiltro.setBounds(300, 5, d.width - 397, 23);
        buttonFiltrar.setBounds(d.width - 95, 5, 90, 22);
    }

    // Statements from both connections are taken up front and closed in finally on every path;
    // when either is null nothing runs and the table keeps its rows. Under JDBC closing a
    // statement also closes its result sets, so modelo has to take what it needs inside
    // setResultSet.
    private void executarConsulta() {
        String consultaEvtevex = "";
        String consultaHospital = "";

        Statement stEvtevex = Conexao.getStatement();
        Statement stHospital = ConexaoIntegracaoHospitalCliente.getStatement();

        try {
            if (stEvtevex != null && stHospital != null) {
                // Headers are rebuilt on each run from campos, with hidden fields carrying a
                // trailing '*'; a shown "Nome" and a hidden "Código" give {"Nome", "Código*"}.
                ArrayList<String> cols = new ArrayList<String>();
                for (int i = 0; i < campos.size(); i++) {
                    CampoPesquisaHospital c = campos.get(i);
                    cols.add(c.getDescricaoCampo() + (c.getMostrarColuna() ? "" : "*"));
                }
                String[] colunas = cols.toArray(new String[cols.size()]);
                modelo.setColunas(colunas);

                // Both queries must build to non-empty text before either is run. The Evtevex query
                // is always executed first, because its codes restrict the hospital query.
                if (!Funcoes.textoVazio(consultaEvtevex = getConsultaEvtevex(getFiltroConsulta(false))) && !Funcoes.textoVazio(consultaHospital = getConsultaHospital(getFiltroConsulta(true)))) {
                    // Reaching here means both texts are non-empty. When the typed value fails
                    // validation, getFiltroConsulta(false) returns "", getConsultaEvtevex returns
                    // "", and the && stops before the hospital filter is built, so the error
                    // message appears only once.
                    ResultSet rsEvtevex = Conexao.executeQuery(stEvtevex, consultaEvtevex);

                    // Codes already stored on the Evtevex side are gathered and then kept out of the
                    // hospital query, so the table lists each hospital record only once. Only
                    // values that pass isNumeric are used. For example, codes "12", null, "abc"
                    // and "40" produce " NOT IN (12,40) ".
                    if (chaveEvtevex != null && chaveHospital != null) {
                        // exclui da consulta do hospital os codigos ja presentes no Evtevex
                        StringBuilder bufChave = new StringBuilder();

                        while (rsEvtevex.next()) {
                            if (rsEvtevex.getString(CAMPO_CODIGO_HOSPITAL) != null && Funcoes.isNumeric(rsEvtevex.getString(CAMPO_CODIGO_HOSPITAL))) {
                                if (bufChave.length() > 0) {
                                    bufChave.append(",");
                                }
                                bufChave.append(rsEvtevex.getInt(CAMPO_CODIGO_HOSPITAL));
                            }
                        }

                        // An empty list adds no condition, since NOT IN () is not valid SQL; the
                        // search for "where" covers the whole text, which is lower case by
                        // construction.
                        if (bufChave.length() > 0) {
                            if (consultaHospital.indexOf("where") >= 0) {
                                consultaHospital += " and ";
                            } else {
                                consultaHospital += " where ";
                            }
                            consultaHospital += chaveHospital + " NOT IN (" + bufChave.toString() + ") ";
                        }

                        // The Evtevex result set was read to its end above and must be rewound,
                        // because modelo reads it again from the first row. This needs a
                        // scrollable result set from Conexao.
                        rsEvtevex.beforeFirst();
                    }

                    // The hospital query runs only now, after the exclusion list has been
                    // appended.
                    modelo.setResultSet(rsEvtevex, ConexaoIntegracaoHospitalCliente.executeQuery(stHospital, consultaHospital));
                    table.revalidate();

                    // Sorts by the column named through setOrdem when findColumn finds it,
                    // otherwise by the first column.
                    if (modelo.findColumn(modelo.getCampoLocalizar()) > -1) {
                        modelo.ordenarColunaSemInverterSentido(modelo.findColumn(modelo.getCampoLocalizar()), false);
                    } else {
                        modelo.ordenarColunaSemInverterSentido(0, false);
                    }

                    Funcoes.setTamanhoColunas(table.getColumnModel(), modelo.calculaTamanhoColunas());

                    // With rows, the first is selected and focus goes to the search field so
                    // typing starts incremental search; with none, the filter text is selected for
                    // retyping.
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(0, 0);
                        txtLocalizar.grabFocus();
                    } else {
                        txtLocalizar.setText("");
                        txtFiltro.selectAll();
                        txtFiltro.grabFocus();
                    }
                }
            }
        } catch (Exception e) {
            // The message carries both query texts, which are still empty when the failure came
            // before they were built.
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\n" + consultaEvtevex + "\n" + consultaHospital, e.getStackTrace());
        } finally {
            Conexao.fecharStatement(stEvtevex);
            ConexaoIntegracaoHospitalCliente.fecharStatement(stHospital);
        }
    }

    // Types 0, 5, 6 and any other type accept every value; trim is applied only for these checks,
    // not to the text later written into SQL.
    private boolean validaValorInformado(CampoPesquisaHospital campo, String valor) {
        boolean retorno = true;

        if (campo.getTipo() == 1) {
            retorno = Funcoes.isNumeric(valor.trim());
        } else if (campo.getTipo() == 2 || campo.getTipo() == 4) {
            retorno = Funcoes.verificaData(valor.trim());
        } else if (campo.getTipo() == 3) {
            retorno = Funcoes.verificaHora(valor.trim());
        }

        return retorno;
    }

    // The extra filter is joined with " and ", so filtroEvtevex or sqlEvtevex is expected to supply
    // the where clause already.
    private String getConsultaEvtevex(String filtro) {
        // A null filtro means nothing was typed, giving the base SQL plus any fixed filter; ""
        // signals a rejected value and yields "" so executarConsulta stops. For example base
        // "select * from t", fixed filter "ativo" and filtro " upper(nome) like ..." give "select
        // * from t where ativo and  upper(nome) like ...".
        StringBuilder comando = new StringBuilder(sqlEvtevex);

        if (filtroEvtevex != null && filtroEvtevex.length() > 0) {
            comando.append(" where " + filtroEvtevex);
        }
        if ("".equals(filtro)) {
            return "";
        }
        if (filtro != null) {
            comando.append(" and ").append(filtro);
        }

        return comando.toString();
    }

    // Unlike getConsultaEvtevex, this adds " where " itself when no fixed filter exists. It has no
    // "" case because it is reached only after the same value passed validation for the Evtevex
    // side, and validation does not depend on the side.
    private String getConsultaHospital(String filtro) {
        StringBuilder comando = new StringBuilder(sqlHospital);
        boolean temFiltroHospital = filtroHospital != null && filtroHospital.length() > 0;

        if (temFiltroHospital) {
            comando.append(" where " + filtroHospital);
        }
        if (filtro != null) {
            comando.append(temFiltroHospital ? " and " : " where ").append(filtro);
        }

        return comando.toString();
    }

    // Builds the where expression for the selected field, using the hospital column name or the
    // Evtevex column name. It returns null when nothing was typed, except for type 5, which always
    // filters. It returns "" after showing a message when validaValorInformado rejects the value.
    // The operator index follows comboFiltro: 0 "inicie com", 1 "termine com", 2 "contenha", 3
    // "seja igual a".
    private String getFiltroConsulta(boolean isHospital) {
        // The list holds exactly one entry built from the current selector, operator and text, so
        // the " and " joining below does not apply here and the leading " " starts the expression;
        // comboCampos must have a selection.
        ArrayList<SelecaoPesquisaAvancadaHospital> avancada = new ArrayList<SelecaoPesquisaAvancadaHospital>();
        avancada.add(new SelecaoPesquisaAvancadaHospital((CampoPesquisaHospital) comboCampos.getSelectedItem(), comboFiltro.getSelectedIndex(), txtFiltro.getText()));
        StringBuilder buf = new StringBuilder();

        for (SelecaoPesquisaAvancadaHospital s : avancada) {
            CampoPesquisaHospital campo = s.campo;
            if (s.pesquisa.length() > 0 || campo.getTipo() == 5) {
                boolean continuar = validaValorInformado(campo, s.pesquisa);

                if (!continuar) {
                    Funcoes.mensagem(this, "Valor incorreto para pesquisa", Funcoes.MENSAGEM_ERRO);
                    return "";
                }

                buf.append(buf.length() > 0 ? " and " : " ");

                String nomeCampo = isHospital ? campo.getNomeCampoHospital() : campo.getNomeCampoEvtevex();

                // Column side: text is upper-cased, type 6 also loses '.' and '-', type 4 is cast
                // to date, and other types are used as they are.
                if (campo.getTipo() == 0) {
                    buf.append("upper(" + nomeCampo + ") ");
                } else if (campo.getTipo() == 6) {
                    buf.append("upper(replace(replace(" + nomeCampo + ", '.', ''), '-', '')) ");
                } else if (campo.getTipo() == 4) {
                    buf.append("cast(" + nomeCampo + " as date) ");
                } else {
                    buf.append(nomeCampo);
                }

                String esq = "";
                String dir = "";

                // For type 0 the value is upper-cased too, so matching ignores case; operator 2 on
                // column nome with text silva gives " upper(nome)  like upper('%" followed by
                // textoDB("silva") and "%')".
                if (campo.getTipo() == 0) {
                    switch (s.operador) {
                        case 0:
                            esq = " like upper('";
                            dir = "%')";
                            break;
                        case 1:
                            esq = " like upper('%";
                            dir = "')";
                            break;
                        case 2:
                            esq = " like upper('%";
                            dir = "%')";
                            break;
                        case 3:
                            esq = " = upper('";
                            dir = "')";
                            break;
                    }
                } else if (campo.getTipo() == 6) {
                    switch (s.operador) {
                        case 0:
                            esq = " like upper(replace(replace('";
                            dir = "%', '.', ''), '-', '')) ";
                            break;
                        case 1:
                            esq = " like upper(replace(replace('%";
                            dir = "', '.', ''), '-', '')) ";
                            break;
                        case 2:
                            esq = " like upper(replace(replace('%";
                            dir = "%', '.', ''), '-', '')) ";
                            break;
                        case 3:
                            esq = " = upper(replace(replace('";
                            dir = "', '.', ''), '-', '')) ";
                            break;
                    }
                } else if (campo.getTipo() == 1) {
                    switch (s.operador) {
                        case 0:
                            esq = " >= ";
                            break;
                        case 1:
                            esq = " <= ";
                            break;
                        case 2:
                            esq = " = ";
                            break;
                        case 3:
                            esq = " = ";
                            break;
                    }
                } else if (campo.getTipo() == 5) {
                    esq = " = ";
                } else {
                    switch (s.operador) {
                        case 0:
                            esq = " >= '";
                            dir = "'";
                            break;
                        case 1:
                            esq = " <= '";
                            dir = "'";
                            break;
                        case 2:
                            esq = " = '";
                            dir = "'";
                            break;
                        case 3:
                            esq = " = '";
                            dir = "'";
                            break;
                    }
                }

                if (campo.getTipo() == 3 && (Funcoes.verificaHora(s.pesquisa))) {
                    buf.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
                } else if (campo.getTipo() == 5) {
                    buf.append(esq + (comboTextoFiltro.getSelectedItem().equals("Sim") ? "true" : "false") + dir);
                } else if (campo.getTipo() == 0) {
                    // With a mask, limpaMascara cuts off the unfilled tail so a partly typed value
                    // still matches as a prefix; "12/05/    " is searched as "12/05".
                    if (campo.getMascara() != null && !Funcoes.textoVazio(campo.getMascara())) {
                        buf.append(esq + StringUtil.textoDB(limpaMascara(s.pesquisa)) + dir);
                    } else {
                        buf.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
                    }

                } else if (campo.getTipo() == 6) {
                    buf.append(esq + StringUtil.textoDB(limpaMascara(s.pesquisa)) + dir);
                } else if (campo.getTipo() == 2 || campo.getTipo() == 4) {
                    // Dates are rewritten by Funcoes.formataData with pattern MM/dd/yyyy before
                    // quoting.
                    if (Funcoes.verificaData(s.pesquisa)) {
                        buf.append(esq + Funcoes.formataData("MM/dd/yyyy", StringUtil.textoDB(s.pesquisa)) + dir);
                    }
                } else {
                    String valor = s.pesquisa;
                    // Numeric text passes through Funcoes.limpaDecimal before being written.
                    if (campo.getTipo() == 1) {
                        valor = Funcoes.limpaDecimal(valor);
                    }
                    buf.append(esq + StringUtil.textoDB(valor) + dir);
                }
            }
        }

        // null, meaning nothing was typed, tells the query builders to add no typed filter.
        return buf.toString().length() > 0 ? buf.toString() : null;
    }

    // Returns the text up to the first separator ('.', ',', ';', ':', '/', '-') that is directly
    // followed by a space, where an unfilled mask placeholder begins. Text with no such pair, such
    // as a fully filled value, is returned whole, and a separator in the last position is not cut
    // because nothing follows it.
    private String limpaMascara(String texto) {
        for (int i = 0; i < texto.length(); i++) {
            if ((texto.charAt(i) == '.' || texto.charAt(i) == ',' || texto.charAt(i) == ';' || texto.charAt(i) == ':' || texto.charAt(i) == '/' || texto.charAt(i) == '-')
                    && i + 1 < texto.length() && texto.charAt(i + 1) == ' ') {
                return texto.substring(0, i);
            }
        }
        return texto;
    }

    public void addInfoListener(InfoListener l) {
        listenerList.add(l);
    }

    public void removeInfoListener(InfoListener l) {
        listenerList.remove(l);
    }

    public void removeAllInfoListener() {
        listenerList.clear();
    }

    // Reads the "Requisição" column of the selected row and parses it only when numeric, then
    // calls each listener in the order added; "105" calls chamadaInfo(105). No selection, no such
    // column, or a non-numeric or negative value sends nothing.
    public void fireChamadaInfo() {
        int requisicao = -1;

        if (modelo != null && table.getSelectedRow() > -1) {
            int coluna = modelo.findColumn("Requisição");

            if (coluna > -1 && Funcoes.isNumeric(modelo.getValueAt(table.getSelectedRow(), coluna).toString())) {
                requisicao = Integer.parseInt(modelo.getValueAt(table.getSelectedRow(), coluna).toString());
            }
        }

        if (requisicao < 0) {
            return;
        }

        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).chamadaInfo(requisicao);
        }
    }

    // Carries one field, operator and text for getFiltroConsulta, and renders them as a readable
    // condition through toString.
    public class SelecaoPesquisaAvancadaHospital extends JLabel {

        CampoPesquisaHospital campo;
        /**
         * The default 2 is always replaced by the constructor's argument.
         */
        int operador = 2;
        String pesquisa;

        public SelecaoPesquisaAvancadaHospital(CampoPesquisaHospital campo, int operador, String pesquisa) {
            this.campo = campo;
            this.operador = operador;
            this.pesquisa = pesquisa;
        }

        /**
         * Field "Nome", operator 0 and text "ana" give "Nome inicie com ana"; the label for
         * operator 2 already has spaces, so it comes out with double spaces, and unknown operators
         * fall back to that same label.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            String op = " contenha ";

            switch (operador) {
                case 0:
                    op = "inicie com";
                    break;
                case 1:
                    op = "termine com";
                    break;
                case 2:
                    op = " contenha ";
                    break;
                case 3:
                    op = "seja igual";
                    break;
            }

            builder.append(campo.getDescricaoCampo());
            builder.append(" ").append(op).append(" ");
            builder.append(pesquisa);

            return builder.toString();
        }
    }

}
