/*
 * Models one loteapoio row for a FilialVO, identified by codigo and id. It holds optional
 * references to a ConvenioVO, a PacienteVO and two UsuarioVO fields, plus a triagem flag, a
 * caixaApoio string and three separate timestamps. Each setter assigns its field and then passes
 * the field's Java name to the inherited addCampoAlterado. toVO yields null instead of a value
 * object.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("loteapoio")
public class LoteApoioBean extends AbstractThreadBean {

    /**
     * The key is filial, codigo and id together. All three are marked not null, and only filial is
     * also a foreign key.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("lot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("lot_id")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer id;
    /**
     * convenio, usuario, paciente and usuarioRecebeuCaixa are foreign keys without
     * DataBaseFieldNotNull, so any of them may be null.
     */
    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;
    @DataBaseField("usr_codrecebeucaixa")
    @DataBaseForeignKey
    private UsuarioVO usuarioRecebeuCaixa;
    /**
     * dataHora, dataHoraTriagem and dataRecebeuCaixa are independent nullable timestamps. Nothing
     * here orders them or sets one when another is set.
     */
    @DataBaseField("lot_datahora")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * triagem is a Boolean, not a boolean, so it can be true, false or null. Unboxing getTriagem()
     * into a primitive throws a NullPointerException when the value is null.
     */
    @DataBaseField("lot_triagem")
    private Boolean triagem;
    @DataBaseField("lot_datahoratriagem")
    @FieldTimeStamp
    private Date dataHoraTriagem;
    /**
     * caixaApoio is a free String with no not-null mark and no length or format check in this
     * class.
     */
    @DataBaseField("lot_caixaapoio")
    private String caixaApoio;
    @DataBaseField("lot_datarecebeucaixa")
    @FieldTimeStamp
    private Date dataRecebeuCaixa;

    @Override
    public AbstractThreadBean toVO() {
        return null;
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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
        addCampoAlterado("id");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
        addCampoAlterado("paciente");
    }

    public UsuarioVO getUsuarioRecebeuCaixa() {
        return usuarioRecebeuCaixa;
    }

    public void setUsuarioRecebeuCaixa(UsuarioVO usuarioRecebeuCaixa) {
        this.usuarioRecebeuCaixa = usuarioRecebeuCaixa;
        addCampoAlterado("usuarioRecebeuCaixa");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    public Boolean getTriagem() {
        return triagem;
    }

    public void setTriagem(Boolean triagem) {
        // Setting triagem does not touch dataHoraTriagem, and the reverse holds too. For example,
        // triagem can be true while dataHoraTriagem stays null unless a caller sets both.
        this.triagem = triagem;
        addCampoAlterado("triagem");
    }

    public String getCaixaApoio() {
        return caixaApoio;
    }

    public void setCaixaApoio(String caixaApoio) {
        this.caixaApoio = caixaApoio;
        addCampoAlterado("caixaApoio");
    }

    public Date getDataRecebeuCaixa() {
        return dataRecebeuCaixa;
    }

    public void setDataRecebeuCaixa(Date dataRecebeuCaixa) {
        this.dataRecebeuCaixa = dataRecebeuCaixa;
        addCampoAlterado("dataRecebeuCaixa");
    }

    public Date getDataHoraTriagem() {
        return dataHoraTriagem;
    }

    /**
     * The name passed is "dataHoraTriagem", which matches the field rather than the annotation
     * value "lot_datahoratriagem". This is the same pattern as every other setter in this class.
     */
    public void setDataHoraTriagem(Date dataHoraTriagem) {
        this.dataHoraTriagem = dataHoraTriagem;
        addCampoAlterado("dataHoraTriagem");
    }

}
