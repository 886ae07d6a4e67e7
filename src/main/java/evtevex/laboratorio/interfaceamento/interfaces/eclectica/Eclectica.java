/*
 * ASTM interfacing for the Eclectica analyser that supplies the tabs shown to the user and the
 * instrument's behaviour flags. The not-sent and pending tabs are built once and then reused. The
 * ready tab is rebuilt on each call with four extra result columns, and the exams it already held
 * are carried over. The exceptions tab is new on every call. Sending is automatic, with no send or
 * cell counters and no search for exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eclectica;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Eclectica extends AbstractASTMInterfaceamento {

	public Eclectica(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (this.examesNaoEnviados == null)
			this.examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		
		return this.examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// The result-available button is switched off on every call, not only when the tab is
		// first created.
		if (this.examesPendentes == null)
			this.examesPendentes = new AbaDefaultPendentes(parent, this);

		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		
		return this.examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Keeps the exams of the previous ready tab so rebuilding it loses none. On the first call
		// exames stays null and is passed to setExames as null.
		ArrayList exames = null;
		if (examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		
		examesProntos = new AbaDefaultProntos(parent, this);
		
		// Inserts the qualitative and quantitative result and repetition columns right after
		// Exame. For example, with Exame at column 2 they land at 3, 4, 5 and 6, each bound to its
		// field name.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
		
		// The index is read again from Exame so that the same four new columns, and no later ones,
		// are fixed at width 50.
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		examesProntos.forceColSize(++index, 50);
		
		((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)this.examesProntos).setExames(exames);
		
		return this.examesProntos;
	}

	/**
	 * A new tab is created on every call; none is cached.
	 */
	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	@Override
	public String getName() {
		return "Eclectica";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
