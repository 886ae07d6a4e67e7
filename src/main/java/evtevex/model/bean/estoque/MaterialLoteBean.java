/*
 * Holds one row of the materiallote table: a stock lot of a material at a filial, with its
 * quantities, dates, and the users and times of creation, removal, opening and closing. Each
 * persisted field is mapped to its column by annotation, and each of their setters passes the
 * property name to the inherited addCampoAlterado after assigning. Fields marked FieldTransient
 * (the inserir and alterar flags, the linked stock postings, the original consumed quantity, the
 * lot-entry flag and the server time) live only in memory, and their setters register nothing.
 * toVO copies a subset of fields into a MaterialLoteVO, compareTo orders lots by their lote text,
 * and getLancamentoEstoqueEntrada searches the attached postings.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.util.Date;
import java.util.Set;

/**
 * The key is composite: filial and codigo both carry DataBasePrimaryKey, so two lots with the same
 * codigo in different filiais are distinct rows.
 */
@SuppressWarnings("unchecked")
@DataBaseTable(value = "materiallote")
public class MaterialLoteBean extends AbstractThreadBean implements Comparable{

   @DataBaseField(value="fil_codigo")
   @DataBasePrimaryKey
   @DataBaseFieldNotNull
   @DataBaseForeignKey
   private FilialVO filial;

   @DataBaseField(value="mll_codigo")
   @DataBasePrimaryKey
   @DataBaseFieldNotNull
   private Integer codigo;

   @DataBaseField(value="mat_codigo")
   @DataBaseForeignKey
   private MaterialVO material;

   @DataBaseField(value="mll_lote")
   private String lote;

   @DataBaseField(value="mll_datalote")
   @FieldDate
   private Date dataLote;

   @DataBaseField(value="mll_validadelote")
   @FieldDate
   private Date validadeLote;

   /**
    * Quantity of the lot; like quantidadeConsumida it is a Double that stays null until a setter
    * or the mapping fills it.
    */
   @DataBaseField(value="mll_quantidade")
   private Double quantidade;

   @DataBaseField(value="mll_quantidadeconsumida")
   private Double quantidadeConsumida;

   @DataBaseField(value="usr_codigo")
   @DataBaseForeignKey
   private UsuarioVO usuarioCriacao;

   @DataBaseField(value="mll_datahora")
   @FieldTimeStamp
   private Date dataHoraCriacao;
   
   @DataBaseField(value="mll_observacao")
   private String observacao;
   
   @DataBaseField(value="mll_datahoraremovido")
   @FieldTimeStamp
   private Date dataHoraRemovido;
   
   @DataBaseField(value="mll_removido")
   private Boolean removido;
   
   @DataBaseField(value="usr_codremovido")
   @DataBaseForeignKey
   private UsuarioVO usuarioRemocao;

    /**
     * The opening and closing users and timestamps are mapped and tracked by their setters, but
     * toVO does not copy them.
     */
    @DataBaseField(value="usr_codaberturainicial")
    @DataBaseForeignKey
    private UsuarioVO usuarioAberturaInicial;
   
   @DataBaseField(value="usr_codfechado")
   @DataBaseForeignKey
   private UsuarioVO usuarioFechamento;
   
   @DataBaseField(value="usr_codaberto")
   @DataBaseForeignKey
   private UsuarioVO usuarioAberto;

    @DataBaseField(value="mll_aberto")
    @FieldTimeStamp
    private Date dataHoraAberto;

    @DataBaseField(value="mll_aberturainicial")
    @FieldTimeStamp
    private Date dataHoraAberturaInicial;

    @DataBaseField(value="mll_fechado")
    @FieldTimeStamp
    private Date dataHoraFechado;
    
    /**
     * Not mapped to a column; its setter does not call addCampoAlterado, so assigning it never
     * marks the bean as changed.
     */
    @FieldTransient
    private Date dataHoraServidor;
   
   /**
    * Starts as null rather than an empty set, and getLancamentoEstoqueEntrada treats null as
    * having no postings.
    */
   @FieldTransient
   private Set<MaterialLoteLanctoEstoqueBean> lancamentosEstoque = null;
   
   /**
    * Transient state flag; its setter does not call addCampoAlterado, so it never appears among
    * the changed fields.
    */
   @FieldTransient
   private boolean inserir = false;
   
   @FieldTransient
   private boolean alterar = false;

