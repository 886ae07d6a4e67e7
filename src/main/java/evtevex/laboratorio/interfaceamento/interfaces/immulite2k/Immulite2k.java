/*
 * Describes the Immulite 2000 for the ASTM interfacing screen, built on the shared ASTM base class
 * with the parent frame passed in. It builds the not sent, pending, ready and exceptions tabs,
 * supplies the logo and display name, and sets fixed behaviour flags. Automatic sending is on,
 * while the send counter, cell counter and exception exam search are off. The ready tab gets extra
 * columns for the qualitative and quantitative result and repeat fields, and the result available
 * button is turned off on both the pending and ready tabs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite2k;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Immulite2k extends AbstractASTMInterfaceamento {
	
	public Immulite2k( JFrame parent ){
		super( parent );
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados( parent, this ) ;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaDefaultPendentes aba = new AbaDefaultPendentes( parent, this );
		//desabilita o botao de resultado disponivel
		aba.setBotaoResultadoDisponivel( false );
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos( parent, this ) ;
		
		// The new columns go right after Exame; if Exame is at index 3 they take indexes 4 to 7 in
		// the order added.
		int index = aba.getColIndice( "Exame" );
		
		index++; aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
		index++; aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
		index++; aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
		index++; aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);
		
		// The index is read again from Exame so the widths of 50 fall on the same four columns
		// just inserted.
		index = aba.getColIndice( "Exame" );
		index++; aba.forceColSize( index, 50 );		
		index++; aba.forceColSize( index, 50 );		
		index++; aba.forceColSize( index, 50 );		
		index++; aba.forceColSize( index, 50 );		
		
		//desabilita o botao de resultado disponivel
		aba.setBotaoResultadoDisponivel( false );
		
		return aba;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes( parent, this );
	}

	public ImageIcon getLogoEquipamento() {
		// The image is loaded as a resource relative to this class.
		return ImagemUtils.criaImageIcon( "/evtevex/imagens/interfaceamento/logo_immulite2k.gif", getClass() );
	}

	@Override
	public String getName() {
		return "Immulite 2000";
	}

	@Override
	public boolean isAutoEnvio() {
		// Fixed flags that the interfacing framework reads for this device; none of them depend on
		// configuration.
		return true;
	}
	@Override
	public boolean isContadorEnvio(){
		return false;
	}

	@Override
	public boolean isContadorCelula(){
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao(){
		return false;
	}


}
