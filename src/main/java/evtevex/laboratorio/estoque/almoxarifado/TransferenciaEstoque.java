/*
 * Runs a Swing panel that moves material quantities from one stock cell to another. The user
 * resolves an origin cell and a destination cell, then fills a table by typing, through a filter
 * dialog, or by importing an open requisition or an incoming invoice. Every path passes through an
 * adicionarMaterial overload, which checks the origin balance and may open patrimony and lot
 * dialogs. Each row also carries hidden objects that transferir reads back by the COLUNA_*
 * indexes. The status field and isAlterando drive controlaCampos. transferir rechecks balances,
 * writes through services that do not commit, then commits with Conexao.arquivaSQL or rolls back
 * with Conexao.anulaSQL.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.DadosPatrimonio;
import evtevex.laboratorio.cadastro.Patrimonio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.DialogoFiltroMateriais;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.laboratorio.estoque.VisualizaLoteEntrada;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialPatrimonioBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.NotaFiscalMaterialService;
import evtevex.service.estoque.RequisicaoEstoqueMaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.TransfEstoqueMaterialPatrimonioService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * actionPerformed below dispatches every button event by comparing the event source with the
 * button fields. Most buttons are created with this passed to ComponenteFactory; buttonOK is
 * registered explicitly in montaTela.
 */
public class TransferenciaEstoque extends FrmPadrao implements ActionListener {

