package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Contato (nome e e-mail) de um medico, tabela medicocontato, chave filial mais codigo. A filial
 * e guardada so pelo codigo; o MedicoContatoDao le e grava com SQL proprio.
 */
@DataBaseTable(value = "medicocontato")
public class MedicoContatoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer filial;

    @DataBaseField(value = "mct_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "med_crm")
    private String crm;

    @DataBaseField(value = "med_conselho")
    private String conselho;

    @DataBaseField(value = "med_uf")
    private String uf;

    @DataBaseField(value = "mct_nome")
    private String contatoNome;

    @DataBaseField(value = "mct_email")
    private String contatoEmail;

    @DataBaseField(value = "mct_enviaremail")
    private Boolean enviarEmail;

    public Integer getFilial() {
        return filial;
    }

    public void setFilial(Integer filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
    }

    public String getConselho() {
        return conselho;
    }

    public void setConselho(String conselho) {
        this.conselho = conselho;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getContatoNome() {
        return contatoNome;
    }

    public void setContatoNome(String contatoNome) {
        this.contatoNome = contatoNome;
    }

    public String getContatoEmail() {
        return contatoEmail;
    }

    public void setContatoEmail(String contatoEmail) {
        this.contatoEmail = contatoEmail;
    }

    public Boolean getEnviarEmail() {
        return enviarEmail;
    }

    public void setEnviarEmail(Boolean enviarEmail) {
        this.enviarEmail = enviarEmail;
    }

    @Override
    public int hashCode() {
        return (codigo == null) ? System.identityHashCode(this) : codigo.hashCode();
    }

    /**
     * Contatos ja gravados sao iguais pelo codigo (a tela tira da lista de alterados o contato
     * removido); um contato novo, sem codigo, so e igual a ele mesmo.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MedicoContatoVO) || codigo == null)
            return false;
        return codigo.equals(((MedicoContatoVO) obj).codigo);
    }

}
