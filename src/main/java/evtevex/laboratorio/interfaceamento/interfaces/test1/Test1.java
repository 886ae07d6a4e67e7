/*
 * Swing interface for the "Test 1" equipment, built from the default tab panels, with no logo and
 * auto-import as the only feature switch turned on. The not-sent and pending tabs are created once
 * and then reused. The ready tab is rebuilt on every call with two extra result columns and takes
 * over the exam list of the tab it replaces.
 */
package evtevex.laboratorio.interfaceamento.interfaces.test1;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Test1 extends AbstractInterfaceamento {

	public Test1( JFrame parent ) {
		super( parent );
	}

	public PanelAbaAbstrata getAbaNaoEnviados() {
		if( examesNaoEnviados == null )
			examesNaoEnviados = new AbaDefaultNaoEnviados( parent, this );
		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		if( examesPendentes == null )
			examesPendentes = new AbaDefaultPendentes( parent, this ) {
				// Pending exams are sent with the fixed value "N" as the middle argument of the
				// three-argument overload.
				public void transmiteExames( int row , String tipo ) {
					transmiteExames( row, "N" , tipo );
				}
			};
			((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel( true );
		return examesPendentes;
	}
	
	public PanelAbaAbstrata getAbaProntos() {
		// Stays null on the first call, so the first ready tab is given null exams.
		ArrayList exames = null;
		
		if( examesProntos != null )
			exames = ((AbaDefaultProntos)examesProntos).getExames();
			
		examesProntos = new AbaDefaultProntos( parent, this );
		
		// Both extra columns go right after "Exame": if it sits at index 4 they land at 5 and 6,
		// and the second lookup resets the index so those same two columns get width 70.
		int index = examesProntos.getColIndice("Exame");
		examesProntos.addColVisivel( ++index , "Res.Quanti" , "resultado_quantitativo" , false );
		examesProntos.addColVisivel( ++index , "Rep.Quanti" , "repeticao_quantitativo" , false );

		index = examesProntos.getColIndice("Exame");
		examesProntos.forceColSize( ++index, 70 );
		examesProntos.forceColSize( ++index, 70 );
		
		( (AbaDefaultProntos) examesProntos ).setBotaoResultadoDisponivel( false );
		( (AbaDefaultProntos) examesProntos ).setExames( exames );

		return examesProntos;
	}
	
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes( parent, this );
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}
	
	public String getName() {
		return "Test 1";
	}
	
	@Override
	public boolean isAutoEnvio() {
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
	
	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	
	@Override
	public boolean isAutoImportador() {
		return true;
	}
}
