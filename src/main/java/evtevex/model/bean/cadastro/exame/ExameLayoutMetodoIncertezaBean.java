/*
 * Maps rows of the examelayoutmetodoincerteza table, one level below examelayoutmetodo. Its key
 * repeats the nine key columns of ExameLayoutMetodoBean, each still marked foreign key. It adds
 * eli_ordem and eli_descricao, which are key and not null but not foreign key. eli_xml is the only
 * non-key column. Setters assign and then call addCampoAlterado with the field's name, and toVO
 * copies all eleven key fields into an ExameLayoutMetodoIncertezaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoIncertezaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("examelayoutmetodoincerteza")
public class ExameLayoutMetodoIncertezaBean extends AbstractThreadBean{

	/**
	 * The fields from filial through metodologia use the same column names and Java field names as
	 * ExameLayoutMetodoBean, including idadeInicial and idadeInicioTipo rather than the names used
	 * in ExameLayoutBean.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private ExameVO exame;
	
	@DataBaseField("lay_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LayoutVO layout;
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;
	
	@DataBaseField("ela_idadeini")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer idadeInicial;
	
	@DataBaseField("ela_idadefim")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer idadeFim;
	
	@DataBaseField("ela_idadeinitipo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private String idadeInicioTipo;
	
	@DataBaseField("ela_idadefimtipo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private String idadeFimTipo;
	
	/**
	 * Last of the foreign-key columns. Every key field from here on is local to this table.
	 */
	@DataBaseField("met_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MetodologiaVO metodologia;
	
	/**
	 * ordem and descricao extend the inherited nine-column key. Rows that share the same exame,
	 * layout, age range and metodologia are told apart by the pair of ordem and descricao.
	 */
	@DataBaseField("eli_ordem")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer ordem;
	
	/**
	 * descricao is a String inside the key, so changing its text changes which row the bean
	 * identifies rather than updating a plain value.
	 */
	@DataBaseField("eli_descricao")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String descricao;

	/**
	 * Holds the only non-key value in this table. It has no not-null annotation, and toVO does not
	 * copy it.
	 */
	@DataBaseField("eli_xml")
	private String xml;
	
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Like every setter in this class, passes the exact Java field name to addCampoAlterado after
	 * the assignment; for example, setOrdem passes "ordem" rather than "eli_ordem".
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public LayoutVO getLayout() {
		return layout;
	}

	public void setLayout(LayoutVO layout) {
		this.layout = layout;
		addCampoAlterado("layout");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	public Integer getIdadeInicial() {
		return idadeInicial;
	}

	public void setIdadeInicial(Integer idadeInicial) {
		this.idadeInicial = idadeInicial;
		addCampoAlterado("idadeInicial");
	}

	public Integer getIdadeFim() {
		return idadeFim;
	}

	public void setIdadeFim(Integer idadeFim) {
		this.idadeFim = idadeFim;
		addCampoAlterado("idadeFim");
	}

	public String getIdadeInicioTipo() {
		return idadeInicioTipo;
	}

	public void setIdadeInicioTipo(String idadeInicioTipo) {
		this.idadeInicioTipo = idadeInicioTipo;
		addCampoAlterado("idadeInicioTipo");
	}

	public String getIdadeFimTipo() {
		return idadeFimTipo;
	}

	public void setIdadeFimTipo(String idadeFimTipo) {
		this.idadeFimTipo = idadeFimTipo;
		addCampoAlterado("idadeFimTipo");
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
		addCampoAlterado("metodologia");
	}

	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
		addCampoAlterado("ordem");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
		addCampoAlterado("xml");
	}
	
	/**
	 * Copies the eleven key fields, the nine inherited ones plus ordem and descricao, into a new
	 * ExameLayoutMetodoIncertezaVO. ExameLayoutMetodoIncertezaVO must extend AbstractThreadBean
	 * for the return statement to compile.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameLayoutMetodoIncertezaVO eli = new ExameLayoutMetodoIncertezaVO();
		eli.setExame(this.exame);
		eli.setFilial(this.filial);
		eli.setIdadeFim(this.idadeFim);
		eli.setIdadeFimTipo(this.idadeFimTipo);
		eli.setIdadeInicial(this.idadeInicial);
		eli.setIdadeInicioTipo(this.idadeInicioTipo);
		eli.setLayout(this.layout);
		eli.setMatColeta(this.matColeta);
		eli.setMetodologia(this.metodologia);
		eli.setOrdem(this.ordem);
		eli.setDescricao(this.descricao);		
		
		return eli;
	}	
	
}
