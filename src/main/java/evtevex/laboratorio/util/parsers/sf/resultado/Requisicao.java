/*
 * Mutable request record. Branch code, request code and patient are fixed at construction; cip,
 * convenio, destination and exams are set afterwards. Exams are kept as a list in insertion order
 * and searched linearly by their SFranco code.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Requisicao {

    private Integer codigoFilial;
    private Integer codigo;
    private BigInteger cip;
    /**
     * Starts as an empty list. getExames hands out this same list, so callers can add exams to it
     * directly, and setExames replaces the whole reference.
     */
    private List<Exame> exames = new ArrayList<>();
    private Paciente paciente;
    private Integer codigoConvenio;
    private String codigoDestino;

    public Integer getCodigoConvenio() {
        return codigoConvenio;
    }

    public void setCodigoConvenio(Integer codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
    }

    public String getCodigoDestino() {
        return codigoDestino;
    }

    public void setCodigoDestino(String codigoDestino) {
        this.codigoDestino = codigoDestino;
    }

    public Requisicao(Integer codigoFilial, Integer codigo, Paciente paciente) {
        this.codigoFilial = codigoFilial;
        this.codigo = codigo;
        this.paciente = paciente;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public BigInteger getCip() {
        return cip;
    }

    public void setCip(BigInteger cip) {
        this.cip = cip;
    }

    public Integer getCodigoFilial() {
        return codigoFilial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public List<Exame> getExames() {
        return exames;
    }

    /**
     * Returns the first exam whose SFranco code matches, ignoring case, or null when none matches.
     * Every exam in the list needs a non-null codigoNoSFranco, because that code is dereferenced
     * before the comparison.
     */
    public Exame getExameByCodigoNoSFranco(String codigoNoSFranco) {
        for (Exame exame : exames) {
            if (exame.getCodigoNoSFranco().equalsIgnoreCase(codigoNoSFranco)) return exame;
        }
        return null;
    }

    public void setExames(List<Exame> exames) {
        this.exames = exames;
    }
}
