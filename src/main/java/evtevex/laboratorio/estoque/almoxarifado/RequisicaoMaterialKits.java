/*
 * Swing form that builds stock requisitions of materials for kits and saves them through
 * RequisicaoEstoqueService with origin "K". Novo starts an empty requisition and Editar loads a
 * saved one through a search dialog. The user then picks a stock cell, enters a material code and
 * quantity, and presses OK to add a table row; a material with a technical sheet can be expanded
 * into its components. Salvar, or Imprimir when the form is unsaved, validates the rows, assembles
 * a RequisicaoEstoqueBean from the form state and commits it through Conexao. All actions share
 * the status field and the entry-row fields (materialAux, isAlterandoMaterial, codigoAux), and
 * each mode change ends with controlaCampos. Every table row carries its
 * RequisicaoEstoqueMaterialBean in a hidden "Objeto" model column, and that is where the saved
 * list is read from.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioRequisicaoMaterial;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RequisicaoMaterialKits extends FrmPadrao implements ActionListener, FocusListener {

    /**
     * Model index that adicionaMaterial, getBeanPreenchido and the space-key handler use to read a
     * row's RequisicaoEstoqueMaterialBean. In the six-column model this is the "Objeto" column,
     * which is removed from the JTable view, so it is never displayed.
     */
    private static int COLUNA_OBJETO_MATERIAL = 5;
    /**
     * Label-less search button from a different factory overload; actionPerformed sends it to
     * pesquisaMaterial(null), which opens the material search dialog.
     */
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
    private JTable tabelaMaterial;
    private JScrollPane scrollMaterial;
    private ModeloGridTable modelo = null;
    private JLabel labelData;
    private JLabel labelDescData;
    private JLabel labelDescMaterial;
    private JLabel labelDescUsuario;
    private JLabel labelMaterial;
    private JLabel labelNova;
    private JLabel labelUsuario;
    private JLabel labelSituacao;
    private JLabel labelVlrSituacao;
    private JLabel labelCelula;
    private SteppedComboBox comboCelula;
    private JLabel labelObs = new JLabel("Observação:");
    private JLabel labelUnidade = new JLabel("Unid.");
    private JLabel labelVlrUnidade = new JLabel();
    private JPanel panelBotoes;
    private JPanel panelData;
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO);
    private TTextField textQuantidade = new TTextField(10, TTextField.DECIMAL);
    private JTextArea textObs = new JTextArea();
    private JScrollPane scrollObs = new JScrollPane(textObs);
    /**
     * Form mode: 1 when nothing is being edited, 2 after novo, 3 after editar. controlaCampos
     * enables input only for 2 and 3, and both save paths pass 0 to the service for mode 2 and 1
     * otherwise.
     */
    private int status = 1;
    /**
     * Date and user of the requisition being built. novo sets them to the current time and login,
     * preencherCampos copies them from the loaded bean, and getBeanPreenchido writes them back
     * into the saved bean.
     */
    private Date dataAux = null;
    private UsuarioVO usuarioAux = null;
    /**
     * Material chosen in the entry row, set by pesquisaMaterial or the space-key handler. The OK
     * branch refuses to add a row while it is null and clears it after each add.
     */
    private MaterialBean materialAux = null;
    /**
     * True while a row taken back from the table with the space key is being re-entered. In that
     * mode adicionaMaterial replaces the row with the same material code instead of rejecting it
     * as a duplicate.
     */
    private boolean isAlterandoMaterial = false;
    /**
     * Code of the requisition last saved or loaded, or -1 for none. getBeanPreenchido sets the
     * bean code only when it is not -1, so a new requisition is saved without a code, and imprimir
     * prints this code when status is 1.
     */
    private int codigoAux = -1;

    public RequisicaoMaterialKits() {
        // Builds every component first, so that controlaCampos, running with the initial status 1,
        // can disable the inputs and leave only Novo, Editar and Fechar active.
        montaTela();

        controlaCampos();
    }

    private void montaTela() {
        // Lays out panelCentro as a GridBag: date and header panel at the top, labels in row 2,
        // the entry row (code, search, description, quantity, unit, OK) in row 3, table in row 4,
        // observation in rows 5 and 6, buttons in row 7.
        this.setLayout(new BorderLayout());
        this.add(panelCentro, BorderLayout.CENTER);
        Funcoes.criaBarraDescricao(
                this,
                "Requisição de Material para Kit",
                "Requisição de materiais para montagem de Kit",
                "estoque/req_material_kit.jpg");
        Funcoes.montaEnter(panelCentro);

        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        labelVlrUnidade.setBorder(BorderFactory.createTitledBorder(""));

        panelBotoes = new JPanel();
        labelMaterial = new JLabel();
        labelNova = new JLabel();
        panelData = new JPanel();
        labelUsuario = new JLabel();
        labelDescData = new JLabel();
        labelDescUsuario = new JLabel();
        labelData = new JLabel();
        labelDescMaterial = new JLabel();

        labelSituacao = new JLabel();
        labelVlrSituacao = new JLabel();
        labelCelula = new JLabel();
        comboCelula = new SteppedComboBox(200);

        // The table model depends on the stock-view permission. With it, an extra "Estoque" column
        // shows each material's current balance; without it the model has five columns. In both
        // cases "Objeto" is the last column.
        if (Acesso.getAcesso(getPermiteVisualizarEstoque())) {
            modelo = new ModeloGridTable(new String[]{"Código", "Material", "Quantidade", "Unid.", "Estoque", "Objeto"}) {

                @Override
                public boolean isCellEditable(final int rowIndex, final int columnIndex) {
                    // No cell is editable; rows change only through addLine, removeLine and clear.
                    return false;
                }

                @Override
                public Class<?> getColumnClass(final int columnIndex) {
                    return super.getColumnClass(columnIndex);
                }

                // A structure change makes the JTable rebuild its view columns from the model,
                // which restores "Objeto", so it is removed again here. The null check covers
                // calls made before tabelaMaterial is assigned. JTable.getColumn throws
                // IllegalArgumentException when no view column has that identifier, and the empty
                // catch covers the case where it is already gone.
                @Override
                public void fireTableStructureChanged() {
                    super.fireTableStructureChanged();
                    try {
                        if (tabelaMaterial != null) {
                            tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }

                @Override
                public void mouseClicked(final java.awt.event.MouseEvent e) {
                    // The model is also the header mouse listener (see addMouseListener below).
                    // After the base handling of a header click, "Objeto" is removed from the view
                    // again; the catch ignores the case where it is already absent.
                    super.mouseClicked(e);
                    try {
                        tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                    } catch (IllegalArgumentException e1) {
                    }
                }
            };
        } else {
            // Variant without the stock permission: same overrides, no "Estoque" column, so
            // "Objeto" sits at model index 4.
            modelo = new ModeloGridTable(new String[]{"Código", "Material", "Quantidade", "Unid.", "Objeto"}) {

                @Override
                public boolean isCellEditable(final int rowIndex, final int columnIndex) {
                    return false;
                }

                @Override
                public Class<?> getColumnClass(final int columnIndex) {
                    return super.getColumnClass(columnIndex);
                }

                @Override
                public void fireTableStructureChanged() {
                    super.fireTableStructureChanged();
                    try {
                        if (tabelaMaterial != null) {
                            tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }

                @Override
                public void mouseClicked(final java.awt.event.MouseEvent e) {
                    super.mouseClicked(e);
                    try {
                        tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
                    } catch (IllegalArgumentException e1) {
                    }
                }
            };
        }

        tabelaMaterial = new JTable(modelo);
        // One width per model column, in model order. The six-value array goes with the model that
        // has "Estoque", the five-value array with the one that does not.
        if (Acesso.getAcesso(getPermiteVisualizarEstoque())) {
            modelo.setColumnSize(new int[]{60, 0, 90, 55, 50, 55}, tabelaMaterial);
        } else {
            modelo.setColumnSize(new int[]{60, 0, 90, 55, 50}, tabelaMaterial);
        }
        // Registers the model on the header, so its mouseClicked override runs on header clicks.
        tabelaMaterial.getTableHeader().addMouseListener(modelo);
        scrollMaterial = new JScrollPane(tabelaMaterial);

        // Hides "Objeto" from the view only. The model keeps the column, so modelo.getValueAt(row,
        // COLUNA_OBJETO_MATERIAL), which uses model indices, still returns the bean.
        tabelaMaterial.removeColumn(tabelaMaterial.getColumn("Objeto"));
        tabelaMaterial.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });
        // Delete asks for confirmation and removes the selected row. Space copies the selected row
        // back into the entry fields so its quantity can be changed and re-added with OK.
        tabelaMaterial.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int resp = Funcoes.mensagem(RequisicaoMaterialKits.this, "Deseja remover o material?", Funcoes.MENSAGEM_PERGUNTA);
                    if (resp == JOptionPane.YES_OPTION) {
                        // The view row is used as a model row. No RowSorter is installed on
                        // tabelaMaterial and ordering is done inside the model
                        // (ordenarColunaSemTrocarSentido), so the two indices match.
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        modelo.removeLine(row);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row < 0) {
                        return;
                    }
                    // The row's bean holds only the VO data. The full MaterialBean is reloaded by
                    // filial and material code to get the description and unit of measure; a
                    // failed load warns and leaves the entry row unchanged.
                    RequisicaoEstoqueMaterialBean material = (RequisicaoEstoqueMaterialBean) modelo.getValueAt(row, COLUNA_OBJETO_MATERIAL);
                    MaterialBean beanMaterial = null;

                    try {
                        beanMaterial = (MaterialBean) new MaterialService().getTodos(
                                String.valueOf(material.getFilial().getCodigo()),
                                String.valueOf(material.getMaterial().getCodigo()), null, null);
                    } catch (Exception e1) {
                        Funcoes.mensagem(RequisicaoMaterialKits.this, "Não foi possível carregar os dados do material.",
                                Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    // Set before the fields are filled, so that the next OK passes through
                    // adicionaMaterial's replace path. For example, re-entering a row for material
                    // 10 with quantity 5 instead of 3 removes the old row and adds the new one,
                    // with no "Material já inserido" warning.
                    isAlterandoMaterial = true;

                    materialAux = beanMaterial;
                    textCodigoMaterial.setText(String.valueOf(beanMaterial.getCodigo()));
                    labelDescMaterial.setText(beanMaterial.getDescricao());
                    labelVlrUnidade.setText(beanMaterial.getUnidadeMedida().getCodigo());
                    // The quantity shown is the row's stored value, not the original typed text,
                    // so a row expanded from a technical sheet shows its multiplied quantity.
                    textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));
                    controlaCampos();
                    if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                        textCodigoMaterial.grabFocus();
                    }
                }
            }
        });

        // A click on the table while a row is being re-entered abandons the re-entry: the entry
        // fields are emptied and the flag is reset. A click in any other state does nothing here.
        tabelaMaterial.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (isAlterandoMaterial) {
                    textCodigoMaterial.setText("");
                    labelDescMaterial.setText("");
                    labelVlrUnidade.setText("");
                    textQuantidade.setText("");
                    isAlterandoMaterial = false;

                    controlaCampos();
                }
            }
        });

        labelData.setText("Data:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        // Only the "Data:" label sits directly in panelCentro at row 0; the date value, user, cell
        // and situation are in panelData, which is added further down with relative placement.
        panelCentro.add(labelData, gridBagConstraints);

        // Button bar: Imprimir at the left, the other buttons at the right, with an empty label
        // between them. Its weightx of 2.0 takes up the spare width and pushes the two groups
        // apart.
        JPanel panelBotaoImprimir = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        panelBotoes.setLayout(new GridBagLayout());
        panelBotoes.add(panelBotaoImprimir);
        GridBagConstraints g = new GridBagConstraints();
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 2.0;
        panelBotoes.add(new JLabel(), g);
        panelBotoes.add(panelBotoesBasicos);

        buttonImprimir.setText("Imprimir");
        panelBotaoImprimir.add(buttonImprimir);

        buttonNovo.setText("Novo");
        panelBotoesBasicos.add(buttonNovo);

        buttonEditar.setText("Editar");
        // Editar is placed only when Acesso grants getModuloEditar. controlaCampos still toggles
        // the button either way, but without the permission it is never shown.
        if (Acesso.getAcesso(getModuloEditar())) {
            panelBotoesBasicos.add(buttonEditar);
        }

        buttonSalvar.setText("Salvar");
        panelBotoesBasicos.add(buttonSalvar);

        buttonCancelar.setText("Cancelar");
        panelBotoesBasicos.add(buttonCancelar);

        buttonFechar.setText("Fechar");
        panelBotoesBasicos.add(buttonFechar);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.panelCentro.add(panelBotoes, gridBagConstraints);

        labelMaterial.setText("Material");
        labelMaterial.setDisplayedMnemonic('M');
        labelMaterial.setLabelFor(textCodigoMaterial);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelMaterial, gridBagConstraints);

        labelNova.setText("Quantidade");
        labelNova.setDisplayedMnemonic('Q');
        labelNova.setLabelFor(textQuantidade);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelNova, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelUnidade, gridBagConstraints);

        // panelData holds a single row: date value at column 1, user label and value at 3 and 4,
        // cell label and combo at 5 and 6, situation label and value at 7 and 8.
        panelData.setPreferredSize(new Dimension(100, 21));
        panelData.setLayout(new GridBagLayout());

        labelUsuario.setText("Usuário:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 15, 0, 0);
        panelData.add(labelUsuario, gridBagConstraints);

        labelCelula.setText("Célula:");
        labelCelula.setDisplayedMnemonic('u');
        labelCelula.setLabelFor(comboCelula);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 15, 0, 0);
        panelData.add(labelCelula, gridBagConstraints);

        labelSituacao.setText("Situação:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 15, 0, 0);
        panelData.add(labelSituacao, gridBagConstraints);

        labelDescData.setBorder(BorderFactory.createTitledBorder(""));
        labelDescData.setMinimumSize(new Dimension(85, 20));
        labelDescData.setPreferredSize(new Dimension(85, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelData.add(labelDescData, gridBagConstraints);

        labelDescUsuario.setBorder(BorderFactory.createTitledBorder(""));
        labelDescUsuario.setMinimumSize(new Dimension(24, 20));
        labelDescUsuario.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelData.add(labelDescUsuario, gridBagConstraints);

        comboCelula.setMinimumSize(new Dimension(24, 20));
        comboCelula.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelData.add(comboCelula, gridBagConstraints);

        labelVlrSituacao.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrSituacao.setMinimumSize(new Dimension(24, 20));
        labelVlrSituacao.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        panelData.add(labelVlrSituacao, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.panelCentro.add(panelData, gridBagConstraints);

        // Fixed 20x20 size, so the search button stays square next to the code field.
        buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(buttonBuscaMaterial, gridBagConstraints);

        buttonOK.setText("OK");
        buttonOK.setMargin(new Insets(1, 1, 1, 1));
        buttonOK.setMaximumSize(new Dimension(40, 20));
        buttonOK.setMinimumSize(new Dimension(40, 20));
        buttonOK.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(buttonOK, gridBagConstraints);

        // The small minimum and preferred width of 12 is outweighed by fill HORIZONTAL and weightx
        // 1.0, so the description takes the remaining width of row 3.
        labelDescMaterial.setBorder(BorderFactory.createTitledBorder(""));
        labelDescMaterial.setMaximumSize(new Dimension(12, 20));
        labelDescMaterial.setMinimumSize(new Dimension(12, 20));
        labelDescMaterial.setPreferredSize(new Dimension(12, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelCentro.add(labelDescMaterial, gridBagConstraints);

        // focusLost on this field looks up whatever code was typed; see focusLost.
        textCodigoMaterial.addFocusListener(this);
        textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
        textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textCodigoMaterial, gridBagConstraints);

        textQuantidade.setMinimumSize(new Dimension(100, 20));
        textQuantidade.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textQuantidade, gridBagConstraints);

        labelVlrUnidade.setMinimumSize(new Dimension(65, 20));
        labelVlrUnidade.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelVlrUnidade, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelCentro.add(scrollMaterial, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        labelObs.setDisplayedMnemonic('b');
        labelObs.setLabelFor(textObs);
        panelCentro.add(labelObs, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        scrollObs.setPreferredSize(new Dimension(100, 60));
        scrollObs.setMinimumSize(new Dimension(100, 60));
        scrollObs.setMaximumSize(new Dimension(100, 60));
        panelCentro.add(scrollObs, gridBagConstraints);
    }

    public static long getModuloAcesso() {
        return Long.parseLong("1200300700");
    }

    /**
     * Passed to Acesso.getAcesso in montaTela to decide whether the Editar button is added to the
     * bar.
     */
    public static long getModuloEditar() {
        return Long.parseLong("1200300703");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Dispatches on the event source. Each button has its own method except OK, whose
        // add-to-table logic is inline below.
        if (e.getSource() == buttonImprimir) {
            imprimir();
        } else if (e.getSource() == buttonFechar) {
            fechar();
        } else if (e.getSource() == buttonNovo) {
            novo();
        } else if (e.getSource() == buttonEditar) {
            editar();
        } else if (e.getSource() == buttonCancelar) {
            cancelar();
        } else if (e.getSource() == buttonSalvar) {
            salvar();
        } else if (e.getSource() == buttonBuscaMaterial) {
            pesquisaMaterial(null);
        } else if (e.getSource() == buttonOK) {
            // Starts empty, so the single-material branch runs unless the user agrees to expand a
            // technical sheet.
            ArrayList<FichaTecnicaBean> listaFichas = new ArrayList<FichaTecnicaBean>();
            if (materialAux == null) {
                Funcoes.mensagem(RequisicaoMaterialKits.this, "Nenhum material foi selecionado.", Funcoes.MENSAGEM_AVISO);
                if (textCodigoMaterial.isEnabled() && textCodigoMaterial.isFocusable()) {
                    ScreenUtil.requisitarFoco(textCodigoMaterial);
                }
                return;
            }
            // Rejects empty text, and text that Funcoes.isNumeric accepts and that parses to 0.
            // Any other text goes on to the Funcoes.limpaDecimal parse further down.
            if (textQuantidade.getText().isEmpty()
                    || (Funcoes.isNumeric(textQuantidade.getText())
                    && Double.parseDouble(textQuantidade.getText()) == 0)) {
                Funcoes.mensagem(RequisicaoMaterialKits.this, "A quantidade não foi informada.", Funcoes.MENSAGEM_AVISO);
                if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                    ScreenUtil.requisitarFoco(textQuantidade);
                }
                return;
            }
            // getFichaTecnica is a nullable Boolean; the null check avoids unboxing null.
            if (materialAux.getFichaTecnica() != null && materialAux.getFichaTecnica()) {
                int resp = Funcoes.mensagem(RequisicaoMaterialKits.this,
                        "O material possui ficha técnica.\nDeseja adicionar os materiais que o compõem?",
                        Funcoes.MENSAGEM_PERGUNTA, true);
                if (resp == JOptionPane.YES_OPTION) {
                    listaFichas = materialAux.getMateriaisComposicao();
                }
            }
            // Expansion: each component becomes its own row, with quantity = typed quantity × the
            // component's quantity. For example, typing 3 for a kit whose sheet lists a component
            // with quantity 2 adds 6 of that component. Each row goes through adicionaMaterial
            // separately, so a component already in the table triggers the duplicate warning while
            // the others are still added.
            if (listaFichas.size() > 0) {
                for (int i = 0; i < listaFichas.size(); i++) {
                    RequisicaoEstoqueMaterialBean material = new RequisicaoEstoqueMaterialBean();
                    FilialVO filial = new FilialVO();
                    // Every row is tied to the default filial, parsed from Variaveis.filialPadrao
                    // as an int; the single-material branch does the same.
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    material.setFilial(filial);
                    material.setMaterial(listaFichas.get(i).getMaterialFilho());
                    material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())) * listaFichas.get(i).getQuantidade());
                    adicionaMaterial(material);
                }
            } else {
                RequisicaoEstoqueMaterialBean material = new RequisicaoEstoqueMaterialBean();
                FilialVO filial = new FilialVO();
                filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                material.setFilial(filial);
                // The row stores the material as a VO (toVO), and adicionaMaterial later reads its
                // code, description and unit of measure from it.
                material.setMaterial((MaterialVO) materialAux.toVO());
                material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())));

                adicionaMaterial(material);
            }

            // The entry row is reset after the add attempt whatever adicionaMaterial returned, and
            // re-entry mode ends here.
            textCodigoMaterial.setText("");
            labelDescMaterial.setText("");
            labelVlrUnidade.setText("");
            textQuantidade.setText("");
            isAlterandoMaterial = false;
            materialAux = null;
            if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                textCodigoMaterial.grabFocus();
            }
        }
    }

    private void imprimir() {
        // Status 1 prints codigoAux straight away. In modes 2 and 3 the user is asked to save
        // first, and salvarSemFechar both saves and supplies the code.
        int resp = -1;

        if (getStatus() != 1) {
            resp = Funcoes.mensagem(RequisicaoMaterialKits.this,
                    "A requisição deve ser salva antes de ser impressa.\nDeseja salvar a requisição?", Funcoes.MENSAGEM_PERGUNTA);
        } else {
            resp = JOptionPane.YES_OPTION;
        }
        // SALVA REQUISIÇÃO
        if (resp == JOptionPane.YES_OPTION) {
            int codigo = -1;
            if (getStatus() != 1) {
                codigo = salvarSemFechar();
            } else {
                codigo = codigoAux;
            }

            // -1 comes back from salvarSemFechar when validation fails or the save throws, and in
            // that case no report is opened.
            if (codigo > -1) {
                // The report panel is shown in a modal 700x600 dialog owned by the Laboratorio
                // main window, so setVisible blocks until the dialog is closed.
                RelatorioRequisicaoMaterial relatorio = new RelatorioRequisicaoMaterial(RelatorioRequisicaoMaterial.TIPO_REQUISICAO);
                relatorio.imprimirPressionado(Integer.valueOf(codigo));
                JDialog aux = new JDialog(Laboratorio.getInstancia(), "Imprimir Requisição de Material", true);
                aux.setSize(700, 600);
                aux.setContentPane(relatorio);
                ScreenUtil.centralizar(aux);
                aux.setVisible(true);
            }
        }
    }

    /**
     * Same validation and persistence as salvar, but it keeps the form contents and sends no
     * message to the responsible user. It then moves to status 1, re-enables Imprimir (which
     * controlaCampos has just disabled for status 1) and records codigoAux. It returns the code
     * read from the bean after the service call, or -1.
     */
    public int salvarSemFechar() {
        RequisicaoEstoqueService service = new RequisicaoEstoqueService();

        if (validaCampos()) {
            RequisicaoEstoqueBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    // The second argument is 0 for a new requisition (status 2) and 1 otherwise.
                    // The service call does not commit by itself; Conexao.arquivaSQL follows it,
                    // and on any exception Conexao.anulaSQL runs before the warning.
                    service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao,
                            getCopiaFiliais());
                    Conexao.arquivaSQL();
                    setStatus(1);
                    controlaCampos();
                    buttonImprimir.setEnabled(true);
                    codigoAux = bean.getCodigo();

                    return bean.getCodigo();
                } catch (Exception e) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar a Requisição de Estoque.", Funcoes.MENSAGEM_AVISO);
                }
            }
        }
        return -1;
    }

    /**
     * Tenta adicionar um material
     */
    private boolean adicionaMaterial(RequisicaoEstoqueMaterialBean material) {
        // Duplicates are matched by material code only. Outside re-entry mode a match returns
        // false without adding. In re-entry mode the first matching row is removed and the loop
        // stops before the new row is added.
        for (int i = 0; i < modelo.getRowCount(); i++) {
            RequisicaoEstoqueMaterialBean aux = (RequisicaoEstoqueMaterialBean) modelo.getValueAt(i, COLUNA_OBJETO_MATERIAL);
            if (aux != null && material != null
                    && aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue()) {
                if (!isAlterandoMaterial) {
                    Funcoes.mensagem(RequisicaoMaterialKits.this, "Material já inserido.", Funcoes.MENSAGEM_AVISO);
                    if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                        textCodigoMaterial.grabFocus();
                    }
                    return false;
                }
                modelo.removeLine(i);
                break;
            }
        }

        SaldoEstoqueBean bean = null;
        try {
            // Current balance of the material in the default filial, shown in the "Estoque"
            // column. A failure is reported through ErrorLogger but does not stop the row from
            // being added.
            bean = (SaldoEstoqueBean) new SaldoEstoqueService().getSaldoAtualEstoqueMaterial(
                    Variaveis.filialPadrao, material.getMaterial().getCodigo().toString());
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(
                    Laboratorio.getInstancia(),
                    "Não foi possível buscar saldo de estoque. " + ex.getMessage(),
                    ex.getStackTrace());
        }
        // A failed or null lookup shows 0 in the "Estoque" column.
        Double estoque = (bean != null ? bean.getSaldo().doubleValue() : 0.0);

        // Six values in column order; the last is the bean itself, which is read back through
        // COLUNA_OBJETO_MATERIAL.
        modelo.addLine(new Object[]{
                    material.getMaterial().getCodigo(),
                    material.getMaterial().getDescricao(),
                    Funcoes.formataDecimal(material.getQuantidade().doubleValue()),
                    material.getMaterial().getUnidadeMedida().getCodigo(),
                    Funcoes.formataDecimal(estoque.doubleValue()),
                    material
                });
        // -1 means no sort column has been chosen, and then rows are sorted by "Material".
        // Otherwise the current sort column is kept and the direction is left unchanged.
        if (modelo.getColunaOrdenacao() != -1) {
            modelo.ordenarColunaSemTrocarSentido(modelo.getColunaOrdenacao());
        } else {
            modelo.ordenarColunaSemTrocarSentido(modelo.findColumn("Material"));
        }
        // Re-applies the enabled state after each add, as every mode change in this form does.
        controlaCampos();
        return true;
    }

    private void pesquisaMaterial(final String codigoMaterial) {
        // Cleared first, so a cancelled search, a failed lookup or an unknown code leaves no
        // material selected and OK will refuse to add.
        materialAux = null;

        Hashtable hash = null;
        if (codigoMaterial == null) {
            // A null code opens the active-material search dialog; a non-null code, as passed by
            // focusLost, is looked up directly.
            hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
        }
        // Goes on when the dialog returned a selection or a code was given. A cancelled dialog
        // (null hash with null code) changes nothing else.
        if (hash != null || (hash == null && codigoMaterial != null)) {
            MaterialBean bean = null;

            try {
                if (hash != null) {
                    bean = (MaterialBean) new MaterialService().getAtivo(
                            Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
                } else {
                    bean = (MaterialBean) new MaterialService().getAtivo(
                            Variaveis.filialPadrao, codigoMaterial, null, null);
                }
                // When no active material matches, VisualizarMateriaisAlternativos is asked with a
                // null bean and the code field, and whatever it returns becomes the selected
                // material.
                if (bean == null) {
                    bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean, textCodigoMaterial);
                }
                materialAux = bean;
            } catch (Exception e1) {
                Funcoes.mensagem(RequisicaoMaterialKits.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            if (bean != null) {
                textCodigoMaterial.setText(String.valueOf(bean.getCodigo()));
                labelDescMaterial.setText(bean.getDescricao());
                labelVlrUnidade.setText(bean.getUnidadeMedida().getCodigo());
            } else {
                // Unknown code: the typed text is selected for easy retyping and the description
                // reads "Não cadastrado", while materialAux stays null.
                textCodigoMaterial.selectAll();
                labelDescMaterial.setText("Não cadastrado");
                labelVlrUnidade.setText("");
            }
        }
    }

    private void salvar() {
        RequisicaoEstoqueService service = new RequisicaoEstoqueService();

        if (validaCampos()) {
            RequisicaoEstoqueBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    // Same service call and commit handling as salvarSemFechar.
                    service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao,
                            getCopiaFiliais());
                    Conexao.arquivaSQL();
                    // The notification runs after Conexao.arquivaSQL, with the flag true only when
                    // an existing requisition was being edited (status 3). A failed notification
                    // does not undo the committed save, so the form is cleared either way.
                    try {
                        service.enviaMensagemResponsavel(bean, getStatus() == 3);
                    } catch (Exception eMensagem) {
                        Funcoes.mensagem(getTopLevelAncestor(), "A requisição foi salva, mas não foi possível enviar a mensagem ao responsável.", Funcoes.MENSAGEM_AVISO);
                    }
                    // After a successful save the form is emptied, unlike salvarSemFechar, which
                    // keeps it for printing.
                    limparCampos();
                    // Runs after enviaMensagemResponsavel, which reads getStatus() == 3. Moving it
                    // earlier would always pass false.
                    setStatus(1);
                    controlaCampos();
                } catch (Exception e) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar a Requisição de Estoque.", Funcoes.MENSAGEM_AVISO);
                }
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Holds no check on the value. Every internal caller follows a status change with
        // controlaCampos so the enabled fields match the new mode.
        this.status = status;
    }

    private String getCopiaFiliais() {
        // Passed as the last argument of gravaAutoCopiaSemCommit in both save paths.
        return null;
    }

    @Override
    public void pressioneiF2() {
        // F2 opens the material search only while the code field has focus.
        if (textCodigoMaterial.hasFocus()) {
            pesquisaMaterial(null);
        }
    }

    private void cancelar() {
        // Only a YES answer discards the form and returns to status 1; any other answer keeps
        // everything as it was.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            status = 1;
            controlaCampos();
        }

    }

    private void controlaCampos() {
        // Modes 2 and 3 enable the entry fields, OK, Salvar, Cancelar, Imprimir and the cell
        // combo. Novo, Fechar and Editar get the opposite state, so the form cannot be closed and
        // no other requisition can be started or loaded while one is open.
        boolean habilitar = status == 2 || status == 3;
        textCodigoMaterial.setEnabled(habilitar);
        textObs.setEnabled(habilitar);
        textQuantidade.setEnabled(habilitar);
        buttonBuscaMaterial.setEnabled(habilitar);
        buttonOK.setEnabled(habilitar);
        buttonSalvar.setEnabled(habilitar);
        buttonCancelar.setEnabled(habilitar);
        buttonNovo.setEnabled(!habilitar);
        buttonFechar.setEnabled(!habilitar);
        buttonEditar.setEnabled(!habilitar);
        buttonImprimir.setEnabled(habilitar);
        comboCelula.setEnabled(habilitar);
    }

    private void limparCampos() {
        // Resets the entry row, the table, the header labels, the cell combo and the
        // per-requisition state. status and codigoAux are left to the caller.
        textCodigoMaterial.clear();
        textObs.setText("");
        textQuantidade.clear();

        modelo.clear();

        labelDescData.setText("");
        labelDescMaterial.setText("");
        labelVlrUnidade.setText("");
        labelDescUsuario.setText("");

        comboCelula.removeAllItems();

        dataAux = null;
        usuarioAux = null;
        materialAux = null;
        isAlterandoMaterial = false;
    }

    private void editar() {
        RequisicaoEstoqueVO reqVO = new RequisicaoEstoqueVO();
        // pesquisaVO shows a search dialog and returns null when nothing is chosen; the full bean
        // is then loaded by the chosen code.
        reqVO = (RequisicaoEstoqueVO) new RequisicaoEstoqueService().pesquisaVO(Laboratorio.getInstancia(),
                reqVO, "Pesquisando Requisições de Estoque", false);

        if (reqVO != null) {
            RequisicaoEstoqueBean reqBean = null;
            try {
                reqBean = (RequisicaoEstoqueBean) new RequisicaoEstoqueService().get(
                        Variaveis.filialPadrao, reqVO.getCodigo().toString());
            } catch (Exception e) {
                // A load failure is logged with the form as owner and leaves the current form
                // untouched.
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RequisicaoMaterial:editar");
                return;
            }
            // The form is cleared and filled only when the bean exists, then moves to mode 3 so a
            // later save updates this requisition.
            if (reqBean != null) {
                limparCampos();
                preencherCampos(reqBean);
                setStatus(3);
                controlaCampos();
            }
        }
    }

    private void preencherCampos(RequisicaoEstoqueBean bean) {
        if (bean != null) {
            // Keeping the loaded code lets getBeanPreenchido send it back, so saving updates the
            // same requisition instead of creating another.
            codigoAux = bean.getCodigo();
            dataAux = bean.getDataHora();
            usuarioAux = bean.getUsuario();

            // Loaded requisitions show date and time, while novo shows only the date.
            labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", bean.getDataHora()));
            labelDescUsuario.setText(bean.getUsuario() == null ? "" : bean.getUsuario().getCodigo());
            labelVlrSituacao.setText(bean.getSituacao() == null ? "" : Tipos.getSituacaoRequisicaoEstoque(bean.getSituacao()));
            textObs.setText(bean.getObservacao());

            // Users allowed to change the cell get the full list with the requisition's own cell
            // selected by code. Otherwise only the requisition's own cell is fetched and added,
            // and a fetch failure leaves the combo empty.
            if (Acesso.getAcesso(getAcessoAlterarCelula())) {
                buscaCelulasEstoqueCombo(comboCelula);
                for (int i = 0; i < comboCelula.getItemCount(); i++) {
                    if (((CelulaEstoqueBean) comboCelula.getItemAt(i)).getCodigo().intValue()
                            == bean.getCelulaEstoque().getCodigo().intValue()) {
                        comboCelula.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                try {
                    comboCelula.addItem(new CelulaEstoqueService().get(
                            bean.getCelulaEstoque().getFilial().getCodigo().toString(),
                            bean.getCelulaEstoque().getCodigo().toString()));
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(
                            Laboratorio.getInstancia(),
                            e.getMessage(),
                            e.getStackTrace());
                }
            }

            // Rows are rebuilt through adicionaMaterial, so each one also gets a fresh stock
            // balance and the list is re-sorted. With isAlterandoMaterial false after
            // limparCampos, a second row with the same material code is rejected by the duplicate
            // check.
            for (int i = 0; i < bean.getMateriais().size(); i++) {
                RequisicaoEstoqueMaterialBean material = bean.getMateriais().get(i);
                if (material != null) {
                    adicionaMaterial(material);
                }
            }
        }
    }

    private void novo() {
        limparCampos();
        // -1 marks the requisition as unsaved, so getBeanPreenchido leaves the bean code unset.
        codigoAux = -1;
        status = 2;
        controlaCampos();

        // Header values for a new requisition: current time and the logged-in user's code.
        dataAux = new Date();
        usuarioAux = new UsuarioVO();
        usuarioAux.setCodigo(Variaveis.login);
        buscaCelulasEstoqueCombo(comboCelula);

        // JComboBox.getSelectedObjects returns an empty array when nothing is selected. That
        // happens when the cell lookup failed or found nothing, and the form then goes back to
        // status 1.
        if (comboCelula.getSelectedObjects().length < 1) {
            Funcoes.mensagem(RequisicaoMaterialKits.this,
                    "Não existe célula de estoque cadastrada.", Funcoes.MENSAGEM_AVISO);
            limparCampos();
            status = 1;
            controlaCampos();
            return;
        }

        labelDescData.setText(Funcoes.formataData("dd/MM/yyyy", dataAux));
        labelDescUsuario.setText(usuarioAux.getCodigo());
        // New requisitions start with situation "A". getBeanPreenchido converts the label text
        // back with Tipos.situacaoRequisicaoEstoque, so the label text is what gets saved.
        labelVlrSituacao.setText(Tipos.getSituacaoRequisicaoEstoque("A"));

        if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
            textCodigoMaterial.grabFocus();
        }
    }

    private void fechar() {
        // Only hides the form; its fields and state stay as they were.
        setVisible(false);
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {
        // Leaving the code field with text looks it up directly. Leaving it empty clears the
        // description, the unit and the selected material.
        if (e.getSource() == textCodigoMaterial) {
            if (!textCodigoMaterial.getText().isEmpty()) {
                pesquisaMaterial(textCodigoMaterial.getText());
            } else {
                labelDescMaterial.setText("");
                labelVlrUnidade.setText("");
                materialAux = null;
            }
        }
    }

    private boolean validaCampos() {
        // The only save rule: at least one row in the table.
        if (modelo.getRowCount() <= 0) {
            Funcoes.mensagem(RequisicaoMaterialKits.this, "Pelo menos um material deve ser adicionado.", Funcoes.MENSAGEM_AVISO);
            if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                textCodigoMaterial.grabFocus();
            }
            return false;
        }
        return true;
    }

    private RequisicaoEstoqueBean getBeanPreenchido() {
        RequisicaoEstoqueBean bean = new RequisicaoEstoqueBean();

        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);

        // A new requisition (codigoAux -1) is sent without a code.
        if (codigoAux != -1) {
            bean.setCodigo(codigoAux);
        }
        bean.setDataHora(dataAux);
        bean.setObservacao(textObs.getText());
        bean.setUsuario(usuarioAux);
        // Requires a selected cell in the combo; novo and preencherCampos are what fill it.
        bean.setCelulaEstoque((CelulaEstoqueVO) ((CelulaEstoqueBean) comboCelula.getSelectedItem()).toVO());
        bean.setSituacao(Tipos.situacaoRequisicaoEstoque(labelVlrSituacao.getText()));
        // Every requisition saved from this form carries the fixed origin "K".
        bean.setOrigem("K");
        ArrayList<RequisicaoEstoqueMaterialBean> materiais = new ArrayList<RequisicaoEstoqueMaterialBean>();
        // Rows are collected in the table's current sorted order, taken from the hidden bean
        // column.
        for (int i = 0; i < modelo.getRowCount(); i++) {
            materiais.add((RequisicaoEstoqueMaterialBean) modelo.getValueAt(i, COLUNA_OBJETO_MATERIAL));
        }
        bean.setMateriais(materiais);

        return bean;
    }

    /**
     * Passed to Acesso.getAcesso in preencherCampos and buscaCelulasEstoqueCombo; it chooses
     * between the full cell list and a single cell.
     */
    public static long getAcessoAlterarCelula() {
        return Long.parseLong("1200300701");
    }

    /**
     * Passed to Acesso.getAcesso in montaTela; it chooses the table model with or without the
     * "Estoque" column.
     */
    public static long getPermiteVisualizarEstoque() {
        return Long.parseLong("1200300702");
    }

    private void buscaCelulasEstoqueCombo(JComboBox combo) {
        if (combo == null) {
            return;
        }
        // The combo is emptied first, so every exit below leaves only the cells found by this
        // call.
        combo.removeAllItems();

        CelulaEstoqueBean celulaPadrao = null;
        try {
            // If the station default cell cannot be read, a warning is shown and the method
            // returns with the combo empty; novo then reports that no cell exists.
            celulaPadrao = new CelulaEstoqueService().getCelulaPadraoEstacao(Variaveis.filialPadrao);
        } catch (Exception e) {
            Funcoes.mensagem(getTopLevelAncestor(),
                    "A célula de estoque padrão da estação não está configurada corretamente.\n A célula de estoque padrão do sistema será utilizada.",
                    Funcoes.MENSAGEM_AVISO);
            return;
        }

        // The combo is filled with every cell only when the user holds the getAcessoAlterarCelula
        // permission. Otherwise only the station default cell is added, when one was found.
        if (Acesso.getAcesso(getAcessoAlterarCelula())) {

            ArrayList<CelulaEstoqueBean> celulas = null;
            try {
                celulas = new CelulaEstoqueService().getTodasCelulasFilial(Variaveis.filialPadrao);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(
                        Laboratorio.getInstancia(),
                        e.getMessage() + ".\nNão foi possível buscar dados das células de estoque.",
                        e.getStackTrace());
            }
            if (celulas != null) {
                int posSelecionada = 0;
                // The local parameter "celulaEstoque" picks a cell by code; when it is blank, the
                // cell flagged as default is picked. If nothing matches, index 0 is selected. For
                // example, with cells 4, 7 and 9 and the parameter "7", index 1 is selected.
                String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null
                        ? "" : ParametrosLocais.getParametro("celulaEstoque");
                for (int i = 0; i < celulas.size(); i++) {
                    CelulaEstoqueBean bean = celulas.get(i);
                    combo.addItem(bean);
                    if (Funcoes.textoVazio(celulaEstoqueEstacao)) {
                        if (bean.getPadrao()) {
                            posSelecionada = i;
                        }
                    } else if (bean.getCodigo().toString().equals(celulaEstoqueEstacao)) {
                        posSelecionada = i;
                    }
                }
                combo.setSelectedIndex(posSelecionada);
            }
        } else if (celulaPadrao != null) {
            // Without the permission the combo holds only the station default cell. When there is
            // none, it stays empty.
            combo.addItem(celulaPadrao);
        }
    }

}
