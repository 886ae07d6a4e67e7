/*
 * Represents one row of the material table as an object: each field tagged with DataBaseField is
 * bound to the named column, and each FieldTransient field lives only in memory. Most setters of
 * column-mapped fields call the inherited addCampoAlterado with the property name right after
 * assigning, so the base class learns which properties changed. The transient setters and
 * setUsuarioAviso do not. toVO copies a subset of the state into a new MaterialVO. The quantity
 * methods sum over the in-memory lotes list, skipping lots flagged as removed, and can restrict
 * the sum to lots entered into a given stock cell.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.util.ArrayList;
import java.util.Date;

/**
 * Two fields carry DataBasePrimaryKey, filial and codigo, so a row is identified by the pair and
 * not by codigo alone. The same codigo can therefore exist under different filial values.
 */
@DataBaseTable("material")
public class MaterialBean extends AbstractThreadBean implements BuscaBeanPreenchido {

    /**
     * First half of the composite key. It is both a key column and a foreign key, and it must not
     * be null.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second half of the composite key. setCodigo records the change like any other column, so
     * changing it on a loaded bean changes part of the row's identity.
     */
    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("unm_codigo")
    @DataBaseForeignKey
    private UnidadeMedidaBean unidadeMedida;

    @DataBaseField("tpm_codigo")
    @DataBaseForeignKey
    private TipoMaterialBean tipoMaterial;

    @DataBaseField("mat_descricao")
    private String descricao;

    @DataBaseField("mat_valorunit")
    private Double valorUnitario;

    @DataBaseField("mat_valorultcompra")
    private Double valorUltimaCompra;

    @DataBaseField("mat_dataultcompra")
    @FieldDate
    private Date dataUltimaCompra;

    @DataBaseField("mat_qtdeultcompra")
    private Double quantidadeUltimaCompra;

    @DataBaseField("mat_ptoreposicao")
    private Double pontoReposicao;

    @DataBaseField("mat_dataultentrega")
    @FieldDate
    private Date dataUltimaEntrega;

    @DataBaseField("mat_marca")
    private String marca;

    @DataBaseField("mat_modelo")
    private String modelo;

    @DataBaseField("mat_reposicaoautomatica")
    private Boolean reposicaoAutomatica;

    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField("mat_imobilizado")
    private Boolean imobilizado;

    @DataBaseField("mat_solicitarpatrimonio")
    private Boolean solicitarPatrimonio;

    @DataBaseField("mat_fichatecnica")
    private Boolean fichaTecnica;

    @DataBaseField("mat_reutilizavel")
    private Boolean reutilizavel;

    @DataBaseField("mat_solicitarlote")
    private Boolean solicitarLote;

    /**
     * Held only in memory, never written to a column. toVO still copies it into the MaterialVO, so
     * it travels with the value object.
     */
    @FieldTransient
    private String analiseCritica;

    @DataBaseField("mat_inativo")
    private Boolean inativo;

    @DataBaseField("mat_observacao")
    private String observacao;

    @DataBaseField("mat_diasavisolote")
    private Integer diasAvisoLote;

    /**
     * Mapped to a column like the other fields. Its setter is the only column-mapped setter that
     * does not call addCampoAlterado, so assigning it leaves no changed-field entry.
     */
    @DataBaseField("usr_codavisolote")
    private UsuarioBean usuarioAviso;

    @DataBaseField("mat_avisarvalidadelote")
    private Boolean avisarValidadeLote;

    /**
     * Transient flags with no logic in this class. Callers set and read them through
     * isInserir/setInserir and isExcluido/setExcluido.
     */
    @FieldTransient
    private boolean inserir = false;

    @FieldTransient
    private boolean excluido = false;

    /**
     * Starts as null, unlike lotes and materiaisAlternativos, which start as empty lists.
     * getMateriaisComposicao and getPatrimonios return null until a list is set.
     */
    @FieldTransient
    private ArrayList<FichaTecnicaBean> materiaisComposicao = null;

    @FieldTransient
    private ArrayList<MaterialPatrimonioBean> patrimonios = null;

    /**
     * Starts as an empty list, but setLotes accepts any reference including null. For that reason
     * every quantity method checks for null first and returns 0.0 in that case.
     */
    @FieldTransient
    private ArrayList<MaterialLoteBean> lotes = new ArrayList<MaterialLoteBean>();

    @FieldTransient
    private ArrayList<MaterialAlternativoBean> materiaisAlternativos = new ArrayList<MaterialAlternativoBean>();

