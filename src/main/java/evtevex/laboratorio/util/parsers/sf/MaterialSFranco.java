/*
 * Collection materials of the Sérgio Franco exams, each with a two-letter code and a description.
 * Lookups compare codes ignoring case, so "ur" finds Urina; getDescricaoByCodigo returns null and
 * existeCodigo returns false for unknown codes.
 */
package evtevex.laboratorio.util.parsers.sf;

public enum MaterialSFranco
{

	/** Sangue */
	Sangue("SA", "Sangue"),

	/** Urina */
	Urina("UR", "Urina"),

	/** Fezes */
	Fezes("FE", "Fezes"),

	/** Miscelania */
	Miscelania("MI", "Miscelania");

	private String codigo;
	private String descricao;

	/**
	 * Construtor da classe
	 * 
	 * @param codigo
	 * @param descricao
	 */
	private MaterialSFranco(String codigo, String descricao)
	{
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo()
	{
		return this.codigo;
	}

	public String getDescricao()
	{
		return this.descricao;
	}

	public static String getDescricaoByCodigo(String codigo)
	{
		for (MaterialSFranco m : values())
		{
			if (m.getCodigo().equalsIgnoreCase(codigo))
			{
				return m.getDescricao();
			}
		}
		return null;
	}

	public static boolean existeCodigo(String codigo)
	{
		for (MaterialSFranco m : values())
		{
			if (m.getCodigo().equalsIgnoreCase(codigo))
			{
				return true;
			}
		}
		return false;
	}
}
