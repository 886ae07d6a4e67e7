/*
 * Holds one exam code and the child entries added to it in insertion order; getExamesFilhos
 * returns the list itself, so changes made through it change this object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import java.util.ArrayList;
import java.util.List;

public class ExameRequisicaoArquivo {

    private String exaCodigo;
    private List<ExameRequisicaoFilhoArquivo> examesFilhos;

    public ExameRequisicaoArquivo(String exaCodigo) {
        this.exaCodigo = exaCodigo;
        this.examesFilhos = new ArrayList<ExameRequisicaoFilhoArquivo>();
    }

    public void addExameFilho(ExameRequisicaoFilhoArquivo exameFilho) {
        this.examesFilhos.add(exameFilho);
    }

    public String getExaCodigo() {
        return exaCodigo;
    }

    public List<ExameRequisicaoFilhoArquivo> getExamesFilhos() {
        return examesFilhos;
    }

}
