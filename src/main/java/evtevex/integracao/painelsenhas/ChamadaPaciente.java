/*
 * A modal, fixed-size dialog where the operator types a patient name and presses Chamar to send it
 * to the ticket panel through a new PainelSenhas. The inherited OK and Cancel buttons are hidden
 * and replaced by Chamar and Fechar. novaInstancia picks a constructor from the owner's runtime
 * type, and both constructors build the same screen through montaTela. An empty name shows a
 * warning and returns focus to the field instead of calling anyone.
 */
package evtevex.integracao.painelsenhas;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChamadaPaciente extends AbstractDialogoOKCancelar
{

	JLabel lblPaciente = new JLabel("Nome do Paciente:");
	TTextField  txtPaciente = new TTextField(80);
	private JButton btnChamar = new JButton("Chamar");
	private JButton btnFechar = new JButton("Fechar");
	


	/**
	 * Returns null when pai is neither a Frame nor a Dialog, which includes null, so callers must
	 * check the result before showing it.
	 */
	public static ChamadaPaciente novaInstancia(Object pai)
	{
		if (pai instanceof Frame)
		{
			return new ChamadaPaciente((Frame) pai);
		} else if (pai instanceof Dialog)
		{
			return new ChamadaPaciente((Dialog) pai);
		}
		return null;
	}

	public ChamadaPaciente(Dialog owner)
	{
		super(owner, "Chamada do Paciente");
		montaTela(owner);
	}

	public ChamadaPaciente(Frame owner)
	{
		super(owner, "Chamada do Paciente");
		montaTela(owner);
	}

	private void montaTela(Component owner)
	{
		
		btnFechar.setMnemonic('F');
		btnChamar.setMnemonic('C');

		// Absolute coordinates: the field spans x 120 to 345, inside the 365-pixel-wide window set
		// below.
		lblPaciente.setBounds(5, 2, 205, 14);
		txtPaciente.setBounds(120, 0, 225, 20);
		

		JPanel p = getPanelCentral();

		// With a null layout only the setBounds calls above size the components, so changing the
		// layout would make those bounds be ignored.
		p.setLayout(null);
		p.add(lblPaciente);
		p.add(txtPaciente);


		setResizable(false);
		setModal(true);
		setSize(new Dimension(365, 100));
		setLocationRelativeTo(owner);
		// Once OK and Cancel are hidden, Chamar and Fechar are the only buttons left in the
		// right-hand panel.
		getBotaoCancelar().setVisible(false);
		getPanelBotoesDireita().add(btnChamar);
		getPanelBotoesDireita().add(btnFechar);
		getBotaoOK().setVisible(false);
		setUsuarioPodeCancelar(false);
		
		btnChamar.addActionListener(e ->
				{

					if (!Funcoes.textoVazio(txtPaciente))
					{				
					
						SplashMensagem splash = SplashMensagem.getInstancia(this);
						// The upper-cased name is for display only; the panel receives
						// getPaciente() exactly as typed.
						splash.mostrar("Chamando paciente: " + txtPaciente.getText().toUpperCase() + "   ");
						PainelSenhas painelSenhas = new PainelSenhas();	
						painelSenhas.chamarNomePaciente(this.getPaciente());
						splash.apagar();
						
					}else {
						
						// The warning is owned by the Laboratorio instance, not by this dialog.
						Funcoes.mensagem(Laboratorio.getInstancia(), "Necessário informar nome do paciente", Funcoes.MENSAGEM_AVISO);
						txtPaciente.grabFocus();
						
					}
					
				
				});
		
		// Fechar and the window's close box both end in dispose.
		btnFechar.addActionListener(e -> this.dispose() );
		
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});
		
		
	}

	/**
	 * Returns the raw field text, with no trimming or case change.
	 */
	public  String getPaciente() {
		
		return txtPaciente.getText();
		
	}
	
	/**
	 * Lets a caller pre-fill the name before the dialog is shown.
	 */
	public  void setPaciente(String paciente) {
		
		 txtPaciente.setText(paciente);
		
	}
	
	

}
