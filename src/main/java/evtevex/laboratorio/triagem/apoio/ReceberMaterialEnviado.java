/*
 * Screen for receiving materials back that were sent out, reading them by label and sending each
 * one either back to a stock cell or out of stock. A label typed in textEtiqueta is split into
 * fixed-width branch, cell and code parts and looked up; the bean found is shown and, after OK,
 * added to tableMaterial with the bean kept in a hidden "Objeto" column. salvar stamps and stores
 * every row's bean, groups discarded items into one manual stock entry and reusable items into one
 * transfer per origin cell, then calls Conexao.arquivaSQL, or Conexao.anulaSQL when any step
 * throws. The fields materialIdentificado and isEditando tie the label field, the OK button and
 * row editing together, and controlaCampos reads them with the form status to enable controls.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.EstoqueManualService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.service.triagem.MaterialIdentificadoService;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Uses painelBotoes, painelCentral, botaoCancelar and getStatus/setStatus from FrmCadPadrao. Both
 * buttons are built with this form passed to ComponenteFactory, and actionPerformed tells them
 * apart by event source.
 */
public class ReceberMaterialEnviado extends FrmCadPadrao implements ActionListener {
    JPanel panelInformacoes = new JPanel(new GridBagLayout());
    JPanel panelMateriais = new JPanel(new BorderLayout());
    JPanel panelDestino = new JPanel(new GridBagLayout());
    JPanel panelAdicionar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JLabel labelDataEnvio = new JLabel("Data Envio:");
    JLabel labelVlrDataEnvio = new JLabel();
    JLabel labelMaterial = new JLabel("Material:");
    JLabel labelVlrMaterial = new JLabel();
    JLabel labelCelula = new JLabel("Célula:");
    JLabel labelVlrCelula = new JLabel();
    JLabel labelDescCelula = new JLabel();
    JLabel labelCelulaDestino = new JLabel("Célula Destino:");
    JLabel labelDescCelulaDestino = new JLabel();
    JLabel labelEtiqueta = new JLabel("Etiqueta:");
    // A coluna "Objeto" guarda o bean da linha e fica sempre oculta na tabela
    ModeloGridTable modeloMaterial = new ModeloGridTable(new String[] {"Etiqueta","Material","Ação","Objeto"}) {
        // Runs on header clicks, which reach it through the listener added in the constructor. The
        // Objeto column is removed from the view again after the base handling. JTable.getColumn
        // throws IllegalArgumentException when the column is already absent, and that case is
        // ignored.
        public void mouseClicked(final MouseEvent e) {
            super.mouseClicked(e);
            try {
                tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
            } catch (IllegalArgumentException ex) {
            }
        }
        // A structure change lets the table rebuild its view columns from the model, which would
        // show Objeto again, so it is removed once more. tableMaterial is still null while this
        // model is being built and passed to the JTable constructor, which is why the null check
        // is needed.
        public void fireTableStructureChanged() {
            super.fireTableStructureChanged();
            try {
                if (tableMaterial != null) {
                    tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
                }
            } catch (IllegalArgumentException ex) {
            }
        }
    };
    JTable tableMaterial = new JTable(modeloMaterial);
    JScrollPane scrollMaterial = new JScrollPane(tableMaterial);
    JCheckBox checkReutilizavel = new JCheckBox();
    TTextField textCelulaDestino = new TTextField(5, TTextField.INTEIRO);
    TTextField textEtiqueta = new TTextField(14, TTextField.INTEIRO);
    JButton buttonBuscaCelulaDestino = ComponenteFactory.novoJButton(this, true);
    JButton buttonOk = ComponenteFactory.novoJButton("OK", this);
    /**
     * The bean now shown in the information panel. buscarDadosEtiqueta or
     * editarEtiquetaSelecionada sets it, and OK or limparCampos clears it. While it is non-null,
     * controlaCampos enables OK and the reuse box.
     */
    MaterialIdentificadoBean materialIdentificado = null;
    /**
     * True when the shown bean was loaded from an existing row. OK then rewrites that row's action
     * instead of adding a row, and the label field stays disabled.
     */
    boolean isEditando = false;

