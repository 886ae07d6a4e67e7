/*
 * Maps a row of table "convenioshistoricocota" to a bean that records one quota change for a
 * convenio in a branch. The row holds a timestamp, three policy strings, the current value, the
 * previous value, the balance and the user. Its key is branch, convenio and a codigo marked
 * serial. Each setter assigns and then passes the Java field's name to addCampoAlterado. toVO
 * copies every field into a ConvenioHistoricoCotaVO.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.ConvenioHistoricoCotaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * The doubled parentheses only wrap the string, so the table name is "convenioshistoricocota",
 * with an "s" after "convenio" unlike the other convenio tables.
 */
@DataBaseTable(("convenioshistoricocota"))
public class ConvenioHistoricoCotaBean extends AbstractThreadBean {
    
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
    
    @DataBaseField("chc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldSerial
    private Integer codigo;
    
    @DataBaseField("chc_datahora")
    @FieldTimeStamp
    private Date dataHora;
    
    /**
     * tipoPolitica, bloqueioPolitica and zerarPolitica are free strings with no annotation
     * limiting their values, and each may be null.
     */
    @DataBaseField("chc_tipopolitica")
    private String tipoPolitica;
    
    @DataBaseField("chc_bloqueiopolitica")
    private String bloqueioPolitica;
    
    @DataBaseField("chc_zerarpolitica")
    private String zerarPolitica;
    
    /**
     * valorAtual, valorAnterior and saldo are nullable Double columns, and no code here relates
     * one to another, so the saldo is stored only as it was set.
     */
    @DataBaseField("chc_valoratual")
    private Double valorAtual;
    
    @DataBaseField("chc_valoranterior")
    private Double valorAnterior;
    
    @DataBaseField("chc_saldo")
    private Double saldo;
    
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;
    

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        this.addCampoAlterado("convenio");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        // The literal "dataHora" must match the field name exactly; the same holds for every
        // addCampoAlterado call in this class.
        this.addCampoAlterado("dataHora");
    }

    public String getTipoPolitica() {
        return tipoPolitica;
    }

    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
        this.addCampoAlterado("tipoPolitica");
    }

    public String getBloqueioPolitica() {
        return bloqueioPolitica;
    }

    public void setBloqueioPolitica(String bloqueioPolitica) {
        this.bloqueioPolitica = bloqueioPolitica;
        this.addCampoAlterado("bloqueioPolitica");
    }

    public String getZerarPolitica() {
        return zerarPolitica;
    }

    public void setZerarPolitica(String zerarPolitica) {
        this.zerarPolitica = zerarPolitica;
        this.addCampoAlterado("zerarPolitica");
    }

    public Double getValorAtual() {
        return valorAtual;
    }

    public void setValorAtual(Double valorAtual) {
        this.valorAtual = valorAtual;
        this.addCampoAlterado("valorAtual");
    }

    public Double getValorAnterior() {
        return valorAnterior;
    }

    public void setValorAnterior(Double valorAnterior) {
        this.valorAnterior = valorAnterior;
        this.addCampoAlterado("valorAnterior");
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
        this.addCampoAlterado("saldo");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    @Override
    public AbstractThreadBean toVO() {
        // All eleven fields are copied; the last three are read without "this.", which resolves to
        // the same fields because no local or parameter shadows them.
        ConvenioHistoricoCotaVO vo = new ConvenioHistoricoCotaVO();
        vo.setFilial(this.filial);
        vo.setConvenio(this.convenio);
        vo.setCodigo(this.codigo);
        vo.setDataHora(this.dataHora);
        vo.setTipoPolitica(this.tipoPolitica);
        vo.setBloqueioPolitica(this.bloqueioPolitica);
        vo.setZerarPolitica(this.zerarPolitica);
        vo.setValorAtual(this.valorAtual);
        vo.setValorAnterior(valorAnterior);
        vo.setSaldo(saldo);
        vo.setUsuario(usuario);
        return vo;
    }         
}
