/*
 * Models one temperature record for a GeladeiraVO within a FilialVO. It holds a reading, minimum
 * and maximum values, a required timestamp, a required UsuarioVO reference and a note. Each
 * persistent setter assigns its field and then passes the field's Java name to the inherited
 * addCampoAlterado. The three transient boolean flags are set without that call. toVO hands back
 * the bean itself.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;

import java.util.Date;

@DataBaseTable("geladeirastemperaturas")
public class GeladeiraTemperaturaBean extends AbstractThreadBean {

    /**
     * The key is filial, geladeira and codigo together, all three marked not null, so codigo alone
     * does not identify a record.
     */
    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField("gel_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private GeladeiraVO geladeira;
    @DataBaseField("get_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * The reading and both bounds are independent nullable Doubles, and no check relates them. For
     * example, a reading of 12.0 with a minimum of 2.0 and a maximum of 8.0 is stored without
     * complaint.
     */
    @DataBaseField("get_temperatura")
    private Double temperatura;
    @DataBaseField("get_tempminima")
    private Double temperaturaMinima;
    @DataBaseField("get_tempmaxima")
    private Double temperaturaMaxima;
    /**
     * dataHora and usuario both carry DataBaseFieldNotNull, so a record is expected to have a
     * timestamp and a user even though the temperature values may be null.
     */
    @DataBaseField("get_datahora")
    @DataBaseFieldNotNull
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private UsuarioVO usuario;
    @DataBaseField("get_observacao")
    private String observacao;
    /**
     * These flags are FieldTransient, and their setters skip addCampoAlterado, so changing
     * remover, inserir or alterar passes nothing to it.
     */
    @FieldTransient
    private boolean remover;
    @FieldTransient
    private boolean inserir;
    @FieldTransient
    private boolean alterar;

    /**
     * Marked Deprecated and returns this same object, not a copy. Any change made through the
     * result changes this bean, and no separate value object is created.
     */
    @Deprecated
    @Override
    public AbstractThreadBean toVO() {
        return this;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        addCampoAlterado("observacao");
    }

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * A null argument still triggers addCampoAlterado("filial"), so clearing a field is passed on
     * just like setting one. The string must match the field name.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public GeladeiraVO getGeladeira() {
        return geladeira;
    }

    public void setGeladeira(GeladeiraVO geladeira) {
        this.geladeira = geladeira;
        addCampoAlterado("geladeira");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public Double getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(Double temperatura) {
        this.temperatura = temperatura;
        addCampoAlterado("temperatura");
    }

    public Double getTemperaturaMinima() {
        return temperaturaMinima;
    }

    public void setTemperaturaMinima(Double temperaturaMinima) {
        this.temperaturaMinima = temperaturaMinima;
        addCampoAlterado("temperaturaMinima");
    }

    public Double getTemperaturaMaxima() {
        return temperaturaMaxima;
    }

    public void setTemperaturaMaxima(Double temperaturaMaxima) {
        this.temperaturaMaxima = temperaturaMaxima;
        addCampoAlterado("temperaturaMaxima");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public boolean isRemover() {
        return remover;
    }

    public void setRemover(boolean remover) {
        this.remover = remover;
    }

    public boolean isInserir() {
        return inserir;
    }

    public void setInserir(boolean inserir) {
        this.inserir = inserir;
    }

    public boolean isAlterar() {
        return alterar;
    }

    public void setAlterar(boolean alterar) {
        this.alterar = alterar;
    }

}
