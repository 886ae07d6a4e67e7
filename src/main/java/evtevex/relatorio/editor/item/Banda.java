/*
 * A report band in the page editor: it keeps a band type code, group-header links (filha, rodape,
 * campo chave, page break) and a column layout, and it offers an editable property list whose
 * entries depend on the type. Changing the column count or gap rebuilds the column strips through
 * BandaFactory from the current rectangle, then calls moverItem and fireStateChanged. Changing the
 * type asks the page model to recompute rectangles. Renaming the band through setNome rewrites
 * matching filha/rodape references in the group-header bands of the inherited instancias
 * collection. pintar draws a dashed outline, a centred type label and the column strips.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.Constantes;
import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorBandaFilha;
import evtevex.relatorio.editor.propriedade.EditorBandaRodape;
import evtevex.relatorio.editor.propriedade.EditorBoolean;
import evtevex.relatorio.editor.propriedade.EditorCampoBanco;
import evtevex.relatorio.editor.propriedade.EditorCentimetros;
import evtevex.relatorio.editor.propriedade.EditorInteiros;
import evtevex.relatorio.editor.propriedade.EditorTipoBanda;
import evtevex.relatorio.gerador.item.BandaFactory;
import evtevex.util.ArraysUtil;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

public class Banda extends AbstractItemModelo
{
	/**
	 * Type code: pintar labels 0 to 5, and getPropriedades adds extra editors for 1 (drawn as
	 * "Cabeçalho Grupo") and 2 (drawn as "Detalhe").
	 */
	private int tipo;
	private String filha;
	private String rodape;
	private String campoChave;
	private int entreColunas = 0;
	private int colunas = 0;
	/**
	 * Gutter rectangles between columns, drawn by pintar only while colunas is above zero.
	 */
	private ArrayList<Rectangle> posicaoColunas = new ArrayList<Rectangle>();
	private boolean quebrarPagina = false;
	
	public Banda(ModeloPagina modelo)
	{
		super(modelo);
		// Starts 10 wide and 50 high; tipo 2 makes the column properties visible from the start.
		setRetangulo(new Rectangle(10,50));
		gerarNome("Banda");
		this.tipo = 2;
		this.filha = "";
		this.rodape = "";
		this.campoChave = "";
	}
	
	public String getTipoItem()
	{
		return "evtevex.relatorio.gerador.item.Banda";
	}
	
	public Object[] getPropriedades()
	{
		// Flat list of alternating property name and editor class; the base item's pairs are
		// placed before these by the last line.
		Object[] prop = new Object[]
		{
			"tipo", EditorTipoBanda.class,
			"altura centimetros", EditorCentimetros.class
		};
		
		// Only type 1 gets the group links and page break, and only type 2 gets the column
		// settings; every other type shows just type and height.
		if(tipo == 1)
			prop = ArraysUtil.concatenar(prop,new Object[]{"filha", EditorBandaFilha.class, "rodape", EditorBandaRodape.class, "campo chave", EditorCampoBanco.class, "quebrar pagina", EditorBoolean.class});
		if(tipo == 2)
			prop = ArraysUtil.concatenar(prop,new Object[]{"colunas", EditorInteiros.class, "entre colunas", EditorInteiros.class});
			
		return ArraysUtil.concatenar(super.getPropriedades(),prop);
	}
	
	public float getAlturaCentimetros()
	{
		return ScreenUtil.getCentimetros(retangulo.height);
	}
	
	public void setAlturaCentimetros(float altura)
	{
		// Height is kept in pixels; moverItem and fireStateChanged run after it so listeners see
		// the resized band.
		retangulo.height = ScreenUtil.getPixelsDeCentimetros(altura);
		moverItem();
		fireStateChanged();
	}
		
	public void setNomeBanda(String nome)
	{
		// Goes straight to the superclass, so unlike setNome no filha/rodape references in other
		// bands are rewritten.
		super.setNome(nome);
	}

	public void setNome(String novoNome)
	{
		// The old name is kept before super.setNome, and references follow only an accepted
		// rename.
		String antigo = nome;
		super.setNome(novoNome);
		if(nome != null && !nome.equals(antigo))
			atualizarReferencias(antigo, nome);
	}
	
	public int getTipo()
	{
		return tipo;
	}
	
	public void setTipo(int tipo)
	{
		this.tipo = tipo;
		// Guarded because modelo may be null; a type change can move bands, so the page model
		// recomputes every rectangle.
		if(modelo != null)
			modelo.atualizarRetangulos();
	}
	
	public String getFilha()
	{
		return filha;
	}
	
	public void setFilha(String filha)
	{
		if(verificarBandaFilha(filha))
		{
			this.filha = filha;
		}
	}
	
	public String getRodape()
	{
		return rodape;
	}
	
	public void setRodape(String rodape)
	{
		this.rodape = rodape;
	}
	
	public String getCampoChave()
	{
		return campoChave;
	}
	
	public void setCampoChave(String campo)
	{
		this.campoChave = campo;
	}
	
	public void pintar(Graphics g)
	{
		Rectangle r = getRetangulo();
		
		Graphics2D g2 = (Graphics2D) g;
		// The solid white outline lies under the dashed one, so the gaps in the dash pattern show
		// white.
		g2.setColor(Color.white);
		g2.drawRect(r.x, r.y, r.width, r.height);
		g2.setColor(Constantes.COR_BORDA_BANDA);
		Stroke tmp = g2.getStroke();
		g2.setStroke(Constantes.TRACEJADO);
		g2.drawRect(r.x,r.y,r.width,r.height);
		g2.setStroke(tmp);
		
		String str = "";
		switch(tipo)
		{
			case 0:
				str = "Cabeçalho Página";
				break;
			case 1:
				str = "Cabeçalho Grupo";
				break;
			case 2:
				str = "Detalhe";
				break;
			case 3:
				str = "Rodapé Grupo";
				break;
			case 4:
				str = "Sumário";
				break;
			case 5:
				str = "Rodapé Página";
				break;
		}
		
		g.setColor(Constantes.COR_TEXTO_BANDA);
		g.setFont(new Font("Arial", Font.BOLD, 20));
		FontMetrics met = g.getFontMetrics();
		int h = met.getHeight();
		int w = met.stringWidth(str);
		// Centres the label both ways: for a 200 px wide band and an 80 px text, x is r.x+60; the
		// baseline is the vertical middle plus half the font height, less the descent.
		g.drawString(str, r.x+(r.width-w)/2, r.y+(r.height+h)/2-met.getDescent());
		if(colunas>0)
		{
			for(Rectangle c: posicaoColunas)
			{
				g2.setStroke(Constantes.TRACEJADO);
				g2.setColor(Constantes.COR_BORDA_BANDA);
				g.drawRect(c.x,c.y,c.width,c.height);
				g2.setColor(Constantes.COR_TEXTO_BANDA);
				// Filled one pixel inside the dashed outline so that the border stays visible
				// around the solid strip.
				g.fillRect(c.x+1,c.y+1,c.width-1,c.height-1);
			}
		}
	}
	
	// Renomeia as referencias de filha/rodape nas bandas de cabecalho de grupo
	private void atualizarReferencias(String antigo, String novo)
	{
		// Only bands whose type is 1 are touched; the name match ignores case, and null links are
		// skipped.
		Iterator itr = instancias.iterator();
		Object o;

		while(itr.hasNext())
		{
			o = itr.next();
			if(o instanceof Banda)
			{
				if(((Banda)o).getTipo() == 1)
				{
					Banda banda = (Banda) o;
					if(banda.getFilha() != null && banda.getFilha().equalsIgnoreCase(antigo))
					{
						banda.setFilha(novo);
					}
					if(banda.getRodape() != null && banda.getRodape().equalsIgnoreCase(antigo))
					{
						banda.setRodape(novo);
					}
				}
			}
		}
	}
	
	private boolean verificarBandaFilha(String filha)
	{
		return true;
	}
	

	public int getEntreColunas()
	{
		return entreColunas;
	}

	public void setEntreColunas(int entreColunas)
	{
		this.entreColunas = entreColunas;
		// The field is set first, so BandaFactory sees the new gap together with the current
		// column count and rectangle.
		posicaoColunas = BandaFactory.calcularPosicaoColunas(colunas,entreColunas, getRetangulo());
		moverItem();
		fireStateChanged();
	}

	public int getColunas()
	{
		return colunas;
	}

	public void setColunas(int colunas)
	{
		this.colunas = colunas;
		// Same rebuild as setEntreColunas, here with the new column count and the current gap.
		posicaoColunas = BandaFactory.calcularPosicaoColunas(colunas,entreColunas, getRetangulo());
		moverItem();
		fireStateChanged();
	}
	
	public void setQuebrarPagina(boolean quebrar){
		quebrarPagina = quebrar;
	}
	
	public boolean getQuebrarPagina(){
		return quebrarPagina;
	}
	
	public ArrayList<Rectangle> getPosicaoColunas()
	{
		// Returns the list held in the field; setColunas and setEntreColunas put BandaFactory's
		// result into that field, so a list fetched earlier is not the one used afterwards.
		return posicaoColunas;
	}
	
	private void calcularPosicaoColunas()
	{
		if(colunas > 0)
		{
			Rectangle r = getRetangulo();
			// Example: width 300, 3 columns, gap 10 gives cadaColuna 100 and strips at r.x+95 and
			// r.x+195, each 10 wide and as tall as the band; columns-1 strips in all.
			int cadaColuna = r.width / colunas;
			for(int i = 1; i < colunas; i++)
			{
				int xColuna =  r.x + (cadaColuna * i) - entreColunas/2;
				posicaoColunas.add(new Rectangle(xColuna , r.y, entreColunas, r.height));
			}
		}
		else
		{
			if(posicaoColunas.size()>0)
			{
				posicaoColunas.clear();
			}
		}
	}
}
