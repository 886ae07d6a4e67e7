/*
 * Maps the usuariomensagem table: a message from one usuario to another that may be tied to a
 * naoconformidade and its setor. Each row holds a subject, text, status columns, a hash and a
 * timestamp. The primary key has five parts (filial, naoConformidadeVO, setorNaoConformidadeVO,
 * codUsuarioNcf and codigo), and codigo is the only one marked not null. Origem and destino are
 * required foreign keys outside the key.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;

import java.util.Date;

@DataBaseTable(value = "usuariomensagem")
public class UsuarioMensagemVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Key parts tied to a non-conformity and its setor; neither is marked not null.
     */
    @DataBaseField(value = "nac_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private NaoConformidadeVO naoConformidadeVO;
    @DataBaseField(value = "sna_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private SetorNaoConformidadeVO setorNaoConformidadeVO;
    /**
     * A plain String marked as a foreign key, rather than a UsuarioVO like origem and destino.
     */
    @DataBaseField(value = "usr_codnaoconformidade")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private String codUsuarioNcf;
    /**
     * Marked DataBaseFieldSerial as well as not null, the only key field with either marker.
     */
    @DataBaseField(value = "ume_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseFieldSerial
    private Integer codigo;
    /**
     * Destino and origem are both required UsuarioVO foreign keys but not part of the key, so each
     * message row links two users.
     */
    @DataBaseField(value = "usr_coddestino")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private UsuarioVO destino;
    @DataBaseField(value = "usr_codorigem")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private UsuarioVO origem;
    @DataBaseField(value = "ume_assunto")
    private String assunto;
    @DataBaseField(value = "ume_avisada")
    private Boolean avisada;
    @DataBaseField(value = "ume_mensagem")
    private String mensagem;
    @DataBaseField(value = "ume_confirmarleitura")
    private Boolean confirmarLeitura;
    @DataBaseField(value = "ume_situacao")
    private String situacao;
    /**
     * Holds whatever Integer the caller sets; the class does not compute it.
     */
    @DataBaseField(value = "ume_hash")
    private Integer codigoHash;
    /**
     * Flagged FieldTimeStamp. The setter keeps the given Date object itself, so later changes to
     * that Date show here.
     */
    @DataBaseField(value = "ume_datahora")
    @FieldTimeStamp
    private Date dataHora;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public NaoConformidadeVO getNaoConformidadeVO() {
        return naoConformidadeVO;
    }

    public void setNaoConformidadeVO(NaoConformidadeVO naoConformidadeVO) {
        this.naoConformidadeVO = naoConformidadeVO;
    }

    public SetorNaoConformidadeVO getSetorNaoConformidadeVO() {
        return setorNaoConformidadeVO;
    }

    public void setSetorNaoConformidadeVO(SetorNaoConformidadeVO setorNaoConformidadeVO) {
        this.setorNaoConformidadeVO = setorNaoConformidadeVO;
    }

    public String getCodUsuarioNcf() {
        return codUsuarioNcf;
    }

    public void setCodUsuarioNcf(String codUsuarioNcf) {
        this.codUsuarioNcf = codUsuarioNcf;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Integer getCodigoHash() {
        return codigoHash;
    }

    public void setCodigoHash(Integer codigoHash) {
        this.codigoHash = codigoHash;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public UsuarioVO getDestino() {
        return destino;
    }

    public void setDestino(UsuarioVO destino) {
        this.destino = destino;
    }

    public UsuarioVO getOrigem() {
        return origem;
    }

    public void setOrigem(UsuarioVO origem) {
        this.origem = origem;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }
}
