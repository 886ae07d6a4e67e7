/*
 * Carries the identifying and contextual data of one exam result: values are gathered through the
 * nested Builder, then read or changed through getters and setters. The only way to create an
 * instance is Builder.build(), which throws DigitacaoConferenciaException unless every reference
 * field except dataImpressao and dataMaterial is non-null. That guarantee holds only at
 * construction, because each setter accepts any value, null included. Three getters do not return
 * the raw field: dataNascimento and dataImpressao come back as "" instead of null, and idade comes
 * back as "0" when Funcoes.isNumeric rejects it.
 */
package evtevex.service.resultados;

import evtevex.util.Funcoes;
import evtevex.util.exception.DigitacaoConferenciaException;

import java.util.Date;

public class DadosParaConferenciaDTO {

    private String filial = null;
    private String requisicao = null;
    private String exame = null;
    private String material = null;
    private String codigoPaciente = null;
    private String nomePaciente = null;
    private String sexo = null;
    private String dataNascimento = null;
    /**
     * The constructor always overwrites this initial "" with the builder's value, which defaults
     * to null, so the empty-string fallback really comes from getDataImpressao.
     */
    private String dataImpressao = "";
    /**
     * Primitive, so it is never null; build() does not check it, and it stays false when the
     * builder's resultadoEmPDF is never called.
     */
    private boolean resultadoEmPDF = false;
    /**
     * Not part of build()'s completeness check, so it may be null on a freshly built instance, and
     * callers of getDataMaterial must handle that.
     */
    private Date dataMaterial = null;
    private String codigoMetodo = null;
    private String xmlAgendamentoIDS = null;
    private String codigoConvenio = null;
    /**
     * Kept exactly as supplied, even when not numeric; getIdade applies the "0" fallback on read,
     * so the raw value is never returned.
     */
    private String idade = null;
    private String anoMes = null;
    private String codigoLayout = null;
    private String requisicaoIntegracaoHospital = null;
    private String requisicaoGuia = null;
    private String exameRequisicaoIntegracaoHospital = null;
    private String requisicaoIdSolicitacaoSalux = null;
    private String exameRequisicaoSequencialSalux = null;
    private String exameRequisicaoCodigoAutorizacao = null;
    /**
     * Boxed rather than primitive so that build() can detect a value that was never supplied;
     * after build() it is true or false unless the setter later stores null.
     */
    private Boolean exameRequisicaoSolicitadoTISS = null;
    private String requisicaoCodigoIPM = null;
    private String exameRequisicaoCodigoIPM = null;

    /**
     * Called only from Builder.build() after the null checks. Each builder field is copied by
     * assignment, so dataMaterial refers to the same Date object the builder holds, and a change
     * made through either reference is visible through both.
     */
    private DadosParaConferenciaDTO(Builder builder) {
        filial = builder.filial;
        requisicao = builder.requisicao;
        exame = builder.exame;
        material = builder.material;
        codigoPaciente = builder.codigoPaciente;
        nomePaciente = builder.nomePaciente;
        sexo = builder.sexo;
        dataNascimento = builder.dataNascimento;
        dataImpressao = builder.dataImpressao;
        resultadoEmPDF = builder.resultadoEmPDF;
        dataMaterial = builder.dataMaterial;
        codigoMetodo = builder.codigoMetodo;
        xmlAgendamentoIDS = builder.xmlAgendamentoIDS;
        codigoConvenio = builder.codigoConvenio;
        idade = builder.idade;
        anoMes = builder.anoMes;
        codigoLayout = builder.codigoLayout;
        requisicaoIntegracaoHospital = builder.requisicaoIntegracaoHospital;
        requisicaoGuia = builder.requisicaoGuia;
        exameRequisicaoIntegracaoHospital = builder.exameRequisicaoIntegracaoHospital;
        requisicaoIdSolicitacaoSalux = builder.requisicaoIdSolicitacaoSalux;
        exameRequisicaoSequencialSalux = builder.exameRequisicaoSequencialSalux;
        exameRequisicaoCodigoAutorizacao = builder.exameRequisicaoCodigoAutorizacao;
        exameRequisicaoSolicitadoTISS = builder.exameRequisicaoSolicitadoTISS;
        requisicaoCodigoIPM = builder.requisicaoCodigoIPM;
        exameRequisicaoCodigoIPM = builder.exameRequisicaoCodigoIPM;
    }

