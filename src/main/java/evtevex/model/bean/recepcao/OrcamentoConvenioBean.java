/*
 * Holds one orcamentoconvenio row keyed by filial, orcamento and convenio, with a valorTotal, a
 * descontoAutorizado, the user linked to the discount, and a list of OrcamentoConvenioExameBean
 * lines tagged @FieldTransient. Setters for the three key fields and valorTotal pass their
 * property name to the inherited addCampoAlterado. Setters for descontoAutorizado, usuarioDesconto
 * and exames do not. equals and hashCode use the same five fields: the three keys, valorTotal and
 * exames. Two beans that differ only in discount data are therefore equal. The exam lists are
 * compared through equalArrayList.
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
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.OrcamentoVO;

import java.io.Serializable;
import java.util.ArrayList;

@DataBaseTable("orcamentoconvenio")
public class OrcamentoConvenioBean extends AbstractThreadBean implements Serializable {

    /**
     * Fixed Java serialization version; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    @FieldTransient
    private static final long serialVersionUID = -8535683670293695073L;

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

    @DataBaseField("usr_coddesconto")
    @DataBaseForeignKey
    private UsuarioVO usuarioDesconto;

    @DataBaseField("oco_valortotal")
    private Double valorTotal;
	
	@DataBaseField("oco_descontoautorizado")
    private Double descontoAutorizado;

    /**
     * Starts as an empty list rather than null, so getExames returns an empty list until setExames
     * replaces it.
     */
    @FieldTransient
    private ArrayList<OrcamentoConvenioExameBean> exames = new ArrayList<OrcamentoConvenioExameBean>();

    /**
     * Returns null, so callers of toVO get no value object from this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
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

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
        this.addCampoAlterado("valorTotal");
    }

    public ArrayList<OrcamentoConvenioExameBean> getExames() {
        return exames;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getExames. No addCampoAlterado call is made, and null is accepted.
     */
    public void setExames(ArrayList<OrcamentoConvenioExameBean> exames) {
        this.exames = exames;
    }

    /**
     * With every field null, each step multiplies by 31 and adds 0, giving 31^5 = 28629151.
     * descontoAutorizado and usuarioDesconto are left out, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((convenio == null) ? 0 : convenio.hashCode());
        result = prime * result + ((exames == null) ? 0 : exames.hashCode());
        result = prime * result + ((filial == null) ? 0 : filial.hashCode());
        result = prime * result + ((orcamento == null) ? 0 : orcamento.hashCode());
        result = prime * result + ((valorTotal == null) ? 0 : valorTotal.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        OrcamentoConvenioBean other = (OrcamentoConvenioBean) obj;
        if (convenio == null) {
            if (other.convenio != null) {
                return false;
            }
        } else if (!convenio.equals(other.convenio)) {
            return false;
        }
        // When exames is not null, equalArrayList still handles other.exames being null or a
        // different size.
        if (exames == null) {
            if (other.exames != null) {
                return false;
            }
        } else if (!this.equalArrayList(other.exames)) {
            return false;
        }
        if (filial == null) {
            if (other.filial != null) {
                return false;
            }
        } else if (!filial.equals(other.filial)) {
            return false;
        }
        if (orcamento == null) {
            if (other.orcamento != null) {
                return false;
            }
        } else if (!orcamento.equals(other.orcamento)) {
            return false;
        }
        if (valorTotal == null) {
            if (other.valorTotal != null) {
                return false;
            }
        } else if (!valorTotal.equals(other.valorTotal)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the given list against this bean's exames. Both null gives true; exactly one null
     * or different sizes gives false. Otherwise it defers to ArrayList.equals, which pairs
     * elements in order using OrcamentoConvenioExameBean.equals, so [A, B] against [B, A] is
     * false.
     */
    public boolean equalArrayList(ArrayList<OrcamentoConvenioExameBean> otherExames) {
        if (otherExames == null && exames == null) {
            return true;
        }
        if ((otherExames == null && exames != null) ||
            (otherExames != null && exames == null) ||
            (exames != null && otherExames != null && otherExames.size() != exames.size())) {
            return false;
        }
        return otherExames.equals(exames);
    }

	public Double getDescontoAutorizado() {
		return descontoAutorizado;
	}

	/**
	 * Unlike setValorTotal, neither this setter nor setUsuarioDesconto below calls
	 * addCampoAlterado.
	 */
	public void setDescontoAutorizado(Double descontoAutorizado) {
		this.descontoAutorizado = descontoAutorizado;
	}

	public UsuarioVO getUsuarioDesconto() {
		return usuarioDesconto;
	}

	public void setUsuarioDesconto(UsuarioVO usuarioDesconto) {
		this.usuarioDesconto = usuarioDesconto;
	}

	
}
