/*
 * Holds one row of the convenioignorarecebimento table as a plain bean, each field tagged with the
 * column it maps to. A record is identified by three key fields together: branch, agreement and
 * date. Two records therefore clash only when all three match. The reason, user and quantity
 * fields are optional. No field has a default, so a new instance returns null from all six getters
 * until they are set.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela convenioignorarecebimento (mesmas colunas de ConvenioIgnoraRecebimentoBean).
 */
@DataBaseTable(value = "convenioignorarecebimento")
public class ConvenioIgnoraRecebimentoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo" )
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "con_codigo" )
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;

    @FieldDate
    @DataBaseField(value = "cir_data" )
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Date data;

    @DataBaseField(value = "cir_motivo" )
    private String motivo;

    @DataBaseField(value = "usr_codigo" )
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField(value = "cir_quantidade" )
    private Double quantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

}
