/*
 * Holds one prescription as an immutable object: the patient's identity, contact and address
 * fields, numCRM, ufCRM and nomeMedico, nomeUsuario, the exam list and a jsonSinconecta string.
 * The only way to create an instance is the nested Builder, whose build() hands itself to the
 * private constructor, which copies all twenty-four fields. No field is checked or defaulted, so
 * unset values are null.
 */
package evtevex.integracaohospitais.util.sinconecta.dto;

import java.util.List;

public class PrescricaoSinconectaDto {

    private final Integer numPrescricao;
    /**
     * Dates are plain strings, kept in whatever format the caller passed to the builder; nothing
     * here parses or checks them.
     */
    private final String dataPrescricao;
    private final String nomePaciente;
    private final String nomeSocial;
    private final String dataNascimento;
    private final String sexo;
    private final String logradouroEndereco;
    private final String numeroEndereco;
    private final String complementoEndereco;
    private final String bairroEndereco;
    /**
     * codIbgeMunicipio is the only address field held as an Integer. The street number, like the
     * other address parts, stays a String and can hold non-digit text.
     */
    private final Integer codIbgeMunicipio;
    private final String siglaEstado;
    private final String numTelefone;
    /**
     * The CPF, CRM and phone numbers are strings, so any leading zeros or punctuation the caller
     * supplies are kept as given.
     */
    private final String numCpf;
    private final String numCRM;
    private final String ufCRM;
    private final String nomeMedico;
    private final String nomeUsuario;
    /**
     * The list reference is stored as given, so later changes to that list by whoever built it
     * also show through getExames.
     */
    private final List<ExameSinconectaDto> exames;
    private final String jsonSinconecta;
    private final String email;
    private final String idPaciente;
    private final String nomePlano;
    private final String tipoAtendimento;

    /**
     * Copies each builder field into its matching final field, so later setter calls on the same
     * Builder leave this object unchanged. The exames list is the one exception, because it stays
     * shared.
     */
    private PrescricaoSinconectaDto(Builder builder) {
        numPrescricao = builder.numPrescricao;
        dataPrescricao = builder.dataPrescricao;
        nomePaciente = builder.nomePaciente;
        nomeSocial = builder.nomeSocial;
        dataNascimento = builder.dataNascimento;
        sexo = builder.sexo;
        logradouroEndereco = builder.logradouroEndereco;
        numeroEndereco = builder.numeroEndereco;
        complementoEndereco = builder.complementoEndereco;
        bairroEndereco = builder.bairroEndereco;
        codIbgeMunicipio = builder.codIbgeMunicipio;
        siglaEstado = builder.siglaEstado;
        numTelefone = builder.numTelefone;
        numCpf = builder.numCpf;
        numCRM = builder.numCRM;
        ufCRM = builder.ufCRM;
        nomeMedico = builder.nomeMedico;
        nomeUsuario = builder.nomeUsuario;
        exames = builder.exames;
        jsonSinconecta = builder.jsonSinconecta;
        email = builder.email;
        idPaciente = builder.idPaciente;
        nomePlano = builder.nomePlano;
        tipoAtendimento = builder.tipoAtendimento;
    }

    public Integer getNumPrescricao() {
        return numPrescricao;
    }

