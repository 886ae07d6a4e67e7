/*
 * Carries a fixed set of values from the code that gathers them to the code that reads them
 * through getters. Objects are made only through the nested Builder, whose setters can be called
 * in any order and chained before build copies their values in. The fields are final, but the
 * streams, the byte array and the Date inside are shared, not copied.
 */
package evtevex.laboratorio.resultados.assinaturadigital;

import evtevex.laboratorio.configurador.pagina.DimensoesAssinaturaDigitalDTO;

import java.io.InputStream;
import java.util.Date;

public class DadosAssinaturaDigitalDTO {
    /**
     * A stream is consumed by reading, so every reader of this object shares one read position.
     */
    private final InputStream pdfOriginal;
    /**
     * The array passed to the builder is kept as is, so later writes to it by the caller or
     * through getCertificado show here too.
     */
    private final byte[] certificado;
    /**
     * Kept as an immutable String for as long as this object is reachable.
     */
    private final String senhaCertificado;
    private final String razao;
    private final String local;
    private final InputStream imagem;
    /**
     * Int positions and sizes are 0 when the builder setter was never called; nothing checks their
     * range.
     */
    private final int posicaoHorizontalAssinatura;
    private final int posicaoVerticalAssinatura;
    private final int margemEsquerda;
    private final int margemDireita;
    private final int margemInferior;
    private final int alturaAssinatura;
    private final int alturaRodape;
    private final int posicaoVerticalAbsolutaAssinatura;
    /**
     * The only float among the layout values, so fractional amounts are kept.
     */
    private final float margemAssinatura;
    /**
     * Date is mutable and shared with whoever set it, so a later setTime on that object changes
     * this value.
     */
    private final Date data;
    private final int tipoAssinaturaRodape;
    /**
     * Null unless set on the builder.
     */
    private final DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital;
    private final String assinaturaPersonalizada;
    private final boolean isAssinaturaEletronica;

    /**
     * Private, so objects come only from Builder.build. Each builder field is copied once, so
     * later builder calls do not reach an existing object.
     */
    private DadosAssinaturaDigitalDTO(Builder builder) {
        this.pdfOriginal = builder.pdfOriginal;
        this.certificado = builder.certificado;
        this.senhaCertificado = builder.senhaCertificado;
        this.razao = builder.razao;
        this.local = builder.local;
        this.imagem = builder.imagem;
        this.posicaoHorizontalAssinatura = builder.posicaoHorizontalAssinatura;
        this.posicaoVerticalAssinatura = builder.posicaoVerticalAssinatura;
        this.margemEsquerda = builder.margemEsquerda;
        this.margemDireita = builder.margemDireita;
        this.margemInferior = builder.margemInferior;
        this.alturaAssinatura = builder.alturaAssinatura;
        this.alturaRodape = builder.alturaRodape;
        this.posicaoVerticalAbsolutaAssinatura = builder.posicaoVerticalAbsolutaAssinatura;
        this.margemAssinatura = builder.margemAssinatura;
        this.data = builder.data;
        this.tipoAssinaturaRodape = builder.tipoAssinaturaRodape;
        this.dimensoesAssinaturaDigital = builder.dimensoesAssinaturaDigital;
        this.assinaturaPersonalizada = builder.assinaturaPersonalizada;
        this.isAssinaturaEletronica = builder.isAssinaturaEletronica;
    }

    /**
     * False when the builder setter was not called.
     */
    public boolean isAssinaturaEletronica() {
        return isAssinaturaEletronica;
    }

    public String getAssinaturaPersonalizada() {
        return assinaturaPersonalizada;
    }

