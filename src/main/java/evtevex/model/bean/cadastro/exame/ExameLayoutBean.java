/*
 * Maps one row of the examelayout table onto a bean, and toVO turns it into an ExameLayoutVO. The
 * @DataBaseTable annotation ties the class to the table, and each @DataBaseField ties a field to a
 * column. Four object-typed fields form the composite key, each marked primary key, foreign key
 * and not null. The two age bounds and their tipo strings are also not null but sit outside the
 * key.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.List;

@DataBaseTable("examelayout")
public class ExameLayoutBean extends AbstractThreadBean{

	/**
	 * First of the four key columns. Each of exame, matColeta and layout below carries the same
	 * four annotations, so every part of the key is declared not null.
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
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;
	
	@DataBaseField("lay_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LayoutVO layout;
	
	/**
	 * These four ela_ age columns are required here but are not key columns, whereas
	 * ExameLayoutMetodoBean and ExameLayoutMetodoIncertezaBean declare the same four columns as
	 * key and foreign key columns.
	 */
	@DataBaseField("ela_idadefim")
	@DataBaseFieldNotNull
	private Integer idadeFim;
	
	@DataBaseField("ela_idadeini")
	@DataBaseFieldNotNull
	private Integer idadeIni;
	
	@DataBaseField("ela_idadefimtipo")
	@DataBaseFieldNotNull
	private String idadeFimTipo;
	
	@DataBaseField("ela_idadeinitipo")
	@DataBaseFieldNotNull
	private String idadeIniTipo;
	
	/**
	 * Has no not-null annotation, unlike every other mapped column in this class, and its wrapper
	 * Boolean type can hold null.
	 */
	@DataBaseField("ela_padrao")	
	private Boolean padrao;
	
	@FieldTransient
	private List<ExameLayoutMetodoVO> metodos;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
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

	public LayoutVO getLayout() {
		return layout;
	}

	public void setLayout(LayoutVO layout) {
		this.layout = layout;
	}

	public Integer getIdadeFim() {
		return idadeFim;
	}

	public void setIdadeFim(Integer idadeFim) {
		this.idadeFim = idadeFim;
	}

	public Integer getIdadeIni() {
		return idadeIni;
	}

	public void setIdadeIni(Integer idadeIni) {
		this.idadeIni = idadeIni;
	}

	public String getIdadeFimTipo() {
		return idadeFimTipo;
	}

	public void setIdadeFimTipo(String idadeFimTipo) {
		this.idadeFimTipo = idadeFimTipo;
	}

	public String getIdadeIniTipo() {
		return idadeIniTipo;
	}

	public void setIdadeIniTipo(String idadeIniTipo) {
		this.idadeIniTipo = idadeIniTipo;
	}

	public Boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
	}

	/**
	 * Builds a fresh ExameLayoutVO and passes it the same object references for the four key
	 * fields and the four age fields. Because the declared return type is AbstractThreadBean,
	 * ExameLayoutVO has to extend it for this to compile.
	 */
	@Override
	public AbstractThreadBean toVO() {
		
		ExameLayoutVO ela = new ExameLayoutVO();
		ela.setFilial(this.filial);
		ela.setExame(this.exame);
		ela.setMatColeta(this.matColeta);
		ela.setLayout(this.layout);
		ela.setIdadeFim(this.idadeFim);
		ela.setIdadeFimTipo(this.idadeFimTipo);
		ela.setIdadeIni(this.idadeIni);
		ela.setIdadeIniTipo(this.idadeIniTipo);
		
		return ela;
	}
	
}
