/*
 * Holds one lab requisition as it moves through reception: who the patient is, which convenio and
 * doctor apply, notes, collection-label and box state, and a lazily created list of
 * DadosExameRequisicao. The five constructors fill overlapping subsets of the fields, and the rest
 * are filled later through setters. Identity rests entirely on codigo: equals, hashCode, compareTo
 * and toString all read only that number, so a list of requisitions sorts and displays by code.
 * clone builds a fresh object through the widest constructor and shares the exam objects.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.JList;
import javax.swing.JPanel;

/**
 * <p>Description: Esta classe serve para armazenar dados referentes a uma
 * requisição.</p>
 */

public class DadosRequisicao extends JPanel implements Cloneable, Comparable {

    /**
     * Sole identity key, read by equals, hashCode, compareTo and toString; it is final, so an
     * object's identity cannot change after construction.
     */
    private final int codigo;
    private final String paciente;
    private final String nomeSocial;
    private final String idade;
    private final String sexo;
    /**
     * Not final because only the widest constructor assigns it; every other constructor leaves it
     * null.
     */
    private String genero;
    private final String usuario;
    private final DadosConvenios convenio;
    private final String medico;
    private final String biometriaPaciente;
    private boolean isBiometriaVerificada = false;
    private String obs;
    /**
     * Raw list that stays null until the first adicionaExame call, so getExames can return null on
     * a requisition that never had exams.
     */
    private ArrayList exames;
    private String obsColeta;
    private String situacao;
    String integracaoHospital;
    String foto;
    private boolean etiquetaColetaImpressa;
    private String box;
    /**
     * The initializer's current date is always overwritten by the constructor argument, so a null
     * argument leaves this field null.
     */
    private Date dataParaTempo = new Date();
    private JList listBox = null;
    private boolean adicionarPorF2 = false;
    private String codigoDestino = null;
    private Date dataNascimento;
    private Date reqData;
    private String dadosClinicos;
    private String ala;
    private String setor;
    private boolean isGHosp;
    /**
     * A Boolean rather than a boolean, so it stays null until setUrgente is called; unboxing the
     * result of isUrgente in that state throws NullPointerException.
     */
    private Boolean urgente;

    /**
     * These four are written only through setters, apart from codigoPaciente, which the
     * constructors taking it also fill.
     */
    private String idRequisicaoSalux;
    private Boolean emColetaSalux;
    private String codigoSituacao;
    private String codigoPaciente;


    /**
     * Narrowest constructor: codigoPaciente, genero, dataNascimento and reqData are left null.
     */
    public DadosRequisicao(int codigo, String paciente, String nomeSocial, String idade, String sexo, String usuario,
                           DadosConvenios convenio, String medico, String obs, String integracaoHospital, String foto,
                           String biometriaPaciente, String obsColeta, boolean etiquetaColetaImpressa, Date dataParaTempo,
                           String situacao, String codigoDestino, String dadosClinicos) {
        super();
        this.codigo = codigo;
        this.paciente = paciente;
        this.nomeSocial = nomeSocial;
        this.idade = idade;
        this.sexo = sexo;
        this.usuario = usuario;
        this.convenio = convenio;
        this.medico = medico;
        this.obs = obs;
        this.integracaoHospital = integracaoHospital;
        this.foto = foto;
        this.biometriaPaciente = biometriaPaciente;
        this.obsColeta = obsColeta;
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
        this.dataParaTempo = dataParaTempo;
        this.situacao = situacao;
        this.codigoDestino = codigoDestino;
        this.dadosClinicos = dadosClinicos;
    }

