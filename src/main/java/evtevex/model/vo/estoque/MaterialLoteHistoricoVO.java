/*
 * Holds one history entry for a material lot, keyed by branch, lot and an entry code, with a
 * timestamp, operation text, comment and creating user. Each setter assigns its field and then
 * passes that field's name to addCampoAlterado, inherited from AbstractThreadVO. compareTo orders
 * entries by lot code, then branch code, then entry code.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

public class MaterialLoteHistoricoVO extends AbstractThreadVO implements Comparable {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("mll_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialLoteVO materialLote;

	/**
	 * Entry code, the third part of the annotated key after filial and materialLote, so it only
	 * has to tell apart entries of the same branch and lot.
	 */
	@DataBaseField("moh_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("moh_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("moh_operacao")
	private String operacao;

	@DataBaseField("moh_comentario")
	private String comentario;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuarioCriacao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed is the field name itself, the convention every setter in this class
		// follows.
		this.addCampoAlterado("filial");
	}

	public MaterialLoteVO getMaterialLote() {
		return materialLote;
	}

	public void setMaterialLote(MaterialLoteVO materialLote) {
		this.materialLote = materialLote;
		this.addCampoAlterado("materialLote");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
		this.addCampoAlterado("operacao");
	}

	public UsuarioVO getUsuarioCriacao() {
		return usuarioCriacao;
	}

	public void setUsuarioCriacao(UsuarioVO usuarioCriacao) {
		this.usuarioCriacao = usuarioCriacao;
		this.addCampoAlterado("usuarioCriacao");
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
		this.addCampoAlterado("comentario");
	}

	@Override
	public int compareTo(Object o) {
		// A null or non-history argument yields -1, so this entry is treated as the smaller one.
		if (o == null || !(o instanceof MaterialLoteHistoricoVO))
			return -1;
		else {
			// The lot, branch and code comparisons are applied in that order. Both objects need non-null
			// materialLote, filial and codigo, and each lot and branch needs a non-null codigo.
			int resultado = this.materialLote.getCodigo().compareTo(((MaterialLoteHistoricoVO)o).materialLote.getCodigo());
			// Ties fall through: a zero from the lot codes moves on to the branch codes, and a
			// zero there moves on to the entry codes. Example: same lot and branch, codigo 3
			// against 5 gives a negative result, so entry 3 sorts first.
			if (resultado == 0)
				resultado = this.filial.getCodigo().compareTo(((MaterialLoteHistoricoVO)o).filial.getCodigo());
			if (resultado == 0)
				resultado = this.codigo.compareTo(((MaterialLoteHistoricoVO)o).codigo);
			return resultado;
		}
	}

}
