/*
 * Equipment definition that builds the tabs shown for this interface and answers the behaviour
 * flags that the shared interfacing framework asks for. Each tab getter creates a new panel bound
 * to the parent window and this instance. The ready tab gets two quantitative columns inserted
 * right after the Exame column, with fixed widths. The pending and ready tabs hide the result
 * button. Automatic sending and the counters are off, while flag display and searching exams with
 * exceptions are on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Advia1800V1 extends AbstractInterfaceamento
{

	public Advia1800V1(JFrame parent)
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

	@Override
	public boolean mostraFlags() 
	{
		return true;
	}
	
	public PanelAbaAbstrata getAbaProntos() 
	{
		AbaProntos aba = new AbaProntos(parent, this);
		// Columns go in at consecutive positions after Exame: with Exame at 5, Quanti lands at 6
		// and R.Quant at 7.
		int index = aba.getColIndice("Exame");						
		aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// The index is read again so that the two widths of 65 go to the two columns just
		// inserted.
		index = aba.getColIndice("Exame");
		aba.forceColSize(++index, 65);
		aba.forceColSize(++index, 65);
		aba.setBotaoResultadoDisponivel(false);
					
		return aba;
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
		// Takes the display name from the factory, giving "Siemens Advia 1800 V1".
		return "Siemens " + new InterfaceamentoFactory().getNomeInterfaceamento();
	}

	public boolean isAutoEnvio() 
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

	public boolean isPesquisaExamesComExcecao()
	{
		return true;
	}
}
