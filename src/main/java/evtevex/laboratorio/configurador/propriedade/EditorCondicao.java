/*
 * Edits a condition expression string. The button opens a DialogoExpressao seeded with the current
 * text, the components being edited and the page. When the window is a DialogoConfigurador, the
 * dialog also receives that window's exam fields minus the edited components' own names. Whenever
 * the dialog was created, its expression is stored through setValor and listeners are notified.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.configurador.expressao.DialogoExpressao;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorCondicao extends Editor
{
	private JLabel lab = new JLabel();
    private JButton but = new JButton("...");
    private String exp = "";
    
	public EditorCondicao()
	{
        add(lab, BorderLayout.CENTER);
        add(but, BorderLayout.EAST);

        but.setPreferredSize(new Dimension(20, 20));
        but.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Container pai = getTopLevelAncestor();
                DialogoExpressao de = DialogoExpressao.novaInstancia(pai, "Editor de condição", 1);
                if(de != null)
                {
                	if(pai instanceof DialogoConfigurador)
                	{
                		de.setCamposExame(removeAutoReferencia(((DialogoConfigurador)pai).getCampos()));
                	}
                	de.setExpressao(exp);
                    de.setComponentes(componentes);
                    de.setPagina(pagina);
                    de.setVisible(true);
                    setValor(de.getExpressao());
                    fireChangeListener();
                }
            }
        });
	}
	
	/**
	 * Filters by name, keeping order. With comp {"A", "B", "C"} and an edited component named "B",
	 * the result is {"A", "C"}, and duplicates in comp stay.
	 */
	private String[] removeAutoReferencia(String[] comp)
	{
		ArrayList<String> res = new ArrayList<String>();
		boolean ok;
		for(int i = 0; i < comp.length; i++)
		{
			ok = true;
			for(int j = 0; j < componentes.length && ok; j++)
			{
				if(comp[i].equals(componentes[j].getNome()))
				{
					ok = false;
				}				
			}
			if(ok)
			{
				res.add(comp[i]);
			}
		}
		return res.toArray(new String[0]);
	}

	public Object getValor()
	{
		return exp;
	}
	
	@Override
	public Object getValorUsuario()
	{
		return exp;
	}

	public void setValor(Object valor)
	{
		// Non-string values are ignored, so a null leaves the previous text and label unchanged.
		if(valor instanceof String)
		{
			exp = (String)valor;
			lab.setText(exp);
		}		
	}
}
