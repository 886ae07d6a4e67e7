/*
 * Plain mutable data holder with no logic: each field is read or replaced directly by its getter
 * or setter, and no value is checked or derived.
 */
package evtevex.comum;

import java.awt.Rectangle;
import java.util.Date;

class Compromisso {

    /**
     * The getter and setter pass this same Date object in and out, so changing it outside also
     * changes this record; encerramento behaves the same way.
     */
    private Date dataHora;
    private int duracao;
    private String titulo;
    /**
     * Set by neither constructor; stays null until setRetanguloPosicao is called.
     */
    private Rectangle retanguloPosicao;
    private int tempoLembrete;
    private boolean lembrado;
    private int codigo;
    /**
     * Like assunto, not taken by the full constructor, so it stays null until its setter runs.
     */
    private Date encerramento;
    private String assunto;
    private String usuario;
    private int codigoPai;

    /**
     * Leaves references null, numbers 0 and lembrado false.
     */
    public Compromisso() {
    }

    /**
     * Fills eight fields; retanguloPosicao, encerramento and assunto stay null.
     */
    public Compromisso(int codigo, Date dataHora, int duracao, String titulo, int tempoLembrete, boolean lembrado, String usuario, int codigoPai) {
        this.codigo = codigo;
        this.dataHora = dataHora;
        this.duracao = duracao;
        this.titulo = titulo;
        this.tempoLembrete = tempoLembrete;
        this.lembrado = lembrado;
        this.usuario = usuario;
        this.codigoPai = codigoPai;
    }

    public int getCodigo() {
        return codigo;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public int getDuracao() {
        return duracao;
    }

    public String getTitulo() {
        return titulo;
    }

    public Rectangle getRetanguloPosicao() {
        return retanguloPosicao;
    }

    public void setRetanguloPosicao(Rectangle retanguloPosicao) {
        this.retanguloPosicao = retanguloPosicao;
    }

    public int getTempoLembrete() {
        return tempoLembrete;
    }

    public boolean isLembrado() {
        return lembrado;
    }

    public Date getEncerramento() {
        return encerramento;
    }

    public void setEncerramento(Date encerramento) {
        this.encerramento = encerramento;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public int getCodigoPai() {
        return codigoPai;
    }

    public void setCodigoPai(int codigoPai) {
        this.codigoPai = codigoPai;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public void setDuracao(int duracao) {
        this.duracao = duracao;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setTempoLembrete(int tempoLembrete) {
        this.tempoLembrete = tempoLembrete;
    }

    public void setLembrado(boolean lembrado) {
        this.lembrado = lembrado;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }
}
