/*
 * Supplies the tabs and behaviour flags for the "Elisys Quattro" interfacing screen, on top of
 * AbstractInterfaceamento with a JFrame parent. The not-sent and pending tabs are built once and
 * kept in inherited fields. The ready tab is rebuilt on every call, keeps the exam list of the tab
 * it replaces, and shows four result columns placed right after "Exame". The flag methods turn
 * automatic sending and importing on, and exception search and the counters off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elisysquattro;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ElisysQuattro extends AbstractInterfaceamento
{

	public ElisysQuattro(JFrame parent)
	{
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		if(examesNaoEnviados == null)
		{
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}

		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes()
	{
		// The tab is created only on the first call, but the result-available button below is
		// disabled on every call.
		if(examesPendentes == null)
		{
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}

		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false); // botao resultado disponivel

		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos()
	{
		// Holds the old ready tab's exam list so the rebuilt tab shows the same rows; on the first
		// call it stays null.
		ArrayList exames = null;

		if(examesProntos != null)
		{
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}

		examesProntos = new AbaDefaultProntos(parent, this);

		// Each pre-increment puts a column just after the previous one: if "Exame" is at 3, the
		// columns land at 4, 5, 6 and 7.
		int index = examesProntos.getColIndice("Exame");

		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false); // coluna resultado qualitativo
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false); // coluna repeticao qualitativo
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false); // coluna resultado quantitativo
		examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false); // coluna repeticao quantitativo

		// The index is read again because the inserts above moved it; the same four columns are
		// then fixed at width 50.
		index = examesProntos.getColIndice("Exame");

		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false); // botao resultado disponivel
		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes()
	{
		// Unlike the other tabs, a new exceptions tab is built on each call.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName()
	{
		return "Elisys Quattro";
	}

	@Override
	public boolean isAutoEnvio()
	{
		return true;
	}

	@Override
	public boolean isPesquisaExamesComExcecao()
	{
		return false;
	}

	@Override
	public boolean isContadorEnvio()
	{
		return false;
	}

	@Override
	public boolean isContadorCelula()
	{
		return false;
	}

	@Override
	public boolean isAutoImportador()
	{
		return true;
	}
}
