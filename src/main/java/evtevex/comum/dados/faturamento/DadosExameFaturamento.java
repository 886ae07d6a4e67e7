/*
 * Carries one exam's billing record: identifiers, guide and authorization dates, CH, CBHPM and
 * repasse prices, ordering attributes, and a lazily built list of DadosMaterialFaturamento. The
 * price setters round using the scale and RoundingMode copied from ParametrosGerais when the
 * object is built. Several setters also raise isDadosAlterados when the new value's text differs
 * from the stored one. The flag only accumulates, so a caller clears it with
 * setDadosAlterados(false) and later reads isDadosAlterados to learn whether any tracked value
 * changed. compareTo reads its sort keys from ParametrosGerais on every call, and clone rebuilds a
 * copy through the setters.
 */
package evtevex.comum.dados.faturamento;

import evtevex.comum.ParametrosGerais;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the raw Comparable, so compareTo accepts any Object and returns 0 for anything that
 * is not a DadosExameFaturamento.
 */
public class DadosExameFaturamento implements Comparable {

    private String codigoExame;
    private Integer codigoMaterial;
    private String codigoAutorizacao;
    private java.util.Date dataAutorizacao;
    private java.util.Date validadeAutorizacao;
    private String nomeExame;
    private BigDecimal valorTotalExame;
    private BigDecimal valorExame;
    private BigDecimal valorCHExame;
    private BigDecimal valorCH;
    private BigDecimal valorMaterial;
    private Date dataExame;
    private String codigoUsuarioExame;
    private String descricaoMaterial;
    private String abreviaturaMaterial;
    private String codigoAMB;
    private String codigoCBHPM;
    private BigDecimal valorBalcao;
    private String motivoPrazo;
    private DadosExamePaiAgrupamento examePai;
    private String situacaoExame;
    private String codigoGuia;
    private java.util.Date validadeGuia;
    private java.util.Date dataGuia;
    private boolean deveGuia;
    private String codigoMetodologia;
    private Integer notaIPERGS = null;
    // valores do CBHPM
    private BigDecimal custoCBHPM;
    private BigDecimal ucoCBHPM;
    private String porteCBHPM;
    private BigDecimal valorPorteCBHPM;

    /**
     * faturar and marcadoNaoFaturar both start true and are independent flags; no method here
     * derives one from the other.
     */
    private boolean exameExpandido = false;
    private boolean faturar = true;
    private boolean marcadoNaoFaturar = true;
    private boolean isConvenioRepasse = false;
    private String tipoCalculo;
    // valores do repasse -------------------------------------------------------------------------------------
    private BigDecimal valorCHExameRepasse;
    private BigDecimal valorCHRepasse;
    private BigDecimal custoCBHPMRepasse;
    private BigDecimal ucoCBHPMRepasse;
    private String porteCBHPMRepasse;
    private BigDecimal valorPorteCBHPMRepasse;
    private String codigoUsuarioNaoFaturar;
    // características do exame para possíveis comparações ----------------------------------------------------
    private Integer ordemAdicao = 0;
    private Integer ordemExame = 0;
    /**
     * Stays null until setCodigoSetor is called. When ParametrosGerais.getOrdenarSetor() is on,
     * compareTo calls compareTo on this Integer, so both exams being compared need a sector.
     */
    private Integer codigoSetor = null;
    private Integer paginaExame = 0;
    private java.util.Date dataColeta = null;
    private java.util.Date dataConferencia = null;
    private boolean isProibido = false;
    private String tipoBPA = null;
    // indica se já está faturado
    private boolean isFaturado = false;
    /**
     * Set by the tracked setters (valorExame, valorCHExame, valorCH, valorMaterial, notaIPERGS,
     * valorBalcao) and by setDadosAlterados; the other field setters never touch it.
     */
    private boolean isDadosAlterados = false;
    private boolean isExamePaiAgrupamentoRequisicao = false;
    private String tipoAlimentos;
    // Define até quantas casas decimais será apresentado o valor
    private int casasDecimais = ParametrosGerais.getCasasPrecoExame();
    // Indica o tipo de arredondamento de acordo com as configurações do sistema
    private RoundingMode tipoArredondamento = ParametrosGerais.getArredondamentoPrecoExame();
    // material do faturamento do exame
    private ArrayList<DadosMaterialFaturamento> material;

