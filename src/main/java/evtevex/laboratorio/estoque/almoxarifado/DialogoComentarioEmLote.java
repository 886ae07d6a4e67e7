/*
 * Shows a modal dialog where the user types a batch comment, or reads an existing one without
 * editing it. The factory picks a constructor by the parent's type. Each constructor picks the
 * title and calls montarTela. The dialog is made modal and then visible at the end of
 * construction, so novaInstancia returns only after the user closes it, and the caller then reads
 * the text with getComentario.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogoComentarioEmLote extends AbstractDialogoOKCancelar
{
	private static final String TITULO_ADD_COMENTARIO = "Comentário de Lote";
	private static final String TITULO_VISUALIZAR_COMENTARIO = "Visualizar comentário de Lote";
	
	private JLabel labelComentario = new JLabel("Comentário:");
	private JTextArea textComentario = new JTextArea(new TTextAreaDocument(500));
	
	private String comentario = "";
	
	
	/**
	 * A null comentario means adding a new comment; any other value, even an empty one, opens the
	 * dialog in viewing mode.
	 */
	private DialogoComentarioEmLote(Dialog pai, String comentario)
	{
		super(pai, (comentario != null ? TITULO_VISUALIZAR_COMENTARIO : TITULO_ADD_COMENTARIO));
		
		this.comentario = comentario;
		montarTela(pai);
	}

	private DialogoComentarioEmLote(Frame pai, String comentario)
	{
		super(pai, (comentario != null ? TITULO_VISUALIZAR_COMENTARIO : TITULO_ADD_COMENTARIO));

		this.comentario = comentario;
		montarTela(pai);
	}

	public static DialogoComentarioEmLote novaInstancia(Object pai)
	{
		return novaInstancia(pai, null);
	}

	/**
	 * A parent that is not a Frame is cast to Dialog, so any other type fails with
	 * ClassCastException.
	 */
	public static DialogoComentarioEmLote novaInstancia(Object pai, String comentario)
	{
		return ( (pai instanceof Frame) ? new DialogoComentarioEmLote((Frame) pai, comentario) : new DialogoComentarioEmLote((Dialog) pai, comentario) ); 
	}
	
	
	private void montarTela(Component pai)
	{
		montaPanelComentario();
		
		setResizable(false);
		setModal(true);
		setSize(new Dimension(400, 250));
		setLocationRelativeTo(pai);
		
		// In viewing mode only OK stays visible and the text cannot be changed.
		if(this.comentario != null)
		{
			getBotaoCancelar().setVisible(false);
			textComentario.setEditable(false);
		}
		
		// setModal(true) ran first, so this call blocks until the dialog is closed.
		setVisible(true);
	}

	private void montaPanelComentario()
	{
		JPanel p = getPanelCentral();
		p.setLayout(new BorderLayout());

		p.add(labelComentario, BorderLayout.NORTH);

		textComentario.setText(comentario);
		p.add(new JScrollPane(textComentario), BorderLayout.CENTER);
		
		ScreenUtil.requisitarFoco(textComentario);
	}

	
	/**
	 * Reads the text area, not the field comentario, so it returns what is on screen, including
	 * the user's edits.
	 */
	public String getComentario()
	{
		return textComentario.getText();
	}
	
	
	@Override
	protected boolean acaoOk()
	{
		ok = true;
		return ok;
	}

	@Override
	protected void acaoCancelar()
	{
		dispose();
	}
}
