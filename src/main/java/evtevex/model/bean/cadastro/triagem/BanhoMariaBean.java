/*
 * Holds one water-bath record from the banhomaria table: each annotated field maps to a column,
 * and filial and codigo together form the primary key. Every column setter stores its value and
 * then passes the field name to addCampoAlterado. The temperature set is marked transient, and its
 * accessors report nothing. toVO reduces the bean to a BanhoMariaVO that carries only the key and
 * the description.
 */
package evtevex.model.bean.cadastro.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;

import java.util.HashSet;
import java.util.Set;

@DataBaseTable("banhomaria")
public class BanhoMariaBean extends AbstractThreadBean {
	
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private FilialVO filial;
	
    @DataBaseField(value = "ban_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
	private Integer codigo;
	
    @DataBaseField(value = "ban_descricao")
    private String descricao;
	
    @DataBaseField(value = "ban_inativo")
    private Boolean inativo;
	
    @DataBaseField(value = "set_codigo")
    @DataBaseForeignKey
    private SetorVO setor;
	
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
	
    /**
     * Raw Set of GeladeiraTemperaturaBean entries that starts empty, so addTemperatura works on a
     * new bean without any setup; because it is a HashSet, adding an entry equal to one already
     * held leaves the set unchanged.
     */
    @FieldTransient
    private Set temperaturas = new HashSet();
    
    public Set getTemperaturas() {
        return this.temperaturas;
    }
    
    /**
     * Replaces the whole set without calling addCampoAlterado; passing null makes later
     * addTemperatura and removeTemperatura calls throw NullPointerException.
     */
    public void setTemperaturas(Set temperaturas) {
        this.temperaturas = temperaturas;
    }
    
    public void addTemperatura(GeladeiraTemperaturaBean temperatura) {
        this.temperaturas.add(temperatura);
    }
    
    public void removeTemperatura(GeladeiraTemperaturaBean temperatura) {
        this.temperaturas.remove(temperatura);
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
    
    public String getDescricao() {
        return this.descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }
    
    public Boolean getInativo() {
        return this.inativo;
    }
    
    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
        this.addCampoAlterado("inativo");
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
    
    /**
     * Only filial, codigo and descricao reach the VO. inativo, setor, usuario and the temperatures
     * are not passed, so code that reads them from the result sees whatever BanhoMariaVO holds by
     * default.
     */
    @Override
    public AbstractThreadBean toVO() {
        BanhoMariaVO vo = new BanhoMariaVO();
        vo.setFilial(this.filial);
        vo.setCodigo(this.codigo);
        vo.setDescricao(this.descricao);
        return vo;
    }
}
