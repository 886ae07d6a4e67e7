/*
 * Holds one refrigerator from the geladeiras table, keyed by filial plus codigo. Its description,
 * sector, owning user and inactive flag are mapped to columns, and their setters store the value
 * and then report the field name to addCampoAlterado. Two transient collections are carried
 * alongside but are not columns: the shelves as GeladeiraPrateleiraBean objects and the
 * temperature readings as a raw Set. Their accessors never call addCampoAlterado. toVO builds a
 * GeladeiraVO with the key, the description and the inactive flag.
 */
package evtevex.model.bean.cadastro.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSkipUpdate;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@DataBaseTable("geladeiras")
public class GeladeiraBean extends AbstractThreadBean {
	
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
	private FilialVO filial;
	
    @DataBaseField(value = "gel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
	private Integer codigo;
	
    @DataBaseField(value = "gel_descricao")
    @DataBaseFieldNotNull
	private String descricao;
	
    @DataBaseField(value = "set_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
	private SetorVO setor;
	
    /**
     * This is the only field carrying DataBaseFieldSkipUpdate, yet setUsuario still reports the
     * change to addCampoAlterado like any other setter.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    @DataBaseFieldSkipUpdate
	private UsuarioVO usuario;
	
    @DataBaseField(value = "gel_inativa")
    private Boolean inativa;
	
    /**
     * Ordered list that keeps duplicates, unlike temperaturas; it starts empty, so addPrateleira
     * needs no setup. Each element carries its own insert, change and remove flags.
     */
    @FieldTransient
    private ArrayList <GeladeiraPrateleiraBean> prateleiras = new ArrayList <GeladeiraPrateleiraBean>();
    
    @FieldTransient
    private Set temperaturas = new HashSet();
    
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
    
    public String getDescricao() {
        return this.descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }
    
    public SetorVO getSetor() {
        return this.setor;
    }
    
    public void setSetor(SetorVO setor) {
        this.setor = setor;
        this.addCampoAlterado("setor");
    }
    
    public UsuarioVO getUsuario() {
        return this.usuario;
    }
    
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }
    
    public Boolean getInativa() {
        return this.inativa;
    }
    
    public void setInativa(Boolean inativa) {
        this.inativa = inativa;
        this.addCampoAlterado("inativa");
    }
    
    public ArrayList<GeladeiraPrateleiraBean> getPrateleiras() {
        return this.prateleiras;
    }
    
    /**
     * Puts the caller's list in place as given; passing null makes later addPrateleira and
     * removePrateleira calls throw NullPointerException.
     */
    public void setPrateleiras(ArrayList <GeladeiraPrateleiraBean> prateleiras) {
        this.prateleiras = prateleiras;
    }
    
    public void addPrateleira(GeladeiraPrateleiraBean prateleira) {
        this.prateleiras.add(prateleira);
    }
    
    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument and does nothing
     * if none matches.
     */
    public void removePrateleira(GeladeiraPrateleiraBean prateleira) {
        this.prateleiras.remove(prateleira);
    }
    
    public Set getTemperaturas() {
        return this.temperaturas;
    }
    
    public void setTemperaturas(Set temperaturas) {
        this.temperaturas = temperaturas;
    }
    
    /**
     * The HashSet ignores an entry equal to one it already holds, so adding the same reading twice
     * keeps a single copy.
     */
    public void addTemperatura(GeladeiraTemperaturaBean temperatura) {
        this.temperaturas.add(temperatura);
    }
    
    public void removeTemperatura(GeladeiraTemperaturaBean temperatura) {
        this.temperaturas.remove(temperatura);
    }
    
    /**
     * Unlike BanhoMariaBean.toVO, this also passes the inactive flag; setor, usuario and both
     * collections are left out.
     */
    @Override
    public AbstractThreadBean toVO() {
        GeladeiraVO vo = new GeladeiraVO();
        vo.setFilial(this.getFilial());
        vo.setCodigo(this.getCodigo());
        vo.setDescricao(this.getDescricao());
        vo.setInativa(this.inativa);
        return vo;
    }
	
}
