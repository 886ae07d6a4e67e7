/*
 * Lets the user gather laboratory requisitions in a left-hand table and print collection or triage
 * labels for their exams, listed in a right-hand table. A requisition comes in by code, by lookup
 * or by a batch filter dialog. It then passes a duplicate check, an existence check and a query
 * that builds its own exam model, stored in the requisition record under MODELO_EXAMES. Selecting
 * a requisition swaps that stored model into the exam table. The fields mensagemVisualizada and ok
 * carry the reprint question and its answer across consecutive additions. Printing goes through
 * ImprimirEtiquetasColetaTriagem, and after each print call Conexao.arquivaSQL runs.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * The panel is its own action, selection and key listener, and each handler tells its sources
 * apart by comparing references against the fields, so a new control must be added to those
 * comparison chains.
 */
public class FrmImpressaoColetaTriagem extends JPanel implements ActionListener,ListSelectionListener,KeyListener{
    
    /**
     * Key under which each requisition Registro keeps its own ModeloResultSet of exams;
     * valueChanged, the printing methods and removal all read it from there.
     */
    private static final String MODELO_EXAMES = "modelo_exames";
    /**
     * Key for a per-exam boolean set in verificaEtiquetas, true when the triage label date column
     * is not null.
     */
    private static final String ETQTRIAGEM_IMPRESSA = "etqtriagem_impressa";
    /**
     * Key for a per-exam boolean, true when the collection label date column is not null.
     */
    private static final String ETQCOLETA_IMPRESSA = "etqcoleta_impressa";
    /**
     * Key for the per-requisition flag that verificaRequisicao sets from the user's answer to the
     * reprint question and podeImprimir reads.
     */
    private static final String REIMPRIMIR = "reimprimir";
    
    //Modelos
    private ModeloResultSet modeloReq = new ModeloResultSet("Código" ,"req_codigo",
                                                            "Paciente","pac_nome",
                                                            "Data","data");
    /**
     * Serves both as the exam table's first, empty model and as the template cloned for every
     * requisition in verificaEtiquetas, so column changes here reach every later exam model.
     */
    private ModeloResultSet modeloExa = new ModeloResultSet("Código" ,"exa_codigo",
                                                            "Exame","exa_descricao",
                                                            "Mat.","mco_abreviatura",
                                                            "Situação","exr_situacao",
                                                            "#","exameselecionado");
        
