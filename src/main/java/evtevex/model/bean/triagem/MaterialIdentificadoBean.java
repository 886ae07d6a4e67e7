/*
 * Holds one identified-material record for the table named in DataBaseTable, with each field tied
 * to a column through DataBaseField. Every setter stores its value and then passes the field's
 * Java name to the inherited addCampoAlterado, so the base class collects the names of the
 * properties changed on this instance. toString builds a code from three parts: the filial's code,
 * the celula's code and this record's own codigo. Each part is padded to the width given by one of
 * the QTDE_CARAC constants.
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
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;
import evtevex.util.Funcoes;

import java.util.Date;

@DataBaseTable(value = "materialidentificado")
public class MaterialIdentificadoBean extends AbstractThreadBean {

    /**
     * The three width constants are public static and not final, so any code can reassign them at
     * runtime, and every later toString call uses the new width. They carry FieldTransient and no
     * DataBaseField.
     */
    @FieldTransient
    public static int QTDE_CARAC_FILIAL = 2;
    
    @FieldTransient
    public static int QTDE_CARAC_CELULA = 4;
    
    @FieldTransient
    public static int QTDE_CARAC_MATERIAL = 8;
    
    /**
     * filial, celula, material and codigo are the four fields marked DataBasePrimaryKey and
     * DataBaseFieldNotNull. The first three hold VO objects and also carry DataBaseForeignKey.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CelulaEstoqueVO celula;
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    @DataBaseField(value = "mid_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * dataEnvio and dataRetorno are both FieldTimeStamp columns. They pair with usuarioEnvio and
     * usuarioRetorno further down.
     */
    @DataBaseField(value = "mid_dataenvio")
    @FieldTimeStamp
    private Date dataEnvio;
    @DataBaseField(value = "mid_dataretorno")
    @FieldTimeStamp
    private Date dataRetorno;
    @DataBaseField(value = "usr_codenvio")
    @DataBaseForeignKey
    private UsuarioVO usuarioEnvio;
    @DataBaseField(value = "usr_codretorno")
    @DataBaseForeignKey
    private UsuarioVO usuarioRetorno;
    @DataBaseField(value = "mid_inutilizado")
    private Boolean inutilizado;
    @DataBaseField(value = "men_codigo")
    @DataBaseForeignKey
    private MaterialEnviadoVO materialEnviado;

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Each setter follows the same two steps: assign the field, then record the field name. The
     * recorded string is the Java field name, such as "filial", not the column name "fil_codigo".
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public CelulaEstoqueVO getCelula() {
        return celula;
    }

    public void setCelula(CelulaEstoqueVO celula) {
        this.celula = celula;
        this.addCampoAlterado("celula");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        this.addCampoAlterado("material");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
        this.addCampoAlterado("dataEnvio");
    }

    public Date getDataRetorno() {
        return dataRetorno;
    }

    public void setDataRetorno(Date dataRetorno) {
        this.dataRetorno = dataRetorno;
        this.addCampoAlterado("dataRetorno");
    }

    public UsuarioVO getUsuarioEnvio() {
        return usuarioEnvio;
    }

    public void setUsuarioEnvio(UsuarioVO usuarioEnvio) {
        this.usuarioEnvio = usuarioEnvio;
        this.addCampoAlterado("usuarioEnvio");
    }

    public UsuarioVO getUsuarioRetorno() {
        return usuarioRetorno;
    }

    public void setUsuarioRetorno(UsuarioVO usuarioRetorno) {
        this.usuarioRetorno = usuarioRetorno;
        this.addCampoAlterado("usuarioRetorno");
    }

    public Boolean getInutilizado() {
        return inutilizado;
    }

    public void setInutilizado(Boolean inutilizado) {
        this.inutilizado = inutilizado;
        this.addCampoAlterado("inutilizado");
    }

    public MaterialEnviadoVO getMaterialEnviado() {
        return materialEnviado;
    }

    public void setMaterialEnviado(MaterialEnviadoVO materialEnviado) {
        this.materialEnviado = materialEnviado;
        this.addCampoAlterado("materialEnviado");
    }

    @Override
    public AbstractThreadBean toVO() {
        // TODO - Metodo não implementado
        return null;
    }

    /**
     * Retorna a concatenação do código de barras no seguinte formato: {@linkplain Filial}+{@linkplain CelulaEstoque}+{@linkplain Material}
     * @return Código de barras do material identificado.
     */
    @Override
    public String toString(){
        // Each code is turned into a string and handed to Funcoes.preencheZero with its width.
        // filial, its codigo, celula or its codigo, or this bean's codigo being null makes the
        // chain throw NullPointerException before any padding happens. If preencheZero left-pads
        // with zeros, filial 3, celula 12 and codigo 45 give "03", "0012" and "00000045".
        String filial= Funcoes.preencheZero(this.filial.getCodigo().toString(), QTDE_CARAC_FILIAL);
        String celula= Funcoes.preencheZero(this.celula.getCodigo().toString(), QTDE_CARAC_CELULA);
        // The third segment uses this bean's own codigo with the QTDE_CARAC_MATERIAL width. The
        // material field does not appear in the string.
        String codigo=Funcoes.preencheZero(this.getCodigo().toString(), QTDE_CARAC_MATERIAL);
        
        // Segments are joined in a fixed order with no separator: filial, then celula, then
        // codigo. The example above yields "03001200000045".
        return filial+celula+codigo;
    }
}
