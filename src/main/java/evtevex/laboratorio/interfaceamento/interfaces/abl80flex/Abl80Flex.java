/*
 * Builds this instrument's interface screen on top of the shared ASTM interfacing base. The
 * unsent, pending and finished-exam tabs are created lazily and reused, and the class answers
 * fixed capability flags. The finished-exam tab gets six extra columns whose keys are the same
 * gasometria_* strings that RecordParser.parseCampo produces for pH(T), PO2(T), PCO2(T), tCO2(P),
 * SO2 and ABE, so stored results can appear beside the exam name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.abl80flex;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Abl80Flex extends AbstractASTMInterfaceamento {

	public Abl80Flex(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados==null){
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// The tab is created once and reused, but the result-available button is switched off on
		// every call, not only at creation.
		if(examesPendentes==null){
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// exames stays null when the tab is first created, so a new tab starts with
		// setExames(null); on later calls the tab's current exam list is read here and written
		// back after the button flag is reset.
		ArrayList exames = null;
		if (examesProntos != null) {
			exames = ((AbaDefaultProntos) examesProntos).getExames();
		}
		else {
			examesProntos = new AbaDefaultProntos(parent, this);
			// Columns are inserted one after another directly to the right of "Exame": if
			// getColIndice returns 2, pHt lands at 3, PO2t at 4 and so on up to BE at 8.
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "pHt", "gasometria_pht",true);
			examesProntos.addColVisivel(++index, "PO2t", "gasometria_po2t",true);
			examesProntos.addColVisivel(++index, "PCO2t", "gasometria_pco2t",true);
			examesProntos.addColVisivel(++index, "CtCO2", "gasometria_ctco2p",true);
			examesProntos.addColVisivel(++index, "SO2", "gasometria_so2",true);
			examesProntos.addColVisivel(++index, "BE", "gasometria_be",true);
			
			// index is re-read from "Exame" so the widths below hit the same six positions, 3 to 8
			// in that example.
			index = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++index, 50); //pH
			examesProntos.forceColSize(++index, 50); //PO2
			examesProntos.forceColSize(++index, 50); //PCO2
			examesProntos.forceColSize(++index, 50); //CO2
			examesProntos.forceColSize(++index, 50); //SO2
			examesProntos.forceColSize(++index, 50); //BE
		}
		((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
		((AbaDefaultProntos) examesProntos).setExames(exames);
		return examesProntos;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		// A new exceptions tab is built on every call, unlike the three cached tabs above.
		return new AbaExcecoes(parent, this);
	}

	/**
	 * No logo image is supplied.
	 */
	public ImageIcon getLogoEquipamento() {
		return null;
	}

	@Override
	public String getName() {
		return "Abl80 Flex";
	}
	
	/**
	 * Of the five flags below, only auto-send and auto-import return true.
	 */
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
	
	@Override
	public boolean isAutoImportador() {
		return true;
	}

}
