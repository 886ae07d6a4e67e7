/*
 * Maps the modelotermoconsentimento table, whose composite primary key is filial, codigo and
 * codLayout. It also holds a tipo, layout text in the mmt_formato column and a modeloPadrao flag.
 * Two fields are treated differently: descricao has no column annotation, and modelosTermo is
 * marked FieldTransient, so it can carry a list of other models alongside this one.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;

@DataBaseTable(value = "modelotermoconsentimento")
public class ModeloTermoConsentimentoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * None of the three key fields carries DataBaseMostImportantKey.
     */
    @DataBaseField(value = "mtc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField(value = "lay_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codLayout;
    @DataBaseField(value = "mmt_tipo")
    private String tipo;
    /**
     * The field named layout maps to mmt_formato, while codLayout holds the lay_codigo key column.
     */
    @DataBaseField(value = "mmt_formato")
    private String layout;
    /**
     * Boxed with no default, so it is null until set.
     */
    @DataBaseField(value = "mmt_padrao")
    private Boolean modeloPadrao;
    private String descricao;
    /**
     * Starts null, not empty, so callers of getModelosTermo must check for null before iterating.
     */
    @FieldTransient
    private ArrayList<ModeloTermoConsentimentoVO> modelosTermo = null;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodLayout() {
        return codLayout;
    }

    public void setCodLayout(Integer codLayout) {
        this.codLayout = codLayout;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public Boolean getModeloPadrao() {
        return modeloPadrao;
    }

    public void setModeloPadrao(Boolean modeloPadrao) {
        this.modeloPadrao = modeloPadrao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public ArrayList<ModeloTermoConsentimentoVO> getModelosTermo() {
        return modelosTermo;
    }

    public void setModelosTermo(ArrayList<ModeloTermoConsentimentoVO> modelosTermo) {
        this.modelosTermo = modelosTermo;
    }
}
