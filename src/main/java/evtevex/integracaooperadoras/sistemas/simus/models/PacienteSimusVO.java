/*
 * Patient record returned by the SIMUS exam retrieval. It is a plain bean whose fields are filled
 * and read only through the getters and setters below, with no validation or conversion. Names,
 * documents, birth date and the split address are all kept as text exactly as set. Only the two
 * donor flags are primitive booleans.
 */
package evtevex.integracaooperadoras.sistemas.simus.models;

/**
 * Paciente devolvido pelo resgate de exames do SIMUS.
 */
public class PacienteSimusVO {

    /**
     * The identifier is text, so it is compared as a string rather than as a number.
     */
    private String id;
    private String nome;
    /**
     * Birthplace is kept twice, as the IBGE code and as the readable name; nothing keeps the two
     * consistent.
     */
    private String naturalidadeIbge;
    private String naturalidade;
    private String nomeMae;
    private String nomePai;
    private String sexo;
    private String cns;
    /**
     * Birth date is plain text, and its format is whatever the setter received, since no parsing
     * happens here.
     */
    private String dataNascimento;
    private String racaCor;
    /**
     * Both donor flags default to false, so an unset value looks the same as an explicit false.
     */
    private boolean doadorOrgaos;
    private boolean doadorSangue;
    private String rg;
    private String cpf;
    /**
     * The address is split into CEP, city, district, street, number and complement, each set on
     * its own; number and complement are text, so values such as "S/N" or an apartment code fit.
     */
    private String enderecoCep;
    private String enderecoCidade;
    private String enderecoBairro;
    private String enderecoLogradouro;
    private String enderecoNumero;
    private String enderecoComplemento;
    private String regiao;
    /**
     * All phone numbers share this single string rather than a list, so any separator between them
     * comes from whoever sets it.
     */
    private String telefones;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNaturalidadeIbge() {
        return naturalidadeIbge;
    }

    public void setNaturalidadeIbge(String naturalidadeIbge) {
        this.naturalidadeIbge = naturalidadeIbge;
    }

    public String getNaturalidade() {
        return naturalidade;
    }

    public void setNaturalidade(String naturalidade) {
        this.naturalidade = naturalidade;
    }

    public String getNomeMae() {
        return nomeMae;
    }

    public void setNomeMae(String nomeMae) {
        this.nomeMae = nomeMae;
    }

    public String getNomePai() {
        return nomePai;
    }

    public void setNomePai(String nomePai) {
        this.nomePai = nomePai;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getCns() {
        return cns;
    }

    public void setCns(String cns) {
        this.cns = cns;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getRacaCor() {
        return racaCor;
    }

    public void setRacaCor(String racaCor) {
        this.racaCor = racaCor;
    }

    public boolean isDoadorOrgaos() {
        return doadorOrgaos;
    }

    public void setDoadorOrgaos(boolean doadorOrgaos) {
        this.doadorOrgaos = doadorOrgaos;
    }

    public boolean isDoadorSangue() {
        return doadorSangue;
    }

    public void setDoadorSangue(boolean doadorSangue) {
        this.doadorSangue = doadorSangue;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getEnderecoCep() {
        return enderecoCep;
    }

    public void setEnderecoCep(String enderecoCep) {
        this.enderecoCep = enderecoCep;
    }

    public String getEnderecoCidade() {
        return enderecoCidade;
    }

    public void setEnderecoCidade(String enderecoCidade) {
        this.enderecoCidade = enderecoCidade;
    }

    public String getEnderecoBairro() {
        return enderecoBairro;
    }

    public void setEnderecoBairro(String enderecoBairro) {
        this.enderecoBairro = enderecoBairro;
    }

    public String getEnderecoLogradouro() {
        return enderecoLogradouro;
    }

    public void setEnderecoLogradouro(String enderecoLogradouro) {
        this.enderecoLogradouro = enderecoLogradouro;
    }

    public String getEnderecoNumero() {
        return enderecoNumero;
    }

    public void setEnderecoNumero(String enderecoNumero) {
        this.enderecoNumero = enderecoNumero;
    }

    public String getEnderecoComplemento() {
        return enderecoComplemento;
    }

    public void setEnderecoComplemento(String enderecoComplemento) {
        this.enderecoComplemento = enderecoComplemento;
    }

    public String getRegiao() {
        return regiao;
    }

    public void setRegiao(String regiao) {
        this.regiao = regiao;
    }

    public String getTelefones() {
        return telefones;
    }

    public void setTelefones(String telefones) {
        this.telefones = telefones;
    }

}
