/*
 * Edits a Font. The button opens a DialogoFonte with the current font; on confirmation the chosen
 * font is stored and listeners are notified. setValor accepts only Font values and shows the font
 * name in the label.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.DialogoFonte;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorFont extends Editor
{
    private JLabel rotulo = new JLabel();
    private JButton bot = new JButton("...");
    /**
     * Null until setValor or the dialog supplies a font.
     */
    private Font fonte;
    
    public EditorFont()
    {
    	add(rotulo, BorderLayout.CENTER);
    	add(bot, BorderLayout.EAST);

    	bot.setPreferredSize(new Dimension(20, 20));
    	bot.addActionListener(new ActionListener()
    	{

			public void actionPerformed(ActionEvent e)
			{
				getTopLevelAncestor();
				DialogoFonte df = DialogoFonte.novaInstancia(getTopLevelAncestor(), "Configuração de fonte");
                if(df != null)
                {
	                df.setFonte(fonte);
	                df.setVisible(true);
	                if(df.ok())
	                {
	                	fonte = df.getFonte();
	                	fireChangeListener();
	                }
                }
			}
		});
    }
    
    public Object getValor()
	{
        return fonte;
	}
	
	@Override
	public Object getValorUsuario()
	{
		// Null when no font has been set yet.
		return (fonte == null ? null : fonte.getFontName());
	}

	public void setValor(Object valor)
	{
		if(valor instanceof Font)
        {
			fonte = (Font)valor;
            rotulo.setText(((Font)valor).getFontName());
        }
	}
}
