package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MontagemKitBean;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.MontagemKitLanctoEstoqueService;
import evtevex.service.estoque.MontagemKitService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Uses painelCentral, botaoEditar, botaoExcluir and getStatus/setStatus from FrmCadPadrao. Status
 * 2 enables entry. Status 1 is set after clearing, and it lets fechar close without a question.
 */
public class MontagemKit extends FrmCadPadrao {

    /**
     * Index, within the values stored for each kits row, of the list of lot-tracked consumed
     * components built by adicionarKit. It lies past the six named columns, and salvar reads it
     * back with getValueAt.
     */
    private static final int COLUNA_MATERIAIS_CONSUMIDOS_LOTE = 7;
    private static final int CASAS_MAIOR = 4;
    private JPanel panelCabecalho = new JPanel();
    private JPanel panelAdicionaKit = new JPanel();
    private JPanel panelKits = new JPanel();
    private JPanel panelConsumidos = new JPanel();
    private JPanel panelObservacao = new JPanel();
    private JLabel labelData = new JLabel();
    private JLabel labelUsuario = new JLabel();
    private JLabel labelDescData = new JLabel();
    private JLabel labelDescUsuario = new JLabel();
    private JLabel labelKit = new JLabel();
    private JLabel labelDescKit = new JLabel();
    private JLabel labelQuantidade = new JLabel();
    private JLabel labelCelulaOrigem = new JLabel();
    private JLabel labelCelulaDestino = new JLabel();
    private JLabel labelObservacao = new JLabel();
    private TTextField textKit = new TTextField(18, TTextField.TEXTO);
    private TTextField textQuantidade = new TTextField(10, TTextField.DECIMAL);
    private JButton buttonKit = new JButton();
    private JButton buttonOk = new JButton("OK");
    private JScrollPane scrollKits = null;
    private JScrollPane scrollMateriaisConsumidos = null;
    private JScrollPane scrollObservacao = new JScrollPane();
    private JComboBox comboCelulaOrigem = new JComboBox();
    private JComboBox comboCelulaDestino = new JComboBox();
    private JTable tableKits = null;
    private JTable tableMateriaisConsumidos = null;
    private ModeloGridTable modeloKits = null;
    private ModeloGridTable modeloMateriaisConsumidos = null;
    private JTextArea areaObservacao = new JTextArea();
    /**
     * Kit row bean loaded with the Space key for editing. adicionarKit finds the row to replace by
     * this bean's material and cell codes, and getQuantidadeJaConsumida skips it by identity. It
     * is reset to null after each successful add and whenever a row is clicked.
     */
    private MontagemKitMaterialBean montagemAux = null;
    /**
     * Kit material currently in the entry fields, with its composition and lots. OK does nothing
     * while it is null, and controlaCampos keeps OK disabled then. Its lot list is what the kit
     * lot dialog fills and what the row keeps at index 6 for salvar.
     */
    private MaterialBean materialAux = null;
    /**
     * Timestamp stamped by novo, shown in the header and copied into the assembly bean by
     * getBeanPreenchido. usuarioAux below follows the same path with the login.
     */
    private Date dataAux;
    private UsuarioVO usuarioAux;
    /**
     * True from a Space-key load until the next successful add or reset. It switches adicionarKit
     * from rejecting duplicates to replacing the loaded row, and makes getQuantidadeJaConsumida
     * leave that row out.
     */
    private boolean isAlterandoMaterial = false;
    /**
     * Indexes into the values of a kits row. Indexes 0 to 4 are the visible texts. Index 5 holds
     * the MontagemKitMaterialBean and index 6 the kit MaterialBean, both hidden from the view but
     * still returned by the model's getValueAt.
     */
    private final int COLUNA_KIT_CODIGO = 0;
    private final int COLUNA_KIT_MATERIAL = 1;
    private final int COLUNA_KIT_QUANTIDADE = 2;
    private final int COLUNA_KIT_CELULA_ORIGEM = 3;
    private final int COLUNA_KIT_CELULA_DESTINO = 4;
    private final int COLUNA_KIT_OBJETO = 5;
    private final int COLUNA_KIT_OBJETO_MATERIAL = 6;
    /**
     * Column indexes for the consumed-materials table, laid out the same way with the object
     * column last.
     */
    private final int COLUNA_MAT_CODIGO = 0;
    private final int COLUNA_MAT_MATERIAL = 1;
    private final int COLUNA_MAT_QUANTIDADE = 2;
    private final int COLUNA_MAT_OBJETO = 3;