   /**
    * Starts at 0.0, unlike the persisted quantidadeConsumida, which starts null; it is held apart
    * from the persisted consumed quantity and only changes through its setter.
    */
   @FieldTransient
   private Double quantidadeConsumidaOriginal = 0.0d;
   
   @FieldTransient
   private boolean loteEntrada = false;
   
   public boolean isLoteEntrada() {
		return loteEntrada;
	}

	public void setLoteEntrada(boolean loteEntrada) {
		this.loteEntrada = loteEntrada;
	}

public Double getQuantidadeConsumidaOriginal() {
	return quantidadeConsumidaOriginal;
}

public void setQuantidadeConsumidaOriginal(Double qtdeConsumidaOriginal) {
	this.quantidadeConsumidaOriginal = qtdeConsumidaOriginal;
}

public boolean getInserir() {
	return inserir;
}

public void setInserir(boolean inserir) {
	this.inserir = inserir;
}

public boolean getAlterar() {
	return alterar;
}

public void setAlterar(boolean alterar) {
	this.alterar = alterar;
}

public String getObservacao() {
	return observacao;
}

/**
 * Persisted setters assign first and then register the property name; the string must match the
 * field name, so renaming a field means updating this literal as well.
 */
public void setObservacao(String observacao) {
	this.observacao = observacao;
	this.addCampoAlterado("observacao");
}

public Date getDataHoraRemovido() {
	return dataHoraRemovido;
}

public void setDataHoraRemovido(Date dataHoraRemovido) {
	this.dataHoraRemovido = dataHoraRemovido;
	this.addCampoAlterado("dataHoraRemovido");
}

public Boolean getRemovido() {
	return removido;
}

public void setRemovido(Boolean removido) {
	this.removido = removido;
	this.addCampoAlterado("removido");
}

public UsuarioVO getUsuarioRemocao() {
	return usuarioRemocao;
}

public void setUsuarioRemocao(UsuarioVO usuarioRemocao) {
	this.usuarioRemocao = usuarioRemocao;
	this.addCampoAlterado("usuarioRemocao");
}

public FilialVO getFilial() {
	return filial;
}

public void setFilial(FilialVO filial) {
	this.filial = filial;
	this.addCampoAlterado("filial");
}

public Integer getCodigo() {
	return codigo;
}

public void setCodigo(Integer codigo) {
	this.codigo = codigo;
	this.addCampoAlterado("codigo");
}

public MaterialVO getMaterial() {
	return material;
}

public void setMaterial(MaterialVO material) {
	this.material = material;
	this.addCampoAlterado("material");
}

public String getLote() {
	return lote;
}

public void setLote(String lote) {
	this.lote = lote;
	this.addCampoAlterado("lote");
}

public Date getDataLote() {
	return dataLote;
}

public void setDataLote(Date dataLote) {
	this.dataLote = dataLote;
	this.addCampoAlterado("dataLote");
}

public Date getValidadeLote() {
	return validadeLote;
}

public void setValidadeLote(Date validadeLote) {
	this.validadeLote = validadeLote;
	this.addCampoAlterado("validadeLote");
}

public Double getQuantidade() {
	return quantidade;
}

public void setQuantidade(Double quantidade) {
	this.quantidade = quantidade;
	this.addCampoAlterado("quantidade");
}

public Double getQuantidadeConsumida() {
	return quantidadeConsumida;
}

public void setQuantidadeConsumida(Double quantidadeConsumida) {
	this.quantidadeConsumida = quantidadeConsumida;
	this.addCampoAlterado("quantidadeConsumida");
}

public UsuarioVO getUsuarioCriacao() {
	return usuarioCriacao;
}

public void setUsuarioCriacao(UsuarioVO usuarioCriacao) {
	this.usuarioCriacao = usuarioCriacao;
	this.addCampoAlterado("usuarioCriacao");
}

public Date getDataHoraCriacao() {
	return dataHoraCriacao;
}

public void setDataHoraCriacao(Date dataHoraCriacao) {
	this.dataHoraCriacao = dataHoraCriacao;
	this.addCampoAlterado("dataHoraCriacao");
}

public Set<MaterialLoteLanctoEstoqueBean> getLancamentosEstoque() {
	return lancamentosEstoque;
}

/**
 * The link set is transient, so the setter stores the reference directly without calling
 * addCampoAlterado.
 */
public void setLancamentosEstoque(
		Set<MaterialLoteLanctoEstoqueBean> lancamentosEstoque) {
	this.lancamentosEstoque = lancamentosEstoque;
}

