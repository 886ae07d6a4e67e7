/*
 * Holds a row of the prazoentrega table, keyed by prz_codigo and fil_codigo, with a text deadline,
 * a day count, three times of day kept as Date fields and a Boolean avisar flag. The setters
 * assign a field and report its property name to addCampoAlterado. toVO copies only codigo,
 * descricao and filial into a new PrazoEntregaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;

import java.util.Date;

@DataBaseTable("prazoentrega")
public class PrazoEntregaBean extends AbstractThreadBean {

    /**
     * codigo is annotated as foreign key as well as primary key and not-null; in the other records
     * of this package the foreign-key mark sits only on reference fields.
     */
    @DataBaseField("prz_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField("prz_descricao")
    private String descricao;
    /**
     * prazo is free text while dias is a separate Integer; nothing here derives one from the
     * other, so each must be set on its own.
     */
    @DataBaseField("prz_prazo")
    private String prazo;
    @DataBaseField("prz_dias")
    private Integer dias;
    @DataBaseField("prz_horaentrada")
    @FieldTimeStamp
    private Date horaEntrada;
    @DataBaseField("prz_horasaida")
    @FieldTimeStamp
    private Date horaSaida;
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("prz_horasaidasabado")
    @FieldTimeStamp
    private Date horaSaidaSabado;
    @DataBaseField("prz_avisar")
    private Boolean avisar;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");

    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public String getPrazo() {
        return prazo;
    }

    public void setPrazo(String prazo) {
        this.prazo = prazo;
        addCampoAlterado("prazo");

    }

    public Integer getDias() {
        return dias;
    }

    public void setDias(Integer dias) {
        this.dias = dias;
        addCampoAlterado("dias");

    }

    public Date getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(Date horaEntrada) {
        this.horaEntrada = horaEntrada;
        addCampoAlterado("horaEntrada");
    }

    public Date getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(Date horaSaida) {
        this.horaSaida = horaSaida;
        addCampoAlterado("horaSaida");

    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");

    }

    public Date getHoraSaidaSabado() {
        return horaSaidaSabado;
    }

    public void setHoraSaidaSabado(Date horaSaidaSabado) {
        // The caller's Date object is stored as given, so later changes to that mutable object
        // also change this field without a new change record.
        this.horaSaidaSabado = horaSaidaSabado;
        addCampoAlterado("horaSaidaSabado");

    }

    /**
     * Uses the is prefix but returns a boxed Boolean, which can be null.
     */
    public Boolean isAvisar() {
        return avisar;
    }

    public void setAvisar(Boolean avisar) {
        this.avisar = avisar;
        addCampoAlterado("avisar");
    }

    @Override
    public AbstractThreadBean toVO() {
        final PrazoEntregaVO prz = new PrazoEntregaVO();
        prz.setCodigo(codigo);
        prz.setDescricao(descricao);
        prz.setFilial(filial);

        return prz;
    }

}
