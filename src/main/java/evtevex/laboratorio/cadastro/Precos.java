/*
 * A mutable holder for one price entry. Its BigDecimal amounts start at zero, and it carries a
 * cbhpm flag, a porte with its value, methodology fields and an isAlterado flag that callers set.
 * The full constructor routes every value through the setters, so setPorte's blank-to-null rule
 * applies there too. clone copies the entry field by field. The fields are ints, booleans or
 * immutable Strings, BigDecimals and Integers, so a copy and its original share no state that can
 * change.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;

class Precos implements Cloneable
{
	private int 		codigo;
	private String 		descricao;
	private String 		AMB;
	/**
	 * The zero defaults hold only with the no-argument constructor; the full constructor
	 * overwrites them with whatever is passed, including null.
	 */
	private BigDecimal 	valor             = BigDecimal.ZERO;
	private String 		moeda;
	private boolean 	proibido          = false;
	private BigDecimal 	percentual        = BigDecimal.ZERO;
	private String 		porte;
	private BigDecimal  valorPorte        = BigDecimal.ZERO;
	private boolean 	cbhpm;
	private Integer 	codigoMetodologia;
	private String 		descricaoMetodologia;
	private BigDecimal  uco = BigDecimal.ZERO;
	/**
	 * Stays false unless a caller marks the entry through setAlterado or the constructor argument.
	 */
	private boolean 	isAlterado        = false;

	public Precos ()
	{
		super();
	}

	public Precos (int codigo, String descricao, String AMB, BigDecimal valor, String moeda, boolean proibido, BigDecimal percentual, String porte, BigDecimal valorPorte,
			boolean cbhpm, Integer codigoMetodologia, String descricaoMetodologia, BigDecimal uco, boolean isAlterado)
	{
		// The setters are independent of one another, so their order here, with setCbhpm before
		// setValorPorte, does not affect the result.
		setCodigo(codigo);
		setDescricao(descricao);
		setAMB(AMB);
		setValor(valor);
		setMoeda(moeda);
		setProibido(proibido);
		setPercentual(percentual);
		setPorte(porte);
		setCbhpm(cbhpm);
		setValorPorte(valorPorte);
		setCodigoMetodologia(codigoMetodologia);
		setDescricaoMetodologia(descricaoMetodologia);
		setUco(uco);
		setAlterado(isAlterado);
	}

	public void setAlterado(boolean isAlterado)
	{
		this.isAlterado = isAlterado;
	}

	public boolean getAlterado()
	{
		return isAlterado;
	}

	public BigDecimal getUco()
	{
		return uco;
	}

	public void setUco(BigDecimal uco)
	{
		this.uco = uco;
	}

	public String getDescricaoMetodologia()
	{
		return descricaoMetodologia;
	}

	public void setDescricaoMetodologia(String descricaoMetodologia)
	{
		this.descricaoMetodologia = descricaoMetodologia;
	}

	public Integer getCodigoMetodologia()
	{
		return codigoMetodologia;
	}

	public void setCodigoMetodologia(Integer codigoMetodologia)
	{
		this.codigoMetodologia = codigoMetodologia;
	}

	public boolean isCbhpm()
	{
		return cbhpm;
	}

	public void setCbhpm(boolean cbhpm)
	{
		this.cbhpm = cbhpm;
	}

	public BigDecimal getPercentual()
	{
		return percentual;
	}

	public void setPercentual(BigDecimal percentual)
	{
		this.percentual = percentual;
	}

	public String getPorte()
	{
		return porte;
	}

	public void setPorte(String porte)
	{
		// Blank text is stored as null, so callers need to test only for null. For example, "  "
		// becomes null, and null stays null.
		if (porte != null && Funcoes.textoVazio(porte))
		{
			this.porte = null;
		}
		else
		{
			this.porte = porte;
		}
	}

	public void setCodigo(int codigo)
	{
		this.codigo = codigo;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	public void setAMB(String AMB)
	{
		this.AMB = AMB;
	}

	public void setValor(BigDecimal valor)
	{
		this.valor = valor;
	}

	public void setMoeda(String moeda)
	{
		this.moeda = moeda;
	}

	public void setProibido(boolean proibido)
	{
		this.proibido = proibido;
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getDescricao()
	{
		return descricao;
	}

	public String getAMB()
	{
		return AMB;
	}

	public BigDecimal getValor()
	{
		return valor;
	}

	public String getMoeda()
	{
		return moeda;
	}

	public boolean getProibido()
	{
		return proibido;
	}

	public BigDecimal getValorPorte()
	{
		return valorPorte;
	}

	public void setValorPorte(BigDecimal valorPorte)
	{
		this.valorPorte = valorPorte;
	}

	/**
	 * Because the class implements Cloneable, super.clone succeeds. The catch path only reports
	 * the error and would return null.
	 */
	public Object clone()
	{
		Object aux = null;
		try
		{
			aux = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			ErrorLogger.mostraMensagem(null, "Não foi possível clonar preço.\n" + e.getMessage(), e.getStackTrace());
		}
		return aux;
	}
}
