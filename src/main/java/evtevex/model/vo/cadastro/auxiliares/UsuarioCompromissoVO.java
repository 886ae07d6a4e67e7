/*
 * Holds one row of the usuariocompromisso table. The key is the pair UsuarioVO usuario plus
 * integer codigo, so each entry belongs to one user. Timing data is split across a String
 * dataHora, Integer duracao and tempoLembrete, and a java.util.Date encerramento. The Boolean
 * lembrado sits alongside them. Accessors copy references directly, so nothing is converted
 * between these forms.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela usuariocompromisso (mesmas colunas de UsuarioCompromissoBean).
 */
@DataBaseTable(value = "usuariocompromisso")
public class UsuarioCompromissoVO extends AbstractThreadVO {

    /**
     * A whole UsuarioVO tagged with the single column usr_codigo and marked foreign key. It is the
     * first key part, so codigo is unique only per user.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private UsuarioVO usuario;

    @DataBaseField(value = "uco_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    /**
     * Kept as a String, not a Date, so this class does no parsing or validation. Its format is
     * whatever the writer stored.
     */
    @DataBaseField(value = "uco_datahora")
    private String dataHora;

    @DataBaseField(value = "uco_duracao")
    private Integer duracao;

    @DataBaseField(value = "uco_titulo")
    private String titulo;

    @DataBaseField(value = "uco_assunto")
    private String assunto;

    @DataBaseField(value = "uco_tempolembrete")
    private Integer tempoLembrete;

    /**
     * A Boolean wrapper, so it may be null besides true or false. Callers must handle null before
     * unboxing.
     */
    @DataBaseField(value = "uco_lembrado")
    private Boolean lembrado;

    /**
     * The only Date field here. Because java.util.Date is mutable, the object stored is the same
     * one callers hand in or read out.
     */
    @DataBaseField(value = "uco_encerramento")
    private Date encerramento;

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public Integer getDuracao() {
        return duracao;
    }

    public void setDuracao(Integer duracao) {
        this.duracao = duracao;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public Integer getTempoLembrete() {
        return tempoLembrete;
    }

    public void setTempoLembrete(Integer tempoLembrete) {
        this.tempoLembrete = tempoLembrete;
    }

    public Boolean getLembrado() {
        return lembrado;
    }

    public void setLembrado(Boolean lembrado) {
        this.lembrado = lembrado;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this record's
     * encerramento.
     */
    public Date getEncerramento() {
        return encerramento;
    }

    /**
     * Keeps the caller's Date instance without copying it. Later changes the caller makes to that
     * Date show up here.
     */
    public void setEncerramento(Date encerramento) {
        this.encerramento = encerramento;
    }

}
