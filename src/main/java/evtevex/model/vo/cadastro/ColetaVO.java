/*
 * Holds one row of the coletas table as a mutable bean. Its key is made of branch and code, it has
 * a required description, and it carries address data with city and neighbourhood references plus
 * numeric and flag settings. Related rows are held as whole VO objects rather than raw codes.
 * Every accessor just reads or writes its field, without validation or copying.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela coletas (mesmas colunas de ColetaBean).
 */
@DataBaseTable(value = "coletas")
public class ColetaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "col_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    /**
     * Descricao is the one non-key field with the not-null marker. No other non-key field here
     * carries it.
     */
    @DataBaseField(value = "col_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    /**
     * Cidade and bairro carry foreign key markers but, unlike filial, neither a key marker nor a
     * not-null marker. They are set independently, and nothing here checks that the bairro matches
     * the cidade.
     */
    @DataBaseField(value = "cid_codigo")
    @DataBaseForeignKey
    private CidadeVO cidade;

    @DataBaseField(value = "col_cep")
    private String cep;

    @DataBaseField(value = "col_complemento")
    private String complemento;

    @DataBaseField(value = "col_endereco")
    private String endereco;

    @DataBaseField(value = "col_fone")
    private String fone;

    @DataBaseField(value = "bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;

    /**
     * Comissao and desconto are boxed Doubles, so they may be null. No unit or range is enforced
     * on them here.
     */
    @DataBaseField(value = "col_comissao")
    private Double comissao;

    @DataBaseField(value = "col_descontoproducao")
    private Double desconto;

    /**
     * This is a boxed Boolean, so null is possible alongside true and false. Unboxing a null value
     * throws NullPointerException.
     */
    @DataBaseField(value = "col_marcarexterno")
    private Boolean marcarExterno;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public CidadeVO getCidade() {
        return cidade;
    }

    public void setCidade(CidadeVO cidade) {
        this.cidade = cidade;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
    }

    public Double getComissao() {
        return comissao;
    }

    public void setComissao(Double comissao) {
        this.comissao = comissao;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Boolean getMarcarExterno() {
        return marcarExterno;
    }

    public void setMarcarExterno(Boolean marcarExterno) {
        this.marcarExterno = marcarExterno;
    }

}
