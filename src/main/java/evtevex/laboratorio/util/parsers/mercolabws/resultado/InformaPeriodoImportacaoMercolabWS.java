/*
 * A modal dialog collects a start date, end date, start time and end time for importing results,
 * then reports back through isOk and the getters. Construction lays out the four fields in a grid
 * and fills the start date with today and the start time with "00:00". Document listeners keep the
 * Importar button disabled until all four fields are non-empty. Clicking Importar runs the
 * date-range check, and only a passing check sets isOk and hides the dialog, so the caller reads
 * the period after the modal call returns.
 */
package evtevex.laboratorio.util.parsers.mercolabws.resultado;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InformaPeriodoImportacaoMercolabWS extends AbstractDialogoOKCancelar{
	private static final String TITULO = "Importação via Weservice";
	
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
	private JLabel labelHoraFinal = new JLabel("Hora Final:");
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	/**
	 * Calendar buttons beside the two date fields. A click here and F2 in the matching field both
	 * call Funcoes.mostraData for that field.
	 */
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
	private int codigoLabExterno;
	/**
	 * Private and set only in actionPerformed, so it is true only after Importar passes
	 * preenchimentoValido.
	 */
	private boolean isOk = false;
	
	/**
	 * A Dialog owner goes to the Dialog constructor. Anything else, including null, is cast to
	 * Frame, so an owner of any other type throws ClassCastException here.
	 */
	public static InformaPeriodoImportacaoMercolabWS novaInstancia(Object pai, int codLabExterno){
		return (pai instanceof Dialog)? new InformaPeriodoImportacaoMercolabWS((Dialog) pai, codLabExterno):new InformaPeriodoImportacaoMercolabWS((Frame) pai, codLabExterno);
	}
	private InformaPeriodoImportacaoMercolabWS(Dialog pai, int codigoLabExterno){
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		construirTela();
	}
	
	private InformaPeriodoImportacaoMercolabWS(Frame pai, int codigoLabExterno){
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		construirTela();
	}
	
	private void construirTela(){
		setSize(new Dimension(250, 190));
		setResizable(false);
		// Because the dialog is modal, showing it blocks the caller until the dialog is hidden.
		setModal(true);
		definirTamanhoComponentes();
		buttonOK.setText("Importar");
		buttonOK.setToolTipText("Informar período inicial e final para habilitar");
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(posicionarComponentes(), BorderLayout.CENTER);
		// This runs before adicionarListener, so filling the start fields here fires no listener.
		setPeriodo();
		buttonOK.setEnabled(false);
		adicionarListener();
		ScreenUtil.centralizar(this);
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e) {
				// setPeriodo fills the start date before the window opens, so focus normally lands
				// on the end date.
				if(Funcoes.textoVazio(textDataInicial))
					textDataInicial.requestFocus();
				else
					textDataFinal.requestFocus();					
			}
		});
		
	}
	
	/**
	 * Only the start side gets defaults here, as today's date in "dd/MM/yyyy" and "00:00". The end
	 * date and end time are not set.
	 */
	private void setPeriodo(){
		textDataInicial.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textHoraInicial.setText("00:00");
	}
	
	private void adicionarListener(){
		textDataFinal.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());
			}					
			public void insertUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}					
			public void changedUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}
		});
		
		textDataInicial.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());
			}					
			public void insertUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}					
			public void changedUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}
		});
		
		textHoraInicial.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());
			}					
			public void insertUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}					
			public void changedUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}
		});
		
		textHoraFinal.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());
			}					
			public void insertUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}					
			public void changedUpdate(DocumentEvent e) {
				buttonOK.setEnabled(todosPreenchidos());						
			}
		});
		
		// F2 opens the same picker as the calendar button. This path passes the central panel as
		// the container, while the button path passes the field's own parent panel.
		textDataInicial.addKeyListener(new KeyAdapter() {					
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_F2)
					Funcoes.mostraData(textDataInicial, buttonDataInicial, getPanelCentral(), true);
			}
		});
		
		textDataFinal.addKeyListener(new KeyAdapter() {					
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_F2)
					Funcoes.mostraData(textDataFinal, buttonDataFinal, getPanelCentral(), true);
			}
		});
	}
	
	/**
	 * Minimum size equals preferred size so that GridBagLayout, which falls back to minimum sizes
	 * when space is short, does not shrink the fields. A date row needs 1 + 100 + 1 + 20 + 10 +
	 * 100 = 232 pixels of width inside the 250-pixel dialog.
	 */
	private void definirTamanhoComponentes(){
		int alturaPadrao = 20;
		int larguraText = 100;
		int larguraButton = 20;
		
		textDataInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textDataInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textHoraInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textHoraInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textDataFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textDataFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textHoraFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textHoraFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
			
		buttonDataInicial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataInicial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataFinal.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataFinal.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
	}
	
	/**
	 * The grid has four rows: labels on rows 0 and 2, fields on rows 1 and 3. Column 0 stays empty
	 * because gridx is incremented before the first add. Dates sit in column 1, calendar buttons
	 * in column 2 and times in column 4 (1 + 3 for the time label, 2 + 2 for the time field), and
	 * column 3 is skipped.
	 */
	private JPanel posicionarComponentes(){
		JPanel panelInicial = new JPanel(new GridBagLayout());
	    GridBagConstraints c1 = new GridBagConstraints();
	    c1.gridx = 0;
	    c1.gridy = 0;
	    c1.insets = new Insets(1,1,0,0);
	    c1.fill = GridBagConstraints.BOTH;
	    c1.anchor = GridBagConstraints.SOUTHWEST;
	    
	    c1.gridx++;
	    panelInicial.add(labelDataInicial, c1);
	    // The 10-pixel left inset separates the time column from the date column. It is reset to 1
	    // before each date-side cell.
	    c1.insets = new Insets(0,10,0,0);
	    c1.gridx+=3;
	    panelInicial.add(labelHoraInicial, c1);
	    
	    c1.insets = new Insets(1,1,0,0);
	    c1.gridy++;
	    c1.gridx = 1;
	    panelInicial.add(textDataInicial, c1);
	    c1.gridx++;
	    panelInicial.add(buttonDataInicial, c1);
	    c1.insets = new Insets(0,10,0,0);
	    c1.gridx+=2;
	    panelInicial.add(textHoraInicial, c1);
	    
	    c1.insets = new Insets(1,1,0,0);
	    c1.gridy++;
	    c1.gridx = 1;
	    panelInicial.add(labelDataFinal, c1);
	    c1.insets = new Insets(0,10,0,0);
	    c1.gridx+=3;
	    panelInicial.add(labelHoraFinal, c1);
	    
	    c1.insets = new Insets(1,1,0,0);
	    c1.gridy++;
	    c1.gridx = 1;
	    panelInicial.add(textDataFinal, c1);
	    c1.gridx++;
	    panelInicial.add(buttonDataFinal, c1);
	    c1.insets = new Insets(0,10,0,0);
	    c1.gridx+=2;	
	    panelInicial.add(textHoraFinal, c1);
	    
	    c1.insets = new Insets(1,1,0,0);
	    c1.gridx = 0;
	    c1.gridy++;
	    
		return panelInicial;
	}
	
	@Override
	public void actionPerformed(ActionEvent e){		
		// Both calendar buttons parent-cast their field's container. That parent is the JPanel
		// built by posicionarComponentes, so the cast holds.
		if(e.getSource()==buttonDataInicial)
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);			
		else if(e.getSource()==buttonDataFinal)
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
		else if(e.getSource()==buttonOK){
			// On failure the dialog stays open and isOk stays false, because preenchimentoValido
			// has already shown a warning and moved focus.
			if(preenchimentoValido()){
				isOk = true;
				setVisible(false);
			}
		}
		else			
			super.actionPerformed(e);
	}
	
	/**
	 * Only the dates are compared here, and the times only had to be non-empty. The value from
	 * Funcoes.diasPorPeriodo must lie in 0..6. A value below 0 warns and focuses the end date, and
	 * a value above 6 warns and focuses the start date.
	 */
	private boolean preenchimentoValido(){
		int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
		if(intervalo < 0){
			Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataFinal);
			return false;
		}
		else if(intervalo > 6){
			Funcoes.mensagem(this, "O período informado excede a quantidade máxima de dias\n" +
									"permitidos para a importação de resultados (7 dias).\"", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataInicial);
			return false;
		}
		return true;
	}
	
	public boolean isOk(){
		return isOk;
	}
	
	/**
	 * All four fields are required, so the pre-filled start date and time alone never enable
	 * Importar.
	 */
	private boolean todosPreenchidos(){
		return !Funcoes.textoVazio(textDataFinal) && !Funcoes.textoVazio(textDataInicial)
			   && !Funcoes.textoVazio(textHoraFinal) && !Funcoes.textoVazio(textHoraInicial);
	}
	
	/**
	 * The dates are converted by TTextField.getData. The times below are returned as raw field
	 * text, for example "00:00".
	 */
	public Date getDataInicial(){
		return textDataInicial.getData();
	}
	
	public Date getDataFinal(){
		return textDataFinal.getData();
	}	
	
	public String getHoraInicial(){
		return textHoraInicial.getText();
	}
	
	public String getHoraFinal(){
		return textHoraFinal.getText();
	}
}