    public boolean isExamePaiAgrupamentoRequisicao() {
        return isExamePaiAgrupamentoRequisicao;
    }

    public boolean isDadosAlterados() {
        return isDadosAlterados;
    }

    public void setDadosAlterados(boolean isDadosAlterados) {
        this.isDadosAlterados = isDadosAlterados;
    }

    /**
     * Compares by toString, so two BigDecimal values with the same amount but a different scale
     * count as changed: 1.5 against 1.50 returns true. One null and one non-null returns true, and
     * two nulls return false.
     */
    public boolean isValorAlterado(Object valor1, Object valor2) {
        if (valor1 == null && valor2 == null) {
            return false;
        } else if (valor1 != null && valor2 == null || valor1 == null && valor2 != null) {
            return true;
        } else if (valor1 != null) {
            return !valor1.toString().equals(valor2.toString());
        } else {
            return false;
        }
    }

    /**
     * With forcarTroca false the flag is ORed, so it can go from false to true but a false
     * argument never clears it. With forcarTroca true it is overwritten in either direction, as
     * the one-argument overload does.
     */
    public void setDadosAlterados(boolean isDadosAlterados, boolean forcarTroca) {
        if (forcarTroca) {
            this.isDadosAlterados = isDadosAlterados;
        } else {
            this.isDadosAlterados = this.isDadosAlterados || isDadosAlterados;
        }
    }

    public void setDataAutorizacao(java.util.Date data) {
        dataAutorizacao = data;
    }

    public java.util.Date getDataAutorizacao() {
        return dataAutorizacao;
    }

    public void setValidadeAutorizacao(java.util.Date validade) {
        validadeAutorizacao = validade;
    }

    public java.util.Date getValidadeAutorizacao() {
        return validadeAutorizacao;
    }

    public void setOrdemExame(int ordem) {
        ordemExame = ordem;
    }

    public Integer getOrdemExame() {
        return ordemExame;
    }

    public void setOrdemAdicao(int ordem) {
        ordemAdicao = ordem;
    }

    public Integer getOrdemAdicao() {
        return ordemAdicao;
    }

    public void setPaginaExame(int ordem) {
        paginaExame = ordem;
    }

    public Integer getPaginaExame() {
        return paginaExame;
    }

    public void setCodigoSetor(int codigoSetor) {
        this.codigoSetor = codigoSetor;
    }

    public Integer getCodigoSetor() {
        return codigoSetor;
    }

    public void setFaturado(boolean isFaturado) {
        this.isFaturado = isFaturado;
    }

    public boolean getFaturado() {
        return isFaturado;
    }

    public boolean isProibido() {
        return isProibido;
    }

    public void setProibido(boolean isProibido) {
        this.isProibido = isProibido;
    }

    public String getTipoBPA() {
        return tipoBPA;
    }

    public void setTipoBPA(String tipoBPA) {
        this.tipoBPA = tipoBPA;
    }

    public String getCodigoUsuarioNaoFaturar() {
        return codigoUsuarioNaoFaturar;
    }

    public void setCodigoUsuarioNaoFaturar(String codigoUsuarioNaoFaturar) {
        this.codigoUsuarioNaoFaturar = codigoUsuarioNaoFaturar;
    }

    public java.util.Date getValidadeGuia() {
        return validadeGuia;
    }

    public java.util.Date getDataGuia() {
        return dataGuia;
    }

    public boolean getDeveGuia() {
        return deveGuia;
    }

    public BigDecimal getValorCHExameRepasse() {
        return valorCHExameRepasse;
    }

    public BigDecimal getValorCHRepasse() {
        return valorCHRepasse;
    }

    public BigDecimal getCustoCBHPMRepasse() {
        return custoCBHPMRepasse;
    }

    public BigDecimal getUcoCBHPMRepasse() {
        return ucoCBHPMRepasse;
    }

    public String getPorteCBHPMRepasse() {
        return porteCBHPMRepasse;
    }

    public BigDecimal getValorPorteCBHPMRepasse() {
        return valorPorteCBHPMRepasse;
    }

    /**
     * Sets only codigoExame; every other field keeps its default, including the scale and rounding
     * mode captured from ParametrosGerais by the field initializers.
     */
    public DadosExameFaturamento(String codigo) {
        codigoExame = codigo;
    }

    public void setDeveGuia(boolean deve) {
        deveGuia = deve;
    }

