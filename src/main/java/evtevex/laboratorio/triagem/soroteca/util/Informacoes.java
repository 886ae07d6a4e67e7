/*
 * Shows the details of one tube (Tubo) and adds it to or removes it from a tube container. The
 * constructor stores the two host panels, the entry field and the Soroteca, wires both buttons to
 * this listener and builds the layout through desenha. preencheInformacoes copies a tube into
 * labels and the exam table and sets button states through controlaCampos, which reads the
 * container given by setTuboContainer. actionPerformed hands Adicionar and Remover to that
 * container, may print an identification label, then resets the entry field and calls
 * soroteca.controlaCampos(false). A Swing Timer blinks the expiry warning while an expired tube is
 * shown.
 */
package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.soroteca.Soroteca;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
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
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

public class Informacoes implements ActionListener {

    /**
     * Tube currently shown; null after a removal or when nothing is shown. The selection listener,
     * controlaCampos and both button actions all read this field.
     */
    private Tubo tubo;
    private final JLabel labelVlrEtiqueta = new JLabel();
    private final JLabel labelVlrRequisicao = new JLabel();
    private final JLabel labelVlrPaciente = new JLabel();
    private final JLabel labelVlrDataRetiradaSoroteca = new JLabel();
    private final JLabel labelVlrDataSoroteca = new JLabel();
    private final JLabel labelVlrFilial = new JLabel();
    private final JLabel labelVlrDescricaoRecipiente = new JLabel();
    /**
     * Hidden until an expired tube is shown; timerAvisoTuboVencido then toggles its colour.
     */
    private final JLabel labelTuboVencido = new JLabel("Tubo Vencido!");
    /**
     * Three rows by one column; desenha makes it wrap by word and unfocusable, and gives it a
     * label background.
     */
    private final JTextArea areaVlrConservarSoroteca = new JTextArea(3, 1);
    /**
     * Built in desenha, so it is null until the constructor calls desenha. Each row also stores
     * the Exame object at index 4, after the four named columns, and the selection listener reads
     * it back from there.
     */
    private ModeloGridTable modeloExames = null;
    private JTable tableExames = null;
    private JScrollPane scrollExames = null;
    private JScrollPane scrollConservarSoroteca = null;
    private JPanel containerDadosGerais = null;
    private JPanel containerConservacao = null;
    /**
     * Right-aligned strip holding the expiry warning, Remover and Adicionar, in that order.
     */
    private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton buttonAdicionar = new JButton("Adicionar");
    private final JButton buttonRemover = new JButton("Remover");
    /**
     * Set only through setTuboContainer; both button actions return at once while it is null.
     */
    private TuboContainer containerTubos = null;
    /**
     * Entry field that is cleared and refocused after each add, and refocused after each remove.
     */
    private TTextField componenteSelecionar = null;
    private Soroteca soroteca = null;

    /**
     * Must be called before a tube is shown in remove mode: controlaCampos dereferences this
     * container when habilita is true, the tube is non-null and adicionar is false.
     */
    public void setTuboContainer(TuboContainer container) {
        containerTubos = container;
    }

    /**
     * Both buttons share this object as their listener, and actionPerformed tells them apart by
     * event source. The mnemonics give Alt+A and Alt+R shortcuts. desenha must run here, before
     * any call to limpaInformacoes, because it creates modeloExames.
     */
    public Informacoes(JPanel containerDadosGerais, JPanel containerConservacao, TTextField componenteSelecionar, Soroteca soroteca) {
        this.containerDadosGerais = containerDadosGerais;
        this.containerConservacao = containerConservacao;
        this.componenteSelecionar = componenteSelecionar;
        this.soroteca = soroteca;
        buttonAdicionar.setMnemonic('a');
        buttonAdicionar.addActionListener(this);
        buttonRemover.setMnemonic('r');
        buttonRemover.addActionListener(this);
        labelTuboVencido.setVisible(false);
        desenha();
    }

    /**
     * Este método retorna o tubo que está sendo exibido na janela de inf. do
     * tubo.
     *
     * @return Tubo - objeto do tubo.
     */
    public Tubo getTubo() {
        return tubo;
    }

