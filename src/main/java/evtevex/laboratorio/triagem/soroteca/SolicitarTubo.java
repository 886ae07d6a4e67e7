/*
 * Builds and saves a request for tubes stored in the soroteca, and can cancel a saved request.
 * After novo() sets status 2, the user picks a setor (focusLost or the search button resolve it
 * into setorAux), then enters a label or request number; Enter in keyTyped loads the matching
 * tubes through TuboDao into modelInformacoes, with one checked row per exam. "Adicionar" turns
 * the checked tubes into lists of SolicitarSorotecaTuboBean, one modelEtiquetas row per tube, and
 * selecting such a row lists its exams in modelExames. salvar() merges every row's list into one
 * SolicitarSorotecaBean and writes it, while excluir() loads an existing request and, on
 * confirmation, records its cancellation.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.triagem.soroteca.RelatorioSolicitarTubo;
import evtevex.laboratorio.triagem.soroteca.util.Exame;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.model.bean.triagem.SolicitarSorotecaBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.triagem.SolicitarSorotecaVO;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.triagem.SolicitarSorotecaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.JOptionPane;

/**
 * Acts as its own ActionListener, KeyListener and FocusListener, so each handler tells its source
 * apart with e.getSource() comparisons.
 */
public class SolicitarTubo extends FrmCadPadrao implements ActionListener, KeyListener, FocusListener {

