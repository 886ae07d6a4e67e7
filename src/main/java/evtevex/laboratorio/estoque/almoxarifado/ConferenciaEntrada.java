/*
 * Swing screen that records the check-in of received materials into stock: the user fills a grid
 * of materials, each with requested and received quantities, a destination stock cell, and
 * optional lot and asset-tag data, then saves it all as one conference. Rows come from the code
 * field, the material search, or an import of a purchase order or inbound invoice. Every path ends
 * in adicionaMaterial, which checks for duplicates, runs the value, asset-tag and lot dialogs, and
 * writes a row whose hidden columns hold the beans that salvar later persists. State shared across
 * handlers includes the material being entered, the edit-mode flag and row, and the imported
 * invoice or order, which are passed to every material lookup. Data entry works only after novo()
 * puts the form in status 2; salvar and cancelar return it to status 1.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.DadosPatrimonio;
import evtevex.laboratorio.cadastro.Patrimonio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.ConferenciaEntradaLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.PedidoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Check-in form built on FrmCadPadrao, which supplies the Novo/Salvar/Cancelar/Fechar buttons, the
 * status value and the F2 hook overridden below. The form is also passed as the action listener
 * for the factory-made buttons and menu items.
 */
public class ConferenciaEntrada extends FrmCadPadrao implements ActionListener {

