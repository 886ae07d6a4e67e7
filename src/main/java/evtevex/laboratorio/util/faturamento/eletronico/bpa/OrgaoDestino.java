/*
 * Maps the destination body to the one-letter code written in the BPA header, E for state and M
 * for municipal, and gives a readable name through toString.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

public enum OrgaoDestino {

    ESTADUAL("E"),
    MUNICIPAL("M");
    
    private String sigla;
    
    private OrgaoDestino(String sigla) {
        this.sigla = sigla;
    }
    
    public String getSigla() {
        return sigla;
    }
    
    @Override
    public String toString() {
        if (isEstadual()) {
            return "Estadual";
        }
        return "Municipal";
    }

    private boolean isEstadual() {
        return sigla.equals("E");
    }

}
