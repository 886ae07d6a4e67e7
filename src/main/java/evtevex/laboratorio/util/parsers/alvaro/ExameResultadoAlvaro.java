/*
 * Holds one exam result in public fields, including its result lines and antibiograms.
 * temTableNaReferencia reports whether the exam's reference value, or the reference texts of its
 * lines joined together, contain HTML table markup.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import java.util.ArrayList;
import java.util.List;

public class ExameResultadoAlvaro implements Cloneable
{
	public String codigo;

	public String descricao;

	public String dataAlteracao;

	public String dataResultado;
	
	public String metodo;

	public String normal;
	
	public String codigoEvtevex;
	
	public String materialEvtevex;
	
	public String observacao;

	List<LinhaResultadoAlvaro> linhasResultado = new ArrayList<LinhaResultadoAlvaro>();

	public String grafico;

	public String valorReferencia = "";
	
	public String documentoResponsavelTecnico;
	
	public String nomeResponsavelTecnico;
	
	public String assinaturaResponsavelTecnico; 
	
	public List<Antibiograma> antibiograma = new ArrayList<Antibiograma>();

	@Override
	public String toString()
	{
		return descricao;
	}

	public boolean temTableNaReferencia()
	{
		return contemTagTable(valorReferencia) || contemTagTable(getTextoReferenciasLinhasAlvaro());
	}
	
	/**
	 * The check is case-insensitive and looks for "<table", "</table" or a bare "<tr>"; a row tag
	 * with attributes, such as "<tr class=x>", is not matched by that last test.
	 */
	private boolean contemTagTable(String texto)
	{
		return texto.toLowerCase().contains("<table") || texto.toLowerCase().contains("</table") || 
			   texto.toLowerCase().contains("<tr>");
	}

	/**
	 * Joins the texts with no separator; a line whose reference is null contributes the text
	 * "null".
	 */
	private String getTextoReferenciasLinhasAlvaro()
	{
		StringBuilder buf = new StringBuilder("");
		for(LinhaResultadoAlvaro linha : linhasResultado)
		{
			buf.append(linha.valorReferencia);
		}
		return buf.toString();
	}
}