    public void setValidadeGuia(java.util.Date dt) {
        validadeGuia = dt;
    }

    public void setDataGuia(java.util.Date data) {
        dataGuia = data;
    }

    public void setCodigoGuia(String codigo) {
        codigoGuia = codigo;
    }

    public void setCodigoExame(String codigo) {
        codigoExame = codigo;
    }

    public void setCodigoMaterial(Integer codigo) {
        codigoMaterial = codigo;
    }

    public void setCodigoAutorizacao(String codigo) {
        codigoAutorizacao = codigo;
    }

    public void setNomeExame(String nome) {
        nomeExame = nome;
    }

    public java.util.Date getDataColeta() {
        return this.dataColeta;
    }

    public void setDataColeta(java.util.Date dataColeta) {
        this.dataColeta = dataColeta;
    }

    public java.util.Date getDataConferencia() {
        return this.dataConferencia;
    }

    public void setDataConferencia(java.util.Date dataConferencia) {
        this.dataConferencia = dataConferencia;
    }

    /**
     * valor must not be null, because setScale is called on it. Rounding happens before the
     * comparison: with casasDecimais 2 and HALF_UP, storing 3.456 keeps 3.46, and a later 3.46 or
     * 3.4649 reports no new change.
     */
    public void setValorExame(BigDecimal valor) {
        valor = valor.setScale(this.casasDecimais, this.tipoArredondamento);
        this.setDadosAlterados(this.isValorAlterado(this.valorExame, valor), false);
        valorExame = valor;
    }

    /**
     * Rounded like valorExame but not tracked by isDadosAlterados; a null argument throws from
     * setScale.
     */
    public void setValorTotalExame(BigDecimal valor) {
        valorTotalExame = valor.setScale(this.casasDecimais, this.tipoArredondamento);
    }

    /**
     * Stored as given, without rounding, so a difference in scale alone counts as a change through
     * isValorAlterado; setValorCH and setValorBalcao behave the same way.
     */
    public void setValorCHExame(BigDecimal valor) {
        this.setDadosAlterados(this.isValorAlterado(this.valorCHExame, valor), false);
        valorCHExame = valor;
    }

    public void setValorCH(BigDecimal valor) {
        this.setDadosAlterados(this.isValorAlterado(this.valorCH, valor), false);
        valorCH = valor;
    }

    /**
     * Null becomes zero with scale 0, and any other value is rounded to two places regardless of
     * casasDecimais, using the mode from ParametrosGerais rather than tipoArredondamento. The
     * replacement zero prints as "0", so passing null over a stored 0.00 marks the record as
     * altered.
     */
    public void setValorMaterial(BigDecimal valor) {
        // caso seja necessário limitar as casas decimais do material, utilize valor.setScale(this.casasDecimais, this.tipoArredondamento).
        valor = valor != null ? valor.setScale(2,
                ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0);

        this.setDadosAlterados(this.isValorAlterado(this.valorMaterial, valor), false);
        valorMaterial = valor;
    }

    public void setDataExame(java.util.Date data) {
        dataExame = data;
    }

    public Integer getNotaIPERGS() {
        return notaIPERGS;
    }

    /**
     * Integer values are compared by text: 5 over 5 is no change, while null over 5 counts as one.
     */
    public void setNotaIPERGS(Integer notaIPERGS) {
        this.setDadosAlterados(this.isValorAlterado(this.notaIPERGS, notaIPERGS), false);
        this.notaIPERGS = notaIPERGS;
    }

    public void setCodigoUsuarioExame(String usuario) {
        codigoUsuarioExame = usuario;
    }

    public void setDescricaoMaterial(String descricao) {
        descricaoMaterial = descricao;
    }

    public void setAbreviaturaMaterial(String abreviatura) {
        abreviaturaMaterial = abreviatura;
    }

    public void setCodigoAMB(String codigo) {
        codigoAMB = codigo;
    }

    public void setCodigoCBHPM(String codigo) {
        codigoCBHPM = codigo;
    }

    public void setExameExpandido(boolean b) {
        exameExpandido = b;
    }

    public void setFaturar(boolean b) {
        faturar = b;
    }

    public void setMarcadoNaoFaturar(boolean marcadoNaoFaturar) {
        this.marcadoNaoFaturar = marcadoNaoFaturar;
    }

