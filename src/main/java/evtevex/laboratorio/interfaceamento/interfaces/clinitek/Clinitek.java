/*
 * Equipment definition for the Clinitek urine analyzer. It builds the tabs for unsent, pending,
 * ready and exception records and reports fixed flags. The flags say requests are sent
 * automatically, with no send or cell counters and no search for exams that have exceptions. Every
 * tab is a new object bound to this equipment and its parent frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.clinitek;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Clinitek extends AbstractInterfaceamento {
	public Clinitek(JFrame parent) {
	    super(parent);
	}

	@Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
    public PanelAbaAbstrata getAbaPendentes() {
		// Pending records show no result button.
		AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
    public PanelAbaAbstrata getAbaProntos() {
		AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
		// The column right after "Exame" is forced to a width of 50. Example: if "Exame" is column
		// 3, column 4 gets width 50.
		int index = aba.getColIndice("Exame");
		index = aba.getColIndice("Exame");
		index++;
		aba.forceColSize(index, 50);
		// Ready records allow neither repetition nor result viewing from this tab.
		aba.setBotaoRepeticaoDisponivel(false);
		aba.setBotaoResultadoDisponivel(false);
		return aba;
	}

	@Override
    public AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

    public ImageIcon getLogoEquipamento() {
		// No equipment logo is supplied.
		return null;
	}

	@Override
	public String getName() {
		// The same display name is returned by this package's factory.
		return "Siemens Clinitek Status";
	}

	@Override
	public boolean isAutoEnvio() {
		// Requests are sent automatically.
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


}
