/*
 * A report item bound to a database field: it keeps the field name and a display mask, offers its
 * editable properties, and copies them from another CampoBanco. It draws corner brackets, the
 * field name clipped to the item width, and the borders when they are set.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorCampoBanco;
import evtevex.relatorio.editor.propriedade.EditorColor;
import evtevex.relatorio.editor.propriedade.EditorFont;
import evtevex.relatorio.editor.propriedade.EditorMascara;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CampoBanco extends AbstractItemModelo
{
	private String campoBanco;
	private String mascara;

	public CampoBanco(ModeloPagina modelo)
	{
		super(modelo);
		// Default size 85 by 20 at the origin.
		setRetangulo(new Rectangle(0,0,85,20));
		gerarNome("CampoBanco");
		this.campoBanco = "";
		mascara = "";
	}
	
	public String getTipoItem()
	{
		return "evtevex.relatorio.gerador.item.CampoBanco";
	}
	
	public void copiarAtributosDe(ItemSelecionavel item)
	{
		// Base attributes are copied first; the field, mask and alignment come across only when
		// the source is also a CampoBanco.
		super.copiarAtributosDe(item);
		if(item instanceof CampoBanco)
		{
			CampoBanco tmp = (CampoBanco) item;
			this.setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
			this.setCampoDoBanco(tmp.getCampoDoBanco());
			this.setMascara(tmp.getMascara());
		}
	}
	
	public Object[] getPropriedades()
	{
		Object[] prop = new Object[]
		{
			"alinhamento horizontal", EditorAlinhamentoHorizontal.class,
			"fonte", EditorFont.class,
			"cor da fonte", EditorColor.class,
			"campo do banco", EditorCampoBanco.class,
			"máscara",EditorMascara.class,
			"bordas", EditorBordas.class
		};
		return ArraysUtil.concatenar(super.getPropriedades(),prop);
	}
	
	public String getCampoDoBanco()
	{
		return campoBanco;
	}
	
	public void setCampoDoBanco(String campo)
	{
		this.campoBanco = campo;		
	}
	
	public String getMascara()
	{
		return mascara;
	}
	
	public void setMascara(String mascara)
	{
		this.mascara = mascara;	
	}
	
	public void pintar(Graphics g)
	{
		pintarColchetes(g);
		
		// With no field chosen, the placeholder text "CampoBanco" is shown so the item stays
		// visible.
		String str = campoBanco != null && campoBanco.length() != 0 ? campoBanco : "CampoBanco";
		
		g.setFont( fonte );
		// The text is cut to the width less 6 px of margin, for example 79 px for the default 85
		// px item.
		pintarString(g, StringUtil.getSubstring(str, (int) retangulo.width-6, g.getFontMetrics()));
		
		if(bordas!=null)
		{
			g.setColor(Color.black);
			bordas.pintar(g, getRetangulo());
		}
	}
}
