/*
 * Base dialog for importing an insurance file. Both constructors build the same 300x400 window
 * with OK and Cancelar buttons aligned right at the bottom, and subclasses supply importarArquivo
 * and set codigoConvenio.
 */
package evtevex.laboratorio.util.importador.medico;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public abstract class AbstractImportadorConvenioMedico extends JDialog implements ActionListener{

	protected int codigoConvenio;
	/**
	 * Field initializers run before the constructor body, so both buttons exist by the time
	 * montaTela adds them; this dialog is passed as their listener.
	 */
	JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);

	public AbstractImportadorConvenioMedico(Frame pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	public AbstractImportadorConvenioMedico(Dialog pai, String titulo){
		super(pai, titulo);
		montaTela();
	}

	public abstract boolean importarArquivo(String nomeArquivo);

	public void actionPerformed(ActionEvent e) {

	}

	private void montaTela(){
		setLayout(new BorderLayout());
		setSize(new Dimension(300, 400));
		//adicionaComponentes
		add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,new Component[]{buttonOK, buttonCancelar}),BorderLayout.SOUTH);
	}
}
