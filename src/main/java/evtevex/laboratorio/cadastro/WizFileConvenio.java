/*
 * Runs a modal four-step wizard that reads a text file of membership numbers, cuts each number out
 * of fixed character columns and writes them to the pacienteconvenio table for one convênio. A
 * CardLayout shows the file, position, preview and final cards in that order, and posicaoAtual
 * records which card is visible so habilita can enable the matching buttons. Próximo reads the
 * file into linhas when leaving the first card and copies the column fields into posIni/posFim
 * when leaving the second. Validar turns linhas into table rows, and Importar saves the positions
 * on convenios, optionally deletes the existing rows and inserts the table rows. The dialog is
 * modal, so callers must call setConvenio, setFilial and setPos before making it visible.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Also acts as a DisposeListener, so a Laboratorio owner can notify it when that owner is
 * disposed.
 */
public class WizFileConvenio extends JDialog implements DisposeListener {

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel panelBotoes = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton bProximo = new JButton();
    JScrollPane scrollPreview;
    JScrollPane scrollTabela;
    /**
     * True when setPos received -1 for either bound, meaning no stored column positions exist; the
     * position fields are then disabled.
     */
    private boolean getPos = false;
    /**
     * Zero-based start index passed to String.substring. Set by setPos and overwritten from
     * txtPosIni whenever the user leaves the position card.
     */
    private int posIni;
    /**
     * End index for String.substring, so it is exclusive. Lines shorter than this value are
     * skipped during validation.
     */
    private int posFim;
    private int filial;
    private int convenio;
    /**
     * Step numbers must follow the order in which the cards are added to panelCentro, because
     * Próximo and Anterior move through the CardLayout and change posicaoAtual by one in step.
     */
    private final int ARQUIVO = 1;
    private final int POSICAO = 2;
    private final int LISTAGEM = 3;
    private final int FINAL = 4;
    /**
     * Starts at ARQUIVO, matching the first card that CardLayout shows. It stays between ARQUIVO
     * and FINAL only because habilita disables the navigation buttons at either end.
     */
    private int posicaoAtual = ARQUIVO;
    /**
     * Raw file lines in read order, one String each, including blank lines. Its emptiness alone
     * decides whether Validar and Importar are enabled.
     */
    private ArrayList linhas = new ArrayList();
    JButton bFechar = new JButton();
    JButton bAnterior = new JButton();
    JPanel panelFundo = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel panelCentro = new JPanel();
    CardLayout cardLayout2 = new CardLayout();
    JPanel panelArquivo = new JPanel();
    JPanel panelPosicao = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JPanel panelListaArquivo = new JPanel();
    JPanel panelFinal = new JPanel();
    JLabel jLabel6 = new JLabel();
    JTextField txtArquivo = new JTextField();
    JButton buscaArquivo = new JButton();
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();
    TTextField txtPosIni = new TTextField(5, TTextField.INTEIRO);
    TTextField txtPosFim = new TTextField(5, TTextField.INTEIRO);
    JButton bAlterar = new JButton();
    JLabel jLabel9 = new JLabel();
    JTextArea txtPreview = new JTextArea();
    JButton bValidar = new JButton();
    JLabel jLabel10 = new JLabel();
    JLabel jLabel11 = new JLabel();
    JTable jTable1 = new JTable();
    JButton bImportar = new JButton();
    JProgressBar progresso = new JProgressBar();
    /**
     * Single-column table that Validar fills with the extracted numbers and Importar reads row by
     * row.
     */
    ModeloGridTable modelo = new ModeloGridTable(new String[]{"Matrícula"});
    JCheckBox checkNovas = new JCheckBox();