    // Controles de interface.
    private JButton buttonBuscaDestino = ComponenteFactory.novoJButton(this,
        true);
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this,
        true);
    private JButton buttonBuscaOrigem = ComponenteFactory.novoJButton(this,
        true);
    private JButton buttonCancelar;
    private JButton buttonFechar;
    private JButton buttonNovo;
    private JButton buttonOK;
    private JButton buttonTransferir;
    /**
     * Its enabled state follows only the row count in controlaCampos. It is enabled while the
     * table is empty and disabled as soon as any row exists, whatever the status.
     */
    private JButton buttonImportar = ComponenteFactory.novoJButton(this, false);
    private TAvisoLabel labelDescDestino;
    private TAvisoLabel labelDescOrigem;
    private JLabel labelDescMaterial;
    private JLabel labelDestino;
    private JLabel labelMaterial;
    private JLabel labelOrigem;
    private JLabel labelQuantidade;
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelVlrData = new JLabel();
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelVlrUsuario = new JLabel();
    private JPanel panelBotoes;
    private JPanel panelCentro;
    private JPanel panelMaterial;
    private JPanel panelLegenda;
    private JScrollPane scrollMaterial;
    private JTable tabelaMaterial;
    private ModeloGridTable modeloMaterial = null;
    private TTextField textCodigoDestino = new TTextField(5, TTextField.INTEIRO);
    private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO);
    private TTextField textCodigoOrigem = new TTextField(5, TTextField.INTEIRO);
    private TTextField textQuantidade = new TTextField(10, TTextField.DECIMAL);
    private JPopupMenu menuMaterial = new JPopupMenu();
    private JMenuItem itemAlterar = new JMenuItem("Alterar");
    private JMenuItem itemConfigurarPatrimonios = new JMenuItem(
        "Configurar Patrimônios");
    private JPopupMenu menuImportar = new JPopupMenu();
    private JMenuItem itemRequisicao = new JMenuItem("Importar Requisição");
    private JMenuItem itemNotaFiscalEntrada = new JMenuItem(
        "Importar Nota Fiscal de Entrada");

    /**
     * controlaCampos makes this visible exactly when the table has rows, which is also when
     * buttonImportar is disabled, so it explains the disabled button.
     */
    private JLabel labelImportarDesabilitado = new JLabel(
        "Somente uma requisição por transferência pode ser importada");


    /**
     * Screen mode read by controlaCampos: 1 leaves only Novo and Fechar enabled, and 3 enables
     * Transferir, Cancelar and the input fields. These two values are the only ones setStatus
     * receives in this class.
     */
    private int status = 1;
    /**
     * True while an existing row is being edited. During an edit, adicionarMaterial() takes the
     * material bean from the selected row instead of looking it up, skips the duplicate check and
     * updates the row in place. configurarPatrimonios reuses the row's patrimony list, and
     * controlaCampos disables the material code field.
     */
    private boolean isAlterando = Boolean.FALSE;

    // Variáveis auxiliares.
    private CelulaEstoqueVO celulaOrigemAux = null;
    /**
     * Resolved cells, set by saidaCampoCelula, by the search buttons in actionPerformed and, for
     * the destination, by importar. adicionarMaterial reads the origin code for every balance
     * lookup, so the origin must be resolved before any material is added; transferir copies both
     * cells into the transfer header.
     */
    private CelulaEstoqueVO celulaDestinoAux = null;
    /**
     * Requisition picked in importar. It tags imported rows with its code, seeds zero-balance
     * shortage records and becomes the transfer's requisition; limparCampos resets it to null.
     */
    private RequisicaoEstoqueVO requisicaoAux = null;
    /**
     * Timestamp and user of the transfer being built. novo and both import methods stamp them, and
     * transferir writes them to the transfer header.
     */
    private Date dataAux = null;
    private UsuarioVO usuarioAux = null;
    /**
     * Service instances used by transferir to reload requisition items and headers and to write
     * follow-up requisitions.
     */
    private RequisicaoEstoqueMaterialService requisicaoEstoqueMaterialService = new RequisicaoEstoqueMaterialService();
    private RequisicaoEstoqueService requisicaoEstoqueService = new RequisicaoEstoqueService();
    /**
     * Shortage records for imported materials. MaterialSobraFaltaImportacao compares by material
     * code only, so the set holds at most one record per material. adicionarMaterial adds
     * zero-balance imports, transferir adds under-delivered rows and drains the set after writing
     * a follow-up requisition, and limparCampos clears it.
     */
    private Set<MaterialSobraFaltaImportacao> materiaSobraFaltaImportacoes = new HashSet<MaterialSobraFaltaImportacao>();

    // Posição das colunas na tabela.
    private static final int COLUNA_CODIGO = 0;
    /**
     * Model indexes of each row value, matching the order of the arrays passed to addLine: code,
     * description, balance, quantity, stock entry, material bean, patrimony list, import flag and
     * requisition code. They index the model rather than the view, so hiding columns from the
     * JTable does not shift them.
     */
    private static final int COLUNA_DESCRICAO = 1;
    private static final int COLUNA_SALDO = 2;
    private static final int COLUNA_QUANTIDADE = 3;
    private static final int COLUNA_LANCAMENTO = 4;
    private static final int COLUNA_OBJETOMATERIAL = 5;
    private static final int COLUNA_DADOSPATRIMONIO = 6;
    private static final int COLUNA_IMPORTACAO = 7;
    private static final int COLUNA_CODIGO_REQUISICAO = 8;
    

    // Pega uma cor personalizada - amarelo clarinho
    private static final Color COR_SOLICITA_PATRIMONIO = ScreenUtil.clarearCor(
        Color.YELLOW, 125);



    private final ImageIcon IMAGEM_BAIXA_AUTOMATICA =
        ImagemUtils.carregaImagemEvtevex("baixaautomatica.png");

    /**
     * Cria uma nova instância de <code>TransferenciaEstoque</code>.
     */
    public TransferenciaEstoque() {
        // montaTela must run first because controlaCampos dereferences the buttons and fields it
        // creates. With status starting at 1 and an empty table, this call leaves only Novo,
        // Fechar and Importar enabled.
        montaTela();
        controlaCampos();
    }

    /**
     * Creates every component, wires the listeners and places everything with GridBagLayout. Row 0
     * holds the date and user, rows 1 and 2 the origin and destination, row 3 the material panel
     * (the only row that stretches vertically), row 4 the legend and row 5 the button bar.
     */
    private void montaTela() {
        this.setLayout(new BorderLayout());
        ScreenUtil.setBorda(new Component[] { this.labelVlrData,
            this.labelVlrUsuario }, new TitledBorder(""));
        this.panelCentro = new JPanel();
        this.labelOrigem = new JLabel();
        this.labelOrigem.setDisplayedMnemonic('O');
        this.labelOrigem.setLabelFor(this.textCodigoOrigem);
        this.labelDestino = new JLabel();
        this.labelDestino.setDisplayedMnemonic('D');
        this.labelDestino.setLabelFor(this.textCodigoDestino);
        this.panelMaterial = new JPanel();
        this.labelMaterial = new JLabel();
        this.labelMaterial.setDisplayedMnemonic('M');
        this.labelMaterial.setLabelFor(this.textCodigoMaterial);
        this.labelQuantidade = new JLabel();
        this.labelQuantidade.setDisplayedMnemonic('Q');
        this.labelQuantidade.setLabelFor(this.textQuantidade);
        this.buttonOK = new JButton("OK");
        this.buttonOK.setMnemonic('K');
        this.labelDescMaterial = new JLabel();
        // tabelaMaterial is still null here. The scroll pane built now is replaced once the table
        // exists, and only that second scroll pane is added to the layout.
        this.tabelaMaterial = null;
        this.scrollMaterial = new JScrollPane(this.tabelaMaterial);
        this.labelDescOrigem = new TAvisoLabel();
        this.labelDescDestino = new TAvisoLabel();
        this.panelBotoes = new JPanel();
        this.buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
        this.buttonTransferir = ComponenteFactory.novoJButton("Transferir",
            'T', this);
        this.buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C',
            this);
        this.buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
        this.buttonImportar.setMnemonic('I');

        this.labelDescDestino.setHorizontalTextPosition(SwingConstants.LEFT);
        this.labelDescDestino.setImagem(IMAGEM_BAIXA_AUTOMATICA);
        this.labelDescDestino.setAviso(null);
        this.panelCentro.setBorder(ScreenUtil.criarBordaVazia());
        this.setLayout(new BorderLayout());
        this.add(this.panelCentro, BorderLayout.CENTER);
        Funcoes.criaBarraDescricao(this, "Transferência entre estoques",
            "Transferência de materiais entre células de estoque",
            "estoque/transferencia_entre_estoques.jpg");
        this.panelCentro.setLayout(new GridBagLayout());
        Funcoes.montaEnter(this.panelCentro);

        // Leaving a cell code field resolves it through saidaCampoCelula, which fills the
        // description label and the matching celula*Aux field. The source check ties each listener
        // to its own field.
        this.textCodigoDestino.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                if (e.getSource() == textCodigoDestino) {
                    saidaCampoCelula(textCodigoDestino, labelDescDestino);
                }
            }
        });

        this.textCodigoOrigem.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                if (e.getSource() == textCodigoOrigem) {
                    saidaCampoCelula(textCodigoOrigem, labelDescOrigem);
                }
            }
        });

        // The lookup is skipped when focus moves to any JButton, so pressing the search or OK
        // button does not run it first. An empty field is also left untouched.
        this.textCodigoMaterial.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                if (!(e.getOppositeComponent() instanceof JButton)) {
                    if (e.getSource() == textCodigoMaterial) {
                        if (Funcoes.textoVazio(textCodigoMaterial.getText())) {
                            return;
                        }
                        MaterialBean material = null;
                        try {
                            // getAtivo looks the typed code up in the default branch. A lookup
                            // exception marks the field "Não cadastrado". A null result opens
                            // VisualizarMateriaisAlternativos; if the user chooses a material
                            // there, its own code replaces the typed text.
                            material = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao,
                                textCodigoMaterial.getText(), null, null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            labelDescMaterial.setText("Não cadastrado");
                            return;
                        }
                        if (material == null) {
                            material = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(material, textCodigoMaterial);
                        }
                        if (material != null) {
                            textCodigoMaterial.setText(material.getCodigo()
                                .toString());
                            labelDescMaterial.setText(material.getDescricao());
                        } else {
                            labelDescMaterial.setText("Não cadastrado");
                        }
                    }
                }
            }

            // Re-applies the enabling rules whenever the material field gains focus, so they
            // reflect origin text typed just before.
            public void focusGained(FocusEvent e) {
                controlaCampos();
            }
        });

        // Seven named columns. The last three hold objects and are removed from the view below but
        // stay in the model, where getValueAt and findColumn still reach them.
        this.modeloMaterial = new ModeloGridTable(new String[] { "Código",
            "Material", "Estoque", "Quantidade", "Objeto", "ObjetoMaterial",
            "Patrimonios" }) {


            // No cell is editable in place; quantities change only through the input fields and
            // alterarMaterial.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return Boolean.FALSE;
            }
            public Class getColumnClass(int columnIndex) {
                return super.getColumnClass(columnIndex);
            }
            // A structure change makes JTable rebuild its view columns from the model, which would
            // show the three object columns again, so they are removed after each change. The null
            // check covers any change fired before tabelaMaterial is assigned. The
            // IllegalArgumentException that getColumn throws when a column is already absent is
            // ignored.
            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
                try{
                    if(tabelaMaterial != null){
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("ObjetoMaterial"));
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Patrimonios"));
                    }
                } catch(IllegalArgumentException e){
                // não faz nada.
                }
            }

            // The model is also the header's mouse listener. After the inherited handling, the
            // hidden columns are removed again, and the IllegalArgumentException raised when they
            // are already gone is ignored.
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                try{
                    // Remove novamente as colunas internas.
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("ObjetoMaterial"));
                    tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Patrimonios"));
                } catch(IllegalArgumentException e1){
                    //não faz nada.
                }
            }
        };

        // removeColumn only drops the column from the view's column model. The model keeps all
        // seven columns, and later code reaches them through findColumn or the COLUNA_* indexes.
        this.tabelaMaterial = new JTable(this.modeloMaterial);
        this.tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
        this.tabelaMaterial.removeColumn(tabelaMaterial.getColumn("ObjetoMaterial"));
        this.tabelaMaterial.removeColumn(this.tabelaMaterial.getColumn("Patrimonios"));
        this.tabelaMaterial.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                }
            });
        // Registers the model itself for header clicks, which reach the mouseClicked override
        // above.
        this.tabelaMaterial.getTableHeader().addMouseListener(
            this.modeloMaterial);

        this.scrollMaterial = new JScrollPane(this.tabelaMaterial);
        // Widths in model column order; the three trailing zeros belong to the hidden columns.
        this.modeloMaterial.setColumnSize(new int[] { 70, 0, 100, 100,
            0, 0, 0 }, this.tabelaMaterial);

        // Define o renderer desta tabela.
        EstoqueRenderer renderer = new EstoqueRenderer();
        // Registered for Object.class, so EstoqueRenderer paints every cell whose column class
        // resolves to Object and can highlight rows whose material requests patrimony.
        tabelaMaterial.setDefaultRenderer(Object.class, renderer);

        this.tabelaMaterial.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Delete removes the selected row only when the confirmation returns YES_OPTION.
                // Space behaves like a double click.
                if ((tabelaMaterial.getSelectedRow() > -1)
                    && (e.getKeyCode() == KeyEvent.VK_DELETE)
                    && (Funcoes.mensagem(TransferenciaEstoque.this,
                        "Deseja excluir o registro selecionado?",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {

                    // After the row is removed, controlaCampos may re-enable the origin and
                    // destination fields and Importar if the table is now empty.
                    modeloMaterial.removeLine(tabelaMaterial.getSelectedRow());
                    textCodigoMaterial.grabFocus();
                    controlaCampos();
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space mirrors the double-click handling. Materials flagged both to request
                    // patrimony and as fixed assets get the patrimony popup; any other material is
                    // loaded for editing.
                    int row = tabelaMaterial.getSelectedRow();
                    if (row >= 0) {
                        MaterialBean material = (MaterialBean) modeloMaterial.getValueAt(
                            row, modeloMaterial.findColumn("ObjetoMaterial"));
                        if (material.getSolicitarPatrimonio() != null
                            && material.getSolicitarPatrimonio()
                            && material.getImobilizado() != null
                            && material.getImobilizado()) {
                            // Solicitar patrimônio.
                            abrirPopup();
                        } else {
                            // alterar registro.
                            alterarMaterial();
                        }
                    }
                }
            }


        });
        this.buttonOK.addActionListener(this);

        this.tabelaMaterial.addMouseListener(new MouseAdapter() {

            // A single click leaves edit mode and clears the inputs. A double click on a selected
            // row either shows the patrimony popup or loads the row for editing, using the same
            // two flags as the Space key.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    isAlterando = Boolean.FALSE;
                    textCodigoMaterial.clear();
                    labelDescMaterial.setText("");
                    textQuantidade.clear();
                } else if (e.getClickCount() == 2) {
                    int row = tabelaMaterial.getSelectedRow();
                    if (row >= 0) {
                        MaterialBean material = (MaterialBean) modeloMaterial.getValueAt(
                            row, modeloMaterial.findColumn("ObjetoMaterial"));
                        if (material != null
                            && material.getSolicitarPatrimonio() != null
                            && material.getSolicitarPatrimonio()
                            && material.getImobilizado() != null
                            && material.getImobilizado()) {
                            // Ao clicar duas vezes abre o pop-up.
                            abrirPopup();
                        } else {
                            // alterar registro.
                            alterarMaterial();
                        }
                    }
                }

                // Runs after both click kinds so the material code field follows the new
                // isAlterando value.
                controlaCampos();
            }
        });

        this.menuMaterial.add(itemAlterar);
        this.menuMaterial.add(itemConfigurarPatrimonios);

        this.menuImportar.add(itemRequisicao);
        this.menuImportar.add(itemNotaFiscalEntrada);

        this.itemAlterar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                alterarMaterial();
            }
        });

        // isAlterando is set around the call so configurarPatrimonios starts from the list already
        // stored in the row, not from the material's registered patrimonies. The row's stock entry
        // quantity is the number of patrimonies to select.
        this.itemConfigurarPatrimonios.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int row = tabelaMaterial.getSelectedRow();
                isAlterando = Boolean.TRUE;
                if (row >= 0) {
                    MaterialBean beanMat = (MaterialBean) modeloMaterial.getValueAt(
                        row, modeloMaterial.findColumn("ObjetoMaterial"));
                    LancamentoEstoqueBean lanctoBean = (LancamentoEstoqueBean) modeloMaterial.getValueAt(
                        row, modeloMaterial.findColumn("Objeto"));
                    // Reconfigura os patrimônios e atualiza a tabela.
                    ArrayList<DadosPatrimonio> dadosPatrimonio = configurarPatrimonios(beanMat,
                        lanctoBean.getQuantidade());
                    // A null result means the dialog was refused, so the stored list is kept
                    // unchanged.
                    if (dadosPatrimonio != null) {
                        modeloMaterial.setValueAt(dadosPatrimonio, row,
                            modeloMaterial.findColumn("Patrimonios"));
                    }
                }
                isAlterando = Boolean.FALSE;
            }
        });

        // The requisition item and buttonImportar both reach importar. The invoice item exists
        // only in this menu, which actionPerformed shows only to users who have the invoice import
        // access.
        this.itemRequisicao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                importar();
            }
        });

        this.itemNotaFiscalEntrada.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                importarNotaFiscal();
            }
        });

        // Inicializa controles extra.
        this.labelVlrData.setMinimumSize(new Dimension(150, 20));
        // Fixed sizes keep the date and user boxes from resizing as their text changes.
        this.labelVlrData.setPreferredSize(new Dimension(150, 20));
        this.labelVlrData.setMaximumSize(new Dimension(150, 20));
        this.labelVlrUsuario.setMinimumSize(new Dimension(90, 20));
        this.labelVlrUsuario.setPreferredSize(new Dimension(90, 20));
        this.labelVlrUsuario.setMaximumSize(new Dimension(90, 20));

        // The empty label with weightx 1 at the end absorbs spare width and keeps the four header
        // items packed at the left.
        JPanel panelCabecalho = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelCabecalho.add(this.labelData, gridBagConstraints);
        gridBagConstraints.gridx++;
        gridBagConstraints.insets = new Insets(1, 0, 0, 20);
        panelCabecalho.add(this.labelVlrData, gridBagConstraints);
        gridBagConstraints.gridx++;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelCabecalho.add(this.labelUsuario, gridBagConstraints);
        gridBagConstraints.gridx++;
        panelCabecalho.add(this.labelVlrUsuario, gridBagConstraints);
        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        panelCabecalho.add(new JLabel(), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 10, 0);
        gridBagConstraints.gridwidth = 4;
        // gridwidth 4 lets the header span the label, code, button and description columns of the
        // rows below.
        this.panelCentro.add(panelCabecalho, gridBagConstraints);
        this.labelOrigem.setText("Célula Origem:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        gridBagConstraints.gridy = 1;
        this.panelCentro.add(this.labelOrigem, gridBagConstraints);
        this.labelDestino.setText("Célula Destino:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelCentro.add(this.labelDestino, gridBagConstraints);
        this.panelMaterial.setBorder(BorderFactory.createTitledBorder(
            "Materiais"));
        this.panelMaterial.setLayout(new GridBagLayout());
        this.labelMaterial.setText("Material");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.labelMaterial, gridBagConstraints);
        this.labelQuantidade.setText("Quantidade");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.labelQuantidade, gridBagConstraints);
        this.buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
        this.buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
        this.buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.buttonBuscaMaterial, gridBagConstraints);
        this.buttonOK.setMaximumSize(new Dimension(40, 20));
        this.buttonOK.setMinimumSize(new Dimension(40, 20));
        this.buttonOK.setPreferredSize(new Dimension(40, 20));
        this.buttonOK.setMargin(new Insets(1, 1, 1, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.buttonOK, gridBagConstraints);
        this.labelDescMaterial.setBorder(BorderFactory.createTitledBorder(""));
        this.labelDescMaterial.setPreferredSize(new Dimension(24, 20));
        this.labelDescMaterial.setMinimumSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        this.panelMaterial.add(this.labelDescMaterial, gridBagConstraints);
        this.textCodigoMaterial.setMaximumSize(new Dimension(70, 20));
        this.textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
        this.textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.textCodigoMaterial, gridBagConstraints);
        this.textQuantidade.setMaximumSize(new Dimension(80, 20));
        this.textQuantidade.setMinimumSize(new Dimension(80, 20));
        this.textQuantidade.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelMaterial.add(this.textQuantidade, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        this.panelMaterial.add(this.scrollMaterial, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        // Only this cell gets weighty, so extra height goes to the material table.
        this.panelCentro.add(this.panelMaterial, gridBagConstraints);
        this.textCodigoOrigem.setMinimumSize(new Dimension(70, 20));
        this.textCodigoOrigem.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        this.panelCentro.add(this.textCodigoOrigem, gridBagConstraints);
        this.textCodigoDestino.setMinimumSize(new Dimension(70, 20));
        this.textCodigoDestino.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelCentro.add(this.textCodigoDestino, gridBagConstraints);
        this.buttonBuscaOrigem.setMaximumSize(new Dimension(20, 20));
        this.buttonBuscaOrigem.setMinimumSize(new Dimension(20, 20));
        this.buttonBuscaOrigem.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        this.panelCentro.add(this.buttonBuscaOrigem, gridBagConstraints);
        this.buttonBuscaDestino.setMaximumSize(new Dimension(20, 20));
        this.buttonBuscaDestino.setMinimumSize(new Dimension(20, 20));
        this.buttonBuscaDestino.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.panelCentro.add(this.buttonBuscaDestino, gridBagConstraints);
        this.labelDescOrigem.setBorder(BorderFactory.createTitledBorder(""));
        this.labelDescOrigem.setMinimumSize(new Dimension(56, 20));
        this.labelDescOrigem.setPreferredSize(new Dimension(56, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        this.panelCentro.add(this.labelDescOrigem, gridBagConstraints);
        this.labelDescDestino.setBorder(BorderFactory.createTitledBorder(""));
        this.labelDescDestino.setMinimumSize(new Dimension(56, 20));
        this.labelDescDestino.setPreferredSize(new Dimension(56, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        this.panelCentro.add(this.labelDescDestino, gridBagConstraints);
        // Painel que possui a legenda.
        this.panelLegenda = this.montaPainelLegenda();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        this.panelCentro.add(this.panelLegenda, gridBagConstraints);
        
        this.buttonImportar.setText("Importar");
        
        // Importar and its explanation label sit at the left and the four basic buttons at the
        // right, side by side in row 0 of panelBotoes.
        JPanel panelImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelImportar.add(this.buttonImportar);
        panelImportar.add(this.labelImportarDesabilitado);
        
        JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoesBasicos.add(this.buttonNovo);
        panelBotoesBasicos.add(this.buttonTransferir);
        panelBotoesBasicos.add(this.buttonCancelar);
        panelBotoesBasicos.add(this.buttonFechar);

        this.buttonNovo.setText("Novo");
        this.buttonTransferir.setText("Transferir");
        this.buttonCancelar.setText("Cancelar");
        this.buttonFechar.setText("Fechar");
        this.panelBotoes.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        this.panelBotoes.add(panelImportar, gridBagConstraints);
        gridBagConstraints.gridx++;
        this.panelBotoes.add(panelBotoesBasicos, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        this.panelCentro.add(this.panelBotoes, gridBagConstraints);
    }
    
    /**
     * Shows the row menu centred horizontally over the table and vertically at the middle of the
     * selected row. With row 2 and a row height of 16, y = 2*16 + 16/2 = 40.
     */
    private void abrirPopup() {
        if (tabelaMaterial.getSelectedRowCount() > 0) {
            int x = tabelaMaterial.getWidth() / 2 - menuMaterial.getWidth() / 2;
            int y = tabelaMaterial.getSelectedRow()
                * tabelaMaterial.getRowHeight() + tabelaMaterial.getRowHeight()
                / 2;
            menuMaterial.show(tabelaMaterial, x, y);
        }
    }

    /**
     * Abre o popup de importar.
     */
    private void abrirPopupImportar() {
        // Displays both import options with buttonImportar as the invoker.
        menuImportar.show(this.buttonImportar, this.buttonImportar.getX(),
            this.buttonImportar.getY());
    }

    /**
     * Returns the patrimony list to keep in the row, or null to stop the add. Callers treat null
     * as a refusal only for materials flagged both to request patrimony and as fixed assets. For
     * other materials no dialog is shown, and the method returns a new empty list, or the row's
     * list while editing.
     */
    private ArrayList<DadosPatrimonio> configurarPatrimonios(
        MaterialBean beanMat, Double quantidade) {
        ArrayList<MaterialPatrimonioBean> patrimonios = beanMat.getPatrimonios();
        ArrayList<DadosPatrimonio> dadosPatrimonio = null;
        // Proceeds when the material has at least quantidade registered patrimonies or does not
        // request patrimony. With 2 registered and quantidade 3.0, 2 < 3, so a requesting material
        // takes the last branch: a warning that too few are registered, focus back on the material
        // field, and a null result.
        if ((patrimonios != null && !(patrimonios.size() < quantidade))
            || !(beanMat.getSolicitarPatrimonio() != null
                && beanMat.getSolicitarPatrimonio() && beanMat.getImobilizado() != null 
                && beanMat.getImobilizado())) {
            if (!this.isAlterando) {
                // Nova lista de patrimônios.
                dadosPatrimonio = new ArrayList();
            } else {
                // While editing, the list comes from the selected row's hidden Patrimonios column
                // and may be null; the registered patrimonies are not reloaded in that case.
                int row = tabelaMaterial.getSelectedRow();
                if (row >= 0) {
                    // Altera os patrimônios já configurados.
                    dadosPatrimonio = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(
                        row, this.modeloMaterial.findColumn("Patrimonios"));
                }
            }
            Patrimonio p = Patrimonio.novaInstancia(getTopLevelAncestor(), true);
            if ((beanMat.getSolicitarPatrimonio() != null
                && beanMat.getSolicitarPatrimonio() && beanMat.getImobilizado() != null 
                && beanMat.getImobilizado())) {
                // Carrega os patrimônios cadastrados no material.
                if (!this.isAlterando) {
                    // Builds one entry per registered patrimony and asks the service whether each
                    // one may be altered. An entry whose construction throws, for example from a
                    // null invoice number reaching toString, is skipped and the rest are kept.
                    MaterialPatrimonioService servicePatrimonioMaterial = new MaterialPatrimonioService();
                    if (patrimonios != null) {
                        for (int i = 0; i < patrimonios.size(); i++) {
                            MaterialPatrimonioBean patrimonioBean = patrimonios.get(i);
                            DadosPatrimonio auxAdiciona = null;
                            try {
                                auxAdiciona = new DadosPatrimonio(
                                        beanMat, patrimonioBean.getPatrimonio(),
                                        patrimonioBean.getSerie(),
                                        patrimonioBean.getNumeroNotaFiscal().toString(),
                                        patrimonioBean.getSetor(),
                                        servicePatrimonioMaterial.podeAlterarPatrimonioMaterial(
                                            Variaveis.filialPadrao,
                                            beanMat.getCodigo().toString(),
                                            patrimonioBean.getPatrimonio()), false);
                            } catch (Exception e) {
                                continue;
                            }
                            if (dadosPatrimonio != null) {
                                dadosPatrimonio.add(auxAdiciona);
                            }
                        }
                    }
                }
                // Exibe tela de configuração de patrimônio.
                if (p != null) {
                    // Repeats until the user cancels or confirms exactly quantidade selected
                    // entries; an empty list is handed to the dialog as null. With quantidade 3
                    // and 2 selected, the "inferior" warning appears and the dialog reopens with
                    // the list it returned, so earlier choices are kept.
                    while (true) {
                        p.setPatrimonios((dadosPatrimonio == null || dadosPatrimonio.size() == 0) ? null
                            : dadosPatrimonio);
                        p.setVisible(true);
                        if (p.getOK()) {
                            dadosPatrimonio = p.getPatrimonios();
                            // Verifica se a quantidade de patrimônios
                            // adicionados corresponde com a quantidade da
                            // transferência.
                            int qtde = 0;
                            for (int i = 0; i < dadosPatrimonio.size(); i++) {
                                if (dadosPatrimonio.get(i).isSelecionado()) {
                                    qtde++;
                                }
                            }
                            if (qtde < quantidade) {
                                Funcoes.mensagem(
                                    this,
                                    "A quantidade de patrimônios selecionada é inferior à quantidade a ser transferida.\nDeve-se selecionar "
                                        + Funcoes.formataDecimal(quantidade)
                                        + " patrimônio(s).",
                                    Funcoes.MENSAGEM_AVISO);
                                continue;
                            } else if (qtde > quantidade) {
                                Funcoes.mensagem(
                                    this,
                                    "A quantidade de patrimônios selecionada é superior à quantidade a ser transferida.\nDeve-se selecionar apenas "
                                        + Funcoes.formataDecimal(quantidade)
                                        + " patrimônio(s).",
                                    Funcoes.MENSAGEM_AVISO);
                                continue;
                            }
                            // On a matching selection, every entry the dialog returned, selected
                            // or not, becomes a MaterialPatrimonioBean. The material's registered
                            // list is replaced when the result is not empty, and transferir later
                            // saves this material bean.
                            ArrayList<MaterialPatrimonioBean> listaPatrimonios = new ArrayList<MaterialPatrimonioBean>();
                            if (patrimonios != null) {
                                for (int i = 0; i < dadosPatrimonio.size(); i++) {
                                    DadosPatrimonio dados = dadosPatrimonio.get(i);
                                    MaterialPatrimonioBean patrimonio = new MaterialPatrimonioBean();
                                    patrimonio.setFilial(beanMat.getFilial());
                                    patrimonio.setMaterial((MaterialVO) beanMat.toVO());
                                    patrimonio.setNumeroNotaFiscal(Integer.parseInt(dados.getNotaFiscal()));
                                    patrimonio.setSerie(dados.getSerie());
                                    patrimonio.setPatrimonio(dados.getPatrimonio());
                                    patrimonio.setSetor(dados.getSetor());
                                    patrimonio.setInutilizado(Boolean.FALSE);
                                    listaPatrimonios.add(patrimonio);
                                }
                            }
                            if (listaPatrimonios.size() > 0) {
                                beanMat.setPatrimonios(listaPatrimonios);
                            }
                            return dadosPatrimonio;
                        } else {
                            // Cancelling refuses a new addition with a warning and a null result.
                            // While editing, it returns the list the method already held, so the
                            // row stays as it was.
                            if (!this.isAlterando) {
                                Funcoes.mensagem(
                                    this,
                                    "Não é possível transferir o(s) material(is) sem selecionar o(s) patrimônio(s).",
                                    Funcoes.MENSAGEM_AVISO);
                                return null;
                            }
                            return dadosPatrimonio;
                        }
                    }
                }
            }
            // Reached by materials that do not request patrimony.
            return dadosPatrimonio;
        } else if (patrimonios == null) {
            // These two warnings cover a requesting material with no registered patrimonies or
            // with fewer than quantidade; both fall through to focus the material field and return
            // null.
            Funcoes.mensagem(
                this,
                "Não há patrimônios definidos para o material.\nConfigure os patrimônios do material no Cadastro de Material.",
                Funcoes.MENSAGEM_AVISO);
        } else {
            Funcoes.mensagem(
                this,
                "A quantidade de patrimônios definidos no Cadastro de Material\né inferior a "
                    + Funcoes.formataDecimal(quantidade)
                    + ".\nConfigure os patrimônios em falta no Cadastro de Material.",
                Funcoes.MENSAGEM_AVISO);
        }
        textCodigoMaterial.selectAll();
        textCodigoMaterial.grabFocus();
        return null;
    }

    /**
     * Loads the selected row into the inputs and enters edit mode; the next OK press updates this
     * row through adicionarMaterial(). The Código cell must hold an Integer and the Quantidade
     * cell a String, which is how both addLine calls store them.
     */
    private void alterarMaterial() {
        int row = tabelaMaterial.getSelectedRow();
        if (row >= 0) {
            this.textCodigoMaterial.setText(((Integer) modeloMaterial.getValueAt(
                row, modeloMaterial.findColumn("Código"))).toString());
            this.labelDescMaterial.setText((String) modeloMaterial.getValueAt(
                row, modeloMaterial.findColumn("Material")));
            this.textQuantidade.setText((String) modeloMaterial.getValueAt(row,
                modeloMaterial.findColumn("Quantidade")));
            isAlterando = Boolean.TRUE;
            this.controlaCampos();
            this.textQuantidade.grabFocus();
        }
    }

    /**
     * A bordered 10x10 swatch in COR_SOLICITA_PATRIMONIO, its caption in a 10-point font, and a
     * filler label that pushes both to the left.
     */
    private JPanel montaPainelLegenda() {
        // Monta a legenda da tabela.
        JPanel pnlLegenda = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(COR_SOLICITA_PATRIMONIO);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        pnlLegenda.add(pnlCorLegenda, c);
        JLabel lblLegenda = new JLabel("Material solicita patrimônio");
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        pnlLegenda.add(lblLegenda, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        pnlLegenda.add(new JLabel(), c);
        return pnlLegenda;
    }

    /**
     * Retorna o código de acesso do Módulo Transferência entre Estoques.
     * 
     * @return código de acesso.
     */
    public static long getModuloAcesso() {
        // Parses a fixed decimal string into the long access code returned to callers.
        return Long.parseLong("1200300300");
    }

    /**
     * Retorna o código de acesso do Módulo Importar Nota Fiscal de Entrada da Transferência entre Estoques.
     * 
     * @return código de acesso do Módulo Importar Nota Fiscal de Entrada.
     */
    public static long getModuloAcessoNotaFiscalEntrada() {

        // Parses the fixed access code that actionPerformed passes to Acesso.getAcesso before
        // offering the invoice import.
        return Long.parseLong("1200300301");
    }

    /**
     * Dispatches on the event source. The search buttons store the cell VO they return, so
     * cancelling a search also sets the corresponding celula*Aux field to null.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonNovo) {
            novo();
        } else if (e.getSource() == buttonCancelar) {
            cancelar();
        } else if (e.getSource() == buttonTransferir) {
            transferir();
        } else if (e.getSource() == buttonFechar) {
            fechar();
        } else if (e.getSource() == buttonBuscaDestino) {
            celulaDestinoAux = pesquisaCelula(textCodigoDestino,
                labelDescDestino);
        } else if (e.getSource() == buttonBuscaOrigem) {
            celulaOrigemAux = pesquisaCelula(textCodigoOrigem, labelDescOrigem);
        } else if (e.getSource() == buttonBuscaMaterial) {
            pesquisaMaterial();
        } else if (e.getSource() == buttonOK) {
            adicionarMaterial();
        } else if (e.getSource() == buttonImportar) {
            // Users with the invoice import access get a menu offering both import kinds; everyone
            // else imports a requisition directly.
            if (Acesso.getAcesso(getModuloAcessoNotaFiscalEntrada())) {
                abrirPopupImportar();
            } else {
                importar();
            }
        }
    }

    /**
     * Imports one open requisition into the table, or does nothing when the search is cancelled.
     * Otherwise it loads the full bean, adopts the requisition's destination cell and disables
     * Importar. Each item then goes through adicionarMaterial with the import flag, so every
     * quantity is checked against the origin cell already chosen.
     */
    private void importar() {

        RequisicaoEstoqueVO requisicao = new RequisicaoEstoqueVO();
        RequisicaoEstoqueService serviceRequisicao = new RequisicaoEstoqueService();
        requisicao = (RequisicaoEstoqueVO) serviceRequisicao.pesquisaRequisicaoAbertaVO(
            Laboratorio.getInstancia(), requisicao,
            "Pesquisando Requisições", Boolean.FALSE);
        if (requisicao != null) {
            RequisicaoEstoqueBean reqBean = null;
            // Stored before the rows are filled because adicionarMaterial reads requisicaoAux for
            // each imported row's requisition code and shortage record.
            requisicaoAux = requisicao;
            
            try {
                reqBean = (RequisicaoEstoqueBean) serviceRequisicao.get(
                    requisicao.getFilial().getCodigo().toString(),
                    requisicao.getCodigo().toString());
            } catch (Exception e1) {
                ErrorLogger.mostraMensagem(
                    this,
                    e1.getMessage(),
                    e1.getStackTrace(),
                    "TransferenciaEstoque:importar");
                return;
            }
            // The destination is taken from the requisition even when that cell is inactive; only
            // the text fields depend on the check below.
            celulaDestinoAux = reqBean.getCelulaEstoque();
            buttonImportar.setEnabled(Boolean.FALSE);
            // adicionarMaterial checks balances against the origin cell and reads
            // celulaDestinoAux, assigned just above, only for the lot dialogs.
            preencherDadosRequisicao(reqBean);
            // An inactive or missing requisition cell leaves the destination fields as they were
            // and only shows a warning.
            if (reqBean.getCelulaEstoque() != null
                && !reqBean.getCelulaEstoque().getInativa()) {
                textCodigoDestino.setText(reqBean.getCelulaEstoque().getCodigo().toString());
                labelDescDestino.setText(reqBean.getCelulaEstoque().getDescricao());
            } else {
                Funcoes.mensagem(
                    this,
                    "A célula de estoque de destino está inativa.",
                    Funcoes.MENSAGEM_AVISO);
            }
            // Stamps the current login and time as the transfer's user and moment, switches to
            // editing mode and moves focus to the origin when it can take it.
            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);
            usuarioAux = usuario;
            labelVlrUsuario.setText(usuarioAux.getCodigo());
            dataAux = new Date();
            labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss",
                dataAux));
            setStatus(3);
            controlaCampos();
            if (textCodigoOrigem.isFocusable() && textCodigoOrigem.isEnabled()) {
                textCodigoOrigem.grabFocus();
            }
        }
    }
    
    /**
     * Importa dados da nota fiscal de entrada selecionada, através do módulo Importar Nota Fiscal de Entrada
     * da transferência de estoque.
     */
    public void importarNotaFiscal() {
        // Imports the items of one incoming invoice. The search returns a Hashtable describing the
        // chosen record, and its "nfi_codigo" entry selects it; the VO, then the bean, then the
        // item list are loaded for the default branch. Any exception is shown and leaves the list
        // null, after which the screen still switches to editing mode with a fresh user and time.
        NotaFiscalService service = new NotaFiscalService();
        NotaFiscalBean notaBean = null;
        NotaFiscalVO notaVO = null;
        ArrayList<NotaFiscalMaterialBean> listaMateriais = null;
        
        try {
            Hashtable selecionados = service.pesquisaNotaEntradaVO(getTopLevelAncestor(), new NotaFiscalVO(),
                "Pesquisando Notas Fiscais de Entrada");
            
            if(selecionados != null && selecionados.size() > 0){
                notaVO = (NotaFiscalVO) service.getVO(Variaveis.filialPadrao, selecionados.get("nfi_codigo").toString());
                if(notaVO != null){
                    notaBean = (NotaFiscalBean) new NotaFiscalDao().getBean(Variaveis.filialPadrao,
                        String.valueOf(notaVO.getCodigo()));
                }
                listaMateriais = new NotaFiscalMaterialService().getMateriaisNotaFiscal
                    (Variaveis.filialPadrao, notaBean.getCodigo().toString());
            }
            
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da nota fiscal de entrada.\n" + e.getMessage(), e.getStackTrace());
        }
        
        // Importar is re-enabled right after, but controlaCampos below recomputes it from the row
        // count, so it ends disabled when any item was added.
        buttonImportar.setEnabled(Boolean.FALSE);
        // Items are added with the import flag false, so invoice rows get no requisition code and
        // no shortage records.
        if(listaMateriais != null){
            preencheDadosNotaFiscal(listaMateriais);
        }
        buttonImportar.setEnabled(Boolean.TRUE);
        
        // Dados relacionados ao usuário.
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(Variaveis.login);
        usuarioAux = usuario;
        labelVlrUsuario.setText(usuarioAux.getCodigo());
        dataAux = new Date();
        labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
        
        setStatus(3);
        controlaCampos();
        if (textCodigoOrigem.isFocusable() && textCodigoOrigem.isEnabled()) {
            textCodigoOrigem.grabFocus();
        }
        
    }

    /**
     * Adds each requisition item with its requested quantity and the import flag set. An item
     * whose material cannot be loaded is logged and skipped, and the remaining items continue.
     */
    private void preencherDadosRequisicao(RequisicaoEstoqueBean requisicao) {
        ArrayList<RequisicaoEstoqueMaterialBean> materiais = requisicao.getMateriais();
        MaterialBean beanMaterial;
        LancamentoEstoqueBean lancto;
        for (int i = 0; i < materiais.size(); i++) {
            RequisicaoEstoqueMaterialBean material = materiais.get(i);
            beanMaterial = null;
            try {
                beanMaterial = (MaterialBean) new MaterialService().getTodos(
                    Variaveis.filialPadrao,
                    material.getMaterial().getCodigo().toString(), null, null);

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível carregar os dados do material.\n"
                        + e.getMessage(), e.getStackTrace());
            }
            if (beanMaterial != null) {
                lancto = new LancamentoEstoqueBean();
                adicionarMaterial(beanMaterial, material.getQuantidade(),
                    lancto, true);
            }
        }
    }
    
    /**
     * Same loop as preencherDadosRequisicao over the invoice items, passing each item's quantity
     * with the import flag false.
     */
    private void preencheDadosNotaFiscal(ArrayList<NotaFiscalMaterialBean> listaMateriais) {
        MaterialBean beanMaterial;
        LancamentoEstoqueBean lancto;
        for (int i = 0; i < listaMateriais.size(); i++) {
            NotaFiscalMaterialBean nota = listaMateriais.get(i);
            beanMaterial = null;
            try {
                beanMaterial = (MaterialBean) new MaterialService().getTodos(
                    Variaveis.filialPadrao,
                    nota.getMaterial().getCodigo().toString(), null, null);

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível carregar os dados do material.\n"
                        + e.getMessage(), e.getStackTrace());
            }
            if (beanMaterial != null) {
                lancto = new LancamentoEstoqueBean();
                adicionarMaterial(beanMaterial, nota.getQuantidade(), lancto,
                    false);
            }
        }
    }

    /**
     * Adiciona material à transferência.
     * 
     * @param bean
     *      material a ser adicionado.
     * @param quantidade
     *      quantidade.
     * @param lancto
     *      lançamento de estoque do material.
     * @param importacao
     *      true caso o material venha da importação de uma requisição.
     */
    private void adicionarMaterial(MaterialBean bean, Double quantidade,
        LancamentoEstoqueBean lancto, boolean importacao) {
        // Shared add path for imports and the filter dialog. A material already in the table is
        // merged into its row; otherwise the origin balance decides whether the material is
        // skipped or clamped, then patrimonies and lots are requested and a row is appended.
        // controlaCampos runs at the end only when no early return was taken.
        SaldoEstoqueCelulaBean saldoCelula = null;
        if (bean != null) {
            // Duplicates are merged by material code. The row's Quantidade text has commas turned
            // into dots before parsing, so "2,00" plus 3.0 gives 2.0 + 3.0 = 5.0, which is written
            // back formatted. The merge returns at once: it skips the balance, patrimony and lot
            // steps and leaves the row's stock entry object unchanged.
            for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                if (bean.getCodigo().intValue() == ((Integer) modeloMaterial.getValueAt(
                    i, modeloMaterial.findColumn("Código"))).intValue()) {
                    String quantidadeStr = modeloMaterial.getValueAt(
                        i, modeloMaterial.findColumn("Quantidade"))
                        .toString().replace(",", ".");
                    double quantidadeMaterialCelula;
                    
                    // Text that still fails to parse counts as 0 after an error message, so the
                    // row ends up holding only the added quantity.
                    try {
                        quantidadeMaterialCelula = Double.parseDouble(quantidadeStr);
                    } catch (NumberFormatException e) {
                        quantidadeMaterialCelula = 0;
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                            "Erro ao adicionar quantidade de material", e.getStackTrace());
                    }
                    double novaQuantidade = quantidadeMaterialCelula + quantidade;
                    modeloMaterial.setValueAt(Funcoes.formataDecimal(novaQuantidade), i,
                        modeloMaterial.findColumn("Quantidade"));
                    return;
                }
            }
            // Reads this material's balance in the origin cell for the default branch. Any
            // exception, including the one raised when celulaOrigemAux is null, is shown and
            // leaves saldoCelula null, which the next check treats as no balance.
            try {
                saldoCelula = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().
                    getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao,
                    String.valueOf(bean.getCodigo()), celulaOrigemAux.getCodigo().toString());
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível obter saldo em estoque do material.", e.getStackTrace());
            }
            if ((saldoCelula == null) || (saldoCelula.getSaldo() == 0)) {
                
                // An imported material without balance is remembered with 0 transferred and the
                // requested quantity, so transferir can later ask for the whole amount again.
                // contains relies on material-code equality, so a repeat of the same material is
                // not recorded twice.
                if (importacao) {
                    MaterialSobraFaltaImportacao materiaSobraFaltaImportacao = new MaterialSobraFaltaImportacao();
                    materiaSobraFaltaImportacao.setMaterialVO((MaterialVO) bean.toVO());
                    materiaSobraFaltaImportacao.setQuantidadeTransferida(0.0d);
                    materiaSobraFaltaImportacao.setRequisicaoEstoqueVO(this.requisicaoAux);
                    materiaSobraFaltaImportacao.setQuantidadeDaImportacao(quantidade);
                    if (!this.materiaSobraFaltaImportacoes.contains(materiaSobraFaltaImportacao)) {
                        this.materiaSobraFaltaImportacoes.add(materiaSobraFaltaImportacao);
                    }
                }
                
                StringBuilder buf = new StringBuilder();
                
                buf.append("Não há saldo em estoque para o material \""
                    + bean.getDescricao() + "\".\nO material será ignorado.");
                Funcoes.mensagem(this, buf.toString(),
                    Funcoes.MENSAGEM_AVISO);
                return;
            } else if (quantidade > saldoCelula.getSaldo()) {
                StringBuilder buf = new StringBuilder();
                buf.append("A quantidade em estoque do material \""
                    + bean.getDescricao()
                    + "\" é inferior a quantidade a ser transferida.");
                buf.append("\nSaldo atual em estoque = ").append(
                    Funcoes.formataDecimal(saldoCelula.getSaldo())).append(".");
                buf.append("\nA quantidade disponível será utilizada.");
                Funcoes.mensagem(this, buf.toString(),
                    Funcoes.MENSAGEM_AVISO);
                quantidade = saldoCelula.getSaldo();
            }
            // pesquisaMaterial passes null, so a fresh stock entry is created here for its
            // materials.
            if (lancto == null) {
                lancto = new LancamentoEstoqueBean();
            }
            lancto.setMaterial((MaterialVO) bean.toVO());
            lancto.setQuantidade(quantidade);
            // Pega patrimônios.
            ArrayList<DadosPatrimonio> dadosPatrimonio = configurarPatrimonios(
                bean, lancto.getQuantidade());
            // A material that requests patrimony is dropped when configurarPatrimonios returns
            // null; other materials keep the empty list it returns.
            if ((bean.getSolicitarPatrimonio() != null
                && bean.getSolicitarPatrimonio()
                && bean.getImobilizado() != null
                && bean.getImobilizado())
                && dadosPatrimonio == null) {
                return;
            }
            
            // Lot-controlled materials need the lot dialogs to succeed. Passing true makes
            // solicitarAtualizarLote take the quantity from lancto rather than the text field; the
            // destination and origin cells are passed as the entry and exit cells.
            if(bean.getSolicitarLote()) {
                if (!solicitarAtualizarLote(bean, lancto, true, celulaDestinoAux, celulaOrigemAux)){
                    Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
                    return;
                }
            }
            
            // The array order must match the COLUNA_* constants. The Estoque column shows the
            // origin balance read just above. A requisition code is stored only for import rows,
            // which reads requisicaoAux; invoice and filter rows store false and null.
            modeloMaterial.addLine(new Object[] {
                bean.getCodigo(),
                bean.getDescricao(),
                (saldoCelula != null) ? Funcoes.formataDecimal(saldoCelula
                    .getSaldo()) : "0,00",
                Funcoes.formataDecimal(quantidade), lancto, bean,
                dadosPatrimonio, importacao,
                importacao ? requisicaoAux.getCodigo() : null });
            // Clears the inputs so the next manual entry starts empty.
            textCodigoMaterial.setText("");
            textQuantidade.setText("");
        }
        controlaCampos();
    }

    /**
     * Handler for OK, used both for new entries and for edits. It checks in order that the origin
     * is present and resolved, that the quantity is positive, and that a material is typed and
     * resolved; each failure warns and focuses the field involved. Unlike the import path, a
     * quantity above the balance is refused rather than clamped.
     */
    private void adicionarMaterial() {
        int row = tabelaMaterial.getSelectedRow();
        if (!textCodigoOrigem.getText().isEmpty()
            && !labelDescOrigem.getText().equalsIgnoreCase("Não cadastrado")) {
            // Empty text, or a value of zero or less, is rejected as an invalid quantity.
            if (textQuantidade.getText().isEmpty()
                || Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())) <= 0) {
                Funcoes.mensagem(this, "Quantidade inválida.",
                    Funcoes.MENSAGEM_AVISO);
                if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                    textQuantidade.selectAll();
                    ScreenUtil.requisitarFoco(textQuantidade);
                }
            } else {

                // The description label text is the only record of whether the typed code
                // resolved; the focus listener writes "Não cadastrado" when it does not.
                if (Funcoes.textoVazio(textCodigoMaterial.getText())
                    || labelDescMaterial.getText().equals("Não cadastrado")) {
                    if (textCodigoMaterial.getText().isEmpty()) {
                        Funcoes.mensagem(this,
                            "O material deve ser selecionado.",
                            Funcoes.MENSAGEM_AVISO);
                    } else {
                        Funcoes.mensagem(this,
                            "O material selecionado é inválido.",
                            Funcoes.MENSAGEM_AVISO);
                    }
                    if ((textCodigoMaterial.isEnabled())
                        && (textCodigoMaterial.isFocusable())) {
                        textCodigoMaterial.selectAll();
                        ScreenUtil.requisitarFoco(textCodigoMaterial);
                    }
                } else {
                    MaterialBean beanMat = null;
                    SaldoEstoqueCelulaBean saldoCelula = null;
                    MaterialService service = new MaterialService();
                    SaldoEstoqueCelulaService serviceSaldoCelula = new SaldoEstoqueCelulaService();
                    try {
                        // New entries look the typed code up with getTodos. While editing, the
                        // bean comes from the selected row's model column 5
                        // (COLUNA_OBJETOMATERIAL), so the typed code is not consulted.
                        if (!isAlterando) {
                            beanMat = (MaterialBean) service.getTodos(
                                Variaveis.filialPadrao,
                                this.textCodigoMaterial.getText(), null, null);
                        } else {
                            beanMat = (MaterialBean) modeloMaterial.getValueAt(
                                row, 5);
                        }
                        // A failure of either lookup warns and leaves saldoCelula null, which the
                        // next check reports as insufficient stock.
                        saldoCelula = (SaldoEstoqueCelulaBean) serviceSaldoCelula.getSaldoAtualEstoqueMaterialCelula(
                            Variaveis.filialPadrao,
                            String.valueOf(beanMat.getCodigo()),
                            celulaOrigemAux.getCodigo().toString());
                    } catch (Exception e) {
                        Funcoes.mensagem(this,
                            "Não foi possível obter o material.",
                            Funcoes.MENSAGEM_AVISO);
                    }
                    // Typing 8 against an origin balance of 5 refuses the entry with a message
                    // showing the balance and returns focus to the quantity; nothing is clamped on
                    // this path.
                    if ((saldoCelula == null)
                        || (Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())) > saldoCelula.getSaldo())) {
                        StringBuilder buf = new StringBuilder();
                        buf.append("A quantidade em estoque é inferior a quantidade a ser transferida.");
                        if (saldoCelula != null) {
                            buf.append("\n").append("Saldo atual em estoque = ").append(
                                Funcoes.formataDecimal(saldoCelula.getSaldo())).append(
                                ".");
                        }
                        Funcoes.mensagem(this, buf.toString(),
                            Funcoes.MENSAGEM_AVISO);
                        if ((textQuantidade.isFocusable())
                            && (textQuantidade.isEnabled())) {
                            textQuantidade.grabFocus();
                        }
                    } else {
                        // Verifica se o material já foi inserido, caso não
                        // esteja em alteração.
                        if (beanMat != null) {
                            // materialAdicionado finds the row by its stock entry's material code.
                            // A match blocks a new entry; while editing, the match is the row
                            // being edited and is allowed.
                            int linha = materialAdicionado(beanMat.getCodigo());
                            if ((linha >= 0) && (!isAlterando)) {
                                Funcoes.mensagem(this,
                                    "O material já foi inserido.",
                                    Funcoes.MENSAGEM_AVISO);
                                if (textCodigoMaterial.isEnabled()
                                    && (textCodigoMaterial.isFocusable())) {
                                    textCodigoMaterial.grabFocus();
                                }
                                return;
                            }

                            // A fresh stock entry carries the typed quantity. During edits, only
                            // its quantity is copied into the row's existing entry further down.
                            LancamentoEstoqueBean bean = new LancamentoEstoqueBean();
                            bean.setMaterial((MaterialVO) beanMat.toVO());
                            bean.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())));
                            // While editing, isAlterando makes configurarPatrimonios start from
                            // the row's stored list.
                            ArrayList<DadosPatrimonio> dadosPatrimonio = configurarPatrimonios(
                                beanMat, bean.getQuantidade());
                            if ((beanMat.getSolicitarPatrimonio() != null
                                && beanMat.getSolicitarPatrimonio()
                                && beanMat.getImobilizado() != null
                                && beanMat.getImobilizado())
                                && dadosPatrimonio == null) {
                                // não foi feita a configuração dos
                                // patrimônios.
                                if ((textCodigoMaterial.isFocusable())
                                    && (textCodigoMaterial.isEnabled())) {
                                    textCodigoMaterial.grabFocus();
                                }
                                return;
                            }
                            
                            // The lot dialogs run with importacao false, so solicitarAtualizarLote
                            // reads the quantity from textQuantidade, which still holds it at this
                            // point.
                            if(beanMat.getSolicitarLote()){
                                boolean sucesso = solicitarAtualizarLote(beanMat, bean, false, celulaDestinoAux, celulaOrigemAux);
                                if(!sucesso){
                                    Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
                                    return;
                                }
                            }
                            
                            // New rows get the import flag false and no requisition code, so
                            // transferir never builds shortage records for them.
                            if (!isAlterando) {

                                modeloMaterial.addLine(new Object[] {
                                    beanMat.getCodigo(),
                                    beanMat.getDescricao(),
                                    (saldoCelula != null) ? Funcoes.formataDecimal(saldoCelula.getSaldo())
                                        : "0,00", Funcoes.formataDecimal(bean.getQuantidade()),
                                    bean, beanMat, dadosPatrimonio, false, null });
                            } else {
                                // The row's existing stock entry is updated in place and stored
                                // again, together with the formatted quantity and the new
                                // patrimony list. The Estoque column keeps the balance read when
                                // the row was first added.
                                if (row >= 0) {
                                    LancamentoEstoqueBean lanctoBean = (LancamentoEstoqueBean) modeloMaterial.getValueAt(
                                        row, modeloMaterial.findColumn("Objeto"));
                                    lanctoBean.setQuantidade(bean.getQuantidade());
                                    // Altera a quantidade na tabela.
                                    modeloMaterial.setValueAt(
                                        lanctoBean,
                                        row,
                                        this.modeloMaterial.findColumn("Objeto"));
                                    modeloMaterial.setValueAt(
                                        Funcoes.formataDecimal(bean.getQuantidade()),
                                        row,
                                        this.modeloMaterial.findColumn("Quantidade"));
                                    modeloMaterial.setValueAt(
                                        dadosPatrimonio,
                                        row,
                                        this.modeloMaterial.findColumn("Patrimonios"));
                                }
                                textCodigoMaterial.clear();
                                labelDescMaterial.setText("");
                                textQuantidade.clear();
                            }

                            controlaCampos();
                        }
                        // Reached after both an add and an edit, and also when beanMat is null.
                        // Each case leaves edit mode, clears the inputs and returns focus to the
                        // material code.
                        isAlterando = Boolean.FALSE;
                        textCodigoMaterial.clear();
                        labelDescMaterial.setText("");
                        textQuantidade.clear();
                        textCodigoMaterial.grabFocus();
                    }
                }
            }
        } else {
            // Without a resolved origin no balance can be read, so the add is refused.
            Funcoes.mensagem(
                this,
                "Não é possível adicionar o material, pois, a célula de origem não foi configurada.",
                Funcoes.MENSAGEM_AVISO);
            if (textCodigoOrigem.isEnabled() && textCodigoOrigem.isFocusable()) {
                ScreenUtil.requisitarFoco(textCodigoOrigem);
            }
        }
    }
    
    /**
     * Runs the lot dialogs for a lot-controlled material and returns false when any dialog is
     * cancelled, after which callers abort the add. A material that is not lot-controlled, or has
     * no lots, passes straight through with true. On success the material's lot list is replaced
     * by the lots gathered here, and transferir copies them onto the material VO it saves.
     */
    private boolean solicitarAtualizarLote(MaterialBean beanMat, LancamentoEstoqueBean bean, boolean importacao,
            CelulaEstoqueVO celulaEntrada, CelulaEstoqueVO celulaSaida){
            if(beanMat.getSolicitarLote() && beanMat.getLotes().size() > 0) {
                
                // Available quantity, used by the dialogs: the material's lot quantity minus what
                // was originally consumed from its lots, both measured for the stock entry's cell.
                Double qtdeOriginal = beanMat.getQuantidadeLotes(bean.getCelulaEstoque()) - 
                    beanMat.getQuantidadeConsumidaOriginalLotes(bean.getCelulaEstoque()); 
                Double valorQuantidade = Double.valueOf(0);
                // Imports take the quantity from the stock entry; manual entries parse
                // textQuantidade and use 0 when it is empty.
                if (importacao){
                    valorQuantidade = bean.getQuantidade();
                }else {
                    valorQuantidade = Double.parseDouble(!Funcoes.textoVazio(textQuantidade.getText()) ? Funcoes.limpaDecimal(textQuantidade.getText()) : "0");
                }
                // A HashSet, so lots equal under MaterialLoteBean.equals are kept once even when
                // more than one dialog returns them.
                Set<MaterialLoteBean> materialLoteBeans = new HashSet<MaterialLoteBean>();
                Double qtde = Double.valueOf(0);
                // The first dialog removes quantity from the lots of the exit (origin) cell.
                SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), beanMat.getCodigo(),
                    beanMat.getDescricao(), beanMat.getUnidadeMedida().getCodigo(), beanMat.getFichaTecnica().booleanValue(), 
                    beanMat.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_REMOVER_LOTE, 
                    qtdeOriginal, null, valorQuantidade, qtdeOriginal, celulaSaida, false, null, false);
                if(lote != null){
                    lote.setVisible(true);
                    // Confirming collects the changed lots and sums the material's lot quantities,
                    // with the dialog's lot count as the loop bound, into the informed lot
                    // quantity. Cancelling returns false.
                    if(lote.getOK()){
                        materialLoteBeans.addAll(lote.getLotesAlterados());
                        if(beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()){
                            for (int i = 0; i < lote.getLotes().size(); i++) {
                                qtde += beanMat.getLotes().get(i).getQuantidade();
                            }
                        }
                        beanMat.setQuantidadeInformadaLotes(qtde);
                    }else {
                        return false;
                    } 
                }
                // The second dialog shows the chosen lots for the entry (destination) cell. A
                // return of 0 accepts its lots; 2 opens an add-lot dialog for the entry cell,
                // seeded with its suggestions; any other value returns false.
                VisualizaLoteEntrada visualizarLote = VisualizaLoteEntrada.getInstancia(Laboratorio.getInstancia(), (MaterialVO) beanMat.toVO(),
                    new ArrayList<MaterialLoteBean>(materialLoteBeans), valorQuantidade, celulaEntrada);
                if(visualizarLote != null){
                    visualizarLote.setVisible(true);
                    int resp = visualizarLote.getRetorno();
                    ArrayList<MaterialLoteBean> lotesSugestao = visualizarLote.getLotes();
                    if(resp == 0){
                        materialLoteBeans.addAll(visualizarLote.getLotes());
                        if(beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()){
                            for(MaterialLoteBean aux : visualizarLote.getLotes()){
                                qtde += aux.getQuantidade();
                            }
                        }
                        beanMat.setQuantidadeInformadaLotes(qtde);
                    }else if(resp == 2){
                        // In this branch qtde keeps the sum from the first dialog and adds the
                        // quantities of the new lots.
                        lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), beanMat.getCodigo(),
                            beanMat.getDescricao(), beanMat.getUnidadeMedida().getCodigo(), beanMat.getFichaTecnica().booleanValue(), 
                            beanMat.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE, 
                            qtdeOriginal, valorQuantidade, null, null, celulaEntrada, true, lotesSugestao, false);
                        if(lote != null){
                            lote.setVisible(true);
                            if(lote.getOK()){
                                materialLoteBeans.addAll(lote.getLotes());
                                if(beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()){
                                    for(MaterialLoteBean aux : lote.getLotes()){
                                        qtde += aux.getQuantidade();
                                    }
                                }
                                beanMat.setQuantidadeInformadaLotes(qtde);
                            }else {
                                return false;
                            }
                        }
                    }else {
                        return false;
                    }
                }
                
                // Replaces the material's lots in place with the gathered set, so the row's bean
                // carries them to transferir.
                beanMat.getLotes().clear();
                beanMat.getLotes().addAll(materialLoteBeans);
            }
        return true;
    }

    /**
     * Verifica se um material já foi inserido.
     * 
     * @param codigo
     *      do material a ser verificado.
     * @return posição da linha, caso encontrado. -1, caso não seja encontrado.
     */
    private int materialAdicionado(int codigo) {
        // Scans model column 4 (COLUNA_LANCAMENTO) for the first row whose stock entry has this
        // material code. Returns -1 when no row matches or the table is empty.
        int retorno = -1;
        for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
            if (modeloMaterial.getValueAt(i, 4) != null) {
                LancamentoEstoqueBean lancamento = (LancamentoEstoqueBean) this.modeloMaterial.getValueAt(
                    i, 4);
                if (lancamento.getMaterial().getCodigo().intValue() == codigo) {
                    retorno = i;
                    break;
                }
            }
        }
        return retorno;
    }

    /**
     * Resets the inputs, table, resolved cells, requisition, stamps, edit mode and shortage set.
     * Status is left as it is, so callers follow with setStatus.
     */
    private void limparCampos() {
        this.textCodigoDestino.clear();
        this.textCodigoOrigem.clear();
        this.textCodigoMaterial.clear();
        this.textQuantidade.clear();
        this.modeloMaterial.clear();
        this.labelDescDestino.setAviso(null);
        this.labelDescDestino.setIcon(null);
        this.labelDescDestino.setText("");
        this.labelDescOrigem.setAviso(null);
        this.labelDescOrigem.setIcon(null);
        this.labelDescOrigem.setText("");
        this.labelDescMaterial.setText("");
        this.celulaOrigemAux = null;
        this.celulaDestinoAux = null;
        this.requisicaoAux = null;
        this.dataAux = null;
        this.usuarioAux = null;
        this.labelVlrData.setText("");
        this.labelVlrUsuario.setText("");
        isAlterando = false;
        this.materiaSobraFaltaImportacoes.clear();
    }

    /**
     * Every status change re-applies the enabling rules at once.
     */
    private void setStatus(int status) {
        this.status = status;
        controlaCampos();
    }

    /**
     * Recomputes every enabled state from status, isAlterando, the field texts and the row count,
     * so it must run after any change to them. In status 3 with origin "5" and two rows, the
     * origin field and its search button are locked; deleting both rows unlocks them.
     */
    private void controlaCampos() {
        buttonNovo.setEnabled(status == 1);
        buttonFechar.setEnabled(status == 1);
        buttonTransferir.setEnabled(status == 3);
        buttonCancelar.setEnabled(status == 3);
        // Destination and origin stay editable while their field is empty or the table has no
        // rows. Once a code and rows both exist the field is locked, keeping the rows tied to the
        // origin whose balance was checked.
        textCodigoDestino.setEnabled(status == 3
            && (textCodigoDestino.getText().isEmpty()
                || modeloMaterial.getRowCount() == 0));
        /*
         * A célula de origem não pode ser alterada caso se existam materiais
         * adicionados.
         */
        textCodigoOrigem.setEnabled(status == 3
            && (textCodigoOrigem.getText().isEmpty() || modeloMaterial.getRowCount() == 0));
        // Material entry needs origin text. The code field is also locked while a row is being
        // edited, so an edit cannot switch materials.
        textCodigoMaterial.setEnabled(status == 3 && !isAlterando
            && !textCodigoOrigem.getText().isEmpty());
        textQuantidade.setEnabled(status == 3
            && !textCodigoOrigem.getText().isEmpty());
        buttonBuscaDestino.setEnabled(status == 3
            && (textCodigoDestino.getText().isEmpty() || modeloMaterial.getRowCount() == 0));
        buttonBuscaOrigem.setEnabled(status == 3
            && (textCodigoOrigem.getText().isEmpty() || modeloMaterial.getRowCount() == 0));
        buttonOK.setEnabled(status == 3
            && !textCodigoOrigem.getText().isEmpty());
        buttonBuscaMaterial.setEnabled(status == 3
            && !textCodigoOrigem.getText().isEmpty());
        // Import availability ignores status and follows only whether the table is empty.
        buttonImportar.setEnabled(modeloMaterial.getRowCount() == 0);
        labelImportarDesabilitado.setVisible(modeloMaterial.getRowCount() != 0);
    }

    private void cancelar() {
        // Proceeds only when the dialog returns YES_OPTION.
        if (Funcoes.mensagem(this,
            "As informações adicionadas serão perdidas.",
            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            // Clears before setStatus(1), so controlaCampos sees the emptied table.
            limparCampos();
            setStatus(1);
        }
    }

    /**
     * Starts a new transfer: clears the screen, enters editing mode, stamps date and user, then
     * tries to preselect an origin cell.
     */
    private void novo() {
        limparCampos();
        setStatus(3);
        dataAux = new Date();
        labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(Variaveis.login);
        usuarioAux = usuario;
        labelVlrUsuario.setText(usuarioAux.getCodigo());
        ScreenUtil.requisitarFoco(textCodigoOrigem);
        // Seleciona a célula padrão para origem.
        try {
            CelulaEstoqueService celulaEstoqueService = new CelulaEstoqueService();
            // The cell returned by getCelulaPadraoEstacao is resolved through saidaCampoCelula
            // like a typed code, which sets celulaOrigemAux. Any exception is shown, and the
            // screen stays in editing mode.
            CelulaEstoqueBean celulaEstoqueBean = celulaEstoqueService.getCelulaPadraoEstacao(Variaveis.filialPadrao);
            textCodigoOrigem.setText(celulaEstoqueBean.getCodigo().toString());
            saidaCampoCelula(textCodigoOrigem,labelDescOrigem);
            ScreenUtil.requisitarFoco(this.textCodigoDestino);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(
                this.getTopLevelAncestor(),
                e.getMessage(),
                e.getStackTrace(),
                "TransferenciaEstoque:transferir");
        }
    }

    /**
     * Only hides the panel; the entered data stays in place.
     */
    private void fechar() {
        this.setVisible(false);
    }

    /**
     * Validates the header and rechecks every row against the current origin balance. It then
     * writes the transfer, any follow-up requisitions, the saved materials and the selected
     * patrimony links in one uncommitted sequence, committed at the end. Once the writes start,
     * the screen is cleared and returned to status 1 whether they succeed or fail.
     */
    private void transferir() {
        // The checks run in this order, and each failure only warns and leaves the data in place.
        // Whether a cell resolved is judged from its description label, and the same-cell check
        // compares the typed codes ignoring case.
        if (Funcoes.textoVazio(textCodigoOrigem.getText())) {
            Funcoes.mensagem(this,
                "A célula de estoque Origem deve ser informada.",
                Funcoes.MENSAGEM_AVISO);
        } else if (!Funcoes.textoVazio(textCodigoOrigem.getText())
            && labelDescOrigem.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Célula de estoque Origem não cadastrada.",
                Funcoes.MENSAGEM_AVISO);
        } else if (Funcoes.textoVazio(textCodigoDestino.getText())) {
            Funcoes.mensagem(this,
                "A célula de estoque Destino deve ser informada.",
                Funcoes.MENSAGEM_AVISO);
        } else if (!Funcoes.textoVazio(textCodigoDestino.getText())
            && labelDescDestino.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Célula de estoque Destino não cadastrada.",
                Funcoes.MENSAGEM_AVISO);
        } else if (textCodigoOrigem.getText().equalsIgnoreCase(
            textCodigoDestino.getText())) {
            Funcoes.mensagem(
                this,
                "A célula de estoque Origem não pode ser igual à célula de estoque Destino.",
                Funcoes.MENSAGEM_AVISO);
        } else if (tabelaMaterial.getRowCount() == 0) {
            Funcoes.mensagem(this,
                "Nenhum material foi informado para transferência.",
                Funcoes.MENSAGEM_AVISO);
        } else {
            // Informational only: with an auto-release destination, the conference required by the
            // general parameter is skipped by the conciliation at the end.
            if (this.celulaDestinoAux.getBaixarAutomatico()
                && ParametrosGerais.isExigirConferenciaTransferencia()) {
                Funcoes.mensagem(this,
                    "A célula destino está marcada para baixa automática, "
                        + "não será necessário conferir a transferência.",
                    Funcoes.MENSAGEM_AVISO);
            }
            try {
                FilialVO filial = new FilialVO();
                filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
                TransfEstoqueBean transfEstoque = new TransfEstoqueBean();
                ArrayList<TransfEstoqueMaterialBean> materiais;
                transfEstoque.setFilial(filial);
                transfEstoque.setUsuario(usuarioAux);
                transfEstoque.setDataHora(dataAux);
                transfEstoque.setCelulaOrigem(celulaOrigemAux);
                transfEstoque.setCelulaDestino(celulaDestinoAux);
                
                // Holds the requisition code for which a follow-up requisition was last written;
                // it starts at 0.
                Integer reqTemp = 0;
                // Replaced whenever a follow-up requisition is created, and the target of the
                // shortage items inserted after that.
                RequisicaoEstoqueBean requisicaoEstoque = new RequisicaoEstoqueBean();
                
                /*
                 * Verifica a quantidade em estoque antes de adicionar à lista,
                 * para evitar de transferir materiais diferentes da quantidade
                 * disponível.
                 */
                materiais = new ArrayList<TransfEstoqueMaterialBean>();
                // First pass, before anything is written. Each row's material is reloaded by code,
                // receives the lots held by the row's bean, and its quantity is compared with the
                // origin balance read now, which may differ from the balance when the row was
                // added. A single short row aborts the whole transfer.
                for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                    MaterialVO mat = (MaterialVO) new MaterialService().getTodosVO(
                        Variaveis.filialPadrao,
                        modeloMaterial.getValueAt(i, 0).toString());
                    MaterialBean materialBeanObjetoDoModelo = (MaterialBean) modeloMaterial.getValueAt(i, 5);
                    mat.setLotes(materialBeanObjetoDoModelo.getLotes());
                    TransfEstoqueMaterialBean material = new TransfEstoqueMaterialBean();
                    material.setFilial(filial);
                    material.setMaterial(mat);
                    // Parses the quantity back from the formatted Quantidade text through
                    // Funcoes.limpaDecimal.
                    material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal((String) modeloMaterial.getValueAt(
                        i, COLUNA_QUANTIDADE))));

                    SaldoEstoqueCelulaBean saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(
                        filial.getCodigo().toString(), mat.getCodigo().toString(),
                        celulaOrigemAux.getCodigo().toString());
                    if ((saldo == null) || (saldo.getSaldo() < material.getQuantidade()
                        )) {
                        Funcoes.mensagem(
                            this,
                            "Quantidade em estoque insuficiente para transferir" + " o material"
                                + ":\n\"" + mat.getDescricao()
                                + "\".\n\nQuantidade em estoque atual: "
                                + Funcoes.formataDecimal((saldo == null) ? 0
                                    : saldo.getSaldo()),
                            Funcoes.MENSAGEM_AVISO);
                        // Returning here skips the clearing at the end, so the user can adjust the
                        // rows and try again.
                        return;
                    }
                    materiais.add(material);
                }
                transfEstoque.setMateriais(materiais);
                transfEstoque.setRequisicao(requisicaoAux);
                // Saves the header with its materials and requisition without committing. The
                // patrimony links written later use transfEstoque.toVO() after this call.
                new TransfEstoqueService().gravaAutoCopiaSemCommit(transfEstoque,
                    0, Variaveis.filialPadrao,
                    null);
                MaterialService serviceMaterial = new MaterialService();
                TransfEstoqueMaterialPatrimonioService serviceEstoqueMaterialPatrimonio = new TransfEstoqueMaterialPatrimonioService();
                // Second pass. A row enters only when its patrimony list is non-null.
                // configurarPatrimonios returns an empty list for materials that do not request
                // patrimony, so those rows enter as well and their material is saved.
                for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                    ArrayList<DadosPatrimonio> auxDadosPatrimonio = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(
                        i, COLUNA_DADOSPATRIMONIO);
                    if (auxDadosPatrimonio != null) {
                        MaterialBean auxMaterial = (MaterialBean) modeloMaterial.getValueAt(
                            i, COLUNA_OBJETOMATERIAL);
                        // The import flag stored by addLine at COLUNA_IMPORTACAO.
                        boolean importacao = (Boolean) this.modeloMaterial.getValueAt(i, COLUNA_IMPORTACAO);
                        
                        // Imported rows compare what is transferred with what the requisition
                        // asked for and turn any shortfall into a follow-up requisition.
                        if(importacao){
                            
                            Double quantidade = Double.parseDouble(Funcoes.limpaDecimal(this.modeloMaterial.getValueAt(
                                    i, COLUNA_QUANTIDADE).toString()));
                            Integer codRequisicao = Integer.parseInt(this.modeloMaterial.getValueAt(
                                    i, COLUNA_CODIGO_REQUISICAO).toString());
                                
                            // Loads this material's items in the row's requisition, and the
                            // requisition header itself as the first element of the loaded
                            // collection.
                            Set materiaisRequisicao = this.requisicaoEstoqueMaterialService
                                    .load(" where fil_codigo = " + Variaveis.filialPadrao
                                            + " and ree_codigo = " + codRequisicao
                                            + " and mat_codigo = " + auxMaterial.getCodigo());
                            RequisicaoEstoqueBean requisicaoEstoqueBean = (RequisicaoEstoqueBean) this.requisicaoEstoqueService.load(" where ree_codigo = " + codRequisicao).toArray()[0];
                                
                            if(requisicaoEstoqueBean != null && materiaisRequisicao != null){
                                
                                Iterator it = materiaisRequisicao.iterator();
                                while (it.hasNext()) {
                                    
                                    RequisicaoEstoqueMaterialBean material = (RequisicaoEstoqueMaterialBean) it.next();
                                    
                                    // With 10 requested and 6 in the row, a record is made with 6
                                    // transferred and 10 requested, giving a quantidadeSobra of 4.
                                    // Set.add leaves any existing record for the same material
                                    // unchanged. Resetting reqTemp forces a new follow-up
                                    // requisition below.
                                    if (quantidade < material.getQuantidade()) {
                                        MaterialSobraFaltaImportacao materiaSobraFaltaImportacao = new MaterialSobraFaltaImportacao();
                                        materiaSobraFaltaImportacao.setMaterialVO((MaterialVO) auxMaterial.toVO());
                                        materiaSobraFaltaImportacao.setQuantidadeTransferida(quantidade);
                                        materiaSobraFaltaImportacao.setRequisicaoEstoqueVO((RequisicaoEstoqueVO)requisicaoEstoqueBean.toVO());
                                        materiaSobraFaltaImportacao.setQuantidadeDaImportacao(material.getQuantidade());
                                        this.materiaSobraFaltaImportacoes.add(materiaSobraFaltaImportacao);
                                        reqTemp = 0;
                                    }
                                }
                            }
                                    
                            // Any pending record, including zero-balance ones gathered during the
                            // import, triggers the follow-up handling here, after which the set is
                            // emptied.
                            if(!this.materiaSobraFaltaImportacoes.isEmpty()){
                                
                                // A row that just added a record has reset reqTemp to 0, so it
                                // gets its own new open requisition ("A"). That requisition refers
                                // to the original and copies its branch, cell and origin.
                                if(!(reqTemp.equals(codRequisicao))){
                                    requisicaoEstoque = new RequisicaoEstoqueBean();
                                    requisicaoEstoque.setFilial(requisicaoEstoqueBean.getFilial());
                                    requisicaoEstoque.setDataHora(new Date());
                                    requisicaoEstoque.setObservacao("Requisição original = " + requisicaoEstoqueBean.getCodigo());
                                    requisicaoEstoque.setUsuario(usuarioAux);
                                    requisicaoEstoque.setSituacao("A");
                                    requisicaoEstoque.setRequisicaoOriginal(requisicaoEstoqueBean.getCodigo());
                                    requisicaoEstoque.setMateriais(new ArrayList<RequisicaoEstoqueMaterialBean>());
                                    requisicaoEstoque.setCelulaEstoque(requisicaoEstoqueBean.getCelulaEstoque());
                                    requisicaoEstoque.setOrigem(requisicaoEstoqueBean.getOrigem());
                                    this.requisicaoEstoqueService.gravaAutoCopiaSemCommit(requisicaoEstoque, 0, Variaveis.filialPadrao, getCopiaFiliais());
                                }
                                
                                // The original requisition is then updated with situation "P".
                                requisicaoEstoqueBean.setSituacao("P"); 
                                this.requisicaoEstoqueService.update(requisicaoEstoqueBean, Variaveis.filialPadrao, getCopiaFiliais());
                                Iterator itMateriaisImportacoes = this.materiaSobraFaltaImportacoes.iterator();
                                while (itMateriaisImportacoes.hasNext()) {
                                    
                                    MaterialSobraFaltaImportacao sobraFaltaImportacao = (MaterialSobraFaltaImportacao) itMateriaisImportacoes.next();
                                    RequisicaoEstoqueMaterialBean requisicaoEstoqueMaterialBean = new RequisicaoEstoqueMaterialBean();
                                    requisicaoEstoqueMaterialBean.setFilial(filial);
                                    requisicaoEstoqueMaterialBean.setMaterial(sobraFaltaImportacao.getMaterialVO());
                                    // Each record becomes an item of the follow-up requisition
                                    // with quantidadeSobra as its quantity: requested minus
                                    // transferred, so a zero-balance material is requested in
                                    // full.
                                    requisicaoEstoqueMaterialBean.setQuantidade(sobraFaltaImportacao.quantidadeSobra());
                                    requisicaoEstoqueMaterialBean.setRequisicao((RequisicaoEstoqueVO) requisicaoEstoque.toVO());
                                    
                                    this.requisicaoEstoqueMaterialService.insert(requisicaoEstoqueMaterialBean, 0, Variaveis.filialPadrao, getCopiaFiliais());
                                        
                                }
                                
                                this.materiaSobraFaltaImportacoes.clear();
                                
                            }
                            
                            // Remembers this requisition code, so a later row of the same
                            // requisition that adds no record does not write another follow-up.
                            reqTemp = codRequisicao;
                        }
                        // Grava o material com os patrimônios atualizados.
                        serviceMaterial.gravaAutoCopiaSemCommit(auxMaterial,
                            1, Variaveis.filialPadrao, null);
                        // Grava patrimônios na tabela de transferência.
                        for (int j = 0; j < auxDadosPatrimonio.size(); j++) {
                            // Only the entries marked selected become transfer patrimony links.
                            // The material itself was saved just above with its rebuilt patrimony
                            // list.
                            DadosPatrimonio dados = auxDadosPatrimonio.get(j);
                            if (dados.isSelecionado()) {
                                TransfEstoqueMaterialPatrimonioBean beanEstMatPatr = new TransfEstoqueMaterialPatrimonioBean();
                                // The same FilialVO instance is shared by the header, the
                                // materials and every link, and is set to the default branch each
                                // time.
                                filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                                beanEstMatPatr.setFilial(filial);
                                beanEstMatPatr.setMaterial((MaterialVO) auxMaterial.toVO());
                                MaterialPatrimonioVO matPatrimonioVO = new MaterialPatrimonioVO();
                                matPatrimonioVO.setFilial(filial);
                                matPatrimonioVO.setMaterial((MaterialVO) auxMaterial.toVO());
                                matPatrimonioVO.setPatrimonio(dados.getPatrimonio());
                                beanEstMatPatr.setMaterialPatrimonio(matPatrimonioVO);
                                beanEstMatPatr.setSetor(dados.getSetor());
                                beanEstMatPatr.setTransfEstoque((TransfEstoqueVO) transfEstoque.toVO());
                                serviceEstoqueMaterialPatrimonio.insert(
                                    beanEstMatPatr, null,
                                    Variaveis.filialPadrao, null);
                            }
                        }
                    }
                }
                /*
                 * A transferência só não fica pendente caso a célula de
                 * destino seja de baixa automática ou caso a conferência da
                 * transferência não seja exigida.
                 */
                if (celulaDestinoAux.getBaixarAutomatico()
                    || !ParametrosGerais.isExigirConferenciaTransferencia()) {
                    // Conciliation runs inside the same uncommitted sequence, so a failure here
                    // also rolls back the transfer.
                    new TransfEstoqueService().conciliaTransferencia(transfEstoque);
                }
                // Commits everything written since the first save.
                Conexao.arquivaSQL();
                Funcoes.mensagem(this, "Transferência realizada com sucesso.",
                    Funcoes.MENSAGEM_INFORMACAO);
            } catch (Exception e) {
                // Any exception rolls back the whole sequence. An SQLException from the rollback
                // itself is ignored, and the original error is shown.
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
                ErrorLogger.mostraMensagem(
                    this.getTopLevelAncestor(),
                    e.getMessage(),
                    e.getStackTrace(),
                    "TransferenciaEstoque:transferir");
            }
            // Runs after both success and failure and ends the edit.
            limparCampos();
            setStatus(1);
            ScreenUtil.requisitarFoco(buttonNovo);
        }
    }
    
    /**
     * The default branch code, passed as the copy-branches argument of the requisition writes.
     */
    private String getCopiaFiliais(){
        return Variaveis.filialPadrao;
    }

    /**
     * Runs the search that matches the focused field. For cells, the search result is not kept
     * here; the following saidaCampoCelula resolves the code now in the field and updates the
     * matching celula*Aux field.
     */
    public void pressioneiF2() {
        if (this.textCodigoDestino.hasFocus()) {
            pesquisaCelula(this.textCodigoDestino, this.labelDescDestino);
            saidaCampoCelula(this.textCodigoDestino,this.labelDescDestino);
        } else if (this.textCodigoOrigem.hasFocus()) {
            pesquisaCelula(this.textCodigoOrigem, this.labelDescOrigem);
            saidaCampoCelula(this.textCodigoOrigem,this.labelDescOrigem);
        } else if (this.textCodigoMaterial.hasFocus()) {
            pesquisaMaterial();
        }
    }

    /**
     * Opens the active-cell search. A choice fills the code and description and flags an
     * auto-release cell; a cancel clears the code, the description and the warning. The VO, or
     * null on cancel, is returned for the caller to store.
     */
    private CelulaEstoqueVO pesquisaCelula(TTextField campoCodigo,
        TAvisoLabel campoDescricao) {
        CelulaEstoqueService service = new CelulaEstoqueService();
        CelulaEstoqueVO vo = new CelulaEstoqueVO();
        vo = (CelulaEstoqueVO) service.pesquisaCelulasAtivasVO(
            Laboratorio.getInstancia(), vo,
            "Pesquisando Células de Estoque", Boolean.FALSE);
        if (vo != null) {
            campoCodigo.setText(String.valueOf(vo.getCodigo()));
            campoDescricao.setText(vo.getDescricao());
            if (vo.getBaixarAutomatico()) {
                campoDescricao.setAviso("Célula de baixa automática");
            }
        } else {
            campoCodigo.clear();
            campoDescricao.setText("");
            campoDescricao.setAviso(null);
        }
        // Focus returns to the code field, so its later focus loss runs saidaCampoCelula again.
        if (!campoCodigo.hasFocus()) {
            campoCodigo.grabFocus();
        }
        return vo;
    }

    /**
     * Lets the user pick several materials with quantities and adds each one found active through
     * the shared add path. That path merges repeats, clamps to the origin balance and may open
     * patrimony and lot dialogs for each material. An exception from the dialog or a lookup stops
     * the remaining materials and is shown.
     */
    private void pesquisaMaterial(){
        try{
            List<HashMap<String, Object>> materiais = null;
            DialogoFiltroMateriais diag = new DialogoFiltroMateriais(Laboratorio.getInstancia());
            diag.setVisible(true);
            if(diag.getOk()){
                materiais = diag.getMateriaisSelecionados();
                if(materiais != null){
                    Iterator it = materiais.iterator();
                    if(!materiais.isEmpty()){
                        SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
                        janelaEspera.mostrar("Adicionando materiais");
                        int i = 0;
                        int qtde = materiais.size();
                        while(it.hasNext()){
                            HashMap<String,Object> reg = (HashMap<String, Object>) it.next();
                            // Progress uses integer division before rounding: with 3 materials the
                            // steps read 100/3 = 33, 200/3 = 66 and 300/3 = 100 percent.
                            janelaEspera.setText("Adicionando materiais - " + 
                                (int) (Funcoes.arredondar((float) ((++i * 100) / qtde), 2)) + "%");
                            // Each entry's "Código" value is looked up with getAtivo, and entries
                            // that return null are skipped. The "Qtde." value must hold a Double.
                            MaterialBean material = (MaterialBean) new MaterialService().
                                getAtivo(Variaveis.filialPadrao, (String.valueOf(reg.get("Código"))),
                                null, null);
                            if(material != null){
                                adicionarMaterial(material, (Double) reg.get("Qtde."), null, false);
                            }
                        }
                        janelaEspera.apagar();
                    }
                }
            }
        } catch(Exception e){
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível adicionar materiais.\n" +
                    e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Resolves a typed cell code into its description label and the matching celula*Aux field. An
     * empty field returns at once. A lookup exception marks the label "Não cadastrado" and also
     * returns, leaving the celula*Aux field as it was.
     */
    private void saidaCampoCelula(TTextField campoCodigo, JLabel campoDescricao) {
        if (campoCodigo.getText().isEmpty()) {
            return;
        }
        CelulaEstoqueVO celula = null;
        try {
            celula = (CelulaEstoqueVO) new CelulaEstoqueService().getVO(
                Variaveis.filialPadrao, campoCodigo.getText());
        } catch (Exception e1) {
            celula = null;
            campoDescricao.setText("Não cadastrado");
            return;
        }
        // Only an existing, active cell shows its description, with the warning set for
        // auto-release cells. A missing or inactive cell reads "Não cadastrado", the text that
        // transferir and adicionarMaterial() check.
        if (celula != null && !celula.getInativa()) {
            campoDescricao.setText(celula.getDescricao());
            if (celula.getBaixarAutomatico()) {
                ((TAvisoLabel) campoDescricao).setAviso("Célula de baixa automática");
            } else {
                ((TAvisoLabel) campoDescricao).setAviso(null);
            }
        } else {
            ((TAvisoLabel) campoDescricao).setAviso(null);
            campoDescricao.setText("Não cadastrado");
        }
        // The looked-up VO is stored even when it is inactive or null.
        if (campoCodigo == textCodigoOrigem) {
            celulaOrigemAux = celula;
        } else {
            celulaDestinoAux = celula;
        }
        // Runs last so the enabling rules see the new origin text.
        controlaCampos();
    }
    
    /**
     * Renderer de célula da tabela com destaque para materiais que solicitam patrimônio e
     * estão configurados como imobilizado.
     */
    class EstoqueRenderer extends DefaultTableCellRenderer {

        public EstoqueRenderer() {
        }

        /**
         * Paints rows whose stock entry material is flagged both to request patrimony and as a
         * fixed asset in COR_SOLICITA_PATRIMONIO, darkened by 30 when selected. It also draws the
         * focus border from the look-and-feel keys.
         */
        public synchronized Component getTableCellRendererComponent(
            JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                selected, focused, row, column);
            setValue(value);
            if (selected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // Define a cor a ser utilizada.
            LancamentoEstoqueBean lancto = (LancamentoEstoqueBean) modeloMaterial.getValueAt(
                row, modeloMaterial.findColumn("Objeto"));
            // The material is read through the row's hidden Objeto column; rows without a stock
            // entry keep the selection or table colours set above.
            if (lancto != null) {
                MaterialVO material = lancto.getMaterial();
                if (material != null && material.getSolicitarPatrimonio() != null
                    && material.getSolicitarPatrimonio()
                    && material.getImobilizado() != null
                    && material.getImobilizado()) {
                    c.setBackground(COR_SOLICITA_PATRIMONIO);
                    // Darkening keeps selected highlighted rows distinct from both the plain
                    // highlight and the normal selection colour.
                    if (selected
                        && c.getBackground() != table.getSelectionBackground()) {
                        c.setBackground(ScreenUtil.escurecerCor(
                            c.getBackground(), 30));
                    }
                }
            }
            // A focused cell gets the selected or unselected focus border from UIManager; any
            // other cell gets DefaultTableCellRenderer's noFocusBorder.
            if (focused) {
                Border border = null;
                if (selected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                } else {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                ((JComponent) c).setBorder(border);

                if (!selected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        c.setForeground(col);
                    }
                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        c.setBackground(col);
                    }
                }
            } else {
                ((JComponent) c).setBorder(noFocusBorder);
            }
            return c;
        }
    }
    
    /**
     * Shortage record for one imported material: the quantity the requisition asked for and the
     * quantity actually transferred. Equality and hash use only the material code, so a Set keeps
     * one record per material regardless of requisition or quantities.
     */
    class MaterialSobraFaltaImportacao{
        
        private MaterialVO materialVO;
        /**
         * Both quantities default to 0.0, so a side that is never set counts as zero in
         * quantidadeSobra.
         */
        private Double quantidadeTransferida = 0.0d;
        private Double quantidadeDaImportacao = 0.0d;
        private RequisicaoEstoqueVO requisicaoEstoqueVO = null;
        
        public MaterialSobraFaltaImportacao(){
            
        }
        
        /**
         * Requested minus transferred: 10 requested and 6 transferred gives 4. A zero-balance
         * import records 0 transferred, so the whole requested quantity is returned.
         */
        public Double quantidadeSobra(){
            return this.quantidadeDaImportacao - this.quantidadeTransferida;
        }
        
        public Double getQuantidadeDaImportacao() {
            return quantidadeDaImportacao;
        }

        public void setQuantidadeDaImportacao(Double quantidadeDaImportacao) {
            this.quantidadeDaImportacao = quantidadeDaImportacao;
        }
        
        public void setRequisicaoEstoqueVO(RequisicaoEstoqueVO requisicaoEstoqueVO) {
            this.requisicaoEstoqueVO = requisicaoEstoqueVO;
        }
        
        public RequisicaoEstoqueVO getRequisicaoEstoqueVO() {
            return this.requisicaoEstoqueVO;
        }


        public MaterialVO getMaterialVO() {
            return materialVO;
        }

        public void setMaterialVO(MaterialVO materialVO) {
            this.materialVO = materialVO;
        }

        public Double getQuantidadeTransferida() {
            return quantidadeTransferida;
        }

        public void setQuantidadeTransferida(Double quantidadeTransferida) {
            this.quantidadeTransferida = quantidadeTransferida;
        }
        
        @Override
        public boolean equals(Object object) {
            
            // Compares material codes with Integer.equals; an object of any other type is unequal.
            if(object instanceof MaterialSobraFaltaImportacao){
                MaterialSobraFaltaImportacao outroMaterial = (MaterialSobraFaltaImportacao) object;
                return this.getMaterialVO().getCodigo().equals(outroMaterial.getMaterialVO().getCodigo());
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Unboxes the Integer material code, consistent with equals, so equal records share a
            // bucket.
            return this.getMaterialVO().getCodigo();
        }
        
    }

}
