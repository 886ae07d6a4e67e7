/*
 * Holds one orcamentoconvenioexame row keyed by five fields: filial, orcamento, convenio, exame
 * and material. It carries a value, a discount, a surcharge, a naoPermitido flag, an addition
 * order, and a quantity that reads as 1 when absent, plus a BigDecimal unit value tagged
 * @FieldTransient. Most setters report their property name through addCampoAlterado; those for
 * quantity, naoPermitido and valorUnitarioExame do not. OrcamentoConvenioBean keeps a list of
 * these, and its equalArrayList relies on the equals here, which compares all thirteen instance
 * fields.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.recepcao.OrcamentoVO;

import java.io.Serializable;
import java.math.BigDecimal;

@DataBaseTable("orcamentoconvenioexame")
public class OrcamentoConvenioExameBean extends AbstractThreadBean implements Serializable {

    @FieldTransient
    private static final long serialVersionUID = 6256754426743444247L;

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("orc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private OrcamentoVO orcamento;

    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;

    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialColetaVO material;

    /**
     * Tagged as a foreign key outside the key, with no not-null tag, so metodologia may be null.
     */
    @DataBaseField("met_codigo")
    @DataBaseForeignKey
    private MetodologiaVO metodologia;

    /**
     * valor, valorDesconto and valorAcrescimo are compared with Double.equals, where 0.0 and -0.0
     * differ and NaN equals NaN.
     */
    @DataBaseField("oce_valor")
    private Double valor;

    @DataBaseField("oce_valordesconto")
    private Double valorDesconto;

    @DataBaseField("oce_valoracrescimo")
    private Double valorAcrescimo;

    @DataBaseField("oce_naopermitido")
    private Boolean naoPermitido;

    @DataBaseField("oce_ordemadicao")
    private Integer ordemAdicao;

    /**
     * The field itself can still be null if it was never set, even though getQuantidadeExame never
     * returns null.
     */
    @DataBaseField("oce_quantidade")
    private Integer quantidadeExame;

    @FieldTransient
    private BigDecimal valorUnitarioExame;

    /**
     * Returns null, so callers of toVO get no value object from this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

    /**
     * Does not call addCampoAlterado.
     */
    public void setValorUnitarioExame(BigDecimal valorUnitarioExame) {
        this.valorUnitarioExame = valorUnitarioExame;
    }

    public BigDecimal getValorUnitarioExame() {
        return valorUnitarioExame;
    }

    /**
     * A null argument is stored as 1, so after this setter runs the field is never null. No
     * addCampoAlterado call is made.
     */
    public void setQuantidadeExame(Integer quantidadeExame) {
        if (quantidadeExame == null) {
            quantidadeExame = 1;
        }
        this.quantidadeExame = quantidadeExame;
    }

    /**
     * Reads null as 1. equals and hashCode use the raw field instead, so a bean whose quantity was
     * never set and one given setQuantidadeExame(1) both return 1 here but compare unequal.
     */
    public Integer getQuantidadeExame() {
        return quantidadeExame == null ? 1 : quantidadeExame;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public OrcamentoVO getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(OrcamentoVO orcamento) {
        this.orcamento = orcamento;
        this.addCampoAlterado("orcamento");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        this.addCampoAlterado("convenio");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }

    public MaterialColetaVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialColetaVO material) {
        this.material = material;
        this.addCampoAlterado("material");
    }

    public MetodologiaVO getMetodologia() {
        return metodologia;
    }

    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
        this.addCampoAlterado("metodologia");
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
        this.addCampoAlterado("valor");
    }

    public Boolean getNaoPermitido() {
        return naoPermitido;
    }

    /**
     * Like setQuantidadeExame, this setter does not call addCampoAlterado.
     */
    public void setNaoPermitido(Boolean naoPermitido) {
        this.naoPermitido = naoPermitido;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
        this.addCampoAlterado("valorDesconto");
    }

    public Double getValorAcrescimo() {
        return valorAcrescimo;
    }

    public void setValorAcrescimo(Double valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
        this.addCampoAlterado("valorAcrescimo");
    }

    public Integer getOrdemAdicao() {
        return ordemAdicao;
    }

    public void setOrdemAdicao(Integer ordemAdicao) {
        this.ordemAdicao = ordemAdicao;
        this.addCampoAlterado("ordemAdicao");
    }

    /**
     * Covers the same thirteen fields as equals, in the same alphabetical order. With values
     * present, the repeated multiply-by-31 overflows int and wraps silently, which still gives a
     * consistent hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((convenio == null) ? 0 : convenio.hashCode());
        result = prime * result + ((exame == null) ? 0 : exame.hashCode());
        result = prime * result + ((filial == null) ? 0 : filial.hashCode());
        result = prime * result + ((material == null) ? 0 : material.hashCode());
        result = prime * result + ((metodologia == null) ? 0 : metodologia.hashCode());
        result = prime * result + ((naoPermitido == null) ? 0 : naoPermitido.hashCode());
        result = prime * result + ((orcamento == null) ? 0 : orcamento.hashCode());
        result = prime * result + ((ordemAdicao == null) ? 0 : ordemAdicao.hashCode());
        result = prime * result + ((quantidadeExame == null) ? 0 : quantidadeExame.hashCode());
        result = prime * result + ((valor == null) ? 0 : valor.hashCode());
        result = prime * result + ((valorAcrescimo == null) ? 0 : valorAcrescimo.hashCode());
        result = prime * result + ((valorDesconto == null) ? 0 : valorDesconto.hashCode());
        result = prime * result + ((valorUnitarioExame == null) ? 0 : valorUnitarioExame.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        OrcamentoConvenioExameBean other = (OrcamentoConvenioExameBean) obj;
        if (convenio == null) {
            if (other.convenio != null) {
                return false;
            }
        } else if (!convenio.equals(other.convenio)) {
            return false;
        }
        if (exame == null) {
            if (other.exame != null) {
                return false;
            }
        } else if (!exame.equals(other.exame)) {
            return false;
        }
        if (filial == null) {
            if (other.filial != null) {
                return false;
            }
        } else if (!filial.equals(other.filial)) {
            return false;
        }
        if (material == null) {
            if (other.material != null) {
                return false;
            }
        } else if (!material.equals(other.material)) {
            return false;
        }
        if (metodologia == null) {
            if (other.metodologia != null) {
                return false;
            }
        } else if (!metodologia.equals(other.metodologia)) {
            return false;
        }
        if (naoPermitido == null) {
            if (other.naoPermitido != null) {
                return false;
            }
        } else if (!naoPermitido.equals(other.naoPermitido)) {
            return false;
        }
        if (orcamento == null) {
            if (other.orcamento != null) {
                return false;
            }
        } else if (!orcamento.equals(other.orcamento)) {
            return false;
        }
        if (ordemAdicao == null) {
            if (other.ordemAdicao != null) {
                return false;
            }
        } else if (!ordemAdicao.equals(other.ordemAdicao)) {
            return false;
        }
        if (quantidadeExame == null) {
            if (other.quantidadeExame != null) {
                return false;
            }
        } else if (!quantidadeExame.equals(other.quantidadeExame)) {
            return false;
        }
        if (valor == null) {
            if (other.valor != null) {
                return false;
            }
        } else if (!valor.equals(other.valor)) {
            return false;
        }
        if (valorAcrescimo == null) {
            if (other.valorAcrescimo != null) {
                return false;
            }
        } else if (!valorAcrescimo.equals(other.valorAcrescimo)) {
            return false;
        }
        if (valorDesconto == null) {
            if (other.valorDesconto != null) {
                return false;
            }
        } else if (!valorDesconto.equals(other.valorDesconto)) {
            return false;
        }
        // valorUnitarioExame is checked last; a scale difference alone, such as 5.0 against 5.00,
        // returns false here.
        if (valorUnitarioExame == null) {
            if (other.valorUnitarioExame != null) {
                return false;
            }
        } else if (!valorUnitarioExame.equals(other.valorUnitarioExame)) {
            return false;
        }
        return true;
    }
}
