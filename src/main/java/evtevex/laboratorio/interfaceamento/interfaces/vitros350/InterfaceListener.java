/*
 * Vitros 350 listener that inherits all transmission handling from the Vitros 250 listener. It
 * only overrides teste, which prints a marker and parses a hard-coded frame through
 * TestesInterface.arruma.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

import evtevex.laboratorio.interfaceamento.util.TestesInterface;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.vitros250.InterfaceListener {

	@Override
	public void teste() {
		vitros350();
		
	}

	public void vitros350(){
		System.out.println("vitros350");
		StringBuilder tmp = new StringBuilder();
		String req = "010001164104";
		
		tmp.append("[SOH]p\"D1032480204[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]")
		   .append(req)
		   .append("[SP][SP][SP]10'41.000");

		tmp.append("#[SP][SP][SP][SP]1.8[SP][SP]000}");
		tmp.append("![SP][SP][SP][SP]0.7[SP][SP]000}");
		tmp.append("|3801[SP][SP][SP][SP][SP][SP]]6[CR]");

		// Clearing the builder discards the first frame, so only the second one built is parsed.
		tmp.setLength(0);
		tmp.append("[SOH]p\"D1505560808[SP][SP][SP][SP][SP][SP]");
		tmp.append("[SP][SP][SP][SP][SP][SP][SP][SP][SP]3001518304");

		tmp.append("[SP][SP][SP][SP][SP]10!51.000$");
		tmp.append("[SP][SP]658.[SP][SP][SP]000OD}%[SP][SP]167.[SP][SP][SP]00A[CR]");

		parse(TestesInterface.arruma(tmp.toString()));

	}
	
}
