/*
 * Holds one version of an external laboratory's term for a branch, mapped column by column onto
 * table labexternoversaotermo through the annotations on each field. Branch, laboratory and
 * version string together form the key, and each is marked not null. The term text, update time,
 * acceptance time and accepting user are plain data. The class only stores and returns values;
 * reading and writing rows is left to whatever code interprets the annotations and the
 * AbstractThreadVO base.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.io.Serializable;
import java.util.Date;

@DataBaseTable(value = "labexternoversaotermo")
public class LabExternoVersaoTermoVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private LabExternoVO labExterno;
    @DataBaseField(value = "lat_versao")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String versao;
    @DataBaseField(value = "lat_datahoraatualizacao")
    @FieldTimeStamp
    private Date dataHoraAtualizacao;
    @DataBaseField(value = "lat_termo")
    private String termo;
    @DataBaseField(value = "lat_datahoraaceite")
    @FieldTimeStamp
    private Date dataHoraAceite;
    /**
     * Only the user reference is kept; until it is set it stays null, and the term then has no
     * recorded acceptor.
     */
    @DataBaseField(value = "usr_codaceite")
    @DataBaseForeignKey
    private UsuarioVO usuarioAceite;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public Date getDataHoraAtualizacao() {
        return dataHoraAtualizacao;
    }

    /**
     * Stores the caller's Date object itself, not a copy, so later changes to that Date also
     * change this value; the getter likewise hands back the stored object, and dataHoraAceite
     * behaves the same way.
     */
    public void setDataHoraAtualizacao(Date dataHoraAtualizacao) {
        this.dataHoraAtualizacao = dataHoraAtualizacao;
    }

    public String getTermo() {
        return termo;
    }

    public void setTermo(String termo) {
        this.termo = termo;
    }

    public Date getDataHoraAceite() {
        return dataHoraAceite;
    }

    public void setDataHoraAceite(Date dataHoraAceite) {
        this.dataHoraAceite = dataHoraAceite;
    }

    public UsuarioVO getUsuarioAceite() {
        return usuarioAceite;
    }

    public void setUsuarioAceite(UsuarioVO usuarioAceite) {
        this.usuarioAceite = usuarioAceite;
    }
}
