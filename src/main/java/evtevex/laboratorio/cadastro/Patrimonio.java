/*
 * A Swing dialog for entering or picking asset numbers. Each row holds a series, an invoice number
 * and a sector, and the rows live in a ModeloGridTable grid. The static factory sets a shared
 * selection flag before the constructor runs, and montaTela reads that flag to build one of two
 * column layouts. In entry mode the OK button adds rows or updates existing ones. In selection
 * mode the text fields are disabled and only the Sel column can be edited. Callers fill the grid
 * with setPatrimonios, may set the total and remaining counters, and read the rows back with
 * getPatrimonios.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class Patrimonio extends AbstractDialogoOKCancelar implements ActionListener {

    private TTextField textPatrimonio = new TTextField(13, TTextField.TEXTO);
    private TTextField textSerie = new TTextField(2, TTextField.TEXTO);
    private TTextField textNotaFiscal = new TTextField(8, TTextField.INTEIRO);
    private JComboBox comboSetor = new JComboBox();
    private JButton buttonOKPatrimonio = ComponenteFactory.novoJButton("OK", 'K', this);
    private ModeloGridTable modelo = null;
    private JTable tabela = null;
    private JLabel labelQtdeRestante = new JLabel("Qtde restante:");
    private JLabel labelValorQtdeRestante = new JLabel();
    private JLabel labelQtdeTotal = new JLabel("Qtde total:");
    private JLabel labelValorQtdeTotal = new JLabel();
    /**
     * Rows removed with the Delete key. adicionarPatrimonio sets a matching slot to null instead
     * of removing it, so the loop indices stay valid while it scans.
     */
    private ArrayList<DadosPatrimonio> excluidos = new ArrayList<DadosPatrimonio>();
    /**
     * Static, so the value is shared by every instance. A constructor called directly uses
     * whatever the factory last stored.
     */
    private static boolean isSelecionando = false;

    /**
     * Stores the mode flag before choosing a constructor. The flag is set even when the owner is
     * neither a Frame nor a Dialog; in that case null is returned.
     */
    public static Patrimonio novaInstancia(Object owner, boolean isSelecionandoPatrimonio) {
        isSelecionando = isSelecionandoPatrimonio;
        if (owner instanceof Frame) {
            return new Patrimonio((Frame) owner);
        } else if (owner instanceof Dialog) {
            return new Patrimonio((Dialog) owner);
        } else {
            return null;
        }
    }

    public Patrimonio(Frame owner) {
        super(owner, "Patrimônios");
        montaTela();
    }

    public Patrimonio(Dialog owner) {
        super(owner, "Patrimônios");
        montaTela();
    }

    /**
     * Sectors are loaded first so the combo already has its blank item at index 0 before any row
     * or validation uses it. The model is then built with a column order that depends on the mode.
     * The row arrays in setPatrimonios and adicionarPatrimonio are positional and must follow that
     * order.
     */
    private void montaTela() {
        preencheSetores();
        setSize(new Dimension(510, 300));
        setLocationRelativeTo(getParent());

        if (isSelecionando) {
            modelo = new ModeloGridTable(new String[]{"Patrimônio", "Série",
                        "Nota Fiscal", "Setor", "Sel", "Pode Alterar"}) {

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    // modelo here is the enclosing field. It is assigned by the time JTable asks
                    // about editability, so only the Sel checkbox column can be edited.
                    if (columnIndex == modelo.findColumn("Sel")) {
                        return true;
                    }
                    return false;
                }

                @Override
                public Class<?> getColumnClass(int columnIndex) {
                    if (columnIndex == modelo.findColumn("Sel")) {
                        return Boolean.class;
                    }
                    return Object.class;
                }

                // A structure change makes the JTable rebuild its columns from the model, which
                // would show the hidden columns again, so they are removed once more. tabela is
                // still null while the JTable constructor runs. Any exception is ignored, for
                // example when the column is already gone.
                @Override
                public void fireTableStructureChanged() {
                    super.fireTableStructureChanged();

                    try {
                        if (tabela != null) {
                            tabela.removeColumn(tabela.getColumn("Pode Alterar"));
                        }
                    } catch (Exception e) {
                    }
                }
            };
            tabela = new JTable(modelo);
            tabela.getTableHeader().addMouseListener(modelo);
            modelo.setColumnSize(new int[]{100, 80, 90, 0, 30, 0}, tabela);

            // a coluna 'Pode Alterar' continua no modelo, mas não é exibida
            tabela.removeColumn(tabela.getColumn("Pode Alterar"));
        } else {
            modelo = new ModeloGridTable(new String[]{"Patrimônio", "Série",
                        "Nota Fiscal", "Setor", "Pode Alterar", "Sel"}) {

                // Same reasoning as in selection mode, except that both Pode Alterar and Sel are
                // hidden here.
                @Override
                public void fireTableStructureChanged() {
                    super.fireTableStructureChanged();

                    try {
                        if (tabela != null) {
                            tabela.removeColumn(tabela.getColumn("Pode Alterar"));
                            tabela.removeColumn(tabela.getColumn("Sel"));
                        }
                    } catch (Exception e) {
                    }
                }
            };
            tabela = new JTable(modelo);
            tabela.getTableHeader().addMouseListener(modelo);
            modelo.setColumnSize(new int[]{100, 80, 90, 0, 0, 0}, tabela);

            // as colunas 'Pode Alterar' e 'Sel' continuam no modelo, mas não são exibidas
            tabela.removeColumn(tabela.getColumn("Pode Alterar"));
            tabela.removeColumn(tabela.getColumn("Sel"));
        }

        tabela.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Keys are handled only while a row is selected. removido records whether a row
                // was actually deleted, which is what later adjusts the remaining counter.
                if (tabela.getSelectedRow() > -1) {
                    boolean removido = false;
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        // YES_OPTION is taken as confirmation of the deletion.
                        if (Funcoes.mensagem(Patrimonio.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            int linha = tabela.getSelectedRow();

                            // Rows whose Pode Alterar value is false cannot be deleted. The cast
                            // expects a Boolean in that cell, which every row-building path in
                            // this class supplies.
                            if (!(Boolean) modelo.getValueAt(linha, modelo.findColumn("Pode Alterar"))) {
                                Funcoes.mensagem(Patrimonio.this, "Não é possível remover o patrimônio, pois, ele está sendo utilizado.", Funcoes.MENSAGEM_AVISO);
                                return;
                            }

                            // The sector cell may hold null or a non-SetorVO value, for example
                            // from setPatrimonios, so only a real SetorVO is kept.
                            SetorVO vo = modelo.getValueAt(linha, modelo.findColumn("Setor")) != null && (modelo.getValueAt(linha, modelo.findColumn("Setor")) instanceof SetorVO) ? (SetorVO) modelo.getValueAt(linha, modelo.findColumn("Setor")) : null;
                            // The row is copied into a DadosPatrimonio before removeLine deletes
                            // it from the model. Column lookups are by name, so they work in
                            // either mode.
                            DadosPatrimonio p = new DadosPatrimonio(null, modelo.getValueAt(linha, modelo.findColumn("Patrimônio")).toString(),
                                    modelo.getValueAt(linha, modelo.findColumn("Série")).toString(),
                                    modelo.getValueAt(linha, modelo.findColumn("Nota Fiscal")).toString(),
                                    vo,
                                    (Boolean) modelo.getValueAt(linha, modelo.findColumn("Pode Alterar")),
                                    (Boolean) modelo.getValueAt(linha, modelo.findColumn("Sel")));
                            excluidos.add(p);

                            modelo.removeLine(linha);
                            removido = true;

                            // Focus goes back to the table while rows remain; otherwise it goes to
                            // the asset field for a new entry.
                            if (tabela.getRowCount() > 0) {
                                tabela.grabFocus();
                            } else {
                                textPatrimonio.grabFocus();
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        // Space loads the selected row into the edit fields so the OK button can
                        // update it.
                        int linha = tabela.getSelectedRow();
                        textPatrimonio.setText(modelo.getValueAt(linha, modelo.findColumn("Patrimônio")).toString());
                        textSerie.setText(modelo.getValueAt(linha, modelo.findColumn("Série")).toString());
                        textNotaFiscal.setText(modelo.getValueAt(linha, modelo.findColumn("Nota Fiscal")).toString());
                        SetorVO vo = (SetorVO) modelo.getValueAt(linha, modelo.findColumn("Setor"));
                        // Selecting "" chooses the blank item first, so the combo stays blank when
                        // no sector code matches. The search compares codes as int values, not
                        // object identity.
                        comboSetor.setSelectedItem("");
                        for (int i = 0; i < comboSetor.getItemCount(); i++) {
                            if (comboSetor.getItemAt(i) instanceof SetorVO && ((SetorVO) comboSetor.getItemAt(i)).getCodigo().intValue() == vo.getCodigo().intValue()) {
                                comboSetor.setSelectedIndex(i);
                                break;
                            }
                        }

                        // In selection mode the text fields are disabled, so focus goes to the
                        // sector combo.
                        if (!isSelecionando) {
                            ScreenUtil.requisitarFoco(textSerie);
                        } else {
                            ScreenUtil.requisitarFoco(comboSetor);
                        }
                    }

                    // Gives back one unit to the remaining counter after a deletion. For example,
                    // with a total of 5.0, remaining 0.0 and 5 rows, one deletion leaves 4 rows;
                    // since 4 ≤ 5 the label becomes 1.0. When the total label is empty, the
                    // counter is not changed.
                    Double valor = 0d;
                    if (!Funcoes.textoVazio(labelValorQtdeRestante.getText())) {
                        valor = Double.parseDouble(labelValorQtdeRestante.getText());
                    }

                    if (removido && !Funcoes.textoVazio(labelValorQtdeTotal.getText()) && modelo.getRowCount() <= Double.parseDouble(labelValorQtdeTotal.getText())) {
                        labelValorQtdeRestante.setText(String.valueOf(valor + 1));
                    }
                }
            }
        });

        tabela.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click loads the row into the edit fields exactly as the Space key does.
                if (e.getClickCount() == 2) {
                    int linha = tabela.getSelectedRow();
                    textPatrimonio.setText(modelo.getValueAt(linha, modelo.findColumn("Patrimônio")).toString());
                    textSerie.setText(modelo.getValueAt(linha, modelo.findColumn("Série")).toString());
                    textNotaFiscal.setText(modelo.getValueAt(linha, modelo.findColumn("Nota Fiscal")).toString());
                    SetorVO vo = (SetorVO) modelo.getValueAt(linha, modelo.findColumn("Setor"));
                    comboSetor.setSelectedItem("");
                    for (int i = 0; i < comboSetor.getItemCount(); i++) {
                        if (comboSetor.getItemAt(i) instanceof SetorVO && ((SetorVO) comboSetor.getItemAt(i)).getCodigo().intValue() == vo.getCodigo().intValue()) {
                            comboSetor.setSelectedIndex(i);
                            break;
                        }
                    }

                    if (!isSelecionando) {
                        ScreenUtil.requisitarFoco(textSerie);
                    } else {
                        ScreenUtil.requisitarFoco(comboSetor);
                    }
                }
            }
        });

        // Grid layout: labels on row 0, inputs and the OK button on row 1, and the table on row 2
        // spanning all five columns.
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        JLabel labelPatrimonio = new JLabel("Patrimônio");
        labelPatrimonio.setDisplayedMnemonic('P');
        labelPatrimonio.setLabelFor(textPatrimonio);
        panel.add(labelPatrimonio, c);
        c.gridx++;

        JLabel labelSerie = new JLabel("Série");
        labelSerie.setDisplayedMnemonic('S');
        labelSerie.setLabelFor(textSerie);
        panel.add(labelSerie, c);
        c.gridx++;

        JLabel labelNota = new JLabel("Nota Fiscal");
        labelNota.setDisplayedMnemonic('N');
        labelNota.setLabelFor(textNotaFiscal);
        panel.add(labelNota, c);
        c.gridx++;

        JLabel labelSetor = new JLabel("Setor");
        labelSetor.setDisplayedMnemonic('e');
        labelSetor.setLabelFor(comboSetor);
        panel.add(labelSetor, c);

        c.gridx = 0;
        c.gridy++;
        textPatrimonio.setPreferredSize(new Dimension(100, 20));
        textPatrimonio.setMinimumSize(new Dimension(100, 20));
        panel.add(textPatrimonio, c);
        c.gridx++;

        textSerie.setPreferredSize(new Dimension(80, 20));
        textSerie.setMinimumSize(new Dimension(80, 20));
        panel.add(textSerie, c);
        c.gridx++;

        textNotaFiscal.setPreferredSize(new Dimension(80, 20));
        textNotaFiscal.setMinimumSize(new Dimension(80, 20));
        panel.add(textNotaFiscal, c);
        c.gridx++;

        // Only the sector combo takes extra horizontal space. The fill is reset afterwards so the
        // OK button keeps its fixed 40x20 size.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        comboSetor.setPreferredSize(new Dimension(120, 20));
        comboSetor.setMinimumSize(new Dimension(120, 20));
        panel.add(comboSetor, c);
        c.gridx++;

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        buttonOKPatrimonio.setPreferredSize(new Dimension(40, 20));
        buttonOKPatrimonio.setMinimumSize(new Dimension(40, 20));
        buttonOKPatrimonio.setMaximumSize(new Dimension(40, 20));
        panel.add(buttonOKPatrimonio, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JScrollPane scroll = new JScrollPane(tabela);
        // The small preferred size keeps the scroll pane from asking for the table's full size, so
        // its area comes from the weights and it fills the rest of the dialog.
        scroll.setPreferredSize(new Dimension(10, 20));
        panel.add(scroll, c);

        controlaCampos();

        //ordena o grid de Patrimonio pelo numero do patrimonio
        try {
            // The model is still empty at this point. Any sorting failure is ignored, and
            // setPatrimonios sorts again once rows are present.
            modelo.ordenarColunaSemTrocarSentido(modelo.findColumn("Patrimônio"));
        } catch (Exception e) {
        }
        if (!isSelecionando) {
            ScreenUtil.requisitarFoco(textPatrimonio);
        } else {
            ScreenUtil.requisitarFoco(tabela);
        }
    }

    /**
     * Asks for focus on the asset field each time visibility changes, in both modes.
     */
    @Override
    public void setVisible(boolean visible) {
        ScreenUtil.requisitarFoco(textPatrimonio);
        super.setVisible(visible);
    }

    /**
     * In selection mode only the sector combo, the OK button and the table stay usable.
     */
    private void controlaCampos() {
        textPatrimonio.setEnabled(!isSelecionando);
        textNotaFiscal.setEnabled(!isSelecionando);
        textSerie.setEnabled(!isSelecionando);
    }

    /**
     * Always returns true, so OK is accepted without further checks here. The rows stay available
     * through getPatrimonios.
     */
    @Override
    public boolean acaoOk() {
        return true;
    }

    /**
     * buttonOKPatrimonio was created with this dialog as its listener. Events from any other
     * source go to the base dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOKPatrimonio) {
            adicionarPatrimonio();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * The scan of excluidos runs before validation, so a matching slot is cleared even when a
     * later check returns early. When a match is found, the update branch below is skipped and the
     * number is appended again as a new row in entry mode.
     */
    private void adicionarPatrimonio() {
        boolean excluido = false;
        for (int i = 0; i < excluidos.size(); i++) {
            if (excluidos.get(i) != null) {
                DadosPatrimonio dados = excluidos.get(i);
                if (dados.getPatrimonio().equalsIgnoreCase(textPatrimonio.getText())) {
                    excluido = true;
                    excluidos.set(i, null);
                    break;
                }
            }
        }

        if (textPatrimonio.getText().isEmpty()) {
            Funcoes.mensagem(this, "O número do patrimônio deve ser informado.", Funcoes.MENSAGEM_AVISO);

            if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
                ScreenUtil.requisitarFoco(textPatrimonio);
            }
            return;
        }

        // Index 0 is the blank item added by preencheSetores, which means no sector was chosen.
        if (comboSetor.getSelectedIndex() == 0) {
            Funcoes.mensagem(this, "O setor deve ser selecionado.", Funcoes.MENSAGEM_AVISO);

            if (comboSetor.isEnabled() && comboSetor.isFocusable()) {
                ScreenUtil.requisitarFoco(comboSetor);
            }
            return;
        }

        if (Funcoes.textoVazio(textNotaFiscal)) {
            Funcoes.mensagem(this, "Número da nota fiscal deve ser informado!", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textNotaFiscal);
            return;
        }

        try {
            // The used-number check queries the default branch. Its result blocks the entry only
            // in entry mode; in selection mode the query still runs but is not enforced.
            if (new MaterialPatrimonioService().patrimonioJaUsado(Variaveis.filialPadrao, textPatrimonio.getText()) && !isSelecionando) {
                Funcoes.mensagem(this, "O código do patrimônio informado já foi utilizado.", Funcoes.MENSAGEM_AVISO);

                if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
                    ScreenUtil.requisitarFoco(textPatrimonio);
                }
                return;
            }
        } catch (SQLException ex) {
            Funcoes.mensagem(this, "Não foi possível verificar se o patrimônio está disponível.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        // When the number is found in the grid, and was not just re-entered after a deletion, that
        // row's series, invoice number and sector are overwritten. Otherwise, entry mode appends a
        // row with Pode Alterar and Sel set to true. Selection mode appends nothing, so unknown
        // numbers have no effect.
        int pos = modelo.localizar(modelo.findColumn("Patrimônio"), textPatrimonio.getText());
        if (pos >= 0 && !excluido) {
            modelo.setValueAt(textSerie.getText(), pos, modelo.findColumn("Série"));
            modelo.setValueAt(textNotaFiscal.getText(), pos, modelo.findColumn("Nota Fiscal"));
            modelo.setValueAt(comboSetor.getSelectedItem(), pos, modelo.findColumn("Setor"));
        } else if (!isSelecionando) {
            modelo.addLine(new Object[]{textPatrimonio.getText(), textSerie.getText(),
                        textNotaFiscal.getText(), comboSetor.getSelectedItem(), true, true});

            // Takes one unit off the remaining counter for each appended row. The value has no
            // lower bound here: a sixth row against a remaining of 0.0 shows -1.0. An empty label
            // is left unchanged.
            Double valor = null;
            if (!Funcoes.textoVazio(labelValorQtdeRestante.getText())) {
                valor = Double.parseDouble(labelValorQtdeRestante.getText()) - 1;
            }

            if (valor != null) {
                labelValorQtdeRestante.setText(valor.toString());
            }
        }

        // The sector combo is not cleared, so several entries in a row keep the same sector.
        textPatrimonio.clear();
        textSerie.clear();
        textNotaFiscal.clear();

        if (!isSelecionando) {
            ScreenUtil.requisitarFoco(textPatrimonio);
        } else {
            ScreenUtil.requisitarFoco(comboSetor);
        }
    }

    /**
     * Loads the sectors of the default branch and sorts them case-insensitively by description. A
     * blank first item gives index 0 its no-sector meaning. Any failure is reported through
     * ErrorLogger and the dialog still opens.
     */
    private void preencheSetores() {
        SetorService service = new SetorService();
        try {
            Set<SetorVO> setores = service.loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
            ArrayList<SetorVO> set = new ArrayList<SetorVO>(setores);
            Collections.sort(set, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    // Pairs that are not both SetorVO compare as equal, so they keep their
                    // relative order in the sort.
                    if (o1 instanceof SetorVO && o2 instanceof SetorVO) {
                        return ((SetorVO) o1).getDescricao().compareToIgnoreCase(((SetorVO) o2).getDescricao());
                    }
                    return 0;
                }
            });
            comboSetor.removeAllItems();
            comboSetor.addItem("");
            for (SetorVO s : set) {
                comboSetor.addItem(s);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Patrimonio: 894");
        }
    }

    /**
     * Preenche a tabela com os patrimônios informados.
     */
    public void setPatrimonios(ArrayList<DadosPatrimonio> patrimonios) {
        // Always clears the grid. A null list leaves it empty, skips the sorting and leaves focus
        // where it is. The row arrays follow each mode's column order: Pode Alterar then Sel in
        // entry mode, Sel then Pode Alterar in selection mode. In entry mode, incoming rows start
        // with Sel false.
        modelo.clear();
        if (patrimonios != null) {
            for (DadosPatrimonio p : patrimonios) {
                if (!isSelecionando) {
                    modelo.addLine(new Object[]{p.getPatrimonio(), p.getSerie(), p.getNotaFiscal(), p.getSetor(), p.isPodeAlterar(), false});
                } else {
                    modelo.addLine(new Object[]{p.getPatrimonio(), p.getSerie(), p.getNotaFiscal(), p.getSetor(), p.isSelecionado(), p.isPodeAlterar()});
                }
            }

            try {
                modelo.ordenarColunaSemTrocarSentido(modelo.findColumn("Patrimônio"));
            } catch (Exception e) {
            }

            // Selects the first row so that the Delete and Space keys work at once without a
            // click.
            tabela.getSelectionModel().setSelectionInterval(0, 0);
            ScreenUtil.requisitarFoco(tabela);
        }
    }

    /**
     * Returns one entry per row still in the grid, including the hidden columns. Rows deleted with
     * the Delete key are left out. Series and invoice number are cast to String, and a non-SetorVO
     * sector becomes null.
     */
    public ArrayList<DadosPatrimonio> getPatrimonios() {
        ArrayList<DadosPatrimonio> retorno = new ArrayList<DadosPatrimonio>();
        //percorre o modelo

        for (int i = 0; i < modelo.getRowCount(); i++) {
            SetorVO vo = modelo.getValueAt(i, modelo.findColumn("Setor")) != null && (modelo.getValueAt(i, modelo.findColumn("Setor")) instanceof SetorVO) ? (SetorVO) modelo.getValueAt(i, modelo.findColumn("Setor")) : null;
            DadosPatrimonio p = new DadosPatrimonio(null, modelo.getValueAt(i, modelo.findColumn("Patrimônio")).toString(),
                    (String) modelo.getValueAt(i, modelo.findColumn("Série")),
                    (String) modelo.getValueAt(i, modelo.findColumn("Nota Fiscal")),
                    vo,
                    (Boolean) modelo.getValueAt(i, modelo.findColumn("Pode Alterar")),
                    (Boolean) modelo.getValueAt(i, modelo.findColumn("Sel")));
            retorno.add(p);
        }

        return retorno;
    }

    /**
     * Sets the total and the remaining counter to the quantity on the invoice item, without
     * subtracting rows already in the grid. It also pre-fills the invoice number and series for
     * new entries.
     */
    public void setNotaFiscalEntrada(NotaFiscalMaterialBean notaMat) {
        labelValorQtdeTotal.setText(notaMat.getQuantidade().toString());
        labelValorQtdeRestante.setText(notaMat.getQuantidade().toString());
        textNotaFiscal.setText(notaMat.getNotaFiscal().getNumero().toString());
        textSerie.setText(notaMat.getNotaFiscal().getSerie().getCodigo());
    }

    /**
     * Remaining is the total minus the current row count. For example, with 10.0 received and 3
     * rows it shows 7.0, so this should be called after setPatrimonios. Null, zero or negative
     * input sets remaining to 0.0 and leaves the total label untouched.
     */
    public void setQuantidadeRecebida(Double qtde) {
        if (qtde != null && qtde > 0) {
            labelValorQtdeTotal.setText(qtde.toString());
            labelValorQtdeRestante.setText(String.valueOf(qtde - modelo.getRowCount()));
        } else {
            labelValorQtdeRestante.setText("0.0");
        }
    }
}
