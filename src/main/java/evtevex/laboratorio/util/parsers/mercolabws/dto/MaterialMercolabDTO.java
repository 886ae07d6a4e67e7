package evtevex.laboratorio.util.parsers.mercolabws.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Um material do exame Mercolab, com o método e os formatos (máscaras) de resultado. A lista de
 * formatos começa vazia.
 */
public class MaterialMercolabDTO {

    private String descricaoMaterial;

    private String metodo;

    private List<FormatosMercolabDTO> formatosMercolab = new ArrayList<FormatosMercolabDTO>();

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial = descricaoMaterial;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public List<FormatosMercolabDTO> getFormatosMercolab() {
        return formatosMercolab;
    }

    public void setFormatosMercolab(List<FormatosMercolabDTO> formatosMercolab) {
        this.formatosMercolab = formatosMercolab;
    }

}
