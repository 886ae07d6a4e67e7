/*
 * Mykov 240 interfacing window built on AbstractInterfaceamento. The non-sent and pending tabs
 * reuse the BS-400 tab classes and are created once, on first request. The ready tab is rebuilt on
 * every call with four extra hidden result columns while keeping its rows, and the exceptions tab
 * is new on each call. Auto send, exception search and both counters are switched off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Mykov240 extends AbstractInterfaceamento{
	
	public static final String MYKOV_240 = "Mykov 240";

	public Mykov240(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados == null){
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes == null){
			examesPendentes = new AbaPendentes(parent, this);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Rows of the previous ready tab are saved so the rebuilt tab shows them again; on the
		// first call this stays null.
		ArrayList exames = null;
		if(examesProntos != null){
			exames = ((AbaDefaultProntos)examesProntos).getExames();
		}
		examesProntos = new AbaDefaultProntos(parent, this);
		
		//Adiciona as novas colunas ocultas apos a coluna Exame
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		//(Re)ajusta os tamanhos
		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 65);
		examesProntos.forceColSize(++index, 55);
		examesProntos.forceColSize(++index, 62);
		

		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return MYKOV_240;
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
