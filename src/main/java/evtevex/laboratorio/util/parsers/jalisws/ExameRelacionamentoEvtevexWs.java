package evtevex.laboratorio.util.parsers.jalisws;

import java.util.ArrayList;
import java.util.List;

/**
 * Exame e material do Evtevex relacionados a um exame do laboratório externo (XML do
 * relacionamento), com os exames desmembrados filhos.
 */
public class ExameRelacionamentoEvtevexWs {

    private String exame;
    private String material;
    private String xml;
    private List<ExameRelacionamentoEvtevexWs> exameDesm = new ArrayList<ExameRelacionamentoEvtevexWs>();

    public String getExame() {
        return exame;
    }

    public void setExame(String exame) {
        this.exame = exame;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * Devolve a própria lista; os filhos são adicionados por ela.
     */
    public List<ExameRelacionamentoEvtevexWs> getExameDesm() {
        return exameDesm;
    }
}
