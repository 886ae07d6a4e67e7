/*
 * Holds one exportable cell taken from a printed report item: its text, font, colour, position
 * and, once assigned, its output line. converterItemImpressao is the only way to create one; it
 * reads text and style from the item according to its type and the position from getPosicao, and
 * ExportaArquivo later sets the line number.
 */
package evtevex.relatorio.exportacao;

import evtevex.relatorio.gerador.item.Expressao;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Label;
import evtevex.relatorio.gerador.item.Rotulo;
import evtevex.relatorio.gerador.item.Texto;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Objects;

public class ExportaRelatorio
{
	private int coluna;
	private int topo;
	private String texto;
	private Font fonte;
	private Color corDaFonte;
	/**
	 * Output line, 0 until ExportaArquivo.definirOrdemDasLinhas numbers it from 1.
	 */
	private int linha;

	{
		// Top and column start at -1, so an item of none of the four handled types keeps top -1
		// and is dropped by ExportaArquivo.carregarPaginas.
		topo = -1;
		coluna = -1;
	}
	private ExportaRelatorio()
	{
	}
	
	public static ExportaRelatorio converterItemImpressao(ItemImpressao item)
	{
		ExportaRelatorio er = new ExportaRelatorio();
		// y becomes the top and x the column, used for line grouping and for cell order within a
		// line.
		Point pt = item.getPosicao();
		if (item instanceof Rotulo)
		{
			Rotulo rotulo = (Rotulo)item;
			er.setTexto(converterSubESuperscript(rotulo.getTexto()));
			er.setFonte(rotulo.getFonte());
			er.setCorDaFonte(rotulo.getCorDaFonte());
			er.setTopo(pt.y);
			er.setColuna(pt.x);
		}
		else if (item instanceof Texto)
		{
			Texto texto = (Texto) item;
			er.setTexto(converterSubESuperscript(texto.getText()));
			er.setFonte(texto.getFont());
			er.setCorDaFonte(texto.getForeground());
			er.setTopo(pt.y);
			er.setColuna(pt.x);
		}
		else if (item instanceof Label)
		{
			Label label = (Label) item;
			label.getText();
			er.setTexto(converterSubESuperscript(label.getText()));
			er.setFonte(label.getFont());
			er.setCorDaFonte(label.getForeground());
			er.setTopo(pt.y);
			er.setColuna(pt.x);
		}
		else if (item instanceof Expressao)
		{
			Expressao expressao = (Expressao) item;
			er.setTexto(converterSubESuperscript(expressao.getTexto()));
			er.setFonte(expressao.getFonte());
			er.setCorDaFonte(expressao.getCorDaFonte());
			er.setTopo(pt.y);
			er.setColuna(pt.x);
		}
		return er;
	}
	
	private static String converterSubESuperscript(String texto)
	{
		// Only text marked as HTML is changed, and only these four tags: each <sup> becomes ';',
		// so "<html>m<sup>2</sup></html>" turns into "m;2"; other tags stay in the text.
		if (texto.contains("<html>"))
		{
			texto = texto.replaceAll("<html>", "");
			texto = texto.replaceAll("</html>", "");
			texto = texto.replaceAll("</sup>", "");
			texto = texto.replaceAll("<sup>", ";");
		}
		return texto;
	}
	
	public int getColuna()
	{
		return this.coluna;
	}
	
	public void setColuna(int coluna)
	{
		this.coluna = coluna;
	}
	
	public int getTopo()
	{
		return this.topo;
	}
	
	public void setTopo(int linha)
	{
		this.topo = linha;
	}
	
	public String getTexto()
	{
		return this.texto;
	}
	
	public void setTexto(String texto)
	{
		this.texto = texto;
	}
	
	public Font getFonte()
	{
		return this.fonte;
	}
	
	public void setFonte(Font fonte)
	{
		this.fonte = fonte;
	}
	
	public Color getCorDaFonte()
	{
		return this.corDaFonte;
	}
	
	public void setCorDaFonte(Color corDaFonte)
	{
		this.corDaFonte = corDaFonte;
	}

	public int getLinha()
	{
		return this.linha;
	}

	public void setLinha(int linha)
	{
		this.linha = linha;
	}

	/**
	 * Equality and hash use column, text and top only, so entries differing just in font, colour
	 * or line count as duplicates when ExportaArquivo puts them in a HashSet.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(this.coluna, this.texto, this.topo);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		ExportaRelatorio other = (ExportaRelatorio) obj;
		return this.coluna == other.coluna && Objects.equals(this.texto, other.texto) && this.topo == other.topo;
	}

	@Override
	public String toString()
	{
		return this.texto;
	}

}
