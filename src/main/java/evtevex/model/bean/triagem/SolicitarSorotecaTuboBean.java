/*
 * Holds one row of the solicitarsorotecatubo table as a bean with ten persisted fields and four
 * FieldTransient fields. Each persisted field is annotated with a column name and flagged as
 * primary key, not null and foreign key. Setters of the ten persisted fields pass the field's name
 * to the inherited addCampoAlterado before they assign. The transient setters only assign. toVO is
 * deprecated and returns null, so the bean itself is what callers work with.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;

@DataBaseTable("solicitarsorotecatubo")
public class SolicitarSorotecaTuboBean extends AbstractThreadBean {

    /**
     * All ten annotated fields are flagged primary key, so a row is identified by the whole set of
     * ten columns together, not by codigo alone.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField("sso_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer codigo;

    /**
     * This is a second FilialVO, stored in fil_kodigo and kept apart from filial in fil_codigo;
     * both are marked not null, so both need a value.
     */
    @DataBaseField("fil_kodigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filialTubo;
    
    @DataBaseField("ett_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EstanteVO estante;
    
    /**
     * The exam key is held as a String, unlike the Integer keys around it.
     */
    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull    
    @DataBaseForeignKey
    private String exame;
    
    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer material;
    
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer requisicao;
    
    /**
     * recipientePai (rec_codigo) and recipienteFilho (rec_kodigo) are two distinct key columns, so
     * swapping their values changes which row the key points to.
     */
    @DataBaseField("rec_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer recipientePai;
    
    @DataBaseField("eso_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer codigoSoroteca;

    @DataBaseField("rec_kodigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private Integer recipienteFilho;
    
    /**
     * The fields from here down are FieldTransient and carry no column name; situacao,
     * abreviaturaMaterial, descricaoExame and setor only hold whatever callers set on them.
     */
    @FieldTransient
    private String situacao;
    
    @FieldTransient
    private String abreviaturaMaterial;
    
    @FieldTransient
    private String descricaoExame;
    
    @FieldTransient
    private SetorVO setor;
    
    public SetorVO getSetor() {
		return setor;
	}

    /**
     * Unlike the persisted-field setters, the transient setters do not call addCampoAlterado.
     */
    public void setSetor(SetorVO setor) {
		this.setor = setor;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}

	public String getAbreviaturaMaterial() {
        return abreviaturaMaterial;
    }

    public void setAbreviaturaMaterial(String abreviaturaMaterial) {
        this.abreviaturaMaterial = abreviaturaMaterial;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao( String situacao ) {
        this.situacao = situacao;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial( FilialVO filial ) {
        // The string passed is the Java field name, not the column name fil_codigo. Every
        // persisted-field setter below follows the same pattern, recording the name before the
        // assignment.
        addCampoAlterado("filial");
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo( Integer codigo ) {
        addCampoAlterado("codigo");
        this.codigo = codigo;
    }

    public FilialVO getFilialTubo() {
        return filialTubo;
    }

    public void setFilialTubo( FilialVO filialTubo ) {
        addCampoAlterado("filialTubo");
        this.filialTubo = filialTubo;
    }

    public EstanteVO getEstante() {
        return estante;
    }

    public void setEstante( EstanteVO estante ) {
        addCampoAlterado("estante");
        this.estante = estante;
    }

    public String getExame() {
        return exame;
    }

    public void setExame( String exame ) {
        addCampoAlterado("exame");
        this.exame = exame;
    }

    public Integer getMaterial() {
        return material;
    }

    public void setMaterial( Integer material ) {
        addCampoAlterado("material");
        this.material = material;
    }

    public Integer getRequisicao() {
        return requisicao;
    }

    public void setRequisicao( Integer requisicao ) {
        addCampoAlterado("requisicao");
        this.requisicao = requisicao;
    }

    public Integer getRecipientePai() {
        return recipientePai;
    }

    public void setRecipientePai( Integer recipientePai ) {
        addCampoAlterado("recipientePai");
        this.recipientePai = recipientePai;
    }

    public Integer getRecipienteFilho() {
        return recipienteFilho;
    }

    public void setRecipienteFilho( Integer recipienteFilho ) {
        addCampoAlterado("recipienteFilho");
        this.recipienteFilho = recipienteFilho;
    }

    public Integer getCodigoSoroteca() {
        return codigoSoroteca;
    }

    public void setCodigoSoroteca( Integer codigoSoroteca ) {
        addCampoAlterado("codigoSoroteca");
        this.codigoSoroteca = codigoSoroteca;
    }

    /**
     * This override is deprecated and returns null, so any caller that converts this bean gets
     * null back and has to handle it.
     */
    @Deprecated
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
    

}
