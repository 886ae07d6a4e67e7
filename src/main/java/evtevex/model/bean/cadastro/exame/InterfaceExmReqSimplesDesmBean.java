/*
 * Maps one row of the interfaceexmreqsimplesdesm table, which is keyed by eight annotated
 * references, two more than the related interfaceexmreqsimples table. The extra two form a second
 * exam and material pair alongside the first. Its four non-key columns use the erd_ prefix. Each
 * setter records its own field name through addCampoAlterado. toVO builds an
 * InterfaceExmReqSimplesDesmVO from the eight key references only.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesDesmVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/**
 * All eight reference fields below are marked primary key, not-null and foreign key, so a row is
 * complete only when both exam references and both material references are set.
 */
@DataBaseTable("interfaceexmreqsimplesdesm")
public class InterfaceExmReqSimplesDesmBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    /**
     * exaCodigo and exakodigo are both ExameVO and map to the separate columns exa_codigo and
     * exa_kodigo. The same exam may sit in both only if the table allows it, because the bean does
     * not compare them.
     */
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exaCodigo;

    /**
     * matCodigo pairs with matkodigo in the same way that exaCodigo pairs with exakodigo, through
     * mco_codigo and mco_kodigo.
     */
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matCodigo;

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

    /**
     * This is the second exam reference in the key. Its getter and setter spell it with a
     * lowercase k, matching the field exactly.
     */
    @DataBaseField("exa_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exakodigo;

    @DataBaseField("mco_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matkodigo;

    /**
     * These text columns have no not-null marker and may be null.
     */
    @DataBaseField("erd_resultado")
    private String resultado;

    @DataBaseField("erd_repeticao")
    private String repeticao;

    @DataBaseField("erd_qualitativo")
    private String qualitativo;

    /**
     * situacao is an Integer wrapper, so null stays distinct from 0. The code gives no meaning to
     * its values.
     */
    @DataBaseField("erd_situacao")
    private Integer situacao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        this.addCampoAlterado("interfaceamento");
    }

    public ExameVO getExaCodigo() {
        return exaCodigo;
    }

    /**
     * The string passed to addCampoAlterado must match the field's exact spelling. "exaCodigo" and
     * "exakodigo" differ in letters, so copying one setter to make another requires editing this
     * string.
     */
    public void setExaCodigo(ExameVO exaCodigo) {
        this.exaCodigo = exaCodigo;
        this.addCampoAlterado("exaCodigo");
    }

    public MaterialColetaVO getMatCodigo() {
        return matCodigo;
    }

    public void setMatCodigo(MaterialColetaVO matCodigo) {
        this.matCodigo = matCodigo;
        this.addCampoAlterado("matCodigo");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        this.addCampoAlterado("requisicao");
    }

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
        this.addCampoAlterado("recipiente");
    }

    public ExameVO getExakodigo() {
        return exakodigo;
    }

    public void setExakodigo(ExameVO exakodigo) {
        this.exakodigo = exakodigo;
        this.addCampoAlterado("exakodigo");
    }

    public MaterialColetaVO getMatkodigo() {
        return matkodigo;
    }

    public void setMatkodigo(MaterialColetaVO matkodigo) {
        this.matkodigo = matkodigo;
        this.addCampoAlterado("matkodigo");
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
        this.addCampoAlterado("resultado");
    }

    public String getRepeticao() {
        return repeticao;
    }

    public void setRepeticao(String repeticao) {
        this.repeticao = repeticao;
        this.addCampoAlterado("repeticao");
    }

    public String getQualitativo() {
        return qualitativo;
    }

    public void setQualitativo(String qualitativo) {
        this.qualitativo = qualitativo;
        this.addCampoAlterado("qualitativo");
    }

    public Integer getSituacao() {
        return situacao;
    }

    public void setSituacao(Integer situacao) {
        this.situacao = situacao;
        this.addCampoAlterado("situacao");
    }

    @Override
    public AbstractThreadBean toVO() {
        // The VO receives the eight key references. resultado, repeticao, qualitativo and situacao
        // are not set on it, so a bean with all twelve fields filled produces a VO carrying eight
        // of them.
        InterfaceExmReqSimplesDesmVO erd = new InterfaceExmReqSimplesDesmVO();
        erd.setExaCodigo(exaCodigo);
        erd.setExakodigo(exakodigo);
        erd.setFilial(filial);
        erd.setInterfaceamento(interfaceamento);
        erd.setMatCodigo(matCodigo);
        erd.setMatkodigo(matkodigo);
        erd.setRecipiente(recipiente);
        erd.setRequisicao(requisicao);
        return erd;
    }
}
