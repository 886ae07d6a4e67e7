/*
 * A read-only screen that loads one nota fiscal and lets the user cancel or reverse it. novo()
 * clears the form, asks the service to pick a note, and stores it in notaFiscalBean. It then fills
 * the header, services, parcels, requisition block and tax breakdown, and calls controlaCampos().
 * controlaCampos() disables every data field and, through controlaBotoes(), enables either the
 * cancel or the reverse button from the note's RPS number and situação. Both actions pass the
 * stored note to cancelarEstornaNF with a different flag, then reset the form through cancelar().
 * A null notaFiscalBean is the idle state, in which only Novo and Fechar stay enabled.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Tipos;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.financeiro.faturamento.EstornoCancelamentoNotaFiscalEmpresaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Reuses the standard buttons of FrmCadPadrao. Novo searches for a note, Editar is relabelled as
 * the cancel action, Salvar as the reverse action, and Excluir is hidden.
 */
public class EstornoCancelamentoNotaFiscalEmpresa extends FrmCadPadrao {
  
  /**
   * Access code parsed from its digit string and exposed to callers through getModuloAcesso().
   */
  public static final Long ACESSO_ACESSAR = Long.parseLong("0600201500");
  
  /**
   * Single service instance used to search for the note, load its requisition and multiguia text,
   * and run the cancel or reverse operation.
   */
  private final EstornoCancelamentoNotaFiscalEmpresaService service; 
  /**
   * The note on screen, or null when nothing is loaded. controlaBotoes() and the composition
   * button's listener both read this field, so it must be cleared before controlaCampos() runs in
   * cancelar().
   */
  private NotaFiscalBean    notaFiscalBean            = null;
  private ModeloGridTable   modeloServicos            = new ModeloGridTable(new String[] { "Cód.", "Serviço", "Valor" });
  private JTable            tableServicos             = new JTable(modeloServicos);
  private ModeloGridTable   modeloParcelas            = new ModeloGridTable(new String[] { "Parc.", "Vencto.", "Subtotal", "Total", "Obs." });
  private JTable            tableParcelas             = new JTable(modeloParcelas);
  private JTextArea         textObservacao            = new JTextArea();
  private JScrollPane       scrObservacao             = new JScrollPane(textObservacao);
  private TTextField        textNota                  = new TTextField(15, TTextField.INTEIRO);
  private TTextField        textRPS                   = new TTextField(8, TTextField.INTEIRO);
  private TTextField        textCodCad                = new TTextField(8, TTextField.INTEIRO);
  private TTextField        textCadastro              = new TTextField(150, TTextField.TEXTO);
  private TTextField        textEmissao               = new TTextField(10, TTextField.DATA);
  private TTextField        textUsuario               = new TTextField(80, TTextField.TEXTO);
  private TTextField        textCodSerie              = new TTextField(2, TTextField.TEXTO);
  private TTextField        textDescSerie             = new TTextField(80, TTextField.TEXTO);
  private TTextField        textValor                 = new TTextField(18, TTextField.DECIMAL, 2);
  private TTextField        textImpostos              = new TTextField(18, TTextField.DECIMAL, 2);
  private TTextField        textTotal                 = new TTextField(18, TTextField.DECIMAL, 2);
  private TTextField        textCodFormaPgto          = new TTextField(5, TTextField.INTEIRO);
  private TTextField        textDescFormaPgto         = new TTextField(40, TTextField.TEXTO);
  private TTextField        textEmpresa               = new TTextField();
  private TTextField        textRequisicao            = new TTextField();
  private TTextField        textData                  = new TTextField();
  private TTextField        textColetador             = new TTextField();
  private JLabel            labelTipoCadastro         = new JLabel("");
  private JLabel            labelSituacaoNotaImpressa = new JLabel("");
  private JLabel            labelRPS                  = new JLabel("RPS:");
  private JLabel            labelNota                 = new JLabel("Número:");
  private JLabel            labelTipoCadastroRotulo   = new JLabel("Tipo Cadastro:");
  private JLabel            labelCodCad               = new JLabel("Cód. Cad.:");
  private JLabel            labelCadastro             = new JLabel("Cadastro:");
  private JLabel            labelEmissao              = new JLabel("Emissão:");
  private JLabel            labelUsuario              = new JLabel("Usuário:");
  private JLabel            labelSerie                = new JLabel("Série:");
  private JLabel            labelFormaPgto            = new JLabel("Forma Pagto.:");
  private JLabel            labelValor                = new JLabel("Subtotal:");
  private JLabel            labelImpostos             = new JLabel("(-) Imp.:");
  private JLabel            labelTotal                = new JLabel("Total:");
  private JLabel            labelObservacao           = new JLabel("Observação");
  private JLabel            labelRequisicao           = new JLabel("Requisição:");
  private JLabel            labelData                 = new JLabel("Data:");
  private JLabel            labelEmpresa              = new JLabel("Empresa:");
  private JLabel            labelColetador            = new JLabel("Coletador:");
  /**
   * Starts in situação 2. In that state atualizarDados() renders only the heading line, not the
   * tax values.
   */
  private DetalhesImpostos  detalhesImpostos          = new DetalhesImpostos(2);
  private JButton           buttonComposicao          = new JButton("...");
  
