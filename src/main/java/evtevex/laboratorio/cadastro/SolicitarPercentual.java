/*
 * Modal dialog that asks the user for a percentage and two options before exam prices are
 * readjusted. A caller gets an instance from novaInstancia, may preset the selection checkbox,
 * then shows it. Because jbInit makes the dialog modal, showing it blocks until a button hides it.
 * After that the caller reads ok(), getPercentual() and the two checkbox getters. Both buttons go
 * through actionPerformed, which records which one closed the dialog.
 */
package evtevex.laboratorio.cadastro;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tela para solicitar um percentual do usuário para ser aplicado no reajustar preço dos exames
 * no cadastro de exames
 */
class SolicitarPercentual extends JDialog implements ActionListener {
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(null);
    private JButton buttonAlterar  = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    private TTextField txtPercentual = new TTextField(8,TTextField.DECIMAL,4);
    private JLabel label = new JLabel("Percentual:");
    private JCheckBox checkArrendondar = new JCheckBox("Arredondar centavos ao calcular o percentual");
    private JCheckBox checkSelecao = new JCheckBox("Atualizar apenas exames selecionados");
    
    /**
     * Outcome of the last close: true only after the OK button; starts false, so a dialog that was
     * never confirmed reports false.
     */
    private boolean ok = false;

    /**
     * Picks the constructor by the owner's AWT type; any other owner, including null, returns
     * null, so callers must check the result before showing it.
     */
    public static SolicitarPercentual novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SolicitarPercentual((Frame) pai);
        } else if (pai instanceof Dialog) {
            return new SolicitarPercentual((Dialog) pai);
        } else {
            return null;
        }
    }
    
    /**
     * Errors while building the screen are shown through ErrorLogger against the owner and are not
     * rethrown, so the dialog object is still returned.
     */
    public SolicitarPercentual(Frame owner) {
        super(owner, "Percentual");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    public SolicitarPercentual(Dialog owner) {
        super(owner, "Percentual");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    /**
     * panelTopo has no layout manager, so every component in it is placed only by the setBounds
     * calls below. setSize runs before setLocationRelativeTo so that centering uses the final
     * size.
     */
    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        setSize(325,155);
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);
        this.setResizable(false);
        
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo,BorderLayout.CENTER);        
        panelBotoes.add(buttonAlterar);
        panelBotoes.add(buttonCancelar);
    
        panelTopo.add(label);
        panelTopo.add(txtPercentual);
        panelTopo.add(checkArrendondar);
        panelTopo.add(checkSelecao);
        
        label.setBounds(5, 5, 130, 14);
        txtPercentual.setBounds(5, 20, 130, 20);
        checkArrendondar.setBounds(5, 45, 360, 20);
        checkSelecao.setBounds(5, 66, 360, 20);
        
        // MNEMÔNICOS:
        this.buttonAlterar.setMnemonic('A');
        this.buttonCancelar.setMnemonic('C');
        
        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);
                
        this.buttonAlterar.addActionListener(this);
        this.buttonCancelar.addActionListener(this);
        
        // Runs every time the dialog is shown, so the text is selected and typing replaces the
        // value left from a previous use.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                //quando a tela for exibida posiciona o foco no campo de percentual
                txtPercentual.selectAll();
                txtPercentual.grabFocus();
            }            
        });
    }

    public void actionPerformed(ActionEvent e) {
        // Cancel sets ok back to false, so a reused dialog never keeps an earlier confirmation;
        // closing from the window frame does not reach this method and leaves ok unchanged.
        ok = (e.getSource() == this.buttonAlterar);
        this.setVisible(false);
    }
    
    /**
     * Returns 0 when Funcoes.isNumeric rejects the text, including an empty field; otherwise the
     * text goes through Funcoes.limpaDecimal before Double.parseDouble.
     */
    public double getPercentual() {
        return (Funcoes.isNumeric(txtPercentual.getText())) ? 
                Double.parseDouble(Funcoes.limpaDecimal(txtPercentual.getText())) : 0d ;
    }
    
    public boolean ok() {
        return ok;
    }
    
    public boolean isArredondarCentavos() {
        return checkArrendondar.isSelected();
    }
    
    public boolean isApenasExamesSelecionados() {
        return checkSelecao.isSelected();
    }

    /**
     * Lets the caller preset the checkbox before the dialog is shown; the user can still change
     * it.
     */
    public void setApenasExamesSelecionados(boolean b) {
        checkSelecao.setSelected(b);
    }
}
