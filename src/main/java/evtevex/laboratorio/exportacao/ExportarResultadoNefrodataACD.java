/*
 * Swing panel that selects laboratory requisitions and exports their exam results to a
 * pipe-delimited text file. Requisitions are narrowed by the current filial, a date range and
 * optional collection, agreement, destination and exam filters. Consultar builds the requisition
 * query in getSelectRequisicao and loads each requisition's exams with pegaExamesRequisicao. It
 * attaches to every exam its stored result from getXmlResultado and its relationship definition
 * from ExameUtil, then fills both the requisicoes list and the left table. Selecting a row shows
 * that requisition's exams on the right, and Exportar walks requisicoes and the table rows side by
 * side by index, writing one 01 header line plus 02 field lines per requisition before removing
 * the exported rows from both. Filters and the divider position are saved to user parameters after
 * each query and read back when the screen is built.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as its own listener for every button and for requisition selection. The row index in
 * modeloRequisicoes must match the index of the same requisition in requisicoes, and every path
 * that clears or removes entries changes both together.
 */
public class ExportarResultadoNefrodataACD extends JPanel implements ActionListener, ListSelectionListener {
    
    /**
     * Module access code returned by getModuloAcesso, parsed once from its string form when the
     * class loads.
     */
    private static final long ACESSO=Long.parseLong("0910000101");  

    /**
     * Index of the third value in each requisition line, where consultarRequisicoes stores that
     * requisition's filtered exam list. The model declares only two column headers, and
     * valueChanged and exportar read the list back with this index.
     */
    private final int COLUNA_EXAMES=2;
    
    /**
     * Filter widgets built in montaTela, each looking up a table restricted to the current filial.
     * When checked, their selected codes from column 0 become OR-groups in the SQL.
     */
    private CheckItemFiltro itemColeta;
    private CheckItemFiltro itemConvenio;
    private CheckItemFiltro itemDestino;
    private CheckItemFiltro itemExame;    
    
    /**
     * When checked, consultarRequisicoes keeps only exams whose relationship xml is non-empty, and
     * requisitions left with no exams are then dropped.
     */
    private JCheckBox itemRelacionamento;    
        
    /**
     * Dates are typed as day/month/year. getSelectRequisicao applies a bound only when
     * Funcoes.verificaData accepts the text, so a blank field leaves that side of the range open.
     */
    private TTextField textDataIni=new TTextField(0,TTextField.DATA);
    private TTextField textDataFin=new TTextField(0,TTextField.DATA);

    private JLabel labelDataIni=new JLabel("Data Inicial:");
    private JLabel labelDataFin=new JLabel("Data Final:"); 
    
    /**
     * Small buttons that open the date picker for the field beside them. F2 in either date field
     * triggers them through doClick.
     */
    private JButton buttonDataIni=ComponenteFactory.novoJButton(this,null,new Dimension(20,20),true);
    private JButton buttonDataFin=ComponenteFactory.novoJButton(this,null,new Dimension(20,20),true);        
    
    private JButton buttonConsultar=ComponenteFactory.novoJButton("Consultar",'C',this,null,null);
    private JButton buttonNovo=ComponenteFactory.novoJButton("Novo",'N',this,null,null);
    private JButton buttonExportar=ComponenteFactory.novoJButton("Exportar",'E',this,null,null);
    private JButton buttonFechar=ComponenteFactory.novoJButton("Fechar",'F',this,null,null);    

    private JPanel panelRequisicoes=new JPanel(new BorderLayout());
    private JPanel panelExames=new JPanel(new BorderLayout());
    
