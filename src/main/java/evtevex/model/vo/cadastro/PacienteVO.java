/*
 * Holds one row of the paciente table as a value object. Scalar columns become fields, and codes
 * of linked rows become whole FilialVO, UsuarioVO, BairroVO, CidadeVO, MedicoVO, ConvenioVO,
 * LayoutVO, UnidadeSaudeVO, RacaVO and CelulaEstoqueVO objects. Identity is filial together with
 * codigo, and equals and hashCode compare only those two. The same row also carries a second,
 * billing address, support-lab settings and company fields such as razaoSocial and cnpj, all plain
 * data with no logic. Apart from getters and setters, the class adds only equality and a read-only
 * alias for the ie column.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.animal.RacaVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Paciente, chave filial mais codigo.
 */
@DataBaseTable(value = "paciente")
public class PacienteVO extends AbstractThreadVO implements Serializable {

    /**
     * First key part and the only one annotated not null. equals compares it through FilialVO's
     * own equals.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key part, annotated as key but not as not null, so an unsaved patient can carry null
     * here. Two such objects with the same filial then compare equal: filial F with codigo null on
     * both gives true from equals and the same hash.
     */
    @DataBaseField(value = "pac_codigo")
    @DataBasePrimaryKey
    private Integer codigo;

    /**
     * usuario and usuarioAlteracao are both UsuarioVO but map to separate columns, usr_codigo and
     * usr_codalteracao. Setting one never fills the other.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField(value = "usr_codalteracao")
    @DataBaseForeignKey
    private UsuarioVO usuarioAlteracao;

    /**
     * Main-address links. bairroCobranca and cidadeCobranca below use the same VO types through
     * their own columns, so the billing address is kept fully apart from this one.
     */
    @DataBaseField(value = "bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;

    @DataBaseField(value = "cid_codigo")
    @DataBaseForeignKey
    private CidadeVO cidade;

    @DataBaseField(value = "bai_codigocobranca")
    @DataBaseForeignKey
    private BairroVO bairroCobranca;

    @DataBaseField(value = "cid_codigocobranca")
    @DataBaseForeignKey
    private CidadeVO cidadeCobranca;

    /**
     * Maps only the med_crm column, although MedicoVO's key also includes filial, uf and conselho.
     * The conselho and uf parts live in medConselho and medUf further down. Replacing medico
     * without updating those two leaves the previous doctor's council and state stored.
     */
    @DataBaseField(value = "med_crm")
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private MedicoVO medico;

    @DataBaseField(value = "con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;

    @DataBaseField(value = "lay_codigoapoio")
    @DataBaseForeignKey
    private LayoutVO layoutApoio;

    @DataBaseField(value = "uns_codigo")
    @DataBaseForeignKey
    private UnidadeSaudeVO unidadeSaude;

    /**
     * Annotated as a multiple key and not as a foreign key, unlike every other VO-typed field in
     * this class. Its column is rac_codigo.
     */
    @DataBaseMultipleKey
    @DataBaseField(value = "rac_codigo")
    private RacaVO raca;

    @DataBaseField(value = "pac_nome")
    private String nome;

    @DataBaseField(value = "pac_sexo")
    private String sexo;

    /**
     * Annotated FieldDate, as are dum and validadeCarteira; dataHora and dataHoraAlteracao carry
     * FieldTimeStamp instead. A new date column should join whichever group matches its column.
     */
    @DataBaseField(value = "pac_datanasc")
    @FieldDate
    private Date dataNascimento;

    /**
     * Boolean wrapper like every flag in this class; it can be null and must be checked before
     * unboxing.
     */
    @DataBaseField(value = "pac_vip")
    private Boolean vip;

    @DataBaseField(value = "pac_grpsangue")
    private String grupoSanguineo;

    /**
     * fatorRH and fatorDU are free text. This class imposes no set of allowed values.
     */
    @DataBaseField(value = "pac_fatorrh")
    private String fatorRH;

    @DataBaseField(value = "pac_fatordu")
    private String fatorDU;

    @DataBaseField(value = "pac_cor")
    private String cor;

    @DataBaseField(value = "pac_observ")
    private String observacao;

    @DataBaseField(value = "pac_dadoclinico")
    private String dadosClinicos;

    /**
     * peso and altura are boxed Doubles with no unit or range check here; null is kept apart from
     * 0.0.
     */
    @DataBaseField(value = "pac_peso")
    private Double peso;

    @DataBaseField(value = "pac_altura")
    private Double altura;

    @DataBaseField(value = "pac_matricconv")
    private String matriculaConvenio;

    @DataBaseField(value = "pac_titularconv")
    private String titularConvenio;

    @DataBaseField(value = "pac_profissao")
    private String profissao;

    @DataBaseField(value = "pac_rg")
    private String rg;

    @DataBaseField(value = "pac_estcivil")
    private String estadoCivil;

    @DataBaseField(value = "pac_numfilho")
    private Integer numeroFilhos;

    /**
     * Timestamp column set independently of dataHoraAlteracao. Nothing in this class fills either
     * one.
     */
    @DataBaseField(value = "pac_datahora")
    @FieldTimeStamp
    private Date dataHora;

    @DataBaseField(value = "pac_dum")
    @FieldDate
    private Date dum;

    @DataBaseField(value = "pac_fax")
    private String fax;

    @DataBaseField(value = "pac_celular")
    private String celular;

    @DataBaseField(value = "pac_fonecomercial")
    private String foneComercial;

    @DataBaseField(value = "pac_fone")
    private String fone;

    @DataBaseField(value = "pac_cep")
    private String cep;

    @DataBaseField(value = "pac_complemento")
    private String complemento;

    @DataBaseField(value = "pac_tipologradouroendereco")
    private String tipoLogradouro;

    @DataBaseField(value = "pac_endereco")
    private String endereco;

    @DataBaseField(value = "pac_numeroendereco")
    private String numeroEndereco;

    @DataBaseField(value = "pac_pontoreferencia")
    private String pontoReferencia;

    @DataBaseField(value = "pac_email")
    private String email;

    /**
     * Field name differs from its column pac_anomes, so search by the column name when tracing
     * SQL. It sits beside idade, the Integer stored in pac_idade.
     */
    @DataBaseField(value = "pac_anomes")
    private String tipoIdade;

    @DataBaseField(value = "pac_idade")
    private Integer idade;

    /**
     * Held as a String, not as bytes.
     */
    @DataBaseField(value = "pac_foto")
    private String foto;

    @DataBaseField(value = "pac_fonecontato")
    private String foneContato;

    @DataBaseField(value = "pac_nomecontato")
    private String nomeContato;

    @DataBaseField(value = "pac_mae")
    private String nomeMae;

    @DataBaseField(value = "pac_pai")
    private String pai;

    @DataBaseField(value = "pac_maladireta")
    private Boolean malaDireta;

    @DataBaseField(value = "pac_senhaweb")
    private String senhaWeb;

    /**
     * codigoApoiado is text while codigoApoio just below is an Integer, despite the similar names
     * and columns. Check which one a caller means before reading or writing.
     */
    @DataBaseField(value = "pac_codigoapoiado")
    private String codigoApoiado;

    @DataBaseField(value = "pac_codigoapoio")
    private Integer codigoApoio;

    @DataBaseField(value = "pac_exportado")
    private Boolean exportado;

    @DataBaseField(value = "pac_codigoimportado")
    private Integer codigoImportado;

    @DataBaseField(value = "pac_razaosocial")
    private String razaoSocial;

    /**
     * Exposed through getCNPJ and setCNPJ, not getCnpj. Java bean introspection reads that pair as
     * property CNPJ, because a name that starts with two capitals keeps its case.
     */
    @DataBaseField(value = "pac_cnpj")
    private String cnpj;

    /**
     * Read through both getIe and getInscricaoEstadual; only setIe writes it.
     */
    @DataBaseField(value = "pac_ie")
    private String ie;

    @DataBaseField(value = "pac_proprietario")
    private String proprietario;

    @DataBaseField(value = "pac_sif")
    private String sif;

    /**
     * Billing address, kept in text columns parallel to the main address fields. Changing one set
     * never changes the other.
     */
    @DataBaseField(value = "pac_enderecocobranca")
    private String enderecoCobranca;

    @DataBaseField(value = "pac_numeroenderecocobranca")
    private String numeroEnderecoCobranca;

    @DataBaseField(value = "pac_complementocobranca")
    private String complementoCobranca;

    @DataBaseField(value = "pac_cepcobranca")
    private String cepCobranca;

    @DataBaseField(value = "pac_fonecobranca")
    private String foneCobranca;

    @DataBaseField(value = "pac_responsavelcobranca")
    private String responsavelCobranca;

    @DataBaseField(value = "pac_pelagem")
    private String pelagem;

    @DataBaseField(value = "pac_tipopessoa")
    private String tipoPessoa;

    @DataBaseField(value = "pac_cpf")
    private String cpf;

    @DataBaseField(value = "pac_validadecarteira")
    @FieldDate
    private Date validadeCarteira;

    @DataBaseField(value = "pac_nomeplano")
    private String nomePlano;

    /**
     * conectarLabApoio, labApoio, diasApoio, apoioSemEtiqueta and apoioMudaModelo are stored
     * exactly as set. apoioMudaModelo is text while its neighbours are Boolean or Integer.
     */
    @DataBaseField(value = "pac_conectalabapoio")
    private Boolean conectarLabApoio;

    @DataBaseField(value = "pac_labapoio")
    private Boolean labApoio;

    @DataBaseField(value = "pac_diasapoio")
    private Integer diasApoio;

    @DataBaseField(value = "pac_apoiosemetiqueta")
    private Boolean apoioSemEtiqueta;

    @DataBaseField(value = "pac_apoiomudamodelo")
    private String apoioMudaModelo;

    @DataBaseField(value = "pac_datahoraalteracao")
    @FieldTimeStamp
    private Date dataHoraAlteracao;

    @DataBaseField(value = "pac_emailnaoinformado")
    private Boolean emailNaoInformado;

    /**
     * fumante and diabetico are Strings rather than Booleans, so they can hold more than two
     * values, and this class does not restrict them.
     */
    @DataBaseField(value = "pac_fumante")
    private String fumante;

    @DataBaseField(value = "pac_diabetico")
    private String diabetico;

    /**
     * Exposed as getObscoleta and setObscoleta, so introspection sees a property named obscoleta
     * with a lower-case c, not obsColeta.
     */
    @DataBaseField(value = "pac_obscoleta")
    private String obsColeta;

    @DataBaseField(value = "pac_cartaosus")
    private String cartaoSus;

    /**
     * medConselho and medUf hold the conselho and uf key parts of the linked doctor, mapped to the
     * med_conselho and med_uf columns of this table.
     */
    @DataBaseField(value = "med_conselho")
    private String medConselho;

    @DataBaseField(value = "med_uf")
    private String medUf;

    @DataBaseField(value = "pac_nomesocial")
    private String nomeSocial;

    @DataBaseField(value = "pac_passaporte")
    private String passaporte;

    /**
     * Named celulaEstoque here, while MedicoVO names the same type and column celula.
     */
    @DataBaseField(value = "cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaEstoque;

    /**
     * nomePagador and cpfPagador are declared last, and their accessors sit after equals. They are
     * ordinary columns with no part in equality.
     */
    @DataBaseField(value = "pac_nomepagador")
    private String nomePagador;

    @DataBaseField(value = "pac_cpfpagador")
    private String cpfPagador;

    /**
     * Returns the stored FilialVO, not a copy. Changing it in place alters a key part and
     * therefore the hash.
     */
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public UsuarioVO getUsuarioAlteracao() {
        return usuarioAlteracao;
    }

    public void setUsuarioAlteracao(UsuarioVO usuarioAlteracao) {
        this.usuarioAlteracao = usuarioAlteracao;
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
    }

    public CidadeVO getCidade() {
        return cidade;
    }

    public void setCidade(CidadeVO cidade) {
        this.cidade = cidade;
    }

    public BairroVO getBairroCobranca() {
        return bairroCobranca;
    }

    public void setBairroCobranca(BairroVO bairroCobranca) {
        this.bairroCobranca = bairroCobranca;
    }

    public CidadeVO getCidadeCobranca() {
        return cidadeCobranca;
    }

    public void setCidadeCobranca(CidadeVO cidadeCobranca) {
        this.cidadeCobranca = cidadeCobranca;
    }

    public MedicoVO getMedico() {
        return medico;
    }

    /**
     * Replaces only the med_crm link; medConselho and medUf keep whatever values they held before.
     */
    public void setMedico(MedicoVO medico) {
        this.medico = medico;
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    public LayoutVO getLayoutApoio() {
        return layoutApoio;
    }

    public void setLayoutApoio(LayoutVO layoutApoio) {
        this.layoutApoio = layoutApoio;
    }

    public UnidadeSaudeVO getUnidadeSaude() {
        return unidadeSaude;
    }

    public void setUnidadeSaude(UnidadeSaudeVO unidadeSaude) {
        this.unidadeSaude = unidadeSaude;
    }

    public RacaVO getRaca() {
        return raca;
    }

    public void setRaca(RacaVO raca) {
        this.raca = raca;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public String getGrupoSanguineo() {
        return grupoSanguineo;
    }

    public void setGrupoSanguineo(String grupoSanguineo) {
        this.grupoSanguineo = grupoSanguineo;
    }

    public String getFatorRH() {
        return fatorRH;
    }

    public void setFatorRH(String fatorRH) {
        this.fatorRH = fatorRH;
    }

    public String getFatorDU() {
        return fatorDU;
    }

    public void setFatorDU(String fatorDU) {
        this.fatorDU = fatorDU;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getDadosClinicos() {
        return dadosClinicos;
    }

    public void setDadosClinicos(String dadosClinicos) {
        this.dadosClinicos = dadosClinicos;
    }

    public Double getPeso() {
        return peso;
    }

    public void setPeso(Double peso) {
        this.peso = peso;
    }

    public Double getAltura() {
        return altura;
    }

    public void setAltura(Double altura) {
        this.altura = altura;
    }

    public String getMatriculaConvenio() {
        return matriculaConvenio;
    }

    public void setMatriculaConvenio(String matriculaConvenio) {
        this.matriculaConvenio = matriculaConvenio;
    }

    public String getTitularConvenio() {
        return titularConvenio;
    }

    public void setTitularConvenio(String titularConvenio) {
        this.titularConvenio = titularConvenio;
    }

    public String getProfissao() {
        return profissao;
    }

    public void setProfissao(String profissao) {
        this.profissao = profissao;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getEstadoCivil() {
        return estadoCivil;
    }

    public void setEstadoCivil(String estadoCivil) {
        this.estadoCivil = estadoCivil;
    }

    public Integer getNumeroFilhos() {
        return numeroFilhos;
    }

    public void setNumeroFilhos(Integer numeroFilhos) {
        this.numeroFilhos = numeroFilhos;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it in place changes this VO.
     */
    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public Date getDum() {
        return dum;
    }

    public void setDum(Date dum) {
        this.dum = dum;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getFoneComercial() {
        return foneComercial;
    }

    public void setFoneComercial(String foneComercial) {
        this.foneComercial = foneComercial;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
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

    public String getTipoLogradouro() {
        return tipoLogradouro;
    }

    public void setTipoLogradouro(String tipoLogradouro) {
        this.tipoLogradouro = tipoLogradouro;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTipoIdade() {
        return tipoIdade;
    }

    public void setTipoIdade(String tipoIdade) {
        this.tipoIdade = tipoIdade;
    }

    /**
     * Returns idade exactly as stored. Nothing here derives it from dataNascimento, so the two can
     * disagree.
     */
    public Integer getIdade() {
        return idade;
    }

    public void setIdade(Integer idade) {
        this.idade = idade;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getFoneContato() {
        return foneContato;
    }

    public void setFoneContato(String foneContato) {
        this.foneContato = foneContato;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public String getNomeMae() {
        return nomeMae;
    }

    public void setNomeMae(String nomeMae) {
        this.nomeMae = nomeMae;
    }

    public String getPai() {
        return pai;
    }

    public void setPai(String pai) {
        this.pai = pai;
    }

    public Boolean getMalaDireta() {
        return malaDireta;
    }

    public void setMalaDireta(Boolean malaDireta) {
        this.malaDireta = malaDireta;
    }

    public String getSenhaWeb() {
        return senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
    }

    public String getCodigoApoiado() {
        return codigoApoiado;
    }

    public void setCodigoApoiado(String codigoApoiado) {
        this.codigoApoiado = codigoApoiado;
    }

    public Integer getCodigoApoio() {
        return codigoApoio;
    }

    public void setCodigoApoio(Integer codigoApoio) {
        this.codigoApoio = codigoApoio;
    }

    public Boolean getExportado() {
        return exportado;
    }

    public void setExportado(Boolean exportado) {
        this.exportado = exportado;
    }

    public Integer getCodigoImportado() {
        return codigoImportado;
    }

    public void setCodigoImportado(Integer codigoImportado) {
        this.codigoImportado = codigoImportado;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public String getCNPJ() {
        return cnpj;
    }

    public void setCNPJ(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getProprietario() {
        return proprietario;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public String getSif() {
        return sif;
    }

    public void setSif(String sif) {
        this.sif = sif;
    }

    public String getEnderecoCobranca() {
        return enderecoCobranca;
    }

    public void setEnderecoCobranca(String enderecoCobranca) {
        this.enderecoCobranca = enderecoCobranca;
    }

    public String getNumeroEnderecoCobranca() {
        return numeroEnderecoCobranca;
    }

    public void setNumeroEnderecoCobranca(String numeroEnderecoCobranca) {
        this.numeroEnderecoCobranca = numeroEnderecoCobranca;
    }

    public String getComplementoCobranca() {
        return complementoCobranca;
    }

    public void setComplementoCobranca(String complementoCobranca) {
        this.complementoCobranca = complementoCobranca;
    }

    public String getCepCobranca() {
        return cepCobranca;
    }

    public void setCepCobranca(String cepCobranca) {
        this.cepCobranca = cepCobranca;
    }

    public String getFoneCobranca() {
        return foneCobranca;
    }

    public void setFoneCobranca(String foneCobranca) {
        this.foneCobranca = foneCobranca;
    }

    public String getResponsavelCobranca() {
        return responsavelCobranca;
    }

    public void setResponsavelCobranca(String responsavelCobranca) {
        this.responsavelCobranca = responsavelCobranca;
    }

    public String getPelagem() {
        return pelagem;
    }

    public void setPelagem(String pelagem) {
        this.pelagem = pelagem;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public Date getValidadeCarteira() {
        return validadeCarteira;
    }

    public void setValidadeCarteira(Date validadeCarteira) {
        this.validadeCarteira = validadeCarteira;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public void setNomePlano(String nomePlano) {
        this.nomePlano = nomePlano;
    }

    /**
     * Reads pac_conectalabapoio only. getLabApoio reads the separate pac_labapoio column, and
     * neither getter looks at the other.
     */
    public Boolean getConectarLabApoio() {
        return conectarLabApoio;
    }

    public void setConectarLabApoio(Boolean conectarLabApoio) {
        this.conectarLabApoio = conectarLabApoio;
    }

    public Boolean getLabApoio() {
        return labApoio;
    }

    public void setLabApoio(Boolean labApoio) {
        this.labApoio = labApoio;
    }

    public Integer getDiasApoio() {
        return diasApoio;
    }

    public void setDiasApoio(Integer diasApoio) {
        this.diasApoio = diasApoio;
    }

    public Boolean getApoioSemEtiqueta() {
        return apoioSemEtiqueta;
    }

    public void setApoioSemEtiqueta(Boolean apoioSemEtiqueta) {
        this.apoioSemEtiqueta = apoioSemEtiqueta;
    }

    public String getApoioMudaModelo() {
        return apoioMudaModelo;
    }

    public void setApoioMudaModelo(String apoioMudaModelo) {
        this.apoioMudaModelo = apoioMudaModelo;
    }

    public Date getDataHoraAlteracao() {
        return dataHoraAlteracao;
    }

    public void setDataHoraAlteracao(Date dataHoraAlteracao) {
        this.dataHoraAlteracao = dataHoraAlteracao;
    }

    public Boolean getEmailNaoInformado() {
        return emailNaoInformado;
    }

    public void setEmailNaoInformado(Boolean emailNaoInformado) {
        this.emailNaoInformado = emailNaoInformado;
    }

    public String getFumante() {
        return fumante;
    }

    public void setFumante(String fumante) {
        this.fumante = fumante;
    }

    public String getDiabetico() {
        return diabetico;
    }

    public void setDiabetico(String diabetico) {
        this.diabetico = diabetico;
    }

    public String getObscoleta() {
        return obsColeta;
    }

    public void setObscoleta(String obsColeta) {
        this.obsColeta = obsColeta;
    }

    public String getCartaoSus() {
        return cartaoSus;
    }

    public void setCartaoSus(String cartaoSus) {
        this.cartaoSus = cartaoSus;
    }

    public String getMedConselho() {
        return medConselho;
    }

    public void setMedConselho(String medConselho) {
        this.medConselho = medConselho;
    }

    public String getMedUf() {
        return medUf;
    }

    public void setMedUf(String medUf) {
        this.medUf = medUf;
    }

    public String getNomeSocial() {
        return nomeSocial;
    }

    public void setNomeSocial(String nomeSocial) {
        this.nomeSocial = nomeSocial;
    }

    public String getPassaporte() {
        return passaporte;
    }

    public void setPassaporte(String passaporte) {
        this.passaporte = passaporte;
    }

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
    }

    /**
     * Built from the same two fields equals uses, so equal patients hash alike, and a null part
     * adds zero. Setting codigo on a new patient after it was put in a HashSet or used as a
     * HashMap key strands it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(filial, codigo);
    }

    /**
     * Compares filial and codigo only; every other field, nome and cpf included, is ignored. The
     * instanceof test lets a subclass instance with the same pair compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PacienteVO))
            return false;
        PacienteVO other = (PacienteVO) obj;
        return Objects.equals(filial, other.filial) && Objects.equals(codigo, other.codigo);
    }

    public String getNomePagador() {
        return nomePagador;
    }

    public void setNomePagador(String nomePagador) {
        this.nomePagador = nomePagador;
    }

    public String getCpfPagador() {
        return cpfPagador;
    }

    public void setCpfPagador(String cpfPagador) {
        this.cpfPagador = cpfPagador;
    }

    /**
     * Inscricao estadual, a mesma coluna de getIe.
     */
    public String getInscricaoEstadual() {
        // No setter pairs with this getter, so introspection sees inscricaoEstadual as read-only.
        // Writes go through setIe.
        return ie;
    }

}
