/*
 * Provides a modal dialog that builds the list of exams, each with a material and, depending on
 * the mode, an alternative code, a recipient code or a sample condition, into which a parent exam
 * is split for an analyser interface. The caller picks the table layout through one of the two
 * constructors. It then loads existing rows with setExames and supplies the parent exam, interface
 * code and external lab code through the setters before showing the dialog. The user types or
 * searches an exam code, whose description and materials are loaded when the field loses focus,
 * picks a material and presses the inner OK, which checks the entry against the database and adds
 * or rewrites a table row. After the dialog closes, the caller reads isOK and gets the rows back
 * from getExames, which maps the columns back to InterfaceDesmembrar objects.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoDesmBean;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class Desmembrar extends JDialog {
    private GridBagLayout grid = new GridBagLayout();
    private GridBagConstraints constraints = new GridBagConstraints();

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelCentro = new JPanel(grid);

    private JButton buttonOK = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");


    private JLabel labelDesmExame = new JLabel("Exame");
    private TTextField txtCodExameDesm = new TTextField(5);
    private JButton buttonBuscaExameDesm = new JButton();
    private TTextField txtDescExameDesm = new TTextField();

    private JLabel labelMatExameDesm = new JLabel("Material");
    private SteppedComboBox comboMatExameDesm = new SteppedComboBox();
    private JButton buttonOKExameDesm = new JButton("OK");

    private JTable tableExameDesm = new JTable();
    private JScrollPane scrollExameDesm = new JScrollPane(tableExameDesm);
    /**
     * Default five-column model; each screen builder replaces it with a model whose columns match
     * the mode, so the column index constants below hold only for the layout actually built.
     */
    private ModeloGridTable modeloDesmembrar = new ModeloGridTable(new String[]{"C\u00f3digo","Material","Exame","Alternativo",""});
    private JLabel labelCondicaoAmostra = new JLabel("Condi\u00e7\u00e3o da amostra");
    private TTextField txtCondicaoAmostra = new TTextField(80);
    /**
     * Set to true only by the five-argument constructor, after the screen is built;
     * validaCondicaoAmostra demands a sample condition only while it is true.
     */
    private boolean isExibirCondicaoAmostra = false;
    private boolean  isLabExternoHPardini = false;
    /**
     * Result for the caller; set only by the bottom OK and Cancel buttons, so it stays false
     * unless the bottom OK was pressed.
     */
    private boolean isOK = false;

    /**
     * Index of the row being edited, or -1 when the inner OK should append a new row;
     * alteraLinhaDesmembrar sets it on space or double-click, and the add routines reset it to -1
     * once the row is rewritten.
     */
    private int linhaAlteradaDesmembrar = -1;
    /**
     * Interface code passed to buscaAlternativo as int_codigo; it stays -1 until
     * setCodigoInterfaceamentoPai is called.
     */
    private int codigoInterfaceamentoPai = -1;

    /**
     * Column indexes for the montaTela layout: code, material, description, alternative,
     * recipient; with ocultarAlternativo only the first three columns exist.
     */
    private final int COLUNA_CODIGO = 0;
    private final int COLUNA_MATERIAL = 1;
    private final int COLUNA_DESCRICAO = 2;
    private final int COLUNA_ALTERNATIVO = 3;
    private final int COLUNA_RECIPIENTE = 4;

    /**
     * Column indexes for the montaTelaDesmHPardini layout, where the description comes before the
     * material and the fourth column holds the sample condition; COLUNA_CODIGO (0) is shared by
     * both layouts.
     */
    private final int COLUNA_DESCRICAO_HP = 1;
    private final int COLUNA_MATERIAL_HP = 2;
    private final int COLUNA_CONDICAO_AMOSTRA = 3;

    /**
     * When true, buscaAlternativo skips its query and the table has no alternative or recipient
     * columns; it also picks the branch that setExames and getExames follow.
     */
    private boolean ocultarAlternativo = false;

    /**
     * When true, the inner OK requires an exam/material association for codigoLabExterno and
     * rejects the parent exam as its own split.
     */
    private boolean isLabExterno = false;
    private String codigoLabExterno;

    /**
     * Parent exam code; compared with the typed code to block self-splitting and copied into every
     * InterfaceDesmembrar returned by getExames.
     */
    private String examePai;
    /**
     * Builds the wider layout with the sample condition field, then enables the condition check;
     * because the flag is set after the screen is built, it affects only validation, not the
     * layout.
     */
    public Desmembrar(Dialog owner,
                      String aparelho,
                      boolean ocultarAlternativo,
                      boolean isLabExterno,
                      boolean isLabHPardini) {
        super(owner);
        this.ocultarAlternativo = ocultarAlternativo;
        this.isLabExterno = isLabExterno;
        this.isLabExternoHPardini = isLabHPardini;
        montaTelaDesmHPardini(owner,aparelho);
        isExibirCondicaoAmostra = true;

    }
    /**
     * Standard layout; the table gets three or five columns depending on ocultarAlternativo.
     */
    public Desmembrar(Dialog owner, String aparelho,boolean ocultarAlternativo, boolean isLabExterno) {
        super(owner);
        this.ocultarAlternativo = ocultarAlternativo;
        this.isLabExterno = isLabExterno;
        montaTela(owner,aparelho);
    }

    /**
     * Read only by the inner OK, which passes it to the association check when isLabExterno is set
     * and shows it in the warning text.
     */
    public void setCodigoLabExterno(String codigoLabExterno) {
        this.codigoLabExterno = codigoLabExterno;
    }

    /**
     * Looks up the recipient code for the exam and material in the default branch, asking for the
     * collection or the triage recipient according to the global grouping parameter. Returns an
     * empty string when the lookup throws, which the inner OK treats as no recipient configured,
     * so it refuses the exam.
     */
    private String getCodigoRecipiente(String exaCodigo, int matCodigo) {
        Statement st = Conexao.getStatement();
        try {
            if (isAgruparPorColeta()){
                return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exaCodigo, matCodigo, "recipcoleta");
            }else {
                return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exaCodigo, matCodigo, "reciptriagem");
            }
        }catch (Exception e){
            ErrorLogger.mostraMensagem(this, "N\u00e3o foi possivel recuperar o codigo do recipiente\n" +
                    e.getMessage(), e.getStackTrace(),"Desmembrar (281)");
        }
        return "";
    }

    /**
     * A grouping parameter of 0 selects the collection recipient; any other value selects the
     * triage recipient.
     */
    private boolean isAgruparPorColeta(){
        return ParametrosGerais.getAgruparInterface() == 0;
    }

    /**
     * Reads the alternative code of an exam/material pair for the given branch and interface,
     * using only the first matching row. Returns "" when ocultarAlternativo is set, when no row
     * matches or when the query fails. Only the exam code goes through StringUtil.textoDBEscape;
     * branch, interface and material are appended as they are, so they must be numeric text.
     */
    private String buscaAlternativo(String filial, String interfaceamento, String exame, String material ) {
        String retorno = "";

        if (!ocultarAlternativo) {
            Statement st = Conexao.getStatement();
            try {
                StringBuilder buf = new StringBuilder( "select emi_alternativo from examematinterface ");
                buf.append( " where fil_codigo = " ).append( filial );
                buf.append( " and int_codigo = " ).append( interfaceamento );
                buf.append( " and exa_codigo = " ).append( StringUtil.textoDBEscape( exame ) );
                buf.append( " and mco_codigo = " ).append( material );
                ResultSet rs = Conexao.executeQuery( st, buf );
                if( rs.next() ) {
                    retorno = rs.getString( "emi_alternativo" );
                }
            }
            catch( Exception e ) {
                ErrorLogger.mostraMensagem( this, e.getMessage(), e.getStackTrace(),"Desmembrar (198)" );
            }
            finally {
                // Closing in finally releases the statement whether the query found a row, found
                // none or threw.
                Conexao.fecharStatement( st );
            }
        }

        return retorno;
    }

    public void setCodigoInterfaceamentoPai(int codigoInterfaceamento) {
        this.codigoInterfaceamentoPai = codigoInterfaceamento;
    }

    public void setExamePai(String examePai) {
        this.examePai = examePai;
    }

    /**
     * Linear search for a row with the same exam code, compared ignoring case, and the same
     * material code; returns the first such index or -1. The material cell is read from column 2
     * in the HPardini layout and from column 1 otherwise, and it must hold a DadosMaterial.
     * Example: with rows [GLI/material 3, URE/material 3], searching "gli" with material 3 returns
     * 0, and with material 5 returns -1.
     */
    private int exameJaAdicionado(String exame, DadosMaterial material) {
        int retorno = -1;

        for (int i = 0; i < modeloDesmembrar.getRowCount(); i++) {
            DadosMaterial mat = null;
            String cod = modeloDesmembrar.getValueAt(i,COLUNA_CODIGO).toString();
            if (isLabExternoHPardini) {
                 mat =  (DadosMaterial)modeloDesmembrar.getValueAt(i, COLUNA_MATERIAL_HP);
            }else {
                mat =  (DadosMaterial)modeloDesmembrar.getValueAt(i, COLUNA_MATERIAL);
            }
            if ( cod.equalsIgnoreCase(exame) &&
                   (mat.getCodigo() == material.getCodigo())) {
                retorno = i;
                break;
            }
        }

        return retorno;
    }



   /**
    * Builds a three-row grid. Row 0 holds the labels; row 1 holds the code field, search button,
    * description, material combo, sample condition field and inner OK; row 2 holds the table. The
    * model is replaced with the order code, exam, material, sample condition, which COLUNA_*_HP
    * assume. It ends by calling setListeners, so running it twice would add the components and
    * listeners again.
    */
   public void montaTelaDesmHPardini(Dialog owner, String aparelho){
        getContentPane().setLayout(new BorderLayout());
        setSize(930,355);
        setLocationRelativeTo(owner);
        setTitle("Desmembrando exame para " + aparelho);
        setResizable(false);
        setModal(true);


        getContentPane().add(panelBotoes,BorderLayout.SOUTH);
        getContentPane().add(panelCentro,BorderLayout.CENTER);
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);
        modeloDesmembrar = new ModeloGridTable(new String[]{"C\u00f3digo","Exame","Material","Condi\u00e7\u00e3o da Amostra"});
        tableExameDesm.setModel(modeloDesmembrar);
        modeloDesmembrar.setColumnSize(new int[]{60,600,99,170,0},tableExameDesm);
        buttonOKExameDesm.setMargin(new Insets(2,2,2,2));


       //DESMEMBRAR--------------------------------------
        constraints.gridx = 0;
        // One constraints object is reused and mutated step by step, so each add inherits whatever
        // anchor, fill, weight and width the earlier steps left in it.
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelDesmExame,constraints);

        constraints.gridx = 3;
        panelCentro.add(labelMatExameDesm,constraints);

        constraints.gridx = 4;
        panelCentro.add(labelCondicaoAmostra,constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        txtCodExameDesm.setPreferredSize(new Dimension(60,20));
        txtCodExameDesm.setMinimumSize(new Dimension(60,20));
        panelCentro.add(txtCodExameDesm,constraints);

        constraints.gridx = 1;
        buttonBuscaExameDesm.setPreferredSize(new Dimension(20,20));
        buttonBuscaExameDesm.setMinimumSize(new Dimension(20,20));
        panelCentro.add(buttonBuscaExameDesm,constraints);

        constraints.gridx = 3;
        comboMatExameDesm.setPreferredSize(new Dimension(100,20));
        comboMatExameDesm.setMinimumSize(new Dimension(100,20));
        panelCentro.add(comboMatExameDesm,constraints);

        constraints.gridx = 4;
        txtCondicaoAmostra.setPreferredSize(new Dimension(125, 20));
        txtCondicaoAmostra.setMinimumSize(new Dimension(125, 20));
        panelCentro.add(txtCondicaoAmostra,constraints);

        constraints.gridx = 5;
        buttonOKExameDesm.setPreferredSize(new Dimension(40,20));
        buttonOKExameDesm.setMinimumSize(new Dimension(40,20));
        panelCentro.add(buttonOKExameDesm,constraints);

        // The description is added last in row 1 so that the HORIZONTAL fill and weightx 1.0 set
        // here reach only it and the table; earlier cells keep NONE fill and zero weight, and the
        // description absorbs the spare width.
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        txtDescExameDesm.setPreferredSize(new Dimension(100,20));
        txtDescExameDesm.setMinimumSize(new Dimension(100,20));
        panelCentro.add(txtDescExameDesm,constraints);

        // gridwidth 7 lets the table span every column used by rows 0 and 1, and weighty 1.0 gives
        // it all the spare height.
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        constraints.gridwidth = 7;
        panelCentro.add(scrollExameDesm,constraints);

        // Keyboard focus skips the search button and the read-only description, which is filled
        // only from the database.
        buttonBuscaExameDesm.setFocusable(false);
        txtDescExameDesm.setFocusable(false);
        txtDescExameDesm.setEditable(false);
        buttonOK.setMnemonic('O');
        buttonCancelar.setMnemonic('C');
        labelDesmExame.setDisplayedMnemonic('x');
        labelDesmExame.setLabelFor(txtCodExameDesm);

        Funcoes.imagemPesquisa(buttonBuscaExameDesm);
        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotoes);
        txtCodExameDesm.setUpperCase(true);

        setListeners();
    }

    /**
     * Same grid as montaTelaDesmHPardini but without the sample condition field, so the inner OK
     * moves to grid column 4. It ends by calling setListeners.
     */
    public void montaTela(Dialog owner, String aparelho) {
        getContentPane().setLayout(new BorderLayout());
        setSize(630,255);
        setLocationRelativeTo(owner);
        setTitle("Desmembrando exame para " + aparelho);
        setResizable(false);
        setModal(true);

        getContentPane().add(panelBotoes,BorderLayout.SOUTH);
        getContentPane().add(panelCentro,BorderLayout.CENTER);
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);

        // The column sets must match the COLUNA_* constants used by getExames and
        // adicionarExaDesm, with alternative at index 3 and recipient at index 4.
        if (ocultarAlternativo) {
            modeloDesmembrar = new ModeloGridTable(new String[]{"C\u00f3digo","Material","Exame"});
            tableExameDesm.setModel(modeloDesmembrar);
            modeloDesmembrar.setColumnSize(new int[]{70,80,0},tableExameDesm);
        }else {
            modeloDesmembrar = new ModeloGridTable(new String[]{"C\u00f3digo","Material","Exame","Alternativo","Recipiente"});
            tableExameDesm.setModel(modeloDesmembrar);
            modeloDesmembrar.setColumnSize(new int[]{70,80,0,80,80},tableExameDesm);
        }

        buttonOKExameDesm.setMargin(new Insets(2,2,2,2));

        //DESMEMBRAR--------------------------------------
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelDesmExame,constraints);

        constraints.gridx = 3;
        panelCentro.add(labelMatExameDesm,constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        txtCodExameDesm.setPreferredSize(new Dimension(70,20));
        txtCodExameDesm.setMinimumSize(new Dimension(70,20));
        panelCentro.add(txtCodExameDesm,constraints);

        constraints.gridx = 1;
        buttonBuscaExameDesm.setPreferredSize(new Dimension(20,20));
        buttonBuscaExameDesm.setMinimumSize(new Dimension(20,20));
        panelCentro.add(buttonBuscaExameDesm,constraints);

        constraints.gridx = 3;
        comboMatExameDesm.setPreferredSize(new Dimension(100,20));
        comboMatExameDesm.setMinimumSize(new Dimension(100,20));
        panelCentro.add(comboMatExameDesm,constraints);

        constraints.gridx = 4;
        buttonOKExameDesm.setPreferredSize(new Dimension(40,20));
        buttonOKExameDesm.setMinimumSize(new Dimension(40,20));
        panelCentro.add(buttonOKExameDesm,constraints);

        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        txtDescExameDesm.setPreferredSize(new Dimension(100,20));
        txtDescExameDesm.setMinimumSize(new Dimension(100,20));
        panelCentro.add(txtDescExameDesm,constraints);

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        constraints.gridwidth = 7;
        panelCentro.add(scrollExameDesm,constraints);

        buttonBuscaExameDesm.setFocusable(false);
        txtDescExameDesm.setFocusable(false);
        txtDescExameDesm.setEditable(false);
        buttonOK.setMnemonic('O');
        buttonCancelar.setMnemonic('C');
        labelDesmExame.setDisplayedMnemonic('x');
        labelDesmExame.setLabelFor(txtCodExameDesm);

        Funcoes.imagemPesquisa(buttonBuscaExameDesm);
        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotoes);
        txtCodExameDesm.setUpperCase(true);

        setListeners();
    }

    /**
     * Wires all event handling; each screen builder calls it once, after every component exists.
     */
    private void setListeners() {
        // Because the dialog is modal, dispose lets the caller's show call return, and the caller
        // then reads isOK and getExames.
        buttonOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                isOK = true;
                dispose();
            }
        });

        buttonCancelar.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                isOK = false;
                dispose();
            }
        });

        buttonBuscaExameDesm.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                buscaExameDesm();
            }
        });

        // Puts focus on the code field every time the dialog is shown.
        addComponentListener(new ComponentAdapter(){
            public void componentShown(ComponentEvent e) {
                txtCodExameDesm.grabFocus();
            }
        });

        // When the code field loses focus holding text, loads the exam description for the default
        // branch and, if the exam is found, fills the combo with its collection materials. An
        // unknown code puts the not-registered text in the description, which the inner OK checks
        // to ignore the entry. Nothing happens when no statement is available.
        txtCodExameDesm.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCodExameDesm.getText())) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            StringBuilder buf = new StringBuilder("select exa_descricao from exames where fil_codigo = ");
                                    buf.append(Variaveis.filialPadrao).append(" and ");
                                    buf.append("exa_codigo = ").append(StringUtil.textoDBEscape(txtCodExameDesm.getText()));
                            ResultSet rs = Conexao.executeQuery(st,buf.toString());
                            if (rs.next()) {
                                txtDescExameDesm.setText(rs.getString("exa_descricao"));
                                ExameUtil.carregarMateriaisColeta(txtCodExameDesm.getText(),String.valueOf(Variaveis.filialPadrao),comboMatExameDesm);
                            } else {
                                txtDescExameDesm.setText("N\u00e3o cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(Desmembrar.this,"Situa\u00e7\u00e3o inesperada." + "\n" +
                                            "Mensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                            ErrorLogger
                                    .mostraMensagem(Desmembrar.this, sqlex.getMessage(),
                                            sqlex.getStackTrace());
                        }
                    }
                }
            }

        });


        // Thanks to short-circuit evaluation, the confirmation is asked only when Delete is
        // pressed with a row selected; space loads the selected row for editing instead.
        tableExameDesm.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The row is removed only if the confirmation returns YES_OPTION.
                if (( e.getKeyCode() == KeyEvent.VK_DELETE ) &&
                        (tableExameDesm.getSelectedRow() > -1) && (Funcoes.mensagem(Desmembrar.this,
                        "Deseja excluir o registro selecionado?",
                        Funcoes.MENSAGEM_PERGUNTA) ==
                        JOptionPane.YES_OPTION)) {
                    modeloDesmembrar.removeLine(tableExameDesm.getSelectedRow());
                }
                else if (( e.getKeyCode() == KeyEvent.VK_SPACE ) &&
                        ( tableExameDesm.getSelectedRow() > -1 )) {
                    alteraLinhaDesmembrar(tableExameDesm.getSelectedRow());
                }
            }

        });

        // Double-click is the mouse equivalent of space and starts editing the selected row.
        tableExameDesm.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (( e.getClickCount() == 2 ) &&
                        ( tableExameDesm.getSelectedRow() > -1 )) {
                    alteraLinhaDesmembrar(tableExameDesm.getSelectedRow());
                }
            }

        });

        // Inner OK: ignores blank or unknown codes, then requires a selected material and a
        // recipient code, and for external labs an exam/material association and a code different
        // from examePai. Each failed check shows a warning and returns without changing the table;
        // most also send focus back to the code field. Passing entries go to the HPardini or
        // standard add routine, and the trailing limparCampos(false) leaves the fields as they
        // are.
        buttonOKExameDesm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    if (!Funcoes.textoVazio(txtCodExameDesm.getText()) &&
                        !txtDescExameDesm.getText().equals("N\u00e3o cadastrado")) {
                        DadosMaterial mat = (DadosMaterial)comboMatExameDesm.
                                            getSelectedItem();
                        // The combo is empty, so nothing is selected, when the lookup on focus
                        // loss found no materials or limparCampos(true) has cleared it.
                        if (mat == null){
                            Funcoes.mensagem(Laboratorio.getInstancia(),"Material inexistente.", Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        // The alternative and the duplicate index are computed before the
                        // recipient check, using codigoInterfaceamentoPai, which is -1 until the
                        // caller sets it.
                        String alternativo = buscaAlternativo(Variaveis.filialPadrao,String.valueOf(codigoInterfaceamentoPai),txtCodExameDesm.getText(),String.valueOf(mat.getCodigo()));
                        int localizado = exameJaAdicionado(txtCodExameDesm.getText(), mat);
                        String codRec = getCodigoRecipiente(txtCodExameDesm.getText(), mat.getCodigo());
                        // Se não encontrou o recipiente exibe mensagem e retorna
                        if (Funcoes.textoVazio(codRec)){
                            Funcoes.mensagem(Laboratorio.getInstancia(), "O exame " + txtCodExameDesm.getText() +
                                    " n\u00e3o possui recipiente configurado para interface.", Funcoes.MENSAGEM_AVISO);
                            ScreenUtil.requisitarFoco(txtCodExameDesm);
                            return;
                        }
                        boolean possuiRelacionamenoLabExterno = false;
                        // If the association check throws, the flag stays false and the exam is
                        // rejected with the configuration warning below.
                        if(isLabExterno) {
                        try {
                            possuiRelacionamenoLabExterno =  new ExameMatColetaLabExternoService().verificaHaAssociacaoExameMaterialLabExterno(
                                    Variaveis.filialPadrao, txtCodExameDesm.getText(),
                                    String.valueOf(mat.getCodigo()),
                                    codigoLabExterno

                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel verificar associa\u00e7\u00f5es do exame", ex.getStackTrace());
                        }
                        StringBuilder msg = new StringBuilder();
                        if(!possuiRelacionamenoLabExterno) {
                                msg.append("Exame adicionado como desmembrado: [").append(txtCodExameDesm.getText());
                                msg.append("], deve ser configurado para o laborat\u00f3rio externo: [");
                                msg.append(codigoLabExterno ).append( "] antes de ser associado.");
                                Funcoes.mensagem(Laboratorio.getInstancia() , msg.toString(), Funcoes.MENSAGEM_AVISO);
                                ScreenUtil.requisitarFoco(txtCodExameDesm);
                                return;
                            } else {
                                msg.setLength(0);
                                // The self-split check runs only for external labs that passed the
                                // association check; the codes are compared trimmed and ignoring
                                // case, so an examePai of " gli" blocks "GLI".
                                if (!Funcoes.textoVazio(examePai) &&
                                      (examePai.trim()).equalsIgnoreCase(txtCodExameDesm.getText().trim())) {
                                    msg.append("Exame \"").append(txtCodExameDesm.getText()).append("\" n\u00e3o pode ser adicionado como desmembrado dele mesmo.");
                                    Funcoes.mensagem(Laboratorio.getInstancia(), msg.toString(), Funcoes.MENSAGEM_AVISO);
                                    ScreenUtil.requisitarFoco(txtCodExameDesm);
                                    return;
                                }
                            }
                        }
                        // In HPardini mode the row is written only when validaCondicaoAmostra
                        // passes; otherwise that method has already warned and moved focus.
                        if (isLabExternoHPardini){
                            if (validaCondicaoAmostra() ) {
                            adicionarExaDesmHPardini(mat, alternativo, localizado, codRec);
                        }}else {
                            adicionarExaDesm(mat, alternativo, localizado, codRec);
                        }
                        limparCampos((false));
                    }
            }
        });

        // F2 in the code field opens the same exam search as the button beside it.
        txtCodExameDesm.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buscaExameDesm();
                }
            }
        });

    }

    /**
     * Requires the sample condition text while isExibirCondicaoAmostra is set. On failure it
     * warns, calls limparCampos(false), which keeps the typed values, moves focus to the condition
     * field and returns false.
     */
    private boolean validaCondicaoAmostra() {
        if (isExibirCondicaoAmostra && Funcoes.textoVazio(txtCondicaoAmostra)) {
            Funcoes.mensagem(this,"A condi\u00e7\u00e3o da amostra deve ser informada",Funcoes.MENSAGEM_AVISO);
            limparCampos((false));
            txtCondicaoAmostra.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Replaces the table contents with the caller's rows; call it after construction, since the
     * constructors replace the model. Without ocultarAlternativo every item is cast to
     * InterfaceDesmembrar and fills code, material, description, alternative and recipient. With
     * it, InterfaceDesmembrar items fill either the HPardini order (code, description, material,
     * condition) or code, material, description and recipient values, and
     * ExameMatColetaLabExternoDesmBean items fill code, material description and exam description;
     * items of any other type are skipped.
     */
    public void setExames(ArrayList lista) {
        modeloDesmembrar.clear();
        for (int i = 0; i < lista.size(); i++) {
            if (!ocultarAlternativo) {
                InterfaceDesmembrar d = (InterfaceDesmembrar) lista.get(i);
                modeloDesmembrar.addLine(new Object[]{d.getCodigo(), d.getMaterial(),d.getDescricao(),d.getAlternativo(),d.getCodRec()});
            }
            else if (lista.get(i) instanceof  InterfaceDesmembrar){
                if (isLabExternoHPardini) {
                    InterfaceDesmembrar d =  (InterfaceDesmembrar)lista.get(i);
                    modeloDesmembrar.addLine(new Object[]{d.getCodigo(),d.getDescricao(),d.getMaterial(),d.getCondicaoAmostra()});

                }else {
                    InterfaceDesmembrar d =  (InterfaceDesmembrar)lista.get(i);
                    modeloDesmembrar.addLine(new Object[]{d.getCodigo(),d.getMaterial(),d.getDescricao(),d.getCodRec()});
                }
            }
            else if (lista.get(i) instanceof  ExameMatColetaLabExternoDesmBean) {
                ExameMatColetaLabExternoDesmBean d = (ExameMatColetaLabExternoDesmBean) lista.get(i);
                // This branch stores the material description as text in the material column,
                // whereas the other branches store the DadosMaterial object.
                modeloDesmembrar.addLine(new Object[]{d.getExame_kodigo().getCodigo(),d.getMat_kodigo().getDescricao(),d.getExame_kodigo().getDescricao()});
            }

        }
    }

    /**
     * Rebuilds InterfaceDesmembrar objects in row order, using the same mode flags as setExames to
     * pick the columns and the constructor overload. Without ocultarAlternativo it includes the
     * alternative and the recipient. In HPardini mode it includes the sample condition and takes
     * the material from column 2; otherwise it passes an empty alternative. examePai is attached
     * to every object; the owner calls this after the dialog closes.
     */
    public ArrayList getExames() {
        ArrayList lista = new ArrayList();

        for (int i = 0; i < modeloDesmembrar.getRowCount(); i++) {
            if (!ocultarAlternativo) {
                lista.add(new InterfaceDesmembrar(modeloDesmembrar.getValueAt(i,
                        COLUNA_CODIGO).toString(),
                        modeloDesmembrar.getValueAt(i,COLUNA_DESCRICAO).toString(),
                        (DadosMaterial)modeloDesmembrar.getValueAt(i,COLUNA_MATERIAL),
                        Funcoes.textoVazio(String.valueOf(modeloDesmembrar.getValueAt(i,COLUNA_ALTERNATIVO))) ? "" : String.valueOf(modeloDesmembrar.getValueAt(i,COLUNA_ALTERNATIVO)),
                        examePai,
                        modeloDesmembrar.getValueAt(i,COLUNA_RECIPIENTE).toString()));
            } else {
                if (isLabExternoHPardini) {
                    String condicaoAmostra ="";
                    condicaoAmostra = modeloDesmembrar.getValueAt(i,COLUNA_CONDICAO_AMOSTRA).toString();
                    lista.add(new InterfaceDesmembrar(modeloDesmembrar.getValueAt(i,
                            COLUNA_CODIGO).toString(),
                            modeloDesmembrar.getValueAt(i, COLUNA_DESCRICAO_HP).toString(),
                            "",
                            examePai,
                            condicaoAmostra,
                            (DadosMaterial) modeloDesmembrar.getValueAt(i, COLUNA_MATERIAL_HP)
                    ));

                }else {
                    lista.add(new InterfaceDesmembrar(modeloDesmembrar.getValueAt(i,
                            COLUNA_CODIGO).toString(),
                            modeloDesmembrar.getValueAt(i, COLUNA_DESCRICAO).toString(),
                            (DadosMaterial) modeloDesmembrar.getValueAt(i, COLUNA_MATERIAL),
                            "",
                            examePai));
                }
            }
        }

        return lista;
    }

    /**
     * True only when the dialog was closed with the bottom OK button.
     */
    public boolean isOK() {
        return isOK;
    }

    /**
     * Writes the entry only when its code/material pair is new or belongs to the row being edited.
     * In the edit case it overwrites code, description, material and condition and ends the edit;
     * otherwise it appends a row. A pair found in another row is dropped silently: when editing
     * row 1 and choosing URE/material 3 while row 0 already holds URE/material 3, localizado is 0,
     * not 1, so nothing changes. The fields are cleared in every case; alternativo and codRec are
     * not stored in this layout.
     */
    private void adicionarExaDesmHPardini(DadosMaterial mat, String alternativo, int localizado, String codRec) {
        if (localizado < 0 || (linhaAlteradaDesmembrar > -1 && localizado == linhaAlteradaDesmembrar)) {
            if (linhaAlteradaDesmembrar > -1) {
                modeloDesmembrar.setValueAt(txtCodExameDesm.getText(),
                                            linhaAlteradaDesmembrar,
                                            COLUNA_CODIGO);
                modeloDesmembrar.setValueAt(txtDescExameDesm.getText(),
                                            linhaAlteradaDesmembrar,
                                            COLUNA_DESCRICAO_HP);
                modeloDesmembrar.setValueAt(mat,
                                            linhaAlteradaDesmembrar,
                                            COLUNA_MATERIAL_HP);
                modeloDesmembrar.setValueAt(txtCondicaoAmostra.getText(),
                                            linhaAlteradaDesmembrar,
                                            COLUNA_CONDICAO_AMOSTRA);
                linhaAlteradaDesmembrar = -1;
            }
            else {
                modeloDesmembrar.addLine(new Object[]{txtCodExameDesm.getText(),txtDescExameDesm.getText(),mat,txtCondicaoAmostra.getText(),isExibirCondicaoAmostra});

            }
        }
        limparCampos((true));
        txtCodExameDesm.grabFocus();
    }
    /**
     * Same acceptance rule as the HPardini routine, applied to the standard columns. The
     * alternative is written only when that column exists, and the recipient code is stored only
     * on new rows, so an edited row keeps its earlier recipient. The fields are cleared and focus
     * returns to the code field whether or not the table changed.
     */
    private void adicionarExaDesm(DadosMaterial mat, String alternativo, int localizado, String codRec) {
        if (localizado < 0 || (linhaAlteradaDesmembrar > -1 && localizado == linhaAlteradaDesmembrar)) {
                if (linhaAlteradaDesmembrar > -1) {
                    modeloDesmembrar.setValueAt(txtCodExameDesm.getText(),
                            linhaAlteradaDesmembrar,
                            COLUNA_CODIGO);
                    modeloDesmembrar.setValueAt(txtDescExameDesm.getText(),
                            linhaAlteradaDesmembrar,
                            COLUNA_DESCRICAO);
                    modeloDesmembrar.setValueAt(mat,
                            linhaAlteradaDesmembrar,
                            COLUNA_MATERIAL);
                    if (!ocultarAlternativo) {
                        modeloDesmembrar
                                .setValueAt(alternativo,
                                        linhaAlteradaDesmembrar,
                                        COLUNA_ALTERNATIVO);
                    }
                    linhaAlteradaDesmembrar = -1;
                }
                else {
                    if (!ocultarAlternativo) {
                        modeloDesmembrar.addLine(new Object[]{txtCodExameDesm.getText(),mat,txtDescExameDesm.getText(),alternativo,codRec});
                    }
                    else {
                        modeloDesmembrar.addLine(new Object[]{txtCodExameDesm.getText(),mat,txtDescExameDesm.getText()});
                    }
                }
            }
        limparCampos((true));
        txtCodExameDesm.grabFocus();
        }


    /**
     * Marks the row as being edited and copies its values into the fields. The combo is reloaded
     * from the database for the row's exam before the stored material is reselected by code. In
     * HPardini mode the description is reread from column 1, because column 2 holds the material.
     * The condition is filled only in that mode and cleared otherwise.
     */
    private void alteraLinhaDesmembrar(int linha) {
        linhaAlteradaDesmembrar = linha;
        txtCodExameDesm.setText(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_CODIGO ).toString());
        txtDescExameDesm.setText(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_DESCRICAO).toString());
        try{

            ExameUtil.carregarMateriaisColeta(txtCodExameDesm.getText(),String.valueOf(Variaveis.filialPadrao),comboMatExameDesm);
        } catch (SQLException sqlex ){
            ErrorLogger
                    .mostraMensagem(Desmembrar.this, sqlex.getMessage(),
                            sqlex.getStackTrace());
        }

        if (isLabExternoHPardini) {
            selecionaMaterial(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar,COLUNA_MATERIAL_HP));
            txtDescExameDesm.setText(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_DESCRICAO_HP).toString());
        }else {
            selecionaMaterial(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_MATERIAL));
        }
        if (isLabExternoHPardini &&  (modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_CONDICAO_AMOSTRA) != null)){
            txtCondicaoAmostra.setText(modeloDesmembrar.getValueAt(linhaAlteradaDesmembrar, COLUNA_CONDICAO_AMOSTRA).toString());

        }else {
            txtCondicaoAmostra.setText("");
        }
        txtCodExameDesm.grabFocus();
    }

    /**
     * Selects the first combo entry whose material code matches; it leaves the selection alone
     * when the value is not a DadosMaterial or no entry matches.
     */
    private void selecionaMaterial(Object material) {
        if (material instanceof DadosMaterial) {
            for (int i = 0; i < comboMatExameDesm.getItemCount(); i++) {
                Object item = comboMatExameDesm.getItemAt(i);
                if (item instanceof DadosMaterial &&
                        ((DadosMaterial) item).getCodigo() == ((DadosMaterial) material).getCodigo()) {
                    comboMatExameDesm.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * A chosen exam fills the code field, and a null result leaves it untouched; the description
     * and materials load later, when the code field loses focus.
     */
    private void buscaExameDesm() {
        Hashtable resultado = Pesquisas.exame(this, false,false);
        if (resultado != null) {
            txtCodExameDesm.setText(resultado.get("exa_codigo").toString());
        }
        txtCodExameDesm.requestFocus();
    }

    /**
     * Clears the code, description and condition fields and empties the combo only when the
     * argument is true; calls with false keep the typed values so the user can correct them.
     */
    private void limparCampos( boolean limpar) {
        if (limpar) {
            txtCodExameDesm.clear();
            txtDescExameDesm.clear();
            txtCondicaoAmostra.clear();
            comboMatExameDesm.removeAllItems();
        }
    }

}
