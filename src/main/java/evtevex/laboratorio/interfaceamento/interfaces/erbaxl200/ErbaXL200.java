/*
 * Defines the equipment interface for an analyser that talks ASTM, built on the shared ASTM
 * interface base. The not-sent, pending and exceptions tabs are the default tab classes, and a new
 * instance is built on each call. The results tab is different: it is created once, cached in
 * examesProntos, and given two extra quantitative-result columns. The flag methods switch off
 * automatic sending, exception-aware exam search and the send and cell counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl200;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ErbaXL200 extends AbstractASTMInterfaceamento {

	public ErbaXL200(JFrame parent) {
		super(parent);
	}
	
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent,this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		return new AbaDefaultPendentes(parent,this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		ArrayList exames=null;
		// The tab is built only on the first call; later calls return the same cached instance
		// with its columns already set up.
		if(this.examesProntos!=null){
			exames=((AbaDefaultProntos)this.examesProntos).getExames();
		}else{
			examesProntos=(PanelAbaAbstrata)new AbaDefaultProntos(parent,this);
			// The two new columns go right after the Exame column; e.g. if Exame is at index 3,
			// Quanti lands at 4 and R.Quanti at 5. Their field names match the fields the record
			// parser fills.
			int i = examesProntos.getColIndice("Exame");
			examesProntos.addColVisivel(++i,"Quanti","resultado_quantitativo",false);
			examesProntos.addColVisivel(++i,"R.Quanti","repeticao_quantitativo",false);
			// The index is read again so that the four forced widths of 50 start just after Exame,
			// covering the two columns just added and the two that follow them.
			i = examesProntos.getColIndice("Exame");
			examesProntos.forceColSize(++i,50);
			examesProntos.forceColSize(++i,50);
			examesProntos.forceColSize(++i,50);
			examesProntos.forceColSize(++i,50);
		}
		
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent,this);
	}

	@Override
	public String getName() {
		return "Erba XL 200";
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