    /**
     * Returns the same stream object on every call.
     */
    public InputStream getPdfOriginal() {
        return pdfOriginal;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes what other readers
     * get.
     */
    public byte[] getCertificado() {
        return certificado;
    }

    public String getSenhaCertificado() {
        return senhaCertificado;
    }

    public String getRazao() {
        return razao;
    }

    public String getLocal() {
        return local;
    }

    /**
     * May be null; it follows the same sharing rule as the PDF stream.
     */
    public InputStream getImagem() {
        return imagem;
    }

    public int getPosicaoHorizontalAssinatura() {
        return posicaoHorizontalAssinatura;
    }

    public int getPosicaoVerticalAssinatura() {
        return posicaoVerticalAssinatura;
    }

    public int getMargemEsquerda() {
        return margemEsquerda;
    }

    public int getMargemDireita() {
        return margemDireita;
    }

    public int getMargemInferior() {
        return margemInferior;
    }

    public int getAlturaAssinatura() {
        return alturaAssinatura;
    }

    public int getAlturaRodape() {
        return alturaRodape;
    }

    public int getPosicaoVerticalAbsolutaAssinatura() {
        return posicaoVerticalAbsolutaAssinatura;
    }

    public float getMargemAssinatura() {
        return margemAssinatura;
    }

    /**
     * Returns the stored Date, not a copy.
     */
    public Date getData() {
        return data;
    }

    public int getTipoAssinaturaRodape() {
        return tipoAssinaturaRodape;
    }

    public DimensoesAssinaturaDigitalDTO getDimensoesAssinaturaDigital() {
        return dimensoesAssinaturaDigital;
    }

    // Classe Builder para facilitar a criação de objetos
    public static class Builder {
        /**
         * Every builder field starts as null, 0, 0.0f or false, and build accepts it that way.
         */
        private InputStream pdfOriginal;
        private byte[] certificado;
        private String senhaCertificado;
        private String assinaturaPersonalizada;
        private String razao;
        private String local;
        private InputStream imagem;
        private int posicaoHorizontalAssinatura;
        private int posicaoVerticalAssinatura;
        private int margemEsquerda;
        private int margemDireita;
        private int margemInferior;
        private int alturaAssinatura;
        private int alturaRodape;
        private int posicaoVerticalAbsolutaAssinatura;
        private float margemAssinatura;
        private Date data;
        private int tipoAssinaturaRodape;
        private DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital;
        private boolean isAssinaturaEletronica;

        // Métodos setters para cada campo
        public Builder pdfOriginal(InputStream pdfOriginal) {
            // Each setter overwrites its field and returns this builder, so calls chain and the
            // last call for a field wins.
            this.pdfOriginal = pdfOriginal;
            return this;
        }

        public Builder isAssinaturaEletronica(boolean isAssinaturaEletronica) {
            this.isAssinaturaEletronica = isAssinaturaEletronica;
            return this;
        }

        /**
         * Keeps the caller's array reference rather than a copy.
         */
        public Builder certificado(byte[] certificado) {
            this.certificado = certificado;
            return this;
        }

        public Builder senhaCertificado(String senhaCertificado) {
            this.senhaCertificado = senhaCertificado;
            return this;
        }

        public Builder razao(String razao) {
            this.razao = razao;
            return this;
        }

        public Builder local(String local) {
            this.local = local;
            return this;
        }

        public Builder imagem(InputStream imagem) {
            this.imagem = imagem;
            return this;
        }

        public Builder posicaoHorizontalAssinatura(int posicaoHorizontalAssinatura) {
            this.posicaoHorizontalAssinatura = posicaoHorizontalAssinatura;
            return this;
        }

        public Builder posicaoVerticalAssinatura(int posicaoVerticalAssinatura) {
            this.posicaoVerticalAssinatura = posicaoVerticalAssinatura;
            return this;
        }

        public Builder margemEsquerda(int margemEsquerda) {
            this.margemEsquerda = margemEsquerda;
            return this;
        }

        public Builder assinaturaPersonalizada(String assinaturaPersonalizada) {
            this.assinaturaPersonalizada = assinaturaPersonalizada;
            return this;
        }

        public Builder margemDireita(int margemDireita) {
            this.margemDireita = margemDireita;
            return this;
        }

        public Builder margemInferior(int margemInferior) {
            this.margemInferior = margemInferior;
            return this;
        }

        public Builder alturaAssinatura(int alturaAssinatura) {
            this.alturaAssinatura = alturaAssinatura;
            return this;
        }

        public Builder alturaRodape(int alturaRodape) {
            this.alturaRodape = alturaRodape;
            return this;
        }

        public Builder posicaoVerticalAbsolutaAssinatura(int posicaoVerticalAbsolutaAssinatura) {
            this.posicaoVerticalAbsolutaAssinatura = posicaoVerticalAbsolutaAssinatura;
            return this;
        }

        /**
         * Takes a float, unlike the other position and margin setters.
         */
        public Builder margemAssinatura(float margemAssinatura) {
            this.margemAssinatura = margemAssinatura;
            return this;
        }

        /**
         * Stores the caller's Date object itself.
         */
        public Builder data(Date data) {
            this.data = data;
            return this;
        }

        public Builder tipoAssinaturaRodape(int tipoAssinaturaRodape) {
            this.tipoAssinaturaRodape = tipoAssinaturaRodape;
            return this;
        }

        public Builder dimensoesAssinaturaDigital(DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) {
            this.dimensoesAssinaturaDigital = dimensoesAssinaturaDigital;
            return this;
        }

        // Método para construir o objeto
        public DadosAssinaturaDigitalDTO build() {
            // Creates a new object from the current builder values. The builder stays usable, so
            // building again after more setter calls gives a separate object with the new values,
            // while both objects share the same streams, array and Date.
            return new DadosAssinaturaDigitalDTO(this);
        }
    }
}
