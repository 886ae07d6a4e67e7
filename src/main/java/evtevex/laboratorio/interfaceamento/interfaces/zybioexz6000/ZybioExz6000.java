/*
 * Zybio Exz 6000 setup for the interfacing framework. It passes the parent window to the base
 * class and supplies default exceptions, not-sent and pending tabs, with new instances on each
 * call. The ready tab is rebuilt on every call with WBC, RBC and PLT columns after Exame. The flag
 * methods return constants.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioexz6000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class ZybioExz6000 extends AbstractInterfaceamento
{
	/**
	 * Returned by getName; it holds the same text the factory uses as its display name.
	 */
	public static final String ZYBIO_EXZ_6000 = "Zybio Exz 6000";

	public ZybioExz6000(JFrame parent)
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
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

		// Each increment moves one position further past Exame, so the three columns follow it in
		// the order WBC, RBC, PLT.
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "WBC", "leucocitos", true);
		index++;
		aba.addColVisivel(index, "RBC", "hemacias", true);
		index++;
		aba.addColVisivel(index, "PLT", "plaquetas", true);

		// Index is reset to Exame so the sizing starts at the first added column. With Exame at 2,
		// positions 3 to 6 get widths 65, 65, 55 and 62.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 65);
		index++;
		aba.forceColSize(index, 55);
		index++;
		aba.forceColSize(index, 62);

		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	public String getName()
	{
		return ZYBIO_EXZ_6000;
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
		return true;
	}
}
