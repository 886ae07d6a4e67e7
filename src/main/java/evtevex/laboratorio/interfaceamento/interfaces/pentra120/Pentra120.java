/*
 * Configures the AbstractABXInterfaceamento behaviour only through flag overrides: automatic
 * sending, send counter and exam search with exceptions are off, cell counter and flag display are
 * on, and no logo is supplied.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra120;

import evtevex.laboratorio.interfaceamento.padroes.abx.AbstractABXInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Pentra120 extends AbstractABXInterfaceamento {
	
	public Pentra120(JFrame parent) {
		super(parent);
	}
	
	@Override
	public String getName() {
		return "Horiba Pentra 120";
	}
	
	public ImageIcon getLogoEquipamento() {
		return null;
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
		return true;
	}
	
	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}
	@Override
	public boolean mostraFlags() {
		return true;
	}
}
