/*
 * Modal dialog for editing an integration SQL command. The factory picks the constructor that
 * matches the parent window type. Each constructor builds a text pane backed by an
 * SQLStyledDocument and calls montarTela, which makes the dialog visible. Since a modal dialog
 * blocks in setVisible, the caller reads getSqlEditado only after the dialog closes; cancelling
 * clears the text, so the result is then empty.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.sql.SQLStyledDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

class EditarComandoSql extends AbstractDialogoOKCancelar {
	private SQLStyledDocument styledDoc = null; 
	private JTextPane jTextPaneErro = null; 
	private JScrollPane scrollTextArea = null;
	
	/**
	 * Cria a tela para editar comando Sql de integração.
	 */
	public static EditarComandoSql novaInstancia(Object pai, String comentoSqlIntegracao) {
		if (pai instanceof Frame) {
			return new EditarComandoSql((Frame) pai, "Editar SQL de Integração", comentoSqlIntegracao);
		}
		else if (pai instanceof Dialog) {
			return new EditarComandoSql((Dialog) pai, "Editar SQL de Integração", comentoSqlIntegracao);
		}
		else {
			// A parent that is neither a Frame nor a Dialog, null included, yields null, so
			// callers must check the result.
			return null;
		}
	}
	
	public EditarComandoSql(Frame pai, String titulo, String comentoSqlIntegracao) {
		super(pai, titulo);
		styledDoc = new SQLStyledDocument();
		// Reporting that it tracks the viewport width makes the pane wrap long lines instead of
		// scrolling sideways.
		jTextPaneErro = new JTextPane() {
		    @Override
		    public boolean getScrollableTracksViewportWidth() {
		        return true;
		    }
		};
		scrollTextArea = new JScrollPane(jTextPaneErro);
		montarTela(pai, comentoSqlIntegracao);
	}
	
	public EditarComandoSql(Dialog pai, String titulo, String comentoSqlIntegracao) {
		super(pai, titulo);
		styledDoc = new SQLStyledDocument();
		jTextPaneErro = new JTextPane() {
		    @Override
			public boolean getScrollableTracksViewportWidth() {
		        return true;
		    }
		};
		scrollTextArea = new JScrollPane(jTextPaneErro);
		montarTela(pai, comentoSqlIntegracao);
	}
	
	public String getSqlEditado() {
		return jTextPaneErro.getText();
	}
	
	/**
	 * Monta a tela.
	 */
	private void montarTela(Component pai, String comentoSqlIntegracao){
		JPanel p = getPanelCentral();
		p.setLayout(new BorderLayout());
		
		setResizable(false);
		setModal(true);
		setSize(new Dimension(700, 400));
		setLocationRelativeTo(pai);
		
		jTextPaneErro.setEditable(true);
		// The styled document is installed before setText so the initial SQL goes into it.
		jTextPaneErro.setStyledDocument(styledDoc);
		jTextPaneErro.setText(comentoSqlIntegracao);
		scrollTextArea.getVerticalScrollBar().setValue(0);
		p.add(scrollTextArea, BorderLayout.CENTER);
		
		ScreenUtil.requisitarFoco(jTextPaneErro);
		
		setVisible(true);
	}

	@Override
	protected void acaoCancelar() {
		jTextPaneErro.setText("");
		super.acaoCancelar();
	}
}
