/*
 * Swing screen for creating, editing, printing and cancelling material requisitions drawn from a
 * stock cell. The int field status drives everything: novo sets 2, editar sets 3, a successful
 * save or a cancel returns to 1, and controlaCampos turns the entry fields and buttons on or off
 * to match. Materials are chosen through the code field or the lookup dialog into materialAux, and
 * the OK button adds them as table rows. Each row keeps its RequisicaoEstoqueMaterialBean at
 * COLUNA_OBJETO, and getBeanPreenchido reads those beans back when saving. Each write through
 * RequisicaoEstoqueService.gravaAutoCopiaSemCommit is followed by Conexao.arquivaSQL, or by
 * Conexao.anulaSQL if an exception is thrown.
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
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Listens to its own buttons, each built with this as the listener, and to focus loss on the
 * material code field; actionPerformed tells them apart by comparing the event source.
 */
public class RequisicaoMaterial extends FrmPadrao implements ActionListener, FocusListener {

    /**
     * Lookup button beside the material code; clicking it calls pesquisaMaterial(null), which
     * opens the active-material search dialog instead of looking up a typed code.
     */
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this , true);
    private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
    private JTable tabelaMaterial;
    private JScrollPane scrollMaterial;
    /**
     * Assigned in montaTela with four or five titled columns depending on the stock-view
     * permission; rows added by adicionaMaterial always carry six values regardless.
     */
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
    private JLabel labelUnidade = new JLabel("Unid.");
    private JLabel labelVlrUnidade = new JLabel();
    private SteppedComboBox comboCelula;
    private JLabel labelObs = new JLabel("Observação:");
    private JPanel panelBotoes;
    private JPanel panelData;
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    /**
     * Leaving this field with text in it triggers pesquisaMaterial through focusLost, so typing a
     * code and tabbing out is enough to fill materialAux.
     */
    private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO);
    private TTextField textQuantidade = new TTextField(10,TTextField.DECIMAL);
    private JTextArea textObs = new JTextArea(new TTextAreaDocument(500));
    private JScrollPane scrollObs = new JScrollPane(textObs);

    // 1 = visualizando, 2 = nova requisição, 3 = editando
    private int status = 1;
    /**
     * Requisition date: set to the current time in novo, taken from the loaded bean in
     * preencherCampos, and copied into the saved bean by getBeanPreenchido.
     */
    private Date dataAux = null;
    /**
     * Requesting user: built from Variaveis.login in novo or loaded from the requisition in
     * preencherCampos; limparCampos resets it to null.
     */
    private UsuarioVO usuarioAux = null;
    /**
     * Material currently shown in the entry fields; the OK button refuses to add a row while it is
     * null, and pesquisaMaterial clears it before every lookup.
     */
    private MaterialBean materialAux = null;
    /**
     * Code of the loaded or just-saved requisition, or -1 when none; getBeanPreenchido sets a code
     * on the bean only when this is not -1, and imprimir prints this code in view mode.
     */
    private int codigoAux = -1;
    /**
     * Set when the Space key loads a table row into the entry fields; while true, adicionaMaterial
     * replaces the row with the same material instead of rejecting it as a duplicate.
     */
    private boolean isAlterandoMaterial = false;
     
    /**
     * Column indices into the row arrays built by adicionaMaterial; COLUNA_SALDO_CELULA (4) has a
     * header only when the user may view stock, but COLUNA_OBJETO stays 5 in every row.
     */
    private int COLUNA_CODIGO_MATERIAL = 0;
    private int COLUNA_MATERIAL = 1;
    private int COLUNA_QTDE_MATERIAL = 2;
    private int COLUNA_UNIDADE = 3;
    private int COLUNA_SALDO_CELULA = 4;
    private int COLUNA_OBJETO = 5;

    /**
     * Builds the layout first, then calls controlaCampos while status is still 1, so the screen
     * opens in view mode with every entry control disabled.
     */
    public RequisicaoMaterial() {

        montaTela();

        controlaCampos();
    }

    /**
     * Creates and places all components on panelCentro with GridBagLayout:
     * date/user/cell/situation strip at the top, entry row (code, lookup, description, quantity,
     * unit, OK) on grid row 3, the table on row 4, observation on rows 5-6 and buttons on row 7.
     * It also wires the table key and mouse handlers and the cell combo listener.
     */
    private void montaTela() {

        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);

        Funcoes.criaBarraDescricao(this, "Requisição de Material", "Requisição de materiais", "estoque/requisicao_material.jpg");
        Funcoes.montaEnter(panelCentro);

        // Formatando a borda do painel central
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        labelVlrUnidade.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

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

        // The stock column ("Estoque") is shown only to users holding the stock-view permission;
        // the same check chooses the column width array below so both arrays match the header
        // count.
        if (Acesso.getAcesso(getModuloVisualizaEstoque())){
            modelo = new ModeloGridTable(
                    new String[]{"Código", "Material", "Quantidade", "Unid.", "Estoque"}) {

                // The grid is read-only; rows change only through the entry fields, the Delete key
                // and the Space key.
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }

                @Override
                public Class getColumnClass(int columnIndex) {
                    return super.getColumnClass(columnIndex);
                }
            };

        } else{
           modelo = new ModeloGridTable(
                    new String[]{"Código", "Material", "Quantidade", "Unid."}) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }

                @Override
                public Class getColumnClass(int columnIndex) {
                    return super.getColumnClass(columnIndex);
                }
            };
        }

        tabelaMaterial = new JTable(modelo);
        if (Acesso.getAcesso(getModuloVisualizaEstoque())){
            modelo.setColumnSize(new int[]{60, 0, 90, 60, 55}, tabelaMaterial);
        } else{
            modelo.setColumnSize(new int[]{60, 0, 90, 60}, tabelaMaterial);
        }
        
        // The model also receives header clicks and keeps a current sort column
        // (getColunaOrdenacao) that adicionaMaterial reuses after inserting a row.
        tabelaMaterial.getTableHeader().addMouseListener(modelo);
        scrollMaterial = new JScrollPane(tabelaMaterial);

        tabelaMaterial.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });

        tabelaMaterial.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Delete asks for confirmation and then removes the selected row from the model;
                // the requisition itself is only changed on save.
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                {
                    int resp = Funcoes.mensagem(RequisicaoMaterial.this,
                            "Deseja remover o material?", Funcoes.MENSAGEM_PERGUNTA);

                    if (resp == JOptionPane.YES_OPTION) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        modelo.removeLine(row);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();

                    if (row >= 0) {
                        RequisicaoEstoqueMaterialBean material = (RequisicaoEstoqueMaterialBean) modelo.getValueAt(row, COLUNA_OBJETO);

                        MaterialBean beanMaterial = null;
                        try {
                            beanMaterial = (MaterialBean) new MaterialService().getTodos(String.valueOf(material.getFilial().getCodigo()),
                                    String.valueOf(material.getMaterial().getCodigo()), null, null);
                        } catch (Exception e1) {
                            Funcoes.mensagem(RequisicaoMaterial.this, "Não foi possível carregar os dados do material.", Funcoes.MENSAGEM_AVISO);
                            return;
                        }

                        // COLOCAR OS VALORES EM TELA PARA VISUALIZAR O MATERIAL
                        isAlterandoMaterial = true;
                        materialAux = beanMaterial;

                        textCodigoMaterial.setText(String.valueOf(beanMaterial.getCodigo()));
                        labelDescMaterial.setText(beanMaterial.getDescricao());
                        labelVlrUnidade.setText(beanMaterial.getUnidadeMedida().getCodigo());
                        textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));

                        controlaCampos();

                        if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                            textCodigoMaterial.grabFocus();
                        }
                    }
                }
            }
        });

        // Evento para remover os dados dos campos e materialAux caso tenha o feito a edição
        // Para adicionar o mesmo componente na tabela mas editado.
        tabelaMaterial.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // A click on the table while a row is loaded abandons that change: the entry
                // fields are blanked and the replace flag is reset so a later OK with the same
                // material counts as a duplicate again.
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

        // Changing the selected cell refreshes the stock column of every row; the index check
        // skips the refresh when nothing is selected, as after the combo has been emptied.
        comboCelula.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (comboCelula.getSelectedIndex() > -1){
                    atualizaSaldoMaterial();
                }
            }
        });

        // labelData
        labelData.setText("Data:");
        // Grid row 0, column 0 holds the "Data:" caption; its value label lives in panelData.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        panelCentro.add(labelData, gridBagConstraints);

        // panelBotoes
        JPanel panelBotaoImprimir = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.setLayout(new GridBagLayout());
        panelBotoes.add(panelBotaoImprimir);
        GridBagConstraints g = new GridBagConstraints();
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 2;
        panelBotoes.add(new JLabel(), g);
        panelBotoes.add(panelBotoesBasicos);

        buttonImprimir.setText("Imprimir");
        panelBotaoImprimir.add(buttonImprimir);

        buttonNovo.setText("Novo");
        panelBotoesBasicos.add(buttonNovo);

        // Without edit permission the Editar button is never added to the panel, though
        // controlaCampos still toggles it.
        if (Acesso.getAcesso(getModuloEditar())) {
            buttonEditar.setText("Editar");
            panelBotoesBasicos.add(buttonEditar);
        }

        buttonSalvar.setText("Salvar");
        panelBotoesBasicos.add(buttonSalvar);

        buttonCancelar.setText("Cancelar");
        panelBotoesBasicos.add(buttonCancelar);

        panelBotoesBasicos.add(buttonExcluir);

        buttonFechar.setText("Fechar");
        panelBotoesBasicos.add(buttonFechar);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Buttons sit on grid row 7 spanning seven columns, below the observation area on row 6.
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        panelCentro.add(panelBotoes, gridBagConstraints);

        // labelMaterial
        labelMaterial.setText("Material");
        labelMaterial.setDisplayedMnemonic('M');
        labelMaterial.setLabelFor(textCodigoMaterial);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelMaterial, gridBagConstraints);

        // labelNova
        labelNova.setText("Quantidade");
        labelNova.setDisplayedMnemonic('Q');
        labelNova.setLabelFor(textQuantidade);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelNova, gridBagConstraints);

        // labelUnidade
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelUnidade, gridBagConstraints);

        // panelData
        panelData.setPreferredSize(new Dimension(100, 21));
        panelData.setLayout(new GridBagLayout());

        // labelUsuario
        labelUsuario.setText("Usuário:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(1, 15, 0, 0);
        panelData.add(labelUsuario, gridBagConstraints);

        // labelCelula
        labelCelula.setText("Célula:");
        labelCelula.setDisplayedMnemonic('u');
        labelCelula.setLabelFor(comboCelula);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(1, 15, 0, 0);
        panelData.add(labelCelula, gridBagConstraints);

        // labelSituacao
        labelSituacao.setText("Situação:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(1, 15, 0, 0);
        panelData.add(labelSituacao, gridBagConstraints);

        // LabelDescData
        labelDescData.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        labelDescData.setMinimumSize(new Dimension(85, 20));
        labelDescData.setPreferredSize(new Dimension(85, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        panelData.add(labelDescData, gridBagConstraints);

        //LabelDescUsuario
        labelDescUsuario.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        labelDescUsuario.setMinimumSize(new Dimension(24, 20));
        labelDescUsuario.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        panelData.add(labelDescUsuario, gridBagConstraints);
        
        // comboCelula
        comboCelula.setMinimumSize(new Dimension(24, 20));
        comboCelula.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        panelData.add(comboCelula, gridBagConstraints);

        // labelVlrSituacao  
        labelVlrSituacao.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        labelVlrSituacao.setMinimumSize(new Dimension(24, 20));
        labelVlrSituacao.setPreferredSize(new Dimension(24, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        panelData.add(labelVlrSituacao, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelCentro.add(panelData, gridBagConstraints);

        // buttonBuscaMaterial
        buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
        buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(buttonBuscaMaterial, gridBagConstraints);

        // buttonOK
        buttonOK.setText("OK");
        buttonOK.setMargin(new java.awt.Insets(1, 1, 1, 1));
        buttonOK.setMaximumSize(new Dimension(40, 20));
        buttonOK.setMinimumSize(new Dimension(40, 20));
        buttonOK.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(buttonOK, gridBagConstraints);

        // labelDescMaterial
        labelDescMaterial.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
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

        // textMaterial      
        textCodigoMaterial.addFocusListener(this);
        textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
        textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textCodigoMaterial, gridBagConstraints);

        // textQuantidade
        textQuantidade.setMinimumSize(new Dimension(100, 20));
        textQuantidade.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(textQuantidade, gridBagConstraints);

        // labelVlrUnidade
        labelVlrUnidade.setMinimumSize(new Dimension(65,20));
        labelVlrUnidade.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCentro.add(labelVlrUnidade, gridBagConstraints);

        // scrollMaterial
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        panelCentro.add(scrollMaterial, gridBagConstraints);

        // labelObs
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
                labelObs.setDisplayedMnemonic('b');
        labelObs.setLabelFor(textObs);
        panelCentro.add(labelObs, gridBagConstraints);

        // scrollObs
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        // Fixed 60-pixel height keeps the observation area from growing with the window.
        scrollObs.setPreferredSize(new Dimension(100, 60));
        scrollObs.setMinimumSize(new Dimension(100, 60));
        scrollObs.setMaximumSize(new Dimension(100, 60));
        panelCentro.add(scrollObs, gridBagConstraints);
    }

    /**
     * Fills the cell combo. The station's default cell is read first; if that fails a warning is
     * shown and the combo is left empty, which novo then treats as "no cell". With the change-cell
     * permission all cells of Variaveis.filialPadrao are listed and one is preselected; otherwise
     * only the default cell is added. Example: cells with codes 3, 7, 9 and local parameter
     * "celulaEstoque" = "7" select index 1.
     */
    private void buscaCelulasEstoqueCombo(javax.swing.JComboBox combo)
    {
        if (combo == null) {
            return;
        }

        combo.removeAllItems();

        // primeiro busca a celula padrao da estação
        CelulaEstoqueBean celulaPadrao = null;

        try {
            celulaPadrao = new CelulaEstoqueService().getCelulaPadraoEstacao(Variaveis.filialPadrao);
        } catch (Exception e) {
            Funcoes.mensagem(getTopLevelAncestor(),
                    "A célula de estoque padrão da estação não está configurada corretamente.\n A célula de estoque padrão do sistema será utilizada.",
                    Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (Acesso.getAcesso(getAcessoAlterarCelula())) {
            ArrayList<CelulaEstoqueBean> celulas = null;
            try {
                celulas = new CelulaEstoqueService().getTodasCelulasFilial(Variaveis.filialPadrao);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        e.getMessage() + ".\n"
                        + "Não foi possível buscar dados das células de estoque.", e.getStackTrace());
            }

            if (celulas != null) {
                int posSelecionada = 0;
                // A missing local parameter is treated as empty, which switches the preselection
                // to the cells' own default flag.
                String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null ? "" : ParametrosLocais.getParametro("celulaEstoque");
                for (int i = 0; i < celulas.size(); i++) {
                    CelulaEstoqueBean bean = celulas.get(i);
                    combo.addItem(bean);

                    // With no station parameter the last cell flagged as default wins; with a
                    // parameter, the cell whose code text equals it wins; with no match index 0
                    // stays selected.
                    if (Funcoes.textoVazio(celulaEstoqueEstacao)) {
                        if (bean.getPadrao().booleanValue()) {
                            posSelecionada = i;
                        }
                    } else {
                        if (bean.getCodigo().toString().equals(celulaEstoqueEstacao)) {
                            posSelecionada = i;
                        }
                    }
                }
                combo.setSelectedIndex(posSelecionada);
            }
        } else {
            combo.addItem(celulaPadrao);
        }
    }

    /**
     * Permission ids checked through Acesso.getAcesso; the change-cell, edit and stock-view ids
     * are the ones consulted by this screen.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1200300600");
    }

    public static long getAcessoAlterarCelula() {
        return Long.parseLong("1200300601");
    }

    public static long getModuloEditar() {
        return Long.parseLong("1200300602");
    }
    
    public static long getModuloVisualizaEstoque() {
        return Long.parseLong("1200300603");
    }

    /**
     * Dispatches every button click by comparing the event source with each button field.
     */
    public void actionPerformed(ActionEvent e) {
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
            salvarSemFechar();
        } else if (e.getSource() == buttonBuscaMaterial) {
            pesquisaMaterial(null);
        } else if (e.getSource() == buttonOK) {
            // verificar se o materal foi inserido
            if (materialAux == null) {
                Funcoes.mensagem(this, "Selecione um material.", Funcoes.MENSAGEM_AVISO);
                if (textCodigoMaterial.isEnabled() && textCodigoMaterial.isFocusable()) {
                    ScreenUtil.requisitarFoco(textCodigoMaterial);
                }
                return;
            }

            // validar a quantidade
            if (textQuantidade.getText().isEmpty() || (Funcoes.isNumeric(textQuantidade.getText()) && Double.parseDouble(textQuantidade.getText()) == 0)) {
                Funcoes.mensagem(this, "Insira a quantidade do material.", Funcoes.MENSAGEM_AVISO);
                if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
                    ScreenUtil.requisitarFoco(textQuantidade);
                }
                return;
            }

            // The row bean takes its filial from Variaveis.filialPadrao (parsed as int), its
            // material from materialAux converted to a VO, and the cleaned quantity.
            RequisicaoEstoqueMaterialBean material = new RequisicaoEstoqueMaterialBean();
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            material.setFilial(filial);
            material.setMaterial((MaterialVO) materialAux.toVO());
            material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())));

            // Entry fields and materialAux are cleared only when the row was added; after a
            // duplicate rejection they stay filled so the user can correct them.
            if (adicionaMaterial(material)) {
                textCodigoMaterial.setText("");
                labelDescMaterial.setText("");
                labelVlrUnidade.setText("");
                textQuantidade.setText("");

                isAlterandoMaterial = false;
                materialAux = null;
            }

            if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                textCodigoMaterial.grabFocus();
            }
        } else if (e.getSource() == buttonExcluir) {
            excluir();
        }
    }

    /**
     * Adds one material row and returns whether it was added. Rows are scanned for the same
     * material code: outside a row change a duplicate is refused with a warning; during a row
     * change the old row is removed and the loop stops. Example: rows for codes 10 and 25,
     * changing 25 removes its row and appends the new one. The stock balance of the selected cell
     * is then fetched, the six-value row added and the table re-sorted.
     */
    private boolean adicionaMaterial(RequisicaoEstoqueMaterialBean material) {

        // verificar se o material não foi pedido anteriormente.
        int i = 0;
        while (i < modelo.getRowCount()) {
            RequisicaoEstoqueMaterialBean aux = (RequisicaoEstoqueMaterialBean) modelo.getValueAt(i, COLUNA_OBJETO);

            if (aux != null && material != null) {
                if (aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue()) {
                    if (!isAlterandoMaterial) {
                        Funcoes.mensagem(this, "Material já inserido.", Funcoes.MENSAGEM_AVISO);

                        if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                            textCodigoMaterial.grabFocus();
                        }
                        return false;
                    } else {
                        // remover o compo para salvar o novo material
                        modelo.removeLine(i);
                    }
                    break;
                }
            }
            i++;
        }

        // Obtendo a quantidade em estoque da célula selecionada.
        SaldoEstoqueCelulaBean saldoCelula = null;
        try{
            // Needs a selected cell in the combo, since its code is part of the balance query.
            saldoCelula = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, material.getMaterial().getCodigo().toString(), ((CelulaEstoqueBean)comboCelula.getSelectedItem()).getCodigo().toString());
         
        } catch(Exception ex){
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar saldo de estoque. " + ex.getMessage(), ex.getStackTrace());
        }
        // When the lookup failed or found nothing the stock column shows 0.0 rather than leaving
        // the row out.
        Double estoque = saldoCelula != null ? saldoCelula.getSaldo().doubleValue() : 0.0;


        // The row array holds code, description, formatted quantity, unit, formatted balance and,
        // last, the bean itself that getBeanPreenchido later saves.
        modelo.addLine(new Object[]{material.getMaterial().getCodigo(),
                    material.getMaterial().getDescricao(),
                    Funcoes.formataDecimal(material.getQuantidade().doubleValue()),
                    material.getMaterial().getUnidadeMedida().getCodigo(),
                    Funcoes.formataDecimal(estoque),
                    material});

        // -1 means the user has not picked a sort column, so rows fall back to ordering by
        // material description.
        if (modelo.getColunaOrdenacao() != -1) {
            modelo.ordenarColunaSemTrocarSentido(modelo.getColunaOrdenacao());
        } else {
            modelo.ordenarColunaSemTrocarSentido(COLUNA_MATERIAL);
        }
        
        controlaCampos();

        return true;
    }

    /**
     * Recomputes the stock column of every row from the currently selected cell, one balance query
     * per row; a failed query is reported and the row shows 0.0.
     */
    private void atualizaSaldoMaterial() {
        if (modelo.getRowCount() > 0 ){
            for (int i = 0; i < modelo.getRowCount(); i++){
                RequisicaoEstoqueMaterialBean mat = ((RequisicaoEstoqueMaterialBean) modelo.getValueAt(i, COLUNA_OBJETO) );

                // Obtendo a quantidade em estoque da célula selecionada.
                SaldoEstoqueCelulaBean saldoCelula = null;
                try{
                    saldoCelula = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, mat.getMaterial().getCodigo().toString(), ((CelulaEstoqueBean)comboCelula.getSelectedItem()).getCodigo().toString());
                } catch(Exception ex){
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar saldo de estoque. " + ex.getMessage(), ex.getStackTrace());
                }

                Double estoque = saldoCelula != null ? saldoCelula.getSaldo().doubleValue() : 0.0;
                
                modelo.setValueAt(Funcoes.formataDecimal(estoque), i, COLUNA_SALDO_CELULA);
            }
        }
    }

    /**
     * In view mode the remembered code is printed directly; otherwise the user is asked to save
     * first, and only answer 0 (yes) continues. salvarSemFechar returns the new code or -1, and
     * only a code above -1 opens the report in a modal 700x600 dialog centred on screen.
     */
    private void imprimir() {
        int resp = -1;
        if (getStatus() != 1) {
            resp = Funcoes.mensagem(this, "A requisição deve ser salva antes de ser impressa.\n"
                    + "Deseja salvar a requisição?", Funcoes.MENSAGEM_PERGUNTA);// 0 = Sim.
        } else {
            resp = 0;
        }

        if (resp == 0) {
            int codigo = -1;
            // Aqui temos que salvar a requisicão e pegar o código dela
            if (getStatus() != 1) {
                codigo = salvarSemFechar();
            } else {
                codigo = codigoAux;
            }

            if (codigo > -1) {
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
     * Looks up a material and shows it in the entry fields. A null code opens the active-material
     * search dialog, and cancelling it does nothing further; a given code is read directly.
     * materialAux ends as the found bean, the alternative-material choice, or null.
     */
    private void pesquisaMaterial(String codigoMaterial) {
        materialAux = null;
        java.util.Hashtable hash = null;
        if (codigoMaterial == null) {
            hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
        }

        // Continues when the dialog returned a selection or when a code was passed in.
        if (hash != null || (hash == null && (codigoMaterial != null))) {
            MaterialBean bean = null;
            try {
                // The session connection flag is switched on for the service calls and always
                // switched off again in the finally block, even on error.
                Conexao.setSessaoConexao(true);
                if (hash != null) {
                    // The dialog's result carries the material code as an Integer under the key
                    // "mat_codigo".
                    bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
                } else {
                    bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, codigoMaterial, null, null);
                }
                
                if (bean == null) {
                    // When the material is not found as active, the alternative-materials screen
                    // is offered and its choice, possibly null, becomes the material.
                    bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean, textCodigoMaterial);
                }
                
                materialAux = bean;
                
            } catch (Exception e) {
                Funcoes.mensagem(this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
                return;
            } finally {
                Conexao.setSessaoConexao(false);
            }

            if (bean != null) {
                textCodigoMaterial.setText(String.valueOf(bean.getCodigo()));
                labelDescMaterial.setText(bean.getDescricao());
                labelVlrUnidade.setText(bean.getUnidadeMedida().getCodigo());
            } else {
                textCodigoMaterial.selectAll();
                labelVlrUnidade.setText("");
                labelDescMaterial.setText("Não cadastrado");
            }
        }
    }

    /**
     * Saves the requisition and returns its code, or -1 when validation fails, the bean cannot be
     * built or the write fails. After a successful save the screen returns to view mode with
     * fields cleared, printing enabled and codigoAux holding the saved code.
     */
    public int salvarSemFechar() {

        RequisicaoEstoqueService service = new RequisicaoEstoqueService();

        if (validaCampos()) {
            RequisicaoEstoqueBean bean = getBeanPreenchido();

            if (bean != null){
                try {
                    // Mode 0 is used for a new requisition (status 2) and 1 for an existing one.
                    // The write is followed by Conexao.arquivaSQL; an exception before it leads to
                    // Conexao.anulaSQL instead.
                    service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
                    Conexao.arquivaSQL();

                    try {
                        // The responsible-person message is sent after the commit, so its failure
                        // only warns; status 3 tells the service that this was a change to an
                        // existing requisition.
                        service.enviaMensagemResponsavel(bean, getStatus() == 3);
                    } catch (Exception eMensagem) {
                        Funcoes.mensagem(getTopLevelAncestor(), "A requisição foi salva, mas não foi possível enviar a mensagem ao responsável.", Funcoes.MENSAGEM_AVISO);
                    }

                    // controlaCampos in status 1 disables Imprimir, so enabling it must come after
                    // that call.
                    setStatus(1);
                    controlaCampos();
                    limparCampos();
                    buttonImprimir.setEnabled(true);
                    // limparCampos has just reset codigoAux to -1, so the saved code is stored
                    // afterwards for imprimir to use in view mode.
                    codigoAux = bean.getCodigo();
                    return bean.getCodigo();

                } catch (Exception e) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar a requisição de estoque.", Funcoes.MENSAGEM_AVISO);
                }
            }
        }
        return -1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns null, which is passed as the copy-filial argument of every gravaAutoCopiaSemCommit
     * call on this screen.
     */
    private String getCopiaFiliais() {
        return null;
    }

    /**
     * Opens the material search dialog only while the code field has focus; elsewhere the call
     * does nothing.
     */
    public void pressioneiF2() {
        if (textCodigoMaterial.hasFocus()) {
            pesquisaMaterial(null);
        }
    }

    /**
     * After confirmation, discards all entered data and returns to view mode.
     */
    private void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            // The fields are cleared before status returns to 1 so controlaCampos disables an
            // already empty form.
            limparCampos();
            status = 1;
            controlaCampos();
        }
    }

    /**
     * Maps status to control states: in 2 (new) and 3 (editing) the entry fields, lookup, OK,
     * Salvar, Cancelar, Imprimir and the cell combo are on while Novo, Fechar and Editar are off;
     * in 1 it is the reverse. Excluir is on only in status 1.
     */
    private void controlaCampos() {
        boolean habilitar = status == 2 || status == 3;
        textCodigoMaterial.setEnabled(habilitar);
        textObs.setEnabled(habilitar);
        textQuantidade.setEnabled(habilitar);
        buttonBuscaMaterial.setEnabled(habilitar);
        buttonOK.setEnabled(habilitar);
        buttonSalvar.setEnabled(habilitar);
        buttonCancelar.setEnabled(habilitar);

        buttonNovo.setEnabled(!habilitar);

        buttonExcluir.setEnabled(status == 1);
        buttonFechar.setEnabled(!habilitar);
        buttonEditar.setEnabled(!habilitar);
        buttonImprimir.setEnabled(habilitar);
        comboCelula.setEnabled(habilitar);
    }

    /**
     * Resets every field, the table, the cell combo and all per-requisition state, including
     * codigoAux back to -1; it leaves status untouched, so callers set it afterwards.
     */
    private void limparCampos() {
        textCodigoMaterial.clear();
        textObs.setText("");
        textQuantidade.clear();
        modelo.clear();

        labelVlrUnidade.setText("");
        labelDescData.setText("");
        labelDescMaterial.setText("");
        labelDescUsuario.setText("");
        labelVlrSituacao.setText("");
        comboCelula.removeAllItems();

        dataAux = null;
        usuarioAux = null;
        materialAux = null;
        codigoAux = -1;
        isAlterandoMaterial = false;
    }

    /**
     * Clears the form, lets the user pick an open requisition, reloads it in full and switches to
     * status 3; cancelling the search or a failed load leaves the form cleared in its current
     * status.
     */
    private void editar() {
        limparCampos();
        
        RequisicaoEstoqueVO reqVO = new RequisicaoEstoqueVO();

        reqVO = (RequisicaoEstoqueVO) new RequisicaoEstoqueService().pesquisaRequisicaoAbertaVO(
                Laboratorio.getInstancia(), reqVO, "Pesquisando Requisições de Estoque", false);

        if (reqVO != null) {

            RequisicaoEstoqueBean reqBean = null;
            try{
                reqBean = (RequisicaoEstoqueBean) new RequisicaoEstoqueService().get(Variaveis.filialPadrao,
                    reqVO.getCodigo().toString());
            } catch (Exception e){
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RequisicaoMaterial:editar");
                return;
            }
            
            if (reqBean != null) {
                preencherCampos(reqBean);
                setStatus(3);
                controlaCampos();
            }
        }
    }

    /**
     * Shows a loaded requisition: keeps its code, date and user for saving, displays date with
     * time, user code, situation text and observation, then the cell and the materials. The cell
     * combo must be filled before the materials because adicionaMaterial reads the selected cell's
     * balance for each row.
     */
    private void preencherCampos(RequisicaoEstoqueBean bean) {
        if (bean != null) {
            codigoAux = bean.getCodigo();
            dataAux = bean.getDataHora();
            usuarioAux = bean.getUsuario();

            labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", bean.getDataHora()));
            labelDescUsuario.setText(bean.getUsuario().getCodigo());
            labelVlrSituacao.setText(Tipos.getSituacaoRequisicaoEstoque(bean.getSituacao()));
            textObs.setText(bean.getObservacao());

            // With the change-cell permission the full list is loaded and the requisition's cell
            // selected by code; if no item matches, the preselection from buscaCelulasEstoqueCombo
            // stays.
            if (Acesso.getAcesso(getAcessoAlterarCelula())) {
                buscaCelulasEstoqueCombo(comboCelula);

                for (int i = 0; i < comboCelula.getItemCount(); i++) {
                    if (((CelulaEstoqueBean) comboCelula.getItemAt(i)).getCodigo().intValue() == bean.getCelulaEstoque().getCodigo().intValue()) {
                        comboCelula.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                // Without that permission only the requisition's own cell is added, read by its
                // filial and code.
                try {
                    comboCelula.addItem(new CelulaEstoqueService().get(bean.getCelulaEstoque().getFilial().getCodigo().toString(), bean.getCelulaEstoque().getCodigo().toString()));
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                }
            }

            // Each non-null material goes through adicionaMaterial, so it gets the duplicate check
            // and a fresh stock balance like a hand-entered row.
            for (int i = 0; i < bean.getMateriais().size(); i++) {
                RequisicaoEstoqueMaterialBean material = bean.getMateriais().get(i);
                if (material != null) {
                    adicionaMaterial(material);
                }
            }
        }
    }

    /**
     * Starts a new requisition in status 2 with the current date (shown without time), the logged
     * user and the situation text for "A", then loads the cells. If no cell ends up selected the
     * form is cleared and returned to view mode.
     */
    private void novo() {
        limparCampos();
        status = 2;
        controlaCampos();
        dataAux = new Date();
        usuarioAux = new UsuarioVO();
        usuarioAux.setCodigo(Variaveis.login);

        labelDescData.setText(Funcoes.formataData("dd/MM/yyyy", dataAux));
        labelDescUsuario.setText(usuarioAux.getCodigo());
        labelVlrSituacao.setText(Tipos.getSituacaoRequisicaoEstoque("A"));

        buscaCelulasEstoqueCombo(comboCelula);

        // getSelectedObjects returns an empty array when the combo has no selection, as when
        // buscaCelulasEstoqueCombo failed or found no cells.
        if (comboCelula.getSelectedObjects().length < 1) {
            // não foram encontrados células de estoque cadastradas, sendo assim não será possível requisitar materiais
            Funcoes.mensagem(this,
                    "Não existe célula de estoque cadastrada.",
                    Funcoes.MENSAGEM_AVISO);
            limparCampos();
            status = 1;
            controlaCampos();
            return;
        }

        if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
            textCodigoMaterial.grabFocus();
        }
    }

    /**
     * Only hides the panel; no state is cleared.
     */
    private void fechar() {
        setVisible(false);
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Leaving the code field with text looks it up; an empty field is left alone so materialAux
     * keeps its value.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == textCodigoMaterial) {
            if (!textCodigoMaterial.getText().isEmpty()) {
                pesquisaMaterial(textCodigoMaterial.getText());
            }
        }
    }

    /**
     * The only save-time check is that the table has at least one row; quantities were already
     * checked when each row was added.
     */
    private boolean validaCampos() {
        if (modelo.getRowCount() <= 0) {
            Funcoes.mensagem(this, "Pelo menos um material deve ser adicionado.", Funcoes.MENSAGEM_AVISO);
            if (textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled()) {
                textCodigoMaterial.grabFocus();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the bean to save from the screen: filial from Variaveis.filialPadrao, code only when
     * one is remembered (new requisitions have none), date, observation, user, selected cell,
     * origin "R" and the row beans in current table order.
     */
    private RequisicaoEstoqueBean getBeanPreenchido() {
        RequisicaoEstoqueBean bean = new RequisicaoEstoqueBean();

        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);

        if (codigoAux != -1) {
            bean.setCodigo(codigoAux);
        }

        bean.setDataHora(dataAux);
        bean.setObservacao(textObs.getText());
        bean.setUsuario(usuarioAux);
        bean.setCelulaEstoque((CelulaEstoqueVO) ((CelulaEstoqueBean) comboCelula.getSelectedItem()).toVO());
        // The situation code is recovered from the label text, so the label must hold text
        // produced by Tipos.getSituacaoRequisicaoEstoque.
        bean.setSituacao(Tipos.situacaoRequisicaoEstoque(labelVlrSituacao.getText()));
        bean.setOrigem("R");

        ArrayList<RequisicaoEstoqueMaterialBean> materiais = new ArrayList<RequisicaoEstoqueMaterialBean>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            materiais.add((RequisicaoEstoqueMaterialBean) modelo.getValueAt(i, COLUNA_OBJETO));
        }

        bean.setMateriais(materiais);

        return bean;
    }

    /**
     * Cancels an open requisition rather than deleting it: after the user picks one it is loaded
     * and shown, and on confirmation saved in mode 1 with situation "C", the cancelling user and
     * the current time. The form is cleared afterwards whether or not the user confirmed; only
     * load failures return early.
     */
    private void excluir() {
        RequisicaoEstoqueService service = new RequisicaoEstoqueService();

        RequisicaoEstoqueVO requisicaoVO = (RequisicaoEstoqueVO) service.pesquisaRequisicaoAbertaVO(
                Laboratorio.getInstancia(),
                new RequisicaoEstoqueVO(), "Pesquisando requisições de material abertas",
                false);

        if (requisicaoVO == null) {
            return;
        }

        RequisicaoEstoqueBean requisicaoBean = null;

        try {
            // The requisition is read using the filial stored in the chosen record, not
            // Variaveis.filialPadrao.
            requisicaoBean =
                    (RequisicaoEstoqueBean) service.get(requisicaoVO.getFilial().getCodigo().toString(),
                    requisicaoVO.getCodigo().toString());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(RequisicaoMaterial.this, "Não foi possível carregar os dados da requisição de material.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        if (requisicaoBean != null) {
            preencherCampos(requisicaoBean);

            if (Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                try {
                    // The cancelling user is built from the logged login and the station's filial.
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setFilial(filial);
                    usuario.setCodigo(Variaveis.login);

                    requisicaoBean.setSituacao("C");
                    requisicaoBean.setUsuarioCancelamento(usuario);
                    requisicaoBean.setDataHoraCancelamento(new Date());

                    service.gravaAutoCopiaSemCommit(requisicaoBean, 1,
                            Variaveis.filialPadrao, getCopiaFiliais());
                    Conexao.arquivaSQL();
                } catch (Exception e) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                            "Não foi possível excluir requisição de material.\n" + e.getMessage(),
                            e.getStackTrace());
                }
            }
        } else {
            Funcoes.mensagem(this, "Os dados da requisição de material não foram carregados.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        limparCampos();
    }
}
