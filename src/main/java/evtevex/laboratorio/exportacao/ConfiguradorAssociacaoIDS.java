/*
 * Lets a user tie one exam from the IDS Saúde web service to a collection material, a methodology
 * and a set of pairs linking an IDS result field to an Evtevex field, and turns that choice into
 * XML and back. carregarExamesWebService fills the exam table, either from the static cache in
 * Variaveis.listaExamesIDS or from the service, and each exam row also carries its TExames object
 * and an ArrayList of DadosAssociacao entries in columns beyond the visible headings. Selecting an
 * exam row makes the selection listener rebuild the material, methodology and result tables from
 * that exam and reapply its stored entries, so every later step reads those tables. The field OK
 * button, setXml and the checkbox editor change the per-row lists and the marked flag in column 4,
 * and getXml reads the first marked row together with the current material and methodology
 * selections.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

import org.tempuri.IDSIntLabProxy;
import org.tempuri.IDSIntLab___PesquisarExames;
import org.tempuri.IDSIntLab___PesquisarExamesResponse;
import org.tempuri.TCpoExa;
import org.tempuri.TExames;
import org.tempuri.TMateri;
import org.tempuri.TMetodo;

/**
 * Modal dialog that associates one IDS Saúde exam with a collection material, a methodology and a
 * mapping from IDS result fields to Evtevex fields. The association is read and written as XML by
 * getXml and setXml.
 */
public class ConfiguradorAssociacaoIDS extends AbstractDialogoOKCancelar implements ActionListener, WindowListener
{
  /**
   * Element names that getXml writes and setXml reads back; integracaoIDS is the root, and
   * campo_resultado wraps one campo element per field pair.
   */
  public static final String TAG_INTEGRACAO_IDS = "integracaoIDS";
  public static final String TAG_CAMPO_RESULTADO = "campo_resultado";
  public static final String TAG_CAMPO_EVTEVEX = "campo_evtevex";
  public static final String TAG_CODIGO_CAMPO = "codigo_campo";
  public static final String TAG_CAMPO = "campo";
  public static final String TAG_CODIGO_METODOLOGIA = "codigo_metodologia";
  public static final String TAG_DESCRICAO_METODOLOGIA = "descricao_metodologia";
  public static final String TAG_DESCRICAO_MATERIAL = "descricao_material";
  public static final String TAG_SIGLA_MATERIAL = "sigla_material";

  public static final String TAG_CODIGO_EXAME = "codigo_exame";
  
  /**
   * Exam table columns. The model has five headings, but each row added by
   * carregarExamesWebService holds seven values: column 5 keeps the TExames object and column 6
   * the ArrayList of DadosAssociacao entries for that exam.
   */
  public static final int COLUNA_EXAME_CODIGO = 0;
  public static final int COLUNA_EXAME_DESCRICAO = 1;
  public static final int COLUNA_EXAME_SIGLA = 2;
  public static final int COLUNA_EXAME_CODIGO_SUS = 3;
  public static final int COLUNA_EXAME_JA_ASSOCIADO = 4;
  public static final int COLUNA_EXAME_OBJETO = 5;
  public static final int COLUNA_EXAME_ASSOCIACAO = 6;

  /**
   * Material rows hold the sigla, the description and the TMateri object, in that order.
   */
  private static final int COLUNA_MATERIAL_SIGLA = 0;
  private static final int COLUNA_MATERIAL_DESCRICAO = 1;
  private static final int COLUNA_MATERIAL_OBJETO = 2;

  /**
   * Methodology rows hold the code, the description and the TMetodo object; code 0 marks the
   * manual methodology that atualizarMetodologia, setXml or the selection listener appends.
   */
  private static final int COLUNA_METODO_CODIGO = 0;
  private static final int COLUNA_METODO_DESCRICAO = 1;
  private static final int COLUNA_METODO_OBJETO = 2;

  /**
   * The exam selection listener fills each result row with eight displayed values plus the TCpoExa
   * object in column 8; column 7 starts empty and later receives the chosen Evtevex field name.
   */
  private static final int COLUNA_RESULTADO_CODIGO = 0;
  private static final int COLUNA_RESULTADO_DESCRICAO = 1;
  private static final int COLUNA_RESULTADO_TIPO = 2;
  private static final int COLUNA_RESULTADO_TAMANHO = 3;
  private static final int COLUNA_RESULTADO_CASAS_DECIMAL = 4;
  private static final int COLUNA_RESULTADO_REQUERIDA = 5;
  private static final int COLUNA_RESULTADO_UNIDADE_MEDIDA = 6;
  private static final int COLUNA_RESULTADO_CAMPO_EVTEVEX = 7;
  private static final int COLUNA_RESULTADO_OBJETO = 8;
  private static final int COLUNA_OBJETO_DADOS = 9;

 
  private final int COLUNA_CAMPO = 0;
  private final int COLUNA_ALTERNATIVO = 1;
  private final int COLUNA_DETALHES = 2;
  private final int CODIGO_PAI = 1;
  private final int CODIGO_VALOR = 2;
  private final int COLUNA_DETALHES_VALOR = 0;
  private final int COLUNA_DETALHES_TROCA = 1;
  
  /**
   * Holds the Evtevex field names given by setCampos; when buttonOKCampo is pressed, its selected
   * item becomes the Evtevex side of a new entry.
   */
  private SteppedComboBox      comboCampos        = new SteppedComboBox();
  private TTextField           textAlternativo    = new TTextField(10);
  private TTextField           textLocalizar = new TTextField(30);
  private JLabel               labelCampos        = ComponenteFactory.novoJLabel("Campos Evtevex:", 'm', null, comboCampos);
  private JLabel               labelLocalizar = ComponenteFactory.novoJLabel("Localizar:", 'L', null, textLocalizar);
  private JButton              buttonOKCampo        = ComponenteFactory.novoJButton("OK", 'K', this, null, new Dimension(40, 20));
  
  /**
   * Holds the methodology names given by setMetodologia; buttonOKMetodologia copies the selected
   * one into the manual code-0 row.
   */
  private SteppedComboBox comboMetodologia = new SteppedComboBox();
  private JLabel           labelMetodologia = ComponenteFactory.novoJLabel("Metodologia:", 'm', null, comboMetodologia);
  private JButton buttonOKMetodologia = ComponenteFactory.novoJButton("OK", 'K', this, null, new Dimension(40, 20));
  
