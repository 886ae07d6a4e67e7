/*
 * Shows a small modal dialog where the user edits three positive whole numbers (antibiótico,
 * resistência and MIC) of an Antibiograma that the caller passes in. The constructors store that
 * object and then build the form in jbInit. jbInit fills each field from the object, or from a
 * fixed default when the value is empty. OK checks the fields, writes the text back into that same
 * object and hides the dialog, so the caller reads the result from its own reference or from
 * getBiograma. Cancelar disposes the dialog and leaves the object untouched.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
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

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ConfiguradorAntibiograma extends JDialog implements ActionListener {
	
	private javax.swing.JPanel panelBotoes = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
	private javax.swing.JPanel panelTopo = new javax.swing.JPanel(null);
	
	private javax.swing.JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this);
	private javax.swing.JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	
	private TTextField txtAntibiotico = new TTextField(3, TTextField.INTEIRO);
	private TTextField txtResistencia = new TTextField(3, TTextField.INTEIRO);
	private TTextField txtMic= new TTextField(3, TTextField.INTEIRO);
	
	private javax.swing.JLabel labelAntibiotico  = new JLabel("Antibiotico: "), 
	                           labelResistencia  = new JLabel("Resistencia: "),
	                           labelMic          = new JLabel("Mic: "),		
	                           labelAjusteModal = new JLabel("   ");
	
	/**
	 * The constructor replaces this object with its argument right after this initializer runs.
	 * The OK handler writes into whatever object this field holds at click time.
	 */
	private transient Antibiograma antibiograma = new Antibiograma();
	
	/**
	 * Any owner that is not a Frame is cast to Dialog, so an owner of any other type makes the
	 * cast throw ClassCastException.
	 */
	public static ConfiguradorAntibiograma novaInstancia(Object pai, String exameAlvaro, Antibiograma antibiograma){
		return pai instanceof Frame? 
				new ConfiguradorAntibiograma((Frame)pai, exameAlvaro, antibiograma):
					new ConfiguradorAntibiograma((Dialog)pai, exameAlvaro, antibiograma);
	}
	
	public ConfiguradorAntibiograma(Frame owner, String exameAlvaro, Antibiograma antibiograma){
		super(owner, exameAlvaro);
		this.antibiograma = antibiograma;
		// A failure while building the form is shown through ErrorLogger with the owner as parent
		// instead of being thrown, so construction still completes.
		try{            	    
			jbInit();
			repaint();
		}catch (Exception ex){
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public ConfiguradorAntibiograma(Dialog owner, String exameAlvaro, Antibiograma antibiograma){
		super(owner, exameAlvaro);
		this.antibiograma = antibiograma;
		try{            	    
			jbInit();
			repaint();
		}catch (Exception ex){
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	private void jbInit(){
		this.setLayout(new BorderLayout());
		this.setSize(195,165);
		this.setLocationRelativeTo(getParent());
		// Because the dialog is modal, setVisible(true) blocks the caller until OK hides it or
		// Cancelar disposes it. With DO_NOTHING_ON_CLOSE below, the window's close button does not
		// end the dialog.
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.add(panelBotoes, java.awt.BorderLayout.SOUTH);
		this.add(panelTopo, java.awt.BorderLayout.CENTER);	
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		buttonSalvar.setVisible(true);
		buttonCancelar.setVisible(true);
		panelTopo.add(txtAntibiotico);
		panelTopo.add(txtResistencia);
		panelTopo.add(txtMic);
		panelTopo.add(labelAntibiotico);
		panelTopo.add(labelResistencia);
		panelTopo.add(labelMic);		
		txtAntibiotico.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		txtAntibiotico.setHorizontalAlignment(SwingConstants.LEFT);
		txtResistencia.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		txtResistencia.setHorizontalAlignment(SwingConstants.LEFT);
		txtMic.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		txtMic.setHorizontalAlignment(SwingConstants.LEFT);		
	    buttonSalvar.setBounds(10, 10, 20 , 20);
		labelAjusteModal.setBounds(165, 15, 50, 20);
		labelAntibiotico.setBounds(8, 15, 150, 14);
		labelResistencia.setBounds(8, 40, 150, 14);
		labelMic        .setBounds(8, 65, 150, 14);
		
		txtAntibiotico.setBounds(118, 15, 40, 20);
		txtResistencia.setBounds(118, 40, 40, 20);
		txtMic        .setBounds(118, 65, 40, 20);
		panelTopo.add(labelAjusteModal);					
		buttonSalvar.setMnemonic('O');
		buttonCancelar.setMnemonic('C');
		Funcoes.montaEnter(panelTopo);	
		Funcoes.montaEnter(panelBotoes);
		
		// Empty values fall back to 35, 15 and 9, and only resistência is also checked for null.
		txtAntibiotico.setText(antibiograma.getAntibiotico().isEmpty() ? "35" : antibiograma.getAntibiotico());
		txtResistencia.setText(antibiograma.getResistencia() == null || antibiograma.getResistencia().isEmpty() ? "15" : antibiograma.getResistencia());
		txtMic.setText(antibiograma.getMic().isEmpty() ? "9" : antibiograma.getMic());
		
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				txtAntibiotico.grabFocus();
			}
		});
		
		buttonSalvar.addActionListener((e)->{
			// The && short-circuits, so the numeric parse runs only after every field is known to
			// be non-empty. For example, antibiótico "0" passes the first check, fails the second,
			// shows the alert and keeps the dialog open.
			if(validaCamposVazios() && validaCamposValoresInvalidos()){
				antibiograma.setAntibiotico(txtAntibiotico.getText());
				antibiograma.setResistencia(txtResistencia.getText());
				antibiograma.setMic(txtMic.getText());				
				// Hiding ends the modal wait, and the values are already in the caller's
				// Antibiograma by this point.
				setVisible(false);
			}else{
				Funcoes.showAlertaOK(
						Laboratorio.getInstancia(),
						"A quantidade de caracteres dos campos não deve ser vazia nem menor ou igual a zero"
				);
			}
		});
		
		buttonCancelar.addActionListener((e)->{	
			dispose();	
		});	
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {}
	
	public boolean validaCamposVazios(){
		return (!Funcoes.textoVazio(txtAntibiotico) && !Funcoes.textoVazio(txtResistencia) && !Funcoes.textoVazio(txtMic));
	}
	
	/**
	 * Parses each field with Integer.valueOf and requires it to be above zero. Text that is not a
	 * valid int, such as a number beyond Integer.MAX_VALUE, throws NumberFormatException instead
	 * of returning false.
	 */
	public boolean validaCamposValoresInvalidos(){
		
		return (Integer.valueOf(txtAntibiotico.getText()) > 0) && (Integer.valueOf(txtResistencia.getText()) > 0) && (Integer.valueOf(txtMic.getText()) > 0);
	}
	
	public Antibiograma getBiograma() {
		return antibiograma;
	}

	/**
	 * Only changes which object the OK handler writes to; the text fields keep the values jbInit
	 * loaded from the previous object.
	 */
	public void setBiograma(Antibiograma biograma) {
		this.antibiograma = biograma;
	}
}