    /**
     * Registers itself with the owner only when the owner is a Laboratorio. Any exception from
     * jbInit is swallowed, so a failure there leaves a partly built dialog without reporting it.
     */
    public WizFileConvenio(Frame owner) {
        super(owner, true);
        if(owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        try {
            jbInit();
        }catch(Exception e) {
        }
    }

    /**
     * Unlike the Frame constructor, this one registers no dispose listener.
     */
    public WizFileConvenio(Dialog owner) {
        super(owner, true);
        try {
            jbInit();
        }catch(Exception e) {
        }
    }

    /**
     * Picks the constructor that matches the owner's type. Any other Component, including null,
     * yields null, so callers must check the result.
     */
    public static WizFileConvenio novaInstancia(Component owner) {
        if(owner instanceof Frame) {
            return new WizFileConvenio((Frame)owner);
        }
        if(owner instanceof Dialog) {
            return new WizFileConvenio((Dialog)owner);
        }
        return null;
    }

    /**
     * Builds every card with absolute bounds, then wires all listeners. habilita runs before the
     * listeners exist so the buttons start in the state for the ARQUIVO step.
     */
    public void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        panelBotoes.setLayout(flowLayout1);
        bProximo.setText("Próximo");
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        this.setResizable(false);
        bFechar.setMnemonic('F');
        bFechar.setText("Fechar");
        bAnterior.setText("Anterior");
        panelFundo.setLayout(borderLayout2);
        // panelCentro is a CardLayout whose card order is arquivo, posicao, listagem, panelFinal,
        // as set by the add calls below. That order matches the step constants.
        panelCentro.setLayout(cardLayout2);
        panelArquivo.setLayout(null);
        panelPosicao.setLayout(null);
        jLabel1.setText("Seja bem vindo ao assistente para importação de arquivo");
        jLabel1.setBounds(new Rectangle(4, 4, 400, 15));
        jLabel2.setRequestFocusEnabled(false);
        jLabel2.setVerifyInputWhenFocusTarget(true);
        jLabel2.setText("de matrículas para pacientes liberados pelo convênio");
        jLabel2.setBounds(new Rectangle(4, 18, 340, 15));
        jLabel3.setBounds(new Rectangle(4, 18, 393, 15));
        jLabel3.setText("para que sejam importadas deve-ser definir a posição inicial");
        jLabel3.setVerifyInputWhenFocusTarget(true);
        jLabel3.setRequestFocusEnabled(false);
        jLabel3.setToolTipText("");
        jLabel4.setBounds(new Rectangle(4, 4, 365, 15));
        jLabel4.setToolTipText("");
        jLabel4.setText("O arquivo selecionado contém as matrículas em colunas,");
        jLabel5.setToolTipText("");
        jLabel5.setRequestFocusEnabled(false);
        jLabel5.setVerifyInputWhenFocusTarget(true);
        jLabel5.setText("e a posição final da coluna contendo a matrícula");
        jLabel5.setBounds(new Rectangle(4, 31, 393, 15));
        jLabel6.setText("Especifique o caminho do arquivo recebido com as matrículas");
        jLabel6.setBounds(new Rectangle(4, 82, 391, 15));
        txtArquivo.setText("");
        txtArquivo.setBounds(new Rectangle(4, 98, 386, 19));
        buscaArquivo.setBounds(new Rectangle(391, 98, 20, 20));
        Funcoes.imagemPesquisa(buscaArquivo);
        jLabel7.setText("Posição inicial:");
        jLabel7.setBounds(new Rectangle(27, 80, 99, 15));
        jLabel8.setText("Posição final:");
        jLabel8.setBounds(new Rectangle(27, 99, 99, 15));
        // Filled during construction, when posIni/posFim are still 0; setPos updates this text
        // when it receives stored positions.
        txtPosIni.setText(String.valueOf(posIni));
        txtPosIni.setBounds(new Rectangle(126, 78, 69, 19));
        txtPosFim.setText(String.valueOf(posFim));
        txtPosFim.setBounds(new Rectangle(126, 97, 69, 19));
        bAlterar.setBounds(new Rectangle(128, 124, 153, 25));
        bAlterar.setText("Alterar posições");
        jLabel9.setText("Visualização prévia dos dados do arquivo selecionado");
        jLabel9.setBounds(new Rectangle(4, 4, 397, 15));
        panelListaArquivo.setLayout(null);
        panelFinal.setLayout(null);
        scrollPreview = new JScrollPane(txtPreview);
        scrollPreview.setBounds(new Rectangle(4, 23, 407, 126));
        bValidar.setBounds(new Rectangle(321, 151, 88, 25));
        bValidar.setMnemonic('V');
        bValidar.setText("Validar");
        jLabel10.setText("As seguintes matrículas foram selecionadas, clique em Importar");
        jLabel10.setBounds(new Rectangle(4, 4, 413, 15));
        jLabel11.setText("para adicioná-las ao convênio");
        jLabel11.setBounds(new Rectangle(4, 18, 205, 15));
        scrollTabela = new JScrollPane(jTable1);
        scrollTabela.setToolTipText("");
        scrollTabela.setBounds(new Rectangle(4, 36, 407, 112));
        jTable1.setModel(modelo);
        bImportar.setBounds(new Rectangle(321, 151, 88, 25));
        bImportar.setMnemonic('M');
        bImportar.setText("Importar");
        progresso.setBounds(new Rectangle(11, 157, 306, 14));
        progresso.setVisible(false);
        checkNovas.setToolTipText("Adiciona novas matrículas, verificando se as mesmas já estão cadastradas");
        checkNovas.setText("Adicionar novas matrículas");
        checkNovas.setBounds(new Rectangle(5, 151, 205, 23));
        panelBotoes.add(bAnterior, null);
        panelBotoes.add(bProximo, null);
        panelBotoes.add(bFechar, null);
        panelFundo.setBorder(ScreenUtil.criarBordaVazia());
        getContentPane().add(panelFundo, BorderLayout.CENTER);
        panelFundo.add(panelBotoes,BorderLayout.SOUTH);
        panelFundo.add(panelCentro, BorderLayout.CENTER);
        panelCentro.add(panelArquivo,"arquivo");
        panelCentro.add(panelPosicao, "posicao");
        panelPosicao.add(jLabel3, null);
        panelPosicao.add(jLabel4, null);
        panelPosicao.add(jLabel5, null);
        panelPosicao.add(jLabel7, null);
        panelPosicao.add(jLabel8, null);
        panelPosicao.add(txtPosIni, null);
        panelPosicao.add(txtPosFim, null);
        panelCentro.add(panelListaArquivo, "listagem");
        panelListaArquivo.add(jLabel9, null);
        panelListaArquivo.add(scrollPreview, null);
        panelListaArquivo.add(bValidar, null);
        panelListaArquivo.add(progresso, null);
        panelFinal.add(jLabel10, null);
        panelFinal.add(jLabel11, null);
        panelFinal.add(scrollTabela, null);
        panelFinal.add(bImportar, null);
        panelFinal.add(checkNovas);
        panelArquivo.add(txtArquivo, null);
        panelArquivo.add(buscaArquivo, null);
        panelArquivo.add(jLabel1, null);
        panelArquivo.add(jLabel2, null);
        panelArquivo.add(jLabel6, null);
        panelPosicao.add(bAlterar, null);
        panelCentro.add(panelFinal,"panelFinal");
        this.setModal(true);
        this.setSize(new Dimension(445, 324));
        ScreenUtil.centralizar(this);
        bProximo.setMnemonic('P');
        bAnterior.setMnemonic('A');
        Funcoes.criaBarraDescricao(panelFundo,
							   "Pacientes liberados",
							   "Importação de arquivo com pacientes liberados pelo convênio",
							   "cadastros/wizard.jpg");
        // At this point posicaoAtual is ARQUIVO and linhas is empty, so only Próximo and Fechar
        // start enabled.
        habilita();

        // The final true binds F2 to key release. The action only opens the chooser when
        // txtArquivo has focus, so F2 does nothing elsewhere in the dialog.
        panelFundo.getInputMap(panelFundo.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2_PRESSIONADO");
        panelFundo.getActionMap().put("F2_PRESSIONADO",new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if(txtArquivo.hasFocus()) {
                    selecionaArquivo();
                }
            }
        });

