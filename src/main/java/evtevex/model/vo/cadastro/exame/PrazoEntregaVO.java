/*
 * Holds one row of prazoentrega: a description, a text prazo, an integer day count and three time
 * columns, one of them a separate exit time for Saturday. The key is codigo plus filial, both
 * annotated as primary key and not null. All members are plain getters and setters; the class
 * defines no equals or hashCode.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela prazoentrega (mesmas colunas de PrazoEntregaBean).
 */
@DataBaseTable(value = "prazoentrega")
public class PrazoEntregaVO extends AbstractThreadVO {

    /**
     * Besides the primary-key and not-null annotations, this codigo also carries the foreign-key
     * annotation, which no other codigo in these classes has.
     */
    @DataBaseField(value = "prz_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "prz_descricao")
    private String descricao;

    /**
     * Kept as free text next to the numeric dias; the class does not derive one from the other.
     */
    @DataBaseField(value = "prz_prazo")
    private String prazo;

    /**
     * Boxed Integer, so it can be null, and unboxing a null to int throws NullPointerException.
     */
    @DataBaseField(value = "prz_dias")
    private Integer dias;

    @DataBaseField(value = "prz_horaentrada")
    @FieldTimeStamp
    private Date horaEntrada;

    @DataBaseField(value = "prz_horasaida")
    @FieldTimeStamp
    private Date horaSaida;

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * A separate column from horaSaida; the class does not copy or compute one from the other.
     */
    @DataBaseField(value = "prz_horasaidasabado")
    @FieldTimeStamp
    private Date horaSaidaSabado;

    /**
     * Boxed Boolean with three states, and null is distinct from false.
     */
    @DataBaseField(value = "prz_avisar")
    private Boolean avisar;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getPrazo() {
        return prazo;
    }

    public void setPrazo(String prazo) {
        this.prazo = prazo;
    }

    public Integer getDias() {
        return dias;
    }

    public void setDias(Integer dias) {
        this.dias = dias;
    }

    public Date getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(Date horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public Date getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(Date horaSaida) {
        this.horaSaida = horaSaida;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Date getHoraSaidaSabado() {
        return horaSaidaSabado;
    }

    public void setHoraSaidaSabado(Date horaSaidaSabado) {
        this.horaSaidaSabado = horaSaidaSabado;
    }

    public Boolean getAvisar() {
        return avisar;
    }

    public void setAvisar(Boolean avisar) {
        this.avisar = avisar;
    }

}
