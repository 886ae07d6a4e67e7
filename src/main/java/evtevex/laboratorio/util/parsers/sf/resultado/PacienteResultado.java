/*
 * Groups one patient's exam results, identified by cip, in a TreeMap keyed by exam code. Equality
 * compares cip with Objects.equals, and the hash is cip's own hash.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import java.math.BigInteger;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Represents a Paciente
 */
public class PacienteResultado {

    private BigInteger cip;
    private Map<String, ExameResultado> exames = new TreeMap<>();

    public PacienteResultado(BigInteger cip) {
        this.cip = cip;
    }

    public BigInteger getCip() {
        return cip;
    }

    public ExameResultado getExame(String codigoExame){
        return exames.get(codigoExame);
    }

    /**
     * The key is the exam's code, matched case-sensitively, so the last result added wins. Adding
     * two results coded "X" keeps only the second one.
     */
    public void addExame(ExameResultado exame){
        exames.put(exame.getCodigo(), exame);
    }

    public Set<String> getCodigosExames(){
        return exames.keySet();
    }

    /**
     * Returns the internal map itself, so changes made by the caller reach this patient.
     */
    public Map<String, ExameResultado> getExames() {
        return exames;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PacienteResultado){
            PacienteResultado outroResultado = (PacienteResultado)obj;
            return Objects.equals(outroResultado.getCip(), this.cip);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.cip.hashCode();
    }

}