  /**
   * The description bar is created before the service and the layout. montaTela() ends with
   * controlaCampos(), so a new screen opens in the idle button state.
   */
  public EstornoCancelamentoNotaFiscalEmpresa() {
    Funcoes.criaBarraDescricao(this, 
                               "Estorno/Cancelamento de Nota Fiscal para Empresa", 
                               "Estorna/Cancela a nota fiscal para empresa",
                               "financeiro/estorno_cancelamento_nf_empresa.jpg");
    service = new EstornoCancelamentoNotaFiscalEmpresaService();
    montaTela();
  }
  
  /**
   * Builds the whole form on painelCentral with one reused GridBagConstraints. Each field's grid
   * position, span, insets and fill are set just before it is added, so the order of the add calls
   * is the layout.
   */
  private void montaTela() {
    ScreenUtil.setBorda(new Component[] { labelTipoCadastro, labelSituacaoNotaImpressa }, new TitledBorder(""));
    // Excluir has no use here and its handler is empty. The edit and save buttons keep their
    // inherited handlers, editar() and salvar(), but are shown as the cancel and reverse actions.
    botaoExcluir.setVisible(false);
    botaoEditar.setText("Cancelar NF");
    botaoSalvar.setText("Estornar NF");
    // Column widths are given in the same order as the model headers: three for services, five for
    // parcels.
    modeloServicos.setColumnSize(new int[] { 60, 0, 70 }, tableServicos);
    modeloParcelas.setColumnSize(new int[] { 49, 80, 70, 70, 0 }, tableParcelas);
    // Both tables are sorted by their first column, the service code and the parcel number.
    // preencherDados sorts again after adding rows.
    modeloServicos.ordenarColuna(0);
    modeloParcelas.ordenarColuna(0);
    // d only carries each new Dimension through the chained assignment. The single place it is
    // read back is the observation scroll pane's minimum size below.
    Dimension d = null;
    textRPS  .setPreferredSize(d = new Dimension(100, 20));
    textRPS  .setMinimumSize(d = new Dimension(100, 20));
    textNota .setPreferredSize(d = new Dimension(130, 20));
    textNota .setMinimumSize(d = new Dimension(130, 20));
    textCodCad   .setPreferredSize(d = new Dimension(130, 20));
    textCodCad   .setMinimumSize(d = new Dimension(130, 20));
    textCadastro .setPreferredSize(d = new Dimension(320, 20));
    textCadastro .setMinimumSize(d = new Dimension(320, 20));
    textEmissao.setPreferredSize(d = new Dimension(100, 20));
    textEmissao.setMinimumSize(d = new Dimension(100, 20));
    textUsuario.setPreferredSize(d = new Dimension(150, 20));
    textUsuario.setMinimumSize(d = new Dimension(150, 20));
    textCodSerie.setPreferredSize(d = new Dimension(40, 20));
    textCodSerie.setMinimumSize(d = new Dimension(40, 20));
    textDescSerie.setPreferredSize(d = new Dimension(280, 20));
    textDescSerie.setMinimumSize(d = new Dimension(280, 20));
    textValor.setPreferredSize(d = new Dimension(100, 20));
    textValor.setMinimumSize(d = new Dimension(100, 20));
    textImpostos.setPreferredSize(d = new Dimension(130, 20));
    textImpostos.setMinimumSize(d = new Dimension(130, 20));
    textTotal.setPreferredSize(d = new Dimension(100, 20));
    textTotal.setMinimumSize(d = new Dimension(100, 20));
    textCodFormaPgto.setPreferredSize(d = new Dimension(40, 20));
    textCodFormaPgto.setMinimumSize(d = new Dimension(40, 20));
    textDescFormaPgto.setPreferredSize(d = new Dimension(280, 20));
    textDescFormaPgto.setMinimumSize(d = new Dimension(280, 20));
    labelTipoCadastro.setPreferredSize(d = new Dimension(100, 20));
    labelTipoCadastro.setMinimumSize(d = new Dimension(100, 20));
    buttonComposicao.setPreferredSize(d = new Dimension(30, 20));
    buttonComposicao.setMinimumSize(d = new Dimension(30, 20));
    buttonComposicao.setMargin(new Insets(1, 1, 1, 1));
    buttonComposicao.setToolTipText("Mostrar composição dos impostos");
    // Opens the tax composition dialog for the loaded note. The null check keeps the listener
    // harmless if it fires with no note, although controlaCampos() also disables the button unless
    // the status is 2.
    buttonComposicao.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (notaFiscalBean != null) {
          DialogComposicao.invocaTela((Window) getTopLevelAncestor(), notaFiscalBean);
        }
      }
    });
    labelSituacaoNotaImpressa.setPreferredSize(d = new Dimension(200, 20));
    labelSituacaoNotaImpressa.setMinimumSize(d = new Dimension(200, 20));
    labelSituacaoNotaImpressa.setHorizontalAlignment(SwingConstants.RIGHT);
    // The same Dimension object is used for the preferred and the minimum size, so the observation
    // box cannot shrink below 30 pixels high.
    scrObservacao.setPreferredSize(d = new Dimension(20, 30));
    scrObservacao.setMinimumSize(d);

    // The grid is twelve columns wide. Wide fields start at column 1 with a span of 11, and the
    // tax details and inner panel span all 12.
    painelCentral.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    JScrollPane scrollServicos = new JScrollPane(tableServicos);
    scrollServicos.setPreferredSize(new Dimension(200, 120));
    scrollServicos.setMinimumSize  (new Dimension(200, 120));
    scrollServicos.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    JScrollPane scrollParcelas = new JScrollPane(tableParcelas);
    scrollParcelas.setPreferredSize(new Dimension(200, 120));
    scrollParcelas.setMinimumSize  (new Dimension(200, 120));
    scrollParcelas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    c.gridx = 0; c.gridy = 0;
    c.insets = new Insets(4, 2, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    // Container.add returns the component it was given. The label itself is therefore what lands
    // in painelCentral, and the temporary JPanel is dropped.
    painelCentral.add(new JPanel().add(labelRPS), c);
    c.gridx++;
    c.gridwidth = 2;
    painelCentral.add(textRPS, c);
    c.gridwidth = 1;
    // Skips columns so the number label and field sit further right. The blank label fills a cell
    // so GridBagLayout keeps the gap.
    c.gridx+=3;
    painelCentral.add(new JPanel().add(new JLabel(" ")), c);
    c.gridx+=2;
    painelCentral.add(labelNota, c);
    c.gridx++;
    painelCentral.add(textNota, c);
    c.gridx++;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.insets = new Insets(4, 2, 0, 4);
    // This cell gets weightx 1 and horizontal fill, so the bordered situation label takes up the
    // spare width of the first row and its right-aligned text sits at the edge.
    painelCentral.add(new JPanel().add(labelSituacaoNotaImpressa), c);
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 0, 0);
    // Starts the next row. weightx, span and fill are reset because the previous cell left them at
    // 1, 4 and HORIZONTAL.
    c.gridy++; c.gridx = 0;
    c.insets = new Insets(2, 2, 0, 0);
    c.weightx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    painelCentral.add(new JPanel().add(labelTipoCadastroRotulo), c);
    c.gridx++;
    c.gridwidth = 2;
    painelCentral.add(labelTipoCadastro, c);
    c.gridx+=4; c.gridwidth = 1;
    painelCentral.add(new JLabel(" "), c);
    c.gridx++;
    painelCentral.add(new JPanel().add(labelCodCad), c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textCodCad, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++; c.gridx = 0; c.gridwidth = 1;
    painelCentral.add(new JPanel().add(labelCadastro), c);
    // A span of 11 from column 1 runs the name field to the last of the twelve columns.
    c.gridx++; c.gridwidth = 11;
    c.insets = new Insets(2, 2, 0, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textCadastro, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++; c.gridx = 0; c.gridwidth = 1;
    painelCentral.add(new JPanel().add(labelEmissao), c);
    c.gridx++; c.gridwidth = 2;
    painelCentral.add(textEmissao, c);
    c.gridx+=4; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 4);
    painelCentral.add(new JLabel(" "), c);
    c.gridx++;
    painelCentral.add(new JPanel().add(labelUsuario), c);
    c.gridx++; c.gridwidth = 5;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textUsuario, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++; c.gridx = 0; c.gridwidth = 1;
    painelCentral.add(new JPanel().add(labelSerie), c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 0);
    painelCentral.add(textCodSerie, c);
    c.gridx++; c.gridwidth = 11;
    c.insets = new Insets(2, 0, 0, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textDescSerie, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++; c.gridx = 0;c.gridwidth = 1;
    painelCentral.add(new JPanel().add(labelFormaPgto), c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 0);
    painelCentral.add(textCodFormaPgto, c);
    c.gridx++;  c.gridwidth = 11;
    c.insets = new Insets(2, 0, 0, 4);
    c.fill = GridBagConstraints.HORIZONTAL; 
    painelCentral.add(textDescFormaPgto, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++; c.gridx = 0; c.gridwidth = 1;
    painelCentral.add(new JPanel().add(labelValor), c);
    c.gridx++; c.gridwidth = 2;
    painelCentral.add(textValor, c);
    // Skips columns and adds a spacer so the tax field, composition button and total line up to
    // the right of the subtotal.
    c.gridx+=4; c.gridwidth = 1;
    painelCentral.add(new JLabel(" "), c);
    c.gridx++;
    painelCentral.add(new JPanel().add(labelImpostos), c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 0);
    painelCentral.add(textImpostos, c);
    c.gridx++;
    c.insets = new Insets(2, 0, 0, 4);
    // The composition button sits in the cell right after the summed tax value.
    painelCentral.add(buttonComposicao, c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 4);
    painelCentral.add(new JLabel(" "), c);
    c.gridx++;
    painelCentral.add(new JPanel().add(labelTotal), c);
    c.gridx++; c.gridwidth = 1;
    c.insets = new Insets(2, 2, 0, 4);
    painelCentral.add(textTotal, c);
    c.insets = new Insets(2, 2, 0, 0);
    c.gridy++;
    c.gridx  = 0;
    painelCentral.add(labelObservacao, c);
    c.gridx++; c.gridwidth = 11;
    c.insets = new Insets(2, 2, 0, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(scrObservacao, c);
    // The tax details strip spans all twelve columns and only fills horizontally, so its height
    // comes from montaExpandido or montaReduzido.
    c.gridy++;
    c.gridx  = 0; c.gridwidth = 12;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(detalhesImpostos, c);
    c.gridy++;
    c.gridx  = 0;
    c.gridwidth = 12;
    c.insets = new Insets(2, 2, 0, 4);
    // The inner panel is the only cell with weighty 1, so it takes all extra vertical space when
    // the window grows.
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    JPanel painelInterno =  new JPanel();
    painelInterno.setBorder(BorderFactory.createEtchedBorder());
    painelInterno.setLayout(new GridBagLayout());
    painelCentral.add(painelInterno, c);
    c.fill = GridBagConstraints.NONE;
    
    // Serviços e Parcelas
    c.insets = new Insets(2, 2, 0, 0);
    // The same constraints object is reused for the inner panel's own GridBagLayout, so the grid
    // position starts again at 0,0.
    c.gridx = 0; c.gridy = 0;
    c.weightx = 0.30;
    c.weighty = 0.35;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    JPanel panelServicos = ComponenteFactory.novoJPanelBorderLayout("Serviços", scrollServicos);
    panelServicos.setPreferredSize(new Dimension(200,200));
    painelInterno.add(panelServicos, c);
    // Parcels go two columns to the right of services, leaving column 1 empty. The horizontal
    // weights 0.30 and 0.65 split extra width roughly one to two.
    c.gridx+=2;
    c.weightx = 0.65;
    JPanel panelParcelas = ComponenteFactory.novoJPanelBorderLayout("Parcelas", scrollParcelas);
    panelParcelas.setPreferredSize(new Dimension(200,200));
    painelInterno.add(panelParcelas, c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0; c.weighty = 0;
    // The requisition panel goes on the next row and spans both tables, three columns. Its weights
    // are reset afterwards so later use of c does not inherit them.
    c.gridy+=1; c.gridx = 0;
    c.gridwidth = 3;
    c.weightx = 1; c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelInterno.add(montaPanelRequisicao(), c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0; c.weighty = 0;
    
    // controlaCampos() runs with notaFiscalBean still null, so the screen opens with the data
    // fields and the action buttons disabled.
    Funcoes.montaEnter(painelCentral);
    controlaCampos();
  }
  
  /**
   * Three rows: requisição, empresa, then data and coletador side by side. Only the coletador
   * field has weightx, so it absorbs any extra width. The constraint names ending in Vlr belong to
   * the text fields, not labels.
   */
  private JPanel montaPanelRequisicao() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder("Requisição"));
    GridBagLayout gbl_panelDados = new GridBagLayout();
    panel.setLayout(gbl_panelDados);
    GridBagConstraints gbc_labelRequisicao = new GridBagConstraints();
    gbc_labelRequisicao.insets = new Insets(0, 0, 0, 0);
    gbc_labelRequisicao.anchor = GridBagConstraints.WEST;
    gbc_labelRequisicao.gridx = 0;
    gbc_labelRequisicao.gridy = 0;
    panel.add(labelRequisicao, gbc_labelRequisicao);
    textEmpresa.setMinimumSize(new Dimension(20, 20));
    textEmpresa.setPreferredSize(new Dimension(20, 20));
    GridBagConstraints gbc_labelVlrEmpresa = new GridBagConstraints();
    gbc_labelVlrEmpresa.insets = new Insets(0, 0, 0, 0);
    gbc_labelVlrEmpresa.fill = GridBagConstraints.HORIZONTAL;
    gbc_labelVlrEmpresa.anchor = GridBagConstraints.WEST;
    gbc_labelVlrEmpresa.gridx = 1;
    gbc_labelVlrEmpresa.gridy = 1;
    gbc_labelVlrEmpresa.gridwidth = 6;
    panel.add(textEmpresa, gbc_labelVlrEmpresa);
    textRequisicao.setMinimumSize(new Dimension(90, 20));
    textRequisicao.setPreferredSize(new Dimension(90, 20));
    GridBagConstraints gbc_labelVlrRequisicao = new GridBagConstraints();
    gbc_labelVlrRequisicao.insets = new Insets(0, 0, 0, 0);
    gbc_labelVlrRequisicao.fill = GridBagConstraints.HORIZONTAL;
    gbc_labelVlrRequisicao.anchor = GridBagConstraints.WEST;
    gbc_labelVlrRequisicao.gridx = 1;
    gbc_labelVlrRequisicao.gridy = 0;
    gbc_labelVlrRequisicao.gridwidth = 6;
    panel.add(textRequisicao, gbc_labelVlrRequisicao);
    GridBagConstraints gbc_labelEmpresa = new GridBagConstraints();
    gbc_labelEmpresa.insets = new Insets(0, 0, 0, 0);
    gbc_labelEmpresa.anchor = GridBagConstraints.WEST;
    gbc_labelEmpresa.gridx = 0;
    gbc_labelEmpresa.gridy = 1;
    panel.add(labelEmpresa, gbc_labelEmpresa);
    GridBagConstraints gbc_labelData = new GridBagConstraints();
    gbc_labelData.insets = new Insets(0, 0, 0, 0);
    gbc_labelData.anchor = GridBagConstraints.WEST;
    gbc_labelData.gridx = 0;
    gbc_labelData.gridy = 2;
    panel.add(labelData, gbc_labelData);
    textData.setMinimumSize(new Dimension(90, 20));
    textData.setPreferredSize(new Dimension(90, 20));
    GridBagConstraints gbc_labelVlrData = new GridBagConstraints();
    gbc_labelVlrData.insets = new Insets(0, 0, 0, 0);
    gbc_labelVlrData.anchor = GridBagConstraints.WEST;
    gbc_labelVlrData.gridx = 1;
    gbc_labelVlrData.gridy = 2;
    panel.add(textData, gbc_labelVlrData);
    GridBagConstraints gbc_labelColetador = new GridBagConstraints();
    gbc_labelColetador.insets = new Insets(0, 20, 0, 0);
    gbc_labelColetador.anchor = GridBagConstraints.WEST;
    gbc_labelColetador.gridx = 2;
    gbc_labelColetador.gridy = 2;
    panel.add(labelColetador, gbc_labelColetador);
    textColetador.setMinimumSize(new Dimension(20, 20));
    textColetador.setPreferredSize(new Dimension(20, 20));
    GridBagConstraints gbc_labelVlrColetador = new GridBagConstraints();
    gbc_labelVlrColetador.insets = new Insets(0, 0, 0, 0);
    gbc_labelVlrColetador.fill = GridBagConstraints.HORIZONTAL;
    gbc_labelVlrColetador.weightx = 1.0;
    gbc_labelVlrColetador.anchor = GridBagConstraints.WEST;
    gbc_labelVlrColetador.gridx = 3;
    gbc_labelVlrColetador.gridy = 2;
    gbc_labelVlrColetador.gridwidth = 4;
    panel.add(textColetador, gbc_labelVlrColetador);
    return panel;
  }
  
  /**
   * Auto-unboxes the constant. It is never null because it is assigned from parseLong.
   */
  public static long getModuloAcesso() {
    return ACESSO_ACESSAR;
  }

  /**
   * cancelar() runs first so any earlier note and its fields are cleared. If pesquisar() returns
   * null the screen stays idle. Status 2 is set before controlaCampos() so the composition button
   * is enabled.
   */
  @Override
  public void novo() {
    cancelar();
    notaFiscalBean = service.pesquisar();
    if (notaFiscalBean != null) {
      setStatus(2);
      try {
        // If loading the requisition throws SQLException, the message is shown, the fields filled
        // so far stay, and the buttons are still set for the loaded note. A null requisition makes
        // preencherDados return at once, leaving every field blank while the note stays loaded.
        preencherDados(service.getDadosRequisicao(notaFiscalBean));
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados associados à nota fiscal.\n" + e.getMessage(), e.getStackTrace());
      }
      controlaCampos();
      painelCentral.grabFocus();
    } 
  }

  @Override
  public void salvar() {
    // Bound to the button labelled "Estornar NF" and passes false. The form is reset after the
    // call whatever the service did, because no result is checked.
    service.cancelarEstornaNF(notaFiscalBean, false);
    cancelar();
  }

  @Override
  public void cancelar() {
    // Fields are cleared and the status set to 1 before the note is dropped. controlaCampos() then
    // sees a null note and falls back to Novo and Fechar only.
    limparCampos();
    setStatus(1);
    notaFiscalBean = null;
    controlaCampos();
  }

  @Override
  public void excluir() {}

  @Override
  public void editar() {
    // Bound to the button labelled "Cancelar NF" and passes true. As with salvar(), the form is
    // reset afterwards without checking the outcome.
    service.cancelarEstornaNF(notaFiscalBean, true);
    cancelar();
  }

  @Override
  public void fechar() {
    this.setVisible(false);
  }

  @Override
  public boolean validaCampos() {
    return false;
  }

  /**
   * Every data field is disabled whatever the status, so the screen never accepts edits. Only the
   * composition button follows the status, enabled at 2, and button state is delegated to
   * controlaBotoes().
   */
  public void controlaCampos() {
    textRPS.setEnabled(false);
    textNota.setEnabled(false);
    textCadastro.setEnabled(false);
    textCodCad.setEnabled(false);
    textEmissao.setEnabled(false);
    textUsuario.setEnabled(false);
    textCodSerie.setEnabled(false);
    textDescSerie.setEnabled(false);
    textValor.setEnabled(false);
    textImpostos.setEnabled(false);
    textTotal.setEnabled(false);
    textCodFormaPgto.setEnabled(false);
    textDescFormaPgto.setEnabled(false);
    labelTipoCadastro.setEnabled(false);
    textObservacao.setEnabled(false);
    scrObservacao.setEnabled(false);
    textRequisicao.setEnabled(false);
    textEmpresa.setEnabled(false);
    textData.setEnabled(false);
    textColetador.setEnabled(false);
    buttonComposicao.setEnabled(getStatus() == 2);
    controlaBotoes();
  }

  /**
   * With a note loaded, Novo is blocked until cancelar(). Without an RPS number, situação "I"
   * enables only Cancelar NF and "A" enables only Estornar NF. Any other situação matches neither
   * branch, so both buttons stay as the earlier cancelar() left them, disabled. With an RPS number
   * present, only Cancelar NF is enabled whatever the situação.
   */
  protected void controlaBotoes() {
    if (notaFiscalBean != null) {
      botaoCancelar.setEnabled(true);
      botaoFechar  .setEnabled(true);
      botaoNovo    .setEnabled(false);
      // Sem RPS: impressa pode ser cancelada, ativa pode ser estornada
      if (notaFiscalBean.getNumeroRps() == null) {
        // getSituacao() is dereferenced directly, so a note without an RPS number must carry a
        // non-null situação.
        if (notaFiscalBean.getSituacao().equals("I")) {
          botaoEditar.setEnabled( true);
          botaoSalvar.setEnabled(false);
        }else if (notaFiscalBean.getSituacao().equals("A")) {
          botaoEditar.setEnabled(false);
          botaoSalvar.setEnabled( true);
        }  
      }else{
        botaoEditar.setEnabled( true);
        botaoSalvar.setEnabled(false);
      }
    }else{
      botaoCancelar.setEnabled(false);
      botaoEditar  .setEnabled(false);
      botaoSalvar  .setEnabled(false);
      botaoFechar  .setEnabled(true);
      botaoNovo    .setEnabled(true);      
    }
  }

  @Override
  public String getRetornoParaPesquisa() {
    return null;
  }

  @Override
  public String getCampoRetornoParaPesquisa() {
    return null;
  }

  /**
   * Restores every field, both tables and the tax details to the empty state. It does not touch
   * notaFiscalBean or the status; cancelar() handles those.
   */
  private void limparCampos() {
    textRPS.clear();
    textNota.setText("");
    textCadastro.setText("");
    textCodCad.setText("");
    textEmissao.setText("");
    labelSituacaoNotaImpressa.setText("");
    textUsuario.setText("");
    textCodSerie.setText("");
    textDescSerie.setText("");
    textValor.setText("");
    textImpostos.setText("");
    textTotal.setText("");
    textCodFormaPgto.setText("");
    textDescFormaPgto.setText("");
    modeloServicos.clear();
    modeloParcelas.clear();
    labelTipoCadastro.setText("");
    textObservacao.setText("");
    // Twelve zeros in setValores order: six tax values, then six percentages.
    detalhesImpostos.setValores(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    textRequisicao.clear();
    textEmpresa.clear();
    textData.clear();
    textColetador.clear();
  }
  
  /**
   * Requires notaFiscalBean to be loaded. The requisition's paciente and medico, and the note's
   * filial, situação, tipo cadastro, usuário, série, forma de pagamento and amount getters, are
   * all dereferenced without checks.
   */
  private void preencherDados(RequisicaoVO requisicao) throws SQLException {
    if (requisicao == null) {
      return;
    }
    PacienteVO empresa = requisicao.getPaciente();
    MedicoVO coletador = requisicao.getMedico();
    // The requisição field shows the multiguia text the service builds from the note's filial code
    // and note code, not a number taken from the requisition object.
    String requisicoesMultiguia = service.getMultiguiasRequisicao(notaFiscalBean.getFilial().getCodigo(), notaFiscalBean.getCodigo());
    textRequisicao.setText(requisicoesMultiguia);
    textEmpresa.setText(empresa.getNome());
    textData.setText(Funcoes.formataData(requisicao.getData()));
    // Formats the collector as conselho, CRM and UF separated by spaces, then " - " and the name.
    textColetador.setText(coletador.getConselho() + 
                          " " + 
                          coletador.getCrm() + 
                          " " + 
                          coletador.getUf() + 
                          " - " + 
                          coletador.getNome());
    // Number and RPS are optional. Each is filled only when present, so the other field keeps the
    // text cleared by limparCampos().
    if (notaFiscalBean.getNumero() != null) {
      textNota.setText(notaFiscalBean.getNumero().toString());
    }
    if (notaFiscalBean.getNumeroRps() != null) {
      textRPS.setText(notaFiscalBean.getNumeroRps().toString());
    }
    // A printed note, situação "I", shows its print time and the printing user's code, such as
    // "Impressão: dd/MM/yyyy HH:mm por <código>.". Any other situação is described by
    // Tipos.tipoSituacaoNotaFiscal, which is also told whether an RPS number exists.
    String situacao =
        notaFiscalBean.getSituacao().equals("I") ? 
            "Impressão: " + Funcoes.formataData("dd/MM/yyyy HH:mm", notaFiscalBean.getDataHoraImpressao())+" por "+notaFiscalBean.getUsuarioImpressao().getCodigo()+".":
            Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), notaFiscalBean.getNumeroRps() != null);
    labelSituacaoNotaImpressa.setText(situacao);
    AbstractThreadVO cadastroVO = null;
    // Type "E" reads the paciente without a null check, "O" reads the convênio, and any other type
    // reads the entidade. The last two are skipped when null. In the entidade branch the type
    // label comes from the entidade's own tipo rather than the note's.
    if (notaFiscalBean.getTipoCadastro().equals("E")) {
      cadastroVO = notaFiscalBean.getPaciente();
      textCadastro.setText(((PacienteVO)cadastroVO).getNome());
      textCodCad.setText(((PacienteVO)cadastroVO).getCodigo().toString());
      labelTipoCadastro.setText(Tipos.tipoCadastro("E"));
    }else if (notaFiscalBean.getTipoCadastro().equals("O")) {
      cadastroVO = notaFiscalBean.getConvenio();
      if (cadastroVO != null) {
        textCadastro.setText(((ConvenioVO)cadastroVO).getFantasia());
        textCodCad.setText(((ConvenioVO)cadastroVO).getCodigo().toString());
        labelTipoCadastro.setText(Tipos.tipoCadastro("O"));
      }
    }else{
      cadastroVO = notaFiscalBean.getEntidade();
      if (cadastroVO != null) {
        textCadastro.setText(((EntidadeVO)cadastroVO).getFantasia());
        textCodCad.setText(((EntidadeVO)cadastroVO).getCodigo().toString());
        labelTipoCadastro.setText(Tipos.tipoCadastro(((EntidadeVO)cadastroVO).getTipo()));
      }
    }    
    textEmissao.setText(Funcoes.formataData("dd/MM/yyyy", notaFiscalBean.getDataEmissao()));
    textUsuario.setText(notaFiscalBean.getUsuario().getDescricao());
    textCodSerie.setText(notaFiscalBean.getSerie().getCodigo().toString());
    textDescSerie.setText(notaFiscalBean.getSerie().getDescricao());
    textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), notaFiscalBean.getSubTotal().doubleValue()));
    
    // The tax field shows the sum of the six tax amounts. For example, COFINS 3.00 + CSLL 1.00 +
    // INSS 0 + IRRF 1.50 + ISS 5.00 + PIS 0.65 gives 11.15, formatted with the field's two-decimal
    // mask.
    textImpostos.setText(Funcoes.formataDecimal(textImpostos.getMaskDecimal(),  
        notaFiscalBean.getCofinsValor().doubleValue() +
        notaFiscalBean.getCsllValor().doubleValue() +
        notaFiscalBean.getInssValor().doubleValue() +
        notaFiscalBean.getIrrfValor().doubleValue() +
        notaFiscalBean.getIssValor().doubleValue() +
        notaFiscalBean.getPisValor().doubleValue()));
    
    // The total is the note's stored valor, not recomputed from the subtotal minus the taxes shown
    // above.
    textTotal.setText(Funcoes.formataDecimal(textTotal.getMaskDecimal(), notaFiscalBean.getValor().doubleValue()));
    textCodFormaPgto.setText(notaFiscalBean.getFormaPagamento().getCodigo().toString());
    textDescFormaPgto.setText(notaFiscalBean.getFormaPagamento().getDescricao());
    textObservacao.setText(notaFiscalBean.getObservacao() == null ? "" : notaFiscalBean.getObservacao());
    
    // Adds at most one service row, whose value column is the note's subtotal. Both the service
    // holder and its inner ServicoVO must be present.
    if (notaFiscalBean.getServico() != null && notaFiscalBean.getServico().getServico() != null) {
      ServicoVO servico = notaFiscalBean.getServico().getServico();
      Object[] linha = new Object[4];
      linha[0] = servico.getCodigo();
      linha[1] = servico.getDescricao();
      linha[2] = Funcoes.formataDecimal("0.00",notaFiscalBean.getSubTotal().doubleValue());
      modeloServicos.addLine(linha);
    }
    if (notaFiscalBean.getParcelas() != null) {
      // Each element is cast to ReceberPagarBean. Every parcel's valor, valorTotal and due date
      // feed the formatters, so those values are needed for each parcel.
      Object[] array = notaFiscalBean.getParcelas().toArray();
      for (int i=0; i < array.length; i++) {
        Object linha[] = new Object[5];
        linha[0] = ((ReceberPagarBean)array[i]).getParcela();
        linha[1] = Funcoes.formataData("dd/MM/yyyy", (((ReceberPagarBean)array[i]).getDataVencimento()));
        linha[2] = Funcoes.formataDecimal("0.00", ((ReceberPagarBean)array[i]).getValor().doubleValue());
        linha[3] = Funcoes.formataDecimal("0.00", ((ReceberPagarBean)array[i]).getValorTotal().doubleValue());
        linha[4] = ((ReceberPagarBean)array[i]).getObservacao();
        modeloParcelas.addLine(linha);
      }
    }
    
    // Arguments follow setValores: INSS, ISS, PIS, COFINS, CSLL and IRRF values, then the same six
    // taxes' percentages.
    detalhesImpostos.setValores(notaFiscalBean.getInssValor(), 
                                 notaFiscalBean.getIssValor(), 
                                 notaFiscalBean.getPisValor(), 
                                 notaFiscalBean.getCofinsValor(), 
                                 notaFiscalBean.getCsllValor(), 
                                 notaFiscalBean.getIrrfValor(), 
                                 notaFiscalBean.getInssPercentual(), 
                                 notaFiscalBean.getIssPercentual(), 
                                 notaFiscalBean.getPisPercentual(), 
                                 notaFiscalBean.getCofinsPercentual(), 
                                 notaFiscalBean.getCsllPercentual(), 
                                 notaFiscalBean.getIrrfPercentual());
    
    // Rows were appended in source order, so both tables are sorted again by their first column.
    modeloServicos.ordenarColuna(0);
    modeloParcelas.ordenarColuna(0);
  }
  
  /**
   * Keeps the six tax values and six percentages and renders them as HTML through setDetalhes,
   * supplied by Detalhes. getSituacao() chooses between a heading-only view and the full table.
   */
  private class DetalhesImpostos extends Detalhes {
    private Double valorInss   = new Double(0);
    private Double valorIss    = new Double(0);
    private Double valorPis    = new Double(0);
    private Double valorCofins = new Double(0);
    private Double valorCsll   = new Double(0);
    private Double valorIrrf   = new Double(0);
    private Double percInss    = new Double(0);
    private Double percIss     = new Double(0);
    private Double percPis     = new Double(0);
    private Double percCofins  = new Double(0);
    private Double percCsll    = new Double(0);
    private Double percIrrf    = new Double(0);
    
    public DetalhesImpostos(int situacao) {
      super(situacao);
      valorInss   = new Double(0);
      valorIss    = new Double(0);
      valorPis    = new Double(0);
      valorCofins = new Double(0);
      valorCsll   = new Double(0);
      valorIrrf   = new Double(0);
      percInss    = new Double(0);
      percIss     = new Double(0);
      percPis     = new Double(0);
      percCofins  = new Double(0);
      percCsll    = new Double(0);
      percIrrf    = new Double(0);
      // Uses an 11-point version of the inherited font so the two HTML rows fit in the strip.
      setFont(getFont().deriveFont(11.0F));
    }

    @Override
    public void montaExpandido() {
      // The expanded view is given 40 pixels of height so both table rows fit. The reduced view
      // below gets 20 pixels for the single heading line.
      setPreferredSize(new Dimension(10, 40));
      super.montaExpandido();
    }

    @Override
    public void montaReduzido() {
      setPreferredSize(new Dimension(10, 20));
      super.montaReduzido();
    }
    
    /**
     * Stores the given references as they are and redraws at once. Any argument may be null, and
     * atualizarDados() prints an empty cell for it.
     */
    public void setValores(Double valorInss, Double valorIss, Double valorPis, Double valorCofins, Double valorCsll, Double valorIrrf, 
                           Double percInss, Double percIss, Double percPis, Double percCofins, Double percCsll, Double percIrrf) {
      this.valorInss   = valorInss;
      this.valorIss    = valorIss;
      this.valorPis    = valorPis;
      this.valorCofins = valorCofins;
      this.valorCsll   = valorCsll;
      this.valorIrrf   = valorIrrf;
      this.percInss    = percInss;
      this.percIss     = percIss;
      this.percPis     = percPis;
      this.percCofins  = percCofins;
      this.percCsll    = percCsll;
      this.percIrrf    = percIrrf;
      atualizarDados();
    }

    @Override
    protected void atualizarDados() {
      StringBuilder html = new StringBuilder();
      if (getSituacao() == 2) {
        limpaDados();
        html.append("<html>");
        html.append("<table>");
        html.append("<font size=20>");
        html.append("<tr>");
        html.append("<td><b>").append("Detalhes dos Impostos").append("</b></td>");
        html.append("</tr>");
        html.append("</font>");
        html.append("</table>");
        html.append("</html>");
      }else{
        html.append("<html>");
        html.append("<table>");
        html.append("<font size=20>");
        html.append("<tr>");
        html.append("<td><b>").append("Inss: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorInss == null ? "" : Funcoes.formataDecimal("0.00",valorInss.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        // The percent sign is appended even when the percentage is null, so a missing value shows
        // as a bare "%".
        html.append("<td align=\"right\" width=40>").append(percInss == null ? "" : Funcoes.formataDecimal("0.00",percInss.doubleValue())).append("%").append("</td>");
        
        html.append("<td width=30>").append("-").append("</td>");
        
        html.append("<td><b>").append("Iss: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorIss == null ? "" : Funcoes.formataDecimal("0.00",valorIss.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        html.append("<td align=\"right\" width=40>").append(percIss == null ? "" : Funcoes.formataDecimal("0.00",percIss.doubleValue())).append("%").append("</td>");

        html.append("<td width=30>").append("-").append("</td>");
        
        html.append("<td><b>").append("Pis: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorPis == null ? "" : Funcoes.formataDecimal("0.00",valorPis.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        html.append("<td align=\"right\" width=40>").append(percPis == null ? "" : Funcoes.formataDecimal("0.00",percPis.doubleValue())).append("%").append("</td>");
        
        html.append("</tr>");
        
        html.append("<tr>");
        html.append("<td><b>").append("Cofins: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorCofins == null ? "" : Funcoes.formataDecimal("0.00",valorCofins.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        html.append("<td align=\"right\" width=40>").append(percCofins == null ? "" : Funcoes.formataDecimal("0.00",percCofins.doubleValue())).append("%").append("</td>");
        
        html.append("<td width=30>").append("-").append("</td>");
        
        html.append("<td><b>").append("Csll: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorCsll == null ? "" : Funcoes.formataDecimal("0.00",valorCsll.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        html.append("<td align=\"right\" width=40>").append(percCsll == null ? "" : Funcoes.formataDecimal("0.00",percCsll.doubleValue())).append("%").append("</td>");
        
        html.append("<td width=30>").append("-").append("</td>");
        
        html.append("<td><b>").append("Irrf: ").append("</b></td>");
        html.append("<td align=\"right\" width=60>").append(valorIrrf == null ? "" : Funcoes.formataDecimal("0.00",valorIrrf.doubleValue())).append("</td>");
        html.append("<td width=15>").append("-").append("</td>");
        html.append("<td align=\"right\" width=40>").append(percIrrf == null ? "" : Funcoes.formataDecimal("0.00",percIrrf.doubleValue())).append("%").append("</td>");
        
        html.append("</tr>");
        html.append("</font>");
        html.append("</table>");
        html.append("</html>");
      }
      // Replaces the displayed text and repaints, so a setValores call or a change of situação
      // shows up immediately.
      setDetalhes(html.toString());
      repaint();
    }
  }

}
