/*
 * Records a usuario against a requisicao in a given filial, together with a required timestamp,
 * for the requisicaousuario table. filial, requisicao and usuario are all marked as primary-key,
 * not-null foreign-key fields. Setters assign the value and report the field name to
 * addCampoAlterado. toVO builds a RequisicaoUsuarioVO from all four fields.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoUsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable(value = "requisicaousuario")
public class RequisicaoUsuarioBean extends AbstractThreadBean {

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO filial) {
	this.filial = filial;
	addCampoAlterado("filial");
    }

    public RequisicaoVO getRequisicao() {
	return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
	this.requisicao = requisicao;
	addCampoAlterado("requisicao");
    }

    public UsuarioVO getUsuario() {
	return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
	this.usuario = usuario;
	addCampoAlterado("usuario");
    }

    public Date getData() {
	return data;
    }

    /**
     * Null is stored as given; the not-null rule is expressed through the field's annotation and
     * is not checked here.
     */
    public void setData(Date data) {
	this.data = data;
	addCampoAlterado("data");
    }

    @Override
    public AbstractThreadBean toVO() {
	// Every field, data included, is copied, so the VO matches the bean's full state.
	RequisicaoUsuarioVO reu = new RequisicaoUsuarioVO();
	reu.setFilial(filial);
	reu.setUsuario(usuario);
	reu.setRequisicao(requisicao);
	reu.setData(data);
	return reu;
    }
    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField(value = "req_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private RequisicaoVO requisicao;
    @DataBaseField(value = "usr_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private UsuarioVO usuario;
    /**
     * The FieldTimeStamp marker sets this apart from the separate FieldDate and FieldTime fields
     * used for dose dates in RequisicaoMedicamentoBean.
     */
    @DataBaseField(value = "reu_data")
    @FieldTimeStamp
    @DataBaseFieldNotNull
    private Date data;
}
