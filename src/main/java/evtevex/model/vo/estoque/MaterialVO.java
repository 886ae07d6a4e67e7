/*
 * Holds one row of the material table: the material's registration data, its last-purchase figures
 * and its lot-expiry warning settings, each bound to a column through @DataBaseField. Alongside
 * the columns it keeps in-memory lists of composition items, patrimony records and lots. The
 * quantity methods sum the lots list, either over every lot not flagged as removed or only over
 * lots that have an entry launch ("E") in a given stock cell. toBean copies most of the column
 * state into a MaterialBean. Setters only assign, except the IPI and freight ones, which also call
 * the inherited addCampoAlterado.
 */
package evtevex.model.vo.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.TipoMaterialBean;
import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The key is the pair fil_codigo and mat_codigo, both annotated as primary key and not null.
 */
@DataBaseTable("material")
public class MaterialVO extends AbstractThreadVO {
	/**
	 * First half of the composite key, held as a FilialVO object rather than a raw code because it
	 * is annotated as a foreign key.
	 */
	@DataBaseField ("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField ("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
	private Integer codigo;
	
	@DataBaseField ("mat_descricao")
	private String descricao;	
	
	/**
	 * Foreign-key columns such as unm_codigo and tpm_codigo are held as the referenced bean, not
	 * as an integer code.
	 */
	@DataBaseField ("unm_codigo")
    @DataBaseForeignKey
	private UnidadeMedidaBean unidadeMedida;
	
	@DataBaseField ("mat_solicitarlote")
	private Boolean solicitarLote;
	
	@DataBaseField ("mat_solicitarpatrimonio")
	private Boolean solicitarPatrimonio;
	
	@DataBaseField("mat_imobilizado")
	private Boolean imobilizado;
	
	@DataBaseField ("mat_valorunit")
	private Double valorUnit;
	
	@DataBaseField ("mat_inativo")
	private Boolean inativo;
	
	@DataBaseField ("tpm_codigo")
	@DataBaseForeignKey
	private TipoMaterialBean tipoMaterial;
	
	@DataBaseField ("mat_valorultcompra")
	private Double valorUltimaCompra;
	
	@DataBaseField ("mat_dataultcompra")
	@FieldDate
	private Date dataUltimaCompra;
	
	@DataBaseField ("mat_qtdeultcompra")
	private Double quantidadeUltimaCompra;
	
	@DataBaseField ("mat_ptoreposicao")
	private Double pontoReposicao;
	
	@DataBaseField ("mat_dataultentrega")
	@FieldDate
	private Date dataUltimaEntrega;
	
	@DataBaseField ("mat_marca")
	private String marca;
	
	@DataBaseField ("mat_modelo")
	private String modelo;
	
	@DataBaseField ("mat_reposicaoautomatica")
	private Boolean reposicaoAutomatica;
	
	@DataBaseField( "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField( "mat_fichatecnica")
	private Boolean fichaTecnica;
	
	@DataBaseField( "mat_reutilizavel")
	private Boolean reutilizavel;
	
	@DataBaseField( "mat_observacao")
    private String observacao;
	
	@DataBaseField("mat_diasavisolote") 
	private Integer diasAvisoLote;
	
	@DataBaseField("usr_codavisolote") 
	private UsuarioBean usuarioAviso;
	
	@DataBaseField("mat_avisarvalidadelote")
	private Boolean avisarValidadeLote;

    @FieldTransient
    private ArrayList<FichaTecnicaBean> materiaisComposicao = null;

    @FieldTransient
    private ArrayList<MaterialPatrimonioBean> patrimonios = null;

    @FieldTransient
    private ArrayList<MaterialLoteBean> lotes = null;

	/**
	 * These start at 0 rather than null, so their getters return 0 until a setter is called; no
	 * method in this class computes them.
	 */
	@FieldTransient
	private Double valorTotalUltimaCompra = 0D;	
   
	@FieldTransient
	private Double quantidadeInformadaLotes = 0D;

	/**
	 * Primitive flag, false by default, changed only through setInserir.
	 */
	@FieldTransient
	private boolean inserir = false;

	/**
	 * Has no column, but toBean still copies it into the MaterialBean.
	 */
	@FieldTransient
	private String analiseCritica;

	/**
	 * Last-purchase columns. Of these, only the IPI and freight setters also call
	 * addCampoAlterado.
	 */
	@DataBaseField( "mat_ipiultcompra")	
	private Double ipiUltimaCompra;

	@DataBaseField( "mat_freteultcompra")	
	private Double freteUltimaCompra;

	@DataBaseField( "mat_calcrateiofreteultcompra")	
	private Double calculoRateioFreteUltimaCompra;	

	@DataBaseField( "nfi_codigoultcompra")	
	private Integer codigoUltimaCompraNfi;

	@DataBaseField( "ped_codigoultcompra")	
	private Integer codigoUltimaCompraPed;

	@DataBaseField( "cen_codigoultcompra")	
	private Integer codigoUltimaCompraCen;
		
	public boolean isInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}
	
	public Boolean getInativo() {
		return inativo;
	}

	public void setInativo(Boolean inativo) {
		this.inativo = inativo;
	}
		
	public Double getValorUnit() {
		return valorUnit;
	}

	public void setValorUnit(Double valorUnit) {
		this.valorUnit = valorUnit;
	}
	
	public Boolean getImobilizado() {
		return imobilizado;
	}

	public void setImobilizado(Boolean imobilizado) {
		this.imobilizado = imobilizado;
	}

	public Boolean getSolicitarPatrimonio() {
		return solicitarPatrimonio;
	}

	public void setSolicitarPatrimonio(Boolean solicitarPatrimonio) {
		this.solicitarPatrimonio = solicitarPatrimonio;
	}

	/**
	 * A null column value reads as false, so callers and toBean always get a non-null value here.
	 * For example, a row with a null mat_solicitarlote yields false. The other Boolean getters
	 * return null unchanged.
	 */
	public Boolean getSolicitarLote() {
		return solicitarLote==null ? false : solicitarLote;
	}

	public void setSolicitarLote(Boolean solicitarLote) {
		this.solicitarLote = solicitarLote;
	}

	public UnidadeMedidaBean getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedidaBean unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public TipoMaterialBean getTipoMaterial() {
		return tipoMaterial;
	}

	public void setTipoMaterial(TipoMaterialBean tipoMaterial) {
		this.tipoMaterial = tipoMaterial;
	}

	public Double getValorUltimaCompra() {
		return valorUltimaCompra;
	}

	public void setValorUltimaCompra(Double valorUltimaCompra) {
		this.valorUltimaCompra = valorUltimaCompra;
	}

	public Date getDataUltimaCompra() {
		return dataUltimaCompra;
	}

	public void setDataUltimaCompra(Date dataUltimaCompra) {
		this.dataUltimaCompra = dataUltimaCompra;
	}

	public Double getQuantidadeUltimaCompra() {
		return quantidadeUltimaCompra;
	}

	public void setQuantidadeUltimaCompra(Double quantidadeUltimaCompra) {
		this.quantidadeUltimaCompra = quantidadeUltimaCompra;
	}

	public Double getPontoReposicao() {
		return pontoReposicao;
	}

	public void setPontoReposicao(Double pontoReposicao) {
		this.pontoReposicao = pontoReposicao;
	}

	public Date getDataUltimaEntrega() {
		return dataUltimaEntrega;
	}

	public void setDataUltimaEntrega(Date dataUltimaEntrega) {
		this.dataUltimaEntrega = dataUltimaEntrega;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public Boolean getReposicaoAutomatica() {
		return reposicaoAutomatica;
	}

	public void setReposicaoAutomatica(Boolean reposicaoAutomatica) {
		this.reposicaoAutomatica = reposicaoAutomatica;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public Boolean getFichaTecnica() {
		return fichaTecnica;
	}

	public void setFichaTecnica(Boolean fichaTecnica) {
		this.fichaTecnica = fichaTecnica;
	}

	public Boolean getReutilizavel() {
		return reutilizavel;
	}

	public void setReutilizavel(Boolean reutilizavel) {
		this.reutilizavel = reutilizavel;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public ArrayList<FichaTecnicaBean> getMateriaisComposicao() {
		return materiaisComposicao;
	}

	public void setMateriaisComposicao(
			ArrayList<FichaTecnicaBean> materiaisComposicao) {
		this.materiaisComposicao = materiaisComposicao;
	}

	public ArrayList<MaterialPatrimonioBean> getPatrimonios() {
		return patrimonios;
	}

	public void setPatrimonios(ArrayList<MaterialPatrimonioBean> patrimonios) {
		this.patrimonios = patrimonios;
	}
	
	public ArrayList<MaterialLoteBean> getLotes() {
		return lotes;
	}

	public void setLotes(ArrayList<MaterialLoteBean> lotes) {
		this.lotes = lotes;
	}

	public Double getValorTotalUltimaCompra() {
		return valorTotalUltimaCompra;
	}

	public void setValorTotalUltimaCompra(Double valorTotalUltimaCompra) {
		this.valorTotalUltimaCompra = valorTotalUltimaCompra;
	}
	
	public Double getQuantidadeInformadaLotes() {
		return quantidadeInformadaLotes;
	}

	public void setQuantidadeInformadaLotes(Double quantidadeInformadaLotes) {
		this.quantidadeInformadaLotes = quantidadeInformadaLotes;
	}	
	
	public Integer getDiasAvisoLote() {
		return diasAvisoLote;
	}

	public void setDiasAvisoLote(Integer diasAvisoLote) {
		this.diasAvisoLote = diasAvisoLote;
	}

	public UsuarioBean getUsuarioAviso() {
		return usuarioAviso;
	}

	public void setUsuarioAviso(UsuarioBean usuarioAviso) {
		this.usuarioAviso = usuarioAviso;
	}

	public Boolean getAvisarValidadeLote() {
		return avisarValidadeLote;
	}

	public void setAvisarValidadeLote(Boolean avisarValidadeLote) {
		this.avisarValidadeLote = avisarValidadeLote;
	}	
	
	public Double getIpiUltimaCompra() {
		return ipiUltimaCompra;
	}
	
	/**
	 * After assigning, it passes the property name "ipiUltimaCompra" to the inherited
	 * addCampoAlterado. Only this setter and setFreteUltimaCompra make that call; changes made
	 * through the other setters are not passed to it.
	 */
	public void setIpiUltimaCompra(Double ipiUltimaCompra) {
		this.ipiUltimaCompra = ipiUltimaCompra;
		addCampoAlterado("ipiUltimaCompra");
	}	
	
	public Double getFreteUltimaCompra() {
		return freteUltimaCompra;
	}
	
	public void setFreteUltimaCompra(Double freteUltimaCompra) {
		this.freteUltimaCompra = freteUltimaCompra;
		addCampoAlterado("freteUltimaCompra");
	}

	public Double getCalculoRateioFreteUltimaCompra() {
		return calculoRateioFreteUltimaCompra;
	}

	public void setCalculoRateioFreteUltimaCompra(
			Double calculoRateioFreteUltimaCompra) {
		this.calculoRateioFreteUltimaCompra = calculoRateioFreteUltimaCompra;
	}

	public Integer getCodigoUltimaCompraNfi() {
		return codigoUltimaCompraNfi;
	}

	public void setCodigoUltimaCompraNfi(Integer codigoUltimaCompraNfi) {
		this.codigoUltimaCompraNfi = codigoUltimaCompraNfi;
	}

	public Integer getCodigoUltimaCompraPed() {
		return codigoUltimaCompraPed;
	}

	public void setCodigoUltimaCompraPed(Integer codigoUltimaCompraPed) {
		this.codigoUltimaCompraPed = codigoUltimaCompraPed;
	}

	public Integer getCodigoUltimaCompraCen() {
		return codigoUltimaCompraCen;
	}

	public void setCodigoUltimaCompraCen(Integer codigoUltimaCompraCen) {
		this.codigoUltimaCompraCen = codigoUltimaCompraCen;
	}

	/**
	 * Retorna a soma das quantidades dos lotes não removidos.
	 */
	public Double getQuantidadeLotes(){
        // Lots flagged as removed are skipped. For example, lots of 5, 3 (removed) and 2 give 7. A
        // null list gives 0 rather than throwing.
        if( lotes != null ){
            Double qtde = 0D;
            for( int i = 0 ; i < lotes.size() ; i++ ){
                if( !lotes.get(i).getRemovido() ){
                    qtde += lotes.get(i).getQuantidade();
                }
            }
            return qtde;
        }else{
            return 0D;
        }        
    }

	/**
	 * Same filter as getQuantidadeLotes, but it sums each lot's getQuantidadeConsumida; a null
	 * list gives 0.
	 */
	public Double getQuantidadeConsumidaLotes() {
		Double qtde = 0D;
		if (lotes != null) {
			for (int i = 0; i < lotes.size(); i++) {
				if (!lotes.get(i).getRemovido()) {
					qtde += lotes.get(i).getQuantidadeConsumida();
				}
			}
		}
		return qtde;
	}
	
	/**
	 * Sums getQuantidadeConsumidaOriginal over the lots not flagged as removed, so it can differ
	 * from getQuantidadeConsumidaLotes once a lot's consumed quantity changes from its original
	 * value.
	 */
	public Double getQuantidadeConsumidaOriginalLotes() {
		Double qtde = 0D;
		if (lotes != null) {
			for (int i = 0; i < lotes.size(); i++) {
				if (!lotes.get(i).getRemovido()) {
					qtde += lotes.get(i).getQuantidadeConsumidaOriginal();
				}
			}
		}
		return qtde;
	}
	
	// Considera apenas os lotes com lançamento de entrada ("E") na célula informada
	public Double getQuantidadeConsumidaOriginalLotes(CelulaEstoqueVO celula) {
		// A null cell means no cell filter, so the result equals the unfiltered overload.
		if (celula == null) {
			return getQuantidadeConsumidaOriginalLotes();
		}
		Double qtde = 0D;
		if (lotes != null) {
			for (int i = 0; i < lotes.size(); i++) {
				if (!lotes.get(i).getRemovido()) {
					if (lotes != null && !lotes.isEmpty() && lotes.get(i) != null 
						&& lotes.get(i).getLancamentosEstoque() != null) {
						// The break after the first match makes each lot count once, however many
						// of its launches match. For example, a lot with two "E" launches in the
						// same cell adds its original consumed quantity once, not twice.
						for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
							// The type is compared case-insensitively, so "e" also matches; the
							// cell is compared with CelulaEstoqueVO.equals.
							if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E") 
								&& loteLancto.getLancamento().getCelula().equals(celula)) {
								qtde+= lotes.get(i).getQuantidadeConsumidaOriginal();
								break;	
							}
						}
					}					
				}
			}
		}
		return qtde;
	}
	
	/**
	 * Cell-filtered form of getQuantidadeConsumidaLotes. A null cell delegates to the unfiltered
	 * sum; otherwise a lot counts only if it is not removed and has at least one "E" launch in
	 * that cell.
	 */
	public Double getQuantidadeConsumidaLotes(CelulaEstoqueVO celula) {
		if (celula == null) {
			return getQuantidadeConsumidaLotes();
		}
		Double qtde = 0D;
		if (lotes != null) {
			for (int i = 0; i < lotes.size(); i++) {
				if (!lotes.get(i).getRemovido()) {
					if (lotes.get(i).getLancamentosEstoque() != null) {
						// A lot whose launch list is null is skipped, so it adds nothing even when
						// it is not removed.
						for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
							if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E") 
								&& loteLancto.getLancamento().getCelula().equals(celula)) {
								qtde+= lotes.get(i).getQuantidadeConsumida();
								break;	
							}
						}
					}
				}
			}
		}
		return qtde;
	}
		
