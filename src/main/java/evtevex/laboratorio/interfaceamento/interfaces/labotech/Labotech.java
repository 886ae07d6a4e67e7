/*
 * Labotech integration screen: it supplies the framework with its tab panels and with the option
 * flags, all of which are false. The not-sent, pending and exceptions tabs are created once on
 * first request and then reused. The ready tab is rebuilt on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labotech;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Labotech extends AbstractInterfaceamento
{
	public Labotech (JFrame parent)
	{
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados()
	{
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes()
	{
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos()
	{
        // Saves the previous ready tab's exam list, so the rebuilt panel shows the same rows.
        ArrayList exames = null;

        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        // The four result columns go right after "Exame". If "Exame" is at index 3, they land at 4
        // to 7, each added with the flag false and mapped to the result and repetition fields that
        // parse reads and writes.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

        // Reads the index again, so the widths of 50 apply to the four new columns just inserted.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes()
	{
		if (excecoes == null) {
			excecoes = new AbaExcecoes(parent, this);
		}
		return excecoes;
	}

	@Override
	public String getName()
	{
		return "Labotech";
	}

	@Override
	public boolean isAutoEnvio()
	{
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
		return false;
	}
}