    public void setValorBalcao(BigDecimal valor) {
        this.setDadosAlterados(this.isValorAlterado(this.valorBalcao, valor), false);
        valorBalcao = valor;
    }

    public void setConvenioRepasse(boolean isConvenioRepasse) {
        this.isConvenioRepasse = isConvenioRepasse;
    }

    public void setMotivoPrazo(String motivo) {
        motivoPrazo = motivo;
    }

    public void setTipoCalculo(String tipoCalculo) {
        this.tipoCalculo = tipoCalculo;
    }

    public String getCodigoExame() {
        return codigoExame;
    }

    public String getCodigoGuia() {
        return codigoGuia;
    }

    public Integer getCodigoMaterial() {
        return codigoMaterial;
    }

    public String getCodigoAutorizacao() {
        return codigoAutorizacao;
    }

    public String getNomeExame() {
        return nomeExame;
    }

    public BigDecimal getValorExame() {
        return valorExame;
    }

    public BigDecimal getValorTotalExame() {
        return valorTotalExame;
    }

    public BigDecimal getValorCHExame() {
        return valorCHExame;
    }

    public BigDecimal getValorCH() {
        return valorCH;
    }

    public BigDecimal getValorMaterial() {
        return valorMaterial;
    }

    public Date getDataExame() {
        return dataExame;
    }

    public String getCodigoUsuarioExame() {
        return codigoUsuarioExame;
    }

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public String getAbreviaturaMaterial() {
        return abreviaturaMaterial;
    }

    public String getCodigoAMB() {
        return codigoAMB;
    }

    public String getCodigoCBHPM() {
        return codigoCBHPM;
    }

    public boolean getExameExpandido() {
        return exameExpandido;
    }

    public boolean getFaturar() {
        return faturar;
    }


    public boolean isMarcadoNaoFaturar() {
        return this.marcadoNaoFaturar;
    }

    public BigDecimal getValorBalcao() {
        return valorBalcao;
    }

    /**
     * Appends the given object itself and creates the list on first use; null and duplicate
     * entries are accepted as they are.
     */
    public void adicionaMaterial(DadosMaterialFaturamento material) {
        if (this.material == null) {
            this.material = new ArrayList<DadosMaterialFaturamento>();
        }

        this.material.add(material);
    }

