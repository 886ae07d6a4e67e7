/*
 * Sets up the Mythic 22al tabs and flags on the ASTM base class. Its not-sent tab is the rack
 * variant, and its pending and ready tabs are set up the same way as in Mythic22. Every flag is
 * off except mostraFlags, which is on, so sending is not automatic and the equipment is not
 * handled as a cell counter.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic22al;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaProntos;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Mythic22al extends AbstractASTMInterfaceamento
{

	public Mythic22al(JFrame parent)
	{
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		// The rack-aware not-sent tab is built once, with null as its third argument, and reused
		// afterwards.
		if (examesNaoEnviados == null)
		{
			examesNaoEnviados = new AbaExamesNaoEnviadosRack(parent, this,null);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes()
	{
		// The result button is disabled on every call, whether or not the tab was already cached.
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
		// The ready tab is replaced on each call, so the three result columns are added to a fresh
		// table each time.
		examesProntos = new AbaProntos(parent, this);
		// Example: with "Exame" at column 3, WBC, RBC and PLT go to 4, 5 and 6, and the index is
		// read again so those same three columns get width 50.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index,"WBC", "leucocitos"  , true);
		examesProntos.addColVisivel(++index,"RBC", "hemacias"     , true);
		examesProntos.addColVisivel(++index,"PLT", "plaquetas"    , true);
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
		// A new exceptions tab is built on each call and is not cached.
		return new AbaExcecoes(parent,this);
	}
	
	@Override
	public String getName()
	{
		return "Mythic 22al";
	}

	@Override
	public boolean isAutoEnvio()
	{
		// Sending is not automatic here, unlike Mythic22, which returns true.
		return false;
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
		// Not treated as a cell counter, unlike Mythic22.
		return false;
	}
	
	@Override
	public boolean mostraFlags()
	{
		// The only flag this class turns on, which asks for result flags to be shown.
		return true;
	}
}
