/*
 * Holds a patient's identifiers, birth date, name and sex as text; toString returns only the name,
 * or null if unset.
 */
package evtevex.laboratorio.util.parsers.jalisws;

/**
 * Classe modelo do PACIENTE do EvtevexWS.
 */
public class PacienteEvtevexWS {

    String codigoAlvaro;
    String codigoEvtevex;
    String codigoAOL;
    String dataNascimento;
    String nome;
    String sexo;

    @Override
    public String toString() {
        return nome;
    }
}
