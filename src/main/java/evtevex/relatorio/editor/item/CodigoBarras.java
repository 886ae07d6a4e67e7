/*
 * A barcode item: it keeps a sample value, a format (0 draws with CodigoBarras25, 1 with
 * CodigoBarras39), a database field and a zero-padding width. Every change to the rectangle, size,
 * sample value, format or padding ends in atualizarTamanho, which measures the bars at height 10
 * and grows the width to fit them. pintar computes the bars again at the real height and shifts
 * them by the horizontal alignment.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorCampoBanco;
import evtevex.relatorio.editor.propriedade.EditorFormatoBarra;
import evtevex.relatorio.editor.propriedade.EditorInteiros;
import evtevex.relatorio.editor.propriedade.EditorString;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.barras.CodigoBarras25;
import evtevex.util.barras.CodigoBarras39;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CodigoBarras extends AbstractItemModelo
{
	private String valor = "123";
	private int formato;
	private String campoBanco = "";
	/**
	 * Padding width handed to Funcoes.preencheZero each time the sample value is set.
	 */
	private int colZeros = 0;
	
	public CodigoBarras(ModeloPagina modelo)
	{
		super(modelo);
		setRetangulo(new Rectangle(10,25));
		gerarNome("CodigoBarras");
		// Resizes once the defaults are in place, so the starting rectangle fits the bars of
		// "123".
		atualizarTamanho();
	}
	
	public String getTipoItem()
	{
		return "evtevex.relatorio.gerador.item.CodigoBarras";	
	}
	
	public void copiarAtributosDe(ItemSelecionavel item)
	{
		super.copiarAtributosDe(item);
		if(item instanceof CodigoBarras)
		{
			CodigoBarras tmp = (CodigoBarras) item;
			// The format is copied before the value, so the value is checked against the copied
			// format; the padding is applied last and pads the value again with the copied width.
			this.setFormato(tmp.getFormato());
			this.setValorDeExemplo(tmp.getValorDeExemplo());
			this.setCampoDoBanco(tmp.getCampoDoBanco());
			this.setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
			this.setPreencherZero(tmp.getPreencherZero());
		}
	}
	
	public Object[] getPropriedades()
	{
		Object[] prop = new Object[]
		{
			"valor de exemplo", EditorString.class,
			"formato", EditorFormatoBarra.class,
			"campo do banco", EditorCampoBanco.class,
			"alinhamento horizontal", EditorAlinhamentoHorizontal.class,
			"bordas", EditorBordas.class,
			"preencher zero", EditorInteiros.class
		};
		return ArraysUtil.concatenar(super.getPropriedades(),prop);
	}
	
	public void setRetangulo(Rectangle rec)
	{
		super.setRetangulo(rec);
		// Each size change is followed by a fresh fit, so the width can never end below the width
		// of the bars.
		atualizarTamanho();
	}
	
	public void setLargura(float largura)
	{
		super.setLargura(largura);
		atualizarTamanho();
	}
	
	public void setAltura(float altura)
	{
		super.setAltura(altura);
		atualizarTamanho();
	}
	
	public int getPreencherZero()
	{
		return colZeros;
	}
	
	public void setPreencherZero(int coluna)
	{
		this.colZeros = coluna;
		// The stored sample value is padded again at once, not only the next value that is set.
		valor = Funcoes.preencheZero(valor, coluna);
		atualizarTamanho();
		
	}
	
	public int getFormato()
	{
		return formato;
	}
	
	public void setFormato(int formato)
	{
		this.formato = formato;
		// o formato 25 aceita apenas numeros
		if(formato == 0 && !valor.matches("\\-?\\d+")) valor = Funcoes.preencheZero("123", colZeros);
		atualizarTamanho();
	}
	
	public String getValorDeExemplo()
	{
		return valor;
	}
	
	public void setValorDeExemplo(String valor)
	{
		// Empty and null values are ignored and the previous value stays; for format 0 a value
		// that is not an optional minus followed by digits is dropped without notice.
		if(valor == null || valor.length() == 0) return;
		// o formato 25 aceita apenas numeros
		if(formato == 0 && !valor.matches("\\-?\\d+")) return;
		
		this.valor = Funcoes.preencheZero(valor, colZeros);
		atualizarTamanho();
	}
	
	public String getCampoDoBanco()
	{
		return campoBanco;
	}
	
	public void setCampoDoBanco(String campo)
	{
		this.campoBanco = campo;
	}
	
	public void pintar(Graphics g)
	{
		Rectangle r = getRetangulo();
		Rectangle[] barras = new Rectangle[0];
		
		switch(formato)
		{
			case 0:
				barras = CodigoBarras25.getBarras(valor,r.height);
				break;
			case 1:
				barras = CodigoBarras39.getBarras(valor,r.height);
				break;
		}
		
		if(barras.length>0)
		{
			// The right edge of the last bar is taken as the total barcode width.
			int larg = barras[barras.length-1].x+barras[barras.length-1].width;
			
			int off = 0;
			switch(alinHori)
			{
				case 0:
					// alinHori 0 centres and 4 aligns right; any other value leaves the offset at
					// 0. Example: item 200 wide, bars 120, so the offset is 40 when centred and 80
					// when aligned right.
					off = (r.width-larg)/2;
					break;
				case 4:
					off = r.width-larg;
					break;
			}
			
			g.setColor(Color.black);
			for(int i=0;i<barras.length;i++)
			{
				g.fillRect(r.x+barras[i].x+off, r.y, barras[i].width, barras[i].height+1);
			}
		}
		
		pintarColchetes(g);
		
		if(bordas!=null)
		{
			g.setColor(Color.black);
			bordas.pintar(g, r);
		}
	}
	
	private void atualizarTamanho()
	{
		Rectangle r = getRetangulo();
		Rectangle[] barras = new Rectangle[0];
		
		switch(formato)
		{
			case 0:
				// Height 10 is used only to measure widths; pintar uses the real height.
				barras = CodigoBarras25.getBarras(valor,10);
				break;
			case 1:
				barras = CodigoBarras39.getBarras(valor,10);
				break;
		}
		
		if(barras.length>0)
		{
			int w = barras[barras.length-1].x+barras[barras.length-1].width;
			int h = r.height;
			
			// The width grows to fit the bars but never shrinks: bars ending at 150 in a 10 px
			// item give 150, while a 300 px item keeps 300. The height is at least 10.
			w = r.width < w ? w : r.width;
			h = h < 10 ? 10 : h;
			// Fields are written directly instead of through setRetangulo, because the override
			// would call this method again.
			retangulo.width = w;
			retangulo.height = h;
		}
	}
	
}