    /**
     * Cells are loaded first, so both combos hold CelulaEstoqueBean items before any handler casts
     * getSelectedItem. Listeners are then attached, the layout is built and the two tables are
     * created. The closing controlaCampos call sets enabling from the current status.
     */
    public MontagemKit() {
        ScreenUtil.setBorda(new Component[]{labelDescKit, labelDescData, labelDescUsuario}, new TitledBorder(""));
        Funcoes.criaBarraDescricao(this, "Montagem de Kit", "Montagem de Kit", "estoque/montagem_kit.jpg");
        buscaCelulasCombo();
        // F2 in the kit code field opens the same search as the magnifier button.
        textKit.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonKit.doClick();
                }
            }
        });
        // Leaving the kit code field resolves the typed code. Only a material whose fichaTecnica
        // is true is accepted into materialAux. Anything else, including a lookup exception,
        // clears materialAux and shows the not-registered text, which keeps OK disabled through
        // controlaCampos.
        textKit.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (textKit.getText().isEmpty()) {
                    return;
                }
                MaterialBean material = null;
                try {
                    material = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textKit.getText(), null, null);
                } catch (Exception e1) {
                    materialAux = null;
                    labelDescKit.setText("Não cadastrado");
                    controlaCampos();
                    return;
                }

                // When no active material has this code, the alternative-materials screen may
                // still return one, and that material goes through the same flag check below.
                if (material == null) {
                    material = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(material, textKit);
                }

                if (material != null && material.getFichaTecnica() != null && material.getFichaTecnica()) {
                    materialAux = material;
                    // The field is rewritten with the resolved material's own code, so it matches
                    // the chosen material even when an alternative was picked.
                    textKit.setText(material.getCodigo().toString());
                    labelDescKit.setText(material.getDescricao());
                } else {
                    materialAux = null;
                    labelDescKit.setText("Não cadastrado");
                }

                // Focus moves to quantity whether or not the code resolved, and controlaCampos
                // then sets OK from the new materialAux.
                if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                    textQuantidade.grabFocus();
                }
                controlaCampos();
            }
        });
        // A null search result means the search closed without a choice; then only focus and
        // enabling are refreshed. A chosen code is re-read with getAtivo to get the MaterialBean
        // that the OK step reads its composition from.
        buttonKit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Hashtable hash = Pesquisas.materialAtivoComFichaTecnica(Laboratorio.getInstancia(), true);
                if (hash != null) {
                    MaterialBean bean = null;
                    try {
                        bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
                    } catch (Exception e1) {
                        Funcoes.mensagem(MontagemKit.this, "Não foi possível buscar dados do kit.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    if (bean != null) {
                        textKit.setText(String.valueOf(bean.getCodigo()));
                        labelDescKit.setText(bean.getDescricao());
                        materialAux = bean;
                    } else {
                        textKit.setText(String.valueOf((Integer) hash.get("mat_codigo")));
                        labelDescKit.setText("Não cadastrado");
                    }
                }

                if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                    textQuantidade.grabFocus();
                }
                controlaCampos();
            }
        });
        // Builds one kit row from the entry fields. It needs a loaded kit material and a typed
        // quantity, and the quantity text goes through Funcoes.limpaDecimal before
        // Double.parseDouble. A missing quantity warns and returns focus to the field without
        // building anything.
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (materialAux == null) {
                    return;
                }

                if (textQuantidade.getText().isEmpty()) {
                    Funcoes.mensagem(MontagemKit.this, "A quantidade não foi informada.", Funcoes.MENSAGEM_AVISO);
                    if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                        ScreenUtil.requisitarFoco(textQuantidade);
                    }
                    return;
                }
                MontagemKitMaterialBean materialKit = new MontagemKitMaterialBean();
                // The filial comes from the session default and is shared by the kit row and all
                // its consumed entries.
                FilialVO filial = new FilialVO();
                filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                materialKit.setFilial(filial);
                materialKit.setMaterial((MaterialVO) materialAux.toVO());
                materialKit.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())));
                materialKit.setCelulaOrigem((CelulaEstoqueVO) ((CelulaEstoqueBean) comboCelulaOrigem.getSelectedItem()).toVO());
                materialKit.setCelulaDestino((CelulaEstoqueVO) ((CelulaEstoqueBean) comboCelulaDestino.getSelectedItem()).toVO());
                // One consumed entry per composition line, with quantity equal to kit quantity
                // times composition quantity. Example: 3 kits of a material whose composition asks
                // 2 units of a component give a need of 6 for that component.
                ArrayList<MontagemKitConsumidoBean> listaConsumidos = new ArrayList<>();
                if (materialAux.getMateriaisComposicao() != null && materialAux.getMateriaisComposicao().size() > 0) {
                    for (int i = 0; i < materialAux.getMateriaisComposicao().size(); i++) {
                        MontagemKitConsumidoBean consumido = new MontagemKitConsumidoBean();
                        consumido.setFilial(filial);
                        consumido.setMaterial((MaterialVO) materialAux.toVO());
                        consumido.setMaterialConsumido(materialAux.getMateriaisComposicao().get(i).getMaterialFilho());
                        consumido.setQuantidade(materialKit.getQuantidade() * materialAux.getMateriaisComposicao().get(i).getQuantidade());

                        // A failed balance lookup counts as a zero balance, so any positive need
                        // then fails the check below.
                        SaldoEstoqueCelulaBean saldo = null;
                        try {
                            saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(filial.getCodigo().toString(), consumido.getMaterialConsumido().getCodigo().toString(), materialKit.getCelulaOrigem().getCodigo().toString());
                        } catch (Exception e1) {
                            saldo = new SaldoEstoqueCelulaBean();
                            saldo.setSaldo(0.0d);
                        }
                        // In edit mode the row being edited is left out of this sum, so its old
                        // quantities do not count against its new ones.
                        double jaConsumido = getQuantidadeJaConsumida(consumido.getMaterialConsumido().getCodigo().intValue(), materialKit.getCelulaOrigem().getCodigo().intValue());
                        // Each component is checked against the origin cell balance, net of what
                        // other rows already consume from it. The first shortfall aborts the whole
                        // add: no row is added and the entry fields keep their values.
                        if (saldo == null || saldo.getSaldo() - jaConsumido < consumido.getQuantidade()) {
                            // Example: balance 10, other rows already taking 5 from the same
                            // origin cell, need 6. Since 10 - 5 = 5 < 6, the warning shows 5 as
                            // current stock and 6 as needed, and nothing is added.
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Não há estoque suficiente do material \"" + consumido.getMaterialConsumido().getDescricao() + "\".\nEstoque atual: " + Funcoes.formataDecimal(saldo == null ? 0.0d : saldo.getSaldo() - jaConsumido) + ". Quantidade necessária: " + Funcoes.formataDecimal(consumido.getQuantidade()) + ".", Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                        listaConsumidos.add(consumido);
                    }
                }
                // Components without lot tracking are included as well. adicionarKit picks out the
                // lot-tracked ones for the lot dialogs.
                materialKit.setMateriaisConsumidos(listaConsumidos);
                // The entry fields are reset only when adicionarKit accepted the row. On refusal
                // the typed values stay for correction. Both combos go back to index 0, the first
                // cell in the list.
                if (adicionarKit(materialKit)) {
                    textKit.clear();
                    labelDescKit.setText("");
                    textQuantidade.clear();
                    comboCelulaOrigem.setSelectedIndex(0);
                    comboCelulaDestino.setSelectedIndex(0);
                    if (textKit.isEnabled() && textKit.isFocusable()) {
                        textKit.grabFocus();
                    }
                    // Clearing materialAux, montagemAux and isAlterandoMaterial ends any Space-key
                    // edit, so the next OK adds a new row again.
                    materialAux = null;
                    montagemAux = null;
                    isAlterandoMaterial = false;
                    controlaCampos();
                }
            }
        });
        // Saved assemblies are not edited or deleted from this screen. Rows are changed in the
        // table before saving, with the Space and Delete keys.
        botaoEditar.setVisible(false);
        botaoExcluir.setVisible(false);
        // painelCentral stacks, by gridy, the header (0), the entry strip (1), the kits list (2,
        // weighty 0.6), the consumed list (3, weighty 0.4) and the observation area (4).
        painelCentral.setLayout(new GridBagLayout());
        panelCabecalho.setLayout(new GridBagLayout());
        labelData.setText("Data:");
        panelCabecalho.add(labelData, new GridBagConstraints());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        labelDescData.setPreferredSize(new Dimension(20, 20));
        labelDescData.setMinimumSize(new Dimension(20, 20));
        panelCabecalho.add(labelDescData, gridBagConstraints);
        labelUsuario.setText("Usuário:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        panelCabecalho.add(labelUsuario, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        labelDescUsuario.setPreferredSize(new Dimension(20, 20));
        labelDescUsuario.setMinimumSize(new Dimension(20, 20));
        panelCabecalho.add(labelDescUsuario, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        painelCentral.add(panelCabecalho, gridBagConstraints);
        // Entry strip: inputs sit on gridy 1 in columns 0 to 6, from kit code to OK, with their
        // labels above them.
        panelAdicionaKit.setLayout(new GridBagLayout());
        labelKit.setText("Kit");
        labelKit.setDisplayedMnemonic('K');
        labelKit.setLabelFor(textKit);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(labelKit, gridBagConstraints);
        textKit.setMaximumSize(null);
        textKit.setMinimumSize(new Dimension(70, 20));
        textKit.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(textKit, gridBagConstraints);
        Funcoes.imagemPesquisa(buttonKit);
        // The search button is kept out of the focus cycle, so Tab skips it. F2 in the code field
        // reaches it from the keyboard.
        buttonKit.setFocusable(false);
        buttonKit.setMaximumSize(null);
        buttonKit.setMinimumSize(new Dimension(20, 20));
        buttonKit.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(buttonKit, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0d;
        labelDescKit.setPreferredSize(new Dimension(20, 20));
        labelDescKit.setMinimumSize(new Dimension(20, 20));
        panelAdicionaKit.add(labelDescKit, gridBagConstraints);
        labelQuantidade.setText("Qtde.");
        labelQuantidade.setDisplayedMnemonic('Q');
        labelQuantidade.setLabelFor(textQuantidade);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(labelQuantidade, gridBagConstraints);
        textQuantidade.setMaximumSize(null);
        textQuantidade.setMinimumSize(new Dimension(70, 20));
        textQuantidade.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(textQuantidade, gridBagConstraints);
        labelCelulaOrigem.setText("Célula Origem");
        labelCelulaOrigem.setDisplayedMnemonic('u');
        labelCelulaOrigem.setLabelFor(comboCelulaOrigem);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(labelCelulaOrigem, gridBagConstraints);
        comboCelulaOrigem.setMaximumSize(null);
        comboCelulaOrigem.setMinimumSize(new Dimension(120, 20));
        comboCelulaOrigem.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.4d;
        panelAdicionaKit.add(comboCelulaOrigem, gridBagConstraints);
        labelCelulaDestino.setText("Célula Destino");
        labelCelulaDestino.setDisplayedMnemonic('D');
        labelCelulaDestino.setLabelFor(comboCelulaDestino);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(labelCelulaDestino, gridBagConstraints);
        comboCelulaDestino.setMaximumSize(null);
        comboCelulaDestino.setMinimumSize(new Dimension(120, 20));
        comboCelulaDestino.setPreferredSize(new Dimension(120, 20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.4d;
        panelAdicionaKit.add(comboCelulaDestino, gridBagConstraints);

        buttonOk.setMinimumSize(new Dimension(40, 20));
        buttonOk.setPreferredSize(new Dimension(40, 20));
        buttonOk.setMargin(new Insets(1, 1, 1, 1));
        buttonOk.setMnemonic('O');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelAdicionaKit.add(buttonOk, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        painelCentral.add(panelAdicionaKit, gridBagConstraints);
        panelKits.setBorder(BorderFactory.createTitledBorder("Kits"));
        panelKits.setLayout(new GridBagLayout());

        // Kits model with read-only cells and an Objeto column that exists only in the model.
        // Removing that column from the JTable hides it, while getValueAt(row, COLUNA_KIT_OBJETO)
        // still returns the bean.
        this.modeloKits = new ModeloGridTable(new String[]{"Código", "Material", "Quantidade", "Célula Origem", "Célula Destino", "Objeto"}) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            public Class<?> getColumnClass(int columnIndex) {
                return super.getColumnClass(columnIndex);
            }

            // A structure change makes the JTable rebuild its columns from the model, which brings
            // Objeto back, so it is removed again. tableKits is still null while the model is
            // being built, hence the guard. getColumn throws IllegalArgumentException when the
            // column is absent, and that is ignored.
            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
                try {
                    if (tableKits != null) {
                        tableKits.removeColumn(tableKits.getColumn("Objeto"));
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            // The model also listens to header clicks, as registered below. After its own
            // handling, the hidden column is removed again, and the exception is ignored when the
            // column was not restored.
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                try {
                    tableKits.removeColumn(tableKits.getColumn("Objeto"));
                } catch (IllegalArgumentException e1) {
                }
            }
        };
        // Removed once here too, because the JTable builds its columns from the model when it is
        // constructed.
        this.tableKits = new JTable(this.modeloKits);
        tableKits.removeColumn(tableKits.getColumn("Objeto"));
        this.tableKits.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });
        // Delete asks and then removes the selected row. Space loads the selected row back into
        // the entry fields for editing.
        this.tableKits.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int resp = Funcoes.mensagem(MontagemKit.this, "Deseja remover o kit?", Funcoes.MENSAGEM_PERGUNTA);
                    if (resp == JOptionPane.YES_OPTION) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        modeloKits.removeLine(row);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row < 0) {
                        return;
                    }
                    // The stored row bean, not the displayed text, is the source for the edit.
                    MontagemKitMaterialBean material = (MontagemKitMaterialBean) modeloKits.getValueAt(row, COLUNA_KIT_OBJETO);
                    MaterialBean beanMaterial = null;
                    try {
                        // The kit material is re-read with getTodos, so materialAux again holds a
                        // full MaterialBean with its composition for the next OK. A read failure
                        // warns and leaves edit mode off.
                        beanMaterial = (MaterialBean) new MaterialService().getTodos(String.valueOf(material.getMaterial().getFilial().getCodigo()), String.valueOf(material.getMaterial().getCodigo()), null, null);
                    } catch (Exception e1) {
                        Funcoes.mensagem(MontagemKit.this, "Não foi possível carregar os dados do material.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }

                    // From here on, the next OK replaces this row instead of being rejected as a
                    // duplicate of itself.
                    isAlterandoMaterial = true;
                    montagemAux = material;
                    materialAux = beanMaterial;
                    textKit.setText(String.valueOf(material.getMaterial().getCodigo()));
                    labelDescKit.setText(material.getMaterial().getDescricao());
                    textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade()));
                    // Cells are matched by description, ignoring case, and the first match wins.
                    // If none matches, the combo keeps its current selection.
                    for (int i = 0; i < comboCelulaOrigem.getItemCount(); i++) {
                        if (((CelulaEstoqueBean) comboCelulaOrigem.getItemAt(i)).getDescricao().equalsIgnoreCase(material.getCelulaOrigem().getDescricao())) {
                            comboCelulaOrigem.setSelectedIndex(i);
                            break;
                        }
                    }

                    for (int i = 0; i < comboCelulaDestino.getItemCount(); i++) {
                        if (((CelulaEstoqueBean) comboCelulaDestino.getItemAt(i)).getDescricao().equalsIgnoreCase(material.getCelulaDestino().getDescricao())) {
                            comboCelulaDestino.setSelectedIndex(i);
                            break;
                        }
                    }
                    controlaCampos();
                    textKit.selectAll();
                    if (textKit.isFocusable() && textKit.isEnabled()) {
                        textKit.grabFocus();
                    }
                }
            }
        });
        // Clicking a row shows its consumed components and resets the entry fields, which also
        // abandons any Space-key edit in progress.
        this.tableKits.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (modeloKits.getRowCount() <= 0 || tableKits.getSelectedRow() < 0) {
                    return;
                }

                atualizaDadosMateriaisConsumidos((MontagemKitMaterialBean) modeloKits.getValueAt(tableKits.getSelectedRow(), COLUNA_KIT_OBJETO));
                textKit.clear();
                labelDescKit.setText("");
                textQuantidade.clear();
                comboCelulaOrigem.setSelectedIndex(0);
                comboCelulaDestino.setSelectedIndex(0);
                materialAux = null;
                montagemAux = null;
                isAlterandoMaterial = false;
                controlaCampos();
            }
        });
        this.modeloKits.setColumnSize(new int[]{70, 0, 90, 130, 130, 0}, this.tableKits);
        // Header clicks go to the model, whose mouseClicked override removes the Objeto column
        // again afterwards.
        this.tableKits.getTableHeader().addMouseListener(this.modeloKits);
        this.scrollKits = new JScrollPane(this.tableKits);

        // Consumed-materials model, built the same way as the kits model, with its own hidden
        // Objeto column.
        this.modeloMateriaisConsumidos = new ModeloGridTable(new String[]{"Código", "Material", "Quantidade", "Objeto"}) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            public Class<?> getColumnClass(int columnIndex) {
                return super.getColumnClass(columnIndex);
            }

            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
                try {
                    if (tableMateriaisConsumidos != null) {
                        tableMateriaisConsumidos.removeColumn(tableMateriaisConsumidos.getColumn("Objeto"));
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                try {
                    tableMateriaisConsumidos.removeColumn(tableMateriaisConsumidos.getColumn("Objeto"));
                } catch (IllegalArgumentException e1) {
                }
            }
        };
        this.tableMateriaisConsumidos = new JTable(this.modeloMateriaisConsumidos);
        tableMateriaisConsumidos.removeColumn(tableMateriaisConsumidos.getColumn("Objeto"));

        this.tableMateriaisConsumidos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });

        this.modeloMateriaisConsumidos.setColumnSize(new int[]{70, 0, 90, 0}, this.tableMateriaisConsumidos);
        this.tableMateriaisConsumidos.getTableHeader().addMouseListener(this.modeloMateriaisConsumidos);

        this.scrollMateriaisConsumidos = new JScrollPane(this.tableMateriaisConsumidos);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 1.0d;
        panelKits.add(this.scrollKits, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 0.6d;
        painelCentral.add(panelKits, gridBagConstraints);
        panelConsumidos.setBorder(BorderFactory.createTitledBorder("Materiais Consumidos"));
        panelConsumidos.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 1.0d;
        panelConsumidos.add(this.scrollMateriaisConsumidos, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 0.4d;
        painelCentral.add(panelConsumidos, gridBagConstraints);
        panelObservacao.setLayout(new GridBagLayout());
        this.labelObservacao.setText("Observação:");
        this.labelObservacao.setDisplayedMnemonic('b');
        this.labelObservacao.setLabelFor(this.areaObservacao);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelObservacao.add(this.labelObservacao, gridBagConstraints);
        this.scrollObservacao.setMinimumSize(new Dimension(20, 40));
        this.scrollObservacao.setPreferredSize(new Dimension(20, 40));
        this.scrollObservacao.setViewportView(this.areaObservacao);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0d;
        panelObservacao.add(this.scrollObservacao, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        painelCentral.add(this.panelObservacao, gridBagConstraints);
        // Initial enabling follows the inherited status. Entry opens when novo sets status 2.
        controlaCampos();
        // Both lists start ordered by column 1, the Material column.
        this.modeloKits.ordenarColunaSemTrocarSentido(1);
        this.modeloMateriaisConsumidos.ordenarColunaSemTrocarSentido(1);
    }

    /**
     * Checks and inserts a built kit row, returning true only when the row was added. Steps, in
     * order: find a duplicate or the row to replace, ask for kit lots, ask for consumed lots, then
     * remove the old row and add the new one. Each refusal, cancelled dialog or lot load failure
     * returns false before the table is touched, so a refusal leaves the table as it was.
     */
    private boolean adicionarKit(MontagemKitMaterialBean material) {
        if (material == null) {
            return false;
        }

        int linhaAlterada = -1;
        for (int i = 0; i < this.modeloKits.getRowCount(); i++) {
            MontagemKitMaterialBean aux = (MontagemKitMaterialBean) this.modeloKits.getValueAt(i, COLUNA_KIT_OBJETO);
            if (aux == null) {
                continue;
            }

            // For a new row the key is material code plus origin and destination cell codes, and a
            // match stops the add. Example: with kit 10 from cell 1 to cell 2 already listed, kit
            // 10 from cell 1 to cell 3 is accepted.
            if (!this.isAlterandoMaterial) {
                if (aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue() && aux.getCelulaOrigem().getCodigo().intValue() == material.getCelulaOrigem().getCodigo().intValue() && aux.getCelulaDestino().getCodigo().intValue() == material.getCelulaDestino().getCodigo().intValue()) {
                    Funcoes.mensagem(this, "Já há um kit com a mesma origem e destino", Funcoes.MENSAGEM_AVISO);
                    if (this.textKit.isFocusable() && this.textKit.isEnabled()) {
                        this.textKit.grabFocus();
                    }
                    return false;
                }
            } else {
                // When editing, the row being replaced is found by the key of the bean loaded with
                // Space (montagemAux), not by the edited values. That row is removed after the lot
                // dialogs succeed so the new one can take its place.
                if (aux.getMaterial().getCodigo().intValue() == this.montagemAux.getMaterial().getCodigo().intValue() && aux.getCelulaOrigem().getCodigo().intValue() == this.montagemAux.getCelulaOrigem().getCodigo().intValue() && aux.getCelulaDestino().getCodigo().intValue() == this.montagemAux.getCelulaDestino().getCodigo().intValue()) {
                    linhaAlterada = i;
                    break;
                }
            }
        }

        // Kit lots are asked for only when the kit material is lot-tracked. The destination cell
        // is used because the assembled kits enter there. A cancelled dialog aborts the add with a
        // warning.
        if (materialAux.getSolicitarLote()) {
            // Lot quantity already in the destination cell, net of lot quantity consumed there. It
            // is passed as the original quantity, with TIPO_OPERACAO_ADICIONAR_LOTE and the quantity being inserted.
            Double qtdeOriginal = this.materialAux.getQuantidadeLotes(material.getCelulaDestino()) - this.materialAux.getQuantidadeConsumidaLotes(material.getCelulaDestino());
            Double qtdeInserir = material.getQuantidade() == null ? 0.0d : material.getQuantidade();
            SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), this.materialAux.getCodigo(), this.materialAux.getDescricao(), this.materialAux.getUnidadeMedida().getCodigo(), this.materialAux.getFichaTecnica().booleanValue(),
                    this.materialAux.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE, qtdeOriginal, qtdeInserir, null, null, material.getCelulaDestino(), false, null, false);
            if (lote != null) {
                lote.setVisible(true);
                if (!lote.getOK()) {
                    Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
                // The chosen lots are stored on materialAux, which the row keeps at index 6 and
                // which salvar posts against the kit's stock entry.
                materialAux.setLotes(lote.getLotes());
            }
        }

        // Only lot-tracked components are collected. This list is stored in the row at index 7,
        // and salvar goes through it for consumed lots.
        List<MontagemKitConsumidoBean> montagemKitConsumidoBeans = new ArrayList<>();
        for (MontagemKitConsumidoBean bean : material.getMateriaisConsumidos()) {
            if (bean.getMaterialConsumido().getSolicitarLote()) {
                montagemKitConsumidoBeans.add(bean);
            }
        }
        if (!montagemKitConsumidoBeans.isEmpty()) {
            for (MontagemKitConsumidoBean bean : montagemKitConsumidoBeans) {
                MaterialVO matConsumido = bean.getMaterialConsumido();
                if (matConsumido.getSolicitarLote()) {


                    // Lots are loaded on demand the first time a component needs them. A load
                    // failure shows the error and aborts the add.
                    if (matConsumido.getLotes() == null) {
                        try {
                            MaterialService.carregarLotesMaterial(matConsumido);
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados dos lotes.\n" + e.getMessage(), e.getStackTrace());
                            return false;
                        }
                    }

                    // Lot quantity at the origin cell, net of the originally consumed lot
                    // quantity, is what the dialog offers for removal.
                    Double qtdeOriginal = matConsumido.getQuantidadeLotes(material.getCelulaOrigem()) - matConsumido.getQuantidadeConsumidaOriginalLotes(material.getCelulaOrigem());
                    // TIPO_OPERACAO_REMOVER_LOTE asks the user to pick lots that cover bean.getQuantidade() taken from
                    // the origin cell.
                    SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), matConsumido.getCodigo(), matConsumido.getDescricao(), matConsumido.getUnidadeMedida().getCodigo(), matConsumido.getFichaTecnica().booleanValue(), matConsumido.getLotes(), SolicitarLoteMaterial.TIPO_OPERACAO_REMOVER_LOTE, qtdeOriginal, null, bean.getQuantidade(), qtdeOriginal, material.getCelulaOrigem(), false, null, false);
                    if (lote != null) {
                        lote.setVisible(true);
                        if (lote.getOK()) {
                            // The chosen lots go onto the component's MaterialVO, the same object
                            // held by the consumed bean, so salvar finds them there.
                            bean.getMaterialConsumido().setLotes(lote.getLotes());
                        } else {
                            Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
                            ScreenUtil.requisitarFoco(textKit);
                            return false;
                        }
                    }
                }
            }

        }

        // Only now, with every dialog confirmed, the replaced row is removed and the new one
        // added.
        if (linhaAlterada >= 0) {
            this.modeloKits.removeLine(linhaAlterada);
        }
        // Eight values per row: five display texts, then the kit bean, the kit MaterialBean and
        // the lot-tracked consumed list. salvar reads the last three back by index.
        this.modeloKits.addLine(new Object[]{material.getMaterial().getCodigo(), material.getMaterial().getDescricao(), Funcoes.formataDecimal(material.getQuantidade()), material.getCelulaOrigem().toString(), material.getCelulaDestino().toString(), material, materialAux, montagemKitConsumidoBeans});

        // The list is reordered by the column the user last sorted, or by column 1 when none was
        // chosen.
        if (this.modeloKits.getColunaOrdenacao() != -1) {
            this.modeloKits.ordenarColunaSemTrocarSentido(this.modeloKits.getColunaOrdenacao());
        } else {
            this.modeloKits.ordenarColunaSemTrocarSentido(1);
        }
        return true;
    }

    /**
     * Sums the quantity of a component that the kit rows already consume from an origin cell,
     * leaving out the row being edited.
     */
    private double getQuantidadeJaConsumida(int codigoMaterial, int codigoCelula) {
        // Rows with another origin cell, or without consumed entries, add nothing. Example: two
        // rows from cell 4 consuming 2 and 3 units of component 7 give 5 for (7, 4), and a row
        // from cell 5 is ignored.
        double total = 0.0d;
        for (int i = 0; i < this.modeloKits.getRowCount(); i++) {
            MontagemKitMaterialBean aux = (MontagemKitMaterialBean) this.modeloKits.getValueAt(i, COLUNA_KIT_OBJETO);
            // The edited row is recognised by object identity with montagemAux, because its key
            // fields may be about to change.
            if (aux == null || (this.isAlterandoMaterial && aux == this.montagemAux) || aux.getMateriaisConsumidos() == null || aux.getCelulaOrigem().getCodigo().intValue() != codigoCelula) {
                continue;
            }
            for (MontagemKitConsumidoBean c : aux.getMateriaisConsumidos()) {
                if (c.getMaterialConsumido().getCodigo().intValue() == codigoMaterial && c.getQuantidade() != null) {
                    total += c.getQuantidade();
                }
            }
        }
        return total;
    }

    /**
     * Refills the consumed table with every component of the given row, lot-tracked or not, each
     * with its formatted quantity. A null row leaves the table untouched. A null or empty list
     * leaves it cleared.
     */
    private void atualizaDadosMateriaisConsumidos(MontagemKitMaterialBean materialKit) {
        if (materialKit == null) {
            return;
        }
        this.modeloMateriaisConsumidos.clear();
        ArrayList<MontagemKitConsumidoBean> listaConsumidos = materialKit.getMateriaisConsumidos();

        if (listaConsumidos != null) {
            for (int i = 0; i < listaConsumidos.size(); i++) {
                MontagemKitConsumidoBean consumido = listaConsumidos.get(i);
                this.modeloMateriaisConsumidos.addLine(new Object[]{consumido.getMaterialConsumido().getCodigo(), consumido.getMaterialConsumido().getDescricao(), Funcoes.formataDecimal(consumido.getQuantidade())});

                // The table is re-sorted after each added line, by the user's column or by column
                // 1.
                if (this.modeloMateriaisConsumidos.getColunaOrdenacao() != -1) {
                    this.modeloMateriaisConsumidos.ordenarColunaSemTrocarSentido(this.modeloMateriaisConsumidos.getColunaOrdenacao());
                } else {
                    this.modeloMateriaisConsumidos.ordenarColunaSemTrocarSentido(1);
                }
            }
        }
    }

    /**
     * Discards everything only after the user confirms. The combos keep their current cells,
     * because limparCampos does not touch them.
     */
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Clears the fields, both tables, the observation and all shared state, including the
     * Space-key edit flags. Status and enabling are left to the caller.
     */
    private void limparCampos() {
        this.textKit.clear();
        this.textQuantidade.clear();
        this.labelDescData.setText("");
        this.labelDescUsuario.setText("");
        this.labelDescKit.setText("");
        this.modeloKits.clear();
        this.modeloMateriaisConsumidos.clear();
        this.areaObservacao.setText("");
        this.montagemAux = null;
        this.materialAux = null;
        this.dataAux = null;
        this.usuarioAux = null;
        this.isAlterandoMaterial = false;
    }

    /**
     * Enables all inputs only at status 2, and OK also needs a loaded kit material. It is called
     * after status or materialAux changes so the buttons follow them.
     */
    private void controlaCampos() {
        boolean habilitar = getStatus() == 2;
        this.textKit.setEnabled(habilitar);
        this.textQuantidade.setEnabled(habilitar);
        this.buttonKit.setEnabled(habilitar);
        this.buttonOk.setEnabled(habilitar && this.materialAux != null);
        this.comboCelulaOrigem.setEnabled(habilitar);
        this.comboCelulaDestino.setEnabled(habilitar);
        this.tableKits.setEnabled(habilitar);
        this.tableMateriaisConsumidos.setEnabled(habilitar);
        this.areaObservacao.setEnabled(habilitar);
    }

    /**
     * Editing a saved assembly has no body here, and the matching button is hidden in the
     * constructor.
     */
    @Deprecated
    public void editar() {
    }

    /**
     * Deleting a saved assembly has no body here either, and its button is hidden as well.
     */
    @Deprecated
    public void excluir() {
    }

    /**
     * At status 1 the screen hides without a question. Otherwise it hides only after a Yes to the
     * confirmation.
     */
    public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * Opens a new assembly: clears state, sets status 2 and enables inputs. It stamps the current
     * time and the logged-in user, which are shown in the header and later written by
     * getBeanPreenchido.
     */
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        this.dataAux = new Date();
        this.labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", this.dataAux));
        this.usuarioAux = new UsuarioVO();
        this.usuarioAux.setCodigo(Variaveis.login);
        this.labelDescUsuario.setText(this.usuarioAux.getCodigo());

        if (this.textKit.isFocusable() && this.textKit.isEnabled()) {
            this.textKit.grabFocus();
        }
    }

    /**
     * Does nothing when validaCampos finds no rows. Otherwise it writes the header, then per row
     * the kit lot entries, the consumed lots and the kit material, all through calls named
     * SemCommit. arquivaSQL runs only after the last row. Any exception calls anulaSQL, shows the
     * error and leaves the rows and status in place.
     */
    public void salvar() {
        MontagemKitService service = new MontagemKitService();
        MaterialService materialService = new MaterialService();
        if (validaCampos()) {
            MontagemKitBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    service.gravaAutoCopiaSemCommit(bean, 0, Variaveis.filialPadrao, getCopiaFiliais());

                    for (int i = 0; i < this.modeloKits.getRowCount(); i++) {

                        MaterialBean matBean = (MaterialBean) this.modeloKits.getValueAt(i, COLUNA_KIT_OBJETO_MATERIAL);//Kit - Material
                        List<MontagemKitConsumidoBean> montagemKitConsumidoBeans = (List<MontagemKitConsumidoBean>) this.modeloKits.getValueAt(i, COLUNA_MATERIAIS_CONSUMIDOS_LOTE);//Materiais consumidos
                        // Stock entry of this kit material within the saved assembly. It is looked
                        // up by filial, the assembly code read from bean after the header write,
                        // and the kit material code.
                        MontagemKitLanctoEstoqueBean lanctoKit = new MontagemKitLanctoEstoqueService().getMontagemKitLanctoEstoqueBean(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString(), matBean.getCodigo().toString());
                        // Lots marked removed are skipped. This loop runs before the consumed lots
                        // are appended to the same list below, so only the kit's own lots get kit
                        // stock entries here.
                        ArrayList<MaterialLoteBean> lotes = matBean.getLotes();
                        for (int j = 0; j < lotes.size(); j++) {
                            MaterialLoteBean lote = lotes.get(j);
                            if (!lote.getRemovido()) {
                                materialService.gerarMaterialLoteLancEstoque(lanctoKit.getFilial(), lanctoKit.getLancamentoEstoque(), lote);
                            }
                        }
                        for (MontagemKitConsumidoBean b : montagemKitConsumidoBeans) {
                            if (b.getMaterialConsumido().getLotes() != null && !b.getMaterialConsumido().getLotes().isEmpty()) {
                                for (MaterialLoteBean materialLoteBean : b.getMaterialConsumido().getLotes()) {
                                    if (materialLoteBean.getRemovido()) {
                                        continue;
                                    }
                                    // Each consumed lot is posted against the stock entry of its
                                    // own material within the assembly, under the kit entry's
                                    // filial.
                                    MontagemKitLanctoEstoqueBean lanctoConsumido = new MontagemKitLanctoEstoqueService().getMontagemKitLanctoEstoqueBean(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString(), materialLoteBean.getMaterial().getCodigo().toString());
                                    materialService.gerarMaterialLoteLancEstoqueKit(lanctoKit.getFilial(), lanctoConsumido.getLancamentoEstoque(), materialLoteBean);
                                    matBean.getLotes().add(materialLoteBean); //Todos os materiais do material kit para salvar os lotes.
                                }
                            }
                        }
                        // The kit material is written last, after its lot list has received the
                        // consumed lots.
                        materialService.gravaAutoCopiaSemCommit(matBean, 1, Variaveis.filialPadrao, null);
                    }
                    Conexao.arquivaSQL();
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                } catch (Exception e) {
                    try {
                        // A failure while undoing is ignored, so the original error is the one
                        // reported.
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível salvar a montagem de kit.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    /**
     * Builds the header bean from the session filial, novo's timestamp and user, the observation
     * text and the row beans in table order. Column 5 is COLUNA_KIT_OBJETO.
     */
    private MontagemKitBean getBeanPreenchido() {
        MontagemKitBean montagem = new MontagemKitBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        montagem.setFilial(filial);
        montagem.setDataHora(this.dataAux);
        montagem.setObservacao(this.areaObservacao.getText());
        montagem.setUsuario(this.usuarioAux);
        ArrayList<MontagemKitMaterialBean> materiais = new ArrayList<>();
        for (int i = 0; i < this.modeloKits.getRowCount(); i++) {
            MontagemKitMaterialBean aux = (MontagemKitMaterialBean) this.modeloKits.getValueAt(i, 5);
            materiais.add(aux);
        }
        montagem.setMateriais(materiais);
        return montagem;
    }

    /**
     * Always returns null here, and that value is passed as the last argument of the header write.
     */
    private String getCopiaFiliais() {
        return null;
    }

    /**
     * The only rule is at least one kit row. No message is shown when it fails, so salvar simply
     * does nothing.
     */
    public boolean validaCampos() {
        if (this.modeloKits.getRowCount() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * A fixed value parsed from text, static so it can be read without building the screen.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1200300800");
    }

    /**
     * Fills both combos with the same cell beans and preselects one. With the local parameter
     * celulaEstoque empty, the last cell flagged padrao is chosen; otherwise the chosen cell is
     * the one whose code text equals the parameter. Example: codes 3, 5 and 8 with parameter "5"
     * select index 1, and no match leaves index 0. A service failure warns and leaves the combos
     * empty.
     */
    private void buscaCelulasCombo() {
        ArrayList<CelulaEstoqueBean> lista = null;
        try {
            lista = new CelulaEstoqueService().getTodasCelulasFilial(Variaveis.filialPadrao);
        } catch (ThreadDaoException e) {
            Funcoes.mensagem(this, "Não foi possível buscar dados das células de estoque.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        if (lista != null) {
            int posSelecionada = 0;
            // A missing parameter counts as empty text, which sends the selection to the padrao
            // flag.
            String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null ? "" : ParametrosLocais.getParametro("celulaEstoque");
            for (int i = 0; i < lista.size(); i++) {
                CelulaEstoqueBean bean = lista.get(i);
                this.comboCelulaOrigem.addItem(bean);
                this.comboCelulaDestino.addItem(bean);
                if (Funcoes.textoVazio(celulaEstoqueEstacao)) {
                    if (bean.getPadrao().booleanValue()) {
                        posSelecionada = i;
                    }
                } else if (bean.getCodigo().toString().equals(celulaEstoqueEstacao)) {
                    posSelecionada = i;
                }
            }
            // Both combos start on the same cell, so a new row defaults to the same origin and
            // destination.
            comboCelulaOrigem.setSelectedIndex(posSelecionada);
            comboCelulaDestino.setSelectedIndex(posSelecionada);
        }
    }

    public String getRetornoParaPesquisa() {
        return "";
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
