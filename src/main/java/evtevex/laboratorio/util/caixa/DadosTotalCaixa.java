/*
 * Accumulates the summary of one search. PesquisaCaixa.calculaTotal increments these counters and
 * sums from zero while scanning the entries, then the object is added as the last row of the
 * result table.
 */
package evtevex.laboratorio.util.caixa;

public class DadosTotalCaixa {

    /**
     * After calculaTotal it equals qtdeCredito plus qtdeDebito, because each counted entry raises
     * one of those and this field once.
     */
    private int qtdeLancamentos;
    private int qtdeCredito;
    private int qtdeDebito;
    private double totalCredito;
    private double totalDebito;

    public void setQtdeLancamentos(int qtde){
        this.qtdeLancamentos = qtde;
    }

    public void setQtdeCredito(int qtde){
        this.qtdeCredito = qtde;
    }

    public void setQtdeDebito(int qtde){
        this.qtdeDebito = qtde;
    }

    public void setTotalCredito(double valor){
        this.totalCredito = valor;
    }

    public void setTotalDebito(double valor){
        this.totalDebito = valor;
    }

    public int getQtdeLancamentos(){
        return qtdeLancamentos;
    }

    public int getQtdeCredito(){
        return qtdeCredito;
    }

    public int getQtdeDebito(){
        return qtdeDebito;
    }

    public double getTotalCredito(){
        return totalCredito;
    }

    public double getTotalDebito(){
        return totalDebito;
    }
}
