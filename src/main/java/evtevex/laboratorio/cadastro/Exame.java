package evtevex.laboratorio.cadastro;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.enums.EnumDespesaExame;
import evtevex.model.enums.EnumMedidaExame;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.service.cadastro.ExameMaterialColetaTaxaService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class Exame extends FrmCadPadrao implements ActionListener {
  private static final int NONNEGATIVE = -1;
  /**
   * Field initializers run in textual order, so this must stay above checkWebPaciente and
   * checkWebMedico, whose labels read it. Below them, Java rejects the forward read at compile
   * time.
   */
  private boolean tipoFilialAlimentos = Variaveis.tipoFilialPadrao.
      equals("A");
  ExameMaterialColetaTaxaService exameMaterialColetaTaxaService = new
      ExameMaterialColetaTaxaService();
  DadosModelo dados;
  private final String SETOR_PADRAO = "*";
  /**
   * Starts at -1, which is below every valid table row index.
   */
  private int linhaAlterada = -1;
  private int linhaSetorAlterada = -1;
  private String autorizacao = "";
  private String notificacaoCorpo = "";
  private String notificacaoCabecalho = "";
  private String perguntasFilial = "";
  /**
   * Indexes 3 and 4 lie past the three named headers of modeloMatCol, so they address columns
   * beyond the visible ones.
   */
  private final int MATCOL_CODIGO = 0;
  private final int MATCOL_ABREVIATURA = 1;
  private final int MATCOL_DESCRICAO = 2;
  private final int MATCOL_DADOS = 3;
  private final int MATCOL_SITUACAO = 4;
  /**
   * COLUNA_PADRAO_SETOR (5) is one past the five headers of modeloSetor, so it addresses a column
   * beyond the visible ones.
   */
  private final int COLUNA_CODIGO_SETOR = 0;
  private final int COLUNA_NOME_SETOR = 1;
  private final int COLUNA_MAPA_SETOR = 2;
  private final int COLUNA_COLETA_SETOR = 3;
  private final int COLUNA_TRIAGEM_SETOR = 4;
  private final int COLUNA_PADRAO_SETOR = 5;

  /**
   * Row states are kept as the strings "0", "1" and "2", not as numbers.
   */
  private final String SITUACAO_IGNORAR = "0";
  private final String SITUACAO_NOVO = "1";
  private final String SITUACAO_EDITADO = "2";
  private ArrayList<String> listaExcluidos = new ArrayList<String> ();
  //Aba Dados
  GridBagLayout gridSetor = new GridBagLayout();
  GridBagConstraints constraintsSetor = new GridBagConstraints();
  GridBagConstraints constraintsGrupo = new GridBagConstraints();
  GridBagLayout gridHistorico = new GridBagLayout();
  GridBagConstraints constraintsHistorico = new GridBagConstraints();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel panelDados = new JPanel();
  JPanel panelMaterial = new JPanel();
  JPanel panelWeb = new JPanel(new GridBagLayout());
  JPanel panelHistorico = new JPanel(gridHistorico);
  TTextField txtSinonimo = new TTextField(200);
  JLabel jLabel14 = new JLabel();
  TTextField txtIdadeMax = new TTextField(5, 1);
  TTextField txtIdadeMin = new TTextField(5, 1);
  /**
   * The order Anos, Meses, Dias fixes the index each unit has in the combo. Reordering changes
   * what a stored index means.
   */
  JComboBox comboIdadeMax = new JComboBox(new String[] {
                                          "Anos", "Meses",
                                          "Dias"});
  JComboBox comboIdadeMin = new JComboBox(new String[] {
                                          "Anos", "Meses",
                                          "Dias"});
  JTextArea txtDiagnostico = new JTextArea();
  JTabbedPane jTabbedPane2 = new JTabbedPane();
  /**
   * Index 0 is "Ambos", 1 "Feminino", 2 "Masculino". Code that reads the index depends on this
   * order.
   */
  JComboBox comboSexo = new JComboBox(new String[] {
                                      "Ambos", "Feminino",
                                      "Masculino"});
  JComboBox comboTipoBPA = new JComboBox(new String[] {
                                         "Individualizado", "Consolidado"});
  JLabel jLabel6 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel12 = new JLabel();
  JPanel jPanel4 = new JPanel(new BorderLayout());
  JLabel jLabel3 = new JLabel();
  JLabel jLabel13 = new JLabel();
  JLabel jLabel16 = new JLabel();
  TTextField txtFiltro = new TTextField(50);
  TTextField txtDescricao = new TTextField(200);
  JLabel jLabel2 = new JLabel();
  JCheckBox checkProibido = new JCheckBox("Bloquear exame");
  JCheckBox checkParcial = new JCheckBox("Permitir salvar exame parcialmente");
  JTextArea txtInterferencia = new JTextArea();
  JPanel jPanel5 = new JPanel(new BorderLayout());
  TTextField txtCodigo = new TTextField(5);
  JScrollPane scrollInterferencia = new JScrollPane(txtInterferencia);
  JScrollPane scrollDiagnostico = new JScrollPane(txtDiagnostico);
  JPanel panelFundoBotao = new JPanel(new BorderLayout());
  JPanel panelBotaoEsquerdo = new JPanel(new FlowLayout());
  JButton buttonPadrao = new JButton("Definir como padr\u00e3o");
  JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  JButton buttonAdicionar = new JButton("Adicionar"),
      buttonRemover = new JButton("Remover");
  JButton buttonAlterar = new JButton("Alterar");
  JButton buttonSinonimo = new JButton();
  TitledBorder titledBorder1;
  JPanel panelProibidoWeb = new JPanel();
  JButton bBuscaHist = new JButton();
  TTextField txtCodHist = new TTextField(5, 1);
  JLabel txtDescHist = new JLabel();
  JLabel jLabel15 = new JLabel("Hist\u00f3rico");
  JButton bOKHist = new JButton("OK");
  JButton buttonIntervalo = new JButton("Intervalo");
  JButton buttonCopiarHistorico = ComponenteFactory.novoJButton(
      "Copiar hist\u00f3rico", 'o', this);
  JTable tableHist = new JTable();
  JScrollPane scrollHist = new JScrollPane(tableHist);
  //Aba Setor
  JPanel jPanel10 = new JPanel(gridSetor);
  JButton bBuscaSetor = new JButton();
  TTextField txtCodSetor = new TTextField(5, 1);
  TTextField txtDescSetor = new TTextField();
  JLabel jLabel8 = new JLabel();
  JButton bOKSetor = new JButton("OK");
  JScrollPane scrollSetor = new JScrollPane();
  /**
   * Keep this range equal to the one in modeloSetor. This override decides editing in the view
   * without asking the model, so only columns 2 to 4 (Mapa, Etq.Col., Etq.Tri.) can be changed.
   */
  JTable tableSetor = new JTable() {
    public boolean isCellEditable(int row, int col) {
      return col >= 2 && col <= 4;
    }
  };
  JButton buttonPadraoSetor = new JButton("Definir como padr\u00e3o");
  //Aba Material coletado
  JTable tableMatCol = new JTable();
  JScrollPane scrollMatCol = new JScrollPane();
  JLabel labelWeb = new JLabel(
      "Selecione os tipos de usu\u00e1rios que n\u00e3o poder\u00e3o " +
      "visualizar os resultados do exame na internet");
  /**
   * The label depends on tipoFilialAlimentos, which is fixed when the form is built and does not
   * change if the branch type changes later.
   */
  JCheckBox checkWebPaciente = new JCheckBox( (tipoFilialAlimentos ?
      "Bloquear empresa" : "Bloquear paciente"));
  JCheckBox checkWebConvenio = new JCheckBox("Bloquear conv\u00eanio");
  JCheckBox checkWebMedico = new JCheckBox( (tipoFilialAlimentos ?
      "Bloquear coletador" : "Bloquear m\u00e9dico"));
  JCheckBox checkWebDestino = new JCheckBox("Bloquear destino");
  JCheckBox checkWebFiscal = new JCheckBox("Bloquear fiscal");
  JCheckBox checkWebResponsavel = new JCheckBox("Bloquear respons\u00e1vel");
  JButton buttonCopiarDe = new JButton("Copiar exame");
  JLabel labelAmostras = new JLabel("Amostras:");
  TTextField txtAmostras = new TTextField(5, 1);
  JButton buttonAutoriza = new JButton("Autoriza\u00e7\u00e3o/Notifica\u00e7\u00e3o");
  JLabel labelTagsResultado = new JLabel("Tags de resultado:");
  TTextField textTagsResultado = new TTextField();
  JButton buttonTagsResultado = new JButton();
  JLabel labelSOA = new JLabel("SOA:");
  JLabel labelCOA = new JLabel("COA:");
  TTextField textSOA = new TTextField(10);
  TTextField textCOA = new TTextField(10);
  JCheckBox checkInmetro = new JCheckBox("Certificado INMETRO");

  /**
   * Columns 2 to 4 are flags. Editing and the Boolean class must cover the same range, or a flag
   * cell would be editable as text or shown as a checkbox that can't be toggled.
   */
  ModeloGridTable modeloSetor = new ModeloGridTable(new String[] {
      "C\u00f3digo", "Setor", "Mapa", "Etq.Col.", "Etq.Tri."}) {

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex >= 2 && columnIndex <= 4;
    }

    // Returning Boolean.class makes Swing draw and edit these cells as checkboxes.
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex >= 2 && columnIndex <= 4) {
        return Boolean.class;
      }
      return super.getColumnClass(columnIndex);
    }
  };
  ModeloGridTable modeloHist = new ModeloGridTable(new String[] {
                                                   "C\u00f3digo", "Mnem\u00f4nico", "Hist\u00f3rico"});
  ModeloGridTable modeloMatCol = new ModeloGridTable(new String[] {
                                                     "C\u00f3digo", "Abrev", "Material coletado"});
  private final int ALTURA_LINHA_HISTORICO = 24;
  JPopupMenu menuAutoriza = new JPopupMenu();
  JMenuItem itemNovo = new JMenuItem("Novo/Alterar"), itemCopiar =
      new JMenuItem("Copiar");
  private JMenu itemAutorizacao = new JMenu("Autoriza\u00e7\u00e3o");
  private JMenu itemNotificacao = new JMenu("Notifica\u00e7\u00e3o");
  private JMenu itemCorpo = new JMenu("Corpo");
  private JMenu itemCabecalho = new JMenu("Cabe\u00e7alho");
  private JMenuItem itemNovoCabecalho = new JMenuItem("Novo/Alterar"),
      itemCopiarCabecalho = new JMenuItem("Copiar cabe\u00e7alho"),
      itemCopiarCorpo = new JMenuItem("Copiar corpo"),
      itemNovoCorpo = new JMenuItem("Novo/Alterar"),
      itemVersaoNotificacaoCabecalho = new JMenuItem("Vers\u00e3o: 0"),
      itemVersaoNotificacaoCorpo = new JMenuItem("Vers\u00e3o: 0");
  JComboBox comboUsuarioWeb = new JComboBox();
  JLabel labelAssinaUsuarioWeb = new JLabel();
  JCheckBox checkServico = new JCheckBox("Servi\u00e7o");
  JButton buttonTiss = new JButton("TISS");
  private JPanel panelDestinoPadrao = new JPanel();
  private JLabel labelColeta = new JLabel("Coleta"),
      labelDestino = new JLabel("Destino");
  private TTextField textColeta = new TTextField(5),
      textDestino = new TTextField(5);
  private JButton buttonColeta = new JButton(),
      buttonDestino = new JButton();
  private JLabel labelDescColeta = new JLabel(),
      labelDescDestino = new JLabel();
  private JButton buttonOkDestinoPadrao = new JButton("OK");
  private ModeloGridTable modeloDestinoPadrao = null;
  private JTable tableDestinoPadrao = null;
  private JScrollPane scrollDestinoPadrao = null;
  private ColetaVO coletaAux = null;
  private DestinoVO destinoAux = null;
  private boolean isEditandoDestinoPadrao = false;
  /**
   * Column positions of the default collection and destination table: code and description for
   * collection, then code and description for destination.
   */
  private final int COLUNA_COD_COLETA = 0, COLUNA_DESC_COLETA = 1,
      COLUNA_COD_DESTINO = 2, COLUNA_DESC_DESTINO = 3;
  private String retornoParaPesquisa = "";
  ArrayList<String> listaTagsExcluidas = new ArrayList<String>();
  /**
   * comboTipoBPA lists "Individualizado" at index 0 and "Consolidado" at index 1, so index 0 pairs
   * with "I" and index 1 with "C".
   */
  private final String CONSOLIDADO = "C", INDIVIDUALIZADO = "I";
  private boolean adicionarCampoQuantificacao = false;
  private boolean copiaMaterial = false;
  private ExameService exameService = null;
  private String xmlTagsResultado = null;
  private EnumDespesaExame enumDespesaExame = null;
  private EnumMedidaExame enumMedidaExame = null;
  private JCheckBox checkImportarPDF = new JCheckBox("Importar PDF");

  public Exame(){
    // A failure here is shown in a message and not rethrown, so the form is still built and the
    // case settings below still run.
    try{
      exameService = new ExameService();
      jbInit();
    }
    catch(Exception ex){
      ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"Exame");
    }
    //Altera maiusculas/minusculas
    Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
    // Runs after defineUpperCase, so the code field is upper case whatever
    // ParametrosGerais.getUpperCase() returns.
    txtCodigo.setUpperCase(true);
  }

}
