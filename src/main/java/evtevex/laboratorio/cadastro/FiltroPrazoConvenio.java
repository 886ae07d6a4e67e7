/*
 * Modal dialog that asks for one integer term ("Prazo") and returns it through getPrazo. The
 * caller's show call blocks until Ok hides the dialog with a non-empty field, or until the window
 * is closed, which clears the field and disposes the dialog.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FiltroPrazoConvenio extends JDialog{

	private JPanel panelBotoes		    = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelTopo			= new JPanel(null);
	private JButton buttonSalvar		= new JButton("Ok");
	private TTextField txtPrazo = new TTextField(5, TTextField.INTEIRO);
	private JLabel label = new JLabel("Prazo: ");

	private JLabel labelAjusteModal		= new JLabel("   ");

	/**
	 * Picks the constructor by the runtime type of pai: a Frame goes to the Frame constructor, and
	 * anything else is cast to Dialog, so pai must be one of the two.
	 */
	public static FiltroPrazoConvenio novaInstancia(Object pai){
		return (pai instanceof Frame? (new FiltroPrazoConvenio((Frame)pai)): (new FiltroPrazoConvenio((Dialog)pai)));
	}


	public FiltroPrazoConvenio(Frame owner) {
		super(owner, "Prazo");
		try {
			jbInit();
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public FiltroPrazoConvenio(Dialog owner) {
		super(owner, "Prazo");
		try {
			jbInit();
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit(){
		setLayout(new BorderLayout());
		setSize(250, 120);
		setLocationRelativeTo(getParent());
		// Modality is set before the dialog is first shown, so the caller's setVisible(true) does
		// not return until the dialog is hidden or disposed.
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		add(panelBotoes, BorderLayout.SOUTH);
		add(panelTopo, BorderLayout.CENTER);

		panelBotoes.add(buttonSalvar);
		buttonSalvar.setVisible(true);

				panelTopo.add(label);
				panelTopo.add(txtPrazo);
				txtPrazo.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
				txtPrazo.setHorizontalAlignment(JTextField.LEFT);
				labelAjusteModal.setBounds(165, 20, 50, 20);
				label.setBounds(10, 20, 150, 14);
				txtPrazo.setBounds(50, 20, 150, 20);
				panelTopo.add(labelAjusteModal);


		buttonSalvar.setMnemonic('O');

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);

		// Runs on each showing, so a reused instance selects its previous value and focuses the
		// field for retyping.
		addComponentListener(new ComponentAdapter(){
			   public void componentShown(ComponentEvent e){
				   txtPrazo.selectAll();
				   txtPrazo.grabFocus();
			   }

			});

		buttonSalvar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// An empty field keeps the dialog open. Only a non-empty value hides it and
				// releases the blocked caller.
				if(!Funcoes.textoVazio(txtPrazo))
					setVisible(false);
			}
		});

		addWindowListener(new WindowAdapter(){
			// The field is cleared before disposing, so getPrazo called after a close reads the
			// cleared field rather than the typed text.
			public void windowClosing(WindowEvent e){
				txtPrazo.clear();
				dispose();
			}
		});
	}

	public String getPrazo(){
		return txtPrazo.getText();
	}
}
