/*
 * Groups one request's codes, patient, samples keyed by string, and exam results into
 * package-private fields. The collections and the patient start empty rather than null.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequisicaoEvtevexWS {

	 String              codigoAlvaro;
	 String				codigoEvtevex;
	 String              codigoAOL;
     PacienteEvtevexWS          paciente           = new PacienteEvtevexWS();
     Map<String, AmostraEvtevexWS>  amostras     = new HashMap<String, AmostraEvtevexWS>();
     ArrayList<ExameResultadoEvtevexWS>  exames			            = new ArrayList<ExameResultadoEvtevexWS>();

}
