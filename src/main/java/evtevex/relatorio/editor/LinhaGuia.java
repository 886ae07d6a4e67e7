package evtevex.relatorio.editor;

/**
 * Referência a uma linha guia num relatório. Ela pode conter uma posição
 * e orientação - vertical ou horizontal. Quando posicionada, ela informa o
 * seu(s) repaint(s).
 *
 */
public class LinhaGuia
{
	/**
	 * A página que contém a linha.
	 */
	private Pagina pagina;
	
	/**
	 * Se a linha é horizontal (4) ou vertical (5).
	 */
	private int orientacao;
	
	/**
	 * A posição da linha.
	 */
	private int posicao;
	
	public LinhaGuia( Pagina pagina, int orientacao, int posicao )
	{
		this.pagina = pagina;
		this.orientacao = orientacao;
		this.posicao = posicao;
	}

	public int getPosicao()
	{
		return posicao;
	}

	public void setPosicao( int posicao )
	{
		// Without a page, or with an orientation other than 4 or 5, the position is only stored.
		if( pagina != null )
		{
			double zoom = pagina.getZoom();
			// Both positions are scaled by the zoom and moved back one pixel. For example, posicao
			// 100 at zoom 1.5 gives 149. A 4-pixel strip is then repainted at each position.
			int antiga = ( (int) (this.posicao * zoom) ) - 1;
			int nova = ( (int) (posicao * zoom) ) - 1;
			int espessura = 4;
			
			if( orientacao == 4 )
			{
				Regua regua = pagina.getReguaVertical();
				
				regua.repaint( 0, antiga, regua.getWidth(), espessura );
				regua.repaint( 0, nova, regua.getWidth(), espessura );
				
				pagina.repaint( 0, antiga, pagina.getWidth(), espessura );
				pagina.repaint( 0, nova, pagina.getWidth(), espessura );
			}
			else if( orientacao == 5 )
			{
				Regua regua = pagina.getReguaHorizontal();
				
				regua.repaint( antiga, 0, espessura, regua.getHeight() );
				regua.repaint( nova, 0, espessura, regua.getHeight() );
				
				pagina.repaint( antiga, 0, espessura, pagina.getHeight() );
				pagina.repaint( nova, 0, espessura, pagina.getHeight() );
			}
		}
		
		// The old position was already used for the repaint above, so it is replaced only here.
		this.posicao = posicao;
	}
	
	public boolean horizontal()
	{
		return ( this.orientacao == 4 );
	}
	
	public boolean vertical()
	{
		return ( this.orientacao == 5 );
	}

	public int getOrientacao()
	{
		return orientacao;
	}
}
