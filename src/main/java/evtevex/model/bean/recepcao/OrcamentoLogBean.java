/*
 * Holds one orcamentolog entry keyed by filial, orcamento and a codigo tagged
 * @DataBaseFieldSerial. It also carries a timestamp-tagged dataHora, an operation string, a user
 * and an Integer array stored under olo_xml. Every setter passes its property name to
 * addCampoAlterado before assigning the value. toVO copies the three key fields into an
 * OrcamentoLogVO, and compareTo orders entries by codigo.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.OrcamentoLogVO;
import evtevex.model.vo.recepcao.OrcamentoVO;

import java.util.Date;

@DataBaseTable("orcamentolog")
public class OrcamentoLogBean extends AbstractThreadBean implements Comparable {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("orc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private OrcamentoVO orcamento;

    @DataBaseField("olo_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseFieldSerial
    private Integer codigo;

    @DataBaseField("olo_datahora")
    @FieldTimeStamp
    private Date dataHora;

    @DataBaseField("olo_operacao")
    private String operacao;

    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField("olo_xml")
    private Integer[] xml;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.addCampoAlterado("filial");
        this.filial = filial;
    }

    public OrcamentoVO getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(OrcamentoVO orcamento) {
        this.addCampoAlterado("orcamento");
        this.orcamento = orcamento;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.addCampoAlterado("codigo");
        this.codigo = codigo;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.addCampoAlterado("dataHora");
        this.dataHora = dataHora;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.addCampoAlterado("operacao");
        this.operacao = operacao;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.addCampoAlterado("usuario");
        this.usuario = usuario;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this bean without any
     * addCampoAlterado call.
     */
    public Integer[] getXml() {
        return xml;
    }

    public void setXml(Integer[] xml) {
        this.addCampoAlterado("xml");
        this.xml = xml;
    }

    @Override
    public AbstractThreadBean toVO() {
        OrcamentoLogVO vo = new OrcamentoLogVO();
        vo.setFilial(filial);
        vo.setOrcamento(orcamento);
        vo.setCodigo(codigo);
        return vo;
    }

    /**
     * Raw Comparable: any object that is not an OrcamentoLogBean compares as 0. A null codigo on
     * either side throws NullPointerException. For example, codigo 3 against 7 gives a negative
     * result, so sorting puts the entry with 3 first.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof OrcamentoLogBean) {
            return codigo.compareTo(((OrcamentoLogBean) o).getCodigo());
        } else {
            return 0;
        }
    }
}
