/*
 * A report item for an evaluated expression: it keeps the expression text, a mask and flags for
 * line and word wrapping. The property list shows the word-wrap editor only while line wrap is on.
 * In the editor it always paints the fixed label "Expressão", not the stored expression, with
 * corner brackets and the borders when set. copiarAtributosDe copies all of these from another
 * Expressao on top of the base attributes.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorBoolean;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorColor;
import evtevex.relatorio.editor.propriedade.EditorExpressao;
import evtevex.relatorio.editor.propriedade.EditorFont;
import evtevex.relatorio.editor.propriedade.EditorMascara;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Expressao extends AbstractItemModelo
{
	private String expressao;
	private String mascara;
	/**
	 * Both wrap flags start false, since the constructor does not set them.
	 */
	private boolean quebrarLinhas;
	private boolean quebrarPalavras;
	
	public Expressao( ModeloPagina modelo )
	{
		super( modelo );
		setRetangulo( new Rectangle(70,20) );
		gerarNome( "Expressao" );
		
		this.expressao   = "";
		this.mascara     = "";
	}
	
	public String getTipoItem()
	{
		return "evtevex.relatorio.gerador.item.Expressao";
	}
	
	public void copiarAtributosDe(ItemSelecionavel item)
	{
		super.copiarAtributosDe(item);
		if(item instanceof Expressao)
		{
			Expressao tmp = (Expressao) item;
			this.setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
			this.setExpressao(tmp.getExpressao());
			this.setMascara(tmp.getMascara());
			this.setQuebrarLinhas(tmp.getQuebrarLinhas());
			this.setQuebrarPalavras(tmp.getQuebrarPalavras());
		}
	}
	
	public Object[] getPropriedades()
	{
		Object[] prop = new Object[]
		{
			"fonte", EditorFont.class,
			"cor da fonte", EditorColor.class,
			"alinhamento horizontal", EditorAlinhamentoHorizontal.class,
			"expressao", EditorExpressao.class,
			"bordas", EditorBordas.class,
			"quebrar linhas", EditorBoolean.class,
			"máscara",EditorMascara.class,	
		};
		
		// Hiding the word-wrap editor leaves quebrarPalavras as it was; it is still copied by
		// copiarAtributosDe.
		if(quebrarLinhas)
		{
			prop = ArraysUtil.concatenar(prop,new Object[]
			{
				"quebrar palavras", EditorBoolean.class
			});
		}
		
		return ArraysUtil.concatenar( super.getPropriedades(), prop );
	}
	
	public String getExpressao()
	{
		return expressao;
	}
	
	public void setExpressao(String expressao)
	{
		// Null is ignored, so the expression is never null once set in the constructor.
		if(expressao != null)
			this.expressao = expressao;
	}
	
	public boolean getQuebrarLinhas()
	{
		return quebrarLinhas;
	}
	
	public void setQuebrarLinhas(boolean quebrar)
	{
		quebrarLinhas = quebrar;
	}
	
	public boolean getQuebrarPalavras()
	{
		return this.quebrarPalavras;
	}
	
	public void setMascara(String mascara)
	{
		// Null is ignored here as well, so the mask is at least the empty string.
		if(mascara != null)
			this.mascara = mascara;	
	}
	
	public String getMascara()
	{
		return mascara;
	}
	
	public void setQuebrarPalavras(boolean quebrar)
	{
		quebrarPalavras = quebrar;
	}
	
	
	
	public void pintar(Graphics g)
	{
		Rectangle rec = getRetangulo();
		
		pintarColchetes(g);
		
		g.setFont( fonte );
		// The fixed label is clipped to the width less 6 px, for example 64 px for the default 70
		// px item.
		pintarString(g,StringUtil.getSubstring("Expressão", rec.width-6, g.getFontMetrics()));
		
		if(bordas != null)
		{
			g.setColor(Color.black);
			bordas.pintar(g,rec);
		}
	}
}
