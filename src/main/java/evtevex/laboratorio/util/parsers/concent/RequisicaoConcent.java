/*
 * Groups one Concent request: its codes, a patient object created up front, samples keyed by
 * string, and the list of exams, which all start empty.
 */
package evtevex.laboratorio.util.parsers.concent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RequisicaoConcent {
	String codigoConcent;
	String codigoEvtevex;
	String codigoAOL;
	PacienteConcent paciente = new PacienteConcent();
	Map<String, AmostraConcent> amostras = new HashMap<String, AmostraConcent>();
    ArrayList<ExameResultadoConcent> exames = new ArrayList<ExameResultadoConcent>();
}
