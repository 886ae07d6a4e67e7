/*
 * Maps one row of "examescontrole" onto a bean whose key spans six fields: filial, paciente,
 * exame, matColeta, data and hora. Each setter assigns its field and then calls addCampoAlterado
 * with the Java field name, so the inherited change list receives names like "matColeta" rather
 * than column names like "mco_codigo". toVO builds an ExameControleVO from the key fields plus
 * requisicao.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameControleVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examescontrole")
public class ExameControleBean extends AbstractThreadBean {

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

    /**
     * data and hora are separate Date fields, each with its own column and both in the key. Two
     * rows with the same filial, paciente, exame and matColeta are told apart only by these two
     * values.
     */
    @DataBaseField("exc_data")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Date data;

    @DataBaseField("exc_hora")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Date hora;

    /**
     * requisicao is a foreign key outside the primary key and without a not-null marker, so a
     * control row can have it null.
     */
    @DataBaseField("req_codigo")
    @DataBaseForeignKey
    private RequisicaoVO requisicao;

    @DataBaseField("exc_resultado")
    private String resultado;


    public FilialVO getFilial() {
        return filial;
    }

    /**
     * The literal passed to addCampoAlterado repeats the field name by hand. Renaming a field
     * without editing its literal leaves the recorded name out of step with the field.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
        addCampoAlterado("paciente");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
        addCampoAlterado("data");
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
        addCampoAlterado("hora");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
        addCampoAlterado("resultado");
    }

    /**
     * toVO reads the fields directly rather than through the getters and sets seven values: the
     * six key fields and requisicao. resultado is not passed to the VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameControleVO exc = new ExameControleVO();
        exc.setData(data);
        exc.setExame(exame);
        exc.setFilial(filial);
        exc.setHora(hora);
        exc.setMatColeta(matColeta);
        exc.setPaciente(paciente);
        exc.setRequisicao(requisicao);
        return exc;
    }

}
