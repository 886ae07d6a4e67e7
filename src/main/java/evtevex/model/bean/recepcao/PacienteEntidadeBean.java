/*
 * Maps a link between a patient and an entity in pacienteentidade, keyed jointly by branch,
 * patient and entity. All three key fields are also tagged as foreign keys and not null. Four more
 * columns (commission, type, address and responsible flag) carry data about the link. Setters
 * assign the value and then register the field name with addCampoAlterado, and toVO produces a
 * PacienteEntidadeVO that holds only the key objects.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.PacienteEntidadeVO;

@DataBaseTable(value = "pacienteentidade")
public class PacienteEntidadeBean extends AbstractThreadBean{

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("pac_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PacienteVO paciente;

    @DataBaseField("ent_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private EntidadeVO entidade;

    /**
     * Boxed Double, so the commission may be null, and it is held as a binary floating-point
     * value.
     */
    @DataBaseField("pen_comissao")
    private Double comissao;

    @DataBaseField("pen_tipo")
    private String tipo;

    @DataBaseField("pen_endereco")
    private String endereco;

	/**
	 * Boxed Boolean: null is a third state beside true and false.
	 */
	@DataBaseField("pen_responsavel")
	private Boolean responsavel;
    
    public FilialVO getFilial() {
	return filial;
    }

    /**
     * Records "filial", the Java field name, rather than the column name fil_codigo.
     */
    public void setFilial(FilialVO aFilial) {
	this.filial = aFilial;
	addCampoAlterado("filial");
    }

    public PacienteVO getPaciente() {
	return paciente;
    }

    public void setPaciente(PacienteVO aPaciente) {
	this.paciente = aPaciente;
	addCampoAlterado("paciente");
    }

    public EntidadeVO getEntidade() {
	return entidade;
    }

    public void setEntidade(EntidadeVO aEntidade) {
	this.entidade = aEntidade;
	addCampoAlterado("entidade");
    }

    public Double getComissao() {
	return comissao;
    }

    public void setComissao(Double aComissao) {
	this.comissao = aComissao;
	addCampoAlterado("comissao");
    }

    public String getTipo() {
	return tipo;
    }

    public void setTipo(String aTipo) {
	this.tipo = aTipo;
	addCampoAlterado("tipo");
    }

    public String getEndereco() {
	return endereco;
    }

    public void setEndereco(String aEndereco) {
	this.endereco = aEndereco;
	addCampoAlterado("endereco");
    }

	public Boolean getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Boolean aResponsavel) {
		this.responsavel = aResponsavel;
		addCampoAlterado("responsavel");
	}

	/**
	 * Only the three key references go into the VO; comissao, tipo, endereco and responsavel stay
	 * on the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PacienteEntidadeVO pce = new PacienteEntidadeVO();
		pce.setEntidade(entidade);
		pce.setFilial(filial);
		pce.setPaciente(paciente);
		return pce;
	}
}
