/*
 * Configures the SX 260 tabs. Each tab getter builds a table panel and finds the "Exame" column by
 * its header name. It then inserts extra columns right after that column, so the order of the
 * calls fixes the order of the columns. The ready tab also pins the widths of the first two
 * inserted columns and passes false to setBotaoResultadoDisponivel. Every boolean flag here
 * returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SX260 extends AbstractInterfaceamento
{

	public SX260(JFrame parent)
	{
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		AbaExamesNaoEnviadosRack aba= new AbaExamesNaoEnviadosRack(parent,this);
		int index= aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index,"Rack","rack_position",false);
		return aba;
	}

	public PanelAbaAbstrata getAbaPendentes()
	{
		AbaExamesPendentesRack aba= new AbaExamesPendentesRack(parent,this);
		int index= aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index,"Rack","rack_position",false);
		return aba;
	}

	public PanelAbaAbstrata getAbaProntos()
	{
		AbaExamesProntos aba= new AbaExamesProntos(parent,this);
		int index= aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index,"Rack","rack_position",false);
		index++;
		aba.addColVisivel(index,"Res.Quanti","resultado_quantitativo",false);
		index++;
		aba.addColVisivel(index,"Rep.Quanti","repeticao_quantitativo",false);

		// The index is recomputed from "Exame" because the three inserts shifted later positions.
		// With "Exame" at column 3, Rack lands at 4 and Res.Quanti at 5, and those two are the
		// columns forced to a width of 70.
		index= aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index,70);
		index++;
		aba.forceColSize(index,70);
		aba.setBotaoResultadoDisponivel(false);

		return aba;
	}

	public AbaExcecoes getAbaExcecoes()
	{
		return new AbaExcecoes(parent,this);
	}

	public String getName()
	{
		return "SX 260";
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
