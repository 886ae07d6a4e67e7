/*
 * Defines the Urit 8210 analyser screen on top of AbstractInterfaceamento. The not-sent and
 * pending tabs are created once and then reused, while the exceptions tab is new on every call and
 * all four feature flags are off. The ready tab is rebuilt on each request with extra qualitative
 * and quantitative columns, and the exams it already held are carried over.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8210;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Urit8210 extends AbstractInterfaceamento {

   protected static final String NOME = "Urit 8210";
	
	public Urit8210(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados==null) {
		   examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes==null) {
		   examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		return examesPendentes;
	}

	// Recria a aba mantendo os exames já carregados e adiciona as colunas qualitativas e quantitativas
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// The list starts empty, so on a first call, when no ready tab exists yet, the new tab
		// gets an empty list. Later calls carry over the exams of the previous tab, which the cast
		// requires to be an AbaDefaultProntos.
		ArrayList exames = new ArrayList();

		if(examesProntos!=null) exames = ((AbaDefaultProntos) examesProntos).getExames();
		
		examesProntos = new AbaDefaultProntos(parent, this);
		
		int index = examesProntos.getColIndice("Exame");
		
		// Pre-increment places the four columns right after Exame; with Exame at index 3 they land
		// at 4, 5, 6 and 7, in this order.
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		// The index is reset and walked again so the widths 65, 65, 55 and 62 reach the same four
		// columns. This must come after the adds, or the widths would fall on the wrong columns.
		index = examesProntos.getColIndice("Exame");
		
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);
		
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		
		((AbaDefaultProntos) examesProntos).setExames(exames);
		
		return examesProntos;
	}

	@Override
	public String getName() {
		return NOME;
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
