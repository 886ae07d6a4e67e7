package evtevex.laboratorio.resultados;

import javax.swing.JLabel;

/**
 * Aba de um resultado importado em PDF: mostra o aviso e guarda as chaves do exame para abrir o
 * arquivo e a situação para a cor da aba.
 */
class LabelResultadoPDF extends JLabel {

    private static final long serialVersionUID = 1L;

    private String filial;
    private String requisicao;
    private String exame;
    private String material;
    private String situacao;

    public LabelResultadoPDF(String texto) {
        super(texto);
    }

    public String getFilial() {
        return filial;
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(String requisicao) {
        this.requisicao = requisicao;
    }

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

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