    /**
     * Same as the first constructor, but also records codigoPaciente.
     */
    public DadosRequisicao(int codigo, String codigoPaciente, String paciente, String nomeSocial, String idade, String sexo, String usuario,
                           DadosConvenios convenio, String medico, String obs, String integracaoHospital, String foto,
                           String biometriaPaciente, String obsColeta, boolean etiquetaColetaImpressa, Date dataParaTempo,
                           String situacao, String codigoDestino, String dadosClinicos) {
        super();
        this.codigo = codigo;
        this.codigoPaciente = codigoPaciente;
        this.paciente = paciente;
        this.nomeSocial = nomeSocial;
        this.idade = idade;
        this.sexo = sexo;
        this.usuario = usuario;
        this.convenio = convenio;
        this.medico = medico;
        this.obs = obs;
        this.integracaoHospital = integracaoHospital;
        this.foto = foto;
        this.biometriaPaciente = biometriaPaciente;
        this.obsColeta = obsColeta;
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
        this.dataParaTempo = dataParaTempo;
        this.situacao = situacao;
        this.codigoDestino = codigoDestino;
        this.dadosClinicos = dadosClinicos;
    }

    /**
     * Adds dataNascimento and reqData but not codigoPaciente, which stays null until
     * setCodigoPaciente.
     */
    public DadosRequisicao(int codigo, String paciente, String nomeSocial, String idade, String sexo, String usuario,
                           DadosConvenios convenio, String medico, String obs, String integracaoHospital, String foto,
                           String biometriaPaciente, String obsColeta, boolean etiquetaColetaImpressa, Date dataParaTempo,
                           String situacao, String codigoDestino, Date dataNascimento, Date reqData, String dadosClinicos) {
        super();
        this.codigo = codigo;
        this.paciente = paciente;
        this.nomeSocial = nomeSocial;
        this.idade = idade;
        this.sexo = sexo;
        this.usuario = usuario;
        this.convenio = convenio;
        this.medico = medico;
        this.obs = obs;
        this.integracaoHospital = integracaoHospital;
        this.foto = foto;
        this.biometriaPaciente = biometriaPaciente;
        this.obsColeta = obsColeta;
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
        this.dataParaTempo = dataParaTempo;
        this.situacao = situacao;
        this.codigoDestino = codigoDestino;
        this.dataNascimento = dataNascimento;
        this.reqData = reqData;
        this.dadosClinicos = dadosClinicos;
    }

    /**
     * Adds both dates and codigoPaciente; genero stays null.
     */
    public DadosRequisicao(int codigo, String codigoPaciente, String paciente, String nomeSocial, String idade, String sexo, String usuario,
                           DadosConvenios convenio, String medico, String obs, String integracaoHospital, String foto,
                           String biometriaPaciente, String obsColeta, boolean etiquetaColetaImpressa, Date dataParaTempo,
                           String situacao, String codigoDestino, Date dataNascimento, Date reqData, String dadosClinicos) {
        super();
        this.codigo = codigo;
        this.codigoPaciente = codigoPaciente;
        this.paciente = paciente;
        this.nomeSocial = nomeSocial;
        this.idade = idade;
        this.sexo = sexo;
        this.usuario = usuario;
        this.convenio = convenio;
        this.medico = medico;
        this.obs = obs;
        this.integracaoHospital = integracaoHospital;
        this.foto = foto;
        this.biometriaPaciente = biometriaPaciente;
        this.obsColeta = obsColeta;
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
        this.dataParaTempo = dataParaTempo;
        this.situacao = situacao;
        this.codigoDestino = codigoDestino;
        this.dataNascimento = dataNascimento;
        this.reqData = reqData;
        this.dadosClinicos = dadosClinicos;
    }

    /**
     * The only constructor that sets genero, and the one clone uses so the copy keeps every
     * constructor-level field.
     */
    public DadosRequisicao(int codigo, String codigoPaciente, String paciente, String nomeSocial, String idade, String sexo, String genero, String usuario,
                           DadosConvenios convenio, String medico, String obs, String integracaoHospital, String foto,
                           String biometriaPaciente, String obsColeta, boolean etiquetaColetaImpressa, Date dataParaTempo,
                           String situacao, String codigoDestino, Date dataNascimento, Date reqData, String dadosClinicos) {
        super();
        this.codigo = codigo;
        this.codigoPaciente = codigoPaciente;
        this.paciente = paciente;
        this.nomeSocial = nomeSocial;
        this.idade = idade;
        this.sexo = sexo;
        this.genero = genero;
        this.usuario = usuario;
        this.convenio = convenio;
        this.medico = medico;
        this.obs = obs;
        this.integracaoHospital = integracaoHospital;
        this.foto = foto;
        this.biometriaPaciente = biometriaPaciente;
        this.obsColeta = obsColeta;
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
        this.dataParaTempo = dataParaTempo;
        this.situacao = situacao;
        this.codigoDestino = codigoDestino;
        this.dataNascimento = dataNascimento;
        this.reqData = reqData;
        this.dadosClinicos = dadosClinicos;
    }

