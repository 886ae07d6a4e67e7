/*
 * Records one history entry for a stock lot: which lot and filial, when, what operation, a comment
 * and the creating user, stored in the materiallotehistorico table. Its key has three parts
 * (filial, lot and its own codigo), and compareTo sorts entries along those same three values.
 * Unlike the other beans here, its setters do not call addCampoAlterado. toVO copies every field
 * except comentario into a MaterialLoteHistoricoVO.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.MaterialLoteHistoricoVO;
import evtevex.model.vo.estoque.MaterialLoteVO;

import java.util.Date;

@DataBaseTable(value = "materiallotehistorico")
public class MaterialLoteHistoricoBean extends AbstractThreadBean implements Comparable{

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Foreign key to the lot; only its codigo is read here, by compareTo.
	 */
	@DataBaseField(value = "mll_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialLoteVO materialLote;

	@DataBaseField(value = "moh_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "moh_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField(value = "moh_operacao")
	private String operacao;

	@DataBaseField(value = "moh_comentario")
	private String comentario;

	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuarioCriacao;

	/**
	 * Six fields are copied; comentario is not, so the returned VO carries no comment text.
	 */
	@Override
	public AbstractThreadBean toVO() {
		MaterialLoteHistoricoVO vo = new MaterialLoteHistoricoVO();
		vo.setFilial(filial);
		vo.setCodigo(codigo);
		vo.setMaterialLote(materialLote);
		vo.setDataHora(dataHora);
		vo.setOperacao(operacao);
		vo.setUsuarioCriacao(usuarioCriacao);
		return vo;
	}

	/**
	 * Compares lot codigo first, then filial codigo, then this entry's codigo, moving on only when
	 * the previous result is 0. For example, lots 5 and 7 give a negative result regardless of
	 * filial. Entries of the same lot and filial with codigo 2 and 3 also compare negative. Null
	 * or foreign objects yield -1, and all three keys on both sides must be non-null.
	 */
	@Override
	public int compareTo(Object o) {
		if (o != null && o instanceof MaterialLoteHistoricoBean) {
			int w = 0;
			w = this.materialLote.getCodigo().compareTo(((MaterialLoteHistoricoBean)o).materialLote.getCodigo());
			if (w == 0)
				w = this.filial.getCodigo().compareTo(((MaterialLoteHistoricoBean)o).filial.getCodigo());
			if (w == 0)
				w = this.codigo.compareTo(((MaterialLoteHistoricoBean)o).codigo);
			return w;
		}
		return -1;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public MaterialLoteVO getMaterialLote() {
		return materialLote;
	}

	public void setMaterialLote(MaterialLoteVO materialLote) {
		this.materialLote = materialLote;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public UsuarioVO getUsuarioCriacao() {
		return usuarioCriacao;
	}

	public void setUsuarioCriacao(UsuarioVO usuarioCriacao) {
		this.usuarioCriacao = usuarioCriacao;
	}

}
