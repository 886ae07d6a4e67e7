/*
 * Maps a row of lotefilial, keyed by filial and an integer lfi_codigo, with a creation timestamp,
 * the users who sent and received it, the receipt timestamp and an estacao. Each setter,
 * setEstacao included, stores the value and then records the Java field name via the inherited
 * addCampoAlterado. toVO returns null, so this bean has no value-object form. The same fil_codigo
 * and lfi_codigo pair appears as key columns in LoteFilialRequisicaoBean and
 * LoteFilialExameRequisicaoBean.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable(value = "lotefilial")
public class LoteFilialBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Together with fil_codigo it forms the two-column key; only these two fields carry
     * DataBaseFieldNotNull.
     */
    @DataBaseField(value = "lfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField(value = "lfi_datahora")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * Sender and receiver are both UsuarioVO, distinguished only by usr_codenviou and
     * usr_codrecebeu; the receiver and dataHoraRecebeu are separate fields, so setting one leaves
     * the other unchanged.
     */
    @DataBaseField(value = "usr_codenviou")
    @DataBaseForeignKey
    private UsuarioVO usuarioEnviou;
    @DataBaseField(value = "usr_codrecebeu")
    @DataBaseForeignKey
    private UsuarioVO usuarioRecebeu;
    /**
     * Like dataHora, marked FieldTimeStamp and not required, so it stays null until its setter is
     * called.
     */
    @DataBaseField(value = "lfi_datahorarecebeu")
    @FieldTimeStamp
    private Date dataHoraRecebeu;
    @DataBaseField(value = "est_codigo")
    @DataBaseForeignKey
    private EstacaoVO estacao;


    /**
     * Returns null; callers needing a value object cannot get one from this bean.
     */
    public AbstractThreadBean toVO() {
        return null;
    }

    /**
     * Obtem filial
     *
     * @return FilialVO
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Altera filial
     *
     * @param filial
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    /**
     * Obtem codigo
     *
     * @return Integer
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Altera codigo
     *
     * @param codigo
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    /**
     * Obtem dataHora
     *
     * @return Date
     */
    public Date getDataHora() {
        return dataHora;
    }

    /**
     * Altera dataHora
     *
     * @param dataHora
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    /**
     * Obtem usuarioEnviou
     *
     * @return UsuarioVO
     */
    public UsuarioVO getUsuarioEnviou() {
        return usuarioEnviou;
    }

    /**
     * Altera usuarioEnviou
     *
     * @param usuarioEnviou
     */
    public void setUsuarioEnviou(UsuarioVO usuarioEnviou) {
        this.usuarioEnviou = usuarioEnviou;
        addCampoAlterado("usuarioEnviou");
    }

    /**
     * Obtem usuarioRecebeu
     *
     * @return UsuarioVO
     */
    public UsuarioVO getUsuarioRecebeu() {
        return usuarioRecebeu;
    }

    /**
     * Altera usuarioRecebeu
     *
     * @param usuarioRecebeu
     */
    public void setUsuarioRecebeu(UsuarioVO usuarioRecebeu) {
        this.usuarioRecebeu = usuarioRecebeu;
        addCampoAlterado("usuarioRecebeu");
    }

    /**
     * Obtem dataHoraRecebeu
     *
     * @return Date
     */
    public Date getDataHoraRecebeu() {
        return dataHoraRecebeu;
    }

    /**
     * Altera dataHoraRecebeu
     *
     * @param dataHoraRecebeu
     */
    public void setDataHoraRecebeu(Date dataHoraRecebeu) {
        this.dataHoraRecebeu = dataHoraRecebeu;
        addCampoAlterado("dataHoraRecebeu");
    }

    public EstacaoVO getEstacao() {
        return estacao;
    }

    public void setEstacao(EstacaoVO estacao) {
        this.estacao = estacao;
        // Records "estacao" the same way the documented setters do, so this change is tracked like
        // the others.
        addCampoAlterado("estacao");
    }

}
