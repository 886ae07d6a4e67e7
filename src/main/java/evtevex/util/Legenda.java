/*
 * Builds a colour legend as a single JPanel that callers fetch with getPanel, where each addItem
 * appends one entry drawn with the font size given at construction.
 */
package evtevex.util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class Legenda {

	public enum Orientacoes {
		HORIZONTAL, VERTICAL
	}

	private JPanel panel;
	private int tamanhoFonte;

	public Legenda(int tamanhoFonte, Orientacoes orientacao) {
		this.tamanhoFonte = tamanhoFonte;
		// o painel precisa existir antes de criar o BoxLayout, que o recebe como alvo
		panel = new JPanel();
		panel.setLayout(getLayoutManager(orientacao));
	}
	
	public Legenda(int tamanhoFonte){
		this(tamanhoFonte, Orientacoes.HORIZONTAL);
	}
	
	public Legenda(){
		this(10);
	}

	public void addItem(Color cor, String legenda) {
		panel.add(new ItemLegenda(tamanhoFonte, cor, legenda));
	}

    public JPanel getPanel() {
		return panel;
	}
    
    /**
     * Chooses the layout once, at construction: HORIZONTAL gives a left-aligned flow with 6 px
     * horizontal and 2 px vertical gaps, while VERTICAL stacks entries top to bottom.
     */
    private LayoutManager getLayoutManager(Orientacoes orientacao){
    	LayoutManager layoutManager = null;
    	switch (orientacao) {
		case HORIZONTAL:
			layoutManager = new FlowLayout(FlowLayout.LEFT, 6, 2);
			break;
		case VERTICAL:
			layoutManager = new BoxLayout(panel, BoxLayout.Y_AXIS);
			break;

		default:
			break;
		}
    	return layoutManager;
    }

}