        // Próximo does the work for the step being left, then advances the card and posicaoAtual
        // together. If the two moved separately, habilita would be judging a different step from
        // the one on screen.
        bProximo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The check blocks only a start greater than the end. With posIni 5 and posFim 3
                // the error is shown and the card stays put, while equal values pass and later
                // extract empty strings.
                if(posicaoAtual == POSICAO && (Integer.parseInt(txtPosIni.getText()) > Integer.parseInt(txtPosFim.getText()))) {
                    Funcoes.mensagem(WizFileConvenio.this,"Posição inicial deve ser menor que a posição final",Funcoes.MENSAGEM_ERRO);
                }else {
                    if(posicaoAtual == ARQUIVO) {
                        linhas.clear();
                        if(txtArquivo.getText().trim().length() > 0) {
                            txtPreview.setText("");
                            modelo.clear();
                            // A missing file shows its own message. FileNotFoundException can
                            // still occur between this check and the open, and it has a separate
                            // message below.
                            if(new File(txtArquivo.getText()).exists()) {
                                try {
                                    BufferedReader in = null;
                                    String str;
                                    try{
                                        in = new BufferedReader(new FileReader(txtArquivo.getText()));
                                        // linhas was already cleared on leaving this step, so a
                                        // file that fails to open leaves no earlier lines.
                                        linhas.clear();
                                        // Each line is appended to both the preview text and
                                        // linhas, so the preview shows exactly what Validar will
                                        // slice.
                                        while (((str = in.readLine()) != null)) {
                                            txtPreview.append(str + "\n");
                                            linhas.add(str);
                                        }
                                    }finally {
                                        if(in!=null) in.close();
                                    }
                                }catch (FileNotFoundException ex) {
                                    Funcoes.mensagem(WizFileConvenio.this,"Arquivo não localizado",Funcoes.MENSAGEM_ERRO);
                                }catch(IOException ioex) {
                                    linhas.clear();
                                    Funcoes.mensagem(WizFileConvenio.this,"Não foi possível ler o arquivo informado",Funcoes.MENSAGEM_ERRO);
                                }
                            }else {
                                Funcoes.mensagem(WizFileConvenio.this,"Arquivo informado não encontrado",Funcoes.MENSAGEM_ERRO);
                            }
                        }
                    }else if(posicaoAtual == POSICAO) {
                        // These are read from the text fields even when setPos disabled them.
                        // Disabled fields keep their previous text, initially "0".
                        posIni = Integer.parseInt(txtPosIni.getText());
                        posFim = Integer.parseInt(txtPosFim.getText());
                    }
                    // The card moves on even when the file step showed an error or the path was
                    // blank; linhas is then empty, so Validar and Importar stay disabled.
                    cardLayout2.next(panelCentro);
                    posicaoAtual++;
                    habilita();
                }
            }
        });
        // There is no bound check here, because habilita disables Anterior on the ARQUIVO step.
        // linhas and modelo keep their contents when going back.
        bAnterior.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cardLayout2.previous(panelCentro);
                posicaoAtual--;
                habilita();
            }
        });
        // Fechar only hides the dialog. It does not dispose it, so the same instance and its state
        // can be shown again.
        bFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WizFileConvenio.this.setVisible(false);
            }
        });
        buscaArquivo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selecionaArquivo();
                txtArquivo.grabFocus();
            }
        });
        // Re-enables the fields that setPos disabled, so the user can override stored positions.
        bAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                txtPosIni.setEnabled(true);
                txtPosFim.setEnabled(true);
            }
        });

        // Rebuilds modelo from linhas using the posIni/posFim captured when the position card was
        // left. Values typed afterwards are ignored until Próximo is pressed again from that card.
        bValidar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                progresso.setMaximum(linhas.size());
                progresso.setVisible(true);
                modelo.clear();
                for(int i=0; i < linhas.size(); i++) {
                    progresso.setValue(i);
                    // Lines with fewer than posFim characters are skipped rather than padded. For
                    // example, with posIni 3 and posFim 8, "AB" is dropped, while "ABC12345XYZ"
                    // yields "12345".
                    if(posFim <= ((String)linhas.get(i)).length()) {
                        modelo.addLine(new String[]{((String)linhas.get(i)).substring(posIni,posFim)});
                    }
                }
                progresso.setVisible(false);
                Funcoes.mensagem(WizFileConvenio.this,"Matrículas validadas com sucesso", Funcoes.MENSAGEM_INFORMACAO);
            }
        });

        // Importar first stores posIni/posFim on the convenios row for Variaveis.filialPadrao and
        // convenio. With checkNovas off it then deletes that convênio's pacienteconvenio rows, and
        // finally inserts each row of modelo. All writes share one Statement obtained from
        // Conexao.
        bImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    Statement statement = Conexao.getStatement();
                    // One SalvaDados object is reused for every write. Each reuse resets it
                    // through setTabela, setOperacao and limpar before adding fields, so no field
                    // from the previous write carries over.
                    SalvaDados salvar = new SalvaDados("convenios",SalvaDados.UPDATE);
                    salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
                    salvar.adicionaCampo("con_codigo",2,false,true,new Integer(convenio));
                    salvar.adicionaCampo("con_fileposini",2,true,false,new Integer(posIni));
                    salvar.adicionaCampo("con_fileposfim",2,true,false,new Integer(posFim));
                    DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaConvenio());
                    // DELETE on pacienteconvenio keyed by filial and convênio runs only when
                    // checkNovas is off.
                    if(!checkNovas.isSelected()) {
                        salvar.setTabela("pacienteconvenio");
                        salvar.setOperacao(SalvaDados.DELETE);
                        salvar.limpar();
                        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
                        salvar.adicionaCampo("con_codigo",2,false,true,new Integer(convenio));
                        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaConvenio());
                    }
                    // Rows are looked up only when checkNovas is on; with it off every row is
                    // inserted after the existing ones were removed above.
                    for(int i=0; i < modelo.getRowCount(); i++) {
                        // rs and consulta are declared per row, so each row's query resources are
                        // closed in the finally block before the next row runs.
                        ResultSet rs = null;
                        PreparedStatement consulta = null;
                        try  {
                            //seleciona todas as matrículas
                            if(checkNovas.isSelected()) {
                                String carteira = String.valueOf(modelo.getValueAt(i,0));
                                // The lookup binds the filial passed to setFilial, while the
                                // inserts and deletes use Variaveis.filialPadrao.
                                consulta = statement.getConnection().prepareStatement(
                                        "select pco_carteira from pacienteconvenio where fil_codigo=? and con_codigo=? and pco_carteira=?");
                                consulta.setInt(1, filial);
                                consulta.setInt(2, convenio);
                                consulta.setString(3, carteira);
                                rs = consulta.executeQuery();
                            }
                            // With checkNovas on, insert only when no row with this carteira
                            // exists for the filial and convênio, so the import does not add the
                            // same matrícula twice.
                            if(rs == null || !rs.next()) {
                                //insere matrícula
                                salvar.setTabela("pacienteconvenio");
                                salvar.setOperacao(SalvaDados.INSERT);
                                salvar.limpar();
                                salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
                                salvar.adicionaCampo("con_codigo",2,false,true,new Integer(convenio));
                                salvar.adicionaCampo("pco_carteira",0,false,true,modelo.getValueAt(i,0));
                                DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaConvenio());
                            }
                        }finally {
                            if(rs!=null) rs.close();
                            if(consulta!=null) consulta.close();
                        }
                    }
                    // Conexao.arquivaSQL runs only after every write in the loop has succeeded. A
                    // SQLException skips it and calls Conexao.anulaSQL instead.
                    Conexao.arquivaSQL();
                    Funcoes.mensagem(WizFileConvenio.this,"Matrículas importadas com sucesso", Funcoes.MENSAGEM_INFORMACAO);
                }catch(SQLException sqlex) {
                    // If anulaSQL itself throws, that exception is the one reported, and the
                    // original SQLException message is not shown.
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(WizFileConvenio.this,sqlex.getMessage(),sqlex.getStackTrace());
                    }catch(Exception ex) {
                        ErrorLogger.mostraMensagem(WizFileConvenio.this,ex.getMessage(),ex.getStackTrace());
                    }
                }catch(Exception ex) {
                    // Exceptions other than SQLException are shown but do not reach
                    // Conexao.anulaSQL.
                    ErrorLogger.mostraMensagem(WizFileConvenio.this,ex.getMessage(),ex.getStackTrace());
                }
            }
        });

    }

    /**
     * Recomputes button states from posicaoAtual and linhas. Every step change and the initial
     * build call it, so it must follow any update to either.
     */
    private void habilita() {
        bProximo.setEnabled(posicaoAtual < FINAL);
        bAnterior.setEnabled(posicaoAtual > ARQUIVO);
        bValidar.setEnabled(!linhas.isEmpty());
        // Importar depends on linhas, not on modelo. It is therefore enabled before Validar runs,
        // and with modelo still empty an import inserts no rows.
        bImportar.setEnabled(!linhas.isEmpty());
    }

    /**
     * Cancelling the chooser leaves txtArquivo unchanged. Either way focus returns to the path
     * field.
     */
    private void selecionaArquivo() {
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        if(file.showOpenDialog(WizFileConvenio.this) == JFileChooser.APPROVE_OPTION) {
            txtArquivo.setText(file.getSelectedFile().getAbsolutePath());
        }
        txtArquivo.grabFocus();
    }

    /**
     * Passing -1 for either bound marks the positions as unknown. The fields keep their current
     * text and are disabled, while posIni/posFim still hold the given values until the position
     * card is left.
     */
    public void setPos(int inicio, int fim) {
        // Either bound being -1 is enough. For example, setPos(4, -1) sets getPos and disables
        // both fields.
        this.getPos = inicio==-1 || fim==-1;
        this.posIni = inicio;
        this.posFim = fim;
        if(!getPos) {
            txtPosIni.setText(String.valueOf(inicio));
            txtPosFim.setText(String.valueOf(fim));
        }
        // Fields are enabled only when real positions were supplied, so stored values come up
        // ready to edit. bAlterar can still enable them in the other case.
        txtPosIni.setEnabled(!getPos);
        txtPosFim.setEnabled(!getPos);
    }

    /**
     * Used only as the filial parameter of the duplicate lookup when checkNovas is on.
     */
    public void setFilial(int filial) {
        this.filial = filial;
    }

    /**
     * The convênio code is used as a key for every write in Importar and in the duplicate lookup.
     */
    public void setConvenio(int convenio) {
        this.convenio = convenio;
    }

}