    public ReceberMaterialEnviado() {
        Funcoes.criaBarraDescricao(this, "Receber material enviado", "Recebe materiais previamente enviados para laboratório apoiado", "triagem/receber_material_apoio.jpg");
        ScreenUtil.setBorda(new Component[]{labelVlrDataEnvio, labelVlrMaterial, labelVlrCelula, labelDescCelula, labelDescCelulaDestino}, new TitledBorder(""));

        // Only the new, save and cancel flow is offered on this screen.
        painelBotoes.remove(botaoEditar);
        painelBotoes.remove(botaoExcluir);

        buttonOk.setMnemonic('O');
        modeloMaterial.setColumnSize(new int[]{120,0,90,0}, tableMaterial);
        // Removing the column from the view leaves it in the model, so findColumn("Objeto") and
        // getValueAt still reach the bean for every row.
        tableMaterial.removeColumn(tableMaterial.getColumn("Objeto"));
        tableMaterial.getTableHeader().addMouseListener(modeloMaterial);

        painelCentral.setLayout(new GridBagLayout());
        panelInformacoes.setBorder(BorderFactory.createTitledBorder("Informações"));
        panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
        panelDestino.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Destino"), BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelInformacoes.add(labelDataEnvio, gridBagConstraints);

        labelVlrDataEnvio.setMinimumSize(new Dimension(90, 20));
        labelVlrDataEnvio.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelInformacoes.add(labelVlrDataEnvio, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelMaterial, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        
        labelVlrMaterial.setMinimumSize(new Dimension(20, 20));
        labelVlrMaterial.setPreferredSize(new Dimension(20, 20));
        panelInformacoes.add(labelVlrMaterial, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelInformacoes.add(labelCelula, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        labelVlrCelula.setHorizontalAlignment(SwingConstants.RIGHT);
        labelVlrCelula.setMinimumSize(new Dimension(20, 20));
        labelVlrCelula.setPreferredSize(new Dimension(20, 20));
        panelInformacoes.add(labelVlrCelula, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        labelDescCelula.setMinimumSize(new Dimension(20, 20));
        labelDescCelula.setPreferredSize(new Dimension(20, 20));
        panelInformacoes.add(labelDescCelula, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // Rows of painelCentral: information at gridy 1, the reuse box and OK at 2, the table at 3
        // and the destination at 4. Only the table panel has weighty, so it takes all the extra
        // height.
        painelCentral.add(panelInformacoes, gridBagConstraints);

        panelMateriais.add(scrollMaterial);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        painelCentral.add(panelMateriais, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.anchor = GridBagConstraints.WEST;

        labelCelulaDestino.setDisplayedMnemonic('D');
        labelCelulaDestino.setLabelFor(textCelulaDestino);
        panelDestino.add(labelCelulaDestino, gridBagConstraints);

        textCelulaDestino.setMinimumSize(new Dimension(80, 20));
        textCelulaDestino.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelDestino.add(textCelulaDestino, gridBagConstraints);

        buttonBuscaCelulaDestino.setMinimumSize(new Dimension(20, 20));
        buttonBuscaCelulaDestino.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelDestino.add(buttonBuscaCelulaDestino, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        labelDescCelulaDestino.setMinimumSize(new Dimension(20, 20));
        labelDescCelulaDestino.setPreferredSize(new Dimension(20, 20));
        panelDestino.add(labelDescCelulaDestino, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        painelCentral.add(panelDestino, gridBagConstraints);
        
        labelEtiqueta.setDisplayedMnemonic('E');
        labelEtiqueta.setLabelFor(textEtiqueta);
        labelEtiqueta.setText(" Etiqueta:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        painelCentral.add(labelEtiqueta, gridBagConstraints);

        textEtiqueta.setMinimumSize(new Dimension(120, 20));
        textEtiqueta.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        painelCentral.add(textEtiqueta, gridBagConstraints);
        
        checkReutilizavel.setText("Reutilizar");
        checkReutilizavel.setMnemonic('R');
        panelAdicionar.add(checkReutilizavel);

        buttonOk.setMinimumSize(new Dimension(40, 20));
        buttonOk.setPreferredSize(new Dimension(40, 20));
        buttonOk.setText("OK");
        panelAdicionar.add(buttonOk);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        painelCentral.add(panelAdicionar, gridBagConstraints);

        // Leaving the label field triggers the lookup. The destination field reacts to leaving it
        // and to F2, and the table reacts to Delete and Space.
        textEtiqueta.addFocusListener(new AdaptadorFoco());
        textCelulaDestino.addFocusListener(new AdaptadorFoco());
        textCelulaDestino.addKeyListener(new AdaptadorTecla());
        tableMaterial.addKeyListener(new AdaptadorTecla());

        // Sets the first enabled state from the base status with no bean loaded and no edit in
        // progress.
        controlaCampos();
    }

    /**
     * A double click loads the selected row back for editing.
     */
    class AdaptadorMouse extends MouseAdapter {
        public void mouseClicked(final MouseEvent e) {
            if (e.getClickCount() == 2) {
                editarEtiquetaSelecionada();
            }
        }
    }

    /**
     * F2 in the destination field opens the cell search dialog. In the table, Delete removes the
     * selected row after confirmation and Space loads it for editing.
     */
    class AdaptadorTecla extends KeyAdapter {
        public void keyPressed(final KeyEvent e) {
            if (e.getSource() == textCelulaDestino) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buscaCelulaDestino();
                }
            } else if (e.getSource() == tableMaterial) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removerEtiquetaSelecionada();
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    editarEtiquetaSelecionada();
                }
            }
        }
    }

    class AdaptadorFoco implements FocusListener {
        public void focusGained(final FocusEvent e) {
        }
        public void focusLost(final FocusEvent e) {
            // Temporary focus loss, such as switching windows, is ignored. Moving to the cancel
            // button is also ignored, so cancelling does not first run a lookup and show warnings
            // for a half-typed label. An empty field makes buscarDadosEtiqueta do nothing.
            if (e.getSource()==textEtiqueta && !e.isTemporary() && e.getOppositeComponent()!=botaoCancelar) {
                buscarDadosEtiqueta(textEtiqueta.getText());
                // Runs after the lookup so that OK and the reuse box follow the new value of
                // materialIdentificado.
                controlaCampos();
                if (materialIdentificado!=null) {
                    ScreenUtil.requisitarFoco(checkReutilizavel);
                }
            } else if (e.getSource() == textCelulaDestino &&
                    !Funcoes.textoVazio(textCelulaDestino.getText())) {
                // The destination is looked up only when text is present, so clearing the field
                // gives no message.
                buscaCelulaDestino(textCelulaDestino.getText());
            }
        }
    }

    /**
     * The row is removed only when the confirmation dialog returns YES_OPTION.
     */
    private void removerEtiquetaSelecionada() {
        // getSelectedRow returns -1 when nothing is selected, and then no dialog is shown.
        int row = tableMaterial.getSelectedRow();

        if (row > -1) {
            int resp = Funcoes.mensagem(this, "Deseja remover a etiqueta?", Funcoes.MENSAGEM_PERGUNTA);

            if (resp == JOptionPane.YES_OPTION) {
                modeloMaterial.removeLine(row);
            }
        }
    }

    private void editarEtiquetaSelecionada() {
        int row = tableMaterial.getSelectedRow();

        if (row > -1) {
            // Setting edit mode here makes the next OK match this row by bean identity instead of
            // appending a row.
            isEditando = true;
            materialIdentificado = (MaterialIdentificadoBean) modeloMaterial.getValueAt(row, modeloMaterial.findColumn("Objeto"));
            String auxReutilizar = (String) modeloMaterial.getValueAt(row, modeloMaterial.findColumn("Ação"));
            Boolean reutilizavel = false;

            // Only the text "Reutilizar", in any case, ticks the box; null, empty or "Inutilizar"
            // leave it unticked.
            if (auxReutilizar != null &&
                    !Funcoes.textoVazio(auxReutilizar) &&
                    auxReutilizar.equalsIgnoreCase("Reutilizar")) {
                reutilizavel = true;
            }

            // toString gives the same text that was stored in the Etiqueta column when the row was
            // added.
            textEtiqueta.setText(materialIdentificado.toString());
            labelVlrDataEnvio.setText(Funcoes.formataData("dd/MM/yyyy", materialIdentificado.getDataEnvio()));
            labelVlrMaterial.setText(materialIdentificado.getMaterial().getDescricao());
            labelVlrCelula.setText(materialIdentificado.getCelula().getCodigo().toString());
            labelDescCelula.setText(materialIdentificado.getCelula().getDescricao());
            checkReutilizavel.setSelected(reutilizavel);
            controlaCampos();
            ScreenUtil.requisitarFoco(checkReutilizavel);
        }
    }

    /**
     * Looks up a typed cell code. If the service throws, the error is shown and celula stays null,
     * so the not-registered branch also runs: the text is selected, "Não cadastrado" is shown and
     * focus returns to the field.
     */
    private void buscaCelulaDestino(String codigo) {
        CelulaEstoqueVO celula = null;
        
        try {
            celula = (CelulaEstoqueVO) new CelulaEstoqueService().getVO(codigo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar célula de destino. - " + e.getMessage(), e.getStackTrace());
        }

        if (celula == null) {
            textCelulaDestino.selectAll();
            labelDescCelulaDestino.setText("Não cadastrado");
            ScreenUtil.requisitarFoco(textCelulaDestino);
        } else {
            // The field is rewritten from the code returned by the service, so it holds the stored
            // code rather than the raw input.
            textCelulaDestino.setText(celula.getCodigo().toString());
            labelDescCelulaDestino.setText(celula.getDescricao());
        }
    }

    private void buscaCelulaDestino() {
        // Opens the search dialog over the Laboratorio main window, using the access right of the
        // CelulaEstoque module. A null result, such as a cancelled search, leaves both fields
        // unchanged.
        CelulaEstoqueVO celula = (CelulaEstoqueVO) new CelulaEstoqueService().pesquisaVO(Laboratorio.getInstancia(), new CelulaEstoqueVO(), "Pesquisando célula de estoque", Acesso.getAcesso(CelulaEstoque.getModuloAcesso()));

        if (celula != null) {
            textCelulaDestino.setText(celula.getCodigo().toString());
            labelDescCelulaDestino.setText(celula.getDescricao());
        }

        ScreenUtil.requisitarFoco(textCelulaDestino);
    }

    public void actionPerformed(final ActionEvent e) {
        Object o = e.getSource();

        if (o == buttonOk) {
            // This call must come before materialIdentificado is cleared, because the bean is
            // passed in and, in edit mode, matched by identity. The table and the destination cell
            // are kept, and only the information area is reset.
            adicionarDadosEtiqueta(materialIdentificado);
            materialIdentificado = null;
            textEtiqueta.clear();
            labelVlrDataEnvio.setText("");
            labelVlrCelula.setText("");
            labelVlrMaterial.setText("");
            labelDescCelula.setText("");
            checkReutilizavel.setSelected(false);
            isEditando=false;
            controlaCampos();
            ScreenUtil.requisitarFoco(textEtiqueta);
        } else if (o == buttonBuscaCelulaDestino) {
            buscaCelulaDestino();
        }
    }

    private void adicionarDadosEtiqueta(MaterialIdentificadoBean etiqueta) {
        // In edit mode the row is found by reference (==), not by code. This works because
        // editarEtiquetaSelecionada took this very bean from that row. If no row matches, nothing
        // changes.
        if (isEditando) {
            for (int i=0; i<modeloMaterial.getRowCount(); i++) {
                MaterialIdentificadoBean aux = (MaterialIdentificadoBean) modeloMaterial.getValueAt(i,
                        modeloMaterial.findColumn("Objeto"));

                if (aux == etiqueta) {
                    modeloMaterial.setValueAt(checkReutilizavel.isSelected() ?
                        "Reutilizar" : "Inutilizar", i, modeloMaterial.findColumn("Ação"));
                    return;
                }
            }
        } else {
            // The new row holds the label text, the material description, the action word chosen
            // by the box, and the bean itself in the hidden column.
            if (!isEtiquetaAdicionada(etiqueta)) {
                modeloMaterial.addLine(new Object[] {etiqueta.toString(),
                        etiqueta.getMaterial().getDescricao(),
                        checkReutilizavel.isSelected() ? "Reutilizar" : "Inutilizar",
                        etiqueta});
            }
        }
    }

    private boolean isEtiquetaAdicionada(MaterialIdentificadoBean etiqueta) {
        if (etiqueta != null) {
            for (int i=0; i<modeloMaterial.getRowCount(); i++) {
                MaterialIdentificadoBean etiqAux = (MaterialIdentificadoBean) modeloMaterial.getValueAt(i,
                        modeloMaterial.findColumn("Objeto"));

                // Two labels count as the same when the branch, cell and label codes all match as
                // ints. Example: a row with branch 1, cell 5, code 42 blocks a second scan of
                // 1/5/42 with a warning, and no row is added.
                if (etiqueta.getFilial().getCodigo().intValue() == etiqAux.getFilial().getCodigo().intValue() &&
                        etiqueta.getCelula().getCodigo().intValue() == etiqAux.getCelula().getCodigo().intValue() &&
                        etiqueta.getCodigo().intValue() == etiqAux.getCodigo().intValue()) {
                    Funcoes.mensagem(this, "A etiqueta já foi adicionada.", Funcoes.MENSAGEM_AVISO);
                    return true;
                }
            }
        } else {
            // A null label is never treated as a duplicate.
            return false;
        }

        return false;
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0300400500");
    }

    public static long getModuloAcessoCelulaEstoque() {
        // controlaCampos checks this access code to decide whether the user may change the
        // destination cell.
        return Long.parseLong("0300400501");
    }

    /**
     * Clears the form and fills the destination with the station's default cell for the current
     * branch. setStatus(2) makes controlaCampos enable the inputs, because only status 1 disables
     * them. The status must be set before controlaCampos runs.
     */
    public void novo() {
        limparCampos();
        pegaCelulaPadraoEstacao();
        setStatus(2);
        controlaCampos();
        textEtiqueta.grabFocus();
    }

    /**
     * When there is no default cell, the field is cleared and "Não cadastrado" is shown. When the
     * service throws, the message is shown and the fields stay as limparCampos left them.
     */
    private void pegaCelulaPadraoEstacao() {
        try {
            CelulaEstoqueBean celula = new CelulaEstoqueService().getCelulaPadraoEstacao(Variaveis.filialPadrao);
            if (celula != null) {
                textCelulaDestino.setText(celula.getCodigo().toString());
                labelDescCelulaDestino.setText(celula.getDescricao());
            } else {
                textCelulaDestino.clear();
                labelDescCelulaDestino.setText("Não cadastrado");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    private FilialVO getFilial() {
        FilialVO filial = new FilialVO();
        // Builds a new VO on each call. Integer.parseInt throws NumberFormatException if
        // filialPadrao is not numeric, and inside salvar that leads to anulaSQL.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

        return filial;
    }

    private UsuarioVO getUsuario() {
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(Variaveis.login);

        return usuario;
    }

    /**
     * Builds one manual stock entry for all discarded items. DadosMateriais groups them by
     * material code and cell code, and each group becomes one line with operation type "N".
     * Example: three labels of material 10 from cell 2 and one from cell 3 give two lines, with
     * quantities 3.0 and 1.0.
     */
    private EstoqueManualBean getEstoqueManual(ArrayList<MaterialIdentificadoBean> listaMateriais) {
        EstoqueManualBean bean = new EstoqueManualBean();
        bean.setFilial(getFilial());
        bean.setDataHora(new Date());
        bean.setObservacao("Materiais inutilizados pelo RECEBIMENTO DE MATERIAIS ENVIADOS.");
        bean.setUsuario(getUsuario());

        DadosMateriais array = new DadosMateriais();

        for (int i=0; i<listaMateriais.size(); i++) {
            MaterialIdentificadoBean aux = listaMateriais.get(i);
            // DadosMateriais.adicionar adds exactly one per call whatever qtde is, so each label
            // counts as one unit.
            array.adicionar(aux.getMaterial(), aux.getCelula(), (Integer) 1);
        }

        ArrayList<EstoqueManualMaterialBean> lista = new ArrayList<EstoqueManualMaterialBean>();

        for (int i=0; i<array.size(); i++) {
            EstoqueManualMaterialBean mat = new EstoqueManualMaterialBean();
            mat.setFilial(getFilial());
            mat.setCelula(array.getCelula(i));
            // Each line points to the header through the VO that bean.toVO returns.
            mat.setEstoqueManual((EstoqueManualVO) bean.toVO());
            mat.setMaterial(array.getMaterial(i));
            mat.setQuantidade(array.getQtde(i));
            mat.setTipoOperacao("N");
            lista.add(mat);
        }

        bean.setMateriais(lista);

        return bean;
    }

    private CelulaEstoqueVO getCelulaDestino() {
        CelulaEstoqueVO celula = new CelulaEstoqueVO();
        celula.setFilial(getFilial());
        // Parses the field text. validaCampos has already checked that it is non-empty and names a
        // cell of the current branch.
        celula.setCodigo(Integer.parseInt(textCelulaDestino.getText()));

        return celula;
    }

    /**
     * Makes one transfer per origin cell, all going to the destination cell in the field. Example:
     * labels (material 10, cell 2) twice, (11, cell 2) and (10, cell 3) give two transfers: cell 2
     * with 10 × 2.0 and 11 × 1.0, and cell 3 with 10 × 1.0.
     */
    private ArrayList<TransfEstoqueBean> getListaTransfEstoque(ArrayList<MaterialIdentificadoBean> listaMateriais) {
        DadosTransferencia array = new DadosTransferencia();

        for (int i=0; i<listaMateriais.size(); i++) {
            MaterialIdentificadoBean aux = listaMateriais.get(i);
            array.adicionar(aux.getMaterial(), aux.getCelula(), (Integer) 1);
        }

        ArrayList<TransfEstoqueBean> listaTransf = new ArrayList<TransfEstoqueBean>();

        for (int i=0; i<array.size(); i++) {
            CelulaEstoqueVO auxCelula = array.getCelula(i);
            // auxDados is at the same index as auxCelula, because DadosTransferencia keeps its two
            // lists in step.
            DadosCelula auxDados = array.getDadosCelula(i);
            TransfEstoqueBean transf = new TransfEstoqueBean();
            transf.setFilial(getFilial());
            transf.setCelulaOrigem(auxCelula);
            transf.setCelulaDestino(getCelulaDestino());
            transf.setDataHora(new Date());
            transf.setOrigem("R");
            transf.setUsuario(getUsuario());

            ArrayList<TransfEstoqueMaterialBean> listaMatTransf = new ArrayList<TransfEstoqueMaterialBean>();

            for (int j=0; j<auxDados.size(); j++) {
                TransfEstoqueMaterialBean auxMat = new TransfEstoqueMaterialBean();
                auxMat.setFilial(getFilial());
                auxMat.setMaterial(auxDados.getMaterial(j));
                auxMat.setQuantidade(auxDados.getQtde(j));
                listaMatTransf.add(auxMat);
            }

            transf.setMateriais(listaMatTransf);
            listaTransf.add(transf);
        }

        return listaTransf;
    }

    public void salvar() {
        // Nothing is written unless validaCampos passes. This covers at least one row and an
        // existing destination cell.
        if (validaCampos()) {
            try {
                ArrayList<MaterialIdentificadoBean> listaMat = getBeanPreenchido();
                ArrayList<MaterialIdentificadoBean> listaInutilizados = new ArrayList<MaterialIdentificadoBean>();
                ArrayList<MaterialIdentificadoBean> listaReutilizaveis = new ArrayList<MaterialIdentificadoBean>();
                MaterialIdentificadoService serviceMatIdent = new MaterialIdentificadoService();

                for (int i=0; i<listaMat.size(); i++) {
                    // getBeanPreenchido has already set the inutilizado flag from each row's
                    // action text.
                    if (listaMat.get(i).getInutilizado()) {
                        listaInutilizados.add(listaMat.get(i));
                    } else {
                        listaReutilizaveis.add(listaMat.get(i));
                    }

                    listaMat.get(i).setDataRetorno(new Date());
                    listaMat.get(i).setUsuarioRetorno(getUsuario());
                    // Each bean gets its return date and user before it is stored.
                    // buscarDadosEtiqueta later uses that return date to reject the label as
                    // already received.
                    serviceMatIdent.gravaAutoCopiaSemCommit(listaMat.get(i), 1, Variaveis.filialPadrao, null);
                }

                // The stock entry is built only when at least one item is discarded, so an
                // all-reuse batch writes no manual entry.
                if (listaInutilizados.size() > 0) {
                    EstoqueManualBean estoqueManual = getEstoqueManual(listaInutilizados);
                    new EstoqueManualService().gravaAutoCopiaSemCommit(estoqueManual, 0, Variaveis.filialPadrao, null, null);
                }

                if (listaReutilizaveis.size() > 0) {
                    ArrayList<TransfEstoqueBean> listaTransf = getListaTransfEstoque(listaReutilizaveis);
                    TransfEstoqueService serviceTransf = new TransfEstoqueService();

                    for (int i=0; i<listaTransf.size(); i++) {
                        TransfEstoqueBean transf = listaTransf.get(i);
                        // Each transfer is written and then passed to conciliaTransferencia, in
                        // that order, one cell at a time.
                        serviceTransf.gravaAutoCopiaSemCommit(transf, 0, Variaveis.filialPadrao, null);
                        serviceTransf.conciliaTransferencia(transf);
                    }
                }

                // Runs only after every write has succeeded. Status 1 then disables all inputs,
                // and the table and fields are cleared.
                Conexao.arquivaSQL();
                setStatus(1);
                limparCampos();
                controlaCampos();
            } catch (Exception e) {
                try {
                    // A failure inside anulaSQL is ignored, so the message shown is the original
                    // error.
                    Conexao.anulaSQL();
                } catch (Exception e2) {
                }

                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
    }

    private ArrayList<MaterialIdentificadoBean> getBeanPreenchido() {
        ArrayList<MaterialIdentificadoBean> listaMat = new ArrayList<MaterialIdentificadoBean>();

        for (int i=0; i<modeloMaterial.getRowCount(); i++) {
            MaterialIdentificadoBean mat = (MaterialIdentificadoBean) modeloMaterial.getValueAt(i,
                    modeloMaterial.findColumn("Objeto"));
            String auxReut = (String) modeloMaterial.getValueAt(i,
                    modeloMaterial.findColumn("Ação"));

            // Only "Inutilizar", in any case, marks the bean as discarded. Any other action text
            // counts as reuse.
            mat.setInutilizado(auxReut.equalsIgnoreCase("Inutilizar"));
            listaMat.add(mat);
        }

        return listaMat;
    }

    public void cancelar() {
        // Nothing changes unless the dialog returns YES_OPTION. After YES the form is cleared and
        // goes back to status 1.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Also clears materialIdentificado and isEditando, so the next controlaCampos disables OK and
     * the reuse box. The status is not changed here.
     */
    public void limparCampos() {
        textEtiqueta.clear();
        labelVlrDataEnvio.setText("");
        labelVlrMaterial.setText("");
        labelVlrCelula.setText("");
        labelDescCelula.setText("");
        checkReutilizavel.setSelected(false);
        modeloMaterial.clear();
        textCelulaDestino.clear();
        labelDescCelulaDestino.setText("");
        materialIdentificado=null;
        isEditando=false;
    }

    public void controlaCampos() {
        boolean habilita = getStatus() != 1;
        // While a row is being edited the label field is locked, so a new lookup cannot replace
        // the bean before OK.
        textEtiqueta.setEnabled(habilita && !isEditando);
        checkReutilizavel.setEnabled(habilita && materialIdentificado!=null);
        buttonOk.setEnabled(habilita && materialIdentificado!=null);
        tableMaterial.setEnabled(habilita);
        // The destination controls also need the access code from getModuloAcessoCelulaEstoque, so
        // without it the default cell filled by novo is the one used.
        textCelulaDestino.setEnabled(habilita && Acesso.getAcesso(getModuloAcessoCelulaEstoque()));
        buttonBuscaCelulaDestino.setEnabled(habilita && Acesso.getAcesso(getModuloAcessoCelulaEstoque()));
    }

    @Deprecated
    public void excluir() {
    }

    @Deprecated
    public void editar() {
    }

    /**
     * Closes at once in status 1. In any other status it closes only when the dialog returns
     * YES_OPTION.
     */
    public void fechar() {
        if (getStatus() == 1 ||
                Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own warning. Table rows
     * come first, then a non-empty destination, then the cell's existence in the current branch.
     */
    public boolean validaCampos() {
        if (modeloMaterial.getRowCount()==0) {
            Funcoes.mensagem(this, "Nenhuma etiqueta foi inserida.", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        if (Funcoes.textoVazio(textCelulaDestino)) {
            Funcoes.mensagem(this, "Uma célula de destino deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        try {
            // This check passes both the branch and the code to getVO, while
            // buscaCelulaDestino(String) passes only the code.
            if (new CelulaEstoqueService().getVO(Variaveis.filialPadrao,
                    textCelulaDestino.getText()) != null) {
                return true;
            } else {
                Funcoes.mensagem(this, "A célula de destino não existe.", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da célula de destino. - " + e.getMessage(), e.getStackTrace());
            return false;
        }
    }

    private void buscarDadosEtiqueta(String etiqueta) {
        // Null or empty text does nothing, and materialIdentificado is not touched.
        if (etiqueta != null && !Funcoes.textoVazio(etiqueta)) {
            int qtdeFilial = MaterialIdentificadoBean.QTDE_CARAC_FILIAL;
            int qtdeCelula = MaterialIdentificadoBean.QTDE_CARAC_CELULA;
            int qtdeMaterial = MaterialIdentificadoBean.QTDE_CARAC_MATERIAL;

            // The label must be exactly the sum of the three widths declared in
            // MaterialIdentificadoBean. Example: with widths 2, 3 and 6, the text "01005000042"
            // splits into "01", "005" and "000042". Any other length gives the typing warning.
            if (etiqueta.length()==qtdeFilial + qtdeCelula + qtdeMaterial) {
                String filial = etiqueta.substring(0, qtdeFilial);
                String celula = etiqueta.substring(qtdeFilial, qtdeFilial + qtdeCelula);
                String codigo = etiqueta.substring(qtdeFilial + qtdeCelula, qtdeFilial + qtdeCelula + qtdeMaterial);
                MaterialIdentificadoBean matBean = null;

                try {
                    matBean = (MaterialIdentificadoBean) new MaterialIdentificadoService().getBean(filial, celula, codigo);

                    // A bean that already has a return date is rejected, so a label cannot be
                    // received twice across separate saves. Duplicates within the current table
                    // are caught later by isEtiquetaAdicionada.
                    if (matBean != null && matBean.getDataRetorno() != null) {
                        Funcoes.mensagem(this, "O material da etiqueta já foi recebido.", Funcoes.MENSAGEM_AVISO);
                        textEtiqueta.selectAll();
                        ScreenUtil.requisitarFoco(textEtiqueta);
                        return;
                    }
                } catch (ThreadDaoException e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da etiqueta. - " + e.getMessage(), e.getStackTrace());
                    textEtiqueta.selectAll();
                    ScreenUtil.requisitarFoco(textEtiqueta);
                    return;
                }

                if (matBean == null) {
                    Funcoes.mensagem(this, "Dados da etiqueta não encontrados.", Funcoes.MENSAGEM_AVISO);
                    textEtiqueta.selectAll();
                    ScreenUtil.requisitarFoco(textEtiqueta);
                    return;
                }

                // The bean is stored first, so the following controlaCampos call in the focus
                // handler enables OK and the reuse box.
                materialIdentificado = matBean;
                labelVlrDataEnvio.setText(Funcoes.formataData("dd/MM/yyyy", matBean.getDataEnvio()));
                labelVlrMaterial.setText(matBean.getMaterial().getDescricao());
                labelVlrCelula.setText(matBean.getCelula().getCodigo().toString());
                labelDescCelula.setText(matBean.getCelula().getDescricao());
            } else {
                Funcoes.mensagem(this, "Etiqueta incorreta. Verifique a digitação.", Funcoes.MENSAGEM_AVISO);
                textEtiqueta.selectAll();
                ScreenUtil.requisitarFoco(textEtiqueta);
            }
        }
    }

    /**
     * Three lists are kept in step: index i holds one group's material, cell and count. A group is
     * keyed by material code plus cell code, and lookup is a linear scan.
     */
    class DadosMateriais {
        ArrayList<MaterialVO> materiais = new ArrayList<MaterialVO>();
        ArrayList<CelulaEstoqueVO> celulas = new ArrayList<CelulaEstoqueVO>();
        ArrayList<Double> qtdes = new ArrayList<Double>();

        public void adicionar(MaterialVO material, CelulaEstoqueVO celula, Integer qtde) {
            boolean encontrado = false;

            for (int i=0; i<materiais.size() && !encontrado; i++) {
                MaterialVO auxMat = materiais.get(i);
                CelulaEstoqueVO auxCel = celulas.get(i);

                if (auxMat.getCodigo().intValue()==material.getCodigo().intValue() &&
                        auxCel.getCodigo().intValue()==celula.getCodigo().intValue()) {
                    // The count rises by one on each matching call, and the qtde argument is not
                    // read.
                    qtdes.set(i, qtdes.get(i) + 1);
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                materiais.add(material);
                celulas.add(celula);
                qtdes.add((Double) 1.0);
            }
        }

        public int size() {
            return materiais.size();
        }

        public MaterialVO getMaterial(int pos) {
            return materiais.get(pos);
        }

        public CelulaEstoqueVO getCelula(int pos) {
            return celulas.get(pos);
        }

        public Double getQtde(int pos) {
            return qtdes.get(pos);
        }
    }

    /**
     * Per-cell counts keyed by material code only. Each new material starts at 1.0, and every
     * repeat adds 1.
     */
    class DadosCelula {
        ArrayList<MaterialVO> materiais = new ArrayList<MaterialVO>();
        ArrayList<Double> qtdes = new ArrayList<Double>();

        public void adicionar(MaterialVO material, Integer qtde) {
            boolean encontrado = false;

            for (int i=0; i<materiais.size() && !encontrado; i++) {
                MaterialVO auxMat = materiais.get(i);

                if (auxMat.getCodigo().intValue()==material.getCodigo().intValue()) {
                    qtdes.set(i, qtdes.get(i) + 1);
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                materiais.add(material);
                qtdes.add((Double) 1.0);
            }
        }

        public int size() {
            return materiais.size();
        }

        public MaterialVO getMaterial(int pos) {
            return materiais.get(pos);
        }

        public Double getQtde(int pos) {
            return qtdes.get(pos);
        }
    }

    /**
     * Groups by origin cell code: celulas.get(i) owns dados.get(i), which counts that cell's
     * materials. The first cell object seen for a code is the one kept.
     */
    class DadosTransferencia {
        ArrayList<CelulaEstoqueVO> celulas = new ArrayList<CelulaEstoqueVO>();
        ArrayList<DadosCelula> dados = new ArrayList<DadosCelula>();

        public void adicionar(MaterialVO material, CelulaEstoqueVO celula, Integer qtde) {
            boolean encontrado = false;

            for (int i=0; i<celulas.size() && !encontrado; i++) {
                CelulaEstoqueVO auxCel = celulas.get(i);

                if (auxCel.getCodigo().intValue()==celula.getCodigo().intValue()) {
                    dados.get(i).adicionar(material, qtde);
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                DadosCelula auxDados = new DadosCelula();
                auxDados.adicionar(material, qtde);
                celulas.add(celula);
                dados.add(auxDados);
            }
        }

        public int size() {
            return celulas.size();
        }

        public CelulaEstoqueVO getCelula(int pos) {
            return celulas.get(pos);
        }

        public DadosCelula getDadosCelula(int pos) {
            return dados.get(pos);
        }
    }

    /**
     * This screen gives no search return value: an empty string here, and null for the field name
     * below.
     */
    public String getRetornoParaPesquisa() {
        return "";
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
