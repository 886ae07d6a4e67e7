/*
 * Models one examerequisicaosoroteca row that places a recipient of a requisition's exam and
 * collection material on an EstanteVO at a linha/coluna position. The row records a placement
 * timestamp and user, and a separate discard timestamp and user. Each setter assigns its field and
 * then passes the field's Java name to the inherited addCampoAlterado. toVO yields null instead of
 * a value object.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

import java.util.Date;

@DataBaseTable("examerequisicaosoroteca")
public class ExameRequisicaoSorotecaBean extends AbstractThreadBean {

    /**
     * Eight fields are marked primary key: filCodigo, filKodigo, exame, matColeta, requisicao,
     * recipiente, codigo and estante. setor is required but lies outside the key.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filCodigo;
    /**
     * This is a second FilialVO in the key, separate from filCodigo. The two are set and passed to
     * addCampoAlterado independently, and nothing here forces them to refer to the same FilialVO.
     */
    @DataBaseField("fil_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filKodigo;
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
    @DataBaseField("req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;
    @DataBaseField("rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;
    @DataBaseField("eso_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * dataHora and dataHoraDescarte are separate nullable timestamps, with usuario and
     * usuarioDescarte as separate nullable UsuarioVO fields. Nothing in this class sets a
     * timestamp and a user together or checks that the discard time follows the placement time.
     */
    @DataBaseField("eso_datahorasoroteca")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * linha and coluna are nullable Integers with no range check. For example, a linha of 0 or -1
     * is stored exactly as given.
     */
    @DataBaseField("linha")
    private Integer linha;
    @DataBaseField("coluna")
    private Integer coluna;
    @DataBaseField("eso_datahoradescarte")
    @FieldTimeStamp
    private Date dataHoraDescarte;
    /**
     * usuario and usuarioDescarte are the only UsuarioVO fields. Neither is marked
     * DataBaseFieldNotNull, so both may stay null.
     */
    @DataBaseField("usr_codsoroteca")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("usr_coddescarte")
    @DataBaseForeignKey
    private UsuarioVO usuarioDescarte;
    @DataBaseField("ett_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private EstanteVO estante;
    @DataBaseField("set_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private SetorVO setor;

    public FilialVO getFilCodigo() {
        return filCodigo;
    }

    public void setFilCodigo(FilialVO filCodigo) {
        this.filCodigo = filCodigo;
        addCampoAlterado("filCodigo");
    }

    public FilialVO getFilKodigo() {
        return filKodigo;
    }

    public void setFilKodigo(FilialVO filKodigo) {
        this.filKodigo = filKodigo;
        addCampoAlterado("filKodigo");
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

    /**
     * The string passed is the field name "matColeta", not the annotation value "mco_codigo".
     * Every setter in this class follows that pattern, so a renamed field needs its string changed
     * to match.
     */
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
        addCampoAlterado("recipiente");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    public Integer getLinha() {
        return linha;
    }

    public void setLinha(Integer linha) {
        this.linha = linha;
        addCampoAlterado("linha");
    }

    public Integer getColuna() {
        return coluna;
    }

    public void setColuna(Integer coluna) {
        this.coluna = coluna;
        addCampoAlterado("coluna");
    }

    public Date getDataHoraDescarte() {
        return dataHoraDescarte;
    }

    public void setDataHoraDescarte(Date dataHoraDescarte) {
        this.dataHoraDescarte = dataHoraDescarte;
        addCampoAlterado("dataHoraDescarte");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public UsuarioVO getUsuarioDescarte() {
        return usuarioDescarte;
    }

    public void setUsuarioDescarte(UsuarioVO usuarioDescarte) {
        this.usuarioDescarte = usuarioDescarte;
        addCampoAlterado("usuarioDescarte");
    }

    public EstanteVO getEstante() {
        return estante;
    }

    public void setEstante(EstanteVO estante) {
        this.estante = estante;
        addCampoAlterado("estante");
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
        addCampoAlterado("setor");
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}
