/*
 * Sets up the Kc4 interface's screen tabs and feature flags on top of the ASTM base class. The
 * not-sent, pending and ready tabs are each built once and kept in inherited fields, with the
 * result button disabled on the pending and ready tabs. The ready tab adds columns for time,
 * activity, ratio, INR and concentration; InterfaceListener.parse fills time, acl_activity and
 * concentration according to the result unit. Automatic sending is on, while counters and
 * exception search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.kc4;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Kc4 extends AbstractASTMInterfaceamento {
	public Kc4(JFrame parent) {
		super(parent);
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	/**
	 * The first call builds the tab with five 50-wide columns after Exame and sets a null exam
	 * list. Later calls reuse the tab and pass its own exam list back through setExames.
	 */
	public PanelAbaAbstrata getAbaProntos() {
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		else {
			examesProntos = new AbaDefaultProntos(parent, this);
			int index = examesProntos.getColIndice("Exame");
			
			examesProntos.addColVisivel(++index, "Time", "time", false);
			examesProntos.addColVisivel(++index, "Activity", "acl_activity", false);
			examesProntos.addColVisivel(++index, "Ratio", "ratio", false);
			examesProntos.addColVisivel(++index, "INR", "inr", false);
			examesProntos.addColVisivel(++index, "Conc.", "concentration", false);
			
			index = examesProntos.getColIndice("Exame");
			
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
		}

		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);

		return examesProntos;
	}

	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	public String getName() {
		return "Kc4";
	}

	public boolean isAutoEnvio() {
		return true;
	}
	
	public boolean isContadorEnvio() {
		return false;
	}
	
	public boolean isContadorCelula() {
		return false;
	}
	
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
}
