/*
 * Holds a row of the setores table, keyed by filial and set_codigo, with a description marked
 * not-null, display and printer details, a user reference marked not-null and an optional
 * IdentificadorLaminaBean reference. Each setter assigns its field and then records the property
 * name through addCampoAlterado. toVO creates a SetorVO holding only codigo and descricao, which
 * it reads through the getters.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

@DataBaseTable("setores")
public class SetorBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField("set_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * descricao carries a not-null mark here, alongside the two key fields and usuario.
     */
    @DataBaseField("set_descricao")
    @DataBaseFieldNotNull
    private String descricao;
    @DataBaseField("set_responsavel")
    private String responsavel;
    @DataBaseField("set_cor")
    private String cor;
    @DataBaseField("set_sigla")
    private String sigla;
    @DataBaseField("set_impressora")
    private String impressora;
    @DataBaseField("set_enviarmensagem")
    private Boolean enviarMensagem;
    /**
     * usuario is annotated as a not-null foreign key but is not part of the primary key, so
     * several sectors may refer to the same user.
     */
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;
    /**
     * This reference is typed as a bean, IdentificadorLaminaBean, where the other reference fields
     * are VOs, and it has no not-null mark.
     */
    @DataBaseField("ide_codigo")
    @DataBaseForeignKey
    private IdentificadorLaminaBean identificadorLamina;

    /**
     * Records "identificadorLamina", the field name, not the column ide_codigo.
     */
    public void setIdentificadorLamina(IdentificadorLaminaBean identificadorLamina) {
        this.identificadorLamina = identificadorLamina;
        addCampoAlterado("identificadorLamina");
    }

    public IdentificadorLaminaBean getIdentificadorLamina() {
        return identificadorLamina;
    }

    @Override
    public AbstractThreadBean toVO() {
        SetorVO vo = new SetorVO();
        // Values come through the getters rather than the fields, so a subclass that overrides
        // getCodigo or getDescricao changes what the VO receives.
        vo.setCodigo(this.getCodigo());
        vo.setDescricao(this.getDescricao());
        return vo;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
        addCampoAlterado("responsavel");
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
        addCampoAlterado("cor");
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
        addCampoAlterado("sigla");
    }

    public String getImpressora() {
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
        addCampoAlterado("impressora");
    }

    public Boolean getEnviarMensagem() {
        return enviarMensagem;
    }

    /**
     * Boxed flag: null, TRUE and FALSE are all stored as given, and each call records
     * "enviarMensagem" as changed.
     */
    public void setEnviarMensagem(Boolean enviarMensagem) {
        this.enviarMensagem = enviarMensagem;
        addCampoAlterado("enviarMensagem");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }
}
