/*
 * Supplies the tab panels and capability flags that the shared interfacing screen reads for this
 * equipment, and is the object InterfaceamentoFactory builds. The not-sent tab is created once and
 * cached. The pending tab is an AbaPendente whose results button starts a file import. The ready
 * tab is rebuilt on every request with four extra result columns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aa7000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AA7000 extends AbstractInterfaceamento {

	public AA7000(JFrame parent) {
		super(parent);		
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if(examesNaoEnviados==null) examesNaoEnviados = new AbaDefaultNaoEnviados(parent,this); 		
		return examesNaoEnviados; 		
	}

	public PanelAbaAbstrata getAbaPendentes() {
		// Both button flags are set again on every call, not only at creation: resend stays off,
		// and the results button, which runs AbaPendente.acaoBotaoResultado, stays on.
		if(examesPendentes==null) examesPendentes = new AbaPendente(parent,this);
		((AbaPendente)examesPendentes).setBotaoReenviarDisponivel(false); 
		((AbaPendente)examesPendentes).setBotaoResultadoDisponivel(true); 		
		return examesPendentes;
	}

	public PanelAbaAbstrata getAbaProntos() {
		// Rows of any earlier panel are kept and handed to the new one at the end, so rebuilding
		// the tab does not empty it; on the first call this stays null.
		ArrayList exames = null;
		if(examesProntos!=null) exames = ((AbaDefaultProntos)examesProntos).getExames();
		examesProntos = new AbaDefaultProntos(parent,this); 
		// Each ++index places the next column just after the previous one, so if Exame is column 2
		// the new columns land at 3, 4, 5 and 6 in the order written.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel(++index,"Quali","resultado_qualitativo",false); 
		examesProntos.addColVisivel(++index,"R.Quali","repeticao_qualitativo",false); 
		examesProntos.addColVisivel(++index,"Quanti","resultado_quantitativo",false); 
		examesProntos.addColVisivel(++index,"R.Quanti","repeticao_quantitativo",false); 
		index = examesProntos.getColIndice("Exame");
		((AbaDefaultProntos)examesProntos).forceColSize(++index,50); 
		((AbaDefaultProntos)examesProntos).forceColSize(++index,50); 		
		((AbaDefaultProntos)examesProntos).forceColSize(++index,50); 
		((AbaDefaultProntos)examesProntos).forceColSize(++index,50);
		((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);		
		((AbaDefaultProntos)examesProntos).setExames(exames); 
		return examesProntos;
	}

	public AbaExcecoes getAbaExcecoes(){  
		return new AbaExcecoes(parent,this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	public String getName() {
		return "Shimadzu AA-7000";
	}
	
	public boolean isAutoEnvio() {
		return true;
	}

	public boolean isContadorCelula() {
		return false;
	}

	public boolean isContadorEnvio() {
		return false;
	}
	
	public boolean isPesquisaExamesComExcecao(){
		return false;
	}	
  
}
