/*
 * Maps one row of the examerequisicaosoroteca table, tying a requisition's exam, collection
 * material and recipiente to an estante position given by linha and coluna. It also holds the
 * users and times recorded in the soroteca and descarte columns. Eight fields are marked as
 * primary key: both branch references, the exam, material, requisition, recipiente, code and
 * estante. The sector is required but sits outside the key, while the position, the dates and the
 * users may be null. The class holds no logic beyond its accessors.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaosoroteca")
public class ExameRequisicaoSorotecaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filCodigo;

	/**
	 * A second FilialVO, mapped to fil_kodigo, is also part of the key, so two branch references
	 * are stored; getFilKodigo and getFilCodigo must not be swapped.
	 */
	@DataBaseField("fil_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filKodigo;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;

	/**
	 * RecipienteVO is not imported, so it resolves within this package, evtevex.model.vo.triagem.
	 */
	@DataBaseField("rec_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RecipienteVO recipiente;

	/**
	 * The only key field that is not a foreign key; because it is boxed, it stays null until set.
	 */
	@DataBaseField("eso_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("eso_datahorasoroteca")
	@FieldTimeStamp
	private Date dataHora;

	/**
	 * linha and coluna are nullable Integers with no range checks here, so a row without a
	 * position reads null for both.
	 */
	@DataBaseField("linha")
	private Integer linha;

	@DataBaseField("coluna")
	private Integer coluna;

	/**
	 * By column name, the descarte time pairs with usr_coddescarte below, just as
	 * eso_datahorasoroteca pairs with usr_codsoroteca; none of the four is marked not-null.
	 */
	@DataBaseField("eso_datahoradescarte")
	@FieldTimeStamp
	private Date dataHoraDescarte;

	@DataBaseField("usr_codsoroteca")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("usr_coddescarte")
	@DataBaseForeignKey
	private UsuarioVO usuarioDescarte;

	/**
	 * Although it is declared near the end, this is a key field, so a row needs its estante set
	 * before it can be identified.
	 */
	@DataBaseField("ett_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private EstanteVO estante;

	/**
	 * Required and a foreign key, but not part of the primary key, so changing the sector does not
	 * change the row's key.
	 */
	@DataBaseField("set_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private SetorVO setor;

	public FilialVO getFilCodigo() {
		return filCodigo;
	}

	public void setFilCodigo(FilialVO filCodigo) {
		this.filCodigo = filCodigo;
	}

	public FilialVO getFilKodigo() {
		return filKodigo;
	}

	public void setFilKodigo(FilialVO filKodigo) {
		this.filKodigo = filKodigo;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public RecipienteVO getRecipiente() {
		return recipiente;
	}

	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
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

	public Integer getLinha() {
		return linha;
	}

	public void setLinha(Integer linha) {
		this.linha = linha;
	}

	public Integer getColuna() {
		return coluna;
	}

	public void setColuna(Integer coluna) {
		this.coluna = coluna;
	}

	public Date getDataHoraDescarte() {
		return dataHoraDescarte;
	}

	public void setDataHoraDescarte(Date dataHoraDescarte) {
		this.dataHoraDescarte = dataHoraDescarte;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public UsuarioVO getUsuarioDescarte() {
		return usuarioDescarte;
	}

	public void setUsuarioDescarte(UsuarioVO usuarioDescarte) {
		this.usuarioDescarte = usuarioDescarte;
	}

	public EstanteVO getEstante() {
		return estante;
	}

	public void setEstante(EstanteVO estante) {
		this.estante = estante;
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
	}
}