    private JSplitPane splitCentral=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,panelRequisicoes,panelExames);
    
    /**
     * Each line holds the requisition code, the patient name and, as a third value, the list of
     * exams kept for that requisition.
     */
    private ModeloGridTable modeloRequisicoes=new ModeloGridTable(new String[]{"Requisição","Paciente"});
    /**
     * Holds per-row colours for tableExames. It is reset with limpar whenever the exam table is
     * refilled or cleared, so row indexes from a previous requisition do not carry over.
     */
    private CorTableCellRenderer renderer=new CorTableCellRenderer();
    private JTable tableRequisicoes=ComponenteFactory.novoJTable(modeloRequisicoes,this,new int[]{70,0});
    private JScrollPane scrollRequisicoes=new JScrollPane(tableRequisicoes);
    
    private ModeloGridTable modeloExames=new ModeloGridTable(new String[]{"Cód.","Mat.","Exame","Sit."});
    private JTable tableExames=ComponenteFactory.novoJTable(modeloExames,null,new int[]{50,30,0,20});
    private JScrollPane scrollExames=new JScrollPane(tableExames);    
    
    /**
     * Default split position in pixels; carregarParametros replaces it with the saved value when
     * one exists.
     */
    private int posicaoDivisor=350;
    
    /**
     * Keys under which ParametrosUsuarios stores this screen's settings. ULTIMO_FILTRO holds the
     * nested filter tags written by gravarParametros and read by carregarParametros.
     */
    private static final String EXIBIR_EXAMES="ExportarResultadoNefrodata.exibirExames";
    private static final String POSICAO_DIVISOR="ExportarResultadoNefrodata.posicaoDivisor";
    private static final String ULTIMO_FILTRO="ExportarResultadoNefrodata.ultimoFiltro";
    
    /**
     * Requisition rows from the query, in the same order as modeloRequisicoes. exportar reads
     * patient and requisition data from here and the exam list from the table row at the same
     * index, so both must be added and removed together.
     */
    private ArrayList<Registro> requisicoes=new ArrayList<Registro>();
        
    public ExportarResultadoNefrodataACD() {
        montaTela();
        
        // The Delete key acts only when a row is selected, and excluirRequisicao still asks for
        // confirmation before removing it.
        tableRequisicoes.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow()>-1) {
                    excluirRequisicao();
                }
            }
        });        
    }
    
    /**
     * Lays out a two-row GridBag filter block (coleta, destino and start date; convênio, exame and
     * end date), with the relationship checkbox and Consultar on a third row. The requisition and
     * exam split pane goes in the centre, and Novo, Exportar and Fechar go at the bottom. The
     * method ends with carregarParametros, so saved filters are applied only after every widget
     * exists.
     */
    private void montaTela() {
        
        setLayout(new BorderLayout());                
        
        Funcoes.criaBarraDescricao(this,"Exportar Nefrodata-ACD","Exportação de resultados em arquivos para o sistema Nefrodata-ACD","integracao/export_result_nefrodata.jpg");
        
        Dimension dimensionFiltro=new Dimension(180,20);
        Dimension dimensionText=new Dimension(90,20);
        Dimension dimensionButton=new Dimension(20,20);
        
        JPanel panelAux=new JPanel();
        panelAux.setLayout(new BorderLayout());
        add(panelAux,BorderLayout.CENTER);        
                
        JPanel panel=new JPanel();            
        panelAux.add(panel,BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
        panel.setLayout(new GridBagLayout());
        
        // The last argument limits each filter's lookup to the current filial, matching the
        // fil_codigo condition used by the queries below.
        itemColeta=new CheckItemFiltro("Coleta","Filtrar","Filtrando coletas","fil_codigo = " + Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo","col_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
        itemColeta.setColunaHint(1);
        itemColeta.setPreferredSize(dimensionFiltro);
        itemColeta.setMinimumSize(dimensionFiltro);
        
        itemConvenio=new CheckItemFiltro("Convênio","Filtrar","Filtrando convênios","fil_codigo = "+Variaveis.filialPadrao);
        itemConvenio.setDados("convenios",new String[]{"con_codigo","con_fantasia"},new String[]{"Código","Fantasia"},new int[]{70,0});
        itemConvenio.setColunaHint(1);
        itemConvenio.setPreferredSize(dimensionFiltro);
        itemConvenio.setMinimumSize(dimensionFiltro);
        
        itemRelacionamento=ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento",this);
        
        itemExame=new CheckItemFiltro("Exame","Filtrar","Filtrando exames","fil_codigo = " + Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo","exa_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
        itemExame.setColunaHint(1);
        itemExame.setPreferredSize(dimensionFiltro);
        itemExame.setMinimumSize(dimensionFiltro);
                
        itemDestino=new CheckItemFiltro("Destino","Filtrar","Filtrando destinos","fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo","des_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
        itemDestino.setColunaHint(1);
        itemDestino.setPreferredSize(dimensionFiltro);
        itemDestino.setMinimumSize(dimensionFiltro);
        
        // Columns after the first get a 20-pixel left gap that separates the second filter column
        // and the date labels. The date fields and their buttons go back to no gap so they sit
        // right against their label.
        Insets insetsNormal=new Insets(0,0,0,0);
        Insets insetsEsquerda=new Insets(0,20,0,0);
        
        GridBagConstraints cons=new GridBagConstraints();        
                
        cons.anchor=GridBagConstraints.WEST;
        cons.fill=GridBagConstraints.NONE;
        cons.gridheight=1;
        cons.gridwidth=1;
        cons.gridx=0;
        cons.gridy=0;
        cons.insets=insetsNormal;
        cons.weightx=0D;
        cons.weighty=0D;
        panel.add(itemColeta,cons);        
        
        cons.gridx++;
        cons.insets=insetsEsquerda;
        panel.add(itemDestino,cons);
        
        cons.gridx++;
        panel.add(labelDataIni,cons);   
        
        cons.gridx++;
        cons.insets=insetsNormal;
        textDataIni.setPreferredSize(dimensionText);
        textDataIni.setMinimumSize(dimensionText);
        panel.add(textDataIni,cons);
        
        cons.gridx++;
        buttonDataIni.setPreferredSize(dimensionButton);
        buttonDataIni.setMinimumSize(dimensionButton);                
        panel.add(buttonDataIni,cons);
        
        cons.gridy++;
        
        cons.gridx=0;
        panel.add(itemConvenio,cons);
        
        cons.gridx++;
        cons.insets=insetsEsquerda;
        panel.add(itemExame,cons);
                
        cons.gridx++;
        panel.add(labelDataFin,cons);
        
        cons.gridx++;
        cons.insets=insetsNormal;
        textDataFin.setPreferredSize(dimensionText);
        textDataFin.setMinimumSize(dimensionText);
        panel.add(textDataFin,cons);
        
        cons.gridx++;
        buttonDataFin.setPreferredSize(dimensionButton);
        buttonDataFin.setMinimumSize(dimensionButton);                
        panel.add(buttonDataFin,cons);       
        
        // Third row: the checkbox spans the two filter columns. Consultar starts at column 3 with
        // weightx 1 and an EAST anchor, so it takes the spare width and sits at the right edge.
        cons.gridy++;
        cons.gridx=0;
        cons.gridwidth=2;
        cons.fill=GridBagConstraints.HORIZONTAL;
        panel.add(itemRelacionamento,cons);
        
        cons.gridx+=3;        
        cons.gridwidth=3;
        cons.anchor=GridBagConstraints.EAST;
        cons.fill=GridBagConstraints.NONE;
        cons.weightx=1D;        
        panel.add(buttonConsultar,cons);
                
        panelAux.add(splitCentral,BorderLayout.CENTER);
        splitCentral.setBorder(null);        
        splitCentral.setDividerSize(3);      
        splitCentral.setDividerLocation(posicaoDivisor);             
        
        // panelAux is reassigned here to a new right-aligned flow panel for the bottom buttons;
        // the earlier panelAux stays in the CENTER region.
        add(ComponenteFactory.novoJPanelBorderLayout(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), null, null, null, null), BorderLayout.SOUTH);        
        
        panelAux.add(buttonNovo);
        panelAux.add(buttonExportar);
        panelAux.add(buttonFechar);  
        
        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes,BorderLayout.CENTER);
        
        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));        
        panelExames.add(scrollExames,BorderLayout.CENTER);
        
        // Keeps the requisition code column from shrinking below 70 pixels, the same width given
        // to it when the table was created.
        tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
        
        // Registers renderer for Object cells of the exam table, so the row colours set in
        // valueChanged can be drawn.
        tableExames.setDefaultRenderer(Object.class,renderer);
        
        // F2 opens the picker by clicking the neighbouring button, so it follows the same
        // actionPerformed path as a mouse click.
        textDataIni.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_F2) {
                    buttonDataIni.doClick();
                }
            }
        });
        
        textDataFin.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_F2) {
                    buttonDataFin.doClick();
                }
            }
        });
        
        /* Carregar parâmetros */
        carregarParametros();
    } 

    public void actionPerformed(ActionEvent e) {
        
        Object o=e.getSource();
        
        // Closing hides the panel and then empties its parent container, which also detaches this
        // panel from it.
        if (o==buttonFechar) {            
            setVisible(false);
            
            if (getParent()!=null) {
                getParent().removeAll();
            }
        } else if (o==buttonNovo) {
            // Novo resets the results, the row colours, both dates and all four filters; the
            // relationship checkbox keeps its state.
            modeloRequisicoes.clear();
            modeloExames.clear();
            requisicoes.clear();
            
            renderer.limpar();
            
            textDataIni.setText("");
            textDataFin.setText("");
            
            itemColeta.clear();
            itemConvenio.clear();
            itemDestino.clear();
            itemExame.clear();  
        } else if (o==buttonConsultar) {
            // Filters are saved right after the query runs, even when it reported an error,
            // because consultarRequisicoes catches its own exceptions.
            consultarRequisicoes();
            gravarParametros();
        } else if (o==buttonExportar) {
            // exportar declares ParseException, which is reported here through ErrorLogger.
            try {
                exportar();
            } catch (ParseException e1) {
                ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoNefrodataACD: 278");                
            }
        } else if (o==buttonDataIni) {
            // Opens the date picker anchored at the button, inside the filter panel that contains
            // it.
            Funcoes.mostraData(textDataIni,buttonDataIni,(JPanel)buttonDataIni.getParent(),false);
        } else if (o==buttonDataFin) {
            Funcoes.mostraData(textDataFin,buttonDataFin,(JPanel)buttonDataFin.getParent(),false);            
        }
    }
    
    /**
     * Static so the access code can be read without building the panel.
     */
    public static long getModuloAcesso() {
        return ACESSO;
    }

    /**
     * Rebuilds the exam table from the exam list stored in the selected requisition's line. With
     * no selection, or no list in that line, the table is simply left empty.
     */
    public void valueChanged(ListSelectionEvent e) {
        try {
            modeloExames.clear();
            renderer.limpar();
            
            if (tableRequisicoes.getSelectedRow()>-1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),COLUNA_EXAMES)!=null) {
                if (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),COLUNA_EXAMES) instanceof ArrayList<?>) {
                    ArrayList<?> exames=(ArrayList<?>)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),COLUNA_EXAMES);
                    
                    int i=0;
                    
                    for (Object o: exames) {
                        Registro r=(Registro)o;
                        
                        // i counts rows in the order they are added, so the highlight colour marks
                        // exactly the rows whose relationship xml is empty. For example, if only
                        // the second exam lacks xml, row 1 is coloured.
                        if (Funcoes.textoVazio(r.getString("xml"))) {
                            renderer.setCorLinha(new Color(0xFF,0x5B,0x75),i);                      
                        }
                        
                        ++i;
                        
                        modeloExames.addLine(new Object[]{r.getString("exa_codigo"),r.getString("mco_abreviatura"),r.getString("exa_descricao"),r.getString("exr_situacao"),r.getBoolean("enviado")});
                    }
                }
            }        
        } catch (Exception e1) {
            ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoNefrodataACD: 315");
        }
    }    
    
    /**
     * Two statements are needed because st keeps the requisition ResultSet open while st2 runs the
     * per-exam queries, and re-executing a JDBC Statement closes its current ResultSet. The screen
     * is disabled during the load and re-enabled in finally, even when an error is shown.
     */
    private void consultarRequisicoes() {
        String SQL="";
        
        Statement st=Conexao.getStatement();
        Statement st2=Conexao.getStatement();
        SplashMensagem spl=SplashMensagem.getInstancia(this);
        
        // Collects the codes of exams without a relationship across all requisitions, with
        // duplicates removed, whether or not itemRelacionamento is checked.
        Set<String> examesSemRelacionamento=new HashSet<String>();
        
        try {
            modeloRequisicoes.clear();
            requisicoes.clear();
            
            habilitarDesabilitar(false);
            
            // With no statement available nothing is loaded and both tables stay empty.
            if (st!=null) {                
                ResultSet rs=Conexao.executeQuery(st,getSelectRequisicao());
                                
                while (rs.next()) {
                    ArrayList<Registro> exames=pegaExamesRequisicao(st2,rs.getString("req_codigo"));
                    ArrayList<Registro> examesRel=new ArrayList<Registro>();
                    
                    for (Registro re: exames) {
                        // Each exam gets two extra values. xmlResultado is the stored result text.
                        // xml is the relationship definition chosen from the filial, req_idade,
                        // req_anomes, the layout for the requisition's convênio and destino, and
                        // the exam, material and method codes.
                        String xmlResultado=getXmlResultado(st2,rs.getString("req_codigo"),re.getString("exa_codigo"),re.getInt("mco_codigo"));
                        
                        String xml=ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao,rs.getInt("req_idade"),rs.getString("req_anomes"),ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"), rs.getString("des_codigo")),re.getString("exa_codigo"),re.getInt("mco_codigo"),re.getString("met_codigo"));
                                            
                        re.setValor("xmlResultado",xmlResultado);                        
                        re.setValor("xml",xml);                                               
                        
                        if (Funcoes.textoVazio(xml)) {
                            examesSemRelacionamento.add(re.getString("exa_codigo"));
                        }
                        
                        // Unchecked keeps every exam; checked keeps only those whose relationship
                        // xml is non-empty.
                        if (!itemRelacionamento.isSelected()) {
                            examesRel.add(re);
                        } else {
                            if (!Funcoes.textoVazio(xml)) {
                                examesRel.add(re);
                            }
                        }                        
                    }
                    
                    // A requisition with no remaining exams is added to neither requisicoes nor
                    // the table, which keeps the two aligned.
                    if (examesRel.size()>0) {
                        requisicoes.add(new Registro(rs));                    
                        modeloRequisicoes.addLine(new Object[] {rs.getString("req_codigo"),rs.getString("pac_nome"),examesRel});
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage()+"\nSQL: "+SQL, e.getStackTrace(), "ExportarResultadoNefrodataACD: 333");
        } finally {
            habilitarDesabilitar(true);
            spl.apagar();
        }
        
        // Codes A1 and B2 produce "A1, B2, ", and substring drops the final comma and space. The
        // order of the listed codes follows HashSet iteration and may vary.
        if (!examesSemRelacionamento.isEmpty()) {
            String exames="";
            
            for (String exa: examesSemRelacionamento) {
                exames+=exa+", ";
            }
            
            Funcoes.mensagem(this,"Os seguintes exames não possuem relacionamento: \n"+exames.substring(0,exames.length()-2),JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Restores the nested filter tags saved by gravarParametros; a missing parameter leaves the
     * defaults. The divider value goes through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    private void carregarParametros() {
        if (ParametrosUsuarios.contemParametro(ExportarResultadoNefrodataACD.ULTIMO_FILTRO)) {
            String str=StringUtil.getValor(ParametrosUsuarios.getValor(ExportarResultadoNefrodataACD.ULTIMO_FILTRO),"filtro");
            setAtributosFiltro(itemColeta,StringUtil.getValor(str,"coleta"));
            setAtributosFiltro(itemConvenio,StringUtil.getValor(str,"convenio"));
            setAtributosFiltro(itemDestino,StringUtil.getValor(str,"destino"));
            setAtributosFiltro(itemExame,StringUtil.getValor(str,"exame"));  
            
            textDataIni.setText(StringUtil.getValor(str,"dataInicial"));
            textDataFin.setText(StringUtil.getValor(str,"dataFinal"));
        }
        
        if (ParametrosUsuarios.contemParametro(ExportarResultadoNefrodataACD.POSICAO_DIVISOR)) {
            posicaoDivisor=Integer.parseInt(ParametrosUsuarios.getValor(ExportarResultadoNefrodataACD.POSICAO_DIVISOR));
        }
    }
    
    /**
     * Writes one filtro tag wrapping the four filter tags (each with sel and item) and the two
     * date texts, then the current divider location. The tag names must match those read in
     * carregarParametros and setAtributosFiltro.
     */
    private void gravarParametros() {
        StringBuilder bui=new StringBuilder();
        
        bui.append(getAtributosFiltro(itemColeta,"coleta"));        
        bui.append(getAtributosFiltro(itemConvenio,"convenio"));        
        bui.append(getAtributosFiltro(itemDestino,"destino"));        
        bui.append(getAtributosFiltro(itemExame,"exame"));   
        
        bui.append(StringUtil.getTag("dataInicial",textDataIni.getText()));
        bui.append(StringUtil.getTag("dataFinal",textDataFin.getText()));
        
        ParametrosUsuarios.setValor(ExportarResultadoNefrodataACD.ULTIMO_FILTRO,StringUtil.getTag("filtro",bui.toString()));
        ParametrosUsuarios.setValor(ExportarResultadoNefrodataACD.POSICAO_DIVISOR,String.valueOf(splitCentral.getDividerLocation()));
    }
    
    /**
     * Toggles every interactive control together, so no other query, export or close can start
     * while consultarRequisicoes is loading.
     */
    private void habilitarDesabilitar(boolean valor) {        
        tableRequisicoes.setEnabled(valor);
        
        if (tableExames!=null) {
            tableExames.setEnabled(valor);
        }
        
        itemColeta.setEnabled(valor);
        itemConvenio.setEnabled(valor);
        itemDestino.setEnabled(valor);
        itemExame.setEnabled(valor);        
        itemRelacionamento.setEnabled(valor);
        
        buttonConsultar.setEnabled(valor);        
        buttonDataFin.setEnabled(valor);
        buttonDataIni.setEnabled(valor);
        buttonNovo.setEnabled(valor);
        buttonExportar.setEnabled(valor);
        buttonFechar.setEnabled(valor);
        
        labelDataIni.setEnabled(valor);
        labelDataFin.setEnabled(valor);
        
        textDataFin.setEnabled(valor);
        textDataIni.setEnabled(valor);
    } 
    
    /**
     * Builds the requisition query: non-deleted requisitions of the current filial joined to their
     * exams and patient, narrowed by valid dates and checked filters and ordered by patient name.
     * distinct is needed because the exam join yields one row per exam. If date parsing or a
     * filter call fails, the error is shown and the SQL built so far is returned.
     */
    private String getSelectRequisicao() {
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        
        StringBuilder bui=new StringBuilder("select distinct ");
        
        try {
            bui.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ");
            bui.append("  a.req_matricula, a.req_prontuario ");
            bui.append("from requisicao a ");
            bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");                
            bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");                        
            bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            bui.append(" and a.req_excluida = false ");
                        
            if (Funcoes.verificaData(textDataIni.getText())) {
                // The builder always starts with select, so this test always passes and each bound
                // is joined with and to the fil_codigo condition.
                if (bui.length()>0) {
                    bui.append(" and ");
                }
                
                // The typed day/month/year text is parsed and written month-first inside the
                // literal. Both the start and end bounds are inclusive.
                bui.append(" a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy",sdf.parse(textDataIni.getText()))).append("' ");
            }
            
            if (Funcoes.verificaData(textDataFin.getText())) {
                if (bui.length()>0) {
                    bui.append(" and ");
                }
                
                bui.append("a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy",sdf.parse(textDataFin.getText()))).append("' ");
            }
            
            if (itemColeta.isSelected()) {
                // Convênio is the only filter passed with aspas false, so numeric codes go
                // unquoted while other codes are still quoted by getExpressao.
                addExpressao(bui,getExpressao("a.col_codigo",itemColeta.getSelecionados(0),true));                
            }
            
            if (itemConvenio.isSelected()) {
                addExpressao(bui,getExpressao("a.con_codigo",itemConvenio.getSelecionados(0),false));                
            }
            
            if (itemDestino.isSelected()) {
                addExpressao(bui,getExpressao("a.des_codigo",itemDestino.getSelecionados(0),true));                
            }            
            
            // Filtering on b.exa_codigo keeps only requisitions that have at least one selected
            // exam; pegaExamesRequisicao applies the same filter to the exam list itself.
            if (itemExame.isSelected()) {
                addExpressao(bui,getExpressao("b.exa_codigo",itemExame.getSelecionados(0),true));                
            }     
            
            bui.append(" order by g.pac_nome ");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoNefrodataACD: 455");
        }
            
        return bui.toString();
    }
    
    /**
     * Returns the non-deleted exams of one requisition, with material abbreviation and exam
     * description, each row wrapped in a Registro. Exceptions propagate to consultarRequisicoes,
     * whose catch stops the whole load.
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st,String requisicao) throws Exception {
        ArrayList<Registro> retorno=new ArrayList<Registro>();
        
        StringBuilder buf=new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
        buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial ");
        buf.append("from examerequisicao a ");        
        buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and a.req_codigo = '").append(escapaTexto(requisicao)).append("'");
        buf.append(" and a.exr_excluido = false ");
              
        if (itemExame.isSelected()) {            
            addExpressao(buf,getExpressao("a.exa_codigo",itemExame.getSelecionados(0),true));
        }
            
        ResultSet rs=Conexao.executeQuery(st,buf);
        
        while (rs.next()) {
            retorno.add(new Registro(rs));
        }
        
        return retorno;
    }
    
    
    /**
     * Skips null or empty expressions, so an empty filter selection adds nothing. The builders
     * passed in are never empty, so and is always written first.
     */
    private void addExpressao(StringBuilder bui,String exp) {
        if (exp!=null && exp.length()>0) {
            if (bui.length()>0) {
                bui.append("and ");
            }
            
            bui.append(exp);
            bui.append(' ');
        }
    }
    
    /**
     * Serialises one filter as a tag named nome containing its checked state and the selected
     * codes from column 0.
     */
    private String getAtributosFiltro(CheckItemFiltro item,String nome) {
        StringBuilder bui=new StringBuilder();
        
        bui.append(StringUtil.getTag("sel",String.valueOf(item.isSelected())));               
        bui.append(StringUtil.getTag("item",item.getSelecionados(0)));        
        
        return StringUtil.getTag(nome,bui.toString());
    }
    
    /**
     * Only a saved sel of true changes the widget; otherwise it keeps its current state.
     */
    private void setAtributosFiltro(CheckItemFiltro item,String atributos) {
        if (StringUtil.getBoolean(atributos,"sel")) {
            item.setSelected(true);
            item.setSelecionados(StringUtil.getValores(atributos,"item"));
        }
    }
    
    /**
     * After confirmation, removes the selected requisition from requisicoes and from the table at
     * the same index, preserving the alignment exportar relies on. No database call is made here.
     */
    private void excluirRequisicao() {
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION) {
            requisicoes.remove(tableRequisicoes.getSelectedRow());
            modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
        }
    }
    
    /**
     * Writes each requisition as a 01 header line followed by 02 lines, one for each relationship
     * field found in its results. Every line is pipe-separated and carries a sequence number
     * shared across the whole file. Exams without a stored result, and relationship fields absent
     * from a result, are listed for the SemResultadoNefrodata window instead of being written.
     */
    @SuppressWarnings("unchecked")
    private void exportar() throws ParseException {
        // Exportar informando o arquivo no final.
        if (requisicoes!=null && requisicoes.size()>0) {
            JFileChooser f;
            FileFilter flt;
            String MENSAGEM="Exportando requisições... Aguarde...";
            // Running sequence written in the second field of every 01 and 02 line. A header whose
            // requisition ends up without 02 lines still uses up its number.
            int contadorLinha=0;
            
            StringBuilder cabecRequisicao=new StringBuilder(); // Cabeçalho da requisição
            StringBuilder linhasRequisicao=new StringBuilder(); // Linhas (exames) da requisição
            // Requisição e código+exame dos exames sem resultado
            ArrayList<String> requisicoesSemResultado=new ArrayList<String>();
            
            StringBuilder file=new StringBuilder();
            
            int linha=0;
            // Once the user accepts exams without a relationship, semXml stays true, so the
            // question is asked at most once per export.
            boolean semXml=false;
            // Reset for each requisition; it turns false when any field throws, which keeps that
            // row out of linhasExportadas.
            boolean excluiRequisicao=true;
            // Table rows to remove once the file has been written
            ArrayList<Integer> linhasExportadas=new ArrayList<Integer>();
            
            for (Registro r: requisicoes) {                
                try {
                    excluiRequisicao=true;
                    
                    String requisicao=r.getString("req_codigo");
                    // linha is the table row that matches r.
                    ArrayList<Registro> exames=(ArrayList<Registro>)modeloRequisicoes.getValueAt(linha,COLUNA_EXAMES);
                    
                    for (Registro re: exames) {           
                        // The header is built only when an exam exists, so a requisition with an
                        // empty exam list produces no lines.
                        if (cabecRequisicao.length()==0) {
                            String nomePaciente=r.getString("pac_nome");

                            // The name is trimmed and cut to 100 characters, prontuario is sent
                            // empty unless numeric, and the CPF loses slashes, dots and hyphens.
                            if (nomePaciente.trim().length()>100) {
                                nomePaciente=nomePaciente.trim().substring(0,100);
                            }
                            
                            String prontuario=r.getString("req_prontuario");
                            if (!Funcoes.isNumeric(prontuario)) {
                                prontuario = "";
                            }

                            String cpf=r.getString("pac_cpf");
                            if (!Funcoes.textoVazio(cpf)) {
                                cpf=StringUtil.limpaString(cpf, new String[]{"/",".","-"});
                            }

                            // Header layout: 01 | sequence | name without accents | empty field |
                            // prontuario | CPF | requisition date as day/month/year.
                            cabecRequisicao.append("01").append("|");
                            contadorLinha++;
                            
                            cabecRequisicao.append(contadorLinha).append("|");
                            cabecRequisicao.append(StringUtil.removerAcentos(nomePaciente)).append("|");
                            cabecRequisicao.append("|");
                            cabecRequisicao.append(prontuario).append("|");
                            cabecRequisicao.append(cpf).append("|");
                            cabecRequisicao.append(Funcoes.formataData("dd/MM/yyyy",r.getDate("req_data"))).append("\n");
                        }
                        
                        String xmlResultado=re.getString("xmlResultado");
                        String xml=re.getString("xml"); 
                        
                        // Answering no returns immediately, so nothing is written and no rows are
                        // removed.
                        if (!semXml && Funcoes.textoVazio(xml)) {
                            semXml=(Funcoes.mensagem(this,"A exportação possui exames sem relacionamento!\nDeseja continuar mesmo assim?",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION);                        
                            
                            if (!semXml) {
                                return;
                            }
                        }
                                                
                        // With no stored result, the requisition code (through preencheVazio with
                        // width 8) and the exam are listed for the missing-results window, and no
                        // 02 line is produced.
                        if (Funcoes.textoVazio(xmlResultado)) {                       
                            requisicoesSemResultado.add(Funcoes.preencheVazio(requisicao,8,Funcoes.ESQUERDA)+"\t"+re.getString("exa_codigo")+"-"+re.getString("exa_descricao")); 
                        } else { 
                            // h maps result field names, looked up in lower case below, to their
                            // values. hash maps each relationship field to its export name and
                            // optional value substitutions.
                            Map<String,Object> h=Resultado.getCamposResultado(xmlResultado,false);                                        
                            Hashtable<String, CampoValor>  hash = ConfiguradorResultadoNefrodataACD.getRelacionamentoCampos(xml);  

                            for (String s: hash.keySet()) {
                                try {
                                    if (h.get(s.toLowerCase()) != null) {                                    
                                        String valorExame = h.get(s.toLowerCase()).toString();                              
                                        CampoValor exameExportado = hash.get(s);

                                        // The first detail whose valor matches the result,
                                        // ignoring case, replaces it with its troca. For example,
                                        // a result POS with a detail valor pos and troca 1 is
                                        // written as 1; with no match the raw value is kept.
                                        for (CampoDetalhe c : exameExportado.getDetalhes()) {                            
                                            if (c.getValor().equalsIgnoreCase(valorExame)) {
                                                valorExame = c.getTroca();                                
                                                break;
                                            }                    
                                        }                                    

                                        // Values are cut to 60 characters after trimming.
                                        if (valorExame.trim().length()>60) {
                                            valorExame=valorExame.trim().substring(0,60);                                    
                                        } 

                                        // Detail layout: 02 | sequence | export field name | value
                                        // | empty field, with accents removed from name and value.
                                        linhasRequisicao.append("02").append("|");
                                        contadorLinha++;

                                        linhasRequisicao.append(contadorLinha).append("|");
                                        linhasRequisicao.append(StringUtil.removerAcentos(exameExportado.getValor())).append("|");
                                        linhasRequisicao.append(StringUtil.removerAcentos(valorExame)).append("|");
                                        linhasRequisicao.append("|");                            
                                        linhasRequisicao.append("\n");
                                    }
                                    else {                                
                                        // A relationship field missing from the result is reported
                                        // by name, while the requisition's other fields still
                                        // export.
                                        requisicoesSemResultado.add("Campo: " + s.toLowerCase()+" não localizado na requisição: "+Funcoes.preencheVazio(requisicao,8,Funcoes.ESQUERDA)+"\t"+re.getString("exa_codigo")+"-"+re.getString("exa_descricao")); 
                                    }
                                } catch (Exception e) {
                                    // A failure on one field keeps the requisition in the table
                                    // but does not stop its other fields.
                                    excluiRequisicao = false;
                                }
                            }                            
                        }
                    }                     
                    
                    // Only requisitions with both a header and at least one 02 line reach the
                    // file. One without 02 lines is skipped, yet while excluiRequisicao stays true
                    // it is still listed for removal.
                    if (cabecRequisicao.length()>0 && linhasRequisicao.length()>0) {
                        file.append(cabecRequisicao);
                        file.append(linhasRequisicao);                        
                    }
                    
                    cabecRequisicao.setLength(0);
                    linhasRequisicao.setLength(0);
                    // Rows are removed only after the file is written, so linha advances for
                    // every requisition. Rows where a field threw an exception stay in the table
                    // for another attempt.
                    if (excluiRequisicao){
                        linhasExportadas.add(linha);
                        linha++;
                    } else {
                        // A linha permanece na tabela; avança para a próxima requisição
                        linha++;
                    }
                } catch (NullPointerException e){
                    // The error is shown, and the requisition is not listed for removal, so it
                    // stays in the table.
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoNefrodataACD (641)");
                    linha++;
                }
            }
            
            
            // When no requisition produced lines, nothing is saved and no rows are removed.
            if (file.length()>0) {
                f = ComponenteFactory.novoJFileChooser();
                flt = ComponenteFactory.novoFileFilter("(*.txt)","txt");
                f.setFileFilter(flt);

                if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String arquivo=f.getSelectedFile().getAbsolutePath();                    
                    
                    // Adds .txt unless the chosen name already ends with it in any letter case.
                    if (!arquivo.toUpperCase().endsWith(".TXT")) {
                        arquivo+=".txt";                    
                    }    
                    
                    try {                        
                        StringUtil.escreverArquivoTexto(arquivo,file.toString());                    
                        // Indexes were recorded in ascending order, so removing from the end keeps
                        // the earlier ones valid. For [0,2,3], rows 3, 2 and then 0 are removed
                        // from both the table and requisicoes.
                        for (int i=linhasExportadas.size()-1;i>=0;i--) {
                            int l=linhasExportadas.get(i);
                            modeloRequisicoes.removeLine(l);
                            requisicoes.remove(l);
                        }
                        Funcoes.mensagem(this,"Exportação realizada com sucesso!\nArquivo: "+arquivo,Funcoes.MENSAGEM_INFORMACAO);                        
                    } catch (Exception e) {
                        // A write failure leaves every row in place.
                        Funcoes.mensagem(null,"Não foi possível exportar os resultados para o arquivo.\nMensagem: "+e.getMessage(),Funcoes.MENSAGEM_ERRO);                        
                    }
                }
                
                // The missing-results window appears whether the save dialog was confirmed or
                // cancelled, but only when some lines were produced.
                if(requisicoesSemResultado.size()>0){
                    SemResultadoNefrodata sem = SemResultadoNefrodata.novaInstancia(this.getTopLevelAncestor());
                    sem.setLocationRelativeTo(this.getTopLevelAncestor());
                    sem.setRequisicoes(requisicoesSemResultado);
                    sem.setVisible(true);
                }
            } else {
                Funcoes.mensagem(this, "Não foi possível realizar a exportação", Funcoes.MENSAGEM_INFORMACAO);
            }
        }
    }
    
    /**
     * Returns the result text computed by the database function pegaResultadoExame for one
     * requisition, exam and material. It returns an empty string when no non-deleted row matches
     * or after showing a SQLException; a SQL NULL result comes back as null from getString.
     */
    private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
        try {            
            StringBuilder buf=new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
            buf.append("from examerequisicao ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and req_codigo = '").append(escapaTexto(requisicao)).append("'");
            buf.append(" and exa_codigo = '").append(escapaTexto(exame)).append("'");
            buf.append(" and mco_codigo = ").append(materialColetado);
            buf.append(" and exr_excluido = false ");
            
            ResultSet rs=Conexao.executeQuery(st,buf);
                        
            if (!rs.next()) {
                return "";
            }                        
            
            return rs.getString("exr_resultado");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoNefrodataACD: 581");
        }
        
        return "";
    }
    
    /**
     * Opens the date picker for whichever date field has focus, anchored in this panel, and does
     * nothing when neither has focus.
     */
    public void pressioneiF2() {
        if (textDataIni.hasFocus()) {
            Funcoes.mostraData(textDataIni,buttonDataIni,this,true);
        } else if (textDataFin.hasFocus()) {
            Funcoes.mostraData(textDataFin,buttonDataFin,this,true);
        }
    }
    
    /**
     * Builds a parenthesised OR of equality tests, quoting and escaping a value when aspas is true
     * or the value is not numeric. For example, campo a.col_codigo with values 7 and X'Y and aspas
     * true gives (a.col_codigo = '7' or a.col_codigo = 'X''Y'). A null campo, or a null or empty
     * array, returns an empty string, which addExpressao ignores.
     */
    public static String getExpressao(String campo, String[] valores, boolean aspas) {
        if (campo==null || valores==null || valores.length==0) return "";
        
        StringBuilder buf=new StringBuilder("(");
        
        for (int i=0;i<valores.length;i++) {
            if (i>0) {
                buf.append(" or ");
            }
            
            buf.append(campo);
            buf.append(" = ");
            
            boolean comAspas=aspas || !Funcoes.isNumeric(valores[i]);
            
            if (comAspas) {
                buf.append('\'');
                buf.append(escapaTexto(valores[i]));
                buf.append('\'');
            } else {
                buf.append(valores[i]);
            }
        }
        
        return buf.append(")").toString();
    }
    
    /**
     * Doubles single quotes for use inside a quoted SQL literal; a null value becomes the text
     * null through String.valueOf.
     */
    private static String escapaTexto(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }
}