    /**
     * Text-typed rather than numeric, so non-numeric input also reaches the material lookup in the
     * focus listener.
     */
    private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO);
    private TTextField textQtdeRecebida = new TTextField(12, TTextField.DECIMAL);
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonImportar = ComponenteFactory.novoJButton(this, false);
    private JButton buttonOK = ComponenteFactory.novoJButton(this, false);
    private JLabel labelCelula = new JLabel();
    private JLabel labelData = new JLabel();
    private JLabel labelDescData = new JLabel();
    private JLabel labelDescUsuario = new JLabel();
    private JLabel labelMaterial = new JLabel();
    private JLabel labelRecebida = new JLabel();
    private JLabel labelSolicitada = new JLabel();
    private JLabel labelUsuario = new JLabel();
    private JLabel labelQtdeSolicitada = new JLabel();
    private JLabel labelDescricaoMaterial = new JLabel();
    private JLabel labelObservacao = new JLabel();
    private JPanel panelBotoes = new JPanel();
    private JPanel panelBotoesA = new JPanel();
    private JPanel panelBotoesB = new JPanel();
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JPanel panelObservacao = new JPanel(new GridBagLayout());
    private JScrollPane scrollMaterial = null;
    private JScrollPane scrollObservacao = new JScrollPane();
    /**
     * Holds CelulaEstoqueVO items loaded by buscaCelulasCombo; its selection is copied into every
     * new or imported row as the destination cell.
     */
    private JComboBox comboCelula = new JComboBox();
    /**
     * Grid model with eight columns. The last three hold objects (the conference item bean, the
     * MaterialBean and the asset-tag list) and are removed from the view but still read through
     * the model.
     */
    private ModeloGridTable modeloMaterial = null;
    private JTable tableMaterial;
    private JTextArea areaObservacao = new JTextArea();
    private JPopupMenu menuImportar = new JPopupMenu();
    private JMenuItem itemPedido = ComponenteFactory.novoJMenuItem(menuImportar, "Pedido", this);
    private JMenuItem itemNotaFiscal = ComponenteFactory.novoJMenuItem(menuImportar, "Nota Fiscal", this);
    /**
     * Material currently loaded in the entry fields; controlaCampos enables quantity, cell and OK
     * only while it is non-null.
     */
    private MaterialBean materialAux = null;
    /**
     * Check-in date/time stamped by novo() and copied into the saved header.
     */
    private Date dataAux = null;
    private UsuarioVO usuarioAux = null;
    /**
     * Set only after an invoice or order import finishes; passed to every MaterialService lookup
     * and stored in the saved header, otherwise null.
     */
    private NotaFiscalVO notaFiscalAux = null;
    private PedidoVO pedidoAux = null;
    /**
     * True while an existing row is loaded for editing. It changes how OK and adicionaMaterial
     * behave: no duplicate check, the stored beans are reused, and the old row is replaced.
     */
    private boolean isAlterandoMaterial = false;
    /**
     * Set during imports so adicionaMaterial skips the unit-value prompt, because the value comes
     * from the order or invoice item.
     */
    private boolean isImportandoNota = false;
    /**
     * Model row being edited, or -1 when no edit is in progress.
     */
    private int rowAlterando = -1;
    /**
     * Model column indexes; they match the order of the Object[] built in adicionaMaterial and the
     * header names given to ModeloGridTable.
     */
    private static final int COLUNA_CODIGO = 0;
    private static final int COLUNA_MATERIAL = 1;
    private static final int COLUNA_SOLICITADO = 2;
    private static final int COLUNA_RECEBIDO = 3;
    private static final int COLUNA_CELULA = 4;
    private static final int COLUNA_OBJETO = 5;
    private static final int COLUNA_OBJETO_MATERIAL = 6;
    private static final int COLUNA_PATRIMONIO = 7;
    /**
     * Background for rows whose material requests asset tags, shared by the grid renderer and the
     * legend swatch so both show the same shade.
     */
    private static final Color COR_SOLICITA_PATRIMONIO = ScreenUtil.clarearCor(Color.YELLOW, 125);

    /**
     * Context menu offered for lot-controlled materials when stock movement type is "C", letting
     * the user choose between editing the row and working on its lots.
     */
    private JPopupMenu popMaterial = new JPopupMenu();
    private JMenuItem itemEditarMaterial = ComponenteFactory.novoJMenuItem(popMaterial, "Editar", this);
    private JMenuItem itemVisualizarLote = ComponenteFactory.novoJMenuItem(popMaterial, "Visualizar Lotes", this);

    /**
     * Builds the whole screen at construction; no conference is open until novo() is called.
     */
    public ConferenciaEntrada() {
        montaTela();
    }

    /**
     * Lays out the screen, wires every listener and sets up the grid; listeners are attached
     * before controlaCampos applies the initial enable state.
     */
    private void montaTela() {
        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        // Titled borders make the read-only description, requested quantity, date and user labels
        // look like boxed fields.
        ScreenUtil.setBorda(new Component[]{labelDescricaoMaterial, labelQtdeSolicitada, labelDescData, labelDescUsuario}, new TitledBorder(""));

        Funcoes.criaBarraDescricao(
                this,
                "Conferência de Entrada",
                "Conferência de entrada de materiais no estoque",
                "estoque/conferencia_entrada.jpg"
        );
        // Filled before controlaCampos runs, because enabling the combo depends on it having
        // items.
        buscaCelulasCombo();

        // Both import items discard any rows in progress, because buscarPedido and
        // buscarNotaFiscal call novo() before loading.
        itemPedido.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscarPedido();
            }
        });
        itemNotaFiscal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscarNotaFiscal();
            }
        });
        buttonImportar.setMnemonic('I');
        buttonImportar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the import menu near the button, offset by the parent panel's origin plus
                // half the button's width and height.
                menuImportar.show(buttonImportar, buttonImportar.getParent().getX() + buttonImportar.getWidth() / 2, buttonImportar.getParent().getY() + buttonImportar.getHeight() / 2);
            }
        });
        buttonOK.setMnemonic('O');
        // Validates material, quantity and cell in that order, focusing the first field that
        // fails, then builds or reuses the item bean and hands it to adicionaMaterial. Edit mode
        // is reset whether or not the row was accepted.
        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (materialAux == null) {
                    Funcoes.mensagem(ConferenciaEntrada.this, "Nenhum material foi selecionado.", JOptionPane.WARNING_MESSAGE);
                    if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                        textCodigoMaterial.grabFocus();
                    }
                    return;
                }
                if (textQtdeRecebida.getText().isEmpty()) {
                    Funcoes.mensagem(ConferenciaEntrada.this, "A quantidade recebida deve ser informada.", JOptionPane.WARNING_MESSAGE);
                    if (textQtdeRecebida.isFocusable() && textQtdeRecebida.isEnabled()) {
                        textQtdeRecebida.grabFocus();
                    }
                    return;
                }
                if (comboCelula.getSelectedIndex() < 0) {
                    Funcoes.mensagem(ConferenciaEntrada.this, "Nenhuma célula foi selecionada.", JOptionPane.WARNING_MESSAGE);
                    if (comboCelula.isFocusable() && comboCelula.isEnabled()) {
                        comboCelula.grabFocus();
                    }
                    return;
                }
                // Runs only while editing with more than one row, and only if no row's material
                // requires lots. On Yes, the combo's cell is written into every row's bean and
                // visible cell column; for example, three rows with no lots all receive the chosen
                // cell. This happens before the edited row itself is re-added.
                if (modeloMaterial.getRowCount() > 1 && isAlterandoMaterial) {
                    boolean nenhumExigeLote = true;
                    for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                        ConferenciaEntradaMaterialBean aux = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
                        if (aux != null && aux.getMaterial() != null && aux.getMaterial().getSolicitarLote() != null && aux.getMaterial().getSolicitarLote()) {
                            nenhumExigeLote = false;
                            break;
                        }
                    }
                    if (nenhumExigeLote) {
                        int resp = Funcoes.mensagem(ConferenciaEntrada.this, "Deseja utilizar a mesma célula de estoque para todos os materiais?", Funcoes.MENSAGEM_PERGUNTA);
                        if (resp == JOptionPane.YES_OPTION) {
                            for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                                ConferenciaEntradaMaterialBean aux = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
                                aux.setCelulaEstoque((CelulaEstoqueVO) comboCelula.getSelectedItem());
                                modeloMaterial.setValueAt(aux.getCelulaEstoque().getDescricao(), i, COLUNA_CELULA);
                                modeloMaterial.setValueAt(aux, i, COLUNA_OBJETO);
                            }
                            modeloMaterial.fireTableDataChanged();
                        }
                    }
                }

                ConferenciaEntradaMaterialBean material = null;
                // New row: the branch comes from the default branch setting and the requested
                // quantity from the label. The label is empty for manual entries, so the requested
                // quantity becomes 0.
                if (!isAlterandoMaterial) {
                    material = new ConferenciaEntradaMaterialBean();
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    material.setFilial(filial);
                    material.setMaterial((MaterialVO) materialAux.toVO());
                    material.setQuantidadeSolicitada(Double.parseDouble(Funcoes.limpaDecimal(labelQtdeSolicitada.getText().isEmpty() ? "0" : labelQtdeSolicitada.getText())));
                } else {
                    // When editing, the bean stored in the hidden column is updated in place; the
                    // same object is later re-added by adicionaMaterial.
                    material = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(rowAlterando, COLUNA_OBJETO);
                }
                // The field text is passed through Funcoes.limpaDecimal before Double.parseDouble,
                // so formatted decimals from the field are accepted.
                material.setQuantidadeRecebida(Double.parseDouble(Funcoes.limpaDecimal(textQtdeRecebida.getText())));
                material.setCelulaEstoque((CelulaEstoqueVO) comboCelula.getSelectedItem());
                MaterialBean matBean = null;

                // When editing, the stored MaterialBean is reused, which keeps the lots already
                // entered for that row.
                if (isAlterandoMaterial) {
                    matBean = (MaterialBean) modeloMaterial.getValueAt(rowAlterando, COLUNA_OBJETO_MATERIAL);
                } else {//inserindo novo, tem que montar o bean.
                    try {
                        // Manual entries get a freshly loaded bean with last-purchase IPI and
                        // freight set to zero. If the load fails, matBean stays null,
                        // adicionaMaterial returns false and the typed values stay on screen.
                        matBean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, materialAux.getCodigo().toString(), notaFiscalAux, pedidoAux);
                        matBean.setIpiUltimaCompra(0d);
                        matBean.setFreteUltimaCompra(0d);
                    } catch (Exception e1) {
                        ErrorLogger.mostraMensagem(ConferenciaEntrada.this, "Não foi possível carregar bean do material.\n" + e1.getMessage(), e1.getStackTrace());
                    }
                }
                // Fields are cleared only when the row was accepted; on rejection the user keeps
                // the data to correct it.
                if (adicionaMaterial(material, matBean, tableMaterial.getSelectedRow(), null)) {
                    textCodigoMaterial.setText("");
                    labelDescricaoMaterial.setText("");
                    labelQtdeSolicitada.setText("");
                    textQtdeRecebida.setText("");
                    if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                        textCodigoMaterial.grabFocus();
                    }
                }
                isAlterandoMaterial = false;
                rowAlterando = -1;
                controlaCampos();
            }
        });
        // On leaving the code field, loads the material when the code changed. Lookup failures
        // show "Não cadastrado", and an empty result opens the alternative-materials screen.
        textCodigoMaterial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (textCodigoMaterial.getText().isEmpty()) {
                    return;
                }
                try {
                    // Re-queries when nothing is cached, the text is not numeric, or the number
                    // differs from the cached code. For example, cached 15 with text "15" skips
                    // the query, while "16" or "ABC" queries again.
                    if (materialAux == null || !Funcoes.isNumeric(textCodigoMaterial.getText()) || (Funcoes.isNumeric(textCodigoMaterial.getText()) && materialAux.getCodigo() != Integer.parseInt(textCodigoMaterial.getText()))) {
                        materialAux = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textCodigoMaterial.getText(), notaFiscalAux, pedidoAux);
                    }
                } catch (Exception e1) {
                    // A lookup exception clears the cached material so quantity, cell and OK
                    // become disabled.
                    materialAux = null;
                    labelDescricaoMaterial.setText("Não cadastrado");
                    controlaCampos();
                    return;
                }
                if (materialAux == null) {
                    // Passes the (null) current material and the code field to the
                    // alternative-material screen; whatever it returns becomes the cached
                    // material.
                    materialAux = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(materialAux, textCodigoMaterial);
                }
                if (materialAux != null) {
                    textCodigoMaterial.setText(materialAux.getCodigo().toString());
                    labelDescricaoMaterial.setText(materialAux.getDescricao());
                } else {
                    materialAux = null;
                    labelDescricaoMaterial.setText("Não cadastrado");
                }
                controlaCampos();
                // Focus moves on to the quantity only when controlaCampos has enabled it, that is,
                // when a material was found.
                if (textQtdeRecebida.isEnabled() && textQtdeRecebida.isFocusable()) {
                    textQtdeRecebida.grabFocus();
                }
            }
        });
        buttonBuscaMaterial.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The search returns a Hashtable keyed by column name with the chosen "mat_codigo"
                // as an Integer, or null when the search is closed without a choice.
                Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
                if (hash != null) {
                    try {
                        // Re-queries only when nothing is cached or the code picked in the search
                        // differs from the cached material.
                        if (materialAux == null || materialAux.getCodigo().intValue() != ((Integer) hash.get("mat_codigo")).intValue()) {
                            materialAux = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), notaFiscalAux, pedidoAux);
                        }
                    } catch (Exception e1) {
                        Funcoes.mensagem(ConferenciaEntrada.this, "Não foi possível buscar dados do material.", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    if (materialAux != null) {
                        textCodigoMaterial.setText(String.valueOf(materialAux.getCodigo()));
                        labelDescricaoMaterial.setText(materialAux.getDescricao());
                    } else {
                        // When the service finds no active material for the picked code, the code
                        // is kept in the field but marked as not registered.
                        textCodigoMaterial.setText(String.valueOf((Integer) hash.get("mat_codigo")));
                        labelDescricaoMaterial.setText("Não cadastrado");
                    }
                }
                // Runs even after a cancelled search, so the enable state always reflects the
                // current materialAux.
                controlaCampos();
            }
        });
        modeloMaterial = new ModeloGridTable(
                new String[]{
                    "Código",
                    "Material",
                    "Solicitado",
                    "Recebido",
                    "Célula",
                    "Objeto", //ConferenciaEntradaMaterialBean
                    "ObjetoMaterial",
                    "Patrimonio" //ArrayList<DadosPatrimonio>
                }) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Cells are never edited in place; changes go through the entry fields and the OK
                // button.
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return super.getColumnClass(columnIndex);
            }

            // A structure change makes JTable rebuild its view columns from the model, so the
            // three object columns are removed again. getColumn throws IllegalArgumentException
            // when a column is already absent, and that is ignored.
            @Override
            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
                try {
                    if (tableMaterial != null) {
                        tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
                        tableMaterial.removeColumn(tableMaterial.getColumn("ObjetoMaterial"));
                        tableMaterial.removeColumn(tableMaterial.getColumn("Patrimonio"));
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            // The model also listens for header clicks (registered below); after the superclass
            // handles a click, the hidden columns are removed again in case they were rebuilt.
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                try {
                    tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
                    tableMaterial.removeColumn(tableMaterial.getColumn("ObjetoMaterial"));
                    tableMaterial.removeColumn(tableMaterial.getColumn("Patrimonio"));
                } catch (IllegalArgumentException e1) {
                }
            }
        };
        tableMaterial = new JTable(modeloMaterial);
        // Tints every cell of a row whose material requests asset tags, even when the row is
        // selected. Other rows get a null background when unselected, so the shared renderer does
        // not carry the tint over from a previous cell.
        tableMaterial.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
                final ConferenciaEntradaMaterialBean aux = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
                if (aux == null || aux.getMaterial() == null || aux.getMaterial().getSolicitarPatrimonio() == null || !aux.getMaterial().getSolicitarPatrimonio()) {
                    if (!selected) {
                        comp.setBackground(null);
                    }
                } else {
                    comp.setBackground(COR_SOLICITA_PATRIMONIO);
                }
                return comp;
            }
        });
        // Removed from the view only; the model keeps the data, so getValueAt with COLUNA_OBJETO,
        // COLUNA_OBJETO_MATERIAL and COLUNA_PATRIMONIO keeps working.
        tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
        tableMaterial.removeColumn(tableMaterial.getColumn("ObjetoMaterial"));
        tableMaterial.removeColumn(tableMaterial.getColumn("Patrimonio"));
        tableMaterial.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });
        // Delete removes the selected row after confirmation. Space either offers the lot popup or
        // loads the row for editing.
        tableMaterial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int resp = Funcoes.mensagem(ConferenciaEntrada.this, "Deseja remover o material da conferência de entrada?", Funcoes.MENSAGEM_PERGUNTA);
                    if (resp == JOptionPane.YES_OPTION) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        modeloMaterial.removeLine(row);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    // The row's MaterialBean becomes the cached material, so controlaCampos
                    // enables the entry fields for the edit that follows.
                    materialAux = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
                    // Lot-controlled materials under movement type "C" get the popup. It is placed
                    // at the selected column's width across and 18 pixels per row down; for
                    // example, selected row 3 gives y = 54.
                    if (materialAux != null && materialAux.getSolicitarLote() && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) {
                        int x = tableMaterial.getColumnModel().getColumn(tableMaterial.getSelectedColumn()).getWidth();
                        int y = tableMaterial.getSelectedRow() * 18;
                        popMaterial.show(tableMaterial, x, y);
                    } else {
                        editandoMaterial();
                    }
                }
            }
        });
        tableMaterial.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-click loads the row for editing. A failure to load the material from the
                // service aborts with a warning before anything changes.
                if (e.getClickCount() == 2) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        ConferenciaEntradaMaterialBean material = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
                        MaterialBean beanMaterial = null;
                        try {
                            beanMaterial = (MaterialBean) new MaterialService().getAtivo(String.valueOf(material.getMaterial().getFilial().getCodigo()), String.valueOf(material.getMaterial().getCodigo()), notaFiscalAux, pedidoAux);
                        } catch (Exception e1) {
                            Funcoes.mensagem(ConferenciaEntrada.this, "Não foi possível carregar os dados do material.", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        beanMaterial = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
                        // When the cached material is lot-controlled and movement type is "C", the
                        // popup is shown instead of starting an edit.
                        if (materialAux != null && materialAux.getSolicitarLote() && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) {
                            int x = tableMaterial.getColumnModel().getColumn(tableMaterial.getSelectedColumn()).getWidth();
                            int y = tableMaterial.getSelectedRow() * 18;
                            popMaterial.show(tableMaterial, x, y);
                        } else {
                            // Enters edit mode: the row index and the stored MaterialBean are kept
                            // so OK updates this row instead of adding a new one.
                            isAlterandoMaterial = true;
                            rowAlterando = tableMaterial.getSelectedRow();
                            materialAux = beanMaterial;
                            textCodigoMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
                            labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
                            labelQtdeSolicitada.setText(Funcoes.formataDecimal(material.getQuantidadeSolicitada()));
                            // The received column holds the formatted string produced by
                            // adicionaMaterial, so it can be put back into the field unchanged.
                            textQtdeRecebida.setText((String) modeloMaterial.getValueAt(row, COLUNA_RECEBIDO));
                            comboCelula.setSelectedItem(modeloMaterial.getValueAt(row, COLUNA_CELULA));
                            controlaCampos();
                            textQtdeRecebida.selectAll();
                            if (textQtdeRecebida.isFocusable() && textQtdeRecebida.isEnabled()) {
                                textQtdeRecebida.grabFocus();
                            }
                        }
                    }
                } else if (e.getClickCount() == 1 && isAlterandoMaterial) {
                    textCodigoMaterial.setText("");
                    labelDescricaoMaterial.setText("");
                    labelQtdeSolicitada.setText("");
                    textQtdeRecebida.setText("");
                    if (comboCelula.getItemCount() > 0) {
                        comboCelula.setSelectedIndex(0);
                    }
                    isAlterandoMaterial = false;
                    rowAlterando = -1;
                    controlaCampos();
                }
            }
        });

        modeloMaterial.setColumnSize(
                new int[]{
                    //código, material, solicitado, recebido, célula destino, objeto, objeto material, patrimônio
                    70, 0, 90, 90, 0, 0, 0, 0
                }, tableMaterial);
        // Routes header clicks to the model's mouseClicked, which also re-hides the object
        // columns.
        tableMaterial.getTableHeader().addMouseListener(modeloMaterial);
        scrollMaterial = new JScrollPane(tableMaterial);

        // panelCentro grid rows: 0 date and user, 1 labels, 2 entry fields, 3 the grid, 4
        // observation, 5 legend, 6 buttons. In row 2 the columns are 0 code, 1 search button, 2
        // description, 3 requested, 4 received, 5 cell, 6 OK.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelCentro.add(scrollMaterial, gridBagConstraints);

        labelObservacao.setLabelFor(areaObservacao);
        labelObservacao.setDisplayedMnemonic('b');
        labelObservacao.setText("Observação");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelObservacao.add(labelObservacao, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelObservacao.add(new JLabel(), gridBagConstraints);

        areaObservacao.setRows(2);
        scrollObservacao.setMinimumSize(new Dimension(20, 60));
        scrollObservacao.setPreferredSize(new Dimension(20, 60));
        scrollObservacao.setViewportView(areaObservacao);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        panelObservacao.add(scrollObservacao, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        panelCentro.add(panelObservacao, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        panelCentro.add(montaPainelLegenda(), gridBagConstraints);

        panelBotoes.setLayout(new GridBagLayout());

        panelBotoesA.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // botaoNovo, botaoSalvar, botaoCancelar and botaoFechar are inherited from FrmCadPadrao
        // and trigger novo, salvar, cancelar and fechar.
        panelBotoesA.add(botaoNovo);
        panelBotoesA.add(botaoSalvar);
        panelBotoesA.add(botaoCancelar);
        panelBotoesA.add(botaoFechar);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelBotoes.add(panelBotoesA, gridBagConstraints);

        panelBotoesB.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The down-pointing triangle marks that the button opens a menu rather than acting
        // directly.
        buttonImportar.setText("Importar \u25bc");
        panelBotoesB.add(buttonImportar);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelBotoes.add(panelBotoesB, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelCentro.add(panelBotoes, gridBagConstraints);

        labelMaterial.setLabelFor(textCodigoMaterial);
        labelMaterial.setDisplayedMnemonic('M');
        labelMaterial.setText("Material");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelCentro.add(labelMaterial, gridBagConstraints);

        labelSolicitada.setText("Solicitado");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelCentro.add(labelSolicitada, gridBagConstraints);

        labelRecebida.setText("Recebido");
        labelRecebida.setDisplayedMnemonic('e');
        labelRecebida.setLabelFor(textQtdeRecebida);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelCentro.add(labelRecebida, gridBagConstraints);

        labelCelula.setText("Célula Destino");
        labelCelula.setDisplayedMnemonic('u');
        labelCelula.setLabelFor(comboCelula);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelCentro.add(labelCelula, gridBagConstraints);
        textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
        textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textCodigoMaterial, gridBagConstraints);

        labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
        labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelCentro.add(labelDescricaoMaterial, gridBagConstraints);

        labelQtdeSolicitada.setHorizontalAlignment(SwingConstants.RIGHT);
        labelQtdeSolicitada.setPreferredSize(new Dimension(100, 20));
        labelQtdeSolicitada.setMinimumSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelQtdeSolicitada, gridBagConstraints);

        textQtdeRecebida.setPreferredSize(new Dimension(100, 20));
        textQtdeRecebida.setMinimumSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textQtdeRecebida, gridBagConstraints);

        comboCelula.setPreferredSize(new Dimension(120, 20));
        comboCelula.setMinimumSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;  //expande o comboCelula
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;  //expande o comboCelula
        panelCentro.add(comboCelula, gridBagConstraints);

        buttonOK.setText("OK");
        buttonOK.setMaximumSize(new Dimension(40, 20));
        buttonOK.setMinimumSize(new Dimension(40, 20));
        buttonOK.setPreferredSize(new Dimension(40, 20));
        buttonOK.setMargin(new Insets(1, 1, 1, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        panelCentro.add(buttonOK, gridBagConstraints);

        buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        panelCentro.add(buttonBuscaMaterial, gridBagConstraints);

        labelData.setText("Data:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelData, gridBagConstraints);

        labelUsuario.setText("Usuário:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelCentro.add(labelUsuario, gridBagConstraints);

        labelDescData.setPreferredSize(new Dimension(80, 20));
        labelDescData.setMinimumSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;    //expande o descData
        panelCentro.add(labelDescData, gridBagConstraints);

        labelDescUsuario.setPreferredSize(new Dimension(40, 20));
        labelDescUsuario.setMinimumSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0; //expande o descUsuario
        panelCentro.add(labelDescUsuario, gridBagConstraints);

        // Applies the enable rules for whatever status the form starts with, before the user can
        // interact.
        controlaCampos();

        // Material description is the default sort; adicionaMaterial falls back to it when no
        // column has been chosen.
        modeloMaterial.ordenarColuna(COLUNA_MATERIAL);
    }

    private void editandoMaterial() {
        // Loads the selected row into the entry fields and enters edit mode. A row must be
        // selected. The caller is expected to have set materialAux (the Space handler does) so the
        // quantity and OK are enabled.
        int row = tableMaterial.getSelectedRow();
        isAlterandoMaterial = true;
        rowAlterando = row;
        ConferenciaEntradaMaterialBean material = null;
        if (row >= 0) {
            material = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
        }
        textCodigoMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
        labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
        labelQtdeSolicitada.setText(Funcoes.formataDecimal(material.getQuantidadeSolicitada()));
        textQtdeRecebida.setText((String) modeloMaterial.getValueAt(row, COLUNA_RECEBIDO));
        // The combo entry is matched by cell code rather than object identity, because the row's
        // VO and the combo items may be separate instances. With no match, the combo keeps its
        // current selection.
        CelulaEstoqueVO celulaAux = ((ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO)).getCelulaEstoque();
        if (celulaAux != null) {
            for (int i = 0; i < comboCelula.getItemCount(); i++) {
                CelulaEstoqueVO celulaComboAux = (CelulaEstoqueVO) comboCelula.getItemAt(i);
                if (celulaComboAux != null) {
                    if (celulaAux.getCodigo().intValue() == celulaComboAux.getCodigo().intValue()) {
                        comboCelula.setSelectedItem(celulaComboAux);
                    }
                }
            }
        }
        controlaCampos();
        // Selects the whole quantity so typing replaces it.
        textQtdeRecebida.selectAll();
        if (textQtdeRecebida.isFocusable() && textQtdeRecebida.isEnabled()) {
            textQtdeRecebida.grabFocus();
        }
    }

    /**
     * Método que monta a legenda para as células com cores diferentes.
     *
     * @return Componente contendo a legenda.
     */
    private JPanel montaPainelLegenda() {
        JPanel pnlLegenda = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0.0;
        // A single GridBagConstraints is reused, advancing gridx for each item: swatch, text,
        // filler.
        c.weighty = 0.0;

        /**
         * Célula que possui o material que precisam que seja informado o
         * patrimônio.
         */
        JPanel pnlCorLegenda = new JPanel();
        // A 10x10 swatch with a black outline, in the same color the renderer uses for rows that
        // request asset tags.
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(COR_SOLICITA_PATRIMONIO);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        pnlLegenda.add(pnlCorLegenda, c);
        //LABEL LEGENDA
        JLabel lblLegenda = new JLabel("Material solicita patrimônio");
        // Same font family as the label's default, in plain 10-point.
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        pnlLegenda.add(lblLegenda, c);

        // An empty label that takes all spare width, so the swatch and text stay on the left.
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        pnlLegenda.add(new JLabel(), c);
        return pnlLegenda;
    }

    public void buscarPedido() {
        // Imports a purchase order chosen by the user. novo() first clears the screen, including
        // pedidoAux and notaFiscalAux, so lookups inside the loop run with both null; pedidoAux is
        // set only after all rows are processed.
        PedidoBean aux = pesquisar();
        if (aux != null) {
            novo();
            ArrayList<PedidoMaterialBean> materiais = aux.getMateriais();
            if (materiais != null) {
                // Suppresses the unit-value prompt because each item already carries its unit
                // value from the order.
                isImportandoNota = true;
                for (int i = 0; i < materiais.size(); i++) {
                    PedidoMaterialBean material = aux.getMateriais().get(i);
                    ConferenciaEntradaMaterialBean materialConf = new ConferenciaEntradaMaterialBean();
                    materialConf.setFilial(material.getFilial());
                    materialConf.setMaterial((MaterialVO) material.getMaterial().toVO());
                    materialConf.setQuantidadeSolicitada(material.getQuantidade());
                    // Received defaults to the ordered quantity; the user can change it by editing
                    // the row.
                    materialConf.setQuantidadeRecebida(material.getQuantidade());
                    materialConf.setValorUnitario(material.getValorUnitario());
                    // Every imported row gets the cell currently selected in the combo.
                    materialConf.setCelulaEstoque((CelulaEstoqueVO) comboCelula.getSelectedItem());
                    MaterialBean matBean = null;
                    try {
                        // Orders use getTodos, while invoices use getActivo elsewhere. Freight
                        // comes from the order header and IPI is zero. If the load fails, matBean
                        // stays null and adicionaMaterial skips the item after the error message.
                        matBean = (MaterialBean) new MaterialService().getTodos(material.getFilial().getCodigo().toString(), material.getMaterial().getCodigo().toString(), notaFiscalAux, pedidoAux);
                        matBean.setFreteUltimaCompra(aux.getValorFrete());
                        matBean.setIpiUltimaCompra(0d);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível buscar bean do material.\n" + e.getMessage(), e.getStackTrace());
                    }
                    // Row -1 and no invoice item, so the asset-tag dialog is driven by the
                    // quantity. A material repeated in the order is rejected as a duplicate, and a
                    // lot-controlled item whose lot dialog is cancelled is left out.
                    adicionaMaterial(materialConf, matBean, -1, null);
                }
            }
            isImportandoNota = false;
            pedidoAux = (PedidoVO) aux.toVO();
            controlaCampos();
        }
    }

    public void buscarNotaFiscal() {
        // Imports an inbound invoice in the same way as buscarPedido, with three differences: each
        // item's MaterialVO is used directly, IPI comes from the item, and the item is passed
        // along so the asset-tag dialog is tied to the invoice.
        NotaFiscalBean aux = pesquisarNotaFiscal();
        if (aux != null) {
            novo();
            ArrayList<NotaFiscalMaterialBean> materiais = aux.getMateriais();
            if (materiais != null) {
                isImportandoNota = true;
                for (int i = 0; i < materiais.size(); i++) {
                    NotaFiscalMaterialBean material = aux.getMateriais().get(i);
                    ConferenciaEntradaMaterialBean materialConf = new ConferenciaEntradaMaterialBean();
                    materialConf.setFilial(material.getFilial());
                    materialConf.setMaterial(material.getMaterial());
                    materialConf.setQuantidadeSolicitada(material.getQuantidade());
                    materialConf.setQuantidadeRecebida(material.getQuantidade());
                    materialConf.setValorUnitario(material.getValorUnitario());
                    materialConf.setCelulaEstoque((CelulaEstoqueVO) comboCelula.getSelectedItem());
                    MaterialBean matBean = null;
                    try {
                        matBean = (MaterialBean) new MaterialService().getAtivo(material.getFilial().getCodigo().toString(), material.getMaterial().getCodigo().toString(), notaFiscalAux, pedidoAux);
                        matBean.setFreteUltimaCompra(aux.getValorFrete());
                        matBean.setIpiUltimaCompra(material.getValorIpi());
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível buscar bean do material.\n" + e.getMessage(), e.getStackTrace());
                    }
                    // Passing the invoice item makes configurarPatrimonios call
                    // setNotaFiscalEntrada instead of setQuantidadeRecebida.
                    adicionaMaterial(materialConf, matBean, -1, material);
                }
            }
            isImportandoNota = false;
            notaFiscalAux = (NotaFiscalVO) aux.toVO();
            controlaCampos();
        }
    }

    private PedidoBean pesquisar() {
        // Returns the chosen order as a full bean, or null when the search is cancelled or fails.
        // On failure the error is shown and buscarPedido does nothing.
        try {
            String codigo = null;
            //tipo de autorização de compra "P" ou "E": pesquisa apenas pedidos autorizados
            if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("P") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                // The search returns the chosen order's code as a String, or null when closed
                // without a choice.
                codigo = new PedidoService().pesquisaPedidoAutorizadoNaoConferidoVO(getTopLevelAncestor(), null);
            } else {
                codigo = new PedidoService().pesquisaPedidoDisponivelNaoConferidoVO(getTopLevelAncestor(), null);
            }
            if (codigo == null) {
                return null;
            }
            // The full order is loaded from PedidoDao for the default branch, whatever branch the
            // search listed.
            PedidoBean pedido = (PedidoBean) new PedidoDao().getBean(Variaveis.filialPadrao, codigo);
            if (pedido == null) {
                return null;
            }
            return pedido;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do pedido de compra.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    private NotaFiscalBean pesquisarNotaFiscal() {
        // Returns the chosen inbound invoice as a bean, or null when nothing was picked or any
        // step failed. Failures show only a short warning.
        NotaFiscalService service = new NotaFiscalService();
        try {
            Hashtable resultado = null;
            //tipo de autorização de compra "F" ou "E": pesquisa apenas notas autorizadas
            if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                resultado = service.pesquisaNotaEntradaAutorizadaNaoConferidaVO(Laboratorio.getInstancia(), new NotaFiscalVO(), "Pesquisando Notas Fiscais (autorizadas)");
            } else {
                resultado = service.pesquisaNotaEntradaNaoConferidaVO(Laboratorio.getInstancia(), new NotaFiscalVO(), "Pesquisando Notas Fiscais");
            }
            // A null or empty result means the search was closed without a choice.
            if (resultado == null || resultado.size() <= 0) {
                return null;
            }
            // The picked invoice is reloaded in full by its "nfi_codigo" for the default branch.
            NotaFiscalBean nota = (NotaFiscalBean) service.get(Variaveis.filialPadrao, resultado.get("nfi_codigo").toString());
            if (nota == null) {
                return null;
            }
            return nota;
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível carregar dados da nota fiscal.", JOptionPane.WARNING_MESSAGE);
            return null;
        }
    }

    /**
     * @param notaMat pode ser null
     */
    @SuppressWarnings("unchecked")
    private boolean adicionaMaterial(ConferenciaEntradaMaterialBean material, MaterialBean matBean, int row, NotaFiscalMaterialBean notaMat) {
        // Returns true only when a row was written. It rejects a null MaterialBean, rejects a code
        // already in the grid unless editing, may prompt for unit value, collects asset tags and,
        // for lot-controlled materials, requires the lot dialog to be confirmed. For example,
        // adding code 42 when 42 is already listed shows "Material já inserido" and returns false.
        if (matBean == null) {
            return false;
        }
        for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
            ConferenciaEntradaMaterialBean aux = ((ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO));
            if (aux != null && aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue()) {
                if (!isAlterandoMaterial) {
                    Funcoes.mensagem(this, "Material já inserido.", JOptionPane.WARNING_MESSAGE);
                    if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                        textCodigoMaterial.grabFocus();
                    }
                    return false;
                } else {
                    // While editing, a matching code (normally the row being edited) is accepted,
                    // and the scan stops at the first match.
                    break;
                }
            }
        }

        ArrayList<DadosPatrimonio> listaPatrimonios = null;

        // The unit value is asked unless the general parameter is "N" or an import is running. The
        // dialog starts from the bean's current value and its result replaces it.
        if (!ParametrosGerais.getPerguntarValorEstoque().equals("N") && !isImportandoNota) {
            PerguntarValorEstoque tela = new PerguntarValorEstoque(Laboratorio.getInstancia(), material.getMaterial().getCodigo().toString(), textQtdeRecebida.getText());
            tela.setValorUnitario(material.getValorUnitario());
            tela.setVisible(true);
            material.setValorUnitario(tela.getValorUnitario());
        }
        try {
            // Asset-tag errors are reported but do not block the row, which is then stored with a
            // null tag list.
            listaPatrimonios = configurarPatrimonios(material.getMaterial(), material.getQuantidadeRecebida(), row, notaMat);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível configurar os patrimônios.\n" + e.getMessage(), e.getStackTrace());
        }
        // A lot-controlled material needs a confirmed lot dialog; cancelling it returns false
        // before the grid is touched.
        if (matBean.getSolicitarLote()) {
            if (!solicitarAtualizarLote(matBean, material)) {
                Funcoes.mensagem(this, "Os lotes do material devem ser informados.", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // When editing, the old row is removed first so the replacement does not add a second row;
        // the new row is appended and then placed by the re-sort.
        if (isAlterandoMaterial) {
            modeloMaterial.removeLine(rowAlterando);
        }

        // Values are in COLUNA_* order. A null received quantity is shown as a formatted 0.
        modeloMaterial.addLine(new Object[]{
            material.getMaterial().getCodigo(),
            material.getMaterial().getDescricao(),
            Funcoes.formataDecimal(material.getQuantidadeSolicitada()),
            Funcoes.formataDecimal(material.getQuantidadeRecebida() == null ? 0 : material.getQuantidadeRecebida()),
            material.getCelulaEstoque(),
            material,
            matBean,
            listaPatrimonios
        });
        // Re-sorts on the user's current column without flipping its direction, falling back to
        // the material description.
        if (modeloMaterial.getColunaOrdenacao() != -1) {
            modeloMaterial.ordenarColunaSemTrocarSentido(modeloMaterial.getColunaOrdenacao());
        } else {
            modeloMaterial.ordenarColunaSemTrocarSentido(COLUNA_MATERIAL);
        }
        controlaCampos();
        return true;
    }

    private ArrayList<DadosPatrimonio> configurarPatrimonios(MaterialVO voMat, Double quantidade, int row, NotaFiscalMaterialBean notaMat) throws Exception {
        // Returns null when the material, freshly loaded with getTodos, does not request asset
        // tags. Otherwise it opens the Patrimonio dialog until the number of tags equals the
        // quantity or the user closes it without OK.
        ArrayList<DadosPatrimonio> dadosPatrimonio;
        boolean solicitaPatrimonio = false;
        final MaterialBean beanMat = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, voMat.getCodigo().toString(), notaFiscalAux, pedidoAux);
        if (beanMat != null && beanMat.getSolicitarPatrimonio() != null && beanMat.getSolicitarPatrimonio()) {
            solicitaPatrimonio = true;
        }
        if (!solicitaPatrimonio) {
            return null;
        }
        // When editing a real row, the dialog starts from the list already stored in that row;
        // otherwise it starts empty.
        if (isAlterandoMaterial && row >= 0) {
            dadosPatrimonio = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(row, COLUNA_PATRIMONIO);
        } else {
            dadosPatrimonio = new ArrayList<DadosPatrimonio>();
        }
        final Patrimonio p = Patrimonio.novaInstancia(getTopLevelAncestor(), false);
        p.setTitle(voMat.getDescricao());
        p.setPatrimonios(dadosPatrimonio);
        if (notaMat != null) {//sem nota, a entrada vem de um pedido
            p.setNotaFiscalEntrada(notaMat);
        } else {
            p.setQuantidadeRecebida(quantidade);
        }
        // For example, with a quantity of 3, entering 2 tags shows "Deve-se informar 3
        // patrimônio(s)" and reopens the dialog, and entering 3 ends the loop.
        while (true) {//fica num loop enquanto as quantidades estiverem divergentes.
            if (dadosPatrimonio != null) {
                // An empty list is given to the dialog as null.
                p.setPatrimonios((dadosPatrimonio.size() == 0 ? null : dadosPatrimonio));
            }
            p.setVisible(true);
            // Closing without OK ends the loop and returns the list held at that point, without
            // the count check.
            if (!p.getOK()) {
                break;
            }
            dadosPatrimonio = p.getPatrimonios();
            if (dadosPatrimonio.size() < quantidade) {
                Funcoes.mensagem(this, "A quantidade de patrimônios informada é inferior à quantidade a ser inserida.\nDeve-se informar " + quantidade.intValue() + " patrimônio(s).", JOptionPane.WARNING_MESSAGE);
            } else if (dadosPatrimonio.size() > quantidade) {
                Funcoes.mensagem(this, "A quantidade de patrimônios informada é superior à quantidade a ser inserida.\nDeve-se informar " + quantidade.intValue() + " patrimônio(s).", JOptionPane.WARNING_MESSAGE);
            } else {
                break;
            }
        }

        return dadosPatrimonio;
    }

    /**
     * Método para editar os lotes, que podem ser aqueles vinculados ao material
     * ou lançados na tabela Material_Lote via nota fiscal.
     */
    @SuppressWarnings("static-access")
    private void editarVisualizarLotes() {
        // Opens the lot dialog for the selected row in view mode. It is skipped only when status
        // is 2 and movement type is not "C", and it acts only for lot-controlled materials. On OK
        // the row's MaterialBean gets the new lots and their total.
        int row = tableMaterial.getSelectedRow();
        MaterialBean beanMat = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
        ConferenciaEntradaMaterialBean notaBean = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
        try {
            if ((getStatus() == 2 && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) || getStatus() != 2) {
                if (beanMat.getSolicitarLote()) {
                    // Available quantity is measured at the branch's default cell: lot quantity
                    // minus consumed quantity, for example 50 − 20 = 30.
                    CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);
                    Double qtdeOriginal = beanMat.getQuantidadeLotes(celula) - beanMat.getQuantidadeConsumidaLotes(celula);
                    MaterialVO matVO = null;
                    // Outside status 2, all of the material's lots are loaded from the service; in
                    // status 2 the lots already held by the row's bean are shown.
                    if (getStatus() != 2) //todos os lotes do material
                    {
                        matVO = (MaterialVO) beanMat.toVO();
                        new MaterialService().carregarLotesMaterial(matVO);
                    }
                    SolicitarLoteMaterial lote = new SolicitarLoteMaterial((Frame) this.getTopLevelAncestor(), beanMat.getCodigo(), beanMat.getDescricao(), beanMat.getUnidadeMedida().getCodigo(), beanMat.getFichaTecnica(), getStatus() == 2 ? beanMat.getLotes() : matVO.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_VISUALIZAR_LOTE, qtdeOriginal, notaBean.getQuantidadeSolicitada(), null, null, celula,
                            false, null, false);
                    if (lote != null) {
                        lote.setVisible(true);
                        if (lote.getOK()) {
                            beanMat.setLotes(lote.getLotes());
                            // The confirmed lots are summed into the informed quantity; for
                            // example, lots of 10 and 5 store 15.
                            Double qtde = 0d;
                            if (beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()) {
                                for (int i = 0; i < lote.getLotes().size(); i++) {
                                    qtde += beanMat.getLotes().get(i).getQuantidade();
                                }
                            }
                            beanMat.setQuantidadeInformadaLotes(qtde);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dado do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
        }

    }

    private boolean solicitarAtualizarLote(MaterialBean beanMat, ConferenciaEntradaMaterialBean bean) {
        // Available quantity at the row's own cell: lot quantity minus the original consumed
        // quantity, for example 40 − 10 = 30.
        Double qtdeOriginal = beanMat.getQuantidadeLotes(bean.getCelulaEstoque()) - beanMat.getQuantidadeConsumidaOriginalLotes(bean.getCelulaEstoque());
        //a quantidade recebida pode ainda não ter sido informada
        Double qtdeInserir = bean.getQuantidadeRecebida() == null ? 0 : bean.getQuantidadeRecebida();
        // Opens the lot dialog in add mode for the received quantity. It returns false only when
        // the user cancels; on OK the bean's lots and informed total are replaced, as in
        // editarVisualizarLotes.
        SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), beanMat.getCodigo(), beanMat.getDescricao(), beanMat.getUnidadeMedida().getCodigo(), beanMat.getFichaTecnica(), beanMat.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE, qtdeOriginal, qtdeInserir, null, null, bean.getCelulaEstoque(),
                false, null, false);
        if (lote != null) {
            lote.setVisible(true);
            if (!lote.getOK()) {
                return false;
            } else {
                beanMat.setLotes(lote.getLotes());
                Double qtde = 0d;
                if (beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()) {
                    for (int i = 0; i < lote.getLotes().size(); i++) {
                        qtde += beanMat.getLotes().get(i).getQuantidade();
                    }
                }
                beanMat.setQuantidadeInformadaLotes(qtde);
            }
        }
        return true;
    }

    /**
     * F2 opens the material search only while the code field has focus; elsewhere it does nothing.
     */
    @Override
    public void pressioneiF2() {
        if (textCodigoMaterial.hasFocus()) {
            buttonBuscaMaterial.doClick();
        }
    }

    /**
     * Método que preenche o JCombo com os valores do banco de dados.
     *
     */
    private void buscaCelulasCombo() {
        // Fills the combo and picks the initial cell. With the station parameter "celulaEstoque"
        // empty, the last cell flagged as default is chosen; otherwise the cell whose code equals
        // the parameter; index 0 when nothing matches. For example, parameter "7" with cells 3, 7,
        // 9 selects index 1. A load failure leaves the combo empty.
        ArrayList<CelulaEstoqueVO> lista = null;
        try {
            lista = new CelulaEstoqueService().getTodasCelulasFilialVO(Variaveis.filialPadrao);
        } catch (ThreadDaoException e) {
            Funcoes.mensagem(this, "Não foi possível buscar dados das células de estoque.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (lista != null) {
            int posSelecionada = 0;
            String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null ? "" : ParametrosLocais.getParametro("celulaEstoque");
            for (int i = 0; i < lista.size(); i++) {
                CelulaEstoqueVO vo = lista.get(i);
                comboCelula.addItem(vo);
                if (Funcoes.textoVazio(celulaEstoqueEstacao)) {
                    if (vo.getPadrao()) {
                        posSelecionada = i;
                    }
                } else if (vo.getCodigo().toString().equals(celulaEstoqueEstacao)) {
                    posSelecionada = i;
                }
            }
            comboCelula.setSelectedIndex(posSelecionada);
        }
    }

    /**
     * Resets the entry fields, the grid and all shared state for a fresh conference. It does not
     * change the status, the cell list or the combo selection, so callers follow it with setStatus
     * and controlaCampos.
     */
    private void limparCampos() {
        labelDescData.setText("");
        labelDescUsuario.setText("");
        textCodigoMaterial.setText("");
        labelDescricaoMaterial.setText("");
        labelQtdeSolicitada.setText("");
        textQtdeRecebida.setText("");
        areaObservacao.setText("");
        modeloMaterial.clear();
        materialAux = null;
        dataAux = null;
        usuarioAux = null;
        notaFiscalAux = null;
        pedidoAux = null;
        isImportandoNota = false;
        isAlterandoMaterial = false;
        rowAlterando = -1;
    }

    /**
     * Everything is enabled only in status 2. The code field is also locked while editing, so the
     * edited row's material cannot be swapped. Quantity, cell and OK need a loaded material, and
     * the cell also needs items. For example, status 2 with no material enables only the code,
     * search, import, grid and observation.
     */
    private void controlaCampos() {
        boolean habilitar = getStatus() == 2;
        textCodigoMaterial.setEnabled(habilitar && !isAlterandoMaterial);
        buttonBuscaMaterial.setEnabled(habilitar);
        textQtdeRecebida.setEnabled(habilitar && materialAux != null);
        comboCelula.setEnabled(habilitar && materialAux != null && comboCelula.getItemCount() > 0);
        buttonOK.setEnabled(habilitar && materialAux != null);
        buttonImportar.setEnabled(habilitar);
        tableMaterial.setEnabled(habilitar);
        areaObservacao.setEnabled(habilitar);
    }

    /**
     * Returns this screen's fixed access-module code as a long.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1200300100");
    }

    /**
     * After confirmation, discards everything entered and returns to status 1; answering No keeps
     * the data.
     */
    @Override
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Saved conferences are not edited or deleted from this screen; these overrides do nothing.
     */
    @Override
    @Deprecated
    public void editar() {
    }

    @Override
    @Deprecated
    public void excluir() {
    }

    /**
     * In status 1 the screen hides at once; in any other status it hides only if the user answers
     * Yes.
     */
    @Override
    public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * Refuses to start when movement type is "N", naming the parameter's description. Otherwise it
     * clears the screen, enters status 2 and stamps the current date/time (dd/MM/yyyy HH:mm:ss)
     * and the logged-in user.
     */
    @Override
    public void novo() {
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
            Funcoes.mensagem(this, "O parâmetro geral \"Movimentar estoque: " + Tipos.tipoMovimentarEstoque("N") + "\" proíbe o movimento pela tela de conferência de entrada.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        limparCampos();
        setStatus(2);
        controlaCampos();
        dataAux = new Date();
        labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
        usuarioAux = new UsuarioVO();
        usuarioAux.setCodigo(Variaveis.login);
        labelDescUsuario.setText(usuarioAux.getCodigo());
        if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
            textCodigoMaterial.grabFocus();
        }
    }

    /**
     * Supplies null as the copy-branches argument of the conference save.
     */
    protected String getCopiaFiliais() {
        return null;
    }

    @SuppressWarnings({"static-access", "deprecation"})
    @Override
    public void salvar() {
        ConferenciaEntradaService service = new ConferenciaEntradaService();
        MaterialService serviceMaterial = new MaterialService();
        if (validaCampos()) {
            ConferenciaEntradaBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    service.gravaAutoCopiaSemCommit(bean, 0, Variaveis.filialPadrao, getCopiaFiliais());
                    MaterialPatrimonioService matPatrimonioService = new MaterialPatrimonioService();
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
                        ConferenciaEntradaMaterialBean auxBean = (ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
                        MaterialVO material = auxBean.getMaterial();
                        // Null IPI or freight on the item's MaterialVO is set to zero before
                        // anything is written for the row.
                        if (material.getIpiUltimaCompra() == null) {
                            material.setIpiUltimaCompra(0d);
                        }
                        if (material.getFreteUltimaCompra() == null) {
                            material.setFreteUltimaCompra(0d);
                        }
                        MaterialBean matBean = (MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL);
                        MaterialBean auxMaterial = (MaterialBean) modeloMaterial.getValueAt(i, modeloMaterial.findColumn("ObjetoMaterial"));
                        // Looks up the stock entry for this branch, conference and material, which
                        // requires the conference to have been written earlier in this same run.
                        ConferenciaEntradaLanctoEstoqueBean aux = new ConferenciaEntradaLanctoEstoqueService().getConferenciaEntradaLanctoEstoque(auxBean.getFilial().getCodigo().toString(), auxBean.getConferenciaEntrada().getCodigo().toString(), auxBean.getMaterial().getCodigo().toString());
                        ArrayList<MaterialLoteBean> lotes = matBean.getLotes();
                        if (lotes != null && !lotes.isEmpty()) {
                            for (int j = 0; j < lotes.size(); j++) {
                                MaterialLoteBean lote = lotes.get(j);
                                // Lots flagged as removed in the lot dialog are skipped; each
                                // remaining lot is tied to the row's stock entry.
                                if (!lote.getRemovido()) {
                                    serviceMaterial.gerarMaterialLoteLancEstoque(aux.getFilial(), aux.getLancamentoEstoque(), lote);
                                }
                            }
                        }
                        serviceMaterial.gravaAutoCopiaSemCommit(auxMaterial, 1, Variaveis.filialPadrao, null);
                        //salvando dados do patrimônio
                        ArrayList<DadosPatrimonio> listaPatrimonios = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(i, COLUNA_PATRIMONIO);
                        if (listaPatrimonios != null) {
                            for (int j = 0; j < listaPatrimonios.size(); j++) {
                                DadosPatrimonio dados = listaPatrimonios.get(j);
                                MaterialPatrimonioBean matPatrimonio = new MaterialPatrimonioBean();
                                matPatrimonio.setFilial(filial);
                                matPatrimonio.setInutilizado(false);
                                matPatrimonio.setMaterial(material);
                                // The invoice number is parsed as an int; a non-numeric value
                                // throws, which undoes the whole save through the catch below.
                                matPatrimonio.setNumeroNotaFiscal(Integer.parseInt(dados.getNotaFiscal()));
                                matPatrimonio.setSerie(dados.getSerie());
                                matPatrimonio.setPatrimonio(dados.getPatrimonio());
                                matPatrimonio.setSetor(dados.getSetor());
                                matPatrimonioService.insert(matPatrimonio, null, Variaveis.filialPadrao, null);
                            }
                        }
                    }
                    Conexao.arquivaSQL();
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                } catch (Exception e) {
                    try {
                        // A failure of the undo itself is ignored so the original error is still
                        // shown.
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível salvar a Conferência de Entrada.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    private ConferenciaEntradaBean getBeanPreenchido() {
        // Builds the conference header from the stamped date, user and observation. Items are
        // taken from the hidden column in grid order, and the invoice or order is the imported
        // one, or null for manual entries.
        ConferenciaEntradaBean bean = new ConferenciaEntradaBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);
        bean.setDataHora(dataAux);
        bean.setObservacao(areaObservacao.getText());
        bean.setUsuario(usuarioAux);
        ArrayList<ConferenciaEntradaMaterialBean> listaMateriais = new ArrayList<ConferenciaEntradaMaterialBean>();
        for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
            listaMateriais.add((ConferenciaEntradaMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO));
        }
        bean.setMateriais(listaMateriais);
        bean.setNotaFiscal(notaFiscalAux);
        bean.setPedido(pedidoAux);
        return bean;
    }

    @Override
    public boolean validaCampos() {
        for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
            if (modeloMaterial.getValueAt(i, COLUNA_RECEBIDO) == null) {
                Funcoes.mensagem(this, "A quantidade recebida de todos os materiais deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            Double qtde = Double.parseDouble(Funcoes.limpaDecimal((String) modeloMaterial.getValueAt(i, COLUNA_RECEBIDO)));
            if (qtde <= 0) {
                Funcoes.mensagem(this, "A quantidade recebida dever ser maior que zero.", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (modeloMaterial.getValueAt(i, COLUNA_CELULA) == null) {
                Funcoes.mensagem(this, "A célula de todas as entradas de material devem ser preenchidas.", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        if (tableMaterial.getRowCount() == 0) {
            Funcoes.mensagem(this, "Pelo menos um Material deve ser adicionado.", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOK) {
        } else if (e.getSource() == buttonBuscaMaterial) {
        } else if (e.getSource() == buttonImportar) {
        } else if (e.getSource() == itemEditarMaterial) {
            editandoMaterial();
        } else if (e.getSource() == itemVisualizarLote) {
            editarVisualizarLotes();
        }
    }

    /**
     * This screen returns nothing to a caller's search: an empty value and a null field name.
     */
    @Override
    public String getRetornoParaPesquisa() {
        return "";
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
