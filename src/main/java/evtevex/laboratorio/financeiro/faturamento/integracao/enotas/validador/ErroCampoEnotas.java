/*
 * Pairs a validation message with the CampoEnotas it refers to and carries mutable slots for the
 * widgets and VO used to enter a correction. Only descricao and campoEnotas come from the
 * constructor; the text field, combo box and VO start null and both flags start false until a
 * caller sets them.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador;

import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.TTextField;

import javax.swing.JComboBox;

public class ErroCampoEnotas {

    private String descricao = null;
    /**
     * Stays null until a caller attaches a correction widget, so getTextCorrecao and getListaCombo
     * may return null.
     */
    private TTextField textCorrecao = null;
    private CampoEnotas campoEnotas;
    private AbstractThreadVO vo = null;
    private JComboBox listaCombo = null;
    private boolean isNullCadastro = false;
    private boolean isCombo = false;

    public ErroCampoEnotas(String descricao, CampoEnotas campoEnotas) {
        this.descricao = descricao;
        this.campoEnotas = campoEnotas;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public TTextField getTextCorrecao() {
        return textCorrecao;
    }

    public void setTextCorrecao(TTextField textCorrecao) {
        this.textCorrecao = textCorrecao;
    }

    public CampoEnotas getCampoEnotas() {
        return campoEnotas;
    }

    public void setCampoEnotas(CampoEnotas campoEnotas) {
        this.campoEnotas = campoEnotas;
    }

    public AbstractThreadVO getVo() {
        return vo;
    }

    public void setVo(AbstractThreadVO vo) {
        this.vo = vo;
    }

    public JComboBox getListaCombo() {
        return listaCombo;
    }

    public void setListaCombo(JComboBox listaCombo) {
        this.listaCombo = listaCombo;
    }

    public boolean isNullCadastro() {
        return isNullCadastro;
    }

    public void setNullCadastro(boolean nullCadastro) {
        isNullCadastro = nullCadastro;
    }

    public boolean isCombo() {
        return isCombo;
    }

    public void setCombo(boolean combo) {
        isCombo = combo;
    }
}
