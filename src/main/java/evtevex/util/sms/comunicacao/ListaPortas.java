/*
 * Lazy singleton holding the names of the serial ports found when it is first requested; later
 * port changes do not show, because the list is built only in the constructor.
 */
package evtevex.util.sms.comunicacao;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ListaPortas {
	
	private static ListaPortas instancia = null;
	
	private List<String> portas;
	
	private ListaPortas(){
		carregarPortasDisponiveis();
	}
	
	public static ListaPortas getInstancia(){
		if(instancia == null)
			instancia = new ListaPortas();
		return instancia;
	}
	
	public List<String> getPortas(){
		return portas;
	}
	
	private void carregarPortasDisponiveis(){
		portas = new ArrayList<String>();
		// The local enumeration shadows the field, so names are added through this.portas.
		Enumeration<?> portas = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier porta;
		while (portas.hasMoreElements()){
			porta = (CommPortIdentifier) portas.nextElement();
			if (porta.getPortType() == CommPortIdentifier.PORT_SERIAL){
				this.portas.add(porta.getName());
			}
		}
	}
}