    /**
     * Transient running values that default to 0.0 and have no change tracking. Both are copied by
     * toVO.
     */
    @FieldTransient
    private Double valorTotalUltimaCompra = 0.0;

    @FieldTransient
    private Double quantidadeInformadaLotes = 0.0;

    /**
     * The same flag is read through two getters, getAtualizarAlternativos and
     * isAtualizarAlternativos, and both return this field unchanged.
     */
    @FieldTransient
    private boolean isAtualizarAlternativos = false;

    /**
     * These last-purchase columns (IPI, freight, freight apportionment and the three related
     * codes) have tracked setters. toVO does not copy them, so a MaterialVO built from this bean
     * lacks them.
     */
    @DataBaseField("mat_ipiultcompra")
    private Double ipiUltimaCompra;

    @DataBaseField("mat_freteultcompra")
    private Double freteUltimaCompra;

    @DataBaseField("mat_calcrateiofreteultcompra")
    private Double calculoRateioFreteUltimaCompra;

    @DataBaseField("nfi_codigoultcompra")
    private Integer codigoUltimaCompraNfi;

    @DataBaseField("ped_codigoultcompra")
    private Integer codigoUltimaCompraPed;

    @DataBaseField("cen_codigoultcompra")
    private Integer codigoUltimaCompraCen;

    /**
     * The field is transient, so the setter only assigns and records no change.
     */
    public void setAtualizarAlternativos(boolean isAtualizarAlternativos) {
        this.isAtualizarAlternativos = isAtualizarAlternativos;
    }

    public boolean getAtualizarAlternativos() {
        return this.isAtualizarAlternativos;
    }

    public boolean isInserir() {
        return inserir;
    }

    public void setInserir(boolean inserir) {
        this.inserir = inserir;
    }

    public boolean isExcluido() {
        return excluido;
    }

    public void setExcluido(boolean excluido) {
        this.excluido = excluido;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        // The recorded name is the Java property name, here "observacao", not the column name
        // mat_observacao. The same pattern holds in the other tracked setters.
        this.observacao = observacao;
        this.addCampoAlterado("observacao");
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
        this.addCampoAlterado("inativo");
    }

    public Double getQuantidadeInformadaLotes() {
        return quantidadeInformadaLotes;
    }

    /**
     * Transient value with no change tracking, copied to the VO by toVO.
     */
    public void setQuantidadeInformadaLotes(Double quantidadeInformadaLotes) {
        this.quantidadeInformadaLotes = quantidadeInformadaLotes;
    }

    public ArrayList<MaterialLoteBean> getLotes() {
        return lotes;
    }

    /**
     * The list reference is stored as given. Later edits made through getLotes act on that same
     * list and feed the quantity sums below.
     */
    public void setLotes(ArrayList<MaterialLoteBean> lotes) {
        this.lotes = lotes;
    }

    public ArrayList<MaterialAlternativoBean> getMateriaisAlternativos() {
        return materiaisAlternativos;
    }

    public void setMateriaisAlternativos(ArrayList<MaterialAlternativoBean> materiaisAlternativos) {
        this.materiaisAlternativos = materiaisAlternativos;
    }

    public void setSolicitarLote(Boolean solicitarLote) {
        this.solicitarLote = solicitarLote;
        this.addCampoAlterado("solicitarLote");
    }

    public Boolean getSolicitarLote() {
        // Returns false when the flag was never set, so callers get Boolean.FALSE instead of null.
        return solicitarLote == null ? false : solicitarLote;
    }

    public void setValorTotalUltimaCompra(Double valorTotalUltimaCompra) {
        this.valorTotalUltimaCompra = valorTotalUltimaCompra;
    }

    public Double getValorTotalUltimaCompra() {
        return valorTotalUltimaCompra;
    }

    public ArrayList<MaterialPatrimonioBean> getPatrimonios() {
        return patrimonios;
    }

    public void setPatrimonios(ArrayList<MaterialPatrimonioBean> patrimonios) {
        this.patrimonios = patrimonios;
    }

    public ArrayList<FichaTecnicaBean> getMateriaisComposicao() {
        return materiaisComposicao;
    }

    public void setMateriaisComposicao(
            ArrayList<FichaTecnicaBean> materiaisComposicao) {
        this.materiaisComposicao = materiaisComposicao;
    }

    public Boolean getFichaTecnica() {
        // Returns the raw field, which stays null until setFichaTecnica is called. After that call
        // it is never null.
        return fichaTecnica;
    }

