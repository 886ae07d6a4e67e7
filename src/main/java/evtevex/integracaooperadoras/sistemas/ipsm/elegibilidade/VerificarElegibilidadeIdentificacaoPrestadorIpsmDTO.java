package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

/**
 * Identificação do prestador (CNPJ) na origem e no destino da verificação de elegibilidade.
 */
public class VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO {

    private String cnpj;

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

}
