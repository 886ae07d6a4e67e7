/*
 * Runs a modal dialog for editing the amounts of one receivable/payable bean before it is settled.
 * The fields cover gross value, fee, fine, interest, surcharge, discount and two groups of tax
 * fields. The caller supplies the bean through setTitulo, and optionally a service and a
 * reconciliation date, then shows the dialog. While the user types, key listeners copy the edited
 * field into the shared bean, pass it to a FinanceiroUtil routine that fills in the matching value
 * or percentage, and redisplay everything through popularValores. When the dialog is hidden,
 * getTitulo returns the edited bean, or null if Cancelar was pressed.
 */
package evtevex.laboratorio.financeiro.lancamentos.componente;

import evtevex.comum.Tipos;
import evtevex.laboratorio.financeiro.faturamento.DialogComposicao;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Blocking edit dialog that owns one ReceberPagarBean for its whole session. Every calculation
 * routine reads fields into that bean, lets FinanceiroUtil recompute, and writes the bean back to
 * the screen. Because the dialog is modal, the caller's setVisible(true) returns only after
 * salvar, cancelar or the window close hides it. The caller then reads the outcome with getTitulo.
 */
public class AlterarTituloBaixa extends JDialog {

    /**
     * Grid that holds the value, fee, fine, interest, surcharge, discount and total rows, with the
     * composition and tax panels nested inside it.
     */
    private JPanel pnlCentral = new JPanel(new GridBagLayout());
    private JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', null);
    private JLabel lblValor = new JLabel("Valor Bruto:");
    /**
     * Gross value, edited with two decimals; recalculaValores reads it together with textTaxa on
     * every key release routed through the main listener.
     */
    private TTextField textValor = new TTextField(10, TTextField.DECIMAL, 2);
    private JLabel lblTaxa = new JLabel(" (+) Taxa:");
    private TTextField textTaxa = new TTextField(10, TTextField.DECIMAL, 2);
    private JLabel lblValorMulta = new JLabel(" (+) Multa:");
    private JLabel lblPercentualMulta = new JLabel("%");
    private TTextField textValorMulta = new TTextField(10, TTextField.DECIMAL, 2);
    /**
     * Percentage fields are built with four decimals while money fields use two, and
     * popularValores formats them to match (for example "0,0000" when the bean holds null).
     */
    private TTextField textPercentualMulta = new TTextField(8, TTextField.DECIMAL, 4);
    /**
     * Its state is stored in the bean as usarValorMulta before each interest calculation, and
     * popularValores sets it back from the bean, treating null as unchecked.
     */
    private JCheckBox chkJuroMulta = new JCheckBox("Considerar no cálculo do juros");
    private JLabel lblValorJuro = new JLabel(" (+) Juros:");
    private JLabel lblPercentualJuro = new JLabel("%");
    private TTextField textValorJuro = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualJuro = new TTextField(8, TTextField.DECIMAL, 4);
    /**
     * Items are the display texts that Tipos.tipoJuros returns for the codes V, D, M and A; the
     * action listener maps the selected text back to its one-letter code on the bean.
     */
    private JComboBox cbxTipoJuro = new JComboBox(new String[]{Tipos.tipoJuros("V"), Tipos.tipoJuros("D"), Tipos.tipoJuros("M"), Tipos.tipoJuros("A")});
    private JLabel lblValorAcrescimo = new JLabel(" (+) Acréscimo:");
    private JLabel lblPercentualAcrescimo = new JLabel("%");
    private TTextField textValorAcrescimo = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualAcrescimo = new TTextField(8, TTextField.DECIMAL, 4);
    private JLabel lblValorDesconto = new JLabel(" (-) Desconto:");
    private JLabel lblPercentualDesconto = new JLabel("%");
    private TTextField textValorDesconto = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualDesconto = new TTextField(8, TTextField.DECIMAL, 4);
    private JLabel lblValorTotal = new JLabel("Valor Líquido:");
    /**
     * Read-only display of the bean's valorTotal, filled by popularValores; it is never parsed
     * back into the bean.
     */
    private JLabel lblVlrValorTotal = new JLabel("");
    // bean, service e dataConciliacao
    private ReceberPagarBean titulo = null;
    /**
     * Optional service from the caller; calcularValorJuros creates a default instance when none
     * was set.
     */
    private ReceberPagarService service = null;
    /**
     * Date handed to the interest, fine, surcharge, interest-percentage and value-update
     * calculations; it stays null unless setDataConciliacao is called.
     */
    private Date dataConciliacao = null;
    /**
     * Left-hand panel with the IRRF, ISS, PIS, CSLL, COFINS and INSS rows, whose key listeners
     * recompute the counterpart value or percentage.
     */
    private JPanel pnlImpostos = new JPanel(new GridBagLayout());
    /**
     * Panel for the retained versions of the same taxes; its rows are laid out with the shared
     * constraint starting at column 5.
     */
    private JPanel pnlImpostosRetidos = new JPanel(new GridBagLayout());
    /**
     * Panel showing the invoice's accumulated tax base; popularValores hides it whenever the bean
     * has no invoice.
     */
    private JPanel panelComposicao = new JPanel(new GridBagLayout());
    private JLabel labelComposicao = new JLabel("Valor:");
    private JLabel labelComposicao2 = new JLabel("");
    private JLabel labelVlrComposicao = new JLabel();
    /**
     * Clickable red label that opens the invoice composition dialog; the mouse listener does
     * nothing when there is no bean or no invoice.
     */
    private JLabel labelMostraComposicao = new JLabel("[Composição]");
    
    /**
     * Each tax has a label, a value field, a percentage field and a "%" label. The value field
     * uses the value listener and the percentage field uses the percentage listener, so typing
     * into either one recomputes the other.
     */
    private JLabel lblValorIrrf = new JLabel("IRRF:");
    private JLabel lblPercentualIrrf = new JLabel("%");
    private TTextField textValorIrrf = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualIrrf = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorIss = new JLabel("ISS:");
    private JLabel lblPercentualIss = new JLabel("%");
    private TTextField textValorIss = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualIss = new TTextField(8, TTextField.DECIMAL, 4);

    /**
     * The retained-tax labels reuse the same short texts as the plain ones; the constructor sets
     * tooltips on them to tell them apart.
     */
    private JLabel lblValorIssRetido = new JLabel("ISS:");
    private JLabel lblPercentualIssRetido = new JLabel("%");
    private TTextField textValorIssRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualIssRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorInssRetido = new JLabel("INSS:");
    private JLabel lblPercentualInssRetido = new JLabel("%");
    private TTextField textValorInssRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualInssRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorCofinsRetido = new JLabel("COFINS:");
    private JLabel lblPercentualCofinsRetido = new JLabel("%");
    private TTextField textValorCofinsRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualCofinsRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorCsllRetido = new JLabel("CSLL:");
    private JLabel lblPercentualCsllRetido = new JLabel("%");
    private TTextField textValorCsllRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualCsllRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorIrrfRetido = new JLabel("IRRF:");
    private JLabel lblPercentualIrrfRetido = new JLabel("%");
    private TTextField textValorIrrfRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualIrrfRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorPisRetido = new JLabel("PIS:");
    private JLabel lblPercentualPisRetido = new JLabel("%");
    private TTextField textValorPisRetido = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualPisRetido = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorPis = new JLabel("PIS:");
    private JLabel lblPercentualPis = new JLabel("%");
    private TTextField textValorPis = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualPis = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorCsll = new JLabel("CSLL:");
    private JLabel lblPercentualCsll = new JLabel("%");
    private TTextField textValorCsll = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualCsll = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorCofins = new JLabel("COFINS:");
    private JLabel lblPercentualCofins = new JLabel("%");
    private TTextField textValorCofins = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualCofins = new TTextField(8, TTextField.DECIMAL, 4);

