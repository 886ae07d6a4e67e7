/*
 * Holds a result field's code, result and resistance, copies them into a new instance, and maps a
 * resistance type code to a Portuguese label.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

class CampoResultadoAlvaro implements Cloneable {

    String codigo;
    String resultado;
    String resistencia;

    @Override
    protected CampoResultadoAlvaro clone() throws CloneNotSupportedException {
        CampoResultadoAlvaro outroCampo = new CampoResultadoAlvaro();
        outroCampo.codigo = codigo;
        outroCampo.resultado = resultado;
        outroCampo.resistencia = resistencia;
        return outroCampo;
    }

    public String getResistencia(String Tipo) {
        // Only an exact "I" counts as intermediate; the other labels match on the last letter, so
        // "AI" falls through to "Desconhecido" and a null type throws.
        if (Tipo.equals("I")) {
            return "Intermediário";
        } else if (Tipo.endsWith("R")) {
            return "Resitente";
        } else if (Tipo.endsWith("S")) {
            return "Sensível";
        } else if (Tipo.endsWith("N")) {
            return "Não testado";
        }
        return "Desconhecido";
    }
    
}
