/*
 * Callbacks fired when a hospital integration starts and when it finishes.
 */
package evtevex.integracaohospitais.util;

import java.util.EventListener;

public interface IntegracaoHospitalListener extends EventListener {

	void integracaoIniciada();
	
	void integracaoFinalizada();
	
}
