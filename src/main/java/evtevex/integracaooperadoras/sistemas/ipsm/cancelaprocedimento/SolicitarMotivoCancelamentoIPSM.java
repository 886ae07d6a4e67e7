/*
 * OK/Cancel dialog that asks for a cancellation justification in a text area. Constructing it
 * builds the layout and shows it. Closing the window, cancelling or confirming sets
 * motivoNaoPreenchido, so the caller reads isMotivoNaoPreenchido and then getDescricaoMotivo once
 * the dialog is hidden.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SolicitarMotivoCancelamentoIPSM extends AbstractDialogoOKCancelar
{
	JTextArea textMotivo = new JTextArea( new TTextAreaDocument( 500 ) );
	JLabel label = new JLabel("Informe o motivo do cancelamento:");
	
	/**
	 * Reads true after cancel or window close and false after OK; it starts as false.
	 */
	boolean motivoNaoPreenchido = false;
	
	/**
	 * Picks the constructor that matches the owner's type; any other owner, including null, gives
	 * null and no dialog is created.
	 */
	public static SolicitarMotivoCancelamentoIPSM novaInstancia( Object owner )
    {
        if ( owner instanceof Dialog )
        {
            return new SolicitarMotivoCancelamentoIPSM( ( Dialog ) owner, "Solicitar cancelamento dos procedimentos" );
        }
        else if ( owner instanceof Frame )
        {
            return new SolicitarMotivoCancelamentoIPSM( ( Frame ) owner, "Solicitar cancelamento dos procedimentos" );
        }
        return null;
    }
	
	/**
	 * Owner overload for a dialog parent; like the Frame overload, it positions the window near
	 * the owner and then builds and shows it.
	 */
	public SolicitarMotivoCancelamentoIPSM( Dialog owner, String titulo )
	{
		super( owner, titulo );
		setLocationRelativeTo( owner );
		iniciar();
	}

	public SolicitarMotivoCancelamentoIPSM( Frame owner, String titulo )
	{
		super( owner, titulo );
		setLocationRelativeTo( owner );
		iniciar();
	}
	
	/**
	 * Must run last in each constructor because it ends with setVisible(true), so all fields and
	 * the placement have to be ready first.
	 */
	private void iniciar()
	{
		// Stops the close button from disposing the window, so the listener below can record the
		// choice and only hide it.
		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		
		this.addWindowListener( new WindowAdapter() 
        {
			@Override
			public void windowClosing( WindowEvent e ) 
			{
				// A window close is treated the same as Cancel, marking the justification as not
				// provided.
				motivoNaoPreenchido = true;
				setVisible( false );
			}
		});
		
		JPanel panel = getPanelCentral();
		panel.setLayout( new GridBagLayout() );
				
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; 
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		// Components are added out of visual order; gridy alone sets the rows, giving the
		// instruction text in row 1, the "Justificativa" label in row 2 and the text area in row
		// 3.
		c.gridy = 2;		
		panel.add( ComponenteFactory.novoJLabel("Justificativa", 'D', null, textMotivo ), c );
		// GridBagLayout copies the constraints on each add, so these weight and fill values affect
		// only the components added after this point, not the row 2 label.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
	
		c.gridy = 1;
		// The small preferred width does not cut the label off, because the horizontal fill and
		// weightx 1 stretch it across the row.
		label.setPreferredSize( new Dimension( 20, 22 ) );		
		panel.add( label, c );
				
		c.gridy = 3;
		// BOTH with weighty 1 lets the scroll pane take all spare height and width when the dialog
		// is resized.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		panel.add( new JScrollPane( textMotivo ), c );
		
		setSize( new Dimension( 300, 200 ) );
		setVisible( true );
	}
	
	/**
	 * Sets the flag before delegating, so the value is already in place when the base class hides
	 * the dialog.
	 */
	@Override
	protected void acaoCancelar() 
	{
		motivoNaoPreenchido = true;
		super.acaoCancelar();
	}
	
	/**
	 * Accepts without looking at the text, so an empty justification still clears the flag; any
	 * content check falls to the caller of getDescricaoMotivo.
	 */
	@Override
	public boolean acaoOk() 
	{
		motivoNaoPreenchido = false;
		return true;
	}
	
	/**
	 * Returns the text area's current contents, which may be empty.
	 */
	public String getDescricaoMotivo() 
	{
		return textMotivo.getText();
	}
	
	public void setDescricaoMotivo( String motivo ) 
	{
		textMotivo.setText( motivo );
	}
	
	
	/**
	 * Reports true when the user cancelled or closed the window and false when they confirmed.
	 */
	public boolean isMotivoNaoPreenchido() 
	{		
		return motivoNaoPreenchido;
	}
}
