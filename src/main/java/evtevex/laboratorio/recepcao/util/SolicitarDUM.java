/*
 * Modal dialog that asks for the D.U.M. date in a date-mode text field, with a checkbox to mark
 * the date as not informed. The static factory picks the constructor by owner type, and jbInit
 * lays out the label, field, checkbox and Salvar button. Salvar hides the dialog when the date
 * passes Funcoes.verificaData or the checkbox is ticked. The caller then reads getTempoDUM and
 * isDUMNaoInformado, since no confirmation flag or cancel path exists.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Diálogo que solicita a data do D.U.M., permitindo marcá-la como não informada.
 */
public class SolicitarDUM extends JDialog
{
    private JPanel			panelBotoes              	= new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel			panelTopo                	= new JPanel(null);
    private JButton			buttonSalvar             	= new JButton("Salvar");
    /**
     * Built in TTextField.DATA mode with 5 columns; the field is given explicit bounds later.
     */
    private TTextField		txtTempo			 	= new TTextField(5,TTextField.DATA); // Rótulo-texto
    private JLabel			label				 		= new JLabel("Informe a data:"); // Rótulo-Label
    private JCheckBox		checkNaoInformado			= new JCheckBox("Não informado");

    
    /**
     * Returns null for an owner that is neither a Frame nor a Dialog.
     */
    public static SolicitarDUM novaInstancia(Object parent) 
    {
    	if(parent instanceof Frame) {return new SolicitarDUM((Frame)parent);}
    	if(parent instanceof Dialog) {return new SolicitarDUM((Dialog)parent);}
    	
    	return null;
    }
    
    public SolicitarDUM(Frame owner)
    {
        super(owner, "D.U.M.");
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    public SolicitarDUM(Dialog owner)
    {
        super(owner, "D.U.M.");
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
        this.setSize(140, 125);
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);
        this.setResizable(false);
        // The window frame's close button does nothing, so the dialog is dismissed through Salvar.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.add(this.panelBotoes, BorderLayout.SOUTH);
        this.add(this.panelTopo, BorderLayout.CENTER);

        this.panelBotoes.add(this.buttonSalvar);

        this.panelTopo.add(this.label);
        this.panelTopo.add(this.txtTempo);
        this.panelTopo.add(this.checkNaoInformado);

        // panelTopo has a null layout, so each component needs bounds: the label, then the field
        // at y=20, then the checkbox at y=40.
        this.label.setBounds(5, 5, 130, 14);
        this.txtTempo.setBounds(5, 20, 100, 20);
        this.checkNaoInformado.setBounds(5, 40, 120, 20);

        this.buttonSalvar.setMnemonic('S');

        Funcoes.montaEnter(this.panelTopo);
        Funcoes.montaEnter(this.panelBotoes);

        this.addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                // Preselecting the text on show lets a date preset by setTempoDUM be replaced by
                // typing.
                txtTempo.selectAll();
                txtTempo.grabFocus();
            }
        });
        
        this.buttonSalvar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A valid date is accepted whether or not the box is ticked, and an invalid date
                // is accepted only when the box is ticked. The text is therefore guaranteed to be
                // a valid date only when the box is unticked.
                if (!Funcoes.verificaData(txtTempo.getText()) && !checkNaoInformado.isSelected())
                {
                    Funcoes.mensagem(SolicitarDUM.this, "Data inválida para o D.U.M.", Funcoes.MENSAGEM_ERRO);
                    // Focus goes back to the field so the user can correct the date.
                    ScreenUtil.requisitarFoco(txtTempo);
                }
                else
                {
                    SolicitarDUM.this.setVisible(false);
                }
            }
        });
        
        // When focus leaves, the field's own text is written back into it, so the content passes
        // through TTextField.setText again.
        this.txtTempo.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				String temp = "";
				
				temp = SolicitarDUM.this.txtTempo.getText();				
				
				SolicitarDUM.this.txtTempo.setText(temp);
			}
		});
    }
    
    /**
     * Returns the raw field text, which may be invalid when isDUMNaoInformado is true.
     */
    public String getTempoDUM() 
    {
        return this.txtTempo.getText();
    }    
    
    public void setTempoDUM(final String tempo) 
    {
        this.txtTempo.setText(tempo);
    }
    
    public boolean isDUMNaoInformado()
    {
    	return this.checkNaoInformado.isSelected();
    }
}
