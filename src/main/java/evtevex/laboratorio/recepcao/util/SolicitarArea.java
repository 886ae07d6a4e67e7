/*
 * Modal dialog that asks for the material area as free text and has a single Salvar button. The
 * static factory chooses a constructor by owner type, and jbInit builds the layout and wires the
 * button. Salvar rejects empty text and otherwise only hides the dialog. No confirmation flag is
 * kept, so after the modal setVisible(true) returns, the caller reads the value through getArea.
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
import javax.swing.WindowConstants;

public class SolicitarArea extends JDialog
{
    private JPanel			panelBotoes              	= new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel			panelTopo                	= new JPanel(null);
    private JButton			buttonSalvar             	= new JButton("Salvar");
    private TTextField		textArea			 		= new TTextField(10);
    private JLabel			label				 		= new JLabel("Área do material:");

    
    /**
     * Returns null when the owner is neither a Frame nor a Dialog.
     */
    public static SolicitarArea novaInstancia(Object parent) 
    {
    	if(parent instanceof Frame) {return new SolicitarArea((Frame)parent);}
    	if(parent instanceof Dialog) {return new SolicitarArea((Dialog)parent);}
    	
    	return null;
    }
    
    public SolicitarArea(Frame owner)
    {
        super(owner, "Área");
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    public SolicitarArea(Dialog owner)
    {
        super(owner, "Área");
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());
        this.setSize(150, 115);
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);
        this.setResizable(false);
        // With the window frame's close button disabled and no Cancel button, Salvar with
        // non-empty text is the shown way to dismiss the dialog.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.add(this.panelBotoes, BorderLayout.SOUTH);
        this.add(this.panelTopo, BorderLayout.CENTER);

        this.panelBotoes.add(this.buttonSalvar);

        this.panelTopo.add(this.label);
        this.panelTopo.add(this.textArea);

        // Explicit bounds are needed because panelTopo has a null layout.
        this.label.setBounds(5, 5, 130, 14);
        this.textArea.setBounds(5, 20, 130, 20);

        this.buttonSalvar.setMnemonic('S');

        Funcoes.montaEnter(this.panelTopo);
        Funcoes.montaEnter(this.panelBotoes);

        this.addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                // Selecting on each show lets a value preset by setArea be overwritten by typing.
                textArea.selectAll();
                textArea.grabFocus();
            }
        });
        
        this.buttonSalvar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only emptiness, as judged by Funcoes.textoVazio, is checked; any other text,
                // numeric or not, is accepted.
                if (Funcoes.textoVazio(textArea.getText()))
                {
                    Funcoes.mensagem(SolicitarArea.this, "Área inválida", Funcoes.MENSAGEM_ERRO);
                    textArea.grabFocus();
                }
                else
                {
                    SolicitarArea.this.setVisible(false);
                }
            }
        });
    }
    
    /**
     * Returns the raw text without parsing, so conversion is up to the caller.
     */
    public String getArea() 
    {
        return this.textArea.getText();
    }    
    
    public void setArea(String area) 
    {
        this.textArea.setText(area);
    }
}
