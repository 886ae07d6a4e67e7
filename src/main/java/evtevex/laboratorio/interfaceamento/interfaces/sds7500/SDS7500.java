/*
 * Adapts the SDS7500 analyser to the shared interfacing framework by supplying its four tab panels
 * and its capability flags. The not-sent, pending and ready tabs are each built once, stored in
 * inherited fields, and handed back on later calls. The exceptions tab is built anew on each call.
 * Results are sent automatically.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sds7500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SDS7500 extends AbstractInterfaceamento{

	public SDS7500(JFrame parent){
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Built only on the first call; later calls reuse the stored panel.
		if(examesNaoEnviados == null)
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes == null)
			examesPendentes = new AbaArquivoPendente(parent,this);
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(true);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Stays null when the panel is new, so the first call passes null to setExames.
		ArrayList exames = null;
		if(examesProntos != null)
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		else{
			examesProntos = new AbaDefaultProntos(parent, this);

			// Four result columns are inserted right after "Exame". If "Exame" is at index 3, they
			// land at 4, 5, 6 and 7.
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
			examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
			examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
			examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
			// Index is reset so the same four positions (4 to 7 in the example) get a fixed width
			// of 50.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);

		}
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes(){
		// Builds a fresh panel on each call instead of caching one.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "SDS7500";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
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
