/*
 * Holds one convention/entity pair as stored by ListaConvenioEntidade: amounts accumulated for the
 * pair plus optional registration text.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import java.math.BigDecimal;

class ConvenioEntidade {
    public int codigoConvenio;
    public int codigoEntidade;
    public BigDecimal valorBase;
    public BigDecimal valorComissao;
    public String fantasiaCadastro;
    public String razaoSocialCadastro;
    public String foneCadastro;
    public String enderecoCadastro;
    public String faxCadastro;
    public String complementoCadastro;
    public String cepCadastro;

    public ConvenioEntidade(int codigoConvenio, int codigoEntidade) {
        this.codigoConvenio = codigoConvenio;
        this.codigoEntidade = codigoEntidade;

        // Amounts start at zero so ListaConvenioEntidade can add to them directly. Text fields
        // start null, which getEntidadeConfigurada treats as unset.
        this.valorBase = BigDecimal.ZERO;
        this.valorComissao = BigDecimal.ZERO;
        this.cepCadastro = null;
        this.complementoCadastro = null;
        this.faxCadastro = null;
        this.enderecoCadastro = null;
        this.foneCadastro = null;
        this.razaoSocialCadastro = null;
        this.fantasiaCadastro = null;
    }
}
