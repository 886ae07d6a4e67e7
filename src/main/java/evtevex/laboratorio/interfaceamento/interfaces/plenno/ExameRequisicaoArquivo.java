/*
 * Holds one exam code with the child entries attached to it. The child list starts empty and
 * addExameFilho appends in call order. getExamesFilhos returns that same list, so changes made
 * through it reach this holder.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import java.util.ArrayList;
import java.util.List;

class ExameRequisicaoArquivo {

    private String exaCodigo;
    private List<ExameRequisicaoFilhoArquivo> examesFilhos;

    public ExameRequisicaoArquivo(String exaCodigo){
        this.exaCodigo = exaCodigo;
        this.examesFilhos = new ArrayList<>();
    }

    public void addExameFilho(ExameRequisicaoFilhoArquivo exameFilho){
        this.examesFilhos.add(exameFilho);
    }

    public String getExaCodigo() {
        return exaCodigo;
    }

    public List<ExameRequisicaoFilhoArquivo> getExamesFilhos() {
        return examesFilhos;
    }
}
