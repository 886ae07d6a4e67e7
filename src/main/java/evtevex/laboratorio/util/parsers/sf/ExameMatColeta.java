/*
 * Key for one link between a Sérgio Franco exam and a local exam and collection material, within
 * one branch. Equality and hashing use only the branch, exam code and material code, so sets of
 * links drop duplicates by that triple.
 */
package evtevex.laboratorio.util.parsers.sf;

import java.util.Objects;

public class ExameMatColeta
{

	private int codigoFilial;
	private String codigoExame;
	private int codigoMaterial;
	/**
	 * Parsed exam from the link's stored XML; equals and hashCode ignore it.
	 */
	private ExameSFranco exameSFranco;

	/**
	 * Construtor da classe
	 * 
	 * @param codigoFilial
	 * @param codigoExame
	 * @param codigoMaterial
	 */
	public ExameMatColeta(int codigoFilial, String codigoExame, int codigoMaterial)
	{
		this.codigoFilial = codigoFilial;
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
	}

	public ExameSFranco getExameSFranco()
	{
		return exameSFranco;
	}

	public void setExameSFranco(ExameSFranco exameSFranco)
	{
		this.exameSFranco = exameSFranco;
	}

	public int getCodigoFilial()
	{
		return this.codigoFilial;
	}

	public String getCodigoExame()
	{
		return this.codigoExame;
	}

	public int getCodigoMaterial()
	{
		return this.codigoMaterial;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ExameMatColeta)
		{
			ExameMatColeta outroExame = (ExameMatColeta) obj;
			return ((this.codigoFilial == outroExame.getCodigoFilial()) && Objects.equals(this.codigoExame, outroExame.getCodigoExame()) && (this.codigoMaterial == outroExame
					.getCodigoMaterial()));
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// Hashes the joined key text, so fields that are equal under equals always give the same
		// hash; for example branch 1, exam "GLI", material 3 hash the string "1-GLI-3".
		return (this.codigoFilial + "-" + this.codigoExame + "-" + this.codigoMaterial).hashCode();
	}
}
