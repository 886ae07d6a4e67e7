package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * The key is filial plus codigo. descricao and solicitarDescricao are plain columns with no
 * not-null mark.
 */
@DataBaseTable("procedencianaoconformidade")
public class ProcedenciaNaoConformidadeBean extends AbstractThreadBean {

	/**
	 * FilialVO <br>
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Chave primária<br>
	 */
	@DataBaseField("pnc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * Descrição da procedência <br>
	 **/
	@DataBaseField("pnc_descricao")
	private String descricao;
	
	/**
	 * Caso seja verdadeiro é obrigatório que o usuário informe uma descrição <br>
	 */
	@DataBaseField("pnc_solicitardescricao")
	private Boolean solicitarDescricao;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The name given to addCampoAlterado is the Java field name, not the column name
		// "fil_codigo". Renaming a field means changing this string too.
		addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	/**
	 * @return the solicitardescricao
	 */
	public Boolean getSolicitarDescricao() {
		return solicitarDescricao;
	}

	/**
	 * @param solicitardescricao
	 *            the solicitardescricao to set
	 */
	public void setSolicitarDescricao(Boolean solicitardescricao) {
		this.solicitarDescricao = solicitardescricao;
		// Recorded as "solicitarDescricao" to match the field name, even though the parameter is
		// spelled all in lower case.
		addCampoAlterado("solicitarDescricao");
	}

	/**
	 * Copies all four mapped fields into a new ProcedenciaNaoConformidadeVO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ProcedenciaNaoConformidadeVO vo = new ProcedenciaNaoConformidadeVO();
		vo.setFilial(this.filial);
		vo.setCodigo(this.codigo);
		vo.setDescricao(this.descricao);
		vo.setSolicitarDescricao(this.solicitarDescricao);
		return vo;
	}
	
}
