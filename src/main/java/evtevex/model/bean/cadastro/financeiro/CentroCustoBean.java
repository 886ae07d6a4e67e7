/*
 * Maps a centrocusto row keyed by branch and reduced code, with the branch held as a FilialVO.
 * Each setter stores its value and records its field name in the inherited changed-field set. toVO
 * copies most columns into a CentroCustoVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;

/**
 * Centro de custo (tabela centrocusto), chave filial e reduzido.
 */
@DataBaseTable("centrocusto")
public class CentroCustoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * This is the only primary key without DataBaseForeignKey, so getFieldPrimaryKey returns
     * ccu_reduzido. gerarChavePrimaryKeys still combines it with the branch part, separated by a
     * semicolon. That part is the branch's own nested key, because FilialVO is itself an
     * AbstractThreadBean.
     */
    @DataBaseField("ccu_reduzido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer reduzido;

    @DataBaseField("ccu_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    @DataBaseField("ccu_conta")
    @DataBaseFieldNotNull
    private String conta;

    @DataBaseField("ccu_nivel")
    @DataBaseFieldNotNull
    private Integer nivel;

    /**
     * Setters perform no checks, so null can be stored in these DataBaseFieldNotNull fields. The
     * value is simply recorded as changed.
     */
    @DataBaseField("ccu_pai")
    @DataBaseFieldNotNull
    private Integer pai;

    @DataBaseField("ccu_operacao")
    private String operacao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getReduzido() {
        return reduzido;
    }

    public void setReduzido(Integer reduzido) {
        this.reduzido = reduzido;
        this.addCampoAlterado("reduzido");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
        this.addCampoAlterado("conta");
    }

    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
        this.addCampoAlterado("nivel");
    }

    public Integer getPai() {
        return pai;
    }

    public void setPai(Integer pai) {
        this.pai = pai;
        this.addCampoAlterado("pai");
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
        this.addCampoAlterado("operacao");
    }

    @Override
    public AbstractThreadBean toVO() {
        CentroCustoVO vo = new CentroCustoVO();
        vo.setFilial(filial);
        vo.setReduzido(reduzido);
        vo.setDescricao(descricao);
        vo.setConta(conta);
        // nivel is not among the values handed to the VO. The other six fields are.
        vo.setPai(pai);
        vo.setOperacao(operacao);
        return vo;
    }

}
