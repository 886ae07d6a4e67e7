/*
 * Holds one rack from the estantes table, keyed by filial plus codigo. It stores the grid size in
 * linhas and colunas, a text identifier, and optional links to a fridge and a fridge shelf. Every
 * setter stores its value and then passes the field's Java name to addCampoAlterado, for example
 * "dataDescarte" rather than the column name ett_datadescarte. toVO narrows the rack to an
 * EstanteVO that holds just its key and identifier.
 */
package evtevex.model.bean.cadastro.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraPrateleiraVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;

import java.util.Date;

@DataBaseTable(value = "estantes")
public class EstanteBean extends AbstractThreadBean {
	
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField(value = "ett_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField(value = "ett_linhas")
	private Integer linhas;
	
	@DataBaseField(value = "ett_colunas")
	private Integer colunas;
	
	@DataBaseField(value = "ett_identificador")
	private String identificador;
	
    @DataBaseField(value = "ett_pacote")
    private Boolean pacote;
	
    @DataBaseField(value = "gel_codigo")
    @DataBaseForeignKey
	private GeladeiraVO geladeira;
	
    /**
     * This is the only field here also marked DataBaseMultipleKey; it maps to gpa_codigo, the same
     * column name GeladeiraPrateleiraBean uses for its shelf code.
     */
    @DataBaseField(value = "gpa_codigo")
    @DataBaseMultipleKey
    @DataBaseForeignKey
    private GeladeiraPrateleiraVO prateleira;
	
	/**
	 * Starts as false rather than null, so getReutilizar returns false on a fresh bean until
	 * setReutilizar is called; an explicit null is still accepted by the setter.
	 */
	@DataBaseField(value = "ett_reutilizar")
	private Boolean reutilizar = false;
	
	/**
	 * This is the only Date field, and it is marked FieldTimeStamp; it stays null until
	 * setDataDescarte is called.
	 */
	@DataBaseField(value = "ett_datadescarte")
    @FieldTimeStamp
	private Date dataDescarte;
	
	public void setDataDescarte(Date dataDescarte) {
        this.dataDescarte = dataDescarte;
        this.addCampoAlterado("dataDescarte");
    }
	
	public Date getDataDescarte() {
	    return this.dataDescarte;
	}
	
	public Boolean getReutilizar() {
	    return this.reutilizar;
	}
	
	public void setReutilizar(Boolean reutilizar) {
        this.reutilizar = reutilizar;
        this.addCampoAlterado("reutilizar");
    }
	
    public GeladeiraVO getGeladeira() {
        return this.geladeira;
    }
    
    public void setGeladeira(GeladeiraVO geladeira) {
        this.geladeira = geladeira;
        this.addCampoAlterado("geladeira");
    }
	
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }
    
    public Integer getCodigo() {
        return this.codigo;
    }
    
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }
    
    public Integer getLinhas() {
        return this.linhas;
    }
    
    public void setLinhas(Integer linhas) {
        this.linhas = linhas;
        this.addCampoAlterado("linhas");
    }
    
    public Integer getColunas() {
        return this.colunas;
    }
    
    public void setColunas(Integer colunas) {
        this.colunas = colunas;
        this.addCampoAlterado("colunas");
    }
    
    public String getIdentificador() {
        return this.identificador;
    }
    
    public void setIdentificador(String identificador) {
        this.identificador = identificador;
        this.addCampoAlterado("identificador");
    }
    
    /**
     * Unlike the other getters, this one turns a missing value into false: null gives false and
     * Boolean.TRUE gives true. Callers never need a null check, but they also cannot tell an unset
     * flag from an explicit false.
     */
    public Boolean isPacote() {
        return pacote != null? this.pacote.booleanValue() : false;
    }
    
    public void setPacote(Boolean pacote) {
        this.pacote = pacote;
        this.addCampoAlterado("pacote");
    }
    
	public GeladeiraPrateleiraVO getPrateleira() {
	    return this.prateleira;
	}
	
	public void setPrateleira(GeladeiraPrateleiraVO prateleira) {
        this.prateleira = prateleira;
        this.addCampoAlterado("prateleira");
    }
	
    /**
     * linhas, colunas, pacote, the fridge, the shelf, the reuse flag and the discard date are not
     * passed to the VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        EstanteVO vo = new EstanteVO();
        vo.setFilial(this.getFilial());
        vo.setCodigo(this.getCodigo());
        vo.setIdentificador(this.getIdentificador());
        return vo;
    }
	
}
