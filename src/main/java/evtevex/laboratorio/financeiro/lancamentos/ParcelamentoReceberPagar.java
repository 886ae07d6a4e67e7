/*
 * Runs a Swing screen that splits one open receivable or payable title (tituloOriginal) into
 * parcels kept in the in-memory list parcelas. Those parcels are shown in the modelParcelas grid
 * and totalled against the original in DetalhesParcelas. A title arrives by typed code, by search
 * or through the window-mode constructor. Parcels come from gerarParcelas, the add, remove and
 * edit buttons, or preencherCampos for a saved parcelamento. Removal only sets the remover flag,
 * so every loop filters on isRemover. salvar runs validaCampos, packs everything through
 * getBeanPreenchido and inserts or updates through ParcelamentoService according to getStatus, and
 * controlaCampos must run after each state change to re-enable the right controls.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ParcelamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.financeiro.ParcelamentoService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * Tela de Parcelamentos a receber e a pagar.
 */
public class ParcelamentoReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

    /**
     * Access codes checked with Acesso.getAcesso. The first gates opening the title or parcel
     * dialog (space key, double click, Editar Título); the second decides whether that dialog
     * allows changes.
     */
    private final static long ACESSO_ACESSAR_RECEBERPAGAR = Long.parseLong("0600410204");
    private final static long ACESSO_ALTERAR_RECEBERPAGAR  = Long.parseLong("0600410205");

    // Paineis da tela.
    private JPanel panelBusca = null;
    private JPanel panelResumo = null;
    private JPanel panelInfo = null;
    private JPanel panelParcelas = null;
    private JPanel panelLegenda = null;
    private JPanel panelParcelasManuais = null;

    // Componentes de Busca.
    private JLabel labelCodigo = new JLabel("Código:");
    /**
     * Typing a code and leaving the field loads the title through buscaTitulo, and F2 opens the
     * search. controlaCampos enables this field only under status 2, with no live parcels and no
     * title loaded.
     */
    private TTextField textCodigo = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonCodigo = new JButton();

    private JLabel labelData = new JLabel("Data Inicial:");
    private JLabel labelQtdeParc = new JLabel("Qtde. Parcelas:");
    private JLabel labelIntervaloDias = new JLabel("Intervalo (dias):");
    /**
     * Together with textQtdeParc and textIntervaloDias, holds the inputs gerarParcelas passes to
     * FinanceiroUtil.gerarParcelas; the date is parsed as dd/MM/yyyy.
     */
    private TTextField textData = new TTextField(10, TTextField.DATA);
    private TTextField textQtdeParc = new TTextField(2, TTextField.INTEIRO);
    private TTextField textIntervaloDias = new TTextField(3, TTextField.INTEIRO);
    private JButton buttonData = new JButton();

    /**
     * While selected, the interval field is hidden and disabled, and gerarParcelas blanks it, so
     * the generator receives a null interval instead of a day count.
     */
    private JCheckBox checkUsarFixa = new JCheckBox("Usar Data Fixa", true);
    
    private JButton buttonEditarOriginal = new JButton("Editar Título");
    private JButton buttonGerar = new JButton("Gerar Parcelas");
    private JButton buttonRemoverTodasParcelas = new JButton("Remover Todas as Parcelas");
    private JButton buttonAdicionarParcela = new JButton("Adicionar Parcela");
    private JButton buttonRemoverParcela = new JButton("Remover Parcela");
    /**
     * The selected label is turned back into a code with Tipos.getTipoDocumento in gerarParcelas
     * and set on every generated parcel. Manually added parcels take the original title's type
     * instead.
     */
    private JComboBox comboTipoDocumento = new JComboBox(new String[] {Tipos.tipoDocumento("B"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A"),
        Tipos.tipoDocumento("D")});
    
    private JLabel labelTipoDocumento = new JLabel("Tipo Documento:");

    // Componentes de Parcelas
    private JTable tableParcelas = null;
    private JScrollPane scrollParcelas = null;
    /**
     * The last model column, "Objeto", holds the ReceberPagarBean itself. It is removed from the
     * view but stays in the model, so handlers can read the bean behind a row.
     */
    private ModeloGridTable modelParcelas = null;

    private JPanel pnlLegenda = new JPanel(new GridBagLayout());

    // Detalhes dos registros encontrados.
    private DetalhesTituloOriginal detalhesTituloOriginal = new DetalhesTituloOriginal(1);
    private DetalhesParcelas detalhesParcelas = new DetalhesParcelas(1);
    
    // Bean do titulo original.
    private ReceberPagarBean tituloOriginal = null;

    // Array das parcelas.
    private ArrayList<ReceberPagarBean> parcelas = new ArrayList<>();

    // Variavel para definição se a tela deve funcionar como janela ou tela.
    private boolean isJanela = false;

    // Variavel para definição se o parcelamento foi concluido com sucesso.
    private boolean isParcelamentoOk = false;
    
    /**
     * Set only by the two-argument constructor and used only in window mode, where salvar and
     * cancelar call setVisible(false) on it.
     */
    private Window owner = null;

    /**
     * Construtor padrao sem passagem de titulo original.
     */
    public ParcelamentoReceberPagar() {
        // Standalone screen: montaTela(false) adds the search panel and legend and leaves the base
        // buttons visible.
        montaTela(false);
        this.isJanela = false;
    }

    /**
     * Construtor a ser utilizado quando for necessário passar o bean do titulo original.
     * @param original Bean do titulo original.
     */
    public ParcelamentoReceberPagar(ReceberPagarBean original, Window owner) {
        // The flag is set before montaTela so both the layout and the later save and cancel paths
        // use window mode.
        this.isJanela = true;
        this.owner = owner;
        montaTela(this.isJanela);
        // novo() runs before the title is assigned. The title is then checked for
        // chart-of-accounts and cost-centre problems and displayed, and controlaCampos re-enables
        // the parcel controls now that tituloOriginal is non-null.
        if (original != null) {
            novo();
            this.tituloOriginal = original;
            FinanceiroUtil.validarPlanosContasCentrosCusto(this.tituloOriginal);
            popularTituloOriginal();
            controlaCampos();
            // Switches the summary to its reduced one-row layout, which fits the smaller dialog.
            detalhesTituloOriginal.setSituacao(2);
            detalhesTituloOriginal.montaReduzido();
        }
    }

    // Foca o campo data.
    public void focalizarData() {
        // Lets a caller that opens this screen as a window put the cursor on the start-date field.
        ScreenUtil.requisitarFoco(textData);
    }

    
    /**
     * Método para montagem da tela.
     * @param isJanela informação se deve montar a tela como janela ou tela.
     */
    public void montaTela(boolean isJanela) {
        // Sets the base screen's service to ParcelamentoService.
        this.service = new ParcelamentoService();

        setLabelDescricao("Parcelamento de títulos a Receber e Pagar");
        setLabelFormulario("Parcelamento de receber/pagar");
        setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/parcelamento_receber_pagar.jpg"));
        
        // In this screen, excluir undoes a saved parcelamento through ParcelamentoService.delete,
        // hence the new caption.
        this.botaoExcluir.setText("Desfazer Parcelamento");
        
        // In a window, the hosting dialog drives saving and cancelling, so new, edit, delete and
        // close are hidden.
        if (isJanela) {
            this.botaoNovo.setVisible(false);
            this.botaoEditar.setVisible(false);
            this.botaoExcluir.setVisible(false);
            this.botaoFechar.setVisible(false);
        }

        painelCentral.setLayout(new GridBagLayout());

        this.panelResumo = new JPanel(new GridBagLayout());
        this.panelResumo.setBorder(BorderFactory.createTitledBorder("Título Original (Resumo)"));
        this.panelResumo.setFocusCycleRoot(false);

        this.panelParcelas = new JPanel(new GridBagLayout());
        this.panelParcelas.setBorder(BorderFactory.createTitledBorder("Parcelas"));
        this.panelParcelas.setFocusCycleRoot(false);

        this.panelBusca = new JPanel(new GridBagLayout());
        this.panelBusca.setFocusCycleRoot(false);

        this.panelInfo = new JPanel(new GridBagLayout());
        this.panelInfo.setBorder(BorderFactory.createTitledBorder(""));
        this.panelInfo.setFocusCycleRoot(false);

        // The legend explains the row colours that TituloRenderer paints for chart-of-accounts and
        // cost-centre problems.
        this.panelLegenda = FinanceiroUtil.montaPanelLegenda(pnlLegenda);

        this.panelParcelasManuais = new JPanel(new GridBagLayout());
        this.panelParcelasManuais.setBorder(BorderFactory.createTitledBorder(""));
        this.panelParcelasManuais.setFocusCycleRoot(false);

        // Tamanhos dos componentes.
        Dimension d;

        // d is reused on purpose. The combo gets the date field's 85x20, the interval field gets
        // the quantity field's 40x20, and buttonData gets buttonCodigo's 20x20.
        this.textCodigo.setPreferredSize(d = new Dimension(80, 20));
        this.textCodigo.setMinimumSize(d);

        textData.setPreferredSize(d = new Dimension(85, 20));
        textData.setMinimumSize(d);

        this.comboTipoDocumento.setPreferredSize(d);
        this.comboTipoDocumento.setMinimumSize(d);
        
        this.textQtdeParc.setPreferredSize(d = new Dimension(40, 20));
        this.textQtdeParc.setMinimumSize(d);

        this.textIntervaloDias.setPreferredSize(d);
        this.textIntervaloDias.setMinimumSize(d);

        this.buttonCodigo.setPreferredSize(d = new Dimension(20, 20));
        this.buttonCodigo.setMinimumSize(d);
        Funcoes.imagemPesquisa(buttonCodigo);
        this.buttonCodigo.setFocusable(false);

        this.buttonData.setPreferredSize(d);
        this.buttonData.setMinimumSize(d);
        Funcoes.imagemPesquisa(buttonData);
        this.buttonData.setFocusable(false);

        this.buttonEditarOriginal.setMargin(new Insets(1, 1, 1, 1));
        this.buttonGerar.setMargin(new Insets(1, 1, 1, 1));
        this.buttonGerar.setFocusable(false);
        this.buttonGerar.setMnemonic('G');

        this.buttonAdicionarParcela.setMargin(new Insets(1, 1, 1, 1));
        this.buttonAdicionarParcela.setFocusable(false);
        this.buttonAdicionarParcela.setMnemonic('A');
        // Adds one blank parcel, only when a title is loaded. It copies type, register kind,
        // convênio, entidade, paciente, document type and number from the original, and takes the
        // branch from Variaveis.filialPadrao parsed as an int and the user from the current login.
        this.buttonAdicionarParcela.addActionListener(new ActionListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tituloOriginal != null) {
                    ReceberPagarBean parcela = new ReceberPagarBean();
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);

                    parcela.setFilial(filial);
                    parcela.setDataHora(new Date());
                    parcela.setUsuario(usuario);
                    parcela.setTipo(tituloOriginal.getTipo());
                    parcela.setTipoCadastro(tituloOriginal.getTipoCadastro());
                    parcela.setConvenio(tituloOriginal.getConvenio());
                    parcela.setEntidade(tituloOriginal.getEntidade());
                    parcela.setPaciente(tituloOriginal.getPaciente());
                    parcela.setTipoDocumento(tituloOriginal.getTipoDocumento());
                    // Takes the next free number, e.g. live parcels 1, 2 and 3 give 4; the
                    // observation text then embeds that number and the original's code and branch.
                    parcela.setParcela(getProximaParcela());
                    parcela.setObservacao("Título gerado por parcelamento - Parcela: "+parcela.getParcela()+". Cód. Tít. Original: "+tituloOriginal.getCodigo()+", Filial: "+tituloOriginal.getFilial().getCodigo()+".");
                    parcela.setNumeroDocumento(tituloOriginal.getNumeroDocumento());
                    // Starts at zero gross and net, so the summary shows the whole shortfall as
                    // "restando" until the user edits this parcel.
                    parcela.setValor(0.);
                    parcela.setValorTotal(0.);
                    parcela.setSituacao("A");
                    parcela.setInserir(true);

                    // Each added parcel is checked for chart-of-accounts and cost-centre problems
                    // before it joins the list, so the renderer can colour it right away.
                    if (parcelas != null) {
                        FinanceiroUtil.validarPlanosContasCentrosCusto(parcela);
                        parcelas.add(parcela);
                        popularParcelas();
                    }
                }
            }
        });

        this.buttonRemoverParcela.setMargin(new Insets(1, 1, 1, 1));
        this.buttonRemoverParcela.setFocusable(false);
        this.buttonRemoverParcela.setMnemonic('R');
        this.buttonRemoverParcela.addActionListener(new ActionListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only flags the bean; numbers are not shifted. Removing parcel 2 of 3 leaves 1
                // and 3, and validaCampos later refuses to save with "Não há parcela com o número:
                // 2".
                int row = tableParcelas.getSelectedRow();

                if (row >= 0) {
                    ReceberPagarBean auxBean = (ReceberPagarBean)modelParcelas.getValueAt(row,
                            modelParcelas.findColumn("Objeto"));
                    auxBean.setRemover(true);

                    popularParcelas();
                }
            }
        });

        this.buttonRemoverTodasParcelas.setMargin(new Insets(1, 1, 1, 1));
        this.buttonRemoverTodasParcelas.setFocusable(false);
        this.buttonRemoverTodasParcelas.setMnemonic('P');

        this.detalhesTituloOriginal.setFocusable(false);
        this.detalhesParcelas.setFocusable(false);

        // Modelo da grid de parcelas.
        modelParcelas = new ModeloGridTable(new String[] {"Tipo Doc.", "Núm. Doc.", "Parc.", "Observação",
        "Vencimento", "Vl. Bruto", "Vl. Líquido", "Objeto"}) {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Remove novamente a última coluna da grid, que guarda o objeto.
                tableParcelas.removeColumn(tableParcelas.getColumnModel().getColumn(tableParcelas.getColumnCount() - 1));

            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // No cell is editable in place; parcels change only through the dialog opened by
                // the space key or a double click.
                return (false);
            }

            @SuppressWarnings("rawtypes")
            @Override
            public Class getColumnClass(int column) {
                // The class comes from the first row's value. Displayed columns hold Strings, and
                // JTable walks up to Object when looking up a default renderer, so TituloRenderer
                // still paints them; an empty grid reports Object.
                Class returnValue = Object.class;
                if ((getRowCount() > 0) && (column >= 0) && (column < getColumnCount()) && (getValueAt(0, column) != null)) {
                    returnValue = getValueAt(0, column).getClass();
                }
                return (returnValue);
            }
        };

        // Grid de parcelas.
        tableParcelas = new JTable(modelParcelas);
        // One width per model column in model order, so the hidden "Objeto" column also needs an
        // entry.
        modelParcelas.setColumnSize(new int[] {100, 90, 50, 0, 90, 85, 85, 0}, tableParcelas);
        tableParcelas.getTableHeader().addMouseListener(modelParcelas);
        // Removes "Objeto" from the column model only; modelParcelas.getValueAt(row,
        // findColumn("Objeto")) still returns the bean.
        tableParcelas.removeColumn(tableParcelas.getColumnModel().getColumn(tableParcelas.getColumnCount() - 1));

        TituloRenderer rendererTitulo = new TituloRenderer();
        // Registered for Object.class so the problem colours apply to every displayed column.
        tableParcelas.setDefaultRenderer(Object.class, rendererTitulo);

        // Key listener da grid de titulos.
        tableParcelas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space opens the selected parcel just as a double click does, both only with the
                // access code checked.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
                        alteraParcelaSelecionada();
                    }
                }
            }
        });

        // Mouse Listener para o 2 clike.
        tableParcelas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
                        alteraParcelaSelecionada();
                    }
                }
            }
        });

        // Scroll da Grid.
        scrollParcelas = new JScrollPane(tableParcelas);

        buttonCodigo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The search returns a Hashtable whose "rpg_codigo" entry is used to load the
                    // bean from ReceberPagarDao for the default branch. Unlike the focus-lost
                    // path, this path does not run validaTitulo.
                    Hashtable hash = Pesquisas.titulosAbertos(Laboratorio.getInstancia(), false);

                    if (hash != null) {
                        ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, hash.get("rpg_codigo").toString());

                        if (titulo != null) {
                            tituloOriginal = titulo;
                            FinanceiroUtil.validarPlanosContasCentrosCusto(tituloOriginal);
                            textCodigo.setText(String.valueOf(tituloOriginal.getCodigo()));
                            popularTituloOriginal();
                        }

                        // Runs even when nothing was loaded so the enabled state matches the
                        // current title.
                        controlaCampos();
                        if (textData.isEnabled() && textData.isFocusable()) {
                            textData.grabFocus();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the search or load is shown to the user with its stack trace
                    // instead of propagating into the event thread.
                    ErrorLogger.mostraMensagem(ParcelamentoReceberPagar.this, ex.getMessage(), ex.getStackTrace(),
                            "ParcelamentoReceberPagar: 205");
                }
            }
        });

        // Key listener para o F2.
        textCodigo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonCodigo.doClick();
                }
            }
        });

        // Focus listener para a validação do código do título.
        textCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A blank field is ignored. A code that is not found or not open makes buscaTitulo
                // return null, which leaves the current title and controls untouched.
                if (!Funcoes.textoVazio(textCodigo)) {
                    ReceberPagarBean bean = buscaTitulo(textCodigo.getText());

                    if (bean != null) {
                        tituloOriginal = bean;
                        FinanceiroUtil.validarPlanosContasCentrosCusto(tituloOriginal);
                        popularTituloOriginal();
                        controlaCampos();

                        if (textData.isEnabled() && textData.isFocusable()) {
                            textData.grabFocus();
                        }
                    }
                }
            }
        });

        // Toggling the check re-runs controlaCampos, which shows or hides and enables or disables
        // the interval label and field.
        checkUsarFixa.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                controlaCampos();
            }
        });

        // Key listener para o F2.
        textData.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonData.doClick();
                }
            }
        });

        buttonData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the date picker attached to textData.
                Funcoes.mostraData(textData, buttonData, panelInfo, true);
            }
        });

        buttonGerar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gerarParcelas();
            }
        });

        buttonRemoverTodasParcelas.addActionListener(new ActionListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void actionPerformed(ActionEvent e) {
                // Flags every parcel, including ones already flagged, and the refresh then shows
                // an empty grid with zero totals.
                for (int i = 0; i < parcelas.size(); i++) {
                    ReceberPagarBean auxBean = parcelas.get(i);
                    auxBean.setRemover(true);
                }
                popularParcelas();
            }
        });

        buttonEditarOriginal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
                    alteraTituloOriginal();
                }
            }
        });
        
        // Central panel rows, top to bottom: search (skipped in window mode), title summary,
        // parcels (the only row with weighty 1, so it absorbs extra height), parcel totals, and
        // legend (skipped in window mode).
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 1;
        c.weighty = 0;

        if (!isJanela) {
            painelCentral.add(panelBusca, c);
        }
        c.gridy++;
        painelCentral.add(panelResumo, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        painelCentral.add(panelParcelas, c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        painelCentral.add(detalhesParcelas, c);
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        if (!isJanela) {
            painelCentral.add(this.panelLegenda, c);
        }

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 0;
        c.weighty = 0;

        labelCodigo.setLabelFor(textCodigo);
        labelCodigo.setDisplayedMnemonic('o');
        // Adiciona os componentes de busca.
        panelBusca.add(labelCodigo, c);
        c.gridx++;

        panelBusca.add(textCodigo, c);
        c.gridx++;

        panelBusca.add(buttonCodigo, c);

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // An empty panel with weightx 1 soaks up the remaining width so the search controls stay
        // at the left.
        panelBusca.add(new JPanel(), c);

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 1;
        c.weighty = 0;

        panelResumo.add(detalhesTituloOriginal, c);

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        buttonEditarOriginal.setMnemonic('T');
        panelResumo.add(buttonEditarOriginal, c);

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 0;
        c.weighty = 0;

        labelData.setLabelFor(textData);
        labelData.setDisplayedMnemonic('I');
        panelInfo.add(labelData, c);
        c.gridx++;
        panelInfo.add(textData, c);
        c.gridx++;
        panelInfo.add(buttonData, c);

        c.gridx++;
        panelInfo.add(getPanelVazio(20, 20), c);
        c.gridx++;

        labelTipoDocumento.setLabelFor(comboTipoDocumento);
        labelTipoDocumento.setDisplayedMnemonic('u');
        panelInfo.add(labelTipoDocumento, c);
        c.gridx++;
        panelInfo.add(comboTipoDocumento, c);

        c.gridx++;
        panelInfo.add(getPanelVazio(20, 20), c);
        c.gridx++;
        
        // The check spans three cells so the second row's interval field and Gerar button can
        // share those columns.
        c.gridwidth = 3;
        checkUsarFixa.setMnemonic('x');
        panelInfo.add(checkUsarFixa, c);
        
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        
        labelQtdeParc.setLabelFor(textQtdeParc);
        labelQtdeParc.setDisplayedMnemonic('Q');
        panelInfo.add(labelQtdeParc, c);
        c.gridx++;
        panelInfo.add(textQtdeParc, c);
        c.gridx++;
        panelInfo.add(getPanelVazio(20, 20), c);
        
        // Skips from column 2 to 4 so the interval label sits under the document-type label. Its
        // field then spans columns 5 and 6, and buttonGerar lands in column 7, under the check.
        c.gridx += 2;
        
        labelIntervaloDias.setLabelFor(textIntervaloDias);
        labelIntervaloDias.setDisplayedMnemonic('v');
        panelInfo.add(labelIntervaloDias, c);
        c.gridx++;
        c.gridwidth = 2;
        panelInfo.add(textIntervaloDias, c);

        c.gridx += 2;
        c.gridwidth = 1;
        panelInfo.add(buttonGerar, c);
        c.gridx++;

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelInfo.add(new JPanel(), c);

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 0;
        c.weighty = 0;

        panelParcelasManuais.add(buttonAdicionarParcela, c);
        c.gridx++;
        panelParcelasManuais.add(buttonRemoverParcela, c);
        c.gridx++;
        panelParcelasManuais.add(new JLabel("   "), c);
        c.gridx++;
        panelParcelasManuais.add(buttonRemoverTodasParcelas, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelParcelasManuais.add(new JLabel(), c);

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Row 0 of panelParcelas is never filled; GridBagLayout collapses it, so the info panel
        // appears at the top.
        c.gridy++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, 1, 1, 0);
        panelParcelas.add(panelInfo, c);

        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, 1, 1, 0);
        panelParcelas.add(panelParcelasManuais, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        panelParcelas.add(scrollParcelas, c);

        // The legend is built a second time, this time from the panel returned by the first call.
        this.panelLegenda = FinanceiroUtil.montaPanelLegenda(this.panelLegenda);
        
        // With no title loaded, only the code lookup can be enabled, and only under status 2.
        controlaCampos();
    }

    /**
     * Metodo para calculo da proxima parcela.
     * @return o indice da proxima parcela.
     */
    private int getProximaParcela() {
        // Starts at -1 so that a list with no live, numbered parcel yields 1. Parcels flagged
        // remover or without a number are ignored, e.g. live 1 and 3 plus a removed 5 give 4.
        // validaCampos subtracts 1 from this to get the highest live number.
        int maior = -1;

        if (parcelas != null) {
            for (int i = 0; i < parcelas.size(); i++) {
                ReceberPagarBean bean = parcelas.get(i);
                if (bean != null && !bean.isRemover() && bean != null && bean.getParcela() != null && bean.getParcela() > maior) {
                    maior = bean.getParcela();
                }
            }
            
            return (maior == -1 ? 1 : maior + 1);
        } else {
            return (1);
        }
    }

    /**
     * Método para alteração da parcela selecionada da grid.
     */
    private void alteraParcelaSelecionada() {
        // The bean comes from the hidden "Objeto" column of the selected row, and indexOf locates
        // it in parcelas so the dialog's returned bean can replace it in place.
        int row = tableParcelas.getSelectedRow();

        if (row >= 0) {
            ReceberPagarBean auxBean = (ReceberPagarBean)modelParcelas.getValueAt(row,
                    modelParcelas.findColumn("Objeto"));
            int indiceArray = parcelas.indexOf(auxBean);
            
            // Editing is allowed only if every parcel in the list, removed ones included, has
            // situation "A"; otherwise the dialog opens read-only.
            boolean podeAlterar = true;
            for (int i = 0; i < parcelas.size(); i++) {
                ReceberPagarBean aux = parcelas.get(i);
                if (!aux.getSituacao().equalsIgnoreCase("A")) {
                    podeAlterar = false;
                    break;
                }
            }

            auxBean = ReceberPagar.novaInstanciaDialog(Laboratorio.getInstancia(),
                    auxBean, "Parcela "+auxBean.getParcela(),
                    podeAlterar && Acesso.getAcesso(ACESSO_ALTERAR_RECEBERPAGAR),
                    2);

            // A null result from the dialog leaves the list untouched and only refreshes the grid.
            if (auxBean != null) {
                FinanceiroUtil.validarPlanosContasCentrosCusto(auxBean);
                parcelas.set(indiceArray, auxBean);
                auxBean.setAlterar(true);
                // A parcel without a number stops here, before the grid refresh at the end,
                // because redistribution needs a number to compare against.
                if (auxBean.getParcela() == null) {
                    return;
                }

                // Sums live parcels numbered up to the edited one, each rounded with
                // ParametrosGerais' price places and rounding mode. Later or unnumbered live
                // parcels count as remaining. E.g. original 1000, parcel 1 = 250, edited parcel 2
                // = 300 and parcels 3 and 4 left gives sum 550.
                BigDecimal soma = BigDecimal.ZERO;
                int qtdeParcelasRestantes = 0;
                for (int i = 0; i < parcelas.size(); i++) {
                    ReceberPagarBean parc = parcelas.get(i);
                    if (!parc.isRemover()) {
                        if (parc.getParcela() != null && parc.getParcela() <= auxBean.getParcela()) {
                            soma = soma.add(new BigDecimal(parc.getValor().toString()).setScale(
                                    ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
                        } else {
                            qtdeParcelasRestantes++;
                        }
                    }
                }

                // Continuing the example, 1000 - 550 = 450. divide(divisor, mode) keeps the
                // dividend's scale, so 450.00 / 2 = 225.00 for each of parcels 3 and 4.
                BigDecimal restante = new BigDecimal(tituloOriginal.getValor().toString()).subtract(soma);

                // The offer is made only when something is still owed and a later parcel exists.
                // If the edited values already reach or exceed the original, later parcels are
                // left as they are.
                if (restante.doubleValue() > 0.0 && qtdeParcelasRestantes > 0) {
                    restante = restante.divide(new BigDecimal(String.valueOf(qtdeParcelasRestantes)), ParametrosGerais.getArredondamentoPrecoExame());
                    int resp = Funcoes.mensagem(this,
                            "Deseja atualizar as parcelas seguintes com o valor restante?",
                            Funcoes.MENSAGEM_PERGUNTA);
                    // YES_OPTION accepts. Each following parcel gets the new value, recalculated
                    // taxes and total, and is flagged for update.
                    if (resp == JOptionPane.YES_OPTION) {
                        for (int i = 0; i < parcelas.size(); i++) {
                            ReceberPagarBean parc = parcelas.get(i);
                            // Unnumbered live parcels also receive the new value, matching how
                            // they were counted as remaining above.
                            if (!parc.isRemover() && (parc.getParcela() == null || parc.getParcela() > auxBean.getParcela())) {
                                parc.setValor(restante.doubleValue());
                                parc = FinanceiroUtil.calculaValorImpostoSemNota(parc);
                                parc = (ReceberPagarBean) FinanceiroUtil.atualizaTotal(parc);
                                parc.setAlterar(true);
                            }
                        }
                    }
                }
            }
            popularParcelas();
        }
    }

    /**
     * Método para a geração das parcelas.
     * Este método faz a chamada do metodo que realmente faz o calculo das parcelas.
     * Como parâmetro são informados os aspectos do titulo original e os aspectos das
     * definições do parcelamento, conforme tela.
     */
    private void gerarParcelas() {
        // Every check below returns early with a warning, so nothing is cleared unless the date, a
        // quantity of at least 2 and, when the fixed date is off, an interval are present.
        if (tituloOriginal != null) {
            // Verifica se a data inicial foi preenchida.
            if (Funcoes.textoVazio(textData)) {
                Funcoes.mensagem(this, "A data inicial deve ser inserida.", Funcoes.MENSAGEM_AVISO);
                return;
            }

            // Verifica se a quantidade de parcelas foi preenchida.
            if (Funcoes.textoVazio(textQtdeParc)) {
                Funcoes.mensagem(this, "A quantidade de parcelas deve ser configurada.", Funcoes.MENSAGEM_AVISO);
                return;
            } else {
                // Rejects 0 and 1: generating a single parcel would just copy the original.
                if (Integer.parseInt(textQtdeParc.getText()) <= 1) {
                    Funcoes.mensagem(this, "A quantidade de parcelas deve ser maior que 1.", Funcoes.MENSAGEM_AVISO);
                    return;
                }
            }

            // Verifica se o intervalo em dias foi preenchido.
            if (!checkUsarFixa.isSelected()) {
                if (Funcoes.textoVazio(textIntervaloDias)) {
                    Funcoes.mensagem(this, "O intervalo de dias deve ser inserido.", Funcoes.MENSAGEM_AVISO);
                    return;
                }
            } else {
                // With the fixed date on, the interval is blanked here so the call below passes
                // null for it.
                textIntervaloDias.setText("");
            }

            // Confirmation is asked only when the grid shows rows; NO_OPTION keeps the current
            // parcels.
            if (modelParcelas != null && modelParcelas.getRowCount() > 0) {
                if (Funcoes.mensagem(this,
                        "As parcelas geradas anteriormente serão perdidas.\nDeseja gerar novas parcelas?",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            // limparParcelas only repopulates the grid. The old beans are then flagged remover and
            // stay in the list, so getBeanPreenchido still carries them alongside the new ones.
            this.limparParcelas();
            
            for (int i = 0; i < parcelas.size(); i++) {
                ReceberPagarBean aux = parcelas.get(i);
                aux.setRemover(true);
            }

            ArrayList<ReceberPagarBean> parcelasAux = null;
            // Chama a funcao para geração das parcelas
            parcelasAux = FinanceiroUtil.gerarParcelas(tituloOriginal.getValor(), tituloOriginal.getValorTotal(),
                    tituloOriginal.getIrrfPercentual(), tituloOriginal.getIssPercentual(),
                    tituloOriginal.getPisPercentual(), tituloOriginal.getCsllPercentual(),
                    tituloOriginal.getCofinsPercentual(), tituloOriginal.getInssPercentual(),
                    tituloOriginal.getIrrfValor(), tituloOriginal.getIssValor(),
                    tituloOriginal.getPisValor(), tituloOriginal.getCsllValor(),
                    tituloOriginal.getCofinsValor(), tituloOriginal.getInssValor(),
                    tituloOriginal.getValorJuro(), tituloOriginal.getValorDesconto(),
                    tituloOriginal.getValorAcrescimo(), tituloOriginal.getValorMulta(),
                    tituloOriginal.getTaxa(), tituloOriginal.getTipo(),
                    Funcoes.getData("dd/MM/yyyy", textData.getText()), Integer.parseInt(textQtdeParc.getText()),
                    Funcoes.textoVazio(textIntervaloDias.getText()) ? null
                        : Integer.parseInt(textIntervaloDias.getText()));

            if (parcelasAux != null) {
                for (int i = 0; i < parcelasAux.size(); i++) {
                    ReceberPagarBean aux = parcelasAux.get(i);
                    parcelas.add(aux);
                }
            }

            // Atualiza as informações das parcelas com as informações do titulo original.
            for (int i = 0; i < parcelas.size(); i++) {
                ReceberPagarBean aux = parcelas.get(i);

                if (!aux.isRemover()) {
                    aux.setDataHora(new Date());
                    aux.setCodigoDocumento(tituloOriginal.getCodigoDocumento());
                    aux.setConvenio(tituloOriginal.getConvenio());
                    aux.setDataCompetencia(tituloOriginal.getDataCompetencia());
                    aux.setDataDocumento(tituloOriginal.getDataDocumento());
                    aux.setDataProcessamento(tituloOriginal.getDataProcessamento());
                    aux.setEntidade(tituloOriginal.getEntidade());
                    aux.setFilial(tituloOriginal.getFilial());
                    aux.setNumeroDocumento(tituloOriginal.getNumeroDocumento());
                    aux.setObservacao("Título gerado por parcelamento - Parcela: "+aux.getParcela()+". Cód. Tít. Original: "+tituloOriginal.getCodigo()+", Filial: "+tituloOriginal.getFilial().getCodigo()+".");
                    aux.setPaciente(tituloOriginal.getPaciente());
                    aux.setSerie(tituloOriginal.getSerie());
                    aux.setSituacao("A");
                    aux.setTipoCadastro(tituloOriginal.getTipoCadastro());
                    aux.setTipoDocumento(Tipos.getTipoDocumento(comboTipoDocumento.getSelectedItem().toString()));
                    aux.setTipoJuro(tituloOriginal.getTipoJuro());
                    aux.setUsuario(tituloOriginal.getUsuario());
                    aux.setOrigem("R");
                    aux.setNotaFiscal(tituloOriginal.getNotaFiscal());
                    aux.setInserir(true);
                    FinanceiroUtil.validarPlanosContasCentrosCusto(aux);
                }
            }

            popularParcelas();
        } else {
            // Reached when no title is loaded; shows the same warning text as the empty-quantity
            // check.
            Funcoes.mensagem(this, "A quantidade de parcelas deve ser configurada.", Funcoes.MENSAGEM_AVISO);
        }
    }

    /**
     * Método para limpeza das parcelas.
     */
    private void limparParcelas() {
        popularParcelas();
    }

    /**
     * Método de alteração do Titulo Original.
     */
    private void alteraTituloOriginal() {
        // Editing the original is allowed only when every parcel, removed ones included, still has
        // situation "A"; otherwise the dialog opens read-only.
        if (tituloOriginal != null) {
            boolean podeAlterar = true;
            if(parcelas != null) {
                for (int i = 0; i < parcelas.size(); i++) {
                    ReceberPagarBean aux = parcelas.get(i);
                    if (!aux.getSituacao().equalsIgnoreCase("A")) {
                        podeAlterar = false;
                        break;
                    }
                }
            }

            ReceberPagarBean aux = ReceberPagar.novaInstanciaDialog(Laboratorio.getInstancia(),
                    tituloOriginal, "Título Original",
                    podeAlterar && Acesso.getAcesso(ACESSO_ALTERAR_RECEBERPAGAR), 3);

            if (aux != null) {
                tituloOriginal = aux;
                // The title is flagged for update only when the dialog reports changed fields, so
                // merely viewing it does not mark it.
                if(aux.getCamposAlterados().size() > 0) {
                    aux.setAlterar(true);
                }
                FinanceiroUtil.validarPlanosContasCentrosCusto(tituloOriginal);

                // YES regenerates every parcel through gerarParcelas, which checks the date,
                // quantity and interval again and asks once more before replacing the grid.
                if(parcelas != null && parcelas.size() > 0) {
                    // YES_OPTION regenerates all parcels through gerarParcelas, which re-validates
                    // date, quantity and interval and asks again before replacing the grid.
                    int resposta = Funcoes.mensagem(this, "Deseja atualizar as parcelas?",Funcoes.MENSAGEM_PERGUNTA);
                    if(resposta == JOptionPane.YES_OPTION) {
                        gerarParcelas();
                    }
                }
            }

            // Runs even after a cancelled dialog, refreshing both the summary and, through
            // popularParcelas, the grid and totals.
            popularTituloOriginal();
        }
    }

    /**
     * Método que popula os dados das parcelas em memória na grid.
     */
    @SuppressWarnings("unchecked")
    private void popularParcelas() {
        // Totals are kept at scale 2 HALF_UP. Each double goes through new BigDecimal(double),
        // which uses the exact binary value before rounding, e.g. 0.1 becomes
        // 0.1000000000000000055... and then 0.10.
        BigDecimal valorBruto = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
        BigDecimal valorLiquido = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
        
        int qtdeParcelas = 0;

        if (parcelas != null) {
            // The model is cleared and rebuilt from scratch, so the grid always mirrors the live
            // (non-null, non-removed) beans in list order.
            modelParcelas.clear();

            for (int i = 0; i < parcelas.size(); i++) {
                ReceberPagarBean titulo = parcelas.get(i);
                if (titulo == null || !titulo.isRemover()) {
                    if (titulo != null) {
                        // The parcel number is shown as text with a trailing space, and the bean
                        // itself goes last into the hidden "Objeto" column.
                        modelParcelas.addLine(new Object[] {
                                titulo.getTipoDocumento() == "" ? "" : Tipos.tipoDocumento(titulo.getTipoDocumento()), titulo.getNumeroDocumento(),
                                titulo.getParcela() + " ", titulo.getObservacao(),
                                Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()),
                                titulo.getValor() == null ? "" : Funcoes.formataDecimal(titulo.getValor().doubleValue()),
                                titulo.getValorTotal() == null ? "" : Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()),
                                titulo});

                        valorBruto = valorBruto.add(new BigDecimal(titulo.getValor())
                                .setScale(2, RoundingMode.HALF_UP)); 
                        valorLiquido = valorLiquido.add(new BigDecimal(titulo.getValorTotal())
                                .setScale(2, RoundingMode.HALF_UP));
                        
                        qtdeParcelas++;
                    }
                }
            }

            // Passes the parcel totals and count together with the original's gross and net, or 0
            // when no title is loaded, so the summary can show what is left or in excess.
            detalhesParcelas.setValores(valorBruto.doubleValue(), valorLiquido.doubleValue(),
                    qtdeParcelas, tituloOriginal == null ? 0. : tituloOriginal.getValor(),
                    tituloOriginal == null ? 0. : tituloOriginal.getValorTotal());
        }
    }

    /**
     * Metodo para a busca de um titulo por código e filial.
     * @param codigo código do título a ser procurado.
     */
    private ReceberPagarBean buscaTitulo(String codigo) {
        // Blank codes, codes not found for the default branch, and failed loads all give null. The
        // caller then keeps whatever title was loaded before.
        if (Funcoes.textoVazio(codigo)) {
            return null;
        }

        try {
            ReceberPagarVO recpag = (ReceberPagarVO) new ReceberPagarService().getVO(Variaveis.filialPadrao, codigo);

            if (recpag == null) {
                return null;
            }

            ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarService().voToBean(recpag, ReceberPagarBean.class);

            // The open-situation check applies only under status 2. An invalid code is reselected
            // and refocused so the user can retype it at once.
            if ((getStatus() == 2) && !validaTitulo(titulo)) {
                if (textCodigo.isFocusable() && textCodigo.isEnabled()) {
                    textCodigo.selectAll();
                    textCodigo.grabFocus();
                }

                return null;
            }

            return titulo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
                    "ParcelamentoReceberPagar:buscaTitulo:370");
        }

        return null;
    }

    /**
     * Validação de um título quando este for ser carregado de acordo com o código.
     * @param bean bean do título a ser validado.
     */
    private boolean validaTitulo(ReceberPagarBean bean) {
        // Only a title with situation "A" can be split; the warning names the actual situation
        // through Tipos.tipoSituacaoReceberPagar.
        if (bean == null) {
            return false;
        }

        if (!bean.getSituacao().equalsIgnoreCase("A")) {
            Funcoes.mensagem(this, "A situação do título é: \""+Tipos.tipoSituacaoReceberPagar(bean.getSituacao())+"\".\nSomente títulos com situação ABERTO podem ser parcelados.", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        return true;
    }

    /**
     * Método que popula os dados do título original a ser parcelado.
     */
    private void popularTituloOriginal() {
        if (tituloOriginal != null) {
            // The register name depends on the register kind: "P" shows the patient's name, "O"
            // the convênio's trade name, and anything else the entidade's company name; a blank
            // kind leaves it empty.
            String cadastro = "";

            if (!Funcoes.textoVazio(tituloOriginal.getTipoCadastro())) {
                if (tituloOriginal.getTipoCadastro().equalsIgnoreCase("P")) {
                    if (tituloOriginal.getPaciente() != null) {
                        cadastro = tituloOriginal.getPaciente().getNome();
                    }
                } else if (tituloOriginal.getTipoCadastro().equalsIgnoreCase("O")) {
                    if (tituloOriginal.getConvenio() != null) {
                        cadastro = tituloOriginal.getConvenio().getFantasia();
                    }
                } else {
                    if (tituloOriginal.getEntidade() != null) {
                        cadastro = tituloOriginal.getEntidade().getRazaoSocial();
                    }
                }
            }

            detalhesTituloOriginal.setValores(tituloOriginal.getCodigo(),
                    Tipos.tipoDocumento(tituloOriginal.getTipoDocumento()),
                    tituloOriginal.getNumeroDocumento(), tituloOriginal.getDataVencimento(),
                    tituloOriginal.getValor(), tituloOriginal.getValorTotal(),
                    Tipos.tipoCadastro(tituloOriginal.getTipoCadastro()), cadastro,
                    Tipos.tipoReceberPagar(tituloOriginal.getTipo()));
        } else {
            // With no title, every summary value becomes null, and atualizarDados renders "---"
            // for the code and blanks for the rest.
            detalhesTituloOriginal.limparDetalhes();
        }

        // Always refreshes the parcel grid too, because the totals' remaining/excess figures
        // depend on the original's values.
        popularParcelas();
    }

    /**
     * Panel utilizado para espaçamento dos componentes de busca.
     * @param width largura.
     * @param height altura.
     * @return o panel vazio criado.
     */
    private JPanel getPanelVazio(int width, int height) {
        // GridBagLayout sizes this spacer from its preferred size; the matching maximum keeps it
        // fixed.
        JPanel aux = new JPanel();

        Dimension d;
        aux.setPreferredSize(d = new Dimension(width, height));
        aux.setMaximumSize(d);

        return aux;
    }

    
    /**
     * Classe local para o desenho dos detalhes do registro original a ser parcelado.
     */
	private class DetalhesTituloOriginal extends Detalhes {
	    /**
	     * Copies of the last values given to setValores; atualizarDados renders them and treats
	     * any null as blank, or "---" for the code.
	     */
	    private Integer codigo = 0;
	    private String tipoDocumento = ""; 
	    private String numeroDocumento = ""; 
	    private Date dataVencimento = new Date();
	    private Double valorBruto = new Double(0.);
	    private Double valorLiquido = new Double(0.);
	    private String tipoCadastro = "";
	    private String cadastro = "";
	    private String tipo = "";

	    /**
	     * The second argument is handed to Detalhes as given; the fields are reset and the font
	     * set to 11 points.
	     */
	    public DetalhesTituloOriginal(int situacao) {
	        super(situacao, 11);

	        codigo = 0;
	        tipoDocumento = "";
	        numeroDocumento = "";
	        dataVencimento = new Date();
	        valorBruto = new Double(0.);
	        valorLiquido = new Double(0.);
	        tipoCadastro = "";
	        cadastro = "";
	        tipo = "";
	        setFont(getFont().deriveFont(11F));
	    }

	    /**
	     * Stores every value and re-renders at once, so a single call updates the whole summary.
	     */
	    public void setValores(Integer codigo, String tipoDocumento, String numeroDocumento,
	            Date dataVencimento, Double valorBruto, Double valorLiquido,
	            String tipoCadastro, String cadastro, String tipo) {
	        this.codigo = codigo;
	        this.tipoDocumento = tipoDocumento;
	        this.numeroDocumento = numeroDocumento;
	        this.dataVencimento = dataVencimento;
	        this.valorBruto = valorBruto;
	        this.valorLiquido = valorLiquido;
	        this.tipoCadastro = tipoCadastro;
	        this.cadastro = cadastro;
	        this.tipo = tipo;

	        atualizarDados();
	    }

	   
	    @Override
	    protected void atualizarDados() {
	        StringBuilder html = new StringBuilder();
	        html.append("<html>");
	        html.append("<table>");
	        html.append("<font size=20>");

	        // Situation 1 renders three rows with all nine values. Any other situation, as set by
	        // the window-mode constructor, renders one row with only the code, register name and
	        // both values.
	        if (getSituacao() == 1) {
	            html.append("<tr>");
	            html.append("<td><b>").append("Código: ").append("</b></td>");
	            html.append("<td align=\"right\" width=85>").append(this.codigo == null ? "---" : this.codigo).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Tipo: ").append("</b></td>");
	            html.append("<td width=85>").append(this.tipo == null ? "" : this.tipo).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Vl. Bruto: ").append("</b></td>");
	            html.append("<td align=\"right\" width=70>").append(this.valorBruto == null ? "" : Funcoes.formataDecimal("0.00", this.valorBruto.doubleValue())).append("</td>");
	            html.append("</tr>");

	            html.append("<tr>");
	            html.append("<td><b>").append("Dt. Vencto.: ").append("</b></td>");
	            html.append("<td width=85>").append(this.dataVencimento == null ? "" : Funcoes.formataData("dd/MM/yyyy", this.dataVencimento)).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Núm. Doc.: ").append("</b></td>");
	            html.append("<td width=85>").append(this.numeroDocumento == null ? "" : this.numeroDocumento).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Vl. Líquido: ").append("</b></td>");
	            html.append("<td align=\"right\" width=70>").append(this.valorLiquido == null ? "" : Funcoes.formataDecimal("0.00", this.valorLiquido.doubleValue())).append("</td>");
	            html.append("</tr>");

	            html.append("<tr>");
	            html.append("<td><b>").append("Tipo Cadastro: ").append("</b></td>");
	            html.append("<td width=85>").append(this.tipoCadastro == null ? "" : this.tipoCadastro).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Cadastro: ").append("</b></td>");
	            html.append("<td width=155>").append(this.cadastro == null ? "" : this.cadastro).append("</td>");
	            html.append("<td width=30>").append("-").append("</td>");
	            html.append("<td><b>").append("Tipo Doc.: ").append("</b></td>");
	            html.append("<td width=85>").append(this.tipoDocumento == null ? "" : this.tipoDocumento).append("</td>");
	            html.append("</tr>");
	        } else {
	            html.append("<tr>");
	            html.append("<td><b>").append("Código: ").append("</b></td>");
	            html.append("<td align=\"right\" width=45>").append(this.codigo == null ? "---" : this.codigo).append("</td>");
	            html.append("<td width=20>").append("-").append("</td>");
	            html.append("<td><b>").append("Cadastro: ").append("</b></td>");
	            html.append("<td width=130>").append(this.cadastro == null ? "" : this.cadastro).append("</td>");
	            html.append("<td width=20>").append("-").append("</td>");
	            html.append("<td><b>").append("Vl. Bruto: ").append("</b></td>");
	            html.append("<td align=\"right\" width=70>").append(this.valorBruto == null ? "" : Funcoes.formataDecimal("0.00", this.valorBruto.doubleValue())).append("</td>");
	            html.append("<td width=20>").append("-").append("</td>");
	            html.append("<td><b>").append("Vl. Líquido: ").append("</b></td>");
	            html.append("<td align=\"right\" width=70>").append(this.valorLiquido == null ? "" : Funcoes.formataDecimal("0.00", this.valorLiquido.doubleValue())).append("</td>");
	            html.append("</tr>");
	        }

	        html.append("</font>");
	        html.append("</table>");
	        html.append("</html>");

	        // The HTML replaces the previous content, and repaint makes the change visible right
	        // away.
	        setDetalhes(html.toString());
	        repaint();
	    }

	    public void limparDetalhes() {
	        // Passing all nulls makes atualizarDados render an empty summary with "---" as the
	        // code.
	        setValores(null, null, null, null, null, null, null, null, null);
	    }
	}

    /**
     * Classe local para o desenho dos detalhes dos dados das parcelas.
     */
    private class DetalhesParcelas extends Detalhes {
        /**
         * Parcel totals and count from popularParcelas, plus the original's gross and net used to
         * compute what is left or in excess.
         */
        private Double valorBruto = new Double(0.);
        private Double valorLiquido = new Double(0.);
        private int qtdeParcelas = 0;
        private Double valorBrutoOriginal = new Double(0.);
        private Double valorLiquidoOriginal = new Double(0.);

        public DetalhesParcelas(int situacao) {
            super(situacao);

            valorBruto = new Double(0.);
            valorLiquido = new Double(0.);
            qtdeParcelas = 0;
            valorBrutoOriginal = new Double(0.);
            valorLiquidoOriginal = new Double(0.);
            setFont(getFont().deriveFont(11F));
            // The parcel totals have no expanded form, so the expand button is hidden.
            setBotaoExpandirVisible(false);
        }

        /**
         * Called by popularParcelas after each grid rebuild, so the totals always match the grid.
         */
        public void setValores(Double valorBruto, Double valorLiquido, int qtdeParcelas,
                Double valorBrutoOriginal, Double valorLiquidoOriginal) {
            this.valorBruto = valorBruto;
            this.valorLiquido = valorLiquido;
            this.qtdeParcelas = qtdeParcelas;
            this.valorBrutoOriginal = valorBrutoOriginal;
            this.valorLiquidoOriginal = valorLiquidoOriginal;

            atualizarDados();
        }

        @Override
        protected void atualizarDados() {
            StringBuilder html = new StringBuilder();

            // Null values count as 0. E.g. original gross 1000 with parcels summing 900 shows
            // "(100.00) restando", 1100 shows "(100.00) sobrando", and exactly 1000 adds no extra
            // cell.
            Double valorBrutoRestante = (valorBrutoOriginal == null ? 0 : valorBrutoOriginal)
                    - (valorBruto == null ? 0 : valorBruto);
            Double valorLiquidoRestante = (valorLiquidoOriginal == null ? 0 : valorLiquidoOriginal)
                    - (valorLiquido == null ? 0 : valorLiquido);

            html.append("<html>");
            html.append("<table>");
            html.append("<font size=20>");
            html.append("<tr>");
            html.append("<td><b>").append("Qtde. Parc.:").append("</b></td>");
            html.append("<td align=\"right\" width=20>").append(qtdeParcelas).append("</td>");
            html.append("<td width=15>").append("-").append("</td>");

            html.append("<td><b>").append("Valor Bruto Parc.:").append("</b></td>");
            html.append("<td align=\"right\" width=80>").append(this.valorBruto == null ? "" : Funcoes.formataDecimal("0.00", this.valorBruto.doubleValue())).append("</td>");
            if (valorBrutoRestante > 0) {
                html.append("<td align=\"center\" width=80>").append("(")
                .append(valorBrutoRestante == null ? "" : Funcoes.formataDecimal("0.00", valorBrutoRestante.doubleValue())).append(") restando").append("</td>");
            } else if (valorBrutoRestante < 0) {
                html.append("<td align=\"center\" width=80>").append("(")
                .append(valorBrutoRestante == null ? "" : Funcoes.formataDecimal("0.00", -1 * valorBrutoRestante)).append(") sobrando").append("</td>");
            }
            html.append("<td width=15>").append("-").append("</td>");
            html.append("<td><b>").append("Valor Líquido Parc.:").append("</b></td>");
            html.append("<td align=\"right\" width=80>").append(this.valorLiquido == null ? "" : Funcoes.formataDecimal("0.00", this.valorLiquido.doubleValue())).append("</td>");
            if (valorLiquidoRestante > 0) {
                html.append("<td align=\"center\" width=80>").append("(")
                .append(valorLiquidoRestante == null ? "" : Funcoes.formataDecimal("0.00", valorLiquidoRestante.doubleValue())).append(") restando").append("</td>");
            } else if (valorLiquidoRestante < 0) {
                html.append("<td align=\"center\" width=80>").append("(")
                .append(valorLiquidoRestante == null ? "" : Funcoes.formataDecimal("0.00", -1 * valorLiquidoRestante)).append(") sobrando").append("</td>");
            }

            html.append("</tr>");
            html.append("</font>");
            html.append("</table>");
            html.append("</html>");

            setDetalhes(html.toString());
            repaint();
        }
    }

    /**
     * Classe renderer para pintar a grid de títulos.
     */
    class TituloRenderer extends DefaultTableCellRenderer {

        public TituloRenderer() {
        }

        /**
         * Applies the table's normal or selection colours, then paints live parcels by problem in
         * this priority: both chart of accounts and cost centre wrong, chart wrong, cost centre
         * wrong, both not configured, chart not configured, cost centre not configured.
         */
        @Override
        public synchronized Component getTableCellRendererComponent(JTable table,
                Object value, boolean selected, boolean focused, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    selected, focused, row, column);

            // Sets the cell text again after super, which already set it from the same value.
            setValue(value);

            if (selected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // parcelas also keeps removed beans, so it is at least as long as the grid. The bean
            // itself is read from the model's last column for the same row, not from parcelas.
            if (row < parcelas.size()) {
                if (parcelas.get(row) != null) {
                    ReceberPagarBean b = (ReceberPagarBean) modelParcelas.getValueAt(row, modelParcelas.getColumnCount() - 1);
                    if (!b.isRemover()) {
                        if (b.isPlanoContaErrado() && b.isCentroCustoErrado()) {
                            c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
                        } else if (b.isPlanoContaErrado()) {
                            c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
                        } else if (b.isCentroCustoErrado()) {
                            c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
                        } else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado()) {
                            c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
                        } else if (b.isPlanoContaNaoConfigurado()) {
                            c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
                        } else if (b.isCentroCustoNaoConfigurado()) {
                            c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
                        }

                        // A selected problem row is darkened by 30 so the selection stays visible;
                        // the comparison is by reference against the table's selection colour.
                        if (selected && c.getBackground() != table.getSelectionBackground()) {
                            c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
                        }
                    }
                }
            }

            // Focused cells get the look-and-feel focus border. Because isCellEditable always
            // returns false here, the focus colour branch never applies to this grid.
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

    @Override
    protected void controlaCampos() {
        // "Has parcels" means at least one bean not flagged remover, so a list of only removed
        // beans lets the code lookup come back.
        boolean haParcelas = false;
        Iterator<ReceberPagarBean> it = parcelas.iterator();
        while (it.hasNext()) {
            ReceberPagarBean aux = it.next();
            if(!aux.isRemover()) {
                haParcelas = true;
                break;
            }
        }

        // Picking another title needs status 2, no live parcels and no title loaded. Everything
        // else needs status 2 or 3 and a title, the interval field also needs the fixed date off,
        // and Editar Título also needs the access code.
        this.textCodigo.setEnabled(getStatus() == 2 && !haParcelas && tituloOriginal == null);
        this.buttonCodigo.setEnabled(getStatus() == 2 && !haParcelas && tituloOriginal == null);
        this.checkUsarFixa.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.textData.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.textQtdeParc.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.textIntervaloDias.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null && !checkUsarFixa.isSelected());
        this.buttonData.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.buttonGerar.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.buttonRemoverTodasParcelas.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.comboTipoDocumento.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);

        this.buttonAdicionarParcela.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.buttonRemoverParcela.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null);
        this.buttonEditarOriginal.setEnabled((getStatus() == 2 || getStatus() == 3) && tituloOriginal != null && Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR));

        // Only visibility follows the check; textIntervaloDias keeps its text when hidden, and
        // gerarParcelas blanks it.
        this.labelIntervaloDias.setVisible(!checkUsarFixa.isSelected());
        this.textIntervaloDias.setVisible(!checkUsarFixa.isSelected());
    }

    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        // Puts the original and every parcel, removed ones included, into a HashSet; list order is
        // lost and beans equal by ReceberPagarBean's equals and hashCode collapse into one.
        ParcelamentoBean bean = new ParcelamentoBean();
        bean.setTituloOriginal(tituloOriginal);
        if (parcelas != null) {
            HashSet<ReceberPagarBean> hash = new HashSet<ReceberPagarBean>();
            for (int i = 0; i < parcelas.size(); i++) {
                hash.add(parcelas.get(i));
            }
            bean.setParcelas(hash);
        }
        return bean;
    }

    @Override
    protected String getCopiaFiliais() {
        // No branch copying: null is passed on to insert, update and delete.
        return null;
    }

    @Override
    protected void limparCampos() {
        // Resets the inputs to their defaults; the fixed-date check ends up selected, so the
        // interval field is hidden again.
        textCodigo.setText("");
        checkUsarFixa.setSelected(true);
        textData.setText("");
        textQtdeParc.setText("");
        textIntervaloDias.setText("");
        comboTipoDocumento.setSelectedIndex(0);

        textData.setText("");
        comboTipoDocumento.setSelectedIndex(0);
        checkUsarFixa.setSelected(true);
        textQtdeParc.setText("");
        textIntervaloDias.setText("");

        // Order matters: popularTituloOriginal clears the summary while the old list is still
        // there. Only after parcelas.clear does limparParcelas leave the grid empty with zero
        // totals.
        tituloOriginal = null;
        popularTituloOriginal();
        parcelas.clear();
        this.limparParcelas();
        controlaCampos();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected AbstractThreadBean pesquisar() {
        // The search returns a Hashtable whose "rpg_codigo" is used to load the whole parcelamento
        // for the default branch. A cancelled search or a failed load gives null.
        Hashtable titulos = Pesquisas.tituloParcelado(Laboratorio.getInstancia());
        ParcelamentoBean bean = null;
        if(titulos != null){
            try {
                bean = (ParcelamentoBean)
                        new ParcelamentoService().get(Variaveis.filialPadrao,
                                String.valueOf(titulos.get("rpg_codigo")));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar o parcelamento.", e.getStackTrace());
            }
        }
        return (bean);
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        // A null bean, or one without an original or without parcels, leaves the screen unchanged.
        // The last two cases show an error message.
        if (bean == null) {
            return;
        }

        ParcelamentoBean parcBean = (ParcelamentoBean) bean;
        
        if(parcBean.getTituloOriginal() == null) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "O Parcelamento não pode ser carregado, pois, não possui título original.", null);
            return;
        } 

        if(parcBean.getParcelas() == null || parcBean.getParcelas().size() <= 0) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "O Parcelamento não pode ser carregado, pois, não possui parcelas.", null);
            return;
        } 
        
        this.tituloOriginal = parcBean.getTituloOriginal();
        FinanceiroUtil.validarPlanosContasCentrosCusto(tituloOriginal);
        // Parcels are appended to the current list, not replacing it; editar clears the list
        // beforehand with limparCampos. Parcel number 1 supplies the start date shown in textData.
        Iterator<ReceberPagarBean> it = parcBean.getParcelas().iterator();
        
        while (it.hasNext()) {
            ReceberPagarBean titulo = it.next();
            if(titulo.getParcela() != null && titulo.getParcela() == 1) {
                textData.setText(Funcoes.formataData(titulo.getDataVencimento()));
            }
            FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
            parcelas.add(titulo);
        }

        this.textCodigo.setText(parcBean.getTituloOriginal().getCodigo() == null ?
                "":String.valueOf(parcBean.getTituloOriginal().getCodigo()));
        // The quantity field shows the size of the whole list after loading.
        this.textQtdeParc.setText(String.valueOf(parcelas.size()));

        popularTituloOriginal();
        popularParcelas();
    }

    @Override
    public boolean validaCampos() {
        // Checks run in order and the first refusal stops the save. Missing title or parcels, a
        // declined warning, a gap or non-positive number, repeated numbers, or an empty required
        // field each block it.
        if (tituloOriginal == null) {
            Funcoes.mensagem(this, "O Parcelamento não possui título original.", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        if (parcelas == null || parcelas.size() <= 0) {
            Funcoes.mensagem(this, "O Parcelamento não possui parcelas", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        int resp;

        if (tituloOriginal.isPlanoContaErrado() || tituloOriginal.isPlanoContaNaoConfigurado()) {
            resp = Funcoes.mensagem(this, "O Plano de Contas do título Original está errado ou não configurado.\nDeseja continuar?",
                    Funcoes.MENSAGEM_PERGUNTA);
            if (resp == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        if (tituloOriginal.isCentroCustoErrado() || tituloOriginal.isCentroCustoNaoConfigurado()) {
            resp = Funcoes.mensagem(this, "O Centro de Custo do título Original está errado ou não configurado.\nDeseja continuar?",
                    Funcoes.MENSAGEM_PERGUNTA);
            if (resp == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        // Asks at most once for the parcels: the loop stops at the first live parcel with a
        // chart-of-accounts problem, whatever the answer; the cost-centre loop below works the
        // same way.
        for (int i = 0; i < parcelas.size(); i++) {
            if (!parcelas.get(i).isRemover() && (parcelas.get(i).isPlanoContaErrado() || parcelas.get(i).isPlanoContaNaoConfigurado())) {
                resp = Funcoes.mensagem(this, "Há alguma parcela com Plano de Contas errado ou não configurado.\nDeseja continuar?",
                        Funcoes.MENSAGEM_PERGUNTA);
                if (resp == JOptionPane.NO_OPTION) {
                    return false;
                }
                break;
            }
        }

        for (int i = 0; i < parcelas.size(); i++) {
            if (!parcelas.get(i).isRemover() && (parcelas.get(i).isCentroCustoErrado() || parcelas.get(i).isCentroCustoNaoConfigurado())) {
                resp = Funcoes.mensagem(this, "Há alguma parcela com Centro de Custo errado ou não configurado.\nDeseja continuar?",
                        Funcoes.MENSAGEM_PERGUNTA);
                if (resp == JOptionPane.NO_OPTION) {
                    return false;
                }
                break;
            }
        }

        // maiorParcela is the highest live parcel number. Each number from 1 to maiorParcela-1
        // must belong to a live parcel, e.g. live 1, 2 and 4 give 4 and stop at 3 with "Não há
        // parcela com o número: 3".
        int maiorParcela = getProximaParcela() - 1;
        int qtdeParcelas = 0;

        if (maiorParcela > 0) {
            for (int i = 1; i < maiorParcela; i++) {
                boolean encontrado = false;

                for (int j = 0; j < parcelas.size(); j++) {
                    ReceberPagarBean bean = parcelas.get(j);

                    if (j == 0) {
                        qtdeParcelas++;
                    }

                    if (bean != null && !bean.isRemover()) {
                        // A live parcel numbered 0 or less is rejected when the scan for some
                        // number reaches it before finding that number.
                        if (bean.getParcela() <= 0) {
                            Funcoes.mensagem(this, "Há uma parcela com o número: " + bean.getParcela()
                                    + ".\nO número das parcelas deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
                            return false;
                        }

                        if (bean.getParcela() == i) {
                            encontrado = true;
                            break;
                        }
                    }
                }

                if (!encontrado) {
                    Funcoes.mensagem(this, "Não há parcela com o número: " + i + ".", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            }
        }

        // Counts live numbered parcels. More of them than the highest number means a repeat, e.g.
        // 1, 2, 2 gives a highest number of 2 against a count of 3. Together with the gap check,
        // passing means the numbers are exactly 1 to maiorParcela once each.
        qtdeParcelas = 0;
        for (int i = 0; i < parcelas.size(); i++) {
            ReceberPagarBean bean = parcelas.get(i);
            if (bean != null && !bean.isRemover() && bean.getParcela() != null) {
                qtdeParcelas++;
            }
        }

        if (maiorParcela < qtdeParcelas) {
            Funcoes.mensagem(this, "Há parcelas com numeração repetida.", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        for (int i = 0; i < parcelas.size(); i++) {
            // Sinaliza que o campo nao foi preenchido.
            String campo = null;
            ReceberPagarBean bean = parcelas.get(i);
            if (!bean.isRemover()) {
                // validaCamposPreenchidos returns the name of the first empty required field, or
                // null. The first live parcel with a gap stops the save, and its name and parcel
                // number are shown.
                campo = new ReceberPagarService().validaCamposPreenchidos(bean);
                if (campo != null) {
                    Funcoes.mensagem(this, "O campo '" + campo + "' não foi preenchido.\nParcela: "+bean.getParcela()+".",
                            Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            }
        }

        BigDecimal valorTotal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
        for (int i = 0; i < parcelas.size(); i++) {
            ReceberPagarBean bean = parcelas.get(i);
            if (!bean.isRemover()) {
                valorTotal = valorTotal.add(new BigDecimal(bean.getValorTotal())
                .setScale(2, RoundingMode.HALF_UP));
            }
        }

        // This is only a confirmation. A sum of live parcel net values, each rounded to two
        // decimals HALF_UP, that differs from the original net value can still be saved if the
        // user agrees; NO_OPTION aborts.
        if(tituloOriginal.getValorTotal() != valorTotal.doubleValue()) {
            if(Funcoes.mensagem(this,
                    "O somatório dos valores líquidos das parcelas é diferente do valor líquido do título original.\nConfirma a criação das novas parcelas com os valores diferentes?",
                    Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void salvar(boolean limparCampos) {
        // Nothing is written unless validaCampos passes and getBeanPreenchido returns a bean.
        if (this.validaCampos()) {
            AbstractThreadBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    // Status 2 inserts and status 3 updates; under any other status nothing is
                    // written, yet the cleanup below still runs.
                    if (getStatus() == 2) {
                        new ParcelamentoService().insert(bean, Variaveis.filialPadrao, getCopiaFiliais());
                    } else if (getStatus() == 3) {
                        new ParcelamentoService().update(bean, Variaveis.filialPadrao, getCopiaFiliais());
                    }

                    // A standalone screen clears itself and returns to status 1 only when asked
                    // to. A window instead records success and hides its owner, leaving the data
                    // readable through getParcelas and getTituloOriginal.
                    if (!isJanela) {
                        if (limparCampos) {
                            limparCampos();
                            setStatus(1);
                            controlaCampos();
                        }
                    } else {
                        isParcelamentoOk = true;
                        this.owner.setVisible(false);
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(),
                            "ParcelamentoReceberPagar:salvar:894");
                }
            }
        }
    }

    @Override
    @Deprecated
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        // Deprecated lookup from the plan/cost-centre panel; this screen always answers null.
        return null;
    }

    public static long getModuloAcesso() {
        // Static so callers can check the module code without building the screen; defineAcessos
        // registers the same value.
        return Long.parseLong("0600410200");
    }

    @Override
    public void novo() {
        // After the base class's handling of a new record, the cursor moves to the code field so a
        // title can be chosen.
        super.novo();
        if(this.textCodigo.isFocusable()) {
            this.textCodigo.grabFocus();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void editar() {
        // The screen is cleared first because preencherCampos appends parcels to the current list.
        limparCampos();
        AbstractThreadBean bean = pesquisar();

        if (bean != null) {
            ReceberPagarBean beanAux = null;
            if(((ParcelamentoBean)bean).getParcelas() != null) {
                boolean parcelasAbertas = true;
                Iterator<ReceberPagarBean> it =((ParcelamentoBean) bean).getParcelas().iterator();
                while(it.hasNext()) {
                    beanAux = it.next();
                    // Each parcel not in situation "A" gets its own message and sets status 5.
                    // Status 3 is set only when none is found; with no parcel set the status is
                    // not changed.
                    if(beanAux != null && beanAux.getSituacao() != null && !beanAux.getSituacao().equalsIgnoreCase("A")) {
                        Funcoes.mensagem(this, "A situação da Parcela "+beanAux.getParcela()+" é: \""+Tipos.tipoSituacaoReceberPagar(beanAux.getSituacao())+"\".\nO Parcelamento não pode ser alterado.",
                                Funcoes.MENSAGEM_INFORMACAO);
                        setStatus(5);
                        parcelasAbertas = false;
                    }
                }

                // Somente permite a edição quando todas as parcelas estão abertas.
                if (parcelasAbertas) {
                    setStatus(3);
                }
            }
            // The parcelamento is shown either way; controlaCampos then enables editing only if
            // the status is 2 or 3.
            preencherCampos(bean);
            controlaCampos();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void excluir() {
        ParcelamentoBean bean = (ParcelamentoBean) this.pesquisar();
        
        if (bean != null) {
            // Deferred to the event queue so the search dialog has closed before the data is shown
            // and the confirmation is asked.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    preencherCampos(bean);
                    if  (Funcoes.mensagem(ParcelamentoReceberPagar.this, "Deseja desfazer o parcelamento?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        try {
                            new ParcelamentoService().delete(bean, Variaveis.filialPadrao, ParcelamentoReceberPagar.this.getCopiaFiliais());
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(),
                                    "ParcelamentoReceberPagar:excluir:1149");
                        }
                    }
                    // Runs whether the user confirmed, declined or the delete failed, so the
                    // screen always ends empty.
                    limparCampos();
                }
            });
        }
    }

    @Override
    public void defineAcessos() {
        // Registers this screen's module, insert, edit and delete access codes with the base
        // screen.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0600410201"));
        setModuloEdita(Long.parseLong("0600410202"));
        setModuloApaga(Long.parseLong("0600410203"));
    }

    @Override
    public String getRetornoParaPesquisa() {
        // This screen returns nothing to a search that opened it: an empty value and a null field
        // name.
        return "";
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    @Override
    public void cancelar() {
        // After the base cancel, the success flag is reset so a caller checking isOk sees a
        // cancel, and in window mode the owner is hidden.
        super.cancelar();
        this.isParcelamentoOk = false;
        if(this.isJanela) {
            this.owner.setVisible(false);
        }
    }

    public boolean isOk() {
        // True only after a save that succeeded in window mode, and false again after cancelar.
        return this.isParcelamentoOk;
    }

    public ArrayList<ReceberPagarBean> getParcelas() {
        // Returns the screen's own list, beans flagged remover included, so callers must filter
        // with isRemover.
        return this.parcelas;
    }

    public ReceberPagarBean getTituloOriginal() {
        // Null until a title is loaded; in window mode it can be a bean replaced by the edit
        // dialog.
        return this.tituloOriginal;
    }

}
