/*
 * Maps a row of exportaapoio keyed by filial and an integer code. It holds the operation, an
 * exported flag, a timestamp, a table name and optional convenio and paciente references. The
 * class declares no accessors, and its only behaviour is toVO, which copies part of this state
 * into an ExportaApoioVO.
 */
package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.exportadores.ExportaApoioVO;

import java.util.Date;

@DataBaseTable("exportaapoio")
public class ExportaApoioBean extends AbstractThreadBean { 
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("epa_operacao")
    private String operacao;
    @DataBaseField("epa_exportado")
    private Boolean exportado;
    @DataBaseField("epa_datahora")
    private Date dataHora;
    @DataBaseField("epa_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
    @DataBaseField("epa_tabela")
    private String tabela;
    @DataBaseField(value = "pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;

    /**
     * Copies only codigo, convenio, filial and paciente; operacao, exportado, dataHora and tabela
     * are not carried into the VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExportaApoioVO epa = new ExportaApoioVO();
        
        epa.setCodigo(codigo);
        epa.setConvenio(convenio);
        epa.setFilial(filial);
        epa.setPaciente(paciente);
        
        return epa;
    }
}
