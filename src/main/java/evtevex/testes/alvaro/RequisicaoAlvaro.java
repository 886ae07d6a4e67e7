/*
 * Holds one parsed request: its three codes, patient, samples and exams. The lists start empty.
 */
package evtevex.testes.alvaro;

import java.util.ArrayList;

class RequisicaoAlvaro {
	String codigoAlvaro;
	String codigoEvtevex;
	String codigoAOL;
	
	PacienteAlvaro paciente = new PacienteAlvaro();
	ArrayList<AmostraAlvaro> amostras = new ArrayList<AmostraAlvaro>();
	ArrayList<ExameAlvaro> exames = new ArrayList<ExameAlvaro>();
}
