/*
 * Defines the Audmax 360 equipment. The exceptions tab is created anew on each call, while the
 * not-sent and pending tabs are created once and then reused. The ready tab is rebuilt on every
 * call: the list of exams is copied from the previous instance, four result columns are inserted
 * after "Exame", and the result button is disabled. The flags for auto-send, cell counter, send
 * counter and exception search are all off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax360;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Audmax360 extends AbstractInterfaceamento {
	public Audmax360(JFrame parent) {
		super(parent);
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados == null) {
			examesNaoEnviados = new AbaNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}	
	
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if(examesPendentes == null) {
			examesPendentes = new AbaPendentes(parent, this);
		}
		return examesPendentes;
	}	
	
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// On the first call there is no previous tab, so exames stays null and setExames receives
		// null.
		ArrayList exames = null;
		if(examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		examesProntos = new AbaProntos(parent, this);
		
		//Resultados qualitativo e quantitativo ----------------------------------
		int index = examesProntos.getColIndice("Exame");
		// Pre-incrementing places the four columns right after "Exame" in order, e.g. with "Exame"
		// at 4 they land at 5, 6, 7 and 8.
		examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
		examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
		examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
		examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
		
		//Tamanho das colunas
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
		return "Audmax 360";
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
