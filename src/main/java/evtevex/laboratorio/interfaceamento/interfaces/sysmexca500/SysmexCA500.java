/*
 * Builds the tabs the inherited framework shows for the Sysmex CA-500 and answers its feature
 * queries with fixed values. Each tab getter creates its panel on the first call, stores it in an
 * inherited field and returns that same panel afterwards. The ready-results tab is the one
 * customised here: it uses the local abaProntos with extra result columns, and its button states
 * and exam list are applied again on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

//####################################################################################
public class SysmexCA500 extends AbstractInterfaceamento {
	//====================================================================================
	public SysmexCA500(JFrame parent) {
		super(parent);
	}
	//====================================================================================
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// The panel is built once and then reused, so repeated calls keep its state.
		if (examesNaoEnviados == null) 
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		return examesNaoEnviados;
	}
	//====================================================================================
	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// The result button is switched off on every call, not only when the panel is first built.
		if (examesPendentes == null)
			examesPendentes = new AbaDefaultPendentes(parent, this);
		((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}
	//====================================================================================
	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// On later calls the current exam list is saved here and set back after the buttons are
		// configured; on the first call it stays null, and setExames receives null.
		ArrayList exames = null;
		if(examesProntos != null){
			exames = ((abaProntos) examesProntos).getExames();
		}else{
			examesProntos = new abaProntos(parent, this);
			// The five value columns go directly after the Exame column: if Exame is at index 3,
			// Tempo lands at 4 and dFbg at 8.
			int index = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++index, "Tempo", "time", false);
			examesProntos.addColVisivel(++index, "% Ativ./Conc.", "ativiade_concentracao", false);
			examesProntos.addColVisivel(++index, "Razão", "ratio", false);
			examesProntos.addColVisivel(++index, "INR", "inr", false);
			examesProntos.addColVisivel(++index, "dFbg", "dFbg", false);
			
			//ajusta a largura das colunas de valores
			index = examesProntos.getColIndice("Exame");
			
			// index was reset to the Exame column, so these four calls set a width of 50 on Tempo,
			// % Ativ./Conc., Razão and INR, and dFbg keeps its default width.
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			examesProntos.forceColSize(++index, 50);
			
		}
		((abaProntos)examesProntos).setBotaoResultadoDisponivel(false);
		((abaProntos)examesProntos).setBotaoRepeticaoDisponivel(true);
		((abaProntos) examesProntos).setExames(exames);
		return examesProntos;	
	}
	//====================================================================================
	protected AbaExcecoes getAbaExcecoes() {
		if (excecoes == null) 
			excecoes = new AbaExcecoes(parent, this);
		return excecoes;
	}
	//====================================================================================
	public String getName() {
		return "Sysmex CA-500";
	}
	//====================================================================================
	public boolean isAutoEnvio() {
		// This method and the next two return false, isContadorCelula also returns false and
		// mostraFlags returns true, as fixed answers to the base class's feature queries.
		return false;
	}
	//====================================================================================
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	//====================================================================================
	public boolean isContadorEnvio() {
		return false;
	}
	//====================================================================================
	public boolean isContadorCelula() {
		return false;
	}
	//====================================================================================
	public boolean mostraFlags() {
		return true;
	}
	//====================================================================================
}