    /**
     * Este método preenche os campos da janela de inf. do tubo.
     *
     * @param tubo Tubo - objeto do tubo.
     * @param isAdicionando boolean - indica se está adicionando ou removendo o
     * tubo.
     */
    public void preencheInformacoes(Tubo tubo, boolean isAdicionando) {
        // The field is set first because controlaCampos reads it. limpaInformacoes disables both
        // buttons, and the next call re-enables them for the new tube. With a null tube both
        // buttons stay disabled and the method returns with the fields cleared.
        this.tubo = tubo;
        limpaInformacoes();
        controlaCampos(true, isAdicionando);
        if (tubo == null) {
            return;
        }

        // Assumes the tube's filial, paciente and recipienteFilho are non-null; a null one throws
        // here.
        labelVlrFilial.setText(tubo.getFilial().getCodigo().toString());
        labelVlrPaciente.setText(tubo.getPaciente().getNome());
        labelVlrEtiqueta.setText(tubo.getEtiqueta());
        labelVlrDescricaoRecipiente.setText(tubo.getRecipienteFilho().getDescricao());

        // Skips an exam when a row already has the same code and material, compared ignoring case.
        // For example, GLI/SORO and GLI/soro in the same tube produce one row. Because the table
        // was just cleared, duplicates are only checked within this tube's list.
        List<Exame> listaExames = tubo.getExames();
        for (int i = 0; i < listaExames.size(); i++) {
            Exame exame = listaExames.get(i);
            boolean podeAdicionarExame = true;
            for (int j = 0; j < modeloExames.getRowCount(); j++) {
                String codigoExame = modeloExames.getValueAt(j, 0).toString();
                String codigoMaterial = modeloExames.getValueAt(j, 1).toString();
                if (codigoExame.equalsIgnoreCase(exame.getCodigo())
                        && codigoMaterial.equalsIgnoreCase(exame.getMaterial())) {
                    podeAdicionarExame = false;
                    break;
                }
            }
            if (podeAdicionarExame) {
                modeloExames.addLine(new Object[]{exame.getCodigo(), exame.getMaterial(),
                            exame.getDescricao(), exame.getSituacao(), exame});
            }
        }

        // A sort column of -1 means none has been chosen, so the rows are sorted by the Cód.
        // column. Otherwise the column chosen by clicking the header is reapplied without flipping
        // its direction.
        if (modeloExames.getColunaOrdenacao() == -1) {
            modeloExames.ordenarColunaSemTrocarSentido(modeloExames.findColumn("Cód."));
        } else {
            modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
        }

        // The conservation text depends on the tube's sector code.
        areaVlrConservarSoroteca.setText(tubo.getConservacao(tubo.getSetor().getCodigo()));

        // The storage time is shown with hours and minutes; the planned removal date at 151 is
        // shown as a date only. A null date shows an empty label.
        if (tubo.getDataHoraSoroteca() != null) {
            labelVlrDataSoroteca.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", tubo.getDataHoraSoroteca()));
        } else {
            labelVlrDataSoroteca.setText("");
        }

        if (tubo.getDataRetiradaSoroteca() != null) {
            labelVlrDataRetiradaSoroteca.setText(Funcoes.formataData("dd/MM/yyyy", tubo.getDataRetiradaSoroteca()));
        } else {
            labelVlrDataRetiradaSoroteca.setText("");
        }

        // An initial delay of 0 makes the first colour toggle happen at once, and later toggles
        // follow every 300 ms.
        if (tubo.isVencido()) {
            labelTuboVencido.setVisible(true);
            timerAvisoTuboVencido.setInitialDelay(0);
            timerAvisoTuboVencido.start();
        } else {
            labelTuboVencido.setVisible(false);
            timerAvisoTuboVencido.stop();
        }

        // In add mode focus moves to Adicionar; in remove mode focus is left where it is.
        if (isAdicionando) {
            ScreenUtil.requisitarFoco(buttonAdicionar);
        }
    }

    /**
     * Este método limpa todos os campos da janela de inf. do tubo.
     */
    public void limpaInformacoes() {
        // Leaves the requisition label empty too; it is only filled again when an exam row is
        // selected. controlaCampos(false, false) always disables both buttons.
        labelVlrFilial.setText("");
        labelVlrRequisicao.setText("");
        labelVlrPaciente.setText("");
        labelVlrEtiqueta.setText("");
        labelVlrDescricaoRecipiente.setText("");
        areaVlrConservarSoroteca.setText("");
        labelVlrDataRetiradaSoroteca.setText("");
        labelVlrDataSoroteca.setText("");
        labelTuboVencido.setVisible(false);
        modeloExames.clear();
        controlaCampos(false, false);
    }

