/*
 * ASTM-based equipment definition that builds the tabs for this analyser and answers the
 * framework's behaviour flags. The pending and ready tabs hide the result button. The ready tab
 * gets four qualitative and quantitative columns right after Exame, with fixed widths. It is kept
 * in examesProntos and, when rebuilt, takes over the exam list of the previous instance. Automatic
 * sending and exception search are on, and the counters are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AdviaCentaur extends AbstractASTMInterfaceamento
{

	public AdviaCentaur(JFrame parent)
	{
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		return new AbaDefaultNaoEnviados(parent, this);
	}

	public PanelAbaAbstrata getAbaPendentes()
	{
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos()
	{
		// recuperando os exames criados anteriormente
		ArrayList exames = null;
		
		// On the first call examesProntos is null, so the new tab receives a null exam list.
		if (examesProntos != null) 
		{			
			exames = ((AbaProntos) examesProntos).getExames();
		}
		
		examesProntos = new AbaProntos(parent, this);
		// Inserting at ++index keeps the four columns in order after Exame: with Exame at 5 they
		// land at 6, 7, 8 and 9.
		int index = examesProntos.getColIndice("Exame");
				
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);		
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);		
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// The index is re-read so that widths 65, 65, 55 and 62 go to Quali, R.Quali, Quanti and
		// R.Quant in that order.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);
		
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		
		return examesProntos;
	}

	// Exibe a aba de exceções
	public AbaExcecoes getAbaExcecoes()
	{		
		return new AbaExcecoes(parent, this);
	}
			
	public ImageIcon getLogoEquipamento()
	{
		return null;
	}
	
	public String getName()
	{
		return "Siemens Advia Centaur";
	}

	public boolean isAutoEnvio() 
	{
		return true;
	}
	
	public boolean isContadorEnvio()
	{
		return false;
	}
	
	public boolean isContadorCelula()
	{
		return false;
	}

	public boolean isPesquisaExamesComExcecao()
	{		
		return true;
	}
}
