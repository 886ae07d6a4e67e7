/*
 * Describes a conferenciaentrada row of a branch, keyed by filial and codigo. It records the user
 * who made it, an optional cancellation user and time, an observation, and links to a NotaFiscalVO
 * and a PedidoVO. Mapped properties report their names to addCampoAlterado, while the materiais
 * list of ConferenciaEntradaMaterialBean rows is kept apart as a FieldTransient value. toVO hands
 * over only filial, codigo and that list.
 */
package evtevex.model.bean.estoque;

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
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("conferenciaentrada")
public class ConferenciaEntradaBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("cen_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * dataHora and dataHoraCancelamento are both FieldTimeStamp Date fields; the cancellation time
     * pairs with usuarioCancelamento, which lacks the not-null marker that usuario has.
     */
    @DataBaseField("cen_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("cen_datahoracancelamento")
    @FieldTimeStamp
    private Date dataHoraCancelamento;
    /**
     * usuario is the only non-key field marked not-null.
     */
    @DataBaseField("usr_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("usr_codcancelamento")
    @DataBaseForeignKey
    private UsuarioVO usuarioCancelamento;
    @DataBaseField("cen_observacao")
    private String observacao;
    /**
     * notaFiscal and pedido are optional foreign keys with no not-null marker, so either may stay
     * null.
     */
    @DataBaseField("nfi_codigo")
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;
    @DataBaseField("ped_codigo")
    @DataBaseForeignKey
    private PedidoVO pedido;
    /**
     * materiais carries FieldTransient and no DataBaseField, so it has no column name here; its
     * rows are separate ConferenciaEntradaMaterialBean objects.
     */
    @FieldTransient
    private ArrayList<ConferenciaEntradaMaterialBean> materiais;

    public ArrayList<ConferenciaEntradaMaterialBean> getMateriais() {
        return materiais;
    }

    /**
     * Stores the list as given and does not call addCampoAlterado, so replacing the list is not
     * reported as a field change.
     */
    public void setMateriais(ArrayList<ConferenciaEntradaMaterialBean> materiais) {
        this.materiais = materiais;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        this.addCampoAlterado("dataHora");
    }

    public Date getDataHoraCancelamento() {
        return dataHoraCancelamento;
    }

    public void setDataHoraCancelamento(Date dataHoraCancelamento) {
        this.dataHoraCancelamento = dataHoraCancelamento;
        this.addCampoAlterado("dataHoraCancelamento");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    public UsuarioVO getUsuarioCancelamento() {
        return usuarioCancelamento;
    }

    public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
        this.usuarioCancelamento = usuarioCancelamento;
        this.addCampoAlterado("usuarioCancelamento");
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        this.addCampoAlterado("observacao");
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
        this.addCampoAlterado("notaFiscal");
    }

    public PedidoVO getPedido() {
        return pedido;
    }

    public void setPedido(PedidoVO pedido) {
        this.pedido = pedido;
        this.addCampoAlterado("pedido");
    }

    /**
     * The VO receives this.materiais through setMateriais; usuario, the two dates,
     * usuarioCancelamento, observacao, notaFiscal and pedido are not passed.
     */
    @Override
    public AbstractThreadBean toVO() {
        ConferenciaEntradaVO confVo = new ConferenciaEntradaVO();
        confVo.setFilial(this.filial);
        confVo.setCodigo(this.codigo);
        confVo.setMateriais(this.materiais);
        return confVo;
    }
}
