/*
 * A dialog that splits the plan-of-accounts and cost-center entries of one or more payments
 * (lancamentos) across the receivable/payable titles they settle. The constructor fills a payment
 * combo, a PanelPlanoContaCentroCusto holding the selected payment's entries, and a grid with one
 * row per title. Selecting an entry in the panel swaps the grid's plan or center column to that
 * entry's per-title values. These values live in two flat working lists keyed by payment index
 * code, title code, account reduzido and origem. Leaving a payment in the combo writes the panel
 * back into it, and entering one reloads the panel. acaoOk flushes pending edits, prunes and
 * validates the distribution; getLancamentos then copies the positive values into each payment and
 * sets every payment code to null, so the index codes it matches on are gone after one call.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoRPBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaRPBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Color;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Besides being the dialog, the class receives its own button clicks, the panel's list-selection
 * changes and the combo's item changes. It also answers the panel's request for the bean being
 * edited, so all coordination between panel, combo and grid passes through the methods below.
 */
public class AlterarPlanoCustoPagamentos extends AbstractDialogoOKCancelar implements ActionListener, ListSelectionListener, BuscaBeanPreenchido, ItemListener {

    /**
     * Replaces the selected payment's plan and center entries with entries built from every title;
     * enabled only when controlarCampos allows it.
     */
    private JButton buttonCopiarTitulos = new JButton("Copiar dos Títulos");
    /**
     * Rebuilds both working lists from the titles' own entries, for every plan and center entry
     * currently listed in the panel.
     */
    private JButton buttonSugerirTodos = new JButton("Sugerir Todos");
    /**
     * Holds the LancamentoBean objects themselves, so the selected item is the payment being
     * edited and casts on getSelectedItem are expected to succeed.
     */
    private JComboBox comboPagamento = new JComboBox();
    private JLabel labelPagamento = new JLabel();
    /**
     * Running totals of the values shown in the plan and center columns; rewritten by
     * planoContasAlterado, centroCustoAlterado and the cell validators.
     */
    private JLabel labelTotPlanoContas = new JLabel(Funcoes.formataDecimal(0));
    private JLabel labelTotCentroCusto = new JLabel(Funcoes.formataDecimal(0));
    private JPanel panelPagamento = new JPanel();
    private JPanel panelTitulos = new JPanel();
    private JPanel panelSugerir = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelTotalizadores = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Model, table and scroll pane are created in the constructor; the model's overrides read
     * tableTitulos and lanctoPlano/lanctoCentro, so they depend on that state.
     */
    private ModeloGridTable modelTitulos;
    private JTable tableTitulos;
    private JScrollPane scrollTitulos;
    /**
     * Model column indices, not view indices: the Objeto column is removed from the view, but it
     * stays at model index 6, so getValueAt on the model with these constants still reaches the
     * hidden ReceberPagarBean.
     */
    private final int POSICAO_CODIGO = 0,
            POSICAO_PLANO_CONTAS = 4,
            POSICAO_CENTRO_CUSTO = 5,
            POSICAO_OBJETO = 6;
    /**
     * Editing panel for the selected payment's entries; its list selection decides which entry the
     * grid columns show.
     */
    private PanelPlanoContaCentroCusto panelPlanoCentro = null;
    /**
     * Caller's lists, held by reference: clearing or replacing elements here changes the caller's
     * lists too. Each payment's code is overwritten with its list index in preencherDados.
     */
    private ArrayList<ReceberPagarBean> titulos = null;
    private ArrayList<LancamentoBean> lancamentos = null;
    /**
     * Working lists of per-title values for every payment at once; entries are told apart by their
     * payment's index code, the title code, the account reduzido and the origem code.
     */
    private ArrayList<LancamentoPlanoContaRPBean> lancamentosPlanoContaRP = null;
    private ArrayList<LancamentoCentroCustoRPBean> lancamentosCentroCustoRP = null;
    /**
     * Sum of all title totals at scale 2, compared with a payment's total to decide whether
     * suggesting or copying is allowed.
     */
    BigDecimal somatorioRecPag = BigDecimal.ZERO;
    BigDecimal valorRestante = BigDecimal.ZERO;
    /**
     * The plan and center entries whose per-title values the grid currently shows; null makes the
     * matching column read-only through isCellEditable.
     */
    private LancamentoPlanoContaBean lanctoPlano = null;
    private LancamentoCentroCustoBean lanctoCentro = null;
    boolean ok;

    /**
     * Builds the layout, then loads data. lanctoSelecionado should be one of the payments in
     * lancamentos, since it is selected in the combo and loaded into the panel.
     */
    public AlterarPlanoCustoPagamentos(JFrame owner, ArrayList<ReceberPagarBean> titulos, ArrayList<LancamentoBean> lancamentos, final LancamentoBean lanctoSelecionado) {
        super(owner, "Alterar Plano de Contas e Centros de Custo");
        // Uses the selected payment's filial code when it has a filial, otherwise
        // Variaveis.filialPadrao.
        panelPlanoCentro = new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, -1L, -1L, lanctoSelecionado.getFilial() != null ? lanctoSelecionado.getFilial().getCodigo().toString() : Variaveis.filialPadrao);
        // Selection changes in the panel's plan and center lists arrive at valueChanged, which
        // swaps the grid columns.
        panelPlanoCentro.addListSelectionListener(this);
        getPanelCentral().setLayout(new GridBagLayout());

        buttonCopiarTitulos.setMnemonic('T');
        buttonCopiarTitulos.addActionListener(this);

        buttonSugerirTodos.setMnemonic('d');
        buttonSugerirTodos.addActionListener(this);

        panelTitulos.setBorder(BorderFactory.createTitledBorder("Títulos"));
        // Columns in model order: code, favored, due date, total, plan cell, center cell and the
        // title object; the constants above index into this order.
        modelTitulos = new ModeloGridTable(
                new String[]{"Código", "Favorecido", "Vencimento", "Total", "Plano de Contas", "Centro de Custo", "Objeto"}) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Declaring CheckValorPlano and CheckValorCentro as column classes lets the table
                // pick the custom renderers and editors registered by class below.
                Class<?>[] valores = {Integer.class, String.class, String.class, String.class, CheckValorPlano.class, CheckValorCentro.class, LancamentoPlanoContaRPBean.class};
                return valores[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The plan column becomes editable only while a plan entry is selected in the
                // panel, and the center column only while a center entry is selected; the code
                // column is marked editable, the others are not.
                boolean planoSelecionado = lanctoPlano != null,
                        centroSelecionado = lanctoCentro != null;

                boolean[] valores = {true, false, false, false, planoSelecionado, centroSelecionado, false};
                return valores[columnIndex];
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // After the model handles the header click, tries again to hide Objeto from the
                // view; the IllegalArgumentException thrown when it is already gone is ignored.
                super.mouseClicked(e);
                try {
                    tableTitulos.removeColumn(tableTitulos.getColumn("Objeto"));
                } catch (IllegalArgumentException iae) {
                }
            }

