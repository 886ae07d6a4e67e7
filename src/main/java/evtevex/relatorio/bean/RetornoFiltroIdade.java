/*
 * Keeps an age as a number of days together with its unit. Values are converted to days on the way
 * in and back to the unit on the way out. setIdade reads the unit, so setTipoIdade must be called
 * first. A uses 365 days and M uses 30.
 */
package evtevex.relatorio.bean;

import evtevex.util.Funcoes;

import java.io.Serializable;

public class RetornoFiltroIdade implements Serializable
{
	private String idade;
	private String tipoIdade;

	public RetornoFiltroIdade()
	{
	}

	public String getIdade()
	{
		return idade;
	}

	/**
	 * Example: with tipo "Anos" and "2.5", 2.5 × 365 = 912.5 is stored as "912". Empty input under
	 * A or M leaves the old value. Any other unit stores the text unchanged.
	 */
	public void setIdade(String idadePessoa)
	{
		if (getTipoIdadeIdentificador().equalsIgnoreCase("A"))
		{
			if (!Funcoes.textoVazio(idadePessoa))
			{
				Double diaAno = 365D;
				Double idade = Double.parseDouble(idadePessoa);
				Double idadeDias = idade * diaAno;
				this.idade = String.valueOf(idadeDias.intValue());
			}
		}
		else
		{
			if (getTipoIdadeIdentificador().equalsIgnoreCase("M"))
			{
				if (!Funcoes.textoVazio(idadePessoa))
				{
					Double diaMes = 30D;
					Double idade = Double.parseDouble(idadePessoa);
					Double idadeDias = idade * diaMes;
					this.idade = String.valueOf(idadeDias.intValue());
				}
			}
			else
			{
				this.idade = idadePessoa;
			}
		}

	}

	public String getTipoIdade()
	{
		return tipoIdade;
	}

	public void setTipoIdade(String tipoIdade)
	{
		this.tipoIdade = tipoIdade;
	}

	/**
	 * Only the first character counts, upper-cased, so "anos" and "A" both give "A"; empty text
	 * gives "".
	 */
	public String getTipoIdadeIdentificador()
	{
		if (!Funcoes.textoVazio(getTipoIdade()))
		{
			return getTipoIdade().substring(0, 1).toUpperCase();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Integer division drops the remainder, so 912 days under A gives 2. An empty value or a unit
	 * other than A, M or D yields 0.
	 */
	public String getIdadePorTipoSelecionado()
	{
		Integer idade = 0;
		if (!Funcoes.textoVazio(this.idade))
		{
			if (getTipoIdadeIdentificador().equalsIgnoreCase("A"))
			{
				idade = Integer.valueOf(this.idade) / 365;
			}
			else if (getTipoIdadeIdentificador().equalsIgnoreCase("M"))
			{
				idade = Integer.valueOf(this.idade) / 30;
			}
			else if (getTipoIdadeIdentificador().equalsIgnoreCase("D"))
			{
				idade = Integer.valueOf(this.idade);
			}
		}
		return idade.toString();
	}
}
