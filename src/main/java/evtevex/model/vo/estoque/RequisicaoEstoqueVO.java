/*
 * Maps the requisicaoestoque table: a row keyed by FilialVO and an Integer code, linked to a
 * UsuarioVO and a CelulaEstoqueVO, with a date-time, a situacao text and an observacao text. It
 * also holds a RequisicaoEstoqueMaterialBean list marked @FieldTransient with no mapped column.
 * The class only stores values; its setters accept anything, including null for fields marked
 * not-null.
 */
package evtevex.model.vo.estoque;

import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.utils.JoinPermited;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable(value = "requisicaoestoque")
public class RequisicaoEstoqueVO extends AbstractThreadVO
{
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Only fil_codigo and ree_codigo form the key; the code has no foreign-key mark, so it is a
	 * plain number the caller sets.
	 */
	@DataBaseField(value = "ree_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * Required by its not-null mark, yet not part of the key, so changing the usuario does not
	 * change the row's identity.
	 */
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	@DataBaseField(value = "ree_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	/**
	 * Any String, including null, is accepted; this class defines no allowed values for situacao.
	 */
	@DataBaseField(value = "ree_situacao")
	private String situacao;

    /**
     * The only mapped field of this class with neither a key nor a not-null mark besides situacao
     * and dataHora, so it may stay null.
     */
    @DataBaseField(value="ree_observacao")
	private String observacao;

    @DataBaseField(value = "cel_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @JoinPermited
    private CelulaEstoqueVO celulaEstoque;
	
	/**
	 * Starts null and passes by reference through its getter and setter, so the caller and this
	 * object share one list.
	 */
	@FieldTransient
	private ArrayList<RequisicaoEstoqueMaterialBean> materiais;

    public void setMateriais(ArrayList<RequisicaoEstoqueMaterialBean> materiais)
    {
        this.materiais = materiais;
    }

    public ArrayList<RequisicaoEstoqueMaterialBean> getMateriais()
    {
        return materiais;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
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

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
    }
}
