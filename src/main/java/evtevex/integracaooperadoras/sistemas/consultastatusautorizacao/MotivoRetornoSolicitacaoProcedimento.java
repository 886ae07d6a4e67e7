/*
 * Dialog that shows a returned text for a procedure request in a read-only, scrollable area. Both
 * constructors pass a fixed title to AbstractDialogoOKCancelar, position the dialog relative to
 * the parent and build the screen. Callers then fill in the text with setMotivo.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MotivoRetornoSolicitacaoProcedimento extends AbstractDialogoOKCancelar
{
	JTextArea motivo = new JTextArea(new TTextAreaDocument(1000));
	
    public MotivoRetornoSolicitacaoProcedimento(Frame pai, String titulo)
    {
        super(pai, "Retorno solicitação de procedimentos");
        
        setLocationRelativeTo(pai);
        montaTela();
    }
    
    public MotivoRetornoSolicitacaoProcedimento(Dialog pai, String titulo)
    {
        super(pai, "Retorno solicitação de procedimentos");
        
        setLocationRelativeTo(pai);
        montaTela();
    }
	
	/**
	 * Sizes the dialog to 400 by 250, makes the text area non-editable, hides buttonCancelar
	 * inherited from the base dialog, and places the area inside a scroll pane at the centre of
	 * the inherited central panel.
	 */
	private void montaTela()
	{
		this.setSize(new Dimension(400, 250));
		motivo.setSize(new Dimension(300, 250));
		
		motivo.setEditable(false);
		
		buttonCancelar.setVisible(false);
		
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(new JScrollPane(motivo), BorderLayout.CENTER);
		
		ScreenUtil.requisitarFoco(motivo);
	}
	
	/**
	 * Replaces the whole text at once; the area is not editable, so in the code shown this is the
	 * only way its content changes.
	 */
	public void setMotivo(String motivoRetorno)
	{
		this.motivo.setText(motivoRetorno);
	}
}
