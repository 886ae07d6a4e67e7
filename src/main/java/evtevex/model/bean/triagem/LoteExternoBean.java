/*
 * Maps a row of the loteexterno table, keyed by filial, an integer lex_codigo and the external
 * lab, and holding two timestamps and two user references. Every setter assigns its field and then
 * reports the field's Java name through the inherited addCampoAlterado. toVO builds a
 * LoteExternoVO from the key fields and the two users; that VO type is what
 * LoteExternoExameRequisicaoBean holds in its loteExterno field, mapped to the same lex_codigo
 * column.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.triagem.LoteExternoVO;

import java.util.Date;

@DataBaseTable(value = "loteexterno")
public class LoteExternoBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    /**
     * Part of the three-column key with fil_codigo and lae_codigo; unlike the other two key parts
     * it is a plain Integer with no foreign-key mark.
     */
    @DataBaseField(value = "lex_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField(value = "lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;
    /**
     * Both Date fields are marked FieldTimeStamp, and neither carries DataBaseFieldNotNull, so
     * either may stay null.
     */
    @DataBaseField(value = "lex_dataenvio")
    @FieldTimeStamp
    private Date dataEnvio;
    @DataBaseField(value = "lex_datahora")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * criacao and envio are both UsuarioVO, told apart only by their columns usr_codcriacao and
     * usr_codenvio, so swapping the two setters would swap the stored users without any type
     * error.
     */
    @DataBaseField(value = "usr_codcriacao")
    @DataBaseForeignKey
    private UsuarioVO criacao;
    @DataBaseField(value = "usr_codenvio")
    @DataBaseForeignKey
    private UsuarioVO envio;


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
     * Obtem labExterno
     *
     * @return LabExternoVO
     */
    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    /**
     * Altera labExterno
     *
     * @param labExterno
     */
    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
        addCampoAlterado("labExterno");
    }

    /**
     * Obtem dataEnvio
     *
     * @return Date
     */
    public Date getDataEnvio() {
        return dataEnvio;
    }

    /**
     * Altera dataEnvio
     *
     * @param dataEnvio
     */
    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
        addCampoAlterado("dataEnvio");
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
     * Obtem criacao
     *
     * @return UsuarioVO
     */
    public UsuarioVO getCriacao() {
        return criacao;
    }

    /**
     * Altera criacao
     *
     * @param criacao
     */
    public void setCriacao(UsuarioVO criacao) {
        this.criacao = criacao;
        addCampoAlterado("criacao");
    }

    /**
     * Obtem envio
     *
     * @return UsuarioVO
     */
    public UsuarioVO getEnvio() {
        return envio;
    }

    /**
     * Altera envio
     *
     * @param envio
     */
    public void setEnvio(UsuarioVO envio) {
        this.envio = envio;
        addCampoAlterado("envio");
    }

    /**
     * Builds a fresh LoteExternoVO and copies five references into it: codigo, criacao, envio,
     * filial and labExterno. dataEnvio and dataHora are not passed on, so the dates are read from
     * this bean. The declared return type is AbstractThreadBean, which LoteExternoVO must
     * therefore extend.
     */
    public AbstractThreadBean toVO() {
        LoteExternoVO lex = new LoteExternoVO();
        lex.setCodigo(this.codigo);
        lex.setCriacao(this.criacao);
        lex.setEnvio(this.envio);
        lex.setFilial(this.filial);
        lex.setLabExterno(this.labExterno);

        return lex;
    }
}
