/*
 * Describes the analyzer to the interfacing framework: its display name, the tabs for exceptions,
 * unsent, pending and ready exams, and fixed answers to capability questions. Each tab built here
 * receives the parent frame and this instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXN550 extends AbstractInterfaceamento {

	public SysmexXN550(JFrame parent) {
		super( parent );
	}

	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes( parent, this );
	}

	public String getName() {
		return "Sysmex XN550";
	}

	// ------------------------------------------------------------//
	// FLAGS
	// ------------------------------------------------------------//

	public boolean mostraFlags() {
		return true;
	}

	// ------------------------------------------------------------//
	// METODOS GETTERS
	// ------------------------------------------------------------//

	public PanelAbaAbstrata getAbaNaoEnviados() {
		// The unsent tab is built once and cached in examesNaoEnviados.
		if( examesNaoEnviados == null ) {
			examesNaoEnviados = new AbaNaoEnviados( parent, this );
		}

		return examesNaoEnviados;
	}

	public PanelAbaAbstrata getAbaPendentes() {
		// The pending tab built here is not stored in examesPendentes, so each call returns a new
		// tab while that field stays null.
		if( examesPendentes == null ) {
			AbaDefaultPendentes aba = new AbaDefaultPendentes( parent, this );
			aba.setBotaoResultadoDisponivel( false );
			return aba;
		} else {
			return examesPendentes;
		}
	}

	public PanelAbaAbstrata getAbaProntos() {
		if( examesProntos == null ) {

			// WBC, RBC and PLT columns, bound to leucocitos, hemacias and plaquetas, are inserted
			// right after "Exame". If "Exame" is at index 2, they land at 3, 4 and 5.
			AbaProntos aba = new AbaProntos( parent, this );

			int index = aba.getColIndice( "Exame" );

			index++;
			aba.addColVisivel( index, "WBC", "leucocitos", true );

			index++;
			aba.addColVisivel( index, "RBC", "hemacias", true );

			index++;
			aba.addColVisivel( index, "PLT", "plaquetas", true );

			// Widths are counted again from "Exame": the three new columns get 65, 65 and 55, and
			// the column after them gets 62.
			index = aba.getColIndice( "Exame" );

			index++;
			aba.forceColSize( index, 65 );

			index++;
			aba.forceColSize( index, 65 );

			index++;
			aba.forceColSize( index, 55 );

			index++;
			aba.forceColSize( index, 62 );

			// Like the pending tab, this tab is not cached in examesProntos.
			aba.setBotaoResultadoDisponivel( false );
			return aba;
		} else {
			return examesProntos;
		}
	}

	// ------------------------------------------------------------//
	// RETORNO DE RESULTADOS
	// ------------------------------------------------------------//

	/**
	 * Indica se equipamento e' capaz de realizar o envio automatico de novos
	 * exames
	 */
	public boolean isAutoEnvio() {
		return true;
	}

	/**
	 * Indica se a interface e' para contador de celulas
	 */
	public boolean isContadorCelula() {
		return true;
	}

	/**
	 * Indica se interface pega uma requisicao para envio de diversas e manda
	 * somente uma
	 */
	public boolean isContadorEnvio() {
		return false;
	}

	/**
	 * Indica se permite a pesquisa por exames com excecao
	 */
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

}
