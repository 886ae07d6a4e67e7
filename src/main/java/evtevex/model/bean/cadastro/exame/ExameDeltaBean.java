/*
 * Maps a row of "examesdelta" onto a bean keyed by filial, labExterno and a String codigo, with
 * three optional text columns: exam description, material description and an XML payload. Each
 * setter assigns its field and then registers the field name through addCampoAlterado. toVO keeps
 * only the three key fields in an ExameDeltaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameDeltaVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

@DataBaseTable("examesdelta")
public class ExameDeltaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * labExterno is both a foreign key and part of the primary key, so the same codigo can recur
     * once for each external lab within a filial.
     */
    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;

    /**
     * Here the exam code is a plain String under del_codexame rather than an ExameVO reference, so
     * it carries no foreign key marker.
     */
    @DataBaseField("del_codexame")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    @DataBaseField("del_descricaoexame")
    private String descricao;

    @DataBaseField("del_descricaomaterial")
    private String material;

    /**
     * xml holds a whole document in one String column; nothing in this class parses or checks it.
     */
    @DataBaseField("del_xml")
    private String xml;


    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
        addCampoAlterado("labExterno");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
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

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
        addCampoAlterado("xml");
    }

    /**
     * The returned VO gets filial, labExterno and codigo only; descricao, material and xml are not
     * set on it.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameDeltaVO del = new ExameDeltaVO();
        del.setCodigo(codigo);
        del.setFilial(filial);
        del.setLabExterno(labExterno);
        return del;
    }

}
