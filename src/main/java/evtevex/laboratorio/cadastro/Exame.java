/*
 * Swing form that registers the laboratory exams of the current branch (Variaveis.filialPadrao),
 * built on FrmCadPadrao. Loading runs from buscaDadosExame through buscaDadosModelo and
 * buscaDadosTabelasPrecos into four table models: setores, históricos, collected materials (one
 * DadosModelo per row) and default destinos. The form status drives the flow: 1 is query mode, 2 a
 * new exam and 3 editing an existing one. salvar validates, deletes the exam's link rows, writes
 * them again from the models, then commits with Conexao.arquivaSQL or rolls back with
 * Conexao.anulaSQL. Order matters there, because the helpers share one SalvaDados whose table,
 * operation and fields carry over from call to call.
 */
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
import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.service.cadastro.exame.HistoricoService;
import evtevex.util.DBUtil;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import org.apache.commons.codec.binary.Base64;
import evtevex.comum.pesquisa.FrmPesquisa;
import java.awt.Insets;
import evtevex.comum.Pesquisas;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.DestinoService;
import java.util.HashMap;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import evtevex.model.enums.EnumSexo;
import evtevex.model.enums.EnumTipoIdade;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.util.ExameUtil;
import java.util.Map;
import evtevex.apoio.util.Util;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import java.util.List;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.service.cadastro.TabelaPrecoService;
import org.postgresql.util.PSQLException;

/**
 * The class is also its own ActionListener. actionPerformed reacts only to buttonCopiarHistorico,
 * the one button created with this as its listener argument; every other component gets an
 * anonymous listener in jbInit, montaListener, montaPanelWeb or montaPanelDestinoPadrao.
 */
public class Exame extends FrmCadPadrao implements ActionListener {
  private static final int NONNEGATIVE = -1;
  /**
   * True when the branch type is "A". It is read once, at construction, and switches labels
   * (empresa and coletador instead of paciente and médico), hides the age, sex and BPA fields, and
   * moves several components to other coordinates in jbInit.
   */
  private boolean tipoFilialAlimentos = Variaveis.tipoFilialPadrao.
      equals("A");
  /**
   * Loads the taxes of each exam/material pair in buscaDadosModelo. In salvar it deletes and
   * inserts ExameMaterialColetaTaxaBean rows after the material loop.
   */
  ExameMaterialColetaTaxaService exameMaterialColetaTaxaService = new
      ExameMaterialColetaTaxaService();
  /**
   * Row object of the material opened by buttonAlterar. It is restored from a clone when that
   * dialog is cancelled, and the taxa loop in salvar also reassigns it while walking the rows.
   */
  DadosModelo dados;
  /**
   * Marker kept in column 5 of modeloSetor for the default setor. The code writes and compares the
   * literal "*" instead of this constant.
   */
  private final String SETOR_PADRAO = "*";
  /**
   * Row of modeloMatCol being changed by the Alterar or Padrão buttons. -1 means none, and both
   * handlers put it back to -1 when they finish.
   */
  private int linhaAlterada = -1;
  /**
   * Row of modeloSetor loaded back into the entry fields by alteraSetor. While it is not -1,
   * bOKSetor overwrites that row instead of adding a new one.
   */
  private int linhaSetorAlterada = -1;
  /**
   * Layout text produced by DialogoConfigurador for the authorization document and saved as
   * exa_autorizacao. An empty string means the exam has none.
   */
  private String autorizacao = "";
  /**
   * Notification body and header layouts, edited through the Notificação menu and saved as
   * exa_corponotificacao and exa_cabecalhonotificacao. limparCampos resets both to empty.
   */
  private String notificacaoCorpo = "";
  private String notificacaoCabecalho = "";
  /**
   * fil_perguntas of the branch, read once in jbInit and passed to every MaterialColetado dialog.
   * It stays empty when any part of the jbInit query block fails.
   */
  private String perguntasFilial = "";
  /**
   * Layout of modeloMatCol rows: code, abbreviation and description for display, column 3 holds
   * the row's DadosModelo and column 4 the situação string. The handlers index these columns with
   * literals rather than with the constants.
   */
  private final int MATCOL_CODIGO = 0;
  private final int MATCOL_ABREVIATURA = 1;
  private final int MATCOL_DESCRICAO = 2;
  private final int MATCOL_DADOS = 3;
  private final int MATCOL_SITUACAO = 4;
  /**
   * Layout of modeloSetor rows. Columns 2 to 4 hold Booleans for the print options, and column 5
   * holds "*" for the default setor or an empty string.
   */
  private final int COLUNA_CODIGO_SETOR = 0;
  private final int COLUNA_NOME_SETOR = 1;
  private final int COLUNA_MAPA_SETOR = 2;
  private final int COLUNA_COLETA_SETOR = 3;
  private final int COLUNA_TRIAGEM_SETOR = 4;
  private final int COLUNA_PADRAO_SETOR = 5;

  /**
   * Situação values stored in column 4 of modeloMatCol. "0" marks a row loaded and untouched,
   * which salvaExameMatColeta skips; "1" a new row, written with operation 0; "2" an edited row,
   * written with operation 2. The code uses the literals.
   */
  private final String SITUACAO_IGNORAR = "0";
  private final String SITUACAO_NOVO = "1";
  private final String SITUACAO_EDITADO = "2";
  /**
   * Codes of material rows removed with the Remover button. At save time apagaTabelasExameMaterial
   * deletes them from examematcoleta and queues web delete commands. limparCampos empties the
   * list.
   */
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
  /**
   * Read only and not focusable; its text is set only by the Sinonimos dialog that buttonSinonimo
   * and F2 open.
   */
  TTextField txtSinonimo = new TTextField(200);
  JLabel jLabel14 = new JLabel();
  /**
   * Age bounds as integers. The combos next to them pick the unit, and only the first letter (A, M
   * or D) is saved and handed to MaterialColetado.
   */
  TTextField txtIdadeMax = new TTextField(5, TTextField.INTEIRO);
  TTextField txtIdadeMin = new TTextField(5, TTextField.INTEIRO);
  JComboBox comboIdadeMax = new JComboBox(new String[] {
                                          "Anos", "Meses",
                                          "Dias"});
  JComboBox comboIdadeMin = new JComboBox(new String[] {
                                          "Anos", "Meses",
                                          "Dias"});
  JTextArea txtDiagnostico = new JTextArea();
  JTabbedPane jTabbedPane2 = new JTabbedPane();
  JComboBox comboSexo = new JComboBox(new String[] {
                                      "Ambos", "Feminino",
                                      "Masculino"});
  /**
   * Index 0 stands for "I" and index 1 for "C"; salvaDadosExames saves the first letter of the
   * selected text and buscaDadosExame maps the stored letter back to an index.
   */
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
  TTextField txtCodHist = new TTextField(5, TTextField.INTEIRO);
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
  TTextField txtCodSetor = new TTextField(5, TTextField.INTEIRO);
  TTextField txtDescSetor = new TTextField();
  JLabel jLabel8 = new JLabel();
  JButton bOKSetor = new JButton("OK");
  JScrollPane scrollSetor = new JScrollPane();
  /**
   * Only columns 2 to 4 (Mapa, Etq.Col., Etq.Tri.) can be edited in place. Code and name change
   * only through the entry fields and bOKSetor.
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
  TTextField txtAmostras = new TTextField(5, TTextField.INTEIRO);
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
   * Rows are added with six values, one more than the five headers; the sixth, column 5, carries
   * the default-setor marker that checkPadroes, getQtdeDefaulSetor and salvaExameSetor read.
   */
  ModeloGridTable modeloSetor = new ModeloGridTable(new String[] {
      "C\u00f3digo", "Setor", "Mapa", "Etq.Col.", "Etq.Tri."}) {

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex >= 2 && columnIndex <= 4;
    }

