/*
 * Edits the delta-check variation settings: three coefficient fields (intra-individual,
 * inter-individual and analytical) and four radio buttons. Each button is labelled with an RCV
 * value that DeltaCheckService computes for one of two Z levels. The constructor fills the fields
 * and selections from an existing ValoresPercentualDeltaCheck. montaTela lays out the panels and
 * registers the radio and focus listeners, and the focus listeners recompute the button labels
 * whenever a coefficient field is left. On OK, actionPerformed validates the input and
 * gravarValoresDeltaCheck builds the result that callers read through getValores.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.DeltaCheckService;
import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DialogoPercentualVariacao extends AbstractDialogoOKCancelar implements ActionListener, DisposeListener {

    JLabel labelIntraIndividual = new JLabel("<html> Intra-Individual (CV<sub>l</sub>) </html>");
    JLabel labelInterIndividualG = new JLabel("<html> Inter-Individual (CV<sub>G</sub>)</html>");
    JLabel labelAnalitico = new JLabel("<html> Analítico(CV<sub>A</sub> ou I%)</html>");

    JTextField textIntraIndividual = new TTextField(5, TTextField.DECIMAL);
    JTextField textInterIndividualG = new TTextField(5, TTextField.DECIMAL);
    JTextField textAnalitico = new TTextField(5, TTextField.DECIMAL);

    JPanel panelSelecionarPercentual = new JPanel();

    JButton buttonOk = new JButton("OK");

    JLabel labelZ95 = new JLabel("Z = 1,96 (Significância 95%): ");
    JLabel labelZ99 = new JLabel("Z = 2,58 (Significância 99%): ");

    JLabel labelRCVI = new JLabel("RCV I (%)");
    JLabel labelRCVII = new JLabel("RCV II (%) ");

    /**
     * Each textZ… string keeps the raw computed result as text and starts as "0", so a value that
     * was never computed is reported as "0"; the paired radio button starts with the same text and
     * later shows the Funcoes.formataDecimal version.
     */
    String textZ95RCVI = "0";
    JRadioButton checkZ95RCVI = new JRadioButton(textZ95RCVI);

    String textZ95RCVII = "0";
    JRadioButton checkZ95RCVII = new JRadioButton(textZ95RCVII);

    String textZ99RCVI = "0";
    JRadioButton checkZ99RCVI = new JRadioButton(textZ99RCVI);

    String textZ99RCVII = "0";
    JRadioButton checkZ99RCVII = new JRadioButton(textZ99RCVII);

    /**
     * Result of the dialog. gravarValoresDeltaCheck replaces it with a new object, so a reference
     * obtained before OK is not updated.
     */
    private ValoresPercentualDeltaCheck valores;

    /**
     * Fields are filled only when valores and its intra-individual value are non-null, and the
     * other three getters are then read without null checks. Otherwise a fresh empty object is
     * kept, so getValores and setAtributos do not see null.
     */
    public DialogoPercentualVariacao(Dialog pai, String titulo, ValoresPercentualDeltaCheck valores) {
        super(pai, titulo);

        // Preenche os campos caso exista valorees
        if (valores != null && valores.getIntraIndividual() != null) {

            this.valores = valores;

            // The RCV calculations below reparse these formatted fields after replacing commas
            // with dots, e.g. "2,5" becomes "2.5" and then BigDecimal 2.5.
            textIntraIndividual.setText(Funcoes.formataDecimal(valores.getIntraIndividual().doubleValue()));
            textInterIndividualG.setText(Funcoes.formataDecimal(valores.getInterIndividual().doubleValue()));
            textAnalitico.setText(Funcoes.formataDecimal(valores.getAnalitico().doubleValue()));

            // setSelected fires no ActionEvent, so the one-selection rule from montaListeners is
            // not applied to these stored flags.
            checkZ95RCVI.setSelected(valores.getRcvI95());
            checkZ99RCVI.setSelected(valores.getRcvI99());

            checkZ95RCVII.setSelected(valores.getRcvII95());
            checkZ99RCVII.setSelected(valores.getRcvII99());

            //Seta os valores calculados ao abri para edição
            textZ95RCVI = (DeltaCheckService.calculaZ196RCVI(new BigDecimal(textAnalitico.getText().replace(",", ".")), new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
            checkZ95RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVI)));

            textZ99RCVI = (DeltaCheckService.calculaZ258RCVI(new BigDecimal(textAnalitico.getText().replace(",", ".")), new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
            checkZ99RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVI)));

            textZ95RCVII = (DeltaCheckService.calculaZ196RCVII(new BigDecimal(textIntraIndividual.getText().replace(",", ".")), new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();
            checkZ95RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVII)));

            textZ99RCVII = (DeltaCheckService.calculaZ258RCVII(new BigDecimal(textIntraIndividual.getText().replace(",", ".")), new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();
            checkZ99RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVII)));
        } else {
            this.valores = new ValoresPercentualDeltaCheck();
        }

    }

    /**
     * Evento de acção dos radiobuttons
     */
    private void montaListeners() {

        // The four radio buttons are not in a ButtonGroup, so this shared listener clears the
        // other three when one is selected. Clicking a selected button again deselects it and
        // matches no branch, so all four can end up unselected, which actionPerformed rejects on
        // OK.
        ActionListener actionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (e.getSource() == checkZ95RCVI && checkZ95RCVI.isSelected()) {
                    checkZ99RCVI.setSelected(false);
                    checkZ95RCVII.setSelected(false);
                    checkZ99RCVII.setSelected(false);

                } else if (e.getSource() == checkZ99RCVI && checkZ99RCVI.isSelected()) {
                    checkZ95RCVI.setSelected(false);
                    checkZ95RCVII.setSelected(false);
                    checkZ99RCVII.setSelected(false);

                } else if (e.getSource() == checkZ95RCVII && checkZ95RCVII.isSelected()) {
                    checkZ95RCVI.setSelected(false);
                    checkZ99RCVI.setSelected(false);
                    checkZ99RCVII.setSelected(false);

                } else if (e.getSource() == checkZ99RCVII && checkZ99RCVII.isSelected()) {
                    checkZ95RCVI.setSelected(false);
                    checkZ99RCVI.setSelected(false);
                    checkZ95RCVII.setSelected(false);
                }

            }
        };
        // The method is private and is called only from montaTela, so the exclusivity rule applies
        // only after the screen has been built.
        checkZ95RCVI.addActionListener(actionListener);
        checkZ99RCVI.addActionListener(actionListener);

        checkZ95RCVII.addActionListener(actionListener);
        checkZ99RCVII.addActionListener(actionListener);
    }

    public ValoresPercentualDeltaCheck getValores() {
        return valores;
    }

    public void setValores(ValoresPercentualDeltaCheck valores) {
        this.valores = valores;
    }

    /**
     * Sets size, icon, title and layout, then registers the radio and focus listeners. A second
     * call would add the components and every listener again.
     */
    public void montaTela() {
        setSize(new Dimension(500, 220));
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
        setTitle("Percentual de variação - Delta Check");
        setLocationRelativeTo(Laboratorio.getInstancia());

        panelSelecionarPercentual.setBorder(new TitledBorder("Selecione um percentual de variação:"));

        JPanel panel = getPanelCentral();

        panel.setLayout(new BorderLayout());

        JPanel panelCampos = new JPanel();
        panelCampos.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Three columns: row 0 holds the coefficient labels and row 1 holds the matching fields in
        // the same column order.
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(1, 1, 1, 1);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        panelCampos.add(labelIntraIndividual, c);
        c.gridx = 1;
        panelCampos.add(labelInterIndividualG, c);
        c.gridx = 2;
        panelCampos.add(labelAnalitico, c);
        c.gridx = 0;
        c.gridy = 1;
        panelCampos.add(textIntraIndividual, c);
        c.gridx = 1;
        panelCampos.add(textInterIndividualG, c);
        c.gridx = 2;
        panelCampos.add(textAnalitico, c);

        panelSelecionarPercentual.setLayout(new GridBagLayout());
        // Fresh constraints drop the insets used above. The header row uses only columns 1 and 2,
        // which leaves the cell above the Z labels empty.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 1;
        panelSelecionarPercentual.add(labelRCVI, c);
        c.gridx = 2;
        panelSelecionarPercentual.add(labelRCVII, c);
        c.gridy = 1;
        c.gridx = 0;
        panelSelecionarPercentual.add(labelZ95, c);
        c.gridx = 1;
        panelSelecionarPercentual.add(checkZ95RCVI, c);
        c.gridx = 2;
        panelSelecionarPercentual.add(checkZ95RCVII, c);
        c.gridy = 2;
        c.gridx = 0;
        panelSelecionarPercentual.add(labelZ99, c);
        c.gridx = 1;
        panelSelecionarPercentual.add(checkZ99RCVI, c);
        c.gridx = 2;
        panelSelecionarPercentual.add(checkZ99RCVII, c);

        // Coefficient fields go at the top of the central panel and the radio grid at the bottom.
        panel.add(panelCampos, BorderLayout.NORTH);
        panel.add(panelSelecionarPercentual, BorderLayout.SOUTH);

        montaListeners();

        // The intra-individual coefficient feeds both formulas, so leaving this field recomputes
        // RCV II and then RCV I, each only when both of its inputs are non-empty. Non-empty text
        // that BigDecimal cannot parse throws NumberFormatException out of the listener and leaves
        // the remaining labels unchanged.
        textIntraIndividual.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {

                //Calcula RCV II
                if (!textIntraIndividual.getText().isEmpty() && !textInterIndividualG.getText().isEmpty()) {

                    // Calcula e seta o valor do RCV II Z = 1,96
                    textZ95RCVII = (DeltaCheckService.calculaZ196RCVII(
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")),
                                    new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();

                    checkZ95RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVII)));

                    // Calcula e seta o valor do RCV II Z = 2,58
                    textZ99RCVII = (DeltaCheckService.calculaZ258RCVII(
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")),
                                    new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();
                    checkZ99RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVII)));

                    // Lets the layout take in the new button texts, which may be wider than
                    // before.
                    revalidate();
                    repaint();

                }

                //Calcula RCV I
                if (!textAnalitico.getText().isEmpty() && !textIntraIndividual.getText().isEmpty()) {
                    // Calcula e seta o valor do RCV I Z = 1,96
                    textZ95RCVI = (DeltaCheckService.calculaZ196RCVI(
                                    new BigDecimal(textAnalitico.getText().replace(",", ".")),
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
                    checkZ95RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVI)));

                    // Calcula e seta o valor do RCV I Z = 2,58
                    textZ99RCVI = (DeltaCheckService.calculaZ258RCVI(
                                    new BigDecimal(textAnalitico.getText().replace(",", ".")),
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
                    checkZ99RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVI)));

                    revalidate();
                    repaint();
                }

            }
        });

        textAnalitico.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {

                //Calcula RCV I
                if (!textAnalitico.getText().isEmpty() && !textIntraIndividual.getText().isEmpty()) {

                    // Calcula e seta o valor do RCV I Z = 1,96
                    textZ95RCVI = (DeltaCheckService.calculaZ196RCVI(
                                    new BigDecimal(textAnalitico.getText().replace(",", ".")),
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
                    checkZ95RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVI)));

                    // Calcula e seta o valor do RCV I Z = 2,58
                    textZ99RCVI = (DeltaCheckService.calculaZ258RCVI(
                                    new BigDecimal(textAnalitico.getText().replace(",", ".")),
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")))).toString();
                    checkZ99RCVI.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVI)));

                    revalidate();
                    repaint();
                }

            }
        });

        // Only RCV II depends on the inter-individual coefficient, so only its two labels are
        // refreshed here.
        textInterIndividualG.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {

                //Calcula RCV II
                if (!textIntraIndividual.getText().isEmpty() && !textInterIndividualG.getText().isEmpty()) {

                    // Calcula e seta o valor do RCV II Z = 1,96
                    textZ95RCVII = (DeltaCheckService.calculaZ196RCVII(
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")),
                                    new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();

                    checkZ95RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ95RCVII)));

                    // Calcula e seta o valor do RCV II Z = 2,58
                    textZ99RCVII = (DeltaCheckService.calculaZ258RCVII(
                                    new BigDecimal(textIntraIndividual.getText().replace(",", ".")),
                                    new BigDecimal(textInterIndividualG.getText().replace(",", ".")))).toString();
                    checkZ99RCVII.setText(Funcoes.formataDecimal(Double.parseDouble(textZ99RCVII)));

                    revalidate();
                    repaint();

                }

            }
        });

    }

    /**
     * Pega o valor calculado da caixa de percentual de variação selecionado.
     *
     * @return valor calculado.
     */
    public String getValorPercentualVariacao() {
        // Buttons are checked in a fixed order (Z 1,96 RCV I, Z 1,96 RCV II, Z 2,58 RCV I), and
        // textZ99RCVII is the fallback. With nothing selected, the result is therefore
        // textZ99RCVII, which is "0" if it was never computed. If the stored flags select more
        // than one button, the first in this order wins.
        if (checkZ95RCVI.isSelected()) {
            return textZ95RCVI;
        } else if (checkZ95RCVII.isSelected()) {
            return textZ95RCVII;
        } else if (checkZ99RCVI.isSelected()) {
            return textZ99RCVI;
        } else {
            return textZ99RCVII;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // buttonOK, buttonCancelar, ok, acaoOk and acaoCancelar are inherited, and events from any
        // other source are ignored.
        if (o == buttonOK || o == buttonCancelar) {
            ok = (o == buttonOK);
            if (!ok) {
                acaoCancelar();
                revalidate();
                repaint();
                dispose();
            } else if (ok && acaoOk()) {

                // All three coefficients must be non-empty and one button selected. This means
                // getValorPercentualVariacao returns a chosen value here rather than its fallback.
                if (!textIntraIndividual.getText().isEmpty() && !textInterIndividualG.getText().isEmpty() && !textAnalitico.getText().isEmpty()
                        && (checkZ95RCVI.isSelected() || checkZ99RCVI.isSelected() || checkZ95RCVII.isSelected() || checkZ99RCVII.isSelected())) {
                    gravarValoresDeltaCheck();
                    dispose();

                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "É obrigatório informar todos os campos/coeficientes e selecionar um dos percentuais de variação.", Funcoes.MENSAGEM_AVISO);
                }
            }
        }
    }

    /**
     * Builds a new object instead of updating the current one, so anything set earlier through
     * setAtributos or setValores is discarded; setAtributos must run after this for its value to
     * be kept. Coefficients are parsed with commas turned into dots, e.g. "12,3" gives 12.3.
     */
    public void gravarValoresDeltaCheck() {

        this.valores = new ValoresPercentualDeltaCheck();

        this.valores.setPercentualVariacao(getValorPercentualVariacao());

        this.valores.setIntraIndividual(Double.valueOf(textIntraIndividual.getText().replace(",", ".")));
        this.valores.setInterIndividual(Double.valueOf(textInterIndividualG.getText().replace(",", ".")));
        this.valores.setAnalitico(Double.valueOf(textAnalitico.getText().replace(",", ".")));

        this.valores.setRcvI95(checkZ95RCVI.isSelected());
        this.valores.setRcvI99(checkZ99RCVI.isSelected());

        this.valores.setRcvII95(checkZ95RCVII.isSelected());
        this.valores.setRcvII99(checkZ99RCVII.isSelected());

    }

    /**
     * Writes into whatever object valores holds at the time; after setValores(null) this throws
     * NullPointerException.
     */
    public void setAtributos(String atr) {
        this.valores.setAtributos(atr);
    }

}
