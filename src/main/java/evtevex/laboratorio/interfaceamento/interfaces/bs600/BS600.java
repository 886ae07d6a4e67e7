/*
 * Supplies the tabs of the BS-600 laboratory interface screen, reusing the tab classes of the
 * bs400 package and a shared exceptions tab. The pending and not-sent tabs are created on first
 * request and cached in inherited fields. The ready tab is rebuilt on every request with four
 * extra result columns and keeps the exam list of the previous instance. Every feature flag of the
 * interface returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaProntos;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS600 extends AbstractInterfaceamento{
	public BS600(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	/* (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaNaoEnviados()
	 */
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Created only on the first call; later calls return the same panel, so its state survives
		// tab refreshes.
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	/* (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaPendentes()
	 */
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaPendentes(parent, this);
		}
		return examesPendentes;
	}

	/* (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaProntos()
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Captures the exam list of the panel being replaced so the rebuilt one keeps it; on the
		// first call it stays null, and null is passed to setExames.
		ArrayList exames = null; 
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}
		examesProntos = new AbaProntos(parent, this);
		// The four columns go right after the "Exame" column; if that column sits at index 2, they
		// land at 3, 4, 5 and 6.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// The index is read again because the inserts moved it forward; the widths then follow the
		// same order as the columns.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);	//quali
		examesProntos.forceColSize(++index, 65);	//repeticao quali
		examesProntos.forceColSize(++index, 55);	//quanti
		examesProntos.forceColSize(++index, 62);	//repeticao quanti
		
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public String getName() {
		return "BS 400";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return false;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