    // Returning Boolean.class for columns 2 to 4 makes JTable use the Boolean renderer registered
    // in jbInit and its standard checkbox editor for those cells.
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex >= 2 && columnIndex <= 4) {
        return Boolean.class;
      }
      return super.getColumnClass(columnIndex);
    }
  };
  /**
   * The code column is later parsed with Integer.parseInt when histories are copied into a
   * DadosModelo, so rows whose code is not numeric are skipped there.
   */
  ModeloGridTable modeloHist = new ModeloGridTable(new String[] {
                                                   "C\u00f3digo", "Mnem\u00f4nico", "Hist\u00f3rico"});
  ModeloGridTable modeloMatCol = new ModeloGridTable(new String[] {
                                                     "C\u00f3digo", "Abrev", "Material coletado"});
  private final int ALTURA_LINHA_HISTORICO = 24;
  /**
   * Popup shown under buttonAutoriza. Autorização holds Novo/Alterar and Copiar; Notificação holds
   * Cabeçalho and Corpo, each with a version item, Novo/Alterar and Copiar.
   */
  JPopupMenu menuAutoriza = new JPopupMenu();
  JMenuItem itemNovo = new JMenuItem("Novo/Alterar"), itemCopiar =
      new JMenuItem("Copiar");
  private JMenu itemAutorizacao = new JMenu("Autoriza\u00e7\u00e3o");
  private JMenu itemNotificacao = new JMenu("Notifica\u00e7\u00e3o");
  private JMenu itemCorpo = new JMenu("Corpo");
  private JMenu itemCabecalho = new JMenu("Cabe\u00e7alho");
  /**
   * The two version items are only labels; buscaDadosExame sets their text from
   * exameService.verificaVersaoNotificao for the loaded header and body.
   */
  private JMenuItem itemNovoCabecalho = new JMenuItem("Novo/Alterar"),
      itemCopiarCabecalho = new JMenuItem("Copiar cabe\u00e7alho"),
      itemCopiarCorpo = new JMenuItem("Copiar corpo"),
      itemNovoCorpo = new JMenuItem("Novo/Alterar"),
      itemVersaoNotificacaoCabecalho = new JMenuItem("Vers\u00e3o: 0"),
      itemVersaoNotificacaoCorpo = new JMenuItem("Vers\u00e3o: 0");
  /**
   * The first entry is an empty string meaning no signature user, followed by one
   * ObjetoUsuarioAssinatura per user that has a web signature. Filled in jbInit.
   */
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
  /**
   * Model, table and scroll pane of the Destino Padrão tab, all created in
   * montaPanelDestinoPadrao. Columns are coleta code, coleta description, destino code and destino
   * description.
   */
  private ModeloGridTable modeloDestinoPadrao = null;
  private JTable tableDestinoPadrao = null;
  private JScrollPane scrollDestinoPadrao = null;
  /**
   * Last coleta and destino found by getColeta and getDestino. The OK button of the Destino Padrão
   * tab needs both non-null, and adicionaDestinoPadrao resets them after each add.
   */
  private ColetaVO coletaAux = null;
  private DestinoVO destinoAux = null;
  /**
   * Set when Space loads a row of the default-destino table for editing. adicionaDestinoPadrao
   * then skips the duplicate message and the replace question and updates the row in place.
   */
  private boolean isEditandoDestinoPadrao = false;
  private final int COLUNA_COD_COLETA = 0, COLUNA_DESC_COLETA = 1,
      COLUNA_COD_DESTINO = 2, COLUNA_DESC_DESTINO = 3;
  /**
   * Code of the last exam passed to salvar, returned by getRetornoParaPesquisa. It is set before
   * the commit or rollback decision.
   */
  private String retornoParaPesquisa = "";
  ArrayList<String> listaTagsExcluidas = new ArrayList<String>();
  private final String CONSOLIDADO = "C", INDIVIDUALIZADO = "I";
  /**
   * True when the examematcoleta table has the emc_limitequantificacao column. buscaDadosModelo
   * and salvaExameMatColeta read and write that column only in that case.
   */
  private boolean adicionarCampoQuantificacao = false;
  /**
   * Set when Adicionar puts a new material row in the table. Until limparCampos,
   * salvaDetalheTabelaPrecoMetodologia and registraHistoricoExameValores process every price of
   * every material, not only those marked as altered.
   */
  private boolean copiaMaterial = false;
  /**
   * Failure signal from salvaExameMatColetaLabExtDesm, which returns nothing. salvar clears it
   * before each material and stops the save when it comes back true.
   */
  private boolean falhaDesmLabExterno = false;
  private ExameService exameService = null;
  /**
   * XML built in buscaDadosExame or returned by JanelaTagsResultado: a LISTA_TAGS_RESULTADO
   * element holding TAG_RESULTADO entries with NOME, EM_USO and EXCLUIDA. Null when the exam has
   * no tags.
   */
  private String xmlTagsResultado = null;
  /**
   * TISS expense and unit choices. The TISS dialog sets them, buscaDadosExame loads them for
   * service exams, and validaCampos requires both when checkServico is ticked.
   */
  private EnumDespesaExame enumDespesaExame = null;
  private EnumMedidaExame enumMedidaExame = null;
  private JCheckBox checkImportarPDF = new JCheckBox("Importar PDF");

  public Exame(){
    // A failure in the service creation or in jbInit is shown to the user instead of thrown, so
    // the constructor still finishes and the form opens with whatever was built.
    try{
      exameService = new ExameService();
      jbInit();
    }
    catch(Exception ex){
      ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"Exame");
    }
    //Altera maiusculas/minusculas
    Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
    // Runs after defineUpperCase so the code field is upper case whatever the general upper-case
    // parameter says.
    txtCodigo.setUpperCase(true);
  }



    /**
     * Builds the whole form in one pass: reads branch data and the signature users from the
     * database, lays out the tabs with absolute bounds or GridBag, then attaches every listener.
     * It ends with montaListener for the notification menu items.
     */
    public void jbInit() throws Exception {
        this.setLabelDescricao("Cadastro de exames realizados");
        this.setLabelFormulario("Cadastro de exames");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_exames.jpg"));
        
        //preparamos o combo de usuario assinatura
        Statement st = Conexao.getStatement();
        
        try {
            // All database reads of jbInit share one statement, closed in the finally block
            // whatever fails.
            perguntasFilial = pegaPerguntasFilial(st);
            // Checked once here; the result decides for the life of the form whether
            // emc_limitequantificacao is selected and saved.
            adicionarCampoQuantificacao = DBUtil.campoExiste(st, "examematcoleta", "emc_limitequantificacao");
            // Only users with a non-empty web signature are listed, ordered by name, after the
            // leading empty entry.
            ResultSet rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinaturaweb from "
                    + "usuario where usr_assinaturaweb is not null and usr_assinaturaweb <> '' order by usr_nome ");
            comboUsuarioWeb.removeAllItems();
            comboUsuarioWeb.addItem("");
            while (rs.next()) {
                ObjetoUsuarioAssinatura u = new ObjetoUsuarioAssinatura(rs.getString("usr_codigo"), rs.getString("usr_nome"));
                // The signature is Base64 text decoded into an ImageIcon. A decode failure is
                // shown, but the user is still added to the combo without a signature image.
                if (rs.getString("usr_assinaturaweb") != null && !Funcoes.textoVazio(rs.getString("usr_assinaturaweb"))) {
                    String imagem64 = rs.getString("usr_assinaturaweb");
                    try {
                        u.setAssinatura(new ImageIcon(new Base64().decode(imagem64)));
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame: 269");
                    }
                }
                comboUsuarioWeb.addItem(u);
            }
        } catch (Exception e) {
            // Any exception in the block, including one from the user query, leaves
            // perguntasFilial empty; users added to the combo before the failure stay in it.
            perguntasFilial = "";
        }
        finally {
            Conexao.fecharStatement(st);
        }
        // Builds the nested popup menu; the listeners for these items are attached further down in
        // jbInit and in montaListener.
        menuAutoriza.add(itemAutorizacao);
        menuAutoriza.add(itemNotificacao);
        itemAutorizacao.add(itemNovo);
        itemAutorizacao.add(itemCopiar);
        itemNotificacao.add(itemCabecalho);
        itemNotificacao.add(itemCorpo);
        itemCabecalho.add(itemVersaoNotificacaoCabecalho);
        itemCabecalho.add(itemNovoCabecalho);
        itemCabecalho.add(itemCopiarCabecalho);
        itemCorpo.add(itemVersaoNotificacaoCorpo);
        itemCorpo.add(itemNovoCorpo);
        itemCorpo.add(itemCopiarCorpo);
        // Null layout: every component of the Dados cadastrais tab is placed by its own setBounds
        // call, so a component that never gets bounds keeps a zero size.
        panelDados.setLayout(null);
        txtSinonimo.setText("");
        txtSinonimo.setEditable(false);
        txtSinonimo.setFocusable(false);
        txtSinonimo.setBounds(new Rectangle(95, 47, 520, 20));
        buttonSinonimo.setText("");
        Funcoes.imagemPesquisa(buttonSinonimo);
        buttonSinonimo.setBounds(new Rectangle(615, 47, 20, 20));
        jLabel14.setBounds(new Rectangle(197, 71, 76, 20));
        jLabel14.setText("Idade Máx.:");
        txtIdadeMax.setBounds(new Rectangle(268, 69, 30, 20));
        comboIdadeMax.setBounds(new Rectangle(299, 69, 60, 20));
        jLabel13.setBounds(new Rectangle(6, 71, 74, 16));
        jLabel13.setText("Idade Mín.:");
        txtIdadeMin.setBounds(new Rectangle(95, 69, 30, 20));
        txtIdadeMin.setText("");
        comboIdadeMin.setBounds(new Rectangle(126, 69, 60, 20));
        jLabel3.setBounds(new Rectangle(365, 71, 51, 16));
        jLabel3.setText("Sexo:");
        comboSexo.setBounds(new Rectangle(403, 69, 112, 20));
        jLabel16.setBounds(new Rectangle(6, 154, 70, 14));
        jLabel16.setText("Tipo BPA:");
        comboTipoBPA.setBounds(new Rectangle(95, 154, 120, 20));
        txtDiagnostico.setText("");

        // The inner tab pane starts higher and is taller for the Alimentos type, which has no age,
        // sex or BPA row above it.
        jTabbedPane2.setBounds(new Rectangle(6, tipoFilialAlimentos ? 178 : 198, 627, tipoFilialAlimentos ? 245 : 230));
        buttonAutoriza.setMnemonic('z');

        // Same test as tipoFilialAlimentos, read again from Variaveis; the copy button sits in the
        // row the BPA combo takes for the other types.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            buttonCopiarDe.setBounds(new Rectangle(95, 154, 130, 20));
        } else {
            buttonCopiarDe.setBounds(new Rectangle(260, 176, 150, 20));
            
        }
        buttonCopiarDe.setMnemonic('x');
        jLabel6.setText("Filtro:");
        jLabel6.setBounds(new Rectangle(6, tipoFilialAlimentos ? 112 : 113, 76, 14));
        jLabel4.setDisplayedMnemonic('R');
        jLabel4.setLabelFor(txtDescricao);
        jLabel4.setText("Descrição:");
        jLabel4.setBounds(new Rectangle(6, 29, 63, 14));
        jLabel12.setText("Sinonímia:");
        jLabel12.setBounds(new Rectangle(6, 47, 78, 21));
        txtFiltro.setToolTipText("Filtro para posterior utilização em relatórios");
        txtFiltro.setText("");
        txtFiltro.setBounds(new Rectangle(95, tipoFilialAlimentos ? 110 : 111, 540, 20));
        txtDescricao.setBounds(new Rectangle(95, 26, 540, 20));
        jLabel2.setText("Código:");
        jLabel2.setDisplayedMnemonic('d');
        jLabel2.setLabelFor(txtCodigo);
        jLabel2.setBounds(new Rectangle(6, 8, 55, 14));
        checkProibido.setToolTipText("Permite bloquear a utilização do exame");
        checkParcial.setToolTipText("<html>Permite que o exame seja salvo sem que todos os campos estejam preenchidos, <br>útil para ser utilizado com exames interfaceados</html>");

        // SOA, COA and INMETRO get bounds only in this branch and buttonAutoriza only in the other
        // one. Since all of them are added to the null-layout panel for every type, the ones
        // without bounds stay zero-sized.
        if (tipoFilialAlimentos) {
            //Mostra SOA/COA/Protocolo Inmetro para o tipo de negócio Alimentos
            labelSOA.setBounds(new Rectangle(6, 68, 69, 20));
            labelCOA.setBounds(new Rectangle(210, 68, 69, 20));
            textSOA.setBounds(new Rectangle(95, 68, 92, 20));
            textCOA.setBounds(new Rectangle(249, 68, 80, 20));
            checkInmetro.setBounds(new Rectangle(339, 68, 160, 20));
            checkProibido.setBounds(new Rectangle(95, 134, 150, 20));
            checkParcial.setBounds(new Rectangle(245, 134, 250, 20));
            checkImportarPDF.setBounds(new Rectangle(245, 154, 200, 20));
            checkServico.setBounds(new Rectangle(563, 134, 80, 20));
            buttonTiss.setBounds(new Rectangle(483, 156, 150, 20));
        } else {
            checkProibido.setBounds(new Rectangle(95, 133, 150, 20));
            checkParcial.setBounds(new Rectangle(256, 133, 251, 20));
            checkImportarPDF.setBounds(new Rectangle(256, 154, 200, 20));
            checkServico.setBounds(new Rectangle(563, 133, 80, 20));
            // The only place buttonAutoriza receives bounds, so for the Alimentos type the
            // authorization and notification menu cannot be reached from this tab.
            buttonAutoriza.setBounds(new Rectangle(467, 154, 170, 20));
            buttonTiss.setBounds(new Rectangle(467, 176, 170, 20));
        }
        txtInterferencia.setText("");
        txtCodigo.setText("");
        txtCodigo.setBounds(new Rectangle(95, 5, 69, 20));

        labelAmostras.setBounds(new Rectangle(6, 92, 90, 16));
        txtAmostras.setBounds(new Rectangle(95, tipoFilialAlimentos ? 89 : 90, 92, 20));
        labelTagsResultado.setDisplayedMnemonic('T');
        labelTagsResultado.setBounds(new Rectangle(197, tipoFilialAlimentos ? 89 : 90, 120, 20));
        textTagsResultado.setEditable(false);
        textTagsResultado.setFocusable(false);
        textTagsResultado.setBounds(new Rectangle(317, tipoFilialAlimentos ? 89 : 90, 298, 20));
        buttonTagsResultado.setMnemonic('T');
        buttonTagsResultado.setFocusable(false);
        buttonTagsResultado.setBounds(new Rectangle(615, tipoFilialAlimentos ? 89 : 90, 20, 20));
        Funcoes.imagemPesquisa(buttonTagsResultado);
        panelMaterial.setLayout(new BorderLayout());
        buttonAlterar.setMnemonic('l');
        buttonAdicionar.setMnemonic('A');
        buttonRemover.setMnemonic('R');
        buttonPadrao.setMnemonic('p');
        panelProibidoWeb.setBorder(new TitledBorder("Proibido Web"));
        panelProibidoWeb.setPreferredSize(new Dimension(10, 100));
        panelProibidoWeb.setLayout(null);
        // Builds the Setores and Históricos panels before the focus and border settings below,
        // which apply to fields those methods add.
        montaSetor();
        montaHistorico();
        txtDescSetor.setFocusable(false);
        txtDescHist.setFocusable(false);
        ScreenUtil.setBorda(new Component[]{txtDescHist}, new TitledBorder(""));
        txtDescSetor.setEditable(false);
        bBuscaSetor.setFocusable(false);
        bBuscaHist.setFocusable(false);
        painelCentral.setLayout(new BorderLayout());
        painelCentral.add(jTabbedPane1, "Center");
        jTabbedPane1.add(panelDados, "Dados cadastrais");
        jTabbedPane2.add(jPanel10, "Setores");
        jTabbedPane2.add(jPanel4, "Diagnóstico");
        jPanel4.add(scrollDiagnostico, "Center");
        jTabbedPane2.add(jPanel5, "Interferência");
        jPanel5.add(scrollInterferencia, "Center");
        jTabbedPane2.add(panelDestinoPadrao, "Destino Padrão");
        montaPanelDestinoPadrao(panelDestinoPadrao);
        // The setor table is added to the scroll pane that montaSetor already placed on its panel.
        scrollSetor.getViewport().add(tableSetor, null);
        panelDados.add(jLabel2, null);
        panelDados.add(txtCodigo, null);
        panelDados.add(jLabel4, null);
        panelDados.add(txtDescricao, null);
        panelDados.add(jLabel12, null);
        panelDados.add(txtSinonimo, null);
        panelDados.add(buttonSinonimo, null);
        panelDados.add(jLabel6, null);
        panelDados.add(checkParcial, null);
        panelDados.add(checkImportarPDF, null);
        panelDados.add(checkProibido, null);
        panelDados.add(checkServico, null);
        panelDados.add(txtFiltro, null);

        //Não mostra idade/sexo para o tipo de negócio Alimentos
        //INÍCIO
        if (!tipoFilialAlimentos) {
            // Never added for the Alimentos type, yet salvaDadosExames still reads these combos
            // and fields, so their cleared defaults are saved.
            panelDados.add(comboSexo);
            panelDados.add(jLabel3);
            panelDados.add(txtIdadeMax);
            panelDados.add(comboIdadeMax);
            panelDados.add(txtIdadeMin);
            panelDados.add(comboIdadeMin);
            panelDados.add(jLabel13);
            panelDados.add(jLabel14);
            panelDados.add(jLabel16);
            panelDados.add(comboTipoBPA);
        }
        //FIM

        panelDados.add(labelAmostras);
        panelDados.add(txtAmostras);
        panelDados.add(jTabbedPane2, null);
        panelDados.add(buttonCopiarDe);
        panelDados.add(buttonAutoriza);
        panelDados.add(buttonTiss);

        //Mostra SOA/COA/Protocolo Inmetro para o tipo de negócio Alimentos
        //INÍCIO
        panelDados.add(labelSOA);
        // Added for every type, but only the Alimentos branch gave these bounds, so elsewhere they
        // are present with zero size.
        panelDados.add(labelCOA);
        panelDados.add(textCOA);
        panelDados.add(textSOA);
        panelDados.add(checkInmetro);
        //FIM
        
        panelDados.add(labelTagsResultado);
        panelDados.add(textTagsResultado);
        panelDados.add(buttonTagsResultado);
        jTabbedPane1.add(panelMaterial, "Material coletado");
        panelMaterial.add(panelFundoBotao, "South");
        panelMaterial.add(scrollMatCol, "Center");
        panelFundoBotao.add(panelBotaoEsquerdo, "West");
        panelFundoBotao.add(panelBotao, "East");
        panelBotaoEsquerdo.add(buttonPadrao);
        panelBotao.add(buttonAdicionar);
        panelBotao.add(buttonAlterar);
        panelBotao.add(buttonRemover);
        jTabbedPane1.add(panelHistorico, "Históricos");
        jTabbedPane1.add(panelWeb, "Web");
        scrollMatCol.getViewport().add(tableMatCol, null);
        tableSetor.setModel(modeloSetor);
        // Both renderers receive 5, the index of the column that holds the default-setor marker.
        tableSetor.setDefaultRenderer(Object.class, new SetorRenderer(5));
        tableSetor.setDefaultRenderer(Boolean.class, new SetorBoolean(5));
        tableHist.setModel(modeloHist);
        tableHist.setRowHeight(24);
        tableMatCol.setModel(modeloMatCol);
        tableMatCol.setDefaultRenderer(Object.class, new MaterialRenderer());
        modeloSetor.setColumnSize(new int[]{70, 0, 50, 50, 50}, tableSetor);
        modeloHist.setColumnSize(new int[]{70, 70, 0}, tableHist);
        modeloMatCol.setColumnSize(new int[]{70, 60, 0}, tableMatCol);
        montaPanelWeb();
        // The material model also listens to clicks on the table header.
        tableMatCol.getTableHeader().addMouseListener(modeloMatCol);
        txtDiagnostico.setWrapStyleWord(true);
        txtDiagnostico.setLineWrap(true);
        txtInterferencia.setWrapStyleWord(true);
        txtInterferencia.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(txtDiagnostico);
        ScreenUtil.montaSaidaTextArea(txtInterferencia);
        // Initial state: copy button hidden, fields set for the current status, and Alterar and
        // Remover enabled only if a material row is selected.
        ocultaCopiarDe();
        controlaCampos();
        habilitaBotaoLayout();
        
        //Listener de Ação
        this.bBuscaSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                buscaSetor();
            }
        });

        this.bBuscaHist.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                buscaHistorico();
            }
        });
        
        this.buttonSinonimo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                adicionaSinonimo();
            }
        });

        this.buttonTagsResultado.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                configuraTagsResultado();
            }
        });

        // Every click refreshes the Alterar and Remover buttons; a double click then acts like
        // Alterar, but only when a row is selected so the button is enabled.
        this.tableMatCol.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent e) {
                habilitaBotaoLayout();
                if (e.getClickCount() == 2 && buttonAlterar.isEnabled()) {
                    buttonAlterar.doClick();
                }
            }
        });
        
        // Refreshing on focus changes keeps the two buttons in step when the selection changes
        // from the keyboard.
        this.tableMatCol.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(final java.awt.event.FocusEvent e) {
                habilitaBotaoLayout();
            }

            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                habilitaBotaoLayout();
            }
        });
        
        this.txtCodigo.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                // Every exit from the code field runs a lookup with editando true. A code that
                // exists loads the exam and switches to status 3; an unknown code in status 3
                // returns to query mode; in any other status an unknown code reveals the copy
                // button.
                buscaDadosExame(txtCodigo.getText(), true, false);
            }

            @Override
            public void focusGained(final java.awt.event.FocusEvent e) {
                // Hiding the button on focus means it shows only right after a lookup that found
                // nothing.
                if (buttonCopiarDe.isVisible()) {
                    buttonCopiarDe.setVisible(false);
                }
            }
        });
        
        buttonCopiarDe.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The chosen exam is loaded with editando false and copiandoExame true: the fields
                // are overwritten, the status stays as it was, and the material rows are marked
                // "1" so salvar inserts them under the code typed in txtCodigo.
                String exame = pesquisarCopia();
                if (!Funcoes.textoVazio(exame)) {
                    buscaDadosExame(exame, false, true);
                }
            }
        });
        
        buttonAutoriza.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Opens the popup just under the button, in panelDados coordinates.
                menuAutoriza.show(panelDados, buttonAutoriza.getX(), buttonAutoriza.getY()+buttonAutoriza.getHeight());
            }
        });
        buttonTiss.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The TISS dialog starts from the current enums; the chosen values replace them
                // only when the dialog is confirmed with OK.
                ConfigurandoServicoTiss configuradorServicoTiss = ConfigurandoServicoTiss.novaInstancia(Laboratorio.getInstancia());
                configuradorServicoTiss.setEnumDespesaExame(enumDespesaExame);
                configuradorServicoTiss.setEnumMedidaExame(enumMedidaExame);
                configuradorServicoTiss.setVisible(true);
                if (configuradorServicoTiss.getOK()) {
                    enumDespesaExame = configuradorServicoTiss.getEnumDespesaExame();
                    enumMedidaExame = configuradorServicoTiss.getEnumMedidaExame();
                }
            }
        });
        itemNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Configures the authorization layout: type 0 with the instruction fields of
                // Impressao, and the branch's general layout header as page attributes when one
                // exists.
                String cabecalho = "";
                DialogoConfigurador configurador;
                if (getTopLevelAncestor() instanceof JFrame) {
                    configurador = new DialogoConfigurador((Frame) getTopLevelAncestor(), "Configurando autorização", true, false);
                } else {
                    configurador = new DialogoConfigurador((Dialog) getTopLevelAncestor(), "Configurando autorização", true, false);
                }
                configurador.setTipoConfiguracao(0);
                configurador.setCamposBanco(Impressao.CAMPOS_INSTRUCOES);
                
                try {
                    Statement st = Conexao.getStatement();
                    // The header comes from the layout of this branch whose code is
                    // ParametrosGerais.getLayCodigo().
                    StringBuilder buf = new StringBuilder("select lay_geral from layout where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" and lay_codigo = ");
                    buf.append(ParametrosGerais.getLayCodigo());
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        cabecalho = rs.getString("lay_geral");
                    }
                    rs.close();
                    Conexao.fecharStatement(st);
                
                } catch (SQLException sqlex) {
                    // On a query failure the user is told, and the dialog still opens without the
                    // page header.
                    Funcoes.mensagem(Exame.this, "Não foi possível obter o cabeçalho geral", Funcoes.MENSAGEM_ERRO);
                    ErrorLogger.mostraMensagem(Exame.this, sqlex.getMessage(), sqlex.getStackTrace(), "Exame");
                }
                
                //Importa o cabeçalho da página do layout da filial
                if (!Funcoes.textoVazio(cabecalho) ) {
                    configurador.setAtributosDaPagina(cabecalho);
                }

                configurador.setAtributos(autorizacao);
                configurador.setVisible(true);
                
                // OK with a configuration stores it, OK without one clears autorizacao, and
                // cancelling leaves the previous value.
                if (configurador.ok()) {
                    if (configurador.contemConfiguracao()) {
                        autorizacao = configurador.getAtributos();
                    } else {
                        autorizacao = "";
                    }
                }
            }});
        itemCopiar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Hashtable resultado = pesquisaAutorizacao();
                String codigo = "";
                if (resultado != null) {
                    // textoDBEscape returns a complete SQL literal; the queries of this class
                    // place its result straight inside upper(...) without adding quotes.
                    codigo = StringUtil.textoDBEscape((String) resultado.get("exa_codigo"));
                }
                if (!Funcoes.textoVazio(codigo)) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            StringBuilder buf = new StringBuilder("select exa_autorizacao from exames where fil_codigo=");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(exa_codigo)=upper(").append(codigo.trim()).append(") ");
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            // Only the authorization text is copied into autorizacao; a missing
                            // row or no result shows the error message and keeps the previous
                            // value.
                            if (rs != null && rs.next()) {
                                autorizacao = rs.getString("exa_autorizacao");
                            } else {
                                Funcoes.mensagem(Exame.this, "Não foi possível copiar a autorização", Funcoes.MENSAGEM_ERRO);
                            }
                        }
                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Exame.this, sqlex.getMessage(), sqlex.getStackTrace(), "Exame");
                    }
                }
            }
        });
        this.txtCodSetor.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                // An empty field does nothing, so leaving it blank does not query the database.
                if (txtCodSetor.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            StringBuilder buf = new StringBuilder("select set_descricao from setores where fil_codigo=");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and set_codigo = ");
                            // Long.parseLong accepts only digits (with an optional sign), so text
                            // such as "1A" throws NumberFormatException, which the catch below
                            // treats like a database error.
                            buf.append(Long.parseLong(txtCodSetor.getText().trim()));
                            
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                txtDescSetor.setText(rs.getString("set_descricao"));
                            } else {
                                txtDescSetor.setText("Não cadastrado");
                            }
                            rs.close();
                        } catch (SQLException | NumberFormatException sqlex) {
                            // Any failure shows the message, puts the form back into query mode
                            // and refreshes the fields, which drops the user out of the current
                            // edit.
                            Funcoes.mensagem(Exame.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });

        
        this.txtCodHist.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                // Same lookup rules as the setor field, applied to the historicos table and the
                // txtDescHist label.
                if (txtCodHist.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            StringBuilder buf = new StringBuilder("select his_descricao from historicos where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and his_codigo = ");
                            buf.append(Long.parseLong(txtCodHist.getText().trim()));
                            
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                txtDescHist.setText(rs.getString("his_descricao"));
                            } else {
                                txtDescHist.setText("Não cadastrado");
                            }
                            rs.close();
                        } catch (SQLException | NumberFormatException sqlex) {
                            Funcoes.mensagem(Exame.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });
        this.bOKSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // A code whose description shows "Não cadastrado" is refused, so only setores
                // found by the focus lookup get into the table.
                if (txtCodSetor.getText().trim().length() > 0 && !txtDescSetor.getText().equals("Não cadastrado")) {
                    // Row index of the typed code in column 0, or a negative value when it is
                    // absent.
                    int localizado = modeloSetor.localizar(0, txtCodSetor.getText());
                    // Add when the code is new, or save when it is the same row being edited.
                    // Example: editing the row with code "10" and typing "12" while "12" is
                    // already at another row changes nothing; the fields are simply cleared.
                    if (localizado < 0 || (localizado > -1 && localizado == linhaSetorAlterada)) {
                        if (linhaSetorAlterada > -1) {
                            modeloSetor.setValueAt(txtCodSetor.getText(), linhaSetorAlterada, 0);
                            modeloSetor.setValueAt(txtDescSetor.getText(), linhaSetorAlterada, 1);
                            linhaSetorAlterada = -1;
                        } else {
                            // New setores print on the map and on both labels by default and are
                            // not the default setor; column 5 is left empty.
                            modeloSetor.addLine(new Object[]{txtCodSetor.getText(), txtDescSetor.getText(),
                                true, true, true, ""});
                        }
                    }
                    // The entry fields are cleared in every accepted case, including a duplicate
                    // code that was ignored.
                    txtCodSetor.clear();
                    txtDescSetor.clear();
                }
                txtCodSetor.grabFocus();
            }
        });
        this.buttonPadraoSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // Clears the marker on every row before setting it on the selected one, so this
                // button never leaves two default setores.
                if (tableSetor.getSelectedRow() > -1) {
                    for (int i = 0; i < modeloSetor.getRowCount(); i++) {
                        modeloSetor.setValueAt("", i, 5);
                    }
                    modeloSetor.setValueAt("*", tableSetor.getSelectedRow(), 5);
                }
            }
        });
        this.bOKHist.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (txtCodHist.getText().trim().length() > 0 && !txtDescHist.getText().equals("Não cadastrado")) {
                    // A code already in the table is ignored, but the entry fields are still
                    // cleared.
                    if (modeloHist.localizar(0, txtCodHist.getText()) < 0) {
                        HistoricoService service = new HistoricoService();
                        HistoricoBean bean = null;
                        try {
                            // The service is called only to read the mnemonic; if it fails, the
                            // error is shown and the row is still added with an empty mnemonic.
                            Set hist = service.load(" where fil_codigo = " + Variaveis.filialPadrao 
                                    + " and his_codigo = " + Long.parseLong(txtCodHist.getText().trim()));
                            if (hist != null) {
                                // Takes the first bean of the returned set; one is expected for a
                                // branch and code pair.
                                bean = (HistoricoBean) hist.toArray()[0];
                            }
                        } catch (Exception e1) {
                            ErrorLogger.mostraMensagem(Exame.this, e1.getMessage(), e1.getStackTrace(), "Exame: 755");
                        }
                        modeloHist.addLine(new String[]{txtCodHist.getText(), bean != null ? bean.getMnemonico() : "", txtDescHist.getText()});
                    }
                    txtCodHist.setText("");
                    txtDescHist.setText("");
                }
                txtCodHist.grabFocus();
            }
        });

        this.buttonIntervalo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // Opens a two-list history picker: all histories of the branch on one side and the
                // rows currently in the tab on the other.
                ExameHistorico exameHistorico = null;
                if (getTopLevelAncestor() instanceof JFrame) {
                    exameHistorico = new ExameHistorico((JFrame) getTopLevelAncestor());
                } else {
                    exameHistorico = new ExameHistorico((JDialog) getTopLevelAncestor());
                }
                Statement st = Conexao.getStatement();
                StringBuilder buf = new StringBuilder("");
                ResultSet rs;
                ArrayList<Object[]> historicos = new ArrayList<>();
                ArrayList<Object[]> selecionados = new ArrayList<>();
                try {
                    buf.delete(0, buf.length());
                    buf.append("select his_codigo, his_descricao, his_mnemonico from historicos ");
                    buf.append("where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" order by his_codigo");
                    rs = Conexao.executeQuery(st, buf.toString());
                    historicos.clear();
                    while (rs.next()) {
                        historicos.add(new Object[]{rs.getString("his_codigo"), rs.getString("his_mnemonico"), rs.getString("his_descricao")});
                    }
                    rs.close();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(Exame.this, ex.getMessage(), ex.getStackTrace(), "Exame");
                }

                Conexao.fecharStatement(st);
                // The current table is passed in the same column order (code, mnemonic,
                // description) the dialog returns.
                for (int i = 0; i < modeloHist.getRowCount(); i++) {
                    selecionados.add(new Object[]{modeloHist.getValueAt(i, 0), modeloHist.getValueAt(i, 1), modeloHist.getValueAt(i, 2)});
                }
                exameHistorico.setHistoricosSelecionados(selecionados);
                exameHistorico.setHistoricos(historicos);
                exameHistorico.setVisible(true);
                selecionados = exameHistorico.getHistoricosSelecionados();
                // On OK the table is replaced by the dialog's selection; on cancel it stays as it
                // was.
                if (exameHistorico.ok()) {
                    modeloHist.clear();
                    if (selecionados != null) {
                        for (int i = 0; i < selecionados.size(); i++) {
                            Object[] o = selecionados.get(i);
                            modeloHist.addLine(new Object[]{o[0], o[1], o[2]});
                        }
                    }
                }
            }
        });
        
        this.buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                DadosModelo copia = null;
                // The copy dialog appears only when a material row is selected; otherwise the new
                // material dialog opens empty.
                if (tableMatCol.getSelectedRow() > -1) {
                    CopiarMaterial c = null;
                    if (getTopLevelAncestor() instanceof JFrame) {
                        c = CopiarMaterial.getNovaInstancia((JFrame) getTopLevelAncestor());
                    } else {
                        c = CopiarMaterial.getNovaInstancia((JDialog) getTopLevelAncestor());
                    }
                    if (c != null) {
                        c.setLocationRelativeTo(getTopLevelAncestor());
                        c.setVisible(true);
                        // Cancelling the copy dialog ends the whole add, without opening the
                        // material dialog.
                        if (!c.getOK()) {
                            return;
                        }
                        int linha = tableMatCol.getSelectedRow();
                        // Option 1 copies the selected row's object: it is cloned and then each of
                        // its lists goes through its own clone method. The copy is not the default
                        // material.
                        if (c.getOpcaoSelecionada() == 1 && modeloMatCol.getValueAt(linha, 3) != null) {
                            DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
                            copia = (DadosModelo) dados.clone();
                            copia.setMaterialPadrao(false);
                            copia.cloneRecipColeta(copia);
                            copia.cloneRecipTriagem(copia);
                            copia.clonePrecos(copia);
                            copia.cloneMaterialUtilizado(copia);
                            copia.cloneModelos(copia);
                            copia.clonePrincipios(copia);
                            copia.cloneConvenios(copia);
                            copia.cloneHistoricos(copia);
                            copia.cloneInterfaces(copia);
                            copia.cloneLabExternos(copia);
                            copia.clonePrazos(copia);
                            copia.cloneGrupos(copia);
                            // The copy takes the histories now in the Históricos tab instead of
                            // the source's; rows whose code is not numeric are skipped.
                            copia.clearHistoricos();

                            for (int i = 0; i < modeloHist.getRowCount(); i++) {
                                if (Funcoes.isNumeric((String) modeloHist.getValueAt(i, 0))) {
                                    copia.addHistoricos(Integer.parseInt((String) modeloHist.getValueAt(i, 0)),
                                            modeloHist.getValueAt(i, 1) == null ? "" : modeloHist.getValueAt(i, 1).toString(),
                                            (String) modeloHist.getValueAt(i, 2));
                                }
                            }
                            copia.setMaterialPadrao(false);

                        } else if (c.getOpcaoSelecionada() == 2 && !Funcoes.textoVazio(c.getCodigoExame()) && !Funcoes.textoVazio(c.getCodigoMaterial())) {
                            Statement st = Conexao.getStatement();
                            try {
                                copia = buscaDadosModelo(st, Variaveis.filialPadrao, c.getCodigoExame(), c.getCodigoMaterial(), true);
                                copia.setMaterialPadrao(false);
                            } catch (Exception ex) {
                                ErrorLogger.mostraMensagem(Exame.this, ex.getMessage(), ex.getStackTrace(), "Exame (725)");
                            } finally {
                                Conexao.fecharStatement(st);
                            }
                        }
                    }
                }

                MaterialColetado matCol = null;

                if (getTopLevelAncestor() instanceof JFrame) {
                    matCol = new MaterialColetado((JFrame) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                } else {
                    matCol = new MaterialColetado((JDialog) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                }

               
                if (copia != null) {
                    matCol.setDadosModelo(copia);
                }
                
                matCol.setEditando(false);
                // An empty age field becomes -1, and the units are passed as their first letter,
                // for example "Anos" as "A".
                matCol.setIdade(!Funcoes.textoVazio(txtIdadeMin.getText()) ? Integer.parseInt(txtIdadeMin.getText()) : -1,
                        !Funcoes.textoVazio(txtIdadeMax.getText()) ? Integer.parseInt(txtIdadeMax.getText()) : -1,
                        ((String) comboIdadeMin.getSelectedItem()).substring(0, 1),
                        ((String) comboIdadeMax.getSelectedItem()).substring(0, 1));
                matCol.setDadosModelo(null);
                matCol.setTags(xmlTagsResultado);
                matCol.setVisible(true);
                // A confirmed material is added only when its code is not yet in the table; it
                // gets situação "1", and copiaMaterial makes salvar write all its prices.
                if (matCol.isOK()) {
                    DadosModelo d = matCol.getDadosModelo();
                    if (d != null && modeloMatCol.localizar(0, String.valueOf(d.getCodMatCol())) < 0) {
                        modeloMatCol.addLine(new Object[]{d.getCodMatCol(), d.getAbrevMatCol(), d.getDescMatCol(), d, "1"});
                        copiaMaterial = true;
                    } else {
                        // This message also appears when the dialog returns no data.
                        Funcoes.mensagem(Exame.this, "Material já cadastrado", Funcoes.MENSAGEM_ERRO);
                        buttonAdicionar.grabFocus();
                    }
                }
            }
        });
        this.buttonAlterar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                linhaAlterada = tableMatCol.getSelectedRow();
                if (linhaAlterada > -1) {
                    MaterialColetado matCol = null;
                    // The dialog works on the row's own object. The clone, with its models and
                    // hospital integrations cloned too, is kept to restore the row on cancel.
                    dados = (DadosModelo) modeloMatCol.getValueAt(linhaAlterada, 3);
                    DadosModelo copia = (DadosModelo) dados.clone();
                    copia.cloneModelos(copia);
                    copia.cloneIntegracoesHospitais(copia);
                    if (getTopLevelAncestor() instanceof JFrame) {
                        matCol = new MaterialColetado((JFrame) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                    } else {
                        matCol = new MaterialColetado((JDialog) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                    }

                    // A new exam (status 2) has nothing saved yet, so the dialog is not opened in
                    // editing mode.
                    if (getStatus() == 2) {
                        matCol.setEditando(false);
                    } else {
                        matCol.setEditando(true);
                    }
                    // The row's histories are replaced by the tab's current rows before the dialog
                    // opens, so the dialog sees the same list the form will save.
                    dados.clearHistoricos();
                    for (int i = 0; i < modeloHist.getRowCount(); i++) {
                        if (Funcoes.isNumeric((String) modeloHist.getValueAt(i, 0))) {
                            dados.addHistoricos(Integer.parseInt((String) modeloHist.getValueAt(i, 0)),
                                    modeloHist.getValueAt(i, 1) == null ? "" : modeloHist.getValueAt(i, 1).toString(),
                                    (String) modeloHist.getValueAt(i, 2));
                        }
                    }

                    matCol.setDadosModelo(dados);
                    matCol.setIdade(!Funcoes.textoVazio(txtIdadeMin.getText()) ? Integer.parseInt(txtIdadeMin.getText()) : -1,
                            !Funcoes.textoVazio(txtIdadeMax.getText()) ? Integer.parseInt(txtIdadeMax.getText()) : -1,
                            ((String) comboIdadeMin.getSelectedItem()).substring(0, 1),
                            ((String) comboIdadeMax.getSelectedItem()).substring(0, 1));

                    
                    matCol.setTags(xmlTagsResultado);
                    matCol.setVisible(true);
                    if (matCol.isOK() && linhaAlterada > -1) {
                        DadosModelo d = matCol.getDadosModelo();
                        if (d != null) {
                            // A material cannot be both forbidden and the default; the default
                            // flag is dropped after a warning.
                            if (d.getMaterialProibido() && d.getMaterialPadrao()) {
                                Funcoes.mensagem(Exame.this, "O material está marcado como Proibido\ne também está definido como material padrão.\nO material será desmarcado como padrão.",
                                        Funcoes.MENSAGEM_AVISO);
                                d.setMaterialPadrao(false);
                            }

                            // Marks the object as changed, which makes salvar delete and reinsert
                            // this material's taxes instead of only reinserting the loaded ones.
                            d.setAlterado(true);
                            modeloMatCol.setValueAt(d.getCodMatCol(), linhaAlterada, 0);
                            modeloMatCol.setValueAt(d.getAbrevMatCol(), linhaAlterada, 1);
                            modeloMatCol.setValueAt(d.getDescMatCol(), linhaAlterada, 2);
                            modeloMatCol.setValueAt(d, linhaAlterada, 3);
                            // Situação after the edit: in a new exam every row is "1"; otherwise a
                            // row that was "1" stays "1" and any other becomes "2". Example: a
                            // loaded row "0" edited in status 3 becomes "2".
                            if (getStatus() == 2) {
                                modeloMatCol.setValueAt("1", linhaAlterada, 4);
                            } else if (!modeloMatCol.getValueAt(linhaAlterada, 4).toString().equals("1")) {
                                modeloMatCol.setValueAt("2", linhaAlterada, 4);
                            }
                        }
                    } else {
                        // Cancel: the row gets the clone taken before the dialog opened, so it
                        // holds its earlier state.
                        dados = copia;
                        modeloMatCol.setValueAt(dados, linhaAlterada, 3);
                    }
                    linhaAlterada = -1;
                }
            }
        });
        this.buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (tableMatCol.getSelectedRows().length > -1) {
                    if (Funcoes.mensagem(
                            Exame.this,
                            "Deseja excluir o registro selecionado?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        
                        int[] selecao = tableMatCol.getSelectedRows();
                        int linha;
                        
                        // Codes are read before any removal because removing a line shifts the
                        // indexes of the rows below it.
                        ArrayList<String> codigosSelecionados = new ArrayList<String>();
                        for (int i : selecao) {
                            codigosSelecionados.add(modeloMatCol.getValueAt(i, 0).toString());
                        }
                        // Each selected code joins listaExcluidos, then every listed code is
                        // looked up; codes whose rows were removed earlier are no longer found and
                        // are skipped.
                        for (String codigoSelecionado : codigosSelecionados) {
                            listaExcluidos.add(codigoSelecionado);
                            for (String mat : listaExcluidos) {
                                linha = modeloMatCol.localizar(0, mat);
                                if(linha > -1) {
                                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
                                    // A material with at least one external lab cannot be removed:
                                    // its code leaves the exclusion list and the break ends the
                                    // inner loop right after the list is changed.
                                    boolean isRelacionamento = dados.getLabExternos(0) != null;

                                    if (isRelacionamento) {
                                        Funcoes.mensagem(Exame.this, "Não é possivel excluir esse material, pois há relacionamento com laboratório externo",
                                                Funcoes.MENSAGEM_AVISO);
                                        listaExcluidos.remove(mat);
                                        break;
                                    } 
                                    else {
                                        modeloMatCol.removeLine(linha);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        this.buttonPadrao.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                linhaAlterada = tableMatCol.getSelectedRow();
                if (linhaAlterada > -1) {
                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linhaAlterada, 3);
                    // Only a change from non-default to default is blocked for a forbidden
                    // material; a forbidden default can still be switched off.
                    if (!dados.getMaterialPadrao() && dados.getMaterialProibido()) {
                        Funcoes.mensagem(Exame.this, "O material selecionado está marcado como Proibido.\nNão é permitido marcar como material padrão.",
                                Funcoes.MENSAGEM_ERRO);
                        return;
                    }
                    dados.setMaterialPadrao(!dados.getMaterialPadrao());

                    // When the row became the default, every other row loses the flag.
                    alteraMaterialPadrao(linhaAlterada);

                    // Rows that are new ("1") keep that situação; any other row becomes edited
                    // ("2").
                    if (!modeloMatCol.getValueAt(linhaAlterada, 4).toString().equals("1")) {
                        modeloMatCol.setValueAt("2", linhaAlterada, 4);
                    }
                    tableMatCol.repaint();
                    linhaAlterada = -1;
                }
            }
        });
        this.tableSetor.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(final java.awt.event.KeyEvent e) {
                // Delete removes the selected setor only after the confirmation. Space,
                // like a double click, opens the selected row for editing.
                if (tableSetor.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(Exame.this, "Deseja excluir o registro selecionado?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modeloSetor.removeLine(tableSetor.getSelectedRow());
                    }
                } else if (tableSetor.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space loads the selected setor into the entry fields, so the next OK
                    // overwrites that row.
                    alteraSetor(tableSetor.getSelectedRow());
                }
            }
        });
        this.tableSetor.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2 && (tableSetor.getSelectedRow() > -1)) {
                    // A double click has the same effect as Space.
                    alteraSetor(tableSetor.getSelectedRow());
                }
            }
        });
        this.tableHist.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(final java.awt.event.KeyEvent e) {
                // Delete removes the selected historico only after the confirmation.
                if (tableHist.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(Exame.this, "Deseja excluir o registro selecionado?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modeloHist.removeLine(tableHist.getSelectedRow());
                    }
                }
            }
        });

        this.checkServico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The TISS button follows the Serviço checkbox each time it changes.
                controlaBotaoTiss();
            }
        });

        //Montagem dos listeners
        montaListener();
    }


    /**
     * Attaches the Notificação menu items: Novo/Alterar opens the configurator for the header or
     * the body, and Copiar takes the layout from another exam.
     */
    private void montaListener() {
        itemNovoCorpo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                getDialogoConfigurador(false);
            }
        });

        itemNovoCabecalho.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                getDialogoConfigurador(true);
            }
        });



        itemCopiarCabecalho.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                copiarCabecalhoNotificacao();
            }
        });

        itemCopiarCorpo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                copiarCorpoNotificacao();
            }
        });

    }


    /**
     * Web tab: the forbidden-web panel on top, the default signature panel below, and an empty
     * panel with weighty 1 last so the other two stay at the top.
     */
    private void montaPanelWeb() {
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        panelWeb.add(panelProibidoWeb, c);

        JPanel panelTemp = new JPanel(new GridBagLayout());
        panelTemp.setBorder(new TitledBorder("Assinatura padrão para o exame"));
        panelTemp.setPreferredSize(new Dimension(100, 250));
        c.gridy++;
        panelWeb.add(panelTemp, c);
        c.gridy++;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panelWeb.add(new JPanel(), c);

        //monta os itens do panelTemp
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.fill = GridBagConstraints.NONE;
        g.anchor = GridBagConstraints.WEST;
        // Inside the signature panel the user combo sits next to its label, and the image label
        // spans both columns of the next row at a fixed 250×200 size.
        panelTemp.add(new JLabel("Usuário:"), g);
        g.gridx++;
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        comboUsuarioWeb.setPreferredSize(new Dimension(100, 20));
        panelTemp.add(comboUsuarioWeb, g);
        g.weightx = 0;
        g.gridx = 0;
        g.gridy = 1;
        g.gridwidth = 2;
        g.fill = GridBagConstraints.NONE;
        g.insets = new Insets(2, 1, 1, 1);
        labelAssinaUsuarioWeb.setPreferredSize(new Dimension(250, 200));
        labelAssinaUsuarioWeb.setMaximumSize(labelAssinaUsuarioWeb.getPreferredSize());
        labelAssinaUsuarioWeb.setMinimumSize(labelAssinaUsuarioWeb.getPreferredSize());
        labelAssinaUsuarioWeb.setBorder(new TitledBorder(""));
        panelTemp.add(labelAssinaUsuarioWeb, g);


        //monta a seção para web
        labelWeb.setBounds(new Rectangle(7, 16, 600, 14));

        // panelProibidoWeb has a null layout, so each checkbox is placed by absolute bounds: three
        // in the left column and three from x 290.
        checkWebPaciente.setBounds(new Rectangle(7, 35, 150, 14));
        checkWebConvenio.setBounds(new Rectangle(7, 50, 150, 14));
        checkWebMedico.setBounds(new Rectangle(7, 65, 150, 14));

        checkWebDestino.setBounds(new Rectangle(290, 35, 150, 14));
        checkWebFiscal.setBounds(new Rectangle(290, 50, 150, 14));
        checkWebResponsavel.setBounds(new Rectangle(290, 65, 200, 14));

        panelProibidoWeb.add(labelWeb, null);
        panelProibidoWeb.add(checkWebPaciente, null);
        panelProibidoWeb.add(checkWebConvenio, null);
        panelProibidoWeb.add(checkWebMedico, null);
        panelProibidoWeb.add(checkWebDestino, null);
        panelProibidoWeb.add(checkWebFiscal, null);
        panelProibidoWeb.add(checkWebResponsavel, null);



        //adiciona os listener
        comboUsuarioWeb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows the signature of the chosen user; the empty entry clears the image.
                if (comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
                    ObjetoUsuarioAssinatura u = (ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem();
                    labelAssinaUsuarioWeb.setIcon(u.getAssinatura());
                } else {
                    labelAssinaUsuarioWeb.setIcon(null);
                }

                labelAssinaUsuarioWeb.revalidate();
            }
        });
    }


    /**
     * Exam search limited to the current branch and ordered by description. Returns the selected
     * row's columns keyed by name, with exa_codigo among them, or null when nothing is chosen.
     */
    private Hashtable pesquisaAutorizacao() {
        FrmPesquisa p = FrmPesquisa.novaInstancia(getTopLevelAncestor(), "Pesquisando autorização");
        StringBuilder buf = new StringBuilder("select exa_codigo, exa_descricao from exames ");
        p.setSql(buf.toString());
        p.removerCampos();
        p.adicionaCampo("exa_codigo", "Código", 0, "", 2);
        p.adicionaCampo("exa_descricao", "Nome", 0, "", 2);
        p.setFiltro("fil_codigo=" + String.valueOf(Variaveis.filialPadrao));
        p.setOrdem("exa_descricao");
        p.setVisible(true);
        if (p.selecionouRegistro()) {
            return p.getRegistroSelecionado();
        } else {
            return null;
        }
    }



    /**
     * Returns fil_perguntas of the first matching row, or an empty string when the branch has no
     * row in filiais_postocoleta.
     */
    private String pegaPerguntasFilial(Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder("select fil_perguntas from filiais_postocoleta ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            return rs.getString("fil_perguntas");
        }
        return "";
    }


    /**
     * GridBag layout of the Históricos tab: label on row 0; code, search button, description and
     * OK on row 1; the table spanning four columns on row 2; Copiar histórico and Intervalo
     * right-aligned on row 3.
     */
    private void montaHistorico() {
        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 0;
        constraintsHistorico.fill = GridBagConstraints.NONE;
        constraintsHistorico.anchor = GridBagConstraints.WEST;
        panelHistorico.add(jLabel15, constraintsHistorico);

        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 1;
        txtCodHist.setPreferredSize(new Dimension(70, 24));
        txtCodHist.setMinimumSize(new Dimension(70, 24));
        panelHistorico.add(txtCodHist, constraintsHistorico);

        constraintsHistorico.gridx = 1;
        constraintsHistorico.gridy = 1;
        bBuscaHist.setPreferredSize(new Dimension(20, 24));
        bBuscaHist.setPreferredSize(new Dimension(20, 24));
        panelHistorico.add(bBuscaHist, constraintsHistorico);

        constraintsHistorico.gridx = 3;
        constraintsHistorico.gridy = 1;
        bOKHist.setPreferredSize(new Dimension(40, 24));
        bOKHist.setPreferredSize(new Dimension(40, 24));
        panelHistorico.add(bOKHist, constraintsHistorico);

        // The description cell is added last in row 1 but sits at column 2, between the search
        // button and OK, and takes the extra width.
        constraintsHistorico.gridx = 2;
        constraintsHistorico.gridy = 1;
        constraintsHistorico.fill = GridBagConstraints.HORIZONTAL;
        constraintsHistorico.anchor = GridBagConstraints.WEST;
        constraintsHistorico.weightx = 1;
        txtDescHist.setPreferredSize(new Dimension(100, 24));
        txtDescHist.setPreferredSize(new Dimension(100, 24));
        panelHistorico.add(txtDescHist, constraintsHistorico);

        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 2;
        constraintsHistorico.fill = GridBagConstraints.BOTH;
        constraintsHistorico.weightx = 1;
        constraintsHistorico.weighty = 1;
        constraintsHistorico.gridwidth = 4;
        scrollHist.setPreferredSize(new Dimension(100, 24));
        scrollHist.setPreferredSize(new Dimension(100, 24));
        panelHistorico.add(scrollHist, constraintsHistorico);


        constraintsHistorico.gridx = 2;
        constraintsHistorico.gridy = 3;
        constraintsHistorico.fill = GridBagConstraints.HORIZONTAL;
        constraintsHistorico.anchor = GridBagConstraints.EAST;
        constraintsHistorico.weightx = 1;
        constraintsHistorico.weighty = 0;
        constraintsHistorico.gridwidth = 4;

        buttonIntervalo.setPreferredSize(new Dimension(100, 20));
        buttonCopiarHistorico.setPreferredSize(new Dimension(150, 20));
        JPanel panelTempHistorico = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelTempHistorico.setPreferredSize(new Dimension(100, 25));
        panelHistorico.add(panelTempHistorico, constraintsHistorico);
        panelTempHistorico.add(buttonCopiarHistorico);
        panelTempHistorico.add(buttonIntervalo);

        Funcoes.imagemPesquisa(bBuscaHist);
        txtDescHist.setBounds(new Rectangle(94, 19, 508, 20));
        jLabel15.setDisplayedMnemonic('H');
        jLabel15.setLabelFor(txtCodHist);
        bOKHist.setMargin(new Insets(2, 2, 2, 2));
        buttonIntervalo.setMnemonic('v');

    }


    /**
     * Same GridBag pattern as the Históricos tab, for the setor entry fields, the setor table and
     * the default-setor button right-aligned below it.
     */
    private void montaSetor() {
        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 0;
        constraintsSetor.fill = GridBagConstraints.NONE;
        constraintsSetor.anchor = GridBagConstraints.WEST;
        jPanel10.add(jLabel8, constraintsSetor);

        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 1;
        txtCodSetor.setPreferredSize(new Dimension(70, 20));
        txtCodSetor.setMinimumSize(new Dimension(70, 20));
        jPanel10.add(txtCodSetor, constraintsSetor);

        constraintsSetor.gridx = 1;
        constraintsSetor.gridy = 1;
        bBuscaSetor.setPreferredSize(new Dimension(20, 20));
        bBuscaSetor.setPreferredSize(new Dimension(20, 20));
        jPanel10.add(bBuscaSetor, constraintsSetor);

        constraintsSetor.gridx = 3;
        constraintsSetor.gridy = 1;
        bOKSetor.setPreferredSize(new Dimension(40, 20));
        bOKSetor.setPreferredSize(new Dimension(40, 20));
        jPanel10.add(bOKSetor, constraintsSetor);

        constraintsSetor.gridx = 2;
        constraintsSetor.gridy = 1;
        constraintsSetor.fill = GridBagConstraints.HORIZONTAL;
        constraintsSetor.weightx = 1;
        txtDescSetor.setPreferredSize(new Dimension(100, 20));
        txtDescSetor.setPreferredSize(new Dimension(100, 20));
        jPanel10.add(txtDescSetor, constraintsSetor);

        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 2;
        constraintsSetor.fill = GridBagConstraints.BOTH;
        constraintsSetor.weightx = 1;
        constraintsSetor.weighty = 1;
        constraintsSetor.gridwidth = 4;
        scrollSetor.setPreferredSize(new Dimension(100, 20));
        scrollSetor.setPreferredSize(new Dimension(100, 20));
        jPanel10.add(scrollSetor, constraintsSetor);


        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 3;
        constraintsSetor.weighty = 0;
        constraintsSetor.weightx = 0;
        constraintsSetor.fill = GridBagConstraints.NONE;
        constraintsSetor.anchor = GridBagConstraints.EAST;
        constraintsSetor.insets = new Insets(2, 0, 0, 0);
        buttonPadraoSetor.setMinimumSize(new Dimension(70, 20));
        jPanel10.add(buttonPadraoSetor, constraintsSetor);


        bBuscaSetor.setText("");
        Funcoes.imagemPesquisa(bBuscaSetor);
        txtCodSetor.setText("");
        txtDescSetor.setText("");
        jLabel8.setText("Setor:");
        bOKSetor.setMargin(new Insets(2, 2, 2, 2));
        bOKSetor.setText("OK");
    }


    /**
     * Builds the Destino Padrão tab: coleta and destino code fields, each with a search button and
     * a description label, an OK button, and the table of pairs below spanning all seven grid
     * columns.
     */
    private void montaPanelDestinoPadrao(JPanel panel) {
        modeloDestinoPadrao = new ModeloGridTable(new String[]{
            "Coleta", "Descrição", "Destino", "Descrição"
        });
        tableDestinoPadrao = new JTable(modeloDestinoPadrao);
        tableDestinoPadrao.getTableHeader().setReorderingAllowed(false);
        // Single selection because Delete and Space act on exactly one row.
        tableDestinoPadrao.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableDestinoPadrao.getTableHeader().addMouseListener(modeloDestinoPadrao);
        modeloDestinoPadrao.setColumnSize(new int[]{60, 0, 60, 0}, tableDestinoPadrao);
        scrollDestinoPadrao = new JScrollPane(tableDestinoPadrao);

        textColeta.setUpperCase(true);
        textDestino.setUpperCase(true);
        buttonColeta.setFocusable(false);
        Funcoes.imagemPesquisa(buttonColeta);
        buttonDestino.setFocusable(false);
        Funcoes.imagemPesquisa(buttonDestino);
        ScreenUtil.setBorda(new Component[]{labelDescColeta, labelDescDestino}, new TitledBorder(""));

        panel.setLayout(new GridBagLayout());

        Insets iNormal = new Insets(1, 1, 1, 1);
        Insets iEspaco = new Insets(1, 5, 1, 1);
        Insets iBotao = new Insets(1, 0, 1, 0);

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight=1;
        c.gridx=0;
        c.gridy=0;
        c.insets= iNormal;
        c.weightx=0;
        c.weighty=0;

        // The coleta and destino labels each span three grid columns, above their code, button and
        // description cells.
        c.gridwidth=3;
        panel.add(labelColeta, c);

        c.gridx+=3;
        c.insets = iEspaco;
        panel.add(labelDestino, c);
        
        c.gridy++;
        c.gridx=0;
        c.gridwidth=1;
        c.insets=iNormal;
        textColeta.setPreferredSize(new Dimension(60, 20));
        textColeta.setMinimumSize(new Dimension(60, 20));
        panel.add(textColeta, c);

        c.gridx++;
        c.insets = iBotao;
        buttonColeta.setPreferredSize(new Dimension(20, 20));
        buttonColeta.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonColeta, c);

        c.gridx++;
        c.weightx=1d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=iNormal;
        labelDescColeta.setPreferredSize(new Dimension(20, 20));
        labelDescColeta.setMinimumSize(new Dimension(20, 20));
        panel.add(labelDescColeta, c);

        c.gridx++;
        c.weightx=0;
        c.fill=GridBagConstraints.NONE;
        c.insets=iEspaco;
        textDestino.setPreferredSize(new Dimension(60, 20));
        textDestino.setMinimumSize(new Dimension(60, 20));
        panel.add(textDestino, c);

        c.gridx++;
        c.insets = iBotao;
        buttonDestino.setPreferredSize(new Dimension(20, 20));
        buttonDestino.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonDestino, c);

        c.gridx++;
        c.weightx=1d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=iNormal;
        labelDescDestino.setPreferredSize(new Dimension(20, 20));
        labelDescDestino.setMinimumSize(new Dimension(20, 20));
        panel.add(labelDescDestino, c);

        c.gridx++;
        c.weightx=0;
        c.fill=GridBagConstraints.NONE;
        buttonOkDestinoPadrao.setPreferredSize(new Dimension(30, 20));
        buttonOkDestinoPadrao.setMinimumSize(new Dimension(30, 20));
        buttonOkDestinoPadrao.setMargin(new Insets(1, 1, 1, 1));
        panel.add(buttonOkDestinoPadrao, c);

        c.gridy++;
        c.gridx=0;
        c.gridwidth=7;
        c.weighty=1;
        c.fill=GridBagConstraints.BOTH;
        panel.add(scrollDestinoPadrao, c);

        buttonColeta.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The search fills only the code and description; coletaAux is set when textColeta
                // later loses focus and runs getColeta.
                Hashtable resultado = pesquisaColeta();
                if (resultado != null) {
                    textColeta.setText(
                        resultado.get("col_codigo").toString());
                    labelDescColeta.setText(
                        resultado.get("col_descricao").toString());
                }
                ScreenUtil.requisitarFoco(textColeta);
            }
        });

        buttonDestino.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Hashtable resultado = pesquisaDestino();
                if (resultado != null) {
                    textDestino.setText(
                        resultado.get("des_codigo").toString());
                    labelDescDestino.setText(
                        resultado.get("des_descricao").toString());
                }
                ScreenUtil.requisitarFoco(textDestino);
            }
        });

        buttonOkDestinoPadrao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The OK button checks the looked-up objects, not the typed text, so a code that
                // failed lookup or was never validated is refused here.
                if (coletaAux == null) {
                    Funcoes.mensagem(Exame.this, "Uma coleta válida deve ser informada.",
                        Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textColeta);
                    return;
                }
                if (destinoAux == null) {
                    Funcoes.mensagem(Exame.this, "Um destino válido deve ser informado",
                        Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textDestino);
                    return;
                }
                adicionaDestinoPadrao(coletaAux, destinoAux);
            }
        });

        textColeta.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // F2 in a code field opens the matching search.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonColeta.doClick();
                }
            }
        });

        textDestino.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDestino.doClick();
                }
            }
        });

        textColeta.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Upper-cases the typed code before the lookup; an empty field clears the
                // description label.
                textColeta.setText(textColeta.getText().toUpperCase());
                getColeta(textColeta.getText());
            }
        });

        textDestino.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                textDestino.setText(textDestino.getText().toUpperCase());
                getDestino(textDestino.getText());
            }
        });

        tableDestinoPadrao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int resp;
                int row = tableDestinoPadrao.getSelectedRow();
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (row > -1) {
                        resp = Funcoes.mensagem(Exame.this, "Deseja remover o destino padrão selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so a Yes answer
                        // removes the row.
                        if (resp == JOptionPane.OK_OPTION) {
                            modeloDestinoPadrao.removeLine(row);
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (row > -1) {
                        // Space loads the row into the entry fields for editing; the row stays in
                        // the table, and the next OK finds the same coleta and replaces its
                        // destino in place. Row selection stays off until then.
                        isEditandoDestinoPadrao = true;
                        tableDestinoPadrao.setRowSelectionAllowed(false);
                        // These locals shadow the fields; getColeta and getDestino set the fields
                        // themselves.
                        String coletaAux = (String) modeloDestinoPadrao.getValueAt(row, 0);
                        textColeta.setText(coletaAux);
                        getColeta(coletaAux);

                        String destinoAux = (String) modeloDestinoPadrao.getValueAt(row, 2);
                        textDestino.setText(destinoAux);
                        getDestino(destinoAux);

                        ScreenUtil.requisitarFoco(textColeta);
                    }
                }
            }
        });

    }


    /**
     * Keeps at most one destino per coleta. Example with one row (C1, D1): adding (C1, D2) asks to
     * replace and updates that row, adding (C1, D1) only informs, and adding (C2, D1) appends a
     * row.
     */
    private void adicionaDestinoPadrao(ColetaVO coleta, DestinoVO destino) {
        if (coleta == null || destino == null) {
            return;
        }
        boolean jaInseridoColeta = false;
        boolean jaInseridoDestinoColeta = false;
        String codigoDestinoAux = null;
        int linhaAux = -1;
        // The loop stops at an exact coleta and destino match; otherwise it remembers the last row
        // with the same coleta.
        for (int i = 0; i < modeloDestinoPadrao.getRowCount(); i++) {
            String codigoColeta = modeloDestinoPadrao.getValueAt(i, 0).toString();
            String codigoDestino = modeloDestinoPadrao.getValueAt(i, 2).toString();
            if (codigoColeta.equalsIgnoreCase(coleta.getCodigo()) &&
                codigoDestino.equalsIgnoreCase(destino.getCodigo())) {
                jaInseridoDestinoColeta = true;
                break;
            }
            if (codigoColeta.equalsIgnoreCase(coleta.getCodigo())) {
                jaInseridoColeta = true;
                codigoDestinoAux = codigoDestino;
                linhaAux = i;
            }
        }

        if (jaInseridoDestinoColeta) {
            if (!isEditandoDestinoPadrao) {
                Funcoes.mensagem(this, "O destino \"" + destino.getCodigo() + "\" já foi inserido para a coleta" +
                    " \"" + coleta.getCodigo() + "\".", Funcoes.MENSAGEM_INFORMACAO);
            }
        } else if (jaInseridoColeta) {
            if (isEditandoDestinoPadrao ||
                Funcoes.mensagem(this, "O destino \"" + codigoDestinoAux + "\" já foi inserido para a coleta" +
                " \"" + coleta.getCodigo() + "\".\nDeseja substituir pelo destino \"" + destino.getCodigo() + "\"?",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {

                modeloDestinoPadrao.setValueAt(destino.getCodigo(), linhaAux, 2);
                modeloDestinoPadrao.setValueAt(destino.getDescricao(), linhaAux, 3);
            }
        } else {
            modeloDestinoPadrao.addLine(new Object[]{
                coleta.getCodigo(), coleta.getDescricao(),
                destino.getCodigo(), destino.getDescricao()
            });
        }
        // Whatever the branch, the edit mode ends and the entry fields and lookup objects are
        // cleared.
        isEditandoDestinoPadrao = false;
        tableDestinoPadrao.setRowSelectionAllowed(true);
        textColeta.clear();
        labelDescColeta.setText("");
        textDestino.clear();
        labelDescDestino.setText("");
        coletaAux = null;
        destinoAux = null;
        ScreenUtil.requisitarFoco(textColeta);
    }


    private Hashtable pesquisaDestino() {
        return Pesquisas.destino(getTopLevelAncestor(), true);
    }


    private Hashtable pesquisaColeta() {
        return Pesquisas.coleta(getTopLevelAncestor(), true);
    }


    /**
     * Looks the coleta up by branch and code and keeps the result in coletaAux. An empty code only
     * clears the fields; a service error clears everything and returns focus to the field.
     */
    private void getColeta(String codigoColeta) {
        if (codigoColeta == null || Funcoes.textoVazio(codigoColeta)) {
            textColeta.clear();
            labelDescColeta.setText("");
        } else {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", Variaveis.filialPadrao);
            chaves.put("col_codigo", codigoColeta);

            ColetaVO coleta = null;
            try {
                coleta = (ColetaVO) new ColetaService().getVO(chaves);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar coleta.\n" + e.getMessage(), e.getStackTrace());
                textColeta.clear();
                labelDescColeta.setText("");
                coletaAux = null;
                ScreenUtil.requisitarFoco(textColeta);
                return;
            }

            if (coleta != null) {
                coletaAux = coleta;
                labelDescColeta.setText(coleta.getDescricao());
            } else {
                coletaAux = null;
                Funcoes.mensagem(this, "Coleta não localizada.", Funcoes.MENSAGEM_AVISO);
                labelDescColeta.setText("Não cadastrado");
            }
        }
    }


    /**
     * Same rules as getColeta, for the destino field, destinoAux and the destino label.
     */
    private void getDestino(String codigoDestino) {
        if (codigoDestino == null || Funcoes.textoVazio(codigoDestino)) {
            textDestino.clear();
            labelDescDestino.setText("");
        } else {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", Variaveis.filialPadrao);
            chaves.put("des_codigo", codigoDestino);

            DestinoVO destino = null;
            try {
                destino = (DestinoVO) new DestinoService().getVO(chaves);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar destino.\n" + e.getMessage(), e.getStackTrace());
                textDestino.clear();
                labelDescDestino.setText("");
                destinoAux = null;
                ScreenUtil.requisitarFoco(textDestino);
                return;
            }

            if (destino != null) {
                destinoAux = destino;
                labelDescDestino.setText(destino.getDescricao());
            } else {
                destinoAux = null;
                Funcoes.mensagem(this, "Destino não localizado.", Funcoes.MENSAGEM_AVISO);
                labelDescDestino.setText("Não cadastrado");
            }
        }
    }


    /**
     * Keeps a single default material. When the given row is now the default, every other default
     * loses the flag and, unless new, is marked "2" so the change is saved.
     */
    private void alteraMaterialPadrao(int linha) {
        if (((DadosModelo) modeloMatCol.getValueAt(linha, 3)).getMaterialPadrao()) {
            for (int i = 0; i < modeloMatCol.getRowCount(); i++) {
                if (i != linha) {
                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(i, 3);
                    if (dados.getMaterialPadrao()) {
                        ((DadosModelo) modeloMatCol.getValueAt(i, 3)).setMaterialPadrao(false);
                        if (!modeloMatCol.getValueAt(i, 4).toString().equals("1")) {
                            modeloMatCol.setValueAt("2", i, 4);
                        }
                    }
                }
            }
        }
    }


    /**
     * Copies the row's code and description into the entry fields and remembers the row for
     * bOKSetor.
     */
    private void alteraSetor(int linha) {
        linhaSetorAlterada = linha;
        txtCodSetor.setText(modeloSetor.getValueAt(linhaSetorAlterada, 0).toString());
        txtDescSetor.setText(modeloSetor.getValueAt(linhaSetorAlterada, 1).toString());
        txtCodSetor.grabFocus();
    }


    /**
     * Guarantees a default material and a default setor before saving, and normalises the situação
     * of rows. Example: three rows "0", "2" and "1", none default, in status 3: row 1 stays "2",
     * row 2 is skipped, and row 0's object becomes the default.
     */
    private void checkPadroes() {
        boolean padrao = false;
        for (int i = 0; i < modeloMatCol.getRowCount(); i++) {
            padrao = ((DadosModelo) modeloMatCol.getValueAt(i, 3)).getMaterialPadrao();
            // Rows marked "0" are not touched. A "1" row is only checked for the default flag; any
            // other situação becomes "1" in a new exam and "2" otherwise.
            if (!modeloMatCol.getValueAt(i, 4).toString().equals("0")) {
                if (modeloMatCol.getValueAt(i, 4).equals("1")) {
                    if (padrao) {
                        break;
                    }
                    continue;
                }
                if (getStatus() == 2) {
                    modeloMatCol.setValueAt("1", i, 4);
                } else {
                    modeloMatCol.setValueAt("2", i, 4);
                }
            }
            if (padrao) {
                break;
            }
        }
        // The loop stops at the first default, so padrao false here means no row is the default;
        // the first row then becomes it.
        if (!padrao && modeloMatCol.getRowCount() > 0) {
            ((DadosModelo) modeloMatCol.getValueAt(0, 3)).setMaterialPadrao(true);
        }

        // The same rule for setores: when no row carries "*", the first row gets it.
        for (int i = 0; i < modeloSetor.getRowCount(); i++) {
            padrao = modeloSetor.getValueAt(i, 5).toString().equals("*");
            if (padrao) {
                break;
            }
        }
        if (!padrao && modeloSetor.getRowCount() > 0) {
            modeloSetor.setValueAt("*", 0, 5);
        }
    }


    private void mostraCopiarDe() {
        buttonCopiarDe.setVisible(true);
    }


    private void ocultaCopiarDe() {
        buttonCopiarDe.setVisible(false);
    }


	/**
	 * Loads an exam into the form. editando true comes from the code field and may switch the form
	 * to status 3; copiandoExame true comes from the copy button and marks the materials as new so
	 * they are saved under the current code.
	 */
	private void buscaDadosExame(String codigo, boolean editando, boolean copiandoExame) {
		if (Funcoes.textoVazio(codigo)) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		try {
			if (st!=null) {
			
				// The exam's own columns come from the service as an ExameVO, null when the code
				// does not exist in this branch.
				ExameVO exameVO = exameService.buscaDadosExame(Variaveis.filialPadrao, codigo);

				if(!Funcoes.objectIsNull(exameVO)) {
					txtDescricao.setText(exameVO.getDescricao());								
					txtIdadeMin.setText(String.valueOf(exameVO.getIdadeMin()));
					txtIdadeMax.setText(String.valueOf(exameVO.getIdadeMax()));
					txtFiltro.setText(exameVO.getFiltro());
					txtDiagnostico.setText(exameVO.getDiagnostico());
					txtInterferencia.setText(exameVO.getInterferencia());
					txtSinonimo.setText(exameVO.getSinonimo());
					txtAmostras.setText(String.valueOf(exameVO.getQtdeAmostras()));
					checkParcial.setSelected(exameVO.isSalvarParcial());
					checkProibido.setSelected(exameVO.isProibido());
					checkServico.setSelected(exameVO.isServicoTiss());
					checkImportarPDF.setSelected(exameVO.getImportarPdf());
					// The TISS enums are set only for service exams; for other exams they keep
					// their earlier values.
					if(exameVO.isServicoTiss()) {
						enumDespesaExame = EnumDespesaExame.getEnum(exameVO.getCodDespesaTiss());
						enumMedidaExame = EnumMedidaExame.getEnum(exameVO.getUndMedidaTiss());
						controlaBotaoTiss();
					}
					autorizacao = exameVO.getAutorizacao();
					textCOA.setText(exameVO.getCoa());
					textSOA.setText(exameVO.getSoa());
					checkInmetro.setSelected(exameVO.isInmetro());
					setCodigoAssinaturaWeb(exameVO);
					
					ScreenUtil.posicionaTextoTopo(txtDiagnostico);
					ScreenUtil.posicionaTextoTopo(txtInterferencia);
					comboIdadeMin.setSelectedIndex(EnumTipoIdade.getCodigo(exameVO.getIdadeMinTipo()));
					comboIdadeMax.setSelectedIndex(EnumTipoIdade.getCodigo(exameVO.getIdadeMaxTipo()));
					comboSexo.setSelectedIndex(EnumSexo.getCodigo(exameVO.getExaSexo()));
					String tipoBPA = exameVO.getTipoBpa();
					// Stored "I", in any case, selects Individualizado and any other non-empty
					// value selects Consolidado; an empty value leaves the combo as it is.
					if (!Funcoes.textoVazio(tipoBPA)) {
						if(tipoBPA.equalsIgnoreCase("I")) {
							comboTipoBPA.setSelectedIndex(0);
						} else {
							comboTipoBPA.setSelectedIndex(1);
						}
					}
					exameVO.getProibidoWeb().intValue();
					checkWebPaciente.setSelected(exameVO.isProibidoWebPaciente());
					checkWebMedico.setSelected(exameVO.isProibidoWebMedico());
					checkWebConvenio.setSelected(exameVO.isProibidoWebConvenio());
					checkWebDestino.setSelected(exameVO.isProibidoWebDestino());
					checkWebFiscal.setSelected(exameVO.isProibidoWebFiscal());
					checkWebResponsavel.setSelected(exameVO.isProibidoWebResponsavel());

					notificacaoCabecalho = exameVO.getCabecalhoNotificacao();
					notificacaoCorpo = exameVO.getCorpoNotificacao();

					// Setores with their print flags; a true ese_default becomes "*" in the marker
					// column.
					modeloSetor.clear();
					buf.delete(0, buf.length());
					buf.append("select a.set_codigo, b.set_descricao, a.ese_printmapa, a.ese_printetqcoleta, ");
					buf.append("a.ese_printetqtriagem, a.ese_default from examesetor a ");
					buf.append("left join setores b on a.fil_codigo=b.fil_codigo and a.set_codigo=b.set_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.set_codigo");

					ResultSet rs = Conexao.executeQuery(st, buf.toString());
					if(rs!=null) {
						while(rs.next()) {
							// The joined setor description is null when the setor no longer exists
							// in setores.
							modeloSetor.addLine(new Object[] {rs.getString("set_codigo"),rs.getString("set_descricao"),
									rs.getBoolean("ese_printmapa"),
									rs.getBoolean("ese_printetqcoleta"),
									rs.getBoolean("ese_printetqtriagem"),
									rs.getBoolean("ese_default") ? "*" : ""});
						}
						rs.close();
					}

					// Histories with their mnemonic and description from the left-joined
					// historicos table.
					modeloHist.clear();
					buf.delete(0, buf.length());
					buf.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
					buf.append("left join historicos b on a.fil_codigo = b.fil_codigo and a.his_codigo=b.his_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.his_codigo");
					rs = Conexao.executeQuery(st,buf.toString());

					if(rs!=null) {
						while (rs.next())
							modeloHist.addLine(new String[] {rs.getString("his_codigo"),
									rs.getString("his_mnemonico"), rs.getString("his_descricao")});
					}
					rs.close();
					modeloMatCol.clear();

					buf.delete(0, buf.length());
					buf.append("select a.mco_codigo ");
					buf.append(" from examematcoleta a ");
					buf.append(" where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.mco_codigo");

					// The material codes are read into a list first because buscaDadosModelo runs
					// its own queries on st, and a new query on a statement closes that
					// statement's open ResultSet.
					ArrayList<String> materiais = new ArrayList<>();
					rs = Conexao.executeQuery(st,buf);
					while(rs.next()) {
						materiais.add(rs.getString("mco_codigo"));
					}
					rs = Conexao.executeQuery(st,buf.toString());
					if(materiais.size()>0) {
						for(String mat : materiais) {
							// The row's exam code is set to the text in txtCodigo, which differs
							// from codigo when copying. Copied rows get "1" (new) and loaded rows
							// "0" (untouched).
							DadosModelo dados =	buscaDadosModelo(st,Variaveis.filialPadrao, codigo, mat, copiandoExame);
							dados.setCodExame(txtCodigo.getText());
							modeloMatCol.addLine(new Object[] {dados.getCodMatCol(),dados.getAbrevMatCol(),dados.getDescMatCol(),dados,copiandoExame?"1":"0"});
						}
					}
					rs.close();
					// atualiza a grid "Destinos padrões".

					modeloDestinoPadrao.clear();
					buf.setLength(0);
					buf.append(" select col.col_codigo ");
					buf.append("       ,col.col_descricao ");
					buf.append("       ,des.des_codigo ");
					buf.append("       ,des.des_descricao ");
					buf.append("   from examecoletadestino edc ");
					buf.append("   join coletas col on edc.fil_codigo = col.fil_codigo and edc.col_codigo = col.col_codigo ");
					buf.append("   join destino des on edc.fil_codigo = des.fil_codigo and edc.des_codigo = des.des_codigo ");
					buf.append("  where edc.fil_codigo = ").append(Variaveis.filialPadrao);
					buf.append("    and upper(edc.exa_codigo) = upper(").append(StringUtil.textoDBEscape(codigo)).append(") ");
					try {
						rs = Conexao.executeQuery(st, buf.toString());
						if (rs != null) {
							while (rs.next()) {
								modeloDestinoPadrao.addLine(new String[] {rs.getString("col_codigo"), rs.getString("col_descricao"),
										rs.getString("des_codigo"), rs.getString("des_descricao") });
							}
						}
					} finally {
						if (rs != null) {
							rs.close();
							rs = null;
						}
					}
					// Rebuilds the tag XML from tagsresultadoanterior, ordered by name. With no
					// rows it stays null and salvaTagsResultadoAnterior writes nothing.
					try {
						xmlTagsResultado = null;
						buf.setLength(0);
						buf.append(" select tag_nome as nome, tag_excluido as excluido ");
						buf.append("   from tagsresultadoanterior ");
						buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
						buf.append("    and upper(exa_codigo) = upper(").append(StringUtil.textoDBEscape(codigo)).append(") ");
						buf.append("  order by tag_nome ");
						rs = Conexao.executeQuery(st, buf.toString());
						if (rs.next()) {
							XMLStringBuilder xml = new XMLStringBuilder();
							xml.abrir("LISTA_TAGS_RESULTADO");
							do {
								String tag = rs.getString("nome");
								xml.abrir("TAG_RESULTADO");
								xml.escrever("NOME", tag);
								xml.escrever("EM_USO", String.valueOf(verificaTagEmUso(tag)));
								xml.escrever("EXCLUIDA", rs.getBoolean("excluido") ? "true" : "false");
								xml.fechar("TAG_RESULTADO");
							} while (rs.next());
							xml.fechar("LISTA_TAGS_RESULTADO");
							xmlTagsResultado = xml.getXML();
							atualizaLabelTagsResultado(xmlTagsResultado);
						}
						rs.close();
						rs = null;
					} catch (XMLStringBuilderException e) {
						ErrorLogger.mostraMensagem(this,
								"Não foi possível buscar as tags de resultado.\n" + e.getMessage(), e.getStackTrace());
					}
				st.close();
				// A lookup from the code field locks the code and switches to editing.
				if (editando) {
					setStatus(3);
					txtCodigo.setEnabled(false);
				}
			} else if (editando && getStatus() == 3) {
				// The exam was not found while editing (status 3): the user is told and the form
				// returns to query mode.
				ocultaCopiarDe();
				Funcoes.mensagem(this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
				setStatus(1);
				controlaCampos();
			} else if (!editando) {
				// Copy source not found: only a message; the form is untouched.
				Funcoes.mensagem(this, "Exame não localizado para cópia", Funcoes.MENSAGEM_INFORMACAO);
			} else {
				// Code not found in any other status: the copy button is offered so another exam
				// can be used as a template for this code.
				mostraCopiarDe();
			}
		}
		// Runs whether the exam was found or not, with the notification fields' current values.
		itemVersaoNotificacaoCabecalho.setText(exameService.verificaVersaoNotificao(notificacaoCabecalho));
		itemVersaoNotificacaoCorpo.setText(exameService.verificaVersaoNotificao(notificacaoCorpo));
		// This statement may already be closed in the found branch; under JDBC, closing a closed
		// Statement has no effect.
		if (st!=null) { st.close(); }
	} catch (SQLException sqlex) {
		ErrorLogger.mostraMensagem(this,sqlex.getMessage(),sqlex.getStackTrace(),"Exame (1333)");
	}
	}

	
	/**
	 * Selects the combo entry whose user code matches the exam's; when the exam has none, the
	 * empty entry is selected. A code with no matching entry leaves the selection unchanged.
	 */
	private void setCodigoAssinaturaWeb(ExameVO exameVO) {	
		if(!Funcoes.textoVazio(exameVO.getCodAssinaWeb())) {
			for (int i = 0; i < comboUsuarioWeb.getItemCount(); i++) {
				String codigoUsuario = exameVO.getCodAssinaWeb();
				if (isUsuarioWebAssinatura(i, codigoUsuario)) {
					comboUsuarioWeb.setSelectedIndex(i);
					return;
				}
			}
		} else {
			comboUsuarioWeb.setSelectedItem("");
		}
	}

	
	/**
	 * True when entry i is a signature user, not the leading empty string, with exactly that code.
	 */
	private boolean isUsuarioWebAssinatura(int i, String codigoUsuario) {
		return comboUsuarioWeb.getItemAt(i) instanceof ObjetoUsuarioAssinatura 
			&&	((ObjetoUsuarioAssinatura)comboUsuarioWeb.getItemAt(i)).getCodigo().equals(codigoUsuario);
	}


	private boolean verificaTagEmUso(String tag) {
		return false;
	}


	/**
	 * Carrega todos os dados do par exame/material (recipientes, interfaces, laboratorios externos,
	 * convenios, grupos, layouts e taxas) em um unico modelo. Retorna null se o par nao existir.
	 */
	private DadosModelo buscaDadosModelo(Statement st, String filial, String exame, String material, boolean isCopiandoExame) throws SQLException {
		// Every query here runs on the caller's st, and a new query closes the previous ResultSet,
		// so each result is read fully before the next; nested loops get their own statements.
		StringBuilder buf = new StringBuilder();

		buf.delete(0, buf.length());
		buf.append("select a.mco_codigo, a.emc_default, a.emc_instrcoleta, a.emc_preparo, a.emc_prepamostra, a.emc_inadequada, a.emc_referencia, a.emc_procedimento, ");
		buf.append(" a.prz_codigo, a.met_codigo, a.emc_pergunta, a.emc_codigoamb, a.emc_codigocbhpm, a.emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, ");
		buf.append("a.emc_temperaturafinal, b.mco_descricao, c.prz_descricao, d.met_descricao, a.emc_pagina, a.emc_ordem, a.emc_instrucaocoleta, a.emc_solicitarjejum, ");
		buf.append("a.emc_obrigamedicamento, a.emc_marcarexterno, a.emc_obrigadum, a.emc_mensagem, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, ");
		buf.append("a.emc_proibido, a.lae_codigo, a.emc_xmllabexterno, a.emc_obrigatempodiurese, a.emc_imprimirmapa, a.emc_proibidoapoio, a.emc_xmlintegrahospital, ");
		buf.append("e.lae_descricao, a.emc_temposoroteca, a.emc_tipotemposoroteca, b.mco_abreviatura, a.emc_obrigafotopaciente, a.emc_obrigabiometriapaciente, a.emc_conservarsoroteca, ");
		buf.append(" a.emc_quantidadelaminas, a.emc_custosimples, a.emc_preparoespecial, a.emc_materialcongelado, a.emc_duplaconferencia, a.emc_exigirprocedencia, a.emc_obrigaperiodogestacional ");

		// Selected only when jbInit found the column in the table.
		if (adicionarCampoQuantificacao) {
			buf.append(", a.emc_limitequantificacao ");
		}

		buf.append(" from examematcoleta a ");
		buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo=b.mco_codigo ");
		buf.append("left join prazoentrega c on a.fil_codigo = c.fil_codigo and a.prz_codigo=c.prz_codigo ");
		buf.append("left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo=d.met_codigo ");
		buf.append("left join labexterno e on a.fil_codigo = e.fil_codigo and a.lae_codigo=e.lae_codigo ");
		buf.append(" where a.fil_codigo=");
		buf.append(filial);
		// The exam code is matched case-insensitively and the material by its numeric code, which
		// is appended to the SQL unquoted.
		buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(
				material);
		buf.append(" order by a.mco_codigo");
		ResultSet rs1 = Conexao.executeQuery(st, buf);
		DadosModelo dados = null;
		// Only the first row is read; with no row the method skips everything below and returns
		// null.
		if (rs1.next()) {
			dados = new DadosModelo();

			dados.setCustoSimples(rs1.getDouble("emc_custosimples"));

			dados.setCodExame(exame);
			dados.setMatCol(rs1.getInt("mco_codigo"), rs1.getString("mco_descricao"), rs1.getString("mco_abreviatura"));
			dados.setPrazo(rs1.getInt("prz_codigo"), rs1.getString("prz_descricao"));
			dados.setMetodo(rs1.getInt("met_codigo"), rs1.getString("met_descricao"));
			dados.setPagina(rs1.getInt("emc_pagina"));
			dados.setOrdem(rs1.getInt("emc_ordem"));
			dados.setColeta(rs1.getString("emc_instrcoleta"));
			dados.setPergunta(rs1.getString("emc_pergunta"));
			dados.setPrepAmostra(rs1.getString("emc_prepamostra"));
			dados.setPreparo(rs1.getString("emc_preparo"));
			dados.setInadequada(rs1.getString("emc_inadequada"));
			dados.setReferencia(rs1.getString("emc_referencia"));
			dados.setProcedimento(rs1.getString("emc_procedimento"));
			dados.setMensagem(rs1.getString("emc_mensagem"));
			dados.setMaterialPadrao(rs1.getBoolean("emc_default"));
			dados.setMarcarComoExterno(rs1.getBoolean("emc_marcarexterno"));
			dados.setCodigoAMB(rs1.getString("emc_codigoamb"));
			dados.setCodigoCBHPM(rs1.getString("emc_codigocbhpm"));
			dados.setConservacao(rs1.getString("emc_conservacao"));
			dados.setInstrucoesColeta(rs1.getString("emc_instrucaocoleta"));
			dados.setJejum(rs1.getBoolean("emc_solicitarjejum"));
			dados.setObrigaMedicamento(rs1.getBoolean("emc_obrigamedicamento"));
			dados.setObrigaDUM(rs1.getBoolean("emc_obrigadum"));
			dados.setObrigaPeso(rs1.getBoolean("emc_obrigapeso"));
			dados.setObrigaAltura(rs1.getBoolean("emc_obrigaaltura"));
			dados.setObrigaVolume(rs1.getBoolean("emc_obrigavolume"));
			dados.setObrigaTempoDiurese(rs1.getBoolean("emc_obrigatempodiurese"));
			dados.setMaterialProibido(rs1.getBoolean("emc_proibido"));
			dados.setMaterialProibidoApoio(rs1.getBoolean("emc_proibidoapoio"));
			dados.setImprimirMapa(rs1.getBoolean("emc_imprimirmapa"));
			dados.setDiasSoroteca(rs1.getInt("emc_temposoroteca"));
			dados.setTipoDiasSoroteca(rs1.getString("emc_tipotemposoroteca"));
			dados.setConservarSoroteca(rs1.getString("emc_conservarsoroteca"));
			dados.setObrigaFotoPaciente(rs1.getBoolean("emc_obrigafotopaciente"));
			dados.setObrigaBiometriaPaciente(rs1.getBoolean("emc_obrigabiometriapaciente"));
			dados.setCopiasEtiquetaLamina(rs1.getInt("emc_quantidadelaminas"));
			dados.setPreparoEspecial(rs1.getBoolean("emc_preparoespecial"));
			dados.setMaterialCongelado(rs1.getBoolean("emc_materialcongelado"));
			dados.setDuplaConferencia(rs1.getBoolean("emc_duplaconferencia"));
			dados.setExigirProcedencia(rs1.getBoolean("emc_exigirprocedencia"));
			dados.setExigirPeriodoGestacional(rs1.getBoolean("emc_obrigaperiodogestacional"));
			// A copy leaves out the hospital integration XML; the integration rows below are still
			// read, but under the new code.
			if (!isCopiandoExame) {
				dados.setXmlIntegracaoHospital(rs1.getString("emc_xmlintegrahospital"));
			}

			// A null emc_diasconserva becomes -1, kept apart from an explicit 0.
			if (!DBUtil.campoNull(rs1.getString("emc_diasconserva"))) {
				dados.setDiasConservacao(rs1.getInt("emc_diasconserva"));
			} else {
				dados.setDiasConservacao(-1);
			}
			dados.setTemperaturaConservacaoInicial(rs1.getString("emc_temperaturainicial"));
			dados.setTemperaturaConservacaoFinal(rs1.getString("emc_temperaturafinal"));

			if (adicionarCampoQuantificacao) {
				dados.setLimiteQuantificacao(rs1.getString("emc_limitequantificacao"));
			}

			buf.delete(0, buf.length());
			buf.append(" select emh_sistema, emh_xmlconfiguracao ");
			buf.append(" from examematcoletahospital a ");
			buf.append(" where a.fil_codigo=").append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=").append(material);
			ResultSet rsIntHosp = Conexao.executeQuery(st, buf.toString());
			ArrayList<ExameMatColetaHospitalVO> integracoesHospitais = new ArrayList<ExameMatColetaHospitalVO>();
			if (rsIntHosp != null) {
				while (rsIntHosp.next()) {
					ProtocoloIntegracaoHospital sistema = ProtocoloIntegracaoHospital.getProtocoloCodigo(rsIntHosp.getString("emh_sistema"));
					// When copying, the integration is tied to the code in txtCodigo so saving
					// writes it under the new exam.
					String codExame = isCopiandoExame ? txtCodigo.getText() : exame;
					ExameMatColetaHospitalVO integracaoHospital = new ExameMatColetaHospitalVO(Integer.valueOf(filial), codExame, Integer.valueOf(material),
							sistema, rsIntHosp.getString("emh_xmlconfiguracao"));
					integracoesHospitais.add(integracaoHospital);
				}
				dados.setIntegracoesHospitais(integracoesHospitais);
			}
			if (rsIntHosp != null) {
				rsIntHosp.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.rec_codigo, a.rco_qtde, b.rec_descricao, a.rco_volume, b.unm_codigo, a.rco_interface ");
			buf.append("from recipcoleta a ");
			buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			// The filter on b.rec_tipo sits in the WHERE clause, so rows whose recipient has no
			// match in recipientes are dropped despite the left join.
			buf.append(" and b.rec_tipo='");
			buf.append("C");
			buf.append("'");
			ResultSet rsRecipCol = Conexao.executeQuery(st, buf.toString());
			if (rsRecipCol != null) {
				while (rsRecipCol.next()) {
					// A null volume becomes an empty string; any other value is formatted with
					// three decimal places by the "0.000" pattern.
					dados.addRecipColeta(rsRecipCol.getInt("rec_codigo"), rsRecipCol.getString("rec_descricao"), rsRecipCol.getInt("rco_qtde"),
							rsRecipCol.getString("rco_volume") == null ? "" : Funcoes.formataDecimal("0.000", rsRecipCol.getDouble("rco_volume")),
							rsRecipCol.getString("unm_codigo"), rsRecipCol.getBoolean("rco_interface"));
				}
			}
			if (rsRecipCol != null) {
				rsRecipCol.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.rec_codigo, a.rtr_qtde, b.rec_descricao, a.rtr_volume, b.unm_codigo, a.rtr_interface ");
			buf.append("from reciptriagem a ");
			buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			buf.append(" and b.rec_tipo='");
			buf.append("T");
			buf.append("'");
			ResultSet rsRecipTri = Conexao.executeQuery(st, buf.toString());
			if (rsRecipTri != null) {
				while (rsRecipTri.next()) {
					dados.addRecipTriagem(rsRecipTri.getInt("rec_codigo"), rsRecipTri.getString("rec_descricao"), rsRecipTri.getInt("rtr_qtde"),
							rsRecipTri.getString("rtr_volume") == null ? "" : Funcoes.formataDecimal("0.000", rsRecipTri.getDouble("rtr_volume")),
							rsRecipTri.getString("unm_codigo"), rsRecipTri.getBoolean("rtr_interface"));
				}
			}
			if (rsRecipTri != null) {
				rsRecipTri.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.mat_codigo, a.mex_utilizado, a.mex_qtde, b.mat_descricao, a.mex_cobrarbalcao, a.mex_perguntarquantidade ");
			buf.append("from materialexame a ");
			buf.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo=b.mat_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			ResultSet rsMaterial = Conexao.executeQuery(st, buf.toString());
			if (rsMaterial != null) {
				while (rsMaterial.next()) {
					// Tipos.tipoMaterialUtilizadoUtilizar turns the stored letter into the text
					// kept in the model; salvaMaterialExame maps that text back to the letter.
					dados.addMaterialUtilizado(rsMaterial.getInt("mat_codigo"), rsMaterial.getString("mat_descricao"), rsMaterial.getFloat("mex_qtde"),
							Tipos.tipoMaterialUtilizadoUtilizar(rsMaterial.getString("mex_utilizado")),
							rsMaterial.getBoolean("mex_cobrarbalcao"), rsMaterial.getBoolean("mex_perguntarquantidade"));
				}
			}
			if (rsMaterial != null) {
				rsMaterial.close();
			}

			buf.delete(0, buf.length());

			// Prices come from the method-specific or the plain detail table, depending on
			// ParametrosGerais.getPrecoMetodologia.
			buscaDadosTabelasPrecos(filial, exame, material, st, dados, isCopiandoExame);

			buf.delete(0, buf.length());
			buf.append("select a.prc_codigo, b.prc_descricao, a.exp_mensagem, a.exp_aumentoa, a.exp_aumentof, a.exp_diminuia, a.exp_diminuif ");
			buf.append(" from examesprincipios a ");
			buf.append("left join principios b on a.fil_codigo = b.fil_codigo and a.prc_codigo=b.prc_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			buf.append(" order by a.exp_aumentoa, a.exp_aumentof, a.exp_diminuia, a.exp_diminuif");
			ResultSet rsPrincipio = Conexao.executeQuery(st, buf.toString());
			if (rsPrincipio != null) {
				while (rsPrincipio.next()) {
					dados.addPrincipios(rsPrincipio.getInt("prc_codigo"), rsPrincipio.getString("prc_descricao"), rsPrincipio.getString("exp_mensagem"),
							rsPrincipio.getBoolean("exp_aumentoa"), rsPrincipio.getBoolean("exp_aumentof"), rsPrincipio.getBoolean("exp_diminuia"),
							rsPrincipio.getBoolean("exp_diminuif"));
				}
			}
			if (rsPrincipio != null) {
				rsPrincipio.close();
			}

			// Busca os prazos por convenio (examematconvenioprazo)
			buf.delete(0, buf.length());
			buf.append("select a.con_codigo, a.prz_codigo, b.con_fantasia, c.prz_descricao ");
			buf.append("from examematconvenioprazo a ");
			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("left join prazoentrega c on a.fil_codigo = c.fil_codigo and a.prz_codigo = c.prz_codigo ");
			buf.append("where a.fil_codigo = ").append(filial);
			// Unlike most queries here, this one compares exa_codigo directly, without upper().
			buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo = ").append(material);
			buf.append(" order by a.con_codigo");

			ResultSet rsPrazos = Conexao.executeQuery(st, buf);
			while (rsPrazos.next()) {
				dados.addPrazos(rsPrazos.getInt("con_codigo"), rsPrazos.getString("con_fantasia"), rsPrazos.getInt("prz_codigo"),
						rsPrazos.getString("prz_descricao"));
			}

			StringBuilder str = new StringBuilder(
					"select a.int_codigo, b.int_descricao, a.emi_alternativo, a.emi_arredondarvalor, ");
			str.append(" a.emi_material, a.emi_padrao, a.met_codigo, c.met_descricao, coalesce(a.emi_curva, false) as emi_curva, ");
			str.append("coalesce(a.emi_validarresultado, false) as emi_validarresultado, ");
			str.append("coalesce(a.emi_bloqueado, false) as emi_bloqueado ");
			str.append("from examematinterface a ");
			str.append("left join interface b on a.fil_codigo = b.fil_codigo and a.int_codigo=b.int_codigo ");
			str.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
			str.append(" where a.fil_codigo = ");
			str.append(filial);
			str.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			str.append(" and a.mco_codigo=");
			str.append(material);
			ResultSet rsInterface = Conexao.executeQuery(st, str.toString());
			if (rsInterface != null) {
				while (rsInterface.next()) {

					// A separate statement per interface row, because running this query on st
					// would close rsInterface while it is still being read.
					Statement stDesmembrar = Conexao.getStatement();
					buf.delete(0, buf.length());
					buf.append("select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.emi_alternativo ");
					buf.append("from examematintdesmembrar a ");
					buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
					buf.append("left join examematinterface c on a.fil_codigo = c.fil_codigo and a.exa_kodigo = c.exa_codigo and a.mco_kodigo = c.mco_codigo and a.int_codigo = c.int_codigo ");
					buf.append("where a.fil_codigo = ");
					buf.append(filial);
					buf.append(" and a.int_codigo = ");
					buf.append(rsInterface.getString("int_codigo"));
					buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
					buf.append(" and a.mco_codigo = ");
					buf.append(material);
					buf.append(" order by a.emd_ordem ");

					ArrayList<InterfaceDesmembrar> interfacesDesmembrar = new ArrayList<InterfaceDesmembrar>();

					ResultSet rsDesmembrar = null;
					try {
						rsDesmembrar = stDesmembrar.executeQuery(buf.toString());
						while (rsDesmembrar.next()) {
							// Each split exam reads its material data and its recipient code,
							// taken from recipcoleta or reciptriagem by the grouping parameter.
							DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsDesmembrar.getInt("mco_kodigo"));
							String codRec = getCodigoRecipiente(rsDesmembrar.getString("exa_kodigo"), rsDesmembrar.getInt("mco_kodigo"));

							interfacesDesmembrar.add(new InterfaceDesmembrar(rsDesmembrar.getString("exa_kodigo"), rsDesmembrar.getString("exa_descricao"), dadosMaterial, rsDesmembrar
									.getString("emi_alternativo"), exame, codRec));
						}
					}

					finally {
						if (rsDesmembrar != null) {
							rsDesmembrar.close();
						}
					}
					stDesmembrar.close();

					// Null alternative code and material become empty strings, and null rounding
					// and null method become -1; salvaExameMatInterface writes met_codigo only
					// when it is above -1.
					dados.addInterfaces(rsInterface.getInt("int_codigo"), rsInterface.getString("int_descricao"),
							DBUtil.campoNull(rsInterface.getString("emi_alternativo")) ? "" : rsInterface.getString("emi_alternativo"),
							DBUtil.campoNull(rsInterface.getString("emi_material")) ? "" : rsInterface.getString("emi_material"),
							DBUtil.campoNull(rsInterface.getString("emi_arredondarvalor")) ? -1 : rsInterface.getInt("emi_arredondarvalor"),
							rsInterface.getBoolean("emi_padrao"),
							!DBUtil.campoNull(rsInterface.getString("met_codigo")) ? rsInterface.getInt("met_codigo") : -1,
							rsInterface.getString("met_descricao"), rsInterface.getBoolean("emi_curva"), rsInterface.getBoolean("emi_validarresultado"),
							rsInterface.getBoolean("emi_bloqueado"), interfacesDesmembrar);
				}
			}
			rsInterface.close();

			buf.delete(0, buf.length());
			buf.append(
					"select a.exa_codigo, a.mco_codigo, a.fil_codigo, b.lae_descricao, b.lae_protocolo, a.lae_codigo, a.ele_xmllabexterno, a.ele_padrao, a.ele_diasprazo, a.ele_valorexame, a.met_codigo, c.met_descricao, a.ele_bloqueado ");
			buf.append("from examematcoletalabexterno a ");
			buf.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ");
			buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
			buf.append(" where a.fil_codigo = ");
			buf.append(filial);
			buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo=");
			buf.append(material);
			buf.append(" order by a.lae_codigo ");

			ResultSet rsLabExterno = Conexao.executeQuery(st, buf.toString());
			while (rsLabExterno.next()) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("fil_codigo", rsLabExterno.getString("fil_codigo"));
				params.put("lae_codigo", rsLabExterno.getString("lae_codigo"));
				params.put("exa_codigo", rsLabExterno.getString("exa_codigo"));
				params.put("mco_codigo", rsLabExterno.getString("mco_codigo"));
				// The split-exam list of each external lab is fetched by the service, using this
				// row's branch, lab, exam and material.
				ArrayList interfaceDesmembraLabExterno = (new ExameMatColetaLabExternoService()).obterExameDesmembradoLabExterno(params);

				Protocolo protocolo = Protocolo.getProtocolo(rsLabExterno.getString("lae_protocolo"));
				String xml = rsLabExterno.getString("ele_xmllabexterno");

				// An empty or null XML becomes an empty string before it is parsed.
				if (Funcoes.textoVazio(xml)) {
					xml = "";
				}

				if (protocolo == Protocolo.HPardini) {
					// Only for the HPardini protocol: the "condicao-selecionada" value of the XML,
					// where Boolean.valueOf is true only for "true" in any case, decides whether a
					// sample condition is required.
					boolean exigirCondicaoAmostra = Boolean.valueOf(StringUtil.getValor(xml, "condicao-selecionada"));
					dados.addLabExternos(rsLabExterno.getInt("lae_codigo"), rsLabExterno.getString("lae_descricao"),
							FabricaConfigurador.getDescricaoExameSelecionado(protocolo, rsLabExterno.getString("lae_codigo"), xml), xml,
							rsLabExterno.getString("lae_protocolo"), rsLabExterno.getBoolean("ele_padrao"), rsLabExterno.getInt("ele_diasprazo"),
							rsLabExterno.getBigDecimal("ele_valorexame"), rsLabExterno.getInt("met_codigo"), rsLabExterno.getString("met_descricao"),
							rsLabExterno.getBoolean("ele_bloqueado"), exigirCondicaoAmostra, interfaceDesmembraLabExterno);
				} else {
					dados.addLabExternos(rsLabExterno.getInt("lae_codigo"), rsLabExterno.getString("lae_descricao"),
							FabricaConfigurador.getDescricaoExameSelecionado(protocolo, rsLabExterno.getString("lae_codigo"), xml), xml,
							rsLabExterno.getString("lae_protocolo"), rsLabExterno.getBoolean("ele_padrao"), rsLabExterno.getInt("ele_diasprazo"),
							rsLabExterno.getBigDecimal("ele_valorexame"), rsLabExterno.getInt("met_codigo"), rsLabExterno.getString("met_descricao"),
							rsLabExterno.getBoolean("ele_bloqueado"), interfaceDesmembraLabExterno);
				}

			}
			rsLabExterno.close();

			buf.delete(0, buf.length());
			// Covenant rows for the pair: type of authorization and deadline.
			buf.append("select a.con_codigo, b.con_fantasia, a.eco_tipo, a.eco_prazo from examesmatconvenio a ");
			buf.append("left join convenios b on a.fil_codigo=b.fil_codigo and a.con_codigo=b.con_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			ResultSet rsConvenio = null;
			try {
				rsConvenio = Conexao.executeQuery(st, buf.toString());
				if (rsConvenio != null) {
					while (rsConvenio.next()) {
						dados.addConvenio(rsConvenio.getInt("con_codigo"), rsConvenio.getString("con_fantasia"), rsConvenio.getString("eco_tipo"),
								rsConvenio.getInt("eco_prazo"));
					}
				}
			}

			finally {
				if (rsConvenio != null) {
					rsConvenio.close();
				}
			}

			buf.delete(0, buf.length());
			buf.append("select a.grp_codigo, b.grp_descricao from examematgrupo a ");
			buf.append("left join grupo b on a.fil_codigo = b.fil_codigo and upper(a.grp_codigo)=upper(b.grp_codigo) ");
			buf.append("where a.fil_codigo=");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(material);
			ResultSet rsGrupos = null;
			try {
				rsGrupos = Conexao.executeQuery(st, buf.toString());
				if (rsGrupos != null) {
					while (rsGrupos.next()) {
						dados.addGrupos(rsGrupos.getString("grp_codigo"), rsGrupos.getString("grp_descricao"));
					}
				}
			}

			finally {
				if (rsGrupos != null) {
					rsGrupos.close();
				}
			}

			buf.delete(0, buf.length());
			buf.append("select a.eip_ordem, a.eip_item from examematcoletaitemplanilha a ");
			buf.append("where a.fil_codigo=");
			buf.append(Variaveis.filialPadrao);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(material);
			ResultSet rsItens = Conexao.executeQuery(st, buf.toString());
			if (rsItens != null) {
				while (rsItens.next()) {
					dados.addItensPlanilha(rsItens.getInt("eip_ordem"), rsItens.getString("eip_item"));
				}
			}
			if (rsItens != null) {
				rsItens.close();
			}

			buf.delete(0, buf.length());
			buf.append(
					"select a.lay_codigo, a.ela_idadeini, a.ela_idadefim, a.ela_idadeinitipo, a.ela_idadefimtipo, b.lay_descricao, a.ela_padrao from examelayout a ");
			buf.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo=b.lay_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo=");
			buf.append(material);
			buf.append(" order by a.lay_codigo ");
			ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

			// Two extra statements because rsLayout stays open on st while the method query runs,
			// and rsMetodos stays open while the uncertainty query runs.
			Statement stMetodos = Conexao.getStatement();
			Statement stIncerteza = Conexao.getStatement();

			if (rsLayout != null) {
				while (rsLayout.next()) {

					buf.delete(0, buf.length());
					buf.append(
							"select a.met_codigo, b.met_descricao, a.elm_formato, a.elm_mapa, a.elm_normal, a.elm_exportartexto, a.elm_dadosbrutos ");
					buf.append("from examelayoutmetodo a ");
					buf.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
					buf.append("where a.fil_codigo = ");
					buf.append(filial);
					buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(exame));
					buf.append(" and a.mco_codigo=");
					buf.append(material);
					buf.append(" and a.lay_codigo = ");
					buf.append(rsLayout.getString("lay_codigo"));
					// Methods are matched by the full layout key: layout code, both age limits and
					// both age units.
					buf.append(" and a.ela_idadefim = ");
					buf.append(rsLayout.getString("ela_idadefim"));
					buf.append(" and a.ela_idadeini = ");
					buf.append(rsLayout.getString("ela_idadeini"));
					buf.append(" and a.ela_idadefimtipo = '");
					buf.append(rsLayout.getString("ela_idadefimtipo"));
					buf.append("' and a.ela_idadeinitipo = '");
					buf.append(rsLayout.getString("ela_idadeinitipo"));
					buf.append("' order by a.met_codigo ");

					ResultSet rsMetodos = Conexao.executeQuery(stMetodos, buf.toString());

					ArrayList<MetodoModelo> metodos = new ArrayList<MetodoModelo>();
					while (rsMetodos.next()) {

						buf.delete(0, buf.length());
						buf.append("select eli_ordem, eli_descricao, eli_xml ");
						buf.append("from examelayoutmetodoincerteza ");
						buf.append("where fil_codigo = ").append(filial);
						buf.append(" and exa_codigo=").append(StringUtil.textoDBEscape(exame));
						buf.append(" and mco_codigo=").append(material);
						buf.append(" and lay_codigo = ").append(rsLayout.getString("lay_codigo"));
						buf.append(" and ela_idadefim = ").append(rsLayout.getString("ela_idadefim"));
						buf.append(" and ela_idadeini = ").append(rsLayout.getString("ela_idadeini"));
						buf.append(" and ela_idadefimtipo = '").append(rsLayout.getString("ela_idadefimtipo")).append("' ");
						buf.append(" and ela_idadeinitipo = '").append(rsLayout.getString("ela_idadeinitipo")).append("' ");
						// met_codigo is compared as a quoted literal here.
						buf.append(" and met_codigo = '").append(rsMetodos.getString("met_codigo")).append("' ");
						buf.append(" order by eli_ordem ");

						ResultSet rsIncerteza = Conexao.executeQuery(stIncerteza, buf.toString());

						ArrayList<Incerteza> incerteza = new ArrayList<Incerteza>();

						while (rsIncerteza.next()) {
							incerteza.add(new Incerteza(rsIncerteza.getInt("eli_ordem"), rsIncerteza.getString("eli_descricao"),
									rsIncerteza.getString("eli_xml")));
						}

						metodos.add(new MetodoModelo(rsMetodos.getInt("met_codigo"), rsMetodos.getString("met_descricao"), rsMetodos
								.getString("elm_formato"), rsMetodos.getString("elm_mapa"), rsMetodos.getString("elm_normal"), rsMetodos
								.getString("elm_exportartexto"), rsMetodos.getString("elm_dadosbrutos"), incerteza));
					}
					// One layout with its methods and their uncertainty lists becomes a single
					// model entry.
					dados.addModelos(rsLayout.getInt("lay_codigo"), rsLayout.getString("lay_descricao"), rsLayout.getInt("ela_idadeini"),
							rsLayout.getString("ela_idadeinitipo"), rsLayout.getInt("ela_idadefim"), rsLayout.getString("ela_idadefimtipo"),
							rsLayout.getBoolean("ela_padrao"), metodos);
					rsMetodos.close();
				}
			}
			if (rsLayout != null) {
				rsLayout.close();
			}

			Conexao.fecharStatement(stMetodos);
			Conexao.fecharStatement(stIncerteza);

			// A tax load failure is only reported; the pair's other data is still returned.
			try {
				StringBuilder sqlExameMaterialColetaTaxa = new StringBuilder();
				sqlExameMaterialColetaTaxa.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				// Only the column side goes through upper(); the code is upper-cased in Java
				// before it is quoted.
				sqlExameMaterialColetaTaxa.append(" and upper(exa_codigo) = ").append(StringUtil.textoDBEscape(exame.toUpperCase()));
				sqlExameMaterialColetaTaxa.append(" and mco_codigo = ").append(material);
				
				Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBean =
						exameMaterialColetaTaxaService.load(sqlExameMaterialColetaTaxa.toString());
				
				dados.setExameMaterialColetaTaxaBeansTemp(exameMaterialColetaTaxaBean);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "N\u00e3o foi poss\u00edvel buscar as taxas do material coletado.", e.getStackTrace());
			}

		}
		// Null when the exam and material pair does not exist.
		return dados;
	}

	
	/**
	 * Lets the user pick another exam and returns its notification header and body keyed
	 * "cabecalho" and "corpo", or null when nothing is picked or loading fails.
	 */
	private Hashtable<String, String> getDadosNotificacao () {
		NotificacaoService notificacaoService = new NotificacaoService();
		Hashtable resultado = pesquisaAutorizacao();
		Hashtable notificacao = null;
		String codigo = "";
		try {
			if(resultado != null)
				codigo = StringUtil.textoDBEscape((String)resultado.get("exa_codigo"));
			if(!Funcoes.textoVazio(codigo)) {
				notificacao = notificacaoService.getPesquisaNotificacao(codigo);
				// Also sets notificacaoCabecalho, so copying only the body replaces the header as
				// well.
				notificacaoCabecalho = (String)notificacao.get("cabecalho");
			}
		} catch (Exception e) {
			Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_ERRO);
		}
		return notificacao;
	}

	
	private void copiarCorpoNotificacao() {
		Hashtable notificacao = getDadosNotificacao();
		if (notificacao != null) {
			notificacaoCorpo = (String)notificacao.get("corpo");
		}
	}


	private void copiarCabecalhoNotificacao() {
		Hashtable notificacao = getDadosNotificacao();
		if (notificacao != null) {
			notificacaoCabecalho = (String)notificacao.get("cabecalho");
		}
	}

	
	/**
	 * Edits the notification header (type 1) or body (type 0) layout. The body is edited over the
	 * current header, or over the service's model header when the exam has none.
	 */
	private void getDialogoConfigurador(boolean isCabecalho) {

		String layout = isCabecalho ? notificacaoCabecalho : notificacaoCorpo;
		  
		if (Funcoes.textoVazio(layout)) {
		  layout = "";
		}
		  
		DialogoConfigurador configurador = null;
		  
		// The owner matches the top-level window: a JFrame is cast to Frame, anything else to Dialog.
		if(getTopLevelAncestor() instanceof JFrame) {
		  configurador = new DialogoConfigurador((Frame)getTopLevelAncestor(),"Configurando notificação", true, false);
		  configurador.setTitle("Configurando notificação");
		} else {
		  configurador = new DialogoConfigurador((Dialog)getTopLevelAncestor(),"Configurando notificação", true, false);
		  configurador.setTitle("Configurando notificação");
		}		  
		  
		configurador.setTipoConfiguracao(isCabecalho ? 1 : 0);
		configurador.setCamposBanco(Impressao.CAMPOS_NOTIFICACAO);
		
		if(!isCabecalho) {
			String cabecalho = notificacaoCabecalho;
			if(Funcoes.textoVazio(cabecalho)) {
				try {
					cabecalho = exameService.getCabecalhoModeloNotificacao();
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível obter o cabeçalho da notificação"
							, e.getStackTrace(), "Exame");
				}
			}
			configurador.setAtributosDaPagina(cabecalho);
		}
		
		configurador.setAtributos(layout);		  
		configurador.setVisible(true);
		
		// The result is kept only on OK with a non-empty configuration; unlike the authorization
		// item, OK with an empty configuration keeps the earlier layout.
		if(configurador.ok() && configurador.contemConfiguracao()){
			if (isCabecalho) {
				notificacaoCabecalho = configurador.getAtributos();
			} else {
				notificacaoCorpo = configurador.getAtributos();
			}
		}
		  
	}

	
	/** 
	* @param exa1 = EXA_CODIGO DO EXAME 
	* @param mat1 = MCO_CODIGO DO MATERIAL 
	* Usa "recipcoleta" quando o agrupamento é por coleta, senão "reciptriagem".
	* @return retorna o código do recipiente para o exame e o material passado 
	* @throws SQLException
	*/

	private String getCodigoRecipiente(String exa1, int mat1) throws SQLException {
		// The grouping parameter picks the recipient table: 0 reads recipcoleta and any other
		// value reads reciptriagem.
		if(isAgruparPorColeta()) {
			return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exa1, mat1, "recipcoleta");
		}
		return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exa1, mat1, "reciptriagem");
	}

	
	/**
	 * True only when the interface grouping parameter is 0.
	 */
	private boolean isAgruparPorColeta() {
		return ParametrosGerais.getAgruparInterface() == 0;
	}

	
	/**
	 * Adds one price per price table to the model. The method variant has one row per price table
	 * and methodology of the pair; the plain variant has one row per detalhetabelapreco row.
	 */
	private void buscaDadosTabelasPrecos(String filial,String exame,String material,Statement st,DadosModelo dados, boolean isCopiandoExame) throws SQLException {

		StringBuilder buf = new StringBuilder();

		// In the method variant a method-specific value wins over the plain detail value, which
		// wins over 0. Example: dtm_valor null and dtp_valor 12.50 gives 12.50; both null gives 0.
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append(" select aux.tpe_codigo ");
			buf.append("		,NULLIF(dtm.dtm_codamb, '') as dtp_codamb ");
			buf.append("		,COALESCE(dtm.dtm_valor, dtp.dtp_valor, 0) as dtp_valor ");
			buf.append("		,aux.tpe_descricao ");
			buf.append("		,aux.tpe_moeda ");
			buf.append("		,COALESCE(dtm.dtm_proibido, dtp.dtp_proibido) as dtp_proibido ");
			buf.append("		,COALESCE(dtm.dtm_percentual, dtp.dtp_percentual, 0) as dtp_percentual ");
			buf.append("		,COALESCE(tpp.tpp_porte, tpp2.tpp_porte) as tpp_porte ");
			buf.append("		,COALESCE(tpp.tpp_valor, tpp2.tpp_valor, 0) as tpp_valor ");
			buf.append("		,aux.tpe_tipocbhpm ");
			buf.append("		,aux.met_codigo ");
			buf.append("		,aux.met_descricao ");
			buf.append("		,COALESCE(aux.tpe_uco, 0) as tpe_uco ");
			// The subquery crosses every price table with each methodology used in the pair's
			// layout methods, so every table appears even without a stored price.
			buf.append("    from (select distinct tpe.fil_codigo ");
			buf.append("		        ,tpe.tpe_codigo ");
			buf.append("		        ,tpe.tpe_descricao ");
			buf.append("		        ,tpe.tpe_moeda ");
			buf.append("		        ,tpe.tpe_tipocbhpm ");
			buf.append("		        ,elm.met_codigo ");
			buf.append("		        ,met.met_descricao ");
			buf.append("		        ,emc.exa_codigo ");
			buf.append("		        ,emc.mco_codigo ");
			buf.append("		        ,tpe.tpe_uco ");
			buf.append("	        from exames exa ");
			buf.append("	        join examematcoleta emc on exa.fil_codigo = emc.fil_codigo and exa.exa_codigo = emc.exa_codigo ");
			buf.append("	        join examelayoutmetodo elm on emc.fil_codigo = elm.fil_codigo and emc.exa_codigo = elm.exa_codigo and emc.mco_codigo = elm.mco_codigo ");
			buf.append("	        join metodologia met on elm.fil_codigo = met.fil_codigo and elm.met_codigo = met.met_codigo ");
			buf.append("           cross join tabelaprecoexames tpe ");
			buf.append("           where emc.fil_codigo = ").append(filial);
			buf.append("             and upper(emc.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("             and emc.mco_codigo = ").append(material);
			buf.append("           order by tpe.tpe_codigo ");
			buf.append("           		   ,met.met_descricao) aux ");
			buf.append("	left join detalhetabelaprecometodologia dtm on aux.fil_codigo = dtm.fil_codigo and aux.tpe_codigo = dtm.tpe_codigo and aux.met_codigo = dtm.met_codigo and aux.exa_codigo = dtm.exa_codigo and aux.mco_codigo = dtm.mco_codigo ");
			buf.append("    left join detalhetabelapreco dtp on aux.fil_codigo = dtp.fil_codigo and aux.tpe_codigo = dtp.tpe_codigo and aux.exa_codigo = dtp.exa_codigo and aux.mco_codigo = dtp.mco_codigo ");
			buf.append("	left join tabelaprecoexamesporte tpp on dtm.fil_codigo = tpp.fil_codigo and dtm.tpe_codigo = tpp.tpe_codigo and dtm.tpp_porte = tpp.tpp_porte ");
			buf.append("    left join tabelaprecoexamesporte tpp2 on dtp.fil_codigo = tpp2.fil_codigo and dtp.tpe_codigo = tpp2.tpe_codigo and dtp.tpp_porte = tpp2.tpp_porte ");
			buf.append("   where aux.fil_codigo = ").append(filial);
			buf.append("     and upper(aux.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("     and aux.mco_codigo = ").append(material);
		} else {
			// Plain variant: only price tables that have a detalhetabelapreco row for the pair,
			// with null methodology columns.
			buf.append(" select a.tpe_codigo ");
			buf.append("		,a.dtp_codamb ");
			buf.append("		,COALESCE(a.dtp_valor, 0) as dtp_valor ");
			buf.append("		,b.tpe_descricao ");
			buf.append("		,b.tpe_moeda ");
			buf.append("		,a.dtp_proibido ");
			buf.append("		,COALESCE(a.dtp_percentual, 0) as dtp_percentual ");
			buf.append("		,a.tpp_porte ");
			buf.append("		,COALESCE(p.tpp_valor, 0) as tpp_valor ");
			buf.append("		,b.tpe_tipocbhpm ");
			buf.append("		,null as met_codigo ");
			buf.append("		,null as met_descricao ");
			buf.append("		,COALESCE(b.tpe_uco, 0) as tpe_uco ");
			buf.append("	from detalhetabelapreco a ");
			buf.append("	left join tabelaprecoexames b on a.fil_codigo = b.fil_codigo and a.tpe_codigo=b.tpe_codigo ");
			buf.append("	left join tabelaprecoexamesporte p on a.fil_codigo = p.fil_codigo and a.tpe_codigo=p.tpe_codigo and a.tpp_porte=p.tpp_porte ");
			buf.append("   where a.fil_codigo = ").append(filial);
			buf.append("     and upper(a.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("     and a.mco_codigo = ").append(material);
		}

		ResultSet rsPreco = Conexao.executeQuery(st, buf.toString());

		if (rsPreco != null) {
			// A null met_codigo is passed as a null Integer rather than 0, since getInt would
			// return 0.
			while(rsPreco.next()) {
				dados.addPrecos(
					rsPreco.getInt("tpe_codigo")
					,rsPreco.getString("tpe_descricao")
					,rsPreco.getString("dtp_codamb")
					,rsPreco.getBigDecimal("dtp_valor")
					,rsPreco.getString("tpe_moeda")
					,rsPreco.getBoolean("dtp_proibido")
					,rsPreco.getBigDecimal("dtp_percentual")
					,rsPreco.getString("tpp_porte")
					,rsPreco.getBigDecimal("tpp_valor")
					,rsPreco.getBoolean("tpe_tipocbhpm")
					,rsPreco.getString("met_codigo") == null ? null : Integer.valueOf(rsPreco.getInt("met_codigo"))
					,rsPreco.getString("met_descricao") == null ? null : rsPreco.getString("met_descricao")
					,rsPreco.getBigDecimal("tpe_uco")
					,isCopiandoExame
				);
			}
		}

		if (rsPreco != null) {
			rsPreco.close();
		}

	}


	/**
	 * Sets the module codes used for access control; insert, edit and delete each have their own
	 * code, and getModuloAcesso supplies the base code.
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901101"));
		setModuloEdita(Long.parseLong("0101901102"));
		setModuloApaga(Long.parseLong("0101901103"));
	}


	/**
	 * Picks an exam with the AMB/setor search and puts its code in txtCodigo. The data is loaded
	 * by the code field's focus listener when the field loses focus.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.exameAMBSetor(getTopLevelAncestor(),false,false);
		boolean retorno = resultado != null;

		if(retorno) {
			txtCodigo.setText(resultado.get("exa_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}


	/**
	 * Returns the code chosen in the plain exam search, or an empty string when nothing is chosen.
	 */
	private String pesquisarCopia() {
		String retorno = "";
		Hashtable resultado = Pesquisas.exame(getTopLevelAncestor(),false,false);
		if(resultado != null) {
			retorno = resultado.get("exa_codigo").toString();
		}
		return retorno;
	}


	@Override
	public void cancelar() {
		// Status 1 is query mode.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Clearing before the status change leaves no data from the discarded edit in the
			// fields.
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}


	@Override
	public void editar() {
		// Status 3 is set only when the search returns an exam; cancelling the search leaves the
		// form cleared in its current status.
		limparCampos();
		if(pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}


	@Override
	@SuppressWarnings("PMD.CloseResource")
	public void excluir() {
		// Deletes the exam picked in the search after confirmation. A link to the branch export
		// table asks a second question first, and everything runs in one transaction closed by
		// Conexao.arquivaSQL or undone by Conexao.anulaSQL.
		limparCampos();
		if(pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				Statement statement = Conexao.getStatement();
				try {
					StringBuilder buf = new StringBuilder("select exa_codigo from filiaisexamesexportar where fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and exa_codigo = ").append(txtCodigo.getTextDBEscape());
					if (statement != null) {
						ResultSet rs = Conexao.executeQuery(statement, buf);
						if (rs.next()) {
							// NO_OPTION aborts the deletion. The return skips the form reset at the
							// end.
							if(Funcoes.mensagem(this, "O exame faz parte de uma exportação entre filiais, deseja continuar e remover o exame da exportação?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
								Conexao.fecharStatement(statement);
								return;
							}
						}
					}
					//volta ao modo de consulta
					setStatus(1);
					//controla visibilidade dos campos
					controlaCampos();
					if (statement != null) {
						// The export row is deleted first, then the exames row, both through
						// gravaAutoCopia; the web delete command and the exclusion record follow
						// before the commit.
						SalvaDados salvar = new SalvaDados("filiaisexamesexportar", SalvaDados.DELETE);
						salvar.setAdicionarAspasSimplesString(false);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodigo.getTextDBEscape());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
						salvar.limpar();
						salvar.setTabela("exames");
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodigo.getTextDBEscape());
						DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
						String comando[] = new String[]{"codigoBase",Variaveis.codigoBaseWeb,"codigoExame",txtCodigo.getText()};
						if (Variaveis.exportarWebFilial) {
							DBUtil.insereExportaWeb(statement,"exames","D",ParametrosGerais.getCopiaExame(),comando);
						}
						DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,"D", true);
						Util.gravaExclusaoExame(statement, txtCodigo.getText().trim());
						Conexao.arquivaSQL();
					}
				} catch(Exception ex) {
					// On failure the transaction is rolled back; a failure while rolling back or
					// reporting is swallowed.
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame");
					} catch (Exception e){}
				} finally {
					Conexao.fecharStatement(statement);
				}
			}
		}
		// Runs after every path except the refused export question: a completed delete, a failure,
		// a cancelled search or a No answer.
		setStatus(1);
		limparCampos();
	}


	@Override
	public void fechar() {
		// In query mode the form closes at once. Otherwise it closes only when confirmed.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}


	@Override
	public void novo() {
		// Clears everything and enters status 2; salvar then builds an INSERT for the exames row.
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodigo.grabFocus();
	}



	@Override
	public void salvar(){
		// Save order: exam row, deletion of link tables, setores and histories, then per material
		// its own row and child tables, then destinos, tags, taxes, restored split links and web
		// exports. Commit happens only when at most one setor is the default.
		int quantidadeDefault = 0;
		int contadorProibidoApoio = 0;
		if (validaCampos()) {
			// checkPadroes runs before the statement is opened so the default flags and situações
			// it sets are what gets written.
			checkPadroes();
			Statement statement = Conexao.getStatement();
			if (statement!=null){
				// setAdicionarAspasSimplesString(false) because every text value is passed through
				// StringUtil.textoDBEscape, which already returns a quoted SQL literal.
				SalvaDados salvar = new SalvaDados("exames",getStatus()==2?SalvaDados.INSERT:SalvaDados.UPDATE);
				salvar.setAdicionarAspasSimplesString(false);
				boolean faltouMemoria = false;
				List<Registro> listaLabExternoDesmPai =  new ArrayList<>();
				List<Registro> listaLabExternoAux =  new ArrayList<>();
				String codigo = txtCodigo.getText().trim();
				try{
					ArrayList listaTabelasExameMaterial = new ArrayList();
					salvaDadosExames(statement,salvar,codigo);
					// Snapshots taken before the deletes: split links where this exam is the
					// child, and this exam's external lab rows. They feed salvaLigacaoDesmPai and
					// the error message below.
					listaLabExternoDesmPai.addAll(carregaExameDesmPai(statement, codigo));
					listaLabExternoAux.addAll(carregaExameLabExterno(statement, codigo));
					// Split links are deleted in both directions: those where this exam is the
					// parent (exa_codigo) and those where it is the child (exa_kodigo).
					removeLigacaoExaDesm(statement,salvar,codigo);
					removeLigacaoDesm(statement,salvar,codigo);

					removeLigacaoLabExterno(statement,salvar,codigo);
					removeLigacaoSetor(statement,salvar,codigo);
					// salvaTabelasAutoCopia adds no fields, so it runs with the DELETE operation
					// and the fil_codigo and exa_codigo keys left by removeLigacaoSetor; moving it
					// would change what it receives.
					salvaTabelasAutoCopia(statement,salvar);
					ArrayList listaComandoExportaExame = new ArrayList();
					removeLigacaoMetodoModelo(statement,salvar,codigo);
					removeLigacaoExameMatColetaHospital(statement,salvar,codigo);
					listaTabelasExameMaterial = apagaTabelasExameMaterial(statement,salvar,codigo);
					// Counted before saving; the final commit or rollback depends on this number.
					quantidadeDefault = getQtdeDefaulSetor();
					salvaExameSetor(statement,salvar,codigo);
					salvaExameHistorico(statement,salvar,codigo);
					
					for (int linha=0;linha<modeloMatCol.getRowCount();linha++){
						DadosModelo dados =(DadosModelo) modeloMatCol.getValueAt(linha,3);
						
						// Also writes an exclusion record for each material forbidden for apoio.
						contadorProibidoApoio += getQtdeExameProibidoApoio(codigo, dados);
						salvaExameMatColeta(statement, salvar, codigo, dados, linha);
						listaComandoExportaExame.add(geraComandoExportaExame(statement,codigo,linha,dados));
						
						// Child tables are always inserted, since salvaTabelasAutoCopia processed
						// them; salvaExameMatColeta had set the operation from the row's situação.
						salvar.setOperacao(SalvaDados.INSERT);
						salvaRecipColeta(statement, salvar, codigo, dados);
						salvaRecipTriagem(statement, salvar, codigo, dados);
						salvaMaterialExame(statement, salvar, codigo, dados);
						// Price history is written before the price rows, for the same prices
						// salvaDetalheTabelaPrecoMetodologia will write.
						registraHistoricoExameValores(dados);
						salvaDetalheTabelaPrecoMetodologia(statement, salvar, codigo, dados);

						salvar.setOperacao(SalvaDados.INSERT);
						salvaExamesPrincipios(statement, salvar, codigo, dados);
						salvaExameMatConvenioPrazo(statement, salvar, codigo, dados);
						salvaExameMatGrupo(statement, salvar, codigo, dados);
						salvaExameMatColetaItemPlanilha(statement, salvar, codigo, dados);
						salvaExameMatInterface(statement, salvar, codigo, dados);
						ExameMatColetaLabExternoService coletaLabExternoService = new ExameMatColetaLabExternoService();
						salvaExameMatColetaLabExterno(statement, salvar, listaLabExternoAux, codigo, dados, coletaLabExternoService);
						salvar.setOperacao(SalvaDados.INSERT);
						falhaDesmLabExterno = false;
						salvaExameMatColetaLabExtDesm(statement, salvar, codigo, dados);
						// trataExcecaoDesmLabExterno has already rolled back and told the user;
						// returning skips the remaining materials and keeps the form as it is.
						if (falhaDesmLabExterno) {
							Conexao.fecharStatement(statement);
							return;
						}
						salvaExameMatConvenio(statement, salvar, codigo, dados);
						salvaExameLayout(statement, salvar, codigo, dados);
						salvarExamematColetaHospital(statement, salvar, dados);
						
					}
					salvaExameColetaDestino(statement, salvar, codigo);
					salvaTagsResultadoAnterior(statement, salvar, codigo);
					
					// When every material is forbidden for apoio the exam gets an exclusion record
					// instead of an alteration record.
					if(contadorProibidoApoio == modeloMatCol.getRowCount()){
						Util.gravaExclusaoExame(statement, codigo);
					}else{
						Util.gravaAlteracaoExame(statement, codigo);
					}

					retornoParaPesquisa = codigo;
					ExameVO exame = new ExameVO();
					exame.setCodigo(txtCodigo.getText());
					if (modeloMatCol.getRowCount() > 0) {
						for (int linha = 0;linha < modeloMatCol.getRowCount();linha++) {
							// Assigns the dados field, not a local variable.
							dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
							// Changed materials delete the loaded and removed taxes and insert
							// their current list; unchanged ones insert the taxes loaded with the
							// exam again, since examematcoletataxa is one of the tables
							// salvaTabelasAutoCopia processed.
							if (dados.isAlterado()) {
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTemp()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.delete(bean, null, Variaveis.filialPadrao, null);
								}
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTempExcluidos()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.delete(bean, null, Variaveis.filialPadrao, null);
								}
								for(ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeans()){
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.insert(bean, null, Variaveis.filialPadrao, null);
								}
							} else {
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTemp()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.insert(bean, null, Variaveis.filialPadrao, null);
								}
							}
						}
						// Restores the links where this exam is the child, which removeLigacaoDesm
						// deleted.
						salvaLigacaoDesmPai(statement, salvar, listaLabExternoDesmPai);
					}
					
					apagaTabelasExameMaterialWEB(statement, listaTabelasExameMaterial);
					geraComandoExportaExameWEB(statement, listaComandoExportaExame);
					gravaImagemAssinaturaExame(statement, codigo);
					
					// mais de um setor padrão: desfaz a gravação
					if (quantidadeDefault < 2) {
						Conexao.arquivaSQL();
					} else {
						Conexao.anulaSQL();											
						jTabbedPane1.setSelectedIndex(0);
						ScreenUtil.requisitarFoco(jTabbedPane1);
						Funcoes.mensagem(this, "Verifique as configurações do setor padrão, há mais de um setor padrão.", Funcoes.MENSAGEM_ERRO);
						txtCodSetor.requestFocusInWindow();
					}
				} catch (OutOfMemoryError ox) {
					// Out of memory: roll back, ask for garbage collection and keep the form
					// filled so the user can save again.
					try {
						Conexao.anulaSQL();
					} catch (Exception ignored) {
					}
					System.gc();
					faltouMemoria = true;
					Funcoes.mensagem(this, "O exame não pode ser gravado por falta de memória disponível, tente Salvar novamente",Funcoes.MENSAGEM_ERRO);
				}catch (Exception ex){
					try {
						Conexao.anulaSQL();
						//mensagem de laboratório externo referenciado em exame desmembrado
						if (ex.getMessage().contains("o registro nao pode ser inserido, pois um valor informado nao existe na tabela examematcoletalabexterno")
						) {
							// At this point listaLabExternoAux holds only the lab rows the
							// material loop did not write again, so the message lists parent exams
							// still pointing at a removed external lab.
							StringBuilder b = new StringBuilder();
							for (Registro registro : listaLabExternoDesmPai) {
								for (int j = 0; j < listaLabExternoAux.size(); j++) {
									Registro reg = listaLabExternoAux.get(j);
									if (reg.getString("exa_codigo").equalsIgnoreCase(registro.getString("exa_kodigo"))
											&& reg.getString("fil_codigo").equalsIgnoreCase(registro.getString("fil_codigo"))
											&& reg.getString("mco_codigo").equalsIgnoreCase(registro.getString("mco_kodigo"))
											&& reg.getString("lae_codigo").equalsIgnoreCase(registro.getString("lae_codigo"))) {
										b.append("Exame: ").append(registro.getString("exa_codigo"));
										b.append(" Material: ").append(registro.getString("mco_codigo"));
										b.append(" Lab. Externo: ").append(registro.getString("lae_codigo")).append(".\n");
									}
								}
							}
							Funcoes.mensagem(this, "O Laboratório externo não pode ser excluído pois o exame está sendo referenciado como desmembrado no(s) exame(s):\n "+b.toString() +"Remova-o do desmembramento antes de excluir o Laboratório Externo.", Funcoes.MENSAGEM_ERRO);
						}else {
							ErrorLogger.mostraMensagem(this, "Não foi possível salvar o exame.\n" + ex.getMessage(), ex.getStackTrace());
						}
					} catch(Exception ex2){
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Exame (2307)");
					}
				}
				// The form is cleared unless memory ran out or there are two or more default
				// setores; after another failure it is still cleared, so the unsaved edit is lost.
				if (!faltouMemoria && quantidadeDefault < 2){
					Conexao.fecharStatement(statement);
					limparCampos();
					setStatus(1);
					controlaCampos();
				} 
			}
		}
	}




	/**
	 * Reads this exam's external lab rows as Registro objects, ordered by lab. The statement stays
	 * open for the caller.
	 */
	private List<Registro> carregaExameLabExterno(Statement statement, String codigo) throws SQLException {
		List<Registro> listaLabExternoAux = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, exa_codigo, mco_codigo, lae_codigo ");
		buf.append("from examematcoletalabexterno a ");
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.exa_codigo = ").append(StringUtil.textoDBEscape(codigo));
		buf.append(" order by a.lae_codigo ");
		ResultSet rsLabExternoB = Conexao.executeQuery(statement, buf.toString());
		while(rsLabExternoB.next()){
			listaLabExternoAux.add(new Registro(rsLabExternoB));
		}
		return listaLabExternoAux;
	}


	/**
	 * Reads the split links where this exam is the child (exa_kodigo), with all their key columns,
	 * so they can be written back after the deletes.
	 */
	private List<Registro> carregaExameDesmPai(Statement statement, String codigo) throws SQLException {
		List<Registro> listaLabExternoDesmPai = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, exa_kodigo, exa_codigo, mco_kodigo, mco_codigo, lae_codigo, eed_condicao ");
		buf.append("from examematcoletalabextdesm a ");
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.exa_kodigo = ").append(StringUtil.textoDBEscape(codigo));
		buf.append(" order by a.lae_codigo ");
		ResultSet rsLabExternoDesmPai = Conexao.executeQuery(statement, buf.toString());
		while(rsLabExternoDesmPai.next()){
			listaLabExternoDesmPai.add(new Registro(rsLabExternoDesmPai));
		}
		return listaLabExternoDesmPai;
	}


	private void salvaDadosExames(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
		// fil_codigo and exa_codigo are added with the last two flags (false, true) and the data
		// columns with (true, false), the same split every save method here uses; the type codes
		// are 0 for text, 2 for numbers and 4 for booleans.
		salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
		salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
		salvar.adicionaCampo("exa_idademin", 2, true, false, txtIdadeMin.getText());
		salvar.adicionaCampo("exa_idademax", 2, true, false, txtIdadeMax.getText());
		// Age units, sex and BPA type are saved as the first letter of the selected text.
		salvar.adicionaCampo("exa_idademintipo", 0, true, false, StringUtil.textoDBEscape(comboIdadeMin.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_idademaxtipo", 0, true, false, StringUtil.textoDBEscape(comboIdadeMax.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_sexo", 0, true, false, StringUtil.textoDBEscape(comboSexo.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_tipobpa", 0, true, false, StringUtil.textoDBEscape(comboTipoBPA.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_descricao", 0, true, false, txtDescricao.getTextDBEscape());
		salvar.adicionaCampo("exa_filtro", 0, true, false, txtFiltro.getTextDBEscape());
		salvar.adicionaCampo("exa_diagnostico", 0, true, false, StringUtil.textoDBEscape(txtDiagnostico.getText()));
		salvar.adicionaCampo("exa_interferencia", 0, true, false, StringUtil.textoDBEscape(txtInterferencia.getText()));
		salvar.adicionaCampo("exa_sinonimo", 0, true, false, txtSinonimo.getTextDBEscape());
		salvar.adicionaCampo("exa_salvaparcial", 4, true, false, checkParcial.isSelected());
		salvar.adicionaCampo("exa_proibidowebpaciente", 4, true, false, checkWebPaciente.isSelected());
		salvar.adicionaCampo("exa_proibidowebconvenio", 4, true, false, checkWebConvenio.isSelected());
		salvar.adicionaCampo("exa_proibidowebmedico", 4, true, false, checkWebMedico.isSelected());
		salvar.adicionaCampo("exa_proibidowebdestino", 4, true, false, checkWebDestino.isSelected());
		salvar.adicionaCampo("exa_proibidowebfiscal", 4, true, false, checkWebFiscal.isSelected());
		salvar.adicionaCampo("exa_proibidowebresponsavel", 4, true, false, checkWebResponsavel.isSelected());
		salvar.adicionaCampo("exa_proibido", 4, true, false, checkProibido.isSelected());
		salvar.adicionaCampo("exa_autorizacao", 0, true, false, StringUtil.textoDBEscape(autorizacao));
		salvar.adicionaCampo("exa_cabecalhonotificacao", 0, true, false, StringUtil.textoDBEscape(notificacaoCabecalho));
		salvar.adicionaCampo("exa_corponotificacao", 0, true, false, StringUtil.textoDBEscape(notificacaoCorpo));
		// An empty sample count is saved as null.
		salvar.adicionaCampo("exa_qtdeamostras", 2, true, false, !Funcoes.textoVazio(txtAmostras) ? txtAmostras.getText() : null);
		salvar.adicionaCampo("exa_coa", 0, true, false, textCOA.getTextDBEscape());
		salvar.adicionaCampo("exa_soa", 0, true, false, textSOA.getTextDBEscape());
		salvar.adicionaCampo("exa_inmetro", 4, true, false, checkInmetro.isSelected());
		// The signature user's code, or null when the empty entry is selected.
		if (comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
		    salvar.adicionaCampo("usr_codassinaweb", 0, true, false, StringUtil.textoDBEscape(((ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem()).getCodigo()));
		} else {
		    salvar.adicionaCampo("usr_codassinaweb", 0, true, false, null);
		}
		
		salvar.adicionaCampo("exa_importarpdf", 4, true, false, checkImportarPDF.isSelected());
		
		String codigoDespesaTiss = null;
		String codigoMedidaTiss = null;
		// The TISS codes are saved only for service exams; validaCampos has already rejected a
		// service exam without both enums.
		if (checkServico.isSelected()) {
		    codigoDespesaTiss = enumDespesaExame.getCodigo();
		    codigoMedidaTiss = enumMedidaExame.getCodigo();
		}
		salvar.adicionaCampo("exa_servicotiss", 4, true, false, checkServico.isSelected());
		salvar.adicionaCampo("exa_coddespesatiss", 0, true, false, StringUtil.textoDBEscape(codigoDespesaTiss));
		salvar.adicionaCampo("exa_undmedidatiss", 0, true, false, StringUtil.textoDBEscape(codigoMedidaTiss));
		
		
		DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
	}


    private void salvaLigacaoDesmPai(Statement statement, SalvaDados salvar, List<Registro> listaLabExternoDesmPai)
            throws SQLException, SalvaDadosException {
        // Each snapshot record is written back field by field; the list is cleared afterwards so a
        // second call writes nothing.
        if (!listaLabExternoDesmPai.isEmpty()) {
            for (Registro desm : listaLabExternoDesmPai) {
                salvar.limpar();
                salvar.setTabela("examematcoletalabextdesm");
                salvar.adicionaCampo("fil_codigo", 2, false, true, desm.getString("fil_codigo"));
                salvar.adicionaCampo("exa_kodigo", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("exa_kodigo")));
                salvar.adicionaCampo("exa_codigo", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("exa_codigo")));
                salvar.adicionaCampo("mco_kodigo", 2, false, true, desm.getString("mco_kodigo"));
                salvar.adicionaCampo("mco_codigo", 2, false, true, desm.getString("mco_codigo"));
                salvar.adicionaCampo("lae_codigo", 2, false, true, desm.getString("lae_codigo"));
                salvar.adicionaCampo("eed_condicao", 0, false, true,
                        StringUtil.textoDBEscape(desm.getString("eed_condicao")));
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
            listaLabExternoDesmPai.clear();
        }
    }


    private void salvaTagsResultadoAnterior(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
        // só cadastra as tags de resultado anterior caso o xml das tags não esteja vazio.
        if (!Funcoes.textoVazio(xmlTagsResultado)) {
            // recupera a lista de tags do xml.
            String listaTags = StringUtil.getValor(xmlTagsResultado, "LISTA_TAGS_RESULTADO");
            String[] tags = StringUtil.getValores(listaTags, "TAG_RESULTADO");

            // itera a lista de tags a salvar.
            for (String tag : tags) {
                String nome = StringUtil.getValor(tag, "NOME");
                boolean excluido = Boolean.parseBoolean(StringUtil.getValor(tag, "EXCLUIDA"));

                // atualiza o registro da tag no banco, através da inserção.
                salvar.limpar();
                salvar.setTabela("tagsresultadoanterior");
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("tag_nome", 0, false, true, StringUtil.textoDBEscape(nome));
                // The exclusion flag from the XML is stored as is, so excluded tags keep their row
                // marked as excluded.
                salvar.adicionaCampo("tag_excluido", 4, false, true, excluido);

                // testa se easy copy esta sendo usado esse exame.
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }


    private void salvaExameColetaDestino(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
        // One examecoletadestino row per table pair, written with the operation salvar holds from
        // the material loop.
        for (int i = 0; i < modeloDestinoPadrao.getRowCount(); i++) {
            String codigoColeta = (String) modeloDestinoPadrao.getValueAt(i, 0);
            String codigoDestino = (String) modeloDestinoPadrao.getValueAt(i, 2);
            salvar.limpar();
            salvar.setTabela("examecoletadestino");
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar.adicionaCampo("col_codigo", 0, false, true, StringUtil.textoDBEscape(codigoColeta));
            salvar.adicionaCampo("des_codigo", 0, false, true, StringUtil.textoDBEscape(codigoDestino));

            // testa se easy copy esta sendo usado esse exame
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        }
    }


    private void salvaExameLayout(Statement statement, SalvaDados salvar, String codigo, DadosModelo dados)
            throws SQLException, SalvaDadosException {
        // Three levels per layout: the examelayout row, one examelayoutmetodo row per method, and
        // one examelayoutmetodoincerteza row per uncertainty, all carrying the full layout key.
        for (int ilayout = 0; ilayout < dados.getCountModelos(); ilayout++) {
            Modelos layout = dados.getModelos(ilayout);
            salvar.limpar();
            salvar.setTabela("examelayout");
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
            salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
            salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
            salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
            salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                    StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
            salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                    StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
            salvar.adicionaCampo("ela_padrao", 4, true, false, layout.getPadrao());

            // testa se easy copy esta sendo usado esse exame.
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

            // grava dados referentes ao metodo
            for (int j = 0; j < layout.getCountMetodoModelo(); j++) {
                MetodoModelo modelo = layout.getMetodoModelo(j);
                salvar.limpar();
                salvar.setTabela("examelayoutmetodo");
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
                salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
                salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
                salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                        StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
                salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                        StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
                salvar.adicionaCampo("met_codigo", 2, false, true, modelo.getCodigoMetodo());
                salvar.adicionaCampo("elm_formato", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getModelo(), true, true));
                salvar.adicionaCampo("elm_mapa", 0, true, false, StringUtil.textoDBEscape(modelo.getMapa()));
                salvar.adicionaCampo("elm_normal", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getNormal()));
                salvar.adicionaCampo("elm_exportartexto", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getXmlExportarTexto()));
                salvar.adicionaCampo("elm_dadosbrutos", 0, true, false,
                        StringUtil.textoDBEscape(modelo.getDadosBrutos()));

                // testa se easy copy esta sendo usado esse exame.
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

                // incerteza
                ArrayList<Incerteza> listaIncerteza = null;
                if ((modelo.getIncerteza() != null) && (modelo.getIncerteza().size() > 0)) {
                    for (Incerteza incerteza : modelo.getIncerteza()) {
                        salvar.limpar();
                        salvar.setTabela("examelayoutmetodoincerteza");
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                        salvar.adicionaCampo("lay_codigo", 2, false, true, layout.getCodigo());
                        salvar.adicionaCampo("ela_idadeini", 2, false, true, layout.getIdadeMin());
                        salvar.adicionaCampo("ela_idadefim", 2, false, true, layout.getIdadeMax());
                        salvar.adicionaCampo("ela_idadeinitipo", 0, false, true,
                                StringUtil.textoDBEscape(layout.getTipoIdadeMin().substring(0, 1)));
                        salvar.adicionaCampo("ela_idadefimtipo", 0, false, true,
                                StringUtil.textoDBEscape(layout.getTipoIdadeMax().substring(0, 1)));
                        salvar.adicionaCampo("met_codigo", 2, false, true, modelo.getCodigoMetodo());
                        salvar.adicionaCampo("eli_ordem", 2, true, false, incerteza.getContador());
                        salvar.adicionaCampo("eli_descricao", 0, true, false,
                                StringUtil.textoDBEscape(incerteza.getDescricao()));
                        salvar.adicionaCampo("eli_xml", 0, true, false, StringUtil.textoDBEscape(incerteza.getXml()));
                        // testa se easy copy esta sendo usado esse exame.
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
                    }
                }
            }
        }
    }


    private void salvaExameMatConvenio(Statement statement, SalvaDados salvar, String codigo, DadosModelo dados)
            throws SQLException, SalvaDadosException {
        // grava dados referentes aos convenios
        if (dados.getCountConvenios() > 0) {
            // setTabela is called once before the loop, and limpar per row keeps the table.
            salvar.setTabela("examesmatconvenio");
            for (int iconvenio = 0; iconvenio < dados.getCountConvenios(); iconvenio++) {
                Convenios convenio = dados.getConvenios(iconvenio);
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, dados.getCodMatCol());
                salvar.adicionaCampo("con_codigo", 2, false, true, convenio.getCodigo());
                salvar.adicionaCampo("eco_tipo", 0, true, false,
                        StringUtil.textoDBEscape(convenio.getTipoAutorizacao()));
                salvar.adicionaCampo("eco_prazo", 2, true, false, convenio.getPrazo());
                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }


    /**
     * Método responsavel por desmembrar os exames no labexterno.
     *
     *
     * @param st2 {@link Statement}
     * @param salvar2 {@link SalvaDados}
     * @param codigo {@link String}
     * @param m {@link DadosModelo}
     *
     */
    private void salvaExameMatColetaLabExtDesm(Statement st2, SalvaDados salvar2, String codigo, DadosModelo m) {
        // grava dados referentes aos laboratórios externos
        for (int iinterface = 0; iinterface < m.getCountLabExternos(); iinterface++) {
            // Writes one split row per split exam of each external lab. On the first failure it
            // hands the error to trataExcecaoDesmLabExterno, sets falhaDesmLabExterno and returns
            // without writing the rest.
            LabExternos xl = m.getLabExternos(iinterface);
            salvar2.limpar();
            ArrayList listaDesmembrar = xl.getInterfaceDesmembrar();
            InterfaceDesmembrar id = null;
            for (int k = 0; k < listaDesmembrar.size(); k++) {
                id = (InterfaceDesmembrar) listaDesmembrar.get(k);
                try {
                    salvar2.limpar();
                    salvar2.setTabela("examematcoletalabextdesm");
                    salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar2.adicionaCampo("exa_kodigo", 0, false, true, StringUtil.textoDBEscape(id.getCodigo()));
                    salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                    salvar2.adicionaCampo("mco_kodigo", 2, false, true, id.getMaterial().getCodigo());
                    salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                    salvar2.adicionaCampo("lae_codigo", 2, false, true, xl.getLaboratorio());
                    salvar2.adicionaCampo("eed_condicao", 0, false, true,
                            StringUtil.textoDBEscape(id.getCondicaoAmostra()));
                    // testa se easy copy esta sendo usado esse exame
                    DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
                } catch (Exception ex) {
                    trataExcecaoDesmLabExterno(xl, id, ex);
                    falhaDesmLabExterno = true;
                    return;
                }
            }
        }
    }


    /**
     * Método responsavel por gravar os exames relacionados a um laboratório externo.
     *
     * @param st2 {@link Statement}
     * @param salvar2 {@link SalvaDados}
     * @param listaLabExternoAux {@link List<Registro>}
     * @param codigo {@link String}
     * @param m {@link DadosModelo}
     * @param coletaLabExternoService {@link ExameMatColetaLabExternoService}
     * @throws SQLException
     * @throws SalvaDadosException
     *
     */
    private void salvaExameMatColetaLabExterno(Statement st2, SalvaDados salvar2, List<Registro> listaLabExternoAux,
            String codigo, DadosModelo m, ExameMatColetaLabExternoService coletaLabExternoService)
                    throws SQLException, SalvaDadosException {
        // grava dados referentes aos laboratórios externos
        if (m.getCountLabExternos() > 0) {
            // Writes one examematcoletalabexterno row per external lab of the material.
            for (int iLabExterno = 0; iLabExterno < m.getCountLabExternos(); iLabExterno++) {
                LabExternos xl = m.getLabExternos(iLabExterno);
                salvar2.limpar();

                if (!coletaLabExternoService.verificaHaAssociacaoExameMaterialLabExterno(Variaveis.filialPadrao, codigo,
                        "" + m.getCodMatCol(), "" + xl.getLaboratorio())) {
                    salvar2.setOperacao(SalvaDados.INSERT);
                } else {
                    salvar2.setOperacao(SalvaDados.UPDATE);
                }

                // Removes the snapshot record for this lab, so only labs that are not written
                // again remain in the list.
                for (int j = 0; j < listaLabExternoAux.size(); j++) {
                    Registro reg = listaLabExternoAux.get(j);
                    if (reg.getString("exa_codigo").equalsIgnoreCase(codigo)
                            && reg.getString("fil_codigo").equalsIgnoreCase(Variaveis.filialPadrao)
                            && reg.getString("mco_codigo").equalsIgnoreCase(String.valueOf(m.getCodMatCol()))
                            && reg.getString("lae_codigo").equalsIgnoreCase(String.valueOf(xl.getLaboratorio()))) {
                        listaLabExternoAux.remove(j);
                        break;
                    }
                }

                salvar2.limpar();
                salvar2.setTabela("examematcoletalabexterno");
                salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar2.adicionaCampo("lae_codigo", 2, false, true, xl.getLaboratorio());
                salvar2.adicionaCampo("ele_xmllabexterno", 0, true, false,
                        StringUtil.textoDBEscape(xl.getXmllabexterno()));
                salvar2.adicionaCampo("ele_padrao", 4, true, false, xl.isPadrao());
                salvar2.adicionaCampo("ele_diasprazo", 2, true, false, xl.getPrazo());
                salvar2.adicionaCampo("ele_valorexame", 2, true, false, xl.getValor());
                salvar2.adicionaCampo("ele_bloqueado", 4, true, false, xl.isBloqueado());
                salvar2.adicionaCampo("met_codigo", 2, true, false, xl.getCodigoMetodo());

                salvar2.setOperacao(SalvaDados.INSERT);

                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }


    private void salvaExameMatInterface(Statement st2, SalvaDados salvar2, String codigo, DadosModelo m)
            throws SQLException, SalvaDadosException {
        // grava dados referentes a interfaces
        for (int iinterface = 0; iinterface < m.getCountInterfaces(); iinterface++) {
            Interfaces interfaces = m.getInterfaces(iinterface);
            salvar2.limpar();
            salvar2.setTabela("examematinterface");
            salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
            salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
            salvar2.adicionaCampo("int_codigo", 2, false, true, interfaces.getCodigo());
            salvar2.adicionaCampo("emi_alternativo", 0, true, false,
                    StringUtil.textoDBEscape(interfaces.getAlternativo()));
            salvar2.adicionaCampo("emi_material", 0, true, false,
                    StringUtil.textoDBEscape(interfaces.getMaterial()));
            salvar2.adicionaCampo("emi_padrao", 4, true, false, interfaces.isPadrao());
            salvar2.adicionaCampo("emi_curva", 4, true, false, interfaces.isCurva());
            salvar2.adicionaCampo("emi_validarresultado", 4, true, false, interfaces.isValidarResultado());
            salvar2.adicionaCampo("emi_bloqueado", 4, true, false, interfaces.isBloquear());
            salvar2.adicionaCampo("emi_arredondarvalor", 2, true, false, interfaces.getCasasDecimais());

            // The method column is written only when the interface has one; -1 stands for none.
            if (interfaces.getCodigoMetodo() > -1) {
                salvar2.adicionaCampo("met_codigo", 2, true, false, interfaces.getCodigoMetodo());
            }

            // testa se easy copy esta sendo usado esse exame
            DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());

            ArrayList listaDesmembrar = interfaces.getInterfaceDesmembrar();
            InterfaceDesmembrar id = null;
            for (int k = 0; k < listaDesmembrar.size(); k++) {
                id = (InterfaceDesmembrar) listaDesmembrar.get(k);
                salvar2.limpar();
                salvar2.setTabela("examematintdesmembrar");
                salvar2.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar2.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar2.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar2.adicionaCampo("int_codigo", 2, false, true, interfaces.getCodigo());
                salvar2.adicionaCampo("exa_kodigo", 0, false, true, StringUtil.textoDBEscape(id.getCodigo()));
                salvar2.adicionaCampo("mco_kodigo", 2, false, true, id.getMaterial().getCodigo());
                // The list index becomes emd_ordem, which buscaDadosModelo sorts by when it reads
                // the list back.
                salvar2.adicionaCampo("emd_ordem", 2, false, true, k);

                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(st2, salvar2, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }

        // After the interface rows, the service updates requisitions for this exam and material.
        atualizarInterfaceExameRequisicao(m);
    }


    private void atualizarInterfaceExameRequisicao(DadosModelo m) throws SQLException {
        exameService.atualizarInterfaceExameRequisicao(m.getCodExame(), m.getCodMatCol(), Variaveis.filialPadrao);
    }


    private void salvaExameMatColetaItemPlanilha(Statement statement, SalvaDados salvar, String codigo, DadosModelo m)
            throws SQLException, SalvaDadosException {
        // grava dados referentes aos itens de planilha de trabalho
        if (m.getCountItensPlanilha() > 0) {
            salvar.setTabela("examematcoletaitemplanilha");
            for (int iG = 0; iG < m.getCountItensPlanilha(); iG++) {
                ItemPlanilha itemPlanilha = m.getItensPlanilha(iG);
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
                salvar.adicionaCampo("mco_codigo", 2, false, true, m.getCodMatCol());
                salvar.adicionaCampo("eip_ordem", 2, false, true, itemPlanilha.getOrdem());
                salvar.adicionaCampo("eip_item", 0, true, false,
                        StringUtil.textoDBEscape(itemPlanilha.getDescricao()));
                // testa se easy copy esta sendo usado esse exame
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
            }
        }
    }

	
	private void salvaExameMatGrupo(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountGrupos() > 0) {
			sd.setTabela("examematgrupo");
			for (int i = 0; i < modelo.getCountGrupos(); i++) {
				Grupos g = modelo.getGrupos(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("grp_codigo", 0, false, true, StringUtil.textoDBEscape(g.getCodigo()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}


	private void salvaExameMatConvenioPrazo(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrazos() > 0) {
			sd.setTabela("examematconvenioprazo");
			for (int i = 0; i < modelo.getCountPrazos(); i++) {
				Prazos p = modelo.getPrazos(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("con_codigo", 2, false, true, Integer.valueOf(p.getCodigoConvenio()));
				sd.adicionaCampo("prz_codigo", 2, false, true, Integer.valueOf(p.getCodigoPrazo()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}


	private void salvaExamesPrincipios(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrincipio() > 0) {
			sd.setTabela("examesprincipios");
			for (int i = 0; i < modelo.getCountPrincipio(); i++) {
				Principio p = modelo.getPrincipios(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("prc_codigo", 2, false, true, Integer.valueOf(p.getCodigo()));
				// Messages longer than 1000 characters are cut, and the Principio in the model is
				// changed too. Example: 1200 characters become the first 1000.
				if (!Funcoes.textoVazio(p.getMensagem()) && p.getMensagem().length() > 1000) p.setMensagem(p.getMensagem().substring(0, 1000));
				sd.adicionaCampo("exp_mensagem", 0, true, false, StringUtil.textoDBEscape(p.getMensagem()));
				sd.adicionaCampo("exp_aumentoa", 4, true, false, Boolean.valueOf(p.getAumentoA()));
				sd.adicionaCampo("exp_aumentof", 4, true, false, Boolean.valueOf(p.getAumentoF()));
				sd.adicionaCampo("exp_diminuia", 4, true, false, Boolean.valueOf(p.getDiminuiA()));
				sd.adicionaCampo("exp_diminuif", 4, true, false, Boolean.valueOf(p.getDiminuiF()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}


	private void salvaDetalheTabelaPrecoMetodologia(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrecos() > 0) {
			if (ParametrosGerais.getPrecoMetodologia()) {
				sd.setTabela("detalhetabelaprecometodologia");
				for (int i = 0; i < modelo.getCountPrecos(); i++) {
					// Works on a clone of each price.
					Precos c = (Precos) modelo.getPrecos(i).clone();
					// Only prices marked as altered are written, or all of them once a material
					// was added in this session.
					if (c.getAlterado() || copiaMaterial) {
						sd.limpar();
						sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
						sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
						sd.adicionaCampo("tpe_codigo", 2, false, true, Integer.valueOf(c.getCodigo()));
						sd.adicionaCampo("met_codigo", 2, false, true, c.getCodigoMetodologia());
						// The key columns are sent alone with DELETE first. The value columns
						// are added only after that call, and the same row is then saved again
						// with INSERT. Moving the value fields above the first call would
						// change what the DELETE pass receives.
						sd.setOperacao(SalvaDados.DELETE);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
						sd.adicionaCampo("dtm_valor", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getValor())));
						sd.adicionaCampo("dtm_percentual", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getPercentual())));
						sd.adicionaCampo("dtm_proibido", 4, true, false, Boolean.valueOf(c.getProibido()));
						sd.adicionaCampo("dtm_codamb", 0, true, false, StringUtil.textoDBEscape(c.getAMB()));
						sd.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDBEscape(c.getPorte()));
						sd.setOperacao(SalvaDados.INSERT);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
					}
				}
			} else {
				sd.setTabela("detalhetabelapreco");
				for (int i = 0; i < modelo.getCountPrecos(); i++) {
					Precos c = (Precos) modelo.getPrecos(i).clone();
					if (c.getAlterado() || copiaMaterial) {
						sd.limpar();
						sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
						sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
						sd.adicionaCampo("tpe_codigo", 2, false, true, Integer.valueOf(c.getCodigo()));
						sd.setOperacao(SalvaDados.DELETE);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
						sd.adicionaCampo("dtp_valor", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getValor())));
						sd.adicionaCampo("dtp_percentual", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getPercentual())));
						sd.adicionaCampo("dtp_proibido", 4, true, false, Boolean.valueOf(c.getProibido()));
						sd.adicionaCampo("dtp_codamb", 0, true, false, StringUtil.textoDBEscape(c.getAMB()));
						sd.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDBEscape(c.getPorte()));
						sd.setOperacao(SalvaDados.INSERT);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
					}
				}
			}
		}
	}


	/**
	 * Writes a history entry for each price that salvaDetalheTabelaPrecoMetodologia will write,
	 * using the prices stored for the same table as reference. Each call gets a new statement from
	 * Conexao.
	 */
	private void registraHistoricoExameValores(DadosModelo modelo) throws NumberFormatException, SQLException {
		boolean isTabelaPrecoMetodologia = ParametrosGerais.getPrecoMetodologia();
		for (int i = 0; i < modelo.getCountPrecos(); i++) {
			Precos c = (Precos) modelo.getPrecos(i).clone();
			if (c.getAlterado() || copiaMaterial) {
				DadosMaterial dm = new DadosMaterial(modelo.getCodMatCol(), txtDescricao.getTextDBEscape(), false, false);

				PrecosAlterados precos = new PrecosAlterados(modelo.getCodExame(), dm, txtDescricao.getTextDBEscape(), c.getAMB(), c.getValor().doubleValue(),
						c.getPercentual().doubleValue(), c.getPorte(), c.getProibido(), 2, null, null);
				List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new TabelaPrecoService().buscarPreco(Conexao.getStatement(), Integer.valueOf(Variaveis.filialPadrao), String.valueOf(c.getCodigo()), isTabelaPrecoMetodologia);
				new TabelaPrecoService().registrarHistoricoExame(precos, String.valueOf(c.getCodigo()), isTabelaPrecoMetodologia, listaDtp);
			}
		}
	}


	private void salvaMaterialExame(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountMaterialUtilizado() > 0) {
			sd.setTabela("materialexame");
			for (int i = 0; i < modelo.getCountMaterialUtilizado(); i++) {
				MaterialUtilizado m = modelo.getMaterialUtilizado(i);

				// Maps the descriptive text back to its stored letter; text that matches none of
				// C, T, R, I, E or G is saved as "Q".
				String utilizado = "Q";
				if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("C"))) {
					utilizado = "C";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("T"))) {
					utilizado = "T";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("R"))) {
					utilizado = "R";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("I"))) {
					utilizado = "I";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("E"))) {
					utilizado = "E";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("G"))) {
					utilizado = "G";
				}

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("mat_codigo", 2, false, true, Integer.valueOf(m.getCodigo()));
				sd.adicionaCampo("mex_utilizado", 0, true, false, StringUtil.textoDBEscape(utilizado));
				sd.adicionaCampo("mex_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(m.getQtde())));
				sd.adicionaCampo("mex_cobrarbalcao", 4, true, false, Boolean.valueOf(m.getCobrarBalcao()));
				sd.adicionaCampo("mex_perguntarquantidade", 4, true, false, Boolean.valueOf(m.isPerguntarQuantidade()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}


	private void salvaRecipTriagem(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountRecipienteTriagem() > 0) {
			sd.setTabela("reciptriagem");
			for (int i = 0; i < modelo.getCountRecipienteTriagem(); i++) {
				RecipienteTriagem rt = modelo.getRecipienteTriagem(i);

				sd.limpar();
				// Recipient rows of the sorting (triagem) type, with volume and quantity written
				// through Funcoes.limpaDecimal.
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("rec_codigo", 2, false, true, Integer.valueOf(rt.getCodigo()));
				sd.adicionaCampo("rtr_volume", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rt.getVolume())));
				sd.adicionaCampo("rtr_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rt.getQtde())));
				sd.adicionaCampo("rtr_interface", 4, true, false, Boolean.valueOf(rt.getInterfaciar()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}


	private void salvaRecipColeta(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountRecipienteColeta() > 0) {
			sd.setTabela("recipcoleta");
			for (int i = 0; i < modelo.getCountRecipienteColeta(); i++) {
				RecipienteColeta rc = modelo.getRecipienteColeta(i);

				sd.limpar();
				// Recipient rows of the collection type, written the same way as the sorting
				// recipients.
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("rec_codigo", 2, false, true, Integer.valueOf(rc.getCodigo()));
				sd.adicionaCampo("rco_volume", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rc.getVolume())));
				sd.adicionaCampo("rco_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rc.getQtde())));
				sd.adicionaCampo("rco_interface", 4, true, false, Boolean.valueOf(rc.getInterfaciar()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	
	private void salvarExamematColetaHospital(Statement st, SalvaDados sd, DadosModelo modelo) throws SQLException, SalvaDadosException {
		// Integrations marked as excluded are skipped, so removing them in the material dialog
		// drops them at the next save.
		if (modelo.getIntegracoesHospitais() != null && !modelo.getIntegracoesHospitais().isEmpty()) {
			for (ExameMatColetaHospitalVO emch : modelo.getIntegracoesHospitais()) {
				if (!emch.isExcluido()) {
					sd.limpar();
					sd.setTabela("examematcoletahospital");
					sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(emch.getExame().getCodigo()));
					sd.adicionaCampo("mco_codigo", 0, false, false, emch.getMatColeta().getCodigo());
					sd.adicionaCampo("emh_sistema", 0, false, false, StringUtil.textoDBEscape(emch.getSistema().getCodigo()));
					sd.adicionaCampo("emh_xmlconfiguracao", 0, false, false, StringUtil.textoDBEscape(emch.getXmlConfiguracao()));
					DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());	
				}	
			}
		}
	}

	
	/**
	 * Sends the exam's description, synonyms, interference, diagnosis and default signature image
	 * to the web copy as name/value pairs, with action "A".
	 */
	private void gravaImagemAssinaturaExame(Statement st, String codigo) throws SQLException, SalvaDadosException {
		String colunas[] = new String[16];
		colunas[0] = "codigoBase";
		colunas[1] = Variaveis.codigoBaseWeb;
		colunas[2] = "codigoExame";
		colunas[3] = codigo;
		colunas[4] = "assinaturaPadraoExame";
		
		if(comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
			ObjetoUsuarioAssinatura usuario = (ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem();
			String imagem64 = "";
			
			if(usuario.getAssinatura() != null){
				try {
					// The ImageIcon is turned back into bytes and Base64 text; a failure leaves an
					// empty image.
					imagem64 = new Base64().encodeAsString(ImagemUtils.imageToByte(usuario.getAssinatura().getImage()));
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame: 2253");
				}
			}
			
			colunas[5] = imagem64;
		}else {
			colunas[5] = "";
		}
		
		colunas[6] = "descricaoExame";
		colunas[7] = txtDescricao.getText();
		colunas[8] = "sinonimoExame";
		colunas[9] = txtSinonimo.getTextDB();
		colunas[10] = "interferenciaExame";
		colunas[11] = txtInterferencia.getText();
		colunas[12] = "diagnosticoExame";
		colunas[13] = txtDiagnostico.getText();
		
		if(Variaveis.exportarWebFilial) {
			DBUtil.insereExportaWeb(st, "exames", "A", ParametrosGerais.getCopiaExame(), colunas);
		}
		DBUtil.gravaAutoCopiaWeb("exames", Variaveis.filialPadrao, ParametrosGerais.getCopiaExame(), st, colunas, 1, "A", true);
	}


  ////////////////////////////////////////////////
  // funções de geração de comando para exportar do exame para web
  private ArrayList geraComandoExportaExame(Statement statement, String codigo, int linha, DadosModelo dados) throws SQLException,
      SalvaDadosException {

    // 26 name/value pairs for one material. The list holds the model row followed by the array so
    // geraComandoExportaExameWEB can read that row's situação.
    ArrayList listaComando = new ArrayList();
    String comando[] = new String[52];
    comando[0] = "codigoBase";comando[1] = Variaveis.codigoBaseWeb;
    comando[2] = "codigoExame";comando[3] = codigo;
    comando[4] = "codigoMaterialExame";comando[5] = String.valueOf(dados.getCodMatCol());
    comando[6] = "descricaoExame";comando[7] = txtDescricao.getText();
    comando[8] = "modoColetaExame";comando[9] = dados.getColeta();
    comando[10] = "sinonimoExame";comando[11] = txtSinonimo.getTextDB();
    comando[12] = "metodoExame";comando[13] = dados.getDescMetodo();
    comando[14] = "ambExame";comando[15] = dados.getCodigoAMB();
    comando[16] = "cbhpmExame";comando[17] = dados.getCodigoCBHPM();
    comando[18] = "prazoExame";comando[19] = dados.getDescPrazo();
    comando[20] = "valorReferenciaExame";comando[21] = StringUtil.tratarEntidadesHTML(dados.getReferencia());
    comando[22] = "interferenciaExame";comando[23] = txtInterferencia.getText();
    comando[24] = "diagnosticoExame";comando[25] = txtDiagnostico.getText();
    comando[26] = "modoPreparoExame";comando[27] = dados.getPreparo();
    comando[28] = "materialExame";comando[29] = dados.getDescMatCol();
    comando[30] = "preparoAmostraExame";comando[31] = dados.getPrepAmostra();
    comando[32] = "amostraInadequadaExame";comando[33] = dados.getInadequada();
    comando[34] = "conservacaoExame";comando[35] = dados.getConservacao();
    comando[36] = "procedimentoExame";comando[37] = dados.getProcedimento();
    // se o exame é proibido ou o material coletado é proibido, marca o exame como proibido
    comando[38] = "bloqueadoExame";comando[39] = (dados.getMaterialProibido() || checkProibido.isSelected())?"S":"N";
    // The exam is blocked on the web when either the material or the exam is forbidden; the web
    // flags go as "true" or "false" text.
    comando[40] = "proibidoPaciente";comando[41] = isProibido(checkWebPaciente);
    comando[42] = "proibidoConvenio";comando[43] = isProibido(checkWebConvenio);
    comando[44] = "proibidoMedico";comando[45] = isProibido(checkWebMedico);
    comando[46] = "proibidoDestino";comando[47] = isProibido(checkWebDestino);
    comando[48] = "proibidoFiscal";comando[49] = isProibido(checkWebFiscal);
    comando[50] = "proibidoResponsavel";comando[51] = isProibido(checkWebResponsavel);
    listaComando.add(linha);
    listaComando.add(comando);
    return listaComando;
  }


  // gera comando na web
  private void geraComandoExportaExameWEB(Statement statement,ArrayList<ArrayList> listaComando) throws SQLException,
      SalvaDadosException {

    for (ArrayList alComando : listaComando) {
      if (!alComando.isEmpty()) {
        // The row picks the action: "A" for an edited row ("2") and "I" for every other situação.
        int linha = Integer.parseInt(alComando.get(0).toString());
        String[] comando = (String[])alComando.get(1);
        // exporta para web se a exportação estiver habilitada
        if (Variaveis.exportarWebFilial) {
          DBUtil.insereExportaWeb(statement,"exames",(modeloMatCol.getValueAt(linha,4).toString().equals("2")?"A":"I"),ParametrosGerais.getCopiaExame(),comando);
        }
        DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,(modeloMatCol.getValueAt(linha,4).toString().equals("2")?"A":"I"),true);
      }
    }
  }


  // se está proibido
  private String isProibido(JCheckBox checkBox) {
    return String.valueOf(checkBox.isSelected());
  }


  // função que salva o material coletado do exame
  private DadosModelo salvaExameMatColeta(Statement statement,SalvaDados salvar,String codigo,
                                   DadosModelo dados, int linha) throws SQLException,
                                   SalvaDadosException {
    // New rows ("1") use operation 0 and all others 2, but only rows "1" and "2" are written;
    // untouched rows ("0") keep their database row.
    salvar.setTabela("examematcoleta");
    salvar.setOperacao(modeloMatCol.getValueAt(linha,4).toString().equals("1")?0:2);
    if (modeloMatCol.getValueAt(linha,4).toString().equals("1") || modeloMatCol.getValueAt(linha,4).toString().equals("2")) {
      salvar.limpar();
      salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
      salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
      salvar.adicionaCampo("mco_codigo",2,false,true,dados.getCodMatCol());
      salvar.adicionaCampo("emc_default",4,true,false,dados.getMaterialPadrao());
      salvar.adicionaCampo("emc_instrcoleta",0,true,false,StringUtil.textoDBEscape(dados.getColeta()));
      salvar.adicionaCampo("emc_preparo",0,true,false,StringUtil.textoDBEscape(dados.getPreparo()));
      salvar.adicionaCampo("emc_prepamostra",0,true,false,StringUtil.textoDBEscape(dados.getPrepAmostra()));
      salvar.adicionaCampo("emc_inadequada",0,true,false,StringUtil.textoDBEscape(dados.getInadequada()));
      salvar.adicionaCampo("emc_referencia",0,true,false,StringUtil.textoDBEscape(dados.getReferencia()));
      salvar.adicionaCampo("emc_procedimento",0,true,false,StringUtil.textoDBEscape(dados.getProcedimento()));
      salvar.adicionaCampo("emc_mensagem",0,true,false,StringUtil.textoDBEscape(dados.getMensagem()));
      salvar.adicionaCampo("emc_instrucaocoleta",0,true,false,StringUtil.textoDBEscape(dados.getInstrucoesColeta()));
      salvar.adicionaCampo("prz_codigo",2,true,false,dados.getCodPrazo());
      salvar.adicionaCampo("met_codigo",2,true,false,dados.getCodMetodo());
      salvar.adicionaCampo("emc_solicitarjejum",4,true,false,dados.getJejum());
      salvar.adicionaCampo("emc_pagina",2,true,false,dados.getPagina());
      salvar.adicionaCampo("emc_ordem",2,true,false,dados.getOrdem());
      salvar.adicionaCampo("emc_pergunta",0,true,false,StringUtil.textoDBEscape(dados.getPerguntas()));
      salvar.adicionaCampo("emc_codigoamb",0,true,false,StringUtil.textoDBEscape(dados.getCodigoAMB()));
      salvar.adicionaCampo("emc_codigocbhpm",0,true,false,StringUtil.textoDBEscape(dados.getCodigoCBHPM()));
      salvar.adicionaCampo("emc_conservacao",0,true,false,StringUtil.textoDBEscape(dados.getConservacao()));
      salvar.adicionaCampo("emc_diasconserva",2,true,false,dados.getDiasConservacao());
      salvar.adicionaCampo("emc_temperaturainicial",0,true,false,StringUtil.textoDBEscape(dados.getTemperaturaConservacaoInicial()));
      salvar.adicionaCampo("emc_temperaturafinal",0,true,false,StringUtil.textoDBEscape(dados.getTemperaturaConservacaoFinal()));
      salvar.adicionaCampo("emc_obrigamedicamento",4,true,false,dados.getObrigaMedicamento());
      salvar.adicionaCampo("emc_obrigadum",4,true,false,dados.getObrigaDUM());
      salvar.adicionaCampo("emc_obrigapeso",4,true,false,dados.getObrigaPeso());
      salvar.adicionaCampo("emc_obrigaaltura",4,true,false,dados.getObrigaAltura());
      salvar.adicionaCampo("emc_obrigavolume",4,true,false,dados.getObrigaVolume());
      salvar.adicionaCampo("emc_obrigatempodiurese",4,true,false,dados.getObrigaTempoDiurese());
      salvar.adicionaCampo("emc_imprimirmapa",4,true,false,dados.getImprimirMapa());
      salvar.adicionaCampo("emc_marcarexterno",4,true,false,dados.getMarcarComoExterno());
      salvar.adicionaCampo("emc_proibido",4,true,false,dados.getMaterialProibido());
      salvar.adicionaCampo("emc_proibidoapoio",4,true,false,dados.isMaterialProibidoApoio());
      salvar.adicionaCampo("emc_custosimples",2,true,false,dados.getCustoSimples());
      if (dados.getCountLabExternos() > 0) {
        // The external lab and XML come from the material's default lab entry; with no labs both
        // are saved as null.
        salvar.adicionaCampo("lae_codigo",2,true,false,dados.getLabExternos(dados.getLabExternoPadrao()).getLaboratorio());
        salvar.adicionaCampo("emc_xmllabexterno",0,true,false,StringUtil.textoDBEscape(dados.getLabExternos(dados.getLabExternoPadrao()).getXmllabexterno()));
      } else {
        salvar.adicionaCampo("lae_codigo",2,true,false,null);
        salvar.adicionaCampo("emc_xmllabexterno",0,true,false,null);
      }
      salvar.adicionaCampo("emc_temposoroteca",2,true,false,dados.getDiasSoroteca());
      salvar.adicionaCampo("emc_tipotemposoroteca",0,true,false,StringUtil.textoDBEscape(dados.getTipoDiasSoroteca()));
      salvar.adicionaCampo("emc_conservarsoroteca",0,true,false,StringUtil.textoDBEscape(dados.getConservarSoroteca()));
      salvar.adicionaCampo("emc_obrigafotopaciente",4,true,false,dados.getObrigaFotoPaciente());
      salvar.adicionaCampo("emc_obrigabiometriapaciente",4,true,false,dados.getObrigaBiometriaPaciente());
      salvar.adicionaCampo("emc_xmlintegrahospital",0,true,false,StringUtil.textoDBEscape(dados.getXmlIntegracaoHospital()));
      salvar.adicionaCampo("emc_quantidadelaminas",2,true,false,dados.getCopiasEtiquetaLamina());
      salvar.adicionaCampo("emc_preparoespecial",4,true,false,dados.isPreparoEspecial());
      salvar.adicionaCampo("emc_materialcongelado",4,true,false,dados.isMaterialCongelado());
      salvar.adicionaCampo("emc_duplaconferencia",4,true,false,dados.isDuplaConferencia());
      salvar.adicionaCampo("emc_exigirprocedencia",4,true,false,dados.isExigirProcedencia());
      salvar.adicionaCampo("emc_obrigaperiodogestacional",4,true,false,dados.isExigirPeriodoGestacional());
      if (adicionarCampoQuantificacao) {
        salvar.adicionaCampo("emc_limitequantificacao",0,true,false,StringUtil.textoDBEscape(dados.getLimiteQuantificacao()));
      }
      DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
    }

    return dados;
  }


  // conta os materiais proibidos para apoio e grava a exclusão de cada um
  private int getQtdeExameProibidoApoio(String codigo,DadosModelo dados) throws Exception {

    // Returns 1 and writes a per-material exclusion record when the material is forbidden for
    // apoio, otherwise 0.
    Statement statement = Conexao.getStatement();
    int qtde=0;

    if (dados.isMaterialProibidoApoio()) {
      qtde++;
      Util.gravaExclusaoExame(statement,codigo,String.valueOf(dados.getCodMatCol()));
    }
    return qtde;
  }


  // salva os setores
  private void salvaExameSetor(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {
    // INSERT is set even when there are no sector rows, so salvar keeps it afterwards.
    salvar.setOperacao(SalvaDados.INSERT);
    if (modeloSetor.getRowCount()>0) {
      salvar.setTabela("examesetor");
      for (int i=0; i<modeloSetor.getRowCount(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("set_codigo",2,false,true,modeloSetor.getValueAt(i,0));
        // indica se é o setor padrão do exame
        salvar.adicionaCampo("ese_default",4,true,false,!Funcoes.textoVazio(modeloSetor.getValueAt(i,5).toString()));
        // The print columns hold Booleans, set when loading, by bOKSetor or by the checkbox
        // editor.
        salvar.adicionaCampo("ese_printmapa",4,true,false,((Boolean)modeloSetor.getValueAt(i,2)).booleanValue());
        salvar.adicionaCampo("ese_printetqcoleta",4,true,false,((Boolean)modeloSetor.getValueAt(i,3)).booleanValue());
        salvar.adicionaCampo("ese_printetqtriagem",4,true,false,((Boolean)modeloSetor.getValueAt(i,4)).booleanValue());
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
      }
    }
  }


  // conta quantos setores da lista estão marcados como padrão
  private int getQtdeDefaulSetor() {

    // Counts rows with any non-empty marker. Example: markers "*", "" and "*" give 2, which makes
    // salvar roll back.
    int quantidadeDefault=0;

    for (int i=0; i<modeloSetor.getRowCount(); i++) {
      if (!Funcoes.textoVazio(modeloSetor.getValueAt(i,5).toString())) {
        quantidadeDefault++;
      }
    }
    return quantidadeDefault;
  }


  // grava os históricos
  private void salvaExameHistorico(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {
    // Uses the INSERT operation left by salvaExameSetor.
    if (modeloHist.getRowCount()>0) {
      salvar.setTabela("examehistorico");
      for (int i=0; i<modeloHist.getRowCount(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("his_codigo",2,false,true,modeloHist.getValueAt(i,0));
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
      }
    }
  }


  // função que apaga os registros auxiliares
  private ArrayList apagaTabelasExameMaterial(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    // Deletes each removed material's examematcoleta row and returns one web delete command per
    // code for apagaTabelasExameMaterialWEB.
    ArrayList listaComando = new ArrayList();
    String[] comando;

    // deleta da examematcoleta
    if (listaExcluidos.size()>0) {
      salvar.setTabela("examematcoleta");
      for (int i=0; i<listaExcluidos.size(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("mco_codigo",2,false,true,listaExcluidos.get(i));
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        // gera comando para apagar na copia web
        comando = new String[6];
        comando[0]="codigoBase";comando[1]=Variaveis.codigoBaseWeb;
        comando[2]="codigoExame";comando[3]=codigo;
        comando[4]="codigoMaterialExame";comando[5]=listaExcluidos.get(i).toString();
        listaComando.add(comando);
      }
    }
    return listaComando;
  }


  // apaga registros auxiliares da web
  private void apagaTabelasExameMaterialWEB(Statement statement,ArrayList<String[]> listaComando) throws SQLException,
      SalvaDadosException {

    // Sends the delete commands built earlier, with action "D".
    for (String[] comando : listaComando) {
      // exporta para web se a exportação estiver habilitada
      if (Variaveis.exportarWebFilial) {
        DBUtil.insereExportaWeb(statement,"exames","D",ParametrosGerais.getCopiaExame(),comando);
      }
      DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,"D",true);
    }
  }


  // remove ligações entre método e modelo
  private void removeLigacaoMetodoModelo(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    // Deletes examelayoutmetodo rows for each layout and method now in the models, before
    // salvaExameLayout writes them again.
    Modelos m;
    MetodoModelo modelo;
    DadosModelo dados;

    // remove ligações entre métodos e modelos
    for (int i=0; i<modeloMatCol.getRowCount(); i++) {
      dados = (DadosModelo)modeloMatCol.getValueAt(i,3);
      for (int ilayout=0; ilayout<dados.getCountModelos(); ilayout++) {
        m = dados.getModelos(ilayout);
        for (int j=0; j<m.getCountMetodoModelo(); j++) {
          modelo = m.getMetodoModelo(j);
          salvar.limpar();
          salvar.setOperacao(SalvaDados.DELETE);
          salvar.setTabela("examelayoutmetodo");
          salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
          salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
          salvar.adicionaCampo("lay_codigo",2,false,true,m.getCodigo());
          salvar.adicionaCampo("met_codigo",2,false,true,modelo.getCodigoMetodo());
          DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        }
      }
    }
  }


  // remove ligação entre exame e o material coletado do hospital
  private void removeLigacaoExameMatColetaHospital(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    // Deletes each integration row listed in the models, including those marked as excluded, which
    // salvarExamematColetaHospital then does not write again.
    DadosModelo dados;
    // só processa os materiais que têm integrações com hospitais
    for (int i=0; i<modeloMatCol.getRowCount(); i++) {
      dados = (DadosModelo)modeloMatCol.getValueAt(i,3);
      if (dados.getIntegracoesHospitais() != null && !dados.getIntegracoesHospitais().isEmpty()) {
        for (ExameMatColetaHospitalVO emch: dados.getIntegracoesHospitais()) {
          salvar.limpar();
          salvar.setOperacao(SalvaDados.DELETE);
          salvar.setTabela("examematcoletahospital");
          salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
          salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
          salvar.adicionaCampo("mco_codigo",0,false,true,emch.getMatColeta().getCodigo());
          salvar.adicionaCampo("emh_sistema",0,false,true,StringUtil.textoDBEscape(emch.getSistema().getCodigo()));
          DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        }
      }
    }
  }


    /**
     * Processes each listed table with the operation and fields salvar holds on entry; in salvar
     * these are DELETE with the fil_codigo and exa_codigo keys, so the exam's rows in these tables
     * are cleared.
     */
    private void salvaTabelasAutoCopia(Statement statement, SalvaDados salvar) throws SQLException, SalvaDadosException{
        // grava nas tabelas auxiliares com auto cópia -----------------------------------------------------
        salvar.setTabela("examehistorico");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("recipcoleta");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("reciptriagem");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("materialexame");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examelayout");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examesprincipios");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examesmatconvenio");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examematintdesmembrar");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematinterface");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematconvenioprazo");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematgrupo");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematcoletaitemplanilha");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examecoletadestino");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematcoletataxa");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("tagsresultadoanterior");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }


    /**
     * Deletes every setor link of the exam; it leaves salvar on DELETE with the two key fields,
     * which salvaTabelasAutoCopia relies on.
     */
    private void removeLigacaoSetor(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examesetor");
        salvar.setOperacao(SalvaDados.DELETE);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }


    /**
     * Deletes every external lab row of the exam, all materials together.
     */
    private void removeLigacaoLabExterno(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabexterno");
        salvar.setOperacao(SalvaDados.DELETE);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }


    /**
     * Deletes split links where this exam is the child; salvaLigacaoDesmPai restores them from the
     * snapshot.
     */
    private void removeLigacaoDesm(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabextdesm");
        salvar.setOperacao(SalvaDados.DELETE);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_kodigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }


    /**
     * Deletes split links where this exam is the parent; the material loop writes them again.
     */
    private void removeLigacaoExaDesm(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabextdesm");
        salvar.setOperacao(SalvaDados.DELETE);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }


    /**
     * Every branch rolls back the transaction. Only the SQL state "IFKNE" wrapped in a
     * PSQLException gets a specific message naming the split exam and the lab; anything else is
     * logged with its stack trace.
     */
    private void trataExcecaoDesmLabExterno(LabExternos m, InterfaceDesmembrar id, Exception ex){
        if(ex.getCause() instanceof PSQLException){
            PSQLException exception = (PSQLException)ex.getCause();
            String erroSql = exception.getSQLState();
            if(erroSql != null && erroSql.equals("IFKNE")){
                try{
                    Conexao.anulaSQL();
                }catch(Exception e){}
                StringBuilder msg = new StringBuilder();
                if(id != null){
                    msg.append("Exame adicionado como desmembrado: [").append(id.getCodigo());
                    msg.append("], deve ser configurado para o laboratório externo: [");
                    msg.append(m.getLaboratorio()).append("] antes de ser associado.");
                }else{
                    msg.append("Exames adicionado como desmembrados possuem erro.");
                }
                Funcoes.mensagem(Laboratorio.getInstancia(), msg.toString(), Funcoes.MENSAGEM_AVISO);
            }else{
                try{
                    Conexao.anulaSQL();
                }catch(Exception e){}
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
        }else{
            try{
                Conexao.anulaSQL();
            }catch(Exception e){}
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }


    private void controlaCampos(){
        // Each panel gets the current status through Funcoes.habilita; the TISS button is set last
        // so it follows only checkServico, whatever was set for panelDados.
        Funcoes.habilita(panelDados, getStatus());
        Funcoes.habilita(panelMaterial, getStatus());
        Funcoes.habilita(panelHistorico, getStatus());
        Funcoes.habilita(jPanel10, getStatus());
        Funcoes.habilita(panelProibidoWeb, getStatus());
        Funcoes.habilita(jPanel5, getStatus());
        Funcoes.habilita(jPanel4, getStatus());
        Funcoes.habilita(panelBotao, getStatus());
        Funcoes.habilita(panelBotaoEsquerdo, getStatus());
        controlaBotaoTiss();
    }


    private void controlaBotaoTiss(){
        // Enabled only while Serviço is ticked.
        buttonTiss.setEnabled(false);
        if(checkServico.isSelected()){
            buttonTiss.setEnabled(true);
        }
    }


    /**
     * Clears every panel and the state kept outside the components: layouts, tag XML, exclusion
     * list, destino lookups, copy flag and TISS enums. It leaves the status alone.
     */
    private void limparCampos(){
        Funcoes.limpa(panelDados);
        Funcoes.limpa(panelMaterial);
        Funcoes.limpa(panelHistorico);
        Funcoes.limpa(jPanel10);
        Funcoes.limpa(panelProibidoWeb);
        Funcoes.limpa(jPanel5);
        Funcoes.limpa(jPanel4);
        Funcoes.limpa(panelBotao);
        Funcoes.limpa(panelDestinoPadrao);
        xmlTagsResultado = null;
        
        autorizacao = "";
        notificacaoCabecalho="";
        notificacaoCorpo="";

        jTabbedPane1.setSelectedIndex(0);
        jTabbedPane2.setSelectedIndex(0);
        ocultaCopiarDe();

        listaExcluidos.clear();

        // Ends any in-place cell editing in the setor table.
        tableSetor.setEditingRow(-1);
        tableSetor.setEditingRow(-1);

        comboSexo.setSelectedIndex(0);
        comboIdadeMax.setSelectedIndex(0);
        comboIdadeMin.setSelectedIndex(0);
        comboTipoBPA.setSelectedIndex(0);

        coletaAux = null;
        destinoAux = null;
        isEditandoDestinoPadrao = false;
        labelDescColeta.setText("");
        labelDescDestino.setText("");
        isEditandoDestinoPadrao = false;
        tableDestinoPadrao.setRowSelectionAllowed(true);
        copiaMaterial = false;
        
        enumDespesaExame = null;
        enumMedidaExame = null;
    }


    /**
     * Checks run in order and the first failure returns false with focus on its field. In new-exam
     * mode the code must match [\w]*, so "AB_1" passes and "AB-1" fails, and it must not exist
     * yet, compared case-insensitively.
     */
    public boolean validaCampos(){
        if(getStatus()==2){
            if(!txtCodigo.getText().matches("[\\w]*")){
                Funcoes.mensagem(this,"Caracteres inválidos no código do exame",Funcoes.MENSAGEM_ERRO);
                return false;
            }   
            Statement st = Conexao.getStatement();
            try{
                StringBuilder buf = new StringBuilder();
                buf.append("select exa_codigo from exames where fil_codigo=");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and upper(exa_codigo)=upper(").append(txtCodigo.getTextDBEscape().trim()).append(") ");
                ResultSet rs = null;
                try{
                    rs = Conexao.executeQuery(st,buf.toString());
                    if(rs!=null&&!DBUtil.resultIsEmpty(rs)){
                        Funcoes.mensagem(this,"Exame já cadastrado",Funcoes.MENSAGEM_ERRO);
                        txtCodigo.grabFocus();
                        return false;
                    }
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
            }catch(SQLException sqlex){
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            }finally{                
               Conexao.fecharStatement(st);
            }
        }
        
        // An empty code passes the pattern above and is caught here.
        if(txtCodigo.getText().trim().length()==0){
                Funcoes.mensagem(this,"Campo código não informado",Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
        }else if(txtDescricao.getText().trim().length()==0){
                Funcoes.mensagem(this,"Campo descrição não informado",Funcoes.MENSAGEM_ERRO);
                txtDescricao.selectAll();
                txtDescricao.grabFocus();
                return false;
        }else if(!Funcoes.textoVazio(txtIdadeMin.getText())&&!Funcoes.textoVazio(txtIdadeMax.getText())&&
            !Funcoes.checkIntervaloIdade(Integer.parseInt(txtIdadeMin.getText()), Integer.parseInt(txtIdadeMax.getText()), 
                                         (String)comboIdadeMin.getSelectedItem(), (String)comboIdadeMax.getSelectedItem())){
                Funcoes.mensagem(this,"Intervalo de idade incorreto", Funcoes.MENSAGEM_ERRO);
                txtIdadeMin.selectAll();
                txtIdadeMin.grabFocus();
                return false;
        }else if(modeloSetor.getRowCount()==0){
            Funcoes.mensagem(this,"Setor não informado",Funcoes.MENSAGEM_ERRO);
            txtCodSetor.selectAll();
            txtCodSetor.grabFocus();
            return false;
        }else if(modeloMatCol.getRowCount()==0){
            Funcoes.mensagem(this,"Nenhum material foi adicionado ao exame",Funcoes.MENSAGEM_ERRO);
            jTabbedPane1.setSelectedIndex(1);
            ScreenUtil.requisitarFoco(jTabbedPane1);
            return false;
        }else if(checkServico.isSelected() && (Funcoes.objectIsNull(enumDespesaExame) || 
                                               Funcoes.objectIsNull(enumMedidaExame) || 
                                               Funcoes.textoVazio(enumDespesaExame.getCodigo()) || 
                                               Funcoes.textoVazio(enumMedidaExame.getCodigo()))){
            // A service exam needs both TISS enums with non-empty codes.
            jTabbedPane1.setSelectedIndex(0);
            Funcoes.mensagem(this,"Para o exame ser considerado como SERVIÇO, é necessário configurar os dados para comunicação TISS",Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(buttonTiss);
            return false;
        }else{
            return true;
        }
    }


    /**
     * Fills the setor code from the search; its description is read when the field loses focus.
     */
    private void buscaSetor(){
        Hashtable resultado = Pesquisas.setor(getTopLevelAncestor(),true);
        if(resultado!=null){
            txtCodSetor.setText(resultado.get("set_codigo").toString());
        }
        txtCodSetor.requestFocus();
    }


    /**
     * Fills the history code from the search; its description is read when the field loses focus.
     */
    private void buscaHistorico(){
        Hashtable resultado = Pesquisas.historico(getTopLevelAncestor(),true);
        if(resultado!=null){
            txtCodHist.setText(resultado.get("his_codigo").toString());
        }
        txtCodHist.requestFocus();
    }


    /**
     * F2 opens the search that matches the focused field: setor, history or synonyms.
     */
    public void pressioneiF2(){
        if(txtCodSetor.hasFocus()){
            buscaSetor();
        }else if(txtCodHist.hasFocus()){
            buscaHistorico();
        }else if(txtSinonimo.hasFocus()){
            adicionaSinonimo();
        }
    }


    /**
     * Base access code of this form, also used by defineAcessos.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("0101901100");
    }


    /**
     * Edits the synonyms in a dialog and writes back whatever text the dialog returns.
     */
    private void adicionaSinonimo(){
        Sinonimos s = null;
        if(getTopLevelAncestor() instanceof JFrame){
            s = new Sinonimos((JFrame)getTopLevelAncestor(),"Sinônimos");
        }else{
            s = new Sinonimos((JDialog)getTopLevelAncestor(),"Sinônimos");
        }
        s.setSinonimos(txtSinonimo.getText());
        s.setVisible(true);
        txtSinonimo.setText(s.getSinominos());
    }


    /**
     * The tag dialog starts from the current XML; its result replaces the XML and the label.
     */
    private void configuraTagsResultado(){
        JanelaTagsResultado janela = null;
        if(getTopLevelAncestor() instanceof JFrame){
            janela = new JanelaTagsResultado((JFrame)getTopLevelAncestor());
        }else{
            janela = new JanelaTagsResultado((JDialog)getTopLevelAncestor());
        }
        janela.setXMLTagsResultado(xmlTagsResultado);
        janela.setVisible(true);
        xmlTagsResultado = janela.getXMLTagsResultado();
        atualizaLabelTagsResultado(xmlTagsResultado);
    }


    /**
     * Lists the names of tags not marked as excluded, separated by ";". Example: A (kept), B
     * (excluded), C (kept) gives "A;C".
     */
    private void atualizaLabelTagsResultado(String xml){
        if(Funcoes.textoVazio(xml)){
            textTagsResultado.clear();
        }else{
            String tag = null;
            String nome = null;
            String listaTags = StringUtil.getValor(xml, "LISTA_TAGS_RESULTADO");
            String[] tags = StringUtil.getValores(listaTags, "TAG_RESULTADO");
            boolean isExcluida = false;
            String texto= "";
            for(String tag1 : tags){
                tag = tag1;
                nome = StringUtil.getValor(tag, "NOME");
                isExcluida = Boolean.parseBoolean(StringUtil.getValor(tag, "EXCLUIDA"));
                if(!isExcluida){
                    if(!Funcoes.textoVazio(texto)){
                        texto += ";";
                    }
                    texto += nome;                    
                }
            }
            textTagsResultado.setText(texto);
        }
    }


    /**
     * Remover and Alterar are enabled only while a material row is selected.
     */
    private void habilitaBotaoLayout(){
       buttonRemover.setEnabled(tableMatCol.getSelectedRow()>-1);
       buttonAlterar.setEnabled(buttonRemover.isEnabled());
    }

    
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonCopiarHistorico) {
            copiarHistorico();
        }
    }

    
    /**
     * Adds the histories of another exam to the tab, skipping codes already there; existing rows
     * are kept.
     */
    private void copiarHistorico(){
       Hashtable resultado = Pesquisas.exameAMBSetor(getTopLevelAncestor(), false, false);
       if(resultado != null) {
           String codigo = resultado.get("exa_codigo").toString();
           Statement st = Conexao.getStatement();
        try{
            StringBuilder buf = new StringBuilder();
            buf.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
            buf.append("left join historicos b on a.fil_codigo = b.fil_codigo and a.his_codigo=b.his_codigo ");
            // The code goes into an E'...' string literal escaped by escapaLiteral, not through
            // textoDBEscape.
            buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and upper(a.exa_codigo)=upper(E'").append(escapaLiteral(codigo)).append("') order by a.his_codigo");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            while (rs.next()) {
                if(modeloHist.localizar(0, rs.getString("his_codigo")) < 0) {
                   modeloHist.addLine(new String[]{rs.getString("his_codigo"), rs.getString("his_mnemonico"), rs.getString("his_descricao")});
                }
            }
        }catch(SQLException ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame (2459)");
        }finally{
            Conexao.fecharStatement(st);
        }
       }
    }


    /**
     * Doubles backslashes and single quotes so the value is safe inside an E'...' literal, where a
     * backslash is an escape. Example: O'B\x becomes O''B\\x.
     */
    private static String escapaLiteral(String valor){
        return valor.replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * Code of the last exam passed to salvar, including a save that was rolled back.
     */
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }


    /**
     * Name of the column that getRetornoParaPesquisa's value belongs to.
     */
    public String getCampoRetornoParaPesquisa() {
        return "exa_codigo";
    }
}
