/*
 * Supplies the tabs and behaviour flags for one laboratory instrument interface. The not-sent,
 * pending and ready tabs are built on first request, kept in the inherited fields and reused
 * afterwards. The exceptions tab is built anew on each call. Automatic sending, exception-based
 * exam search and the send and cell counters are all switched off for this instrument.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class MhlabPkl125 extends AbstractInterfaceamento {

	public static final String NOME_INTERFACE = "MH-Lab PKL125";
	
	public MhlabPkl125(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (Funcoes.objectIsNull(this.examesNaoEnviados)) {
			this.examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
		}
		
		return this.examesNaoEnviados;
	}

	/**
	 * The result button is disabled on every call, not only when the tab is first built.
	 */
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (Funcoes.objectIsNull(this.examesPendentes)) {
			this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
		}
		
		((AbaDefaultPendentes)this.examesPendentes).setBotaoResultadoDisponivel(false);
		
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// When the tab already exists, its current exam list is read here and set back below; when
		// the tab is built now, exames stays null and null is what setExames receives.
		ArrayList exames = null;
		if (this.examesProntos != null) {
			exames = ((AbaDefaultProntos)this.examesProntos).getExames();
		} else {
			this.examesProntos = new AbaProntos(this.parent, this);
			
			// Each ++index puts the next column right after the one before, all after Exame: if
			// Exame is at 3, then Quali goes to 4, R.Quali to 5, Quanti to 6 and R.Quanti to 7.
			int index = this.examesProntos.getColIndice("Exame");
			
			this.examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			this.examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			this.examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			this.examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			
			// index is read again from Exame because the inserts above moved it past the new
			// columns, so the same four columns get widths of 50.
			index = this.examesProntos.getColIndice("Exame");
			
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);
			this.examesProntos.forceColSize(++index, 50);			
		}
		
		((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)this.examesProntos).setExames(exames);
		
		return this.examesProntos;
	}

	/**
	 * Not cached, unlike the other tabs.
	 */
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(this.parent, this);
	}

	@Override
	public String getName() {
		return NOME_INTERFACE;
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return false;
	}
}
