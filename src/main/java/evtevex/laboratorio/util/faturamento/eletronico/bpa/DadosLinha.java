/*
 * Holds one procedure record for the BPA file; the caller fills it through setters, and
 * DadosHeader reads it to sort, number and write 02 or 03 records. The constructor sets defaults
 * that the writer depends on: quantity 1, age 0, origin OUTROS_SISTEMAS, race BRANCO, -1 for the
 * optional numeric codes the writer treats as absent, and empty strings for several text fields.
 * Any sheet and line numbers a caller sets are overwritten by gerarLinhasExames, which assigns
 * them after sorting.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

import java.util.Date;

public class DadosLinha {

    /**
     * CBO code, space-padded to 6 in both record types.
     */
    private String codigoCBO;
    /**
     * Zero-padded to 10 digits in both record types, used as the last sort key, and added into the
     * header check value.
     */
    private long codigoProcedimento;
    /**
     * Sheet and line within the sheet; gerarLinhasExames assigns both, with the line ranging from
     * 1 to 99.
     */
    private int folha;
    private int sequencialFolha;
    /**
     * Defaults to 1; written as 6 digits and added to the header check value together with the
     * procedure code.
     */
    private int quantidade = 1;
    /**
     * Individualized records write 000 for values outside 0..130, while consolidated records pad
     * the value as given.
     */
    private int idade;
    /**
     * Its sigla is the last field of a consolidated record and comes just before the patient name
     * in an individualized one.
     */
    private OrigemInformacoes origemInformacoes;
    private Date dataAtendimento;
    private String cid10;
    private String caraterAtendimento;
    private String autorizacaoEstabelecimento;
    /**
     * Etnia is written only when this race's sigla equals the indigenous sigla.
     */
    private Raca racaPaciente;
    private int etniaPaciente;
    /**
     * These int codes, and identificaoNacionalEquipe below, use -1 for "not informed". The writer
     * emits spaces, or 010 for nationality, for any value at or below zero.
     */
    private int nacionalidadePaciente;
    private int codigoServico;
    private int classificacaoServico;
    private int sequenciaEquipe;
    private int codigoAreaEquipe;
    private String cnpjOPM;
    private String cnsPaciente;
    private String sexoPaciente;
    private String nomePaciente;
    private Date dataNascimentoPaciente;
    private String ibgeCidadePaciente;
    private String cepPaciente;
    private String logradouroPaciente;
    private String enderecoPaciente;
    private String complementoPaciente;
    private String numeroPaciente;
    private String bairroPaciente;
    private String telefonePaciente;
    private String emailPaciente;
    private int identificaoNacionalEquipe;
    /**
     * Used only as sort keys, combined into one number by the comparator; no record writes them.
     */
    private int filial;
    private int requisicao;

    /**
     * Defaults to INDIVIDUALIZADO. It decides whether the element is written as a 03 or a 02
     * record, and it is the second sort key.
     */
    private TipoBPA tipo = TipoBPA.INDIVIDUALIZADO;

    public DadosLinha() {
        idade = 0;
        origemInformacoes = OrigemInformacoes.OUTROS_SISTEMAS;
        racaPaciente = Raca.BRANCO;
        // -1 marks these optional codes as absent, because the writer tests them with > 0.
        codigoServico = -1;
        classificacaoServico = -1;
        sequenciaEquipe = -1;
        codigoAreaEquipe = -1;
        identificaoNacionalEquipe =-1;
        nacionalidadePaciente = -1;
        etniaPaciente = -1;
        // These start as empty strings because the writer calls length() on the name directly and
        // substring on the others once they are non-empty.
        nomePaciente = "";
        complementoPaciente = "";
        enderecoPaciente = "";
        emailPaciente = "";
        bairroPaciente = "";
        filial = 0;
        requisicao = 0;
    }

    public int getFilial() {
        return filial;
    }

    public void setFilial(int filial) {
        this.filial = filial;
    }

    public int getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(int requisicao) {
        this.requisicao = requisicao;
    }

    public void setCodigoProcedimento(long codigoProcedimento) {
        this.codigoProcedimento = codigoProcedimento;
    }

    public void setFolha(int folha) {
        this.folha = folha;
    }

    /**
     * Writes the same sequencialFolha field as setSequencialFolha, and getLinhaNaFolha reads it
     * back.
     */
    public void setLinhaNaFolha(int linhaNaFolha) {
        this.sequencialFolha = linhaNaFolha;
    }

    public long getCodigoProcedimento() {
        return codigoProcedimento;
    }

    public int getFolha() {
        return folha;
    }

    public int getLinhaNaFolha() {
        return sequencialFolha;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public TipoBPA getTipo() {
        return tipo;
    }

    public void setTipo(TipoBPA tipo) {
        this.tipo = tipo;
    }

    public String getCodigoCBO() {
        return codigoCBO;
    }

    public void setCodigoCBO(String codigoCBO) {
        this.codigoCBO = codigoCBO;
    }

    public int getSequencialFolha() {
        return sequencialFolha;
    }

    public void setSequencialFolha(int sequencialFolha) {
        this.sequencialFolha = sequencialFolha;
    }

    public int getIdade() {
        return idade;
    }

    public void setIdade(int idade) {
        this.idade = idade;
    }

    public OrigemInformacoes getOrigemInformacoes() {
        return origemInformacoes;
    }

    public void setOrigemInformacoes(OrigemInformacoes origemInformacoes) {
        this.origemInformacoes = origemInformacoes;
    }

    public Date getDataAtendimento() {
        return dataAtendimento;
    }

    public void setDataAtendimento(Date dataAtendimento) {
        this.dataAtendimento = dataAtendimento;
    }

    public String getCid10() {
        return cid10;
    }

    public void setCid10(String cid10) {
        this.cid10 = cid10;
    }

    public String getCaraterAtendimento() {
        return caraterAtendimento;
    }

    public void setCaraterAtendimento(String caraterAtendimento) {
        this.caraterAtendimento = caraterAtendimento;
    }

    public String getAutorizacaoEstabelecimento() {
        return autorizacaoEstabelecimento;
    }

    public void setAutorizacaoEstabelecimento(String autorizacaoEstabelecimento) {
        this.autorizacaoEstabelecimento = autorizacaoEstabelecimento;
    }

    public Raca getRacaPaciente() {
        return racaPaciente;
    }

    public void setRacaPaciente(Raca racaPaciente) {
        this.racaPaciente = racaPaciente;
    }

    public int getEtniaPaciente() {
        return etniaPaciente;
    }

    public void setEtniaPaciente(int etniaPaciente) {
        this.etniaPaciente = etniaPaciente;
    }

    public int getNacionalidadePaciente() {
        return nacionalidadePaciente;
    }

    public void setNacionalidadePaciente(int nacionalidadePaciente) {
        this.nacionalidadePaciente = nacionalidadePaciente;
    }

    public int getCodigoServico() {
        return codigoServico;
    }

    public void setCodigoServico(int codigoServico) {
        this.codigoServico = codigoServico;
    }

    public int getClassificacaoServico() {
        return classificacaoServico;
    }

    public void setClassificacaoServico(int classificacaoServico) {
        this.classificacaoServico = classificacaoServico;
    }

    public int getSequenciaEquipe() {
        return sequenciaEquipe;
    }

    public void setSequenciaEquipe(int sequenciaEquipe) {
        this.sequenciaEquipe = sequenciaEquipe;
    }

    public int getCodigoAreaEquipe() {
        return codigoAreaEquipe;
    }

    public void setCodigoAreaEquipe(int codigoAreaEquipe) {
        this.codigoAreaEquipe = codigoAreaEquipe;
    }

    public String getCnpjOPM() {
        return cnpjOPM;
    }

    public void setCnpjOPM(String cnpjOPM) {
        this.cnpjOPM = cnpjOPM;
    }

    public String getCnsPaciente() {
        return cnsPaciente;
    }

    public void setCnsPaciente(String cnsPaciente) {
        this.cnsPaciente = cnsPaciente;
    }

    /**
     * Returns F when no sex was set, so a never-set value does not reach the individualized record
     * as null.
     */
    public String getSexoPaciente() {
        return sexoPaciente == null ? "F" : sexoPaciente;
    }

    public void setSexoPaciente(String sexoPaciente) {
        this.sexoPaciente = sexoPaciente;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public Date getDataNascimentoPaciente() {
        return dataNascimentoPaciente;
    }

    public void setDataNascimentoPaciente(Date dataNascimentoPaciente) {
        this.dataNascimentoPaciente = dataNascimentoPaciente;
    }

    public String getIbgeCidadePaciente() {
        return ibgeCidadePaciente;
    }

    public void setIbgeCidadePaciente(String ibgeCidadePaciente) {
        this.ibgeCidadePaciente = ibgeCidadePaciente;
    }

    public String getCepPaciente() {
        return cepPaciente;
    }

    public void setCepPaciente(String cepPaciente) {
        this.cepPaciente = cepPaciente;
    }

    public String getLogradouroPaciente() {
        return logradouroPaciente;
    }

    public void setLogradouroPaciente(String logradouroPaciente) {
        this.logradouroPaciente = logradouroPaciente;
    }

    public String getEnderecoPaciente() {
        return enderecoPaciente;
    }

    public void setEnderecoPaciente(String enderecoPaciente) {
        this.enderecoPaciente = enderecoPaciente;
    }

    public String getComplementoPaciente() {
        return complementoPaciente;
    }

    public void setComplementoPaciente(String complementoPaciente) {
        this.complementoPaciente = complementoPaciente;
    }

    public String getNumeroPaciente() {
        return numeroPaciente;
    }

    public void setNumeroPaciente(String numeroPaciente) {
        this.numeroPaciente = numeroPaciente;
    }

    public String getBairroPaciente() {
        return bairroPaciente;
    }

    public void setBairroPaciente(String bairroPaciente) {
        this.bairroPaciente = bairroPaciente;
    }

    public String getTelefonePaciente() {
        return telefonePaciente;
    }

    public void setTelefonePaciente(String telefonePaciente) {
        this.telefonePaciente = telefonePaciente;
    }

    public String getEmailPaciente() {
        return emailPaciente;
    }

    public void setEmailPaciente(String emailPaciente) {
        this.emailPaciente = emailPaciente;
    }

	public int getIdentificaoNacionalEquipe() {
		return identificaoNacionalEquipe;
	}

	public void setIdentificaoNacionalEquipe(int identificaoNacionalEquipe) {
		this.identificaoNacionalEquipe = identificaoNacionalEquipe;
	}

}