    public String getFilial() {
        return filial;
    }

    /**
     * Like every setter in this class, this stores the argument unchecked, so passing null here
     * undoes the non-null state that build() verified.
     */
    public void setFilial(String filial) {
        this.filial = filial;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(String requisicao) {
        this.requisicao = requisicao;
    }

    public String getExame() {
        return exame;
    }

    public void setExame(String exame) {
        this.exame = exame;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public boolean isResultadoEmPDF() {
        return resultadoEmPDF;
    }

    public void setResultadoEmPDF(boolean resultadoEmPDF) {
        this.resultadoEmPDF = resultadoEmPDF;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    /**
     * Maps null to "" so callers can concatenate or compare without a null check; a stored "" and
     * a stored null both read back as "".
     */
    public String getDataNascimento() {
        return dataNascimento == null ? "" : dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    /**
     * Needed because the builder's default is null: a DTO built without calling dataImpressao(...)
     * reads back "" here, not null.
     */
    public String getDataImpressao() {
        return dataImpressao == null ? "" : dataImpressao;
    }

    public void setDataImpressao(String dataImpressao) {
        this.dataImpressao = dataImpressao;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public void setCodigoPaciente(String codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }

    public Date getDataMaterial() {
        return dataMaterial;
    }

    public void setDataMaterial(Date dataMaterial) {
        this.dataMaterial = dataMaterial;
    }

    public String getCodigoMetodo() {
        return codigoMetodo;
    }

    public void setCodigoMetodo(String codigoMetodo) {
        this.codigoMetodo = codigoMetodo;
    }

    public String getXmlAgendamentoIDS() {
        return xmlAgendamentoIDS;
    }

    public void setXmlAgendamentoIDS(String xmlAgendamentoIDS) {
        this.xmlAgendamentoIDS = xmlAgendamentoIDS;
    }

    public String getCodigoConvenio() {
        return codigoConvenio;
    }

    public void setCodigoConvenio(String codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
    }

    /**
     * Validity is decided entirely by Funcoes.isNumeric. A stored value it accepts is returned
     * unchanged, and any other stored value, including one that build() let through, reads as "0".
     */
    public String getIdade() {
        return Funcoes.isNumeric(idade) ? idade : "0";
    }

    /**
     * Nothing is validated on write; a non-numeric age is only noticed, and silently replaced,
     * when getIdade is called.
     */
    public void setIdade(String idade) {
        this.idade = idade;
    }

    public String getAnoMes() {
        return anoMes;
    }

    public void setAnoMes(String anoMes) {
        this.anoMes = anoMes;
    }

    public String getCodigoLayout() {
        return codigoLayout;
    }

    public void setCodigoLayout(String codigoLayout) {
        this.codigoLayout = codigoLayout;
    }

    public String getRequisicaoIntegracaoHospital() {
        return requisicaoIntegracaoHospital;
    }

    public void setRequisicaoIntegracaoHospital(String requisicaoIntegracaoHospital) {
        this.requisicaoIntegracaoHospital = requisicaoIntegracaoHospital;
    }

    public String getRequisicaoGuia() {
        return requisicaoGuia;
    }

    public void setRequisicaoGuia(String requisicaoGuia) {
        this.requisicaoGuia = requisicaoGuia;
    }

    public String getExameRequisicaoIntegracaoHospital() {
        return exameRequisicaoIntegracaoHospital;
    }

    public void setExameRequisicaoIntegracaoHospital(
            String exameRequisicaoIntegracaoHospital) {
        this.exameRequisicaoIntegracaoHospital = exameRequisicaoIntegracaoHospital;
    }

    public String getRequisicaoIdSolicitacaoSalux() {
        return requisicaoIdSolicitacaoSalux;
    }

    public void setRequisicaoIdSolicitacaoSalux(String requisicaoIdSolicitacaoSalux) {
        this.requisicaoIdSolicitacaoSalux = requisicaoIdSolicitacaoSalux;
    }

    public String getExameRequisicaoSequencialSalux() {
        return exameRequisicaoSequencialSalux;
    }

    public void setExameRequisicaoSequencialSalux(
            String exameRequisicaoSequencialSalux) {
        this.exameRequisicaoSequencialSalux = exameRequisicaoSequencialSalux;
    }

    public String getExameRequisicaoCodigoAutorizacao() {
        return exameRequisicaoCodigoAutorizacao;
    }

    public void setExameRequisicaoCodigoAutorizacao(
            String exameRequisicaoCodigoAutorizacao) {
        this.exameRequisicaoCodigoAutorizacao = exameRequisicaoCodigoAutorizacao;
    }

    /**
     * Returns null only if the setter stored null after construction; unboxing that null into a
     * boolean would throw NullPointerException.
     */
    public Boolean getExameRequisicaoSolicitadoTISS() {
        return exameRequisicaoSolicitadoTISS;
    }

    public void setExameRequisicaoSolicitadoTISS(Boolean exameRequisicaoSolicitadoTISS) {
        this.exameRequisicaoSolicitadoTISS = exameRequisicaoSolicitadoTISS;
    }

    public String getRequisicaoCodigoIPM() {
        return requisicaoCodigoIPM;
    }

    public void setRequisicaoCodigoIPM(String requisicaoCodigoIPM) {
        this.requisicaoCodigoIPM = requisicaoCodigoIPM;
    }

    public String getExameRequisicaoCodigoIPM() {
        return exameRequisicaoCodigoIPM;
    }

    public void setExameRequisicaoCodigoIPM(String exameRequisicaoCodigoIPM) {
        this.exameRequisicaoCodigoIPM = exameRequisicaoCodigoIPM;
    }

    /**
     * Mutable accumulator for the DTO's values. The builder keeps its own null and false defaults,
     * separate from the DTO's initializers. A repeated call for the same field keeps the last
     * value, so the order of calls does not matter.
     */
    public static class Builder {

        private String filial = null;
        private String requisicao = null;
        private String exame = null;
        private String material = null;
        private String codigoPaciente = null;
        private String nomePaciente = null;
        private String sexo = null;
        private String dataNascimento = null;
        /**
         * Null by default, unlike the DTO's own "" initializer; build() does not require it.
         */
        private String dataImpressao = null;
        /**
         * Stays false unless resultadoEmPDF(true) is called; build() does not check it.
         */
        private boolean resultadoEmPDF = false;
        /**
         * Optional: build() accepts a null dataMaterial.
         */
        private Date dataMaterial = null;
        private String codigoMetodo = null;
        private String xmlAgendamentoIDS = null;
        private String codigoConvenio = null;
        private String idade = null;
        private String anoMes = null;
        private String codigoLayout = null;
        private String requisicaoIntegracaoHospital = null;
        private String requisicaoGuia = null;
        private String exameRequisicaoIntegracaoHospital = null;
        private String requisicaoIdSolicitacaoSalux = null;
        private String exameRequisicaoSequencialSalux = null;
        private String exameRequisicaoCodigoAutorizacao = null;
        private Boolean exameRequisicaoSolicitadoTISS = null;
        private String requisicaoCodigoIPM = null;
        private String exameRequisicaoCodigoIPM = null;

        /**
         * Each builder method stores its argument without validation and returns this so calls can
         * be chained; the null check happens only when build() runs.
         */
        public Builder filial(String filial) {
            this.filial = filial;
            return this;
        }

        public Builder requisicao(String requisicao) {
            this.requisicao = requisicao;
            return this;
        }

        public Builder exame(String exame) {
            this.exame = exame;
            return this;
        }

        public Builder material(String material) {
            this.material = material;
            return this;
        }

        public Builder codigoPaciente(String codigoPaciente) {
            this.codigoPaciente = codigoPaciente;
            return this;
        }

        public Builder nomePaciente(String nomePaciente) {
            this.nomePaciente = nomePaciente;
            return this;
        }

        public Builder sexo(String sexo) {
            this.sexo = sexo;
            return this;
        }

        public Builder dataNascimento(String dataNascimento) {
            this.dataNascimento = dataNascimento;
            return this;
        }

        public Builder dataImpressao(String dataImpressao) {
            this.dataImpressao = dataImpressao;
            return this;
        }

        public Builder resultadoEmPDF(boolean resultadoEmPDF) {
            this.resultadoEmPDF = resultadoEmPDF;
            return this;
        }

        public Builder dataMaterial(Date dataMaterial) {
            this.dataMaterial = dataMaterial;
            return this;
        }

        public Builder codigoMetodo(String codigoMetodo) {
            this.codigoMetodo = codigoMetodo;
            return this;
        }

        public Builder xmlAgendamentoIDS(String xmlAgendamentoIDS) {
            this.xmlAgendamentoIDS = xmlAgendamentoIDS;
            return this;
        }

        public Builder codigoConvenio(String codigoConvenio) {
            this.codigoConvenio = codigoConvenio;
            return this;
        }

        /**
         * build() only requires this to be non-null, so an empty or non-numeric age passes here
         * and is turned into "0" later by getIdade.
         */
        public Builder idade(String idade) {
            this.idade = idade;
            return this;
        }

        public Builder anoMes(String anoMes) {
            this.anoMes = anoMes;
            return this;
        }

        public Builder codigoLayout(String codigoLayout) {
            this.codigoLayout = codigoLayout;
            return this;
        }

        public Builder requisicaoIntegracaoHospital(String requisicaoIntegracaoHospital) {
            this.requisicaoIntegracaoHospital = requisicaoIntegracaoHospital;
            return this;
        }

        public Builder requisicaoGuia(String requisicaoGuia) {
            this.requisicaoGuia = requisicaoGuia;
            return this;
        }

        public Builder exameRequisicaoIntegracaoHospital(
                String exameRequisicaoIntegracaoHospital) {
            this.exameRequisicaoIntegracaoHospital = exameRequisicaoIntegracaoHospital;
            return this;
        }

        public Builder requisicaoIdSolicitacaoSalux(String requisicaoIdSolicitacaoSalux) {
            this.requisicaoIdSolicitacaoSalux = requisicaoIdSolicitacaoSalux;
            return this;
        }

        public Builder exameRequisicaoSequencialSalux(
                String exameRequisicaoSequencialSalux) {
            this.exameRequisicaoSequencialSalux = exameRequisicaoSequencialSalux;
            return this;
        }

        public Builder exameRequisicaoCodigoAutorizacao(
                String exameRequisicaoCodigoAutorizacao) {
            this.exameRequisicaoCodigoAutorizacao = exameRequisicaoCodigoAutorizacao;
            return this;
        }

        /**
         * Passing Boolean.FALSE satisfies build(); passing null, or never calling this method,
         * makes build() throw.
         */
        public Builder exameRequisicaoSolicitadoTISS(Boolean exameRequisicaoSolicitadoTISS) {
            this.exameRequisicaoSolicitadoTISS = exameRequisicaoSolicitadoTISS;
            return this;
        }

        public Builder requisicaoCodigoIPM(String requisicaoCodigoIPM) {
            this.requisicaoCodigoIPM = requisicaoCodigoIPM;
            return this;
        }

        public Builder exameRequisicaoCodigoIPM(String exameRequisicaoCodigoIPM) {
            this.exameRequisicaoCodigoIPM = exameRequisicaoCodigoIPM;
            return this;
        }

        /**
         * Checks 23 of the 26 values for null before constructing; dataImpressao, resultadoEmPDF
         * and dataMaterial are the only values left out.
         */
        public DadosParaConferenciaDTO build() throws DigitacaoConferenciaException {

            // Only null is rejected, so empty strings pass. For example, a builder with every
            // other value set but requisicaoGuia never called throws, while the same builder with
            // requisicaoGuia("") builds successfully.
            if (filial != null && requisicao != null && exame != null
                    && material != null && codigoPaciente != null && nomePaciente != null
                    && sexo != null && dataNascimento != null && codigoMetodo != null
                    && xmlAgendamentoIDS != null && codigoConvenio != null && idade != null
                    && anoMes != null && codigoLayout != null && requisicaoIntegracaoHospital != null
                    && requisicaoGuia != null && exameRequisicaoIntegracaoHospital != null
                    && requisicaoIdSolicitacaoSalux != null && exameRequisicaoSequencialSalux != null
                    && exameRequisicaoCodigoAutorizacao != null && exameRequisicaoSolicitadoTISS != null
                    && requisicaoCodigoIPM != null && exameRequisicaoCodigoIPM != null) {

                // The builder's state is not reset, so calling build() again yields another
                // instance with the same values, sharing the same Date reference.
                return new DadosParaConferenciaDTO(this);
            } else {
                // The message is fixed and does not name the missing field, so finding the null
                // value means checking each condition above.
                throw new DigitacaoConferenciaException("Dados de conferência incompletos");
            }

        }

    }

}