    // Tabelas
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloReq,this,new int[]{55,0,85});
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExa,this,new int[]{55,0,40,90,28});
    
    //Paineis
    private JPanel panelCentro = new JPanel(new BorderLayout());
    private JPanel panelTopo = new JPanel(new FlowLayout(FlowLayout.LEFT,0,3));
    private JPanel panelBarra = new JPanel(new BorderLayout());
    private JPanel panelBarraEsq = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    private JPanel panelBarraDir = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,3));
    private JPanel panelRequisicao = new JPanel(new BorderLayout());
    private JPanel panelExames = new JPanel(new BorderLayout());
    private JButton buttonBuscaRequisicao = new JButton();
    
    //Split
    private JSplitPane splitCentro = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,panelRequisicao,panelExames);
    
    //Botões
    private JButton buttonImprimirRequisicao = ComponenteFactory.novoJButton("Imprimir",'i',this,null,null,false);
    private JButton buttonImprimirExame = ComponenteFactory.novoJButton("Imprimir",'m',this,null,null,false);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",'F',this,null,null);
    private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar",'A',this,null,null);
    // Controles
    private JTextField textCodigo = new TTextField(12,TTextField.INTEIRO);
    private TTextField textFilial = new TTextField(5,TTextField.INTEIRO);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:",'l',null,textFilial);
    
    // Menu impressão de requisições
    private JPopupMenu menuImprimirRequisicao = new JPopupMenu();
    /**
     * Submenu whose caption is rewritten by atualizarTextoBotaoImprimir to singular or plural,
     * depending on how many requisition rows are selected.
     */
    private JMenuItem subImprimirTodosRequisicao = ComponenteFactory.novoJMenu(menuImprimirRequisicao,"Imprimir Todos",'\0');
    private JMenuItem subImprimirRequisicao = ComponenteFactory.novoJMenu(menuImprimirRequisicao,"",'\0');
    private JMenuItem itemImprimirRequisicaoTodosColeta = ComponenteFactory.novoJMenuItem(subImprimirTodosRequisicao,"Etiqueta coleta",this);
    private JMenuItem itemImprimirRequisicaoTodosTriagem = ComponenteFactory.novoJMenuItem(subImprimirTodosRequisicao,"Etiqueta triagem",this);
    private JMenuItem itemImprimirRequisicaoColeta = ComponenteFactory.novoJMenuItem(subImprimirRequisicao,"Etiqueta coleta",this);
    private JMenuItem itemImprimirRequisicaoTriagem = ComponenteFactory.novoJMenuItem(subImprimirRequisicao,"Etiqueta triagem",this);
    
    // Menu impressão de exames
    private JPopupMenu menuImprimirExame = new JPopupMenu();
    private JMenuItem subImprimirTodosExame = ComponenteFactory.novoJMenu(menuImprimirExame,"Imprimir Todos",'\0');
    /**
     * Exam counterpart of subImprimirRequisicao; its caption also changes with the number of
     * selected exam rows.
     */
    private JMenuItem subImprimirExame = ComponenteFactory.novoJMenu(menuImprimirExame,"",'\0');
    private JMenuItem itemImprimirExameTodosColeta = ComponenteFactory.novoJMenuItem(subImprimirTodosExame,"Etiqueta coleta",this);
    private JMenuItem itemImprimirExameTodosTriagem = ComponenteFactory.novoJMenuItem(subImprimirTodosExame,"Etiqueta triagem",this);
    private JMenuItem itemImprimirExameColeta = ComponenteFactory.novoJMenuItem(subImprimirExame,"Etiqueta coleta",this);
    private JMenuItem itemImprimirExameTriagem = ComponenteFactory.novoJMenuItem(subImprimirExame,"Etiqueta triagem",this);
    
    /**
     * The plain codes 1 and 2 are only used by the selected-requisition menu items; the "all" and
     * exam menu items pass 3 or 4. isEtiquetaColeta and isEtiquetaTriagem treat each pair as the
     * same label type.
     */
    private final int ETIQUETA_COLETA = 1;
    private final int ETIQUETA_TRIAGEM = 2;
    /**
     * These two values reach ImprimirEtiquetasColetaTriagem unchanged from imprimirExames, while
     * imprimirRequisicoes turns every code into 1 or 2 first.
     */
    public final int ETIQUETA_COLETA_SELECIONADA = 3;
    public final int ETIQUETA_TRIAGEM_SELECIONADA = 4;
    private JButton buttonFilial = ComponenteFactory.novoJButton(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            pesquisarFilial();
        }
    },true);
    /**
     * Read once per panel; when the integration type is anything but "N" the filial field, its
     * label and its lookup button are added and get the first focus.
     */
    boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
    /**
     * Set once the reprint question has been shown, so later requisitions reuse ok. filtrar clears
     * it before a batch, and verificaEtiquetas clears it for single additions (count <= 1).
     */
    boolean mensagemVisualizada = false;
    /**
     * Last answer to the reprint question. It is kept between calls and applied to every
     * requisition added while mensagemVisualizada stays true.
     */
    boolean ok = false;
    public FrmImpressaoColetaTriagem(){
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this,
                                   "Impressão de Etiquetas de Coleta/Triagem",
                                   "Imprime etiquetas de coleta/triagem a partir do código da requisição",
                                   "triagem/imprimir_etiquetas.jpg");
        add(panelCentro,BorderLayout.CENTER);
        add(panelBarra,BorderLayout.SOUTH);
        panelCentro.add(panelTopo,BorderLayout.NORTH);
        panelCentro.add(splitCentro,BorderLayout.CENTER);
        panelTopo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                                                               BorderFactory.createEmptyBorder(1,3,1,1)));
        JLabel labelRequisicao =  ComponenteFactory.novoJLabel("Requisição:",new Dimension(70,20));
        labelRequisicao.setDisplayedMnemonic('R');
        labelRequisicao.setLabelFor(textCodigo);
        // The extra JPanel is a 10-pixel spacer between the filial button and the requisition
        // label.
        if(integrar){
            panelTopo.add(labelFilial);
            panelTopo.add(textFilial);
            panelTopo.add(buttonFilial);
            JPanel p = new JPanel();
            p.setPreferredSize(new Dimension(10,20));
            panelTopo.add(p);
        }
        panelTopo.add(labelRequisicao);
        panelTopo.add(textCodigo);
        panelTopo.add(buttonBuscaRequisicao);
        splitCentro.setBorder(null);
        splitCentro.setDividerSize(3);
        // Gives the requisition table the first 400 pixels of the split; the exam table takes the
        // rest.
        splitCentro.setDividerLocation(400);
        panelRequisicao.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicao.add(new JScrollPane(tableRequisicoes),BorderLayout.CENTER);
        JPanel panelTemp;
        panelRequisicao.add(panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,3)),BorderLayout.SOUTH);
        panelTemp.add(buttonImprimirRequisicao);
        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelExames.add(new JScrollPane(tableExames),BorderLayout.CENTER);
        panelExames.add(panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,3)),BorderLayout.SOUTH);
        panelTemp.add(buttonImprimirExame);
        buttonImprimirRequisicao.setMargin(buttonImprimirRequisicao.getMargin());
        buttonImprimirRequisicao.setFocusable(false);
        buttonImprimirExame.setMargin(buttonImprimirExame.getMargin());
        buttonImprimirExame.setFocusable(false);
        // Barra
        panelBarra.add(panelBarraEsq,BorderLayout.WEST);
        panelBarraEsq.add(buttonFiltrar);
        panelBarra.add(panelBarraDir,BorderLayout.EAST);
        panelBarraDir.add(buttonFechar);
        //Controles
        textCodigo.setHorizontalAlignment(JTextField.RIGHT);
        textCodigo.setPreferredSize(new Dimension(80,20));
        textFilial.setPreferredSize(new Dimension(80,20));
        textCodigo.addKeyListener(this);
        textFilial.addKeyListener(this);
        tableRequisicoes.setDefaultRenderer(String.class,CorTableCellRenderer.novaInstancia(-1,-1,4));
        tableRequisicoes.addKeyListener(this);
        tableExames.setDefaultRenderer(String.class,CorTableCellRenderer.novaInstancia(0,-1,0,0));
        tableExames.addKeyListener(this);
        buttonBuscaRequisicao.setPreferredSize(new Dimension(20,20));
        buttonBuscaRequisicao.setMinimumSize(new Dimension(20,20));
        buttonFilial.setPreferredSize(new Dimension(20,20));
        buttonFilial.setMinimumSize(new Dimension(20,20));
        buttonBuscaRequisicao.addActionListener(this);
        buttonBuscaRequisicao.setFocusable(false);
        buttonFechar.setFocusable(false);
        subImprimirTodosExame.setText("Imprimir Todos os Exames marcados");
        subImprimirTodosRequisicao.setText("Imprimir Todas as Requisições");
        // Only the requisition model gets column sorting.
        modeloReq.setOrdenarColunas(true);
        modeloExa.setColunaEditavel("exameselecionado"); 
        Funcoes.imagemPesquisa(buttonBuscaRequisicao);
        // The filial field starts with the default filial, so getCodigoFilial returns the same
        // value whether or not the field is visible.
        textFilial.setText(Variaveis.filialPadrao);
        if (integrar){
            ScreenUtil.requisitarFoco(textFilial);
        }else{
            ScreenUtil.requisitarFoco(textCodigo);
        }
    
        ScreenUtil.addActionMap(this,
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "INFOREQUISICAO",
                new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
                        InfoRequisicao info = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
                        Registro reg = modeloReq.getRegistro(tableRequisicoes.getSelectedRow());
                        if (reg != null) {
                            info.setRequisicao(reg.getString("fil_codigo"),
                                               reg.getInt("req_codigo"));
                        }
                        info.setVisible(true);
                        // Puts back the glass pane read before the dialog was created, since that
                        // same pane was handed to InfoRequisicao.
                        Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
                    }
                });
        // Validates the filial code only on a permanent focus loss, so switching windows does not
        // trigger the lookup; on focus gain the text is selected so typing replaces it.
        textFilial.addFocusListener(new FocusAdapter(){
            @Override
            public void focusLost(FocusEvent e){
                if(!e.isTemporary()){
                    if (!(e.getSource() instanceof JButton)){
                        validaCampoFilial();
                    }
                }
            }        
            @Override
            public void focusGained(FocusEvent e){
                textFilial.selectAll();
            }
        });
    }
    /**
     * The boolean result decides, in keyReleased, whether Enter in the filial field moves focus on
     * to the requisition code.
     */
    private boolean validaCampoFilial(){
        return RecepcaoUtil.buscaDadosFilial(this,textFilial,buttonFilial,false);                
    }
    /**
     * Falls back to the default filial when the field is empty, so lookups and additions always
     * get a filial code.
     */
    private String getCodigoFilial(){
        if (!Funcoes.textoVazio(textFilial)){
            return textFilial.getText();            
        }else{
            return Variaveis.filialPadrao;            
        }
    }
    /**
     * A null result from the lookup means nothing was chosen and the field keeps its text; either
     * way focus returns to the filial field.
     */
    private void pesquisarFilial(){
        Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(),false);
        boolean retorno = false;
        if(resultado != null){
            textFilial.setText(resultado.get("fil_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textFilial);
    }
    /**
     * F2 opens the lookup that matches the field holding focus; F2 in any other listened component
     * does nothing.
     */
    public void keyPressed(KeyEvent e){
        Object o = e.getSource();
        if(e.getKeyCode() == KeyEvent.VK_F2){
            if (o == textCodigo)
                pesquisarRequisicao();
            else if (o== textFilial)
                pesquisarFilial();
        }
    }

    /**
     * Handles code entry, filial confirmation and requisition removal on key release.
     */
    public void keyReleased(KeyEvent e){
        Object o = e.getSource();
        // Because && binds tighter than ||, a released Tab in any component this listener is
        // attached to also enters this branch, not just Enter in the code field.
        if(o == textCodigo && e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\t'){
            // The requisition is added only when processarFuncaoNumeroTubo returns true. Additions
            // typed here use count 1 and report duplicates.
            if (Funcoes.processarFuncaoNumeroTubo(textFilial,(TTextField)textCodigo))
                adicionarRequisicao(getCodigoFilial(),textCodigo.getText(), true, null, null, 1);
            // The code field is cleared and refocused whether or not the addition happened, ready
            // for the next code.
            textCodigo.setText("");
            ScreenUtil.requisitarFoco(textCodigo);
        }else if(o == textFilial && e.getKeyCode() == KeyEvent.VK_ENTER){
            if(validaCampoFilial())
                ScreenUtil.requisitarFoco(textCodigo);
        }else if (e.getKeyCode() == KeyEvent.VK_DELETE){
            // Delete works on the selected requisition row from any listened component, after a
            // yes/no confirmation.
            int indice = tableRequisicoes.getSelectedRow();
            Registro reg = modeloReq.getRegistro(indice);
            if (reg != null){
                String req = reg.getString("req_codigo");
                if(Funcoes.mensagem(this,"Deseja remover a requisição " + req + " ?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
                    removerRegistroRequisicao(indice);
                    // Keeps the selection in range after removal. Example: with 3 rows, deleting
                    // index 2 leaves 2 rows, so the index becomes 1; deleting the only row gives
                    // -1 and nothing is selected.
                    indice = indice > modeloReq.getRowCount()-1 ? modeloReq.getRowCount() - 1 : indice;
                    if(indice > -1){
                        tableRequisicoes.setRowSelectionInterval(indice,indice);
                    }
                    buttonImprimirRequisicao.setEnabled(tableRequisicoes.getRowCount() > 0);
                    buttonImprimirExame.setEnabled(tableExames.getRowCount() > 0);                
                }
            }
        }
    }

    /**
     * Any exception from a branch, including those thrown by filtrar, is shown through ErrorLogger
     * rather than passed on to Swing.
     */
    public void actionPerformed(ActionEvent e){
        try{
            Object o = e.getSource();
            if(o == buttonBuscaRequisicao){
                pesquisarRequisicao();
            }else if(o == buttonFechar){
                // Hides the panel and empties its parent container.
                setVisible(false);
                if(getParent() != null)
                    getParent().removeAll();
            }else if(o == buttonFechar){
                    if(getParent() != null){
                        getParent().removeAll();
                    }
                    setVisible(false);
                
            }else if(o == buttonImprimirRequisicao){
                // Opens the popup just above the button: its y is the button's y minus the popup's
                // preferred height minus one pixel.
                menuImprimirRequisicao.show(buttonImprimirRequisicao.getParent(),
                        buttonImprimirRequisicao.getX(), buttonImprimirRequisicao.getY() - menuImprimirRequisicao.getPreferredSize().height - 1);
            }else if(o == buttonImprimirExame){
                menuImprimirExame.show(buttonImprimirExame.getParent(),
                        buttonImprimirExame.getX(), buttonImprimirExame.getY() - menuImprimirRequisicao.getPreferredSize().height - 1);
            }else if(o == itemImprimirRequisicaoTodosColeta){
                // The "all" items build an index array over every row and pass false, so only
                // exams whose exameselecionado flag is set are printed.
                imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableRequisicoes.getRowCount()),ETIQUETA_COLETA_SELECIONADA,false);
            }else if(o == itemImprimirRequisicaoTodosTriagem){
                imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableRequisicoes.getRowCount()),ETIQUETA_TRIAGEM_SELECIONADA,false);
            }else if(o == itemImprimirRequisicaoColeta){
                // Selected-row requisition printing uses the plain codes 1 and 2 and still honours
                // each exam's exameselecionado flag.
                imprimirRequisicoes(tableRequisicoes.getSelectedRows(),ETIQUETA_COLETA,false);
            }else if(o == itemImprimirRequisicaoTriagem){
                imprimirRequisicoes(tableRequisicoes.getSelectedRows(),ETIQUETA_TRIAGEM,false);
            }else if(o == itemImprimirExameTodosColeta){
                imprimirExames(ArraysUtil.getArrayIndexado(tableExames.getRowCount()), ETIQUETA_COLETA_SELECIONADA,false);
            }else if(o == itemImprimirExameTodosTriagem){
                imprimirExames(ArraysUtil.getArrayIndexado(tableExames.getRowCount()), ETIQUETA_TRIAGEM_SELECIONADA,false);
            }else if(o == itemImprimirExameColeta){
                // Printing selected exam rows passes true, so the exameselecionado flag is ignored
                // and every selected row is a candidate.
                imprimirExames(tableExames.getSelectedRows(),ETIQUETA_COLETA_SELECIONADA,true);
            }else if(o == itemImprimirExameTriagem){
                imprimirExames(tableExames.getSelectedRows(),ETIQUETA_TRIAGEM_SELECIONADA,true);
            }else if(o == buttonFiltrar){ 
                filtrar();
            }
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"FrmImpressaoColetaTriagem");
        }
    }
    /**
     * Shows the filter dialog and, when confirmed, adds each requisition it returns, using the
     * dialog's sector and exam filters to preset which exams are marked.
     */
    private void filtrar() throws InterruptedException{
        DialogoFiltroEtiquetas dialogo = DialogoFiltroEtiquetas.novaInstancia(getTopLevelAncestor());
        dialogo.setLocationRelativeTo(getTopLevelAncestor());
        dialogo.setVisible(true);
        if(dialogo.getOk()){
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            List<Registro> registros = dialogo.getRequisicoesSelecionados();
            int qtde = registros.size();
            int i = 0;
            // Cleared so the reprint question is asked at most once for the whole batch;
            // verificaEtiquetas keeps it set when count is above 1.
            mensagemVisualizada = false;
            for (Registro r : registros){
                // Skips requisitions already listed by comparing req_codigo only; the filial code
                // is not part of this check.
                if(!modeloReq.contemValor("req_codigo",r.getString("req_codigo"))){
                    // Passing the batch size as count makes verificaEtiquetas return the generic
                    // batch question instead of a per-requisition one.
                    adicionarRequisicao(r.getString("fil_codigo"),r.getString("req_codigo"), false,dialogo.getFiltroSetor(),dialogo.getFiltroExame(),qtde);
                    tableRequisicoes.revalidate();
                }
            }
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }     
    }
    /**
     * Keeps the exam table and print buttons in step with the current selection in either table.
     */
    public void valueChanged(ListSelectionEvent e){
        Object o = e.getSource();
        ModeloResultSet mrs;
        Registro reg;
        if(o == tableRequisicoes.getSelectionModel()){
            carregarModeloExames(tableRequisicoes.getSelectedRow());
            // The exam print button is enabled from the exam selection as it stands before the
            // exam model is swapped below.
            buttonImprimirRequisicao.setEnabled(tableRequisicoes.getSelectedRowCount() > 0);
            buttonImprimirExame.setEnabled(tableExames.getSelectedRowCount() > 0);
            // Shows the selected requisition's own exam model and selects its first row, which
            // fires this listener again for the exam table.
            if((reg = modeloReq.getRegistro(tableRequisicoes.getSelectedRow())) != null &&
               (mrs = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null){
                tableExames.setModel(mrs);
                if(mrs.getRowCount() > 0)
                    tableExames.setRowSelectionInterval(0,0);
            }
            atualizarTextoBotaoImprimir(tableRequisicoes);
        }else if(o == tableExames.getSelectionModel()){
            carregarModeloExames(tableRequisicoes.getSelectedRow());
            // On an exam selection change both print buttons follow the number of selected exam
            // rows.
            buttonImprimirRequisicao.setEnabled(tableExames.getSelectedRowCount() > 0);
            buttonImprimirExame.setEnabled(tableExames.getSelectedRowCount() > 0);
            ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
            atualizarTextoBotaoImprimir(tableExames);
        }
        // Reapplied on every call because JTable.setModel rebuilds the columns by default, which
        // drops the widths set at construction.
        modeloExa.setTamanhoColunas(tableExames, 55, 0, 40, 90, 28);
        
    }
    
    /**
     * Makes the submenu caption plural when more than one row is selected in the given table.
     */
    private void atualizarTextoBotaoImprimir(JTable table){
        if(table == tableRequisicoes)
            subImprimirRequisicao.setText(table.getSelectedRowCount() > 1 ? "Imprimir Requisições" : "Imprimir Requisição");
        else if(table == tableExames)
            subImprimirExame.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames Selecionados" : "Imprimir Exame Selecionado");
    }
    
    public static long getModuloAcesso(){ 
        return 300300200L; 
    }
    /**
     * Returns the requisitions, among the given row indices, that have at least one exam with the
     * triage label printed. When none match, the result is null, not an empty list.
     */
    private List<Registro> getRequisicoesJaTriadas(int[] indices){
        List<Registro> list = null;
        for (int i : indices){
            Registro reg = modeloReq.getRegistro(i);
            ModeloResultSet modExa;
            if(reg != null &&  (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null){
                boolean triado = false;
                // The loop stops at the first exam with the flag set.
                for (int j = 0; !triado && j < modExa.getRowCount(); j++){
                    Registro r = modExa.getRegistro(j);
                    triado = r != null && r.getBoolean(ETQTRIAGEM_IMPRESSA);
                }
                if(triado){
                    if(list == null){
                        list = new ArrayList();
                    }
                    list.add(reg);
                }
            }
        }
        return list;
    }
    /**
     * Same scan as getRequisicoesJaTriadas but on the collection flag; it also returns null when
     * no requisition matches.
     */
    private List<Registro> getRequisicoesJaColetadas(int[] indices){
        List<Registro> list = null;
        for (int i : indices){
            Registro reg = modeloReq.getRegistro(i);
            ModeloResultSet modExa;
            if(reg != null &&  (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null){
                boolean coletado = false;
                for (int j = 0; !coletado && j < modExa.getRowCount(); j++){
                    Registro r = modExa.getRegistro(j);
                    coletado = r != null && r.getBoolean(ETQCOLETA_IMPRESSA);
                }
                if(coletado){
                    if(list == null){
                        list = new ArrayList();
                    }
                    list.add(reg);
                }
            }
        }
        return list;
    }
    
    /**
     * Prints one label job per requisition row in indices. For each one it collects exam codes and
     * matching material codes from that requisition's stored exam model, then calls the printer
     * with type 2 for triage codes and 1 otherwise.
     */
    private void imprimirRequisicoes(int[] indices, int etiqueta, boolean isImpressaoSelecionada){
        Statement st;
        String chaveImp = "campoImprimir";
        st = Conexao.getStatement();
        try{
            ArrayList<String> exames = new ArrayList<String>();
            ArrayList<Integer> materiais = new ArrayList<Integer>();
            // The two lists are reused and cleared for every requisition, so each print call gets
            // only that requisition's exams.
            for(Registro reg : modeloReq.getRegistros(indices)){
                exames.clear();
                materiais.clear();
                ModeloResultSet modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES);
                // A requisition with no stored exam model is skipped, and with no exams collected
                // no print is made for it.
                if(contemValor(modExa)){
                    for (Registro regExa : modExa.getRegistros()){
                        // podeImprimir is evaluated on the requisition record, whose REIMPRIMIR
                        // flag applies to all its exams. An exam is added when the duplicate check
                        // passes and it is marked or selection printing was requested.
                        if(podeImprimir(etiqueta,reg) && adicionaExameMaterial(exames,materiais,regExa) &&
                           (isExameSelecionado(regExa) || isImpressaoSelecionada)){
                            exames.add(regExa.getString("exa_codigo"));
                            materiais.add(new Integer(regExa.getInt("mco_codigo")));
                        }
                    }                
                }
                if(contemExames(exames)){
                    // Unboxes the material list into the int array that the printer expects,
                    // keeping the same order as the exam list.
                    int[] mat = new int[materiais.size()];
                    int pos = 0;
                    for (int i : materiais){
                        mat[pos++] = i;
                    }
                    // Codes 2 and 4 both print as type 2 and codes 1 and 3 as type 1, so the
                    // printer never receives 3 or 4 from this method.
                    if(isEtiquetaTriagem(etiqueta)){
                        ImprimirEtiquetasColetaTriagem.imprimir(reg.getString("fil_codigo"),
                                                                reg.getString("req_codigo"),
                                                                exames.toArray(new String[exames.size()]),
                                                                mat,
                                                                true,Variaveis.login,2,false);
                    }else{
                        ImprimirEtiquetasColetaTriagem.imprimir(reg.getString("fil_codigo"),
                                                               reg.getString("req_codigo"),
                                                               exames.toArray(new String[exames.size()]),
                                                               mat,
                                                               true,Variaveis.login,1,false);
                    }
                    // Called after each requisition's print, so requisitions printed before a
                    // later failure keep their archived state.
                    Conexao.arquivaSQL();
                }
            }
        }catch(Exception e){
            // On failure the pending SQL is cancelled through anularSQL and the error is shown;
            // the remaining requisitions in indices are not processed.
            anularSQL();
            ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"FrmImpressaoColetaTriagem");	                
        }
    }
    /**
     * Returns false only when the exam code is already in exames and the material code is already
     * in materiais, each checked on its own list. Example: with exames [10] and materiais [2], the
     * pair 10/3 passes while 10/2 is rejected.
     */
    private boolean adicionaExameMaterial(ArrayList<String> exames,ArrayList<Integer> materiais, Registro regExa){
        return (!exames.contains(regExa.getString("exa_codigo")) || (!materiais.contains(new Integer(regExa.getInt("mco_codigo")))));
    }
    /**
     * Copies the list into an int array in the same order; a null element would fail on unboxing.
     */
    private int[] getInteiros(ArrayList<Integer> lista){
        int[] ints = new int[lista.size()];
        for (int i = 0; i < lista.size(); i++){
            ints[i] = lista.get(i);
        }
        return ints;
    }
    /**
     * Prints labels for exam rows of the selected requisition. Exams are taken from the model
     * currently shown in the exam table, and the label code is passed to the printer as given.
     */
    private void imprimirExames(int[] indices, int etiqueta, boolean isImpressaoSelecionada){
        Statement st;
        st = Conexao.getStatement();
        String chaveImp = "campoImprimir";
        // The requisition comes from the current selection, not from indices; with no record found
        // nothing is printed.
        Registro regReq = modeloReq.getRegistro(tableRequisicoes.getSelectedRow());
        if(contemValor(regReq)){
            try{
                ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
                ArrayList<String> exames = new ArrayList<String>();
                ArrayList<Integer> materiais = new ArrayList<Integer>();
                // Here indices refer to rows of the exam table model. Unlike imprimirRequisicoes,
                // repeated exam/material pairs are not filtered out.
                for(Registro reg : modExa.getRegistros(indices)){
                    if(podeImprimir(etiqueta,reg) && (isExameSelecionado(reg) || isImpressaoSelecionada)){
                        exames.add(reg.getString("exa_codigo"));
                        materiais.add(reg.getInt("mco_codigo"));
                    }                                           
                }
                //Inserido a lista em um array de inteiros.
                int[] mat = new int[materiais.size()];
                int pos = 0;
                for (int i : materiais){
                    mat[pos++] = i;
                }
                if(contemExames(exames)){
                    // Callers pass 3 or 4, and that value goes to the printer unchanged.
                    ImprimirEtiquetasColetaTriagem.imprimir(regReq.getString("fil_codigo"),
                                                            regReq.getString("req_codigo"),
                                                            exames.toArray(new String[exames.size()]),
                                                            mat,
                                                            true,Variaveis.login,etiqueta,false);                
                    Conexao.arquivaSQL();
                }
            }catch(Exception e){
                // Tries to cancel the pending SQL first, showing any failure of that, and then
                // shows the print error.
                try{
                    Conexao.anulaSQL();
                }catch(Exception ex){
                    ErrorLogger.mostraMensagem(this,ex.getMessage(),e.getStackTrace(),"FrmImpressaoColetaTriagem");	                                            
                }
                ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"FrmImpressaoColetaTriagem");	            
            }
        }
    }
    /**
     * True when at least one exam code was collected; both printing methods skip the print call
     * otherwise.
     */
    private boolean contemExames(ArrayList<String> exames){
        return exames.size() > 0;
    }
    /**
     * Reads the per-exam checkbox column, which starts true from the query and may be reset by the
     * filters in verificaEtiquetas.
     */
    private boolean isExameSelecionado(Registro reg){
        return reg.getBoolean("exameselecionado");
    }
    /**
     * Returns true when either helper below returns false or the record has REIMPRIMIR set; it
     * works on whatever record is passed, a requisition in imprimirRequisicoes and an exam in
     * imprimirExames.
     */
    private boolean podeImprimir(int etiqueta, Registro reg){
        return (!etiquetaTriagemJaImpressa(etiqueta,reg) || (!etiquetaColetaJaImpressa(etiqueta,reg))) || reg.getBoolean(REIMPRIMIR);
    }
    /**
     * Returns true when a triage code is requested and the record's triage flag is false.
     */
    private boolean etiquetaTriagemJaImpressa(int etiqueta,Registro reg){
        return isEtiquetaTriagem(etiqueta) && (!reg.getBoolean(ETQTRIAGEM_IMPRESSA));
        //Se for triagem && se nao a triagem foi impressa
    }
    /**
     * Returns true when a collection code is requested and the record's collection flag is false.
     */
    private boolean etiquetaColetaJaImpressa(int etiqueta,Registro reg){
        return isEtiquetaColeta(etiqueta) && (!reg.getBoolean(ETQCOLETA_IMPRESSA));
        //Se for coleta && se nao a coleta foi impressa
    }
    private boolean isEtiquetaTriagem(int etiqueta){
        return (etiqueta == ETIQUETA_TRIAGEM || etiqueta == ETIQUETA_TRIAGEM_SELECIONADA);                
    }
    private boolean isEtiquetaColeta(int etiqueta){
        return (etiqueta == ETIQUETA_COLETA || etiqueta == ETIQUETA_COLETA_SELECIONADA);
    }
    /**
     * Plain null check, used on exam models and requisition records.
     */
    private boolean contemValor(Object obj){
        return obj != null;
    }
    /**
     * Opens the requisition lookup for the current filial; a chosen code is added with duplicate
     * reporting on and count 1. A cancelled lookup adds nothing.
     */
    private void pesquisarRequisicao(){
        Hashtable res = Pesquisas.requisicao(getTopLevelAncestor(),getCodigoFilial(),false,false,false);
        if(res != null){
            adicionarRequisicao(getCodigoFilial(), res.get("req_codigo").toString(), true, null, null,1);
        }
        ScreenUtil.requisitarFoco(textCodigo);   
    }
    private void carregarModeloExames(int linha){
        if(linha >= 0 && linha < modeloReq.getRowCount()){
            Registro reg = modeloReq.getRegistro(linha);
        }
    }
    /**
     * Entry point for every addition. It accepts only an optional minus sign followed by digits,
     * rejects requisitions already listed, and otherwise runs verificaRequisicao.
     */
    private void adicionarRequisicao(String codigoFilial, String codigoRequisicao, boolean emiteMsgDuplicacao, String[] filtroSetor, String[] filtroExame, int count){
        Registro reg;
        // A null or non-numeric code is ignored silently, with no message.
        if(codigoRequisicao != null && codigoRequisicao.matches("\\-?\\d+")){
            if (requisicaoJaAdicionada(codigoFilial,codigoRequisicao)){
                if (emiteMsgDuplicacao){
                    Funcoes.mensagem(this, "A requisição \"" + codigoRequisicao + "\" já foi adicionada.", Funcoes.MENSAGEM_ERRO);
                }
            }else if((reg = verificaRequisicao(codigoFilial, codigoRequisicao,filtroSetor,filtroExame,count)) != null && modeloReq.getRowCount() > 0){
                tableRequisicoes.setRowSelectionInterval(tableRequisicoes.getRowCount()-1,tableRequisicoes.getRowCount()-1);
            }                
        }
    }
    /**
     * Consulta banco de dados para saber se algum exame e/ou requisição ainda não foi impresso a etiqueta de coleta ou triagem
     */
    private String verificaEtiquetas(String codigoFilial, String codigoRequisicao, Registro reg, String[] filtroSetor, String[] filtroExame, int count){
        // Loads a requisition's exams, builds its exam model and appends the requisition to
        // modeloReq, then returns the reprint question or null. The row is appended only when the
        // query returns at least one exam.
        Statement st = Conexao.getStatement();
        String SQL = "", EtiquetaTriagemImpressa = "", EtiquetaColetaImpressa = "";
        // With no statement the query is skipped; both label strings stay empty and null is
        // returned.
        if((st != null) && (modeloReq != null)){
            ResultSet res;
            PreparedStatement ps = null;
            try{
                StringBuilder bui = new StringBuilder("select i.fil_codigo, i.req_codigo, i.exa_codigo, i.mco_codigo, ");
                bui.append(" b.pac_nome, c.exa_descricao, d.mco_abreviatura, a.con_codigo, ");
                // The label dates are selected under the key names so they can be read back and
                // turned into printed/not printed booleans.
                bui.append(" i.exr_dataetqcoleta as ").append(ETQCOLETA_IMPRESSA).append(", ");
                bui.append(" i.exr_dataetqtriagem as ").append(ETQTRIAGEM_IMPRESSA).append(", ");
                bui.append(" i.exr_situacao, CASE WHEN i.exr_intervaloJejum is null then TO_CHAR(i.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(i.exr_intervaloJejum,'HH24:MI:SS') end as tempoJejum, i.exr_dataetqtriagem, ");
                // PostgreSQL aggregates: each row carries the comma-separated sector codes of its
                // exam from examesetor, and the exam code repeated once per sector row.
                bui.append(" true as exameselecionado, array_to_string(array_agg(exas.set_codigo), ',') as setores, ");
                bui.append(" true as exameselecionado, array_to_string(array_agg(c.exa_codigo), ',') as exames ");
                bui.append(" from examerequisicao i ");
                bui.append(" left join requisicao a on i.fil_codigo = a.fil_codigo and i.req_codigo = a.req_codigo");
                bui.append(" left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo");                
                bui.append(" left join exames c on i.fil_codigo = c.fil_codigo and i.exa_codigo = c.exa_codigo");
                bui.append(" left join materialcoleta d on i.fil_codigo = d.fil_codigo and i.mco_codigo = d.mco_codigo");
                bui.append(" left join examesetor exas on i.fil_codigo = exas.fil_codigo and i.exa_codigo = exas.exa_codigo ");
                bui.append(" where i.fil_codigo = ? "); 
                bui.append(" and i.req_codigo = ? ");
                // Exams marked excluded and requisitions marked excluded are left out; the
                // inner-style condition on a.req_excluida also drops rows with no matching
                // requisition.
                bui.append(" and i.exr_excluido = false and a.req_excluida = false ");
                // Grouping by every non-aggregated column gives one row per exam/material per
                // distinct label dates and situation, which the array_agg columns summarise.
                bui.append(" group by i.fil_codigo, i.req_codigo, i.exa_codigo, i.mco_codigo, b.pac_nome, c.exa_descricao, d.mco_abreviatura, ");
                bui.append("          a.con_codigo, i.exr_dataetqcoleta, i.exr_dataetqtriagem, i.exr_situacao, i.exr_dataetqtriagem, CASE WHEN i.exr_intervaloJejum is null then TO_CHAR(i.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(i.exr_intervaloJejum,'HH24:MI:SS') end ");
                bui.append(" order by i.exa_codigo ");
                SQL = bui.toString();
                // A scrollable result set is requested because the loop starts with res.first().
                ps = st.getConnection().prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // A filial or requisition code that is not a number throws NumberFormatException
                // here; the catch below shows it together with the SQL text.
                ps.setLong(1, Long.parseLong(codigoFilial.trim()));
                ps.setLong(2, Long.parseLong(codigoRequisicao.trim()));
                res = ps.executeQuery();
               // With no rows, no exam model is built and no requisition row is added.
               if(res.first()){
                   ArrayList listExa = new ArrayList(); 

                   // Each requisition gets its own empty copy of the template model, so clearing
                   // or editing one requisition's exams does not touch another's.
                   ModeloResultSet modExa = (ModeloResultSet)modeloExa.clone();
                   modExa.limpar();
                   do{
                       // Key "exam/material" drops repeated pairs, so the first row seen for a
                       // pair wins.
                       Object obj = res.getString("exa_codigo") + "/" + res.getString("mco_codigo");
                       if(!listExa.contains(obj)){
                            Registro tmp = new Registro();
                            tmp.setValor("exa_codigo",res.getString("exa_codigo"));
                            tmp.setValor("mco_codigo",res.getObject("mco_codigo"));
                            tmp.setValor("mco_abreviatura",res.getString("mco_abreviatura"));
                            tmp.setValor("exa_descricao",res.getString("exa_descricao"));
                            tmp.setValor("exr_situacao",Tipos.tipoSituacaoExame(res.getString("exr_situacao")));
                            tmp.setValor("req_codigo",res.getString("req_codigo"));
                            tmp.setValor("con_codigo",res.getString("con_codigo"));
                            // Label dates become booleans: a non-null date means that label was
                            // already printed.
                            tmp.setValor(ETQCOLETA_IMPRESSA,res.getObject(ETQCOLETA_IMPRESSA) != null);
                            tmp.setValor(ETQTRIAGEM_IMPRESSA,res.getObject(ETQTRIAGEM_IMPRESSA) != null);
                            // Every exam starts marked, since the query returns true for this
                            // column.
                            tmp.setValor("exameselecionado",res.getBoolean("exameselecionado"));

                            // With a sector filter, an exam is marked only if one of its sectors
                            // is in the filter. Example: setores "1,2" and filter {"2"} marks it;
                            // filter {"3"} unmarks it.
                            if(filtroSetor != null && filtroSetor.length > 0){
                                StringTokenizer token = new StringTokenizer(res.getString("setores"),",",false);
                                int setoresEncontrados = 0;
                                while(token.hasMoreTokens()){
                                    if(ArraysUtil.contem(filtroSetor, token.nextToken())){
                                        setoresEncontrados++;
                                    }
                                }
                                tmp.setValor("exameselecionado", setoresEncontrados > 0);
                            }
                            // With an exam filter, the mark depends only on whether the exam's
                            // code is in the filter, overwriting any result from the sector filter
                            // just above.
                            if (filtroExame != null && filtroExame.length > 0){
                                StringTokenizer token = new StringTokenizer(res.getString("exames"),",",false);
                                int examesEncontrados = 0;
                                while (token.hasMoreTokens()){
                                    if(ArraysUtil.contem(filtroExame, token.nextToken())){
                                        examesEncontrados++;
                                    }
                                }
                                tmp.setValor("exameselecionado", examesEncontrados > 0);
                            }
                            // Each string is set on the first exam that has that label printed and
                            // then kept, so it records whether any exam of the requisition has it.
                            if(EtiquetaColetaImpressa.length() == 0 && res.getObject(ETQCOLETA_IMPRESSA) != null)
                                EtiquetaColetaImpressa = "coleta";
                            if(EtiquetaTriagemImpressa.length() == 0 && res.getObject(ETQTRIAGEM_IMPRESSA) != null)
                                EtiquetaTriagemImpressa = "triagem";
                            
                            modExa.addRegistro(tmp);
                            modExa.fireTableDataChanged();
                            listExa.add(obj);                           
                        }
                    }while(res.next());
                    // The exam model is stored in the requisition record before the record is
                    // appended to the requisition table model.
                    reg.setValor(MODELO_EXAMES,modExa);                
                    modeloReq.addRegistro(reg);
                    modeloReq.fireTableDataChanged();    
                }
                
            }catch(Exception e){
                // On failure the shared statement is closed and the error is shown with the SQL;
                // the strings built so far still decide the return value.
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),"FrmImpressaoColetaTriagem");
            }finally{
                // The prepared statement is closed on every path, and a failure while closing is
                // ignored.
                if(ps != null){
                    try{
                        ps.close();
                    }catch(Exception ex){
                    }
                }
            }
        }
        // Both label kinds are printed on some exam: the per-requisition question is returned.
        // With count <= 1 the question flag is cleared so a single addition always asks.
        if((EtiquetaColetaImpressa.length() > 1) && (EtiquetaTriagemImpressa.length() > 1)){
            // In a batch (count above 1) the flag is left as it is, so the question from the first
            // requisition covers the rest.
            if (count <= 1){
                mensagemVisualizada = false;
            }
            return "A Requisição ".concat(codigoRequisicao).concat(" já possui etiquetas de ").concat(EtiquetaColetaImpressa).concat(" e ").concat(EtiquetaTriagemImpressa).concat(" impressa. Deseja reimprimir?");
        }else if((EtiquetaColetaImpressa.length() == 0) && (EtiquetaTriagemImpressa.length() == 0)) {
            //significa que passou por aqui porem a etiqueta nao foi impressa ainda
            return null;            
        }else{
            // Only one label kind is printed somewhere: a batch gets one generic question, while a
            // single addition gets the per-requisition wording and a cleared flag.
            if (count > 1){
                return "Existem requisições selecionadas que as etiquetas de Coleta/Triagem já foram impressas. Deseja imprimir mesmo assim ?";
            }else{
                mensagemVisualizada = false;
                return "A Requisição ".concat(codigoRequisicao).concat(" já possui etiquetas de ").concat(EtiquetaColetaImpressa).concat(" e ").concat(EtiquetaTriagemImpressa).concat(" impressa. Deseja reimprimir?");
            }
        }
    }
    /**
     * Checks whether a requisition with the same filial and requisition code texts is already in
     * the table.
     */
    private boolean requisicaoJaAdicionada(String codigoFilial, String codigoRequisicao){
        List <Registro> registros = modeloReq.getRegistros();
        int filial = -1,requisicao=-1;
        if (Funcoes.isNumeric(codigoFilial))
            filial = Integer.parseInt(codigoFilial);
        if (Funcoes.isNumeric(codigoRequisicao))
            requisicao = Integer.parseInt(codigoRequisicao);
        for(Registro r :registros){
            // Compares with String.equals, so the stored text must match the typed one exactly;
            // "01" and "1" count as different.
            if ( ( r.getString("fil_codigo").equals(codigoFilial)   ) &&
                  (r.getString("req_codigo").equals(codigoRequisicao)) ){
                return true;
            }
        }
        return false;
        
    }
    /**
     * Confirms the requisition exists, loads it and its exams, and applies the reprint answer. It
     * returns the loaded record, or null when the code is not numeric or the requisition does not
     * exist.
     */
    private Registro verificaRequisicao(String codigoFilial, String codigoRequisicao, String[] filtroSetor, String[] filtroExame, int count){
        Registro reg = null;
        String jaTemImpresso;
        if(codigoRequisicao.matches("\\-?\\d+")){
            // A missing requisition only shows an error message, and null is returned.
            SituacaoRequisicao sit = new SituacaoRequisicao(codigoFilial,codigoRequisicao);
            if(!sit.existe()){
                Funcoes.mensagem(this, "A requisição \"" + codigoRequisicao + "\" não existe.", Funcoes.MENSAGEM_ERRO);
            }else{
                reg = ImpressaoResultados.getRequisicao(codigoFilial,codigoRequisicao);
                // verificaEtiquetas has already appended the requisition row when it returns a
                // question, because a question needs at least one exam row.
                if((jaTemImpresso = verificaEtiquetas(codigoFilial, codigoRequisicao, reg,filtroSetor,filtroExame,count)) != null){
                    // A pergunta de reimpressão é feita uma única vez; a resposta vale para as demais
                    if(!mensagemVisualizada){
                        mensagemVisualizada = true;
                        // ok is stored in a field, so while mensagemVisualizada stays true later
                        // requisitions reuse this answer without a new dialog.
                        ok = Funcoes.mensagem(this, jaTemImpresso, Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION;
                    }
                    // A yes answer sets REIMPRIMIR on the record that verificaEtiquetas appended,
                    // which podeImprimir then reads.
                    if (ok){
                        reg.setValor(REIMPRIMIR,ok);
                    }else{
                        // A no answer removes the last table row, which is the requisition just
                        // appended, then reselects a valid row and refreshes the print buttons as
                        // the Delete key does.
                        int indice = tableRequisicoes.getRowCount() - 1;
                        removerRegistroRequisicao(indice);
                        indice = indice > modeloReq.getRowCount()-1 ? modeloReq.getRowCount() - 1 : indice;
                        if(indice > -1){
                            tableRequisicoes.setRowSelectionInterval(indice,indice);
                        }
                        buttonImprimirRequisicao.setEnabled(tableRequisicoes.getRowCount() > 0);
                        buttonImprimirExame.setEnabled(tableExames.getRowCount() > 0);                                    
                    }
                }else{
                    // With no question the requisition is loaded again and the returned record
                    // gets REIMPRIMIR false.
                    reg = ImpressaoResultados.getRequisicao(codigoFilial,codigoRequisicao);
                    reg.setValor(REIMPRIMIR,false);
                }
            }
        }
        return reg;
    }
      
    /**
     * Clears the requisition's own exam model before removing its row; an index with no record
     * does nothing.
     */
    private void removerRegistroRequisicao(int indice){
        Registro reg = modeloReq.getRegistro(indice);
        if(reg != null){
            ModeloResultSet exa = (ModeloResultSet)reg.getValor(MODELO_EXAMES);
            if(exa != null){
                exa.limpar();
            }
            modeloReq.removerRegistro(indice);
            modeloReq.fireTableDataChanged();
        }
    }
    /**
     * Cancels the pending SQL and shows any failure of the cancel itself, so callers do not need
     * their own try block.
     */
    private void anularSQL(){
        try{
            Conexao.anulaSQL();
        }catch(Exception e){
            ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"FrmImpressaoColetaTriagem");
        }
    }

    /**
     * Required by KeyListener; typed keys are not handled, since all key work happens in
     * keyPressed and keyReleased.
     */
    public void keyTyped(KeyEvent e) {
	}
}