    private void desenha() {
        // An empty TitledBorder draws a frame around each value label.
        Component[] componentes = {labelVlrEtiqueta, labelVlrRequisicao, labelVlrPaciente,
            labelVlrFilial, labelVlrDataRetiradaSoroteca, labelVlrDataSoroteca, labelVlrDescricaoRecipiente};
        ScreenUtil.setBorda(componentes, new TitledBorder(""));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        // One Dimension is shared by several labels. labelVlrEtiqueta is later fixed at 110 wide
        // at 251, which replaces the 120 set here.
        Dimension d = new Dimension(50, 20);
        labelVlrFilial.setMinimumSize(d);
        labelVlrFilial.setPreferredSize(d);
        labelVlrPaciente.setMinimumSize(d);
        labelVlrPaciente.setPreferredSize(d);
        labelVlrDescricaoRecipiente.setMinimumSize(d);
        labelVlrDescricaoRecipiente.setPreferredSize(d);
        d = new Dimension(120, 20);
        labelVlrEtiqueta.setMinimumSize(d);
        labelVlrEtiqueta.setPreferredSize(d);
        d = new Dimension(116, 20);
        labelVlrRequisicao.setMinimumSize(d);
        labelVlrRequisicao.setPreferredSize(d);

        // No cell can be edited. getColumnClass reports String for every visible column.
        modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Sit."}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                Object[] classes = new Object[]{String.class, String.class, String.class,
                    String.class, Tubo.class};
                return (Class<?>) classes[columnIndex];
            }
        };
        tableExames = new JTable(modeloExames);
        modeloExames.setColumnSize(new int[]{70, 50, 0, 50}, tableExames);
        // When a row is selected, shows that exam's requisition code, then " / ", then the tube
        // sector's sigla. For example, requisition 1234 in sector BIO shows "1234 / BIO". A
        // cleared selection (row -1) leaves the label unchanged.
        tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = -1;
                if ((row = tableExames.getSelectedRow()) > -1) {
                    Exame aux = (Exame) modeloExames.getValueAt(row, 4);
                    if (aux != null) {
                        labelVlrRequisicao.setText(aux.getCodigoRequisicao() + " / " + tubo.getSetor().getSigla());
                    }
                }
            }
        });
        // The model itself receives header mouse events, and preencheInformacoes reads its
        // getColunaOrdenacao to reapply the current order.
        tableExames.getTableHeader().addMouseListener(modeloExames);
        scrollExames = new JScrollPane(tableExames);
        scrollExames.setMinimumSize(new Dimension(315, 70));
        // The columns report String.class, and JTable finds no String renderer, so its lookup
        // climbs to Object and uses ExamesRenderer for every cell.
        tableExames.setDefaultRenderer(Object.class, new ExamesRenderer());

        scrollConservarSoroteca = new JScrollPane(areaVlrConservarSoroteca);
        scrollConservarSoroteca.setBorder(null);

        labelTuboVencido.setForeground(Color.RED);
        // The warning font is two points larger than the label's default.
        labelTuboVencido.setFont(labelTuboVencido.getFont().deriveFont(new Float(labelTuboVencido.getFont().getSize() + 2)));
        panelBotoes.add(labelTuboVencido);
        panelBotoes.add(buttonRemover);
        panelBotoes.add(buttonAdicionar);

        labelVlrEtiqueta.setMinimumSize(new Dimension(110, 20));
        labelVlrEtiqueta.setPreferredSize(new Dimension(110, 20));
        labelVlrEtiqueta.setMaximumSize(new Dimension(110, 20));

        // Left grid layout. Row 0 holds Filial and its value, then Req./Setor and the requisition
        // value, each spanning two cells. Row 1 holds Paciente with its value spanning four cells.
        // Row 2 holds Etiqueta with its value spanning three cells, followed by the container
        // description. Row 3 is the button strip spanning all five columns.
        JPanel panelInfoTuboEsq = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = c.weighty = 0;
        c.gridx = c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panelInfoTuboEsq.add(new JLabel("Filial:"), c);
        c.gridx++;
        panelInfoTuboEsq.add(labelVlrFilial, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 1, 0);
        c.gridwidth = 2;
        panelInfoTuboEsq.add(new JLabel("Req./Setor:"), c);
        c.gridx += 2;
        c.insets = new Insets(0, 0, 1, 0);
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelInfoTuboEsq.add(labelVlrRequisicao, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panelInfoTuboEsq.add(new JLabel("Paciente:"), c);
        c.gridx++;
        c.gridwidth = 4;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelInfoTuboEsq.add(labelVlrPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panelInfoTuboEsq.add(new JLabel("Etiqueta:"), c);
        c.gridx++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelInfoTuboEsq.add(labelVlrEtiqueta, c);
        c.gridx += 3;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelInfoTuboEsq.add(labelVlrDescricaoRecipiente, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelInfoTuboEsq.add(panelBotoes, c);

        // The host panel's layout is replaced. The info grid and the exam table share the extra
        // width with weights 1 and 0.9.
        containerDadosGerais.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        containerDadosGerais.add(panelInfoTuboEsq, c);
        c.gridx++;
        c.weightx = 0.9;
        containerDadosGerais.add(scrollExames, c);

        // This panel's layout is not set here, so these constraints only take effect if it already
        // uses GridBagLayout.
        c = new GridBagConstraints();
        c.insets = new Insets(1, 0, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = c.gridy = 0;
        c.weightx = c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        areaVlrConservarSoroteca.setFocusable(false);
        // Copies a label's background so the text area reads like a label.
        areaVlrConservarSoroteca.setBackground(labelVlrDataRetiradaSoroteca.getBackground());
        areaVlrConservarSoroteca.setMinimumSize(new Dimension(150, 20));
        areaVlrConservarSoroteca.setPreferredSize(new Dimension(150, 20));
        areaVlrConservarSoroteca.setLineWrap(true);
        areaVlrConservarSoroteca.setWrapStyleWord(true);
        containerConservacao.add(scrollConservarSoroteca, c);
        c.gridy++;
        c.weightx = c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        containerConservacao.add(new JLabel("Data Armazenamento:"), c);
        c.gridy++;
        labelVlrDataSoroteca.setMinimumSize(new Dimension(150, 20));
        labelVlrDataSoroteca.setPreferredSize(new Dimension(150, 20));
        containerConservacao.add(labelVlrDataSoroteca, c);
        c.gridy++;
        containerConservacao.add(new JLabel("Previsão de Retirada:"), c);
        c.gridy++;
        labelVlrDataRetiradaSoroteca.setMinimumSize(new Dimension(150, 20));
        labelVlrDataRetiradaSoroteca.setPreferredSize(new Dimension(150, 20));
        containerConservacao.add(labelVlrDataRetiradaSoroteca, c);
    }

    /**
     * Builds a new empty panel on each call; none of the components created in desenha are placed
     * in it.
     */
    public JPanel getPanel() {
        return new JPanel(new GridBagLayout());
    }

    /**
     * Este método habilita ou não os botões de adicionar e remover conforme o
     * tubo exibido.
     *
     * @param habilita boolean - indica se os componentes serão habilitados.
     * @param adicionar boolean - indica se está adicionando ou removendo o
     * tubo.
     */
    public void controlaCampos(boolean habilita, boolean adicionar) {
        // Adicionar is enabled only in add mode for a tube whose podeAdicionarTubo is true.
        // Remover is enabled only in remove mode for a tube the container already holds. For
        // example, controlaCampos(true, false) with a tube already in the container enables only
        // Remover. Short-circuit evaluation means containerTubos is not touched when habilita is
        // false or the tube is null.
        buttonAdicionar.setEnabled(habilita && adicionar
                && tubo != null && tubo.podeAdicionarTubo());
        buttonRemover.setEnabled(habilita && tubo != null
                && !adicionar && containerTubos.isTuboAdicionado(tubo));
    }

    /**
     * Colours each exam row's cells by the value in that row's Sit. column.
     */
    class ExamesRenderer extends DefaultTableCellRenderer {

        public ExamesRenderer() {
        }

        public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                boolean selected, boolean focused, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, selected, focused,
                    row, column);
            setValue(value);
            if (selected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // A Sit. value that is null, "" or " " keeps the table colours. Any other value takes
            // the first colour from Tipos.getCorSituacaoExame. When the row is selected, that
            // colour is darkened by 30, unless it already equals the selection background.
            if (row < modeloExames.getRowCount()) {
                if (modeloExames.getValueAt(row, modeloExames.findColumn("Sit.")) != null
                        && !modeloExames.getValueAt(row, modeloExames.findColumn("Sit.")).equals("")
                        && !modeloExames.getValueAt(row, modeloExames.findColumn("Sit.")).equals(" ")) {
                    String b = (String) modeloExames.getValueAt(row, modeloExames.findColumn("Sit."));
                    c.setBackground(Tipos.getCorSituacaoExame(b)[0]);
                    if (selected && c.getBackground() != table.getSelectionBackground()) {
                        c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
                    }
                }
            }
            // Uses the standard UIManager focus borders. Because isCellEditable is false for every
            // cell, the branch that applies focus colours at 405 never runs for this table.
            if (focused) {
                Border border = null;
                if (selected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                } else {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                ((JComponent) c).setBorder(border);
                if (!selected && table.isCellEditable(row, column)) {
                    Color col = null;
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

    public void actionPerformed(ActionEvent e) {
        // Botão Adicionar.
        if (e.getSource() == buttonAdicionar) {
            if (containerTubos == null) {
                return;
            }
            // There are three cases: a limited container with free positions, a limited container
            // that is full (warning, then return), and an unlimited container, where the tube is
            // added with no position chosen here.
            if (containerTubos.isNumeroPosicoesLimitado() && containerTubos.getNumeroPosicoesVazias() > 0) {
                List<Tubo> listaTubos = containerTubos.getTubosSelecionados();
                // This branch assumes a limited container is a TuboContainerJTabuleiro; any other
                // type throws ClassCastException.
                List<Posicao> listaPosicoes = ((TuboContainerJTabuleiro) containerTubos).getPosicoesSelecionadas();
                // If the selected position already holds a tube, the user is asked first.
                // NO_OPTION cancels. Otherwise the selection is dropped so the next empty
                // position is used.
                if (listaTubos != null && listaTubos.size() > 0) {
                    Tubo aux = listaTubos.get(0);
                    if (aux != null) {
                        int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "A posição já está ocupada pelo tubo de etiqueta: \"" + aux.getEtiqueta() + "\".\nDeseja adicionar o tubo na próxima posição vazia?", Funcoes.MENSAGEM_PERGUNTA);
                        // Only NO_OPTION cancels; any other return value continues to the next
                        // empty position.
                        if (resp == JOptionPane.NO_OPTION) {
                            return;
                        }
                        listaPosicoes = null;
                    }
                }
                Tubo auxTubo = tubo;
                Posicao posicao = null;
                // Uses the first selected position if there is one, otherwise asks the board for
                // the next empty one. If the board returns null although positions are free, the
                // user is told to pick one by hand and nothing is added.
                if (listaPosicoes != null && listaPosicoes.size() > 0) {
                    posicao = listaPosicoes.get(0);
                } else {
                    posicao = ((TuboContainerJTabuleiro) containerTubos).selecionarProximaPosicaoVazia();
                }
                if (posicao == null) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não há próximas posições, porém há posições vazias.\nPor favor, selecione a posição desejada e adicione o tubo manualmente.", Funcoes.MENSAGEM_AVISO);
                    return;
                }
                // The position is set on the tube before the container receives it.
                auxTubo.setPosicaoSoroteca(posicao);
                containerTubos.addTubo(auxTubo, true);
                containerTubos.selecionarTubo(auxTubo, true);
                containerTubos.mostrarInformacoesTubo(auxTubo);

                // Imprime a etiqueta com o ID do tubo, se estiver
                // configurado para imprimir.
                if (Soroteca.isImprimirIdentificacaoTubos()) {
                    // Printing happens only when the setting is on and a rack (estante) is loaded.
                    // Only SQLException is caught and shown. Integer.parseInt throws
                    // NumberFormatException if the default filial is not numeric.
                    EstanteBean estante = Soroteca.getEstante();
                    if (estante != null) {
                        try {
                            Impressao.imprimirIdentificacaoTubo(
                                    Integer.parseInt(Variaveis.filialPadrao),
                                    auxTubo.getFilial().getCodigo(),
                                    estante.getCodigo(),
                                    auxTubo.getCodigoRequisicaoEtiqueta(),
                                    auxTubo.getRecipienteFilho().getCodigo(),
                                    auxTubo.getSetor().getCodigo(),
                                    estante.getGeladeira().getCodigo(),
                                    estante.getPrateleira().getCodigo(),
                                    auxTubo.getDataHoraSoroteca(),
                                    auxTubo.getDataRetiradaSoroteca());
                        } catch (SQLException e1) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir a identificação dos tubos.\n" + e1.getMessage(), e1.getStackTrace());
                        }
                    }
                }
            } else if (containerTubos.isNumeroPosicoesLimitado() && containerTubos.getNumeroPosicoesVazias() <= 0) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A estante está cheia", Funcoes.MENSAGEM_AVISO);
                return;
            } else {
                // Unlimited container: the tube is added as it is, with no position set.
                containerTubos.addTubo(tubo, true);
                containerTubos.selecionarTubo(tubo, true);
                containerTubos.mostrarInformacoesTubo(tubo);

                // Imprime a etiqueta com o ID do tubo, se estiver
                // configurado para imprimir.
                if (Soroteca.isImprimirIdentificacaoTubos()) {
                    EstanteBean estante = Soroteca.getEstante();
                    if (estante != null) {
                        try {
                            Impressao.imprimirIdentificacaoTubo(
                                    Integer.parseInt(Variaveis.filialPadrao),
                                    tubo.getFilial().getCodigo(),
                                    estante.getCodigo(),
                                    tubo.getCodigoRequisicaoEtiqueta(),
                                    tubo.getRecipienteFilho().getCodigo(),
                                    tubo.getSetor().getCodigo(),
                                    estante.getGeladeira().getCodigo(),
                                    estante.getPrateleira().getCodigo(),
                                    tubo.getDataHoraSoroteca(),
                                    tubo.getDataRetiradaSoroteca());
                        } catch (SQLException e1) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir a identificação dos tubos.\n" + e1.getMessage(), e1.getStackTrace());
                        }
                    }
                }
            }
            // This step runs after either successful add path, but not in the full-rack case,
            // which returned earlier. On a board the selection then moves to the next empty
            // position, and if none remains the info panel is cleared.
            if (componenteSelecionar != null) {
                componenteSelecionar.clear();
                ScreenUtil.requisitarFoco(componenteSelecionar);
                if (containerTubos instanceof TuboContainerJTabuleiro) {
                    Posicao aux = ((TuboContainerJTabuleiro) containerTubos).selecionarProximaPosicaoVazia();
                    if (aux == null) {
                        limpaInformacoes();
                    }
                }
            }
            soroteca.controlaCampos(false);
        }

        // Botão Remover.
        if (e.getSource() == buttonRemover) {
            if (containerTubos == null) {
                return;
            }
            //Verifica se o tubo possui exames sem resultado.
            Iterator it = tubo.getExames().iterator();
            ArrayList<Exame> descricaoExamesSemResultado = new ArrayList<Exame>();
            while (it.hasNext()) {
                Exame exame = (Exame) it.next();
                if (Funcoes.textoVazio(exame.getSituacao())) {
                    boolean podeAdicionarExame = true;
                    for (Exame ex : descricaoExamesSemResultado) {
                        if (ex.getCodigo().equals(exame.getCodigo()) && ex.getCodigoMaterial() == exame.getCodigoMaterial()) {
                            podeAdicionarExame = false;
                            break;
                        }
                    }
                    if (podeAdicionarExame) {
                        descricaoExamesSemResultado.add(exame);
                    }
                }
            }

            // With two such exams A and B the message reads "Os seguintes exames não possuem
            // resultado: " then each name quoted in font tags, joined by ",\n" and ending with
            // ".\n", followed by the question. With none, only the question is shown.
            StringBuilder buf = new StringBuilder();
            //Existe exame sem resultado
            if (descricaoExamesSemResultado.size() > 0) {
                if (descricaoExamesSemResultado.size() > 1) {
                    buf.append("Os seguintes exames não possuem resultado: ");
                } else {
                    buf.append("O seguinte exame não possui resultado: ");
                }
                for (int i = 0; i < descricaoExamesSemResultado.size(); i++) {
                    if (i > 0) {
                        buf.append(",\n");
                    }
                    buf.append("<font color=red>\"").append(descricaoExamesSemResultado.get(i).getDescricao()).append("\"</font>");
                }
                buf.append(".\n");
            }

            int resp = Funcoes.mensagem(Laboratorio.getInstancia(), buf.toString() + "Confirma a remoção do tubo?", Funcoes.MENSAGEM_PERGUNTA);
            // Only NO_OPTION cancels; any other answer removes the tube.
            if (resp == JOptionPane.NO_OPTION) {
                return;
            }
            containerTubos.removerTubo(tubo);
            // Passing null clears every field, sets tubo to null and leaves both buttons disabled.
            preencheInformacoes(null, false);
            soroteca.controlaCampos(false);
            ScreenUtil.requisitarFoco(componenteSelecionar);
        }
    }
    /**
     * This field initializer runs before the constructor body even though it is declared last. The
     * identity comparison works because the foreground is only ever set to the Color.RED and
     * Color.BLACK constants.
     */
    private final Timer timerAvisoTuboVencido = new Timer(300, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            labelTuboVencido.setForeground(labelTuboVencido.getForeground() == Color.RED ? Color.BLACK : Color.RED);
        }
    });
}