            @Override
            public void fireTableStructureChanged() {
                // A structure change rebuilds the table's columns from the model and brings Objeto
                // back, so it is removed again here. The null check covers calls made before the
                // table is assigned.
                super.fireTableStructureChanged();
                try {
                    if (tableTitulos != null) {
                        tableTitulos.removeColumn(tableTitulos.getColumn("Objeto"));
                    }
                } catch (IllegalArgumentException iae) {
                }
            }



        };
        tableTitulos = new JTable(modelTitulos);
        // Widths are given in model column order, seven values for seven columns.
        modelTitulos.setColumnSize(new int[]{60, 0, 90, 90, 115, 115, 0}, tableTitulos);
        // Hides the last column (Objeto) from the view only; the model still holds the title
        // object at POSICAO_OBJETO.
        tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(tableTitulos.getColumnCount() - 1));
        // The model itself listens to header clicks, which is what runs the mouseClicked override
        // above.
        tableTitulos.getTableHeader().addMouseListener(modelTitulos);
        tableTitulos.setRowHeight(21);

        // Each editor builds its own renderer-panel instance, so the component that edits a cell
        // is never the one that paints the other cells.
        CheckValorPlanoRenderer rendererCheckValorPlano = new CheckValorPlanoRenderer();
        CheckValorCentroRenderer rendererCheckValorCentro = new CheckValorCentroRenderer();
        tableTitulos.setDefaultRenderer(CheckValorPlano.class, rendererCheckValorPlano);
        tableTitulos.setDefaultRenderer(CheckValorCentro.class, rendererCheckValorCentro);

        CheckValorPlanoEditor editorCheckValorPlano = new CheckValorPlanoEditor();
        CheckValorCentroEditor editorCheckValorCentro = new CheckValorCentroEditor();
        tableTitulos.setDefaultEditor(CheckValorPlano.class, editorCheckValorPlano);
        tableTitulos.setDefaultEditor(CheckValorCentro.class, editorCheckValorCentro);
        scrollTitulos = new JScrollPane(tableTitulos);

        GridBagConstraints c = null;
        // Totals row shown under the grid, holding the running plan and center totals.
        panelTotalizadores.add(new JLabel("Total da Conta:"));
        labelTotPlanoContas.setHorizontalAlignment(JLabel.RIGHT);
        panelTotalizadores.add(labelTotPlanoContas);
        panelTotalizadores.add(new JLabel("  "));
        panelTotalizadores.add(new JLabel("Total do Centro:"));
        labelTotCentroCusto.setHorizontalAlignment(JLabel.RIGHT);
        panelTotalizadores.add(labelTotCentroCusto);


        // The grid takes all spare space in the titles panel; the totals row and the suggest
        // button only stretch horizontally.
        panelTitulos.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
        panelTitulos.add(scrollTitulos, c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        panelTitulos.add(panelTotalizadores, c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        panelSugerir.add(buttonSugerirTodos);
        panelTitulos.add(panelSugerir, c);

        // The panel of entries gets 30% and the titles panel 70% of the extra vertical space.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 0.3;
        c.insets = new Insets(2, 1, 1, 1);
        getPanelCentral().add(panelPlanoCentro, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 0.7;
        getPanelCentral().add(panelTitulos, c);

        // Top row: payment label, combo and copy button; the label's mnemonic moves focus to the
        // combo.
        panelPagamento.setLayout(new GridBagLayout());
        labelPagamento.setText("Pagamento:");
        labelPagamento.setDisplayedMnemonic('P');
        labelPagamento.setLabelFor(comboPagamento);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);
        panelPagamento.add(labelPagamento, c);

        comboPagamento.addItemListener(this);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(1, 1, 1, 1);
        panelPagamento.add(comboPagamento, c);
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);
        panelPagamento.add(buttonCopiarTitulos, c);

        c = new GridBagConstraints();
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 0;
        getPanelCentral().add(panelPagamento, c);

        // Fixes both preferred and minimum size to 700x500 and centers the dialog on the owner.
        setPreferredSize(new Dimension(700, 500));
        setMinimumSize(new Dimension(700, 500));
        Funcoes.montaEnter(getPanelCentral());
        setLocationRelativeTo(owner);

        // limparCampos runs while titulos and lancamentos are still null, so the caller's lists
        // are not cleared; the lists are assigned only afterward.
        limparCampos();
        this.titulos = titulos;
        this.lancamentos = lancamentos;
        // Must follow the list assignments, since it reads both lists, and must precede
        // controlarCampos, which needs the filled combo and somatorioRecPag.
        preencherDados(lanctoSelecionado);
        controlarCampos();
    }

    /**
     * Prepares every payment for saving: plan and center entries are marked for insertion, and the
     * RP sets are rebuilt from the working lists. Needs preencherDados' index codes, which it then
     * sets to null.
     */
    public ArrayList<LancamentoBean> getLancamentos() {
        for (int i = 0; i < lancamentos.size(); i++) {
            LancamentoBean lancto = lancamentos.get(i);
            // Every plan entry of the payment is flagged setInserir(true), including entries that
            // came in with the payment.
            Set lanctoPlano = lancto.getPlanosContas();
            Iterator it = lanctoPlano.iterator();
            while (it.hasNext()) {
                LancamentoPlanoContaBean bean = (LancamentoPlanoContaBean) it.next();
                bean.setInserir(true);
            }
            // dados dos recebe/pagar vindos do gerenciador
            lancto.setPlanosContasRP(new HashSet<LancamentoPlanoContaRPBean>());
            for (int j = 0; j < lancamentosPlanoContaRP.size(); j++) {
                LancamentoPlanoContaRPBean lanctoPlanoRP = lancamentosPlanoContaRP.get(j);
                // Entries are matched to a payment by the index code from preencherDados, not by
                // object identity.
                if (lanctoPlanoRP.getLancamento().getCodigo().intValue() == lancto.getCodigo().intValue()) {
                    // Zero-valued entries, such as the placeholders created for empty grid rows,
                    // are left out; for example a title given 0.00 for a plan gets no RP record.
                    if (lanctoPlanoRP.getValor() > 0) {
                        lancto.addPlanoContaRP(lanctoPlanoRP);
                    }
                }
            }

            Set lanctoCentro = lancto.getCentrosCusto();
            it = lanctoCentro.iterator();
            while (it.hasNext()) {
                LancamentoCentroCustoBean bean = (LancamentoCentroCustoBean) it.next();
                bean.setInserir(true);
            }
            lancto.setCentroCustoRP(new HashSet<LancamentoCentroCustoRPBean>());
            for (int j = 0; j < lancamentosCentroCustoRP.size(); j++) {
                LancamentoCentroCustoRPBean lanctoCentroRP = lancamentosCentroCustoRP.get(j);
                if (lanctoCentroRP.getLancamento().getCodigo().intValue() == lancto.getCodigo().intValue()) {
                    if (lanctoCentroRP.getValor() > 0) {
                        lancto.addCentroCustoRP(lanctoCentroRP);
                    }
                }
            }
            // Clears the temporary index code; after this a second call cannot match payments to
            // working-list entries.
            lancto.setCodigo(null);
        }
        return lancamentos;
    }

    /**
     * Resets combo, grid, panel, lists and totals. Because the lists are the caller's, calling
     * this after construction would empty the caller's lists.
     */
    private void limparCampos() {
        comboPagamento.removeAllItems();
        modelTitulos.clear();
        panelPlanoCentro.limparCampos();
        if (titulos != null) {
            titulos.clear();
        }
        if (lancamentos != null) {
            lancamentos.clear();
        }
        somatorioRecPag = BigDecimal.ZERO;
        valorRestante = BigDecimal.ZERO;
    }

    @Override
    protected boolean acaoOk() {

        // Commits a cell still being edited; if its value is rejected, the editor restores the
        // starting value and stays open.
        if(tableTitulos.getCellEditor() != null) {
            tableTitulos.getCellEditor().stopCellEditing();
        }

        // Feeds a synthetic DESELECTED event for the current payment through itemStateChanged, so
        // the panel's current entries are written back into that payment exactly as a real combo
        // change would do.
        itemStateChanged(new ItemEvent(comboPagamento, 0, comboPagamento.getSelectedItem(), ItemEvent.DESELECTED));

        LancamentoBean aux = (LancamentoBean) comboPagamento.getSelectedItem();

        // Passes each plan entry of the selected payment through planoContasAlterado. The first
        // call saves the grid column for the entry then shown, including any edit committed above.
        // Each later call stores the column just loaded, and lanctoPlano is updated after each
        // call so the next save uses the right key.
        ArrayList<LancamentoPlanoContaBean> planos = new ArrayList<LancamentoPlanoContaBean>(aux.getPlanosContas());
        for (int i = 0; i < planos.size(); i++) {
            this.planoContasAlterado(planos.get(i));
            this.lanctoPlano = planos.get(i);
        }

        ArrayList<LancamentoCentroCustoBean> centros = new ArrayList<LancamentoCentroCustoBean>(aux.getCentrosCusto());
        for (int i = 0; i < centros.size(); i++) {
            this.centroCustoAlterado(centros.get(i));
            this.lanctoCentro = centros.get(i);
        }

        // Returns the combo to the first payment; when that differs from the current one, the item
        // events save the current payment and load the first.
        comboPagamento.setSelectedIndex(0);

        // Drops every RP value whose plan account (by reduzido) no longer appears among the
        // payment's entries not marked for removal. Each value is removed both from the payment's
        // set, through the iterator, and from the working list. For example, if plan 301 was
        // marked removed, its per-title values disappear.
        for (int i = 0; i < lancamentos.size(); i++) {
            Set<LancamentoPlanoContaRPBean> set = lancamentos.get(i).getPlanosContasRP();
            Iterator<LancamentoPlanoContaRPBean> it = set.iterator();
            while (it.hasNext()) {
                LancamentoPlanoContaRPBean lanctoPlanoRP = it.next();

                boolean haPlano = false;
                Iterator<LancamentoPlanoContaBean> itPlanos = lancamentos.get(i).getPlanosContas().iterator();

                while (itPlanos.hasNext()) {
                    LancamentoPlanoContaBean lanctoPlano = itPlanos.next();

                    if (!lanctoPlano.isRemover() && lanctoPlano.getPlanoConta().getReduzido().intValue() == lanctoPlanoRP.getPlanoConta().getReduzido().intValue()) {
                        haPlano = true;
                        break;
                    }
                }

                if (!haPlano) {
                    this.lancamentosPlanoContaRP.remove(lanctoPlanoRP);
                    it.remove();
                }
            }
        }

        // Same pruning for cost centers, matched by the center's reduzido.
        for (int i = 0; i < lancamentos.size(); i++) {
            Set<LancamentoCentroCustoRPBean> set = lancamentos.get(i).getCentrosCustoRP();
            Iterator<LancamentoCentroCustoRPBean> it = set.iterator();
            while (it.hasNext()) {
                LancamentoCentroCustoRPBean lanctoCentroRP = it.next();

                boolean haCentro = false;
                Iterator<LancamentoCentroCustoBean> itCentros = lancamentos.get(i).getCentrosCusto().iterator();

                while (itCentros.hasNext()) {
                    LancamentoCentroCustoBean lanctoCentro = itCentros.next();

                    if (!lanctoCentro.isRemover() && lanctoCentro.getCentroCusto().getReduzido().intValue() == lanctoCentroRP.getCentroCusto().getReduzido().intValue()) {
                        haCentro = true;
                        break;
                    }
                }

                if (!haCentro) {
                    this.lancamentosCentroCustoRP.remove(lanctoCentroRP);

                    it.remove();
                }
            }
        }

        // Runs the panel's own validation once per payment, using a fresh panel loaded with that
        // payment; each payment needs a non-null filial here. The first failure names the payment
        // and stops the OK.
        for (int iLancto = 0; iLancto < lancamentos.size(); iLancto++) {
            LancamentoBean lancto = lancamentos.get(iLancto);

            PanelPlanoContaCentroCusto panelAux = new PanelPlanoContaCentroCusto(lancto, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, lancto.getFilial().getCodigo().toString());
            panelAux.atualizar(lancto);
            if (!panelAux.validar()) {
                Funcoes.mensagem(this, "Os valores dos planos de contas e/ou centros de custo estão incorretos.\nPagamento: \"" + lancto + "\".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }

        // For each title, sums the plan values assigned to it across all payments, matched by
        // title code and origem. A sum of zero passes because the title was not distributed. Any
        // other sum must equal the title total at two decimals: a title of 150.00 with 100.00 and
        // 40.00 assigned gives 140.00 and is rejected.
        for (int iTit = 0; iTit < titulos.size(); iTit++) {
            ReceberPagarBean tit = titulos.get(iTit);
            BigDecimal somatorio = BigDecimal.ZERO;
            for (int k = 0; k < lancamentosPlanoContaRP.size(); k++) {
                LancamentoPlanoContaRPBean lanctoPlanoRP = lancamentosPlanoContaRP.get(k);

                if (lanctoPlanoRP.getReceberPagar().getCodigo().intValue() == tit.getCodigo().intValue() && lanctoPlanoRP.getOrigem().getCodigo().equalsIgnoreCase(tit.getOrigem())) {
                    // Rounds after each addition, so the sum stays at scale 2 as the title total
                    // does.
                    somatorio = somatorio.add(new BigDecimal(lanctoPlanoRP.getValor())).setScale(2, RoundingMode.HALF_UP);
                }
            }
            if (somatorio.doubleValue() != new BigDecimal(tit.getValorTotal()).setScale(2, RoundingMode.HALF_UP).doubleValue() && somatorio.doubleValue() > 0) {
                Funcoes.mensagem(this, "O valor do receber/pagar não coincide com o valor configurado nos Planos de Contas.\nCod. Tít.: " + tit.getCodigo() + " - Valor Tít.: \"" + Funcoes.formataDecimal(tit.getValorTotal().doubleValue()) + "\" - Valor configurado: \"" + Funcoes.formataDecimal(somatorio.setScale(2, RoundingMode.HALF_UP).doubleValue()) + "\".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }

        // Same per-title check for cost-center values.
        for (int iTit = 0; iTit < titulos.size(); iTit++) {
            ReceberPagarBean tit = titulos.get(iTit);
            BigDecimal somatorio = BigDecimal.ZERO;
            for (int k = 0; k < lancamentosCentroCustoRP.size(); k++) {
                LancamentoCentroCustoRPBean lanctoCentroRP = lancamentosCentroCustoRP.get(k);

                if (lanctoCentroRP.getReceberPagar().getCodigo().intValue() == tit.getCodigo().intValue() && lanctoCentroRP.getOrigem().getCodigo().equalsIgnoreCase(tit.getOrigem())) {
                    somatorio = somatorio.add(new BigDecimal(lanctoCentroRP.getValor())).setScale(2, RoundingMode.HALF_UP);
                }
            }
            if (somatorio.doubleValue() != new BigDecimal(tit.getValorTotal()).setScale(2, RoundingMode.HALF_UP).doubleValue() && somatorio.doubleValue() > 0) {
                Funcoes.mensagem(this, "O valor do receber/pagar não coincide com o valor configurado nos Centros de Custo.\nCod. Tít.: " + tit.getCodigo() + " - Valor Tít.: \"" + Funcoes.formataDecimal(tit.getValorTotal().doubleValue()) + "\" - Valor configurado: \"" + Funcoes.formataDecimal(somatorio.setScale(2, RoundingMode.HALF_UP).doubleValue()) + "\".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }

        return true;
    }

    /**
     * The base dialog sees every event first; the two branches below react only to this dialog's
     * own buttons.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        if (e.getSource() == buttonSugerirTodos) {
            String[] opcoes = {"Plano de Contas", "Centro de Custo", "Ambos"};
            // escolha is fixed at 2, so both the plan pass and the center pass run.
            int escolha = 2;

            ArrayList<LancamentoPlanoContaBean> listaLanctoPlano = new ArrayList<LancamentoPlanoContaBean>();
            ArrayList<LancamentoCentroCustoBean> listaLanctoCentro = new ArrayList<LancamentoCentroCustoBean>();

            // adiciona o que foi alterado no renderer
            if (tableTitulos.getCellEditor() != null) {
                tableTitulos.getCellEditor().stopCellEditing();
            }
            // Stores the values shown for the current plan and center into the working lists and
            // empties both grid columns, then clears the panel selection so no entry is left
            // shown.
            planoContasAlterado(null);
            panelPlanoCentro.limparSelecaoPlanoContas();
            centroCustoAlterado(null);
            panelPlanoCentro.limparSelecaoCentroCusto();

            // The panel holds the entries of the selected payment, so suggestions cover that
            // payment's entries.
            ArrayList<AbstractThreadBean> auxListaPlano = panelPlanoCentro.getPlanoContas();
            ArrayList<AbstractThreadBean> auxListaCentro = panelPlanoCentro.getCentrosCusto();
            for (int i = 0; i < auxListaPlano.size(); i++) {
                listaLanctoPlano.add((LancamentoPlanoContaBean) auxListaPlano.get(i));
            }
            for (int i = 0; i < auxListaCentro.size(); i++) {
                listaLanctoCentro.add((LancamentoCentroCustoBean) auxListaCentro.get(i));
            }

            // Both working lists are emptied before suggesting, so values previously distributed
            // for every payment are discarded, not merged.
            lancamentosPlanoContaRP.clear();
            lancamentosCentroCustoRP.clear();

            for (int iPlano = 0; iPlano < listaLanctoPlano.size(); iPlano++) {
                LancamentoPlanoContaBean lanctoPlano = listaLanctoPlano.get(iPlano);

                if (escolha == 0 || escolha == 2) {
                    // Suggestion requires the entry's payment total to equal the titles' total
                    // exactly. For example, a 300.00 payment against titles of 100.00 and 200.00
                    // proceeds. On mismatch the message is shown once and break leaves the plan
                    // loop, so no plan entry gets suggested values.
                    if (lanctoPlano == null || lanctoPlano.getLancamento().getValorTotal() != somatorioRecPag.doubleValue()) {
                        Funcoes.mensagem(this, "Não é possível sugerir os valores do Plano de Contas.\nInforme os valores manualmente.", Funcoes.MENSAGEM_AVISO);
                        break;
                    }

                    // Walks the grid rows, reading each title code from the model column.
                    for (int i = 0; i < modelTitulos.getRowCount(); i++) {// busca o receber/pagar dentro do grid
                        int codigoTitulo = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);
                        ReceberPagarBean recPag = null;
                        for (int j = 0; j < titulos.size(); j++) {
                            ReceberPagarBean aux = titulos.get(j);
                            // Grid rows were built from titulos, so each row's code finds its
                            // title here; the Integer code is unboxed for the comparison.
                            if (aux.getCodigo() == codigoTitulo) {
                                recPag = aux;
                                break;
                            }
                        }

                        // Looks for the title's own plan entry with the same account reduzido and
                        // origem code; the labeled break stops at the first match.
                        ReceberPagarPlanoContaBean recPagPlano = null;
                        if (recPag.getPlanosContas() != null) {
                            Iterator<ReceberPagarPlanoContaBean> it = recPag.getPlanosContas().iterator();
                            findPlano:
                            while (it.hasNext()) {
                                ReceberPagarPlanoContaBean aux = it.next();
                                if (aux.getPlanoConta().getReduzido().intValue() == lanctoPlano.getPlanoConta().getReduzido().intValue()) {
                                    if (aux.getOrigem().getCodigo().equalsIgnoreCase(lanctoPlano.getOrigem().getCodigo())) {
                                        recPagPlano = aux;
                                        break findPlano;
                                    }
                                }
                            }
                        }
                        // The suggested value is the title's own value for that account. A title
                        // without a matching entry gets no RP value for it.
                        if (recPagPlano != null) {
                            LancamentoPlanoContaRPBean lanctoPlanoRP = new LancamentoPlanoContaRPBean();
                            lanctoPlanoRP.setEstacao(lanctoPlano.getEstacao());
                            lanctoPlanoRP.setFilial(lanctoPlano.getFilial());
                            lanctoPlanoRP.setLancamento(lanctoPlano.getLancamento());
                            lanctoPlanoRP.setOrigem(lanctoPlano.getOrigem());
                            lanctoPlanoRP.setPlanoConta(lanctoPlano.getPlanoConta());
                            // The RP value points to the title VO taken from the hidden Objeto
                            // column of the same row.
                            lanctoPlanoRP.setReceberPagar((ReceberPagarVO) ((ReceberPagarBean) modelTitulos.getValueAt(i, POSICAO_OBJETO)).toVO());
                            lanctoPlanoRP.setValor(recPagPlano.getValor());

                            if (e.getSource() == buttonSugerirTodos) {
                                lancamentosPlanoContaRP.add(lanctoPlanoRP);
                            } else {
                                CheckValorPlano check = new CheckValorPlano(lanctoPlanoRP);
                                modelTitulos.setValueAt(check, i, POSICAO_PLANO_CONTAS);
                            }
                        }
                    }
                }
            }

            for (int iCentro = 0; iCentro < listaLanctoCentro.size(); iCentro++) {
                LancamentoCentroCustoBean lanctoCentro = listaLanctoCentro.get(iCentro);

                if (escolha == 1 || escolha == 2) {
                    // Same guard as for plans, checked against the center entry's payment total.
                    if (lanctoCentro == null || lanctoCentro.getLancamento().getValorTotal() != somatorioRecPag.doubleValue()) {
                        Funcoes.mensagem(this, "Não é possível sugerir os valores do Centro de Custo.\nInforme os valores manualmente.", Funcoes.MENSAGEM_AVISO);
                        break;
                    }

                    for (int i = 0; i < modelTitulos.getRowCount(); i++) {// busca o receber/pagar no Grid
                        int codigoTitulo = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);
                        ReceberPagarBean recPag = null;
                        for (int j = 0; j < titulos.size(); j++) {
                            ReceberPagarBean aux = titulos.get(j);
                            if (aux.getCodigo() == codigoTitulo) {
                                recPag = aux;
                                break;
                            }
                        }

                        // Same lookup as for plans, using the title's cost-center entries.
                        ReceberPagarCentroCustoBean recPagCentro = null;
                        if (recPag.getCentrosCusto() != null) {
                            Iterator<ReceberPagarCentroCustoBean> it = recPag.getCentrosCusto().iterator();
                            findCentro:
                            while (it.hasNext()) {
                                ReceberPagarCentroCustoBean aux = it.next();
                                if (aux.getCentroCusto().getReduzido().intValue() == lanctoCentro.getCentroCusto().getReduzido().intValue()) {
                                    if (aux.getOrigem().getCodigo().equalsIgnoreCase(lanctoCentro.getOrigem().getCodigo())) {
                                        recPagCentro = aux;
                                        break findCentro;
                                    }
                                }
                            }
                        }
                        if (recPagCentro != null) {
                            LancamentoCentroCustoRPBean lanctoCentroRP = new LancamentoCentroCustoRPBean();
                            lanctoCentroRP.setEstacao(lanctoCentro.getEstacao());
                            lanctoCentroRP.setFilial(lanctoCentro.getFilial());
                            lanctoCentroRP.setLancamento(lanctoCentro.getLancamento());
                            lanctoCentroRP.setOrigem(lanctoCentro.getOrigem());
                            lanctoCentroRP.setCentroCusto(lanctoCentro.getCentroCusto());
                            lanctoCentroRP.setReceberPagar((ReceberPagarVO) ((ReceberPagarBean) modelTitulos.getValueAt(i, POSICAO_OBJETO)).toVO());
                            lanctoCentroRP.setValor(recPagCentro.getValor());

                            if (e.getSource() == buttonSugerirTodos) {
                                lancamentosCentroCustoRP.add(lanctoCentroRP);
                            } else {
                                CheckValorCentro check = new CheckValorCentro(lanctoCentroRP);
                                modelTitulos.setValueAt(check, i, POSICAO_CENTRO_CUSTO);
                            }
                        }

                    }
                }
            }
        }

        // Copying works on the payment selected in the combo; the button is enabled only when the
        // combo holds a single payment.
        if (e.getSource() == buttonCopiarTitulos) {
            LancamentoBean lancto = (LancamentoBean) comboPagamento.getSelectedItem();

            // The payment's plan and center sets are replaced by empty ones before the copy, so
            // previous entries are dropped.
            lancto.setPlanosContas(new HashSet<>());
            lancto.setCentrosCusto(new HashSet<>());

            panelPlanoCentro.limparCampos();
            // Sets the panel's debit/credit type from the payment's type before entries are added
            // to it.
            panelPlanoCentro.setTipoDebitoCredito(lancto.getTipo());

            for (int i = 0; i < titulos.size(); i++) {
                ReceberPagarBean titulo = titulos.get(i);

                // plano de contas
                if (titulo.getPlanosContas() != null) {
                    Iterator it = titulo.getPlanosContas().iterator();
                    while (it.hasNext()) {
                        ReceberPagarPlanoContaBean recPagPlano = (ReceberPagarPlanoContaBean) it.next();
                        // Each title plan entry becomes a payment plan entry carrying the title's
                        // filial, origem, account and value, and the payment's station and VO.
                        LancamentoPlanoContaBean auxLanctoPlano = new LancamentoPlanoContaBean();
                        auxLanctoPlano.setEstacao(lancto.getEstacao());
                        auxLanctoPlano.setFilial(recPagPlano.getFilial());
                        auxLanctoPlano.setLancamento((LancamentoVO) lancto.toVO());
                        auxLanctoPlano.setOrigem(recPagPlano.getOrigem());
                        auxLanctoPlano.setPlanoConta(recPagPlano.getPlanoConta());
                        auxLanctoPlano.setValor(recPagPlano.getValor());

                        panelPlanoCentro.adicionarPlanoConta(auxLanctoPlano, false, true);
                    }

                    // After each title, every entry the panel now lists is added to the payment
                    // through addPlanoConta.
                    ArrayList<AbstractThreadBean> listaLanctoPlano = panelPlanoCentro.getPlanoContas();
                    for (int j = 0; j < listaLanctoPlano.size(); j++) {
                        lancto.addPlanoConta((LancamentoPlanoContaBean) listaLanctoPlano.get(j));
                    }
                }

                // centro de custo
                if (titulo.getCentrosCusto() != null) {
                    Iterator it = titulo.getCentrosCusto().iterator();
                    while (it.hasNext()) {
                        ReceberPagarCentroCustoBean recPagCentro = (ReceberPagarCentroCustoBean) it.next();
                        // Same copy for each title's cost-center entries, added through the panel
                        // and then onto the payment.
                        LancamentoCentroCustoBean auxLanctoCentro = new LancamentoCentroCustoBean();
                        auxLanctoCentro.setEstacao(lancto.getEstacao());
                        auxLanctoCentro.setFilial(recPagCentro.getFilial());
                        auxLanctoCentro.setLancamento((LancamentoVO) lancto.toVO());
                        auxLanctoCentro.setOrigem(recPagCentro.getOrigem());
                        auxLanctoCentro.setCentroCusto(recPagCentro.getCentroCusto());
                        auxLanctoCentro.setValor(recPagCentro.getValor());

                        panelPlanoCentro.adicionarCentroCusto(auxLanctoCentro, true);
                    }

                    ArrayList<AbstractThreadBean> listaLanctoCentro = panelPlanoCentro.getCentrosCusto();
                    for (int j = 0; j < listaLanctoCentro.size(); j++) {
                        lancto.addCentroCusto((LancamentoCentroCustoBean) listaLanctoCentro.get(j));
                    }
                }
            }
        }
    }

    /**
     * Fills a payment's plan RP set from titles, without the dialog. For each plan entry and each
     * title it takes the title's value for the same account reduzido; origem is not compared.
     * Every title must have a non-null plan set, since it is iterated without a check.
     */
    public static void setPlanoContasRPAutomatico(LancamentoBean bean, ArrayList<ReceberPagarBean> titulos) {
        bean.setPlanosContasRP(new HashSet<LancamentoPlanoContaRPBean>());
        ArrayList<LancamentoPlanoContaBean> listaLanctoPlano = new ArrayList<LancamentoPlanoContaBean>(bean.getPlanosContas());

        for (int i = 0; i < listaLanctoPlano.size(); i++) {
            LancamentoPlanoContaBean lanctoPlano = listaLanctoPlano.get(i);
            for (int j = 0; j < titulos.size(); j++) {
                ReceberPagarBean recPag = titulos.get(j);

                LancamentoPlanoContaRPBean lanctoPlanoRP = new LancamentoPlanoContaRPBean();
                lanctoPlanoRP.setEstacao(lanctoPlano.getEstacao());
                lanctoPlanoRP.setFilial(lanctoPlano.getFilial());
                lanctoPlanoRP.setLancamento(lanctoPlano.getLancamento());
                lanctoPlanoRP.setOrigem(lanctoPlano.getOrigem());
                lanctoPlanoRP.setPlanoConta(lanctoPlano.getPlanoConta());
                lanctoPlanoRP.setReceberPagar((ReceberPagarVO) recPag.toVO());
                // Starts at zero so a title without the account ends up with no RP value.
                lanctoPlanoRP.setValor(0.0);
                Iterator<ReceberPagarPlanoContaBean> it = recPag.getPlanosContas().iterator();
                while (it.hasNext()) {
                    ReceberPagarPlanoContaBean recPagPlano = it.next();
                    // If a title lists the same reduzido more than once, the last match overwrites
                    // the earlier ones.
                    if (recPagPlano.getPlanoConta().getReduzido().intValue() == lanctoPlano.getPlanoConta().getReduzido().intValue()) {
                        lanctoPlanoRP.setValor(recPagPlano.getValor());
                    }
                }

                // Only positive values are kept. For example, plan 301 against title A with 80.00
                // for 301 and title B without it yields a single 80.00 entry.
                if (lanctoPlanoRP.getValor() != null && lanctoPlanoRP.getValor() > 0) {
                    bean.getPlanosContasRP().add(lanctoPlanoRP);
                }
            }
        }
    }

    /**
     * Cost-center counterpart of setPlanoContasRPAutomatico, with the same matching by reduzido
     * only and the same non-null requirement on each title's center set.
     */
    public static void setCentrosCustoRPAutomatico(LancamentoBean bean, ArrayList<ReceberPagarBean> titulos) {
        bean.setCentroCustoRP(new HashSet<LancamentoCentroCustoRPBean>());
        ArrayList<LancamentoCentroCustoBean> listaCentroCusto = new ArrayList<LancamentoCentroCustoBean>(bean.getCentrosCusto());

        for (int i = 0; i < listaCentroCusto.size(); i++) {
            LancamentoCentroCustoBean lanctoCentro = listaCentroCusto.get(i);
            for (int j = 0; j < titulos.size(); j++) {
                ReceberPagarBean recPag = titulos.get(j);

                LancamentoCentroCustoRPBean lanctoCentroRP = new LancamentoCentroCustoRPBean();
                lanctoCentroRP.setEstacao(lanctoCentro.getEstacao());
                lanctoCentroRP.setFilial(lanctoCentro.getFilial());
                lanctoCentroRP.setLancamento(lanctoCentro.getLancamento());
                lanctoCentroRP.setOrigem(lanctoCentro.getOrigem());
                lanctoCentroRP.setCentroCusto(lanctoCentro.getCentroCusto());
                lanctoCentroRP.setReceberPagar((ReceberPagarVO) recPag.toVO());
                lanctoCentroRP.setValor(0.0);
                Iterator<ReceberPagarCentroCustoBean> it = recPag.getCentrosCusto().iterator();
                while (it.hasNext()) {
                    ReceberPagarCentroCustoBean recPagCentro = it.next();
                    if (recPagCentro.getCentroCusto().getReduzido().intValue() == lanctoCentro.getCentroCusto().getReduzido().intValue()) {
                        lanctoCentroRP.setValor(recPagCentro.getValor());
                    }
                }

                if (lanctoCentroRP.getValor() != null && lanctoCentroRP.getValor() > 0) {
                    bean.getCentrosCustoRP().add(lanctoCentroRP);
                }
            }
        }
    }

    /**
     * Both buttons are enabled only when the combo holds exactly one payment whose total equals
     * the titles' total. For example, one 250.00 payment against titles of 100.00 and 150.00
     * enables them; two payments always disable them.
     */
    private void controlarCampos() {
        if (comboPagamento.getItemCount() == 1) {
            LancamentoBean aux = (LancamentoBean) comboPagamento.getSelectedItem();
            // Exact double comparison against somatorioRecPag, which was rounded to two decimals.
            if (aux.getValorTotal() == somatorioRecPag.doubleValue()) {
                buttonSugerirTodos.setEnabled(true);
                buttonCopiarTitulos.setEnabled(true);
            } else {
                buttonSugerirTodos.setEnabled(false);
                buttonCopiarTitulos.setEnabled(false);
            }
        } else {
            buttonSugerirTodos.setEnabled(false);
            buttonCopiarTitulos.setEnabled(false);
        }
    }

    /**
     * Numbers the payments, fills the combo, gathers all existing RP values into the working
     * lists, and builds one grid row per title. It also recomputes somatorioRecPag.
     */
    private void preencherDados(LancamentoBean lancto) {
        comboPagamento.removeAllItems();
        lancamentosPlanoContaRP = new ArrayList<LancamentoPlanoContaRPBean>();
        lancamentosCentroCustoRP = new ArrayList<LancamentoCentroCustoRPBean>();

        for (int i = 0; i < lancamentos.size(); i++) {
            LancamentoBean aux = lancamentos.get(i);
            // Each payment's code becomes its list index; it is set before addItem because the
            // combo's item events can run itemStateChanged, which matches payments by this code.
            aux.setCodigo(i);
            // Adding the first item to an empty combo selects it, so itemStateChanged loads that
            // payment into the panel during this loop.
            comboPagamento.addItem(aux);
            lancamentos.set(i, aux);

            // The working lists hold the same RP objects as the payments' sets, so edits through
            // grid cells change those objects directly.
            if (aux.getPlanosContasRP() != null) {
                Iterator<LancamentoPlanoContaRPBean> it = aux.getPlanosContasRP().iterator();
                while (it.hasNext()) {
                    lancamentosPlanoContaRP.add(it.next());
                }
            }
            if (aux.getCentrosCustoRP() != null) {
                Iterator<LancamentoCentroCustoRPBean> it = aux.getCentrosCustoRP().iterator();
                while (it.hasNext()) {
                    lancamentosCentroCustoRP.add(it.next());
                }
            }
        }

        // Switching to the requested payment triggers a DESELECTED and SELECTED pair when it is
        // not the first item.
        comboPagamento.setSelectedItem(lancto);
        panelPlanoCentro.atualizar(lancto);

        somatorioRecPag = BigDecimal.ZERO;
        modelTitulos.clear();

        for (int i = 0; i < titulos.size(); i++) {
            ReceberPagarBean titulo = titulos.get(i);
            // Each title total is added and rounded to scale 2.
            somatorioRecPag = somatorioRecPag.add(new BigDecimal(titulo.getValorTotal())).setScale(2, RoundingMode.HALF_UP);
            // Plan and center cells start empty; they are filled only when an entry is selected in
            // the panel. The title object goes into the hidden last column.
            modelTitulos.addLine(
                    new Object[]{
                        titulo.getCodigo(),
                        titulo.getRazaoSocial(),
                        Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()),
                        Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()),
                        null,
                        null,
                        titulo
                    });
        }
    }

    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        return (LancamentoBean) comboPagamento.getSelectedItem();
    }

    /**
     * Deferred to a later pass of the event thread so the panel's selection has settled before it
     * is read; intermediate adjusting events are ignored.
     */
    public void valueChanged(final ListSelectionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // An open cell edit is committed first, so its value is part of what gets stored
                // for the outgoing entry.
                if (tableTitulos.getCellEditor() != null) {
                    tableTitulos.getCellEditor().stopCellEditing();
                }

                LancamentoPlanoContaBean lanctoPlano = panelPlanoCentro.getLancamentoPlanoContaSelecionado();
                LancamentoCentroCustoBean lanctoCentro = panelPlanoCentro.getLancamentoCentroCustoSelecionado();

                // Identity comparison; the old entry must still be in the field while
                // planoContasAlterado runs, because that method saves the grid under the old
                // entry's key before loading the new one.
                if (AlterarPlanoCustoPagamentos.this.lanctoPlano != lanctoPlano) {
                    planoContasAlterado(lanctoPlano);
                    AlterarPlanoCustoPagamentos.this.lanctoPlano = lanctoPlano;
                }

                if (AlterarPlanoCustoPagamentos.this.lanctoCentro != lanctoCentro) {
                    centroCustoAlterado(lanctoCentro);
                    AlterarPlanoCustoPagamentos.this.lanctoCentro = lanctoCentro;
                }

                // Repaints so the cells' enabled state, which follows isCellEditable, reflects the
                // new selection.
                tableTitulos.repaint();
            }
        });
    }

    /**
     * Swaps the plan column: first stores the cell values of the entry in lanctoPlano, then shows
     * novoLanctoPlano's values. Callers update lanctoPlano afterward. Passing null only stores and
     * empties the column.
     */
    private void planoContasAlterado(LancamentoPlanoContaBean novoLanctoPlano) {
        // Nothing is stored when no entry was shown, since the cells carry no key to save under.
        if (lanctoPlano != null) {
            // guarda o vetor
            for (int i = 0; i < modelTitulos.getRowCount(); i++) {
                if (modelTitulos.getValueAt(i, POSICAO_PLANO_CONTAS) != null) {
                    LancamentoPlanoContaRPBean lanctoPlanoRP = ((CheckValorPlano) modelTitulos.getValueAt(i, POSICAO_PLANO_CONTAS)).getLancamentoPlanoContaRP();
                    int codigoRecPag = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);

                    boolean alterado = false;
                    for (int j = 0; j < lancamentosPlanoContaRP.size(); j++) {
                        LancamentoPlanoContaRPBean aux = lancamentosPlanoContaRP.get(j);

                        // An RP value is matched by payment index code, title code, account
                        // reduzido and origem code; all four must agree.
                        if (aux.getLancamento().getCodigo().intValue() == lanctoPlano.getLancamento().getCodigo().intValue()) {
                            if (aux.getReceberPagar().getCodigo() == codigoRecPag) {
                                if (aux.getPlanoConta().getReduzido().intValue() == lanctoPlano.getPlanoConta().getReduzido().intValue()) {
                                    if (aux.getOrigem().getCodigo().equalsIgnoreCase(lanctoPlano.getOrigem().getCodigo())) {
                                        // A cell loaded from the list wraps that same object, so
                                        // this usually puts the object back in its own slot.
                                        lancamentosPlanoContaRP.set(j, lanctoPlanoRP);
                                        alterado = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Values created as zero placeholders have no list slot yet and are appended
                    // here.
                    if (!alterado) {
                        lancamentosPlanoContaRP.add(lanctoPlanoRP);
                    }
                }
            }
        }

        // busca o novo
        for (int i = 0; i < modelTitulos.getRowCount(); i++) {
            // Empties every plan cell before loading, so rows of the new entry never show the
            // previous entry's values.
            modelTitulos.setValueAt(null, i, POSICAO_PLANO_CONTAS);
        }

        // Loading needs an entry linked to a payment, since its payment code is part of the match
        // key.
        if (novoLanctoPlano != null && novoLanctoPlano.getLancamento()!= null) {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (int i = 0; i < modelTitulos.getRowCount(); i++) {
                int codigoRecPag = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);

                for (int j = 0; j < lancamentosPlanoContaRP.size(); j++) {
                    LancamentoPlanoContaRPBean aux = lancamentosPlanoContaRP.get(j);

                    // List entries without a payment or payment code are skipped instead of
                    // compared.
                    if (aux != null && aux.getLancamento() != null && aux.getLancamento().getCodigo() != null) {
                        if (aux.getLancamento().getCodigo().intValue() == novoLanctoPlano.getLancamento().getCodigo().intValue()) {
                            if (aux.getReceberPagar().getCodigo() == codigoRecPag) {
                                if (aux.getPlanoConta().getReduzido().intValue() == novoLanctoPlano.getPlanoConta().getReduzido().intValue()) {
                                    if (aux.getOrigem().getCodigo().equalsIgnoreCase(novoLanctoPlano.getOrigem().getCodigo())) {
                                        CheckValorPlano check = new CheckValorPlano(aux);
                                        modelTitulos.setValueAt(check, i, POSICAO_PLANO_CONTAS);
                                        // Adds each shown value into the column total, rounding to
                                        // scale 2 at every step.
                                        somatorio = somatorio.add(new BigDecimal(check.getValor())).setScale(2, RoundingMode.HALF_UP);

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The label is rewritten once per row with the running total; after the last row
                // it shows the column's full sum, for example 120.00 for rows of 50.00, 70.00 and
                // nothing.
                labelTotPlanoContas.setText(Funcoes.formataDecimal(somatorio.doubleValue()));

                // A row with no stored value gets a fresh zero RP value for the new entry, so
                // every cell can be edited. The placeholder enters the list only when the column
                // is next stored.
                if (modelTitulos.getValueAt(i, POSICAO_PLANO_CONTAS) == null) {
                    LancamentoPlanoContaRPBean lanctoPlanoRP = new LancamentoPlanoContaRPBean();
                    lanctoPlanoRP.setEstacao(novoLanctoPlano.getEstacao());
                    lanctoPlanoRP.setFilial(novoLanctoPlano.getFilial());
                    lanctoPlanoRP.setLancamento(novoLanctoPlano.getLancamento());
                    lanctoPlanoRP.setOrigem(novoLanctoPlano.getOrigem());
                    lanctoPlanoRP.setPlanoConta(novoLanctoPlano.getPlanoConta());
                    lanctoPlanoRP.setReceberPagar((ReceberPagarVO) ((ReceberPagarBean) modelTitulos.getValueAt(i, POSICAO_OBJETO)).toVO());
                    lanctoPlanoRP.setValor(0.0);

                    CheckValorPlano check = new CheckValorPlano(lanctoPlanoRP);
                    modelTitulos.setValueAt(check, i, POSICAO_PLANO_CONTAS);
                }
            }
        }
    }

    /**
     * Cost-center counterpart of planoContasAlterado, with the same store-then-load order and the
     * same four-part match key.
     */
    private void centroCustoAlterado(LancamentoCentroCustoBean novoLanctoCentro) {
        if (lanctoCentro != null) {
            // guarda o vetor
            for (int i = 0; i < modelTitulos.getRowCount(); i++) {
                if (modelTitulos.getValueAt(i, POSICAO_CENTRO_CUSTO) != null) {
                    LancamentoCentroCustoRPBean lanctoCentroRP = ((CheckValorCentro) modelTitulos.getValueAt(i, POSICAO_CENTRO_CUSTO)).getLancamentoCentroCustoRP();
                    int codigoRecPag = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);

                    boolean alterado = false;
                    for (int j = 0; j < lancamentosCentroCustoRP.size(); j++) {
                        LancamentoCentroCustoRPBean aux = lancamentosCentroCustoRP.get(j);

                        if (aux != null && aux.getLancamento() != null && aux.getLancamento().getCodigo() != null) {
                            if (aux.getLancamento().getCodigo().intValue() == lanctoCentro.getLancamento().getCodigo().intValue()) {
                                if (aux.getReceberPagar().getCodigo() == codigoRecPag) {
                                    if (aux.getCentroCusto().getReduzido().intValue() == lanctoCentro.getCentroCusto().getReduzido().intValue()) {
                                        if (aux.getOrigem().getCodigo().equalsIgnoreCase(lanctoCentro.getOrigem().getCodigo())) {
                                            lancamentosCentroCustoRP.set(j, lanctoCentroRP);
                                            alterado = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!alterado) {
                        lancamentosCentroCustoRP.add(lanctoCentroRP);
                    }
                }
            }
        }

        // busca o novo
        for (int i = 0; i < modelTitulos.getRowCount(); i++) {
            modelTitulos.setValueAt(null, i, POSICAO_CENTRO_CUSTO);
        }

        // Unlike the plan version, only a null entry stops the load; the entry's payment is
        // dereferenced while matching.
        if (novoLanctoCentro != null ) {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (int i = 0; i < modelTitulos.getRowCount(); i++) {
                int codigoRecPag = (Integer) modelTitulos.getValueAt(i, POSICAO_CODIGO);

                for (int j = 0; j < lancamentosCentroCustoRP.size(); j++) {
                    LancamentoCentroCustoRPBean aux = lancamentosCentroCustoRP.get(j);

                    if (aux != null && aux.getLancamento() != null) {
                        if (aux.getLancamento().getCodigo().intValue() == novoLanctoCentro.getLancamento().getCodigo().intValue()) {
                            if (aux.getReceberPagar().getCodigo() == codigoRecPag) {
                                if (aux.getCentroCusto().getReduzido().intValue() == novoLanctoCentro.getCentroCusto().getReduzido().intValue()) {
                                    if (aux.getOrigem().getCodigo().equalsIgnoreCase(novoLanctoCentro.getOrigem().getCodigo())) {
                                        CheckValorCentro check = new CheckValorCentro(aux);
                                        modelTitulos.setValueAt(check, i, POSICAO_CENTRO_CUSTO);
                                        somatorio = somatorio.add(new BigDecimal(check.getValor())).setScale(2, RoundingMode.HALF_UP);

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                labelTotCentroCusto.setText(Funcoes.formataDecimal(somatorio.doubleValue()));

                if (modelTitulos.getValueAt(i, POSICAO_CENTRO_CUSTO) == null) {
                    LancamentoCentroCustoRPBean lanctoCentroRP = new LancamentoCentroCustoRPBean();
                    lanctoCentroRP.setEstacao(novoLanctoCentro.getEstacao());
                    lanctoCentroRP.setFilial(novoLanctoCentro.getFilial());
                    lanctoCentroRP.setLancamento(novoLanctoCentro.getLancamento());
                    lanctoCentroRP.setOrigem(novoLanctoCentro.getOrigem());
                    lanctoCentroRP.setCentroCusto(novoLanctoCentro.getCentroCusto());
                    lanctoCentroRP.setReceberPagar((ReceberPagarVO) ((ReceberPagarBean) modelTitulos.getValueAt(i, POSICAO_OBJETO)).toVO());
                    lanctoCentroRP.setValor(0.0);

                    CheckValorCentro check = new CheckValorCentro(lanctoCentroRP);
                    modelTitulos.setValueAt(check, i, POSICAO_CENTRO_CUSTO);
                }
            }
        }
    }

    /**
     * DESELECTED stores the panel's current entries into the payment being left and puts it back
     * into lancamentos at the slot with the same code. SELECTED clears the panel and loads the
     * newly chosen payment.
     */
    public void itemStateChanged(ItemEvent e) {
        LancamentoBean lancto = (LancamentoBean) e.getItem();

        // An open cell edit is committed before anything is copied out of the panel.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            if (tableTitulos.getCellEditor() != null) {
                // mantem o que foi alterado
                tableTitulos.getCellEditor().stopCellEditing();
            }
            // The payment's sets are replaced only when the panel has entries; an empty panel
            // leaves the payment's previous entries untouched.
            if (panelPlanoCentro.getPlanoContas() != null && panelPlanoCentro.getPlanoContas().size() > 0) {
                lancto.setPlanosContas(new HashSet<>(panelPlanoCentro.getPlanoContas()));
            }

            if (panelPlanoCentro.getCentrosCusto() != null && panelPlanoCentro.getCentrosCusto().size() > 0) {
                lancto.setCentrosCusto(new HashSet<>(panelPlanoCentro.getCentrosCusto()));
            }

            // grava o lancto - alterar
            for (int i = 0; i < lancamentos.size(); i++) {
                LancamentoBean aux = lancamentos.get(i);
                // Matching uses the index code set in preencherDados, so it finds the payment's
                // own slot.
                if (aux.getCodigo().intValue() == lancto.getCodigo().intValue()) {
                    lancamentos.set(i, lancto);
                    comboPagamento.validate();
                    break;
                }
            }
        } else {
            // The SELECTED branch runs when combo items are added or chosen, including during
            // preencherDados.
            panelPlanoCentro.limparCampos();
            panelPlanoCentro.atualizar(lancto);
        }
    }

    // chamado pelo CheckValorPlano
    public Double getSomatorioPlanoRP(CheckValorPlano checkAtual) {
        // Sums every plan cell except checkAtual, then rounds to two decimals; passing null sums
        // all cells. For example, cells of 50.00, 30.00 and 20.00 with checkAtual on the 30.00
        // cell give 70.00.
        BigDecimal somatorio = BigDecimal.ZERO;

        for (int i = 0; i < modelTitulos.getRowCount(); i++) {// busca o receber no Grid
            CheckValorPlano check = (CheckValorPlano) modelTitulos.getValueAt(i, POSICAO_PLANO_CONTAS);

            if (check != checkAtual) {
                if (check != null) {
                    somatorio = somatorio.add(new BigDecimal(check.getValor()));
                }
            }
        }

        return somatorio.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // chamado pelo CheckValorPlano
    public Double getValorPlanoContaSelecionado() {
        // The limit for the plan column is the value of the entry selected in the panel; with none
        // selected it is 0.0.
        LancamentoPlanoContaBean lancto = panelPlanoCentro.getLancamentoPlanoContaSelecionado();
        if (lancto != null) {
            return lancto.getValor();
        } else {
            return 0.0;
        }
    }

    // chamado pelo CheckValorCentro
    public Double getSomatorioCentroRP(CheckValorCentro checkAtual) {
        // Cost-center counterpart: sums every center cell except checkAtual, rounded to two
        // decimals.
        BigDecimal somatorio = BigDecimal.ZERO;

        for (int i = 0; i < modelTitulos.getRowCount(); i++) {// busca o receber no Grid
            CheckValorCentro check = (CheckValorCentro) modelTitulos.getValueAt(i, POSICAO_CENTRO_CUSTO);

            if (check != checkAtual) {
                if (check != null) {
                    somatorio = somatorio.add(new BigDecimal(check.getValor()));
                }
            }
        }

        return somatorio.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public Double getValorCentroCustoSelecionado() {
        // The limit for the center column is the selected center entry's value, or 0.0 when none
        // is selected.
        LancamentoCentroCustoBean lancto = panelPlanoCentro.getLancamentoCentroCustoSelecionado();
        if (lancto != null) {
            return lancto.getValor();
        } else {
            return 0.0;
        }
    }

    /**
     * Value of a plan cell: wraps one LancamentoPlanoContaRPBean and writes edits straight into
     * it. Because that bean may also sit in the working list and a payment's set, an edit changes
     * all three views of it.
     */
    class CheckValorPlano implements Comparable<Object> {
        private boolean isSelected = false;
        private LancamentoPlanoContaRPBean lanctoPlanoRP;

        /**
         * Decides whether the edited value can stay. The editor calls it on the same object it
         * passes as checkEditando, so the others' sum excludes the edited cell.
         */
        public boolean validar(final CheckValorPlano checkEditando, final CheckValorPlanoRenderer render) {
            double somatorio = getSomatorioPlanoRP(this);

            // Zero is always accepted; the total label then shows only the other cells.
            if (checkEditando.getValor() == 0.0) {
                labelTotPlanoContas.setText(Funcoes.formataDecimal(somatorio));

                return true;
            }

            // A value above the edited row's title total is rejected, and the warning and refocus
            // are queued on the event thread so they run after the current edit event finishes.
            if (checkEditando.getValor() > checkEditando.getLancamentoPlanoContaRP().getReceberPagar().getValorTotal()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Funcoes.mensagem(AlterarPlanoCustoPagamentos.this,
                                "O valor configurado ultrapassa o total para o Plano de Contas.",
                                Funcoes.MENSAGEM_AVISO);
                        render.focalizar();
                    }
                });

                return false;
            }

            // Adds the edited value to the others; for example, a plan entry of 500.00 with 300.00
            // on other rows accepts 200.00, giving 500.00, and rejects 250.00, giving 550.00.
            somatorio += checkEditando.getValor();

            if (somatorio > getValorPlanoContaSelecionado()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Funcoes.mensagem(AlterarPlanoCustoPagamentos.this,
                                "O valor configurado ultrapassa o total para o Plano de Contas.",
                                Funcoes.MENSAGEM_AVISO);
                        render.focalizar();
                    }
                });

                return false;
            }

            labelTotPlanoContas.setText(Funcoes.formataDecimal(somatorio));

            return true;
        }

        public LancamentoPlanoContaRPBean getLancamentoPlanoContaRP() {
            return lanctoPlanoRP;
        }

        public CheckValorPlano(LancamentoPlanoContaRPBean bean) {
            lanctoPlanoRP = bean;
        }

        /**
         * Setting zero also clears the selected flag, keeping flag and value consistent.
         */
        public void setValor(double valor) {
            lanctoPlanoRP.setValor(valor);

            if (valor == 0.0) {
                isSelected = false;
            }
        }

        /**
         * Unselecting zeroes the wrapped value.
         */
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;

            if (!isSelected) {
                lanctoPlanoRP.setValor(0.0);
            }
        }

        public boolean getSelected() {
            return this.isSelected;
        }

        public double getValor() {
            return lanctoPlanoRP.getValor();
        }

        /**
         * Orders only against Double values, comparing the wrapped value; any other type compares
         * as equal.
         */
        public int compareTo(Object o) {
            if (!(o instanceof Double)) {
                return 0;
            }

            return new Double(this.lanctoPlanoRP.getValor()).compareTo(new Double(((Double) o).doubleValue()));
        }
    }

    /**
     * Value of a center cell; same rules as CheckValorPlano, applied to a
     * LancamentoCentroCustoRPBean.
     */
    class CheckValorCentro implements Comparable {

        private boolean isSelected = false;
        private LancamentoCentroCustoRPBean lanctoCentroRP;

        /**
         * Same three checks as the plan version: zero is accepted, a value above the title total
         * is rejected, and a total above the selected center entry's value is rejected. The other
         * cells are summed by getSomatorioCentroRP.
         */
        public boolean validar(final CheckValorCentro checkEditando, final CheckValorCentroRenderer render) {
            double somatorio = getSomatorioCentroRP(this);

            if (checkEditando.getValor() == 0.0) {
                labelTotCentroCusto.setText(Funcoes.formataDecimal(somatorio));

                return true;
            }

            if (checkEditando.getValor() > checkEditando.getLancamentoCentroCustoRP().getReceberPagar().getValorTotal()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Funcoes.mensagem(AlterarPlanoCustoPagamentos.this,
                                "O valor configurado ultrapassa o total do título.",
                                Funcoes.MENSAGEM_AVISO);
                        render.focalizar();
                    }
                });

                return false;
            }

            somatorio += checkEditando.getValor();

            if (somatorio > getValorCentroCustoSelecionado()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Funcoes.mensagem(AlterarPlanoCustoPagamentos.this,
                                "O valor configurado ultrapassa o total para o Centro de Custo.",
                                Funcoes.MENSAGEM_AVISO);
                        render.focalizar();
                    }
                });

                return false;
            }

            labelTotCentroCusto.setText(Funcoes.formataDecimal(somatorio));

            return true;
        }

        public LancamentoCentroCustoRPBean getLancamentoCentroCustoRP() {
            return lanctoCentroRP;
        }

        public CheckValorCentro(LancamentoCentroCustoRPBean bean) {
            lanctoCentroRP = bean;
        }

        public void setValor(double valor) {
            lanctoCentroRP.setValor(valor);

            if (valor == 0.0) {
                isSelected = false;
            }
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;

            if (!isSelected) {
                lanctoCentroRP.setValor(0.0);
            }
        }

        public boolean getSelected() {
            return this.isSelected;
        }

        public double getValor() {
            return lanctoCentroRP.getValor();
        }

        public int compareTo(Object o) {
            if (!(o instanceof Double)) {
                return 0;
            }

            return new Double(this.lanctoCentroRP.getValor()).compareTo(new Double(((Double) o).doubleValue()));
        }
    }

    /**
     * Checkbox plus decimal text field used both to paint plan cells and, through its own
     * instance, as the editor component. Ticking follows the value: positive shows ticked, zero or
     * empty shows unticked.
     */
    class CheckValorPlanoRenderer extends JPanel implements TableCellRenderer, Serializable, KeyListener, FocusListener, ItemListener {

        /**
         * This field is never assigned in the class, so getCheckPlano returns null.
         */
        private CheckValorPlano valorPlano;
        private JCheckBox checkValor = new JCheckBox();
        private TTextField textValor = new TTextField(12, TTextField.DECIMAL);
        /**
         * Both borders are one-pixel empty borders; which one is used depends only on whether a
         * security manager is installed.
         */
        private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        // cores usadas quando a celula nao esta selecionada
        private Color unselectedForeground;
        private Color unselectedBackground = null;
        private final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

        /**
         * Used after a rejected edit to select the typed text and put focus back in the field, so
         * the user can correct it.
         */
        public void focalizar() {
            textValor.selectAll();
            ScreenUtil.requisitarFoco(textValor);
        }

        public CheckValorPlano getCheckPlano() {
            return valorPlano;
        }

        /**
         * The checkbox reports to itemStateChanged and keyPressed; the text field reports to
         * focusLost and keyPressed. The text field takes all extra width.
         */
        public CheckValorPlanoRenderer() {
            super();
            setOpaque(true);
            setBorder(getNoFocusBorder());

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            checkValor.setOpaque(false);
            checkValor.addItemListener(this);
            checkValor.addKeyListener(this);
            c.insets = new Insets(0, 0, 0, 0);
            c.gridx = 0;
            c.gridy = 0;
            add(checkValor, c);

            textValor.setMinimumSize(new Dimension(60, 20));
            textValor.setText(Funcoes.formataDecimal(0.0));
            textValor.addFocusListener(this);
            textValor.addKeyListener(this);
            c.gridx++;
            c.insets = new Insets(0, 0, 0, 1);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(textValor, c);
        }

        /**
         * Shows an empty field, unlike setValor(null), which shows a formatted zero.
         */
        public void limpar() {
            textValor.setText("");
            checkValor.setSelected(false);
        }

        /**
         * Ticks the checkbox only for positive values; for example, 12.50 shows ticked and 0.00
         * unticked.
         */
        public void setValor(Double valor) {
            if (valor == null) {
                textValor.setText(Funcoes.formataDecimal(0));
                checkValor.setSelected(false);
            } else {
                textValor.setText(Funcoes.formataDecimal(valor.doubleValue()));
                if (valor > 0) {
                    checkValor.setSelected(true);
                } else {
                    checkValor.setSelected(false);
                }
            }
        }

        /**
         * Unticking also resets the text to zero.
         */
        public void setSelected(boolean isSelected) {
            checkValor.setSelected(isSelected);
            if (!isSelected) {
                textValor.setText(Funcoes.formataDecimal(0));
            }
        }

        /**
         * Parses the field after stripping formatting through Funcoes.limpaDecimal; an empty field
         * reads as 0.0.
         */
        public double getValor() {
            if (Funcoes.textoVazio(textValor)) {
                return 0.0;
            } else {
                return Double.parseDouble(Funcoes.limpaDecimal(textValor.getText()));
            }
        }

        public boolean getSelected() {
            return this.checkValor.isSelected();
        }

        private Border getNoFocusBorder() {
            if (System.getSecurityManager() != null) {
                return SAFE_NO_FOCUS_BORDER;
            } else {
                return noFocusBorder;
            }
        }

        /**
         * Every foreground change is remembered as the unselected color; the background is
         * remembered only the first time it is set.
         */
        public void setForeground(Color c) {
            super.setForeground(c);
            unselectedForeground = c;
        }

        public void setBackground(Color c) {
            super.setBackground(c);
            if (unselectedBackground == null) {
                unselectedBackground = c;
            }
        }

        /**
         * Look-and-feel changes reset both colors to null, so the table's colors are used until
         * new ones are set.
         */
        public void updateUI() {
            super.updateUI();
            setForeground(null);
            setBackground(null);
        }

        /**
         * Colors, border and font follow the table's selection, focus and drop state. Both
         * controls are enabled only when the cell is editable, that is while an entry is selected
         * in the panel. The shown value comes from either cell type.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Color fg = null;
            Color bg = null;

            // A cell under a drag-and-drop target is painted as selected, using the look-and-feel
            // drop colors when present.
            JTable.DropLocation dropLocation = table.getDropLocation();
            if (dropLocation != null
                    && !dropLocation.isInsertRow()
                    && !dropLocation.isInsertColumn()
                    && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column) {

                fg = UIManager.getColor("Table.dropCellForeground");
                bg = UIManager.getColor("Table.dropCellBackground");

                isSelected = true;
            }

            if (isSelected) {
                setForeground(fg == null ? table.getSelectionForeground() : fg);
                setBackground(bg == null ? table.getSelectionBackground() : bg);
            } else {
                setForeground(unselectedForeground != null ? unselectedForeground : table.getForeground());
                setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
            }

            setFont(table.getFont());

            // A focused cell gets the focus border, and if it is editable but not selected, the
            // focus colors.
            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                setBorder(border);

                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        setForeground(col);
                    }
                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        setBackground(col);
                    }
                }
            } else {
                setBorder(getNoFocusBorder());
            }

            textValor.setEnabled(table.isCellEditable(row, column));
            checkValor.setEnabled(table.isCellEditable(row, column));

            if (value != null) {
                if (value instanceof CheckValorPlano) {
                    setValor(((CheckValorPlano) value).getValor());
                } else {
                    setValor(((CheckValorCentro) value).getValor());
                }

                // The tick is derived from the text just shown, so a zero value always renders
                // unticked.
                setSelected(getValor() != 0);
            } else {
                limpar();
            }

            return this;
        }

        @Override
        public boolean isOpaque() {
            Color back = getBackground();
            Component p = getParent();
            if (p != null) {
                p = p.getParent();
            }
            // p should now be the JTable.
            boolean colorMatch = (back != null) && (p != null) &&
                    back.equals(p.getBackground()) &&
                    p.isOpaque();
            return !colorMatch && super.isOpaque();
        }

        /**
         * Copies both value and tick from a CheckValorPlano; any other value type fails the cast.
         */
        protected void setValue(Object value) {
            setValor(((CheckValorPlano) value).getValor());
            setSelected(((CheckValorPlano) value).getSelected());
        }

        /**
         * Leaving a non-empty text field ticks the checkbox.
         */
        public void focusLost(FocusEvent e) {
            if (!Funcoes.textoVazio(textValor)) {
                if (!Funcoes.textoVazio(textValor)) {
                    checkValor.setSelected(true);
                } else {
                    checkValor.setSelected(false);
                }
            }
        }

        @Deprecated
        public void focusGained(FocusEvent e) {
        }

        @Deprecated
        public void keyTyped(KeyEvent e) {
        }

        /**
         * Tab or Enter in the text field commits the edit through the table's cell editor and
         * moves focus on only if the value passed validation; on the checkbox they move focus to
         * the panel.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (e.getSource() == textValor) {
                    // Consumes the current key event so the table does not also handle the Tab or
                    // Enter.
                    ScreenUtil.consumirEventoAtual();
                    ScreenUtil.consumirEventoAtual();
                    if (tableTitulos.getCellEditor().stopCellEditing()) {
                        transferFocus();
                    }
                } else if (e.getSource() == checkValor) {
                    requestFocus();
                }
            }
        }

        @Deprecated
        public void keyReleased(KeyEvent e) {
        }

        /**
         * Adds an action listener to the renderer.
         * @param l the listener to add
         */
        public synchronized void addActionListener(final ActionListener l) {
            // Stores listeners in the component's listener list; the editor registers its delegate
            // here.
            listenerList.add(ActionListener.class, l);
        }

        /**
         * When the checkbox is unticked on the instance currently editing, subtracts the typed
         * value from the sum of all plan cells, zeroes the field and commits. For example, cells
         * of 100.00 and 60.00, with 60.00 typed, give 100.00. The commit validates zero and
         * accepts it.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED && tableTitulos.getEditorComponent() == this) {
                Double somatorio = getSomatorioPlanoRP(null);
                somatorio = somatorio - Double.parseDouble(Funcoes.limpaDecimal(
                        Funcoes.textoVazio(textValor.getText()) ? "0" : textValor.getText()));
                textValor.setText(Funcoes.formataDecimal(0));

                if (tableTitulos.getCellEditor() != null) {
                    tableTitulos.getCellEditor().stopCellEditing();
                }
                labelTotPlanoContas.setText(Funcoes.formataDecimal(somatorio.doubleValue()));
            }
        }
    }

    /**
     * Renderer and editor component for center cells; same behavior as CheckValorPlanoRenderer,
     * but it updates the center total and uses the center sums.
     */
    class CheckValorCentroRenderer extends JPanel implements TableCellRenderer, Serializable, KeyListener, FocusListener, ItemListener {

        /**
         * Never assigned in the class, so getCheckCentro returns null.
         */
        private CheckValorCentro valorCentro;
        private JCheckBox checkValor = new JCheckBox();
        private TTextField textValor = new TTextField(12, TTextField.DECIMAL);
        private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        // cores usadas quando a celula nao esta selecionada
        private Color unselectedForeground;
        private Color unselectedBackground = null;
        private final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

        public CheckValorCentro getCheckCentro() {
            return valorCentro;
        }

        /**
         * Selects the typed text and refocuses the field after a rejected center edit.
         */
        public void focalizar() {
            textValor.selectAll();
            ScreenUtil.requisitarFoco(textValor);
        }

        public CheckValorCentroRenderer() {
            super();
            setOpaque(true);
            setBorder(getNoFocusBorder());

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            checkValor.setOpaque(false);
            checkValor.addItemListener(this);
            checkValor.addKeyListener(this);
            c.insets = new Insets(0, 0, 0, 0);
            c.gridx = 0;
            c.gridy = 0;
            add(checkValor, c);

            textValor.setMinimumSize(new Dimension(60, 20));
            textValor.setText(Funcoes.formataDecimal(0.0));
            textValor.addFocusListener(this);
            textValor.addKeyListener(this);
            c.gridx++;
            c.insets = new Insets(0, 0, 0, 1);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(textValor, c);
        }

        public void limpar() {
            textValor.setText("");
            checkValor.setSelected(false);
        }

        public void setValor(Double valor) {
            if (valor == null) {
                textValor.setText(Funcoes.formataDecimal(0));
                checkValor.setSelected(false);
            } else {
                textValor.setText(Funcoes.formataDecimal(valor.doubleValue()));
                if (valor > 0) {
                    checkValor.setSelected(true);
                } else {
                    checkValor.setSelected(false);
                }
            }
        }

        public void setSelected(boolean isSelected) {
            checkValor.setSelected(isSelected);
            if (!isSelected) {
                textValor.setText(Funcoes.formataDecimal(0));
            }
        }

        public double getValor() {
            if (Funcoes.textoVazio(textValor)) {
                return 0.0;
            } else {
                return Double.parseDouble(Funcoes.limpaDecimal(textValor.getText()));
            }
        }

        public boolean getSelected() {
            return this.checkValor.isSelected();
        }

        private Border getNoFocusBorder() {
            if (System.getSecurityManager() != null) {
                return SAFE_NO_FOCUS_BORDER;
            } else {
                return noFocusBorder;
            }
        }

        public void setForeground(Color c) {
            super.setForeground(c);
            unselectedForeground = c;
        }

        public void setBackground(Color c) {
            super.setBackground(c);
            if (unselectedBackground == null) {
                unselectedBackground = c;
            }
        }

        public void updateUI() {
            super.updateUI();
            setForeground(null);
            setBackground(null);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Color fg = null;
            Color bg = null;

            JTable.DropLocation dropLocation = table.getDropLocation();
            if (dropLocation != null
                    && !dropLocation.isInsertRow()
                    && !dropLocation.isInsertColumn()
                    && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column) {

                fg = UIManager.getColor("Table.dropCellForeground");
                bg = UIManager.getColor("Table.dropCellBackground");

                isSelected = true;
            }

            if (isSelected) {
                setForeground(fg == null ? table.getSelectionForeground() : fg);
                setBackground(bg == null ? table.getSelectionBackground() : bg);
            } else {
                setForeground(unselectedForeground != null ? unselectedForeground : table.getForeground());
                setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
            }

            setFont(table.getFont());

            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                setBorder(border);

                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        setForeground(col);
                    }
                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        setBackground(col);
                    }
                }
            } else {
                setBorder(getNoFocusBorder());
            }

            textValor.setEnabled(table.isCellEditable(row, column));
            checkValor.setEnabled(table.isCellEditable(row, column));

            // Accepts either cell type, reading its value before deriving the tick from the text.
            if (value != null) {
                if (value instanceof CheckValorPlano) {
                    setValor(((CheckValorPlano) value).getValor());
                } else {
                    setValor(((CheckValorCentro) value).getValor());
                }

                setSelected(getValor() != 0);
            } else {
                limpar();
            }

            return this;
        }

        @Override
        public boolean isOpaque() {
            Color back = getBackground();
            Component p = getParent();
            if (p != null) {
                p = p.getParent();
            }
            // p should now be the JTable.
            boolean colorMatch = (back != null) && (p != null) &&
                    back.equals(p.getBackground()) &&
                    p.isOpaque();
            return !colorMatch && super.isOpaque();
        }

        /**
         * Copies value and tick from a CheckValorCentro; other value types fail the cast.
         */
        protected void setValue(Object value) {
            setValor(((CheckValorCentro) value).getValor());
            setSelected(((CheckValorCentro) value).getSelected());
        }

        /**
         * Ticks the checkbox whenever the text field is left non-empty.
         */
        public void focusLost(FocusEvent e) {
            if (!Funcoes.textoVazio(textValor)) {
                if (!Funcoes.textoVazio(textValor)) {
                    checkValor.setSelected(true);
                } else {
                    checkValor.setSelected(false);
                }
            }
        }

        @Deprecated
        public void focusGained(FocusEvent e) {
        }

        @Deprecated
        public void keyTyped(KeyEvent e) {
        }

        /**
         * Tab or Enter in the text field commits through the table's editor and moves focus only
         * if validation passed.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (e.getSource() == textValor) {
                    ScreenUtil.consumirEventoAtual();
                    ScreenUtil.consumirEventoAtual();
                    if (tableTitulos.getCellEditor().stopCellEditing()) {
                        transferFocus();
                    }
                } else if (e.getSource() == checkValor) {
                    requestFocus();
                }
            }
        }

        @Deprecated
        public void keyReleased(KeyEvent e) {
        }

        /**
         * Adds an action listener to the renderer.
         * @param l the listener to add
         */
        public synchronized void addActionListener(final ActionListener l) {
            listenerList.add(ActionListener.class, l);
        }

        /**
         * Unticking on the editing instance subtracts the typed value from the sum of all center
         * cells, zeroes the field, commits, and shows the result as the center total.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED && tableTitulos.getEditorComponent() == this) {
                Double somatorio = getSomatorioCentroRP(null);
                somatorio = somatorio - Double.parseDouble(Funcoes.limpaDecimal(
                        Funcoes.textoVazio(textValor.getText()) ? "0" : textValor.getText()));
                textValor.setText(Funcoes.formataDecimal(0));

                if (tableTitulos.getCellEditor() != null) {
                    tableTitulos.getCellEditor().stopCellEditing();
                }
                labelTotCentroCusto.setText(Funcoes.formataDecimal(somatorio.doubleValue()));
            }
        }
    }

    /**
     * Edits plan cells with a CheckValorPlanoRenderer panel. It keeps the cell value being edited
     * and its starting value, so a rejected edit can be rolled back while the editor stays open.
     */
    class CheckValorPlanoEditor extends DefaultCellEditor {

        JTable table = null;
        int row = -1;
        int column = -1;
        /**
         * Value of the cell when editing began; used by cancelCellEditing to restore it.
         */
        double valorInicial = 0.0;
        /**
         * The cell value being edited, set by the delegate when editing starts; stopCellEditing
         * and cancelCellEditing assume it is set.
         */
        CheckValorPlano checkPlano = null;

        /**
         * Each editor gets its own renderer panel, separate from the one registered for painting.
         */
        public CheckValorPlanoEditor() {
            this(new CheckValorPlanoRenderer());
        }

        @Override
        public boolean stopCellEditing() {
            if (checkPlano.validar((CheckValorPlano) getCellEditorValue(), (CheckValorPlanoRenderer) editorComponent)) {
                return super.stopCellEditing();
            }

            // On rejection the starting value is restored and false tells the table that editing
            // did not stop.
            cancelCellEditing();

            return false;
        }

        @Override
        public void cancelCellEditing() {
            checkPlano.setValor(valorInicial);
            ((CheckValorPlanoRenderer) editorComponent).setValor(valorInicial);
        }

        public CheckValorPlanoEditor(final CheckValorPlanoRenderer checkValor) {
            // The superclass needs a component to build with; the text field passed here is
            // replaced by the checkbox panel below.
            super(new JTextField());
            if (table != null && !table.isCellEditable(row, column)) {
                return;
            }

            // Makes the checkbox-and-field panel the component the table shows while editing,
            // opened with a single click.
            editorComponent = checkValor;
            clickCountToStart = 1;

            //Handle the cell editor delegate things
            delegate = new DefaultCellEditor.EditorDelegate() {

                // Remembers which cell value is being edited and shows its value in the panel.
                public void setValue(Object value) {
                    checkPlano = ((CheckValorPlano) value);
                    checkValor.setValor(((CheckValorPlano) value).getValor());
                }

                // Writes the panel's typed value into the cell's RP bean before returning the same
                // cell object, so reading the editor value already changes the data.
                public Object getCellEditorValue() {
                    checkPlano.setValor(checkValor.getValor());
                    return checkPlano;
                }
            };

            checkValor.addActionListener(delegate);
        }

        //Implement the one method defined by TableCellEditor.
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            // Loads the value into the delegate, records table, row and column, and keeps the
            // starting value for rollback.
            delegate.setValue(value);

            this.table = table;
            this.row = row;
            this.column = column;
            if (value != null) {
                valorInicial = ((CheckValorPlano) value).getValor();
            }

            return editorComponent;
        }
    }

    /**
     * Center counterpart of CheckValorPlanoEditor: stopCellEditing validates through
     * CheckValorCentro.validar, and a rejected value is rolled back while the editor stays open.
     */
    class CheckValorCentroEditor extends DefaultCellEditor {

        JTable table = null;
        int row = -1;
        int column = -1;
        double valorInicial = 0.0;
        CheckValorCentro checkCentro = null;

        public CheckValorCentroEditor() {
            this(new CheckValorCentroRenderer());
        }

        @Override
        public boolean stopCellEditing() {
            // The typed value is copied into the center RP bean by getCellEditorValue before it is
            // validated.
            if (checkCentro.validar((CheckValorCentro) getCellEditorValue(), (CheckValorCentroRenderer) editorComponent)) {
                return super.stopCellEditing();
            }

            cancelCellEditing();

            return false;
        }

        @Override
        public void cancelCellEditing() {
            // Restores the starting value without calling the superclass, so editing continues on
            // the same cell.
            checkCentro.setValor(valorInicial);
            ((CheckValorCentroRenderer) editorComponent).setValor(valorInicial);
        }

        public CheckValorCentroEditor(final CheckValorCentroRenderer checkValor) {
            super(new JTextField());
            if (table != null && !table.isCellEditable(row, column)) {
                return;
            }
            editorComponent = checkValor;
            clickCountToStart = 1;

            //Handle the cell editor delegate things
            delegate = new DefaultCellEditor.EditorDelegate() {

                // Stores the center cell being edited and shows its value in the panel.
                public void setValue(Object value) {
                    checkCentro = ((CheckValorCentro) value);
                    checkValor.setValor(((CheckValorCentro) value).getValor());
                }

                public Object getCellEditorValue() {
                    checkCentro.setValor(checkValor.getValor());
                    return checkCentro;
                }
            };

            checkValor.addActionListener(delegate);
        }

        //Implement the one method defined by TableCellEditor.
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            // Records the cell and keeps its starting value for rollback after a rejected edit.
            delegate.setValue(value);

            this.table = table;
            this.row = row;
            this.column = column;
            if (value != null) {
                valorInicial = ((CheckValorCentro) value).getValor();
            }

            return editorComponent;
        }
    }
}
