/*
 * Combo editor offering "Sim" and "Não", filled when a page is set. Its listener notifies change
 * only for selections that validarValor accepts. setValor marks its own selection with the
 * "cancelado" action command so the listener ignores it.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.pagina.Pagina;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class EditorConferenciaAutomatica extends Editor
{
	
	public static final String CONFERENCIA_AUTOMATICA_RESULTADO = "conferenciaResultadoAutomatico";
	
    private ComponenteEditor componente = null;

	private JComboBox combo = new JComboBox();
	
	public EditorConferenciaAutomatica()
	{
		add(combo, BorderLayout.CENTER);
		
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(e.getActionCommand() == "ok" && validarValor(combo.getSelectedItem()))
				{
					fireChangeListener();
				}
			}
		});
	}
	
	public static String getDescricao()
	{
		return "conferência automática";
	}
	
	@Override
	public void setPagina(Pagina pagina)
	{
		super.setPagina(pagina);
		combo.addItem("Sim");
		combo.addItem("Não");
	}
	
	public void setComponente(ComponenteEditor componente)
	{
	    this.componente = componente;
	}

	@Override
	public void setValor(Object valor)
	{
		combo.setActionCommand("cancelado");
		// A value is selected only if the combo is editable or the value is already one of its
		// items; otherwise the selection is cleared.
		combo.setSelectedItem((combo.isEditable() || (((DefaultComboBoxModel)combo.getModel()).getIndexOf(valor) > -1) ? valor : null));
		combo.setActionCommand("ok");
	}

	@Override
	public Object getValor()
	{
		return combo.getSelectedItem();
	}

	@Override
	public Object getValorUsuario()
	{
		Object tmp = combo.getSelectedItem(); 
		// No selection yields the empty string.
		return (tmp == null ? "" : tmp.toString());
	}
}
