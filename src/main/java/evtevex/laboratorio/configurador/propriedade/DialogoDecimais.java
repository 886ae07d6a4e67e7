package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Modal dialog that edits a list of decimal values. getOK tells whether it was confirmed.
 */
class DialogoDecimais extends JDialog implements ActionListener {
	private JTextField edit = new JTextField();
	private JButton buttonAdicionar = new JButton("Adicionar");
	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	
	/**
	 * Stays false when the window is closed without pressing OK.
	 */
	private boolean ok = false;

	public DialogoDecimais(Frame pai) {
		super(pai,"Decimais",true);
		iniciar(pai);
	}
	
	public DialogoDecimais(Dialog pai) {
		super(pai,"Decimais",true);
		iniciar(pai);
	}
	
	/**
	 * Método que cria uma instância da classe.
	 * 
	 * @param pai Objeto pai.
	 * @return Uma instância.
	 */
	public static DialogoDecimais novaInstancia(Object pai){
		// Parents that are neither Frame nor Dialog give null, so callers must check the result.
		if(pai instanceof Frame){
			return new DialogoDecimais((Frame)pai);		
		}else if(pai instanceof Dialog){
			return new DialogoDecimais((Dialog)pai);
		}else{
			return null;
		}
	}
	
	private void iniciar(Container pai){
		setLayout(new BorderLayout());
		setSize(new Dimension(200,300));
		setLocationRelativeTo(pai);
		
		edit.setHorizontalAlignment(JTextField.RIGHT);
		
		// definindo layout do painel superior
		JPanel panelTopo = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTopo.add(edit,c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelTopo.add(buttonAdicionar,c);
		
		// definindo layout do painel de botões
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		add(panelTopo, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		
		buttonOK.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonAdicionar.addActionListener(this);
		
		list.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Delete removes only the first selected item, because getSelectedIndex returns
				// the lowest selected index.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && list.getSelectedIndex() > -1){
					model.remove(list.getSelectedIndex());
				}
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonOK){
			// This is set before hiding, so the caller sees true once the modal setVisible call
			// returns.
			ok = true;
			setVisible(false);
		}else if(e.getSource() == buttonCancelar){
			setVisible(false);
		}else if(e.getSource() == buttonAdicionar){
			// Accepts an optional minus, digits, dot-separated digit groups and an optional comma
			// part. A single dot without a comma part is stored as a comma, so "1.5" is added as
			// "1,5"; otherwise dots are group separators and are dropped. Text that does not
			// match is dropped silently.
			if(edit.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")){
				String texto = edit.getText();
				if(texto.contains(",") || texto.indexOf('.') != texto.lastIndexOf('.'))
					model.addElement(texto.replace(".", ""));
				else
					model.addElement(texto.replace('.', ','));
			}
			// The field is cleared and refocused whether or not the value was accepted.
			edit.setText("");
			edit.grabFocus();
		}
	}
	
	/**
	 * Método utilizado para definir os valores.
	 * 
	 * @param valores Uma lista de strings.
	 */
	public void setValores(ArrayList<String> valores){
		// The list is always cleared. A null argument leaves it empty.
		model.clear();
		if(valores != null)
			for (String s: valores)
				model.addElement(s);
	}
	
	/**
	 * Método utilizado para obter os valores.
	 * 
	 * @return Uma lista de strings.
	 */
	public ArrayList<String> getValores(){
		ArrayList<String> retorno = new ArrayList<String>();
		for(int i = 0; i < model.getSize(); i++)
			retorno.add(model.get(i).toString());
		return retorno;
	}
	
	/**
	 * Método utilizado para obter se o botão Ok
	 * foi clicado.
	 * 
	 * @return True se o usuário clicou no botão Ok.
	 */
	public boolean getOK(){
		return ok;
	}
}
