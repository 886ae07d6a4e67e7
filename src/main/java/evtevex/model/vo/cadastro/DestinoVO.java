/*
 * Carries one row of the destino table, with every field annotated with its column name and
 * exposed through a getter and setter pair. A row is keyed by branch plus a text code, so the same
 * code may appear under different branches. Besides address and contact data it holds printer
 * options, web-related flags and a web password, two Double rates, and eight independent blocking
 * flags that cover SMS, e-mail, push and WhatsApp for exam-ready and recoleta notices. No field
 * has a default, so every getter returns null until set.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela destino (mesmas colunas de DestinoBean).
 */
@DataBaseTable(value = "destino")
public class DestinoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key column and a String rather than a number, so codes compare as text: "01" and "1"
     * are two different destinations.
     */
    @DataBaseField(value = "des_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField(value = "des_descricao")
    private String descricao;

    /**
     * Printer name kept apart from the naoImprimir flag below. Nothing in the class links the two,
     * so a caller may set both at once.
     */
    @DataBaseField(value = "des_impressora")
    private String impressoraDestino;

    /**
     * Boolean wrapper, so null is a third state distinct from false. Unboxing it into a primitive,
     * as in if (getNaoImprimir()), throws NullPointerException when unset.
     */
    @DataBaseField(value = "des_naoimprimir")
    private Boolean naoImprimir;

    /**
     * Held as an object reference rather than a raw code, like filial and bairro, so a Cid10VO
     * instance must be set to fill cid_codigo.
     */
    @DataBaseField(value = "cid_codigo")
    @DataBaseForeignKey
    private Cid10VO cid;

    /**
     * Address fields are plain Strings with no format check here, so a CEP is stored exactly as
     * given, with or without a hyphen.
     */
    @DataBaseField(value = "des_cep")
    private String cep;

    @DataBaseField(value = "des_complemento")
    private String complemento;

    @DataBaseField(value = "des_endereco")
    private String endereco;

    @DataBaseField(value = "des_fone")
    private String fone;

    @DataBaseField(value = "bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;

    @DataBaseField(value = "des_enviarWeb")
    private Boolean enviarWeb;

    /**
     * Free text with no length or format check in this class.
     */
    @DataBaseField(value = "des_protocolo")
    private String protocolo;

    @DataBaseField(value = "des_conectarweb")
    private Boolean conectarWeb;

    @DataBaseField(value = "des_senhaweb")
    private String senhaWeb;

    @DataBaseField(value = "des_solicitarprp")
    private Boolean solicitarPrp;

    @DataBaseField(value = "des_solicitarcomplemento")
    private Boolean solicitarComplemento;

    /**
     * Both rates are Double wrappers that may be null. No range or scale is enforced here, so a
     * value like 12.5 or -3 is stored as given.
     */
    @DataBaseField(value = "des_comissao")
    private Double comissaoDestino;

    @DataBaseField(value = "des_descontoproducao")
    private Double descontoProducao;

    /**
     * First of eight blocking flags, one per channel and notice type. Each is independent:
     * blocking SMS for ready exams leaves the recoleta SMS flag untouched.
     */
    @DataBaseField(value = "des_bloquearsmsexamepronto")
    private Boolean bloquearSMSExamePronto;

    @DataBaseField(value = "des_bloquearsmsrecoleta")
    private Boolean bloquearSMSRecoleta;

    @DataBaseField(value = "des_bloquearemailexamepronto")
    private Boolean bloquearEmailExamePronto;

    @DataBaseField(value = "des_bloquearpushrecoleta")
    private Boolean bloquearPushRecoleta;

    @DataBaseField(value = "des_bloquearpushexamepronto")
    private Boolean bloquearPushExamePronto;

    @DataBaseField(value="des_bloquearemailrecoleta")
    private Boolean bloquearEmailRecoleta;

    @DataBaseField(value = "des_bloquearwhatsappexamepronto")
    private Boolean bloquearWhatsAppExamePronto;

    @DataBaseField(value = "des_bloquearwhatsapprecoleta")
    private Boolean bloquearWhatsAppRecoleta;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImpressoraDestino() {
        return impressoraDestino;
    }

    public void setImpressoraDestino(String impressoraDestino) {
        this.impressoraDestino = impressoraDestino;
    }

    public Boolean getNaoImprimir() {
        return naoImprimir;
    }

    public void setNaoImprimir(Boolean naoImprimir) {
        this.naoImprimir = naoImprimir;
    }

    public Cid10VO getCid() {
        return cid;
    }

    public void setCid(Cid10VO cid) {
        this.cid = cid;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
    }

    public Boolean getEnviarWeb() {
        return enviarWeb;
    }

    /**
     * enviarWeb and conectarWeb are separate flags, and setting one leaves the other as it was.
     */
    public void setEnviarWeb(Boolean enviarWeb) {
        this.enviarWeb = enviarWeb;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public Boolean getConectarWeb() {
        return conectarWeb;
    }

    public void setConectarWeb(Boolean conectarWeb) {
        this.conectarWeb = conectarWeb;
    }

    public String getSenhaWeb() {
        return senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
    }

    public Boolean getSolicitarPrp() {
        return solicitarPrp;
    }

    public void setSolicitarPrp(Boolean solicitarPrp) {
        this.solicitarPrp = solicitarPrp;
    }

    public Boolean getSolicitarComplemento() {
        return solicitarComplemento;
    }

    public void setSolicitarComplemento(Boolean solicitarComplemento) {
        this.solicitarComplemento = solicitarComplemento;
    }

    public Double getComissaoDestino() {
        return comissaoDestino;
    }

    public void setComissaoDestino(Double comissaoDestino) {
        this.comissaoDestino = comissaoDestino;
    }

    public Double getDescontoProducao() {
        return descontoProducao;
    }

    public void setDescontoProducao(Double descontoProducao) {
        this.descontoProducao = descontoProducao;
    }

    /**
     * Boolean.TRUE.equals(getBloquearSMSExamePronto()) is true only for an explicit true. A direct
     * unbox fails on null, the value every flag starts with.
     */
    public Boolean getBloquearSMSExamePronto() {
        return bloquearSMSExamePronto;
    }

    public void setBloquearSMSExamePronto(Boolean bloquearSMSExamePronto) {
        this.bloquearSMSExamePronto = bloquearSMSExamePronto;
    }

    public Boolean getBloquearSMSRecoleta() {
        return bloquearSMSRecoleta;
    }

    public void setBloquearSMSRecoleta(Boolean bloquearSMSRecoleta) {
        this.bloquearSMSRecoleta = bloquearSMSRecoleta;
    }

    public Boolean getBloquearEmailExamePronto() {
        return bloquearEmailExamePronto;
    }

    public void setBloquearEmailExamePronto(Boolean bloquearEmailExamePronto) {
        this.bloquearEmailExamePronto = bloquearEmailExamePronto;
    }

    public Boolean getBloquearPushRecoleta() {
        return bloquearPushRecoleta;
    }

    public void setBloquearPushRecoleta(Boolean bloquearPushRecoleta) {
        this.bloquearPushRecoleta = bloquearPushRecoleta;
    }

    public Boolean getBloquearPushExamePronto() {
        return bloquearPushExamePronto;
    }

    public void setBloquearPushExamePronto(Boolean bloquearPushExamePronto) {
        this.bloquearPushExamePronto = bloquearPushExamePronto;
    }

    public Boolean getBloquearEmailRecoleta() {
        return bloquearEmailRecoleta;
    }

    public void setBloquearEmailRecoleta(Boolean bloquearEmailRecoleta) {
        this.bloquearEmailRecoleta = bloquearEmailRecoleta;
    }

    public Boolean getBloquearWhatsAppExamePronto() {
        return bloquearWhatsAppExamePronto;
    }

    public void setBloquearWhatsAppExamePronto(Boolean bloquearWhatsAppExamePronto) {
        this.bloquearWhatsAppExamePronto = bloquearWhatsAppExamePronto;
    }

    /**
     * Last accessor pair. The setter accepts null, which returns the flag to the unset state a new
     * instance starts in.
     */
    public Boolean getBloquearWhatsAppRecoleta() {
        return bloquearWhatsAppRecoleta;
    }

    public void setBloquearWhatsAppRecoleta(Boolean bloquearWhatsAppRecoleta) {
        this.bloquearWhatsAppRecoleta = bloquearWhatsAppRecoleta;
    }

}
