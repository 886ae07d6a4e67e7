/*
 * Maps a row of medicodestino, which ties a medico to a destino within a filial and holds an
 * optional tipo column. filial, medico and destino are not-null foreign keys that together form
 * the key. Setters assign the field and report the property name to addCampoAlterado. toVO passes
 * on only the key fields.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoDestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medicodestino")
public class MedicoDestinoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("med_crm")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseMultipleKey
    private MedicoVO medico;
    @DataBaseField("des_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private DestinoVO destino;
    /**
     * tipo is the only column outside the key and carries no not-null mark.
     */
    @DataBaseField("mde_tipo")
    private String tipo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public MedicoVO getMedico() {
        return medico;
    }

    public void setMedico(MedicoVO medico) {
        this.medico = medico;
        addCampoAlterado("medico");
    }

    public DestinoVO getDestino() {
        return destino;
    }

    public void setDestino(DestinoVO destino) {
        this.destino = destino;
        addCampoAlterado("destino");
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
        addCampoAlterado("tipo");
    }

    /**
     * Builds a MedicoDestinoVO from the three key references only. tipo is not passed on, so any
     * tipo the returned object shows comes from MedicoDestinoVO itself and not from this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        MedicoDestinoVO med = new MedicoDestinoVO();
        med.setDestino(destino);
        med.setFilial(filial);
        med.setMedico(medico);
        return med;
    }
    
}