  private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Código", "Descrição", "Sigla", "Cód. Sus", "Sel."});
  private ModeloGridTable modeloMaterialColeta = new ModeloGridTable(new String[]{"Sigla", "Descrição"});
  private ModeloGridTable modeloMetodologia = new ModeloGridTable(new String[]{"Código", "Descrição"});
  private ModeloGridTable modeloResultados = new ModeloGridTable(new String[]{"Código", "Descrição", "Tipo", "Tamanho", "Casas Dec.", "Req.?",  "Unid.Med", "Campo Evtevex"});
  private Integer codigoMetodologia;
  /**
   * Description given to the row with sigla "0" that the selection listener adds when an exam
   * lists no materials. Set it with setDescMaterial before an exam row is selected.
   */
  private String descricaoMaterial = "";
  

  /**
   * Reports column 4 as Boolean so the Boolean renderer and editor registered in montaTela handle
   * it, and keeps every other cell read-only; the marked flag is the only cell that can be toggled
   * in place.
   */
  private JTable     tableExame        = new JTable(modeloExames) {
	 
    public Class getColumnClass(final int columnIndex)
    {
      if (columnIndex == COLUNA_EXAME_JA_ASSOCIADO)
      {
        return Boolean.class;
      }
      return super.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
      return (columnIndex == COLUNA_EXAME_JA_ASSOCIADO);
    }

  };
  
  private JTable     tableMaterialColeta        = new JTable(modeloMaterialColeta);
  private JTable     tableMetodologia        = new JTable(modeloMetodologia);
  private JTable     tableResultados        = new JTable(modeloResultados);

  private JScrollPane scrollExame       = new JScrollPane(tableExame);
  private JScrollPane scrollMaterialColeta       = new JScrollPane(tableMaterialColeta);
  private JScrollPane scrollMetodologia       = new JScrollPane(tableMetodologia);
  private JScrollPane scrollResultados       = new JScrollPane(tableResultados);

  private JPanel      panelExames = ComponenteFactory.novoJPanel(new BorderLayout(),
      new TitledBorder("Exame"));
  private JPanel      panelMaterial = ComponenteFactory.novoJPanel(new BorderLayout(),
      new TitledBorder("Material de coleta"));
  private JPanel      panelMetodologia = ComponenteFactory.novoJPanel(new BorderLayout(),
      new TitledBorder("Metodologia"));
  private JPanel      panelResultados = ComponenteFactory.novoJPanel(new BorderLayout(),
      new TitledBorder("Campos de resultado"));
  private TTextField textValor        = new TTextField();
  private TTextField textTroca        = new TTextField();
  private JButton    buttonAtualizar  = ComponenteFactory.novoJButton(
                                          "Atualizar exames IDS", (char) 0, this, null, new Dimension(200,
                                              25));
  private int        linhaAnterior    = -1;

  /**
   * Chooses the constructor by the owner's type; any owner that is not a Dialog is cast to Frame.
   */
  public static ConfiguradorAssociacaoIDS novaInstancia(Object pai)
  {
    if (pai instanceof Dialog)
    {
      return new ConfiguradorAssociacaoIDS((Dialog) pai,
          "Associando exames - Integração com IDS Saúde");
    }
    else
    {
      return new ConfiguradorAssociacaoIDS((Frame) pai,
          "Associando exames - Integração com IDS Saúde");
    }
  }


  public ConfiguradorAssociacaoIDS(Dialog pai, String titulo)
  {
    super(pai, titulo);
    montaTela(pai);
  }


  public ConfiguradorAssociacaoIDS(Frame pai, String titulo)
  {
    super(pai, titulo);
    montaTela(pai);
  }

  /**
   * Builds the layout, wires the listeners and loads the exams before the dialog is shown. The
   * size is set before setLocationRelativeTo so that centring uses the final size.
   */
  private void montaTela(Window owner)
  {
    setSize(new Dimension(780, 580));
    setModal(true);
    setResizable(false);
    setLocationRelativeTo(owner);
    addWindowListener(this);
    // These apply to column 4, the one column that tableExame reports as Boolean.
    tableExame.setDefaultRenderer(Boolean.class, new ExamesRenderer());
    tableExame.setDefaultEditor(Boolean.class, new ExamesEditor());
    tableExame.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tableMaterialColeta.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tableMetodologia.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tableResultados.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


    // ////////// panelcentral
    JPanel panel = getPanelCentral();
    panel.setLayout(new GridBagLayout());
      
    scrollMaterialColeta.setPreferredSize(new Dimension(100, 100));
    scrollMetodologia.setPreferredSize(new Dimension(100, 100));
    scrollResultados.setPreferredSize(new Dimension(100, 100));
    
    // Row under the result table: the label, the Evtevex field combo, the OK button, and an empty
    // label with weightx 1 that takes the spare width so the others stay packed to the left.
    JPanel panelCampoEvtevex = new JPanel(new GridBagLayout());
    GridBagConstraints c1 = new GridBagConstraints();

    c1.gridx = 0;
    c1.gridy = 0;
    c1.fill = GridBagConstraints.NONE;
    c1.anchor = GridBagConstraints.WEST;
    c1.insets = new Insets(1, 1, 1, 0);
    c1.weightx = 0;
    panelCampoEvtevex.add(labelCampos, c1);
    c1.gridx++;
    comboCampos.setMinimumSize(new Dimension(250, 20));
    comboCampos.setPreferredSize(new Dimension(250, 20));
    panelCampoEvtevex.add(comboCampos, c1);
    c1.gridx++;
    panelCampoEvtevex.add(buttonOKCampo, c1);
    c1.gridx++;
    panelCampoEvtevex.add(buttonOKCampo, c1);
    c1.gridx++;
    c1.fill = GridBagConstraints.HORIZONTAL;      
    c1.weightx = 1.0;
    panelCampoEvtevex.add(new JLabel(), c1);
    
    // Same pattern for the methodology combo and its OK button, placed above the methodology
    // table.
    JPanel panelCamposMetologia = new JPanel(new GridBagLayout());
    GridBagConstraints cM = new GridBagConstraints();

    cM.gridx = 0;
    cM.gridy = 0;
    cM.fill = GridBagConstraints.NONE;
    cM.insets = new Insets(1, 0, 1, 0);
    cM.weightx = 0;
    cM.weighty = 0;
    panelCamposMetologia.add(labelMetodologia, cM);
    cM.gridx++;
    comboMetodologia.setMinimumSize(new Dimension(250, 20));
    comboMetodologia.setPreferredSize(new Dimension(250, 20));
    panelCamposMetologia.add(comboMetodologia, cM);
    cM.gridx++;
    panelCamposMetologia.add(buttonOKMetodologia, cM);
    cM.gridx++;
    cM.fill = GridBagConstraints.HORIZONTAL;      
    cM.weightx = 1.0;
    panelCamposMetologia.add(new JLabel(), cM);
    

    panelExames.add(scrollExame, BorderLayout.CENTER);
    panelMaterial.add(scrollMaterialColeta, BorderLayout.CENTER);
    panelMetodologia.add(scrollMetodologia, BorderLayout.CENTER);
    panelMetodologia.add(panelCamposMetologia, BorderLayout.NORTH);
    panelResultados.add(scrollResultados, BorderLayout.CENTER);
    
    panelResultados.add(panelCampoEvtevex, BorderLayout.SOUTH);
    
    JPanel panelLocalizar = montaPanelLocalizador();
    panelExames.add(panelLocalizar, BorderLayout.SOUTH);

    // Stacks the four panels in one column. The exam and result panels get weighty 1 and the
    // material and methodology panels 0.3, so most extra height goes to the first and last.
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.WEST;

    panel.add(panelExames, c);
    c.gridy++;
    c.weighty = 0.3;
    panel.add(panelMaterial, c);
    c.gridy++;
    panel.add(panelMetodologia, c);
    c.gridy++;
    c.weighty = 1;
    panel.add(panelResultados, c);
    
    modeloExames.setColumnSize(new int[]{80, 0, 80, 80, 50}, tableExame);
    modeloMaterialColeta.setColumnSize(new int[]{80, 0}, tableMaterialColeta);
    modeloMetodologia.setColumnSize(new int[]{80, 0}, tableMetodologia);
    modeloResultados.setColumnSize(new int[]{80, 0, 80, 80, 80, 80, 80, 0, 0}, tableResultados);
        
    
	buttonAtualizar.setMnemonic('A');
    getPanelBotoesEsquerda().add(buttonAtualizar);
    
	// Each model is also a mouse listener on its table header; the search box reads the exam
	// model's getColunaOrdenacao to pick the column it searches.
	tableExame.getTableHeader().addMouseListener(modeloExames);
	tableMaterialColeta.getTableHeader().addMouseListener(modeloMaterialColeta);
	tableMetodologia.getTableHeader().addMouseListener(modeloMetodologia);
	tableResultados.getTableHeader().addMouseListener(modeloResultados);
    
    // The listeners are attached before the exams load. The first load passes false, so a cached
    // list is reused when one exists.
    carregarListener();
    carregarExamesWebService(false, this);
    ScreenUtil.requisitarFoco(comboCampos);
  }

