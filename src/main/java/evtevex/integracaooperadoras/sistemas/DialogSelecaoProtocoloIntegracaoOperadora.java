/*
 * Dialog with OK and Cancel buttons in which the user picks one health-insurer protocol from a
 * combo box. The combo is filled from
 * FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getOperadoras() when the dialog is
 * created. The caller gets the dialog through novaInstancia, shows it, and then reads the choice
 * with getProtocolo.
 */
package evtevex.integracaooperadoras.sistemas;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class DialogSelecaoProtocoloIntegracaoOperadora extends AbstractDialogoOKCancelar
{
	JLabel     labelProtocolo   =  new JLabel("Protocolo:");
	JComboBox comboProtocolos = new JComboBox(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getOperadoras());

	public static DialogSelecaoProtocoloIntegracaoOperadora novaInstancia(Window pai)
    {
        // A Dialog parent uses the Dialog constructor, and every other Window is cast to JFrame.
        if (pai instanceof Dialog)
            return new DialogSelecaoProtocoloIntegracaoOperadora((Dialog) pai);
        else
            return new DialogSelecaoProtocoloIntegracaoOperadora((JFrame) pai);
    }


	private DialogSelecaoProtocoloIntegracaoOperadora(Dialog pai)
	{
        super(pai, "Selecione a operadora de saúde");
        montaTela();
    }


	private DialogSelecaoProtocoloIntegracaoOperadora(JFrame pai)
	{
        super(pai, "Selecione a operadora de saúde");

        montaTela();
    }

	private void montaTela()
	{
		// The fixed size is set before centering, so the dialog is centered using its final
		// dimensions.
		this.setSize(new Dimension(300,120));
        this.setResizable(false);
        ScreenUtil.centralizar(this);

        this.getPanelCentral().setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        /* Primeira linha */
        c.anchor 				= GridBagConstraints.WEST;
        c.fill 					= GridBagConstraints.NONE;
        c.gridheight            = 1;
        c.gridwidth             = 1;
        c.gridx              	= 0;
        c.gridy 	    		= 0;
        c.insets             	= new Insets(1,1,0,1);
        c.weightx               = 0.0;
        c.weighty               = 0.0;
        this.getPanelCentral().add(labelProtocolo, c);

        c.gridx++;
        // The combo in column 1 takes all the extra width, while the label in column 0 keeps its
        // natural size.
        c.weightx               = 1.0;
        c.fill 					= GridBagConstraints.HORIZONTAL;
        this.getPanelCentral().add(comboProtocolos, c);

        /* Segunda linha */
        c.gridy++;
        c.gridx                 = 0;
        c.weightx               = 0.0;
        // An empty label in row 1 takes all the spare height, which keeps the label and combo row
        // at the top of the panel.
        c.weighty               = 1.0;
        c.fill 					= GridBagConstraints.VERTICAL;
        this.getPanelCentral().add(new JLabel(), c);
	}

	public FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora getProtocolo()
	{
		// Returns whatever the combo shows as selected, cast to the protocol type. JComboBox gives
		// null when nothing is selected, for example when the list is empty.
		return (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora) this.comboProtocolos.getSelectedItem();
	}
}
