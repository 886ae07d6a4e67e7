/*
 * Modal, resizable dialog that places a given importer panel in its center and hides itself when
 * that panel's close button fires. The owner decides which constructor runs.
 */
package evtevex.laboratorio.cadastro.labexterno;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ImportadorExames extends JDialog {

	private AbstractImportadorLabExterno importador;
	
	/**
	 * A JFrame owner is checked first; an owner that is neither a JFrame nor a JDialog yields
	 * null.
	 */
	public static ImportadorExames novaInstancia(Object owner, AbstractImportadorLabExterno importador){
		if (owner instanceof JFrame){
			return new ImportadorExames((Frame) owner, importador);
		}else if(owner instanceof JDialog){
			return new ImportadorExames((Dialog) owner, importador);
		}
		return null;
	}
	
	/**
	 * Construtor
	 */
	public ImportadorExames(Frame owner, AbstractImportadorLabExterno importador) {
		super(owner, "Importação de exames");
		this.importador = importador;
		montaTela();
	}
	
	/**
	 * Construtor
	 */
	public ImportadorExames(Dialog owner, AbstractImportadorLabExterno importador) {
		super(owner, "Importação de exames");
		this.importador = importador;
		montaTela();
	}

	private void montaTela(){
		setSize(670, 610);
		setLocationRelativeTo(this.getParent());
		setModal(true);
		setResizable(true);
		// The window's close box is ignored, so the importer's close button is the way out; it
		// only hides the dialog and does not dispose it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		importador.getButtonFechar().addActionListener(actionEvent->{
			this.setVisible(false);
		});
		this.add(importador, BorderLayout.CENTER);
		ScreenUtil.centralizar(this);
	}
}
