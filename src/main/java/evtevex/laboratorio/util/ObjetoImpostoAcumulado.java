/*
 * Holds the total of the notes together with the INSS, ISS, CSLL, COFINS and PIS amounts, as
 * doubles.
 */
package evtevex.laboratorio.util;

class ObjetoImpostoAcumulado {

    double totalNotas = 0D;
    double inss       = 0D;
    double iss        = 0D;
    double csll       = 0D;
    double cofins     = 0D;
    double pis        = 0D;

    /**
     * Stores the six amounts as given, with no checks on sign or range.
     */
    public ObjetoImpostoAcumulado(double totalNotas, double inss, double iss, double csll, double cofins, double pis) {
        this.totalNotas = totalNotas;
        this.inss       = inss;
        this.iss        = iss;
        this.csll       = csll;
        this.cofins     = cofins;
        this.pis        = pis;
    }
    
    
    public double getTotalNotas() {
        return totalNotas;
    }

    public double getInss() {
        return inss;
    }

    public double getIss() {
        return iss;
    }

    public double getCsll() {
        return csll;
    }

    public double getCofins() {
        return cofins;
    }

    public double getPis() {
        return pis;
    }
    
    /**
     * Only the notes total has a setter. The tax amounts can be changed later only through the
     * package-private fields.
     */
    public void setTotalNotas(double totalNotas) {
        this.totalNotas = totalNotas;
    }
}
