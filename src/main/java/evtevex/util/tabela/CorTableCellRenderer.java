/*
 * Renders JTable cells with background colors, tooltips and horizontal alignment looked up in maps
 * keyed by row, column or cell position objects. Callers fill the maps through the setters, and
 * Swing then calls getTableCellRendererComponent for each cell. That method resolves color and
 * tooltip by checking the cell entry first, then the row entry, then the column entry. limpar
 * empties colors and tooltips but keeps alignments, and clone copies the maps so a copy can be
 * changed on its own.
 */
package evtevex.util.tabela;

import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class CorTableCellRenderer extends DefaultTableCellRenderer implements Cloneable {
	
	/**
	 * Shared by every instance and used whenever the cell does not have focus.
	 */
	private static Border bordaSemFoco = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	/**
	 * Linha, Coluna and Celula keys share this map. A Linha and a Coluna with the same index hash
	 * alike but never compare equal, so neither overwrites the other.
	 */
	private HashMap<Posicao, Color> cores = new HashMap<Posicao, Color>();	
	private HashMap<Posicao, String> hints = new HashMap<Posicao, String>();	
	private HashMap<Coluna, Integer> alinhamentos = new HashMap<Coluna, Integer>();
	
	/**
	 * The vararg index is the column index, and negative entries skip that column. For example
	 * novaInstancia(-1, SwingConstants.RIGHT) right-aligns only column 1.
	 */
	public static CorTableCellRenderer novaInstancia(int... alinhamentos){
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		for(int i = 0 ; i < alinhamentos.length ; i++){
			if(alinhamentos[i] > -1){
				renderer.setAlinhamentoColuna(i, alinhamentos[i]);
			}
		}
		return renderer;
	}
	
	/**
	 * Alignments are kept, so the column layout survives while the per-data colors and tooltips
	 * reset.
	 */
	public void limpar(){
		this.cores.clear();
		this.hints.clear();		
	}
	
	public void limparAlinhamentos(){
		this.alinhamentos.clear();
	}

	public void setCorLinha(Color cor, int linha){
		this.cores.put(new Linha(linha), cor);
	}	
	
	public void setCorLinhas(Color cor, int[] linhas){
		if(linhas != null){
			for(int linha : linhas){
				setCorLinha(cor, linha);
			}
		}
	}
	
	public void setCorLinhas(Color cor, List<Integer> linhas){
		if(linhas != null){
			for(Integer lin : linhas){
				setCorLinha(cor, lin);
			}
		}
	}
	
	public void setCorColuna(Color cor, int coluna){
		this.cores.put(new Coluna(coluna), cor);
	}
	
	public void setCorColunas(Color cor, int[] colunas){
		if(colunas != null) {
			for(int coluna : colunas){
				setCorColuna(cor, coluna);
			}
		}
	}
	
	public void setCorColunas(Color cor, List<Integer> colunas){
		if(colunas != null) {
			for(Integer col : colunas){
				setCorColuna(cor, col);
			}
		}
	}
	
	public void setCorCelula(Color cor, int linha, int coluna){
		this.cores.put(new Celula(linha, coluna), cor);
	}	
	
	/**
	 * Arrays are paired by position. A null array or arrays of different lengths do nothing. For
	 * example linhas {0,2} with colunas {1,1} colors cells (0,1) and (2,1).
	 */
	public void setCorCelulas(Color cor, int[] linhas, int[] colunas) {
		if (linhas != null && colunas != null && linhas.length == colunas.length) {
			for (int i = 0; i < linhas.length; i++) {
				setCorCelula(cor, linhas[i], colunas[i]);
			}
		}
	}
	
	public void setCorCelulas(Color cor, List<Integer> linhas, List<Integer> colunas) {
		if (linhas != null && colunas != null && linhas.size() == colunas.size()) {
			for (int i = 0; i < linhas.size(); i++) {
				setCorCelula(cor, linhas.get(i), colunas.get(i));
			}
		}
	}
	
	/**
	 * Any value other than LEFT, CENTER or RIGHT is ignored and leaves the previous alignment in
	 * place.
	 */
	public void setAlinhamentoColuna(int coluna, int alin){
		if(alin == SwingConstants.LEFT || alin == SwingConstants.CENTER || alin == SwingConstants.RIGHT){
			this.alinhamentos.put(new Coluna(coluna), alin);
		}
	}
	
	public void setHintCelula(int linha, int coluna, String hint){
		this.hints.put(new Celula(linha, coluna), hint);
	}	
	
	public void setHintLinha(int linha, String hint){
		this.hints.put(new Linha(linha), hint);
	}
	
	public void setHintColuna(int coluna, String hint){
		this.hints.put(new Coluna(coluna), hint);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		if(table != null) {
			setText((value == null) ? "" : value.toString());
			Integer alin = this.alinhamentos.get(new Coluna(column));
			setHorizontalAlignment((alin != null) ? alin : SwingConstants.LEFT);
			setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : bordaSemFoco);
			Color cor = null;
			// Foreground ends up as the table's selection foreground when the cell is selected,
			// otherwise the table foreground.
			cor = isSelected ? table.getSelectionForeground() : ((cor == null) ? table.getForeground() : cor);
			this.setForeground(cor);
			// Precedence is cell, then row, then column. If row 2 is red and column 1 is blue,
			// cell (2,1) renders red.
			cor = this.cores.get(new Celula(row, column));
			cor = (cor == null) ? this.cores.get(new Linha(row)) : cor;
			cor = (cor == null) ? this.cores.get(new Coluna(column)) : cor;
			// With no stored color the table's own selection or plain background is used. A stored
			// color is darkened by 30 through ScreenUtil when the cell is selected.
			cor = (cor == null) ? (isSelected ? table.getSelectionBackground() : table.getBackground()) : (isSelected ? ScreenUtil.escurecerCor(cor, 30) : cor);
			this.setBackground(cor);
			// Same precedence as the colors. When nothing is set the tooltip becomes null, which
			// clears text left by an earlier cell on this shared component.
			String hint = this.hints.get(new Celula(row, column));
			hint = (hint == null) ? this.hints.get(new Linha(row)) : hint;
			hint = (hint == null) ? this.hints.get(new Coluna(column)) : hint;
			setToolTipText(hint);
		}
		// One component instance serves every cell, which is why each property is set again on
		// every call.
		return this;
	}
	
	/**
	 * The three maps are copied shallowly, so setters on the copy leave the original untouched
	 * while Color and String values stay shared. Any exception is turned into an InternalError.
	 */
	public Object clone(){
		try {
			CorTableCellRenderer renderer = (CorTableCellRenderer)super.clone();
			renderer.cores = (HashMap<Posicao, Color>)this.cores.clone();
			renderer.hints = (HashMap<Posicao, String>)this.hints.clone();
			renderer.alinhamentos = (HashMap<Coluna, Integer>)this.alinhamentos.clone();
			return renderer;
		} catch (Exception e){
			throw new InternalError();
		}
	}

	private interface Posicao {}
	
	/**
	 * Row key: equal only to another Linha with the same index.
	 */
	private class Linha implements Posicao {
		private int linha;
		public Linha(int lin){
			this.linha = lin;
		}
		@Override
		public int hashCode(){
			return linha;
		}
		@Override
		public boolean equals(Object o){
			return (o instanceof Linha && this.linha == ((Linha)o).linha);
		}
	}
	
	private class Coluna implements Posicao {
		private int coluna;
		public Coluna(int col){
			this.coluna = col;
		}
		@Override
		public int hashCode(){
			return coluna;
		}

		@Override
		public boolean equals(Object o){
			return (o instanceof Coluna && this.coluna == ((Coluna)o).coluna);
		}
	}

	/**
	 * Cell key: the hash is the product of the indices, so (2,3) and (3,2) share a hash, as do all
	 * cells in row 0 or column 0. equals still separates them by both indices.
	 */
	private class Celula implements Posicao {
		private int linha;
		private int coluna;
		public Celula(int lin, int col){
			this.linha = lin;
			this.coluna = col;
		}
		@Override
		public int hashCode(){
			return linha*coluna;
		}
		@Override
		public boolean equals(Object o){
			if(o instanceof Celula){
				Celula cel = (Celula)o;
				return (this.linha == cel.linha && this.coluna == cel.coluna);
			} else {
				return false;
			}
		}
	}
	
}