	/**
	 * Cell-filtered lot quantity. For example, with lot A (qty 4, entry launch in cell C) and lot
	 * B (qty 6, entry launch only in cell D), asking for C returns 4 and asking for null returns
	 * 10.
	 */
	public Double getQuantidadeLotes(CelulaEstoqueVO celula) {
		if (celula == null) {
			return getQuantidadeLotes();
		}
		Double qtde = 0D;
		if (lotes != null) {			
			for (int i = 0; i < lotes.size(); i++) {
				if (!lotes.get(i).getRemovido()) {
					if (lotes.get(i).getLancamentosEstoque() != null) {
						for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
							if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E") 
								&& loteLancto.getLancamento().getCelula().equals(celula)) {
								qtde+= lotes.get(i).getQuantidade();
								break;	
							}
						}
					}
				}
			}
		}
		return qtde;
	}

    /**
     * Builds a new MaterialBean field by field. observacao, the three lists,
     * valorTotalUltimaCompra, quantidadeInformadaLotes, inserir and the last-purchase IPI,
     * freight, rateio and document codes are not carried over.
     */
    public AbstractThreadBean toBean(){
        MaterialBean materialBean = new MaterialBean();
        materialBean.setCodigo(getCodigo());
        materialBean.setFilial(getFilial());
        materialBean.setDescricao(getDescricao());
        materialBean.setUnidadeMedida(getUnidadeMedida());
        // Uses the null-safe getter, so the bean receives false instead of null.
        materialBean.setSolicitarLote(getSolicitarLote());
        materialBean.setSolicitarPatrimonio(getSolicitarPatrimonio());
        materialBean.setImobilizado(getImobilizado());
        // valorUnit is passed to the bean's setValorUnitario, whose name differs.
        materialBean.setValorUnitario(getValorUnit());
        materialBean.setInativo(getInativo());
        materialBean.setTipoMaterial(getTipoMaterial());
        materialBean.setValorUltimaCompra(getValorUltimaCompra());
        materialBean.setDataUltimaCompra(getDataUltimaCompra());
        materialBean.setQuantidadeUltimaCompra(getQuantidadeUltimaCompra());
        materialBean.setPontoReposicao(getPontoReposicao());
        materialBean.setDataUltimaEntrega(getDataUltimaEntrega());
        materialBean.setMarca(getMarca());
        materialBean.setModelo(getModelo());
        materialBean.setReposicaoAutomatica(getReposicaoAutomatica());
        materialBean.setUsuario(getUsuario());
        materialBean.setFichaTecnica(getFichaTecnica());
        materialBean.setReutilizavel(getReutilizavel());
		// The last four values are read straight from the fields; their getters return the same
		// values unchanged.
		materialBean.setAnaliseCritica(analiseCritica);
		materialBean.setAvisarValidadeLote(avisarValidadeLote);
		materialBean.setUsuarioAviso(usuarioAviso);
		materialBean.setDiasAvisoLote(diasAvisoLote);		
        return materialBean;
    }    
    
    public void setAnaliseCritica(String analiseCritica){
    	this.analiseCritica = analiseCritica;
    }

    public String getAnaliseCritica(){
    	return analiseCritica;
    }
		
}
