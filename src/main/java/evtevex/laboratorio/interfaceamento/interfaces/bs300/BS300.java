/*
 * Defines the BS 300 equipment for the interfacing framework by supplying the tabs and flags that
 * AbstractInterfaceamento asks for. The unsent, pending and ready tabs are created on first
 * request and reused afterwards; the exceptions tab is new on every call. All four behaviour flags
 * return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS300 extends AbstractInterfaceamento {

	public BS300( JFrame parent ) {

		super( parent );
	}

	
	// =========================================== //
	// == Implementacao dos metodos abstratos ===== //
	// =========================================== //

	@Override
	protected AbaExcecoes getAbaExcecoes(){
		// Unlike the other tabs, this one is not cached.
		return new AbaExcecoes( parent, this );
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados(){
		
		// The tab is created lazily and then reused, so its state survives repeated calls.
		if( examesNaoEnviados == null ){
			examesNaoEnviados = new AbaNaoEnviados( parent, this );
		}
		
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes(){
		
		if( examesPendentes == null ){
			examesPendentes = new AbaPendentes( parent, this );
		}
		
		return examesPendentes;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public PanelAbaAbstrata getAbaProntos(){

		// On the first call exames stays null, so setExames receives null. Later calls pass back
		// the tab's current list, which re-applies its existing data.
		ArrayList exames = null;
		if( examesProntos == null ){
			
			examesProntos = new AbaDefaultProntos( parent, this );
			
			// The four result columns are inserted right after "Exame", in order.
			int index = examesProntos.getColIndice( "Exame" );
			
			examesProntos.addColVisivel( ++index, "Quali", "resultado_qualitativo", false );
			examesProntos.addColVisivel( ++index, "R.Quali", "repeticao_qualitativo", false );
			examesProntos.addColVisivel( ++index, "Quanti", "resultado_quantitativo", false );
			examesProntos.addColVisivel( ++index, "R.Quant ", "repeticao_quantitativo", false );

			// The index is reset to "Exame" so the widths 65, 65, 55 and 62 fall on the four
			// inserted columns in the same order.
			index = examesProntos.getColIndice( "Exame" );
			examesProntos.forceColSize( ++index, 65 );
			examesProntos.forceColSize( ++index, 65 );
			examesProntos.forceColSize( ++index, 55 );
			examesProntos.forceColSize( ++index, 62 );
		}
		else {
			exames = ( (AbaDefaultProntos) examesProntos ).getExames();
		}
		
		( (AbaDefaultProntos) examesProntos ).setBotaoResultadoDisponivel( false );
		( (AbaDefaultProntos) examesProntos ).setExames( exames );
		
		return examesProntos;
	}


	@Override
	public String getName(){
		
		return "BS 300";
	}

	
	@Override
	public boolean isAutoEnvio(){
		
		return false;
	}

	@Override
	public boolean isContadorCelula(){
		
		return false;
	}

	@Override
	public boolean isContadorEnvio(){
		
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao(){
		
		return false;
	}
	
}