  private void carregarListener()
  {
    // Refills the three dependent tables whenever a new exam row is selected. A cleared selection
    // gives -1 and leaves those tables as they are, for example after a search with no match.
    tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      boolean isAssociado = false;
      
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        int linhaNova = tableExame.getSelectedRow();
                
        if (linhaNova > -1)
        {
          TExames exame = (TExames) modeloExames.getValueAt(linhaNova, COLUNA_EXAME_OBJETO);

          // Clearing first means rows from the previously selected exam never mix with this one's.
          modeloMaterialColeta.clear();
          modeloMetodologia.clear();
          modeloResultados.clear();
          
          // An exam with no materials still gets one row, with sigla "0" and descricaoMaterial, so
          // a material can always be selected and then written by getXml.
          if(exame.getMateriais().length == 0)
          {
            TMateri tMaterial = new TMateri();
            tMaterial.setSigla("0");
            tMaterial.setDescricao(descricaoMaterial);

            modeloMaterialColeta.addLine(new Object[]{tMaterial.getSigla(), tMaterial.getDescricao(), tMaterial});
          }
          else
          {
            for (TMateri tMaterial : exame.getMateriais())
            {
              modeloMaterialColeta.addLine(new Object[]{tMaterial.getSigla(), tMaterial.getDescricao(), tMaterial});
            }
          }
          
          for (TMetodo tMetodo : exame.getMetodos())
          {
            modeloMetodologia.addLine(new Object[]{tMetodo.getCodigo(), tMetodo.getDescricao(), tMetodo});
          }
          
      	  for (TCpoExa campo : exame.getCamposResultadoExame())
      	  {
            // Column 7 starts empty. It is filled below from stored entries, by buttonOKCampo, or
            // by setXml.
            modeloResultados.addLine(new Object[]{campo.getCodigo(), campo.getDescricao(), campo.getTipo(), campo.getTamanho(), campo.getCasas_decimais(), (campo.isRequerido() ? "Sim" : "Não"), campo.getUnidade_medida(), "", campo});
      	  }
          
          // Reads the list kept in the row's hidden column; buttonOKCampo, setXml and the editor
          // change this same list object in place.
          @SuppressWarnings("unchecked")
          ArrayList<DadosAssociacao> listaExame = (ArrayList<DadosAssociacao>) modeloExames.getValueAt(linhaNova, COLUNA_EXAME_ASSOCIACAO);
          
          // Reapplies the stored entries. When several exist, the material and methodology of the
          // last one stay selected, and every matching result row gets its Evtevex field.
          if (!listaExame.isEmpty()) 
          {
            for (DadosAssociacao dados : listaExame)
            {
              // Materials match by sigla, ignoring case. There is no break, so when several rows
              // match, the last one is selected.
              for (int i = 0; i < modeloMaterialColeta.getRowCount(); i++)
              {
                String sigla = (String) modeloMaterialColeta.getValueAt(i, COLUNA_MATERIAL_SIGLA);
                if(sigla.equalsIgnoreCase(dados.getMaterial().getSigla()))
                {
                  tableMaterialColeta.getSelectionModel().setSelectionInterval(i, i);
                  tableMaterialColeta.scrollRectToVisible(tableMaterialColeta.getCellRect(i, 0, true));
                }
              }
              
              // Reset for each entry, so each entry looks up its own methodology.
              boolean metodoEncontrado = false;
              
              for (int i = 0; i < modeloMetodologia.getRowCount(); i++)
              {
                Integer codigoMetodo = (Integer) modeloMetodologia.getValueAt(i, COLUNA_METODO_CODIGO);

                if(codigoMetodo.equals(dados.getMetodo().getCodigo()))
                {
                  tableMetodologia.getSelectionModel().setSelectionInterval(i, i);
                  tableMetodologia.scrollRectToVisible(tableMetodologia.getCellRect(i, 0, true));

                  metodoEncontrado = true;
                  break;
                }
              }
              
              // When the stored methodology is not among the exam's own, a row with code 0 and the
              // stored description is appended so it shows as a manual methodology; this row is
              // not selected here.
              if(!metodoEncontrado)
              {
                TMetodo tMetodo = new TMetodo();
                tMetodo.setCodigo(dados.getMetodo().getCodigo());
                tMetodo.setDescricao(dados.getMetodo().getDescricao());
                
                modeloMetodologia.addLine(new Object[]{0, dados.getMetodo().getDescricao(), tMetodo});
              }

              // The selection moves with each match, so the result row left selected is the last
              // one matched.
              for (int i = 0; i < modeloResultados.getRowCount(); i++)
              {
                Integer codigoResultado = (Integer) modeloResultados.getValueAt(i, COLUNA_RESULTADO_CODIGO);

                if(codigoResultado.equals(dados.getCampoIDS().getCodigo()))
                {
                  modeloResultados.setValueAt(dados.campoEvtevex, i, COLUNA_RESULTADO_CAMPO_EVTEVEX);
                  tableResultados.getSelectionModel().setSelectionInterval(i, i);
                  tableResultados.scrollRectToVisible(tableResultados.getCellRect(i, 0, true));
                }
              }
              
            }
          }
        }
      }
    });


    textLocalizar.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        // When the sort column is 0 or 3 (code or SUS code), localizarParcial is used; any other
        // sort column uses localizarContendo. The search runs on every key release.
        int colunaOrdenacao = modeloExames.getColunaOrdenacao();
        int row = -1;
        if (colunaOrdenacao != 0 && colunaOrdenacao != 3)
        {
          row = modeloExames.localizarContendo(modeloExames.getColunaOrdenacao(), textLocalizar.getText());
        }
        else
        {
          row = modeloExames.localizarParcial(modeloExames.getColunaOrdenacao(), textLocalizar.getText());
        }
        
        // A hit selects the row, which fires the selection listener and loads that exam; a miss
        // clears the selection, and the dependent tables keep their contents.
        if (row >= 0)
        {
          tableExame.getSelectionModel().setSelectionInterval(row, row);
          tableExame.scrollRectToVisible(tableExame.getCellRect(row, 0, true));
        }
        else
        {
          tableExame.getSelectionModel().clearSelection();
        }
      }
    });

    buttonAtualizar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	// Reloading resets every exam row to unmarked with an empty list, so the current
    	// association is captured first and reapplied afterwards. getXml gives null when no exam
    	// is marked, or when its material or methodology is not selected.
    	String xmlAssociacaoAtual = getXml();
        // Passing true forces a new request even when the cache is filled. If the request fails,
        // the method returns before clearing the table, so the old rows stay and setXml is applied
        // to them.
        carregarExamesWebService(true, ConfiguradorAssociacaoIDS.this);
        setXml(xmlAssociacaoAtual);
      }
    });
    
    buttonOKCampo.addActionListener(new ActionListener()
    {
      
		@Override
		public void actionPerformed(ActionEvent e) 
		{
	      // All four selections are needed. validarSelecao warns about each missing one but does
	      // not stop this method, and the check below then skips the update.
	      int posExame = tableExame.getSelectedRow();
	      int posMaterial = tableMaterialColeta.getSelectedRow();
	      int posMetodologia = tableMetodologia.getSelectedRow();
	      int posResultado = tableResultados.getSelectedRow();

          // The blank first item added by setCampos is also accepted and stored as an entry.
          String campoEvtevexSelecionado = (String) comboCampos.getSelectedItem();
	      
          validarSelecao();
          
	        if (posExame > -1 && posMaterial > -1 && posMetodologia > -1 && posResultado > -1)
	        {
		        TMateri material = (TMateri) modeloMaterialColeta.getValueAt(posMaterial, COLUNA_MATERIAL_OBJETO);
		        TMetodo metodo = (TMetodo) modeloMetodologia.getValueAt(posMetodologia, COLUNA_METODO_OBJETO);
                TCpoExa campo = (TCpoExa) modeloResultados.getValueAt(posResultado, COLUNA_RESULTADO_OBJETO);
		        
		        @SuppressWarnings("unchecked")
                ArrayList<DadosAssociacao> listaExame = (ArrayList<DadosAssociacao>) modeloExames.getValueAt(posExame, COLUNA_EXAME_ASSOCIACAO);
		        
		        DadosAssociacao dados = new DadosAssociacao();
		        dados.setMaterial(material);
		        dados.setMetodo(metodo);
		        dados.setCampoIDS(campo);
		        dados.setCampoEvtevex(campoEvtevexSelecionado);
		        
		        // ArrayList.contains compares with DadosAssociacao.equals, which decides what
		        // counts as a duplicate entry.
		        if(!listaExame.contains(dados))
		        {
		        	listaExame.add(dados);
		        }
		        
                // The name appears in the result row at once, without the exam having to be
                // selected again.
                modeloResultados.setValueAt(campoEvtevexSelecionado, posResultado, COLUNA_RESULTADO_CAMPO_EVTEVEX);
                modeloResultados.setValueAt(dados, posResultado, COLUNA_OBJETO_DADOS);
		        modeloExames.setValueAt(listaExame, posExame, COLUNA_EXAME_ASSOCIACAO);
		        // Marking the row makes getXml and acaoOk treat this exam as associated; marks on
		        // other rows are not touched here.
		        modeloExames.setValueAt(true, posExame, COLUNA_EXAME_JA_ASSOCIADO);
		        // Puts the exam object back into its own cell, using the table's current
		        // selection.
		        TExames tExames = (TExames) modeloExames.getValueAt(tableExame.getSelectedRow(), COLUNA_EXAME_OBJETO);
		        modeloExames.setValueAt(tExames, tableExame.getSelectedRow(), COLUNA_EXAME_OBJETO);
	        }
		}
    });
    
    buttonOKMetodologia.addActionListener(new ActionListener()
    {
      
		@Override
		public void actionPerformed(ActionEvent e) 
		{
          atualizarMetodologia();
		}
    });
  }
  
  /**
   * Shows one warning for each empty selection among the four tables, so up to four messages can
   * appear in a row. It returns nothing and changes no state.
   */
  private void validarSelecao()
  {
	  if(tableExame.getSelectedRow() < 0)
	  {
		  Funcoes.mensagem(Laboratorio .getInstancia(), "Nenhum exame selecionado", Funcoes.MENSAGEM_AVISO);
	  }
	  if(tableMaterialColeta.getSelectedRow() < 0)
	  {
		  Funcoes.mensagem(Laboratorio .getInstancia(), "Nenhum material selecionado", Funcoes.MENSAGEM_AVISO);
	  }
	  if(tableMetodologia.getSelectedRow() < 0)
	  {
		  Funcoes.mensagem(Laboratorio .getInstancia(), "Nenhuma metodologia selecionado", Funcoes.MENSAGEM_AVISO);
	  }
	  if(tableResultados.getSelectedRow() < 0)
	  {
		  Funcoes.mensagem(Laboratorio .getInstancia(), "Nenhuma campo de resultado selecionado", Funcoes.MENSAGEM_AVISO);
	  }
  }
  
  /**
   * Keeps one manual methodology row with code 0. The first such row gets the combo text as its
   * description; if none exists, a new row and a TMetodo with code 0 are appended.
   */
  private void atualizarMetodologia()
  {
    // Linha da metodologia manual (codigo 0), se ja existir
    int posMetodologia = -1;
    String campoMetodologiaSelecionado = (String) comboMetodologia.getSelectedItem();
    boolean adicionado = false;

    if(modeloMetodologia.getRowCount() > 0)
    {
      for (int i = 0; i < modeloMetodologia.getRowCount(); i++)
      {
        Integer metodologia = (Integer) modeloMetodologia.getValueAt(i, COLUNA_METODO_CODIGO);
        if(metodologia.intValue() == 0)
        {
          adicionado = true;
          posMetodologia = i;
          break;
        }
      }
    }
    
    if(!adicionado)
    {
      TMetodo tMetodo = new TMetodo();
      tMetodo.setCodigo(0);
      tMetodo.setDescricao(campoMetodologiaSelecionado);
      
      modeloMetodologia.addLine(new Object[]{0, campoMetodologiaSelecionado, tMetodo});
    }
    else
    {
      // Only the visible description changes, and the TMetodo held in the row keeps its earlier
      // description. getXml reads column 1, so the XML carries the new text.
      modeloMetodologia.setValueAt(campoMetodologiaSelecionado, posMetodologia, COLUNA_METODO_DESCRICAO);
    }
    
    // Selects the last row, which is where a newly appended manual row sits.
    int posicaoSelecionado = tableMetodologia.getRowCount() - 1;
    tableMetodologia.getSelectionModel().setSelectionInterval(posicaoSelecionado, posicaoSelecionado);
    tableMetodologia.scrollRectToVisible(tableMetodologia.getCellRect(posicaoSelecionado, 0, true));
  }

  /**
   * Puts the search label and field in a FlowLayout panel, anchored west inside a GridBag panel;
   * montaTela places it under the exam table.
   */
  private JPanel montaPanelLocalizador()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    JPanel panelLocalizar = new JPanel(new FlowLayout());

    textLocalizar.setPreferredSize(new Dimension(250, 20));
    panelLocalizar.add(labelLocalizar);
    panelLocalizar.add(textLocalizar);

    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.anchor = GridBagConstraints.WEST;
    panel.add(panelLocalizar, c);

    return panel;
  }


  /**
   * Loads exams only when a non-empty IDS configuration exists. The access key is read from
   * chaveAcesso inside configuracaoIDS and the endpoint from link; when link is empty, the proxy
   * keeps the endpoint it was built with.
   */
  public void carregarExamesWebService(boolean isAtualizar, Window janelPai)
  {
	  String chaveAcesso = ParametrosGerais.getConfiguracaoIntegracaoIDS(); 
	  
	  if(!Funcoes.textoVazio(chaveAcesso))
	  {
		  chaveAcesso = StringUtil.getValor(chaveAcesso, "configuracaoIDS");
		  chaveAcesso = StringUtil.getValor(chaveAcesso, "chaveAcesso");
		  
		  // Variaveis.listaExamesIDS is static, so a list fetched once serves every later dialog
		  // until a refresh passes isAtualizar as true.
		  TExames[] listaExames = Variaveis.listaExamesIDS;
		  if(listaExames == null || isAtualizar)
		  {
			  SplashMensagem splash = SplashMensagem.getInstancia(janelPai);
			  splash.setText("Carregando exames da base de dados do IDS Saúde..."); 
			  splash.mostrar("Carregando exames da base de dados do IDS Saúde...");
			  
			  IDSIntLabProxy proxy = new IDSIntLabProxy();
       
			  String linkComunicacao = ParametrosGerais.getConfiguracaoIntegracaoIDS();
			  linkComunicacao = StringUtil.getValor(linkComunicacao, "link");
       
			  if (!Funcoes.textoVazio(linkComunicacao))
			  {
				  proxy.setEndpoint(linkComunicacao);
			  }
			  
			  IDSIntLab___PesquisarExames pesquisa = new IDSIntLab___PesquisarExames(); 
			  
			  pesquisa.setChave_acesso(chaveAcesso);
			  pesquisa.setCodigo(-1);
			  pesquisa.setDescricao_completa("");
			  pesquisa.setDescricao_parcial("");
			  pesquisa.setProcedimento(-1);
			  pesquisa.setSigla("");
			  
			  IDSIntLab___PesquisarExamesResponse resposta = null;
			  try
			  {
				  resposta = proxy.pesquisarExames(pesquisa);
			  }
			  catch (RemoteException e)
			  {
				  splash.apagar();
				  Funcoes.mensagem(this, "Não foi possível conectar-se ao webservice do IDS Saúde.\n." + e.getMessage(), Funcoes.MENSAGEM_AVISO);
			  }
			  splash.apagar();
			  
			  // Returning here leaves modeloExames untouched, so rows and marks from an earlier
			  // load survive a failed refresh.
			  if (resposta == null || resposta.getResult() == null)
			  {
				  Funcoes.mensagem(this, "Uma situação inesperada ocorreu ao carregar os exames do IDS Saúde.\nVerifique a conexão com a internet.", Funcoes.MENSAGEM_AVISO);
				  return;
			  }
			  
			  listaExames = resposta.getResult();
			  Variaveis.listaExamesIDS = listaExames;
		  }
			  
		  // Rows are rebuilt from the array, one per exam, and sorted by description only after
		  // all of them are added.
		  modeloExames.clear();
			  
		  for (TExames tExames : listaExames)
		  {
			  // Each row starts unmarked, and its new raw ArrayList is later filled with
			  // DadosAssociacao entries that are read back through unchecked casts.
			  modeloExames.addLine(new Object[]{tExames.getCodigo(), tExames.getDescricao(),tExames.getSigla(), tExames.getProcedimentoSUS(), Boolean.FALSE, tExames, new ArrayList()});
		  }
		  modeloExames.ordenarColuna(COLUNA_EXAME_DESCRICAO);
	  }
	  else
	  {
		  // Without a configuration the table keeps the rows it already had; when called from the
		  // constructor, that means none.
		  Funcoes.mensagem(this, "Nâo foi possível carregar.\nNenhuma configuração para integração IDS foi encontrada.\nVerifique em configurações gerais.", Funcoes.MENSAGEM_AVISO);
	  }
  }
  
  /**
   * A null array leaves the combo as it is. Otherwise its items are replaced by a blank entry
   * followed by the names, so {"A", "B"} gives "", "A", "B".
   */
  public void setCampos(String[] campos)
  {
    if (campos != null)
    {
      comboCampos.removeAllItems();
      comboCampos.addItem("");
      for (String s : campos)
      {
        comboCampos.addItem(s);
      }
    }
  }

  /**
   * Used only when an exam without materials is selected afterwards; a row already shown keeps the
   * old description.
   */
  public void setDescMaterial(String descricaoMaterial)
  {
	this.descricaoMaterial = descricaoMaterial;
  }

  /**
   * Follows the same rule as setCampos: a blank first item, then the names, and null changes
   * nothing.
   */
  public void setMetodologia(String[] metodologia)
  {
    if (metodologia != null)
    {
      comboMetodologia.removeAllItems();
      comboMetodologia.addItem("");
      for (String s : metodologia)
      {
        comboMetodologia.addItem(s);
      }
    }
  }
  
  /**
   * Retorna o xml com a associação dos exames. A associação considera apenas o primeiro exame associado da tabela.
   * Retorna null se nenhum exame estiver associado ou se o material ou a metodologia não estiverem selecionados.
   */
  public String getXml ()
  {
    // Field elements go to xmlCampos first and are then written as the body of campo_resultado.
    XMLStringBuilder xml = new XMLStringBuilder();
    XMLStringBuilder xmlCampos = new XMLStringBuilder();
    
    Boolean isAssociada = false;
    int linhaAsssociada  = -1;
    @SuppressWarnings("unchecked")
	ArrayList<DadosAssociacao> lista = null;
    // Stops at the first marked row. With no rows the loop never runs, and isAssociada stays
    // false.
    for(int i = 0; i < modeloExames.getRowCount(); i++)
    {
      isAssociada = (Boolean) modeloExames.getValueAt(i, COLUNA_EXAME_JA_ASSOCIADO);
      if(isAssociada)
      {
    	  linhaAsssociada = i;
    	  break;
      } 
    }
    
    if(!isAssociada)
    {
    	return null;
    }

    // Material and methodology come from the current table selections, which the selection
    // listener filled from the selected exam row.
    if(tableMaterialColeta.getSelectedRow() < 0 || tableMetodologia.getSelectedRow() < 0)
    {
    	return null;
    }

    try
    {
      xml.abrir(TAG_INTEGRACAO_IDS);

	  // The exam code comes from the marked row found above.
	  Integer codigoExame = (Integer) modeloExames.getValueAt(linhaAsssociada, COLUNA_EXAME_CODIGO);
      xml.escrever(TAG_CODIGO_EXAME, String.valueOf(codigoExame));

      xml.escrever(TAG_SIGLA_MATERIAL, modeloMaterialColeta.getValueAt(tableMaterialColeta.getSelectedRow(), COLUNA_MATERIAL_SIGLA).toString());
      xml.escrever(TAG_DESCRICAO_MATERIAL, modeloMaterialColeta.getValueAt(tableMaterialColeta.getSelectedRow(), COLUNA_MATERIAL_DESCRICAO).toString());
      xml.escrever(TAG_CODIGO_METODOLOGIA, modeloMetodologia.getValueAt(tableMetodologia.getSelectedRow(), COLUNA_METODO_CODIGO).toString());
      xml.escrever(TAG_DESCRICAO_METODOLOGIA, modeloMetodologia.getValueAt(tableMetodologia.getSelectedRow(), COLUNA_METODO_DESCRICAO).toString());
	  
	  @SuppressWarnings("unchecked")
      ArrayList<DadosAssociacao> lista2 = (ArrayList<DadosAssociacao>) modeloExames.getValueAt(linhaAsssociada, COLUNA_EXAME_ASSOCIACAO);
	  lista = lista2;
	  
      // Lista de campos IDS -> Evtevex
      if (lista != null)
      {
        // One campo element is written per stored entry. For example, two entries give two campo
        // elements, each with codigo_campo and campo_evtevex, both inside campo_resultado.
        for (DadosAssociacao dados : lista)
        {
          xmlCampos.abrir(TAG_CAMPO);

          xmlCampos.escrever(TAG_CODIGO_CAMPO, String.valueOf(dados.getCampoIDS().getCodigo()));
          xmlCampos.escrever(TAG_CAMPO_EVTEVEX, dados.getCampoEvtevex());

          xmlCampos.fechar(TAG_CAMPO);
        }
      }
      xml.escrever(TAG_CAMPO_RESULTADO, xmlCampos);
      xml.fechar(TAG_INTEGRACAO_IDS);
    }
    catch (XMLStringBuilderException e)
    {
      // On a builder error the message is shown, and whatever has been built so far is still
      // returned.
      ErrorLogger.mostraMensagem(this, "Não foi possível gerar a associação do exame.\n"
          + e.getMessage(), e.getStackTrace());
    }

    return xml.getXML();
  }

  /**
   * Order matters here: selecting the exam row first makes the selection listener fill the
   * material, methodology and result tables that the later lookups search. codigo_exame,
   * codigo_metodologia and every codigo_campo must be numeric text, since they go through
   * Integer.parseInt or Integer.valueOf.
   */
  public void setXml(String xml)
  {
    if (Funcoes.textoVazio(xml)) { return; }

    // The material is found by its sigla alone; getXml writes descricao_material, but it is not
    // read here.
    String codigoExame = StringUtil.getValor(xml, TAG_CODIGO_EXAME);
    String siglaMaterial = StringUtil.getValor(xml, TAG_SIGLA_MATERIAL);
    String codigoMetodologia = StringUtil.getValor(xml, TAG_CODIGO_METODOLOGIA);
    String descricaoMetodologia = StringUtil.getValor(xml, TAG_DESCRICAO_METODOLOGIA);
    
    for (int i = 0; i < modeloExames.getRowCount(); i++)
    {
      Integer codigo = (Integer) modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO);
      // If no exam has this code, nothing is marked or selected here, and the later steps work on
      // whatever the tables already hold.
      if(codigo.equals(Integer.parseInt(codigoExame)))
      {
    	  modeloExames.setValueAt(true, i, COLUNA_EXAME_JA_ASSOCIADO);
          tableExame.getSelectionModel().setSelectionInterval(i, i);
          tableExame.scrollRectToVisible(tableExame.getCellRect(i, 0, true));
    	  break;
      }
    }
    
    for (int i = 0; i < modeloMaterialColeta.getRowCount(); i++)
    {
      String sigla = (String) modeloMaterialColeta.getValueAt(i, COLUNA_MATERIAL_SIGLA);
      if(sigla.equalsIgnoreCase(siglaMaterial))
      {
        tableMaterialColeta.getSelectionModel().setSelectionInterval(i, i);
        tableMaterialColeta.scrollRectToVisible(tableMaterialColeta.getCellRect(i, 0, true));
        break;
      }
    }
    
    // Code 0 stands for a manual methodology, which is not among the exam's own, so a row with the
    // stored description is appended; the search below then selects the first row with code 0.
    if(Integer.valueOf(codigoMetodologia) == 0)
    {
      TMetodo tMetodo = new TMetodo();
      tMetodo.setCodigo(Integer.valueOf(codigoMetodologia));
      tMetodo.setDescricao(descricaoMetodologia);
      
      modeloMetodologia.addLine(new Object[]{0, descricaoMetodologia, tMetodo});
    }

    for (int i = 0; i < modeloMetodologia.getRowCount(); i++)
    {
      Integer codigo = (Integer) modeloMetodologia.getValueAt(i, COLUNA_METODO_CODIGO);
      if(codigo.equals(Integer.parseInt(codigoMetodologia)))
      {
        tableMetodologia.getSelectionModel().setSelectionInterval(i, i);
        tableMetodologia.scrollRectToVisible(tableMetodologia.getCellRect(i, 0, true));
    	  break;
      }
    }
    
    // For example, a campo_resultado holding two campo elements with codigo_campo 10 and 11 writes
    // two Evtevex names, into the result rows whose codes are 10 and 11.
    String xmlAux = StringUtil.getValor(xml, TAG_CAMPO_RESULTADO);
    String[] camposResultado = StringUtil.getValores(xmlAux, TAG_CAMPO);
    
    for (String s : camposResultado)
    {
      String campoIDS = StringUtil.getValor(s, TAG_CODIGO_CAMPO);
      String campoEvtevex = StringUtil.getValor(s, TAG_CAMPO_EVTEVEX);
      
      // Every result row with this code gets the name, not only the first one.
      for (int i = 0; i < modeloResultados.getRowCount(); i++)
      {
        Integer codigoIDS = (Integer) modeloResultados.getValueAt(i, COLUNA_RESULTADO_CODIGO);
        if(codigoIDS.equals(Integer.parseInt(campoIDS)))
        {
          modeloResultados.setValueAt(campoEvtevex, i, COLUNA_RESULTADO_CAMPO_EVTEVEX);
          
          // Only the first matching result row is selected; later matches just get their Evtevex
          // field written.
          if(tableResultados.getSelectedRow() == -1)
          {
            tableResultados.getSelectionModel().setSelectionInterval(i, i);
            tableResultados.scrollRectToVisible(tableResultados.getCellRect(i, 0, true));
          }
        }
      }
    }
    
    // Rebuilds the exam's association list from every result row that has a Evtevex field, all tied
    // to the currently selected material and methodology. This includes rows already filled by the
    // selection listener.
    int posExame = tableExame.getSelectedRow();
    int posMaterial = tableMaterialColeta.getSelectedRow();
    int posMetodologia = tableMetodologia.getSelectedRow();
    
    if (posExame > -1 && posMaterial > -1 && posMetodologia > -1)
    {
      @SuppressWarnings("unchecked")
      ArrayList<DadosAssociacao> listaExame = (ArrayList<DadosAssociacao>) modeloExames.getValueAt(posExame, COLUNA_EXAME_ASSOCIACAO);
      TMateri material = (TMateri) modeloMaterialColeta.getValueAt(posMaterial, COLUNA_MATERIAL_OBJETO);
      TMetodo metodo = (TMetodo) modeloMetodologia.getValueAt(posMetodologia, COLUNA_METODO_OBJETO);
      
      // A row counts only when its Evtevex name is not empty; rows left blank add nothing to the
      // list.
      for (int i = 0; i < modeloResultados.getRowCount(); i++)
      {
        TCpoExa campo = (TCpoExa) modeloResultados.getValueAt(i, COLUNA_RESULTADO_OBJETO);
        String campoEvtevex = (String) modeloResultados.getValueAt(i, COLUNA_RESULTADO_CAMPO_EVTEVEX);
        
        if(!Funcoes.textoVazio(campoEvtevex))
        {
          DadosAssociacao dados = new DadosAssociacao();
          dados.setMaterial(material);
          dados.setMetodo(metodo);
          dados.setCampoIDS(campo);
          dados.setCampoEvtevex(campoEvtevex);
          
          if(!listaExame.contains(dados))
          {
            listaExame.add(dados);
          }
          
          // These store the same list back and mark the exam row, once for each filled result row.
          modeloExames.setValueAt(listaExame, posExame, COLUNA_EXAME_ASSOCIACAO);
          modeloExames.setValueAt(true, posExame, COLUNA_EXAME_JA_ASSOCIADO);
        }
      }
    }
  }


  /**
   * Forwards to the base dialog. The dialog itself is passed as the listener argument when
   * ComponenteFactory builds its three buttons.
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Checkbox editor for column 4. Before a box is edited, it offers to drop an existing
   * association and then unmarks the first marked row.
   */
  class ExamesEditor extends DefaultCellEditor
  {
    
    JCheckBox check = null;
    
    public ExamesEditor()
    {
      super(new JCheckBox());
      check = (JCheckBox) editorComponent;
      // After a click, the table is repainted and the selection moves to the first marked row,
      // which fires the selection listener for that exam.
      check.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          FuncoesGerais.repaintTabela(tableExame);
          
          for (int i = 0; i < modeloExames.getRowCount(); i++)
          {
            isAssociado = (Boolean) modeloExames.getValueAt(i, COLUNA_EXAME_JA_ASSOCIADO);
            if(isAssociado)
            {
              tableExame.getSelectionModel().setSelectionInterval(i, i);
              tableExame.scrollRectToVisible(tableExame.getCellRect(i, 0, true));

              break;
            }
          }
        }
      });
    }
    
    private final int COLUNA_PADRAO = 4;
    /**
     * Shared as a loop variable by the item listener and getTableCellEditorComponent.
     */
    Boolean isAssociado = false;
    
    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table,  Object value, boolean isSelected, int rowIndex, int vColIndex)
    {
      Color cor = UIManager.getColor("Table.selectionBackground");
      check.setHorizontalAlignment(SwingConstants.CENTER);
      ModeloGridTable modelo = (ModeloGridTable) table.getModel();
      
      int rowAssociacao = -1;
      // Looks for the first row that is marked and has at least one entry; a marked row with an
      // empty list does not trigger the question.
      for (int i = 0; i < modelo.getRowCount(); i++)
      {
        isAssociado = (Boolean) modelo.getValueAt(i, COLUNA_EXAME_JA_ASSOCIADO) ;
        ArrayList<DadosAssociacao> listaAssociacoes = (ArrayList<DadosAssociacao>) modelo.getValueAt(i, COLUNA_EXAME_ASSOCIACAO);
        
        if (isAssociado && !listaAssociacoes.isEmpty())
        {
          rowAssociacao = i;
          break;
        }
      }
      
      if( rowAssociacao > -1 )
      {
        // Any answer other than YES_OPTION keeps the old association: the box is unchecked and the
        // selection returns to that exam.
        int resp = Funcoes.mensagem(ConfiguradorAssociacaoIDS.this,"Exame já associado.\nDeseja remover a associação anterior?", Funcoes.MENSAGEM_PERGUNTA);
        if(resp != JOptionPane.YES_OPTION)
        {
          check.setSelected(false); 
          tableExame.getSelectionModel().setSelectionInterval(rowAssociacao, rowAssociacao);
          tableExame.scrollRectToVisible(tableExame.getCellRect(rowAssociacao, 0, true));
          
          return check;
        }
        
		@SuppressWarnings("unchecked")
		ArrayList<DadosAssociacao> lista = (ArrayList<DadosAssociacao>) modeloExames.getValueAt(rowAssociacao, COLUNA_EXAME_ASSOCIACAO);
		// Clears the list in place, so the object held in the row's hidden column becomes empty.
		lista.clear();
        modeloExames.setValueAt(false, rowAssociacao, COLUNA_EXAME_JA_ASSOCIADO);
      }
        
      // Example: row 7 is marked with an empty list and editing starts on row 2, so no question is
      // asked and this loop unmarks row 7. If row 7 had entries and the answer was yes, it was
      // already unmarked above, so this loop moves on to the next marked row, if any.
      for (int i = 0; i < modelo.getRowCount(); i++)
      {
        isAssociado = (Boolean) modelo.getValueAt(i, COLUNA_PADRAO);
        if(isAssociado)
        {
          modeloExames.setValueAt(false, i, COLUNA_PADRAO);
          break;
        }
      }
      
      // Pinta o fundo do checkbox
      if (isSelected)
      {
        check.setBackground(cor);
      }
      else
      {
        check.setBackground(Color.white);
      }
      
      // Mostra o checkbox
      check.setSelected(((Boolean) value).booleanValue());
      return (check);
    }
    
    
  }

  /**
   * Renderer for Boolean cells. Column 4 gets a new centred checkbox on each call, using the
   * selection colour as background when selected; other cells become a JLabel for String or
   * Integer values, and null for any other value.
   */
  class ExamesRenderer extends DefaultTableCellRenderer
  {
    private final int COLUNA_PADRAO = 4;

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
      Color cor = UIManager.getColor("Table.selectionBackground");
      Component c = null;
      if (column == COLUNA_PADRAO)
      {
        JCheckBox check = new JCheckBox();
        // Made opaque so the background colour set below is painted.
        check.setOpaque(true);
        check.setHorizontalAlignment(SwingConstants.CENTER);

        if (value instanceof Boolean)
        {
          check.setSelected(((Boolean) value).booleanValue());
        }

        if (isSelected)
        {
          check.setBackground(cor);
        }
        else
        {
          check.setBackground(Color.white);
        }
        c = check;
      }
      else
      {
        JLabel label = null;
        if (value instanceof String)
        {
          label = new JLabel((String) value);
        }
        else if (value instanceof Integer)
        {
          label = new JLabel(String.valueOf(value));
        }
        if (table != null && table.getFont() != null && label != null)
        {
          label.setFont(table.getFont());
        }

        c = label;
      }
      return c;
    }
  }

  /**
   * Runs when the user confirms. If an exam is marked, a material and a methodology must both be
   * selected, otherwise a warning is shown and false is returned. With no marked exam it returns
   * true, and getXml then gives null.
   */
  @Override
  protected boolean acaoOk()
  {
	  boolean selecionado = false;
	  
	  for (int i = 0; i < modeloExames.getRowCount(); i++)
	  {
		  if((Boolean) modeloExames.getValueAt(i, COLUNA_EXAME_JA_ASSOCIADO))
		  {
			  selecionado = true;
			  break;
		  }
	  }
	  
	  if(selecionado)
	  {
		  if(tableMaterialColeta.getSelectionModel().getMinSelectionIndex() == -1)
		  {
			  Funcoes.mensagem(this, "O material de coleta deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			  return false;
		  }
		  
		  if(tableMetodologia.getSelectionModel().getMinSelectionIndex() == -1)
		  {
			  Funcoes.mensagem(this, "A metodologia deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			  return false;
		  }
	  }
	  
    return true;
  }

@Override
public void windowOpened(WindowEvent e)
{
	// Deferred with invokeLater so the scroll runs after the open event is handled, bringing the
	// first marked exam into view; a dialog with no marked exam is not scrolled.
	SwingUtilities.invokeLater(new Runnable()
	{
		
		@Override
		public void run()
		{
			for (int i = 0; i < modeloExames.getRowCount(); i++)
			{
		        boolean selecionado = (Boolean) modeloExames.getValueAt(i, COLUNA_EXAME_JA_ASSOCIADO);

				if(selecionado)
				{
					tableExame.scrollRectToVisible(tableExame.getCellRect(i, 0, true));
					break;
				}
		    }
		}
	});
}

/**
 * The remaining WindowListener callbacks are required by the interface and do nothing.
 */
@Deprecated
@Override
public void windowClosing(WindowEvent e)
{

}

@Deprecated
@Override
public void windowClosed(WindowEvent e) {
	
}

@Deprecated
@Override
public void windowIconified(WindowEvent e) {
	
}

@Deprecated
@Override
public void windowDeiconified(WindowEvent e) {
	
}

@Deprecated
@Override
public void windowActivated(WindowEvent e) {
	
}

@Deprecated
@Override
public void windowDeactivated(WindowEvent e) {
	
}
}