    public UsuarioVO getUsuarioAberturaInicial() {
        return usuarioAberturaInicial;
    }

    public void setUsuarioAberturaInicial(UsuarioVO usuarioAberturaInicial) {
        this.usuarioAberturaInicial = usuarioAberturaInicial;
        this.addCampoAlterado("usuarioAberturaInicial");
    }

    public UsuarioVO getUsuarioFechamento() {
        return usuarioFechamento;
    }

    public void setUsuarioFechamento(UsuarioVO usuarioFechamento) {
        this.usuarioFechamento = usuarioFechamento;
        this.addCampoAlterado("usuarioFechamento");
    }

    public UsuarioVO getUsuarioAberto() {
        return usuarioAberto;
    }

    public void setUsuarioAberto(UsuarioVO usuarioAberto) {
        this.usuarioAberto = usuarioAberto;
        this.addCampoAlterado("usuarioAberto");
    }

    public Date getDataHoraAberto() {
        return dataHoraAberto;
    }

    public void setDataHoraAberto(Date dataHoraAberto) {
        this.dataHoraAberto = dataHoraAberto;
        this.addCampoAlterado("dataHoraAberto");
    }

    public Date getDataHoraAberturaInicial() {
        return dataHoraAberturaInicial;
    }

    public void setDataHoraAberturaInicial(Date dataHoraAberturaInicial) {
        this.dataHoraAberturaInicial = dataHoraAberturaInicial;
        this.addCampoAlterado("dataHoraAberturaInicial");
    }

    public Date getDataHoraFechado() {
        return dataHoraFechado;
    }

    public void setDataHoraFechado(Date dataHoraFechado) {
        this.dataHoraFechado = dataHoraFechado;
        this.addCampoAlterado("dataHoraFechado");
    }

    /**
     * Copies fourteen persisted fields into a new MaterialLoteVO; the opening and closing users
     * and timestamps and every transient field are left unset on the result.
     */
    @Override
	public AbstractThreadBean toVO() {
		MaterialLoteVO vo = new MaterialLoteVO();
		vo.setFilial(filial);
		vo.setCodigo(codigo);
		vo.setMaterial(material);
		vo.setLote(lote);
		vo.setDataLote(dataLote);
		vo.setValidadeLote(validadeLote);
		vo.setQuantidade(quantidade);
		vo.setQuantidadeConsumida(quantidadeConsumida);
		vo.setUsuarioCriacao(usuarioCriacao);
		vo.setDataHoraCriacao(dataHoraCriacao);
		vo.setObservacao(observacao);
		vo.setDataHoraRemovido(dataHoraRemovido);
		vo.setRemovido(removido);
		vo.setUsuarioRemocao(usuarioRemocao);
		return vo;
	}

	/**
	 * Orders by lote using String.compareTo, which compares character by character, so "A10" sorts
	 * before "A9". Any null or non-MaterialLoteBean argument yields -1. This lot's lote must be
	 * non-null, or the call throws NullPointerException.
	 */
	@Override
	public int compareTo(Object o) {
		if(o != null && o instanceof MaterialLoteBean){
			return this.lote.compareTo(((MaterialLoteBean)o).getLote());
		}
		return -1;
	}
	
	/**
	 * Metodo responsavel por retornar o lancamento de estoque de entrada se houver, e null se nao houver
	 * @return LancamentoEstoqueVO
	 */
	public LancamentoEstoqueVO getLancamentoEstoqueEntrada(){
		// A null set returns null immediately; otherwise the first link whose posting type is "E"
		// in any letter case is returned, and when several match, the set's iteration order
		// decides which one wins.
		if(lancamentosEstoque != null){
			for(MaterialLoteLanctoEstoqueBean aux : lancamentosEstoque){
				// Each link in the set must have a non-null lancamento with a non-null tipo, since
				// both are dereferenced here.
				if(aux.getLancamento().getTipo().equalsIgnoreCase("E")){
					return aux.getLancamento();
				}
			}
		}
		return null;
	}

	public Date getDataHoraServidor() {
		return dataHoraServidor;
	}

	public void setDataHoraServidor(Date dataHoraServidor) {
		this.dataHoraServidor = dataHoraServidor;
	}
}
