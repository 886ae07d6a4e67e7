/*
 * Defines the SX 140 equipment: each tab factory builds its rack-aware tab and inserts extra
 * columns right after the "Exame" column. The flag methods return false, turning off auto send,
 * exception search and the send and cell counters for this device.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SX140 extends AbstractInterfaceamento {

	public SX140(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		AbaExamesNaoEnviadosRack aba = new AbaExamesNaoEnviadosRack(parent, this);

		// Columns are placed by position, so "Rack" lands directly to the right of "Exame".
		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "Rack", "rack_position", false);

		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		AbaExamesPendentesRack aba = new AbaExamesPendentesRack(parent, this);

		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "Rack", "rack_position", false);

		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		ExamesProntos aba = new ExamesProntos(parent, this);

		int index = aba.getColIndice("Exame");
		index++;
		aba.addColVisivel(index, "Rack", "rack_position", false);
		index++;
		aba.addColVisivel(index, "Res.Quanti", "resultado_quantitativo", false);
		index++;
		aba.addColVisivel(index, "Rep.Quanti", "repeticao_quantitativo", false);

		// The index is read again after the three inserts, and the next two columns, "Rack" and
		// "Res.Quanti", are fixed at width 70.
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 70);
		index++;
		aba.forceColSize(index, 70);
		
		aba.setBotaoResultadoDisponivel(false);

		return aba;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return "SX 140";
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
