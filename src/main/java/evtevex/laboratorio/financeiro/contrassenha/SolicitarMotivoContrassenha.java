/*
 * Modal dialog that asks for the reason for a contrassenha and reports the outcome to its caller.
 * The caller shows it, then reads ok() and getObs() after it closes; ok is true only when Salvar
 * was pressed with non-blank text. The window close button does nothing, so the dialog ends only
 * through Salvar or Cancelar, both handled in actionPerformed.
 */
package evtevex.laboratorio.financeiro.contrassenha;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SolicitarMotivoContrassenha extends JDialog implements ActionListener
{
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(new GridBagLayout());
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JTextArea txtObs = new JTextArea(new TTextAreaDocument(500));
    private JScrollPane scroll = new JScrollPane(txtObs);
    private JLabel label1 = new JLabel("Motivo da contrassenha:");
    /**
     * Stays false until Salvar succeeds, and remains false after Cancelar.
     */
    private boolean ok = false;
    
    public SolicitarMotivoContrassenha(Frame owner)
    {
        super(owner,"Prazo de carência");
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(owner,ex.getMessage(),ex.getStackTrace(),"ContrassenhaExames");
        }
       
    }
    
    private void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(300,250));
        // Centres the dialog over the owner Frame passed to the constructor.
        this.setLocationRelativeTo(this.getParent());
        // Modality makes setVisible(true) block the caller until dispose, so ok() and getObs() can
        // be read right after it returns.
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        this.add(panelBotoes,BorderLayout.SOUTH);
        this.add(panelTopo,BorderLayout.CENTER);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        panelTopo.add(label1,cons);
        cons.gridy = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        panelTopo.add(scroll,cons);
        Funcoes.montaEnter(this.panelTopo);
        Funcoes.montaEnter(this.panelBotoes);
        buttonSalvar.addActionListener(this);
        buttonCancelar.addActionListener(this);
        buttonSalvar.setMnemonic('S');
        buttonCancelar.setMnemonic('C');
        
    }
    
    public String getObs()
    {
        return this.txtObs.getText();
    }
    
    public boolean ok()
    {
        return ok;
    }
    
    /**
     * Salvar with blank text shows a warning and refocuses the text area, keeping the dialog open.
     * Any other press sets ok and disposes the dialog.
     */
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == buttonSalvar && Funcoes.textoVazio(this.txtObs.getText()))
        {
           Funcoes.mensagem(this,"Motivo da contrassenha é obrigatório.",Funcoes.MENSAGEM_AVISO);
           ScreenUtil.requisitarFoco(this.txtObs);
        }
        else
        {
            // The blank check repeats the one above, so here ok is true exactly when the source is
            // Salvar, and Cancelar gives false even when text was typed.
            ok = ((e.getSource() == buttonSalvar) && (!Funcoes.textoVazio(this.txtObs.getText()))); 
            this.dispose();
        }
        
    }
}
