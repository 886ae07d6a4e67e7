/*
 * Models a message from an origem user to a destino user, optionally tied to a filial, a
 * NaoConformidadeVO, a SetorNaoConformidadeVO and a user code held as text, with a serial-marked
 * codigo. Setters store a value and report its field name to addCampoAlterado, with setCodigoHash
 * the one exception. toVO exposes a reduced UsuarioMensagemVO carrying only subject, code,
 * timestamp, origin and destination.
 */
package evtevex.model.bean.configuracao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioMensagemVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;



@DataBaseTable("usuariomensagem")
public class UsuarioMensagemBean extends AbstractThreadBean {

    /**
     * Five fields carry DataBasePrimaryKey: filial, naoConformidadeVO, setorNaoConformidadeVO,
     * codUsuarioNcf and codigo. Only codigo is also marked not-null, so the other four may be null
     * in the bean.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("nac_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private NaoConformidadeVO naoConformidadeVO;
    @DataBaseField("sna_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private SetorNaoConformidadeVO setorNaoConformidadeVO;
    /**
     * Unlike the other foreign-key fields, this one is a raw String holding the value for column
     * usr_codnaoconformidade, not a UsuarioVO.
     */
    @DataBaseField("usr_codnaoconformidade")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private String codUsuarioNcf;
    /**
     * codigo is the only field marked DataBaseFieldSerial, and it is the only key part that toVO
     * copies.
     */
    @DataBaseField("ume_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseFieldSerial
    private Integer codigo;
    @DataBaseField("usr_coddestino")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private UsuarioVO destino;
    @DataBaseField("usr_codorigem")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private UsuarioVO origem;
    @DataBaseField("ume_assunto")
    private String assunto;
    @DataBaseField("ume_avisada")
    private Boolean avisada;
    @DataBaseField("ume_mensagem")
    private String mensagem;
    @DataBaseField("ume_confirmarleitura")
    private Boolean confirmarLeitura;
    @DataBaseField("ume_situacao")
    private String situacao;
    /**
     * codigoHash is stored as an Integer column value; nothing in this class derives it from the
     * other fields.
     */
    @DataBaseField("ume_hash")
    private Integer codigoHash;
    /**
     * dataHora is marked FieldTimeStamp and typed java.util.Date; setDataHora reports it as
     * changed like the other fields.
     */
    @DataBaseField("ume_datahora")
    @FieldTimeStamp
    private Date dataHora;


    public Integer getCodigoHash() {
        return codigoHash;
    }

    /**
     * This setter does not call addCampoAlterado, so the name codigoHash is never reported as
     * changed from here.
     */
    public void setCodigoHash(Integer codigoHash) {
        this.codigoHash = codigoHash;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public NaoConformidadeVO getNaoConformidadeVO() {
        return naoConformidadeVO;
    }

    public void setNaoConformidadeVO(NaoConformidadeVO naoConformidadeVO) {
        this.naoConformidadeVO = naoConformidadeVO;
        this.addCampoAlterado("naoConformidadeVO");
    }

    public SetorNaoConformidadeVO getSetorNaoConformidadeVO() {
        return setorNaoConformidadeVO;
    }

    public void setSetorNaoConformidadeVO(SetorNaoConformidadeVO setorNaoConformidadeVO) {
        this.setorNaoConformidadeVO = setorNaoConformidadeVO;
        this.addCampoAlterado("setorNaoConformidadeVO");
    }

    public String getCodUsuarioNcf() {
        return codUsuarioNcf;
    }

    public void setCodUsuarioNcf(String codUsuarioNcf) {
        this.codUsuarioNcf = codUsuarioNcf;
        this.addCampoAlterado("codUsuarioNcf");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public UsuarioVO getDestino() {
        return destino;
    }

    public void setDestino(UsuarioVO destino) {
        this.destino = destino;
        this.addCampoAlterado("destino");
    }

    public UsuarioVO getOrigem() {
        return origem;
    }

    public void setOrigem(UsuarioVO origem) {
        this.origem = origem;
        this.addCampoAlterado("origem");
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
        this.addCampoAlterado("assunto");
    }

    public Boolean getAvisada() {
        return avisada;
    }

    public void setAvisada(Boolean avisada) {
        this.avisada = avisada;
        this.addCampoAlterado("avisada");
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
        this.addCampoAlterado("mensagem");
    }

    /**
     * The accessor uses the is prefix but returns a boxed Boolean, so it yields null when
     * confirmarLeitura was never set.
     */
    public Boolean isConfirmarLeitura() {
        return confirmarLeitura;
    }

    public void setConfirmarLeitura(Boolean confirmarLeitura) {
        this.confirmarLeitura = confirmarLeitura;
        this.addCampoAlterado("confirmarLeitura");
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
        this.addCampoAlterado("situacao");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        this.addCampoAlterado("dataHora");
    }

    /**
     * mensagem, avisada, situacao, confirmarLeitura, codigoHash and every key part other than
     * codigo are not passed to the VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        UsuarioMensagemVO msg = new UsuarioMensagemVO();
        msg.setAssunto(this.assunto);
        msg.setCodigo(this.codigo);
        msg.setDataHora(this.dataHora);
        msg.setDestino(this.destino);
        msg.setOrigem(this.origem);
        return msg;
    }
}
