/*
 * Sets up the Mythic 22 cell counter's tabs and capability flags on top of
 * AbstractInterfaceamento. The not-sent and pending tabs are built once, kept in inherited fields
 * and reused. The ready tab is rebuilt on every call with WBC, RBC and PLT columns placed just
 * after the "Exame" column. The flags turn automatic sending and cell-counter handling on and
 * exception search and send counting off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic22;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaProntos;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Contador de células Mythic 22.
 * 
 */
public class Mythic22 extends AbstractInterfaceamento
{

	public Mythic22(JFrame parent)
	{
		super(parent);
	}

	/**
	 * Builds the default not-sent tab on first use and returns the same instance afterwards.
	 */
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		if (examesNaoEnviados == null)
		{
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes()
	{
		// The result button is turned off on every call, so a cached tab also ends up with it
		// disabled.
		if (examesPendentes == null)
		{
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	
	@Override
	public PanelAbaAbstrata getAbaProntos()
	{
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		// A new tab replaces the stored one on each call, so the extra columns below are added to
		// a fresh table each time.
		examesProntos = new AbaProntos(parent, this);
		// Example: if "Exame" is column 3, WBC, RBC and PLT are inserted at 4, 5 and 6, each
		// shifting the next one right.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index,"WBC", "leucocitos"  , true);
		examesProntos.addColVisivel(++index,"RBC", "hemacias"     , true);
		examesProntos.addColVisivel(++index,"PLT", "plaquetas"    , true);
		// index was advanced three times above, so it is read again to size the same three columns
		// (4, 5 and 6 in the example) at 50 each.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize( ++index , 50);
		examesProntos.forceColSize( ++index , 50);
		examesProntos.forceColSize( ++index , 50);
		((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		return examesProntos;
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes()
	{
		// Unlike the other tabs, the exceptions tab is not cached and a new one is returned on
		// each call.
		return new AbaExcecoes(parent,this);
	}
	
	@Override
	public String getName()
	{
		return "Mythic 22";
	}

	/**
	 * Results are sent on without the user having to send them by hand.
	 */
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

	/**
	 * Marks this equipment as a cell counter, which Mythic22al reports as false.
	 */
	@Override
	public boolean isContadorCelula()
	{
		return true;
	}
}
