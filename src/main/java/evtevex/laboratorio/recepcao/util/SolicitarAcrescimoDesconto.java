/*
 * Modal dialog that asks for a surcharge or discount amount, typed either as a plain number or as
 * a percentage followed by "%". The static factory picks a constructor by owner type, and jbInit
 * builds the label, text field and OK/Cancel buttons. OK validates the text, records whether it
 * was a percentage and hides the dialog with ok set to true; Cancel hides it with ok set to false.
 * Because the dialog is modal, the caller shows it and then reads isOK, getAcrescimoDesconto and
 * isPercentual.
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

public class SolicitarAcrescimoDesconto extends JDialog
{
    /**
     * Intended values for the tipo argument, which becomes the window title, the label text and
     * the prefix of the error message.
     */
    public static final String TIPO_ACRESCIMO = "Acréscimo";
    public static final String TIPO_DESCONTO  = "Desconto";

    private JPanel			panelBotoes              	= new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel			panelTopo                	= new JPanel(null);
    private JButton			buttonSalvar             	= new JButton("OK");
    private JButton			buttonCancelar           	= new JButton("Cancelar");
    private TTextField		textAcrescimoDesconto		= new TTextField(10);
    private JLabel			labelAcresDesc				= new JLabel();
    /**
     * Written only by the two button listeners; with DO_NOTHING_ON_CLOSE the window frame's close
     * button leaves it untouched.
     */
    private boolean			ok							= false;
    /**
     * Reset at each OK press and set only when the text is accepted through the "%" branch; Cancel
     * leaves the last value in place.
     */
    private boolean 		considerarPercentual		= false;
    private String 			tipo;

    /**
     * Returns null for an owner that is neither a Frame nor a Dialog, so callers must check the
     * result.
     */
    public static SolicitarAcrescimoDesconto novaInstancia(Object parent, String tipo) 
    {
    	if(parent instanceof Frame) {return new SolicitarAcrescimoDesconto((Frame)parent, tipo);}
    	if(parent instanceof Dialog) {return new SolicitarAcrescimoDesconto((Dialog)parent, tipo);}
    	
    	return null;
    }
    
    public SolicitarAcrescimoDesconto(Frame owner, String tipo)
    {
        super(owner, tipo);
        this.tipo = tipo;
        try
        {
            // A failure while building is shown to the user, and the constructor still returns a
            // possibly incomplete dialog.
            jbInit();
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    public SolicitarAcrescimoDesconto(Dialog owner, String tipo)
    {
    	super(owner, tipo);
        this.tipo = tipo;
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
        this.setSize(180, 110);
        // Placed after setSize so centring on the parent uses the final size.
        this.setLocationRelativeTo(this.getParent());
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // tipo must not be null; concat would throw here, and the constructor would catch and
        // report it.
        labelAcresDesc.setText(tipo.concat(":"));
        
        this.add(this.panelBotoes, BorderLayout.SOUTH);
        this.add(this.panelTopo, BorderLayout.CENTER);

        this.panelBotoes.add(this.buttonSalvar);
        this.panelBotoes.add(this.buttonCancelar);

        this.panelTopo.add(this.labelAcresDesc);
        this.panelTopo.add(this.textAcrescimoDesconto);

        // panelTopo has a null layout, so without explicit bounds these components would have zero
        // size and stay invisible.
        this.labelAcresDesc.setBounds(5, 5, 130, 14);
        this.textAcrescimoDesconto.setBounds(5, 20, 130, 20);

        this.buttonSalvar.setMnemonic('S');

        Funcoes.montaEnter(this.panelTopo);
        Funcoes.montaEnter(this.panelBotoes);

        this.addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                // Selecting the old text on each show lets typing replace a preset value.
                textAcrescimoDesconto.selectAll();
                textAcrescimoDesconto.grabFocus();
            }
        });
        
        this.buttonSalvar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	boolean valida = Funcoes.isNumeric(textAcrescimoDesconto.getText());
            	considerarPercentual = false;
            	// The "%" branch runs only when the whole text is not numeric and "%" is not the
            	// first character: "12,5" passes directly, "%5" is rejected, and "10%" goes on to
            	// check "10".
            	if (!valida && textAcrescimoDesconto.getText().indexOf("%") > 0){
            		considerarPercentual = true;
            		// Everything from the first "%" on is dropped, so "10 %abc" is checked as
            		// "10".
            		String tmp = textAcrescimoDesconto.getText().substring(0, textAcrescimoDesconto.getText().indexOf("%")).trim();            		valida = Funcoes.isNumeric(tmp);
            		if (valida){
            			// Only percentages are bounded, to 0..100 inclusive after
            			// Funcoes.limpaDecimal: "100%" passes and "150%" fails, while a plain 150
            			// is accepted.
            			if ( (Double.parseDouble(Funcoes.limpaDecimal(tmp)) > 100) || (Double.parseDouble(Funcoes.limpaDecimal(tmp)) < 0) ){
                    		valida = false;
                    	}
            		}
            	}
            	
            	if (valida == false)
                {
                    Funcoes.mensagem(SolicitarAcrescimoDesconto.this, tipo.concat(" inválido"), Funcoes.MENSAGEM_ERRO);
                    textAcrescimoDesconto.grabFocus();
                }
                else
                {
                    SolicitarAcrescimoDesconto.this.setVisible(false);
                    ok = true;
                }
            }
        });
        
        this.buttonCancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SolicitarAcrescimoDesconto.this.setVisible(false);
                ok = false;
            }
        });
    }
    
    public boolean isOK() 
    {
        return this.ok;
    }
    
    /**
     * Repeats the "%" cut without revalidating, so the result is meaningful only after isOK is
     * true; for example "15 %" yields limpaDecimal("15").
     */
    public String getAcrescimoDesconto() 
    {
    	String tmp = this.textAcrescimoDesconto.getText(); 
    	if (this.textAcrescimoDesconto.getText().indexOf("%") > 0){
    		tmp = this.textAcrescimoDesconto.getText().substring(0, this.textAcrescimoDesconto.getText().indexOf("%")).trim();
    	}
        return Funcoes.limpaDecimal(tmp);
    }    
    
    public void setDesconto(String desconto) 
    {
        this.textAcrescimoDesconto.setText(desconto);
    }    

    public boolean isPercentual() {
		return considerarPercentual;
	}

}