    private JLabel lblValorInss = new JLabel("INSS:");
    private JLabel lblPercentualInss = new JLabel("%");
    private TTextField textValorInss = new TTextField(10, TTextField.DECIMAL, 2);
    private TTextField textPercentualInss = new TTextField(8, TTextField.DECIMAL, 4);
            
    /**
     * "Valor Parcial" shows the gross value minus a fixed set of tax values, computed directly in
     * popularValores rather than by FinanceiroUtil.
     */
    private JLabel lblValorTotalSemImp = new JLabel("Valor Parcial:");
    private JLabel lblVlrValorTotalSemImp = new JLabel("");
    
    /**
     * Builds the dialog at 500x480 pixels, centred on the owner and not resizable. It creates
     * three key listeners, one focus listener that selects all text on entry, combo, checkbox and
     * label listeners, and the GridBag layout. No bean exists yet at this point, so the listeners
     * can only run safely after setTitulo has been called.
     */
    public AlterarTituloBaixa(JFrame owner) {
        super(owner);
        setTitle("Alterar dados do título");
        setModal(true);
        setLayout(new BorderLayout());
        setSize(new Dimension(500, 480));
        setLocationRelativeTo(owner);
        setResizable(false);
        // Gives the three read-only result labels an empty titled border, which makes them look
        // boxed like the editable fields.
        ScreenUtil.setBorda(new Component[]{lblVlrValorTotal, lblVlrValorTotalSemImp, labelVlrComposicao}, new TitledBorder(""));
        // listeners para textos
        Dimension d = null;
        // Main listener for the value, fee, fine, interest, surcharge and discount fields. On
        // every key release it first runs recalculaValores from value and fee. It then runs the
        // calculation that matches the source field, and ends with recalculaTotal. For example,
        // typing "2" into the fine percentage runs recalculaValores, then calcularValorMulta, then
        // calcularValorJuros, then recalculaTotal.
        KeyAdapter listenerKey = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Enter and Tab releases are ignored, so moving between fields does not start a
                // recalculation.
                if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_TAB)) {
                    return;
                }
                // Runs before the field-specific branch, so every branch below works on a bean
                // whose value and fee already match the screen.
                recalculaValores();
                /* Se o campo for valor multa, desconto ou acréscimo */
                if ((e.getSource() == textValorMulta) || (e.getSource() == textValorDesconto) || (e.getSource() == textValorAcrescimo)) {
                    // A typed fine, discount or surcharge amount is turned into its percentage;
                    // all three amounts are re-read at once.
                    calculaPercentual();
                } else if (e.getSource() == textValorJuro) {
                    // A typed interest amount is turned into an interest percentage.
                    calculaPercentualJuro();
                } else if (e.getSource() == textPercentualMulta) {
                    // A typed fine percentage gives a new fine amount.
                    calcularValorMulta();
                    // Interest is recomputed right after the fine, so the interest calculation
                    // sees the new fine amount whenever the checkbox marks the fine to be
                    // included.
                    calcularValorJuros();
                } else if (e.getSource() == textPercentualJuro) {
                    // A typed interest percentage gives a new interest amount; textValorJuro
                    // itself is handled by the branch above.
                    calcularValorJuros();
                } else if (e.getSource() == textPercentualAcrescimo) {
                    // A typed surcharge percentage gives a new surcharge amount.
                    calculaValorAcrescimo();
                } else if (e.getSource() == textPercentualDesconto) {
                    // A typed discount percentage gives a new discount amount.
                    calculaValorDesconto();
                }
                // Always last, so the net total reflects whichever component was just recomputed.
                recalculaTotal();
            }
        };
        // listener para seleção
        FocusAdapter listenerFocus = new FocusAdapter() {
            // Selecting the whole text on focus means the first key typed replaces the displayed
            // value instead of adding to it.
            public void focusGained(FocusEvent e) {
                if (e.getSource() instanceof TTextField) {
                    ((TTextField) e.getSource()).selectAll();
                }
            }

        };
        //listener para valor impostos
        KeyAdapter listernerKeyValorImpostos = new KeyAdapter() {
            // Listener for the tax value fields. It reads all twelve tax amounts into the bean,
            // derives their percentages, then recomputes the net total. It does not run
            // recalculaValores first, unlike the main listener.
            public void keyReleased(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_TAB)) {
                    return;
                }
                // Re-reads every tax value field, not only the one the key came from.
                calculaPercentualImposto();
                recalculaTotal();
            }
        };

        //listener para percentual impostos
        KeyAdapter listenerKeyPercImpostos = new KeyAdapter() {
            // Mirror of the value listener: a typed tax percentage makes all twelve percentages be
            // re-read and their amounts recomputed before the total is refreshed.
            public void keyReleased(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_TAB)) {
                    return;
                }
                // Turns the typed percentages into amounts; popularValores then rewrites every tax
                // field except the focused one.
                calculaValorImposto();
                recalculaTotal();
            }
        };
        
        // Money fields and the value-style labels share an 85x20 size; d is reassigned later for
        // percentage fields (65x20), the combo (80x20) and the spacers.
        textValor.setPreferredSize(d = new Dimension(85, 20));
        textValor.setMinimumSize(d);
        textValor.addKeyListener(listenerKey);
        textValor.addFocusListener(listenerFocus);
        textTaxa.setPreferredSize(d);
        textTaxa.setMinimumSize(d);
        textTaxa.addKeyListener(listenerKey);
        textTaxa.addFocusListener(listenerFocus);
        textValorMulta.setPreferredSize(d);
        textValorMulta.setMinimumSize(d);
        textValorMulta.addKeyListener(listenerKey);
        textValorMulta.addFocusListener(listenerFocus);
        textValorJuro.setPreferredSize(d);
        textValorJuro.setMinimumSize(d);
        textValorJuro.addKeyListener(listenerKey);
        textValorJuro.addFocusListener(listenerFocus);
        textValorDesconto.setPreferredSize(d);
        textValorDesconto.setMinimumSize(d);
        textValorDesconto.addKeyListener(listenerKey);
        textValorDesconto.addFocusListener(listenerFocus);
        textValorAcrescimo.setPreferredSize(d);
        textValorAcrescimo.setMinimumSize(d);
        textValorAcrescimo.addKeyListener(listenerKey);
        textValorAcrescimo.addFocusListener(listenerFocus);
        // The total labels get the money-field size and right alignment, so their numbers line up
        // with the editable amounts above them.
        lblVlrValorTotal.setPreferredSize(d);
        lblVlrValorTotal.setMinimumSize(d);
        lblVlrValorTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        lblVlrValorTotalSemImp.setPreferredSize(d);
        lblVlrValorTotalSemImp.setMinimumSize(d);
        lblVlrValorTotalSemImp.setHorizontalAlignment(SwingConstants.RIGHT);
        // All twelve tax value fields use the tax-value listener, not the main one, so editing
        // them never touches fine, interest, surcharge or discount.
        textValorIrrf.setPreferredSize(d);
        textValorIrrf.setMinimumSize(d);
        textValorIrrf.addKeyListener(listernerKeyValorImpostos);
        textValorIrrf.addFocusListener(listenerFocus);
        textValorIss.setPreferredSize(d);
        textValorIss.setMinimumSize(d);
        textValorIss.addKeyListener(listernerKeyValorImpostos);
        textValorIss.addFocusListener(listenerFocus);
        textValorIssRetido.setPreferredSize(d);
        textValorIssRetido.setMinimumSize(d);
        textValorIssRetido.addKeyListener(listernerKeyValorImpostos);
        textValorIssRetido.addFocusListener(listenerFocus);
        textValorInssRetido.setPreferredSize(d);
        textValorInssRetido.setMinimumSize(d);
        textValorInssRetido.addKeyListener(listernerKeyValorImpostos);
        textValorInssRetido.addFocusListener(listenerFocus);
        textValorCofinsRetido.setPreferredSize(d);
        textValorCofinsRetido.setMinimumSize(d);
        textValorCofinsRetido.addKeyListener(listernerKeyValorImpostos);
        textValorCofinsRetido.addFocusListener(listenerFocus);
        textValorCsllRetido.setPreferredSize(d);
        textValorCsllRetido.setMinimumSize(d);
        textValorCsllRetido.addKeyListener(listernerKeyValorImpostos);
        textValorCsllRetido.addFocusListener(listenerFocus);
        textValorIrrfRetido.setPreferredSize(d);
        textValorIrrfRetido.setMinimumSize(d);
        textValorIrrfRetido.addKeyListener(listernerKeyValorImpostos);
        textValorIrrfRetido.addFocusListener(listenerFocus);
        textValorPisRetido.setPreferredSize(d);
        textValorPisRetido.setMinimumSize(d);
        textValorPisRetido.addKeyListener(listernerKeyValorImpostos);
        textValorPisRetido.addFocusListener(listenerFocus);
        textValorPis.setPreferredSize(d);
        textValorPis.setMinimumSize(d);
        textValorPis.addKeyListener(listernerKeyValorImpostos);
        textValorPis.addFocusListener(listenerFocus);
        textValorCsll.setPreferredSize(d);
        textValorCsll.setMinimumSize(d);
        textValorCsll.addKeyListener(listernerKeyValorImpostos);
        textValorCsll.addFocusListener(listenerFocus);
        textValorCofins.setPreferredSize(d);
        textValorCofins.setMinimumSize(d);
        textValorCofins.addKeyListener(listernerKeyValorImpostos);
        textValorCofins.addFocusListener(listenerFocus);
        textValorInss.setPreferredSize(d);
        textValorInss.setMinimumSize(d);
        textValorInss.addKeyListener(listernerKeyValorImpostos);
        textValorInss.addFocusListener(listenerFocus);
        // The composition value label only gets the size; its alignment is set further down,
        // before the layout.
        labelVlrComposicao.setPreferredSize(d);
        labelVlrComposicao.setMinimumSize(d);

        // percentuais
        textPercentualMulta.setPreferredSize(d = new Dimension(65, 20));
        // The percentage fields for fine, interest, discount and surcharge share the main listener
        // with the value fields; the main listener's source checks decide which calculation runs.
        textPercentualMulta.setMinimumSize(d);
        textPercentualMulta.addKeyListener(listenerKey);
        textPercentualMulta.addFocusListener(listenerFocus);
        textPercentualJuro.setPreferredSize(d);
        textPercentualJuro.setMinimumSize(d);
        textPercentualJuro.addKeyListener(listenerKey);
        textPercentualJuro.addFocusListener(listenerFocus);
        textPercentualDesconto.setPreferredSize(d);
        textPercentualDesconto.setMinimumSize(d);
        textPercentualDesconto.addKeyListener(listenerKey);
        textPercentualDesconto.addFocusListener(listenerFocus);
        textPercentualAcrescimo.setPreferredSize(d);
        textPercentualAcrescimo.setMinimumSize(d);
        textPercentualAcrescimo.addKeyListener(listenerKey);
        textPercentualAcrescimo.addFocusListener(listenerFocus);

        // All twelve tax percentage fields use the percentage listener.
        textPercentualIrrf.setPreferredSize(d);
        textPercentualIrrf.setMinimumSize(d);
        textPercentualIrrf.addKeyListener(listenerKeyPercImpostos);
        textPercentualIrrf.addFocusListener(listenerFocus);

        textPercentualIss.setPreferredSize(d);
        textPercentualIss.setMinimumSize(d);
        textPercentualIss.addKeyListener(listenerKeyPercImpostos);
        textPercentualIss.addFocusListener(listenerFocus);

        textPercentualIssRetido.setPreferredSize(d);
        textPercentualIssRetido.setMinimumSize(d);
        textPercentualIssRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualIssRetido.addFocusListener(listenerFocus);

        textPercentualInssRetido.setPreferredSize(d);
        textPercentualInssRetido.setMinimumSize(d);
        textPercentualInssRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualInssRetido.addFocusListener(listenerFocus);

        textPercentualCofinsRetido.setPreferredSize(d);
        textPercentualCofinsRetido.setMinimumSize(d);
        textPercentualCofinsRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualCofinsRetido.addFocusListener(listenerFocus);

        textPercentualCsllRetido.setPreferredSize(d);
        textPercentualCsllRetido.setMinimumSize(d);
        textPercentualCsllRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualCsllRetido.addFocusListener(listenerFocus);

        textPercentualIrrfRetido.setPreferredSize(d);
        textPercentualIrrfRetido.setMinimumSize(d);
        textPercentualIrrfRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualIrrfRetido.addFocusListener(listenerFocus);

        textPercentualPisRetido.setPreferredSize(d);
        textPercentualPisRetido.setMinimumSize(d);
        textPercentualPisRetido.addKeyListener(listenerKeyPercImpostos);
        textPercentualPisRetido.addFocusListener(listenerFocus);

        textPercentualPis.setPreferredSize(d);
        textPercentualPis.setMinimumSize(d);
        textPercentualPis.addKeyListener(listenerKeyPercImpostos);
        textPercentualPis.addFocusListener(listenerFocus);

        textPercentualCsll.setPreferredSize(d);
        textPercentualCsll.setMinimumSize(d);
        textPercentualCsll.addKeyListener(listenerKeyPercImpostos);
        textPercentualCsll.addFocusListener(listenerFocus);

        textPercentualCofins.setPreferredSize(d);
        textPercentualCofins.setMinimumSize(d);
        textPercentualCofins.addKeyListener(listenerKeyPercImpostos);
        textPercentualCofins.addFocusListener(listenerFocus);

        textPercentualInss.setPreferredSize(d);
        textPercentualInss.setMinimumSize(d);
        textPercentualInss.addKeyListener(listenerKeyPercImpostos);
        textPercentualInss.addFocusListener(listenerFocus);

                
        // The interest type combo is wider than the percentage fields so that the display texts
        // fit.
        cbxTipoJuro.setPreferredSize(d = new Dimension(80, 20));
        cbxTipoJuro.setMinimumSize(d);
        // Selecting an item only stores the matching code on the bean; the interest amount is
        // recomputed later, when the combo loses focus. An item that matches none of the four
        // texts leaves the bean's code unchanged.
        cbxTipoJuro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Comparison uses the display text from Tipos.tipoJuros, so the combo items and
                // this mapping must keep using the same function.
                if (cbxTipoJuro.getSelectedItem().equals(Tipos.tipoJuros("A"))) {
                    titulo.setTipoJuro("A");
                } else if (cbxTipoJuro.getSelectedItem().equals(Tipos.tipoJuros("M"))) {
                    titulo.setTipoJuro("M");
                } else if (cbxTipoJuro.getSelectedItem().equals(Tipos.tipoJuros("D"))) {
                    titulo.setTipoJuro("D");
                } else if (cbxTipoJuro.getSelectedItem().equals(Tipos.tipoJuros("V"))) {
                    titulo.setTipoJuro("V");
                }
            }
        });
        // Losing focus is the point where a changed interest type reaches the interest amount and
        // the total.
        cbxTipoJuro.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                calcularValorJuros();
                recalculaTotal();
            }
        });
        // Uses an 11-point font so the long checkbox text fits next to the fine percentage.
        chkJuroMulta.setFont(chkJuroMulta.getFont().deriveFont((float) 11));
        // Toggling the checkbox recomputes interest at once, because calcularValorJuros copies the
        // checkbox state into the bean before calculating.
        chkJuroMulta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calcularValorJuros();
                recalculaTotal();
            }
        });

        // Red text and a hand cursor mark the label as a link.
        labelMostraComposicao.setForeground(Color.RED);
        labelMostraComposicao.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Opens the composition dialog for the bean's invoice, looked up fresh through
        // NotaFiscalService rather than taken from the bean.
        labelMostraComposicao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Without a bean or an invoice, clicks are ignored.
                if (titulo != null && titulo.getNotaFiscal() != null) {
                    NotaFiscalBean beanNota = null;
                    try {
                        // Looks the invoice up by branch code and invoice code as strings. Any
                        // exception, including one from a missing branch on the bean, is discarded
                        // and leaves beanNota null.
                        beanNota = (NotaFiscalBean) new NotaFiscalService().get(titulo.getFilial().getCodigo().toString(),
                                titulo.getNotaFiscal().getCodigo().toString());
                    } catch (Exception e1) {
                    }
                    // Runs even when the lookup failed, in which case DialogComposicao receives
                    // null.
                    DialogComposicao.invocaTela(AlterarTituloBaixa.this, beanNota);
                }
            }
        });

        // Etched titled borders give the two tax groups and the tax base panel their headings.
        pnlImpostos.setBorder(ComponenteFactory.novoTitledEtchedBorder("Impostos"));
        pnlImpostosRetidos.setBorder(ComponenteFactory.novoTitledEtchedBorder("Impostos retidos"));
        panelComposicao.setBorder(ComponenteFactory.novoTitledEtchedBorder("Valor base de impostos"));
        
        // The central grid fills the dialog and the buttons sit at the bottom, aligned right by
        // the FlowLayout.
        add(pnlCentral, BorderLayout.CENTER);
        add(pnlBotoes, BorderLayout.SOUTH);
        // Salvar only hides the dialog; the bean already holds every edit, because the listeners
        // write into it as the user types.
        buttonSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvar();
            }
        });
        // Cancelar discards the result by clearing the bean reference, so the caller can tell
        // cancel from save through getTitulo.
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelar();
            }
        });

        labelVlrComposicao.setHorizontalAlignment(SwingConstants.RIGHT);
        pnlBotoes.add(buttonSalvar);
        pnlBotoes.add(buttonCancelar);
        // Panel composição
        GridBagConstraints c = new GridBagConstraints();
        // One GridBagConstraints object is reused for every panel, so every property set for an
        // earlier component carries over unless it is reset before the next add.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panelComposicao.add(labelComposicao, c);
        c.gridx++;
        panelComposicao.add(labelVlrComposicao, c);
        c.gridx++;
        panelComposicao.add(labelMostraComposicao, c);

        // The trailing empty label takes the extra width, keeping the value and link packed to the
        // left.
        c.weightx = 5.0;
        c.gridx++;
        panelComposicao.add(labelComposicao2, c);

        // Principal
        c.gridx = 0;
        // Constraints are reset here because the composition panel was laid out with the same
        // object.
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        pnlCentral.add(lblValor, c);
        c.gridx++;
        c.gridwidth = 2;
        // Row 0: label in column 0 and gross value spanning columns 1-2.
        pnlCentral.add(textValor, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        JPanel espaco1 = new JPanel();
        espaco1.setPreferredSize(d = new Dimension(20, 10));
        pnlCentral.add(espaco1, c);
        c.gridy++;
        c.gridx = 0;
        // The composition panel spans 14 columns and fills horizontally, giving it the full width
        // of the grid.
        c.gridwidth = 14;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Row 2 of the central grid; row 1 holds the 20x10 spacer.
        pnlCentral.add(panelComposicao, c);

        c.gridy++;
        c.gridx = 0;
        // The tax panel takes the rest of the row, and the retained panel is added to the same row
        // starting at column 7.
        c.weightx = 2.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.EAST;
        pnlCentral.add(pnlImpostos, c);
        // Width 7 with horizontal fill, so the retained panel stretches across columns 7 to 13.
        c.gridx = 7;
        c.gridwidth = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        pnlCentral.add(pnlImpostosRetidos, c);
        
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.WEST;
        // Row with the partial value, the gross value minus the taxes that popularValores
        // subtracts.
        pnlCentral.add(lblValorTotalSemImp, c);
        c.gridx++;
        pnlCentral.add(lblVlrValorTotalSemImp, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        // Fee row; from here on weightx is 0 and fill NONE, so the fields keep their preferred
        // sizes.
        pnlCentral.add(lblTaxa, c);
        c.gridx++;
        pnlCentral.add(textTaxa, c);

        c.gridy++;
        c.gridx = 0;
        // Fine row: amount in column 1, percentage in columns 2-4, "%" in column 5 and the
        // checkbox from column 8.
        pnlCentral.add(lblValorMulta, c);
        c.gridx = 1;
        pnlCentral.add(textValorMulta, c);
        c.gridx = 2;
        c.gridwidth = 3;
        pnlCentral.add(textPercentualMulta, c);
        c.gridx = 5;
        pnlCentral.add(lblPercentualMulta, c);
        c.gridx = 8;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // REMAINDER is kept after this row, which is why the interest row resets gridwidth for
        // each component.
        pnlCentral.add(chkJuroMulta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        pnlCentral.add(lblValorJuro, c);
        c.gridx++;
        pnlCentral.add(textValorJuro, c);
        c.gridx++;
        c.gridwidth = 3;
        pnlCentral.add(textPercentualJuro, c);
        c.gridx = 5;
        pnlCentral.add(lblPercentualJuro, c);
        c.gridx = 8;
        c.gridwidth = 2;
        // The combo sits in columns 8-9 of the interest row, lining up with the fine checkbox
        // above.
        pnlCentral.add(cbxTipoJuro, c);
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        // Surcharge row, followed by the discount row; each restarts at column 0 with width 1.
        pnlCentral.add(lblValorAcrescimo, c);
        c.gridx++;
        c.gridwidth = 2;
        pnlCentral.add(textValorAcrescimo, c);
        c.gridx++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        pnlCentral.add(textPercentualAcrescimo, c);
        c.gridx++;
        pnlCentral.add(lblPercentualAcrescimo, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        // Discount row; the percentage field gets width 1 here, whereas the surcharge percentage
        // used REMAINDER.
        pnlCentral.add(lblValorDesconto, c);
        c.gridx++;
        c.gridwidth = 2;
        pnlCentral.add(textValorDesconto, c);
        c.gridx++;
        c.gridwidth = 1;
        pnlCentral.add(textPercentualDesconto, c);
        c.gridx++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        pnlCentral.add(lblPercentualDesconto, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        JPanel espaco2 = new JPanel();
        espaco2.setPreferredSize(d = new Dimension(20, 5));
        // The 20x5 spacer separates the adjustments from the net total row.
        pnlCentral.add(espaco2, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        // Last row of the central grid: the net value display.
        pnlCentral.add(lblValorTotal, c);
        c.gridx++;
        c.gridwidth = 1;
        pnlCentral.add(lblVlrValorTotal, c);

        // Tax rows continue with gridy counting up from the central grid. GridBagLayout gives
        // empty rows and columns no size, so the large starting row number only sets the order.
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridy++;
        pnlImpostos.add(lblValorIrrf, c);
        c.gridx++;
        pnlImpostos.add(textValorIrrf, c);
        c.gridx++;
        pnlImpostos.add(textPercentualIrrf, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualIrrf, c);
        c.gridx++;
        // Three-space label after the "%" column, adding a gap before the next column.
        JLabel lblEspaco = new JLabel("   ");
        pnlImpostos.add(lblEspaco, c);
        // Steps back to column 3 so the += 2 below lands on column 5 for the retained row.
        c.gridx--;

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(1, 1, 1, 1);
        c1.weightx = 0.0;
        c1.weighty = 0.0;
        c1.fill = GridBagConstraints.NONE;
        c1.gridwidth = 1;

        // Trace: column 3 + 2 = 5, so the retained labels go in column 5, fields in 6-7 and "%" in
        // 8. Columns 0-4 of that panel stay empty and take no width.
        c.gridy++;
        c.gridwidth = 1;
        // The IRRF retained row is one grid row below the plain IRRF row. Each later pair shares a
        // row number, but the two panels size their rows independently.
        c.gridx += 2;
        pnlImpostosRetidos.add(lblValorIrrfRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textValorIrrfRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualIrrfRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualIrrfRetido, c);
        // Each later tax pair fills the plain panel in columns 0-3, then the retained panel from
        // column 5 on the same row number.
        c.gridx = 0;
        c.gridy++;
        pnlImpostos.add(lblValorIss, c);
        c.gridx++;
        pnlImpostos.add(textValorIss, c);
        c.gridx++;
        pnlImpostos.add(textPercentualIss, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualIss, c);
        // Same step as for IRRF: from column 3, adding 2 gives column 5 for the retained ISS
        // label.
        c.gridx += 2;
        lblValorIssRetido.setToolTipText("ISS Retido");
        pnlImpostosRetidos.add(lblValorIssRetido, c); // lbl ISS retido
        c.gridx++;
        pnlImpostosRetidos.add(textValorIssRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualIssRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualIssRetido, c);
        c.gridx = 0;
        c.gridy++;
        pnlImpostos.add(lblValorPis, c);
        c.gridx++;
        pnlImpostos.add(textValorPis, c);
        c.gridx++;
        pnlImpostos.add(textPercentualPis, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualPis, c);
        c.gridx += 2;
        lblValorPisRetido.setToolTipText("PIS Retido");
        pnlImpostosRetidos.add(lblValorPisRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textValorPisRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualPisRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualPisRetido, c);
        c.gridy++;
        c.gridx = 0;
        pnlImpostos.add(lblValorCsll, c);
        c.gridx++;
        pnlImpostos.add(textValorCsll, c);
        c.gridx++;
        pnlImpostos.add(textPercentualCsll, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualCsll, c);
        c.gridx += 2;
        lblValorCsllRetido.setToolTipText("Csll Retido");
        pnlImpostosRetidos.add(lblValorCsllRetido, c); // lbl CSLL Retido
        c.gridx++;
        pnlImpostosRetidos.add(textValorCsllRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualCsllRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualCsllRetido, c);

        c.gridx = 0;
        c.gridy++;
        pnlImpostos.add(lblValorCofins, c);
        c.gridx++;
        pnlImpostos.add(textValorCofins, c);
        c.gridx++;
        pnlImpostos.add(textPercentualCofins, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualCofins, c);
        c.gridx += 2;
        lblValorCofinsRetido.setToolTipText("Cofins Retido");
        pnlImpostosRetidos.add(lblValorCofinsRetido, c); // lbl Cofins Retido
        c.gridx++;
        pnlImpostosRetidos.add(textValorCofinsRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualCofinsRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualCofinsRetido, c);

        c.gridx = 0;
        c.gridy++;
        pnlImpostos.add(lblValorInss, c);
        c.gridx++;
        pnlImpostos.add(textValorInss, c);
        c.gridx++;
        pnlImpostos.add(textPercentualInss, c);
        c.gridx++;
        pnlImpostos.add(lblPercentualInss, c);
        c.gridx += 2;
        lblValorInssRetido.setToolTipText("Inss Retido");
        pnlImpostosRetidos.add(lblValorInssRetido, c); // lbl Inss Retido
        c.gridx++;
        pnlImpostosRetidos.add(textValorInssRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(textPercentualInssRetido, c);
        c.gridx++;
        pnlImpostosRetidos.add(lblPercentualInssRetido, c);

        // Applies the shared Enter handling to the central and tax panels; the key listeners above
        // ignore Enter, so this handling is the only thing the key does.
        Funcoes.montaEnter(pnlCentral);
        Funcoes.montaEnter(pnlImpostos);
    }

    /**
     * Entry point for the caller: stores the bean and fills every field from it. It must run
     * before the dialog is shown, because every listener uses the bean without a null check.
     */
    public void setTitulo(ReceberPagarBean titulo) {
        this.titulo = titulo;
        popularValores(titulo);
    }

    /**
     * After the modal dialog returns, this gives the edited bean (the object last returned by
     * FinanceiroUtil), or null when Cancelar was pressed.
     */
    public ReceberPagarBean getTitulo() {
        return titulo;
    }

    /**
     * Optional; calcularValorJuros supplies a default service when this was not called.
     */
    public void setService(ReceberPagarService service) {
        this.service = service;
    }

    /**
     * Should be called before the user edits, because the interest, fine, surcharge and
     * value-update calculations read this date when they run.
     */
    public void setDataConciliacao(Date dataConciliacao) {
        this.dataConciliacao = dataConciliacao;
    }

    /**
     * Copies the fine, surcharge and discount amounts into the bean, with empty text counted as 0.
     * FinanceiroUtil.calculaPercentuais then derives their percentages, and the fields are
     * refreshed. Unlike the percentage-driven methods, the parsing here has no try/catch, so a
     * parse exception reaches the key listener.
     */
    private void calculaPercentual() {
        titulo.setValorMulta(Funcoes.textoVazio(textValorMulta.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorMulta.getText())));
        titulo.setValorAcrescimo(Funcoes.textoVazio(textValorAcrescimo.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorAcrescimo.getText())));
        titulo.setValorDesconto(Funcoes.textoVazio(textValorDesconto.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorDesconto.getText())));
        // The result replaces the field, so later calls in the same key event use the recomputed
        // bean.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaPercentuais(titulo);
        popularValores(titulo);
    }

    /**
     * Recomputes the interest amount from the checkbox state, the typed percentage, the interest
     * type already on the bean and the reconciliation date. It is called from the main listener,
     * the combo focus loss and the checkbox, and each time the screen is refreshed afterwards.
     */
    private void calcularValorJuros() {
        // Stored first so that calculaJuros sees whether the fine should be considered.
        titulo.setUsarValorMulta(new Boolean(chkJuroMulta.isSelected()));
        try {
            // Empty text gives 0.0. If the text cannot be parsed, the exception is discarded and
            // the bean keeps its previous interest percentage.
            titulo.setPercentualJuro(textPercentualJuro.getText() != null && !textPercentualJuro.getText().equals("") ? Double.parseDouble(Funcoes.limpaDecimal(textPercentualJuro.getText())) : 0.0);
        } catch (Exception e) {
        }
        if (service == null) {
            service = new ReceberPagarService();
        }
        // Only this step and the fine, surcharge, interest-percentage and value-update
        // calculations receive the reconciliation date; the discount, percentage and total
        // calculations do not.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaJuros(titulo, dataConciliacao);
        popularValores(titulo);
    }

    /**
     * Recomputes the fine amount from the typed fine percentage; the main listener follows it with
     * calcularValorJuros.
     */
    private void calcularValorMulta() {
        try {
            // A parse failure is swallowed and the previous fine percentage stays on the bean;
            // empty text gives 0.0.
            titulo.setPercentualMulta(textPercentualMulta.getText() != null && !textPercentualMulta.getText().equals("") ? Double.parseDouble(Funcoes.limpaDecimal(textPercentualMulta.getText())) : 0.0);
        } catch (Exception e) {
        }
        // Uses the reconciliation date together with the percentage, then refreshes the screen
        // from the returned bean.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaMulta(titulo, dataConciliacao);
        popularValores(titulo);
    }

    /**
     * Inverse of calcularValorJuros: a typed interest amount is stored and FinanceiroUtil derives
     * the percentage, using the reconciliation date.
     */
    private void calculaPercentualJuro() {
        try {
            // Empty text gives 0.0; unparsable text leaves the previous interest amount on the
            // bean.
            titulo.setValorJuro(textValorJuro.getText() != null && !textValorJuro.getText().equals("") ? Double.parseDouble(Funcoes.limpaDecimal(textValorJuro.getText())) : 0.0);
        } catch (Exception e) {
        }
        // popularValores then leaves textValorJuro alone, because it has focus, and rewrites only
        // the percentage field.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaPercentualJuro(titulo, dataConciliacao);
        popularValores(titulo);
    }

    /**
     * Surcharge percentage to amount, using the reconciliation date; parse failures keep the
     * previous percentage.
     */
    private void calculaValorAcrescimo() {
        try {
            titulo.setPercentualAcrescimo(textPercentualAcrescimo.getText() != null && !textPercentualAcrescimo.getText().equals("") ? Double.parseDouble(Funcoes.limpaDecimal(textPercentualAcrescimo.getText())) : 0.0);
        } catch (Exception e) {
        }
        // Amount and percentage for surcharge pass through FinanceiroUtil in both directions, so
        // they stay consistent however the user edits them.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaAcrescimo(titulo, dataConciliacao);
        popularValores(titulo);
    }

    /**
     * Discount percentage to amount; this is the only percentage-driven calculation that does not
     * pass the reconciliation date.
     */
    private void calculaValorDesconto() {
        try {
            titulo.setPercentualDesconto(textPercentualDesconto.getText() != null && !textPercentualDesconto.getText().equals("") ? Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText())) : 0.0);
        } catch (Exception e) {
        }
        // The returned bean replaces the field before the refresh.
        titulo = (ReceberPagarBean) FinanceiroUtil.calculaDesconto(titulo);
        popularValores(titulo);
    }

    /**
     * Writes the bean to the screen. Each field is rewritten only if it does not have focus, which
     * keeps the text the user is typing from being reformatted mid-keystroke. Null amounts show
     * "0,00" and null percentages show "0,0000". It also computes the partial value and shows or
     * hides the invoice composition panel.
     */
    private void popularValores(ReceberPagarBean titulo) {
        // The parameter shadows the field; a null bean, such as after cancelar, leaves the screen
        // unchanged.
        if (titulo == null) {
            return;
        }
        // A null flag on the bean shows as unchecked.
        chkJuroMulta.setSelected(titulo.getUsarValorMulta() == null ? false : titulo.getUsarValorMulta());
        // The combo is synced from the bean only while neither interest field has focus.
        if (!textPercentualJuro.hasFocus() && !textValorJuro.hasFocus()) {
            cbxTipoJuro.setSelectedItem(Tipos.tipoJuros(titulo.getTipoJuro()));
        }
        if (cbxTipoJuro.getSelectedItem().equals("V")) {
            textPercentualJuro.setText("0.00");
        }

        // Money fields use their own decimal mask; percentage fields mostly use the fixed "0.0000"
        // pattern.
        if (!textValor.hasFocus()) {
            textValor.setText(titulo.getValor() == null ? "0,00" : Funcoes.formataDecimal(textValor.getMaskDecimal(), titulo.getValor().doubleValue()));
        }
        if (!textTaxa.hasFocus()) {
            textTaxa.setText(titulo.getTaxa() == null ? "0,00" : Funcoes.formataDecimal(textTaxa.getMaskDecimal(), titulo.getTaxa().doubleValue()));
        }
        if (!textValorMulta.hasFocus()) {
            textValorMulta.setText(titulo.getValorMulta() == null ? "0,00" : Funcoes.formataDecimal(textValorMulta.getMaskDecimal(), titulo.getValorMulta().doubleValue()));
        }
        if (!textValorJuro.hasFocus()) {
            textValorJuro.setText(titulo.getValorJuro() == null ? "0,00" : Funcoes.formataDecimal(textValorJuro.getMaskDecimal(), titulo.getValorJuro().doubleValue()));
        }
        if (!textValorDesconto.hasFocus()) {
            textValorDesconto.setText(titulo.getValorDesconto() == null ? "0,00" : Funcoes.formataDecimal(textValorDesconto.getMaskDecimal(), titulo.getValorDesconto().doubleValue()));
        }
        if (!textValorAcrescimo.hasFocus()) {
            textValorAcrescimo.setText(titulo.getValorAcrescimo() == null ? "0,00" : Funcoes.formataDecimal(textValorAcrescimo.getMaskDecimal(), titulo.getValorAcrescimo().doubleValue()));
        }
        if (!textPercentualMulta.hasFocus()) {
            // Four-decimal percentages; the focus check keeps a half-typed value such as "2," from
            // being reformatted while the user is typing.
            textPercentualMulta.setText(titulo.getPercentualMulta() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPercentualMulta().doubleValue()));
        }
        if (!textPercentualJuro.hasFocus()) {
            textPercentualJuro.setText(titulo.getPercentualJuro() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPercentualJuro().doubleValue()));
        }
        if (!textPercentualDesconto.hasFocus()) {
            textPercentualDesconto.setText(titulo.getPercentualDesconto() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPercentualDesconto().doubleValue()));
        }
        if (!textPercentualAcrescimo.hasFocus()) {
            textPercentualAcrescimo.setText(titulo.getPercentualAcrescimo() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPercentualAcrescimo().doubleValue()));
        }
        // Partial value = gross value minus the IRRF, retained ISS, PIS, CSLL, COFINS and INSS
        // amounts, with nulls counted as 0. For example, 1000.00 - 15.00 - 20.00 - 6.50 - 10.00 -
        // 30.00 - 0 = 918.50. The plain ISS amount and the other retained amounts are not
        // subtracted.
        double total = 0.0;
        total += titulo.getValor() == null ? 0.0 : titulo.getValor();
        total -= titulo.getIrrfValor() == null ? 0.0 : titulo.getIrrfValor();
        total -= titulo.getIssRetidoValor() == null ? 0.0 : titulo.getIssRetidoValor();
        total -= titulo.getPisValor() == null ? 0.0 : titulo.getPisValor();
        total -= titulo.getCsllValor() == null ? 0.0 : titulo.getCsllValor();
        total -= titulo.getCofinsValor() == null ? 0.0 : titulo.getCofinsValor();
        total -= titulo.getInssValor() == null ? 0.0 : titulo.getInssValor();
        // Formatted with the default pattern of Funcoes.formataDecimal, not a field mask.
        lblVlrValorTotalSemImp.setText(Funcoes.formataDecimal(total));
        // Unlike the other getters here, valorTotal is used without a null check, so the bean must
        // already carry a total when this runs.
        lblVlrValorTotal.setText(Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()));
        // impostos

        if (!textPercentualIrrf.hasFocus()) {
            // The tax fields follow the same focus rule, so typing an ISS value rewrites the ISS
            // percentage and every other tax field except the one being edited.
            textPercentualIrrf.setText(titulo.getIrrfPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getIrrfPercentual().doubleValue()));
        }
        if (!textValorIrrf.hasFocus()) {
            textValorIrrf.setText(titulo.getIrrfValor() == null ? "0,00" : Funcoes.formataDecimal(textValorIrrf.getMaskDecimal(), titulo.getIrrfValor().doubleValue()));
        }
        if (!textPercentualIss.hasFocus()) {
            textPercentualIss.setText(titulo.getIssPercentual() == null ? "0,0000" : Funcoes.formataDecimal(textPercentualIss.getMaskDecimal(), titulo.getIssPercentual().doubleValue()));
        }
        if (!textValorIss.hasFocus()) {
            textValorIss.setText(titulo.getIssValor() == null ? "0,00" : Funcoes.formataDecimal(textValorIss.getMaskDecimal(), titulo.getIssValor().doubleValue()));
        }
        if (!textPercentualIssRetido.hasFocus()) {
            textPercentualIssRetido.setText(titulo.getIssRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal(textPercentualIssRetido.getMaskDecimal(), titulo.getIssRetidoPercentual().doubleValue()));
        }
        if (!textValorIssRetido.hasFocus()) {
            textValorIssRetido.setText(titulo.getIssRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorIssRetido.getMaskDecimal(), titulo.getIssRetidoValor().doubleValue()));
        }
        if (!textValorCofinsRetido.hasFocus()) {
            textValorCofinsRetido.setText(titulo.getCofinsRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorCofinsRetido.getMaskDecimal(), titulo.getCofinsRetidoValor().doubleValue()));
        }
        if (!textValorInssRetido.hasFocus()) {
            textValorInssRetido.setText(titulo.getInssRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorInssRetido.getMaskDecimal(), titulo.getInssRetidoValor().doubleValue()));
        }
        if (!textValorCsllRetido.hasFocus()) {
            textValorCsllRetido.setText(titulo.getCsllRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorCsllRetido.getMaskDecimal(), titulo.getCsllRetidoValor().doubleValue()));
        }
        if (!textValorIrrfRetido.hasFocus()) {
            textValorIrrfRetido.setText(titulo.getIrrfRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorIrrfRetido.getMaskDecimal(), titulo.getIrrfRetidoValor().doubleValue()));
        }
        if (!textValorPisRetido.hasFocus()) {
            textValorPisRetido.setText(titulo.getPisRetidoValor() == null ? "0,00" : Funcoes.formataDecimal(textValorPisRetido.getMaskDecimal(), titulo.getPisRetidoValor().doubleValue()));
        }
        if (!textPercentualPis.hasFocus()) {
            textPercentualPis.setText(titulo.getPisPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPisPercentual().doubleValue()));
        }
        if (!textValorPis.hasFocus()) {
            textValorPis.setText(titulo.getPisValor() == null ? "0,00" : Funcoes.formataDecimal(textValorPis.getMaskDecimal(), titulo.getPisValor().doubleValue()));
        }
        if (!textPercentualCsll.hasFocus()) {
            textPercentualCsll.setText(titulo.getCsllPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getCsllPercentual().doubleValue()));
        }
        if (!textValorCsll.hasFocus()) {
            textValorCsll.setText(titulo.getCsllValor() == null ? "0,00" : Funcoes.formataDecimal(textValorCsll.getMaskDecimal(), titulo.getCsllValor().doubleValue()));
        }
        if (!textPercentualCofins.hasFocus()) {
            textPercentualCofins.setText(titulo.getCofinsPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getCofinsPercentual().doubleValue()));
        }
        if (!textValorCofins.hasFocus()) {
            textValorCofins.setText(titulo.getCofinsValor() == null ? "0,00" : Funcoes.formataDecimal(textValorCofins.getMaskDecimal(), titulo.getCofinsValor().doubleValue()));
        }
        if (!textPercentualInss.hasFocus()) {
            textPercentualInss.setText(titulo.getInssPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getInssPercentual().doubleValue()));
        }
        if (!textPercentualInssRetido.hasFocus()) {
            textPercentualInssRetido.setText(titulo.getInssRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getInssRetidoPercentual().doubleValue()));
        }
        if (!textPercentualCofinsRetido.hasFocus()) {
            textPercentualCofinsRetido.setText(titulo.getCofinsRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getCofinsRetidoPercentual().doubleValue()));
        }
        if (!textPercentualCsllRetido.hasFocus()) {
            textPercentualCsllRetido.setText(titulo.getCsllRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getCsllRetidoPercentual().doubleValue()));
        }
        if (!textPercentualIrrfRetido.hasFocus()) {
            textPercentualIrrfRetido.setText(titulo.getIrrfRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getIrrfRetidoPercentual().doubleValue()));
        }
        if (!textPercentualPisRetido.hasFocus()) {
            textPercentualPisRetido.setText(titulo.getPisRetidoPercentual() == null ? "0,0000" : Funcoes.formataDecimal("0.0000", titulo.getPisRetidoPercentual().doubleValue()));
        }
        if (!textValorInss.hasFocus()) {
            textValorInss.setText(titulo.getInssValor() == null ? "0,00" : Funcoes.formataDecimal(textValorInss.getMaskDecimal(), titulo.getInssValor().doubleValue()));
        }

        // Without an invoice the tax base section is hidden and the dialog shrinks from 480 to 430
        // pixels high, recovering the space the hidden panel took.
        if (titulo.getNotaFiscal() == null) {
            labelComposicao.setVisible(false);
            labelVlrComposicao.setVisible(false);
            labelMostraComposicao.setVisible(false);
            panelComposicao.setVisible(false);
            // This runs on every refresh, so the size is set again after every key release.
            setSize(new Dimension(500, 430));
        } else {
            // With an invoice, shows its accumulated tax, or 0.00 when the invoice has none.
            labelVlrComposicao.setText(Funcoes.formataDecimal(titulo.getNotaFiscal().getImpostoAcumulado() == null ? 0.0 : titulo.getNotaFiscal().getImpostoAcumulado().doubleValue()));
        }
    }

    /**
     * Copies gross value and fee into the bean, with empty text counted as 0.
     * FinanceiroUtil.atualizaValores then updates the dependent amounts using the reconciliation
     * date. The main listener runs this first, before its field-specific branch.
     */
    private void recalculaValores() {
        // Double.valueOf on the cleaned text has no catch here, so its exceptions propagate to the
        // key listener.
        titulo.setValor(Funcoes.textoVazio(textValor.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
        titulo.setTaxa(Funcoes.textoVazio(textTaxa.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textTaxa.getText())));
        // The returned bean replaces the field, so the branch that follows in the listener works
        // on the updated amounts.
        titulo = (ReceberPagarBean) FinanceiroUtil.atualizaValores(titulo, dataConciliacao);
        popularValores(titulo);
    }

    /**
     * Recomputes the net total from the amounts already on the bean without reading any field. It
     * is the last step of every listener path.
     */
    private void recalculaTotal() {
        titulo = (ReceberPagarBean) FinanceiroUtil.atualizaTotal(titulo);
        popularValores(titulo);
    }

    /**
     * Clearing the reference is how the caller detects cancellation; popularValores and the
     * listeners must not run after this, because they dereference the bean.
     */
    private void cancelar() {
        // The field becomes null before the dialog hides, so a caller returning from setVisible
        // already sees null.
        this.titulo = null;
        setVisible(false);
    }

    /**
     * Hides the dialog only; the edits are already on the bean, and the caller reads them through
     * getTitulo.
     */
    private void salvar() {
        setVisible(false);
    }

    /**
     * Copies all twelve tax amounts, plain and retained, into the bean with empty text as 0.
     * FinanceiroUtil.calculaPercentualImpostoSemNota then derives the percentages and the screen
     * is refreshed. The field being typed keeps its text, while its percentage and every other tax
     * field are rewritten.
     */
    private void calculaPercentualImposto() {
        // os valores
        titulo.setIrrfValor(Funcoes.textoVazio(textValorIrrf.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorIrrf.getText())));
        // Every tax is re-read on each keystroke, not just the edited one, so the bean always
        // matches all twelve fields.
        titulo.setIssValor((Funcoes.textoVazio(textValorIss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorIss.getText()))));
        titulo.setIssRetidoValor(Funcoes.textoVazio(textValorIssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorIssRetido.getText())));
        titulo.setInssRetidoValor(Funcoes.textoVazio(textValorInssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorInssRetido.getText())));
        titulo.setCofinsRetidoValor(Funcoes.textoVazio(textValorCofinsRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorCofinsRetido.getText())));
        titulo.setCsllRetidoValor(Funcoes.textoVazio(textValorCsllRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorCsllRetido.getText())));
        titulo.setIrrfRetidoValor(Funcoes.textoVazio(textValorIrrfRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorIrrfRetido.getText())));
        titulo.setPisRetidoValor(Funcoes.textoVazio(textValorPisRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorPisRetido.getText())));
        titulo.setPisValor(Funcoes.textoVazio(textValorPis.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorPis.getText())));
        titulo.setCsllValor(Funcoes.textoVazio(textValorCsll.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorCsll.getText())));
        titulo.setCofinsValor(Funcoes.textoVazio(textValorCofins.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorCofins.getText())));
        titulo.setInssValor(Funcoes.textoVazio(textValorInss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValorInss.getText())));
        // Its result is assigned without a cast, unlike the other FinanceiroUtil calls in this
        // class.
        titulo = FinanceiroUtil.calculaPercentualImpostoSemNota(titulo);
        popularValores(titulo);
    }

    /**
     * Mirror of calculaPercentualImposto: reads all twelve tax percentages (empty as 0) and lets
     * FinanceiroUtil.calculaValorImpostoSemNota compute the amounts. The refresh then rewrites
     * every tax field except the focused percentage.
     */
    private void calculaValorImposto() {
        // os percentuais
        titulo.setIrrfPercentual(Funcoes.textoVazio(textPercentualIrrf.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualIrrf.getText())));
        titulo.setIssPercentual((Funcoes.textoVazio(textPercentualIss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualIss.getText()))));
        titulo.setIssRetidoPercentual(Funcoes.textoVazio(textPercentualIssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualIssRetido.getText())));
        titulo.setInssRetidoPercentual(Funcoes.textoVazio(textPercentualInssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualInssRetido.getText())));
        titulo.setCofinsRetidoPercentual(Funcoes.textoVazio(textPercentualCofinsRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualCofinsRetido.getText())));
        titulo.setCsllRetidoPercentual(Funcoes.textoVazio(textPercentualCsllRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualCsllRetido.getText())));
        titulo.setIrrfRetidoPercentual(Funcoes.textoVazio(textPercentualIrrfRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualIrrfRetido.getText())));
        titulo.setPisRetidoPercentual(Funcoes.textoVazio(textPercentualPisRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualPisRetido.getText())));
        titulo.setPisPercentual(Funcoes.textoVazio(textPercentualPis.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualPis.getText())));
        titulo.setCsllPercentual(Funcoes.textoVazio(textPercentualCsll.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualCsll.getText())));
        titulo.setCofinsPercentual(Funcoes.textoVazio(textPercentualCofins.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualCofins.getText())));
        titulo.setInssPercentual(Funcoes.textoVazio(textPercentualInss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textPercentualInss.getText())));
        // The partial value shown by popularValores picks up the new amounts on this refresh, and
        // the listener's recalculaTotal then updates the net total.
        titulo = FinanceiroUtil.calculaValorImpostoSemNota(titulo);
        popularValores(titulo);
    }

    
}
