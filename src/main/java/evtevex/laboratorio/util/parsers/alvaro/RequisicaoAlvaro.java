/*
 * Groups a request's identifiers with its patient, its samples keyed by string and its exam
 * results; the patient and the collections start non-null and empty.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RequisicaoAlvaro {
	String codigoAlvaro;
	String codigoEvtevex;
	String codigoAOL;
	String cnes;
	PacienteAlvaro paciente = new PacienteAlvaro();
	Map<String, AmostraAlvaro> amostras = new HashMap<>();
	ArrayList<ExameResultadoAlvaro> exames = new ArrayList<>();
}