    public void setCodigoPaciente(String codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public Date getReqData() {
        return reqData;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setAdicionarPorF2(boolean adicionarPorF2) {
        this.adicionarPorF2 = adicionarPorF2;
    }

    public boolean isAdicionarPorF2() {
        return this.adicionarPorF2;
    }

    public void setLisBoxParent(JList listBox) {
        this.listBox = listBox;
    }

    public void setBoxColeta(String box) {
        this.box = box;
    }

    public String getBoxColeta() {
        // A missing box comes back as an empty string, so callers can compare or concatenate
        // without a null check.
        return box == null ? "" : box;
    }

    public boolean isEtiquetaColetaImpressa() {
        return etiquetaColetaImpressa;
    }

    public void setEtiquetaColetaImpressa(boolean etiquetaColetaImpressa) {
        this.etiquetaColetaImpressa = etiquetaColetaImpressa;
    }

    public String getObsColeta() {
        return obsColeta;
    }

    public void setObsColeta(String obsColeta) {
        this.obsColeta = obsColeta;
    }

    public void setBiometriaVerificada(boolean isBiometriaVerificada) {
        this.isBiometriaVerificada = isBiometriaVerificada;
    }

    public boolean isBiometriaVerificada() {
        return this.isBiometriaVerificada;
    }

    public String getBiometriaPaciente() {
        return biometriaPaciente;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void adicionaExame(DadosExameRequisicao exame) {
        // Creates the list on first use, so the first add turns getExames from null into a
        // one-element list.
        if (exames == null)
            exames = new ArrayList();
        exames.add(exame);
    }

    public void limpaExames() {
        // Empties the existing list instead of discarding it, so after this call getExames returns
        // an empty list, not null.
        if (exames != null)
            exames.clear();
    }

    /**
     * Returns the live list, not a copy, so a caller's additions or removals change this
     * requisition directly.
     */
    public ArrayList getExames() {
        return exames;
    }

    public DadosExameRequisicao getExame(int i) {
        // Returns null only when no exam was ever added; an index outside the list still throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (exames == null)
            return null;
        return (DadosExameRequisicao)exames.get(i);
    }

    public int getCodigo() {
        return codigo;
    }

    public String getPaciente() {
        return paciente;
    }

    public String getNomeSocial() {
        return nomeSocial;
    }

    public String getIdade() {
        return idade;
    }

    public String getSexo() {
        return sexo;
    }

    public String getGenero() {
        return genero;
    }

    public String getUsuario() {
        return usuario;
    }

    public DadosConvenios getConvenio() {
        return convenio;
    }

    public String getMedico() {
        return medico;
    }

    public String getIntegracaoHospital() {
        return integracaoHospital;
    }

    public String getFoto() {
        return foto;
    }

    public String getSituacao() {
        // Null situations are returned as an empty string, like getBoxColeta.
        return situacao == null ? "" : situacao;
    }

    public String getCodigoDestino() {
        return codigoDestino;
    }

    public void setCodigoDestino(String codigoDestino) {
        this.codigoDestino = codigoDestino;
    }

    public String getDadosClinicos() {
        return dadosClinicos;
    }

    public void setDadosClinicos(String dadosClinicos) {
        this.dadosClinicos = dadosClinicos;
    }

    public boolean getEtiquetaColetaJaImpressa() {
        // Returns true when the list is null or empty. Otherwise it stops at the first exam whose
        // label is not printed: with three exams where the second is unprinted, it returns false
        // at i = 1 without looking at the third.
        if (exames != null && !exames.isEmpty())
            for (int i = 0; i <= exames.size() - 1; i++) {
                DadosExameRequisicao ex = getExame(i);
                if (!ex.isEtiquetaImpressa())
                    return false;
            }
        return true;
    }

    public Date getDataParaTempo() {
        return dataParaTempo;
    }

    public String toString() {
        // Shows only the code, so a JList or combo holding these objects displays the requisition
        // number.
        return String.valueOf(codigo);
    }

    public int compareTo(Object o) {
        // Any argument that is not a DadosRequisicao, including null, is ordered as greater than
        // this one.
        if (! (o instanceof DadosRequisicao))
            return -1;
        DadosRequisicao aux = (DadosRequisicao)o;
        // Integer.compare avoids the overflow a subtraction would hit, for example comparing
        // Integer.MIN_VALUE with 1.
        return Integer.compare(this.codigo, aux.codigo);
    }

    public boolean equals(Object o) {
        if (! (o instanceof DadosRequisicao))
            return false;
        DadosRequisicao aux = (DadosRequisicao)o;
        // Two requisitions with the same codigo are equal even when every other field differs.
        return this.codigo == aux.codigo;
    }

    public int hashCode() {
        // Hashes only codigo, matching equals, so HashSet and HashMap treat same-code requisitions
        // as one key.
        return Integer.hashCode(codigo);
    }

    /* retorna uma copia da requisicao; os exames sao compartilhados com a original */
    public DadosRequisicao clone() {
        // The copy is built with the constructor that takes the dates and genero, and urgente and
        // setor are copied too. box, listBox, the biometric flag and the other fields set only
        // through setters are left at their defaults in the copy.
        DadosRequisicao dados = new DadosRequisicao(this.codigo, this.codigoPaciente, this.paciente,
                this.nomeSocial, this.idade, this.sexo, this.genero, this.usuario, this.convenio,
                this.medico, this.obs, this.integracaoHospital, this.foto, this.biometriaPaciente,
                this.obsColeta, this.etiquetaColetaImpressa, this.dataParaTempo, this.situacao, this.codigoDestino,
                this.dataNascimento, this.reqData, this.dadosClinicos);
        // urgente and setor are not constructor parameters, so they have to be copied through
        // setters after construction.
        dados.setUrgente(this.urgente);
        dados.setSetor(this.setor);
        // adicionaExame gives the copy its own list holding the same exam objects, so clearing one
        // requisition's list leaves the other's intact. When the original has no exams, the copy's
        // list stays null.
        if (exames != null && !exames.isEmpty())
            for (int i = 0; i < exames.size(); i++)
                dados.adicionaExame((DadosExameRequisicao)exames.get(i));
        return dados;
    }

    public String getAla() {
        return ala;
    }

    public void setAla(String ala) {
        this.ala = ala;
    }

    public String getSetor() {
        return setor;
    }

    public void setSetor(String setor) {
        this.setor = setor;
    }

    public boolean isGHosp() {
        return isGHosp;
    }

    public void setGHosp(boolean isGHosp) {
        this.isGHosp = isGHosp;
    }

    /**
     * May return null when setUrgente was never called or was given null.
     */
    public Boolean isUrgente() {
        return urgente;
    }

    public void setUrgente(Boolean urgente) {
        this.urgente = urgente;
    }

    public String getIdRequisicaoSalux() {
        return idRequisicaoSalux;
    }

    public void setIdRequisicaoSalux(String idRequisicaoSalux) {
        this.idRequisicaoSalux = idRequisicaoSalux;
    }

    public Boolean getEmColetaSalux() {
        return emColetaSalux;
    }

    public void setEmColetaSalux(Boolean emColetaSalux) {
        this.emColetaSalux = emColetaSalux;
    }

    public String getCodigoSituacao() {
        return codigoSituacao;
    }

    public void setCodigoSituacao(String codigoSituacao) {
        this.codigoSituacao = codigoSituacao;
    }
}