    public int getMateriaisCount() {
        if (material != null) {
            return material.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when no material was ever added. Otherwise pos must lie in
     * 0..getMateriaisCount()-1, or ArrayList.get throws.
     */
    public DadosMaterialFaturamento getMaterial(int pos) {
        if (material != null) {
            return material.get(pos);
        } else {
            return null;
        }
    }

    /**
     * A null examePai leaves the current parent in place, while the requisition flag is always
     * overwritten. Passing null therefore updates only the flag.
     */
    public void setExamePai(DadosExamePaiAgrupamento examePai, boolean isExamePaiAgrupamentoRequisicao) {
        if (examePai != null) {
            this.examePai = examePai;
        }

        this.isExamePaiAgrupamentoRequisicao = isExamePaiAgrupamentoRequisicao;
    }

    public DadosExamePaiAgrupamento getExamePai() {
        return this.examePai;
    }

    public String getMotivoPrazo() {
        return this.motivoPrazo;
    }

    public BigDecimal getCustoCBHPM() {
        return custoCBHPM;
    }

    public void setCustoCBHPM(BigDecimal custoCBHPM) {
        this.custoCBHPM = custoCBHPM;
    }

    public String getPorteCBHPM() {
        return porteCBHPM;
    }

    public void setPorteCBHPM(String porteCBHPM) {
        this.porteCBHPM = porteCBHPM;
    }

    public BigDecimal getUcoCBHPM() {
        return ucoCBHPM;
    }

    public void setUcoCBHPM(BigDecimal ucoCBHPM) {
        this.ucoCBHPM = ucoCBHPM;
    }

    public BigDecimal getValorPorteCBHPM() {
        return valorPorteCBHPM;
    }

    public void setValorPorteCBHPM(BigDecimal valorPorteCBHPM) {
        this.valorPorteCBHPM = valorPorteCBHPM;
    }

    public String getSituacaoExame() {
        return situacaoExame;
    }

    public void setSituacaoExame(String situacaoExame) {
        this.situacaoExame = situacaoExame;
    }

    public boolean isConvenioRepasse() {
        return this.isConvenioRepasse;
    }

    public String getTipoCalculo() {
        return tipoCalculo;
    }

    public void setValorCHExameRepasse(BigDecimal valorCHExameRepasse) {
        this.valorCHExameRepasse = valorCHExameRepasse;
    }

    public void setValorCHRepasse(BigDecimal valorCHRepasse) {
        this.valorCHRepasse = valorCHRepasse;
    }

    public void setCustoCBHPMRepasse(BigDecimal custoCBHPMRepasse) {
        this.custoCBHPMRepasse = custoCBHPMRepasse;
    }

    public void setUcoCBHPMRepasse(BigDecimal ucoCBHPMRepasse) {
        this.ucoCBHPMRepasse = ucoCBHPMRepasse;
    }

    public void setPorteCBHPMRepasse(String porteCBHPMRepasse) {
        this.porteCBHPMRepasse = porteCBHPMRepasse;
    }

    public void setValorPorteCBHPMRepasse(BigDecimal valorPorteCBHPMRepasse) {
        this.valorPorteCBHPMRepasse = valorPorteCBHPMRepasse;
    }

    public void setCodigoMetodologia(String codigoMetodologia) {
        this.codigoMetodologia = codigoMetodologia;
    }

    public String getCodigoMetodologia() {
        return codigoMetodologia;
    }

    public String getTipoAlimentos() {
        return tipoAlimentos;
    }

    public void setTipoAlimentos(String tipoAlimentos) {
        this.tipoAlimentos = tipoAlimentos;
    }

    public int getCasasDecimais() {
        return this.casasDecimais;
    }

    public void setCasasDecimais(int casasDecimais) {
        this.casasDecimais = casasDecimais;
    }

    public RoundingMode getTipoArredondamento() {
        return this.tipoArredondamento;
    }

    public void setTipoArredondamento(RoundingMode tipoArredondamento) {
        this.tipoArredondamento = tipoArredondamento;
    }

    /**
     * The keys depend on ParametrosGerais.getOrdemComprovante(). "A" sorts by ordemAdicao. Any
     * other mode first applies an optional sector key; then "C" adds codigoExame and "P" adds
     * paginaExame then ordemExame, while any other value adds nothing. Remaining ties fall to
     * codigoExame and then codigoMaterial, which must both be non-null.
     */
    @Override
    public int compareTo(Object obj) {
        int ordem = 0;

        if (!(obj instanceof DadosExameFaturamento)) {
            return 0;
        }

        // Example in mode "P": page 2 against page 2 ties, so ordemExame 3 against 5 gives -1; if
        // those also tie, codigoExame decides.
        if ((ParametrosGerais.getOrdemComprovante()).equals("A")) {
            ordem += this.getOrdemAdicao().compareTo(((DadosExameFaturamento) obj).getOrdemAdicao());
        } else {
            if (ParametrosGerais.getOrdenarSetor()) {
                ordem += this.getCodigoSetor().compareTo(((DadosExameFaturamento) obj).getCodigoSetor());
            }

            if (ordem == 0) {
                if ((ParametrosGerais.getOrdemComprovante()).equals("C")) {
                    ordem += this.getCodigoExame().compareTo(((DadosExameFaturamento) obj).getCodigoExame());
                } else if ((ParametrosGerais.getOrdemComprovante()).equals("P")) {
                    ordem += this.getPaginaExame().compareTo(((DadosExameFaturamento) obj).getPaginaExame());

                    if (ordem == 0) {
                        ordem += this.getOrdemExame().compareTo(((DadosExameFaturamento) obj).getOrdemExame());
                    }
                }
            }
        }

        // Also reached after a tie in mode "C"; there it compares codigoExame a second time and
        // again gets zero.
        if (ordem == 0) {
            ordem += this.getCodigoExame().compareTo(((DadosExameFaturamento) obj).getCodigoExame());
        }

        if (ordem == 0) {
            ordem += this.getCodigoMaterial().compareTo(((DadosExameFaturamento) obj).getCodigoMaterial());
        }

        return ordem;
    }

    /**
     * Copies fields through the setters, so Date objects, materials and examePai are shared with
     * the source rather than duplicated. The setters' side effects also apply: a null
     * valorMaterial becomes zero. The copy always ends with isDadosAlterados true, because
     * setValorMaterial yields a non-null value that differs from the copy's initial null.
     */
    @Override
    public DadosExameFaturamento clone() {
        DadosExameFaturamento clone = new DadosExameFaturamento(this.codigoExame);

        clone.setOrdemExame(this.ordemExame);
        clone.setOrdemAdicao(this.ordemAdicao);
        clone.setPaginaExame(this.paginaExame);
        clone.setDataColeta(this.dataColeta);
        clone.setDataConferencia(this.dataConferencia);

        // setCodigoSetor takes an int, so a null Integer would fail on unboxing; a null source
        // leaves the copy's sector null.
        if (this.codigoSetor != null) {
            clone.setCodigoSetor(this.codigoSetor);
        }

        clone.setFaturado(this.isFaturado);
        clone.setProibido(this.isProibido);

        clone.setCodigoUsuarioNaoFaturar(this.codigoUsuarioNaoFaturar);
        clone.setDeveGuia(this.deveGuia);
        clone.setValidadeGuia(this.validadeGuia);
        clone.setDataGuia(this.dataGuia);
        clone.setCodigoGuia(this.codigoGuia);
        clone.setCodigoMaterial(this.codigoMaterial);
        clone.setCodigoAutorizacao(this.codigoAutorizacao);
        clone.setNomeExame(this.nomeExame);
        // Scale and rounding mode are copied before the prices, so setValorExame and
        // setValorTotalExame on the copy round with the source's settings rather than the
        // ParametrosGerais defaults.
        clone.setCasasDecimais(this.casasDecimais);
        clone.setTipoArredondamento(this.tipoArredondamento);
        // Guarded because these two setters call setScale on their argument; a null source value
        // leaves the copy's field null.
        if (this.valorExame != null) {
            clone.setValorExame(this.valorExame);
        }
        if (this.valorTotalExame != null) {
            clone.setValorTotalExame(this.valorTotalExame);
        }
        clone.setValorCHExame(this.valorCHExame);
        clone.setValorCH(this.valorCH);
        clone.setValorMaterial(this.valorMaterial);
        clone.setDataExame(this.dataExame);
        clone.setNotaIPERGS(this.notaIPERGS);
        clone.setCodigoUsuarioExame(this.codigoUsuarioExame);
        clone.setDescricaoMaterial(this.descricaoMaterial);
        clone.setAbreviaturaMaterial(this.abreviaturaMaterial);
        clone.setCodigoAMB(this.codigoAMB);
        clone.setCodigoCBHPM(this.codigoCBHPM);
        clone.setExameExpandido(this.exameExpandido);

        clone.setFaturar(this.faturar);
        clone.setMarcadoNaoFaturar(this.marcadoNaoFaturar);
        clone.setValorBalcao(this.valorBalcao);

        clone.setConvenioRepasse(this.isConvenioRepasse);
        clone.setMotivoPrazo(this.motivoPrazo);
        clone.setTipoCalculo(this.tipoCalculo);
        clone.setCustoCBHPM(this.custoCBHPM);
        clone.setPorteCBHPM(this.porteCBHPM);
        clone.setUcoCBHPM(this.ucoCBHPM);
        clone.setValorPorteCBHPM(this.valorPorteCBHPM);
        clone.setSituacaoExame(this.situacaoExame);
        clone.setValorCHExameRepasse(this.valorCHExameRepasse);
        clone.setValorCHRepasse(this.valorCHRepasse);
        clone.setCustoCBHPMRepasse(this.custoCBHPMRepasse);
        clone.setUcoCBHPMRepasse(this.ucoCBHPMRepasse);
        clone.setPorteCBHPMRepasse(this.porteCBHPMRepasse);
        clone.setValorPorteCBHPMRepasse(this.valorPorteCBHPMRepasse);
        clone.setDataAutorizacao(this.dataAutorizacao);
        clone.setValidadeAutorizacao(this.validadeAutorizacao);
        clone.setCodigoMetodologia(this.codigoMetodologia);

        clone.setTipoBPA(this.tipoBPA);
        clone.setTipoAlimentos(this.tipoAlimentos);
        // Adds the same DadosMaterialFaturamento objects, in the same order, to a new list owned
        // by the copy.
        for (int i = 0; i < this.getMateriaisCount(); i++) {
            clone.adicionaMaterial(this.getMaterial(i));
        }

        clone.setExamePai(this.examePai, this.isExamePaiAgrupamentoRequisicao);

        return clone;
    }

}
