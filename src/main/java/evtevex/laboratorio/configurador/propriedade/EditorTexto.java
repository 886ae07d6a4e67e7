/*
 * Edits multi-line text kept in the texto field, either typed on one line or written in a modal
 * DialogoTexto opened by the "..." button. The stored form uses '\r' for line breaks: getValor
 * turns '\n' into '\r', setValor turns '\r' back into '\n' for the field, and getValorUsuario
 * replaces both with spaces.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class EditorTexto extends Editor {
	private JTextField edit = new JTextField();
	private JButton    but  = new JButton("...");
	private String     texto = "";
	
	public EditorTexto() {
		super();
		add(edit, BorderLayout.CENTER);
		add(but, BorderLayout.EAST);
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter copies the field text into texto before notifying listeners, because
				// getValor reads texto and not the field.
				texto = edit.getText();
				fireChangeListener();
			}
		});
		but.setPreferredSize(new Dimension(20, 20));
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Container        pai = getTopLevelAncestor();
				DialogoTexto dt;
				
				// A top-level ancestor that is not a Frame is treated as a Dialog to own the modal
				// dialog.
				if (pai instanceof Frame)
					dt = new DialogoTexto((Frame) pai, "Texto", true);
				else
					dt = new DialogoTexto((Dialog) pai, "Texto", true);
						
				dt.setTexto(texto.replace('\n', '\r'));				
				// The dialog is at least 300 by 200 and grows to the largest width and height
				// among the edited components, plus 30 pixels of height. For example, one 500x150
				// component gives a 500x230 dialog.
				Dimension dim = new Dimension(300,200);
				for (Componente c: componentes){
					if(c.getTamanho().height>dim.height)
						dim.height = c.getTamanho().height;
					if(c.getTamanho().width>dim.width)
						dim.width = c.getTamanho().width;
				}				
				if(dim.width>0 && dim.height>0){
					dt.setSize(dim.width,dim.height+30);
					if (pai != null)
						dt.setLocationRelativeTo(pai);
				}
				dt.setVisible(true);
				// Only an OK result replaces texto. The field then shows the dialog's text as
				// returned, without converting '\r'.
				if (dt.ok()) {
					texto = dt.getTexto();
					edit.setText(texto);
					fireChangeListener();
				}
			}
		});	
	}
	public Object getValor() {
		return texto.replace('\n', '\r');
	}
	
	public Object getValorUsuario() {
		String tmp = texto.replace('\r', ' ');
		return tmp.replace('\n', ' ');
	}

	public void setValor(Object valor) {
		if (valor instanceof String) {
			texto = (String) valor;
			edit.setText(texto.replace('\r', '\n'));
		}
	}
}
