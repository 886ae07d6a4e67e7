/*
 * Simulates traffic for the Urit 8210 link by inheriting the Urit 8030 listener and replacing its
 * teste method with a dialog. Depending on the button chosen, it feeds a fixed HL7 query or result
 * message, built around a tube number the user types, into the inherited parse method, or writes
 * one control character to the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8210;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;

import java.io.IOException;

import javax.swing.JOptionPane;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.urit8030.InterfaceListener {

	@Override
	public void teste() {

		// The return value is the index of the clicked button, 0 for Query through 4 for ENK, or
		// -1 when the dialog is closed; -1 matches no branch, so nothing happens.
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT", "ENK"}, null);
		
		if(op==0) {
		   String tubo = JOptionPane.showInputDialog("Informe o tubo");
		   query(tubo);
		} else if (op==1) {
		   // The cast requires the inherited port to be a PortaSocketServer, otherwise
		   // ClassCastException is thrown. The written string is the single character with code 5,
		   // and a write failure is only printed.
		   try {
			      ((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
			} catch (IOException e) {
			    e.printStackTrace();
			}
		} else if (op==2) {
			String tubo = JOptionPane.showInputDialog("Informe o tubo");
		    resultado(tubo);
		} else if (op==3) {
		try {
		      ((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
		} catch (IOException e) {
		e.printStackTrace();
		}
		} else if (op==4) {
			try {
				((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
			} catch (IOException e) {
			e.printStackTrace();
			}
		}
		
	}
	
	// Simula o recebimento de uma mensagem ORU^R01 com resultados para o tubo informado
	private void resultado(String tubo) {
		// Only the tube varies; it fills the second OBR field, while the patient, dates and the
		// four OBX results stay fixed.
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|urit|8210|||20150813101730||ORU^R01|201508130001|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||||null||0|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|1|" + tubo + "|201208290001|urit^8030|N||2012-08-29||||||||other0|||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|1|ALB|11.8|g/l|35.0-55.0|N|||F||0.3279|2012-08-29||Server||[CR]");
		tmp.append("OBX|2|NM|2|COL|1.43|g/L|0.73-1.69|N|||F||0.3767|2012-08-29||Server||[CR]");
		tmp.append("OBX|3|NM|3|TRIG|4.47|mmol/L|2.07-3.10|N|||F||0.7833|2012-08-29||Server||[CR]");
		tmp.append("OBX|4|NM|4|HDL|19.2|g/L|0-50|N|||F||-7.0474|2012-08-29||Server||[CR]");
		tmp.append("[EB][CR]");
		
		parse(TestesInterface.arruma(tmp.toString()));

	}
	
	// Simula o recebimento de uma consulta QRY^Q02 para o tubo informado
	private void query(String tubo) {
		
		StringBuilder tmp = new StringBuilder();
		// The tube fills both the tenth MSH field and the eighth QRD field, so the simulated query
		// is keyed by it. A cancelled input dialog makes it null, which concatenation writes as
		// the text null.
		tmp.append("[SB]MSH|^~\\&|urit|8210|||20120830104844||QRY^Q02|" + tubo + "|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20120830104844|R|D|0|||RD|" + tubo + "|OTH|||T|[CR]");
		tmp.append("QRF|8030|20120821000000|20120821235959|||RCT|COR|ALL||[CR]");
		tmp.append("[EB][CR]");
	
		parse(TestesInterface.arruma(tmp.toString()));
		
	}

	
}
