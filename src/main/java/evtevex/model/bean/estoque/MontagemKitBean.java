/*
 * Describes a kit assembly header in the montagemkit table: filial and codigo as key, plus
 * timestamp, user and observation. The materials in the kit are held in a transient list of
 * MontagemKitMaterialBean that is not mapped to any column. Persisted setters register the
 * property name with addCampoAlterado after assigning. toVO returns a MontagemKitVO carrying only
 * the key.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.MontagemKitVO;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"rawtypes", "unchecked"})
@DataBaseTable(value = "montagemkit")
public class MontagemKitBean extends AbstractThreadBean {

	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value="mnt_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "mnt_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField(value = "mnt_observacao")
	private String observacao;

	// Not persisted and null until setMateriais is called; its setter does not register a change,
	// so altering the list never marks the header as changed.
	@FieldTransient
	private ArrayList<MontagemKitMaterialBean> materiais;
	
	public ArrayList<MontagemKitMaterialBean> getMateriais() {
		return materiais;
	}

	public void setMateriais(ArrayList<MontagemKitMaterialBean> materiais) {
		this.materiais = materiais;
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

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}

	// Copies only filial and codigo; dataHora, usuario, observacao and the materials list are not
	// carried into the VO.
	@Override
	public AbstractThreadBean toVO() {
		MontagemKitVO montagem = new MontagemKitVO();
		montagem.setFilial(filial);
		montagem.setCodigo(codigo);
		return montagem;
	}
}
