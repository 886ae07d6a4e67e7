/*
 * Configures the Humastar 80 interface's tabs and capability flags. The not-sent tab is created
 * once and then reused, while the pending, ready and exceptions tabs are built anew on every call.
 * The ready tab gains quantitative result and repetition columns, and the result-available button
 * is hidden on both pending and ready tabs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Humastar80 extends AbstractInterfaceamento
{
	public Humastar80(JFrame parent)
	{
		super(parent);
	}

	/**
	 * The cached instance is an AbaExamesNaoEnviados, which the listener casts the not-sent tab to
	 * when it reads the batch flag.
	 */
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		if (examesNaoEnviados == null)
		{
			examesNaoEnviados = new AbaExamesNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes()
	{
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos()
	{
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		// Two columns go right after Exame, in order: if Exame is at index 3, Quanti lands at 4
		// and R.Quant at 5. The index is then reset so widths 55 and 62 apply to those same two
		// columns.
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 55);
		index++;
		aba.forceColSize(index, 62);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public AbaExcecoes getAbaExcecoes()
	{
		return new AbaExcecoes(parent, this);
	}

	public String getName()
	{
		return "Humastar 80";
	}

	/**
	 * All four capability flags are off for this equipment.
	 */
	public boolean isAutoEnvio()
	{
		return false;
	}

	public boolean isContadorCelula()
	{
		return false;
	}

	public boolean isContadorEnvio()
	{
		return false;
	}

	public boolean isPesquisaExamesComExcecao()
	{
		return false;
	}
}