    public void setFichaTecnica(Boolean fichaTecnica) {
        // A null argument is stored as false, so the column is written as an explicit false rather
        // than left empty.
        this.fichaTecnica = (fichaTecnica == null ? false : fichaTecnica);
        this.addCampoAlterado("fichaTecnica");
    }

    public Boolean getSolicitarPatrimonio() {
        return solicitarPatrimonio;
    }

    public void setSolicitarPatrimonio(Boolean solicitarPatrimonio) {
        this.solicitarPatrimonio = solicitarPatrimonio;
        this.addCampoAlterado("solicitarPatrimonio");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public UnidadeMedidaBean getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(UnidadeMedidaBean unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
        this.addCampoAlterado("unidadeMedida");
    }

    public TipoMaterialBean getTipoMaterial() {
        return tipoMaterial;
    }

    public void setTipoMaterial(TipoMaterialBean tipoMaterial) {
        this.tipoMaterial = tipoMaterial;
        this.addCampoAlterado("tipoMaterial");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
        this.addCampoAlterado("valorUnitario");
    }

    public Double getValorUltimaCompra() {
        return valorUltimaCompra;
    }

    public void setValorUltimaCompra(Double valorUltimaCompra) {
        this.valorUltimaCompra = valorUltimaCompra;
        this.addCampoAlterado("valorUltimaCompra");
    }

    public Date getDataUltimaCompra() {
        return dataUltimaCompra;
    }

    public void setDataUltimaCompra(Date dataUltimaCompra) {
        this.dataUltimaCompra = dataUltimaCompra;
        this.addCampoAlterado("dataUltimaCompra");
    }

    public Double getQuantidadeUltimaCompra() {
        return quantidadeUltimaCompra;
    }

    public void setQuantidadeUltimaCompra(Double quantidadeUltimaCompra) {
        this.quantidadeUltimaCompra = quantidadeUltimaCompra;
        this.addCampoAlterado("quantidadeUltimaCompra");
    }

    public Double getPontoReposicao() {
        return pontoReposicao;
    }

    public void setPontoReposicao(Double pontoReposicao) {
        this.pontoReposicao = pontoReposicao;
        this.addCampoAlterado("pontoReposicao");
    }

    public Date getDataUltimaEntrega() {
        return dataUltimaEntrega;
    }

    public void setDataUltimaEntrega(Date dataUltimaEntrega) {
        this.dataUltimaEntrega = dataUltimaEntrega;
        this.addCampoAlterado("dataUltimaEntrega");
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
        this.addCampoAlterado("marca");
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
        this.addCampoAlterado("modelo");
    }

    public Boolean getReposicaoAutomatica() {
        return reposicaoAutomatica;
    }

    public void setReposicaoAutomatica(Boolean reposicaoAutomatica) {
        this.reposicaoAutomatica = reposicaoAutomatica;
        this.addCampoAlterado("reposicaoAutomatica");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    public Boolean getImobilizado() {
        return imobilizado;
    }

    public void setImobilizado(Boolean imobilizado) {
        this.imobilizado = imobilizado;
        this.addCampoAlterado("imobilizado");
    }

    public Boolean getReutilizavel() {
        return reutilizavel;
    }

    public void setReutilizavel(Boolean reutilizavel) {
        this.reutilizavel = reutilizavel;
        this.addCampoAlterado("reutilizavel");
    }

    public Integer getDiasAvisoLote() {
        return diasAvisoLote;
    }

    public void setDiasAvisoLote(Integer diasAvisoLote) {
        this.diasAvisoLote = diasAvisoLote;
        this.addCampoAlterado("diasAvisoLote");
    }

    public UsuarioBean getUsuarioAviso() {
        return usuarioAviso;
    }

    public void setUsuarioAviso(UsuarioBean usuarioAviso) {
        // Assigns only. Unlike the other column-mapped setters it does not register a changed
        // field.
        this.usuarioAviso = usuarioAviso;
    }

    public boolean isAvisarValidadeLote() {
        // Collapses null to false and returns a primitive, so it never throws on an unset flag.
        // The setter still accepts and stores null.
        return avisarValidadeLote != null && avisarValidadeLote;
    }

    public void setAvisarValidadeLote(Boolean avisarValidadeLote) {
        this.avisarValidadeLote = avisarValidadeLote;
        this.addCampoAlterado("avisarValidadeLote");
    }

    /**
     * Same field as getAtualizarAlternativos.
     */
    public boolean isAtualizarAlternativos() {
        return isAtualizarAlternativos;
    }

    public Double getIpiUltimaCompra() {
        return ipiUltimaCompra;
    }

    public void setIpiUltimaCompra(Double ipiUltimaCompra) {
        this.ipiUltimaCompra = ipiUltimaCompra;
        this.addCampoAlterado("ipiUltimaCompra");
    }

    public Double getFreteUltimaCompra() {
        return freteUltimaCompra;
    }

    public void setFreteUltimaCompra(Double freteUltimaCompra) {
        this.freteUltimaCompra = freteUltimaCompra;
        this.addCampoAlterado("freteUltimaCompra");
    }

    public Double getCalculoRateioFreteUltimaCompra() {
        return calculoRateioFreteUltimaCompra;
    }

    public void setCalculoRateioFreteUltimaCompra(Double calculoRateioFreteUltimaCompra) {
        this.calculoRateioFreteUltimaCompra = calculoRateioFreteUltimaCompra;
        this.addCampoAlterado("calculoRateioFreteUltimaCompra");
    }

    public Integer getCodigoUltimaCompraNfi() {
        return codigoUltimaCompraNfi;
    }

    public void setCodigoUltimaCompraNfi(Integer codigoUltimaCompraNfi) {
        this.codigoUltimaCompraNfi = codigoUltimaCompraNfi;
        this.addCampoAlterado("codigoUltimaCompraNfi");
    }

    public Integer getCodigoUltimaCompraPed() {
        return codigoUltimaCompraPed;
    }

    public void setCodigoUltimaCompraPed(Integer codigoUltimaCompraPed) {
        this.codigoUltimaCompraPed = codigoUltimaCompraPed;
        this.addCampoAlterado("codigoUltimaCompraPed");
    }

    public Integer getCodigoUltimaCompraCen() {
        return codigoUltimaCompraCen;
    }

    public void setCodigoUltimaCompraCen(Integer codigoUltimaCompraCen) {
        this.codigoUltimaCompraCen = codigoUltimaCompraCen;
        this.addCampoAlterado("codigoUltimaCompraCen");
    }

    @Override
    public AbstractThreadVO toVO() {
        // A new MaterialVO is built on every call, and only the fields listed below are
        // transferred. The lot, composition and asset lists are passed as the references the bean
        // currently holds.
        MaterialVO materialVO = new MaterialVO();
        materialVO.setFilial(this.filial);
        materialVO.setCodigo(this.codigo);
        materialVO.setDescricao(this.descricao);
        materialVO.setSolicitarPatrimonio(this.solicitarPatrimonio);
        materialVO.setImobilizado(this.imobilizado);
        materialVO.setUnidadeMedida(this.unidadeMedida);
        materialVO.setValorUnit(this.valorUnitario);
        materialVO.setInativo(this.inativo);
        materialVO.setDataUltimaCompra(this.dataUltimaCompra);
        materialVO.setDataUltimaEntrega(this.dataUltimaEntrega);
        materialVO.setFichaTecnica(this.fichaTecnica);
        materialVO.setLotes(this.lotes);
        materialVO.setMarca(this.marca);
        materialVO.setMateriaisComposicao(this.materiaisComposicao);
        materialVO.setModelo(this.modelo);
        materialVO.setObservacao(this.observacao);
        materialVO.setPatrimonios(this.patrimonios);
        materialVO.setPontoReposicao(this.pontoReposicao);
        materialVO.setQuantidadeInformadaLotes(this.quantidadeInformadaLotes);
        materialVO.setQuantidadeUltimaCompra(this.quantidadeUltimaCompra);
        materialVO.setReposicaoAutomatica(this.reposicaoAutomatica);
        materialVO.setReutilizavel(this.reutilizavel);
        materialVO.setSolicitarLote(this.solicitarLote);
        materialVO.setTipoMaterial(this.tipoMaterial);
        materialVO.setUsuario(this.usuario);
        materialVO.setValorTotalUltimaCompra(this.valorTotalUltimaCompra);
        materialVO.setValorUltimaCompra(this.valorUltimaCompra);
        // analiseCritica is transient, but it is included here so the VO carries it.
        materialVO.setAnaliseCritica(this.analiseCritica);
        materialVO.setAvisarValidadeLote(this.avisarValidadeLote);
        materialVO.setDiasAvisoLote(this.diasAvisoLote);

        return materialVO;
    }

    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        // Ignores the panel argument and returns this same instance, already filled.
        return this;
    }

    @Override
    public String toString() {
        // Returns the description as is, so the text is null when descricao was never set.
        return descricao;
    }

    /**
     * Sums the quantity of every lot not flagged as removed. For example, lots of 5, 3 (removed)
     * and 2 give 7.0. If lotes is null or empty the result is 0.0.
     */
    public Double getQuantidadeLotes() {
        if (lotes != null) {
            Double qtde = 0.0;
            for (int i = 0; i < lotes.size(); i++) {
                if (!lotes.get(i).getRemovido()) {
                    qtde += lotes.get(i).getQuantidade();
                }
            }
            return qtde;
        } else {
            return 0.0;
        }
    }

    /**
     * A null cell delegates to the unfiltered total. Otherwise a non-removed lot counts only if at
     * least one of its stock entries is of type "E" (compared ignoring case) and points to a cell
     * equal to the argument. Lots whose entry list is null are skipped.
     */
    public Double getQuantidadeLotes(CelulaEstoqueVO celula) {
        if (celula == null) {
            return getQuantidadeLotes();
        }

        Double qtde = 0.0;
        if (lotes != null) {
            for (int i = 0; i < lotes.size(); i++) {
                if (!lotes.get(i).getRemovido()) {
                    if (lotes.get(i).getLancamentosEstoque() != null) {
                        // The loop scans the lot's stock entries looking for the first entry
                        // launched into the requested cell.
                        for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
                            if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
                                if (loteLancto.getLancamento().getCelula().equals(celula)) {
                                    qtde += lotes.get(i).getQuantidade();
                                    // Stops after the first match, so a lot is added at most once
                                    // even if several "E" entries point to the same cell. Example:
                                    // a lot of 4 with two matching entries adds 4, not 8.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return qtde;
    }

    /**
     * Sums the consumed quantity of all non-removed lots, with no cell filter. A null list gives
     * 0.0.
     */
    public Double getQuantidadeConsumidaLotes() {
        Double qtde = 0.0;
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
     * Same cell rule as getQuantidadeLotes(CelulaEstoqueVO), applied to consumed quantity. A null
     * cell falls back to the unfiltered sum.
     */
    public Double getQuantidadeConsumidaLotes(CelulaEstoqueVO celula) {
        if (celula == null) {
            return getQuantidadeConsumidaLotes();
        }

        Double qtde = 0.0;
        if (lotes != null) {
            for (int i = 0; i < lotes.size(); i++) {
                if (!lotes.get(i).getRemovido()) {
                    if (lotes.get(i).getLancamentosEstoque() != null) {
                        for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
                            if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
                                if (loteLancto.getLancamento().getCelula().equals(celula)) {
                                    // Adds the lot's full consumed quantity, not a per-entry
                                    // amount, once the lot is shown to belong to the cell.
                                    qtde += lotes.get(i).getQuantidadeConsumida();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return qtde;
    }

    /**
     * Sums getQuantidadeConsumidaOriginal over non-removed lots. It keeps a total separate from
     * the current consumption returned by getQuantidadeConsumidaLotes.
     */
    public Double getQuantidadeConsumidaOriginalLotes() {
        Double qtde = 0.0;
        if (lotes != null) {
            for (int i = 0; i < lotes.size(); i++) {
                if (!lotes.get(i).getRemovido()) {
                    qtde += lotes.get(i).getQuantidadeConsumidaOriginal();
                }
            }
        }
        return qtde;
    }

    /**
     * Applies the same cell filter to the original consumed quantity, with a null cell meaning all
     * cells. The break below again limits each lot to one contribution.
     */
    public Double getQuantidadeConsumidaOriginalLotes(CelulaEstoqueVO celula) {
        if (celula == null) {
            return getQuantidadeConsumidaOriginalLotes();
        }

        Double qtde = 0.0;
        if (lotes != null) {
            for (int i = 0; i < lotes.size(); i++) {
                if (!lotes.get(i).getRemovido()) {
                    if (lotes != null && !lotes.isEmpty() && lotes.get(i) != null) {
                        if (lotes.get(i).getLancamentosEstoque() != null) {
                            for (MaterialLoteLanctoEstoqueBean loteLancto : lotes.get(i).getLancamentosEstoque()) {
                                if (loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
                                    if (loteLancto.getLancamento().getCelula().equals(celula)) {
                                        // Example: with lots A (original consumed 2, entered in
                                        // the cell) and B (3, entered elsewhere), the result for
                                        // that cell is 2.0.
                                        qtde += lotes.get(i).getQuantidadeConsumidaOriginal();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return qtde;
    }

    /**
     * Transient field with no change tracking. Its value reaches the VO only through toVO.
     */
    public void setAnaliseCritica(String analiseCritica) {
        this.analiseCritica = analiseCritica;
    }

    public String getAnaliseCritica() {
        return analiseCritica;
    }
}
