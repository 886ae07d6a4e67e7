/*
 * Zybio EXC 200 setup for the interfacing framework. The exceptions, not-sent and pending tabs are
 * defaults, and a new one is made on each call. The ready tab is kept in the inherited
 * examesProntos field and is built only once, so later calls return the same tab and put its
 * current exam list back. Every flag returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioexc200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ZybioEXC200 extends AbstractInterfaceamento 
{
	public static final String NOME = "Zybio EXC 200";
	
	public ZybioEXC200(JFrame parent)
	{
		super(parent);
	}

	protected AbaExcecoes getAbaExcecoes()
	{
		return new AbaExcecoes(parent, this);	
	}
	
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		return new AbaDefaultNaoEnviados(parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes()
	{
		return new AbaDefaultPendentes(parent, this);
	}

	public PanelAbaAbstrata getAbaProntos()
	{
		// Stays null when the tab is built here, so the first call passes null to setExames.
		ArrayList exames = null;
		
		// Reaproveita a aba já criada, preservando os exames carregados
		if(examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		else
		{	
			examesProntos = new AbaDefaultProntos(parent, this);			
			
			// Pre-increment places Quanti right after Exame and R.Quanti after it. With Exame at
			// 1, they land at 2 and 3.
			int index	= examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			
			// Index is read again so the four widths of 50 go to positions Exame+1 through
			// Exame+4, which is 2 to 5 in the same example.
			index	= examesProntos.getColIndice("Exame");				
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}
		
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);		
		
		return examesProntos;	
	}
		
	public String getName() 
	{
		return NOME;
	}

	public boolean isAutoEnvio()
	{
		return false;
	}

	public boolean isPesquisaExamesComExcecao() 
	{
		return false;
	}

	public boolean isContadorEnvio()
	{
		return false;
	}

	public boolean isContadorCelula()
	{
		return false;
	}
}