    public String getDataPrescricao() {
        return dataPrescricao;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public String getNomeSocial() {
        return nomeSocial;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public String getSexo() {
        return sexo;
    }

    public String getLogradouroEndereco() {
        return logradouroEndereco;
    }

    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public String getComplementoEndereco() {
        return complementoEndereco;
    }

    public String getBairroEndereco() {
        return bairroEndereco;
    }

    public Integer getCodIbgeMunicipio() {
        return codIbgeMunicipio;
    }

    public String getSiglaEstado() {
        return siglaEstado;
    }

    public String getNumTelefone() {
        return numTelefone;
    }

    public String getNumCpf() {
        return numCpf;
    }

    public String getNumCRM() {
        return numCRM;
    }

    public String getUfCRM() {
        return ufCRM;
    }

    public String getNomeMedico() {
        return nomeMedico;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    /**
     * Returns the same list object the builder received, or null when exames was never set.
     */
    public List<ExameSinconectaDto> getExames() {
        return exames;
    }

    public String getJsonSinconecta() {
        return jsonSinconecta;
    }

    public String getEmail() {
        return email;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    /**
     * Joins the prescription number and patient name with a space, so 1001 and "Teste" give "1001
     * Teste". A null numPrescricao or nomePaciente throws NullPointerException.
     */
    @Override
    public String toString() {
        return numPrescricao.toString().concat(" ").concat(nomePaciente);

    }

    /**
     * Collects the prescription's values one setter at a time. Each setter returns this Builder
     * for chaining, and a later call for the same field replaces the earlier value. build() can be
     * called repeatedly to make independent objects, though they all share any exames list that
     * was set.
     */
    public static class Builder {

        private Integer numPrescricao;
        private String dataPrescricao;
        private String nomePaciente;
        private String nomeSocial;
        private String dataNascimento;
        private String sexo;
        private String logradouroEndereco;
        private String numeroEndereco;
        private String complementoEndereco;
        private String bairroEndereco;
        private Integer codIbgeMunicipio;
        private String siglaEstado;
        private String numTelefone;
        private String numCpf;
        private String numCRM;
        private String ufCRM;
        private String nomeMedico;
        private String nomeUsuario;
        private List<ExameSinconectaDto> exames;
        private String jsonSinconecta;
        private String email;
        private String idPaciente;
        private String nomePlano;
        private String tipoAtendimento;

        public Builder numPrescricao(Integer numPrescricao) {
            this.numPrescricao = numPrescricao;
            return this;
        }

        public Builder dataPrescricao(String dataPrescricao) {
            this.dataPrescricao = dataPrescricao;
            return this;
        }

        public Builder nomePaciente(String nomePaciente) {
            this.nomePaciente = nomePaciente;
            return this;
        }

        public Builder nomeSocial(String nomeSocial) {
            this.nomeSocial = nomeSocial;
            return this;
        }

        public Builder dataNascimento(String dataNascimento) {
            this.dataNascimento = dataNascimento;
            return this;
        }

        public Builder sexo(String sexo) {
            this.sexo = sexo;
            return this;
        }

        public Builder logradouroEndereco(String logradouroEndereco) {
            this.logradouroEndereco = logradouroEndereco;
            return this;
        }

        public Builder numeroEndereco(String numeroEndereco) {
            this.numeroEndereco = numeroEndereco;
            return this;
        }

        public Builder complementoEndereco(String complementoEndereco) {
            this.complementoEndereco = complementoEndereco;
            return this;
        }

        public Builder bairroEndereco(String bairroEndereco) {
            this.bairroEndereco = bairroEndereco;
            return this;
        }

        public Builder codIbgeMunicipio(Integer codIbgeMunicipio) {
            this.codIbgeMunicipio = codIbgeMunicipio;
            return this;
        }

        public Builder siglaEstado(String siglaEstado) {
            this.siglaEstado = siglaEstado;
            return this;
        }

        public Builder numTelefone(String numTelefone) {
            this.numTelefone = numTelefone;
            return this;
        }

        public Builder numCpf(String numCpf) {
            this.numCpf = numCpf;
            return this;
        }

        public Builder numCRM(String numCRM) {
            this.numCRM = numCRM;
            return this;
        }

        public Builder ufCRM(String ufCRM) {
            this.ufCRM = ufCRM;
            return this;
        }

        public Builder nomeMedico(String nomeMedico) {
            this.nomeMedico = nomeMedico;
            return this;
        }

        public Builder nomeUsuario(String nomeUsuario) {
            this.nomeUsuario = nomeUsuario;
            return this;
        }

        /**
         * Keeps the caller's list reference without copying it, and build() passes it unchanged to
         * the new object.
         */
        public Builder exames(List<ExameSinconectaDto> exames) {
            this.exames = exames;
            return this;
        }

        public Builder jsonSinconecta(String jsonSinconecta) {
            this.jsonSinconecta = jsonSinconecta;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder idPaciente(String idPaciente) {
            this.idPaciente = idPaciente;
            return this;
        }

        public Builder nomePlano(String nomePlano) {
            this.nomePlano = nomePlano;
            return this;
        }

        public Builder tipoAtendimento(String tipoAtendimento) {
            this.tipoAtendimento = tipoAtendimento;
            return this;
        }

        /**
         * Each call passes this Builder to the private constructor, which reads every field at
         * that moment.
         */
        public PrescricaoSinconectaDto build() {
            return new PrescricaoSinconectaDto(this);
        }

    }

}
