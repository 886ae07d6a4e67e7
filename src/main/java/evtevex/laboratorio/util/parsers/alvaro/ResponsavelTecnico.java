/*
 * Plain mutable holder for a technical responsible's name, council number and signature; the class
 * is package-private, so only code in this package can use it.
 */
package evtevex.laboratorio.util.parsers.alvaro;

/**
 * Responsável técnico que assina os resultados, indexado pelo número do conselho.
 */
class ResponsavelTecnico {

    private String nome;
    private String conselho;
    /**
     * Kept as Base64 text exactly as set; this class neither encodes nor decodes it.
     */
    private String assinaturaBase64;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getConselho() {
        return conselho;
    }

    public void setConselho(String conselho) {
        this.conselho = conselho;
    }

    public String getAssinaturaBase64() {
        return assinaturaBase64;
    }

    public void setAssinaturaBase64(String assinaturaBase64) {
        this.assinaturaBase64 = assinaturaBase64;
    }
}
