/*
 * A dialog that collects a laboratory code and a laboratory name, both required. Callers build it
 * through novaInstancia, may prefill it with the setters, and after it closes read the inherited
 * ok flag and the getters. The getters return the text typed in the fields only when OK passed
 * validation. Otherwise they keep whatever the setters stored.
 */
package evtevex.laboratorio.exportacao.dialsist;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ConfiguracaoDialSist extends AbstractDialogoOKCancelar
{

	private static String titulo = "Configurações";
	private JLabel labelCodigo = new JLabel("Código do Laboratório:");
        private JLabel labelNome = new JLabel("Nome do Laboratório:");
        private TTextField textCodigo = new TTextField(100, TTextField.TEXTO);
	private TTextField textNome = new TTextField(100, TTextField.TEXTO);
	private String codigoLaboratorio;
	private String nomeLaboratorio;

	/**
	 * Chooses the constructor by the runtime type of tela. Anything that is not a Dialog is cast
	 * to Frame, so any other type throws ClassCastException.
	 */
	public static ConfiguracaoDialSist novaInstancia(Object tela)
	{
		if (tela instanceof Dialog)
		{
			return new ConfiguracaoDialSist((Dialog) tela);
		} else
		{
			return new ConfiguracaoDialSist((Frame) tela);
		}
	}

	public ConfiguracaoDialSist(Dialog pai)
	{
		super(pai, titulo);

		montaTela();
	}

	public ConfiguracaoDialSist(Frame pai)
	{
		super(pai, titulo);

		montaTela();
	}

	private void montaTela()
	{
		setSize(new Dimension(380, 120));
		ScreenUtil.centralizar(this);
		getPanelCentral().setLayout(new GridBagLayout());

		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		getPanelCentral().add(labelCodigo, c);
		c.gridx++;
		// The code field is given the same 50x20 preferred, minimum and maximum size, so it asks
		// the layout for a short fixed width.
		Dimension d = new Dimension(50, 20);
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigo.setMaximumSize(d);
		textCodigo.setSize(d);
		getPanelCentral().add(textCodigo, c);
		c.gridx = 0;
		c.gridy++;
                getPanelCentral().add(labelNome, c);
		c.gridx++;
                // The name field spans two grid columns and asks for 230 pixels, against the code
                // field's one column.
                c.gridwidth = 2;
		Dimension d2 = new Dimension(230, 20);
		textNome.setPreferredSize(d2);
		textNome.setMinimumSize(d2);
		textNome.setMaximumSize(d2);
		textNome.setSize(d2);
		getPanelCentral().add(textNome, c);
         
	}

	// Eventos de Botões....................................................
	@Override
        public void actionPerformed(ActionEvent e)
	{
		// ok is reset on every button event, so it ends up true only after a validated OK.
		// Cancelling leaves it false. A failed validation also leaves it false and keeps the
		// dialog open.
		ok = false;

		if (e.getSource() == buttonOK)
		{
			if (validarCampos())
			{
                                // The values are copied into the fields only after validation, so
                                // a cancelled dialog leaves the getters returning the earlier
                                // values.
                                codigoLaboratorio = textCodigo.getText();
                                nomeLaboratorio = textNome.getText();
   			  	dispose();
				ok = true;
			}
		}
		else if (e.getSource() == buttonCancelar)
		{
			dispose();
		}
	}

	/**
	 * Checks the code first and then the name. It stops at the first empty one, shows a message
	 * and moves focus to that field so the user can fill it.
	 */
	private boolean validarCampos()
	{
		if (Funcoes.textoVazio(textCodigo))
		{
			Funcoes.mensagem(this, "Código do usuário deve ser informado.", JOptionPane.INFORMATION_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		if (Funcoes.textoVazio(textNome))
		{
			Funcoes.mensagem(this, "Nome do Laboratório deve ser informado.", JOptionPane.INFORMATION_MESSAGE);
			ScreenUtil.requisitarFoco(textNome);
			return false;
		}

		return true;
	}
	
	public String getCodigoLaboratorio(){
                return codigoLaboratorio;
        }

	/**
	 * Stores the value and also puts it in the text field, so the dialog opens prefilled. The
	 * getter returns this value unchanged if the user cancels.
	 */
	public void setCodigoLaboratorio(String codigoLaboratorio){
					this.codigoLaboratorio = codigoLaboratorio;
			textCodigo.setText(codigoLaboratorio);
	}
	
	public String getNomeLaboratorio(){
                return nomeLaboratorio;
        }

	/**
	 * Same pattern as setCodigoLaboratorio, for the name field.
	 */
	public void setNomeLaboratorio(String nomeLaboratorio){
					this.nomeLaboratorio = nomeLaboratorio;
			textNome.setText(nomeLaboratorio);
	}


}
