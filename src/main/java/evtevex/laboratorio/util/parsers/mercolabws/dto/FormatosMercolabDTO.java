/*
 * One formato of a material: its code, its name and the list of campos that criaObjetoExame reads
 * from inside that formato tag.
 */
package evtevex.laboratorio.util.parsers.mercolabws.dto;

import java.util.ArrayList;
import java.util.List;

public class FormatosMercolabDTO {
    
    private String codigoFormato;
    
    private String nomeFormato;
    
    /**
     * Starts empty, so a formato without campos gives an empty list; criaObjetoExame replaces it
     * with the list it builds.
     */
    private List<CamposExameMercolabDTO> camposExameMercolab = new ArrayList<CamposExameMercolabDTO>();
    
    public String getCodigoFormato() {
        return codigoFormato;
    }

    public void setCodigoFormato(String codigoFormato) {
        this.codigoFormato = codigoFormato;
    }

    public String getNomeFormato() {
        return nomeFormato;
    }

    public void setNomeFormato(String nomeFormato) {
        this.nomeFormato = nomeFormato;
    }

    public List<CamposExameMercolabDTO> getCamposExameMercolab() {
        return camposExameMercolab;
    }

    public void setCamposExameMercolab(List<CamposExameMercolabDTO> camposExameMercolab) {
        this.camposExameMercolab = camposExameMercolab;
    }

}
