/*
 * Shows a previous result as read-only text in a typing form: the field cannot be edited, cannot
 * take focus and has no border, and its text is the value reported to callers. Size and position
 * go to the owner component when one is set. Printing, removal-when-empty, source, order, links
 * and the result tag are plain settings kept here.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class ResultadoAnteriorDigitacao extends JTextField implements ComponenteDigitacao {

    private Componente dono;
    private boolean imprimir;
    private boolean removerVazio;
    private String origem = "";
    private int ordem;
    private List<String> ligacoes = new ArrayList<String>();
    private String tagResultado = "";

    public ResultadoAnteriorDigitacao() {
        super();
        setFocusable(false);
        setEditable(false);
        setBorder(null);
    }

    public void setDono(Componente dono) {
        this.dono = dono;
    }

    public Componente getDono() {
        return dono;
    }

    public String getNome() {
        return getName();
    }

    public boolean imprimir() {
        return imprimir;
    }

    public boolean vazio() {
        // Blank text, including text made only of spaces, counts as empty.
        return getStringValor().trim().length() == 0;
    }

    @Override
    public void setRemoverVazio(boolean valor) {
        removerVazio = valor;
    }

    public boolean removerVazio() {
        return removerVazio;
    }

    public boolean salvarParcialmente() {
        return true;
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public List<String> getLigacoes() {
        return ligacoes;
    }

    public void setLigacoes(List<String> lig) {
        // Copies the given entries into the field's own list, so later changes to the caller's
        // list are not seen; a null list makes addAll throw.
        ligacoes.clear();
        ligacoes.addAll(lig);
    }

    public void setDimensoes(Rectangle dim) {
        if (dono != null) {
            dono.setDimensoes(dim);
        }
        setBounds(dim);
    }

    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    public Rectangle getDimensoes() {
        // Without an owner an empty rectangle is returned, even if setDimensoes has set Swing
        // bounds.
        if (dono != null) {
            return dono.getDimensoes();
        }
        return new Rectangle();
    }

    public String getStringValor() {
        return getText();
    }

    public int getAlinhamentoHorizontal() {
        return getHorizontalAlignment();
    }

    public void setAlinhamentoHorizontal(int alinhamento) {
        setHorizontalAlignment(alinhamento);
    }

    public void setTagResultado(String tagResultado) {
        this.tagResultado = tagResultado;
    }

    public String getTagResultado() {
        return tagResultado;
    }

}
