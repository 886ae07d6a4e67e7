/*
 * Shows a modal dialog that asks for a CEP in a masked TTextField. The constructor builds the
 * layout and calls setVisible(true), which blocks until OK, Cancel or Enter hides the dialog. The
 * caller then reads getResponse(), which stays null unless OK was pressed with a non-empty field.
 */
package evtevex.util;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitaCep extends JDialog{
	private JLabel labelCEP = new JLabel("Informe o CEP para pesquisa");
	private TTextField textCEP = new TTextField(9, TTextField.CEP);
	private JButton buttonOk = new JButton("OK");
	private JButton buttonCancel = new JButton("Cancelar");
	private JPanel topPanel;
	private JPanel bottomPanel;
	private Component parent;
	private String response;
	
	public SolicitaCep(Component parent){
		// The owner is a new JFrame, not parent. Parent is used only for placement and for the
		// error message.
		super(new JFrame(), "CEP", true);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		this.parent = parent;
		init();
	}
	
	public String getResponse(){
		return response;
	}
	
	private void init(){
		
		setResizable(false);
		defineFrame();
		setLocationRelativeTo(parent);
		setLocationByPlatform(false);
		
		
		// Setting the preferred size to the same 260×125 makes pack() keep that size rather than
		// shrink to the components.
		setSize(260,125);
		setPreferredSize(getSize());
		pack();
		setVisible(true);
		
	}

	/**
	 * Define o form principal
	 */
	private void defineFrame() {
		setLayout(new BorderLayout());
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(ScreenUtil.criarBordaVazia());
		add(p, BorderLayout.CENTER);
		
		// defineTopPanel creates topPanel, which is added and filled below. Calling it any later
		// would leave topPanel null at those steps.
		defineTopPanel();
		defineButtonCancel();
		defineButtonOk();
		
		p.add(topPanel, BorderLayout.CENTER);
		p.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonOk, buttonCancel}), BorderLayout.SOUTH);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(labelCEP, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1f;
		topPanel.add(textCEP, c);
		
	}

	private void defineButtonOk() {
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(Funcoes.textoVazio(textCEP)){
					Funcoes.mensagem(parent, "CEP não informado", Funcoes.MENSAGEM_ERRO);
				}else{
					response = new String(textCEP.getText());
				}
				// Runs in both branches, so an empty field closes the dialog after the error with
				// response still null.
				setVisible(false);
			}
		});
	}

	private void defineButtonCancel() {
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}

	private void defineTopPanel() {
		GridBagLayout layout = new GridBagLayout();
		topPanel = new JPanel(layout);
		defineFieldCep();
	}

	private void defineFieldCep() {
		textCEP.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// Enter goes through the OK button, so the same empty check and close apply.
					buttonOk.doClick();
				}
			}
		});
	}
	 
}
