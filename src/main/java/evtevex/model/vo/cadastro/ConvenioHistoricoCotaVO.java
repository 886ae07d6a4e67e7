package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Entidade ConvenioHistoricoCotaVO.java<BR>
 * <B>Objetivo :</B><BR>Armazena o histórico de alteração de um Convênio quando alguma cota é
 * alterada<BR>
 */
@DataBaseTable("convenioshistoricocota")
public class ConvenioHistoricoCotaVO extends AbstractThreadVO {

    /**
     * The key is filial, convenio and codigo. One convenio can have many history rows, told apart
     * by codigo.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ConvenioVO convenio;

    /**
     * Serial key part. Unlike filial and convenio, it is not marked not-null.
     */
    @DataBaseField("chc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldSerial
    private Integer codigo;

    /**
     * Mapped as a timestamp, so the Date holds both the date and the time of the change.
     */
    @DataBaseField("chc_datahora")
    @FieldTimeStamp
    private Date dataHora;

    /**
     * The three policy columns are plain Strings; no set of allowed values is enforced in this
     * class.
     */
    @DataBaseField("chc_tipopolitica")
    private String tipoPolitica;

    @DataBaseField("chc_bloqueiopolitica")
    private String bloqueioPolitica;

    @DataBaseField("chc_zerarpolitica")
    private String zerarPolitica;

    /**
     * valorAtual and valorAnterior are boxed Doubles, so either may be null when read back.
     */
    @DataBaseField("chc_valoratual")
    private Double valorAtual;

    @DataBaseField("chc_valoranterior")
    private Double valorAnterior;

    @DataBaseField("chc_saldo")
    private Double saldo;

    /**
     * Mapped to usr_codigo without the foreign-key marker that filial and convenio carry.
     */
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;

    /**
     * @return retorna filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial Filial para set.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return retorna convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio Convenio para set.
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    /**
     * @return retorna codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo Codigo para set.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    /**
     * @return retorna dataHora
     */
    public Date getDataHora() {
        // Returns the stored Date itself, so changing the returned object changes this record.
        return dataHora;
    }

    /**
     * @param dataHora Data Hora para set.
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    /**
     * @return retorna tipoPolitica
     */
    public String getTipoPolitica() {
        return tipoPolitica;
    }

    /**
     * @param tipoPolitica Tipo Politica para set.
     */
    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
    }

    /**
     * @return retorna bloqueioPolitica
     */
    public String getBloqueioPolitica() {
        return bloqueioPolitica;
    }

    /**
     * @param bloqueioPolitica Bloqueio Politica para set.
     */
    public void setBloqueioPolitica(String bloqueioPolitica) {
        this.bloqueioPolitica = bloqueioPolitica;
    }

    /**
     * @return retorna zerarPolitica
     */
    public String getZerarPolitica() {
        return zerarPolitica;
    }

    /**
     * @param zerarPolitica Zerar Politica para set.
     */
    public void setZerarPolitica(String zerarPolitica) {
        this.zerarPolitica = zerarPolitica;
    }

    /**
     * Metodo responsavel por recuperar o valor atual.
     * @return Valor Atual.
     */
    public Double getValorAtual() {
        return valorAtual;
    }

    /**
     * Metodo responsavel por informar o valor atual.
     * @param valorAtual Valor Atual.
     */
    public void setValorAtual(Double valorAtual) {
        this.valorAtual = valorAtual;
    }

    /**
     * Metodo responsavel por recuperar o valor Anterior.
     * @return Valor Anterior.
     */
    public Double getValorAnterior() {
        return valorAnterior;
    }

    /**
     * Metodo responsavel por informar o valor anterior.
     * @param valorAnterior Valor Anterior.
     */
    public void setValorAnterior(Double valorAnterior) {
        this.valorAnterior = valorAnterior;
    }

    /**
     * Metodo responsavel por recuperar o saldo.
     * @return Saldo.
     */
    public Double getSaldo() {
        return saldo;
    }

    /**
     * Metodo responsavel por informar o saldo.
     * @param saldo Saldo.
     */
    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    /**
     * @return retorna usuario
     */
    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * @param usuario Usuario para set.
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }
}
