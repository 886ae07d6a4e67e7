/*
 * Models one temperature record for the banhomariatemperatura table, tied to a FilialVO and a
 * BanhoMariaVO, and holding a reading, minimum and maximum values, a timestamp, a note and a
 * UsuarioVO reference. Each persistent setter assigns its field and then passes that field's Java
 * name to the inherited addCampoAlterado. The three transient boolean flags are set without that
 * call. toVO reduces the bean to a BanhoMariaTemperaturaVO that holds only the three key fields.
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
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.model.vo.triagem.BanhoMariaTemperaturaVO;

import java.util.Date;

@DataBaseTable("banhomariatemperatura")
public class BanhoMariaTemperaturaBean extends AbstractThreadBean {

    /**
     * The key is composite: filial, banhoMaria and codigo are all marked primary key, so a record
     * is identified by the three together, not by codigo alone.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("ban_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private BanhoMariaVO banhoMaria;
    @DataBaseField("bat_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * temperatura, temperaturaMinima and temperaturaMaxima are independent nullable Doubles.
     * Nothing in this class checks that the reading lies between the bounds or that the minimum is
     * not above the maximum. For example, a reading of 5.0 with a minimum of 8.0 and a maximum of
     * 2.0 is stored as given.
     */
    @DataBaseField("bat_temperatura")
    private Double temperatura;
    @DataBaseField("bat_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("bat_tempminima")
    private Double temperaturaMinima;
    @DataBaseField("bat_tempmaxima")
    private Double temperaturaMaxima;
    @DataBaseField("bat_observacao")
    private String observacao;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    /**
     * These flags carry FieldTransient, and their setters never call addCampoAlterado, so flipping
     * remover, inserir or alterar passes nothing to it.
     */
    @FieldTransient
    private boolean remover;
    @FieldTransient
    private boolean inserir;
    @FieldTransient
    private boolean alterar;

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * A null argument still triggers addCampoAlterado("filial"), so clearing a field is passed on
     * the same way as giving it a value. Keep the string equal to the field name, as every
     * persistent setter here does.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public BanhoMariaVO getBanhoMaria() {
        return banhoMaria;
    }

    public void setBanhoMaria(BanhoMariaVO banhoMaria) {
        this.banhoMaria = banhoMaria;
        addCampoAlterado("banhoMaria");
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

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        addCampoAlterado("observacao");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only filial, banhoMaria and codigo are copied. temperatura, the two bounds, dataHora,
        // observacao and usuario are left out, so the returned VO identifies the record without
        // its reading. Returning it as AbstractThreadBean compiles only because
        // BanhoMariaTemperaturaVO is a subtype of it.
        BanhoMariaTemperaturaVO vo = new BanhoMariaTemperaturaVO();
        vo.setFilial(filial);
        vo.setBanhoMaria(banhoMaria);
        vo.setCodigo(codigo);
        return vo;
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
