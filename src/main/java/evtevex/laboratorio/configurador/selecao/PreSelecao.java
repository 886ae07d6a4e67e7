package evtevex.laboratorio.configurador.selecao;

import evtevex.laboratorio.configurador.componente.Componente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Selection overlay drawn over the edit area; its bounds always cover every selected component
 * plus a 2-pixel margin. Only the first component gets handles in the chosen colour.
 */
public class PreSelecao extends JComponent{
	private Color cor = Color.red;
	private ArrayList itens = new ArrayList();
	private boolean preSelecionando;
	private Componente primeiro;

	public PreSelecao() {
		setBounds(0,0,0,0);
	}

	/**
	 * Seta a cor a ser usada para identificar o primeiro componente selecionado
	 * @param cor Color - Cor
	 */
	public void setCor(Color cor){
		this.cor = cor;
	}

	/**
	 * Retorna a cor usada para identificar o primeiro componente selecionado
	 * @return Color - < cor > utilizada
	 */
	public Color getCor(){
		return cor;
	}

	/**
	 * Retorna o primeiro componente selecionado
	 * @return Componente - < primeiro > componente da lista
	 */
	public Componente getPrimeiro(){
		return primeiro;
	}

	/**
	 * Seta um dos componentes da lista como o primeiro
	 * @param comp Componente - Novo componente primeiro
	 */
	public void setPrimeiro(Componente comp){
		// Null is ignored, so the current first component is kept.
		if(comp != null){
			primeiro = comp;
		}
	}

	/**
	 * Adiciona um componente a lista de componentes selecionados e redimensiona
	 * o componete de seleçao de modo que envolva todos os componentes selecionados
	 * @param item Componente a ser incluido na seleçao
	 */
	public void selecionar(Componente item){
		if((item != null) && (!itens.contains(item))){
			Rectangle rec = item.getDimensoes();
			// Grows the area by 2 pixels on each side, e.g. 10,10,50x20 becomes 8,8,54x24.
			rec.setBounds(rec.x -2, rec.y -2, rec.width +4, rec.height +4);
			// The first item added becomes the first component, and its area alone sets the
			// bounds.
			if(itens.isEmpty()){
				primeiro = item;
				setBounds(rec);
			}
			else{
				Rectangle tmp = getBounds();
				// Rectangle.add merges the two areas, so the bounds only grow until
				// removerSelecao.
				tmp.add(rec);
				setBounds(tmp);
			}

			itens.add(item);
		}
	}

	/**
	 * Desfaz a seleçao de componentes
	 */
	public void removerSelecao(){
		// Zero bounds keep the overlay from covering anything while nothing is selected.
		setBounds(0,0,0,0);
		itens.clear();
		primeiro = null;
	}

	/**
	 * Verifica se a lista de componentes selecionados esta vazia
	 * @return boolean - < true > Lista vazia, nenhum componente selecionado
	 */
	public boolean vazio(){
		return itens.isEmpty();
	}

	/**
	 * Verifica se um determinado compoente esta contido na lista de selecionados
	 * @param item Componente
	 * @return boolean - < true > componente esta selecionado.
	 */
	public boolean contem(Componente item){
		return itens.contains(item);
	}

	/**
	 * Pinta a seleçao sobre a tela de edição
	 * @param g Graphics - Contexto grafico do componente
	 */
	protected void paintComponent(Graphics g){
		Rectangle rec = getBounds();
		for(Iterator itr = itens.iterator(); itr.hasNext();){
			Componente comp = (Componente)itr.next();
			Rectangle tmp = comp.getDimensoes();
			// Component dimensions are in the parent's coordinates; subtracting the overlay origin
			// moves them into this component's own space.
			tmp.setBounds(tmp.x - rec.x -2, tmp.y - rec.y -2, tmp.width +4, tmp.height +4);
			g.setColor((comp == primeiro ? cor : Color.gray));
			// Four 5x5 handles, one inside each corner of the expanded area.
			g.fillRect(tmp.x, tmp.y, 5, 5);
			g.fillRect(tmp.x, tmp.y+tmp.height-5, 5, 5);
			g.fillRect(tmp.x+tmp.width-5, tmp.y, 5, 5);
			g.fillRect(tmp.x+tmp.width-5, tmp.y+tmp.height-5, 5, 5);
		}
	}

}
