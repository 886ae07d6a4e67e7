/*
 * Swing border that reserves the given top, left, bottom and right insets like an empty border and
 * outlines the component with a one-pixel rectangle in a chosen color; the setters change those
 * inherited insets afterwards.
 */
package evtevex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

/**
 * Classe para alterar a borda de um componente
 *
 */
public class BordaSimples extends EmptyBorder 
{
    private Color corBorda;
    
    public BordaSimples(Color cor, int superior, int esquerda, int inferior, int direita) 
    {
		super(superior, esquerda, inferior, direita);
		corBorda = cor;
    }
    
	@Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
	{
		// A null color paints nothing, leaving only the blank margins.
		if (corBorda != null) 
		{
			g.setColor(corBorda);
			// drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
			// inside the component's bounds.
			g.drawRect(x, y, width - 1, height - 1); // (x, y, largura,altura)
        }
    }
	
	/**
	 * Writes the inset field inherited from EmptyBorder directly.
	 */
	public void setMargemEsquerda(int esquerda)
	{
		left = esquerda;
	}
	
	public void setMargemSuperior(int superior)
	{
		top = superior;
	}
	
	public void setMargemInferior(int inferior)
	{
		bottom = inferior;
	}
	
	public void setMargemDireita(int direita)
	{
		right = direita;
	}
}
