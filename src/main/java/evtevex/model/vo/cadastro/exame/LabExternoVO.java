/*
 * Maps a row of labexterno, the settings record for one LabExternoVO within a FilialVO, keyed by
 * that FilialVO and an Integer codigo. Besides a description, it holds the conferirAutomatico and
 * agruparmultiguias flags, a user code, a web model code and a free-text configuration.
 * LabExternoLogIntegracaoVO and LabExternoLotePardiniVO in this package reference it through
 * lae_codigo. The accessors only read and write fields.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;

@DataBaseTable("labexterno")
public class LabExternoVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * The codigo is unique only together with the FilialVO, so the same number can name a
     * different record under another FilialVO.
     */
    @DataBaseField(value = "lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "lae_descricao")
    private String descricao;
    
    /**
     * This Boolean has no default, so a newly built object reads null here rather than false.
     * Testing it in a plain if unboxes the value and throws NullPointerException when it is null.
     */
    @DataBaseField(value = "lae_conferirautomatico")
    private Boolean conferirAutomatico;
    
    /**
     * The user code is stored as a String in usr_codconferir, not as a UsuarioVO reference, and it
     * is not marked as a foreign key.
     */
    @DataBaseField(value = "usr_codconferir")
    private String codigoUsuarioConferir;

    /**
     * The web model code is an Integer with no default, so it reads null until it is set.
     */
    @DataBaseField(value = "lae_codigomodeloweb")
    private Integer codigoModeloWeb;

    @DataBaseField(value = "lae_agruparmultiguias")
    private Boolean agruparmultiguias;

    /**
     * The configuration is held as plain text, and this class neither parses nor validates it.
     */
    @DataBaseField(value = "lae_configuracao")
    private String configuracao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getConferirAutomatico() {
        return conferirAutomatico;
    }

    public void setConferirAutomatico(Boolean conferirAutomatico) {
        this.conferirAutomatico = conferirAutomatico;
    }

    public String getCodigoUsuarioConferir() {
        return codigoUsuarioConferir;
    }

    public void setCodigoUsuarioConferir(String codigoUsuarioConferir) {
        this.codigoUsuarioConferir = codigoUsuarioConferir;
    }

    public Integer getCodigoModeloWeb() {
        return codigoModeloWeb;
    }

    public void setCodigoModeloWeb(Integer codigoModeloWeb) {
        this.codigoModeloWeb = codigoModeloWeb;
    }

    public Boolean getAgruparmultiguias() {
        return agruparmultiguias;
    }

    public void setAgruparmultiguias(Boolean agruparmultiguias) {
        this.agruparmultiguias = agruparmultiguias;
    }

    public String getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(String configuracao) {
        this.configuracao = configuracao;
    }
}
