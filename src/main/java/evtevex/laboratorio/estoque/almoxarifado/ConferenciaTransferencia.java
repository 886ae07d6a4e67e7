/*
 * Swing screen that reconciles a stock transfer between storage cells. The user imports either an
 * unreconciled transfer or an unreconciled requisition, reviews its cells and materials read-only,
 * then confirms. Both imports go through a search service, load a TransfEstoqueBean into
 * transferenciaAux and fill the header and the material grid; confirmar hands that bean to
 * TransfEstoqueService.conciliaTransferencia. Two pieces of shared state drive the buttons in
 * controlaCampos: status (1 idle, 3 a conference in progress) and whether transferenciaAux is
 * loaded. Every fill starts with novo, which clears the screen, stamps the current user and time
 * and moves to status 3.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class ConferenciaTransferencia extends FrmPadrao implements ActionListener {
  
  // Variáveis de componentes
  private JButton buttonCancelar, buttonFechar, buttonImportarTransferencia, buttonImportarRequisicao, buttonConfirmar;
  private JScrollPane scrollMaterial;
  private JLabel labelDescDestino, labelDescOrigem, labelDestino, labelOrigem, labelVlrData, labelVlrUsuario, labelUsuario, labelData;
  private JPanel panelBotoes, panelCentro, panelMaterial;
  private JTable tabelaMaterial;
  private TTextField textCodigoDestino, textCodigoOrigem;
  private ModeloGridTable modeloMaterial;
  
  // Outras variáveis
  private int status;
  /**
   * Transfer currently shown; null means nothing is loaded, which enables the import buttons and
   * disables Conferir in controlaCampos. limparCampos resets it to null, so it must be assigned
   * after novo runs.
   */
  private TransfEstoqueBean transferenciaAux;
  /**
   * Timestamp and user of the current conference, set together in novo and cleared in
   * limparCampos; here they only feed the header labels.
   */
  private Date dataAux;
  private UsuarioVO usuarioAux;
  
  /**
   * Column indexes of the material grid rows built by the preencher methods.
   */
  private static final int
      COLUNA_CODIGO       = 0,
      COLUNA_DESCRICAO    = 1,
      COLUNA_QUANTIDADE   = 2,
      COLUNA_LANCAMENTO   = 3;
  
  /**
   * The value labels and the table model are created before montaTela because it sets borders on
   * those labels and builds the JTable on the model. controlaCampos runs last because it needs the
   * buttons montaTela creates. Starting in status 1 with nothing loaded leaves only Fechar and the
   * two import buttons enabled.
   */
  public ConferenciaTransferencia() {
    super();
    labelVlrData = new JLabel();
    labelVlrUsuario = new JLabel();
    labelUsuario = new JLabel("Usuário:");
    labelData = new JLabel("Data:");
    modeloMaterial = new ModeloGridTable(new String[]{"Código","Material","Quantidade"});
    status = 1;
    transferenciaAux = null;
    dataAux = null;
    usuarioAux = null;
    montaTela();
    controlaCampos();
  }
  
  /**
   * Método para montar a tela.
   */
  private void montaTela() {
    this.setLayout(new BorderLayout());
    // Frames the date and user value labels with an empty-titled border.
    ScreenUtil.setBorda(new Component[]{labelVlrData, labelVlrUsuario}, new TitledBorder(""));
    panelCentro = new JPanel();
    labelOrigem = new JLabel();
    labelDestino = new JLabel();
    panelMaterial = new JPanel();
    tabelaMaterial = new JTable(modeloMaterial);
    scrollMaterial = new JScrollPane(tabelaMaterial);
    textCodigoOrigem = new TTextField(5,TTextField.INTEIRO);
    textCodigoDestino = new TTextField(5,TTextField.INTEIRO);
    labelDescOrigem = new JLabel();
    labelDescDestino = new JLabel();
    panelBotoes = new JPanel();
    // Each button gets this screen as its listener, so its clicks arrive in actionPerformed.
    buttonCancelar             = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    buttonFechar               = ComponenteFactory.novoJButton("Fechar", 'F', this);
    buttonImportarTransferencia   = ComponenteFactory.novoJButton("Importar Transferência", 'T', this);
    buttonImportarRequisicao      = ComponenteFactory.novoJButton("Importar Requisição", 'R', this);
    buttonConfirmar            = ComponenteFactory.novoJButton("Conferir Transferência", 'f', this);

    setLayout(new BorderLayout());
    add(panelCentro, BorderLayout.CENTER);
    Funcoes.criaBarraDescricao(this, "Conferência de Transferência",
                                     "Confirma a Transferência de materiais entre células de estoque",
                                     "estoque/conferencia_transferencia.jpg");

    panelCentro.setLayout(new GridBagLayout());
    Funcoes.montaEnter(panelCentro);

    panelCentro.setBorder(ScreenUtil.criarBordaVazia());

    labelVlrUsuario.setMinimumSize(new Dimension(90,20));
    labelVlrUsuario.setMaximumSize(new Dimension(90,20));
    labelVlrUsuario.setPreferredSize(new Dimension(90,20));
    
    labelVlrData.setMinimumSize(new Dimension(150,20));
    labelVlrData.setMaximumSize(new Dimension(150,20));
    labelVlrData.setPreferredSize(new Dimension(150,20));
    
    // Sets the grid column widths: 70 for the code and 150 for the quantity.
    modeloMaterial.setColumnSize(new int[]{70,0,150},tabelaMaterial);
    
    // Header row of panelCentro: Data, its value, Usuário, its value, then an empty label with
    // weightx 1.0 that takes the leftover width and keeps the four to the left.
    JPanel panelCabecalho = new JPanel( new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    panelCabecalho.add(labelData, gridBagConstraints);
    gridBagConstraints.gridx++;
    gridBagConstraints.insets = new Insets(1, 0, 0, 20);
    panelCabecalho.add(labelVlrData, gridBagConstraints);
    gridBagConstraints.gridx++;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    panelCabecalho.add(labelUsuario, gridBagConstraints);
    gridBagConstraints.gridx++;
    panelCabecalho.add(labelVlrUsuario, gridBagConstraints);
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    panelCabecalho.add(new JLabel(), gridBagConstraints);
    // Fresh constraints with gridx and gridy left RELATIVE; as the first component added to
    // panelCentro, the header lands in row 0 and spans four columns.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 10, 0);
    gridBagConstraints.gridwidth = 4;
    
    panelCentro.add(panelCabecalho, gridBagConstraints);
    
    // Rows 1 and 2 of panelCentro hold origin and destination: label at column 0, code field at
    // column 1, description at column 3.
    labelOrigem.setText("Célula Origem:");
    labelOrigem.setDisplayedMnemonic('O');
    labelOrigem.setLabelFor(textCodigoOrigem);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    panelCentro.add(labelOrigem, gridBagConstraints);

    labelDestino.setText("Célula Destino:");
    labelDestino.setDisplayedMnemonic('D');
    labelDestino.setLabelFor(textCodigoDestino);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panelCentro.add(labelDestino, gridBagConstraints);

    panelMaterial.setBorder(BorderFactory.createTitledBorder("Materiais"));
    panelMaterial.setLayout(new GridBagLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    panelMaterial.add(scrollMaterial, gridBagConstraints);

    // panelMaterial sits in row 3 and takes all extra vertical and horizontal space (weights 1.0,
    // fill BOTH), so the grid grows with the window.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    panelCentro.add(panelMaterial, gridBagConstraints);

    textCodigoOrigem.setMinimumSize(new Dimension(70,20));
    textCodigoOrigem.setPreferredSize(new Dimension(70,20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    panelCentro.add(textCodigoOrigem, gridBagConstraints);

    textCodigoDestino.setMinimumSize(new Dimension(70,20));
    textCodigoDestino.setPreferredSize(new Dimension(70,20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panelCentro.add(textCodigoDestino, gridBagConstraints);

    // Description labels stretch horizontally (weightx 1.0) to use the remaining width of their
    // row.
    labelDescOrigem.setBorder(BorderFactory.createTitledBorder(""));
    labelDescOrigem.setMinimumSize(new Dimension(56,20));
    labelDescOrigem.setPreferredSize(new Dimension(56,20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    panelCentro.add(labelDescOrigem, gridBagConstraints);

    labelDescDestino.setBorder(BorderFactory.createTitledBorder(""));
    labelDescDestino.setMinimumSize(new Dimension(56,20));
    labelDescDestino.setPreferredSize(new Dimension(56,20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    panelCentro.add(labelDescDestino, gridBagConstraints);

    // Right-aligned button bar, placed in panelBotoes and then in row 4 of panelCentro below the
    // grid.
    JPanel panelBotoesBasicos = new JPanel( new FlowLayout(FlowLayout.RIGHT));

    panelBotoesBasicos.add(buttonImportarTransferencia);
    panelBotoesBasicos.add(buttonImportarRequisicao);    
    panelBotoesBasicos.add(buttonConfirmar);
    panelBotoesBasicos.add(buttonCancelar);
    panelBotoesBasicos.add(buttonFechar);    

    panelBotoes.setLayout(new GridBagLayout());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    panelBotoes.add(panelBotoesBasicos, gridBagConstraints);
        
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    panelCentro.add(panelBotoes, gridBagConstraints);
  }

  /**
   * Returns the fixed access module code, parsed from its string form; it is static, so no
   * instance is needed.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("1200300900");
  }
  
  /**
   * Método que executa quando o usuário clicar em um botão.
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatches on the source's identity; a source that is none of the five buttons is ignored.
    if (e.getSource() == buttonCancelar) cancelar();
    else if (e.getSource() == buttonFechar) fechar();
    else if (e.getSource() == buttonImportarTransferencia) importarTransferencia();
    else if (e.getSource() == buttonImportarRequisicao) importarRequisicao();
    else if (e.getSource() == buttonConfirmar) confirmar();
  }
  
  /**
   * Preenche a conferência de transferencia a partir de uma requisição de estoque.
   * 
   * @param requisicao
   */
  private void preencherDadosRequisicao(RequisicaoEstoqueBean requisicao) {
    // novo clears the screen and stamps user and time before anything is fetched. A failed fetch
    // therefore leaves status at 3 with Cancelar enabled.
    this.novo();

    try {
      // The transfer is looked up with the default branch and the requisition's code. Its cells
      // fill the header, but the grid rows below come from the requisition's own materials.
      transferenciaAux = new RequisicaoEstoqueService().getTransfEstoqueRequisicao( Variaveis.filialPadrao, requisicao.getCodigo().toString());
    } catch (ThreadDaoException ex) {
      Funcoes.mensagem( this, "Não foi possível carregar os dados da Transferência de Estoque.", JOptionPane.WARNING_MESSAGE);
      limparCampos();
      return;
    }
    
    //-- Preenchendo os campos do cabeçalho --
    //tabela mestre
    if (transferenciaAux.getCelulaDestino() != null) {
      if (!transferenciaAux.getCelulaDestino().getInativa()) {
        textCodigoDestino.setText( transferenciaAux.getCelulaDestino().getCodigo().toString());
        labelDescDestino.setText(transferenciaAux.getCelulaDestino().getDescricao());
      }
    }
    
    if (transferenciaAux.getCelulaOrigem() != null) {
      if (!transferenciaAux.getCelulaOrigem().getInativa()) {
        textCodigoOrigem.setText( transferenciaAux.getCelulaOrigem().getCodigo().toString());
        labelDescOrigem.setText(transferenciaAux.getCelulaOrigem().getDescricao());
      }
    }
    
    //--- Preenchendo os campos da tabela detalhe Materiais --
    ArrayList<RequisicaoEstoqueMaterialBean> materiais = requisicao.getMateriais();
    // Each material becomes one row: code, description, quantity as formatted text, and a null
    // fourth value.
    for (int i = 0; i < materiais.size(); i++) {
      RequisicaoEstoqueMaterialBean material = materiais.get(i);
      modeloMaterial.addLine( new Object[] {material.getMaterial().getCodigo(),
                                            material.getMaterial().getDescricao(),
                                            Funcoes.formataDecimal( material.getQuantidade().doubleValue() ),
                                            null});
    }
    // Re-run now that transferenciaAux is set, which disables both imports and enables Conferir.
    this.controlaCampos();
  }
  
  /**
   * Preenche a conferência de transferencia a partir de uma transferência de estoque.
   * 
   * @param transferencia
   */
  private void preencherDadosTransferenciaEstoque( TransfEstoqueBean transferencia) {
    // novo must run before the assignment below, because it calls limparCampos, which sets
    // transferenciaAux to null.
    this.novo();

    // Keeps the caller's bean itself; confirmar later passes this same object to
    // conciliaTransferencia.
    transferenciaAux = transferencia;
    
    //-- Preenchendo os campos do cabeçalho --
    //tabela mestre
    if (transferenciaAux.getCelulaDestino() != null) {
      if (!transferenciaAux.getCelulaDestino().getInativa()) {
        textCodigoDestino.setText( transferenciaAux.getCelulaDestino().getCodigo().toString());
        labelDescDestino.setText(transferenciaAux.getCelulaDestino().getDescricao());
      }
    }
    
    if (transferenciaAux.getCelulaOrigem() != null) {
      if (!transferenciaAux.getCelulaOrigem().getInativa()) {
        textCodigoOrigem.setText( transferenciaAux.getCelulaOrigem().getCodigo().toString());
        labelDescOrigem.setText(transferenciaAux.getCelulaOrigem().getDescricao());
      }
    }
    
    //--- Preenchendo os campos da tabela detalhe Materiais --
    ArrayList<TransfEstoqueMaterialBean> materiais = transferencia.getMateriais();
    // Rows come from the transfer's own materials, one per item, in list order.
    for (int i = 0; i < materiais.size(); i++) {
      TransfEstoqueMaterialBean material = materiais.get(i);
      modeloMaterial.addLine( new Object[] {material.getMaterial().getCodigo(),
                                            material.getMaterial().getDescricao(),
                                            Funcoes.formataDecimal( material.getQuantidade().doubleValue() ),
                                            null});
    }
    this.controlaCampos();
  }

  /**
   * Limpa os campos.
   */
  private void limparCampos(){
    // Resets every displayed value and the three control fields, but not status; callers set
    // status themselves.
    textCodigoDestino.clear();
    textCodigoOrigem.clear();
    modeloMaterial.clear();

    // Limpando labels:
    labelDescDestino.setText("");
    labelDescOrigem.setText( "");
    labelVlrData.setText("");
    labelVlrUsuario.setText("");
    
    // Limpando vari\u00E1veis de controle:
    transferenciaAux = null;
    dataAux = null;
    usuarioAux = null;
  }
  
  /**
   * Atualiza o status com o valor especificado e chama o controlaCampos().
   */
  private void setStatus(int status){
    this.status = status;
    controlaCampos();
  }
  
  /**
   * Faz o controle da habilita\u00E7\u00E3o dos campos e bot\u00F5es baseados no status atual.
   */
  private void controlaCampos(){
    // Status 1 enables only Fechar and status 3 only Cancelar; any other value disables both.
    buttonFechar.setEnabled( status == 1);
    buttonCancelar.setEnabled( status == 3);
    // -- Tabela mestre --  
    textCodigoDestino.setEnabled( false);
    textCodigoOrigem.setEnabled( false);

    // Loading happens once per conference: while a transfer is shown the imports stay locked,
    // until Cancelar or a successful Conferir clears it.
    if( transferenciaAux != null) {
      buttonImportarRequisicao.setEnabled(false);
      buttonImportarTransferencia.setEnabled(false);
      buttonConfirmar.setEnabled(true);
    } else {
      buttonImportarRequisicao.setEnabled(true);
      buttonImportarTransferencia.setEnabled(true);
      buttonConfirmar.setEnabled(false);
    }
  }
  
  /**
   * Método que executa o cancelamento do usuário.
   */
  private void cancelar() {
    // Only an OK answer discards the conference and returns to status 1; any other answer leaves
    // the screen unchanged.
    if (Funcoes.mensagem(this,
                         "As informações adicionadas serão perdidas.",
                         Funcoes.MENSAGEM_PERGUNTA) == javax.swing.JOptionPane.OK_OPTION){
      limparCampos();
      setStatus(1);
    }
  }
  
  /**
   * Método para iniciar uma nova conferencia de transferência.
   */
  private void novo() {
    limparCampos();
    setStatus(3);
    
    // The user object carries only the login code taken from Variaveis.login.
    UsuarioVO usuario = new UsuarioVO();    
    usuario.setCodigo( Variaveis.login);
    
    usuarioAux = usuario;
    dataAux = new Date();
    labelVlrUsuario.setText(usuarioAux.getCodigo());
    // Shows the date followed by the time, both taken from the same Date instance.
    labelVlrData.setText(Funcoes.formataData(dataAux) + " " + Funcoes.formataHora(dataAux, true));
    
    ScreenUtil.requisitarFoco(textCodigoOrigem);
  }
  
  /**
   * Método para fechar a tela.
   */
  private void fechar() {
    // Hides the screen without clearing it; the fields and transferenciaAux keep their values.
    setVisible( false);
  }
    
  /**
   * Pesquisa uma transferência de estoque não conciliada e carrega seus dados na tela.
   */
  private void importarTransferencia(){
    // The search returns the chosen row as a Hashtable; a null result ends the method without
    // changes.
    Hashtable transf = new TransfEstoqueService().pesquisaTransfEstoqueNaoConciliadaVO( Laboratorio.getInstancia(), false);
    
    if (transf != null) {
      // The tra_codigo entry is read as an Integer, and its string form is the code passed to get.
      Integer codigo = (Integer) transf.get("tra_codigo");
      
      TransfEstoqueBean bean = null;
      
      // Any exception while loading shows a warning and returns, leaving the screen as it was.
      try {
        bean = (TransfEstoqueBean) new TransfEstoqueService().get( Variaveis.filialPadrao, codigo.toString(), false);
      } catch (Exception ex) {
        Funcoes.mensagem( this, "Não foi possível carregar os dados da Transferência de Estoque.", JOptionPane.WARNING_MESSAGE);
        return;
      }
      
      if (bean != null) {
        preencherDadosTransferenciaEstoque( bean);
      }
      
      // Moves focus to the grid and selects row 0 (interval 0 to 0); this also runs when get
      // returned null.
      ScreenUtil.requisitarFoco( tabelaMaterial);
      tabelaMaterial.getSelectionModel().setSelectionInterval( 0, 0);
    }
  }
  
  /**
   * Pesquisa uma requisição de estoque não conciliada e carrega a transferência associada a ela.
   */
  private void importarRequisicao(){
    // Same flow as importarTransferencia, but keyed by ree_codigo. Errors are reported through
    // ErrorLogger together with the exception message and stack trace.
    Hashtable req = new RequisicaoEstoqueService().pesquisaRequisicaoEstoqueNaoConciliadaVO( Laboratorio.getInstancia());
    
    if (req != null) {
      Integer codigo = (Integer) req.get("ree_codigo");
      
      RequisicaoEstoqueBean bean = null;
      
      try {
        bean = (RequisicaoEstoqueBean) new RequisicaoEstoqueService().get( Variaveis.filialPadrao, codigo.toString());
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da Requisição de Estoque.\n" + ex.getMessage(), ex.getStackTrace() );
        return;
      }
      
      try {
        if (bean != null) {
          // The transfer is looked up with the requisition's own branch code rather than
          // Variaveis.filialPadrao. It is then filled through the same path as a direct transfer
          // import, so the grid shows the transfer's materials.
          TransfEstoqueBean transferencia = new RequisicaoEstoqueService().getTransfEstoqueRequisicao( bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
          preencherDadosTransferenciaEstoque( transferencia);        
        }
      } catch (ThreadDaoException ex) {
        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da Transferência associada à Requisição de Estoque.\n" + ex.getMessage(), ex.getStackTrace() );
        return;
      }
      
      ScreenUtil.requisitarFoco( tabelaMaterial);
      tabelaMaterial.getSelectionModel().setSelectionInterval( 0, 0);
    }
  }
  
  /**
   * Concilia a transferência carregada e grava a operação.
   */
  private void confirmar(){
    try {
      // conciliaTransferencia followed by Conexao.arquivaSQL form the success path; an exception
      // from either one lands in the catch, which calls Conexao.anulaSQL.
      new TransfEstoqueService().conciliaTransferencia(transferenciaAux);
      
      Conexao.arquivaSQL();
      
      // Only after both calls succeed is the screen cleared and returned to status 1.
      this.limparCampos();
      this.setStatus( 1);
      this.controlaCampos();
    } catch ( Exception ex ) {
      try {
        // A SQLException from anulaSQL is swallowed, so the message shown is the one from the
        // original error.
        Conexao.anulaSQL();
      } catch ( SQLException ex1 ) {
        ;
      }
      
      ErrorLogger.mostraMensagem(this, "Não foi possível confirmar a Transferência de Estoque. " + ex.getMessage(), ex.getStackTrace() );
    }    
  }
}
