/*
 * Configures the tabs and capabilities for this analyzer. The pending tab and the AbaProntos ready
 * tab have the result-available button turned off, and the ready tab gets two extra quantitative
 * columns. Automatic sending and both counters are off, and exam search with exceptions is on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Advia1800 extends AbstractInterfaceamento
{
	public Advia1800(JFrame parent)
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
		AbaProntos aba = new AbaProntos(parent, this);
    	// Both columns are inserted right after Exame. If Exame is column 3, Quanti becomes 4 and
    	// R.Quant becomes 5.
    	int index = aba.getColIndice("Exame");
    	aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
    	aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is reset to Exame so that the same two new columns, 4 and 5 in the example,
        // are fixed at width 65.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public AbaExcecoes getAbaExcecoes()
	{
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento()
	{
		// No logo is supplied, so callers get null.
		return null;
	}

	public String getName()
	{
		return "Siemens Advia 1800";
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
