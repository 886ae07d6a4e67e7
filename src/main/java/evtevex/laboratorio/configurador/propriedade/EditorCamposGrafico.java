/*
 * Edits a list of field names shown as comma-separated text. The button opens a
 * DialogoRelacionamento that offers the page components chosen by getPossiveis and is seeded with
 * the current list. Whatever list the dialog returns replaces the value before listeners are
 * notified. setValor keeps the label in step with the list through getValorUsuario.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorCamposGrafico extends Editor
{
	private JLabel label = new JLabel();
	private JButton button = new JButton("...");
	
	/**
	 * Holds the list object handed to setValor or returned by the dialog itself, since assignment
	 * keeps the reference.
	 */
	private List<String> campos = new ArrayList<String>();
	
	public EditorCamposGrafico()
	{
		add(label, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogoRelacionamento dr = DialogoRelacionamento.novaInstancia(getTopLevelAncestor(), "Campos");
				
				if(dr != null)
				{
					dr.setPossiveis(getPossiveis());
					dr.setComponentesRelacionados(campos);
					dr.setVisible(true);
					
					setValor(dr.getComponentesRelacionados());
					fireChangeListener();
				}
			}
		});
	}
	
	@Override
	public void setValor(Object valor)
	{
		if(valor instanceof List)
		{
			// Non-list values are ignored and the previous list stays.
			campos = (List<String>)valor;
			label.setText((String)getValorUsuario());
		}		
	}

	@Override
	public Object getValor()
	{
		return campos;
	}

	@Override
	public Object getValorUsuario()
	{
		if(campos.isEmpty())
		{
			// An empty list shows as "Vazio" instead of a blank label.
			return "Vazio";
		}
		else
		{
			// Joins names with ", ", so ["A", "B", "C"] gives "A, B, C".
			StringBuilder bui = new StringBuilder(campos.get(0));
			for(int i = 1; i < campos.size(); i++)
			{
				bui.append(", ").append(campos.get(i));
			}
			return bui.toString();
		}
	}
	
	/**
	 * Keeps a page component only if, against every component being edited, it is a different
	 * object and is an Expressao or a Campo of tipo 1 or 3. The inner loop stops at the first
	 * failing check.
	 */
	private List<String> getPossiveis()
	{
		List<String> tmp = new ArrayList<String>();
		if(pagina != null)
		{
			boolean ok;
			for(Componente comp : pagina.getComponentes())
			{
				ok = true;
				for(int i = 0; i < componentes.length && ok; i++)
				{
					ok = ((comp != componentes[i]) && (comp instanceof Expressao || (comp instanceof Campo && (((Campo)comp).getTipo() == 1 || ((Campo)comp).getTipo() == 3))));
				}
				if(ok)
				{
					tmp.add(comp.getNome());
				}
			}
		}
		return tmp;
	}
}
