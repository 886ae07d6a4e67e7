package evtevex.laboratorio.interfaceamento.interfaces.pentraxlr;

import evtevex.laboratorio.interfaceamento.padroes.abx.AbstractABXInterfaceamento;

import javax.swing.JFrame;

/**
 * ABX-protocol interface for the Pentra XLR. Its behaviour is selected only through the flags
 * below.
 */
public class PentraXLR extends AbstractABXInterfaceamento {

	public PentraXLR(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "Pentra XL";
	}

	@Override
	public boolean isAutoEnvio() {
		return true; //identifica a amostra automaticamente
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
			return false; //os exames usados e os examo enviados devem ser os mesmos. Usando o aparelho todo, tem que estar correto
	}

	@Override
	public boolean isContadorEnvio() {
		return false; //não necessita enviar contadores de células
	}

	@Override
	public boolean isContadorCelula() {
		// Cell counters are received, although none are sent (see isContadorEnvio).
		return true;
	}

	@Override
	public boolean mostraFlags() {
		return true;
	}


}
