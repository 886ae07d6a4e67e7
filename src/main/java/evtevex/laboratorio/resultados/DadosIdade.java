/*
 * An age range with start and end values, each with its own unit code, plus the methods, each a
 * code and description, that apply within it. toString joins each value with its unit as converted
 * by Tipos.tipoIdade, giving "0 <unit> a 12 <unit>" for ages 0 and 12.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Tipos;

import java.util.ArrayList;

class DadosIdade {

    /**
     * Package-private, so other classes in this package read these directly.
     */
    int idadeInicial;
    int idadeFinal;
    String tipoInicial;
    String tipoFinal;
    
    private ArrayList<DadosMetodo> metodos = new ArrayList<>();

    public DadosIdade(int idadeInicial, int idadeFinal, String tipoInicial, String tipoFinal) {
        this.idadeInicial = idadeInicial;
        this.idadeFinal = idadeFinal;
        this.tipoInicial = tipoInicial;
        this.tipoFinal = tipoFinal;
    }

    /**
     * Appends in call order; the same code can be added twice.
     */
    public void adicionarMetodo(String codigo, String descricao) {
        this.metodos.add(new DadosMetodo(codigo, descricao));
    }

    public ArrayList<DadosMetodo> getMetodos() {
        return this.metodos;
    }

    @Override
    public String toString() {
        return String.valueOf(this.idadeInicial) + " " + Tipos.tipoIdade(this.tipoInicial) + " a " + String.valueOf(this.idadeFinal) + " " + Tipos.tipoIdade(this.tipoFinal);
    }
}
