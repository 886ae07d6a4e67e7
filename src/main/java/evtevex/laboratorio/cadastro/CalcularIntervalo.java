/*
 * Shows a small modal dialog in which the user types a quantity of slots to split a start and end
 * time into, with the two times shown in red labels. The caller must call setHoraInicial and
 * setHoraFinal before reading getQuantidadeIntervalos, which returns the minutes per slot in x and
 * the leftover minutes in y. Missing times, a non-numeric quantity or zero give null.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Title: CalcularIntervalo
 * </p>
 * <p>
 * Description: Calcula o intervalo entre hora inicial e final a partir de
 * quantidades. Exemplo: Horario 1 - 9hr / Horario 2 - 10hr / Quantidade 6 =
 * Horario 1 - 9hr / Horario 2 - 9:10 / Horario 3 - 9:20 / Horario 4 - 9:30 /
 * Horario 5 - 9:40 / Horario 6 - 9:50 / Horario 7 - 10hr
 * </p>
 */
class CalcularIntervalo extends AbstractDialogoOKCancelar implements ActionListener {

    private static final String TITULO = "Calcular intervalo";

    private final JLabel labelInicial = new JLabel();
    private final JLabel labelFinal = new JLabel();
    private final JLabel labelVlrInicial = new JLabel();
    private final JLabel labelVlrFinal = new JLabel();
    private final JLabel labelQuantidade = new JLabel("Quantidade:");
    private final TTextField textQuantidade = new TTextField(3, TTextField.INTEIRO);

    private String horaInicial = null;
    private String horaFinal = null;

    public CalcularIntervalo(final Dialog pai, final String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    public CalcularIntervalo(final Frame pai, final String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    /**
     * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
     * result.
     */
    public static CalcularIntervalo novaInstancia(final Object pai) {
        if (pai instanceof Frame) {
            return new CalcularIntervalo((Frame) pai, TITULO);
        } else if (pai instanceof Dialog) {
            return new CalcularIntervalo((Dialog) pai, TITULO);
        } else {
            return null;
        }
    }

    public Point getQuantidadeIntervalos() {
        // Guards the division below: empty times, a non-numeric quantity and zero all skip
        // straight to null.
        if (!Funcoes.textoVazio(horaInicial) && !Funcoes.textoVazio(horaFinal) && Funcoes.isNumeric(textQuantidade.getText())
                && Integer.parseInt(textQuantidade.getText()) != 0) {

            Calendar iniAux = Calendar.getInstance();
            // Expects "H:mm"; a time without a colon makes indexOf return -1 and substring throws
            // StringIndexOutOfBoundsException. Only hour and minute are set, so the rest of each
            // Calendar keeps the current date and time.
            iniAux.set(Calendar.HOUR, Integer.parseInt(horaInicial.substring(0, horaInicial.indexOf(":"))));
            iniAux.set(Calendar.MINUTE, Integer.parseInt(horaInicial.substring(horaInicial.indexOf(":") + 1)));

            Calendar finAux = Calendar.getInstance();
            finAux.set(Calendar.HOUR, Integer.parseInt(horaFinal.substring(0, horaFinal.indexOf(":"))));
            finAux.set(Calendar.MINUTE, Integer.parseInt(horaFinal.substring(horaFinal.indexOf(":") + 1)));

            // The quotient and remainder are packed into a Point as x and y; for example, if
            // minutesBetween yields 60, a quantity of 6 gives Point(10, 0) and a quantity of 7
            // gives Point(8, 4).
            int valor = Funcoes.minutesBetween(iniAux.getTime(), finAux.getTime());
            int qtde = valor / Integer.parseInt(textQuantidade.getText());
            int resto = valor % Integer.parseInt(textQuantidade.getText());

            return new Point(qtde, resto);
        }

        return null;
    }

    private void montaTela(final Container pai) {
        JPanel panelCentro = getPanelCentral();

        panelCentro.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(1, 0, 2, 0);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        panelCentro.add(labelInicial, c);

        c.gridx++;
        c.weightx = 1;
        panelCentro.add(labelVlrInicial, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelCentro.add(labelFinal, c);

        c.gridx++;
        panelCentro.add(labelVlrFinal, c);

        c.gridy++;
        c.gridx = 0;
        textQuantidade.setPreferredSize(new Dimension(30, 20));
        textQuantidade.setMinimumSize(new Dimension(30, 20));
        panelCentro.add(labelQuantidade, c);

        c.gridx++;
        panelCentro.add(textQuantidade, c);

        // Modal, so the caller blocks until the dialog closes and can then read the result.
        setModal(true);
        setSize(new Dimension(230, 125));
        setResizable(false);

        this.setLocationRelativeTo(pai);

        ScreenUtil.requisitarFoco(textQuantidade);
    }

    /**
     * Sets the caption here as well, so the row stays blank until a start time is supplied.
     */
    public void setHoraInicial(final String horaInicial) {
        this.horaInicial = horaInicial;
        labelInicial.setText("Horário inicial:");
        labelVlrInicial.setText("<html><font color=RED>" + horaInicial + "</font></html>");
    }

    public void setHoraFinal(final String horaFinal) {
        this.horaFinal = horaFinal;
        labelFinal.setText("Horário final:");
        labelVlrFinal.setText("<html><font color=RED>" + horaFinal + "</font></html>");
    }

    public int getIntervalo() {
        // Always returns 1 whatever was entered.
        return 1;
    }

}
