/*
 * Holds a request record for the solicitarsoroteca table, identified by filial and codigo. It
 * records who made the request, cancelled it and received it, with a timestamp for each of those
 * users, plus the setor. It also keeps a list of SolicitarSorotecaTuboBean items outside the
 * column mapping. Each column setter records the field's Java name through addCampoAlterado before
 * assigning the value. setTubos records nothing.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable(value = "solicitarsoroteca")
public class SolicitarSorotecaBean extends AbstractThreadBean {

    /**
     * filial and codigo are the only fields marked DataBasePrimaryKey and DataBaseFieldNotNull;
     * every other column may be null.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "sso_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * Three FieldTimeStamp dates each pair with a user column: dataHora with usuario,
     * dataHoraCancelamento with usuarioCancelamento, and dataHoraEntrega with usuarioEntrega.
     */
    @DataBaseField(value = "sso_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField(value = "sso_datahoracancelamento")
    @FieldTimeStamp
    private Date dataHoraCancelamento;
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField(value = "usr_codcancelamento")
    @DataBaseForeignKey
    private UsuarioVO usuarioCancelamento;
    @DataBaseField(value = "set_codigo")
    @DataBaseForeignKey
    private SetorVO setor;
    @DataBaseField(value = "usr_codentrega")
    @DataBaseForeignKey
    private UsuarioVO usuarioEntrega;
    @DataBaseField(value = "sso_datahoraentrega")
    @FieldTimeStamp
    private Date dataHoraEntrega;
    /**
     * tubos has FieldTransient and no DataBaseField. It starts as an empty list, so getTubos
     * returns a non-null list unless setTubos is later called with null.
     */
    @FieldTransient
    private ArrayList<SolicitarSorotecaTuboBean> tubos = new ArrayList<>();

    /**
     * Returns the live list, not a copy. Items added or removed through it change this bean
     * directly, and no changed field is recorded.
     */
    public ArrayList<SolicitarSorotecaTuboBean> getTubos() {
        return tubos;
    }

    /**
     * Replaces the list reference without calling addCampoAlterado, so this change is not among
     * the recorded changed fields.
     */
    public void setTubos(ArrayList<SolicitarSorotecaTuboBean> tubos) {
        this.tubos = tubos;
    }

    
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Unlike the other beans here, these setters record the name first and assign second. The name
     * is recorded even if the assignment were to be skipped or changed later.
     */
    public void setFilial(FilialVO filial) {
        this.addCampoAlterado("filial");
        this.filial = filial;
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

    public Date getDataHoraCancelamento() {
        return dataHoraCancelamento;
    }

    public void setDataHoraCancelamento(Date dataHoraCancelamento) {
        this.addCampoAlterado("dataHoraCancelamento");
        this.dataHoraCancelamento = dataHoraCancelamento;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.addCampoAlterado("usuario");
        this.usuario = usuario;
    }

    public UsuarioVO getUsuarioCancelamento() {
        return usuarioCancelamento;
    }

    public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
        this.addCampoAlterado("usuarioCancelamento");
        this.usuarioCancelamento = usuarioCancelamento;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.addCampoAlterado("setor");
        this.setor = setor;
    }

    public UsuarioVO getUsuarioEntrega() {
        return usuarioEntrega;
    }

    public void setUsuarioEntrega(UsuarioVO usuarioEntrega) {
        this.addCampoAlterado("usuarioEntrega");
        this.usuarioEntrega = usuarioEntrega;
    }

    public Date getDataHoraEntrega() {
        return dataHoraEntrega;
    }

    public void setDataHoraEntrega(Date dataHoraEntrega) {
        this.addCampoAlterado("dataHoraEntrega");
        this.dataHoraEntrega = dataHoraEntrega;
    }

    @Deprecated
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
}
