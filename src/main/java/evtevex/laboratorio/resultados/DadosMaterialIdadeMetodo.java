/*
 * A material, with code and description, that carries a list of age ranges, passing false for both
 * extra flags of DadosMaterial. Each DadosIdade holds its own methods, forming a material to age
 * ranges to methods tree.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.dados.DadosMaterial;

import java.util.ArrayList;

class DadosMaterialIdadeMetodo extends DadosMaterial {

    private ArrayList<DadosIdade> idades = new ArrayList<>();

    public DadosMaterialIdadeMetodo(int codigo, String descricao) {
        super(codigo, descricao, false, false);
    }

    public void adicionarIdade(DadosIdade idade) {
        this.idades.add(idade);
    }

    public ArrayList<DadosIdade> getIdades() {
        return this.idades;
    }
}
