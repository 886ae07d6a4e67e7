/*
 * Modal dialog that asks for a discount, either as a plain number or as a percentage written with
 * a '%' after the value. A caller builds it through novaInstancia or a constructor and may
 * pre-fill it with setDesconto. After showing it, the caller reads isOK, getDesconto and
 * isPercentual. OK validates the text and hides the dialog only when the text passes, while Cancel
 * hides it with ok false. The window's close button does nothing, so the two buttons are the only
 * ways out.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarDesconto extends JDialog {
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(null);
    private JButton buttonSalvar = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    private TTextField textDesconto = new TTextField(10);
    private JLabel label = new JLabel("Desconto:");
    /**
     * Set true only by an accepted OK press and set false by Cancel; it stays false if the dialog
     * is never confirmed.
     */
    private boolean ok = false;
	/**
	 * Whether the last OK press read the text as a percentage; it is reset at the start of every
	 * OK press.
	 */
	private boolean considerarPercentual = false;
    
    /**
     * Picks the constructor by owner type; an owner that is neither a Frame nor a Dialog,
     * including null, yields null.
     */
    public static SolicitarDesconto novaInstancia(Object pai) { 
        if (pai instanceof Frame) return new SolicitarDesconto((Frame)pai); 
        if (pai instanceof Dialog) return new SolicitarDesconto((Dialog)pai); 
        return null; 
    }

    public SolicitarDesconto(Frame owner) { 
        super(owner, "Desconto");
        try {
            jbInit();
        } catch(Exception ex) {
            // A failure while building the layout is shown to the user rather than thrown, so the
            // constructor still returns a dialog.
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace()); } 
    }

    public SolicitarDesconto(Dialog owner) { 
        super(owner, "Desconto");
        try {
            jbInit();
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace()); } 
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        // The size is set before setLocationRelativeTo so the centring uses the final dimensions.
        setSize(180, 110);
        setLocationRelativeTo(this.getParent());
        // Because the dialog is modal, showing it blocks the caller until one of the buttons hides
        // it.
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo, BorderLayout.CENTER);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        panelTopo.add(label);
        panelTopo.add(textDesconto);
        // panelTopo has a null layout, so the label and the field need explicit bounds to appear
        // at all.
        label.setBounds(5, 5, 130, 14);
        textDesconto.setBounds(5, 20, 130, 20);
        buttonSalvar.setMnemonic('S');
        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                textDesconto.selectAll();
                textDesconto.grabFocus();
            }
        });
        buttonSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is reset first so a percent reading from an earlier attempt does not
                // carry into this one.
                considerarPercentual = false;
                boolean valida = Funcoes.isNumeric(textDesconto.getText()); 
                // The percent branch runs only when the whole text fails isNumeric and a '%'
                // appears after the first character. For example, "15 %" is cut to "15", which
                // must be numeric and lie between 0 and 100 inclusive, so "150%" is rejected.
                if (! valida && textDesconto.getText().indexOf("%") > 0) {
                	considerarPercentual = true;
                	String tmp = textDesconto.getText().substring(0, textDesconto.getText().indexOf("%")).trim();
                	valida = Funcoes.isNumeric(tmp);
                	if (valida &&
                			(Double.parseDouble(Funcoes.limpaDecimal(tmp)) > 100.0 || 
                			 Double.parseDouble(Funcoes.limpaDecimal(tmp)) < 0.0)) {
                		valida = false;
                	}
                }
                // On failure the dialog stays open with focus back in the field; on success it
                // hides before ok is set.
                if (! valida) {
                    Funcoes.mensagem(SolicitarDesconto.this, "Desconto inválido", Funcoes.MENSAGEM_ERRO);
                    textDesconto.grabFocus();
                } else {
                    SolicitarDesconto.this.setVisible(false);
                    ok = true;
                }
            }
        });
        buttonCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SolicitarDesconto.this.setVisible(false);
                ok = false;
            }
        });
    }

    public boolean isOK() {
        return ok;
    }

    /**
     * Drops everything from the first '%' on, using the same position rule as the OK check, and
     * passes the rest through limpaDecimal. The result does not say whether it was a percentage,
     * so callers pair it with isPercentual.
     */
    public String getDesconto() {
    	String tmp = textDesconto.getText();
    	if (textDesconto.getText().indexOf("%") > 0) {
    		tmp = textDesconto.getText().substring(0, textDesconto.getText().indexOf("%")).trim();
    	}
        return Funcoes.limpaDecimal(tmp);
    }

    public void setDesconto(String desconto) {
        textDesconto.setText(desconto);
    }
    
    public boolean isPercentual() {
    	return this.considerarPercentual;
    }
}
