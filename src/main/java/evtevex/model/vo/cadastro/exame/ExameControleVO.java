/*
 * Holds one row of examescontrole, identified by six fields together: branch, patient, exam,
 * collection material, date and time. Related rows are held as whole VO objects, while data, hora
 * and resultado are plain values. Accessors only assign and return, so the non-null annotations
 * are declarations for whatever reads them, not checks run by this class.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela examescontrole (mesmas colunas de ExameControleBean).
 */
@DataBaseTable(value = "examescontrole")
public class ExameControleVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "pac_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PacienteVO paciente;

    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    /**
     * Date and time sit in two separate java.util.Date fields, each mapped to its own column and
     * both in the key, so two records that differ only in time are distinct rows.
     */
    @DataBaseField(value = "exc_data")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Date data;

    @DataBaseField(value = "exc_hora")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Date hora;

    /**
     * The requisition link is optional: it is a foreign key but has neither the non-null nor the
     * key annotation, so it may stay null and plays no part in identifying the row.
     */
    @DataBaseField(value = "req_codigo")
    @DataBaseForeignKey
    private RequisicaoVO requisicao;

    /**
     * The result is free text; no type or format is imposed here.
     */
    @DataBaseField(value = "exc_resultado")
    private String resultado;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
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

    /**
     * Returns the stored Date reference itself, not a copy, so a caller that mutates it changes
     * this record's key value as well.
     */
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

}
