/*
 * Carries one compromisso row of a user: a composite key of usuario and codigo, plus start time,
 * duration, title, subject, reminder and closing values. Each setter stores its value and reports
 * the Java field name to addCampoAlterado. toVO builds a UsuarioCompromissoVO from only part of
 * these fields.
 */
package evtevex.model.bean.configuracao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.UsuarioCompromissoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;



@DataBaseTable("usuariocompromisso")
public class UsuarioCompromissoBean extends AbstractThreadBean {

    /**
     * The key combines two annotated fields, usuario and codigo, both marked not-null; usuario
     * holds a whole UsuarioVO rather than a plain code.
     */
    @DataBaseField("usr_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private UsuarioVO usuario;
    @DataBaseField("uco_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * dataHora is kept as a String while encerramento below is a java.util.Date, so no date
     * conversion happens anywhere in this class.
     */
    @DataBaseField("uco_datahora")
    private String dataHora;
    @DataBaseField("uco_duracao")
    private Integer duracao;
    @DataBaseField("uco_titulo")
    private String titulo;
    @DataBaseField("uco_assunto")
    private String assunto;
    @DataBaseField("uco_tempolembrete")
    private Integer tempoLembrete;
    @DataBaseField("uco_lembrado")
    private Boolean lembrado;
    @DataBaseField("uco_encerramento")
    private Date encerramento;



    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * The value is stored as given; passing null clears the field but still reports usuario as
     * changed.
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
        this.addCampoAlterado("dataHora");
    }

    public Integer getDuracao() {
        return duracao;
    }

    public void setDuracao(Integer duracao) {
        this.duracao = duracao;
        this.addCampoAlterado("duracao");
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        this.addCampoAlterado("titulo");
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
        this.addCampoAlterado("assunto");
    }


    public Integer getTempoLembrete() {
        return tempoLembrete;
    }

    /**
     * The reported name is the camel-case tempoLembrete, matching the field rather than the
     * lower-case parameter.
     */
    public void setTempoLembrete(Integer tempolembrete) {
        this.tempoLembrete = tempolembrete;
        this.addCampoAlterado("tempoLembrete");
    }

    public Boolean getLembrado() {
        return lembrado;
    }

    public void setLembrado(Boolean lembrado) {
        this.lembrado = lembrado;
        this.addCampoAlterado("lembrado");
    }

    public Date getEncerramento() {
        return encerramento;
    }

    public void setEncerramento(Date encerramento) {
        this.encerramento = encerramento;
        this.addCampoAlterado("encerramento");
    }

    /**
     * Only codigo, dataHora, duracao, titulo and usuario are set on the VO; assunto,
     * tempoLembrete, lembrado and encerramento are not passed to it.
     */
    @Override
    public AbstractThreadBean toVO() {
        UsuarioCompromissoVO uco = new UsuarioCompromissoVO();
        uco.setCodigo(this.codigo);
        uco.setDataHora(this.dataHora);
        uco.setDuracao(this.duracao);
        uco.setTitulo(this.titulo);
        uco.setUsuario(this.usuario);
        return uco;
    }

}