    private final JPanel panelCabecalho = new JPanel();
    private final JLabel labelData = new JLabel();
    private final JLabel labelVlrData = new JLabel();
    private final JLabel labelUsuario = new JLabel();
    private final JLabel labelVlrUsuario = new JLabel();
    private final JLabel labelSetor = new JLabel();
    private final JLabel labelDescSetor = new JLabel();
    private final JLabel labelPaciente = new JLabel();
    private final JLabel labelEtiqueta = new JLabel();
    /**
     * Built with the sum of the configured filial, request and tube digit counts, which is also
     * the length keyTyped treats as a full label.
     */
    private final TTextField textEtiqueta = new TTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);
    private final TTextField textSetor = new TTextField(12, TTextField.INTEIRO);
    private final JButton buttonSetor = new JButton();
    private final JButton buttonImprimir = new JButton();
    private final JButton buttonEtiqueta = new JButton();
    private final JButton buttonOK = new JButton();
    private final JPanel panelDetalhes = new JPanel();
    private final JPanel panelDetalhesEtiqueta = new JPanel();
    private final JPanel panelDetalhesExames = new JPanel();
    private final JPanel panelBotoesEsq = new JPanel();
    private final JPanel panelBotoesDir = new JPanel();
    private final JPanel panelInsercao = new JPanel();
    private final JPanel panelEtiqueta = new JPanel();
    private final JPanel panelInformacoes = new JPanel();
    private final JPanel panelBotaoOK = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Model column indices into modelEtiquetas; they stay valid after the "Objeto" column is
     * removed from the view, because getValueAt on the model ignores view columns.
     */
    private static final int COLUNA_ETIQUETA = 0;
    private static final int COLUNA_OBJETO = 2;
    /**
     * Table model for the added labels; the third column holds the tube's list of
     * SolicitarSorotecaTuboBean and is kept in the model but hidden from the table.
     */
    private final ModeloGridTable modelEtiquetas = new ModeloGridTable(new String[]{"Etiqueta", "Paciente", "Objeto"}) {

        @Override
        public void mouseClicked(MouseEvent e) {
            // After the superclass handling, the hidden column is removed again; when it is
            // already gone, JTable.getColumn throws IllegalArgumentException, which is ignored.
            super.mouseClicked(e);
            try {
                tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
            } catch (IllegalArgumentException ex) {
            }
        }

        @Override
        public void fireTableStructureChanged() {
            // A structure change lets the table rebuild its columns from the model, which would
            // show "Objeto" again, so it is removed once more here.
            super.fireTableStructureChanged();
            try {

                // The table field is assigned after this model is built, so a structure change
                // fired before then must skip the removal.
                if (tableEtiquetas != null) {
                    tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
                }

            } catch (IllegalArgumentException ex) {
            }
        }

    };
    /**
     * Lists the exams of the label row selected in tableEtiquetas; the selection listener refills
     * it.
     */
    private final ModeloGridTable modelExames = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Sit."});
    /**
     * Model column indices into modelInformacoes: recipient code, exam code, the Boolean selection
     * flag and the hidden Tube object.
     */
    private static final int COLUNA_RECIPIENTE = 0;
    private static final int COLUNA_CODIGO = 1;
    private static final int COLUNA_SELECAO = 5;
    private static final int COLUNA_TUBO = 6;
    /**
     * One row per exam of each tube loaded for the typed label or request; the Tube object sits in
     * the hidden "Tubo" column.
     */
    private final ModeloGridTable modelInformacoes = new ModeloGridTable(new String[]{"Recip.", "Código", "Mat.", "Exame", "Sit.", "Sel.", "Tubo"}) {

        @Override
        public Class getColumnClass(int c) {
            // Column 5 ("Sel.") reports Boolean so the table renders and edits it as a checkbox.
            if (c == 5) {
                return java.lang.Boolean.class;
            } else {
                return super.getColumnClass(c);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the "Sel." column is editable, matched by name rather than index.
            return (this.getColumnName(columnIndex).equalsIgnoreCase("Sel."));
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            try {
                // Same re-hiding as in modelEtiquetas, here for the "Tubo" column.
                tableInformacoes.removeColumn(tableInformacoes.getColumn("Tubo"));
            } catch (IllegalArgumentException ex) {
            }
        }

        @Override
        public void fireTableStructureChanged() {
            super.fireTableStructureChanged();
            try {

                if (tableInformacoes != null) {
                    tableInformacoes.removeColumn(tableInformacoes.getColumn("Tubo"));
                }
            } catch (IllegalArgumentException ex) {
            }
        }

    };
    private final JTable tableEtiquetas = new JTable(modelEtiquetas);
    private final JTable tableExames = new JTable(modelExames);
    private final JTable tableInformacoes = new JTable(modelInformacoes);
    private final JScrollPane scrollEtiquetas = new JScrollPane(tableEtiquetas);
    private final JScrollPane scrollExames = new JScrollPane(tableExames);
    private final JScrollPane scrollInformacoes = new JScrollPane(tableInformacoes);
    /**
     * Code of the last saved request as text; empty until salvar() succeeds, and controlaCampos
     * enables printing in status 1 only when it is filled.
     */
    private String retornoParaPesquisa = "";
    /**
     * Parsed from text, so the leading zero is dropped and the value is 300900500.
     */
    private static long ACESSO_TELA = java.lang.Long.parseLong("0300900500");
    private static long ACESSO_EXCLUIR = java.lang.Long.parseLong("0300900501");
    /**
     * Key of the user parameter that keeps the last setor as "<setor>code</setor>"; salvar()
     * writes it and novo() reads it back.
     */
    private static final String PARAMETROS_SOLICITAR_TUBO = "SolicitarTubo.ultimoFiltro";
    /**
     * Setor resolved from the setor field or its search; validaCampos refuses to save while it is
     * null.
     */
    private SetorVO setorAux = null;
    /**
     * Timestamp taken in novo() and saved as the request's date and time.
     */
    private Date dataAux = null;
    /**
     * Set around programmatic writes to the "Sel." column so the model listener ignores the events
     * those writes fire.
     */
    private boolean flagAlteracao = false;

    /**
     * Sets the header texts and icons, hides the object columns, wires every listener, lays out
     * header, insertion area, detail tables and buttons inside painelCentral, then calls
     * controlaCampos so the fields start out matching the current status.
     */
    public SolicitarTubo() {
        setIcone(ImagemUtils.carregaImagemEvtevex("triagem/solicitacao_tubo.jpg"));
        setLabelFormulario("Solicitação de Tubo");
        setLabelDescricao("Solicita tubos adicionados na soroteca");
        ScreenUtil.setBorda(new JLabel[]{labelDescSetor, labelPaciente, labelVlrData, labelVlrUsuario}, new TitledBorder(""));
        Funcoes.imagemPesquisa(buttonEtiqueta);
        Funcoes.imagemPesquisa(buttonSetor);

        scrollEtiquetas.setToolTipText("Pressione DELETE para remover o tubo selecionado");
        buttonOK.setMnemonic('A');
        buttonImprimir.setMnemonic('I');
        tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
        tableInformacoes.removeColumn(tableInformacoes.getColumn("Tubo"));
        // mostraInformacoesTubos only moves focus into this table when it is focusable, so this
        // setting is needed for that step.
        tableInformacoes.setFocusable(true);
        buttonSetor.setFocusable(false);
        buttonEtiqueta.setFocusable(false);
        buttonImprimir.addActionListener(this);
        textSetor.addKeyListener(this);
        textSetor.addFocusListener(this);
        buttonSetor.addActionListener(this);
        textEtiqueta.addKeyListener(this);
        buttonEtiqueta.addActionListener(this);
        buttonOK.addActionListener(this);
        tableEtiquetas.addKeyListener(this);
        tableInformacoes.addKeyListener(this);
        // When a label row is selected, modelExames is cleared and refilled from that row's bean
        // list; a null list leaves it empty.
        tableEtiquetas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int row = tableEtiquetas.getSelectedRow();
                if (row >= 0) {
                    modelExames.clear();
                    int i = 0;
                    ArrayList<SolicitarSorotecaTuboBean> tubos = (ArrayList<SolicitarSorotecaTuboBean>) modelEtiquetas.getValueAt(row,COLUNA_OBJETO);
                    if (tubos != null) {
                        for (i = 0; i < tubos.size(); i++) {
                            SolicitarSorotecaTuboBean tubo = tubos.get(i);
                            modelExames.addLine(new Object[]{tubo.getExame(),
                                        tubo.getAbreviaturaMaterial(),
                                        tubo.getDescricaoExame(),
                                        tubo.getSituacao(), tubo});
                        }
                    }
                }
            }
        });
        // Keeps each tube selected or deselected as a whole: changing "Sel." on one exam row
        // copies the new value to every row with the same recipient code and soroteca code.
        // Example: rows for recipient 3, soroteca 10, exams A and B; unchecking A also unchecks B.
        modelInformacoes.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Writes made below set this flag, so their own change events return here instead
                // of starting the propagation again.
                if (flagAlteracao){
                    return;
                }
                if (e.getColumn() == COLUNA_SELECAO) {
                    int row = tableInformacoes.getSelectedRow();
                    if (row >= 0) {
                        Integer recipiente = (Integer) modelInformacoes.getValueAt(row, COLUNA_RECIPIENTE);
                        Tubo tubo = (Tubo) modelInformacoes.getValueAt(row, COLUNA_TUBO);
                        boolean selecionado = (Boolean) modelInformacoes.getValueAt(row, COLUNA_SELECAO);
                        for (int i = 0; i < modelInformacoes.getRowCount(); i++) {
                            int recipienteAux = (Integer) modelInformacoes.getValueAt(i, COLUNA_RECIPIENTE);
                            Tubo tuboAux = (Tubo) modelInformacoes.getValueAt(i, COLUNA_TUBO);
                            // recipienteAux is an int, so recipiente is unboxed and the codes are
                            // compared by value rather than by reference.
                            if (recipienteAux == recipiente && tuboAux.getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
                                flagAlteracao = true;
                                modelInformacoes.setValueAt(selecionado, i, COLUNA_SELECAO);
                                flagAlteracao = false;
                            }
                        }

                    }
                }
            }
        });
        painelCentral.setLayout(new GridBagLayout());
        panelCabecalho.setLayout(new GridBagLayout());
        modelInformacoes.setColumnSize(new int[]{50, 70, 50, 0, 50, 25, 0}, tableInformacoes);
        modelEtiquetas.setColumnSize(new int[]{100, 0, 0}, tableEtiquetas);
        modelExames.setColumnSize(new int[]{70, 50, 0, 50}, tableExames);
        labelData.setText("Data:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(labelData, gridBagConstraints);
        labelVlrData.setMinimumSize(new java.awt.Dimension(90, 20));
        labelVlrData.setPreferredSize(new java.awt.Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(labelVlrData, gridBagConstraints);
        labelUsuario.setText("Usuário:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        panelCabecalho.add(labelUsuario, gridBagConstraints);
        labelVlrUsuario.setMinimumSize(new java.awt.Dimension(20, 20));
        labelVlrUsuario.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(labelVlrUsuario, gridBagConstraints);
        labelSetor.setText("Setor:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(labelSetor, gridBagConstraints);
        textSetor.setMinimumSize(new java.awt.Dimension(70, 20));
        textSetor.setPreferredSize(new java.awt.Dimension(70, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(textSetor, gridBagConstraints);
        buttonSetor.setMinimumSize(new java.awt.Dimension(20, 20));
        buttonSetor.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCabecalho.add(buttonSetor, gridBagConstraints);
        labelDescSetor.setMinimumSize(new java.awt.Dimension(20, 20));
        labelDescSetor.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelCabecalho.add(labelDescSetor, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        painelCentral.add(panelCabecalho, gridBagConstraints);
        panelDetalhes.setLayout(new GridBagLayout());
        panelDetalhesEtiqueta.setBorder(BorderFactory.createTitledBorder("Etiquetas"));
        panelDetalhesEtiqueta.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelDetalhesEtiqueta.add(scrollEtiquetas, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.8;
        gridBagConstraints.weighty = 1.0;
        panelDetalhes.add(panelDetalhesEtiqueta, gridBagConstraints);
        panelDetalhesExames.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelDetalhesExames.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelDetalhesExames.add(scrollExames, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelDetalhes.add(panelDetalhesExames, gridBagConstraints);
        panelDetalhes.setBorder(BorderFactory.createTitledBorder("Lista de tubos a serem solicitados"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        painelCentral.add(panelDetalhes, gridBagConstraints);
        // The inherited button panel is emptied and rebuilt with "Imprimir" on the left and the
        // inherited new, save, delete, cancel and close buttons on the right.
        painelBotoes.removeAll();
        painelBotoes.setLayout(new GridBagLayout());
        panelBotoesEsq.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonImprimir.setText("Imprimir");
        panelBotoesEsq.add(buttonImprimir);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        painelBotoes.add(panelBotoesEsq, gridBagConstraints);
        panelBotoesDir.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panelBotoesDir.add(botaoNovo);
        botaoSalvar.setText("Salvar");
        panelBotoesDir.add(botaoSalvar);
        botaoExcluir.setText("Excluir");
        panelBotoesDir.add(botaoExcluir);
        botaoCancelar.setText("Cancelar");
        panelBotoesDir.add(botaoCancelar);
        botaoFechar.setText("Fechar");
        panelBotoesDir.add(botaoFechar);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        painelBotoes.add(panelBotoesDir, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        painelCentral.add(painelBotoes, gridBagConstraints);
        panelInsercao.setBorder(BorderFactory.createTitledBorder("Buscar etiquetas/requisições"));
        panelInsercao.setLayout(new GridBagLayout());
        panelEtiqueta.setLayout(new GridBagLayout());
        labelEtiqueta.setText("Etiq./Req.:");
        labelEtiqueta.setLabelFor(textEtiqueta);
        labelEtiqueta.setDisplayedMnemonic('t');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelEtiqueta.add(labelEtiqueta, gridBagConstraints);
        textEtiqueta.setMinimumSize(new java.awt.Dimension(150, 20));
        textEtiqueta.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelEtiqueta.add(textEtiqueta, gridBagConstraints);
        buttonEtiqueta.setMinimumSize(new java.awt.Dimension(20, 20));
        buttonEtiqueta.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelEtiqueta.add(buttonEtiqueta, gridBagConstraints);
        labelPaciente.setMinimumSize(new java.awt.Dimension(20, 20));
        labelPaciente.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelEtiqueta.add(labelPaciente, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelInsercao.add(panelEtiqueta, gridBagConstraints);
        panelInformacoes.setLayout(new GridBagLayout());
        scrollInformacoes.setMinimumSize(new java.awt.Dimension(20, 80));
        scrollInformacoes.setPreferredSize(new java.awt.Dimension(20, 80));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelInformacoes.add(scrollInformacoes, gridBagConstraints);
        buttonOK.setText("Adicionar");
        buttonOK.setMinimumSize(new java.awt.Dimension(100, 20));
        buttonOK.setPreferredSize(new java.awt.Dimension(100, 22));
        panelBotaoOK.add(buttonOK);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelInformacoes.add(panelBotaoOK, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelInsercao.add(panelInformacoes, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        painelCentral.add(panelInsercao, gridBagConstraints);
        // Binding an empty action to the Enter release in the field's focused input map stops that
        // release from reaching other bindings; the Enter itself is handled in keyTyped.
        textEtiqueta.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                //nao fazer nada ao soltar o ENTER neste campo.
            }
        });
        definirTeclaAtalho();
        controlaCampos();
    }

    /**
     * Registers Ctrl+I (on key release) to open the request information dialog, preloaded with the
     * request of the selected label when one is selected.
     */
    private void definirTeclaAtalho() {
        //Acelerador para mostrar infoRequisicao (ctrl + i)
        ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true),
                "INFOREQUISICAO", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
                InfoRequisicao infReq = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
                if (tableEtiquetas.getRowCount() > 0 && (tableEtiquetas.getSelectedRow() > -1)) {
                    String tubo = modelEtiquetas.getValueAt(tableEtiquetas.getSelectedRow(), COLUNA_ETIQUETA).toString();

                    // The label is split by the configured digit counts. Example: with 2 filial, 6
                    // request and 2 tube digits, "0112345601" gives filial "01" and request
                    // 123456.
                    String filial = tubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String codigo = tubo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
                    infReq.setRequisicao(filial, Integer.parseInt(codigo));
                }
                infReq.setVisible(true);
                // The glass pane taken before the dialog is put back once setVisible returns.
                Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
            }

        });
    }

    /**
     * Returns the access code of this screen, ACESSO_TELA.
     */
    public static long getModuloAcesso() {
        return ACESSO_TELA;
    }

    /** Prepara a tela para um novo registro.
     * 
     */
    @Override
    public void novo() {
        // Clears the screen, sets status 2, stamps the current date and login, and restores the
        // last saved setor; setorAux is resolved from that text when focusLost fires as focus
        // leaves the field.
        limparCampos();
        setStatus(2);
        controlaCampos();
        dataAux = new Date();
        labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy", dataAux));
        labelVlrUsuario.setText(Variaveis.login);
        String setor = ParametrosUsuarios.getValor(PARAMETROS_SOLICITAR_TUBO);
        textSetor.setText(StringUtil.getValor(setor, "setor"));
        textSetor.grabFocus();
    }

    /** Habilita/Desabilita os campos de acordo com o status da janela.
     * 
     */
    private void controlaCampos() {
        // Fields are editable in status 2 or 3; printing is also allowed in status 1 once a saved
        // request code exists.
        boolean enabled = ((getStatus() == 3) || (getStatus() == 2));

        textSetor.setEnabled(enabled);
        buttonSetor.setEnabled(enabled);
        textEtiqueta.setEnabled(enabled);
        tableInformacoes.setEnabled(enabled);
        tableEtiquetas.setEnabled(enabled);
        tableExames.setEnabled(enabled);
        buttonEtiqueta.setEnabled(enabled);
        buttonOK.setEnabled(enabled);
        buttonImprimir.setEnabled(enabled || ((getStatus() == 1) && (!Funcoes.textoVazio(retornoParaPesquisa))));
    }

    /** Limpa os campos da tela
     * 
     */
    private void limparCampos() {
        // Resets every field, table and the saved code; setorAux is not touched here, since
        // focusLost and the setor search replace it.
        labelVlrData.setText("");
        labelVlrUsuario.setText("");
        textSetor.clear();
        labelDescSetor.setText("");
        textEtiqueta.clear();
        labelPaciente.setText("");
        modelInformacoes.clear();
        modelEtiquetas.clear();
        modelExames.clear();
        retornoParaPesquisa = "";
        dataAux = null;
    }

    /**
     * Fills modelInformacoes from loaded tubes, one checked row per exam, and shows the first
     * tube's patient name; a null or empty list keeps the current rows unchanged.
     */
    public void mostraInformacoesTubos(List<Tubo> tubos) {
        if (tubos == null || tubos.size() == 0) {
            return;
        }
        modelInformacoes.clear();
        labelPaciente.setText(tubos.get(0).getPaciente().getNome());
        for (int i = 0; i < tubos.size(); i++) {
            Tubo tubo = tubos.get(i);
            List<Exame> exames = tubo.getExames();
            for (int j = 0; j < exames.size(); j++) {
                Exame exame = exames.get(j);
                // The whole Tube is stored in the hidden column so "Adicionar" and the selection
                // listener can reach its recipient, setor and soroteca code.
                modelInformacoes.addLine(new Object[]{
                            tubo.getRecipienteFilho().getCodigo(),
                            exame.getCodigo(),
                            exame.getMaterial(),
                            exame.getDescricao(),
                            exame.getSituacao(),
                            true, tubo});
            }
        }
        //Posicionar a seleção na primeiro linha da tabela informacoes
        if (modelInformacoes.getRowCount() > 0 && tableInformacoes.isEnabled() && tableInformacoes.isFocusable()) {
            ScreenUtil.requisitarFoco(tableInformacoes);
            tableInformacoes.getSelectionModel().setSelectionInterval(0, 0);
        }

    }

    /**
     * Assembles the request from the default filial (Variaveis.filialPadrao must parse as an int),
     * the login, dataAux and setorAux, plus the bean lists of every label row in order.
     */
    private SolicitarSorotecaBean getBeanPreenchido() {
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(Variaveis.login);
        SolicitarSorotecaBean solicitacao = new SolicitarSorotecaBean();
        solicitacao.setFilial(filial);
        solicitacao.setDataHora(dataAux);
        solicitacao.setUsuario(usuario);
        solicitacao.setSetor(setorAux);
        //Junta as listas de tubos de cada etiqueta em uma única lista.
        ArrayList<SolicitarSorotecaTuboBean> tubos = new ArrayList<SolicitarSorotecaTuboBean>();
        for (int i = 0; i < modelEtiquetas.getRowCount(); i++) {
            // Column 2 is COLUNA_OBJETO, the hidden bean list that "Adicionar" stores with each
            // row.
            ArrayList<SolicitarSorotecaTuboBean> tubosAux = (ArrayList<SolicitarSorotecaTuboBean>) modelEtiquetas.getValueAt(i, 2);
            for (int j = 0; j < tubosAux.size(); j++) {
                tubos.add(tubosAux.get(j));
            }
        }

        solicitacao.setTubos(tubos);
        return solicitacao;
    }

    /** Salva o registro na base de dados.
     * 
     */
    @Override
    public void salvar() {
        // Stops before any write when no setor is resolved or no label row exists.
        if (!validaCampos()) {
            return;
        }
        SolicitarSorotecaService service = new SolicitarSorotecaService();
        SolicitarSorotecaBean bean = this.getBeanPreenchido();
        if (bean != null) {
            try {
                //Último filtro
                String param = "<setor>" + textSetor.getText() + "</setor>";
                ParametrosUsuarios.setValor(PARAMETROS_SOLICITAR_TUBO, param);
                ParametrosUsuarios.salvarParametros(false);
                // The mode argument is 0 for a new request (status 2) and 1 otherwise; arquivaSQL
                // follows only a successful call.
                service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, null);
                Conexao.arquivaSQL();
                // Storing the generated code and switching to status 1 is what enables printing
                // through controlaCampos.
                retornoParaPesquisa = bean.getCodigo().toString();
                setStatus(1);
                controlaCampos();
            } catch (Exception e) {
                try {
                    // Any failure reaches anulaSQL; an SQLException from it is ignored so the
                    // original error is still shown.
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                }
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "SolicitarTubo: 658");
            }
        }
    }

    /** Cancela a edição do registro atual.
     * 
     */
    @Override
    public void cancelar() {
        // Only YES_OPTION from the prompt clears the screen; any other answer keeps the data
        // and status.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Shows a saved request: header fields from the bean, and one label row per tube, holding only
     * the label and patient name.
     */
    private void preencherCampos(SolicitarSorotecaBean bean) {
        if (bean != null) {
            labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy", bean.getDataHora()));
            labelVlrUsuario.setText(bean.getUsuario().getCodigo());
            textSetor.setText(bean.getSetor().getCodigo().toString());
            labelDescSetor.setText(bean.getSetor().getDescricao());
            // Each label is rebuilt by zero-padding filial, request and tube to the configured
            // widths. Example: filial 1, request 345, tube 2 with widths 2, 6 and 2 give "01" +
            // "000345" + "02" = "0100034502".
            int digFilial = ParametrosGerais.getDigitosTuboFilial();
            int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
            int digRecipiente = ParametrosGerais.getDigitosTuboTubo();

            StringBuilder buf = new StringBuilder();
            buf.append(" select pac_nome ");
            buf.append("   from paciente pac ");
            buf.append("   join requisicao req on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            buf.append("  where req.fil_codigo = ? ");
            buf.append("    and req.req_codigo = ? ");

            // One prepared statement is reused for every tube, with its two parameters rebound on
            // each pass.
            PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
            ArrayList<SolicitarSorotecaTuboBean> tubos = bean.getTubos();
            for (int i = 0; i < tubos.size(); i++) {
                SolicitarSorotecaTuboBean tubo = tubos.get(i);
                String filial = Funcoes.preencheZero(tubo.getFilialTubo().getCodigo().toString(), digFilial);
                String requisicao = Funcoes.preencheZero(tubo.getRequisicao().toString(), digRequisicao);
                String recipiente = Funcoes.preencheZero(tubo.getRecipienteFilho().toString(), digRecipiente);
                String paciente = null;
                try {
                    ps.setInt(1, tubo.getFilialTubo().getCodigo());
                    ps.setInt(2, tubo.getRequisicao());
                    ResultSet rs = Conexao.executeQuery(ps);
                    if (rs.next()) {
                        paciente = rs.getString("pac_nome");
                    }
                } catch (SQLException ex) {
                }
                modelEtiquetas.addLine(new Object[]{filial + requisicao + recipiente, paciente == null ? "" : paciente});
            }
        }
    }

    /** Pesquisa uma solicitação e permite cancelá-la.
     * 
     */
    @Override
    public void excluir() {
        // Opens the request search; a null result means nothing was chosen and nothing happens.
        SolicitarSorotecaVO vo = (SolicitarSorotecaVO) new SolicitarSorotecaService().pesquisaVO(
                Laboratorio.getInstancia(), new SolicitarSorotecaVO(),
                "Solicitação de Tubos", false);
        if (vo != null) {
            try {
                final SolicitarSorotecaBean bean = (SolicitarSorotecaBean) new SolicitarSorotecaService().
                        get(Variaveis.filialPadrao, vo.getCodigo().toString());
                // The display and confirmation run in a later event-dispatch task, after the
                // current event has finished.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        preencherCampos(bean);

                        // On YES the request is rewritten with mode 1, carrying the cancelling
                        // user and the current time; any other answer writes nothing.
                        if (Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja cancelar a solicitação?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            try {
                                UsuarioVO usuario = new UsuarioVO();
                                usuario.setCodigo(Variaveis.login);
                                bean.setUsuarioCancelamento(usuario);
                                bean.setDataHoraCancelamento(new Date());
                                new SolicitarSorotecaService().gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, null);
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                try {
                                    Conexao.anulaSQL();
                                } catch (SQLException ex) {
                                }
                                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ReceberPagarBean:2329");
                            }
                        }
                        // The screen is cleared whatever the answer or outcome.
                        limparCampos();
                    }
                });
            } catch (Exception e) {
                // Any failure loading the chosen request ends here with a warning.
                Funcoes.mensagem(null, "Não foi possível encontrar a Solicitação de Tubos.", Funcoes.MENSAGEM_AVISO);
            }
        }
    }

    @Override
    @Deprecated
    public void editar() {
        //Sem utilidade para a tela.
    }

    /** Fecha a tela.
     * 
     */
    @Override
    public void fechar() {
        // In status 1 the screen closes at once; in any other status it closes only after a YES to
        // the confirmation.
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            this.setVisible(false);
        }
    }

    /** Valida informações dos campos da tela.
     * @return true se estiver tudo correto.
     */
    @Override
    public boolean validaCampos() {
        // setorAux is only set by focusLost or the setor search, so typed text that was never
        // resolved fails here.
        if (setorAux == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Setor não configurado", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        if (modelEtiquetas.getRowCount() <= 0) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhum tubo inserido", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        return true;
    }

    /** Retorna o código do registro atual.
     * 
     * @return código do registro atual.
     */
    @Override
    public String getRetornoParaPesquisa() {
        // Holds the code stored by salvar(), or an empty string before any save or after
        // limparCampos.
        return retornoParaPesquisa;
    }

    /**
     * Dispatches the setor search, label/request search, "Adicionar" and "Imprimir" buttons by
     * comparing the event source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonSetor) {
            SetorVO setor = new SetorVO();
            setor = (SetorVO) new SetorService().pesquisaVO(Laboratorio.getInstancia(), setor, "Pesquisando setores", true);
            if (setor != null) {
                setorAux = setor;
                textSetor.setText(setor.getCodigo().toString());
                labelDescSetor.setText(setor.getDescricao());
            } else {
                // A cancelled search drops the resolved setor but leaves the field text and
                // description as they were.
                setorAux = null;
            }
        } else if (e.getSource() == buttonEtiqueta) {
            Hashtable req = Pesquisas.requisicaoSoroteca(Laboratorio.getInstancia());
            if (req != null) {
                // Only fills the field with the chosen request code; the tubes load when the user
                // presses Enter in it.
                textEtiqueta.setText(req.get("req_codigo").toString());
            } else {
                textEtiqueta.clear();
            }

        } else if (e.getSource() == buttonOK) {
            // Collects the checked tubes, skipping any whose label and setor already match a label
            // row, and any already collected in this pass with the same label, setor and soroteca
            // code; several exam rows of one tube thus yield one entry.
            ArrayList<Tubo> tubos = new ArrayList<Tubo>();
            Tubo tubo;
            boolean jaInserido;
            for (int i = 0; i < modelInformacoes.getRowCount(); i++) {
                if (((Boolean) modelInformacoes.getValueAt(i, 5))) {
                    tubo = (Tubo) modelInformacoes.getValueAt(i, 6);
                    jaInserido = false;
                    for (int j = 0; j < this.modelEtiquetas.getRowCount(); j++) {
                        ArrayList<SolicitarSorotecaTuboBean> listaTuboAux = (ArrayList<SolicitarSorotecaTuboBean>) modelEtiquetas.getValueAt(j, COLUNA_OBJETO);
                        // The first bean of the row's list supplies the setor, since every bean in
                        // a list is built from the same tube.
                        SolicitarSorotecaTuboBean tuboAux = listaTuboAux.get(0);
                        String etiqueta = (String) modelEtiquetas.getValueAt(j, COLUNA_ETIQUETA);
                        if (etiqueta.equalsIgnoreCase(tubo.getEtiqueta())
                                && tuboAux.getSetor().getCodigo().intValue() == tubo.getSetor().getCodigo().intValue()) {
                            jaInserido = true;
                            break;
                        }
                    }
                    if (jaInserido) {
                        continue;
                    } else {
                        for (int j = 0; j < tubos.size(); j++) {
                            if (tubos.get(j).getEtiqueta().equalsIgnoreCase(tubo.getEtiqueta())
                                    && tubos.get(j).getSetor().getCodigo().intValue() == tubo.getSetor().getCodigo().intValue()
                                    && tubos.get(j).getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
                                jaInserido = true;
                                break;
                            }
                        }

                        if (jaInserido) {
                            continue;
                        }
                        tubos.add(tubo);
                    }
                }
            }

            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            // For each collected tube, builds one bean per exam, carrying filial, shelf, material,
            // request, parent and child recipients, soroteca code and setor.
            for (int i = 0; i < tubos.size(); i++) {
                tubo = tubos.get(i);
                ArrayList<SolicitarSorotecaTuboBean> auxTubos = new ArrayList<SolicitarSorotecaTuboBean>();
                for (int j = 0; tubo != null && j < tubo.getExames().size(); j++) {
                    Exame exame = tubo.getExames().get(j);
                    SolicitarSorotecaTuboBean aux = new SolicitarSorotecaTuboBean();
                    aux.setFilial(filial);
                    aux.setFilialTubo(tubo.getFilial());
                    aux.setEstante((EstanteVO) tubo.getEstante().toVO());
                    aux.setExame(exame.getCodigo());
                    aux.setSituacao(exame.getSituacao());
                    aux.setDescricaoExame(exame.getDescricao());
                    aux.setMaterial(exame.getCodigoMaterial());
                    aux.setAbreviaturaMaterial(exame.getMaterial());
                    aux.setRequisicao(exame.getCodigoRequisicao());
                    aux.setRecipientePai(tubo.getRecipientePai(exame.getCodigo()).getCodigo());
                    aux.setRecipienteFilho(tubo.getRecipienteFilho().getCodigo());
                    aux.setCodigoSoroteca(tubo.getCodigoSoroteca());
                    aux.setSetor(tubo.getSetor());
                    auxTubos.add(aux);
                }
                //Inserir dados no painel.
                int digFilial = ParametrosGerais.getDigitosTuboFilial();
                int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
                int digRecipiente = ParametrosGerais.getDigitosTuboTubo();

                // The label is built from filial, request and tube codes, each filled with '0' to
                // its configured digit count, in the same layout preencherCampos uses.
                String etiqueta = StringUtil.preencheString(tubo.getFilial().getCodigo().toString(), digFilial, '0', 1);
                etiqueta += StringUtil.preencheString(tubo.getCodigoRequisicaoEtiqueta().toString(), digRequisicao, '0', 1);
                etiqueta += StringUtil.preencheString(tubo.getRecipienteFilho().getCodigo().toString(), digRecipiente, '0', 1);

                // The patient name comes from the label shown by mostraInformacoesTubos, so every
                // tube added in one pass gets the same name.
                modelEtiquetas.addLine(new Object[]{etiqueta,
                            labelPaciente.getText(), auxTubos
                        });
            }

            // Clears the insertion area and returns focus to the field for the next label.
            textEtiqueta.clear();
            labelPaciente.setText("");
            modelInformacoes.clear();
            textEtiqueta.grabFocus();
        } else if (e.getSource() == buttonImprimir) {
            // A new request must be saved first; if the user declines, nothing is printed.
            if (getStatus() == 2) {
                int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "A solicitação deve ser salva, antes de ser impressa.\nDeseja salvar?", Funcoes.MENSAGEM_PERGUNTA, true);
                if (resp != JOptionPane.YES_OPTION) {
                    return;
                }
                salvar();
            }
            // When salvar() fails the status stays 2, so this check skips printing.
            if (getStatus() == 1) {
                RelatorioSolicitarTubo relatorioSolicitacao = new RelatorioSolicitarTubo();
                relatorioSolicitacao.imprimirPressionado(this.retornoParaPesquisa);
            }

        }
    }

    /**
     * On Enter in the label field, loads the tubes of the typed label or request and shows them;
     * other keys, other sources and events already consumed are ignored.
     */
    public void keyTyped(KeyEvent e) {
        if (e.getSource() == textEtiqueta) {
            if (e.isConsumed() || e.getKeyChar() != KeyEvent.VK_ENTER) {
                return;
            }
            e.setKeyCode(0);
            if (!textEtiqueta.getText().isEmpty()) {

                List<Tubo> tubos = null;
                SplashMensagem splash = new SplashMensagem();

                try {
                    splash.mostrar("Buscando tubos na soroteca... aguarde.");
                    int digFilial = ParametrosGerais.getDigitosTuboFilial();
                    int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
                    int digRecipiente = ParametrosGerais.getDigitosTuboTubo();
                    // With digit counts 2, 6 and 2 the total is 10: a ten-character text is tried
                    // as a label first, and any other length, or a label that finds nothing, is
                    // read as a request number in the default filial.
                    int digTotal = digFilial + digRequisicao + digRecipiente;
                    //com o tamanho de uma etiqueta buscar pela etiqueta, caso contrário buscar pela requisição
                    if (textEtiqueta.getText().length() == digTotal) {
                        tubos = TuboDao.carregaTubosConsulta(textEtiqueta.getText(), true, false);
                    }
                    if (tubos == null) {
                        // Non-numeric text, or text too large for an int, makes parseInt throw,
                        // and the catch below shows the warning.
                        tubos = TuboDao.carregaTubosConsulta(Integer.parseInt(Variaveis.filialPadrao), Integer.parseInt(Variaveis.filialPadrao), Integer.parseInt(textEtiqueta.getText()));
                    }
                    // Focus and the first-row selection are set before the result is checked, so
                    // they also happen when nothing is found.
                    ScreenUtil.requisitarFoco(scrollInformacoes);
                    tableInformacoes.getSelectionModel().setSelectionInterval(0, 0);
                    if (tubos == null || tubos.size() == 0) {
                        Funcoes.mensagem(this, "Não foi possível localizar o tubo/requisição.", Funcoes.MENSAGEM_AVISO);
                        textEtiqueta.selectAll();
                        textEtiqueta.grabFocus();
                    } else {

                        mostraInformacoesTubos(tubos);
                    }
                } catch (Exception ex) {
                    Funcoes.mensagem(this, "Não foi possível localizar o tubo/requisição.", Funcoes.MENSAGEM_AVISO);
                    textEtiqueta.selectAll();
                    textEtiqueta.grabFocus();
                } finally {
                    // The splash is removed in every outcome, including exceptions.
                    splash.apagar();
                }
            }
        }
    }

    /**
     * F2 opens the search of the focused field, Delete removes the selected label row after
     * confirmation, and Space toggles a tube's selection in the exam table.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
            if (e.getSource() == textSetor) {
                buttonSetor.doClick();
            } else if (e.getSource() == textEtiqueta) {
                buttonEtiqueta.doClick();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (e.getSource() == tableEtiquetas) {
                int row = tableEtiquetas.getSelectedRow();
                if (row >= 0) {
                    int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja remover o tubo?", Funcoes.MENSAGEM_PERGUNTA, false);
                    if (resp == JOptionPane.YES_OPTION) {
                        modelEtiquetas.removeLine(row);
                        // The exam list is cleared because it showed the exams of the removed row.
                        modelExames.clear();
                    }
                }
            }
        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getSource() == tableInformacoes) {
            // With the "Sel." column focused nothing is done here; elsewhere in the row, Space
            // inverts the row's flag and writes it to every row of the same recipient and soroteca
            // code.
            if (tableInformacoes.getSelectedColumn() == COLUNA_SELECAO) {
            } else {
                int row = ((JTable) e.getSource()).getSelectedRow();
                if (row >= 0) {
                    Integer recipiente = (Integer) modelInformacoes.getValueAt(row, COLUNA_RECIPIENTE);
                    Tubo tubo = (Tubo) modelInformacoes.getValueAt(row, COLUNA_TUBO);
                    boolean selecionado = !((Boolean) modelInformacoes.getValueAt(row, COLUNA_SELECAO));
                    for (int i = 0; i < modelInformacoes.getRowCount(); i++) {
                        int recipienteAux = (Integer) modelInformacoes.getValueAt(i, COLUNA_RECIPIENTE);
                        Tubo tuboAux = (Tubo) modelInformacoes.getValueAt(i, COLUNA_TUBO);
                        if (recipienteAux == recipiente && tuboAux.getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
                            // The flag keeps the model listener from repeating the same
                            // propagation for each write.
                            flagAlteracao = true;
                            modelInformacoes.setValueAt(selecionado, i, COLUNA_SELECAO);
                            flagAlteracao = false;
                        }
                    }

                }
            }
        }
    }

    @Deprecated
    public void keyReleased(KeyEvent e) {
    }

    @Deprecated
    public void focusGained(FocusEvent e) {
    }

    /**
     * On leaving the setor field, resolves the typed code into setorAux and its description; an
     * unknown code warns, clears setorAux and puts focus back, and an empty field clears both.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == textSetor) {
            if (!Funcoes.textoVazio(textSetor)) {
                try {
                    SetorVO setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, textSetor.getText());
                    if (setor == null) {
                        // A null lookup result is turned into an exception so it follows the same
                        // warning path as a lookup failure.
                        throw new Exception();
                    }
                    setorAux = setor;
                    labelDescSetor.setText(setor.getDescricao());
                } catch (Exception ex) {
                    Funcoes.mensagem(this, "Setor não localizado.", Funcoes.MENSAGEM_AVISO);
                    setorAux = null;
                    textSetor.selectAll();
                    textSetor.grabFocus();
                }
            } else {
                setorAux = null;
                labelDescSetor.setText("");
            }
        }
    }

    /**
     * Returns the fixed column name sso_codigo; getRetornoParaPesquisa supplies the code saved by
     * salvar().
     */
    public String getCampoRetornoParaPesquisa() {
        return "sso_codigo";
    }
}
